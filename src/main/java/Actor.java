/*
 * Shared base for monsters on a battlefield that wraps every 1920 pixels. Subclasses run the
 * per-tick state machine through the abstract methods, while this class holds their common fields
 * and does the work that is the same for every kind. checkHit tests the monster's box 1 against
 * the player's box and reports a hit to the player with this monster's stats. updateEffects moves
 * and draws up to ten floating numbers or markers above the sprite, and spawnDrops rolls the loot
 * when a kill is paid out. The static tables give the five base values a subclass passes to
 * MonsterStats.
 */
import javax.microedition.lcdui.Image;

abstract class Actor {

	/**
	 * Set to null by release() and by Monster.die(), so any later use must first check dead.
	 */
	public RotatingBlock sprite;
    /**
     * Behaviour state; Monster uses 0 idle, 1 chase, 2 knock-back, 3 dying, 4 attack and 10
     * wander, and picks the sprite action as state*2+direction.
     */
    public int state;
    /**
     * Y the sprite is put back to when Monster.hurt makes it flinch.
     */
    public int groundY;
    /**
     * 0 or 1; selects between the two sprite actions of a state and the sign of Monster's
     * knock-back and chase steps.
     */
    public int direction;
    /**
     * Ticks spent in the current state; Monster.idle sets it to -1.
     */
    public int timer;
    public boolean dead;
    /**
     * -1 when no position is held; Monster's attack stores the sprite position here for its middle
     * frames.
     */
    public int savedX;
    public int savedY;
    /**
     * Row of monsterStats for normal monsters, while Monster's boss constructor stores its row
     * plus 100; spawnDrops gives kinds 36 to 45 elite drops and kinds 18 to 27 their own amounts.
     */
    public int kind;
    public GameCanvas game;
    Image warningImage;
    /**
     * Must be true for an idle Monster to start chasing.
     */
    boolean active;
    MonsterStats stats;
    /**
     * Wander destination in field coordinates, set from the sprite x plus or minus 40 modulo 1920.
     */
    public int targetX;
    /**
     * One-element arrays handed to game.drawAnimation, which runs while hitStage[0] is 0 or more.
     */
    public byte[] hitStage;
    public int[] hitX;
    public int[] hitY;
    Image shadowImage;
    /**
     * Parallel per-slot arrays for the floating effects: field position, stage 0 to 6, value
     * shown, and a nonzero critical flag that changes the number style.
     */
    private short[] effectX;
    private short[] effectY;
    byte[] effectStage;
    int[] effectValue;
    byte[] effectCritical;
    int nextEffect;
    public static int[][] monsterStats;
    public static int[][] bossStats;

    abstract public void draw();

    abstract public void chase();

    abstract public void die();

    abstract public void think();

    abstract public void idle();

    abstract public void startDying();

    abstract public void hurt(int direction, int damage, boolean force);

    /** Frees the sprite of a monster that is taken off the field alive; die() frees it otherwise. */
    public final void release() {
        if (sprite != null) {
            sprite.releaseImages();
            sprite = null;
        }
    }

    /**
     * Monster keeps this empty default.
     */
    public void startQuickAttack() {
    }

    public Actor() {
        dead = false;
        active = true;
        savedX = -1;
        savedY = -1;
        // hitStage[0] below zero means no hit animation is playing.
        hitStage = new byte[]{-1};
        hitX = new int[1];
        hitY = new int[1];
        // Up to ten floating effects at once; an effectValue of 0 marks a free slot.
        effectX = new short[10];
        effectY = new short[10];
        effectStage = new byte[10];
        effectValue = new int[10];
        effectCritical = new byte[10];
    }

    /**
     * spawnDrops reads this level for its tier, its drop chances and its amount.
     */
    public final void setLevel(int level) {
        stats.level = level;
    }

