/*
 * Drives the opening story chapters and then the interactive tutorial stage. For the story,
 * advanceText is called once per tick. It counts timer up, picks lineIndex from 50-tick buckets
 * and scrolls the world map, and once a chapter's limit passes it moves to the next chapter
 * through startNextScene; renderStory draws the lines revealed so far and skipLine jumps the timer
 * forward. The tutorial is a state machine on tutorialStep: initTutorialStage builds the player,
 * map, battle manager and a practice monster, and handleKeyPress records which required keys were
 * pressed. updateTutorial counts 50 frames after a lesson's goal is met and then resets the scene
 * for the next lesson, while renderTutorial draws cursors and hints. Step 8 is a skip dialog and
 * step 7 an automatic demo that ends by opening a TutorialPanel.
 */
import javax.microedition.lcdui.Image;

public final class IntroScene {

    /**
     * Owning canvas whose fields (worldMap, player, battleManager, state, energy, ui,
     * loadingPanel) this class reads and replaces directly; it is set once in the constructor.
     */
    private GameCanvas game; //游戏

    /**
     * Story chapter 0 to 3 selects which line array and timing table apply; advanceText raises it
     * past 3 to end the story, and the tutorial methods never read it.
     */
    public int chapter = 0; //章回标记

    /**
     * Each array holds one chapter's lines, and the 50-tick buckets in advanceText keep lineIndex
     * inside its length, e.g. the 4 prologue lines match the 4 buckets up to timer 200.
     */
    private String[] prologueLines = {"这是一片宁静祥和的大陆", "许多年来人类在这里生活", "享受着和平而美好的时光", "然而，平静终究是短暂的"};
    private String[] awakeningLines = {"人类无节制的研习魔法，", "和对地下矿脉的过量采挖", "终于将原本沉睡在地底深", "处的上古魔物们惊醒了。", "狂暴的魔物席卷整个大陆", "世界陷入血雨腥风之中。"};
    private String[] cityLines = {"人类文明几近毁灭，幸存者", "们最终在大陆中央建造了", "一座坚固的城市--斯通亚", "抵挡住了魔物的进攻。", "人类终于免去了灭亡的危险"};
    /**
     * These 17 lines need 17 buckets, which is why chapter 3 runs its timer to 860 and renderStory
     * draws them with single instead of double line spacing.
     */
    private String[] heroLines = {"几百年匆匆而过…", "人类不得不困守在斯通亚", "以往的文明已渐渐被遗忘", "魔物们也渐渐淡忘了斯通", "亚--这座人类的最后堡垒", "局势逐渐稳定了下来。人", "类也逐渐复苏，开始重新", "探索这片失落的土地。", "斯通亚每年都要举办斗神", "大会，试图寻找一位英雄", "能够领导人类战胜魔物，", "重振以往的辉煌文明。", "每年勇者们都会齐聚斯通亚", "争夺斗神大会的冠军。", "然而…英雄始终没有出现", "一年一度的大会又开始了", "今年会有英雄诞生吗？"};

    /**
     * Index of the last revealed line; renderStory draws every line from 0 up to it, so lines
     * accumulate on screen instead of replacing each other.
     */
    private int lineIndex; //台词索引
    /**
     * Tick count within the current chapter, raised by advanceText and reset to 0 on each chapter
     * change; skipLine only ever moves it forward.
     */
    private int timer = 0; //计时器

    /**
     * Index 0 is drawn bottom-right in every story frame, index 1 at bottom centre once the
     * opening black has passed.
     */
    private Image[] demoImages = new Image[2]; //教程类图标

    /**
     * 0 to 6 are the lessons in order, 7 is the automatic skill demo and 8 is the skip dialog;
     * nothing in this class leads from 7 back to a lesson.
     */
    public int tutorialStep = 0; //教学流程标记

    /**
     * Lesson to return to when the skip dialog is declined; updateTutorial sets it each time
     * lessons 1 to 6 begin, and it starts at 0 for the first lesson.
     */
    private int savedStep = 0;   //暂存流程步骤
    /**
     * Progress inside a lesson: 0 until the first required input is seen, then 1; cleared whenever
     * a lesson starts.
     */
    private int subStep = 0;   //分步骤
    /**
     * In lessons 0, 2 and 6 this marks the lesson's goal as met and starts the frame count; in
     * lesson 1 it marks only the middle of three keys.
     */
    private int firstKeyDone = 0;   //第一个键完成标记
    /**
     * Used only by lesson 1, for its third key; updateTutorial counts frames on it and clears it
     * when lesson 2 begins.
     */
    private int secondKeyDone = 0;   // 第二个键完成标记

    /**
     * One hint per lesson 0 to 6, indexed by tutorialStep; the /G, /W and /L sequences are passed
     * unchanged to game.ui.showMessage.
     */
    private static String[] tutorialHints = {"按数字键/G4/W和/G 6/W,还有方向键/G左,右/W移动。", "按数字键/G1, 2, 3/W,还有方向键/G上/L/W键跳跃。", "按数字键/G44, 66/W,或者方向键/L/G左左,右右/W键快速移动。", "按数字键/G5/W,或者/G确认/W键攻击。"
            , "愤怒值满后按数字键/G7 /W/L/G发动/W武器必杀技。", "装备盾或弓时按数字键/G9/W进行/G防御/W或/G射击/W。", "快速移动中按/G5/W,或者/G确认/W键发动冲刺攻击。"};

