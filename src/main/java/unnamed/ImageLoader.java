package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Reads images and animations from the jar by folder and name, or from the files the server
 * pushes (23831), and builds AnimatedSprites over ResourceCache.
 * Paths: an image is "/" + folder + "/" + name + ".png", an animation "/" + folder + "/" + name
 * (no suffix, as in the "/equip/" + id paths of the packet handlers). A missing file gives null.
 */
public final class ImageLoader {
    private static ImageLoader instance;

    /** Files pushed by the server, path to bytes; they are read before the jar. */
    private static Hashtable stored;

    /** Paths that the server has delivered (register). */
    private static Hashtable registered;

    /**
     * Paths found missing, so that a sprite without its files does not search the jar on every
     * frame; a file the server delivers is taken off.
     */
    private static Hashtable missing;

    /**
     * Downloads waited for, path to {owner id, owner type (2 actor, 1 monster)}; filled by
     * whoever asks the server for a file, read back when it arrives.
     */
    public static Hashtable pending;

    /** Sprite rows from the server, {id, image, 0, tiles wide, height, tiles high}, by id. */
    private static Hashtable spriteTable;

    /** Animation rows from the server, {picId, picId, anuId, frame type, frames, loop}, by id. */
    private static Hashtable animationTable;

    private ImageLoader() {
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /** Creates the loader's tables on first use. */
    public static synchronized void init() {
        // stored stands for all six tables because they are always created together.
        if (stored == null) {
            stored = new Hashtable();
            registered = new Hashtable();
            missing = new Hashtable();
            pending = new Hashtable();
            spriteTable = new Hashtable();
            animationTable = new Hashtable();
        }
    }

    public static void prepare() {
        init();
    }

    /** Forgets the files the server pushed and the downloads waited for. */
    public static synchronized void reset() {
        init();
        // The sprite and animation tables from the server are kept through a reset.
        stored.clear();
        registered.clear();
        missing.clear();
        pending.clear();
    }

    /** Empties every group of the resource cache. */
    public static void clearCache() {
        // Only groups 0 to 7 are released.
        for (int i = 0; i < 8; i++) {
            ResourceCache.getInstance().release(i);
        }
    }

    // ---- names ----

    /** A sprite's key from a base name and a variant: base + "/" + variant. */
    public static String buildPath(String base, String variant) {
        return base + "/" + variant;
    }

    /**
     * This method and the six that follow all return the buildPath key unchanged.
     */
    public static String resolvePath(String base, String variant) {
        return buildPath(base, variant);
    }

    public static String resourceName(String base, String variant) {
        return buildPath(base, variant);
    }

    public static String spriteKey(String base, String variant) {
        return buildPath(base, variant);
    }

    public static String buildName(String base, String variant) {
        return buildPath(base, variant);
    }

    public static String loadData(String base, String variant) {
        return buildPath(base, variant);
    }

    public static String resolve(String base, String variant) {
        return buildPath(base, variant);
    }

    public static String loadFrames(String base, String variant) {
        return buildPath(base, variant);
    }

    public static String imagePath(String name, String folder) {
        return "/" + folder + "/" + name + ".png";
    }

    public static String animationPath(String name, String folder) {
        return "/" + folder + "/" + name;
    }

    /** The folder of a path: "prop" for "/prop/12.png", "" for a bare name. */
    public static String typeOf(String path) {
        // For "/prop/12.png", start 1 and end 5 give "prop". For "12.png" (end -1) or "/12.png"
        // (end 0), the result is "".
        int start = path.startsWith("/") ? 1 : 0;
        int end = path.lastIndexOf('/');
        return end > start ? path.substring(start, end) : "";
    }

    // ---- files ----

    /** The bytes of a file: a pushed one first, then the jar's; null when there is none. */
    public static byte[] readBytes(String path) {
        init();
        // A pushed file takes precedence over a jar file with the same path.
        byte[] data = (byte[]) stored.get(path);
        if (data != null) {
            return data;
        }
        // Once a path is known to be missing, the jar is not searched for it again until store()
        // removes it from this table.
        if (missing.containsKey(path)) {
            return null;
        }
        InputStream in = null;
        try {
            in = getInstance().getClass().getResourceAsStream(path);
            if (in == null) {
                missing.put(path, path);
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            // read returns -1 at the end and, with a 1024-byte buffer, never returns 0.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (IOException e) {
            // A read error returns null without marking the path missing, so the next call tries
            // the jar again.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static boolean exists(String path) {
        init();
        if (path == null) {
            return false;
        }
        if (stored.containsKey(path)) {
            return true;
        }
        if (missing.containsKey(path)) {
            return false;
        }
        // The stream is opened only to test whether the file is there; its bytes are not read.
        InputStream in = getInstance().getClass().getResourceAsStream(path);
        if (in == null) {
            missing.put(path, path);
            return false;
        }
        try {
            in.close();
        } catch (IOException e) {
        }
        return true;
    }

    /** Keeps a file the server pushed. */
    public static void store(String path, byte[] data) {
        init();
        stored.put(path, data);
        // Removing the path from missing lets readBytes and exists find the file.
        missing.remove(path);
    }

    /** Marks a pushed file as arrived and drops what the cache held under its path. */
    public static void register(String path) {
        init();
        registered.put(path, path);
        ResourceCache.getInstance().remove(path);
    }

    /** The {owner id, owner type} waiting for this file, or null. */
    public static int[] lookup(String path) {
        init();
        return (int[]) pending.get(path);
    }

    /** The file has arrived: its owner no longer waits for it. */
    public static void release(String path, int[] owner) {
        init();
        // The owner is compared by identity. A newer request for the same path with a different
        // owner array stays pending.
        if (owner != null && pending.get(path) == owner) {
            pending.remove(path);
        }
    }

    /**
     * An actor's part file arrived: its sprites find it in the cache on their next update, so only
     * the stale cache entry has to go.
     */
    public static void applyToActor(int actorId, String path) {
        ResourceCache.getInstance().remove(path);
    }

    public static void applyToMonster(int monsterId, String path) {
        ResourceCache.getInstance().remove(path);
    }

    /** Reads a file into the cache group as an image. */
    public static void cacheImage(int index, String path) {
        ResourceCache.getInstance().put(index, path, ImageResource.load(index, path));
    }

    /** Reads a file into the cache group as an animation. */
    public static void cacheAnimation(int index, String path) {
        ResourceCache.getInstance().put(index, path, AnimationData.load(index, path));
    }

    /** Loads the image and animation of a name into the map's cache group ahead of use. */
    public static void preload(String name, String folder) {
        AnimatedSprite.findImage(3, imagePath(name, folder));
        AnimatedSprite.findAnimation(3, animationPath(name, folder));
    }

    // ---- images ----

    /** The image folder/name.png, or null when it is missing or broken. */
    public static Image loadImage(String name, String folder) {
        byte[] data = readBytes(imagePath(name, folder));
        if (data == null) {
            return null;
        }
        try {
            // Exception is caught rather than only IOException, so bytes that do not decode
            // (IllegalArgumentException) also give null.
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    /** An image by full path, kept in the cache group. */
    public static Image loadImage(int index, String path) {
        return AnimatedSprite.findImage(index, path);
    }

    public static Image load(String name, String folder) {
        return loadImage(name, folder);
    }

    // ---- sprites ----

    /**
     * A sprite named key, over the image folder/picName.png and the animation folder/anuName,
     * cached in group index.
     */
    public static AnimatedSprite loadSprite(int index, String key, String picName, String anuName, String folder) {
        // AnimatedSprite takes the animation path before the image path, the reverse of this
        // method's parameter order.
        return new AnimatedSprite(key, animationPath(anuName, folder), imagePath(picName, folder), folder, index);
    }

    /**
     * The same; the sprite looks its image and animation up at once and on every update, so the
     * two flags (load now) ask for nothing more.
     */
    public static AnimatedSprite loadSprite(int index, String key, String picName, String anuName, String folder, boolean loadImage, boolean loadAnimation) {
        return loadSprite(index, key, picName, anuName, folder);
    }

    public static AnimatedSprite loadSpriteWithOptions(int index, String key, String picName, String anuName, String folder, boolean loadImage, boolean loadAnimation) {
        return loadSprite(index, key, picName, anuName, folder);
    }

    public static AnimatedSprite loadAnimation(int index, String key, String picName, String anuName, String folder) {
        return loadSprite(index, key, picName, anuName, folder);
    }

    public static AnimatedSprite createSprite(int index, String key, String picName, String anuName, String folder) {
        return loadSprite(index, key, picName, anuName, folder);
    }

    public static AnimatedSprite load(int index, String key, String picName, String anuName, String folder) {
        return loadSprite(index, key, picName, anuName, folder);
    }

    // ---- server tables ----

    public static void registerSprite(short[] sprite) {
        init();
        // Rows are keyed by their first entry. A later row with the same id replaces the earlier
        // one, and that is all updateSprite does.
        spriteTable.put(new Integer(sprite[0]), sprite);
    }

    public static void updateSprite(short[] sprite) {
        registerSprite(sprite);
    }

    public static void registerAnimation(short[] animation) {
        init();
        animationTable.put(new Integer(animation[0]), animation);
    }

    /**
     * A column of the sprite row of an id: 0 animation, 1 image, 3 tiles wide, 4 height, 5 tiles
     * high. Without a row the id names its own image and animation, and the sizes are 0.
     */
    public static short tableValue(short id, int column) {
        init();
        short[] row = (short[]) spriteTable.get(new Integer(id));
        if (row == null) {
            return column < 2 ? id : (short) 0;
        }
        return row[column];
    }

    // ---- icons ----

    /** An item icon (folder "prop") by id, kept in GameContext.iconCache. */
    private static Image icon(int iconId) {
        Hashtable cache = GameContext.getInstance().iconCache;
        // Without an iconCache the icon is read from storage again on every call.
        Image image = cache != null ? (Image) cache.get(new Integer(iconId)) : null;
        if (image == null && (image = loadImage(String.valueOf(iconId), "prop")) != null && cache != null) {
            cache.put(new Integer(iconId), image);
        }
        return image;
    }

    /** Frame `frame` of an item icon strip (square frames as high as the image). */
    public static void drawIcon(Graphics graphics, int iconId, int frame, int x, int y) {
        Image image = icon(iconId);
        if (image == null) {
            return;
        }
        int size = image.getHeight();
        // A 48x16 strip holds frames 0 to 2. Frame 3 would need 64 pixels of width, so the whole
        // image is drawn instead.
        if ((frame + 1) * size <= image.getWidth()) {
            graphics.drawRegion(image, frame * size, 0, size, size, 0, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** An item icon with its count in the lower right corner when there are several. */
    public static void drawItemIcon(Graphics graphics, int iconId, int count, int x, int y) {
        drawIcon(graphics, iconId, 0, x, y);
        if (count > 1) {
            Image image = icon(iconId);
            // When the icon is missing, 16 is used only to place the count, and the count is still
            // drawn.
            int size = image != null ? image.getHeight() : 16;
            graphics.setColor(0xffffff);
            // Anchored at the bottom right, the count ends at the icon's lower right corner.
            graphics.drawString(String.valueOf(count), x + size, y + size, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }
}
