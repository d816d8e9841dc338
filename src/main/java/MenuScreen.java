/*
 * Runs the title screen and main menu as one state machine. The state field picks both what render
 * draws each frame and how onKey handles a key. load must run first: it sets state -1, loads the
 * title and carousel art, allocates the arrow timers and checks for saves. Confirming on the
 * carousel copies the shown entry into state, so entries 1 to 7 double as state numbers. Entries 1
 * and 2 hand control to a TutorialPanel, while settings, help and credits draw inside the shared
 * drawPanel frame and return to the carousel on key -7. Help and credits share scrollOffset and
 * tabIndex, and settings write straight into LookupTables statics and the game's sound player.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
    /**
     * Highlighted row on the settings screen. handleSettingsKey keeps it in 0..2 (volume, speed,
     * sound), and entering settings from the carousel resets it to 0.
     */
    int menuIndex;
    /**
     * Screen selector read by render and onKey: -1 title prompt, 0 carousel, 1 and 2 game start, 3
     * and 7 exit prompts, 4 settings, 5 help, 6 credits. Values come from currentIdx on confirm,
     * so the carousel entry numbers and these cases must stay aligned.
     */
    public int state;
    private GameCanvas game;
    private Image[] titleImages;
    private Image[] menuImages;
    /**
     * True when any of the three save records named from gameNameFormat exists. It decides whether
     * the carousel range starts at 1 or at 2.
     */
    private boolean hasSave;
    /**
     * Per-frame x nudges for the outer and the inner carousel arrows (34 and 27 px from the
     * centre), indexed by an animTimers entry. Both tables need six entries because a running
     * timer only takes values 1..5 and an idle one is 0.
     */
    private int[] outerOffsets = {0, 3, 2, -1, -3, -1};
    private int[] innerOffsets = {0, 0, 2, 3, -5, 0};
    /**
     * Two frame counters, [0] for the left arrows and [1] for the right. A key press sets one to
     * 1, render advances it each frame and clears it at 6. They are allocated in load, so the
     * carousel cannot be drawn before load.
     */
    private int[] animTimers;
    /**
     * Carousel entry whose image is drawn and which confirm selects. It lags savedIdx during the
     * first frames of an arrow animation.
     */
    private int currentIdx;
    /**
     * Target entry, written at once by the left and right keys; render copies it into currentIdx
     * when the moving arrow's timer reaches 3. For example, with savedIdx 2, pressing right makes
     * it 3 and sets the timer to 1. The next frame draws entry 2 with timer 2, and the frame after
     * that shows entry 3.
     */
    private int savedIdx;
    /**
     * Settings text: index 0 is the panel title and 1 to 4 label the rows drawn by drawSettings.
     */
    private String[] menuLabels = new String[]{"游戏设置", "音量", "速度", "声音", "", "开", "关"};
    private String[] arrowLabels = new String[]{"◀", "▶"};
    /**
     * Indexed by LookupTables.speedIndex, which handleSettingsKey keeps in 0..3.
     */
    private String[] speedLabels = new String[]{"快速", "中速", "慢速", "极慢"};
    private String[] switchLabels = new String[]{"开", "关"};
    private Image tabArrowImage;
    /**
     * First visible line of the scrolling text, shared by help and credits. Each screen keeps it
     * at 0 or more and caps it so a full nine-line window stays inside the text.
     */
    int scrollOffset;
    private String[] tabTitles;
    private String[][] helpTexts;
    /**
     * Line count per help tab, used to size the scroll thumb, limit how many lines are drawn and
     * cap scrollOffset. It must not exceed the length of the matching helpTexts row, or drawHelp
     * would index past it.
     */
    private byte[] lineCounts;
    private String[] creditLines;
    /**
     * Current help tab, cycled modulo 8 by handleHelpKey. The credits screen also reads it for its
     * scroll cap, which is why entering credits resets it to 0.
     */
    int tabIndex;

    /**
     * Builds the fixed text tables and keeps the game reference. No images are loaded here; that
     * waits for load.
     */
    public MenuScreen(GameCanvas game) {
        this.tabTitles = new String[]{"操作键", "能力值", "技能", "愤怒和必杀", "快捷键", "采集", "制造", "竞技场", "关于", "游戏信息", "", ""};
        this.helpTexts = new String[][]{{"\u6e38\u620f\u83dc\u5355\u64cd\u4f5c:", "\u5149\u6807\u79fb\u52a8: \u2190,\u2192,",
                "\u2191,\u2193,4,6,2,8\u952e;", "\u5207\u6362\u9009\u9879: 1, 3\u952e",
                "\u786e\u8ba4: \u786e\u8ba4\u952e,5\u952e", "\u8fd4\u56de: \u53f3\u8f6f\u952e    ", "",
                "\u6e38\u620f\u4e2d\u64cd\u4f5c:", "\u8df3\u8dc3: \u2191,1,2,3\u952e",
                "\u4e0b\u8e72\u548c\u62fe\u53d6\u7269\u54c1: ", "      \u2193 ,  8 \u952e",
                "\u91c7\u96c6: \u2193 ,  8 \u952e", "\u653b\u51fb\u548c\u5bf9\u8bdd\uff1a    ",
                "     \u786e\u8ba4 , 5 \u952e", "\u4f7f\u7528\u5fc5\u6740\u6280: 7 \u952e",
                "\u683c\u6321\u6216\u5c04\u7bad: 9 \u952e", "\u4f7f\u7528\u5feb\u6377\u952e:*,#\u952e",
                "\u5feb\u6377\u680f\u5207\u6362:  0\u952e", "\u5f00\u542f\u83dc\u5355: \u53f3\u8f6f\u952e", ""},
                {"\u7b49\u7ea7\u63d0\u5347\u540e\u6bcf\u7ea7\u53ef\u83b7",
                "\u5f97\uff15\u4e2a\u53ef\u5206\u914d\u5c5e\u6027\u70b9",
                "\u6570\uff0c\u4f46 100\u7ea7\u4ee5\u4e0a\u65f6",
                "\u6bcf\u7ea7\u53ea\u7ed9\uff11\u4e2a\u5c5e\u6027\u70b9",
                "\u6570\u3002\u4f7f\u7528\u70b9\u6570\u63d0\u9ad8\u4eba",
                "\u7269\u7684\u8010\u529b,\u529b\u91cf,\u575a\u97e7", "\u548c\u96c6\u4e2d\u3002", "",
                "\u8010\u529b\uff1a ", "   \u589e\u52a0\u751f\u547d\u503c\u4e0a\u9650", "\u529b\u91cf\uff1a ",
                "   \u589e\u52a0\u653b\u51fb\u529b", "\u575a\u97e7\uff1a ", "   \u589e\u52a0\u9632\u5fa1\u529b",
                "\u96c6\u4e2d\uff1a \u589e\u52a0\u547d\u4e2d\u7387\uff0c",
                "\u56de\u907f\u80fd\u529b\uff0c\u66b4\u51fb\u7387"},
                {"\u5347\u7ea7\u65f6\u8d4b\u4e88\uff11\u4e2a\u6280\u80fd",
                "\u70b9\uff0c\u4f7f\u7528\u6280\u80fd\u70b9\u5b66\u4e60",
                "\u548c\u63d0\u9ad8\u4eba\u7269\u7684\u5355\u624b\u6b66",
                "\u5668\u6280\u80fd\uff0c\u53cc\u624b\u6b66\u5668\u6280",
                "\u80fd\uff0c\u7279\u6b8a\u80fd\u529b\u6280\u80fd\u3002", "",
                "\u5355\u624b\u6b66\u5668\u6280\u80fd\uff1a\u589e\u52a0",
                "\u5355\u624b\u6b66\u5668\u653b\u51fb\u529b\u540c\u65f6",
                "\u5f3a\u5316\u5355\u624b\u6b66\u5668\u7684\u5fc5\u6740",
                "\u6280\uff0c\u53ef\u4ee5\u66f4\u597d\u7684\u4f7f\u7528",
                "\u6b66\u5668\u548c\u76fe\u724c\u3002\u6210\u4e3a\u8fc5",
                "\u6377\u7684\u6e38\u4fa0\uff0c\u575a\u4e0d\u53ef\u6467",
                "\u7684\u9632\u5fa1\u6218\uff0c\u653b\u5b88\u517c\u5907", "\u7684\u5b88\u62a4\u8005\u3002", "",
                "\u53cc\u624b\u6b66\u5668\u6280\u80fd\uff1a\u589e\u52a0",
                "\u53cc\u624b\u6b66\u5668\u7684\u653b\u51fb\u529b\u540c",
                "\u65f6\u5f3a\u5316\u53cc\u624b\u6b66\u5668\u7684\u5fc5",
                "\u6740\u6280\uff0c\u53ef\u4ee5\u66f4\u597d\u7684\u4f7f",
                "\u7528\u5404\u79cd\u53cc\u624b\u91cd\u578b\u6b66\u5668",
                "\u7ed9\u4e88\u654c\u4eba\u6bc1\u706d\u6027\u7684\u6253", "\u51fb\u3002", "",
                "\u7279\u6b8a\u6280\u80fd\uff1a\u53ef\u4ee5\u589e\u52a0",
                "\u91d1\u5e01\u548c\u7a00\u6709\u7269\u54c1\u7684\u83b7",
                "\u53d6\u91cf\uff0c\u63d0\u9ad8\u4eba\u7269\u6124\u6012",
                "\u503c\u7684\u83b7\u53d6\u901f\u5ea6\uff0c\u5e76\u53ef",
                "\u83b7\u5f97\u5f88\u5b9e\u7528\u7684\u8f85\u52a9\u6280", "\u80fd\u3002"},
                {"\u5f53\u4eba\u7269\u7684\u6124\u6012\u503c\u5145\u6ee1",
                "\u65f6\uff0c\u6124\u6012\u6761\u4e2d\u95f4\u4f1a\u51fa",
                "\u73b0\u773c\u775b\u56fe\u6807\uff0c\u6bcf\u5145\u6ee1",
                "\u4e00\u6b21\u773c\u775b\u4f1a\u6539\u53d8\u989c\u8272",
                "\u4f9d\u6b21\u4e3a\u9ec4\uff0c\u84dd\uff0c\u7ea2\u3002",
                "\u6309\uff17\u952e\u6d88\u8017\u6124\u6012\u503c\u91ca",
                "\u653e\u88c5\u5907\u7684\u5bf9\u5e94\u6b66\u5668\u7684", "\u5fc5\u6740\u6280\u3002",
                "\u773c\u775b\u989c\u8272\u4e0d\u540c\uff0c\u6b66\u5668",
                "\u4e0d\u540c\uff0c\u91ca\u653e\u7684\u5fc5\u6740\u6280",
                "\u4e5f\u4e0d\u540c\u3002 (\u7ea2\u84dd\u8272\u773c",
                "\u775b\u7684\u5fc5\u6740\u6280\u9700\u8981\u5b66\u4e60)", "",
                "\u957f\u5251\uff1a\u7528\u5f3a\u52b2\u7684\u5251\u6c14",
                "\u653b\u51fb\u8fdc\u5904\u7684\u602a\u7269\u3002",
                "\u5355\u624b\u65a7\uff1a\u7528\u950b\u5229\u7684\u65a7", "\u5934\u5c60\u622e\u654c\u4eba\u3002",
                "\u5de8\u5251\uff1a\u5c06\u6240\u6709\u7684\u529b\u91cf",
                "\u51dd\u805a\u5728\u5251\u950b\u4e0a\u51fb\u9000\u654c", "\u4eba\u3002",
                "\u53cc\u624b\u65a7\uff1a\u9738\u9053\u7684\u6325\u821e",
                "\u65a7\u5934\u5bf9\u654c\u4eba\u9020\u6210\u81f4\u547d", "\u7684\u4f24\u5bb3\u3002", "", "", ""},
                {"\u4eba\u7269\u80cc\u5305\u4e2d\u7684\u9053\u5177\u53ef",
                "\u4ee5\u6dfb\u52a0\u5230\u5feb\u6377\u680f\u4e2d\u4ee5",
                "\u65b9\u4fbf\u4f7f\u7528\u3002\u53ef\u4ee5\u540c\u65f6",
                "\u914d\u5236\uff13\u7ec4\u5feb\u6377\u952e\u3002",
                "\u4e0d\u540c\u7ec4\u4f7f\u7528\uff10\u952e\u5207\u6362",
                "\u5de6\u4fa7\u5feb\u6377\u952e\u4f7f\u7528 *\u952e",
                "\u53f3\u4fa7\u5feb\u6377\u952e\u4f7f\u7528 #\u952e"},
                {"\u91ce\u5916\u573a\u666f\u770b\u5230\u7684\u82b1\u548c",
                "\u77ff\u77f3\u7b49\u53ef\u4ee5\u6309\u4f4f\uff18\u952e",
                "\u6216\u65b9\u5411\u952e\u4e0b\u8fdb\u884c\u91c7\u96c6",
                "\u91c7\u96c6\u7684\u82b1\u548c\u77ff\u77f3\u53ef\u4ee5",
                "\u7528\u6765\u5b8c\u6210\u4efb\u52a1\uff0c\u6216\u4f5c",
                "\u4e3a\u836f\u6c34\uff0c\u5b9d\u77f3\uff0c\u70f9\u996a",
                "\u7b49\u5236\u9020\u4e13\u4e1a\u7684\u539f\u6599\u3002"},
                {"\u4e13\u4e1a\u6280\u672f\u5206\u4e3a\u836f\u6c34\uff0c",
                "\u5b9d\u77f3\uff0c\u70f9\u996a\uff0c\u5408\u6210\u3002", "",
                "\u5b9d\u77f3\uff1a\u53ef\u4ee5\u7ec3\u5236\u51fa\u7ed9",
                "\u88c5\u5907\u9644\u52a0\u989d\u5916\u5c5e\u6027\u7684", "\u5b9d\u77f3\u3002", "",
                "\u836f\u6c34\uff1a\u5236\u4f5c\u51fa\u5404\u79cd\u80fd",
                "\u591f\u5feb\u901f\u6062\u590d\u751f\u547d\u503c\u7684", "\u836f\u6c34\u3002", "",
                "\u70f9\u996a\uff1a\u5c11\u91cf\u6062\u590d\u751f\u547d",
                "\u503c\u4f46\u53ef\u4ee5\u5728\u4e00\u6bb5\u65f6\u95f4",
                "\u5185\u63d0\u5347\u7269\u54c1\u6389\u843d\u7387\uff0c",
                "\u6124\u6012\u503c\u548c\u66b4\u51fb\u7387\u7b49\u3002", "",
                "\u5408\u6210\uff1a\u7528\u4f4e\u7ea7\u6750\u6599\u5408",
                "\u6210\u66f4\u9ad8\u7ea7\u7684\u7a00\u6709\u539f\u6750", "\u6599\u3002"},
                {"\u7ade\u6280\u573a\u53ef\u4ee5\u65e0\u9650\u6311\u6218",
                "\uff0c\u8fde\u7eed\u6311\u6218\u83b7\u5f97\u7684\u6536", "\u76ca\u4f1a\u9012\u589e\u3002",
                "\u8fdb\u5165\u7ade\u6280\u573a\u9700\u8981\u7f34\u7eb3",
                "\u5165\u573a\u8d39\u3002\u7ade\u6280\u573a\u5206\u4e3a",
                "\u7b80\u5355\u6a21\u5f0f\u548c\u56f0\u96be\u6a21\u5f0f",
                "\u56f0\u96be\u6a21\u5f0f\u602a\u7269\u7684\u5f3a\u5ea6",
                "\u8981\u8fdc\u8fdc\u8d85\u8fc7\u666e\u901a\u6a21\u5f0f",
                "\uff0c\u4f46\u5956\u52b1\u4e5f\u8fdc\u8d85\u7b80\u5355",
                "\u6a21\u5f0f\u3002\u4e0d\u8bba\u54ea\u79cd\u6a21\u5f0f",
                "\uff0c\u6311\u6218\u5931\u8d25\uff0c\u5df2\u83b7\u5f97",
                "\u7684\u94a5\u5319\u5c31\u4f1a\u88ab\u6536\u56de\u3002",
                "\u901a\u8fc7\u7ade\u6280\u573a\u83b7\u5f97\u7684\u94a5",
                "\u5319\uff0c\u53ef\u4ee5\u7528\u6765\u5f00\u542f\u5b9d",
                "\u7bb1\u6216\u5728\u7ade\u6280\u573a\u7ba1\u7406\u5458",
                "\u5904\u5151\u6362\u66f4\u9ad8\u7ea7\u7684\u94a5\u5319",
                "\u6216\u540c\u7b49\u7ea7\u7684\u5b9d\u7bb1\u3002",
                "\u53e6\u5916\uff0c\u5982\u679c\u7a7a\u95f4\u4e0d\u8db3",
                "\u5c31\u65e0\u6cd5\u83b7\u5f97\u94a5\u5319\u3002"}};
        // Entries 0..7 belong to the help tabs. Entry 0 (20) is also used by the credits scroll
        // cap in onKey.
        this.lineCounts = new byte[]{20, 16, 29, 26, 7, 7, 19, 19, 5, 3, 5, 1};
        this.creditLines = new String[]{"游戏名称:罪恶之城", "-死亡阴影", "版权提供:示例网络", "科技有限公司", "国内授权:示例咨询", "服务有限公司", "客服电话:", "400-000-0000", "邮箱:", "support@mail.example", "中国大陆地区由", "示例发行公司", "(EXAMPLE)发行", ""};
        this.game = game;
    }

    /**
     * Draws the current state's screen once per call. The carousel branch also advances the arrow
     * animation here, so the animation speed follows the render rate.
     */
    public final void render() {
        switch (this.state) {
            case -1:
                this.drawTitle();
                return;
            case 0:
                this.drawTitle();
                // The carousel row sits 38 px above the bottom of the screen; the entry image and
                // all four arrows share this y.
                int baseY = GameDraw.screenHeight - 38;

                for (int i = 0; i < 2; ++i) {
                    if (this.animTimers[i] != 0) {
                        ++this.animTimers[i];
                        // From the third frame on, the shown entry switches to the new target, so
                        // the arrow movement is partly done before the image changes.
                        if (this.animTimers[i] >= 3) {
                            this.currentIdx = this.savedIdx;
                        }

                        // Six frames in all. Resetting to 0 both ends the animation and selects
                        // the zero nudge in the offset tables.
                        if (this.animTimers[i] >= 6) {
                            this.animTimers[i] = 0;
                        }
                    }
                }

                // The entry image is centred; menuImages[0] is the arrow art reused for all four
                // arrows below.
                GameDraw.drawRotatedImage(this.menuImages[this.currentIdx], GameDraw.centerX, baseY, 0, 3, 255);
                // The left pair subtracts its nudge and the right pair adds it, so a positive
                // table value moves an arrow outward. With timer 3 the inner left arrow sits at
                // centerX - 27 - 3 = centerX - 30 and the outer one at centerX - 34 + 1 = centerX
                // - 33.
                GameDraw.drawRotatedImage(this.menuImages[0], GameDraw.centerX - 27 - this.innerOffsets[this.animTimers[0]], baseY, 2, 10, 255);
                GameDraw.drawRotatedImage(this.menuImages[0], GameDraw.centerX - 34 - this.outerOffsets[this.animTimers[0]], baseY, 2, 10, 255);
                GameDraw.drawRotatedImage(this.menuImages[0], GameDraw.centerX + 27 + this.innerOffsets[this.animTimers[1]], baseY, 0, 6, 255);
                GameDraw.drawRotatedImage(this.menuImages[0], GameDraw.centerX + 34 + this.outerOffsets[this.animTimers[1]], baseY, 0, 6, 255);
                return;
            case 1:
            case 2:
                return;
            case 3:
                // Exit screen reached from carousel entry 3, drawn from fields of the game's
                // introScreen that loadExitMenu prepared in onKey. Graphics anchor 3 centres the
                // image, and anchors 36 and 40 pin the two key images to the bottom-left and
                // bottom-right corners.
                ResourceManager intro = this.game.introScreen;
                Graphics graphics = GameDraw.graphics;
                graphics.setColor(0);
                graphics.fillRect(0, 0, intro.screenWidth, intro.screenHeight);
                graphics.setColor(16777215);
                graphics.drawImage(intro.exitImage, intro.screenWidth / 2, intro.screenHeight / 2, 3);
                graphics.drawImage(intro.digitImages[1], 0, intro.screenHeight, 36);
                graphics.drawImage(intro.digitImages[0], intro.screenWidth, intro.screenHeight, 40);
                return;
            case 4:
                this.drawTitle();
                this.drawSettings();
                return;
            case 5:
                this.drawTitle();
                this.drawHelp();
                return;
            case 6:
                this.drawTitle();
                // Credits reuse the panel without its tab arrows, so the scroll bar is drawn here,
                // sized by the credits length rather than a lineCounts entry.
                this.drawPanel(this.tabTitles[8], this.creditLines.length, 0);
                GameDraw.fillAlphaRect(1512982, GameDraw.centerX + 59, GameDraw.centerY - 64, 5, 130, 255);
                // The thumb starts 130 * scrollOffset / length px down and is 1170 / length px
                // tall, which is 130 scaled by nine visible lines over the total, capped at the
                // full track. With 14 lines the thumb is 83 px tall and moves 130 * 1 / 14 = 9 px
                // per line.
                GameDraw.fillAlphaRect(14463810, GameDraw.centerX + 59, GameDraw.centerY - 64 + 130 * this.scrollOffset / this.creditLines.length, 5, GameDraw.min(130, 1170 / this.creditLines.length), 255);

                // Nine rows 14 px apart fill the 130 px text area. Reading at i + scrollOffset
                // relies on the cap in onKey to keep the last index below the credits length.
                for (int i = 0; i < GameDraw.min(9, this.creditLines.length); ++i) {
                    GameDraw.drawAlignedText(this.creditLines[i + this.scrollOffset], 16777215, GameDraw.centerX - 58, GameDraw.centerY - 62 + i * 14, 20, 255);
                }

                return;
            case 7:
                ResourceManager exitScreen = this.game.introScreen;
                Graphics exitGraphics = GameDraw.graphics;
                exitGraphics.setColor(0);
                exitGraphics.fillRect(0, 0, exitScreen.screenWidth, exitScreen.screenHeight);
                // exitStep 0 shows the text confirmation. Step 1 shows the image prompt; it ends
                // with break and falls into the empty default.
                switch (exitScreen.exitStep) {
                    case 0:
                        exitGraphics.setColor(16777215);
                        // Anchor 17 centres the text horizontally with its top 10 px above the
                        // middle. Key images [0] and [1] sit bottom-left and bottom-right, the
                        // reverse of the state 3 screen.
                        exitGraphics.drawString("确认退出", exitScreen.screenWidth / 2, exitScreen.screenHeight / 2 - 10, 17);
                        exitGraphics.drawImage(exitScreen.digitImages[0], 0, exitScreen.screenHeight, 36);
                        exitGraphics.drawImage(exitScreen.digitImages[1], exitScreen.screenWidth, exitScreen.screenHeight, 40);
                        return;
                    case 1:
                        exitGraphics.drawImage(exitScreen.exitImage, exitScreen.screenWidth / 2, exitScreen.screenHeight / 2, 3);
                        exitGraphics.drawImage(exitScreen.digitImages[3], 0, exitScreen.screenHeight, 36);
                        exitGraphics.drawImage(exitScreen.digitImages[2], exitScreen.screenWidth, exitScreen.screenHeight, 40);
                        break;
                }
            default:
        }
    }

    /**
     * Routes one key code to the handler for the current state. Codes 50, 52, 53, 54 and 56 are
     * the keypad digits 2, 4, 5, 6 and 8, each paired with a negative code for the same action.
     */
    public final void onKey(int keyCode) {
        switch (this.state) {
            case -1:
                // Only code -5 leaves the title prompt; other keys are ignored.
                if (keyCode == -5) {
                    this.state = 0;
                    return;
                }
                return;
            case 0:
                switch (keyCode) {
                    case -5:
                    case 53:
                        // The entry on screen is used, not savedIdx, so confirming before the
                        // animation's switch frame picks the entry still shown.
                        this.state = this.currentIdx;
                        if (this.state == 1) {
                            this.game.loadingPanel = new TutorialPanel(this.game);
                            // Continue (1) enters the tutorial panel with mode 1, which loads the
                            // save, and new game (2) uses mode 10, the story. Both replace
                            // game.loadingPanel with a fresh panel.
                            this.game.loadingPanel.enter(1, 0);
                            return;
                        } else if (this.state == 2) {
                            this.game.loadingPanel = new TutorialPanel(this.game);
                            this.game.loadingPanel.enter(10, 0);
                            return;
                        } else if (this.state == 3) {
                            // Both exit entries prepare the introScreen exit assets first, because
                            // render reads them for state 3 or 7.
                            this.game.introScreen.loadExitMenu();
                            return;
                        } else if (this.state == 4) {
                            // Settings open on the volume row, with the shared scroll state
                            // cleared.
                            this.menuIndex = 0;
                            this.tabIndex = 0;
                            this.scrollOffset = 0;
                            return;
                        } else if (this.state == 5) {
                            this.loadTabArrow();
                            // Help needs the lazily loaded tab arrow art plus the two number
                            // icons shown beside the arrows.
                            this.game.digitImages[24] = GameDraw.loadImage("num24");
                            this.game.digitImages[26] = GameDraw.loadImage("num26");
                            this.tabIndex = 0;
                            this.scrollOffset = 0;
                            return;
                        } else if (this.state == 6) {
                            this.tabIndex = 0;
                            this.scrollOffset = 0;
                            return;
                        } else if (this.state == 7) {
                            this.game.introScreen.loadExitMenu();
                            this.state = 7;
                            return;
                        }
                        return;
                    case -4:
                    case 54:
                        // ignore input while the right arrow is still in its first animation frames
                        if (this.animTimers[1] == 0 || this.animTimers[1] > 2) {
                            // The index cycles within 1..7 when a save exists, or within 2..7 when
                            // it does not, so the continue entry (1) can only be reached when
                            // there is a save. Resetting frameCount restarts the frame counter
                            // drawTitle uses for blinking.
                            this.savedIdx = GameDraw.cycleUp(this.savedIdx, this.hasSave ? 1 : 2, 7);
                            GameDraw.frameCount = 0;
                            this.animTimers[1] = 1;
                            return;
                        }
                        return;
                    case -3:
                    case 52:
                        // Mirror of the right-key branch: it moves the target down within the same
                        // range and animates the left arrows through animTimers[0].
                        if (this.animTimers[0] == 0 || this.animTimers[0] > 2) {
                            this.savedIdx = GameDraw.cycleDown(this.savedIdx, this.hasSave ? 1 : 2, 7);
                            GameDraw.frameCount = 0;
                            this.animTimers[0] = 1;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            // Once a game start has been handed to the TutorialPanel, this screen ignores keys,
            // and render draws nothing for these states.
            case 1:
            case 2:
                return;
            case 3:
                ResourceManager intro = this.game.introScreen;
                switch (keyCode) {
                    case -7:
                        // -7 returns to the carousel through the engine's main menu and frees the
                        // HUD images; -6 clears the engine's running flag.
                        intro.engine.mainMenu.state = 0;
                        intro.releaseHudImages();
                        return;
                    case -6:
                        intro.engine.running = false;
                        return;
                    default:
                        return;
                }
            case 4:
                this.handleSettingsKey(keyCode);
                return;
            case 5:
                this.handleHelpKey(keyCode);
                return;
            case 6:
                switch (keyCode) {
                    case -7:
                        this.state = 0;
                        return;
                    case -2:
                    case 56:
                        // The cap is lineCounts[tabIndex] - 9 - 6. With tabIndex reset to 0 on
                        // entry this is 20 - 15 = 5, and offset 5 plus nine rows ends at index 13,
                        // the last of the 14 credit lines.
                        this.scrollOffset = GameDraw.max(0, GameDraw.min(this.scrollOffset + 1, this.lineCounts[this.tabIndex] - 9 - 6));
                        return;
                    case -1:
                    case 50:
                        // Scrolling up stops at 0. This screen has no tab change.
                        this.scrollOffset = GameDraw.max(this.scrollOffset - 1, 0);
                        return;
                    default:
                        return;
                }
            case 7:
                ResourceManager exitScreen = this.game.introScreen;
                switch (keyCode) {
                    case -7:
                        // Two-step exit: -7 on the text prompt moves to the image prompt, and -7
                        // on the image prompt destroys the MIDlet.
                        switch (exitScreen.exitStep) {
                            case 0:
                                exitScreen.exitStep = 1;
                                return;
                            case 1:
                                Victer_MIDlet.instance.notifyDestroyed();
                                return;
                            default:
                                return;
                        }
                    case -6:
                        switch (exitScreen.exitStep) {
                            case 0:
                                // -6 on the text prompt goes back to the carousel and frees the
                                // HUD images. On the image prompt it clears the engine's running
                                // flag instead.
                                exitScreen.engine.mainMenu.state = 0;
                                exitScreen.releaseHudImages();
                                return;
                            case 1:
                                exitScreen.engine.running = false;
                            default:
                                return;
                        }
                    default:
                        return;
                }
            default:
        }
    }

    /**
     * Draws the full-screen title background at the top-left and, only in state -1, the blinking
     * prompt. The carousel, settings, help and credits all draw over this background.
     */
    private void drawTitle() {
        GameDraw.drawImageAlpha(this.titleImages[0], 0, 0, 20, 255);
        // blinking prompt on the title screen
        if (this.state == -1 && (GameDraw.frameCount >> 2) % 3 != 0) {
            // The prompt is hidden when (frameCount >> 2) % 3 is 0. For a counter rising from 0 it
            // is off for frames 0-3, on for 4-11, off for 12-15, and so on.
            GameDraw.drawImageAlpha(this.titleImages[1], GameDraw.centerX, GameDraw.screenHeight - 34, 33, 255);
        }

    }

    /**
     * Must run before the menu is shown, because render and onKey in states -1 and 0 read the
     * images and timers set up here. Image names are built by appending the index, giving title0
     * to title1 and MainMenu0 to MainMenu7.
     */
    public final void load() {
        this.state = -1;
        this.titleImages = new Image[2];

        int i;
        for (i = 0; i < this.titleImages.length; ++i) {
            this.titleImages[i] = GameDraw.loadImage(new StringBuffer("title").append(i).toString());
        }

        // Eight carousel images: index 0 is the arrow and 1 to 7 are the entries, matching the
        // 1..7 selection range.
        this.menuImages = new Image[8];
        this.animTimers = new int[2];

        for (i = 0; i < this.menuImages.length; ++i) {
            this.menuImages[i] = GameDraw.loadImage(new StringBuffer("MainMenu").append(i).toString());
        }

        this.hasSave = false;

        // Checks three save slots by filling the slot number into gameNameFormat; one existing
        // record is enough.
        for (i = 0; i < 3; ++i) {
            String recordName = GameDraw.replaceToken(this.game.gameNameFormat, (long) i);
            if (ResourceManager.hasRecords(recordName)) {
                this.hasSave = true;
            }
        }

        // Without a save the carousel starts on entry 2, and entry 1 stays out of reach.
        if (this.hasSave) {
            this.currentIdx = 1;
            this.savedIdx = 1;
        } else {
            this.currentIdx = 2;
            this.savedIdx = 2;
        }
    }

    /**
     * Drops the title and carousel images. animTimers and state are kept, so load must run again
     * before the menu is drawn.
     */
    public final void release() {
        if (this.titleImages != null) {
            for (int i = 0; i < this.titleImages.length; ++i) {
                this.titleImages[i] = null;
            }

            this.titleImages = null;
        }

        if (this.menuImages != null) {
            for (int i = 0; i < this.menuImages.length; ++i) {
                this.menuImages[i] = null;
            }

            this.menuImages = null;
        }

    }

    /**
     * Lays out rows 15 px apart from centerY - 40. The selected row and its value are drawn in
     * yellow (16776960) and the rest in white.
     */
    public final void drawSettings() {
        this.drawPanel(this.menuLabels[0], 0, 0);
        GameDraw.drawAlignedText(this.menuLabels[1], this.menuIndex == 0 ? 16776960 : 16777215, GameDraw.centerX - 58 + 12, GameDraw.centerY - 40, 20, 255);

        // One bar per volume level, 3 px wide every 4 px (i << 2), so level 5 draws five bars
        // spanning 19 px to the right of centerX + 12.
        for (int i = 0; i < LookupTables.volumeLevel; ++i) {
            GameDraw.fillAlphaRect(this.menuIndex == 0 ? 16776960 : 16777215, GameDraw.centerX + (i << 2) + 12, GameDraw.centerY - 39, 3, 10, 255);
        }

        GameDraw.drawAlignedText(this.menuLabels[2], this.menuIndex == 1 ? 16776960 : 16777215, GameDraw.centerX - 58 + 12, GameDraw.centerY - 40 + 15, 20, 255);
        GameDraw.drawAlignedText(this.speedLabels[LookupTables.speedIndex], this.menuIndex == 1 ? 16776960 : 16777215, GameDraw.centerX + 12, GameDraw.centerY - 40 + 15, 20, 255);
        GameDraw.drawAlignedText(this.menuLabels[3], this.menuIndex == 2 ? 16776960 : 16777215, GameDraw.centerX - 58 + 12, GameDraw.centerY - 40 + 30, 20, 255);
        GameDraw.drawAlignedText(this.switchLabels[LookupTables.soundIndex], this.menuIndex == 2 ? 16776960 : 16777215, GameDraw.centerX + 12, GameDraw.centerY - 40 + 30, 20, 255);
        GameDraw.drawAlignedText(this.menuLabels[4], this.menuIndex == 3 ? 16776960 : 16777215, GameDraw.centerX - 58 + 12, GameDraw.centerY - 40 + 45, 20, 255);

        // The two arrow glyphs bracket the value column of the selected row, at centerX and
        // centerX + 43.
        if (this.menuIndex < 4) {
            GameDraw.drawAlignedText(this.arrowLabels[0], 16776960, GameDraw.centerX, GameDraw.centerY - 40 + 15 * this.menuIndex, 20, 255);
            GameDraw.drawAlignedText(this.arrowLabels[1], 16776960, GameDraw.centerX + 48 - 5, GameDraw.centerY - 40 + 15 * this.menuIndex, 20, 255);
        }

    }

    /**
     * -7 leaves and saves. Fire and right step the selected value one way, left steps it the
     * other, and up or down move between the three rows. Every change is applied to the
     * LookupTables statics at once.
     */
    public final void handleSettingsKey(int keyCode) {
        switch (keyCode) {
            case -7:
                this.state = 0;
                // Settings are saved only on this exit path.
                this.game.saveSettings();
                return;
            case -5:
            case -4:
            case 53:
            case 54:
                switch (this.menuIndex) {
                    case 0:
                        // Volume wraps from 5 to 0 going up. Level 0 stops the player, and levels
                        // 1 to 5 restart the current track.
                        if (LookupTables.volumeLevel >= 5) {
                            LookupTables.volumeLevel = 0;
                        } else {
                            ++LookupTables.volumeLevel;
                        }

                        if (LookupTables.volumeLevel == 0) {
                            this.game.sound.stopPlayer();
                        }

                        if (LookupTables.volumeLevel > 0 && LookupTables.volumeLevel <= 5) {
                            this.game.sound.play(SoundManager.currentTrack);
                            return;
                        }

                        return;
                    case 1:
                        // Adding 3 modulo 4 steps back one speed with wrap, for example 0 to 3.
                        // The left key adds 1 instead, so it goes from 3 to 0.
                        LookupTables.speedIndex = (LookupTables.speedIndex + 3) % 4;
                        return;
                    case 2:
                        // Sound toggles between 0, which plays the current track, and 1, which
                        // stops the player. Both directions toggle the same way.
                        LookupTables.soundIndex = (LookupTables.soundIndex + 1) % 2;
                        if (LookupTables.soundIndex == 0) {
                            this.game.sound.play(SoundManager.currentTrack);
                            return;
                        } else {
                            this.game.sound.stopPlayer();
                            return;
                        }
                    default:
                        return;
                }
            case -3:
            case 52:
                switch (this.menuIndex) {
                    case 0:
                        // Volume wraps from 0 to 5 going down.
                        if (LookupTables.volumeLevel == 0) {
                            LookupTables.volumeLevel = 5;
                        } else {
                            --LookupTables.volumeLevel;
                        }

                        if (LookupTables.volumeLevel == 0) {
                            this.game.sound.stopPlayer();
                        }

                        if (LookupTables.volumeLevel > 0 && LookupTables.volumeLevel <= 5) {
                            this.game.sound.play(SoundManager.currentTrack);
                            return;
                        }

                        return;
                    case 1:
                        LookupTables.speedIndex = (LookupTables.speedIndex + 1) % 4;
                        return;
                    case 2:
                        LookupTables.soundIndex = (LookupTables.soundIndex + 1) % 2;
                        if (LookupTables.soundIndex == 0) {
                            this.game.sound.play(SoundManager.currentTrack);
                            return;
                        } else {
                            this.game.sound.stopPlayer();
                            return;
                        }
                    default:
                        return;
                }
            case -2:
            case 56:
                // Rows cycle 0, 1, 2 and back to 0 going down. The up case adds 3 - 1 before the
                // modulo so the value never goes negative, for example 0 to 2.
                this.menuIndex = (this.menuIndex + 1) % 3;
                return;
            case -1:
            case 50:
                this.menuIndex = (this.menuIndex + 3 - 1) % 3;
                return;
            default:
        }
    }

    /**
     * Loads the tab arrow image once and reuses it until handleHelpKey drops it on leaving help.
     */
    public final void loadTabArrow() {
        if (this.tabArrowImage == null) {
            this.tabArrowImage = GameDraw.loadImage("UI/w_ui_3");
        }

    }

    /**
     * Draws the shared bordered frame centred on the screen, with a title bar and a text area,
     * then centres the title in the bar. When withArrows is non-zero it also draws the tab arrows
     * and a scroll bar sized from lineCount. In that case lineCount must be above 0, and help
     * loads tabArrowImage beforehand.
     */
    private void drawPanel(String title, int lineCount, int withArrows) {
        // Nested fills, each inset by 1 or 2 px, build the outline and border from black inwards.
        GameDraw.fillAlphaRect(0, GameDraw.centerX - 72, GameDraw.centerY - 94, 144, 168, 255);
        GameDraw.fillAlphaRect(16775058, GameDraw.centerX - 71, GameDraw.centerY - 93, 142, 166, 255);
        GameDraw.fillAlphaRect(14463810, GameDraw.centerX - 70, GameDraw.centerY - 92, 140, 164, 255);
        GameDraw.fillAlphaRect(1512982, GameDraw.centerX - 69, GameDraw.centerY - 91, 138, 162, 255);
        // Pairs of offset fills, one wider and one taller, give the title bar and the text area
        // notched corners.
        GameDraw.fillAlphaRect(5592405, GameDraw.centerX - 67, GameDraw.centerY - 88, 134, 18, 255);
        GameDraw.fillAlphaRect(5592405, GameDraw.centerX - 66, GameDraw.centerY - 89, 132, 20, 255);
        GameDraw.fillAlphaRect(1512982, GameDraw.centerX - 35, GameDraw.centerY - 86, 70, 14, 255);
        GameDraw.fillAlphaRect(1512982, GameDraw.centerX - 34, GameDraw.centerY - 87, 68, 16, 255);
        GameDraw.fillAlphaRect(5592405, GameDraw.centerX - 67, GameDraw.centerY - 66, 134, 134, 255);
        GameDraw.fillAlphaRect(5592405, GameDraw.centerX - 66, GameDraw.centerY - 67, 132, 136, 255);
        // In help the text area is 8 px narrower, leaving room for the scroll bar at centerX + 59.
        GameDraw.fillAlphaRect(1512982, GameDraw.centerX - 64, GameDraw.centerY - 63, this.state == 5 ? 120 : 128, 128, 255);
        GameDraw.fillAlphaRect(1512982, GameDraw.centerX - 63, GameDraw.centerY - 64, this.state == 5 ? 118 : 126, 130, 255);
        if (withArrows != 0) {
            // The 4L and 6L here match keypad keys 4 and 6 (codes 52 and 54), which change tab in
            // handleHelpKey.
            this.game.drawNumberAlpha(2, 4L, 1, GameDraw.centerX - 43, GameDraw.centerY - 82, 1, 3, 255);
            this.game.drawNumberAlpha(2, 6L, 1, GameDraw.centerX + 43, GameDraw.centerY - 82, 1, 3, 255);
            GameDraw.drawRotatedImage(this.tabArrowImage, GameDraw.centerX - 51, GameDraw.centerY - 79, 0, 10, 255);
            GameDraw.drawRotatedImage(this.tabArrowImage, GameDraw.centerX + 51, GameDraw.centerY - 79, 2, 6, 255);
            // scroll bar track and thumb
            GameDraw.fillAlphaRect(1512982, GameDraw.centerX + 59, GameDraw.centerY - 64, 5, 130, 255);
            // Same thumb formula as the credits screen. With lineCount 20 the thumb is 58 px tall,
            // and at the capped offset 11 it starts 130 * 11 / 20 = 71 px down.
            GameDraw.fillAlphaRect(14463810, GameDraw.centerX + 59, GameDraw.centerY - 64 + 130 * this.scrollOffset / lineCount, 5, GameDraw.min(130, 1170 / lineCount), 255);
        }

        GameDraw.drawAlignedText(title, 16777215, GameDraw.centerX, GameDraw.centerY - 80 + 1, 3, 255);
    }

    public final void drawHelp() {
        // Fills the panel with up to nine lines of the current tab, starting at scrollOffset.
        this.drawPanel(this.tabTitles[this.tabIndex], this.lineCounts[this.tabIndex], 1);

        // A tab shorter than nine lines draws only its own lines (7 for tabs 4 and 5) and cannot
        // scroll.
        for (int i = 0; i < GameDraw.min(9, this.lineCounts[this.tabIndex]); ++i) {
            GameDraw.drawAlignedText(this.helpTexts[this.tabIndex][i + this.scrollOffset], 16777215, GameDraw.centerX - 58, GameDraw.centerY - 62 + i * 14, 20, 255);
        }

    }

    /**
     * Fire and right go to the next of the eight tabs, and left goes to the previous one; both
     * start the new tab from the top. Up and down scroll within the tab.
     */
    public final void handleHelpKey(int keyCode) {
        switch (keyCode) {
            case -7:
                this.state = 0;
                // Leaving help drops the tab arrow image, so loadTabArrow fetches it again next
                // time.
                if (this.tabArrowImage != null) {
                    this.tabArrowImage = null;
                }
                break;
            case -5:
            case -4:
            case 53:
            case 54:
                // Tab 7 wraps to 0 here. The left case adds 8 before the modulo, so tab 0 goes to
                // 7.
                this.tabIndex = (this.tabIndex + 1) % 8;
                this.scrollOffset = 0;
                break;
            case -3:
            case 52:
                this.tabIndex = (this.tabIndex - 1 + 8) % 8;
                this.scrollOffset = 0;
                break;
            case -2:
            case 56:
                this.scrollOffset = GameDraw.max(0, GameDraw.min(this.scrollOffset + 1, this.lineCounts[this.tabIndex] - 9));
                break;
            case -1:
            case 50:
                this.scrollOffset = GameDraw.max(this.scrollOffset - 1, 0);
        }

    }
}
