/*
 * Runs one wrapping battle stage. loadStage (story maps) or spawnWave (wave mode) fills up to 14
 * monster slots, builds a y-sorted draw order in renderOrder, and loadStage also places NPC labels
 * and charge meters. update advances meters, NPCs, monsters, effects and drops each tick, tests
 * effect boxes against the hero, and once no monster is alive either spawns a boss, the next wave
 * or the stage-clear step. render draws the same objects back to front and also advances the
 * hero's floating hit markers. Shared shadow, warning and UI images are loaded at the start of
 * each spawning method and the fields are nulled at its end.
 */
import javax.microedition.lcdui.Image;

/**
 * Owns one battle stage: its monsters, NPC labels, attack effects, dropped items and charge
 * meters. The stage is 1920 pixels wide, treated as eight 240-pixel cells, and wraps around at its
 * edges.
 */
public final class BattleManager
{
	/**
	 * Monsters still owed in wave mode; spawnWave takes one per monster it creates, and update
	 * calls spawnWave again while this stays above zero.
	 */
	public static int sportCount;
	/**
	 * Wave level passed by update to spawnWave, given to every wave monster's constructor, and
	 * read by spawnWave's default case, where any value above 20 picks a random mix.
	 */
	public static int sportLevel;
	public static int arenaScore;
	public static int battleMode;
	/**
	 * Set by spawnBoss and cleared by loadStage and spawnWave; while true, update will not start
	 * another boss when the field empties.
	 */
	private boolean bossActive;
	GameCanvas game;
	/**
	 * Fifteen rows: one for the hero plus one per monster slot, filled in ascending y order by the
	 * two spawning methods.
	 */
	int[] renderOrder;
	Image[] bossImages;
	/**
	 * Indexed by monster type number (0 to 21 are used), loaded on first need while spawning and
	 * set back to null once the monsters of a spawn are built.
	 */
	Image[] monsterImages;
	Image kageImage1;
	Image kageImage2;
	Image kageImage3;
	Image warningImage;
	private Image ui7Image;
	private Image ui8Image;
	/**
	 * Fourteen slots; loadStage puts two in each of seven 240-pixel cells, and spawnBoss always
	 * uses slot 0.
	 */
	Actor[] monsters;
	NpcLabel[] npcs;
	/**
	 * Up to 20 live attack effects; a free slot is null.
	 */
	Sprite[] effects;
	/**
	 * Frame images per effect type (types 0 to 6 are loaded), shared by every live effect of that
	 * type.
	 */
	private Image[][] effectImages;
	/**
	 * Live effects per type; the type's images are loaded when this rises from 0 and released when
	 * it falls back to 0.
	 */
	private int[] effectRefCounts;
	private int effectCount;
	FloatingItem[] drops;
	private int dropCount;
	/**
	 * Up to five charge meters; sparkCount tracks how many slots are filled.
	 */
	ChargeMeter[] sparks;
	private int sparkCount;
	/**
	 * Chooses whether render walks renderOrder and whether update runs the monsters; when false
	 * only the hero is drawn.
	 */
	boolean monstersSpawned;
	/**
	 * Guards every use of npcs, which stays null until a stage with NPCs is loaded.
	 */
	private boolean npcsActive;

	public BattleManager(GameCanvas game) {
		super();
		this.renderOrder = new int[15];
		this.bossImages = null;
		this.monsterImages = new Image[28];
		this.monsters = null;
		this.npcs = null;
		this.effects = new Sprite[20];
		this.effectImages = new Image[20][];
		this.effectRefCounts = new int[20];
		this.effectCount = 0;
		this.drops = new FloatingItem[20];
		this.dropCount = 0;
		this.sparks = new ChargeMeter[5];
		this.sparkCount = 0;
		this.monstersSpawned = false;
		this.npcsActive = false;
		this.bossActive = false;
		this.game = game;
		// The monster array is allocated once here and reused by every later spawn.
		this.monsters = new Actor[14];

		// Every row starts as -2, so render draws no monster until a stage fills the order.
		for (int i = 0; i < this.renderOrder.length; i++) {
			this.renderOrder[i] = -2;
		}
	}