    /**
     * Frames counted since a lesson's goal was met, or since step 7 began; 50 ends a lesson, and
     * from 40 renderTutorial covers the screen in black, so each reset happens behind a blank
     * screen.
     */
    private int frameCounter = 0;

    //构造方法
    IntroScene(GameCanvas game) {
        // Only the game reference and the two story icons are set here; the tutorial objects are
        // built later by initTutorialStage.
        this.game = game;
        demoImages[0] = GameDraw.loadImage("IDEMO/i_demo_5");
        demoImages[1] = GameDraw.loadImage("IDEMO/i_demo_6");
    }

    //开始下个场景
    public final void startNextScene() {
        // The chapter 0 branch swaps the HUD for a world map and switches to state 101.
        // advanceText never reaches it, because it increments chapter first. The other chapters
        // only load a new map into the existing worldMap and rewind its scroll to 0.
        if (chapter == 0) {
            // game.mainMenu must be non-null here, or release() throws.
            game.mainMenu.release();
            game.mainMenu = null;
            game.worldMap = new WorldMap(game);
            // Map 3 is loaded with its scroll rewound to 0, and the tile states are reset after
            // it.
            game.worldMap.enterMap(3);
            game.worldMap.scrollX = 0;
            WorldMap.resetTileStates();
            //切换场景
            game.state = 101;
        } else if (chapter == 1) {
            game.worldMap.enterMap(9);
            game.worldMap.scrollX = 0;
        } else if (chapter == 2) {
            game.worldMap.enterMap(13);
            game.worldMap.scrollX = 0;
        } else if (chapter == 3) {
            game.worldMap.enterMap(1);
            game.worldMap.scrollX = 0;
        } else {
            // Chapter 4, reached when chapter 3's timer passes 860, ends the story with the same
            // TutorialPanel entry (11, 0) that the key 35 skip in skipLine uses; any higher
            // chapter also lands here.
            game.loadingPanel = new TutorialPanel(game);
            game.loadingPanel.enter(11, 0);
        }
    }

    //渲染故事情节
    public final void renderStory() {

        // A 64-alpha black layer dims the map behind the text; the chapter branches below may
        // cover it with solid black.
        GameDraw.fillAlphaRect(0, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, 64); //透明
        GameDraw.setColor(0xffffff);   //文字

        //绘制开头
        if (chapter == 0) {
            // Solid black for timer 0 to 5 and from 200 on frames the chapter: the text shows only
            // in between, and the black tail covers the last ticks before advanceText moves on
            // after 211.
            if (timer > 199) {
                GameDraw.fillAlphaRect(0, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, 255);
            } else if (timer > 5) {
                for (int i = 0; i < lineIndex + 1; i++) {
                    GameDraw.drawText(prologueLines[i], GameDraw.centerX - GameDraw.textWidth(prologueLines[i]) / 2, GameDraw.centerY - 50 + ((GameDraw.lineSpacing << 1) * i), 0);
                }
            } else {
                GameDraw.fillAlphaRect(0, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, 255);
            }
        } else if (chapter == 1) {
            // Chapter 1 shows text up to timer 299 and goes black from 300 until its switch after
            // 311.
            if (timer > 299) {
                GameDraw.fillAlphaRect(0, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, 255);
            } else {
                if (timer > 5) {
                    for (int i = 0; i < lineIndex + 1; i++) {
                        GameDraw.drawText(awakeningLines[i],
                                GameDraw.centerX - GameDraw.textWidth(awakeningLines[i]) / 2,
                                GameDraw.centerY - 70 + ((GameDraw.lineSpacing << 1) * i), 0);
                    }
                } else {
                    GameDraw.fillAlphaRect(0, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, 255);
                }
                // The red tint flashes for five ticks as each of the last two lines appears: 201
                // is the first tick of bucket 4 and 251 the first of bucket 5.
                if ((timer >= 201 && timer <= 205) || (timer >= 251 && timer <= 255)) {
                    GameDraw.fillAlphaRect(0xff0000, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, 64); //红色
                }
            }
        } else if (chapter == 2) {
            // Chapter 2 has 5 lines in buckets up to 250, so black starts at 250 and the chapter
            // ends once timer passes 260.
            if (timer > 249) {
                GameDraw.fillAlphaRect(0, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, 255);
            } else if (timer > 5) {
                for (int i = 0; i < lineIndex + 1; i++) {
                    GameDraw.drawText(cityLines[i],
                            GameDraw.centerX - GameDraw.textWidth(cityLines[i]) / 2,
                            GameDraw.centerY - 70 + ((GameDraw.lineSpacing << 1) * i), 0);
                }
            } else {
                GameDraw.fillAlphaRect(0, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, 255);
            }
        } else if (chapter == 3) {
            // 17 lines fill buckets up to 850; black runs from 850 to the chapter end after 861.
            if (timer > 849) {
                GameDraw.fillAlphaRect(0, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, 255);
            } else if (timer > 5) {
                for (int i = 0; i < lineIndex + 1; i++) {
                    GameDraw.drawText(heroLines[i],
                            GameDraw.centerX - GameDraw.textWidth(heroLines[i]) / 2,
                            GameDraw.centerY + i * GameDraw.lineSpacing - 100, 0);
                }
            } else {
                GameDraw.fillAlphaRect(0, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, 255);
            }
        }

        //绘制上下黑边
        GameDraw.fillAlphaRect(0, 0, 0, GameDraw.screenWidth, 32, 255);
        // Both 32 px bars are drawn after the text, so any part of a line that falls in the top or
        // bottom 32 px is hidden under them.
        GameDraw.fillAlphaRect(0, 0, GameDraw.screenHeight - 32, GameDraw.screenWidth, 32, 255);

        //绘制按键提示
        if (timer > 5) {
            // The centred icon appears only after the opening black, the same timer > 5 window in
            // which skipLine accepts key -5.
            GameDraw.drawImageAlpha(demoImages[1], GameDraw.screenWidth / 2, GameDraw.screenHeight - 5, 32 | 8, 255);
        }
        GameDraw.drawImageAlpha(demoImages[0], GameDraw.screenWidth - 2, GameDraw.screenHeight - 5, 32 | 8, 255);
    }

