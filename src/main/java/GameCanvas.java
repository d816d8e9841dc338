import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Main canvas that owns the game's screens, shared images and item tables, and drives updates from
 * its own thread. The constructor builds the static tables, sizes the screen globals, loads
 * settings and then starts the thread.
 */
public final class GameCanvas extends Canvas implements Runnable {

	public int mode;

	IntroScene keyHandler;

	private int scrollDirection = 0;
	private int scrollOffset = 0;
	private int animationPhase = 0;

	/**
	 * Static, so it is shared by every instance, unlike the per-instance mode field.
	 */
	public static int mode2;

	MenuScreen stateA;

	Scene scene;

	Hud hud;

	Menu menu;

	Battle battle;

	Audio input;

	Dialog dialog;

	SoundManager transition;

	Popup popup;

	EffectBank eb = new EffectBank();

	public Image[] images;

	long lastTime;

	long lastTime2;

	public boolean exiting;

	public int jumpPower;

	private Font font;

	int scrollX;

	private int previousState;

	private int scrollY;

	private int flags = 0;

	boolean running = true;

	/**
	 * Sixty slots, filled elsewhere; the array itself is only allocated here.
	 */
	Image[] iconImgs2 = new Image[60];

	private Image[] iconImgs;

	private Image[] arrowImgs;

	private int mGesture = 0;

	int nLeve2 = 450;

	private int cursorX;

	private int cursorY;

	private int cursorStep;

	Image DA_title;
	Image DA_mode;

	/**
	 * 277 slots, one for each itemData row (row 0 plus 276 item rows), so the two tables must grow
	 * together.
	 */
	Image[] itemIcons = new Image[277];

	/**
	 * Six schemes of three packed 0xRRGGBB colours each. For example, 16760832 is 0xFFC000. The
	 * first scheme repeats one colour three times.
	 */
	private int[][] colorSchemes = { { 1512982, 1512982, 1512982 }, { 9809970, 3228673, 1056000 },
			{ 5609431, 863058, 398132 }, { 13196663, 4919836, 1967622 }, { 10368461, 2756412, 1312281 },
			{ 16760832, 5783296, 1245952 } };

	private byte[] attribCounts;

	public short[][] itemData;

	private short[][][] statRanges;

	public short[][][] displayStatRanges;

	String[] itemLabels;

	private String[] itemDescFormats;

	private short[][] showUpText;

	Image panelImage;

	private short[] mLevelChangeValues;

	short[][] regionTable;

	private short[][] regionOffsets;

	public int selectedIndex;

	public int[] rnkScores;

	Image[] characters;

	Image[] onOffImages;

	private String[] adviceIndex;

	int level2;

	int yo;

	private Image dialogImage;

	Image[] cursorImgs;

	private Image[] cBuff;

	Image[] buffimg;

	Image[] arrowImgs2;

	public int canvasScX;
	int canvasScY;
	int pageIndex;
	int SMsIndex;
	int entityAnimIndex;

	public String gameNameFormat;

	private String optionStoreKey;

	public int pResourceIndex;

	Image[] resourceImages;

