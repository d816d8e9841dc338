/*
 * Player character logic: onKey turns key codes into a numbered action state, update advances that
 * state by one tick, and render draws the sprites that belong to it. Each state entry resets
 * frameCounter, so every timed branch in update counts from zero, and the current frame of
 * swingSprite, lightSprite or offhandSprite decides movement, view nudges and when checkAttackHits
 * runs. checkAttackHits finds overlapping monsters on the 1920-wide wrapping map and calcDamage
 * turns each overlap into a damage value that it also records on the enemy. After each idle, walk,
 * run or jump tick, update scrolls game.worldMap so the hero sits at a fixed anchor, within the
 * map's scroll limits, and map edges can start area changes. equipWeapon and equipOffhand must
 * build the swing, light and offhand sprites before the attack, skill and offhand keys are used,
 * and levels, coins, hotkeys and timed buffs live in the same object beside the stats.
 */
import javax.microedition.lcdui.Image;

/**
 * Sprite actions throughout come in left/right pairs numbered base * 2 + facing, which is why so
 * many calls read (state << 1) + facing: idle is action 0 or 1, walk 2 or 3, and jump 6 or 7.
 */
public final class Hero {
    /**
     * Body sprite and the hero's position. X is a screen coordinate kept between 10 and
     * screenWidth - 10 by moveBy, and Y 255 is the ground line that jumps start from and are
     * clamped back to. The hero's world x is scrollX + X, reduced modulo 1920 wherever it is
     * compared with monsters.
     */
    RotatingBlock heroSprite;
    /**
     * Holds the two weapon images loaded by equipWeapon. render draws it together with heroSprite
     * in every state except 11 to 14.
     */
    RotatingBlock weaponSprite;
    /**
     * Shield or bow sprite, built on the hero's images followed by the offhand images. render
     * draws it on its own in states 13 and 14, and equipOffhand(-1) sets it to null.
     */
    RotatingBlock offhandSprite;
    /**
     * Combo and skill animation whose image list is heroSprite.images followed by the weapon pair.
     * Its current frame picks the step taken, the view shift and whether checkAttackHits runs, and
     * its wrap back to frame 0 ends the hit.
     */
    RotatingBlock swingSprite;
    /**
     * Created by equipWeapon for each weapon type, alongside swingSprite.
     */
    RotatingBlock effectSprite;
    /**
     * Overlay played before the last combo hit and inside skills. While it plays, the swing frame
     * stays where it is, and the swing moves on only when this sprite wraps to frame 0.
     */
    RotatingBlock lightSprite;
    /**
     * The hit being played: 1 to 3 for combo hits taken from comboSequence, 3 to 5 for skills
     * because castSkill adds 3 to its type. update and calcDamage choose steps and damage bonuses
     * by this value together with state and weaponType.
     */
    private int actionType;
    /**
     * -1, or the combo hit queued by a fire press during the current hit. nextCombo consumes it
     * when the swing wraps.
     */
    private int nextActionType;
    /**
     * Action state: 0 idle, 1 walk, 2 run, 3 jump, 4 pickup scan, 5 stagger after a hit, 6 death,
     * 8 dash strike, 11 combo hit, 12 skill, 13 shield raised, 14 bow shot, 20 exit. update also
     * has timed branches for 7 and 9.
     */
    public int state;
    /**
     * State that idle hands over to once idleTimer has reached 2: 1 for a walk, 2 for a run, and 0
     * when nothing is waiting.
     */
    public int pendingState;
    /**
     * 0 faces left and moves with negative x steps, 1 faces right. It is added to every sprite
     * action base, and hurt receives 1 - facing as its first argument.
     */
    public int facing;
    /**
     * Ticks spent idle, counted up to 2 and no further. returnToIdle and turning set it to 10, so
     * a later press in the facing direction while it is under 5 can only follow a press that reset
     * it to 0, which is how a double tap is detected.
     */
    private int idleTimer;
    /**
     * With jumpForward set, gives 12 px of sideways travel per tick instead of 4.
     */
    private boolean jumpFar = false;
    /**
     * Whether the jump drifts in the facing direction, from frameCounter 2 on.
     */
    private boolean jumpForward = false;
    /**
     * Lets one fire press queue one follow-up per combo hit: the press that queues clears it and
     * nextCombo sets it again.
     */
    private boolean comboReady = false;
    /**
     * Per-state tick counter. Every state entry sets it to 0, so the timed branches in update read
     * it as ticks since entry.
     */
    public int frameCounter;
    /**
     * Vertical step of a jump: 8 on tick 1, halved while rising on ticks 2 to 5, tripled every
     * tick while falling.
     */
    private int jumpSpeed;
    /**
     * Counted only in state 9: at 2 the jump action and frame 1 are set, and at 4 the state
     * becomes a plain jump (3).
     */
    public int phaseCounter;
    private boolean locked = false;
    GameCanvas game;
    /**
     * Drawn under the hero at its X but always on the ground line y 255, whatever the hero's
     * height, and before any body sprite.
     */
    Image kageImage;
    /**
     * -1 until equipWeapon runs, then 0 to 3. Skill lookups pair the types: 0 and 2 read one set
     * of skill ids, 1 and 3 another.
     */
    public int weaponType = -1;
    /**
     * -1 for none, 1 for the shield (key 9 raises it and onHit lets it block), 2 for the bow (key
     * 9 shoots). equipOffhand stores it last, after the old value has chosen between reusing and
     * rebuilding sprites.
     */
    public int offhandType = -1;
    /**
     * Combo hits in order. An entry of 0, or the end of the array, finishes the combo, so the
     * default 3, 2, 1 gives three hits and the third gets the light wind-up and the final-hit
     * bonus.
     */
    public byte[] comboSequence;
    /**
     * Index in comboSequence of the hit now playing; combo start sets 0 and nextCombo adds 1.
     */
    private byte comboIndex;
    /**
     * A value of 0 or more makes render play the hit reaction through drawAnimation, which is
     * given this one-element array together with hitRangeX and hitRangeY. onHit sets it to 0.
     */
    private byte[] hitStatus;
    /**
     * Ticks before a new combo may start; nextCombo sets 3 and update counts it down to 0.
     */
    private byte comboCooldown;
    /**
     * Coin purse. A pickup that would reach maxCoins or beyond either fills the purse to maxCoins
     * or, on a roll below 2 of 100, empties it.
     */
    public int coins;
    public int maxCoins;
    Stats stats;
    public int hitBonus;
    public int evasionBonus;
    /**
     * Critical threshold in tenths: calcDamage crits when randomInt(100) is below critRate / 10,
     * so a critRate of 155 compares against 15.
     */
    public int critRate;
    public int rageBonus;
    public boolean spareFlag;
    public int spareE;
    public int luckBuff;
    public int critBuff;
    public boolean rageBuffActive;
    public short rageBuffPercent;
    public int restBonusTimer;
    /**
     * Inventory of 96 entries. Hotkeys and useItem address it by index, and resetStats equips from
     * index 0.
     */
    ActorState[] slots;
    public int slotCount;
    /**
     * Three hotkey sets of two keys each; the * key reads column 0 and the # key column 1. -1 is
     * empty, a value above 1000 is a skill id plus 1000, and any other value is an index into
     * slots.
     */
    public int[][] hotkeys;
    /**
     * Active hotkey set, cycled 0, 1, 2, 0 by the 0 key.
     */
    public int hotkeyIndex;
    public int hotkeyTimer;
    short[][] hotkeyCooldowns;
    ActorState weaponItem;
    /**
     * durability counts what the offhand still allows: each shield raise, shield block and bow
     * shot takes one.
     */
    ActorState offhandItem;
    ActorState armorItem;
    ActorState helmetItem;
    ActorState legsItem;
    ActorState accessoryItem;
    /**
     * Learned level for each of 32 skill ids, 0 meaning not learned. Some checks only test for
     * non-zero, while damage, coin and energy bonuses grow with the level itself.
     */
    byte[] skillLevels;
    /**
     * Set to 600 by useHealthBuff, which also stores the maxHp of that moment in healthBuffHp; the
     * power and guard timers below are set the same way by their buffs.
     */
    public short healthBuffTimer;
    public short healthBuffHp;
    public short powerBuffTimer;
    public short guardBuffTimer;
    /**
     * Index into the hero's ring of five damage numbers. addDamageNumber advances it before
     * writing, so the first number after construction lands at index 1, and the five arrays below
     * hold one entry each per index.
     */
    byte hitIndex;
    byte[] hitActive;
    byte[] hitDirection;
    byte[] hitOffsetX;
    byte[] hitOffsetY;
    /**
     * Amount shown for each entry; -1 marks a dodge and -2 a shield block.
     */
    int[] hitDamage;
    short[][] hitRisePath;
    Image[] markerImages;
    /**
     * Given to drawAnimation with hitStatus in render.
     */
    private int[] hitRangeX;
    private int[] hitRangeY;
    Image[] dashImages;
    Image[] jumpImages;
    /**
     * Direction of the current walk: -3 left, -4 right. cancelAction sets 0, which makes the walk
     * branch in update return to idle on its next tick.
     */
    private int lastDirKey;
    /**
     * While set, update does nothing but move the camera, 50 px a tick, until
     * cameraCatchUpDistance is used up.
     */
    private boolean cameraCatchUp;
    /**
     * Hero X minus anchor X when catch-up began; each catch-up tick subtracts the step it
     * scrolled.
     */
    private int cameraCatchUpDistance;
    /**
     * Set while lightSprite plays in the middle of a skill; the skill's swing frame is not
     * advanced until it is cleared.
     */
    private boolean skillActive;
    /**
     * When false, update leaves scrollX and the hero's X alone in idle, walk, run and jump.
     */
    boolean cameraFollow;
    /**
     * Jumps since the last return to idle: jump refuses at 2, or at 1 when skill 22 is not
     * learned.
     */
    private byte jumpCount;
    /**
     * -1, or 14 when key 9 has queued another bow shot during state 14.
     */
    private int queuedShot;
    /**
     * expTable[level] is the exp needed to leave that level, so level 1 needs 120 to reach level 2
     * and level 99 needs 41,281,257. expForLevel extends the table with formulas from level 100.
     */
    private int[] expTable;
    /**
     * Non-zero while the level-up effect plays. render advances levelUpFrame by one per call from
     * 0 to 12 and then clears both, but only when the body is drawn, so frames hidden by the blink
     * or drawn in states 11 to 14 do not advance it.
     */
    private int levelUpActive;
    private int levelUpFrame;
    public boolean newStatPoints;
    public boolean newSkillPoints;
    /**
     * Height above the ground line of levelUpImages[0] for effect frames 2 to 11, read at index
     * levelUpFrame - 2.
     */
    private int[] levelUpOffsets;
    /**
     * Loaded on the first effect frame and released when the effect ends, so these images take
     * memory only during a level-up.
     */
    private Image[] levelUpImages;

    public Hero(GameCanvas context) {
        // Default combo of three hits: actionType 3, then 2, then 1, with the zeros ending it.
        this.comboSequence = new byte[]{3, 2, 1, 0, 0, 0};
        // Negative means no hit reaction is playing.
        this.hitStatus = new byte[]{-1};
        this.coins = 0;
        // Purse cap; the pickup check in update keeps coins strictly below maxCoins - amount
        // before adding.
        this.maxCoins = 9999999;
        this.stats = new Stats();
        this.slots = new ActorState[96];
        this.slotCount = 24;
        // Every hotkey starts empty.
        this.hotkeys = new int[][]{{-1, -1}, {-1, -1}, {-1, -1}};
        this.hotkeyCooldowns = new short[3][2];
        this.skillLevels = new byte[32];
        this.hitActive = new byte[5];
        this.hitDirection = new byte[5];
        this.hitOffsetX = new byte[5];
        this.hitOffsetY = new byte[5];
        this.hitDamage = new int[5];
        this.hitRisePath = new short[][]{new short[]{0, 0, 255}, new short[]{1, 10, 255}, new short[]{3, 16, 255}, new short[]{6, 19, 255}, new short[]{10, 21, 255}, new short[]{15, 22, 255}, new short[]{21, 22, 255}};
        this.markerImages = new Image[2];
        this.hitRangeX = new int[1];
        this.hitRangeY = new int[1];
        this.cameraFollow = true;
        this.jumpCount = 0;
        this.queuedShot = -1;
        // Thresholds for levels 0 to 99; index 0 is never reached because levels start at 1.
        this.expTable = new int[]{0, 120, 480, 1200, 2496, 4829, 8328, 13577, 19875, 27434, 36504, 47387, 59360, 72529, 87016, 102951, 120480, 139761, 160971, 184301, 209965, 238195, 269248, 303407, 340981, 382312, 427777, 477789, 532801, 593315, 659880, 733101, 813645, 902243, 999701, 1106904, 1224828, 1354545, 1490747, 1633759, 1783922, 1941593, 2107148, 2280980, 2463504, 2655154, 2856387, 3067681, 3289540, 3522492, 3767092, 4023921, 4293592, 4576747, 4874059, 5186237, 5514024, 5858200, 6219585, 6599040, 6997466, 7415815, 7855080, 8316309, 8800600, 9309105, 9843035, 10403662, 10992320, 11598638, 12223145, 12866388, 13528927, 14211343, 14914232, 15638207, 16383902, 17151967, 17943074, 18757914, 19597200, 20461664, 21352062, 22269172, 23213796, 24186758, 25188909, 26221124, 27284306, 28379384, 29507313, 30669081, 31865702, 33098221, 34367716, 35675295, 37022102, 38409314, 39838141, 41281257};
        this.levelUpOffsets = new int[]{60, 76, 86, 89, 87, 89, 88, 88, 88, 88};
        this.game = context;
        // Only the body sprite is made here. The weapon, swing and light sprites come from
        // equipWeapon, and the fire and skill keys call swingSprite and lightSprite, so a weapon
        // must be equipped before those keys are used.
        this.heroSprite = new Sprite2("/Hero/Hero.sprite", "/Hero/hero.png");
        this.kageImage = GameDraw.loadImage("Hero/kage");
        this.kageImage = GameDraw.passImage(this.kageImage);
        // Screen x 100 on the ground line.
        this.heroSprite.moveTo(100, 255);
        // facing still holds its default of 0 here, so the hero starts idle and facing left.
        this.state = 0 + this.facing;
        this.dashImages = new Image[6];
        for (int i = 0; i < this.dashImages.length; i++) {
            this.dashImages[i] = GameDraw.loadImage(new StringBuffer("Hero_DASH_JUMP/dash").append(i).toString());
        }
        this.jumpImages = new Image[2];
        for (int i = 0; i < this.jumpImages.length; i++) {
            this.jumpImages[i] = GameDraw.loadImage(new StringBuffer("Hero_DASH_JUMP/jump").append(i).toString());
        }
    }

    /**
     * New-game values: level 1, 100 HP, every attribute at 1 so that checkLevelUp counts no points
     * as spent, no free points and 1000 coins.
     */
    public final void resetStats() {
        this.stats.hp = 100;
        this.stats.maxHp = 100;
        this.stats.level = 1;
        this.stats.attack = 1;
        this.stats.defense = 1;
        this.stats.strength = 1;
        this.stats.agility = 1;
        this.stats.points = 0;
        this.stats.skillPoints = 0;
        this.coins = 1000;
        // Each storeItem is followed by an equip of whatever slots[0] holds at that moment, so the
        // two stores and equips must stay in this order.
        this.game.storeItem(1, 1, 0);
        this.game.equipItem(this.slots[0], 4);
        this.game.storeItem(101, 1, 0);
        this.game.equipItem(this.slots[0], 5);
        // Refresh the status display after all values have changed.
        this.game.drawStatus();
    }

