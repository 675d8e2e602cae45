/*
 * Text layout and drawing helpers built on static state. wrapText breaks a string into lines that
 * fit a pixel width, sharing the text and lineBreaks fields with findLineEnd and addLineBreak
 * during one call. The drawing methods clip to a box and scroll content that is too long by the
 * global GameMain.animationTime, which reset and resetScrollTimer set back to zero.
 * drawPagedEntries pages instead, reading pageIndex and setting pageCount. expandPlaceholders
 * fills in # tokens, and drawColoredLines colours the text between $ markers.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
    private static String text;
    /**
     * End offsets of the wrapped lines; a 0 slot counts as not yet filled.
     */
    private static short[] lineBreaks;
    private static String[] lines;
    public static int pageCount;
    public static int pageIndex;
    private static int linesPerPage;
    private static AnimatedSprite[] arrowImages;
    public static boolean showArrows;
    private static int textWidth;

    public static short getPanelWidth() {
        // The panel is 24 pixels narrower than the screen, so a 240-pixel screen gives 216.
        return (short) (GameConfig2.screenWidth - 24);
    }

    /** Other names of the panel width: the width of a list row and of wrapped text. */
    public static short lineWidth() {
        return getPanelWidth();
    }

    public static short getLineWidth() {
        return getPanelWidth();
    }

    public static short getListWidth() {
        return getPanelWidth();
    }

    public static short getWrapWidth() {
        return getPanelWidth();
    }

    /** True while one of a choice page's two buttons has the focus. */
    public static boolean choiceActive;

    /** The first line shown of a scrolled text. */
    public static int lineOffset;

    /** A new list or page: paging and scrolling start again from the top. */
    public static void reset() {
        pageIndex = 0;
        pageCount = 0;
        lineOffset = 0;
        // This zeroes the shared animation clock, so every scrolling draw restarts, not just this
        // text's.
        resetScrollTimer();
    }

    /** Another name of expandPlaceholders. */
    public static String normalize(String source) {
        return expandPlaceholders(source);
    }

    public static void drawWrapped(Graphics graphics, String source, int x, int y, int width, int height, int color, int anchor) {
        drawWrappedText(graphics, source, x, y, width, height, color, anchor);
    }

    public static void drawWrappedText(Graphics graphics, String source, int x, int y, int width, int height, int color) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        drawWrappedText(graphics, source, x, y, width, height, color, 20);
    }

    public static String[] wrap(String source, int maxWidth) {
        return wrapText(source, maxWidth);
    }

    public static void drawLines(String[] rows, int x, int y, int height, int color, int anchor) {
        drawScrollingLines(rows, x, y, height, color, anchor);
    }

    public static void drawLines(Graphics graphics, String[] rows, int x, int y, int highlightColor) {
        drawColoredLines(graphics, rows, x, y, highlightColor);
    }

    /** A row's text in a cell of the given width; align 0 centre, 1 left, 2 right; selected rows scroll. */
    public static void drawText(String label, int x, int y, int width, int color, int align, boolean selected) {
        drawScrollingLabel(label, x, y, width, color, align, selected);
    }

    public static void drawOption(String label, int x, int y, int width, int color, int align, boolean selected) {
        drawScrollingLabel(label, x, y, width, color, align, selected);
    }

    public static void drawText(Graphics graphics, String label, int x, int y, int color, int outlineColor, int anchor) {
        drawOutlinedText(graphics, label, x, y, color, outlineColor, anchor);
    }

    public static void drawOutlinedString(Graphics graphics, String label, int x, int y, int color, int outlineColor, int anchor) {
        drawOutlinedText(graphics, label, x, y, color, outlineColor, anchor);
    }

    /** The width of text panels in the default font; the same as getPanelWidth(). */
    public static short defaultFont() {
        return getPanelWidth();
    }

    public static String[] wrapText(String source, int maxWidth) {
        // Null gives null. An empty string gives an empty array, because its one break lands at 0
        // and is then trimmed away as unused.
        if (source == null) {
            return null;
        }
        text = source;
        short length = (short) source.length();
        short lineStart = 0;
        // First guess at the characters per line: one more than the number of wide glyphs that
        // fit. A width of 216 with 12-pixel glyphs gives 19. The array sized from it is only a
        // start, and addLineBreak grows it when it is full.
        byte step = (byte) (maxWidth / GameConfig2.chineseCharWidth + 1);
        lineBreaks = new short[length / step + 1];
        short lineEnd = (short) (step + 0);
        // 0: idle, 1: growing the line while it fits, 2: shrinking it until it fits
        int searchState = 0;
        while (true) {
            // While the guessed end lies inside the text, it moves one character at a time toward
            // the longest prefix that fits. Reaching the text end hands over to the tail code
            // below.
            if (lineEnd < length && lineEnd >= 0) {
                if (GameConfig2.defaultFont.stringWidth(text.substring(lineStart, lineEnd)) <= maxWidth) {
                    // Coming from a guess that was too long, this is the first end that fits. The
                    // line is closed here, and the next guess is step characters past the new
                    // start, capped at the last index.
                    if (searchState == 2) {
                        searchState = 0;
                        if ((lineEnd = (short) ((lineStart = findLineEnd(lineEnd)) + step)) >= length) {
                            lineEnd = (short) (length - 1);
                        }
                        continue;
                    }
                    if (searchState == 0) {
                        searchState = 1;
                    }
                    lineEnd++;
                    continue;
                }
                if (searchState == 1) {
                    // Growing has just overshot, so the end one character back is the longest that
                    // fits.
                    short lastFitting = (short) (lineEnd - 1);
                    searchState = 0;
                    if ((lineEnd = (short) ((lineStart = findLineEnd(lastFitting)) + step)) >= length) {
                        lineEnd = (short) (length - 1);
                    }
                    continue;
                }
                if (searchState == 0) {
                    searchState = 2;
                }
                lineEnd--;
                continue;
            }
            // remaining tail: cut it where it still fits
            short tailEnd = length;
            // The last piece may still be too wide; its end moves back until it fits.
            if (GameConfig2.defaultFont.stringWidth(text.substring(lineStart, length)) > maxWidth) {
                for (short end = length; end >= lineStart; end--) {
                    if (GameConfig2.defaultFont.stringWidth(text.substring(lineStart, end)) <= maxWidth) {
                        tailEnd = end;
                        break;
                    }
                }
            }
            short nextStart;
            // The loop stops once a recorded break reaches the text end. Otherwise it comes back
            // here with lineEnd still past the end, and cuts the rest line by line.
            if ((nextStart = findLineEnd(tailEnd)) == length) {
                break;
            }
            lineStart = nextStart;
        }

        // drop unused slots
        for (int index = 0; index < lineBreaks.length; index++) {
            if (lineBreaks[index] == 0) {
                short[] oldBreaks = lineBreaks;
                lineBreaks = new short[index];
                System.arraycopy(oldBreaks, 0, lineBreaks, 0, index);
                break;
            }
        }

        String[] result = new String[lineBreaks.length];
        short start = 0;
        for (int index = 0; index < lineBreaks.length; index++) {
            // Each line runs from the previous break to this one, and a line feed that ended it is
            // cut off. For example, "ab\ncd" in a wide box records breaks 3 and 5 and gives "ab"
            // and "cd".
            result[index] = text.substring(start, lineBreaks[index]);
            if (result[index].endsWith("\n")) {
                result[index] = result[index].substring(0, result[index].length() - 1);
            }
            start = lineBreaks[index];
        }
        text = null;
        lineBreaks = null;
        return result;
    }

    // Records the end of the current line, honouring an earlier line feed, and returns where the next line starts.
    private static short findLineEnd(short end) {
        int last;
        // The last filled slot is the previous break, where the current line starts; with none
        // filled, the line starts at 0.
        for (last = lineBreaks.length - 1; last >= 0 && lineBreaks[last] == 0; last--) {
        }

        short start = 0;
        if (last != -1) {
            start = lineBreaks[last];
        }

        short newline;
        // A line feed inside the candidate line ends that line early, just after the feed.
        if ((newline = (short) text.substring(start, end).indexOf("\n")) != -1) {
            // A feed right at the line start becomes a line of its own (an empty line) when it
            // follows another feed. Otherwise it is appended to the previous line, whose trailing
            // feed is dropped later.
            if (newline == 0) {
                if (last != -1) {
                    if (lineBreaks[last] != 0) {
                        if (text.substring(lineBreaks[last] - 1, lineBreaks[last]).equals("\n")) {
                            addLineBreak((short) (start + newline + 1));
                            return (short) (start + newline + 1);
                        }
                        lineBreaks[last]++;
                    }
                } else {
                    // At the start of the text, the break is set to 1, so the leading feed forms
                    // an empty first line.
                    lineBreaks[0]++;
                }
            } else {
                addLineBreak((short) (start + newline + 1));
            }
            return (short) (start + newline + 1);
        }
        addLineBreak(end);
        return end;
    }

    private static void addLineBreak(short position) {
        for (int index = 0; index < lineBreaks.length; index++) {
            if (lineBreaks[index] == 0) {
                lineBreaks[index] = position;
                return;
            }
        }

        short[] oldBreaks = lineBreaks;
        lineBreaks = new short[oldBreaks.length + 1];
        System.arraycopy(oldBreaks, 0, lineBreaks, 0, oldBreaks.length);
        lineBreaks[lineBreaks.length - 1] = position;
    }

    public static void drawWrappedText(Graphics graphics, String source, int x, int y, int width, int height, int color,
                                int anchor) {
        if (source == null) {
            return;
        }

        lines = wrapText(source, width);
        drawScrollingLines(lines, x, y, height, 9263661, 20);
    }

    public static void drawScrollingLines(String[] rows, int x, int y, int height, int color, int anchor) {
        if (rows == null) {
            return;
        }

        int drawY = y;
        // Only text taller than the box scrolls. It starts with its first row at the box bottom
        // and moves up one pixel per clock unit until it has left the top, then repeats. Five
        // 16-pixel rows in a 48-pixel box give a cycle of 128, and at clock 48 the first row sits
        // at y.
        if (rows.length * GameConfig2.fontHeight > height) {
            drawY = y + height - (int) (GameMain.animationTime % (long) (rows.length * GameConfig2.fontHeight + height));
        }

        // The clip runs from x to the screen edge and 4 pixels below the box; the full-screen clip
        // is put back afterwards for other drawing.
        Draw.setClip(x, y, GameConfig2.screenWidth, height + 4);

        for (byte index = 0; index < rows.length; ++index) {
            Draw.drawText(rows[index], x, drawY + index * GameConfig2.fontHeight, color, anchor);
        }

        Draw.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
    }

    public static void drawBouncingLines(String[] rows, int x, int y, int height, int color, int anchor) {
        if (rows == null) {
            return;
        }

        int drawY = y;
        // With text taller than the box, it rests at y for the first sixteenth of each cycle, then
        // is lifted by the clock modulo its total height. With 80 pixels of text the cycle is 80:
        // clock 3 keeps y, and clock 40 draws at y - 40.
        if (rows.length * GameConfig2.fontHeight > height
                && GameMain.animationTime % (rows.length * GameConfig2.fontHeight) >= rows.length * GameConfig2.fontHeight >> 4
                && (drawY = y - (int) (GameMain.animationTime % (rows.length * GameConfig2.fontHeight))) < -(rows.length * GameConfig2.fontHeight)) {
            drawY = height;
        }

        Draw.setClip(18, y, GameConfig2.screenWidth, height + 4);

        for (byte index = 0; index < rows.length; ++index) {
            Draw.drawText(rows[index], 18, drawY + index * GameConfig2.fontHeight, 9263661, 20);
        }

        Draw.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
    }

    public static void drawPagedEntries(Graphics graphics, Vector entries, int x, int y, int height, byte lineCount, int style) {
        if (entries == null) {
            return;
        }

        int drawY = y;
        int clipHeight = height;
        byte lineHeight = GameConfig2.fontHeight;
        // lineCount is the number of lines the entries take; paging applies only when they
        // overflow the box.
        if (lineCount * GameConfig2.fontHeight > height) {
            drawY = y - pageIndex * linesPerPage * GameConfig2.fontHeight;
            // keep one line free for the page indicator
            linesPerPage = (clipHeight = height - lineHeight) / GameConfig2.fontHeight;
            // pageCount ends up as the zero-based index of the last page. With 4 lines per page,
            // 10 lines give 2 (pages 0 to 2), while 8 lines give 8 / 4 - 1 = 1.
            if (lineCount % linesPerPage == 0) {
                pageCount = lineCount / linesPerPage - 1;
            } else {
                pageCount = lineCount / linesPerPage;
            }

            // The arrow sprites are loaded once and kept for later calls.
            if (arrowImages == null) {
                arrowImages = new AnimatedSprite[2];

                for (int index = 0; index < arrowImages.length; ++index) {
                    arrowImages[index] = ImageLoader.loadSprite(1, ImageLoader.buildPath("tab", String.valueOf(index)), "tab", "tab", "ui");
                }
            }

            if (showArrows) {
                MenuPanel.getInstance().drawTitleBar(GameMain.titleText, (GameConfig2.screenWidth >> 1) - 15, y + height - 10, GameConfig2.fontHeight + 12, GameConfig2.fontHeight - 5);
            }

            // The page number is shown one-based, centred in the reserved bottom line, with an
            // arrow on each side.
            GameScreen.drawDigits(pageIndex + 1, (GameConfig2.screenWidth >> 1) - 2, y + height - 8);
            GameMain.getInstance().drawSprite(graphics, arrowImages[0], 0, 4, (GameConfig2.screenWidth >> 1) - 20, y + height - 4);
            GameMain.getInstance().drawSprite(graphics, arrowImages[1], -1, 6, (GameConfig2.screenWidth >> 1) + 20, y + height - 4);
        }

        // While paging, the clip height leaves out the indicator line, so entries do not draw over
        // it.
        Draw.setClip(x, y, GameConfig2.screenWidth, clipHeight);

        int lineOffset = 0;
        for (byte index = 0; index < entries.size(); ++index) {
            TextSegment segment = (TextSegment) entries.elementAt(index);
            graphics.setColor(segment.color);
            // Segments flow along one row at their own x offsets. A segment marked as starting a
            // line moves down one font height, except the first, which is already on the first
            // row.
            if (index != 0 && segment.startsLine == 1) {
                lineOffset += GameConfig2.fontHeight;
            }

            Draw.drawText(segment.text, x + segment.xOffset, drawY + lineOffset, segment.color, 20);
        }

        Draw.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
    }

    public static void resetScrollTimer() {
        GameMain.animationTime = 0L;
    }

    public static void drawScrollingLabel(String label, int x, int y, int width, int color, int align, boolean scroll) {
        if (label == null) {
            return;
        }

        textWidth = GameConfig2.defaultFont.stringWidth(label);
        int drawX = x;
        // A label that is too wide and may scroll enters from the cell's right edge and moves left
        // one pixel per clock unit. The cycle is the text width plus the cell width: 150-pixel
        // text in a 100-pixel cell cycles every 250.
        if (textWidth > width && scroll) {
            drawX = x + width - (int) (GameMain.animationTime % (long) (textWidth + width));
        }

        Draw.setClip(x, y, width, GameConfig2.fontHeight);
        // Anchors 17, 20 and 24 are top with horizontal centre, left and right; any other align
        // value draws nothing.
        if (align == 0) {
            Draw.drawText(label, drawX + (width >> 1), y, color, 17);
        } else if (align == 1) {
            Draw.drawText(label, drawX, y, color, 20);
        } else if (align == 2) {
            Draw.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
            // For right alignment, x is the cell's right edge, so the clip covers the width to its
            // left.
            Draw.setClip(x - width, y, width, GameConfig2.fontHeight);
            Draw.drawText(label, drawX, y, color, 24);
        }

        Draw.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
    }

    public static void drawOutlinedText(Graphics graphics, String label, int x, int y, int color, int outlineColor, int anchor) {
        Font oldFont = graphics.getFont();
        int oldGray = graphics.getGrayScale();
        graphics.setFont(GameConfig2.defaultFont);
        // Two passes in the outline colour at x and x + 1, then the label in its own colour one
        // pixel up and left, leave a rim on the lower right.
        graphics.setColor(outlineColor);
        graphics.drawString(label, x, y, anchor);
        graphics.setColor(outlineColor);
        graphics.drawString(label, x + 1, y, anchor);
        graphics.setColor(color);
        graphics.drawString(label, x - 1, y - 1, anchor);
        // The caller's font and grey level are restored.
        graphics.setFont(oldFont);
        graphics.setGrayScale(oldGray);
    }

    // Replaces the #NC, #ZY, #ZZ and #HH placeholders in the given text.
    public static String expandPlaceholders(String source) {
        String remaining = source;
        if (source == null) {
            return "";
        }

        String result = "";
        Vector parts = new Vector();

        // Each '#' found ends a plain piece and starts a three-character token. pass is reset so
        // the loop keeps scanning the shortened rest; once no '#' is left, the loop just runs out.
        // Unknown tokens are kept as they are. For example, "Hi #NC#HHbye" gives "Hi ", the player
        // name, "", a line feed and then "bye".
        for (int pass = 1; pass <= remaining.length(); ++pass) {
            short marker;
            if ((marker = (short) remaining.indexOf("#")) != -1) {
                parts.addElement(remaining.substring(0, marker));
                if (marker + 3 > remaining.length()) {
                    break;
                }

                String token;
                if ((token = remaining.substring(marker, marker + 3)).equals("#NC")) {
                    token = GameConfig.current.playerName;
                } else if (token.equals("#ZY")) {
                    token = Building.describe(GameConfig.player.jobType);
                } else if (token.equals("#ZZ")) {
                    // Faction 1 gets the first title; any other faction gets the second.
                    token = GameConfig.current.faction == 1 ? "龙之传人" : "恶魔之子";
                } else if (token.equals("#HH")) {
                    token = "\n";
                }

                parts.addElement(token);
                remaining = remaining.substring(marker + 3);
                pass = 0;
            }
        }

        if (remaining.length() > 0) {
            parts.addElement(remaining);
        }

        if (parts.size() > 0) {
            for (byte index = 0; index < parts.size(); ++index) {
                result = String.valueOf(result) + (String) parts.elementAt(index);
            }

            return result;
        }
        return result;
    }

    // Draws the rows in black; text between a pair of '$' markers is drawn in the highlight colour.
    public static void drawColoredLines(Graphics graphics, String[] rows, int x, int y, int highlightColor) {
        try {
            // Declared outside the row loop, so a '$' pair may span rows: a highlight opened on
            // one row is still on at the next row's start.
            byte markerCount = 0;

            for (byte lineIndex = 0; lineIndex < rows.length; ++lineIndex) {
                String line = rows[lineIndex];
                int drawX = x;
                int drawY = y + lineIndex * GameConfig2.fontHeight;
                byte position;

                // The line is cut after each '$' and the inner loop goes on with the rest of the
                // row; adding 100 to the position leaves this inner loop.
                for (byte cursor = 0; cursor < line.length(); cursor = (byte) (position + 1)) {
                    int markerIndex;
                    // For example, "a$bc$d" draws "a" in black, "bc" in the highlight colour right
                    // after it, then "d" in black; each piece is placed after the width of the
                    // pieces before it.
                    if ((markerIndex = line.indexOf("$")) != -1) {
                        if (markerCount == 0) {
                            ++markerCount;
                            String prefix = line.substring(0, markerIndex);
                            graphics.setColor(0);
                            graphics.drawString(prefix, drawX, drawY, 20);
                            line = line.substring(markerIndex + 1);
                            drawX += GameConfig2.defaultFont.stringWidth(prefix);
                            // position = cursor - 1 leaves cursor unchanged for the next pass over
                            // the shortened line.
                            position = (byte) (cursor - 1);
                        } else {
                            graphics.setColor(highlightColor);
                            String highlighted = line.substring(0, markerIndex);
                            graphics.drawString(highlighted, drawX, drawY, 20);
                            int afterHighlight = drawX + GameConfig2.defaultFont.stringWidth(highlighted);
                            // The highlight closes here; the rest of the row is scanned again.
                            markerCount = 0;
                            line = line.substring(markerIndex + 1);
                            drawX = afterHighlight;
                            position = (byte) (cursor - 1);
                        }
                    } else {
                        graphics.setColor(markerCount == 0 ? 0 : highlightColor);
                        String plain = line;
                        graphics.drawString(plain, drawX, drawY, 20);
                        drawX += GameConfig2.defaultFont.stringWidth(plain);
                        position = (byte) (cursor + 100);
                    }
                }
            }

        } catch (Exception e) {
            // Any exception, such as one from null rows, is printed, and the remaining rows are
            // skipped.
            e.printStackTrace();
        }
    }

    static {
        // Starting values: one page, the first page shown, arrows on; arrowImages are loaded on
        // the first paged draw.
        pageCount = 1;
        pageIndex = 0;
        arrowImages = null;
        showArrows = true;
    }
}
