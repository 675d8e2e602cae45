package unnamed;

/**
 * Plain holder for a message record.
 */
public final class MessageInfo {
    // Fields of the exchange's offers (page -44: the title's colour, the times the materials suffice).
    public int color;
    public short materialCount;
    // Fields of the amount/level page and the description page.
    public int amount;
    public short level;
    public String description;
    /** Mail (23817 list): the mail's id, its sender, body and send time, and whether it was read. */
    public int id;
    public String sender;
    public String content;
    public String time;
    public boolean read;
    public int value;
    public byte kind;
    public String title;
    public String text;
    public boolean done;
    public String hint;
    public String note;
}
