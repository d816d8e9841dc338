/*
 * Drives a staged loading screen that also shows a hint card. enter records a mode and a level,
 * sets the canvas state to 3, loads three UI images and picks a random hint row. draw paints
 * either that hint card or a banner naming the previous and current places, and it advances a
 * four-frame animation counter. update raises a step counter by 5 on each call and runs the
 * loading work for the current mode when the counter equals 0, 25, 50, 75 or 100. When a mode's
 * work is done it sets ready and moves the canvas to state 4 or 9.
 */
import javax.microedition.lcdui.Image;

/**
 * One instance is tied to one GameCanvas, and it is reused: each call to enter resets the step
 * counter and the ready flag, so the same panel can run another load.
 */
public final class TutorialPanel {

    private GameCanvas game;                 // 主引擎
    /**
     * Grows by 5 on every update call and never resets until the next enter, so a case label of N
     * runs on call N/5 + 1. For example, 25 runs on the sixth call and 100 on the twenty-first.
     * Once the counter passes 100, update does nothing.
     */
    private int        step;                 // 当前执行步骤
    /**
     * Chooses the branch in update. Only 0, 1, 2, 3, 10 and 11 do any work; any other value leaves
     * ready false.
     */
    private int        mode;                 // 进入模式
    private int        level;                // 场景关卡
    /**
     * enter sets this to false, and update sets it to true only in the final case of the active
     * mode. In modes 0, 10 and 11 that happens on the first call.
     */
    public  boolean    ready;                // 初始化完成标志

    /**
     * -1 means no preset. Any other value is applied in mode 2 step 25, so -1 itself can never be
     * used as a real preset.
     */
    private int        heroX      = -1;      // 预设的主角精灵位置
    /**
     * Used in mode 2 at step 0 and again at step 25, taken modulo 1920. It overrides both the
     * default scroll and the per-map scroll.
     */
    private int        scrollX    = -1;      // 预设的场景滚动位置
    /**
     * Copied into player.facing in mode 2 step 25 when not -1. Mode 2 step 100 and mode 3 step 100
     * both reset all three presets to -1, so a preset lasts for one load.
     */
    private int        facing     = -1;      // 预设的主角朝向

    /**
     * Stays in 0..3 because draw masks it with 3 after each frame. It chooses the transform passed
     * for the two side images of the hint title bar.
     */
    private int        animFrame;            // 指引动画帧计数
    /**
     * Row of hintTable to show. The value -1 switches draw to the place-name banner instead of the
     * hint card.
     */
    private int        hintIndex;            // 小提示选取序号
    private Image[]    images;               // 界面图片
    private String     hintPrefix = "小提示 : ";

