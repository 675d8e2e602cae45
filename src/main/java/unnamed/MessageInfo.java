package unnamed;

/**
 * Plain holder for a message record.
 */
public final class MessageInfo {
    public int value;
    public byte kind;
    public String title;
    public String text;
    public boolean done;
    public String hint;
    public String note;
}
