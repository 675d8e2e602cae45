package unnamed;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 角色界面的触屏输入、经验/金钱飘字、修饰横幅、聊天消息、数据包分发、技能/物品槽位与状态图标管理。
public final class ActionController implements Widget, GameUiConfig {

    public int frameTicks;
    public byte state;
    public byte[] colorBuffer;
    private short parent = 0;
    public String title;
    public int coinCount;
    private static ActionController instance;
    private Vector listeners; // 聊天面板显示的行（最多 10 行）
    public byte minLevel = 3;
    public byte maxLevel = 5;
    public byte layerMode;
    private short[][] nodePoints; // 地图节点坐标表
    private short[] nodeIds; // 各节点对应的 id
    private String[] labels; // 各节点的标签
    private byte currentNode;
    private byte homeNode;
    private short[] anchor; // 点击位置的地图坐标
    public short cellX;
    private int[][] cellPoints; // 飘字：数值、类型（0 经验 / 其他 金钱）、上浮偏移
    public byte dropChance;
    private int pendingItemId;
    public boolean enableSound;
    private int counter;
    private short[] iconIds; // 当前显示的状态图标 id
    private Hashtable duelsById; // 状态图标 id -> 图片
    private byte hoverCol;
    private byte hoverRow;
    private byte clickedArea;
    private static long moveTick; // 点击移动次数，用于交替光标帧
    public byte rowOffset;
    private static Tooltip assets; // 节点标签提示框
    private boolean dirty = false;
    private boolean active = false;
    public byte barHeight;
    public short leftX;
    public byte bottomPad;
    public byte cellSize;
    public short barX;
    private Sprite detailView;
    private int cursorTile; // 点击移动光标帧
    private int altX;
    private int altY;
    public int goldAmount;
    public int bottomY;
    private int labelX;
    private int bagX;
    private int barX2;
    private int barY;
    private int iconRightEdge;
    private int iconBottomY;
    private boolean expanded;
    private float fadeAmount; // 点击点相对角色的斜率
    private Vector floatingLabels; // 角色上方的修饰横幅
    private int labelYOffset = -20;
    private boolean debugOverlay;
    private byte alignLeft = 1;
    private byte alignCenter = 2;

    // --------------------- 图片资源管理 ---------------------

    // 获得指定 ID 的图片，找不到时返回默认图片
    public static Image findImage(int imageId) {
        Image image = null;
        if (GameContext.getInstance().imageTable != null
                && GameContext.getInstance().imageTable.containsKey(new Integer(imageId))) {
            image = (Image) GameContext.getInstance().imageTable.get(new Integer(imageId));
        }
        if (image == null) {
            image = GameContext.getInstance().defaultImage;
        }
        return image;
    }

    // --------------------- 输入事件处理 ---------------------