    /**
     * Each row holds six strings: a title that draw prefixes with hintPrefix, then five body lines
     * drawn 15 pixels apart. Empty strings pad the rows, so short hints leave blank lines rather
     * than shifting anything.
     */
    private static String[][] hintTable = new String[][]{
        { "冲刺攻击", "快速跑动中按确认键", "直线冲刺攻击。",
            "", "", "" },
        { "两级跳", "跳起在空中时，再按",
            "跳跃键，实现两连跳。", "（需要学习对应技能）",
            "", "" },
        { "保存", "强化和升级装备时会强",
            "制保存游戏。", "在旅行商人处购买物品",
            "也会强制保存。", "" },
        { "强化和升级", "斯通亚的比路斯可以强",
            "化物品和镶嵌宝石赋予", "装备属性。",
            "", "" },
        { "旅行商人", "在斯通亚旅行商人处购",
            "买特殊商品。", "购买物品会强制保存。",
            "", "" },
        { "跳过", "按#键跳过开场剧情。",
            "", "", "", "" },
        { "任务", "可以在菜单的第六项查",
            "看当前任务。", "",
            "", "" },
        { "必杀技", "按7键使用武器必杀技。",
            "（2，3级必杀技需要通",
            "过学习技能获得。）",
            "", "" },
        { "必杀技", "怒气值足够高时，才能",
            "使用高级必杀技。",
            "（2，3级必杀技需要通",
            "过学习技能获得。）",
            "" },
        { "快捷栏", "按*，#使用快捷栏中的",
            "物品或技能。",
            "", "", "" },
        { "拾取物品", "按8键或↓键拾取物品。",
            "", "", "", "" },
        { "采集", "按住↓键采集矿石和花",
            "草。", "", "", "" },
        { "罗盘", "罗盘上的白色图标显示",
            "当前场景中怪物的位置。", "", "", "" },
        { "罗盘", "罗盘上的红色门表示还",
            "未探索的区域。", "", "", "" },
        { "罗盘", "罗盘上的绿色门表示已",
            "探索的区域。", "", "", "" },
        { "罗盘", "罗盘上的黄色锁头表示",
            "该场景还没有开启。", "", "", "" },
        { "宝箱", "用钥匙打开宝箱，钥匙",
           "在完成竞技场挑战后获",
           "得或者在竞技场管理员", "处购买。", "" },
        { "强化和升级", "斯通亚的比路斯可以强",
           "化物品和镶嵌宝石赋予", "属性。", "", "" },
        { "竞技场", "如果背包空间不足，通",
           "过的时候就无法获得钥",
           "匙了，注意提前清理背", "包。", "" },
        { "钥匙", "用钥匙可在竞技场管理",
           "员处兑换更高级钥匙，",
           "或者兑换同等级宝箱。", "", "" },
        { "盾和弓箭", "按住9键使用盾牌格挡",
           "正面敌人的攻击，或", "使用弓箭射击。", "", "" },
        { "盾和弓箭", "按住9键使用盾牌格挡",
           "正面敌人的攻击，或", "使用弓箭射击。", "", "" },
        { "合成", "可以用低级材料合成出",
           "高级材料。", "（需要完成对应任务）", "", "" },
        { "攻击动作", "一种武器包含多种攻击",
           "动作，不同攻击动作威",
           "力也不相同，每把武器",
           "会随机生成动作序列。", "" },
        { "死亡", "人物死亡后当级获得的",
           "经验值会清0。", "所以要当心哦~！", "", "" }
    };

    public TutorialPanel(GameCanvas game) {
        this.game = game;
    }

    /**
     * The images are loaded here and not in the constructor, so draw and update must only be
     * called after enter. Loading fills index 0 for the animated title ends, index 1 for the title
     * bar and index 2 for the banner arrows.
     */
    public final void enter(int mode, int level) {
        this.mode = mode;
        this.level = level;
        step = 0;
        ready = false;
        // This holds the canvas in its loading state until the last step of update sets the next
        // state.
        game.state = 3;
        this.images = new Image[3];
        this.images[0] = GameDraw.loadImage("Cancut/c_ui_3");
        this.images[1] = GameDraw.loadImage("Cancut/c_ui_4");
        this.images[2] = GameDraw.loadImage("UI/w_ui_5");
        this.hintIndex = GameDraw.randomInt(23);
    }

    /**
     * Each setter only stores a preset. It takes effect on the next mode 2 load, so call it before
     * or during that load but before step 25 runs.
     */
    public final void setScrollX(int x) { scrollX = x; }
    public final void setHeroX(int x) { heroX = x; }
    public final void setFacing(int f) { facing = f; }

