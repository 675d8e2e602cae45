/*
 * Decodes one message from the game server and applies it to the client's state. handle wraps the
 * bytes in a DataInputStream, reads a two-byte packet id, and updates the request timing log when
 * that id answers the last request. It then switches on the id: each case reads its own fields in
 * the exact order the server wrote them and writes the values into shared singletons and static
 * fields such as GameContext, GameConfig2, GameScreen, CharacterScreen and WorldMap. Ids 11007 and
 * 11574 leave the switch and go on to refresh the TextTable rows. shareCatalogue spreads one shop
 * catalogue across the fields that different pages read, and readLength checks a length prefix
 * against the bytes still unread.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Has no fields of its own: everything a packet changes lives in other classes' static or
 * singleton state, so the order in which packets are passed to handle is the order their changes
 * take effect.
 */
public final class PacketHandler {
   // Parses one server packet, applies it to the game state and returns its packet id
   public static short handle(byte[] data) {
      // Starts at -1 so that a packet too short to hold an id, whose readShort throws, still
      // returns a value that no case label uses; the catch below prints the error and the method
      // returns -1.
      short packetId = -1;

      try {
         DataInputStream stream;
         // The id is the first two bytes, high byte first as DataInputStream reads them, so bytes
         // 0x04 0x11 give 1041; every case then reads its payload starting at the third byte.
         packetId = (stream = new DataInputStream(new ByteArrayInputStream(data))).readShort();
         // A packet whose id equals the one the last request is waiting for counts as that
         // request's reply: the wait flag is cleared and the reply time is stamped, whatever the
         // payload holds. Packets with any other id leave the wait state as it was.
         if (GameConfig2.lastPacketId == packetId) {
            GameConfig2.waitingAck = false;
            GameConfig2.lastAckTime = System.currentTimeMillis();
            // Builds a line "R:" + request tag + ">" + id + "=T:" + round-trip milliseconds.
            // Example: tag "login", id 1042, a request started at 1000 and acked at 1250 give
            // "R:login>1042=T:250".
            String timing = (new StringBuffer("R:")).append(GameConfig2.lastRequestTag).append(">").append(GameConfig2.lastPacketId).append("=").append("T:").append(GameConfig2.lastAckTime - GameConfig2.requestStartTime).toString();
            // Keeps mapObjects as a short rolling log: once it holds six or more entries it is
            // emptied completely before the new line is added, so after this step it holds between
            // one and six lines.
            if (GameConfig2.mapObjects.size() > 5) {
               GameConfig2.mapObjects.removeAllElements();
            }

            GameConfig2.mapObjects.addElement(timing);
         }

         switch(packetId) {
         // 755 is the version check. It reads the newest version, the minimum required version and
         // a download address, keeps the address in GameConfig2 and shows one of two dialogs; both
         // paths switch the chat panel to state 7 first.
         case 755: {
            String latestVersion = stream.readUTF();
            String requiredVersion = stream.readUTF();
            GameConfig2.downloadUrl = stream.readUTF();
            // The versions are compared as plain strings with String.compareTo, character by
            // character, so "1.2" counts as at least "1.10". At or above the required version the
            // download is only offered (dialog 120); below it, dialog 110 says the new version is
            // needed before play can go on.
            if (GameConfig2.clientVersion.compareTo(requiredVersion) >= 0) {
               String message = (new StringBuffer("有新版本可下载，版本号：")).append(latestVersion).toString();
               ChatPanel.getInstance().setState((byte)7);
               DialogManager.getInstance().showDialog((byte)120, message, (byte)2);
               return packetId;
            }

            String message = (new StringBuffer("下载新版本后方可以继续游戏，最新版本号：")).append(latestVersion).toString();
            ChatPanel.getInstance().setState((byte)7);
            DialogManager.getInstance().showDialog((byte)110, message, (byte)2);
            return packetId;
         }
         // 756 reads a server address and port as strings, turns auto-login on and saves them,
         // passing the port Settings already holds as the third value.
         case 756: {
            String serverAddress = stream.readUTF();
            String serverPort = stream.readUTF();
            Settings.setAutoLogin(true);
            Settings.saveServerInfo(serverAddress, serverPort, Settings.port);
            return packetId;
         }
         // 1033 gives an actor a new job and resets its points: hp becomes both current and
         // maximum hp, mp becomes current mp, and maximum mp changes only for actors whose
         // hasTarget is set. Nothing happens when the actor map is missing or lacks the id, though
         // all four fields are still read first.
         case 1033: {
            int actorId = stream.readInt();
            byte job = stream.readByte();
            int hp = stream.readInt();
            int mp = stream.readInt();
            Building actor;
            // The Actor fetched from the map is held in a Building variable, which compiles
            // because Actor is a Building; the map test comes first so a null actorMap skips the
            // lookup instead of throwing.
            if (GameContext.getInstance().actorMap != null && (actor = (Actor)GameContext.getInstance().actorMap.get(new Integer(actorId))) != null) {
               actor.classType = job;
               actor.maxHp = hp;
               actor.hp = hp;
               if (actor.hasTarget) {
                  actor.maxMp = mp;
               }

               actor.mp = mp;
               // setState(3, 3) runs for any matching actor; only the local player also gets the
               // chat line naming the new job.
               actor.setState((byte)3, (byte)3);
               if (actor.id == GameConfig.player.id) {
                  GameMain.getInstance().addMessage((new StringBuffer("你已成为 ")).append(Building.getJobName(job)).toString(), 16642234);
                  return packetId;
               }
            }

            return packetId;
         }
         // 1040 restores an actor's points and places it on a tile, but only while the actor's
         // actionState is 5; any other state leaves it untouched. actorMap is used here without a
         // null test, so a null map throws into the outer catch after all seven fields have been
         // read.
         case 1040: {
            int actorId = stream.readInt();
            int hp = stream.readInt();
            int maxHp = stream.readInt();
            int mp = stream.readInt();
            int maxMp = stream.readInt();
            byte tileX = stream.readByte();
            byte tileY = stream.readByte();
            Actor actor;
            if ((actor = (Actor)GameContext.getInstance().actorMap.get(new Integer(actorId))) != null && actor.actionState == 5) {
               actor.hp = hp;
               actor.maxHp = maxHp;
               actor.mp = mp;
               actor.maxMp = maxMp;
               actor.moveTo(tileX, tileY);
               // For the local player the map is recentred on the player's tile after moveTo has
               // updated it, and the screen title is cleared.
               if (actor.id == GameConfig.player.id) {
                  WorldMap.getInstance().centerOn((int)GameConfig.player.tileX, (int)GameConfig.player.tileY);
                  GameScreen.getInstance().title = null;
               }

               actor.updated = true;
            }

            return packetId;
         }
         // 1041 leaves the game world: the chat panel is cleared, a fresh GameContext is created,
         // the chat menu switches to 7 and the music stops.
         case 1041:
            GameConfig2.gameState = 0; // out of the world, on the account's connection: its role list follows (750)
            ChatPanel.getInstance().clear();
            // The current context is captured before the constructor runs, because the two writes
            // below go through getInstance() and copy the view size from this saved reference.
            GameContext last = GameContext.getInstance();
            new GameContext(); // and the next role's session starts afresh, in the same view (the mini-map's size)
            GameContext.getInstance().viewWidth = last.viewWidth;
            GameContext.getInstance().viewHeight = last.viewHeight;
            ChatPanel.getInstance().setMenu(7);
            MessageManager.stopMusic();
            return packetId;
         // 1042 fills the 26-slot shortcut grid. Each slot row holds five ints: [0] the id, [1]
         // the int after the cooldown times 1000, [2] the cooldown times 1000, [3] an extra short,
         // [4] the slot type. A type other than 1, 2 or 3 reads nothing more and leaves the row
         // all zeros.
         case 1042: {
            int[][] slots = new int[26][5];
            short[] icons = new short[26];
            String[] names = new String[26];

            for(byte index = 0; index < 26; ++index) {
               byte slotType;
               // Types 1 and 2 carry only the id; type 3 also carries a name, an icon id and a
               // cooldown.
               if ((slotType = stream.readByte()) == 1) {
                  slots[index][4] = 1;
                  slots[index][0] = stream.readInt();
               } else if (slotType == 2) {
                  slots[index][4] = 2;
                  slots[index][0] = stream.readInt();
               } else if (slotType == 3) {
                  slots[index][4] = 3;
                  slots[index][0] = stream.readInt();
                  names[index] = stream.readUTF();
                  icons[index] = stream.readShort();
                  int cooldown;
                  // The second int and the short follow only when the cooldown is positive, so for
                  // zero or less they are not in the stream and are not read. Example: cooldown 5
                  // and next int 2 give [2] = 5000 and [1] = 2000.
                  if ((cooldown = stream.readInt()) > 0) {
                     slots[index][2] = cooldown * 1000;
                     slots[index][1] = stream.readInt() * 1000;
                     slots[index][3] = stream.readShort();
                  }
               }
            }

            // The three arrays are parallel: index i of slots, icons and names all describe slot
            // i.
            GameScreen.getInstance().initSlots(slots, icons, names);
            return packetId;
         }
         // 1049 reads an int and three bytes and stores none of them.
         case 1049:
            stream.readInt();
            stream.readByte();
            stream.readByte();
            stream.readByte();
            return packetId;
         // 1056 reads and drops an int, then opens prompt 61 titled "战斗技能", commits the character
         // screen's pending choices and sets its mode2 to 2, in that order.
         case 1056:
            stream.readInt();
            GameScreen.openPrompt((byte)61, "战斗技能");
            CharacterScreen.getInstance().commitChoices();
            CharacterScreen.getInstance().mode2 = 2;
            return packetId;
         // 1057 replaces itemMap with a list of items keyed by their position 0, 1, 2 and so on;
         // each item's image is requested from the "prop" set as it is read. The table replaces
         // itemMap even when it is empty.
         case 1057: {
            Hashtable items = new Hashtable();
            byte count;
            // The count is a signed byte, so 0 or any byte with its top bit set (0x80 reads as
            // -128) skips the loop and leaves an empty table.
            if ((count = stream.readByte()) > 0) {
               for(int index = 0; index < count; ++index) {
                  SaveData item;
                  (item = new SaveData()).version = stream.readInt();
                  item.imageId = stream.readShort();
                  item.rarity = stream.readShort();
                  item.typeIndex = stream.readByte();
                  item.itemName = stream.readUTF();
                  item.description = stream.readUTF();
                  GameScreen.cacheImage(item.imageId, "prop");
                  items.put(new Integer(index), item);
               }
            }

            GameContext.getInstance().itemMap = items;
            // The insert dialog opens only when a screen is showing, the character screen is in
            // mode 61 with busy equal to 2, and at least one item arrived; the dialog then gets
            // the same table that was just stored.
            if (GameMain.getInstance().currentScreen != null && CharacterScreen.getInstance().mode == 61 && CharacterScreen.getInstance().busy == 2 && !GameContext.getInstance().itemMap.isEmpty()) {
               CharacterScreen.getInstance().openSpecialDialog("镶嵌天书", (short)0, 0);
               CharacterScreen.getInstance().confirmDialog.setData(GameContext.getInstance().itemMap);
            }

            return packetId;
         }
         // 1059 reads a gift time in seconds, skips two strings, and stores the time in
         // milliseconds and the gift level as statics.
         case 1059: {
            int giftTime = stream.readInt();
            stream.readUTF();
            stream.readUTF();
            short giftLevel = stream.readShort();
            FontManager.getInstance();
            (new StringBuffer("get gift: Time:")).append(giftTime).toString();
            // The product is taken in int before being stored, so 60 gives 60000 but any time
            // above 2,147,483 seconds wraps around.
            GameContext.lastSyncTime = giftTime * 1000;
            GameContext.giftLevel = giftLevel;
            return packetId;
         }
         // 3080 sets two bars of the actor with this id to value and maximum pairs; the bars are
         // looked up by id, and nothing is set when actorMap is null, though all five fields are
         // read.
         case 3080: {
            int actorId = stream.readInt();
            int leftValue = stream.readInt();
            int leftMax = stream.readInt();
            int rightValue = stream.readInt();
            int rightMax = stream.readInt();
            if (GameContext.getInstance().actorMap != null) {
               GameScreen.setLeftBarById(actorId, leftValue, leftMax);
               GameScreen.setRightBarById(actorId, rightValue, rightMax);
            }

            return packetId;
         }
         // 3332 changes a target's movement: type 2 is looked up among actors, type 3 among
         // monsters, and any other type finds nothing. The speed byte is read only when a target
         // was found.
         case 3332: {
            byte targetType = stream.readByte();
            FontManager.getInstance();
            int targetId = stream.readInt();
            FontManager.getInstance();
            (new StringBuffer("_type:")).append(targetType).append(" _id:").append(targetId).toString();
            Building target = null;
            if (targetType == 2 && GameContext.getInstance().actorMap != null) {
               target = (Building)GameContext.getInstance().actorMap.get(new Integer(targetId));
            } else if (targetType == 3 && GameContext.getInstance().monsterMap != null) {
               target = (Building)GameContext.getInstance().monsterMap.get(new Integer(targetId));
            }

            if (target != null) {
               byte speedType = stream.readByte();
               FontManager.getInstance();
               (new StringBuffer("_speed type:")).append(speedType).toString();
               // Speed types below 3, negatives included, start a walk and 3 or above start a hit,
               // both with 5. Only actors (type 2) also get the speed type stored through
               // setSpeed.
               if (speedType < 3) {
                  target.startWalk((byte)5);
               } else {
                  target.startHit((byte)5);
               }

               if (targetType == 2) {
                  target.setSpeed(speedType);
                  return packetId;
               }
            }

            return packetId;
         }
         // 3586 rebuilds the skill lists: active skills, then passive skills, then skill groups,
         // each prefixed by its count. refreshEntryLists runs after each non-empty list.
         case 3586: {
            short activeCount;
            // A zero active count leaves the old activeSkills list in place, whereas a zero
            // passive count below sets passiveSkills to null; the two lists follow different rules
            // when empty.
            if ((activeCount = stream.readShort()) != 0) {
               // The list is replaced by a new empty Vector, with capacity 1 growing by 1, before
               // any entry is read.
               GameContext.getInstance().activeSkills = new Vector(1, 1);

               for(short index = 0; index < activeCount; ++index) {
                  ServerLinker.readActiveSkill(stream);
               }

               CharacterScreen.getInstance().refreshEntryLists();
            }

            short passiveCount;
            if ((passiveCount = stream.readShort()) != 0) {
               GameContext.getInstance().passiveSkills = new Vector(1, 1);

               for(short index = 0; index < passiveCount; ++index) {
                  ServerLinker.readPassiveSkill(stream);
               }

               CharacterScreen.getInstance().refreshEntryLists();
            } else {
               GameContext.getInstance().passiveSkills = null;
            }

            // rebindSlots runs after both lists are settled and before the groups are read;
            // skillTabs is always reset to an empty Vector, even when no groups follow.
            GameScreen.getInstance().rebindSlots();
            GameContext.getInstance().skillTabs = new Vector();
            byte groupCount;
            // The group count is a signed byte; a byte above 127 reads negative and no groups are
            // read.
            if ((groupCount = stream.readByte()) != 0) {
               for(short index = 0; index < groupCount; ++index) {
                  ServerLinker.readSkillGroup(stream);
               }

               return packetId;
            }

            return packetId;
         }
         // 3587 adds one skill: a first byte of 1 means active, anything else passive. The
         // matching list is created if it is null before the entry is read, and the entry lists
         // are refreshed either way.
         case 3587: {
            FontManager.getInstance();
            if (stream.readByte() == 1) {
               if (GameContext.getInstance().activeSkills == null) {
                  GameContext.getInstance().activeSkills = new Vector(1, 1);
               }

               ServerLinker.readActiveSkill(stream);
            } else {
               if (GameContext.getInstance().passiveSkills == null) {
                  GameContext.getInstance().passiveSkills = new Vector(1, 1);
               }

               ServerLinker.readPassiveSkill(stream);
            }

            CharacterScreen.getInstance().refreshEntryLists();
            return packetId;
         }
         // 3588 updates one known skill, found by exact name match. For an active skill the full
         // record follows; for a passive one only the head part. If no skill has the name, the
         // rest of the payload is left unread and only the entry lists are refreshed.
         case 3588: {
            FontManager.getInstance();
            byte skillType = stream.readByte();
            String skillName = stream.readUTF();
            FontManager.getInstance();
            (new StringBuffer("技能_name:")).append(skillName).toString();
            if (skillType == 1) {
               if (GameContext.getInstance().activeSkills != null) {
                  for(int index = 0; index < GameContext.getInstance().activeSkills.size(); ++index) {
                     LevelInfo skill;
                     if ((skill = (LevelInfo)GameContext.getInstance().activeSkills.elementAt(index)).name.equals(skillName)) {
                        ServerLinker.readSkillHead(stream, skill);
                        // The cooldown arrives in seconds and is kept in milliseconds; the
                        // remaining time is then capped at the new total. Example: remaining 8000
                        // with a new total of 5 seconds becomes 5000.
                        skill.cooldownTotal = stream.readInt() * 1000;
                        if (skill.cooldownRemaining > skill.cooldownTotal) {
                           skill.cooldownRemaining = skill.cooldownTotal;
                        }

                        skill.amount = stream.readShort();
                        // updateTier is called after amount is stored, so it sees the new amount.
                        LevelInfo.updateTier(skill);
                        skill.targetType = stream.readByte();
                        skill.range = stream.readByte();
                        skill.duration = stream.readShort();
                        ServerLinker.readEffect(stream, skill);

                        // slotIndex -1 means the skill has no grid slot; otherwise the grid row
                        // gets the id and the remaining and total times just computed, so the
                        // shortcut shows the new cooldown.
                        if (skill.slotIndex != -1) {
                           GameContext.getInstance().gridData[skill.slotIndex][0] = skill.id;
                           GameContext.getInstance().gridData[skill.slotIndex][1] = skill.cooldownRemaining;
                           GameContext.getInstance().gridData[skill.slotIndex][2] = skill.cooldownTotal;
                        }

                        skill.iconId = stream.readShort();
                        skill.animId = stream.readShort();
                        FontManager.getInstance();
                        (new StringBuffer("主动技能png id :")).append(skill.iconId).toString();
                        FontManager.getInstance();
                        (new StringBuffer("主动技能anu id :")).append(skill.animId).toString();
                        skill.actorAction = stream.readByte();
                        FontManager.getInstance();
                        (new StringBuffer("主动技能对应人物动作 :")).append(skill.actorAction).toString();
                        skill.layer = stream.readByte();
                        FontManager.getInstance();
                        (new StringBuffer("主动技能显示层级(1 上 2 下) :")).append(skill.layer).toString();
                        skill.offsetType = stream.readByte();
                        FontManager.getInstance();
                        (new StringBuffer("主动技能显示偏移类型 :")).append(skill.offsetType).toString();
                        // active is true only for a byte of exactly 1.
                        skill.active = stream.readByte() == 1;
                        // The loop stops at the first name match, so with duplicate names only the
                        // first skill is updated.
                        break;
                     }
                  }
               }
            } else if (GameContext.getInstance().passiveSkills != null) {
               for(int index = 0; index < GameContext.getInstance().passiveSkills.size(); ++index) {
                  LevelInfo skill;
                  if ((skill = (LevelInfo)GameContext.getInstance().passiveSkills.elementAt(index)).name.equals(skillName)) {
                     ServerLinker.readSkillHead(stream, skill);
                     break;
                  }
               }
            }

            CharacterScreen.getInstance().refreshEntryLists();
            return packetId;
         }
         // 3590 changes or removes one bag entry, found by id. A flag byte of 1 means the entry is
         // overwritten with a new id and fields; otherwise the entry with that id is removed.
         case 3590: {
            int skillId = stream.readInt();
            if (stream.readByte() == 1) {
               int newId = stream.readInt();
               String name = stream.readUTF();
               byte level = stream.readByte();
               short category = stream.readShort();
               String description = stream.readUTF();
               // This remaining time is stored exactly as read, with no scaling by 1000.
               int cooldownRemaining = stream.readInt();
               if (GameContext.getInstance().bagList != null) {
                  for(short index = 0; index < GameContext.getInstance().bagList.size(); ++index) {
                     LevelInfo skill;
                     // Only the first entry with the old id changes; the fields are all read
                     // before the search, so the stream is fully read even when no entry matches.
                     if ((skill = (LevelInfo)GameContext.getInstance().bagList.elementAt(index)).id == skillId) {
                        skill.id = newId;
                        skill.category = category;
                        skill.name = name;
                        skill.description = description;
                        skill.level = level;
                        skill.cooldownRemaining = cooldownRemaining;
                        break;
                     }
                  }
               }
            } else if (GameContext.getInstance().bagList != null) {
               for(short index = 0; index < GameContext.getInstance().bagList.size(); ++index) {
                  if (((LevelInfo)GameContext.getInstance().bagList.elementAt(index)).id == skillId) {
                     GameContext.getInstance().bagList.removeElementAt(index);
                     // An emptied bag becomes null rather than an empty Vector, and the list
                     // command is then not updated; otherwise setCommand gets the new size with
                     // the current position and row count.
                     if (GameContext.getInstance().bagList.isEmpty()) {
                        GameContext.getInstance().bagList = null;
                        break;
                     }

                     // The loop breaks straight after removeElementAt, so the shifted indices are
                     // never walked.
                     CharacterScreen.getInstance().setCommand(GameContext.getInstance().bagList.size(), CharacterScreen.getInstance().absoluteIndex(), CharacterScreen.getInstance().visibleRows);
                     break;
                  }
               }
            }

            // reloadList runs after either branch, and only when a screen is showing.
            if (GameMain.getInstance().currentScreen != null) {
               CharacterScreen.getInstance().reloadList();
            }

            return packetId;
         }
         // 3592 sets new amounts on active skills from id and amount pairs. Each pair is read
         // before the search, so ids with no matching skill are skipped without losing the
         // stream's place. activeSkills is not null-checked: if it is null and the count is
         // positive, the outer catch takes the exception.
         case 3592: {
            short count = stream.readShort();

            for(int index = 0; index < count; ++index) {
               int skillId = stream.readInt();
               short amount = stream.readShort();

               for(int skillIndex = 0; skillIndex < GameContext.getInstance().activeSkills.size(); ++skillIndex) {
                  LevelInfo skill;
                  if ((skill = (LevelInfo)GameContext.getInstance().activeSkills.elementAt(skillIndex)) != null && skillId == skill.id) {
                     skill.amount = amount;
                     break;
                  }
               }
            }

            return packetId;
         }
         // 3593 updates one active skill's cooldowns, amount, range, duration and effect. The
         // values are read only after the id matches, so nothing more is read when the id is
         // unknown or activeSkills is null.
         case 3593: {
            int skillId = stream.readInt();
            if (GameContext.getInstance().activeSkills != null) {
               for(int index = 0; index < GameContext.getInstance().activeSkills.size(); ++index) {
                  LevelInfo skill;
                  if ((skill = (LevelInfo)GameContext.getInstance().activeSkills.elementAt(index)).id == skillId) {
                     // Both cooldowns arrive in seconds: 12 and 3 become 12000 and 3000.
                     skill.cooldownTotal = stream.readInt() * 1000;
                     skill.cooldownRemaining = stream.readInt() * 1000;
                     skill.amount = stream.readShort();
                     skill.range = stream.readByte();
                     skill.duration = stream.readShort();
                     short shortEffect = stream.readShort();
                     byte firstEffect = stream.readByte();
                     byte secondEffect = stream.readByte();
                     // The three effect fields are checked in order and the first non-zero one
                     // wins, setting effectKind 0, 1 or 2. Example: 0, 0, 7 stores 7 with kind 2;
                     // when all three are zero the old effect stays.
                     if (shortEffect != 0) {
                        skill.effectValue = shortEffect;
                        skill.effectKind = 0;
                        return packetId;
                     }

                     if (firstEffect != 0) {
                        skill.effectValue = firstEffect;
                        skill.effectKind = 1;
                        return packetId;
                     }

                     if (secondEffect != 0) {
                        skill.effectValue = secondEffect;
                        skill.effectKind = 2;
                     }

                     return packetId;
                  }
               }

               return packetId;
            }

            return packetId;
         }
         // 3601 offers a revive and is acted on only while the player's actionState is 5, the same
         // state 1040 needs; all six fields are read either way.
         case 3601: {
            String reviverName = stream.readUTF();
            byte difficulty = stream.readByte();
            byte speedLevel = stream.readByte();
            int hitPoints = stream.readInt();
            int coinCount = stream.readInt();
            short waitSeconds = stream.readShort();
            if (GameConfig.player.actionState == 5) {
               GameContext.timeoutB = System.currentTimeMillis();
               // timeoutB holds the start time, and timeoutC and timeoutD both get the wait in
               // milliseconds: 30 seconds gives 30000.
               GameContext.timeoutC = GameContext.timeoutD = waitSeconds * 1000;
               // The prompt text is built from the title as it stands before this packet, and only
               // after that is the title set to the reviver's name; the other three values are
               // stored before confirm 6 opens.
               StringBuffer buffer = new StringBuffer(String.valueOf(GameScreen.getInstance().title));
               GameContext.nickText = buffer.append("想要复活你，是否接收？").toString();
               GameScreen.getInstance().title = reviverName;
               GameScreen.getInstance().difficulty = difficulty;
               GameScreen.getInstance().speedLevel = speedLevel;
               GameScreen.getInstance().hitPoints = hitPoints;
               GameScreen.getInstance().coinCount = coinCount;
               GameScreen.getInstance().showConfirm((byte)6);
            }

            return packetId;
         }
         // 3858 stores profile text chosen by a status byte: 1 brings name, guild, map, server and
         // level; 2 brings a title, its level and the server; 0 or any other value brings nothing
         // more.
         case 3858:
            FontManager.getInstance();
            if ((GameContext.statusCode = stream.readByte()) != 0) {
               if (GameContext.statusCode == 1) {
                  GameContext.playerName = stream.readUTF();
                  GameContext.guildName = stream.readUTF();
                  GameContext.mapName = stream.readUTF();
                  GameContext.serverName = stream.readUTF();
                  GameContext.levelNumber = stream.readByte();
               } else if (GameContext.statusCode == 2) {
                  GameContext.titleText = stream.readUTF();
                  GameContext.titleLevel = stream.readByte();
                  GameContext.serverName = stream.readUTF();
               }
            }

            // visibleFlag is set true just before the test, so the music starts exactly when
            // pendingFlag is already set, and both flags are then cleared.
            GameContext.visibleFlag = true;
            GameState.getInstance();
            if (GameContext.pendingFlag && GameContext.visibleFlag) {
               MessageManager.playMusic();
               GameContext.getInstance();
               GameContext.pendingFlag = false;
               GameContext.visibleFlag = false;
            }

            return packetId;
         // 5121 is a disconnect notice: the channel is reset first, then the chat panel goes to
         // state 7 and dialog 7 opens.
         case 5121: {
            String reason = stream.readUTF();
            GameContext.getInstance();
            NetworkManager.getInstance().resetChannel(NetworkManager.getInstance().channel);
            // The server's reason is shown only when connectionMode is 1, after the chat input
            // form's fields are cleared if the form exists; in any other mode a fixed text is
            // shown and the reason is dropped.
            if (GameConfig2.connectionMode != 1) {
               ChatPanel.getInstance().setState((byte)7);
               DialogManager.getInstance().showDialog((byte)7, "已从登陆服务器断开", (byte)2);
               return packetId;
            }

            if (ChatInputForm.getInstance() != null) {
               ChatInputForm.getInstance().clearFields();
            }

            ChatPanel.getInstance().setState((byte)7);
            DialogManager.getInstance().showDialog((byte)7, reason, (byte)2);
            return packetId;
         }
         // 6659 replaces one item in itemMap under the item's mapId. The item is read before the
         // test, so the stream is consumed even when the menu is closed or itemMap is null, and
         // then nothing changes.
         case 6659: {
            byte menuId = stream.readByte();
            SaveData item = ServerLinker.readItem(stream, true);
            if (GameScreen.isMenuOpen(menuId) && GameContext.getInstance().itemMap != null) {
               ServerLinker.resetPending();
               GameContext.getInstance().itemMap.remove(new Integer(item.mapId));
               GameScreen.cacheImage(item.imageId, "prop");
               GameContext.getInstance().itemMap.put(new Integer(item.mapId), item);
            }

            return packetId;
         }
         // 6661 carries no payload and only refreshes the view.
         case 6661:
            ServerLinker.getInstance().refreshView();
            return packetId;
         // 6662 removes an item from the list behind the open menu. removeMode 0 means target is a
         // list index; other values mean target identifies the entry by a field that depends on
         // the menu type. The block runs only for the active player and when the top of eventStack
         // carries this menu id.
         case 6662: {
            byte menuId = stream.readByte();
            byte removeMode = stream.readByte();
            int target = stream.readInt();
            NodeData node;
            // The && stops before eventStack is touched when the player ids differ; with an empty
            // stack, elementAt(-1) throws into the outer catch.
            if (GameContext.getInstance().activePlayerId == GameContext.getInstance().player.id
                  && (node = (NodeData)GameContext.getInstance().eventStack.elementAt(GameContext.getInstance().eventStack.size() - 1)).flagC == menuId) {
               ServerLinker.resetPending();
               // node.type picks the list: -12 is the bag plus the filtered view, 12 and 17 the
               // bag, 13 itemMap keyed by target, and every other type the bag with entries
               // matched by SaveData.version.
               switch(node.type) {
               case -12:
                  if (GameContext.getInstance().bagList != null) {
                     if (removeMode == 0) {
                        // The id at that index is kept before removal so that the same entry can
                        // be found in filteredItems, whose order need not match the bag.
                        int removedId = ((LevelInfo)GameContext.getInstance().bagList.elementAt(target)).id;
                        GameContext.getInstance().bagList.removeElementAt(target);
                        CharacterScreen.getInstance().clearIfEmpty();

                        for(byte index = 0; index < CharacterScreen.getInstance().filteredItems.size(); ++index) {
                           if (removedId == ((LevelInfo)CharacterScreen.getInstance().filteredItems.elementAt(index)).id) {
                              CharacterScreen.getInstance().filteredItems.removeElementAt(index);
                              // An emptied filtered list becomes null and the command is reset
                              // with (1, 100, 2); otherwise itemCount2 follows the list size and
                              // the scroll position is clamped to it.
                              if (CharacterScreen.getInstance().filteredItems.isEmpty()) {
                                 CharacterScreen.getInstance().filteredItems = null;
                                 CharacterScreen.getInstance().setCommand(1, 100, 2);
                                 return packetId;
                              }

                              CharacterScreen.getInstance().itemCount2 = (short)CharacterScreen.getInstance().filteredItems.size();
                              CharacterScreen.getInstance().clampScroll(CharacterScreen.getInstance().itemCount2, CharacterScreen.getInstance().absoluteIndex(), CharacterScreen.getInstance().visibleRows);
                              return packetId;
                           }
                        }

                        return packetId;
                     }

                     // A non-zero mode removes by id from the bag first, then from filteredItems;
                     // both searches stop at the first match.
                     for(short index = 0; index < GameContext.getInstance().bagList.size(); ++index) {
                        if (((LevelInfo)GameContext.getInstance().bagList.elementAt(index)).id == target) {
                           GameContext.getInstance().bagList.removeElementAt(index);
                           // clearIfEmpty's result decides whether itemCount2 and the scroll are
                           // refreshed from the bag's new size.
                           if (CharacterScreen.getInstance().clearIfEmpty()) {
                              CharacterScreen.getInstance().itemCount2 = (short)GameContext.getInstance().bagList.size();
                              CharacterScreen.getInstance().clampScroll(CharacterScreen.getInstance().itemCount2, CharacterScreen.getInstance().absoluteIndex(), CharacterScreen.getInstance().visibleRows);
                           }
                           break;
                        }
                     }

                     for(short index = 0; index < CharacterScreen.getInstance().filteredItems.size(); ++index) {
                        if (((LevelInfo)CharacterScreen.getInstance().filteredItems.elementAt(index)).id == target) {
                           CharacterScreen.getInstance().filteredItems.removeElementAt(index);
                           if (CharacterScreen.getInstance().filteredItems.isEmpty()) {
                              CharacterScreen.getInstance().filteredItems = null;
                              CharacterScreen.getInstance().setCommand(1, 100, 2);
                              return packetId;
                           }

                           CharacterScreen.getInstance().itemCount2 = (short)CharacterScreen.getInstance().filteredItems.size();
                           CharacterScreen.getInstance().clampScroll(CharacterScreen.getInstance().itemCount2, CharacterScreen.getInstance().absoluteIndex(), CharacterScreen.getInstance().visibleRows);
                           return packetId;
                        }
                     }

                     return packetId;
                  }

                  return packetId;
               case 12:
                  if (GameContext.getInstance().bagList != null) {
                     if (removeMode == 0) {
                        GameContext.getInstance().bagList.removeElementAt(target);
                        if (CharacterScreen.getInstance().clearIfEmpty()) {
                           CharacterScreen.getInstance().itemCount2 = (short)GameContext.getInstance().bagList.size();
                           CharacterScreen.getInstance().clampScroll(CharacterScreen.getInstance().itemCount2, CharacterScreen.getInstance().absoluteIndex(), CharacterScreen.getInstance().visibleRows);
                        }

                        return packetId;
                     }

                     // The size is read once; the loop returns right after its one removal, so it
                     // never runs on past the shrunk end.
                     short size = (short)GameContext.getInstance().bagList.size();

                     for(short index = 0; index < size; ++index) {
                        if (((LevelInfo)GameContext.getInstance().bagList.elementAt(index)).id == target) {
                           GameContext.getInstance().bagList.removeElementAt(index);
                           if (CharacterScreen.getInstance().clearIfEmpty()) {
                              CharacterScreen.getInstance().itemCount2 = (short)GameContext.getInstance().bagList.size();
                              CharacterScreen.getInstance().clampScroll(CharacterScreen.getInstance().itemCount2, CharacterScreen.getInstance().absoluteIndex(), CharacterScreen.getInstance().visibleRows);
                           }

                           return packetId;
                        }
                     }

                     return packetId;
                  }

                  return packetId;
               // Type 13 acts only in mode 1 and only on a non-empty itemMap, removing the key
               // equal to target; a map left empty becomes null and the command is reset. Mode 0
               // changes nothing.
               case 13:
                  if (GameContext.getInstance().itemMap != null && !GameContext.getInstance().itemMap.isEmpty() && removeMode == 1) {
                     GameContext.getInstance().itemMap.remove(new Integer(target));
                     if (GameContext.getInstance().itemMap.isEmpty()) {
                        GameContext.getInstance().itemMap = null;
                        CharacterScreen.getInstance().setCommand(1, 100, 2);
                        return packetId;
                     }
                  }

                  return packetId;
               // Type 17 lists hold MonsterData, and in id mode an entry is matched when its hp
               // field equals target.
               case 17:
                  if (GameContext.getInstance().bagList != null) {
                     if (removeMode == 0) {
                        GameContext.getInstance().bagList.removeElementAt(target);
                        if (CharacterScreen.getInstance().clearIfEmpty()) {
                           CharacterScreen.getInstance().itemCount2 = (short)GameContext.getInstance().bagList.size();
                           CharacterScreen.getInstance().clampScroll(CharacterScreen.getInstance().itemCount2, CharacterScreen.getInstance().absoluteIndex(), CharacterScreen.getInstance().visibleRows);
                        }

                        return packetId;
                     }

                     for(short index = 0; index < GameContext.getInstance().bagList.size(); ++index) {
                        if (((MonsterData)GameContext.getInstance().bagList.elementAt(index)).hp == target) {
                           GameContext.getInstance().bagList.removeElementAt(index);
                           CharacterScreen.getInstance().clearIfEmpty();
                           return packetId;
                        }
                     }

                     return packetId;
                  }

                  return packetId;
               // Here the bag must also be non-empty; in id mode an entry is matched by its
               // SaveData.version.
               default:
                  if (GameContext.getInstance().bagList != null && !GameContext.getInstance().bagList.isEmpty()) {
                     if (removeMode == 0) {
                        GameContext.getInstance().bagList.removeElementAt(target);
                        if (CharacterScreen.getInstance().clearIfEmpty()) {
                           CharacterScreen.getInstance().itemCount2 = (short)GameContext.getInstance().bagList.size();
                           CharacterScreen.getInstance().clampScroll(CharacterScreen.getInstance().itemCount2, CharacterScreen.getInstance().absoluteIndex(), CharacterScreen.getInstance().visibleRows);
                        }

                        return packetId;
                     }

                     short size = (short)GameContext.getInstance().bagList.size();

                     for(short index = 0; index < size; ++index) {
                        if (((SaveData)GameContext.getInstance().bagList.elementAt(index)).version == target) {
                           GameContext.getInstance().bagList.removeElementAt(index);
                           if (CharacterScreen.getInstance().clearIfEmpty()) {
                              // For menu type 16 the screen also reselects its entry before the
                              // count and scroll are refreshed.
                              if (node.type == 16) {
                                 CharacterScreen screen = CharacterScreen.getInstance();
                                 CharacterScreen.getInstance();
                                 screen.selectEntry();
                              }

                              CharacterScreen.getInstance().itemCount2 = (short)GameContext.getInstance().bagList.size();
                              CharacterScreen.getInstance().clampScroll(CharacterScreen.getInstance().itemCount2, CharacterScreen.getInstance().absoluteIndex(), CharacterScreen.getInstance().visibleRows);
                           }

                           return packetId;
                        }
                     }

                     return packetId;
                  }

                  return packetId;
               }
            }

            return packetId;
         }
         // 7446 builds one new item and hands it to ServerLinker.addItem; the short version widens
         // into the int field.
         case 7446: {
            SaveData item;
            (item = new SaveData()).version = stream.readShort();
            item.itemName = stream.readUTF();
            item.typeIndex = stream.readByte();
            // typeIndex indexes GameConfig2.itemTypeNames directly, so a value outside that array
            // throws and the item is never added.
            item.typeName = GameConfig2.itemTypeNames[item.typeIndex];
            item.count = stream.readByte();
            item.imageId = stream.readShort();
            item.description = stream.readUTF();
            item.rank = stream.readByte();
            // value and mapId get the same int; mapId is the key the item tables in this method
            // use.
            item.value = item.mapId = stream.readInt();
            item.durability = stream.readShort();
            if (GameMain.getInstance().currentScreen != null) {
               // When a screen is showing, the chat menu switches to the character screen's
               // entryId before the item is added.
               ChatPanel.getInstance().setMenu((int)CharacterScreen.getInstance().entryId);
            }

            ServerLinker.addItem(item);
            return packetId;
         }
         // 7449 stores four level bytes, A to D, and copies one into selectedLevel by the open
         // menu: 10 takes A, 36 B, 37 C, 39 D, checked in that order so the first open one wins.
         case 7449:
            GameContext.getInstance().levelA = stream.readByte();
            GameContext.getInstance().levelB = stream.readByte();
            GameContext.getInstance().levelC = stream.readByte();
            GameContext.getInstance().levelD = stream.readByte();
            if (GameScreen.isMenuOpen(10)) {
               GameContext.getInstance().selectedLevel = GameContext.getInstance().levelA;
               // The command reset (1, 100, 2) needs a screen showing, no itemMap and a level of
               // 40 or more. Example: menu 36 open, levelB 45 and itemMap null give a reset;
               // levelB 39 gives none.
               if (GameMain.getInstance().currentScreen != null && GameContext.getInstance().itemMap == null && GameContext.getInstance().selectedLevel >= 40) {
                  CharacterScreen.getInstance().setCommand(1, 100, 2);
               }

               return packetId;
            }

            if (GameScreen.isMenuOpen(36)) {
               GameContext.getInstance().selectedLevel = GameContext.getInstance().levelB;
               if (GameMain.getInstance().currentScreen != null && GameContext.getInstance().itemMap == null && GameContext.getInstance().selectedLevel >= 40) {
                  CharacterScreen.getInstance().setCommand(1, 100, 2);
               }

               return packetId;
            }

            if (GameScreen.isMenuOpen(37)) {
               GameContext.getInstance().selectedLevel = GameContext.getInstance().levelC;
               if (GameMain.getInstance().currentScreen != null && GameContext.getInstance().itemMap == null && GameContext.getInstance().selectedLevel >= 40) {
                  CharacterScreen.getInstance().setCommand(1, 100, 2);
               }

               return packetId;
            }

            if (GameScreen.isMenuOpen(39)) {
               GameContext.getInstance().selectedLevel = GameContext.getInstance().levelD;
               if (GameMain.getInstance().currentScreen != null && GameContext.getInstance().itemMap == null && GameContext.getInstance().selectedLevel >= 40) {
                  CharacterScreen.getInstance().setCommand(1, 100, 2);
                  return packetId;
               }
            }

            return packetId;
         // 7456 fills in the lore and extra bytes of the item at dialogIndex in dialogTable; the
         // item is fetched before anything is read.
         case 7456: {
            SaveData item = (SaveData)GameContext.getInstance().dialogTable.get(new Integer(GameContext.getInstance().dialogIndex));
            // A first byte of 1 also removes the selector's current entry from itemMap, checks the
            // round end and, with menu 10 open, reselects from slotMap.
            if (stream.readByte() == 1) {
               GameContext.getInstance().itemMap.remove(new Integer(GameContext.getInstance().selector.getSelectedIndex()));
               GameScreen.getInstance().checkRoundEnd();
               if (GameScreen.isMenuOpen(10)) {
                  CharacterScreen.getInstance().selectEntry(GameContext.getInstance().slotMap, CharacterScreen.getInstance().direction2);
               }
            }

            // An int, a byte and two shorts come before the lore and are read only to reach it.
            stream.readInt();
            stream.readByte();
            stream.readShort();
            stream.readShort();
            item.lore = stream.readUTF();
            byte extraCount;
            // The extra bytes are replaced only when their count is positive; a zero or negative
            // count leaves the item's old array.
            if ((extraCount = stream.readByte()) > 0) {
               item.extraBytes = new byte[extraCount];

               for(int index = 0; index < extraCount; ++index) {
                  item.extraBytes[index] = stream.readByte();
               }
            }

            // The pending refresh is consumed once: the info panel refreshes only in mode 11, but
            // the flag is cleared either way.
            if (GameContext.getInstance().pendingRefresh) {
               if (CharacterScreen.getInstance().getMode() == 11) {
                  CharacterScreen.getInstance().infoPanel.refresh();
               }

               GameContext.getInstance().pendingRefresh = false;
            }

            return packetId;
         }
         // 7457 drops an int, stores stageB, clears the pending request, switches the chat panel
         // to state 3 when no screen is showing, hides the context and runs command -5 "强化".
         case 7457:
            GameContext.getInstance();
            stream.readInt();
            GameContext.getInstance().stageB = stream.readByte();
            ServerLinker.resetPending();
            if (GameMain.getInstance().currentScreen == null) {
               ChatPanel.getInstance().setState((byte)3);
            }

            GameContext.getInstance().isVisible = false;
            CharacterScreen.getInstance().runCommand((byte)-5, "强化");
            return packetId;
         // 7458 updates the kill records of the item in slotMap key 4, but only when its version
         // matches; otherwise the counters are left unread. Two blocks follow, boss kills then
         // clan kills, each with kills, target, level and, for a level above 0, a reward line.
         case 7458: {
            int itemVersion = stream.readInt();
            SaveData item;
            if ((item = (SaveData)GameContext.getInstance().slotMap.get(new Integer(4))).version == itemVersion) {
               StringBuffer bossText = new StringBuffer();
               int bossKills = stream.readInt();
               int bossTarget = stream.readInt();
               byte bossLevel = stream.readByte();
               // Example: 3 kills of 10 at level 0 give "首领击杀：3/10"; at level 2 a newline and the
               // reward text are added.
               bossText.append("首领击杀：");
               bossText.append(bossKills);
               bossText.append("/");
               bossText.append(bossTarget);
               if (bossLevel > 0) {
                  String reward = stream.readUTF();
                  bossText.append("\n");
                  bossText.append(reward);
               }

               item.killText = bossText.toString();
               // A chat line appears whenever the stored level differs from the new one, and only
               // then is the new level stored.
               if (item.killLevels[0] != bossLevel) {
                  GameMain.getInstance().addMessage((new StringBuffer("屠魔等级提升到了 ")).append(bossLevel).append(" 级").toString(), 16642234);
               }

               item.killLevels[0] = bossLevel;
               StringBuffer clanText = new StringBuffer();
               int clanKills = stream.readInt();
               int clanTarget = stream.readInt();
               byte clanLevel = stream.readByte();
               clanText.append("氏族击杀：");
               clanText.append(clanKills);
               clanText.append("/");
               clanText.append(clanTarget);
               if (clanLevel > 0) {
                  String reward = stream.readUTF();
                  clanText.append("\n");
                  clanText.append(reward);
               }

               item.killTextAlt = clanText.toString();
               // This lookup fetches the same slotMap entry as item, so killLevels[1] here is the
               // item's own value.
               if (((SaveData)GameContext.getInstance().slotMap.get(new Integer(4))).killLevels[1] != clanLevel) {
                  GameMain.getInstance().addMessage((new StringBuffer("杀戮等级提升到了 ")).append(clanLevel).append(" 级").toString(), 16642234);
               }

               item.killLevels[1] = clanLevel;
            }

            return packetId;
         }
         // 7459 always shows the seal notice; the item under this slot loses onSale and is
         // reselected only when a screen is showing and the item's version matches.
         case 7459: {
            byte slot = stream.readByte();
            int itemVersion = stream.readInt();
            GameMain.getInstance().showNotice("古老的封印逐渐散去");
            if (GameMain.getInstance().currentScreen != null && GameContext.getInstance().itemMap != null && GameContext.getInstance().itemMap.containsKey(new Integer(slot))
                  && ((SaveData)GameContext.getInstance().itemMap.get(new Integer(slot))).version == itemVersion) {
               ((SaveData)GameContext.getInstance().itemMap.get(new Integer(slot))).onSale = false;
               CharacterScreen.getInstance().selectEntry(GameContext.getInstance().itemMap, CharacterScreen.getInstance().absoluteIndex());
            }

            return packetId;
         }
         // 7460 builds chat input screen 44 first and then gives it the action byte.
         case 7460: {
            byte action = stream.readByte();
            ChatInputForm.getInstance().buildScreen((byte)44);
            ChatInputForm.getInstance().pendingAction = action;
            return packetId;
         }
         // 7461 stores two stage bytes and opens confirm 16.
         case 7461: {
            byte stageA = stream.readByte();
            byte stageB = stream.readByte();
            GameContext.getInstance().stageA = stageA;
            GameContext.getInstance().stageB = stageB;
            GameScreen.getInstance().showConfirm((byte)16);
            return packetId;
         }
         // 7462 shows item details; a flag byte of 1 means a full item record follows, otherwise a
         // short record with a price.
         case 7462: {
            SaveData item;
            (item = new SaveData()).itemName = stream.readUTF();
            if (stream.readByte() == 1) {
               ServerLinker.readItemDetails(stream, item);
               item.lockFlag = stream.readByte();
               item.onSale = stream.readByte() == 1;
               item.slotIndex = stream.readShort();
               item.value = stream.readInt();
               // hasDialog is true only while showResult runs.
               GameContext.getInstance().hasDialog = true;
               GameScreen.getInstance().showResult(item);
               GameContext.getInstance().hasDialog = false;
               // A new ItemListPanel is made with the item's name and colour, and the panel is
               // then reached through ItemListPanel.getInstance().
               new ItemListPanel(item.itemName, item.color, (byte)42);
               ItemListPanel.getInstance().countItems();
               return packetId;
            }

            item.typeIndex = stream.readByte();
            item.description = stream.readUTF();
            item.value = stream.readInt();
            StringBuffer buffer;
            (buffer = new StringBuffer()).append(item.description);
            buffer.append("\n");
            buffer.append("出售价格：");
            buffer.append(item.value);
            new ItemListPanel(item.itemName, item.color, (byte)42);
            ItemListPanel.getInstance().setText(buffer.toString());
            return packetId;
         }
         // 7463 reads an int, a byte and a short and stores none of them.
         case 7463:
            GameContext.getInstance().selectedMap.get(new Integer(4));
            stream.readInt();
            stream.readByte();
            stream.readShort();
            return packetId;
         // 7464 reads an item list for menu 58: a byte and a string are skipped, the level goes to
         // selectedLevel, and each item is keyed by its one-byte mapId.
         case 7464: {
            stream.readByte();
            stream.readUTF();
            byte level = stream.readByte();
            GameContext.getInstance().selectedLevel = level;
            byte count = stream.readByte();
            Hashtable items = new Hashtable();

            for(int index = 0; index < count; ++index) {
               SaveData item;
               (item = new SaveData()).count = 1;
               item.mapId = stream.readByte();
               item.version = stream.readInt();
               item.imageId = stream.readShort();
               item.itemName = stream.readUTF();
               stream.readByte();
               int length;
               // readLength refuses a negative length or one larger than the bytes left, so a bad
               // prefix ends in an EOFException in the outer catch before any array is made. The
               // bytes are read only to move past them.
               byte[] extra = new byte[length = readLength(stream)];

               for(int byteIndex = 0; byteIndex < length; ++byteIndex) {
                  extra[byteIndex] = stream.readByte();
               }

               stream.readByte();
               stream.readInt();
               GameScreen.cacheImage(item.imageId, "prop");
               items.put(new Integer(item.mapId), item);
            }

            // Only with menu 58 open does the list replace itemMap; otherwise imageTable is
            // cleared.
            if (GameScreen.isMenuOpen(58)) {
               GameContext.getInstance().itemMap = items;
               CharacterScreen.getInstance().checkEntryExists();
               return packetId;
            }

            GameContext.getInstance().imageTable = null;
            return packetId;
         }
         // 7475 asks to confirm a gem insert when the first byte is 1: the gem name comes from
         // itemTable at selectedEntry's index and the cost from gemCosts, filled by 7577, at the
         // info panel's index.
         case 7475:
            if (stream.readByte() == 1) {
               String gemName = ((SaveData)GameContext.getInstance().itemTable.get(new Integer(GameContext.getInstance().selectedEntry.getSelectedIndex()))).itemName;
               byte costIndex = CharacterScreen.getInstance().infoPanel.getSelectedIndex();
               int cost = GameContext.getInstance().gemCosts[costIndex];
               ChatPanel.getInstance().setState((byte)7);
               DialogManager.getInstance().showDialog((byte)101, (new StringBuffer("使用")).append(gemName).append("宝石，花费").append(cost).append("金钱进行镶嵌，确定继续吗？").toString(), (byte)2);
            }

            return packetId;
         // 7476 shows the server's message in dialog 113 for result 0 and in dialog 112 for any
         // other result.
         case 7476: {
            byte result = stream.readByte();
            String message = stream.readUTF();
            ChatPanel.getInstance().setState((byte)7);
            if (result == 0) {
               DialogManager.getInstance().showDialog((byte)113, message, (byte)2);
               return packetId;
            }

            DialogManager.getInstance().showDialog((byte)112, message, (byte)2);
            return packetId;
         }
         // 7577 rebuilds the gold, gem and coin price arrays, each prefixed by a signed byte
         // count. costsReady is false while they are rebuilt and becomes true only after all three
         // arrays are read.
         case 7577: {
            GameContext.getInstance();
            GameContext.costsReady = false;
            byte goldCount = stream.readByte();
            GameContext.getInstance().costCount = goldCount;
            GameContext.getInstance().goldCosts = new int[goldCount];

            for(int index = 0; index < goldCount; ++index) {
               GameContext.getInstance().goldCosts[index] = stream.readInt();
            }

            // A count byte that reads negative makes new int[] throw NegativeArraySizeException;
            // the outer catch takes it and costsReady stays false. costCount tracks only the gold
            // count.
            byte gemCount = stream.readByte();
            GameContext.getInstance();
            GameContext.getInstance().gemCosts = new int[gemCount];

            for(int index = 0; index < gemCount; ++index) {
               GameContext.getInstance().gemCosts[index] = stream.readInt();
            }

            byte coinCount = stream.readByte();
            GameContext.getInstance();
            GameContext.getInstance().coinCosts = new int[coinCount];

            for(int index = 0; index < coinCount; ++index) {
               GameContext.getInstance().coinCosts[index] = stream.readInt();
            }

            GameContext.getInstance();
            GameContext.costsReady = true;
            GameContext.getInstance().shopNotice = stream.readUTF();
            // costsCame runs last, after the notice text is stored.
            OptionMenu.costsCame();
            return packetId;
         }
         // 7682 adds a coloured chat line: prefix plus text, with "*" and the amount appended
         // unless the amount is 1. Example: "Got ", "Potion", 3 give "Got Potion*3"; an amount of
         // 0 also prints "*0".
         case 7682: {
            String prefix = stream.readUTF();
            String text = stream.readUTF();
            int color = stream.readInt();
            byte amount;
            if ((amount = stream.readByte()) == 1) {
               GameMain.getInstance().addMessage((new StringBuffer(String.valueOf(prefix))).append(text).toString(), color);
               return packetId;
            }

            GameMain.getInstance().addMessage((new StringBuffer(String.valueOf(prefix))).append(text).append("*").append(amount).toString(), color);
            return packetId;
         }
         // 10497 reads instance records: each row's [0] is the title, [1] is "编号：" followed by the
         // number and the detail, and [2] stays null.
         case 10497: {
            short recordCount = stream.readShort();
            String[][] records = null;
            if (recordCount > 0) {
               records = new String[recordCount][3];

               for(short index = 0; index < recordCount; ++index) {
                  String title = stream.readUTF();
                  records[index][0] = title;
                  int number = stream.readInt();
                  String detail = stream.readUTF();
                  records[index][1] = (new StringBuffer("编号：")).append(number).append(detail).toString();
               }
            }

            // The records are read whatever menu is open but used only on page -34: none gives a
            // notice, otherwise they replace instanceRecords and the recipe list opens.
            if (GameScreen.isMenuOpen(-34)) {
               if (records == null) {
                  GameMain.getInstance().showNotice("目前没有副本记录");
                  return packetId;
               }

               GameContext.getInstance().instanceRecords = new Vector(1, 1);

               for(short index = 0; index < recordCount; ++index) {
                  GameContext.getInstance().instanceRecords.addElement(records[index]);
               }

               // the records page (-34) counts them as partyMembers and draws them as friendEntries
               GameContext.getInstance().partyMembers = GameContext.getInstance().friendEntries = GameContext.getInstance().instanceRecords;
               CharacterScreen.getInstance().openRecipeList();
               return packetId;
            }

            return packetId;
         }
         // 10499 stores the mode, columns and rows, read in that order, in GameConfig2 and opens
         // mode choice -20.
         case 10499: {
            short copyMode = stream.readShort();
            short copyCols = stream.readShort();
            short copyRows = stream.readShort();
            GameConfig2.copyCols = copyCols;
            GameConfig2.copyRows = copyRows;
            GameConfig2.copyMode = copyMode;
            ChatPanel.getInstance().setState((byte)7);
            DialogManager.getInstance().showDialog((byte)-20, "请选择副本模式", (byte)2);
            return packetId;
         }
         // 10765 loads a map's objects in order: sprites and their NPC signs, traps, then two
         // animation groups each with its skill slots.
         case 10765: {
            byte spriteCount;
            if ((spriteCount = stream.readByte()) > 0) {
               ChatPanel.getInstance();
               // nextSlotIndex is asked for a start index for spriteCount entries; NPC i is then
               // written at firstSlot + i in blockedPairs.
               short firstSlot = ChatPanel.nextSlotIndex((short)spriteCount);

               // Each sprite record is six shorts: two shorts, a fixed 0, a byte, a short and a
               // byte, the same layout 11570 uses.
               for(byte index = 0; index < spriteCount; ++index) {
                  short[] sprite;
                  (sprite = new short[6])[0] = stream.readShort();
                  sprite[1] = stream.readShort();
                  sprite[2] = 0;
                  sprite[3] = stream.readByte();
                  sprite[4] = stream.readShort();
                  sprite[5] = stream.readByte();
                  ImageLoader.getInstance();
                  ImageLoader.registerSprite(sprite);
               }

               // The NPC count is read only inside the sprite block, so with no sprites the stream
               // carries no NPC count and none is read.
               byte npcCount = stream.readByte();

               for(byte index = 0; index < npcCount; ++index) {
                  Npc npc = PacketReaders.readNpcHead(stream);
                  byte column = npc.tileX;
                  byte row = npc.tileY;
                  npc.hasFocus = true;
                  npc.bubbleVisible = false;
                  npc.signText = "路牌";
                  // blockedPairs rows are stored row first, then column.
                  WorldMap.getInstance().blockedPairs[firstSlot + index][0] = row;
                  WorldMap.getInstance().blockedPairs[firstSlot + index][1] = column;
                  GameScreen.getInstance().registerStructure(npc);
               }
            }

            byte trapCount;
            if ((trapCount = stream.readByte()) > 0) {
               // iconTable and restrictedTiles are created together, the tile grid sized rows by
               // columns of the current map, only when iconTable is still null.
               if (GameContext.getInstance().iconTable == null) {
                  GameContext.getInstance().iconTable = new Hashtable();
                  WorldMap.getInstance().restrictedTiles = new byte[WorldMap.getInstance().tileRowsCount][WorldMap.getInstance().tileColsCount];
               }

               for(byte index = 0; index < trapCount; ++index) {
                  Trap trap;
                  (trap = new Trap()).id = stream.readInt();
                  trap.kind = 2;
                  byte column = stream.readByte();
                  byte row = stream.readByte();
                  trap.signText = stream.readUTF();
                  // setTile takes column then row; kind is fixed at 2 and the state at 1 before
                  // the trap is registered.
                  trap.setTile(column, row);
                  trap.setState((short)1);
                  GameScreen.registerTower(trap);
               }
            }

            // Group 0 passes true and group 1 false to readSkillSlot; a group whose animation
            // count is 0 or less has no slot count in the stream either.
            for(byte group = 0; group < 2; ++group) {
               FontManager.getInstance();
               byte animationCount;
               if ((animationCount = stream.readByte()) > 0) {
                  for(byte index = 0; index < animationCount; ++index) {
                     short[] animation = new short[6];
                     short picId = stream.readShort();
                     short anuId = stream.readShort();
                     byte frameType = stream.readByte();
                     short frameCount = stream.readShort();
                     byte loopType = stream.readByte();
                     // picId fills both [0] and [1] of the animation record.
                     animation[0] = picId;
                     animation[1] = picId;
                     animation[2] = anuId;
                     animation[3] = frameType;
                     animation[4] = frameCount;
                     animation[5] = loopType;
                     FontManager.getInstance();
                     (new StringBuffer("pic/anu = ")).append(picId).append("/").append(anuId).toString();
                     ImageLoader.getInstance();
                     ImageLoader.registerAnimation(animation);
                  }

                  byte slotCount = stream.readByte();

                  for(byte index = 0; index < slotCount; ++index) {
                     ServerLinker.readSkillSlot(stream, group == 0);
                  }
               }
            }

            return packetId;
         }
         // 10769 loads a map's building images and sizes, its pixel items and its tile bytes, in
         // that order.
         case 10769: {
            byte buildingCount = stream.readByte();
            WorldMap.getInstance().buildingIds = new short[buildingCount];
            WorldMap.getInstance().buildingImages = new Image[buildingCount];
            WorldMap.getInstance().buildingIds = new short[buildingCount];
            WorldMap.getInstance().buildingSizes = new short[buildingCount][2];
            short maxHeight = 0;

            for(byte index = 0; index < buildingCount; ++index) {
               WorldMap.getInstance().buildingIds[index] = stream.readShort();
               // Each image is loaded from the "building" set by its id written in decimal;
               // overlayImage ends up holding the last one loaded.
               WorldMap.getInstance().overlayImage = ImageLoader.loadImage((new StringBuffer(String.valueOf(WorldMap.getInstance().buildingIds[index]))).toString(), "building");
               WorldMap.getInstance().buildingImages[index] = WorldMap.getInstance().overlayImage;
               if (WorldMap.getInstance().buildingImages[index] != null) {
                  // The width goes to scrollYOffset and size [0], the height to scrollXOffset and
                  // size [1]; a missing image leaves its size at 0, 0 and does not count toward
                  // maxHeight.
                  WorldMap.getInstance().scrollYOffset = (short)WorldMap.getInstance().buildingImages[index].getWidth();
                  WorldMap.getInstance().scrollXOffset = (short)WorldMap.getInstance().buildingImages[index].getHeight();
                  WorldMap.getInstance().buildingSizes[index][0] = WorldMap.getInstance().scrollYOffset;
                  WorldMap.getInstance().buildingSizes[index][1] = WorldMap.getInstance().scrollXOffset;
                  if (WorldMap.getInstance().buildingSizes[index][1] > maxHeight) {
                     maxHeight = WorldMap.getInstance().buildingSizes[index][1];
                  }
               }
            }

            // stage is the tallest building's height in 16-pixel rows plus one: 40 px gives 40 /
            // 16 + 1 = 3, and no images give 1.
            WorldMap.getInstance().stage = (byte)(maxHeight / 16 + 1);
            short itemCount;
            // Pixel items come as triples of shorts, so a count of 4 reads 12 shorts.
            short[] pixelItems = new short[(itemCount = stream.readShort()) * 3];

            for(int index = 0; index < pixelItems.length; ++index) {
               pixelItems[index] = stream.readShort();
            }

            WorldMap.getInstance().setPixelItems(pixelItems, WorldMap.getInstance().buildingIds);
            short tileByteCount;
            // The tile byte count is a signed short; a value with its top bit set reads negative
            // and new byte[] throws into the outer catch.
            byte[] tileBytes = new byte[tileByteCount = stream.readShort()];
            stream.readFully(tileBytes);
            WorldMap.getInstance().loadTileBytes(tileBytes);
            return packetId;
         }
         // 10770 removes a building only when the tile id matches WorldMap's current tileCount;
         // otherwise it is ignored.
         case 10770: {
            short tileId = stream.readShort();
            short buildingId = stream.readShort();
            if (tileId == WorldMap.getInstance().tileCount) {
               WorldMap.getInstance().removeBuilding(buildingId);
            }

            return packetId;
         }
         // 10771 drops a string, switches the chat menu to 7 when the open dialog's type is 10,
         // and to 6 when a popup is open; with both true, 6 is set last.
         case 10771:
            stream.readUTF();
            if (DialogManager.getInstance() != null && DialogManager.getInstance().currentType == 10) {
               ChatPanel.getInstance().setMenu(7);
            }

            if (GameMain.getInstance().currentPopup != null) {
               ChatPanel.getInstance().setMenu(6);
            }

            return packetId;
         // 10772 acts only when caching is enabled; otherwise its two bytes stay unread.
         case 10772:
            if (Settings.cacheEnabled) {
               // menuState is cleared before the bytes are read, so a non-zero type always starts
               // a newly created Animator with the type and argument.
               GameContext.getInstance().menuState = null;
               byte animationType = stream.readByte();
               byte animationArg = stream.readByte();
               if (Settings.cacheEnabled) {
                  if (animationType != 0) {
                     if (GameContext.getInstance().menuState == null) {
                        GameContext.getInstance().menuState = new Animator();
                     }

                     GameContext.getInstance().menuState.start(animationType, animationArg);
                     return packetId;
                  }

                  if (GameContext.getInstance().menuState != null) {
                     GameContext.getInstance().menuState.stop();
                  }

                  return packetId;
               }
            }

            return packetId;
         // 11007 reads nothing here and breaks out of the switch into the text table update after
         // it.
         case 11007:
            break;
         // 11281 and 11285 share one reader for a stall's goods: a count, then a message and that
         // many items, each with its slot type, item record and price, keyed by mapId.
         case 11281:
         case 11285: {
            byte count = stream.readByte();
            FontManager.getInstance();
            (new StringBuffer("个人商店的物品数量 = ")).append(count).toString();
            String shopMessage = "";
            Hashtable items = null;
            if (count > 0) {
               shopMessage = stream.readUTF();
               items = new Hashtable(count);

               for(byte index = 0; index < count; ++index) {
                  byte slotType;
                  SaveData item;
                  // Slot type 1 uses the full item reader on ServerLinker's instance; any other
                  // type uses the static short reader with false.
                  if ((slotType = stream.readByte()) == 1) {
                     (item = ServerLinker.getInstance().readItemFull(stream)).slotType = slotType;
                  } else {
                     (item = ServerLinker.readItem(stream, false)).slotType = slotType;
                  }

                  item.price = stream.readInt();
                  items.put(new Integer(item.mapId), item);
               }
            }

            // items is null when the count is 0 or less, and then no images are requested.
            if (items != null) {
               Enumeration elements = items.elements();

               while(elements.hasMoreElements()) {
                  GameScreen.cacheImage(((SaveData)elements.nextElement()).imageId, "prop");
               }
            }

            // 11285 also switches the chat panel to state 3 and opens shop page -72 for the target
            // actor's targetId.
            if (packetId == 11285) {
               ChatPanel.getInstance().setState((byte)3);
               CharacterScreen.getInstance().openShop((byte)-72, ((Actor)GameContext.getInstance().targetActor).targetId);
            }

            // The message and every table name are set for both ids; with a zero count they all
            // become null and imageTable is cleared.
            CharacterScreen.getInstance().message = shopMessage;
            ServerLinker.resetPending();
            GameContext.getInstance().shopItems = items;
            // the stall page draws, selects, fills (addToStall) and prices the goods under these names
            GameContext.getInstance().equipItems = GameContext.getInstance().itemCounts = GameContext.getInstance().equipTable = GameContext.getInstance().storageItems = GameContext.getInstance().shopTable = GameContext.getInstance().stallItems = GameContext.getInstance().skillTable = items;
            if (GameScreen.isMenuOpen(-72)) {
               CharacterScreen.getInstance().selectEntry(GameContext.getInstance().shopItems, CharacterScreen.getInstance().currentMenu.getSelectedIndex());
            }

            if (GameContext.getInstance().shopItems == null) {
               GameContext.getInstance().imageTable = null;
            }

            // 11281 alone resets selectedLevel to defaultLevel, opens stall prompt -35 titled
            // "个人商店" and plays sound 1.
            if (packetId == 11281) {
               GameContext.getInstance().selectedLevel = GameContext.getInstance().defaultLevel;
               GameScreen.openPrompt((byte)-35, "个人商店");
               MessageManager.playSound((byte)1);
            }

            return packetId;
         }
         // 11282 loads the bag shown beside the player's stall. A slot count of 0 keeps the old
         // selectedLevel, which then sets the selector's capacity when a selector exists.
         case 11282: {
            byte slotType = stream.readByte();
            byte slotCount = stream.readByte();
            FontManager.getInstance();
            (new StringBuffer("包裹格子的数量：")).append(slotCount).toString();
            GameContext.getInstance().selectedLevel = slotCount == 0 ? GameContext.getInstance().selectedLevel : slotCount;
            if (GameContext.getInstance().selector != null) {
               GameContext.getInstance().selector.setCapacity(GameContext.getInstance().selectedLevel);
            }

            byte count = stream.readByte();
            Hashtable items = new Hashtable();
            // Slot type 1 reads full records and any other type short ones; every item is keyed by
            // mapId.
            if (slotType == 1) {
               for(byte index = 0; index < count; ++index) {
                  SaveData item;
                  (item = ServerLinker.getInstance().readItemFull(stream)).slotType = slotType;
                  items.put(new Integer(item.mapId), item);
               }
            } else {
               for(byte index = 0; index < count; ++index) {
                  SaveData item;
                  (item = ServerLinker.readItem(stream, false)).slotType = slotType;
                  items.put(new Integer(item.mapId), item);
               }
            }

            if (GameMain.getInstance().currentScreen != null) {
               Enumeration elements = items.elements();

               while(elements.hasMoreElements()) {
                  SaveData item = (SaveData)elements.nextElement();
                  int removed = -1;
                  if (GameContext.getInstance().shopItems != null) {
                     int itemSlot = item.mapId;
                     Enumeration shopElements = GameContext.getInstance().shopItems.elements();

                     while(shopElements.hasMoreElements()) {
                        SaveData shopItem = (SaveData)shopElements.nextElement();
                        // A stall entry whose owner equals this bag slot and whose version matches
                        // reduces the bag count; only an exact 0 removes the bag entry. Example:
                        // bag slot 5 holds 10 of version 77 and the stall lists 4 from slot 5, so
                        // 6 remain; with 10 listed the entry is removed.
                        if (itemSlot == shopItem.owner && item.version == shopItem.version) {
                           item.count -= shopItem.count;
                           if (item.count == 0) {
                              items.remove(new Integer(item.mapId));
                              removed = 0;
                           }
                        }
                     }
                  }

                  // Only items still in the bag have their images requested.
                  if (removed != 0) {
                     GameScreen.cacheImage(item.imageId, "prop");
                  }
               }

               if (GameMain.getInstance().currentScreen != null) {
                  ServerLinker.resetPending();
                  // The bag table replaces itemMap and its two other names; with page -35 open the
                  // selector's entry is reselected.
                  GameContext.getInstance().itemMap = items;
                  GameContext.getInstance().recipeTable = GameContext.getInstance().bagItems = items; // the stall page's bag panel
                  if (GameScreen.isMenuOpen(-35)) {
                     CharacterScreen.getInstance().selectEntry(GameContext.getInstance().itemMap, GameContext.getInstance().selector.getSelectedIndex());
                  }

                  return packetId;
               }

               GameContext.getInstance().imageTable = null;
               return packetId;
            }

            return packetId;
         }
         // 11283 opens or closes a stall for an actor: open 1 brings a title string, any other
         // value closes it. The local player and the matching actor in actorMap are updated
         // separately.
         case 11283: {
            int actorId = stream.readInt();
            String shopTitle = "";
            byte open;
            if ((open = stream.readByte()) == 1) {
               shopTitle = stream.readUTF();
            }

            if (GameConfig.player.id == actorId) {
               if (open == 1) {
                  GameConfig.player.setLines(shopTitle);
                  if (GameScreen.isMenuOpen(-35)) {
                     ChatPanel.getInstance().setMenu(3);
                  }
               } else {
                  // For the local player a close also shows "商店已关闭", switches the chat menu to 3
                  // and lets the screen choose an action.
                  GameConfig.player.close();
                  GameMain.getInstance().showNotice("商店已关闭");
                  ChatPanel.getInstance().setMenu(3);
                  GameScreen.getInstance().chooseAction();
               }
            }

            Actor actor;
            if (GameContext.getInstance().actorMap != null && (actor = (Actor)GameContext.getInstance().actorMap.get(new Integer(actorId))) != null) {
               if (open == 1) {
                  actor.setLines(shopTitle);
                  return packetId;
               }

               actor.close();
               ChatPanel.getInstance().setMenu(3);
            }

            return packetId;
         }
         // 11284 changes one stall entry, but only with a screen showing and the character screen
         // in mode -35 or -72. Action 1 brings a new price; any other action removes the slot.
         case 11284: {
            stream.readByte();
            byte slot = stream.readByte();
            byte action = stream.readByte();
            if (GameMain.getInstance().currentScreen != null && (CharacterScreen.getInstance().mode == -35 || CharacterScreen.getInstance().mode == -72)) {
               if (action == 1) {
                  // The price int is read only for action 1 and only when the test above passed;
                  // in the other cases it stays unread.
                  int price = stream.readInt();
                  SaveData item;
                  if (GameContext.getInstance().shopItems != null && (item = (SaveData)GameContext.getInstance().shopItems.get(new Integer(slot))) != null) {
                     item.price = price;
                     CharacterScreen.getInstance().selectEntry(GameContext.getInstance().shopItems, CharacterScreen.getInstance().currentMenu.getSelectedIndex());
                  }

                  return packetId;
               }

               // After the removal the emptiness test and the nulling go through GameState's
               // shopItems, and the entry is then reselected from the context's table.
               if (GameContext.getInstance().shopItems != null) {
                  GameContext.getInstance().shopItems.remove(new Integer(slot));
                  if (GameState.getInstance().shopItems.isEmpty()) {
                     GameState.getInstance().shopItems = null;
                  }

                  CharacterScreen.getInstance().selectEntry(GameContext.getInstance().shopItems, CharacterScreen.getInstance().currentMenu.getSelectedIndex());
                  return packetId;
               }
            }

            return packetId;
         }
         // 11298 stores a request's type, id and text under two sets of names and opens confirm
         // 18.
         case 11298: {
            byte tradeType = stream.readByte();
            int tradeId = stream.readInt();
            String tradeText = stream.readUTF();
            // tradeFlag, like apprenticeRequest below, is true only for type 2.
            GameContext.getInstance().tradeFlag = tradeType == 2;
            GameContext.getInstance().tradeId = tradeId;
            GameContext.getInstance().tradeText = tradeText;
            // the master/apprentice question (18) reads them as these
            GameContext.getInstance().apprenticeRequest = tradeType == 2;
            GameContext.getInstance().mentorRequesterId = tradeId;
            GameContext.getInstance().mentorName = tradeText;
            GameScreen.getInstance().showConfirm((byte)18);
            return packetId;
         }
         // 11552 gives a monster a line of speech; monsterMap is used without a null test, so a
         // null map throws into the outer catch.
         case 11552: {
            int monsterId = stream.readInt();
            String text = stream.readUTF();
            Monster monster;
            if ((monster = (Monster)GameContext.getInstance().monsterMap.get(new Integer(monsterId))) != null) {
               monster.setLines(text);
            }

            return packetId;
         }
         // 11557 sets a monster's step count and action argument and then its state (3, 5);
         // unknown ids are ignored after the fields are read.
         case 11557: {
            int monsterId = stream.readInt();
            byte stepCount = stream.readByte();
            byte actionArg = stream.readByte();
            Monster monster;
            if ((monster = (Monster)GameContext.getInstance().monsterMap.get(new Integer(monsterId))) != null) {
               monster.stepCount = stepCount;
               monster.actionArg = actionArg;
               monster.setState((byte)3, (byte)5);
            }

            return packetId;
         }
         // 11570 applies only to the current map: when the tile id differs from tileCount nothing
         // more is read.
         case 11570: {
            short tileId;
            if ((tileId = stream.readShort()) == WorldMap.getInstance().tileCount) {
               // A flag byte of 1 means a six-field sprite record follows and replaces the stored
               // one through updateSprite.
               if (stream.readByte() == 1) {
                  short[] sprite;
                  (sprite = new short[6])[0] = stream.readShort();
                  sprite[1] = stream.readShort();
                  sprite[2] = 0;
                  sprite[3] = stream.readByte();
                  sprite[4] = stream.readShort();
                  sprite[5] = stream.readByte();
                  ImageLoader.getInstance();
                  ImageLoader.updateSprite(sprite);
               }

               int monsterId = stream.readInt();
               int hp = stream.readInt();
               int maxHp = stream.readInt();
               int mp = stream.readInt();
               int maxMp = stream.readInt();
               // The two shorts after the points are read only to finish the record.
               stream.readShort();
               stream.readShort();
               Building monster;
               // A known monster gets its four point values and then state (3, 4); an unknown id
               // leaves everything unchanged.
               if ((monster = (Monster)GameContext.getInstance().monsterMap.get(new Integer(monsterId))) != null) {
                  monster.hp = hp;
                  monster.maxHp = maxHp;
                  monster.mp = mp;
                  monster.maxMp = maxMp;
                  monster.setState((byte)3, (byte)4);
                  return packetId;
               }
            }

            return packetId;
         }
         // 11571 marks a tile, passing 3000 as the short argument: flag 1 points at an entity by
         // type and id, otherwise at a second tile, and setSelection also gets a fixed int
         // argument.
         case 11571: {
            byte column = stream.readByte();
            byte row = stream.readByte();
            if (stream.readByte() == 1) {
               byte targetType = stream.readByte();
               int targetId = stream.readInt();
               WorldMap.getInstance().setTarget(targetType, targetId, column, row, (short)3000);
               return packetId;
            }

            byte targetColumn = stream.readByte();
            byte targetRow = stream.readByte();
            WorldMap.getInstance().setSelection(targetColumn, targetRow, column, row, (short)3000, 1144385017);
            return packetId;
         }
         // 11572 keeps the prompt's id, value, type and text in GameContext and posts the text to
         // chat as type -8.
         case 11572: {
            int promptId = stream.readInt();
            int promptValue = stream.readInt();
            byte promptType = stream.readByte();
            String promptText = stream.readUTF();
            GameContext.getInstance().promptId = promptId;
            GameContext.getInstance().promptValue = promptValue;
            GameContext.getInstance().promptType = promptType;
            GameContext.getInstance().promptText = promptText;
            GameScreen.getInstance().addChatMessage((byte)-8, GameContext.getInstance().promptText);
            return packetId;
         }
         // 11573 keeps the confirm id and code and shows the message in dialog -10.
         case 11573: {
            int confirmId = stream.readInt();
            GameContext.getInstance().confirmId = confirmId;
            short confirmCode = stream.readShort();
            GameContext.getInstance().confirmCode = confirmCode;
            String message = stream.readUTF();
            ChatPanel.getInstance().setState((byte)7);
            DialogManager.getInstance().showDialog((byte)-10, message, (byte)2);
            return packetId;
         }
         // 11574 drops a byte, posts its text to chat as type -9, and then breaks into the text
         // table update, so its payload continues with a row count.
         case 11574: {
            stream.readByte();
            String promptText = stream.readUTF();
            GameContext.getInstance();
            GameContext.getInstance().promptText = promptText;
            GameScreen.getInstance().addChatMessage((byte)-9, GameContext.getInstance().promptText);
            break;
         }
         // 14850 refreshes an actor's status; status 2 instead reads a short and a byte and
         // changes nothing. Unknown ids read nothing past the status.
         case 14850: {
            int actorId = stream.readInt();
            byte status = stream.readByte();
            Actor actor;
            if (GameContext.getInstance().actorMap != null && (actor = (Actor)GameContext.getInstance().actorMap.get(new Integer(actorId))) != null) {
               if (status == 2) {
                  stream.readShort();
                  stream.readByte();
                  return packetId;
               }

               actor.refreshStatus();
            }

            return packetId;
         }
         // 14851 lists the player's pets keyed by position 0, 1, 2 and so on, requesting each
         // pet's image from the "prop" set.
         case 14851: {
            byte count = stream.readByte();
            Hashtable pets = new Hashtable();

            for(byte index = 0; index < count; ++index) {
               SaveData pet;
               (pet = new SaveData()).mapId = index;
               int petId = stream.readInt();
               pet.stage = stream.readShort();
               stream.readShort();
               pet.mood = stream.readShort();
               stream.readByte();
               pet.petId = petId;
               pet.imageId = stream.readShort();
               GameScreen.cacheImage(pet.imageId, "prop");
               pet.power = stream.readShort();
               pet.agility = stream.readShort();
               pet.itemName = stream.readUTF();
               pet.feedValue = stream.readInt();
               FontManager.getInstance();
               (new StringBuffer("_po.value:")).append(pet.feedValue).toString();
               pets.put(new Integer(pet.mapId), pet);
            }

            // The stage byte follows the list only when there is at least one pet and is stored
            // minus one: 3 gives 2. An empty list shows "没有宠物" instead.
            if (count > 0) {
               GameContext.getInstance().petStage = (byte)(stream.readByte() - 1);
            } else {
               GameMain.getInstance().showNotice("没有宠物");
            }

            // Only with menu 33 open do the pets replace itemMap and load the entry; otherwise
            // imageTable is cleared.
            if (GameScreen.isMenuOpen(33)) {
               GameContext.getInstance().itemMap = pets;
               CharacterScreen.getInstance().loadEntry();
               return packetId;
            }

            GameContext.getInstance().imageTable = null;
            return packetId;
         }
         // 14852 updates the player's pet display from four of its fields; the others are read and
         // dropped.
         case 14852: {
            int petId = stream.readInt();
            stream.readInt();
            stream.readByte();
            stream.readShort();
            stream.readShort();
            short appearance = stream.readShort();
            short mood = stream.readShort();
            stream.readByte();
            stream.readUTF();
            stream.readInt();
            short power = stream.readShort();
            short petStage = stream.readShort();
            FontManager.getInstance();
            (new StringBuffer("_petStage:")).append(petStage).toString();
            // A petStage of 1 forces appearance to -1 before it is passed on.
            if (petStage == 1) {
               appearance = -1;
            }

            GameConfig.player.setPetState(petId, appearance, mood, power);
            return packetId;
         }
         // 14854 reads two ints and a result byte and changes nothing.
         case 14854: {
            stream.readInt();
            stream.readInt();
            byte result = stream.readByte();
            FontManager.getInstance();
            (new StringBuffer()).append(result).toString();
            return packetId;
         }
         // 14856 reads two ints, a byte and a string and changes nothing.
         case 14856:
            stream.readInt();
            stream.readInt();
            stream.readByte();
            stream.readUTF();
            return packetId;
         // 14858 describes a pet: owner id, pet id, alive byte, expression, feed value and stage,
         // with two more ints when the stage is 2.
         case 14858: {
            FontManager.getInstance();
            SaveData pet = new SaveData();
            int ownerId = stream.readInt();
            FontManager.getInstance();
            (new StringBuffer("玩家ID：")).append(ownerId).toString();
            Building owner = null;
            // The owner is looked up only when actorMap exists; a missing owner still has the
            // whole record read.
            if (GameContext.getInstance().actorMap != null) {
               owner = (Actor)GameContext.getInstance().actorMap.get(new Integer(ownerId));
            }

            int petId = stream.readInt();
            pet.petId = petId;
            FontManager.getInstance();
            (new StringBuffer("要喂养的宠物ID：")).append(petId).toString();
            byte alive = stream.readByte();
            pet.alive = alive;
            FontManager.getInstance();
            (new StringBuffer("是否死亡 (1:活着  0:死亡) 死亡后宠物不再显示：")).append(alive).toString();
            byte expression = stream.readByte();
            FontManager.getInstance();
            (new StringBuffer("宠物表情id：")).append(expression).toString();
            int feedValue = stream.readInt();
            pet.feedValue = feedValue;
            FontManager.getInstance();
            (new StringBuffer("饲养值：")).append(feedValue).toString();
            short stage = stream.readShort();
            pet.stage = stage;
            if (stage == 2) {
               stream.readInt();
               stream.readInt();
            }

            // With an owner found, the static Actor.currentPetId takes this pet id and the pet
            // goes into the owner's pets table under pet.mapId.
            if (owner != null) {
               Actor.currentPetId = petId;
               owner.pets.put(new Integer(pet.mapId), pet);
            }

            return packetId;
         }
         // 14860 reads owner, pet, growth and experience ints and stores none of them.
         case 14860: {
            FontManager.getInstance();
            int ownerId = stream.readInt();
            FontManager.getInstance();
            (new StringBuffer("玩家ID：")).append(ownerId).toString();
            int petId = stream.readInt();
            FontManager.getInstance();
            (new StringBuffer("宠物ID：")).append(petId).toString();
            int growth = stream.readInt();
            FontManager.getInstance();
            (new StringBuffer("成长点")).append(growth).toString();
            int experience = stream.readInt();
            FontManager.getInstance();
            (new StringBuffer("战斗经验：")).append(experience).toString();
            return packetId;
         }
         // 14861 reads its fixed fields and stores none of them.
         case 14861:
            stream.readInt();
            stream.readInt();
            stream.readShort();
            stream.readShort();
            stream.readByte();
            stream.readInt();
            return packetId;
         // 14863 reads owner, pet, slot and points and stores none of them.
         case 14863: {
            FontManager.getInstance();
            int ownerId = stream.readInt();
            FontManager.getInstance();
            (new StringBuffer("玩家ID：")).append(ownerId).toString();
            int petId = stream.readInt();
            FontManager.getInstance();
            (new StringBuffer("宠物ID：")).append(petId).toString();
            byte slot = stream.readByte();
            FontManager.getInstance();
            (new StringBuffer("能力槽编号:")).append(slot).toString();
            int points = stream.readInt();
            FontManager.getInstance();
            (new StringBuffer("给该能力槽分配进化点后的点数：")).append(points).toString();
            return packetId;
         }
         // 14864 reads its fixed fields and stores none of them.
         case 14864:
            stream.readInt();
            stream.readInt();
            stream.readByte();
            stream.readInt();
            stream.readInt();
            return packetId;
         // 14865 reads eight ints, a short, a byte, a short, a string and twelve ints, storing
         // nothing.
         case 14865:
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readShort();
            stream.readByte();
            stream.readShort();
            stream.readUTF();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            return packetId;
         // 14866 reads seven ints before the luck int and stores none of them.
         case 14866: {
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            int luck = stream.readInt();
            FontManager.getInstance();
            (new StringBuffer("宠物幸运值")).append(luck).toString();
            return packetId;
         }
         // 14867 adds skills to the list kept under a cid in skillsByCid: an existing list is
         // appended to, otherwise a new one is stored first.
         case 14867: {
            if (GameContext.getInstance().skillsByCid == null) {
               GameContext.getInstance().skillsByCid = new Hashtable();
            }

            int cid = stream.readInt();
            Vector skills;
            if (GameContext.getInstance().skillsByCid.containsKey(new Integer(cid))) {
               skills = (Vector)GameContext.getInstance().skillsByCid.get(new Integer(cid));
            } else {
               skills = new Vector();
               GameContext.getInstance().skillsByCid.put(new Integer(cid), skills);
            }

            int count = stream.readInt();

            for(int index = 0; index < count; ++index) {
               LevelInfo skill = new LevelInfo();
               skill.id = stream.readInt();
               skill.name = stream.readUTF();
               // The level arrives as an int and is narrowed to a byte, keeping the low eight
               // bits: 300 becomes 44.
               skill.level = (byte)stream.readInt();
               skill.category = stream.readShort();
               skill.iconId = stream.readShort();
               skill.animId = stream.readShort();
               skills.addElement(skill);
            }

            return packetId;
         }
         // 14868 replaces the cid's list outright with a fresh one, then reads the active skills,
         // counted through readLength, and the passive skills, counted by a plain int.
         case 14868: {
            FontManager.getInstance();
            if (GameContext.getInstance().skillsByCid == null) {
               GameContext.getInstance().skillsByCid = new Hashtable();
            }

            int cid = stream.readInt();
            FontManager.getInstance();
            (new StringBuffer("cid")).append(cid).toString();
            Vector skills = new Vector();
            GameContext.getInstance().skillsByCid.put(new Integer(cid), skills);
            int activeCount;
            // activeSkillValues is reallocated at the active count and left zeroed here; 14872
            // fills it.
            GameConfig2.activeSkillValues = new int[activeCount = readLength(stream)];
            FontManager.getInstance();
            (new StringBuffer("zzzz主动技能数量zzzz:")).append(activeCount).toString();

            for(int index = 0; index < activeCount; ++index) {
               LevelInfo skill = new LevelInfo();
               skill.id = stream.readInt();
               skill.name = stream.readUTF();
               skill.level = (byte)stream.readInt();
               skill.category = stream.readShort();
               // locked is true unless the byte is exactly 1.
               skill.locked = stream.readByte() != 1;
               skill.description = stream.readUTF();
               // Cooldowns are stored as read, unlike 3588 and 3593, which multiply by 1000.
               skill.cooldownTotal = stream.readInt();
               skill.cooldownRemaining = stream.readInt();
               skill.attribute = stream.readByte();
               skill.targetType = stream.readByte();
               skill.range = stream.readByte();
               // The damage, target, heal, cost and damage-type values are read to reach the icon
               // and animation ids and are not stored.
               int magicDamage = stream.readInt();
               FontManager.getInstance();
               (new StringBuffer("魔法伤害生命值:")).append(magicDamage).toString();
               int physicalDamage = stream.readInt();
               FontManager.getInstance();
               (new StringBuffer("物理伤害生命值:")).append(physicalDamage).toString();
               byte targetCount = stream.readByte();
               FontManager.getInstance();
               (new StringBuffer("目标范围数量:")).append(targetCount).toString();
               int healHp = stream.readInt();
               FontManager.getInstance();
               (new StringBuffer("恢复生命值:")).append(healHp).toString();
               int healMp = stream.readInt();
               FontManager.getInstance();
               (new StringBuffer("恢复魔法值:")).append(healMp).toString();
               int mpCost = stream.readInt();
               FontManager.getInstance();
               (new StringBuffer("消耗魔法值:")).append(mpCost).toString();
               String damageType = stream.readUTF();
               FontManager.getInstance();
               (new StringBuffer("魔法伤害属性类型:")).append(damageType).toString();
               skill.iconId = stream.readShort();
               skill.animId = stream.readShort();
               skills.addElement(skill);
            }

            // A negative passive count skips the loop.
            int passiveCount = stream.readInt();
            FontManager.getInstance();
            (new StringBuffer("bbbbb宠物被动技能数量bbbbb:")).append(passiveCount).toString();

            for(int index = 0; index < passiveCount; ++index) {
               LevelInfo skill = new LevelInfo();
               skill.id = stream.readInt();
               skill.name = stream.readUTF();
               skill.level = (byte)stream.readInt();
               skill.category = stream.readShort();
               skill.description = stream.readUTF();
               skills.addElement(skill);
            }

            return packetId;
         }
         // 14869 reads a pet's id, speed and a path of pathLength bytes and stores none of them.
         case 14869: {
            FontManager.getInstance();
            int petId = stream.readInt();
            FontManager.getInstance();
            (new StringBuffer("宠物ID :")).append(petId).toString();
            byte speed = stream.readByte();
            FontManager.getInstance();
            (new StringBuffer("宠物行走速度:")).append(speed).toString();
            byte pathLength = stream.readByte();
            FontManager.getInstance();
            (new StringBuffer("行走路径length:")).append(pathLength).toString();
            byte[] path = new byte[pathLength];

            for(byte index = 0; index < pathLength; ++index) {
               path[index] = stream.readByte();
            }

            return packetId;
         }
         // 14870 lists pets by the one-byte slot each record carries and always replaces itemMap
         // with them; the map view is refreshed only with menu 33 open.
         case 14870: {
            stream.readByte();
            byte count = stream.readByte();
            Hashtable pets = new Hashtable();

            for(int index = 0; index < count; ++index) {
               SaveData pet = new SaveData();
               pet.mapId = stream.readByte();
               pet.petId = stream.readInt();
               pet.stage = stream.readShort();
               stream.readShort();
               pet.mood = stream.readShort();
               stream.readByte();
               pet.imageId = stream.readShort();
               pet.itemName = stream.readUTF();
               int feedValue = stream.readInt();
               pet.feedValue = feedValue;
               FontManager.getInstance();
               (new StringBuffer("包裹里面的饲养殖:")).append(feedValue).toString();
               pet.power = stream.readShort();
               pet.agility = stream.readShort();
               GameScreen.cacheImage(pet.imageId, "prop");
               pets.put(new Integer(pet.mapId), pet);
            }

            GameContext.getInstance().itemMap = pets;
            if (GameScreen.isMenuOpen(33)) {
               CharacterScreen.getInstance().showMap(GameContext.getInstance().itemMap);
            }

            return packetId;
         }
         // 14871 sets the player's own pets table and first resets instanceArray to a zeroed 2 by
         // 4 grid.
         case 14871: {
            FontManager.getInstance();
            stream.readByte();
            byte count = stream.readByte();
            GameContext.instanceArray = new int[2][4];
            Hashtable pets = new Hashtable();

            for(int index = 0; index < count; ++index) {
               SaveData pet = new SaveData();
               byte slot = stream.readByte();
               pet.mapId = slot;
               int petId = stream.readInt();
               pet.petId = petId;
               short stage = stream.readShort();
               pet.stage = stage;
               stream.readShort();
               pet.mood = stream.readShort();
               stream.readByte();
               pet.imageId = stream.readShort();
               pet.itemName = stream.readUTF();
               int feedValue = stream.readInt();
               pet.feedValue = feedValue;
               pet.power = stream.readShort();
               pet.agility = stream.readShort();
               // The pet in slot 8 fills instanceArray[0][0], [0][1] and [0][3] with its id, feed
               // value and stage; without one the row stays zero.
               if (slot == 8) {
                  GameContext.instanceArray[0][0] = petId;
                  GameContext.instanceArray[0][1] = feedValue;
                  GameContext.instanceArray[0][3] = stage;
               }

               GameScreen.cacheImage(pet.imageId, "prop");
               pets.put(new Integer(pet.mapId), pet);
            }

            // The table replaces player.pets before the character screen processes its pending
            // work.
            GameConfig.player.pets = pets;
            CharacterScreen.getInstance();
            CharacterScreen.processPending();
            return packetId;
         }
         // 14872 reads an int, then active pairs of ints keeping only the first of each, then
         // passive ints it drops. Example: pairs (5, 9) and (7, 1) give activeSkillValues {5, 7}.
         case 14872: {
            stream.readInt();
            byte activeCount;
            GameConfig2.activeSkillValues = new int[activeCount = stream.readByte()];

            for(int index = 0; index < activeCount; ++index) {
               int value = stream.readInt();
               stream.readInt();
               GameConfig2.activeSkillValues[index] = value;
            }

            byte passiveCount = stream.readByte();

            for(int index = 0; index < passiveCount; ++index) {
               stream.readInt();
            }

            return packetId;
         }
         // 15105 reads three longs and keeps only the third, narrowed to int: only its low 32 bits
         // survive, so 4294967301 becomes 5.
         case 15105: {
            stream.readLong();
            stream.readLong();
            long menuValue = stream.readLong();
            GameContext.getInstance().menuIndex = (int)menuValue;
            return packetId;
         }
         // 15106 stores the session id.
         case 15106:
            GameConfig2.sessionId = stream.readInt();
            return packetId;
         // 15109 sets up the mall. A first byte of 1 means a full catalogue follows and is saved
         // into record stores; any other value reloads the catalogue from the stores named in
         // shopNames.
         case 15109: {
            FontManager.getInstance();
            (new StringBuffer("8026获得商城数据解析：")).append(System.currentTimeMillis()).toString();
            if (stream.readByte() == 1) {
               FontManager.getInstance();
               (new StringBuffer("8026更新解析开始：")).append(System.currentTimeMillis()).toString();
               // Before the new catalogue is read, every record store named by the previous
               // shopNames is deleted.
               if (GameContext.shopNames != null) {
                  for(int index = 0; index < GameContext.shopNames.length; ++index) {
                     RecordStore.delete(GameContext.shopNames[index]);
                  }
               }

               GameContext.shopType = stream.readShort();
               byte categoryCount = stream.readByte();
               GameContext.shopCategories = new Vector(1, 1);

               // Each category is a byte id then a name; [0] holds the name and [1] the id written
               // as text.
               for(int index = 0; index < categoryCount; ++index) {
                  String[] category;
                  (category = new String[2])[1] = (new StringBuffer()).append(stream.readByte()).toString();
                  category[0] = (new StringBuffer()).append(stream.readUTF()).toString();
                  GameContext.shopCategories.addElement(category);
               }

               byte pageCount = stream.readByte();
               GameContext.shopTitle = stream.readUTF();
               if (pageCount > 0) {
                  Hashtable pages = new Hashtable(pageCount);
                  GameContext.shopNames = new String[pageCount];
                  GameContext.shopLevels = new byte[pageCount];

                  for(int index = 0; index < pageCount; ++index) {
                     String pageName = stream.readUTF();
                     GameContext.shopNames[index] = pageName;
                     short itemCount = stream.readShort();
                     // Each page's level is its item count rounded up past the next multiple of 8,
                     // (count / 8 + 1) << 3, so 5 gives 8 and 16 gives 24. The byte cast wraps
                     // results of 128 or more: 120 items give -128. selectedLevel keeps the last
                     // page's value.
                     GameContext.getInstance().selectedLevel = (byte)(itemCount / 8 + 1 << 3);
                     GameContext.shopLevels[index] = GameContext.getInstance().selectedLevel;
                     Hashtable page = new Hashtable(itemCount);
                     if (itemCount > 0) {
                        for(short itemIndex = 0; itemIndex < itemCount; ++itemIndex) {
                           SaveData item;
                           (item = new SaveData()).mapId = index;
                           // Each item takes its page index as mapId and is keyed within the page
                           // by its position.
                           item.version = stream.readInt();
                           item.itemName = stream.readUTF();
                           item.name = item.itemName; // the page and its prompt read it under this name
                           item.typeIndex = stream.readByte();
                           item.typeName = GameConfig2.itemTypeNames[item.typeIndex];
                           item.imageId = stream.readShort();
                           item.description = stream.readUTF();
                           item.text = item.description; // the page shows it under this name
                           item.price = stream.readInt();
                           item.requiredPoints = item.pointPrice = item.price; // the purchase checks read it under these names
                           item.durability = stream.readShort();
                           item.owner = stream.readByte();
                           item.count = stream.readShort();
                           page.put(new Integer(itemIndex), item);
                           // Every item is saved as bytes to the record store named after its
                           // page, and the store is closed once per page, after its items.
                           RecordStore.save(pageName, item.toBytes());
                        }
                     }

                     RecordStore.close(pageName);
                     pages.put(new Integer(index), page);
                  }

                  // The channel is selected before saveShopData writes the type, title, page
                  // names, levels and categories.
                  Settings.selectChannel("XJMALL");
                  Settings.saveShopData(GameContext.shopType, GameContext.shopTitle, GameContext.shopNames, GameContext.shopLevels, GameContext.shopCategories);
                  GameContext.getInstance().shopCache = pages;
                  shareCatalogue(pages);
                  GameContext.getInstance().saleTable = pages; // and of the count entry's check
               } else {
                  GameMain.getInstance().showNotice("暂无商品");
               }

               FontManager.getInstance();
               (new StringBuffer("8026更新解析结束：")).append(System.currentTimeMillis()).toString();
            } else {
               FontManager.getInstance();
               (new StringBuffer("8026不更新读RMS开始：")).append(System.currentTimeMillis()).toString();
               // Without stored page names nothing is loaded, and the cache and its other names
               // keep their old values.
               if (GameContext.shopNames != null) {
                  int pageCount = GameContext.shopNames.length;
                  GameContext.getInstance().shopCache = new Hashtable(pageCount);

                  for(int index = 0; index < pageCount; ++index) {
                     String pageName;
                     // Each page's table is loaded from its store by name and keyed by page index,
                     // the same keys the full branch uses.
                     Hashtable page = RecordStore.load(pageName = GameContext.shopNames[index]);
                     GameContext.getInstance().shopCache.put(new Integer(index), page);
                     RecordStore.close(pageName);
                  }
                  shareCatalogue(GameContext.getInstance().shopCache);
                  GameContext.getInstance().saleTable = GameContext.getInstance().shopCache;
               }

               FontManager.getInstance();
               (new StringBuffer("8026不更新读RMS结束：")).append(System.currentTimeMillis()).toString();
            }

            FontManager.getInstance();
            (new StringBuffer("8026显示商城结束：")).append(System.currentTimeMillis()).toString();
            return packetId;
         }
         // 15110 records a recharge order as six strings: order id, amount, points, pay type,
         // channel and the category name taken from categoryList at the character screen's current
         // index.
         case 15110: {
            String orderId = stream.readUTF();
            int amount = stream.readInt();
            int points = stream.readInt();
            byte payType = stream.readByte();
            short channel = stream.readShort();
            String categoryName = ((String[])GameContext.getInstance().categoryList.elementAt(CharacterScreen.getInstance().absoluteIndex()))[1];
            String[] rechargeInfo;
            (rechargeInfo = new String[6])[0] = orderId;
            rechargeInfo[1] = (new StringBuffer()).append(amount).toString();
            rechargeInfo[2] = (new StringBuffer()).append(points).toString();
            rechargeInfo[3] = (new StringBuffer()).append(payType).toString();
            rechargeInfo[4] = (new StringBuffer()).append(channel).toString();
            rechargeInfo[5] = (new StringBuffer()).append(categoryName).toString();
            GameContext.getInstance().rechargeInfo = rechargeInfo;
            // With page -16 open the recharge command -18 "点数充值" runs.
            if (GameScreen.isMenuOpen(-16)) {
               CharacterScreen.getInstance().runCommand((byte)-18, "点数充值");
            }

            return packetId;
         }
         // 15112 loads pay types and the items sold under them. Items come only after a non-zero
         // type count; with zero types neither list changes and no item count is read.
         case 15112: {
            byte typeCount;
            if ((typeCount = stream.readByte()) != 0) {
               GameContext.getInstance().payTypes = new Vector(2, 2);

               for(int index = 0; index < typeCount; ++index) {
                  // Pay type rows use only [2] the id as text, [3] the name and [5] the note,
                  // leaving the rest null; item rows fill all six: id, name, type id, type name,
                  // price and note.
                  String[] payType = new String[6];
                  byte typeId = stream.readByte();
                  String typeName = stream.readUTF();
                  String typeNote = stream.readUTF();
                  payType[2] = (new StringBuffer()).append(typeId).toString();
                  payType[3] = typeName;
                  payType[5] = typeNote;
                  GameContext.getInstance().payTypes.addElement(payType);
               }
               // the pay types as the pay-type menu (-19) and the recharge page (-16) read them
               GameContext.getInstance().chargeEntries = GameContext.getInstance().chargeChannels = GameContext.getInstance().payTypes;

               byte itemCount;
               if ((itemCount = stream.readByte()) != 0) {
                  GameContext.getInstance().payItems = new Vector(3, 1);

                  for(int index = 0; index < itemCount; ++index) {
                     String[] payItem = new String[6];
                     byte itemId = stream.readByte();
                     String itemName = stream.readUTF();
                     byte typeId = stream.readByte();
                     String typeName = stream.readUTF();
                     int price = stream.readInt();
                     String note = stream.readUTF();
                     payItem[0] = (new StringBuffer()).append(itemId).toString();
                     payItem[1] = itemName;
                     payItem[2] = (new StringBuffer()).append(typeId).toString();
                     payItem[3] = typeName;
                     payItem[4] = (new StringBuffer()).append(price).toString();
                     payItem[5] = note;
                     GameContext.getInstance().payItems.addElement(payItem);
                  }
                  GameContext.getInstance().chargeCards = GameContext.getInstance().payItems; // the recharge page's name
               }
            }

            // The panel opens only while quest page -16 or -30 is active; otherwise the lists are
            // just stored.
            if (!GameScreen.isQuestActive(-16) && !GameScreen.isQuestActive(-30)) {
               return packetId;
            }

            ServerLinker.resetPending();
            ActionManager.getInstance().showPanel((byte)-18);
            return packetId;
         }
         // 15124 stores a detail text under two names and opens prompt -26 titled "明细查询".
         case 15124: {
            String detail = stream.readUTF();
            GameContext.getInstance().detailText = detail;
            GameContext.getInstance().pendingText = detail; // the records page (-26) draws pendingText
            if (detail != null) {
               GameScreen.openPrompt((byte)-26, "明细查询");
            }

            return packetId;
         }
         // 15366 answers a ping: it reads the request id, the send, upload and server times and a
         // string, and files a report line under the request id.
         case 15366: {
            int requestId = stream.readInt();
            long sentTime = stream.readLong();
            long uploadTime = stream.readLong();
            long serverTime = stream.readLong();
            stream.readUTF();
            long now;
            // Down time is now minus the server's stamp and total time is now minus the send time.
            // Example: sent 1000, server 1200, now 1500 give D:300 and T:500, written "7 .U:" +
            // upload + "/D:300/T:500ms" for request 7.
            long downTime = (now = System.currentTimeMillis()) - serverTime;
            long totalTime = now - sentTime;
            String report = (new StringBuffer(String.valueOf(requestId))).append(" .U:").append(uploadTime).append("/D:").append(downTime).append("/T:").append(totalTime).append("ms\n").toString();
            GameConfig2.pingTotalDelay += totalTime;
            // A repeated request id replaces its earlier line, while pingTotalDelay and
            // pingReceived still grow.
            GameConfig2.pingResults.put(new Integer(requestId), report);
            GameConfig2.pingReceived++;
            CharacterScreen.getInstance().actionPopup.activate();
            return packetId;
         }
         // 16657 shows or hides an NPC's speech bubble, and the sign of dropChance follows it.
         case 16657: {
            byte show = stream.readByte();
            int npcId = stream.readInt();
            // Only a show byte of 1 brings text; any other value hides the bubble.
            if (show == 1) {
               String text = stream.readUTF();
               Npc npc;
               if (GameContext.getInstance().npcMap != null && (npc = GameScreen.findItemById(npcId)) != null) {
                  npc.wrapText(text);
                  npc.lineCount = 1;
                  // Showing makes a positive dropChance negative and hiding makes a negative one
                  // positive, so the size is kept and only the sign flips: 5 becomes -5 and back.
                  if (GameScreen.getInstance().dropChance > 0) {
                     GameScreen.getInstance().dropChance = (byte)(-GameScreen.getInstance().dropChance);
                     return packetId;
                  }
               }

               return packetId;
            }

            Npc npc;
            if (GameContext.getInstance().npcMap != null && (npc = GameScreen.findItemById(npcId)) != null) {
               npc.lineCount = 0;
               npc.lines = null;
               if (GameScreen.getInstance().dropChance < 0) {
                  GameScreen.getInstance().dropChance = (byte)(-GameScreen.getInstance().dropChance);
                  return packetId;
               }
            }

            return packetId;
         }
         // 23042 loads the companion when the count is positive.
         case 23042: {
            byte companionCount = stream.readByte();
            GameContext.getInstance().companionCount = companionCount;
            // companionDirty is cleared before reading, so prompt -50 opens here only if it
            // becomes true during readCompanion or setAnimation.
            GameContext.getInstance().companionDirty = false;
            if (companionCount > 0) {
               GameContext.getInstance().companion = ServerLinker.readCompanion(stream, companionCount);
               if (GameContext.getInstance().companion != null) {
                  GameContext.getInstance().companion.setAnimation((byte)0, (byte)2, (byte)1);
               }

               if (GameContext.getInstance().companionDirty) {
                  GameScreen.openPrompt((byte)-50, "");
                  GameContext.getInstance().companionDirty = false;
               }

               return packetId;
            }

            // With no companion the three relation fields are zeroed, prompt -50 opens and
            // "您还没有伴侣" is shown.
            GameContext.getInstance().relationMode = GameContext.getInstance().relationType = GameContext.getInstance().viewedCount = 0;
            GameScreen.openPrompt((byte)-50, "");
            GameMain.getInstance().showNotice("您还没有伴侣");
            return packetId;
         }
         // 23318 drops an int and stores the shop name on the player.
         case 23318: {
            stream.readInt();
            String shopName = stream.readUTF();
            GameConfig.player.shopName = shopName;
            return packetId;
         }
         // 23825 drops a byte; a second byte of 0 removes status 1 and any other value adds it.
         case 23825:
            stream.readByte();
            if (stream.readByte() == 0) {
               GameScreen.getInstance().removeStatus((short)1);
               return packetId;
            }

            GameScreen.getInstance().addStatus((short)1);
            return packetId;
         // 23826 files a notice through ServerLinker while the screen runs and holds it in
         // GameContext while paused; hasNotice ends up true either way.
         case 23826: {
            String noticeTitle = stream.readUTF();
            String noticeText = stream.readUTF();
            if (!GameScreen.getInstance().paused) {
               ServerLinker.saveNotice(noticeTitle, noticeText);
            } else {
               GameContext.getInstance().noticeTitle = noticeTitle;
               GameContext.getInstance().noticeText = noticeText;
            }

            if (!GameContext.getInstance().hasNotice) {
               GameContext.getInstance().hasNotice = true;
            }

            return packetId;
         }
         // 23827 updates a target's points: type 2 in actorMap, type 3 in monsterMap. For actors
         // the left bar gets hp with -1 as its maximum.
         case 23827: {
            byte targetType = stream.readByte();
            int targetId = stream.readInt();
            Building target = null;
            int hp = stream.readInt();
            if (targetType == 2 && GameContext.getInstance().actorMap != null) {
               GameScreen.setLeftBar((Actor)GameContext.getInstance().actorMap.get(new Integer(targetId)), hp, -1);
               target = (Building)GameContext.getInstance().actorMap.get(new Integer(targetId));
            } else if (targetType == 3 && GameContext.getInstance().monsterMap != null) {
               target = (Building)GameContext.getInstance().monsterMap.get(new Integer(targetId));
            }

            // maxHp is read only when the target exists, and mp and maxMp only when its hasTarget
            // is set; for actors the right bar also gets the new mp.
            if (target != null) {
               target.hp = hp;
               target.maxHp = stream.readInt();
               if (target.hasTarget) {
                  target.mp = stream.readInt();
                  if (targetType == 2 && GameContext.getInstance().actorMap != null) {
                     GameScreen.setRightBar((Actor)GameContext.getInstance().actorMap.get(new Integer(targetId)), target.mp, -1);
                     target = (Building)GameContext.getInstance().actorMap.get(new Integer(targetId));
                  }

                  target.maxMp = stream.readInt();
                  return packetId;
               }
            }

            return packetId;
         }
         // 23828 posts its text to chat as type 5.
         case 23828: {
            String text = stream.readUTF();
            GameScreen.getInstance().addChatMessage((byte)5, text);
            return packetId;
         }
         // 23829 keeps the request's id, value and text and opens confirm -21.
         case 23829: {
            int requestId = stream.readInt();
            int requestValue = stream.readInt();
            String requestText = stream.readUTF();
            GameContext.getInstance().requestId = requestId;
            GameContext.getInstance().requestValue = requestValue;
            GameContext.getInstance().requestText = requestText;
            GameScreen.getInstance().showConfirm((byte)-21);
            return packetId;
         }
         // 24082 stores the byte as GameScreen's view mode.
         case 24082: {
            byte viewMode;
            if ((viewMode = stream.readByte()) == 0) {
               GameScreen.getInstance().viewMode = 0;
               return packetId;
            }

            GameScreen.getInstance().viewMode = viewMode;
            return packetId;
         }
         // 24083 reads an int and stores nothing.
         case 24083:
            stream.readInt();
            return packetId;
         // 24834 handles a duel: state 1 is an invitation, 2 schedules the start, 3 ends it; other
         // states read nothing more.
         case 24834: {
            byte duelState;
            if ((duelState = stream.readByte()) == 1) {
               int requesterId = stream.readInt();
               String requesterName = stream.readUTF();
               // The requester id is stored before requestDialog runs, and invitation dialog 13
               // opens only if requestDialog returns true.
               GameContext.getInstance().duelRequesterId = requesterId;
               if (GameScreen.getInstance().requestDialog((byte)13, (byte)2)) {
                  DialogManager.getInstance().showDialog((byte)13, (new StringBuffer(String.valueOf(requesterName))).append("向你发出了决斗邀请，是否接受？").toString(), (byte)2);
               }

               return packetId;
            }

            if (duelState == 2) {
               int opponentId = stream.readInt();
               byte column = stream.readByte();
               byte row = stream.readByte();
               short countdown = stream.readShort();
               // scheduleCountdown gets the opponent id, column, row and countdown exactly as
               // read.
               GameScreen.getInstance().scheduleCountdown(opponentId, column, row, countdown);
               return packetId;
            }

            // State 3 drops a byte and ends the duel with true.
            if (duelState == 3) {
               stream.readByte();
               GameScreen.getInstance().endDuel(true);
            }

            return packetId;
         }
         // Unknown ids read no payload and just return their id.
         default:
            return packetId;
         }

         // 11007 and 11574 continue here and update the text table
         FontManager.getInstance();
         int rowCount = stream.readInt();
         // The row count must equal the table's current length; otherwise no row is read and the
         // method falls through to return the id.
         if (TextTable.rows.length == rowCount) {
            for(int index = 0; index < rowCount; ++index) {
               // Each row's three strings arrive as column 1, column 0, column 2.
               String second = stream.readUTF();
               String first = stream.readUTF();
               String third = stream.readUTF();
               TextTable.rows[index][1] = second;
               TextTable.rows[index][0] = first;
               TextTable.rows[index][2] = third;
            }

            return packetId;
         }
      } catch (Exception ex) {
         // Any failure while reading or applying, such as an EOFException from a short packet, a
         // bad cast or a null table, is printed and ends the packet; changes made before the
         // failure stay in place.
         ex.printStackTrace();
      }

      // The id is returned whether the packet was applied, partly applied or failed after the id
      // was read.
      return packetId;
   }

