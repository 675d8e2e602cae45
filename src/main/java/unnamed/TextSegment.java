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
    /**
     * The chat logs' names for owner and label of a message's first segment (who wrote it, and
     * the link count followed by every link tag); MessageBox sets them with owner and label.
     */
    public String sender;
    public String link;
}