	/**
	 * Draws back to front: drops, meters, NPC labels, hero and monsters in renderOrder, effects,
	 * per-monster effects, hit markers, then state-based hero overlays. It also changes state:
	 * dead monsters are cleared and each hit marker's counter advances, so it must run exactly
	 * once per frame.
	 */
	public final void render() {
		int i;
		for (i = 0; i < 20; i++) {
			if (this.drops[i] != null) {
				this.drops[i].render();
			}
		}

		for (i = 0; i < 5; i++) {
			if (this.sparks[i] != null) {
				this.sparks[i].draw();
			}
		}

		if (this.npcsActive) {
			for (i = 0; i < this.npcs.length; i++) {
				if (this.npcs[i] != null) {
					this.npcs[i].drawLabel();
				}
			}
		}

		// slot -2 is empty, -1 is the player, anything else is a monster index
		if (this.monstersSpawned) {
			for (i = 0; i < this.renderOrder.length; i++) {
				if (this.renderOrder[i] != -2) {
					if (this.renderOrder[i] == -1) {
						this.game.player.render();
					} else if (this.monsters[this.renderOrder[i]] != null) {
						// Dead monsters are cleared here as well as in update, so one that died
						// after the last update is dropped instead of being drawn.
						if (this.monsters[this.renderOrder[i]].dead) {
							this.monsters[this.renderOrder[i]] = null;
						} else {
							this.monsters[this.renderOrder[i]].draw();
						}
					}
				}
			}
		} else {
			this.game.player.render();
		}

		Sprite effect;
		int x;
		int y;
		for (i = 0; i < 20; i++) {
			// An effect is drawn only while its visible flag is false; update sets that flag when
			// the effect's frame run ends and removes the effect on its next pass.
			if (this.effects[i] != null && !(effect = this.effects[i]).visible) {
				// World x to screen x; effects keep world coordinates on the 1920-pixel stage.
				x = effect.posX - effect.owner.worldMap.scrollX;
				y = effect.posY;
				// Puts an effect just past the seam back on screen. Example: posX 100 with scrollX
				// 1850 gives -1750, and adding 1920 gives 170.
				if (x < -1680) {
					x += 1920;
				}

				switch (effect.type) {
				case 0:
					GameDraw.drawImageAlpha(effect.frames[0], x, y, 20, 255);
					break;
				case 1:
					GameDraw.drawImageAlpha(effect.frames[0], x, y, 20, 255);
					break;
				case 2:
					// Type 2 draws four copies of one frame, spaced by its width, 10 pixels down;
					// with a 60-pixel frame they sit at x-60, x-20, x and x+20. The frame depends
					// on frameIndex: 0-2 and 17-20 use frame 0, 5-6 and 21-22 frame 1, 37-38 frame
					// 2, 39-40 frame 3, then 41 and 42 frames 0 and 1. Indexes 3-4, 7-16 and 23-36
					// draw nothing, and every offset uses frame 0's width.
					if (effect.frameIndex <= 2) {
						GameDraw.drawImageAlpha(effect.frames[0], x - effect.frames[0].getWidth(), y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[0], x - effect.frames[0].getWidth() / 3, y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[0], x, y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[0], x + effect.frames[0].getWidth() / 3, y + 10, 20, 255);
					} else if (effect.frameIndex >= 5 && effect.frameIndex <= 6) {
						GameDraw.drawImageAlpha(effect.frames[1], x - effect.frames[0].getWidth(), y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[1], x - effect.frames[0].getWidth() / 3, y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[1], x, y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[1], x + effect.frames[0].getWidth() / 3, y + 10, 20, 255);
					} else if (effect.frameIndex >= 17 && effect.frameIndex <= 20) {
						GameDraw.drawImageAlpha(effect.frames[0], x - effect.frames[0].getWidth(), y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[0], x - effect.frames[0].getWidth() / 3, y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[0], x, y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[0], x + effect.frames[0].getWidth() / 3, y + 10, 20, 255);
					} else if (effect.frameIndex >= 21 && effect.frameIndex <= 22) {
						GameDraw.drawImageAlpha(effect.frames[1], x - effect.frames[0].getWidth(), y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[1], x - effect.frames[0].getWidth() / 3, y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[1], x, y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[1], x + effect.frames[0].getWidth() / 3, y + 10, 20, 255);
					} else if (effect.frameIndex >= 37 && effect.frameIndex <= 38) {
						GameDraw.drawImageAlpha(effect.frames[2], x - effect.frames[0].getWidth(), y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[2], x - effect.frames[0].getWidth() / 3, y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[2], x, y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[2], x + effect.frames[0].getWidth() / 3, y + 10, 20, 255);
					} else if (effect.frameIndex >= 39 && effect.frameIndex <= 40) {
						GameDraw.drawImageAlpha(effect.frames[3], x - effect.frames[0].getWidth(), y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[3], x - effect.frames[0].getWidth() / 3, y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[3], x, y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[3], x + effect.frames[0].getWidth() / 3, y + 10, 20, 255);
					} else if (effect.frameIndex == 41) {
						GameDraw.drawImageAlpha(effect.frames[0], x - effect.frames[0].getWidth(), y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[0], x - effect.frames[0].getWidth() / 3, y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[0], x, y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[0], x + effect.frames[0].getWidth() / 3, y + 10, 20, 255);
					} else if (effect.frameIndex == 42) {
						GameDraw.drawImageAlpha(effect.frames[1], x - effect.frames[0].getWidth(), y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[1], x - effect.frames[0].getWidth() / 3, y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[1], x, y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[1], x + effect.frames[0].getWidth() / 3, y + 10, 20, 255);
					}
					break;
				case 3:
					// Type 3 draws frame 0 at x minus and x plus its width. From index 9 to 16,
					// pieces of frames 1 and 2 are added beside each copy and spread 5 pixels
					// further every two indexes; update ends the effect at 17.
					if (effect.frameIndex <= 8) {
						GameDraw.drawImageAlpha(effect.frames[0], x - effect.frames[0].getWidth(), y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[0], x + effect.frames[0].getWidth(), y + 10, 20, 255);
					} else if (effect.frameIndex <= 10) {
						GameDraw.drawImageAlpha(effect.frames[0], x - effect.frames[0].getWidth(), y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[1], x - effect.frames[0].getWidth() - 10, y + 10 + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[2], x - effect.frames[0].getWidth() - 15, y + 10 + 20, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[2], x - effect.frames[0].getWidth() - 15 + 45, y + 10 + 20, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[2], x - effect.frames[0].getWidth() - 15 + 45, y + 10 + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[0], x + effect.frames[0].getWidth(), y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[1], x + effect.frames[0].getWidth() - 10, y + 10 + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[2], x + effect.frames[0].getWidth() - 15, y + 10 + 20, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[2], x + effect.frames[0].getWidth() - 15 + 45, y + 10 + 20, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[2], x + effect.frames[0].getWidth() - 15 + 45, y + 10 + 10, 20, 255);
					} else if (effect.frameIndex <= 12) {
						GameDraw.drawImageAlpha(effect.frames[0], x - effect.frames[0].getWidth(), y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[1], x - effect.frames[0].getWidth() - 10 - 5, y + 10 + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[2], x - effect.frames[0].getWidth() - 15 - 5, y + 10 + 20, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[2], x - effect.frames[0].getWidth() - 15 + 45, y + 10 + 20, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[2], x - effect.frames[0].getWidth() - 15 + 45, y + 10 + 10 + 5, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[0], x + effect.frames[0].getWidth(), y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[1], x + effect.frames[0].getWidth() - 10 - 5, y + 10 + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[2], x + effect.frames[0].getWidth() - 15 - 5, y + 10 + 20, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[2], x + effect.frames[0].getWidth() - 15 + 45, y + 10 + 20, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[2], x + effect.frames[0].getWidth() - 15 + 45, y + 10 + 10 + 5, 20, 255);
					} else if (effect.frameIndex <= 14) {
						GameDraw.drawImageAlpha(effect.frames[0], x - effect.frames[0].getWidth(), y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[1], x - effect.frames[0].getWidth() - 10 - 5 - 5, y + 10 + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[2], x - effect.frames[0].getWidth() - 15 - 5 - 5, y + 10 + 20, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[2], x - effect.frames[0].getWidth() - 15 + 45 + 5, y + 10 + 20, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[2], x - effect.frames[0].getWidth() - 15 + 45, y + 10 + 10 + 5 + 5, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[0], x + effect.frames[0].getWidth(), y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[1], x + effect.frames[0].getWidth() - 10 - 5 - 5, y + 10 + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[2], x + effect.frames[0].getWidth() - 15 - 5 - 5, y + 10 + 20, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[2], x + effect.frames[0].getWidth() - 15 + 45 + 5, y + 10 + 20, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[2], x + effect.frames[0].getWidth() - 15 + 45, y + 10 + 10 + 5 + 5, 20, 255);
					} else if (effect.frameIndex <= 16) {
						GameDraw.drawImageAlpha(effect.frames[0], x - effect.frames[0].getWidth(), y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[1], x - effect.frames[0].getWidth() - 10 - 5 - 5 - 5, y + 10 + 10 + 5, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[2], x - effect.frames[0].getWidth() - 15 - 5 - 5 - 5, y + 10 + 20 + 5, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[2], x - effect.frames[0].getWidth() - 15 + 45 + 5 + 5, y + 10 + 20 + 5, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[2], x - effect.frames[0].getWidth() - 15 + 45 + 5, y + 10 + 10 + 5 + 5 + 5, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[0], x + effect.frames[0].getWidth(), y + 10, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[1], x + effect.frames[0].getWidth() - 10 - 5 - 5 - 5, y + 10 + 10 + 5, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[2], x + effect.frames[0].getWidth() - 15 - 5 - 5 - 5, y + 10 + 20 + 5, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[2], x + effect.frames[0].getWidth() - 15 + 45 + 5 + 5, y + 10 + 20 + 5, 20, 255);
						GameDraw.drawImageAlpha(effect.frames[2], x + effect.frames[0].getWidth() - 15 + 45 + 5, y + 10 + 10 + 5 + 5 + 5, 20, 255);
					}
					break;
				case 4:
					// Mode 0 draws the image as loaded; any other mode uses drawRotatedImage with
					// transform 2. Update moves mode 0 effects toward negative x and the others
					// toward positive x.
					if (effect.mode == 0) {
						GameDraw.drawImageAlpha(effect.frames[0], x, y, 20, 255);
					} else {
						GameDraw.drawRotatedImage(effect.frames[0], x, y, 2, 20, 255);
					}
					break;
				case 5:
					if (effect.mode == 0) {
						GameDraw.drawImageAlpha(effect.frames[0], x, y, 24, 255);
					} else {
						GameDraw.drawRotatedImage(effect.frames[0], x, y, 2, 20, 255);
					}
					break;
				case 6:
					if (effect.mode == 0) {
						// Type 6 shows frame 0 on every fourth index and frame 1 on the other
						// three.
						if (effect.frameIndex % 4 == 0) {
							GameDraw.drawImageAlpha(effect.frames[0], x, y, 20, 255);
						} else {
							GameDraw.drawImageAlpha(effect.frames[1], x, y, 20, 255);
						}
					} else if (effect.frameIndex % 4 == 0) {
						GameDraw.drawRotatedImage(effect.frames[0], x, y, 2, 20, 255);
					} else {
						GameDraw.drawRotatedImage(effect.frames[1], x, y, 2, 20, 255);
					}
				}
			}
		}

		for (i = 0; i < this.monsters.length; i++) {
			if (this.monsters[i] != null) {
				// Each monster receives its own slot number when its effects are drawn.
				this.monsters[i].updateEffects(i);
			}
		}

		Hero player = this.game.player;

		for (i = 0; i < 5; i++) {
			// hitActive counts 1 to 7 and then resets to 0, so hitRisePath is indexed 0 to 6. A
			// hitDamage of -2 or -1 selects a marker image; any other value is drawn as a number.
			if (player.hitActive[i] > 0) {
				if (player.hitDamage[i] == -2) {
					// Each marker image is loaded the first time it is needed and kept on the
					// player afterwards.
					if (player.markerImages[0] == null) {
						player.markerImages[0] = GameDraw.loadImage("Cancut/c_ui_5");
					}

					// Marker position: the hero x plus the offset stored for player.hitIndex plus
					// the path's x step times hitDirection[i], and 60 pixels above the hero less
					// the path's rise. Column 2 of the path row is passed as the last argument,
					// the value the other draw calls here give as 255.
					GameDraw.drawImageAlpha(
						player.markerImages[0],
						player.heroSprite.getX()
							+ player.hitOffsetX[player.hitIndex]
							+ player.hitRisePath[player.hitActive[i] - 1][0] * player.hitDirection[i],
						player.heroSprite.getY() - 60 + player.hitOffsetY[player.hitIndex] - player.hitRisePath[player.hitActive[i] - 1][1],
						33,
						player.hitRisePath[player.hitActive[i] - 1][2]);
				} else if (player.hitDamage[i] == -1) {
					if (player.markerImages[1] == null) {
						player.markerImages[1] = GameDraw.loadImage("Cancut/c_ui_6");
					}

					GameDraw.drawImageAlpha(
						player.markerImages[1],
						player.heroSprite.getX()
							+ player.hitOffsetX[player.hitIndex]
							+ player.hitRisePath[player.hitActive[i] - 1][0] * player.hitDirection[i],
						player.heroSprite.getY() - 60 + player.hitOffsetY[player.hitIndex] - player.hitRisePath[player.hitActive[i] - 1][1],
						33,
						player.hitRisePath[player.hitActive[i] - 1][2]);
				} else {
					// Any damage value other than -2 or -1 is drawn as a number along the same
					// path as the marker images.
					player.game
						.drawNumberAlpha(
							1,
							player.hitDamage[i],
							1,
							player.heroSprite.getX()
								+ player.hitOffsetX[player.hitIndex]
								+ player.hitRisePath[player.hitActive[i] - 1][0] * player.hitDirection[i],
							player.heroSprite.getY() - 60 + player.hitOffsetY[player.hitIndex] - player.hitRisePath[player.hitActive[i] - 1][1],
							1,
							33,
							player.hitRisePath[player.hitActive[i] - 1][2]);
				}

				// The counter advances after drawing, so each entry is shown for seven frames, and
				// 0 stops it from being drawn.
				if (player.hitActive[i] < 7) {
					player.hitActive[i]++;
				} else {
					player.hitActive[i] = 0;
				}
			}
		}

		// States 11 and 12 draw the swing and light sprites at the hero's position.
		if (player.state == 11 || player.state == 12) {
			player.swingSprite.drawWith(player.heroSprite.getX(), player.heroSprite.getY(), player.effectSprite, 255);
			player.lightSprite.draw(player.heroSprite.getX(), player.heroSprite.getY(), 255);
		} else if (player.state == 8) {
			if (player.frameCounter != 0) {
				if (player.frameCounter <= 2) {
					if (player.facing == 0) {
						GameDraw.drawImageAlpha(player.dashImages[0], player.heroSprite.getX() + 0x12, player.heroSprite.getY() - 26, 20, 255);
					} else {
						GameDraw.drawRotatedImage(player.dashImages[0], player.heroSprite.getX() - 0x65, player.heroSprite.getY() - 26, 2, 20, 255);
					}
				} else if (player.frameCounter <= 4) {
					if (player.facing == 0) {
						GameDraw.drawImageAlpha(player.dashImages[1], player.heroSprite.getX() - 7, player.heroSprite.getY() - 25, 20, 255);
					} else {
						GameDraw.drawRotatedImage(player.dashImages[1], player.heroSprite.getX() - 125, player.heroSprite.getY() - 25, 2, 20, 255);
					}
				} else if (player.frameCounter <= 6) {
					if (player.facing == 0) {
						GameDraw.drawImageAlpha(player.dashImages[2], player.heroSprite.getX() + 4, player.heroSprite.getY() - 24, 20, 255);
					} else {
						GameDraw.drawRotatedImage(player.dashImages[2], player.heroSprite.getX() - 0x72, player.heroSprite.getY() - 24, 2, 20, 255);
					}
				} else if (player.frameCounter <= 8) {
					if (player.facing == 0) {
						GameDraw.drawImageAlpha(player.dashImages[3], player.heroSprite.getX() + 22, player.heroSprite.getY() - 24, 20, 255);
					} else {
						GameDraw.drawRotatedImage(player.dashImages[3], player.heroSprite.getX() - 97, player.heroSprite.getY() - 24, 2, 20, 255);
					}
				} else if (player.frameCounter <= 10) {
					if (player.facing == 0) {
						GameDraw.drawImageAlpha(player.dashImages[4], player.heroSprite.getX() + 40, player.heroSprite.getY() - 24, 20, 255);
					} else {
						GameDraw.drawRotatedImage(player.dashImages[4], player.heroSprite.getX() - 80, player.heroSprite.getY() - 24, 2, 20, 255);
					}
				} else if (player.frameCounter <= 12) {
					if (player.facing == 0) {
						GameDraw.drawImageAlpha(player.dashImages[5], player.heroSprite.getX() + 46, player.heroSprite.getY() - 22, 20, 255);
					} else {
						GameDraw.drawRotatedImage(player.dashImages[5], player.heroSprite.getX() - 74, player.heroSprite.getY() - 22, 2, 20, 255);
					}
				}
			}
		} else if (player.state == 9) {
			if (player.phaseCounter < 2) {
				if (player.facing == 0) {
					GameDraw.drawImageAlpha(player.jumpImages[0], player.heroSprite.getX() - 56, player.heroSprite.getY() - 84, 20, 255);
				} else {
					GameDraw.drawRotatedImage(player.jumpImages[0], player.heroSprite.getX() - 47, player.heroSprite.getY() - 84, 2, 20, 255);
				}
			} else if (player.phaseCounter < 4) {
				if (player.facing == 0) {
					GameDraw.drawImageAlpha(player.jumpImages[1], player.heroSprite.getX() - 28, player.heroSprite.getY() - 76, 20, 255);
				} else {
					GameDraw.drawRotatedImage(player.jumpImages[1], player.heroSprite.getX() - 27, player.heroSprite.getY() - 76, 2, 20, 255);
				}
			}
		}

	}

