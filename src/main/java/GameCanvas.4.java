import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {

    public int state;
    public static int mode2;

    SceneManager sceneManager;
    TutorialPanel battle;
    Hero player;
    WorldMap battleManager;
    BattleManager shop;
    Audio input;
    IntroScene keyHandler;
    EventScript audioPlayer;
    EffectBank effects = new EffectBank();

    long lastTime2;
    public int cooldown;
    int frameTimer;
    boolean running = true;

    Image[] iconImages2 = new Image[60];
    private Image[] uiImages;
    private Image[] iconImages;
    private byte[] data;
    Image cursorImage;
    short[][] portalX;
    public int lastKey;
    public int[] rankScores;
    Image[] extraIcons;
    int mapOffsetY;
    int hitCount;
    public int animCounter;
    int pendingFlag;
    public int coins;
    Image[] characterImages;

    public final void keyReleased(int keyCode) {
        switch (state) {
            case 0: break;
            case 1:
            case 2: break;
            case 3: break;
            case 4:
                player.cancelAction();
                break;
            case 5: break;
            case 8: break ;
            case 9: 
                if(GameCanvas.mode2 ==0) break;
                // In state 9 a key release cancels the hero's action only in modes 1 and 2.
                if(GameCanvas.mode2 ==1) player.cancelAction();
                else if(GameCanvas.mode2 ==2) player.cancelAction();
                
                break;
            case 100: break;
            case 101: break;
            case 102: keyHandler.tickBattle(keyCode); break;
            case 200: break;
            case 201: break;
        }
    }

    public final void run() {

        while (true) {
                // Clearing running triggers a platform request followed by app shutdown; running
                // is set back first so this block is left after one pass, and a failed request
                // still goes on to destroy the app.
                if (!this.running) {
                    try {
                        ((MIDlet)Victer_MIDlet.instance).platformRequest("http://portal.example/gamecms/go/jpgd");
                    } catch (Exception exception) {
                    }
                    this.running = true;
                    Victer_MIDlet.instance.destroyApp(true);
                    ((MIDlet)Victer_MIDlet.instance).notifyDestroyed();
                }
            
            // The frame counter wraps to zero after 299999 so it stays bounded; spareF is its low
            // two bits, cycling 0..3 every four frames.
            if(++GameDraw.spareE > 299999 ) GameDraw.spareE = 0;
            GameDraw.spareF = GameDraw.spareE & 3;
            
            // A panel that reports ready is dropped before the state switch, so state 3 skips its
            // update from then on.
            if (this.battle != null && this.battle.ready) {
                this.battle = null;
            }
            
            switch (this.state) {
                case 3:
                    if (this.battle != null) {
                        this.battle.update();
                    }
                    break;

                case 4:
                    this.player.update();
                    this.shop.update();
                    
                    if (this.cooldown > 0) {
                        this.cooldown--;
                    }

                    EventScript finetABot;

                    // Map-dependent story triggers
                    if ((finetABot = this.audioPlayer).context.state == 4 ) {
                        // With stage 0 unset, stage 0 is loaded and the hero is forced idle before
                        // any map trigger is considered.
                        if (finetABot.getState(0) == 0) {
                            finetABot.loadStage(0);
                            finetABot.context.player.returnToIdle();
                        }
                        
                        if (finetABot.context.battleManager.currentMap == 1) {
                             if (finetABot.values[0] == 1) {
                                // On map 1 this trigger fires only near either end of the scroll
                                // range, below 80 or above 1840.
                                if(finetABot.context.battleManager.scrollX < 80 || finetABot.context.battleManager.scrollX > 1840) {
                                    finetABot.loadStage(100);
                                }
                            }
                        }
                        
                        if (finetABot.context.battleManager.currentMap == 3) {
                            if (finetABot.values[1] == 1) {
                                finetABot.loadStage(101);
                            }
                        }
                        
                        if (finetABot.context.battleManager.currentMap == 126) {
                            if (finetABot.values[3] == 1) {
                                finetABot.loadStage(103);
                            }
                        }

                        if (finetABot.context.battleManager.currentMap == 9) {
                            if (finetABot.values[4] == 1) {
                                finetABot.loadStage(104);
                            }
                        }
                        
                        if (finetABot.context.battleManager.currentMap == 126) {
                             if (finetABot.values[8] == 1) {
                                finetABot.loadStage(108);
                            }
                        }
                        
                         if (finetABot.context.battleManager.currentMap == 1) {
                             if (finetABot.values[9] == 1) {
                                finetABot.loadStage(7);
                            }
                        }

                        if (finetABot.context.battleManager.currentMap == 18) {
                             if (finetABot.values[10] == 1) {
                                finetABot.loadStage(111);
                            }
                        }
                        
                        if (finetABot.context.battleManager.currentMap == 126 && finetABot.getState(10) == 1) {
                            finetABot.loadStage(115);
                        }
                        
                        if (finetABot.context.battleManager.currentMap == 2) {
                             if (finetABot.values[14] == 1) {
                                finetABot.loadStage(116);
                            }
                        }
                        
                        if (finetABot.context.battleManager.currentMap == 19) {
                             if (finetABot.values[15] == 1) {
                                finetABot.loadStage(118);
                            }
                        }
                        
                        if (finetABot.context.battleManager.currentMap == 25) {
                             if (finetABot.values[16] == 1) {
                                finetABot.loadStage(119);
                            }
                        }
                        
                         if (finetABot.context.battleManager.currentMap == 26) {
                             if (finetABot.values[17] == 1) {
                                finetABot.loadStage(120);
                            }
                        }
                         if (finetABot.context.battleManager.currentMap == 126 && finetABot.getState(13) == 1) {
                            finetABot.loadStage(13);
                         }
                         
                         if (finetABot.context.battleManager.currentMap == 2) {
                              if (finetABot.values[21] == 1) {
                                // Fires only inside the narrow scroll window 17..25.
                                if(finetABot.context.battleManager.scrollX > 16 && finetABot.context.battleManager.scrollX < 26){
                                     finetABot.loadStage(124);
                                }
                            }
                         }
                         
                         if (finetABot.context.battleManager.currentMap == 2) {
                              if (finetABot.values[23] == 1) {
                                finetABot.loadStage(126);
                            }
                         }
                         if (finetABot.context.battleManager.currentMap == 124) {
                              if (finetABot.values[24] == 1) {
                                finetABot.loadStage(127);
                            }
                         }
                         if (finetABot.context.battleManager.currentMap == 2) {
                              if (finetABot.values[25] == 1) {
                                finetABot.loadStage(128);
                            }
                         }
                         if (finetABot.context.battleManager.currentMap == 1) {
                              if (finetABot.values[26] == 1) {
                                // The scroll position must lie strictly between 570 and 630; the
                                // same window is used for stage 142 below.
                                if(finetABot.context.battleManager.getScrollPosition() > 570 && finetABot.context.battleManager.getScrollPosition() < 630)
                                finetABot.loadStage(129);
                            }
                         }
                         
                         if (finetABot.context.battleManager.currentMap == 43) {
                              if (finetABot.values[32] == 1) {
                                finetABot.loadStage(135);
                            }
                         }
                         
                         if (finetABot.context.battleManager.currentMap == 47 && finetABot.getState(20) == 1) {
                             finetABot.loadStage(137);
                         }
                         
                         if (finetABot.context.battleManager.currentMap == 38) {
                              if (finetABot.values[33] == 1) {
                                finetABot.loadStage(138);
                            }
                         }
                         if (finetABot.context.battleManager.currentMap == 124 && finetABot.getState(21) == 1) {
                            finetABot.loadStage(140);
                         }
                         
                         if (finetABot.context.battleManager.currentMap == 2) {
                              if (finetABot.values[34] == 1) {
                                finetABot.loadStage(141);
                            }
                         }
                        if (finetABot.context.battleManager.currentMap == 1) {
                              if (finetABot.values[35] == 1) {
                                if(finetABot.context.battleManager.getScrollPosition() > 570 && finetABot.context.battleManager.getScrollPosition() < 630)
                                finetABot.loadStage(142);
                            }
                         }
                         if (finetABot.context.battleManager.currentMap == 2) {
                               if (finetABot.values[38] == 1) {
                                finetABot.loadStage(145);
                            }
                         }
                        if (finetABot.context.battleManager.currentMap == 126 && finetABot.getState(23) == 1) {
                            // This trigger switches the context state to 10 instead of loading a
                            // stage.
                            finetABot.context.state = 10;
                        }

                        // Update progress of active collection tasks
                        for (int o = 0; o < 10; o++) {
                            // rankScores holds up to ten panel indices, with -1 for an empty slot;
                            // only panels of kind 2 are rechecked each frame, and the index must
                            // fall within panels.
                            if (finetABot.context.rankScores[o] != -1 && finetABot.context.audioPlayer.panels[finetABot.context.rankScores[o]].kind == 2) {
                                // Status is reset to 1 every frame before rechecking, so a panel
                                // falls back from 2 if its item counts drop below a goal.
                                finetABot.context.audioPlayer.panels[finetABot.context.rankScores[o]].status = 1;
                                // A panel counts as complete when all three requirements pass; a
                                // requirement whose need item is 0 counts as met, so progress
                                // reaches 3 with only needA set if valueA reaches goalA.
                                int progress = 0;
                                
                                finetABot.context.audioPlayer.panels[finetABot.context.rankScores[o]].valueA = finetABot.context.countItem(finetABot.context.audioPlayer.panels[finetABot.context.rankScores[o]].needA);
                                if (finetABot.context.audioPlayer.panels[finetABot.context.rankScores[o]].valueA >= finetABot.context.audioPlayer.panels[finetABot.context.rankScores[o]].goalA) {
                                    progress++;
                                }
                                if (finetABot.context.audioPlayer.panels[finetABot.context.rankScores[o]].needB != 0) {
                                    finetABot.context.audioPlayer.panels[finetABot.context.rankScores[o]].valueB = finetABot.context.countItem(finetABot.context.audioPlayer.panels[finetABot.context.rankScores[o]].needB);
                                    if (finetABot.context.audioPlayer.panels[finetABot.context.rankScores[o]].valueB >= finetABot.context.audioPlayer.panels[finetABot.context.rankScores[o]].goalB) {
                                        progress++;
                                    }
                                } else {
                                    progress++;
                                }
                                if (finetABot.context.audioPlayer.panels[finetABot.context.rankScores[o]].needC != 0) {
                                    finetABot.context.audioPlayer.panels[finetABot.context.rankScores[o]].valueC = finetABot.context.countItem(finetABot.context.audioPlayer.panels[finetABot.context.rankScores[o]].needC);
                                    if (finetABot.context.audioPlayer.panels[finetABot.context.rankScores[o]].valueC >= finetABot.context.audioPlayer.panels[finetABot.context.rankScores[o]].goalC) {
                                        progress++;
                                    }
                                } else {
                                    progress++;
                                }
                                
                                if (progress == 3) {
                                    finetABot.context.audioPlayer.panels[finetABot.context.rankScores[o]].status = 2;
                                }
                            }
                        }
                        
                        if (finetABot.values[31] == 1) {
                            if (finetABot.getState(18) == 2) {
                                finetABot.loadStage(134);
                            }
                        }
                    }
                    break;

                case 5:
                    this.audioPlayer.processEvent();
                    break;

                case 8:
                    // While input is in state 2 the hero and its companion object are frozen for
                    // this state.
                    if (this.input.state == 2) {
                    } else {
                        this.player.update();
                        this.shop.update();
                    }
                    break;
                case 9: 
                    // Mode 0 of state 9 runs no updates; keyReleased ignores the same mode.
                    if(GameCanvas.mode2 ==0) break;
                    this.player.update();
                    this.shop.update();
                    break;
                case 101:
                    this.keyHandler.advanceText();
                    break;
                case 102:
                    this.player.update();
                    this.shop.update();
                    this.keyHandler.updateTutorial();
                    break;
                case 200:
                    if (this.pendingFlag == 1) {
                        this.animCounter++;
                    }
                    break;
                default:
                    break;
            }

            // Timed effects tick only in states 4, 8 and 9; buff timers and the expiry checks run
            // in 4 and 9, the skill and effect timers in 4 and 9 but not 8.
            if (4 == this.state || 8 == this.state || 9 == this.state) {
                if (this.state == 4 || this.state == 9) {
                    // A buff counts down only while both its value and timer are non-zero; on
                    // reaching zero both are cleared and the hero flags are recomputed.
                    if (this.player.stats.buffAValue != 0 && this.player.stats.buffATimer != 0) {
                        this.player.stats.buffATimer--;
                        if (this.player.stats.buffATimer == 0) {
                            this.player.stats.buffAValue = 0;
                            this.player.stats.buffATimer = 0;
                            this.refreshHeroFlags();
                        }
                    }
                    if (this.player.stats.buffBValue != 0 && this.player.stats.buffBTimer != 0) {
                        this.player.stats.buffBTimer--;
                        if (this.player.stats.buffBTimer == 0) {
                            this.player.stats.buffBValue = 0;
                            this.player.stats.buffBTimer = 0;
                            this.refreshHeroFlags();
                        }
                    }
                    // Expiry times are compared against the time elapsed since lastTime2; once
                    // that elapsed time reaches the stored value it is cleared, and 0 means no
                    // expiry.
                    if (this.player.stats.expireA != 0L && this.player.stats.expireA - (System.currentTimeMillis() - this.lastTime2) <= 0L) {
                        this.player.stats.expireA = 0L;
                    }
                    if (this.player.stats.expireB != 0L && this.player.stats.expireB - (System.currentTimeMillis() - this.lastTime2) <= 0L) {
                        this.player.stats.expireB = 0L;
                    }
                    if (this.player.spareH != 0) {
                        this.player.spareH--;
                    }
                }

                if (8 != this.state) {
                    
                    if ((this.player).skillTimer != 0) {
                        this.player.skillTimer--;
                        if (this.player.skillTimer == 0) {
                            this.player.game.drawStatus();
                        }
                    }
                    if ((this.player).buffTimerJ != 0) {
                        this.player.buffTimerJ--;
                        if (this.player.buffTimerJ == 0) {
                            this.player.game.drawStatus();
                        }
                    }
                    if ((this.player).buffTimerK != 0) {
                        this.player.buffTimerK--;
                        if (this.player.buffTimerK == 0) {
                            this.player.game.drawStatus();
                        }
                    }

                    Hero hero;
                    // A non-zero timer sets flag 2, and zero sets flag 1; the clamp keeps a
                    // negative timer from going further below zero.
                    if ((hero = this.player).game.effects.timerA != 0) {
                        hero.game.effects.timerA--;
                        if (hero.game.effects.timerA < 0) {
                            hero.game.effects.timerA = 0;
                        }
                        hero.game.effects.flagA = 2;
                    } else {
                        hero.game.effects.flagA = 1;
                    }
                    // Hotkeys form a 3x2 grid walked as n>>1 and n%2; a slot holding 1000 plus the
                    // skill id mirrors this timer into skillTable, so id 31 pairs with timerA
                    // here.
                    for (int n = 0; n < 6; ++n) {
                        if (hero.hotkeys[n >> 1][n % 2] - 1000 == 31) {
                            hero.skillTable[n >> 1][n % 2] = hero.game.effects.timerA;
                        }
                    }

                    if ((hero = this.player).game.effects.timerB != 0) {
                        hero.game.effects.timerB--;
                        if (hero.game.effects.timerB < 0) {
                            hero.game.effects.timerB = 0;
                        }
                        hero.game.effects.flagB = 2;
                    } else {
                        hero.game.effects.flagB = 1;
                    }
                    for (int n = 0; n < 6; ++n) {
                        if (hero.hotkeys[n >> 1][n % 2] - 1000 == 6) {
                            hero.skillTable[n >> 1][n % 2] = hero.game.effects.timerB;
                        }
                    }

                    if ((hero = this.player).game.effects.timerC != 0) {
                        hero.game.effects.timerC--;
                        if (hero.game.effects.timerC < 0) {
                            hero.game.effects.timerC = 0;
                        }
                        hero.game.effects.flagC = 2;
                    } else {
                        hero.game.effects.flagC = 1;
                    }
                    for (int n = 0; n < 6; ++n) {
                        if (hero.hotkeys[n >> 1][n % 2] - 1000 == 19) {
                            hero.skillTable[n >> 1][n % 2] = hero.game.effects.timerC;
                        }
                    }

                    if ((hero = this.player).game.effects.timerD != 0) {
                        hero.game.effects.timerD--;
                        if (hero.game.effects.timerD < 0) {
                            hero.game.effects.timerD = 0;
                        }
                        hero.game.effects.flagD = 2;
                    } else {
                        hero.game.effects.flagD = 1;
                    }
                    for (int n = 0; n < 6; ++n) {
                        if (hero.hotkeys[n >> 1][n % 2] - 1000 == 9) {
                            hero.skillTable[n >> 1][n % 2] = hero.game.effects.timerD;
                        }
                    }

                }
            }

            this.repaint();
            try {
                // The frame delay is LookupTables.frameDelay*30+10 ms, e.g. a delay of 2 gives 70
                // ms; an interrupt just shortens one frame.
                Thread.sleep(LookupTables.frameDelay * 30 + 10);
            }
            catch (InterruptedException interruptedException) {
            }
        }
    }

    public final int drawNumberAlpha(int n4, long n5, int n6, int n7, int n8, int n9, int n10, int n11) {
        int max = 0;
        // The digit count is at least the decimal length of n5 and grows to n6 when that is
        // larger, so extra leading positions draw as zero glyphs; a negative n5 also counts its
        // minus sign here.
        n6 = GameDraw.max(n6, new StringBuffer().append(n5).toString().length());
        for (int i = 0; i < n6; i++) {
            // Digit i counted from the right: (n5 % 10^(i+1)) / 10^i, e.g. n5=473, i=1 gives 73/10
            // = 7; n4 picks a glyph set of ten images, so index = n4*10 + digit and iconImages2
            // (60 slots) allows n4 from 0 to 5.
            int n12 = n4 * 10 + (int) ((n5 % powerOf10(10, i + 1)) / powerOf10(10, i));
            max += this.iconImages2[n12].getWidth() + 1;
        }
        // Each glyph adds its width plus one pixel of spacing; dropping the last gap gives the
        // total width, e.g. three glyphs 7 px wide give 3*8-1 = 23.
        --max;
        int n14 = max;
        // Bit 8 draws right-aligned: digits go right to left from n7, starting with the lowest,
        // using anchor 24, and the method returns before the centring or left-to-right paths below
        // run.
        if ((n10 & 8) == 8) {
            int n15 = 0;
            for (int j = 0; j < n6; j++) {
                int n17 = 10 * n4 + (int) ((n5 % powerOf10(10, j + 1)) / powerOf10(10, j));
                GameDraw.drawImageAlpha(this.iconImages2[n17], n7 + n15, n8, 24, n11);
                n15 -= this.iconImages2[n17].getWidth() + 1;
            }
            return n14;
        }
        // Bit 1 centres the number on n7 by moving the start left by half the total width, e.g. 23
        // px moves it 11.
        if ((n10 & 1) == 1) {
            n7 -= max >> 1;
        }
        int n19 = 0;
        for (int k = 0; k < n6; k++) {
            // Left-to-right drawing takes the highest digit first: position k maps to 10^(n6-k-1),
            // e.g. n6=3 and k=0 reads the hundreds digit.
            int n21 = 10 * n4 + (int) ((n5 % powerOf10(10, n6 - k)) / powerOf10(10, n6 - k - 1));
            GameDraw.drawImageAlpha(this.iconImages2[n21], n7 + n19, n8, 20, n11);
            n19 += this.iconImages2[n21].getWidth() + 1;
        }
        return n14;

    }

    public final int drawNumber(int n4, long n5, int n6, int n7, int n8, int n9, int n10, int n11) {
        int max = 0;
        // Unlike drawNumberAlpha, the passed n6 is ignored and the count is just the length of n5
        // (minimum one); glyphs butt together with no spacing pixel and are drawn at full alpha
        // 255.
        n6 = GameDraw.max(1, new StringBuffer().append(n5).toString().length());
        for (int i = 0; i < n6; i++) {
            int n13 = 10 * n4 + (int) ((n5 % powerOf10(10, i + 1)) / powerOf10(10, i));
            max += this.iconImages2[n13].getWidth();
        }
        int n12 = max;
        if ((n10 & 8) == 8) {
            int n13 = 0;
            for (int j = 0; j < n6; j++) {
                int n15 = 10 * n4 + (int) ((n5 % powerOf10(10, j + 1)) / powerOf10(10, j));
                GameDraw.drawImageAlpha(this.iconImages2[n15], n7 + n13, n8, 24, 255);
                n13 -= this.iconImages2[n15].getWidth();
            }
            return n12;
        }
        if ((n10 & 1) == 1) {
            n7 -= max >> 1;
        }
        int n17 = 0;
        for (int k = 0; k < n6; k++) {
            int n19 = 10 * n4 + (int) ((n5 % powerOf10(10, n6 - k)) / powerOf10(10, n6 - k - 1));
            GameDraw.drawImageAlpha(this.iconImages2[n19], n7 + n17, n8, 20, 255);
            n17 += this.iconImages2[n19].getWidth();
        }
        return n12;

    }

    // Returns 10 raised to the given exponent; the base argument is not used.
    private static int powerOf10(int base, int exponent) {
        if (exponent == 0) {
            return 1;
        }
        long result = 1L;
        for (int i = 0; i < exponent; i++) {
            result *= 10L;
        }
        return (int) result;
    }

    public final void loadImages() {
        this.uiImages = new Image[38];
        this.iconImages = new Image[9];
        int i;
        for (i = 0; i < this.uiImages.length; i++) {
            // UI images ui0..ui37 are each loaded, then indices 14 to 23 are passed once more
            // through passImage.
            this.uiImages[i] = GameDraw.loadImage(new StringBuffer().append("UI/ui").append(i).toString());
            if (i != 14) {
                if (i == 15 || i == 18 || i == 21) {
                    this.uiImages[i] = GameDraw.passImage(this.uiImages[i]);
                } else if (i == 16 || i == 19 || i == 22) {
                    this.uiImages[i] = GameDraw.passImage(this.uiImages[i]);
                } else if (i == 17 || i == 20 || i == 23) {
                    this.uiImages[i] = GameDraw.passImage(this.uiImages[i]);
                }
            } else {
                this.uiImages[i] = GameDraw.passImage(this.uiImages[i]);
            }
        }
        for (i = 0; i < this.iconImages2.length; i++) {
            // Only empty slots are filled, so images already present in iconImages2 are kept
            // across calls.
            if (this.iconImages2[i] == null) {
                this.iconImages2[i] = GameDraw.loadImage(new StringBuffer().append("num").append(i).toString());
            }
        }
        for (i = 0; i < this.iconImages.length; i++) {
            if (this.iconImages[i] == null) {
                this.iconImages[i] = GameDraw.loadImage(new StringBuffer().append("W_ICON/w_icon_").append(i).toString());
            }
        }
    }
}
