import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

public final class GameCanvas extends Canvas implements Runnable {
    public int state;
    ResourceManager introScreen;
    private int endPhase = 0;
    public static int mode2;
    MenuScreen hud;
    TutorialPanel battle;
    Hero player;
    WorldMap battleManager;
    BattleManager shop;
    Audio input;
    IntroScene keyHandler;
    SoundManager transition;
    EventScript audioPlayer;
    public boolean exiting;
    public int cooldown;
    int tickCount;
    private int scrollX;
    private int previousState;
    private int flags = 0;
    boolean enabled = true;
    int cooldown2 = 450;
    Image[] images = new Image[277];
    private byte[] rawData;
    short[][] map;

    /**
     * Dispatches a key press by the current value of state. Digit keys arrive as their character
     * codes, so 50, 52, 53, 54 and 56 are the keys 2, 4, 5, 6 and 8. Each digit is paired with a
     * negative device key code for the same direction or action.
     */
    public final void keyPressed(final int n) {
        switch (state) {
            case 0: {
                ResourceManager resourceManager = this.introScreen;
                final int n2 = n;
                if (resourceManager.running) {
                    // On the title screen, -6 turns music on. It then loads the game images, drops
                    // the title and logo images, and moves loading to step 40.
                    if (n2 == -6) {
                        resourceManager.spareCounter = 1; // 音乐开关: 开启
                        if (resourceManager.spareCounter == 1) {
                            try {
                                if (resourceManager.spare == null) {
                                    // The player is created and prefetched only once and kept in
                                    // spare. Later presses reuse it and only call start again.
                                    resourceManager.spare = Manager.createPlayer(
                                            resourceManager.getClass().getResourceAsStream("/G+.mid"), "audio/midi");
                                    resourceManager.spare.prefetch();
                                }
                                resourceManager.spare.start();
                            }
                            catch (Exception ex) {}
                        }
                        else {
                            resourceManager.stopMusic();
                        }
                        // The two soft keys differ in lookupMode (0 or 1) and in the music flag.
                        // Both continue loading at step 40.
                        LookupTables.lookupMode = 0;
                        System.out.println("kyeCode1111111111111===============" + n2);
                        resourceManager.logoFrames = null;
                        resourceManager.loadGameImages();
                        resourceManager.titleImage = null;
                        resourceManager.loadState = 40;
                        break;
                    }
                    // -7 turns music off. Unlike -6, it leaves logoFrames as they are.
                    if (n2 == -7) {
                        System.out.println("kyeCode22222222222222===============" + n2);
                        resourceManager.spareCounter = 0; // 音乐开关: 关闭
                        LookupTables.lookupMode = 1;
                        resourceManager.loadGameImages();
                        resourceManager.titleImage = null;
                        resourceManager.loadState = 40;
                        break;
                    }
                }
                break;
            }
            case 1:
            case 2: {
                hud.onKey(n);
                break;
            }
            case 3: {
                break;
            }
            case 4: {
                // While the hero is alive, keys go straight to the hero. Otherwise they drive the
                // death menu held in input.
                if (!this.exiting) {
                    this.player.onKey(n);
                    break;
                }
                final int n3 = n;
                final GameCanvas parent = this;
                if (parent.input.menuState == 1) {
                    if (n3 == 50 || n3 == -1) {
                        // Adding 2 modulo 3 moves the cursor up one row and wraps at the top. For
                        // example, 0 becomes 2 and 1 becomes 0. Adding 2 rather than subtracting 1
                        // keeps the value from going negative.
                        parent.input.menuCursor[0] = (parent.input.menuCursor[0] + 2) % 3;
                    }
                    if (n3 == 56 || n3 == -2) {
                        final int[] menuCursor = parent.input.menuCursor;
                        final int n4 = 0;
                        // Moves the cursor down and wraps within the three rows. For example, 2
                        // becomes 0 after the modulo on the next line.
                        ++menuCursor[n4];
                        menuCursor[n4] = menuCursor[n4] % 3;
                    }
                    if (n3 == 53 || n3 == -5) {
                        if (parent.input.menuCursor[0] == 0) {
                            // The first entry needs at least one of item 248. When the item is
                            // present, one is consumed and the hero is restored in place, and the
                            // death menu closes. Without it, the menu changes to sub-state 2
                            // instead of reviving.
                            if (parent.countItem(248) != 0) {
                                parent.consumeItem(248, 1);
                                // Restores money from the stored backup, so the value recorded
                                // before this point is the one that survives.
                                parent.player.stats.money = parent.player.stats.moneyBackup;
                                final Hero hero = parent.player;
                                hero.action = 7;
                                // Sprite actions are stored in pairs per facing. The action index
                                // is action * 2 + facing, so action 7 facing 1 selects entry 15.
                                hero.sprite.setAction((hero.action << 1) + hero.facing);
                                hero.frame = 0;
                                // Both timers are reset together with exiting, so play resumes
                                // with the same cooldown values the fields start with.
                                parent.cooldown = 100;
                                parent.cooldown2 = 450;
                                parent.exiting = false;
                                break;
                            }
                            parent.input.menuState = 2;
                            parent.input.subState = 1;
                        }
                        else if (parent.input.menuCursor[0] == 1) {
                            parent.battle = new TutorialPanel(parent);
                            parent.player.facing = 1;
                            parent.battle.loadScene(1170);
                            parent.battle.setCameraX(GameDraw.screenWidth / 3);
                            parent.battle.start(2, 1);
                            parent.player.stats.money = parent.player.stats.moneyBackup;
                            // Speed is set from the experience needed for the level one below
                            // stats.time. If stats.time is 1, the argument passed to expForLevel
                            // is 0.
                            parent.player.stats.speed = parent.player.expForLevel(parent.player.stats.time - 1);
                            parent.exiting = false;
                        }
                        else if (parent.input.menuCursor[0] == 2) {
                            // The third entry resets the game and plays track 0.
                            parent.reset();
                            parent.exiting = false;
                            parent.transition.play(0);
                        }
                    }
                    break;
                }
                // In sub-state 1, the confirm key returns to the three-row menu. The -7 key
                // returns from menu state 2 in any sub-state.
                if (parent.input.menuState == 2 && ((n3 == 53 || n3 == -5) && parent.input.subState == 1 || n3 == -7)) {
                    parent.input.menuState = 1;
                    break;
                }
                break;
            }
            case 7: {
                break;
            }
            case 6: {
                break;
            }
            case 5: {
                final EventScript audioPlayer = this.audioPlayer;
                final int n5 = n;
                if (EventScript.mode == 0) {
                    // Menu keys reach the input handler only while it is in mode 0 and the shared
                    // key latch is set. Event branches below clear the latch when they advance a
                    // phase, so later keys skip the menu handler until it is set again.
                    if (audioPlayer.context.input.inputMode == 0 && Audio.keyLatch) {
                        audioPlayer.context.input.handleMenuKey(n5);
                    }
                    // Each event id reacts to specific dialogue lines, identified by lastKey, once
                    // keyReady is true. Some branches also require a particular phase. Branches
                    // that advance the phase clear Audio.keyLatch and usually reset offsetY to 0.
                    switch (audioPlayer.eventId) {
                        case 0: {
                            if (audioPlayer.phase == 1 && audioPlayer.context.input.lastKey == 5
                                    && audioPlayer.context.input.keyReady) {
                                Audio.keyLatch = false;
                                audioPlayer.phase = 2;
                            }
                            break;
                        }
                        case 3: {
                            if (audioPlayer.context.input.lastKey == 1 && audioPlayer.context.input.keyReady) {
                                final Audio input = audioPlayer.context.input;
                                // 交出G毛球怪的牙齿10个W！
                                input.showMessage("\u4ea4\u51fa/G\u6bdb\u7403\u602a\u7684\u7259\u9f7f10\u4e2a/W\uff01");
                                // Ten of item 262 are removed at the same moment the message is
                                // shown. The message and the inventory change always happen
                                // together.
                                audioPlayer.context.consumeItem(262, 10);
                                break;
                            }
                            if (audioPlayer.context.input.lastKey == 4 && audioPlayer.context.input.keyReady) {
                                final Audio input2 = audioPlayer.context.input;
                                // 有G首领W的场景可以在游戏菜单中G地图W上看到红色图标。
                                input2.showMessage("\u6709/G\u9996\u9886/W\u7684\u573a\u666f\u53ef\u4ee5\u5728\u6e38\u620f\u83dc\u5355\u4e2d/G\u5730\u56fe/W\u4e0a\u770b\u5230\u7ea2\u8272\u56fe\u6807\u3002");
                                break;
                            }
                            if (audioPlayer.context.input.lastKey == 6 && audioPlayer.context.input.keyReady) {
                                final Audio input3 = audioPlayer.context.input;
                                // 墨狄平原3G东部入口W开启！
                                input3.showMessage("\u58a8\u72c4\u5e73\u539f3/G\u4e1c\u90e8\u5165\u53e3/W\u5f00\u542f\uff01");
                                // Opens a passage by setting one entry of the shared
                                // WorldMap.moveFlags table. The flag is static, so it stays set
                                // across scenes.
                                WorldMap.moveFlags[5][2] = 1;
                                break;
                            }
                            break;
                        }
                        case 4: {
                            if (audioPlayer.context.input.lastKey == 5 && audioPlayer.context.input.keyReady) {
                                final Audio input4 = audioPlayer.context.input;
                                // 交出G虫魔赛特斯的珠子W！
                                input4.showMessage("\u4ea4\u51fa/G\u866b\u9b54\u8d5b\u7279\u65af\u7684\u73e0\u5b50/W\uff01");
                                break;
                            }
                            if (audioPlayer.context.input.lastKey == 8 && audioPlayer.context.input.keyReady) {
                                final Audio input5 = audioPlayer.context.input;
                                // 重新获得G虫魔赛特斯的珠子W！
                                input5.showMessage("\u91cd\u65b0\u83b7\u5f97/G\u866b\u9b54\u8d5b\u7279\u65af\u7684\u73e0\u5b50/W\uff01");
                                break;
                            }
                            break;
                        }
                        case 5: {
                            if (audioPlayer.context.input.lastKey == 3 && audioPlayer.context.input.keyReady) {
                                final Audio input6 = audioPlayer.context.input;
                                // 交出G虫魔赛特斯的珠子W！
                                input6.showMessage("\u4ea4\u51fa/G\u866b\u9b54\u8d5b\u7279\u65af\u7684\u73e0\u5b50/W\uff01");
                                audioPlayer.context.consumeItem(250, 1);
                                break;
                            }
                            break;
                        }
                        case 6: {
                            if (audioPlayer.context.input.lastKey == 4 && audioPlayer.context.input.keyReady) {
                                final Audio input7 = audioPlayer.context.input;
                                // 交出G奇怪的结晶块W！
                                input7.showMessage("\u4ea4\u51fa/G\u5947\u602a\u7684\u7ed3\u6676\u5757/W\uff01");
                                audioPlayer.context.consumeItem(259, 1);
                                break;
                            }
                            break;
                        }
                        case 8: {
                            if (audioPlayer.phase == 1 && audioPlayer.context.input.lastKey == 7
                                    && audioPlayer.context.input.keyReady) {
                                Audio.keyLatch = false;
                                audioPlayer.phase = 2;
                                audioPlayer.offsetY = 0;
                                break;
                            }
                            break;
                        }
                        case 10: {
                            if (audioPlayer.context.input.lastKey == 2 && audioPlayer.context.input.keyReady) {
                                final Audio input8 = audioPlayer.context.input;
                                // 交出G水之结晶W！
                                input8.showMessage("\u4ea4\u51fa/G\u6c34\u4e4b\u7ed3\u6676/W\uff01");
                                audioPlayer.context.consumeItem(260, 1);
                                break;
                            }
                            if (audioPlayer.context.input.lastKey == 3 && audioPlayer.context.input.keyReady
                                    && audioPlayer.phase == 1) {
                                audioPlayer.context.input.selected = 0;
                                Audio.keyLatch = false;
                                audioPlayer.phase = 2;
                                audioPlayer.offsetY = 0;
                                break;
                            }
                            break;
                        }
                        case 12: {
                            if (audioPlayer.context.input.lastKey == 2 && audioPlayer.context.input.keyReady) {
                                final Audio input9 = audioPlayer.context.input;
                                // 交出G兽魔克梅洛的珠子W！
                                input9.showMessage("\u4ea4\u51fa/G\u517d\u9b54\u514b\u6885\u6d1b\u7684\u73e0\u5b50/W\uff01");
                                audioPlayer.context.consumeItem(252, 1);
                                break;
                            }
                            break;
                        }
                        case 9: {
                            if (audioPlayer.context.input.lastKey == 2 && audioPlayer.context.input.keyReady) {
                                final Audio input10 = audioPlayer.context.input;
                                // 交出G咒魔阿迪伦的珠子W！
                                input10.showMessage("\u4ea4\u51fa/G\u5492\u9b54\u963f\u8fea\u4f26\u7684\u73e0\u5b50/W\uff01");
                                audioPlayer.context.consumeItem(251, 1);
                                break;
                            }
                            break;
                        }
                        case 11: {
                            if (audioPlayer.phase == 1 && audioPlayer.context.input.lastKey == 6
                                    && audioPlayer.context.input.keyReady) {
                                Audio.keyLatch = false;
                                audioPlayer.phase = 2;
                                audioPlayer.offsetY = 0;
                                break;
                            }
                            break;
                        }
                        case 17: {
                            if (audioPlayer.phase == 1 && audioPlayer.context.input.lastKey == 2
                                    && audioPlayer.context.input.keyReady) {
                                Audio.keyLatch = false;
                                audioPlayer.phase = 2;
                                audioPlayer.offsetY = 0;
                            }
                            // Both checks run on the same key. If the phase has just become 2
                            // above, this phase-3 test cannot also match the same press.
                            if (audioPlayer.phase == 3 && audioPlayer.context.input.lastKey == 3
                                    && audioPlayer.context.input.keyReady) {
                                final Audio input11 = audioPlayer.context.input;
                                // 夜莎丛林2G北门W开启！
                                input11.showMessage("\u591c\u838e\u4e1b\u67972/G\u5317\u95e8/W\u5f00\u542f\uff01");
                                // Two different items, 263 and 264, are consumed together before
                                // the passage flag is set.
                                audioPlayer.context.consumeItem(263, 1);
                                audioPlayer.context.consumeItem(264, 1);
                                WorldMap.moveFlags[39][0] = 1;
                                break;
                            }
                            break;
                        }
                        case 15: {
                            if (audioPlayer.phase == 1 && audioPlayer.context.input.lastKey == 1
                                    && audioPlayer.context.input.keyReady) {
                                final Audio input12 = audioPlayer.context.input;
                                // 交出G兽魔克梅洛的头W！
                                input12.showMessage("\u4ea4\u51fa/G\u517d\u9b54\u514b\u6885\u6d1b\u7684\u5934/W\uff01");
                                audioPlayer.context.consumeItem(261, 1);
                                break;
                            }
                            if (audioPlayer.phase == 1 && audioPlayer.context.input.lastKey == 5
                                    && audioPlayer.context.input.keyReady) {
                                audioPlayer.phase = 2;
                                audioPlayer.offsetY = 0;
                                Audio.keyLatch = false;
                                break;
                            }
                            if (audioPlayer.context.input.lastKey == 16 && audioPlayer.context.input.keyReady) {
                                final Audio input13 = audioPlayer.context.input;
                                // 墨狄平原2G东北门W开启！
                                input13.showMessage("\u58a8\u72c4\u5e73\u539f2/G\u4e1c\u5317\u95e8/W\u5f00\u542f\uff01");
                                WorldMap.moveFlags[4][1] = 1;
                                break;
                            }
                            break;
                        }
                        case 109: {
                            if (audioPlayer.context.input.lastKey == 2 && audioPlayer.context.input.keyReady) {
                                final Audio input14 = audioPlayer.context.input;
                                // 斯通亚G西部门W开启！
                                input14.showMessage("\u65af\u901a\u4e9a/G\u897f\u90e8\u95e8/W\u5f00\u542f\uff01");
                                WorldMap.moveFlags[1][6] = 1;
                                break;
                            }
                            break;
                        }
                        case 115: {
                            if (audioPlayer.phase == 2 && audioPlayer.context.input.lastKey == 3
                                    && audioPlayer.context.input.keyReady) {
                                Audio.keyLatch = false;
                                audioPlayer.phase = 3;
                                break;
                            }
                            break;
                        }
                        case 116: {
                            if (audioPlayer.context.input.lastKey == 1 && audioPlayer.context.input.keyReady) {
                                final Audio input62 = audioPlayer.context.input;
                                // 王城内部G西南门W斯通亚地下神殿开启！
                                input62.showMessage("\u738b\u57ce\u5185\u90e8/G\u897f\u5357\u95e8/W\u65af\u901a\u4e9a\u5730\u4e0b\u795e\u6bbf\u5f00\u542f\uff01");
                                WorldMap.moveFlags[2][5] = 1;
                                break;
                            }
                            break;
                        }
                        case 135: {
                            if (audioPlayer.phase == 2 && audioPlayer.context.input.lastKey == 1
                                    && audioPlayer.context.input.keyReady) {
                                Audio.keyLatch = false;
                                audioPlayer.phase = 3;
                                audioPlayer.offsetY = 0;
                                break;
                            }
                            if (audioPlayer.phase == 4 && audioPlayer.context.input.lastKey == 2
                                    && audioPlayer.context.input.keyReady) {
                                Audio.keyLatch = false;
                                audioPlayer.phase = 5;
                                audioPlayer.offsetY = 0;
                                break;
                            }
                            if (audioPlayer.phase == 6 && audioPlayer.context.input.lastKey == 4
                                    && audioPlayer.context.input.keyReady) {
                                Audio.keyLatch = false;
                                audioPlayer.phase = 7;
                                audioPlayer.offsetY = 0;
                                break;
                            }
                            break;
                        }
                        case 127: {
                            if (audioPlayer.phase == 1 && audioPlayer.context.input.lastKey == 5
                                    && audioPlayer.context.input.keyReady) {
                                Audio.keyLatch = false;
                                audioPlayer.phase = 2;
                                audioPlayer.offsetY = 0;
                                break;
                            }
                            break;
                        }
                        case 131: {
                            if (audioPlayer.phase == 1 && audioPlayer.context.input.lastKey == 2
                                    && audioPlayer.context.input.keyReady) {
                                Audio.keyLatch = false;
                                audioPlayer.phase = 2;
                                audioPlayer.offsetY = 0;
                                break;
                            }
                            break;
                        }
                        case 119: {
                            // There is no break after advancing to phase 3. The phase-4 test that
                            // follows is still evaluated on the same key.
                            if (audioPlayer.phase == 2 && audioPlayer.context.input.lastKey == 4
                                    && audioPlayer.context.input.keyReady) {
                                Audio.keyLatch = false;
                                audioPlayer.phase = 3;
                            }
                            if (audioPlayer.phase == 4 && audioPlayer.context.input.lastKey == 5
                                    && audioPlayer.context.input.keyReady) {
                                Audio.keyLatch = false;
                                audioPlayer.phase = 5;
                                audioPlayer.offsetY = 0;
                                break;
                            }
                            break;
                        }
                        case 141: {
                            if (audioPlayer.phase == 1 && audioPlayer.context.input.lastKey == 10
                                    && audioPlayer.context.input.keyReady) {
                                Audio.keyLatch = false;
                                audioPlayer.phase = 2;
                                audioPlayer.offsetY = 0;
                                break;
                            }
                            if (audioPlayer.phase == 3 && audioPlayer.context.input.lastKey == 11
                                    && audioPlayer.context.input.keyReady) {
                                Audio.keyLatch = false;
                                audioPlayer.phase = 4;
                                audioPlayer.offsetY = 0;
                                break;
                            }
                            break;
                        }
                        case 120: {
                            if (audioPlayer.phase == 1 && audioPlayer.context.input.lastKey == 1
                                    && audioPlayer.context.input.keyReady) {
                                Audio.keyLatch = false;
                                audioPlayer.phase = 2;
                                break;
                            }
                            break;
                        }
                        case 146: {
                            if (audioPlayer.phase == 1 && audioPlayer.context.input.lastKey == 2
                                    && audioPlayer.context.input.keyReady) {
                                final Audio input15 = audioPlayer.context.input;
                                // 交出G双头巨魔王的珠子W！
                                input15.showMessage("\u4ea4\u51fa/G\u53cc\u5934\u5de8\u9b54\u738b\u7684\u73e0\u5b50/W\uff01");
                                audioPlayer.context.consumeItem(253, 1);
                                break;
                            }
                            if (audioPlayer.phase == 1 && audioPlayer.context.input.lastKey == 5
                                    && audioPlayer.context.input.keyReady) {
                                Audio.keyLatch = false;
                                audioPlayer.phase = 2;
                                audioPlayer.offsetY = 0;
                                break;
                            }
                            break;
                        }
                        case 136: {
                            // The three phase checks are chained without breaks, but each one only
                            // matches its own phase. A single key advances at most one step,
                            // because the advanced phase does not meet the next condition.
                            if (audioPlayer.phase == 1 && audioPlayer.context.input.lastKey == 12
                                    && audioPlayer.context.input.keyReady) {
                                Audio.keyLatch = false;
                                audioPlayer.phase = 2;
                                audioPlayer.offsetY = 0;
                            }
                            if (audioPlayer.phase == 3 && audioPlayer.context.input.lastKey == 13
                                    && audioPlayer.context.input.keyReady) {
                                Audio.keyLatch = false;
                                audioPlayer.phase = 4;
                                audioPlayer.offsetY = 0;
                            }
                            if (audioPlayer.phase == 5 && audioPlayer.context.input.lastKey == 16
                                    && audioPlayer.context.input.keyReady) {
                                Audio.keyLatch = false;
                                audioPlayer.phase = 6;
                                audioPlayer.offsetY = 0;
                                break;
                            }
                            break;
                        }
                        case 124: {
                            if (audioPlayer.phase == 1 && audioPlayer.context.input.lastKey == 5
                                    && audioPlayer.context.input.keyReady) {
                                Audio.keyLatch = false;
                                audioPlayer.phase = 2;
                                audioPlayer.offsetY = 0;
                            }
                            if (audioPlayer.phase == 4 && audioPlayer.context.input.lastKey == 6
                                    && audioPlayer.context.input.keyReady) {
                                Audio.keyLatch = false;
                                audioPlayer.phase = 5;
                                audioPlayer.offsetY = 0;
                            }
                            if (audioPlayer.phase == 6 && audioPlayer.context.input.lastKey == 16
                                    && audioPlayer.context.input.keyReady) {
                                Audio.keyLatch = false;
                                audioPlayer.phase = 7;
                                audioPlayer.offsetY = 0;
                                break;
                            }
                            break;
                        }
                        case 140: {
                            if (audioPlayer.phase == 1 && audioPlayer.context.input.lastKey == 1
                                    && audioPlayer.context.input.keyReady) {
                                Audio.keyLatch = false;
                                audioPlayer.phase = 2;
                                audioPlayer.offsetY = 0;
                            }
                            if (audioPlayer.phase == 3 && audioPlayer.context.input.lastKey == 10
                                    && audioPlayer.context.input.keyReady) {
                                Audio.keyLatch = false;
                                audioPlayer.phase = 4;
                                audioPlayer.offsetY = 0;
                                break;
                            }
                            break;
                        }
                        case 103: {
                            if (audioPlayer.context.input.lastKey == 2 && audioPlayer.context.input.keyReady) {
                                final Audio input16 = audioPlayer.context.input;
                                // 与艾玛德的家里的G琳蒂W对话使用G休息W功能。
                                input16.showMessage("\u4e0e\u827e\u739b\u5fb7\u7684\u5bb6\u91cc\u7684/G\u7433\u8482/W\u5bf9\u8bdd\u4f7f\u7528/G\u4f11\u606f/W\u529f\u80fd\u3002");
                                break;
                            }
                            if (audioPlayer.context.input.lastKey == 3 && audioPlayer.context.input.keyReady) {
                                final Audio input17 = audioPlayer.context.input;
                                // 使用G休息W功能时获得的G经验值W增加G5%W。
                                input17.showMessage("\u4f7f\u7528/G\u4f11\u606f/W\u529f\u80fd\u65f6\u83b7\u5f97\u7684/G\u7ecf\u9a8c\u503c/W\u589e\u52a0/G5%/W\u3002");
                                // Along with restoring money from the backup, this branch sets
                                // spareH to 6000 and opens map flag [1][3].
                                audioPlayer.context.player.stats.money = audioPlayer.context.player.stats.moneyBackup;
                                audioPlayer.context.player.spareH = 6000;
                                WorldMap.moveFlags[1][3] = 1;
                                break;
                            }
                            break;
                        }
                        case 51: {
                            if (audioPlayer.context.input.lastKey == 1 && audioPlayer.context.input.keyReady) {
                                final Audio input18 = audioPlayer.context.input;
                                // 交出G强化石W！
                                input18.showMessage("\u4ea4\u51fa/G\u5f3a\u5316\u77f3/W\uff01");
                                break;
                            }
                            if (audioPlayer.context.input.lastKey == 6 && audioPlayer.context.input.keyReady) {
                                final Audio input19 = audioPlayer.context.input;
                                // G强化W和G升级W时G自动保存W。
                                input19.showMessage("/G\u5f3a\u5316/W\u548c/G\u5347\u7ea7/W\u65f6/G\u81ea\u52a8\u4fdd\u5b58/W\u3002");
                                break;
                            }
                            if (audioPlayer.context.input.lastKey == 9 && audioPlayer.context.input.keyReady) {
                                final Audio input20 = audioPlayer.context.input;
                                // 用G高级强化石W强化时可以G防止损坏W。
                                input20.showMessage("\u7528/G\u9ad8\u7ea7\u5f3a\u5316\u77f3/W\u5f3a\u5316\u65f6\u53ef\u4ee5/G\u9632\u6b62\u635f\u574f/W\u3002");
                                break;
                            }
                            if (audioPlayer.context.input.lastKey == 10 && audioPlayer.context.input.keyReady) {
                                final Audio input21 = audioPlayer.context.input;
                                // 重新获得G强化石W！
                                input21.showMessage("\u91cd\u65b0\u83b7\u5f97/G\u5f3a\u5316\u77f3/W\uff01");
                                break;
                            }
                            break;
                        }
                        case 52: {
                            if (audioPlayer.context.input.lastKey == 7 && audioPlayer.context.input.keyReady) {
                                final Audio input22 = audioPlayer.context.input;
                                // 在野外有一定的概率出现G花W
                                input22.showMessage("\u5728\u91ce\u5916\u6709\u4e00\u5b9a\u7684\u6982\u7387\u51fa\u73b0/G\u82b1/W");
                                break;
                            }
                            if (audioPlayer.context.input.lastKey == 12 && audioPlayer.context.input.keyReady) {
                                final Audio input23 = audioPlayer.context.input;
                                // 按住G8W键（G方向键下W）就能采集G花W。
                                input23.showMessage("\u6309\u4f4f/G8/W\u952e\uff08/G\u65b9\u5411\u952e\u4e0b/W\uff09\u5c31\u80fd\u91c7\u96c6/G\u82b1/W\u3002");
                                break;
                            }
                            break;
                        }
                        case 55: {
                            if (audioPlayer.context.input.lastKey == 1 && audioPlayer.context.input.keyReady) {
                                final Audio input24 = audioPlayer.context.input;
                                // 交出G10个初级恢复药水W！
                                input24.showMessage("\u4ea4\u51fa/G10\u4e2a\u521d\u7ea7\u6062\u590d\u836f\u6c34/W\uff01");
                                audioPlayer.context.consumeItem(186, 10);
                                break;
                            }
                            final EventScript audioPlayer2 = audioPlayer;
                            if (audioPlayer.context.input.lastKey == 7
                                    && audioPlayer2.context.input.keyReady) {
                                final Audio input25 = audioPlayer2.context.input;
                                // 制作列表中物品名G右边括号W中显示可制造的G物品数W。
                                input25.showMessage("\u5236\u4f5c\u5217\u8868\u4e2d\u7269\u54c1\u540d/G\u53f3\u8fb9\u62ec\u53f7/W\u4e2d\u663e\u793a\u53ef\u5236\u9020\u7684/G\u7269\u54c1\u6570/W\u3002");
                                break;
                            }
                            break;
                        }
                        case 53: {
                            if (audioPlayer.context.input.lastKey == 1 && audioPlayer.context.input.keyReady) {
                                final Audio input26 = audioPlayer.context.input;
                                // 交出G野花枝W5个！
                                input26.showMessage("\u4ea4\u51fa/G\u91ce\u82b1\u679d/W5\u4e2a\uff01");
                                break;
                            }
                            final EventScript audioPlayer3 = audioPlayer;
                            if (audioPlayer.context.input.lastKey == 3
                                    && audioPlayer3.context.input.keyReady) {
                                final Audio input27 = audioPlayer3.context.input;
                                // 重新获得5个G野花枝W！
                                input27.showMessage("\u91cd\u65b0\u83b7\u5f975\u4e2a/G\u91ce\u82b1\u679d/W\uff01");
                                break;
                            }
                            break;
                        }
                        case 57: {
                            if (audioPlayer.context.input.lastKey == 1 && audioPlayer.context.input.keyReady) {
                                final Audio input28 = audioPlayer.context.input;
                                // 交出G5个精铁矿W！
                                input28.showMessage("\u4ea4\u51fa/G5\u4e2a\u7cbe\u94c1\u77ff/W\uff01");
                                break;
                            }
                            final EventScript audioPlayer4 = audioPlayer;
                            if (audioPlayer.context.input.lastKey == 3
                                    && audioPlayer4.context.input.keyReady) {
                                final Audio input29 = audioPlayer4.context.input;
                                // 重新获得G5个精铁矿W！
                                input29.showMessage("\u91cd\u65b0\u83b7\u5f97/G5\u4e2a\u7cbe\u94c1\u77ff/W\uff01");
                                break;
                            }
                            break;
                        }
                        case 58: {
                            if (audioPlayer.phase == 1 && audioPlayer.context.input.lastKey == 2
                                    && audioPlayer.context.input.keyReady) {
                                Audio.keyLatch = false;
                                audioPlayer.phase = 2;
                                break;
                            }
                            break;
                        }
                        case 59: {
                            if (audioPlayer.context.input.lastKey == 5 && audioPlayer.context.input.keyReady) {
                                final Audio input30 = audioPlayer.context.input;
                                // 越是G高级的材料W就越会出现在G高级的区域W。
                                input30.showMessage("\u8d8a\u662f/G\u9ad8\u7ea7\u7684\u6750\u6599/W\u5c31\u8d8a\u4f1a\u51fa\u73b0\u5728/G\u9ad8\u7ea7\u7684\u533a\u57df/W\u3002");
                                break;
                            }
                            final EventScript audioPlayer5 = audioPlayer;
                            if (audioPlayer.context.input.lastKey == 8
                                    && audioPlayer5.context.input.keyReady) {
                                final Audio input31 = audioPlayer5.context.input;
                                // G高级宝石W只能用G高级材料W制造。
                                input31.showMessage("/G\u9ad8\u7ea7\u5b9d\u77f3/W\u53ea\u80fd\u7528/G\u9ad8\u7ea7\u6750\u6599/W\u5236\u9020\u3002");
                                break;
                            }
                            break;
                        }
                        case 60: {
                            if (audioPlayer.context.input.lastKey == 3 && audioPlayer.context.input.keyReady) {
                                final Audio input32 = audioPlayer.context.input;
                                // 交出G初级血精石W！
                                input32.showMessage("\u4ea4\u51fa/G\u521d\u7ea7\u8840\u7cbe\u77f3/W\uff01");
                                audioPlayer.context.consumeItem(171, 1);
                                break;
                            }
                            final EventScript audioPlayer6 = audioPlayer;
                            if (audioPlayer.context.input.lastKey == 7
                                    && audioPlayer6.context.input.keyReady) {
                                final Audio input33 = audioPlayer6.context.input;
                                // G升级W时使用的G宝石W不同效果就不同。
                                input33.showMessage("/G\u5347\u7ea7/W\u65f6\u4f7f\u7528\u7684/G\u5b9d\u77f3/W\u4e0d\u540c\u6548\u679c\u5c31\u4e0d\u540c\u3002");
                                break;
                            }
                            final EventScript audioPlayer7 = audioPlayer;
                            if (audioPlayer.context.input.lastKey == 9
                                    && audioPlayer7.context.input.keyReady) {
                                final Audio input34 = audioPlayer7.context.input;
                                // 重新获得G初级血精石W！
                                input34.showMessage("\u91cd\u65b0\u83b7\u5f97/G\u521d\u7ea7\u8840\u7cbe\u77f3/W\uff01");
                                break;
                            }
                            break;
                        }
                        case 62: {
                            if (audioPlayer.context.input.lastKey == 1 && audioPlayer.context.input.keyReady) {
                                final Audio input35 = audioPlayer.context.input;
                                // 交出G5个生肉W！
                                input35.showMessage("\u4ea4\u51fa/G5\u4e2a\u751f\u8089/W\uff01");
                                break;
                            }
                            final EventScript audioPlayer8 = audioPlayer;
                            if (audioPlayer.context.input.lastKey == 6
                                    && audioPlayer8.context.input.keyReady) {
                                final Audio input36 = audioPlayer8.context.input;
                                // 可以购买背包增加G空间W。
                                input36.showMessage("\u53ef\u4ee5\u8d2d\u4e70\u80cc\u5305\u589e\u52a0/G\u7a7a\u95f4/W\u3002");
                                break;
                            }
                            final EventScript audioPlayer9 = audioPlayer;
                            if (audioPlayer.context.input.lastKey == 8
                                    && audioPlayer9.context.input.keyReady) {
                                final Audio input37 = audioPlayer9.context.input;
                                // 重新获得G5个生肉W！
                                input37.showMessage("\u91cd\u65b0\u83b7\u5f97/G5\u4e2a\u751f\u8089/W\uff01");
                                break;
                            }
                            break;
                        }
                        case 65: {
                            if (audioPlayer.context.input.lastKey == 11 && audioPlayer.context.input.keyReady) {
                                final Audio input38 = audioPlayer.context.input;
                                // 用G低级材料W合成出G高级材料W。
                                input38.showMessage("\u7528/G\u4f4e\u7ea7\u6750\u6599/W\u5408\u6210\u51fa/G\u9ad8\u7ea7\u6750\u6599/W\u3002");
                                break;
                            }
                            break;
                        }
                        case 66: {
                            if (audioPlayer.context.input.lastKey == 1 && audioPlayer.context.input.keyReady) {
                                final Audio input39 = audioPlayer.context.input;
                                // 交出G玄铁矿W！
                                input39.showMessage("\u4ea4\u51fa/G\u7384\u94c1\u77ff/W\uff01");
                                audioPlayer.context.consumeItem(172, 1);
                                break;
                            }
                            final EventScript audioPlayer10 = audioPlayer;
                            if (audioPlayer.context.input.lastKey == 5
                                    && audioPlayer10.context.input.keyReady) {
                                final Audio input40 = audioPlayer10.context.input;
                                // G合成W不会出现额外的收益！
                                input40.showMessage("/G\u5408\u6210/W\u4e0d\u4f1a\u51fa\u73b0\u989d\u5916\u7684\u6536\u76ca\uff01");
                                break;
                            }
                            break;
                        }
                        case 100: {
                            if (audioPlayer.context.input.lastKey == 5 && audioPlayer.context.input.keyReady) {
                                final Audio input41 = audioPlayer.context.input;
                                // 画面G↗W有G罗盘W。
                                input41.showMessage("\u753b\u9762/G\u2197/W\u6709/G\u7f57\u76d8/W\u3002");
                                break;
                            }
                            final EventScript audioPlayer11 = audioPlayer;
                            if (audioPlayer.context.input.lastKey == 8
                                    && audioPlayer11.context.input.keyReady) {
                                final Audio input42 = audioPlayer11.context.input;
                                // 每个场景的G8个区域W相互连通。
                                input42.showMessage("\u6bcf\u4e2a\u573a\u666f\u7684/G8\u4e2a\u533a\u57df/W\u76f8\u4e92\u8fde\u901a\u3002");
                                break;
                            }
                            final EventScript audioPlayer12 = audioPlayer;
                            if (audioPlayer.context.input.lastKey == 10
                                    && audioPlayer12.context.input.keyReady) {
                                final Audio input43 = audioPlayer12.context.input;
                                // 罗盘上有G绿色边框W的区域表示现在所在的区域
                                input43.showMessage("\u7f57\u76d8\u4e0a\u6709/G\u7eff\u8272\u8fb9\u6846/W\u7684\u533a\u57df\u8868\u793a\u73b0\u5728\u6240\u5728\u7684\u533a\u57df");
                                break;
                            }
                            break;
                        }
                        case 54: {
                            if (audioPlayer.context.input.lastKey == 10 && audioPlayer.context.input.keyReady) {
                                final Audio input46 = audioPlayer.context.input;
                                // 完成特定的任务后才能开启对应的G[专业技术]W。
                                input46.showMessage("\u5b8c\u6210\u7279\u5b9a\u7684\u4efb\u52a1\u540e\u624d\u80fd\u5f00\u542f\u5bf9\u5e94\u7684/G[\u4e13\u4e1a\u6280\u672f]/W\u3002");
                                break;
                            }
                            final EventScript audioPlayer14 = audioPlayer;
                            if (audioPlayer.context.input.lastKey == 14
                                    && audioPlayer14.context.input.keyReady) {
                                final Audio input47 = audioPlayer14.context.input;
                                // 选择要制造的G数量W后,按确认键开始G制造W。
                                input47.showMessage("\u9009\u62e9\u8981\u5236\u9020\u7684/G\u6570\u91cf/W\u540e,\u6309\u786e\u8ba4\u952e\u5f00\u59cb/G\u5236\u9020/W\u3002");
                                break;
                            }
                            break;
                        }
                        case 101: {
                            if (audioPlayer.context.input.lastKey == 10 && audioPlayer.context.input.keyReady) {
                                final Audio input51 = audioPlayer.context.input;
                                // G红色门W表示还未探索的场景
                                input51.showMessage("/G\u7ea2\u8272\u95e8/W\u8868\u793a\u8fd8\u672a\u63a2\u7d22\u7684\u573a\u666f");
                                break;
                            }
                            final EventScript audioPlayer17 = audioPlayer;
                            if (audioPlayer.context.input.lastKey == 11
                                    && audioPlayer17.context.input.keyReady) {
                                final Audio input52 = audioPlayer17.context.input;
                                // G绿色门W表示已经探索的场景
                                input52.showMessage("/G\u7eff\u8272\u95e8/W\u8868\u793a\u5df2\u7ecf\u63a2\u7d22\u7684\u573a\u666f");
                                break;
                            }
                            final EventScript audioPlayer18 = audioPlayer;
                            if (audioPlayer.context.input.lastKey == 14
                                    && audioPlayer18.context.input.keyReady) {
                                final Audio input53 = audioPlayer18.context.input;
                                // 回到G斯通亚W后野外的场景会初始化。
                                input53.showMessage("\u56de\u5230/G\u65af\u901a\u4e9a/W\u540e\u91ce\u5916\u7684\u573a\u666f\u4f1a\u521d\u59cb\u5316\u3002");
                                break;
                            }
                            final EventScript audioPlayer19 = audioPlayer;
                            if (audioPlayer.context.input.lastKey == 17
                                    && audioPlayer19.context.input.keyReady) {
                                final Audio input54 = audioPlayer19.context.input;
                                // 获得5个G初级恢复药水W！
                                input54.showMessage("\u83b7\u5f975\u4e2a/G\u521d\u7ea7\u6062\u590d\u836f\u6c34/W\uff01");
                                // Gives the player five of item 186 through findSlot, the same
                                // call used elsewhere to add item 231.
                                audioPlayer.context.findSlot(186, 5, 0);
                                break;
                            }
                            break;
                        }
                        case 56: {
                            if (audioPlayer.context.input.lastKey == 5 && audioPlayer.context.input.keyReady) {
                                final Audio input56 = audioPlayer.context.input;
                                // 在野外按一定的概率出现G花W和G矿石W。
                                input56.showMessage("\u5728\u91ce\u5916\u6309\u4e00\u5b9a\u7684\u6982\u7387\u51fa\u73b0/G\u82b1/W\u548c/G\u77ff\u77f3/W\u3002");
                                break;
                            }
                            break;
                        }
                        case 61: {
                            if (audioPlayer.context.input.lastKey == 9 && audioPlayer.context.input.keyReady) {
                                final Audio input57 = audioPlayer.context.input;
                                // 在野外除掉G魔物W后随机掉落G肉块W。
                                input57.showMessage("\u5728\u91ce\u5916\u9664\u6389/G\u9b54\u7269/W\u540e\u968f\u673a\u6389\u843d/G\u8089\u5757/W\u3002");
                                break;
                            }
                            break;
                        }
                        case 64: {
                            if (audioPlayer.context.input.lastKey == 6 && audioPlayer.context.input.keyReady) {
                                final Audio input58 = audioPlayer.context.input;
                                // G烹饪W有恢复和一段时间内增加G特殊属性W的功能。
                                input58.showMessage("/G\u70f9\u996a/W\u6709\u6062\u590d\u548c\u4e00\u6bb5\u65f6\u95f4\u5185\u589e\u52a0/G\u7279\u6b8a\u5c5e\u6027/W\u7684\u529f\u80fd\u3002");
                                break;
                            }
                            final EventScript audioPlayer20 = audioPlayer;
                            if (audioPlayer.context.input.lastKey == 16
                                    && audioPlayer20.context.input.keyReady) {
                                final Audio input59 = audioPlayer20.context.input;
                                // G武器技能W2，3级要学会对应的技能才能使用。
                                input59.showMessage("/G\u6b66\u5668\u6280\u80fd/W2\uff0c3\u7ea7\u8981\u5b66\u4f1a\u5bf9\u5e94\u7684\u6280\u80fd\u624d\u80fd\u4f7f\u7528\u3002");
                                break;
                            }
                            final EventScript audioPlayer21 = audioPlayer;
                            if (audioPlayer.context.input.lastKey == 18
                                    && audioPlayer21.context.input.keyReady) {
                                final Audio input60 = audioPlayer21.context.input;
                                // 装备的G武器W，G愤怒眼球W以及G技能的等级W都影响武器的技能。
                                input60.showMessage("\u88c5\u5907\u7684/G\u6b66\u5668/W\uff0c/G\u6124\u6012\u773c\u7403/W\u4ee5\u53ca/G\u6280\u80fd\u7684\u7b49\u7ea7/W\u90fd\u5f71\u54cd\u6b66\u5668\u7684\u6280\u80fd\u3002");
                                break;
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break;
                }
                // While a popup is shown (mode other than 0), confirm or -7 closes it. Up and down
                // keys scroll its text instead of reaching the event handlers.
                if (n == 53 || n == -5 || n == -7) {
                    EventScript.mode = 0;
                    break;
                }
                if (n == 50 || n == -1) {
                    // Scrolling up stops at line 0.
                    if (GameDraw.scrollLine <= 0) {
                        break;
                    }
                    GameDraw.scrollLine--;
                    break;
                }
                else {
                    // Scrolling down stops once the last visible line reaches lineCount. For
                    // example, with 10 lines and 4 visible, scrollLine can go up to 6.
                    if ((n == 56 || n == -2) && GameDraw.scrollLine + GameDraw.visibleLines < GameDraw.lineCount) {
                        GameDraw.scrollLine++;
                        break;
                    }
                    break;
                }
            }
            // The input mode selects which handler receives the key. Mode 0 goes to the menu
            // handler, 3 to the choice handler and 2 to the list handler. Any other mode ignores
            // the key.
            case 8: {
                if (EventScript.mode == 0) {
                    if (input.inputMode == 0) {
                        input.handleMenuKey(n);
                        break;
                    }
                    if (input.inputMode == 3) {
                        input.handleChoiceKey(n);
                        break;
                    }
                    if (input.inputMode == 2) {
                        input.handleListKey(n);
                        break;
                    }
                    break;
                }
                else {
                    if (n == 53 || n == -5 || n == -7) {
                        EventScript.mode = 0;
                        System.out.println("GameEvent.Quest_Pop_Description===" + EventScript.mode);
                        break;
                    }
                    if (n == 50 || n == -1) {
                        if (GameDraw.scrollLine <= 0) {
                            break;
                        }
                        GameDraw.scrollLine--;
                        break;
                    }
                    else {
                        if ((n == 56 || n == -2) && GameDraw.scrollLine + GameDraw.visibleLines < GameDraw.lineCount) {
                            GameDraw.scrollLine++;
                            break;
                        }
                        break;
                    }
                }
            }
            case 9: {
                // mode2 selects the handling. Mode 0 ignores keys, mode 1 passes every key to the
                // hero, and mode 2 runs the two-option prompt and then also forwards the key.
                if (mode2 != 0) {
                    if (mode2 == 1) {
                        this.player.onKey(n);
                        break;
                    }
                    if (mode2 == 2) {
                        if (n == -3 || n == -4 || n == 52 || n == 54) {
                            // Left and right alternate scrollX between the two options, 0 and 1.
                            scrollX = (scrollX + 1) % 2;
                        }
                        else if (n == -5 || n == 53) {
                            if (scrollX == 0) {
                                // Option 0 raises sportLevel first, so the new panel starts at the
                                // incremented level.
                                BattleManager.sportLevel++;
                                battle = new TutorialPanel(this);
                                battle.start(3, BattleManager.sportLevel);
                            }
                            else if (scrollX == 1) {
                                int n6 = 0;
                                if (BattleManager.battleMode == 0) {
                                    n6 = BattleManager.sportLevel;
                                }
                                else if (BattleManager.battleMode == 1) {
                                    // In battle mode 1 the reward is sumTo(sportLevel) rather than
                                    // the level itself. This is assumed to be the running total,
                                    // so level 4 would give 10.
                                    n6 = GameDraw.sumTo(BattleManager.sportLevel);
                                }
                                // Adds the reward as item 231 before the scene is reloaded.
                                this.findSlot(231, n6, 0);
                                battle = new TutorialPanel(this);
                                this.player.facing = 1;
                                battle.loadScene(235);
                                battle.setCameraX(GameDraw.screenWidth / 3);
                                battle.start(2, 1);
                                this.player.stats.money = this.player.stats.moneyBackup;
                            }
                        }
                        // The -7 key is the only key withheld from the hero after the prompt has
                        // handled it.
                        if (n != -7) {
                            this.player.onKey(n);
                        }
                    }
                }
                break;
            }
            case 10: {
                // Keys are handled here only when endPhase is 3. Left and right toggle subState
                // between 0 and 1.
                if (endPhase == 3) {
                    switch (n) {
                        case -3:
                        case -4:
                        case 52:
                        case 54: {
                            input.subState = (input.subState + 1) % 2;
                            break;
                        }
                        case -5:
                        case 53: {
                            // Choice 0 marks flags, records event 23, removes its slot and zeroes
                            // the map scroll, then saves before calling reset. The order matters:
                            // reset runs after the save, so the saved data is written before the
                            // state is cleared.
                            if (input.subState == 0) {
                                flags = 1;
                                this.audioPlayer.setState(23, (byte) 3);
                                this.audioPlayer.removeSlot(23);
                                this.battleManager.scrollX = 0;
                                this.saveGame();
                                this.reset();
                                break;
                            }
                            if (input.subState == 1) {
                                this.reset();
                                break;
                            }
                            break;
                        }
                    }
                    break;
                }
                break;
            }
            case 100: {
                // The * key returns to the state saved in previousState and restarts the current
                // track. Setting previousState to -1 prevents a second * press from restoring it
                // again.
                if (n == 42 && previousState != -1) {
                    state = previousState;
                    previousState = -1;
                    transition.play(SoundManager.currentTrack);
                    break;
                }
                break;
            }
            case 101: {
                keyHandler.skipLine(n);
                break;
            }
            case 102: {
                keyHandler.handleKeyPress(n);
                break;
            }
            case 200: {
                break;
            }
            case 201: {
                break;
            }
        }
    }

}
