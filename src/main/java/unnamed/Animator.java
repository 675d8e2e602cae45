package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A scene effect drawn over the whole screen: falling or rising particles (the title screen's
 * two layers, and the weather the server starts with 10772). The type picks the particle:
 * 1 rain, 2 snow, 3 petals, 4 leaves, 5 blowing sand, 6 rising sparks; the variant picks how
 * many (0 light, 1 heavy, 2 heavier). current is the effect started last.
 */
public final class Animator {
    public static Animator current;

    /** Per type: colour, x speed, y speed, size (a size of 0 draws a short streak). */
    private static final int[][] KINDS = {
        {0xffffff, 1, 2, 2},
        {0x9fb8d8, 1, 8, 0},
        {0xffffff, 1, 2, 2},
        {0xffb0d0, 1, 2, 3},
        {0xc89040, 2, 2, 3},
        {0xe0c080, 4, 1, 1},
        {0xfff080, 1, -2, 2},
    };

    /** One frame of particle movement, in milliseconds. */
    private static final int STEP_MS = 60;

    private int[] kind;
    private int[] xs;
    private int[] ys;
    private int[] drifts;
    private int elapsed;
    private boolean running;

    public Animator() {
    }

    public void start(byte type, byte variant) {
        // Type 0, and any type out of range, uses row 0. Types 1 to 6 use their own rows.
        this.kind = KINDS[type > 0 && type < KINDS.length ? type : 0];
        // 16, 32 or 64 particles. A variant above 2 counts as 2, a negative one as 0.
        int count = 16 << (variant > 0 ? (variant > 2 ? 2 : variant) : 0);
        this.xs = new int[count];
        this.ys = new int[count];
        this.drifts = new int[count];
        for (int i = 0; i < count; i++) {
            this.xs[i] = ArrayUtil.randomInt(0, GameConfig2.screenWidth);
            this.ys[i] = ArrayUtil.randomInt(0, GameConfig2.screenHeight);
            // Each particle gets its own sideways drift, added to the type's x speed.
            this.drifts[i] = ArrayUtil.randomInt(-1, 2);
        }
        this.elapsed = 0;
        this.running = true;
        current = this;
    }

    public void stop() {
        this.running = false;
        this.xs = null;
        this.ys = null;
        this.drifts = null;
        // Only clears current if it still points to this effect, so a newer effect stays current.
        if (current == this) {
            current = null;
        }
    }

    /** One frame. */
    public void update() {
        update(STEP_MS);
    }

    /** Moves the particles by the time passed; those that leave the screen come back at the other edge. */
    public void update(int time) {
        if (!this.running) {
            // Stopped: the arrays are null, so nothing is touched.
            return;
        }
        this.elapsed += time;
        // Time is turned into whole 60 ms steps and the remainder is carried over: 150 ms gives 2
        // steps with 30 ms left.
        int steps = this.elapsed / STEP_MS;
        this.elapsed %= STEP_MS;
        int w = GameConfig2.screenWidth;
        int h = GameConfig2.screenHeight;
        for (int s = 0; s < steps; s++) {
            for (int i = 0; i < this.xs.length; i++) {
                this.xs[i] += this.kind[1] + this.drifts[i];
                this.ys[i] += this.kind[2];
                if (this.ys[i] > h || this.ys[i] < 0) {
                    // A falling particle returns at the top and a rising one (negative y speed) at
                    // the bottom, each at a new random x.
                    this.ys[i] = this.kind[2] > 0 ? 0 : h;
                    this.xs[i] = ArrayUtil.randomInt(0, w);
                }
                if (this.xs[i] > w) {
                    // Sideways, a particle wraps by one screen width and keeps its height.
                    this.xs[i] -= w;
                } else if (this.xs[i] < 0) {
                    this.xs[i] += w;
                }
            }
        }
    }

    public void draw(Graphics g) {
        if (!this.running || g == null) {
            return;
        }
        g.setColor(this.kind[0]);
        int size = this.kind[3];
        for (int i = 0; i < this.xs.length; i++) {
            if (size == 0) {
                // A streak runs back along one step of movement, from the particle to where it
                // was.
                g.drawLine(this.xs[i], this.ys[i], this.xs[i] - this.kind[1], this.ys[i] - this.kind[2]);
            } else {
                g.fillRect(this.xs[i], this.ys[i], size, size);
            }
        }
    }
}
