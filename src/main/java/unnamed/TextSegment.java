package unnamed;

/**
 * One laid-out piece of text or an icon.
 */
public final class TextSegment {
    public int xOffset;
    public int startsLine;
    public byte kind;
    public byte style;
    public int color;
    public int imageId;
    public String text;
    public String owner;
    public String label;
}