    /**
     * Draws one frame and, in both branches, advances animFrame at the end.
     */
    public final void draw() {
        int sx = 0;
        if (this.hintIndex == -1) {
            GameDraw.fillAlphaRect(0, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, 255);
            for (int r = 0; r < 15; r++)
                for (int c = 0; c < 25; c++)
                    if (WorldMap.tileGrid[r][c] == this.game.worldMap.currentMap) break;
            // In the banner branch, a strip 58 pixels tall starting at y=53 is filled. The
            // previous place name is aligned at x=centerX-22 and the current one at x=centerX+22,
            // and three images[2] arrows sit between them at offsets -15, -2 and +11.
            GameDraw.fillAlphaRect(0, 0, 53, GameDraw.screenWidth, 58, 255);
            GameDraw.drawAlignedText(WorldMap.placeNames[this.game.worldMap.previousMap], 16777215, GameDraw.centerX - 120 + 98, 75, 8, 255);
            GameDraw.drawAlignedText(WorldMap.placeNames[this.game.worldMap.currentMap], 16777215, GameDraw.centerX - 120 + 142, 75, 4, 255);
            GameDraw.drawRotatedImage(this.images[2], GameDraw.centerX - 120 + 105, 77, 2, 20, 255);
            GameDraw.drawRotatedImage(this.images[2], GameDraw.centerX - 120 + 118, 77, 2, 20, 255);
            GameDraw.drawRotatedImage(this.images[2], GameDraw.centerX - 120 + 131, 77, 2, 20, 255);
        } else {
            GameDraw.fillAlphaRect(0, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, 255);
            // The card is a 144 by 130 frame with a 142 by 128 fill inset by one pixel, both
            // centred just above the screen centre. Their top edges are at centerY-76 and
            // centerY-75.
            GameDraw.drawRectFrame(16775058, GameDraw.centerX - 72, GameDraw.centerY - 76, 144, 130, 255);
            GameDraw.fillAlphaRect(1512982, GameDraw.centerX - 71, GameDraw.centerY - 75, 142, 128, 255);
            GameDraw.fillAlphaRect(0, GameDraw.centerX - 54, GameDraw.centerY - 69, 108, 15, 255);
            GameDraw.fillAlphaRect(0, GameDraw.centerX - 55, GameDraw.centerY - 68, 110, 13, 255);
            GameDraw.drawImageAlpha(this.images[1], GameDraw.centerX, GameDraw.centerY - 62, 3, 255);
            // Maps the frame counter to a transform: frame 0 gives 0, frame 1 gives 5, frame 2
            // gives 6 and frame 3 gives 3. The same value is used for the left and right ends, at
            // centerX-47 and centerX+47.
            if (this.animFrame % 4 == 1) sx = 5;
            else if (this.animFrame % 4 == 3) sx = 3;
            else if (this.animFrame % 4 == 2) sx = 6;
            GameDraw.drawRotatedImage(this.images[0], GameDraw.centerX - 47, GameDraw.centerY - 62, sx, 3, 255);
            GameDraw.drawRotatedImage(this.images[0], GameDraw.centerX + 47, GameDraw.centerY - 62, sx, 3, 255);
            GameDraw.fillAlphaRect(0, GameDraw.centerX - 63, GameDraw.centerY - 51, 126, 98, 255);
            GameDraw.fillAlphaRect(0, GameDraw.centerX - 64, GameDraw.centerY - 50, 128, 96, 255);
            GameDraw.drawAlignedText(this.hintPrefix + hintTable[this.hintIndex][0], 16777215, GameDraw.centerX - 59, GameDraw.centerY - 42, 20, 255);
            for (int i = 1; i < 6; i++)
                GameDraw.drawAlignedText(hintTable[this.hintIndex][i], 16777215, GameDraw.centerX - 59, GameDraw.centerY - 42 + i * 15, 20, 255);
        }
        // Addition binds tighter than the bit mask, so this is (animFrame+1)&3. A value of 3
        // becomes 4&3, which is 0, so the count wraps to 0.
        this.animFrame = this.animFrame + 1 & 3;
    }

