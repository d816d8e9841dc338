/**
 * Scripted event engine. Draws the scene for the current event and handles
 * the screen fades between event steps.
 */
public final class EventScript {
    GameCanvas context;
    public static byte mode, mode2;

    public int phase, offsetY;
    private int flashTimer;
    private int animState;
    public int counter;
    public int[] values = new int[40];
    private NpcLabel[] items;
    Cell[] panels;
    private Actor[] decor;
    private int alpha = 0xff;
    private boolean active;
    private int[][] grid;
    public int eventId = -1;

    public EventScript(GameCanvas canvas) {
        this.context = canvas;
        // ---- begin data block ----
        grid  = new int[][] {
        /*0*/        new int[]{0,0},             /*1*/        new int[]{0,0},             /*2*/        new int[]{2,262,10,0},      /*3*/        new int[]{2,250,1,0},      /*4*/        new int[]{2,259,1,0},       /*5*/        new int[]{3,0},        /*6*/        new int[]{0,0},             /*7*/        new int[]{2,260,1,0},      /*8*/        new int[]{2,250,1,0},      /*9*/        new int[]{2,251,1,0},       /*10*/       new int[]{3,0},        /*11*/       new int[]{1,38,1,0},       /*12*/       new int[]{2,252,1,0},      /*13*/       new int[]{3,0},        /*14*/       new int[]{0,0},             /*15*/       new int[]{2,261,1,0},       /*16*/       new int[]{3,0},        /*17*/       new int[]{0,0},             /*18*/       new int[]{2,263,1,264,1,0}, /*19*/       new int[]{3,0},             /*20*/       new int[]{3,0},        /*21*/       new int[]{3,0},             /*22*/       new int[]{2,253,1,0},      /*23*/       new int[]{3,0},             /*24*/       new int[]{2,246,1,0},      /*25*/       new int[]{2,176,5,0},      /*26*/       new int[]{0,0},             /*27*/       new int[]{2,186,10,0},      /*28*/       new int[]{0,0},             /*29*/       new int[]{2,171,5,0},      /*30*/       new int[]{0,0},             /*31*/       new int[]{2,191,1,0},      /*32*/       new int[]{2,191,1,0},      /*33*/       new int[]{0,0},             /*34*/       new int[]{2,181,5,0},      /*35*/       new int[]{0,0},             /*36*/       new int[]{2,216,1,0},      /*37*/       new int[]{0,0},             /*38*/       new int[]{2,172,1,0},      /*39*/       new int[]{1,2,10,3,20,0},  /*40*/       new int[]{1,5,20,6,20,0},  /*41*/       new int[]{1,9,50,0},       /*42*/       new int[]{1,13,20,14,30,0},/*43*/       new int[]{2,231,1,0},
        };
        // ---- end data block ----
        this.values[0] = 1;
    }

