/*
 * Holds one image table; each row names an image twice, then gives ui or ingame.
 */
package unnamed;

/**
 * 图片资源配置表
 * 每项三个字符串，最后一项为资源类别（ui/ingame）
 */
public interface ImageResources {

    String[][] imageResourceTable = {{"frame", "frame", "ui"}, {"bagfont", "bagfont", "ui"}, {"tab", "tab", "ui"}, {"tortoise", "tortoise", "ingame"}, {"309", "309", "ui"}, {"money", "money", "ui"},};
}
