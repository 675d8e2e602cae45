package stub;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * The small world of the stand-in server: accounts and their roles, one map with a few NPCs and
 * monsters, a dungeon map with none, and the players in them. {@link #handle} reads one request
 * (the layouts of the client's request table in MessageManager) and writes the replies that the
 * client's readers read (PacketDispatcher, PacketHandler, PacketReaders, Actor.readData). Resource
 * ids stay within those that src/main/resources ships (1 and 2 of each numeric folder, and the
 * fallback NPC look 37).
 */
public final class World {

    static final class Account {
        final int id;
        final String name;
        String password;
        String phone = "";
        /** Roles by slot 0..2. */
        final Map<Integer, Role> roles = new LinkedHashMap<>();

        Account(int id, String name, String password) {
            this.id = id;
            this.name = name;
            this.password = password;
        }
    }

    static final class Role {
        final int id;
        final String name;
        final byte camp, profession, gender;
        short level = 1;
        /** The map the role is on: MAP_ID, or DUNGEON_ID once it entered the dungeon (unstuck leads back). */
        short map = MAP_ID;
        byte tileX = 5, tileY = 5, direction = 2;
        /** The modes of the role's runs into the dungeon, the first first (its records, 10497). */
        final List<Integer> dungeonRuns = new ArrayList<>();
        int hp = 100, maxHp = 100, mp = 50, maxMp = 50;
        int exp, money = 1000;
        /** The bag tab on show: the packet it was asked with (7426 装备, 7427 药水, 7430 材料, 7429 任务, 7444 宝物). */
        int bagPage = 7426;
        /** Bag slot -> item; equipment slot (the item's type 1..3) -> item. */
        final Map<Integer, Item> bag = new TreeMap<>(), equipped = new TreeMap<>();
        /** Hotbar: per slot {kind (0 empty, 1 system shortcut, 2 skill, 3 bag item), id}. */
        final int[][] hotbar = new int[26][2];
        /** Names on the friends (1), blacklist (2) and enemies (3) lists; index 0 unused. */
        final List<List<String>> lists = new ArrayList<>();
        /** Mail: {id, from, title, body, time, read ("1" once listed), attached item's code ("0" none), its count ("0" once taken)}. */
        final List<String[]> mail = new ArrayList<>();
        /** Task id -> finished. */
        final Map<Integer, Boolean> tasks = new TreeMap<>();
        /** The team this role is in (shared by its members; the first is the leader), or null. */
        List<Role> team;
        /** Whether the leader made this role the team's assistant (3078 op 3). */
        boolean assistant;
        /** The role this one trades with (23811), or null; its offer: money and items by bag slot; locked. */
        Role tradeWith;
        int tradeMoney;
        boolean tradeLocked, tradeConfirmed;
        /** The items on offer: bag slot -> count. */
        final Map<Integer, Integer> tradeItems = new TreeMap<>();
        /** Who invited this role into a team, until it answers. */
        Role invitedBy;
        /** The chat rows the role hears (7683, 23825): world, race, area, private. */
        final boolean[] chatOn = {true, true, true, true};
        /** The role's guild (its name, founded at the guild master), and a guild invite not yet answered. */
        String guild;
        Role guildAsk;
        /** The role's post in its guild (2564, 2562): 0 none, 1 member, 2 vice leader, 3 leader. */
        byte guildPost;
        /** Master and apprentices (11299); who asked this role to be master (2) or apprentice (1), until it answers. */
        Role master, mentorAsk;
        /** The role's lover (24324 1, set on both sides), or null. */
        Role lover;
        final List<Role> apprentices = new ArrayList<>();
        /** The role's pets (14870, 14871): every role starts with one. */
        final List<Item> pets = new ArrayList<>(Arrays.asList(new Item(1, 1, "Slime pup", 0, 0, 0, 1, "A pet.")));
        /** Points for the point shop: only a paid recharge brings them, and the stand-in takes none. */
        int points;
        /** The role's warehouse: warehouse slot -> item (the Elder's 存入 and 取出). */
        final Map<Integer, Item> stored = new TreeMap<>();
        /** The role's stall (11265): its goods by stall slot, their prices, its name; open or not. */
        final Map<Integer, Item> stall = new TreeMap<>();
        final Map<Integer, Integer> stallPrices = new TreeMap<>();
        String stallName = "";
        boolean stalling;
        /** The NPC whose shop is open (its goods answer 6659), or 0. */
        int shopNpc;
        /** Skill levels by skill id (1 Slash, 2 Fireball, 3 Toughness), and the skill points spent on them (3588). */
        final int[] skillLevels = {0, 1, 1, 1};
        int skillPointsSpent;
        /** The role fought in a duel (24833), or null, and when its time is up. */
        Role duelWith;
        long duelUntil;
        /** Auto-fight (7200), turned on and off by using the battle charm. */
        boolean autoFight;
        /** The NPC whose menu (11521 type 11) the role has open, and its entries' values. */
        int menuNpc;
        int[] menu = new int[0];
        /** The NPC whose 邮寄钱物 page (11533 800001) is open: its choice (6659) asks for the recipient. */
        int mailNpc;
        /** The NPC's list page open, whose menu sends 6659 (the Merchant's -12 skills and 12 gifts, 16 the mailbox, 17 the exchange), or 0; its NPC; the mailbox's page on show. */
        int listPage, listNpc, mailboxPage;
        /** The Merchant's skills that the role learned and his gifts that it took (off his lists). */
        final List<Integer> skillsLearned = new ArrayList<>(), giftsTaken = new ArrayList<>();
        /** Whether the system's welcome is in the mailbox (put there at its first visit). */
        boolean welcomed;
        /** The exchange's offers (EXCHANGES) the role has taken: each is taken once. */
        final List<Integer> exchanged = new ArrayList<>();

        Role(int id, String name, byte camp, byte profession, byte gender) {
            this.id = id;
            this.name = name;
            this.camp = camp;
            this.profession = profession;
            this.gender = gender;
            for (int i = 0; i < 4; i++) {
                lists.add(new ArrayList<>());
            }
            hotbar[0] = new int[] {2, 1};
            hotbar[1] = new int[] {2, 2};
        }

        /** Whether the role hears a line of a channel: world (1), race (10), area (2) and private (0) by its chat rows. */
        boolean hears(int channel) {
            int row = channel == 1 ? 0 : channel == 10 ? 1 : channel == 2 ? 2 : channel == 0 ? 3 : -1;
            return row < 0 || chatOn[row];
        }
    }

    /** An item: a template of the catalogue, or a stack of one in a bag. */
    static final class Item {
        final int id, price;
        /** type: index of GameConfig2.itemTypeNames (1 weapon, 2 armour, 4 potion, 6 task...). */
        final byte icon, type, quality;
        final String name, text;
        short count;
        /** The holes of arms and armour (0 none, 1 open and empty, 2..4 a gem); none for other items. */
        final byte[] sockets;

        Item(int id, int icon, String name, int type, int quality, int price, int count, String text) {
            this.sockets = new byte[type >= 1 && type <= 3 ? SOCKETS : 0];
            this.id = id;
            this.icon = (byte) icon;
            this.name = name;
            this.type = (byte) type;
            this.quality = (byte) quality;
            this.price = price;
            this.count = (short) count;
            this.text = text;
        }

        Item copy(int newId, int newCount) {
            return new Item(newId, icon, name, type, quality, price, newCount, text);
        }
    }

    /** A monster of the map: it strikes back when struck, dies, and comes back RESPAWN_MS later. */
    static final class Mob {
        final int id, level, maxHp, attack, exp;
        final String name;
        final byte col, row;
        int hp;
        long deadUntil;

        Mob(int id, String name, int level, int col, int row, int maxHp, int attack, int exp) {
            this.id = id;
            this.name = name;
            this.level = level;
            this.col = (byte) col;
            this.row = (byte) row;
            this.hp = this.maxHp = maxHp;
            this.attack = attack;
            this.exp = exp;
        }
    }

    static final long RESPAWN_MS = 5000;
    /** The professions' names (1..4), as the client names them. */
    static final String[] JOBS = {"", "\u6218\u58eb", "\u65a5\u5019", "\u6cd5\u5e08", "\u7267\u5e08"};
    /** The guild posts' names (2564's post: 0 none, 1 member, 2 vice leader, 3 leader), as the guild page names them. */
    static final String[] GUILD_POSTS = {"", "\u5e2e\u4f17", "\u526f\u5e2e\u4e3b", "\u5e2e\u4e3b"};
    /** A duel (24834 2): a notice every DUEL_NOTICE seconds, DUEL_COUNTDOWN seconds before it starts, DUEL_LENGTH long. */
    static final int DUEL_NOTICE = 10, DUEL_COUNTDOWN = 3, DUEL_LENGTH = 60;

    /** The one open server of the server list. */
    static final short SERVER_ID = 1;
    static final String SERVER_NAME = "Stand-in";
    static final short MAP_ID = 1;
    /** The dungeon, a map of its own that the Gatekeeper (NPC 37, the shipped fallback look) sends roles into. */
    static final short DUNGEON_ID = 2;
    static final int GATEKEEPER = 37;
    static final int MAP_COLS = 20, MAP_ROWS = 20;
    static final int BAG_SIZE = 24;
    /** The map's area on the world map (node 1 of 1), and the map as node MAP_ID of its area map. */
    static final byte WORLD_NODE = 1;

    /** The item catalogue by id (icons are prop 1 and 2). */
    static final Item[] ITEMS = {null, new Item(1, 1, "Herb", 4, 0, 10, 1, "Restores 50 HP."),
        new Item(2, 2, "Iron Sword", 1, 1, 100, 1, "Attack +8."), new Item(3, 1, "Leather Armor", 2, 1, 80, 1, "Defence +6."),
        new Item(4, 2, "Wolf Fang", 6, 2, 0, 1, "A trophy."),
        new Item(5, 1, "Ruby", 5, 2, 50, 1, "A gem: Attack +2."),
        new Item(6, 2, "World Horn", 4, 1, 0, 1, "Speaks to the whole world."),
        new Item(7, 2, "Battle Charm", 4, 1, 0, 1, "Use: the hero fights by himself; use again to stop."),
        new Item(8, 1, "Teleport Scroll", 4, 1, 20, 1, "Takes the hero to a task's NPC (the task page's 传送).")};
    /** Tasks {id, level, item to carry, exp, money, NPC} and {name, description, target}. */
    static final int[][] TASKS = {null, {1, 1, 1, 50, 100, 2}, {2, 1, 2, 100, 50, 2}};
    static final String[][] TASK_TEXTS = {null, {"Herbal remedy", "The elder needs a herb from the merchant.", "Carry 1 Herb"},
        {"A proper blade", "Show the elder an iron sword.", "Carry 1 Iron Sword"}};
    /** NPCs of the map: {id (npc resource), col, row}; 1 keeps the shop, 2 gives tasks, 3 founds guilds, the gatekeeper leads into the dungeon. */
    static final int[][] NPCS = {{1, 8, 4}, {2, 10, 7}, {3, 3, 6}, {GATEKEEPER, 4, 10}};
    static final String[] NPC_NAMES = new String[GATEKEEPER + 1];
    static {
        NPC_NAMES[1] = "Merchant";
        NPC_NAMES[2] = "Elder";
        NPC_NAMES[3] = "Guild master";
        NPC_NAMES[GATEKEEPER] = "Gatekeeper";
    }
    /** The longest guild name the guild master takes (the name form's limit). */
    static final int GUILD_NAME_MAX = 6;
    /** The Merchant's skills {id, icon, category (0 Combat, 1 Spirit), passive} with {name, text}, and his gifts (catalogue items). */
    static final int[][] MERCHANT_SKILLS = {{11, 1, 0, 0}, {12, 2, 0, 0}, {13, 1, 1, 1}};
    static final String[][] MERCHANT_SKILL_TEXTS = {{"Parry", "Turns a blow aside."}, {"Rally", "Lifts the team's spirits."},
        {"Iron will", "Fear does not take hold."}};
    static final int[] GIFT_ITEMS = {1, 5};
    /** The merchant's goods and their stock. */
    final List<Item> shop = new ArrayList<>(Arrays.asList(ITEMS[1].copy(1, 99), ITEMS[2].copy(2, 5), ITEMS[3].copy(3, 5), ITEMS[8].copy(8, 20)));
    private int nextItemId = 5000, nextMailId = 1;
    /** The monsters of the map. */
    final List<Mob> mobs = Arrays.asList(new Mob(1, "Slime", 1, 15, 8, 30, 8, 40), new Mob(2, "Wolf", 3, 16, 12, 60, 14, 70));

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final List<Session> players = new ArrayList<>();
    /** Ends the duels whose time is up. */
    private final Timer timer = new Timer("stand-in duels", true);
    /** Guild name -> guild level (1..3). */
    final Map<String, Integer> guildLevels = new LinkedHashMap<>();
    /** The gold to raise a guild from level 1 and 2 (2564 ints), the member caps at levels 1..3 (2564 shorts from level 2). */
    static final int[] GUILD_COSTS = {200, 400};
    static final short[] GUILD_CAPS = {50, 80, 120};
    private int nextAccountId = 1;
    private int nextRoleId = 1000;
    /** Where the client is sent by 751; the server that owns this world sets it. */
    String host = "127.0.0.1";
    int port = GameServer.DEFAULT_PORT;

    public Account addAccount(String name, String password) {
        Account a = new Account(nextAccountId++, name, password);
        accounts.put(name, a);
        return a;
    }

    /** One packet from the client: its short id, then its body. */
    void handle(Session s, byte[] packet) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet));
        int id = in.readShort();
        switch (id) {
            case 667: { // quick start: a new account with a made-up name
                in.readUTF();
                in.readInt();
                in.readUTF();
                String name = "guest" + nextAccountId;
                String password = Integer.toString(100000 + nextAccountId * 7919 % 900000);
                addAccount(name, password);
                DataOutputStream out = s.begin(783);
                out.writeUTF(name);
                out.writeUTF(password);
                out.writeUTF("Account " + name + ", password " + password);
                s.end();
                break;
            }
            case 735: { // b kind (1 login, 2 register), U account, U password, U extra
                byte kind = in.readByte();
                String name = in.readUTF();
                String password = in.readUTF();
                String extra = in.readUTF();
                Account a = accounts.get(name);
                if (kind == 2) {
                    if (a != null) {
                        message(s, "Account already exists");
                        break;
                    }
                    a = addAccount(name, password);
                    a.phone = extra;
                } else if (a == null || !a.password.equals(password)) {
                    message(s, "Wrong account or password");
                    break;
                }
                s.account = a;
                DataOutputStream out = s.begin(735);
                out.writeInt(a.id);
                out.writeUTF("t" + a.id);
                out.writeByte(1);
                out.writeByte(1); // order
                out.writeShort(SERVER_ID);
                out.writeUTF(SERVER_NAME);
                out.writeByte(1); // open
                out.writeByte(1); // status
                s.end();
                break;
            }
            case 736: { // b kind (1 bind phone, 2 recover, 3 change), U account, U password, U third
                byte kind = in.readByte();
                Account a = accounts.get(in.readUTF());
                String password = in.readUTF();
                String third = in.readUTF();
                if (a == null || (kind != 2 && !a.password.equals(password))) {
                    message(s, "Wrong account or password");
                } else if (kind == 1) {
                    a.phone = third;
                    message(s, "Phone bound");
                } else if (kind == 2) {
                    message(s, a.phone.equals(third) || third.isEmpty() ? "Password: " + a.password : "Phone does not match");
                } else {
                    a.password = third;
                    message(s, "Password changed");
                }
                break;
            }
            case 784: {
                DataOutputStream out = s.begin(784);
                out.writeByte(1);
                out.writeShort(1);
                out.writeUTF("Welcome to the stand-in server.");
                s.end();
                break;
            }
            case 1041: // change of character: the role leaves the world, the account's roles follow as on a server pick
                leave(s);
                s.role = null;
                s.begin(1041);
                s.end();
            case 750: { // U server: the account's roles on it
                if (id == 750) {
                    in.readUTF();
                }
                if (s.account == null) {
                    break;
                }
                DataOutputStream out = s.begin(750);
                out.writeShort(0);
                out.writeByte(s.account.roles.size());
                for (Integer slot : s.account.roles.keySet()) {
                    out.writeByte(slot);
                }
                for (Role r : s.account.roles.values()) {
                    writeRole(out, r);
                }
                s.end();
                break;
            }
            case 738: { // areas and zones of the role screens: none
                DataOutputStream out = s.begin(738);
                out.writeShort(0);
                out.writeShort(0);
                s.end();
                break;
            }
            case 753: { // U name, b camp, b profession, b gender, b slot
                String name = in.readUTF();
                byte camp = in.readByte();
                byte profession = in.readByte();
                byte gender = in.readByte();
                byte slot = in.readByte();
                if (s.account == null) {
                    break;
                }
                if (s.account.roles.containsKey((int) slot) || roleNamed(name) != null) {
                    message(s, "Name taken or slot in use");
                    break;
                }
                // the create screen's choices count from 0; a role's camp, profession and gender from 1
                Role r = new Role(nextRoleId++, name, (byte) (camp + 1), (byte) (profession + 1), (byte) (gender + 1));
                give(r, 1, 3);
                give(r, 2, 1);
                give(r, 5, 2); // two gems to inlay
                give(r, 6, 3); // three world horns
                give(r, 7, 1); // its use turns auto-fight on and off (7200)
                give(r, 4, 1); // a trophy for the 任务 tab
                r.equipped.put(2, ITEMS[3].copy(nextItemId++, 1));
                s.account.roles.put((int) slot, r);
                DataOutputStream out = s.begin(753);
                out.writeByte(slot);
                writeRole(out, r);
                s.end();
                break;
            }
            case 611: { // i roleId
                int roleId = in.readInt();
                if (s.account != null && s.account.roles.values().removeIf(r -> r.id == roleId)) {
                    DataOutputStream out = s.begin(752);
                    out.writeInt(roleId);
                    s.end();
                }
                break;
            }
            case 751: { // i roleId: the game server is this one
                int roleId = in.readInt();
                if (s.account == null) {
                    break;
                }
                for (Role r : s.account.roles.values()) {
                    if (r.id == roleId) {
                        s.role = r;
                    }
                }
                if (s.role == null) {
                    break;
                }
                DataOutputStream out = s.begin(751);
                out.writeInt(s.role.id);
                out.writeUTF("http://" + host + ":" + port);
                out.writeUTF("/game");
                out.writeUTF("socket://" + host + ":" + port);
                s.end();
                break;
            }
            case 780: { // i sessionId: a new connection of an entering role
                int sessionId = in.readInt();
                attach(s, sessionId); // the role it names (an HTTP session of an earlier entry may have another)
                DataOutputStream out = s.begin(780);
                out.writeUTF("");
                out.writeByte(1);
                out.writeUTF("Tip: the map is small.");
                s.end();
                break;
            }
            case 10753: // ready to load: the scene, its players and the hero
            case 10754: { // unstuck (脱离卡) and reload: the same, from the (meadow) map's start
                if (s.role == null) {
                    break;
                } else if (id == 10754 && s.role.hp <= 0) { // the dead are not moved (1040 revives them)
                    send(s, 23809, "bUb", 1, "The dead cannot be moved", 0); // over the loading box
                    break;
                }
                if (id == 10754) {
                    s.role.tileX = 5;
                    s.role.tileY = 5;
                    s.role.map = MAP_ID;
                }
                writeScene(s);
                break;
            }
            case 7681: { // b channel, U name, U text: 0 private, 3 team, 4 guild, others everyone
                byte channel = in.readByte();
                String to = in.readUTF();
                String text = in.readUTF();
                if (s.role == null) {
                    break;
                }
                for (Session p : new ArrayList<>(players)) {
                    boolean hears = channel == 0 ? p == s || p.role.name.equals(to) && p.role.hears(0)
                            : channel == 3 ? s.role.team != null && s.role.team.contains(p.role)
                            : channel == 4 ? s.role.guild != null && s.role.guild.equals(p.role.guild) : p == s || p.role.hears(channel);
                    if (!hears) {
                        continue;
                    }
                    DataOutputStream out = p.begin(7681);
                    out.writeByte(channel);
                    out.writeUTF(s.role.name);
                    if (channel == 0) {
                        out.writeUTF(to);
                    }
                    out.writeUTF(text);
                    p.end();
                }
                if (channel == 0 && sessionOf(roleNamed(to)) == null) {
                    tip(s, to + " is not online");
                }
                break;
            }
            default:
                if (s.role != null) {
                    play(s, id, in);
                }
                break;
        }
    }

    /** The requests of a role in the world (the jobs after entering); fields as in MessageManager's table. */
    private void play(Session s, int id, DataInputStream in) throws IOException {
        Role r = s.role;
        respawn();
        switch (id) {
            case 7683: // b world, b race, b area, b private (1 on): the chat rows the role hears, at entry
            case 23825: // the same, from the settings page
                for (int i = 0; i < r.chatOn.length; i++) {
                    r.chatOn[i] = in.readByte() == 1;
                }
                break;
            case 1025: // entered: attributes, hotbar, skills, money, tasks, the map's NPCs and monsters, point shop
                writeAttributes(s);
                writeSkills(s); // before the hotbar, whose skill slots bind to the skills by id
                writeHotbar(s);
                send(s, 1027, "bi", 0, r.money);
                writeTasks(s);
                for (int[] npc : NPCS) {
                    send(s, 11554, "sibbU", MAP_ID, npc[0], npc[1], npc[2], NPC_NAMES[npc[0]]);
                }
                writeNpcMarks(s);
                List<Mob> alive = new ArrayList<>();
                for (Mob m : mobs) {
                    if (m.hp > 0) {
                        alive.add(m);
                    }
                }
                writeMobs(s, alive);
                writePointShop(s);
                break;
            case 7465: // the prices of holes and the like (打孔 asks once)
                writeCosts(s);
                break;
            case 7475: { // b storage, b op (1 make a hole), i itemId, b hole
                int storage = in.readByte();
                int op = in.readByte(), itemId = in.readInt(), hole = in.readByte();
                Integer at = op == 1 ? slotOf(r.bag, itemId) : Integer.valueOf(storage); // 剥离 and 镶嵌 name the arm by its bag slot
                Item item = at == null ? null : r.bag.get(at);
                boolean inRange = item != null && hole >= 0 && hole < item.sockets.length;
                if (op == 1 && inRange && item.sockets[hole] == 0
                        && r.money >= HOLE_COSTS[hole]) {
                    item.sockets[hole] = 1;
                    r.money -= HOLE_COSTS[hole];
                    send(s, 1027, "bi", 0, -HOLE_COSTS[hole]); // 1027 carries the change
                    writeBag(s, 7426);
                    send(s, 7476, "bU", 1, "打孔成功");
                } else if (op == 2 && inRange && item.sockets[hole] >= 2) { // 剥离: the gem back in the bag
                    item.sockets[hole] = 1;
                    give(r, 5, 1);
                    writeBag(s, 7426);
                    send(s, 7476, "bU", 1, "剥离成功");
                } else if (op == 3 && count(r, ITEMS[5].name) > 0) { // 镶嵌 asked: the client confirms (dialog 101)
                    send(s, 7475, "b", 1);
                } else if (op == 4 && inRange && item.sockets[hole] == 1
                        && count(r, ITEMS[5].name) > 0 && r.money >= HOLE_COSTS[hole]) { // 镶嵌 confirmed: the hole holds a whole gem (3)
                    item.sockets[hole] = 3;
                    take(r, ITEMS[5].name, 1);
                    r.money -= HOLE_COSTS[hole];
                    send(s, 1027, "bi", 0, -HOLE_COSTS[hole]);
                    writeBag(s, 7426);
                    send(s, 7476, "bU", 1, "镶嵌成功");
                } else {
                    send(s, 7476, "bU", 0, op == 1 ? "无法打孔" : "操作失败");
                }
                break;
            }
            case 7476: // 镶嵌 with no gem under the cursor
                send(s, 7476, "bU", 0, "请选择宝石");
                break;
            case 7464: { // the gems to inlay, read as page 39's items (7444), from cell 0: the locked page's cursor stays put
                Map<Integer, Item> gems = new TreeMap<>();
                for (Item it : r.bag.values()) {
                    if (it.type == 5) {
                        gems.put(gems.size(), it);
                    }
                }
                writeItems(s, 7444, gems, "Gems");
                break;
            }
            case 1042: { // b kind (0 clears), i id, b slot
                int[] slot = {in.readByte(), in.readInt()};
                int at = in.readByte();
                if (at >= 0 && at < 26) {
                    for (int i = 0; slot[0] != 0 && i < 26; i++) { // a skill or item sits in one slot only
                        if (r.hotbar[i][0] == slot[0] && r.hotbar[i][1] == slot[1]) {
                            r.hotbar[i] = new int[] {0, 0};
                        }
                    }
                    r.hotbar[at] = slot;
                }
                writeHotbar(s);
                break;
            }
            case 7426: case 7427: case 7429: case 7430: case 7444: // b kind, b page, i start: a bag tab
                writeBag(s, r.bagPage = id);
                if (id == 7426) {
                    writeItems(s, 7425, r.equipped, "Equipment");
                }
                break;
            case 7428: // b op, i index, i itemId: the potions page's 使用: a potion, the world horn or the battle charm
            case 7432: // b op, i index, i itemId: drink a potion, or use the battle charm
            case 7434: // b op, i index, i itemId: put on from the bag, or take off
            case 7450: { // b op, i itemId: throw away
                in.readByte();
                int itemId = in.readInt();
                itemId = id == 7450 ? itemId : in.readInt();
                Integer slot = slotOf(r.bag, itemId), worn = slotOf(r.equipped, itemId);
                Item item = slot == null ? null : r.bag.get(slot);
                if (id == 7450 && item != null) {
                    r.bag.remove(slot);
                    tip(s, item.name + " thrown away");
                } else if ((id == 7428 || id == 7432) && item != null && item.name.equals(ITEMS[6].name)) {
                    send(s, 15363, "i", item.count); // the horn's form (the horns left)
                    break;
                } else if (id != 7434 && item != null && item.name.equals(ITEMS[7].name)) {
                    r.autoFight = !r.autoFight; // the client then locks and strikes the monsters by itself
                    send(s, 7200, "b", r.autoFight ? 1 : 0);
                } else if (id != 7434 && item != null && item.type == 4) {
                    r.hp = Math.min(r.maxHp, r.hp + 50);
                    take(r, item.name, 1);
                } else if (id == 7434 && item != null && item.type >= 1 && item.type <= 3) {
                    Item old = r.equipped.put((int) item.type, r.bag.remove(slot));
                    if (old != null) {
                        r.bag.put(slot, old);
                    }
                } else if (id == 7434 && worn != null && freeSlot(r) >= 0) {
                    r.bag.put(freeSlot(r), r.equipped.remove(worn));
                } else if (item == null && worn == null) { // not held (a hotbar key's item gone to the warehouse)
                    tip(s, "You have no such item");
                    break;
                } else {
                    break;
                }
                writeItems(s, 7425, r.equipped, "Equipment");
                writeBag(s, r.bagPage);
                writeAttributes(s);
                break;
            }
            case 11533: { // i npcId, b kind, i function, z flag: an NPC's function (800000 mail)
                int npcId = in.readInt();
                in.readByte();
                int function = in.readInt();
                if (function == MAILBOX) { // the mailbox's page again, after a mail is deleted or read (its NPC's menu stays)
                    writeMailbox(s, npcId);
                    break;
                }
                r.menuNpc = 0; // the menu that 11521 answers is this NPC's, if it has one
                r.mailNpc = r.listPage = 0;
                if (function == MAIL) {
                    // the mail form's 添加钱物: the bag, and the two things to mail (the page's item menu)
                    r.mailNpc = npcId;
                    writeBag(s, 7426);
                    DataOutputStream out = s.begin(11521);
                    put(out, "biUbib" + "iUs" + "iUs" + "bbb", 13, 0, NPC_NAMES[npcId], 0, 0, 2, 0, "\u90ae\u5bc4\u7269\u54c1", 0,
                            1, "\u90ae\u5bc4\u91d1\u94b1", 0, 0, 0, r.bag.size());
                    for (Map.Entry<Integer, Item> e : r.bag.entrySet()) {
                        writeItem(out, e.getKey(), e.getValue(), r.profession);
                        out.writeInt(0);
                    }
                    s.end();
                } else if (npcId == GATEKEEPER || npcId == 3) {
                    // the NPC's menu of one entry (its dungeon, or the guild to found), which 11521 answers, then that entry
                    r.menuNpc = npcId;
                    send(s, 11521, "biUbib" + "iUs", 11, 0, NPC_NAMES[npcId], 0, 0, 1, npcId == 3 ? 1 : 0,
                            npcId == 3 ? "Found a guild" : "Slime cave", 0);
                    writeNpcEntry(s, npcId);
                } else if (npcId == 1) {
                    // the NPC's menu (type 11, the dialogue's root that the way back returns to), then its shop
                    writeMenu(s, npcId);
                    writeTaskNode(s, npcId, SHOP);
                } else {
                    writeMenu(s, npcId);
                }
                break;
            }
            case 11521: { // s row, s rows scrolled, i 0: the entry chosen on the NPC's menu (SHOP, WAREHOUSE, SKILLS, GIFTS, MAIL, MAILBOX, EXCHANGE or a task)
                int entry = in.readShort() + in.readShort();
                r.listPage = 0;
                if (r.menuNpc == GATEKEEPER || r.menuNpc == 3) {
                    writeNpcEntry(s, r.menuNpc);
                    break;
                } else if (r.menuNpc == 0 || entry < 0 || entry >= r.menu.length) {
                    break;
                }
                if (r.menu[entry] == MAIL) {
                    // the mail office: a menu node of function 800001, whose entry opens the mail form (-42) on the client
                    send(s, 11521, "biUbib" + "iUs", 11, 0, NPC_NAMES[r.menuNpc], 0, MAIL, 1, MAIL, "\u5199\u90ae\u4ef6", 0);
                } else if (r.menu[entry] == SKILLS || r.menu[entry] == GIFTS) {
                    writeListNode(s, r.menu[entry] == SKILLS ? -12 : 12);
                } else if (r.menu[entry] == MAILBOX) {
                    r.mailboxPage = 0;
                    writeMailbox(s, r.menuNpc);
                } else if (r.menu[entry] == EXCHANGE) {
                    writeExchange(s, r.menuNpc);
                } else {
                    writeTaskNode(s, r.menuNpc, r.menu[entry]);
                }
                break;
            }
            case 11526: { // i npcId, b kind, i target, b index, U text: the guild master founds a guild of the typed name
                int npcId = in.readInt();
                in.readByte();
                in.readInt();
                in.readByte();
                String name = in.readUTF().trim();
                if (npcId != 3) {
                    break;
                } else if (r.guild != null) {
                    tip(s, "You are in a guild already");
                } else if (name.isEmpty() || name.length() > GUILD_NAME_MAX) {
                    tip(s, "A guild name takes 1 to " + GUILD_NAME_MAX + " characters");
                } else if (guildLevels.containsKey(name)) {
                    tip(s, "That guild exists already");
                } else {
                    r.guild = name;
                    r.guildPost = 3;
                    guildLevels.put(name, 1);
                    for (Session p : players) {
                        send(p, 2566, "ibU", r.id, 1, name);
                    }
                    writeAttributes(s);
                }
                break;
            }
            case 6659: { // s shop slot, s 0, i count: buy from the open shop (s 1: sell bag slot)
                int slot = in.readShort();
                int op = in.readShort();
                int count = in.readInt();
                if (r.listPage == 16) { // the mailbox's menu: s kind (0 take the item, 1 page up, 2 page down, 3 delete), s row on the page
                    int at = r.mail.size() - 1 - r.mailboxPage * MAILBOX_PAGE - op; // the newest first
                    String[] m = at >= 0 && at < r.mail.size() ? r.mail.get(at) : null;
                    if (slot == 1 || slot == 2) {
                        r.mailboxPage += slot == 1 ? -1 : 1;
                        writeMailbox(s, r.listNpc);
                    } else if (m != null && slot == 0 && !m[7].equals("0")) {
                        if (give(r, Integer.parseInt(m[6]), Integer.parseInt(m[7]))) {
                            m[7] = "0";
                            writeBag(s, 7426);
                        } else {
                            tip(s, "The bag is full");
                        }
                    } else if (m != null && slot == 3) { // off the list by its id (6662 b flag, b 1, i id)
                        r.mail.remove(at);
                        send(s, 6662, "bbi", 16, 1, Integer.parseInt(m[0]));
                    }
                    break;
                } else if (r.listPage == 17) { // the exchange's 兑换: s 1, s the offer's row: the materials for the item (6662 b flag, b 0, i row)
                    List<Integer> offers = offers(r);
                    int[] o = op >= 0 && op < offers.size() ? EXCHANGES[offers.get(op)] : null;
                    if (o == null || count(r, ITEMS[o[1]].name) < o[2]) {
                        tip(s, "Not enough materials");
                    } else if (freeSlot(r) < 0) {
                        tip(s, "The bag is full");
                    } else {
                        take(r, ITEMS[o[1]].name, o[2]);
                        give(r, o[0], 1);
                        r.exchanged.add(offers.get(op));
                        send(s, 6662, "bbi", 17, 0, op);
                        writeBag(s, 7426);
                    }
                    break;
                }
                if (r.mailNpc != 0) {
                    // the 邮寄钱物 page's choice (s its entry: 0 an item, 1 money): the recipient's name form
                    // (type 23: kind, target, caption, min, max), sent back as 11529 (the item's slot) or 11528 (the money)
                    send(s, 11521, "biUbib" + "iUs" + "Ubb", 23, 0, NPC_NAMES[r.mailNpc], slot, count, 1, 0, "Mail", 0,
                            "\u8bf7\u8f93\u5165\u6536\u4ef6\u4eba", 2, 6);
                    r.mailNpc = 0;
                    break;
                }
                if (r.listPage != 0) {
                    // the Merchant's list page (s its action, s the row as listed): the skill learned or the gift
                    // taken goes off the list (6662: b the node's flag, b 0, i the row)
                    List<Integer> ids = listIds(r, r.listPage);
                    if (op < 0 || op >= ids.size()) {
                        tip(s, "Nothing there");
                    } else if (r.listPage == 12 && !give(r, ids.get(op), 1)) {
                        tip(s, "The bag is full");
                    } else {
                        (r.listPage == -12 ? r.skillsLearned : r.giftsTaken).add(ids.get(op));
                        send(s, 6662, "bbi", 1, 0, op);
                        if (r.listPage == 12) {
                            writeBag(s, r.bagPage);
                        }
                        tip(s, (r.listPage == -12 ? "Learned " + MERCHANT_SKILL_TEXTS[ids.get(op) - 11][0] : "Took " + ITEMS[ids.get(op)].name));
                    }
                    break;
                }
                if (op == 10 || op == 3 || op >= 21 && op <= 25) { // 取出 a warehouse slot, 存入 a bag slot (i count of the stack)
                    Map<Integer, Item> from = op == 10 ? r.stored : r.bag, to = op == 10 ? r.bag : r.stored;
                    int free = 0;
                    while (to.containsKey(free)) {
                        free++;
                    }
                    if (r.shopNpc == 0 || !from.containsKey(slot)) {
                        tip(s, "Nothing there");
                    } else if (free >= (op == 10 ? BAG_SIZE : 16)) {
                        tip(s, op == 10 ? "The bag is full" : "The warehouse is full");
                    } else {
                        Item part = count > 0 && count < from.get(slot).count ? from.get(slot).copy(nextItemId++, count) : null;
                        if (part != null) {
                            from.get(slot).count -= count;
                        }
                        to.put(free, part != null ? part : from.remove(slot));
                        writeBag(s, 7426);
                        writeShopNode(s, r.shopNpc, 21);
                    }
                    break;
                }
                if (op == 1) {
                    Item sold = r.shopNpc == 0 ? null : r.bag.get(slot);
                    if (sold == null || count <= 0 || count > sold.count) {
                        tip(s, "Nothing to sell");
                    } else {
                        sold.count -= count;
                        if (sold.count == 0) {
                            r.bag.remove(slot);
                        }
                        r.money += Math.max(1, sold.price / 2) * count;
                        send(s, 1027, "bi", 2, Math.max(1, sold.price / 2) * count);
                        writeBag(s, 7426);
                        writeShopNode(s, r.shopNpc, 0);
                    }
                    break;
                }
                Item goods = r.shopNpc == 0 || slot < 0 || slot >= shop.size() ? null : shop.get(slot);
                if (goods == null || count <= 0 || count > goods.count) {
                    tip(s, "Not in stock");
                } else if (goods.price * count > r.money) {
                    tip(s, "Not enough money");
                } else if (!give(r, goods.id, count)) {
                    tip(s, "The bag is full");
                } else {
                    goods.count -= count;
                    r.money -= goods.price * count;
                    for (Session p : players) {
                        if (p.role.shopNpc == r.shopNpc) {
                            send(p, 6658, "bs", slot, goods.count);
                        }
                    }
                    send(s, 1027, "bi", 2, -goods.price * count);
                    writeBag(s, 7426);
                    writeProgress(s, goods.id);
                    writeShopNode(s, r.shopNpc, 0);
                }
                break;
            }
            case 10775: // b kind (0 the area map, 5 another area's), i area, i world, i value
                in.readByte();
                in.readInt();
                put(s.begin(10775), "bUbssssb" + "sssUss", 1, "area1", WORLD_NODE, MAP_COLS * 16, MAP_ROWS * 16, 0, 0, 1,
                        MAP_COLS * 8, MAP_ROWS * 8, MAP_ID, "Meadow", MAP_COLS * 8, MAP_ROWS * 8 - 12);
                s.end();
                break;
            case 10777: { // b kind (1 view, 2 enter, 3 find an NPC, 4 the world map, 7 route to an NPC), i cell, i node, i value
                byte kind = in.readByte();
                int cell = in.readInt();
                if (kind == 1) {
                    send(s, 10776, "sU", cell, "Meadow: a merchant, an elder, slimes and wolves.");
                } else if (kind == 2) {
                    tip(s, "You are already here");
                } else if (kind == 3) {
                    DataOutputStream out = s.begin(10777);
                    put(out, "ss", cell, cell == MAP_ID ? NPCS.length : 0);
                    for (int i = 0; cell == MAP_ID && i < NPCS.length; i++) {
                        put(out, "iUUbss", NPCS[i][0], NPC_NAMES[NPCS[i][0]], "", 0, NPCS[i][1], NPCS[i][2]);
                    }
                    s.end();
                } else if (kind == 4) {
                    send(s, 10784, "bUssssb" + "bUss", 0, "world1", 240, 320, 0, 0, 1, WORLD_NODE, "Meadow lands", 120, 160);
                } else {
                    tip(s, "No way there");
                }
                break;
            }
            case 3588: { // i kind (1 upgrade, 2 洗点), i skillId: a level up for a skill point, or the points back; 3588 answers with the skill
                int kind = in.readInt();
                int skill = in.readInt();
                if (kind == 2 && skill >= 1 && skill <= 3) { // 洗点: the skill back to level 1, its points to spend again
                    r.skillPointsSpent -= r.skillLevels[skill] - 1;
                    r.skillLevels[skill] = 1;
                } else if (skill < 1 || skill > 3 || r.skillLevels[skill] >= 5 || skillPoints(r) < 1) {
                    tip(s, "Cannot upgrade that skill");
                    break;
                } else {
                    r.skillLevels[skill]++;
                    r.skillPointsSpent++;
                }
                DataOutputStream out = s.begin(3588);
                put(out, "bU", skill < 3 ? 1 : 2, SKILL_NAMES[skill]);
                putSkill(out, r, skill);
                s.end();
                break;
            }
            case 7190: { // i skillId, b targetType, i targetId: the hero strikes a monster, which strikes back, or the role fought in a duel
                int skill = in.readInt();
                byte targetType = in.readByte();
                int target = in.readInt();
                int damage = 10 + r.level * 2 + (r.equipped.containsKey(1) ? 8 : 0) + (skill == 2 ? 5 : 0);
                if (targetType == 2) {
                    strikeInDuel(r, target, damage, skill);
                    break;
                }
                respawn();
                Mob m = null;
                for (Mob o : mobs) {
                    m = o.id == target ? o : m;
                }
                if (m == null || m.hp <= 0 || r.hp <= 0) {
                    break;
                }
                m.hp = Math.max(0, m.hp - damage);
                for (Session p : players) { // the blow (attacker, defender, effect skill/<skill>) and the hit points
                    send(p, 7190, "bibiss", 2, r.id, 3, m.id, skill, skill);
                    send(p, 7186, "biiibb", 3, m.id, m.hp, -damage, 1, 0);
                }
                if (m.hp == 0) {
                    m.deadUntil = System.currentTimeMillis() + RESPAWN_MS;
                    for (Session p : players) {
                        send(p, 7185, "bib", 3, m.id, 4);
                    }
                    r.exp += m.exp;
                    send(s, 1028, "biii", 1, m.exp, r.exp, r.level * 100);
                    if (r.exp >= r.level * 100) { // level up: 1026 to everyone, the new attributes to the hero
                        r.exp -= r.level * 100;
                        r.level++;
                        r.hp = r.maxHp += 20;
                        r.mp = r.maxMp += 10;
                        for (Session p : players) {
                            send(p, 1026, "isiis", r.id, r.level, r.maxHp, r.maxMp, skillPoints(r));
                        }
                        writeAttributes(s);
                    }
                    break;
                }
                int hit = Math.max(1, m.attack - (5 + r.level + (r.equipped.containsKey(2) ? 6 : 0)) / 2);
                r.hp = Math.max(0, r.hp - hit);
                for (Session p : players) {
                    send(p, 7190, "bibiss", 3, m.id, 2, r.id, 1, 1);
                    send(p, 7186, "biiibb", 2, r.id, r.hp, -hit, 1, 0);
                    if (r.hp == 0) {
                        send(p, 7185, "bib", 2, r.id, 4);
                    }
                }
                break;
            }
            case 1032: { // b n, n x b direction: the hero's steps, seen by the others (1032)
                byte[] dirs = new byte[in.readByte()];
                in.readFully(dirs);
                for (byte d : dirs) {
                    r.tileX += d == 3 ? -1 : d == 4 ? 1 : 0;
                    r.tileY += d == 1 ? -1 : d == 2 ? 1 : 0;
                    r.direction = d;
                }
                for (Session p : players) { // i id, b 0, b n, n x direction, then the end pose: b phase 0 (stand), b facing
                    if (p != s && dirs.length > 0 && p.role.map == r.map) {
                        DataOutputStream out = p.begin(1032);
                        put(out, "ibb", r.id, 0, dirs.length);
                        out.write(dirs);
                        put(out, "bb", 0, r.direction);
                        p.end();
                    }
                }
                break;
            }
            case 1040: { // b kind: a dead hero comes back at the map's revival point with full hit points
                in.readByte();
                if (r.hp > 0) {
                    break;
                }
                r.hp = r.maxHp;
                r.mp = r.maxMp;
                r.tileX = 5;
                r.tileY = 5;
                for (Session p : players) {
                    send(p, 1040, "iiiiibb", r.id, r.hp, r.maxHp, r.mp, r.maxMp, r.tileX, r.tileY);
                }
                respawn();
                break;
            }
            case 3592: // the task page's 搜索 (and the life skills' first page): read as 3843's tasks on offer
            case 3843: // b kind, b page, i value: the tasks on offer
                writeOffers(s);
                break;
            case 3850: { // b kind, i taskId: 传送 to the task's NPC, for a Teleport Scroll, on the map as unstuck leads
                in.readByte();
                int t = in.readInt();
                if (t < 1 || t >= TASKS.length) {
                    break;
                } else if (count(r, ITEMS[8].name) <= 0) {
                    tip(s, "You have no " + ITEMS[8].name);
                    break;
                }
                take(r, ITEMS[8].name, 1);
                for (int[] npc : NPCS) {
                    if (npc[0] == TASKS[t][5]) {
                        r.tileX = (byte) npc[1];
                        r.tileY = (byte) (npc[2] + 1);
                        r.map = MAP_ID;
                    }
                }
                writeScene(s);
                break;
            }
            case 3856: { // b kind (1 text and targets, 2 rewards), i taskId
                byte kind = in.readByte();
                int t = in.readInt();
                if (t >= 1 && t < TASKS.length && kind == 1) {
                    send(s, 3856, "biUiib" + "ibUb", 1, t, TASK_TEXTS[t][1], TASKS[t][3], TASKS[t][4], 1,
                            TASKS[t][2], count(r, ITEMS[TASKS[t][2]].name) > 0 ? 1 : 0, TASK_TEXTS[t][2], 1);
                } else if (t >= 1 && t < TASKS.length) {
                    send(s, 3856, "bibbi", 2, t, 0, 0, 0);
                }
                break;
            }
            case 3857: // i playerId, b flag, i taskId, i choice: accept a task, or hand it in when done
            case 11524: { // i playerId, b nodeType, i taskId, b answer
                in.readInt();
                in.readByte();
                int t = in.readInt();
                if (t < 1 || t >= TASKS.length) {
                    break;
                }
                String item = ITEMS[TASKS[t][2]].name;
                if (!r.tasks.containsKey(t)) {
                    r.tasks.put(t, count(r, item) > 0);
                    send(s, 3857, "biUsbb", 1, t, TASK_TEXTS[t][0], TASKS[t][1], r.tasks.get(t) ? 1 : 0, 1);
                } else if (count(r, item) > 0) {
                    take(r, item, 1);
                    r.tasks.remove(t);
                    r.exp += TASKS[t][3];
                    r.money += TASKS[t][4];
                    send(s, 3857, "biU", 2, t, TASK_TEXTS[t][0]);
                    send(s, 1027, "bi", 2, TASKS[t][4]);
                    writeAttributes(s);
                } else {
                    tip(s, TASK_TEXTS[t][2] + " first");
                }
                writeNpcMarks(s);
                break;
            }
            case 23830: { // b op (3 abandon a task), i taskId
                byte op = in.readByte();
                int t = in.readInt();
                if (op == 3 && r.tasks.remove(t) != null) {
                    send(s, 3857, "biU", 3, t, TASK_TEXTS[t][0]);
                    writeNpcMarks(s);
                }
                break;
            }
            case 24322: // b kind, b list (1 friends, 2 blacklist, 3 enemies), U name
                in.readByte();
                writeList(s, in.readByte());
                break;
            case 24323: { // b op (2 add, as every adding caller of the client sends; else remove), b list, U name
                byte op = in.readByte();
                byte list = in.readByte();
                String name = in.readUTF();
                Role other = roleNamed(name);
                if (list < 1 || list > 3) {
                    break;
                } else if (op != 2) {
                    r.lists.get(list).remove(name);
                    writeList(s, list);
                } else if (other == null || other == r || r.lists.get(list).contains(name)) {
                    tip(s, "Cannot add " + name);
                } else {
                    r.lists.get(list).add(name);
                    send(s, 24323, "biUbsb", list, other.id, name, other.profession, other.level, other.gender == 1 ? 1 : 0);
                    writeList(s, list); // the page on show lists it
                }
                break;
            }
            case 11528: // i npcId, b kind, i target, b 3, i amount, U to, U title, U body: a mail with money
            case 11529: // i npcId, b kind, i target, b 0, l bag slot, i code, i count, U to, U title, U body: with an item
            case 11530: // i npcId, b kind, i target, b 5, U to, U title, U body: a mail written at the NPC
            case 23816: { // U to, U title, U body
                long slot = 0;
                int amount = 0;
                if (id != 23816) {
                    in.skipBytes(10);
                    if (id == 11529) {
                        slot = in.readLong();
                        in.readInt();
                    }
                    amount = id == 11530 ? 0 : in.readInt();
                }
                Role to = roleNamed(in.readUTF());
                if (to == null) {
                    tip(s, "No such role");
                    break;
                }
                Item item = id == 11529 ? r.bag.get((int) slot) : null;
                if ((id == 11528 && (amount <= 0 || amount > r.money) || id == 11529 && (item == null || amount > item.count))) {
                    tip(s, "Nothing to mail");
                    break;
                } else if (id == 11528) {
                    r.money -= amount;
                    to.money += amount;
                } else if (id == 11529 && freeSlot(to) < 0) {
                    tip(s, "The bag of " + to.name + " is full");
                    break;
                } else if (id == 11529) {
                    if ((item.count -= amount) <= 0) {
                        r.bag.remove((int) slot);
                    }
                    to.bag.put(freeSlot(to), item.copy(nextItemId++, amount));
                }
                String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
                to.mail.add(new String[] {"" + nextMailId++, r.name, in.readUTF(), in.readUTF(), time, "0", "0", "0"});
                tip(s, "Mail sent");
                if (id == 11528) {
                    send(s, 1027, "bi", 2, -amount);
                } else if (id == 11529) {
                    writeBag(s, 7426);
                }
                if (sessionOf(to) != null) {
                    tip(sessionOf(to), "New mail from " + r.name);
                    if (id == 11528) {
                        send(sessionOf(to), 1027, "bi", 2, amount);
                    } else if (id == 11529) {
                        writeBag(sessionOf(to), 7426);
                    }
                }
                break;
            }
            case 23817: // b kind, i npcId
                writeMail(s);
                break;
            case 23818: { // i mailId: delete the mail
                int mailId = in.readInt();
                r.mail.removeIf(m -> Integer.parseInt(m[0]) == mailId);
                writeMail(s);
                break;
            }
            case 24328: // U name: the team page's 邀请组队 (a typed name), as 3074
            case 3074: { // U name: invite into the team
                Role other = roleNamed(in.readUTF());
                if (sessionOf(other) == null || other == r || other.team != null) {
                    tip(s, "Cannot invite");
                    break;
                }
                other.invitedBy = r;
                send(sessionOf(other), 3074, "U", r.name);
                break;
            }
            case 3076: { // b answer to an invite (also the client type after 10753, when no invite waits)
                byte answer = in.readByte();
                Role leader = r.invitedBy;
                r.invitedBy = null;
                if (leader == null || sessionOf(leader) == null || r.team != null) {
                    break;
                } else if (answer != 1) {
                    tip(sessionOf(leader), r.name + " declined");
                } else if (leader.team != null && leader.team.size() >= 5) {
                    tip(s, "The team is full");
                } else {
                    if (leader.team == null) {
                        leader.team = new ArrayList<>(Arrays.asList(leader));
                    }
                    leader.team.add(r);
                    r.team = leader.team;
                    writeTeam(r.team);
                }
                break;
            }
            case 3077: // leave the team
                leaveTeam(s, "You left the team");
                break;
            case 3078: { // b op (3 appoint assistant, 4 cancel it, 5 hand over the lead, 7 remove), i member
                byte op = in.readByte();
                Role m = roleWithId(in.readInt());
                List<Role> team = r.team;
                boolean leads = team != null && team.get(0) == r;
                if (m == null || team == null || !team.contains(m) || m == r || team.get(0) == m
                        || !(leads || op == 7 && r.assistant && !m.assistant)) {
                    tip(s, "Not allowed");
                } else if (op == 3 || op == 4) {
                    m.assistant = op == 3;
                    teamChange(team, m, op == 3 ? 2 : 1);
                } else if (op == 5) {
                    team.remove(m);
                    team.add(0, m);
                    m.assistant = false;
                    teamChange(team, m, 3);
                    teamChange(team, r, 1);
                } else if (op == 7) {
                    leaveTeam(sessionOf(m), r.name + " removed you from the team");
                }
                break;
            }
            case 23841: // b x 5: the ranking categories: one, its sub-rankings (2 level, 3 money; 1 adds the page's
                // chosen row as a friend) and one of entries (4 those online, by 2 level or 3 money)
                send(s, 23841, "bbUbb" + "b" + "bUbb" + "bUbb" + "bUbb" + "bUbb" + "b" + "bUb" + "bUb", 1, 1, "Roles", 0, 1,
                        4, 2, "Level", 0, 0, 3, "Money", 0, 0, 1, "Add friend", 0, 0, 4, "Online", 0, 1, 2, 2, "Level", 0, 3, "Money", 0);
                break;
            case 23840: { // b kind, b type, b ranking, b sub-ranking chosen (0 none), b its entry: the ranking table
                in.readByte();
                in.readByte();
                int by = in.readByte(), sub = in.readByte(), entry = in.readByte();
                by = sub == 4 ? entry : sub != 0 ? sub : by;
                List<Role> all = allRoles();
                if (sub == 4) {
                    all.removeIf(o -> sessionOf(o) == null);
                }
                final boolean money = by == 3;
                all.sort((a, b) -> money && a.money != b.money || a.level == b.level ? b.money - a.money : b.level - a.level);
                DataOutputStream out = s.begin(23840);
                put(out, "bUUUUb", 4, "Rank", "Name", "Level", "Money", Math.min(all.size(), 20));
                for (int i = 0; i < Math.min(all.size(), 20); i++) {
                    Role o = all.get(i);
                    put(out, "bUUiib", i + 1, o.name, "Lv " + o.level, o.money, o.id, sessionOf(o) != null ? 1 : 0);
                }
                s.end();
                break;
            }
            case 23811: { // b op, i id (player, or item), i value: a trade between two players
                byte op = in.readByte();
                int id2 = in.readInt();
                int value = in.readInt();
                Role other = r.tradeWith;
                if (op == 1) { // ask a player to trade: it hears 23812 1 {name, id}
                    for (Session p : players) {
                        if (p.role.id == id2 && p != s && p.role.tradeWith == null) {
                            r.tradeWith = p.role;
                            send(p, 23812, "bUi", 1, r.name, r.id);
                        }
                    }
                } else if (op == 9 && value == 0) { // the asked one agrees: both see their bags (23813)
                    for (Session p : players) {
                        if (p.role.id == id2 && p.role.tradeWith == r) {
                            r.tradeWith = p.role;
                            r.tradeMoney = p.role.tradeMoney = 0;
                            r.tradeLocked = p.role.tradeLocked = r.tradeConfirmed = p.role.tradeConfirmed = false;
                            r.tradeItems.clear();
                            p.role.tradeItems.clear();
                            writeTradeBag(s);
                            writeTradeBag(p);
                        }
                    }
                } else if (other != null && op == 2) { // money on offer, as 23812 2 to the other
                    r.tradeMoney = Math.max(0, Math.min(value, r.money));
                    send(sessionOf(other), 23812, "bi", 2, r.tradeMoney);
                } else if (other != null && (op == 10 || op == 4)) { // an item put on offer: 23812 4 to the other
                    // 10: i id, s slot, s count, b kind; 4: i partner, i id, s slot, s count
                    int slot = op == 10 ? value >> 16 : in.readShort(), count = op == 10 ? value & 0xffff : in.readShort();
                    Item it = r.bag.get(slot);
                    if (it != null && !r.tradeItems.containsKey(slot)) {
                        r.tradeItems.put(slot, Math.min(it.count, count));
                        send(sessionOf(other), 23812, "bbUsbsU", 4, 0, it.name, it.icon, Math.min(it.count, count), it.quality, it.text);
                    }
                } else if (other != null && op == 11) { // taken back (i id, i trade slot): 23812 11 to the other
                    for (Map.Entry<Integer, Item> e : r.bag.entrySet()) {
                        if (e.getValue().id == id2 && r.tradeItems.remove(e.getKey()) != null) {
                            send(sessionOf(other), 23812, "bs", 11, value);
                        }
                    }
                } else if (other != null && op == 3) { // locked: the other hears 23812 5 (a tip) and 9 (the lock)
                    r.tradeLocked = true;
                    send(sessionOf(other), 23812, "b", 5);
                    send(sessionOf(other), 23812, "b", 9);
                } else if (other != null && op == 5 && r.tradeLocked && other.tradeLocked) {
                    // confirmed; both confirmed: money and items change hands (23812 8, new bags and money)
                    r.tradeConfirmed = true;
                    if (other.tradeConfirmed) {
                        r.money += other.tradeMoney - r.tradeMoney;
                        other.money += r.tradeMoney - other.tradeMoney;
                        for (Role[] pair : new Role[][] {{r, other}, {other, r}}) {
                            for (Map.Entry<Integer, Integer> e : pair[0].tradeItems.entrySet()) {
                                Item it = pair[0].bag.get(e.getKey());
                                int slot = freeSlot(pair[1]);
                                if (it != null && slot >= 0) {
                                    pair[1].bag.put(slot, it.copy(nextItemId++, e.getValue()));
                                    it.count -= e.getValue();
                                    if (it.count <= 0) {
                                        pair[0].bag.remove(e.getKey());
                                    }
                                }
                            }
                        }
                        for (Role t : Arrays.asList(r, other)) {
                            t.tradeWith = null;
                            t.tradeItems.clear();
                            send(sessionOf(t), 23812, "b", 8);
                            send(sessionOf(t), 1027, "bi", 0, t == r ? other.tradeMoney - r.tradeMoney : r.tradeMoney - other.tradeMoney);
                            writeBag(sessionOf(t), 7426);
                        }
                    }
                } else if (other != null && (op == 6 || op == 8)) { // called off: 23812 7 to both
                    r.tradeWith = other.tradeWith = null;
                    send(s, 23812, "b", 7);
                    send(sessionOf(other), 23812, "b", 7);
                }
                break;
            }
            case 24833: { // i player, b op (1 challenge, 2 accept): a duel; accepted, both count down (24834 2)
                int other = in.readInt();
                byte op = in.readByte();
                for (Session p : new ArrayList<>(players)) {
                    if (p.role.id != other || p == s) {
                        continue;
                    } else if (op == 1) {
                        send(p, 24834, "biU", 1, r.id, r.name);
                    } else if (op == 2) { // i opponent, b notice interval, b countdown, s length (seconds)
                        r.duelWith = p.role;
                        p.role.duelWith = r;
                        r.duelUntil = p.role.duelUntil = System.currentTimeMillis() + (DUEL_COUNTDOWN + DUEL_LENGTH) * 1000;
                        send(p, 24834, "bibbs", 2, r.id, DUEL_NOTICE, DUEL_COUNTDOWN, DUEL_LENGTH);
                        send(s, 24834, "bibbs", 2, p.role.id, DUEL_NOTICE, DUEL_COUNTDOWN, DUEL_LENGTH);
                        final Role a = r, b = p.role;
                        final long until = r.duelUntil;
                        timer.schedule(new TimerTask() {
                            public void run() {
                                timeUp(a, b, until);
                            }
                        }, until - System.currentTimeMillis());
                    }
                }
                break;
            }
            case 11298: { // i requestId, b answer: the duel (24834 1) of the role of that id refused (4); he is told
                int challenger = in.readInt();
                if (in.readByte() == 4) {
                    tip(sessionOf(roleWithId(challenger)), r.name + " refused the duel");
                }
                break;
            }
            case 11281: { // b kind: the role's own stall (11281: its goods) and the bag beside it (11282)
                in.readByte();
                writeStall(s, 11281, r);
                writeStallBag(s);
                break;
            }
            case 11265: { // b op, b index, i value: the stall (1 open [U name, n x {b bag slot, s count,
                // i price}], 2 buy slot index of player value, 3 see player value's stall, 4 price, 5 take back, 6 close)
                byte op = in.readByte();
                int index = in.readByte(), value = in.readInt();
                if (op == 1) {
                    r.stallName = in.readUTF();
                    for (int i = 0; i < index; i++) {
                        int slot = in.readByte(), n = in.readShort(), price = in.readInt();
                        Item it = r.bag.get(slot);
                        int at = 0;
                        while (r.stall.containsKey(at)) {
                            at++;
                        }
                        if (it == null || n <= 0 || n > it.count) {
                            continue;
                        }
                        r.stall.put(at, it.copy(nextItemId++, n));
                        r.stallPrices.put(at, price);
                        if ((it.count -= n) <= 0) {
                            r.bag.remove(slot);
                        }
                    }
                    if (r.stall.isEmpty()) {
                        tip(s, "Nothing on the stall");
                        break;
                    }
                    r.stalling = true;
                    showStall(r);
                    writeBag(s, 7426);
                } else if (op == 3) {
                    Role owner = roleWithId(value);
                    if (owner == null || sessionOf(owner) == null || !owner.stalling) {
                        tip(s, "That stall is not open");
                        break;
                    }
                    writeStall(s, 11285, owner);
                } else if (op == 2) {
                    Role owner = roleWithId(value);
                    Item it = owner == null || sessionOf(owner) == null || !owner.stalling ? null : owner.stall.get(index);
                    if (it == null || owner == r) {
                        tip(s, "Not for sale");
                        break;
                    }
                    int price = owner.stallPrices.get(index);
                    if (r.money < price) {
                        tip(s, "Not enough money");
                        break;
                    }
                    if (freeSlot(r) < 0) {
                        tip(s, "Bag full");
                        break;
                    }
                    r.bag.put(freeSlot(r), it.copy(nextItemId++, it.count));
                    owner.stall.remove(index);
                    owner.stallPrices.remove(index);
                    r.money -= price;
                    owner.money += price;
                    Session os = sessionOf(owner);
                    for (Session p : new Session[] {s, os}) { // the slot leaves both pages (11284 0)
                        send(p, 11284, "bbb", 0, index, 0);
                        send(p, 1027, "bi", 2, p == s ? -price : price); // 1027 carries the change
                    }
                    writeBag(s, 7426);
                    tip(s, "Bought " + it.name + " for " + price);
                    tip(os, r.name + " bought " + it.name + " for " + price);
                    if (owner.stall.isEmpty()) { // sold out: the stall closes
                        owner.stalling = false;
                        showStall(owner);
                    }
                } else if (op == 4 && r.stall.containsKey(index)) {
                    r.stallPrices.put(index, value);
                    send(s, 11284, "bbbi", 0, index, 1, value);
                } else if (op == 5 && r.stall.containsKey(index)) {
                    Item it = r.stall.get(index);
                    if (freeSlot(r) < 0) {
                        tip(s, "Bag full");
                        break;
                    }
                    r.bag.put(freeSlot(r), it);
                    r.stall.remove(index);
                    r.stallPrices.remove(index);
                    send(s, 11284, "bbb", 0, index, 0);
                    writeStallBag(s);
                } else if (op == 6 && r.stalling) {
                    r.stalling = false;
                    showStall(r);
                }
                break;
            }
            case 14870: // b kind, i start: the pet bag, and
            case 14871: { // the pets of the role: byte kind, byte n, n x {byte slot, int id, short stage, short 0,
                // short mood, byte 0, short image, UTF name, int feed, short power, short agility}
                DataOutputStream out = s.begin(id);
                put(out, "bb", 1, r.pets.size());
                for (int i = 0; i < r.pets.size(); i++) {
                    put(out, "bissbsUiss", i, r.pets.get(i).id, 1, 0, 80, 0, r.pets.get(i).icon, r.pets.get(i).name, 10, 5, 5);
                }
                s.end();
                break;
            }
            case 10774: { // b kind (1 by id, 2 by name), i id, U name, b page: 人物资料 as 3081 {b page, U text}
                byte kind = in.readByte();
                int roleId = in.readInt();
                String name = in.readUTF();
                Role o = kind == 2 ? roleNamed(name) : roleWithId(roleId);
                send(s, 3081, "bU", in.readByte(), o == null ? "No such role." : "\u6635\u79f0\uff1a" + o.name + "\n\u7b49\u7ea7\uff1a" + o.level
                        + "\n\u804c\u4e1a\uff1a" + JOBS[o.profession] + "\n\u5e2e\u6d3e\uff1a" + (o.guild == null ? "\u65e0" : o.guild));
                break;
            }
            case 10779: { // i role id: its worn items, 10774 {i id, b n, n x {b slot, i item, s attack, s defence, s hp, s mp, s 0}}
                Role o = roleWithId(in.readInt());
                Map<Integer, Item> worn = o == null ? new TreeMap<>() : o.equipped;
                DataOutputStream out = s.begin(10774);
                put(out, "ib", o == null ? 0 : o.id, worn.size());
                for (Map.Entry<Integer, Item> e : worn.entrySet()) {
                    put(out, "bisssss", e.getKey(), e.getValue().id, 0, 0, 0, 0, 0);
                }
                s.end();
                break;
            }
            case 2565: // U name: invite a role into the guild; it hears 2565 {i inviter, U name, i guild id, U guild}
            case 10778: { // U name: look a role up by name (the guild page's 添加成员): an online role without a guild is invited
                Role other = roleNamed(in.readUTF());
                if (other == null || sessionOf(other) == null) {
                    tip(s, "No such role in the world");
                } else if (r.guild == null) {
                    tip(s, "Found a guild at the guild master first");
                } else if (other.guild == null) {
                    other.guildAsk = r;
                    send(sessionOf(other), 2565, "iUiU", r.id, r.name, r.id, r.guild);
                    tip(s, other.name + " is asked into " + r.guild);
                } else {
                    tip(s, other.name + " is in a guild already");
                }
                break;
            }
            case 11572: // b answer: the invited role's reply to the guild invite: on 1 it joins (everyone hears 2566)
                if (in.readByte() == 1 && r.guildAsk != null && r.guild == null) {
                    r.guild = r.guildAsk.guild;
                    r.guildPost = 1;
                    r.guildAsk = null;
                    for (Session p : players) {
                        send(p, 2566, "ibU", r.id, 1, r.guild);
                    }
                    guildRefresh(r.guild);
                }
                break;
            case 2564: { // b kind, b page, i value: the guild's members: byte n, n x int upgrade cost, byte n,
                // n x short member cap (levels 2, 3), byte level, byte own post, short n, short max, byte page,
                // byte pages, byte n, n x {int id, UTF name, byte post, byte online, [byte profession, short level, byte male]}
                in.readByte(); in.readByte(); in.readInt();
                List<Role> members = guildMembers(r.guild);
                int level = r.guild != null ? guildLevels.get(r.guild) : 1;
                DataOutputStream out = s.begin(2564);
                put(out, "bii", 2, GUILD_COSTS[0], GUILD_COSTS[1]);
                put(out, "bss", 2, GUILD_CAPS[1], GUILD_CAPS[2]);
                put(out, "bbssbbb", level, r.guildPost, members.size(), GUILD_CAPS[level - 1], 1, 1, members.size());
                for (Role o : members) {
                    put(out, "iUbb", o.id, o.name, o.guildPost, sessionOf(o) != null ? 1 : 0);
                    if (sessionOf(o) != null) {
                        put(out, "bsb", o.profession, o.level, o.gender == 1 ? 1 : 0);
                    }
                }
                s.end();
                break;
            }
            case 2568: { // b kind (8), b page, i value: the guild's card: UTF leader, UTF notice, byte level, short members
                in.readByte(); in.readByte(); in.readInt();
                if (r.guild != null) {
                    List<Role> members = guildMembers(r.guild);
                    String leader = "";
                    for (Role o : members) {
                        if (o.guildPost == 3) {
                            leader = o.name;
                        }
                    }
                    send(s, 2568, "UUbs", leader, "Welcome to " + r.guild, guildLevels.get(r.guild), members.size());
                }
                break;
            }
            case 2567: { // b action (0 leave, 1 promote, 2 demote, 3 kick, 4 upgrade), i member id
                byte action = in.readByte();
                Role o = roleWithId(in.readInt());
                String guild = r.guild;
                if (guild == null) {
                    break;
                }
                if (action == 0 && r.guildPost != 3) { // the leader cannot leave
                    leaveGuild(r);
                } else if ((action == 1 || action == 2) && r.guildPost == 3 && o != null && o != r && guild.equals(o.guild)) {
                    o.guildPost = (byte) (action == 1 ? 2 : 1);
                    send(sessionOf(o), 2562, "b", o.guildPost);
                } else if (action == 3 && o != null && o != r && guild.equals(o.guild) && o.guildPost < r.guildPost) {
                    leaveGuild(o);
                } else if (action == 4 && r.guildPost == 3 && guildLevels.get(guild) < 3) {
                    int level = guildLevels.get(guild);
                    if (r.money < GUILD_COSTS[level - 1]) {
                        tip(s, "Not enough gold");
                        break;
                    }
                    r.money -= GUILD_COSTS[level - 1];
                    send(s, 1027, "bi", 0, -GUILD_COSTS[level - 1]);
                    guildLevels.put(guild, level + 1);
                    List<Role> members = guildMembers(guild);
                    for (Role m : members) {
                        send(sessionOf(m), 2569, "bs", level + 1, members.size());
                    }
                } else {
                    tip(s, "Not allowed");
                    break;
                }
                guildRefresh(guild);
                break;
            }
            case 11299: { // b kind, i id: 1 take a player as apprentice, 2 ask him to be master (he hears 11298
                // {b kind, i asker, U name}); his answer 5 (the asker is master) or 6 (the asker is apprentice);
                // 3 end the relation with the role of that id; then, and for any other kind, the list: byte n, int 0, byte 0, n x {int id, UTF name, byte online,
                // [byte profession, short level, byte male], byte relation (1 master, 2 apprentice)}
                byte kind = in.readByte();
                int other = in.readInt();
                Role asker = r.mentorAsk;
                Session target = null;
                for (Session p : players) {
                    if (p.role.id == other && p != s) {
                        target = p;
                    }
                }
                if (target != null && (kind == 1 || kind == 2)) {
                    target.role.mentorAsk = r;
                    send(target, 11298, "biU", kind, r.id, r.name);
                } else if (asker != null && asker.id == other && (kind == 5 || kind == 6)) {
                    Role master = kind == 6 ? r : asker, apprentice = kind == 6 ? asker : r;
                    if (apprentice.master == null && apprentice != master.master) {
                        apprentice.master = master;
                        master.apprentices.add(apprentice);
                        tip(s, "You are now " + (kind == 6 ? "master of " : "apprentice of ") + asker.name);
                        tip(sessionOf(asker), r.name + (kind == 6 ? " is now your master" : " is now your apprentice"));
                    }
                    r.mentorAsk = null;
                } else {
                    Role ex = kind == 3 ? roleWithId(other) : null;
                    if (ex != null && (ex == r.master || r.apprentices.contains(ex))) { // 3: the relation with ex ends
                        Role master = ex == r.master ? ex : r, apprentice = ex == r.master ? r : ex;
                        apprentice.master = null;
                        master.apprentices.remove(apprentice);
                        tip(sessionOf(ex), r.name + " ended your master and apprentice relation");
                    }
                    List<Role> rows = new ArrayList<>(r.apprentices);
                    if (r.master != null) {
                        rows.add(0, r.master);
                    }
                    DataOutputStream out = s.begin(11299);
                    put(out, rows.isEmpty() ? "b" : "bib", rows.size(), 0, 0);
                    for (Role o : rows) {
                        put(out, "iUb", o.id, o.name, sessionOf(o) != null ? 1 : 0);
                        if (sessionOf(o) != null) {
                            put(out, "bsb", o.profession, o.level, o.gender == 1 ? 1 : 0);
                        }
                        put(out, "b", o == r.master ? 1 : 2);
                    }
                    s.end();
                }
                break;
            }
            case 23042: // b kind: the companion (byte n, n x {i id, U name, b profession, b gender, b camp, s level, look}): the lover
                writeLover(s);
                break;
            case 24324: { // b op, U name: 1 set the named role as the lover (on both sides), 2 part from him
                byte op = in.readByte();
                Role other = roleNamed(in.readUTF());
                if (op == 1 && (other == null || other == r)) {
                    tip(s, "No such role");
                } else if (op == 1 && (r.lover != null || other.lover != null)) {
                    tip(s, "One of you has a lover already");
                } else if (op == 1 || op == 2 && other != null && other == r.lover) {
                    r.lover = op == 1 ? other : null;
                    other.lover = r.lover == null ? null : r;
                    writeLover(s);
                    tip(sessionOf(other), r.name + (op == 1 ? " is now your lover" : " parted from you"));
                }
                break;
            }
            case 10499: { // b answer, s mode: the Gatekeeper's question answered: 1 enters the dungeon in that mode
                byte answer = in.readByte();
                short mode = in.readShort();
                if (answer != 1) {
                    tip(s, "Gatekeeper: come back when you are ready");
                    break;
                }
                r.map = DUNGEON_ID;
                r.tileX = 3;
                r.tileY = 3;
                r.dungeonRuns.add((int) mode);
                writeScene(s);
                break;
            }
            case 10497: { // b kind, b area: the role's dungeon records (s n, n x {U title, i number, U detail})
                DataOutputStream out = s.begin(10497);
                out.writeShort(r.dungeonRuns.size());
                for (int i = 0; i < r.dungeonRuns.size(); i++) {
                    put(out, "UiU", "Slime cave", i + 1, ", mode " + r.dungeonRuns.get(i));
                }
                s.end();
                break;
            }
            case 23845: { // b kind: the activities (int n, n x {int id, UTF name, int value: the colour of its row})
                send(s, 23845, "i" + "iUi" + "iUi", 2, 1, "Slime hunt", 0x000000, 2, "Wolf hunt (level 3)", 0x808080);
                break;
            }
            case 3859: { // i id: an activity's description, as 23846 U text
                int activity = in.readInt();
                send(s, 23846, "U", activity == 1 ? "Slime hunt: slay the slimes by the elder. Open to all, every day."
                        : activity == 2 ? "Wolf hunt: from level 3, hunt the wolves of the woods with your team." : "No such activity.");
                break;
            }
            case 15362: { // U text: a world horn, heard by everyone three times, five seconds apart
                String text = in.readUTF();
                if (count(r, ITEMS[6].name) <= 0) {
                    tip(s, "No horns left");
                    break;
                }
                take(r, ITEMS[6].name, 1);
                horn(r.name, count(r, ITEMS[6].name), text, 3);
                break;
            }
            case 15112: // the recharge menu: one pay type, two amounts (nothing is ever paid)
                send(s, 15112, "bbUUb" + "bUbUiU" + "bUbUiU", 1, 1, "Card", "The stand-in takes no payment.", 2,
                        1, "10 points", 1, "Card, 10 points", 10, "Unpaid", 2, "20 points", 1, "Card, 20 points", 20, "Unpaid"); // the page lists the type name
                break;
            case 15107: { // i item id, b count: buy from the point shop (15109 prices) with the role's points
                int itemId = in.readInt();
                int count = in.readByte();
                Item goods = itemId > 0 && itemId < ITEMS.length && count > 0 ? ITEMS[itemId] : null;
                if (goods == null) {
                    tip(s, "Not in stock");
                } else if (pointPrice(goods) * count > r.points) {
                    tip(s, "\u70b9\u6570\u4e0d\u8db3"); // 点数不足, as the client says it
                } else if (!give(r, goods.id, count)) {
                    tip(s, "The bag is full");
                } else {
                    r.points -= pointPrice(goods) * count;
                    writeBag(s, 7426);
                }
                break;
            }
            case 24326: // U name: the recharge page's (-16) confirm for another role: unpaid, for that role
                send(s, 23809, "bUb", 1, "Recharge for " + in.readUTF() + " failed: not paid.", 0);
                break;
            case 24327: // the recharge page's confirm for the role itself; the order (15110) never comes: nothing is paid
            case 15110: // a card recharge: answered unpaid
                send(s, 23809, "bUb", 1, "Recharge failed: not paid.", 0);
                break;
            case 15124: // b kind: the recharge records
                send(s, 15124, "U", "No records.");
                break;
            case 23828: { // b category, U text: a question to the GM, answered in the system channel
                in.readByte();
                send(s, 23828, "U", "GM: your question \"" + in.readUTF() + "\" was received.");
                break;
            }
            case 15366: { // i count, l sent, U "": the network test's ping, with the server's times
                int count = in.readInt();
                long sent = in.readLong();
                DataOutputStream out = s.begin(15366);
                out.writeInt(count);
                out.writeLong(sent);
                out.writeLong(Math.max(0, System.currentTimeMillis() - sent));
                out.writeLong(System.currentTimeMillis());
                out.writeUTF("");
                s.end();
                break;
            }
            default:
                break;
        }
    }

    /** 11555: short map, byte n, n x {int id, UTF name, short level, byte col, byte row, int hp, int maxHp, short image}. */
    private static void writeMobs(Session s, List<Mob> list) throws IOException {
        DataOutputStream out = s.begin(11555);
        put(out, "sb", MAP_ID, list.size());
        for (Mob m : list) {
            put(out, "iUsbbiis", m.id, m.name, m.level, m.col, m.row, m.hp, m.maxHp, m.id); // look: npc sprite 1 or 2
        }
        s.end();
    }

    /**
     * A blow in a duel (7190 type 2, seen by everyone with the hit points, 7186): the role fought
     * loses hit points down to 1, which ends the duel, won by the striker.
     */
    private void strikeInDuel(Role r, int target, int damage, int skill) throws IOException {
        Role o = r.duelWith;
        if (o == null || o.id != target) {
            return;
        }
        o.hp = Math.max(1, o.hp - damage);
        for (Session p : players) {
            send(p, 7190, "bibiss", 2, r.id, 2, o.id, skill, skill);
            send(p, 7186, "biiibb", 2, o.id, o.hp, -damage, 1, 0);
        }
        if (o.hp == 1) {
            endDuel(r, o, 1);
        }
    }

    /** The duel's time is up with neither beaten (unless it ended before): a draw, sent at once. */
    private synchronized void timeUp(Role a, Role b, long until) {
        if (a.duelWith != b || a.duelUntil != until) {
            return;
        }
        try {
            endDuel(b, a, 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (Session p : players) {
            p.flush();
        }
    }

    /** The duel is over (24834 3, b 1 to the winner, 0 otherwise). */
    private void endDuel(Role a, Role b, int won) throws IOException {
        a.duelWith = b.duelWith = null;
        for (Session p : players) {
            if (p.role == a || p.role == b) {
                send(p, 24834, "bb", 3, p.role == a ? won : 0);
            }
        }
    }

    /** The dead monsters whose time has come stand up again, seen by everyone (11555). */
    private void respawn() throws IOException {
        List<Mob> back = new ArrayList<>();
        for (Mob m : mobs) {
            if (m.hp == 0 && System.currentTimeMillis() >= m.deadUntil) {
                m.hp = m.maxHp;
                back.add(m);
            }
        }
        for (Session p : back.isEmpty() ? new ArrayList<Session>() : players) {
            writeMobs(p, back);
        }
    }

    /** Writes fields by layout: b byte, s short, i int, U UTF (as MessageManager's table). */
    private static void put(DataOutputStream out, String layout, Object... v) throws IOException {
        for (int i = 0; i < layout.length(); i++) {
            char c = layout.charAt(i);
            if (c == 'U') {
                out.writeUTF((String) v[i]);
            } else if (c == 'b') {
                out.writeByte(((Number) v[i]).intValue());
            } else if (c == 's') {
                out.writeShort(((Number) v[i]).intValue());
            } else {
                out.writeInt(((Number) v[i]).intValue());
            }
        }
    }

    /**
     * 11281 (own) / 11285 (another's): byte n, [UTF name, n x {byte 0, UTF name, int stall slot, short icon,
     * byte type, byte quality, byte count, short durability, short level, byte 0, UTF text, int price}].
     */
    private static void writeStall(Session s, int packet, Role owner) throws IOException {
        DataOutputStream out = s.begin(packet);
        put(out, "b", owner.stall.size());
        if (!owner.stall.isEmpty()) {
            put(out, "U", owner.stallName);
        }
        for (Map.Entry<Integer, Item> e : owner.stall.entrySet()) {
            Item it = e.getValue();
            put(out, "bUisbbbssbUi", 0, it.name, e.getKey(), it.icon, it.type, it.quality, it.count, 100, 1, 0, it.text,
                    owner.stallPrices.get(e.getKey()));
        }
        s.end();
    }

    /** 11283 to everyone in the world: owner's stall open under its name, or closed. */
    private void showStall(Role owner) throws IOException {
        for (Session p : players) {
            if (owner.stalling) {
                send(p, 11283, "ibU", owner.id, 1, owner.stallName);
            } else {
                send(p, 11283, "ib", owner.id, 0);
            }
        }
    }

    /** 11282: byte kind 0, byte bag size, byte n, n x {UTF name, int bag slot, short icon, byte type, byte quality,
     * byte count, short durability, short level, byte slot, UTF text}: the bag beside the stall. */
    private static void writeStallBag(Session s) throws IOException {
        DataOutputStream out = s.begin(11282);
        put(out, "bbb", 0, BAG_SIZE, s.role.bag.size());
        for (Map.Entry<Integer, Item> e : s.role.bag.entrySet()) {
            Item it = e.getValue();
            put(out, "Uisbbbssb", it.name, e.getKey(), it.icon, it.type, it.quality, it.count, 100, 1, 0);
            put(out, "U", it.text);
        }
        s.end();
    }

    /** One packet whose body is the fields of layout. */
    /** Sends to the session; a role that is not online (no session) is sent nothing. */
    private static void send(Session s, int id, String layout, Object... v) throws IOException {
        if (s == null) {
            return;
        }
        put(s.begin(id), layout, v);
        s.end();
    }

    /** 23809 kind 0: a tip line. */
    private static void tip(Session s, String text) throws IOException {
        send(s, 23809, "bUb", 0, text, 0);
    }

    /** The session of a role in the world, or null. */
    private Session sessionOf(Role r) {
        for (Session p : players) {
            if (p.role == r) {
                return p;
            }
        }
        return null;
    }

    private static Integer slotOf(Map<Integer, Item> items, int itemId) {
        for (Map.Entry<Integer, Item> e : items.entrySet()) {
            if (e.getValue().id == itemId) {
                return e.getKey();
            }
        }
        return null;
    }

    private static int freeSlot(Role r) {
        for (int i = 0; i < BAG_SIZE; i++) {
            if (!r.bag.containsKey(i)) {
                return i;
            }
        }
        return -1;
    }

    /** Puts count of catalogue item code in the bag: potions and task items stack, others take a slot each. */
    private boolean give(Role r, int code, int count) {
        Item template = ITEMS[code];
        boolean stacks = template.type >= 4;
        if (stacks && count(r, template.name) > 0) {
            take(r, template.name, -count);
            return true;
        }
        if (freeSlot(r) < 0 || !stacks && r.bag.size() + count > BAG_SIZE) {
            return false;
        }
        for (int i = 0; i < (stacks ? 1 : count); i++) {
            r.bag.put(freeSlot(r), template.copy(nextItemId++, stacks ? count : 1));
        }
        return true;
    }

    private static int count(Role r, String name) {
        int n = 0;
        for (Item item : r.bag.values()) {
            n += item.name.equals(name) ? item.count : 0;
        }
        return n;
    }

    /** Takes count of the first stack of that name away (a negative count adds). */
    private static void take(Role r, String name, int count) {
        for (Map.Entry<Integer, Item> e : r.bag.entrySet()) {
            if (e.getValue().name.equals(name)) {
                if ((e.getValue().count -= count) <= 0) {
                    r.bag.remove(e.getKey());
                }
                return;
            }
        }
    }

    /** A game connection names the session id that 751 gave; it takes over that role. */
    private void attach(Session s, int roleId) {
        for (Account a : accounts.values()) {
            for (Role r : a.roles.values()) {
                if (r.id == roleId) {
                    s.account = a;
                    s.role = r;
                }
            }
        }
    }

    /** A role in the world leaves it: its team, and the map of the others (they keep no ghost of it). */
    void leave(Session s) throws IOException {
        if (players.remove(s)) {
            leaveTeam(s, "You left the team");
        }
    }

    /** The role leaves its team (3079 to it, 3077 to the rest); a team of one breaks up; the next leads. */
    private void leaveTeam(Session s, String why) throws IOException {
        List<Role> team = s.role.team;
        if (team == null) {
            return;
        }
        boolean led = team.get(0) == s.role;
        team.remove(s.role);
        s.role.team = null;
        s.role.assistant = false;
        send(s, 3079, "U", why);
        for (Role m : team) {
            if (sessionOf(m) != null && team.size() == 1) {
                send(sessionOf(m), 3079, "U", "The team broke up");
            } else if (sessionOf(m) != null) {
                send(sessionOf(m), 3077, "i", s.role.id);
            }
            m.team = team.size() == 1 ? null : team;
        }
        if (led && team.size() > 1) {
            team.get(0).assistant = false;
            teamChange(team, team.get(0), 3);
        }
    }

    /** 3078 type 2 to every member: the member's place in the team (3 leader, 2 assistant, 1 member). */
    private void teamChange(List<Role> team, Role m, int role) throws IOException {
        for (Role o : team) {
            send(sessionOf(o), 3078, "bis", 2, m.id, role);
        }
    }

    /** 15362 to everyone now (U sender, i horns left, i cost, U text), then again every five seconds. */
    private void horn(String from, int left, String text, int times) throws IOException {
        for (Session p : players) {
            send(p, 15362, "UiiU", from, left, 0, text);
            p.flush();
        }
        if (times > 1) {
            Thread later = new Thread(() -> {
                try {
                    Thread.sleep(5000);
                    synchronized (this) {
                        horn(from, left, text, times - 1);
                    }
                } catch (InterruptedException | IOException e) {
                    // the stand-in stops
                }
            });
            later.setDaemon(true);
            later.start();
        }
    }

    /** Every role of every account. */
    private List<Role> allRoles() {
        List<Role> all = new ArrayList<>();
        for (Account a : accounts.values()) {
            all.addAll(a.roles.values());
        }
        return all;
    }

    /** The roles in guild (none for null). */
    private List<Role> guildMembers(String guild) {
        List<Role> members = new ArrayList<>();
        for (Role o : allRoles()) {
            if (guild != null && guild.equals(o.guild)) {
                members.add(o);
            }
        }
        return members;
    }

    /** 2567 to the guild's roles in the world: those on the guild page ask for it again (2564). */
    private void guildRefresh(String guild) throws IOException {
        for (Role m : guildMembers(guild)) {
            send(sessionOf(m), 2567, "");
        }
    }

    /** o leaves its guild (or is put out): it hears 2563, everyone 2566 {id, 0}. */
    private void leaveGuild(Role o) throws IOException {
        o.guild = null;
        o.guildPost = 0;
        send(sessionOf(o), 2563, "");
        for (Session p : players) {
            send(p, 2566, "ib", o.id, 0);
        }
    }

    private Role roleWithId(int id) {
        for (Role o : allRoles()) {
            if (o.id == id) {
                return o;
            }
        }
        return null;
    }

    private Role roleNamed(String name) {
        for (Role r : allRoles()) {
            if (r.name.equals(name)) {
                return r;
            }
        }
        return null;
    }

    private static void message(Session s, String text) throws IOException {
        DataOutputStream out = s.begin(736);
        out.writeUTF(text);
        s.end();
    }

    /** 1025: the hero's attributes (PacketDispatcher 1025); worn items add attack and defence. */
    private static void writeAttributes(Session s) throws IOException {
        Role r = s.role;
        int attack = 10 + r.level * 2 + (r.equipped.containsKey(1) ? 8 : 0);
        int defence = 5 + r.level + (r.equipped.containsKey(2) ? 6 : 0);
        DataOutputStream out = s.begin(1025);
        put(out, "iiiiiiii" + "ssssss", r.exp, 0, r.level * 100, 0, r.hp, r.maxHp, r.mp, r.maxMp,
                attack, defence, attack / 2, defence / 2, 90, 5);
        // crit rate, crit damage, speed, four resistances, five unused; nickname, spouse, master, home
        put(out, "iiiiiii" + "iiiii" + "UUUU", 5, 150, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, r.name, "", "", "");
        // honour, pk, contribution, reputation, achievement, charm; country, title id and name, vip;
        // guild name, title, notice, rank; skill points
        put(out, "iiiiii" + "UsUb" + "UUUUs", 0, 0, 0, 0, 0, 0, "Stand-in", 0, "", 0, r.guild != null ? r.guild : "", "", "",
                GUILD_POSTS[r.guildPost], skillPoints(r));
        s.end();
    }

    /** 1042: the 26 hotbar slots, each {byte kind; 1 (shortcut), 2 (skill): int id; 3 (bag item): int id, UTF name, short icon, int cooldown}. */
    private static void writeHotbar(Session s) throws IOException {
        DataOutputStream out = s.begin(1042);
        for (int[] slot : s.role.hotbar) {
            Integer at = slotOf(s.role.bag, slot[1]);
            Item item = at == null ? ITEMS[1] : s.role.bag.get(at);
            put(out, slot[0] == 3 ? "biUsi" : slot[0] == 1 || slot[0] == 2 ? "bi" : "b", slot[0], slot[1], item.name, item.icon, 0);
        }
        s.end();
    }

    /** 3586: two active skills, one passive, one tab (ServerLinker's skill blocks; icons skill 1, 2). */
    private static void writeSkills(Session s) throws IOException {
        DataOutputStream out = s.begin(3586);
        out.writeShort(2);
        for (int id = 1; id <= 2; id++) {
            put(out, "U", SKILL_NAMES[id]);
            putSkill(out, s.role, id);
        }
        put(out, "sU", 1, SKILL_NAMES[3]);
        putSkill(out, s.role, 3);
        put(out, "bUbiii", 1, "Basic", 3, 1, 2, 3);
        s.end();
    }

    static final String[] SKILL_NAMES = {"", "Slash", "Fireball", "Toughness"};
    static final String[][] SKILL_TEXTS = {{}, {"A strike.", "Stronger."}, {"A strike.", "Stronger."}, {"Defence +5.", "Defence +10."}};

    /** A role's skill points: one a level past the first, less those spent. */
    private static int skillPoints(Role r) {
        return r.level - 1 - r.skillPointsSpent;
    }

    /**
     * One skill's block after its name (ServerLinker): id, level, max 5, texts, required level, a level's
     * price of 1 skill point (cost type 0), the role's skill points; an active skill (1, 2) goes on with its
     * cooldown, amount, target type, range, duration, effects, icon, animation, action, layer, offset, active.
     */
    private static void putSkill(DataOutputStream out, Role r, int id) throws IOException {
        put(out, "ibbUbUsibs", id, r.skillLevels[id], 5, SKILL_TEXTS[id][0], 1, SKILL_TEXTS[id][1], 1, 1, 0, skillPoints(r));
        if (id < 3) {
            put(out, "isbbssbbssbbbb", id * 3, id, 1, id == 1 ? 1 : 5, 0, id * 10, 0, 0, id, id, 1, 0, 0, 1);
        }
    }

    /** 3847: the accepted tasks {int id, short level, UTF name, byte finished, byte kind}. */
    private static void writeTasks(Session s) throws IOException {
        DataOutputStream out = s.begin(3847);
        out.writeByte(s.role.tasks.size());
        for (Map.Entry<Integer, Boolean> e : s.role.tasks.entrySet()) {
            int t = e.getKey();
            put(out, "isUbb", t, TASKS[t][1], TASK_TEXTS[t][0], e.getValue() ? 1 : 0, 1);
        }
        s.end();
    }

    /** 3843: the tasks on offer {int id, UTF name, UTF place: the NPC who gives it}. */
    private static void writeOffers(Session s) throws IOException {
        DataOutputStream out = s.begin(3843);
        out.writeByte(TASKS.length - 1 - s.role.tasks.size());
        for (int t = 1; t < TASKS.length; t++) {
            if (!s.role.tasks.containsKey(t)) {
                put(out, "iUU", t, TASK_TEXTS[t][0], NPC_NAMES[TASKS[t][5]]);
            }
        }
        s.end();
    }

    /** The menu entries of the Merchant's shop and the Elder's warehouse of the role (a task's entry is its id). */
    static final int SHOP = 101, WAREHOUSE = 100, MAIL = 800001, MAILBOX = 800000, EXCHANGE = 104;
    /** The Merchant's skills and gifts (his list pages: 11521 types -12 and 12). */
    static final int SKILLS = 102, GIFTS = 103;

    /**
     * 11521 type 11: the NPC's menu, the dialogue's root: its tasks on offer and those carried to
     * hand in, the mailbox and the mail office (the Elder), the skills, gifts and exchange (the Merchant), and its shop (the Merchant) or the role's warehouse (the Elder). A node: b type (11 menu, 15 task), i code, U title, b flag, i
     * taskId, b n, n x {i value, U name, s icon}.
     */
    private void writeMenu(Session s, int npcId) throws IOException {
        Role r = s.role;
        List<Integer> values = new ArrayList<>();
        for (int t = 1; t < TASKS.length; t++) {
            if (TASKS[t][5] == npcId && (!r.tasks.containsKey(t) || count(r, ITEMS[TASKS[t][2]].name) > 0)) {
                values.add(t);
            }
        }
        if (npcId == 2) {
            values.add(MAILBOX); // the mailbox (11521 answers it)
            values.add(MAIL); // the mail office (11521 answers it)
        } else if (npcId == 1) {
            values.addAll(Arrays.asList(SKILLS, GIFTS)); // his skills and gifts (11521 answers them)
        }
        if (npcId == 1) {
            values.add(EXCHANGE); // the exchange (11521 answers it)
        }
        values.add(npcId == 1 ? SHOP : WAREHOUSE);
        r.menuNpc = npcId;
        r.menu = new int[values.size()];
        DataOutputStream out = s.begin(11521);
        put(out, "biUbib", 11, 0, NPC_NAMES[npcId], 0, 0, values.size());
        for (int i = 0; i < r.menu.length; i++) {
            r.menu[i] = values.get(i);
            put(out, "iUs", r.menu[i], r.menu[i] == SHOP ? "Shop" : r.menu[i] == WAREHOUSE ? "Warehouse" : r.menu[i] == MAIL ? "Mail"
                    : r.menu[i] == SKILLS ? "Skills" : r.menu[i] == GIFTS ? "Gifts" : r.menu[i] == MAILBOX ? "Mailbox"
                    : r.menu[i] == EXCHANGE ? "Exchange" : TASK_TEXTS[r.menu[i]][0], 0);
        }
        s.end();
    }

    /** The ids on the Merchant's list page: his skills the role has not learned (-12), or his gifts it has not taken (12). */
    private static List<Integer> listIds(Role r, int type) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < (type == -12 ? MERCHANT_SKILLS.length : GIFT_ITEMS.length); i++) {
            int id = type == -12 ? MERCHANT_SKILLS[i][0] : GIFT_ITEMS[i];
            if (!(type == -12 ? r.skillsLearned : r.giftsTaken).contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * 11521 type -12 (the Merchant's skills, by category: the bar's labels first) or 12 (his gifts, each with
     * 查看 on its menu): the node's actions, then its rows {i id, U name, s icon, b category, b passive, s level, U text};
     * an action chosen comes back as 6659.
     */
    private static void writeListNode(Session s, int type) throws IOException {
        Role r = s.role;
        r.listPage = type;
        List<Integer> ids = listIds(r, type);
        DataOutputStream out = s.begin(11521);
        if (type == -12) {
            put(out, "biUbib" + "iUs" + "bUU", -12, 0, "Skills", 1, 0, 1, 1, "Learn", 0, 2, "Combat", "Spirit");
        } else {
            put(out, "biUbib" + "iUs" + "iUs", 12, 0, "Gifts", 1, 0, 2, 0, "\u67e5\u3000\u3000\u770b", 0, 1, "Take", 0);
        }
        out.writeByte(ids.size());
        for (int id : ids) {
            if (type == -12) {
                int[] k = MERCHANT_SKILLS[id - 11];
                put(out, "iUsbbsU", id, MERCHANT_SKILL_TEXTS[id - 11][0], k[1], k[2], k[3], 1, MERCHANT_SKILL_TEXTS[id - 11][1]);
            } else {
                put(out, "iUsbbsU", id, ITEMS[id].name, ITEMS[id].icon, 0, 0, 1, ITEMS[id].text);
            }
        }
        s.end();
    }

    /**
     * The one entry of the Gatekeeper's menu, the mode question (10499: s mode, s cols, s rows), or the
     * guild master's, the name to type (11521 type 23: kind 1, target 1; caption, min, max), sent back as 11526.
     */
    private static void writeNpcEntry(Session s, int npcId) throws IOException {
        if (npcId == GATEKEEPER) {
            send(s, 10499, "sss", 1, MAP_COLS, MAP_ROWS);
        } else {
            send(s, 11521, "biUbib" + "iUs" + "Ubb", 23, 0, NPC_NAMES[npcId], 1, 1, 1, 1, "Found a guild", 0,
                    "\u8bf7\u8f93\u5165\u5e2e\u6d3e\u540d\u79f0", 1, GUILD_NAME_MAX);
        }
    }

    /**
     * 11521, the entry chosen on the NPC's menu: the shop or the role's warehouse (type 13), or the task's node
     * (type 15), offered (kind 1) or to hand in (kind 2: accepted, its item carried). A task node
     * goes on with the task: U name, s level, U text, i exp, i money, b targets, targets x {i id,
     * U text, b kind, b state}, b kind.
     */
    private void writeTaskNode(Session s, int npcId, int pick) throws IOException {
        Role r = s.role;
        if (pick == SHOP || pick == WAREHOUSE) {
            r.shopNpc = npcId;
            writeShopNode(s, npcId, pick == SHOP ? 0 : 21);
            return;
        }
        boolean has = count(r, ITEMS[TASKS[pick][2]].name) > 0;
        int kind = !r.tasks.containsKey(pick) ? 1 : 2;
        DataOutputStream out = s.begin(11521);
        put(out, "biUbib" + "iUs", 15, 0, NPC_NAMES[npcId], 1, pick, 1, pick, TASK_TEXTS[pick][0], 0);
        put(out, "UsUiib" + "iUbb" + "b", TASK_TEXTS[pick][0], TASKS[pick][1], TASK_TEXTS[pick][1], TASKS[pick][3], TASKS[pick][4], 1,
                TASKS[pick][2], TASK_TEXTS[pick][2], 0, has ? 1 : 0, kind);
        s.end();
    }

    /**
     * 11521 type 13: an NPC's shop (subType 0) or the role's warehouse (subType 21): the node's
     * header with no entries, b subType, the goods (b n, n x {item entry, i price}; the warehouse's
     * are the role's stored items at price 0), then the bag (b n, n x {item entry, i sale price}).
     */
    private void writeShopNode(Session s, int npcId, int subType) throws IOException {
        Role r = s.role;
        Map<Integer, Item> goods = new TreeMap<>();
        if (subType == 0) {
            for (int i = 0; i < shop.size(); i++) {
                if (shop.get(i).count > 0) {
                    goods.put(i, shop.get(i));
                }
            }
        } else {
            goods.putAll(r.stored);
        }
        DataOutputStream out = s.begin(11521);
        put(out, "biUbibbb", 13, 0, NPC_NAMES[npcId], 0, 0, 0, subType, goods.size());
        for (Map.Entry<Integer, Item> e : goods.entrySet()) {
            writeItem(out, e.getKey(), e.getValue(), r.profession);
            out.writeInt(subType == 0 ? e.getValue().price : 0);
        }
        out.writeByte(r.bag.size());
        for (Map.Entry<Integer, Item> e : r.bag.entrySet()) {
            writeItem(out, e.getKey(), e.getValue(), r.profession);
            out.writeInt(Math.max(1, e.getValue().price / 2)); // what the shop pays for it (6659 sell)
        }
        s.end();
    }

    /** Mails a page of the mailbox lists; the name the system's mails come under. */
    static final int MAILBOX_PAGE = 3;
    static final String SYSTEM = "System";
    /** The mailbox's menu (the page's 操作 takes 查看, 上页, 下页, 删除, 回复; the mail's 收取, 删除, 回复). */
    static final String[] MAILBOX_MENU = {"\u67e5\u3000\u3000\u770b", "\u4e0a\u3000\u3000\u9875", "\u4e0b\u3000\u3000\u9875",
        "\u6536\u3000\u3000\u53d6", "\u5220\u3000\u3000\u9664", "\u56de\u3000\u3000\u590d"};

    /**
     * 11521 type 16 (flag 16): the role's mail at the NPC, the newest first, a page of MAILBOX_PAGE (6659 turns it); at the first
     * visit the system's welcome and a gift with a herb are in it. After the node's header and MAILBOX_MENU: b m,
     * m x {i id, b the sender's tag (0 a friend, 1 of the guild, 2 the system, 3 a stranger), U from, U title,
     * U body, U time, s the item's icon (-1 none, 0 taken), U item, s count}.
     */
    private void writeMailbox(Session s, int npcId) throws IOException {
        Role r = s.role;
        if (!r.welcomed) {
            r.welcomed = true;
            String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
            r.mail.add(new String[] {"" + nextMailId++, SYSTEM, "Hello", "Welcome to the stand-in world.", time, "0", "0", "0"});
            r.mail.add(new String[] {"" + nextMailId++, SYSTEM, "A gift", "A herb for the road.", time, "0", "1", "1"});
        }
        r.listPage = 16;
        r.listNpc = npcId;
        r.mailboxPage = Math.max(0, Math.min(r.mailboxPage, (r.mail.size() - 1) / MAILBOX_PAGE));
        List<String[]> page = new ArrayList<>(r.mail.subList(Math.max(0, r.mail.size() - (r.mailboxPage + 1) * MAILBOX_PAGE), r.mail.size() - r.mailboxPage * MAILBOX_PAGE));
        java.util.Collections.reverse(page); // the newest first
        DataOutputStream out = s.begin(11521);
        put(out, "biUbib", 16, 0, NPC_NAMES[npcId], 16, 0, MAILBOX_MENU.length);
        for (String name : MAILBOX_MENU) {
            put(out, "iUs", 0, name, 0);
        }
        out.writeByte(page.size());
        for (String[] m : page) {
            Role from = roleNamed(m[1]);
            int tag = m[1].equals(SYSTEM) ? 2 : r.lists.get(1).contains(m[1]) ? 0 : from != null && r.guild != null && r.guild.equals(from.guild) ? 1 : 3;
            int code = Integer.parseInt(m[6]);
            put(out, "ibUUUUsUs", Integer.parseInt(m[0]), tag, m[1], m[2], m[3], m[4], code == 0 ? -1 : m[7].equals("0") ? 0 : ITEMS[code].icon,
                    code == 0 ? "" : ITEMS[code].name, Integer.parseInt(m[7]));
        }
        s.end();
    }

    /** The Merchant's exchange: {the item made, the material, how many of it}. */
    static final int[][] EXCHANGES = {{5, 1, 1}, {2, 4, 3}};

    /** The offers of the exchange that the role has not taken yet, as indexes into EXCHANGES. */
    private static List<Integer> offers(Role r) {
        List<Integer> offers = new ArrayList<>();
        for (int i = 0; i < EXCHANGES.length; i++) {
            if (!r.exchanged.contains(i)) {
                offers.add(i);
            }
        }
        return offers;
    }

    /**
     * 11521 type 17 (flag 17): the exchange's offers not yet taken; its menu 查看, 兑换 (6659 s 1, s row). b m, m x {U the
     * item made, U its text, U the materials, s how many times the bag's materials make it}.
     */
    private void writeExchange(Session s, int npcId) throws IOException {
        Role r = s.role;
        r.listPage = 17;
        r.listNpc = npcId;
        List<Integer> offers = offers(r);
        DataOutputStream out = s.begin(11521);
        put(out, "biUbib" + "iUs" + "iUs" + "b", 17, 0, NPC_NAMES[npcId], 17, 0, 2, 0, "\u67e5\u3000\u3000\u770b", 0,
                1, "\u5151\u3000\u3000\u6362", 0, offers.size());
        for (int i : offers) {
            int[] o = EXCHANGES[i];
            put(out, "UUUs", ITEMS[o[0]].name, ITEMS[o[0]].text, ITEMS[o[1]].name + " x" + o[2], count(r, ITEMS[o[1]].name) / o[2]);
        }
        s.end();
    }

    /** 23042: the role's lover, if any. */
    private static void writeLover(Session s) throws IOException {
        Role o = s.role.lover;
        DataOutputStream out = s.begin(23042);
        out.writeByte(o == null ? 0 : 1);
        if (o != null) {
            put(out, "iUbbbs", o.id, o.name, o.profession, o.gender, o.camp, o.level);
            writeLook(out, o);
        }
        s.end();
    }

    /** 11522: task marks over the NPCs: 1 a task on offer, 2 one under way, 3 one to hand in. */
    private static void writeNpcMarks(Session s) throws IOException {
        DataOutputStream out = s.begin(11522);
        out.writeByte(NPCS.length);
        for (int[] npc : NPCS) {
            int mark = 0;
            for (int t = 1; t < TASKS.length; t++) {
                Boolean done = s.role.tasks.get(t);
                mark = TASKS[t][5] != npc[0] ? mark : Math.max(mark, done == null ? 1 : done ? 3 : 2);
            }
            put(out, "ib", npc[0], mark);
        }
        s.end();
    }

    /** 3848: the accepted tasks whose item the bag now holds are done. */
    private static void writeProgress(Session s, int code) throws IOException {
        for (Map.Entry<Integer, Boolean> e : s.role.tasks.entrySet()) {
            int t = e.getKey();
            if (TASKS[t][2] == code && !e.getValue()) {
                e.setValue(true);
                send(s, 3848, "iibUb", t, code, 1, TASK_TEXTS[t][2] + " (done)", 1);
                writeNpcMarks(s);
            }
        }
    }

    /** The bag's tabs: 7426 arms and armour, 7427 potions (the shortcut-key page's 药水 tab too), 7429 task items, 7430 materials, 7444 gems and the rest. */
    private static void writeBag(Session s, int packet) throws IOException {
        Map<Integer, Item> shown = new TreeMap<>();
        for (Map.Entry<Integer, Item> e : s.role.bag.entrySet()) {
            int t = e.getValue().type;
            if (packet == 7426 ? t >= 1 && t <= 3 : packet == 7427 ? t == 4 : packet == 7429 ? t == 6
                    : packet == 7430 ? t == 0 : t == 5 || t == 7) {
                shown.put(e.getKey(), e.getValue());
            }
        }
        writeItems(s, packet, shown, "Bag");
    }

    /** 7425..7444: byte table type, UTF title, byte bag size, item table (byte n, n x item entry). */
    private static void writeItems(Session s, int packet, Map<Integer, Item> items, String title) throws IOException {
        DataOutputStream out = s.begin(packet);
        put(out, "bUbb", 1, title, BAG_SIZE, items.size());
        for (Map.Entry<Integer, Item> e : items.entrySet()) {
            writeItem(out, e.getKey(), e.getValue(), s.role.profession);
        }
        s.end();
    }

    /**
     * Item entry: byte slot, int id, short icon, UTF name, short count, byte quality, short durability, UTF text,
     * byte weapon type (10..12), byte armour type (1 cloth, 2 light, 3 heavy), short level needed. The stand-in's
     * arms and armour are of the kind that the profession of the role looking at them wears.
     */
    private static void writeItem(DataOutputStream out, int slot, Item item, int profession) throws IOException {
        put(out, "bisUsbsUbbs", slot, item.id, item.icon, item.name, item.count, item.quality,
                item.type >= 1 && item.type <= 3 ? 100 : 0, item.text, item.type != 1 ? 0 : profession == 1 ? 11 : profession == 2 ? 10 : 12,
                item.type != 2 ? 0 : profession == 1 ? 3 : profession == 2 ? 2 : 1, 1);
        out.writeByte(item.sockets.length); // then byte n, n x byte hole
        out.write(item.sockets);
    }

    /** Holes an arm or armour can have, and the money each next hole costs (7577's second list). */
    static final int SOCKETS = 12; // the inlay panel draws 2 x 6 holes
    static final int[] HOLE_COSTS = {100, 200, 400, 800, 1600, 3200, 3200, 3200, 3200, 3200, 3200, 3200, 0};

    /** 7577: the costs: byte n, n x int gold (enhance); byte n, n x int per hole; byte n, n x int coin; UTF notice. */
    private static void writeCosts(Session s) throws IOException {
        DataOutputStream out = s.begin(7577);
        put(out, "bi", 1, 100);
        out.writeByte(HOLE_COSTS.length);
        for (int cost : HOLE_COSTS) {
            out.writeInt(cost);
        }
        put(out, "biU", 1, 1, "Stand-in prices");
        s.end();
    }

    /** An item's price in the point shop. */
    static int pointPrice(Item item) {
        return item.price / 10 + 1;
    }

    /** 15109: the point shop: one category, one page of the catalogue priced in points. */
    private static void writePointShop(Session s) throws IOException {
        DataOutputStream out = s.begin(15109);
        put(out, "bsbbUbUUs", 1, 1, 1, 1, "Goods", 1, "Point shop", "mall0", ITEMS.length - 1);
        for (int i = 1; i < ITEMS.length; i++) { // id, name, type, icon, text, price, durability, owner, count
            Item item = ITEMS[i];
            put(out, "iUbsUisbs", item.id, item.name, item.type, item.icon, item.text, pointPrice(item),
                    item.type >= 1 && item.type <= 3 ? 100 : 0, 0, 1);
        }
        s.end();
    }

    /** 24322: byte list, short n, n x {int id, UTF name, byte online, byte profession, short level, [online: byte male]}. */
    private void writeList(Session s, int list) throws IOException {
        List<Role> roles = new ArrayList<>();
        for (String name : s.role.lists.get(list < 1 || list > 3 ? 1 : list)) {
            if (roleNamed(name) != null) {
                roles.add(roleNamed(name));
            }
        }
        DataOutputStream out = s.begin(24322);
        put(out, "bs", list < 1 || list > 3 ? 1 : list, roles.size());
        for (Role o : roles) {
            boolean online = sessionOf(o) != null; // offline: byte, short only
            put(out, online ? "iUbbsb" : "iUbbs", o.id, o.name, online ? 1 : 0, o.profession, o.level, o.gender == 1 ? 1 : 0);
        }
        s.end();
    }

    /** 23813: the trade bag: byte kind (0), byte bag size, item table (byte n, n x item entry). */
    private static void writeTradeBag(Session s) throws IOException {
        DataOutputStream out = s.begin(23813);
        put(out, "bbb", 0, BAG_SIZE, s.role.bag.size());
        for (Map.Entry<Integer, Item> e : s.role.bag.entrySet()) {
            writeItem(out, e.getKey(), e.getValue(), s.role.profession);
        }
        s.end();
    }

    /** 23817: byte n, n x {byte kind, int id, UTF from, UTF title, UTF body, UTF time, byte read, byte 0}. */
    private static void writeMail(Session s) throws IOException {
        List<String[]> mail = s.role.mail.subList(Math.max(0, s.role.mail.size() - 100), s.role.mail.size());
        DataOutputStream out = s.begin(23817);
        out.writeByte(mail.size());
        for (String[] m : mail) {
            put(out, "biUUUUbb", 0, Integer.parseInt(m[0]), m[1], m[2], m[3], m[4], Integer.parseInt(m[5]), 0);
            m[5] = "1";
        }
        s.end();
    }

    /** 3075 to every member: byte n, n x {byte position, int id, UTF name, byte profession, byte male,
     * short level, byte role (3 leader, 2 assistant, 1 member), byte online}. */
    private void writeTeam(List<Role> team) throws IOException {
        for (Role m : team) {
            DataOutputStream out = sessionOf(m).begin(3075);
            out.writeByte(team.size());
            for (int i = 0; i < team.size(); i++) {
                Role o = team.get(i);
                put(out, "biUbbsbb", i + 1, o.id, o.name, o.profession, o.gender == 1 ? 1 : 0, o.level, i == 0 ? 3 : o.assistant ? 2 : 1, 1);
            }
            sessionOf(m).end();
        }
    }

    /** 750/753 role: int id, UTF name, byte profession, byte camp, byte gender, short level, look
     * (MenuScreen.fillRole takes them in that order). */
    private static void writeRole(DataOutputStream out, Role r) throws IOException {
        out.writeInt(r.id);
        out.writeUTF(r.name);
        out.writeByte(r.profession);
        out.writeByte(r.camp);
        out.writeByte(r.gender);
        out.writeShort(r.level);
        writeLook(out, r);
    }

    /** Actor.readData: byte body, short clothes image, short clothes animation, short weapon
     * type, short weapon image, short weapon animation. */
    private static void writeLook(DataOutputStream out, Role r) throws IOException {
        out.writeByte(r.gender);
        out.writeShort(1);
        out.writeShort(1);
        out.writeShort(r.profession);
        out.writeShort(1);
        out.writeShort(1);
    }

    /** The player block of PacketReaders.readActor. */
    private static void writePlayer(DataOutputStream out, Role r) throws IOException {
        out.writeInt(r.id);
        out.writeUTF(r.name);
        out.writeByte(r.profession);
        out.writeByte(r.gender);
        out.writeByte(r.camp);
        out.writeShort(r.level);
        writeLook(out, r);
        out.writeByte(r.tileX);
        out.writeByte(r.tileY);
        out.writeByte(r.direction);
        out.writeInt(r.hp);
        out.writeInt(r.maxHp);
        out.writeInt(r.mp);
        out.writeInt(r.maxMp);
    }

    /** The scene of the role's map from the start (10753, the map 10754, the others on it 10755, the hero 1029). */
    private void writeScene(Session s) throws IOException {
        s.begin(10753);
        s.end();
        writeMap(s);
        DataOutputStream out = s.begin(10755);
        List<Session> others = new ArrayList<>();
        for (Session p : players) {
            if (p != s && p.role.map == s.role.map) {
                others.add(p);
            }
        }
        out.writeByte(others.size());
        for (Session p : others) {
            writePlayer(out, p.role);
        }
        s.end();
        out = s.begin(1029);
        writePlayer(out, s.role);
        put(out, "ii", s.role.exp, s.role.level * 100);
        s.end();
        if (!players.contains(s)) {
            for (Session p : others) { // the others see the newcomer (10755 adds to their table)
                out = p.begin(10755);
                out.writeByte(1);
                writePlayer(out, s.role);
                p.end();
                if (s.role.guild != null) { // and its guild (2566), which their labels show
                    send(p, 2566, "ibU", s.role.id, 1, s.role.guild);
                }
            }
            players.add(s);
        }
        for (Session p : others) { // the stalls open on the map (11283) and the others' guilds (2566)
            if (p.role.stalling) {
                send(s, 11283, "ibU", p.role.id, 1, p.role.stallName);
            }
            if (p.role.guild != null) {
                send(s, 2566, "ibU", p.role.id, 1, p.role.guild);
            }
        }
    }

    /**
     * 10754: the role's map: the meadow, grass (tile set cells 0..3) with a wall of blocked tiles
     * down it, or the dungeon, of the same size, in stripes, with the wall across it.
     */
    private static void writeMap(Session s) throws IOException {
        boolean cave = s.role.map == DUNGEON_ID;
        DataOutputStream out = s.begin(10754);
        out.writeShort(s.role.map);
        out.writeUTF(cave ? "Slime cave" : "Meadow");
        out.writeByte(1); // map type 1, a field: duels and the auto-select of targets allowed
        out.writeByte(WORLD_NODE);
        out.writeByte(MAP_COLS);
        out.writeByte(MAP_ROWS);
        out.writeUTF("tiles");
        for (int row = 0; row < MAP_ROWS; row++) {
            for (int col = 0; col < MAP_COLS; col++) {
                out.writeByte(cave ? row % 2 + 2 : (row * 7 + col * 3) % 4);
            }
        }
        out.writeShort(MAP_ROWS - 4);
        for (int i = 2; i < MAP_ROWS - 2; i++) {
            out.writeByte(cave ? i : 12);
            out.writeByte(cave ? 12 : i);
        }
        out.writeByte(0);
        s.end();
    }
}