    /**
     * Call once per frame until ready turns true. Each mode keeps its work in separate steps, so
     * the heavy loading is spread across several frames.
     */
    public final void update() {
        // Starts a new game in one step. It builds a fresh Hero, WorldMap, BattleManager, Audio
        // and EventScript, enters map 125 and switches to state 4, all on the first call.
        if (this.mode == 0) {
            switch (this.step) {
                case 0:
                    // The main menu is released and set to null before the game images are loaded.
                    // This keeps the menu's resources from being held while the new ones load.
                    if (this.game.mainMenu != null) { this.game.mainMenu.release(); this.game.mainMenu = null; }
                    this.game.loadImages();
                    this.game.player = new Hero(this.game);
                    this.game.player.resetStats();
                    this.game.worldMap = new WorldMap(this.game);
                    this.game.worldMap.markVisited(0);
                    this.game.worldMap.loadMinimapImages();
                    this.game.worldMap.loadDouroImages();
                    this.game.worldMap.enterMap(125);
                    this.game.worldMap.scrollX = this.game.worldMap.getDirectionIndex() * 240 % 1920;
                    this.game.worldMap.scrollX = 220;
                    WorldMap.resetTileStates();
                    this.game.player.heroSprite.setX(GameDraw.centerX);
                    this.game.images = new Image[6];
                    for (int i = 0; i < this.game.images.length; i++)
                        this.game.images[i] = GameDraw.loadImage("Effect/injure" + i);
                    // An existing BattleManager is released and then reused, not replaced. A new
                    // one is created only when none exists. loadStage then fills it for the
                    // current map.
                    if (this.game.battleManager != null) this.game.battleManager.release(); else this.game.battleManager = new BattleManager(this.game);
                    this.game.battleManager.loadStage(this.game.worldMap.currentMap);
                    this.game.state = 4;
                    this.game.ui = new Audio(this.game);
                    // Records when play started, at the moment the world becomes playable.
                    this.game.playTimeStart = System.currentTimeMillis();
                    this.ready = true;
                    this.game.eventScript = new EventScript(this.game);
                    this.game.eventScript.initTasks();
                    this.game.eventScript.loadStage(0);
                    break;
            }
            this.step += 5;
        } else if (this.mode == 1) {
            switch (this.step) {
                case 0:
                    if (this.game.mainMenu != null) { this.game.mainMenu.release(); this.game.mainMenu = null; }
                    this.game.loadImages();
                    this.game.player = new Hero(this.game);
                    this.game.worldMap = new WorldMap(this.game);
                    this.game.worldMap.markVisited(0);
                    this.game.worldMap.loadMinimapImages();
                    break;
                case 25:
                    this.game.worldMap.loadDouroImages();
                    WorldMap.resetTileStates();
                    this.game.player.heroSprite.setX(GameDraw.centerX);
                    this.game.images = new Image[6];
                    for (int i = 0; i < this.game.images.length; i++)
                        this.game.images[i] = GameDraw.loadImage("Effect/injure" + i);
                    if (this.game.battleManager != null) this.game.battleManager.release(); else this.game.battleManager = new BattleManager(this.game);
                    break;
                case 50:
                    this.game.ui = new Audio(this.game);
                    this.game.playTimeStart = System.currentTimeMillis();
                    this.game.eventScript = new EventScript(this.game);
                    this.game.eventScript.initTasks();
                    this.game.loadGame();
                    break;
                case 100:
                    this.game.drawStatus();
                    // The avatar is rebuilt from the five equipped items that loadGame restored.
                    // This must come after step 50, or it would use the fresh Hero's items.
                    this.game.refreshAvatar(this.game.player.weaponItem, this.game.player.offhandItem, this.game.player.helmetItem, this.game.player.armorItem, this.game.player.legsItem);
                    // Re-enters the map stored as lastMap, then loads that map's battle stage
                    // before the state switches to 4.
                    this.game.worldMap.enterMap(this.game.worldMap.lastMap);
                    this.game.battleManager.loadStage(this.game.worldMap.currentMap);
                    this.game.state = 4;
                    this.ready = true;
                    // Demo icons are loaded only when task 0 of the event script is not in state
                    // 3; the loop count comes from demoIconCount.
                    if (this.game.eventScript.getState(0) != 3)
                        for (int i = 0; i < this.game.demoIconCount; i++)
                            this.game.extraIcons[i] = GameDraw.loadImage("IDEMO/i_demo_" + i);
                    break;
            }
            this.step += 5;
        } else if (this.mode == 3) {
            switch (this.step) {
                case 0:
                    this.game.worldMap.loadMinimapImages();
                    this.game.worldMap.loadDouroImages();
                    this.game.worldMap.enterMap(125);
                    break;
                case 25:
                    this.game.worldMap.scrollX = 0;
                    this.game.player.heroSprite.setX(80);
                    // The hero is placed at x=80 with the scroll at 0, facing 1. returnToIdle is
                    // called after these, so it works from the new facing.
                    this.game.player.facing = 1;
                    this.game.player.returnToIdle();
                    break;
                case 50:
                    // Releases the BattleManager, or creates one if none exists, then clears
                    // effects, drops and sparks. This means no leftovers from the previous scene
                    // reach the arena.
                    if (this.game.battleManager != null) this.game.battleManager.release(); else this.game.battleManager = new BattleManager(this.game);
                    this.game.battleManager.clearEffects();
                    this.game.battleManager.clearDrops();
                    this.game.battleManager.clearSparks();
                    break;
                case 75:
                    // The level passed to enter sets the enemy count. For example, level 6 gives
                    // 28, level 11 gives 35 and level 17 gives 1. Any level not listed, such as 0,
                    // falls to the default of 28. spawnWave then runs with the same level.
                    BattleManager.sportLevel = this.level;
                    switch (BattleManager.sportLevel) {
                        case 1: case 9: BattleManager.sportCount = 10; break;
                        case 2: case 5: case 13: BattleManager.sportCount = 14; break;
                        case 3: case 6: case 10: case 14: BattleManager.sportCount = 28; break;
                        case 7: case 11: case 15: BattleManager.sportCount = 35; break;
                        case 4: case 8: case 12: case 16:
                        case 17: case 18: case 19: case 20:
                            BattleManager.sportCount = 1; break;
                        default: BattleManager.sportCount = 28; break;
                    }
                    this.game.battleManager.spawnWave(BattleManager.sportLevel);
                    break;
                case 100:
                    // Loads the two arrow images, resets the cue frame and arena phase, and
                    // switches to state 9. The presets are cleared even though this mode never
                    // reads them.
                    this.game.arrowImages[0] = GameDraw.loadImage("UI/w_ui_51");
                    this.game.arrowImages[1] = GameDraw.loadImage("UI/w_ui_52");
                    this.game.arenaCueFrame = 0;
                    GameCanvas.arenaPhase = 0;
                    this.game.state = 9;
                    this.ready = true;
                    this.facing = -1;
                    this.heroX = -1;
                    this.scrollX = -1;
                    break;
            }
            this.step += 5;
        } else if (this.mode == 2) {
            switch (this.step) {
                case 0:
                    this.game.worldMap.loadMinimapImages();
                    this.game.worldMap.loadDouroImages();
                    this.game.worldMap.enterMap(this.level);
                    if (this.scrollX != -1) this.game.worldMap.scrollX = this.scrollX % 1920;
                    else this.game.worldMap.scrollX = (this.game.worldMap.getDirectionIndex() + 4) * 240 % 1920;
                    break;
                case 25:
                    // Only the map ids listed here get a fixed scroll, a centred hero and a
                    // facing. For map 127, the result depends on whether the player came from map
                    // 126. Any other map keeps the scroll set at step 0.
                    switch (this.game.worldMap.currentMap) {
                        case 19:
                            if (this.game.worldMap.previousMap == 2) this.game.worldMap.scrollX = 40;
                            else this.game.worldMap.scrollX = this.game.worldMap.getDirectionIndex() * 240 % 1920;
                            this.game.player.heroSprite.setX(GameDraw.centerX);
                            this.game.player.facing = 0;
                            this.game.player.returnToIdle();
                            break;
                        case 124:
                            this.game.worldMap.scrollX = this.game.worldMap.maxScroll % 1920;
                            this.game.player.heroSprite.setX(GameDraw.centerX);
                            this.game.player.facing = 0;
                            this.game.player.returnToIdle();
                            break;
                        case 126:
                            this.game.worldMap.scrollX = this.game.worldMap.maxScroll % 1920;
                            this.game.player.heroSprite.setX(GameDraw.centerX);
                            this.game.player.facing = 0;
                            this.game.player.returnToIdle();
                            break;
                        case 127:
                            if (this.game.worldMap.previousMap == 126) {
                                this.game.worldMap.scrollX = this.game.worldMap.minScroll % 1920;
                                this.game.player.heroSprite.setX(GameDraw.centerX);
                                this.game.player.facing = 1;
                                this.game.player.returnToIdle();
                            } else {
                                this.game.worldMap.scrollX = this.game.worldMap.maxScroll % 1920;
                                this.game.player.heroSprite.setX(GameDraw.centerX);
                                this.game.player.facing = 0;
                                this.game.player.returnToIdle();
                            }
                            break;
                        case 128:
                            this.game.worldMap.scrollX = this.game.worldMap.minScroll % 1920;
                            this.game.player.heroSprite.setX(GameDraw.centerX);
                            this.game.player.facing = 1;
                            this.game.player.returnToIdle();
                            break;
                        case 129:
                            this.game.worldMap.scrollX = this.game.worldMap.maxScroll % 1920;
                            this.game.player.heroSprite.setX(GameDraw.centerX);
                            this.game.player.facing = 0;
                            this.game.player.returnToIdle();
                            break;
                        case 130:
                            this.game.worldMap.scrollX = this.game.worldMap.maxScroll % 1920;
                            this.game.player.heroSprite.setX(GameDraw.centerX);
                            this.game.player.facing = 0;
                            this.game.player.returnToIdle();
                            break;
                        case 132:
                            this.game.worldMap.scrollX = this.game.worldMap.maxScroll % 1920;
                            this.game.player.heroSprite.setX(GameDraw.centerX);
                            this.game.player.facing = 0;
                            this.game.player.returnToIdle();
                            break;
                    }
                    // Presets are applied after the per-map switch so that they win over it.
                    // returnToIdle runs again so the hero's idle pose matches whatever facing is
                    // finally set.
                    if (this.scrollX != -1) this.game.worldMap.scrollX = this.scrollX % 1920;
                    if (this.heroX != -1) this.game.player.heroSprite.setX(this.heroX);
                    if (this.facing != -1) this.game.player.facing = this.facing;
                    this.game.player.returnToIdle();
                    break;
                case 50:
                    if (this.game.battleManager != null) this.game.battleManager.release(); else this.game.battleManager = new BattleManager(this.game);
                    this.game.battleManager.clearEffects();
                    this.game.battleManager.clearDrops();
                    this.game.battleManager.clearSparks();
                    break;
                case 75:
                    // The stage is loaded a step after the BattleManager is reset. This keeps the
                    // reset and the load on separate frames.
                    this.game.battleManager.loadStage(this.game.worldMap.currentMap);
                    break;
                case 100:
                    this.game.state = 4;
                    this.ready = true;
                    // The presets are cleared here so that a later map change without setters goes
                    // back to the per-map defaults.
                    this.scrollX = -1;
                    this.heroX = -1;
                    this.facing = -1;
                    break;
            }
            this.step += 5;
        } else if (this.mode == 10) {
            switch (this.step) {
                case 0:
                    this.game.introScene = new IntroScene(this.game);
                    this.game.introScene.startNextScene();
                    this.game.introScene.chapter = 0;
                    this.ready = true;
                    break;
            }
            this.step += 5;
        } else if (this.mode == 11) {
            switch (this.step) {
                case 0:
                    this.game.introScene = new IntroScene(this.game);
                    this.game.introScene.initTutorialStage();
                    this.ready = true;
                    break;
            }
            this.step += 5;
        }
    }
}
