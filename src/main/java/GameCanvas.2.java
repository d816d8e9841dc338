import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public int state;
    IntroScene introScreen;
    private int endPhase = 0;
    private int endTimer = 0;
    private int endScroll = 0;

    public static int mode2;

    MenuScreen hud;
    TutorialPanel battle;
    Hero player;
    WorldMap battleManager;
    BattleManager shop;
    Audio input;
    StoryScene keyHandler;
    SoundManager transition;

    EventScript audioPlayer;
    EffectBank effects = new EffectBank();
    public Image[] images;

    long lastTime;
    long lastTime2;

    public boolean exiting;

    private Font font;
    int frame;
    private int scrollX;
    private int previousState;

    private byte[] buffer;

    Image[] arrowImages;
    public int animCounter;

    int selectedRow;
    int selectedColumn;
    int pageIndex;
    int subPhase;

    protected final void paint(Graphics g) {
        // The Graphics from the first paint call is cached in Gfx.graphics and the small system
        // font is set on it only then, so every later frame draws through that first Graphics
        // object.
        if (Gfx.graphics == null) {
            this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(font);
            Gfx.graphics = g;
        }
        // 背景填成黑色
        Gfx.graphics.setColor(0x000000);
        Gfx.graphics.fillRect(0, 0, Gfx.width, Gfx.height);
        System.out.println("MainState=" + this.state);
        int _scrollX; // case 200 中 boss 相对地图滚动位置的横坐标
        switch (this.state) {
        case 0: { // 显示开场动画
            IntroScene introRef = this.introScreen;
            Graphics gfx = Gfx.graphics;
            IntroScene intro = introRef;
            // Below 40, loadState is never advanced here, so the title and logo stay on screen
            // until other code raises it. From 40 on, each paint adds one, so each later threshold
            // is a count of frames.
            if (introRef.loadState < 40) {
                Graphics graphics = gfx;
                IntroScene introAlias = intro;
                graphics.setColor(0);
                graphics.fillRect(0, 0, introAlias.screenWidth,
                        introAlias.screenHeight);
                graphics.drawImage(introAlias.titleImage,
                        introAlias.screenWidth / 8 - 28,
                        introAlias.screenHeight / 8 - 10, 0);
                Graphics graphics2 = gfx;
                IntroScene introAlias2 = intro;
                graphics2.drawImage(introAlias2.logoFrames[0],
                        introAlias2.focusX - introAlias2.logoFrames[0].getWidth()
                                / 2, introAlias2.screenHeight - 56, 20);
                graphics2.drawImage(introAlias2.logoFrames[1],
                        introAlias2.focusX - introAlias2.logoFrames[1].getWidth()
                                / 2, introAlias2.screenHeight - 100, 20);
                return;
            }
            intro.running = false;
            intro.loadState++;
            gfx.drawImage(intro.backgroundImage, intro.focusX, intro.focusY, 3);
            if (intro.loadState < 55) {
                gfx.drawImage(intro.backgroundFrames[0], intro.focusX
                        - intro.backgroundFrames[0].getWidth() - 2,
                        intro.focusY + 12, 3);
                gfx.drawImage(intro.backgroundFrames[1], intro.focusX + 2,
                        intro.focusY + 12, 3);
                gfx.drawImage(intro.backgroundFrames[2], intro.focusX
                        + intro.backgroundFrames[2].getWidth() + 6,
                        intro.focusY + 12, 3);
                return;
            }
            if (intro.loadState < 75) {
                gfx.drawImage(intro.effectFrames[intro.modeStand], intro.focusX
                        - intro.effectFrames[0].getWidth() - 2,
                        intro.focusY + 12, 3);
                gfx.drawImage(intro.effectFrames[intro.modeWalk], intro.focusX + 2,
                        intro.focusY + 12, 3);
                gfx.drawImage(intro.effectFrames[intro.modeAttack],
                        intro.focusX + intro.effectFrames[0].getWidth() + 6,
                        intro.focusY + 12, 3);
                // Each of the three effect frame indexes cycles 0, 1, 2, 0, so every effectFrames
                // array used here needs at least three entries.
                intro.modeStand = (intro.modeStand + 1) % 3;
                if (intro.modeStand == 0) {
                    intro.modeStand = 0;
                }
                intro.modeWalk = (intro.modeWalk + 1) % 3;
                if (intro.modeWalk == 0) {
                    intro.modeWalk = 0;
                }
                intro.modeAttack = (intro.modeAttack + 1) % 3;
                if (intro.modeAttack == 0) {
                    intro.modeAttack = 0;
                    return;
                }
                return;
            }
            if (intro.loadState < 95) {
                gfx.drawImage(intro.backgroundFrames[3], intro.focusX
                        - intro.backgroundFrames[3].getWidth() - 3,
                        intro.focusY + 12, 3);
                gfx.drawImage(intro.backgroundFrames[0], intro.focusX + 2,
                        intro.focusY + 12, 3);
                gfx.drawImage(intro.backgroundFrames[4], intro.focusX
                        + intro.backgroundFrames[4].getWidth() + 7,
                        intro.focusY + 12, 3);
                return;
            }
            // At 95 the intro images are dropped and System.gc() is requested before state 1, so
            // the menu does not load while they are still held.
            if (intro.loadState >= 95) {
                // 释放开场图片并进入下一状态
                IntroScene introAlias = intro;
                intro.backgroundImage = null;
                introAlias.backgroundFrames = null;
                introAlias.effectFrames = null;
                System.gc();
                intro.engine.transition.play(0);
                intro.engine.state = 1;
                return;
            }
            return;
        }
        case 1:
        case 2:
            this.hud.render(); // 绘制菜单
            break;
        case 3: {
            if (this.battle != null) {
                this.battle.draw();
                break;
            } else {
                break;
            }
        }
        case 4:
        case 8:
        case 9: {
            if (this.state == 9) {
                // mode2 0 plays a short arrow cue: frames 0 to 11 show arrowImages[1] and frames
                // 12 to 22 show arrowImages[0]. At frame 23 mode2 becomes 1, but frame keeps
                // counting, so a later mode2 of 0 would not replay the cue unless frame is reset.
                if (mode2 == 0) {
                    this.battleManager.drawTiles();
                    this.player.render();
                    this.drawHud();
                    if (frame < 12) {
                        Gfx.drawImageAlpha(arrowImages[1], Gfx.width / 2, 80, 17, 255);

                    } else if (frame < 23) {
                        Gfx.drawImageAlpha(arrowImages[0], Gfx.width / 2, 80, 17, 255);
                    } else if (frame == 23) {
                        mode2 = 1;
                    }
                    frame++;
                    return;
                }

                else if (mode2 == 2) {

                    this.battleManager.drawTiles();
                    this.player.render();
                    this.shop.render();
                    this.drawHud();
                    this.input.setPosition(0);
                    // The rotated pointer image is loaded only the first time it is needed and
                    // then stays cached in arrowImages[4].
                    if (arrowImages[4] == null) {
                        arrowImages[4] = Gfx.loadImage("UI/w_ui_55");
                    }
                    // scrollX chooses one of the pointer slots, 86 pixels apart. For example, 0
                    // gives spareC - 66 and 1 gives spareC + 20.
                    Gfx.drawRotatedImage(arrowImages[4],
                            Gfx.spareC - 66 + 86 * scrollX, Gfx.spareD + 42 + 8, 6, 20,
                            255);
                    return;
                } else if (mode2 == 3) {
                    this.battleManager.drawTiles();
                    this.player.render();
                    this.shop.render();
                    this.drawHud();
                    this.input.setPosition(0);
                    return;

                }

            }

            if (this.exiting) {
                Gfx.fillAlphaRect(0, 0, 0, Gfx.width, Gfx.height, 255);
                this.player.render(); // 渲染角色
                this.drawShopMenu();
            } else {
                this.battleManager.drawTiles();
                if (this.battleManager.imapVisible != 0
                        || this.battleManager.imapFading != 0) {
                    this.battleManager.drawImapBanner();
                } else {
                    this.battleManager.drawDirections();
                }

                this.shop.render();

                this.drawHud();
                this.drawItemInfo();

                // 按地图绘制方向提示
                if (this.audioPlayer.getState(0) != 3) {
                    switch (this.battleManager.currentMap) {
                    case 1: {

                        if (this.battleManager.hoverTimer > 0
                                && this.battleManager.getDirectionIndex() == 0) {

                            // Hint arrows follow a 24-frame cycle on Gfx.spareE. Frames 0 to 5
                            // show one arrow, 6 to 11 show two, 12 to 17 show three, and 18 to 23
                            // show none. Each added arrow sits 20 pixels further along and gets
                            // the next index in the last argument.
                            if (Gfx.spareE % 24 <= 5) {
                                this.drawCursor(3, -10, -55, 0, 0);
                            } else if (Gfx.spareE % 24 <= 11) {
                                this.drawCursor(3, -10, -75, 0, 0);
                                this.drawCursor(3, -10, -55, 0, 1);
                            } else if (Gfx.spareE % 24 <= 17) {
                                this.drawCursor(3, -10, -95, 0, 0);
                                this.drawCursor(3, -10, -75, 0, 1);
                                this.drawCursor(3, -10, -55, 0, 2);
                            }
                        }
                        else if (this.battleManager.scrollX < 1037
                                && this.battleManager.scrollX
                                        + this.player.heroSprite.getX() > 153) {
                            System.out.println("<<<<<<<<<<");
                            if (Gfx.spareE % 24 <= 5) {
                                this.drawCursor(0, 0, -60, 0, 0);
                            } else if (Gfx.spareE % 24 <= 11) {
                                this.drawCursor(0, -20, -60, 0, 0);
                                this.drawCursor(0, 0, -60, 0, 1);
                            } else if (Gfx.spareE % 24 <= 17) {
                                this.drawCursor(0, -40, -60, 0, 0);
                                this.drawCursor(0, -20, -60, 0, 1);
                                this.drawCursor(0, 0, -60, 0, 2);
                            }
                        } else {
                            if (Gfx.spareE % 24 <= 5) {
                                this.drawCursor(1, -20, -60, 0, 0);
                            } else if (Gfx.spareE % 24 <= 11) {
                                this.drawCursor(1, 0, -60, 0, 0);
                                this.drawCursor(1, -20, -60, 0, 1);
                            } else if (Gfx.spareE % 24 <= 17) {
                                this.drawCursor(1, 20, -60, 0, 0);
                                this.drawCursor(1, 0, -60, 0, 1);
                                this.drawCursor(1, -20, -60, 0, 2);
                            }
                        }

                        break;
                    }
                    case 2: {

                        if (this.battleManager.hoverTimer > 0
                                && this.battleManager.getDirectionIndex() == 0) {

                            if (Gfx.spareE % 24 <= 5) {
                                this.drawCursor(3, -10, -55, 0, 0);
                            } else if (Gfx.spareE % 24 <= 11) {
                                this.drawCursor(3, -10, -75, 0, 0);
                                this.drawCursor(3, -10, -55, 0, 1);
                            } else if (Gfx.spareE % 24 <= 17) {
                                this.drawCursor(3, -10, -95, 0, 0);
                                this.drawCursor(3, -10, -75, 0, 1);
                                this.drawCursor(3, -10, -55, 0, 2);
                            }
                        }
                        // 地图按 1920 循环
                        else if ((this.battleManager.scrollX
                                + this.player.heroSprite.getX()) % 1920 < 1020
                                && (this.battleManager.scrollX
                                        + this.player.heroSprite.getX()) % 1920 > 120) {
                            System.out.println("<<<<<<<<<<");
                            if (Gfx.spareE % 24 <= 5) {
                                this.drawCursor(0, 0, -60, 0, 0);
                            } else if (Gfx.spareE % 24 <= 11) {
                                this.drawCursor(0, -20, -60, 0, 0);
                                this.drawCursor(0, 0, -60, 0, 1);
                            } else if (Gfx.spareE % 24 <= 17) {
                                this.drawCursor(0, -40, -60, 0, 0);
                                this.drawCursor(0, -20, -60, 0, 1);
                                this.drawCursor(0, 0, -60, 0, 2);
                            }
                        }
                        else {
                            if (Gfx.spareE % 24 <= 5) {
                                this.drawCursor(1, -20, -60, 0, 0);
                            } else if (Gfx.spareE % 24 <= 11) {
                                this.drawCursor(1, 0, -60, 0, 0);
                                this.drawCursor(1, -20, -60, 0, 1);
                            } else if (Gfx.spareE % 24 <= 17) {
                                this.drawCursor(1, 20, -60, 0, 0);
                                this.drawCursor(1, 0, -60, 0, 1);
                                this.drawCursor(1, -20, -60, 0, 2);
                            }
                        }

                        break;
                    }

                    case 124: {

                        // A focused NPC with id 4 replaces the direction hints with a single
                        // static cursor.
                        if (NpcState.focusedNpcId == 4) {
                            this.drawCursor(6, -10, -55, 0, 0);
                        } else if (this.player.facing == 0) {
                            // Facing 0 shows arrows only when the scroll is at least 220 or at
                            // most 150. Facing 1 uses below 220 and at least 300. Scroll values
                            // between those bounds draw no hint.
                            if (this.battleManager.scrollX >= 220) {
                                if (Gfx.spareE % 24 <= 5) {
                                    this.drawCursor(0, 0, -60, 0, 0);
                                } else if (Gfx.spareE % 24 <= 11) {
                                    this.drawCursor(0, -20, -60, 0, 0);
                                    this.drawCursor(0, 0, -60, 0, 1);
                                } else if (Gfx.spareE % 24 <= 17) {
                                    this.drawCursor(0, -40, -60, 0, 0);
                                    this.drawCursor(0, -20, -60, 0, 1);
                                    this.drawCursor(0, 0, -60, 0, 2);
                                }
                            } else if (this.battleManager.scrollX <= 150) {
                                if (Gfx.spareE % 24 <= 5) {
                                    this.drawCursor(1, -20, -60, 0, 0);
                                } else if (Gfx.spareE % 24 <= 11) {
                                    this.drawCursor(1, 0, -60, 0, 0);
                                    this.drawCursor(1, -20, -60, 0, 1);
                                } else if (Gfx.spareE % 24 <= 17) {
                                    this.drawCursor(1, 20, -60, 0, 0);
                                    this.drawCursor(1, 0, -60, 0, 1);
                                    this.drawCursor(1, -20, -60, 0, 2);
                                }
                            }
                        } else if (this.player.facing == 1) {
                            if (this.battleManager.scrollX < 220) {
                                if (Gfx.spareE % 24 <= 5) {
                                    this.drawCursor(1, -20, -60, 0, 0);
                                } else if (Gfx.spareE % 24 <= 11) {
                                    this.drawCursor(1, 0, -60, 0, 0);
                                    this.drawCursor(1, -20, -60, 0, 1);
                                } else if (Gfx.spareE % 24 <= 17) {
                                    this.drawCursor(1, 20, -60, 0, 0);
                                    this.drawCursor(1, 0, -60, 0, 1);
                                    this.drawCursor(1, -20, -60, 0, 2);
                                }
                            } else if (this.battleManager.scrollX >= 300) {
                                if (Gfx.spareE % 24 <= 5) {
                                    this.drawCursor(0, 0, -60, 0, 0);
                                } else if (Gfx.spareE % 24 <= 11) {
                                    this.drawCursor(0, -20, -60, 0, 0);
                                    this.drawCursor(0, 0, -60, 0, 1);
                                } else if (Gfx.spareE % 24 <= 17) {
                                    this.drawCursor(0, -40, -60, 0, 0);
                                    this.drawCursor(0, -20, -60, 0, 1);
                                    this.drawCursor(0, 0, -60, 0, 2);
                                }
                            }
                        }
                        break;
                    }

                    }
                }
            }


            if (this.exiting == true) {
                Gfx.fillAlphaRect(0, 0, 0, Gfx.width, Gfx.height, 255);
                this.player.render(); // 渲染角色
                this.drawShopMenu();

            }

            // This block runs only in state 8. The input object's own state picks idle, hold or
            // fade, and a nonzero EventScript.mode is then applied to it.
            if (this.state == 8) {
                if (this.input.state == 0) {
                    this.input.startIdle();
                } else if (this.input.state == 3) {
                    this.input.startHold();
                } else if (this.input.state == 2) {
                    this.input.startFade();
                }

                if (EventScript.mode != 0) {
                    this.input.apply(EventScript.mode2, EventScript.mode);
                }
            }

            // A pending input result is finished here, and paint ends for this frame.
            if (this.input.pending != 0) {
                this.input.finish();
                return;
            }
            break;
        }
        case 5:
            this.audioPlayer.render();
            return;
        case 6:
            return;
        case 7:
            return;
        case 10: // 通关后的结局画面
            if (endPhase == 0) {
                this.battleManager.drawTiles();
                this.player.render();
                int alpha = 0;
                // Every branch below 8 gives full opacity. endTimer 8 leaves alpha at 0, and
                // reaching 9 moves to the credits on map 3 with the scroll reset.
                if (endTimer < 2) {
                    alpha = 255;
                } else if (endTimer < 4) {
                    alpha = 255;
                } else if (endTimer < 6) {
                    alpha = 255;
                } else if (endTimer < 8) {
                    alpha = 255;
                } else if (endTimer == 9) {
                    endPhase = 1;
                    this.battleManager.loadMap(3);
                    this.battleManager.scrollX = 0;
                }
                // endTimer advances only on even spareE values, so each step lasts about two
                // frames.
                if (Gfx.spareE % 2 == 0) {
                    endTimer++;
                }
                Gfx.fillAlphaRect(0, 0, 0, Gfx.width, Gfx.height, alpha);
                return;
            }
            if (endPhase == 1) {
                this.battleManager.drawTiles();
                Gfx.fillAlphaRect(0, 0, 0, Gfx.width, Gfx.height, 255);
                Gfx.fillAlphaRect(0, 0, 0, Gfx.width, 30, 255);
                Gfx.fillAlphaRect(0, 0, Gfx.height - 30, Gfx.width, 30, 255);
                // Text is clipped to the band from y 30 to y 290, between the two 30-pixel black
                // bars.
                Gfx.setClip(0, 30, Gfx.width, 260);
                // 向上滚动的字幕
                for (int i = 0; i < Strings.endCredits.length; i++) {
                    // Line i is drawn at height - endScroll + i * (fontHeight + 2), so the whole
                    // block moves up one pixel per frame, with lines fontHeight + 2 apart.
                    Gfx.drawText(Strings.endCredits[i], 0xffffff,
                            (Gfx.width - Gfx.stringWidth(Strings.endCredits[i])) / 2,
                            Gfx.height - endScroll + i * (Gfx.fontHeight() + 2), 20, 255);
                }
                Gfx.setClip(0, 0, Gfx.width, Gfx.height);
                // The background scrolls 6 pixels per frame. Past 1680 it moves to the next map
                // and wraps from 5 back to 3, so maps 3, 4 and 5 repeat behind the credits.
                this.battleManager.scrollX += 6;
                endScroll++;
                System.out.println("GameEndY==" + endScroll);
                if (this.battleManager.scrollX > 1680) {
                    this.battleManager.loadMap(this.battleManager.currentMap + 1 > 5 ? 3
                            : this.battleManager.currentMap + 1);
                    this.battleManager.scrollX = 0;
                }
                // After 534 frames of scrolling, the credits end: map 126 is loaded and endTimer
                // restarts for the message phase.
                if (endScroll > 533) {
                    endPhase = 2;
                    this.battleManager.loadMap(126);
                    endTimer = 0;
                    return;
                }
                break;
            }
            if (endPhase == 2) {
                Gfx.fillAlphaRect(0, 0, 0, Gfx.width, Gfx.height, 255);
                Gfx.setColor(0xffffff);
                Gfx.drawString("\u7f6a\u6076\u4e4b\u57ce-\u6b7b\u4ea1\u9634\u5f71",
                        (Gfx.width - Gfx.stringWidth("\u7f6a\u6076\u4e4b\u57ce-\u6b7b\u4ea1\u9634\u5f71")) / 2, 80, 20);
                Gfx.drawString("\u6e38\u620f\u7ed3\u675f",
                        (Gfx.width - Gfx.stringWidth("\u6e38\u620f\u7ed3\u675f")) / 2, 110, 20);
                Gfx.drawString("\u656c\u8bf7\u671f\u5f85--", 50, 220, 20);
                Gfx.drawString("\u7f6a\u6076\u4e4b\u57ceII-\u9ed1\u6697\u795e\u6bbf", 75, 240, 20);
                // The message stays up for about 151 frames before phase 3 asks about saving.
                if (endTimer > 150) {
                    endPhase = 3;
                }
                endTimer++;
                return;
            }
            if (endPhase == 3) {
                Gfx.fillAlphaRect(0, 0, 0, Gfx.width, Gfx.height, 255);
                Gfx.setColor(0xffffff);
                Gfx.drawString("\u8bfb\u53d6\u901a\u5173\u5b58\u6863\u53ef\u4ee5\u8fdb\u884c\u65e0\u9650",
                        (Gfx.width - Gfx.stringWidth("\u8bfb\u53d6\u901a\u5173\u5b58\u6863\u53ef\u4ee5\u8fdb\u884c\u65e0\u9650")) / 2,
                        80, 20);
                Gfx.drawString("\u6a21\u5f0f\uff0c\u7ee7\u7eed\u4eab\u53d7\u6e38\u620f\u4e50\u8da3\u3002",
                        (Gfx.width - Gfx.stringWidth("\u6a21\u5f0f\uff0c\u7ee7\u7eed\u4eab\u53d7\u6e38\u620f\u4e50\u8da3\u3002")) / 2,
                        110, 20);
                this.input.showPrompt("\u662f\u5426\u4fdd\u5b58\u901a\u5173\u5b58\u6863!", 0xffffff, 1, 1);
                if (this.input.pending != 0) {
                    this.input.finish();
                }
            }
            break;
        case 100: // 暂停画面
            Gfx.setClip(0, 0, Gfx.width, Gfx.height);
            Gfx.fillAlphaRect(0, 0, 0, Gfx.width, Gfx.height, 255);
            Gfx.drawText("\u6309'*'\u952e\u7ee7\u7eed!", 0xffffff,
                    (Gfx.width - Gfx.stringWidth("\u6309'*'\u952e\u7ee7\u7eed!")) / 2,
                    (Gfx.height - Gfx.fontHeight()) / 2, 0, 255);
            return;
        case 101: {
            this.battleManager.drawTiles();
            this.keyHandler.renderStory();
            return;
        }
        case 102: {
            this.battleManager.drawTiles();
            this.battleManager.drawDirections();
            this.shop.render();

            this.drawHud();

            if (this.state == 8) {
                if (this.input.state == 0) {
                    this.input.startIdle();
                } else if (this.input.state == 3) {
                    this.input.startHold();
                } else if (this.input.state == 2) {
                    this.input.startFade();
                }
            }

            this.keyHandler.renderTutorial();

            if (this.input.pending != 0) {
                this.input.finish();
                return;
            }
            break;
        }
        case 200:
        {
            // This is the boss x in screen space. A value below -1680 is wrapped by 1920, so -1700
            // becomes 220, which keeps the boss on screen across the map seam.
            _scrollX = this.shop.monsters[0].sprite
                    .getX()
                - this.battleManager.scrollX;
            if (_scrollX < -1680) {
                _scrollX += 1920;
            }
            this.battleManager.drawTiles();
            this.battleManager.drawDirections();

            // The hit-number and spark arrays are read with fixed lengths of 20 and 5. Null slots
            // are skipped.
            for (int i = 0; i < 20; i++) {
                if (this.shop.hitNumbers[i] != null) {
                    this.shop.hitNumbers[i].draw();
                }
            }
            for (int j = 0; j < 5; j++) {
                if (this.shop.sparks[j] != null) {
                    this.shop.sparks[j].draw();
                }
            }

            int _monstDrawX = _scrollX;
            switch (this.subPhase) {
            case 0:
                // 地图与主角朝相反方向各移动 10
                if (this.selectedRow >= 1440) {
                    this.battleManager.scroll(-10);
                    this.player.heroSprite.move(10, 0);
                } else {
                    this.battleManager.scroll(10);
                    this.player.heroSprite.move(-10, 0);
                }
                // selectedColumn counts pixels panned so far, 10 per frame. Once it passes
                // selectedRow, the boss reveal starts.
                this.selectedColumn = this.selectedColumn + 10;
                if (this.selectedColumn > this.selectedRow) {
                    this.subPhase = 1;
                }
                // The intro boss image shows only while animCounter is between 0 and 40.
                // animCounter is not advanced in this method.
                if (this.animCounter >= 0 && this.animCounter <= 40
                        && this.subPhase <= 1) {
                    Gfx.drawImageAlpha(this.shop.bossImages[0],
                            Gfx.spareC, Gfx.spareD - 70,
                            3, 255);
                }
                break;
            case 1:
                if (this.animCounter >= 0) {
                    Gfx.drawImageAlpha(this.shop.bossImages[1],
                            _monstDrawX, 245,
                            3, 255);
                }

                if (this.animCounter >= 5 && this.animCounter <= 50) {
                    Gfx.drawImageAlpha(this.shop.bossImages[2],
                            _monstDrawX, 245,
                            3, 255);
                }
                if (this.animCounter > 70) {
                    this.subPhase = 2;
                }

                if (this.animCounter >= 0 && this.animCounter <= 40
                        && this.subPhase <= 1) {
                    Gfx.drawImageAlpha(this.shop.bossImages[0],
                            Gfx.spareC, Gfx.spareD - 70,
                            3, 255);
                }
                break;

            case 2:
                // 地图与主角移回原处
                if (this.selectedRow >= 1440) {
                    this.battleManager.scroll(10);
                    this.player.heroSprite.move(-10, 0);
                } else {
                    this.battleManager.scroll(-10);
                    this.player.heroSprite.move(10, 0);
                }
                this.pageIndex = this.pageIndex + 10;
                if (this.pageIndex > this.selectedRow) {
                    // On maps 12, 18, 27 and 47, a set story flag loads a follow-up stage instead
                    // of returning to play. The counters are then left unreset here.
                    if(this.battleManager.currentMap==12){
                        if(this.audioPlayer.values[5]==1){

                            this.audioPlayer.loadStage(105);
                            break;
                        }
                    }
                    if(this.battleManager.currentMap==18){
                        if(this.audioPlayer.values[11]==1){

                            this.audioPlayer.loadStage(112);
                            break;
                        }
                    }
                    if(this.battleManager.currentMap==27){
                        if(this.audioPlayer.values[18]==1){

                            this.audioPlayer.loadStage(121);
                            break;
                        }
                    }
                    if(this.battleManager.currentMap==47){
                        if(this.audioPlayer.values[36]==1){

                            this.audioPlayer.loadStage(143);
                            break;
                        }
                    }
                    // Returning to state 4 clears every pan and animation counter so the next boss
                    // intro starts from zero.
                    this.state = 4;

                    this.subPhase = 0;
                    this.selectedRow = 0;
                    this.selectedColumn = 0;
                    this.pageIndex = 0;
                    this.animCounter = 0;

                }
                break;
            }


            if (this.animCounter >= 20 && this.subPhase > 0){
                this.shop.monsters[0].draw();

            }
            // 画主角
            this.player.render();

            int _monstDrawX1 = _scrollX;
            // The white flash is 102 pixels wide and starts 50 pixels left of the boss x, so it is
            // roughly centred on the boss.
            if (this.animCounter >= 10 && this.animCounter <= 50) {
                Gfx.fillAlphaRect(0xffffff,
                        _monstDrawX1 - (100 / 2),
                        0, 102, 245,
                        255);
            }
            this.drawHud();
            this.drawItemInfo();
            return;
        }
        case 201:
            this.battleManager.drawTiles();
            this.battleManager.drawDirections();
            this.shop.render();
            this.drawHud();
            this.drawItemInfo();
            return;

        default:
            break;
        }

    }

    public final void showNotify() {
    }

    public final void hideNotify() {
        // During the intro, music started by the intro is stopped once spareCounter is 1.
        if (this.state == 0 && this.introScreen.spareCounter == 1) {
            this.introScreen.stopMusic();
        }
        // 进入暂停状态并记住之前的状态
        if (this.state != 100) {
            this.previousState = this.state;
            this.state = 100;
            this.transition.stopPlayer();
        }
    }

}
