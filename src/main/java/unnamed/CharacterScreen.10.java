package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class CharacterScreen implements Widget {

    private void buildInfoText(int category) {
        // Building the text clears the pending-refresh flag first, so a refresh requested while
        // the text is being built is not lost when the call ends.
        GameContext.getInstance().refreshPending = false;
        accentColor = 0;
        StringBuffer buf = new StringBuffer();
        Building rv;
        switch (category) {
        case 0: // 状态
            // The identity lines (nickname, profession, level, gender, race) are written into the
            // text only while paused; when not paused they are shown through captionLines instead.
            if (paused) {
                buf.append("昵称：");
                buf.append(GameConfig.player.nickname);
                buf.append("\n");
                buf.append("职业：");
                buf.append(Building.professionName(GameConfig.player.profession));
                // 职业对应的文本名称
                buf.append("\n");
                buf.append("等级：");
                buf.append(GameConfig.player.level);
                buf.append("\n");
                buf.append("性别：");
                // A gender of 1 shows as male and any other value as female; race is shown the
                // same way, with 1 as the first race and any other value as the second.
                buf.append(GameConfig.player.gender == 1 ? "男" : "女");
                buf.append("\n");
                buf.append("种族：");
                buf.append(GameConfig.player.race == 1 ? "龙之传人" : "恶魔之子");
                buf.append("\n");
            }
            buf.append("生命：");
            buf.append(GameConfig.player.hp);
            buf.append("/");
            buf.append(GameConfig.player.maxHp);
            buf.append("\n");
            buf.append("魔法：");
            buf.append(GameConfig.player.mp);
            buf.append("/");
            buf.append(GameConfig.player.maxMp);
            buf.append("\n");
            buf.append("经验：");
            buf.append(GameConfig.player.exp);
            buf.append("/");
            buf.append(GameConfig.player.maxExp);
            buf.append("\n");
            buf.append("金钱：");
            buf.append(GameConfig.money);
            buf.append("\n");
            appendMentorInfo(buf, GameConfig.player);
            titleText = buf.toString();
            wrappedLines = TextRenderer.wrapText(buf.toString(), extraCount2);
            captionLines = new String[] {
                    GameConfig.player.nickname,
                    Building.professionName(GameConfig.player.profession),
                    "" + GameConfig.player.level,
                    (GameConfig.player.gender == 1 ? "男" : "女"),
                    (GameConfig.player.race == 1 ? "龙之传人" : "恶魔之子")
            };
            break;
        case 1: // 属性
            buf.append("力：");
            buf.append(GameConfig.player.strength);
            buf.append("\n");
            buf.append("敏：");
            buf.append(GameConfig.player.agility);
            buf.append("\n");
            buf.append("耐：");
            buf.append(GameConfig.player.stamina);
            buf.append("\n");
            buf.append("智：");
            buf.append(GameConfig.player.intellect);
            buf.append("\n");
            buf.append("神：");
            buf.append(GameConfig.player.spirit);
            buf.append("\n");
            buf.append("运：");
            buf.append(GameConfig.player.luck);
            buf.append("\n");
            buf.append("物理攻击：");
            buf.append(GameConfig.player.physicalAttackMin);
            buf.append("-");
            buf.append(GameConfig.player.physicalAttackMax);
            buf.append("\n");
            buf.append("物理攻速：");
            buf.append(GameConfig.player.attackSpeed);
            buf.append("\n");
            buf.append("物理暴击：");
            buf.append(GameConfig.player.physicalCrit);
            buf.append("\n");
            buf.append("物理命中：");
            buf.append(GameConfig.player.physicalHit);
            buf.append("\n");
            buf.append("物理闪避：");
            buf.append(GameConfig.player.physicalDodge);
            buf.append("\n");
            buf.append("物理防御：");
            buf.append(GameConfig.player.physicalDefense);
            buf.append("\n");
            buf.append("法术攻击：");
            buf.append(GameConfig.player.magicAttack);
            buf.append("\n");
            buf.append("法术暴击：");
            buf.append(GameConfig.player.magicCrit);
            buf.append("\n");
            buf.append("法术命中：");
            buf.append(GameConfig.player.magicHit);
            buf.append("\n");
            buf.append("神圣抗性：");
            buf.append(GameConfig.player.holyResist);
            buf.append("\n");
            buf.append("暗影抗性：");
            buf.append(GameConfig.player.shadowResist);
            buf.append("\n");
            buf.append("自然抗性：");
            buf.append(GameConfig.player.natureResist);
            buf.append("\n");
            buf.append("冰霜抗性：");
            buf.append(GameConfig.player.frostResist);
            buf.append("\n");
            buf.append("火焰抗性：");
            buf.append(GameConfig.player.fireResist);
            buf.append("\n");
            titleText = buf.toString();
            wrappedLines = TextRenderer.wrapText(buf.toString(), extraCount2);
            break;
        case 3: // 战绩
            buf.append("被杀次数：");
            buf.append(GameConfig.player.deathCount);
            buf.append("\n");
            buf.append("杀敌数量：");
            buf.append(GameConfig.player.killCount);
            buf.append("\n");
            buf.append("切磋胜利：");
            buf.append(GameConfig.player.duelWins);
            buf.append("\n");
            buf.append("切磋次数：");
            buf.append(GameConfig.player.duelCount);
            buf.append("\n");
            titleText = buf.toString();
            wrappedLines = TextRenderer.wrapText(buf.toString(), extraCount2);
            break;
        case 4: // 他人状况
            rv = GameContext.getInstance().inspectedPlayer;
            // With no inspected player this category leaves every text field as it was and sets no
            // command.
            if (rv == null) break;
            title = GameContext.getInstance().inspectedPlayer.nickname;
            description = "人物状况";
            buf.append("昵称：");
            buf.append(GameContext.getInstance().inspectedPlayer.nickname);
            buf.append("\n");
            buf.append("职业：");
            buf.append(Building.professionName(GameContext.getInstance().inspectedPlayer.profession));
            buf.append("\n");
            buf.append("等级：");
            buf.append(GameContext.getInstance().inspectedPlayer.level);
            buf.append("\n");
            buf.append("性别：");
            buf.append(GameContext.getInstance().inspectedPlayer.gender == 1 ? "男" : "女");
            buf.append("\n");
            buf.append("种族：");
            buf.append(GameContext.getInstance().inspectedPlayer.race == 1 ? "龙之传人" : "恶魔之子");
            buf.append("\n");
            appendMentorInfo(buf, GameContext.getInstance().inspectedPlayer);
            // The inspected player's text wraps to the full screen width, while the player's own
            // categories wrap to extraCount2.
            wrappedLines = TextRenderer.wrapText(buf.toString(), GameConfig2.screenWidth);
            setCommand(1, 4, 2);
            break;
        // Category 2 and any unknown value produce no text and leave the previous lines on screen.
        default:
            break;
        }
    }

    /**
     * A null or empty value in any of these fields shows as "暂无" (none), so the text always has
     * exactly five lines here.
     */
    private static void appendMentorInfo(StringBuffer buf, Building info) {
        buf.append("帮派：");
        if (info.guild == null || info.guild.equals("")) {
            buf.append("暂无");
        } else {
            buf.append(info.guild);
        }
        buf.append("\n");
        buf.append("帮派职务：");
        if (info.guildRank == null || info.guildRank.equals("")) {
            buf.append("暂无");
        } else {
            buf.append(info.guildRank);
        }
        buf.append("\n");
        buf.append("配偶：");
        if (info.spouse == null || info.spouse.equals("")) {
            buf.append("暂无");
        } else {
            buf.append(info.spouse);
        }
        buf.append("\n");
        buf.append("师傅：");
        if (info.master == null || info.master.equals("")) {
            buf.append("暂无");
        } else {
            buf.append(info.master);
        }
        buf.append("\n");
        buf.append("徒弟：");
        if (info.apprentice == null || info.apprentice.equals("")) {
            buf.append("暂无");
        } else {
            buf.append(info.apprentice);
        }
        buf.append("\n");
    }

    public final void setupDisplay(short index) {
        int propWidth;
        initLayout2();
        TextRenderer.showArrows = true;

        // Splits the height left after a 38-pixel top band and a 30-pixel bottom band into two
        // equal halves; e.g. a 320-pixel screen gives (320 - 38 - 30) >> 1 = 126.
        totalWidth = ((GameConfig2.screenHeight - 38) - 30) >> 1;
        experience = 10;
        hitY = 40;
        // The lower panel starts 2 pixels below the upper half, so on a 320-pixel screen listY =
        // 38 + 126 + 2 = 166.
        listY = 38 + totalWidth + 2;
        CellRect cellRect = layout.getCell(2, 1);
        hitW = cellRect.width - 12 - 8;
        hitH = totalWidth - 2;
        animStep = 24;
        // Places the first reward row 44 pixels, one font height and 8 pixels above the bottom of
        // the lower panel; the second row (animEnd) sits one cell step plus one font height below
        // it.
        animStart = listY + hitH - 44 - GameConfig2.fontHeight - 8;
        animEnd = animStart + animStep + GameConfig2.fontHeight;
        flashTimer = listY;
        int gridX = experience + 4;
        // On screens 240 pixels tall or shorter the rows are pushed down and the grids are shifted
        // right by the width of hintText, so the label and icons share one line.
        if (GameConfig2.screenHeight <= 240) {
            animStart += GameConfig2.fontHeight - 8;
            animEnd = animStart + animStep;
            gridX += GameConfig2.defaultFont.stringWidth(hintText);
        }
        // Both grids read the first quest in questList, so questList must hold at least one
        // QuestInfo before this runs, or elementAt(0) throws.
        buffProps = ((QuestInfo) GameContext.getInstance().questList.elementAt(0)).rewardChoices;
        bagEntries = ((QuestInfo) GameContext.getInstance().questList.elementAt(0)).rewardItems;
        // A grid is built only when there are entries; an empty or null table leaves bagGrid from
        // any earlier screen untouched.
        if (bagEntries != null && bagEntries.size() != 0) {
            // Each grid is one row of square cells, so its width is cellStep times the entry
            // count; e.g. 3 items at 24 pixels give 72.
            propWidth = animStep * bagEntries.size();
            GameContext.getInstance().bagGrid = new ItemGrid(gridX, animStart, propWidth,
                    animStep, bagEntries.size(), false);
            GameContext.getInstance().bagGrid.setItemCount(bagEntries.size());
            GameContext.cacheProxy.setEnabled(true);
            if (bagEntries != null) {
                Enumeration props = bagEntries.elements();
                while (props.hasMoreElements()) {
                    SaveData prop = (SaveData) props.nextElement();
                    GameScreen.cacheImage(prop.imageId, "prop");
                }
            }
        }
        if (buffProps != null && buffProps.size() != 0) {
            // This moves animStart after the bag grid has already been placed at it, so only later
            // users of animStart see the shift; the buff grid is placed at animEnd.
            if (GameConfig2.screenHeight <= 240) {
                animStart += GameConfig2.fontHeight;
            }
            propWidth = animStep * buffProps.size();
            GameContext.getInstance().buffGrid = new ItemGrid(gridX, animEnd, propWidth,
                    animStep, buffProps.size(), false);
            GameContext.getInstance().buffGrid.setItemCount(buffProps.size());
            GameContext.cacheProxy.setEnabled(true);
            if (buffProps != null) {
                Enumeration props = buffProps.elements();
                while (props.hasMoreElements()) {
                    SaveData prop = (SaveData) props.nextElement();
                    GameScreen.cacheImage(prop.imageId, "prop");
                }
            }
        }
        QuestInfo achievement = (QuestInfo) GameContext.getInstance().questList.elementAt(0);
        GameContext.getInstance().textSegments = new Vector<TextSegment>(1, 1);
        accentColor = statusColor(achievement.level);
        subtitle = achievement.name;
        String description = TextRenderer.expandPlaceholders(achievement.description);
        if (gameObject == null) {
            gameObject = new TextWrapper();
        }
        gameObject.layoutText("等级：" + achievement.level + "\n" + description, 0, TextRenderer.getPanelWidth());
        // Records how many text segments the level line and description produced, so later code
        // can tell them apart from the objective lines added below.
        lastKey = (byte) gameObject.segmentCount;
        TextSegment segment;
        if (achievement.objectives != null) {
            for (byte j = 0; j < achievement.objectives.length; j++) {
                String[] wrapped = TextRenderer.wrapText(achievement.objectives[j], TextRenderer.getPanelWidth());
                for (byte i = 0; i < wrapped.length; i++) {
                    segment = new TextSegment();
                    // Objectives flagged as final get the "[终]" tag on every wrapped line and are
                    // drawn in the first palette colour; others use colour 0.
                    segment.text = wrapped[i] + (achievement.finalFlags[j] == 1 ? "[终]" : "");
                    segment.color = (achievement.finalFlags[j] == 1 ? GameConfig2.colors[0] : 0);
                    GameContext.getInstance().textSegments.addElement(segment);
                }
            }
            // This adds one per objective plus one, not one per wrapped line, so an objective that
            // wraps onto several lines still counts once here.
            lastKey += achievement.objectives.length + 1;
        }
        // The reward line is built only when money or experience is non-zero; otherwise itemNames
        // keeps whatever it held before.
        if (achievement.rewardMoney != 0 || achievement.rewardExp != 0) {
            itemNames = new String[1];
            itemNames[0] = "奖励:";
            if (achievement.rewardMoney != 0) {
                itemNames[0] = itemNames[0] + "金钱 " + achievement.rewardMoney + " ";
            }
            if (achievement.rewardExp != 0) {
                int exp = achievement.rewardExp;
                itemNames[0] = itemNames[0] + "经验 " + exp;
            }
        }
        // The command shown depends on the quest status: 1 and 2 each get their own command, an
        // unfinished first objective gets 20, and everything else gets 100.
        if (achievement.status == 1) {
            setCommand(1, 12, 2);
        } else if (achievement.status == 2) {
            setCommand(1, 13, 2);
        } else if (achievement.finalFlags != null && achievement.finalFlags[0] != 1) {
            if (achievement.stateFlags[0] != 1) {
                setCommand(1, 20, 2);
            } else {
                setCommand(1, 20, 2);
            }
        } else {
            setCommand(1, 100, 2);
        }
        resetState2();
        itemType = 0;
    }

    /**
     * Releases everything the quest screen holds and turns off the shared image cache that
     * setupDisplay turned on.
     */
    private void clearState() {
        itemNames = null;
        wrappedLines = null;
        GameContext.getInstance().textSegments = null;
        GameContext.getInstance().questList = null;
        buffProps = null;
        bagEntries = null;
        GameContext.getInstance().bagGrid = null;
        GameContext.getInstance().buffGrid = null;
        GameContext.cacheProxy.setEnabled(false);
        if (gameObject != null) {
            gameObject = null;
        }
    }

    public final void loadProps(short index) {
        cursorIndex = 0;
        QuestInfo cmd = (QuestInfo) GameContext.getInstance().questList.elementAt(0);
        Hashtable props = cmd.rewardChoices;
        Hashtable bagProps = cmd.rewardItems;
        Hashtable buffProps = cmd.extraItems;
        SaveData prop;
        if (props != null) {
            // Keys are read as Integer 0 to size-1, so each table must be filled with consecutive
            // keys from 0; a gap would return null and fail on imageId. The count is cast to byte,
            // so more than 127 entries would wrap.
            byte count = (byte) props.size();
            for (byte i = 0; i < count; i++) {
                prop = (SaveData) props.get(new Integer(i));
                GameScreen.cacheImage(prop.imageId, "prop");
            }
        }
        if (bagProps != null) {
            byte count = (byte) bagProps.size();
            for (byte i = 0; i < count; i++) {
                prop = (SaveData) bagProps.get(new Integer(i));
                GameScreen.cacheImage(prop.imageId, "prop");
            }
        }
        if (buffProps != null) {
            byte count = (byte) buffProps.size();
            for (byte i = 0; i < count; i++) {
                prop = (SaveData) buffProps.get(new Integer(i));
                GameScreen.cacheImage(prop.imageId, "prop");
            }
        }
    }

    public final void removeSelectedItem(byte type, byte index) {
        if (GameContext.getInstance().nodeStack == null) return;
        // The top of nodeStack is the entry being removed, and its count is later used to find it
        // in the root's lists.
        NodeData sel = (NodeData) GameContext.getInstance().nodeStack.elementAt(GameContext.getInstance().nodeStack.size() - 1);
        if (type == 0) {
            MessageManager.getInstance();
            MessageManager.submitSelection(GameContext.getInstance().localPlayer.playerId, sel.flagC, sel.count, true);
        } else {
            QuestInfo mi = (QuestInfo) GameContext.getInstance().questList.elementAt(0);
            // When the quest offers no reward choices, 0 is sent as the chosen item id; otherwise
            // the id comes from the choice at the given index.
            if (mi.rewardChoices == null) {
                MessageManager.submitSelection(GameContext.getInstance().localPlayer.playerId, sel.flagC, sel.count, 0);
            } else {
                SaveData prop = (SaveData) mi.rewardChoices.get(new Integer(index));
                MessageManager.submitSelection(GameContext.getInstance().localPlayer.playerId, sel.flagC, sel.count, prop.itemId);
            }
        }
        NodeData nd = (NodeData) GameContext.getInstance().nodeStack.elementAt(0);
        int[] cts = nd.values;
        String[] names = nd.names;
        short[] types = nd.ids;
        NodeData[][] props = nd.children;
        int[] ctsT = null;
        String[] namesT = null;
        short[] typesT = null;
        NodeData[][] propsT = null;
        itemCount2 = 0;
        // Builds copies of the root's parallel arrays that are one element shorter and skip the
        // entry whose value equals sel.count. This assumes exactly one match; none would overflow
        // the shorter arrays, and more than one would leave empty slots.
        if (cts != null && cts.length > 1) {
            itemCount2 = (short) (cts.length - 1);
            ctsT = new int[cts.length - 1];
            namesT = new String[cts.length - 1];
            typesT = new short[cts.length - 1];
            propsT = new NodeData[cts.length - 1][];
            byte idx = 0;
            for (byte i = 0; i < cts.length; i++) {
                if (cts[i] != sel.count) {
                    ctsT[idx] = cts[i];
                    namesT[idx] = names[i];
                    typesT[idx] = types[i];
                    propsT[idx] = props[i];
                    idx++;
                }
            }
        }
        // A root with one or no entries ends with all four arrays set to null and itemCount2 at 0.
        nd.values = ctsT;
        nd.names = namesT;
        nd.ids = typesT;
        nd.children = propsT;
        itemNames = namesT;
        setCommand(1, 100, 100);
        onBackPressed();
    }

    /**
     * When cache is true, data replaces questList and filteredItems is left as it was; when false,
     * only filteredItems changes.
     */
    public final void setItems(Vector data, boolean cache) {
        if (cache) {
            GameContext.getInstance().questList = data;
        } else {
            filteredItems = data;
        }
        if (mode == -48 && filteredItems == null) {
            setCommand(1, 100, 2);
        } else {
            setCommand(1, 4, 2);
        }
        busy2 = true;
        if (busy2 && GameContext.getInstance().questList != null && !GameContext.getInstance().questList.isEmpty()) {
            // Visible rows are the height that remains after the picker, a 31-pixel margin and two
            // font-height lines, divided by the font height. A non-empty filteredItems overrides
            // the count taken from questList.
            visibleRows = (byte) ((GameConfig2.screenHeight - cursor.contentHeight - 31 - GameConfig2.fontHeight - GameConfig2.fontHeight) / GameConfig2.fontHeight);
            itemCount2 = (short) GameContext.getInstance().questList.size();
        }
        if (busy2 && filteredItems != null && !filteredItems.isEmpty()) {
            visibleRows = (byte) ((GameConfig2.screenHeight - cursor.contentHeight - 31 - GameConfig2.fontHeight - GameConfig2.fontHeight) / GameConfig2.fontHeight);
            itemCount2 = (short) filteredItems.size();
        }
    }

    private static String[] categoryNames = {
            "装备", "药水", "材料", "任务", "宝物"
    };
    public byte mode;
    public byte subMode;
    public short cursorIndex;
    public short itemCount2;
    private short cursorRow;
    private short contentY;
    public byte visibleRows;
    private int boxBottom;
    private String[] itemNames;
    private int elementCount;
    private GridLayout layout;
    private int hoverX;
    private int totalWidth;
    private int experience;
    private int hitY;
    private int listY;
    private int hitW;
    private int hitH;
    private int animStart;
    private int animEnd;
    private int animStep;
    private int flashTimer;
    private String hintText;
    private Hashtable buffProps;
    private Hashtable bagEntries;
    private boolean busy2;
    private String[] captionLines;
    private int extraCount2;
    public byte itemType;
    public String title = "";
    private String subtitle = "";
    private String description = "";
    private int accentColor;
    public boolean active2;
    private String[] wrappedLines;
    public Vector filteredItems;
    public OptionPicker cursor = new OptionPicker();
    private String titleText;
    private TextWrapper gameObject;
    private byte lastKey;
    private byte tabIndex;
    private boolean paused = false;
    private byte columnCount2;
}