    /**
     * Tests box 1 of this sprite against box 0 of the player's hero sprite, or of the swing sprite
     * while the player's state is 11, with both in field coordinates.
     */
    public final void checkHit() {
        // Which 240-pixel eighth of the field the monster is in, zone 0 being the first and 7 the
        // last.
        int zone = sprite.getX() / 240;
        int mx = sprite.getX() + sprite.getBoxX(1);
        int my = sprite.getY() + sprite.getBoxY(1);
        int mw = sprite.getBoxWidth(1);
        int mh = sprite.getBoxHeight(1);

        // Player position in field coordinates: screen x plus scroll, taken modulo 1920.
        int x = (game.worldMap.scrollX + game.player.heroSprite.getX()) % 1920;
        int y = game.player.heroSprite.getY();

        int px = 0;
        int py = 0;
        int pw = 0;
        int ph = 0;

        if (game.player.state == 11) {
            px = x + game.player.swingSprite.getBoxX(0);
            py = y + game.player.swingSprite.getBoxY(0);
            pw += game.player.swingSprite.getBoxWidth(0);
            ph += game.player.swingSprite.getBoxHeight(0);
        } else {
            px = x + game.player.heroSprite.getBoxX(0);
            py = y + game.player.heroSprite.getBoxY(0);
            pw += game.player.heroSprite.getBoxWidth(0);
            ph += game.player.heroSprite.getBoxHeight(0);
        }

        // bring the player's box to the same side of the wrap-around seam as this actor
        if (zone == 0) {
            // e.g. a monster at 100 (zone 0) and a player box at 1800 gives -120, 220 px to the
            // monster's left, so boxes on both sides of the seam can overlap.
            if (px > 1680) {
				px -= 1920;
			}
        } else if (zone == 7 && px < 240) {
			px += 1920;
		}

        if (RotatingBlock.overlaps(px, py, pw, ph, mx, my, mw, mh)) {
            game.player.onHit(stats);
        }
    }

    /**
     * Each call moves every live effect one stage: stage 0 anchors it, stages 1 to 6 move it,
     * every stage draws it, and it is freed after stage 6, so an effect lasts seven calls.
     */
    final void updateEffects(int slot) {
        for (int i = 0; i < 10; i++) {
            if (effectValue[i] == 0) {
				continue;
			}
            switch (effectStage[i]) {
                case 0: {
                    // A fresh effect points the game's info display at this monster's slot for a
                    // 50-tick timer; the anchor sits 20 px above the sprite but never above y 80.
                    game.infoMonster = slot;
                    game.infoTimer = 50;

                    effectX[i] = (short) sprite.getX();
                    effectY[i] = (short) GameDraw.max(80, sprite.getY() - 20);
                    break;
                }
                default: {
                    break;
                }
            }
            // Even slots drift right and odd slots left, faster each stage while rising less; slot
            // 0 ends 21 px right (1+2+3+4+5+6) and 23 px up (10+6+2+3+1+1) from its anchor.
            switch (effectStage[i]) {
                case 1: {
                    if (i % 2 == 0) {
						effectX[i]++;
					} else {
						effectX[i]--;
					}
                    effectY[i] -= 10;
                    break;
                }
                case 2: {
                    if (i % 2 == 0) {
						effectX[i] += 2;
					} else {
						effectX[i] -= 2;
					}
                    effectY[i] -= 6;
                    break;
                }
                case 3: {
                    if (i % 2 == 0) {
						effectX[i] += 3;
					} else {
						effectX[i] -= 3;
					}
                    effectY[i] -= 2;
                    break;
                }
                case 4: {
                    if (i % 2 == 0) {
						effectX[i] += 4;
					} else {
						effectX[i] -= 4;
					}
                    effectY[i] -= 3;
                    break;
                }
                case 5: {
                    if (i % 2 == 0) {
						effectX[i] += 5;
					} else {
						effectX[i] -= 5;
					}
                    effectY[i]--;
                    break;
                }
                case 6: {
                    if (i % 2 == 0) {
						effectX[i] += 6;
					} else {
						effectX[i] -= 6;
					}
                    effectY[i]--;
                    break;
                }
                default: {
                    break;
                }
            }

            // Screen x; a result below -1680 means the effect is near the field's start while the
            // view is near its end, so it is moved one field width right.
            int wx;
            if ((wx = effectX[i] - game.worldMap.scrollX) < -1680) {
				wx += 1920;
			}
            // Value -1 draws an image, loaded on first use; any other nonzero value is drawn as a
            // number.
            if (effectValue[i] == -1) {
                if (game.player.markerImages[1] == null) {
					game.player.markerImages[1] = GameDraw.loadImage("Cancut/c_ui_6");
				}
                GameDraw.drawImageAlpha(game.player.markerImages[1], wx, effectY[i], 33, 255);
            } else {
				game.drawNumberAlpha(effectCritical[i] != 0 ? 4 : 1, effectValue[i], 1, wx, effectY[i], 1, 33, 255);
			}

            // The slot is cleared only after its stage-6 draw.
            if (effectStage[i] >= 6) {
                effectStage[i] = 0;
                effectX[i] = 0;
                effectY[i] = 0;
                effectValue[i] = 0;
            } else {
				effectStage[i]++;
			}
        }
    }

