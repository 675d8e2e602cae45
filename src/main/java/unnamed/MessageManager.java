package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * The request sender: every request the client sends to the login and game servers, plus the
 * sender's own state (login phase, ping test, background music). Each request is written with
 * NetworkManager.beginPacket(id) (a short 0 left for the length, then the id), its fields, then
 * a flush. Six ids are written by the screens themselves (611, 667, 1041, 1044, 11265, 23811); a
 * request here takes the id of the reply it waits for, and a request that waits for none takes a
 * free id of its module. Where several requests share an id they share its layout, or a leading
 * op byte tells them apart.
 *
 * Request table (big-endian; b = byte, s = short, i = int, l = long, U = writeUTF, z = byte 1/0):
 * <pre>
 *   id    method(s)                                         fields
 *   735   sendCredentials / register                        b kind (1 login, 2 register), U account,
 *                                                           U password, U extra (kind 1: the login
 *                                                           type as text; kind 2: the phone)
 *   736   bindPhone / recoverPassword / changePassword      b kind (1 bind, 2 recover, 3 change),
 *                                                           U account, U password, U third (phone /
 *                                                           "" / new password)
 *   738   requestRoleInfo                                   -
 *   750   connectServer                                     U server
 *   751   enterGame                                         i roleId
 *   753   createRole                                        U name, b camp, b profession, b gender,
 *                                                           b slot
 *   780   sendConnected                                     i sessionId (DataStore.sessionId)
 *   784   requestAnnouncements                              -
 *   1025  sendEnterReady                                    -
 *   1032  sendStep                                          b n, n x b direction (1 up, 2 down,
 *                                                           3 left, 4 right): the hero's steps
 *   1040  sendTeleport                                      b kind
 *   1042  syncSlot                                          b kind, i id, b slot
 *   1049  play(sound, mode)                                 b sound, b mode
 *   1050  playEffect                                        b kind, i value
 *   1057  inlaySkillBook                                    i bookId, b index
 *   2564  requestGuild / requestPage                        b kind, b page, i value
 *   2565  sendAddMember                                     U name
 *   2567  sendGuildAction (DialogManager 34)                 b guildAction (0 leave, 1 promote, 2 demote, 3 kick, 4 upgrade), i member
 *   2568  sendGuildInfo                                     b kind, b page, i value
 *   3074  sendTeamInvite                                    U name
 *   3076  sendOption / sendDialogReply                      b value (team invite answer; the client
 *                                                           type after 10753)
 *   3077  sendLeaveTeam                                     -
 *   3078  sendTeamAction                                    b op, i memberId
 *   3588  sendSkillRequest (DialogManager 19, 61)            i kind (1 a level up, 2 洗点), i skillId
 *   3592  clearEntries (the task page's 搜索; answered by     -
 *         3843, the tasks on offer)
 *   3843  stopTrack                                         b kind, b page, i value
 *   3850  sendTeleportTo                                    b kind, i questId
 *   3856  requestQuestInfo                                  b kind, i questId
 *   3857  submitSelection                                   i playerId, b flag, i count, i choice
 *   3859  requestActivityInfo (answered by 23846 U text)    i activityId
 *   5122  handleUserId                                      U userId
 *   6658  requestItemAction                                 i itemId, b op, i price, z flag
 *   6659  sendListAction / submitCommand / request(s,s,i)   s a, s b, i c
 *         / send(b,s,i) / sendCount / sendQuantity           (the warehouse: s slot, s mode 10 取出 or
 *                                                           21..25 存入, i count; the 邮寄钱物 page's
 *                                                           menu: s entry, s 0, i 0, answered by the
 *                                                           recipient's name form; an NPC's list page's
 *                                                           menu (-113, -46, -44, -47): s the option
 *                                                           chosen (the mail page: its kind), s the row
 *                                                           under the cursor as the node listed it
 *                                                           (CharacterScreen.nodeRow), i 0, answered by
 *                                                           6662: b the node's flag, b 0, i that row)
 *   7426  requestSettings / requestEquipment / requestList  b kind, b page, i start
 *         (b,b,i) / requestBagPage
 *   7427  requestStore / requestTreasures / requestItems    b kind, b page, i start
 *   7428  sendItemAction                                    b op, i index, i itemId
 *   7429  requestMail(b,b,i) / requestPotions               b kind, b page, i start
 *   7430  requestRank / requestQuestItems                   b kind, b page, i start
 *   7432  sendConsumableAction                              b op, i index, i itemId
 *   7433  sendMaterialAction                                b op, i index, i itemId
 *   7434  sendEquipAction                                   b op, i index, i itemId
 *   7438  sendPetItemAction                                 b op, i index, i itemId, i petId, b slot
 *   7439  sendUseAction                                     b op, i index, i itemId
 *   7441  sendItemTransfer                                  b op, i index, i itemId, i target, b slot
 *   7442  sendStorageAction                                 b op, i index, i itemId
 *   7444  requestSkills / requestSpecialItems               b kind, b page, i start, i filter, b sub
 *         / requestItemsFiltered
 *   7450  sendItemRemove                                    b op, i itemId
 *   7453  sendRequest(b,b)                                  b kind, b value
 *   7454  setMode (in the world: a bag tab)                 b tab
 *   7462  requestItemLink                                   i itemId
 *   7464  request(b,b,i,i,b)                                b kind, b page, i start, i filter, b sub
 *   7465  sendGemPrompt                                     -
 *   7475  requestSocket                                     b storage, b op, i itemId, b slot
 *   7476  sendEmpty                                         -
 *   7190  sendAttack                                        i skillId, b targetType (2 player,
 *                                                           3 monster), i targetId
 *   7681  sendChat                                          b channel, U name, U text
 *   7683  sendChatSettings                                  b world, b race, b area, b private: the
 *                                                           chat rows on (1) or off (0)
 *   10497 requestServer                                     b kind, b areaId
 *   10499 sendDungeonMode (DialogManager -20)               b answer (1 确定, 0 取消), s mode (10499's
 *                                                           first short)
 *   10753 sendLoginReady                                    -
 *   10754 requestLoad                                       -
 *   10774 requestPlayerInfo / requestActorInfo /            b kind (1 by id, 2 by name), i id, U name,
 *         sendViewPlayer (kind 2)                           b the page shown (3081 answers it)
 *   10775 requestMapData                                    b kind, i area, i world, i value
 *   10777 sendMove / sendTarget                             b kind, i cell, i node, i value
 *   10778 requestByName                                     U name
 *   10779 sendViewItem                                      i playerId (answered by 10774, the worn items)
 *   10780 request(i,i)                                      i mapId, i pointId
 *   11265 sendOpenShop / requestShop / removeShopItem /     b op (1 open, 2 buy, 3 see a player's stall,
 *         buyStallItem / sendStallAction / sendShopState    5 remove, 6 close, 7 state), b index, i value
 *         (also the screens' price change: b 4, b index, i price); op 1 then U name, and b index x
 *         {b bag slot, s count, i price}
 *   7475  (DialogManager 101)                               op 4: the gem under the cursor into the hole
 *   11281 requestFriends (the own stall)                    b kind
 *   11298 sendRequestReply                                  i requestId, b answer
 *   11299 sendQuery / sendMentorReply / sendMasterRequest   b kind, i id (3: the 师徒 page's 遗弃 and 脱离 end
 *                                                           the relation with that role)
 *   11521 sendTalk                                          i playerId, b nodeType, i value, b index,
 *                                                           U name
 *         submitCommand (an NPC menu's entry chosen)         s row on the page, s rows scrolled, i 0
 *   11524 sendNodeAnswer                                    i playerId, b nodeType, i value, b answer
 *   11525 sendMenuChoice                                    i choice
 *   11526 sendNpcText                                       i npcId, b op, i target, b index, U text
 *   11527 sendNpcInput                                      i npcId, b op, i target, U text
 *   11528 sendMoneyMail                                     i npcId, b op, i target, b kind, i amount,
 *                                                           U to, U title, U body
 *   11529 sendItemMail                                      i npcId, b op, i target, b kind, l itemKey,
 *                                                           i itemCode, i amount, U to, U title, U body
 *   11530 sendNpcMail                                       i npcId, b op, i target, b kind, U to,
 *                                                           U title, U body
 *   11531 sendFormFields                                    s scriptId, b op, i target, b n, n x U
 *   11533 requestBag / requestBagItems / queueMessage /     i npcId, b kind, i function, z flag
 *         sendDelayed (an NPC function, e.g. 800000 mail;    800001: the mail form's 添加钱物, the bag and
 *         800001 mail with money or an item)                 its menu as a node of type 13)
 *   11558 loadBytes                                         s id
 *   11572 sendPromptReply                                   b answer
 *   11573 selectEntry                                       b index
 *   14851 sendPetInfo                                       i petId
 *   14852 sendPetCall                                       b op, i petId
 *   14854 renamePet                                         i petId, U name
 *   14856 sendPetItems                                      b op, i petId, b slot, i itemId
 *   14858 sendPetAction                                     s itemId, b accept
 *   14860 sendPetEvolve                                     i petId, b kind, i value
 *   14861 sendPetEvolveNow                                  i petId, b kind
 *   14867 sendPetSkills                                     i petId
 *   14871 requestOtherData (own pets)                       b kind, i start
 *   15107 sendAction (a point shop purchase)                i item id (code), b count (action)
 *   15110 requestRecharge (card)                            b server, U cardNo, U cardPassword,
 *                                                           i value, i amount, i channel, i kind
 *   15112 requestHome (the recharge menu)                   -
 *   15124 requestRecharge(b) (records)                      b kind
 *   15362 sendWorldHorn                                     U text
 *   15366 processQueue (ping)                               i count, l sentTime, U ""
 *   23042 requestTask (companion)                           b kind
 *   23811 trade (the screens' money: b 2, i tradeId,        b op, then per op:
 *         i amount)                                         1,5 request / 6,8 reply / refusal:
 *                                                           i playerId, i 0; 3 lock: i 0, i 0;
 *                                                           4 add: i targetId, i itemId, s position,
 *                                                           s count; 9 accept: i partnerId, i state;
 *                                                           10 put (sendTradeItem): i itemId,
 *                                                           s slot, s count, b tradeType;
 *                                                           11 remove: i itemId, i index
 *   23813 sendTradeList                                     i npcId
 *   23816 sendMail                                          U to, U title, U body
 *   23817 requestList() / requestMail() / requestMailList   b kind (0 own, 1 at an NPC), i npcId
 *   23818 deleteMail (DialogManager -36)                    i mailId (23817 answers)
 *   23825 setFlags                                          as 7683, from the settings page's 确定
 *   23826 sendText                                          b kind, i value
 *   23828 sendGmHelp                                        b category, U text
 *   23829 replyGm                                           U name, U text
 *   23830 sendRequestAction                                 b op (3 abandon the task), i taskId
 *   23840 sendRequest(b,b,b,b,b) (ranking table) /          b kind (1), b type, b ranking (the page's
 *         sendCharge (a sub-ranking from the page's 操作)      sub-ranking), b sub-ranking chosen, b its
 *                                                           entry (0 when none)
 *   23841 requestClear (ranking categories)                 b x 5
 *   23842 clear (ranking tab)                               -
 *   23845 requestExit (activities)                          b kind
 *   24322 sendRequest(b,b,U) / play(b,b,U) /                b kind, b list (1 friends, 2 blacklist,
 *         requestDefaultList                                3 enemies), U name
 *   24323 sendFriendRequest / sendNameAction                b op (2 add, 3 remove: DialogManager -31),
 *                                                           b list, U name
 *   24324 sendNameRequest                                   b op (1 the 婚姻 page's 设置恋人, 2 its 分手), U name
 *   24325 openList                                          U name
 *   24326 closeList                                         U name
 *   24327 submitDefault                                     -
 *   24328 queryByName                                       U name
 *   24833 sendDuel                                          i playerId, b op
 * </pre>
 */
public final class MessageManager {
    /**
     * Built on the first getInstance call. Most senders are static and use the instance only for
     * active and the connection calls.
     */
    private static MessageManager instance;

    /** Connected to a server; cleared by NetworkManager when the connection drops. */
    public boolean active;

    /** Login phase: 1 title, 3 logging in, 4 server list, 5 role select, 6 creating, 7 entering. */
    public static byte mode;
    /** 1 login, 2 register (the kind of the next 735). */
    public static byte loginType = 1;

    /**
     * At most one music player is held at a time; playMusic stops the previous one first.
     */
    private static Player music;

    /**
     * Lazily built; every call after the first returns the same object.
     */
    public static MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    private static DataOutputStream begin(int id) {
        // Makes sure the NetworkManager instance exists before the static beginPacket is called.
        NetworkManager.getInstance();
        // Every id in the table is below 32768, so the cast to short keeps each id unchanged.
        return NetworkManager.beginPacket((short) id);
    }

    private static void flush() {
        // Ends each request opened by begin: one begin, then the fields, then one flush.
        NetworkManager.getInstance().flushBuffer();
    }

    // ======================================================================================
    // the sender's state
    // ======================================================================================

    /**
     * The front end calls it with the login phase (1 title, 3 login, 4 server list, 5 role select,
     * 6 create, 7 enter); without a connection it opens the login connection. In the world the
     * panels call it with a bag tab, which is a request.
     */
    public static void setMode(int m) {
        // In the world (gameState 1) the argument is a bag tab sent as 7454. The login phase and
        // the connection are left alone.
        if (GameConfig2.gameState == 1) {
            try {
                begin(7454).writeByte(m);
                flush();
            } catch (IOException e) {
            }
            // Returns before the login-phase code, so a bag tab is never stored as the phase.
            return;
        }
        // Outside the world the value becomes the login phase. When no connection is active, this
        // call also opens the login connection.
        mode = (byte) m;
        if (!getInstance().active) {
            connectLogin();
        }
    }

    public static void setLoginType(int type) {
        loginType = (byte) type;
    }

    /**
     * The login server: the one saved from 756, else the code's address (or the app property that
     * replaces it, NetworkManager.loginServerAddress), host:port over a socket.
     */
    private static void connectLogin() {
        // A server saved in Settings wins over the built-in address. On that path, connect sets
        // active itself.
        if (Settings.serverAddress != null && Settings.serverAddress.length() > 0) {
            getInstance().connect(Settings.serverAddress, Settings.serverPort, (byte) 2);
            return;
        }
        String address = NetworkManager.loginServerAddress();
        // Everything from the first '/' on is dropped. For example, "host:8080/x" connects to
        // "host:8080", and an address with no '/' is used whole.
        int slash = address.indexOf('/');
        NetworkManager.getInstance().connect((byte) 2, slash < 0 ? address : address.substring(0, slash));
        // Set as soon as the connect call returns, before any reply arrives.
        getInstance().active = true;
    }

    /** Opens a connection of the given type to address:port. */
    public final void connect(String address, String port, int type) {
        // With a null or "" port, the address is used as given. Otherwise it becomes
        // "address:port", for example "host" and "8080" give "host:8080".
        NetworkManager.getInstance().connect((byte) type, port == null || port.length() == 0 ? address
                : new StringBuffer(address).append(":").append(port).toString());
        active = true;
    }

    /** After a reconnect or back at the title: the phase starts over, logins are logins again. */
    public static void reset() {
        // mode 0 is none of the login phases 1..7.
        mode = 0;
        loginType = 1;
    }

    /** One ping of the network test (GameLoopThread); the reply 15366 carries the times. */
    public final void processQueue() {
        GameConfig2.pingCount++;
        // Both counters rise before the write, so a ping whose write fails is still counted.
        GameConfig2.pingSent++;
        try {
            DataOutputStream out = begin(15366);
            out.writeInt(GameConfig2.pingCount);
            out.writeLong(System.currentTimeMillis());
            out.writeUTF("");
            flush();
        } catch (IOException e) {
        }
    }

    // ---- sound ----

    /** The background music (resource /music/bg.mid), looped. */
    public static void playMusic() {
        stopMusic();
        // The path must be a resource on the class path; if it is missing, music stays null and
        // nothing plays.
        music = createPlayer("/music/bg.mid");
        if (music != null) {
            try {
                // A loop count of -1 makes the player repeat until stopMusic.
                music.setLoopCount(-1);
                music.start();
            } catch (Exception e) {
                // On any failure music is cleared, so stopMusic then has nothing to stop.
                music = null;
            }
        }
    }

    public static void stopMusic() {
        if (music != null) {
            try {
                // Stop, then close to release the player. Errors are ignored, so music is always
                // cleared afterwards.
                music.stop();
                music.close();
            } catch (Exception e) {
            }
            music = null;
        }
    }

    /** A sound effect (resource /sound/&lt;id&gt;.mid). */
    public static void playSound(int id) {
        Player p = createPlayer(new StringBuffer("/sound/").append(id).append(".mid").toString());
        if (p != null) {
            try {
                // Each effect gets its own player, so effects can overlap. This listener closes
                // the player at the end of the media or on an error.
                p.addPlayerListener(new PlayerListener() {
                    public void playerUpdate(Player player, String event, Object data) {
                        if (PlayerListener.END_OF_MEDIA.equals(event) || PlayerListener.ERROR.equals(event)) {
                            player.close();
                        }
                    }
                });
                p.start();
            } catch (Exception e) {
                // A player that fails to start is closed here, since it never played.
                p.close();
            }
        }
    }

    private static Player createPlayer(String path) {
        try {
            // A missing resource gives null rather than an exception. Every failure ends as null,
            // so callers only check for null.
            InputStream in = MessageManager.class.getResourceAsStream(path);
            if (in == null) {
                return null;
            }
            return Manager.createPlayer(in, "audio/midi");
        } catch (Exception e) {
            return null;
        }
    }

    // ======================================================================================
    // generic writers
    // ======================================================================================

    private static void send0(int id) {
        // No fields. Neither begin nor flush declares IOException, so no catch is needed here.
        begin(id);
        flush();
    }

    private static void sendB(int id, int b) {
        // Every writer here swallows IOException. A failed write skips the flush and reports
        // nothing to the caller.
        try {
            // writeByte keeps only the low 8 bits: 200 goes out as 0xC8, which reads back as -56
            // when signed.
            begin(id).writeByte(b);
            flush();
        } catch (IOException e) {
        }
    }

    private static void sendI(int id, int i) {
        try {
            begin(id).writeInt(i);
            flush();
        } catch (IOException e) {
        }
    }

    private static void sendU(int id, String s) {
        try {
            begin(id).writeUTF(s);
            flush();
        } catch (IOException e) {
        }
    }

    private static void sendBI(int id, int b, int i) {
        // Field order on the wire follows the helper's name: b, then i.
        try {
            DataOutputStream out = begin(id);
            out.writeByte(b);
            out.writeInt(i);
            flush();
        } catch (IOException e) {
        }
    }

    private static void sendBU(int id, int b, String s) {
        try {
            DataOutputStream out = begin(id);
            out.writeByte(b);
            out.writeUTF(s);
            flush();
        } catch (IOException e) {
        }
    }

    private static void sendBII(int id, int b, int i1, int i2) {
        try {
            DataOutputStream out = begin(id);
            out.writeByte(b);
            out.writeInt(i1);
            out.writeInt(i2);
            flush();
        } catch (IOException e) {
        }
    }

    private static void sendBBI(int id, int b1, int b2, int i) {
        try {
            DataOutputStream out = begin(id);
            out.writeByte(b1);
            out.writeByte(b2);
            out.writeInt(i);
            flush();
        } catch (IOException e) {
        }
    }

    private static void sendBBU(int id, int b1, int b2, String s) {
        try {
            DataOutputStream out = begin(id);
            out.writeByte(b1);
            out.writeByte(b2);
            out.writeUTF(s);
            flush();
        } catch (IOException e) {
        }
    }

    private static void sendBBIIB(int id, int b1, int b2, int i1, int i2, int b3) {
        try {
            DataOutputStream out = begin(id);
            out.writeByte(b1);
            out.writeByte(b2);
            out.writeInt(i1);
            out.writeInt(i2);
            out.writeByte(b3);
            flush();
        } catch (IOException e) {
        }
    }

    private static void send5B(int id, int b1, int b2, int b3, int b4, int b5) {
        try {
            DataOutputStream out = begin(id);
            out.writeByte(b1);
            out.writeByte(b2);
            out.writeByte(b3);
            out.writeByte(b4);
            out.writeByte(b5);
            flush();
        } catch (IOException e) {
        }
    }

    private static void sendSSI(int id, int s1, int s2, int i) {
        try {
            DataOutputStream out = begin(id);
            // writeShort keeps only the low 16 bits: 70000 goes out as 4464.
            out.writeShort(s1);
            out.writeShort(s2);
            out.writeInt(i);
            flush();
        } catch (IOException e) {
        }
    }

    private static void sendBIII(int id, int b, int i1, int i2, int i3) {
        try {
            DataOutputStream out = begin(id);
            out.writeByte(b);
            out.writeInt(i1);
            out.writeInt(i2);
            out.writeInt(i3);
            flush();
        } catch (IOException e) {
        }
    }

    // ======================================================================================
    // login server
    // ======================================================================================

    public final void sendCredentials(String account, String password, int type) {
        try {
            DataOutputStream out = begin(735);
            // The kind is always 1 (login) here; register sends the other kind.
            out.writeByte(1);
            out.writeUTF(account);
            out.writeUTF(password);
            // The login type goes out as decimal text, for example 2 as "2", not as a byte.
            out.writeUTF(String.valueOf(type));
            flush();
        } catch (IOException e) {
        }
    }

    public final void register(String account, String password, String phone) {
        try {
            DataOutputStream out = begin(735);
            // The kind is loginType, so register sends kind 2 only after setLoginType(2).
            out.writeByte(loginType);
            out.writeUTF(account);
            out.writeUTF(password);
            out.writeUTF(phone);
            flush();
        } catch (IOException e) {
        }
        // Reset even when the write failed, so each setLoginType(2) covers one register call.
        loginType = 1;
    }

    /**
     * Every 736 carries three strings after the kind; callers pass "" for fields they do not use.
     */
    private static void sendAccount(int kind, String account, String password, String third) {
        try {
            DataOutputStream out = begin(736);
            out.writeByte(kind);
            out.writeUTF(account);
            out.writeUTF(password);
            out.writeUTF(third);
            flush();
        } catch (IOException e) {
        }
    }

    public static void bindPhone(String account, String password, String phone) {
        sendAccount(1, account, password, phone);
    }

    public static void recoverPassword(String account) {
        sendAccount(2, account, "", "");
    }

    public final void changePassword(String account, String password, String newPassword) {
        sendAccount(3, account, password, newPassword);
    }

    public static void requestAnnouncements() {
        send0(784);
    }

    public static void connectServer(String server) {
        sendU(750, server);
    }

    public static void requestRoleInfo() {
        send0(738);
    }

    public static void createRole(String name, int camp, int profession, int gender, int slot) {
        try {
            DataOutputStream out = begin(753);
            out.writeUTF(name);
            out.writeByte(camp);
            out.writeByte(profession);
            out.writeByte(gender);
            out.writeByte(slot);
            flush();
        } catch (IOException e) {
        }
    }

    public static void enterGame(int roleId) {
        // Saved before the request is written, so it is stored even if the send fails.
        Settings.saveConnectionType();
        sendI(751, roleId);
    }

    /** The carrier user id found by UserIdFetchThread. */
    public final void handleUserId(String userId) {
        sendU(5122, userId);
    }

    // ======================================================================================
    // entering the world
    // ======================================================================================

    public static void sendConnected() {
        // Sends whatever DataStore.sessionId holds at this moment; it must already be set when
        // this is called.
        sendI(780, DataStore.sessionId);
    }

    public static void sendLoginReady() {
        send0(10753);
    }

    public static void sendOption(int value) {
        sendB(3076, value);
    }

    public static void sendChatSettings(int world, int race, int area, int whisper) {
        try {
            DataOutputStream out = begin(7683);
            out.writeByte(world);
            out.writeByte(race);
            out.writeByte(area);
            out.writeByte(whisper);
            flush();
        } catch (IOException e) {
        }
    }

    public static void sendEnterReady() {
        send0(1025);
    }

    public static void sendQuery(int kind) {
        // The one-argument form sends id 0.
        sendBI(11299, kind, 0);
    }

    public static void sendQuery(int kind, int id) {
        sendBI(11299, kind, id);
    }

    public static void requestLoad() {
        send0(10754);
    }

    // ======================================================================================
    // chat, mail, relations
    // ======================================================================================

    public static void sendChat(String text, int channel, String name) {
        try {
            DataOutputStream out = begin(7681);
            out.writeByte(channel);
            // A null name goes out as ""; writeUTF would throw on null.
            out.writeUTF(name == null ? "" : name);
            out.writeUTF(text);
            flush();
        } catch (IOException e) {
        }
    }

    public static void sendWorldHorn(String text) {
        sendU(15362, text);
    }

    public static void deleteMail(int mailId) {
        sendI(23818, mailId);
    }

    public static void sendMail(String to, String title, String body) {
        try {
            DataOutputStream out = begin(23816);
            out.writeUTF(to);
            out.writeUTF(title);
            out.writeUTF(body);
            flush();
        } catch (IOException e) {
        }
    }

    public static void requestList() {
        // requestList() and requestMail() write the same bytes: kind 0, npcId 0. requestList(3
        // args) and requestMail(3 args) send 7426 and 7429 instead.
        sendBI(23817, 0, 0);
    }

    public static void requestMail() {
        sendBI(23817, 0, 0);
    }

    public static void requestMailList(int npcId) {
        // Kind 1 means the list at an NPC; npcId names that NPC.
        sendBI(23817, 1, npcId);
    }

    public static void sendText(int kind, int value) {
        sendBI(23826, kind, value);
    }

    public static void sendRequest(int kind, int list, String name) {
        sendBBU(24322, kind, list, name);
    }

    public static void play(int kind, int list, String name) {
        sendBBU(24322, kind, list, name);
    }

    public static void requestDefaultList() {
        // Kind 1, list 1 (friends), with an empty name.
        sendBBU(24322, 1, 1, "");
    }

    public static void sendFriendRequest(int op, int list, String name) {
        sendBBU(24323, op, list, name);
    }

    public static void sendNameAction(int op, int list, String name) {
        sendBBU(24323, op, list, name);
    }

    public static void sendNameRequest(int op, String name) {
        sendBU(24324, op, name);
    }

    public static void openList(String name) {
        sendU(24325, name);
    }

    public static void closeList(String name) {
        sendU(24326, name);
    }

    public static void submitDefault() {
        send0(24327);
    }

    public static void queryByName(String name) {
        sendU(24328, name);
    }

    public static void requestByName(String name) {
        sendU(10778, name);
    }

    public static void sendViewPlayer(String name) {
        // Looks up by name: kind 2 with id 0.
        requestPlayerInfo(2, 0, name);
    }

    public static void sendViewItem(int playerId) {
        sendI(10779, playerId);
    }

    public static void requestPlayerInfo(int kind, int id, String name) {
        try {
            DataOutputStream out = begin(10774);
            out.writeByte(kind);
            out.writeInt(id);
            out.writeUTF(name);
            // Read when the request is sent, so the byte is whatever mode the screen has at that
            // moment.
            out.writeByte(CharacterScreen.getInstance().getMode());
            flush();
        } catch (IOException e) {
        }
    }

    public static void requestActorInfo(int kind, int actorId) {
        // Looks up by id, with an empty name in place of the string field.
        requestPlayerInfo(kind, actorId, "");
    }

    public static void sendGmHelp(int category, String text) {
        sendBU(23828, category, text);
    }

    public static void replyGm(String name, String text) {
        try {
            DataOutputStream out = begin(23829);
            out.writeUTF(name);
            out.writeUTF(text);
            flush();
        } catch (IOException e) {
        }
    }

    public static void sendRequestAction(int op, int id) {
        sendBI(23830, op, id);
    }

    public static void selectEntry(int index) {
        sendB(11573, index);
    }

    public static void sendPromptReply(int answer) {
        sendB(11572, answer);
    }

    public static void sendRequestReply(int requestId, int answer) {
        try {
            DataOutputStream out = begin(11298);
            out.writeInt(requestId);
            out.writeByte(answer);
            flush();
        } catch (IOException e) {
        }
    }

    public static void sendMentorReply(int kind, int id) {
        sendBI(11299, kind, id);
    }

    public static void sendMasterRequest(int kind, int id) {
        sendBI(11299, kind, id);
    }

    public static void requestTask(int kind) {
        sendB(23042, kind);
    }

    public static void sendDuel(int playerId, int op) {
        try {
            DataOutputStream out = begin(24833);
            out.writeInt(playerId);
            out.writeByte(op);
            flush();
        } catch (IOException e) {
        }
    }

    // ======================================================================================
    // team and guild
    // ======================================================================================

    public static void sendTeamInvite(String name) {
        sendU(3074, name);
    }

    public static void sendDialogReply(int answer) {
        sendB(3076, answer);
    }

    public static void sendLeaveTeam() {
        send0(3077);
    }

    public static void sendTeamAction(int op, int memberId) {
        sendBI(3078, op, memberId);
    }

    public static void requestGuild(int kind, int page, int value) {
        sendBBI(2564, kind, page, value);
    }

    public static void requestPage(int kind, int page, int value) {
        sendBBI(2564, kind, page, value);
    }

    public static void sendAddMember(String name) {
        sendU(2565, name);
    }

    public static void sendGuildInfo(int kind, int page, int value) {
        sendBBI(2568, kind, page, value);
    }

    public static void sendGuildAction(int action, int memberId) {
        sendBI(2567, action, memberId);
    }

    // ======================================================================================
    // bag, equipment, items
    // ======================================================================================

    public static void requestSettings(int kind, int page, int start) {
        sendBBI(7426, kind, page, start);
    }

    public static void requestEquipment(int kind, int page, int start) {
        sendBBI(7426, kind, page, start);
    }

    public static void requestList(int kind, int page, int start) {
        sendBBI(7426, kind, page, start);
    }

    public static void requestBagPage(int kind, int page, int start) {
        sendBBI(7426, kind, page, start);
    }

    public static void requestItems(int kind, int page, int start) {
        sendBBI(7427, kind, page, start); // the shortcut-key page's 药水 tab, which 7427 fills
    }

    public static void requestStore(int kind, int page, int start) {
        sendBBI(7427, kind, page, start);
    }

    public static void requestTreasures(int kind, int page, int start) {
        sendBBI(7427, kind, page, start);
    }

    public static void requestMail(int kind, int page, int start) {
        sendBBI(7429, kind, page, start);
    }

    public static void requestPotions(int kind, int page, int start) {
        sendBBI(7429, kind, page, start);
    }

    public static void requestRank(int kind, int page, int start) {
        sendBBI(7430, kind, page, start);
    }

    public static void requestQuestItems(int kind, int page, int start) {
        sendBBI(7430, kind, page, start);
    }

    public static void requestSkills(int kind, int page, int start, int filter, int sub) {
        sendBBIIB(7444, kind, page, start, filter, sub);
    }

    public static void requestSpecialItems(int kind, int page, int start, int filter, int sub) {
        sendBBIIB(7444, kind, page, start, filter, sub);
    }

    public static void requestItemsFiltered(int kind, int page, int start, int filter, int sub) {
        sendBBIIB(7444, kind, page, start, filter, sub);
    }

    /** The gem list of the inlay screen. */
    public static void request(int kind, int page, int start, int filter, int sub) {
        sendBBIIB(7464, kind, page, start, filter, sub);
    }

    public static void sendGemPrompt() {
        send0(7465);
    }

    public static void requestOtherData(int kind, int start) {
        sendBI(14871, kind, start);
    }

    public static void sendItemAction(int op, int index, int itemId) {
        sendBII(7428, op, index, itemId);
    }

    public static void sendConsumableAction(int op, int index, int itemId) {
        sendBII(7432, op, index, itemId);
    }

    public static void sendMaterialAction(int op, int index, int itemId) {
        sendBII(7433, op, index, itemId);
    }

    public static void sendEquipAction(int op, int index, int itemId) {
        sendBII(7434, op, index, itemId);
    }

    public static void sendUseAction(int op, int index, int itemId) {
        sendBII(7439, op, index, itemId);
    }

    public static void sendStorageAction(int op, int index, int itemId) {
        sendBII(7442, op, index, itemId);
    }

    public static void sendPetItemAction(int op, int index, int itemId, int petId, int slot) {
        try {
            DataOutputStream out = begin(7438);
            out.writeByte(op);
            out.writeInt(index);
            out.writeInt(itemId);
            out.writeInt(petId);
            out.writeByte(slot);
            flush();
        } catch (IOException e) {
        }
    }

    public static void sendItemTransfer(int op, int index, int itemId, int target, int slot) {
        try {
            DataOutputStream out = begin(7441);
            out.writeByte(op);
            out.writeInt(index);
            out.writeInt(itemId);
            out.writeInt(target);
            out.writeByte(slot);
            flush();
        } catch (IOException e) {
        }
    }

    public static void sendItemRemove(int op, int itemId) {
        sendBI(7450, op, itemId);
    }

    public static void sendRequest(int kind, int value) {
        try {
            // sendRequest is overloaded by argument count onto three ids: 3 arguments send 24322,
            // 2 send 7453, 5 send 23840.
            DataOutputStream out = begin(7453);
            out.writeByte(kind);
            out.writeByte(value);
            flush();
        } catch (IOException e) {
        }
    }

    public static void requestItemLink(int itemId) {
        sendI(7462, itemId);
    }

    public static void requestSocket(int storage, int op, int itemId, int slot) {
        try {
            DataOutputStream out = begin(7475);
            out.writeByte(storage);
            out.writeByte(op);
            out.writeInt(itemId);
            out.writeByte(slot);
            flush();
        } catch (IOException e) {
        }
    }

    public static void sendEmpty() {
        send0(7476);
    }

    public static void inlaySkillBook(int bookId, int index) {
        try {
            DataOutputStream out = begin(1057);
            out.writeInt(bookId);
            out.writeByte(index);
            flush();
        } catch (IOException e) {
        }
    }

    public final void requestItemAction(int itemId, int op, int price, boolean flag) {
        try {
            DataOutputStream out = begin(6658);
            out.writeInt(itemId);
            out.writeByte(op);
            out.writeInt(price);
            // The boolean goes out as one byte, 1 or 0.
            out.writeByte(flag ? 1 : 0);
            flush();
        } catch (IOException e) {
        }
    }

    // ---- list and menu actions (one layout: short, short, int) ----

    public final void sendListAction(int a, int b, int c) {
        // request(3 ints), send, sendCount and sendQuantity write exactly these bytes to 6659 as
        // well.
        sendSSI(6659, a, b, c);
    }

    /** The NPC page's 确定: the row chosen on the page and the rows scrolled past; the next node answers (11521). */
    public final void submitCommand(int a, int b, int c) {
        // Same id as sendTalk but a different layout: s, s, i here against i, b, i, b, U there.
        sendSSI(11521, a, b, c);
    }

    public final void request(int a, int b, int c) {
        // Overloads of request go to different ids by argument count: 3 to 6659, 5 to 7464, 2 to
        // 10780.
        sendSSI(6659, a, b, c);
    }

    public final void send(int a, int b, int c) {
        sendSSI(6659, a, b, c);
    }

    public final void sendCount(int a, int b, int c) {
        sendSSI(6659, a, b, c);
    }

    public final void sendQuantity(int a, int b, int c) {
        sendSSI(6659, a, b, c);
    }

    // ---- NPC functions (one layout: npc, kind, function, flag) ----

    private static void sendNpcFunction(int npcId, int kind, int function, boolean flag) {
        try {
            DataOutputStream out = begin(11533);
            out.writeInt(npcId);
            out.writeByte(kind);
            out.writeInt(function);
            out.writeByte(flag ? 1 : 0);
            flush();
        } catch (IOException e) {
        }
    }

    public static void requestBag(int npcId, int kind, int function, boolean flag) {
        // requestBag and queueMessage pass flag through; requestBagItems and sendDelayed always
        // send flag 0.
        sendNpcFunction(npcId, kind, function, flag);
    }

    public final void requestBagItems(int npcId, int kind, int function) {
        sendNpcFunction(npcId, kind, function, false);
    }

    public static void queueMessage(int npcId, int kind, int function, boolean flag) {
        sendNpcFunction(npcId, kind, function, flag);
    }

    public final void sendDelayed(int npcId, int kind, int function) {
        sendNpcFunction(npcId, kind, function, false);
    }

    // ---- NPC dialogue nodes ----

    public static void sendTalk(int playerId, int nodeType, int value, int index, String name) {
        try {
            DataOutputStream out = begin(11521);
            out.writeInt(playerId);
            out.writeByte(nodeType);
            out.writeInt(value);
            out.writeByte(index);
            out.writeUTF(name);
            flush();
        } catch (IOException e) {
        }
    }

    public static void sendNodeAnswer(int playerId, int nodeType, int value, int answer) {
        try {
            DataOutputStream out = begin(11524);
            out.writeInt(playerId);
            out.writeByte(nodeType);
            out.writeInt(value);
            out.writeByte(answer);
            flush();
        } catch (IOException e) {
        }
    }

    public static void sendMenuChoice(int choice) {
        sendI(11525, choice);
    }

    /**
     * The shared head of 11526..11530: i npcId, b op, i target. It throws rather than catching, so
     * the caller's catch covers the whole request. The caller writes the rest and flushes.
     */
    private static DataOutputStream beginNpc(int id, int npcId, int op, int target) throws IOException {
        DataOutputStream out = begin(id);
        out.writeInt(npcId);
        out.writeByte(op);
        out.writeInt(target);
        return out;
    }

    public static void sendNpcText(int npcId, int op, int target, int index, String text) {
        try {
            DataOutputStream out = beginNpc(11526, npcId, op, target);
            out.writeByte(index);
            out.writeUTF(text);
            flush();
        } catch (IOException e) {
        }
    }

    public static void sendNpcInput(int npcId, int op, int target, String text) {
        try {
            beginNpc(11527, npcId, op, target).writeUTF(text);
            flush();
        } catch (IOException e) {
        }
    }

    public static void sendMoneyMail(int npcId, int op, int target, int kind, int amount, String to, String title, String body) {
        try {
            DataOutputStream out = beginNpc(11528, npcId, op, target);
            out.writeByte(kind);
            out.writeInt(amount);
            out.writeUTF(to);
            out.writeUTF(title);
            out.writeUTF(body);
            flush();
        } catch (IOException e) {
        }
    }

    public static void sendItemMail(int npcId, int op, int target, int kind, long itemKey, int itemCode, int amount, String to, String title, String body) {
        try {
            DataOutputStream out = beginNpc(11529, npcId, op, target);
            out.writeByte(kind);
            out.writeLong(itemKey);
            out.writeInt(itemCode);
            out.writeInt(amount);
            out.writeUTF(to);
            // A null title or body goes out as ""; writeUTF would throw on null.
            out.writeUTF(title == null ? "" : title);
            out.writeUTF(body == null ? "" : body);
            flush();
        } catch (IOException e) {
        }
    }

    public static void sendNpcMail(int npcId, int op, int target, int kind, String to, String title, String body) {
        try {
            DataOutputStream out = beginNpc(11530, npcId, op, target);
            out.writeByte(kind);
            out.writeUTF(to);
            out.writeUTF(title);
            out.writeUTF(body);
            flush();
        } catch (IOException e) {
        }
    }

    public static void sendFormFields(int scriptId, int op, int target, String[] fields) {
        try {
            DataOutputStream out = begin(11531);
            out.writeShort(scriptId);
            out.writeByte(op);
            out.writeInt(target);
            // The count is one byte, so it matches fields.length only up to 255 (127 if read
            // signed). fields itself must not be null.
            out.writeByte(fields.length);
            for (int i = 0; i < fields.length; i++) {
                // Null fields go out as "", so the count and the strings stay in step.
                out.writeUTF(fields[i] == null ? "" : fields[i]);
            }
            flush();
        } catch (IOException e) {
        }
    }

    public static void loadBytes(int id) {
        try {
            // The id goes out as a short and keeps only its low 16 bits.
            begin(11558).writeShort(id);
            flush();
        } catch (IOException e) {
        }
    }

    // ======================================================================================
    // tasks, skills, hotbar, settings
    // ======================================================================================

    public static void requestQuestInfo(int kind, int questId) {
        sendBI(3856, kind, questId);
    }

    public static void sendTeleportTo(int kind, int questId) {
        sendBI(3850, kind, questId);
    }

    public static void submitSelection(int playerId, int flag, int count, int choice) {
        try {
            DataOutputStream out = begin(3857);
            out.writeInt(playerId);
            out.writeByte(flag);
            out.writeInt(count);
            out.writeInt(choice);
            flush();
        } catch (IOException e) {
        }
    }

    /** Accepting (true) a task offered without a reward choice. */
    public static void submitSelection(int playerId, int flag, int count, boolean accept) {
        // true sends choice 1, false sends choice 0.
        submitSelection(playerId, flag, count, accept ? 1 : 0);
    }

    public static void requestActivityInfo(int activityId) {
        sendI(3859, activityId);
    }

    public static void stopTrack(int kind, int page, int value) {
        sendBBI(3843, kind, page, value);
    }

    public static void clearEntries() {
        send0(3592);
    }

    /** A step of the hero; the others on the map see it as 1032. */
    public static void sendStep(int direction) {
        try {
            DataOutputStream out = begin(1032);
            // Always one step per request: n = 1, then its direction.
            out.writeByte(1);
            out.writeByte(direction);
            flush();
        } catch (IOException e) {
        }
    }

    /** The hero strikes its target with a skill; the server answers 7190, 7186 and 7185. */
    public static void sendAttack(int skillId, int targetType, int targetId) {
        try {
            DataOutputStream out = begin(7190);
            out.writeInt(skillId);
            out.writeByte(targetType);
            out.writeInt(targetId);
            flush();
        } catch (IOException e) {
        }
    }

    public static void sendSkillRequest(int kind, int skillId) {
        try {
            DataOutputStream out = begin(3588);
            // The kind is a full int here, not a byte.
            out.writeInt(kind);
            out.writeInt(skillId);
            flush();
        } catch (IOException e) {
        }
    }

    public static void syncSlot(int kind, int id, int slot) {
        try {
            DataOutputStream out = begin(1042);
            out.writeByte(kind);
            out.writeInt(id);
            out.writeByte(slot);
            flush();
        } catch (IOException e) {
        }
    }

    public static void setFlags(int world, int race, int area, int whisper) {
        try {
            DataOutputStream out = begin(23825);
            out.writeByte(world);
            out.writeByte(race);
            out.writeByte(area);
            out.writeByte(whisper);
            flush();
        } catch (IOException e) {
        }
    }

    /** A system setting (sound choice and mode of the settings panel). */
    public static void play(int sound, int soundMode) {
        // A different request from play(kind, list, name), which sends 24322.
        try {
            DataOutputStream out = begin(1049);
            out.writeByte(sound);
            out.writeByte(soundMode);
            flush();
        } catch (IOException e) {
        }
    }

    public static void playEffect(int kind, int value) {
        sendBI(1050, kind, value);
    }

    public static void sendAction(int code, int action) {
        try {
            DataOutputStream out = begin(15107);
            out.writeInt(code);
            out.writeByte(action);
            flush();
        } catch (IOException e) {
        }
    }

    // ======================================================================================
    // map and movement
    // ======================================================================================

    public static void requestMapData(int kind, int area, int world, int value) {
        sendBIII(10775, kind, area, world, value);
    }

    public static void sendMove(int kind, int cell, int node, int value) {
        sendBIII(10777, kind, cell, node, value);
    }

    public static void sendTarget(int kind, int cell, int node, int value) {
        sendBIII(10777, kind, cell, node, value);
    }

    public static void request(int mapId, int pointId) {
        try {
            // The two-argument request sends only mapId and pointId, each as an int.
            DataOutputStream out = begin(10780);
            out.writeInt(mapId);
            out.writeInt(pointId);
            flush();
        } catch (IOException e) {
        }
    }

    public static void sendTeleport(int kind) {
        sendB(1040, kind);
    }

    public static void requestServer(int kind, int areaId) {
        try {
            DataOutputStream out = begin(10497);
            out.writeByte(kind);
            out.writeByte(areaId);
            flush();
        } catch (IOException e) {
        }
    }

    /** The answer to the dungeon mode question (10499): 1 enters in the mode offered, 0 stays. */
    public static void sendDungeonMode(int answer, int mode) {
        try {
            DataOutputStream out = begin(10499);
            out.writeByte(answer);
            // mode goes out as a short, matching the first short of 10499.
            out.writeShort(mode);
            flush();
        } catch (IOException e) {
        }
    }

    // ======================================================================================
    // stall, trade, duel
    // ======================================================================================

    private static void sendStall(int op, int index, int value) {
        try {
            DataOutputStream out = begin(11265);
            out.writeByte(op);
            out.writeByte(index);
            out.writeInt(value);
            flush();
        } catch (IOException e) {
        }
    }

    /** Opens the stall: b 1, b n, i 0, U name, n x {b bag slot, s count, i price} (the goods listed here). */
    public static void sendOpenShop() {
        try {
            java.util.Vector goods = new java.util.Vector();
            // Without shopItems the stall still opens, with zero goods and the name.
            if (GameContext.getInstance().shopItems != null) {
                java.util.Enumeration e = GameContext.getInstance().shopItems.elements();
                while (e.hasMoreElements()) {
                    // Every element of shopItems must be a SaveData, or this cast throws.
                    SaveData item = (SaveData) e.nextElement();
                    if (item.onSale) {
                        goods.addElement(item);
                    }
                }
            }
            DataOutputStream out = begin(11265);
            out.writeByte(1);
            // A byte count, so it must match the number of goods written below.
            out.writeByte(goods.size());
            // An int 0 fills the value field of 11265's common layout before the name.
            out.writeInt(0);
            // A null stall name goes out as "".
            out.writeUTF(CharacterScreen.getInstance().message == null ? "" : CharacterScreen.getInstance().message);
            for (int i = 0; i < goods.size(); i++) {
                SaveData item = (SaveData) goods.elementAt(i);
                // Byte, short, int: the bag slot, the count and the price. Each value keeps only
                // the low bits its width allows.
                out.writeByte(item.sourcePosition);
                out.writeShort(item.count);
                out.writeInt(item.price);
                // Flags are cleared only for goods already written. If a write fails midway, the
                // rest keep their flags.
                item.onSale = item.newlyAdded = false; // listed now: the server holds them
            }
            flush();
        } catch (IOException e) {
        }
    }

    /** The stall of the player locked (GameContext.targetId): 11285 answers. */
    public static void requestShop() {
        // Op 3 with index 0. The value field carries the locked player's id.
        sendStall(3, 0, GameContext.getInstance().targetId);
    }

    /** Buys the goods in stall slot index of the player ownerId. */
    public static void buyStallItem(int index, int ownerId) {
        // Op 2: the index names the stall slot, and the value field names its owner.
        sendStall(2, index, ownerId);
    }

    public static void removeShopItem(int index) {
        sendStall(5, index, 0);
    }

    public static void sendStallAction(int op) {
        // Index and value are 0; only op changes, for example 6 to close.
        sendStall(op, 0, 0);
    }

    public static void sendShopState(int state) {
        // Op 7: the state rides in the index byte, so it is limited to one byte.
        sendStall(7, state, 0);
    }

    public static void requestFriends(int kind) {
        sendB(11281, kind);
    }

    public static void sendTradeRequest(int op, int playerId) {
        // Request, reply and refusal write the same bytes: b op, i playerId, i 0. Only op tells
        // them apart (1 and 5, 6 and 8).
        sendBII(23811, op, playerId, 0);
    }

    public static void sendTradeReply(int op, int playerId) {
        sendBII(23811, op, playerId, 0);
    }

    public static void sendTradeRefusal(int op, int playerId) {
        sendBII(23811, op, playerId, 0);
    }

    public static void sendTradeLock() {
        // Lock: op 3, with both ints 0.
        sendBII(23811, 3, 0, 0);
    }

    public static void sendTradeAccept(int partnerId, int state) {
        sendBII(23811, 9, partnerId, state);
    }

    public static void sendTradeRemove(int itemId, int index) {
        // Op 11: itemId first, then index, each as an int.
        sendBII(23811, 11, itemId, index);
    }

    public static void sendTradeAddItem(int targetId, int itemId, int position, int count) {
        try {
            DataOutputStream out = begin(23811);
            out.writeByte(4);
            out.writeInt(targetId);
            out.writeInt(itemId);
            out.writeShort(position);
            out.writeShort(count);
            flush();
        } catch (IOException e) {
        }
    }

    public static void sendTradeItem(int tradeType, int itemId, int slot, int count) {
        try {
            DataOutputStream out = begin(23811);
            // Op 10. tradeType is the first parameter but goes out last, after slot and count.
            out.writeByte(10);
            out.writeInt(itemId);
            out.writeShort(slot);
            out.writeShort(count);
            out.writeByte(tradeType);
            flush();
        } catch (IOException e) {
        }
    }

    public static void sendTradeList(int npcId) {
        sendI(23813, npcId);
    }

    // ======================================================================================
    // pets
    // ======================================================================================

    public static void sendPetInfo(int petId) {
        sendI(14851, petId);
    }

    public static void sendPetCall(int op, int petId) {
        sendBI(14852, op, petId);
    }

    public static void renamePet(int petId, String name) {
        try {
            DataOutputStream out = begin(14854);
            out.writeInt(petId);
            out.writeUTF(name);
            flush();
        } catch (IOException e) {
        }
    }

    public static void sendPetItems(int op, int petId, int slot, int itemId) {
        try {
            DataOutputStream out = begin(14856);
            out.writeByte(op);
            out.writeInt(petId);
            out.writeByte(slot);
            out.writeInt(itemId);
            flush();
        } catch (IOException e) {
        }
    }

    public static void sendPetAction(int itemId, int accept) {
        try {
            DataOutputStream out = begin(14858);
            // The item id goes out as a short: ids above 32767 wrap, for example 40000 becomes
            // -25536.
            out.writeShort(itemId);
            out.writeByte(accept);
            flush();
        } catch (IOException e) {
        }
    }

    public static void sendPetEvolve(int petId, int kind, int value) {
        try {
            DataOutputStream out = begin(14860);
            out.writeInt(petId);
            out.writeByte(kind);
            out.writeInt(value);
            flush();
        } catch (IOException e) {
        }
    }

    public static void sendPetEvolveNow(int petId, int kind) {
        try {
            DataOutputStream out = begin(14861);
            out.writeInt(petId);
            out.writeByte(kind);
            flush();
        } catch (IOException e) {
        }
    }

    public static void sendPetSkills(int petId) {
        sendI(14867, petId);
    }

    // ======================================================================================
    // mall, recharge, ranking, activities
    // ======================================================================================

    public static void requestHome() {
        send0(15112);
    }

    public static void requestRecharge(int kind) {
        sendB(15124, kind);
    }

    public static void requestRecharge(int server, String cardNo, String cardPassword, int value, int amount, int channel, int kind) {
        try {
            DataOutputStream out = begin(15110);
            out.writeByte(server);
            out.writeUTF(cardNo);
            out.writeUTF(cardPassword);
            out.writeInt(value);
            out.writeInt(amount);
            out.writeInt(channel);
            out.writeInt(kind);
            flush();
        } catch (IOException e) {
        }
    }

    public static void sendCharge(int kind, int chargeId, int target, int type, int index) {
        // sendCharge and the five-argument sendRequest write the same five bytes to 23840.
        send5B(23840, kind, chargeId, target, type, index);
    }

    public static void sendRequest(int kind, int requestType, int rankType, int a, int b) {
        send5B(23840, kind, requestType, rankType, a, b);
    }

    public static void requestClear(int kind, int a, int b, int c, int d) {
        // Five bytes, in argument order, all keeping only their low 8 bits.
        send5B(23841, kind, a, b, c, d);
    }

    public static void clear() {
        send0(23842);
    }

    public static void requestExit(int kind) {
        sendB(23845, kind);
    }
}
