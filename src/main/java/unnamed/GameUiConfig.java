package unnamed;

/**
 * 游戏 UI 配置集合
 */
public interface GameUiConfig {

    /**
     * Interface fields are implicitly static and final, so every value here is computed once when
     * the interface is first initialized, from screen size read at that moment.
     */
    int[] panelColors = Init.initPanelColors();
    int panelInsetRight = GameConfig2.screenWidth - 8;
    int panelWidth = GameConfig2.screenWidth - 24;
    /** Width of the settings page's frame, drawn from x 2 with 2 pixels left at the right. */
    int frameWidth = GameConfig2.screenWidth - 4;
    /**
     * Left x that centers a panel of panelWidth; e.g. screenWidth 240 gives panelWidth 216 and x =
     * 120 - 108 = 12.
     */
    int panelCenterX = (GameConfig2.screenWidth >> 1) - (panelWidth >> 1);

    int[] buttonColors = {0xf8f0d0, 0xffa429, 0xffc56b};

    int halfWidth = Init.initHalfWidth();
    int halfHeight = GameConfig2.screenHeight >> 1;
    int centerY = (GameConfig2.screenHeight - 20) >> 1;

    String[] statusLabels = Init.initStatusLabels();
    int[] tabColors = {0x92d050, 0xffc000, 0xff3c3c};

    short[] levelSteps = {33, 66};
    short[] progressSteps = {50, 50};
    short[] slotSteps = {25, 25, 25, 25};
    int[] buttonHighlightColors = {0xffffff, 0xd5353e, 0xff6e76};
    int[] frameColors = {0xffffff, 0xffc56b, 0x58c9fd};
    int[] shadowColors = {0xffffff, 0xf09d41, 0xf8f0d0};
    String[] actionLabels = {"查看", "进入", "查找NPC", "世界地图", "返回"};
    int[][] slotLayouts = Init.initSlotLayouts();
    String[] bagTabLabels = {"背包"};
    String[] playerInfoLabels = {"昵称", "使用等级", "移动速度"};
    String[] placeholderValues = {"--", "--", "--"};
    /**
     * Height left for list rows after reserving 38, 30, 32 and 13 pixels; with screenHeight 320
     * this is 207.
     */
    int listRowsHeight = GameConfig2.screenHeight - 38 - 30 - 32 - 13;
    String[] rankLabels = {"初级", "高级", "天书"};
    int contentWidth = GameConfig2.screenWidth - 24;
    int[] gradientColors = {0x631a02, 0xffffff, 0xffc8ba, 0xffffff};
    /**
     * Integer division truncates; with contentWidth 216 the widths are 129, 154, 86 and 129.
     */
    int column1Width = (contentWidth * 3) / 5;
    int inset = contentWidth - 19;
    int column3Width = (contentWidth * 5) / 7;
    String[] roleLabels = {"主", "被"};
    int column4Width = (contentWidth << 1) / 5;
    int column5Width = (contentWidth * 3) / 5;
    String[] keyHeaderLabels = {"名", "类", "级", "键"};
    String[] rewardHeaderLabels = {"名", "品质", "加成点"};
    String[] teamLabels = {"队1", "队2"};
    String[] relationLabels = {"好友", "黑名", "仇人"};
    String[] factionLabels = {"综", "世", "族", "区", "帮", "队", "私", "系", "战"};
    String[] masterLabels = {"我的师傅", "我的徒弟"};
    String[] teacherLabels = {"我的师傅", "我的同门"};
    String[] playerInfoHeaders = {"恋人：", "等级：", "职业：", "种族：", "帮派："};
    String[] loveInfoLabels = {"爱情值：", "爱情排名：", "爱情天数：", "爱情等级："};
    String[] mailTabLabels = {"已   接", "搜   索"};
    String[] statusTabLabels = {"基础", "战斗", "荣誉", "状态"};
    String[] profileLabels = {"昵称：", "职业：", "等级：", "性别：", "种族："};

    int[] accentColors = {0x46d71b, 0x4c6644};

    String[] skillTabLabels = {"技能", "药水", "功能", "宠物", "宝物"};
    String[] tableHeaderLabels = {"标题", "日期"};

    int[] gradeColors = {0xf09d41, 0xfdf0ba};
    int[] altColors = {0xac7443, 0xe4d192};

    String[] itemTabLabels = {"装备", "药水", "材料"};

    int[] alternateColors = {0xe4d192, 0xfdf0ba};
    int[] frameGradientColors = {0xb7832b, 0xfae593};

    short[] levelDamageSteps = Init.initLevelDamageSteps();
    /**
     * Each row holds two small values; ten rows, order preserved as listed.
     */
    byte[][] layoutTable = {
            {1, 1},
            {2, 1},
            {3, 1},
            {4, 1},
            {1, 5},
            {2, 5},
            {3, 5},
            {4, 5},
            {1, 2},
            {1, 4}
    };
    int[] gradientColorsB = Init.initGradientColorsB();
    int[] hoverColors = {0xfdf0ba, 0xe4d192};
    String[] gemStatusLabels = {"未打孔", "未镶嵌", "碎裂", "完整", "闪光"};


