/*
 * Shows a modal panel of wrapped text or coloured segment rows, with scrolling and key handling.
 * The constructor disables GameMain and registers the panel as the static instance. One of
 * setText, setPagedText, setDetails, appendText or countItems then loads the content and sets
 * itemCount. paint chooses among three drawing paths by GameState.isActive and kind, starting at
 * scrollOffset. handleKeys turns key and pointer input into scrolling or into handleSelect or
 * handleAction, which dispatch on kind; most paths end in release(), which clears the static
 * instance and the shared chat flags.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemListPanel {
    /**
     * Wrapped text lines drawn by the first paint path; appendText extends this array rather than
     * replacing it.
     */
    private String[] lines;
    private int index;
    private String title;
    /**
     * Row count used for the scroll limits and paint; the (byte) casts keep only the low 8 bits,
     * so a 200-line text would store -56.
     */
    private byte itemCount;
    /**
     * First visible row; scrollUp and scrollDown keep it between 0 and itemCount - visibleRows and
     * move ItemGrid.rowOffset in step with it.
     */
    private byte scrollOffset;
    public byte kind;
    /**
     * Set by setDetails; handleAction for kind -47 passes "345" to pickByIndex when it is nonzero
     * and "45" when it is zero.
     */
    private short flags;
    private String[] wrappedLines;
    /**
     * Created on first use by setPagedText and reused by later calls; paint draws it only for kind
     * -53, and release drops it.
     */
    private TextWrapper pager;
    /**
     * Three layout bytes; paint passes entries 1 and 2 to setFrame, so paint must only run before
     * release sets this to null.
     */
    private byte[] layout;
    private static ItemListPanel instance = null;

    /**
     * Returns null before any panel is built and after release().
     */
    public static ItemListPanel getInstance() {
        return instance;
    }

    public ItemListPanel(String title, int index, byte kind) {
        // Opening a panel disables GameMain and registers this panel as the single live instance.
        // release() clears the instance again.
        GameMain.getInstance().enabled = false;
        instance = this;
        this.kind = kind;
        this.scrollOffset = 0;
        this.title = title;
        this.index = index;
        this.layout = new byte[3];
        // Kind -36 gets a middle layout value of 100, every other kind gets 0; the outer values
        // are 1 and 2 either way.
        if (this.kind == -36)
            setLayout(1, 100, 2);
        else
            setLayout(1, 0, 2);
    }

    /**
     * Undoes the registration made by the constructor and resets the grid offset that the scroll
     * methods moved, but leaves GameMain.enabled as it is.
     */
    public final void release() {
        instance = null;
        layout = null;
        ItemGrid.rowOffset = 0;
        GameState.getInstance().chatPanelDrawn = false;
        GameState.getInstance().chatPanelActive = false;
        pager = null;
    }

    public final void setText(String text) {
        GameContext.getInstance().isActive = false;
        // Placeholders are expanded before wrapping so the widths are measured on the final text;
        // the wrap width is the panel width less the margin, e.g. 176 - 10 = 166 pixels.
        lines = TextRenderer.wrapText(TextRenderer.expandPlaceholders(text),
                TextRenderer.getPanelWidth() - ScrollableTextList.margin);
        itemCount = (byte) lines.length;
    }

    public final void setPagedText(String text) {
        // Setting GameState.isActive moves paint off its plain-text path; kind then decides
        // between the pager path and the segment path.
        GameState.getInstance().isActive = true;
        if (pager == null)
            pager = new TextWrapper();
        String expanded = TextRenderer.expandPlaceholders(text);
        pager.layoutText(expanded, 0,
                TextRenderer.getPanelWidth() - ScrollableTextList.margin);
        wrappedLines = pager.getLines();
        itemCount = (byte) wrappedLines.length;
    }

    public final void setDetails(String header, String body, String footer,
            String note, short flags, short extra, String hint) {
        GameContext.getInstance().isActive = false;
        lines = TextRenderer.wrapText(body + "\n" + note, // the mailbox's 查看: the sender over the mail's text
                TextRenderer.getPanelWidth() - ScrollableTextList.margin);
        itemCount = (byte) lines.length;
        this.flags = flags;
        // lines holds the body and note joined by a newline, while wrappedLines holds the note
        // wrapped on its own.
        wrappedLines = TextRenderer.wrapText(note,
                TextRenderer.getPanelWidth() - ScrollableTextList.margin);
    }

    /**
     * Adds the number of segments in every button group to itemCount without resetting it first,
     * e.g. groups of sizes 3 and 2 add 5.
     */
    public final void countItems() {
        GameState.getInstance().isActive = true;
        for (byte row = 0; row < GameScreen.getInstance().buttonGroups.length; row++)
            for (byte col = 0; col < GameScreen.getInstance().buttonGroups[row]
                    .size(); col++) {
                GameScreen.getInstance().buttonGroups[row]
                        .elementAt(col);
                itemCount++;
            }
    }

    /** Adds text under the lines already there (a log that grows while it is open). */
    public final void appendText(String text) {
        GameContext.getInstance().isActive = false;
        String[] added = TextRenderer.wrapText(TextRenderer.expandPlaceholders(text),
                TextRenderer.getPanelWidth() - ScrollableTextList.margin);
        // When either array is null, the non-null one is kept; when both are null, lines stays
        // null and itemCount becomes 0.
        if (lines == null || added == null) {
            lines = added != null ? added : lines;
        } else {
            // Old lines come first and new ones after, e.g. 4 existing plus 3 added give a
            // 7-element array.
            String[] joined = new String[lines.length + added.length];
            System.arraycopy(lines, 0, joined, 0, lines.length);
            System.arraycopy(added, 0, joined, lines.length, added.length);
            lines = joined;
        }
        itemCount = (byte) (lines == null ? 0 : lines.length);
    }

    /** Another name of setLayout. */
    public final void setProgress(int first, int second, int third) {
        setLayout(first, second, third);
    }

    /**
     * Each value is cast to byte, so only values from -128 to 127 survive unchanged.
     */
    public final void setLayout(int first, int second, int third) {
        layout[0] = (byte) first;
        layout[1] = (byte) second;
        layout[2] = (byte) third;
    }

    /**
     * The plain-text path draws lines, the kind -53 path draws the pager, and the remaining path
     * draws segment rows from GameScreen.buttonGroups inside a clip; all three finish with
     * setFrame.
     */
    public final void paint(Graphics g) {
        if (!GameState.getInstance().isActive) {
            GameMain.getInstance().drawFrame(g, title, index, itemCount,
                    scrollOffset, GameConfig2.visibleRows);
            // The text baseline starts at 38 plus half the font height, e.g. 38 + 8 = 46 for a
            // 16-pixel font.
            int y = 45 - 7 + GameConfig2.fontHeight / 2;
            GameMain.drawLines(g, lines, 12, y, scrollOffset,
                    GameConfig2.visibleRows, (byte) 20);
        } else if (kind == -53) {
            GameMain.getInstance().drawFrame(g, title, index, itemCount,
                    scrollOffset, GameConfig2.visibleRows);
            int y = 45 - 7 + GameConfig2.fontHeight / 2;
            if (pager != null)
                pager.drawLines(g, 12, y, scrollOffset, GameConfig2.visibleRows);
        } else {
            GameMain.getInstance().drawFrame(g, title, index, itemCount,
                    scrollOffset, GameConfig2.visibleRows);
            g.setColor(0);
            // The clip covers visibleRows rows below the title band, starting at 25 + fontHeight,
            // so scrolled segments cannot draw over the frame.
            g.setClip(0, 25 + GameConfig2.fontHeight, GameConfig2.screenWidth - 12,
                    12 + GameConfig2.fontHeight * GameConfig2.visibleRows);
            // With more items than visible rows, rows are read from scrollOffset onward; otherwise
            // every row from 0 is drawn with slightly different x and y origins.
            if (itemCount > GameConfig2.visibleRows)
                for (byte row = 0; row < GameConfig2.visibleRows; row++) {
                    // Guards the group index, because itemCount can exceed the number of groups.
                    if (row + scrollOffset < GameScreen.getInstance().buttonGroups.length) {
                        int x = 14;
                        // Row y grows by one font height per row, e.g. 25 + 16 + 2 * 16 = 73 for
                        // row 2 with a 16-pixel font.
                        int rowY = 25 + GameConfig2.fontHeight + row * GameConfig2.fontHeight;
                        for (byte col = 0; col < GameScreen
                                .getInstance().buttonGroups[row + scrollOffset]
                                .size(); col++) {
                            int color = ((TextSegment) GameScreen
                                    .getInstance().buttonGroups[row
                                    + scrollOffset].elementAt(col)).color;
                            String text = ((TextSegment) GameScreen
                                    .getInstance().buttonGroups[row
                                    + scrollOffset].elementAt(col)).text;
                            byte segKind = ((TextSegment) GameScreen
                                    .getInstance().buttonGroups[row
                                    + scrollOffset].elementAt(col)).kind;
                            g.setColor(color);
                            g.drawString(text, x, rowY, 20);
                            // segment type 2 hosts the inline chat panel
                            if (segKind == 2) {
                                // Two separate tests: the flag is read again after openPanel, so
                                // the panel is drawn only when chatPanelActive is false at that
                                // moment.
                                if (GameState.getInstance().chatPanelActive)
                                    CharacterScreen.getInstance().openPanel(rowY,
                                            false);
                                if (!GameState.getInstance().chatPanelActive) {
                                    GameState.getInstance().chatPanelDrawn = true;
                                    CharacterScreen.getInstance().drawPanel(g);
                                }
                            }
                            // segment type 1 ends the line
                            if (segKind == 1) {
                                // Each row's x resets here and is otherwise advanced by the
                                // segment's pixel width, so segments sit side by side.
                                rowY += GameConfig2.fontHeight;
                                x = 12;
                            } else
                                x += GameConfig2.defaultFont.stringWidth(text);
                        }
                    }
                }
            else
                for (byte row = 0; row < itemCount; row++) {
                    if (row < GameScreen.getInstance().buttonGroups.length) {
                        // The unscrolled layout starts 10 pixels further right and 2 pixels lower
                        // than the scrolled one.
                        int x = 24;
                        int rowY = 27 + GameConfig2.fontHeight + row * GameConfig2.fontHeight;
                        for (byte col = 0; col < GameScreen
                                .getInstance().buttonGroups[row].size(); col++) {
                            int color = ((TextSegment) GameScreen
                                    .getInstance().buttonGroups[row]
                                    .elementAt(col)).color;
                            byte segKind = ((TextSegment) GameScreen
                                    .getInstance().buttonGroups[row
                                    + scrollOffset].elementAt(col)).kind;
                            String text = ((TextSegment) GameScreen
                                    .getInstance().buttonGroups[row]
                                    .elementAt(col)).text;
                            // Mode -127 from CharacterScreen suppresses the inline chat panel in the
                            // unscrolled layout. The chat target comes from the selected node when
                            // targetMode is 1, and otherwise from the current frame if there is
                            // one.
                            if (segKind == 2
                                    && CharacterScreen.getInstance().getMode() != -127) {
                                if (GameState.getInstance().chatPanelActive) {
                                    if (CharacterScreen.getInstance().mode2 == 1)
                                        CharacterScreen.getInstance()
                                                .setItems(
                                                        GameState.getInstance().nodeTargets,
                                                        GameState
                                                                .getInstance().selectedNode
                                                                .getNodeId());
                                    else if (CharacterScreen.getInstance().frame != null)
                                        CharacterScreen.getInstance()
                                                .setItems(
                                                        GameState.getInstance().frameTargets,
                                                        CharacterScreen
                                                                .getInstance().frame
                                                                .getId());
                                    CharacterScreen.getInstance().openPanel(rowY,
                                            false);
                                }
                                if (!GameState.getInstance().chatPanelActive) {
                                    GameState.getInstance().chatPanelDrawn = true;
                                    CharacterScreen.getInstance().drawPanel(g);
                                }
                            }
                            // In this path the segment text is drawn after the chat panel, and in
                            // the scrolled path before it.
                            g.setColor(color);
                            g.drawString(text, x, rowY, 20);
                            x += GameConfig2.defaultFont.stringWidth(text);
                        }
                    }
                }
            // Resets the clip set for the segment rows so the frame drawn next is not cut off.
            GameMain.clearClip();
        }
        // Runs on every path, so the frame always reflects layout entries 1 and 2.
        GameMain.getInstance().setFrame(layout[1], layout[2], true);
    }

    /**
     * The first chain handles at most one of select, action or scroll per call: the isHeld
     * branches run the handler and clear its state field, and the isPressed branches only set that
     * field to 1.
     */
    public final void handleKeys() {
        if (GameMain.getInstance().isHeld(131072)) {
            handleSelect();
            GameMain.getInstance().actionState = 0;
        } else if (GameMain.getInstance().isPressed(131072))
            GameMain.getInstance().actionState = 1;
        else if (GameMain.getInstance().isHeld(65536)
                || GameMain.getInstance().isHeld(262144)) {
            handleAction();
            GameMain.getInstance().keyState = 0;
        } else if (GameMain.getInstance().isPressed(65536)
                || GameMain.getInstance().isPressed(262144))
            GameMain.getInstance().keyState = 1;
        else if (GameMain.getInstance().isPressed(4096))
            scrollUp();
        else if (GameMain.getInstance().isPressed(8192))
            scrollDown();
        // Runs after the key chain, so a single call can both scroll by key and act on cancel,
        // confirm or a pointer hit.
        if (GameMain.getInstance().keysEnabled
                && GameMain.getInstance().holdEnabled) {
            if (GameMain.getInstance().isCancelPressed())
                this.handleAction();
            else if (GameMain.getInstance().isConfirmPressed())
                this.handleSelect();
            else if (GameMain.getInstance().enabled) {
                // pointer hits on the upper half scroll up, on the lower half scroll down
                byte margin = ScrollableTextList.margin;
                byte gap = ScrollableTextList.gap;
                short pointerX = GameMain.getInstance().scrollBarX;
                short pointerY = GameMain.getInstance().scrollBarTop;
                // Worked example: top 40 and bottom 140 give span 100 and half 50; the upper box
                // starts at 40 - gap and the lower at 90 - gap, each 50 + gap tall and three
                // margins wide.
                int span = GameMain.getInstance().scrollBarBottom
                        - GameMain.getInstance().scrollBarTop;
                int reach = margin * 3;
                // hitTopHalf is tested on both halves before hitBottomHalf, so the first test that
                // matches decides the scroll direction.
                if (GameMain.getInstance().hitTopHalf(
                        pointerX - margin, pointerY - gap, reach,
                        (span >> 1) + gap))
                    scrollUp();
                else if (GameMain.getInstance().hitTopHalf(pointerX - margin,
                        pointerY + (span >> 1) - gap, reach, (span >> 1) + gap))
                    scrollDown();
                else if (GameMain.getInstance().hitBottomHalf(
                        pointerX - margin, pointerY - gap, reach,
                        (span >> 1) + gap))
                    scrollUp();
                else if (GameMain.getInstance().hitBottomHalf(pointerX - margin,
                        pointerY + (span >> 1) - gap, reach, (span >> 1) + gap))
                    scrollDown();
            }
        }
    }

    /**
     * Kinds -53 and -90 do nothing and keep the panel open; 61 reloads the tab and -47 updates the
     * display, both without releasing; 8 and every other kind release the panel.
     */
    public final void handleAction() {
        switch (kind) {
        case -53:
        case -90:
            break;
        case 61:
            CharacterScreen.getInstance().reloadTab();
            break;
        case 8: {
            // Released first, so the instance and chat flags are cleared before the requests and
            // the screen switch.
            release();
            CharacterScreen.getInstance().flushCommands();
            ChatPanel.getInstance().sendRequest(3);
            CharEntry c = null;
            // Each stored entry is re-added to GameScreen as a "prop" item after request 3
            // and before send 7 and the screen switch to 8.
            for (int x = 0; x < GameState.getInstance().itemEntries.size(); x++) {
                c = new CharEntry();
                c = (CharEntry) GameState.getInstance().itemEntries.elementAt(x);
                GameScreen.cacheImage(c.name, "prop");
            }
            ChatPanel.getInstance().sendPacket((byte) 7);
            GameScreen.getInstance().switchScreen((byte) 8);
            break;
        }
        case -47:
            // Reads the last element of taskList, so that list must be non-empty here.
            if (flags != 0) {
                GameScreen.updateDisplay(
                        kind,
                        CharacterScreen.getInstance().pickByIndex(
                                ((NodeData) GameState.getInstance().taskList.elementAt(
                                        GameState.getInstance().taskList
                                                .size() - 1)).names, "345"),
                        (byte) 5);

            } else {
                GameScreen
                        .updateDisplay(
                                kind,
                                CharacterScreen
                                        .getInstance()
                                        .pickByIndex(
                                                ((NodeData) GameState.getInstance().taskList
                                                        .elementAt(GameState
                                                                .getInstance().taskList
                                                                .size() - 1)).names,
                                                "45"), (byte) 5);

            }
            break;
        default:
            release();
        }
    }

    /**
     * Only when GameConfig2.mode is 1 are the button groups cleared and kind dispatched; release()
     * runs at the end in every mode.
     */
    public final void handleSelect() {
        if (GameConfig2.mode == 1) {
            if (GameScreen.getInstance().buttonGroups != null)
                GameScreen.getInstance().buttonGroups = null;
            GameContext.getInstance().isActive = false;
            switch (kind) {
            case -90:
                CharacterScreen.getInstance().flushCommands();
                break;
            case -91:
            case -8:
                CharacterScreen.getInstance().flushCommands();
                break;
            case -47: {
                MessageManager messages = MessageManager.getInstance();
                int id = GameState.getInstance().mailNpc.id;
                // Queues a message for the mail NPC's id on channel 1 with the value 800000 as the
                // timeout argument.
                int timeoutMs = 800000;
                int channel = 1;
                int targetId = id;
                MessageManager.queueMessage(targetId, (byte) channel, timeoutMs,
                        true);
                break;
            }
            case -53:
                CharacterScreen.getInstance().flushCommands();
                // Request 4 and packet 7 are sent before the dialog of kind -53 opens over the
                // event list.
                ChatPanel.getInstance().sendRequest(4);
                ChatPanel.getInstance().sendPacket((byte) 7);
                DialogManager.current.openDialog((byte) -53, "\u6d3b\u52a8",
                        GameState.getInstance().eventList, (byte) 3, true);
                break;
            case -36:
                // Kind -36 sends the message at CharacterScreen's absolute index only once. The done
                // flag blocks a repeated send when the key is pressed again.
                if (!((MessageInfo) GameState.getInstance().messages
                        .elementAt(CharacterScreen.getInstance().absoluteIndex())).done) {
                    MessageManager.sendText((byte) 0,
                            ((MessageInfo) GameState.getInstance().messages
                                    .elementAt(CharacterScreen.getInstance()
                                            .absoluteIndex())).value);
                    ((MessageInfo) GameState.getInstance().messages
                            .elementAt(CharacterScreen.getInstance()
                                    .absoluteIndex())).done = true;
                    // Selects the same absolute index whose message was just sent and marked done.
                    CharacterScreen.getInstance().selectItem(
                            CharacterScreen.getInstance().absoluteIndex());
                }
                break;
            case 8: {
                // Same sequence as kind 8 in handleAction; release() runs again after the switch.
                release();
                CharacterScreen.getInstance().flushCommands();
                ChatPanel.getInstance().sendRequest(3);
                CharEntry c = null;
                for (int x = 0; x < GameState.getInstance().itemEntries.size(); x++) {
                    c = new CharEntry();
                    c = (CharEntry) GameState.getInstance().itemEntries.elementAt(x);
                    GameScreen.cacheImage(c.name, "prop");
                }
                ChatPanel.getInstance().sendPacket((byte) 7);
                GameScreen.getInstance().switchScreen((byte) 8);
                break;
            }
            case 61:
                // Clears CharacterScreen's waiting flag only when it is set.
                if (CharacterScreen.getInstance().waiting)
                    CharacterScreen.getInstance().waiting = false;
                break;
            }
        }
        release();
    }

    /**
     * Does nothing when every row fits on screen; otherwise steps back one row, and at zero or
     * below both offsets are clamped to 0, e.g. offset 0 would become -1 and is reset.
     */
    private void scrollUp() {
        if (GameConfig2.visibleRows > itemCount)
            return;
        ItemGrid.rowOffset--;
        scrollOffset--;
        if (scrollOffset <= 0) {
            scrollOffset = 0;
            ItemGrid.rowOffset = 0;
        }
    }

    /**
     * Stops at itemCount - visibleRows, e.g. 10 items with 6 visible rows stop at offset 4; with
     * equal counts the limit is 0 and nothing moves.
     */
    private void scrollDown() {
        if (GameConfig2.visibleRows > itemCount)
            return;
        if (scrollOffset < itemCount - GameConfig2.visibleRows) {
            scrollOffset++;
            ItemGrid.rowOffset++;
        }
    }
}
