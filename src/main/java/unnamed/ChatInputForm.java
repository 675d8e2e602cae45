/*
 * Builds and handles the game's text-entry screens on one reusable MIDP Form: chat with a channel
 * choice, private chat, world horn, mail with or without money and items, phrase editing, GM help,
 * nicknames, shop and guild names, recharge and card entry, script-driven multi-field input, and
 * the account forms. buildScreen empties the form, stores the descriptor in screenType, fills the
 * form for that descriptor and shows it. commandAction later switches on the same screenType,
 * checks the fields and passes the text to MessageManager, CharacterScreen, MenuScreen or
 * GameContext. Leaving through goBack shows GameMain and drops the singleton. The bag and emoji
 * detours instead save draftText and caretPos, so insertItemTag and insertEmoji can splice a tag
 * in at the caret.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

public final class ChatInputForm extends Form implements CommandListener {

    /**
     * The single shared form, created lazily by getInstance. clearFields sets it back to null, so
     * the first getInstance call after a screen is left through goBack constructs a fresh form.
     */
    private static ChatInputForm instance;

    /** 频道名称列表 */
    private String[] channelNames = {"私聊", "世界", "区域", "队伍", "帮派", "种族"};

    /** 频道选择项的描述文字 */
    private final String[] channelDescriptions = {"私聊-仅私聊双方能看到", "种族-同一种族的人都能看到", "世界-所有人都能看到", "区域-同一地图区域都能看到"};

    /** 当前界面类型 */
    private byte screenType;

    /**
     * These references are what buildScreen passes to removeCommand on the next build, so a
     * command stays on the form until that build removes it. Each build creates new Command
     * objects, and commandAction tells them apart by identity (==), not by label or type.
     */
    private Command okCommand;
    private Command extraCommand;
    private Command spareCommand;
    private Command backCommand;
    private Command itemCommand;
    /**
     * The quick-phrase commands of the channel chat screen (40). They are created only when
     * Settings.phrases has enough pairs, which is why commandAction checks each one for null
     * before comparing.
     */
    private Command tagCommand1;
    private Command tagCommand2;

    private Command tagCommand3;

    private Command tagCommand4;

    private Command tagCommand5;
    /**
     * The recipient or name field. The attachment mail screen (-102) reuses this object when it
     * still exists, so a name typed on the -42 mail form survives the trip to the bag.
     */
    private TextField nameField;
    private TextField titleField;
    /**
     * The error banner set by showError. commandAction removes the ticker at the start of every
     * command, so a message lasts until the user's next command.
     */
    private Ticker errorTicker;

    /**
     * The main text field, shared by the chat, horn, mail, phrase, GM and pet screens.
     * insertItemTag, insertEmoji and setContentAndShow write into it, and setText builds the chat
     * form (41) when it is null, as it is after clearFields.
     */
    private TextField contentField;
    private TextField attachmentField;
    /**
     * The serial number and password fields of the card screen (-19). Their trimmed text is copied
     * into GameContext.cardNumber and cardPassword when OK succeeds.
     */
    private TextField cardNoField;
    private TextField cardPwdField;
    /**
     * Holds the channel list on the chat screen (40) and the problem category popup on the GM help
     * screen (-70). commandAction reads its selected index for whichever of the two was built.
     */
    private ChoiceGroup channelChoice;
    /**
     * The content text, saved just before the form hands the display to GameMain for the emoji
     * palette or the bag. It also seeds the content of screens 40, 41 and 44. When it is non-null,
     * insertItemTag and insertEmoji splice their tag into it at caretPos instead of replacing the
     * field.
     */
    public String draftText;
    public String subject;
    /**
     * The caret offset into draftText. It is read from contentField at the start of commandAction
     * on screens -48, 40, 41, 44 and 45. The insert methods use it as the split point and then
     * move it past the inserted tag.
     */
    public int caretPos;
    public byte pendingAction;
    /**
     * mailTo, mailSubject and mailBody hold the trimmed recipient, subject and body captured when
     * a mail form (-42 or -37) is built, which are its prefilled values. The attachment form
     * (-102) uses them to seed any field it has to create anew.
     */
    private String mailTo;
    private String mailSubject;
    private String mailBody;
    /**
     * The read-only description of the attached goods on the -102 form. It keeps its previous
     * value when neither an item map nor a money amount is set.
     */
    private String attachmentText;
    /**
     * The fields of the script-driven form (21), one per entry in GameContext.fieldLengths, read
     * back in the same order on OK.
     */
    private TextField[] itemFields;

    /** 账号表单模式：0=输入账号密码, 1=注册账号, 2=手机绑定, 3=找回密码, 4=修改密码 */
    private byte accountMode;
    /**
     * The account form fields. Which of them exist depends on accountMode, and each mode's OK
     * handler reads only the fields that its mode built.
     */
    private TextField accountField;
    private TextField pwdField;
    private TextField confirmPwdField;
    private TextField phoneField;


    private TextField confirmPhoneField;
    private TextField newPwdField;
    private TextField confirmNewPwdField;
    /**
     * The name or text passed in by the open methods. It is the recipient of a mail, the chat
     * partner for 41 (shown in the title and used as the private target), the phrase content for
     * -48, the GM reply target, or the prefilled name for -100 and -102.
     */
    private String targetName;

    /** 聊天频道选项的选中索引 */
    private byte channelIndex = 1;

    /**
     * The form starts without a title; each screen sets its own in buildScreen.
     */
    public ChatInputForm() {
        super(null);
    }

    /**
     * 获取单例实例
     */
    public static ChatInputForm getInstance() {
        // Creates the form lazily. After clearFields has dropped the reference, this returns a new
        // form whose fields are all unset.
        if (instance == null) {
            instance = new ChatInputForm();
        }
        return instance;
    }

    /**
     * 显示本输入界面
     */
    public final void showForm() {
        // Shows the form as it stands, without rebuilding it, so the last content put in by
        // buildScreen or setContentAndShow stays.
        ChatPanel.getInstance();
        ChatPanel.setCurrent(this);
    }

    /**
     * 打开写邮件界面
     *
     * @param recipient 收件人昵称
     * @param subject   邮件标题
     */
    public final void openMailDraft(String recipient, String subject) {
        // Plain mail (-37). targetName and subject prefill the recipient and title fields.
        targetName = recipient;
        this.subject = subject;
        buildScreen((byte) -37);
    }

    /**
     * 打开与指定玩家的聊天输入界面
     *
     * @param nickname 对方昵称
     */
    public final void openChatInput(String nickname) {
        // Private chat (41) with a fixed partner. targetName goes into the title and becomes the
        // recipient when the message is sent.
        targetName = nickname;
        buildScreen((byte) 41);
    }

    /**
     * 打开名称输入界面
     *
     * @param nickname 预填充的名称
     */
    public final void openNameInput(String nickname) {
        targetName = nickname;
        // closing2 is set by the mail forms' 添加钱物 command before the user goes to the bag. In that
        // case the attachment mail screen (-102) is built with the chosen goods, instead of the
        // plain name screen.
        if (CharacterScreen.getInstance().closing2) {
            buildScreen((byte) -102);
            return;
        }
        // The plain name form attaches nothing: a mail's item or money (and the stall page's bag,
        // also read as itemMap) stay with the mail form (-102).
        GameContext.getInstance().itemMap = null;
        GameContext.getInstance().attachAmount = 0;
        buildScreen((byte) -100);
    }

    /**
     * 打开可附加钱物的写邮件界面
     *
     * @param recipient 收件人昵称
     * @param body      邮件标题
     */
    public final void openMailToRecipient(String recipient, String body) {
        // Mail that can carry money or items (-42). The body argument fills the title field; the
        // content field starts empty.
        targetName = recipient;
        subject = body;
        buildScreen((byte) -42);
    }

    /**
     * 打开常用语句编辑界面
     *
     * @param subject   语句名称（2-4字）
     * @param text      语句内容（24字内）
     */
    public final void openPhraseEditor(String subject, String text) {
        // Phrase editor (-48). subject fills the name field (2 to 4 characters) and text, passed
        // through targetName, fills the 24-character content field.
        this.subject = subject;
        targetName = text;
        buildScreen((byte) -48);
    }

    /**
     * 打开GM求助回复界面
     *
     * @param message 回复对象
     */
    public final void openGmHelpReply(String message) {
        // targetName is assigned after the form is built and shown. This still works because the
        // -71 handler reads it only when the reply is sent.
        buildScreen((byte) -71);
        targetName = message;
    }

    /**
     * 打开账号表单
     *
     * @param accountLabel 表单标题
     * @param accountMode  表单模式: 0=输入账号密码, 1=注册账号, 2=手机绑定, 3=找回密码, 4=修改密码
     */
    public final void openAccountForm(String accountLabel, byte accountMode) {
        // loadSavedCredentials runs before the build. Mode 0 reads MenuScreen.userName and
        // password for its prefill, and modes 2 and 4 read userName.
        MenuScreen.getInstance().loadSavedCredentials();
        this.subject = accountLabel;
        this.accountMode = accountMode;
        buildScreen((byte) 22);
    }

    /**
     * Rebuilds the single form for a screen descriptor: it empties the form, appends the fields
     * and commands of the matching case, installs itself as listener and shows the form. An
     * unknown descriptor still shows the form, with no items and no new commands.
     */
    public final void buildScreen(byte descriptor) {
        // screenType is what commandAction switches on. It is set first; then the previous
        // screen's commands are removed through their field references, and the overridden
        // removeCommand ignores null ones.
        screenType = descriptor;
        // 清除所有表单项
        try {
            // Items are deleted from the last index down, so each delete leaves the lower indices
            // unchanged. The try keeps a failure here from stopping the rebuild.
            for (byte index = (byte) (((Form) this).size() - 1); index >= 0; index--) {
                ((Form) this).delete(index);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // 移除所有旧命令
        try {
            ((Displayable) this).removeCommand(this.okCommand);
            ((Displayable) this).removeCommand(this.backCommand);
            ((Displayable) this).removeCommand(this.extraCommand);
            ((Displayable) this).removeCommand(null);
            ((Displayable) this).removeCommand(this.itemCommand);
            ((Displayable) this).removeCommand(this.tagCommand1);
            ((Displayable) this).removeCommand(this.tagCommand2);
            ((Displayable) this).removeCommand(this.tagCommand3);

            ((Displayable) this).removeCommand(this.tagCommand4);
            ((Displayable) this).removeCommand(this.tagCommand5);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        switch (descriptor) {
            // ── 带附件的邮件 ──
            case -102: {
                // Builds the attachment label. An item from itemMap, looked up by
                // selectedItem.getInteger64Value() wrapped in an Integer, reads as name, count and
                // 件, with an attachAmount of 0 counted as 1. Without an item, a nonzero
                // attachAmount means money. Example: item A with attachAmount 0 gives A1件; with no
                // item, an attachAmount of 500 gives 500金.
                if (GameContext.getInstance().itemMap != null) {
                    SaveData item = (SaveData) GameContext.getInstance().itemMap
                            .get(new Integer(GameContext.getInstance().selectedItem.getInteger64Value()));
                    attachmentText = new StringBuffer(String.valueOf(item.name))
                            .append(GameContext.getInstance().attachAmount == 0 ? 1 : GameContext.getInstance().attachAmount)
                            .append("件").toString();
                } else if (GameContext.getInstance().attachAmount != 0) {
                    attachmentText = new StringBuffer(String.valueOf(GameContext.getInstance().attachAmount)).append("金").toString();
                }
                // Existing fields are kept, so the recipient, title and content typed on the -42
                // form carry over. New fields start from mailTo, mailSubject and mailBody,
                // captured when that form was built.
                if (nameField == null) {
                    nameField = new TextField("收件人：", mailTo, 6, 0);
                }
                if (titleField == null) {
                    titleField = new TextField("标题：", mailSubject, 6, 0);
                }
                if (contentField == null) {
                    contentField = new TextField("内容：", mailBody, 75, 0);
                }
                // Constraint 262144 is TextField.UNEDITABLE, so the attachment line is
                // display-only. It is recreated on each build with the current attachmentText.
                attachmentField = new TextField("附件：", attachmentText, 75, 262144);
                // Command type 4 is Command.OK and 2 is Command.BACK. The third argument is the
                // priority the device uses to order the commands.
                okCommand = new Command("确定", 4, 0);
                backCommand = new Command("返回", 2, 1);
                itemCommand = new Command("添加钱物", 4, 0);
                ((Displayable) this).setTitle(GameContext.getInstance().inputTitle);
                if (GameContext.getInstance().inputTitle.indexOf("玩家") != -1
                        || GameContext.getInstance().inputTitle.indexOf("昵称") != -1) {
                    extraCommand = new Command("亲友名单", 4, 1);
                }
                ((Form) this).append(nameField);
                ((Form) this).append(titleField);
                ((Form) this).append(contentField);
                ((Form) this).append(attachmentField);
                ((Displayable) this).addCommand(okCommand);
                ((Displayable) this).addCommand(itemCommand);
                ((Displayable) this).addCommand(backCommand);
                break;
            }
            // ── 输入店名 ──
            case -101: {
                // Prefilled from CharacterScreen.message. The OK handler overwrites that value
                // with the trimmed entry, so reopening the screen shows the last shop name.
                nameField = new TextField("店名：", CharacterScreen.getInstance().message, 6, 0);
                okCommand = new Command("确定", 4, 0);
                backCommand = new Command("返回", 2, 1);
                ((Displayable) this).setTitle("请输入店名");
                ((Form) this).append(nameField);
                ((Form) this).append("店名将显示在你的头部上方");
                ((Displayable) this).addCommand(backCommand);
                ((Displayable) this).addCommand(okCommand);
                break;
            }
            // ── 输入名称 / 帮派名称 ──
            case -100: {
                // The guild-creation variant is chosen when inputTitle contains 帮派名称. It sizes the
                // field by maxInputLength and states the same limit in the note below.
                if (GameContext.getInstance().inputTitle.indexOf("帮派名称") != -1) {
                    nameField = new TextField("请输入帮派名称", targetName, GameContext.getInstance().maxInputLength, 0);
                    okCommand = new Command("确定", 4, 0);
                    backCommand = new Command("返回", 2, 1);
                    ((Displayable) this).setTitle("新建帮派");
                    ((Form) this).append(nameField);
                    ((Form) this).append(new StringBuffer("帮派名字最多").append(GameContext.getInstance().maxInputLength)
                            .append("个字符，创建帮会需要30万金币和帮派道具，你是否确定要建立帮会？").toString());
                    ((Displayable) this).addCommand(backCommand);
                    ((Displayable) this).addCommand(okCommand);
                    break;
                }
                // Generic name entry, titled by GameContext.inputTitle. The field size caps the
                // length at maxInputLength, and commandAction enforces minInputLength. Example:
                // with 2 and 6, the note reads 请输入2至6个以内字符.
                nameField = new TextField("", targetName, GameContext.getInstance().maxInputLength, 0);
                okCommand = new Command("确定", 4, 0);
                backCommand = new Command("返回", 2, 1);
                ((Displayable) this).setTitle(GameContext.getInstance().inputTitle);
                ((Form) this).append(nameField);
                ((Form) this).append(new StringBuffer("请输入").append(GameContext.getInstance().minInputLength).append("至")
                        .append(GameContext.getInstance().maxInputLength).append("个以内字符").toString());
                ((Displayable) this).addCommand(backCommand);
                ((Displayable) this).addCommand(okCommand);
                // The friend list command (亲友名单) is added only when the title mentions 玩家 or 昵称.
                if (GameContext.getInstance().inputTitle.indexOf("玩家") == -1
                        && GameContext.getInstance().inputTitle.indexOf("昵称") == -1) {
                    break;
                }
                extraCommand = new Command("亲友名单", 4, 1);
                ((Displayable) this).addCommand(extraCommand);
                break;
            }
            // ── GM求助回复 ──
            case -71: {
                // GM reply: a single 75-character field, whose text is sent along with targetName.
                contentField = new TextField("", "", 75, 0);
                okCommand = new Command("发送", 4, 0);
                backCommand = new Command("返回", 2, 1);
                ((Displayable) this).setTitle("GM求助回复");
                ((Form) this).append(contentField);
                ((Displayable) this).addCommand(okCommand);
                ((Displayable) this).addCommand(backCommand);
                break;
            }
            // ── GM求助 ──
            case -70: {
                // Choice type 4 is ChoiceGroup.POPUP, listing GameConfig2.bugCategoryNames.
                // commandAction sends the selected index plus one, so the first category goes out
                // as 1.
                channelChoice = new ChoiceGroup("问题相关", 4,
                        GameConfig2.bugCategoryNames, null);
                contentField = new TextField("", "", 75, 0);
                okCommand = new Command("发送", 4, 0);
                backCommand = new Command("返回", 2, 1);
                ((Displayable) this).setTitle("GM求助");
                ((Form) this).append(channelChoice);
                ((Form) this).append(contentField);
                ((Displayable) this).addCommand(okCommand);
                ((Displayable) this).addCommand(backCommand);
                break;
            }
            // ── 修改宠物名称 ──
            case -66: {
                // Pet rename. The field caps the name at 6 characters, and commandAction sends it
                // for Monster.selectedPetId.
                contentField = new TextField("请输入要修改的宠物名称，最多6个字！", "", 6, 0);
                okCommand = new Command("确定", 4, 0);
                backCommand = new Command("返回", 2, 10);
                ((Form) this).append(contentField);
                ((Displayable) this).addCommand(okCommand);
                ((Displayable) this).addCommand(backCommand);
                break;
            }
            // ── 编辑常用语句 ──
            case -48: {
                ((Displayable) this).setTitle(new StringBuffer("常用语句：").append(subject).toString());
                // The field sizes set the upper limits of 4 and 24 characters. commandAction
                // checks the lower limits and treats an empty name as clearing the phrase.
                nameField = new TextField("名称(2至4字)：", subject, 4, 0);
                contentField = new TextField("内容(24字内)：", targetName, 24, 0);
                ((Form) this).append(nameField);
                ((Form) this).append(contentField);
                okCommand = new Command("确定", 4, 0);
                // Back uses type OK here instead of BACK. This does not change dispatch, because
                // commandAction compares command identity.
                backCommand = new Command("返回", 4, 2);
                extraCommand = new Command("插入表情", 4, 1);
                ((Displayable) this).addCommand(okCommand);
                ((Displayable) this).addCommand(backCommand);
                ((Displayable) this).addCommand(extraCommand);
                break;
            }
            // ── 写邮件（可添加钱物） ──
            case -42: {
                // The three fields are created fresh, so nothing typed on an earlier mail form
                // reaches this one.
                nameField = new TextField("收件人：", targetName, 6, 0);
                titleField = new TextField("标题：", subject, 6, 0);
                contentField = new TextField("内容：", "", 75, 0);
                // The trimmed prefills are kept for the attachment form (-102), which rebuilds
                // fields from them when the originals are gone. mailBody is empty here, since the
                // content field starts empty.
                if (nameField.getString() == null) {
                    mailTo = "";
                } else {
                    mailTo = nameField.getString().trim();
                }
                if (titleField.getString() == null) {
                    mailSubject = "";
                } else {
                    mailSubject = titleField.getString().trim();
                }
                if (contentField.getString() == null) {
                    mailBody = "";
                } else {
                    mailBody = contentField.getString().trim();
                }
                // Besides sending, 添加钱物 leaves for the bag and keeps this form alive. A later
                // openNameInput with closing2 set then rebuilds -102 from these fields.
                okCommand = new Command("发送", 4, 0);
                itemCommand = new Command("添加钱物", 4, 0);
                backCommand = new Command("返回", 2, 1);
                ((Displayable) this).setTitle("写邮件");
                ((Form) this).append(nameField);
                ((Form) this).append(titleField);
                ((Form) this).append(contentField);
                ((Displayable) this).addCommand(okCommand);
                ((Displayable) this).addCommand(itemCommand);
                ((Displayable) this).addCommand(backCommand);
                extraCommand = new Command("亲友名单", 4, 1);
                break;
            }
            // ── 写邮件 ──
            case -37: {
                // Plain mail without attachments. It captures the prefills the same way as -42 but
                // has no item command.
                nameField = new TextField("收件人：", targetName, 6, 0);
                titleField = new TextField("标题：", subject, 6, 0);
                contentField = new TextField("内容：", "", 75, 0);
                if (nameField.getString() == null) {
                    mailTo = "";
                } else {
                    mailTo = nameField.getString().trim();
                }
                if (titleField.getString() == null) {
                    mailSubject = "";
                } else {
                    mailSubject = titleField.getString().trim();
                }
                if (contentField.getString() == null) {
                    mailBody = "";
                } else {
                    mailBody = contentField.getString().trim();
                }
                okCommand = new Command("发送", 4, 0);
                backCommand = new Command("返回", 2, 1);
                ((Displayable) this).setTitle("写邮件");
                ((Form) this).append(nameField);
                ((Form) this).append(titleField);
                ((Form) this).append(contentField);
                ((Displayable) this).addCommand(okCommand);
                ((Displayable) this).addCommand(backCommand);
                break;
            }
            // ── 为他人充值 ──
            case -23: {
                ((Displayable) this).setTitle("为其他人充值(本服)");
                // Prefilled with GameContext.rechargeTarget, which the OK handler overwrites with
                // the last accepted name.
                nameField = new TextField("对方角色名", GameContext.getInstance().rechargeTarget, 6, 0);
                okCommand = new Command("确定", 4, 0);
                backCommand = new Command("返回", 2, 1);
                ((Form) this).append(nameField);
                ((Displayable) this).addCommand(backCommand);
                ((Displayable) this).addCommand(okCommand);
                break;
            }
            // ── 充值卡输入 ──
            case -19: {
                ((Displayable) this).setTitle("输入昵称");
                // Both fields start from GameContext.cardNumber and cardPassword. OK overwrites
                // those values only when both entries are non-empty.
                cardNoField = new TextField("序列号", GameContext.getInstance().cardNumber, 24, 0);
                cardPwdField = new TextField("密码", GameContext.getInstance().cardPassword, 24, 0);
                okCommand = new Command("确定", 4, 0);
                backCommand = new Command("返回", 2, 1);
                ((Form) this).append(cardNoField);
                ((Form) this).append(cardPwdField);
                ((Displayable) this).addCommand(backCommand);
                ((Displayable) this).addCommand(okCommand);
                break;
            }
            // ── 输入角色昵称 ──
            case 19: {
                // Prefilled with MenuScreen.roleName, which OK replaces with the accepted
                // nickname.
                nameField = new TextField("昵称：", MenuScreen.getInstance().roleName, 6, 0);
                okCommand = new Command("确定", 4, 0);
                backCommand = new Command("返回", 2, 1);
                ((Displayable) this).setTitle("输入昵称");
                ((Form) this).append(nameField);
                ((Form) this).append("请输入2-6个字符作为您的人物昵称,只能由汉字,英语和数字组成.");
                ((Displayable) this).addCommand(backCommand);
                ((Displayable) this).addCommand(okCommand);
                break;
            }
            // ── 输入昵称 ──
            case 20: {
                // Same layout as 19 but starts empty. On OK the nickname goes to a request chosen
                // by CharacterScreen.getMode().
                nameField = new TextField("昵称：", "", 6, 0);
                okCommand = new Command("确定", 4, 0);
                backCommand = new Command("返回", 2, 1);
                ((Displayable) this).setTitle("输入昵称");
                ((Form) this).append(nameField);
                ((Form) this).append("请输入2-6个字符作为您的人物昵称,只能由汉字,英语和数字组成.");
                ((Displayable) this).addCommand(backCommand);
                ((Displayable) this).addCommand(okCommand);
                break;
            }
            // ── 多个文本输入框 ──
            case 21: {
                ((Displayable) this).setTitle(GameContext.getInstance().inputTitle);
                // Creates one field per entry of the parallel arrays fieldTexts (labels) and
                // fieldLengths (maximum sizes). With no lengths, the form shows only the prompt,
                // and OK just returns.
                if (GameContext.getInstance().fieldLengths != null && GameContext.getInstance().fieldLengths.length > 0) {
                    itemFields = new TextField[GameContext.getInstance().fieldLengths.length];
                    for (int index = 0; index < GameContext.getInstance().fieldLengths.length; index++) {
                        itemFields[index] = new TextField(GameContext.getInstance().fieldTexts[index], "",
                                GameContext.getInstance().fieldLengths[index], 0);
                        ((Form) this).append(itemFields[index]);
                    }
                }
                okCommand = new Command("确定", 4, 0);
                backCommand = new Command("返回", 2, 1);
                ((Form) this).append("请输入文本....");
                ((Displayable) this).addCommand(backCommand);
                ((Displayable) this).addCommand(okCommand);
                break;
            }
            // ── 账号表单 ──
            case 22:
                ((Displayable) this).setTitle(subject);
                switch (accountMode) {
                    case 0: {
                        String savedAccount;
                        String savedPassword;
                        // A pair stored by an earlier mode 0 OK (dialogTitle and dialogBody) takes
                        // precedence over MenuScreen's userName and password. Both halves must be
                        // non-null for the pair to be used.
                        if (GameContext.getInstance().dialogTitle != null && GameContext.getInstance().dialogBody != null) {
                            savedAccount = GameContext.getInstance().dialogTitle;
                            savedPassword = GameContext.getInstance().dialogBody;
                        } else {
                            savedAccount = MenuScreen.getInstance().userName;
                            savedPassword = MenuScreen.getInstance().password;
                        }
                        accountField = new TextField("输入账号：", savedAccount, 11, 0);
                        pwdField = new TextField("输入密码：", savedPassword, 11, 0);
                        ((Form) this).append(accountField);
                        ((Form) this).append(pwdField);
                        break;
                    }
                    case 1: {
                        // Registration starts with all three fields blank.
                        accountField = new TextField("输入账号：", "", 11, 0);
                        pwdField = new TextField("输入密码：", "", 11, 0);
                        confirmPwdField = new TextField("确认输入密码：", "", 11, 0);
                        ((Form) this).append(accountField);
                        ((Form) this).append(pwdField);
                        ((Form) this).append(confirmPwdField);
                        ((Form) this).append("建议您使用手机号注册账号密码并且及时进行手机绑定确保账号安全");
                        break;
                    }
                    case 2: {
                        accountField = new TextField("输入账号：", MenuScreen.getInstance().userName, 11, 0);
                        pwdField = new TextField("输入密码：", "", 11, 0);
                        // Constraint 3 is TextField.PHONENUMBER. Both phone fields hold up to 11
                        // characters, and the mode 2 handler accepts exactly 11.
                        phoneField = new TextField("输入手机号码：", "", 11, 3);
                        confirmPhoneField = new TextField("确认手机号码：", "", 11, 3);
                        ((Form) this).append(accountField);
                        ((Form) this).append(pwdField);
                        ((Form) this).append(phoneField);
                        ((Form) this).append(confirmPhoneField);
                        break;
                    }
                    case 3: {
                        // Recovery asks only for the account, and mode 3's OK handler reads
                        // nothing else.
                        accountField = new TextField("输入账号：", "", 11, 0);
                        ((Form) this).append(accountField);
                        ((Form) this).append("密码找回必须先进行手机绑定，我们将以短信形式将您的账号密码发送到您的绑定手机，祝您游戏愉快！");
                        break;
                    }
                    case 4: {
                        // The account is prefilled from MenuScreen.userName. On OK the old
                        // password is checked against MenuScreen.password.
                        accountField = new TextField("输入账号：", MenuScreen.getInstance().userName, 11, 0);
                        pwdField = new TextField("请输入旧密码：", "", 11, 0);
                        newPwdField = new TextField("请输入新密码：", "", 11, 0);
                        confirmNewPwdField = new TextField("请再次输入新密码：", "", 11, 0);
                        ((Form) this).append(accountField);
                        ((Form) this).append(pwdField);
                        ((Form) this).append(newPwdField);
                        ((Form) this).append(confirmNewPwdField);
                        break;
                    }
                    default:
                        break;
                }
                // Every account mode, and the unknown-mode default, gets the same back and OK
                // commands.
                okCommand = new Command("确定", 4, 0);
                backCommand = new Command("返回", 2, 1);
                ((Displayable) this).addCommand(backCommand);
                ((Displayable) this).addCommand(okCommand);
                break;
            // ── 发起聊天（带频道选择） ──
            case 40: {
                nameField = new TextField("昵称：", targetName, 6, 0);
                contentField = new TextField("内容：", draftText, 24, 0);
                okCommand = new Command("确定", 4, 0);
                backCommand = new Command("返回", 2, 10);
                // Counts the optional channels: one for a guild (non-empty guildName) and one for
                // a team (non-zero teamId), giving 0, 1 or 2.
                byte extraChannels = 0;
                if (!GameConfig.player.guildName.equals("")) {
                    extraChannels = 1;
                }
                if (GameConfig.player.teamId != 0) {
                    extraChannels++;
                }
                // The options are the four fixed descriptions (私聊, 种族, 世界, 区域 at indices 0 to 3),
                // then guild, then team. With both a guild and a team the list has 6 entries, with
                // guild at 4 and team at 5; with only a team, team sits at 4.
                String[] channelOptions = new String[channelDescriptions.length + extraChannels];
                for (byte index = 0; index < channelDescriptions.length; index++) {
                    channelOptions[index] = channelDescriptions[index];
                }
                // offset moves the team entry down one place when a guild entry was added before
                // it.
                int offset = 0;
                if (!GameConfig.player.guildName.equals("")) {
                    channelOptions[channelDescriptions.length] = "帮派-同一帮派的人都能看到";
                    offset = 1;
                }
                if (GameConfig.player.teamId != 0) {
                    channelOptions[channelDescriptions.length + offset] = "队伍-小队中的队友都能看到";
                }
                // Choice type 1 is ChoiceGroup.EXCLUSIVE, so exactly one channel is selected at a
                // time.
                channelChoice = new ChoiceGroup("频道选择：", 1, channelOptions, null);
                // Preselection: a chatTab of 5 picks the team entry if the player has a team, and
                // otherwise index 1 (种族). A chatTab of 4 with a guild picks index 4, the guild
                // entry. Every other case follows the last sendChannel.
                if (GameContext.getInstance().chatTab == 5) {
                    if (GameConfig.player.teamId != 0) {
                        if (GameConfig.player.guildName.length() <= 0) {
                            channelChoice.setSelectedIndex(4, true);
                        } else {
                            channelChoice.setSelectedIndex(5, true);
                        }
                    } else {
                        channelChoice.setSelectedIndex(1, true);
                    }
                } else if (GameContext.getInstance().chatTab == 4 && GameConfig.player.guildName.length() > 0) {
                    channelChoice.setSelectedIndex(4, true);
                } else {
                    // Maps sendChannel codes to list positions: 0 to 0 (私聊), 1 to 2 (世界), 2 to 3
                    // (区域), 3 to the team entry or 1, 4 to the guild entry or 1, and 10 to 1 (种族).
                    // Other codes keep the ChoiceGroup's default selection.
                    switch (GameContext.getInstance().sendChannel) {
                        case 0:
                            channelChoice.setSelectedIndex(0, true);
                            break;
                        case 1:
                            channelChoice.setSelectedIndex(2, true);
                            break;
                        case 2:
                            channelChoice.setSelectedIndex(3, true);
                            break;
                        case 3:
                            if (GameConfig.player.teamId != 0) {
                                if (GameConfig.player.guildName.length() <= 0) {
                                    channelChoice.setSelectedIndex(4, true);
                                    break;
                                }
                                channelChoice.setSelectedIndex(5, true);
                                break;
                            }
                            channelChoice.setSelectedIndex(1, true);
                            break;
                        case 4:
                            if (GameConfig.player.guildName.length() > 0) {
                                channelChoice.setSelectedIndex(4, true);
                                break;
                            }
                            channelChoice.setSelectedIndex(1, true);
                            break;
                        case 10:
                            channelChoice.setSelectedIndex(1, true);
                            break;
                        default:
                            break;
                    }
                }
                // The title names the last channel. channelNames is ordered so that sendChannel 0
                // to 4 index it directly, and code 10 maps to its last entry, 种族. Example:
                // sendChannel 2 gives 发起聊天-区域.
                if (GameContext.getInstance().sendChannel == 10) {
                    ((Displayable) this).setTitle(new StringBuffer("发起聊天-").append(channelNames[5]).toString());
                } else {
                    ((Displayable) this).setTitle(new StringBuffer("发起聊天-")
                            .append(channelNames[GameContext.getInstance().sendChannel]).toString());
                }
                ((Form) this).append(contentField);
                ((Form) this).append(nameField);
                ((Form) this).append(channelChoice);
                // The content field, nickname and channel list now sit at indices 0 to 2, so the
                // form has three items, the count that the OK handler compares size() with. 插入物品
                // leaves for the bag to pick an item tag.
                itemCommand = new Command("插入物品", 4, 2);
                ((Displayable) this).addCommand(itemCommand);
                ((Displayable) this).addCommand(backCommand);
                ((Displayable) this).addCommand(okCommand);
                extraCommand = new Command("插入表情", 4, 1);
                ((Displayable) this).addCommand(extraCommand);
                // 快捷短语命令，最多五个
                if (Settings.phrases != null) {
                    // Settings.phrases holds name/content pairs, so it contains length/2 phrases,
                    // but only the first five get commands. Their priorities run from 3 to 7,
                    // after the emoji command's 1 and the item command's 2. Example: a list
                    // holding hi and hello yields one command labelled [hi] that inserts hello.
                    for (byte index = 0; index < Settings.phrases.length / 2; index++) {
                        switch (index) {
                            case 0:
                                // index << 1 is the even slot, the phrase name shown in brackets.
                                // commandAction inserts the odd slot that follows it (phrases[1],
                                // [3] and so on).
                                tagCommand1 = new Command(new StringBuffer("[").append(Settings.phrases[index << 1]).append("]").toString(),
                                        4, 3);
                                ((Displayable) this).addCommand(tagCommand1);
                                break;
                            case 1:
                                tagCommand2 = new Command(new StringBuffer("[").append(Settings.phrases[index << 1]).append("]").toString(),
                                        4, 4);
                                ((Displayable) this).addCommand(tagCommand2);
                                break;
                            case 2:
                                tagCommand3 = new Command(new StringBuffer("[").append(Settings.phrases[index << 1]).append("]").toString(),
                                        4, 5);
                                ((Displayable) this).addCommand(tagCommand3);
                                break;
                            case 3:
                                tagCommand4 = new Command(new StringBuffer("[").append(Settings.phrases[index << 1]).append("]").toString(),
                                        4, 6);
                                ((Displayable) this).addCommand(tagCommand4);
                                break;
                            case 4:
                                tagCommand5 = new Command(new StringBuffer("[").append(Settings.phrases[index << 1]).append("]").toString(),
                                        4, 7);
                                ((Displayable) this).addCommand(tagCommand5);
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            }
            // ── 与指定玩家聊天 ──
            case 41: {
                // The content starts from draftText; the partner's name appears only in the title.
                contentField = new TextField("内容：", draftText, 24, 0);
                okCommand = new Command("确定", 4, 0);
                // Back again uses type OK, here with priority 10, and dispatch still goes by
                // identity.
                backCommand = new Command("返回", 4, 10);
                itemCommand = new Command("插入物品", 4, 2);
                extraCommand = new Command("插入表情", 4, 1);
                ((Displayable) this).setTitle(new StringBuffer("发起聊天-").append(targetName).toString());
                ((Form) this).append(contentField);
                ((Displayable) this).addCommand(okCommand);
                ((Displayable) this).addCommand(backCommand);
                ((Displayable) this).addCommand(extraCommand);
                ((Displayable) this).addCommand(itemCommand);
                break;
            }
            // ── 世界号角输入 ──
            case 44: {
                ((Displayable) this).setTitle("世界号角");
                // Content starts from draftText and is capped at 24 characters. The note tells the
                // user the message goes to the world channel.
                contentField = new TextField("", draftText, 24, 0);
                ((Form) this).append(contentField);
                ((Form) this).append("频道：世界\n本消息将在世界频道中每隔五秒发送一次，共发送三次。");
                okCommand = new Command("发送", 4, 0);
                backCommand = new Command("返回", 2, 2);
                ((Displayable) this).addCommand(okCommand);
                ((Displayable) this).addCommand(backCommand);
                extraCommand = new Command("插入表情", 4, 1);
                ((Displayable) this).addCommand(extraCommand);
                break;
            }
            default:
                break;
        }
        ((Displayable) this).setCommandListener(this);
        // The form is shown once it is filled, so that its text field takes the keys.
        ChatPanel.getInstance();
        ChatPanel.setCurrent(this);
    }

    /**
     * 处理所有命令事件，按当前界面类型分派
     */
    public final void commandAction(Command cmd, Displayable d) {
        ((Displayable) this).setTicker(null);
        // Any exception in a handler, for example a null field or an empty dialog stack, is
        // printed, and the user is sent back to the game screen.
        try {
            // Dispatch goes by the screenType set by the last buildScreen. Within each case, the
            // command is identified by comparing it with the command fields.
            switch (screenType) {
                // ── 带附件的邮件 ──
                case -102:
                    // Back from the attachment form has two paths. After a bag trip (closing2) it
                    // leaves the NPC dialog and reopens the mail manager's list; otherwise it only
                    // calls CharacterScreen.flushCommands.
                    if (cmd == backCommand) {
                        if (CharacterScreen.getInstance().closing2) {
                            // onBackPressed and the dialogStack reset come before goBack. The NPC
                            // target is then set again from currentNpc, the mail list is requested
                            // with the waiting flag raised, and closing2 is reset, so the next
                            // name input is the plain one.
                            CharacterScreen.getInstance().onBackPressed();
                            GameContext.getInstance().dialogStack = null;
                            goBack();
                            String npcName = GameContext.getInstance().currentNpc.getDisplayName();
                            CharacterScreen.getInstance().setNpcTarget(npcName, GameContext.getInstance().currentNpc.kind);
                            GameMain.getInstance().setWaiting(true);
                            MessageManager.requestMailList(GameContext.getInstance().currentNpc.id);
                            CharacterScreen.getInstance().runCommand((byte) 1, "邮件管理员");
                            CharacterScreen.getInstance().closing2 = false;
                            return;
                        }
                        CharacterScreen.getInstance().flushCommands();
                        return;
                    }
                    // The OK checks run in order: null name, spaces, minimum length, own name,
                    // maximum length. Each failure except the last shows its own ticker.
                    if (cmd == okCommand) {
                        // A null name is refused outright; the checks after this one work on the
                        // trimmed text.
                        if (nameField.getString() == null) {
                            showError("昵称不能为空");
                            return;
                        }
                        // Spaces inside the trimmed name are refused, both ASCII spaces and the
                        // ideographic space U+3000. Leading and trailing spaces are trimmed away
                        // first.
                        if (nameField.getString().trim().indexOf(" ") == -1
                                && nameField.getString().trim().indexOf("\u3000") == -1) {
                            byte length;
                            // The length is taken after trimming. With minInputLength 2, a
                            // one-character name gives 1 <= 1, so the field is cleared and an
                            // error shown.
                            if ((length = (byte) nameField.getString().trim().length()) <= GameContext.getInstance().minInputLength - 1) {
                                nameField.setString("");
                                showError(new StringBuffer("输入至少").append(GameContext.getInstance().minInputLength)
                                        .append("个以内字符").toString());
                                return;
                            }
                            // The self-check compares the untrimmed text with the player's
                            // nickname.
                            if (nameField.getString().equals(GameConfig.player.nickname)) {
                                nameField.setString("");
                                showError("昵称不能为自己");
                                return;
                            }
                            // Within the maximum length, the mail is sent or the dialog advances;
                            // a longer name returns without a message.
                            if (length <= GameContext.getInstance().maxInputLength) {
                                String name = nameField.getString().trim();
                                // Title and body default to empty strings, and a null field string
                                // counts as empty.
                                String title = "";
                                if (titleField.getString() != null) {
                                    title = titleField.getString().trim();
                                }
                                String body = "";
                                if (contentField.getString() != null) {
                                    body = contentField.getString().trim();
                                }
                                // Without a current NPC nothing is sent, but the form still closes
                                // below.
                                if (GameContext.getInstance().currentNpc != null) {
                                    // The top of dialogStack is the node that opened this input.
                                    // For node types 10 and 11 the branch is the selected row
                                    // (absoluteIndex); otherwise it is
                                    // GameContext.enteredTeleportType.
                                    byte depth = (byte) GameContext.getInstance().dialogStack.size();
                                    NodeData node;
                                    short branch;
                                    if ((node = (NodeData) GameContext.getInstance().dialogStack.elementAt(depth - 1)).type != 10
                                            && node.type != 11) {
                                        branch = GameContext.getInstance().enteredTeleportType;
                                    } else {
                                        branch = CharacterScreen.getInstance().absoluteIndex();
                                    }
                                    // If the branch has steps left after the current one, the name
                                    // is stored in inputResult and the next child dialog opens
                                    // instead of a send. Example: a branch of 3 children, starting
                                    // at dialogStep 0, opens children 0 and 1 on successive OKs
                                    // and sends on the third, when dialogStep + 1 equals 3.
                                    if (node != null && node.children != null && node.children[branch] != null
                                            && GameContext.getInstance().dialogStep + 1 < node.children[branch].length) {
                                        GameContext.getInstance().inputResult = name;
                                        String text = node.children[branch][GameContext.getInstance().dialogStep].text;
                                        byte type = node.children[branch][GameContext.getInstance().dialogStep].type;
                                        CharacterScreen.getInstance().openDialog(text, 0, branch, type, 0);
                                        GameContext.getInstance().dialogStep++;
                                    } else {
                                        // At the root (depth 1) the target comes from the node's
                                        // per-branch targetIds; deeper nodes carry a single
                                        // targetId.
                                        int target = depth == 1 ? node.targetIds[branch] : node.targetId;
                                        byte opType = node.opType;
                                        int npcId = GameContext.getInstance().currentNpc.id;
                                        // The message type follows what is attached. An item from
                                        // itemMap goes as an item mail with a count (0 counted as
                                        // 1); node type 10 sends the plain input; a nonzero
                                        // attachAmount goes as a money mail; anything else goes as
                                        // text with the selected row.
                                        if (GameContext.getInstance().itemMap != null) {
                                            SaveData item = (SaveData) GameContext.getInstance().itemMap
                                                    .get(new Integer(GameContext.getInstance().selectedItem.getInteger64Value()));
                                            if (titleField.getString() == null) {
                                                // A null title defaults to the item's name; the
                                                // money branch below uses 金钱 instead.
                                                title = item.name;
                                            }
                                            MessageManager.sendItemMail(npcId, opType, target, (byte) 0,
                                                    GameContext.getInstance().selectedItem.getInteger64Value(), item.itemCode,
                                                    GameContext.getInstance().attachAmount == 0 ? 1 : GameContext.getInstance().attachAmount,
                                                    name, title, body);
                                        } else if (node.type == 10) {
                                            MessageManager.sendNpcInput(npcId, opType, target, name);
                                        } else if (GameContext.getInstance().attachAmount != 0) {
                                            if (titleField.getString() == null) {
                                                title = "金钱";
                                            }
                                            MessageManager.sendMoneyMail(npcId, opType, target, (byte) 3,
                                                    GameContext.getInstance().attachAmount, name, title, body);
                                        } else {
                                            MessageManager.sendNpcText(npcId, opType, target,
                                                    (byte) CharacterScreen.getInstance().absoluteIndex(), name);
                                        }
                                        // The waiting flag is raised only on the send path, not
                                        // when the dialog advances.
                                        GameMain.getInstance().setWaiting(true);
                                    }
                                }
                                // closing2 is reset and goBack clears the form, whether or not an
                                // NPC was present.
                                CharacterScreen.getInstance().closing2 = false;
                                CharacterScreen.getInstance().flushCommands();
                                goBack();
                                return;
                            }
                            return;
                        }
                        showError("输入内容不能含有空格");
                        return;
                    }
                    // 添加钱物 opens bag page 0 for the current NPC and sets closing2, then switches
                    // to the game screen without clearing the form. A later openNameInput with
                    // closing2 set rebuilds -102 from the kept fields.
                    if (cmd == itemCommand) {
                        GameContext.getInstance();
                        CharacterScreen.getInstance().cursor.setPage((byte) 0);
                        int npcId = GameContext.getInstance().currentNpc.id;
                        MessageManager.getInstance();
                        MessageManager.requestBag(npcId, (byte) 1, 800001, true);
                        CharacterScreen.getInstance().closing2 = true;
                        // Unlike goBack, showChatScreen leaves the fields and the singleton in
                        // place.
                        showChatScreen();
                        return;
                    }
                    return;
                // ── 输入店名 ──
                case -101:
                    if (cmd == backCommand) {
                        goBack();
                        return;
                    }
                    if (cmd == okCommand) {
                        // An empty trimmed name is refused; the field size of 6 caps it from
                        // above.
                        if ((byte) nameField.getString().trim().length() <= 0) {
                            nameField.setString("");
                            showError("店名不能为空");
                            return;
                        }
                        // The accepted name goes back to CharacterScreen.message, which the -101
                        // build reads as its prefill.
                        CharacterScreen.getInstance().message = nameField.getString().trim();
                        goBack();
                        return;
                    }
                    return;
                // ── 输入名称 / 帮派名称 ──
                case -100:
                    if (cmd == backCommand) {
                        goBack();
                        return;
                    }
                    if (cmd == okCommand) {
                        // Same checks and dialog stepping as the attachment form, with two
                        // differences. The spaces test runs on the untrimmed text, so a leading or
                        // trailing space is refused here too. Nothing is sent as title or body.
                        if (nameField.getString().indexOf(" ") == -1 && nameField.getString().indexOf("\u3000") == -1) {
                            byte length;
                            if ((length = (byte) nameField.getString().trim().length()) <= GameContext.getInstance().minInputLength - 1) {
                                nameField.setString("");
                                showError(new StringBuffer("输入至少").append(GameContext.getInstance().minInputLength)
                                        .append("个以内字符").toString());
                                return;
                            }
                            if (nameField.getString().equals(GameConfig.player.nickname)) {
                                nameField.setString("");
                                showError("昵称不能为自己");
                                return;
                            }
                            if (length <= GameContext.getInstance().maxInputLength) {
                                String name = nameField.getString().trim();
                                if (GameContext.getInstance().currentNpc != null) {
                                    byte depth = (byte) GameContext.getInstance().dialogStack.size();
                                    NodeData node;
                                    short branch;
                                    if ((node = (NodeData) GameContext.getInstance().dialogStack.elementAt(depth - 1)).type != 10
                                            && node.type != 11) {
                                        branch = GameContext.getInstance().enteredTeleportType;
                                    } else {
                                        branch = CharacterScreen.getInstance().absoluteIndex();
                                    }
                                    if (node != null && node.children != null && node.children[branch] != null
                                            && GameContext.getInstance().dialogStep + 1 < node.children[branch].length) {
                                        GameContext.getInstance().inputResult = name;
                                        String text = node.children[branch][GameContext.getInstance().dialogStep].text;
                                        byte type = node.children[branch][GameContext.getInstance().dialogStep].type;
                                        CharacterScreen.getInstance().openDialog(text, 0, branch, type, 0);
                                        GameContext.getInstance().dialogStep++;
                                    } else {
                                        int target = depth == 1 ? node.targetIds[branch] : node.targetId;
                                        byte opType = node.opType;
                                        int npcId = GameContext.getInstance().currentNpc.id;
                                        if (GameContext.getInstance().itemMap != null) {
                                            // Here the item is looked up by CharacterScreen.rowY()
                                            // instead of selectedItem, and the same value is
                                            // passed to sendItemMail.
                                            SaveData item = (SaveData) GameContext.getInstance().itemMap
                                                    .get(new Integer(CharacterScreen.getInstance().rowY()));
                                            MessageManager.sendItemMail(npcId, opType, target, (byte) 0,
                                                    CharacterScreen.getInstance().rowY(), item.itemCode,
                                                    GameContext.getInstance().attachAmount == 0 ? 1 : GameContext.getInstance().attachAmount,
                                                    name, "", "");
                                        } else if (node.type == 10) {
                                            MessageManager.sendNpcInput(npcId, opType, target, name);
                                        } else if (GameContext.getInstance().attachAmount != 0) {
                                            // The money mail's type byte is the selected row
                                            // (absoluteIndex) here, where the attachment form
                                            // passes 3.
                                            MessageManager.sendMoneyMail(npcId, opType, target,
                                                    (byte) CharacterScreen.getInstance().absoluteIndex(),
                                                    GameContext.getInstance().attachAmount, name, "", "");
                                        } else {
                                            MessageManager.sendNpcText(npcId, opType, target,
                                                    (byte) CharacterScreen.getInstance().absoluteIndex(), name);
                                        }
                                        GameMain.getInstance().setWaiting(true);
                                    }
                                }
                                // goBack runs whether the input advanced the dialog, was sent, or
                                // had no NPC.
                                goBack();
                                return;
                            }
                            return;
                        }
                        showError("输入内容不能含有空格");
                        return;
                    }
                    return;
                // ── GM求助回复 ──
                case -71:
                    if (cmd == backCommand) {
                        goBack();
                        return;
                    }
                    if (cmd == okCommand) {
                        // Only an empty reply is refused; the field caps it at 75 characters.
                        if (contentField.getString().trim().length() <= 0) {
                            showError("内容不能为空");
                            return;
                        }
                        MessageManager.replyGm(targetName, contentField.getString().trim());
                        goBack();
                        return;
                    }
                    return;
                // ── GM求助 ──
                case -70:
                    if (cmd == backCommand) {
                        goBack();
                        return;
                    }
                    if (cmd == okCommand) {
                        if (contentField.getString().trim().length() <= 0) {
                            showError("内容不能为空");
                            return;
                        }
                        // The category is 1-based, so selected index 0 goes out as 1. The content
                        // must be non-empty after trimming but is sent untrimmed.
                        MessageManager.sendGmHelp((byte) (channelChoice.getSelectedIndex() + 1), contentField.getString());
                        goBack();
                        return;
                    }
                    return;
                // ── 修改宠物名称 ──
                case -66:
                    if (cmd == backCommand) {
                        goBack();
                        return;
                    }
                    // Only back and OK are attached on this screen, so any other command that
                    // reaches here is the OK. The trimmed name is sent with no length check.
                    MessageManager.renamePet(Monster.selectedPetId, contentField.getString().trim());
                    goBack();
                    return;
                // ── 编辑常用语句 ──
                case -48:
                    // The caret is read before the command is known, so it is current when the
                    // emoji palette later calls insertEmoji.
                    caretPos = contentField.getCaretPosition();
                    if (cmd == backCommand) {
                        goBack();
                        return;
                    }
                    // 插入表情 saves the content to draftText, shows the game screen in state 11 and
                    // opens the palette. The form is not cleared, so insertEmoji can still write
                    // into contentField.
                    if (cmd == extraCommand) {
                        draftText = contentField.getString();
                        ChatPanel.getInstance();
                        ChatPanel.setCurrent(GameMain.getInstance());
                        ChatPanel.getInstance().setState((byte) 11);
                        ColorPicker.getInstance().showPalette();
                        return;
                    }
                    if (cmd == okCommand) {
                        String name = nameField.getString().trim();
                        String text = contentField.getString().trim();
                        // An empty name clears the slot: setPhrase receives the placeholder
                        // 常用语句(未使用) and empty content. A one-character name is refused, and four
                        // characters is the field's limit.
                        if (name.length() <= 0) {
                            CharacterScreen.getInstance().setPhrase("常用语句(未使用)", "");
                            goBack();
                            return;
                        }
                        if (name.length() < 2) {
                            showError("名称范围为2至4字");
                            return;
                        }
                        // Empty content with a valid name is refused. The break leaves the switch
                        // and ends the same way as a return.
                        if (text.length() <= 0) {
                            showError("内容不能为空");
                            break;
                        }
                        CharacterScreen.getInstance().setPhrase(name, text);
                        goBack();
                        return;
                    }
                    return;
                // ── 写邮件（可添加钱物） ──
                case -42:
                    if (cmd == backCommand) {
                        // Leaving the money mail form clears the dialog stack, then reopens the
                        // mail manager NPC with a fresh mail list request.
                        GameContext.getInstance().dialogStack = null;
                        GameContext.getInstance().entries = null; // the mailbox's rows, as its leave (onBackPressed) drops them
                        goBack();
                        String npcName = GameContext.getInstance().currentNpc.getDisplayName();
                        CharacterScreen.getInstance().setNpcTarget(npcName, GameContext.getInstance().currentNpc.kind);
                        MessageManager.requestMailList(GameContext.getInstance().currentNpc.id);
                        CharacterScreen.getInstance().runCommand((byte) 1, "邮件管理员");
                        CharacterScreen.getInstance().closing2 = false;
                        return;
                    }
                    if (cmd == okCommand) {
                        if (nameField.getString() == null) {
                            showError("昵称不能为空");
                            return;
                        }
                        // Trimmed lengths of 0 and 1 are refused, so two characters is the
                        // shortest recipient accepted. The title and content must be non-empty
                        // after trimming.
                        if (nameField.getString() != null && nameField.getString().trim().length() <= 1) {
                            nameField.setString("");
                            showError("昵称应大于2个字符");
                            return;
                        }
                        if (titleField.getString() != null && titleField.getString().trim().length() <= 0) {
                            showError("主题不能为空");
                            return;
                        }
                        if (contentField.getString() != null && contentField.getString().trim().length() <= 0) {
                            showError("内容不能为空");
                            return;
                        }
                        // The target comes from the top node of the dialog stack, as in the name
                        // forms, so this OK needs a non-empty dialogStack.
                        byte depth = (byte) GameContext.getInstance().dialogStack.size();
                        NodeData node;
                        short branch;
                        if ((node = (NodeData) GameContext.getInstance().dialogStack.elementAt(depth - 1)).type != 10
                                && node.type != 11) {
                            branch = GameContext.getInstance().enteredTeleportType;
                        } else {
                            branch = CharacterScreen.getInstance().absoluteIndex();
                        }
                        int target = depth == 1 ? node.targetIds[branch] : node.targetId;
                        int npcId = GameContext.getInstance().currentNpc.id;
                        // Recipient, title and content are sent untrimmed with the fixed type
                        // bytes 20 and 5. The form is then cleared and closing2 reset.
                        MessageManager.sendNpcMail(npcId, (byte) 20, target, (byte) 5, nameField.getString(), titleField.getString(),
                                contentField.getString());
                        GameContext.getInstance();
                        CharacterScreen.getInstance().flushCommands();
                        goBack();
                        CharacterScreen.getInstance().closing2 = false;
                        return;
                    }
                    // Opens the bag through requestBagItems, with pageIndex reset to 0. Like the
                    // attachment form, it leaves this form alive for -102.
                    if (cmd == itemCommand) {
                        GameContext.getInstance();
                        CharacterScreen characterScreen = CharacterScreen.getInstance();
                        characterScreen.pageIndex = 0;
                        CharacterScreen.getInstance().cursor.setPage(CharacterScreen.getInstance().pageIndex);
                        int npcId = GameContext.getInstance().currentNpc.id;
                        MessageManager.getInstance().requestBagItems(npcId, (byte) 1, 800001);
                        CharacterScreen.getInstance().closing2 = true;
                        showChatScreen();
                        return;
                    }
                    return;
                // ── 写邮件 ──
                case -37:
                    if (cmd == backCommand) {
                        goBack();
                        return;
                    }
                    if (cmd == okCommand) {
                        // Same length rules as -42, but the trimmed text is read without null
                        // checks, and sendMail receives the raw strings.
                        if (nameField.getString().trim().length() <= 1) {
                            nameField.setString("");
                            showError("昵称应大于2个字符");
                            return;
                        }
                        if (titleField.getString().trim().length() <= 0) {
                            showError("主题不能为空");
                            return;
                        }
                        if (contentField.getString().trim().length() <= 0) {
                            showError("内容不能为空");
                            return;
                        }
                        MessageManager.sendMail(nameField.getString(), titleField.getString(), contentField.getString());
                        GameContext.getInstance();
                        CharacterScreen.getInstance().flushCommands();
                        goBack();
                        return;
                    }
                    return;
                // ── 为他人充值 ──
                case -23:
                    if (cmd == backCommand) {
                        goBack();
                        return;
                    }
                    if (cmd == okCommand) {
                        // Only an empty name is refused. The trimmed name is stored in
                        // rechargeTarget and copied to chargeAccount and pendingName.
                        if ((byte) nameField.getString().trim().length() <= 0) {
                            nameField.setString("");
                            showError("对方昵称不能为空");
                            return;
                        }
                        GameContext.getInstance().rechargeTarget = nameField.getString().trim();
                        // the confirm page (-24) names it as chargeAccount, the pay page (-16) sends pendingName
                        GameContext.getInstance().chargeAccount = GameContext.getInstance().pendingName = GameContext.getInstance().rechargeTarget;
                        // With no connection, ChatPanel is set to step 4 and state 3 before the
                        // confirm page (-24) opens.
                        if (GameMain.getInstance().connection == null) {
                            ChatPanel.getInstance().setStep(4);
                            ChatPanel.getInstance().setState((byte) 3);
                        }
                        CharacterScreen.getInstance().runCommand((byte) -24, "为他人充值");
                        goBack();
                        return;
                    }
                    return;
                // ── 充值卡输入 ──
                case -19:
                    if (cmd == backCommand) {
                        goBack();
                        return;
                    }
                    if (cmd == okCommand) {
                        // Both card entries must be non-empty after trimming. Otherwise both
                        // fields are cleared together and a single error is shown.
                        byte cardNoLength = (byte) cardNoField.getString().trim().length();
                        byte cardPwdLength = (byte) cardPwdField.getString().trim().length();
                        if (cardNoLength > 0 && cardPwdLength > 0) {
                            GameContext.getInstance().cardNumber = cardNoField.getString().trim();
                            GameContext.getInstance().cardPassword = cardPwdField.getString().trim();
                            // As with recharge, state 3 is set when there is no connection, and
                            // then the confirmation page -20 opens.
                            if (GameMain.getInstance().connection == null) {
                                ChatPanel.getInstance().setState((byte) 3);
                            }
                            CharacterScreen.getInstance().runCommand((byte) -20, "充值卡充值确认");
                            goBack();
                            return;
                        }
                        cardNoField.setString("");
                        cardPwdField.setString("");
                        showError("卡号密码不能为空");
                        return;
                    }
                    return;
                // ── 输入角色昵称 ──
                case 19:
                    if (cmd == backCommand) {
                        goBack();
                        return;
                    }
                    if (cmd == okCommand) {
                        // Spaces anywhere in the untrimmed name are refused. Trimmed lengths of 0
                        // or 1 are refused next, so 2 to 6 characters are accepted, 6 being the
                        // field's size.
                        if (nameField.getString().indexOf(" ") == -1 && nameField.getString().indexOf("\u3000") == -1) {
                            byte length;
                            if ((length = (byte) nameField.getString().trim().length()) <= 1) {
                                nameField.setString("");
                                showError("昵称应大于2个字符");
                                return;
                            }
                            // The self-name check applies only when GameConfig2.loginState is 1.
                            if (GameConfig2.loginState == 1 && nameField.getString().equals(GameConfig.player.nickname)) {
                                nameField.setString("");
                                showError("昵称不能为自己");
                                return;
                            }
                            // The nickname is stored together with roleIndex 1. buildStoryTexts
                            // runs after goBack has switched back to the game screen.
                            if (length <= 6) {
                                String nickname = nameField.getString().trim();
                                MenuScreen.getInstance().roleName = nickname;
                                MenuScreen.getInstance().roleIndex = 1;
                                goBack();
                                MenuScreen.getInstance().buildStoryTexts();
                                return;
                            }
                            return;
                        }
                        showError("昵称不能含有空格");
                        return;
                    }
                    return;
                // ── 输入昵称 ──
                case 20:
                    if (cmd == backCommand) {
                        goBack();
                        return;
                    }
                    if (cmd == okCommand) {
                        // Validation is the same as for the role nickname screen (19).
                        if (nameField.getString().indexOf(" ") == -1 && nameField.getString().indexOf("\u3000") == -1) {
                            byte length;
                            if ((length = (byte) nameField.getString().trim().length()) <= 1) {
                                nameField.setString("");
                                showError("昵称应大于2个字符");
                                return;
                            }
                            if (GameConfig2.loginState == 1 && nameField.getString().equals(GameConfig.player.nickname)) {
                                nameField.setString("");
                                showError("昵称不能为自己");
                                return;
                            }
                            if (length <= 6) {
                                String nickname = nameField.getString().trim();
                                // Without a connection nothing is sent, but the form closes all
                                // the same.
                                if (GameMain.getInstance().connection != null) {
                                    // The request depends on CharacterScreen's mode. -50 sends a
                                    // name request; -33, -32 and -31 send a name action with
                                    // sub-codes 3, 2 and 1; 34 and 35 look up by name. Other modes
                                    // send nothing.
                                    switch (CharacterScreen.getInstance().getMode()) {
                                        case -50:
                                            MessageManager.sendNameRequest((byte) 1, nickname);
                                            break;
                                        case -33:
                                            MessageManager.sendNameAction((byte) 2, (byte) 3, nickname);
                                            break;
                                        case -32:
                                            MessageManager.sendNameAction((byte) 2, (byte) 2, nickname);
                                            break;
                                        case -31:
                                            MessageManager.sendNameAction((byte) 2, (byte) 1, nickname);
                                            break;
                                        case 34:
                                            MessageManager.requestByName(nickname);
                                            break;
                                        case 35:
                                            MessageManager.queryByName(nickname);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                goBack();
                                return;
                            }
                            return;
                        }
                        showError("昵称不能含有空格");
                        return;
                    }
                    return;
                // ── 多个文本输入框 ──
                case 21:
                    if (cmd == backCommand) {
                        // Back discards the top dialog node, the one that opened this form, before
                        // leaving.
                        int size = GameContext.getInstance().dialogStack.size();
                        GameContext.getInstance().dialogStack.removeElementAt(size - 1);
                        goBack();
                        return;
                    }
                    if (cmd == okCommand) {
                        // valid drops to 0 at the first bad field, which stops the loop and skips
                        // the send.
                        int valid = 1;
                        if (GameContext.getInstance().fieldLengths != null && GameContext.getInstance().fieldLengths.length > 0) {
                            int count;
                            if ((count = GameContext.getInstance().fieldLengths.length) > 0) {
                                // fieldTexts, which held the labels, is replaced by a new array
                                // that collects the answers in field order. The labels are
                                // therefore gone after any OK, even one that fails validation.
                                GameContext.getInstance().fieldTexts = new String[count];
                                for (int index = 0; index < count; index++) {
                                    byte length;
                                    // Each answer must have 1 to fieldLengths[index] characters
                                    // after trimming. Example: with lengths 4 and 8, the answers
                                    // abc and an empty string fail on the second field.
                                    if ((length = (byte) itemFields[index].getString().trim().length()) <= 0
                                            || length > GameContext.getInstance().fieldLengths[index]) {
                                        valid = 0;
                                        showError("内容不能为空");
                                        break;
                                    }
                                    GameContext.getInstance().fieldTexts[index] = itemFields[index].getString().trim();
                                }
                            }
                            if (valid != 0) {
                                // scriptId is narrowed to a short for sendFormFields.
                                short scriptId = (short) GameContext.getInstance().scriptId;
                                int size = GameContext.getInstance().dialogStack.size();
                                NodeData node = (NodeData) GameContext.getInstance().dialogStack.elementAt(size - 1);
                                // The answers go out with the top node's opType and targetId, and
                                // then that node is popped, as on back.
                                MessageManager.sendFormFields(scriptId, node.opType, node.targetId, GameContext.getInstance().fieldTexts);
                                GameContext.getInstance().dialogStack.removeElementAt(size - 1);
                                goBack();
                                return;
                            }
                            return;
                        }
                    }
                    return;
                // ── 账号表单 ──
                case 22:
                    // Back closes the form first. If the account dialog was visible, the client
                    // reconnects to Settings.serverAddress when one is set and marks the dialog
                    // hidden. Mode 0 also sets the menu cursor to 3.
                    if (cmd == backCommand) {
                        goBack();
                        if (GameContext.getInstance().dialogVisible) {
                            if (Settings.serverAddress != null) {
                                GameMain.getInstance().setWaiting(true);
                                MessageManager.getInstance().connect(Settings.serverAddress, Settings.serverPort, (byte) 2);
                            }
                            GameContext.getInstance().dialogVisible = false;
                        }
                        if (accountMode == 0) {
                            MenuScreen.getInstance().cursor = 3;
                            return;
                        }
                        return;
                    }
                    if (cmd == okCommand) {
                        switch (accountMode) {
                            case 0:
                                // Mode 0 stores the credentials without any request. Neither entry
                                // may contain spaces, both must be 6 to 11 characters (11 is also
                                // the field size), and ArrayUtil.hasIllegalChars must reject
                                // neither; its error text says only letters and digits are
                                // allowed.
                                if (accountField.getString().trim().indexOf(" ") == -1
                                        && accountField.getString().trim().indexOf("\u3000") == -1
                                        && pwdField.getString().trim().indexOf(" ") == -1
                                        && pwdField.getString().trim().indexOf("\u3000") == -1) {
                                    byte accountLength = (byte) accountField.getString().trim().length();
                                    byte pwdLength = (byte) pwdField.getString().trim().length();
                                    String account = accountField.getString().trim();
                                    String pwd = pwdField.getString().trim();
                                    if (accountLength >= 6 && 11 >= accountLength && pwdLength >= 6 && 11 >= pwdLength) {
                                        if (ArrayUtil.hasIllegalChars(account)) {
                                            showError("账号只能由字母和数字组成");
                                            return;
                                        }
                                        if (ArrayUtil.hasIllegalChars(pwd)) {
                                            showError("密码只能由字母和数字组成");
                                            return;
                                        }
                                        // The pair is written both to GameContext.dialogTitle and
                                        // dialogBody, which the next mode 0 build prefers, and to
                                        // MenuScreen.
                                        GameContext.getInstance().dialogTitle = account;
                                        GameContext.getInstance().dialogBody = pwd;
                                        MenuScreen.getInstance().userName = account;
                                        MenuScreen.getInstance().password = pwd;
                                        goBack();
                                        MenuScreen.getInstance().cursor = 3;
                                        return;
                                    }
                                    showError("账号和密码6-11位");
                                    return;
                                }
                                showError("账号或密码不能含有空格");
                                return;
                            case 1:
                                // Registration checks the account and password as mode 0 does. The
                                // confirmation must pass the same character check and equal the
                                // password before the pair is stored in MenuScreen and register is
                                // called.
                                if (accountField.getString().trim().indexOf(" ") == -1
                                        && accountField.getString().trim().indexOf("\u3000") == -1
                                        && pwdField.getString().trim().indexOf(" ") == -1
                                        && pwdField.getString().trim().indexOf("\u3000") == -1) {
                                    byte accountLength = (byte) accountField.getString().trim().length();
                                    byte pwdLength = (byte) pwdField.getString().trim().length();
                                    byte confirmLength = (byte) confirmPwdField.getString().trim().length();
                                    String account = accountField.getString().trim();
                                    String pwd = pwdField.getString().trim();
                                    String confirmPwd = confirmPwdField.getString().trim();
                                    if (accountLength >= 6 && 11 >= accountLength && pwdLength >= 6 && 11 >= pwdLength) {
                                        if (ArrayUtil.hasIllegalChars(account)) {
                                            showError("账号只能由字母和数字组成");
                                            return;
                                        }
                                        if (!ArrayUtil.hasIllegalChars(pwd) && !ArrayUtil.hasIllegalChars(confirmPwd)) {
                                            if (pwdLength == confirmLength && pwd.equals(confirmPwd)) {
                                                MenuScreen.getInstance().userName = account;
                                                MenuScreen.getInstance().password = pwd;
                                                goBack();
                                                GameMain.getInstance().setWaiting(true);
                                                // The login type is set to 2 before register, which
                                                // receives the literal text null as its third
                                                // argument.
                                                MessageManager.getInstance().setLoginType((byte) 2);
                                                MessageManager.getInstance().register(MenuScreen.getInstance().userName,
                                                        MenuScreen.getInstance().password, "null");
                                                return;
                                            }
                                            showError("密码不相同！");
                                            return;
                                        }
                                        showError("密码只能由字母和数字组成");
                                        return;
                                    }
                                    showError("账号和密码6-11位");
                                    return;
                                }
                                showError("账号或密码不能含有空格");
                                return;
                            case 2:
                                // Phone binding: the account and password follow mode 0's rules,
                                // and the password must equal MenuScreen.password. Both phone
                                // entries must be exactly 11 characters, pass hasIllegalChars and
                                // match each other.
                                if (accountField.getString().trim().indexOf(" ") == -1
                                        && accountField.getString().trim().indexOf("\u3000") == -1
                                        && pwdField.getString().trim().indexOf(" ") == -1
                                        && pwdField.getString().trim().indexOf("\u3000") == -1) {
                                    byte accountLength = (byte) accountField.getString().trim().length();
                                    byte pwdLength = (byte) pwdField.getString().trim().length();
                                    byte phoneLength = (byte) phoneField.getString().trim().length();
                                    byte confirmPhoneLength = (byte) confirmPhoneField.getString().trim().length();
                                    String account = accountField.getString().trim();
                                    String pwd = pwdField.getString().trim();
                                    String phone = phoneField.getString().trim();
                                    String confirmPhone = confirmPhoneField.getString().trim();
                                    if (accountLength >= 6 && 11 >= accountLength && pwdLength >= 6 && 11 >= pwdLength) {
                                        if (ArrayUtil.hasIllegalChars(account)) {
                                            showError("账号只能由字母和数字组成");
                                            return;
                                        }
                                        if (ArrayUtil.hasIllegalChars(pwd)) {
                                            showError("密码只能由字母和数字组成");
                                            return;
                                        }
                                        if (!pwd.equals(MenuScreen.getInstance().password)) {
                                            showError("密码错误");
                                            return;
                                        }
                                        if (phoneLength == 11 && confirmPhoneLength == 11) {
                                            if (!ArrayUtil.hasIllegalChars(phone) && !ArrayUtil.hasIllegalChars(confirmPhone)) {
                                                if (phoneLength == confirmPhoneLength && phone.equals(confirmPhone)) {
                                                    goBack();
                                                    GameMain.getInstance().setWaiting(true);
                                                    MessageManager.bindPhone(account, pwd, confirmPhone);
                                                    // After bindPhone, the same reconnect as on back
                                                    // runs if the account dialog was visible.
                                                    if (GameContext.getInstance().dialogVisible) {
                                                        if (Settings.serverAddress != null) {
                                                            GameMain.getInstance().setWaiting(true);
                                                            MessageManager.getInstance().connect(Settings.serverAddress,
                                                                    Settings.serverPort, (byte) 2);
                                                        }
                                                        GameContext.getInstance().dialogVisible = false;
                                                        return;
                                                    }
                                                    return;
                                                }
                                                showError("手机号码不相同");
                                                return;
                                            }
                                            showError("手机号码有误");
                                            return;
                                        }
                                        showError("手机号码有误");
                                        return;
                                    }
                                    showError("账号和密码6-11位");
                                    return;
                                }
                                showError("账号或密码不能含有空格");
                                return;
                            case 3:
                                // Recovery checks the account alone: no spaces, 6 to 11
                                // characters, and passing hasIllegalChars. It then calls
                                // recoverPassword with the waiting flag raised.
                                if (accountField.getString().trim().indexOf(" ") == -1
                                        && accountField.getString().trim().indexOf("\u3000") == -1) {
                                    byte accountLength = (byte) accountField.getString().trim().length();
                                    String account = accountField.getString().trim();
                                    if (accountLength >= 6 && accountLength <= 11) {
                                        if (ArrayUtil.hasIllegalChars(account)) {
                                            showError("账号只能由字母和数字组成");
                                            return;
                                        }
                                        goBack();
                                        GameMain.getInstance().setWaiting(true);
                                        MessageManager.recoverPassword(account);
                                        return;
                                    }
                                    showError("账号6-11位");
                                    return;
                                }
                                showError("账号或密码不能含有空格");
                                return;
                            case 4:
                                // A password change needs all four entries free of spaces and 6 to
                                // 11 characters long. The old password must equal
                                // MenuScreen.password, and the two new entries must be equal.
                                if (accountField.getString().trim().indexOf(" ") == -1
                                        && accountField.getString().trim().indexOf("\u3000") == -1
                                        && pwdField.getString().trim().indexOf(" ") == -1
                                        && pwdField.getString().trim().indexOf("\u3000") == -1
                                        && newPwdField.getString().trim().indexOf(" ") == -1
                                        && newPwdField.getString().trim().indexOf("\u3000") == -1
                                        && confirmNewPwdField.getString().trim().indexOf(" ") == -1
                                        && confirmNewPwdField.getString().trim().indexOf("\u3000") == -1) {
                                    byte accountLength = (byte) accountField.getString().trim().length();
                                    byte pwdLength = (byte) pwdField.getString().trim().length();
                                    byte newPwdLength = (byte) newPwdField.getString().trim().length();
                                    byte confirmLength = (byte) confirmNewPwdField.getString().trim().length();
                                    String account = accountField.getString().trim();
                                    String pwd = pwdField.getString().trim();
                                    String newPwd = newPwdField.getString().trim();
                                    String confirmPwd = confirmNewPwdField.getString().trim();
                                    if (accountLength >= 6 && 11 >= accountLength && pwdLength >= 6 && 11 >= pwdLength
                                            && newPwdLength >= 6 && 11 >= newPwdLength && confirmLength >= 6
                                            && 11 >= confirmLength) {
                                        if (ArrayUtil.hasIllegalChars(account)) {
                                            showError("账号只能由字母和数字组成");
                                            return;
                                        }
                                        if (ArrayUtil.hasIllegalChars(pwd)) {
                                            showError("密码只能由字母和数字组成");
                                            return;
                                        }
                                        if (!pwd.equals(MenuScreen.getInstance().password)) {
                                            showError("密码错误");
                                            return;
                                        }
                                        if (!ArrayUtil.hasIllegalChars(newPwd) && !ArrayUtil.hasIllegalChars(confirmPwd)) {
                                            if (newPwdLength == confirmLength && newPwd.equals(confirmPwd)) {
                                                goBack();
                                                GameMain.getInstance().setWaiting(true);
                                                // changePassword receives the confirmation entry,
                                                // which equals the new password at this point.
                                                // MenuScreen.password is not updated here.
                                                MessageManager.getInstance().changePassword(account, pwd, confirmPwd);
                                                break;
                                            }
                                            showError("密码不相同！");
                                            return;
                                        }
                                        showError("密码只能由字母和数字组成");
                                        return;
                                    }
                                    showError("账号和密码6-11位");
                                    return;
                                }
                                showError("账号或密码不能含有空格");
                                return;
                            default:
                                break;
                        }
                        return;
                    }
                    return;
                // ── 发起聊天（带频道选择） ──
                case 40: {
                    // The selected channel and the caret are captured before dispatch, so every
                    // command on this screen records them, including those that leave for the bag
                    // or the palette.
                    channelIndex = (byte) channelChoice.getSelectedIndex();
                    caretPos = contentField.getCaretPosition();
                    if (cmd == itemCommand) {
                        draftText = contentField.getString();
                        GameContext.getInstance().bagMode = 2;
                        ChatPanel.getInstance();
                        ChatPanel.setCurrent(GameMain.getInstance());
                        ChatPanel.getInstance().setState((byte) 3);
                        CharacterScreen.getInstance().runCommand((byte) 10, "装\u3000\u3000备");
                        GameMain.getInstance().setWaiting(true);
                        MessageManager.requestBagPage((byte) 1, (byte) 0, 0);
                        GameMain.getInstance().setWaiting(true);
                        MessageManager.requestBagPage((byte) 1, (byte) 0, 0);
                        return;
                    }
                    if (cmd == backCommand) {
                        goBack();
                        return;
                    }
                    // 插入表情 works as on the phrase editor: the draft is saved, the palette opens,
                    // and the form is kept for insertEmoji.
                    if (cmd == extraCommand) {
                        draftText = contentField.getString();
                        ChatPanel.getInstance();
                        ChatPanel.setCurrent(GameMain.getInstance());
                        ChatPanel.getInstance().setState((byte) 11);
                        ColorPicker.getInstance().showPalette();
                        return;
                    }
                    if (cmd == okCommand) {
                        String nickname;
                        // An empty nickname is refused only on the private channel, index 0, the
                        // first description. When size() is not 3, the item at index 3 is deleted
                        // along with the error.
                        if ((nickname = nameField.getString()) != null && nickname.length() <= 0 && channelIndex == 0) {
                            showError("昵称应大于2个字符");
                            if (((Form) this).size() != 3) {
                                ((Form) this).delete(3);
                            }
                            return;
                        }
                        // Sending to yourself is refused only on the private channel, and the
                        // comparison uses the untrimmed text.
                        if (nickname != null && channelIndex == 0 && nickname.equals(GameConfig.player.nickname)) {
                            showError("昵称不能为自己");
                            return;
                        }
                        String content;
                        // Content is checked only for null here. An empty string passes this check
                        // and is refused after sanitizeText.
                        if ((content = contentField.getString()) == null) {
                            showError("内容不能为空");
                            if (((Form) this).size() == 3) {
                                return;
                            }
                            ((Form) this).delete(3);
                            return;
                        }
                        int channel = 0;
                        String option;
                        // The channel code comes from the selected option's text, not its
                        // position, so the optional guild and team entries map correctly wherever
                        // they sit: 私聊 0, 世界 1, 区域 2, 队伍 3, 帮派 4, 种族 10.
                        if ((option = channelChoice.getString(channelIndex)).equals(channelDescriptions[0])) {
                            channel = 0;
                        } else if (option.equals(channelDescriptions[2])) {
                            channel = 1;
                        } else if (option.equals(channelDescriptions[3])) {
                            channel = 2;
                        } else if (option.equals("帮派-同一帮派的人都能看到")) {
                            channel = 4;
                        } else if (option.equals("队伍-小队中的队友都能看到")) {
                            channel = 3;
                        } else if (option.equals(channelDescriptions[1])) {
                            channel = 10;
                        }
                        String cleaned;
                        // Content that sanitizeText reduces to nothing, such as a lone #S, is
                        // refused and the field cleared.
                        if ((cleaned = sanitizeText(content)).length() <= 0) {
                            showError("您输入的内容不合法");
                            contentField.setString("");
                            return;
                        }
                        // sendChannel is stored before sending, so the next chat screen preselects
                        // the same channel and names it in the title.
                        GameContext.getInstance().sendChannel = (byte) channel;
                        MessageManager.sendChat(cleaned, (byte) channel, nickname);
                        goBack();
                        return;
                    }
                    // 在光标处插入快捷短语，内容最多24字
                    draftText = contentField.getString();
                    // The remaining commands are the phrase buttons. The content is split at the
                    // caret saved above.
                    String before = draftText.substring(0, caretPos);
                    String after = draftText.substring(caretPos);
                    // Each phrase command inserts the content slot of its pair (phrases[1], [3],
                    // [5], [7] or [9]) and cuts the result to the field's 24 characters. Example:
                    // 20 characters with the caret at the end, plus an 8-character phrase, make
                    // 28, which is cut to 24, so the phrase loses its last 4 characters.
                    if (tagCommand1 != null && cmd == tagCommand1) {
                        String merged;
                        if ((merged = new StringBuffer(String.valueOf(before)).append(Settings.phrases[1]).append(after).toString())
                                .length() > 24) {
                            merged = merged.substring(0, 24);
                        }
                        contentField.setString(merged);
                        return;
                    }
                    if (tagCommand2 != null && cmd == tagCommand2) {
                        String merged;
                        if ((merged = new StringBuffer(String.valueOf(before)).append(Settings.phrases[3]).append(after).toString())
                                .length() > 24) {
                            merged = merged.substring(0, 24);
                        }
                        contentField.setString(merged);
                        return;
                    }
                    if (tagCommand3 != null && cmd == tagCommand3) {
                        String merged;
                        if ((merged = new StringBuffer(String.valueOf(before)).append(Settings.phrases[5]).append(after).toString())
                                .length() > 24) {
                            merged = merged.substring(0, 24);
                        }
                        contentField.setString(merged);
                        return;
                    }
                    if (tagCommand4 != null && cmd == tagCommand4) {
                        String merged;
                        if ((merged = new StringBuffer(String.valueOf(before)).append(Settings.phrases[7]).append(after).toString())
                                .length() > 24) {
                            merged = merged.substring(0, 24);
                        }
                        contentField.setString(merged);
                        return;
                    }
                    if (tagCommand5 != null && cmd == tagCommand5) {
                        String merged;
                        if ((merged = new StringBuffer(String.valueOf(before)).append(Settings.phrases[9]).append(after).toString())
                                .length() > 24) {
                            merged = merged.substring(0, 24);
                        }
                        contentField.setString(merged);
                        return;
                    }
                    return;
                }
                // ── 与指定玩家聊天 ──
                case 41:
                    // The caret is saved first, as on the other chat screens.
                    caretPos = contentField.getCaretPosition();
                    // The item command does not return, but none of the later tests match it, so
                    // it reaches the final return after opening the bag.
                    if (cmd == itemCommand) {
                        draftText = contentField.getString();
                        GameContext.getInstance().bagMode = 2;
                        ChatPanel.getInstance();
                        ChatPanel.setCurrent(GameMain.getInstance());
                        ChatPanel.getInstance().setState((byte) 3);
                        CharacterScreen.getInstance().runCommand((byte) 10, "装\u3000\u3000备");
                    }
                    if (cmd == backCommand) {
                        goBack();
                        return;
                    }
                    if (cmd == extraCommand) {
                        draftText = contentField.getString();
                        ChatPanel.getInstance();
                        ChatPanel.setCurrent(GameMain.getInstance());
                        ChatPanel.getInstance().setState((byte) 11);
                        ColorPicker.getInstance().showPalette();
                        return;
                    }
                    // Unlike the channel screen, this one trims the content and requires it to be
                    // non-empty before cleaning.
                    if (cmd == okCommand) {
                        String content;
                        if ((content = contentField.getString().trim()).length() <= 0) {
                            showError("内容不能为空");
                            return;
                        }
                        String cleaned;
                        if ((cleaned = sanitizeText(content)).length() <= 0) {
                            showError("输入的内容不合法");
                            contentField.setString("");
                            return;
                        }
                        // Private chats go out on channel 0 with targetName as the recipient;
                        // sendChannel is left unchanged.
                        MessageManager.sendChat(cleaned, (byte) 0, targetName);
                        goBack();
                        return;
                    }
                    return;
                // ── 世界号角输入 ──
                case 44:
                    // World horn: the caret is saved for insertEmoji, and OK sends the trimmed
                    // content once it is non-empty.
                    caretPos = contentField.getCaretPosition();
                    if (cmd == backCommand) {
                        goBack();
                        return;
                    }
                    if (cmd == extraCommand) {
                        draftText = contentField.getString();
                        ChatPanel.getInstance();
                        ChatPanel.setCurrent(GameMain.getInstance());
                        ChatPanel.getInstance().setState((byte) 11);
                        ColorPicker.getInstance().showPalette();
                        return;
                    }
                    if (cmd == okCommand) {
                        if ((byte) contentField.getString().trim().length() <= 0) {
                            showError("内容不能为空");
                            return;
                        }
                        MessageManager.sendWorldHorn(contentField.getString().trim());
                        goBack();
                        return;
                    }
                    return;
                // ── 选择聊天频道 ──
                case 45:
                    // Channel choice: OK stores the code matched from the option text, as on the
                    // chat screen. Both OK and back rebuild the chat screen (40), which preselects
                    // and titles by sendChannel.
                    channelIndex = (byte) channelChoice.getSelectedIndex();
                    caretPos = contentField.getCaretPosition();
                    if (cmd == backCommand) {
                        buildScreen((byte) 40);
                        return;
                    }
                    if (cmd == okCommand) {
                        int channel = 0;
                        String option;
                        if ((option = channelChoice.getString(channelIndex)).equals(channelDescriptions[0])) {
                            channel = 0;
                        } else if (option.equals(channelDescriptions[2])) {
                            channel = 1;
                        } else if (option.equals(channelDescriptions[3])) {
                            channel = 2;
                        } else if (option.equals("帮派-同一帮派的人都能看到")) {
                            channel = 4;
                        } else if (option.equals("队伍-小队中的队友都能看到")) {
                            channel = 3;
                        } else if (option.equals(channelDescriptions[1])) {
                            channel = 10;
                        }
                        GameContext.getInstance().sendChannel = (byte) channel;
                        buildScreen((byte) 40);
                        return;
                    }
                    return;
                default:
                    return;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            // goBack also clears the form and the singleton, so the next screen starts fresh.
            goBack();
            return;
        }
    }

    /**
     * 设置内容并显示输入界面
     *
     * @param text 预填充文本
     */
    /** Other names of buildScreen: build the form for a descriptor and show it. */
    public final void open(byte descriptor) {
        buildScreen(descriptor);
    }

    public final void show(byte descriptor) {
        buildScreen(descriptor);
    }

    /**
     * The int is narrowed to a byte, so values outside -128 to 127 wrap: 300 becomes 44, the world
     * horn screen.
     */
    public final void switchTo(int descriptor) {
        buildScreen((byte) descriptor);
    }

    /** Shows the input with its content set to text; with no content field yet, the chat input (41). */
    public final void setText(String text) {
        // With no content field, the private chat screen is built first, so that setContentAndShow
        // has a field to write to.
        if (contentField == null) {
            buildScreen((byte) 41);
        }
        setContentAndShow(text);
    }

    public final void setContentAndShow(String text) {
        // Needs a built contentField, and the text must fit the field's size or setString throws.
        contentField.setString(text);
        showForm();
    }

    /**
     * 在光标处插入物品标签 [w{id}] 或 [z{id}]
     *
     * @param byteType  0 表示 w 标签，其他为 z 标签
     * @param numericId 物品编号
     */
    public final void insertItemTag(byte byteType, byte numericId) {
        try {
            // Builds the tag text first. Example: byteType 0 and numericId 12 give [w12]; any
            // other byteType gives [z12].
            StringBuffer sb = new StringBuffer();
            sb.append("[");
            if (byteType == 0) {
                sb.append("w");
            } else {
                sb.append("z");
            }
            sb.append(numericId);
            sb.append("]");
            // With a saved draft, the tag goes in at caretPos and the caret moves just past it.
            // Example: draft abcd with caretPos 2 becomes ab[w12]cd, and caretPos becomes 7.
            if (draftText != null) {
                String before = draftText.substring(0, caretPos);
                String after = draftText.substring(caretPos);
                caretPos = new StringBuffer(String.valueOf(before)).append(sb.toString()).toString().length();
                draftText = new StringBuffer(String.valueOf(before)).append(sb.toString()).append(after).toString();
                contentField.setString(draftText);
                GameMain.getInstance().refreshFlag = 1;
                GameMain.getInstance().refreshFlag = 0;
                // CharacterScreen.handleCommand runs after the field is updated, on both paths.
                CharacterScreen.getInstance().handleCommand();
                return;
            }
            // Without a draft, the tag replaces the whole content and caretPos is left unchanged.
            contentField.setString(sb.toString());
            GameMain.getInstance().refreshFlag = 1;
            GameMain.getInstance().refreshFlag = 0;
            CharacterScreen.getInstance().handleCommand();
        } catch (Exception exception) {
            // Any exception is reported as a full input box, for example setString exceeding the
            // field's size or a caret beyond the draft's end.
            GameMain.getInstance().showMessage("输入框已满！");
        }
    }

    /**
     * 在光标处插入表情标签
     *
     * <p>根据 emoteType 确定前缀字母：
     * <ul>
     *   <li>36 → 'y'</li>
     *   <li>37 → 'c'</li>
     *   <li>38 → 'r'</li>
     *   <li>39 → 't'</li>
     * </ul>
     *
     * @param emoteType   表情类型
     * @param index       表情编号
     */
    public final void insertEmoji(byte emoteType, byte index) {
        try {
            // The tag letter comes from emoteType, so 37 with index 5 gives [c5]. A type outside
            // 36 to 39 adds no letter and gives [5].
            StringBuffer sb = new StringBuffer();
            sb.append("[");
            switch (emoteType) {
                case 36:
                    sb.append("y");
                    break;
                case 37:
                    sb.append("c");
                    break;
                case 38:
                    sb.append("r");
                    break;
                case 39:
                    sb.append("t");
                    break;
                default:
                    break;
            }
            sb.append(index);
            sb.append("]");
            // Splices the same way as insertItemTag, and shows 插入成功！ before handleCommand.
            if (draftText != null) {
                String firstPart = draftText.substring(0, caretPos);
                String afterPart = draftText.substring(caretPos);
                caretPos = new StringBuffer(String.valueOf(firstPart)).append(sb.toString()).toString().length();
                draftText = new StringBuffer(String.valueOf(firstPart)).append(sb.toString()).append(afterPart).toString();
                contentField.setString(draftText);
                GameMain.getInstance().showMessage("插入成功！");
                GameMain.getInstance().refreshFlag = 1;
                GameMain.getInstance().refreshFlag = 0;
                CharacterScreen.getInstance().handleCommand();
                return;
            }
            contentField.setString(sb.toString());
            GameMain.getInstance().showMessage("插入成功！");
            GameMain.getInstance().refreshFlag = 1;
            GameMain.getInstance().refreshFlag = 0;
            CharacterScreen.getInstance().handleCommand();
        } catch (Exception exception) {
            GameMain.getInstance().showMessage("输入框已满！");
        }
    }

    /**
     * MIDP 2.0: removing a null command, or one the form does not hold, has no effect (the host
     * throws on null, which stopped buildScreen's removals at the first command never made).
     */
    public void removeCommand(Command cmd) {
        if (cmd != null) {
            super.removeCommand(cmd);
        }
    }

    /**
     * 以滚动条显示错误提示（带"错误："前缀）
     */
    private void showError(String message) {
        // Builds a new ticker with the 错误： prefix; the first step of commandAction removes it
        // again.
        errorTicker = new Ticker(new StringBuffer("错误：").append(message).toString());
        ((Displayable) this).setTicker(errorTicker);
    }

    /**
     * 切换到游戏主画面
     */
    private static void showChatScreen() {
        // Unlike goBack, this leaves the form, its fields and the singleton intact, so the user
        // can return to it.
        ChatPanel.getInstance();
        ChatPanel.setCurrent(GameMain.getInstance());
    }

    /**
     * 返回游戏主画面并清理资源
     */
    private void goBack() {
        // Switches to the game screen, then clears the form, which also drops the singleton.
        ChatPanel.getInstance();
        ChatPanel.setCurrent(GameMain.getInstance());
        clearFields();
    }

    /**
     * 清理 UI 引用并释放单例
     */
    public final void clearFields() {
        // Only okCommand, extraCommand, backCommand, spareCommand, nameField, contentField,
        // channelChoice and instance are reset. itemCommand, the phrase commands, titleField and
        // the card, account and item fields keep their references.
        okCommand = null;
        extraCommand = null;
        backCommand = null;
        nameField = null;
        contentField = null;
        channelChoice = null;
        // From here on, getInstance creates a new form instead of returning this one.
        instance = null;
        spareCommand = null;
    }

    /**
     * 文本净化：移除换行符和 "#S" 标记，并把 "#F26" 改为 "#F25"
     *
     * @param text 原始文本
     * @return 净化后的文本
     */
    private static String sanitizeText(String text) {
        // Removes newlines one at a time. The loop runs while a newline remains and the text is
        // longer than the guard, which is 0 on the first pass and 1 after it. Example: a\nb\nc
        // becomes ab\nc, then abc.
        int guard = 0;
        for (int newlineIndex; guard < text.length() && (newlineIndex = text.indexOf("\n")) != -1; guard = 1) {
            String before = text.substring(0, newlineIndex);
            String after = text.substring(newlineIndex + 1);
            text = new StringBuffer(String.valueOf(before)).append(after).toString();
        }
        int guard2 = 0;
        // Cuts out each #S marker, both characters. Example: a#Sb#S becomes ab#S, then ab.
        for (int tagIndex; guard2 < text.length() && (tagIndex = text.indexOf("#S")) != -1; guard2 = 1) {
            String before2 = text.substring(0, tagIndex);
            String after2 = text.substring(tagIndex + 2);
            text = new StringBuffer(String.valueOf(before2)).append(after2).toString();
        }
        int guard3 = 0;
        // Each #F26 becomes #F25: the first three characters of the match, #F2, are kept, then 5
        // and the text after the 6 are appended. Example: in x#F26y the match is at 1, x#F2 is
        // kept, and the result is x#F25y.
        for (int pidIndex; guard3 < text.length() && (pidIndex = text.indexOf("#F26")) != -1; guard3 = 1) {
            String before3 = text.substring(0, pidIndex + 3);
            text.substring(pidIndex + 3, pidIndex + 4);
            text = new StringBuffer(String.valueOf(before3)).append("5").append(text.substring(pidIndex + 4)).toString();
        }
        return text;
    }

}