	/**
	 * Runs one battle tick in this order: meters, NPCs, monsters, effects, drops, the boss check,
	 * then the stage-clear or next-wave check. A hero in state 12 freezes all of it, since the
	 * method returns before touching anything.
	 */
	public final void update() {
		if (this.game.player.state == 12) {
			return;
		}

		int i;
		for (i = 0; i < 5; i++) {
			if (this.sparks[i] != null) {
				this.sparks[i].update();
			}
		}

		if (this.npcsActive) {
			// Reset before the NPC updates run, so it stays -1 unless one of them sets it during
			// this pass.
			NpcLabel.focusedNpcId = -1;

			for (i = 0; i < this.npcs.length; i++) {
				if (this.npcs[i] != null) {
					if (this.npcs[i].removed) {
						this.npcs[i] = null;
					} else {
						this.npcs[i].update();
					}
				}
			}
		}

		// True only if some monster was still alive and ran think this tick; the boss and
		// stage-clear checks below depend on it.
		boolean monstersAlive = false;
		if (this.monstersSpawned) {
			for (i = 0; i < this.monsters.length; i++) {
				if (this.monsters[i] != null) {
					if (this.monsters[i].dead) {
						this.monsters[i] = null;
					} else {
						this.monsters[i].think();
						monstersAlive = true;
					}
				}
			}
		}

		Sprite effect;
		for (i = 0; i < 20; i++) {
			if (this.effects[i] != null) {
				// A finished effect is retired here, one tick after its last drawn frame, and its
				// slot becomes free for addEffect.
				if (this.effects[i].visible) {
					// drop the frame images once no effect of this type is left
					this.effectRefCounts[this.effects[i].type]--;
					if (this.effectRefCounts[this.effects[i].type] == 0) {
						for (int frame = 0; frame < this.effectImages[this.effects[i].type].length; frame++) {
							this.effectImages[this.effects[i].type][frame] = null;
						}

						this.effectImages[this.effects[i].type] = null;
					}

					this.effects[i] = null;
					this.effectCount--;
				} else if (!(effect = this.effects[i]).visible) {
					// The hit test only runs while animTime exceeds animSpeed, and only for
					// effects with the mirrored flag set.
					if (effect.mirrored && effect.animTime > effect.animSpeed) {
						// The 240-pixel cell, 0 to 7, that holds the effect's world x; used below
						// for the seam correction.
						int column = effect.posX / 240;
						int effectX = effect.posX + effect.clipX;
						int effectY = effect.posY + effect.clipY;
						int effectWidth = effect.clipWidth;
						int effectHeight = effect.clipHeight;
						// Hero world x, reduced to the 0-1919 range of the stage so it can be
						// compared with effect positions.
						int heroX = (effect.owner.worldMap.scrollX + effect.owner.player.heroSprite.getX()) % 1920;
						int heroY = effect.owner.player.heroSprite.getY();
						int heroWidth;
						int heroHeight;
						// During state 11 the swing sprite's first box is the hero's hit box;
						// otherwise the hero sprite's first box is used.
						if (effect.owner.player.state == 11) {
							heroX += effect.owner.player.swingSprite.getBoxX(0);
							heroY += effect.owner.player.swingSprite.getBoxY(0);
							heroWidth = 0 + effect.owner.player.swingSprite.getBoxWidth(0);
							heroHeight = 0 + effect.owner.player.swingSprite.getBoxHeight(0);
						} else {
							heroX += effect.owner.player.heroSprite.getBoxX(0);
							heroY += effect.owner.player.heroSprite.getBoxY(0);
							heroWidth = 0 + effect.owner.player.heroSprite.getBoxWidth(0);
							heroHeight = 0 + effect.owner.player.heroSprite.getBoxHeight(0);
						}

						// the stage wraps around at 1920, so bring the hero next to effects near the seam
						if (column == 0) {
							// Example: an effect at posX 30 is in column 0, and a hero box at 1900
							// becomes -20, 50 pixels to its left across the seam.
							if (heroX > 1680) {
								heroX -= 1920;
							}
						} else if (column == 7 && heroX < 240) {
							heroX += 1920;
						}

						// The hero box is tested against the effect's clip box; a hit passes the
						// effect's source stats to the hero.
						if (RotatingBlock.overlaps(heroX, heroY, heroWidth, heroHeight, effectX, effectY, effectWidth, effectHeight)) {
							effect.owner.player.onHit(effect.source);
							// After a hit, animTime restarts from 0 against a limit of 999999, so
							// the test above stays false for the rest of the effect's life and
							// each effect hits at most once.
							effect.animTime = 0;
							effect.animSpeed = 999999;
						}
					}

					switch (effect.type) {
					// Type 0 moves 20 pixels sideways on each even index from 0 to 10, rising 10
					// twice, level once, then falling 10 three times. That is 120 pixels across
					// and a net 10 down, and it ends once the index passes 10.
					case 0:
						if (effect.frameIndex == 0) {
							if (effect.mode == 0) {
								effect.move(-20, -10);
							} else {
								effect.move(20, -10);
							}
						} else if (effect.frameIndex == 2) {
							if (effect.mode == 0) {
								effect.move(-20, -10);
							} else {
								effect.move(20, -10);
							}
						} else if (effect.frameIndex == 4) {
							if (effect.mode == 0) {
								effect.move(-20, 0);
							} else {
								effect.move(20, 0);
							}
						} else if (effect.frameIndex == 6) {
							if (effect.mode == 0) {
								effect.move(-20, 10);
							} else {
								effect.move(20, 10);
							}
						} else if (effect.frameIndex == 8) {
							if (effect.mode == 0) {
								effect.move(-20, 10);
							} else {
								effect.move(20, 10);
							}
						} else if (effect.frameIndex == 10) {
							if (effect.mode == 0) {
								effect.move(-20, 10);
							} else {
								effect.move(20, 10);
							}
						}

						if (effect.frameIndex > 10) {
							effect.visible = true;
						}
						break;
					case 1:
						// Type 1 slides 4 pixels per tick for 60 ticks, 240 pixels in all.
						if (effect.mode == 0) {
							effect.move(-4, 0);
						} else {
							effect.move(4, 0);
						}

						if (effect.frameIndex >= 60) {
							effect.visible = true;
						}
						break;
					case 2:
						// Type 2 stays in place and ends at index 42, matching the last frame
						// window in render.
						if (effect.frameIndex >= 42) {
							effect.visible = true;
						}
						break;
					case 3:
						// Type 3 drops 40 pixels on indexes 2, 4 and 6. At index 10 it widens its
						// clip to cover both copies drawn in render: with a 50-pixel frame the box
						// starts 70 left of posX and is 180 wide, reaching 110 right.
						if (effect.frameIndex == 2) {
							effect.move(0, 40);
						} else if (effect.frameIndex == 4) {
							effect.move(0, 40);
						} else if (effect.frameIndex == 6) {
							effect.move(0, 40);
						} else if (effect.frameIndex == 10) {
							effect.setClip(
								-effect.frames[0].getWidth() - 20,
								-10,
								3 * effect.frames[0].getWidth() + 30,
								effect.frames[0].getHeight());
						}

						if (effect.frameIndex >= 17) {
							effect.visible = true;
						}
						break;
					case 4:
						// Type 4 moves 8 pixels per tick for 100 ticks, 800 pixels in all.
						if (effect.mode == 0) {
							effect.move(-8, 0);
						} else {
							effect.move(8, 0);
						}

						if (effect.frameIndex >= 100) {
							effect.visible = true;
						}
						break;
					case 5:
						// Type 5 stays in place for 20 ticks.
						if (effect.frameIndex >= 20) {
							effect.visible = true;
						}
						break;
					case 6:
						// Type 6 moves 15 pixels per tick for 100 ticks, 1500 pixels in all.
						if (effect.mode == 0) {
							effect.move(-15, 0);
						} else {
							effect.move(15, 0);
						}

						if (effect.frameIndex >= 100) {
							effect.visible = true;
						}
					}

					// Both counters advance after the type logic, so each check above sees the
					// index the tick began with; type 0, for example, ends on the tick whose index
					// is 11.
					effect.animTime++;
					effect.frameIndex++;
				}
			}
		}

		for (i = 0; i < 20; i++) {
			if (this.drops[i] != null) {
				if (this.drops[i].state == 0) {
					// removeDrop is used instead of a plain null store so that dropCount keeps
					// matching the filled slots.
					this.removeDrop(i);
				} else {
					this.drops[i].update();
				}
			}
		}

		// With the field empty and no boss yet, a boss starts only on a map other than 1 whose
		// tile state is 1, and only on maps 12, 18, 27 and 47, which map to bosses 0 to 3.
		if (!monstersAlive && !this.bossActive) {
			if (this.game.worldMap.currentMap != 1 && WorldMap.getTileState(this.game.worldMap.currentMap) == 1) {
				int bossIndex;
				switch (this.game.worldMap.currentMap) {
				case 12:
				case 18:
				case 27:
				case 47:
					// The same test spawnBoss uses: at hero world x 1200 or more the boss appears
					// on the left. The hero is turned to facing 0 at x 160 in that case, or to
					// facing 1 at x 80 otherwise. It is only moved if it faced the other way.
					if (this.game.worldMap.scrollX + this.game.player.heroSprite.getX() + 240 >= 1440) {
						if (this.game.player.facing == 1) {
							this.game.player.heroSprite.setX(160);
							this.game.player.facing = 0;
							this.game.player.returnToIdle();
						}
					} else if (this.game.player.facing == 0) {
						this.game.player.heroSprite.setX(80);
						this.game.player.facing = 1;
						this.game.player.returnToIdle();
					}

					// The canvas is switched to state 200 with its counters reset before the boss
					// is built.
					this.game.state = 200;
					this.game.animCounter = 0;
					this.game.subPhase = 0;
					bossIndex = -1;
					if (this.game.worldMap.currentMap == 12) {
						bossIndex = 0;
					} else if (this.game.worldMap.currentMap == 18) {
						bossIndex = 1;
					} else if (this.game.worldMap.currentMap == 27) {
						bossIndex = 2;
					} else if (this.game.worldMap.currentMap == 47) {
						bossIndex = 3;
					}

					this.spawnBoss(bossIndex);
					break;
				default:
					break;
				}
			}
		}

		// The clear step runs once: it sets showDirections, which returns here on later ticks. On
		// a boss map the branch above has just set the canvas state to 200 and cleared
		// showDirections, so neither branch below runs that tick.
		if (this.game.worldMap.showDirections || monstersAlive) {
			return;
		}

		if (this.game.state == 4) {
			this.game.worldMap.showDirections = true;
			// Two story checks replace the normal clear: map 42 with story flag 27 set loads event
			// stage 131, and map 43 with event state 19 equal to 1 loads event stage 136.
			if (this.game.worldMap.currentMap == 42 && this.game.eventScript.storyFlags[27] == 1) {
				this.game.eventScript.loadStage(131);
			} else if (this.game.worldMap.currentMap == 43 && this.game.eventScript.getState(19) == 1) {
				this.game.eventScript.loadStage(136);
			} else {
				// Boss maps return before the map-name step; the directions flag is already set,
				// so this block is not reached again.
				if (12 == this.game.worldMap.currentMap || 18 == this.game.worldMap.currentMap
					|| 27 == this.game.worldMap.currentMap
					|| 47 == this.game.worldMap.currentMap) {
					return;
				}

				this.game.worldMap.loadImapName(1);
			}

		} else if (this.game.state == 9) {
			// Wave mode (state 9) keeps spawning waves while sportCount remains, then sets
			// GameCanvas.arenaPhase to 2.
			if (sportCount > 0) {
				this.spawnWave(sportLevel);
			} else {
				GameCanvas.arenaPhase = 2;
			}
		}
	}