   // Reads an element count that cannot exceed the bytes left in the packet
   /** One catalogue (15109, read or loaded back) under the names of the system menu and of the point shop page. */
   private static void shareCatalogue(Hashtable pages) {
      // All these names now refer to one Hashtable, so a page changed through any of them is seen
      // through all of them.
      GameContext.getInstance().shopData = GameContext.getInstance().pointShopItems = GameContext.getInstance().groupTables = pages;
      GameContext.getInstance().categoryTables = GameContext.getInstance().skillsByOwner = GameContext.getInstance().mallTables = GameContext.getInstance().entriesById = pages;
      // defaultLabels gets the page names and defaultNames the byte page levels, as the arrays
      // themselves rather than copies.
      GameContext.defaultLabels = GameContext.shopNames;
      GameContext.defaultNames = GameContext.shopLevels;
      // and its categories, which the 扩包 page (-15) counts as defaultEntries, draws as characterItems and chooses from areaList
      GameContext.areaList = GameContext.defaultEntries = GameContext.getInstance().characterItems = GameContext.shopCategories;
   }

   /**
    * available() here counts the packet bytes still unread. Example: with 10 bytes left, a length
    * of 10 passes, while 11 or -1 throws EOFException; the test allows one byte per element, so
    * for larger elements it is only an upper bound.
    */
   private static int readLength(DataInputStream stream) throws IOException {
      int length = stream.readInt();
      if (length < 0 || length > stream.available()) {
         throw new EOFException();
      }

      return length;
   }
}