    // ---- Layouts of the title, account and server screens and the panels' tables ----
    int centerX = GameConfig2.screenWidth >> 1;
    /** Title bars span the panel: x and width. */
    int titleX = panelCenterX;
    int titleAnchor = panelWidth;
    int titleShadow = panelCenterX;
    int titleY = panelWidth;
    int titleTop = panelCenterX;
    int titleWidth = panelWidth;
    int titleHeight = panelWidth;
    /** Account box: two rows (account, password), a label column and an input column. */
    short[] accountRowHeights = {50, 50};
    short[] accountColumnWidths = {30, 70};
    short[] menuRowHeights = {25, 25, 25, 25};
    int[] inputBoxColors = {0xffffff, 0xf8f0d0};
    int[] userLabelColors = {0xf8f0d0, 0xffa429, 0xffc56b};
    int[] passLabelColors = {0xf8f0d0, 0xffa429, 0xffc56b};
    /** Server states 1, 2 and 3: smooth, busy, full. */
    String[] serverStatusLabels = {"良好", "繁忙", "爆满"};
    int[] serverStatusColors = {0x92d050, 0xffc000, 0xff3c3c};
    /** Skill tables: total width and the x of the level, cost and state columns. */
    int columnSpan = contentWidth;
    int levelX = (contentWidth * 9) / 20;
    int costX = (contentWidth * 13) / 20;
    int stateX = (contentWidth * 16) / 20;
    int lifeLevelX = contentWidth >> 1;
    String[] skillColumns = {"名称", "等级", "消耗", "状态"};
    String[] lifeSkillColumns = {"名称", "等级", "说明"};
    String[] mailColumns = tableHeaderLabels;
    /** Labels of the profile lines: nickname, class, level, gender, race. */
    String[] captionStyle = profileLabels;
    String[] tabLabels = skillTabLabels;
    String[] statLabels = {"力量：", "敏捷：", "智力：", "体质："};
    String[] statNames = {"金币：", "元宝：", "积分："};
    /** Values shown beside statNames; the bag page writes [2]. */
    String[] statValues = {"0", "0", "0"};
    /** Tab sets of the panels (CharacterScreen names them UiConfig.*). */
    String[] packTabs = bagTabLabels;
    String[] friendTabs = relationLabels;
    String[] contactTabs = teamLabels;
    String[] relationTabs = masterLabels;
    String[] relationTabsAlt = teacherLabels;
    String[] modeTabs = factionLabels;
    /** The skill page (61): its tabs 0 and 1 list the active and passive skills, tab 2 the skill-book slots. */
    String[] commodityTabs = rankLabels;
    String[] shopTabs = itemTabLabels;
    String[] taskTabs = mailTabLabels;
    String[] altCategoryNames = skillTabLabels;
    int tabPanelHeight = listRowsHeight;
    /** Icon key of each status id. */
    short[] statusIcons = Init.initStatusIcons();

    /**
     * The initialisers of the values above, in a class of their own: MicroEmulator 2.0.4 cannot
     * call static methods declared in an interface.
     */
    final class Init {
        static int[] initPanelColors() {
            // The returned height is discarded; the call only touches the screen before the colors are
            // built.
            Draw.getScreen().getHeight();
            return new int[]{0x631a02, 0xffffff, 0xffc8ba, 0xffa429};
        }

        static int initHalfWidth() {
            // This local array is never read; the result depends only on screenWidth.
            int[] colors = {0x631a02, 0xffa429, 0xffa429};
            return GameConfig2.screenWidth >> 1;
        }

        // 状态标签创建（流畅/火爆/爆满）
        static String[] initStatusLabels() {
            short[] sizes = {33, 33, 33};
            return new String[]{"流畅", "火爆", "爆满"};
        }

        // 屏幕四边中央的 50x50 按钮布局
        static int[][] initSlotLayouts() {
            // Each row is {x, y, width, height, then two ints}; order is left, right, top, bottom, and
            // every button is 50x50 centered on its edge.
            int[][] layouts = new int[4][];
            // 左
            layouts[0] = new int[]{0, (GameConfig2.screenHeight - 50) >> 1, 50, 50, 3, 31};
            // 右
            layouts[1] = new int[]{GameConfig2.screenWidth - 50, (GameConfig2.screenHeight - 50) >> 1, 50, 50, 4, 32};
            // 上
            layouts[2] = new int[]{(GameConfig2.screenWidth - 50) >> 1, 0, 50, 50, 1, 29};
            // 下
            layouts[3] = new int[]{(GameConfig2.screenWidth - 50) >> 1, GameConfig2.screenHeight - 50, 50, 50, 2, 30};
            return layouts;
        }

        static short[] initLevelDamageSteps() {
            // Six steps summing to 98, returned in this order.
            return new short[]{19, 18, 18, 17, 16, 10};
        }

        static int[] initGradientColorsB() {
            // The third value carries an alpha byte while the others do not.
            return new int[]{0xad7f52, 0x631a02, 0xffd3943e};
        }

        static short[] initStatusIcons() {
            // Status ids and icon keys are the same numbers.
            short[] icons = new short[32];
            for (short i = 0; i < icons.length; i++) {
                icons[i] = i;
            }
            return icons;
        }
    }
}