    /**
     * Level picks tier (0 to 8, one step per seven levels from level 8) and grade (0 to 4); tier
     * offsets the equipment id within a random category, and grade picks one of ids 236 to 240.
     * e.g. level 20 gives tier 2, grade 1, chanceOf181 20 and chanceOf246 15.
     */
    public final void spawnDrops() {
        int tier = 0;
        int grade = 0;
        int chanceOf181 = 0;
        int chanceOf246 = 15;
        int elite = 0;
        if (kind >= 36 && kind <= 45) {
			elite = 1;
		}
        if (stats.level < 8) {
            tier = 0;
            grade = 0;
            chanceOf181 = 10;
            chanceOf246 = 10;
        } else if (stats.level < 15) {
            tier = 1;
            grade = 0;
            chanceOf181 = 15;
            chanceOf246 = 10;
        } else if (stats.level < 22) {
            tier = 2;
            grade = 1;
            chanceOf181 = 20;
        } else if (stats.level < 29) {
            tier = 3;
            grade = 1;
            chanceOf181 = 20;
        } else if (stats.level < 36) {
            tier = 4;
            grade = 2;
            chanceOf181 = 25;
        } else if (stats.level < 43) {
            tier = 5;
            grade = 2;
            chanceOf181 = 25;
        } else if (stats.level < 50) {
            tier = 6;
            grade = 3;
            chanceOf181 = 25;
        } else if (stats.level < 57) {
            tier = 7;
            grade = 3;
            chanceOf181 = 25;
        } else if (stats.level >= 57) {
            tier = 8;
            grade = 4;
            chanceOf181 = 25;
        }
        int category;
        // The loop has no body: its condition draws 1 to 12 and redraws on 5, 6 or 7, so each of
        // the other nine categories is equally likely.
        while ((category = GameDraw.randomInt(12) + 1) == 5 || category == 6 || category == 7) {
        }
        int itemId = 0;
        // Each category starts a block of 15 ids; e.g. category 2 at tier 2 gives id 18.
        switch (category) {
            case 1: {
                itemId = tier + 1;
                break;
            }
            case 2: {
                itemId = tier + 16;
                break;
            }
            case 3: {
                itemId = tier + 31;
                break;
            }
            case 4: {
                itemId = tier + 46;
                break;
            }
            case 8: {
                itemId = tier + 101;
                break;
            }
            case 9: {
                itemId = tier + 116;
                break;
            }
            case 10: {
                itemId = tier + 131;
                break;
            }
            case 11: {
                itemId = tier + 146;
                break;
            }
            case 12: {
                itemId = tier + 161;
                break;
            }
        }
		// A roll of 99, 1 in 100, drops item 249, after which a non-elite monster drops nothing
		// else.
		if (GameDraw.randomInt(100) == 99) {
			game.battleManager.spawnDrop(sprite.getX(), sprite.getY(), 249, 1, 0);
			if (elite != 1){
				return;
			}
		}
        // Chance rises with luck and luckBuff and falls with skillLevels[21]; e.g. with all zero it
        // fires for rolls 98 and 99, 2%.
        if (GameDraw.randomInt(100) > 97 - elite * 3 - (game.player.stats.luck + game.player.luckBuff - game.player.skillLevels[21])) game.battleManager.spawnDrop(sprite.getX(), sprite.getY(), grade + 236, 1, itemId);
        // The equipment item itself drops on a roll above 90 minus luck, 9% with no luck.
        if (GameDraw.randomInt(100) > 90 - (game.player.stats.luck + game.player.luckBuff)) game.battleManager.spawnDrop(sprite.getX(), sprite.getY(), itemId, 1, 0);
        // Elite monsters add a grade item, the equipment item and item 246 on top of the rolls.
        if (elite == 1) {
            game.battleManager.spawnDrop(sprite.getX(), sprite.getY(), grade + 236, 1, itemId);
            game.battleManager.spawnDrop(sprite.getX(), sprite.getY(), itemId, 1, 0);
            game.battleManager.spawnDrop(sprite.getX(), sprite.getY(), 246, 1, 0);
        }
        // Percent chances: item 181 at chanceOf181 and item 246 at chanceOf246, each plus 10 for
        // elites and plus the player's luck and luckBuff.
        if (GameDraw.randomInt(100) < chanceOf181 + elite * 10 + (game.player.stats.luck + game.player.luckBuff)) game.battleManager.spawnDrop(sprite.getX(), sprite.getY(), 181, 1, 0);
        if (GameDraw.randomInt(100) < chanceOf246 + elite * 10 + (game.player.stats.luck + game.player.luckBuff)) game.battleManager.spawnDrop(sprite.getX(), sprite.getY(), 246, 1, 0);
        // Id-0 drop whose count comes from kind or level; e.g. kind 20 gives 2000 to 2499, and a
        // level-30 monster of another kind gives 300 to 329.
        if (GameDraw.randomInt(100) < 16 + elite * 10 + (game.player.stats.luck + game.player.luckBuff)) {
            if (kind >= 18 && kind <= 24) game.battleManager.spawnDrop(sprite.getX(), sprite.getY(), 0, (kind - 18) * 1000 + GameDraw.randomInt(500), 0);
            else if (kind == 25) game.battleManager.spawnDrop(sprite.getX(), sprite.getY(), 0, 5000 + GameDraw.randomInt(1000), 0);
            else if (kind == 26) game.battleManager.spawnDrop(sprite.getX(), sprite.getY(), 0, 6000 + GameDraw.randomInt(1000), 0);
            else if (kind == 27) game.battleManager.spawnDrop(sprite.getX(), sprite.getY(), 0, 10000 + GameDraw.randomInt(2000), 0);
            else game.battleManager.spawnDrop(sprite.getX(), sprite.getY(), 0, stats.level * 10 + GameDraw.randomInt(stats.level), 0);
        }
    }