    // 处理触屏输入
    private void handleInput() {
        switch (state) {
            case 0:
                if ((GameContext.getInstance().mapId <= 0 && !GameConfig.player.busy)
                        || !GameMain.getInstance().isPointerIn(barX2 - 16, barY - 16, 32, 32)) {
                    if ((GameContext.getInstance().mapId <= 0 && !GameConfig.player.busy)
                            || !GameMain.getInstance().isPointerIn(altX - 16, altY - 16, 32, 32)) {
                        if (GameMain.getInstance().isPointerIn(goldAmount - 16, bottomY - 16, 32, 32)) {
                            GameMain.getInstance().pointerState = 1;
                            // The pointer state is set to 1 and then to 0, so it ends at 0 before
                            // the quest list opens.
                            GameMain.getInstance().pointerState = 0;
                            GameConfig.player.openQuestList();
                            return;  // 提前返回，避免继续处理
                        }
                        if (GameMain.getInstance().isPointerIn(bagX - 16, iconBottomY - 16, 32, 32)) {
                        	dirty = true;
                            return;
                        }
                        // 聊天记录按钮
                        if (GameMain.getInstance().isPointerIn(iconRightEdge - 16, iconBottomY - 16, 32, 32)) {
                            ChatPanel.getInstance().setChannel((byte) 3);
                            CharacterScreen.getInstance().runCommand((byte) 42, "聊天记录");
                            CharacterScreen.getInstance().closing3 = true;
                            CharacterScreen.getInstance().updateItemCount();
                            return;
                        }
                        // 扩展按钮（切换展开状态）
                        if (GameMain.getInstance().isPointerIn(labelX - 16, bottomY - 16, 32, 32)) {
                            expanded = !expanded;
                            return;
                        }
                        // 技能栏展开/折叠开关
                        if (expanded == false && GameMain.getInstance().isPointerIn(barX - 11 + 176, GameConfig2.screenHeight - GameConfig2.skillBarBottom - 27, 26, 27)) {
                        	toggleTab();
                        	return;
                        }
                        // 技能栏区域点击
                        if (expanded == false && GameMain.getInstance().isPointerIn(barX - 10, GameConfig2.screenHeight - GameConfig2.skillBarBottom - 23, 8*cellSize+22, GameConfig2.skillBarHeight)) {
                            // 解析点击的技能槽位（每个格子宽22像素，开关按钮右侧的格子需减去开关宽度）
                        	int tempX = GameMain.getInstance().x;
                        	// The toggle button sits inside the bar's hit area. Without this
                        	// shift, every cell right of it would map to the wrong slot.
                        	if(GameMain.getInstance().x > barX - 11 + 176 + 26)
                        		tempX -= 26;
                        	// The slot index is (tempX - barX + 11) / 22 over 22-pixel cells. For
                        	// example, with barX = 100 a tap at x = 145 gives (145 - 100 + 11) /
                        	// 22 = 2. Taps right of the 26-pixel toggle (x > barX + 191) are
                        	// shifted left by 26 first, so x = 300 gives (274 - 89) / 22 = 8.
                        	byte slotIndex = (byte) ((tempX - barX + 11) / 22);
                            // 激活对应技能
                            activate((int) GameMain.getInstance().skillBarSlots[slotIndex]);
                            runCommandSlot(GameMain.getInstance().skillBarSlots[slotIndex]);
                            return;
                        }
                        // 地图区域点击
                        if (GameMain.getInstance().y <= GameConfig2.mapAreaBottom) {
                            byte menuIndex;
                            // A hovered slot consumes the tap. If canUse refuses, control breaks
                            // out instead of falling through to movement.
                            if ((menuIndex = pickHoveredSlot()) != -1) {
                                if (canUse((byte) 3, (byte) 1)) {
                                    DialogManager.instance.useSlot(menuIndex);
                                    return;
                                }
                                break;
                            }

                            ActionController gt = this;
                            byte[] mouseArea;
                            // 取得点击的地图格子
                            if ((GameConfig.player.standing || GameConfig.player.actionState == 1)
                                    && !GameConfig.player.busy
                                    && (mouseArea = GameMain.getInstance().getTouchedTile(true)) != null) {
                                boolean hasTeleported = false;
                                if (gt.isReachable(mouseArea[0], mouseArea[1], false)) {
                                    hasTeleported = GameConfig.player.findPath(mouseArea[0], mouseArea[1], true, false, (byte) 0);
                                    // 路径给出了替代目标时改为走向该目标
                                    if (GameConfig.player.pathTarget != null && hasTeleported) {
                                        mouseArea = GameConfig.player.pathTarget;
                                        hasTeleported = false;
                                        GameConfig2.pathRedirected = true;
                                    }
                                }
                                // 点击移动
                                if (!hasTeleported && GameConfig.player.movable) {
                                    if (mouseArea != null) {
                                        if (isAt(mouseArea[0], mouseArea[1])) {
                                            if (Settings.tapCancelsAuto) {
                                                // 取消自动战斗
                                                if (GameConfig.player.autoFight) {
                                                    GameConfig.player.autoFight = false;
                                                    GameConfig.player.autoTarget = -1;
                                                }
                                            }
                                            // 移动状态
                                            gt.clickedArea = 0;
                                            gt.hoverCol = mouseArea[0];
                                            gt.hoverRow = mouseArea[1];
                                            ++moveTick;
                                            // 根据点击点相对角色的方向选择光标帧
                                            ActionController sm = this;
                                            int x = GameMain.getInstance().x;
                                            int y = GameMain.getInstance().y;
                                            int pnx = GameConfig.player.pixelX - GameContext.getInstance().cameraX;
                                            // The -16 + 15 nets to a one-pixel upward shift of the
                                            // character's reference point.
                                            int pny = GameConfig.player.pixelY - GameContext.getInstance().cameraY - 16 + 15;
                                            // A tap directly above or below the character would
                                            // divide by zero. The large sentinel makes the slope
                                            // test below treat it as vertical.
                                            if (x == pnx)
                                                sm.fadeAmount = 999999.0f;
                                            else
                                                sm.fadeAmount = ((float) y - pny) / ((float) x - pnx);

                                            // A slope magnitude above 1 means the tap is more
                                            // vertical than horizontal. Frames 0–3 are used for up
                                            // and down, and frames 4–7 for left and right. The
                                            // parity of moveTick alternates between the two frames
                                            // of each pair on successive taps.
                                            if (sm.fadeAmount < -1.0f || sm.fadeAmount > 1.0f)
                                            {
                                                // Screen y grows downward, so y > pny means the tap
                                                // is below the character.
                                                if (y > pny)
                                                {
                                                    sm.cursorTile = moveTick % 2 == 0 ? 3 : 2;
                                                } else if (y <= pny)
                                                {
                                                    sm.cursorTile = moveTick % 2 == 0 ? 1 : 0;
                                                }
                                            } else
                                            {
                                                if (x < pnx)
                                                    sm.cursorTile = moveTick % 2 == 0 ? 5 : 4;
                                                else if (x >= pnx)
                                                    sm.cursorTile = moveTick % 2 == 0 ? 7 : 6;
                                            }

                                            if (GameConfig2.pathRedirected)
                                            {
                                                GameConfig2.showRedirect = true;
                                            }
                                        }
                                        // The alternate target is consumed once per tap, even when
                                        // isAt fails.
                                        GameConfig.player.pathTarget = null;
                                    }
                                    // Cleared on every walkable tap, so the redirect notice is
                                    // raised at most once per redirect.
                                    GameConfig2.pathRedirected = false;
                                }
                            }
                            return;
                        }
                        break;
                    } else {
                        GameConfig.player.openShop();
                        return;
                    }
                } else {
                    // This reads the shared instance's buffer, not necessarily this object's.
                    if (instance.colorBuffer[2] == 2) {
                        GameConfig.player.openQuestList();
                        return;
                    }
                    break;  // 否则跳出
                }
            case 1:
                if (GameMain.getInstance().isLeftSoftKey()) {
                    handleKey(65536);
                    return;
                } else if (GameMain.getInstance().isRightSoftKey()) {
                    handleKey(131072);
                    return;
                }
                // 点击底部槽位条
                if (GameMain.getInstance().isPointerIn(leftX, GameConfig2.screenHeight - barHeight + bottomPad, 9 * cellSize, 22)) {
                    byte slotIndex = (byte) ((GameMain.getInstance().x - leftX)
                            / cellSize);
                    // The slot table is indexed as skillBarSlots[i] + 13 * rowOffset, so each
                    // rowOffset step moves to the next block of 13 slots. Only an entry with kind
                    // 1 and id 8 acts like the left soft key.
                    if (GameContext.getInstance().slots[GameMain.getInstance().skillBarSlots[slotIndex] + 13
                            * rowOffset][4] == 1
                            && GameContext.getInstance().slots[GameMain.getInstance().skillBarSlots[slotIndex] + 13
                                    * rowOffset][0] == 8) {
                        handleKey(65536);
                        return;
                    }
                    break;
                }
                if (nodePoints != null
                        && GameMain.getInstance().isPointerIn(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight)) {
                    // 计算点击对应的地图坐标（相对于地图滚动偏移）
                    anchor[0] = (short) (GameMain.getInstance().x + GameContext.getInstance()
                            .mapScrollX);
                    anchor[1] = (short) (GameMain.getInstance().y + GameContext.getInstance().mapScrollY);
                    // 查找最近的节点（容差10）
                    byte mapX = (byte) WorldMap.findNearest(nodePoints, anchor, (byte) 10);
                    short cursorX = 0;
                    short cursorY = 0;
                    if (layerMode == 1)
                    {
                        cursorX = WorldMap.getInstance().selectedX;
                    	cursorY = WorldMap.getInstance().selectedY;
                    }
                    else if (layerMode == 2)
                    {
                        cursorX = WorldMap.getInstance().hoverX;
                    	cursorY = WorldMap.getInstance().hoverY;
                    }
                    WorldMap.getInstance().clampView(anchor[0], anchor[1], cursorX, cursorY);

                    if (mapX != -1) {
                        if (mapX != currentNode) {
                            // 首次指向不同节点：显示提示框
                            currentNode = mapX;
                            cellX = nodeIds[currentNode];
                            
                            // Node coordinates are map coordinates. The scroll offset is
                            // subtracted so the tooltip is placed in screen space.
                            int szx = (int) (nodePoints[currentNode][0] - GameContext.getInstance().mapScrollX);
                            int szy = (int) (nodePoints[currentNode][1] - GameContext.getInstance().mapScrollY);
                            
                            // One tooltip is reused across nodes and recreated only after a miss
                            // clears it.
                            if (assets == null) {
                            	assets = new Tooltip();
                            	assets.setVisible(true);
                            }

                    		assets.show(new String[]{labels[currentNode]}, (short)szx, (short)szy);
                        } else {
                            // 再次点击已聚焦的节点
                            handleKey(65536);
                        }
                        setColor(0, 4, 2);
                    } else {
                        // 未命中任何节点：隐藏提示框
                    	assets = null;
                        currentNode = -1;
                        cellX = -1;
                        setColor(0, 100, 2);
                    }
                }
                if (layerMode == 2 || layerMode == 1) {
                    // 检查触屏按键区域
                    for (int i = 0; i < GameUiConfig.touchZones.length; i++) {
                        if (GameMain.getInstance().isPointerIn(GameUiConfig.touchZones[i][0],
                                GameUiConfig.touchZones[i][1], GameUiConfig.touchZones[i][2],
                                GameUiConfig.touchZones[i][3])) {
                            handleKey(GameUiConfig.touchZones[i][4]);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    // --------------------- 飘字显示 ---------------------

    // 添加飘字（经验/金钱）
    public final void addReward(int value, int kind) {
        // The first entry starts with a rise offset of 1. Entries appended later keep offset 0
        // until something raises it, and drawRewards skips offset 0.
        if (cellPoints == null) {
            cellPoints = new int[1][3];
            cellPoints[0][2] = 1;      // 第3项为上浮偏移
        } else {
            int[][] oldArray = cellPoints;
            // The array grows by one per reward and keeps the existing entries in order.
            cellPoints = new int[oldArray.length + 1][3];
            System.arraycopy(oldArray, 0, cellPoints, 0, oldArray.length);
        }
        cellPoints[cellPoints.length - 1][0] = value;
        cellPoints[cellPoints.length - 1][1] = kind;
    }

    // 绘制飘字
    private void drawRewards(Graphics g) {
        // 默认画在角色右侧；角色位于地图右侧四分之一时改为右对齐画在左侧
        int x = GameConfig.player.pixelX - GameContext.getInstance().cameraX + 30;
        int y = GameConfig.player.pixelY - GameContext.getInstance().cameraY;
        int textAnchor = 20;                                      // 文字锚点
        if (GameConfig.player.tileX > WorldMap.getInstance().tileColsCount * 3 / 4) {
            x = GameConfig.player.pixelX - GameContext.getInstance().cameraX - 10;
            textAnchor = 24;
        }

        // Each entry is drawn higher by its own offset, so larger offsets appear further above the
        // character.
        for (int i = 0; i < cellPoints.length; i++) {
            // 上浮偏移大于0才绘制
            if (cellPoints[i][2] > 0) {
                if (cellPoints[i][1] == 0) {
                    // 经验
                	TextRenderer.drawText(g, new StringBuffer("经验").append(cellPoints[i][0]).toString(), x, y - cellPoints[i][2],
                            16773120, 15257595, textAnchor);
                } else {
                    // 金钱
                	TextRenderer.drawText(g, new StringBuffer("金钱").append(cellPoints[i][0]).toString(), x, y - cellPoints[i][2],
                            16747008, 15592917, textAnchor);
                }
            }
        }
    }

    // --------------------- 修饰横幅 ---------------------

    // 添加修饰横幅（仅在当前没有横幅时添加）
    public final void addLabel(String text) {
        // At most one banner exists at a time; a call made while one is showing is dropped.
        if (floatingLabels.isEmpty()) {
            floatingLabels.addElement(new FloatingEffect((byte) 5, (byte) 13, //
                    text, 0, labelYOffset));
            debugOverlay = true;
        }
    }

    // 绘制修饰横幅（角色上方）
    private void drawLabels(Graphics g) {
        int x = 0;
        int y = 0;                                                         // 文字锚点
        int startY = GameConfig.player.pixelY - GameContext.getInstance().cameraY + 12;
        // 根据角色朝向决定对齐方式
        byte kind = GameConfig.player.direction;
        ActionController self = this;
        
        // Only direction 4 selects left alignment. Every other direction, including 3, uses
        // center.
        byte align = this.alignCenter;

        if (kind == 3) {
            align = self.alignCenter;
        } else if (kind == 4) {
            align = self.alignLeft;
        }
        byte resolved = align;

        // Here y holds the Graphics anchor passed to paint, not a coordinate: 20 is TOP | LEFT at
        // x + 20, and 24 is TOP | RIGHT at x - 20.
        if (align == this.alignCenter) {
            x = GameConfig.player.pixelX - GameContext.getInstance().cameraX + 20;
            y = 20;
        } else if (resolved == alignLeft) {
            x = GameConfig.player.pixelX - GameContext.getInstance().cameraX - 20;
            y = 24;
        }
        // 依次绘制所有横幅
        for (int i = 0; i < floatingLabels.size(); i++) {
            ((FloatingEffect) floatingLabels.elementAt(i)).paint(g, //
                    x, startY, y);
        }
    }

    // 移除已结束的修饰横幅
    private void removeExpiredLabels() {
        if (floatingLabels != null) {
            int i = 0;
            // update() returning false marks a finished banner. The index is not advanced after a
            // removal, because the next element shifts into position i.
            while (i < floatingLabels.size()) {
                if (((FloatingEffect) floatingLabels.elementAt(i)).update()) {
                    i++;
                    continue;
                }
                floatingLabels.removeElementAt(i);
                // The flag set by addLabel is cleared when any banner expires.
                debugOverlay = false;
            }
        }
    }

    // --------------------- 聊天信息处理 ---------------------

    // 添加一条聊天消息：按类型着色，折行后加入聊天面板，并写入聊天历史
    public final void addChatMessage(String message, byte kind) {
        int color = 0;
        switch (kind) {
            case 1:
                color = 16711680;
                break;
            case 2:
                color = 5642007;
                break;
            case 3:
                color = 91905;
                break;
            case 4:
                color = 255;
                break;
            default:
                break;
        }
        // The panel receives the message wrapped to screen width, while the history below keeps
        // the unwrapped text.
        String[] lines = TextRenderer.wrapText(message, GameConfig2.screenWidth);
        if (listeners == null) {
            listeners = new Vector(1, 1);
        }
        for (byte i = 0; i < lines.length; i++) {
            ChatLine line;
            (line = new ChatLine()).color = color;
            line.text = lines[i];
            listeners.addElement(line);
        }
        // 聊天面板最多保留 10 行，移除最早的行
        byte overflow = (byte) (listeners.size() - 10);
        for (byte i = 0; i < overflow; i++) {
            listeners.removeElementAt(0);
        }
        if (GameContext.getInstance().chatHistory == null) {
            GameContext.getInstance().chatHistory = new Vector(1, 1);
        }
        ChatLine entry;
        (entry = new ChatLine()).color = color;
        entry.text = message;
        GameContext.getInstance().chatHistory.addElement(entry);
        // Only one old entry is dropped per call. This keeps the cap because each call adds
        // exactly one history entry.
        if (GameContext.getInstance().chatHistory.size() > GameConfig2.maxChatHistory) {
            GameContext.getInstance().chatHistory.removeElementAt(0);
        }
        // While the input form is showing, a new message hides it. If the chat-log screen (mode
        // 42) is open, the chat panel is reopened.
        if (GameMain.getInstance().inputForm != null) {
            GameMain.getInstance().setInputVisible(false);
            if (CharacterScreen.getInstance().getMode() == 42) {
                CharacterScreen.getInstance().closing3 = false;
                CharacterScreen.getInstance().updateItemCount();
                CharacterScreen.getInstance().openPanel((byte) 20);
            }
        }
    }

    // --------------------- 数据包分发 ---------------------

    // 处理收到的数据包并切换到相应界面
    public final void onPacket(NodeData packet) {
        try {
            // Packet handling is disabled for the duration of dispatch. The flag is restored after
            // the catch, so an exception inside still re-enables it.
            GameContext.getInstance().packetsEnabled = false;
            // Packets with codes 200000 and 700000 keep the current frameTicks; every other packet
            // resets it.
            if (packet.code != 200000 && packet.code != 700000) {
                frameTicks = 0;
            }
            if (GameContext.getInstance().packetStack == null) {
                GameContext.getInstance().packetStack = new Vector(1, 1);
            } else {
                // 栈顶为这些类型时先移除，只保留最新的一个
                if ((byte) ((NodeData) GameContext.getInstance().packetStack //
                        .elementAt(GameContext.getInstance().packetStack.size() - 1)).type == 12
                        || (byte) ((NodeData) GameContext.getInstance().packetStack
                                .elementAt(GameContext.getInstance().packetStack.size() - 1)).type == 13
                        || (byte) ((NodeData) GameContext.getInstance().packetStack
                                .elementAt(GameContext.getInstance().packetStack.size() - 1)).type == 16
                        || (byte) ((NodeData) GameContext.getInstance().packetStack
                                .elementAt(GameContext.getInstance().packetStack.size() - 1)).type == 17
                        || (byte) ((NodeData) GameContext.getInstance().packetStack
                                .elementAt(GameContext.getInstance().packetStack.size() - 1)).type == 15
                        || (byte) ((NodeData) GameContext.getInstance().packetStack
                                .elementAt(GameContext.getInstance().packetStack.size() - 1)).type == -12
                        || (byte) ((NodeData) GameContext.getInstance().packetStack
                                .elementAt(GameContext.getInstance().packetStack.size() - 1)).type == 14
                        || (byte) ((NodeData) GameContext.getInstance().packetStack
                                .elementAt(GameContext.getInstance().packetStack.size() - 1)).type == 22) {
                    GameContext.getInstance().packetStack
                            .removeElementAt(GameContext.getInstance().packetStack.size() - 1);
                }
            }
            // The new packet is always pushed, even for types the switch ignores.
            GameContext.getInstance().packetStack.addElement(packet);

            // The screen state is reset before dispatch, and again after the branch for types 11,
            // 14 and 22.
            CharacterScreen.getInstance().resetState2();
            // 根据包类型分发
            switch (packet.type) {
                case -12:
                    CharacterScreen.getInstance().runCommand((byte) -113, CharacterScreen
                            .getInstance().title);
                    CharacterScreen.getInstance().applyFilter((byte) -113);
                    break;
                case 0:
                    break;
                case 10:
                    CharacterScreen.getInstance().refreshStage();
                    break;
                case 11:
                case 14:
                case 22:
                    if (CharacterScreen.getInstance().closing2) {
                    	CharacterScreen.getInstance().refreshStage();
                        MessageManager sender = MessageManager.getInstance();
                        sender.request((short) 0, (short) 0, //
                                0);
                    	CharacterScreen.getInstance().runCommand((byte) 31, "邮寄钱物");
                    } else {
                    	CharacterScreen.getInstance().runCommand((byte) 1, GameContext.getInstance().menuTitle);
                    	CharacterScreen.getInstance().refreshStage();
                    }
                    
                	CharacterScreen.getInstance().resetState2();
                    break;
                case 12:
                	CharacterScreen.getInstance().runCommand((byte) -46, CharacterScreen
                            .getInstance().title);
                	CharacterScreen.getInstance().reloadList();
                    break;
                case 13:
                    if (CharacterScreen.getInstance().closing2) {
                    	CharacterScreen.getInstance().runCommand((byte) 31, "邮寄钱物");
                    } else {
                        // Subtype 10 and subtypes 21–25 open command -43; any other subtype opens
                        // -39.
                        if (packet.subType == 10
                                || (packet.subType == 21
                                        || packet.subType == 22 || packet.subType == 23
                                        || packet.subType == 24 || packet.subType == 25)) {
                        	CharacterScreen.getInstance().runCommand((byte) -43, GameContext.getInstance().menuTitle);
                        } else {
                        	CharacterScreen.getInstance().runCommand((byte) -39, //
                                GameContext.getInstance().menuTitle);
                        }
                    }
                    break;
                case 15:
                	CharacterScreen.getInstance().runCommand((byte) -127, CharacterScreen
                            .getInstance().title);
                	CharacterScreen.getInstance().setupDisplay((short) 0);
                	CharacterScreen.getInstance().itemType = 0;
                    break;
                case 16:
                    CharacterScreen.getInstance().runCommand((byte) -47, CharacterScreen
                            .getInstance().title);
                    CharacterScreen.getInstance().selectEntry();
                    break;
                case 17:
                	CharacterScreen.getInstance().runCommand((byte) -44, GameContext.getInstance().menuTitle);
                	GameContext.getInstance().menuState = 3;
                    break;
                case 23:
                	GameContext.getInstance().formCaption = packet.caption;
                	GameContext.getInstance().formLimit = packet.limit;
                	GameContext.getInstance().formText = packet.text;
                    ChatInputForm.getInstance().buildScreen((byte) 21);
                    break;
                default:
                    MessageManager.getInstance().request((short) 0, (short) 0, //
                            0);
                    break;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        GameContext.getInstance().packetsEnabled = true;
    }

    // --------------------- 实体 ---------------------

    // 根据 ID 查找实体
    public static Npc findItemById(int itemId) {
        Npc item;
        // 加锁访问全局实体表
        synchronized (GameContext.getInstance().npcTable) {
            item = (Npc) GameContext.getInstance().npcTable.get(new Integer(itemId));
        }
        return item;
    }

    // 按概率随机标记一个有图像且未被标记的实体，并记下其 id
    private void pickRandomDrop() {
        Random rand = new Random();
        int chance = Math.abs(rand.nextInt()) % 100;  // 0-99
        // The roll succeeds with a probability of dropChance × 10 percent; for example, 3 gives
        // 30%. A dropChance of 0 never passes, so the modulo below never sees zero.
        if (chance < dropChance * 10) {
            // target is in the range 0 to dropChance - 1 and picks the target-th eligible entry in
            // the table's enumeration order.
            byte target = (byte) (Math.abs(rand.nextInt()) % dropChance);
            byte current = 0;
            if (GameContext.getInstance().npcTable != null && !GameContext.getInstance().npcTable.isEmpty()) {
                Enumeration e = GameContext.getInstance().npcTable.elements();
                while (e.hasMoreElements()) {
                    Npc item = (Npc) e.nextElement();
                    if (item.sprite != null && item.marked == 0) {
                        // If fewer than target + 1 entities are eligible, nothing is marked and
                        // pendingItemId is unchanged.
                        if (current >= target) {
                        	item.marked = 1;
                       	 	pendingItemId = item.id;
                            break;
                        }
                        current++;
                    }
                }
            }
        }
    }

    // 判断当前地图与位置是否为给定值
    public final boolean isAt(int centerX, int centerY) {
        if (GameContext.getInstance().currentMap == null) {
            return false;
        }
        // The two arguments are compared against mapId and frameTicks.
        if (GameContext.getInstance().mapId != centerX) {
            return false;
        }
        if (frameTicks != centerY) {
            return false;
        }
        return true;
    }

    // --------------------- 界面状态 ---------------------

    // 检查当前界面是否为指定模式
    public static boolean isMenuOpen(int menuType) {
        if (CharacterScreen.instance == null) {
            return false;
        }
        if (CharacterScreen.getInstance().getMode() != menuType) {
            return false;
        }
        return true;
    }

    // 检查当前打开的菜单是否为指定类型
    public static boolean isQuestActive(int menuType) {
        if (GameMain.getInstance().openMenu == null) {
            return false;
        }
        if (MenuScreen2.getInstance().menuType != menuType) {
            return false;
        }
        return true;
    }

    // --------------------- 槽位 ---------------------

    // 将技能绑定到指定槽位（状态2）
    public final void equipSkill(int skillIndex, byte slot) {
        LevelInfo levelInfo = (LevelInfo) GameContext.getInstance().skillList.elementAt(skillIndex);
        int sid = levelInfo.id;
        short imgKey = levelInfo.iconId;
        String desc = levelInfo.name;
        byte srcSlot = levelInfo.slot;
        // Freeing the skill's previous slot first turns the binding into a move, so one skill
        // never occupies two slots.
        if (srcSlot != -1) {
            clearSlot(srcSlot);
        }
        // 清空目标槽位
        clearSlot(slot);
        GameContext.getInstance().slots[slot][0] = sid;
        GameContext.getInstance().slots[slot][1] = 0;
        GameContext.getInstance().slots[slot][2] = 0;
        // For a valid index, column 3 stores the position in skillList.
        if (skillIndex != -1) {
            GameContext.getInstance().slots[slot][3] = skillIndex;
        }
        GameContext.getInstance().slotIconIds[slot] = imgKey;
        GameContext.getInstance().slotIcons[slot] = ImageLoader.load(new StringBuffer(String.valueOf(imgKey)).toString(), ChatPanel.iconFolder());
        GameContext.getInstance().slotNames[slot] = desc;
        // Column 4 holds the slot kind: 2 for a skill, 3 for an item. Setting it last means it is
        // only written after the slot's other fields are filled.
        GameContext.getInstance().slots[slot][4] = 2;
        levelInfo.slot = slot;
        MessageManager.syncSlot((byte) 2, levelInfo.id, slot);
    }

    // 将物品绑定到指定槽位（状态3）
    public final void assignSlot(Integer skillId, byte slot) {
        SaveData saveData;
        if ((saveData = (SaveData) GameContext.getInstance().itemTable
                .get(skillId)).slot == slot) {
            return;
        }
        int id = saveData.id;
        short imgKey = saveData.iconId;
        String desc = saveData.name;
        byte oldSlot = saveData.slot;
        if (oldSlot != -1) {
            clearSlot(oldSlot);
        }
        // 目标槽位为技能，或在这些界面中为物品时，先清空
        if (GameContext.getInstance().slots[slot][4] == 2
                || (GameContext.getInstance().slots[slot][4] == 3
                        && (isMenuOpen(36) //
                                || isMenuOpen(38) //
                                || isMenuOpen(39)))) {
            clearSlot(slot);
        }
        GameContext.getInstance().slots[slot][0] = id;
        GameContext.getInstance().slots[slot][1] = 0;
        GameContext.getInstance().slots[slot][2] = 0;
        GameContext.getInstance().slots[slot][3] = 0;
        // An icon id of -1 leaves the slot's previous icon in place.
        if (imgKey != -1) {
            GameContext.getInstance().slotIconIds[slot] = imgKey;
            GameContext.getInstance().slotIcons[slot] = ImageLoader.load(new StringBuffer(String.valueOf(imgKey)).toString(), ChatPanel.iconFolder());
        }
        GameContext.getInstance().slotNames[slot] = desc;
        GameContext.getInstance().slots[slot][4] = 3;
        saveData.slot = slot;
        MessageManager.syncSlot((byte) 3, saveData.id, slot);
    }

    // 交换两个槽位的绑定
    public final void swapSlot(byte slotA, byte slotB) {
        swapSlotData(slotA, slotB);
        // The sync message is sent with the argument order (slotB, slotA).
        MessageManager.syncSlot((byte) 1, (int) slotB, slotA);
    }

    // --------------------- 状态图标 ---------------------

    // 预加载状态图片到缓存
    public final void loadStateImage(short imgKey) {
        if (duelsById == null) {
            duelsById = new Hashtable(1);
        }
        Image img;
        // Each image is loaded only once per id. A failed load is not cached, so it is retried on
        // the next call.
        if (!instance.duelsById.containsKey(new Short(imgKey))
                && (img = ImageLoader.load(new StringBuffer(String.valueOf(imgKey)).toString(), "states")) != null) {
            instance.duelsById.put(new Short(imgKey), img);
        }
    }

    // 获取状态图片
    public static Image getStateImage(short id) {
        // This requires the cache to exist, meaning loadStateImage or removeStatus has run at
        // least once.
        Image img = null;
        if (instance.duelsById.containsKey(new Short(id))) {
            img = (Image) instance.duelsById.get(new Short(id));
        }
        return img;
    }

    // 添加状态
    public final void addStatus(short statusId) {
        // statusId indexes the icon table. Duplicates are detected by icon id, so two statuses
        // sharing an icon show only once.
        short imgKey = GameUiConfig.statusIcons[statusId];
        if (iconIds != null) {
            for (int i = 0; i < iconIds.length; i++) {
                if (iconIds[i] == imgKey) {
                    return;
                }
            }
            // 状态 5 排在最前
            if (statusId == 5) {
                short[] temp = iconIds;
                iconIds = new short[temp.length + 1];
                System.arraycopy(temp, 0, iconIds, 1, temp.length);
                iconIds[0] = imgKey;
            } else {
                short[] temp = iconIds;
                iconIds = new short[temp.length + 1];
                System.arraycopy(temp, 0, iconIds, 0, temp.length);
                iconIds[iconIds.length - 1] = imgKey;
            }
        } else {
            iconIds = new short[] { imgKey };
        }
        loadStateImage(imgKey);
    }

    // 移除状态
    public final void removeStatus(short statusId) {
        short imgKey = GameUiConfig.statusIcons[statusId];
        if (iconIds == null) {
            return;
        }
        // 如果数组中只有一个，直接置空
        if (iconIds.length == 1 && iconIds[0] == imgKey) {
        	iconIds = null;
            return;
        }
        int target = -1;
        for (int i = 0; i < iconIds.length; i++) {
            if (iconIds[i] == imgKey) {
                target = i;
                break;
            }
        }
        if (target == -1) {
            return;
        }
        short[] temp = iconIds;
        iconIds = new short[iconIds.length - 1];
        // The array is rebuilt from the part before target and the part after it, so order is
        // preserved; each copy is skipped when its part is empty.
        if (target != 0) {
            System.arraycopy(temp, 0, iconIds, 0, target);
        }
        if (target != temp.length - 1) {
            System.arraycopy(temp, target + 1, iconIds, //
                    target, temp.length - target - 1);
        }
        short resetId = imgKey;
        ActionController st = this;
        if (duelsById == null) {
            st.duelsById = new Hashtable(1);
        }
        // The cached image for the removed icon is evicted, so a later addStatus loads it again.
        if (st.duelsById != null
                && instance.duelsById
                        .containsKey(new Short(resetId))) {
            ImageLoader.load(new StringBuffer(String.valueOf(resetId)).toString()
            		, "states");
            instance.duelsById.remove(new Short(resetId));
        }
    }

    // 重置指定物品所在槽位的冷却（同组槽位一并重置）
    public static void resetSkillCooldown(int skillId) {
        // The scan covers 26 slots and stops at the first item slot that holds this id.
        for (byte slot = 0; slot < 26; slot++) {
            if (GameContext.getInstance().slots[slot][4] != 3 || GameContext.getInstance().slots[slot][0] != skillId) {
                continue;
            }
            // The cooldown is reset by setting column 1 to the value in column 2.
            GameContext.getInstance().slots[slot][1] = GameContext.getInstance().slots[slot][2];
            // 该槽位有分组时，同组的同一物品槽位也一并重置
            if (GameContext.getInstance().slots[slot][3] != 0) {
                for (byte subSlot = 0; subSlot < 26; subSlot++) {
                    if (GameContext.getInstance().slots[subSlot][4] == 3
                            && GameContext.getInstance().slots[subSlot][3] == GameContext.getInstance().slots[slot][3]
                            && GameContext.getInstance().slots[subSlot][0] == skillId) {
                        GameContext.getInstance().slots[subSlot][1] = GameContext.getInstance().slots[subSlot][2];
                    }
                }
            }
            break;
        }
        // The action delay of 1500 is applied even when no slot matched.
        GameConfig.player.actionDelay = 1500;
    }
}