	GameCanvas() {

	    // Twenty-seven counts, indexed from 0. Entry 0 is zero, and the values step up in runs (1,
	    // 3, 6, 2, 12, 2, 15, 3).
	    attribCounts = new byte[]{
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
	    statRanges = new short[][][] {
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
	    // Ten groups, against twelve in statRanges. The groups starting {41,61} and {3,5} are left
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

	    // Several entries are format strings for %d substitution. Those ending in "%d%" carry a
	    // trailing literal percent sign, so any formatter used on them must accept a lone '%' at
	    // the end. The two "%d+%d" entries are identical but sit at different indices.
	    itemLabels = new String[] {
	        " 攻击 :", " 护甲 :", " 暴击 :", "+", "等级",
	        "双手武器", "单手武器", "盾牌", "头盔", "盔甲", "护腿", "装备",
	        "%d+%d", "%d+%d",
	        "耐力 +%d", "力量 +%d", "坚韧 +%d", "幸运 +%d", "愤怒 +%d",
	        "增幅 +%d%", "命中 +%d%", "回避 +%d%", "暴击 +%d%",
	        "生命  +%d", "攻击  +%d", "护甲  +%d",
	        "魔法弓", "等级", "攻击", "护甲"
	    };

	    // 描述模板
	    itemDescFormats = new String[] {
	        "等级%d %s%d", "攻击 ", "护甲 ",
	        "等级%d %s%d , %s%d", "耐久度 ",
	        "等级%d %s%d , %s%d , %s",
	        "火属性", "冰属性", "风属性", " 暴 击 ",
	        "等级%d %s%d%", "%s%d", "等级"
	    };

	    // Six x,y positions in two columns (x 0 and 80) and three rows 12 pixels apart (y 154,
	    // 166, 178).
	    showUpText = new short[][]{
	        {0, 154}, {80, 154}, {0, 166}, {80, 166}, {0, 178}, {80, 178}
	    };

	    // Each step doubles the previous one: 20, 40, 80, 160, 320.
	    mLevelChangeValues = new short[]{20, 40, 80, 160, 320};
	    // Ten ranking scores, all zero until filled.
	    rnkScores = new int[10];
	    characters = new Image[27];
	    onOffImages = new Image[2];
	    // Three option texts whose order fixes which index selects which choice.
	    adviceIndex = new String[]{
	        "使用灵魂石后不损失经验值就地满血复活。",
	        "在斯通亚复活。",
	        "结束游戏返回主菜单。"
	    };
	    cursorImgs = new Image[3];
	    cBuff = new Image[1];
	    buffimg = new Image[15];
	    arrowImgs2 = new Image[5];
	    canvasScX = 0;
	    canvasScY = 0;
	    pageIndex = 0;
	    SMsIndex = 0;
	    entityAnimIndex = 0;

	    gameNameFormat = "GameName_%d";
	    optionStoreKey = "Victer_Option";

	    // The image array is sized from this value once. Changing pResourceIndex later does not
	    // resize resourceImages.
	    pResourceIndex = 6;
	    resourceImages = new Image[pResourceIndex];

	    // The intro scene gets this canvas and loads before full-screen mode is set and before the
	    // Globals screen sizes are written. Its load step therefore runs before those sizes are
	    // known.
	    keyHandler = new IntroScene(this);
	    keyHandler.load();

	    // Full-screen mode must be switched on before getWidth/getHeight are read, because the
	    // reported size can change with it.
	    setFullScreenMode(true);
	    Globals.screenWidth = getWidth();
	    Globals.screenHeight = getHeight();
	    // The half sizes come from a right shift. A 240-pixel width gives 120, and an odd 175
	    // gives 87 (rounded down).
	    Globals.screenWidth2 = Globals.screenWidth >> 1;
	    Globals.screenHeight2 = Globals.screenHeight >> 1;

	    // The mode is reset to 0 before the menu screen is built, so the menu starts from that
	    // state.
	    mode = 0;
	    stateA = new MenuScreen(this);
	    // The Audio object is created between the MenuScreen constructor and stateA.load(), so it
	    // exists by the time load runs.
	    input = new Audio(this);
	    stateA.load();

	    // Settings are loaded only after the menu has loaded and before the game thread starts, so
	    // the thread begins with the stored options.
	    loadSettings();
	    // The thread starts before the font is loaded, the random seed is set and transition is
	    // assigned. Anything run() reaches first sees those three steps not yet done.
	    new Thread(this).start();

	    BitmapFont.getInstance().load("Victer");
	    // The seed is the current time in milliseconds, so each launch gets a different sequence.
	    Globals.random = System.currentTimeMillis();
	    transition = SoundManager.getInstance();
	}
}
