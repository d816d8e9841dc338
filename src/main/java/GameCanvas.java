/*
 * Runs the whole game on one full-screen canvas. The constructor fills the item and stat tables,
 * loads the title and menu, reads the option record and starts a thread whose run loop advances
 * one frame, asks for a repaint and sleeps. The integer state decides what run updates, what paint
 * draws and where keyPressed and keyReleased send keys. Most state changes happen here, and the
 * ending is entered through eventScript.context. Beside the loop the class keeps the bag (count,
 * store, consume, sort, equip), computes hero stats from the six equipped items, draws the HUD and
 * item panels, and writes and reads the save and option records.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

/**
 * The canvas is its own Runnable, so two threads drive it. The loop thread started in the
 * constructor runs run(). The MIDP event thread delivers paint, keyPressed, keyReleased and
 * hideNotify. Both threads read and write state and the shared subsystems.
 */
public final class GameCanvas extends Canvas implements Runnable {

	/**
	 * Current screen or mode; paint, keyPressed, keyReleased and run each switch on it. Values
	 * handled here are 0 intro, 1 and 2 menu, 3 loading panel, 4 field, 5 event script, 8
	 * dialogue, 9 arena, 10 ending, 100 pause, 101 and 102 intro scenes, and 200 and 201 boss
	 * scenes. States 6 and 7 show only the black clear and take no keys.
	 */
	public int state;

	/**
	 * Intro loader shown in state 0. Its loadState counter drives the title, the logo and the
	 * opening frames in paint, and its running flag gates the two soft-key choices in keyPressed.
	 */
	ResourceManager introScreen;

	/**
	 * Step of the state-10 ending: 0 fades on the last map, 1 scrolls the credits over moving
	 * maps, 2 shows the closing text and 3 asks whether to save. keyPressed handles keys only in
	 * step 3.
	 */
	private int endPhase = 0;
	/**
	 * Frame counter for ending steps 0 and 2. Step 0 advances it only on even frameCount values,
	 * and the move to step 2 sets it back to 0.
	 */
	private int endTimer = 0;
	/**
	 * Pixels the credits have moved up in ending step 1, one per painted frame; once it passes 533
	 * the ending moves to step 2.
	 */
	private int endScroll = 0;

	/**
	 * Phase of the arena (state 9): 0 plays the opening arrow cue, 1 is the fight and 2 shows the
	 * continue-or-leave prompt once the waves run out. Static, so BattleManager and TutorialPanel
	 * set it through the class.
	 */
	public static int arenaPhase;

	/**
	 * Menu for states 1 and 2. reset replaces it with a new MenuScreen, loads it and sets its own
	 * state to 0.
	 */
	MenuScreen mainMenu;

	/**
	 * Panel drawn in state 3 and updated by run. The loop drops it once its ready flag is set, so
	 * every reader checks for null first. The town revive, the arena prompt and item 249 each
	 * build a new one and call enter.
	 */
	TutorialPanel loadingPanel;

	/**
	 * The hero. run, paint and the item code read its stats, bag slots, hotkeys and equipped items
	 * through it, so it must exist in every state that draws the field. reset sets it to null.
	 */
	Hero player;

	/**
	 * The field map: tiles, scroll position, current map number and the static move flags that
	 * event lines open. reset releases its images and sets it to null.
	 */
	WorldMap worldMap;

	/**
	 * Holds the monsters, drops and sparks of the field. In state 200, monsters[0] is the boss
	 * being revealed, and drawItemInfo() reads monsters[infoMonster].
	 */
	BattleManager battleManager;

	/**
	 * Dialogue and menu object. Its state picks dialogue (0), list (2) or choice box (3). It also
	 * holds the defeat menu depth and cursors, the message timer and the skill icon cache used by
	 * the HUD.
	 */
	Audio ui;

	/**
	 * Story and tutorial scenes for states 101 and 102; the loop advances them and paint draws
	 * them over the map.
	 */
	IntroScene introScene;

	/**
	 * Sound player. It is assigned last in the constructor, after the loop thread has already
	 * started.
	 */
	SoundManager sound;

	/**
	 * Event script: stages, per-event states, story flags and quest records. run checks its flags
	 * every field frame to start stages, and saveGame writes its quests and flags.
	 */
	EventScript eventScript;

	/**
	 * Timers and states of four skill effects: energy, health, power and guard. run reaches them
	 * as hero.game.effects, counts them down and copies each timer into the hotkey cooldown of the
	 * matching skill.
	 */
	EffectBank effects = new EffectBank();

	/**
	 * Three hit-effect frames. drawAnimation draws index 0, 1 or 2 by step, and reset clears the
	 * entries but keeps the array.
	 */
	public Image[] images;

	/**
	 * Total play time in milliseconds, carried across saves. saveGame adds the time since
	 * playTimeStart before writing it, and loadGame restores it.
	 */
	long playTime;

	/**
	 * Time in milliseconds that play time and the two boost timers are measured from. saveGame
	 * moves it to the save time after taking off the elapsed part.
	 */
	long playTimeStart;

	/**
	 * True while the defeat menu is up. States 4, 8 and 9 then draw the hero on black with the
	 * menu, and state-4 keys drive the menu instead of the hero.
	 */
	public boolean heroDown;

	/**
	 * Frames of invincibility left. run lowers it by one each state-4 frame, and a stone revive
	 * sets it to 100.
	 */
	public int invincibleFrames;

	/**
	 * Small plain system font, set once on the first Graphics object that paint receives.
	 */
	private Font font;

	/**
	 * Frame counter of the arena start cue in arenaPhase 0. paint raises it on each cue frame, and
	 * nothing shown here resets it.
	 */
	int arenaCueFrame;

	/**
	 * State to return to when the pause ends. hideNotify stores it, the star key restores it and
	 * then sets it to -1, so a second star press does nothing.
	 */
	private int previousState;

	/**
	 * Arena prompt selection in arenaPhase 2. Choice 0 raises sportLevel and starts another round,
	 * and choice 1 pays the reward and leaves. Left and right keys flip it between the two.
	 */
	private int arenaChoice;

	/**
	 * Set to 1 when the player saves at the end of the game. It is the last int of the save
	 * record, and loadGame reads it back.
	 */
	private int gameCleared = 0;

	/**
	 * While true the loop keeps going. When it is false, the next loop pass issues a platform
	 * request and destroys the MIDlet.
	 */
	boolean running = true;

	/**
	 * Number glyphs in six sets of ten, indexed glyphSet * 10 + digit and loaded as num0 to num59.
	 * The array is allocated once here, and reset only empties its slots.
	 */
	Image[] digitImages = new Image[60];

	/**
	 * HUD sprites UI/ui0 to ui37, built by loadImages and dropped by reset. drawHud indexes them
	 * by fixed numbers, so loadImages must run before any field frame is drawn.
	 */
	private Image[] uiImages;

	/**
	 * Weapon and offhand icons W_ICON/w_icon_0 to 8. weaponType picks from 0, and offhandType plus
	 * 6 picks from 6.
	 */
	private Image[] iconImages;

	/**
	 * Energy tier from 0 to 3, set by drawHud from energy with thresholds 100, 250 and 450. Tier 0
	 * hides the animated gauge centre and the side lights.
	 */
	private int energyTier = 0;

	/**
	 * Energy from 0 to 450. drawHud caps it at 450. The constructor and a stone revive set it to
	 * 450, and openDefeatMenu and reset set it to 0. It is saved and loaded as an int.
	 */
	int energy = 450;

	/**
	 * Drawn energy that trails energy as it falls. It is shown as the white bar under the coloured
	 * layers and, outside state 8, moves toward energy each drawn frame.
	 */
	private int displayEnergy;

	/**
	 * Drawn hp that moves toward the hero's hp. The gap between the two shows as a white segment
	 * on the hp bar.
	 */
	private int displayHp;

	/**
	 * Frames waited before displayHp starts to follow a drop. It returns to 0 once displayHp meets
	 * hp.
	 */
	private int hpDelayFrames;

	/**
	 * Stat-point badge image (UI/w_ui_25), loaded the first time it is needed and cleared by
	 * reset.
	 */
	Image background;
	/**
	 * Skill-point badge image (UI/w_ui_21), loaded the first time it is needed and cleared by
	 * reset.
	 */
	Image backgroundImage;

	/**
	 * Item sprite cache of 277 entries, indexed by item id or icon index. Entries load as
	 * Item/item_N on first draw, and reset clears them.
	 */
	Image[] itemImages = new Image[277];

	/**
	 * Six schemes of three packed 0xRRGGBB colours each. The first scheme repeats one colour three
	 * times.
	 */
	// Border, inner border and fill colors of an item slot, indexed by the item's statCount
	private int[][] barColors = {{0x171616, 0x171616, 0x171616}, {0x95B032, 0x314401, 0x101D00},
			{0x5597D7, 0x0D2B52, 0x061334}, {0xC95D77, 0x4B121C, 0x1E0606}, {0x9E35CD, 0x2A0F3C, 0x140619},
			{0xFFC000, 0x583F00, 0x130300}};

	/**
	 * Socket bonus amounts. addItemStats reads bonusAmounts[socket] for socket values 1 to 25, so
	 * the socket value is both the stat selector and the index here.
	 */
	private byte[] bonusAmounts;

	/**
	 * Item table indexed by item id, four shorts per id. Column 0 is the price (getItemValue pays
	 * a fifth), 1 the stack limit used by hasRoom, storeItem and addToInventory, 2 a kind where 4
	 * selects the special stacking in addToInventory, and 3 the sort key that sortEquipItems
	 * matches against its stage. Row 0 is all zero.
	 */
	public short[][] itemData;

	/**
	 * Base value ranges indexed [category - 1][subIndex], each a {min, max} pair given to
	 * randomInRange. The three groups whose first pair is empty belong to categories 9 to 11,
	 * whose subIndex starts at 1, so index 0 there is never a real tier.
	 */
	private short[][][] equipStatTable;

	public short[][][] displayStatRanges;

	/**
	 * Labels read by fixed index. 0 to 2 are the value names by category, 3 the refine separator
	 * in item names, 4 the level prefix, 5 to 11 the slot names, 14 to 25 the effect formats for
	 * statKinds 1 to 12 (index 13 + kind), and 26 the slot name shown for category 7.
	 */
	String[] labels;

	/**
	 * Text pieces for getItemDescription. Only indices 1, 2, 4, 9 and 12 are read there, joined
	 * with the required level and item values.
	 */
	private String[] descriptionTemplates;

	/**
	 * Six {x, y} offsets for the effect lines in drawItemInfo: two columns 80 pixels apart and
	 * three rows 12 pixels apart, starting 154 pixels below the panel offset.
	 */
	private short[][] coordinateTable;

	Image cursorImage;

	/**
	 * Hp added by food items 216 to 230, one value per group of three ids at index (itemId - 216)
	 * / 3.
	 */
	private short[] mLevelChangeValues;

	short[][] map;

	/**
	 * Gear-set table last picked by initItemFromRow from LookupTables.gearSet1 to gearSet5. It is
	 * only valid while that method fills an item.
	 */
	private short[][] bonusTable;

	/**
	 * Active quest count; saveGame writes it and loadGame reads it back.
	 */
	public int activeQuestCount;

	/**
	 * Quest indices into eventScript.quests. run rechecks the item-collection quests held in these
	 * ten slots on every field frame, and saveGame writes all ten.
	 */
	public int[] activeQuests;

	Image[] characterImages;

	Image[] buttonImages;

	/**
	 * Three hints shown under the defeat menu, one per entry, picked by menuCursor[0].
	 */
	private String[] hintMessages;

	/**
	 * Index into battleManager.monsters of the monster whose name, level and hp bar drawItemInfo()
	 * shows.
	 */
	int infoMonster;

	/**
	 * Frames left to show that monster panel. It is cleared at once when the monster slot becomes
	 * null.
	 */
	int infoTimer;

	/**
	 * Frame of the monster info panel (UI/w_ui_50), loaded on first use.
	 */
	private Image dialogImage;

	Image[] cursorImages;

	private Image[] buffIcons;

	/**
	 * Boost icons: slot 0 for the exp boost and slot 1 for the drop boost, each loaded by drawHud
	 * the first time its timer is shown.
	 */
	Image[] effectImages;

	/**
	 * Arrow images: 0 and 1 for the arena start cue, 4 for the pointer over the arena prompt. Slot
	 * 4 is loaded on the first prompt frame.
	 */
	Image[] arrowImages;

	/**
	 * Frame counter of the boss reveal in state 200. run raises it only while subPhase is 1, and
	 * the reveal's images, flash and end are all timed by it.
	 */
	public int animCounter;
	/**
	 * Pan distance of the boss reveal in pixels. At 1440 or more the view pans one way, and below
	 * that the other way. It is reset to 0 when the reveal ends in state 4.
	 */
	int panEnd;
	/**
	 * Pixels panned toward the boss so far, 10 per frame in subPhase 0.
	 */
	int panOutX;
	/**
	 * Pixels panned back so far, 10 per frame in subPhase 2.
	 */
	int panBackX;
	/**
	 * Boss reveal step: 0 pans toward the boss, 1 plays the reveal, and 2 pans back and ends the
	 * scene.
	 */
	int subPhase;

	/**
	 * Save record name. replaceToken fills %d with 0, so there is one save record.
	 */
	public String gameNameFormat;

	/**
	 * Record name under which saveSettings stores the three option ints.
	 */
	private String optionStoreKey;

	public int demoIconCount;

	/**
	 * Hint and badge images drawn by drawCursor: 0 and 1 are arrows, and 2 and 3 form the badge
	 * pair.
	 */
	Image[] extraIcons;

	/**
	 * Fills the tables, then runs the start-up steps in an order the later ones rely on. The title
	 * is loaded first, then full screen is set and its size is copied to GameDraw. The menu is
	 * built and loaded, the options are read, and the loop thread is started. The bitmap font,
	 * random seed and sound come last.
	 */
	GameCanvas() {

	    // Twenty-seven bonus amounts, indexed by an item's socket value. Entry 0 is zero, and the
	    // values step up in runs (1, 3, 6, 2, 12, 2, 15, 3).
	    bonusAmounts = new byte[]{
	        0, 1, 1, 1, 1, 1, 3, 3, 3, 3,
	        1, 6, 6, 6, 6, 2, 12, 12, 12, 12,
	        12, 2, 15, 15, 15, 15, 3
	    };

	    // Item table, four values per item
	    itemData = new short[][]{
	        new short[4],
	        // rows 1-10
	        new short[]{150, 1, 2, 218},
	        new short[]{400, 1, 2, 219},
	        new short[]{700, 1, 2, 220},
	        new short[]{1500, 1, 2, 221},
	        new short[]{3000, 1, 2, 222},
	        new short[]{5000, 1, 2, 223},
	        new short[]{7000, 1, 2, 224},
	        new short[]{8000, 1, 2, 225},
	        new short[]{10000, 1, 2, 226},
	        new short[]{15000, 1, 2, 227},
	        // rows 11-15
	        new short[]{0, 1, 2, 228}, new short[]{0, 1, 2, 229}, new short[]{0, 1, 2, 230},
	        new short[]{0, 1, 2, 231}, new short[]{0, 1, 2, 232},
	        // rows 16-25
	        new short[]{250, 1, 2, 233}, new short[]{650, 1, 2, 234}, new short[]{1900, 1, 2, 235},
	        new short[]{2400, 1, 2, 236}, new short[]{4800, 1, 2, 237}, new short[]{8000, 1, 2, 238},
	        new short[]{11200, 1, 2, 239}, new short[]{12800, 1, 2, 240}, new short[]{16000, 1, 2, 241},
	        new short[]{24000, 1, 2, 242},
	        // rows 26-30
	        new short[]{0, 1, 2, 243}, new short[]{0, 1, 2, 244}, new short[]{0, 1, 2, 245},
	        new short[]{0, 1, 2, 246}, new short[]{0, 1, 2, 247},
	        // rows 31-40
	        new short[]{150, 1, 2, 248}, new short[]{400, 1, 2, 249}, new short[]{700, 1, 2, 250},
	        new short[]{1500, 1, 2, 251}, new short[]{3000, 1, 2, 252}, new short[]{5000, 1, 2, 253},
	        new short[]{7000, 1, 2, 254}, new short[]{8000, 1, 2, 255}, new short[]{10000, 1, 2, 256},
	        new short[]{15000, 1, 2, 257},
	        // rows 41-45
	        new short[]{0, 1, 2, 258}, new short[]{0, 1, 2, 259}, new short[]{0, 1, 2, 260},
	        new short[]{0, 1, 2, 261}, new short[]{0, 1, 2, 262},
	        // rows 46-55
	        new short[]{250, 1, 2, 263}, new short[]{650, 1, 2, 264}, new short[]{1900, 1, 2, 265},
	        new short[]{2400, 1, 2, 266}, new short[]{4800, 1, 2, 267}, new short[]{8000, 1, 2, 268},
	        new short[]{11200, 1, 2, 269}, new short[]{12800, 1, 2, 270}, new short[]{16000, 1, 2, 271},
	        new short[]{24000, 1, 2, 272},
	        // rows 56-60
	        new short[]{0, 1, 2, 273}, new short[]{0, 1, 2, 274}, new short[]{0, 1, 2, 275},
	        new short[]{0, 1, 2, 276}, new short[]{0, 1, 2, 277},
	        // rows 61-70
	        new short[]{250, 1, 2, 278}, new short[]{650, 1, 2, 279}, new short[]{1900, 1, 2, 280},
	        new short[]{2400, 1, 2, 281}, new short[]{4800, 1, 2, 282}, new short[]{8000, 1, 2, 283},
	        new short[]{11200, 1, 2, 284}, new short[]{12800, 1, 2, 285}, new short[]{16000, 1, 2, 286},
	        new short[]{24000, 1, 2, 287},
	        // rows 71-75
	        new short[]{0, 1, 2, 288}, new short[]{0, 1, 2, 289}, new short[]{0, 1, 2, 290},
	        new short[]{0, 1, 2, 291}, new short[]{0, 1, 2, 292},
	        // rows 76-85
	        new short[]{150, 1, 2, 293}, new short[]{400, 1, 2, 294}, new short[]{700, 1, 2, 295},
	        new short[]{1500, 1, 2, 296}, new short[]{3000, 1, 2, 297}, new short[]{5000, 1, 2, 298},
	        new short[]{7000, 1, 2, 299}, new short[]{8000, 1, 2, 300}, new short[]{10000, 1, 2, 301},
	        new short[]{15000, 1, 2, 302},
	        // rows 86-90
	        new short[]{0, 1, 2, 303}, new short[]{0, 1, 2, 304}, new short[]{0, 1, 2, 305},
	        new short[]{0, 1, 2, 306}, new short[]{0, 1, 2, 307},
	        // rows 91-100
	        new short[]{250, 1, 2, 308}, new short[]{650, 1, 2, 309}, new short[]{1900, 1, 2, 310},
	        new short[]{2400, 1, 2, 311}, new short[]{4800, 1, 2, 312}, new short[]{8000, 1, 2, 313},
	        new short[]{11200, 1, 2, 314}, new short[]{12800, 1, 2, 315}, new short[]{16000, 1, 2, 316},
	        new short[]{24000, 1, 2, 317},
	        // rows 101-110
	        new short[]{150, 1, 2, 318}, new short[]{400, 1, 2, 319}, new short[]{700, 1, 2, 320},
	        new short[]{1500, 1, 2, 321}, new short[]{3000, 1, 2, 322}, new short[]{5000, 1, 2, 323},
	        new short[]{7000, 1, 2, 324}, new short[]{8000, 1, 2, 325}, new short[]{10000, 1, 2, 326},
	        new short[]{15000, 1, 2, 327},
	        // rows 111-115
	        new short[]{0, 1, 2, 328}, new short[]{0, 1, 2, 329}, new short[]{0, 1, 2, 330},
	        new short[]{0, 1, 2, 331}, new short[]{0, 1, 2, 332},
	        // rows 116-125
	        new short[]{30, 1, 2, 333}, new short[]{150, 1, 2, 334}, new short[]{250, 1, 2, 335},
	        new short[]{500, 1, 2, 336}, new short[]{1000, 1, 2, 337}, new short[]{1600, 1, 2, 338},
	        new short[]{2300, 1, 2, 339}, new short[]{2600, 1, 2, 340}, new short[]{3000, 1, 2, 341},
	        new short[]{5000, 1, 2, 342},
	        // rows 126-130
	        new short[]{0, 1, 2, 343}, new short[]{0, 1, 2, 344}, new short[]{0, 1, 2, 345},
	        new short[]{0, 1, 2, 346}, new short[]{0, 1, 2, 347},
	        // rows 131-140
	        new short[]{50, 1, 2, 348}, new short[]{220, 1, 2, 349}, new short[]{370, 1, 2, 350},
	        new short[]{750, 1, 2, 351}, new short[]{1500, 1, 2, 352}, new short[]{2400, 1, 2, 353},
	        new short[]{3450, 1, 2, 354}, new short[]{3900, 1, 2, 355}, new short[]{4500, 1, 2, 356},
	        new short[]{7500, 1, 2, 357},
	        // rows 141-145
	        new short[]{0, 1, 2, 358}, new short[]{0, 1, 2, 359}, new short[]{0, 1, 2, 360},
	        new short[]{0, 1, 2, 361}, new short[]{0, 1, 2, 362},
	        // rows 146-155
	        new short[]{40, 1, 2, 363}, new short[]{190, 1, 2, 364}, new short[]{320, 1, 2, 365},
	        new short[]{650, 1, 2, 366}, new short[]{1300, 1, 2, 367}, new short[]{2050, 1, 2, 368},
	        new short[]{2900, 1, 2, 369}, new short[]{3350, 1, 2, 370}, new short[]{3900, 1, 2, 371},
	        new short[]{6500, 1, 2, 372},
	        // rows 156-160
	        new short[]{0, 1, 2, 373}, new short[]{0, 1, 2, 374}, new short[]{0, 1, 2, 375},
	        new short[]{0, 1, 2, 376}, new short[]{0, 1, 2, 377},
	        // rows 161-170
	        new short[]{90, 1, 2, 378}, new short[]{410, 1, 2, 379}, new short[]{690, 1, 2, 380},
	        new short[]{1400, 1, 2, 381}, new short[]{2800, 1, 2, 382}, new short[]{4450, 1, 2, 383},
	        new short[]{6350, 1, 2, 384}, new short[]{7800, 1, 2, 385}, new short[]{8400, 1, 2, 386},
	        new short[]{13000, 1, 2, 387},
	        // rows 171-185
	        new short[]{30, 99, 0, 31}, new short[]{30, 99, 0, 32},
	        new short[]{60, 99, 0, 33}, new short[]{60, 99, 0, 34},
	        new short[]{130, 20, 0, 35},
	        new short[]{30, 20, 0, 11}, new short[]{30, 20, 0, 12},
	        new short[]{60, 20, 0, 13}, new short[]{60, 20, 0, 14},
	        new short[]{130, 20, 0, 15},
	        new short[]{30, 20, 0, 21}, new short[]{30, 20, 0, 22},
	        new short[]{60, 20, 0, 23}, new short[]{60, 20, 0, 24},
	        new short[]{130, 20, 0, 25},
	        // rows 186-190
	        new short[]{100, 9, 1, 702}, new short[]{250, 9, 1, 703},
	        new short[]{600, 9, 1, 704}, new short[]{1000, 9, 1, 705},
	        new short[]{2000, 9, 1, 706},
	        // rows 191-215
	        new short[]{120, 1, 0, 132}, new short[]{120, 1, 0, 122}, new short[]{120, 1, 0, 127},
	        new short[]{120, 1, 0, 117}, new short[]{120, 1, 0, 152},
	        new short[]{240, 1, 0, 133}, new short[]{240, 1, 0, 123}, new short[]{240, 1, 0, 128},
	        new short[]{240, 1, 0, 118}, new short[]{240, 1, 0, 153},
	        new short[]{480, 1, 0, 134}, new short[]{480, 1, 0, 124}, new short[]{480, 1, 0, 129},
	        new short[]{480, 1, 0, 119}, new short[]{480, 1, 0, 154},
	        new short[]{840, 1, 0, 135}, new short[]{840, 1, 0, 125}, new short[]{840, 1, 0, 130},
	        new short[]{840, 1, 0, 120}, new short[]{840, 1, 0, 155},
	        new short[]{1560, 1, 0, 136}, new short[]{1560, 1, 0, 126}, new short[]{1560, 1, 0, 131},
	        new short[]{1560, 1, 0, 121}, new short[]{1560, 1, 0, 156},
	        // rows 216-230
	        new short[]{90, 9, 1, 751}, new short[]{90, 9, 1, 752}, new short[]{90, 9, 1, 753},
	        new short[]{180, 9, 1, 754}, new short[]{180, 9, 1, 755}, new short[]{180, 9, 1, 756},
	        new short[]{360, 9, 1, 757}, new short[]{360, 9, 1, 758}, new short[]{360, 9, 1, 759},
	        new short[]{630, 9, 1, 760}, new short[]{630, 9, 1, 770}, new short[]{630, 9, 1, 771},
	        new short[]{1170, 9, 1, 772}, new short[]{1170, 9, 1, 773}, new short[]{1170, 9, 1, 774},
	        // row 231
	        new short[]{1000, 99, 3, 4},
	        // rows 232-235
	        new short[]{0, 99, 3, 5},
	        new short[]{0, 99, 3, 6},
	        new short[]{0, 99, 3, 7},
	        new short[]{0, 99, 3, 8},
	        // rows 236-245
	        new short[]{0, 1, 0, 0}, new short[]{0, 1, 0, 1},
	        new short[]{0, 1, 0, 2}, new short[]{0, 1, 0, 3}, new short[]{0, 1, 0, 4},
	        new short[]{0, 1, 3, 801}, new short[]{0, 1, 3, 802},
	        new short[]{0, 1, 3, 803}, new short[]{0, 1, 3, 804},
	        new short[]{0, 1, 3, 805},
	        // row 246
	        new short[]{1000, 20, 0, 200},
	        // rows 247-248
	        new short[]{0, 99, 0, 808}, new short[]{0, 99, 0, 807},
	        // row 249
	        new short[]{1000, 9, 3, 998},
	        // rows 250-276
	        new short[]{0, 1, 4, 901}, new short[]{0, 1, 4, 902}, new short[]{0, 1, 4, 903},
	        new short[]{0, 1, 4, 904}, new short[]{0, 1, 4, 905},
	        new short[]{0, 1, 4, 906}, new short[]{0, 1, 4, 907},
	        new short[]{0, 1, 4, 908}, new short[]{0, 1, 4, 909},
	        new short[]{0, 1, 4, 911}, new short[]{0, 1, 4, 912},
	        new short[]{0, 1, 4, 913}, new short[]{0, 10, 4, 926},
	        new short[]{0, 1, 4, 914}, new short[]{0, 1, 4, 915},
	        new short[]{0, 1, 4, 916}, new short[]{0, 1, 4, 917},
	        new short[]{0, 1, 4, 918}, new short[]{0, 1, 4, 919},
	        new short[]{0, 1, 4, 921}, new short[]{0, 1, 4, 922},
	        new short[]{0, 1, 4, 923}, new short[]{0, 1, 4, 924},
	        new short[]{0, 1, 4, 927}, new short[]{0, 1, 4, 920},
	        new short[]{0, 1, 4, 910}, new short[]{0, 1, 4, 925},
	    };

	    // 装备属性范围表
	    equipStatTable = new short[][][] {
	        { {5,7}, {8,14}, {14,26}, {26,40}, {41,61}, {61,90}, {91,113}, {113,147}, {147,176}, {176,222} },
	        { {12,18}, {19,35}, {36,63}, {63,110}, {110,136}, {137,197}, {197,243}, {243,330}, {330,370}, {370,453} },
	        { {5,7}, {8,14}, {14,26}, {26,40}, {41,61}, {61,90}, {91,113}, {113,147}, {147,176}, {176,222} },
	        { {12,18}, {19,35}, {36,63}, {63,110}, {110,136}, {137,197}, {197,243}, {243,330}, {330,370}, {370,453} },
	        { {12,18}, {19,35}, {36,63}, {63,110}, {110,136}, {137,197}, {197,243}, {243,330}, {330,370}, {370,453} },
	        { {3,5}, {5,10}, {10,15}, {16,25}, {27,40}, {40,62}, {62,81}, {82,105}, {105,135}, {135,167} },
	        { {10,10}, {18,18}, {32,32}, {54,54}, {87,87}, {133,133}, {195,195}, {266,266}, {336,336}, {400,400} },
	        { {16,24}, {32,48}, {48,72}, {80,120}, {112,168}, {160,240}, {318,477}, {411,616}, {493,739}, {788,1182} },
	        { new short[2], {3,5}, {6,10}, {10,14}, {14,26}, {22,34}, {30,50}, {42,78}, {62,98}, {96,144}, {140,260} },
	        { new short[2], {8,12}, {16,24}, {24,36}, {34,66}, {56,84}, {80,120}, {116,184}, {168,232}, {228,372}, {362,638} },
	        { new short[2], {4,8}, {8,16}, {14,22}, {22,38}, {34,50}, {46,74}, {66,114}, {98,142}, {138,222}, {218,382} },
	        { {1,1}, {2,2}, {3,3}, {4,4}, {5,5}, {6,6}, {7,7}, {8,8}, {9,9}, {10,10} },
	    };
	    // Ten groups, against twelve in equipStatTable. The groups starting {41,61} and {3,5} are left
	    // out, so index 4 here matches index 6 there, and the two tables cannot share an index.
	    // Groups whose first pair is an empty short[2] hold eleven pairs, not ten.
	    displayStatRanges = new short[][][] {
	        { {5,7}, {8,14}, {14,26}, {26,40}, {41,61}, {61,90}, {91,113}, {113,147}, {147,176}, {176,222} },
	        { {12,18}, {19,35}, {36,63}, {63,110}, {110,136}, {137,197}, {197,243}, {243,330}, {330,370}, {370,453} },
	        { {5,7}, {8,14}, {14,26}, {26,40}, {41,61}, {61,90}, {91,113}, {113,147}, {147,176}, {176,222} },
	        { {12,18}, {19,35}, {36,63}, {63,110}, {110,136}, {137,197}, {197,243}, {243,330}, {330,370}, {370,453} },
	        { {10,10}, {18,18}, {32,32}, {54,54}, {87,87}, {133,133}, {195,195}, {266,266}, {336,336}, {400,400} },
	        { {16,24}, {32,48}, {48,72}, {80,120}, {112,168}, {160,240}, {318,477}, {411,616}, {493,739}, {788,1182} },
	        { new short[2], {3,5}, {6,10}, {10,14}, {14,26}, {22,34}, {30,50}, {42,78}, {62,98}, {96,144}, {140,260} },
	        { new short[2], {8,12}, {16,24}, {24,36}, {34,66}, {56,84}, {80,120}, {116,184}, {168,232}, {228,372}, {362,638} },
	        { new short[2], {4,8}, {8,16}, {14,22}, {22,38}, {34,50}, {46,74}, {66,114}, {98,142}, {138,222}, {218,382} },
	        { {1,1}, {2,2}, {3,3}, {4,4}, {5,5}, {6,6}, {7,7}, {8,8}, {9,9}, {10,10} },
	    };

	    labels = new String[] {
	        " 攻击 :", " 护甲 :", " 暴击 :", "+", "等级",
	        "双手武器", "单手武器", "盾牌", "头盔", "盔甲", "护腿", "装备",
	        "%d+%d", "%d+%d",
	        "耐力 +%d", "力量 +%d", "坚韧 +%d", "幸运 +%d", "愤怒 +%d",
	        "增幅 +%d%", "命中 +%d%", "回避 +%d%", "暴击 +%d%",
	        "生命  +%d", "攻击  +%d", "护甲  +%d",
	        "魔法弓", "等级", "攻击", "护甲"
	    };

	    // 描述模板
	    descriptionTemplates = new String[] {
	        "等级%d %s%d", "攻击 ", "护甲 ",
	        "等级%d %s%d , %s%d", "耐久度 ",
	        "等级%d %s%d , %s%d , %s",
	        "火属性", "冰属性", "风属性", " 暴 击 ",
	        "等级%d %s%d%", "%s%d", "等级"
	    };

	    coordinateTable = new short[][]{
	        {0, 154}, {80, 154}, {0, 166}, {80, 166}, {0, 178}, {80, 178}
	    };

	    // Five hp steps, each double the last. Foods 216 to 218 give 20, 219 to 221 give 40, and
	    // so on up to 228 to 230, which give 320.
	    mLevelChangeValues = new short[]{20, 40, 80, 160, 320};
	    // Ten active quest ids, all zero until filled.
	    activeQuests = new int[10];
	    characterImages = new Image[27];
	    buttonImages = new Image[2];
	    hintMessages = new String[]{
	        "使用灵魂石后不损失经验值就地满血复活。",
	        "在斯通亚复活。",
	        "结束游戏返回主菜单。"
	    };
	    cursorImages = new Image[3];
	    buffIcons = new Image[1];
	    effectImages = new Image[15];
	    arrowImages = new Image[5];
	    // The boss reveal counters start at zero. The end of a reveal that returns to state 4 sets
	    // them back to zero.
	    animCounter = 0;
	    panEnd = 0;
	    panOutX = 0;
	    panBackX = 0;
	    subPhase = 0;

	    gameNameFormat = "GameName_%d";
	    optionStoreKey = "Victer_Option";

	    // extraIcons is sized from this count once. Changing the count later does not resize
	    // extraIcons.
	    demoIconCount = 6;
	    extraIcons = new Image[demoIconCount];

	    // The intro scene gets this canvas and loads before full-screen mode is set and before the
	    // GameDraw screen sizes are written. Its load step therefore runs before those sizes are
	    // known.
	    introScreen = new ResourceManager(this);
	    introScreen.loadTitle();

	    // After full-screen mode is set, getWidth and getHeight report the full screen. GameDraw
	    // keeps those sizes and their halves as the screen centre for every draw call.
	    setFullScreenMode(true);
	    GameDraw.screenWidth = getWidth();
	    GameDraw.screenHeight = getHeight();
	    GameDraw.centerX = GameDraw.screenWidth >> 1;
	    GameDraw.centerY = GameDraw.screenHeight >> 1;

	    // State 0 shows the intro until its loadState reaches 95.
	    state = 0;
	    mainMenu = new MenuScreen(this);
	    // The Audio object is created between the MenuScreen constructor and mainMenu.load(), so it
	    // exists by the time load runs.
	    ui = new Audio(this);
	    mainMenu.load();

	    // Reads the option record, or creates it with defaults. This sets speedIndex before the
	    // loop's first sleep uses it.
	    loadSettings();
	    // The thread starts before the font is loaded, the random seed is set and sound is
	    // assigned. Anything run() reaches first sees those three steps not yet done.
	    new Thread(this).start();

	    BitmapFont.getInstance().load("Victer");
	    // Seed for GameDraw's random helpers, taken from the current time.
	    GameDraw.randomSeed = System.currentTimeMillis();
	    sound = SoundManager.getInstance();
	}