	/**
	 * Sets up a story stage. Each case either places NPC labels and shows directions, or fills a
	 * monster table, level and meter table and marks monsters spawned. Stage numbers with no case
	 * leave both flags false, so only the hero is drawn and updated. Old monsters are not released
	 * here; on NPC stages they stay in their slots but are skipped, because monstersSpawned is
	 * false.
	 */
	public final void loadStage(int stage) {
		int[] monsterTypes = null;
		int[] monsterIds = null;
		int monsterLevel = 0;
		this.monstersSpawned = false;
		this.npcsActive = false;
		int sparkTotal = 0;
		int[] sparkTypes = null;
		int[] sparkValues = null;
		this.bossActive = false;
		// Each shared image is loaded only if the field is empty; the three shadow images also go
		// through GameDraw.passImage.
		if (this.kageImage1 == null) {
			this.kageImage1 = GameDraw.loadImage("Mon/kage1");
			this.kageImage1 = GameDraw.passImage(this.kageImage1);
		}

		if (this.kageImage2 == null) {
			this.kageImage2 = GameDraw.loadImage("Mon/kage2");
			this.kageImage2 = GameDraw.passImage(this.kageImage2);
		}

		if (this.kageImage3 == null) {
			this.kageImage3 = GameDraw.loadImage("Mon/kage3");
			this.kageImage3 = GameDraw.passImage(this.kageImage3);
		}

		if (this.warningImage == null) {
			this.warningImage = GameDraw.loadImage("Mon/warning");
		}

		if (this.ui7Image == null) {
			this.ui7Image = GameDraw.loadImage("Cancut/c_ui_7");
		}

		if (this.ui8Image == null) {
			this.ui8Image = GameDraw.loadImage("Cancut/c_ui_8");
		}

		switch (stage) {
		case 1:
			this.npcsActive = true;
			this.game.worldMap.showDirections = true;
			// NPC stages allocate a new array sized to their labels; the second argument, the x
			// and the y differ per label, and the last argument is true for named NPCs and false
			// for the soldier sprites.
			this.npcs = new NpcLabel[10];
			this.npcs[0] = new NpcLabel(null, 15, 300, 230, 0, "/NPC/Manager.sprite", "/NPC/Manager.png", this.kageImage2, this.game, true);
			this.npcs[1] = new NpcLabel(null, 6, 400, 230, 0, "/NPC/Sl.sprite", "/NPC/Sl.png", this.kageImage2, this.game, true);
			this.npcs[2] = new NpcLabel(null, 1, 695, 230, 0, "/NPC/Kre.sprite", "/NPC/Kre.png", this.kageImage2, this.game, true);
			this.npcs[3] = new NpcLabel(null, 2, 1000, 230, 0, "/NPC/Brs.sprite", "/NPC/Brs.png", this.kageImage2, this.game, true);
			this.npcs[4] = new NpcLabel(null, 7, 1085, 230, 0, "/NPC/Jn.sprite", "/NPC/Jn.png", this.kageImage2, this.game, true);
			this.npcs[5] = new NpcLabel(null, 14, 1175, 230, 0, "/NPC/Lk.sprite", "/NPC/Lk.png", this.kageImage2, this.game, true);
			this.npcs[6] = new NpcLabel(null, 26, 1250, 225, 0, "/NPC/Convection.sprite", "/NPC/Convection.png", null, this.game, true);
			this.npcs[7] = new NpcLabel(null, 3, 1345, 230, 0, "/NPC/AMa.sprite", "/NPC/AMa.png", this.kageImage2, this.game, true);
			this.npcs[8] = new NpcLabel(null, 22, 1410, 230, 0, "/NPC/Kl.sprite", "/NPC/Kl.png", this.kageImage2, this.game, true);
			this.npcs[9] = new NpcLabel(null, 18, 1695, 230, 0, "/NPC/Ds.sprite", "/NPC/Ds.png", this.kageImage2, this.game, true);
			break;
		case 2:
			this.npcsActive = true;
			this.game.worldMap.showDirections = true;
			this.npcs = new NpcLabel[2];
			this.npcs[0] = new NpcLabel(null, 8, 45, 230, 1, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", this.kageImage2, this.game, false);
			this.npcs[1] = new NpcLabel(null, 8, 215, 230, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", this.kageImage2, this.game, false);
			break;
		case 3:
		case 4:
			// Each monster case fills two parallel tables, monster type numbers and ids, with
			// matching order and length, plus a level base added to GameDraw.randomInt(3). It also
			// fills the meter count and a parallel table of meter types and values.
			monsterTypes = new int[1];
			monsterTypes[0] = 0;
			monsterIds = new int[1];
			monsterIds[0] = 1;
			monsterLevel = 1 + GameDraw.randomInt(3);
			sparkTotal = 1 + GameDraw.randomInt(3);
			sparkTypes = new int[2];
			sparkValues = new int[2];
			sparkTypes[0] = 1;
			sparkValues[0] = 0;
			sparkTypes[1] = 2;
			sparkValues[1] = 0;
			this.game.worldMap.showDirections = false;
			this.monstersSpawned = true;
			break;
		case 5:
			monsterTypes = new int[2];
			monsterTypes[0] = 0;
			monsterTypes[1] = 1;
			monsterIds = new int[2];
			monsterIds[0] = 1;
			monsterIds[1] = 2;
			monsterLevel = 1 + GameDraw.randomInt(3);
			sparkTotal = 1 + GameDraw.randomInt(3);
			sparkTypes = new int[2];
			sparkValues = new int[2];
			sparkTypes[0] = 1;
			sparkValues[0] = 0;
			sparkTypes[1] = 2;
			sparkValues[1] = 0;
			this.game.worldMap.showDirections = false;
			this.monstersSpawned = true;
			break;
		case 6:
		case 7:
			monsterTypes = new int[1];
			monsterTypes[0] = 0;
			monsterIds = new int[1];
			monsterIds[0] = 15;
			monsterLevel = 20 + GameDraw.randomInt(3);
			sparkTotal = 1 + GameDraw.randomInt(3);
			sparkTypes = new int[2];
			sparkValues = new int[2];
			sparkTypes[0] = 1;
			sparkValues[0] = 2;
			sparkTypes[1] = 2;
			sparkValues[1] = 2;
			this.game.worldMap.showDirections = false;
			this.monstersSpawned = true;
			break;
		case 8:
			monsterTypes = new int[2];
			monsterTypes[0] = 0;
			monsterTypes[1] = 1;
			monsterIds = new int[2];
			monsterIds[0] = 15;
			monsterIds[1] = 16;
			monsterLevel = 20 + GameDraw.randomInt(3);
			sparkTotal = 1 + GameDraw.randomInt(3);
			sparkTypes = new int[2];
			sparkValues = new int[2];
			sparkTypes[0] = 1;
			sparkValues[0] = 2;
			sparkTypes[1] = 2;
			sparkValues[1] = 2;
			this.game.worldMap.showDirections = false;
			this.monstersSpawned = true;
			break;
		case 9:
			monsterTypes = new int[1];
			monsterTypes[0] = 1;
			monsterIds = new int[1];
			monsterIds[0] = 2;
			monsterLevel = 3 + GameDraw.randomInt(3);
			sparkTotal = 1 + GameDraw.randomInt(3);
			sparkTypes = new int[1];
			sparkValues = new int[1];
			sparkTypes[0] = 2;
			sparkValues[0] = 0;
			this.game.worldMap.showDirections = false;
			this.monstersSpawned = true;
			break;
		case 10:
		case 11:
			monsterTypes = new int[2];
			monsterTypes[0] = 1;
			monsterTypes[1] = 3;
			monsterIds = new int[2];
			monsterIds[0] = 2;
			monsterIds[1] = 3;
			monsterLevel = 3 + GameDraw.randomInt(3);
			sparkTotal = 1 + GameDraw.randomInt(3);
			sparkTypes = new int[1];
			sparkValues = new int[1];
			sparkTypes[0] = 2;
			sparkValues[0] = 0;
			this.game.worldMap.showDirections = false;
			this.monstersSpawned = true;
			break;
		case 12:
			monsterTypes = new int[1];
			monsterTypes[0] = 1;
			monsterIds = new int[1];
			monsterIds[0] = 2;
			monsterLevel = 3 + GameDraw.randomInt(3);
			sparkTotal = 1 + GameDraw.randomInt(3);
			sparkTypes = new int[1];
			sparkValues = new int[1];
			sparkTypes[0] = 2;
			sparkValues[0] = 0;
			this.game.worldMap.showDirections = false;
			this.monstersSpawned = true;
			break;
		case 13:
			monsterTypes = new int[1];
			monsterTypes[0] = 7;
			monsterIds = new int[1];
			monsterIds[0] = 6;
			monsterLevel = 8 + GameDraw.randomInt(3);
			sparkTotal = 1 + GameDraw.randomInt(3);
			sparkTypes = new int[1];
			sparkValues = new int[1];
			sparkTypes[0] = 2;
			sparkValues[0] = 1;
			this.game.worldMap.showDirections = false;
			this.monstersSpawned = true;
			break;
		case 14:
		case 15:
		case 16:
		case 17:
			monsterTypes = new int[1];
			monsterTypes[0] = 7;
			monsterIds = new int[1];
			monsterIds[0] = 6;
			monsterLevel = 8 + GameDraw.randomInt(3);
			sparkTotal = 1 + GameDraw.randomInt(3);
			sparkTypes = new int[2];
			sparkValues = new int[2];
			sparkTypes[0] = 1;
			sparkValues[0] = 1;
			sparkTypes[1] = 2;
			sparkValues[1] = 1;
			this.game.worldMap.showDirections = false;
			this.monstersSpawned = true;
			break;
		case 18:
			monsterTypes = new int[1];
			monsterTypes[0] = 7;
			monsterIds = new int[1];
			monsterIds[0] = 6;
			monsterLevel = 8 + GameDraw.randomInt(3);
			sparkTotal = 1 + GameDraw.randomInt(3);
			sparkTypes = new int[1];
			sparkValues = new int[1];
			sparkTypes[0] = 2;
			sparkValues[0] = 1;
			this.game.worldMap.showDirections = false;
			this.monstersSpawned = true;
			break;
		case 19:
		case 20:
		case 21:
			monsterTypes = new int[3];
			monsterTypes[0] = 3;
			monsterTypes[1] = 4;
			monsterTypes[2] = 6;
			monsterIds = new int[3];
			monsterIds[0] = 8;
			monsterIds[1] = 9;
			monsterIds[2] = 10;
			monsterLevel = 12 + GameDraw.randomInt(3);
			// Stages 19 to 27 add no 1 to the meter count, so it is exactly what randomInt(3)
			// returns, and spawnSparks does nothing when that is 0.
			sparkTotal = GameDraw.randomInt(3);
			sparkTypes = new int[2];
			sparkValues = new int[2];
			sparkTypes[0] = 1;
			sparkValues[0] = 1;
			sparkTypes[1] = 2;
			sparkValues[1] = 1;
			this.game.worldMap.showDirections = false;
			this.monstersSpawned = true;
			break;
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
			monsterTypes = new int[2];
			monsterTypes[0] = 4;
			monsterTypes[1] = 7;
			monsterIds = new int[2];
			monsterIds[0] = 9;
			monsterIds[1] = 11;
			monsterLevel = 14 + GameDraw.randomInt(3);
			sparkTotal = GameDraw.randomInt(3);
			sparkTypes = new int[2];
			sparkValues = new int[2];
			sparkTypes[0] = 1;
			sparkValues[0] = 1;
			sparkTypes[1] = 2;
			sparkValues[1] = 1;
			this.game.worldMap.showDirections = false;
			this.monstersSpawned = true;
			break;
		case 27:
			monsterTypes = new int[1];
			monsterTypes[0] = 4;
			monsterIds = new int[1];
			monsterIds[0] = 9;
			monsterLevel = 16 + GameDraw.randomInt(3);
			sparkTotal = GameDraw.randomInt(3);
			sparkTypes = new int[2];
			sparkValues = new int[2];
			sparkTypes[0] = 1;
			sparkValues[0] = 1;
			sparkTypes[1] = 2;
			sparkValues[1] = 1;
			this.game.worldMap.showDirections = false;
			this.monstersSpawned = true;
			break;
		case 28:
		case 29:
		case 30:
			monsterTypes = new int[2];
			monsterTypes[0] = 2;
			monsterTypes[1] = 6;
			monsterIds = new int[2];
			monsterIds[0] = 4;
			monsterIds[1] = 5;
			monsterLevel = 6 + GameDraw.randomInt(3);
			sparkTotal = 1 + GameDraw.randomInt(3);
			sparkTypes = new int[1];
			sparkValues = new int[1];
			sparkTypes[0] = 1;
			sparkValues[0] = 1;
			this.game.worldMap.showDirections = false;
			this.monstersSpawned = true;
			break;
		case 38:
		case 39:
		case 40:
			monsterTypes = new int[1];
			monsterTypes[0] = 1;
			monsterIds = new int[1];
			monsterIds[0] = 13;
			monsterLevel = 16 + GameDraw.randomInt(3);
			sparkTotal = 1 + GameDraw.randomInt(3);
			sparkTypes = new int[1];
			sparkValues = new int[1];
			sparkTypes[0] = 1;
			sparkValues[0] = 1;
			this.game.worldMap.showDirections = false;
			this.monstersSpawned = true;
			break;
		case 41:
		case 42:
			monsterTypes = new int[2];
			monsterTypes[0] = 1;
			monsterTypes[1] = 2;
			monsterIds = new int[2];
			monsterIds[0] = 13;
			monsterIds[1] = 14;
			monsterLevel = 16 + GameDraw.randomInt(3);
			sparkTotal = 1 + GameDraw.randomInt(3);
			sparkTypes = new int[1];
			sparkValues = new int[1];
			sparkTypes[0] = 2;
			sparkValues[0] = 1;
			this.game.worldMap.showDirections = false;
			this.monstersSpawned = true;
			break;
		case 43:
			monsterTypes = new int[1];
			monsterTypes[0] = 1;
			monsterIds = new int[1];
			monsterIds[0] = 13;
			monsterLevel = 16 + GameDraw.randomInt(3);
			sparkTotal = 1 + GameDraw.randomInt(3);
			sparkTypes = new int[1];
			sparkValues = new int[1];
			sparkTypes[0] = 1;
			sparkValues[0] = 1;
			this.game.worldMap.showDirections = false;
			this.monstersSpawned = true;
			break;
		case 44:
		case 45:
		case 46:
			monsterTypes = new int[2];
			monsterTypes[0] = 1;
			monsterTypes[1] = 2;
			monsterIds = new int[2];
			monsterIds[0] = 13;
			monsterIds[1] = 14;
			monsterLevel = 16 + GameDraw.randomInt(3);
			sparkTotal = 1 + GameDraw.randomInt(3);
			sparkTypes = new int[1];
			sparkValues = new int[1];
			sparkTypes[0] = 1;
			sparkValues[0] = 1;
			this.game.worldMap.showDirections = false;
			this.monstersSpawned = true;
			break;
		case 47:
			monsterTypes = new int[1];
			monsterTypes[0] = 2;
			monsterIds = new int[1];
			monsterIds[0] = 14;
			monsterLevel = 18 + GameDraw.randomInt(3);
			sparkTotal = 1 + GameDraw.randomInt(3);
			sparkTypes = new int[1];
			sparkValues = new int[1];
			sparkTypes[0] = 2;
			sparkValues[0] = 1;
			this.game.worldMap.showDirections = false;
			this.monstersSpawned = true;
			break;
		case 124:
			this.npcsActive = true;
			this.game.worldMap.showDirections = true;
			this.npcs = new NpcLabel[5];
			this.npcs[0] = new NpcLabel(null, 4, 345, 195, 0, "/NPC/King.sprite", "/NPC/King.png", this.kageImage2, this.game, true);
			this.npcs[1] = new NpcLabel(null, 32, 215, 230, 1, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", this.kageImage2, this.game, false);
			this.npcs[2] = new NpcLabel(null, 32, 255, 230, 1, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", this.kageImage2, this.game, false);
			this.npcs[3] = new NpcLabel(null, 32, 450, 230, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", this.kageImage2, this.game, false);
			this.npcs[4] = new NpcLabel(null, 32, 490, 230, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", this.kageImage2, this.game, false);
			break;
		case 127:
			this.npcsActive = true;
			this.game.worldMap.showDirections = true;
			this.npcs = new NpcLabel[1];
			// The saved flag at storyFlags[30] decides which NPC stands in this room.
			if (this.game.eventScript.storyFlags[30] == 1) {
				this.npcs[0] = new NpcLabel(null, 17, 240, 230, 1, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", this.kageImage2, this.game, false);
			} else {
				this.npcs[0] = new NpcLabel(null, 16, 240, 230, 0, "/NPC/Ld.sprite", "/NPC/Ld.png", this.kageImage2, this.game, true);
			}
			break;
		case 128:
			this.npcsActive = true;
			this.game.worldMap.showDirections = true;
			this.npcs = new NpcLabel[1];
			this.npcs[0] = new NpcLabel(null, 5, 365, 230, 0, "/NPC/AMD.sprite", "/NPC/AMD.png", this.kageImage2, this.game, true);
			break;
		case 129:
			this.npcsActive = true;
			this.game.worldMap.showDirections = true;
			this.npcs = new NpcLabel[1];
			this.npcs[0] = new NpcLabel(null, 19, 125, 230, 0, "/NPC/PDS.sprite", "/NPC/PDS.png", this.kageImage2, this.game, true);
			break;
		case 130:
			this.npcsActive = true;
			this.game.worldMap.showDirections = true;
			this.npcs = new NpcLabel[1];
			this.npcs[0] = new NpcLabel(null, 20, 125, 230, 0, "/NPC/AMa.sprite", "/NPC/AMa.png", this.kageImage2, this.game, true);
			break;
		case 132:
			this.npcsActive = true;
			this.game.worldMap.showDirections = true;
			this.npcs = new NpcLabel[1];
			this.npcs[0] = new NpcLabel(null, 21, 125, 230, 0, "/NPC/BookMan.sprite", "/NPC/BookMan.png", this.kageImage2, this.game, true);
			break;
		default:
			break;
		}

		if (this.monstersSpawned) {
			this.game.worldMap.showDirections = false;
			int[][] drawOrder = new int[15][2];
			int heroSkip = 0;
			// Cell, 0 to 7, under the screen centre. Example: with scrollX 1000 and centerX 120,
			// 1120 / 240 = 4, so cell 4.
			int heroCell = (this.game.worldMap.scrollX + GameDraw.centerX) / 240 % 8;
			drawOrder[0][0] = this.game.player.heroSprite.getY();
			// Row 0 of the order table is the hero, keyed by its y; monster rows start at 1.
			drawOrder[0][1] = -1;

			// two monsters per 240-pixel cell, skipping the cell the hero stands in
			for (int slot = 0; slot < this.monsters.length; slot++) {
				// Once the slot pair reaches the hero's cell, the flag stays 1, so this and later
				// pairs move one cell right. With the hero in cell 2, slots 0-3 fill cells 0-1 and
				// slots 4-13 fill cells 3-7. With the hero in cell 7 no shift happens.
				if (heroCell == slot / 2) {
					heroSkip = 1;
				}

				// A random x from 20 to 219 pixels into the chosen cell, so two monsters share
				// each cell without touching its edges.
				int x = (slot / 2 + heroSkip) * 240 + GameDraw.randomInt(200) + 20;
				int y = 255 + GameDraw.randomTimed(4);
				// One random pick indexes both tables, which is why their entries must stay
				// paired.
				int pick = GameDraw.randomInt(monsterTypes.length);
				drawOrder[slot + 1][0] = y;
				drawOrder[slot + 1][1] = slot;
				int type = monsterTypes[pick];
				int id = monsterIds[pick];
				switch (type) {
				case 0:
					if (this.monsterImages[type] == null) {
						this.monsterImages[type] = GameDraw.loadImage("Mon/maoqiu");
					}

					this.monsters[slot] = new MaoqiuMonster(this.game, id, x, y, this.monsterImages[type], this.kageImage1, this.warningImage);
					this.monsters[slot].setLevel(monsterLevel);
					break;
				case 1:
					if (this.monsterImages[type] == null) {
						this.monsterImages[type] = GameDraw.loadImage("Mon/jumo");
					}

					this.monsters[slot] = new JumoEnemy(this.game, id, x, y, this.monsterImages[type], this.kageImage1, this.warningImage);
					this.monsters[slot].setLevel(monsterLevel);
					break;
				case 2:
					if (this.monsterImages[type] == null) {
						this.monsterImages[type] = GameDraw.loadImage("Mon/luren");
					}

					this.monsters[slot] = new Monster(this.game, id, x, y, this.monsterImages[type], this.kageImage1, this.warningImage);
					this.monsters[slot].setLevel(monsterLevel);
					break;
				case 3:
					if (this.monsterImages[type] == null) {
						this.monsterImages[type] = GameDraw.loadImage("Mon/kaobote");
					}

					this.monsters[slot] = new KaobuteMonster(this.game, id, x, y, this.monsterImages[type], this.kageImage1, this.warningImage);
					this.monsters[slot].setLevel(monsterLevel);
					break;
				case 4:
					if (this.monsterImages[type] == null) {
						this.monsterImages[type] = GameDraw.loadImage("Mon/jiangshi");
					}

					this.monsters[slot] = new JiangshiMonster(this.game, id, x, y, this.monsterImages[type], this.kageImage1, this.warningImage);
					this.monsters[slot].setLevel(monsterLevel);
					break;
				case 6:
					if (this.monsterImages[type] == null) {
						this.monsterImages[type] = GameDraw.loadImage("Mon/langren");
					}

					this.monsters[slot] = new Werewolf(this.game, id, x, y, this.monsterImages[type], this.kageImage1, this.warningImage);
					this.monsters[slot].setLevel(monsterLevel);
					break;
				case 7:
					if (this.monsterImages[type] == null) {
						this.monsterImages[type] = GameDraw.loadImage("Mon/xueyao");
					}

					this.monsters[slot] = new Monster5(this.game, id, x, y, this.monsterImages[type], this.kageImage1, this.warningImage);
					this.monsters[slot].setLevel(monsterLevel);
					break;
				case 18:
					if (this.monsterImages[type] == null) {
						this.monsterImages[type] = GameDraw.loadImage("Mon/saisite");
					}

					// Types 18 to 21 get the third shadow image; the lower types get the first.
					this.monsters[slot] = new Monster4(this.game, id, x, y, this.monsterImages[type], this.kageImage3, this.warningImage);
					this.monsters[slot].setLevel(monsterLevel);
					break;
				case 19:
					if (this.monsterImages[type] == null) {
						this.monsterImages[type] = GameDraw.loadImage("Mon/adilun");
					}

					this.monsters[slot] = new Monster3(this.game, id, x, y, this.monsterImages[type], this.kageImage3, this.warningImage);
					this.monsters[slot].setLevel(monsterLevel);
					break;
				case 20:
					if (this.monsterImages[type] == null) {
						this.monsterImages[type] = GameDraw.loadImage("Mon/saisite");
					}

					this.monsters[slot] = new Monster2(this.game, id, x, y, this.monsterImages[type], this.kageImage3, this.warningImage);
					this.monsters[slot].setLevel(monsterLevel);
					break;
				case 21:
					if (this.monsterImages[type] == null) {
						this.monsterImages[type] = GameDraw.loadImage("Mon/shuangtou");
					}

					this.monsters[slot] = new ShuangtouMonster(this.game, id, x, y, this.monsterImages[type], this.kageImage3, this.warningImage);
					this.monsters[slot].setLevel(monsterLevel);
					break;
				default:
					break;
				}

				GameDraw.log("Montype[rand]==" + monsterTypes[pick]);
			}

			// sort by y to get the draw order
			for (int i = 0; i < drawOrder.length; i++) {
				// Selection sort by ascending y over all 15 rows, writing each fixed row's index
				// into renderOrder. Actors with greater y are drawn later and cover those above
				// them; equal y values may come out in either order.
				int min = i;

				for (int j = i + 1; j < drawOrder.length; j++) {
					if (drawOrder[min][0] > drawOrder[j][0]) {
						min = j;
					}
				}

				int swapY = drawOrder[i][0];
				drawOrder[i][0] = drawOrder[min][0];
				drawOrder[min][0] = swapY;
				int swapIndex = drawOrder[i][1];
				drawOrder[i][1] = drawOrder[min][1];
				drawOrder[min][1] = swapIndex;
				this.renderOrder[i] = drawOrder[i][1];
			}

			// The images of the types used here are released once their monsters are built; the
			// next spawn loads them again.
			for (int i = 0; i < monsterTypes.length; i++) {
				this.monsterImages[monsterTypes[i]] = null;
			}
		} else {
			this.game.worldMap.showDirections = true;
		}

		// Meters are placed after the monsters but before the UI images are nulled, since
		// spawnSparks hands ui7Image or ui8Image to each meter. NPC and empty stages pass a count
		// of 0.
		this.spawnSparks(sparkTotal, sparkTypes, sparkValues);
		this.kageImage1 = null;
		this.kageImage2 = null;
		this.kageImage3 = null;
		this.warningImage = null;
		this.ui7Image = null;
		this.ui8Image = null;
	}

	/**
	 * Builds one arena wave. Unlike loadStage, it releases every existing monster first and places
	 * each new one at a random x at least 200 pixels from the hero. It draws down sportCount by
	 * one per monster and passes sportLevel to each constructor. It places no meters and leaves
	 * NPC state alone. A level with no case and sportLevel of 20 or less spawns nothing and leaves
	 * monstersSpawned false.
	 */
	public final void spawnWave(int level) {
		int[] monsterTypes = null;
		int[] monsterIds = null;
		int monsterLevel = 0;
		this.monstersSpawned = false;
		this.bossActive = false;
		if (this.kageImage1 == null) {
			this.kageImage1 = GameDraw.loadImage("Mon/kage1");
			this.kageImage1 = GameDraw.passImage(this.kageImage1);
		}

		if (this.kageImage2 == null) {
			this.kageImage2 = GameDraw.loadImage("Mon/kage2");
			this.kageImage2 = GameDraw.passImage(this.kageImage2);
		}

		if (this.kageImage3 == null) {
			this.kageImage3 = GameDraw.loadImage("Mon/kage3");
			this.kageImage3 = GameDraw.passImage(this.kageImage3);
		}

		if (this.warningImage == null) {
			this.warningImage = GameDraw.loadImage("Mon/warning");
		}

		if (this.ui7Image == null) {
			this.ui7Image = GameDraw.loadImage("Cancut/c_ui_7");
		}

		if (this.ui8Image == null) {
			this.ui8Image = GameDraw.loadImage("Cancut/c_ui_8");
		}

		switch (level) {
		case 1:
			monsterTypes = new int[2];
			monsterTypes[0] = 0;
			monsterTypes[1] = 1;
			monsterIds = new int[2];
			monsterIds[0] = 1;
			monsterIds[1] = 2;
			monsterLevel = 2 + GameDraw.randomInt(3);
			this.monstersSpawned = true;
			break;
		case 2:
			monsterTypes = new int[2];
			monsterTypes[0] = 3;
			monsterTypes[1] = 1;
			monsterIds = new int[2];
			monsterIds[0] = 3;
			monsterIds[1] = 2;
			monsterLevel = 3 + GameDraw.randomInt(3);
			this.monstersSpawned = true;
			break;
		case 3:
			monsterTypes = new int[3];
			monsterTypes[0] = 0;
			monsterTypes[1] = 1;
			monsterTypes[2] = 3;
			monsterIds = new int[3];
			monsterIds[0] = 1;
			monsterIds[1] = 2;
			monsterIds[2] = 3;
			monsterLevel = 4 + GameDraw.randomInt(3);
			this.monstersSpawned = true;
			break;
		case 4:
			monsterTypes = new int[1];
			monsterTypes[0] = 18;
			monsterIds = new int[1];
			monsterIds[0] = 4;
			monsterLevel = 6 + GameDraw.randomInt(3);
			this.monstersSpawned = true;
			break;
		case 5:
			monsterTypes = new int[2];
			monsterTypes[0] = 2;
			monsterTypes[1] = 6;
			monsterIds = new int[2];
			monsterIds[0] = 5;
			monsterIds[1] = 6;
			monsterLevel = 8 + GameDraw.randomInt(3);
			this.monstersSpawned = true;
			break;
		case 6:
			monsterTypes = new int[2];
			monsterTypes[0] = 7;
			monsterTypes[1] = 6;
			monsterIds = new int[2];
			monsterIds[0] = 7;
			monsterIds[1] = 6;
			monsterLevel = 9 + GameDraw.randomInt(3);
			this.monstersSpawned = true;
			break;
		case 7:
			monsterTypes = new int[2];
			monsterTypes[0] = 2;
			monsterTypes[1] = 7;
			monsterIds = new int[2];
			monsterIds[0] = 5;
			monsterIds[1] = 7;
			monsterLevel = 10 + GameDraw.randomInt(3);
			this.monstersSpawned = true;
			break;
		case 8:
			monsterTypes = new int[1];
			monsterTypes[0] = 19;
			monsterIds = new int[1];
			monsterIds[0] = 9;
			monsterLevel = 12 + GameDraw.randomInt(3);
			this.monstersSpawned = true;
			break;
		case 9:
			monsterTypes = new int[2];
			monsterTypes[0] = 4;
			monsterTypes[1] = 3;
			monsterIds = new int[2];
			monsterIds[0] = 11;
			monsterIds[1] = 10;
			monsterLevel = 14 + GameDraw.randomInt(3);
			this.monstersSpawned = true;
			break;
		case 10:
			monsterTypes = new int[2];
			monsterTypes[0] = 4;
			monsterTypes[1] = 6;
			monsterIds = new int[2];
			monsterIds[0] = 11;
			monsterIds[1] = 12;
			monsterLevel = 15 + GameDraw.randomInt(3);
			this.monstersSpawned = true;
			break;
		case 11:
			monsterTypes = new int[3];
			monsterTypes[0] = 4;
			monsterTypes[1] = 3;
			monsterTypes[2] = 6;
			monsterIds = new int[3];
			monsterIds[0] = 11;
			monsterIds[1] = 10;
			monsterIds[2] = 12;
			monsterLevel = 16 + GameDraw.randomInt(3);
			this.monstersSpawned = true;
			break;
		case 12:
			monsterTypes = new int[1];
			monsterTypes[0] = 20;
			monsterIds = new int[1];
			monsterIds[0] = 14;
			monsterLevel = 19 + GameDraw.randomInt(3);
			this.monstersSpawned = true;
			break;
		case 13:
			monsterTypes = new int[2];
			monsterTypes[0] = 1;
			monsterTypes[1] = 2;
			monsterIds = new int[2];
			monsterIds[0] = 15;
			monsterIds[1] = 16;
			monsterLevel = 20 + GameDraw.randomInt(3);
			this.monstersSpawned = true;
			break;
		case 14:
			monsterTypes = new int[2];
			monsterTypes[0] = 0;
			monsterTypes[1] = 1;
			monsterIds = new int[2];
			monsterIds[0] = 17;
			monsterIds[1] = 15;
			monsterLevel = 21 + GameDraw.randomInt(3);
			this.monstersSpawned = true;
			break;
		case 15:
			monsterTypes = new int[3];
			monsterTypes[0] = 0;
			monsterTypes[1] = 2;
			monsterTypes[2] = 1;
			monsterIds = new int[3];
			monsterIds[0] = 17;
			monsterIds[1] = 16;
			monsterIds[2] = 15;
			monsterLevel = 22 + GameDraw.randomInt(3);
			this.monstersSpawned = true;
			break;
		case 16:
			monsterTypes = new int[1];
			monsterTypes[0] = 21;
			monsterIds = new int[1];
			monsterIds[0] = 18;
			monsterLevel = 24 + GameDraw.randomInt(3);
			this.monstersSpawned = true;
			break;
		case 17:
			monsterTypes = new int[1];
			monsterTypes[0] = 18;
			monsterIds = new int[1];
			monsterIds[0] = 19;
			monsterLevel = 10 + GameDraw.randomInt(3);
			this.monstersSpawned = true;
			break;
		case 18:
			monsterTypes = new int[1];
			monsterTypes[0] = 19;
			monsterIds = new int[1];
			monsterIds[0] = 20;
			monsterLevel = 18 + GameDraw.randomInt(3);
			this.monstersSpawned = true;
			break;
		case 19:
			monsterTypes = new int[1];
			monsterTypes[0] = 20;
			monsterIds = new int[1];
			monsterIds[0] = 21;
			monsterLevel = 25 + GameDraw.randomInt(3);
			this.monstersSpawned = true;
			break;
		case 20:
			monsterTypes = new int[1];
			monsterTypes[0] = 21;
			monsterIds = new int[1];
			monsterIds[0] = 22;
			monsterLevel = 30 + GameDraw.randomInt(3);
			this.monstersSpawned = true;
			break;
		default:
			// Beyond the listed levels a wave draws five random type numbers with ids 23 above
			// them; the check reads sportLevel, the value update passes in as level.
			if (sportLevel > 20) {
				monsterTypes = new int[5];
				monsterIds = new int[5];

				for (int i = 0; i < 5; i++) {
					monsterTypes[i] = GameDraw.randomInt(7);
					monsterIds[i] = 23 + monsterTypes[i];
				}

				monsterLevel = 30 + GameDraw.randomInt(3);
				this.monstersSpawned = true;
			}
			break;
		}

		if (this.monstersSpawned) {
			this.game.worldMap.showDirections = false;
			int[][] drawOrder = new int[15][2];
			drawOrder[0][0] = this.game.player.heroSprite.getY();
			drawOrder[0][1] = -1;
			// Rows a short wave leaves unused stay empty (-2), so they draw nothing.
			for (int i = 1; i < drawOrder.length; i++) {
				drawOrder[i][1] = -2;
			}
			// The previous wave's monsters are released before their slots are reused.
			if (this.monsters != null) {
				for (int i = 0; i < this.monsters.length; i++) {
					if (this.monsters[i] != null) {
						this.monsters[i].release();
						this.monsters[i] = null;
					}
				}
			}

			// At most 14 monsters per wave; any remaining count stays in sportCount for the next
			// wave. Example: with 20 owed, this wave makes 14 and update later spawns the last 6.
			for (int slot = 0; slot < this.monsters.length && sportCount > 0; slot++) {
				sportCount--;
				System.out.println("SportNum==" + sportCount);
				// Full stage width, with no cell layout as loadStage uses.
				int x = GameDraw.randomInt(1920);

				// keep new monsters at least 200 pixels away from the hero
				int heroX = this.game.worldMap.scrollX + this.game.player.heroSprite.getX();
				// Draws again until x is at least 200 pixels from the hero's world x; with the
				// hero at 500, only x of 300 or less or 700 or more is accepted.
				for (; x < heroX + 200 && x > heroX - 200; x = GameDraw.randomInt(1920)) {
				}

				int y = 255 + GameDraw.randomTimed(4);
				int pick = GameDraw.randomInt(monsterTypes.length);
				drawOrder[slot + 1][0] = y;
				drawOrder[slot + 1][1] = slot;
				int type = monsterTypes[pick];
				int id = monsterIds[pick];
				switch (type) {
				case 0:
					if (this.monsterImages[type] == null) {
						this.monsterImages[type] = GameDraw.loadImage("Mon/maoqiu");
					}

					this.monsters[slot] = new MaoqiuMonster(this.game, id, x, y, this.monsterImages[type], this.kageImage1, this.warningImage, sportLevel);
					this.monsters[slot].setLevel(monsterLevel);
					break;
				case 1:
					if (this.monsterImages[type] == null) {
						this.monsterImages[type] = GameDraw.loadImage("Mon/jumo");
					}

					this.monsters[slot] = new JumoEnemy(this.game, id, x, y, this.monsterImages[type], this.kageImage1, this.warningImage, sportLevel);
					this.monsters[slot].setLevel(monsterLevel);
					break;
				case 2:
					if (this.monsterImages[type] == null) {
						this.monsterImages[type] = GameDraw.loadImage("Mon/luren");
					}

					this.monsters[slot] = new Monster(this.game, id, x, y, this.monsterImages[type], this.kageImage1, this.warningImage, sportLevel);
					this.monsters[slot].setLevel(monsterLevel);
					break;
				case 3:
					if (this.monsterImages[type] == null) {
						this.monsterImages[type] = GameDraw.loadImage("Mon/kaobote");
					}

					this.monsters[slot] = new KaobuteMonster(this.game, id, x, y, this.monsterImages[type], this.kageImage1, this.warningImage, sportLevel);
					this.monsters[slot].setLevel(monsterLevel);
					break;
				case 4:
					if (this.monsterImages[type] == null) {
						this.monsterImages[type] = GameDraw.loadImage("Mon/jiangshi");
					}

					this.monsters[slot] = new JiangshiMonster(this.game, id, x, y, this.monsterImages[type], this.kageImage1, this.warningImage, sportLevel);
					this.monsters[slot].setLevel(monsterLevel);
					break;
				case 6:
					if (this.monsterImages[type] == null) {
						this.monsterImages[type] = GameDraw.loadImage("Mon/langren");
					}

					this.monsters[slot] = new Werewolf(this.game, id, x, y, this.monsterImages[type], this.kageImage1, this.warningImage, sportLevel);
					this.monsters[slot].setLevel(monsterLevel);
					break;
				case 7:
					if (this.monsterImages[type] == null) {
						this.monsterImages[type] = GameDraw.loadImage("Mon/xueyao");
					}

					this.monsters[slot] = new Monster5(this.game, id, x, y, this.monsterImages[type], this.kageImage1, this.warningImage, sportLevel);
					this.monsters[slot].setLevel(monsterLevel);
					break;
				case 18:
					if (this.monsterImages[type] == null) {
						this.monsterImages[type] = GameDraw.loadImage("Mon/saisite");
					}

					this.monsters[slot] = new Monster4(this.game, id, x, y, this.monsterImages[type], this.kageImage3, this.warningImage, sportLevel);
					this.monsters[slot].setLevel(monsterLevel);
					break;
				case 19:
					if (this.monsterImages[type] == null) {
						this.monsterImages[type] = GameDraw.loadImage("Mon/adilun");
					}

					this.monsters[slot] = new Monster3(this.game, id, x, y, this.monsterImages[type], this.kageImage3, this.warningImage, sportLevel);
					this.monsters[slot].setLevel(monsterLevel);
					break;
				case 20:
					if (this.monsterImages[type] == null) {
						this.monsterImages[type] = GameDraw.loadImage("Mon/saisite");
					}

					this.monsters[slot] = new Monster2(this.game, id, x, y, this.monsterImages[type], this.kageImage3, this.warningImage, sportLevel);
					this.monsters[slot].setLevel(monsterLevel);
					break;
				case 21:
					if (this.monsterImages[type] == null) {
						this.monsterImages[type] = GameDraw.loadImage("Mon/shuangtou");
					}

					this.monsters[slot] = new ShuangtouMonster(this.game, id, x, y, this.monsterImages[type], this.kageImage3, this.warningImage, sportLevel);
					this.monsters[slot].setLevel(monsterLevel);
					break;
				default:
					break;
				}
			}

			// sort by y to get the draw order
			for (int i = 0; i < drawOrder.length; i++) {
				// Same sort as loadStage. Rows unused by a short wave keep y 0 and index -2, so
				// they sort ahead of the hero and every monster, and render skips them.
				int min = i;

				for (int j = i + 1; j < drawOrder.length; j++) {
					if (drawOrder[min][0] > drawOrder[j][0]) {
						min = j;
					}
				}

				int swapY = drawOrder[i][0];
				drawOrder[i][0] = drawOrder[min][0];
				drawOrder[min][0] = swapY;
				int swapIndex = drawOrder[i][1];
				drawOrder[i][1] = drawOrder[min][1];
				drawOrder[min][1] = swapIndex;
				this.renderOrder[i] = drawOrder[i][1];
			}

			// As in loadStage, the images of this wave's types are released after construction.
			for (int i = 0; i < monsterTypes.length; i++) {
				this.monsterImages[monsterTypes[i]] = null;
			}
		}

		this.kageImage1 = null;
		this.kageImage2 = null;
		this.kageImage3 = null;
		this.warningImage = null;
		this.ui7Image = null;
		this.ui8Image = null;
	}

	/**
	 * Releases monsters and NPCs and marks every draw slot empty. Effects, drops and charge
	 * meters have their own clear methods.
	 */
	public final void release() {
		int i;
		if (this.monsters != null) {
			for (i = 0; i < this.monsters.length; i++) {
				if (this.monsters[i] != null) {
					// Each monster gets its own release call before its slot is emptied; the same
					// is done for NPCs with dispose. The flags monstersSpawned and npcsActive are
					// left as they are, and render and update skip the null slots.
					this.monsters[i].release();
					this.monsters[i] = null;
				}
			}
		}

		if (this.npcs != null) {
			for (i = 0; i < this.npcs.length; i++) {
				if (this.npcs[i] != null) {
					this.npcs[i].dispose();
					this.npcs[i] = null;
				}
			}
		}

		for (i = 0; i < this.renderOrder.length; i++) {
			this.renderOrder[i] = -2;
		}

	}

	/**
	 * Adds an effect in the first free slot and returns 1, or returns 0 if all 20 slots are busy.
	 * The type must index the per-type tables; only 0 to 6 have images. The source stats are
	 * stored on the effect and handed to the hero's onHit if the effect lands.
	 */
	public final int addEffect(int x, int y, int type, int mode, boolean animing, MonsterStats source) {
		int slot;
		for (slot = 0; slot < 20 && this.effects[slot] != null; slot++) {
		}

		if (slot == 20) {
			return 0;
		} else {
			// frame images are shared by all effects of a type and loaded on first use
			if (this.effectRefCounts[type] == 0) {
				switch (type) {
				case 0:
					this.effectImages[type] = new Image[1];
					this.effectImages[type][0] = GameDraw.loadImage("SO/SO_00");
					break;
				case 1:
					this.effectImages[type] = new Image[1];
					this.effectImages[type][0] = GameDraw.loadImage("SO/SO_10");
					break;
				case 2:
					this.effectImages[type] = new Image[4];
					this.effectImages[type][0] = GameDraw.loadImage("SO/SO_20");
					this.effectImages[type][1] = GameDraw.loadImage("SO/SO_21");
					this.effectImages[type][2] = GameDraw.loadImage("SO/SO_22");
					this.effectImages[type][3] = GameDraw.loadImage("SO/SO_23");
					break;
				case 3:
					this.effectImages[type] = new Image[3];
					this.effectImages[type][0] = GameDraw.loadImage("SO/SO_30");
					this.effectImages[type][1] = GameDraw.loadImage("SO/SO_31");
					this.effectImages[type][2] = GameDraw.loadImage("SO/SO_32");
					break;
				case 4:
					this.effectImages[type] = new Image[1];
					this.effectImages[type][0] = GameDraw.loadImage("SO/SO_40");
					break;
				case 5:
					this.effectImages[type] = new Image[1];
					this.effectImages[type][0] = GameDraw.loadImage("SO/SO_50");
					break;
				case 6:
					this.effectImages[type] = new Image[2];
					this.effectImages[type][0] = GameDraw.loadImage("SO/SO_60");
					this.effectImages[type][1] = GameDraw.loadImage("SO/SO_61");
				}
			}

			this.effectRefCounts[type]++;
			this.effects[slot] = new Sprite(x, y, type, mode, this.effectImages[type], animing, this.game);
			this.effects[slot].source = source;
			this.effectCount++;
			return 1;
		}
	}

	/**
	 * Empties every effect slot and every per-type image set in one loop, since both tables have
	 * 20 entries. Reset counts make the next addEffect reload its type's images.
	 */
	public final void clearEffects() {
		int frame;
		for (int i = 0; i < 20; i++) {
			this.effects[i] = null;
			if (this.effectImages[i] != null) {
				for (frame = 0; frame < this.effectImages[i].length; frame++) {
					this.effectImages[i][frame] = null;
				}
			}

			this.effectImages[i] = null;
			this.effectRefCounts[i] = 0;
		}

		this.effectCount = 0;
	}

	/**
	 * Returns the slot used for the new drop, or -1 when dropCount shows all 20 slots are taken.
	 */
	public final int spawnDrop(int x, int y, int type, int amount, int itemType) {
		if (this.dropCount >= 20) {
			return -1;
		} else {
			for (int i = 0; i < 20; i++) {
				if (this.drops[i] == null) {
					this.drops[i] = new FloatingItem(this.game, x, y, type, amount, itemType);
					this.dropCount++;
					return i;
				}
			}

			return -1;
		}
	}

	/**
	 * The only place that lowers dropCount besides the reset in clearDrops.
	 */
	private void removeDrop(int index) {
		this.drops[index] = null;
		this.dropCount--;
	}

	public final void clearDrops() {
		// When nothing is showing, returns early, so the button images below are released only if
		// some drop existed.
		if (this.dropCount == 0) {
			return;
		}

		for (int i = 0; i < 20; i++) {
			if (this.drops[i] != null) {
				this.removeDrop(i);
			}
		}

		// The canvas's first two button images are released together with the drops.
		this.game.buttonImages[0] = null;
		this.game.buttonImages[1] = null;
		this.dropCount = 0;
	}

	/**
	 * Places total meters, one in each of total equal sections of 1900 pixels. Example: 3 meters
	 * give sections of 633, so the second meter lands at 643 plus randomInt(633). Type and value
	 * come from the same random pick. Meters beyond the five slots are skipped without notice.
	 */
	private void spawnSparks(int total, int[] types, int[] values) {
		if (total == 0) {
			return;
		} else {
			// spread the sparks evenly over the stage, one per section
			int section = 1900 / total;

			for (int i = 0; i < total; i++) {
				int pick = GameDraw.randomInt(types.length);
				int x = GameDraw.randomInt(section) + section * i + 10;
				int type = types[pick];
				int value = values[pick];
				if (this.sparkCount != 5) {
					for (int slot = 0; slot < 5; slot++) {
						if (this.sparks[slot] == null) {
							// Type 1 meters get ui7Image and every other type gets ui8Image, so
							// both must be loaded before this runs.
							this.sparks[slot] = new ChargeMeter(this.game, x, type, value, type == 1 ? this.ui7Image : this.ui8Image);
							this.sparkCount++;
							break;
						}
					}
				}
			}

		}
	}

	/**
	 * Disposes each meter before emptying its slot; with no meters counted it returns at once.
	 */
	public final void clearSparks() {
		if (this.sparkCount == 0) {
			return;
		} else {
			for (int i = 0; i < 5; i++) {
				if (this.sparks[i] != null) {
					this.sparks[i].dispose();
					this.sparks[i] = null;
				}
			}

			this.sparkCount = 0;
		}
	}

	/**
	 * Builds boss 0 to 3 in monster slot 0. The bosses use image slots 18 to 21, ids 36 to 39 and
	 * levels 5, 12, 18 and 22. It sets bossActive so update starts no second boss, hides the
	 * directions, and records the hero's world x and that x plus 240 as the canvas pan values. The
	 * three boss images are loaded once and kept; the other images are released at the end.
	 */
	private void spawnBoss(int boss) {
		System.out.println("初始化开始");
		this.bossActive = true;
		this.game.worldMap.showDirections = false;
		System.out.println("实例Boss");
		if (this.bossImages == null) {
			this.bossImages = new Image[3];
			this.bossImages[0] = GameDraw.loadImage("Boss_image/boss_0");
			this.bossImages[1] = GameDraw.loadImage("Boss_image/boss_1");
			this.bossImages[2] = GameDraw.loadImage("Boss_image/boss_2");
		}

		if (this.kageImage1 == null) {
			this.kageImage1 = GameDraw.loadImage("Mon/kage1");
			this.kageImage1 = GameDraw.passImage(this.kageImage1);
		}

		if (this.kageImage2 == null) {
			this.kageImage2 = GameDraw.loadImage("Mon/kage2");
			this.kageImage2 = GameDraw.passImage(this.kageImage2);
		}

		if (this.kageImage3 == null) {
			this.kageImage3 = GameDraw.loadImage("Mon/kage3");
			this.kageImage3 = GameDraw.passImage(this.kageImage3);
		}

		if (this.warningImage == null) {
			this.warningImage = GameDraw.loadImage("Mon/warning");
		}

		// Stays 0 for a boss number outside 0 to 3, in which case no boss is built.
		int imageIndex = 0;
		switch (boss) {
		case 0:
			imageIndex = 18;
			if (this.monsterImages[18] == null) {
				this.monsterImages[18] = GameDraw.loadImage("Mon/saisite");
			}
			break;
		case 1:
			imageIndex = 19;
			if (this.monsterImages[19] == null) {
				this.monsterImages[19] = GameDraw.loadImage("Mon/adilun");
			}
			break;
		case 2:
			imageIndex = 20;
			if (this.monsterImages[20] == null) {
				this.monsterImages[20] = GameDraw.loadImage("Mon/saisite");
			}
			break;
		case 3:
			imageIndex = 21;
			if (this.monsterImages[21] == null) {
				this.monsterImages[21] = GameDraw.loadImage("Mon/shuangtou");
			}
			break;
		default:
			break;
		}

		// Only printed; the boss is placed from the hero's world x below.
		int heroCell = (this.game.worldMap.scrollX + GameDraw.centerX) / 240 % 8;
		System.out.println("Heroidx===" + heroCell);
		// The boss is drawn first and the player second, and the rest of the draw order is left as
		// it was. render skips null monster slots.
		this.renderOrder[0] = 0;
		this.renderOrder[1] = -1;
		// the boss appears 320 pixels away from the hero, on the side with more room
		switch (boss) {
		case 0:
			this.game.panOutX = this.game.worldMap.scrollX + this.game.player.heroSprite.getX();
			this.game.panBackX = this.game.panOutX;
			this.game.panEnd = this.game.worldMap.scrollX + this.game.player.heroSprite.getX() + 240;
			// This branch needs a hero world x of 1200 or more, so x minus 320 is at least 880 and
			// the modulo never sees a negative. Example: hero at 1300 puts the boss at 980 with
			// direction 1, while hero at 500 puts it at 820 with direction 0.
			if (this.game.worldMap.scrollX + this.game.player.heroSprite.getX() + 240 >= 1440) {
				this.monsters[0] = new Monster4(this.game, 36, (this.game.worldMap.scrollX + this.game.player.heroSprite.getX() - 320) % 1920, 255, this.monsterImages[imageIndex], this.kageImage3, this.warningImage);
				this.monsters[0].direction = 1;
				this.monsters[0].idle();
			} else {
				this.monsters[0] = new Monster4(this.game, 36, (this.game.worldMap.scrollX + this.game.player.heroSprite.getX() + 320) % 1920, 255, this.monsterImages[imageIndex], this.kageImage3, this.warningImage);
				this.monsters[0].direction = 0;
				this.monsters[0].idle();
			}

			this.monsters[0].setLevel(5);
			break;
		case 1:
			this.game.panOutX = this.game.worldMap.scrollX + this.game.player.heroSprite.getX();
			this.game.panBackX = this.game.panOutX;
			this.game.panEnd = this.game.worldMap.scrollX + this.game.player.heroSprite.getX() + 240;
			if (this.game.worldMap.scrollX + this.game.player.heroSprite.getX() + 240 >= 1440) {
				this.monsters[0] = new Monster3(this.game, 37, (this.game.worldMap.scrollX + this.game.player.heroSprite.getX() - 320) % 1920, 255, this.monsterImages[imageIndex], this.kageImage3, this.warningImage);
				this.monsters[0].direction = 1;
				this.monsters[0].idle();
			} else {
				this.monsters[0] = new Monster3(this.game, 37, (this.game.worldMap.scrollX + this.game.player.heroSprite.getX() + 320) % 1920, 255, this.monsterImages[imageIndex], this.kageImage3, this.warningImage);
				this.monsters[0].direction = 0;
				this.monsters[0].idle();
			}

			this.monsters[0].setLevel(12);
			break;
		case 2:
			this.game.panOutX = this.game.worldMap.scrollX + this.game.player.heroSprite.getX();
			this.game.panBackX = this.game.panOutX;
			this.game.panEnd = this.game.worldMap.scrollX + this.game.player.heroSprite.getX() + 240;
			if (this.game.worldMap.scrollX + this.game.player.heroSprite.getX() + 240 >= 1440) {
				this.monsters[0] = new Monster2(this.game, 38, (this.game.worldMap.scrollX + this.game.player.heroSprite.getX() - 320) % 1920, 255, this.monsterImages[imageIndex], this.kageImage3, this.warningImage);
				this.monsters[0].direction = 1;
				this.monsters[0].idle();
			} else {
				this.monsters[0] = new Monster2(this.game, 38, (this.game.worldMap.scrollX + this.game.player.heroSprite.getX() + 320) % 1920, 255, this.monsterImages[imageIndex], this.kageImage3, this.warningImage);
				this.monsters[0].direction = 0;
				this.monsters[0].idle();
			}

			this.monsters[0].setLevel(18);
			break;
		case 3:
			this.game.panOutX = this.game.worldMap.scrollX + this.game.player.heroSprite.getX();
			this.game.panBackX = this.game.panOutX;
			this.game.panEnd = this.game.worldMap.scrollX + this.game.player.heroSprite.getX() + 240;
			if (this.game.worldMap.scrollX + this.game.player.heroSprite.getX() + 240 >= 1440) {
				this.monsters[0] = new ShuangtouMonster(this.game, 39, (this.game.worldMap.scrollX + this.game.player.heroSprite.getX() - 320) % 1920, 255, this.monsterImages[imageIndex], this.kageImage3, this.warningImage);
				this.monsters[0].direction = 1;
				this.monsters[0].idle();
			} else {
				this.monsters[0] = new ShuangtouMonster(this.game, 39, (this.game.worldMap.scrollX + this.game.player.heroSprite.getX() + 320) % 1920, 255, this.monsterImages[imageIndex], this.kageImage3, this.warningImage);
				this.monsters[0].direction = 0;
				this.monsters[0].idle();
			}

			this.monsters[0].setLevel(22);
			break;
		default:
			break;
		}

		// Only the boss's type image is released here; the boss images stay loaded for the next
		// boss.
		this.monsterImages[imageIndex] = null;
		this.kageImage1 = null;
		this.kageImage2 = null;
		this.kageImage3 = null;
		this.warningImage = null;
		System.out.println("初始化结束");
	}
}