    //跳过一行
    public final void skipLine(int key) {

        // Key -5 does nothing in the first 6 ticks while the screen is black; key 35 is not held
        // back by this check.
        if (timer <= 5 && key == -5) {
            return;
        }
        // Each branch jumps timer to 2 past the end of the current 50-tick bucket, so the next
        // advanceText lands 3 ticks into the next line; e.g. timer 30 in chapter 0 becomes 52,
        // then 53, and lineIndex turns 1.
        if (chapter == 0) {
            if (timer <= 50) {
                if (key == -5) {
                    this.timer = 52;
                }
            } else if (timer <= 100) {
                if (key == -5) {
                    this.timer = 102;
                }
            } else if (timer <= 150) {
                if (key == -5) {
                    this.timer = 152;
                }
            } else if (timer <= 200) {
                if (key == -5) {
                    // From the last line the jump goes to 209, inside the black tail; advanceText
                    // counts 210 and 211 and changes chapter on the call after.
                    this.timer = 209;
                }
            }
        } else if (chapter == 1) {
            if (timer <= 50) {
                if (key == -5) {
                    this.timer = 52;
                }
            } else if (timer <= 100) {
                if (key == -5) {
                    this.timer = 102;
                }
            } else if (timer <= 150) {
                if (key == -5) {
                    this.timer = 152;
                }
            } else if (timer <= 200) {
                if (key == -5) {
                    this.timer = 202;
                }
            } else if (timer <= 250) {
                if (key == -5) {
                    this.timer = 250;
                }
            } else if (timer <= 300) {
                if (key == -5) {
                    // 309 leaves two ticks, 310 and 311, before chapter 2 begins.
                    this.timer = 309;
                }
            }
        } else if (chapter == 2) {
            if (timer <= 50) {
                if (key == -5) {
                    this.timer = 52;
                }
            } else if (timer <= 100) {
                if (key == -5) {
                    this.timer = 102;
                }
            } else if (timer <= 150) {
                if (key == -5) {
                    this.timer = 152;
                }
            } else if (timer <= 200) {
                if (key == -5) {
                    this.timer = 202;
                }
            } else if (timer <= 250) {
                if (key == -5) {
                    // 259 puts chapter 2 two ticks from its switch after 261.
                    this.timer = 259;
                }
            }
        } else if (chapter == 3) {
            if (timer <= 50) {
                if (key == -5) {
                    this.timer = 52;
                }
            } else if (timer <= 100) {
                if (key == -5) {
                    this.timer = 102;
                }
            } else if (timer <= 150) {
                if (key == -5) {
                    this.timer = 152;
                }
            } else if (timer <= 200) {
                if (key == -5) {
                    this.timer = 202;
                }
            } else if (timer <= 250) {
                if (key == -5) {
                    this.timer = 252;
                }
            } else if (timer <= 300) {
                if (key == -5) {
                    this.timer = 302;
                }
            } else if (timer <= 350) {
                if (key == -5) {
                    this.timer = 352;
                }
            } else if (timer <= 400) {
                if (key == -5) {
                    this.timer = 402;
                }
            } else if (timer <= 450) {
                if (key == -5) {
                    this.timer = 452;
                }
            } else if (timer <= 500) {
                if (key == -5) {
                    this.timer = 502;
                }
            } else if (timer <= 550) {
                if (key == -5) {
                    this.timer = 552;
                }
            } else if (timer <= 600) {
                if (key == -5) {
                    this.timer = 602;
                }
            } else if (timer <= 650) {
                if (key == -5) {
                    this.timer = 652;
                }
            } else if (timer <= 700) {
                if (key == -5) {
                    this.timer = 702;
                }
            } else if (timer <= 750) {
                if (key == -5) {
                    this.timer = 752;
                }
            } else if (timer <= 800) {
                if (key == -5) {
                    this.timer = 802;
                }
            } else if (timer <= 850) {
                if (key == -5) {
                    // 859 leaves two ticks before the switch to chapter 4, which ends the story.
                    this.timer = 859;
                }
            }
        }

        switch (key) {
            // Key 35 skips every remaining chapter at once, at any timer value, even during the
            // opening black.
            case 35: //跳过剧情
                game.loadingPanel = new TutorialPanel(game);
                game.loadingPanel.enter(11, 0);
                break;
        }
    }