    /**
     * Draws one frame and, as a side effect, advances the level-up effect. States 13 and 14 draw
     * only offhandSprite and states 11 and 12 only swingSprite, since those sprites already carry
     * the hero's images; every other state draws the body, weapon and extras.
     */
    public final void render() {
        // Invincibility blink: while invincibleFrames is positive, every third tick
        // (invincibleFrames % 3 == 1) draws nothing.
        if (this.game.invincibleFrames > 0 && this.game.invincibleFrames % 3 == 1) {
            return;
        }
        // Ground image first so everything else is drawn over it.
        GameDraw.drawImageAlpha(this.kageImage, this.heroSprite.getX(), 255, 33, 255);
        if (this.state != 14 && this.state != 13) {
            if (this.state != 11 && this.state != 12) {
                // Body drawn together with the weapon sprite, then again with the shield when one
                // is equipped; a bow (offhandType 2) is only shown during its own state.
                this.heroSprite.drawWith(this.heroSprite.getX(), this.heroSprite.getY(), this.weaponSprite, 255);
                this.heroSprite.clearLines();
                if (this.offhandType == 1) {
                    this.heroSprite.drawWith(this.heroSprite.getX(), this.heroSprite.getY(), this.offhandSprite, 255);
                }
                // A hit reaction started by onHit is still playing.
                if (this.hitStatus[0] >= 0) {
                    this.game.drawAnimation(this.heroSprite.getX(), this.heroSprite.getY(), this.heroSprite, this.facing, this.hitStatus, this.hitRangeX, this.hitRangeY);
                }
                if (this.levelUpActive != 0) {
                    // Loaded on the first frame of the effect and released at frame 12 below.
                    if (this.levelUpImages == null) {
                        this.levelUpImages = new Image[5];
                        for (int i = 0; i < this.levelUpImages.length; i++) {
                            this.levelUpImages[i] = GameDraw.loadImage(new StringBuffer("LEVELUP/levelup_").append(i).toString());
                        }
                    }
                    // Frames 0 to 4 overlap three images in staggered windows: image 2 on frames 0
                    // to 2, image 3 on 1 to 3, and image 4 on 2 to 4.
                    if (this.levelUpFrame < 3) {
                        GameDraw.drawImageAlpha(this.levelUpImages[2], this.heroSprite.getX(), 255, 33, 255);
                    }
                    if (this.levelUpFrame > 0 && this.levelUpFrame <= 3) {
                        GameDraw.drawImageAlpha(this.levelUpImages[3], this.heroSprite.getX(), 255, 33, 255);
                    }
                    if (this.levelUpFrame >= 2 && this.levelUpFrame <= 4) {
                        GameDraw.drawImageAlpha(this.levelUpImages[4], this.heroSprite.getX(), 255, 33, 255);
                    }
                    // Frames 3 to 11 draw filled bands centred on the hero's X, 34 px wide on
                    // frames 4 to 7 and narrowing to 2 px on frame 11; frames 10 and 11 also
                    // scatter four copies of image 1, drawn 10 px higher on frame 11.
                    if (this.levelUpFrame == 3) {
                        GameDraw.fillAlphaRect(16777199, this.heroSprite.getX() - 13, 137, 26, 117, 255);
                        GameDraw.fillAlphaRect(16777199, this.heroSprite.getX() - 9, 254, 18, 1, 255);
                    } else if (this.levelUpFrame >= 4 && this.levelUpFrame <= 7) {
                        GameDraw.fillAlphaRect(16777199, this.heroSprite.getX() - 17, -2, 34, 255, 255);
                        GameDraw.fillAlphaRect(16777199, this.heroSprite.getX() - 13, 253, 26, 1, 255);
                        GameDraw.fillAlphaRect(16777199, this.heroSprite.getX() - 9, 254, 18, 1, 255);
                    } else if (this.levelUpFrame == 8) {
                        GameDraw.fillAlphaRect(16777199, this.heroSprite.getX() - 15, 0, 30, 253, 255);
                        GameDraw.fillAlphaRect(16777199, this.heroSprite.getX() - 11, 253, 22, 1, 255);
                        GameDraw.fillAlphaRect(16777199, this.heroSprite.getX() - 7, 254, 14, 1, 255);
                    } else if (this.levelUpFrame == 9) {
                        GameDraw.fillAlphaRect(16777199, this.heroSprite.getX() - 10, 2, 20, 252, 255);
                        GameDraw.fillAlphaRect(16777199, this.heroSprite.getX() - 4, 254, 12, 1, 255);
                    } else if (this.levelUpFrame == 10) {
                        GameDraw.drawImageAlpha(this.levelUpImages[1], this.heroSprite.getX() - 10, 155, 33, 255);
                        GameDraw.drawImageAlpha(this.levelUpImages[1], this.heroSprite.getX() + 10, 175, 33, 255);
                        GameDraw.drawImageAlpha(this.levelUpImages[1], this.heroSprite.getX(), 195, 33, 255);
                        GameDraw.drawImageAlpha(this.levelUpImages[1], this.heroSprite.getX() - 10, 215, 33, 255);
                        GameDraw.fillAlphaRect(16777199, this.heroSprite.getX() - 6, 3, 12, 252, 255);
                    } else if (this.levelUpFrame == 11) {
                        GameDraw.drawImageAlpha(this.levelUpImages[1], this.heroSprite.getX() - 10, 145, 33, 255);
                        GameDraw.drawImageAlpha(this.levelUpImages[1], this.heroSprite.getX() + 10, 165, 33, 255);
                        GameDraw.drawImageAlpha(this.levelUpImages[1], this.heroSprite.getX(), 185, 33, 255);
                        GameDraw.drawImageAlpha(this.levelUpImages[1], this.heroSprite.getX() - 10, 205, 33, 255);
                        GameDraw.fillAlphaRect(16777199, this.heroSprite.getX() - 1, 3, 2, 252, 255);
                    }
                    // Image 0 rises with levelUpOffsets: on frame 2 it is drawn 60 above the
                    // ground line at y 195, and on frame 11 88 above it at y 167.
                    if (this.levelUpFrame >= 2 && this.levelUpFrame <= 11) {
                        GameDraw.drawImageAlpha(this.levelUpImages[0], this.heroSprite.getX(), 255 - this.levelUpOffsets[this.levelUpFrame - 2], 17, 255);
                    }
                    // Frame 12 ends the effect, clearing both counters and releasing the images;
                    // any earlier frame only moves on by one.
                    if (this.levelUpFrame >= 12) {
                        this.levelUpFrame = 0;
                        this.levelUpActive = 0;
                        if (this.levelUpImages != null) {
                            for (int i = 0; i < this.levelUpImages.length; i++) {
                                this.levelUpImages[i] = null;
                            }
                            this.levelUpImages = null;
                            return;
                        }
                    } else {
                        this.levelUpFrame++;
                    }
                }
                return;
            }
            this.swingSprite.draw(this.heroSprite.getX(), this.heroSprite.getY(), 255);
            return;
        }
        this.offhandSprite.draw(this.heroSprite.getX(), this.heroSprite.getY(), 255);
    }

