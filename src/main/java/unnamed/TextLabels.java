package unnamed;

public final class TextLabels {

   public static boolean active = false;


   public static final String[] chatChannelNames = new String[]{"显示效果", "世界聊天", "种族聊天", "区域聊天", "私人聊天", "玩家信息", "天气效果", "屏蔽玩家", "聊天行数", "自动选择"};
   public static final String[] switchOptions = new String[]{"开启", "关闭"};
   public static final String[] roleAttributeNames;
   public static final String[] lineCountOptions;
   public static final String[] gradeNames;
   public static final String[] dialogButtonNames = new String[]{"确定", "取消", "返回", "菜单", "操作", "攻击", "添加", " 查看", "世界", "更改", " 保存", "回城", "接受", "完成", "拾取", "接收", "回复", "交谈", "强化", "细节", "传送", "离开", "购买", "搜索", "升级", "复活丹", "寻路", " 进入", "出售", "困难", "简单", "绑定"};
   public static final String[] contactInfo = new String[]{"开发商：示例工作室", "客服电话：400-555-0100 ", "QQ：10000001", "客服邮箱：support@studio.example"};
   public static final String[] dialKeys = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};
   public static final String[] menuNames = new String[]{"人物", "宠物", "背包", "社交", "商城", "地图", "任务", "技能", "服务", "设置", "离开", "活动"};
   public static final String[] pointShopNames;
   public static final String[] packageNames = new String[]{"包裹扩容", "邮箱服务", "兽栏扩容"};
   public static final String[] rechargeNames;
   public static String[] mobileRechargeNames;
   public static final String[] panelTabNames;
   public static final String[] battleLifeNames;
   public static final String[] socialTabNames;
   public static final String[] inputRecordNames;
   public static final String[] treasureTabNames = new String[]{"宝典", "指南", "新手", "高手", "活动", "公告", "搜索"};
   public static final String[] shortcutSystemNames = new String[]{"快捷键", "系统", "网测"};
   public static final String[] exitNames = new String[]{"换角色", "退出"};
   public static final String[] serviceNames = new String[]{"脱离卡", "提问", "客服"};
   public static final String[] herbNames = new String[]{"草药萃取", "宝石加工", "工艺制作", "铁器锻造"};
   public static final byte[] indexBytesA = new byte[]{5, 6, 7, 8, 9, 10, 11, 14, 16, 17, 18, 19, 20, 24, 29, 31, 32, 30, 33};
   public static final String[] teamListNames;
   public static final byte[] indexBytesB;
   public static final String[] shopTabNames = new String[]{"充值", "扩包", "背包", "战技", "属性", "聊天", "好友", "队伍", "帮派", "客服", "系统", "脱卡"};


   static {
      String[] alignOptions = new String[]{"默认", "左"};


      roleAttributeNames = new String[]{"名称", "等级", "帮派", "职业", "血条", "无显示"};
      lineCountOptions = new String[]{"2行", "4行", "6行"};
      gradeNames = new String[]{"普通", "豪华"};
      pointShopNames = new String[]{"点数商店", "点数充值", "其它服务"};
      rechargeNames = new String[]{"给自己充值", "为他人充值", "充值记录", "消费记录"};



      mobileRechargeNames = new String[]{"移动充值卡充值", "联通充值卡充值", "骏网卡充值", "支付宝充值", "手机话费充值", "移动短信充值"};

      String[] mapNames = new String[1];
      String[] mapNamesRef = mapNames;
      String mapName = "地图";


      mapNamesRef[0] = mapName;
      panelTabNames = new String[]{"属性", "装备", "摆摊", "排行"};

      battleLifeNames  = new String[]{"战斗", "生活"};

      socialTabNames = new String[]{"聊天", "好友", "队伍", "师徒", "邮件", "帮派", "婚姻", "搜索"};

      inputRecordNames = new String[]{"输入", "记录", "短语"};

      teamListNames = new String[]{"帮派列表", "好友列表", "任务列表", "聊天输入", "人物状态", "聊天记录", "角色信息切换", "装备背包", "小地图", "选择敌方", "选择友方", "信箱", "组队界面", "屏蔽玩家", "向上行走", "向左行走", "向右行走", "向下行走", "自动行走", "", "", "", "", "", "", ""};







      indexBytesB = new byte[]{19, 18, 14, 5, 16, 6, 9, 15, 8, 26, 25, 22, 17, 24, 1, 2, 3, 4, 23};
   }

   // The character screen's names for the lists above (the same arrays; declared after the
   // static block, which fills gradeNames and the others first).
   /** The customer-service page's lines (page -84): contactInfo. */
   public static final String[] noticeLines = contactInfo;
   /** The settings page's row titles: chatChannelNames. */
   public static final String[] categoryTitles = chatChannelNames;
   /** The choices of settings row 0: gradeNames. */
   public static final String[] primaryOptions = gradeNames;
   /** The on/off choices of most settings rows: switchOptions. */
   public static final String[] commonOptions = switchOptions;
   /** The choices of settings row 5: roleAttributeNames. */
   public static final String[] extendedOptions = roleAttributeNames;
   /** The system shortcuts' slot ids: indexBytesB. */
   public static final byte[] shortcutIds = indexBytesB;
   /** The system shortcuts' names, by the same index: teamListNames. */
   public static final String[] shortcutNames = teamListNames;
   /** The system shortcuts' icon keys, by the same index: indexBytesA. */
   public static final byte[] shortcutIcons = indexBytesA;
   /** The sale prompt's titles (GameScreen.beginSale): the point shop's names, whose list it opens. */
   public static final String[] saleNames = pointShopNames;
}
