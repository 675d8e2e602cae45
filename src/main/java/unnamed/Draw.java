package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing helpers. They take no Graphics: they draw on the frame's Graphics,
 * GameMain.gameGraphics, which GameMain sets before it paints the layers. Several names share one
 * shape and one implementation (fillGradient, drawString, createImage, drawAlignedString).
 */
public final class Draw {
    /** The shared "Transparency" sprite, loaded by the front end. */
    public static AnimatedSprite transparencyImage;

    /** Set by setFrameStyle: the colour and alpha of translucent panels (drawTile, drawPanel). */
    private static int frameColor = 0;
    private static int frameAlpha = 127;

    private Draw() {
    }

    /**
     * Read on every call, so each helper draws on whatever Graphics the current frame set.
     */
    private static Graphics g() {
        return GameMain.gameGraphics;
    }

    /** The actor-look loader that the packet handlers reach through Draw.getInstance(). */
    public static ActorLook getInstance() {
        return ActorLook.getInstance();
    }

    public static Canvas getScreen() {
        return GameMain.getInstance();
    }

    // ---- state ----

    public static void setClip(int x, int y, int width, int height) {
        g().setClip(x, y, width, height);
    }

    public static void setColor(int color) {
        g().setColor(color);
    }

    public static void setFont(Font font) {
        g().setFont(font);
    }

    /**
     * Sets the look of translucent panels: colour and alpha (0..255). The strips are drawn pixel
     * row by pixel row, so the two corner arcs are not used.
     */
    public static void setFrameStyle(int arcWidth, int arcHeight, int color, int alpha) {
        // Only RGB is kept, so drawTile can OR the alpha into the top byte without the two
        // overlapping.
        frameColor = color & 0xffffff;
        // Masking keeps the alpha in 0..255 whatever the caller passes.
        frameAlpha = alpha & 0xff;
    }

    // ---- images ----

    /** An image of width x height filled with one ARGB colour (translucent highlight bars). */
    public static Image createImage(int width, int height, int argb) {
        return Image.createRGBImage(createRgb(width, height, argb), width, height, true);
    }

    public static Image createAnimator(int width, int height, int argb) {
        return createImage(width, height, argb);
    }

    public static Image createBackground(int width, int height, int argb) {
        return createImage(width, height, argb);
    }

    public static Image createHighlight(int width, int height, int argb) {
        return createImage(width, height, argb);
    }

    public static Image createPanel(int width, int height, int argb) {
        return createImage(width, height, argb);
    }

    public static Image createFrame(int width, int height, int argb) {
        return createImage(width, height, argb);
    }

