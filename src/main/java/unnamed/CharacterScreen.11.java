package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public final class CharacterScreen implements Widget {

    public boolean upgradeMode;

    public boolean compactMenu;

    public short cursorIndex;

    public short scrollOffset2;

    public byte dialogStage;

    public byte maxEnergyA;

    public byte subMode;

    public byte mode;

    private byte savedState;

    private byte savedFlag;

    private byte[] commandBuffer;

    public String title = "";

    private String description = "";

    private int accentColor;

    private String[] itemNames;

    private int fontHeight;

    public byte tradeMode;

    private String[] optionLabels;

    private byte[] settingValues;

    public byte mode2;

    public byte tabIndex2;

    private byte activePanel;

    public Popup confirmDialog;

    private boolean closing = false;

    private boolean altPage = false;

    public byte entryId;

    public Vector filteredItems;

    public OptionPicker cursor = new OptionPicker();

    private TextWrapper gameObject;

    public static CharacterScreen instance = null;

    public byte category;

    public int coins;

    public ItemGrid currentMenu;

    private short listOffset;

    private byte barCount;

    public byte busy;

    private static String[] bagTabNames = {"\u88c5\u5907", "\u836f\u6c34", "\u6750\u6599", "\u4efb\u52a1", "\u5b9d\u7269"};

    private short fullEnergy = 6;

    public HotbarPanel frame;

    private short cursorRow;

    public ItemGrid infoPanel;

    private int boxTextX;

    private int boxBottom;

    private int boxRight;

    private boolean locked;

    public static byte gemAction;

    private static byte lifeSkillPage;

    public byte memberIndex;

    private byte levelKind;

    public int count;

    private Hashtable buffProps;

    private Hashtable bagEntries;

    private short boxY2;

    public String[] pairs;

    private boolean hasPending;

    // Handles the confirm action of the current menu mode, usually by opening the matching option list.
    public final void dispatchCommand() {
        // A second byte of 100 marks a request already in flight; case -37 sets it through
        // setCommand(1, 100, 2). Returning here stops a repeated confirm from sending the same
        // request twice.
        if (this.commandBuffer[1] == 100) return;

        String[] menuItems = null;
        switch (this.mode) {
            case -127:
                TextRenderer.pageIndex = 0;
                if (this.dialogStage == 0) {
                    if (this.commandBuffer[1] == 12) {
                        // The first argument chooses the outcome: 0 on command 12 and 1 on command
                        // 13. The second carries the chosen reward index where one applies.
                        this.removeSelectedItem((byte) 0, (byte) 0);
                        if (this.gameObject != null) {
                            this.gameObject = null;
                        }
                        // Every exit from the dialog resets the chat panel to state 3 and drops
                        // the reward references, so the next dialog starts with no leftover
                        // choice.
                        ChatPanel.getInstance().setState(3);
                        this.buffProps = null;
                        this.bagEntries = null;
                        GameContext.getInstance().rewardChoice = null;
                        GameContext.getInstance().rewardTarget = null;
                        return;
                    }
                    if (this.commandBuffer[1] == 13) {
                        if (GameContext.getInstance().rewardChoice != null) {
                            // A reward must be chosen only when buff properties were loaded.
                            // Without them, the current selection index is sent as is.
                            if (!GameContext.getInstance().rewardChoice.hasSelection() && this.buffProps != null) {
                                GameMain.getInstance().showMessage("\u8bf7\u9009\u62e9\u5956\u52b1\u7269\u54c1");
                                return;
                            }
                            this.removeSelectedItem((byte) 1, GameContext.getInstance().rewardChoice.getSelectedIndex());
                            if (this.gameObject != null) {
                                this.gameObject = null;
                            }
                            ChatPanel.getInstance().setState(3);
                            this.buffProps = null;
                            this.bagEntries = null;
                            GameContext.getInstance().rewardChoice = null;
                            GameContext.getInstance().rewardTarget = null;
                            return;
                        }
                        this.removeSelectedItem((byte) 1, (byte) 0);
                        if (this.gameObject != null) {
                            this.gameObject = null;
                        }
                        ChatPanel.getInstance().setState(3);
                        this.buffProps = null;
                        this.bagEntries = null;
                        GameContext.getInstance().rewardChoice = null;
                        GameContext.getInstance().rewardTarget = null;
                        return;
                    }
                    if (this.commandBuffer[1] == 0) {
                        if (this.gameObject != null) {
                            this.gameObject = null;
                        }
                        // Stage 3 switches the dialog to the reward list. Its cursor and scroll
                        // start at the top before the props are loaded and described.
                        this.dialogStage = 3;
                        this.cursorIndex = 0;
                        this.scrollOffset2 = 0;
                        this.loadProps((short) 0);
                        this.updateDescription();
                        return;
                    }
                    if (this.commandBuffer[1] == 20) {
                        // Teleport is refused while the game screen is paused.
                        if (GameScreen.getInstance().paused) {
                            GameMain.getInstance().showMessage("\u6218\u6597\u4e2d\u65e0\u6cd5\u4f20\u9001");
                            return;
                        }
                        GameContext.getInstance().locked = false;
                        // The teleport entry is always the first element of entryList. The cursor
                        // row selects which of its point ids to send.
                        int mapId = ((BagItem) GameContext.getInstance().entryList.elementAt(0)).id;
                        int pointId = ((BagItem) GameContext.getInstance().entryList.elementAt(0)).values[this.cursorIndex];
                        // The request is sent between beginSync and endSync so it goes out as one
                        // synchronized exchange while the screen shows busy.
                        GameMain.getInstance().setBusy(true);
                        ServerLinker.beginSync();
                        MessageManager.request(mapId, pointId);
                        ServerLinker.endSync();
                        return;
                    }
                    if (this.commandBuffer[1] == 4) {
                        GameScreen.updateDisplay(this.mode, new String[]{"\u63a5\u53d7\u4efb\u52a1"}, (byte) 5);
                        return;
                    }
                    break;
                }
                // In stage 3 the reward index is the cursor row itself, not the reward picker's
                // selection.
                if (this.dialogStage == 3 && this.commandBuffer[1] == 13) {
                    this.removeSelectedItem((byte) 1, (byte) this.cursorIndex);
                    ChatPanel.getInstance().setState(3);
                    this.buffProps = null;
                    this.bagEntries = null;
                    GameContext.getInstance().rewardChoice = null;
                    GameContext.getInstance().rewardTarget = null;
                    return;
                }
                break;
            case -113:
            case -46:
                // The options shown always come from the most recently pushed menu, which is the
                // last element of pendingMenus.
                GameScreen.updateDisplay(this.mode, ((NodeData) GameContext.getInstance().pendingMenus
                        .elementAt(GameContext.getInstance().pendingMenus.size() - 1)).names, (byte) 5);
                return;
            case -91: {
                Integer targetId = (Integer) GameContext.getInstance().skillList.elementAt(this.absoluteIndex());
                int targetValue = targetId;
                WorldMap.getInstance().clockTicks = targetValue;
                if (targetId != null) {
                    // When the target is on the current map, a local route is started. Otherwise
                    // the target is sent to the server together with the map position.
                    if (WorldMap.getInstance().tileCount == GameScreen.getInstance().cellX) {
                        Npc npc;
                        if ((npc = (MapNpc) GameContext.getInstance().tileObjects.get(targetId)) != null) {
                            FontManager.getInstance();
                            // If the route starts, the map is unloaded; if it cannot start, the
                            // switch falls through to the end of the method.
                            if (GameScreen.startRoute(npc.x, npc.y)) {
                                GameScreen.getInstance().unloadMap();
                                return;
                            }
                            break;
                        }
                        FontManager.getInstance();
                        return;
                    }
                    GameMain.getInstance().setBusy(true);
                    MessageManager.sendTarget((byte) 7, GameScreen.getInstance().cellX, WorldMap.getInstance().defaultB, targetValue);
                    return;
                }
                break;
            }
            case -83:
                MessageManager.selectEntry((byte) this.absoluteIndex());
                ChatPanel.getInstance().setState(9);
                return;
            case -82:
                GameScreen.getInstance().syncBindings(this.collectBindings());
                this.clearPhrases();
                this.flushCommands();
                return;
            case -81:
                this.flushCommands();
                this.resetState();
                return;
            case -80:
                return;
            case -72:
                switch (this.category) {
                    case 0:
                        if (GameContext.getInstance().itemCounts != null
                            && GameContext.getInstance().itemCounts.containsKey(new Integer(this.currentMenu.getSelectedIndex()))) {
                            GameScreen.updateDisplay(this.mode, new String[]{"\u8d2d\u4e70\u7269\u54c1", "\u67e5\u770b\u5c5e\u6027"}, (byte) 5);
                            return;
                        }
                        return;
                    case 2:
                        if (GameContext.getInstance().itemTable != null
                            && GameContext.getInstance().itemTable.containsKey(new Integer(GameContext.getInstance().selectedEntry.getSelectedIndex()))) {
                            GameScreen.updateDisplay(this.mode, new String[]{"\u67e5\u770b\u5c5e\u6027"}, (byte) 5);
                            break;
                        }
                        return;
                    default:
                        break;
                }
                return;
            case -51:
                if (GameContext.getInstance().messageList != null) {
                    String[] labels = new String[GameContext.getInstance().messageList.size()];
                    for (int i = 0; i < labels.length; ++i) {
                        labels[i] = ((String[]) GameContext.getInstance().messageList.elementAt(i))[1];
                    }
                    GameScreen.updateDisplay(this.mode, labels, (byte) 5);
                    return;
                }
                break;
            case -50:
                if (GameContext.getInstance().relationMode == 0) {
                    Vector menuVector = new Vector();
                    menuVector.addElement("\u8bbe\u7f6e\u604b\u4eba");
                    menuVector.addElement("\u7ed3\u5a5a\u8bf4\u660e");
                    menuVector.addElement("\u8fd4\u3000\u3000\u56de");
                    menuItems = new String[menuVector.size()];
                    for (short i = 0; i < menuVector.size(); ++i) {
                        menuItems[i] = (String) menuVector.elementAt(i);
                    }
                } else if (GameContext.getInstance().partyInfo.partyRole == 1) {
                    Vector menuVector = new Vector();
                    menuVector.addElement("\u79c1\u3000\u3000\u804a");
                    menuVector.addElement("\u5206\u3000\u3000\u624b");
                    menuVector.addElement("\u9080\u8bf7\u7ec4\u961f");
                    menuVector.addElement("\u8fd4\u3000\u3000\u56de");
                    menuItems = new String[menuVector.size()];
                    for (short i = 0; i < menuVector.size(); ++i) {
                        menuItems[i] = (String) menuVector.elementAt(i);
                    }
                } else if (GameContext.getInstance().partyInfo.partyRole == 2) {
                    Vector menuVector = new Vector();
                    menuVector.addElement("\u79c1\u3000\u3000\u804a");
                    menuVector.addElement("\u4f20\u3000\u3000\u9001");
                    menuVector.addElement("\u9080\u8bf7\u7ec4\u961f");
                    menuVector.addElement("\u5f3a\u5236\u79bb\u5a5a");
                    menuItems = new String[menuVector.size()];
                    for (short i = 0; i < menuVector.size(); ++i) {
                        menuItems[i] = (String) menuVector.elementAt(i);
                    }
                }
                GameScreen.updateDisplay(this.mode, menuItems, (byte) 5);
                return;
            case -49: {
                String s = "";
                // pairs holds two strings per row: the label at index 2*row and the content at
                // 2*row + 1. For example, row 3 reads pairs[6] and pairs[7].
                if (this.pairs[this.absoluteIndex() << 1].indexOf("\u672a\u4f7f\u7528") == -1) {
                    // When the label does not contain the marker text, its first two characters
                    // are a prefix. They are cut off so the editor starts from the bare text;
                    // otherwise the editor opens with an empty string.
                    s = this.pairs[this.absoluteIndex() << 1].substring(2);
                }
                ChatInputForm.getInstance().openPhraseEditor(s, this.pairs[(this.absoluteIndex() << 1) + 1]);
                return;
            }
            case -48:
                if (this.filteredItems != null) {
                    byte pageState = tabIndex();
                    Vector options = new Vector();
                    // The count chooses the record kind: 0 reads from the level flag list and 1
                    // reads pet records. A zero level flag shows no menu at all.
                    if (this.count == 0) {
                        // count 0 is also used as the index into levelFlags.
                        if (GameContext.levelFlags[this.count] == 0) {
                            return;
                        }
                        byte idx = this.findExtraRecordIndex((byte) this.count);
                        if (idx >= 0) {
                            Record record = (Record) this.filteredItems.elementAt(idx);
                            options.addElement("\u67e5\u3000\u3000\u770b");
                            if (record.online) {
                                options.addElement("\u79c1\u3000\u3000\u804a");
                                options.addElement("\u9080\u8bf7\u7ec4\u961f");
                            }
                            options.addElement("\u8131        \u79bb");
                            options.addElement("\u8fd4\u3000\u3000\u56de");
                        }
                    } else if (this.count == 1) {
                        byte idx;
                        if ((idx = this.findExtraRecordIndex((byte) this.count)) >= 0) {
                            Record pet = (Record) this.filteredItems.elementAt(idx);
                            // The extra leading entry appears only in pet state 0; pet state 1
                            // gets the shorter list.
                            if (GameConfig.session.petState == 0) {
                                options.addElement("\u67e5\u3000\u3000\u770b");
                                if (pet.online) {
                                    options.addElement("\u79c1\u3000\u3000\u804a");
                                    options.addElement("\u9080\u8bf7\u7ec4\u961f");
                                }
                                options.addElement("\u9057        \u5f03");
                                options.addElement("\u8fd4\u3000\u3000\u56de");
                            } else if (GameConfig.session.petState == 1) {
                                options.addElement("\u67e5\u3000\u3000\u770b");
                                if (pet.online) {
                                    options.addElement("\u79c1\u3000\u3000\u804a");
                                    options.addElement("\u9080\u8bf7\u7ec4\u961f");
                                }
                                options.addElement("\u8fd4\u3000\u3000\u56de");
                            }
                        }
                    }
                    // The page state adds paging entries at the end of the list: 2 adds next page,
                    // 3 adds previous page, and 4 adds both, previous first.
                    if (pageState == 2) {
                        options.addElement("\u4e0b\u3000\u3000\u9875");
                    } else if (pageState == 3) {
                        options.addElement("\u4e0a\u3000\u3000\u9875");
                    } else if (pageState == 4) {
                        options.addElement("\u4e0a\u3000\u3000\u9875");
                        options.addElement("\u4e0b\u3000\u3000\u9875");
                    }
                    menuItems = new String[options.size()];
                    for (short j = 0; j < options.size(); ++j) {
                        menuItems[j] = (String) options.elementAt(j);
                    }
                }
                GameScreen.updateDisplay(this.mode, menuItems, (byte) 5);
                return;
            case -47:
                GameScreen.updateDisplay(this.mode, this.filterOptions(((NodeData) GameContext.getInstance().pendingMenus
                        .elementAt(GameContext.getInstance().pendingMenus.size() - 1)).names, "01245"), (byte) 5);
                return;
            case -44:
                if (this.commandBuffer[1] == 4) {
                    GameScreen.updateDisplay(this.mode, ((NodeData) GameContext.getInstance().pendingMenus
                            .elementAt(GameContext.getInstance().pendingMenus.size() - 1)).names, (byte) 5);
                    return;
                }
                break;
            case -43: {
                String[] options = null;
                switch (GameConfig2.shopMode) {
                    case 3:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                        options = new String[]{"\u5b58\u3000\u3000\u5165", "\u67e5\u770b\u5c5e\u6027"};
                        break;
                    case 10:
                        options = new String[]{"\u53d6\u3000\u3000\u51fa", "\u67e5\u770b\u5c5e\u6027"};
                        break;
                    default:
                        break;
                }
                if (options != null) {
                    GameScreen.updateDisplay(this.mode, options, (byte) 5);
                    return;
                }
                break;
            }
            case -39: {
                String[] options = null;
                switch (GameConfig2.shopMode) {
                    case 2:
                        if (GameContext.getInstance().shopEntry != null) {
                            GameContext.getInstance().selectedBonus = GameContext.getInstance().shopEntry.getSelectedIndex();
                        } else {
                            GameContext.getInstance().selectedBonus = 0;
                        }
                        if (this.hasPending) {
                            options = new String[]{"\u8d2d\u3000\u3000\u4e70", "\u8d2d\u4e70\u591a\u4e2a", "\u67e5\u770b\u5c5e\u6027"};
                            break;
                        }
                        options = new String[]{"\u8d2d\u3000\u3000\u4e70", "\u67e5\u770b\u5c5e\u6027"};
                        break;
                    case 3:
                        options = new String[]{"\u51fa\u3000\u3000\u552e", "\u67e5\u770b\u5c5e\u6027"};
                        break;
                    default:
                        break;
                }
                if (options != null) {
                    GameScreen.updateDisplay(this.mode, options, (byte) 5);
                    return;
                }
                break;
            }
            case -38: {
                if (GameContext.getInstance().entryList == null) {
                    return;
                }
                byte menuMode = this.mode;
                String[] options = new String[4];
                options[0] = "\u67e5\u3000\u3000\u770b";
                options[1] = "\u52a0\u4e3a\u597d\u53cb";
                options[2] = "\u9080\u8bf7\u7ec4\u961f";
                options[3] = "\u6dfb\u52a0\u6210\u5458";
                GameScreen.updateDisplay(menuMode, options, (byte) 5);
                return;
            }
            case -37:
                if (this.cursorIndex != GameContext.getInstance().selectedTabCode) {
                    // The request is only sent when the tab actually changes; confirming on the
                    // current tab does nothing.
                    GameContext.getInstance().selectedTabCode = (byte) this.cursorIndex;
                    MessageManager.clear();
                    // Storing 100 in the second command byte blocks further dispatches until the
                    // buffer is reset, which avoids a second tab request while one is pending.
                    this.setCommand(1, 100, 2);
                    return;
                }
                break;
            case -36: {
                String[] options;
                if (GameContext.getInstance().entryList != null) {
                    MessageInfo message;
                    // Kind 0 messages get no reply entry.
                    if ((message = (MessageInfo) GameContext.getInstance().entryList.elementAt(this.absoluteIndex())).kind == 0) {
                        options = new String[]{"\u67e5\u3000\u3000\u770b", "\u5199  \u90ae   \u4ef6",
                                "\u5220\u3000\u3000\u9664"};
                    } else {
                        options = new String[]{"\u67e5\u3000\u3000\u770b", "\u5199  \u90ae   \u4ef6",
                                "\u56de\u3000\u3000\u590d", "\u5220\u3000\u3000\u9664"};
                    }
                } else {
                    options = new String[]{"\u5199  \u90ae   \u4ef6"};
                }
                GameScreen.updateDisplay(this.mode, options, (byte) 5);
                return;
            }
            case -35:
                this.handleKeyPress((byte) 5);
                return;
            case -33:
            case -32: {
                String[] options;
                if (GameContext.getInstance().entryList != null) {
                    byte pageState = tabIndex();
                    // The element is fetched with its result unused, so an out-of-range row still
                    // fails here before any menu is built.
                    GameContext.getInstance().entryList.elementAt(this.absoluteIndex());
                    Vector optionVector = new Vector();
                    // The two modes share this list and differ only in their first entry.
                    if (this.mode == -32) {
                        optionVector.addElement("\u6dfb\u52a0\u9ed1\u540d");
                    } else {
                        optionVector.addElement("\u6dfb\u52a0\u4ec7\u4eba");
                    }
                    optionVector.addElement("\u5220\u3000\u3000\u9664");
                    if (pageState == 2) {
                        optionVector.addElement("\u4e0b\u3000\u3000\u9875");
                    } else if (pageState == 3) {
                        optionVector.addElement("\u4e0a\u3000\u3000\u9875");
                    } else if (pageState == 4) {
                        optionVector.addElement("\u4e0a\u3000\u3000\u9875");
                        optionVector.addElement("\u4e0b\u3000\u3000\u9875");
                    }
                    options = new String[optionVector.size()];
                    for (short j = 0; j < optionVector.size(); ++j) {
                        options[j] = (String) optionVector.elementAt(j);
                    }
                } else if (this.mode == -32) {
                    options = new String[]{"\u6dfb\u52a0\u9ed1\u540d"};
                } else {
                    options = new String[]{"\u6dfb\u52a0\u4ec7\u4eba"};
                }
                GameScreen.updateDisplay(this.mode, options, (byte) 5);
                return;
            }
            case -31: {
                String[] options;
                if (GameContext.getInstance().entryList != null) {
                    byte pageState = tabIndex();
                    Record record = (Record) GameContext.getInstance().entryList.elementAt(this.absoluteIndex());
                    Vector optionVector = new Vector();
                    optionVector.addElement("\u67e5\u3000\u3000\u770b");
                    optionVector.addElement("\u6dfb\u52a0\u597d\u53cb");
                    if (record.online) {
                        optionVector.addElement("\u79c1\u3000\u3000\u804a");
                        optionVector.addElement("\u9080\u8bf7\u7ec4\u961f");
                    }
                    optionVector.addElement("\u53d1\u9001\u90ae\u4ef6");
                    optionVector.addElement("\u5220\u3000\u3000\u9664");
                    if (pageState == 2) {
                        optionVector.addElement("\u4e0b\u3000\u3000\u9875");
                    } else if (pageState == 3) {
                        optionVector.addElement("\u4e0a\u3000\u3000\u9875");
                    } else if (pageState == 4) {
                        optionVector.addElement("\u4e0a\u3000\u3000\u9875");
                        optionVector.addElement("\u4e0b\u3000\u3000\u9875");
                    }
                    options = new String[optionVector.size()];
                    for (short j = 0; j < optionVector.size(); ++j) {
                        options[j] = (String) optionVector.elementAt(j);
                    }
                } else {
                    options = new String[]{"\u6dfb\u52a0\u597d\u53cb"};
                }
                GameScreen.updateDisplay(this.mode, options, (byte) 5);
                return;
            }
            case -25: {
                // toggles the connection latency test; turning it off stores a report
                GameConfig2.pingTesting = !GameConfig2.pingTesting;
                if (GameConfig2.pingTesting) {
                    GameConfig2.pingResults.clear();
                    // The count starts at -1 because the report adds 1 to it to get the number of
                    // pings sent.
                    GameConfig2.pingCount = -1;
                    GameConfig2.pingTotalDelay = 0L;
                    GameConfig2.pingReceived = 0;
                    GameMain.getInstance().setBusy(true);
                    new GameLoopThread(this).start();
                    return;
                }
                GameMain.getInstance().setBusy(false);
                // Average delay divides the total by the pings that came back. pingCount + 1 is
                // the number of pings sent, and pingSent - pingReceived is the number lost.
                // Example: pingCount 9, pingSent 10, pingReceived 8 gives 10 - 2 = 8 replies, so a
                // total of 800 ms averages 100 ms. The loss figure here is 9 - 8 + 1 = 2.
                String value = "\u8fde\u63a5\u65b9\u5f0f:" + (Settings.useHttp ? "HTTP\u8fde\u63a5\n" : "\nSOCKET \u8fde\u63a5\n") + "\u53d1\u9001\u6b21\u6570:" + GameConfig2.pingCount + "\n" + "\u5e73\u5747\u5ef6\u8fdf:" + GameConfig2.pingTotalDelay / (GameConfig2.pingCount + 1 - (GameConfig2.pingSent - GameConfig2.pingReceived)) + "ms\n" + "\u4e22\u5305\u6b21\u6570:" + (GameConfig2.pingCount - GameConfig2.pingReceived + 1) + "\u6b21";
                GameConfig2.pingResults.put(new Integer(GameConfig2.pingCount), value);
                return;
            }
            case -24:
                ChatPanel.getInstance().setState(3);
                ChatPanel.getInstance().pushState((byte) 4);
                MenuScreen2.getInstance().open((byte) -19);
                return;
            case -22:
                ChatPanel.getInstance().setState(9);
                ChatPanel.getInstance().setState(3);
                ChatPanel.getInstance().setState(4);
                ServerLinker.resetSync();
                return;
            case -20: {
                this.runCommand((byte) -22, "\u5546\u57ce\u5145\u503c");
                // Field 0 of the selected server row is parsed as a byte server id.
                String serverId = ((String[]) GameContext.getInstance().serverList.elementAt(CharacterScreen.getInstance().absoluteIndex()))[0];
                GameMain.getInstance().setBusy(true);
                // chargeInfo[2] is passed both as text and, after parsing, as an int. It must
                // therefore hold digits, just as chargeInfo[1] must.
                MessageManager.requestRecharge(Byte.parseByte(serverId),
                        GameContext.getInstance().chargeInfo[0],
                        GameContext.getInstance().chargeInfo[2],
                        Integer.parseInt(GameContext.getInstance().chargeInfo[1]),
                        Integer.parseInt(GameContext.getInstance().chargeInfo[2]),
                        GameContext.getInstance().channelIndex,
                        GameContext.getInstance().channelFlag);
                return;
            }
            case -18:
                ChatInputForm.getInstance().open((byte) -19);
                return;
            case -16: {
                NetworkManager.response = null;
                String container;
                // Field 4 is parsed only when present and non-empty. The result is unused, so this
                // only checks that the value is numeric.
                if ((container = ((String[]) GameContext.getInstance().serverList.elementAt(CharacterScreen.getInstance().absoluteIndex()))[4]) != null && !container.equals("")) {
                    Integer.parseInt(container);
                }
                GameMain.getInstance().setBusy(true);
                if (GameContext.getInstance().pendingName != null && !GameContext.getInstance().pendingName.equals("")) {
                    MessageManager.closeList(GameContext.getInstance().pendingName);
                } else {
                    MessageManager.submitDefault();
                }
                // The pending name is cleared after use, so the next confirm falls back to the
                // default submit unless a new name is set.
                GameContext.getInstance().pendingName = null;
                return;
            }
            case -15: {
                GameContext.getInstance();
                String[] area;
                // Field 1 of the area row is the area id sent to the server.
                byte areaId = Byte.parseByte((area = (String[]) GameContext.areaList.elementAt(CharacterScreen.getInstance().absoluteIndex()))[1]);
                GameMain.getInstance().setBusy(true);
                MessageManager.requestServer((byte) 0, areaId);
                return;
            }
            case -11:
                if (GameContext.getInstance().selectedEntry != null
                    && GameContext.getInstance().selectedEntry.hasSelection()) {
                    if (this.commandBuffer[1] == 22) {
                        Hashtable ownerSkills = (Hashtable) GameContext.getInstance().skillsByOwner.get(new Integer(this.cursor.getSelected()));
                        GameContext.getInstance().stateCode = 1;
                        // The required points come from the skill table of the owner chosen in the
                        // picker, keyed by the selected entry.
                        int requiredPoints = ((SaveData) ownerSkills.get(new Integer(GameContext.getInstance().selectedEntry.getSelectedIndex()))).requiredPoints;
                        if (GameConfig2.points >= requiredPoints) {
                            this.confirmPointPurchase();
                            return;
                        }
                        GameMain.getInstance().showMessage("\u70b9\u6570\u4e0d\u8db3");
                        return;
                    }
                    String[] options = {"\u8d2d\u4e70\u5355\u4e2a", "\u8d2d\u4e70\u591a\u4e2a"};
                    GameScreen.updateDisplay(this.mode, options, (byte) 5);
                    return;
                }
                break;
            case -10: {
                GameMain.getInstance().setBusy(true);
                MessageManager.loadBytes((short) ((byte[]) null)[this.absoluteIndex()]);
                GameContext.getInstance();
                // The cursor and scroll are stored before switching to mode -11 so they can be
                // restored on return.
                this.maxEnergyA = (byte) this.cursorIndex;
                this.subMode = (byte) this.scrollOffset2;
                this.runCommand((byte) -11, this.itemNames[this.absoluteIndex()]);
                return;
            }
            case -7:
                // Item details are shown only in busy state 3 with a non-empty item list.
                if (this.busy == 3 && GameContext.getInstance().menuItems != null && !GameContext.getInstance().menuItems.isEmpty()) {
                    ItemData item = (ItemData) GameContext.getInstance().menuItems.elementAt(this.absoluteIndex());
                    new ItemListPanel("\u4eba\u7269\u5c5e\u6027", 9263661, this.mode);
                    ItemListPanel.getInstance().setText(item.description);
                    return;
                }
                break;
            case -6:
                // The detail option appears only for slots whose id is listed in lockedIds.
                if (GameContext.getInstance().lockedIds != null && GameContext.getInstance().lockedIds.containsKey(new Integer(this.frame.getSelectedSlot()))) {
                    String[] options = {"\u67e5\u770b\u5c5e\u6027"};
                    GameScreen.updateDisplay(this.mode, options, (byte) 5);
                    return;
                }
                break;
            case -5: {
                GameContext.getInstance();
                String[] options = {"\u5f3a\u3000\u3000\u5316", "\u67e5\u3000\u3000\u770b"};
                GameScreen.updateDisplay(this.mode, options, (byte) 5);
                return;
            }
            case 1:
                // Nothing happens until the context reports ready.
                if (!GameContext.getInstance().ready) {
                    return;
                }
                if (GameContext.getInstance().pendingBag != null) {
                    GameContext.getInstance().pageCursor = 0;
                    byte menuCount = (byte) GameContext.getInstance().pendingMenus.size();
                    NodeData node = (NodeData) GameContext.getInstance().pendingMenus.elementAt(menuCount - 1);
                    int itemId;
                    // With one menu level open, the item id is read per row from the node's
                    // values. With deeper levels, the node's own count is used instead.
                    if ((itemId = menuCount == 1 ? node.values[CharacterScreen.getInstance().absoluteIndex()] : node.count) == 800001) {
                        ChatInputForm.getInstance();
                        ChatInputForm.getInstance().open((byte) -42);
                        return;
                    }
                    // Both values are narrowed to byte before widening, so only their low 8 bits
                    // reach the server. For example, a cursor of 300 arrives as 44.
                    MessageManager.getInstance().submitCommand((short) (byte) this.cursorIndex, (short) (byte) this.scrollOffset2, 0);
                    return;
                }
                switch (GameContext.getInstance().modeState.kind) {
                    case 0:
                        ChatPanel.getInstance().setState(3);
                        MessageManager.openList(GameContext.getInstance().modeState.targetName);
                        return;
                    case 1:
                        ChatPanel.getInstance().setState(3);
                        MessageManager.closeList(GameContext.getInstance().modeState.targetName);
                        break;
                    default:
                        break;
                }
                return;
            case 9:
                if (this.mode2 == 2) {
                    String[] options = {"\u653e\u4e0a\u7269\u54c1", "\u7269\u54c1\u67e5\u770b"};
                    GameScreen.updateDisplay(this.mode, options, (byte) 10);
                    return;
                }
                if (this.mode2 == 0) {
                    String[] options = {"\u7269\u54c1\u67e5\u770b"};
                    GameScreen.updateDisplay(this.mode, options, (byte) 10);
                    return;
                }
                break;
            case 10:
                if (this.commandBuffer[1] == 4) {
                    if (GameContext.getInstance().dialogMode == 0) {
                        if (this.mode2 == 1) {
                            menuItems = new String[]{
                                "\u67e5\u770b\u5c5e\u6027", "\u88c5\u3000\u3000\u5907",
                                "\u6253\u3000\u3000\u5b54",
                                "\u9576\u3000\u3000\u5d4c", "\u5265\u3000\u3000\u79bb",
                                "\u4e22\u3000\u3000\u5f03",
                                "\u8fd4\u3000\u3000\u56de"};
                        } else if (this.mode2 == 0) {
                            menuItems = new String[]{"\u67e5\u770b\u5c5e\u6027", "\u5378\u3000\u3000\u4e0b",
                                "\u8fd4\u3000\u3000\u56de"};
                        }
                    } else {
                        menuItems = new String[2];
                        menuItems[0] = "\u6dfb\u52a0\u7269\u54c1";
                        menuItems[1] = "\u67e5\u770b\u8be6\u60c5";
                    }
                    if (this.mode2 != 2) {
                        GameScreen.updateDisplay(this.mode, menuItems, (byte) 5);
                    }
                }
                break;
            case 11:
                if (gemAction == 1) {
                    if (this.isAllowed((int) this.infoPanel.getSelectedIndex())) {
                        // Panel 4 and the locked flag make the following item pick (mode 39) send
                        // an inlay request instead of opening the usual item menu.
                        this.activePanel = 4;
                        this.locked = true;
                        GameContext.getInstance().selectedSlot = this.infoPanel.getSelectedIndex();
                        this.runCommand((byte) 39, "\u7279\u6b8a\u7269\u54c1");
                        return;
                    }
                    GameMain.getInstance().showMessage("\u4ec5\u80fd\u5bf9\u5df2\u5f00\u542f\u4e14\u4e3a\u7a7a\u7684\u5b54\u4f4d\u8fdb\u884c\u9576\u5d4c\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9");
                    return;
                }
                if (gemAction == 2) {
                    if (this.isAllowed((int) this.infoPanel.getSelectedIndex())) {
                        // Action 2 sends a socket request with item id 0, because only the hole
                        // index matters for removal.
                        byte storage = (byte) GameContext.getInstance().selectedStorage;
                        GameMain.getInstance().setBusy(true);
                        MessageManager.requestSocket(storage, (byte) 2, 0, this.infoPanel.getSelectedIndex());
                        return;
                    }
                    GameMain.getInstance().showMessage("\u4ec5\u80fd\u5bf9\u5df2\u9576\u5d4c\u5b9d\u77f3\u7684\u5b54\u4f4d\u8fdb\u884c\u5265\u79bb\uff01");
                    return;
                }
                break;
            case 21:
            case 22:
            case 33: {
                int level = 0;
                if (!this.closing) {
                    if (this.altPage) {
                        // The pet's level is looked up from the pet table on the alternate page
                        // and from the item table otherwise. When closing, it stays 0.
                        level = ((SaveData) GameConfig.session.petTable.get(new Integer(this.selectedItemId()))).level;
                    } else {
                        level = ((SaveData) GameContext.getInstance().itemTable.get(new Integer(this.selectedItemId()))).level;
                    }
                }
                String[] options;
                // A pet whose level value equals the active pet id gets the recall entry instead
                // of the summon entry.
                if (GameConfig.session.activePetId == level) {
                    options = new String[]{"\u6536\u56de\u5ba0\u7269"};
                } else {
                    options = new String[]{"\u53ec\u5524\u5ba0\u7269"};
                }
                // Tab indexes start at 8 for pet slots, so tabIndex2 - 8 is the pet table key.
                if (this.mode2 == 0 && (SaveData) GameConfig.session.petTable.get(new Integer(this.tabIndex2 - 8)) != null) {
                    options = new String[2];
                    options[0] = "\u5ba0\u7269\u6536\u8d77";
                    options[1] = "\u5ba0\u7269\u6218\u6597";
                }
                // mode2 2 suppresses the menu here and in the other bag modes.
                if (this.mode2 != 2) {
                    GameScreen.updateDisplay(this.mode, options, (byte) 5);
                    return;
                }
                break;
            }
            case 31: {
                byte menuCount = (byte) GameContext.getInstance().pendingMenus.size();
                if (GameContext.getInstance().itemTable != null && (SaveData) GameContext.getInstance().itemTable.get(new Integer(GameContext.getInstance().selectedEntry.getSelectedIndex())) != null) {
                    // The trade lock blocks the menu only when the title contains none of the
                    // listed characters. The middle check uses an empty string, which indexOf
                    // always finds at 0, so that check is always false.
                    if (this.title.indexOf("\u5b58") == -1 && this.title.indexOf("") == -1 && this.title.indexOf("\u552e") == -1
                            && ((SaveData) GameContext.getInstance().itemTable.get(new Integer(GameContext.getInstance().selectedEntry.getSelectedIndex()))).tradeLock != 0) {
                        GameMain.getInstance().showMessage("\u8be5\u7269\u54c1\u65e0\u6cd5\u4ea4\u6613");
                    } else {
                        String[] labels = ((NodeData) GameContext.getInstance().pendingMenus.elementAt(menuCount - 1)).names;
                        GameScreen.updateDisplay(this.mode, labels, (byte) 5);
                    }
                }
                // Trade mode 3 then replaces whatever was shown with the single mail entry.
                if (this.tradeMode == 3) {
                    String[] label = {"\u90ae       \u5bc4"};
                    GameScreen.updateDisplay(this.mode, label, (byte) 5);
                    return;
                }
                break;
            }
            case 34:
                if (GameContext.getInstance().entryList != null) {
                    Record member;
                    // The self check decides between management entries for the player's own row
                    // and per-member actions for others.
                    boolean self = (member = (Record) GameContext.getInstance().entryList.elementAt(this.absoluteIndex())).name.equals(GameConfig.session.playerName);
                    // Only guild ranks 1 to 3 get a menu; any other rank reaches updateDisplay
                    // with a null list.
                    if (GameConfig.session.guildRank == 3 || GameConfig.session.guildRank == 2 || GameConfig.session.guildRank == 1) {
                        Vector memberMenu = new Vector();
                        if (self) {
                            memberMenu.addElement("\u6dfb\u52a0\u6210\u5458");
                            memberMenu.addElement("\u5e2e\u6d3e\u7ba1\u7406");
                            memberMenu.addElement("\u5e2e\u6d3e\u4fe1\u606f");
                            if (GameConfig.session.guildRank == 2 || GameConfig.session.guildRank == 1) {
                                memberMenu.addElement("\u9000\u51fa\u5e2e\u6d3e");
                            }
                            menuItems = new String[memberMenu.size()];
                            for (short i = 0; i < memberMenu.size(); ++i) {
                                menuItems[i] = (String) memberMenu.elementAt(i);
                            }
                        } else {
                            memberMenu.addElement("\u67e5\u3000\u3000\u770b");
                            memberMenu.addElement("\u6dfb\u52a0\u6210\u5458");
                            if (member.online) {
                                memberMenu.addElement("\u79c1\u3000\u3000\u804a");
                                memberMenu.addElement("\u9080\u8bf7\u7ec4\u961f");
                            }
                            memberMenu.addElement("\u52a0\u4e3a\u597d\u53cb");
                            memberMenu.addElement("\u52a0\u4e3a\u9ed1\u540d");
                            memberMenu.addElement("\u5e2e\u6d3e\u7ba1\u7406");
                            memberMenu.addElement("\u5e2e\u6d3e\u4fe1\u606f");
                            // Rank 3 never gets the leave entry.
                            if (GameConfig.session.guildRank != 3) {
                                memberMenu.addElement("\u9000\u51fa\u5e2e\u6d3e");
                            }
                            menuItems = new String[memberMenu.size()];
                            for (short i = 0; i < memberMenu.size(); ++i) {
                                menuItems[i] = (String) memberMenu.elementAt(i);
                            }
                        }
                    }
                    GameScreen.updateDisplay(this.mode, menuItems, (byte) 5);
                    return;
                }
                break;
            case 35:
                // Team state picks the menu: 0 means no team, 1 a plain member view, 2 and 3
                // broader views that depend on the selected teammate's role and online status.
                if (GameConfig.session.teamState == 0) {
                    menuItems = new String[]{"\u9080\u8bf7\u7ec4\u961f"};
                } else if (GameConfig.session.teamState == 1) {
                    byte index;
                    if ((index = this.findRecordIndex(this.memberIndex)) >= 0) {
                        Record teammate;
                        if (!(teammate = (Record) GameContext.getInstance().teamMembers.elementAt(index)).name.equals(GameConfig.session.playerName) && teammate.online) {
                            menuItems = new String[]{"\u67e5\u3000\u3000\u770b", "\u79bb\u5f00\u961f\u4f0d"};
                        } else {
                            menuItems = new String[]{"\u79bb\u5f00\u961f\u4f0d"};
                        }
                    }
                } else if (GameConfig.session.teamState == 2) {
                    byte index;
                    if ((index = this.findRecordIndex(this.memberIndex)) >= 0) {
                        Record teammate;
                        if ((teammate = (Record) GameContext.getInstance().teamMembers.elementAt(index)).name.equals(GameConfig.session.playerName)) {
                            menuItems = new String[]{"\u9080\u8bf7\u7ec4\u961f", "\u79bb\u5f00\u961f\u4f0d"};
                        } else if (teammate.role != 3 && teammate.role != 2) {
                            if (!teammate.online) {
                                menuItems = new String[]{"\u961f\u5458\u4f4d\u7f6e", "\u5220\u9664\u961f\u5458",
                                        "\u79bb\u5f00\u961f\u4f0d"};
                            } else {
                                menuItems = new String[]{"\u67e5\u3000\u3000\u770b", "\u79c1\u3000\u3000\u804a",
                                        "\u52a0\u4e3a\u597d\u53cb", "\u5220\u9664\u961f\u5458"};
                            }
                        } else if (!teammate.online) {
                            menuItems = new String[]{"\u961f\u5458\u4f4d\u7f6e", "\u79bb\u5f00\u961f\u4f0d"};
                        } else {
                            menuItems = new String[]{"\u67e5\u3000\u3000\u770b", "\u52a0\u4e3a\u597d\u53cb"};
                        }
                    }
                } else {
                    byte index;
                    if (GameConfig.session.teamState == 3 && (index = this.findRecordIndex(this.memberIndex)) >= 0) {
                        Record teammate;
                        if ((teammate = (Record) GameContext.getInstance().teamMembers.elementAt(index)).name.equals(GameConfig.session.playerName)) {
                            menuItems = new String[]{"\u9080\u8bf7\u7ec4\u961f", "\u961f\u5458\u4f4d\u7f6e",
                                    "\u79bb\u5f00\u961f\u4f0d"};
                        } else if (teammate.role == 2) {
                            if (!teammate.online) {
                                menuItems = new String[]{"\u53d6\u6d88\u52a9\u624b", "\u961f\u5458\u4f4d\u7f6e",
                                        "\u5220\u9664\u961f\u5458"};
                            } else {
                                menuItems = new String[]{"\u67e5\u3000\u3000\u770b", "\u79c1\u3000\u3000\u804a",
                                        "\u52a0\u4e3a\u597d\u53cb", "\u961f\u5458\u4f4d\u7f6e",
                                        "\u53d6\u6d88\u52a9\u624b", "\u8f6c\u8ba9\u961f\u957f",
                                        "\u5220\u9664\u961f\u5458"};
                            }
                        } else if (!teammate.online) {
                            menuItems = new String[]{"\u4efb\u547d\u52a9\u624b", "\u961f\u5458\u4f4d\u7f6e",
                                    "\u5220\u9664\u961f\u5458", "\u79bb\u5f00\u961f\u4f0d"};
                        } else {
                            menuItems = new String[]{"\u67e5\u3000\u3000\u770b", "\u79c1\u3000\u3000\u804a",
                                    "\u52a0\u4e3a\u597d\u53cb", "\u961f\u5458\u4f4d\u7f6e", "\u4efb\u547d\u52a9\u624b",
                                    "\u8f6c\u8ba9\u961f\u957f", "\u5220\u9664\u961f\u5458"};
                        }
                    }
                }
                GameScreen.updateDisplay(this.mode, menuItems, (byte) 5);
                return;
            case 36:
                if (GameContext.getInstance().dialogMode == 0) {
                    int lowLevel = 0;
                    // Players at level 40 or below get a one-slot, empty menu when their bag table
                    // is empty.
                    if (GameContext.getInstance().playerLevel <= 40) {
                        lowLevel = 1;
                    }
                    if (GameContext.getInstance().itemTable != null && !GameContext.getInstance().itemTable.isEmpty()) {
                        if ((SaveData) GameContext.getInstance().itemTable.get(new Integer(GameContext.getInstance().selectedEntry.getSelectedIndex())) != null) {
                            menuItems = new String[]{"\u67e5\u770b\u5c5e\u6027", "\u4f7f\u3000\u3000\u7528", "\u8bbe\u5feb\u6377\u952e", "\u4e22\u3000\u3000\u5f03", "\u8fd4\u3000\u3000\u56de"};
                        }
                    } else if (lowLevel == 1) {
                        menuItems = new String[1];
                    }
                } else {
                    menuItems = new String[2];
                    menuItems[0] = "\u6dfb\u52a0\u7269\u54c1";
                    menuItems[1] = "\u67e5\u770b\u8be6\u60c5";
                }
                if (this.mode2 != 2) {
                    GameScreen.updateDisplay(this.mode, menuItems, (byte) 5);
                    return;
                }
                break;
            case 37:
            case 38:
                if (GameContext.getInstance().dialogMode == 0) {
                    int lowLevel = 0;
                    if (GameContext.getInstance().playerLevel <= 40) {
                        lowLevel = 1;
                    }
                    if (GameContext.getInstance().itemTable != null && !GameContext.getInstance().itemTable.isEmpty()) {
                        if ((SaveData) GameContext.getInstance().itemTable.get(new Integer(GameContext.getInstance().selectedEntry.getSelectedIndex())) != null) {
                            menuItems = new String[]{"\u67e5\u770b\u5c5e\u6027", "\u4f7f\u3000\u3000\u7528", "\u4e22\u3000\u3000\u5f03", "\u8fd4\u3000\u3000\u56de"};
                        }
                    } else if (lowLevel == 1) {
                        menuItems = new String[1];
                    }
                } else {
                    menuItems = new String[2];
                    menuItems[0] = "\u6dfb\u52a0\u7269\u54c1";
                    menuItems[1] = "\u67e5\u770b\u8be6\u60c5";
                }
                if (this.mode2 != 2) {
                    GameScreen.updateDisplay(this.mode, menuItems, (byte) 5);
                    return;
                }
                break;
            case 39:
                // Reached after the gem pick of mode 11. With a gem chosen, its item id and the
                // hole from infoPanel are sent as action 3; otherwise an empty request is sent.
                if (this.locked) {
                    GameContext.getInstance();
                    if (GameContext.hasGem) {
                        byte storage = (byte) GameContext.getInstance().selectedStorage;
                        int itemId = ((SaveData) GameContext.getInstance().itemTable.get(new Integer(GameContext.getInstance().selectedEntry.getSelectedIndex()))).count;
                        byte slotIndex = CharacterScreen.getInstance().infoPanel.getSelectedIndex();
                        GameMain.getInstance().setBusy(true);
                        MessageManager.requestSocket(storage, (byte) 3, itemId, (byte) slotIndex);
                        return;
                    }
                    GameMain.getInstance().setBusy(true);
                    MessageManager.sendEmpty();
                    return;
                }
                if (GameContext.getInstance().dialogMode == 0) {
                    int lowLevel = 0;
                    if (GameContext.getInstance().playerLevel <= 40) {
                        lowLevel = 1;
                    }
                    if (GameContext.getInstance().itemTable != null && !GameContext.getInstance().itemTable.isEmpty()) {
                        SaveData itemInfo;
                        if ((itemInfo = (SaveData) GameContext.getInstance().itemTable.get(new Integer(GameContext.getInstance().selectedEntry.getSelectedIndex()))) != null) {
                            // Items that are not usable lose the use entry but keep the shortcut
                            // entry.
                            if (itemInfo.usable) {
                                menuItems = new String[]{"\u67e5\u770b\u5c5e\u6027", "\u4f7f\u3000\u3000\u7528", "\u8bbe\u5feb\u6377\u952e", "\u4e22\u3000\u3000\u5f03", "\u8fd4\u3000\u3000\u56de"};
                            } else {
                                menuItems = new String[]{"\u67e5\u770b\u5c5e\u6027", "\u8bbe\u5feb\u6377\u952e", "\u4e22\u3000\u3000\u5f03", "\u8fd4\u3000\u3000\u56de"};
                            }
                        }
                    } else if (lowLevel == 1) {
                        menuItems = new String[1];
                    }
                } else {
                    menuItems = new String[2];
                    menuItems[0] = "\u6dfb\u52a0\u7269\u54c1";
                    menuItems[1] = "\u67e5\u770b\u8be6\u60c5";
                }
                if (this.mode2 != 2) {
                    GameScreen.updateDisplay(this.mode, menuItems, (byte) 5);
                    return;
                }
                break;
            case 42: {
                // A cursor of -1 means no chat line is selected; only channel-wide actions are
                // offered, depending on the tab.
                if (this.cursorIndex == -1) {
                    byte chatTab = GameContext.getInstance().chatTab;
                    if (chatTab == 8) {
                        if (GameContext.getInstance().chatFriends != null) {
                            menuItems = new String[]{"\u6e05\u9664\u4fe1\u606f"};
                        }
                    } else {
                        chatTab = GameContext.getInstance().chatTab;
                        if (chatTab == 7) {
                            if (GameContext.getInstance().chatAlliance != null) {
                                menuItems = new String[]{"\u6e05\u9664\u4fe1\u606f"};
                            }
                        } else {
                            chatTab = GameContext.getInstance().chatTab;
                            if (chatTab == 0) {
                                if (GameContext.getInstance().chatWhisper != null) {
                                    menuItems = new String[]{"\u6e05\u9664\u4fe1\u606f"};
                                }
                            } else {
                                chatTab = GameContext.getInstance().chatTab;
                                if (chatTab == 4) {
                                    if (GameConfig.session.chatDraft.length() > 0) {
                                        menuItems = new String[]{"\u9891\u9053\u53d1\u8a00"};
                                    }
                                } else {
                                    chatTab = GameContext.getInstance().chatTab;
                                    // Tab 5 allows channel speech only while in a team.
                                    if (chatTab != 5 || GameConfig.session.teamState > 0) {
                                        menuItems = new String[]{"\u9891\u9053\u53d1\u8a00"};
                                    }
                                }
                            }
                        }
                    }
                    if (menuItems != null) {
                        GameScreen.updateDisplay(this.mode, menuItems, (byte) 5);
                        return;
                    }
                    break;
                }
                byte chatTab = GameContext.getInstance().chatTab;
                if (chatTab == 0) {
                    // The full action list is offered only when the line's first segment was not
                    // written by the current player.
                    if (GameContext.getInstance().chatWhisper != null && (GameContext.getInstance().chatWhisper == null
                            || !((TextSegment) ((Vector) GameContext.getInstance().chatWhisper.elementAt(this.absoluteIndex())).elementAt(0)).owner.equals(GameConfig.session.playerName))) {
                        // Style 11 lines get just the two reply-style entries.
                        if (((TextSegment) ((Vector) GameContext.getInstance().chatWhisper.elementAt(this.absoluteIndex())).elementAt(0)).style == 11) {
                            menuItems = new String[]{"\u56de          \u590d", "\u804a\u3000\u3000\u5929"};
                        } else {
                            menuItems = new String[]{"\u79c1\u3000\u3000\u804a", "\u9891\u9053\u53d1\u8a00", "\u67e5\u3000\u3000\u770b", "\u52a0\u4e3a\u597d\u53cb", "\u9080\u8bf7\u7ec4\u961f", "\u53d1\u9001\u90ae\u4ef6", "\u52a0\u4e3a\u9ed1\u540d", "\u52a0\u4e3a\u4ec7\u4eba", "\u6e05\u9664\u4fe1\u606f"};
                            // Guild rank 2 or higher adds the member invite entry at the end.
                            if (GameConfig.session.guildRank >= 2) {
                                String[] previous = menuItems;
                                menuItems = new String[menuItems.length + 1];
                                System.arraycopy(previous, 0, menuItems, 0, previous.length);
                                menuItems[previous.length] = "\u6dfb\u52a0\u6210\u5458";
                            }
                        }
                    } else {
                        menuItems = new String[]{"\u9891\u9053\u53d1\u8a00", "\u6e05\u9664\u4fe1\u606f"};
                    }
                    // A labelled first segment carries an item link, so a view-item entry is
                    // appended last.
                    if (GameContext.getInstance().chatWhisper != null && ((TextSegment) ((Vector) GameContext.getInstance().chatWhisper.elementAt(this.absoluteIndex())).elementAt(0)).label != null) {
                        String[] previous = menuItems;
                        menuItems = new String[menuItems.length + 1];
                        System.arraycopy(previous, 0, menuItems, 0, previous.length);
                        menuItems[previous.length] = "\u67e5\u770b\u7269\u54c1";
                    }
                } else {
                    chatTab = GameContext.getInstance().chatTab;
                    if (chatTab == 2) {
                        if (GameContext.getInstance().chatGuild != null && (GameContext.getInstance().chatGuild == null
                                || !((TextSegment) ((Vector) GameContext.getInstance().chatGuild.elementAt(this.absoluteIndex())).elementAt(0)).owner.equals(GameConfig.session.playerName))) {
                            if (((TextSegment) ((Vector) GameContext.getInstance().chatGuild.elementAt(this.absoluteIndex())).elementAt(0)).style == 11) {
                                menuItems = new String[]{"\u56de          \u590d", "\u804a\u3000\u3000\u5929"};
                            } else {
                                menuItems = new String[]{"\u79c1\u3000\u3000\u804a", "\u9891\u9053\u53d1\u8a00", "\u67e5\u3000\u3000\u770b", "\u52a0\u4e3a\u597d\u53cb", "\u9080\u8bf7\u7ec4\u961f", "\u53d1\u9001\u90ae\u4ef6", "\u52a0\u4e3a\u9ed1\u540d", "\u52a0\u4e3a\u4ec7\u4eba", "\u6e05\u9664\u4fe1\u606f"};
                                if (GameConfig.session.guildRank >= 2) {
                                    String[] previous = menuItems;
                                    menuItems = new String[menuItems.length + 1];
                                    System.arraycopy(previous, 0, menuItems, 0, previous.length);
                                    menuItems[previous.length] = "\u6dfb\u52a0\u6210\u5458";
                                }
                            }
                        } else {
                            menuItems = new String[]{"\u9891\u9053\u53d1\u8a00", "\u6e05\u9664\u4fe1\u606f"};
                        }
                        if (GameContext.getInstance().chatGuild != null && ((TextSegment) ((Vector) GameContext.getInstance().chatGuild.elementAt(this.absoluteIndex())).elementAt(0)).label != null) {
                            String[] previous = menuItems;
                            menuItems = new String[menuItems.length + 1];
                            System.arraycopy(previous, 0, menuItems, 0, previous.length);
                            menuItems[previous.length] = "\u67e5\u770b\u7269\u54c1";
                        }
                    } else {
                        chatTab = GameContext.getInstance().chatTab;
                        if (chatTab == 6) {
                            if (GameContext.getInstance().chatTrade != null && (GameContext.getInstance().chatTrade == null
                                    || !((TextSegment) ((Vector) GameContext.getInstance().chatTrade.elementAt(this.absoluteIndex())).elementAt(0)).owner.equals(GameConfig.session.playerName))) {
                                if (((TextSegment) ((Vector) GameContext.getInstance().chatTrade.elementAt(this.absoluteIndex())).elementAt(0)).style == 11) {
                                    menuItems = new String[]{"\u56de          \u590d", "\u804a\u3000\u3000\u5929"};
                                } else {
                                    menuItems = new String[]{"\u67e5\u3000\u3000\u770b", "\u9891\u9053\u53d1\u8a00", "\u79c1\u3000\u3000\u804a", "\u52a0\u4e3a\u597d\u53cb", "\u9080\u8bf7\u7ec4\u961f", "\u52a0\u4e3a\u9ed1\u540d"};
                                    if (GameConfig.session.guildRank >= 2) {
                                        String[] previous = menuItems;
                                        menuItems = new String[menuItems.length + 1];
                                        System.arraycopy(previous, 0, menuItems, 0, previous.length);
                                        menuItems[previous.length] = "\u6dfb\u52a0\u6210\u5458";
                                    }
                                }
                            } else {
                                menuItems = new String[]{"\u9891\u9053\u53d1\u8a00"};
                            }
                            if (GameContext.getInstance().chatTrade != null && ((TextSegment) ((Vector) GameContext.getInstance().chatTrade.elementAt(this.absoluteIndex())).elementAt(0)).label != null) {
                                String[] previous = menuItems;
                                menuItems = new String[menuItems.length + 1];
                                System.arraycopy(previous, 0, menuItems, 0, previous.length);
                                menuItems[previous.length] = "\u67e5\u770b\u7269\u54c1";
                            }
                        } else {
                            chatTab = GameContext.getInstance().chatTab;
                            if (chatTab == 4) {
                                if (GameContext.getInstance().chatParty != null && (GameContext.getInstance().chatParty == null
                                        || !((TextSegment) ((Vector) GameContext.getInstance().chatParty.elementAt(this.absoluteIndex())).elementAt(0)).owner.equals(GameConfig.session.playerName))) {
                                    menuItems = new String[]{"\u79c1\u3000\u3000\u804a", "\u67e5\u3000\u3000\u770b", "\u52a0\u4e3a\u597d\u53cb", "\u9080\u8bf7\u7ec4\u961f", "\u53d1\u9001\u90ae\u4ef6", "\u52a0\u4e3a\u9ed1\u540d", "\u52a0\u4e3a\u4ec7\u4eba", "\u6e05\u9664\u4fe1\u606f"};
                                    // In this tab the extra entry depends on guild rank above 0
                                    // rather than 2.
                                    if (GameConfig.session.guildRank > 0) {
                                        String[] previous = menuItems;
                                        menuItems = new String[menuItems.length + 1];
                                        System.arraycopy(previous, 0, menuItems, 0, previous.length);
                                        menuItems[previous.length] = "\u9891\u9053\u53d1\u8a00";
                                    }
                                } else {
                                    menuItems = new String[]{"\u6e05\u9664\u4fe1\u606f"};
                                }
                                if (GameContext.getInstance().chatParty != null
                                        && ((TextSegment) ((Vector) GameContext.getInstance().chatParty.elementAt(this.absoluteIndex())).elementAt(0)).label != null) {
                                    String[] previous = menuItems;
                                    menuItems = new String[menuItems.length + 1];
                                    System.arraycopy(previous, 0, menuItems, 0, previous.length);
                                    menuItems[previous.length] = "\u67e5\u770b\u7269\u54c1";
                                }
                            } else {
                                chatTab = GameContext.getInstance().chatTab;
                                if (chatTab == 5) {
                                    if (GameContext.getInstance().chatGroup != null && (GameContext.getInstance().chatGroup == null
                                            || !((TextSegment) ((Vector) GameContext.getInstance().chatGroup.elementAt(this.absoluteIndex())).elementAt(0)).owner.equals(GameConfig.session.playerName))) {
                                        menuItems = new String[]{"\u79c1\u3000\u3000\u804a", "\u67e5\u3000\u3000\u770b", "\u52a0\u4e3a\u597d\u53cb", "\u53d1\u9001\u90ae\u4ef6", "\u52a0\u4e3a\u9ed1\u540d", "\u52a0\u4e3a\u4ec7\u4eba", "\u6e05\u9664\u4fe1\u606f"};
                                        if (GameConfig.session.teamState > 0) {
                                            String[] previous = menuItems;
                                            menuItems = new String[menuItems.length + 1];
                                            System.arraycopy(previous, 0, menuItems, 0, previous.length);
                                            menuItems[previous.length] = "\u9891\u9053\u53d1\u8a00";
                                        }
                                    } else {
                                        menuItems = new String[]{"\u6e05\u9664\u4fe1\u606f"};
                                    }
                                    if (GameContext.getInstance().chatGroup != null
                                            && ((TextSegment) ((Vector) GameContext.getInstance().chatGroup.elementAt(this.absoluteIndex())).elementAt(0)).label != null) {
                                        String[] previous = menuItems;
                                        menuItems = new String[menuItems.length + 1];
                                        System.arraycopy(previous, 0, menuItems, 0, previous.length);
                                        menuItems[previous.length] = "\u67e5\u770b\u7269\u54c1";
                                    }
                                } else {
                                    chatTab = GameContext.getInstance().chatTab;
                                    if (chatTab == 1) {
                                        if (GameContext.getInstance().chatPublic != null && (GameContext.getInstance().chatPublic == null
                                                || !((TextSegment) ((Vector) GameContext.getInstance().chatPublic.elementAt(this.absoluteIndex())).elementAt(0)).owner.equals(GameConfig.session.playerName))) {
                                            if (((TextSegment) ((Vector) GameContext.getInstance().chatPublic.elementAt(this.absoluteIndex())).elementAt(0)).style == 11) {
                                                menuItems = new String[]{"\u56de          \u590d",
                                                        "\u804a\u3000\u3000\u5929"};
                                            } else {
                                                menuItems = new String[]{"\u79c1\u3000\u3000\u804a", "\u9891\u9053\u53d1\u8a00", "\u67e5\u3000\u3000\u770b", "\u52a0\u4e3a\u597d\u53cb", "\u9080\u8bf7\u7ec4\u961f", "\u53d1\u9001\u90ae\u4ef6", "\u52a0\u4e3a\u9ed1\u540d", "\u52a0\u4e3a\u4ec7\u4eba", "\u6e05\u9664\u4fe1\u606f"};
                                                if (GameConfig.session.guildRank >= 2) {
                                                    String[] previous = menuItems;
                                                    menuItems = new String[menuItems.length + 1];
                                                    System.arraycopy(previous, 0, menuItems, 0, previous.length);
                                                    menuItems[previous.length] = "\u6dfb\u52a0\u6210\u5458";
                                                }
                                            }
                                        } else {
                                            menuItems = new String[]{"\u9891\u9053\u53d1\u8a00",
                                                    "\u6e05\u9664\u4fe1\u606f"};
                                        }
                                        if (GameContext.getInstance().chatPublic != null
                                                && ((TextSegment) ((Vector) GameContext.getInstance().chatPublic.elementAt(this.absoluteIndex())).elementAt(0)).label != null) {
                                            String[] previous = menuItems;
                                            menuItems = new String[menuItems.length + 1];
                                            System.arraycopy(previous, 0, menuItems, 0, previous.length);
                                            menuItems[previous.length] = "\u67e5\u770b\u7269\u54c1";
                                        }
                                    } else {
                                        chatTab = GameContext.getInstance().chatTab;
                                        if (chatTab == 3) {
                                            if (GameContext.getInstance().chatWorld != null && (GameContext.getInstance().chatWorld == null
                                                    || !((TextSegment) ((Vector) GameContext.getInstance().chatWorld.elementAt(this.absoluteIndex())).elementAt(0)).owner.equals(GameConfig.session.playerName))) {
                                                if (((TextSegment) ((Vector) GameContext.getInstance().chatWorld.elementAt(this.absoluteIndex())).elementAt(0)).style == 11) {
                                                    menuItems = new String[]{"\u56de          \u590d",
                                                            "\u804a\u3000\u3000\u5929"};
                                                } else {
                                                    menuItems = new String[]{"\u79c1\u3000\u3000\u804a", "\u9891\u9053\u53d1\u8a00", "\u67e5\u3000\u3000\u770b", "\u52a0\u4e3a\u597d\u53cb", "\u9080\u8bf7\u7ec4\u961f", "\u53d1\u9001\u90ae\u4ef6", "\u52a0\u4e3a\u9ed1\u540d", "\u52a0\u4e3a\u4ec7\u4eba", "\u6e05\u9664\u4fe1\u606f"};
                                                    if (GameConfig.session.guildRank >= 2) {
                                                        String[] previous = menuItems;
                                                        menuItems = new String[menuItems.length + 1];
                                                        System.arraycopy(previous, 0, menuItems, 0, previous.length);
                                                        menuItems[previous.length] = "\u6dfb\u52a0\u6210\u5458";
                                                    }
                                                }
                                            } else {
                                                menuItems = new String[]{"\u9891\u9053\u53d1\u8a00",
                                                        "\u6e05\u9664\u4fe1\u606f"};
                                            }
                                            if (GameContext.getInstance().chatWorld != null && ((TextSegment) ((Vector) GameContext.getInstance().chatWorld.elementAt(this.absoluteIndex()))
                                                    .elementAt(0)).label != null) {
                                                String[] previous = menuItems;
                                                menuItems = new String[menuItems.length + 1];
                                                System.arraycopy(previous, 0, menuItems, 0, previous.length);
                                                menuItems[previous.length] = "\u67e5\u770b\u7269\u54c1";
                                            }
                                        } else {
                                            chatTab = GameContext.getInstance().chatTab;
                                            if (chatTab == 8) {
                                                menuItems = new String[]{"\u6e05\u9664\u4fe1\u606f"};
                                            } else {
                                                chatTab = GameContext.getInstance().chatTab;
                                                if (chatTab == 7) {
                                                    menuItems = new String[]{"\u6e05\u9664\u4fe1\u606f"};
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                GameScreen.updateDisplay(this.mode, menuItems, (byte) 5);
                return;
            }
            case 58:
                // mode2 1 offers actions for bag items and mode2 0 offers actions for equipped
                // items; any other combination shows a null list.
                if ((SaveData) GameContext.getInstance().itemTable.get(new Integer(this.selectedItemId())) != null && this.mode2 == 1) {
                    menuItems = new String[3];
                    menuItems[0] = "\u4f7f        \u7528";
                    menuItems[1] = "\u88c5\u5907\u4e22\u5f03";
                    menuItems[2] = "\u8fd4        \u56de";
                } else if ((SaveData) GameContext.getInstance().equippedItems.get(new Integer(this.selectedItemId())) != null && this.mode2 == 0) {
                    menuItems = new String[3];
                    menuItems[0] = "\u5378        \u4e0b";
                    menuItems[1] = "\u88c5\u5907\u6bd4\u8f83";
                    menuItems[2] = "\u8fd4        \u56de";
                }
                GameScreen.updateDisplay(this.mode, menuItems, (byte) 5);
                return;
            case 60: {
                // Setting values are stored one-based, so each one is reduced by 1 to give the
                // zero-based choice sent to the server.
                byte firstSetting = (byte) (this.settingValues[0] - 1);
                byte secondSetting = (byte) (this.settingValues[1] - 1);
                byte thirdSetting = (byte) (this.settingValues[2] - 1);
                byte fourthSetting = (byte) (this.settingValues[3] - 1);
                byte fifthSetting = (byte) (this.settingValues[4] - 1);
                byte sixthSetting = (byte) (this.settingValues[5] - 1);
                byte seventhSetting = (byte) (this.settingValues[6] - 1);
                byte eighthSetting = (byte) (this.settingValues[7] - 1);
                byte levelSetting = (byte) (this.settingValues[8] - 1);
                byte tenthSetting = (byte) (this.settingValues[9] - 1);
                // Each of the first four flags is 1 exactly when its choice is the first option
                // (zero-based 0).
                MessageManager.setFlags(firstSetting == 0 ? 1 : 0, secondSetting == 0 ? 1 : 0, thirdSetting == 0 ? 1 : 0, fourthSetting == 0 ? 1 : 0);
                Settings.applyLayout(firstSetting, secondSetting, thirdSetting, fourthSetting, fifthSetting, sixthSetting, seventhSetting, eighthSetting, levelSetting, tenthSetting);
                this.flushCommands();
                // Both caches are dropped so the next frame rebuilds with the new layout values.
                GameContext.getInstance().layoutCache = null;
                GameContext.getInstance().renderCache = null;
                // Only choices 2 to 6 are taken as the minimum level; any other value falls back
                // to 4.
                if (levelSetting >= 2 && levelSetting <= 6) {
                    GameScreen.getInstance().minLevel = levelSetting;
                    return;
                }
                GameScreen.getInstance().minLevel = 4;
                return;
            }
            case 61: {
                // Busy states 0 and 1 are the two skill lists. State 2 is the inlay book view, and
                // other states do nothing.
                if (this.busy != 0 && this.busy != 1) {
                    SaveData slotInfo;
                    if (this.busy == 2 && !this.upgradeMode && GameContext.getInstance().specialItems != null && !GameContext.getInstance().specialItems.isEmpty()
                            && (slotInfo = (SaveData) GameContext.getInstance().specialItems.elementAt(this.absoluteIndex())) != null) {
                        // Slots with count 0 hold nothing to view, so only the inlay entry is
                        // shown.
                        if (slotInfo.count == 0) {
                            GameScreen.updateDisplay(this.mode, new String[]{"\u9576\u5d4c\u5929\u4e66"}, (byte) 5);
                            return;
                        }
                        GameScreen.updateDisplay(this.mode, new String[]{"\u9576\u5d4c\u5929\u4e66", "\u67e5\u3000\u3000\u770b"}, (byte) 5);
                        return;
                    }
                    break;
                }
                Vector skillList = GameContext.getInstance().skillsA;
                if (this.busy == 1) {
                    skillList = GameContext.getInstance().skillsB;
                }
                if (this.upgradeMode) {
                    // Skill points are checked before gold, so a player short of both sees only
                    // the skill point message.
                    if (GameConfig.session.skillPoints < ((LevelInfo) skillList.elementAt(CharacterScreen.getInstance().absoluteIndex())).skillPointCost) {
                        GameMain.getInstance().showMessage("\u6240\u9700\u6280\u80fd\u70b9\u4e0d\u8db3");
                        return;
                    }
                    if (GameConfig.gold < ((LevelInfo) skillList.elementAt(CharacterScreen.getInstance().absoluteIndex())).goldCost) {
                        GameMain.getInstance().showMessage("\u6240\u9700\u91d1\u5e01\u4e0d\u8db3");
                        return;
                    }
                    // State 7 is pushed before the confirm dialog so closing it returns here.
                    ChatPanel.getInstance().pushState((byte) 7);
                    DialogManager.getInstance().show((byte) 19, "\u5347\u7ea7\u6b64\u6280\u80fd\u9700\u8981\u6d88\u8017" + ((LevelInfo) skillList.elementAt(CharacterScreen.getInstance().absoluteIndex())).skillPointCost + "\u70b9\u6280\u80fd\u70b9,"
                            + "\u6d88\u8017" + ((LevelInfo) skillList.elementAt(CharacterScreen.getInstance().absoluteIndex())).goldCost + "\u91d1\u5e01,"
                            + "\u60a8\u786e\u8ba4\u8981\u5347\u7ea7\u5417?", (byte) 2);
                    return;
                }
                // The compact menu omits the leading view entry.
                if (this.compactMenu) {
                    if (skillList != null && !skillList.isEmpty()) {
                        // The shortcut entry appears only for skills that are not maxed and still
                        // have a remaining count.
                        if (!((LevelInfo) skillList.elementAt(this.absoluteIndex())).maxed && ((LevelInfo) skillList.elementAt(this.absoluteIndex())).remaining > 0) {
                            GameScreen.updateDisplay(this.mode, new String[]{"\u6280\u80fd\u5347\u7ea7", "\u8bbe\u5feb\u6377\u952e", "\u6d17\u3000\u3000\u70b9"},
                                    (byte) 5);
                            return;
                        }
                        GameScreen.updateDisplay(this.mode, new String[]{"\u6280\u80fd\u5347\u7ea7", "\u6d17\u3000\u3000\u70b9"},
                                (byte) 5);
                        return;
                    }
                    break;
                }
                if (skillList != null && !skillList.isEmpty()) {
                    if (!((LevelInfo) skillList.elementAt(this.absoluteIndex())).maxed && ((LevelInfo) skillList.elementAt(this.absoluteIndex())).remaining > 0) {
                        GameScreen.updateDisplay(this.mode, new String[]{"\u67e5\u3000\u3000\u770b", "\u6280\u80fd\u5347\u7ea7",
                                "\u8bbe\u5feb\u6377\u952e", "\u6d17\u3000\u3000\u70b9"}, (byte) 5);
                        return;
                    }
                    GameScreen.updateDisplay(this.mode, new String[]{"\u67e5\u3000\u3000\u770b", "\u6280\u80fd\u5347\u7ea7", "\u6d17\u3000\u3000\u70b9"},
                            (byte) 5);
                    return;
                }
                break;
            }
            case 63: {
                // Command 23 clears entries, and command 20 asks for confirmation before spending
                // a teleport charm.
                if (this.commandBuffer[1] == 23) {
                    GameMain.getInstance().setBusy(true);
                    MessageManager.clearEntries();
                    return;
                }
                if (this.commandBuffer[1] == 20) {
                    if (GameScreen.getInstance().paused) {
                        GameMain.getInstance().showMessage("\u6218\u6597\u4e2d\u65e0\u6cd5\u4f20\u9001");
                        return;
                    }
                    ChatPanel.getInstance().pushState((byte) 7);
                    DialogManager.getInstance().show(this.mode, "\u4f20\u9001\u5230\u8be5\u5730\u56fe\u9700\u8981\u6d88\u8d39\u4e00\u4e2a\u4f20\u9001\u7b26\uff0c\u4f60\u786e\u5b9a\u5417\uff1f", (byte) 2);
                    return;
                }
                byte kind = ((BagItem) GameContext.getInstance().cellList.elementAt(this.absoluteIndex())).kind;
                String[] options = {"\u67e5\u3000\u3000\u770b", "\u653e\u3000\u3000\u5f03"};
                // The teleport entry is appended only for transferable cells.
                if (((BagItem) GameContext.getInstance().cellList.elementAt(this.absoluteIndex())).transferable) {
                    String[] previous = options;
                    options = new String[options.length + 1];
                    System.arraycopy(previous, 0, options, 0, previous.length);
                    options[previous.length] = "\u4f20\u3000\u3000\u9001";
                }
                GameScreen.updateDisplay(this.mode, options, (byte) 5);
                return;
            }
            case 64:
                // Page 0 clears entries without returning, and page 1 builds the item menu.
                if (lifeSkillPage == 0) {
                    GameMain.getInstance().setBusy(true);
                    MessageManager.clearEntries();
                }
                if (lifeSkillPage == 1) {
                    byte pageState = tabIndex();
                    Vector options = new Vector();
                    options.addElement("\u4f7f\u3000\u3000\u7528");
                    options.addElement("\u7269\u54c1\u5c5e\u6027");
                    options.addElement("\u8fd4\u3000\u3000\u56de");
                    if (pageState == 2) {
                        options.addElement("\u4e0b\u3000\u3000\u9875");
                    } else if (pageState == 3) {
                        options.addElement("\u4e0a\u3000\u3000\u9875");
                    } else if (pageState == 4) {
                        options.addElement("\u4e0a\u3000\u3000\u9875");
                        options.addElement("\u4e0b\u3000\u3000\u9875");
                    }
                    String[] labels = new String[options.size()];
                    for (short j = 0; j < options.size(); ++j) {
                        labels[j] = (String) options.elementAt(j);
                    }
                    GameScreen.updateDisplay(this.mode, labels, (byte) 5);
                    return;
                }
                break;
            case 65:
                // Mode 65 opens mode 64 with its title.
                this.runCommand((byte) 64, "\u751f\u6d3b\u6280\u80fd");
                return;
            default:
                break;
        }
    }

}
