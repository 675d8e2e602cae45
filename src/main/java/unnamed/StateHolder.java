/*
 * Groups public mutable fields of several kinds; the constructor ignores its argument and sets
 * nothing.
 */
package unnamed;

final class StateHolder {
    public int value;
    public byte level;
    public String text;
    public boolean enabled;
    public byte kind;
    public byte mode;
    public int size;
    public byte flag;

    StateHolder(GameScreen controller) {
    }
}