    /** width x height pixels of one ARGB colour. */
    public static int[] createRgb(int width, int height, int argb) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
        return pixels;
    }

    public static int[] createBarPixels(int width, int height, int argb) {
        return createRgb(width, height, argb);
    }

    public static void drawImage(Image image, int x, int y, int anchor) {
        if (image != null) {
            g().drawImage(image, x, y, anchor);
        }
    }

    /** Draws frame `frame` of a horizontal strip of frames, each width x height. */
    public static void drawImage(Image image, int frame, int x, int y, int width, int height) {
        // Frames sit side by side, so frame 2 of 16-pixel frames is read from source x 32..47. A
        // frame past the strip's end is not drawn.
        drawRegion(image, x, y, frame * width, 0, width, height, 0, Graphics.TOP | Graphics.LEFT);
    }

    /** Part of an image: destination first, then the source rectangle, transform, anchor. */
    public static void drawRegion(Image image, int x, int y, int srcX, int srcY, int width, int height, int transform, int anchor) {
        // A source rectangle that is empty or runs past the image's right or bottom edge is
        // dropped instead of being handed to Graphics.drawRegion.
        if (image != null && width > 0 && height > 0 && srcX + width <= image.getWidth() && srcY + height <= image.getHeight()) {
            g().drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
        }
    }

    public static void drawImageRegion(Image image, int x, int y, int srcX, int srcY, int width, int height, int transform, int anchor) {
        drawRegion(image, x, y, srcX, srcY, width, height, transform, anchor);
    }

    /** A map panel (an image or a label) centred in its rectangle. */
    public static void drawPanel(Object panel, int x, int y, int width, int height, short anchor) {
        if (panel instanceof Image) {
            // A map panel image is centred on the rectangle's midpoint, so its own size does not
            // need to match the panel's.
            drawImage((Image) panel, x + (width >> 1), y + (height >> 1), Graphics.HCENTER | Graphics.VCENTER);
        } else if (panel != null) {
            // A label panel is always drawn in colour 0.
            drawAlignedString(panel.toString(), x, y, width, height, anchor, 0);
        }
    }

    // ---- shapes ----

    public static void fillRect(int x, int y, int width, int height, int color) {
        g().setColor(color);
        g().fillRect(x, y, width, height);
    }

    /** Fills with the current colour. */
    public static void fillRect(int x, int y, int width, int height) {
        g().fillRect(x, y, width, height);
    }

    public static void fillRectColor(int x, int y, int width, int height, int color) {
        fillRect(x, y, width, height, color);
    }

    public static void fillRectColored(int x, int y, int width, int height, int color) {
        fillRect(x, y, width, height, color);
    }

    public static void drawRect(int x, int y, int width, int height, int color) {
        g().setColor(color);
        g().drawRect(x, y, width, height);
    }

    /** Narrows drawing to a rectangle (a list or tab strip); GameMain.flush() lifts it again. */
    public static void drawRect(int x, int y, int width, int height) {
        // clipRect intersects with the current clip, so a second call can only narrow the area
        // further.
        g().clipRect(x, y, width, height);
    }

    public static void drawOutline(int x, int y, int width, int height, int color) {
        drawRect(x, y, width, height, color);
    }

    public static void drawLine(int x1, int y1, int x2, int y2, int color) {
        g().setColor(color);
        g().drawLine(x1, y1, x2, y2);
    }

    public static void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight, int color) {
        g().setColor(color);
        g().drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public static void drawBorder(int x, int y, int width, int height, int arcWidth, int arcHeight, int color) {
        drawRoundRect(x, y, width, height, arcWidth, arcHeight, color);
    }

    public static void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight, int color) {
        g().setColor(color);
        g().fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public static void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int color) {
        g().setColor(color);
        g().fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    /**
     * A box of nested one-pixel rings: colors[0] is the outer ring, each next colour one pixel
     * further in. With fill the last colour fills the inside instead of drawing a ring.
     */
    public static void fillGradient(int x, int y, int width, int height, int[] colors, boolean fill) {
        fillGradient(x, y, width, height, colors, fill, (byte) 0);
    }

    /** As above, with the corners of the rings cut by corner pixels. */
    public static void fillGradient(int x, int y, int width, int height, int[] colors, boolean fill, byte corner) {
        Graphics g = g();
        // An empty colour array draws nothing, since the loop does not run.
        int last = colors.length - 1;
        for (int i = 0; i <= last; i++) {
            // Ring i is inset i pixels on every side: a 20-wide box gives ring 2 a width of 16,
            // starting at x + 2. Once nothing is left, the remaining colours are skipped.
            int w = width - (i << 1);
            int h = height - (i << 1);
            if (w <= 0 || h <= 0) {
                return;
            }
            // The corner cut shrinks by one per ring. With corner 3, rings 0, 1 and 2 get cuts 3,
            // 2 and 1, and ring 3 onward is square. The arc is passed as a diameter, hence the
            // shift.
            int cut = corner > i ? corner - i : 0;
            g.setColor(colors[i]);
            if (i == last && fill) {
                if (cut > 0) {
                    g.fillRoundRect(x + i, y + i, w, h, cut << 1, cut << 1);
                } else {
                    g.fillRect(x + i, y + i, w, h);
                }
            } else if (cut > 0) {
                // MIDP outlines cover width + 1 pixels, so w - 1 keeps each ring exactly w pixels
                // wide and inside the next ring out.
                g.drawRoundRect(x + i, y + i, w - 1, h - 1, cut << 1, cut << 1);
            } else {
                g.drawRect(x + i, y + i, w - 1, h - 1);
            }
        }
    }

    public static void drawBox(int x, int y, int width, int height, int[] colors, boolean fill) {
        fillGradient(x, y, width, height, colors, fill);
    }

    public static void drawFrame(int x, int y, int width, int height, int[] colors, boolean fill) {
        fillGradient(x, y, width, height, colors, fill);
    }

    public static void drawGradientBox(int x, int y, int width, int height, int[] colors, boolean fill) {
        fillGradient(x, y, width, height, colors, fill);
    }

    public static void drawGradient(int x, int y, int width, int height, int[] colors, boolean fill) {
        fillGradient(x, y, width, height, colors, fill);
    }

    public static void fillBox(int x, int y, int width, int height, int[] colors, boolean fill) {
        fillGradient(x, y, width, height, colors, fill);
    }

    public static void fillPanel(int x, int y, int width, int height, int[] colors, boolean fill) {
        fillGradient(x, y, width, height, colors, fill);
    }

    public static void fillGradientBox(int x, int y, int width, int height, int[] colors, boolean fill) {
        fillGradient(x, y, width, height, colors, fill);
    }

    public static void drawPanel(int x, int y, int width, int height, int[] colors, boolean fill) {
        fillGradient(x, y, width, height, colors, fill);
    }

    public static void drawPanel(int x, int y, int width, int height, int[] colors, boolean fill, byte corner) {
        fillGradient(x, y, width, height, colors, fill, corner);
    }

    public static void drawStyledBox(int x, int y, int width, int height, int[] colors, boolean fill, byte corner) {
        fillGradient(x, y, width, height, colors, fill, corner);
    }

    /**
     * A translucent strip in the frame style colour (behind chat lines and the minimap); kind 1..3
     * is how dark it is, 3 being the frame style's own alpha.
     */
    public static void drawTile(Graphics graphics, byte kind, int x, int y, int width, int height) {
        // MIDP clips drawRGB to the clip; the host throws past the image's edge, so the strip is
        // cut to the clip here.
        int clipRight = graphics.getClipX() + graphics.getClipWidth();
        int clipBottom = graphics.getClipY() + graphics.getClipHeight();
        // Each edge that lies outside the clip is moved in, and the size is shrunk to match. With
        // clip x 10, a strip at x 4 and width 30 becomes x 10 and width 24.
        if (x < graphics.getClipX()) {
            width -= graphics.getClipX() - x;
            x = graphics.getClipX();
        }
        if (y < graphics.getClipY()) {
            height -= graphics.getClipY() - y;
            y = graphics.getClipY();
        }
        width = Math.min(width, clipRight - x);
        height = Math.min(height, clipBottom - y);
        // A strip wholly outside the clip ends up with no width or height and draws nothing.
        if (width <= 0 || height <= 0) {
            return;
        }
        // The alpha scales with kind. At the default alpha of 127, kinds 1, 2 and 3 give 42, 84
        // and 127. A kind above 3 can overshoot, so the result is capped at 255.
        int alpha = frameAlpha * kind / 3;
        if (alpha > 255) {
            alpha = 255;
        }
        // A single pixel row is built once and drawn height times, which avoids allocating width x
        // height pixels.
        int[] row = createRgb(width, 1, (alpha << 24) | frameColor);
        for (int line = 0; line < height; line++) {
            // One drawRGB per line with processAlpha true, so the strip blends over what is
            // already drawn.
            graphics.drawRGB(row, 0, width, x, y + line, width, 1, true);
        }
    }

    public static void drawPanel(Graphics graphics, byte kind, int x, int y, int width, int height) {
        drawTile(graphics, kind, x, y, width, height);
    }

    // ---- text ----

    public static void drawString(String text, int x, int y, int color, int anchor) {
        if (text != null) {
            g().setColor(color);
            g().drawString(text, x, y, anchor);
        }
    }

    public static void drawText(String text, int x, int y, int color, int anchor) {
        drawString(text, x, y, color, anchor);
    }

    public static void drawTextBlock(String text, int x, int y, int color, int anchor) {
        drawString(text, x, y, color, anchor);
    }

    public static void drawColoredString(String text, int x, int y, int color, int anchor) {
        drawString(text, x, y, color, anchor);
    }

    /** Text with a one-pixel outline of outlineColor around it. */
    public static void drawOutlinedString(String text, int x, int y, int color, int outlineColor, int anchor) {
        if (text == null) {
            return;
        }
        Graphics g = g();
        g.setColor(outlineColor);
        // The four offset copies are drawn before the main text so that the text ends up on top of
        // its outline.
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    public static void drawLabel(String text, int x, int y, int color, int outlineColor, int anchor) {
        drawOutlinedString(text, x, y, color, outlineColor, anchor);
    }

    /**
     * Text placed in the box (x, y, width, height) by a box anchor: LEFT, HCENTER or RIGHT and
     * TOP, VCENTER or BOTTOM (e.g. 3 centres it, 6 is left and middle, 10 right and middle).
     */
    public static void drawAlignedString(String text, int x, int y, int width, int height, short anchor, int color) {
        if (text == null) {
            return;
        }
        Graphics g = g();
        int fontHeight = g.getFont().getHeight();
        int drawX = x;
        int horizontal = Graphics.LEFT;
        // HCENTER is tested before RIGHT, so an anchor with both bits set is centred.
        if ((anchor & Graphics.HCENTER) != 0) {
            drawX = x + (width >> 1);
            horizontal = Graphics.HCENTER;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            drawX = x + width;
            horizontal = Graphics.RIGHT;
        }
        int drawY = y;
        if ((anchor & Graphics.VCENTER) != 0) {
            // The text is centred on the box's middle. A 20-high box with a 12-high font puts the
            // text's top at y + 4.
            drawY = y + ((height - fontHeight) >> 1);
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            drawY = y + height - fontHeight;
        }
        g.setColor(color);
        // drawY is already the text's top line, so the vertical anchor is always TOP.
        g.drawString(text, drawX, drawY, horizontal | Graphics.TOP);
    }

    public static void drawCell(String text, int x, int y, int width, int height, short anchor, int color) {
        drawAlignedString(text, x, y, width, height, anchor, color);
    }

    public static void drawSelectable(String text, int x, int y, int width, int height, short anchor, int color) {
        drawAlignedString(text, x, y, width, height, anchor, color);
    }

    public static void drawLabelBox(String text, int x, int y, int width, int height, short anchor, int color) {
        drawAlignedString(text, x, y, width, height, anchor, color);
    }

    public static void drawTextBox(String text, int x, int y, int width, int height, short anchor, int color) {
        drawAlignedString(text, x, y, width, height, anchor, color);
    }

    /**
     * Text of a grid cell (x, y, width, height) centred on the point (centerX, centerY); style 0
     * is plain text, a non-zero style draws it with a one-pixel dark outline.
     */
    public static void drawText(String text, int x, int y, int centerX, int centerY, int width, int height, short style, int color) {
        if (text == null) {
            return;
        }
        // The text's top is half a font height above centerY, so the line is vertically centred on
        // that point.
        int top = centerY - (g().getFont().getHeight() >> 1);
        if (style != 0) {
            // The outline is always colour 0.
            drawOutlinedString(text, centerX, top, color, 0, Graphics.HCENTER | Graphics.TOP);
        } else {
            drawString(text, centerX, top, color, Graphics.HCENTER | Graphics.TOP);
        }
    }

    public static void drawTextBox(String text, int x, int y, int centerX, int centerY, int width, int height, short style, int color) {
        drawText(text, x, y, centerX, centerY, width, height, style, color);
    }

    public static void drawTitle(String text, int x, int y, int centerX, int centerY, int width, int height, short style, int color) {
        drawText(text, x, y, centerX, centerY, width, height, style, color);
    }

    public static void drawLabel(String text, int x, int y, int centerX, int centerY, int width, int height, short style, int color) {
        drawText(text, x, y, centerX, centerY, width, height, style, color);
    }
}
