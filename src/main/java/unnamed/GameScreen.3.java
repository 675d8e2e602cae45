package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameScreen implements Widget, GameUiConfig {
    public byte state;
    public byte selectedSlot = -1;
    private short cooldown = 0;
    public boolean paused;
    public String title;
    public int hitPoints;
    private boolean duelStarted;
    private int duelPlayerId;
    private int duelTimeLeft;
    private int duelCountdown;
    private int duelNoticeInterval;
    private static GameScreen instance;
    private boolean isLocked = false;
    public boolean warningVisible;
    private int warningTimer;
    private boolean warningActive = false;
    public byte minLevel = 3;
    private short blockTimer;
    private AnimatedSprite cursorSprite;
    private String[] labels;
    private byte labelIndex;
    private short[] shortcutIds;
    public short cellX;
    public short cellY;
    private int[][] ripples;
    public byte autoFightMode;
    private int autoSelectTimer;
    private int lockedMonsterId;
    public boolean autoFightPaused;
    private int autoFightCounter;
    private short[] iconIds;
    private Hashtable duelsById;
    private byte selectedIndex;
    private byte anchorPoint;
    private int tapMilliseconds;
    private boolean autoTargeting = false;
    private boolean selectPrevious = false;
    private boolean selectNext = false;
    private boolean thresholdFlag = false;
    public byte offsetX;
    public byte offsetY;
    private AnimatedSprite monsterHeadLoading;
    private AnimatedSprite monsterHeadButton;
    private AnimatedSprite activeUnit = null;
    private int anchorId = -1;
    private int idleDelay;
    private AnimatedSprite[] cLinkNumbers;
    public AnimatedSprite[] skillBars;
    private int mapBoxHeight;
    private boolean expanded;
    private Vector eventQueue;
    private byte hours;
    private byte minutes;
    private byte seconds;
    private short millis;
    private static Vector autoCandidates = new Vector(1);
    private static Vector selectCandidates = new Vector(1);
    public static int selectedCandidate = -1;

    public final void action(int elapsed) {
        // Each frame runs input first, then entity updates, then targeting, timers and animations.
        // Any exception skips the rest of the frame but leaves the screen running.
        try {
            WorldMap.getInstance().action(elapsed);
            // Input is read only while the screen is locked in. Otherwise automatic targeting is
            // turned off for this frame.
            if (isLocked) {
                GameContext.getInstance();
                autoTargeting = false;
                selectPrevious = false;
                selectNext = false;
                // Automatic targeting is asked for only when the setting is on, mapMode is 1, the
                // screen is not paused and no dialog is open.
                if (Settings.autoTarget && GameConfig.game.mapMode == 1 && !instance.paused
                        && !GameConfig2.dialogOpen) {
                    autoTargeting = true;
                }
                switch (state) {
                case 0:
                    if (!isKeyAllowed(GameMain.getInstance().getKeyCode())) {
                        if (GameMain.getInstance().isKeyReleased(131072)) {
                            GameMain.getInstance().rightSoftKeyState = 0;
                            GameConfig.game.openMenu();
                            break;
                        }
                        if (GameMain.getInstance().isKeyPressed(131072)) {
                            GameMain.getInstance().rightSoftKeyState = 1;
                            break;
                        }
                        if (!GameMain.getInstance().isKeyReleased(65536)
                                && !GameMain.getInstance().isKeyReleased(262144)) {
                            if (!GameMain.getInstance().isKeyPressed(2048)
                                    && (!GameMain.getInstance().isKeyReleased(262144)
                                            || GameContext.getInstance().targetId > 0)) {
                                if (GameMain.getInstance().isKeyPressed(512)) {
                                    toggleTab();
                                    break;
                                }
                                if (GameMain.getInstance().isKeyPressed(1024)) {
                                    selectNext = true;
                                    break;
                                }
                                if (GameMain.getInstance().isKeyPressed(1)) {
                                    ChatPanel.getInstance().openPanel((byte) 3);
                                    CharacterScreen.getInstance().open((byte) 42, "\u804a\u5929\u8bb0\u5f55");
                                    CharacterScreen.getInstance().readOnly = true;
                                    CharacterScreen.getInstance().show();
                                    break;
                                }
                                handleMoveKey((int) GameMain.getInstance().getDirectionKey());
                                runCommandSlot(GameMain.getInstance().getCommandKey());
                                break;
                            }
                            selectPrevious = true;
                            break;
                        }
                        if (isQuestActive(-30)) {
                            GameConfig.game.stopAction();
                            break;
                        }
                        if (GameMain.getInstance().isKeyReleased(65536)) {
                            if (instance.state == 0 && !GameConfig.game.busy) {
                                GameContext.getInstance().menuItems = new Vector(1, 1);
                                ChatPanel.getInstance().openPanel((byte) 4);
                                MenuScreen2.getInstance().open((byte) -30);
                                break;
                            }
                            GameConfig.game.stopAction();
                            break;
                        }
                        if (GameMain.getInstance().isKeyReleased(262144)) {
                            if (GameContext.getInstance().targetMode == 0) {
                                selectPrevious = true;
                                break;
                            }
                            GameConfig.game.stopAction();
                        }
                    }
                    break;
                case 1:
                    if (!GameMain.getInstance().isKeyReleased(65536)
                            && !GameMain.getInstance().isKeyReleased(262144)) {
                        if (!GameMain.getInstance().isKeyPressed(65536)
                                && !GameMain.getInstance().isKeyReleased(262144)) {
                            if (GameMain.getInstance().isKeyReleased(131072)) {
                                handleKey(131072);
                                GameMain.getInstance().rightSoftKeyState = 0;
                                break;
                            }
                            if (GameMain.getInstance().isKeyPressed(131072)) {
                                GameMain.getInstance().rightSoftKeyState = 1;
                                break;
                            }
                            // While a dialog is up (state 1), held direction keys map to codes 1,
                            // 3, 4 and 2 in the order of directionKeys, and only the first held
                            // key is used.
                            int direction = GameMain.getInstance().isKeyHeld(GameMain.getInstance().directionKeys[0]) ? 1
                                    : GameMain.getInstance().isKeyHeld(GameMain.getInstance().directionKeys[1]) ? 3
                                    : GameMain.getInstance().isKeyHeld(GameMain.getInstance().directionKeys[2]) ? 4
                                    : GameMain.getInstance().isKeyHeld(GameMain.getInstance().directionKeys[3]) ? 2
                                    : -1;
                            if (direction != -1) {
                                handleKey(direction);
                            }
                            break;
                        }
                        // Pressing the left soft key only marks it as pressed. The action happens
                        // on release, through handleKey(65536).
                        GameMain.getInstance().leftSoftKeyState = 1;
                        break;
                    }
                    handleKey(65536);
                    GameMain.getInstance().leftSoftKeyState = 0;
                    break;
                default:
                    break;
                }
                if (GameMain.getInstance().hasPointer && GameMain.getInstance().pointerDown) {
                    handleInput();
                }
            } else {
                autoTargeting = false;
            }
            if (state == 1) {
                if (cursorSprite != null) {
                    cursorSprite.update();
                }
            }
            if (GameContext.getInstance().hitEffect.getCurrentAction() != -1) {
                GameContext.getInstance().hitEffect.update();
            }
            if (GameContext.getInstance().levelEffect.getCurrentAction() != -1) {
                GameContext.getInstance().levelEffect.update();
            }
            if (!GameMain.getInstance().pointerDown) {
                GameConfig.game.pointerMoving = false;
            }
            // Counts elapsed time so that thresholdFlag is true for exactly one frame after more
            // than 1000 ms have built up; the target visibility check below runs only on that
            // frame. The remainder is dropped, not carried over.
            tapMilliseconds += elapsed;
            if (tapMilliseconds > 1000) {
                tapMilliseconds = 0;
                thresholdFlag = true;
            } else {
                thresholdFlag = false;
            }
            if (autoTargeting) {
                collectCandidates(autoCandidates);
            }
            if (selectPrevious || selectNext) {
                collectCandidates(selectCandidates);
            }
            try {
                if (GameContext.getInstance().projectiles != null
                        && !GameContext.getInstance().projectiles.isEmpty()) {
                    Enumeration enumeration = GameContext.getInstance().projectiles.elements();
                    while (enumeration.hasMoreElements()) {
                        Projectile projectile = (Projectile) enumeration.nextElement();
                        if (projectile.visible) {
                            // Projectiles are tracked only once they have finished. Skill effects,
                            // players, npcs and monsters are tracked on every visible update.
                            projectile.tick();
                            projectile.update(elapsed);
                            if (projectile.finished) {
                                trackEntity((Entity) projectile);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (GameContext.getInstance().skillEffects != null
                        && !GameContext.getInstance().skillEffects.isEmpty()) {
                    Enumeration enumeration = GameContext.getInstance().skillEffects.elements();
                    while (enumeration.hasMoreElements()) {
                        SkillEffect effect = (SkillEffect) enumeration.nextElement();
                        if (effect.visible) {
                            effect.tick();
                            effect.update(elapsed);
                            trackEntity((Entity) effect);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (GameContext.getInstance().sceneEffect != null) {
                GameContext.getInstance().sceneEffect.update(elapsed);
            }
            if (GameContext.getInstance().players != null) {
                Enumeration enumeration = GameContext.getInstance().players.elements();
                while (enumeration.hasMoreElements()) {
                    Actor actor = (Actor) enumeration.nextElement();
                    if (actor != null) {
                        actor.update(elapsed);
                        actor.tick();
                        if (!Settings.showAllPlayers
                                && (Settings.showAllPlayers || GameConfig.game.id != actor.id)) {
                            continue;
                        }
                        trackEntity((Entity) actor);
                    }
                }
            }
            if (GameContext.getInstance().npcs != null) {
                Enumeration enumeration = GameContext.getInstance().npcs.elements();
                while (enumeration.hasMoreElements()) {
                    Entity npc = (Npc) enumeration.nextElement();
                    if (npc != null) {
                        npc.tick();
                        npc.update(elapsed);
                        trackEntity(npc);
                    }
                }
            }
            if (GameContext.getInstance().worldObjects != null
                    && !GameContext.getInstance().worldObjects.isEmpty()) {
                Enumeration enumeration = GameContext.getInstance().worldObjects.elements();
                while (enumeration.hasMoreElements()) {
                    WorldObject worldObject = (WorldObject) enumeration.nextElement();
                    if (worldObject != null) {
                        worldObject.tick();
                        worldObject.update(elapsed);
                    }
                }
            }
            if (GameContext.getInstance().bags != null && !GameContext.getInstance().bags.isEmpty()) {
                Enumeration enumeration = GameContext.getInstance().bags.elements();
                while (enumeration.hasMoreElements()) {
                    Entity bag = (BagActor) enumeration.nextElement();
                    if (bag != null) {
                        bag.tick();
                        bag.update(elapsed);
                    }
                }
            }
            if (GameContext.getInstance().traps != null && !GameContext.getInstance().traps.isEmpty()) {
                Enumeration enumeration = GameContext.getInstance().traps.elements();
                while (enumeration.hasMoreElements()) {
                    Entity trap = (Trap) enumeration.nextElement();
                    if (trap != null) {
                        trap.tick();
                        trap.update(elapsed);
                    }
                }
            }
            if (GameContext.getInstance().monsters != null && !GameContext.getInstance().monsters.isEmpty()) {
                Enumeration enumeration = GameContext.getInstance().monsters.elements();
                while (enumeration.hasMoreElements()) {
                    Monster monster = (Monster) enumeration.nextElement();
                    if (monster != null) {
                        monster.tick();
                        monster.update(elapsed);
                        trackEntity((Entity) monster);
                    }
                }
            }
            // auto fight: drop the locked monster once it is gone, otherwise pick a new one periodically
            if (autoFightMode > 0 && GameContext.getInstance().monsters != null) {
                if (lockedMonsterId != 0) {
                    Entity locked = findMonster(lockedMonsterId);
                    if (locked != null && locked.getState() == 0) {
                        lockedMonsterId = 0;
                    }
                } else if (!paused) {
                    autoSelectTimer += elapsed;
                    if (autoSelectTimer >= 15000) {
                        autoSelectMonster();
                        autoSelectTimer = 0;
                    }
                }
            }
            if (selectPrevious) {
                selectPrevious = false;
                // Both branches step forward from the last selected candidate index. The direction
                // arguments decide which way through the candidate list pickCandidate moves.
                selectedCandidate = pickCandidate(selectCandidates, selectedCandidate + 1, -1, -1, true);
                DebugLog.getInstance();
                new StringBuffer("Sel: ").append(selectedCandidate).toString();
            } else if (selectNext) {
                selectNext = false;
                selectedCandidate = pickCandidate(selectCandidates, selectedCandidate + 1, 1, 1, true);
                DebugLog.getInstance();
                new StringBuffer("Sel: ").append(selectedCandidate).toString();
            } else if (autoTargeting) {
                // Automatic targeting always searches from index 0 and does not store the result
                // in selectedCandidate.
                pickCandidate(autoCandidates, 0, -1, -1, false);
            }
            // once a second, drop the current target when it is out of view
            if (thresholdFlag) {
                GameConfig hero = GameConfig.game;
                if (GameContext.getInstance().targetId >= 0) {
                    if (GameContext.getInstance().targetPlayer != null) {
                        if (!instance.isInView(GameContext.getInstance().targetPlayer.tileX,
                                GameContext.getInstance().targetPlayer.tileY, false)) {
                            hero.clearTarget();
                        }
                    } else if (GameContext.getInstance().targetNpc != null) {
                        if (!instance.isInView(GameContext.getInstance().targetNpc.tileX,
                                GameContext.getInstance().targetNpc.tileY, false)) {
                            hero.clearTarget();
                        }
                    } else if (GameContext.getInstance().targetMonster != null
                            && !instance.isInView(GameContext.getInstance().targetMonster.tileX,
                                    GameContext.getInstance().targetMonster.tileY, false)) {
                        hero.clearTarget();
                    }
                }
            }
            // in-game clock
            millis += elapsed;
            if (millis >= 1000) {
                millis -= 1000;
                seconds++;
                if (seconds >= 60) {
                    seconds -= 60;
                    minutes++;
                    if (minutes >= 60) {
                        minutes -= 60;
                        hours++;
                        // Hours wrap at 24, so the clock runs from 00:00:00 to 23:59:59.
                        if (hours >= 24) {
                            hours -= 24;
                        }
                    }
                }
            }
            // blockTimer takes priority: the warning countdown is paused while it runs. When
            // warningTimer falls to 5000 ms or less, the warning is hidden but stays active until
            // warningTimer is used up.
            if (blockTimer > 0) {
                blockTimer -= elapsed;
                if (blockTimer <= 0) {
                    blockTimer = 0;
                }
            } else if (warningTimer > 0) {
                warningTimer -= elapsed;
                if (warningTimer <= 5000) {
                    warningVisible = false;
                }
            } else {
                warningActive = false;
            }
            if (skillBars != null) {
                skillBars[0].update();
                skillBars[1].update();
            }
            // Ripples are rings stored as rows whose third entry is the radius: 0 means not
            // started, a positive value means growing, and -1 means finished. Rows start one after
            // another.
            if (ripples != null) {
                int index = 0;
                while (true) {
                    // Stops at the first row that has not started. That row starts at radius 1
                    // only once the row before it has grown past one grid cell or has finished,
                    // which spaces the rings one cell apart.
                    if (index >= ripples.length || ripples[index][2] == 0) {
                        if (index > 0 && index < ripples.length
                                && (ripples[index - 1][2] > GameConfig2.gridSize || ripples[index - 1][2] == -1)) {
                            ripples[index][2] = 1;
                        }
                        break;
                    }
                    if (ripples[index][2] > 0) {
                        // Each frame adds 6 to the radius. A ring ends once its radius passes 5
                        // grid cells. With gridSize 16 that takes 81 / 6, rounded up to 14 frames.
                        ripples[index][2] += 6;
                        if (ripples[index][2] > 5 * GameConfig2.gridSize) {
                            // Only the ending of the last row clears the whole array. Earlier rows
                            // are marked -1 so the scan can move past them.
                            if (index == ripples.length - 1) {
                                ripples = null;
                                break;
                            }
                            ripples[index][2] = -1;
                        }
                    }
                    index++;
                }
            }
            updateMarkers();
            // duel countdown and remaining time notices
            if (duelTimeLeft > 0) {
                duelCountdown -= 100;
                if (duelStarted) {
                    duelTimeLeft -= 100;
                    // A notice appears whenever the remaining time is an exact multiple of
                    // duelNoticeInterval. This interval must not be zero, or the modulo throws,
                    // and the outer catch then skips the rest of this frame.
                    if (duelTimeLeft % duelNoticeInterval == 0) {
                        GameMain.getInstance().showNotice(new StringBuffer("\u51b3\u6597\u5269\u4f59\u65f6\u95f4")
                                .append(duelTimeLeft / 1000).append("\u79d2").toString());
                    }
                } else if (duelCountdown <= 0) {
                    duelStarted = true;
                    // Once the countdown reaches zero, duelCountdown is reloaded with the duel
                    // length and keeps falling by 100 each frame while the duel runs.
                    duelCountdown = duelTimeLeft;
                    GameMain.getInstance().showNotice("\u51b3\u6597\u5f00\u59cb\uff01");
                    GameMain.getInstance().showNotice(new StringBuffer("\u51b3\u6597\u5269\u4f59\u65f6\u95f4")
                            .append(duelTimeLeft / 1000 + 1).append("\u79d2").toString());
                    Entity duelist;
                    if (GameContext.getInstance().players != null
                            && (duelist = (Actor) GameContext.getInstance().players
                                    .get(new Integer(duelPlayerId))) != null) {
                        // Only the duel partner, if it is in the players table, is flagged. If
                        // that partner is also the current target, the target is locked again so
                        // the hero keeps it.
                        duelist.inDuel = true;
                        if (duelPlayerId == GameContext.getInstance().targetId) {
                            GameConfig.game.lockTarget(GameContext.getInstance().targetPlayer);
                        }
                    }
                } else if (duelCountdown > 0 && duelCountdown % 1000 == 0) {
                    GameMain.getInstance().showNotice(new StringBuffer(String.valueOf(duelCountdown / 1000))
                            .append("\u79d2\u540e\u5f00\u59cb\u51b3\u6597").toString());
                }
            }
            if (cooldown > 0) {
                cooldown -= elapsed;
            }
            if (GameMain.getInstance().hasPointer) {
                // Counts up to 4 frames after a pointer event resets anchorPoint. After that the
                // pointer highlight, selectedIndex, is dropped.
                if (anchorPoint < 4) {
                    anchorPoint++;
                } else if (selectedIndex != -1) {
                    selectedIndex = -1;
                }
            }
            // The map box slides 8 px per frame, held between 0 and offsetY + lineHeight + 5.
            // Example: offsetY 10 and lineHeight 14 give a fully open height of 29, reached in 4
            // frames.
            if (expanded) {
                mapBoxHeight += 8;
                if (mapBoxHeight >= offsetY + GameConfig2.lineHeight + 5) {
                    mapBoxHeight = offsetY + GameConfig2.lineHeight + 5;
                }
            } else {
                mapBoxHeight -= 8;
                if (mapBoxHeight <= 0) {
                    mapBoxHeight = 0;
                }
            }
            // Works in whole seconds, so less than 1000 ms left counts as expired. The helper icon
            // is loaded once while time remains and is dropped when the time runs out.
            if (GameContext.helperTimeLeft / 1000L > 0L) {
                GameContext.helperTimeLeft -= (long) elapsed;
                if (GameContext.helperIcon == null && GameContext.helperTimeLeft / 1000L > 0L) {
                    GameContext.helperIcon = ImageLoader.load(
                            new StringBuffer(String.valueOf(GameContext.helperItemId)).toString(), "prop");
                }
                if (GameContext.helperTimeLeft / 1000L <= 0L) {
                    GameContext.helperIcon = null;
                }
            }
            if (cLinkNumbers != null) {
                updateRadarIcons();
            }
            // The shake timer counts down while it is positive. Any zero or negative value is
            // reset to 0 so that later checks see it as off.
            if (GameContext.getInstance().shakeTimer > 0) {
                GameContext.getInstance().shakeTimer -= elapsed;
                return;
            }
            GameContext.getInstance().shakeTimer = 0;
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Clears the duel table and drops the shared instance, so this object must not be used again
     * after release.
     */
    public final void release() {
        if (duelsById != null) {
            duelsById.clear();
        }
        instance = null;
    }

    /**
     * determine whether the game is locked.
     * 
     * @param locked
     *            determine whether the game is locked
     */
    public final void setLocked(boolean locked) {
        isLocked = locked;
    }

    public final void onEnter() {
        setActive(false);
        lockedMonsterId = 0;
        autoFightCounter = 0;
        autoFightMode = 0;
        autoFightPaused = false;
        if (GameMain.getInstance().currentScreen == null) {
            ChatPanel.getInstance().closePanel(7);
            if (GameMain.getInstance().characterPanel != null) {
                ChatPanel.getInstance().closePanel((int) CharacterScreen.getInstance().entryId);
            }
            ChatPanel.getInstance().closePanel(4);
            ChatPanel.getInstance().openPanel((byte) 6);
        }
        handleAction();

        WorldMap.getInstance().clearState();

        ChatPanel.getInstance();
        ChatPanel.resetAll();
        // mapMode 5 also empties the image cache when the screen is entered.
        if (GameConfig.game.mapMode == 5) {
            ImageLoader.reset();
            ImageLoader.clearCache();
        }

        // The follow target's id, model and direction are saved before resetState and restored
        // afterwards. Its third value is reset to 0.
        short modelId = 0;
        int followId = 0;
        short direction = 0;
        if (GameConfig.game.followTarget != null) {
            followId = GameConfig.game.followTarget.id;
            modelId = GameConfig.game.followTarget.modelId;
            direction = GameConfig.game.followTarget.direction;
        }
        GameConfig.game.resetState();
        if (modelId != 0) {
            GameConfig.game.setFollowTarget(followId, modelId, (short) 0, direction);
        }
        // The path target is kept only while an escort or guide task is running.
        if ((GameConfig.game.escortTask == null) && (GameConfig.game.guideTask == null)) {
            GameContext.getInstance().pathTarget = null;
        }
        // Clears the row and column marks on every selected record. The indices must be valid
        // positions in records.
        if (GameContext.getInstance().selectedIndices != null) {
            for (byte i = 0; i < GameContext.getInstance().selectedIndices.length; i += 1) {
                ((Record) GameContext.getInstance().records
                        .elementAt(GameContext.getInstance().selectedIndices[i])).rowIndex = -1;
                ((Record) GameContext.getInstance().records
                        .elementAt(GameContext.getInstance().selectedIndices[i])).columnIndex = -1;
            }
            return;
        }
    }

    /**
     * show the confirm dialog of the given type.
     * 
     * @param msgType
     *            type of the dialog
     */
    public final void showConfirm(byte msgType) {
        String message = null;
        this.state = 0;

        switch (msgType) {
        case -21:
            if (this.requestDialog(msgType, (byte) 3)) {
                DialogManager.instance.show(msgType, GameContext.getInstance().forcedMapMessage,
                        (byte) 2);
            }
            break;

        case 14:
            if (this.requestDialog(msgType, (byte) 3)) {
                DialogManager.instance.show(msgType, "\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f",
                        (byte) 2);
                return;
            }
            break;
        case 16:
            if (this.requestDialog(msgType, (byte) 2)) {
                if (GameContext.getInstance().soulMarkMode == 1) {
                    message = "\u786e\u5b9a\u628a\u4f60\u7684\u7075\u9b42\u6807\u8bb0\u5728"
                            + WorldMap.getInstance().currentMapName
                            + "\u5417\uff1f";
                } else {
                    message = "\u786e\u5b9a\u4f20\u9001\u81f3\u4f60\u7075\u9b42\u6807\u8bb0\u7684\u5730\u56fe\u5417\uff1f";
                }
                DialogManager.instance.show(msgType, message, (byte) 2);
                return;
            }
            break;
        case 17:
            if (this.requestDialog(msgType, (byte) 2)) {
                DialogManager.instance.show(msgType,
                        "\u786e\u5b9a\u53d6\u6d88\u4e2a\u4eba\u5546\u5e97\u5417\uff1f", (byte) 2);
                return;
            }
            break;
        case 8:
            if (this.requestDialog(msgType, (byte) 5)) {
                DialogManager.instance.showDeathMenu();
                return;
            }
            break;
        case 6:
            if (this.requestDialog(msgType, (byte) 4)) {
                if (GameMain.getInstance().characterPanel != null) {
                    ChatPanel.getInstance().closePanel(
                            (int) CharacterScreen.getInstance().entryId);
                }
                ChatPanel.getInstance().closePanel(5);
                ChatPanel.getInstance().closePanel(8);
                message = "\u4f60\u5df2\u6b7b\u4ea1\uff0c\u662f\u5426\u5728\u6700\u8fd1\u7684\u590d\u6d3b\u70b9\u91cd\u751f\uff1f";
                GameContext.deathMessage = message;
                DialogManager.instance.show(msgType, message, (byte) 2);
                return;
            }
            break;
        case 3:
            // The tutorial slot depends on who has the task: the target's escort task gives 20,
            // the target's guide task 30, the hero's escort task 0 and the hero's guide task 10.
            // With none of these, no dialog is shown.
            if ((GameContext.getInstance().targetPlayer != null)
                    && (GameContext.getInstance().targetPlayer.escortTask != null)) {
                this.selectedSlot = 20;
            } else if ((GameContext.getInstance().targetPlayer != null)
                    && (GameContext.getInstance().targetPlayer.guideTask != null)) {
                this.selectedSlot = 30;
            } else if (GameConfig.game.escortTask != null) {
                this.selectedSlot = 0;
            } else if (GameConfig.game.guideTask != null) {
                this.selectedSlot = 10;
            } else {
                break;
            }

            if (this.requestDialog(msgType, (byte) 1)) {
                DialogManager.instance.showTutorial(this.selectedSlot);
                return;
            }
            break;

        case 9:
            if (this.requestDialog(msgType, (byte) 3)) {
                DialogManager.instance.show((byte) 9, " ", (byte) 9);
                GameContext.getInstance().tradeSlotA = -1;
                GameContext.getInstance().tradeSlotB = -1;
                GameContext.getInstance();
                GameContext.getInstance().tradeItemsA = null;
                GameContext.getInstance().tradeItemsB = null;
                return;
            }
            break;

        case 18:
            if (this.requestDialog(msgType, (byte) 2)) {
                StringBuffer sb = new StringBuffer();
                sb.append(GameContext.getInstance().mentorName);
                if (GameContext.getInstance().apprenticeRequest) {
                    sb.append("\u5e0c\u671b\u6210\u4e3a\u4f60\u7684\u5f92\u5f1f");
                } else {
                    sb.append("\u60f3\u8981\u6536\u4f60\u4e3a\u5f92");
                }
                sb.append("\uff0c\u662f\u5426\u613f\u610f\uff1f");
                message = sb.toString();
                DialogManager.instance.show(msgType, message, (byte) 2);
                return;
            }
            break;

        case 1:
            if (this.requestDialog(msgType, (byte) 1)) {
                DialogManager.instance.show(msgType,
                        "\u662f\u5426\u524d\u5f80" + WorldMap.getInstance().mapNames[GameConfig.game.targetMapIndex]
                                + "\uff1f", (byte) 2);
                return;
            }
            break;

        case 4:
            if (this.requestDialog(msgType, (byte) 1)) {
                this.state = 1;
                DialogManager.instance.show(msgType,
                        "\u6b63\u5728\u52a0\u8f7d\u5730\u56fe...", (byte) 2);
                return;
            }
            break;

        default:
            break;
        }
    }

    public final void addChatMessage(byte msgType, String message) {
        this.state = 0;
        if (this.requestDialog(msgType, (byte) 1)) {
            DialogManager.instance.show(msgType, message, (byte) 2);
        }
    }

    /**
     * check whether a dialog of the given type may be shown now.
     * 
     * @param optype
     *            type of the dialog
     * @param buttonType
     *            type of the command button
     * @return true - the dialog may be shown.
     */
    public final boolean requestDialog(byte optype, byte buttonType) {
        // Trade, death and respawn dialogs first close the character panel and panels 5 and 8 so
        // they are not covered.
        if ((optype == 9) || (optype == 8) || (optype == 6)) {
            if (GameMain.getInstance().characterPanel != null) {
                ChatPanel.getInstance().closePanel(
                        (int) CharacterScreen.getInstance().entryId);
            }
            ChatPanel.getInstance().closePanel(5);
            ChatPanel.getInstance().closePanel(8);
        }

        // With no dialog open, panel 7 is opened and the request always wins. With a dialog open,
        // a higher button type replaces a lower one. Any previous mode 2 or 3 dialog is answered
        // with flag true before it is replaced.
        if (GameMain.getInstance().activeDialog != null) {
            byte previousMode = DialogManager.instance.mode;
            byte previousState = DialogManager.instance.state;
            // While the open dialog is in state 10, only trade requests may pass. Others are
            // refused, and a refused type 2, 3 or 5 request is answered with flag false.
            if ((DialogManager.instance.state == 10)
                    && (optype != 9)) {
                if ((buttonType == 2) || (buttonType == 3)
                        || (buttonType == 5)) {
                    GameScreen.send_action_by_optype(optype, false);
                }
                return false;
            } else {
                if (buttonType > previousMode) {
                    if ((previousMode == 2) || (previousMode == 3)) {
                        GameScreen.send_action_by_optype(
                                previousState, true);
                    }
                    DialogManager.instance.mode = buttonType;
                    return true;
                } else if ((buttonType == 2) || (buttonType == 3)) {
                    GameScreen.send_action_by_optype(optype, false);
                    return false;
                } else if (buttonType == previousMode) {
                    DialogManager.instance.mode = buttonType;
                    return true;
                }
            }
        } else {
            ChatPanel.getInstance().openPanel((byte) 7);
            DialogManager.instance.mode = buttonType;
            return true;
        }
        return false;
    }

    /**
     * send the answer for a dialog that is dismissed or replaced.
     * 
     * @param optype
     *            type of the dialog
     * @param flag
     *            flag of the operation
     */
    private static void send_action_by_optype(byte optype, boolean flag) {
        switch (optype) {
        case 9:
            if (flag) {
                MessageManager.sendTradeReply((byte) 6, GameContext.getInstance().tradePartnerId);
                return;
            }
            MessageManager.sendTradeReply((byte) 8,
                    GameContext.getInstance().tradePartnerId);
            return;
        case 11:
            MessageManager.sendDialogReply((byte) 0);
            return;
        case 12:
            MessageManager.sendPromptReply((byte) 0);
            return;
        case 13:
            MessageManager.sendRequestReply(
                    GameContext.getInstance().pendingRequestId, (byte) 4);
            return;
        case 18:
            if (GameContext.getInstance().apprenticeRequest) {
                MessageManager.sendMentorReply((byte) 6,
                        GameContext.getInstance().mentorRequesterId);
                return;
            }
            MessageManager.sendMentorReply((byte) 5,
                    GameContext.getInstance().mentorRequesterId);
            break;
        default:
            break;
        }
    }

    /**
     * Draws num right-aligned ending near x, using one sprite frame per digit, where frame index =
     * character − '0'. The start is moved left by 7 px per digit. Example: num 25 at x 100 starts
     * at 86; with style 1 the digits sit at 86 and 105.
     */
    public static void drawNumberSprite(Graphics g, int num, int x, int y, byte style,
            AnimatedSprite sprite) {
        StringBuffer digits = new StringBuffer(Integer.toString(num));
        int row = 0;
        int drawX = x - digits.length() * 7;
        // Styles 3 and 4 draw frame 10 as a prefix 14 px before the first digit.
        if ((3 == style) || (4 == style)) {
            sprite.drawFrame(g, 10, 0, drawX - 14, y);
        }

        for (int i = 0; i < digits.length(); i++) {
            sprite.drawFrame(g, digits.charAt(i) - 48, row, drawX, y);
            // The digit step depends on style: 19 for style 1, 16 for style 2, 12 for styles 3 and
            // 4. Any other style adds no step, so all digits are drawn at the same spot.
            if (2 == style) {
                drawX += 16;
            } else if (1 == style) {
                drawX += 19;
            } else if ((3 == style) || (4 == style)) {
                drawX += 12;
            }
        }
    }

    public static void drawSpriteAt(Graphics g, int frame, int x, int y, AnimatedSprite sprite) {
        sprite.drawFrame(g, frame, 0, x, y);
    }
}
