/*
 * Lays out text holding "#S<digit>" colour spans and newlines into TextSegment rows no wider than
 * maxWidth, then returns the rows as strings or draws them. layoutText scans the text and passes
 * each run to addSegment, which places or cuts it; the two share lineWidth, cursorX and
 * forceBreak. layoutText must run before any getter or draw method, since lines is null until
 * then, and each call discards the previous layout.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextWrapper {
    /**
     * Span colours for digits 1 to 4 in that order; other digits use the first.
     */
    private final int[] colors = new int[] {97530, 969327, 15737441, 14257966};
    private Vector lines = null;
    private int lineWidth = 0;
    private int cursorX = 0;
    /**
     * Set after a newline so that the next segment addSegment creates starts a row, whatever its
     * own flag says.
     */
    private boolean forceBreak;
    /**
     * Rows started by segments; getLines sizes its result from it.
     */
    private int lineCount;
    /**
     * Rises with lineCount, once per row-starting segment.
     */
    public short segmentCount;

    /**
     * Precondition: text is non-null. The loop restarts at pos -1 after each consumed piece and
     * ends when text is empty, so "" yields no segments.
     */
    public final void layoutText(String text, int color, int maxWidth) {
        this.segmentCount = 0;
        this.forceBreak = false;
        this.lineCount = 0;
        this.lineWidth = 0;
        this.cursorX = 0;
        this.lines = new Vector(1, 1);

        for (int pos = 0; pos < text.length(); pos++) {
            int tagStart;
            if ((tagStart = text.indexOf("#S")) != -1 && text.length() - tagStart >= 3) {
                // "#S<digit>" opens a coloured span that ends at "#E" or at the next "#S"
                if (tagStart != 0) {
                    String before;
                    int newline;
                    // A newline before the tag ends that stretch: only the part before it is laid
                    // out, lineWidth restarts at 0, and scanning resumes after the newline,
                    // meeting the tag again later.
                    if ((newline = (before = text.substring(0, tagStart)).indexOf("\n")) != -1) {
                        String line = before.substring(0, newline);
                        this.lineWidth += GameConfig2.defaultFont.stringWidth(line);
                        this.addSegment(this.lineWidth, maxWidth, color, line, true);
                        this.forceBreak = true;
                        this.lineWidth = 0;
                        text = text.substring(newline + 1);
                        pos = -1;
                        continue;
                    }

                    this.lineWidth += GameConfig2.defaultFont.stringWidth(before);
                    this.addSegment(this.lineWidth, maxWidth, color, before, false);
                }

                // Reads one character after "#S"; a tag at the very end of text is laid out as plain
                // text.
                String digit = text.substring(tagStart + 2, tagStart + 3);
                int colorIndex;
                try {
                    colorIndex = Integer.parseInt(digit);
                } catch (Exception e) {
                    colorIndex = 1;
                }

                // Out-of-range or non-digit indexes fall back to 1: "#S9" and "#Sx" both use
                // colors[0].
                if (colorIndex < 1 || colorIndex > this.colors.length) {
                    colorIndex = 1;
                }

                int spanColor = this.colors[colorIndex - 1];
                String rest;
                // A span ends at "#E" or the next "#S", whichever comes first, else at the end of
                // text. For "#S2Gold#E left", rest is "Gold#E left", spanEnd 4 and span "Gold",
                // laid out as " Gold " in colors[1].
                int spanEnd = (rest = text.substring(tagStart + 3)).indexOf("#E");
                int nextStart = rest.indexOf("#S");
                int untilEnd = 0;
                if (spanEnd == -1) {
                    if (nextStart != -1) {
                        spanEnd = nextStart;
                    } else {
                        spanEnd = rest.length();
                        untilEnd = 1;
                    }
                } else if (spanEnd != -1 && nextStart != -1 && spanEnd > nextStart) {
                    spanEnd = nextStart;
                }

                String span = rest.substring(0, spanEnd);
                // The padding spaces count toward the row width.
                this.lineWidth += GameConfig2.defaultFont.stringWidth((new StringBuffer(" ")).append(span).append(" ").toString());
                this.addSegment(this.lineWidth, maxWidth, spanColor, (new StringBuffer(" ")).append(span).append(" ").toString(), false);
                // Only a span that stopped on "#E" skips it; one stopped by "#S" keeps that tag
                // for the next pass. In the example " left" remains.
                if (untilEnd != 0 || !rest.startsWith("#E", spanEnd)) {
                    text = rest.substring(spanEnd);
                } else {
                    text = rest.substring(spanEnd + 2);
                }

                pos = -1;
            } else {
                int newline;
                // No tag left: text without a newline is one run; otherwise the part before the
                // newline goes with lineBreak true, forceBreak makes the next segment start a row
                // too, and the rest is rescanned.
                if ((newline = text.indexOf("\n")) == -1) {
                    this.lineWidth += GameConfig2.defaultFont.stringWidth(text);
                    this.addSegment(this.lineWidth, maxWidth, color, text, false);
                    text = "";
                } else {
                    String line = text.substring(0, newline);
                    this.lineWidth += GameConfig2.defaultFont.stringWidth(line);
                    this.addSegment(this.lineWidth, maxWidth, color, line, true);
                    this.forceBreak = true;
                    this.lineWidth = 0;
                    text = text.substring(newline + 1);
                    pos = -1;
                }
            }
        }
    }

    /**
     * totalWidth already includes text, so startWidth is where it begins. A fitting run continues
     * the row at cursorX unless forceBreak or lineBreak makes it start one; an overflowing run is
     * cut into pieces, the first continuing the row unless either flag is set. Each row-starting
     * segment goes to x 0, resets lineWidth and cursorX to its width and raises segmentCount and
     * lineCount.
     */
    private void addSegment(int totalWidth, int maxWidth, int color, String text, boolean lineBreak) {
        int startWidth = totalWidth - GameConfig2.defaultFont.stringWidth(text);
        if (totalWidth > maxWidth) {
            int remaining = maxWidth - startWidth;
            int pieces = 0;
            int split = 0;
            if (remaining == 0 && totalWidth / maxWidth <= 0) {
                TextSegment segment;
                (segment = new TextSegment()).kind = 1;
                segment.text = text;
                segment.color = color;
                segment.startsLine = 1;
                if (segment.startsLine == 1) {
                    segment.xOffset = 0;
                    ++this.segmentCount;
                    this.lineWidth = GameConfig2.defaultFont.stringWidth(text);
                    this.cursorX = this.lineWidth;
                } else {
                    segment.xOffset = this.cursorX;
                    this.cursorX += GameConfig2.defaultFont.stringWidth(text);
                }

                if (segment.startsLine == 1) {
                    ++this.lineCount;
                }

                this.lines.addElement(segment);
                return;
            }

            // cut the text into pieces that fit the remaining width of the line
            for (int end = 1; end <= text.length(); end++) {
                split = 0;
                // With maxWidth 120, startWidth 100 and 10-pixel characters, "abcdef" gives
                // remaining 20: "abc" exceeds it, so "ab" ends the row and "cdef" is rescanned
                // against the full 120.
                if (GameConfig2.defaultFont.stringWidth(text.substring(0, end)) > remaining) {
                    String part = text.substring(0, end - 1);
                    TextSegment segment;
                    (segment = new TextSegment()).kind = 1;
                    segment.text = part;
                    segment.color = color;
                    // forceBreak is consumed by exactly one segment.
                    if (this.forceBreak) {
                        segment.startsLine = 1;
                        this.forceBreak = false;
                    } else {
                        segment.startsLine = !lineBreak && pieces == 0 ? 0 : 1;
                    }

                    if (segment.startsLine == 1) {
                        segment.xOffset = 0;
                        ++this.segmentCount;
                        this.lineWidth = GameConfig2.defaultFont.stringWidth(part);
                        this.cursorX = this.lineWidth;
                    } else {
                        segment.xOffset = this.cursorX;
                        this.cursorX += GameConfig2.defaultFont.stringWidth(part);
                    }

                    if (segment.startsLine == 1) {
                        ++this.lineCount;
                    }

                    this.lines.addElement(segment);
                    text = text.substring(end - 1);
                    remaining = maxWidth;
                    // end 0 plus the loop increment restarts the scan at the first character of
                    // the rest.
                    end = 0;
                    ++pieces;
                    split = -1;
                }
            }

            // The uncut remainder is the last piece and starts a row whenever a cut came before
            // it.
            if (split == 0) {
                TextSegment segment;
                (segment = new TextSegment()).kind = 1;
                segment.text = text;
                segment.color = color;
                if (this.forceBreak) {
                    segment.startsLine = 1;
                    this.forceBreak = false;
                } else {
                    segment.startsLine = !lineBreak && pieces == 0 ? 0 : 1;
                }

                if (segment.startsLine == 1) {
                    segment.xOffset = 0;
                    ++this.segmentCount;
                    this.lineWidth = GameConfig2.defaultFont.stringWidth(text);
                    this.cursorX = this.lineWidth;
                } else {
                    segment.xOffset = 0;
                    this.cursorX += GameConfig2.defaultFont.stringWidth(text);
                }

                if (segment.startsLine == 1) {
                    ++this.lineCount;
                }

                this.lines.addElement(segment);
                return;
            }
            return;
        }

        TextSegment segment;
        (segment = new TextSegment()).kind = 1;
        segment.text = text;
        segment.color = color;
        // Fits: starts a row only after a newline (forceBreak) or when it is the text before one
        // (lineBreak).
        if (this.forceBreak) {
            segment.startsLine = 1;
            this.forceBreak = false;
        } else {
            segment.startsLine = lineBreak ? 1 : 0;
        }

        if (segment.startsLine == 1) {
            segment.xOffset = 0;
            ++this.segmentCount;
            this.lineWidth = GameConfig2.defaultFont.stringWidth(text);
            this.cursorX = this.lineWidth;
        } else {
            segment.xOffset = this.cursorX;
            this.cursorX += GameConfig2.defaultFont.stringWidth(text);
        }

        if (segment.startsLine == 1) {
            ++this.lineCount;
        }

        this.lines.addElement(segment);
    }

    /**
     * Joins segments into one string per row. Row-starting segments open entries 1 to lineCount,
     * and any before the first of them are appended to entry 0, which starts as "". "Hi", " Gold "
     * and a row-starting "next" give {"Hi Gold ", "next"}. With no row started, everything is
     * joined into one entry.
     */
    public final String[] getLines() {
        if (this.lineCount != 0) {
            String[] result;
            (result = new String[this.lineCount + 1])[0] = "";
            int size = this.lines.size();
            int line = 0;

            // An int index covers every segment.
            for (int index = 0; index < size; ++index) {
                TextSegment segment;
                if ((segment = (TextSegment) this.lines.elementAt(index)).startsLine == 1) {
                    ++line;
                    if (segment.text != null) {
                        result[line] = segment.text;
                    }
                } else if (segment.text != null) {
                    result[line] = (new StringBuffer(String.valueOf(result[line]))).append(segment.text).toString();
                }
            }

            return result;
        }

        String[] result;
        (result = new String[1])[0] = "";
        int size;
        String[] texts = new String[size = this.lines.size()];

        for (int index = 0; index < size; ++index) {
            texts[index] = ((TextSegment) this.lines.elementAt(index)).text;
            if (texts[index] != null) {
                String joined = result[0];
                result[0] = (new StringBuffer(String.valueOf(joined))).append(texts[index]).toString();
            }
        }

        return result;
    }

    /**
     * Draws every segment from y, moving down one fontHeight before each row-starting segment
     * except the first; anchor 20 is Graphics.TOP | LEFT.
     */
    public final void drawLines(Graphics g, int x, int y) {
        for (int index = 0; index < this.lines.size(); ++index) {
            TextSegment segment;
            // A colour of -1 is replaced by a fixed default, written back into the segment.
            if ((segment = (TextSegment) this.lines.elementAt(index)).color == -1) {
                segment.color = 16642234;
            }

            g.setColor(segment.color);
            if (index != 0 && segment.startsLine == 1) {
                y += GameConfig2.fontHeight;
            }

            g.drawString(segment.text, x + segment.xOffset, y, 20);
        }
    }

    /**
     * With more segments than visible, draws visible segments from index first on, stopping at the
     * last one; the count is of segments, not rows. Otherwise it draws them all. Both paths draw
     * at 12 + xOffset.
     */
    public final void drawScrolledLines(Graphics g, int x, int y, short first, byte visible) {
        if (this.lines.size() > visible) {
            for (int index = 0; index < visible; ++index) {
                if (index + first > this.lines.size() - 1) {
                    return;
                }

                TextSegment segment;
                if ((segment = (TextSegment) this.lines.elementAt(index + first)).color == -1) {
                    segment.color = 16642234;
                }

                g.setColor(segment.color);
                if (index != 0 && segment.startsLine == 1) {
                    y += GameConfig2.fontHeight;
                }

                g.drawString(segment.text, 12 + segment.xOffset, y, 20);
            }
            return;
        }

        for (byte index = 0; index < this.lines.size(); ++index) {
            TextSegment segment;
            if ((segment = (TextSegment) this.lines.elementAt(index)).color == -1) {
                segment.color = 16642234;
            }

            g.setColor(segment.color);
            if (index != 0 && segment.startsLine == 1) {
                y += GameConfig2.fontHeight;
            }

            g.drawString(segment.text, 12 + segment.xOffset, y, 20);
        }
    }

    public final void drawText(Graphics g, int x, int y, int height) {
        // Passes every segment, 14, y, height, lineCount cast to byte and 20 to
        // TextRenderer.drawPagedEntries.
        TextRenderer.drawPagedEntries(g, this.lines, 14, y, height, (byte) this.lineCount, 20);
    }

    /** Another name of drawText. */
    public final void paint(Graphics g, int x, int y, int height) {
        drawText(g, x, y, height);
    }

    /** Another name of drawScrolledLines. */
    public final void drawLines(Graphics g, int x, int y, int first, int visible) {
        // first and visible are narrowed to short and byte.
        drawScrolledLines(g, x, y, (short) first, (byte) visible);
    }
}