    //推进文本
    public final void advanceText() {
        // Each chapter's limit is 10 past the start of its black tail; once timer exceeds it the
        // chapter advances, e.g. chapter 0 counts 0 to 211 and switches on the next call.
        if (timer <= 210 && chapter == 0) {
            timer++;
        } else if (timer <= 310 && chapter == 1) {
            timer++;
        } else if (timer <= 260 && chapter == 2) {
            timer++;
        } else if (timer <= 860 && chapter == 3) {
            timer++;
        } else {
            // lineIndex and timer are cleared before startNextScene runs, so the new chapter opens
            // on its first line and its opening black.
            lineIndex = 0;
            chapter++;
            timer = 0;
            startNextScene();
        }
        // The bucket checks see the timer after this call's increment, so 51 gives lineIndex 1;
        // past the last bucket neither lineIndex nor the view changes, so the map stops scrolling
        // during the black tail, and chapters above 3 match no branch.
        if (chapter == 0) {
            if (timer <= 50) {
                // game.worldMap must already exist, since every tick inside a text bucket scrolls
                // it by 2.
                game.worldMap.shiftView(2);
                lineIndex = 0;
            } else if (timer <= 100) {
                game.worldMap.shiftView(2);
                lineIndex = 1;
            } else if (timer <= 150) {
                game.worldMap.shiftView(2);
                lineIndex = 2;
            } else if (timer <= 200) {
                game.worldMap.shiftView(2);
                lineIndex = 3;
            }
        } else if (chapter == 1) {
            if (timer <= 50) {
                game.worldMap.shiftView(2);
                lineIndex = 0;
            } else if (timer <= 100) {
                game.worldMap.shiftView(2);
                lineIndex = 1;
            } else if (timer <= 150) {
                game.worldMap.shiftView(2);
                lineIndex = 2;
            } else if (timer <= 200) {
                game.worldMap.shiftView(2);
                lineIndex = 3;
            } else if (timer <= 250) {
                game.worldMap.shiftView(2);
                lineIndex = 4;
            } else if (timer <= 300) {
                game.worldMap.shiftView(2);
                lineIndex = 5;
            }
        } else if (chapter == 2) {
            if (timer <= 50) {
                game.worldMap.shiftView(2);
                lineIndex = 0;
            } else if (timer <= 100) {
                game.worldMap.shiftView(2);
                lineIndex = 1;
            } else if (timer <= 150) {
                game.worldMap.shiftView(2);
                lineIndex = 2;
            } else if (timer <= 200) {
                game.worldMap.shiftView(2);
                lineIndex = 3;
            } else if (timer <= 250) {
                game.worldMap.shiftView(2);
                lineIndex = 4;
            }
        } else if (chapter == 3) {
            if (timer <= 50) {
                game.worldMap.shiftView(2);
                lineIndex = 0;
            } else if (timer <= 100) {
                game.worldMap.shiftView(2);
                lineIndex = 1;
            } else if (timer <= 150) {
                game.worldMap.shiftView(2);
                lineIndex = 2;
            } else if (timer <= 200) {
                game.worldMap.shiftView(2);
                lineIndex = 3;
            } else if (timer <= 250) {
                game.worldMap.shiftView(2);
                lineIndex = 4;
            } else if (timer <= 300) {
                game.worldMap.shiftView(2);
                lineIndex = 5;
            } else if (timer <= 350) {
                game.worldMap.shiftView(2);
                lineIndex = 6;
            } else if (timer <= 400) {
                game.worldMap.shiftView(2);
                lineIndex = 7;
            } else if (timer <= 450) {
                game.worldMap.shiftView(2);
                lineIndex = 8;
            } else if (timer <= 500) {
                game.worldMap.shiftView(2);
                lineIndex = 9;
            } else if (timer <= 550) {
                game.worldMap.shiftView(2);
                lineIndex = 10;
            } else if (timer <= 600) {
                game.worldMap.shiftView(2);
                lineIndex = 11;
            } else if (timer <= 650) {
                game.worldMap.shiftView(2);
                lineIndex = 12;
            } else if (timer <= 700) {
                game.worldMap.shiftView(2);
                lineIndex = 13;
            } else if (timer <= 750) {
                game.worldMap.shiftView(2);
                lineIndex = 14;
            } else if (timer <= 800) {
                game.worldMap.shiftView(2);
                lineIndex = 15;
            } else if (timer <= 850) {
                game.worldMap.shiftView(2);
                lineIndex = 16;
            }
        }
    }