    /**
     * This is called once per frame. It draws the scene for eventId, runs any step fades, and then
     * handles the input, the flash overlay and the end-of-event countdown.
     */
    public void update() {
        switch (eventId) {
            case 0:
                context.battleManager.draw();
                context.player.draw();
                // When items is non-null it has to hold at least as many entries as this case
                // draws. The count varies from case to case between one and three.
                if (items != null) {
                    items[0].draw();
                    items[1].draw();
                    items[2].draw();
                }
                if (decor != null) {
                    decor[0].draw();
                }
                context.drawHud();
                break;
            case 1: case 14:
                context.battleManager.draw();
                context.battleManager.drawEffects();
                context.shop.draw();
                context.drawHud();
                break;
            // These events draw just the first item, and draw it after the player, so it renders
            // on top.
            case 2: case 3: case 4: case 5: case 6: case 8: case 9:
            case 12: case 13: case 16: case 50: case 51: case 52:
            case 53: case 56: case 57: case 60: case 61: case 62:
            case 63: case 64: case 65: case 66: case 67: case 68:
            case 69: case 70: case 71: case 72: case 73: case 74:
            case 100: case 101: case 102: case 103:
            case 108: case 109: case 110:
            case 115: case 117: case 127: case 129: case 130:
            case 138: case 139:
            case 142: case 145:
                context.battleManager.draw();
                context.player.draw();
                if (items != null) {
                    items[0].draw();
                }
                context.drawHud();
                break;
            // These events draw the items before the player, so the player renders over them.
            case 7: case 54: case 55: case 58: case 59: case 146:
                context.battleManager.draw();
                if (items != null) {
                    items[0].draw();
                    items[1].draw();
                }
                context.player.draw();
                context.drawHud();
                break;
            case 10: case 17:
                context.battleManager.draw();
                context.player.draw();
                if (items != null) {
                    items[0].draw();
                }
                context.drawHud();
                // Unlike cases 119, 120 and 140, this branch never increments offsetY. The step to
                // phase 3 happens only when something else moves offsetY to exactly 6; otherwise
                // the white overlay stays drawn every frame while phase is 2.
                if (this.phase == 2) {
                    if (this.offsetY < 2)
                        this.alpha = 0xff;
                    else if (this.offsetY < 4)
                        this.alpha = 0xff;
                    else if (this.offsetY < 6)
                        this.alpha = 0xff;
                    else if (this.offsetY == 6) {
                        this.alpha = 0xff;
                        this.phase = 3;
                        Audio.triggered = true;
                    }
                    GameDraw.fillAlphaRect(0xffffff, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, this.alpha);
                }
                break;
            case 11:
                context.battleManager.draw();
                if (items != null) {
                    items[0].draw();
                    items[1].draw();
                    items[2].draw();
                }
                context.player.draw();
                context.drawHud();
                break;
            case 15:
                context.battleManager.draw();
                context.battleManager.drawEffects();
                context.shop.draw();
                if (items != null) {
                    items[0].draw();
                }
                // Event 119's fade runs only in phase 3 and bumps offsetY on every frame it draws.
                // At offsetY 3 it disposes items[0] and sets items to null, so the checks above
                // skip the items from then on.
                context.drawHud();
                break;
            case 104: case 105: case 106: case 107:
            case 111: case 112: case 113: case 114:
            case 118: case 121: case 122: case 123: case 125:
            case 131: case 132: case 133: case 134:
            case 143: case 144:
                context.battleManager.draw();
                context.player.draw();
                context.drawHud();
                break;
            case 116: case 126:
                context.battleManager.draw();
                if (items != null) {
                    items[0].draw();
                    items[1].draw();
                    items[2].draw();
                }
                context.player.draw();
                context.drawHud();
                break;
            case 119:
                context.battleManager.draw();
                if (items != null) {
                    items[0].draw();
                }
                if (decor != null) {
                    decor[0].draw();
                }
                context.player.draw();
                context.drawHud();
                if (this.phase == 3) {
                    if (this.offsetY < 2)
                        this.alpha = 0xff;
                    else if (this.offsetY < 4) {
                        if (this.offsetY == 3) {
                            // This dereferences items without a null check. It relies on the items
                            // array still being set when offsetY first reaches 3 in phase 3, which
                            // happens only once, because offsetY keeps rising after it.
                            items[0].dispose();
                            items = null;
                        }
                        this.alpha = 0xff;
                    } else if (this.offsetY < 6)
                        this.alpha = 0xff;
                    else if (this.offsetY == 6) {
                        this.alpha = 0xff;
                        this.phase = 4;
                        Audio.triggered = true;
                    }
                    GameDraw.fillAlphaRect(0xffffff, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, this.alpha);
                    this.offsetY++;
                }
                break;
            case 120:
                context.battleManager.draw();
                context.player.draw();
                if (items != null) {
                    items[0].draw();
                }
                context.drawHud();
                if (this.phase == 2) {
                    // In case 120, offsetY goes up after the checks. So the frame where offsetY is
                    // 8 changes the player frame and the phase, and the fill is still drawn that
                    // frame with the last alpha.
                    if (this.offsetY < 4)
                        this.alpha = 0xff;
                    else if (this.offsetY < 6)
                        this.alpha = 0xff;
                    else if (this.offsetY < 8)
                        this.alpha = 0xff;
                    else if (this.offsetY == 8) {
                        // The player animation is set to frame 60 once, at the moment of the
                        // switch to phase 3. Later frames in phase 3 skip this whole block.
                        context.player.animation.setFrame(60);
                        this.phase = 3;
                        Audio.triggered = true;
                    }
                    this.offsetY++;
                    GameDraw.fillAlphaRect(0, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, this.alpha);
                }
                break;
            case 124:
                context.battleManager.draw();
                if (items != null) {
                    items[0].draw();
                    items[1].draw();
                }
                context.player.draw();
                context.drawHud();
                break;
            case 128:
                context.battleManager.draw();
                if (items != null) {
                    items[0].draw();
                }
                context.drawHud();
                break;
            case 135:
                context.battleManager.draw();
                if (items != null) {
                    items[0].draw();
                }
                if (decor != null) {
                    decor[0].draw();
                    decor[1].draw();
                    decor[2].draw();
                }
                context.player.draw();
                context.drawHud();
                break;
            case 136:
                context.battleManager.draw();
                if (items != null) {
                    items[0].draw();
                }
                context.player.draw();
                context.drawHud();
                break;
            case 137:
                context.battleManager.draw();
                if (items != null) {
                    items[0].draw();
                }
                if (decor != null) {
                    decor[0].draw();
                }
                context.player.draw();
                context.drawHud();
                break;
            case 140:
                context.battleManager.draw();
                // Every shop entry is drawn before the player, so they layer beneath the player
                // and the items.
                for (int i2 = 0; i2 < context.shop.entries.length; i2++)
                    context.shop.entries[i2].draw();
                context.player.draw();
                if (items != null) {
                    items[0].draw();
                    items[1].draw();
                    items[2].draw();
                }
                context.drawHud();
                if (this.phase == 4) {
                    if (this.offsetY < 4)
                        this.alpha = 0xff;
                    else if (this.offsetY < 6)
                        this.alpha = 0xff;
                    else if (this.offsetY < 8)
                        this.alpha = 0xff;
                    else if (this.offsetY == 8) {
                        // Both items are shifted up by 200 on the one frame where offsetY is 8.
                        // This needs items[0] and items[1] to be non-null here, because this block
                        // has no null check.
                        items[0].body.shiftY(-200);
                        items[1].body.shiftY(-200);
                        this.phase = 5;
                        Audio.triggered = true;
                    }
                    this.offsetY++;
                    GameDraw.fillAlphaRect(0, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, this.alpha);
                }
                break;
            case 141:
                context.battleManager.draw();
                if (items != null) {
                    items[0].draw();
                    items[1].draw();
                }
                context.player.draw();
                context.drawHud();
                break;
            // An unknown eventId, including the initial -1, draws nothing. The input and overlay
            // handling below still runs.
            default:
                break;
        }
        // Setting Audio.triggered at a phase change opens the input when its state is 0. Because
        // the flag is not cleared here, the same check runs again on later frames.
        if (context.input.state == 0 && Audio.triggered)
            context.input.open();
        if (context.input.timer != 0)
            context.input.update();
        // Whenever mode is not zero, the static mode2 and mode values are pushed into input once
        // per frame.
        if (mode != 0)
            context.input.push(mode2, mode);
        // black screen while the flash timer runs
        if (flashTimer > 0) {
            // The flash and countdown overlays are drawn after the scene and the input handling,
            // so they cover everything else. Every branch sets alpha to 0xff, which makes them
            // fully opaque.
            this.alpha = 0xff;
            if (this.animState == 3) {
                this.alpha = 0xff;
            } else if (this.animState == 1)
                this.alpha = 0xff;
            else if (this.animState == 2)
                this.alpha = 0xff;
            GameDraw.fillAlphaRect(0, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, this.alpha);
            // This test always passes inside the enclosing check. The timer drops by one each
            // frame, so a value of n blacks out exactly n frames.
            if (flashTimer > 0)
                flashTimer--;
        }
        // black screen until the countdown ends, then leave the event
        if (animState > 0) {
            this.alpha = 0xff;
            if (this.animState == 3) {
                this.alpha = 0xff;
            } else if (this.animState == 1)
                this.alpha = 0xff;
            else if (this.animState == 2)
                this.alpha = 0xff;
            GameDraw.fillAlphaRect(0, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, this.alpha);
            if (this.animState > 0)
                animState--;
            // Leaving the event happens only on the frame where animState falls from 1 to 0. It
            // sets context.state to 4, releases the event's items, hands the camera back to the
            // player, and clears the NPC focus.
            if (animState == 0) {
                context.state = 4;
                releaseItems();
                context.player.cameraFollow = true;
                NpcLabel.focusedNpcId = -1;
            }
        }
    }


}