    /**
     * Handles one key press. The skill state 12 ignores every key, and otherwise each case acts
     * only from the states it checks, so a key pressed in any other state does nothing.
     */
    public final void onKey(int key) {
        if (this.state == 12) {
            return;
        }
        switch (key) {
            // The menu key works in every state but 12, first dropping a raised shield or a bow
            // shot back to idle.
            case -7:
                if (this.state == 13 || this.state == 14) {
                    returnToIdle();
                }
                this.game.ui.openMenu();
                return;
            // Fire key: talk to a focused NPC, start or extend a combo, or strike out of a run.
            case -5:
            case 53:
                if (this.state == 0) {
                    // A focused NPC takes the press before any attack.
                    if (NpcLabel.focusedNpcId != -1) {
                        this.game.ui.talkTo(NpcLabel.focusedNpcId);
                        return;
                    }
                    // comboCooldown is set to 3 when a combo finishes. It blocks a new combo for three
                    // update ticks, which stops an immediate restart.
                    if (this.comboCooldown <= 0) {
                        // Combo start. The swing action is (actionType - 1) * 2 + facing, so the
                        // default first hit 3 facing right plays action 5, and combo hits 1 to 3
                        // use actions 0 to 5.
                        this.state = 11;
                        this.comboIndex = 0;
                        this.actionType = this.comboSequence[this.comboIndex];
                        this.nextActionType = -1;
                        this.swingSprite.setAction((this.actionType - 1 << 1) + this.facing);
                        // Opening step per weapon: 4 px forward for types 0 and 1, 8 px for type
                        // 2, and 4 px back for type 3. Forward is negative when facing 0, since
                        // that faces left.
                        if (this.weaponType == 0) {
                            moveBy(this.facing == 0 ? -4 : 4, 0);
                        } else if (this.weaponType == 1) {
                            moveBy(this.facing == 0 ? -4 : 4, 0);
                        } else if (this.weaponType == 2) {
                            moveBy(this.facing == 0 ? -8 : 8, 0);
                        } else if (this.weaponType == 3) {
                            moveBy(this.facing == 0 ? 4 : -4, 0);
                        }
                        this.frameCounter = 0;
                        // The first hit may queue one follow-up press.
                        this.comboReady = true;
                        // Hide any overlay left over from an earlier hit.
                        this.lightSprite.visible = false;
                    }
                    return;
                }
                // Fire while running becomes the dash strike (state 8); with an NPC focused it
                // talks and stops the run instead.
                if (this.state == 2) {
                    if (NpcLabel.focusedNpcId != -1) {
                        this.game.ui.talkTo(NpcLabel.focusedNpcId);
                        returnToIdle();
                        return;
                    }
                    this.state = 8;
                    this.heroSprite.setAction((this.state << 1) + this.facing);
                    this.frameCounter = 0;
                    return;
                }
                // A press during combo hits 1 to 3 queues the next entry, once per hit. At the
                // last entry, or when the next entry is 0, nextActionType stays -1 and the combo
                // ends when the swing wraps.
                if (this.state == 11 && (this.actionType == 1 || this.actionType == 2 || this.actionType == 3) && this.comboReady) {
                    if (this.comboIndex < this.comboSequence.length - 1 && this.comboSequence[this.comboIndex + 1] != 0) {
                        this.nextActionType = this.comboSequence[this.comboIndex + 1];
                        this.comboReady = false;
                        return;
                    }
                    this.nextActionType = -1;
                    return;
                }
                break;
            // Right key. From idle facing left, the first press turns and queues a walk; facing
            // right, a press queues a run when idleTimer is under 5 and a walk otherwise,
            // restarting idleTimer. For example, after returnToIdle idleTimer is 10, so the first
            // press queues a walk and sets it to 0, and a second press before idle switches over
            // still sees it under 5 and upgrades to a run. While running left, this key stops the
            // run and turns right.
            case -4:
            case 54:
                if (this.state == 0) {
                    if (this.facing != 1) {
                        this.facing = 1;
                        this.idleTimer = 10;
                        this.pendingState = 1;
                        this.heroSprite.setAction((this.state << 1) + this.facing);
                    } else if (this.idleTimer < 5) {
                        this.pendingState = 2;
                    } else {
                        this.pendingState = 1;
                        this.idleTimer = 0;
                    }
                    this.lastDirKey = -4;
                    return;
                }
                if (this.state != 1 && this.state == 2 && this.facing != 1) {
                    this.facing = 1;
                    returnToIdle();
                    return;
                }
                break;
            // Left key, the mirror of the right key with facing 0 and lastDirKey -3.
            case -3:
            case 52:
                if (this.state == 0) {
                    if (this.facing != 0) {
                        this.facing = 0;
                        this.idleTimer = 10;
                        this.pendingState = 1;
                        this.heroSprite.setAction((this.state << 1) + this.facing);
                    } else if (this.idleTimer < 5) {
                        this.pendingState = 2;
                    } else {
                        this.pendingState = 1;
                        this.idleTimer = 0;
                    }
                    this.lastDirKey = -3;
                    return;
                }
                if (this.state != 1 && this.state == 2 && this.facing != 0) {
                    this.facing = 0;
                    returnToIdle();
                    return;
                }
                break;
            // Down key enters the pickup scan from idle or run; cancelAction ends it.
            case -2:
            case 56:
                if (this.state != 0 && this.state != 2) {
                    break;
                }
                this.state = 4;
                this.heroSprite.setAction((this.state << 1) + this.facing);
                this.frameCounter = 0;
                return;
            // Up key. Near a portal it first looks for a story stage to start and then changes
            // map; elsewhere it jumps.
            case -1:
            case 50:
                if (this.game.worldMap.nearPortal && (this.state == 0 || this.state == 2)) {
                    // Only the first event in this chain whose state is neither -1 nor 3 is
                    // considered. If its tile test fails, no later event is tried and the press
                    // goes on to the map changes below.
                    if (this.game.eventScript.getState(8) != -1 && this.game.eventScript.getState(8) != 3) {
                        if (this.game.worldMap.getNeighborTile(this.game.worldMap.currentMap, this.game.worldMap.getDirectionIndex()) == 28) {
                            this.game.eventScript.loadStage(110);
                            return;
                        }
                    } else if (this.game.eventScript.getState(9) != -1 && this.game.eventScript.getState(9) != 3) {
                        if (this.game.worldMap.getNeighborTile(this.game.worldMap.currentMap, this.game.worldMap.getDirectionIndex()) == 19) {
                            this.game.eventScript.loadStage(117);
                            return;
                        }
                    } else if (this.game.eventScript.getState(12) != -1 && this.game.eventScript.getState(12) != 3) {
                        if (this.game.worldMap.getNeighborTile(this.game.worldMap.currentMap, this.game.worldMap.getDirectionIndex()) == 38) {
                            this.game.eventScript.loadStage(130);
                            return;
                        }
                    } else if (this.game.eventScript.getState(21) != -1 && this.game.eventScript.getState(21) != 3 && this.game.worldMap.getNeighborTile(this.game.worldMap.currentMap, this.game.worldMap.getDirectionIndex()) == 39) {
                        this.game.eventScript.loadStage(139);
                        return;
                    }
                    // Maps 124, 128 and 127 land at fixed scroll positions with the hero a third
                    // of the way across the screen and facing right; any other map enters whatever
                    // getNeighborTile gives for the current direction.
                    if (this.game.worldMap.currentMap == 124) {
                        this.game.loadingPanel = new TutorialPanel(this.game);
                        this.game.player.facing = 1;
                        this.game.loadingPanel.setScrollX(40);
                        this.game.loadingPanel.setHeroX(GameDraw.screenWidth / 3);
                        this.game.loadingPanel.enter(2, 2);
                        return;
                    }
                    if (this.game.worldMap.currentMap == 128) {
                        this.game.loadingPanel = new TutorialPanel(this.game);
                        this.game.player.facing = 1;
                        this.game.loadingPanel.setScrollX(1470);
                        this.game.loadingPanel.setHeroX(GameDraw.screenWidth / 3);
                        this.game.loadingPanel.enter(2, 2);
                        return;
                    }
                    if (this.game.worldMap.currentMap == 127) {
                        this.game.loadingPanel = new TutorialPanel(this.game);
                        this.game.player.facing = 1;
                        this.game.loadingPanel.setScrollX(240);
                        this.game.loadingPanel.setHeroX(GameDraw.screenWidth / 3);
                        this.game.loadingPanel.enter(2, 126);
                        return;
                    }
                    this.game.loadingPanel = new TutorialPanel(this.game);
                    this.game.loadingPanel.enter(2, this.game.worldMap.getNeighborTile(this.game.worldMap.currentMap, this.game.worldMap.getDirectionIndex()));
                    return;
                }
                // From idle, up jumps straight up. From a run, it jumps forward and far. In
                // mid-air it re-uses the current flags, which is only allowed if jump permits
                // another jump (see jumpCount).
                if (this.state == 0) {
                    jump(this.facing, false, false);
                    return;
                }
                if (this.state == 2) {
                    jump(this.facing, true, true);
                    return;
                }
                if (this.state == 3) {
                    jump(this.facing, this.jumpForward, this.jumpFar);
                    return;
                }
                break;
            case 35:
                // The second hotkey of the active set. Buff ids fire only if their skill level is
                // set, and a stats refresh follows either way.
                if (this.hotkeys[this.hotkeyIndex][1] != -1) {
                    // Skill hotkeys call the energy, health, power and guard buffs for skill ids
                    // 31, 6, 19 and 9, each only when learned; any other skill id only refreshes
                    // the status.
                    if (this.hotkeys[this.hotkeyIndex][1] > 1000) {
                        if (this.hotkeys[this.hotkeyIndex][1] - 1000 == 31 && this.skillLevels[31] != 0) {
                            useEnergyBuff();
                        }
                        if (this.hotkeys[this.hotkeyIndex][1] - 1000 == 6 && this.skillLevels[6] != 0) {
                            useHealthBuff();
                        }
                        if (this.hotkeys[this.hotkeyIndex][1] - 1000 == 19 && this.skillLevels[19] != 0) {
                            usePowerBuff();
                        }
                        if (this.hotkeys[this.hotkeyIndex][1] - 1000 == 9 && this.skillLevels[9] != 0) {
                            useGuardBuff();
                        }
                        this.game.drawStatus();
                        return;
                    }
                    // An item hotkey acts only while its slot holds something and the inventory
                    // still counts that item; otherwise the press does nothing.
                    if (this.slots[this.hotkeys[this.hotkeyIndex][1]] != null && this.game.countItem(this.slots[this.hotkeys[this.hotkeyIndex][1]].itemId) != 0) {
                        this.game.useItem(this.hotkeys[this.hotkeyIndex][1], 1);
                        return;
                    }
                }
                break;
            // The * key gives the first hotkey of the active set the same handling that # gives
            // the second.
            case 42:
                if (this.hotkeys[this.hotkeyIndex][0] != -1) {
                    if (this.hotkeys[this.hotkeyIndex][0] > 1000) {
                        if (this.hotkeys[this.hotkeyIndex][0] - 1000 == 31 && this.skillLevels[31] != 0) {
                            useEnergyBuff();
                        }
                        if (this.hotkeys[this.hotkeyIndex][0] - 1000 == 6 && this.skillLevels[6] != 0) {
                            useHealthBuff();
                        }
                        if (this.hotkeys[this.hotkeyIndex][0] - 1000 == 19 && this.skillLevels[19] != 0) {
                            usePowerBuff();
                        }
                        if (this.hotkeys[this.hotkeyIndex][0] - 1000 == 9 && this.skillLevels[9] != 0) {
                            useGuardBuff();
                        }
                        this.game.drawStatus();
                        return;
                    }
                    if (this.slots[this.hotkeys[this.hotkeyIndex][0]] != null && this.game.countItem(this.slots[this.hotkeys[this.hotkeyIndex][0]].itemId) != 0) {
                        this.game.useItem(this.hotkeys[this.hotkeyIndex][0], 1);
                        return;
                    }
                }
                break;
            // The 0 key cycles the active hotkey set 0, 1, 2 and back to 0.
            case 48:
                this.hotkeyIndex = (this.hotkeyIndex + 1) % 3;
                this.hotkeyTimer = 4;
                break;
            // The 1 key jumps to the left. From idle it turns left and jumps forward a short way;
            // from a run it keeps facing and jumps forward, far only when already running left; in
            // the air it repeats the current jump as a second jump.
            case 49:
                if (this.state == 0) {
                    jump(0, true, false);
                    return;
                }
                if (this.state == 2) {
                    jump(this.facing, true, this.facing == 0);
                    return;
                }
                if (this.state == 3) {
                    jump(this.facing, this.jumpForward, this.jumpFar);
                    return;
                }
                break;
            // The 3 key mirrors the 1 key to the right.
            case 51:
                if (this.state == 0) {
                    jump(1, true, false);
                    return;
                }
                if (this.state == 2) {
                    jump(this.facing, true, this.facing == 1);
                    return;
                }
                if (this.state == 3) {
                    jump(this.facing, this.jumpForward, this.jumpFar);
                    return;
                }
                break;
            case 55:
                // Skills may start from idle, walk, run or in the middle of a combo.
                if (this.state != 11 && this.state != 1 && this.state != 0 && this.state != 2) {
                    break;
                }
                // Energy picks the strongest unlocked skill the bar can pay for. Weapon types 0
                // and 2 use skills 2 and 3, and types 1 and 3 use skills 12 and 13. At 450 or
                // more, skill 2 costs 450, skill 1 costs 350 and skill 0 costs 200. At 250..449,
                // skill 1 costs 250 and skill 0 costs 150. At 100..249, only skill 0 is available,
                // for 100.
                if (this.game.energy >= 450) {
                    if ((this.weaponType != 0 && this.weaponType != 2 || this.skillLevels[3] == 0) && (this.weaponType != 1 && this.weaponType != 3 || this.skillLevels[13] == 0)) {
                        if ((this.weaponType != 0 && this.weaponType != 2 || this.skillLevels[2] == 0) && (this.weaponType != 1 && this.weaponType != 3 || this.skillLevels[12] == 0)) {
                            castSkill(0);
                            this.game.energy -= 200;
                            return;
                        }
                        // For example, weapon type 1 with skill 12 learned but not 13 and energy
                        // 500 passes the first test, fails the second, and takes castSkill(1),
                        // leaving 150 energy.
                        castSkill(1);
                        this.game.energy -= 350;
                        return;
                    }
                    castSkill(2);
                    this.game.energy -= 450;
                    return;
                }
                if (this.game.energy >= 250) {
                    if ((this.weaponType != 0 && this.weaponType != 2 || this.skillLevels[2] == 0) && (this.weaponType != 1 && this.weaponType != 3 || this.skillLevels[12] == 0)) {
                        castSkill(0);
                        this.game.energy -= 150;
                        return;
                    }
                    castSkill(1);
                    this.game.energy -= 250;
                    return;
                }
                // Energy is deducted after castSkill, which does not read it; below 100 the key
                // does nothing.
                if (this.game.energy >= 100) {
                    castSkill(0);
                    this.game.energy -= 100;
                    return;
                }
                break;
            case 57:
                // During a bow shot, key 9 queues one follow-up shot (queuedShot 14). state 14
                // fires it when the current shot ends, as long as ammunition remains.
                if (this.state == 14) {
                    if (this.queuedShot == -1 && this.offhandItem != null && this.offhandItem.durability > 0) {
                        this.queuedShot = 14;
                        return;
                    }
                    break;
                }
                // Offhand actions need an equipped offhand (offhandType != -1) and idle, walk or
                // run.
                if (this.state != 1 && this.state != 0 && this.state != 2 || this.offhandType == -1) {
                    break;
                }
                // Shield: each raise uses one durability and holds state 13, which update leaves
                // alone, until cancelAction or the menu key; with durability 0 the press does
                // nothing.
                if (this.offhandType == 1) {
                    if (this.offhandItem != null && this.offhandItem.durability > 0) {
                        this.state = 13;
                        this.offhandSprite.setAction(20 + this.facing);
                        this.frameCounter = 0;
                        this.offhandItem.durability--;
                        return;
                    }
                    break;
                }
                // Bow: shoot uses one durability per shot.
                if (this.offhandType == 2 && this.offhandItem != null && this.offhandItem.durability > 0) {
                    shoot();
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Ends held actions: walk, pickup scan and a raised shield go back to idle, and every state
     * forgets the walk direction. Run, jumps, attacks and the rest run on to their own ends.
     */
    public final void cancelAction() {
        if (this.state != 0) {
            if (this.state == 1) {
                returnToIdle();
            } else if (this.state == 4) {
                returnToIdle();
            } else if (this.state == 13) {
                returnToIdle();
            }
        }
        this.lastDirKey = 0;
    }

    /**
     * One game tick. Camera catch-up, when active, takes the whole tick; otherwise the current
     * state's branch runs and then, in idle, walk, run and jump states, the camera moves so the
     * hero sits on its anchor.
     */
    public final void update() {
        // comboCooldown is a byte, and this counts it down to 0 and no further.
        if (this.comboCooldown > 0) {
            this.comboCooldown--;
        }
        // Scrolls 50 px per tick in the facing direction and moves the hero back by the same
        // amount, and the last step is cut to what remains. For example, a distance of 120 facing
        // right goes 50, 50 and then 20, after which catch-up ends.
        if (this.cameraCatchUp) {
            int step = this.facing == 0 ? -50 : 50;
            if (this.facing == 1 && this.cameraCatchUpDistance - step < 0) {
                step = step + this.cameraCatchUpDistance - step;
                this.cameraCatchUp = false;
            } else if (this.facing == 0 && this.cameraCatchUpDistance - step > 0) {
                step = step + this.cameraCatchUpDistance - step;
                this.cameraCatchUp = false;
            }
            // scrollX is kept in 0 to 1919: a negative value gets 1920 added once, anything else
            // is reduced modulo 1920.
            this.game.worldMap.scrollX += step;
            if (this.game.worldMap.scrollX < 0) {
                this.game.worldMap.scrollX += 1920;
            } else {
                this.game.worldMap.scrollX %= 1920;
            }
            this.cameraCatchUpDistance -= step;
            moveBy(-step, 0);
            return;
        }
        // Idle plays its animation and hands over to pendingState once idleTimer has reached 2.
        if (this.state == 0) {
            this.heroSprite.nextFrame();
            if (this.idleTimer >= 2 && this.pendingState != 0) {
                this.state = this.pendingState;
                this.heroSprite.setAction((this.state << 1) + this.facing);
                this.pendingState = 0;
            }
            if (this.idleTimer < 2) {
                this.idleTimer++;
            }
        } else if (this.state == 1) {
            // Walk: 10 px per tick toward lastDirKey and one animation frame every second global
            // frame; once cancelAction has cleared lastDirKey, the walk ends.
            if (this.lastDirKey == -3) {
                moveBy(-10, 0);
            } else if (this.lastDirKey == -4) {
                moveBy(10, 0);
            } else if (this.lastDirKey == 0) {
                this.state = 0;
                this.heroSprite.setAction((this.state << 1) + this.facing);
            }
            if (GameDraw.frameCount % 2 == 0) {
                this.heroSprite.nextFrame();
            }
        } else if (this.state == 2) {
            // Run: 20 px per tick in the facing direction until a key or a hit changes the state.
            if (this.facing == 0) {
                moveBy(-20, 0);
            } else {
                moveBy(20, 0);
            }
            this.heroSprite.nextFrame();
        } else if (this.state != 3 && this.state != 9) {
            if (this.state == 4) {
                // Pickup scans on counter values 0, 20, 40 and so on, and takes at most one drop
                // per scan because every outcome below breaks out of the loop.
                if (this.frameCounter % 20 == 0) {
                    for (int i = 0; i < this.game.battleManager.drops.length; i++) {
                        if (this.game.battleManager.drops[i] != null && this.game.battleManager.drops[i].state != 3 && this.game.battleManager.drops[i].alive) {
                            int dropX;
                            // drop position relative to the scrolled view, wrapped around the 1920-wide map
                            if ((dropX = (this.game.battleManager.drops[i].x - this.game.worldMap.scrollX) % 1920) < -1680) {
                                dropX += 1920;
                            }
                            // The hero's first box is tested against the drop box given by
                            // FloatingItem.hitOffsets at the drop's wrapped screen position.
                            if (RotatingBlock.overlaps(this.heroSprite.getX() + this.heroSprite.getBoxX(0), this.heroSprite.getY() + this.heroSprite.getBoxY(0), this.heroSprite.getBoxWidth(0), this.heroSprite.getBoxHeight(0), dropX + FloatingItem.hitOffsets[0], this.game.battleManager.drops[i].y + FloatingItem.hitOffsets[1],
                                    FloatingItem.hitOffsets[2], FloatingItem.hitOffsets[3])) {
                                // holdsItem 0 means a coin drop.
                                if (this.game.battleManager.drops[i].holdsItem == 0) {
                                    int amount = this.game.battleManager.drops[i].coins;
                                    if (this.skillLevels[20] != 0) {
                                        // Each level of skill 20 adds 4% to coin pickups.
                                        // For example, 50 coins at level 3 gives 50 * 112 / 100 =
                                        // 56.
                                        amount = amount * (100 + (this.skillLevels[20] << 2)) / 100;
                                    }
                                    // Strict test: landing exactly on maxCoins also counts as
                                    // overflow. For example, with 9,999,979 coins a pickup of 20
                                    // fails the test, and the purse is then either filled to
                                    // 9,999,999 or, on a roll below 2, emptied.
                                    if (this.game.player.coins < this.game.player.maxCoins - amount) {
                                        this.game.player.coins += amount;
                                        this.game.ui.showMessage(new StringBuffer("获得").append(amount).append("金币").toString());
                                    } else if (GameDraw.randomInt(100) < 2) {
                                        this.game.player.coins = 0;
                                        this.game.ui.showMessage("金币过多撑破钱袋,正好遇到一个会武功的乞丐,被其全给捡走了!");
                                    } else {
                                        this.game.player.coins = this.game.player.maxCoins;
                                        this.game.ui.showMessage("金币溢出钱袋啦!多余的金币被乞丐捡走了。");
                                    }
                                } else {
                                    // A full inventory stops the scan without marking the drop
                                    // taken, so the same drop is tried again 20 ticks later.
                                    if (this.game.addToInventory(this.game.battleManager.drops[i].item) == -1) {
                                        this.game.ui.showMessage("背包已满,无法拾取物品。");
                                        break;
                                    }
                                    if (this.game.battleManager.drops[i].item.lane != 0) {
                                        // Unique items take their names from a separate range of
                                        // itemNames starting at index 236, offset by lane -
                                        // 1.
                                        this.game.ui.showMessage(new StringBuffer("获得").append(DialogueScripts.itemNames[this.game.battleManager.drops[i].item.lane + 236 - 1]).toString());
                                    } else {
                                        this.game.ui.showMessage(new StringBuffer("获得").append(DialogueScripts.itemNames[this.game.battleManager.drops[i].item.itemId]).toString());
                                    }
                                }
                                // State 3 makes the scan above skip this drop from now on.
                                this.game.battleManager.drops[i].state = 3;
                                this.game.battleManager.drops[i].timer = 0;
                                // Story pickups: each story flag at 1 together with its item id
                                // starts one stage. The items for flags 28 and 29 each trigger
                                // only while the other flag is not 2.
                                if (this.game.eventScript.getStoryFlag(6) == 1 && this.game.battleManager.drops[i].item != null && this.game.battleManager.drops[i].item.itemId == 250) {
                                    this.game.eventScript.loadStage(106);
                                }
                                if (this.game.eventScript.getStoryFlag(7) == 1 && this.game.battleManager.drops[i].item != null && this.game.battleManager.drops[i].item.itemId == 259) {
                                    this.game.eventScript.loadStage(107);
                                }
                                if (this.game.eventScript.getStoryFlag(12) == 1 && this.game.battleManager.drops[i].item != null && this.game.battleManager.drops[i].item.itemId == 251) {
                                    this.game.eventScript.loadStage(113);
                                }
                                if (this.game.eventScript.getStoryFlag(13) == 1 && this.game.battleManager.drops[i].item != null && this.game.battleManager.drops[i].item.itemId == 260) {
                                    this.game.eventScript.loadStage(114);
                                }
                                if (this.game.eventScript.getStoryFlag(20) == 1 && this.game.battleManager.drops[i].item != null && this.game.battleManager.drops[i].item.itemId == 252) {
                                    this.game.eventScript.loadStage(123);
                                }
                                if (this.game.eventScript.getStoryFlag(22) == 1 && this.game.battleManager.drops[i].item != null && this.game.battleManager.drops[i].item.itemId == 261) {
                                    this.game.eventScript.loadStage(125);
                                }
                                if (this.game.eventScript.getStoryFlag(29) != 2) {
                                    if (this.game.eventScript.getStoryFlag(28) == 1 && this.game.battleManager.drops[i].item != null && this.game.battleManager.drops[i].item.itemId == 264) {
                                        this.game.eventScript.loadStage(132);
                                    }
                                }
                                if (this.game.eventScript.getStoryFlag(28) != 2) {
                                    if (this.game.eventScript.getStoryFlag(29) == 1 && this.game.battleManager.drops[i].item != null && this.game.battleManager.drops[i].item.itemId == 263) {
                                        this.game.eventScript.loadStage(133);
                                    }
                                }
                                if (this.game.eventScript.getStoryFlag(37) == 1 && this.game.battleManager.drops[i].item != null && this.game.battleManager.drops[i].item.itemId == 253) {
                                    this.game.eventScript.loadStage(144);
                                }
                                break;
                            }
                        }
                    }
                }
                this.frameCounter++;
            } else if (this.state == 5) {
                // Stagger after a hit: a 4 px push against facing when the counter reads 1 and 4,
                // then idle on the update where it reads 6, the seventh after the hit, because the
                // test reads the counter before incrementing it.
                if (this.frameCounter % 3 == 1) {
                    moveBy(this.facing == 0 ? 4 : -4, 0);
                }
                if (this.frameCounter++ >= 6) {
                    returnToIdle();
                }
            } else if (this.state == 6) {
                // Death: the pose advances at counter 3 and 7. At 10, game state 9 respawns the
                // hero at full HP through a loading panel into map 1, and any other game state
                // opens the defeat menu; the counter keeps climbing, so this runs once.
                if (this.frameCounter >= 3 && this.frameCounter < 6) {
                    if (this.frameCounter == 3) {
                        this.heroSprite.nextFrame();
                    }
                } else if (this.frameCounter == 7) {
                    this.heroSprite.nextFrame();
                }
                if (this.frameCounter == 10) {
                    if (this.game.state == 9) {
                        this.game.loadingPanel = new TutorialPanel(this.game);
                        this.game.player.facing = 1;
                        this.game.loadingPanel.setScrollX(235);
                        this.game.loadingPanel.setHeroX(GameDraw.screenWidth / 3);
                        this.game.loadingPanel.enter(2, 1);
                        this.game.player.stats.hp = this.game.player.stats.maxHp;
                    } else {
                        this.game.openDefeatMenu();
                    }
                }
                this.frameCounter++;
            } else if (this.state == 7) {
                // Timed pose: animation on counter 2 to 7, then idle once the counter passes 18.
                if (this.frameCounter >= 2 && this.frameCounter <= 7) {
                    this.heroSprite.nextFrame();
                } else if (this.frameCounter > 18) {
                    returnToIdle();
                }
                this.frameCounter++;
            } else if (this.state == 8) {
                // Dash strike. On the first tick the hero moves 100 px, and every living monster
                // strictly between the old and new positions in world x, with 20 px added at the
                // left end, takes calcDamage's dash damage once. The span is measured after
                // moveBy's clamp, so near a screen edge it is shorter.
                if (this.frameCounter == 0) {
                    int rightEdge;
                    int leftEdge;
                    if (this.facing == 0) {
                        rightEdge = this.heroSprite.getX() + this.game.worldMap.scrollX;
                        moveBy(-100, 0);
                        leftEdge = this.heroSprite.getX() + this.game.worldMap.scrollX - 20;
                    } else {
                        leftEdge = this.heroSprite.getX() + this.game.worldMap.scrollX - 20;
                        moveBy(100, 0);
                        rightEdge = this.heroSprite.getX() + this.game.worldMap.scrollX;
                    }
                    for (int i = 0; i < this.game.battleManager.monsters.length; i++) {
                        if (this.game.battleManager.monsters[i] != null && !this.game.battleManager.monsters[i].dead && leftEdge < this.game.battleManager.monsters[i].sprite.getX() && this.game.battleManager.monsters[i].sprite.getX() < rightEdge) {
                            int damage = calcDamage(this.game.battleManager.monsters[i]);
                            this.game.battleManager.monsters[i].hurt(1 - this.facing, -damage, false);
                        }
                    }
                } else if (this.frameCounter < 12) {
                    // Counter values 2, 4, 6, 8 and 10 add 2 px each, 10 px in all, and the strike
                    // returns to idle at 12.
                    if (this.frameCounter % 2 == 0) {
                        if (this.facing == 0) {
                            moveBy(-2, 0);
                        } else {
                            moveBy(2, 0);
                        }
                    }
                } else {
                    returnToIdle();
                }
                this.frameCounter++;
            } else if (this.state == 11) {
                // Combo hit. Each of the three actionType blocks has the same shape: test hits
                // when the current frame has boxes, step or shift the view by a per-weapon table
                // keyed on the frame, advance the swing, and call nextCombo when it wraps to 0.
                if (this.actionType == 1) {
                    // The light wind-up runs only for the combo's last hit and only at swing frame
                    // 0, so the finishing hit waits until lightSprite has played through.
                    if (this.comboIndex != this.comboSequence.length - 1 && this.comboSequence[this.comboIndex + 1] != 0 || this.swingSprite.getFrame() != 0) {
                        if (this.swingSprite.boxCount(this.swingSprite.frameAt(this.swingSprite.action, this.swingSprite.getFrame())) > 0) {
                            checkAttackHits();
                        }
                        if (this.weaponType == 0) {
                            if (this.swingSprite.getFrame() == 1) {
                                moveBy(this.facing == 0 ? -1 : 1, 0);
                            } else if (this.swingSprite.getFrame() == 2) {
                                moveBy(this.facing == 0 ? -8 : 8, 0);
                            }
                        } else if (this.weaponType == 1) {
                            if (this.swingSprite.getFrame() == 1) {
                                moveBy(this.facing == 0 ? -3 : 3, 0);
                            } else if (this.swingSprite.getFrame() == 2) {
                                moveBy(this.facing == 0 ? 3 : -3, 0);
                            } else if (this.swingSprite.getFrame() == 3) {
                                moveBy(this.facing == 0 ? 1 : -1, 0);
                            } else if (this.swingSprite.getFrame() == 4) {
                                moveBy(this.facing == 0 ? -8 : 8, 0);
                            } else if (this.swingSprite.getFrame() == 5) {
                                moveBy(this.facing == 0 ? -1 : 1, 0);
                            } else if (this.swingSprite.getFrame() == 6) {
                                moveBy(this.facing == 0 ? -2 : 2, 0);
                            }
                        } else if (this.weaponType == 2) {
                            if (this.swingSprite.getFrame() == 1) {
                                moveBy(this.facing == 0 ? -6 : 6, 0);
                            } else if (this.swingSprite.getFrame() == 2) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -8 : 8);
                            } else if (this.swingSprite.getFrame() == 3) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -7 : 7);
                            }
                        } else if (this.weaponType == 3) {
                            if (this.swingSprite.getFrame() == 1) {
                                moveBy(this.facing == 0 ? -4 : 4, 0);
                            } else if (this.swingSprite.getFrame() == 2) {
                                moveBy(this.facing == 0 ? -22 : 22, 0);
                            } else if (this.swingSprite.getFrame() == 3) {
                                moveBy(this.facing == 0 ? -20 : 20, 0);
                            } else if (this.swingSprite.getFrame() == 4) {
                                System.out.println("444");
                                this.game.worldMap.shake(5);
                            } else if (this.swingSprite.getFrame() == 5) {
                                System.out.println("55555555");
                                this.game.worldMap.shake(-5);
                            }
                        }
                        this.swingSprite.nextFrame();
                        if (this.swingSprite.getFrame() == 0) {
                            nextCombo();
                        }
                    } else if (this.frameCounter == 0) {
                        // Wind-up for the last hit: the first tick shows lightSprite with action 2
                        // + facing, and later ticks play it until it wraps, which pushes the swing
                        // to frame 1 so the branch above takes over.
                        this.lightSprite.visible = true;
                        this.lightSprite.setAction(2 + this.facing);
                        this.frameCounter++;
                    } else {
                        this.lightSprite.nextFrame();
                        if (this.lightSprite.getFrame() == 0) {
                            this.lightSprite.visible = false;
                            this.swingSprite.nextFrame();
                        }
                    }
                } else if (this.actionType == 2) {
                    // Second-hit table. For weapon type 3 it steps 3, 2, 11, 25, 2 and 1 px
                    // forward on frames 1 to 6, 44 px in all.
                    if (this.comboIndex != this.comboSequence.length - 1 && this.comboSequence[this.comboIndex + 1] != 0 || this.swingSprite.getFrame() != 0) {
                        if (this.swingSprite.boxCount(this.swingSprite.frameAt(this.swingSprite.action, this.swingSprite.getFrame())) > 0) {
                            checkAttackHits();
                        }
                        if (this.weaponType == 0) {
                            if (this.swingSprite.getFrame() == 1) {
                                moveBy(this.facing == 0 ? -3 : 3, 0);
                            } else if (this.swingSprite.getFrame() == 2) {
                                moveBy(this.facing == 0 ? -4 : 4, 0);
                            }
                        } else if (this.weaponType == 1) {
                            if (this.swingSprite.getFrame() == 1) {
                                moveBy(this.facing == 0 ? -3 : 3, 0);
                            } else if (this.swingSprite.getFrame() == 3) {
                                moveBy(this.facing == 0 ? -2 : 2, 0);
                            } else if (this.swingSprite.getFrame() == 4) {
                                moveBy(this.facing == 0 ? -6 : 6, 0);
                            } else if (this.swingSprite.getFrame() == 5) {
                                moveBy(this.facing == 0 ? -16 : 16, 0);
                            }
                        } else if (this.weaponType == 2) {
                            if (this.swingSprite.getFrame() == 1) {
                                moveBy(this.facing == 0 ? -4 : 4, 0);
                            } else if (this.swingSprite.getFrame() == 2) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -8 : 8);
                            } else if (this.swingSprite.getFrame() == 3) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -6 : 6);
                            }
                        } else if (this.weaponType == 3) {
                            if (this.swingSprite.getFrame() == 1) {
                                moveBy(this.facing == 0 ? -3 : 3, 0);
                            } else if (this.swingSprite.getFrame() == 2) {
                                moveBy(this.facing == 0 ? -2 : 2, 0);
                            } else if (this.swingSprite.getFrame() == 3) {
                                moveBy(this.facing == 0 ? -11 : 11, 0);
                            } else if (this.swingSprite.getFrame() == 4) {
                                moveBy(this.facing == 0 ? -25 : 25, 0);
                            } else if (this.swingSprite.getFrame() == 5) {
                                moveBy(this.facing == 0 ? -2 : 2, 0);
                            } else if (this.swingSprite.getFrame() == 6) {
                                moveBy(this.facing == 0 ? -1 : 1, 0);
                            }
                        }
                        this.swingSprite.nextFrame();
                        if (this.swingSprite.getFrame() == 0) {
                            nextCombo();
                        }
                    } else if (this.frameCounter == 0) {
                        this.lightSprite.visible = true;
                        this.lightSprite.setAction(2 + this.facing);
                        this.frameCounter++;
                    } else {
                        this.lightSprite.nextFrame();
                        if (this.lightSprite.getFrame() == 0) {
                            this.lightSprite.visible = false;
                            this.swingSprite.nextFrame();
                        }
                    }
                } else if (this.actionType == 3) {
                    // Third-hit table. For weapon type 3 it steps 4, 22, 8, 4, 3, 2 and 1 px
                    // forward on frames 1 to 7, again 44 px in all.
                    if (this.comboIndex != this.comboSequence.length - 1 && this.comboSequence[this.comboIndex + 1] != 0 || this.swingSprite.getFrame() != 0) {
                        if (this.swingSprite.boxCount(this.swingSprite.frameAt(this.swingSprite.action, this.swingSprite.getFrame())) > 0) {
                            checkAttackHits();
                        }
                        if (this.weaponType == 0) {
                            if (this.swingSprite.getFrame() == 1) {
                                moveBy(this.facing == 0 ? -9 : 9, 0);
                            } else if (this.swingSprite.getFrame() == 2) {
                                moveBy(this.facing == 0 ? -6 : 6, 0);
                            }
                        } else if (this.weaponType == 1) {
                            if (this.swingSprite.getFrame() == 1) {
                                moveBy(this.facing == 0 ? -4 : 4, 0);
                            } else if (this.swingSprite.getFrame() == 3) {
                                moveBy(this.facing == 0 ? -4 : 4, 0);
                            } else if (this.swingSprite.getFrame() == 4) {
                                moveBy(this.facing == 0 ? -20 : 20, 0);
                            } else if (this.swingSprite.getFrame() == 5) {
                                moveBy(this.facing == 0 ? -1 : 1, 0);
                            }
                        } else if (this.weaponType == 2) {
                            if (this.swingSprite.getFrame() == 1) {
                                moveBy(this.facing == 0 ? -2 : 2, 0);
                            } else if (this.swingSprite.getFrame() == 2) {
                                moveBy(this.facing == 0 ? -2 : 2, 0);
                            } else if (this.swingSprite.getFrame() == 3) {
                                moveBy(this.facing == 0 ? -7 : 7, 0);
                            } else if (this.swingSprite.getFrame() == 4) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -10 : 10);
                            } else if (this.swingSprite.getFrame() == 5) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -7 : 7);
                            } else if (this.swingSprite.getFrame() == 6) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -4 : 4);
                            } else if (this.swingSprite.getFrame() == 7) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -2 : 2);
                            }
                        } else if (this.weaponType == 3) {
                            if (this.swingSprite.getFrame() == 1) {
                                moveBy(this.facing == 0 ? -4 : 4, 0);
                            } else if (this.swingSprite.getFrame() == 2) {
                                moveBy(this.facing == 0 ? -22 : 22, 0);
                            } else if (this.swingSprite.getFrame() == 3) {
                                moveBy(this.facing == 0 ? -8 : 8, 0);
                            } else if (this.swingSprite.getFrame() == 4) {
                                moveBy(this.facing == 0 ? -4 : 4, 0);
                            } else if (this.swingSprite.getFrame() == 5) {
                                moveBy(this.facing == 0 ? -3 : 3, 0);
                            } else if (this.swingSprite.getFrame() == 6) {
                                moveBy(this.facing == 0 ? -2 : 2, 0);
                            } else if (this.swingSprite.getFrame() == 7) {
                                moveBy(this.facing == 0 ? -1 : 1, 0);
                            }
                        }
                        this.swingSprite.nextFrame();
                        if (this.swingSprite.getFrame() == 0) {
                            nextCombo();
                        }
                    } else if (this.frameCounter == 0) {
                        this.lightSprite.visible = true;
                        this.lightSprite.setAction(2 + this.facing);
                        this.frameCounter++;
                    } else {
                        this.lightSprite.nextFrame();
                        if (this.lightSprite.getFrame() == 0) {
                            this.lightSprite.visible = false;
                            this.swingSprite.nextFrame();
                        }
                    }
                }
            } else if (this.state == 12) {
                // Skill. Hits are tested on every tick whose frame has boxes. For each weapon type
                // and actionType 3 to 5 a light wind-up runs at frame 0, then per-frame steps and
                // view shifts, and the swing's wrap to 0 returns to idle; where an overlay plays
                // mid-skill, skillActive holds the swing frame until it wraps.
                if (this.swingSprite.boxCount(this.swingSprite.frameAt(this.swingSprite.action, this.swingSprite.getFrame())) > 0) {
                    checkAttackHits();
                }
                if (this.weaponType == 0) {
                    if (this.actionType == 3) {
                        if (this.swingSprite.getFrame() == 0) {
                            if (this.frameCounter == 0) {
                                this.lightSprite.visible = true;
                                this.lightSprite.setAction(this.facing);
                                this.frameCounter++;
                            } else {
                                this.lightSprite.nextFrame();
                                if (this.lightSprite.getFrame() == 0) {
                                    this.lightSprite.visible = false;
                                    this.swingSprite.nextFrame();
                                    this.frameCounter = 0;
                                }
                            }
                        } else {
                            // Weapon type 0's first skill steps 5 px back on frame 1 and lunges 10
                            // px forward on frame 3, while frames 2 and 3 shift the view forward
                            // by 5 each.
                            if (this.swingSprite.getFrame() == 1) {
                                moveBy(this.facing == 0 ? 5 : -5, 0);
                            } else if (this.swingSprite.getFrame() == 2) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -5 : 5);
                            } else if (this.swingSprite.getFrame() == 3) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -5 : 5);
                                moveBy(this.facing == 0 ? -10 : 10, 0);
                            }
                            this.swingSprite.nextFrame();
                            if (this.swingSprite.getFrame() == 0) {
                                returnToIdle();
                            }
                        }
                    } else if (this.actionType == 4) {
                        if (this.swingSprite.getFrame() == 0) {
                            if (this.frameCounter == 0) {
                                this.lightSprite.visible = true;
                                this.lightSprite.setAction(this.facing);
                                this.frameCounter++;
                            } else {
                                this.lightSprite.nextFrame();
                                if (this.lightSprite.getFrame() == 0) {
                                    this.lightSprite.visible = false;
                                    this.swingSprite.nextFrame();
                                    this.frameCounter = 0;
                                }
                            }
                        } else {
                            if (this.swingSprite.getFrame() == 1) {
                                moveBy(this.facing == 0 ? 5 : -5, 0);
                            } else if (this.swingSprite.getFrame() == 2) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -5 : 5);
                            } else if (this.swingSprite.getFrame() == 3) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -5 : 5);
                                moveBy(this.facing == 0 ? -10 : 10, 0);
                            } else if (this.swingSprite.getFrame() == 4) {
                                moveBy(this.facing == 0 ? -5 : 5, 0);
                            } else if (this.swingSprite.getFrame() == 7) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -5 : 5);
                                moveBy(this.facing == 0 ? 10 : -10, 0);
                            } else if (this.swingSprite.getFrame() == 8) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -4 : 4);
                            } else if (this.swingSprite.getFrame() == 9) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -3 : 3);
                            } else if (this.swingSprite.getFrame() == 10) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -2 : 2);
                            } else if (this.swingSprite.getFrame() == 11) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -6 : 6);
                                moveBy(this.facing == 0 ? -6 : 6, 0);
                            }
                            this.swingSprite.nextFrame();
                            if (this.swingSprite.getFrame() == 0) {
                                returnToIdle();
                            }
                        }
                    } else if (this.actionType == 5) {
                        if (this.swingSprite.getFrame() == 0) {
                            if (this.frameCounter == 0) {
                                this.lightSprite.visible = true;
                                this.lightSprite.setAction(2 + this.facing);
                                this.frameCounter++;
                            } else {
                                this.lightSprite.nextFrame();
                                if (this.lightSprite.getFrame() == 0) {
                                    this.lightSprite.visible = false;
                                    this.swingSprite.nextFrame();
                                    this.frameCounter = 0;
                                }
                            }
                        } else {
                            if (this.swingSprite.getFrame() == 1) {
                                moveBy(this.facing == 0 ? 5 : -5, 0);
                            } else if (this.swingSprite.getFrame() == 2) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -5 : 5);
                            } else if (this.swingSprite.getFrame() == 3) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -5 : 5);
                                moveBy(this.facing == 0 ? -10 : 10, 0);
                            } else if (this.swingSprite.getFrame() == 4) {
                                moveBy(this.facing == 0 ? -5 : 5, 0);
                            } else if (this.swingSprite.getFrame() == 7) {
                                this.game.worldMap.shake(-1);
                                this.game.worldMap.shiftView(this.facing == 0 ? -5 : 5);
                                moveBy(this.facing == 0 ? 10 : -10, 0);
                            } else if (this.swingSprite.getFrame() == 8) {
                                this.game.worldMap.shake(1);
                                this.game.worldMap.shiftView(this.facing == 0 ? -4 : 4);
                            } else if (this.swingSprite.getFrame() == 9) {
                                this.game.worldMap.shake(-2);
                                this.game.worldMap.shiftView(this.facing == 0 ? -3 : 3);
                            } else if (this.swingSprite.getFrame() == 10) {
                                this.game.worldMap.shake(2);
                                this.game.worldMap.shiftView(this.facing == 0 ? -2 : 2);
                            } else if (this.swingSprite.getFrame() == 11) {
                                // At frame 11 the swing waits: skillActive stays set while
                                // lightSprite plays, and frameCounter goes back to 0 when it ends
                                // so the same set-up can run again.
                                if (this.frameCounter == 0) {
                                    this.skillActive = true;
                                    this.lightSprite.visible = true;
                                    this.lightSprite.setAction(this.facing);
                                    this.frameCounter++;
                                } else {
                                    this.lightSprite.nextFrame();
                                    if (this.lightSprite.getFrame() == 0) {
                                        this.lightSprite.visible = false;
                                        this.skillActive = false;
                                        this.frameCounter = 0;
                                    }
                                }
                            } else if (this.swingSprite.getFrame() == 16) {
                                this.game.worldMap.shake(-1);
                            } else if (this.swingSprite.getFrame() == 17) {
                                this.game.worldMap.shake(1);
                            } else if (this.swingSprite.getFrame() == 18) {
                                this.game.worldMap.shake(-2);
                            } else if (this.swingSprite.getFrame() == 19) {
                                this.game.worldMap.shake(2);
                            }
                            System.out.println(new StringBuffer("EB.getFrame()==").append(this.swingSprite.getFrame()).toString());
                            if (!this.skillActive) {
                                this.swingSprite.nextFrame();
                                if (this.swingSprite.getFrame() == 0) {
                                    returnToIdle();
                                }
                            }
                        }
                    }
                } else if (this.weaponType == 1) {
                    if (this.actionType == 3) {
                        if (this.swingSprite.getFrame() == 0) {
                            if (this.frameCounter == 0) {
                                this.lightSprite.visible = true;
                                this.lightSprite.setAction(this.facing);
                                this.frameCounter++;
                            } else {
                                // During weapon type 1's wind-up the hero moves back 2, 2, 1 and 1
                                // px on light frames 1 to 4 while the view shifts forward by the
                                // same amounts.
                                if (this.lightSprite.getFrame() == 1) {
                                    this.game.worldMap.shiftView(this.facing == 0 ? -2 : 2);
                                    moveBy(this.facing == 0 ? 2 : -2, 0);
                                } else if (this.lightSprite.getFrame() == 2) {
                                    this.game.worldMap.shiftView(this.facing == 0 ? -2 : 2);
                                    moveBy(this.facing == 0 ? 2 : -2, 0);
                                } else if (this.lightSprite.getFrame() == 3) {
                                    this.game.worldMap.shiftView(this.facing == 0 ? -1 : 1);
                                    moveBy(this.facing == 0 ? 1 : -1, 0);
                                } else if (this.lightSprite.getFrame() == 4) {
                                    this.game.worldMap.shiftView(this.facing == 0 ? -1 : 1);
                                    moveBy(this.facing == 0 ? 1 : -1, 0);
                                }
                                this.lightSprite.nextFrame();
                                if (this.lightSprite.getFrame() == 0) {
                                    this.lightSprite.visible = false;
                                    this.swingSprite.nextFrame();
                                    this.frameCounter = 0;
                                }
                            }
                        } else {
                            if (this.swingSprite.getFrame() == 1) {
                                // A 48 px lunge on frame 1, then frames 2 to 4 shift the view
                                // forward 8, 13 and 8 px and move the hero back by the same
                                // amounts.
                                moveBy(this.facing == 0 ? -48 : 48, 0);
                            } else if (this.swingSprite.getFrame() == 2) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -8 : 8);
                                moveBy(this.facing == 0 ? 8 : -8, 0);
                            } else if (this.swingSprite.getFrame() == 3) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -13 : 13);
                                moveBy(this.facing == 0 ? 13 : -13, 0);
                            } else if (this.swingSprite.getFrame() == 4) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -8 : 8);
                                moveBy(this.facing == 0 ? 8 : -8, 0);
                            }
                            this.swingSprite.nextFrame();
                            if (this.swingSprite.getFrame() == 0) {
                                returnToIdle();
                            }
                        }
                    } else if (this.actionType == 4) {
                        if (this.swingSprite.getFrame() == 0) {
                            if (this.frameCounter == 0) {
                                this.lightSprite.visible = true;
                                this.lightSprite.setAction(this.facing);
                                this.frameCounter++;
                            } else {
                                if (this.lightSprite.getFrame() == 1) {
                                    this.game.worldMap.shiftView(this.facing == 0 ? -2 : 2);
                                    moveBy(this.facing == 0 ? 2 : -2, 0);
                                } else if (this.lightSprite.getFrame() == 2) {
                                    this.game.worldMap.shiftView(this.facing == 0 ? -2 : 2);
                                    moveBy(this.facing == 0 ? 2 : -2, 0);
                                } else if (this.lightSprite.getFrame() == 3) {
                                    this.game.worldMap.shiftView(this.facing == 0 ? -1 : 1);
                                    moveBy(this.facing == 0 ? 1 : -1, 0);
                                } else if (this.lightSprite.getFrame() == 4) {
                                    this.game.worldMap.shiftView(this.facing == 0 ? -1 : 1);
                                    moveBy(this.facing == 0 ? 1 : -1, 0);
                                }
                                this.lightSprite.nextFrame();
                                if (this.lightSprite.getFrame() == 0) {
                                    this.lightSprite.visible = false;
                                    this.swingSprite.nextFrame();
                                    this.frameCounter = 0;
                                }
                            }
                        } else {
                            // This skill moves only the view: 48, 8, 13 and 39 px on frames 1 to 4
                            // and again on 5 to 8, then 4, 6, 4, 3, 2 and 1, 236 px in all, while
                            // the hero's screen X stays put.
                            if (this.swingSprite.getFrame() == 1) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -48 : 48);
                            } else if (this.swingSprite.getFrame() == 2) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -8 : 8);
                            } else if (this.swingSprite.getFrame() == 3) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -13 : 13);
                            } else if (this.swingSprite.getFrame() == 4) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -39 : 39);
                            } else if (this.swingSprite.getFrame() == 5) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -48 : 48);
                            } else if (this.swingSprite.getFrame() == 6) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -8 : 8);
                            } else if (this.swingSprite.getFrame() == 7) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -13 : 13);
                            } else if (this.swingSprite.getFrame() == 8) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -39 : 39);
                            } else if (this.swingSprite.getFrame() == 9) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -4 : 4);
                            } else if (this.swingSprite.getFrame() == 10) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -6 : 6);
                            } else if (this.swingSprite.getFrame() == 11) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -4 : 4);
                            } else if (this.swingSprite.getFrame() == 12) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -3 : 3);
                            } else if (this.swingSprite.getFrame() == 13) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -2 : 2);
                            } else if (this.swingSprite.getFrame() == 14) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -1 : 1);
                            }
                            System.out.println(new StringBuffer("EB.getFrame()===").append(this.swingSprite.getFrame()).toString());
                            this.swingSprite.nextFrame();
                            if (this.swingSprite.getFrame() == 0) {
                                returnToIdle();
                            }
                        }
                    } else if (this.actionType == 5) {
                        if (this.swingSprite.getFrame() == 0) {
                            if (this.frameCounter == 0) {
                                this.lightSprite.visible = true;
                                this.lightSprite.setAction(2 + this.facing);
                                this.frameCounter++;
                            } else {
                                if (this.lightSprite.getFrame() == 1) {
                                    this.game.worldMap.shiftView(this.facing == 0 ? -5 : 5);
                                    moveBy(this.facing == 0 ? 5 : -5, 0);
                                } else if (this.lightSprite.getFrame() == 2) {
                                    this.game.worldMap.shiftView(this.facing == 0 ? -5 : 5);
                                    moveBy(this.facing == 0 ? 5 : -5, 0);
                                } else if (this.lightSprite.getFrame() == 3) {
                                    this.game.worldMap.shiftView(this.facing == 0 ? -5 : 5);
                                    moveBy(this.facing == 0 ? 5 : -5, 0);
                                } else if (this.lightSprite.getFrame() == 4) {
                                    this.game.worldMap.shiftView(this.facing == 0 ? -5 : 5);
                                    moveBy(this.facing == 0 ? 5 : -5, 0);
                                }
                                this.lightSprite.nextFrame();
                                if (this.lightSprite.getFrame() == 0) {
                                    this.lightSprite.visible = false;
                                    this.swingSprite.nextFrame();
                                    this.frameCounter = 0;
                                }
                            }
                        } else {
                            // At frame 16 the swing holds for an overlay; when it wraps, both the
                            // view and the hero move 30 px forward.
                            if (this.swingSprite.getFrame() == 16) {
                                if (this.frameCounter == 0) {
                                    this.skillActive = true;
                                    this.lightSprite.visible = true;
                                    this.lightSprite.setAction(this.facing);
                                    this.frameCounter++;
                                } else {
                                    this.lightSprite.nextFrame();
                                    if (this.lightSprite.getFrame() == 0) {
                                        this.lightSprite.visible = false;
                                        this.skillActive = false;
                                        this.frameCounter = 0;
                                        this.game.worldMap.shiftView(this.facing == 0 ? -30 : 30);
                                        moveBy(this.facing == 0 ? -30 : 30, 0);
                                    }
                                }
                            }
                            System.out.println(new StringBuffer("--------------").append(this.swingSprite.getFrame()).toString());
                            if (!this.skillActive) {
                                this.swingSprite.nextFrame();
                                if (this.swingSprite.getFrame() == 0) {
                                    returnToIdle();
                                }
                            }
                        }
                    }
                } else if (this.weaponType == 2) {
                    if (this.actionType == 3) {
                        if (this.swingSprite.getFrame() == 0) {
                            if (this.frameCounter == 0) {
                                this.lightSprite.visible = true;
                                this.lightSprite.setAction(this.facing);
                                this.frameCounter++;
                            } else {
                                if (this.lightSprite.getFrame() == 1) {
                                    this.game.worldMap.shiftView(this.facing == 0 ? -2 : 2);
                                    moveBy(this.facing == 0 ? 2 : -2, 0);
                                } else if (this.lightSprite.getFrame() == 2) {
                                    this.game.worldMap.shiftView(this.facing == 0 ? -2 : 2);
                                    moveBy(this.facing == 0 ? 2 : -2, 0);
                                } else if (this.lightSprite.getFrame() == 3) {
                                    this.game.worldMap.shiftView(this.facing == 0 ? -1 : 1);
                                    moveBy(this.facing == 0 ? 1 : -1, 0);
                                } else if (this.lightSprite.getFrame() == 4) {
                                    this.game.worldMap.shiftView(this.facing == 0 ? -1 : 1);
                                    moveBy(this.facing == 0 ? 1 : -1, 0);
                                }
                                this.lightSprite.nextFrame();
                                if (this.lightSprite.getFrame() == 0) {
                                    this.lightSprite.visible = false;
                                    this.swingSprite.nextFrame();
                                    this.frameCounter = 0;
                                }
                            }
                        } else {
                            // Frames 1 to 4 alternate shake(2) and shake(-2), then frame 5 steps 7
                            // px back.
                            if (this.swingSprite.getFrame() == 1) {
                                this.game.worldMap.shake(2);
                            } else if (this.swingSprite.getFrame() == 2) {
                                this.game.worldMap.shake(-2);
                            } else if (this.swingSprite.getFrame() == 3) {
                                this.game.worldMap.shake(2);
                            } else if (this.swingSprite.getFrame() == 4) {
                                this.game.worldMap.shake(-2);
                            } else if (this.swingSprite.getFrame() == 5) {
                                moveBy(this.facing == 0 ? 7 : -7, 0);
                            }
                            this.swingSprite.nextFrame();
                            if (this.swingSprite.getFrame() == 0) {
                                returnToIdle();
                            }
                        }
                    } else if (this.actionType == 4) {
                        if (this.swingSprite.getFrame() == 0) {
                            if (this.frameCounter == 0) {
                                this.lightSprite.visible = true;
                                this.lightSprite.setAction(this.facing);
                                this.frameCounter++;
                            } else {
                                if (this.lightSprite.getFrame() == 1) {
                                    this.game.worldMap.shiftView(this.facing == 0 ? -2 : 2);
                                    moveBy(this.facing == 0 ? 2 : -2, 0);
                                } else if (this.lightSprite.getFrame() == 2) {
                                    this.game.worldMap.shiftView(this.facing == 0 ? -2 : 2);
                                    moveBy(this.facing == 0 ? 2 : -2, 0);
                                } else if (this.lightSprite.getFrame() == 3) {
                                    this.game.worldMap.shiftView(this.facing == 0 ? -1 : 1);
                                    moveBy(this.facing == 0 ? 1 : -1, 0);
                                } else if (this.lightSprite.getFrame() == 4) {
                                    this.game.worldMap.shiftView(this.facing == 0 ? -1 : 1);
                                    moveBy(this.facing == 0 ? 1 : -1, 0);
                                }
                                System.out.println(new StringBuffer("----EL.getFrame()=-").append(this.lightSprite.getFrame()).toString());
                                this.lightSprite.nextFrame();
                                if (this.lightSprite.getFrame() == 0) {
                                    this.lightSprite.visible = false;
                                    this.swingSprite.nextFrame();
                                    this.frameCounter = 0;
                                }
                            }
                        } else {
                            if (this.swingSprite.getFrame() == 1) {
                                moveBy(this.facing == 0 ? -7 : 7, 0);
                            } else if (this.swingSprite.getFrame() == 2) {
                                this.game.worldMap.shake(-1);
                                moveBy(this.facing == 0 ? 9 : -9, 0);
                            } else if (this.swingSprite.getFrame() == 3) {
                                this.game.worldMap.shake(-1);
                            } else if (this.swingSprite.getFrame() == 4) {
                                this.game.worldMap.shake(2);
                            } else if (this.swingSprite.getFrame() == 5) {
                                this.game.worldMap.shake(-2);
                            } else if (this.swingSprite.getFrame() == 6) {
                                this.game.worldMap.shake(2);
                            } else if (this.swingSprite.getFrame() == 9) {
                                this.game.worldMap.shiftView(this.facing == 0 ? 6 : -6);
                            }
                            System.out.println(new StringBuffer("----EB.getFrame()=====").append(this.swingSprite.getFrame()).toString());
                            this.swingSprite.nextFrame();
                            if (this.swingSprite.getFrame() == 0) {
                                returnToIdle();
                            }
                        }
                    } else if (this.actionType == 5) {
                        if (this.swingSprite.getFrame() == 0) {
                            if (this.frameCounter == 0) {
                                this.lightSprite.visible = true;
                                this.lightSprite.setAction(2 + this.facing);
                                this.frameCounter++;
                            } else {
                                if (this.lightSprite.getFrame() == 1) {
                                    this.game.worldMap.shiftView(this.facing == 0 ? 8 : -8);
                                    moveBy(this.facing == 0 ? -8 : 8, 0);
                                } else if (this.lightSprite.getFrame() == 2) {
                                    this.game.worldMap.shiftView(this.facing == 0 ? 8 : -8);
                                    moveBy(this.facing == 0 ? -8 : 8, 0);
                                } else if (this.lightSprite.getFrame() == 3) {
                                    this.game.worldMap.shiftView(this.facing == 0 ? 8 : -8);
                                    moveBy(this.facing == 0 ? -8 : 8, 0);
                                }
                                System.out.println(new StringBuffer("----EL.getFrame()=-").append(this.lightSprite.getFrame()).toString());
                                this.lightSprite.nextFrame();
                                if (this.lightSprite.getFrame() == 0) {
                                    this.lightSprite.visible = false;
                                    this.swingSprite.nextFrame();
                                    this.frameCounter = 0;
                                }
                            }
                        } else {
                            // This skill has two holds, at frames 9 and 19, each waiting for
                            // lightSprite to play through, with shakes after each hold.
                            if (this.swingSprite.getFrame() == 2) {
                                this.game.worldMap.shake(-1);
                            } else if (this.swingSprite.getFrame() == 3) {
                                moveBy(this.facing == 0 ? -9 : 9, 0);
                            } else if (this.swingSprite.getFrame() == 4) {
                                this.game.worldMap.shake(1);
                            } else if (this.swingSprite.getFrame() == 5) {
                                this.game.worldMap.shake(-2);
                            } else if (this.swingSprite.getFrame() == 6) {
                                this.game.worldMap.shake(2);
                            } else if (this.swingSprite.getFrame() == 9) {
                                if (this.frameCounter == 0) {
                                    this.skillActive = true;
                                    this.lightSprite.visible = true;
                                    this.lightSprite.setAction(2 + this.facing);
                                    this.frameCounter++;
                                } else {
                                    this.lightSprite.nextFrame();
                                    if (this.lightSprite.getFrame() == 0) {
                                        this.lightSprite.visible = false;
                                        this.skillActive = false;
                                        this.frameCounter = 0;
                                    }
                                }
                            } else if (this.swingSprite.getFrame() == 10) {
                                this.game.worldMap.shake(-1);
                            } else if (this.swingSprite.getFrame() == 12) {
                                this.game.worldMap.shake(1);
                            } else if (this.swingSprite.getFrame() == 13) {
                                this.game.worldMap.shake(-2);
                            } else if (this.swingSprite.getFrame() == 14) {
                                this.game.worldMap.shake(2);
                            } else if (this.swingSprite.getFrame() == 19) {
                                if (this.frameCounter == 0) {
                                    this.skillActive = true;
                                    this.lightSprite.visible = true;
                                    this.lightSprite.setAction(this.facing);
                                    this.frameCounter++;
                                } else {
                                    this.lightSprite.nextFrame();
                                    if (this.lightSprite.getFrame() == 0) {
                                        this.lightSprite.visible = false;
                                        this.skillActive = false;
                                        this.frameCounter = 0;
                                    }
                                }
                            } else if (this.swingSprite.getFrame() == 20) {
                                this.game.worldMap.shake(-1);
                            } else if (this.swingSprite.getFrame() == 22) {
                                this.game.worldMap.shake(1);
                            } else if (this.swingSprite.getFrame() == 23) {
                                this.game.worldMap.shake(-2);
                            } else if (this.swingSprite.getFrame() == 24) {
                                this.game.worldMap.shake(2);
                            } else if (this.swingSprite.getFrame() == 26) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -8 : 8);
                                moveBy(this.facing == 0 ? 12 : -12, 0);
                            } else if (this.swingSprite.getFrame() == 27) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -8 : 8);
                                moveBy(this.facing == 0 ? 12 : -12, 0);
                            }
                            System.out.println(new StringBuffer("----EB.getFrame()=====").append(this.swingSprite.getFrame()).toString());
                            if (!this.skillActive) {
                                this.swingSprite.nextFrame();
                                if (this.swingSprite.getFrame() == 0) {
                                    returnToIdle();
                                }
                            }
                        }
                    }
                } else if (this.weaponType == 3) {
                    if (this.actionType == 3) {
                        if (this.swingSprite.getFrame() == 0) {
                            if (this.frameCounter == 0) {
                                this.lightSprite.visible = true;
                                this.lightSprite.setAction(this.facing);
                                this.frameCounter++;
                            } else {
                                System.out.println(new StringBuffer("EL.getFrame()==").append(this.lightSprite.getFrame()).toString());
                                this.lightSprite.nextFrame();
                                if (this.lightSprite.getFrame() == 0) {
                                    this.lightSprite.visible = false;
                                    this.swingSprite.nextFrame();
                                    this.frameCounter = 0;
                                }
                            }
                        } else {
                            // Forward steps of 2, 5 and 10 px on frames 1 to 3 with shakes, then a
                            // 17 px step back on frame 5, 0 px net.
                            if (this.swingSprite.getFrame() == 1) {
                                moveBy(this.facing == 0 ? -2 : 2, 0);
                            } else if (this.swingSprite.getFrame() == 2) {
                                this.game.worldMap.shake(-1);
                                moveBy(this.facing == 0 ? -5 : 5, 0);
                            } else if (this.swingSprite.getFrame() == 3) {
                                this.game.worldMap.shake(-2);
                                moveBy(this.facing == 0 ? -10 : 10, 0);
                            } else if (this.swingSprite.getFrame() == 4) {
                                this.game.worldMap.shake(2);
                            } else if (this.swingSprite.getFrame() == 5) {
                                moveBy(this.facing == 0 ? 17 : -17, 0);
                                this.game.worldMap.shake(1);
                            }
                            System.out.println(new StringBuffer("EB.getFrame()=======").append(this.swingSprite.getFrame()).toString());
                            this.swingSprite.nextFrame();
                            if (this.swingSprite.getFrame() == 0) {
                                returnToIdle();
                            }
                        }
                    } else if (this.actionType == 4) {
                        if (this.swingSprite.getFrame() == 0) {
                            if (this.frameCounter == 0) {
                                this.lightSprite.visible = true;
                                this.lightSprite.setAction(2 + this.facing);
                                this.frameCounter++;
                            } else {
                                System.out.println(new StringBuffer("EL.getFrame()====").append(this.lightSprite.getFrame()).toString());
                                this.lightSprite.nextFrame();
                                if (this.lightSprite.getFrame() == 0) {
                                    this.lightSprite.visible = false;
                                    this.swingSprite.nextFrame();
                                    this.frameCounter = 0;
                                }
                            }
                        } else {
                            if (this.swingSprite.getFrame() == 1) {
                                moveBy(this.facing == 0 ? -2 : 2, 0);
                            } else if (this.swingSprite.getFrame() == 2) {
                                moveBy(this.facing == 0 ? -5 : 5, 0);
                            } else if (this.swingSprite.getFrame() == 3) {
                                this.game.worldMap.shake(-1);
                                moveBy(this.facing == 0 ? -15 : 15, 0);
                            } else if (this.swingSprite.getFrame() == 4) {
                                this.game.worldMap.shake(-2);
                            } else if (this.swingSprite.getFrame() == 5) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -10 : 10);
                                this.game.worldMap.shake(2);
                            } else if (this.swingSprite.getFrame() == 9) {
                                moveBy(this.facing == 0 ? 15 : -15, 0);
                                this.game.worldMap.shiftView(this.facing == 0 ? 10 : -10);
                            } else if (this.swingSprite.getFrame() == 11) {
                                moveBy(this.facing == 0 ? 20 : -20, 0);
                                this.game.worldMap.shiftView(this.facing == 0 ? -5 : 5);
                            }
                            System.out.println(new StringBuffer("EB.getFrame()===").append(this.swingSprite.getFrame()).toString());
                            this.swingSprite.nextFrame();
                            if (this.swingSprite.getFrame() == 0) {
                                returnToIdle();
                            }
                        }
                    } else if (this.actionType == 5) {
                        if (this.swingSprite.getFrame() == 0) {
                            if (this.frameCounter == 0) {
                                this.lightSprite.visible = true;
                                this.lightSprite.setAction(2 + this.facing);
                                this.frameCounter++;
                            } else {
                                if (this.lightSprite.getFrame() == 1) {
                                    this.game.worldMap.shiftView(this.facing == 0 ? 10 : -10);
                                    moveBy(this.facing == 0 ? -10 : 10, 0);
                                } else if (this.lightSprite.getFrame() == 2) {
                                    this.game.worldMap.shiftView(this.facing == 0 ? 10 : -10);
                                    moveBy(this.facing == 0 ? -10 : 10, 0);
                                } else if (this.lightSprite.getFrame() == 3) {
                                    this.game.worldMap.shiftView(this.facing == 0 ? 2 : -2);
                                    moveBy(this.facing == 0 ? -2 : 2, 0);
                                } else if (this.lightSprite.getFrame() == 4) {
                                    this.game.worldMap.shiftView(this.facing == 0 ? 2 : -2);
                                    moveBy(this.facing == 0 ? -2 : 2, 0);
                                }
                                this.lightSprite.nextFrame();
                                if (this.lightSprite.getFrame() == 0) {
                                    this.lightSprite.visible = false;
                                    this.swingSprite.nextFrame();
                                    this.frameCounter = 0;
                                }
                            }
                        } else {
                            // Frames 1 to 3 shift the view forward and move the hero back by 20 px
                            // each, frame 4 and frames 6 to 10 go the other way, and frame 11
                            // reverses again; frame 13 holds for an overlay whose frames 1 and 2
                            // add two more 20 px moves.
                            if (this.swingSprite.getFrame() == 1) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -20 : 20);
                                moveBy(this.facing == 0 ? 20 : -20, 0);
                            } else if (this.swingSprite.getFrame() == 2) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -20 : 20);
                                moveBy(this.facing == 0 ? 20 : -20, 0);
                            } else if (this.swingSprite.getFrame() == 3) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -20 : 20);
                                moveBy(this.facing == 0 ? 20 : -20, 0);
                            } else if (this.swingSprite.getFrame() == 4) {
                                this.game.worldMap.shiftView(this.facing == 0 ? 20 : -20);
                                moveBy(this.facing == 0 ? -20 : 20, 0);
                            } else if (this.swingSprite.getFrame() == 6) {
                                this.game.worldMap.shiftView(this.facing == 0 ? 30 : -30);
                                moveBy(this.facing == 0 ? -30 : 30, 0);
                            } else if (this.swingSprite.getFrame() == 7) {
                                this.game.worldMap.shiftView(this.facing == 0 ? 30 : -30);
                                moveBy(this.facing == 0 ? -30 : 30, 0);
                            } else if (this.swingSprite.getFrame() == 8) {
                                this.game.worldMap.shiftView(this.facing == 0 ? 20 : -20);
                                moveBy(this.facing == 0 ? -20 : 20, 0);
                            } else if (this.swingSprite.getFrame() == 9) {
                                this.game.worldMap.shiftView(this.facing == 0 ? 20 : -20);
                                moveBy(this.facing == 0 ? -20 : 20, 0);
                            } else if (this.swingSprite.getFrame() == 10) {
                                this.game.worldMap.shiftView(this.facing == 0 ? 20 : -20);
                                moveBy(this.facing == 0 ? -20 : 20, 0);
                            } else if (this.swingSprite.getFrame() == 11) {
                                this.game.worldMap.shiftView(this.facing == 0 ? -20 : 20);
                                moveBy(this.facing == 0 ? 20 : -20, 0);
                            } else if (this.swingSprite.getFrame() == 13) {
                                if (this.frameCounter == 0) {
                                    this.skillActive = true;
                                    this.lightSprite.visible = true;
                                    this.lightSprite.setAction(this.facing);
                                    this.frameCounter++;
                                } else {
                                    this.lightSprite.nextFrame();
                                    if (this.lightSprite.getFrame() == 1) {
                                        this.game.worldMap.shiftView(this.facing == 0 ? -20 : 20);
                                        moveBy(this.facing == 0 ? 20 : -20, 0);
                                    } else if (this.lightSprite.getFrame() == 2) {
                                        this.game.worldMap.shiftView(this.facing == 0 ? -20 : 20);
                                        moveBy(this.facing == 0 ? 20 : -20, 0);
                                    }
                                    if (this.lightSprite.getFrame() == 0) {
                                        this.lightSprite.visible = false;
                                        this.skillActive = false;
                                        this.frameCounter = 0;
                                    }
                                }
                            } else if (this.swingSprite.getFrame() == 21) {
                                this.game.worldMap.shake(-2);
                            } else if (this.swingSprite.getFrame() == 22) {
                                this.game.worldMap.shake(2);
                            } else if (this.swingSprite.getFrame() == 23) {
                                this.game.worldMap.shake(-4);
                            } else if (this.swingSprite.getFrame() == 24) {
                                this.game.worldMap.shake(4);
                            }
                            if (!this.skillActive) {
                                this.swingSprite.nextFrame();
                                if (this.swingSprite.getFrame() == 0) {
                                    returnToIdle();
                                }
                            }
                        }
                    }
                }
            } else if (this.state != 13 && this.state == 14) {
                // Bow shot: on tick 2 the bow sprite advances and, when that frame has the arrow
                // box at index 1, checkAttackHits tests it; on tick 4 a queued shot fires or the
                // hero returns to idle.
                if (this.frameCounter == 2) {
                    this.offhandSprite.nextFrame();
                    if (this.offhandSprite.getBoxCount() > 1) {
                        checkAttackHits();
                    }
                } else if (this.frameCounter == 4) {
                    if (this.queuedShot != -1) {
                        this.queuedShot = -1;
                        shoot();
                    } else {
                        returnToIdle();
                    }
                }
                System.out.println(new StringBuffer("frame_----").append(this.frameCounter).toString());
                this.frameCounter++;
            }
        } else {
            // Jumps (3 and 9). Traced from y 255: tick 1 lifts 50 and sets speed 8, ticks 2 to 5
            // rise 8, 4, 2 and 1, and later ticks fall 1, 3, 9, 27 and 81. The fall passes the 65
            // px risen on counter 10, so the hero lands at 255 and goes back to idle; a second
            // jump restarts this sequence from the current height.
            if (this.frameCounter == 1) {
                moveBy(0, -50);
                this.jumpSpeed = 8;
            } else if (this.frameCounter == 2 && this.state != 9) {
                this.heroSprite.setFrame((byte) 1);
            }
            if (this.state == 9) {
                if (this.phaseCounter == 2) {
                    this.heroSprite.setAction(6 + this.facing);
                    this.heroSprite.setFrame((byte) 1);
                } else if (this.phaseCounter == 4) {
                    this.state = 3;
                }
                this.phaseCounter++;
            }
            // Sideways drift starts at counter 2, so the 50 px lift on tick 1 is straight up.
            if (this.jumpForward && this.frameCounter >= 2) {
                if (this.facing == 0) {
                    moveBy(this.jumpFar ? -12 : -4, 0);
                } else if (this.facing == 1) {
                    moveBy(this.jumpFar ? 12 : 4, 0);
                }
            }
            if (this.frameCounter >= 2 && this.frameCounter <= 5) {
                moveBy(0, -this.jumpSpeed);
                this.jumpSpeed -= this.jumpSpeed / 2;
            } else if (this.frameCounter > 5) {
                moveBy(0, this.jumpSpeed);
                if (this.heroSprite.getY() > 255) {
                    this.heroSprite.setY(255);
                    returnToIdle();
                }
                // Triple the fall speed each tick.
                this.jumpSpeed += this.jumpSpeed << 1;
            }
            this.frameCounter++;
        }
        if ((this.state == 0 || this.state == 1 || this.state == 3 || this.state == 2 || this.state == 9) && this.cameraFollow) {
            int anchorX;
            // Anchor a third of the way across when facing right and two thirds when facing left,
            // leaving more of the screen ahead. With screenWidth 240 that is 80 or 160.
            if (this.facing == 0) {
                anchorX = GameDraw.screenWidth / 3 << 1;
            } else {
                anchorX = GameDraw.screenWidth / 3;
            }
            // minScroll and maxScroll, both set, limit scrolling. When minScroll > maxScroll,
            // the allowed range wraps through map x 0 and is treated as two pieces.
            if (this.game.worldMap.minScroll != -1 && this.game.worldMap.maxScroll != -1) {
                // Hero right of the anchor: the view scrolls by the difference. Within the limits
                // the hero goes back on the anchor; past maxScroll the view stops at maxScroll and
                // the hero walks on toward the screen edge.
                if (this.heroSprite.getX() > anchorX) {
                    this.game.worldMap.scrollX += this.heroSprite.getX() - anchorX;
                    if (this.game.worldMap.minScroll > this.game.worldMap.maxScroll ? this.game.worldMap.scrollX % 1920 >= this.game.worldMap.minScroll || this.game.worldMap.scrollX % 1920 <= this.game.worldMap.maxScroll : this.game.worldMap.scrollX % 1920 <= this.game.worldMap.maxScroll) {
                        this.heroSprite.setX(anchorX);
                        this.game.worldMap.scrollX = (this.game.worldMap.scrollX + 1920) % 1920;
                        return;
                    }
                    // On maps other than 126, 127, 129, 130 and 132, the hero stops at screenWidth
                    // - 10.
                    if (this.game.worldMap.currentMap != 129 && this.game.worldMap.currentMap != 130 && this.game.worldMap.currentMap != 132 && this.game.worldMap.currentMap != 127 && this.game.worldMap.currentMap != 126) {
                        if (this.heroSprite.getX() > GameDraw.screenWidth - 10) {
                            this.heroSprite.setX(GameDraw.screenWidth - 10);
                        }
                        this.game.worldMap.scrollX = this.game.worldMap.maxScroll;
                        return;
                    }
                    // On those five maps the hero may reach screenWidth - 20. Beyond that the view
                    // is set to 480, the hero held at screenWidth - 20, and from idle, walk or run
                    // the map's exit loads the next area: 126 leads to 127, 127 to map 1, and 129,
                    // 130 and 132 to map 2.
                    if (this.heroSprite.getX() <= GameDraw.screenWidth - 20) {
                        this.game.worldMap.scrollX = this.game.worldMap.maxScroll;
                        return;
                    }
                    if (this.game.worldMap.currentMap != 129 && this.game.worldMap.currentMap != 130 && this.game.worldMap.currentMap != 132 && this.game.worldMap.currentMap != 127 && this.game.worldMap.currentMap != 126) {
                        this.game.worldMap.scrollX = this.game.worldMap.maxScroll;
                    } else {
                        this.game.worldMap.scrollX = 480;
                    }
                    this.heroSprite.setX(GameDraw.screenWidth - 20);
                    if (this.state == 0 || this.state == 1 || this.state == 2) {
                        switch (this.game.worldMap.currentMap) {
                            case 126:
                                this.game.loadingPanel = new TutorialPanel(this.game);
                                this.game.player.facing = 1;
                                this.game.loadingPanel.setScrollX(0);
                                this.game.loadingPanel.setHeroX(GameDraw.screenWidth / 3);
                                this.game.loadingPanel.enter(2, 127);
                                break;
                            case 127:
                                this.game.loadingPanel = new TutorialPanel(this.game);
                                this.game.player.facing = 1;
                                this.game.loadingPanel.setScrollX(720);
                                this.game.loadingPanel.setHeroX(GameDraw.screenWidth / 3);
                                this.game.loadingPanel.enter(2, 1);
                                return;
                            case 129:
                                this.game.loadingPanel = new TutorialPanel(this.game);
                                this.game.player.facing = 1;
                                this.game.loadingPanel.setScrollX(270);
                                this.game.loadingPanel.setHeroX(GameDraw.screenWidth / 3);
                                this.game.loadingPanel.enter(2, 2);
                                return;
                            case 130:
                                this.game.loadingPanel = new TutorialPanel(this.game);
                                this.game.player.facing = 1;
                                this.game.loadingPanel.setScrollX(760);
                                this.game.loadingPanel.setHeroX(GameDraw.screenWidth / 3);
                                this.game.loadingPanel.enter(2, 2);
                                return;
                            case 132:
                                this.game.loadingPanel = new TutorialPanel(this.game);
                                this.game.player.facing = 1;
                                this.game.loadingPanel.setScrollX(1720);
                                this.game.loadingPanel.setHeroX(GameDraw.screenWidth / 3);
                                this.game.loadingPanel.enter(2, 2);
                                return;
                            default:
                                break;
                        }
                        return;
                    }
                } else if (this.heroSprite.getX() < anchorX) {
                    // Hero left of the anchor: the mirror case against minScroll, stopping the
                    // hero at x 10 with the view held at minScroll.
                    this.game.worldMap.scrollX += this.heroSprite.getX() - anchorX;
                    if (this.game.worldMap.minScroll > this.game.worldMap.maxScroll ? this.game.worldMap.scrollX % 1920 < this.game.worldMap.minScroll && this.game.worldMap.scrollX % 1920 > this.game.worldMap.maxScroll : this.game.worldMap.scrollX % 1920 < this.game.worldMap.minScroll) {
                        if (this.heroSprite.getX() < 10) {
                            this.heroSprite.setX(10);
                        }
                        this.game.worldMap.scrollX = this.game.worldMap.minScroll;
                        return;
                    }
                    this.heroSprite.setX(anchorX);
                    this.game.worldMap.scrollX = (this.game.worldMap.scrollX + 1920) % 1920;
                    return;
                }
            } else if (this.game.worldMap.minScroll != -1 && this.game.worldMap.maxScroll != -1) {
                if (this.heroSprite.getX() > anchorX) {
                    this.game.worldMap.scrollX += this.heroSprite.getX() - anchorX;
                    if (this.game.worldMap.minScroll > this.game.worldMap.maxScroll ? this.game.worldMap.scrollX % 1920 < this.game.worldMap.minScroll && this.game.worldMap.scrollX % 1920 > this.game.worldMap.maxScroll : this.game.worldMap.scrollX % 1920 > this.game.worldMap.maxScroll) {
                        if (this.heroSprite.getX() > GameDraw.screenWidth - 10) {
                            this.heroSprite.setX(GameDraw.screenWidth - 10);
                        }
                        this.game.worldMap.scrollX = this.game.worldMap.maxScroll;
                        return;
                    }
                    this.heroSprite.setX(anchorX);
                    this.game.worldMap.scrollX = (this.game.worldMap.scrollX + 1920) % 1920;
                    return;
                }
                if (this.heroSprite.getX() < anchorX) {
                    this.game.worldMap.scrollX += this.heroSprite.getX() - anchorX;
                    if (this.game.worldMap.minScroll > this.game.worldMap.maxScroll ? this.game.worldMap.scrollX % 1920 < this.game.worldMap.minScroll && this.game.worldMap.scrollX % 1920 > this.game.worldMap.maxScroll : this.game.worldMap.scrollX % 1920 < this.game.worldMap.minScroll) {
                        if (this.heroSprite.getX() < 10) {
                            this.heroSprite.setX(10);
                        }
                        this.game.worldMap.scrollX = this.game.worldMap.minScroll;
                        return;
                    }
                    this.heroSprite.setX(anchorX);
                    this.game.worldMap.scrollX = (this.game.worldMap.scrollX + 1920) % 1920;
                    return;
                }
            } else if (this.heroSprite.getX() != anchorX) {
                // No scroll limits. A gap under 50 is scrolled away at once and the hero set on
                // the anchor; a larger one starts the 50 px per tick catch-up at the top of
                // update. For example, a hero 30 px right of the anchor scrolls the view 30 px
                // right in this tick.
                this.cameraCatchUpDistance = -1 * (anchorX - this.heroSprite.getX());
                if (GameDraw.abs(this.cameraCatchUpDistance) >= 50) {
                    this.cameraCatchUp = true;
                    return;
                }
                this.game.worldMap.scrollX += this.cameraCatchUpDistance;
                if (this.game.worldMap.scrollX < 0) {
                    this.game.worldMap.scrollX += 1920;
                } else {
                    this.game.worldMap.scrollX %= 1920;
                }
                this.heroSprite.setX(anchorX);
            }
        }
    }

    /**
     * Resetting jumpCount here is what lets the hero jump again after landing or after any action
     * ends.
     */
    public final void returnToIdle() {
        this.state = 0;
        this.heroSprite.setAction((this.state << 1) + this.facing);
        // 10 is at least 5, so the next press in the facing direction queues a walk rather than a
        // run.
        this.idleTimer = 10;
        this.frameCounter = 0;
        this.jumpCount = 0;
    }

    /**
     * Places the hero at (x, y) facing dir, idle with no queued walk or run and a cleared jump
     * count.
     */
    public final void reset(int dir, int x, int y) {
        this.state = 0;
        this.facing = dir;
        this.heroSprite.setAction((this.state << 1) + this.facing);
        this.pendingState = 0;
        this.heroSprite.setX(x);
        this.heroSprite.setY(y);
        this.idleTimer = 10;
        this.frameCounter = 0;
        this.jumpCount = 0;
    }

    /**
     * Shows the walk action in state 20, which no branch of update handles and which is not a
     * camera-follow state, so update neither moves, animates nor scrolls for the hero afterwards.
     */
    public final void startExit() {
        this.heroSprite.setAction(2 + this.facing);
        this.state = 20;
    }

    /**
     * One jump normally. A second mid-air jump is allowed only if skill 22 is learned, and a
     * third never is. returnToIdle clears the count.
     */
    private void jump(int side, boolean forward, boolean far) {
        if (this.jumpCount == 1 && this.skillLevels[22] == 0 || this.jumpCount == 2) {
            return;
        }
        // A jump may change facing; the 1 and 3 keys use this to jump toward a chosen side from
        // idle.
        this.facing = side;
        this.state = 3;
        this.heroSprite.setAction((this.state << 1) + this.facing);
        this.frameCounter = 0;
        this.jumpForward = forward;
        this.jumpFar = far;
        this.jumpCount++;
    }

    /**
     * Incoming hit. invincibleFrames makes the hero untouchable. A raised shield absorbs the hit at
     * the cost of one offhand count and shows -2. A dodge roll shows -1. Otherwise damage is
     * applied.
     */
    public final void onHit(MonsterStats ms) {
        if (this.game.invincibleFrames > 0) {
            return;
        }
        if (this.state == 13 && this.offhandItem != null && this.offhandItem.durability > 0) {
            this.offhandItem.durability--;
            addDamageNumber(-2);
            return;
        }
        // Dodge when randomInt(evasion) halved is above the monster's accuracy.
        if (GameDraw.randomInt(this.stats.evasion) >> 1 > ms.accuracy) {
            addDamageNumber(-1);
            return;
        }
        // Damage is attack² / (attack + maxDefense / 10), at least 1. For example, attack 40
        // against maxDefense 200 gives 1600 / 60 = 26, and the hero gains 13 energy from it.
        int injury = GameDraw.max(1, ms.attack * ms.attack / (ms.attack + this.stats.maxDefense / 10));
        this.game.energy += injury / 2;
        addDamageNumber(injury);
        this.stats.hp -= injury;
        if (this.stats.hp < 0) {
            this.stats.hp = 0;
        }
        if (this.stats.hp == 0) {
            // A hero killed in the air is put back on the ground line before the death animation
            // starts.
            if (this.state == 3 || this.state == 9) {
                this.heroSprite.setY(255);
            }
            die();
            return;
        }
        // Grounded hits stagger (state 5); airborne ones keep the jump going and only start the
        // hit reaction.
        if (this.state != 3 && this.state != 9) {
            this.state = 5;
            this.heroSprite.setAction((this.state << 1) + this.facing);
            this.frameCounter = 0;
            this.hitStatus[0] = 0;
            return;
        }
        this.hitStatus[0] = 0;
    }

    /**
     * Death clears energy; update's state 6 branch then chooses between respawn and the defeat
     * menu.
     */
    private void die() {
        this.state = 6;
        this.heroSprite.setAction((this.state << 1) + this.facing);
        this.frameCounter = 0;
        this.game.energy = 0;
    }

    /**
     * Called when a swing wraps to frame 0. With a queued hit it starts that action, with its own
     * step (signs chosen per weapon), and moves comboIndex on. Otherwise the combo ends in idle
     * with a 3-tick comboCooldown.
     */
    private void nextCombo() {
        // Every step in this branch moves against facing (positive when facing left); weapon type
        // 3's second and third hits step back 37 px each.
        if (this.nextActionType != -1) {
            this.actionType = this.nextActionType;
            this.swingSprite.setAction((this.actionType - 1 << 1) + this.facing);
            if (this.weaponType == 0) {
                moveBy(this.facing == 0 ? 3 : -3, 0);
            } else if (this.weaponType == 1) {
                if (this.actionType == 1) {
                    moveBy(this.facing == 0 ? 4 : -4, 0);
                } else if (this.actionType == 2) {
                    moveBy(this.facing == 0 ? 9 : -9, 0);
                } else if (this.actionType == 3) {
                    moveBy(this.facing == 0 ? 13 : -13, 0);
                }
            } else if (this.weaponType == 2) {
                if (this.actionType == 1) {
                    moveBy(this.facing == 0 ? 8 : -8, 0);
                } else if (this.actionType == 2) {
                    moveBy(this.facing == 0 ? 6 : -6, 0);
                } else if (this.actionType == 3) {
                    moveBy(this.facing == 0 ? 18 : -18, 0);
                }
            } else if (this.weaponType == 3) {
                if (this.actionType == 1) {
                    moveBy(this.facing == 0 ? 4 : -4, 0);
                } else if (this.actionType == 2) {
                    moveBy(this.facing == 0 ? 37 : -37, 0);
                } else if (this.actionType == 3) {
                    moveBy(this.facing == 0 ? 37 : -37, 0);
                }
            }
            this.frameCounter = 0;
            this.nextActionType = -1;
            this.comboReady = true;
            this.comboIndex++;
            return;
        }
        // With nothing queued, nextActionType is -1, so actionType becomes -1 as well.
        this.actionType = this.nextActionType;
        returnToIdle();
        // Set after returnToIdle, which does not touch comboCooldown.
        this.comboCooldown = 3;
    }

    /**
     * Starts a skill: actionType is type + 3, so types 0, 1 and 2 become 3, 4 and 5 and play swing
     * actions 6, 8 and 10 plus facing, the actions after the combo's 0 to 5. The caller charges
     * the energy.
     */
    public final void castSkill(int type) {
        this.state = 12;
        this.actionType = type + 4 - 1;
        this.nextActionType = -1;
        this.swingSprite.setAction((this.actionType << 1) + this.facing);
        // Opening step: weapon type 0 steps back 13 or 4 px, types 1 to 3 step forward.
        if (this.weaponType == 0) {
            if (this.actionType == 4) {
                moveBy(this.facing == 0 ? 13 : -13, 0);
            } else if (this.actionType == 5) {
                moveBy(this.facing == 0 ? 4 : -4, 0);
            }
        } else if (this.weaponType == 1) {
            if (this.actionType == 4) {
                moveBy(this.facing == 0 ? -5 : 5, 0);
            } else if (this.actionType == 5) {
                moveBy(this.facing == 0 ? -5 : 5, 0);
            } else if (this.actionType == 6) {
                moveBy(this.facing == 0 ? -5 : 5, 0);
            }
        } else if (this.weaponType == 2) {
            if (this.actionType == 4) {
                moveBy(this.facing == 0 ? -7 : 7, 0);
            } else if (this.actionType == 5) {
                moveBy(this.facing == 0 ? -7 : 7, 0);
            } else if (this.actionType == 6) {
                moveBy(this.facing == 0 ? -7 : 7, 0);
            }
        } else if (this.weaponType == 3) {
            if (this.actionType == 4) {
                moveBy(this.facing == 0 ? -1 : 1, 0);
            } else if (this.actionType == 5) {
                moveBy(this.facing == 0 ? -2 : 2, 0);
            } else if (this.actionType == 6) {
                moveBy(this.facing == 0 ? -15 : 15, 0);
            }
        }
        this.frameCounter = 0;
        // Starting a skill interrupts every living monster. Monsters with a home position (savedX
        // != -1) are also snapped back to it.
        for (int i = 0; i < this.game.battleManager.monsters.length; i++) {
            if (this.game.battleManager.monsters[i] != null && this.game.battleManager.monsters[i].state != 3) {
                if (this.game.battleManager.monsters[i].savedX != -1) {
                    this.game.battleManager.monsters[i].sprite.setX(this.game.battleManager.monsters[i].savedX);
                    this.game.battleManager.monsters[i].sprite.setY(this.game.battleManager.monsters[i].savedY);
                }
                this.game.battleManager.monsters[i].startQuickAttack();
            }
        }
    }

    /**
     * offhandItem is dereferenced without a check, so a bow must be equipped with an item set; the
     * bow action is simply facing.
     */
    private void shoot() {
        this.state = 14;
        this.offhandSprite.setAction(this.facing);
        this.frameCounter = 0;
        this.offhandItem.durability--;
    }

    /**
     * Builds or refreshes the weapon sprites. When weaponType equals the current one the existing
     * sprites are kept and only their image slots are rewritten; otherwise new weapon, swing and
     * effect sprites are made. weaponType is stored last because the tests read the old value, and
     * variant only matters through variant != -1, which loads the type's fixed image pair.
     */
    public final void equipWeapon(int weaponType, int variant) {
        Image[] images = null;
        if (weaponType == 0) {
            if (this.weaponType == 0) {
                if (variant != -1) {
                    images = new Image[2];
                    images[0] = GameDraw.loadImage(new StringBuffer("LSWORD/LSwordGeneral").append(10).toString());
                    images[1] = GameDraw.loadImage(new StringBuffer("LSWORD/LSwordGeneral").append(11).toString());
                }
                // swingSprite's images are the hero's images followed by the weapon pair at
                // heroLen and heroLen + 1; the hero part is copied again first so it matches
                // heroSprite.
                for (int i = 0; i < this.heroSprite.images.length; i++) {
                    this.swingSprite.images[i] = this.heroSprite.images[i];
                }
                this.weaponSprite.images[0] = images[0];
                this.weaponSprite.images[1] = images[1];
                this.swingSprite.images[this.heroSprite.images.length] = images[0];
                this.swingSprite.images[this.heroSprite.images.length + 1] = images[1];
            } else {
                this.weaponSprite = new Sprite2("/LSWORD/LSwordGeneral.sprite", "/LSWORD/LSwordGeneral.png");
                if (variant != -1) {
                    images = new Image[2];
                    images[0] = GameDraw.loadImage(new StringBuffer("LSWORD/LSwordGeneral").append(10).toString());
                    images[1] = GameDraw.loadImage(new StringBuffer("LSWORD/LSwordGeneral").append(11).toString());
                }
                // The two images that came with the new sprite are released, and its list is
                // replaced by the pair loaded above.
                this.weaponSprite.images[0] = null;
                this.weaponSprite.images[1] = null;
                this.weaponSprite.images = images;
                // The swing sprite is built from the hero images and the weapon pair, the layout
                // the same-type branch rewrites.
                this.swingSprite = new Sprite2("/LSWORD/LSwordBatter.sprite", this.heroSprite.images, this.weaponSprite.images);
                this.effectSprite = new Sprite2("/LSWORD/LSwordEffect.sprite", "/LSWORD/LSwordEffect.png");
            }
        } else if (weaponType == 1) {
            if (this.weaponType == 1) {
                if (variant != -1) {
                    images = new Image[2];
                    // This type loads image 15 before 14; the other types load their pairs in
                    // ascending order.
                    images[0] = GameDraw.loadImage(new StringBuffer("THSWORD/THSwordGeneral").append(15).toString());
                    images[1] = GameDraw.loadImage(new StringBuffer("THSWORD/THSwordGeneral").append(14).toString());
                }
                for (int i = 0; i < this.heroSprite.images.length; i++) {
                    this.swingSprite.images[i] = this.heroSprite.images[i];
                }
                this.weaponSprite.images[0] = images[0];
                this.weaponSprite.images[1] = images[1];
                this.swingSprite.images[this.heroSprite.images.length] = images[0];
                this.swingSprite.images[this.heroSprite.images.length + 1] = images[1];
            } else {
                this.weaponSprite = new Sprite2("/THSWORD/THSwordGeneral.sprite", "/THSWORD/THSwordGeneral.png");
                if (variant != -1) {
                    images = new Image[2];
                    images[0] = GameDraw.loadImage(new StringBuffer("THSWORD/THSwordGeneral").append(15).toString());
                    images[1] = GameDraw.loadImage(new StringBuffer("THSWORD/THSwordGeneral").append(14).toString());
                }
                this.weaponSprite.images[0] = null;
                this.weaponSprite.images[1] = null;
                this.weaponSprite.images = images;
                this.swingSprite = new Sprite2("/THSWORD/THSwordBatter.sprite", this.heroSprite.images, this.weaponSprite.images);
                this.effectSprite = new Sprite2("/THSWORD/THSwordEffect.sprite", "/THSWORD/THSwordEffect.png");
            }
        } else if (weaponType == 2) {
            if (this.weaponType == 2) {
                if (variant != -1) {
                    images = new Image[2];
                    images[0] = GameDraw.loadImage(new StringBuffer("AXE/AXEGeneral").append(8).toString());
                    images[1] = GameDraw.loadImage(new StringBuffer("AXE/AXEGeneral").append(9).toString());
                }
                for (int i = 0; i < this.heroSprite.images.length; i++) {
                    this.swingSprite.images[i] = this.heroSprite.images[i];
                }
                this.weaponSprite.images[0] = images[0];
                this.weaponSprite.images[1] = images[1];
                this.swingSprite.images[this.heroSprite.images.length] = images[0];
                this.swingSprite.images[this.heroSprite.images.length + 1] = images[1];
            } else {
                this.weaponSprite = new Sprite2("/AXE/AXEGeneral.sprite", "/AXE/AXEGeneral.png");
                if (variant != -1) {
                    images = new Image[2];
                    images[0] = GameDraw.loadImage(new StringBuffer("AXE/AXEGeneral").append(8).toString());
                    images[1] = GameDraw.loadImage(new StringBuffer("AXE/AXEGeneral").append(9).toString());
                }
                this.weaponSprite.images[0] = null;
                this.weaponSprite.images[1] = null;
                this.weaponSprite.images = images;
                this.swingSprite = new Sprite2("/AXE/AXEBatter.sprite", this.heroSprite.images, this.weaponSprite.images);
                this.effectSprite = new Sprite2("/AXE/AXEEffect.sprite", "/AXE/AXEEffect.png");
            }
        } else if (weaponType == 3) {
            if (this.weaponType == 3) {
                if (variant != -1) {
                    images = new Image[2];
                    images[0] = GameDraw.loadImage(new StringBuffer("THAXE/THAxeGeneral").append(14).toString());
                    images[1] = GameDraw.loadImage(new StringBuffer("THAXE/THAxeGeneral").append(15).toString());
                }
                for (int i = 0; i < this.heroSprite.images.length; i++) {
                    this.swingSprite.images[i] = this.heroSprite.images[i];
                }
                this.weaponSprite.images[0] = images[0];
                this.weaponSprite.images[1] = images[1];
                this.swingSprite.images[this.heroSprite.images.length] = images[0];
                this.swingSprite.images[this.heroSprite.images.length + 1] = images[1];
            } else {
                this.weaponSprite = new Sprite2("/THAXE/THAxeGeneral.sprite", "/THAXE/THAxeGeneral.png");
                if (variant != -1) {
                    images = new Image[2];
                    images[0] = GameDraw.loadImage(new StringBuffer("THAXE/THAxeGeneral").append(14).toString());
                    images[1] = GameDraw.loadImage(new StringBuffer("THAXE/THAxeGeneral").append(15).toString());
                }
                this.weaponSprite.images[0] = null;
                this.weaponSprite.images[1] = null;
                this.weaponSprite.images = images;
                this.swingSprite = new Sprite2("/THAXE/THAxeBatter.sprite", this.heroSprite.images, this.weaponSprite.images);
                this.effectSprite = new Sprite2("/THAXE/THAxeEffect.sprite", "/THAXE/THAxeEffect.png");
            }
        }
        // Every call makes a new, hidden light overlay, whichever branch ran.
        this.lightSprite = new Sprite2("/Light/Light.sprite", "/Light/Light.png");
        this.lightSprite.visible = false;
        this.weaponType = weaponType;
    }

    /**
     * Same reuse rule as equipWeapon: an offhand of the current type only has its images replaced,
     * a new type gets a new sprite on top of the hero images, and offhandType is stored at the
     * end.
     */
    public final void equipOffhand(int offhandType, int variant) {
        if (offhandType == -1) {
            this.offhandSprite = null;
        } else if (offhandType == 1) {
            if (this.offhandType == 1) {
                if (variant != -1) {
                    Image[] images = new Image[1];
                    images[0] = GameDraw.loadImage(new StringBuffer("SHIELD/shield_").append(6).toString());
                    // The shield image sits directly after the hero images.
                    this.offhandSprite.images[this.heroSprite.images.length] = images[0];
                }
            } else {
                // Both branches load the same shield image path.
                Image[] images = new Image[1];
                if (variant != -1) {
                    images[0] = GameDraw.loadImage(new StringBuffer("SHIELD/shield_").append(6).toString());
                } else {
                    images[0] = GameDraw.loadImage("SHIELD/shield_6");
                }
                this.offhandSprite = new Sprite2("/SHIELD/Shield.sprite", this.heroSprite.images, images);
            }
        } else if (offhandType == 2) {
            if (this.offhandType == 2) {
                if (variant != -1) {
                    Image[] images = new Image[3];
                    // Bow images go to heroLen + 1 and + 2, chosen by the last digit of variant,
                    // so variant 23 loads Bow_3 and Bow_4.
                    images[1] = GameDraw.loadImage(new StringBuffer("BOW/Bow_").append(variant % 10).toString());
                    images[2] = GameDraw.loadImage(new StringBuffer("BOW/Bow_").append(variant % 10 + 1).toString());
                    this.offhandSprite.images[this.heroSprite.images.length + 1] = images[1];
                    this.offhandSprite.images[this.heroSprite.images.length + 2] = images[2];
                }
            } else {
                Image[] images = new Image[3];
                images[0] = GameDraw.loadImage("BOW/Bow_99");
                images[1] = GameDraw.loadImage("BOW/Bow_18");
                images[2] = GameDraw.loadImage("BOW/Bow_19");
                this.offhandSprite = new Sprite2("/BOW/Bow.sprite", this.heroSprite.images, images);
            }
        }
        this.offhandType = offhandType;
    }

    /**
     * Tests the current attack boxes against each live monster's first box and calls hurt for each
     * overlap; relX is the hero's world x modulo 1920.
     */
    private void checkAttackHits() {
        int relX = (this.game.worldMap.scrollX + this.heroSprite.getX()) % 1920;
        // Up to two boxes; an entry of -1 marks an unused box and stops the box loop.
        int[] boxX = {-1, -1};
        int[] boxY = {-1, -1};
        int[] boxW = {-1, -1};
        int[] boxH = {-1, -1};
        // Combo and skill boxes come from the swing sprite's current frame; a bow shot uses
        // offhandSprite's box 1.
        if (this.state != 14) {
            for (int i = 0; i < this.swingSprite.boxCountAt(this.swingSprite.action, this.swingSprite.getFrame()); i++) {
                boxX[i] = this.swingSprite.boxX(this.swingSprite.frameAt(this.swingSprite.action, this.swingSprite.getFrame()), i);
                boxY[i] = this.swingSprite.boxY(this.swingSprite.frameAt(this.swingSprite.action, this.swingSprite.getFrame()), i);
                boxW[i] = this.swingSprite.boxWidth(this.swingSprite.frameAt(this.swingSprite.action, this.swingSprite.getFrame()), i);
                boxH[i] = this.swingSprite.boxHeight(this.swingSprite.frameAt(this.swingSprite.action, this.swingSprite.getFrame()), i);
            }
        } else {
            boxX[0] = this.offhandSprite.getBoxX(1);
            boxY[0] = this.offhandSprite.getBoxY(1);
            boxW[0] = this.offhandSprite.getBoxWidth(1);
            boxH[0] = this.offhandSprite.getBoxHeight(1);
        }
        // the map is split into 240-wide columns; only monsters near the hero's column are tested
        int heroCol = relX / 240;
        for (int j = 0; j < this.game.battleManager.monsters.length; j++) {
            if (this.game.battleManager.monsters[j] != null && this.game.battleManager.monsters[j].state != 3) {
                int monsterCol = this.game.battleManager.monsters[j].sprite.getX() / 240;
                int x;
                // The map is taken as eight 240-wide columns. Column 0 sees the map's far end at
                // negative x and column 7 sees its start beyond 1920, so hits work across the
                // wrap. For example, hero relX 100 and a monster at 1800 compare with the monster
                // at -120.
                if (heroCol == 0) {
                    if (this.game.battleManager.monsters[j].sprite.getX() > 1680) {
                        x = this.game.battleManager.monsters[j].sprite.getX() - 1920;
                    } else {
                        if (this.game.battleManager.monsters[j].sprite.getX() >= 480) {
                            continue;
                        }
                        x = this.game.battleManager.monsters[j].sprite.getX();
                    }
                } else if (heroCol == 7) {
                    if (this.game.battleManager.monsters[j].sprite.getX() < 240) {
                        x = this.game.battleManager.monsters[j].sprite.getX() + 1920;
                    } else {
                        if (this.game.battleManager.monsters[j].sprite.getX() <= 1440) {
                            continue;
                        }
                        x = this.game.battleManager.monsters[j].sprite.getX();
                    }
                } else {
                    // Middle columns test only the hero's own column and the two next to it.
                    if (GameDraw.abs(monsterCol - heroCol) >= 2) {
                        continue;
                    }
                    x = this.game.battleManager.monsters[j].sprite.getX();
                }
                // A monster the first box kills is dying (state 3), so the second box skips it as
                // the test above does; hurt() ignores a dying monster too.
                for (int k = 0; k < 2 && boxX[k] != -1 && this.game.battleManager.monsters[j].state != 3; k++) {
                    if (RotatingBlock.overlaps(relX + boxX[k], this.heroSprite.getY() + boxY[k], boxW[k], boxH[k], x + this.game.battleManager.monsters[j].sprite.getBoxX(0),
                            this.game.battleManager.monsters[j].sprite.getY() + this.game.battleManager.monsters[j].sprite.getBoxY(0), this.game.battleManager.monsters[j].sprite.getBoxWidth(0), this.game.battleManager.monsters[j].sprite.getBoxHeight(0))) {
                        int injuryRaw = calcDamage(this.game.battleManager.monsters[j]);
                        boolean lastHit = false;
                        // lastHit uses the same final-hit test as calcDamage and is passed on to
                        // hurt.
                        if (this.comboIndex == this.comboSequence.length - 1 || this.comboSequence[this.comboIndex + 1] == 0) {
                            lastHit = true;
                        }
                        if (this.state == 11) {
                            // Only combo hits (state 11) give energy: 5 per box that connects,
                            // plus the level of skill 30.
                            this.game.energy += 5 + this.skillLevels[30];
                        }
                        // hurt receives the damage negated and 1 - facing.
                        this.game.battleManager.monsters[j].hurt(1 - this.facing, -injuryRaw, lastHit);
                    }
                }
            }
        }
    }

    /**
     * Levels 100 to 115 use (2,000,000 + 250,000 × (level - 100)) × (level - 99) on top of level
     * 99's threshold, giving 43,281,257 at 100 and 133,281,257 at 115. From 116 each level adds
     * 9,999,999, reaching 1,533,281,117 at 255, which still fits in an int.
     */
    final int expForLevel(int level) {
        if (level < 100) {
            return this.expTable[level];
        }
        if (level < 116) {
            return this.expTable[99] + (2000000 + 250000 * (level - 100)) * (level - 99);
        }
        return this.expTable[99] + (9999999 * (level - 115) + 92000000);
    }

    /**
     * Every hero move goes through here, so X stays between 10 and screenWidth - 10; Y is not
     * limited, and jumps and landings set it themselves.
     */
    private void moveBy(int x, int y) {
        this.heroSprite.move(x, y);
        if (this.heroSprite.getX() < 10) {
            this.heroSprite.setX(10);
            return;
        }
        if (this.heroSprite.getX() > GameDraw.screenWidth - 10) {
            this.heroSprite.setX(GameDraw.screenWidth - 10);
        }
    }

    /**
     * Writes a floating number into the hero's ring of five, overwriting the oldest, with a random
     * side of +1 or -1 and offsets from randomInt(11) - 5.
     */
    private void addDamageNumber(int amount) {
        this.hitIndex++;
        if (this.hitIndex >= 5) {
            this.hitIndex = 0;
        }
        this.hitActive[this.hitIndex] = 1;
        this.hitDirection[this.hitIndex] = (byte) (GameDraw.randomInt(2) != 0 ? -1 : 1);
        this.hitOffsetX[this.hitIndex] = (byte) (GameDraw.randomInt(11) - 5);
        this.hitOffsetY[this.hitIndex] = (byte) (GameDraw.randomInt(11) - 5);
        this.hitDamage[this.hitIndex] = amount;
    }

    /**
     * Computes hit damage against enemy and also records it in the enemy's ten-entry ring of
     * pending numbers, with effectCritical 1 marking a critical. Returns -1 when no damage applies:
     * the state is not an attack, or the enemy is an arrow-immune kind.
     */
    private int calcDamage(Actor enemy) {
        // Starts at 100 percent and collects bonuses from the hit, the skill levels and the
        // final-hit rule.
        int percent = 100;
        if (this.state != 11 && this.state != 12) {
            if (this.state == 14) {
                if (enemy.kind >= 36 && enemy.kind <= 45) {
                    return -1;
                }
                // Bow damage ignores the hero's stats: subIndex × 10 + randomInt(10) - defense / 2
                // + refineLevel × (subIndex + 1), at least 1. For example, subIndex 2, a roll of
                // 4, defense 10 and refine 3 give 20 + 4 - 5 + 9 = 28.
                int damage = GameDraw.max(1, this.offhandItem.subIndex * 10 + GameDraw.randomInt(10) - (enemy.stats.defense >> 1) + this.offhandItem.refineLevel * (this.offhandItem.subIndex + 1));
                enemy.effectCritical[enemy.nextEffect] = 0;
                enemy.effectValue[enemy.nextEffect] = damage;
                enemy.effectStage[enemy.nextEffect] = 0;
                enemy.nextEffect++;
                if (enemy.nextEffect >= 10) {
                    enemy.nextEffect = 0;
                }
                return damage;
            }
            if (this.state == 8) {
                // The dash strike deals a tenth of maxAttack, at least 1, with no critical roll.
                int damage = GameDraw.max(1, this.stats.maxAttack / 10);
                enemy.effectCritical[enemy.nextEffect] = 0;
                enemy.effectValue[enemy.nextEffect] = damage;
                enemy.effectStage[enemy.nextEffect] = 0;
                enemy.nextEffect++;
                if (enemy.nextEffect >= 10) {
                    enemy.nextEffect = 0;
                }
                return damage;
            }
            return -1;
        }
        // Per-hit bonus by actionType and weaponType. Skill hits 4 and 5 change bonus partway
        // through by swing frame; for example, weapon type 2's actionType 5 adds 10 up to frame 9,
        // 20 up to 19 and 30 after that.
        if (this.actionType == 0) {
            if (this.weaponType != 0) {
                if (this.weaponType == 1) {
                    percent += 5;
                } else if (this.weaponType != 2 && this.weaponType == 3) {
                    percent += 5;
                }
            }
        } else if (this.actionType == 1) {
            if (this.weaponType == 0) {
                percent -= 5;
            } else if (this.weaponType != 1 && this.weaponType != 2 && this.weaponType == 3) {
                percent += 10;
            }
        } else if (this.actionType == 2) {
            if (this.weaponType == 0) {
                percent += 5;
            } else if (this.weaponType == 1) {
                percent += 5;
            } else if (this.weaponType == 2) {
                percent += 10;
            } else if (this.weaponType == 3) {
                percent += 5;
            }
        } else if (this.actionType == 3) {
            if (this.weaponType == 0) {
                percent += 20;
            } else if (this.weaponType == 1) {
                percent += 10;
            } else if (this.weaponType == 2) {
                percent += 24;
            } else if (this.weaponType == 3) {
                percent += 30;
            }
        } else if (this.actionType == 4) {
            if (this.weaponType == 0) {
                if (this.swingSprite.getFrame() < 6) {
                    percent += 20;
                } else {
                    percent += 30;
                }
            } else if (this.weaponType == 1) {
                if (this.swingSprite.getFrame() <= 4) {
                    percent += 20;
                } else {
                    percent += 25;
                }
            } else if (this.weaponType == 2) {
                percent += 20;
            } else if (this.weaponType == 3) {
                percent += 30;
            }
        } else if (this.actionType == 5) {
            if (this.weaponType == 0) {
                if (this.swingSprite.getFrame() < 6 || this.swingSprite.getFrame() > 12) {
                    percent += 20;
                } else {
                    percent += 30;
                }
            } else if (this.weaponType == 1) {
                if (this.swingSprite.getFrame() <= 8) {
                    percent += 8;
                } else if (this.swingSprite.getFrame() >= 9 && this.swingSprite.getFrame() <= 11) {
                    percent += 12;
                } else if (this.swingSprite.getFrame() >= 12 && this.swingSprite.getFrame() <= 14) {
                    percent += 16;
                } else if (this.swingSprite.getFrame() >= 15 && this.swingSprite.getFrame() <= 16) {
                    percent += 20;
                } else {
                    percent += 30;
                }
            } else if (this.weaponType == 2) {
                if (this.swingSprite.getFrame() <= 9) {
                    percent += 10;
                } else if (this.swingSprite.getFrame() <= 19) {
                    percent += 20;
                } else {
                    percent += 30;
                }
            } else if (this.weaponType == 3) {
                if (this.swingSprite.getFrame() <= 14) {
                    percent += 20;
                } else {
                    percent += 30;
                }
            }
        }
        // Combo hits add 10% per level of the weapon's combo skill, plus 20% on the final
        // hit. Skills add 10% per level of skill 4 (weapon types 0 and 2) or skill 14 (types 1 and
        // 3).
        if (this.state == 11) {
            if (this.weaponType == 0) {
                if (this.skillLevels[0] != 0) {
                    percent += this.skillLevels[0] * 10;
                }
            } else if (this.weaponType == 1) {
                if (this.skillLevels[10] != 0) {
                    percent += this.skillLevels[10] * 10;
                }
            } else if (this.weaponType == 2) {
                if (this.skillLevels[1] != 0) {
                    percent += this.skillLevels[1] * 10;
                }
            } else if (this.weaponType == 3 && this.skillLevels[11] != 0) {
                percent += this.skillLevels[11] * 10;
            }
            // For example, weapon type 0 playing hit 3 as the last of the combo with skill 0 at
            // level 2 gives 100 + 20 + 20 + 20 = 160 percent.
            if (this.comboIndex == this.comboSequence.length - 1 || this.comboSequence[this.comboIndex + 1] == 0) {
                percent += 20;
            }
        } else if (this.state == 12) {
            if (this.weaponType != 0 && this.weaponType != 2) {
                if ((this.weaponType == 1 || this.weaponType == 3) && this.skillLevels[14] != 0) {
                    percent += this.skillLevels[14] * 10;
                }
            } else if (this.skillLevels[4] != 0) {
                percent += this.skillLevels[4] * 10;
            }
        }
        // Two diminishing steps: p² / (p + 2 × agility), then a² / (a + defense). For example,
        // maxAttack 100 against agility 25 and defense 30 gives 10000 / 150 = 66, then 4356 / 96 =
        // 45; at 130 percent that is 58, and 87 on a critical.
        int power = this.stats.maxAttack;
        int afterArmor = power * power / (power + (enemy.stats.agility << 1));
        int afterDefense = afterArmor * afterArmor / (afterArmor + enemy.stats.defense);
        int damage = GameDraw.max(1, afterDefense * percent / 100);
        // A critical multiplies by 1.5, rounded down, and flags the enemy's ring entry.
        if (GameDraw.randomInt(100) < this.critRate / 10) {
            enemy.effectCritical[enemy.nextEffect] = 1;
            damage = damage * 150 / 100;
        } else {
            enemy.effectCritical[enemy.nextEffect] = 0;
        }
        enemy.effectValue[enemy.nextEffect] = damage;
        enemy.effectStage[enemy.nextEffect] = 0;
        enemy.nextEffect++;
        if (enemy.nextEffect >= 10) {
            enemy.nextEffect = 0;
        }
        return damage;
    }

    /**
     * Raises the level while experience covers the current threshold, up to 255. Each level
     * refills HP and restarts the level-up effect. Free points are rebuilt so points + spent
     * equals (level - 1) * 5, and skillPoints + unlocked skill levels equals level - 1. For example,
     * at level 3 with 4 points spent, points becomes 6.
     */
    final void checkLevelUp() {
        // At level 255 the loop is skipped and only the exp pin at the end runs.
        if (this.stats.level < 255) {
            while (true) {
                // Several levels can be gained in one call: exp 500 at level 1 passes 120 and 480
                // and stops at level 3, under 1200.
                if (this.stats.exp < expForLevel(this.stats.level)) {
                    return;
                }
                if (this.stats.level < 255) {
                    this.stats.level++;
                    this.newStatPoints = true;
                    this.newSkillPoints = true;
                    // Attributes start at 1, so every point above 1 counts as spent.
                    int spent = 0 + (this.stats.agility - 1) + (this.stats.strength - 1) + (this.stats.attack - 1) + (this.stats.defense - 1);
                    if (this.stats.points + spent != (this.stats.level - 1) * 5) {
                        this.stats.points = (this.stats.level - 1) * 5 - spent;
                    }
                    int skillSum = 0;
                    // Skill points are one per level gained, less the levels already put into
                    // skills.
                    for (int i = 0; i < 32; i++) {
                        skillSum += this.skillLevels[i];
                    }
                    if (this.stats.skillPoints + skillSum != this.stats.level - 1) {
                        this.stats.skillPoints = (short) (this.stats.level - 1 - skillSum);
                    }
                    this.levelUpActive = 1;
                    this.stats.hp = this.stats.maxHp;
                    if (this.stats.level >= 255) {
                        break;
                    }
                }
            }
        }
        // Reached only at level 255, through the break or the skipped loop; exp is pinned to that
        // level's threshold.
        this.stats.exp = expForLevel(this.stats.level);
    }

    /**
     * Health buff: acts only while its effect is ready (state 1), then puts the effect in state 2
     * for 2400, sets the hero's timer to 600, and remembers the current maxHp.
     */
    final void useHealthBuff() {
        if (this.game.effects.healthState == 1) {
            this.game.effects.healthState = 2;
            this.game.effects.healthTimer = 2400;
            this.healthBuffTimer = 600;
            this.healthBuffHp = (short) this.stats.maxHp;
        }
    }

    /**
     * Energy buff sets energy to 450, enough for the top skill tier of the 7 key.
     */
    final void useEnergyBuff() {
        if (this.game.effects.energyState == 1) {
            this.game.effects.energyState = 2;
            this.game.effects.energyTimer = 2400;
            this.game.energy = 450;
        }
    }

    /**
     * Power buff: acts only while ready, then sets the effect timer to 2400 and the hero's timer
     * to 600.
     */
    final void usePowerBuff() {
        if (this.game.effects.powerState == 1) {
            this.game.effects.powerState = 2;
            this.game.effects.powerTimer = 2400;
            this.powerBuffTimer = 600;
            // The power buff costs half of max HP up front. If that empties HP, the hero dies and
            // the defeat menu opens (heroDown).
            this.stats.hp = this.stats.hp - (this.stats.maxHp >> 1);
            if (this.stats.hp <= 0) {
                this.stats.hp = 0;
                die();
                this.game.heroDown = true;
            }
        }
    }

    /**
     * Guard buff: acts only while ready, then sets the effect timer to 2400 and the hero's timer
     * to 600.
     */
    final void useGuardBuff() {
        if (this.game.effects.guardState == 1) {
            this.game.effects.guardState = 2;
            this.game.effects.guardTimer = 2400;
            this.guardBuffTimer = 600;
        }
    }
}