    //初始化教学关卡
    public final void initTutorialStage() {

        //加载游戏场景素材
        game.loadImages();
        //创建我方英雄类
        game.player = new Hero(game);
        game.player.resetStats();
        // A new WorldMap replaces any earlier one, and its minimap and Douro images are loaded
        // before enterMap.
        game.worldMap = new WorldMap(game);
        game.worldMap.loadMinimapImages();
        game.worldMap.loadDouroImages();

        // Map 125 is the tutorial stage; the scroll of 220 set below is the same value every
        // lesson reset in updateTutorial restores.
        game.worldMap.enterMap(125);
        game.worldMap.scrollX = (game.worldMap.getDirectionIndex() * 240) % 1920;
        //设置滚动
        game.worldMap.scrollX = 220;
        WorldMap.resetTileStates();

        // The hero starts at the horizontal screen centre, the x every lesson reset returns it to.
        game.player.heroSprite.setX(GameDraw.centerX);

        // Six hit-effect frames, injure0 to injure5, replace game.images.
        game.images = new Image[6];

        for (int i = 0; i < game.images.length; i++) {
            game.images[i] = GameDraw.loadImage("Effect/injure" + i);
        }

        // The BattleManager is reused if it exists, so the image fields below are only
        // loaded when they are still null.
        if (game.battleManager != null) {
            game.battleManager.release();
        } else {
            game.battleManager = new BattleManager(game);
        }

        BattleManager manager = game.battleManager;
        manager.monstersSpawned = false;
        manager.game.worldMap.showDirections = false;
        manager.monstersSpawned = true;
        System.out.println("实例Boss");
        // Each image is loaded only when its slot is empty; the slots cleared near the end of this
        // method are therefore loaded again if it runs a second time.
        if (manager.bossImages == null) {
            manager.bossImages = new Image[3];
            manager.bossImages[0] = GameDraw.loadImage("Boss_image/boss_0");
            manager.bossImages[1] = GameDraw.loadImage("Boss_image/boss_1");
            manager.bossImages[2] = GameDraw.loadImage("Boss_image/boss_2");
        }
        if (manager.kageImage1 == null) {
            manager.kageImage1 = GameDraw.loadImage("Mon/kage1");
            // The kage images go through GameDraw.passImage, and its result replaces the loaded
            // image.
            manager.kageImage1 = GameDraw.passImage(manager.kageImage1);
        }
        if (manager.kageImage2 == null) {
            manager.kageImage2 = GameDraw.loadImage("Mon/kage2");
            manager.kageImage2 = GameDraw.passImage(manager.kageImage2);
        }
        if (manager.kageImage3 == null) {
            manager.kageImage3 = GameDraw.loadImage("Mon/kage3");
            manager.kageImage3 = GameDraw.passImage(manager.kageImage3);
        }
        if (manager.warningImage == null) {
            manager.warningImage = GameDraw.loadImage("Mon/warning");
        }
        if (manager.monsterImages[1] == null) {
            manager.monsterImages[1] = GameDraw.loadImage("Mon/jumo");
        }
        manager.renderOrder[0] = 0;
        manager.renderOrder[1] = -1;
        // panEnd and spawnX both take the hero's map position as scrollX plus its screen x,
        // wrapped by % 1920: with scrollX 220 and a hero x of 120, panEnd is 580 and spawnX is
        // 260.
        manager.game.panEnd = (manager.game.worldMap.scrollX + manager.game.player.heroSprite.getX() + 240) % 1920;
        manager.game.player.facing = 0;
        manager.game.player.returnToIdle();
        //在英雄左侧生成教学用的怪物
        int spawnX = (manager.game.worldMap.scrollX + manager.game.player.heroSprite.getX() - 80) % 1920;
        // The practice monster goes in slot 0 at y 255, the same y the hero is reset to, and
        // receives the images before the manager's slots are cleared below.
        manager.monsters[0] = new JumoEnemy(manager.game, 46, spawnX, 255, manager.monsterImages[1], manager.kageImage3, manager.warningImage);
        manager.monsters[0].direction = 1;
        manager.monsters[0].idle();
        manager.monsters[0].sprite.setAction(1);
        // It starts inactive in state 15; the lesson resets in updateTutorial put it back in this
        // state, except the lesson 5 setup, which makes it active in state 17.
        manager.monsters[0].active = false;
        manager.monsters[0].state = 15;
        // The manager drops these references only after the monster has been constructed with
        // them.
        manager.monsterImages[1] = null;
        manager.kageImage1 = null;
        manager.kageImage2 = null;
        manager.kageImage3 = null;
        manager.warningImage = null;

        // The state switches only after the player, map, battle manager and monster exist, because the
        // tutorial render and update code reads all of them.
        game.state = 102;

        // game.ui is created after state 102 is set; renderTutorial calls its showMessage and
        // showDialog.
        game.ui = new Audio(game);

        // Icons i_demo_0 upward fill extraIcons; renderTutorial draws index 5, which is loaded
        // only when demoIconCount is at least 6.
        for (int i = 0; i < game.demoIconCount; i++) {
            game.extraIcons[i] = GameDraw.loadImage("IDEMO/i_demo_" + i);
        }
    }