    static {
        // bossStats rows 0 to 23 and monsterStats rows 0 to 46 each hold five values, passed in
        // order after a leading 1 to MonsterStats by Monster's constructors; row 0 of each table
        // is all zero.
        Actor.bossStats = new int[][]{new int[5], {150, 20, 25, 2, 30}, {400, 25, 35, 4, 50}, {300, 28, 32, 4, 60}, {4000, 60, 50, 6, 350}, {750, 45, 50, 9, 120}, {700, 60, 45, 9, 120}, {750, 50, 50, 10, 140}, {1000, 45, 70, 10, 170}, {8000, 100, 110, 13, 900}, {1200, 70, 85, 14, 235}, {1250, 65, 85, 14, 220}, {1000, 80, 70, 14, 235}, {1500, 70, 100, 16, 280}, {12000, 110, 100, 19, 1800}, {2000, 95, 100, 20, 400}, {1800, 85, 110, 20, 400}, {1800, 95, 95, 21, 420}, {18000, 150, 120, 24, 3000}, {9000, 100, 90, 12, 1000}, {15000, 140, 160, 18, 1500}, {20000, 150, 140, 25, 3000}, {27000, 220, 200, 30, 5000}, {3000, 120, 120, 24, 600}};
        Actor.monsterStats = new int[][]{
                new int[5], // 0
                {80, 10, 14, 1, 25}, // 1
                {320, 20, 30, 2, 42}, // 2
                {240, 24, 28, 2, 55}, // 3
                {600, 40, 45, 7, 85}, // 4
                {580, 50, 36, 8, 100}, // 5
                {600, 45, 45, 8, 121}, // 6
                {800, 40, 60, 7, 157}, // 7
                {800, 68, 52, 13, 210}, // 8
                {1000, 58, 70, 13, 200}, // 9
                {850, 75, 60, 14, 229}, // 10
                {900, 65, 60, 14, 240}, // 11
                {1200, 60, 85, 14, 252}, // 12
                {1500, 88, 90, 16, 320}, // 13
                {1300, 80, 95, 16, 350}, // 14
                {1800, 95, 100, 21, 460}, // 15
                {1400, 95, 100, 20, 536}, // 16
                {1600, 92, 112, 20, 579}, // 17
                {1216, 53, 108, 20, 626}, // 18
                {1830, 120, 127, 30, 745}, // 19
                {1900, 114, 122, 30, 709}, // 20
                {2200, 121, 188, 30, 948}, // 21
                {2011, 148, 137, 26, 996}, // 22
                {1990, 90, 175, 30, 1000}, // 23
                {2383, 44, 170, 34, 1046}, // 24
                {2200, 33, 170, 35, 1098}, // 25
                {2300, 101, 180, 36, 1153}, // 26
                {2911, 0, 190, 33, 1271}, // 27
                {3099, 52, 200, 40, 1210}, // 28
                {3872, 220, 245, 43, 1541}, // 29
                {3794, 213, 240, 43, 1468}, // 30
                {2876, 239, 268, 49, 1618}, // 31
                {3238, 214, 268, 49, 1699}, // 32
                {4810, 350, 935, 45, 1869}, // 33
                {5400, 293, 422, 47, 2056}, // 34
                {5800, 131, 380, 49, 2488}, // 35
                {3064, 45, 40, 5, 275}, // 36
                {7072, 90, 100, 12, 800}, // 37
                {10120, 100, 85, 18, 1391}, // 38
                {14014, 140, 100, 22, 2129}, // 39
                {15454, 147, 148, 25, 3378}, // 40
                {22758, 189, 212, 38, 5764}, // 41
                {30396, 283, 273, 46, 6673}, // 42
                {42109, 344, 362, 54, 8497}, // 43
                {58706, 311, 480, 65, 12440}, // 44
                {80000, 523, 520, 70, 21395}, // 45
                {240000, 0, 0, 0, 0} // 46
		};
    }
}
