/*
 * Decodes one server message held in a byte array, applies it to the client's shared game state
 * and returns the two-byte message id read from its front. The single static method wraps the
 * bytes in a DataInputStream, records reply timing when the id matches the request being awaited,
 * then switches on the id. Each case reads its fields in a fixed wire order and writes them into
 * singletons such as GameContext, GameConfig, GameConfig2, WorldMap and the screen classes, or
 * hands the stream to PacketReaders helpers. Reads must stay in the order shown, because each read
 * starts where the previous one stopped. Any exception thrown while reading or applying a message
 * is caught and printed, and the id is still returned.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class PacketDispatcher
{
    /**
     * Every path returns packetId. When the id itself cannot be read, -1 comes back: for an empty
     * or one-byte array readShort throws an EOFException, the catch at the bottom prints it and
     * the initial -1 is returned. Once the id is read, a failure later in a case still returns the
     * real id, so the caller cannot tell a fully applied message from a partly applied one.
     */
    public static short dispatchPacket(byte[] data) {
        // -1 is the sentinel returned when the stream fails before the id is known; it matches no
        // case label.
        short packetId = -1;
        try {
            // DataInputStream reads big-endian, so the first two bytes form the id high byte
            // first; for example bytes 0x2A and 0x01 give 42 * 256 + 1 = 10753, the first case
            // below.
            final DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
            // readShort is signed, so a first byte of 0x80 or above yields a negative id, which
            // falls to the default case; every case label here is below 32768.
            packetId = stream.readShort();
            // round-trip timing of the packet that is currently awaited
            if (GameConfig2.timedPacketId == packetId) {
                // Clearing the awaiting flag here, before the switch, means the flag drops even if
                // the case handler later throws.
                GameConfig2.awaitingReply = false;
                // replyTime holds an absolute clock value here; the 780 case below overwrites it
                // with an elapsed difference instead.
                GameConfig2.replyTime = System.currentTimeMillis();
                // Builds an entry of the form label, ">", the awaited id, "=", then the
                // milliseconds between requestTime and replyTime; with requestTime 1000 and
                // replyTime 1250 the tail reads "=250".
                final String entry = new StringBuffer("").append(GameConfig2.requestLabel).append(">").append(GameConfig2.timedPacketId).append("=").append("").append(GameConfig2.replyTime - GameConfig2.requestTime).toString();
                // The log is emptied once it holds more than five entries, so it grows to six and
                // the seventh timed reply starts a fresh log of one entry.
                if (GameConfig2.latencyLog.size() > 5) {
                    GameConfig2.latencyLog.removeAllElements();
                }
                GameConfig2.latencyLog.addElement(entry);
            }
            // Ids with no case reach the default branch, which returns the id without reading any
            // further bytes.
            switch (packetId) {
                case 10753: {
                    // The session id kept by PacketReaders is copied into DataStore before
                    // anything else in this case runs.
                    DataStore.sessionId = PacketReaders.getInstance().sessionId;
                    // With no main view yet, layer 1 is closed and the panel goes to state 6
                    // before being moved to state 2 below; with a main view present, only the
                    // screen's onEnter runs before that.
                    if (GameMain.getInstance().mainView == null) {
                        ChatPanel.getInstance().closeLayer(1);
                        ChatPanel.getInstance().setState((byte)6);
                    }
                    if (GameMain.getInstance().mainView != null) { // a reload (unstuck): the world shows the loading screen again
                        GameScreen.getInstance().onEnter();
                    }
                    // Both the first entry and a reload end in chat state 2 with the input reset,
                    // whichever branch ran above.
                    ChatPanel.getInstance().setState((byte)2);
                    ChatPanel.getInstance().resetInput();
                    // The network manager is marked busy and not waiting, and loading is switched
                    // on, before the stored records are read and the two option messages go out.
                    NetworkManager.getInstance().waiting = false;
                    NetworkManager.getInstance().busy = true;
                    GameMain.getInstance().setLoading(true);
                    DebugLog.getInstance();
                    // The string is built and dropped without being passed anywhere, so it has no
                    // effect on state.
                    new StringBuffer("8026\u5f00\u59cb\u83b7\u53d6RMS\u6570\u636e\uff1a").append(System.currentTimeMillis()).toString();
                    // The four chat flags sent two lines down are read only after
                    // Settings.loadRecords has run in this same case.
                    Settings.loadRecords();
                    DebugLog.getInstance();
                    new StringBuffer("").append(System.currentTimeMillis()).toString();
                    MessageManager.sendOption(GameContext.clientType);
                    // Each chat flag is sent as 1 when on and 0 when off, in the order world,
                    // team, guild, private.
                    MessageManager.sendChatSettings(Settings.worldChatOn ? 1 : 0, Settings.teamChatOn ? 1 : 0, Settings.guildChatOn ? 1 : 0, Settings.privateChatOn ? 1 : 0);
                    return packetId;
                }
                case 10754: {
                    // Bit 0 of loadFlags is set on every map message, whatever the game state.
                    GameConfig2.loadFlags |= 0x1;
                    // When already in the world (gameState 1), resource groups 3, 4, 7, 5 and 6
                    // are released and the look cache reset before the new map is read; on the
                    // first load these steps are skipped.
                    if (GameConfig2.gameState == 1) {
                        ResourceCache.getInstance().release(3);
                        ResourceCache.getInstance().release(4);
                        ResourceCache.getInstance().release(7);
                        ResourceCache.getInstance().release(5);
                        ResourceCache.getInstance().release(6);
                        Draw.getInstance();
                        ActorLook.resetCache();
                    }
                    // sceneData is dropped on every map message, while the scene objects are
                    // cleared only when gameState is 1.
                    GameContext.getInstance().sceneData = null;
                    if (GameConfig2.gameState == 1) {
                        PacketReaders.clearScene();
                    }
                    // Progress is raised to 80 before the map body is parsed; 1029 later raises it
                    // to 90 and then 100.
                    LoadingScreen.getInstance().setTargetProgress(80);
                    // readMapInfo consumes the rest of the map fields from the same stream, and
                    // finishMapLoad runs only after that read returns without throwing.
                    PacketReaders.readMapInfo(stream);
                    PacketReaders.finishMapLoad();
                    GameScreen.getInstance().setColor(0, 100, 3);
                    // Status 3 is added unless the stored skipWelcome setting is on.
                    if (!Settings.skipWelcome) {
                        GameScreen.getInstance().addStatus((short)3);
                    }
                    return packetId;
                }
                case 10755: {
                    // The false argument is passed through to readMapPlayers unchanged; after the
                    // players are read, each asynchronous loader that is enabled is flushed,
                    // clothes with type 1 and weapons with type 2.
                    PacketReaders.readMapPlayers(stream, false);
                    if (GameConfig2.clothesAsync) {
                        Draw.getInstance().flush((byte)1);
                    }
                    if (GameConfig2.weaponAsync) {
                        Draw.getInstance().flush((byte)2);
                    }
                    return packetId;
                }
                case 10773: {
                    // The leading short is consumed and discarded so the count byte that follows
                    // lines up.
                    stream.readShort();
                    final byte count = stream.readByte();
                    GameContext.getInstance();
                    // worldObjects is created on first use; the objects read here are passed to
                    // GameScreen.registerItem rather than stored into the table directly by this
                    // code.
                    if (GameContext.getInstance().worldObjects == null) {
                        GameContext.getInstance().worldObjects = new Hashtable();
                    }
                    // Each record is 8 bytes: two shorts, three position bytes and a kind byte;
                    // the loop index doubles as the object's first init argument, so objects are
                    // numbered 0, 1, 2 in arrival order.
                    for (int index = 0; index < count; ++index) {
                        final short firstValue = stream.readShort();
                        final short secondValue = stream.readShort();
                        final byte posX = stream.readByte();
                        final byte posY = stream.readByte();
                        final byte posZ = stream.readByte();
                        final byte kind = stream.readByte();
                        final WorldObject worldObject = new WorldObject();
                        worldObject.setTile(posX, posY, posZ);
                        worldObject.init(index, firstValue, secondValue, kind);
                        GameScreen.registerItem(worldObject);
                    }
                    return packetId;
                }
                case 10764: {
                    // Each of the count records is 13 bytes: an int id, two tile bytes and two
                    // shorts.
                    final byte count = stream.readByte();
                    GameContext.getInstance();
                    // The table is created if missing, so the null test inside the loop passes on
                    // every iteration.
                    if (GameContext.getInstance().npcActors == null) {
                        GameContext.getInstance().npcActors = new Hashtable();
                    }
                    for (byte index = 0; index < count; ++index) {
                        final int actorId = stream.readInt();
                        final byte tileX = stream.readByte();
                        final byte tileY = stream.readByte();
                        final short firstValue = stream.readShort();
                        final short secondValue = stream.readShort();
                        // An actor already in npcActors with the same id is moved to the new tile;
                        // every matching entry is updated, and a new actor is created only if none
                        // matched.
                        boolean found = false;
                        if (GameContext.getInstance().npcActors != null) {
                            final Enumeration actors = GameContext.getInstance().npcActors.elements();
                            while (actors.hasMoreElements()) {
                                final Building actor;
                                if ((actor = (NpcActor)actors.nextElement()).id == actorId) {
                                    actor.tileX = tileX;
                                    actor.tileY = tileY;
                                    found = true;
                                }
                            }
                            if (!found) {
                                final NpcActor npcActor;
                                (npcActor = new NpcActor()).setTile(tileX, tileY);
                                // init receives the second short before the first, the reverse of
                                // their order on the wire.
                                npcActor.init(actorId, secondValue, firstValue);
                                // The new actor is handed to GameScreen.registerTrap; this case
                                // does not insert it into npcActors itself.
                                GameScreen.registerTrap(npcActor);
                            }
                        }
                    }
                    return packetId;
                }
                case 10766: {
                    // A count byte of 128 or more reads as negative, so the loop body never runs;
                    // otherwise readTrap is called once per trap and consumes that trap's bytes.
                    final byte count = stream.readByte();
                    for (byte index = 0; index < count; ++index) {
                        PacketReaders.readTrap(stream);
                    }
                    return packetId;
                }
                case 10758: {
                    // The entity type picks the table: 2 players, 3 monsters, 1 npcs; other types
                    // read all five ints and change nothing.
                    final byte entityType = stream.readByte();
                    final int entityId = stream.readInt();
                    final int hp = stream.readInt();
                    final int maxHp = stream.readInt();
                    final int mp = stream.readInt();
                    final int maxMp = stream.readInt();
                    if (entityType == 2) {
                        if (GameContext.getInstance().players != null) {
                            // For players the HP pair feeds the left bar and the MP pair the right
                            // bar; the same map lookup is repeated for each call.
                            GameScreen.setLeftBar((Actor)GameContext.getInstance().players.get(new Integer(entityId)), hp, maxHp);
                            GameScreen.setRightBar((Actor)GameContext.getInstance().players.get(new Integer(entityId)), mp, maxMp);
                            PacketReaders.refreshEntity((Actor)GameContext.getInstance().players.get(new Integer(entityId)));
                        }
                        return packetId;
                    }
                    if (entityType == 3) {
                        if (GameContext.getInstance().monsters != null) {
                            // For monsters only refreshEntity runs; the four HP and MP values read
                            // above are not applied in this branch.
                            PacketReaders.refreshEntity((Monster)GameContext.getInstance().monsters.get(new Integer(entityId)));
                        }
                        return packetId;
                    }
                    final Npc npc;
                    // NPCs are refreshed only when the npcs table exists and holds the id; the bar
                    // values are likewise not applied.
                    if (entityType == 1 && GameContext.getInstance().npcs != null && (npc = (Npc)GameContext.getInstance().npcs.get(new Integer(entityId))) != null) {
                        PacketReaders.refreshEntity(npc);
                    }
                    return packetId;
                }
                case 1026: {
                    // The level-up record is an int id, a short level, two ints for HP and MP, and
                    // a short skill point count.
                    final int actorId = stream.readInt();
                    final short level = stream.readShort();
                    final int hp = stream.readInt();
                    final int mp = stream.readInt();
                    final short skillPoints = stream.readShort();
                    final Building actor;
                    if (GameContext.getInstance().players != null && (actor = (Actor)GameContext.getInstance().players.get(new Integer(actorId))) != null) {
                        // The actor is put into state 3 with argument 3, then both maxHp and hp
                        // take the new HP value, so a level-up leaves the actor at full health.
                        actor.setState((byte)3, (byte)3);
                        actor.level = level;
                        actor.maxHp = hp;
                        actor.hp = hp;
                        // Setting labelCache to -1 marks the cached label for rebuilding so the
                        // new level shows.
                        actor.labelCache = -1;
                        // maxMp follows the new MP value only for actors whose syncMaxMp flag is
                        // set; mp itself is always assigned.
                        if (actor.syncMaxMp) {
                            actor.maxMp = mp;
                        }
                        actor.mp = mp;
                        // For the local player, skill points are stored, the level digits go to
                        // pendingLabels and a tip plus a chat line are shown; other actors put
                        // their digits into stackDigits instead.
                        if (actor.id == GameConfig.player.id) {
                            GameConfig.player.skillPoints = skillPoints;
                            GameScreen.getInstance().pendingLabels = GameScreen.toDigits((int)actor.level);
                            GameMain.getInstance().showColoredTip(new StringBuffer("").append(level).append("").toString(), 16642234);
                            GameScreen.getInstance().addChatMessage(new StringBuffer("").append(level).append("").toString(), (byte)4);
                            // The character page refreshes only while a screen is active and its
                            // mode is -7; the same check guards refreshes in several later cases.
                            if (GameMain.getInstance().activeScreen != null && CharacterScreen.getInstance().getMode() == -7) {
                                CharacterScreen.getInstance().refreshPage();
                            }
                            return packetId;
                        }
                        GameScreen.getInstance().stackDigits = GameScreen.toDigits((int)actor.level);
                    }
                    return packetId;
                }
                case 1025: {
                    // When no local player exists yet, none of the record is read and the case
                    // returns at once.
                    if (GameConfig.player != null) {
                        GameConfig.player.exp = stream.readInt();
                        GameConfig.player.expBase = stream.readInt();
                        GameConfig.player.expNext = stream.readInt();
                        GameConfig.player.expBonus = stream.readInt();
                        GameConfig.player.hp = stream.readInt();
                        GameConfig.player.maxHp = stream.readInt();
                        // hp is clamped right after maxHp is read, so an hp of 120 with a maxHp of
                        // 100 is stored as 100.
                        if (GameConfig.player.hp > GameConfig.player.maxHp) {
                            GameConfig.player.hp = GameConfig.player.maxHp;
                        }
                        GameConfig.player.mp = stream.readInt();
                        GameConfig.player.maxMp = stream.readInt();
                        GameConfig.player.attack = stream.readShort();
                        GameConfig.player.defense = stream.readShort();
                        GameConfig.player.magicAttack = stream.readShort();
                        GameConfig.player.magicDefense = stream.readShort();
                        GameConfig.player.hitRate = stream.readShort();
                        GameConfig.player.dodgeRate = stream.readShort();
                        GameConfig.player.critRate = stream.readInt();
                        GameConfig.player.critDamage = stream.readInt();
                        GameConfig.player.moveSpeed = stream.readInt();
                        GameConfig.player.fireResist = stream.readInt();
                        GameConfig.player.iceResist = stream.readInt();
                        GameConfig.player.poisonResist = stream.readInt();
                        GameConfig.player.thunderResist = stream.readInt();
                        // Five ints in the middle of the record are read and discarded to keep the
                        // following strings aligned.
                        stream.readInt();
                        stream.readInt();
                        stream.readInt();
                        stream.readInt();
                        stream.readInt();
                        // readUTF reads a two-byte length followed by modified UTF-8, so each
                        // string consumes two bytes plus its encoded length.
                        GameConfig.player.nickname = stream.readUTF();
                        GameConfig.player.spouseName = stream.readUTF();
                        GameConfig.player.masterName = stream.readUTF();
                        GameConfig.player.homeName = stream.readUTF();
                        GameConfig.player.honor = stream.readInt();
                        GameConfig.player.pkValue = stream.readInt();
                        GameConfig.player.contribution = stream.readInt();
                        GameConfig.player.reputation = stream.readInt();
                        GameConfig.player.achievement = stream.readInt();
                        GameConfig.player.charm = stream.readInt();
                        GameConfig.player.countryName = stream.readUTF();
                        GameConfig.player.titleId = stream.readShort();
                        GameConfig.player.titleName = stream.readUTF();
                        GameConfig.player.vipLevel = stream.readByte();
                        GameConfig.player.guildName = stream.readUTF();
                        GameConfig.player.guildTitle = stream.readUTF();
                        GameConfig.player.guildNotice = stream.readUTF();
                        GameConfig.player.guildRankName = stream.readUTF();
                        GameConfig.player.skillPoints = stream.readShort();
                        if (GameMain.getInstance().activeScreen != null && CharacterScreen.getInstance().getMode() == -7) {
                            CharacterScreen.getInstance().refreshPage();
                        }
                        // The attribute array is rebuilt only while the character screen has an
                        // action popup open, from the stats just read.
                        if (CharacterScreen.getInstance().actionPopup != null) {
                            GameScreen.attributeValues = new int[] { GameConfig.player.attack, GameConfig.player.defense, GameConfig.player.magicAttack, GameConfig.player.magicDefense, GameConfig.player.magicAttack, GameConfig.player.hitRate, GameConfig.player.dodgeRate };
                            return packetId;
                        }
                    }
                    return packetId;
                }
                case 7187: {
                    // Record: entity type byte and int id; type 2 looks in players, type 3 in
                    // monsters.
                    final byte entityType = stream.readByte();
                    final int entityId = stream.readInt();
                    Building target = null;
                    if (entityType == 2 && GameContext.getInstance().players != null) {
                        // For players, the target's name is compared with the local player's to
                        // pick the message and chat style 2 or 1.
                        if ((target = (Building)GameContext.getInstance().players.get(new Integer(entityId))).name.equals(GameConfig.player.name)) {
                            GameScreen.getInstance().addChatMessage("\u4f60\u8eb2\u8fc7\u4e86\u4e00\u6b21\u653b\u51fb", (byte)2);
                        }
                        else {
                            GameScreen.getInstance().addChatMessage(new StringBuffer("").append(target.name).toString(), (byte)1);
                        }
                    }
                    else if (entityType == 3 && GameContext.getInstance().monsters != null) {
                        target = (Building)GameContext.getInstance().monsters.get(new Integer(entityId));
                        // For monsters the chat line carries the monster name with style 1.
                        GameScreen.getInstance().addChatMessage(new StringBuffer("").append(target.name).toString(), (byte)1);
                    }
                    // Any found target shows a damage of 0 in style 3.
                    if (target != null) {
                        target.showDamage(0, (byte)3);
                    }
                    return packetId;
                }
                case 7189: {
                    final byte entityType = stream.readByte();
                    final int entityId = stream.readInt();
                    final int mp = stream.readInt();
                    // showGain equal to 1 lets a rise in MP be displayed; any other value applies
                    // the new value silently.
                    final byte showGain = stream.readByte();
                    Building target = null;
                    if (entityType == 2 && GameContext.getInstance().players != null) {
                        // For players the right bar is set with -1 as its maximum argument before
                        // the entity is looked up again for the shared update below.
                        GameScreen.setRightBar((Actor)GameContext.getInstance().players.get(new Integer(entityId)), mp, -1);
                        target = (Building)GameContext.getInstance().players.get(new Integer(entityId));
                    }
                    else if (entityType == 3 && GameContext.getInstance().monsters != null) {
                        target = (Building)GameContext.getInstance().monsters.get(new Integer(entityId));
                    }
                    if (target != null) {
                        final int gain;
                        // A gain is shown only when the new value exceeds the stored one and the
                        // flag is 1; with stored mp 40 and new mp 55, a gain of 15 is shown.
                        if (mp > target.mp && (gain = mp - target.mp) > 0 && showGain == 1) {
                            target.showManaGain(gain);
                        }
                        // The new value is written, then clamped to maxMp; continuing the example
                        // with maxMp 50, mp ends at 50.
                        target.mp = mp;
                        if (target.mp > target.maxMp) {
                            target.mp = target.maxMp;
                        }
                    }
                    // The character page refresh runs whether or not a target was found.
                    if (GameMain.getInstance().activeScreen != null && CharacterScreen.getInstance().getMode() == -7) {
                        CharacterScreen.getInstance().refreshPage();
                    }
                    return packetId;
                }
                case 7185: {
                    final byte entityType = stream.readByte();
                    final int entityId = stream.readInt();
                    // Action codes for players: 1 marks active, 2 unmarks, 3 sets ghost, 4 enters
                    // state 5, 5 to 9 add a status effect and 10 to 14 remove one; other codes
                    // change nothing.
                    final byte action = stream.readByte();
                    if (entityType == 2 && GameContext.getInstance().players != null) {
                        final Actor actor;
                        if ((actor = (Actor)GameContext.getInstance().players.get(new Integer(entityId))) != null) {
                            if (action == 1) {
                                GameScreen.markActive(actor);
                                return packetId;
                            }
                            if (action == 2) {
                                GameScreen.unmarkActive(actor);
                                return packetId;
                            }
                            if (action == 3) {
                                // The ghost flag is set and, for the local player, the current
                                // target is cleared.
                                actor.ghost = true;
                                if (actor.id == GameConfig.player.id) {
                                    GameConfig.player.clearTarget();
                                }
                                return packetId;
                            }
                            if (action == 4) {
                                // State 5 is entered only when the actor is not already in it by
                                // actionState or by hasState, so a repeated action 4 does not
                                // reset the bars twice.
                                if (actor.actionState != 5 && !actor.hasState((byte)5)) {
                                    actor.setState((byte)5, actor.direction);
                                    // Both bars drop to 0 with the actor's own maxima passed as
                                    // the limits.
                                    GameScreen.setLeftBar(actor, 0, actor.maxHp);
                                    GameScreen.setRightBar(actor, 0, actor.maxMp);
                                    if (entityId == GameConfig.player.id) {
                                        GameScreen.getInstance().addChatMessage("", (byte)1);
                                        return packetId;
                                    }
                                }
                                return packetId;
                            }
                            // The effect number is the action minus 4, so actions 5 to 9 give
                            // effects 1 to 5; action 7 adds effect 3.
                            if (action >= 5 && action <= 9) {
                                actor.addStatusEffect((byte)(action - 4));
                                if (actor.id == GameConfig.player.id) {
                                    // The local player's status icons are rebuilt after each add
                                    // or remove.
                                    PacketReaders.refreshStatusIcons();
                                }
                                return packetId;
                            }
                            // Removal subtracts 9, so actions 10 to 14 map to the same effects 1
                            // to 5; action 12 removes effect 3.
                            if (action >= 10 && action <= 14) {
                                actor.removeStatusEffect((byte)(action - 9));
                                if (actor.id == GameConfig.player.id) {
                                    PacketReaders.refreshStatusIcons();
                                }
                                return packetId;
                            }
                        }
                        return packetId;
                    }
                    final Building monster;
                    // Monsters accept actions 2, 4, 5 to 9 and 10 to 14; actions 1 and 3 do
                    // nothing for them.
                    if (entityType == 3 && GameContext.getInstance().monsters != null && (monster = (Monster)GameContext.getInstance().monsters.get(new Integer(entityId))) != null) {
                        if (action == 2) {
                            // Action 2 on a monster sets state 3 with argument 4, unlike the
                            // unmark used for players.
                            monster.setState((byte)3, (byte)4);
                            return packetId;
                        }
                        if (action == 4) {
                            DebugLog.getInstance();
                            new StringBuffer("").append(entityId).append("Name").append(monster.name).toString();
                            // Action 4 sets state 5 keeping the monster's current direction; the
                            // string built just above is discarded.
                            monster.setState((byte)5, monster.direction);
                            return packetId;
                        }
                        if (action >= 5 && action <= 9) {
                            monster.addStatusEffect((byte)(action - 4));
                            return packetId;
                        }
                        if (action >= 10 && action <= 14) {
                            monster.removeStatusEffect((byte)(action - 9));
                            return packetId;
                        }
                    }
                    return packetId;
                }
                case 7190: {
                    final byte attackerType = stream.readByte();
                    final int attackerId = stream.readInt();
                    final byte defenderType = stream.readByte();
                    final int defenderId = stream.readInt();
                    // Two shorts name the effect image and its animation used if an effect is
                    // drawn below.
                    final short effectImage = stream.readShort();
                    final short effectAnimation = stream.readShort();
                    Building attacker = null;
                    // Attacker type 2 looks in players, 3 in monsters and 4 in pets; if the
                    // attacker is not found, nothing else in the record is applied.
                    if (attackerType == 2 && GameContext.getInstance().players != null) {
                        attacker = (Actor)GameContext.getInstance().players.get(new Integer(attackerId));
                    }
                    else if (attackerType == 3 && GameContext.getInstance().monsters != null) {
                        attacker = (Monster)GameContext.getInstance().monsters.get(new Integer(attackerId));
                    }
                    else if (attackerType == 4 && GameContext.getInstance().pets != null) {
                        attacker = (Pet)GameContext.getInstance().pets.get(new Integer(attackerId));
                    }
                    if (attacker != null) {
                        Building defender = null;
                        if (defenderType == 2 && GameContext.getInstance().players != null) {
                            defender = (Actor)GameContext.getInstance().players.get(new Integer(defenderId));
                            // When the local player is hit while having no target (targetId -1),
                            // the attacker becomes the target.
                            if (defenderId == GameConfig.player.id && GameContext.getInstance().targetId == -1) {
                                GameConfig.player.setTarget(attacker);
                            }
                        }
                        else if (defenderType == 3 && GameContext.getInstance().monsters != null) {
                            defender = (Monster)GameContext.getInstance().monsters.get(new Integer(defenderId));
                        }
                        // An effect is attached only when a player attacks a found player or
                        // monster defender.
                        if (defender != null && attackerType == 2 && (defenderType == 3 || defenderType == 2)) {
                            final SkillEffect effect;
                            (effect = new SkillEffect(effectImage, effectAnimation, (byte)1)).loopCount = 1;
                            effect.layer = 2;
                            effect.speed = 1;
                            effect.scale = 1;
                            effect.followTarget = false;
                            if (defenderType == 3) {
                                // With asynchronous effects enabled the effect goes through
                                // Draw.attachEffect; otherwise the defender plays it directly.
                                if (GameConfig2.effectsAsync) {
                                    Draw.getInstance().attachEffect(defender, null, effect);
                                }
                                else {
                                    ((Monster)defender).playEffect(effect);
                                }
                            }
                            else if (defenderType == 2) {
                                if (GameConfig2.effectsAsync) {
                                    Draw.getInstance().attachEffect(defender, null, effect);
                                }
                                else {
                                    ((Actor)defender).playEffect(effect);
                                }
                            }
                        }
                        // Only attackers other than the local player are put into attack state 2
                        // here.
                        if (attackerId != GameConfig.player.id) {
                            if (defender != null) {
                                // With a defender, the facing comes from computeDirection over
                                // both tile positions and heights; without one, the attacker keeps
                                // its current direction.
                                attacker.setState((byte)2, GameScreen.computeDirection(attacker.tileX, attacker.tileY, attacker.height, defender.tileX, defender.tileY, defender.height));
                                return packetId;
                            }
                            attacker.setState((byte)2, attacker.direction);
                            return packetId;
                        }
                    }
                    return packetId;
                }
                case 7186: {
                    final byte entityType = stream.readByte();
                    final int entityId = stream.readInt();
                    final int hp = stream.readInt();
                    // change is signed: positive means healing, zero or negative means damage;
                    // showChange 1 enables the floating number and chat line.
                    final int change = stream.readInt();
                    final byte showChange = stream.readByte();
                    final byte critical = stream.readByte();
                    Building target = null;
                    if (entityType == 2 && GameContext.getInstance().players != null) {
                        // Players get their left bar set to the new HP with -1 as the maximum
                        // argument, then are fetched again for the shared update.
                        GameScreen.setLeftBar((Actor)GameContext.getInstance().players.get(new Integer(entityId)), hp, -1);
                        target = (Building)GameContext.getInstance().players.get(new Integer(entityId));
                    }
                    else if (entityType == 3 && GameContext.getInstance().monsters != null) {
                        target = (Building)GameContext.getInstance().monsters.get(new Integer(entityId));
                    }
                    if (target != null) {
                        // HP is written then clamped to maxHp, the same as the MP case above.
                        target.hp = hp;
                        if (target.hp > target.maxHp) {
                            target.hp = target.maxHp;
                        }
                        if (showChange == 1) {
                            // A positive change shows healing; the chat line uses its absolute
                            // value, so a change of 25 prints 25 with style 3 for the local player
                            // and style 4 with the name for others.
                            if (change > 0) {
                                target.showHeal(change);
                                if (entityId == GameConfig.player.id) {
                                    GameScreen.getInstance().addChatMessage(new StringBuffer("").append(Math.abs(change)).append("").toString(), (byte)3);
                                }
                                else {
                                    GameScreen.getInstance().addChatMessage(new StringBuffer("").append(target.name).append(" ").append(Math.abs(change)).append("").toString(), (byte)4);
                                }
                            }
                            else if (critical == 1) {
                                target.showDamage(-change, (byte)2);
                                if (entityId == GameConfig.player.id) {
                                    GameScreen.getInstance().addChatMessage(new StringBuffer("").append(Math.abs(change)).append("").toString(), (byte)2);
                                }
                                else {
                                    GameScreen.getInstance().addChatMessage(new StringBuffer("").append(target.name).append("").append(Math.abs(change)).append("").toString(), (byte)1);
                                }
                            }
                            else {
                                // A normal hit uses style 1; the chat styles for the local player
                                // and others match the critical branch.
                                target.showDamage(-change, (byte)1);
                                if (entityId == GameConfig.player.id) {
                                    GameScreen.getInstance().addChatMessage(new StringBuffer("").append(Math.abs(change)).append("").toString(), (byte)2);
                                }
                                else {
                                    GameScreen.getInstance().addChatMessage(new StringBuffer("").append(target.name).append("").append(Math.abs(change)).append("").toString(), (byte)1);
                                }
                            }
                        }
                    }
                    // The character page refresh runs even when no target was found.
                    if (GameMain.getInstance().activeScreen != null && CharacterScreen.getInstance().getMode() == -7) {
                        CharacterScreen.getInstance().refreshPage();
                    }
                    return packetId;
                }
                case 7200: {
                    // The byte is used twice: as a flag compared with 1, and stored unchanged into
                    // dropChance.
                    final byte autoFight = stream.readByte();
                    GameConfig.player.autoFight = (autoFight == 1);
                    GameScreen.getInstance().dropChance = autoFight; // the mode the screen's monster lock runs in
                    // Status 5 is added while auto fight is on and removed when it is off.
                    if (GameConfig.player.autoFight) {
                        GameScreen.getInstance().addStatus((short)5);
                    }
                    else {
                        GameScreen.getInstance().removeStatus((short)5);
                    }
                    // Ids and values queued while auto fight was on are shown once it turns off,
                    // and the queue is emptied so they are not shown again.
                    if (!GameConfig.player.autoFight && GameContext.getInstance().pendingIds != null) {
                        PacketReaders.showIdValues(GameContext.getInstance().pendingIds, GameContext.getInstance().pendingValues);
                        GameContext.getInstance().pendingIds = null;
                        GameContext.getInstance().pendingValues = null;
                    }
                    return packetId;
                }
                case 7425: {
                    // Header: table type byte, a string and a byte that are read and ignored, then
                    // the item table parsed by readItemTable.
                    final byte tableType = stream.readByte();
                    stream.readUTF();
                    GameContext.getInstance();
                    stream.readByte();
                    final Hashtable table;
                    // Only a non-null table replaces the equipment; popups are closed first and
                    // the same table is shared by equipment, playerSlots and tabTable.
                    if ((table = PacketReaders.getInstance().readItemTable(stream, tableType)) != null) {
                        PacketReaders.closePopups();
                        GameContext.getInstance().equipment = table;
                        GameContext.getInstance().playerSlots = GameContext.getInstance().tabTable = table;
                        PacketReaders.refreshEquipment();
                    }
                    return packetId;
                }
                case 7426: {
                    DebugLog.getInstance();
                    final byte tableType = stream.readByte();
                    stream.readUTF();
                    DebugLog.getInstance();
                    new StringBuffer("").append(tableType).toString();
                    // The bag size is stored into bagSize, bagCapacity and gridCellSize before the
                    // table is read, even when the bag screen is not showing.
                    final byte bagSize = stream.readByte();
                    DebugLog.getInstance();
                    new StringBuffer("\u5305\u88f9\u683c\u5b50\u7684\u6570\u91cf\uff1a").append(bagSize).toString();
                    GameContext.getInstance().bagSize = bagSize;
                    GameContext.getInstance().bagCapacity = GameContext.getInstance().gridCellSize = bagSize;
                    // The table is read regardless of the screen, so the stream is fully consumed
                    // either way.
                    final Hashtable table = PacketReaders.getInstance().readItemTable(stream, tableType);
                    // The table is applied only while screen 10 is showing.
                    if (CharacterScreen.isScreen(10)) {
                        GameContext.getInstance().bagSize = bagSize;
                        if (table != null) {
                            final Enumeration items = table.elements();
                            while (items.hasMoreElements()) {
                                final Item item = (Item)items.nextElement();
                                // Counts already placed in the trade are subtracted: for a stack
                                // of 10 with a trade entry of 4 from the same source id, the bag
                                // shows 6.
                                if (GameContext.getInstance().tradeItems != null) {
                                    final int itemId = item.id;
                                    final Enumeration tradeItems = GameContext.getInstance().tradeItems.elements();
                                    while (tradeItems.hasMoreElements()) {
                                        final Item tradeItem = (Item)tradeItems.nextElement();
                                        if (itemId == tradeItem.sourceId) {
                                            item.count -= tradeItem.count;
                                        }
                                    }
                                }
                                // Each item's icon is requested under the "prop" type while
                                // walking the table.
                                GameScreen.cacheImage(item.iconId, "prop");
                            }
                        }
                        // The screen is checked again after icon loading; if neither screen 10 nor
                        // 33 is showing, the icon cache is dropped and the table is not installed.
                        if (!CharacterScreen.isScreen(10) && !CharacterScreen.isScreen(33)) {
                            GameContext.getInstance().iconCache = null;
                            return packetId;
                        }
                        PacketReaders.closePopups();
                        // bagItems and itemTable share the new table, and the item count is
                        // refreshed from it.
                        GameContext.getInstance().bagItems = table;
                        GameContext.getInstance().itemTable = table;
                        CharacterScreen.getInstance().updateItemCount();
                    }
                    return packetId;
                }
                case 7427:
                case 7429:
                case 7430:
                case 7444: {
                    // These four ids share one layout; each is tied to its own screen, 36, 38, 37
                    // and 39 for 7427, 7429, 7430 and 7444.
                    final byte tableType = stream.readByte();
                    stream.readUTF();
                    GameContext.getInstance();
                    final byte bagSize = stream.readByte();
                    boolean visible = false;
                    if (packetId == 7427) {
                        visible = CharacterScreen.isScreen(36);
                        // In mode -81 the id also counts as visible when the current tab matches,
                        // tab 1 for 7427 and tab 4 for 7444.
                        if (CharacterScreen.getInstance().getMode() == -81 && CharacterScreen.currentTab == 1) {
                            visible = true;
                        }
                    }
                    else if (packetId == 7430) {
                        visible = CharacterScreen.isScreen(37);
                    }
                    else if (packetId == 7429) {
                        visible = CharacterScreen.isScreen(38);
                    }
                    else if (packetId == 7444) {
                        visible = CharacterScreen.isScreen(39);
                        if (CharacterScreen.getInstance().getMode() == -81 && CharacterScreen.currentTab == 4) {
                            visible = true;
                        }
                    }
                    // When the screen is not visible the item table is never read; the rest of the
                    // message is left in the stream and dropped with it.
                    if (visible) {
                        PacketReaders.closePopups();
                        final Hashtable table = PacketReaders.getInstance().readItemTable(stream, tableType);
                        GameContext.getInstance().bagSize = bagSize;
                        GameContext.getInstance().bagCapacity = GameContext.getInstance().gridCellSize = bagSize;
                        // The bag view's capacity is set outside mode -81 only.
                        if (CharacterScreen.getInstance().getMode() != -81) {
                            GameContext.getInstance().bagView.setCapacity(bagSize);
                        }
                        if (table != null) {
                            final Enumeration items = table.elements();
                            while (items.hasMoreElements()) {
                                final Item item = (Item)items.nextElement();
                                // Trade counts are subtracted as in the bag case above, and each
                                // icon is requested under "prop".
                                if (GameContext.getInstance().tradeItems != null) {
                                    final int itemId = item.id;
                                    final Enumeration tradeItems = GameContext.getInstance().tradeItems.elements();
                                    while (tradeItems.hasMoreElements()) {
                                        final Item tradeItem = (Item)tradeItems.nextElement();
                                        if (itemId == tradeItem.sourceId) {
                                            item.count -= tradeItem.count;
                                        }
                                    }
                                }
                                GameScreen.cacheImage(item.iconId, "prop");
                            }
                        }
                        // Visibility is worked out again after the icons are requested, with the
                        // same rules as before the table was read.
                        if (packetId == 7427) {
                            visible = CharacterScreen.isScreen(36);
                            if (CharacterScreen.getInstance().getMode() == -81 && CharacterScreen.currentTab == 1) {
                                visible = true;
                            }
                        }
                        else if (packetId == 7430) {
                            visible = CharacterScreen.isScreen(37);
                        }
                        else if (packetId == 7429) {
                            visible = CharacterScreen.isScreen(38);
                        }
                        else if (packetId == 7444) {
                            visible = CharacterScreen.isScreen(39);
                            if (CharacterScreen.getInstance().getMode() == -81 && CharacterScreen.currentTab == 4) {
                                visible = true;
                            }
                        }
                        // If still visible, the table is installed and selection is restored to
                        // the previously selected item id; if not, the icon cache is dropped.
                        if (visible) {
                            GameContext.getInstance().bagItems = table;
                            GameContext.getInstance().itemTable = table;
                            CharacterScreen.getInstance().selectEntry(GameContext.getInstance().bagItems, CharacterScreen.getInstance().selectedItemId());
                            return packetId;
                        }
                        GameContext.getInstance().iconCache = null;
                    }
                    return packetId;
                }
                case 7448: {
                    final byte count = stream.readByte();
                    // Each dropped item is parsed by readDroppedItem, which consumes its own
                    // bytes.
                    for (byte index = 0; index < count; ++index) {
                        PacketReaders.readDroppedItem(stream);
                    }
                    return packetId;
                }
                case 7442: {
                    DebugLog.getInstance();
                    final byte tableType = stream.readByte();
                    stream.readUTF();
                    GameContext.getInstance();
                    final byte bagSize = stream.readByte();
                    DebugLog.getInstance();
                    // The bag size is read but not stored by this case.
                    new StringBuffer("\u5305\u88f9\u683c\u5b50\u7684\u6570\u91cf\uff1a").append(bagSize).toString();
                    final Hashtable table;
                    // The item table is read and shown only while screen -6 is active; otherwise
                    // the remaining bytes are ignored.
                    if (CharacterScreen.isScreen(-6) && (table = PacketReaders.getInstance().readItemTable(stream, tableType)) != null) {
                        CharacterScreen.getInstance().showStore(table);
                        GameContext.getInstance().storeItems = table;
                    }
                    return packetId;
                }
                case 7447: {
                    // Record: int bag id and a tile row byte; a bag matches only if its row, its
                    // id and an owner type of 1 all agree.
                    final int bagId = stream.readInt();
                    final byte tileY = stream.readByte();
                    if (GameContext.getInstance().bags != null && !GameContext.getInstance().bags.isEmpty()) {
                        final Enumeration bags = GameContext.getInstance().bags.elements();
                        BagActor bag;
                        // The loop returns from the method as soon as the enumeration runs out, so
                        // the lines after it run only for a match.
                        do {
                            if (!bags.hasMoreElements()) {
                                return packetId;
                            }
                        } while ((bag = (BagActor)bags.nextElement()).tileY != tileY || 1 != bag.ownerType || bagId != bag.id);
                        // The bag is deactivated, and if it was blocking, the lock counter of its
                        // tile is decremented by one.
                        bag.setActive(false);
                        if (bag.blocking) {
                            WorldMap.getInstance().lockedTiles[bag.tileY][bag.tileX]--;
                        }
                        // If the player was targeting this bag (target type 4), the target is
                        // cleared.
                        if (GameContext.getInstance().targetType == 4 && GameContext.getInstance().targetId == bagId) {
                            GameConfig.player.clearTarget();
                            return packetId;
                        }
                    }
                    return packetId;
                }
                case 7440: {
                    DebugLog.getInstance();
                    final int actorId = stream.readInt();
                    final byte slot = stream.readByte();
                    DebugLog.getInstance();
                    new StringBuffer("").append(actorId).append("").append(slot).toString();
                    // removed 0 means an item was put on; any other value means one was taken off,
                    // and the two branches read different layouts.
                    final byte removed = stream.readByte();
                    if (removed == 0) {
                        final Actor actor;
                        if (GameContext.getInstance().players != null && (actor = (Actor)GameContext.getInstance().players.get(new Integer(actorId))) != null) {
                            if (slot == 4) {
                                // For slot 4 the record carries three extra shorts: Java evaluates
                                // the two readShort arguments left to right, so image then
                                // animation go to part 8, and the third is converted to the weapon
                                // type.
                                actor.setPart(8, stream.readShort(), stream.readShort());
                                final short weaponType = stream.readShort();
                                actor.weaponType = Building.weaponTypeOf(weaponType);
                                DebugLog.getInstance();
                                new StringBuffer("\u6b66\u5668_weaponType:").append(weaponType).toString();
                            }
                            else {
                                // Other slots carry one extra byte in that position, which is read
                                // and discarded.
                                final byte extra = stream.readByte();
                                DebugLog.getInstance();
                                new StringBuffer("").append(extra).toString();
                            }
                            // Five shorts follow for every slot: item id, image, animation, effect
                            // image and effect animation.
                            final short itemId = stream.readShort();
                            final short imageId = stream.readShort();
                            final short animationId = stream.readShort();
                            final short effectImage = stream.readShort();
                            final short effectAnimation = stream.readShort();
                            // Slot 0 sets part -1 from the image and animation; slot 0 stores no
                            // item id.
                            if (slot == 0) {
                                actor.setPart(-1, imageId, animationId);
                            }
                            else if (slot == 1) {
                                actor.clothesItemId = itemId;
                                // Clothes go through the asynchronous loader and a flush of type 1
                                // when clothesAsync is on, otherwise straight into part 2; the
                                // effect always goes to part 7.
                                if (GameConfig2.clothesAsync) {
                                    Draw.getInstance().loadClothes(actor, imageId, animationId);
                                    Draw.getInstance().flush((byte)1);
                                }
                                else {
                                    actor.setPart(2, imageId, animationId);
                                }
                                actor.setPart(7, effectImage, effectAnimation);
                            }
                            else if (slot == 4) {
                                actor.weaponItemId = itemId;
                                // Weapons use the loader with a flush of type 2 when weaponAsync
                                // is on, otherwise part 4; the effect goes to part 9.
                                if (GameConfig2.weaponAsync) {
                                    Draw.getInstance().loadWeapon(actor, imageId, animationId);
                                    Draw.getInstance().flush((byte)2);
                                }
                                else {
                                    actor.setPart(4, imageId, animationId);
                                }
                                actor.setPart(9, effectImage, effectAnimation);
                            }
                            // The actor restarts animation 0 in its current direction so the new
                            // look is drawn; the same happens after removal.
                            actor.setAnimation((byte)0, actor.direction, (byte)1);
                        }
                    }
                    else {
                        final Actor actor;
                        if (GameContext.getInstance().players != null && (actor = (Actor)GameContext.getInstance().players.get(new Integer(actorId))) != null) {
                            if (slot == 0) {
                                // Taking off slot 0 clears part -1 by passing -1 for both image
                                // and animation.
                                actor.setPart(-1, (short)(-1), (short)(-1));
                            }
                            else if (slot == 1) {
                                // Taking off clothes still reads an item id and a look, which
                                // replace the removed clothes rather than leaving the part empty.
                                actor.clothesItemId = stream.readShort();
                                final short clothesId = stream.readShort();
                                final short animationId = stream.readShort();
                                DebugLog.getInstance();
                                new StringBuffer("clothesId:").append(clothesId).toString();
                                if (GameConfig2.clothesAsync) {
                                    Draw.getInstance().loadClothes(actor, clothesId, animationId);
                                    Draw.getInstance().flush((byte)1);
                                }
                                else {
                                    actor.setPart(2, clothesId, animationId);
                                }
                                actor.setPart(7, (short)(-1), (short)(-1));
                            }
                            else if (slot == 4) {
                                // Taking off the weapon zeroes its item id, clears parts 4, 8 and
                                // 9, and sets the weapon type to -1.
                                actor.weaponItemId = 0;
                                if (GameConfig2.weaponAsync) {
                                    Draw.getInstance().loadWeapon(actor, (short)(-1), (short)(-1));
                                    Draw.getInstance().flush((byte)2);
                                }
                                else {
                                    actor.setPart(4, (short)(-1), (short)(-1));
                                }
                                actor.setPart(8, (short)(-1), (short)(-1));
                                actor.setPart(9, (short)(-1), (short)(-1));
                                actor.weaponType = -1;
                            }
                            actor.setAnimation((byte)0, actor.direction, (byte)1);
                        }
                    }
                    // When none of the listed inventory and equipment screens is showing, an
                    // existing preview is rebuilt from the viewed actor if there is one, otherwise
                    // from the local player; the -7 screen and the others take the same steps.
                    if (!CharacterScreen.isScreen(10) && !CharacterScreen.isScreen(36) && !CharacterScreen.isScreen(37) && !CharacterScreen.isScreen(38) && !CharacterScreen.isScreen(-70) && !CharacterScreen.isScreen(39) && !CharacterScreen.isScreen(10) && !CharacterScreen.isScreen(33) && !CharacterScreen.isScreen(21) && !CharacterScreen.isScreen(22)) {
                        if (CharacterScreen.isScreen(-7)) {
                            if (GameContext.getInstance().previewActor != null) {
                                if (GameContext.getInstance().viewedActor != null) {
                                    GameContext.getInstance().previewActor = ((Actor)GameContext.getInstance().viewedActor).copyForPreview();
                                }
                                else {
                                    GameContext.getInstance().previewActor = GameConfig.player.copyForPreview();
                                }
                                GameContext.getInstance().previewActor.setAnimation((byte)0, (byte)GameScreen.previewDirection, (byte)1);
                            }
                            return packetId;
                        }
                        if (GameContext.getInstance().previewActor != null) {
                            if (GameContext.getInstance().viewedActor != null) {
                                GameContext.getInstance().previewActor = ((Actor)GameContext.getInstance().viewedActor).copyForPreview();
                            }
                            else {
                                GameContext.getInstance().previewActor = GameConfig.player.copyForPreview();
                            }
                            GameContext.getInstance().previewActor.setAnimation((byte)0, (byte)GameScreen.previewDirection, (byte)1);
                        }
                        return packetId;
                    }
                    // When one of those screens is showing, the preview is rebuilt only if the
                    // change belongs to the local player.
                    if (actorId == GameConfig.player.id && GameContext.getInstance().previewActor != null) {
                        if (GameContext.getInstance().viewedActor != null) {
                            GameContext.getInstance().previewActor = ((Actor)GameContext.getInstance().viewedActor).copyForPreview();
                        }
                        else {
                            GameContext.getInstance().previewActor = GameConfig.player.copyForPreview();
                        }
                        GameContext.getInstance().previewActor.setAnimation((byte)0, (byte)GameScreen.previewDirection, (byte)1);
                    }
                    return packetId;
                }
                case 7436: {
                    // Both pickup removals read an int and a byte in argument order; 7436 passes
                    // type 1 and 11540 type 2.
                    GameScreen.removePickupAt(stream.readInt(), stream.readByte(), (byte)1);
                    return packetId;
                }
                case 11540: {
                    GameScreen.removePickupAt(stream.readInt(), stream.readByte(), (byte)2);
                    return packetId;
                }
                case 11542: {
                    // Removes a tower at the given id and row byte.
                    GameScreen.removeTowerAt(stream.readInt(), stream.readByte());
                    return packetId;
                }
                case 11544: {
                    final int npcId = stream.readInt();
                    final byte count = stream.readByte();
                    // The state bytes are sized by the count and read in one readFully call; a
                    // count byte of 128 or more is negative and the array allocation throws, which
                    // the outer catch handles.
                    final byte[] states = new byte[count];
                    stream.readFully(states);
                    final Npc npc;
                    if ((npc = PacketReaders.findNpc(npcId)) != null) {
                        // An NPC seen here for the first time is registered, the map's active NPC
                        // counter is incremented and its structure slot is cleared; later messages
                        // skip this.
                        if (!npc.registered) {
                            npc.register();
                            WorldMap.getInstance().activeNpcCount++;
                            GameScreen.clearStructureSlot(npc);
                        }
                        for (int index = 0; index < count; ++index) {
                            // Only non-zero state bytes are applied, each as state 1 with that
                            // byte as argument.
                            if (states[index] != 0) {
                                npc.setState((byte)1, states[index]);
                            }
                        }
                    }
                    // The two trailing animation bytes are optional: if the message ends early,
                    // the EOFException is caught here and the id is still returned normally.
                    try {
                        if (npc != null) {
                            npc.setAnimation((byte)7, stream.readByte(), stream.readByte());
                        }
                        return packetId;
                    }
                    catch (Exception ex) {
                        DebugLog.getInstance();
                        return packetId;
                    }
                }
                case 11545: {
                    final int monsterId = stream.readInt();
                    final byte facing = stream.readByte();
                    final byte count = stream.readByte();
                    final byte[] states = new byte[count];
                    stream.readFully(states);
                    Monster monster = null;
                    if (GameContext.getInstance().monsters != null && (monster = (Monster)GameContext.getInstance().monsters.get(new Integer(monsterId))) != null) {
                        // The facing byte is applied before the state bytes.
                        monster.setFacing(facing);
                        for (int index = 0; index < count; ++index) {
                            if (states[index] != 0) {
                                monster.setState((byte)1, states[index]);
                            }
                        }
                    }
                    try {
                        if (monster != null) {
                            // The trailing animation and frame are read only when the monster
                            // exists, inside the same local catch as the NPC case.
                            final byte animation = stream.readByte();
                            final byte frame = stream.readByte();
                            monster.setAnimation((byte)7, animation, frame);
                            new StringBuffer("").append(monsterId).append("").append(animation).append("/").append(frame).toString();
                            DebugLog.getInstance();
                        }
                        return packetId;
                    }
                    catch (Exception ex) {
                        DebugLog.getInstance();
                        return packetId;
                    }
                }
                case 11569: {
                    final int actorId = stream.readInt();
                    // A short after the id is read and ignored.
                    stream.readShort();
                    final byte count = stream.readByte();
                    final byte[] states = new byte[count];
                    stream.readFully(states);
                    Building actor = null;
                    if (GameContext.getInstance().npcActors != null && !GameContext.getInstance().npcActors.isEmpty() && (actor = (NpcActor)GameContext.getInstance().npcActors.get(new Integer(actorId))) != null) {
                        // Non-zero states are applied to the actor found in npcActors; an empty or
                        // missing table skips them.
                        for (int index = 0; index < states.length; ++index) {
                            if (states[index] != 0) {
                                actor.setState((byte)1, states[index]);
                            }
                        }
                    }
                    try {
                        if (actor != null) {
                            actor.setAnimation((byte)7, stream.readByte(), stream.readByte());
                        }
                        return packetId;
                    }
                    catch (Exception ex) {
                        DebugLog.getInstance();
                        return packetId;
                    }
                }
                case 11523: {
                    final int npcId = stream.readInt();
                    // enabled equal to 1 turns the NPC on; any other value turns it off.
                    final byte enabled = stream.readByte();
                    final Npc npc;
                    if ((npc = PacketReaders.findNpc(npcId)) != null) {
                        // When the changed NPC is the selected one, the screen colour call runs
                        // before the flag changes.
                        if (GameContext.getInstance().selectedNpc != null && npcId == GameContext.getInstance().selectedNpc.id) {
                            GameScreen.getInstance().setColor(0, 100, 2);
                        }
                        npc.enabled = (enabled == 1);
                    }
                    return packetId;
                }
                case 11522: {
                    // readNpcTasks consumes the whole remaining record.
                    PacketReaders.getInstance().readNpcTasks(stream);
                    return packetId;
                }
                case 11521: {
                    PacketReaders.readNode(stream);
                    return packetId;
                }
                case 11554: {
                    final short mapId = stream.readShort();
                    // The NPC is read only when its map id equals the current map; otherwise its
                    // bytes are left unread.
                    if (mapId == WorldMap.getInstance().mapId) {
                        ChatPanel.getInstance();
                        // A new slot of kind 1 is created by ChatPanel and filled by readNpc from
                        // the stream.
                        PacketReaders.readNpc(stream, ChatPanel.createNpcSlot((short)1));
                    }
                    return packetId;
                }
                case 11539: {
                    PacketReaders.readTrap(stream);
                    return packetId;
                }
                case 11538:
                case 11541: {
                    // Both ids share one layout: int trap id, row byte, and an active byte
                    // compared with 1.
                    final int trapId = stream.readInt();
                    final byte tileY = stream.readByte();
                    final boolean active = stream.readByte() == 1;
                    if (GameContext.getInstance().traps != null && !GameContext.getInstance().traps.isEmpty()) {
                        final Enumeration traps = GameContext.getInstance().traps.elements();
                        Trap trap;
                        // The search matches row and id; when it finds nothing the method returns
                        // from inside the loop.
                        do {
                            if (!traps.hasMoreElements()) {
                                return packetId;
                            }
                        } while ((trap = (Trap)traps.nextElement()).tileY != tileY || trap.id != trapId);
                        trap.setActive(active);
                        // A deactivated trap that the player targets (target type 5) clears the
                        // target, first closing the character screen's entry layer when that
                        // screen is in mode 1.
                        if (!active && GameContext.getInstance().targetType == 5 && GameContext.getInstance().targetId == trapId) {
                            if (GameMain.getInstance().activeScreen != null && CharacterScreen.getInstance().getMode() == 1) {
                                ChatPanel.getInstance().closeLayer((int)CharacterScreen.getInstance().entryId);
                            }
                            GameConfig.player.clearTarget();
                            return packetId;
                        }
                    }
                    return packetId;
                }
                case 11543: {
                    // The first tower creates the traps table together with a restricted-tiles
                    // grid of tileRowsCount rows by tileColsCount columns.
                    if (GameContext.getInstance().traps == null) {
                        GameContext.getInstance().traps = new Hashtable();
                        WorldMap.getInstance().restrictedTiles = new byte[WorldMap.getInstance().tileRowsCount][WorldMap.getInstance().tileColsCount];
                    }
                    final Trap trap;
                    (trap = new Trap()).id = stream.readInt();
                    trap.name = stream.readUTF();
                    trap.kind = 1;
                    trap.setTile(stream.readByte(), stream.readByte());
                    trap.setIcon(stream.readShort());
                    final byte active = stream.readByte();
                    // The tower is registered before its active flag is set.
                    GameScreen.registerTower(trap);
                    trap.setActive(active == 1);
                    return packetId;
                }
                case 11556: {
                    final int monsterId = stream.readInt();
                    // The behaviour and its argument are stored, then the monster enters state 3
                    // with argument 1.
                    final byte behavior = stream.readByte();
                    final byte behaviorArg = stream.readByte();
                    final Monster monster;
                    if (GameContext.getInstance().monsters != null && (monster = (Monster)GameContext.getInstance().monsters.get(new Integer(monsterId))) != null) {
                        monster.behavior = behavior;
                        monster.behaviorArg = behaviorArg;
                        monster.setState((byte)3, (byte)1);
                    }
                    return packetId;
                }
                case 11555: {
                    final short mapId = stream.readShort();
                    // Monsters are read only for the current map; the table is created with
                    // capacity 1 if missing before readMonsters fills it.
                    if (mapId == WorldMap.getInstance().mapId) {
                        if (GameContext.getInstance().monsters == null) {
                            GameContext.getInstance().monsters = new Hashtable(1);
                        }
                        PacketReaders.getInstance().readMonsters(stream, false);
                    }
                    return packetId;
                }
                case 11553: {
                    final int npcId = stream.readInt();
                    final byte mark = stream.readByte();
                    final byte markState = stream.readByte();
                    final Npc npc;
                    if ((npc = PacketReaders.findNpc(npcId)) != null) {
                        // setMark receives the mark byte and its state byte for a found NPC.
                        npc.setMark(mark, markState);
                    }
                    return packetId;
                }
                case 6657: {
                    // Shop data and shop updates are parsed entirely by PacketReaders.
                    PacketReaders.getInstance().readShopData(stream);
                    return packetId;
                }
                case 6658: {
                    PacketReaders.getInstance().readShopUpdate(stream);
                    return packetId;
                }
                case 15361: {
                    final byte state = stream.readByte();
                    DebugLog.getInstance();
                    new StringBuffer("").append(state).toString();
                    // State 0 ends the mode: the start time is zeroed and status 4 removed.
                    if (state == 0) {
                        GameContext.getInstance().hangupStartTime = 0;
                        GameScreen.getInstance().removeStatus((short)4);
                        return packetId;
                    }
                    // Any non-zero state starts it: the clock value is cast to int and stored, and
                    // status 4 is added.
                    GameContext.getInstance().hangupStartTime = (int)System.currentTimeMillis();
                    GameScreen.getInstance().addStatus((short)4);
                    return packetId;
                }
                case 15362: {
                    final String sender;
                    // The sender string is kept unchanged for showMessage while shownSender may be
                    // rewrapped for display.
                    String shownSender = sender = stream.readUTF();
                    if (sender.indexOf("") != -1 || sender.indexOf("") != -1) {
                        shownSender = new StringBuffer("").append(sender).toString();
                    }
                    // The count and cost ints are stored in GameContext before the text is read.
                    GameContext.getInstance().speakerCount = stream.readInt();
                    GameContext.getInstance().speakerCost = stream.readInt();
                    final String text = stream.readUTF();
                    PacketReaders.playChatSound();
                    // The message is shown with channel 11's colour and channel number 11.
                    GameScreen.showMessage(new StringBuffer(String.valueOf(shownSender)).append(":").append(text).toString(), GameConfig2.channelColors[11], (byte)11, sender, 0);
                    return packetId;
                }
                case 15363: {
                    GameContext.getInstance().speakerCount = stream.readInt();
                    // With a screen active, layers 3 and 9 are closed before the panel moves to
                    // state 9.
                    if (GameMain.getInstance().activeScreen != null) {
                        ChatPanel.getInstance().closeLayer(3);
                        ChatPanel.getInstance().closeLayer(9);
                    }
                    ChatPanel.getInstance().setState((byte)9);
                    PacketReaders.showSpeaker();
                    return packetId;
                }
                case 23813: {
                    // readType 0 reads the table with type 6 and any other value with type 7;
                    // readType is also stored as the trade state.
                    final byte readType = stream.readByte();
                    DebugLog.getInstance();
                    new StringBuffer("_readType :").append(readType).toString();
                    final byte bagSize = stream.readByte();
                    DebugLog.getInstance();
                    new StringBuffer("\u5305\u88f9\u683c\u5b50\u7684\u6570\u91cf\uff1a").append(bagSize).toString();
                    final Hashtable table = PacketReaders.getInstance().readItemTable(stream, (byte)((readType == 0) ? 6 : 7));
                    GameContext.getInstance().tradeState = readType;
                    GameContext.getInstance().bagSize = bagSize;
                    // Icons are requested for each item before the table is installed into
                    // bagItems.
                    if (table != null) {
                        final Enumeration items = table.elements();
                        while (items.hasMoreElements()) {
                            GameScreen.cacheImage(((Item)items.nextElement()).iconId, "prop");
                        }
                    }
                    GameContext.getInstance().bagItems = table;
                    // The panel of type 9 opens only when no dialog is current.
                    if (DialogManager.current == null) {
                        CharacterScreen.getInstance().openPanel((byte)9);
                    }
                    return packetId;
                }
                case 23809: {
                    final byte noticeType = stream.readByte();
                    final String text = stream.readUTF();
                    // asConfirm 1 shows a confirm box; any other value uses a tip or a dialog,
                    // depending on the notice type.
                    final byte asConfirm = stream.readByte();
                    // Type 0 shows a plain tip or a confirm box with no buttons.
                    if (noticeType == 0) {
                        if (asConfirm == 1) {
                            ChatPanel.getInstance();
                            ChatPanel.showConfirm("", text, (byte)102, new byte[] {});
                        }
                        else {
                            GameMain.getInstance().showTip(text);
                        }
                    }
                    else if (noticeType == 1) {
                        if (asConfirm == 1) {
                            ChatPanel.getInstance();
                            ChatPanel.showConfirm("", text, (byte)102, new byte[] {});
                        }
                        else {
                            ChatPanel.getInstance().setState((byte)7);
                            DialogManager.getInstance().show((byte)102, text, (byte)2);
                        }
                    }
                    else if (noticeType == 2) {
                        // Types 2 to 4 read an option byte first; their confirm boxes use buttons
                        // {1, 0, 2}.
                        final byte option = stream.readByte();
                        if (asConfirm == 1) {
                            ChatPanel.getInstance();
                            final byte[] buttons = new byte[3];
                            buttons[0] = 1;
                            buttons[2] = 2;
                            ChatPanel.showConfirm("", text, (byte)102, buttons);
                        }
                        else {
                            ChatPanel.getInstance().setState((byte)7);
                            DialogManager.getInstance().showWithOption((byte)102, option, text, (byte)2);
                        }
                    }
                    else if (noticeType == 3) {
                        final byte option = stream.readByte();
                        // Type 3 reads a payment amount and a countdown in seconds; a positive
                        // countdown of 30 sets total and remaining time to 30000 ms from the
                        // current clock, while zero or negative leaves the previous countdown
                        // untouched.
                        GameContext.payAmount = stream.readInt();
                        final short countdown;
                        if ((countdown = stream.readShort()) > 0) {
                            GameContext.countdownStart = System.currentTimeMillis();
                            GameContext.countdownTotal = GameContext.countdownLeft = countdown * 1000;
                            GameContext.countdownText = text;
                        }
                        if (asConfirm == 1) {
                            ChatPanel.getInstance();
                            final byte[] buttons = new byte[3];
                            buttons[0] = 1;
                            buttons[2] = 2;
                            ChatPanel.showConfirm("", text, (byte)102, buttons);
                        }
                        else {
                            ChatPanel.getInstance().setState((byte)7);
                            DialogManager.getInstance().showWithOption((byte)102, option, text, (byte)2);
                        }
                    }
                    else if (noticeType == 4) {
                        final byte option = stream.readByte();
                        // Type 4 stores a short recharge value before showing the same choice
                        // dialog.
                        GameContext.rechargeValue = stream.readShort();
                        if (asConfirm == 1) {
                            ChatPanel.getInstance();
                            final byte[] buttons = new byte[3];
                            buttons[0] = 1;
                            buttons[2] = 2;
                            ChatPanel.showConfirm("", text, (byte)102, buttons);
                        }
                        else {
                            ChatPanel.getInstance().setState((byte)7);
                            DialogManager.getInstance().showWithOption((byte)102, option, text, (byte)2);
                        }
                    }
                    // noticeShown is set once a notice arrives while a screen is active; other
                    // notice types, unknown ones included, still reach this line.
                    if (GameMain.getInstance().activeScreen != null && !GameContext.getInstance().noticeShown) {
                        GameContext.getInstance().noticeShown = true;
                    }
                    return packetId;
                }
                case 23831: {
                    final String path;
                    // typeOf derives the resource type from the path; the bytes that follow are a
                    // short length and that many bytes.
                    final String type = ImageLoader.typeOf(path = stream.readUTF());
                    final short length;
                    // The length is a signed short, so a file of 32768 bytes or more gives a
                    // negative size and the allocation throws into the outer catch.
                    final byte[] bytes = new byte[length = stream.readShort()];
                    stream.readFully(bytes);
                    // The bytes are stored and registered under the path before any owner is
                    // updated.
                    ImageLoader.store(path, bytes);
                    ImageLoader.register(path);
                    final int[] owner;
                    // lookup returns an owner pair; with both parts non-negative, type 2 applies
                    // the image to an actor and type 1 to a monster.
                    if ((owner = ImageLoader.lookup(path)) != null && owner[0] >= 0 && owner[1] >= 0) {
                        if (owner[1] == 2) {
                            ImageLoader.applyToActor(owner[0], path);
                        }
                        else if (owner[1] == 1) {
                            ImageLoader.applyToMonster(owner[0], path);
                        }
                    }
                    // For "prop" or an empty type, the icon number is the file name between the
                    // last '/' and the first '.', so "/prop/123.png" gives 123; a name that is not
                    // a number is caught and printed.
                    if (type.equals("prop") || type.equals("")) {
                        final String fileName = path.substring(path.lastIndexOf(47) + 1, path.indexOf(46));
                        try {
                            final short iconId = (short)Integer.parseInt(fileName);
                            final Image image;
                            // The icon is cached only when it loads and the icon cache exists.
                            if ((image = ImageLoader.load(new StringBuffer(String.valueOf(iconId)).toString(), type)) != null && GameContext.getInstance().iconCache != null) {
                                GameContext.getInstance().iconCache.put(new Integer(iconId), image);
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // For "states" the same name parsing picks the state image that GameScreen
                    // loads.
                    if (type.equals("states")) {
                        final String fileName = path.substring(path.lastIndexOf(47) + 1, path.indexOf(46));
                        try {
                            final short iconId = (short)Integer.parseInt(fileName);
                            if (CharacterScreen.getInstance() != null) {
                                GameScreen.getInstance().loadStateImage(iconId);
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // release runs for every path, with the owner pair found above, which may be
                    // null.
                    ImageLoader.release(path, owner);
                    return packetId;
                }
                case 1028: {
                    final byte showType = stream.readByte();
                    final int gain = stream.readInt();
                    final int exp = stream.readInt();
                    // showType 1 adds a reward entry of kind 0, 2 shows a coloured tip; a chat
                    // line is added in every case.
                    if (showType == 1) {
                        GameScreen.getInstance().addReward(gain, 0);
                    }
                    else if (showType == 2) {
                        GameMain.getInstance().showColoredTip(new StringBuffer("").append(gain).toString(), 16642234);
                    }
                    GameScreen.getInstance().addChatMessage(new StringBuffer("").append(gain).toString(), (byte)0);
                    // exp is replaced by the sent total rather than increased by the gain, then
                    // expNext is read as the last field.
                    GameConfig.player.exp = exp;
                    GameConfig.player.expNext = stream.readInt();
                    if (GameMain.getInstance().activeScreen != null && CharacterScreen.getInstance().getMode() == -7) {
                        CharacterScreen.getInstance().refreshPage();
                    }
                    return packetId;
                }
                case 1027: {
                    final byte showType = stream.readByte();
                    final int change = stream.readInt();
                    // showType 1 adds a reward of kind 1; 2 shows the absolute value as a tip, so
                    // -80 shows 80.
                    if (showType == 1) {
                        GameScreen.getInstance().addReward(change, 1);
                    }
                    else if (showType == 2) {
                        if (change > 0) {
                            GameMain.getInstance().showColoredTip(new StringBuffer("").append(change).toString(), 16642234);
                        }
                        else {
                            GameMain.getInstance().showColoredTip(new StringBuffer("").append(-change).toString(), 16642234);
                        }
                    }
                    // Money is added to and floored at zero: with 50 held and a change of -80 the
                    // sum is -30, stored as 0.
                    if ((GameConfig.money += change) < 0) {
                        GameConfig.money = 0;
                    }
                    return packetId;
                }
                case 23812: {
                    final byte action;
                    // The action byte selects the trade step; every step ends with closePopups
                    // below except a refused request, which returns early.
                    switch (action = stream.readByte()) {
                        case 1: {
                            final String partnerName = stream.readUTF();
                            final int partnerId = stream.readInt();
                            // With trading switched off, a refusal with code 6 is sent back to the
                            // partner and nothing else is stored.
                            if (!Settings.acceptTrade) {
                                MessageManager.sendTradeRefusal((byte)6, partnerId);
                                return packetId;
                            }
                            GameContext.getInstance().tradePartnerName = partnerName;
                            GameContext.getInstance().tradePartnerId = partnerId;
                            // The partner becomes the player's target when present in the players
                            // table; the trade state resets to 0 and an accept is sent.
                            if (GameContext.getInstance().players.containsKey(new Integer(GameContext.getInstance().tradePartnerId))) {
                                GameConfig.player.setTarget((Building)GameContext.getInstance().players.get(new Integer(GameContext.getInstance().tradePartnerId)));
                            }
                            GameContext.getInstance().tradeState = 0;
                            MessageManager.sendTradeAccept(GameContext.getInstance().tradePartnerId, GameContext.getInstance().tradeState);
                            break;
                        }
                        case 2: {
                            final int money = stream.readInt();
                            GameContext.getInstance().tradePartnerMoney = money;
                            break;
                        }
                        case 4: {
                            final byte itemKind = stream.readByte();
                            final Item item;
                            (item = new SaveData()).tradeIndex = -1;
                            if (itemKind == 0) {
                                item.name = stream.readUTF();
                                item.iconId = stream.readShort();
                                item.count = stream.readShort();
                                item.quality = stream.readByte();
                                // The colour is taken from qualityColors at the quality index read
                                // just before.
                                item.color = GameConfig2.qualityColors[item.quality];
                                item.description = stream.readUTF();
                            }
                            else {
                                item.iconId = stream.readShort();
                                item.name = stream.readUTF();
                                item.count = stream.readShort();
                                stream.readByte();
                                PacketReaders.getInstance().readItemDetail(stream, item);
                            }
                            // An offered item is added only while the trade dialog (type 9) is
                            // open and fewer than six slots are used.
                            if (GameMain.getInstance().activeDialog != null && DialogManager.getInstance().type == 9) {
                                if (GameContext.getInstance().tradeSlots == null) {
                                    GameContext.getInstance().tradeSlots = new Hashtable();
                                }
                                if (GameContext.getInstance().tradeSlots.size() < 6) {
                                    DialogManager.addTradeItem(GameContext.getInstance().tradeSlots, item, item.count);
                                }
                            }
                            break;
                        }
                        case 5: {
                            GameMain.getInstance().showColoredTip(new StringBuffer(String.valueOf(GameContext.getInstance().tradePartnerName)).append("").toString(), 16777215);
                            break;
                        }
                        case 6: {
                            GameMain.getInstance().showTip("");
                            // Steps 6 to 8 show a tip and, with the trade dialog open, close layer
                            // 7 and end the trade; step 6 also closes the character screen's entry
                            // layer when a screen is active.
                            if (GameMain.getInstance().activeDialog != null && DialogManager.getInstance().type == 9) {
                                ChatPanel.getInstance().closeLayer(7);
                                if (GameMain.getInstance().activeScreen != null) {
                                    ChatPanel.getInstance().closeLayer((int)CharacterScreen.getInstance().entryId);
                                }
                                PacketReaders.closeTrade();
                            }
                            break;
                        }
                        case 7: {
                            GameMain.getInstance().showTip("");
                            if (GameMain.getInstance().activeDialog != null && DialogManager.getInstance().type == 9) {
                                ChatPanel.getInstance().closeLayer(7);
                                PacketReaders.closeTrade();
                            }
                            break;
                        }
                        case 8: {
                            GameMain.getInstance().showTip("");
                            if (GameMain.getInstance().activeDialog != null && DialogManager.getInstance().type == 9) {
                                ChatPanel.getInstance().closeLayer(7);
                                PacketReaders.closeTrade();
                            }
                            break;
                        }
                        case 9: {
                            // Step 9 marks the partner as locked in the dialog.
                            DialogManager.getInstance().partnerLocked = true;
                            break;
                        }
                        case 11: {
                            final short slot = stream.readShort();
                            // Step 11 removes the offered item at the given slot key.
                            if (GameContext.getInstance().tradeSlots != null && GameContext.getInstance().tradeSlots.containsKey(new Integer(slot))) {
                                GameContext.getInstance().tradeSlots.remove(new Integer(slot));
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    PacketReaders.closePopups();
                    return packetId;
                }
                case 23817: {
                    final byte count = stream.readByte();
                    Vector messages = null;
                    // A count of zero leaves messages null and shows a tip; the null list is still
                    // installed if the mail page is open.
                    if (count > 0) {
                        messages = new Vector(1, 1);
                        for (byte index = 0; index < count; ++index) {
                            final byte kind = stream.readByte();
                            final int messageId = stream.readInt();
                            final String sender = stream.readUTF();
                            final String title = stream.readUTF();
                            final String content = stream.readUTF();
                            final String time = stream.readUTF();
                            // Each mail record ends with a read flag and one more byte that is
                            // ignored.
                            final byte read = stream.readByte();
                            stream.readByte();
                            final MessageInfo message;
                            (message = new MessageInfo()).kind = kind;
                            message.id = messageId;
                            message.title = title;
                            message.sender = sender;
                            message.content = content;
                            message.time = time;
                            message.read = (read == 1);
                            message.note = time; // the list's 日期 column and its read colour read these
                            message.done = message.read;
                            messages.addElement(message);
                        }
                    }
                    else {
                        GameMain.getInstance().showTip("");
                    }
                    if (CharacterScreen.isScreen(-36)) {
                        PacketReaders.closePopups();
                        GameContext.getInstance().listData = messages;
                        // the mail page draws listEntries and reads the selected mail from entries
                        GameContext.getInstance().entries = GameContext.getInstance().listEntries = GameContext.getInstance().entryList = GameContext.getInstance().messages = messages; // its key menu: entryList; a mail's view, shut: messages
                        CharacterScreen.getInstance().cursorIndex = CharacterScreen.getInstance().scrollOffset2 = 0; // the list from its first row, as the chat log's channels
                        CharacterScreen.getInstance().selectItem((short)0);
                    }
                    return packetId;
                }
                case 2562: {
                    // The guild state byte is stored on the local player.
                    final byte guildState = stream.readByte();
                    GameConfig.player.guildState = guildState;
                    return packetId;
                }
                case 2563: {
                    // Leaving a guild zeroes the state, empties the name and rebuilds the label;
                    // the guild page layer is closed if open.
                    GameMain.getInstance().showTip("");
                    GameConfig.player.guildState = 0;
                    GameConfig.player.guildName = "";
                    GameConfig.player.labelCache = -1;
                    if (CharacterScreen.isScreen(34)) {
                        ChatPanel.getInstance().closeLayer((int)CharacterScreen.getInstance().entryId);
                    }
                    return packetId;
                }
                case 2564: {
                    // The ids and icons arrays are sized from their own count bytes and filled in
                    // order.
                    final byte idCount = stream.readByte();
                    GameConfig.player.guildIds = new int[idCount];
                    for (int index = 0; index < idCount; ++index) {
                        GameConfig.player.guildIds[index] = stream.readInt();
                    }
                    final byte iconCount = stream.readByte();
                    GameConfig.player.guildIcons = new short[iconCount];
                    for (int index = 0; index < iconCount; ++index) {
                        GameConfig.player.guildIcons[index] = stream.readShort();
                    }
                    GameConfig.player.guildLevel = stream.readByte();
                    GameConfig.player.guildState = stream.readByte();
                    final short memberCount = stream.readShort();
                    GameConfig.player.guildMemberCount = memberCount;
                    final short maxMembers = stream.readShort();
                    // The page number and page count are read here but stored only after the
                    // member list is built.
                    final byte currentPage = stream.readByte();
                    final byte pageCount = stream.readByte();
                    GameConfig.player.guildMaxMembers = maxMembers;
                    final byte count = stream.readByte();
                    final Vector members = new Vector(1, 1);
                    for (byte index = 0; index < count; ++index) {
                        final Record record;
                        (record = new Record()).id = stream.readInt();
                        record.name = stream.readUTF();
                        record.role = stream.readByte();
                        record.online = (stream.readByte() == 1);
                        // Offline members carry only id, name, role and the online flag; the extra
                        // profession, level and gender fields are present only for online ones.
                        if (record.online) {
                            record.setProfession(stream.readByte());
                            record.kind = 1;
                            record.level = stream.readShort();
                            record.male = (stream.readByte() == 1);
                        }
                        // addSorted places each record into the member list rather than appending
                        // it.
                        PacketReaders.getInstance().addSorted(members, record);
                    }
                    // The prompt opens for page 34 before the members are shown and stored in
                    // listData.
                    GameScreen.openPrompt((byte)34, GameConfig.player.guildName);
                    PacketReaders.closePopups();
                    GameContext.getInstance().currentPage = currentPage;
                    GameContext.getInstance().pageCount = pageCount;
                    CharacterScreen.getInstance().showGuildMembers(members);
                    GameContext.getInstance().listData = members;
                    return packetId;
                }
                case 2565: {
                    final int inviterId = stream.readInt();
                    final String inviterName = stream.readUTF();
                    final int guildId = stream.readInt();
                    final String guildName = stream.readUTF();
                    // The invitation is stored and shown only when requestDialog grants dialog 12;
                    // otherwise the ids are read and dropped.
                    if (GameScreen.getInstance().requestDialog((byte)12, (byte)2)) {
                        PacketReaders.closePopups();
                        GameContext.getInstance().guildInviteId = guildId;
                        GameContext.getInstance().guildInviterId = inviterId;
                        final StringBuffer buffer;
                        (buffer = new StringBuffer()).append(inviterName);
                        buffer.append("");
                        buffer.append(guildName);
                        buffer.append("");
                        DialogManager.getInstance().show((byte)12, buffer.toString(), (byte)2);
                    }
                    return packetId;
                }
                case 2566: {
                    final int actorId = stream.readInt();
                    final byte joined = stream.readByte();
                    String guildName = "";
                    // The guild name string is present only when joined is 1; otherwise an empty
                    // name is applied.
                    if (joined == 1) {
                        guildName = stream.readUTF();
                    }
                    if (GameContext.getInstance().players != null) {
                        final Enumeration players = GameContext.getInstance().players.elements();
                        Building actor;
                        // Finds the player by id and returns if absent; the name is then set and
                        // the label rebuilt.
                        do {
                            if (!players.hasMoreElements()) {
                                return packetId;
                            }
                        } while ((actor = (Building)players.nextElement()).id != actorId);
                        actor.guildName = guildName;
                        actor.labelCache = -1;
                        // For the local player, joining sets state 1 and shows a tip; leaving
                        // clears the state and name and closes the guild page.
                        if (joined == 1 && actorId == GameConfig.player.id) {
                            GameConfig.player.guildState = 1;
                            GameMain.getInstance().showColoredTip(new StringBuffer("").append(guildName).append("").toString(), 12368827);
                            return packetId;
                        }
                        if (actorId == GameConfig.player.id) {
                            GameConfig.player.guildState = 0;
                            GameConfig.player.guildName = "";
                            GameConfig.player.labelCache = -1;
                            if (CharacterScreen.isScreen(34)) {
                                ChatPanel.getInstance().closeLayer((int)CharacterScreen.getInstance().entryId);
                            }
                            return packetId;
                        }
                    }
                    return packetId;
                }
                case 2567: {
                    // The current guild page is requested again only while the guild page is open.
                    if (CharacterScreen.isScreen(34)) {
                        MessageManager.requestPage((byte)1, (byte)GameContext.getInstance().currentPage, 1);
                    }
                    return packetId;
                }
                case 2568: {
                    GameConfig.player.guildLeader = stream.readUTF();
                    GameConfig.player.guildNotice = stream.readUTF();
                    GameConfig.player.guildLevel = stream.readByte();
                    GameConfig.player.guildMemberCount = stream.readShort();
                    // A new ItemListPanel for page 34 is created before getInstance is used to set
                    // its text.
                    new ItemListPanel("", 0, (byte)34);
                    ItemListPanel.getInstance().setText(new StringBuffer("").append(GameConfig.player.guildLeader).append("").append(GameConfig.player.guildNotice).append("").append(GameConfig.player.guildLevel).append("").append("").append(GameConfig.player.guildMemberCount).append("").toString());
                    return packetId;
                }
                case 2569: {
                    // Level and member count are stored without any display refresh.
                    GameConfig.player.guildLevel = stream.readByte();
                    GameConfig.player.guildMemberCount = stream.readShort();
                    return packetId;
                }
                case 23840: {
                    final byte titleCount = stream.readByte();
                    // Titles and entries replace the previous ranking data; showRanking runs once
                    // both are built.
                    GameContext.getInstance().rankTitles = new String[titleCount];
                    for (int index = 0; index < titleCount; ++index) {
                        GameContext.getInstance().rankTitles[index] = stream.readUTF();
                    }
                    final byte entryCount = stream.readByte();
                    GameContext.getInstance().rankEntries = new Vector(1, 1);
                    for (int index = 0; index < entryCount; ++index) {
                        final Record record;
                        (record = new Record()).rank = stream.readByte();
                        record.name = stream.readUTF();
                        record.detail = stream.readUTF();
                        record.score = stream.readInt();
                        record.id = stream.readInt();
                        record.online = (stream.readByte() == 1);
                        record.order = (byte) record.rank; record.info = record.detail; // the page draws them as order and info
                        GameContext.getInstance().rankEntries.addElement(record);
                    }
                    if (GameContext.getInstance().rankEntries != null && GameContext.getInstance().rankTitles != null) {
                        CharacterScreen.getInstance().showRanking();
                    }
                    return packetId;
                }
                case 23846: {
                    final String text = stream.readUTF();
                    // The text is appended and the panel progress set with arguments 1, 100 and 2.
                    ItemListPanel.getInstance().appendText(text);
                    ItemListPanel.getInstance().setProgress(1, 100, 2);
                    return packetId;
                }
                case 24322: {
                    DebugLog.getInstance();
                    final byte listType = stream.readByte();
                    // The relation count is a short, unlike most counts here, which are bytes.
                    final short count = stream.readShort();
                    DebugLog.getInstance();
                    new StringBuffer("").append(count).toString();
                    Vector relations = null;
                    if (count > 0) {
                        relations = new Vector(1, 1);
                        for (short index = 0; index < count; ++index) {
                            final Record record;
                            (record = new Record()).id = stream.readInt();
                            record.name = stream.readUTF();
                            record.online = (stream.readByte() == 1);
                            // Offline relations still carry a byte and a short, read and discarded
                            // so the next record lines up.
                            if (record.online) {
                                record.setProfession(stream.readByte());
                                record.level = stream.readShort();
                                record.male = (stream.readByte() == 1);
                            }
                            else {
                                stream.readByte();
                                stream.readShort();
                            }
                            // insertSorted places each record into the list.
                            PacketReaders.insertSorted(relations, record);
                        }
                    }
                    int screen = 0;
                    // Type 1 draws on screen -31 directly, and an empty type-1 list leaves the
                    // switch through break, reaching the return at the end of the method.
                    if (listType == 1) {
                        if (CharacterScreen.isScreen(-31)) {
                            CharacterScreen.getInstance().showRelations(relations, true);
                        }
                        if (count == 0) {
                            break;
                        }
                    }
                    else if (listType == 2) {
                        screen = -32;
                    }
                    else if (listType == 3) {
                        screen = -33;
                    }
                    // Types 2 and 3 map to screens -32 and -33 and are drawn only if that screen
                    // is open.
                    if (CharacterScreen.isScreen(screen)) {
                        CharacterScreen.getInstance().showRelations(relations, true);
                    }
                    return packetId;
                }
                case 24323: {
                    final byte listType = stream.readByte();
                    final Record record;
                    (record = new Record()).id = stream.readInt();
                    record.name = stream.readUTF();
                    // A single added relation is always recorded as online, with profession, level
                    // and gender read.
                    record.online = true;
                    record.setProfession(stream.readByte());
                    record.level = stream.readShort();
                    record.male = (stream.readByte() == 1);
                    int screen = 0;
                    if (listType == 1) {
                        screen = -31;
                        GameMain.getInstance().showColoredTip(new StringBuffer("").append(record.name).append("").toString(), 16642234);
                    }
                    else if (listType == 2) {
                        screen = -32;
                        GameMain.getInstance().showColoredTip(new StringBuffer("").append(record.name).append("").toString(), 16642234);
                    }
                    else if (listType == 3) {
                        screen = -33;
                        GameMain.getInstance().showColoredTip(new StringBuffer("").append(record.name).append("").toString(), 16642234);
                    }
                    if (CharacterScreen.isScreen(screen)) {
                        if (GameContext.getInstance().listData == null) {
                            GameContext.getInstance().listData = new Vector(1, 1);
                        }
                        // Pages hold 20 rows: with 21 entries the count is 20 / 20 + 1 = 2; an
                        // empty list gives -1 / 20 + 1, which is 1 because Java division truncates
                        // toward zero.
                        GameContext.getInstance().pageCount = (short)((GameContext.getInstance().listData.size() - 1) / 20 + 1);
                        if (GameContext.getInstance().listFrameImage == null) {
                            // The list frame image is created once, on first use, with the default
                            // font and panel height.
                            GameContext.getInstance().listFrameImage = Draw.createPanel(TextRenderer.defaultFont(), (short)GameConfig2.panelHeight, 1144385017);
                        }
                        GameContext.getInstance().listData.addElement(record);
                        // An online record is moved from the end to the front, so online relations
                        // are listed first.
                        if (record.online) {
                            final Record last = (Record)GameContext.getInstance().listData.elementAt(GameContext.getInstance().listData.size() - 1);
                            GameContext.getInstance().listData.removeElementAt(GameContext.getInstance().listData.size() - 1);
                            GameContext.getInstance().listData.insertElementAt(last, 0);
                        }
                        GameContext.getInstance().pageCount = (short)((GameContext.getInstance().listData.size() - 1) / 20 + 1);
                        // visibleRows is the list size capped at 20.
                        CharacterScreen.getInstance().visibleRows = (byte)((GameContext.getInstance().listData.size() > 20) ? 20 : GameContext.getInstance().listData.size());
                    }
                    return packetId;
                }
                case 735: {
                    NetworkManager.getInstance().busy = true;
                    DataStore.sessionId = PacketReaders.getInstance().sessionId;
                    MenuScreen.getInstance().autoLogin = true;
                    // The account id and token are read; when reporting is on and a report URL is
                    // known, the URL with both appended is fetched.
                    GameConfig2.accountId = stream.readInt();
                    final String token = stream.readUTF();
                    if (ChatPanel.getInstance().reportEnabled && GameContext.reportUrl != null) {
                        NetworkManager.fetchUrl(new StringBuffer(String.valueOf(GameContext.reportUrl)).append(GameConfig2.accountId).append(token).toString());
                    }
                    final byte serverCount;
                    // Four local arrays and four GameConfig2 arrays are all sized by the server
                    // count.
                    final String[] names = new String[serverCount = stream.readByte()];
                    final short[] ids = new short[serverCount];
                    final boolean[] flags = new boolean[serverCount];
                    final byte[] states = new byte[serverCount];
                    GameConfig2.serverNames = new String[serverCount];
                    GameConfig2.serverIds = new short[serverCount];
                    GameConfig2.serverFlags = new boolean[serverCount];
                    GameConfig2.serverStates = new byte[serverCount];
                    // The last used server is loaded before the list is reordered below.
                    Settings.readLastServer();
                    byte position = 0;
                    for (byte index = 0; index < serverCount; ++index) {
                        // Each entry carries its 1-based position, so order 1 lands at index 0; a
                        // position outside 1 to the count throws into the outer catch.
                        final byte order = stream.readByte();
                        ids[order - 1] = stream.readShort();
                        names[order - 1] = stream.readUTF();
                        flags[order - 1] = (stream.readByte() == 1);
                        states[order - 1] = stream.readByte();
                    }
                    // the last used server goes first
                    for (byte index = 0; index < serverCount; ++index) {
                        if (Settings.lastServerId >= 0) {
                            if (ids[index] == Settings.lastServerId) {
                                GameConfig2.serverIds[0] = Settings.lastServerId;
                                GameConfig2.serverNames[0] = names[index];
                                GameConfig2.serverFlags[0] = flags[index];
                                GameConfig2.serverStates[0] = states[index];
                            }
                            else if (++position < serverCount) {
                                GameConfig2.serverIds[position] = ids[index];
                                GameConfig2.serverNames[position] = names[index];
                                GameConfig2.serverFlags[position] = flags[index];
                                GameConfig2.serverStates[position] = states[index];
                            }
                            else {
                                GameConfig2.serverIds = ids;
                                GameConfig2.serverNames = names;
                                GameConfig2.serverFlags = flags;
                                GameConfig2.serverStates = states;
                            }
                        }
                        else {
                            // With no saved server (a negative id), the list is copied in received
                            // order.
                            GameConfig2.serverIds[index] = ids[index];
                            GameConfig2.serverNames[index] = names[index];
                            GameConfig2.serverFlags[index] = flags[index];
                            GameConfig2.serverStates[index] = states[index];
                        }
                    }
                    MenuScreen.getInstance().pendingServerList = true;
                    // the server list screen reads the same lists; a server is named by its id
                    GameConfig2.serverOpen = GameConfig2.serverFlags;
                    GameConfig2.serverStatus = GameConfig2.serverStates;
                    // Each address string is the server id in decimal, so id 12 gives "12".
                    GameConfig2.serverAddresses = new String[GameConfig2.serverIds.length];
                    for (byte index = 0; index < GameConfig2.serverIds.length; ++index) {
                        GameConfig2.serverAddresses[index] = String.valueOf(GameConfig2.serverIds[index]);
                    }
                    // A non-empty user name on the menu is saved with the menu's password and
                    // auto-login flag; otherwise the stored values are saved again unchanged.
                    if (!MenuScreen.getInstance().userName.equals("")) {
                        Settings.setSavePassword(MenuScreen.getInstance().savePassword);
                        Settings.saveLogin(MenuScreen.getInstance().userName, MenuScreen.getInstance().password, MenuScreen.getInstance().autoLogin);
                    }
                    else {
                        Settings.saveLogin(Settings.savedUserName, Settings.savedPassword, Settings.savedAutoLogin);
                        Settings.setSavePassword(Settings.rememberPassword);
                    }
                    // Announcements are requested only when none are held yet.
                    if (GameContext.getInstance().announcements == null) {
                        MessageManager.requestAnnouncements();
                    }
                    return packetId;
                }
                case 736: {
                    final String message = stream.readUTF();
                    // Whether the message goes to the menu dialog or to a tip depends on the
                    // indexOf test; the tip path also clears the dialog and resets the softkeys.
                    if (message.indexOf("") != -1) {
                        final MenuScreen menuScreen = MenuScreen.getInstance();
                        menuScreen.showMessage(message, (byte)0, (byte)(-1));
                        return packetId;
                    }
                    MenuScreen.getInstance().dialog = null;
                    GameMain.getInstance().showTip(message);
                    final MenuScreen menuScreen = MenuScreen.getInstance();
                    menuScreen.setSoftkeys((byte)0, (byte)(-1), (byte)1);
                    return packetId;
                }
                case 738: {
                    // Areas and zones are each reset before being read, so a repeated message
                    // replaces rather than extends them.
                    GameMain.resetAreas();
                    GameMain.readAreas(stream);
                    GameMain.resetZones();
                    GameMain.readZones(stream);
                    MenuScreen.getInstance().pendingLogin = true;
                    MenuScreen.getInstance().refreshRoleList();
                    // Loading progress is set to 100 when a loading screen exists.
                    if (LoadingScreen.getInstance() != null) {
                        LoadingScreen.getInstance().setTargetProgress(100);
                    }
                    return packetId;
                }
                case 751: {
                    final int sessionId;
                    // The new session id goes into PacketReaders and DataStore together.
                    DataStore.sessionId = PacketReaders.getInstance().sessionId = sessionId = stream.readInt();
                    final String httpHost = stream.readUTF();
                    final String httpPath = stream.readUTF();
                    final String socketUrl = stream.readUTF();
                    DebugLog.getInstance();
                    new StringBuffer("_httpURLAddr:").append(httpHost).toString();
                    DebugLog.getInstance();
                    new StringBuffer("_httpURLContext:").append(httpPath).toString();
                    DebugLog.getInstance();
                    new StringBuffer("_socketUrl:").append(socketUrl).toString();
                    DebugLog.getInstance();
                    new StringBuffer("Rms.blnSelectHttp:").append(Settings.useHttp).toString();
                    // The host, path and socket address are kept in loginName, loginPassword and
                    // loginToken.
                    GameContext.loginName = httpHost;
                    GameContext.loginPassword = httpPath;
                    GameContext.loginToken = socketUrl;
                    // With HTTP selected, type 1 connects to host plus path and sets
                    // reconnectServer; otherwise type 2 connects to the socket address and sets
                    // reconnectHttp; sendConnected follows either way.
                    if (Settings.useHttp) {
                        GameContext.reconnectServer = true;
                        NetworkManager.getInstance().connect((byte)1, new StringBuffer(String.valueOf(httpHost)).append(httpPath).toString());
                    }
                    else {
                        GameContext.reconnectHttp = true;
                        NetworkManager.getInstance().connect((byte)2, socketUrl);
                    }
                    MessageManager.sendConnected();
                    return packetId;
                }
                case 753: {
                    final byte slot = stream.readByte();
                    final int roleId = stream.readInt();
                    final String roleName = stream.readUTF();
                    final byte profession = stream.readByte();
                    final byte gender = stream.readByte();
                    final byte body = stream.readByte();
                    final short level = stream.readShort();
                    final Actor role;
                    // The new role is filled from the header fields, then readData reads its look
                    // from the stream.
                    MenuScreen.fillRole(role = new Actor(), roleId, roleName, profession, level, body, gender);
                    role.readData(stream);
                    MenuScreen.getInstance().pendingLogin = true;
                    // The role selection is reset to slotData[0] before the new role is stored
                    // into its slot.
                    MenuScreen.getInstance().selectRole((short)MenuScreen.getInstance().slotData[0]);
                    MenuScreen.getInstance().dialog = null;
                    // Roles are posed in animation 0, direction 2, frame 0 for the role list.
                    role.setAnimation((byte)0, (byte)2, (byte)1);
                    role.setFrame(0);
                    MenuScreen.getInstance().roles.put(new Integer(slot), role);
                    return packetId;
                }
                case 752: {
                    final int roleId = stream.readInt();
                    // Slots 0 to 2 are searched and the first role whose id matches is removed.
                    for (byte slot = 0; slot < 3; ++slot) {
                        if (MenuScreen.getInstance().roles.containsKey(new Integer(slot)) && ((Actor)MenuScreen.getInstance().roles.get(new Integer(slot))).id == roleId) {
                            MenuScreen.getInstance().roles.remove(new Integer(slot));
                            break;
                        }
                    }
                    MenuScreen.getInstance().dialog = null;
                    MenuScreen.getInstance().selectRole((short)MenuScreen.getInstance().slotData[0]);
                    return packetId;
                }
                case 750: {
                    DataStore.sessionId = PacketReaders.getInstance().sessionId;
                    stream.readShort();
                    // A short before the count is ignored; the slots are reset even when the count
                    // is zero.
                    final byte roleCount = stream.readByte();
                    MenuScreen.getInstance().initSlots();
                    if (roleCount > 0) {
                        // All slot bytes come first, then the role records in the same order, so
                        // the nth record goes to the nth slot.
                        final byte[] slots = new byte[roleCount];
                        for (byte index = 0; index < roleCount; ++index) {
                            slots[index] = stream.readByte();
                        }
                        for (byte index = 0; index < roleCount; ++index) {
                            final int roleId = stream.readInt();
                            final String roleName = stream.readUTF();
                            final byte profession = stream.readByte();
                            final byte gender = stream.readByte();
                            final byte body = stream.readByte();
                            final short level = stream.readShort();
                            final Actor role;
                            MenuScreen.fillRole(role = new Actor(), roleId, roleName, profession, level, body, gender);
                            role.readData(stream);
                            // When the clothes image or animation is not found under "/equip/",
                            // the default clothes for the body type are used instead.
                            if (AnimatedSprite.findImage(5, new StringBuffer("/equip/").append(role.equipImageId).append(".png").toString()) == null || AnimatedSprite.findAnimation(5, new StringBuffer("/equip/").append(role.equipAnimId).append("").toString()) == null) {
                                Draw.getInstance();
                                final short[] clothes = ActorLook.defaultClothes(role.bodyType);
                                role.setPart(2, clothes[0], clothes[1]);
                            }
                            // The weapon likewise falls back to the default for its weapon type
                            // when its "/weapon/" files are missing.
                            if (AnimatedSprite.findImage(6, new StringBuffer("/weapon/").append(role.weaponImageId).append(".png").toString()) == null || AnimatedSprite.findAnimation(6, new StringBuffer("/weapon/").append(role.weaponAnimId).append("").toString()) == null) {
                                Draw.getInstance();
                                final short[] weapon = ActorLook.defaultWeapon(role.weaponType);
                                role.setPart(4, weapon[0], weapon[1]);
                            }
                            role.setAnimation((byte)0, (byte)2, (byte)1);
                            role.setFrame(0);
                            MenuScreen.getInstance().roles.put(new Integer(slots[index]), role);
                        }
                    }
                    // Loading is shown and role info requested after every role is in place.
                    GameMain.getInstance().setLoading(true);
                    final MenuScreen menuScreen = MenuScreen.getInstance();
                    menuScreen.showMessage("\u6b63\u5728\u83b7\u53d6\u89d2\u8272\u6570\u636e", (byte)(-1), (byte)(-1));
                    MessageManager.requestRoleInfo();
                    return packetId;
                }
                case 780: {
                    // Here replyTime receives elapsed milliseconds since requestTime, cast to int,
                    // rather than a timestamp.
                    GameConfig2.replyTime = (int)(System.currentTimeMillis() - GameConfig2.requestTime);
                    GameContext.reportUrl = stream.readUTF();
                    if (ChatPanel.getInstance().reportEnabled) {
                        final String stamp = new StringBuffer("").append((int)System.currentTimeMillis()).toString();
                        // With reporting on, the report URL plus the current time is fetched, and
                        // fetched again with the same stamp when the response passes the indexOf
                        // test.
                        NetworkManager.fetchUrl(new StringBuffer(String.valueOf(GameContext.reportUrl)).append(stamp).toString());
                        if (NetworkManager.response != null && !NetworkManager.response.equals("") && NetworkManager.response.indexOf("") != -1) {
                            NetworkManager.fetchUrl(new StringBuffer(String.valueOf(GameContext.reportUrl)).append(stamp).toString());
                        }
                    }
                    final byte tipCount;
                    // Tips are stored into loginTips and loadingLines together; sendLoginReady is
                    // sent only when at least one tip arrived.
                    if ((tipCount = stream.readByte()) > 0) {
                        final String[] tips = new String[tipCount];
                        for (int index = 0; index < tipCount; ++index) {
                            tips[index] = stream.readUTF();
                        }
                        GameContext.getInstance().loginTips = tips;
                        // the loading screen (10753) shows one of them
                        GameContext.getInstance().loadingLines = tips;
                        GameContext.getInstance().lineCount = tipCount;
                        MessageManager.sendLoginReady();
                        return packetId;
                    }
                    return packetId;
                }
                case 782: {
                    final byte requestType = stream.readByte();
                    DebugLog.getInstance();
                    new StringBuffer("\u83b7\u53d6 \u6e38\u620f\u5305\u4e0b\u8f7d\u5730\u5740").append(requestType).toString();
                    // Request type 1 creates one DownloadTask per file, each with the shared base
                    // URL and version; other types read nothing further.
                    switch (requestType) {
                        case 1: {
                            final byte fileCount;
                            if ((fileCount = stream.readByte()) > 0) {
                                final String baseUrl = stream.readUTF();
                                final int version = stream.readInt();
                                for (int index = 0; index < fileCount; ++index) {
                                    final String fileName = stream.readUTF();
                                    final String fileUrl = stream.readUTF();
                                    new DownloadTask(fileName, fileUrl, baseUrl, version);
                                }
                                return packetId;
                            }
                            return packetId;
                        }
                        default:
                            return packetId;
                    }
                }
                case 783: {
                    final String accountName = stream.readUTF();
                    final String accountPassword = stream.readUTF();
                    // The account name and password are stored, saved with password saving and
                    // auto-login on, and shown in dialog 22.
                    GameContext.getInstance().accountName = accountName;
                    GameContext.getInstance().accountPassword = accountPassword;
                    final String message = stream.readUTF();
                    Settings.setSavePassword(true);
                    Settings.saveLogin(accountName, accountPassword, true);
                    MenuScreen.getInstance().dialog = null;
                    ChatPanel.getInstance().setState((byte)7);
                    DialogManager.getInstance().show((byte)22, message, (byte)2);
                    return packetId;
                }
                case 784: {
                    final byte announcementType = stream.readByte();
                    final short count;
                    // A count of zero leaves the previous announcements in place.
                    if ((count = stream.readShort()) != 0) {
                        GameContext.getInstance().announcementType = announcementType;
                        GameContext.getInstance().announcementCount = count;
                        GameContext.getInstance().announcements = new String[count];
                        for (int index = 0; index < count; ++index) {
                            GameContext.getInstance().announcements[index] = stream.readUTF();
                        }
                        return packetId;
                    }
                    return packetId;
                }
                case 1029: {
                    // readPlayerInfo must finish before the map centres on the player's tile,
                    // which it reads from GameConfig.player.
                    PacketReaders.readPlayerInfo(stream);
                    LoadingScreen.getInstance().setTargetProgress(90);
                    WorldMap.getInstance().centerOn((int)GameConfig.player.tileX, (int)GameConfig.player.tileY);
                    LoadingScreen.getInstance().setTargetProgress(100);
                    GameConfig2.gameState = 1;
                    GameConfig2.mode = 1; // the text window reads being in the world as mode: its back closes its page (ItemListPanel.handleSelect)
                    // The network timeout becomes 1000 once in the world.
                    NetworkManager.getInstance().timeoutMillis = 1000;
                    GameConfig.money = 0; // this hero's money comes in answer (1027 adds onto it)
                    // Enter-ready is sent before the query with argument 0.
                    MessageManager.sendEnterReady();
                    MessageManager.sendQuery((byte)0);
                    return packetId;
                }
                case 1030: {
                    // The disconnect dialog text differs depending on whether the player was in
                    // the world (gameState 1), where any popup is closed first.
                    if (GameConfig2.gameState == 1) {
                        if (Popup.getInstance() != null) {
                            Popup.getInstance().close();
                        }
                        ChatPanel.getInstance().setState((byte)7);
                        DialogManager.getInstance().show((byte)7, "\u5df2\u4ece\u6e38\u620f\u670d\u52a1\u5668\u65ad\u5f00(1007)", (byte)2);
                    }
                    else {
                        ChatPanel.getInstance().setState((byte)7);
                        DialogManager.getInstance().show((byte)7, "\u5df2\u4ece\u6e38\u620f\u670d\u52a1\u5668\u65ad\u5f00(1008)", (byte)2);
                    }
                    // The current channel is reset before PacketReaders disconnects.
                    NetworkManager.getInstance().resetChannel(NetworkManager.getInstance().channel);
                    PacketReaders.getInstance().disconnect();
                    return packetId;
                }
                case 1032: {
                    final int actorId = stream.readInt();
                    // A byte after the id is ignored; the state bytes, animation and frame follow.
                    stream.readByte();
                    final byte count;
                    final byte[] states = new byte[count = stream.readByte()];
                    stream.readFully(states);
                    final byte animation = stream.readByte();
                    final byte frame = stream.readByte();
                    final Building actor;
                    if (GameContext.getInstance().players != null && (actor = (Actor)GameContext.getInstance().players.get(new Integer(actorId))) != null) {
                        // Every state byte is applied, zeros included, unlike the NPC and monster
                        // cases that skip zeros.
                        for (int index = 0; index < states.length; ++index) {
                            actor.setState((byte)1, states[index]);
                        }
                        actor.setAnimation((byte)7, animation, frame);
                        return packetId;
                    }
                    return packetId;
                }
                case 1043: {
                    final String text = stream.readUTF();
                    ItemListPanel.getInstance().setText(text);
                    return packetId;
                }
                case 1058: {
                    final byte count = stream.readByte();
                    DebugLog.getInstance();
                    new StringBuffer("").append(count).toString();
                    // Each record has page and slot bytes, an int skill id and a short cooldown.
                    for (int index = 0; index < count; ++index) {
                        final byte page = stream.readByte();
                        DebugLog.getInstance();
                        new StringBuffer("").append(page).toString();
                        final byte slot = stream.readByte();
                        DebugLog.getInstance();
                        new StringBuffer("").append(slot).toString();
                        final int skillId = stream.readInt();
                        DebugLog.getInstance();
                        new StringBuffer("").append(skillId).toString();
                        final short cooldown = stream.readShort();
                        DebugLog.getInstance();
                        new StringBuffer("").append(cooldown).toString();
                        // eight shortcut slots per page
                        if (GameContext.getInstance().shortcutSlots[slot + (page - 1 << 3)][0] == skillId) {
                            GameContext.getInstance().shortcutSlots[slot + (page - 1 << 3)][5] = cooldown;
                        }
                    }
                    return packetId;
                }
                case 3074: {
                    final String inviterName = stream.readUTF();
                    GameContext.getInstance().inviterName = inviterName;
                    // With team invites switched off, option 0 is sent at once and no dialog
                    // opens.
                    if (!Settings.acceptTeam) {
                        MessageManager.sendOption((byte)0);
                        return packetId;
                    }
                    // The invitation dialog shows only when requestDialog grants dialog 11.
                    if (GameScreen.getInstance().requestDialog((byte)11, (byte)2)) {
                        DialogManager.getInstance().show((byte)11, new StringBuffer(String.valueOf(inviterName)).append("\u9080\u8bf7\u4f60\u52a0\u5165\u961f\u4f0d\uff0c\u662f\u5426\u63a5\u53d7\uff1f").toString(), (byte)2);
                    }
                    return packetId;
                }
                case 3075: {
                    final byte count = stream.readByte();
                    // The vector is created with the count as capacity; each record is the
                    // member's position, id, name, profession, gender, level, role and online
                    // flag.
                    final Vector members = new Vector(count, 1);
                    for (byte index = 0; index < count; ++index) {
                        final Record record;
                        (record = new Record()).position = stream.readByte();
                        record.id = stream.readInt();
                        record.name = stream.readUTF();
                        record.setProfession(stream.readByte());
                        record.male = (stream.readByte() == 1);
                        record.level = stream.readShort();
                        record.role = stream.readByte();
                        record.online = (stream.readByte() == 1);
                        members.addElement(record);
                        // The record whose name equals the local player's sets the player's team
                        // position and role.
                        if (record.name.equals(GameConfig.player.name)) {
                            GameConfig.player.teamPosition = record.position;
                            GameConfig.player.teamRole = record.role;
                        }
                        GameScreen.setSelected(record.name, true);
                        // Name colours: with nameMode 1, male 0 and female 1; otherwise male 2 and
                        // female 3.
                        if (GameConfig.player.nameMode == 1) {
                            if (record.male) {
                                record.colorIndex = 0;
                            }
                            else {
                                record.colorIndex = 1;
                            }
                        }
                        else if (record.male) {
                            record.colorIndex = 2;
                        }
                        else {
                            record.colorIndex = 3;
                        }
                    }
                    // The list is replaced, then sorted, indexes refreshed and the view updated in
                    // that order.
                    GameContext.getInstance().teamMembers = members;
                    PacketReaders.sortTeam();
                    GameScreen.refreshTrackedIndexes();
                    GameMain.getInstance().showTip("");
                    PacketReaders.updateTeamView();
                    return packetId;
                }
                case 3076: {
                    final Record record;
                    (record = new Record()).position = stream.readByte();
                    record.id = stream.readInt();
                    record.name = stream.readUTF();
                    record.setProfession(stream.readByte());
                    record.male = (stream.readByte() == 1);
                    record.level = stream.readShort();
                    record.role = stream.readByte();
                    // A joining member is always recorded as online and coloured by the same
                    // nameMode rule.
                    record.online = true;
                    if (GameConfig.player.nameMode == 1) {
                        if (record.male) {
                            record.colorIndex = 0;
                        }
                        else {
                            record.colorIndex = 1;
                        }
                    }
                    else if (record.male) {
                        record.colorIndex = 2;
                    }
                    else {
                        record.colorIndex = 3;
                    }
                    PacketReaders.closePopups();
                    GameMain.getInstance().showColoredTip(new StringBuffer(String.valueOf(record.name)).append("").toString(), 16777215);
                    PacketReaders.addTeamMember(record);
                    GameScreen.setSelected(record.name, true);
                    PacketReaders.sortTeam();
                    GameScreen.refreshTrackedIndexes();
                    PacketReaders.updateTeamView();
                    return packetId;
                }
                case 3077: {
                    final int memberId = stream.readInt();
                    // The first member with the id is deselected and removed, then indexes,
                    // sorting and view are refreshed.
                    for (byte index = 0; index < GameContext.getInstance().teamMembers.size(); ++index) {
                        if (((Record)GameContext.getInstance().teamMembers.elementAt(index)).id == memberId) {
                            GameScreen.setSelected(((Record)GameContext.getInstance().teamMembers.elementAt(index)).name, false);
                            GameContext.getInstance().teamMembers.removeElementAt(index);
                            GameScreen.refreshTrackedIndexes();
                            PacketReaders.sortTeam();
                            PacketReaders.updateTeamView();
                            return packetId;
                        }
                    }
                    return packetId;
                }
                case 3078: {
                    final byte changeType = stream.readByte();
                    final int memberId = stream.readInt();
                    final short value = stream.readShort();
                    if (GameState.getInstance().teamMembers != null) {
                        Record member = null;
                        for (byte index = 0; index < GameContext.getInstance().teamMembers.size(); ++index) {
                            if (((Record)GameContext.getInstance().teamMembers.elementAt(index)).id == memberId) {
                                member = (Record)GameContext.getInstance().teamMembers.elementAt(index);
                                break;
                            }
                        }
                        // The current team selection is saved before the member is changed.
                        PacketReaders.saveTeamSelection();
                        // Change types: 1 position, 2 role, 3 online flag, 4 level, 5 profession.
                        switch (changeType) {
                            case 1:
                                if (member != null) {
                                    // A new position for the local player also updates the
                                    // player's team position and shows a tip.
                                    member.position = (byte)value;
                                    if (member.name.equals(GameConfig.player.name)) {
                                        GameConfig.player.teamPosition = member.position;
                                        GameMain.getInstance().showColoredTip(new StringBuffer("").append(member.position).append("").toString(), 16642234);
                                    }
                                    PacketReaders.sortTeam();
                                }
                                GameScreen.refreshTrackedIndexes();
                                break;
                            case 2:
                                if (member.name.equals(GameConfig.player.name)) {
                                    String tip = "";
                                    // For the local player, a role raised to 2 or 3 picks the
                                    // matching tip, a drop from 2 to 1 picks another, and any
                                    // other change uses the last tip; a drop from 3 to 1 takes
                                    // that last branch.
                                    if (member.role < value) {
                                        if (value == 2) {
                                            tip = "\u4f60\u6210\u4e3a\u4e86\u961f\u4f0d\u52a9\u624b";
                                        }
                                        else if (value == 3) {
                                            tip = "\u4f60\u6210\u4e3a\u4e86\u961f\u4f0d\u9886\u8896";
                                        }
                                    }
                                    else if (value == 1 && member.role == 2) {
                                        tip = "\u4f60\u4e0d\u518d\u662f\u961f\u4f0d\u52a9\u624b";
                                    }
                                    else {
                                        tip = "\u4f60\u4e0d\u518d\u662f\u961f\u957f";
                                    }
                                    GameConfig.player.teamRole = (byte)value;
                                    GameMain.getInstance().showTip(tip);
                                }
                                else if (value == 1 && member.role == 2) {
                                    GameMain.getInstance().showColoredTip(new StringBuffer(String.valueOf(member.name)).append("\u4e0d\u518d\u662f\u961f\u4f0d\u52a9\u624b").toString(), 16777215);
                                }
                                else if (value == 2) {
                                    GameMain.getInstance().showColoredTip(new StringBuffer(String.valueOf(member.name)).append("\u6210\u4e3a\u961f\u4f0d\u52a9\u624b").toString(), 16777215);
                                }
                                else if (value == 3) {
                                    GameMain.getInstance().showColoredTip(new StringBuffer(String.valueOf(member.name)).append("\u6210\u4e3a\u961f\u4f0d\u9886\u8896").toString(), 16777215);
                                }
                                member.role = (byte)value;
                                break;
                            case 3:
                                // A value of 1 means online; the tip appends the member's name.
                                member.online = (value == 1);
                                GameMain.getInstance().showTip(new StringBuffer(String.valueOf(member.name)).append(member.online ? "" : "").toString());
                                break;
                            case 4:
                                member.level = value;
                                break;
                            case 5:
                                member.setProfession((byte)value);
                                break;
                            default:
                                break;
                        }
                        PacketReaders.updateTeamView();
                        return packetId;
                    }
                    return packetId;
                }
                case 3079: {
                    final String tip = stream.readUTF();
                    // Leaving the team zeroes role and position, deselects every member, and nulls
                    // both the member and request lists.
                    GameMain.getInstance().showTip(tip);
                    GameConfig.player.teamRole = 0;
                    GameConfig.player.teamPosition = 0;
                    if (GameContext.getInstance().teamMembers != null) {
                        for (byte index = 0; index < GameContext.getInstance().teamMembers.size(); ++index) {
                            GameScreen.setSelected(((Record)GameContext.getInstance().teamMembers.elementAt(index)).name, false);
                        }
                        PacketReaders.sortTeam();
                    }
                    GameContext.getInstance().teamMembers = null;
                    GameContext.getInstance().teamRequests = null;
                    PacketReaders.updateTeamView();
                    return packetId;
                }
                case 3081: {
                    final byte screen = stream.readByte();
                    final String text = stream.readUTF();
                    // The text is set only when a screen is active, its mode equals the sent
                    // screen byte and a text panel exists.
                    if (GameMain.getInstance().activeScreen != null && CharacterScreen.getInstance().getMode() == screen && ItemListPanel.getInstance() != null) {
                        ItemListPanel.getInstance().setText(text);
                    }
                    return packetId;
                }
                case 3329: {
                    DebugLog.getInstance();
                    // Owner type 2 looks in players and 3 in monsters; an unknown owner leaves the
                    // rest of the record unread.
                    final byte ownerType = stream.readByte();
                    final int ownerId = stream.readInt();
                    Building owner = null;
                    if (ownerType == 2 && GameContext.getInstance().players != null) {
                        owner = (Building)GameContext.getInstance().players.get(new Integer(ownerId));
                    }
                    else if (ownerType == 3 && GameContext.getInstance().monsters != null) {
                        owner = (Building)GameContext.getInstance().monsters.get(new Integer(ownerId));
                    }
                    if (owner != null) {
                        final int buffId = stream.readInt();
                        DebugLog.getInstance();
                        new StringBuffer("_buffID=").append(buffId).toString();
                        final int casterId = stream.readInt();
                        DebugLog.getInstance();
                        new StringBuffer("_playerId=").append(casterId).toString();
                        final byte buffType = stream.readByte();
                        DebugLog.getInstance();
                        new StringBuffer("_buffType=").append(buffType).toString();
                        // A byte before the duration is ignored.
                        stream.readByte();
                        int duration;
                        // The duration arrives in seconds and is converted to milliseconds,
                        // floored at zero: -1 becomes -1000 and then 0.
                        if ((duration = stream.readShort() * 1000) < 0) {
                            duration = 0;
                        }
                        final short iconId = stream.readShort();
                        DebugLog.getInstance();
                        new StringBuffer("_buff icon=").append(iconId).toString();
                        final String buffName = stream.readUTF();
                        DebugLog.getInstance();
                        new StringBuffer("_name=").append(buffName).toString();
                        final String description = stream.readUTF();
                        final byte changesMount = stream.readByte();
                        final short mountImage = stream.readShort();
                        final short mountAnimation = stream.readShort();
                        // When the buff changes the mount of a player, part 5 is set; a non-null
                        // result marks the player riding, a null one not riding, with ridingIdle
                        // cleared either way.
                        if (changesMount == 1 && ownerType == 2) {
                            if (((Actor)owner).setPart(5, mountImage, mountAnimation) != null) {
                                ((Actor)owner).riding = true;
                                ((Actor)owner).ridingIdle = false;
                                InfoPanel.lines[0] = "--";
                                InfoPanel.lines[1] = "--";
                                InfoPanel.lines[2] = new StringBuffer(String.valueOf(GameConfig.player.powerScore)).toString();
                            }
                            else {
                                ((Actor)owner).riding = false;
                                ((Actor)owner).ridingIdle = false;
                            }
                            // With one of the listed screens showing and the preview being the
                            // local player, the preview is rebuilt so the mount shows.
                            if ((CharacterScreen.isScreen(10) || CharacterScreen.isScreen(36) || CharacterScreen.isScreen(37) || CharacterScreen.isScreen(38) || CharacterScreen.isScreen(-70) || CharacterScreen.isScreen(39) || CharacterScreen.isScreen(33) || CharacterScreen.isScreen(21) || CharacterScreen.isScreen(22)) && GameContext.getInstance().previewActor != null && GameContext.getInstance().previewActor.name.equals(GameConfig.player.name)) {
                                GameContext.getInstance().previewActor = GameConfig.player.copyForPreview();
                                GameContext.getInstance().previewActor.setAnimation((byte)0, (byte)GameScreen.previewDirection, (byte)1);
                            }
                            ((Actor)owner).setAnimation(((Actor)owner).actionState, ((Actor)owner).direction, (byte)1);
                        }
                        // The buff frame image is created once, on first use.
                        if (GameContext.getInstance().buffFrameImage == null) {
                            GameContext.getInstance().buffFrameImage = Draw.createFrame(8, 8, -1721473948);
                        }
                        // Type 1 adds a buff and type 2 a debuff; other types apply nothing.
                        if (buffType == 1) {
                            DebugLog.getInstance();
                            owner.addBuff(buffId, duration, iconId, buffName, description, casterId, 1);
                            return packetId;
                        }
                        if (buffType == 2) {
                            DebugLog.getInstance();
                            owner.addDebuff(buffId, duration, iconId, buffName, description, casterId, 1);
                            return packetId;
                        }
                    }
                    return packetId;
                }
                case 3330: {
                    DebugLog.getInstance();
                    final byte ownerType = stream.readByte();
                    DebugLog.getInstance();
                    new StringBuffer("_type=").append(ownerType).toString();
                    final int ownerId = stream.readInt();
                    DebugLog.getInstance();
                    new StringBuffer("player _id=").append(ownerId).toString();
                    Building owner = null;
                    if (ownerType == 2 && GameContext.getInstance().players != null) {
                        owner = (Building)GameContext.getInstance().players.get(new Integer(ownerId));
                    }
                    else if (ownerType == 3 && GameContext.getInstance().monsters != null) {
                        owner = (Building)GameContext.getInstance().monsters.get(new Integer(ownerId));
                    }
                    if (owner != null) {
                        // The removal record puts the caster id before the buff id, the reverse of
                        // the add and update records.
                        final int casterId = stream.readInt();
                        DebugLog.getInstance();
                        new StringBuffer("_playerId=").append(casterId).toString();
                        final int buffId = stream.readInt();
                        DebugLog.getInstance();
                        new StringBuffer("_buffID=").append(buffId).toString();
                        final byte buffType = stream.readByte();
                        DebugLog.getInstance();
                        new StringBuffer("_buffType=").append(buffType).toString();
                        final short iconId = stream.readShort();
                        DebugLog.getInstance();
                        new StringBuffer("_buff icon=").append(iconId).toString();
                        final byte changesMount = stream.readByte();
                        final short mountImage = stream.readShort();
                        final short mountAnimation = stream.readShort();
                        if (changesMount == 1 && ownerType == 2) {
                            // The owner's animation is restarted before and after the preview
                            // update; a null mount part clears the riding flags and resets the
                            // info lines.
                            final AnimatedSprite mount = ((Actor)owner).setPart(5, mountImage, mountAnimation);
                            ((Actor)owner).setAnimation(((Actor)owner).actionState, ((Actor)owner).direction, (byte)1);
                            if (mount == null) {
                                ((Actor)owner).riding = false;
                                ((Actor)owner).ridingIdle = false;
                                InfoPanel.lines[0] = "--";
                                InfoPanel.lines[1] = "--";
                                InfoPanel.lines[2] = new StringBuffer(String.valueOf(GameConfig.player.powerScore)).toString();
                            }
                            // On screen -6 an existing preview is rebuilt from the viewed actor or
                            // the local player; elsewhere it is rebuilt from the local player only
                            // when no actor is being viewed.
                            if (CharacterScreen.isScreen(-6)) {
                                if (GameContext.getInstance().previewActor != null) {
                                    if (GameContext.getInstance().viewedActor != null) {
                                        GameContext.getInstance().previewActor = ((Actor)GameContext.getInstance().viewedActor).copyForPreview();
                                    }
                                    else {
                                        GameContext.getInstance().previewActor = GameConfig.player.copyForPreview();
                                    }
                                    GameContext.getInstance().previewActor.setAnimation((byte)0, (byte)GameScreen.previewDirection, (byte)1);
                                }
                            }
                            else if (GameContext.getInstance().viewedActor == null) {
                                GameContext.getInstance().previewActor = GameConfig.player.copyForPreview();
                                GameContext.getInstance().previewActor.setAnimation((byte)0, (byte)GameScreen.previewDirection, (byte)1);
                            }
                            ((Actor)owner).setAnimation(((Actor)owner).actionState, ((Actor)owner).direction, (byte)1);
                        }
                        // Type 1 removes a buff and type 2 a debuff, matched by buff id and
                        // caster.
                        if (buffType == 1) {
                            DebugLog.getInstance();
                            new StringBuffer("").append(buffId).append(" ").append(iconId).toString();
                            owner.removeBuff(buffId, casterId);
                            return packetId;
                        }
                        if (buffType == 2) {
                            DebugLog.getInstance();
                            new StringBuffer("").append(buffId).toString();
                            owner.removeDebuff(buffId, casterId);
                            return packetId;
                        }
                    }
                    return packetId;
                }
                case 3331: {
                    DebugLog.getInstance();
                    final byte ownerType = stream.readByte();
                    final int ownerId = stream.readInt();
                    DebugLog.getInstance();
                    new StringBuffer("player _id=").append(ownerId).toString();
                    Building owner = null;
                    if (ownerType == 2 && GameContext.getInstance().players != null) {
                        owner = (Building)GameContext.getInstance().players.get(new Integer(ownerId));
                    }
                    else if (ownerType == 3 && GameContext.getInstance().monsters != null) {
                        owner = (Building)GameContext.getInstance().monsters.get(new Integer(ownerId));
                    }
                    if (owner != null) {
                        final int buffId = stream.readInt();
                        final int casterId = stream.readInt();
                        final int buffValue = stream.readInt();
                        final byte buffType = stream.readByte();
                        // The update record carries a value and a stack count; a byte before the
                        // duration is ignored.
                        final short stack = stream.readShort();
                        stream.readByte();
                        int duration = stream.readShort() * 1000;
                        final short iconId = stream.readShort();
                        DebugLog.getInstance();
                        new StringBuffer("_buff icon=").append(iconId).toString();
                        final String buffName = stream.readUTF();
                        final byte changesMount = stream.readByte();
                        final short mountImage = stream.readShort();
                        final short mountAnimation = stream.readShort();
                        if (changesMount == 1 && ownerType == 2) {
                            if (((Actor)owner).setPart(5, mountImage, mountAnimation) != null) {
                                ((Actor)owner).riding = true;
                                ((Actor)owner).ridingIdle = false;
                                InfoPanel.lines[0] = "--";
                                InfoPanel.lines[1] = "--";
                                InfoPanel.lines[2] = new StringBuffer(String.valueOf(GameConfig.player.powerScore)).toString();
                            }
                            else {
                                ((Actor)owner).riding = false;
                                ((Actor)owner).ridingIdle = false;
                            }
                            // An existing preview is rebuilt from the local player, keeping the
                            // preview's own direction.
                            if (GameContext.getInstance().previewActor != null) {
                                GameContext.getInstance().previewActor = GameConfig.player.copyForPreview();
                                GameContext.getInstance().previewActor.setAnimation((byte)0, GameContext.getInstance().previewActor.direction, (byte)1);
                            }
                            ((Actor)owner).setAnimation(((Actor)owner).actionState, ((Actor)owner).direction, (byte)1);
                        }
                        // The millisecond duration is floored at zero after the mount handling,
                        // with the same effect as in the add case.
                        if (duration < 0) {
                            duration = 0;
                        }
                        if (buffType == 1) {
                            DebugLog.getInstance();
                            owner.updateBuff(buffId, casterId, buffValue, duration, stack, iconId, buffName);
                            return packetId;
                        }
                        if (buffType == 2) {
                            DebugLog.getInstance();
                            owner.updateDebuff(buffId, casterId, buffValue, duration, stack, iconId, buffName);
                            return packetId;
                        }
                    }
                    return packetId;
                }
                case 3589: {
                    final int taskId;
                    PacketReaders.showTaskDone(taskId = stream.readInt());
                    return packetId;
                }
                case 3591: {
                    final int count;
                    // The count is an int and each pair is an int id followed by an int value,
                    // passed together to showIdValues.
                    final int[] ids = new int[count = stream.readInt()];
                    final int[] values = new int[count];
                    for (int index = 0; index < count; ++index) {
                        ids[index] = stream.readInt();
                        values[index] = stream.readInt();
                    }
                    PacketReaders.showIdValues(ids, values);
                    return packetId;
                }
                case 3600: {
                    PacketReaders.readRanking(stream);
                    return packetId;
                }
                case 3843: {
                    final byte count = stream.readByte();
                    Vector friends = null;
                    // An empty list leaves friends null, which is still passed on to whichever
                    // screen is open.
                    if (count > 0) {
                        friends = new Vector(1, 1);
                        for (byte index = 0; index < count; ++index) {
                            final TaskInfo friend;
                            (friend = new TaskInfo()).id = stream.readInt();
                            friend.name = stream.readUTF();
                            friend.description = stream.readUTF();
                            friends.addElement(friend);
                        }
                    }
                    // On screen 63 the rows are filtered by foundTaskRows and the raw list kept in
                    // questData; on screen 64 the list is used as is.
                    if (CharacterScreen.isScreen(63)) {
                        CharacterScreen.getInstance().filteredItems = PacketReaders.foundTaskRows(friends);
                        GameContext.getInstance().questData = friends; // the found tasks, which 传送 (dialog 63) reads
                        PacketReaders.closePopups();
                        CharacterScreen.getInstance().openTaskList();
                    }
                    if (CharacterScreen.isScreen(64)) {
                        CharacterScreen.getInstance().filteredItems = friends;
                        PacketReaders.closePopups();
                        CharacterScreen.getInstance().loadSkills();
                    }
                    return packetId;
                }
                case 3846: {
                    final int npcId = stream.readInt();
                    final byte taskState = stream.readByte();
                    final Npc npc = PacketReaders.findNpc(npcId);
                    DebugLog.getInstance();
                    new StringBuffer("").append(npcId).append("_task = ").append(taskState).toString();
                    if (npc != null) {
                        // setState receives the task state, which is also stored in taskState.
                        npc.setState(taskState);
                        npc.taskState = taskState;
                    }
                    return packetId;
                }
                case 3847: {
                    final byte count = stream.readByte();
                    Vector tasks = null;
                    if (count > 0) {
                        // The accepted list is replaced; a count of zero leaves it null.
                        tasks = new Vector(count);
                        for (byte index = 0; index < count; ++index) {
                            final TaskInfo task;
                            (task = new TaskInfo()).id = stream.readInt();
                            task.level = stream.readShort();
                            task.name = stream.readUTF();
                            task.finished = (stream.readByte() == 1);
                            task.kind = stream.readByte();
                            tasks.addElement(task);
                        }
                    }
                    GameContext.getInstance().acceptedTasks = tasks;
                    return packetId;
                }
                case 3848: {
                    final int taskId = stream.readInt();
                    final int targetId = stream.readInt();
                    final byte targetState = stream.readByte();
                    final String targetText = stream.readUTF();
                    GameMain.getInstance().showTip(targetText);
                    // On screen -127 the first task with the id has the target with the matching
                    // id updated, then the search stops.
                    if (CharacterScreen.isScreen(-127) && GameContext.getInstance().listData != null) {
                        search: for (int index = 0; index < GameContext.getInstance().listData.size(); ++index) {
                            final TaskInfo task;
                            if ((task = (TaskInfo)GameContext.getInstance().listData.elementAt(index)).id == taskId) {
                                for (int target = 0; target < task.targetTexts.length; ++target) {
                                    if (task.targetIds[target] == targetId) {
                                        task.targetTexts[target] = targetText;
                                        task.targetStates[target] = targetState;
                                        CharacterScreen.getInstance().refreshTaskList();
                                        break search;
                                    }
                                }
                            }
                        }
                    }
                    final byte finished;
                    // A trailing finished flag of 1 marks the accepted task finished and shows a
                    // tip naming it.
                    if ((finished = stream.readByte()) == 1 && GameContext.getInstance().acceptedTasks != null) {
                        for (byte index = 0; index < GameContext.getInstance().acceptedTasks.size(); ++index) {
                            if (((TaskInfo)GameContext.getInstance().acceptedTasks.elementAt(index)).id == taskId) {
                                GameMain.getInstance().showTip(new StringBuffer("'").append(((TaskInfo)GameContext.getInstance().acceptedTasks.elementAt(index)).name).append("").toString());
                                ((TaskInfo)GameContext.getInstance().acceptedTasks.elementAt(index)).finished = true;
                                return packetId;
                            }
                        }
                        return packetId;
                    }
                    return packetId;
                }
                case 3849: {
                    final byte count = stream.readByte();
                    for (byte index = 0; index < count; ++index) {
                        final int npcId = stream.readInt();
                        final byte taskState = stream.readByte();
                        final Npc npc;
                        if ((npc = PacketReaders.findNpc(npcId)) != null) {
                            npc.setState(taskState);
                        }
                    }
                    return packetId;
                }
                case 3856: {
                    final byte detailType = stream.readByte();
                    final int taskId = stream.readInt();
                    final TaskInfo task = new TaskInfo();
                    // Name and level are copied from the accepted task with the same id when one
                    // is listed.
                    if (GameContext.getInstance().acceptedTasks != null) {
                        for (byte index = 0; index < GameContext.getInstance().acceptedTasks.size(); ++index) {
                            final TaskInfo accepted;
                            if ((accepted = (TaskInfo)GameContext.getInstance().acceptedTasks.elementAt(index)).id == taskId) {
                                task.name = accepted.name;
                                task.level = accepted.level;
                                break;
                            }
                        }
                    }
                    task.id = taskId;
                    // Detail type 1 starts a new task view holding just this task; later messages
                    // of another type add rewards to the task already at listData position 0, so
                    // type 1 must arrive first.
                    if (detailType == 1) {
                        task.description = stream.readUTF();
                        task.expReward = stream.readInt();
                        task.moneyReward = stream.readInt();
                        final byte targetCount;
                        // Targets are four parallel arrays indexed together: id, state, text and
                        // kind.
                        if ((targetCount = stream.readByte()) > 0) {
                            task.targetIds = new int[targetCount];
                            task.targetTexts = new String[targetCount];
                            task.targetStates = new byte[targetCount];
                            task.targetKinds = new byte[targetCount];
                            for (byte index = 0; index < targetCount; ++index) {
                                task.targetIds[index] = stream.readInt();
                                task.targetStates[index] = stream.readByte();
                                task.targetTexts[index] = stream.readUTF();
                                task.targetKinds[index] = stream.readByte();
                            }
                        }
                        task.page = 0;
                        GameContext.getInstance().listData = new Vector(1, 1);
                        GameContext.getInstance().listData.addElement(task);
                        return packetId;
                    }
                    TaskInfo shown = null;
                    if (GameContext.getInstance().listData != null) {
                        shown = (TaskInfo)GameContext.getInstance().listData.elementAt(0);
                    }
                    final byte rewardCount;
                    if ((rewardCount = stream.readByte()) > 0) {
                        // Reward items are keyed 0, 1, 2 by arrival order; each colour comes from
                        // its quality.
                        shown.rewardItems = new Hashtable(rewardCount);
                        for (byte index = 0; index < rewardCount; ++index) {
                            final Item item;
                            (item = new SaveData()).slot = stream.readInt();
                            item.name = stream.readUTF();
                            item.quality = stream.readByte();
                            item.color = GameConfig2.qualityColors[item.quality];
                            item.iconId = stream.readShort();
                            item.description = stream.readUTF();
                            item.count = stream.readByte();
                            shown.rewardItems.put(new Integer(index), item);
                        }
                    }
                    final byte choiceCount;
                    if ((choiceCount = stream.readByte()) > 0) {
                        // Choice items use the same keys and colour rule, without the leading slot
                        // int.
                        shown.choiceItems = new Hashtable(choiceCount);
                        for (byte index = 0; index < choiceCount; ++index) {
                            final Item item;
                            (item = new SaveData()).name = stream.readUTF();
                            item.quality = stream.readByte();
                            item.color = GameConfig2.qualityColors[item.quality];
                            item.iconId = stream.readShort();
                            item.description = stream.readUTF();
                            item.count = stream.readByte();
                            shown.choiceItems.put(new Integer(index), item);
                        }
                    }
                    final int bonusCount;
                    // A positive bonus count reads one bonus item stored under key 1, whatever the
                    // count.
                    if ((bonusCount = stream.readInt()) > 0) {
                        shown.bonusItems = new Hashtable(1);
                        final Item item;
                        (item = new SaveData()).name = stream.readUTF();
                        item.iconId = stream.readShort();
                        item.description = stream.readUTF();
                        shown.bonusItems.put(new Integer(1), item);
                    }
                    // The updated task is placed in a fresh list, then the detail is shown and
                    // refreshed.
                    GameContext.getInstance().listData = new Vector(1, 1);
                    GameContext.getInstance().listData.addElement(shown);
                    CharacterScreen.getInstance().showTaskDetail((short)0);
                    CharacterScreen.getInstance().refreshTaskDetail();
                    return packetId;
                }
                case 3857: {
                    final byte changeType = stream.readByte();
                    final int taskId = stream.readInt();
                    final String taskName = stream.readUTF();
                    // Change type 1 adds a task to the accepted list, creating the list if needed,
                    // and reopens the task list on screen 63.
                    if (changeType == 1) {
                        GameMain.getInstance().showTip(new StringBuffer("").append(taskName).append("'").toString());
                        final short level = stream.readShort();
                        final boolean finished = stream.readByte() == 1;
                        final byte kind = stream.readByte();
                        final TaskInfo task;
                        (task = new TaskInfo()).id = taskId;
                        task.name = taskName;
                        task.level = level;
                        task.finished = finished;
                        task.kind = kind;
                        if (GameContext.getInstance().acceptedTasks == null) {
                            GameContext.getInstance().acceptedTasks = new Vector(1, 1);
                        }
                        GameContext.getInstance().acceptedTasks.addElement(task);
                        if (CharacterScreen.isScreen(63)) {
                            PacketReaders.closePopups();
                            CharacterScreen.getInstance().openTaskList();
                        }
                        return packetId;
                    }
                    // Other change types remove the first task with the id; the list becomes null
                    // once empty.
                    if (changeType == 3) {
                        GameMain.getInstance().showTip(new StringBuffer("").append(taskName).append("'").toString());
                    }
                    else {
                        GameMain.getInstance().showTip(new StringBuffer("").append(taskName).append("'").toString());
                    }
                    if (GameContext.getInstance().acceptedTasks != null) {
                        for (int index = 0; index < GameContext.getInstance().acceptedTasks.size(); ++index) {
                            if (((TaskInfo)GameContext.getInstance().acceptedTasks.elementAt(index)).id == taskId) {
                                GameContext.getInstance().acceptedTasks.removeElementAt(index);
                                if (GameContext.getInstance().acceptedTasks.isEmpty()) {
                                    GameContext.getInstance().acceptedTasks = null;
                                }
                                if (CharacterScreen.isScreen(63)) {
                                    PacketReaders.closePopups();
                                    CharacterScreen.getInstance().cursorIndex = 0; // the shorter list from its first row, as the mail page's
                                    CharacterScreen.getInstance().openTaskList();
                                }
                                return packetId;
                            }
                        }
                        return packetId;
                    }
                    return packetId;
                }
                case 3859: {
                    final int activityId = stream.readInt();
                    final int activityValue = stream.readInt();
                    // The activity id and value are stored without any display update.
                    GameContext.getInstance().activityId = activityId;
                    GameContext.getInstance().activityValue = activityValue;
                    return packetId;
                }
                case 6660: {
                    // Shop data is dropped and the character screen's entry layer closed when a
                    // screen is active.
                    GameContext.getInstance().shopData = null;
                    if (GameMain.getInstance().activeScreen != null) {
                        ChatPanel.getInstance().closeLayer((int)CharacterScreen.getInstance().entryId);
                    }
                    return packetId;
                }
                case 7431: {
                    // Each record is a slot byte and a short durability for the equipped item at
                    // that slot key.
                    final byte count = stream.readByte();
                    for (byte index = 0; index < count; ++index) {
                        final byte slot = stream.readByte();
                        final short durability = stream.readShort();
                        final Item item;
                        if ((item = (Item)GameContext.getInstance().equipment.get(new Integer(slot))) != null) {
                            item.durability = durability;
                            // Zero durability recolours the item with quality colour 0; otherwise
                            // the colour follows its quality.
                            if (item.durability == 0) {
                                item.color = GameConfig2.qualityColors[0];
                            }
                            else {
                                item.color = GameConfig2.qualityColors[item.quality];
                            }
                        }
                    }
                    PacketReaders.refreshEquipment();
                    return packetId;
                }
                case 7435: {
                    PacketReaders.readDroppedItem(stream);
                    return packetId;
                }
                case 7437: {
                    final int dropId;
                    // The drop id is read and removed through PacketReaders.
                    PacketReaders.removeItemDrop(dropId = stream.readInt());
                    return packetId;
                }
                case 7445: {
                    // Arguments are read left to right: a byte, two ints in seconds turned into
                    // milliseconds, and a short.
                    GameScreen.setSlotParams(stream.readByte(), stream.readInt() * 1000, stream.readInt() * 1000, stream.readShort());
                    return packetId;
                }
                case 7681: {
                    final byte channel = stream.readByte();
                    // The channel byte indexes both the colour and the channel name tables.
                    final int color = GameConfig2.channelColors[channel];
                    final String sender;
                    String shownSender = sender = stream.readUTF();
                    if (sender.indexOf("") != -1 || sender.indexOf("") != -1) {
                        shownSender = new StringBuffer("").append(sender).toString();
                    }
                    String receiver = "";
                    // Only private messages (channel 0) carry a receiver string.
                    if (channel == 0 && ((receiver = stream.readUTF()).indexOf("") != -1 || receiver.indexOf("") != -1)) {
                        receiver = new StringBuffer("").append(receiver).toString();
                    }
                    final String text = stream.readUTF();
                    final StringBuffer buffer = new StringBuffer();
                    switch (channel) {
                        case 0: {
                            buffer.append("");
                            buffer.append(GameConfig2.channelNames[channel]);
                            buffer.append("");
                            // On channel 0 a message sent by the local player is shown with the
                            // receiver's name, others with the sender's.
                            if (sender.equals(GameConfig.player.name)) {
                                buffer.append("");
                                buffer.append(receiver);
                                buffer.append("");
                                buffer.append(text);
                            }
                            else {
                                buffer.append(shownSender);
                                buffer.append("");
                                buffer.append(text);
                            }
                            PacketReaders.playChatSound();
                            break;
                        }
                        case 1:
                            // With world chat off, channel 1 messages are dropped; otherwise
                            // channel 1 falls through into the group format shared by 2, 3, 4 and
                            // 10.
                            if (!Settings.worldChatOn) {
                                return packetId;
                            }
                        case 2:
                        case 3:
                        case 4:
                        case 10: {
                            buffer.append("");
                            buffer.append(GameConfig2.channelNames[channel]);
                            buffer.append("");
                            buffer.append(shownSender);
                            buffer.append("");
                            buffer.append(text);
                            PacketReaders.playChatSound();
                            break;
                        }
                        case 5: {
                            // Channels 5 and 12 show a system message and a scrolling message,
                            // then return without reaching showMessage.
                            buffer.append(text);
                            GameMain.getInstance().showSystemMessage(buffer.toString());
                            GameMain.getInstance().showScrollMessage(text);
                            return packetId;
                        }
                        case 12: {
                            buffer.append(text);
                            GameMain.getInstance().showSystemMessage(buffer.toString());
                            GameMain.getInstance().showScrollMessage(text);
                            return packetId;
                        }
                        default: {
                            // Unknown channels get the group format and are also scrolled, then
                            // shown below.
                            buffer.append("");
                            buffer.append(GameConfig2.channelNames[channel]);
                            buffer.append("");
                            buffer.append(shownSender);
                            buffer.append("");
                            buffer.append(text);
                            PacketReaders.playChatSound();
                            GameMain.getInstance().showScrollMessage(buffer.toString());
                            break;
                        }
                    }
                    GameScreen.showMessage(buffer.toString(), color, channel, sender, 0);
                    return packetId;
                }
                case 10774: {
                    final int actorId = stream.readInt();
                    Building actor = null;
                    if (GameContext.getInstance().players != null) {
                        actor = (Actor)GameContext.getInstance().players.get(new Integer(actorId));
                    }
                    final byte count = stream.readByte();
                    final Hashtable table = new Hashtable();
                    // Each worn item is a slot byte used as both id and equip slot, an int
                    // template id, four bonus shorts and one ignored short.
                    for (byte index = 0; index < count; ++index) {
                        final SaveData item = new SaveData();
                        item.id = item.equipSlot = stream.readByte();
                        final int templateId = stream.readInt();
                        item.templateId = templateId;
                        // The last template id read is also kept in Actor.lastTemplateId.
                        Actor.lastTemplateId = templateId;
                        item.attackBonus = stream.readShort();
                        item.defenseBonus = stream.readShort();
                        item.hpBonus = stream.readShort();
                        item.mpBonus = stream.readShort();
                        stream.readShort();
                        table.put(new Integer(item.id), item);
                    }
                    // The table is stored only when the actor is present in players.
                    if (actor != null) {
                        GameContext.getInstance().duelSlots = actor.equipmentTable = table; // the worn items that page -6 shows
                    }
                    return packetId;
                }
                case 10775: {
                    final byte resultType;
                    // Result 0 shows the sent tip; result 1 fills the area map data and marks it
                    // ready.
                    if ((resultType = stream.readByte()) == 0) {
                        final String tip = stream.readUTF();
                        GameMain.getInstance().showTip(tip);
                    }
                    else if (resultType == 1) {
                        final String areaName = stream.readUTF();
                        final byte areaType = stream.readByte();
                        final short viewX = stream.readShort();
                        final short viewY = stream.readShort();
                        final short portalX = stream.readShort();
                        final short portalY = stream.readShort();
                        WorldMap.getInstance().portalX = portalX;
                        WorldMap.getInstance().portalY = portalY;
                        WorldMap.getInstance().areaWidth = viewX;
                        WorldMap.getInstance().areaHeight = viewY;
                        WorldMap.getInstance().areaDataWorldId = areaType;
                        final byte pointCount = stream.readByte();
                        // Points, label positions, ids and labels are parallel arrays sized by the
                        // point count.
                        WorldMap.getInstance().areaPoints = new short[pointCount][2];
                        WorldMap.getInstance().labelPositions = new short[pointCount][2];
                        WorldMap.getInstance().areaIds = new short[pointCount];
                        WorldMap.getInstance().areaLabels = new String[pointCount];
                        WorldMap.getInstance().areaMapName = areaName;
                        for (byte index = 0; index < pointCount; ++index) {
                            final short pointX = stream.readShort();
                            final short pointY = stream.readShort();
                            final short pointId = stream.readShort();
                            final String pointName = stream.readUTF();
                            final short labelX = stream.readShort();
                            final short labelY = stream.readShort();
                            WorldMap.getInstance().areaPoints[index][0] = pointX;
                            WorldMap.getInstance().areaPoints[index][1] = pointY;
                            WorldMap.getInstance().areaIds[index] = pointId;
                            WorldMap.getInstance().areaLabels[index] = pointName;
                            WorldMap.getInstance().labelPositions[index][0] = labelX;
                            WorldMap.getInstance().labelPositions[index][1] = labelY;
                        }
                        WorldMap.getInstance().areaDataReady = true;
                    }
                    // In layer mode 1 with dialog type 4 open, layer 7 is closed and the map
                    // loaded on success; any non-1 result unloads the map.
                    if (GameScreen.getInstance().layerMode == 1 && DialogManager.getInstance() != null && DialogManager.getInstance().type == 4) {
                        ChatPanel.getInstance().closeLayer(7);
                        if (resultType == 1) {
                            GameScreen.getInstance().loadMap();
                        }
                    }
                    if (resultType != 1) {
                        GameScreen.getInstance().unloadMap();
                    }
                    return packetId;
                }
                case 10776: {
                    final short mapId = stream.readShort();
                    final String tip = stream.readUTF();
                    // The tip is stored only when the map id equals the screen's cellX; the text
                    // panel of kind -90 then shows the stored tip.
                    if (mapId == GameScreen.getInstance().cellX) {
                        GameConfig2.mapTip = tip;
                    }
                    if (GameScreen.getInstance().layerMode == 1 && ItemListPanel.getInstance() != null && ItemListPanel.getInstance().kind == -90) {
                        ItemListPanel.getInstance().setText(GameConfig2.mapTip);
                    }
                    return packetId;
                }
                case 10777: {
                    final short mapId = stream.readShort();
                    // Both location vectors are cleared first, so a different map id leaves them
                    // empty.
                    GameContext.getInstance().locationNames = new Vector(1);
                    GameContext.getInstance().locationIds = new Vector(1);
                    final short count;
                    if (mapId == GameScreen.getInstance().cellX && (count = stream.readShort()) > 0) {
                        for (byte index = 0; index < count; ++index) {
                            final int locationId = stream.readInt();
                            final String locationName = stream.readUTF();
                            final String prefix = stream.readUTF();
                            stream.readByte();
                            final short locationX = stream.readShort();
                            final short locationY = stream.readShort();
                            // Each label joins the prefix, the name and the coordinates, ending
                            // for instance in "(12,34)".
                            final String label = new StringBuffer(String.valueOf(prefix)).append("").append(locationName).append("").append("(").append(locationX).append(",").append(locationY).append(")").toString();
                            GameContext.getInstance().locationNames.addElement(label);
                            GameContext.getInstance().locationIds.addElement(new Integer(locationId));
                        }
                    }
                    // In layer mode 1 on screen -91 the list is shown, and the command is set only
                    // when at least one location exists.
                    if (GameScreen.getInstance().layerMode == 1 && GameMain.getInstance().activeScreen != null && CharacterScreen.getInstance().getMode() == -91) {
                        CharacterScreen.getInstance().setLocationList(GameContext.getInstance().locationNames, 38);
                        if (GameContext.getInstance().locationNames.size() > 0) {
                            CharacterScreen.getInstance().setCommand(1, 26, 2);
                            return packetId;
                        }
                    }
                    return packetId;
                }
                case 10784: {
                    stream.readByte();
                    final String worldName = stream.readUTF();
                    final short viewX = stream.readShort();
                    final short viewY = stream.readShort();
                    final short portalX = stream.readShort();
                    final short portalY = stream.readShort();
                    WorldMap.getInstance().worldPortalX = portalX;
                    WorldMap.getInstance().worldPortalY = portalY;
                    WorldMap.getInstance().worldWidth = viewX;
                    WorldMap.getInstance().worldHeight = viewY;
                    final byte areaCount = stream.readByte();
                    WorldMap.getInstance().worldPoints = new short[areaCount][2];
                    WorldMap.getInstance().worldIds = new short[areaCount];
                    WorldMap.getInstance().worldLabels = new String[areaCount];
                    WorldMap.getInstance().worldMapName = worldName;
                    for (byte index = 0; index < areaCount; ++index) {
                        // World areas are numbered from 1 by their order in the message; the id
                        // byte sent with each is ignored.
                        final byte areaId = (byte)(index + 1);
                        stream.readByte();
                        final String areaName = stream.readUTF();
                        final short areaX = stream.readShort();
                        final short areaY = stream.readShort();
                        WorldMap.getInstance().worldPoints[index][0] = areaX;
                        WorldMap.getInstance().worldPoints[index][1] = areaY;
                        WorldMap.getInstance().worldIds[index] = areaId;
                        WorldMap.getInstance().worldLabels[index] = areaName;
                    }
                    WorldMap.getInstance().worldDataReady = true;
                    // In layer mode 2 with dialog type 4 open, layer 7 is closed and the map
                    // loaded.
                    if (GameScreen.getInstance().layerMode == 2 && DialogManager.getInstance() != null && DialogManager.getInstance().type == 4) {
                        ChatPanel.getInstance().closeLayer(7);
                        GameScreen.getInstance().loadMap();
                    }
                    return packetId;
                }
                case 11299: {
                    final byte count = stream.readByte();
                    Vector apprentices = null;
                    if (count > 0) {
                        // A non-empty list starts with an ignored int and the player's master
                        // state byte.
                        stream.readInt();
                        GameConfig.player.masterState = stream.readByte();
                        apprentices = new Vector(1, 1);
                        for (short index = 0; index < count; ++index) {
                            final Record record;
                            (record = new Record()).id = stream.readInt();
                            record.name = stream.readUTF();
                            record.online = (stream.readByte() == 1);
                            if (record.online) {
                                record.setProfession(stream.readByte());
                                record.level = stream.readShort();
                                record.male = (stream.readByte() == 1);
                            }
                            // Each apprentice ends with a relation byte, read whether or not the
                            // record is online.
                            record.relation = stream.readByte();
                            apprentices.addElement(record);
                        }
                        PacketReaders.sortApprentices(apprentices);
                    }
                    else {
                        GameMain.getInstance().showTip("\u4f60\u4e0d\u5b58\u5728\u5e08\u5f92\u5173\u7cfb");
                    }
                    // A tip is also shown when the current tab's page flag is 0.
                    if (GameContext.pageFlags[CharacterScreen.getInstance().currentTab] == 0) {
                        GameMain.getInstance().showTip("");
                    }
                    if (CharacterScreen.isScreen(-48)) {
                        CharacterScreen.getInstance().showRelations(apprentices, false);
                    }
                    return packetId;
                }
                case 23841: {
                    final byte categoryCount = stream.readByte();
                    GameContext.getInstance().categoryList = new Vector(1, 1);
                    final Hashtable categories = new Hashtable();
                    // Each category is stored as four strings: id, name, flag and child flag.
                    for (int index = 0; index < categoryCount; ++index) {
                        final String[] category = new String[4];
                        final byte categoryId = stream.readByte();
                        final String categoryName = stream.readUTF();
                        final byte categoryFlag = stream.readByte();
                        final byte hasChildren = stream.readByte();
                        category[0] = new StringBuffer().append(categoryId).toString();
                        category[1] = categoryName;
                        category[2] = new StringBuffer().append(categoryFlag).toString();
                        category[3] = new StringBuffer().append(hasChildren).toString();
                        GameContext.getInstance().categoryList.addElement(category);
                        // Each category with children replaces subcategoryList and
                        // subcategoryItems, so after the loop those fields hold the last such
                        // category's lists while the categories map keeps one list per category.
                        if (hasChildren == 1) {
                            final byte subCount = stream.readByte();
                            GameContext.getInstance().subcategoryList = new Vector(1, 1);
                            final Hashtable subcategoryItems = new Hashtable();
                            for (int subIndex = 0; subIndex < subCount; ++subIndex) {
                                final String[] subcategory = new String[4];
                                final byte subId = stream.readByte();
                                final String subName = stream.readUTF();
                                final byte subFlag = stream.readByte();
                                final byte subChildren = stream.readByte();
                                subcategory[0] = new StringBuffer().append(subId).toString();
                                subcategory[1] = subName;
                                subcategory[2] = new StringBuffer().append(subFlag).toString();
                                subcategory[3] = new StringBuffer().append(subChildren).toString();
                                GameContext.getInstance().subcategoryList.addElement(subcategory);
                                // A subcategory with children replaces itemList; its entries are
                                // stored as three strings under the subcategory id.
                                if (subChildren > 0) {
                                    final byte itemCount = stream.readByte();
                                    GameContext.getInstance().itemList = new Vector(1, 1);
                                    for (int itemIndex = 0; itemIndex < itemCount; ++itemIndex) {
                                        final String[] entry = new String[3];
                                        final byte entryId = stream.readByte();
                                        final String entryName = stream.readUTF();
                                        final byte entryFlag = stream.readByte();
                                        entry[0] = new StringBuffer().append(entryId).toString();
                                        entry[1] = entryName;
                                        entry[2] = new StringBuffer().append(entryFlag).toString();
                                        GameContext.getInstance().itemList.addElement(entry);
                                    }
                                    subcategoryItems.put(new Integer(subId), GameContext.getInstance().itemList);
                                }
                            }
                            GameContext.getInstance().subcategoryItems = subcategoryItems;
                            categories.put(new Integer(categoryId), GameContext.getInstance().subcategoryList);
                        }
                        GameContext.getInstance().categoryItems = categories;
                    }
                    // The ranking menu opens only when all three lists exist; otherwise a tip is
                    // shown.
                    if (GameContext.getInstance().itemList != null && GameContext.getInstance().subcategoryList != null && GameContext.getInstance().categoryList != null) {
                        PacketReaders.closePopups();
                        // the ranking menu lists them as tabItems, the ranking page reads rankCategories
                        GameContext.getInstance().tabItems = GameContext.getInstance().rankCategories = GameContext.getInstance().categoryList;
                        GameContext.getInstance().rankTables = GameContext.getInstance().categoryItems;
                        // the page's 操作 lists the sub-rankings as messageList and takes the choice from chargeOptions,
                        // a sub-ranking's own entries from chargeSubOptions and chargeSubTable
                        GameContext.getInstance().messageList = GameContext.getInstance().chargeOptions = GameContext.getInstance().subcategoryList;
                        GameContext.getInstance().chargeSubOptions = GameContext.getInstance().itemList;
                        GameContext.getInstance().chargeSubTable = GameContext.getInstance().subcategoryItems;
                        MenuScreen2.getInstance().open((byte)(-15));
                        return packetId;
                    }
                    GameMain.getInstance().showTip("");
                    return packetId;
                }
                case 23845: {
                    final int count;
                    // A positive count replaces listEntries and shows them in dialog -53; zero or
                    // less requests the default list instead.
                    if ((count = stream.readInt()) > 0) {
                        GameContext.getInstance().listEntries = new Vector();
                        for (int index = 0; index < count; ++index) {
                            final ListEntry entry = new ListEntry();
                            final int entryId = stream.readInt();
                            final String entryName = stream.readUTF();
                            final int entryValue = stream.readInt();
                            entry.id = entryId;
                            entry.name = entryName;
                            entry.value = entryValue;
                            GameContext.getInstance().listEntries.addElement(entry);
                        }
                        if (GameState.getInstance().listEntries != null) {
                            ChatPanel.getInstance().closeLayer(4);
                            ChatPanel.getInstance().setState((byte)7);
                            DialogManager.getInstance().showList((byte)(-53), "", GameContext.getInstance().listEntries, (byte)3, true);
                        }
                        return packetId;
                    }
                    MessageManager.requestDefaultList();
                    return packetId;
                }
                default:
                    return packetId;
            }
            // Reached when a case leaves the switch with break, as the relation list does for an
            // empty type-1 list.
            return packetId;
        }
        catch (Exception ex) {
            // Any exception, including end of stream inside a case, is printed and the id already
            // read is returned.
            ex.printStackTrace();
            return packetId;
        }
    }
}