    //渲染教程
    public final void renderTutorial() {
        // Steps 0 to 6 and 8 draw here; step 7 draws no cursor or message.
        switch (tutorialStep) {
            case 0:
                // The first cursor prompts the first input, and the second replaces it once
                // handleKeyPress sets subStep to 1.
                if (subStep == 0) {
                    game.drawCursor(0, -40, -60, 0, 0);
                }
                if (subStep == 1) {
                    game.drawCursor(1, 20, -60, 0, 0);
                }
                game.ui.showMessage(tutorialHints[0]);
                break;
            case 1:
                // Cursors appear only while player.state is 0; kinds 2, 3 and 4 follow the order
                // in which keys 1, 2 and 3 must be pressed.
                if (subStep == 0 && game.player.state == 0) {
                    game.drawCursor(2, -40, -60, 0, 0);
                }
                if (subStep == 1 && firstKeyDone == 0 && game.player.state == 0) {
                    game.drawCursor(3, -10, -60, 0, 0);
                }
                if (subStep == 1 && firstKeyDone == 1 && secondKeyDone == 0 && game.player.state == 0) {
                    game.drawCursor(4, 20, -60, 0, 0);
                }
                game.ui.showMessage(tutorialHints[1]);
                break;
            case 2:
                if (subStep == 0) {
                    // Two cursors of one kind side by side stand for the double tap.
                    game.drawCursor(0, -40, -60, 0, 0);
                    game.drawCursor(0, -60, -60, 0, 0);
                }
                if (subStep == 1) {
                    game.drawCursor(1, 20, -60, 0, 0);
                    game.drawCursor(1, 40, -60, 0, 0);
                }
                game.ui.showMessage(tutorialHints[2]);
                break;
            case 3:
                if (subStep == 0) {
                    // The fourth argument matches the digit the hint names: 5 here, then 7 and 9
                    // in the next two lessons.
                    game.drawCursor(5, 0, 0, 5, 0);
                }
                game.ui.showMessage(tutorialHints[3]);
                break;
            case 4:
                if (subStep == 0) {
                    game.drawCursor(5, 0, 0, 7, 0);
                }
                game.ui.showMessage(tutorialHints[4]);
                break;
            case 5:
                if (subStep == 0) {
                    game.drawCursor(5, 0, 0, 9, 0);
                }
                game.ui.showMessage(tutorialHints[5]);
                break;
            case 6:
                // Since firstKeyDone is only set when subStep is 1, this holds until the attack
                // after the dash lands.
                if (subStep == 0 || firstKeyDone == 0) {
                    game.drawCursor(0, -40, -60, 0, 0);
                    game.drawCursor(0, -60, -60, 0, 0);
                    game.drawCursor(5, 0, 0, 5, 0);
                }
                game.ui.showMessage(tutorialHints[6]);
                break;
            case 8:
                // Drawn every frame while the dialog is open; handleKeyPress toggles
                // game.ui.yesNoCursor for it.
                game.ui.showDialog("是否要跳过教学?", 0xffffff, 4, 1);
                break;
        }

        // Lessons count frameCounter to 50, so frames 40 to 49 are solid black before the reset;
        // step 7 counts to 120 and is exempt, so the demo stays visible. Step 8 keeps whatever
        // count it was entered with, since updateTutorial does not count there.
        if (frameCounter >= 40 && tutorialStep != 7) {
            GameDraw.fillAlphaRect(0, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, 255);
        }

        if (tutorialStep <= 6) {
            // The bottom-right icon shows only during the lessons, where key 35 opens the skip
            // dialog.
            GameDraw.drawImageAlpha(game.extraIcons[5], GameDraw.screenWidth - 2, GameDraw.screenHeight - 45, 32 | 8, 255);
        }
    }

