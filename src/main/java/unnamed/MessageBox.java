/*
 * Turns one chat message into a Vector of TextSegment pieces, wraps them to the screen width,
 * files that Vector in GameContext's chat histories and draws the newest ones. layoutMessage
 * splits out "#S" link tags and passes the plain stretches to layoutPlain, which splits out "#C"
 * icon tags. Both pass text runs to the private addSegment, which cuts runs that overflow the row.
 * The three share lineWidth, cursorX and segments, which only hold meaning during one
 * layoutMessage call. drawMessages later walks historyAll segment by segment, from the bottom of
 * the chat panel upwards.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MessageBox {
    private static MessageBox instance = null;
    /**
     * Segments of the message being laid out; null between layoutMessage calls.
     */
    private Vector segments = null;
    /**
     * Width of the current row, including the run just measured; addSegment subtracts a run's
     * width from it to find where the run begins.
     */
    private int lineWidth = 0;
    /**
     * x at which the next segment on the current row is placed.
     */
    private int cursorX = 0;
    /**
     * Rows filled by the last drawMessages call; the next call sizes its background from it before
     * counting again.
     */
    public byte visibleLines;

    /**
     * The front end's call, made before it hands the screen to the name form: cache group index
     * of ResourceCache is released. Static, so it also works while no chat box exists.
     */
    public static void addSegment(int index) {
        ResourceCache.getInstance().release(index);
    }

    public static MessageBox getInstance() {
        return instance;
    }

    public MessageBox() {
        instance = this;
    }

    /** The world's name for layoutMessage (GameScreen's chat lines). */
    public final void addMessage(String text, int color, byte channel, String owner) {
        layoutMessage(text, color, channel, owner);
    }

    /**
     * Precondition: text is non-null. The loop restarts at pos -1 whenever part of text is
     * consumed and ends once text is empty, so an empty text adds no segments, and an empty Vector
     * still goes into the histories.
     */
    public final void layoutMessage(String text, int color, byte channel, String owner) {
        this.lineWidth = 0;
        this.cursorX = 0;
        String links = "";
        int linkCount = -1;
        this.segments = new Vector(1, 1);

        for (int pos = 0; pos < text.length(); pos++) {
            int tagStart;
            // A link needs a '[' at least four characters after the start of "#S", leaving room
            // for the digit and one more character; "#S2F42[Sword]" has it at 6.
            if ((tagStart = text.indexOf("#S")) != -1 && text.indexOf("[", tagStart) > tagStart + 3) {
                // Text before the tag is plain and may still hold "#C" icons.
                if (tagStart != 0) {
                    this.layoutPlain(owner, text.substring(0, tagStart), color, channel);
                }

                // Starts at -1, so after the loop it is the zero-based index of the last link.
                ++linkCount;
                String digit = text.substring(tagStart + 2, tagStart + 3);
                int colorIndex;
                try {
                    colorIndex = Integer.parseInt(digit);
                } catch (Exception e) {
                    colorIndex = 1;
                }

                // An index outside colorTable also falls back to entry 1.
                if (colorIndex < 0 || colorIndex >= GameConfig2.colorTable.length) {
                    colorIndex = 1;
                }

                int linkColor = GameConfig2.colorTable[colorIndex];
                String rest;
                // A link has the form "#S<digit><one character><id>[<text>]". linkId skips the
                // character after the digit; without a '[' after it the text is laid out as plain text.
                int bracket = (rest = text.substring(tagStart + 3)).indexOf("[");
                // For "#S2F42[Sword] hi", rest is "F42[Sword] hi", bracket 3, linkId "42", tail
                // "[Sword] hi", closing 6 and linkText "[Sword]".
                String linkId = rest.substring(1, bracket);
                String tail = rest.substring(bracket);
                String linkText = "";
                int closing;
                // Without a ']' linkText stays empty and the whole tail, '[' included, becomes the
                // text scanned next.
                if ((closing = tail.indexOf("]")) != -1) {
                    linkText = tail.substring(0, closing + 1);
                }

                // remember every link so it can be stored on the first segment
                StringBuffer buffer;
                (buffer = new StringBuffer()).append(links);
                // Each link is re-encoded with its checked colour index and "F" as the character
                // after the digit, giving "#S2F42[Sword]" in the example.
                buffer.append("#S");
                buffer.append(colorIndex);
                buffer.append("F");
                buffer.append(linkId);
                buffer.append(tail.substring(0, closing + 1));
                links = buffer.toString();
                // The link runs on like plain text, so addSegment may wrap it.
                this.lineWidth += GameConfig2.defaultFont.stringWidth(linkText);
                this.addSegment(owner, this.lineWidth, GameConfig2.screenWidth, linkColor, linkText, channel);
                // Scanning continues after the ']' (" hi" in the example); pos -1 restarts the
                // loop at 0.
                text = tail.substring(closing + 1);
                pos = -1;
            } else {
                // No link left: the rest goes to layoutPlain, and the emptied text ends the loop.
                this.layoutPlain(owner, text, color, channel);
                text = "";
            }
        }

        // The first segment's label becomes the link count followed by every tag, e.g.
        // "2#S2F42[Sword]#S1F7[Cape]" for two links.
        if (linkCount != -1) {
            ((TextSegment) this.segments.elementAt(0)).label = (new StringBuffer(String.valueOf(linkCount + 1))).append(links).toString();
        }

        // The chat menus read a message's writer and links from its first segment as sender and link.
        if (!this.segments.isEmpty()) {
            TextSegment first = (TextSegment) this.segments.elementAt(0);
            first.sender = first.owner;
            first.link = first.label;
        }

        // Channels 0 and 11 share historyPrimary, and 3 and 4 use historyLeft and historyRight,
        // all capped at maxHistory; 1, 2 and 10 use 20-entry lists. Each of these also enters
        // historyAll, capped at 20, as the same Vector object. Other channels are stored nowhere.
        switch (channel) {
            case 0:
            case 11:
                GameContext.getInstance().historyPrimary = pushHistory(GameContext.getInstance().historyPrimary, this.segments, GameConfig2.maxHistory);
                GameContext.getInstance().historyAll = pushHistory(GameContext.getInstance().historyAll, this.segments, (byte) 20);
                break;
            case 1:
                GameContext.getInstance().historyLast = pushHistory(GameContext.getInstance().historyLast, this.segments, (byte) 20);
                GameContext.getInstance().historyAll = pushHistory(GameContext.getInstance().historyAll, this.segments, (byte) 20);
                break;
            case 2:
                GameContext.getInstance().historyTop = pushHistory(GameContext.getInstance().historyTop, this.segments, (byte) 20);
                GameContext.getInstance().historyAll = pushHistory(GameContext.getInstance().historyAll, this.segments, (byte) 20);
                break;
            case 3:
                GameContext.getInstance().historyLeft = pushHistory(GameContext.getInstance().historyLeft, this.segments, GameConfig2.maxHistory);
                GameContext.getInstance().historyAll = pushHistory(GameContext.getInstance().historyAll, this.segments, (byte) 20);
                break;
            case 4:
                GameContext.getInstance().historyRight = pushHistory(GameContext.getInstance().historyRight, this.segments, GameConfig2.maxHistory);
                GameContext.getInstance().historyAll = pushHistory(GameContext.getInstance().historyAll, this.segments, (byte) 20);
                break;
            case 10:
                GameContext.getInstance().historyBottom = pushHistory(GameContext.getInstance().historyBottom, this.segments, (byte) 20);
                GameContext.getInstance().historyAll = pushHistory(GameContext.getInstance().historyAll, this.segments, (byte) 20);
                break;
            default:
                break;
        }
        GameContext.getInstance().shareChatLogs();

        if (GameMain.getInstance().pendingKeys != null && CharacterScreen.getInstance().getMode() == 42) {
            CharacterScreen.getInstance().closing3 = false;
            CharacterScreen.getInstance().updateItemCount();
        }

        // The histories keep the Vector; the next layout builds a new one.
        this.segments = null;
    }

    /**
     * Puts message at index 0, so drawMessages reads it first and draws it lowest. A null history
     * gets a new Vector, so callers must store the return value. When one insert takes the size to
     * limit + 1, the loop removes index limit, the oldest: with limit 20 and 21 entries, entry 20
     * goes and 20 remain.
     */
    private static Vector pushHistory(Vector history, Vector message, byte limit) {
        if (history == null) {
            history = new Vector();
        }

        history.insertElementAt(message, 0);
        if (history.size() > limit) {
            for (int index = limit; index < history.size(); ++index) {
                history.removeElementAt(index);
            }
            return history;
        }

        return history;
    }

    /**
     * Splits text at "#C" tags into icon segments and plain runs, advancing the shared lineWidth
     * and cursorX; style carries the message's channel onto every segment. It restarts at pos -1
     * after each consumed piece and ends when text is empty.
     */
    private void layoutPlain(String owner, String text, int color, byte style) {
        for (int pos = 0; pos < text.length(); pos++) {
            int tagStart;
            // A tag needs two characters after "#C"; with fewer, the whole text is one plain run.
            if ((tagStart = text.indexOf("#C")) != -1 && text.length() - tagStart >= 4) {
                if (tagStart != 0) {
                    String before = text.substring(0, tagStart);
                    this.lineWidth += GameConfig2.defaultFont.stringWidth(before);
                    this.addSegment(owner, this.lineWidth, GameConfig2.screenWidth, color, before, style);
                }

                // "#C10".."#C26" stands for an emoticon icon
                String tag;
                // Reads two characters after "#C"; a shorter tag is laid out as plain text.
                String tens = (tag = text.substring(tagStart)).substring(2, 3);
                String ones = tag.substring(3, 4);
                int isIcon;
                if (tens.equals("1")) {
                    if (ones.equals("0") || ones.equals("1") || ones.equals("2") || ones.equals("3") || ones.equals("4")
                            || ones.equals("5") || ones.equals("6") || ones.equals("7") || ones.equals("8") || ones.equals("9")) {
                        isIcon = 1;
                    } else {
                        isIcon = 0;
                    }
                } else if (tens.equals("2") && (ones.equals("0") || ones.equals("1") || ones.equals("2") || ones.equals("3")
                        || ones.equals("4") || ones.equals("5") || ones.equals("6"))) {
                    isIcon = 1;
                } else {
                    isIcon = 0;
                }

                if (isIcon != 0) {
                    // imageId is the two-digit code minus 10, so "#C23" gives 13 and the accepted
                    // codes give 0 to 16.
                    TextSegment icon;
                    (icon = new TextSegment()).imageId = (byte) (Integer.parseInt(tag.substring(2, 4)) - 10);
                    icon.kind = 2;
                    icon.owner = owner;
                    // Icons take 14 pixels; one that does not fit after lineWidth opens a new row
                    // at x 0, and that row's width becomes 14.
                    if (GameConfig2.screenWidth - this.lineWidth >= 14) {
                        icon.xOffset = this.cursorX;
                        this.cursorX += 14;
                        icon.startsLine = 0;
                        this.lineWidth += 14;
                    } else {
                        this.cursorX = 0;
                        icon.xOffset = this.cursorX;
                        icon.startsLine = 1;
                        this.lineWidth = 14;
                    }

                    icon.style = style;
                    this.segments.addElement(icon);
                    // Scanning resumes after the four-character tag.
                    text = tag.substring(4);
                } else {
                    // Any other "#C" tag makes the whole rest of text, tag included, one plain
                    // run, so later tags in it are not parsed: "#C99 hi #C12" is drawn as text.
                    this.lineWidth += GameConfig2.defaultFont.stringWidth(tag);
                    this.addSegment(owner, this.lineWidth, GameConfig2.screenWidth, color, tag, style);
                    text = "";
                }

                pos = -1;
            } else {
                // No tag left: the rest is one run, wrapped by addSegment.
                this.lineWidth += GameConfig2.defaultFont.stringWidth(text);
                this.addSegment(owner, this.lineWidth, GameConfig2.screenWidth, color, text, style);
                text = "";
            }
        }
    }

    /**
     * Appends text as kind-1 segments. totalWidth is lineWidth after the caller added the text's
     * width, so startWidth is where the run begins. A run that fits continues the row at cursorX;
     * an overflowing run is cut, and pieces after the first start rows at x 0, resetting lineWidth
     * and cursorX to their own width.
     */
    private void addSegment(String owner, int totalWidth, int maxWidth, int color, String text, byte style) {
        int startWidth = totalWidth - GameConfig2.defaultFont.stringWidth(text);
        if (totalWidth > maxWidth) {
            // Room left on the row; when it is 0 the run begins exactly at the edge and moves
            // whole to a new row below.
            int remaining = maxWidth - startWidth;
            int pieces = 0;
            int split = 0;
            if (remaining != 0) {
                // cut the text into pieces that fit the remaining width of the line
                for (int end = 1; end <= text.length(); end++) {
                    split = 0;
                    // A piece ends one character before the first prefix wider than remaining.
                    // With maxWidth 176, startWidth 150 and 10-pixel characters, "abcdef" gives
                    // remaining 26: "abc" is 30 wide, so "ab" stays on the row and "cdef" is
                    // rescanned with remaining 176.
                    if (GameConfig2.defaultFont.stringWidth(text.substring(0, end)) > remaining) {
                        String part = text.substring(0, end - 1);
                        TextSegment segment;
                        (segment = new TextSegment()).kind = 1;
                        segment.owner = owner;
                        segment.text = part;
                        segment.color = color;
                        segment.startsLine = pieces == 0 ? 0 : 1;
                        if (segment.startsLine == 1) {
                            segment.xOffset = 0;
                            this.lineWidth = GameConfig2.defaultFont.stringWidth(part);
                            this.cursorX = this.lineWidth;
                        } else {
                            segment.xOffset = this.cursorX;
                            this.cursorX += GameConfig2.defaultFont.stringWidth(part);
                        }

                        segment.style = style;
                        this.segments.addElement(segment);
                        text = text.substring(end - 1);
                        remaining = maxWidth;
                        // end 0 plus the loop increment restarts the scan at the first character
                        // of the rest.
                        end = 0;
                        ++pieces;
                        split = -1;
                    }
                }

                // The uncut remainder fits a whole row and becomes the last piece, starting a row
                // once a cut came before it.
                if (split == 0) {
                    TextSegment segment;
                    (segment = new TextSegment()).kind = 1;
                    segment.owner = owner;
                    segment.text = text;
                    segment.color = color;
                    segment.startsLine = pieces == 0 ? 0 : 1;
                    if (segment.startsLine == 1) {
                        segment.xOffset = 0;
                        this.lineWidth = GameConfig2.defaultFont.stringWidth(text);
                        this.cursorX = this.lineWidth;
                    } else {
                        segment.xOffset = 0;
                        this.cursorX += GameConfig2.defaultFont.stringWidth(text);
                    }

                    segment.style = style;
                    this.segments.addElement(segment);
                    return;
                }
                return;
            }

            // The run begins exactly at the right edge, so it starts a new row whole.
            TextSegment segment;
            (segment = new TextSegment()).kind = 1;
            segment.owner = owner;
            segment.text = text;
            segment.color = color;
            segment.startsLine = 1;
            if (segment.startsLine == 1) {
                segment.xOffset = 0;
                this.lineWidth = GameConfig2.defaultFont.stringWidth(text);
                this.cursorX = this.lineWidth;
            } else {
                segment.xOffset = this.cursorX;
                this.cursorX += GameConfig2.defaultFont.stringWidth(text);
            }

            segment.style = style;
            this.segments.addElement(segment);
            return;
        }

        // Fits: continues the current row; the caller has already counted it in lineWidth.
        TextSegment segment;
        (segment = new TextSegment()).kind = 1;
        segment.owner = owner;
        segment.text = text;
        segment.color = color;
        segment.startsLine = 0;
        if (segment.startsLine == 1) {
            segment.xOffset = 0;
            this.lineWidth = GameConfig2.defaultFont.stringWidth(text);
            this.cursorX = this.lineWidth;
        } else {
            segment.xOffset = this.cursorX;
            this.cursorX += GameConfig2.defaultFont.stringWidth(text);
        }

        segment.style = style;
        this.segments.addElement(segment);
    }

    /**
     * Does nothing before any message is stored. Draws at most minLevel rows of historyAll: y
     * starts one row above panelBottom - 36, moves up a row after each drawn segment that starts a
     * row, and once more after each message to close its first row.
     */
    public final void drawMessages(Graphics g) {
        if (GameContext.getInstance().historyAll != null) {
            // The previous call's row count, capped at minLevel, decides how many background rows
            // are tiled: 5 rows counted with minLevel 4 gives 4 tiles.
            byte rows = GameScreen.getInstance().minLevel > this.visibleLines ? this.visibleLines : GameScreen.getInstance().minLevel;

            for (byte row = 0; row < rows; ++row) {
                // Row r covers the band ending (r + 1) * fontHeight above panelBottom - 36.
                Draw.drawTile(g, (byte) 3, 0, GameConfig2.panelBottom - (row + 1) * GameConfig2.fontHeight - 36, GameConfig2.screenWidth, GameConfig2.fontHeight);
            }

            Draw.drawRect(0, GameConfig2.panelBottom - GameScreen.getInstance().minLevel * GameConfig2.fontHeight - 36, GameConfig2.screenWidth, GameScreen.getInstance().minLevel * GameConfig2.fontHeight);
            this.visibleLines = 0;
            int y = GameConfig2.panelBottom - GameConfig2.fontHeight - 36;
            int messageIndex = 0;

            // newest messages first, drawn from the bottom upwards
            messages:
            while (messageIndex < GameContext.getInstance().historyAll.size() && messageIndex >= 0) {
                Vector message = (Vector) GameContext.getInstance().historyAll.elementAt(messageIndex);
                int drawn = -1;
                // Segments run last to first, so a message's final row lands lowest.
                short segmentIndex = (short) (message.size() - 1);

                while (true) {
                    if (segmentIndex >= 0) {
                        TextSegment segment = (TextSegment) message.elementAt(segmentIndex);
                        drawn = 0;
                        if (segment.kind == 2) {
                            // (fontHeight - 14) / 2 centres the 14-pixel icon in the text row;
                            // both coordinates are then moved by 7, half the icon width.
                            GameContext.getInstance().icons.drawImage(g, segment.imageId, (byte) 0, segment.xOffset + 7, y + (GameConfig2.fontHeight - 14) / 2 + 7);
                        } else {
                            g.setColor(segment.color);
                            g.drawString(segment.text, segment.xOffset, y, 20);
                        }

                        // A segment that does not start a row shares it with the segments before
                        // it, so y stays.
                        if (segment.startsLine != 1) {
                            --segmentIndex;
                            continue;
                        }

                        y -= GameConfig2.fontHeight;
                        ++this.visibleLines;
                        // Past minLevel rows the code falls to the block below, which counts one
                        // more row and ends the whole draw.
                        if (this.visibleLines <= GameScreen.getInstance().minLevel) {
                            --segmentIndex;
                            continue;
                        }
                    }

                    // drawn stays -1 for a message with no segments, which then takes no row.
                    if (drawn == 0) {
                        y -= GameConfig2.fontHeight;
                        ++this.visibleLines;
                        if (this.visibleLines > GameScreen.getInstance().minLevel) {
                            break;
                        }
                    }

                    ++messageIndex;
                    continue messages;
                }
                break;
            }

            GameMain.flushPending();
        }
    }
}
