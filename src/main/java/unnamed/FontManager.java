/*
 * Keeps one lazily created FontManager; loading the class fetches the system-face, plain, small
 * font into a static field.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class FontManager {
    private static FontManager instance = null;
    private static Font font;

    /**
     * Synchronized so two concurrent first calls cannot build two instances.
     */
    public static synchronized FontManager getInstance() {
        if(instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    static {
        (font = Font.getFont(0, 0, 8)).getHeight();
        font.stringWidth("聊");
        int[][] corners = new int[][] {{0, 0, 50, 50}, {GameConfig2.screenWidth - 50, 0, 50, 50}, {(GameConfig2.screenWidth - 50) / 2, 0, 50, 50}};
    }

    private FontManager() {
    }
}