    //处理按键按压
    public final void handleKeyPress(int key) {

        //按 # 键打开跳过教学菜单
        if (key == 35 && tutorialStep <= 6) {
            // After the switch, the step 8 case sees key 35, matches none of its keys and returns,
            // so the same press does not also answer the dialog.
            tutorialStep = 8;
        }
        switch (tutorialStep) {
            case 0:
                switch (key) {
                    case -3:
                    case 52:
                        // The key still reaches the player; a right press counts toward the lesson
                        // only after a left one has set subStep.
                        game.player.onKey(key);
                        subStep = 1;
                        game.player.pendingState = 1;
                        break;
                    case -4:
                    case 54:
                        if (subStep == 1) {
                            firstKeyDone = 1;
                        }
                        game.player.onKey(key);
                        game.player.pendingState = 1;
                        break;
                }
                break;
            case 1:
                switch (key) {
                    case 49:
                        // Each key counts only while player.state is 0 and only in the order 1,
                        // then 2 or -1, then 3; an out-of-order press is not passed to the player
                        // at all.
                        if (game.player.state == 0) {
                            subStep = 1;
                            game.player.onKey(key);
                        }
                        break;
                    case 50:
                    case -1:
                        if (game.player.state == 0 && subStep == 1) {
                            firstKeyDone = 1;
                            game.player.onKey(key);
                        }
                        break;
                    case 51:
                        if (game.player.state == 0 && subStep == 1 && firstKeyDone == 1) {
                            secondKeyDone = 1;
                            game.player.onKey(key);
                        }
                        break;
                }
                break;
            case 2:
                switch (key) {
                    case -3:
                    case 52:
                        game.player.onKey(key);
                        // The double-tap counts only when the key leaves the player's pendingState
                        // at 2, the run a quick second press starts. Left must succeed before
                        // right can set firstKeyDone.
                        if (game.player.pendingState == 2) {
                            subStep = 1;
                        }
                        break;
                    case -4:
                    case 54:
                        game.player.onKey(key);
                        if (game.player.pendingState == 2 && subStep == 1) {
                            firstKeyDone = 1;
                        }
                        break;
                }
                break;
            case 3:
                // frameCounter is 0 only until the first attack: the count starts on the next
                // update, so later presses are ignored for the rest of the lesson.
                if (frameCounter == 0) {
                    switch (key) {
                        case -5:
                        case 53:
                            game.player.onKey(key);
                            subStep = 1;
                            break;
                    }
                }
                break;
            case 4:
                // With no frame check here, further 7 presses still reach the player while the
                // lesson counts down.
                if (key == 55) {
                    game.player.onKey(key);
                    subStep = 1;
                }
                break;
            case 5:
                if (key == 57) {
                    game.player.onKey(key);
                    subStep = 1;
                }
                break;
            case 6:
                // Only the left double tap is handled in this lesson; 5 then marks the goal as met
                // only if that dash has started.
                if (frameCounter == 0) {
                    switch (key) {
                        case -5:
                        case 53:
                            game.player.onKey(key);
                            if (subStep == 1) {
                                firstKeyDone = 1;
                            }
                            break;
                        case -3:
                        case 52:
                            game.player.onKey(key);
                            if (game.player.pendingState == 2) {
                                subStep = 1;
                            }
                            break;
                    }
                }
                break;
            case 7:
                return;
            case 8:
                switch (key) {
                    case 52:
                    case -3:
                    case 54:
                    case -4:
                        //切换选项
                        game.ui.yesNoCursor = (game.ui.yesNoCursor == 0) ? 1 : 0;
                        break;
                    case 53:
                    case -5:
                        // Cursor 0 jumps to the demo with the same reset that finishing lesson 6
                        // performs, and savedStep is left as it was.
                        if (game.ui.yesNoCursor == 0) {
                            tutorialStep = 7;
                            subStep = 0;
                            firstKeyDone = 0;
                            frameCounter = 0;
                            // energy is set to 450 here and cleared at demo frame 80.
                            game.energy = 450;
                            game.worldMap.scrollX = 220;
                            game.player.facing = 0;
                            game.player.heroSprite.setX(GameDraw.centerX);
                            game.player.heroSprite.setY(255);
                            game.player.returnToIdle();
                            game.battleManager.monsters[0].active = false;
                            game.battleManager.monsters[0].state = 15;
                            game.battleManager.monsters[0].sprite.setX(260);
                            game.ui.messageTimer = 0;
                            break;
                        } else {
                            // Any other cursor value reopens the lesson that was running; its
                            // subStep and key flags are kept, so progress made before the dialog
                            // still counts.
                            tutorialStep = savedStep;
                            break;
                        }
                }
            default:
                return;
        }
    }

    /**
     * Any key release, in every step including 7 and 8, cancels the player's current action.
     */
    public final void handleKeyRelease(int key) {
        game.player.cancelAction();
    }

