package unnamed;

/**
 * The marker of the selected home (bag or trap) on the map: frame is the marker sheet's frame
 * to draw, -1 while nothing is marked. reset() clears it when the marked thing goes away.
 */
public final class Cursor {
    /**
     * One shared marker: every caller reads and resets this same instance.
     */
    public static Cursor current = new Cursor();

    public int frame = -1;

    public void reset() {
        this.frame = -1;
    }
}