    /**
     * Draws one frame for the current state. run calls repaint once per loop pass, and the
     * platform then calls this. Some branches also move game state, such as the intro counter,
     * arena cue, ending steps and boss pan, so those advance once per painted frame rather than
     * once per loop pass.
     */
    protected final void paint(Graphics g) {
        // The Graphics from the first paint call is cached in GameDraw.graphics and the small system
        // font is set on it only then, so every later frame draws through that first Graphics
        // object.
        if (GameDraw.graphics == null) {
            this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(font);
            GameDraw.graphics = g;
        }
        // 背景填成黑色
        GameDraw.graphics.setColor(0x000000);
        // Every state starts from a black screen. States 6 and 7 draw nothing more, so they show
        // black.
        GameDraw.graphics.fillRect(0, 0, GameDraw.screenWidth, GameDraw.screenHeight);
        // Prints the state to the console on every frame.
        System.out.println("MainState=" + this.state);
        int bossScreenX; // case 200 中 boss 相对地图滚动位置的横坐标
        switch (this.state) {
        // Intro. Below loadState 40 the title waits for a soft key. From 40 each painted frame
        // adds one to loadState and shows three timed layouts, and at 95 the opening images are
        // released.
        case 0: { // 显示开场动画
            ResourceManager intro = this.introScreen;
            Graphics gfx = GameDraw.graphics;
            // Until a soft key sets loadState to 40, paint draws the title and two logo frames and
            // does not move the counter.
            if (intro.loadState < 40) {
                gfx.setColor(0);
                gfx.fillRect(0, 0, intro.screenWidth,
                        intro.screenHeight);
                gfx.drawImage(intro.titleImage,
                        intro.screenWidth / 8 - 28,
                        intro.screenHeight / 8 - 10, 0);
                // Anchor 20 is TOP|LEFT in MIDP Graphics. Each logo frame is centred on focusX by
                // subtracting half its width, 56 and 100 pixels above the bottom.
                gfx.drawImage(intro.logoFrames[0],
                        intro.focusX - intro.logoFrames[0].getWidth()
                                / 2, intro.screenHeight - 56, 20);
                gfx.drawImage(intro.logoFrames[1],
                        intro.focusX - intro.logoFrames[1].getWidth()
                                / 2, intro.screenHeight - 100, 20);
                return;
            }
            // Clearing running stops keyPressed from taking another soft-key choice once the
            // opening has begun.
            intro.running = false;
            // The counter moves before the checks, so after a key sets 40 the first opening frame
            // sees 41. Frames 41 to 54 show three still frames, 55 to 74 the animated frames, and
            // 75 to 94 another still layout.
            intro.loadState++;
            // Anchor 3 is HCENTER|VCENTER in MIDP Graphics, so the background and the three frames
            // are centred on their points.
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
                gfx.drawImage(intro.effectFrames[intro.leftFrame], intro.focusX
                        - intro.effectFrames[0].getWidth() - 2,
                        intro.focusY + 12, 3);
                gfx.drawImage(intro.effectFrames[intro.middleFrame], intro.focusX + 2,
                        intro.focusY + 12, 3);
                gfx.drawImage(intro.effectFrames[intro.rightFrame],
                        intro.focusX + intro.effectFrames[0].getWidth() + 6,
                        intro.focusY + 12, 3);
                // Each of the three effect frame indices steps through 0, 1 and 2, one step per
                // painted frame, wrapping with the modulo.
                intro.leftFrame = (intro.leftFrame + 1) % 3;
                if (intro.leftFrame == 0) {
                    intro.leftFrame = 0;
                }
                intro.middleFrame = (intro.middleFrame + 1) % 3;
                if (intro.middleFrame == 0) {
                    intro.middleFrame = 0;
                }
                intro.rightFrame = (intro.rightFrame + 1) % 3;
                if (intro.rightFrame == 0) {
                    intro.rightFrame = 0;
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
            // At 95 the opening images are dropped and collected. Track 0 starts through the
            // intro's engine, and that engine's state becomes 1.
            if (intro.loadState >= 95) {
                // 释放开场图片并进入下一状态
                intro.backgroundImage = null;
                intro.backgroundFrames = null;
                intro.effectFrames = null;
                System.gc();
                intro.engine.sound.play(0);
                intro.engine.state = 1;
                return;
            }
            return;
        }
        // Menu states 1 and 2 draw only the menu.
        case 1:
        case 2:
            this.mainMenu.render(); // 绘制菜单
            break;
        case 3: {
            // A null panel leaves the screen black. That happens on frames after run has dropped a
            // ready panel and before state changes.
            if (this.loadingPanel != null) {
                this.loadingPanel.draw();
                break;
            } else {
                break;
            }
        }
        // States 4, 8 and 9 share the field drawing. State 9 first handles its arena phases, and
        // phase 1 falls through to the same drawing as the field.
        case 4:
        case 8:
        case 9: {
            if (this.state == 9) {
                // arenaPhase 0 plays a short arrow cue: frames 0 to 11 show arrowImages[1] and
                // frames 12 to 22 show arrowImages[0]. At frame 23 arenaPhase becomes 1, but
                // arenaCueFrame keeps counting, so a later arenaPhase of 0 would not replay the cue
                // unless arenaCueFrame is reset.
                if (arenaPhase == 0) {
                    this.worldMap.drawTiles();
                    this.player.render();
                    this.drawHud();
                    if (arenaCueFrame < 12) {
                        GameDraw.drawImageAlpha(arrowImages[1], GameDraw.screenWidth / 2, 80, 17, 255);

                    } else if (arenaCueFrame < 23) {
                        GameDraw.drawImageAlpha(arrowImages[0], GameDraw.screenWidth / 2, 80, 17, 255);
                    } else if (arenaCueFrame == 23) {
                        arenaPhase = 1;
                    }
                    arenaCueFrame++;
                    return;
                }

                else if (arenaPhase == 2) {

                    // Phase 2 draws the field, the arena panel and a pointer over the chosen
                    // option. Its keys are handled in keyPressed state 9.
                    this.worldMap.drawTiles();
                    this.player.render();
                    this.battleManager.render();
                    this.drawHud();
                    this.ui.drawArenaPanel(0);
                    // The pointer image is loaded on the first phase-2 frame and stays cached in
                    // arrowImages[4].
                    if (arrowImages[4] == null) {
                        arrowImages[4] = GameDraw.loadImage("UI/w_ui_55");
                    }
                    // arenaChoice chooses one of the pointer slots, 86 pixels apart. For example, 0
                    // gives centerX - 66 and 1 gives centerX + 20.
                    GameDraw.drawRotatedImage(arrowImages[4],
                            GameDraw.centerX - 66 + 86 * arenaChoice, GameDraw.centerY + 42 + 8, 6, 20,
                            255);
                    return;
                } else if (arenaPhase == 3) {
                    this.worldMap.drawTiles();
                    this.player.render();
                    this.battleManager.render();
                    this.drawHud();
                    this.ui.drawArenaPanel(0);
                    return;

                }

            }

            // The defeat screen replaces the field: a black fill, the hero drawn alone and the
            // defeat menu over it.
            if (this.heroDown) {
                GameDraw.fillAlphaRect(0, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, 255);
                this.player.render(); // 渲染角色
                this.drawDefeatMenu();
            } else {
                this.worldMap.drawTiles();
                // The map banner is drawn while it is visible or still fading; otherwise the
                // direction markers are drawn.
                if (this.worldMap.imapVisible != 0
                        || this.worldMap.imapFading != 0) {
                    this.worldMap.drawImapBanner();
                } else {
                    this.worldMap.drawDirections();
                }

                // Monsters and drops go over the map, then the HUD and the monster info panel on
                // top.
                this.battleManager.render();

                this.drawHud();
                this.drawItemInfo();

                // 按地图绘制方向提示
                if (this.eventScript.getState(0) != 3) {
                    // Hint arrows near the hero exist only on maps 1, 2 and 124, and only while
                    // event 0 is not in state 3. Every arrow set uses the 24-frame cycle described
                    // below.
                    switch (this.worldMap.currentMap) {
                    case 1: {

                        // With hoverTimer set at direction index 0, kind-3 arrows stack upward
                        // above the hero at dy -55, -75 and -95.
                        if (this.worldMap.hoverTimer > 0
                                && this.worldMap.getDirectionIndex() == 0) {

                            // Hint arrows follow a 24-frame cycle on GameDraw.frameCount. Frames 0
                            // to 5 show one arrow, 6 to 11 show two, 12 to 17 show three, and 18 to
                            // 23 show none. Each added arrow sits 20 pixels further along and gets
                            // the next index in the last argument.
                            if (GameDraw.frameCount % 24 <= 5) {
                                this.drawCursor(3, -10, -55, 0, 0);
                            } else if (GameDraw.frameCount % 24 <= 11) {
                                this.drawCursor(3, -10, -75, 0, 0);
                                this.drawCursor(3, -10, -55, 0, 1);
                            } else if (GameDraw.frameCount % 24 <= 17) {
                                this.drawCursor(3, -10, -95, 0, 0);
                                this.drawCursor(3, -10, -75, 0, 1);
                                this.drawCursor(3, -10, -55, 0, 2);
                            }
                        }
                        else if (this.worldMap.scrollX < 1037
                                && this.worldMap.scrollX
                                        + this.player.heroSprite.getX() > 153) {
                            // This branch runs while scrollX is below 1037 and scrollX plus the
                            // hero's x is above 153. It draws kind-0 arrows spreading left at dx
                            // 0, -20 and -40. The console line is printed every frame it shows.
                            System.out.println("<<<<<<<<<<");
                            if (GameDraw.frameCount % 24 <= 5) {
                                this.drawCursor(0, 0, -60, 0, 0);
                            } else if (GameDraw.frameCount % 24 <= 11) {
                                this.drawCursor(0, -20, -60, 0, 0);
                                this.drawCursor(0, 0, -60, 0, 1);
                            } else if (GameDraw.frameCount % 24 <= 17) {
                                this.drawCursor(0, -40, -60, 0, 0);
                                this.drawCursor(0, -20, -60, 0, 1);
                                this.drawCursor(0, 0, -60, 0, 2);
                            }
                        } else {
                            // Any other position on map 1 draws kind-1 arrows spreading the other
                            // way, at dx -20, 0 and 20.
                            if (GameDraw.frameCount % 24 <= 5) {
                                this.drawCursor(1, -20, -60, 0, 0);
                            } else if (GameDraw.frameCount % 24 <= 11) {
                                this.drawCursor(1, 0, -60, 0, 0);
                                this.drawCursor(1, -20, -60, 0, 1);
                            } else if (GameDraw.frameCount % 24 <= 17) {
                                this.drawCursor(1, 20, -60, 0, 0);
                                this.drawCursor(1, 0, -60, 0, 1);
                                this.drawCursor(1, -20, -60, 0, 2);
                            }
                        }

                        break;
                    }
                    // On map 2 the hero's world x is taken modulo 1920. From 121 to 1019 kind-0
                    // arrows show, and elsewhere kind-1 arrows show. For example, world x 2100
                    // gives 180, which is inside that range.
                    case 2: {

                        if (this.worldMap.hoverTimer > 0
                                && this.worldMap.getDirectionIndex() == 0) {

                            if (GameDraw.frameCount % 24 <= 5) {
                                this.drawCursor(3, -10, -55, 0, 0);
                            } else if (GameDraw.frameCount % 24 <= 11) {
                                this.drawCursor(3, -10, -75, 0, 0);
                                this.drawCursor(3, -10, -55, 0, 1);
                            } else if (GameDraw.frameCount % 24 <= 17) {
                                this.drawCursor(3, -10, -95, 0, 0);
                                this.drawCursor(3, -10, -75, 0, 1);
                                this.drawCursor(3, -10, -55, 0, 2);
                            }
                        }
                        // 地图按 1920 循环
                        else if ((this.worldMap.scrollX
                                + this.player.heroSprite.getX()) % 1920 < 1020
                                && (this.worldMap.scrollX
                                        + this.player.heroSprite.getX()) % 1920 > 120) {
                            System.out.println("<<<<<<<<<<");
                            if (GameDraw.frameCount % 24 <= 5) {
                                this.drawCursor(0, 0, -60, 0, 0);
                            } else if (GameDraw.frameCount % 24 <= 11) {
                                this.drawCursor(0, -20, -60, 0, 0);
                                this.drawCursor(0, 0, -60, 0, 1);
                            } else if (GameDraw.frameCount % 24 <= 17) {
                                this.drawCursor(0, -40, -60, 0, 0);
                                this.drawCursor(0, -20, -60, 0, 1);
                                this.drawCursor(0, 0, -60, 0, 2);
                            }
                        }
                        else {
                            if (GameDraw.frameCount % 24 <= 5) {
                                this.drawCursor(1, -20, -60, 0, 0);
                            } else if (GameDraw.frameCount % 24 <= 11) {
                                this.drawCursor(1, 0, -60, 0, 0);
                                this.drawCursor(1, -20, -60, 0, 1);
                            } else if (GameDraw.frameCount % 24 <= 17) {
                                this.drawCursor(1, 20, -60, 0, 0);
                                this.drawCursor(1, 0, -60, 0, 1);
                                this.drawCursor(1, -20, -60, 0, 2);
                            }
                        }

                        break;
                    }

                    // On map 124, while NPC 4 is focused, a kind-6 badge shows without a number.
                    // Otherwise the arrows follow facing and scroll, with gaps where none show:
                    // 151 to 219 when facing 0, and 220 to 299 when facing 1.
                    case 124: {

                        if (NpcLabel.focusedNpcId == 4) {
                            this.drawCursor(6, -10, -55, 0, 0);
                        } else if (this.player.facing == 0) {
                            if (this.worldMap.scrollX >= 220) {
                                if (GameDraw.frameCount % 24 <= 5) {
                                    this.drawCursor(0, 0, -60, 0, 0);
                                } else if (GameDraw.frameCount % 24 <= 11) {
                                    this.drawCursor(0, -20, -60, 0, 0);
                                    this.drawCursor(0, 0, -60, 0, 1);
                                } else if (GameDraw.frameCount % 24 <= 17) {
                                    this.drawCursor(0, -40, -60, 0, 0);
                                    this.drawCursor(0, -20, -60, 0, 1);
                                    this.drawCursor(0, 0, -60, 0, 2);
                                }
                            } else if (this.worldMap.scrollX <= 150) {
                                if (GameDraw.frameCount % 24 <= 5) {
                                    this.drawCursor(1, -20, -60, 0, 0);
                                } else if (GameDraw.frameCount % 24 <= 11) {
                                    this.drawCursor(1, 0, -60, 0, 0);
                                    this.drawCursor(1, -20, -60, 0, 1);
                                } else if (GameDraw.frameCount % 24 <= 17) {
                                    this.drawCursor(1, 20, -60, 0, 0);
                                    this.drawCursor(1, 0, -60, 0, 1);
                                    this.drawCursor(1, -20, -60, 0, 2);
                                }
                            }
                        } else if (this.player.facing == 1) {
                            if (this.worldMap.scrollX < 220) {
                                if (GameDraw.frameCount % 24 <= 5) {
                                    this.drawCursor(1, -20, -60, 0, 0);
                                } else if (GameDraw.frameCount % 24 <= 11) {
                                    this.drawCursor(1, 0, -60, 0, 0);
                                    this.drawCursor(1, -20, -60, 0, 1);
                                } else if (GameDraw.frameCount % 24 <= 17) {
                                    this.drawCursor(1, 20, -60, 0, 0);
                                    this.drawCursor(1, 0, -60, 0, 1);
                                    this.drawCursor(1, -20, -60, 0, 2);
                                }
                            } else if (this.worldMap.scrollX >= 300) {
                                if (GameDraw.frameCount % 24 <= 5) {
                                    this.drawCursor(0, 0, -60, 0, 0);
                                } else if (GameDraw.frameCount % 24 <= 11) {
                                    this.drawCursor(0, -20, -60, 0, 0);
                                    this.drawCursor(0, 0, -60, 0, 1);
                                } else if (GameDraw.frameCount % 24 <= 17) {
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


            if (this.heroDown == true) {
                GameDraw.fillAlphaRect(0, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, 255);
                this.player.render(); // 渲染角色
                this.drawDefeatMenu();

            }

            // This block runs only in state 8. The ui object's own state picks idle, hold or
            // fade, and a nonzero EventScript.mode is then applied to it.
            if (this.state == 8) {
                if (this.ui.state == 0) {
                    this.ui.drawDialogue();
                } else if (this.ui.state == 3) {
                    this.ui.drawChoiceBox();
                } else if (this.ui.state == 2) {
                    this.ui.drawMenu();
                }

                // A quest popup is drawn over the dialogue while EventScript.questPopup is
                // nonzero. keyPressed closes it or scrolls its text.
                if (EventScript.questPopup != 0) {
                    this.ui.drawQuestPopup(EventScript.popupQuest, EventScript.questPopup);
                }
            }

            // A toast still up (messageTimer) is drawn here, and paint ends for this frame.
            if (this.ui.messageTimer != 0) {
                this.ui.drawMessage();
                return;
            }
            break;
        }
        // State 5 calls the event script's update from paint each frame, while run calls
        // processEvent. This branch draws nothing else itself.
        case 5:
            this.eventScript.update();
            return;
        case 6:
            return;
        case 7:
            return;
        // Ending, entered when run finds event 23 in state 1 on map 126 and sets the state to 10.
        case 10: // 通关后的结局画面
            // Step 0 draws the last map and hero under an overlay whose alpha is 255 while
            // endTimer is below 8 and 0 at 8 and 9. At 9 the view moves to map 3 at scroll 0 and
            // step 1 begins.
            if (endPhase == 0) {
                this.worldMap.drawTiles();
                this.player.render();
                int alpha = 0;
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
                    this.worldMap.enterMap(3);
                    this.worldMap.scrollX = 0;
                }
                // endTimer advances only on even frameCount values, so each step lasts about two
                // frames.
                if (GameDraw.frameCount % 2 == 0) {
                    endTimer++;
                }
                GameDraw.fillAlphaRect(0, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, alpha);
                return;
            }
            // Step 1 scrolls the map 6 pixels a frame under a black fill. The credits are clipped
            // to the band from y 30 to 290, and the clip is reset afterwards.
            if (endPhase == 1) {
                this.worldMap.drawTiles();
                GameDraw.fillAlphaRect(0, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, 255);
                GameDraw.fillAlphaRect(0, 0, 0, GameDraw.screenWidth, 30, 255);
                GameDraw.fillAlphaRect(0, 0, GameDraw.screenHeight - 30, GameDraw.screenWidth, 30, 255);
                GameDraw.setClipRect(0, 30, GameDraw.screenWidth, 260);
                // 向上滚动的字幕
                for (int i = 0; i < Strings.endCredits.length; i++) {
                    GameDraw.drawAlignedText(Strings.endCredits[i], 0xffffff,
                            (GameDraw.screenWidth - GameDraw.textWidth(Strings.endCredits[i])) / 2,
                            GameDraw.screenHeight - endScroll + i * (GameDraw.fontHeight() + 2), 20, 255);
                }
                GameDraw.setClipRect(0, 0, GameDraw.screenWidth, GameDraw.screenHeight);
                this.worldMap.scrollX += 6;
                endScroll++;
                System.out.println("GameEndY==" + endScroll);
                // Past scroll 1680 the next map is entered at scroll 0. After map 5 the cycle goes
                // back to 3, so maps 3, 4 and 5 repeat behind the credits.
                if (this.worldMap.scrollX > 1680) {
                    this.worldMap.enterMap(this.worldMap.currentMap + 1 > 5 ? 3
                            : this.worldMap.currentMap + 1);
                    this.worldMap.scrollX = 0;
                }
                // After endScroll passes 533, map 126 is entered and step 2 starts with endTimer
                // back at 0.
                if (endScroll > 533) {
                    endPhase = 2;
                    this.worldMap.enterMap(126);
                    endTimer = 0;
                    return;
                }
                break;
            }
            // Step 2 shows the fixed closing text while endTimer counts every frame. It moves to
            // step 3 once endTimer passes 150, so it lasts about 151 frames.
            if (endPhase == 2) {
                GameDraw.fillAlphaRect(0, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, 255);
                GameDraw.setColor(0xffffff);
                GameDraw.drawText("\u7f6a\u6076\u4e4b\u57ce-\u6b7b\u4ea1\u9634\u5f71",
                        (GameDraw.screenWidth - GameDraw.textWidth("\u7f6a\u6076\u4e4b\u57ce-\u6b7b\u4ea1\u9634\u5f71")) / 2, 80, 20);
                GameDraw.drawText("\u6e38\u620f\u7ed3\u675f",
                        (GameDraw.screenWidth - GameDraw.textWidth("\u6e38\u620f\u7ed3\u675f")) / 2, 110, 20);
                GameDraw.drawText("\u656c\u8bf7\u671f\u5f85--", 50, 220, 20);
                GameDraw.drawText("\u7f6a\u6076\u4e4b\u57ceII-\u9ed1\u6697\u795e\u6bbf", 75, 240, 20);
                if (endTimer > 150) {
                    endPhase = 3;
                }
                endTimer++;
                return;
            }
            // Step 3 shows two lines and a yes/no dialog, rebuilt every frame. keyPressed state 10
            // reads the answer from ui.yesNoCursor.
            if (endPhase == 3) {
                GameDraw.fillAlphaRect(0, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, 255);
                GameDraw.setColor(0xffffff);
                GameDraw.drawText("\u8bfb\u53d6\u901a\u5173\u5b58\u6863\u53ef\u4ee5\u8fdb\u884c\u65e0\u9650",
                        (GameDraw.screenWidth - GameDraw.textWidth("\u8bfb\u53d6\u901a\u5173\u5b58\u6863\u53ef\u4ee5\u8fdb\u884c\u65e0\u9650")) / 2,
                        80, 20);
                GameDraw.drawText("\u6a21\u5f0f\uff0c\u7ee7\u7eed\u4eab\u53d7\u6e38\u620f\u4e50\u8da3\u3002",
                        (GameDraw.screenWidth - GameDraw.textWidth("\u6a21\u5f0f\uff0c\u7ee7\u7eed\u4eab\u53d7\u6e38\u620f\u4e50\u8da3\u3002")) / 2,
                        110, 20);
                this.ui.showDialog("\u662f\u5426\u4fdd\u5b58\u901a\u5173\u5b58\u6863!", 0xffffff, 1, 1);
                if (this.ui.messageTimer != 0) {
                    this.ui.drawMessage();
                }
            }
            break;
        // Pause screen: black with one centred line of text. keyPressed leaves state 100 only on
        // key 42.
        case 100: // 暂停画面
            GameDraw.setClipRect(0, 0, GameDraw.screenWidth, GameDraw.screenHeight);
            GameDraw.fillAlphaRect(0, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, 255);
            GameDraw.drawAlignedText("\u6309'*'\u952e\u7ee7\u7eed!", 0xffffff,
                    (GameDraw.screenWidth - GameDraw.textWidth("\u6309'*'\u952e\u7ee7\u7eed!")) / 2,
                    (GameDraw.screenHeight - GameDraw.fontHeight()) / 2, 0, 255);
            return;
        // State 101 draws the map behind the story text.
        case 101: {
            this.worldMap.drawTiles();
            this.introScene.renderStory();
            return;
        }
        // State 102 draws the field, monsters and HUD without a hero render call or monster panel,
        // then the tutorial overlay and any message.
        case 102: {
            this.worldMap.drawTiles();
            this.worldMap.drawDirections();
            this.battleManager.render();

            this.drawHud();

            if (this.state == 8) {
                if (this.ui.state == 0) {
                    this.ui.drawDialogue();
                } else if (this.ui.state == 3) {
                    this.ui.drawChoiceBox();
                } else if (this.ui.state == 2) {
                    this.ui.drawMenu();
                }
            }

            this.introScene.renderTutorial();

            if (this.ui.messageTimer != 0) {
                this.ui.drawMessage();
                return;
            }
            break;
        }
        // Boss reveal: the view pans toward the boss, the boss appears with a flash, and the view
        // pans back. The scene then returns to state 4 or starts a story stage.
        case 200:
        {
            // The boss's x on screen. The map wraps every 1920 pixels, so a value below -1680 is
            // moved one map width right. For example, boss x 100 with scrollX 1850 gives -1750,
            // shown at 170.
            bossScreenX = this.battleManager.monsters[0].sprite
                    .getX()
                - this.worldMap.scrollX;
            if (bossScreenX < -1680) {
                bossScreenX += 1920;
            }
            this.worldMap.drawTiles();
            this.worldMap.drawDirections();

            // The drops and spark arrays are read with fixed lengths of 20 and 5. Null slots
            // are skipped.
            for (int i = 0; i < 20; i++) {
                if (this.battleManager.drops[i] != null) {
                    this.battleManager.drops[i].render();
                }
            }
            for (int j = 0; j < 5; j++) {
                if (this.battleManager.sparks[j] != null) {
                    this.battleManager.sparks[j].draw();
                }
            }

            switch (this.subPhase) {
            // A panEnd of 1440 or more reverses the pan direction. The hero sprite moves by the
            // opposite amount each frame, so it keeps its place on screen while the map moves.
            case 0:
                // 地图与主角朝相反方向各移动 10
                if (this.panEnd >= 1440) {
                    this.worldMap.shiftView(-10);
                    this.player.heroSprite.move(10, 0);
                } else {
                    this.worldMap.shiftView(10);
                    this.player.heroSprite.move(-10, 0);
                }
                // panOutX counts pixels panned so far, 10 per frame. Once it passes
                // panEnd, the boss reveal starts.
                this.panOutX = this.panOutX + 10;
                if (this.panOutX > this.panEnd) {
                    this.subPhase = 1;
                }
                // The banner bossImages[0] shows while animCounter is 0 to 40 and subPhase is at
                // most 1. animCounter stays 0 during the pan, so the banner shows for the whole
                // pan.
                if (this.animCounter >= 0 && this.animCounter <= 40
                        && this.subPhase <= 1) {
                    GameDraw.drawImageAlpha(this.battleManager.bossImages[0],
                            GameDraw.centerX, GameDraw.centerY - 70,
                            3, 255);
                }
                break;
            case 1:
                // During the reveal, bossImages[1] shows every frame at the boss and bossImages[2]
                // shows for animCounter 5 to 50. From 71 the pan back starts.
                if (this.animCounter >= 0) {
                    GameDraw.drawImageAlpha(this.battleManager.bossImages[1],
                            bossScreenX, 245,
                            3, 255);
                }

                if (this.animCounter >= 5 && this.animCounter <= 50) {
                    GameDraw.drawImageAlpha(this.battleManager.bossImages[2],
                            bossScreenX, 245,
                            3, 255);
                }
                if (this.animCounter > 70) {
                    this.subPhase = 2;
                }

                if (this.animCounter >= 0 && this.animCounter <= 40
                        && this.subPhase <= 1) {
                    GameDraw.drawImageAlpha(this.battleManager.bossImages[0],
                            GameDraw.centerX, GameDraw.centerY - 70,
                            3, 255);
                }
                break;

            // The pan back runs opposite to step 0, 10 pixels a frame, until panBackX passes
            // panEnd.
            case 2:
                // 地图与主角移回原处
                if (this.panEnd >= 1440) {
                    this.worldMap.shiftView(10);
                    this.player.heroSprite.move(-10, 0);
                } else {
                    this.worldMap.shiftView(-10);
                    this.player.heroSprite.move(10, 0);
                }
                this.panBackX = this.panBackX + 10;
                if (this.panBackX > this.panEnd) {
                    // On maps 12, 18, 27 and 47 a set story flag starts a stage instead of
                    // returning to state 4. On that path the reveal counters are left as they are.
                    if(this.worldMap.currentMap==12){
                        if(this.eventScript.storyFlags[5]==1){

                            this.eventScript.loadStage(105);
                            break;
                        }
                    }
                    if(this.worldMap.currentMap==18){
                        if(this.eventScript.storyFlags[11]==1){

                            this.eventScript.loadStage(112);
                            break;
                        }
                    }
                    if(this.worldMap.currentMap==27){
                        if(this.eventScript.storyFlags[18]==1){

                            this.eventScript.loadStage(121);
                            break;
                        }
                    }
                    if(this.worldMap.currentMap==47){
                        if(this.eventScript.storyFlags[36]==1){

                            this.eventScript.loadStage(143);
                            break;
                        }
                    }
                    // Otherwise field play resumes, and every reveal counter returns to 0 for the
                    // next boss.
                    this.state = 4;

                    this.subPhase = 0;
                    this.panEnd = 0;
                    this.panOutX = 0;
                    this.panBackX = 0;
                    this.animCounter = 0;

                }
                break;
            }


            // The boss itself is drawn from animCounter 20 once the pan toward it is over.
            if (this.animCounter >= 20 && this.subPhase > 0){
                this.battleManager.monsters[0].draw();

            }
            // 画主角
            this.player.render();

            // A white column 102 pixels wide, with its left edge 50 pixels left of the boss and a
            // height of 245, flashes while animCounter is 10 to 50.
            if (this.animCounter >= 10 && this.animCounter <= 50) {
                GameDraw.fillAlphaRect(0xffffff,
                        bossScreenX - (100 / 2),
                        0, 102, 245,
                        255);
            }
            this.drawHud();
            this.drawItemInfo();
            return;
        }
        // State 201 draws the field, monsters, HUD and monster panel without a hero render call.
        case 201:
            this.worldMap.drawTiles();
            this.worldMap.drawDirections();
            this.battleManager.render();
            this.drawHud();
            this.drawItemInfo();
            return;

        default:
            break;
        }

    }

    public final void showNotify() {
    }

    /**
     * Called by the platform when the canvas is hidden. It pauses into state 100 and stops the
     * sound player. showNotify does nothing, so only key 42 in keyPressed resumes.
     */
    public final void hideNotify() {
        // During the intro, music started by the intro is stopped once musicOn is 1.
        if (this.state == 0 && this.introScreen.musicOn == 1) {
            this.introScreen.stopMusic();
        }
        // 进入暂停状态并记住之前的状态
        if (this.state != 100) {
            // The state check above keeps a second hide from storing 100 as the state to return
            // to.
            this.previousState = this.state;
            this.state = 100;
            this.sound.stopPlayer();
        }
    }


    /**
     * Routes a key press by state. Codes 50, 52, 53, 54 and 56 are Canvas KEY_NUM2, 4, 5, 6 and 8,
     * and 42 is KEY_STAR. The negative device codes are paired with them: -1 with 50, -2 with 56,
     * -3 and -4 with 52 and 54, and -5 with 53. -6 and -7 act as the two soft keys.
     */
    public final void keyPressed(final int n) {
        switch (state) {
            case 0: {
                ResourceManager resourceManager = this.introScreen;
                // Soft keys count only while the intro is waiting. paint clears running once the
                // opening starts.
                if (resourceManager.running) {
                    // Key -6 turns music on. The MIDI player is created from /G+.mid and
                    // prefetched once, then started. Any exception is ignored, so a missing or
                    // failed player leaves the intro silent.
                    if (n == -6) {
                        resourceManager.musicOn = 1; // 音乐开关: 开启
                        if (resourceManager.musicOn == 1) {
                            try {
                                if (resourceManager.musicPlayer == null) {
                                    resourceManager.musicPlayer = Manager.createPlayer(
                                            resourceManager.getClass().getResourceAsStream("/G+.mid"), "audio/midi");
                                    resourceManager.musicPlayer.prefetch();
                                }
                                resourceManager.musicPlayer.start();
                            }
                            catch (Exception ex) {}
                        }
                        else {
                            resourceManager.stopMusic();
                        }
                        // The two soft keys differ in LookupTables.soundIndex (0 or 1) and in the
                        // music flag.
                        // Both continue loading at step 40.
                        LookupTables.soundIndex = 0;
                        System.out.println("kyeCode1111111111111===============" + n);
                        resourceManager.logoFrames = null;
                        resourceManager.loadGameImages();
                        resourceManager.titleImage = null;
                        // Both soft keys load the game images, drop the title and set loadState to
                        // 40, which makes paint start the opening. Only this path also drops the
                        // logo frames first.
                        resourceManager.loadState = 40;
                        break;
                    }
                    // Key -7 carries on with music off and sound index 1.
                    if (n == -7) {
                        System.out.println("kyeCode22222222222222===============" + n);
                        resourceManager.musicOn = 0; // 音乐开关: 关闭
                        LookupTables.soundIndex = 1;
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
                // Menu states pass every key to the menu.
                mainMenu.onKey(n);
                break;
            }
            case 3: {
                break;
            }
            case 4: {
                // While the hero is alive, keys go straight to the hero. Otherwise they drive the
                // death menu held in ui.
                if (!this.heroDown) {
                    this.player.onKey(n);
                    break;
                }
                // Defeat menu depth 1. Up and down move the cursor over three entries with wrap;
                // (c + 2) % 3 steps back, so 0 goes to 2.
                if (this.ui.menuState == 1) {
                    if (n == 50 || n == -1) {
                        this.ui.menuCursor[0] = (this.ui.menuCursor[0] + 2) % 3;
                    }
                    if (n == 56 || n == -2) {
                        final int[] menuCursor = this.ui.menuCursor;
                        ++menuCursor[0];
                        menuCursor[0] = menuCursor[0] % 3;
                    }
                    // Confirm acts on the entry under the cursor: 0 revives in place with a stone,
                    // 1 revives in town, and 2 goes back to the main menu.
                    if (n == 53 || n == -5) {
                        if (this.ui.menuCursor[0] == 0) {
                            // Item 248 is the stone whose count the menu shows, and one of them is
                            // consumed for the revive.
                            if (this.countItem(248) != 0) {
                                this.consumeItem(248, 1);
                                // Restores the hero's hp to its maximum.
                                this.player.stats.hp = this.player.stats.maxHp;
                                final Hero hero = this.player;
                                // Hero state 7 with action (state << 1) + facing, so facing 1
                                // gives action 15.
                                hero.state = 7;
                                hero.heroSprite.setAction((hero.state << 1) + hero.facing);
                                hero.frameCounter = 0;
                                // The revive clears heroDown and sets invincibleFrames and energy,
                                // so play resumes with a short invincibility and a full energy bar.
                                this.invincibleFrames = 100;
                                this.energy = 450;
                                this.heroDown = false;
                                break;
                            }
                            // With no stone, depth 2 shows the notice with yesNoCursor at 1.
                            this.ui.menuState = 2;
                            this.ui.yesNoCursor = 1;
                        }
                        else if (this.ui.menuCursor[0] == 1) {
                            // Town revive: a new panel enters target 2, with the hero facing 1 at
                            // scroll 1170 and a third of the way across the screen. Item 249 uses
                            // the same steps.
                            this.loadingPanel = new TutorialPanel(this);
                            this.player.facing = 1;
                            this.loadingPanel.setScrollX(1170);
                            this.loadingPanel.setHeroX(GameDraw.screenWidth / 3);
                            this.loadingPanel.enter(2, 1);
                            this.player.stats.hp = this.player.stats.maxHp;
                            // Experience is set back to the amount for the level one below
                            // stats.level. If stats.level is 1, the argument passed to expForLevel
                            // is 0.
                            this.player.stats.exp = this.player.expForLevel(this.player.stats.level - 1);
                            this.heroDown = false;
                        }
                        else if (this.ui.menuCursor[0] == 2) {
                            // Main menu: reset drops the world and builds a new menu in state 2,
                            // then track 0 plays.
                            this.reset();
                            this.heroDown = false;
                            this.sound.play(0);
                        }
                    }
                    break;
                }
                // At depth 2, confirm with yesNoCursor 1, or key -7, goes back to depth 1. &&
                // binds tighter than ||, so -7 works whatever the cursor holds.
                if (this.ui.menuState == 2 && ((n == 53 || n == -5) && this.ui.yesNoCursor == 1 || n == -7)) {
                    this.ui.menuState = 1;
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
            // Event keys. With no popup open, the dialogue may take the key, then the current
            // event's line checks run. Both branches end in break, so nothing falls through into
            // state 8.
            case 5: {
                final EventScript script = this.eventScript;
                if (EventScript.questPopup == 0) {
                    // Menu keys reach the ui handler only while it is in mode 0 and the shared
                    // key latch is set. Event branches below clear the latch when they advance a
                    // phase, so later keys skip the menu handler until it is set again.
                    if (script.context.ui.state == 0 && Audio.keyLatch) {
                        script.context.ui.handleDialogueKey(n);
                    }
                    // Each event id reacts to specific dialogue lines, identified by lineIndex,
                    // once lineAdvanced is true. Some branches also require a particular phase.
                    // Branches that advance the phase clear Audio.keyLatch and usually reset
                    // stateOffset to 0.
                    switch (script.eventId) {
                        case 0: {
                            if (script.eventState == 1 && script.context.ui.lineIndex == 5
                                    && script.context.ui.lineAdvanced) {
                                Audio.keyLatch = false;
                                script.eventState = 2;
                            }
                            break;
                        }
                        case 3: {
                            if (script.context.ui.lineIndex == 1 && script.context.ui.lineAdvanced) {
                                // 交出G毛球怪的牙齿10个W！
                                script.context.ui.showMessage("\u4ea4\u51fa/G\u6bdb\u7403\u602a\u7684\u7259\u9f7f10\u4e2a/W\uff01");
                                script.context.consumeItem(262, 10);
                                break;
                            }
                            if (script.context.ui.lineIndex == 4 && script.context.ui.lineAdvanced) {
                                // 有G首领W的场景可以在游戏菜单中G地图W上看到红色图标。
                                script.context.ui.showMessage("\u6709/G\u9996\u9886/W\u7684\u573a\u666f\u53ef\u4ee5\u5728\u6e38\u620f\u83dc\u5355\u4e2d/G\u5730\u56fe/W\u4e0a\u770b\u5230\u7ea2\u8272\u56fe\u6807\u3002");
                                break;
                            }
                            if (script.context.ui.lineIndex == 6 && script.context.ui.lineAdvanced) {
                                // 墨狄平原3G东部入口W开启！
                                script.context.ui.showMessage("\u58a8\u72c4\u5e73\u539f3/G\u4e1c\u90e8\u5165\u53e3/W\u5f00\u542f\uff01");
                                WorldMap.moveFlags[5][2] = 1;
                                break;
                            }
                            break;
                        }
                        case 4: {
                            if (script.context.ui.lineIndex == 5 && script.context.ui.lineAdvanced) {
                                // 交出G虫魔赛特斯的珠子W！
                                script.context.ui.showMessage("\u4ea4\u51fa/G\u866b\u9b54\u8d5b\u7279\u65af\u7684\u73e0\u5b50/W\uff01");
                                break;
                            }
                            if (script.context.ui.lineIndex == 8 && script.context.ui.lineAdvanced) {
                                // 重新获得G虫魔赛特斯的珠子W！
                                script.context.ui.showMessage("\u91cd\u65b0\u83b7\u5f97/G\u866b\u9b54\u8d5b\u7279\u65af\u7684\u73e0\u5b50/W\uff01");
                                break;
                            }
                            break;
                        }
                        case 5: {
                            if (script.context.ui.lineIndex == 3 && script.context.ui.lineAdvanced) {
                                // 交出G虫魔赛特斯的珠子W！
                                script.context.ui.showMessage("\u4ea4\u51fa/G\u866b\u9b54\u8d5b\u7279\u65af\u7684\u73e0\u5b50/W\uff01");
                                script.context.consumeItem(250, 1);
                                break;
                            }
                            break;
                        }
                        case 6: {
                            if (script.context.ui.lineIndex == 4 && script.context.ui.lineAdvanced) {
                                // 交出G奇怪的结晶块W！
                                script.context.ui.showMessage("\u4ea4\u51fa/G\u5947\u602a\u7684\u7ed3\u6676\u5757/W\uff01");
                                script.context.consumeItem(259, 1);
                                break;
                            }
                            break;
                        }
                        case 8: {
                            if (script.eventState == 1 && script.context.ui.lineIndex == 7
                                    && script.context.ui.lineAdvanced) {
                                Audio.keyLatch = false;
                                script.eventState = 2;
                                script.stateOffset = 0;
                                break;
                            }
                            break;
                        }
                        case 10: {
                            if (script.context.ui.lineIndex == 2 && script.context.ui.lineAdvanced) {
                                // 交出G水之结晶W！
                                script.context.ui.showMessage("\u4ea4\u51fa/G\u6c34\u4e4b\u7ed3\u6676/W\uff01");
                                script.context.consumeItem(260, 1);
                                break;
                            }
                            if (script.context.ui.lineIndex == 3 && script.context.ui.lineAdvanced
                                    && script.eventState == 1) {
                                script.context.ui.selected = 0;
                                Audio.keyLatch = false;
                                script.eventState = 2;
                                script.stateOffset = 0;
                                break;
                            }
                            break;
                        }
                        case 12: {
                            if (script.context.ui.lineIndex == 2 && script.context.ui.lineAdvanced) {
                                // 交出G兽魔克梅洛的珠子W！
                                script.context.ui.showMessage("\u4ea4\u51fa/G\u517d\u9b54\u514b\u6885\u6d1b\u7684\u73e0\u5b50/W\uff01");
                                script.context.consumeItem(252, 1);
                                break;
                            }
                            break;
                        }
                        case 9: {
                            if (script.context.ui.lineIndex == 2 && script.context.ui.lineAdvanced) {
                                // 交出G咒魔阿迪伦的珠子W！
                                script.context.ui.showMessage("\u4ea4\u51fa/G\u5492\u9b54\u963f\u8fea\u4f26\u7684\u73e0\u5b50/W\uff01");
                                script.context.consumeItem(251, 1);
                                break;
                            }
                            break;
                        }
                        case 11: {
                            if (script.eventState == 1 && script.context.ui.lineIndex == 6
                                    && script.context.ui.lineAdvanced) {
                                Audio.keyLatch = false;
                                script.eventState = 2;
                                script.stateOffset = 0;
                                break;
                            }
                            break;
                        }
                        case 17: {
                            if (script.eventState == 1 && script.context.ui.lineIndex == 2
                                    && script.context.ui.lineAdvanced) {
                                Audio.keyLatch = false;
                                script.eventState = 2;
                                script.stateOffset = 0;
                            }
                            if (script.eventState == 3 && script.context.ui.lineIndex == 3
                                    && script.context.ui.lineAdvanced) {
                                // 夜莎丛林2G北门W开启！
                                script.context.ui.showMessage("\u591c\u838e\u4e1b\u67972/G\u5317\u95e8/W\u5f00\u542f\uff01");
                                script.context.consumeItem(263, 1);
                                script.context.consumeItem(264, 1);
                                WorldMap.moveFlags[39][0] = 1;
                                break;
                            }
                            break;
                        }
                        case 15: {
                            if (script.eventState == 1 && script.context.ui.lineIndex == 1
                                    && script.context.ui.lineAdvanced) {
                                // 交出G兽魔克梅洛的头W！
                                script.context.ui.showMessage("\u4ea4\u51fa/G\u517d\u9b54\u514b\u6885\u6d1b\u7684\u5934/W\uff01");
                                script.context.consumeItem(261, 1);
                                break;
                            }
                            if (script.eventState == 1 && script.context.ui.lineIndex == 5
                                    && script.context.ui.lineAdvanced) {
                                script.eventState = 2;
                                script.stateOffset = 0;
                                Audio.keyLatch = false;
                                break;
                            }
                            if (script.context.ui.lineIndex == 16 && script.context.ui.lineAdvanced) {
                                // 墨狄平原2G东北门W开启！
                                script.context.ui.showMessage("\u58a8\u72c4\u5e73\u539f2/G\u4e1c\u5317\u95e8/W\u5f00\u542f\uff01");
                                WorldMap.moveFlags[4][1] = 1;
                                break;
                            }
                            break;
                        }
                        case 109: {
                            if (script.context.ui.lineIndex == 2 && script.context.ui.lineAdvanced) {
                                // 斯通亚G西部门W开启！
                                script.context.ui.showMessage("\u65af\u901a\u4e9a/G\u897f\u90e8\u95e8/W\u5f00\u542f\uff01");
                                WorldMap.moveFlags[1][6] = 1;
                                break;
                            }
                            break;
                        }
                        case 115: {
                            if (script.eventState == 2 && script.context.ui.lineIndex == 3
                                    && script.context.ui.lineAdvanced) {
                                Audio.keyLatch = false;
                                script.eventState = 3;
                                break;
                            }
                            break;
                        }
                        case 116: {
                            if (script.context.ui.lineIndex == 1 && script.context.ui.lineAdvanced) {
                                // 王城内部G西南门W斯通亚地下神殿开启！
                                script.context.ui.showMessage("\u738b\u57ce\u5185\u90e8/G\u897f\u5357\u95e8/W\u65af\u901a\u4e9a\u5730\u4e0b\u795e\u6bbf\u5f00\u542f\uff01");
                                WorldMap.moveFlags[2][5] = 1;
                                break;
                            }
                            break;
                        }
                        case 135: {
                            if (script.eventState == 2 && script.context.ui.lineIndex == 1
                                    && script.context.ui.lineAdvanced) {
                                Audio.keyLatch = false;
                                script.eventState = 3;
                                script.stateOffset = 0;
                                break;
                            }
                            if (script.eventState == 4 && script.context.ui.lineIndex == 2
                                    && script.context.ui.lineAdvanced) {
                                Audio.keyLatch = false;
                                script.eventState = 5;
                                script.stateOffset = 0;
                                break;
                            }
                            if (script.eventState == 6 && script.context.ui.lineIndex == 4
                                    && script.context.ui.lineAdvanced) {
                                Audio.keyLatch = false;
                                script.eventState = 7;
                                script.stateOffset = 0;
                                break;
                            }
                            break;
                        }
                        case 127: {
                            if (script.eventState == 1 && script.context.ui.lineIndex == 5
                                    && script.context.ui.lineAdvanced) {
                                Audio.keyLatch = false;
                                script.eventState = 2;
                                script.stateOffset = 0;
                                break;
                            }
                            break;
                        }
                        case 131: {
                            if (script.eventState == 1 && script.context.ui.lineIndex == 2
                                    && script.context.ui.lineAdvanced) {
                                Audio.keyLatch = false;
                                script.eventState = 2;
                                script.stateOffset = 0;
                                break;
                            }
                            break;
                        }
                        case 119: {
                            if (script.eventState == 2 && script.context.ui.lineIndex == 4
                                    && script.context.ui.lineAdvanced) {
                                Audio.keyLatch = false;
                                script.eventState = 3;
                            }
                            if (script.eventState == 4 && script.context.ui.lineIndex == 5
                                    && script.context.ui.lineAdvanced) {
                                Audio.keyLatch = false;
                                script.eventState = 5;
                                script.stateOffset = 0;
                                break;
                            }
                            break;
                        }
                        case 141: {
                            if (script.eventState == 1 && script.context.ui.lineIndex == 10
                                    && script.context.ui.lineAdvanced) {
                                Audio.keyLatch = false;
                                script.eventState = 2;
                                script.stateOffset = 0;
                                break;
                            }
                            if (script.eventState == 3 && script.context.ui.lineIndex == 11
                                    && script.context.ui.lineAdvanced) {
                                Audio.keyLatch = false;
                                script.eventState = 4;
                                script.stateOffset = 0;
                                break;
                            }
                            break;
                        }
                        case 120: {
                            if (script.eventState == 1 && script.context.ui.lineIndex == 1
                                    && script.context.ui.lineAdvanced) {
                                Audio.keyLatch = false;
                                script.eventState = 2;
                                break;
                            }
                            break;
                        }
                        case 146: {
                            if (script.eventState == 1 && script.context.ui.lineIndex == 2
                                    && script.context.ui.lineAdvanced) {
                                // 交出G双头巨魔王的珠子W！
                                script.context.ui.showMessage("\u4ea4\u51fa/G\u53cc\u5934\u5de8\u9b54\u738b\u7684\u73e0\u5b50/W\uff01");
                                script.context.consumeItem(253, 1);
                                break;
                            }
                            if (script.eventState == 1 && script.context.ui.lineIndex == 5
                                    && script.context.ui.lineAdvanced) {
                                Audio.keyLatch = false;
                                script.eventState = 2;
                                script.stateOffset = 0;
                                break;
                            }
                            break;
                        }
                        case 136: {
                            if (script.eventState == 1 && script.context.ui.lineIndex == 12
                                    && script.context.ui.lineAdvanced) {
                                Audio.keyLatch = false;
                                script.eventState = 2;
                                script.stateOffset = 0;
                            }
                            if (script.eventState == 3 && script.context.ui.lineIndex == 13
                                    && script.context.ui.lineAdvanced) {
                                Audio.keyLatch = false;
                                script.eventState = 4;
                                script.stateOffset = 0;
                            }
                            if (script.eventState == 5 && script.context.ui.lineIndex == 16
                                    && script.context.ui.lineAdvanced) {
                                Audio.keyLatch = false;
                                script.eventState = 6;
                                script.stateOffset = 0;
                                break;
                            }
                            break;
                        }
                        case 124: {
                            if (script.eventState == 1 && script.context.ui.lineIndex == 5
                                    && script.context.ui.lineAdvanced) {
                                Audio.keyLatch = false;
                                script.eventState = 2;
                                script.stateOffset = 0;
                            }
                            if (script.eventState == 4 && script.context.ui.lineIndex == 6
                                    && script.context.ui.lineAdvanced) {
                                Audio.keyLatch = false;
                                script.eventState = 5;
                                script.stateOffset = 0;
                            }
                            if (script.eventState == 6 && script.context.ui.lineIndex == 16
                                    && script.context.ui.lineAdvanced) {
                                Audio.keyLatch = false;
                                script.eventState = 7;
                                script.stateOffset = 0;
                                break;
                            }
                            break;
                        }
                        case 140: {
                            if (script.eventState == 1 && script.context.ui.lineIndex == 1
                                    && script.context.ui.lineAdvanced) {
                                Audio.keyLatch = false;
                                script.eventState = 2;
                                script.stateOffset = 0;
                            }
                            if (script.eventState == 3 && script.context.ui.lineIndex == 10
                                    && script.context.ui.lineAdvanced) {
                                Audio.keyLatch = false;
                                script.eventState = 4;
                                script.stateOffset = 0;
                                break;
                            }
                            break;
                        }
                        // Event 103 shows two messages. The second one also restores hp, starts
                        // the rest bonus and opens a map flag.
                        case 103: {
                            if (script.context.ui.lineIndex == 2 && script.context.ui.lineAdvanced) {
                                // 与艾玛德的家里的G琳蒂W对话使用G休息W功能。
                                script.context.ui.showMessage("\u4e0e\u827e\u739b\u5fb7\u7684\u5bb6\u91cc\u7684/G\u7433\u8482/W\u5bf9\u8bdd\u4f7f\u7528/G\u4f11\u606f/W\u529f\u80fd\u3002");
                                break;
                            }
                            if (script.context.ui.lineIndex == 3 && script.context.ui.lineAdvanced) {
                                // 使用G休息W功能时获得的G经验值W增加G5%W。
                                script.context.ui.showMessage("\u4f7f\u7528/G\u4f11\u606f/W\u529f\u80fd\u65f6\u83b7\u5f97\u7684/G\u7ecf\u9a8c\u503c/W\u589e\u52a0/G5%/W\u3002");
                                // Along with restoring the hero's hp, this branch sets
                                // restBonusTimer to 6000 and opens map flag [1][3].
                                script.context.player.stats.hp = script.context.player.stats.maxHp;
                                script.context.player.restBonusTimer = 6000;
                                WorldMap.moveFlags[1][3] = 1;
                                break;
                            }
                            break;
                        }
                        // Event 51 only shows four messages; no item is taken in this branch.
                        case 51: {
                            if (script.context.ui.lineIndex == 1 && script.context.ui.lineAdvanced) {
                                // 交出G强化石W！
                                script.context.ui.showMessage("\u4ea4\u51fa/G\u5f3a\u5316\u77f3/W\uff01");
                                break;
                            }
                            if (script.context.ui.lineIndex == 6 && script.context.ui.lineAdvanced) {
                                // G强化W和G升级W时G自动保存W。
                                script.context.ui.showMessage("/G\u5f3a\u5316/W\u548c/G\u5347\u7ea7/W\u65f6/G\u81ea\u52a8\u4fdd\u5b58/W\u3002");
                                break;
                            }
                            if (script.context.ui.lineIndex == 9 && script.context.ui.lineAdvanced) {
                                // 用G高级强化石W强化时可以G防止损坏W。
                                script.context.ui.showMessage("\u7528/G\u9ad8\u7ea7\u5f3a\u5316\u77f3/W\u5f3a\u5316\u65f6\u53ef\u4ee5/G\u9632\u6b62\u635f\u574f/W\u3002");
                                break;
                            }
                            if (script.context.ui.lineIndex == 10 && script.context.ui.lineAdvanced) {
                                // 重新获得G强化石W！
                                script.context.ui.showMessage("\u91cd\u65b0\u83b7\u5f97/G\u5f3a\u5316\u77f3/W\uff01");
                                break;
                            }
                            break;
                        }
                        case 52: {
                            if (script.context.ui.lineIndex == 7 && script.context.ui.lineAdvanced) {
                                // 在野外有一定的概率出现G花W
                                script.context.ui.showMessage("\u5728\u91ce\u5916\u6709\u4e00\u5b9a\u7684\u6982\u7387\u51fa\u73b0/G\u82b1/W");
                                break;
                            }
                            if (script.context.ui.lineIndex == 12 && script.context.ui.lineAdvanced) {
                                // 按住G8W键（G方向键下W）就能采集G花W。
                                script.context.ui.showMessage("\u6309\u4f4f/G8/W\u952e\uff08/G\u65b9\u5411\u952e\u4e0b/W\uff09\u5c31\u80fd\u91c7\u96c6/G\u82b1/W\u3002");
                                break;
                            }
                            break;
                        }
                        case 55: {
                            if (script.context.ui.lineIndex == 1 && script.context.ui.lineAdvanced) {
                                // 交出G10个初级恢复药水W！
                                script.context.ui.showMessage("\u4ea4\u51fa/G10\u4e2a\u521d\u7ea7\u6062\u590d\u836f\u6c34/W\uff01");
                                script.context.consumeItem(186, 10);
                                break;
                            }
                            if (script.context.ui.lineIndex == 7
                                    && script.context.ui.lineAdvanced) {
                                // 制作列表中物品名G右边括号W中显示可制造的G物品数W。
                                script.context.ui.showMessage("\u5236\u4f5c\u5217\u8868\u4e2d\u7269\u54c1\u540d/G\u53f3\u8fb9\u62ec\u53f7/W\u4e2d\u663e\u793a\u53ef\u5236\u9020\u7684/G\u7269\u54c1\u6570/W\u3002");
                                break;
                            }
                            break;
                        }
                        case 53: {
                            if (script.context.ui.lineIndex == 1 && script.context.ui.lineAdvanced) {
                                // 交出G野花枝W5个！
                                script.context.ui.showMessage("\u4ea4\u51fa/G\u91ce\u82b1\u679d/W5\u4e2a\uff01");
                                break;
                            }
                            if (script.context.ui.lineIndex == 3
                                    && script.context.ui.lineAdvanced) {
                                // 重新获得5个G野花枝W！
                                script.context.ui.showMessage("\u91cd\u65b0\u83b7\u5f975\u4e2a/G\u91ce\u82b1\u679d/W\uff01");
                                break;
                            }
                            break;
                        }
                        case 57: {
                            if (script.context.ui.lineIndex == 1 && script.context.ui.lineAdvanced) {
                                // 交出G5个精铁矿W！
                                script.context.ui.showMessage("\u4ea4\u51fa/G5\u4e2a\u7cbe\u94c1\u77ff/W\uff01");
                                break;
                            }
                            if (script.context.ui.lineIndex == 3
                                    && script.context.ui.lineAdvanced) {
                                // 重新获得G5个精铁矿W！
                                script.context.ui.showMessage("\u91cd\u65b0\u83b7\u5f97/G5\u4e2a\u7cbe\u94c1\u77ff/W\uff01");
                                break;
                            }
                            break;
                        }
                        case 58: {
                            if (script.eventState == 1 && script.context.ui.lineIndex == 2
                                    && script.context.ui.lineAdvanced) {
                                Audio.keyLatch = false;
                                script.eventState = 2;
                                break;
                            }
                            break;
                        }
                        case 59: {
                            if (script.context.ui.lineIndex == 5 && script.context.ui.lineAdvanced) {
                                // 越是G高级的材料W就越会出现在G高级的区域W。
                                script.context.ui.showMessage("\u8d8a\u662f/G\u9ad8\u7ea7\u7684\u6750\u6599/W\u5c31\u8d8a\u4f1a\u51fa\u73b0\u5728/G\u9ad8\u7ea7\u7684\u533a\u57df/W\u3002");
                                break;
                            }
                            if (script.context.ui.lineIndex == 8
                                    && script.context.ui.lineAdvanced) {
                                // G高级宝石W只能用G高级材料W制造。
                                script.context.ui.showMessage("/G\u9ad8\u7ea7\u5b9d\u77f3/W\u53ea\u80fd\u7528/G\u9ad8\u7ea7\u6750\u6599/W\u5236\u9020\u3002");
                                break;
                            }
                            break;
                        }
                        case 60: {
                            if (script.context.ui.lineIndex == 3 && script.context.ui.lineAdvanced) {
                                // 交出G初级血精石W！
                                script.context.ui.showMessage("\u4ea4\u51fa/G\u521d\u7ea7\u8840\u7cbe\u77f3/W\uff01");
                                script.context.consumeItem(171, 1);
                                break;
                            }
                            if (script.context.ui.lineIndex == 7
                                    && script.context.ui.lineAdvanced) {
                                // G升级W时使用的G宝石W不同效果就不同。
                                script.context.ui.showMessage("/G\u5347\u7ea7/W\u65f6\u4f7f\u7528\u7684/G\u5b9d\u77f3/W\u4e0d\u540c\u6548\u679c\u5c31\u4e0d\u540c\u3002");
                                break;
                            }
                            if (script.context.ui.lineIndex == 9
                                    && script.context.ui.lineAdvanced) {
                                // 重新获得G初级血精石W！
                                script.context.ui.showMessage("\u91cd\u65b0\u83b7\u5f97/G\u521d\u7ea7\u8840\u7cbe\u77f3/W\uff01");
                                break;
                            }
                            break;
                        }
                        case 62: {
                            if (script.context.ui.lineIndex == 1 && script.context.ui.lineAdvanced) {
                                // 交出G5个生肉W！
                                script.context.ui.showMessage("\u4ea4\u51fa/G5\u4e2a\u751f\u8089/W\uff01");
                                break;
                            }
                            if (script.context.ui.lineIndex == 6
                                    && script.context.ui.lineAdvanced) {
                                // 可以购买背包增加G空间W。
                                script.context.ui.showMessage("\u53ef\u4ee5\u8d2d\u4e70\u80cc\u5305\u589e\u52a0/G\u7a7a\u95f4/W\u3002");
                                break;
                            }
                            if (script.context.ui.lineIndex == 8
                                    && script.context.ui.lineAdvanced) {
                                // 重新获得G5个生肉W！
                                script.context.ui.showMessage("\u91cd\u65b0\u83b7\u5f97/G5\u4e2a\u751f\u8089/W\uff01");
                                break;
                            }
                            break;
                        }
                        case 65: {
                            if (script.context.ui.lineIndex == 11 && script.context.ui.lineAdvanced) {
                                // 用G低级材料W合成出G高级材料W。
                                script.context.ui.showMessage("\u7528/G\u4f4e\u7ea7\u6750\u6599/W\u5408\u6210\u51fa/G\u9ad8\u7ea7\u6750\u6599/W\u3002");
                                break;
                            }
                            break;
                        }
                        case 66: {
                            if (script.context.ui.lineIndex == 1 && script.context.ui.lineAdvanced) {
                                // 交出G玄铁矿W！
                                script.context.ui.showMessage("\u4ea4\u51fa/G\u7384\u94c1\u77ff/W\uff01");
                                script.context.consumeItem(172, 1);
                                break;
                            }
                            if (script.context.ui.lineIndex == 5
                                    && script.context.ui.lineAdvanced) {
                                // G合成W不会出现额外的收益！
                                script.context.ui.showMessage("/G\u5408\u6210/W\u4e0d\u4f1a\u51fa\u73b0\u989d\u5916\u7684\u6536\u76ca\uff01");
                                break;
                            }
                            break;
                        }
                        case 100: {
                            if (script.context.ui.lineIndex == 5 && script.context.ui.lineAdvanced) {
                                // 画面G↗W有G罗盘W。
                                script.context.ui.showMessage("\u753b\u9762/G\u2197/W\u6709/G\u7f57\u76d8/W\u3002");
                                break;
                            }
                            if (script.context.ui.lineIndex == 8
                                    && script.context.ui.lineAdvanced) {
                                // 每个场景的G8个区域W相互连通。
                                script.context.ui.showMessage("\u6bcf\u4e2a\u573a\u666f\u7684/G8\u4e2a\u533a\u57df/W\u76f8\u4e92\u8fde\u901a\u3002");
                                break;
                            }
                            if (script.context.ui.lineIndex == 10
                                    && script.context.ui.lineAdvanced) {
                                // 罗盘上有G绿色边框W的区域表示现在所在的区域
                                script.context.ui.showMessage("\u7f57\u76d8\u4e0a\u6709/G\u7eff\u8272\u8fb9\u6846/W\u7684\u533a\u57df\u8868\u793a\u73b0\u5728\u6240\u5728\u7684\u533a\u57df");
                                break;
                            }
                            break;
                        }
                        case 54: {
                            if (script.context.ui.lineIndex == 10 && script.context.ui.lineAdvanced) {
                                // 完成特定的任务后才能开启对应的G[专业技术]W。
                                script.context.ui.showMessage("\u5b8c\u6210\u7279\u5b9a\u7684\u4efb\u52a1\u540e\u624d\u80fd\u5f00\u542f\u5bf9\u5e94\u7684/G[\u4e13\u4e1a\u6280\u672f]/W\u3002");
                                break;
                            }
                            if (script.context.ui.lineIndex == 14
                                    && script.context.ui.lineAdvanced) {
                                // 选择要制造的G数量W后,按确认键开始G制造W。
                                script.context.ui.showMessage("\u9009\u62e9\u8981\u5236\u9020\u7684/G\u6570\u91cf/W\u540e,\u6309\u786e\u8ba4\u952e\u5f00\u59cb/G\u5236\u9020/W\u3002");
                                break;
                            }
                            break;
                        }
                        case 101: {
                            if (script.context.ui.lineIndex == 10 && script.context.ui.lineAdvanced) {
                                // G红色门W表示还未探索的场景
                                script.context.ui.showMessage("/G\u7ea2\u8272\u95e8/W\u8868\u793a\u8fd8\u672a\u63a2\u7d22\u7684\u573a\u666f");
                                break;
                            }
                            if (script.context.ui.lineIndex == 11
                                    && script.context.ui.lineAdvanced) {
                                // G绿色门W表示已经探索的场景
                                script.context.ui.showMessage("/G\u7eff\u8272\u95e8/W\u8868\u793a\u5df2\u7ecf\u63a2\u7d22\u7684\u573a\u666f");
                                break;
                            }
                            if (script.context.ui.lineIndex == 14
                                    && script.context.ui.lineAdvanced) {
                                // 回到G斯通亚W后野外的场景会初始化。
                                script.context.ui.showMessage("\u56de\u5230/G\u65af\u901a\u4e9a/W\u540e\u91ce\u5916\u7684\u573a\u666f\u4f1a\u521d\u59cb\u5316\u3002");
                                break;
                            }
                            if (script.context.ui.lineIndex == 17
                                    && script.context.ui.lineAdvanced) {
                                // 获得5个G初级恢复药水W！
                                script.context.ui.showMessage("\u83b7\u5f975\u4e2a/G\u521d\u7ea7\u6062\u590d\u836f\u6c34/W\uff01");
                                // Gives the player five of item 186 through storeItem, the same
                                // call used elsewhere to add item 231.
                                script.context.storeItem(186, 5, 0);
                                break;
                            }
                            break;
                        }
                        case 56: {
                            if (script.context.ui.lineIndex == 5 && script.context.ui.lineAdvanced) {
                                // 在野外按一定的概率出现G花W和G矿石W。
                                script.context.ui.showMessage("\u5728\u91ce\u5916\u6309\u4e00\u5b9a\u7684\u6982\u7387\u51fa\u73b0/G\u82b1/W\u548c/G\u77ff\u77f3/W\u3002");
                                break;
                            }
                            break;
                        }
                        case 61: {
                            if (script.context.ui.lineIndex == 9 && script.context.ui.lineAdvanced) {
                                // 在野外除掉G魔物W后随机掉落G肉块W。
                                script.context.ui.showMessage("\u5728\u91ce\u5916\u9664\u6389/G\u9b54\u7269/W\u540e\u968f\u673a\u6389\u843d/G\u8089\u5757/W\u3002");
                                break;
                            }
                            break;
                        }
                        case 64: {
                            if (script.context.ui.lineIndex == 6 && script.context.ui.lineAdvanced) {
                                // G烹饪W有恢复和一段时间内增加G特殊属性W的功能。
                                script.context.ui.showMessage("/G\u70f9\u996a/W\u6709\u6062\u590d\u548c\u4e00\u6bb5\u65f6\u95f4\u5185\u589e\u52a0/G\u7279\u6b8a\u5c5e\u6027/W\u7684\u529f\u80fd\u3002");
                                break;
                            }
                            if (script.context.ui.lineIndex == 16
                                    && script.context.ui.lineAdvanced) {
                                // G武器技能W2，3级要学会对应的技能才能使用。
                                script.context.ui.showMessage("/G\u6b66\u5668\u6280\u80fd/W2\uff0c3\u7ea7\u8981\u5b66\u4f1a\u5bf9\u5e94\u7684\u6280\u80fd\u624d\u80fd\u4f7f\u7528\u3002");
                                break;
                            }
                            if (script.context.ui.lineIndex == 18
                                    && script.context.ui.lineAdvanced) {
                                // 装备的G武器W，G愤怒眼球W以及G技能的等级W都影响武器的技能。
                                script.context.ui.showMessage("\u88c5\u5907\u7684/G\u6b66\u5668/W\uff0c/G\u6124\u6012\u773c\u7403/W\u4ee5\u53ca/G\u6280\u80fd\u7684\u7b49\u7ea7/W\u90fd\u5f71\u54cd\u6b66\u5668\u7684\u6280\u80fd\u3002");
                                break;
                            }
                            break;
                        }
                        // Any other event id has no line actions here.
                        default: {
                            break;
                        }
                    }
                    break;
                }
                // While a popup is shown (questPopup other than 0), confirm or -7 closes it. Up and
                // down keys scroll its text instead of reaching the event handlers.
                if (n == 53 || n == -5 || n == -7) {
                    EventScript.questPopup = 0;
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
                    // Scrolling down stops once the window reaches the last line, because
                    // scrollLine + visibleLines must stay below lineCount. With 10 lines and 4
                    // visible, scrollLine ends at 6.
                    if ((n == 56 || n == -2) && GameDraw.scrollLine + GameDraw.visibleLines < GameDraw.lineCount) {
                        GameDraw.scrollLine++;
                        break;
                    }
                    break;
                }
            }
            // The ui mode selects which handler receives the key. Mode 0 goes to the menu
            // handler, 3 to the choice handler and 2 to the list handler. Any other mode ignores
            // the key.
            case 8: {
                if (EventScript.questPopup == 0) {
                    if (ui.state == 0) {
                        ui.handleDialogueKey(n);
                        break;
                    }
                    if (ui.state == 3) {
                        ui.handleChoiceKey(n);
                        break;
                    }
                    if (ui.state == 2) {
                        ui.handleListKey(n);
                        break;
                    }
                    break;
                }
                else {
                    // With a popup open, state 8 closes or scrolls it the same way as state 5, and
                    // prints the cleared flag.
                    if (n == 53 || n == -5 || n == -7) {
                        EventScript.questPopup = 0;
                        System.out.println("GameEvent.Quest_Pop_Description===" + EventScript.questPopup);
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
                // arenaPhase selects the handling. Phase 0 ignores keys, phase 1 passes every key
                // to the hero, and phase 2 runs the two-option prompt and then also forwards the
                // key.
                if (arenaPhase != 0) {
                    if (arenaPhase == 1) {
                        this.player.onKey(n);
                        break;
                    }
                    if (arenaPhase == 2) {
                        if (n == -3 || n == -4 || n == 52 || n == 54) {
                            // Left and right alternate arenaChoice between the two options, 0 and 1.
                            arenaChoice = (arenaChoice + 1) % 2;
                        }
                        else if (n == -5 || n == 53) {
                            // Continue: sportLevel goes up, and a new panel enters target 3 at
                            // that level.
                            if (arenaChoice == 0) {
                                BattleManager.sportLevel++;
                                loadingPanel = new TutorialPanel(this);
                                loadingPanel.enter(3, BattleManager.sportLevel);
                            }
                            else if (arenaChoice == 1) {
                                // Leave: the reward is paid in item 231, and a panel returns the
                                // hero to scroll 235 at full hp. Battle mode 0 pays sportLevel,
                                // mode 1 pays the running total, and any other mode pays 0.
                                int reward = 0;
                                if (BattleManager.battleMode == 0) {
                                    reward = BattleManager.sportLevel;
                                }
                                else if (BattleManager.battleMode == 1) {
                                    // In battle mode 1 the reward is sumTo(sportLevel) rather than
                                    // the level itself: the running total, so level 4 gives 10.
                                    reward = GameDraw.sumTo(BattleManager.sportLevel);
                                }
                                this.storeItem(231, reward, 0);
                                loadingPanel = new TutorialPanel(this);
                                this.player.facing = 1;
                                loadingPanel.setScrollX(235);
                                loadingPanel.setHeroX(GameDraw.screenWidth / 3);
                                loadingPanel.enter(2, 1);
                                this.player.stats.hp = this.player.stats.maxHp;
                            }
                        }
                        // Every key except -7, confirm included, also reaches the hero.
                        if (n != -7) {
                            this.player.onKey(n);
                        }
                    }
                }
                break;
            }
            case 10: {
                // Keys are handled here only when endPhase is 3. Left and right toggle yesNoCursor
                // between 0 and 1.
                if (endPhase == 3) {
                    switch (n) {
                        case -3:
                        case -4:
                        case 52:
                        case 54: {
                            ui.yesNoCursor = (ui.yesNoCursor + 1) % 2;
                            break;
                        }
                        case -5:
                        case 53: {
                            // Choice 0 sets gameCleared, records event 23, removes its slot and
                            // zeroes the map scroll, then saves before calling reset. The order matters:
                            // reset runs after the save, so the saved data is written before the
                            // state is cleared.
                            if (ui.yesNoCursor == 0) {
                                gameCleared = 1;
                                this.eventScript.setState(23, (byte) 3);
                                this.eventScript.removeSlot(23);
                                this.worldMap.scrollX = 0;
                                this.saveGame();
                                this.reset();
                                break;
                            }
                            // Choice 1 returns to the menu without saving.
                            if (ui.yesNoCursor == 1) {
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
                // Key 42 is KEY_STAR. A previousState of -1 means the pause has already been left.
                if (n == 42 && previousState != -1) {
                    state = previousState;
                    previousState = -1;
                    // Music resumes with SoundManager.currentTrack.
                    sound.play(SoundManager.currentTrack);
                    break;
                }
                break;
            }
            case 101: {
                introScene.skipLine(n);
                break;
            }
            case 102: {
                introScene.handleKeyPress(n);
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


    /**
     * Releases matter in states 4 and 9, where they stop the hero's current action, and in 102,
     * where the tutorial receives them.
     */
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
                if(GameCanvas.arenaPhase ==0) break;
                // In state 9 a key release cancels the hero's action only in phases 1 and 2.
                if(GameCanvas.arenaPhase ==1) player.cancelAction();
                else if(GameCanvas.arenaPhase ==2) player.cancelAction();
                
                break;
            case 100: break;
            case 101: break;
            case 102: introScene.handleKeyRelease(keyCode); break;
            case 200: break;
            case 201: break;
        }
    }

    /**
     * Game loop. On each pass it checks the exit flag, advances one frame under the canvas lock,
     * requests a repaint and sleeps. All updates happen here; the drawing happens later in paint
     * on the event thread.
     */
    public final void run() {

        while (true) {
                // Exit path: the platform request is tried with any error ignored, then the MIDlet
                // is destroyed and notifies the platform. running is set back to true first, so
                // this block is entered once.
                if (!this.running) {
                    try {
                        ((MIDlet)Victer_MIDlet.instance).platformRequest("http://portal.example/gamecms/go/jpgd");
                    } catch (Exception exception) {
                    }
                    this.running = true;
                    Victer_MIDlet.instance.destroyApp(true);
                    ((MIDlet)Victer_MIDlet.instance).notifyDestroyed();
                }
            
            // A frame's step holds the canvas, as reset() does: a key that resets the game waits
            // for the step to end, so the step never runs on a world being cleared.
            synchronized (this) {
            // The frame counter wraps to zero after 299999 so it stays bounded; framePhase is its
            // low two bits, cycling 0..3 every four frames.
            if(++GameDraw.frameCount > 299999 ) GameDraw.frameCount = 0;
            GameDraw.framePhase = GameDraw.frameCount & 3;
            
            // A panel that reports ready is dropped, which ends its drawing in state 3.
            if (this.loadingPanel != null && this.loadingPanel.ready) {
                this.loadingPanel = null;
            }
            
            switch (this.state) {
                case 3:
                    if (this.loadingPanel != null) {
                        this.loadingPanel.update();
                    }
                    break;

                // Field frame: the hero and monsters move, invincibility counts down, and then the
                // story triggers and quest checks run.
                case 4:
                    this.player.update();
                    this.battleManager.update();
                    
                    if (this.invincibleFrames > 0) {
                        this.invincibleFrames--;
                    }

                    EventScript script;

                    // Map-dependent story triggers
                    if ((script = this.eventScript).context.state == 4 ) {
                        // Event 0 still in state 0 means a new game, so stage 0 loads and the hero
                        // goes idle.
                        if (script.getState(0) == 0) {
                            script.loadStage(0);
                            script.context.player.returnToIdle();
                        }
                        
                        // Each trigger below pairs a map with a story flag or event state and
                        // loads a stage. The checks are independent, so more than one can call
                        // loadStage in the same frame, in the order written.
                        if (script.context.worldMap.currentMap == 1) {
                             if (script.storyFlags[0] == 1) {
                                // Map 1 also needs the view near one end: scroll below 80 or above
                                // 1840.
                                if(script.context.worldMap.scrollX < 80 || script.context.worldMap.scrollX > 1840) {
                                    script.loadStage(100);
                                }
                            }
                        }
                        
                        if (script.context.worldMap.currentMap == 3) {
                            if (script.storyFlags[1] == 1) {
                                script.loadStage(101);
                            }
                        }
                        
                        if (script.context.worldMap.currentMap == 126) {
                            if (script.storyFlags[3] == 1) {
                                script.loadStage(103);
                            }
                        }

                        if (script.context.worldMap.currentMap == 9) {
                            if (script.storyFlags[4] == 1) {
                                script.loadStage(104);
                            }
                        }
                        
                        if (script.context.worldMap.currentMap == 126) {
                             if (script.storyFlags[8] == 1) {
                                script.loadStage(108);
                            }
                        }
                        
                         if (script.context.worldMap.currentMap == 1) {
                             if (script.storyFlags[9] == 1) {
                                script.loadStage(7);
                            }
                        }

                        if (script.context.worldMap.currentMap == 18) {
                             if (script.storyFlags[10] == 1) {
                                script.loadStage(111);
                            }
                        }
                        
                        // Map 126 with event 10 in state 1 loads stage 115. This one and a few
                        // others test an event state rather than a story flag.
                        if (script.context.worldMap.currentMap == 126 && script.getState(10) == 1) {
                            script.loadStage(115);
                        }
                        
                        if (script.context.worldMap.currentMap == 2) {
                             if (script.storyFlags[14] == 1) {
                                script.loadStage(116);
                            }
                        }
                        
                        if (script.context.worldMap.currentMap == 19) {
                             if (script.storyFlags[15] == 1) {
                                script.loadStage(118);
                            }
                        }
                        
                        if (script.context.worldMap.currentMap == 25) {
                             if (script.storyFlags[16] == 1) {
                                script.loadStage(119);
                            }
                        }
                        
                         if (script.context.worldMap.currentMap == 26) {
                             if (script.storyFlags[17] == 1) {
                                script.loadStage(120);
                            }
                        }
                         if (script.context.worldMap.currentMap == 126 && script.getState(13) == 1) {
                            script.loadStage(13);
                         }
                         
                         if (script.context.worldMap.currentMap == 2) {
                              if (script.storyFlags[21] == 1) {
                                // Only scroll 17 to 25 starts stage 124, a window of nine pixels.
                                if(script.context.worldMap.scrollX > 16 && script.context.worldMap.scrollX < 26){
                                     script.loadStage(124);
                                }
                            }
                         }
                         
                         if (script.context.worldMap.currentMap == 2) {
                              if (script.storyFlags[23] == 1) {
                                script.loadStage(126);
                            }
                         }
                         if (script.context.worldMap.currentMap == 124) {
                              if (script.storyFlags[24] == 1) {
                                script.loadStage(127);
                            }
                         }
                         if (script.context.worldMap.currentMap == 2) {
                              if (script.storyFlags[25] == 1) {
                                script.loadStage(128);
                            }
                         }
                         if (script.context.worldMap.currentMap == 1) {
                              if (script.storyFlags[26] == 1) {
                                // Stages 129 and 142 on map 1 need getScrollPosition strictly
                                // between 570 and 630.
                                if(script.context.worldMap.getScrollPosition() > 570 && script.context.worldMap.getScrollPosition() < 630)
                                script.loadStage(129);
                            }
                         }
                         
                         if (script.context.worldMap.currentMap == 43) {
                              if (script.storyFlags[32] == 1) {
                                script.loadStage(135);
                            }
                         }
                         
                         if (script.context.worldMap.currentMap == 47 && script.getState(20) == 1) {
                             script.loadStage(137);
                         }
                         
                         if (script.context.worldMap.currentMap == 38) {
                              if (script.storyFlags[33] == 1) {
                                script.loadStage(138);
                            }
                         }
                         if (script.context.worldMap.currentMap == 124 && script.getState(21) == 1) {
                            script.loadStage(140);
                         }
                         
                         if (script.context.worldMap.currentMap == 2) {
                              if (script.storyFlags[34] == 1) {
                                script.loadStage(141);
                            }
                         }
                        if (script.context.worldMap.currentMap == 1) {
                              if (script.storyFlags[35] == 1) {
                                if(script.context.worldMap.getScrollPosition() > 570 && script.context.worldMap.getScrollPosition() < 630)
                                script.loadStage(142);
                            }
                         }
                         if (script.context.worldMap.currentMap == 2) {
                               if (script.storyFlags[38] == 1) {
                                script.loadStage(145);
                            }
                         }
                        // Event 23 in state 1 on map 126 moves the game to the ending, state 10,
                        // through the script's context.
                        if (script.context.worldMap.currentMap == 126 && script.getState(23) == 1) {
                            script.context.state = 10;
                        }

                        // Update progress of active collection tasks
                        for (int o = 0; o < 10; o++) {
                            // activeQuests holds up to ten quest indices, with -1 for an empty
                            // slot; only quests of kind 2 are rechecked each frame, and the index
                            // must fall within quests.
                            if (script.context.activeQuests[o] != -1 && script.context.eventScript.quests[script.context.activeQuests[o]].type == 2) {
                                // Status is reset to 1 every frame before rechecking, so a quest
                                // falls back from 2 if its item counts drop below a goal.
                                script.context.eventScript.quests[script.context.activeQuests[o]].state = 1;
                                // A quest counts as complete when all three requirements pass; a
                                // requirement whose need item is 0 counts as met, so progress
                                // reaches 3 with only keyA set if progressA reaches targetA.
                                int progress = 0;
                                
                                script.context.eventScript.quests[script.context.activeQuests[o]].progressA = script.context.countItem(script.context.eventScript.quests[script.context.activeQuests[o]].keyA);
                                if (script.context.eventScript.quests[script.context.activeQuests[o]].progressA >= script.context.eventScript.quests[script.context.activeQuests[o]].targetA) {
                                    progress++;
                                }
                                if (script.context.eventScript.quests[script.context.activeQuests[o]].keyB != 0) {
                                    script.context.eventScript.quests[script.context.activeQuests[o]].progressB = script.context.countItem(script.context.eventScript.quests[script.context.activeQuests[o]].keyB);
                                    if (script.context.eventScript.quests[script.context.activeQuests[o]].progressB >= script.context.eventScript.quests[script.context.activeQuests[o]].targetB) {
                                        progress++;
                                    }
                                } else {
                                    progress++;
                                }
                                if (script.context.eventScript.quests[script.context.activeQuests[o]].keyC != 0) {
                                    script.context.eventScript.quests[script.context.activeQuests[o]].progressC = script.context.countItem(script.context.eventScript.quests[script.context.activeQuests[o]].keyC);
                                    if (script.context.eventScript.quests[script.context.activeQuests[o]].progressC >= script.context.eventScript.quests[script.context.activeQuests[o]].targetC) {
                                        progress++;
                                    }
                                } else {
                                    progress++;
                                }
                                
                                if (progress == 3) {
                                    script.context.eventScript.quests[script.context.activeQuests[o]].state = 2;
                                }
                            }
                        }
                        
                        // Flag 31 with event 18 in state 2 loads stage 134 on any map.
                        if (script.storyFlags[31] == 1) {
                            if (script.getState(18) == 2) {
                                script.loadStage(134);
                            }
                        }
                    }
                    break;

                // State 5 lets the script run its steps each frame.
                case 5:
                    this.eventScript.processEvent();
                    break;

                case 8:
                    // While ui is in state 2 the hero and its companion object are frozen for
                    // this state.
                    if (this.ui.state == 2) {
                    } else {
                        this.player.update();
                        this.battleManager.update();
                    }
                    break;
                case 9: 
                    // Phase 0 of state 9 runs no updates; keyReleased ignores the same phase.
                    if(GameCanvas.arenaPhase ==0) break;
                    this.player.update();
                    this.battleManager.update();
                    break;
                // State 101 advances the story text once per frame.
                case 101:
                    this.introScene.advanceText();
                    break;
                // The tutorial state updates the hero and monsters as in the field, then the
                // tutorial itself.
                case 102:
                    this.player.update();
                    this.battleManager.update();
                    this.introScene.updateTutorial();
                    break;
                // animCounter counts only during the reveal step. The two pans use panOutX and
                // panBackX instead.
                case 200:
                    if (this.subPhase == 1) {
                        this.animCounter++;
                    }
                    break;
                default:
                    break;
            }

            // Timers run in states 4, 8 and 9. The food, boost and rest timers run only in 4 and
            // 9, and the skill buffs and effect timers run outside 8, so dialogue pauses them.
            if (4 == this.state || 8 == this.state || 9 == this.state) {
                if (this.state == 4 || this.state == 9) {
                    // The food buff's bonusLevel and buffATimer count down together. At zero both
                    // clear, and refreshBuffs recomputes stats without the buff. useItemCode sets
                    // 6000 frames, at least ten minutes at the default 100 ms sleep.
                    if (this.player.stats.bonusLevel != 0 && this.player.stats.buffATimer != 0) {
                        this.player.stats.buffATimer--;
                        if (this.player.stats.buffATimer == 0) {
                            this.player.stats.bonusLevel = 0;
                            this.player.stats.buffATimer = 0;
                            this.refreshBuffs();
                        }
                    }
                    // The second buff follows the same pattern with buffBValue and buffBTimer.
                    if (this.player.stats.buffBValue != 0 && this.player.stats.buffBTimer != 0) {
                        this.player.stats.buffBTimer--;
                        if (this.player.stats.buffBTimer == 0) {
                            this.player.stats.buffBValue = 0;
                            this.player.stats.buffBTimer = 0;
                            this.refreshBuffs();
                        }
                    }
                    // Expiry times are compared against the time elapsed since playTimeStart; once
                    // that elapsed time reaches the stored value it is cleared, and 0 means no
                    // expiry.
                    if (this.player.stats.expBoost != 0L && this.player.stats.expBoost - (System.currentTimeMillis() - this.playTimeStart) <= 0L) {
                        this.player.stats.expBoost = 0L;
                    }
                    if (this.player.stats.dropBoostTime != 0L && this.player.stats.dropBoostTime - (System.currentTimeMillis() - this.playTimeStart) <= 0L) {
                        this.player.stats.dropBoostTime = 0L;
                    }
                    // The rest bonus from event 103 counts down from 6000 frames and has no action
                    // when it reaches zero.
                    if (this.player.restBonusTimer != 0) {
                        this.player.restBonusTimer--;
                    }
                }

                if (8 != this.state) {
                    
                    // Each skill buff timer calls drawStatus when it reaches 0, so the doubling in
                    // computeStats ends: hp for health, attack for power and speed for guard.
                    if ((this.player).healthBuffTimer != 0) {
                        this.player.healthBuffTimer--;
                        if (this.player.healthBuffTimer == 0) {
                            this.player.game.drawStatus();
                        }
                    }
                    if ((this.player).powerBuffTimer != 0) {
                        this.player.powerBuffTimer--;
                        if (this.player.powerBuffTimer == 0) {
                            this.player.game.drawStatus();
                        }
                    }
                    if ((this.player).guardBuffTimer != 0) {
                        this.player.guardBuffTimer--;
                        if (this.player.guardBuffTimer == 0) {
                            this.player.game.drawStatus();
                        }
                    }

                    Hero hero;
                    // Effect timers: while one counts, its state is 2, and at zero its state is 1.
                    // A count that has gone below zero is raised to 0.
                    if ((hero = this.player).game.effects.energyTimer != 0) {
                        hero.game.effects.energyTimer--;
                        if (hero.game.effects.energyTimer < 0) {
                            hero.game.effects.energyTimer = 0;
                        }
                        hero.game.effects.energyState = 2;
                    } else {
                        hero.game.effects.energyState = 1;
                    }
                    // Hotkeys form a 3x2 grid walked as n>>1 and n%2; a slot holding 1000 plus the
                    // skill id mirrors this timer into hotkeyCooldowns, so id 31 pairs with
                    // energyTimer here.
                    for (int n = 0; n < 6; ++n) {
                        if (hero.hotkeys[n >> 1][n % 2] - 1000 == 31) {
                            hero.hotkeyCooldowns[n >> 1][n % 2] = hero.game.effects.energyTimer;
                        }
                    }

                    if ((hero = this.player).game.effects.healthTimer != 0) {
                        hero.game.effects.healthTimer--;
                        if (hero.game.effects.healthTimer < 0) {
                            hero.game.effects.healthTimer = 0;
                        }
                        hero.game.effects.healthState = 2;
                    } else {
                        hero.game.effects.healthState = 1;
                    }
                    // Hotkeys holding skill 6 show healthTimer as their cooldown.
                    for (int n = 0; n < 6; ++n) {
                        if (hero.hotkeys[n >> 1][n % 2] - 1000 == 6) {
                            hero.hotkeyCooldowns[n >> 1][n % 2] = hero.game.effects.healthTimer;
                        }
                    }

                    if ((hero = this.player).game.effects.powerTimer != 0) {
                        hero.game.effects.powerTimer--;
                        if (hero.game.effects.powerTimer < 0) {
                            hero.game.effects.powerTimer = 0;
                        }
                        hero.game.effects.powerState = 2;
                    } else {
                        hero.game.effects.powerState = 1;
                    }
                    // Hotkeys holding skill 19 show powerTimer.
                    for (int n = 0; n < 6; ++n) {
                        if (hero.hotkeys[n >> 1][n % 2] - 1000 == 19) {
                            hero.hotkeyCooldowns[n >> 1][n % 2] = hero.game.effects.powerTimer;
                        }
                    }

                    if ((hero = this.player).game.effects.guardTimer != 0) {
                        hero.game.effects.guardTimer--;
                        if (hero.game.effects.guardTimer < 0) {
                            hero.game.effects.guardTimer = 0;
                        }
                        hero.game.effects.guardState = 2;
                    } else {
                        hero.game.effects.guardState = 1;
                    }
                    // Hotkeys holding skill 9 show guardTimer.
                    for (int n = 0; n < 6; ++n) {
                        if (hero.hotkeys[n >> 1][n % 2] - 1000 == 9) {
                            hero.hotkeyCooldowns[n >> 1][n % 2] = hero.game.effects.guardTimer;
                        }
                    }

                }
            }
            }

            // The repaint is requested outside the lock, and paint draws the frame later.
            this.repaint();
            try {
                // The frame delay is LookupTables.speedIndex*30+10 ms, e.g. a delay of 2 gives 70
                // ms; an interrupt just shortens one frame.
                Thread.sleep(LookupTables.speedIndex * 30 + 10);
            }
            catch (InterruptedException interruptedException) {
            }
        }
    }

    /**
     * Draws value in digit glyphs at the given alpha and returns the total width; n9 is not read.
     * Anchor bit 8 right-aligns from x, bit 1 centres on x, and anything else draws left to right
     * from x.
     */
    public final int drawNumberAlpha(int glyphSet, long value, int digits, int x, int y, int n9, int anchor, int alpha) {
        int max = 0;
        // The digit count is at least the decimal length of value and grows to digits when that is
        // larger, so extra leading positions draw as zero glyphs; a negative value also counts its
        // minus sign here.
        digits = GameDraw.max(digits, new StringBuffer().append(value).toString().length());
        for (int i = 0; i < digits; i++) {
            // Digit i counted from the right: (value % 10^(i+1)) / 10^i, e.g. value=473, i=1 gives
            // 73/10 = 7; glyphSet picks a glyph set of ten images, so index = glyphSet*10 + digit
            // and digitImages (60 slots) allows glyphSet from 0 to 5.
            int glyph = glyphSet * 10 + (int) ((value % powerOf10(10, i + 1)) / powerOf10(10, i));
            // The width adds one spacing pixel per glyph, and the last one is removed below, so
            // three 6-pixel glyphs measure 20.
            max += this.digitImages[glyph].getWidth() + 1;
        }
        --max;
        int width = max;
        // Bit 8 draws right-aligned: digits go right to left from x, starting with the lowest,
        // using anchor 24, and the method returns before the centring or left-to-right paths below
        // run.
        if ((anchor & 8) == 8) {
            int offset = 0;
            for (int j = 0; j < digits; j++) {
                int glyph = 10 * glyphSet + (int) ((value % powerOf10(10, j + 1)) / powerOf10(10, j));
                GameDraw.drawImageAlpha(this.digitImages[glyph], x + offset, y, 24, alpha);
                offset -= this.digitImages[glyph].getWidth() + 1;
            }
            return width;
        }
        // Bit 1 centres the number on x by moving the start left by half the total width, e.g. 23
        // px moves it 11.
        if ((anchor & 1) == 1) {
            x -= max >> 1;
        }
        int offset = 0;
        for (int k = 0; k < digits; k++) {
            // Left-to-right drawing takes the highest digit first: position k maps to
            // 10^(digits-k-1), e.g. digits=3 and k=0 reads the hundreds digit.
            int glyph = 10 * glyphSet + (int) ((value % powerOf10(10, digits - k)) / powerOf10(10, digits - k - 1));
            GameDraw.drawImageAlpha(this.digitImages[glyph], x + offset, y, 20, alpha);
            offset += this.digitImages[glyph].getWidth() + 1;
        }
        return width;

    }

    /**
     * Same layout as drawNumberAlpha, but at full alpha; n9 and alpha are not read.
     */
    public final int drawNumber(int glyphSet, long value, int digits, int x, int y, int n9, int anchor, int alpha) {
        int max = 0;
        // Unlike drawNumberAlpha, the passed digits is ignored and the count is just the length of
        // value (minimum one); glyphs butt together with no spacing pixel and are drawn at full
        // alpha 255.
        digits = GameDraw.max(1, new StringBuffer().append(value).toString().length());
        for (int i = 0; i < digits; i++) {
            int glyph = 10 * glyphSet + (int) ((value % powerOf10(10, i + 1)) / powerOf10(10, i));
            // Glyphs touch, so the width is the plain sum: three 6-pixel glyphs give 18.
            max += this.digitImages[glyph].getWidth();
        }
        int width = max;
        if ((anchor & 8) == 8) {
            int offset = 0;
            for (int j = 0; j < digits; j++) {
                int glyph = 10 * glyphSet + (int) ((value % powerOf10(10, j + 1)) / powerOf10(10, j));
                GameDraw.drawImageAlpha(this.digitImages[glyph], x + offset, y, 24, 255);
                offset -= this.digitImages[glyph].getWidth();
            }
            return width;
        }
        if ((anchor & 1) == 1) {
            x -= max >> 1;
        }
        int offset = 0;
        for (int k = 0; k < digits; k++) {
            int glyph = 10 * glyphSet + (int) ((value % powerOf10(10, digits - k)) / powerOf10(10, digits - k - 1));
            GameDraw.drawImageAlpha(this.digitImages[glyph], x + offset, y, 20, 255);
            offset += this.digitImages[glyph].getWidth();
        }
        return width;

    }

    // Returns 10 raised to the given exponent; the base argument is not used.
    private static int powerOf10(int base, int exponent) {
        // Exponent 0 gives 1, and exponent 3 gives 1000. The loop works in long and casts to int
        // at the end.
        if (exponent == 0) {
            return 1;
        }
        long result = 1L;
        for (int i = 0; i < exponent; i++) {
            result *= 10L;
        }
        return (int) result;
    }

    /**
     * Loads the HUD sprites. uiImages is rebuilt on every call, and digitImages keeps slots
     * already filled. iconImages is a new array each call, so every icon loads again.
     */
    public final void loadImages() {
        this.uiImages = new Image[38];
        this.iconImages = new Image[9];
        int i;
        for (i = 0; i < this.uiImages.length; i++) {
            this.uiImages[i] = GameDraw.loadImage(new StringBuffer().append("UI/ui").append(i).toString());
            // Sprites 14 to 23 go through GameDraw.passImage after loading; every other index
            // keeps the image as loaded.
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
        for (i = 0; i < this.digitImages.length; i++) {
            // Only empty slots are filled, so images already present in digitImages are kept
            // across calls.
            if (this.digitImages[i] == null) {
                // Glyph files are named num0 to num59, matching the index.
                this.digitImages[i] = GameDraw.loadImage(new StringBuffer().append("num").append(i).toString());
            }
        }
        for (i = 0; i < this.iconImages.length; i++) {
            if (this.iconImages[i] == null) {
                this.iconImages[i] = GameDraw.loadImage(new StringBuffer().append("W_ICON/w_icon_").append(i).toString());
            }
        }
    }

    /*
     * The HUD, item slot and hit effect drawing below relies on player, ui, worldMap and the image
     * arrays being set before any draw call.
     */

    static int getIconIndex(int type) {
        // Within each band of 15 ids, the first ten take steps of 7 from 1 and the last five
        // repeat them, so ids 18 and 28 both give 15. Bands 116 to 145 add 3 instead of 1, 146 to
        // 160 all give 47, and 161 to 170 add 5. Id 0 and ids from 171 give 0.
        if (type > 0 && type < 16) return (type - 1) % 10 * 7 + 1;
        if (type >= 16 && type < 31) return (type - 16) % 10 * 7 + 1;
        if (type >= 31 && type < 46) return (type - 31) % 10 * 7 + 1;
        if (type >= 46 && type < 61) return (type - 46) % 10 * 7 + 1;
        if (type >= 61 && type < 76) return (type - 61) % 10 * 7 + 1;
        if (type >= 76 && type < 91) return (type - 76) % 10 * 7 + 1;
        if (type >= 91 && type < 101) return (type - 91) % 10 * 7 + 1;
        if (type >= 101 && type < 116) return (type - 101) % 10 * 7 + 1;
        if (type >= 116 && type < 131) return (type - 116) % 10 * 7 + 3;
        if (type >= 131 && type < 146) return (type - 131) % 10 * 7 + 3;
        if (type >= 146 && type < 161) return 47;
        if (type >= 161 && type < 171) return (type - 161) % 10 * 7 + 5;
        return 0;
    }

    /**
     * Draws the bottom HUD (energy gauge, hotkey tabs, weapon icons and skill slots), the boost
     * and buff timers near the top, the hp bar with its numbers and level, the exp bar and the
     * minimap. It also updates energyTier, displayEnergy and displayHp, so those animations
     * advance only on frames where the HUD is drawn.
     */
    public final void drawHud() {
        // The bottom-left panel is drawn once plain and once transformed at the bottom-right
        // corner, giving a mirrored pair.
        GameDraw.drawImageAlpha(uiImages[2], 0, GameDraw.screenHeight, 36, 255);
        GameDraw.drawRotatedImage(uiImages[2], GameDraw.screenWidth, GameDraw.screenHeight, 2, 40, 255);

        // In state 8 neither energyTier nor displayEnergy is updated, so the gauge stays frozen at
        // its last values.
        if (state != 8) {
            // energy is capped at 450 and split into tiers at 100, 250 and 450; energyTier picks
            // the tier sprites drawn further down.
            if (energy >= 450) {
                energyTier = 3;
                energy = 450;
            } else if (energy >= 250) {
                energyTier = 2;
            } else if (energy >= 100) {
                energyTier = 1;
            } else {
                energyTier = 0;
            }

            // displayEnergy chases energy. A drop of 450 or more skips 250 at once and a drop
            // of 250 or more skips 100, then it falls 4 per frame. A rise is copied straight
            // across.
            if (displayEnergy != energy) {
                // For example, a fall from 450 to 0 takes 250 and then 4 on the first frame,
                // leaving 196. The next frame takes neither jump, since 196 is below 250, and then
                // 4 per frame follows.
                if (displayEnergy - energy >= 450) {
                    displayEnergy -= 250;
                } else if (displayEnergy - energy >= 250) {
                    displayEnergy -= 100;
                }
                if (energy < displayEnergy) {
                    displayEnergy -= 4;
                } else if (energy > displayEnergy) {
                    displayEnergy = energy;
                }
            }
        }

        // The white trail maps displayEnergy up to 100 onto 150 pixels, so 60 gives 90 pixels.
        GameDraw.fillAlphaRect(0xFFFFFF, 45, GameDraw.screenHeight - 16, (displayEnergy < 100 ? displayEnergy : 100) * 150 / 100, 4, 255);

        // Yellow covers the first 100 energy and is drawn only while energy is below 250, as a
        // 4-pixel base with two 1-pixel highlight rows.
        if (energy < 250) {
            GameDraw.fillAlphaRect(0xFFD91F, 45, GameDraw.screenHeight - 16, (energy > 100 ? 100 : energy) * 150 / 100, 4, 255);
            GameDraw.fillAlphaRect(0xFFE460, 45, GameDraw.screenHeight - 14, (energy > 100 ? 100 : energy) * 150 / 100, 1, 255);
            GameDraw.fillAlphaRect(0xFFF8D9, 45, GameDraw.screenHeight - 15, (energy > 100 ? 100 : energy) * 150 / 100, 1, 255);
        }
        if (energy >= 100) {
            int blueEnergy;
            // Each tier covers the full 150 pixels over its own range: 0-100 yellow, 100-250 blue
            // and 250-450 red. Later tiers are drawn over earlier ones. For example energy =
            // 175 gives a blue width of 75 * 150 / 150 = 75.
            GameDraw.fillAlphaRect(0x1F44FF, 45, GameDraw.screenHeight - 16, ((blueEnergy = energy > 250 ? 200 : energy - 100) * 150 / (energy > 250 ? 200 : 150)), 4, 255);
            // Above 250 the blue width uses 200 over 200, so blue runs full width under the red.
            GameDraw.fillAlphaRect(0x607AFF, 45, GameDraw.screenHeight - 14, (blueEnergy * 150 / (energy > 250 ? 200 : 150)), 1, 255);
            GameDraw.fillAlphaRect(0xACBAFF, 45, GameDraw.screenHeight - 15, (blueEnergy * 150 / (energy > 250 ? 200 : 150)), 1, 255);
        }
        if (energy >= 250) {
            int redEnergy;
            // Red fills 150 pixels over energy 250 to 450: energy 350 gives 100 * 150 / 200 = 75.
            GameDraw.fillAlphaRect(0xFF0000, 45, GameDraw.screenHeight - 16, ((redEnergy = energy - 250) * 150 / 200), 4, 255);
            GameDraw.fillAlphaRect(0xFF4A00, 45, GameDraw.screenHeight - 14, (redEnergy * 150 / 200), 1, 255);
            GameDraw.fillAlphaRect(0xFF8700, 45, GameDraw.screenHeight - 15, (redEnergy * 150 / 200), 1, 255);
        }

        GameDraw.drawImageAlpha(uiImages[3], GameDraw.centerX - 12, GameDraw.screenHeight - 40, 20, 255);

        // With any tier, the gauge centre animates: uiImages 4 to 7 cycle with framePhase, and the
        // tier picks one of images 8 to 10 and one of 11 to 13.
        if (energyTier > 0) {
            GameDraw.drawImageAlpha(uiImages[4 + GameDraw.framePhase], GameDraw.centerX - 11, GameDraw.screenHeight - 39, 20, 255);
            GameDraw.drawImageAlpha(uiImages[8 + energyTier - 1], GameDraw.centerX - 8, GameDraw.screenHeight - 36, 20, 255);
            GameDraw.drawImageAlpha(uiImages[11 + energyTier - 1], GameDraw.centerX, GameDraw.screenHeight - 28, 3, 255);
            GameDraw.drawImageAlpha(uiImages[14], GameDraw.centerX - 9, GameDraw.screenHeight - 37, 20, 255);
            // frameCount % 7 runs a seven-step pulse that adds overlay sprites 1, 2, 3, 2 and 1 at
            // once over steps 1 to 5; steps 0 and 6 add none.
            if (GameDraw.frameCount % 7 == 1 || GameDraw.frameCount % 7 == 5) {
                GameDraw.drawImageAlpha(uiImages[15 + (energyTier - 1) * 3], GameDraw.centerX, GameDraw.screenHeight - 28, 3, 255);
            } else if (GameDraw.frameCount % 7 == 2 || GameDraw.frameCount % 7 == 4) {
                GameDraw.drawImageAlpha(uiImages[15 + (energyTier - 1) * 3], GameDraw.centerX, GameDraw.screenHeight - 28, 3, 255);
                GameDraw.drawImageAlpha(uiImages[16 + (energyTier - 1) * 3], GameDraw.centerX, GameDraw.screenHeight - 28, 3, 255);
            } else if (GameDraw.frameCount % 7 == 3) {
                GameDraw.drawImageAlpha(uiImages[15 + (energyTier - 1) * 3], GameDraw.centerX, GameDraw.screenHeight - 28, 3, 255);
                GameDraw.drawImageAlpha(uiImages[16 + (energyTier - 1) * 3], GameDraw.centerX, GameDraw.screenHeight - 28, 3, 255);
                GameDraw.drawImageAlpha(uiImages[17 + (energyTier - 1) * 3], GameDraw.centerX, GameDraw.screenHeight - 28, 3, 255);
            }
        }

        // Hotkey row tabs. The rows not selected draw uiImages 30, 32 or 34, and the selected
        // row's lit tab (29, 31 or 33) is drawn later, one pixel higher.
        GameDraw.drawImageAlpha(uiImages[35], 1, GameDraw.screenHeight - 40, 20, 255);
        GameDraw.drawImageAlpha(uiImages[35], GameDraw.screenWidth - 1, GameDraw.screenHeight - 40, 24, 255);
        if (player.hotkeyIndex != 0) {
            GameDraw.drawImageAlpha(uiImages[30], 1, GameDraw.screenHeight - 33, 20, 255);
            GameDraw.drawImageAlpha(uiImages[30], GameDraw.screenWidth - 16, GameDraw.screenHeight - 33, 24, 255);
        }
        if (player.hotkeyIndex != 1) {
            GameDraw.drawImageAlpha(uiImages[32], 8, GameDraw.screenHeight - 33, 20, 255);
            GameDraw.drawImageAlpha(uiImages[32], GameDraw.screenWidth - 8, GameDraw.screenHeight - 33, 24, 255);
        }
        if (player.hotkeyIndex != 2) {
            GameDraw.drawImageAlpha(uiImages[34], 16, GameDraw.screenHeight - 33, 20, 255);
            GameDraw.drawImageAlpha(uiImages[34], GameDraw.screenWidth - 1, GameDraw.screenHeight - 33, 24, 255);
        }
        GameDraw.drawImageAlpha(uiImages[28], 1, GameDraw.screenHeight - 25, 20, 255);
        GameDraw.drawImageAlpha(uiImages[28], GameDraw.screenWidth - 1, GameDraw.screenHeight - 25, 24, 255);
        // The weapon icon is drawn only when weaponType is 0 or more, and the offhand icon only
        // when offhandType is.
        if (player.weaponType >= 0) {
            GameDraw.drawImageAlpha(iconImages[player.weaponType], 33, GameDraw.screenHeight - 23, 3, 255);
        }
        if (player.offhandType >= 0) {
            GameDraw.drawImageAlpha(iconImages[player.offhandType + 6], GameDraw.screenWidth - 34, GameDraw.screenHeight - 23, 3, 255);
        }
        // With energy, the side lights flash: framePhase 2 and 3 pick the second image of each
        // pair.
        if (energyTier > 0) {
            GameDraw.drawImageAlpha(uiImages[24 + (GameDraw.framePhase > 1 ? 1 : 0)], 38, GameDraw.screenHeight - 27, 20, 255);
        } else {
            GameDraw.drawImageAlpha(uiImages[24], 38, GameDraw.screenHeight - 27, 20, 255);
        }
        if (energyTier > 0) {
            GameDraw.drawImageAlpha(uiImages[26 + (GameDraw.framePhase > 1 ? 1 : 0)], GameDraw.screenWidth - 48, GameDraw.screenHeight - 27, 20, 255);
        } else {
            GameDraw.drawImageAlpha(uiImages[26], GameDraw.screenWidth - 48, GameDraw.screenHeight - 27, 20, 255);
        }

        int boostCount = 0;
        if (player.stats.expBoost != 0L) {
            // Remaining time in seconds is the stored end value minus the time since playTimeStart.
            // Above 36000 seconds it is shown in hours, and above 999 seconds in minutes, so the
            // number stays at three digits or fewer; the frame icon marks which unit is shown.
            int timeValue = (int) ((player.stats.expBoost - (System.currentTimeMillis() - playTimeStart)) / 1000L);
            int timeUnit = 0;
            if (timeValue > 36000) {
                timeValue /= 3600;
                timeUnit = 2;
            } else if (timeValue > 999) {
                timeValue /= 60;
                timeUnit = 1;
            }
            if (effectImages[0] == null) {
                effectImages[0] = GameDraw.loadImage("NetShop/netshop_0");
            }
            GameDraw.drawImageAlpha(effectImages[0], 2, 36, 20, 255);
            // drawNumber returns the number's width, so the unit mark is drawn right after the
            // digits.
            int len = drawNumber(2, timeValue, 1, 2, 33, 1, 20, 255);
            if (timeUnit == 1) {
                drawFrameIcon(len - 1 + 2);
            }
            if (timeUnit == 2) {
                drawFrameIconSmall(len - 1 + 2);
            }
            boostCount++;
        }
        // The drop boost sits 22 pixels right of the exp boost when both run, and takes the exp
        // boost's place when it runs alone.
        if (player.stats.dropBoostTime != 0L) {
            int timeValue2 = (int) ((player.stats.dropBoostTime - (System.currentTimeMillis() - playTimeStart)) / 1000L);
            int timeUnit2 = 0;
            if (timeValue2 > 36000) {
                timeValue2 /= 3600;
                timeUnit2 = 2;
            } else if (timeValue2 > 999) {
                timeValue2 /= 60;
                timeUnit2 = 1;
            }
            if (effectImages[1] == null) {
                effectImages[1] = GameDraw.loadImage("NetShop/netshop_1");
            }
            GameDraw.drawImageAlpha(effectImages[1], 2 + boostCount * 22, 36, 20, 255);
            int len = drawNumber(2, timeValue2, 1, 2 + boostCount * 22, 33, 1, 20, 255);
            if (timeUnit2 == 1) {
                drawFrameIcon(-1 + boostCount * 22 + len + 2);
            }
            if (timeUnit2 == 2) {
                drawFrameIconSmall(-1 + boostCount * 22 + len + 2);
            }
        }
        // Buff icons run from screenWidth - 75 leftward, 20 pixels apart, in the order rest, food,
        // health, power and guard. Each one shows its timer divided by 10.
        int index = 0;
        if (player.restBonusTimer != 0) {
            if (buffIcons[0] == null) {
                buffIcons[0] = GameDraw.loadImage("BuffIcon/bufficon_0");
            }
            GameDraw.drawImageAlpha(buffIcons[0], GameDraw.screenWidth - 75 + 9, 45, 3, 255);
            drawNumberAlpha(2, player.restBonusTimer / 10, 1, GameDraw.screenWidth - 74, 33, 1, 20, 255);
            ++index;
        }
        if (player.stats.bonusLevel != 0) {
            // bonusLevel is itemId - 215 for the food eaten, so the icon is that food's own item
            // sprite.
            if (itemImages[216 + player.stats.bonusLevel - 1] == null) {
                itemImages[216 + player.stats.bonusLevel - 1] = GameDraw.loadImage("Item/item_" + (216 + player.stats.bonusLevel - 1));
            }
            GameDraw.drawImageAlpha(itemImages[216 + player.stats.bonusLevel - 1], GameDraw.screenWidth - 75 - index * 20, 36, 20, 255);
            drawNumberAlpha(2, player.stats.buffATimer / 10, 1, GameDraw.screenWidth - 74 - index * 20, 33, 1, 20, 255);
            ++index;
        }
        if (player.healthBuffTimer != 0) {
            if (ui.skillIcons[6] == null) {
                ui.skillIcons[6] = GameDraw.loadImage("SKILLICON/skill_icon_6");
            }
            GameDraw.drawImageAlpha(ui.skillIcons[6], GameDraw.screenWidth - 75 - index * 20, 36, 20, 255);
            drawNumberAlpha(2, player.healthBuffTimer / 10, 1, GameDraw.screenWidth - 74 - index * 20, 33, 1, 20, 255);
            ++index;
        }
        if (player.powerBuffTimer != 0) {
            if (ui.skillIcons[19] == null) {
                ui.skillIcons[19] = GameDraw.loadImage("SKILLICON/skill_icon_19");
            }
            GameDraw.drawImageAlpha(ui.skillIcons[19], GameDraw.screenWidth - 75 - index * 20, 36, 20, 255);
            drawNumberAlpha(2, player.powerBuffTimer / 10, 1, GameDraw.screenWidth - 74 - index * 20, 33, 1, 20, 255);
            ++index;
        }
        if (player.guardBuffTimer != 0) {
            if (ui.skillIcons[9] == null) {
                ui.skillIcons[9] = GameDraw.loadImage("SKILLICON/skill_icon_9");
            }
            GameDraw.drawImageAlpha(ui.skillIcons[9], GameDraw.screenWidth - 75 - index * 20, 36, 20, 255);
            drawNumberAlpha(2, player.guardBuffTimer / 10, 1, GameDraw.screenWidth - 74 - index * 20, 33, 1, 20, 255);
        }

        // Hotkey slots for the selected row, with cooldowns and counts.
        drawSkillSlots();

        GameDraw.drawImageAlpha(uiImages[36], 3, GameDraw.screenHeight - 23, 20, 255);
        GameDraw.drawImageAlpha(uiImages[37], GameDraw.screenWidth - 11, GameDraw.screenHeight - 23, 20, 255);

        if (player.hotkeyIndex == 0) {
            GameDraw.drawImageAlpha(uiImages[29], 1, GameDraw.screenHeight - 34, 20, 255);
            GameDraw.drawImageAlpha(uiImages[29], GameDraw.screenWidth - 16, GameDraw.screenHeight - 34, 24, 255);
        }
        if (player.hotkeyIndex == 1) {
            GameDraw.drawImageAlpha(uiImages[31], 8, GameDraw.screenHeight - 34, 20, 255);
            GameDraw.drawImageAlpha(uiImages[31], GameDraw.screenWidth - 8, GameDraw.screenHeight - 34, 24, 255);
        }
        if (player.hotkeyIndex == 2) {
            GameDraw.drawImageAlpha(uiImages[33], 16, GameDraw.screenHeight - 34, 20, 255);
            GameDraw.drawImageAlpha(uiImages[33], GameDraw.screenWidth - 1, GameDraw.screenHeight - 34, 24, 255);
        }

        // Hp bar track, 150 pixels wide, with a 1-pixel highlight row.
        GameDraw.fillAlphaRect(0xC23800, 29, 8, 150, 5, 255);
        GameDraw.fillAlphaRect(0xE68C67, 29, 8, 150, 1, 255);

        // displayHp follows hp. A rise starts moving at once, and a drop waits four frames. Each
        // step closes a third of the gap, or 1 when the gap is under 3, so 90 toward 60 goes 80,
        // 74, 70, 67 and on.
        if (displayHp != player.stats.hp) {
            if (hpDelayFrames > 3 || player.stats.hp - displayHp > 0) {
                int healthDiff;
                if (GameDraw.abs(healthDiff = player.stats.hp - displayHp) < 3) {
                    displayHp += healthDiff < 0 ? -1 : 1;
                } else {
                    displayHp += (player.stats.hp - displayHp) / 3;
                }
            } else {
                ++hpDelayFrames;
            }
            // The lower of the two values fills orange, and the stretch up to the higher one is
            // white.
            int filledWidth = GameDraw.min(displayHp, player.stats.hp) * 150 / player.stats.maxHp;
            int emptyWidth = GameDraw.max(displayHp, player.stats.hp) * 150 / player.stats.maxHp - filledWidth;
            GameDraw.fillAlphaRect(0xF9B647, 29, 8, filledWidth, 5, 255);
            GameDraw.fillAlphaRect(0xFFE3B4, 29, 8, filledWidth, 1, 255);
            GameDraw.fillAlphaRect(0xFFFFFF, filledWidth + 29, 8, emptyWidth, 5, 255);
            GameDraw.fillAlphaRect(0xFFFFFF, filledWidth + 29, 8, emptyWidth, 1, 255);
        } else {
            hpDelayFrames = 0;
            int hpWidth = player.stats.hp * 150 / player.stats.maxHp;
            // A nonzero hp never shows as an empty bar.
            if (hpWidth == 0) {
                if (player.stats.hp != 0) {
                    hpWidth = 1;
                }
            }
            GameDraw.fillAlphaRect(0xF9B647, 29, 8, hpWidth, 5, 255);
            GameDraw.fillAlphaRect(0xFFE3B4, 29, 8, hpWidth, 1, 255);
        }

        GameDraw.drawImageAlpha(uiImages[0], 0, 0, 20, 255);
        // Hp is right-aligned before the slash image at x 123, max hp is left-aligned after it,
        // and the level is centred at x 16.
        drawNumberAlpha(0, player.stats.hp, 1, 113, 18, 1, 8, 255);
        GameDraw.drawImageAlpha(uiImages[1], 123, 18, 24, 255);
        drawNumberAlpha(0, player.stats.maxHp, 1, 123, 18, 1, 4, 255);
        drawNumber(0, player.stats.level, 1, 16, 10, 1, 1, 255);

        // Exp bar: progress through the current level in whole percent, scaled to 184 pixels. From
        // 100 to 300 with exp 200 it is 50 percent, or 92 pixels.
        int expBar = GameDraw.max(0, (int) ((player.stats.exp - player.expForLevel(player.stats.level - 1)) * 100L / (player.expForLevel(player.stats.level) - player.expForLevel(player.stats.level - 1))) * 184 / 100);
        GameDraw.fillAlphaRect(0x4E9F24, 28, GameDraw.screenHeight - 6, expBar, 3, 255);
        GameDraw.fillAlphaRect(0x8ED968, 28, GameDraw.screenHeight - 6, expBar, 1, 255);
        worldMap.drawMinimap();

        // The stat-point badge sits 10 pixels lower when there is no skill-point badge above it.
        if (player.newStatPoints) {
            if (background == null) {
                background = GameDraw.loadImage("UI/w_ui_25");
            }
            GameDraw.drawImageAlpha(background, 2, GameDraw.screenHeight - 48 + (player.newSkillPoints ? 0 : 10) - 3, 36, 255);
        }
        if (player.newSkillPoints) {
            if (backgroundImage == null) {
                backgroundImage = GameDraw.loadImage("UI/w_ui_21");
            }
            GameDraw.drawImageAlpha(backgroundImage, 2, GameDraw.screenHeight - 38 - 3, 36, 255);
        }
    }

    /**
     * Advances a four-step hit effect held in hitStage[0]. Step 0 picks a random spot near the
     * target, within a quarter of the shape's width and height either way. Step 1 moves the spot
     * sideways and up. Step 2 nudges it and falls through to share step 3's sprite. After step 3
     * the state becomes -1.
     */
    public final void drawAnimation(int targetX, int targetY, RotatingBlock effectData, int direction, byte[] hitStage, int[] posX, int[] posY) {
        int w = effectData.getBoxWidth(0);
        int h = effectData.getBoxHeight(0);
        // The offset is randomInt(w >> 1) minus w >> 2, so with w 40 it starts at -10 and spans
        // about half the width.
        int randomX = GameDraw.randomInt(w >> 1) - (w >> 2);
        int randomY = GameDraw.randomInt(h >> 1) - (h >> 2);
        int imgIndex = 0;
        switch (hitStage[0]) {
            case 0:
                imgIndex = 0;
                posX[0] = targetX + randomX;
                // Step 0 starts from the box's vertical middle, shifted by getBoxY(0).
                posY[0] = targetY + (h >> 1) + randomY + effectData.getBoxY(0);
                break;
            case 1:
                // Direction 0 drifts right and any other value drifts left.
                posX[0] += direction != 0 ? -5 : 5;
                posY[0] -= 4;
                imgIndex = 1;
                break;
            case 2:
                posX[0] += direction != 0 ? 1 : -1;
            case 3:
                imgIndex = 2;
                break;
        }
        // The frame is drawn at the stored spot with anchor 3.
        GameDraw.drawRotatedImage(images[imgIndex], posX[0], posY[0], 0, 3, 255);
        ++hitStage[0];
        if (hitStage[0] > 3) {
            hitStage[0] = -1;
        }
    }

    /**
     * Level needed to use an item. The category picks the offset in the 7-level step, and subIndex
     * picks the step; categories 9 to 11 count from subIndex 1. Any other category needs level 0.
     */
    static int getRequiredLevel(ActorState item) {
        // Examples: category 1 with subIndex 2 needs level 15, category 9 with subIndex 3 needs
        // 17, and category 12 with subIndex 1 needs 12.
        if (item.category > 0 && item.category <= 8) return item.subIndex * 7 + 1;
        if (item.category == 9) return (item.subIndex - 1) * 7 + 3;
        if (item.category == 11) return (item.subIndex - 1) * 7 + 3;
        if (item.category == 10) return (item.subIndex - 1) * 7 + 5;
        if (item.category == 12) return item.subIndex * 7 + 5;
        return 0;
    }

    /**
     * Draws an item icon centred on x, y with its quality frame, socket dots and refine number. It
     * adds an equipped mark when showMark is set and a red wash when the hero's level is too low.
     */
    final void drawItem(ActorState item, int x, int y, int showMark) {
        // An item with a nonzero lane shows only the icon of item 235 + lane, with no frame or
        // marks.
        if (item.lane != 0) {
            if (itemImages[236 + item.lane - 1] == null) {
                itemImages[236 + item.lane - 1] = GameDraw.loadImage("Item/item_" + (236 + item.lane - 1));
            }
            GameDraw.drawImageAlpha(itemImages[236 + item.lane - 1], x, y, 3, 255);
            return;
        }
        // barColors is indexed by statCount, so statCount must lie between 0 and 5; statCount 0
        // draws no frame.
        if (item.category > 0 && item.category <= 12 && item.statCount != 0) {
            // The frame is two rings and a fill from barColors[statCount], at 16, 14 and 12 pixels
            // square.
            GameDraw.drawRectFrame(barColors[item.statCount][0], x - 8, y - 8, 16, 16, 255);
            GameDraw.drawRectFrame(barColors[item.statCount][1], x - 7, y - 7, 14, 14, 255);
            GameDraw.fillAlphaRect(barColors[item.statCount][2], x - 6, y - 6, 12, 12, 255);
        }
        // Within each block of 15 item types the first 10 keep their sprite, the rest use every other one
        int iconIdx = item.itemId;
        // Same band mapping as drawItemIcon: itemId 14 gives offset 13, then (3 << 1) + 1 = 7,
        // plus 1 = 8. Ids 91 to 100 and ids outside the bands keep their own id as the index.
        if (item.itemId > 0 && item.itemId < 16) {
            if ((iconIdx = item.itemId - 1) >= 10) {
                iconIdx = (iconIdx - 10 << 1) + 1;
            }
            iconIdx++;
        } else if (item.itemId >= 16 && item.itemId < 31) {
            if ((iconIdx = item.itemId - 16) >= 10) {
                iconIdx = (iconIdx - 10 << 1) + 1;
            }
            iconIdx += 16;
        } else if (item.itemId >= 31 && item.itemId < 46) {
            if ((iconIdx = item.itemId - 31) >= 10) {
                iconIdx = (iconIdx - 10 << 1) + 1;
            }
            iconIdx += 31;
        } else if (item.itemId >= 46 && item.itemId < 61) {
            if ((iconIdx = item.itemId - 46) >= 10) {
                iconIdx = (iconIdx - 10 << 1) + 1;
            }
            iconIdx += 46;
        } else if (item.itemId >= 61 && item.itemId < 76) {
            if ((iconIdx = item.itemId - 61) >= 10) {
                iconIdx = (iconIdx - 10 << 1) + 1;
            }
            iconIdx += 61;
        } else if (item.itemId >= 76 && item.itemId < 91) {
            if ((iconIdx = item.itemId - 76) >= 10) {
                iconIdx = (iconIdx - 10 << 1) + 1;
            }
            iconIdx += 76;
        } else if (item.itemId >= 101 && item.itemId < 116) {
            if ((iconIdx = item.itemId - 101) >= 10) {
                iconIdx = (iconIdx - 10 << 1) + 1;
            }
            iconIdx += 101;
        } else if (item.itemId >= 116 && item.itemId < 131) {
            if ((iconIdx = item.itemId - 116) >= 10) {
                iconIdx = (iconIdx - 10 << 1) + 1;
            }
            iconIdx += 116;
        } else if (item.itemId >= 131 && item.itemId < 146) {
            if ((iconIdx = item.itemId - 131) >= 10) {
                iconIdx = (iconIdx - 10 << 1) + 1;
            }
            iconIdx += 131;
        } else if (item.itemId >= 146 && item.itemId < 161) {
            if ((iconIdx = item.itemId - 146) >= 10) {
                iconIdx = (iconIdx - 10 << 1) + 1;
            }
            iconIdx += 146;
        }
        if (itemImages[iconIdx] == null) {
            itemImages[iconIdx] = GameDraw.loadImage("Item/item_" + iconIdx);
        }
        GameDraw.drawImageAlpha(itemImages[iconIdx], x, y, 3, 255);
        if (item.category > 0 && item.category <= 12) {
            // Socket dots are a 5-pixel black square, green inside for an open socket (0) and red
            // for a filled one. The second dot is 5 pixels right of the first.
            if (item.sockets[0] != -1) {
                GameDraw.fillAlphaRect(0x000000, x - 9, y + 4, 5, 5, 255);
                if (item.sockets[0] == 0) {
                    GameDraw.fillAlphaRect(0x20AF20, x - 8, y + 5, 3, 3, 255);
                } else {
                    GameDraw.fillAlphaRect(0xAF2020, x - 8, y + 5, 3, 3, 255);
                }
            }
            if (item.sockets[1] != -1) {
                GameDraw.fillAlphaRect(0x000000, x - 9 + 5, y + 4, 5, 5, 255);
                if (item.sockets[1] == 0) {
                    GameDraw.fillAlphaRect(0x20AF20, x - 8 + 5, y + 5, 3, 3, 255);
                } else {
                    GameDraw.fillAlphaRect(0xAF2020, x - 8 + 5, y + 5, 3, 3, 255);
                }
            }
            if (item.refineLevel != 0) {
                // The refine level is right-aligned at x + 9.
                drawNumberAlpha(2, item.refineLevel, 1, x + 9, y + 2, 1, 24, 255);
            }
        }
        // The equipped mark is a 5 by 7 black box at the top right with white strokes inside.
        if (showMark != 0) {
            GameDraw.fillAlphaRect(0x000000, x + 4, y - 9, 5, 7, 255);
            GameDraw.drawVLine(0xFFFFFF, x + 5, y - 8, y - 4, 255);
            GameDraw.drawHLine(0xFFFFFF, x + 5, x + 7, y - 8, 255);
            GameDraw.drawHLine(0xFFFFFF, x + 5, x + 7, y - 6, 255);
            GameDraw.drawHLine(0xFFFFFF, x + 5, x + 7, y - 4, 255);
        }
        // A red wash at alpha 64 covers an item the hero's level is too low to use.
        if (player.stats.level < getRequiredLevel(item)) {
            GameDraw.fillAlphaRect(0xFF0000, x - 9, y - 9, 18, 18, 64);
        }
    }

    /**
     * Recomputes the hero's stats from the six equipped items. The run loop's buff timers call
     * this through player.game, and refreshBuffs calls it directly.
     */
    final void drawStatus() {
        computeStats(player.weaponItem, player.offhandItem, player.helmetItem, player.armorItem, player.legsItem, player.accessoryItem, player.stats);
    }

    // ═════════════════════════════════════════════════════════════════════════════
    //  computeStats — sums the stat bonuses of the six equipped items into stats
    //  and the player's derived values
    // ═════════════════════════════════════════════════════════════════════════════
    final void computeStats(ActorState weapon, ActorState offhand, ActorState helmet, ActorState armor, ActorState legs, ActorState accessory, Stats stats) {
        // level is rebuilt from zero on each call, because the sums and skill bonuses below add to
        // it; without this, repeated calls would stack.
        if (weapon != null) {
            weapon.level = 0;
        }
        if (offhand != null) {
            offhand.level = 0;
        }
        if (helmet != null) {
            helmet.level = 0;
        }
        if (armor != null) {
            armor.level = 0;
        }
        if (legs != null) {
            legs.level = 0;
        }
        if (accessory != null) {
            accessory.level = 0;
        }
        // Each equipped item with a nonzero category starts its level from itemPower.
        if (weapon != null && weapon.category != 0) {
            weapon.level += itemPower(weapon);
        }
        if (offhand != null && offhand.category != 0) {
            offhand.level += itemPower(offhand);
        }
        if (helmet != null && helmet.category != 0) {
            helmet.level += itemPower(helmet);
        }
        if (armor != null && armor.category != 0) {
            armor.level += itemPower(armor);
        }
        if (legs != null && legs.category != 0) {
            legs.level += itemPower(legs);
        }
        if (accessory != null && accessory.category != 0) {
            // The accessory gets baseValue * 10 rather than itemPower, so its refineLevel and
            // type-6 effects never raise its level.
            accessory.level += accessory.baseValue * 10;
        }
        // Effect types map to sums: 1 hpBonus, 2 attackBonus, 3 speedBonus, 4 defenseBonus, 5
        // rageBonus, 7 hitBonus, 8 evasionBonus, 9 critRate in tens, 10 hpExtra, 11 attackExtra
        // and 12 defenseExtra. Type 6 is read only by itemPower, and items of category 0 add
        // nothing.
        stats.hpBonus = 0;
        if (weapon != null && weapon.category != 0) {
            stats.hpBonus += sumEffect(weapon, 1);
        }
        if (offhand != null && offhand.category != 0) {
            stats.hpBonus += sumEffect(offhand, 1);
        }
        if (helmet != null && helmet.category != 0) {
            stats.hpBonus += sumEffect(helmet, 1);
        }
        if (armor != null && armor.category != 0) {
            stats.hpBonus += sumEffect(armor, 1);
        }
        if (legs != null && legs.category != 0) {
            stats.hpBonus += sumEffect(legs, 1);
        }
        if (accessory != null && accessory.category != 0) {
            stats.hpBonus += sumEffect(accessory, 1);
        }
        stats.hpBonus = stats.hpBonus;
        stats.attackBonus = 0;
        if (weapon != null && weapon.category != 0) {
            stats.attackBonus += sumEffect(weapon, 2);
        }
        if (offhand != null && offhand.category != 0) {
            stats.attackBonus += sumEffect(offhand, 2);
        }
        if (helmet != null && helmet.category != 0) {
            stats.attackBonus += sumEffect(helmet, 2);
        }
        if (armor != null && armor.category != 0) {
            stats.attackBonus += sumEffect(armor, 2);
        }
        if (legs != null && legs.category != 0) {
            stats.attackBonus += sumEffect(legs, 2);
        }
        if (accessory != null && accessory.category != 0) {
            stats.attackBonus += sumEffect(accessory, 2);
        }
        stats.speedBonus = 0;
        if (weapon != null && weapon.category != 0) {
            stats.speedBonus += sumEffect(weapon, 3);
        }
        if (offhand != null && offhand.category != 0) {
            stats.speedBonus += sumEffect(offhand, 3);
        }
        if (helmet != null && helmet.category != 0) {
            stats.speedBonus += sumEffect(helmet, 3);
        }
        if (armor != null && armor.category != 0) {
            stats.speedBonus += sumEffect(armor, 3);
        }
        if (legs != null && legs.category != 0) {
            stats.speedBonus += sumEffect(legs, 3);
        }
        if (accessory != null && accessory.category != 0) {
            stats.speedBonus += sumEffect(accessory, 3);
        }
        stats.defenseBonus = 0;
        if (weapon != null && weapon.category != 0) {
            stats.defenseBonus += sumEffect(weapon, 4);
        }
        if (offhand != null && offhand.category != 0) {
            stats.defenseBonus += sumEffect(offhand, 4);
        }
        if (helmet != null && helmet.category != 0) {
            stats.defenseBonus += sumEffect(helmet, 4);
        }
        if (armor != null && armor.category != 0) {
            stats.defenseBonus += sumEffect(armor, 4);
        }
        if (legs != null && legs.category != 0) {
            stats.defenseBonus += sumEffect(legs, 4);
        }
        if (accessory != null && accessory.category != 0) {
            stats.defenseBonus += sumEffect(accessory, 4);
        }
        // rageBonus starts from a base of 5 before item effects are added. The other accumulators
        // start from 0.
        player.rageBonus = 5;
        if (weapon != null && weapon.category != 0) {
            player.rageBonus += sumEffect(weapon, 5);
        }
        if (offhand != null && offhand.category != 0) {
            player.rageBonus += sumEffect(offhand, 5);
        }
        if (helmet != null && helmet.category != 0) {
            player.rageBonus += sumEffect(helmet, 5);
        }
        if (armor != null && armor.category != 0) {
            player.rageBonus += sumEffect(armor, 5);
        }
        if (legs != null && legs.category != 0) {
            player.rageBonus += sumEffect(legs, 5);
        }
        if (accessory != null && accessory.category != 0) {
            player.rageBonus += sumEffect(accessory, 5);
        }
        player.hitBonus = 0;
        if (weapon != null && weapon.category != 0) {
            player.hitBonus += sumEffect(weapon, 7);
        }
        if (offhand != null && offhand.category != 0) {
            player.hitBonus += sumEffect(offhand, 7);
        }
        if (helmet != null && helmet.category != 0) {
            player.hitBonus += sumEffect(helmet, 7);
        }
        if (armor != null && armor.category != 0) {
            player.hitBonus += sumEffect(armor, 7);
        }
        if (legs != null && legs.category != 0) {
            player.hitBonus += sumEffect(legs, 7);
        }
        if (accessory != null && accessory.category != 0) {
            player.hitBonus += sumEffect(accessory, 7);
        }
        player.evasionBonus = 0;
        if (weapon != null && weapon.category != 0) {
            player.evasionBonus += sumEffect(weapon, 8);
        }
        if (offhand != null && offhand.category != 0) {
            player.evasionBonus += sumEffect(offhand, 8);
        }
        if (helmet != null && helmet.category != 0) {
            player.evasionBonus += sumEffect(helmet, 8);
        }
        if (armor != null && armor.category != 0) {
            player.evasionBonus += sumEffect(armor, 8);
        }
        if (legs != null && legs.category != 0) {
            player.evasionBonus += sumEffect(legs, 8);
        }
        if (accessory != null && accessory.category != 0) {
            player.evasionBonus += sumEffect(accessory, 8);
        }
        // critRate starts at 0 and collects the accessory level, type-9 effects times 10, critBuff
        // times 10, skill 18 at 5 per level, and defenseTotal.
        player.critRate = 0;
        // The accessory's level is added here, before the type-9 effects. Since level was already
        // set above, this uses its baseValue * 10.
        if (accessory != null && accessory.category != 0) {
            player.critRate += accessory.level;
        }
        if (weapon != null && weapon.category != 0) {
            player.critRate += sumEffect(weapon, 9) * 10;
        }
        if (offhand != null && offhand.category != 0) {
            player.critRate += sumEffect(offhand, 9) * 10;
        }
        if (helmet != null && helmet.category != 0) {
            player.critRate += sumEffect(helmet, 9) * 10;
        }
        if (armor != null && armor.category != 0) {
            player.critRate += sumEffect(armor, 9) * 10;
        }
        if (legs != null && legs.category != 0) {
            player.critRate += sumEffect(legs, 9) * 10;
        }
        if (accessory != null && accessory.category != 0) {
            player.critRate += sumEffect(accessory, 9) * 10;
        }
        player.critRate += player.critBuff * 10;
        // critBonus restarts at 0, and only socket values 5, 10, 15, 20 and 25 add to it.
        stats.critBonus = 0;
        // Only the first five items pass through addItemStats. The accessory's sockets never reach
        // stats.
        if (weapon != null && weapon.category != 0) {
            addItemStats(stats, weapon);
        }
        if (offhand != null && offhand.category != 0) {
            addItemStats(stats, offhand);
        }
        if (helmet != null && helmet.category != 0) {
            addItemStats(stats, helmet);
        }
        if (armor != null && armor.category != 0) {
            addItemStats(stats, armor);
        }
        if (legs != null && legs.category != 0) {
            addItemStats(stats, legs);
        }
        // i collects the percent bonus of skills 10, 11 and 15 and is applied to the weapon once.
        int i = 0;
        // Skill-level bonuses apply only to the weapon, scaled by its category. With itemPower 50
        // and skillLevels[0] = 2, level rises by 50 * 20 / 100 = 10. These use integer division, so
        // small powers can round the bonus down to 0.
        if (this.player.skillLevels[0] > 0 && weapon != null && weapon.category == 1) {
            weapon.level += (this.itemPower(weapon) * (this.player.skillLevels[0] * 10)) / 100;
        }
        if (this.player.skillLevels[1] > 0 && weapon != null && weapon.category == 3) {
            weapon.level += (this.itemPower(weapon) * (this.player.skillLevels[1] * 10)) / 100;
        }
        // Flags 10, 11 and 15 add up into one percentage that is applied once below. With flag 10
        // = 1 and flag 15 = 2 on category 2, i = 10 + 6 = 16%.
        if (this.player.skillLevels[10] != 0 && weapon != null && weapon.category == 2) {
            i = 0 + (this.player.skillLevels[10] * 10);
        }
        if (this.player.skillLevels[11] != 0 && weapon != null && weapon.category == 4) {
            i += this.player.skillLevels[11] * 10;
        }
        if (this.player.skillLevels[15] != 0 && weapon != null && (weapon.category == 2 || weapon.category == 4 || weapon.category == 5)) {
            i += this.player.skillLevels[15] * 3;
        }
        if (i != 0) {
            weapon.level += (this.itemPower(weapon) * i) / 100;
        }
        // The extras restart at 0. The weapon level goes to attack and the armour levels to
        // defense, and effect types 10 to 12 add on top.
        stats.hpExtra = 0;
        stats.attackExtra = 0;
        stats.defenseExtra = 0;
        if (weapon != null && weapon.category != 0) {
            stats.attackExtra += weapon.level;
        }
        // The offhand item adds to defenseExtra only when its category is 8. The other slots only
        // need a non-zero category.
        if (offhand != null && offhand.category == 8) {
            stats.defenseExtra += offhand.level;
        }
        if (helmet != null && helmet.category != 0) {
            stats.defenseExtra += helmet.level;
        }
        if (armor != null && armor.category != 0) {
            stats.defenseExtra += armor.level;
        }
        if (legs != null && legs.category != 0) {
            stats.defenseExtra += legs.level;
        }
        if (weapon != null && weapon.category != 0) {
            stats.hpExtra += sumEffect(weapon, 10);
        }
        if (offhand != null && offhand.category != 0) {
            stats.hpExtra += sumEffect(offhand, 10);
        }
        if (helmet != null && helmet.category != 0) {
            stats.hpExtra += sumEffect(helmet, 10);
        }
        if (armor != null && armor.category != 0) {
            stats.hpExtra += sumEffect(armor, 10);
        }
        if (legs != null && legs.category != 0) {
            stats.hpExtra += sumEffect(legs, 10);
        }
        if (accessory != null && accessory.category != 0) {
            stats.hpExtra += sumEffect(accessory, 10);
        }
        if (weapon != null && weapon.category != 0) {
            stats.attackExtra += sumEffect(weapon, 11);
        }
        if (offhand != null && offhand.category != 0) {
            stats.attackExtra += sumEffect(offhand, 11);
        }
        if (helmet != null && helmet.category != 0) {
            stats.attackExtra += sumEffect(helmet, 11);
        }
        if (armor != null && armor.category != 0) {
            stats.attackExtra += sumEffect(armor, 11);
        }
        if (legs != null && legs.category != 0) {
            stats.attackExtra += sumEffect(legs, 11);
        }
        if (accessory != null && accessory.category != 0) {
            stats.attackExtra += sumEffect(accessory, 11);
        }
        if (weapon != null && weapon.category != 0) {
            stats.defenseExtra += sumEffect(weapon, 12);
        }
        if (offhand != null && offhand.category != 0) {
            stats.defenseExtra += sumEffect(offhand, 12);
        }
        if (helmet != null && helmet.category != 0) {
            stats.defenseExtra += sumEffect(helmet, 12);
        }
        if (armor != null && armor.category != 0) {
            stats.defenseExtra += sumEffect(armor, 12);
        }
        if (legs != null && legs.category != 0) {
            stats.defenseExtra += sumEffect(legs, 12);
        }
        if (accessory != null && accessory.category != 0) {
            stats.defenseExtra += sumEffect(accessory, 12);
        }
        // Skills 7, 8 and 16 add 3 percent of the base stat per level: agility 50 with skill 7 at
        // level 2 adds 50 * 6 / 100 = 3 speed.
        if (player.skillLevels[7] != 0) {
            stats.speedBonus += (stats.agility * (this.player.skillLevels[7] * 3)) / 100;
        }
        if (this.player.skillLevels[8] != 0) {
            stats.defenseBonus += (stats.defense * (this.player.skillLevels[8] * 3)) / 100;
        }
        if (this.player.skillLevels[16] != 0) {
            stats.attackBonus += (stats.attack * (this.player.skillLevels[16] * 3)) / 100;
        }
        if (this.player.skillLevels[18] != 0) {
            this.player.critRate += this.player.skillLevels[18] * 5;
        }
        // Totals join base and bonus: hp from strength, attack from attack, speed from agility,
        // and defense from defense plus 3.
        stats.hpTotal = stats.strength + stats.hpBonus;
        stats.attackTotal = stats.attack + stats.attackBonus;
        stats.speedTotal = stats.agility + stats.speedBonus;
        // The flat +3 is part of defenseTotal, so it also flows into critRate on the next line.
        stats.defenseTotal = stats.defense + stats.defenseBonus + 3;
        player.critRate += stats.defenseTotal;
        // The hp curve works in thousandths. It starts at 100, and each point from 2 to hpTotal
        // adds 10 minus 0.01 per point, never less than 1. hpTotal 3 gives 100000 + 9980 + 9970 =
        // 119950, so hpStat is 119.
        int i2 = 100000;
        for (int i3 = 2; i3 <= stats.hpTotal; i3++) {
            i2 += GameDraw.max(1000, 10000 - ((i3 * 1000) / 100));
        }
        stats.hpStat = i2 / 1000;
        // The attack curve starts at 15, and each point adds 4 minus i / 120, never less than 1.
        // attackTotal 2 gives 15000 + 3984, so attackStat is 18.
        int i4 = 15000;
        for (int i5 = 2; i5 <= stats.attackTotal; i5++) {
            i4 += GameDraw.max(1000, 4000 - ((i5 * 1000) / 120));
        }
        stats.attackStat = i4 / 1000;
        // The guard buff doubles speedTotal before its curve is applied.
        if (player.guardBuffTimer != 0) {
            stats.speedTotal <<= 1;
        }
        // The speed curve starts at 4, and each point adds 10 minus i / 80, never less than 1.
        // speedTotal 2 gives 4000 + 9975, so speedStat is 13.
        int i6 = 4000;
        for (int i7 = 2; i7 <= stats.speedTotal; i7++) {
            i6 += GameDraw.max(1000, 10000 - ((i7 * 1000) / 80));
        }
        stats.speedStat = i6 / 1000;
        // Skill 5 adds 5 percent of hpStat per level to hpExtra: hpStat 200 at level 2 adds 20.
        if (player.skillLevels[5] != 0) {
            stats.hpExtra += (stats.hpStat * (this.player.skillLevels[5] * 5)) / 100;
        }
        // maxDefense is built from speedStat plus defenseExtra.
        stats.maxHp = stats.hpStat + stats.hpExtra;
        stats.maxAttack = stats.attackStat + stats.attackExtra;
        stats.maxDefense = stats.speedStat + stats.defenseExtra;
        if (weapon != null && weapon.category != 0 && offhand != null && offhand.category != 0 && offhand.category != 8) {
            stats.maxAttack = stats.attackStat + stats.attackExtra;
        }
        if (player.healthBuffTimer != 0) {
            // maxHp is doubled before the clamp below, so current hp may keep the extra.
            // healthBuffHp is added to hp once and then cleared.
            stats.maxHp <<= 1;
            stats.hp += player.healthBuffHp;
            player.healthBuffHp = 0;
        }
        // The power buff doubles maxAttack and the weapon's level.
        if (player.powerBuffTimer != 0) {
            stats.maxAttack <<= 1;
            if (weapon != null) {
                weapon.level <<= 1;
            }
        }
        if (player.rageBuffActive) {
            // rageBuffPercent is a percentage on top of 100. For rageBonus 10 and rageBuffPercent
            // 50, the result is 15.
            player.rageBonus = (player.rageBonus * (100 + player.rageBuffPercent)) / 100;
        }
        // Current hp is capped after every change above, including the health buff's one-time hp.
        if (stats.hp > stats.maxHp) {
            stats.hp = stats.maxHp;
        }
    }

    private int itemPower(ActorState item) {
        // Example: baseValue 30, refineLevel 2 and type-6 effects of 10 give 30 * (100 + 40 + 10) /
        // 100 = 45.
        return (item.baseValue * (100 + (item.refineLevel * 20) + sumEffect(item, 6))) / 100;
    }

    /**
     * Sums statValues across the six effect slots whose type matches. It returns 0 for a null item
     * or when no slot matches.
     */
    private static int sumEffect(ActorState item, int type) {
        int i = 0;
        if (item != null) {
            for (int index = 0; index < 6; index++) {
                if (item.statKinds[index] == type) {
                    i += item.statValues[index];
                }
            }
            return i;
        }
        return i;
    }

    private void addItemStats(Stats stats, ActorState item) {
        // Only two sockets are read. Both -1 and 0 mean no bonus. Values 1 to 25 cycle through
        // five stats, so value mod 5 picks the stat: 1 is hp, 2 is attack, 3 is defense, 4 is
        // speed, 0 is crit. The value also indexes bonusAmounts directly, so bonusAmounts needs at
        // least 26 entries.
        for (int i = 0; i < 2; i++) {
            if (item.sockets[i] != -1 && item.sockets[i] != 0) {
                switch (item.sockets[i]) {
                    case 1:
                    case 6:
                    case 11:
                    case 16:
                    case 21:
                        // For example, socket 17 adds bonusAmounts[17] = 12 to attackBonus, and
                        // socket 15 adds 2 to critBonus.
                        stats.hpBonus += bonusAmounts[item.sockets[i]];
                        break;
                    case 2:
                    case 7:
                    case 12:
                    case 17:
                    case 22:
                        stats.attackBonus += bonusAmounts[item.sockets[i]];
                        break;
                    case 3:
                    case 8:
                    case 13:
                    case 18:
                    case 23:
                        stats.defenseBonus += bonusAmounts[item.sockets[i]];
                        break;
                    case 4:
                    case 9:
                    case 14:
                    case 19:
                    case 24:
                        stats.speedBonus += bonusAmounts[item.sockets[i]];
                        break;
                    case 5:
                    case 10:
                    case 15:
                    case 20:
                    case 25:
                        stats.critBonus += bonusAmounts[item.sockets[i]];
                        break;
                }
            }
        }
    }

    // ═════════════════════════════════════════════════════════════════════════════
    //  Inventory / item system
    // ═════════════════════════════════════════════════════════════════════════════

    final int countItem(int itemId) {
        // Adds the stack counts held in count across all slots holding this item id. It returns 0
        // when there are none.
        int total = 0;
        // Only slots below slotCount are searched.
        for (int i2 = 0; i2 < player.slotCount; i2++) {
            if (player.slots[i2] != null && player.slots[i2].itemId == itemId) {
                total += player.slots[i2].count;
            }
        }
        return total;
    }

    // Returns 1 when the inventory has room for count more of item itemId, else 0.
    final int hasRoom(int itemId, int count) {
        int room = 0;
        // Room is counted as the free space left in partial stacks of this item, plus a full stack
        // of itemData[itemId][1] for each empty slot.
        for (int i = 0; i < player.slotCount; i++) {
            if (player.slots[i] != null && player.slots[i].itemId == itemId && player.slots[i].count < itemData[itemId][1]) {
                room += itemData[itemId][1] - player.slots[i].count;
            }
        }
        for (int i2 = 0; i2 < player.slotCount; i2++) {
            if (player.slots[i2] == null) {
                room += itemData[itemId][1];
                // Prints each empty slot's stack limit.
                System.out.println(new StringBuffer("NULL==").append(itemData[itemId][1]).toString());
            }
        }
        // Ids 273 to 276 get a second pass that adds a full stack again for each empty slot and
        // for each unfilled stack of the id.
        if (itemId >= 273 && itemId <= 276) {
            for (int i3 = 0; i3 < player.slotCount; i3++) {
                if (player.slots[i3] == null) {
                    room += itemData[itemId][1];
                } else if (player.slots[i3].itemId == itemId && player.slots[i3].count < itemData[itemId][1]) {
                    room += itemData[itemId][1];
                }
            }
        }
        // With a limit of 99, one stack of 90 and two empty slots, room is 9 + 198 = 207.
        if (room >= count) {
            return 1;
        }
        return 0;
    }

    /**
     * Takes up to remaining units of itemId, from the last slot backward, and removes emptied
     * slots. It returns what is still owed, 0 or below once satisfied. With stacks of 3 and then
     * 5, taking 6 removes the 5, then lowers the 3 to 2 and returns -2.
     */
    final int consumeItem(int itemId, int remaining) {
        for (int i = player.slotCount - 1; i >= 0; i--) {
            if (player.slots[i] != null && player.slots[i].itemId == itemId) {
                short s = player.slots[i].count;
                if (player.slots[i].count > remaining) {
                    player.slots[i].count -= remaining;
                } else {
                    player.slots[i] = null;
                }
                remaining -= s;
                if (remaining <= 0) {
                    return remaining;
                }
            }
        }
        return remaining;
    }

    // Stores count of item itemId; returns the last slot filled, or -1 if it did not all fit.
    final int storeItem(int itemId, int count, int pageType) {
        // remaining is a one-element array so fillSlot can lower it in place.
        int[] remaining = new int[1];
        remaining[0] = count;
        // The first pass tops up partial stacks of the same id and leaves their lane untouched.
        for (int i = 0; i < player.slotCount; i++) {
            if (player.slots[i] != null && player.slots[i].itemId == itemId && player.slots[i].count < itemData[itemId][1]) {
                fillSlot(i, itemId, remaining);
                if (remaining[0] <= 0) {
                    return i;
                }
            }
        }
        // The second pass fills empty slots and partial stacks in slot order and sets lane to 0 on
        // each.
        for (int i2 = 0; i2 < player.slotCount; i2++) {
            if (player.slots[i2] == null) {
                fillSlot(i2, itemId, remaining);
                player.slots[i2].lane = 0;
                if (remaining[0] <= 0) {
                    return i2;
                }
            } else if (player.slots[i2].itemId == itemId && player.slots[i2].count < itemData[itemId][1]) {
                fillSlot(i2, itemId, remaining);
                player.slots[i2].lane = 0;
                if (remaining[0] <= 0) {
                    return i2;
                }
            }
        }
        // Only ids 273 to 276 get a third pass. Any other id still unplaced returns -1, and
        // whatever did fit stays in the slots.
        if (itemId < 273 || itemId > 276) {
            return -1;
        }
        for (int i3 = 0; i3 < player.slotCount; i3++) {
            if (player.slots[i3] == null) {
                fillSlot(i3, itemId, remaining);
                player.slots[i3].lane = 0;
                if (remaining[0] <= 0) {
                    return i3;
                }
            } else if (player.slots[i3].itemId == itemId && player.slots[i3].count < itemData[itemId][1]) {
                fillSlot(i3, itemId, remaining);
                player.slots[i3].lane = 0;
                if (remaining[0] <= 0) {
                    return i3;
                }
            }
        }
        return -1;
    }

    /**
     * Places itemType in slot slotIdx or tops it up there, and lowers countRef[0] by the amount
     * that fit.
     */
    private void fillSlot(int slotIdx, int itemType, int[] countRef) {
        ActorState item = player.slots[slotIdx];
        // An existing stack is reused unless it is missing or empty. Otherwise a new item starts
        // with both sockets at -1.
        if (item == null || item.itemId == 0 || item.count == 0) {
            item = new ActorState();
            item.sockets[0] = -1;
            item.sockets[1] = -1;
        }
        item.itemId = itemType;
        item.category = 0;
        item.subIndex = 0;
        item.category = (byte) getItemCategory(itemType);
        item.subIndex = (byte) getItemSubIndex(itemType);
        if (item.category != 0) {
            // baseValue is rolled from the range stored for this category and sub-index. This
            // happens even when topping up an existing stack, so adding to a stack re-rolls its
            // baseValue.
            // equipStatTable is indexed by category - 1 because category 0 means not equipment.
            item.baseValue = GameDraw.randomInRange(equipStatTable[item.category - 1][item.subIndex][0], equipStatTable[item.category - 1][item.subIndex][1]);
            if (item.category != 12 && item.category != 7) {
                item.sockets[0] = -1;
                item.sockets[1] = -1;
                // Items other than categories 7 and 12 have a 5% chance of one open socket, set to
                // 0. One in ten of those gets a second, so about 0.5% get both.
                if (GameDraw.randomInt(100) < 5) {
                    item.sockets[0] = 0;
                    if (GameDraw.randomInt(100) < 10) {
                        item.sockets[1] = 0;
                    }
                }
            }
        }
        if (item.category == 7) {
            item.maxDurability = 100;
            item.durability = 100;
        } else if (item.category == 8) {
            // The cap grows with the sub-index. subIndex 2 gives 300. durability starts full.
            item.maxDurability = 100 + (item.subIndex * 100);
            item.durability = item.maxDurability;
        }
        // Adds as much as the stack limit allows: with a limit of 20, 5 held and 30 incoming, it
        // adds 15 and leaves 15 in countRef.
        while (countRef[0] > 0 && item.count < itemData[itemType][1]) {
            int min = countRef[0];
            if (min + item.count > itemData[itemType][1]) {
                min = itemData[itemType][1] - item.count;
            }
            item.count += min;
            countRef[0] -= min;
        }
        // The combo sequence is rolled again on every fill.
        initEquipSlots(item);
        player.slots[slotIdx] = item;
    }

    /**
     * Builds a standalone item of itemType as fillSlot does. Units beyond the stack limit are
     * dropped, since count here is a local copy.
     */
    public final ActorState createItem(int itemType, int count) {
        ActorState item = new ActorState();
        item.sockets[0] = -1;
        item.sockets[1] = -1;
        item.itemId = itemType;
        item.category = 0;
        item.subIndex = 0;
        item.category = (byte) getItemCategory(itemType);
        item.subIndex = (byte) getItemSubIndex(itemType);
        if (item.category != 0) {
            item.baseValue = GameDraw.randomInRange(equipStatTable[item.category - 1][item.subIndex][0], equipStatTable[item.category - 1][item.subIndex][1]);
            if (item.category != 12 && item.category != 7) {
                item.sockets[0] = -1;
                item.sockets[1] = -1;
                if (GameDraw.randomInt(100) < 5) {
                    item.sockets[0] = 0;
                    if (GameDraw.randomInt(100) < 10) {
                        item.sockets[1] = 0;
                    }
                }
            }
        }
        if (item.category == 7) {
            item.maxDurability = 100;
            item.durability = 100;
        } else if (item.category == 8) {
            item.maxDurability = 100 + (item.subIndex * 100);
            item.durability = item.maxDurability;
        }
        while (count > 0 && item.count < itemData[itemType][1]) {
            int min = count;
            if (min + item.count > itemData[itemType][1]) {
                min = itemData[itemType][1] - item.count;
            }
            item.count += min;
            count -= min;
        }
        initEquipSlots(item);
        return item;
    }

    /**
     * Gives the item up to count random stats in slots 0..count-1, then sets baseValue, lane and
     * level from them, and the sockets. The rows read are ValueTable.table[category - 1][type], so
     * category must be at least 1 whenever count is above 0. statKinds and statValues must hold at
     * least six entries.
     */
    final void rollItemAttributes(ActorState item, int count, int kind)
	{
		int usedIndices[] = new int[6];
		// Earlier rolls are cleared first, so calling this again replaces them.
		item.statCount = 0;
		//Clear all random stats first
		for(int i = 0; i < usedIndices.length; i++)
		{
			item.statKinds[i] = 0;
			item.statValues[i] = 0;
		}
		for(int i2 = 0; i2 < count; i2++)
		{
			// The kind is randomInt(12) plus 1, and each kind reads a {min, max} column pair of
			// the ValueTable row: kinds 1 and 3 use 4-5, 2 and 4 use 2-3, 5 uses 6-7, 6, 10, 11
			// and 12 use 9-10, 7 and 9 use 11-12, and 8 uses 13-14.
			int statKind = GameDraw.randomInt(12);
			byte category = item.category;
			// Categories 9..11 use subIndex - 1 as the row, so their subIndex starts at 1.
			int type = item.subIndex - (item.category >= 9 && item.category <= 11 ? 1 : 0);
	 		item.statKinds[i2] = (short)(statKind + 1);
		    switch(statKind + 1)
		    {
		    	case 1:
		    		item.statValues[i2] = GameDraw.randomBetween(ValueTable.table[category - 1][type][4], ValueTable.table[category - 1][type][5]);
		    		break;

		    	case 2:
		    		item.statValues[i2] = GameDraw.randomBetween(ValueTable.table[category - 1][type][2], ValueTable.table[category - 1][type][3]);
		    		break;

		    	case 3:
		    		item.statValues[i2] = GameDraw.randomBetween(ValueTable.table[category - 1][type][4], ValueTable.table[category - 1][type][5]);
		    		break;

		    	case 4:
		    		item.statValues[i2] = GameDraw.randomBetween(ValueTable.table[category - 1][type][2], ValueTable.table[category - 1][type][3]);
		    		break;

		    	case 5:
			        item.statValues[i2] = GameDraw.randomBetween(ValueTable.table[category - 1][type][6], ValueTable.table[category - 1][type][7]);
			        break;

			    case 6:
			        item.statValues[i2] = GameDraw.randomBetween(ValueTable.table[category - 1][type][9], ValueTable.table[category - 1][type][10]);
			        break;

			    case 7:
			        item.statValues[i2] = GameDraw.randomBetween(ValueTable.table[category - 1][type][11], ValueTable.table[category - 1][type][12]);
			        break;

			    case 8:
			        item.statValues[i2] = GameDraw.randomBetween(ValueTable.table[category - 1][type][13], ValueTable.table[category - 1][type][14]);
			        break;

			    case 9:
			        item.statValues[i2] = GameDraw.randomBetween(ValueTable.table[category - 1][type][11], ValueTable.table[category - 1][type][12]);
			        break;

			    case 10:
			        item.statValues[i2] = GameDraw.randomBetween(ValueTable.table[category - 1][type][9], ValueTable.table[category - 1][type][10]);
			        break;

			    case 11:
			        item.statValues[i2] = GameDraw.randomBetween(ValueTable.table[category - 1][type][9], ValueTable.table[category - 1][type][10]);
			        break;

		        case 12:
			        item.statValues[i2] = GameDraw.randomBetween(ValueTable.table[category - 1][type][9], ValueTable.table[category - 1][type][10]);
			        break;

		        default:
		        	break;
		    }

		    // A zero roll repeats the same slot, so slots 0 to count - 1 end up with nonzero
		    // values.
		    if(item.statValues[i2] == 0)
		    {
				//Roll again for the stat
		        i2--;
		    }
		    else
			{
		        item.statCount++;
		        usedIndices[i2] = statKind;
			}
		}

		// With no stats, the base value comes from equipStatTable, as for a plain new item.
		if(item.statCount == 0)
		{
		    if(item.category != 0)
		        item.baseValue = GameDraw.randomInRange(equipStatTable[item.category - 1][item.subIndex][0], equipStatTable[item.category - 1][item.subIndex][1]);
		}
		else
		{
			// lane is 1 + item level / 2, so item level 5 gives lane 3.
			item.lane = (byte)(1 + getItemLevel(item) / 2);
			if(item.category != 0)
			{
		        // baseValue is rolled again from columns 0 and 1 of the row at getItemLevel, and
		        // level is set to the itemPower that results.
		        item.baseValue = GameDraw.randomInRange(ValueTable.table[item.category - 1][getItemLevel(item)][0], ValueTable.table[item.category - 1][getItemLevel(item)][1]);
			}
			item.level = itemPower(item);
		}
		item.sockets[0] = -1;
		item.sockets[1] = -1;
		// Only categories 1..6 and 9..11 can get sockets. Kind 1 opens one socket, and kind 2 opens
		// two, but only on categories 2, 4 and 5.
		if(item.category > 0 && item.category <= 6 || item.category >= 9 && item.category <= 11)
		{
			if(kind == 1)
			{
				item.sockets[0] = 0;
				item.sockets[1] = -1;
			}
			if((item.category == 2 || item.category == 4 || item.category == 5) && kind == 2)
			{
				item.sockets[0] = 0;
				item.sockets[1] = 0;
			}
		}
	}

    //Category of an item id
    static int getItemCategory(int value)
    {
        // Bands: 161 to 170 are category 12, 1 to 90 are 1 to 6 in steps of 15, 116 to 160 are 9
        // to 11, 91 to 100 are category 7, 101 to 115 are 8, and anything else is 0. For example,
        // id 47 gives 1 + 46 / 15 = 4, and id 140 gives 10.
        if(value >= 161 && value < 171)
            return 12;
        if(value > 0 && value < 91)
            return 1 + (value - 1) / 15;
        if(value >= 116 && value < 161)
            return 9 + (value - 116) / 15;
        if(value >= 91 && value < 101)
            return 7;
        if(value >= 101 && value < 116)
            return 8;
        return 0;
    }

    //Index of an item id within its category
    static int getItemSubIndex(int value)
    {
        // Examples: id 28 gives 12 % 10 = 2, id 120 gives 1 + 4 = 5, and id 210 gives 19 / 5 = 3.
        // Ids 91 to 100 count straight up from 0, and 116 to 160 start at 1.
        if(value >= 161 && value < 171)
            return (value - 161) % 10;
        if(value > 0 && value < 16)
            return (value - 1) % 10;
        if(value >= 16 && value < 31)
            return (value - 16) % 10;
        if(value >= 31 && value < 46)
            return (value - 31) % 10;
        if(value >= 46 && value < 61)
            return (value - 46) % 10;
        if(value >= 61 && value < 76)
            return (value - 61) % 10;
        if(value >= 76 && value < 91)
            return (value - 76) % 10;
        if(value >= 91 && value < 101)
            return value - 91;
        if(value >= 101 && value < 116)
            return (value - 101) % 10;
        if(value >= 116 && value < 131)
            return 1 + (value - 116) % 10;
        if(value >= 131 && value < 146)
            return 1 + (value - 131) % 10;
        if(value >= 146 && value < 161)
            return 1 + (value - 146) % 10;
        if(value >= 171 && value < 176)
            return (value - 171) % 5;
        if(value >= 176 && value < 181)
            return (value - 176) % 5;
        if(value >= 181 && value < 186)
            return (value - 181) % 5;
        if(value >= 191 && value < 216)
            return (value - 191) / 5;
        return 0;
    }

    //Fills the item's combo sequence with random attack actions
    private static void initEquipSlots(ActorState item)
    {
        // Categories 1..6 fill the first 3 + subIndex/3 entries with 1..3 and zero the rest.
        // Example: subIndex 7 fills 5 entries. subIndex 9 or more fills all 6.
        if(item == null)
            return;
        if(item.category > 0 && item.category < 7)
        {
            for(int i = 0; i < 6; i++)
            {
                if(i < 3 + item.subIndex / 3)
                    item.comboSequence[i] = (byte)(1 + GameDraw.randomInt(3));
                else
                    item.comboSequence[i] = 0;
                // Prints each combo entry.
                System.out.println((new StringBuffer("item.EquipList[i]==")).append(item.comboSequence[i]).toString());
            }
        }
    }

    /**
     * Draws a detail box about 164 by 105 pixels with a one-pixel border and a title, then the
     * item panel with its offset 150 pixels above centre.
     */
    final void drawEquipDetail(ActorState item)
    {
        GameDraw.fillAlphaRect(0x00fff792, GameDraw.centerX - 81, (GameDraw.centerY - 160) + 100, 162, 105, 255);
        GameDraw.fillAlphaRect(0x00fff792, GameDraw.centerX - 82, (GameDraw.centerY - 160) + 101, 164, 103, 255);
        GameDraw.fillAlphaRect(0x00171616, GameDraw.centerX - 81, (GameDraw.centerY - 160) + 101, 162, 103, 255);
        GameDraw.drawAlignedText("装备的详细信息", 0x00ffffff, GameDraw.centerX, (GameDraw.centerY - 160) + 103, 1, 255);
        drawItemInfo(item, GameDraw.centerY - 160 + 10, 0);
    }

    final String getItemName(ActorState item)
    {
        String s;
        // Lane items use the name of item 235 + lane.
        if(item.lane != 0)
            return s = DialogueScripts.itemNames[236 + (item.lane - 1)];
        // refineLevel is the upgrade level, added after the separator held in labels[3].
        if(item.refineLevel != 0)
            s = (new StringBuffer()).append(DialogueScripts.itemNames[item.itemId]).append(labels[3]).append(item.refineLevel).toString();
        else
            s = DialogueScripts.itemNames[item.itemId];
        return s;
    }

    /**
     * Builds the one-line description from the level requirement and the item's value. As a side
     * effect it sets item.level to itemPower.
     */
    final String getItemDescription(ActorState item)
    {
        String s;
        if(item.lane != 0)
            return s = DialogueScripts.itemNames[236 + (item.lane - 1)];
        item.level = itemPower(item);
        // Equipment describes level and value, as attack for categories 1 to 7, armour for 8 to 11
        // and crit in percent for 12, with durability added for 7 and 8. Other items use their
        // stored description, and id 0 gives an empty string.
        if(item.itemId != 0)
            if(item.category > 0 && item.category <= 6)
                s = (new StringBuffer()).append(descriptionTemplates[12]).append(getRequiredLevel(item)).append(" ").append(descriptionTemplates[1]).append(item.level).toString();
            else
            if(item.category == 7)
                s = (new StringBuffer()).append(descriptionTemplates[12]).append(getRequiredLevel(item)).append(" ").append(descriptionTemplates[1]).append(item.level).append(" , ").append(descriptionTemplates[4]).append(item.durability).toString();
            else
            if(item.category == 8)
                s = (new StringBuffer()).append(descriptionTemplates[12]).append(getRequiredLevel(item)).append(" ").append(descriptionTemplates[2]).append(item.level).append(" , ").append(descriptionTemplates[4]).append(item.durability).toString();
            else
            if(item.category >= 9 && item.category <= 11)
                s = (new StringBuffer()).append(descriptionTemplates[12]).append(getRequiredLevel(item)).append(" ").append(descriptionTemplates[2]).append(item.level).toString();
            else
            if(item.category == 12)
                s = (new StringBuffer()).append(descriptionTemplates[12]).append(getRequiredLevel(item)).append(" ").append(descriptionTemplates[9]).append(item.level).append("%").toString();
            else
                s = DialogueScripts.itemDescriptions[item.itemId];
        else
            s = "";
        return s;
    }

    //Draws the details of an item
    final void drawItemInfo(ActorState item, int height, int mode)//height is the vertical offset of the panel
    {
        // Text starts 70 pixels left of centre; mode is not read.
        int xPos = GameDraw.centerX - 70;
        // Returns without drawing when there is no item or the category is 0.
        if(item == null || item.category == 0)
            return;
        if(item.category != 0)
		{
			//Category text
			if(item.category <= 7)
	        	GameDraw.drawAlignedText(labels[0], 0x00ffffff, xPos - 2, height + 138, 4, 255);
			else if(item.category <= 11)
				GameDraw.drawAlignedText(labels[1], 0x00ffffff, xPos - 2, height + 138, 4, 255);
			else
				GameDraw.drawAlignedText(labels[2], 0x00ffffff, xPos - 2, height + 138, 4, 255);
		}
        //Draw text title
        GameDraw.drawAlignedText(GameDraw.lastText = getItemName(item), GameDraw.paletteColor(item), xPos, height + 110, 4, 255);
        //Required level, red when the player's level is too low
        GameDraw.drawAlignedText(GameDraw.lastText = (new StringBuffer()).append(labels[4]).append(getRequiredLevel(item)).toString(), player.stats.level < getRequiredLevel(item) ? 0x00ff2244 : 0x00a2f27a, xPos, height + 123, 4, 255);

        if(item.category == 7)
            GameDraw.drawAlignedText(labels[26], 0x00a2f27a, xPos + 50, height + 123, 4, 255);
        else
		if(item.category == 2 || item.category == 4)
            GameDraw.drawAlignedText(labels[5], 0x00a2f27a, xPos + 50, height + 123, 4, 255);
        else
		if(item.category == 1 || item.category == 3)
            GameDraw.drawAlignedText(labels[6], 0x00a2f27a, xPos + 50, height + 123, 4, 255);
        else
            if(item.category == 8)
				GameDraw.drawAlignedText(labels[7], 0x00a2f27a, xPos + 50, height + 123, 4, 255);
			else
			if(item.category == 9)
				GameDraw.drawAlignedText(labels[8], 0x00a2f27a, xPos + 50, height + 123, 4, 255);
			else
			if(item.category == 10)
				GameDraw.drawAlignedText(labels[9], 0x00a2f27a, xPos + 50, height + 123, 4, 255);
			else
			if(item.category == 11)
				GameDraw.drawAlignedText(labels[10], 0x00a2f27a, xPos + 50, height + 123, 4, 255);
			else
			if(item.category == 12)
				GameDraw.drawAlignedText(labels[11], 0x00a2f27a, xPos + 50, height + 123, 4, 255);

        // A filled socket shows the icon of item 190 + socket, scaled to 12 pixels, inside a green
        // frame. An open socket shows the frame alone.
        if(item.sockets[0] != -1)
        {
            if(item.sockets[0] != 0)
            {
                if(itemImages[191 + item.sockets[0] - 1] == null)
                    itemImages[191 + item.sockets[0] - 1] = GameDraw.loadImage((new StringBuffer("Item/item_")).append(191 + item.sockets[0] - 1).toString());
                GameDraw.drawScaledImage(itemImages[191 + item.sockets[0] - 1], xPos + 110, height + 123, 12, 12, 0, 20, 255);
            }
            GameDraw.drawRectFrame(0x00a2f27a, xPos + 109, (height + 123) - 1, 14, 14, 255);
        }
        if(item.sockets[1] != -1)
        {
            if(item.sockets[1] != 0)
            {
				if(itemImages[191 + item.sockets[1] - 1] == null)
					itemImages[191 + item.sockets[1] - 1] = GameDraw.loadImage((new StringBuffer("Item/item_")).append(191 + item.sockets[1] - 1).toString());
				GameDraw.drawScaledImage(itemImages[191 + item.sockets[1] - 1], xPos + 123, height + 123, 12, 12, 0, 20, 255);
            }
            GameDraw.drawRectFrame(0x00a2f27a, xPos + 123 - 1, (height + 123) - 1, 14, 14, 255);
        }

        if(item.category == 7 || item.category == 8)
        {
            // Bows and shields show their value as base + (level - base).
            GameDraw.lastText = (new StringBuffer()).append(item.baseValue).append("+").append(item.level - item.baseValue).toString();
        }
        else
		if(item.category == 12)
            GameDraw.lastText = (new StringBuffer()).append(item.baseValue).toString();
        else
        {
            // The bonus is the upgraded value minus the base value. Each refine level adds 20%,
            // plus effect 6 in percent. Example: baseValue 50, refineLevel 2, effect 10 gives
            // 50*150/100 - 50, which shows as "50+25".
            GameDraw.lastText = (new StringBuffer()).append(item.baseValue).append("+").append(item.baseValue * (100 + 20 * item.refineLevel + sumEffect(item, 6)) / 100 - item.baseValue).toString();
        }
        GameDraw.drawAlignedText(GameDraw.lastText, 0x00ffffff, xPos + 50, height + 138, 4, 255);
        // The six offsets are copied out of coordinateTable and used in order by the effect lines.
        short coordinates[][] = new short[6][2];
        int slotIndex = 0;
        System.arraycopy(coordinateTable, 0, coordinates, 0, 6);

        //Random stats, one line per filled slot
        for(int i = 0; i < 6; i++)
            if(item.statKinds[i] != 0)
            {
			    // Kind k uses labels[13 + k] with its value filled in, so kind 1 uses labels[14].
			    GameDraw.drawAlignedText(GameDraw.lastText = GameDraw.replaceToken(labels[13 + item.statKinds[i]], item.statValues[i]), 0x00a2f27a, xPos + coordinates[slotIndex][0], height + coordinates[slotIndex][1], 4, 255);

                slotIndex++;
            }
    }

    //Compacts the items, orders them by quality and then by category, and remaps the hotkeys
    final void sortEquipItems(ActorState items[], int count)
    {
        // equipCell is 1 only for the hero's own slots; then old positions are tracked so the
        // hotkeys can be remapped.
        int equipCell = 0;
        // One working copy per position. Empty positions become items with id 0.
        ActorState copied[] = new ActorState[count];
        for(int i = 0; i < count; i++)
            copied[i] = new ActorState();

        int oldIndex[] = new int[count];
        int newIndex[] = new int[count];
        for(int i = 0; i < count; i++)
        {
            oldIndex[i] = i;
            newIndex[i] = -1;
        }

		//Only the player's inventory keeps track of moved slots
        if(items == player.slots)
            equipCell = 1;

        for(int i = 0; i < count; i++)
            if(items[i] != null)
                copied[i].copyFrom(items[i]);

        // items is cleared over its full length before being refilled.
        for(int i = 0; i < items.length; i++)
            if(items[i] != null)
                items[i] = null;

        int itemCount = 0;
        for(int i = 0; i < count; i++)
            if(copied[i].itemId != 0)//id of object
                itemCount++;

		//Move items into the empty slots before them
        for(int i = 1; i < count; i++)
            if(copied[i].itemId != 0)
            {
                for(int k = 0; k < i; k++)
                {
                    if(copied[k].itemId != 0)
                        continue;
                    copied[k].copyFrom(copied[i]);
                    copied[i] = new ActorState();

                    if(equipCell != 0)
                    {
                        int tmp = oldIndex[i];
                        oldIndex[i] = oldIndex[k];
                        oldIndex[k] = tmp;
                    }
                }

            }

        int placed = 0;
        int stage = 0;
        int remaining = itemCount;
        // Each pass scans for the first item that matches the stage and places it next. When a
        // scan finds none, the stage goes up. Stages 0 to 3 take lanes 1 to 4, stages 4 to 998
        // take items whose itemData[id][3] equals the stage, and 999 onward takes anything left.
        while(remaining != 0)
        {
            int k;
            for(k = 0; k < itemCount; k++)
            {
                boolean pass;
                if(copied[k] == null || copied[k].itemId == 0)
                    continue;
				//Quality stages first, then item categories
				if(stage == 0)
					pass = copied[k].lane == 1;
				else if(stage == 1)
					pass = copied[k].lane == 2;
				else if(stage == 2)
					pass = copied[k].lane == 3;
				else if(stage == 3)
                    pass = copied[k].lane == 4;
                else if(stage >= 999)
                    pass = true;
                else
                    pass = stage == itemData[copied[k].itemId][3];
                if(!pass)
                    continue;
                newIndex[placed] = k;
                items[placed] = copied[k];
                placed++;
                copied[k] = null;
                remaining--;
                break;
            }

            if(k == itemCount)
                stage++;
        }

        //Point the hotkeys at the new item positions, for the player's inventory only
        for(int k = 0; equipCell != 0 && k < 3; k++)
        {
            for(int l = 0; l < 2; l++)
            {
                // Hotkeys that hold a bag slot (not -1 and not a skill at 1000 or more) are moved
                // from the old slot to wherever the item was placed.
                if(player.hotkeys[k][l] == -1 || player.hotkeys[k][l] >= 1000)
                    continue;
                int searchIndex = -1;
                for(int m = 0; m < player.slotCount; m++)
                {
                    if(oldIndex[m] != player.hotkeys[k][l])
                        continue;
                    searchIndex = m;
                    break;
                }

                if(searchIndex == -1)
                    continue;

                for(int m = 0; m < player.slotCount; m++)
                {
                    if(newIndex[m] != searchIndex)
                        continue;
                    player.hotkeys[k][l] = m;
                    break;
                }

            }

        }

    }

    /**
     * Draws the two hotkeys of the selected row at the bottom corners: a skill (value 1000 + id)
     * with its cooldown, or a bag item with its count. A hotkey that points at an emptied slot is
     * cleared here.
     */
    private void drawSkillSlots()
    {
        for(int j = 0; j < 2; j++)
        {
            if(player.hotkeys[player.hotkeyIndex][j] == -1)
                continue;
            if(player.hotkeys[player.hotkeyIndex][j] < 1000 && player.slots[player.hotkeys[player.hotkeyIndex][j]] == null)
            {
                player.hotkeys[player.hotkeyIndex][j] = -1;
                continue;
            }
            int i = 13;
            int k = GameDraw.screenHeight - 13;
            if((j & 1) != 0)
                i = GameDraw.screenWidth - 13;
            if(player.hotkeys[player.hotkeyIndex][j] >= 1000)
            {
                if(ui.skillIcons[player.hotkeys[player.hotkeyIndex][j] - 1000] == null)
                    ui.skillIcons[player.hotkeys[player.hotkeyIndex][j] - 1000] = GameDraw.loadImage((new StringBuffer("SKILLICON/skill_icon_")).append(player.hotkeys[player.hotkeyIndex][j] - 1000).toString());
                GameDraw.drawImageAlpha(ui.skillIcons[player.hotkeys[player.hotkeyIndex][j] - 1000], i, k, 3, 255);
                if(player.hotkeyCooldowns[player.hotkeyIndex][j] == 0)
                    continue;
                // A running cooldown dims the icon and shows the time divided by 10.
                GameDraw.fillAlphaRect(0, i - 9, k - 9, 18, 18, 128);
                if(player.hotkeyCooldowns[player.hotkeyIndex][j] > 0)
                    drawNumberAlpha(2, player.hotkeyCooldowns[player.hotkeyIndex][j] / 10, 1, i + 9, k + 3, 1, 24, 255);
                continue;
            }
            if(itemImages[player.slots[player.hotkeys[player.hotkeyIndex][j]].itemId] == null)
                itemImages[player.slots[player.hotkeys[player.hotkeyIndex][j]].itemId] = GameDraw.loadImage((new StringBuffer("Item/item_")).append(player.slots[player.hotkeys[player.hotkeyIndex][j]].itemId).toString());
            GameDraw.drawImageAlpha(itemImages[player.slots[player.hotkeys[player.hotkeyIndex][j]].itemId], i, k, 3, 255);
            drawNumberAlpha(2, player.slots[player.hotkeys[player.hotkeyIndex][j]].count, 1, i + 9, k + 3, 1, 24, 255);
        }

        // The flash fades with hotkeyTimer: alpha is timer << 6, capped at 255, so a timer of 2
        // gives 128.
        if(player.hotkeyTimer > 0)
        {
            GameDraw.fillAlphaRect(0x00ffffff, 4, GameDraw.screenHeight - 22, 18, 18, GameDraw.min(255, player.hotkeyTimer << 6));
            GameDraw.fillAlphaRect(0x00ffffff, GameDraw.screenWidth - 22, GameDraw.screenHeight - 22, 18, 18, GameDraw.min(255, player.hotkeyTimer << 6));
            player.hotkeyTimer--;
        }
    }

    /**
     * Draws the bag panel with its tab and coin count, then up to 24 cells, six per row and 22
     * pixels apart, starting at row curPage. Equipped items get the mark.
     */
    final void drawItemGrid(ActorState itemGrid[], int itemCount, int curPage)
    {
        int centerX = GameDraw.centerX - 120;
        int centerY = GameDraw.centerY - 160;
        //Draw central common listing of item grid
        GameDraw.fillAlphaRect(0x00171616, centerX + 32, centerY + 75, 176, 168, 255);
        GameDraw.fillAlphaRect(0x00fff792, centerX + 33, centerY + 76, 174, 166, 255);
        GameDraw.fillAlphaRect(0x00dcb342, centerX + 34, centerY + 77, 172, 164, 255);
        GameDraw.fillAlphaRect(0x00171616, centerX + 35, centerY + 77, 170, 163, 255);
        GameDraw.fillAlphaRect(0x00555555, centerX + 42, centerY + 97, 156, 94, 255);
        GameDraw.fillAlphaRect(0x00555555, centerX + 41, centerY + 98, 158, 92, 255);
		//Tab with rounded top corners
        GameDraw.fillAlphaRect(0x00171616, centerX + 32, centerY + 53, 97, 24, 255);

        GameDraw.fillAlphaRect(0x00171616, centerX + 33, centerY + 52, 95, 1, 255);
        GameDraw.fillAlphaRect(0x00171616, centerX + 34, centerY + 51, 93, 1, 255);
        GameDraw.fillAlphaRect(0x00171616, centerX + 35, centerY + 50, 91, 1, 255);
        GameDraw.fillAlphaRect(0x00171616, centerX + 36, centerY + 49, 89, 1, 255);
        //Tab outline
        GameDraw.fillAlphaRect(0x00fff792, centerX + 33, centerY + 53, 1, 24, 255);
        GameDraw.fillAlphaRect(0x00fff792, centerX + 34, centerY + 52, 1, 1, 255);
        GameDraw.fillAlphaRect(0x00fff792, centerX + 35, centerY + 51, 1, 1, 255);
        GameDraw.fillAlphaRect(0x00fff792, centerX + 127, centerY + 53, 1, 24, 255);
        GameDraw.fillAlphaRect(0x00fff792, centerX + 126, centerY + 52, 1, 1, 255);
        GameDraw.fillAlphaRect(0x00fff792, centerX + 125, centerY + 51, 1, 1, 255);
        GameDraw.fillAlphaRect(0x00fff792, centerX + 128, centerY + 76, 1, 1, 255);
        GameDraw.fillAlphaRect(0x00fff792, centerX + 36, centerY + 50, 89, 1, 255);
        GameDraw.fillAlphaRect(0x00dcb342, centerX + 34, centerY + 53, 1, 24, 255);
        GameDraw.fillAlphaRect(0x00dcb342, centerX + 35, centerY + 52, 1, 1, 255);
        GameDraw.fillAlphaRect(0x00dcb342, centerX + 126, centerY + 53, 1, 24, 255);
        GameDraw.fillAlphaRect(0x00dcb342, centerX + 125, centerY + 52, 1, 1, 255);
        GameDraw.fillAlphaRect(0x00dcb342, centerX + 36, centerY + 51, 89, 1, 255);
        if(cursorImage == null)
            cursorImage = GameDraw.loadImage("UI/w_ui_2");
        //Icon next to the coin count
        GameDraw.drawImageAlpha(cursorImage, (centerX + 121), (centerY + 80), 20, 255);
        GameDraw.drawAlignedText(GameDraw.lastText = (new StringBuffer()).append(player.coins).toString(), 0x00ffffff, centerX + 195, (centerY + 80) + 2, 8, 255);
        // curPage scrolls by rows, so page 1 starts at cell 6.
        for(int i = 0; i < GameDraw.min(24, itemCount - curPage * 6); i++)
        {
            int selCell = i + curPage * 6;
            if(selCell < itemCount)
            {
				//Slot background
                GameDraw.fillAlphaRect(0x00171616, (centerX + 53) + (i % 6) * 22, (centerY + 100) + (i / 6) * 22, 18, 20, 255);
                GameDraw.fillAlphaRect(0x00171616, (centerX + 52) + (i % 6) * 22, (centerY + 101) + (i / 6) * 22, 20, 18, 255);
            }
            if(itemGrid[selCell].itemId <= 0)
                continue;

            int notBagItem = 0;
            // An entry counts as equipped when it is the same object as one of the six equipped
            // items.
            if(player.offhandItem != null && itemGrid[selCell] == player.offhandItem || player.accessoryItem != null && itemGrid[selCell] == player.accessoryItem || player.armorItem != null && itemGrid[selCell] == player.armorItem || player.legsItem != null && itemGrid[selCell] == player.legsItem || player.weaponItem != null && itemGrid[selCell] == player.weaponItem || player.helmetItem != null && itemGrid[selCell] == player.helmetItem)
                notBagItem = 1;
            int unitY = 9;
            drawItem(itemGrid[selCell], (centerX + 62) + (i % 6) * 22, ((centerY + 119) + (i / 6) * 22) - unitY, notBagItem);
			//Stack size at the bottom right of the item sprite
            if(itemGrid[selCell].count > 1)
            {
                drawNumberAlpha(2, itemGrid[selCell].count, 1, (centerX + 71) + (i % 6) * 22, (centerY + 112) + (i / 6) * 22, 1, 24, 255);
            }
        }
    }

    //Uses up part of a stack; an exhausted item is flagged with category -111
    static void reduceItemCount(ActorState item, int amount)
    {
        // An item with id 0 is left alone. A count at or below amount flags the item with category
        // -111 rather than lowering the count.
        if(item.itemId != 0)
        {
            if(item.count > amount)
            {
                item.count -= amount;
                return;
            }
            item.category = -111;
        }
    }


    /**
     * Draws an item's icon into a 42x42 clipped cell, plus its refine number and up to two socket
     * icons; an item with itemId 0 draws nothing.
     */
    final void drawItemIcon(final ActorState item) {
        if (item.itemId == 0) {
            return;
        }
        // The panel is placed relative to GameDraw.centerX and centerY, offset by 120 and 160 so
        // the cell lands at a fixed spot in the panel.
        final int originX = GameDraw.centerX - 120;
        final int originY = GameDraw.centerY - 160;
        GameDraw.setClipRect(originX + 62, originY + 111, 42, 42);
        int iconIndex = item.itemId;
        // Each 15-id band maps its first ten ids one to one and its last five onto odd offsets.
        // For example itemId 12 gives offset 11, then (11-10)*2+1 = 3, so the index is 3+1 = 4;
        // itemId 5 gives 4+1 = 5.
        if (item.itemId > 0 && item.itemId < 16) {
            if ((iconIndex = item.itemId - 1) >= 10) {
                iconIndex = (iconIndex - 10 << 1) + 1;
            }
            // Only the first band adds 1 after the remap, because its base offset is itemId - 1
            // instead of the band start.
            iconIndex++;
        } else if (item.itemId >= 16 && item.itemId < 31) {
            if ((iconIndex = item.itemId - 16) >= 10) {
                iconIndex = (iconIndex - 10 << 1) + 1;
            }
            iconIndex += 16;
        } else if (item.itemId >= 31 && item.itemId < 46) {
            if ((iconIndex = item.itemId - 31) >= 10) {
                iconIndex = (iconIndex - 10 << 1) + 1;
            }
            iconIndex += 31;
        } else if (item.itemId >= 46 && item.itemId < 61) {
            if ((iconIndex = item.itemId - 46) >= 10) {
                iconIndex = (iconIndex - 10 << 1) + 1;
            }
            iconIndex += 46;
        } else if (item.itemId >= 61 && item.itemId < 76) {
            if ((iconIndex = item.itemId - 61) >= 10) {
                iconIndex = (iconIndex - 10 << 1) + 1;
            }
            iconIndex += 61;
        } else if (item.itemId >= 76 && item.itemId < 91) {
            if ((iconIndex = item.itemId - 76) >= 10) {
                iconIndex = (iconIndex - 10 << 1) + 1;
            }
            iconIndex += 76;
        } else if (item.itemId >= 101 && item.itemId < 116) {
            if ((iconIndex = item.itemId - 101) >= 10) {
                iconIndex = (iconIndex - 10 << 1) + 1;
            }
            iconIndex += 101;
        } else if (item.itemId >= 116 && item.itemId < 131) {
            if ((iconIndex = item.itemId - 116) >= 10) {
                iconIndex = (iconIndex - 10 << 1) + 1;
            }
            iconIndex += 116;
        } else if (item.itemId >= 131 && item.itemId < 146) {
            if ((iconIndex = item.itemId - 131) >= 10) {
                iconIndex = (iconIndex - 10 << 1) + 1;
            }
            iconIndex += 131;
        } else if (item.itemId >= 146 && item.itemId < 161) {
            if ((iconIndex = item.itemId - 146) >= 10) {
                iconIndex = (iconIndex - 10 << 1) + 1;
            }
            iconIndex += 146;
        }
        if (this.itemImages[iconIndex] == null) {
            this.itemImages[iconIndex] = GameDraw.loadImage("Item/item_" + iconIndex);
        }
        // The icon is centred in the 42-pixel cell.
        GameDraw.drawImageAlpha(this.itemImages[iconIndex], originX + 82, originY + 132, 3, 255);
        // Only positive ids get refine and socket overlays; a negative itemId still draws its
        // raw-index icon above.
        if (item.itemId > 0) {
            // The refine number is drawn only for categories 1 to 6 and 8 to 10, and only when it
            // is nonzero.
            if (item.category > 0 && item.category <= 6) {
                if (item.refineLevel != 0) {
                    this.drawNumberAlpha(2, item.refineLevel, 1, originX + 102, originY + 152, 1, 40, 255);
                }
            } else if (item.category >= 8 && item.category < 11 && item.refineLevel != 0) {
                this.drawNumberAlpha(2, item.refineLevel, 1, originX + 102, originY + 152, 1, 40, 255);
            }
            if (item.sockets[0] != -1) {
                if (item.sockets[0] != 0) {
                    if (this.itemImages[item.sockets[0] + 191 - 1] == null) {
                        this.itemImages[item.sockets[0] + 191 - 1] = GameDraw.loadImage("Item/item_" + (item.sockets[0] + 191 - 1));
                    }
                    GameDraw.drawScaledImage(this.itemImages[item.sockets[0] + 191 - 1], originX + 63, originY + 142, 10, 10, 0, 20, 255);
                }
                // Open sockets show a 12-pixel frame, and filled ones add the scaled icon of item
                // 190 + socket.
                GameDraw.drawRectFrame(10678906, originX + 62, originY + 141, 12, 12, 255);
            }
            if (item.sockets[1] != -1) {
                if (item.sockets[1] != 0) {
                    if (this.itemImages[item.sockets[1] + 191 - 1] == null) {
                        this.itemImages[item.sockets[1] + 191 - 1] = GameDraw.loadImage("Item/item_" + (item.sockets[1] + 191 - 1));
                    }
                    GameDraw.drawScaledImage(this.itemImages[item.sockets[1] + 191 - 1], originX + 74, originY + 142, 10, 10, 0, 20, 255);
                }
                GameDraw.drawRectFrame(10678906, originX + 73, originY + 141, 12, 12, 255);
            }
        }
        GameDraw.resetClip();
    }

    /**
     * Returns subIndex, minus one for categories 9 to 11. This undoes the +1 that initItemFromRow
     * adds for ids 116 to 160.
     */
    public static int getItemLevel(final ActorState item) {
        int offset;
        if (item.category >= 9 && item.category <= 11) {
            offset = 1;
        } else {
            offset = 0;
        }
        return item.subIndex - offset;
    }

    /**
     * Sell value: a fifth of the price times amount, in integers. Price 150 and amount 3 give 90.
     */
    final int getItemValue(final ActorState item, final int amount) {
        return this.itemData[item.itemId][0] / 5 * amount;
    }

    final void clearSlot(final int index) {
        if (this.player.slots[index] != null) {
            this.player.slots[index] = null;
        }
    }

    /**
     * Takes one unit, and the last unit empties the slot. The second parameter is not read.
     */
    final void removeOneFromSlot(final int index, final int unused) {
        if (this.player.slots[index] != null) {
            if (this.player.slots[index].count > 1) {
                this.player.slots[index].count--;
                return;
            }
            this.player.slots[index] = null;
        }
    }

    /**
     * Uses one unit of the item in a bag slot, as Hero's hotkeys do: the item takes effect through
     * useItemCode, and a refused use keeps the item.
     */
    final void useItem(final int index, final int n) {
        if (this.useItemCode(this.player.slots[index].itemId) != 0) {
            this.removeOneFromSlot(index, n);
        }
    }

    /**
     * Equips a bag item into slot type 0 helmet, 1 accessory, 2 armour, 3 legs, 4 weapon or 5
     * offhand. It then drops the moved bag entries and reloads the hero's look.
     */
    final void equipItem(final ActorState item, final int slotType) {
        if (item == null) {
            return;
        }
        // copy keeps the new item while the bag entry receives the old equipment.
        final ActorState copy = new ActorState();
        // Too low a level shows a message and changes nothing.
        if (this.player.stats.level < getRequiredLevel(item)) {
            this.ui.showMessage("\u7b49\u7ea7\u4e0d\u8db3\u65e0\u6cd5\u88c5\u5907\u3002"); // "Level insufficient, cannot equip."
            return;
        }
        // Cases 0 to 3 act only when the item's category matches the slot; otherwise nothing
        // changes, but the cleanup and avatar refresh below still run.
        switch (slotType) {
            case 0: {
                // Swap: the bag entry takes the equipped item's data, and the equipped object
                // takes the new data. When the slot is empty, the copy is equipped and the bag
                // entry is flagged -111 for clearPendingSlots.
                if (item.category == 9) {
                    copy.copyFrom(item);
                    if (this.player.helmetItem != null) {
                        item.copyFrom(this.player.helmetItem);
                        this.player.helmetItem.copyFrom(copy);
                    } else {
                        item.category = -111;
                        this.player.helmetItem = copy;
                    }
                    break;
                }
                break;
            }
            case 1: {
                if (item.category == 12) {
                    copy.copyFrom(item);
                    if (this.player.accessoryItem != null) {
                        item.copyFrom(this.player.accessoryItem);
                        this.player.accessoryItem.copyFrom(copy);
                    } else {
                        item.category = -111;
                        this.player.accessoryItem = copy;
                    }
                    break;
                }
                break;
            }
            case 2: {
                if (item.category == 10) {
                    copy.copyFrom(item);
                    if (this.player.armorItem != null) {
                        item.copyFrom(this.player.armorItem);
                        this.player.armorItem.copyFrom(copy);
                    } else {
                        item.category = -111;
                        this.player.armorItem = copy;
                    }
                    break;
                }
                break;
            }
            case 3: {
                if (item.category == 11) {
                    copy.copyFrom(item);
                    if (this.player.legsItem != null) {
                        item.copyFrom(this.player.legsItem);
                        this.player.legsItem.copyFrom(copy);
                    } else {
                        item.category = -111;
                        this.player.legsItem = copy;
                    }
                    break;
                }
                break;
            }
            case 4: {
                // Categories 2, 4 and 5 take up the offhand slot as well, so an equipped offhand
                // item must first be moved to a free bag slot. If there is no room, the equip is
                // refused.
                if (item.category == 2 || item.category == 4 || item.category == 5) {
                    if (this.player.offhandItem != null) {
                        if (this.findEmptySlot(this.player.offhandItem) == -1) {
                            this.ui.showMessage("\u56e0\u7a7a\u95f4\u4e0d\u8db3\u4e0d\u80fd\u88c5\u5907\u3002"); // "Not enough space, cannot equip."
                            break;
                        }
                        this.player.offhandItem = null;
                    }
                }
                if (item.category > 0 && item.category <= 6) {
                    copy.copyFrom(item);
                    if (this.player.weaponItem != null) {
                        item.copyFrom(this.player.weaponItem);
                        this.player.weaponItem.copyFrom(copy);
                    } else {
                        item.category = -111;
                        this.player.weaponItem = copy;
                    }
                    break;
                }
                break;
            }
            case 5: {
                // This is the reverse rule: equipping into the offhand slot first moves a weapon of
                // category 2, 4 or 5 back into the bag. No category check is made on the item here.
                if (this.player.weaponItem != null && (this.player.weaponItem.category == 2 || this.player.weaponItem.category == 4 || this.player.weaponItem.category == 5)) {
                    if (this.findEmptySlot(this.player.weaponItem) == -1) {
                        this.ui.showMessage("\u56e0\u7a7a\u95f4\u4e0d\u8db3\u4e0d\u80fd\u88c5\u5907\u3002"); // "Not enough space, cannot equip."
                        break;
                    }
                    this.player.weaponItem = null;
                }
                copy.copyFrom(item);
                if (this.player.offhandItem != null) {
                    item.copyFrom(this.player.offhandItem);
                    this.player.offhandItem.copyFrom(copy);
                } else {
                    item.category = -111;
                    this.player.offhandItem = copy;
                }
                break;
            }
        }
        // Flagged bag entries are dropped, and the hero's parts and weapon are reloaded for the
        // new gear.
        this.clearPendingSlots();
        this.refreshAvatar(this.player.weaponItem, this.player.offhandItem, this.player.helmetItem, this.player.armorItem, this.player.legsItem);
    }

    /**
     * Copies item into the first empty slot and returns its index, or -1 when the bag is full.
     */
    final int findEmptySlot(final ActorState item) {
        for (int i = 0; i < this.player.slotCount; ++i) {
            if (this.player.slots[i] == null) {
                this.player.slots[i] = new ActorState();
                this.player.slots[i].copyFrom(item);
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds item to the bag and returns the slot used, or -1. A kind-4 item with limit 1 is never
     * doubled, since an owned one returns its slot. Other stackable items top up matching stacks,
     * and any overflow goes to the first empty slot.
     */
    final int addToInventory(final ActorState item) {
        int freeIndex = -1;
        if (this.itemData[item.itemId][2] == 4) {
            if (this.itemData[item.itemId][1] == 1) {
                for (int i = 0; i < this.player.slotCount; ++i) {
                    if (freeIndex == -1 && this.player.slots[i] == null) {
                        freeIndex = i;
                    }
                    if (this.player.slots[i] != null && this.player.slots[i].itemId == item.itemId) {
                        return i;
                    }
                }
                if (freeIndex != -1) {
                    this.player.slots[freeIndex] = new ActorState();
                    this.player.slots[freeIndex].copyFrom(item);
                }
                return freeIndex;
            }
            for (int j = 0; j < this.player.slotCount; ++j) {
                if (this.player.slots[j] != null) {
                    if (this.player.slots[j].itemId == item.itemId) {
                        // A kind-4 stack already at its limit returns its index without adding
                        // anything.
                        if (this.player.slots[j].count == this.itemData[item.itemId][1]) {
                            return j;
                        }
                        if (this.player.slots[j].count + item.count <= this.itemData[item.itemId][1]) {
                            this.player.slots[j].count += item.count;
                            return j;
                        }
                        // When the stacks would overflow, the stack is filled to the limit and
                        // only the leftover amount goes on to a new slot.
                        item.count = (short) (this.player.slots[j].count + item.count - this.itemData[item.itemId][1]);
                        this.player.slots[j].count = this.itemData[item.itemId][1];
                    }
                }
                else if (freeIndex == -1) {
                    freeIndex = j;
                }
            }
            if (freeIndex != -1) {
                this.player.slots[freeIndex] = new ActorState();
                this.player.slots[freeIndex].copyFrom(item);
            }
            return freeIndex;
        }
        // Items with a limit of 1 take a new slot each.
        if (this.itemData[item.itemId][1] == 1) {
            return this.findEmptySlot(item);
        }
        for (int k = 0; k < this.player.slotCount; ++k) {
            if (this.player.slots[k] != null && this.player.slots[k].itemId == item.itemId && this.player.slots[k].count != this.itemData[item.itemId][1]) {
                if (this.player.slots[k].count + item.count <= this.itemData[item.itemId][1]) {
                    this.player.slots[k].count += item.count;
                    return k;
                }
                // Here the stack is filled to the limit and the incoming count becomes the
                // overflow. For example a limit of 99, an existing 90 and 20 incoming fill the
                // stack to 99 and leave 11 to carry on.
                item.count = (short) (this.player.slots[k].count + item.count - this.itemData[item.itemId][1]);
                this.player.slots[k].count = this.itemData[item.itemId][1];
            }
            if (freeIndex == -1 && this.player.slots[k] == null) {
                freeIndex = k;
            }
        }
        if (freeIndex != -1) {
            this.player.slots[freeIndex] = new ActorState();
            this.player.slots[freeIndex].copyFrom(item);
            return freeIndex;
        }
        return -1;
    }

    /**
     * Reloads the hero's body-part images for the equipped gear and passes the weapon and offhand
     * to the hero. Head parts are 15 to 20 and 39, body parts 10 to 13 and 38, and leg parts 34 to
     * 37. Empty slots, armour 131 and legs 146 use the plain Hero images.
     */
    final void refreshAvatar(final ActorState weapon, final ActorState offhand, final ActorState head, final ActorState body, final ActorState legs) {
        final Image[] headImages = new Image[7];
        if (head == null) {
            for (int part = 0; part < 6; ++part) {
                headImages[part] = GameDraw.loadImage("Hero/hero" + (part + 15));
            }
            headImages[6] = GameDraw.loadImage("Hero/hero39");
        }
        else {
            for (int part = 0; part < 7; ++part) {
                headImages[part] = GameDraw.loadImage("DRESS/head_" + (part + 28));
            }
        }
        for (int part = 0; part < 6; ++part) {
            this.player.heroSprite.setPart(headImages[part], part + 15);
            // Each local reference is cleared after its image is handed to the sprite.
            headImages[part] = null;
        }
        this.player.heroSprite.setPart(headImages[6], 39);
        headImages[6] = null;
        final Image[] bodyImages = new Image[5];
        if (body == null || body.itemId == 131) {
            for (int part = 0; part < 4; ++part) {
                bodyImages[part] = GameDraw.loadImage("Hero/hero" + (part + 10));
            }
            bodyImages[4] = GameDraw.loadImage("Hero/hero38");
        }
        else {
            for (int part = 0; part < 4; ++part) {
                bodyImages[part] = GameDraw.loadImage("DRESS/body_" + (part + 16));
            }
            bodyImages[4] = GameDraw.loadImage("DRESS/shoulder_" + 4);
        }
        for (int part = 0; part < 4; ++part) {
            this.player.heroSprite.setPart(bodyImages[part], part + 10);
            bodyImages[part] = null;
        }
        this.player.heroSprite.setPart(bodyImages[4], 38);
        bodyImages[4] = null;
        final Image[] legImages = new Image[4];
        if (legs == null || legs.itemId == 146) {
            for (int part = 0; part < 4; ++part) {
                legImages[part] = GameDraw.loadImage("Hero/hero" + (part + 34));
            }
        }
        else {
            for (int part = 0; part < 4; ++part) {
                legImages[part] = GameDraw.loadImage("DRESS/leg_" + (part + 16));
            }
        }
        for (int part = 0; part < 4; ++part) {
            this.player.heroSprite.setPart(legImages[part], part + 34);
            legImages[part] = null;
        }
        if (weapon == null) {
            // Bare hands use a combo of three 1s, with kind 0 and id 1.
            final byte[] comboSequence = new byte[3 * 2];
            comboSequence[0] = 1;
            comboSequence[1] = 1;
            comboSequence[2] = 1;
            this.player.comboSequence = comboSequence;
            this.player.equipWeapon(0, 1);
        }
        else {
            this.player.comboSequence = weapon.comboSequence;
            // Weapon category is 1-based while equipWeapon takes a 0-based kind.
            this.player.equipWeapon(weapon.category - 1, weapon.itemId);
        }
        if (offhand == null) {
            this.player.equipOffhand(-1, 0);
        }
        else {
            int offhandIndex;
            // Category 8 (shield) is passed as offhand kind 1 and category 7 (bow) as kind 2; any
            // other offhand is passed as -1 with its id.
            if (offhand.category == 8) {
                offhandIndex = 1;
            }
            else {
                offhandIndex = offhand.category == 7 ? 2 : -1;
            }
            this.player.equipOffhand(offhandIndex, offhand.itemId);
        }
    }

    /**
     * Drops every bag entry marked -1111 by equipItem, that is, category -111, which was moved into
     * an equipment slot.
     */
    public final void clearPendingSlots() {
        for (int i = 0; i < this.player.slotCount; ++i) {
            if (this.player.slots[i] != null && this.player.slots[i].category == -111) {
                this.player.slots[i] = null;
            }
        }
    }

    /**
     * Turns a bag entry into gear-set item number index. index / 10 picks gear sets 1 to 5 and
     * index % 10 the row, so 23 is set 3, row 3. Column 0 is the id, 1 the level, 2 the refine
     * level, and 3 to 14 the stats.
     */
    private void initItemFromRow(final ActorState item, final int index) {
        int row = 0;
        if (index >= 40) {
            this.bonusTable = LookupTables.gearSet5;
            row = index % 10;
        }
        else if (index >= 30) {
            this.bonusTable = LookupTables.gearSet4;
            row = index % 10;
        }
        else if (index >= 20) {
            this.bonusTable = LookupTables.gearSet3;
            row = index % 10;
        }
        else if (index >= 10) {
            this.bonusTable = LookupTables.gearSet2;
            row = index % 10;
        }
        else if (index >= 0) {
            this.bonusTable = LookupTables.gearSet1;
            row = index % 10;
        }
        item.count = 1;
        item.itemId = this.bonusTable[row][0];
        item.category = (byte) getItemCategory(item.itemId);
        // subIndex is the required level tier from column 1, in steps of 7. For example a value of
        // 15 gives (15-1)/7 = 2, plus 1 for ids 116 to 160.
        item.subIndex = (byte) ((this.bonusTable[row][1] - 1) / 7 + ((item.itemId >= 116 && item.itemId < 161) ? 1 : 0));
        item.refineLevel = this.bonusTable[row][2];
        if (item.category == 8) {
            item.durability = 200;
            item.maxDurability = 200;
        }
        // Categories 2, 4 and 5 get two open sockets, and the others get one.
        if (item.category == 2 || item.category == 4 || item.category == 5) {
            item.sockets[1] = 0;
            item.sockets[0] = 0;
        }
        else {
            item.sockets[0] = 0;
            item.sockets[1] = -1;
        }
        // statCount is set to 5 regardless of how many columns are filled.
        item.statCount = 5;
        // Nonzero columns 3 to 14 are packed in order into consecutive statKinds/statValues entries
        // with fixed attribute codes, so later attributes shift down when earlier ones are zero.
        int skipSlot = 0;
        if (this.bonusTable[row][3] != 0) {
            skipSlot = 1;
            item.statKinds[0] = 2;
            item.statValues[0] = this.bonusTable[row][3];
        }
        if (this.bonusTable[row][4] != 0) {
            item.statKinds[skipSlot] = 1;
            item.statValues[skipSlot] = this.bonusTable[row][4];
            ++skipSlot;
        }
        if (this.bonusTable[row][5] != 0) {
            item.statKinds[skipSlot] = 4;
            item.statValues[skipSlot] = this.bonusTable[row][5];
            ++skipSlot;
        }
        if (this.bonusTable[row][6] != 0) {
            item.statKinds[skipSlot] = 3;
            item.statValues[skipSlot] = this.bonusTable[row][6];
            ++skipSlot;
        }
        if (this.bonusTable[row][7] != 0) {
            item.statKinds[skipSlot] = 11;
            item.statValues[skipSlot] = this.bonusTable[row][7];
            ++skipSlot;
        }
        if (this.bonusTable[row][8] != 0) {
            item.statKinds[skipSlot] = 10;
            item.statValues[skipSlot] = this.bonusTable[row][8];
            ++skipSlot;
        }
        if (this.bonusTable[row][9] != 0) {
            item.statKinds[skipSlot] = 12;
            item.statValues[skipSlot] = this.bonusTable[row][9];
            ++skipSlot;
        }
        if (this.bonusTable[row][10] != 0) {
            item.statKinds[skipSlot] = 6;
            item.statValues[skipSlot] = this.bonusTable[row][10];
            ++skipSlot;
        }
        if (this.bonusTable[row][11] != 0) {
            item.statKinds[skipSlot] = 9;
            item.statValues[skipSlot] = this.bonusTable[row][11];
            ++skipSlot;
        }
        if (this.bonusTable[row][12] != 0) {
            item.statKinds[skipSlot] = 7;
            item.statValues[skipSlot] = this.bonusTable[row][12];
            ++skipSlot;
        }
        if (this.bonusTable[row][13] != 0) {
            item.statKinds[skipSlot] = 8;
            item.statValues[skipSlot] = this.bonusTable[row][13];
            ++skipSlot;
        }
        if (this.bonusTable[row][14] != 0) {
            item.statKinds[skipSlot] = 5;
            item.statValues[skipSlot] = this.bonusTable[row][14];
        }
    }

    /**
     * Applies an item's effect and returns 1, or returns 0 when use is refused so the item is
     * kept. Ids with no effect here also return 1.
     */
    public final int useItemCode(final int itemId) {
        // Potions 186 to 190 heal 50, 100, 200, 400 or the full maximum, and only when hp is below
        // max.
        if (itemId >= 186 && itemId < 191 && this.player.stats.hp < this.player.stats.maxHp) {
            if (itemId == 186) {
                this.player.stats.hp += 50;
            }
            else if (itemId == 187) {
                this.player.stats.hp += 100;
            }
            else if (itemId == 188) {
                this.player.stats.hp += 200;
            }
            else if (itemId == 189) {
                this.player.stats.hp += 400;
            }
            else if (itemId == 190) {
                this.player.stats.hp += this.player.stats.maxHp;
            }
        }
        // Foods 216 to 230 add hp, set bonusLevel to itemId - 215 and start a 6000-frame buff. Id
        // 222 adds 80 and sets level 7.
        if (itemId >= 216 && itemId < 231) {
            this.player.stats.hp += this.mLevelChangeValues[(itemId - 216) / 3];
            this.player.stats.bonusLevel = itemId - 216 + 1;
            this.player.stats.buffATimer = 6000;
        }
        if (itemId == 249) {
            // Item 249 is refused on the listed maps. Elsewhere it sends the hero to town, like
            // the defeat menu's second entry, and resets the tile states.
            if (this.worldMap.currentMap == 1 || this.worldMap.currentMap == 114 || this.worldMap.currentMap == 119 ||this.worldMap.currentMap ==  2 || this.worldMap.currentMap == 124 || this.worldMap.currentMap ==  128|| this.worldMap.currentMap ==  126|| this.worldMap.currentMap ==127 || this.worldMap.currentMap ==  129|| this.worldMap.currentMap ==  130|| this.worldMap.currentMap ==  131|| this.worldMap.currentMap == 132) {
                this.ui.showMessage("\u4e0d\u80fd\u4f7f\u7528\u3002"); // "Cannot use."
                return 0;
            }
            this.loadingPanel = new TutorialPanel(this);
            this.player.facing = 1;
            this.loadingPanel.setScrollX(1170);
            this.loadingPanel.setHeroX(GameDraw.screenWidth / 3);
            this.loadingPanel.enter(2, 1);
            WorldMap.resetTileStates();
        }
        if (itemId >= 241 && itemId <= 246) {
            // Set boxes need 8 free slots, because each storeItem call below fills one slot with an
            // item that is then overwritten from the table.
            if (this.hasRoom(1, 8) == 0) {
                this.ui.showMessage("\u7a7a\u95f4\u4e0d\u8db3"); // "Not enough space"
                return 0;
            }
            // Each box stores eight placeholder items and rewrites them from gear-set rows (itemId
            // - 241) * 10 plus 0, 1, 2, 3, 6, 7, 8 and 9.
            this.initItemFromRow(this.player.slots[this.storeItem(1, 1, 0)], (itemId - 241) * 10);
            this.initItemFromRow(this.player.slots[this.storeItem(16, 1, 0)], (itemId - 241) * 10 + 1);
            this.initItemFromRow(this.player.slots[this.storeItem(31, 1, 0)], (itemId - 241) * 10 + 2);
            this.initItemFromRow(this.player.slots[this.storeItem(46, 1, 0)], (itemId - 241) * 10 + 3);
            this.initItemFromRow(this.player.slots[this.storeItem(101, 1, 0)], (itemId - 241) * 10 + 6);
            this.initItemFromRow(this.player.slots[this.storeItem(116, 1, 0)], (itemId - 241) * 10 + 7);
            this.initItemFromRow(this.player.slots[this.storeItem(131, 1, 0)], (itemId - 241) * 10 + 8);
            this.initItemFromRow(this.player.slots[this.storeItem(146, 1, 0)], (itemId - 241) * 10 + 9);
        }
        if (this.player.stats.hp > this.player.stats.maxHp) {
            this.player.stats.hp = this.player.stats.maxHp;
        }
        // refreshBuffs recomputes stats, so a new food buff applies at once.
        this.refreshBuffs();
        return 1;
    }

    // Derives the active buff effects from the current bonus level, then updates the status.
    private void refreshBuffs() {
        this.player.rageBuffActive = false;
        this.player.spareFlag = false;
        this.player.rageBuffPercent = 0;
        this.player.critBuff = 0;
        this.player.luckBuff = 0;
        this.player.spareE = 0;
        // bonusLevel % 3 picks the buff. A remainder of 0 gives critBuff level / 3 + 1, 1 gives a
        // rage buff of (level / 3) * 3 + 3 percent, and 2 gives luckBuff level / 3 + 1. So level 7
        // gives rage 9 percent, level 6 crit 3, and level 8 luck 3.
        if (this.player.stats.bonusLevel != 0 && this.player.stats.buffATimer > 0) {
            int rem = this.player.stats.bonusLevel % 3;
            if (rem == 0) {
                this.player.critBuff = this.player.stats.bonusLevel / 3 + 1;
            }
            if (rem == 1) {
                this.player.rageBuffActive = true;
                this.player.rageBuffPercent = (short) (this.player.stats.bonusLevel / 3 * 3 + 3);
            }
            if (rem == 2) {
                this.player.luckBuff = this.player.stats.bonusLevel / 3 + 1;
            }
        }
        this.drawStatus();
    }

    /**
     * Opens the defeat menu at its first entry. The menu depth of 1 is the normal state; 2 shows
     * the missing-stone notice.
     */
    public final void openDefeatMenu() {
        this.heroDown = true;
        this.ui.menuState = 1;
        // Energy drops to 0 with the defeat.
        this.energy = 0;
        this.ui.menuCursor[0] = 0;
    }

    /**
     * Draws the defeat box: three option rows 21 pixels apart from y 69, with the stone count
     * filled into the first, and the hint for the selected row in the box below.
     */
    private void drawDefeatMenu() {
        final int left = GameDraw.centerX - 71;
        GameDraw.fillAlphaRect(14463810, left + 1, 40, 141, 162, 255);
        GameDraw.fillAlphaRect(16775058, left, 40, 143, 163, 255);
        GameDraw.fillAlphaRect(1512982, left + 2, 41, 139, 161, 255);
        GameDraw.fillAlphaRect(5592405, left + 4, 69, 135, 16, 255);
        GameDraw.fillAlphaRect(5592405, left + 5, 68, 133, 18, 255);
        GameDraw.fillAlphaRect(1512982, left + 18, 70, 109, 14, 255);
        GameDraw.fillAlphaRect(1512982, left + 19, 69, 107, 16, 255);
        GameDraw.fillAlphaRect(5592405, left + 4, 90, 135, 16, 255);
        GameDraw.fillAlphaRect(5592405, left + 5, 89, 133, 18, 255);
        GameDraw.fillAlphaRect(1512982, left + 18, 91, 109, 14, 255);
        GameDraw.fillAlphaRect(1512982, left + 19, 90, 107, 16, 255);
        GameDraw.fillAlphaRect(5592405, left + 4, 111, 135, 16, 255);
        GameDraw.fillAlphaRect(5592405, left + 5, 110, 133, 18, 255);
        GameDraw.fillAlphaRect(1512982, left + 18, 112, 109, 14, 255);
        GameDraw.fillAlphaRect(1512982, left + 19, 111, 107, 16, 255);
        GameDraw.drawRectFrame(14463810, left + 4, 133, 135, 66, 255);
        GameDraw.drawAlignedText("\u83b1\u6069\u5012\u4e0b\u4e86\u3002", 16777215, GameDraw.centerX, 49, 1, 255); // "Lane has fallen."
        GameDraw.lastText = GameDraw.replaceToken("\u4f7f\u7528\u7075\u9b42\u77f3(%d\u4e2a)", this.countItem(248));

        GameDraw.drawAlignedText(GameDraw.lastText, 16777215, GameDraw.centerX, 71, 1, 255);

        GameDraw.drawAlignedText("\u5728\u65af\u901a\u4e9a\u590d\u6d3b", 16777215, GameDraw.centerX, 92, 1, 255); // "Revive in Stoniax"
        GameDraw.drawAlignedText("\u8fd4\u56de\u4e3b\u83dc\u5355", 16777215, GameDraw.centerX, 113, 1, 255); // "Return to main menu"
        this.ui.showText(this.hintMessages[this.ui.menuCursor[0]], 16777215, left + 10, 138, 118, 4, 255);
        // The selector moves 21 pixels per cursor step.
        Audio.drawSelector(left + 18, 69 + 21 * this.ui.menuCursor[0], 109, 16);
        // Prints the menu depth on every frame.
        System.out.println(" GPop.npc_shop_depth==" + this.ui.menuState);
        if (this.ui.menuState == 2) {
            this.ui.showDialog("\u6ca1\u6709\u7075\u9b42\u77f3\u4e0d\u80fd\u590d\u6d3b\u3002", 16777215, 1, 0); // "Without Soul Stone, cannot revive."
        }
    }

   private void drawItemInfo() {
      // infoTimer acts as a countdown for how long the panel is shown. At zero or below, nothing
      // is drawn.
      if (this.infoTimer <= 0) {
    	  return;
      }
    	  
      if (this.dialogImage == null) {
         this.dialogImage = GameDraw.loadImage("UI/w_ui_50");
      }

      // The countdown pauses only while state is 8 and ui.state is 2.
      if (this.state != 8 || this.ui.state != 2) {
         --this.infoTimer;
      }

      // A monster slot that empties while the panel shows ends the panel.
      if (this.battleManager.monsters[this.infoMonster] == null) {
         this.infoTimer = 0;
      } else {
         String name;
         // Kinds above 100 are bosses, named by kind - 100.
         if (this.battleManager.monsters[this.infoMonster].kind > 100) {
            name = DialogueScripts.bossNames[this.battleManager.monsters[this.infoMonster].kind - 100];
         } else {
            name = DialogueScripts.monsterNames[this.battleManager.monsters[this.infoMonster].kind];
         }

         int percent = 0;
         GameDraw.fillAlphaRect(0, 0, 54, 143, 20, 255);
         GameDraw.fillAlphaRect(6559254, 2, 70, 139, 2, 255);
         GameDraw.drawImageAlpha(this.dialogImage, 1, 56, 20, 255);
         this.drawNumberAlpha(2, this.battleManager.monsters[this.infoMonster].stats.level, 0, 43, 60, 1, 24, 255);
         GameDraw.drawAlignedText(name, 16777215, 70, 57, 20, 255);
         if (this.battleManager.monsters[this.infoMonster].stats.maxHp > 0) {
            percent = this.battleManager.monsters[this.infoMonster].stats.hp * 100 / this.battleManager.monsters[this.infoMonster].stats.maxHp;
            // a nonzero value never shows as an empty bar
            if (percent == 0 && this.battleManager.monsters[this.infoMonster].stats.hp != 0) {
               percent = 1;
            }
         }

         // The hp bar is 139 pixels at full, so 30 percent gives 41 pixels.
         GameDraw.fillAlphaRect(16724530, 2, 70, percent * 139 / 100, 2, 255);
      }
   }

   /**
    * Unit mark drawn after a boost time shown in minutes: 7 pixels wide, on rows 35 to 39.
    */
   private static void drawFrameIcon(int baseX) {
      GameDraw.drawHLine(0, baseX, baseX + 6, 35, 255);
      GameDraw.drawVLine(0, baseX, 35, 39, 255);
      GameDraw.drawVLine(0, baseX + 2, 35, 39, 255);
      GameDraw.drawVLine(0, baseX + 4, 35, 39, 255);
      GameDraw.drawVLine(0, baseX + 6, 35, 39, 255);
      GameDraw.drawHLine(0, baseX, baseX + 6, 39, 255);
      GameDraw.drawVLine(16777215, baseX + 1, 36, 38, 255);
      GameDraw.drawVLine(16777215, baseX + 3, 36, 38, 255);
      GameDraw.drawVLine(16777215, baseX + 5, 36, 38, 255);
      GameDraw.drawHLine(16777215, baseX + 1, baseX + 5, 36, 255);
   }

   /**
    * Unit mark drawn after a boost time shown in hours: 5 pixels wide, on rows 33 to 39.
    */
   private static void drawFrameIconSmall(int baseX) {
      GameDraw.drawHLine(0, baseX, baseX + 2, 33, 255);
      GameDraw.drawVLine(0, baseX, 34, 38, 255);
      GameDraw.drawVLine(0, baseX + 2, 34, 38, 255);
      GameDraw.drawVLine(0, baseX + 4, 36, 38, 255);
      GameDraw.drawHLine(0, baseX, baseX + 4, 35, 255);
      GameDraw.drawHLine(0, baseX, baseX + 4, 39, 255);
      GameDraw.drawVLine(16777215, baseX + 1, 34, 38, 255);
      GameDraw.drawVLine(16777215, baseX + 3, 36, 38, 255);
      GameDraw.drawHLine(16777215, baseX + 1, baseX + 3, 36, 255);
   }

   /**
    * Drops every cached image and subsystem, then returns to the menu with state 2. Callers must
    * rebuild battleManager, ui, eventScript, player and worldMap before they use them again.
    */
   public final synchronized void reset() { // 清空资源
      // Energy is cleared so the next game starts with an empty gauge until it is set again.
      this.energy = 0;
      int i;
      // HUD sprites are dropped, and loadImages rebuilds them.
      if (this.uiImages != null) {
         for (i = 0; i < this.uiImages.length; ++i) {
            this.uiImages[i] = null;
         }

         this.uiImages = null;
      }

      // digitImages is emptied but the array itself is kept, since it is allocated only once when
      // the field is declared.
      for (i = 0; i < this.digitImages.length; ++i) {
         if (this.digitImages[i] != null) {
            this.digitImages[i] = null;
         }
      }

      if (this.images != null) {
         for (i = 0; i < this.images.length; ++i) {
            this.images[i] = null;
         }
      }

      // Each subsystem releases its own resources and is then set to null.
      if (this.battleManager != null) {
         this.battleManager.release();
         this.battleManager = null;
      }

      if (this.ui != null) {
         this.ui.unload();
         this.ui = null;
      }

      if (this.eventScript != null) {
         if (this.eventScript.quests != null) {
            for (i = 0; i < this.eventScript.quests.length; ++i) {
               this.eventScript.quests[i] = null;
            }

            this.eventScript.quests = null;
         }

         this.eventScript = null;
      }

      this.background = null;
      this.backgroundImage = null;
      this.dialogImage = null;
      if (this.cursorImages != null) {
         for (i = 0; i < 3; ++i) {
            this.cursorImages[i] = null;
         }
      }

      if (this.iconImages != null) {
         for (i = 0; i < this.iconImages.length; ++i) {
            this.iconImages[i] = null;
         }

         this.iconImages = null;
      }

      Hero hero;
      // Item sprites are cleared over all 277 slots.
      if (this.itemImages != null) {
         for (i = 0; i < 277; ++i) {
            if (this.itemImages[i] != null) {
               this.itemImages[i] = null;
            }
         }
      }

      if (this.characterImages != null) {
         for (i = 0; i < 27; ++i) {
            this.characterImages[i] = null;
         }
      }

      if (this.buttonImages != null) {
         for (i = 0; i < 2; ++i) {
            this.buttonImages[i] = null;
         }
      }

      if (this.arrowImages != null) {
         for (i = 0; i < 2; ++i) {
            this.arrowImages[i] = null;
         }
      }

      // The hero's sprite, shadow image, 96 bag slots and dash and jump frames are released before
      // the hero itself.
      if (this.player != null) {
         (hero = this.player).heroSprite = null;
         hero.kageImage = null;
         hero.kageImage = null;

         for (i = 0; i < 96; ++i) {
            hero.slots[i] = null;
         }

         if (hero.dashImages != null) {
            for (i = 0; i < hero.dashImages.length; ++i) {
               hero.dashImages[i] = null;
            }

            hero.dashImages = null;
         }

         if (hero.jumpImages != null) {
            for (i = 0; i < hero.jumpImages.length; ++i) {
               hero.jumpImages[i] = null;
            }

            hero.jumpImages = null;
         }

         this.player = null;
      }

      if (this.worldMap != null) {
         this.worldMap.releaseImages();
         this.worldMap = null;
      }

      // After collection the menu takes over in state 2, with its own state at 0.
      System.gc();
      this.state = 2;
      this.mainMenu = new MenuScreen(this);
      this.mainMenu.load();
      this.mainMenu.state = 0;
   }

   /**
    * Writes the whole game to the single save record in a fixed order that loadGame reads back
    * field by field. Adding or moving a field needs the same change in both methods.
    */
   public final void saveGame() {
      String path = GameDraw.replaceToken(this.gameNameFormat, 0L);
      // The buffer holds 20000 bytes, and the record is trimmed to the bytes actually written.
      byte[] buf = new byte[20000];
      int[] pos = new int[1];
      long now = System.currentTimeMillis();
      // A zero boost time means no boost. Otherwise the time spent since playTimeStart is deducted,
      // so the stored value is what is left, not a wall-clock deadline.
      if (this.player.stats.expBoost != 0L) {
         this.player.stats.expBoost -= now - this.playTimeStart;
      }

      // The drop boost is rebased the same way. A boost of 600000 ms saved 100000 ms after
      // playTimeStart is stored as 500000, and playTimeStart then moves to now, so drawHud still
      // reads 500 s left.
      if (this.player.stats.dropBoostTime != 0L) {
         this.player.stats.dropBoostTime -= now - this.playTimeStart;
      }

      // Map and scroll come first, then the map flags, tile states and visited maps.
      ResourceManager.writeInt(buf, pos, this.worldMap.currentMap);
      ResourceManager.writeInt(buf, pos, this.worldMap.scrollX);

      int i;
      int j;
      for (i = 0; i < WorldMap.moveFlags.length; ++i) {
         for (j = 0; j < WorldMap.moveFlags[i].length; ++j) {
            ResourceManager.writeByte(buf, pos, WorldMap.moveFlags[i][j]);
         }
      }

      for (i = 0; i < WorldMap.tileStates.length; ++i) {
         for (j = 0; j < WorldMap.tileStates[i].length; ++j) {
            ResourceManager.writeByte(buf, pos, WorldMap.tileStates[i][j]);
         }
      }

      for (i = 0; i < this.worldMap.visited.length; ++i) {
         ResourceManager.writeByte(buf, pos, this.worldMap.visited[i]);
      }

      // Bag: slotCount first, then for each slot a -1 marker, or 1 followed by the item's bytes.
      ResourceManager.writeInt(buf, pos, this.player.slotCount);

      for (i = 0; i < this.player.slotCount; ++i) {
         if (this.player.slots[i] == null) {
            ResourceManager.writeByte(buf, pos, -1);
         } else {
            ResourceManager.writeByte(buf, pos, 1);
            ResourceManager.writeBytes(buf, pos, this.player.slots[i].toBytes());
         }
      }

      for (i = 0; i < this.player.skillLevels.length; ++i) {
         ResourceManager.writeByte(buf, pos, this.player.skillLevels[i]);
      }

      ResourceManager.writeInt(buf, pos, this.player.coins);
      Stats stats = this.player.stats; //player stats 转换成byte
      // Stats go to a 1000-byte scratch buffer, which is trimmed and then appended as one block.
      byte[] statsBuf = new byte[1000];
      int[] statsPos = new int[1];
      ResourceManager.writeShort(statsBuf, statsPos, stats.level);
      ResourceManager.writeLong(statsBuf, statsPos, stats.exp);
      ResourceManager.writeInt(statsBuf, statsPos, stats.hp);
      ResourceManager.writeShort(statsBuf, statsPos, stats.skillPoints);
      ResourceManager.writeInt(statsBuf, statsPos, stats.maxHp);
      ResourceManager.writeInt(statsBuf, statsPos, stats.mp);
      ResourceManager.writeInt(statsBuf, statsPos, stats.maxMp);
      ResourceManager.writeInt(statsBuf, statsPos, stats.attack);
      ResourceManager.writeInt(statsBuf, statsPos, stats.defense);
      ResourceManager.writeInt(statsBuf, statsPos, stats.magicAttack);
      ResourceManager.writeInt(statsBuf, statsPos, stats.magicDefense);
      ResourceManager.writeInt(statsBuf, statsPos, stats.agility);
      ResourceManager.writeInt(statsBuf, statsPos, stats.luck);
      ResourceManager.writeInt(statsBuf, statsPos, stats.strength);
      ResourceManager.writeInt(statsBuf, statsPos, stats.vitality);
      ResourceManager.writeInt(statsBuf, statsPos, stats.intelligence);
      ResourceManager.writeInt(statsBuf, statsPos, stats.dexterity);
      ResourceManager.writeInt(statsBuf, statsPos, stats.criticalRate);
      ResourceManager.writeInt(statsBuf, statsPos, stats.dodgeRate);
      ResourceManager.writeInt(statsBuf, statsPos, stats.hitRate);
      ResourceManager.writeInt(statsBuf, statsPos, stats.fireResist);
      ResourceManager.writeInt(statsBuf, statsPos, stats.iceResist);
      ResourceManager.writeInt(statsBuf, statsPos, stats.thunderResist);
      ResourceManager.writeInt(statsBuf, statsPos, stats.poisonResist);
      ResourceManager.writeInt(statsBuf, statsPos, stats.killCount);
      ResourceManager.writeInt(statsBuf, statsPos, stats.questCount);
      ResourceManager.writeInt(statsBuf, statsPos, stats.gold);
      ResourceManager.writeShort(statsBuf, statsPos, stats.points);
      ResourceManager.writeInt(statsBuf, statsPos, stats.bonusAttack);
      ResourceManager.writeInt(statsBuf, statsPos, stats.bonusDefense);
      ResourceManager.writeInt(statsBuf, statsPos, stats.fame);
      ResourceManager.writeInt(statsBuf, statsPos, stats.deathCount);
      ResourceManager.writeLong(statsBuf, statsPos, stats.expBoost);
      ResourceManager.writeLong(statsBuf, statsPos, stats.playTime);
      ResourceManager.writeLong(statsBuf, statsPos, stats.dropBoostTime);
      byte[] statsBytes = new byte[statsPos[0]];
      System.arraycopy(statsBuf, 0, statsBytes, 0, statsPos[0]);
      ResourceManager.writeBytes(buf, pos, statsBytes);
      // Hero timers and bonuses follow. bonusAttack and bonusDefense appear here a second time,
      // after the stats block.
      ResourceManager.writeInt(buf, pos, this.player.restBonusTimer);
      ResourceManager.writeInt(buf, pos, this.player.stats.bonusAttack);
      ResourceManager.writeInt(buf, pos, this.player.stats.bonusDefense);
      ResourceManager.writeShort(buf, pos, this.player.healthBuffTimer);
      ResourceManager.writeShort(buf, pos, this.player.healthBuffHp);
      ResourceManager.writeShort(buf, pos, this.player.powerBuffTimer);
      ResourceManager.writeInt(buf, pos, this.activeQuestCount);
      

      for (i = 0; i < this.activeQuests.length; ++i) {
         ResourceManager.writeInt(buf, pos, this.activeQuests[i]);
      }
      
      // Each quest record is built in a 100-byte scratch buffer and appended after trimming.
      int[] tmpPos;
      for (i = 0; i < this.eventScript.quests.length; ++i) {
         Cell panel = this.eventScript.quests[i];
         byte[] panelBuf = new byte[100];
         tmpPos = new int[1];
         ResourceManager.writeInt(panelBuf, tmpPos, panel.index);
         ResourceManager.writeByte(panelBuf, tmpPos, panel.state);
         ResourceManager.writeByte(panelBuf, tmpPos, panel.type);
         ResourceManager.writeInt(panelBuf, tmpPos, panel.keyA);
         ResourceManager.writeInt(panelBuf, tmpPos, panel.keyB);
         ResourceManager.writeInt(panelBuf, tmpPos, panel.keyC);
         ResourceManager.writeInt(panelBuf, tmpPos, panel.targetA);
         ResourceManager.writeInt(panelBuf, tmpPos, panel.targetB);
         ResourceManager.writeInt(panelBuf, tmpPos, panel.targetC);
         ResourceManager.writeInt(panelBuf, tmpPos, panel.progressA);
         ResourceManager.writeInt(panelBuf, tmpPos, panel.progressB);
         ResourceManager.writeInt(panelBuf, tmpPos, panel.progressC);
         byte[] panelBytes = new byte[tmpPos[0]];
         System.arraycopy(panelBuf, 0, panelBytes, 0, tmpPos[0]);
         ResourceManager.writeBytes(buf, pos, panelBytes);
      }

      for (i = 0; i < this.eventScript.storyFlags.length; ++i) {
         ResourceManager.writeInt(buf, pos, this.eventScript.storyFlags[i]);
      }

      ResourceManager.writeInt(buf, pos, this.player.hotkeyIndex);

      for (i = 0; i < this.player.hotkeys.length; ++i) {
         for (j = 0; j < this.player.hotkeys[i].length; ++j) {
            ResourceManager.writeInt(buf, pos, this.player.hotkeys[i][j]);
         }
      }

      for (i = 0; i < this.player.hotkeyCooldowns.length; ++i) {
         for (j = 0; j < this.player.hotkeyCooldowns[i].length; ++j) {
            ResourceManager.writeShort(buf, pos, this.player.hotkeyCooldowns[i][j]);
         }
      }

      // The six equipment slots use the same -1/1 marker scheme, in the fixed order weaponItem,
      // offhandItem, accessoryItem, helmetItem, armorItem, legsItem.
      if (this.player.weaponItem == null) {
         ResourceManager.writeByte(buf, pos, -1);
      } else {
         ResourceManager.writeByte(buf, pos, 1);
         ResourceManager.writeBytes(buf, pos, this.player.weaponItem.toBytes());
      }

      if (this.player.offhandItem == null) {
         ResourceManager.writeByte(buf, pos, -1);
      } else {
         ResourceManager.writeByte(buf, pos, 1);
         ResourceManager.writeBytes(buf, pos, this.player.offhandItem.toBytes());
      }

      if (this.player.accessoryItem == null) {
         ResourceManager.writeByte(buf, pos, -1);
      } else {
         ResourceManager.writeByte(buf, pos, 1);
         ResourceManager.writeBytes(buf, pos, this.player.accessoryItem.toBytes());
      }

      if (this.player.helmetItem == null) {
         ResourceManager.writeByte(buf, pos, -1);
      } else {
         ResourceManager.writeByte(buf, pos, 1);
         ResourceManager.writeBytes(buf, pos, this.player.helmetItem.toBytes());
      }

      if (this.player.armorItem == null) {
         ResourceManager.writeByte(buf, pos, -1);
      } else {
         ResourceManager.writeByte(buf, pos, 1);
         ResourceManager.writeBytes(buf, pos, this.player.armorItem.toBytes());
      }

      if (this.player.legsItem == null) {
         ResourceManager.writeByte(buf, pos, -1);
      } else {
         ResourceManager.writeByte(buf, pos, 1);
         ResourceManager.writeBytes(buf, pos, this.player.legsItem.toBytes());
      }

      // Energy, then play time and the clear flag, close the record.
      ResourceManager.writeInt(buf, pos, this.energy);
      // playTime accumulates elapsed time across sessions. Rebasing playTimeStart to now makes the
      // next save count only the time after this one.
      this.playTime += now - this.playTimeStart;
      this.playTimeStart = now;
      ResourceManager.writeLong(buf, pos, this.playTime);
      ResourceManager.writeInt(buf, pos, this.gameCleared);
      byte[] outBytes = new byte[pos[0]];
      System.arraycopy(buf, 0, outBytes, 0, pos[0]);
      ResourceManager.saveRecord(path, outBytes);
   }

   /**
    * Reads the save record in saveGame's order into the existing worldMap, player and eventScript.
    * All three must already exist, and eventScript.quests must hold its records.
    */
   public final void loadGame() {
      String path = GameDraw.replaceToken(this.gameNameFormat, 0L);
      byte[] buf = ResourceManager.loadRecord(path);
      int[] pos = new int[1];
      // The saved map goes into lastMap, not currentMap.
      this.worldMap.lastMap = ResourceManager.readInt(buf, pos);
      this.worldMap.scrollX = ResourceManager.readInt(buf, pos);

      int i;
      int j;
      for (i = 0; i < WorldMap.moveFlags.length; ++i) {
         for (j = 0; j < WorldMap.moveFlags[i].length; ++j) {
            WorldMap.moveFlags[i][j] = ResourceManager.readByte(buf, pos);
         }
      }

      for (i = 0; i < WorldMap.tileStates.length; ++i) {
         for (j = 0; j < WorldMap.tileStates[i].length; ++j) {
            WorldMap.tileStates[i][j] = ResourceManager.readByte(buf, pos);
         }
      }

      for (i = 0; i < this.worldMap.visited.length; ++i) {
         this.worldMap.visited[i] = ResourceManager.readByte(buf, pos);
      }

      this.player.slotCount = ResourceManager.readInt(buf, pos);

      // Slots come back in the order they were written, and a slot is empty where its marker was
      // -1.
      for (i = 0; i < this.player.slotCount; ++i) {
         if (ResourceManager.readByte(buf, pos) == -1) {
            this.player.slots[i] = null;
         } else {
            this.player.slots[i] = new ActorState();
            this.player.slots[i].fromBytes(buf, pos);
         }
      }

      for (i = 0; i < this.player.skillLevels.length; ++i) {
         this.player.skillLevels[i] = ResourceManager.readByte(buf, pos);
      }

      this.player.coins = ResourceManager.readInt(buf, pos);
      // Prints the read position before and after the stats block.
      System.out.println(new StringBuffer("conut==").append(pos[0]).toString());
      Stats stats = this.player.stats;
      stats.level = ResourceManager.readShort(buf, pos);
      stats.exp = ResourceManager.readLong(buf, pos);
      stats.hp = ResourceManager.readInt(buf, pos);
      stats.skillPoints = ResourceManager.readShort(buf, pos);
      stats.maxHp = ResourceManager.readInt(buf, pos);
      stats.mp = ResourceManager.readInt(buf, pos);
      stats.maxMp = ResourceManager.readInt(buf, pos);
      stats.attack = ResourceManager.readInt(buf, pos);
      stats.defense = ResourceManager.readInt(buf, pos);
      stats.magicAttack = ResourceManager.readInt(buf, pos);
      stats.magicDefense = ResourceManager.readInt(buf, pos);
      stats.agility = ResourceManager.readInt(buf, pos);
      stats.luck = ResourceManager.readInt(buf, pos);
      stats.strength = ResourceManager.readInt(buf, pos);
      stats.vitality = ResourceManager.readInt(buf, pos);
      stats.intelligence = ResourceManager.readInt(buf, pos);
      stats.dexterity = ResourceManager.readInt(buf, pos);
      stats.criticalRate = ResourceManager.readInt(buf, pos);
      stats.dodgeRate = ResourceManager.readInt(buf, pos);
      stats.hitRate = ResourceManager.readInt(buf, pos);
      stats.fireResist = ResourceManager.readInt(buf, pos);
      stats.iceResist = ResourceManager.readInt(buf, pos);
      stats.thunderResist = ResourceManager.readInt(buf, pos);
      stats.poisonResist = ResourceManager.readInt(buf, pos);
      stats.killCount = ResourceManager.readInt(buf, pos);
      stats.questCount = ResourceManager.readInt(buf, pos);
      stats.gold = ResourceManager.readInt(buf, pos);
      stats.points = ResourceManager.readShort(buf, pos);
      stats.bonusAttack = ResourceManager.readInt(buf, pos);
      stats.bonusDefense = ResourceManager.readInt(buf, pos);
      stats.fame = ResourceManager.readInt(buf, pos);
      stats.deathCount = ResourceManager.readInt(buf, pos);
      stats.expBoost = ResourceManager.readLong(buf, pos);
      stats.playTime = ResourceManager.readLong(buf, pos);
      stats.dropBoostTime = ResourceManager.readLong(buf, pos);
      System.out.println(new StringBuffer("conut2==").append(pos[0]).toString());
      this.player.restBonusTimer = ResourceManager.readInt(buf, pos);
      this.player.stats.bonusAttack = ResourceManager.readInt(buf, pos);
      this.player.stats.bonusDefense = ResourceManager.readInt(buf, pos);
      this.player.healthBuffTimer = ResourceManager.readShort(buf, pos);
      this.player.healthBuffHp = ResourceManager.readShort(buf, pos);
      this.player.powerBuffTimer = ResourceManager.readShort(buf, pos);
      this.activeQuestCount = ResourceManager.readInt(buf, pos);

      for (i = 0; i < this.activeQuests.length; ++i) {
         this.activeQuests[i] = ResourceManager.readInt(buf, pos);
      }

      for (i = 0; i < this.eventScript.quests.length; ++i) {
         Cell panel = this.eventScript.quests[i];
         panel.index = ResourceManager.readInt(buf, pos);
         panel.state = ResourceManager.readByte(buf, pos);
         panel.type = ResourceManager.readByte(buf, pos);
         panel.keyA = ResourceManager.readInt(buf, pos);
         panel.keyB = ResourceManager.readInt(buf, pos);
         panel.keyC = ResourceManager.readInt(buf, pos);
         panel.targetA = ResourceManager.readInt(buf, pos);
         panel.targetB = ResourceManager.readInt(buf, pos);
         panel.targetC = ResourceManager.readInt(buf, pos);
         panel.progressA = ResourceManager.readInt(buf, pos);
         panel.progressB = ResourceManager.readInt(buf, pos);
         panel.progressC = ResourceManager.readInt(buf, pos);
      }

      for (i = 0; i < this.eventScript.storyFlags.length; ++i) {
         this.eventScript.storyFlags[i] = ResourceManager.readInt(buf, pos);
      }

      this.player.hotkeyIndex = ResourceManager.readInt(buf, pos);

      for (i = 0; i < this.player.hotkeys.length; ++i) {
         for (j = 0; j < this.player.hotkeys[i].length; ++j) {
            this.player.hotkeys[i][j] = ResourceManager.readInt(buf, pos);
         }
      }

      for (i = 0; i < this.player.hotkeyCooldowns.length; ++i) {
         for (j = 0; j < this.player.hotkeyCooldowns[i].length; ++j) {
            this.player.hotkeyCooldowns[i][j] = ResourceManager.readShort(buf, pos);
         }
      }

      // An equipment marker other than -1 builds a new item. A marker of -1 leaves the current
      // reference as it is.
      if (ResourceManager.readByte(buf, pos) != -1) {
         this.player.weaponItem = new ActorState();
         this.player.weaponItem.fromBytes(buf, pos);
      }

      if (ResourceManager.readByte(buf, pos) != -1) {
         this.player.offhandItem = new ActorState();
         this.player.offhandItem.fromBytes(buf, pos);
      }

      if (ResourceManager.readByte(buf, pos) != -1) {
         this.player.accessoryItem = new ActorState();
         this.player.accessoryItem.fromBytes(buf, pos);
      }

      if (ResourceManager.readByte(buf, pos) != -1) {
         this.player.helmetItem = new ActorState();
         this.player.helmetItem.fromBytes(buf, pos);
      }

      if (ResourceManager.readByte(buf, pos) != -1) {
         this.player.armorItem = new ActorState();
         this.player.armorItem.fromBytes(buf, pos);
      }

      if (ResourceManager.readByte(buf, pos) != -1) {
         this.player.legsItem = new ActorState();
         this.player.legsItem.fromBytes(buf, pos);
      }

      this.energy = ResourceManager.readInt(buf, pos);
      // playTime resumes from the saved total.
      this.playTime = ResourceManager.readLong(buf, pos);
      this.gameCleared = ResourceManager.readInt(buf, pos);
   }

   /**
    * Stores volume, speed and sound index as three ints in a 16-byte record.
    */
   public final void saveSettings() {
      byte[] buf = new byte[16];
      int[] pos = new int[1];
      ResourceManager.writeInt(buf, pos, LookupTables.volumeLevel);
      ResourceManager.writeInt(buf, pos, LookupTables.speedIndex);
      ResourceManager.writeInt(buf, pos, LookupTables.soundIndex);
      ResourceManager.saveRecord(this.optionStoreKey, buf);
   }

   /**
    * Reads the option record, or on first run sets volume 2, speed 3 and sound 0 and writes them,
    * so the record exists from then on.
    */
   private void loadSettings() {
      if (ResourceManager.hasRecords(this.optionStoreKey)) {
         int[] pos = new int[1];
         byte[] buf = ResourceManager.loadRecord(this.optionStoreKey);
         LookupTables.volumeLevel = ResourceManager.readInt(buf, pos);
         LookupTables.speedIndex = ResourceManager.readInt(buf, pos);
         LookupTables.soundIndex = ResourceManager.readInt(buf, pos);
      } else {
         LookupTables.volumeLevel = 2;
         LookupTables.speedIndex = 3;
         LookupTables.soundIndex = 0;
         this.saveSettings();
      }

   }

   /**
    * Makes a random gear item for a box id from 236. Groups 5, 6 and 7 are rolled again, and the
    * offset is (kind - 236) * 2 plus randomInt(2) into that group's band. The item gets
    * randomInt(4) random stats and lane kind - 235.
    */
   public final ActorState createRandomItem(int kind) {
      int group;
      do {
         group = GameDraw.randomInt(12) + 1;
      } while (group == 5 || group == 6 || group == 7);

      // For example, kind 238 with a random bit of 1 gives offset 5, so group 8 yields id 106.
      int offset = (kind - 236 << 1) + GameDraw.randomInt(2);
      int code = 0;
      switch (group) {
         case 1:
            code = offset + 1;
            break;
         case 2:
            code = offset + 16;
            break;
         case 3:
            code = offset + 31;
            break;
         case 4:
            code = offset + 46;
            break;
         case 5:
         case 6:
         case 7:
         default:
            break;
         case 8:
            code = offset + 101;
            break;
         case 9:
            code = offset + 116;
            break;
         case 10:
            code = offset + 131;
            break;
         case 11:
            code = offset + 146;
            break;
         case 12:
            code = offset + 161;
      }

      ActorState item = this.createItem(code, 1);
      this.rollItemAttributes(item, GameDraw.randomInt(4), GameDraw.randomInt(2));
      item.lane = (byte) (kind - 236 + 1);
      return item;
   }

   /**
    * Draws a hint icon placed relative to the hero sprite. Kinds 0 to 4 are extraIcons 0 or 1 with
    * different transforms at dx and dy. Kind 5 adds the number extra above the badge pair, and
    * kind 6 shows the badge alone. The last parameter is not read.
    */
   public final void drawCursor(int kind, int dx, int dy, int extra, int unused) {
      switch (kind) {
         case 0:
            GameDraw.drawRotatedImage(this.extraIcons[0], this.player.heroSprite.getX() + dx, this.player.heroSprite.getY() + dy, 3, 36, 255);
            break;
         case 1:
            GameDraw.drawRotatedImage(this.extraIcons[0], this.player.heroSprite.getX() + dx, this.player.heroSprite.getY() + dy, 0, 36, 255);
            break;
         case 2:
            GameDraw.drawRotatedImage(this.extraIcons[1], this.player.heroSprite.getX() + dx, this.player.heroSprite.getY() + dy, 6, 36, 255);
            break;
         case 3:
            GameDraw.drawRotatedImage(this.extraIcons[0], this.player.heroSprite.getX() + dx, this.player.heroSprite.getY() + dy, 7, 36, 255);
            break;
         case 4:
            GameDraw.drawRotatedImage(this.extraIcons[1], this.player.heroSprite.getX() + dx, this.player.heroSprite.getY() + dy, 0, 36, 255);
            break;
         default:
            break;
         case 5:
            // frameCount is advanced on every draw, so the icon bobs through a 4-pixel cycle. In
            // kind 5 it is advanced twice per frame.
            GameDraw.drawRotatedImage(this.extraIcons[2], this.player.heroSprite.getX() - 14, this.player.heroSprite.getY() - 60 + GameDraw.frameCount++ % 4, 0, 36, 255);
            GameDraw.drawRotatedImage(this.extraIcons[3], this.player.heroSprite.getX() - 15, this.player.heroSprite.getY() - 57, 0, 36, 255);
            this.drawNumberAlpha(0, extra, 1, this.player.heroSprite.getX() + 6, this.player.heroSprite.getY() - 77 + GameDraw.frameCount++ % 4, 1, 8, 255);
            break;
         case 6:
            GameDraw.drawRotatedImage(this.extraIcons[2], this.player.heroSprite.getX() - 14, this.player.heroSprite.getY() - 60 + GameDraw.frameCount++ % 4, 0, 36, 255);
            GameDraw.drawRotatedImage(this.extraIcons[3], this.player.heroSprite.getX() - 15, this.player.heroSprite.getY() - 57, 0, 36, 255);
            break;
      }

   }
}