    //更新Tutorial
    public final void updateTutorial() {

        // Each lesson case counts frameCounter from the update after its goal flag is set; at 50
        // it moves to the next lesson, records it in savedStep, clears the flags and returns the
        // scroll, hero position, facing and pose to their starting values.
        switch (tutorialStep) {
            case 0:
                if (firstKeyDone == 1) {
                    // Lesson 0 counts on firstKeyDone, which needs a right press after a left one.
                    frameCounter++;
                }
                if (frameCounter == 50) {
                    tutorialStep = 1;
                    savedStep = 1;
                    subStep = 0;
                    firstKeyDone = 0;
                    frameCounter = 0;
                    game.worldMap.scrollX = 220;
                    game.player.facing = 0;
                    game.player.heroSprite.setX(GameDraw.centerX);
                    game.player.heroSprite.setY(255);
                    game.player.returnToIdle();
                }
                break;
            case 1:
                // Lesson 1 waits for the third key, 3, before counting.
                if (secondKeyDone == 1) {
                    frameCounter++;
                }
                if (frameCounter == 50) {
                    tutorialStep = 2;
                    savedStep = 2;
                    subStep = 0;
                    firstKeyDone = 0;
                    secondKeyDone = 0;
                    frameCounter = 0;
                    game.worldMap.scrollX = 220;
                    game.player.facing = 0;
                    game.player.heroSprite.setX(GameDraw.centerX);
                    game.player.heroSprite.setY(255);
                    game.player.returnToIdle();
                }
                break;
            case 2:
                if (firstKeyDone == 1) {
                    frameCounter++;
                }
                if (frameCounter == 50) {
                    tutorialStep = 3;
                    savedStep = 3;
                    subStep = 0;
                    firstKeyDone = 0;
                    frameCounter = 0;
                    // energy is set to 100 just before the attack lesson begins.
                    game.energy = 100;
                    game.worldMap.scrollX = 220;
                    game.player.facing = 0;
                    game.player.heroSprite.setX(GameDraw.centerX);
                    game.player.heroSprite.setY(255);
                    game.player.returnToIdle();
                }
                break;
            case 3:
                if (subStep == 1) {
                    frameCounter++;
                }
                if (frameCounter == 50) {
                    tutorialStep = 4;
                    savedStep = 4;
                    subStep = 0;
                    frameCounter = 0;
                    game.worldMap.scrollX = 220;
                    game.player.facing = 0;
                    game.player.heroSprite.setX(GameDraw.centerX);
                    game.player.heroSprite.setY(255);
                    game.player.returnToIdle();
                    // The monster is parked inactive at x 260 for lesson 4.
                    game.battleManager.monsters[0].active = false;
                    game.battleManager.monsters[0].state = 15;
                    game.battleManager.monsters[0].sprite.setX(260);
                }
                break;
            case 4:
                if (subStep == 1) {
                    frameCounter++;
                }
                if (frameCounter == 50) {
                    tutorialStep = 5;
                    savedStep = 5;
                    subStep = 0;
                    frameCounter = 0;
                    game.worldMap.scrollX = 220;

                    game.player.facing = 0;
                    game.player.heroSprite.setX(GameDraw.centerX);
                    game.player.heroSprite.setY(255);
                    game.player.returnToIdle();
                    // The lesson 5 setup is the only place in this class that makes the monster
                    // active.
                    game.battleManager.monsters[0].active = true;
                    game.battleManager.monsters[0].state = 17;
                    game.battleManager.monsters[0].sprite.setX(260);
                }
                break;
            case 5:
                if (subStep == 1) {
                    frameCounter++;
                }
                // Energy is refilled to 100 on every update of this lesson in which it has dropped
                // below that.
                if (game.energy < 100) {
                    game.energy = 100;
                }
                if (frameCounter == 50) {
                    tutorialStep = 6;
                    savedStep = 6;
                    subStep = 0;
                    frameCounter = 0;
                    game.worldMap.scrollX = 220;

                    game.player.facing = 0;
                    game.player.heroSprite.setX(GameDraw.centerX);
                    game.player.heroSprite.setY(255);
                    game.player.returnToIdle();
                    // The monster is turned back to direction 1 and set idle before being parked
                    // inactive at x 260.
                    game.battleManager.monsters[0].direction = 1;
                    game.battleManager.monsters[0].idle();
                    game.battleManager.monsters[0].active = false;
                    game.battleManager.monsters[0].state = 15;
                    game.battleManager.monsters[0].sprite.setX(260);
                }
                break;
            case 6:
                if (firstKeyDone == 1) {
                    frameCounter++;
                }
                if (frameCounter == 50) {
                    // savedStep is not updated here, because key 35 does not open the dialog from
                    // step 7.
                    tutorialStep = 7;
                    subStep = 0;
                    firstKeyDone = 0;
                    frameCounter = 0;
                    game.energy = 450;
                    game.worldMap.scrollX = 220;
                    game.player.facing = 0;
                    game.player.heroSprite.setX(GameDraw.centerX);
                    game.player.heroSprite.setY(255);
                    game.player.returnToIdle();
                    game.battleManager.monsters[0].active = false;
                    game.battleManager.monsters[0].state = 15;
                    game.battleManager.monsters[0].sprite.setX(260);
                    game.ui.messageTimer = 0;
                }
                break;
            case 7:
                // Step 7 counts from the update it starts on: at 40 the hero casts skill 2, at 80
                // energy is cleared and the monster switches to action 7 and state 18 with its
                // timer reset, and at 120 control passes to TutorialPanel entry (0, 0).
                frameCounter++;
                if (frameCounter == 40) {
                    game.player.castSkill(2);
                }
                if (frameCounter == 80) {
                    game.energy = 0;
                    game.battleManager.monsters[0].sprite.setAction(7);
                    game.battleManager.monsters[0].state = 18;
                    game.battleManager.monsters[0].timer = 0;
                }
                if (frameCounter == 120) {
                    game.loadingPanel = new TutorialPanel(game);
                    game.loadingPanel.enter(0, 0);
                }
                break;
        }
    }

}
