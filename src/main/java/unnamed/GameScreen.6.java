package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Widget, GameUiConfig {
    public String title;
    private int anchorId;
    private static GameScreen instance;
    private short cooldown;
    private AnimatedSprite cursorSprite;
    private short[] nodeIds;
    private String[] labels;
    private byte currentNode;
    private int[][] cellPoints;
    private int counter, amountInputY;
    private Hashtable duelsById;
    private byte commandType;
    private static Tooltip assets;
    private int cols;
    private boolean frontScanEnabled = false;
    private boolean dirty = false;
    private boolean screenScanEnabled = false;
    private static byte[] pendingSale;
    private String levelRecordKey = "playerlevelnum";
    private static Vector pendingEvents = new Vector(1);
    private static Vector pendingRemovals = new Vector(1);

    private void collectCandidates(Building building) {
        if (frontScanEnabled) {
            addCandidate(pendingEvents, building, true);
        }
        // Both the dirty flag and screenScanEnabled feed the whole-view list, so either one alone
        // is enough to collect whole-view candidates.
        if (dirty || screenScanEnabled) {
            addCandidate(pendingRemovals, building, false);
        }
    }

    private void addCandidate(Vector vector, Building building, boolean potential) {
        byte objType = building.type;
        // Only types 1 to 5 become candidates, and only when their mapId differs from the player's
        // own, so the player never lists itself.
        if ((building.mapId != Hero.player.mapId) && ((objType == 1) || (objType == 3) || (objType == 2) || (objType == 4) || (objType == 5))) {
            StateHolder candidate = new StateHolder(this);
            // Squared tile distance, with no square root; for example dx=3, dy=4 gives 25. Only
            // the ordering of distances matters here.
            candidate.size = (int) (ArrayUtil.power(building.tileX - Hero.player.tileX, 2) + ArrayUtil.power(building.tileY - Hero.player.tileY, 2));
            candidate.value = building.mapId;
            candidate.level = building.type;
            candidate.text = building.label;
            candidate.kind = building.tileX;
            candidate.mode = building.tileY;
            candidate.enabled = building.active;
            // Priority order is 3 for types 3 and inactive 2, then 2 for type 1, 1 for active type
            // 2, and 0 for types 4 and 5. A higher flag sorts nearer the front of the list.
            int priority = -1;

            if ((((byte)(((StateHolder) candidate).level)) == 3)) {
                priority = 3;
            }
            if ((((byte)(((StateHolder) candidate).level)) == 2)) {
                if (((boolean)(((StateHolder) candidate).enabled))) {
                    priority = 1;
                } else {
                    priority = 3;
                }
            }
            if ((((byte)(((StateHolder) candidate).level)) == 1)) {
                priority = 2;
            }
            if ((((byte)(((StateHolder) candidate).level)) == 4) || (((byte)(((StateHolder) candidate).level)) == 5)) {
                priority = 0;
            }
            candidate.flag = (byte) priority;

            building.getClass();
            building.getClass();

            if (hitTestArea(((StateHolder) candidate).kind, ((StateHolder) candidate).mode, potential)) {
                int count = vector.size();
                if (count == 0) {
                    vector.addElement(candidate);
                } else {
                    // sorted by priority first, then by distance
                    for (int i = 0; i < count; i++) {
                        StateHolder test = (StateHolder) vector.elementAt(i);
                        if ((((StateHolder) candidate).flag > ((StateHolder) test).flag) || ((((StateHolder) candidate).flag == ((StateHolder) test).flag) && (((StateHolder) candidate).size < ((StateHolder) test).size))) {
                            vector.insertElementAt(candidate, i);
                            break;
                        } else if (i == count - 1) {
                            vector.addElement(candidate);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the index of the chosen candidate, or -1. In strict mode it takes the first entry at
     * or after the start index that fits the flag bounds. Otherwise it takes the entry with the
     * smallest squared distance under 49.
     */
    private static int pickCandidate(Vector events, int priority, int minPriority, int maxPriority, boolean strict) {
        int count = events.size();
        int i =  -1;
        if (count != 0) {
            i =  -1;
            // 49 is 7 squared, so non-strict mode only picks candidates closer than that squared
            // distance.
            int closest = 49;
            // If the start index has run past the end of the list, selection wraps to the front.
            if (priority >= count) {
                priority = 0;
            }
            boolean hasApplicable = false;
            if (strict) {
                for (int j = 0; j < count; j++) {
                    StateHolder event = (StateHolder) events.elementAt(j);
                    // A maxPriority of -1 means no upper bound, and then only the start index and
                    // minPriority apply. When maxPriority >= 0 this test ignores the start index
                    // and minPriority.
                    if (((j >= priority) && (((StateHolder) event).flag >= minPriority) && (maxPriority ==  -1)) || ((maxPriority >= 0) && (((StateHolder) event).flag <= maxPriority))) {
                        hasApplicable = true;
                        break;
                    }
                }
                // When nothing at or after the start index fits, restart from index 0 so that
                // cycling wraps around.
                if (!hasApplicable) {
                    priority = 0;
                }
            }

        for (int k = 0; k < count; k++) {
        StateHolder eventB = (StateHolder) events.elementAt(k);

        if (!(k >= priority)) {
        continue;
        }
        if (!(((StateHolder) eventB).flag >= minPriority)) {
        continue;
        }
        byte priorityB = 0;

        priorityB =((StateHolder) eventB).flag;

        int distance = 49;

        distance =((StateHolder) eventB).size;

        if (strict) {
        if (((priorityB >= minPriority) && (maxPriority ==  -1)) || ((maxPriority >= 0) && (priorityB <= maxPriority))) {
        i = k;
        break;
        }
        } else if (distance < closest) {
        closest = distance;
        i = k;
        }
        }
        StateHolder found;
        // The stored type picks which table the id is looked up in. If that table is null, no
        // target is selected.
        if ((i != -1) && ((found =(StateHolder) events.elementAt(i)) != null)) {
        byte objKind = found.level;
        int markerId = found.value;

        if ((objKind == 2) && (GameContext.getInstance().actorTable != null)) {
        Actor target = (Actor)GameContext.getInstance().actorTable.get(new Integer(markerId));
        Hero.player.selectTarget((Building) target);
        } else if ((objKind == 3) && (GameContext.getInstance().monsterTable != null)) {
        Monster monster = (Monster)GameContext.getInstance().monsterTable.get(new Integer(markerId));
        Hero.player.selectTarget((Monster) monster);
        } else if ((objKind == 1) && (GameContext.getInstance().npcTable != null)) {
        Npc sprite = (Npc)GameContext.getInstance().npcTable.get(new Integer(markerId));
        Hero.player.selectTarget((Npc) sprite);
        } else if ((objKind == 4) && (GameContext.getInstance().nameTable != null)) {
        BagActor bag = (BagActor)GameContext.getInstance().nameTable.get(new Integer(markerId));
        Hero.player.selectTarget((BagActor) bag);
        } else if ((objKind == 5) && (GameContext.getInstance().iconTable != null)) {
        Trap item = (Trap)GameContext.getInstance().iconTable.get(new Integer(markerId));
        Hero.player.selectTarget((Trap) item);
        }
        }
        } else if (GameContext.getInstance().selectedIndex >= 0) {
        Hero.player.clearTarget();
        }
        return i;
    }

    private Vector describeResistances(byte[] typePool, byte[] resistTypes, short[] resistValues) {
        byte magicIdx = 2;
        byte elemIdx = 0;

        if (typePool != null) {
            // More than 4 pool entries reads index 3, exactly 4 reads index 1, and fewer shows no
            // bonus column.
            elemIdx =  (byte)((typePool.length > 4) ?  2 : (typePool.length == 4) ? 1 : 0);
        }

        if (elemIdx == 2) {
            magicIdx = 3;
        } else if (elemIdx == 1) {
            magicIdx = 1;
        }

        Vector desc = new Vector(1, 1);

        StringBuffer elementStr = null;

        // Type codes 20 to 24 are looked up in order, so the lines always come out in this fixed
        // order. A code that is missing adds no line.
        byte lookUpTypeVal = indexOfByte((byte) 20, resistTypes);

                if (lookUpTypeVal != -1) {
                    elementStr = new StringBuffer();
                    elementStr.append("+");
                    elementStr.append(resistValues[lookUpTypeVal]);
                    if ((elemIdx != 0) && (typePool[magicIdx] > 0)) {
                        // The bonus is value * pool * 10 / 100, rounded half up. For example,
                        // value 12 and pool 3 give (360 + 50) / 100 = 4.
                        int bonus = (((resistValues[lookUpTypeVal] * typePool[magicIdx] * 10) + 50) / 100);
                        elementStr.append("(");
                        elementStr.append(bonus);
                        elementStr.append(")");
                    }
                    elementStr.append(" 神圣抗性");
                    desc.addElement(elementStr.toString());
                }

        lookUpTypeVal = indexOfByte((byte) 21, resistTypes);
                if (lookUpTypeVal != -1) {
                    elementStr = new StringBuffer();
                    elementStr.append("+");
                    elementStr.append(resistValues[lookUpTypeVal]);
                    if ((elemIdx != 0) && (typePool[magicIdx] > 0)) {
                        int bonus = (((resistValues[lookUpTypeVal] * typePool[magicIdx] * 10) + 50) / 100);
                        elementStr.append("(");
                        elementStr.append(bonus);
                        elementStr.append(")");
                    }
                    elementStr.append(" 暗影抗性");
                    desc.addElement(elementStr.toString());
                }

        lookUpTypeVal = indexOfByte((byte) 22, resistTypes);
                if (lookUpTypeVal != -1) {
                    elementStr = new StringBuffer();
                    elementStr.append("+");
                    elementStr.append(resistValues[lookUpTypeVal]);
                    if ((elemIdx != 0) && (typePool[magicIdx] > 0)) {
                        int bonus = (((resistValues[lookUpTypeVal] * typePool[magicIdx] * 10) + 50) / 100);
                        elementStr.append("(");
                        elementStr.append(bonus);
                        elementStr.append(")");
                    }
                    elementStr.append(" 火抗性");
                    desc.addElement(elementStr.toString());
                }

        lookUpTypeVal = indexOfByte((byte) 23, resistTypes);
                if (lookUpTypeVal != -1) {
                    elementStr = new StringBuffer();
                    elementStr.append("+");
                    elementStr.append(resistValues[lookUpTypeVal]);
                    if ((elemIdx != 0) && (typePool[magicIdx] > 0)) {
                        int bonus = (((resistValues[lookUpTypeVal] * typePool[magicIdx] * 10) + 50) / 100);
                        elementStr.append("(");
                        elementStr.append(bonus);
                        elementStr.append(")");
                    }
                    elementStr.append(" 水抗性");
                    desc.addElement(elementStr.toString());
                }

        lookUpTypeVal = indexOfByte((byte) 24, resistTypes);
                if (lookUpTypeVal != -1) {
                    elementStr = new StringBuffer();
                    elementStr.append("+");
                    elementStr.append(resistValues[lookUpTypeVal]);
                    if ((elemIdx != 0) && (typePool[magicIdx] > 0)) {
                        int bonus = (((resistValues[lookUpTypeVal] * typePool[magicIdx] * 10) + 50) / 100);
                        elementStr.append("(");
                        elementStr.append(bonus);
                        elementStr.append(")");
                    }
                    elementStr.append(" 土抗性");
                    desc.addElement(elementStr.toString());
                }
        return desc;
    }

    /**
     * The index is a byte, so only the first 127 entries can be found. A null list returns -1.
     */
    public static byte indexOfByte(byte targetByte, byte[] list) {
        if (list != null) {
            for (byte byteIndex = 0; byteIndex < list.length; byteIndex++) {
                if (list[byteIndex] == targetByte) {
                    return byteIndex;
                }
            }
            return  -1;
        } else {
            return  -1;
        }
    }
    /**
     * Returns 0 both when the key is absent and when the stored value is 0.
     */
    public static short lookupShortValue(byte targetByte, byte[] targetList, short[] valueList) {
        byte byteIndex = indexOfByte(targetByte, targetList);
        short shortVal = 0;
        if (byteIndex ==  -1) {
            shortVal = 0;
        } else {
            shortVal = valueList[byteIndex];
        }
        return shortVal;
    }

    /**
     * There are 26 slots and each row has 6 ints. Column 4 holds the state: 0 is empty, 1 is a
     * skill, 2 is a pending item and 3 is a coded item. The rows of slotStates must have at least
     * 5 columns.
     */
    public final void initSlots(int[][] slotStates, short[] itemCodes, String[] itemTexts) {
        GameContext.getInstance().gridData = new int[26][6];
        GameContext.getInstance().gridImages = new Image[26];
        GameContext.getInstance().gridNames = new String[26];
        GameContext.getInstance().gridValues = new short[26];

        boolean isSlotItem = false;
        for (byte i = 0; i < 26; i++) {
            if (slotStates[i][4] == 2) {

                // Item slots are kept only while a pending item list exists; without one they are
                // reset to empty.
                if (GameContext.getInstance().pendingItems != null) {
                    isSlotItem  = true;
                } else {
                    slotStates[i][4] = 0;
                }

            } else if (slotStates[i][4] == 3) {
                GameContext.getInstance().gridValues[i] = itemCodes[i];
                GameContext.getInstance().gridImages[i] = ImageLoader.loadImage(new StringBuffer(String.valueOf(itemCodes[i])).toString(), ChatPanel.itemImageSource());
                GameContext.getInstance().gridNames[i] = itemTexts[i];
            }
            // The copy keeps the state after the reset above, so a dropped item slot is stored as
            // empty.
            for (byte j = 0; j < slotStates[i].length; j++) {
                GameContext.getInstance().gridData[i][j] = slotStates[i][j];
            }
        }

        if (isSlotItem) {
            rebindSlots();
        }
        refreshSlotLabels();
    }

    /**
     * Every pending item is unbound first, then re-linked by id. Any item slot whose id is no
     * longer pending is cleared.
     */
    public final void rebindSlots() {
        if (GameContext.getInstance().pendingItems != null) {
            for (int k = 0; k < GameContext.getInstance().pendingItems.size(); k++) {
                LevelInfo item = (LevelInfo) GameContext.getInstance().pendingItems.elementAt(k);
                item.slot = -1;
            }
        }
        for (byte j = 0; j < 26; j++) {
            if (GameContext.getInstance().gridData[j][4] != 2) {
            continue;
            }
            boolean isFound = false;
            // This assumes pendingItems is not null. It is reached only after initSlots has seen a
            // non-null list, or when a caller guarantees one.
            for (int l = 0; l < GameContext.getInstance().pendingItems.size(); l++) {
                LevelInfo item = (LevelInfo)GameContext.getInstance().pendingItems.elementAt(l);

            if (item.id ==((int)(GameContext.getInstance().gridData[j][0]))) {
            // Column 3 caches the item's position in the pending list. clearSlot later checks it
            // against the id before unbinding.
            GameContext.getInstance().gridData[j][3] = l;  //index of item in pending list of items
            GameContext.getInstance().gridData[j][4] = 2;
            GameContext.getInstance().gridData[j][1] = 0;
            GameContext.getInstance().gridData[j][2] = 0;
            GameContext.getInstance().gridImages[j] = ImageLoader.loadImage(new StringBuffer(String.valueOf(item.amount)).toString(), ChatPanel.itemImageSource());
            GameContext.getInstance().gridValues[j] = item.amount;
            GameContext.getInstance().gridNames[j] = item.label;
            item.slot = j;
            isFound = true;
            break;
            }
            }
            if (!isFound) {
                clearSlot(j);
            }
        }
    }

    private void refreshSlotLabels() {
        for (byte i = 0; i < 26; i++) {
            if (GameContext.getInstance().gridData[i][4] == 1) {
                GameContext.getInstance().gridValues[i] = mapSlotKey((byte)(GameContext.getInstance().gridData[i][0]));
                GameContext.getInstance().gridImages[i] = ImageLoader.loadImage(new StringBuffer(String.valueOf(mapSlotKey((byte)(GameContext.getInstance().gridData[i][0])))).toString(), ChatPanel.skillImageSource());
                GameContext.getInstance().gridNames[i] = getSlotName((byte)(GameContext.getInstance().gridData[i][0]));
            }
        }
    }

    private void clearSlot(byte slot) {
        // The item is unbound only when the cached index is still in range and still holds the
        // same id, because the pending list may have shifted since.
        if (GameContext.getInstance().gridData[slot][4] == 2) {
            int k = GameContext.getInstance().gridData[slot][3];
            if (k < GameContext.getInstance().pendingItems.size()) {
                int i1 = GameContext.getInstance().gridData[slot][0];
                if (i1 == ((LevelInfo)GameContext.getInstance().pendingItems.elementAt(k)).id) {
                ((LevelInfo)GameContext.getInstance().pendingItems.elementAt(k)).slot =  -1;
                }
            }
        } else if (GameContext.getInstance().gridData[slot][4] == 3) {
            // Duel references to this slot are dropped only while one of menus 36, 38 or 39 is
            // open.
            boolean selectingTarget = isMenuOpen(36) || isMenuOpen(38) || isMenuOpen(39);
            if (selectingTarget) {
                Enumeration duels = GameContext.getInstance().duelTable.elements();
                while (duels.hasMoreElements()) {
                    SaveData duel = (SaveData) duels.nextElement();
                    if (duel.slotIndex == slot) {
                        duel.slotIndex = -1;
                    }
                }
            }
        }
        GameContext.getInstance().gridData[slot][4] = 0;
        GameContext.getInstance().gridData[slot][0] = 0;
        GameContext.getInstance().gridData[slot][1] = 0;
        GameContext.getInstance().gridData[slot][2] = 0;
        GameContext.getInstance().gridData[slot][3] = 0;
        GameContext.getInstance().gridImages[slot] = null;
        GameContext.getInstance().gridValues[slot] = 0;
        GameContext.getInstance().gridNames[slot] = null;
    }

    /**
     * Only coded-item slots (state 3) accept these parameters; other states ignore the call.
     */
    public static void setSlotParams(byte slot, int param1, int param2, int param3) {
        if (GameContext.getInstance().gridData[slot][4] == 3) {
            GameContext.getInstance().gridData[slot][1] = param1;
            GameContext.getInstance().gridData[slot][2] = param2;
            GameContext.getInstance().gridData[slot][3] = param3;
        }
    }

    /**
     * A skill may be bound only once, so any other slot already holding this skill id is cleared
     * before the new slot is set.
     */
    private void assignSlot(byte bindSlot, byte bindTypeId) {
        for (byte i1 = 0; i1 < 26; i1++) {
            if (GameContext.getInstance().gridData[i1][4] == 1) {
                if (GameContext.getInstance().gridData[i1][0] == bindTypeId) {
                    clearSlot((byte) i1);
                    break;
                }
            }
        }
        clearSlot(bindSlot);

        GameContext.getInstance().gridData[bindSlot][0] = bindTypeId;       // bound slot Id
        GameContext.getInstance().gridData[bindSlot][1] = 0;
        GameContext.getInstance().gridData[bindSlot][2] = 0;
        GameContext.getInstance().gridData[bindSlot][3] = 0;
        GameContext.getInstance().gridValues[bindSlot] = (byte) GameContext.getInstance().gridData[bindSlot][0];
        GameContext.getInstance().gridImages[bindSlot] = ImageLoader.loadImage(new StringBuffer(String.valueOf(mapSlotKey((byte)(GameContext.getInstance().gridData[bindSlot][0])))).toString(), ChatPanel.skillImageSource());
        GameContext.getInstance().gridNames[bindSlot] = getSlotName(bindTypeId);
        // The state is written last so that clearSlot, called above, still sees the old state and
        // unbinds it correctly.
        GameContext.getInstance().gridData[bindSlot][4] = 1;
    }

    /**
     * The first 4 entries of bindings13 are slot indices 0 to 12 in the first row of 13. The
     * matching slot 13 higher in the second row is cleared too. Nothing is sent if every binding
     * already matches.
     */
    public final void syncBindings(byte[] bindings13) {
        boolean needsUpdate = false;

        for (byte m = 0; m < 4; m++) {
            if (GameMain.getInstance().bindings[m] != GameMain.bindingFor(bindings13[m])) {
                needsUpdate = true;
                break;
            }
        }

        if (!needsUpdate) {
        return;
        }

        for (byte k1 = 0; k1 < 4; k1++) {
            byte i2 = 0;
            // Only the first row of 13 slots is searched for the old slot of skill k1+1.
            for (i2 = 0; i2 < 13; i2++) {
                if ((GameContext.getInstance().gridData[i2][4] != 1) ||
                    (GameContext.getInstance().gridData[i2][0] != k1 + 1)) {
                    continue;
                }
                clearSlot(i2);
                break;
            }
            clearSlot(bindings13[k1]);
            clearSlot((byte) (13 + bindings13[k1]));
            assignSlot(bindings13[k1], (byte)(k1 + 1));
            GameMain.getInstance().bindings[k1] = GameMain.bindingFor(bindings13[k1]);
        }
        GameMain.getInstance().resetBindings();
        byte[] sendBindings = bindings13;
        try {
            // Packet 1044 carries the whole binding array, one byte per entry. An IOException is
            // only printed, while the local change stays in place.
            DataOutputStream dos = NetworkManager.beginPacket((short) 1044);
            for (byte i22 = 0; i22 < sendBindings.length; i22++) {
                dos.writeByte(sendBindings[i22]);
            }
            NetworkManager.getInstance().flushBuffer();
            return;
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        }
    }

    public static String describeSlotPosition(byte slot) {
        String slotNumStr = "";
        byte hotkeyNum = 0;
        // The slot is taken modulo 13, so both rows map to the same key label. Positions 9 to 12
        // get direction labels and the rest get the numbers 1 to 9.
        hotkeyNum = (byte)(slot % 13);
        switch (hotkeyNum) {
            case 9:
                slotNumStr = new StringBuffer("\u4e0a").append(slotNumStr).toString();
                break;
            case 10:
                slotNumStr = new StringBuffer("\u5de6").append(slotNumStr).toString();
                break;
            case 11:
                slotNumStr = new StringBuffer("\u53f3").append(slotNumStr).toString();
                break;
            case 12:
                slotNumStr = new StringBuffer("\u4e0b").append(slotNumStr).toString();
                break;
            // A negative slot gives -1 after the modulo, so it yields an empty label.
            case  -1:
                return "";
            default:
                slotNumStr = new StringBuffer(String.valueOf(hotkeyNum + 1)).append(slotNumStr).toString();
                break;
        }
        return slotNumStr;
    }
    public static void openPrompt(byte shortItemIndex, String itemName) {
        ChatPanel.getInstance().setState(4);
        ChatPanel.getInstance().setMode((byte) 3);
        CharacterScreen.getInstance().resetState2();
        CharacterScreen.getInstance().runCommand(shortItemIndex, itemName);
    }

    private static String getSlotName(byte slot) {
        CharacterScreen.getInstance().labelNames = TextLabels.teamListNames;
        for (int k1 = 0; k1 < TextLabels.indexBytesB.length; k1++) {
            if (TextLabels.indexBytesB[k1] == slot) {
                return TextLabels.teamListNames[k1];
            }
        }
        // Ids that are not remapped fall back to a direct index, so the slot must lie within
        // labelNames.
        return CharacterScreen.getInstance().labelNames[slot];
    }

    private static byte mapSlotKey(byte slot) {
        for (int k1 = 0; k1 < TextLabels.indexBytesB.length; k1++) {
            if (TextLabels.indexBytesB[k1] == slot) {
                return TextLabels.indexBytesA[k1];
            }
        }
        return slot;
    }

    public static void enqueueRecord(byte shortItemIndex, byte shortItemId, byte shortSelectedIndex, byte aState) {
        byte[] record =  {
            shortItemIndex, shortItemId, shortSelectedIndex, aState
        };

        if (GameContext.getInstance().pendingRecords == null) {
            GameContext.getInstance().pendingRecords = new Vector(1, 1);
        }
        GameContext.getInstance().pendingRecords.addElement(record);
    }

    public static boolean saleActive = false;


    /**
     * pendingSale is set even when there is nothing to sell. flushPendingAction later consumes it
     * and clears saleActive.
     */
    public static void beginSale(byte state, byte packedCount, byte shortItemId, byte shortItemIndex, byte pageMode) {

        if (GameContext.getInstance().saleTable != null) {
        openPrompt((byte) -11, TextLabels.saleNames[0]);
        CharacterScreen.getInstance().showShopItems((Hashtable) GameContext.getInstance().saleTable.
                                    get(new Integer(0)),
                                    GameContext.getInstance().saleView.getEntries());
                                    CharacterScreen.getInstance().setCommand(1, 100, 2);
                                } else {
                                    GameMain.getInstance().showMessage("无商品出售");
                                }
        pendingSale = new byte[5];
        pendingSale[0] = state;
        pendingSale[1] = packedCount;
        pendingSale[2] = 0;
        pendingSale[3] = 0;
        pendingSale[4] = 0;
        saleActive = true;
    }

    /**
     * Dispatches on the stored state code: 4 opens the menu and drops queued records, 7 runs the
     * stored command, and 2 only changes the chat state. The pending sale is cleared in every
     * case.
     */
    public static void flushPendingAction() {


        if (pendingSale != null) {
            byte codeA = pendingSale[0];
            byte codeB = pendingSale[1];
            if (codeA == 4) {
                ChatPanel.getInstance().setState(3);
                ChatPanel.getInstance().setMode((byte) 4);
                MenuScreen2.getInstance().open((byte) 0);
                GameContext.getInstance().pendingRecords = null;
            } else if (codeA == 7) {
                ChatPanel.getInstance().setState(3);
                // This relies on the static instance already being set; otherwise state 7 fails
                // here.
                instance.applyCommand(codeB);
            } else if (codeA == 2) {
                ChatPanel.getInstance().setState(3);
            }
        }
        pendingSale = null;
        saleActive = false;
    }

    private static void clearVector(Vector vector) {
        if (vector != null) {
            vector.removeAllElements();
        }
    }

    // Tests whether the tile lies inside the scan area: in front of the player, or the whole view
    public final boolean hitTestArea(byte width, byte height, boolean useLOS) {
        boolean inRange;

        // Front scan uses a span of 7 tiles ahead of the facing. Full scan uses 14 and is then
        // replaced by the whole view.
        byte edgeSpan = 7;

        if (!useLOS) {
            edgeSpan = 14;
        }

        int[] coords = new int[4];
        byte baseX = (byte)Hero.player.tileX;
        byte baseY = (byte)Hero.player.tileY;
        // Facing 1 places the box above the player, 2 below, 3 to the left and 4 to the right.
        // Facing in any other direction leaves the box at zero.
        if (Hero.player.facing == 1) {
            if (useLOS) {
                coords[0] = baseX - edgeSpan / 2;
                coords[1] = baseY - edgeSpan;
            } else {
                coords[0] = baseX - edgeSpan / 2;
                coords[1] = baseY - edgeSpan / 2;
            }
            coords[2] = coords[0] + edgeSpan;
            coords[3] = coords[1] + edgeSpan;
        } else
        if (Hero.player.facing == 2) {
            if (useLOS) {
                coords[0] = baseX - edgeSpan / 2;
                coords[1] = baseY;
            } else {
                coords[0] = baseX - edgeSpan / 2;
                coords[1] = baseY - edgeSpan / 2;
            }
            coords[2] = coords[0] + edgeSpan;
            coords[3] = coords[1] + edgeSpan;
        } else
        if (Hero.player.facing == 3) {
            if (useLOS) {
                coords[0] = baseX - edgeSpan;
                coords[1] = baseY - edgeSpan / 2;
            } else {
                coords[0] = baseX - edgeSpan / 2;
                coords[1] = baseY - edgeSpan / 2;
            }
            coords[2] = coords[0] + edgeSpan;
            coords[3] = coords[1] + edgeSpan;
        } else
        if (Hero.player.facing == 4) {
            if (useLOS) {
                coords[0] = baseX;
                coords[1] = baseY - edgeSpan / 2;
            } else {
                coords[0] = baseX - edgeSpan / 2;
                coords[1] = baseY - edgeSpan / 2;
            }
            coords[2] = coords[0] + edgeSpan;
            coords[3] = coords[1] + edgeSpan;
        }

        // Clamp to the visible tiles. The pixel position divided by 16 gives the tile, so posX 320
        // is tile 20.
        coords[0] = Math.max(coords[0], GameContext.getInstance().posX / 16);
        coords[1] = Math.max(coords[1], GameContext.getInstance().posY / 16);
        coords[2] = Math.min(coords[2], (GameContext.getInstance().posX + WorldMap.getInstance().viewTileW) / 16);
        coords[3] = Math.min(coords[3], (GameContext.getInstance().posY + WorldMap.getInstance().viewTileH) / 16);
        if (!useLOS) {
            coords[0] = GameContext.getInstance().posX / 16;
            coords[1] = GameContext.getInstance().posY / 16;
            coords[2] = (GameContext.getInstance().posX + WorldMap.getInstance().viewTileW) / 16;
            coords[3] = (GameContext.getInstance().posY + WorldMap.getInstance().viewTileH) / 16;
        }
        // The corners become width and height because rectContains takes x, width, y and height.
        coords[2] -= coords[0];
        coords[3] -= coords[1];

        inRange = ArrayUtil.rectContains(coords, width, 1, height, 1, 0);
                return inRange ;
    }

}
