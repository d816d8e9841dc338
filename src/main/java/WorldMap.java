/*
 * Keeps the overworld state for a side-scrolling map that wraps every 1920 pixels, and draws that
 * map every frame. Static tables built at class load place map ids on a 15x25 grid, give each map
 * an eight-direction exit row and a display name, and hold per-cell exploration states that all
 * instances share. enterMap runs on every map change: it sets scroll limits and finds the grid
 * cell, loads the layered object records, and swaps tile images and palette when the region
 * changes; it then updates exploration and queues the region banner. The per-frame draw methods
 * read scrollX, currentMap and the hero's screen x. drawDirections and drawMinimap need
 * loadDouroImages and loadMinimapImages to have run first, and releaseImages undoes those two
 * loads.
 */
import javax.microedition.lcdui.Image;

/**
 * 世界地图系统
 * 管理地图滚动、出口方向检测、小地图渲染、地图探索状态和地区名称横幅显示。
 *
 * 地图结构：
 * - 每张地图一圈宽1920像素，分为8个区域(每区域240像素)
 * - 地图网格为15行x25列
 *
 * 方向系统：
 * - 0=北, 1=东北, 2=东, 3=东南, 4=南, 5=西南, 6=西, 7=西北
 */
public final class WorldMap {
   /**
    * Host canvas. It supplies the hero sprite and state, the monster list, the sound player and
    * the digit images that the banner uses.
    */
   private GameCanvas engine;

   // === 地图网格数据 ===
   // 15x25的网格，存储每个位置的地图编号，0表示空
   public static short[][] tileGrid;

   // === 出口标记矩阵 ===
   // 133行x8列: moveFlags[mapId][direction]
   // 0 = 该方向无出口
   // 1 = 该方向有出口
   // 2 = 特殊标记
   public static byte[][] moveFlags;

   // === 地图名称表 ===
   // 按地图编号排列，[0]用作目的地提示的前缀
   public static String[] placeNames;

   // === 区域色板(每种区域的调色板) ===
   private int[] modiColors = {8703988, 8507124, 11576713, 14077365, 9754357};
   /**
    * Two-color palette for maps 3-5. Rectangle records in mapObjects pick a color from the active
    * palette by the index in their second slot.
    */
   private int[] sitongColors = {12642422, 6524733};
   /**
    * Set in the constructor and used for maps 9-12 and 18.
    */
   private int[] dongkuColors;
   /**
    * Has a single color and serves map 2 and rooms 124, 128-130 and 132, so every rectangle record
    * there must use palette index 0.
    */
   private int[] wangchengColors;
   /**
    * Shared by maps 13-17 and 28-30.
    */
   private int[] aruisiColors;
   /**
    * Used only for map 125.
    */
   private int[] jingjiColors;
   /**
    * Used for maps 126 and 127.
    */
   private int[] aimadeColors;

   // === 小地图方向图标配置 ===
   // 8方向的箭头配置 [x, y, 变换]
   private short[][] directionIcons;
   // 方向标记位置映射
   private short[][] directionPositions;
   /**
    * Opacity passed to the minimap arrow; drawMinimap sets it to 255 on every call.
    */
   private int alpha;

   // === 图像资源 ===
   private Image[] minimapImages; // 小地图图像(8个)
   /**
    * Loaded lazily by loadDouroImages and dropped by releaseImages, so drawDirections needs the
    * loader to have run since the last release.
    */
   private Image[] douroImages; // 2个: [0]出口标记, [1]目的地名称底图

   // === 出口检测 ===
   boolean nearPortal;
   /**
    * Counter for the destination hint, kept between -1 and 6. It rises by one per frame while
    * nearPortal is set and falls by one otherwise, and the hint shows only while the counter is
    * above zero.
    */
   byte hoverTimer;

   // === 地图状态 ===
   public byte[] visited; // 已访问的地图标记(长度133)
   /**
    * When true, drawDirections draws the on-screen exit markers and drawMinimap blinks exit icons
    * in place of enemy dots.
    */
   public boolean showDirections; // 出口标记显示状态

   // === 地图数据 ===
   // mapObjects[层][对象索引][属性]
   // 属性: [类型(0=图片, 其他=矩形), 图像/颜色索引, x, y, 图片变换或矩形宽, 矩形高]；类型为-1时结束
   private short[][][] mapObjects;
   /**
    * Color table for rectangle records. enterMap swaps it together with tileImages so that palette
    * indices in the map data match the loaded region.
    */
   private int[] activePalette;
   /**
    * Images for picture records, indexed by each record's second slot. enterMap replaces it only
    * when it crosses into a different region group.
    */
   private Image[] tileImages;

   // === 滚动系统 ===
   // 当前滚动偏移量(像素)
   public int scrollX;
   /**
    * Vertical offset added to every object's y in drawTiles. Only shake changes it, and each call
    * adds to the last value.
    */
   private int scrollY;
   // 滚动范围限制(像素)
   // minScroll=-1/maxScroll=-1表示不限制
   public int minScroll;
   /**
    * When minScroll is -1, scrolling wraps freely. Otherwise shiftView clamps scrollX into the
    * range, and a minimum above the maximum is treated as a range that wraps across zero.
    */
   public int maxScroll;
   // 当前地图编号
   public int currentMap;
   public int lastMap;
   /**
    * The map that was current before the latest enterMap call.
    */
   public int previousMap;
   // tileGrid中当前地图的线性索引(0-374)，室内场景为-2
   private int tileIndex;

   // === 探索状态 ===
   // 存储每个网格位置的探索状态（0=未到达, 1=已到达, 2/3=特殊状态）
   static byte[][] tileStates;

   // === 横幅显示 ===
   public int imapVisible; // 横幅是否显示
   /**
    * Set by loadImapName(1) to select the alternate banner; cleared when the frame counter reaches
    * 22.
    */
   public int imapFading; // 渐隐标志
   /**
    * Counts the frames since the banner was queued. drawImapBanner advances it once per call and
    * holds it at 22.
    */
   private int imapFrame;
   private int imapAlpha;
   /**
    * Number of the region name image; the value 20 marks a map that has no banner.
    */
   private int imapIndex;
   /**
    * Banner image that loadImapName loads and drawImapBanner draws.
    */
   private Image imapTitle;

   static {
      // 显示所有地图区域的行定义
      short[][] grid = new short[15][];
      // 15行网格
      {
         // Each row starts as 25 zeros, which mean empty, and only occupied columns are set. A
         // cell's linear index is row*25+column: map 1 sits at row 6, column 12, so enterMap
         // records 162 for it, and getNeighborTile later splits 162 back into row 6 and column 12.
         short[] row = new short[25];
         row[0] = 69;
         grid[0] = row;
      }
      {
         short[] row = new short[25];
         row[0] = 68;
         row[3] = 60;
         grid[1] = row;
      }
      {
         short[] row = new short[25];
         row[0] = 67;
         row[1] = 62;
         row[2] = 61;
         row[3] = 59;
         row[4] = 58;
         row[5] = 123;
         row[6] = 122;
         row[7] = 119;
         row[8] = 120;
         row[9] = 70;
         row[10] = 71;
         row[11] = 73;
         row[12] = 74;
         row[14] = 81;
         row[15] = 44;
         row[16] = 45;
         row[17] = 46;
         grid[2] = row;
      }
      {
         short[] row = new short[25];
         row[0] = 66;
         row[1] = 64;
         row[2] = 63;
         row[7] = 36;
         row[9] = 121;
         row[10] = 72;
         row[11] = 75;
         row[12] = 77;
         row[13] = 79;
         row[14] = 82;
         row[15] = 43;
         row[17] = 47;
         grid[3] = row;
      }
      {
         short[] row = new short[25];
         row[1] = 65;
         row[6] = 37;
         row[7] = 35;
         row[11] = 76;
         row[12] = 78;
         row[13] = 80;
         row[15] = 39;
         row[16] = 40;
         row[17] = 41;
         grid[4] = row;
      }
      {
         short[] row = new short[25];
         row[5] = 83;
         row[6] = 15;
         row[8] = 34;
         row[9] = 33;
         row[10] = 32;
         row[11] = 31;
         row[12] = 2;
         row[15] = 38;
         row[17] = 42;
         grid[5] = row;
      }
      {
         short[] row = new short[25];
         row[2] = 88;
         row[3] = 87;
         row[5] = 84;
         row[6] = 85;
         row[7] = 14;
         row[8] = 13;
         row[9] = 30;
         row[10] = 29;
         row[11] = 28;
         row[12] = 1;
         row[13] = 3;
         row[14] = 4;
         row[15] = 5;
         row[16] = 9;
         row[17] = 10;
         row[18] = 11;
         row[19] = 12;
         row[22] = 55;
         row[24] = 57;
         grid[6] = row;
      }
      {
         short[] row = new short[25];
         row[4] = 86;
         row[5] = 92;
         row[8] = 16;
         row[12] = 19;
         row[13] = 127;
         row[15] = 6;
         row[16] = 7;
         row[21] = 54;
         row[22] = 53;
         row[23] = 56;
         grid[7] = row;
      }
      {
         short[] row = new short[25];
         row[2] = 91;
         row[3] = 90;
         row[4] = 89;
         row[5] = 95;
         row[6] = 93;
         row[8] = 17;
         row[11] = 20;
         row[13] = 22;
         row[17] = 8;
         row[18] = 114;
         row[19] = 115;
         row[20] = 116;
         row[21] = 48;
         row[22] = 49;
         row[23] = 52;
         grid[8] = row;
      }
      {
         short[] row = new short[25];
         row[3] = 97;
         row[4] = 96;
         row[6] = 94;
         row[7] = 18;
         row[11] = 24;
         row[12] = 21;
         row[13] = 23;
         row[20] = 117;
         row[22] = 50;
         row[23] = 51;
         grid[9] = row;
      }
      {
         short[] row = new short[25];
         row[12] = 25;
         row[13] = 26;
         row[14] = 27;
         row[20] = 118;
         row[21] = 99;
         row[23] = 105;
         grid[10] = row;
      }
      {
         short[] row = new short[25];
         row[20] = 98;
         row[21] = 100;
         row[22] = 102;
         row[23] = 104;
         row[24] = 106;
         grid[11] = row;
      }
      {
         short[] row = new short[25];
         row[21] = 101;
         row[22] = 103;
         row[23] = 108;
         row[24] = 107;
         grid[12] = row;
      }
      {
         short[] row = new short[25];
         row[22] = 109;
         row[23] = 111;
         row[24] = 113;
         grid[13] = row;
      }
      {
         short[] row = new short[25];
         row[0] = 124;
         row[1] = 125;
         row[2] = 126;
         row[3] = 127;
         row[4] = 128;
         row[5] = 129;
         row[6] = 130;
         row[7] = 131;
         row[8] = 132;
         row[21] = 110;
         row[23] = 112;
         grid[14] = row;
      }
      // Assigned only after every row is built. getNeighborTile, enterMap and the tile-state
      // methods all index it as [row][column].
      tileGrid = grid;
      // == 出口标记 ==
      // 0=无出口 1=有出口 2=特殊标记
      byte[][] flags = new byte[133][]; // 133个地图
      {
         // Each map id gets one 8-byte row indexed by the direction numbers 0-7, and any id left
         // unassigned stays all zero. For example, map 1 gets exits north and east, plus special
         // marks at southeast, southwest, west and northwest.
         byte[] m0 = new byte[8];
         flags[0] = m0;
      }
      {
         byte[] m1 = new byte[8];
         m1[0] = 1;
         m1[2] = 1;
         m1[3] = 2;
         m1[5] = 2;
         m1[6] = 2;
         m1[7] = 2;
         flags[1] = m1;
      }
      {
         byte[] m2 = new byte[8];
         m2[0] = 1;
         m2[1] = 1;
         m2[3] = 1;
         m2[4] = 1;
         m2[5] = 2;
         m2[6] = 1;
         m2[7] = 1;
         flags[2] = m2;
      }
      {
         byte[] m3 = new byte[8];
         m3[2] = 1;
         m3[6] = 1;
         flags[3] = m3;
      }
      {
         byte[] m4 = new byte[8];
         m4[1] = 2;
         m4[2] = 1;
         m4[3] = 2;
         m4[6] = 1;
         flags[4] = m4;
      }
      {
         byte[] m5 = new byte[8];
         m5[2] = 2;
         m5[6] = 1;
         flags[5] = m5;
      }
      {
         byte[] m6 = new byte[8];
         m6[2] = 1;
         m6[7] = 1;
         flags[6] = m6;
      }
      {
         byte[] m7 = new byte[8];
         m7[3] = 1;
         m7[6] = 1;
         flags[7] = m7;
      }
      {
         byte[] m8 = new byte[8];
         m8[2] = 1;
         m8[7] = 1;
         flags[8] = m8;
      }
      {
         byte[] m9 = new byte[8];
         m9[2] = 1;
         m9[6] = 1;
         flags[9] = m9;
      }
      {
         byte[] m10 = new byte[8];
         m10[2] = 1;
         m10[6] = 1;
         flags[10] = m10;
      }
      {
         byte[] m11 = new byte[8];
         m11[2] = 1;
         m11[6] = 1;
         flags[11] = m11;
      }
      {
         byte[] m12 = new byte[8];
         m12[6] = 1;
         flags[12] = m12;
      }
      {
         byte[] m13 = new byte[8];
         m13[2] = 1;
         m13[6] = 1;
         flags[13] = m13;
      }
      {
         byte[] m14 = new byte[8];
         m14[2] = 1;
         m14[3] = 1;
         m14[7] = 1;
         flags[14] = m14;
      }
      {
         byte[] m15 = new byte[8];
         m15[3] = 1;
         flags[15] = m15;
      }
      {
         byte[] m16 = new byte[8];
         m16[4] = 1;
         m16[7] = 1;
         flags[16] = m16;
      }
      {
         byte[] m17 = new byte[8];
         m17[0] = 1;
         m17[5] = 1;
         flags[17] = m17;
      }
      {
         byte[] m18 = new byte[8];
         m18[1] = 1;
         flags[18] = m18;
      }
      {
         byte[] m19 = new byte[8];
         m19[0] = 1;
         m19[5] = 1;
         flags[19] = m19;
      }
      {
         byte[] m20 = new byte[8];
         m20[1] = 1;
         m20[3] = 1;
         m20[4] = 1;
         flags[20] = m20;
      }
      {
         byte[] m21 = new byte[8];
         m21[1] = 1;
         m21[2] = 1;
         m21[4] = 1;
         m21[7] = 1;
         flags[21] = m21;
      }
      {
         byte[] m22 = new byte[8];
         m22[5] = 1;
         flags[22] = m22;
      }
      {
         byte[] m23 = new byte[8];
         m23[6] = 1;
         flags[23] = m23;
      }
      {
         byte[] m24 = new byte[8];
         m24[0] = 1;
         m24[3] = 1;
         flags[24] = m24;
      }
      {
         byte[] m25 = new byte[8];
         m25[0] = 1;
         m25[2] = 1;
         m25[7] = 1;
         flags[25] = m25;
      }
      {
         byte[] m26 = new byte[8];
         m26[2] = 1;
         m26[6] = 1;
         flags[26] = m26;
      }
      {
         byte[] m27 = new byte[8];
         m27[6] = 1;
         flags[27] = m27;
      }
      {
         byte[] m28 = new byte[8];
         m28[2] = 1;
         m28[6] = 1;
         flags[28] = m28;
      }
      {
         byte[] m29 = new byte[8];
         m29[2] = 1;
         m29[6] = 1;
         flags[29] = m29;
      }
      {
         byte[] m30 = new byte[8];
         m30[2] = 1;
         m30[6] = 1;
         flags[30] = m30;
      }
      {
         byte[] m31 = new byte[8];
         m31[3] = 1;
         m31[6] = 1;
         flags[31] = m31;
      }
      {
         byte[] m32 = new byte[8];
         m32[2] = 1;
         m32[6] = 1;
         flags[32] = m32;
      }
      {
         byte[] m33 = new byte[8];
         m33[2] = 1;
         m33[6] = 1;
         flags[33] = m33;
      }
      {
         byte[] m34 = new byte[8];
         m34[2] = 1;
         m34[7] = 1;
         flags[34] = m34;
      }
      {
         byte[] m35 = new byte[8];
         m35[0] = 1;
         m35[3] = 1;
         m35[6] = 2;
         flags[35] = m35;
      }
      {
         byte[] m36 = new byte[8];
         m36[0] = 1;
         m36[4] = 1;
         flags[36] = m36;
      }
      {
         byte[] m37 = new byte[8];
         m37[2] = 1;
         m37[5] = 2;
         flags[37] = m37;
      }
      {
         byte[] m38 = new byte[8];
         m38[0] = 1;
         m38[5] = 1;
         flags[38] = m38;
      }
      {
         byte[] m39 = new byte[8];
         m39[0] = 2;
         m39[2] = 1;
         m39[4] = 1;
         flags[39] = m39;
      }
      {
         byte[] m40 = new byte[8];
         m40[2] = 1;
         m40[3] = 1;
         m40[6] = 1;
         flags[40] = m40;
      }
      {
         byte[] m41 = new byte[8];
         m41[6] = 1;
         flags[41] = m41;
      }
      {
         byte[] m42 = new byte[8];
         m42[7] = 1;
         flags[42] = m42;
      }
      {
         byte[] m43 = new byte[8];
         m43[0] = 1;
         m43[1] = 1;
         m43[4] = 1;
         flags[43] = m43;
      }
      {
         byte[] m44 = new byte[8];
         m44[2] = 1;
         m44[4] = 1;
         flags[44] = m44;
      }
      {
         byte[] m45 = new byte[8];
         m45[2] = 1;
         m45[5] = 1;
         m45[6] = 1;
         flags[45] = m45;
      }
      {
         byte[] m46 = new byte[8];
         m46[4] = 1;
         m46[6] = 1;
         flags[46] = m46;
      }
      {
         byte[] m47 = new byte[8];
         m47[0] = 1;
         flags[47] = m47;
      }
      {
         byte[] m48 = new byte[8];
         m48[2] = 1;
         m48[3] = 1;
         m48[6] = 1;
         flags[48] = m48;
      }
      {
         byte[] m49 = new byte[8];
         m49[6] = 1;
         flags[49] = m49;
      }
      {
         byte[] m50 = new byte[8];
         m50[2] = 1;
         m50[7] = 1;
         flags[50] = m50;
      }
      {
         byte[] m51 = new byte[8];
         m51[0] = 1;
         m51[6] = 1;
         flags[51] = m51;
      }
      {
         byte[] m52 = new byte[8];
         m52[4] = 1;
         m52[7] = 1;
         flags[52] = m52;
      }
      {
         byte[] m53 = new byte[8];
         m53[0] = 1;
         m53[2] = 1;
         m53[3] = 1;
         m53[6] = 1;
         flags[53] = m53;
      }
      {
         byte[] m54 = new byte[8];
         m54[2] = 1;
         flags[54] = m54;
      }
      {
         byte[] m55 = new byte[8];
         m55[4] = 1;
         flags[55] = m55;
      }
      {
         byte[] m56 = new byte[8];
         m56[1] = 1;
         m56[6] = 1;
         flags[56] = m56;
      }
      {
         byte[] m57 = new byte[8];
         m57[5] = 1;
         flags[57] = m57;
      }
      {
         byte[] m58 = new byte[8];
         m58[2] = 1;
         m58[6] = 1;
         flags[58] = m58;
      }
      {
         byte[] m59 = new byte[8];
         m59[0] = 1;
         m59[2] = 1;
         m59[6] = 1;
         flags[59] = m59;
      }
      {
         byte[] m60 = new byte[8];
         m60[4] = 1;
         m60[5] = 1;
         flags[60] = m60;
      }
      {
         byte[] m61 = new byte[8];
         m61[1] = 1;
         m61[2] = 1;
         m61[6] = 1;
         flags[61] = m61;
      }
      {
         byte[] m62 = new byte[8];
         m62[2] = 1;
         m62[3] = 2;
         m62[6] = 1;
         flags[62] = m62;
      }
      {
         byte[] m63 = new byte[8];
         m63[6] = 1;
         m63[7] = 1;
         flags[63] = m63;
      }
      {
         byte[] m64 = new byte[8];
         m64[2] = 1;
         m64[4] = 1;
         m64[6] = 1;
         flags[64] = m64;
      }
      {
         byte[] m65 = new byte[8];
         m65[0] = 1;
         flags[65] = m65;
      }
      {
         byte[] m66 = new byte[8];
         m66[2] = 1;
         flags[66] = m66;
      }
      {
         byte[] m67 = new byte[8];
         m67[0] = 1;
         m67[2] = 1;
         flags[67] = m67;
      }
      {
         byte[] m68 = new byte[8];
         m68[0] = 1;
         m68[4] = 1;
         flags[68] = m68;
      }
      {
         byte[] m69 = new byte[8];
         m69[4] = 1;
         flags[69] = m69;
      }
      {
         byte[] m70 = new byte[8];
         m70[2] = 1;
         m70[3] = 1;
         m70[4] = 1;
         flags[70] = m70;
      }
      {
         byte[] m71 = new byte[8];
         m71[2] = 1;
         m71[6] = 1;
         flags[71] = m71;
      }
      {
         byte[] m72 = new byte[8];
         m72[1] = 1;
         m72[7] = 1;
         flags[72] = m72;
      }
      {
         byte[] m73 = new byte[8];
         m73[2] = 1;
         m73[4] = 1;
         m73[5] = 1;
         m73[6] = 1;
         flags[73] = m73;
      }
      {
         byte[] m74 = new byte[8];
         m74[4] = 1;
         m74[6] = 1;
         flags[74] = m74;
      }
      {
         byte[] m75 = new byte[8];
         m75[0] = 1;
         m75[4] = 1;
         flags[75] = m75;
      }
      {
         byte[] m76 = new byte[8];
         m76[0] = 1;
         m76[1] = 1;
         m76[2] = 1;
         flags[76] = m76;
      }
      {
         byte[] m77 = new byte[8];
         m77[0] = 1;
         m77[2] = 2;
         m77[3] = 1;
         m77[5] = 1;
         flags[77] = m77;
      }
      {
         byte[] m78 = new byte[8];
         m78[6] = 1;
         flags[78] = m78;
      }
      {
         byte[] m79 = new byte[8];
         m79[1] = 1;
         m79[6] = 1;
         flags[79] = m79;
      }
      {
         byte[] m80 = new byte[8];
         m80[7] = 1;
         flags[80] = m80;
      }
      {
         byte[] m81 = new byte[8];
         m81[4] = 1;
         m81[5] = 1;
         flags[81] = m81;
      }
      {
         byte[] m82 = new byte[8];
         m82[0] = 1;
         flags[82] = m82;
      }
      {
         byte[] m83 = new byte[8];
         m83[1] = 1;
         m83[4] = 1;
         flags[83] = m83;
      }
      {
         byte[] m84 = new byte[8];
         m84[0] = 1;
         m84[2] = 1;
         m84[5] = 1;
         flags[84] = m84;
      }
      {
         byte[] m85 = new byte[8];
         m85[6] = 1;
         flags[85] = m85;
      }
      {
         byte[] m86 = new byte[8];
         m86[1] = 1;
         m86[2] = 1;
         m86[4] = 1;
         m86[5] = 1;
         m86[7] = 1;
         flags[86] = m86;
      }
      {
         byte[] m87 = new byte[8];
         m87[3] = 1;
         m87[6] = 1;
         flags[87] = m87;
      }
      {
         byte[] m88 = new byte[8];
         m88[2] = 1;
         flags[88] = m88;
      }
      {
         byte[] m89 = new byte[8];
         m89[0] = 1;
         m89[6] = 1;
         flags[89] = m89;
      }
      {
         byte[] m90 = new byte[8];
         m90[1] = 1;
         m90[2] = 1;
         m90[6] = 1;
         flags[90] = m90;
      }
      {
         byte[] m91 = new byte[8];
         m91[2] = 1;
         flags[91] = m91;
      }
      {
         byte[] m92 = new byte[8];
         m92[3] = 1;
         m92[6] = 1;
         flags[92] = m92;
      }
      {
         byte[] m93 = new byte[8];
         m93[4] = 1;
         m93[6] = 1;
         m93[7] = 1;
         flags[93] = m93;
      }
      {
         byte[] m94 = new byte[8];
         m94[0] = 1;
         flags[94] = m94;
      }
      {
         byte[] m95 = new byte[8];
         m95[2] = 1;
         m95[5] = 1;
         flags[95] = m95;
      }
      {
         byte[] m96 = new byte[8];
         m96[1] = 1;
         m96[6] = 1;
         flags[96] = m96;
      }
      {
         byte[] m97 = new byte[8];
         m97[2] = 1;
         flags[97] = m97;
      }
      {
         byte[] m98 = new byte[8];
         m98[0] = 1;
         m98[1] = 1;
         m98[2] = 1;
         m98[3] = 1;
         flags[98] = m98;
      }
      {
         byte[] m99 = new byte[8];
         m99[5] = 1;
         flags[99] = m99;
      }
      {
         byte[] m100 = new byte[8];
         m100[2] = 1;
         m100[6] = 1;
         flags[100] = m100;
      }
      {
         byte[] m101 = new byte[8];
         m101[1] = 1;
         m101[7] = 1;
         flags[101] = m101;
      }
      {
         byte[] m102 = new byte[8];
         m102[2] = 1;
         m102[4] = 1;
         m102[5] = 1;
         m102[6] = 1;
         flags[102] = m102;
      }
      {
         byte[] m103 = new byte[8];
         m103[0] = 1;
         flags[103] = m103;
      }
      {
         byte[] m104 = new byte[8];
         m104[0] = 1;
         m104[3] = 1;
         m104[6] = 1;
         flags[104] = m104;
      }
      {
         byte[] m105 = new byte[8];
         m105[3] = 1;
         m105[4] = 1;
         flags[105] = m105;
      }
      {
         byte[] m106 = new byte[8];
         m106[4] = 1;
         m106[7] = 1;
         flags[106] = m106;
      }
      {
         byte[] m107 = new byte[8];
         m107[0] = 1;
         m107[6] = 1;
         m107[7] = 1;
         flags[107] = m107;
      }
      {
         byte[] m108 = new byte[8];
         m108[2] = 1;
         m108[5] = 1;
         flags[108] = m108;
      }
      {
         byte[] m109 = new byte[8];
         m109[1] = 1;
         m109[2] = 1;
         m109[5] = 1;
         flags[109] = m109;
      }
      {
         byte[] m110 = new byte[8];
         m110[1] = 1;
         flags[110] = m110;
      }
      {
         byte[] m111 = new byte[8];
         m111[2] = 1;
         m111[4] = 1;
         m111[6] = 1;
         flags[111] = m111;
      }
      {
         byte[] m112 = new byte[8];
         m112[0] = 1;
         flags[112] = m112;
      }
      {
         byte[] m113 = new byte[8];
         m113[6] = 1;
         flags[113] = m113;
      }
      {
         byte[] m114 = new byte[8];
         m114[2] = 1;
         m114[4] = 2;
         m114[6] = 1;
         flags[114] = m114;
      }
      {
         byte[] m115 = new byte[8];
         m115[2] = 1;
         m115[3] = 2;
         m115[6] = 1;
         flags[115] = m115;
      }
      {
         byte[] m116 = new byte[8];
         m116[2] = 1;
         m116[6] = 1;
         flags[116] = m116;
      }
      {
         byte[] m117 = new byte[8];
         m117[4] = 1;
         m117[7] = 1;
         flags[117] = m117;
      }
      {
         byte[] m118 = new byte[8];
         m118[0] = 1;
         m118[4] = 2;
         flags[118] = m118;
      }
      {
         byte[] m119 = new byte[8];
         m119[2] = 1;
         m119[4] = 1;
         m119[5] = 2;
         m119[6] = 1;
         flags[119] = m119;
      }
      {
         byte[] m120 = new byte[8];
         m120[3] = 1;
         m120[6] = 1;
         flags[120] = m120;
      }
      {
         byte[] m121 = new byte[8];
         m121[0] = 2;
         m121[7] = 1;
         flags[121] = m121;
      }
      {
         byte[] m122 = new byte[8];
         m122[2] = 1;
         m122[6] = 1;
         flags[122] = m122;
      }
      {
         byte[] m123 = new byte[8];
         m123[2] = 1;
         m123[6] = 1;
         flags[123] = m123;
      }
      {
         byte[] m124 = new byte[8];
         m124[3] = 1;
         flags[124] = m124;
      }
      {
         byte[] m125 = new byte[8];
         flags[125] = m125;
      }
      {
         byte[] m126 = new byte[8];
         flags[126] = m126;
      }
      {
         byte[] m127 = new byte[8];
         m127[0] = 1;
         flags[127] = m127;
      }
      {
         byte[] m128 = new byte[8];
         m128[0] = 1;
         flags[128] = m128;
      }
      {
         byte[] m129 = new byte[8];
         m129[1] = 1;
         flags[129] = m129;
      }
      {
         byte[] m130 = new byte[8];
         m130[1] = 1;
         flags[130] = m130;
      }
      {
         byte[] m131 = new byte[8];
         flags[131] = m131;
      }
      {
         byte[] m132 = new byte[8];
         m132[1] = 1;
         flags[132] = m132;
      }
      // Needs 133 rows because drawDirections and drawMinimap index it directly by currentMap, and
      // the ids run up to 132.
      moveFlags = flags;

      // == 显示地图名 ==
      String[] names = {
         //0-11
         "通向","斯通亚城","王城内部","墨狄平原1","墨狄平原2","墨狄平原3",
         "墨狄平原4","墨狄平原5","墨狄平原6","邪恶洞穴1","邪恶洞穴2","邪恶洞穴3",
         //12-23
         "邪恶洞穴4","阿瑞斯山脉1","阿瑞斯山脉2","阿瑞斯山脉3","阿瑞斯山脉4","阿瑞斯山脉5",
         "阿瑞斯山脉6","斯通亚地下神殿1","斯通亚地下神殿2","斯通亚地下神殿3","斯通亚地下神殿4","斯通亚地下神殿5",
         //24-35
         "斯通亚地下神殿6","斯通亚地下神殿7","斯通亚地下神殿8","斯通亚地下神殿9","阿瑞斯南部1","阿瑞斯南部2",
         "阿瑞斯南部3","阿瑞斯北部1","阿瑞斯北部2","阿瑞斯北部3","阿瑞斯北部4","阿瑞斯北部5",
         //36-47
         "阿瑞斯北部6","阿瑞斯北部7","夜莎丛林1","夜莎丛林2","夜莎丛林3","夜莎丛林4",
         "夜莎丛林5","夜莎丛林6","夜莎丛林7","夜莎丛林8","夜莎丛林9","夜莎丛林10",
         //48-58
         "昆塔盆地1","昆塔盆地2","昆塔盆地3","昆塔盆地4","昆塔盆地5","昆塔盆地6",
         "昆塔盆地7","昆塔盆地8","昆塔盆地9","昆塔盆地10","拉伊那平原1",
         //59-63
         "拉伊那平原2","拉伊那平原3","拉伊那平原4","拉伊那平原5","古代研究室1",
         //64-67
        "古代研究室2","古代研究室3","古代研究室4","拉伊那平原6",
         //68-72
        "拉伊那平原7","拉伊那平原8","黑暗神庙1","黑暗神庙2","黑暗神庙3",
         //73-82
        "黑暗神庙4","黑暗神庙5","黑暗神庙6","黑暗神庙7","黑暗神庙8","黑暗神庙9","黑暗神庙10","黑暗神庙11","黑暗神庙12","黑暗神庙13",
         //83-97
        "风暴海岸1","风暴海岸2","风暴海岸3","风暴海岸4","风暴海岸5","风暴海岸6","风暴海岸7","风暴海岸8","风暴海岸9","风暴海岸10","风暴海岸11","风暴海岸12","风暴海岸13","风暴海岸14",
        "风暴海岸15",
         //98-113
         "烈焰峡谷1","烈焰峡谷2","烈焰峡谷3","烈焰峡谷4","烈焰峡谷5","烈焰峡谷6","烈焰峡谷7","烈焰峡谷8","烈焰峡谷9","烈焰峡谷10","烈焰峡谷11","烈焰峡谷12","烈焰峡谷13","烈焰峡谷14","烈焰峡谷15"
       ,"烈焰峡谷16",
         //114-123
         "库克雷营地","库克雷营地1","库克雷营地2","库克雷营地3","库克雷营地4","赛得利营地","赛得利营地1","赛得利营地2","赛得利营地3","赛得利营地4",
         //124-128
         "议事厅","竞技场","卧室","艾玛德的家","魔法师研究室",
         //129-132
        "王子书房","厨房","兵营","图书馆"
      };
      // Indexed by map id, with 133 entries for ids 0-132. Entry 0 is the prefix that
      // drawDirections places in front of the destination name.
      placeNames = names;
      // Static and zero-filled, so every cell starts unexplored. The states are shared by all
      // instances and survive the creation of a new WorldMap.
      tileStates = new byte[15][25];
   }

   /**
    * 构造函数 - 存储引擎引用
    * @param engine 前端引擎实例，用于访问player、shop等游戏状态
    */
   public WorldMap(GameCanvas engine) {
      // 区域色板
      dongkuColors = new int[]{0, 2959653, 1578516};
      wangchengColors = new int[]{13347696};
      // 未使用的色板
      int[] greenPalette = {1128716, 991760, 990223};
      aruisiColors = new int[]{7106940, 7633285, 8159629, 8554388, 8883610, 9146782,
         9607333, 8947079, 4672341, 4343375, 4014408};
      // 未使用的色板
      int[] grayPalette = {3882289, 2501159};
      jingjiColors = new int[]{8507124, 11576713};
      aimadeColors = new int[]{6640454, 9396035};
      // 小地图方向图标配置
      directionIcons = new short[][]{{210, 16, 0}, {221, 19, 0}, {224, 29, 5}, {221, 40, 5}, {210, 43, 3}, {200, 40, 3}, {197, 29, 6}, {200, 19, 6}};
      // Mark positions for directions 0-7, in the same order as the arrow table; drawMinimap uses
      // them for both enemy dots and exit icons.
      directionPositions = new short[][]{{210, 16}, {220, 20}, {224, 29}, {220, 39}, {210, 43}, {200, 39}, {196, 29}, {200, 20}};
      // -1 means the hint is fully off. From this value, drawDirections needs two frames of
      // contact before the counter rises above zero.
      hoverTimer = -1;
      // Sized 133 so that every map id can index it directly.
      visited = new byte[133];
      showDirections = false;

      // Scrolling is unlimited until enterMap chooses limits for a room.
      minScroll = -1;
      maxScroll = -1;
      this.engine = engine;
   }

   /** 绘制当前地图，分层渲染 */
   public final void drawTiles() {
      // Layers are drawn in this order: fixed, far, repeating, current segment, next segment, so
      // each later layer covers the earlier ones. The method needs mapObjects to hold at least 11
      // layers and scrollX to lie in 0-1919, as shiftView leaves it; a larger scrollX would index
      // beyond layer 10.
      GameDraw.log("MapX==" + scrollX);
      // == 层[0]：不随水平滚动的固定层 ==
      for (int i = 0; i < mapObjects[0].length && mapObjects[0][i][0] != -1; ++i) {
         // Type 0 is a picture. Any other type is a solid rectangle whose color comes from
         // activePalette and whose width and height sit in slots 4 and 5. On a picture, a nonzero
         // slot 4 goes to drawRotatedImage as the transform.
         if (mapObjects[0][i][0] == 0) {
            if (mapObjects[0][i][4] != 0) { // 带变换的图片
               GameDraw.drawRotatedImage(this.tileImages[mapObjects[0][i][1]], mapObjects[0][i][2], mapObjects[0][i][3] + this.scrollY, mapObjects[0][i][4], 0, 255);
            } else { // 无变换，正常绘制
               GameDraw.drawImageAlpha(this.tileImages[mapObjects[0][i][1]], mapObjects[0][i][2], mapObjects[0][i][3] + this.scrollY, 0, 255);
            }
         } else {
            // 填充矩形：单色填充，不透明度255
            GameDraw.fillAlphaRect(activePalette[mapObjects[0][i][1]], mapObjects[0][i][2], mapObjects[0][i][3] + this.scrollY, mapObjects[0][i][4], mapObjects[0][i][5], 255);
         }
      }

      // == 层[1]：远景层 ==
      // 以1/4速度视差滚动，每个对象绘制两份以无缝循环
      for (int i = 0; i < mapObjects[1].length && mapObjects[1][i][0] != -1; ++i) {
         // The far layer moves at a quarter of the scroll speed and repeats every 960 scrolled
         // pixels. Example: scrollX 500 gives 500 % 960 = 500, and 500 / 4 = 125, so the two
         // copies land at x-125 and x+115. The second copy, 240 pixels further on, fills the gap
         // as the first slides left.
         int xOffset = 0 - this.scrollX % 960 / 4;
         if (mapObjects[1][i][0] == 0) { // 图片
            if (mapObjects[1][i][4] != 0) {
               GameDraw.drawRotatedImage(this.tileImages[mapObjects[1][i][1]], mapObjects[1][i][2] + xOffset, mapObjects[1][i][3] + this.scrollY, mapObjects[1][i][4], 0, 255);
               GameDraw.drawRotatedImage(this.tileImages[mapObjects[1][i][1]], mapObjects[1][i][2] + xOffset + 240, mapObjects[1][i][3] + this.scrollY, mapObjects[1][i][4], 0, 255);
            } else {
               GameDraw.drawImageAlpha(this.tileImages[mapObjects[1][i][1]], mapObjects[1][i][2] + xOffset, mapObjects[1][i][3] + this.scrollY, 0, 255);
               GameDraw.drawImageAlpha(this.tileImages[mapObjects[1][i][1]], mapObjects[1][i][2] + xOffset + 240, mapObjects[1][i][3] + this.scrollY, 0, 255);
            }
         } else {
            GameDraw.fillAlphaRect(activePalette[mapObjects[1][i][1]], mapObjects[1][i][2] + xOffset, mapObjects[1][i][3] + this.scrollY, mapObjects[1][i][4], mapObjects[1][i][5], 255);
            GameDraw.fillAlphaRect(activePalette[mapObjects[1][i][1]], mapObjects[1][i][2] + xOffset + 240, mapObjects[1][i][3] + this.scrollY, mapObjects[1][i][4], mapObjects[1][i][5], 255);
         }
      }

      // == 层[2]：随滚动移动，每240像素重复 ==
      int baseX = 0 - this.scrollX % 240;
      for (int i = 0; i < mapObjects[2].length && mapObjects[2][i][0] != -1; ++i) {
         if (mapObjects[2][i][0] == 0) {
            if (mapObjects[2][i][4] != 0) {
               GameDraw.drawRotatedImage(this.tileImages[mapObjects[2][i][1]], mapObjects[2][i][2] + baseX, mapObjects[2][i][3] + this.scrollY, mapObjects[2][i][4], 0, 255);
               GameDraw.drawRotatedImage(this.tileImages[mapObjects[2][i][1]], mapObjects[2][i][2] + baseX + 240, mapObjects[2][i][3] + this.scrollY, mapObjects[2][i][4], 0, 255);
            } else {
               GameDraw.drawImageAlpha(this.tileImages[mapObjects[2][i][1]], mapObjects[2][i][2] + baseX, mapObjects[2][i][3] + this.scrollY, 0, 255);
               GameDraw.drawImageAlpha(this.tileImages[mapObjects[2][i][1]], mapObjects[2][i][2] + baseX + 240, mapObjects[2][i][3] + this.scrollY, 0, 255);
            }
         } else {
            GameDraw.fillAlphaRect(activePalette[mapObjects[2][i][1]], mapObjects[2][i][2] + baseX, mapObjects[2][i][3] + this.scrollY, mapObjects[2][i][4], mapObjects[2][i][5], 255);
            GameDraw.fillAlphaRect(activePalette[mapObjects[2][i][1]], mapObjects[2][i][2] + baseX + 240, mapObjects[2][i][3] + this.scrollY, mapObjects[2][i][4], mapObjects[2][i][5], 255);
         }
      }

      // == 当前区域层(层3起对应8个区域) ==
      int index = this.scrollX / 240; // 当前区域索引0-7
      index += 3;  // 跳过前3层
      for (int i = 0; i < mapObjects[index].length && mapObjects[index][i][0] != -1; ++i) {
         if (mapObjects[index][i][0] == 0) {
            if (mapObjects[index][i][4] != 0) {
               GameDraw.drawRotatedImage(this.tileImages[mapObjects[index][i][1]], mapObjects[index][i][2] + baseX, mapObjects[index][i][3] + this.scrollY, mapObjects[index][i][4], 0, 255);
            } else {
               GameDraw.drawImageAlpha(this.tileImages[mapObjects[index][i][1]], mapObjects[index][i][2] + baseX, mapObjects[index][i][3] + this.scrollY, 0, 255);
            }
         } else {
            GameDraw.fillAlphaRect(activePalette[mapObjects[index][i][1]], mapObjects[index][i][2] + baseX, mapObjects[index][i][3] + this.scrollY, mapObjects[index][i][4], mapObjects[index][i][5], 255);
         }
      }

      // == 下一个区域层，绘制在右侧240像素处 ==
      index = (this.scrollX / 240 + 1) % 8; // 下一个区域索引0-7
      index += 3;
      for (int i = 0; i < mapObjects[index].length && mapObjects[index][i][0] != -1; ++i) {
         if (mapObjects[index][i][0] == 0) {
            if (mapObjects[index][i][4] != 0) {
               GameDraw.drawRotatedImage(this.tileImages[mapObjects[index][i][1]], mapObjects[index][i][2] + baseX + 240, mapObjects[index][i][3] + this.scrollY, mapObjects[index][i][4], 0, 255);
            } else {
               GameDraw.drawImageAlpha(this.tileImages[mapObjects[index][i][1]], mapObjects[index][i][2] + baseX + 240, mapObjects[index][i][3] + this.scrollY, 0, 255);
            }
         } else {
            GameDraw.fillAlphaRect(activePalette[mapObjects[index][i][1]], mapObjects[index][i][2] + baseX + 240, mapObjects[index][i][3] + this.scrollY, mapObjects[index][i][4], mapObjects[index][i][5], 255);
         }
      }
   }

   /**
    * 进入新地图时的初始化流程
    * 设置滚动范围，从"MapData/编号.KJDM"读取地图数据，
    * 并在进入新区域时加载该区域的图像和调色板。
    *
    * @param mapId 目标地图的编号
    */
   public final void enterMap(int mapId) {
      // Tile索引重置
      this.tileIndex = -1;
      // drawDirections tests the hero position again on its next call; clearing the flag here
      // keeps contact on the old map from counting on the new one until then.
      this.nearPortal = false;

      // == 室内场景的滚动范围 ==
      switch (mapId) {
         // maxScroll is the largest scrollX allowed. Ids 125 and 131 fall through to the default
         // and keep free wrapping, although they lie in the room id range.
         case 124: // 议事厅
            minScroll = 0;
            maxScroll = 720;
            break;
         case 126: // 卧室
            minScroll = 0;
            maxScroll = 240;
            break;
         case 127: // 艾玛德的家
            minScroll = 0;
            maxScroll = 240;
            break;
         case 128: // 魔法师研究室
            minScroll = 0;
            maxScroll = 480;
            break;
         case 129: // 王子书房
            minScroll = 0;
            maxScroll = 240;
            break;
         case 130: // 厨房
            minScroll = 0;
            maxScroll = 240;
            break;
         case 132: // 图书馆
            minScroll = 0;
            maxScroll = 240;
            break;
         default:
            minScroll = -1;
            maxScroll = -1;  // 不限制滚动
            break;
      }

      // The row-major search stops at the first cell that holds the id, and the outer condition
      // ends the scan after the row where it was found. An id that is not on the grid leaves
      // tileIndex at -1. Ids 124-132 skip the search and get -2, since getNeighborTile answers for
      // most of them without the grid.
      if (mapId < 124 || mapId > 132) { // 不在范围内
         // 遍历15x25网格，找到目标地图的位置
         for (int j = 0; j < 15 && this.tileIndex == -1; ++j) {
            for (int i = 0; i < 25; ++i) { // 每行25个tile
               if (mapId == this.tileGrid[j][i]) {
                  this.tileIndex = j * 25 + i; // 找到映射地图索引（0-374）
                  break;
               }
            }
         }
      } else {
         // 室内场景记为-2
         this.tileIndex = -2;
      }

      // 记录上一个地图
      this.previousMap = currentMap;
      // Marks the new map as visited before any minimap exit icons are drawn for its neighbors.
      markVisited(mapId);

      // 读取地图数据
      this.mapObjects = GameDraw.loadTileData("MapData/" + mapId + ".KJDM");

      // == 根据地图加载图像和调色板 ==
      // 进入新区域时才重新加载Tile图像集和调色板
      switch (mapId) {
         // █ 斯通亚城
         case 1: {
            // Each region case tests the map being left, because currentMap is updated only after
            // the switch; moving between maps of one group keeps the loaded images. The old
            // array's slots are nulled before the new array is created.
            if (this.currentMap != 1) {
               if (this.tileImages != null) {
                  for (int i = 0; i < this.tileImages.length; ++i) {
                     this.tileImages[i] = null;
                  }
               }
               this.activePalette = modiColors;
               this.tileImages = new Image[36];
               // Map 1 combines frames from the Modi and SiTongYa sets in one 36-slot array.
               GameDraw.loadImageFrames(this.tileImages, 0, "Modi", 0, 1);
               GameDraw.loadImageFrames(this.tileImages, 2, "SiTongYa", 2, 35);
               // Arriving from any other map resets the exploration states and cuts visited down
               // to map 1 alone, which drops the marks collected elsewhere.
               resetTileStates();
               markVisited(0);
            }
            // The sound plays on every entry, including entries that keep the current images.
            engine.sound.play(4);
            break;
         }
         // █ 王城内部及王城室内场景
         case 2:case 124:case 128:
         case 129:case 130:case 132:
         {
            // === 城市区域切换 ===
            // 替换Tile图像与调色板
            if (this.currentMap != 2 && this.currentMap != 124 && this.currentMap != 128
               && this.currentMap != 129 && this.currentMap != 130 && this.currentMap != 132) {
               this.activePalette = wangchengColors;
               if (this.tileImages != null) {
                  for (int i = 0; i < this.tileImages.length; ++i) {
                     this.tileImages[i] = null;
                  }
               }
               this.tileImages = new Image[68];
               this.tileImages = GameDraw.loadImageArray("WangCheng");
            }
            engine.sound.play(4);
            break;
         }
         // █ 墨狄平原
         case 3:case 4:case 5:
         {
            // Maps 6-8 have no case, so entering them keeps whatever set and palette the previous
            // map loaded.
            if (this.currentMap < 3 || this.currentMap > 5) {
               if (this.tileImages != null) {
                  for (int i = 0; i < this.tileImages.length; ++i) {
                     this.tileImages[i] = null;
                  }
               }
               this.activePalette = sitongColors;
               this.tileImages = new Image[26];
               this.tileImages = GameDraw.loadImageArray("Modi");
               // Slots 1 and 2 of the loaded Modi set are replaced by whatever passImage returns
               // for them.
               this.tileImages[1] = GameDraw.passImage(this.tileImages[1]);
               this.tileImages[2] = GameDraw.passImage(this.tileImages[2]);
            }
            engine.sound.play(3);
            break;
         }
         // █ 邪恶洞穴
         case 9:case 10:case 11:case 12:
         {
            // Maps 9-12 share the DongKu images and palette, which map 18 also loads.
            if (this.currentMap < 9 || this.currentMap > 12) {
               this.activePalette = dongkuColors;
               if (this.tileImages != null) {
                  for (int i = 0; i < this.tileImages.length; ++i) {
                     this.tileImages[i] = null;
                  }
               }
               this.tileImages = new Image[24];
               this.tileImages = GameDraw.loadImageArray("DongKu");
            }
            engine.sound.play(5);
            break;
         }
         // █ 阿瑞斯山脉
         case 13:case 14:case 15:
         case 16:case 17:
         {
            // Maps 13-17 and 28-30 load the same ARuiSi set and palette, but as separate groups,
            // so crossing from one group to the other reloads it.
            if (this.currentMap < 13 || this.currentMap > 17) {
               this.activePalette = aruisiColors;
               if (this.tileImages != null) {
                  for (int i = 0; i < this.tileImages.length; ++i) {
                     this.tileImages[i] = null;
                  }
               }
               this.tileImages = new Image[42];
               this.tileImages = GameDraw.loadImageArray("ARuiSi");
            }
            engine.sound.play(6);
            break;
         }
         case 18:
         {
            // Reloads the cave set only when the previous map id is below 18; arriving from any
            // higher id keeps the images already loaded.
            if (this.currentMap < 18) {
               this.activePalette = dongkuColors;
               if (this.tileImages != null) {
                  for (int i = 0; i < this.tileImages.length; ++i) {
                     this.tileImages[i] = null;
                  }
               }
               this.tileImages = new Image[24];
               this.tileImages = GameDraw.loadImageArray("DongKu");
            }
            engine.sound.play(5);
            break;
         }
         // █ 阿瑞斯南部
         case 28:case 29:case 30:
         {
            if (this.currentMap < 28 || this.currentMap > 30) {
               this.activePalette = aruisiColors;
               if (this.tileImages != null) {
                  for (int i = 0; i < this.tileImages.length; ++i) {
                     this.tileImages[i] = null;
                  }
               }
               this.tileImages = new Image[42];
               this.tileImages = GameDraw.loadImageArray("ARuiSi");
            }
            engine.sound.play(6);
            break;
         }
         // █ 竞技场
         case 125:
         {
            if (this.currentMap != 125) {
               this.activePalette = jingjiColors;
               if (this.tileImages != null) {
                  for (int i = 0; i < this.tileImages.length; ++i) {
                     this.tileImages[i] = null;
                  }
               }
               this.tileImages = new Image[13];
               this.tileImages = GameDraw.loadImageArray("JingJiChang");
            }
            engine.sound.play(1);
            break;
         }
         // █ 卧室、艾玛德的家
         case 126:case 127:
         {
            // The bedroom and the house share the AiMaDe set, so moving between 126 and 127 keeps
            // it loaded.
            if (this.currentMap != 127 && this.currentMap != 126) {
               this.activePalette = aimadeColors;
               if (this.tileImages != null) {
                  for (int i = 0; i < this.tileImages.length; ++i) {
                     this.tileImages[i] = null;
                  }
               }
               this.tileImages = new Image[32];
               this.tileImages = GameDraw.loadImageArray("AiMaDe");
            }
            engine.sound.play(4);
            break;
         }
      }

      // 设置当前地图并更新探索状态
      this.currentMap = mapId;
      updateTileState(this.currentMap);
      loadImapName(0);
   }

   /**
    * 标记地图为已访问，用于小地图上的访问状态显示。
    * 传入0时清空所有记录，只保留地图1为已访问。
    *
    * @param mapId 要标记为已访问的地图编号
    */
   public final void markVisited(int mapId) {
      // mapId 0 is a reset, not a map: a fresh 133-entry array replaces the old one with only map
      // 1 marked. Any other id has to lie in 1-132, or the array index fails.
      if (mapId == 0) {
         this.visited = null;
         this.visited = new byte[133];
         this.visited[1] = 1;
      } else {
         this.visited[mapId] = 1;
      }
   }

   /**
    * 绘制各方向的出口标记。
    * 玩家站在出口标记处时，渐显目的地名称提示。
    */
   public final void drawDirections() {
      // Contact is worked out again from the hero position further down on each call, so the flag
      // never lasts longer than one frame.
      if (this.nearPortal) { // 每帧重新检测
         this.nearPortal = false;
      }

      // With markers hidden, nothing is drawn and hoverTimer keeps its value, so a hint that is
      // showing freezes until the markers return.
      if (this.showDirections) {
         // Stays -1 unless the hero's segment has a flag-1 exit; only then can the contact test
         // below succeed.
         int portalX = -1; // 玩家所在区域出口标记的左边界，-1表示没有
         // The segment under the hero, 0-7. It also decides which neighbor the hint names.
         int direction = getDirectionIndex(); // 玩家所在区域

         // 王子书房、厨房、兵营、图书馆单独处理
         if (currentMap < 129 || currentMap > 132) {
            if (this.currentMap == 127 || this.currentMap == 126) {
               // Rooms 126 and 127 add a rotated marker tied to the right end of the scroll range.
               // With maxScroll 240 and scrollX also at 240, it lands at x 200.
               GameDraw.drawRotatedImage(this.douroImages[0], this.maxScroll - this.scrollX + 240 - 40, 275, 5, 33, 255);
            }

            // 遍历8个方向，显示出口标记
            for (int j = 0; j < 8; ++j) {
               // Only flag 1 gets an on-screen marker; flag-2 directions show only as minimap
               // icons.
               if (moveFlags[this.currentMap][j] == 1) { // 该方向有出口
                  if (direction == j) { // 玩家所在区域的出口
                     // The player's x is compared against this left edge with a 44 px window
                     // starting 22 px to the left of the marker x. Example: j=2, scrollX 300,
                     // centerX 120 gives 480 - 420 + 240 = 300 for the marker and 278 for portalX.
                     portalX = j * 240 - (this.scrollX + GameDraw.centerX) % 1920 - 22 + 240;
                  }
                  // Screen x of direction j's marker: it sits 240 pixels past the start of segment
                  // j, measured from scrollX + centerX and wrapped at 1920. Example: j 0, scrollX
                  // 0 and centerX 120 give 0 - 120 + 240 = 120, which equals centerX.
                  int x = j * 240 - (this.scrollX + GameDraw.centerX) % 1920 + 240;
                  // 个别出口标记的位置微调
                  if (this.currentMap == 1 && j == 0) {
                     x = j * 240 - (this.scrollX + GameDraw.centerX) % 1920 + 240 + 35;
                     if (direction == j) {
                        portalX += 35;
                     }
                  } else if (this.currentMap == 1 && j == 3) {
                     x = j * 240 - (this.scrollX + GameDraw.centerX) % 1920 + 240 - 35;
                     if (direction == j) {
                        portalX -= 35;
                     }
                  } else if (this.currentMap == 2 && j == 7) {
                     x = j * 240 - (this.scrollX + GameDraw.centerX) % 1920 + 240 + 35;
                     if (direction == j) {
                        portalX += 35;
                     }
                  } else if (this.currentMap == 2 && j == 6) {
                     x = j * 240 - (this.scrollX + GameDraw.centerX) % 1920 + 240 + 20;
                     if (direction == j) {
                        portalX += 20;
                     }
                  } else if (this.currentMap == 2 && j == 1) {
                     x = j * 240 - (this.scrollX + GameDraw.centerX) % 1920 + 240 + 10;
                     if (direction == j) {
                        portalX += 10;
                     }
                  } else if (this.currentMap == 124 && j == 3) {
                     x = j * 240 - (this.scrollX + GameDraw.centerX) % 1920 + 240 + 35;
                     if (direction == j) {
                        portalX += 35;
                     }
                  }

                  // Drawn at y 255 for every flag-1 exit, whatever its x.
                  GameDraw.drawImageAlpha(this.douroImages[0], x,
                     255,
                     33, 255);
               }
            }
         } else if (this.currentMap == 128) {
            GameDraw.drawImageAlpha(this.douroImages[0],
               -(this.scrollX + GameDraw.centerX) % 1920 + 240 - 25,
               255,
               33, 255);
         } else if (this.currentMap == 124) {
            GameDraw.drawImageAlpha(this.douroImages[0],
               -(this.scrollX + GameDraw.centerX) % 1920 + 960 + 25,
               255,
               33, 255);
         } else {
            // Rooms 129-132 get one rotated marker placed 40 pixels inside the right end of the
            // scroll range. portalX stays -1 here, so no new contact can be detected.
            GameDraw.drawRotatedImage(this.douroImages[0],
               this.maxScroll - this.scrollX + 240 - 40,
               275,
               5, 33, 255);
         }

         // Check whether the player stands on the exit marker
         if (portalX != -1 && (engine.player.state == 0 || engine.player.state == 1
            || engine.player.state == 2)) {
            // Contact needs hero state 0, 1 or 2 and a screen x from portalX to portalX + 44, with
            // both ends included.
            int playerPos = engine.player.heroSprite.getX();
            if (playerPos >= portalX && playerPos <= portalX + 44) {
               this.nearPortal = true;
            }
         }

         // Example: the hero reaches a marker with the counter at -1. The first frame lifts it to
         // 0 and the second to 1, when the hint first shows. After the hero leaves at 6, the hint
         // stays for five more frames while the counter falls from 5 to 1.
         if (this.nearPortal) {
            if (this.hoverTimer < 6) {
               // 渐显计时，最多到6
               this.hoverTimer += 1;
            }
         } else if (this.hoverTimer >= 0) {
            // 渐隐计时
            this.hoverTimer -= 1;
         }

         // === 目的地名称提示 ===
         if (this.hoverTimer >= 0 && this.hoverTimer > 0) {
            // Both checks come down to hoverTimer > 0. The text is centred by subtracting half its
            // measured width from centerX.
            GameDraw.drawImageAlpha(this.douroImages[1], GameDraw.centerX, 70, 17, 255);
            GameDraw.setColor(16777215); // White text
            // The name is that of the neighbor in the hero's current segment, with placeNames[0]
            // in front; for map 1 facing east the neighbor is map 3.
            String destName = this.placeNames[0] + this.placeNames[getNeighborTile(this.currentMap, direction)];
            GameDraw.drawText(destName,
               GameDraw.centerX - GameDraw.textWidth(destName) / 2, 84, 20);
         }
      }
   }

   /**
    * 小地图主绘制。
    * 处理：
    * - 玩家所在方向的箭头
    * - 敌人位置标记
    * - 出口及其访问状态标记
    */
   public final void drawMinimap() {
      // The segment under the hero picks which of the eight arrows is drawn.
      int direction = getDirectionIndex();
      // Image 1 is drawn first and image 0 last, so the arrow and the marks lie between the two,
      // 30 pixels in from the right edge of the screen.
      GameDraw.drawImageAlpha(this.minimapImages[1], GameDraw.screenWidth - 30, 29, 3, 255);
      // Every case sets 255, so the arrow's opacity never changes.
      switch(GameDraw.frameCount % 6) {
         case 0:
            this.alpha = 255;
            break;
         case 1:
            this.alpha = 255;
            break;
         case 2:
            this.alpha = 255;
            break;
         case 3:
            this.alpha = 255;
            break;
         case 4:
            this.alpha = 255;
            break;
         case 5:
            this.alpha = 255;
      }

      // 正方向与斜方向使用不同的箭头图像
      if (direction % 2 == 0) {
         // Even directions are the four straight ones and use image 2; the odd, diagonal ones use
         // image 3. Each arrow entry holds x, y and a transform.
         GameDraw.drawRotatedImage(this.minimapImages[2], this.directionIcons[direction][0],
            this.directionIcons[direction][1], this.directionIcons[direction][2], 3, this.alpha);
      } else {
         GameDraw.drawRotatedImage(this.minimapImages[3], this.directionIcons[direction][0],
            this.directionIcons[direction][1], this.directionIcons[direction][2], 3, this.alpha);
      }

      // With markers hidden, the minimap shows enemies; with markers shown, it shows exits.
      if (!this.showDirections) {
         // 记录已标记敌人的方向
         int[] directionActive = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};

         // Null slots and dead monsters are skipped.
         for (int i = 0; i < engine.battleManager.monsters.length; ++i) {
            if (engine.battleManager.monsters[i] != null && !engine.battleManager.monsters[i].dead) {
               // The segment comes from the monster sprite's x alone, with no scrollX added. An x
               // of 1920 or more gives 8 or more and is folded to segment 0.
               int enemyDir = engine.battleManager.monsters[i].sprite.getX() / 240;
               if (enemyDir >= 8) { // 超出范围时归为0
                  enemyDir = 0;
               }

               // One dot per segment, however many live monsters share it; the marker array is
               // rebuilt on every call.
               if (directionActive[enemyDir] == -1) { // 每个方向只标记一次
                  GameDraw.drawImageAlpha(this.minimapImages[4], directionPositions[enemyDir][0],
                     directionPositions[enemyDir][1], 3, 255);
                  directionActive[enemyDir] = 1;
               }
            }
         }
      } else {
         // frameCount % 4 > 1 is true for two frames out of every four, which produces the blink.
         if (GameDraw.frameCount % 4 > 1) {
            // 闪烁显示出口：未访问用图像5，已访问用图像6，特殊标记用图像7
            for (int i = 0; i < 8; ++i) {
               if (moveFlags[this.currentMap][i] == 1) {
                  // Icon 6 shows when the neighbor through that exit is already in visited,
                  // otherwise icon 5. These icons are shifted by screenWidth - 240, which is zero
                  // on a 240-pixel-wide screen, while flag-2 icons use the table position
                  // unchanged.
                  GameDraw.drawImageAlpha(this.visited[getNeighborTile(this.currentMap, i)] == 0 ? this.minimapImages[5] : this.minimapImages[6],
                     GameDraw.screenWidth - 240 + directionPositions[i][0], directionPositions[i][1], 3, 255);
               } else if (moveFlags[this.currentMap][i] == 2) {
                  GameDraw.drawImageAlpha(this.minimapImages[7], directionPositions[i][0],
                     directionPositions[i][1], 3, 255);
               }
            }
         }
      }

      // 绘制小地图顶层图像
      GameDraw.drawImageAlpha(this.minimapImages[0], GameDraw.screenWidth - 30, 29, 3, 255);
   }

   /** 加载小地图图像 */
   public final void loadMinimapImages() {
      // Loads only once: the array is kept until releaseImages clears it. The names run from
      // Minimap0 to Minimap7 under MINIMAPUI.
      if (this.minimapImages == null) {
         this.minimapImages = new Image[8];

         for (int i = 0; i < this.minimapImages.length; ++i) {
            this.minimapImages[i] = GameDraw.loadImage("MINIMAPUI/Minimap" + i);
         }
      }
   }

   /** 加载出口标记图像 */
   public final void loadDouroImages() {
      // Same lazy pattern. douro0 is drawn as the exit marker and douro1 as the backing behind the
      // destination hint.
      if (this.douroImages == null) {
         this.douroImages = new Image[2];

         for (int i = 0; i < this.douroImages.length; ++i) {
            this.douroImages[i] = GameDraw.loadImage("DOURO/douro" + i);
         }
      }
   }

   /**
    * 获取指定地图在指定方向的相邻地图编号。
    * 王城及室内场景单独映射，其余地图按网格查找。
    *
    * @param tileId 地图编号
    * @param direction 方向索引 (0-7)
    * @return 相邻地图编号
    */
   public final int getNeighborTile(int tileId, int direction) {
      // Map 2 uses a fixed table of palace rooms and neighbors in place of a grid lookup.
      if (tileId == 2) {
         switch(direction) {
            case 0:
               return 124;
            case 1:
               return 129;
            case 3:
               return 130;
            case 4:
               return 1;
            case 5:
               return 19;
            case 6:
               return 128;
            case 7:
               return 132;
            default:
               // Only east (2) reaches the default, which reads row 14, column 2 of the grid and
               // returns 126.
               return tileGrid[14][direction];
         }
      }

      // These are the reverse links. Going north from 19 leads back to map 2, and every palace
      // room leads back to map 2 whatever the direction. Rooms 126 and 127 point at each other.
      if (tileId == 19 && direction == 0) {
         return 2;
      } else if (tileId == 124) {
         return 2;
      } else if (tileId == 124) {
         return 2;
      } else if (tileId == 129) {
         return 2;
      } else if (tileId == 130) {
         return 2;
      } else if (tileId == 128) {
         return 2;
      } else if (tileId == 132) {
         return 2;
      } else if (tileId == 127) {
         return 126;
      } else if (tileId == 126) {
         return 127;
      }

      // == 在网格中查找相邻地图 ==
      int row = this.tileIndex / 25;
      int col = this.tileIndex % 25;

      // Rows grow southward and columns eastward. A step past the grid edge indexes outside the
      // arrays and throws.
      switch(direction) {
         case 0:
            row--; // 北
            break;
         case 1:
            row--; col++; // 东北
            break;
         case 2:
            col++; // 东
            break;
         case 3:
            col++; row++; // 东南
            break;
         case 4:
            row++; // 南
            break;
         case 5:
            col--; row++; // 西南
            break;
         case 6:
            col--; // 西
            break;
         case 7:
            col--; row--; // 西北
      }

      // An empty cell returns 0.
      return tileGrid[row][col];
   }

   /** 地图滚动，有限制范围时锁定在边界 */
   public final void shiftView(int scrollSpeed) {
      // Adds the step, clamps when limits are set, then folds scrollX into 0-1919. The fold copes
      // with a step of up to 1920 pixels in either direction from a value already in range.
      this.scrollX += scrollSpeed;
      // Both tests check minScroll, so the limits apply whenever it is not -1. A positive step
      // clamps to maxScroll, and a zero or negative step clamps to minScroll. Example with the
      // range 0-720: 710 plus 20 is 730, clamped to 720; 5 minus 10 is -5, whose Java remainder is
      // -5, below 0, so it becomes 0.
      if (minScroll != -1 && minScroll != -1) {
         if (scrollSpeed > 0) {
            if (minScroll > maxScroll) {
               // A minimum above the maximum means the allowed range wraps through zero. Only
               // positions in the forbidden gap between the two values are moved, and a rightward
               // step moves them to maxScroll.
               if (this.scrollX % 1920 < minScroll && this.scrollX % 1920 > maxScroll) {
                  this.scrollX = maxScroll;
               }
            } else if (this.scrollX % 1920 > maxScroll) {
               this.scrollX = maxScroll;
            }
         } else if (minScroll > maxScroll) {
            // The same gap test applies to leftward or zero steps, which snap to minScroll.
            if (this.scrollX % 1920 < minScroll && this.scrollX % 1920 > maxScroll) {
               this.scrollX = minScroll;
            }
         } else if (this.scrollX % 1920 < minScroll) {
            this.scrollX = minScroll;
         }
      }

      // 保持在0~1919之间
      this.scrollX = (this.scrollX + 1920) % 1920;
   }

   /** 垂直偏移 */
   public final void shake(int m) {
      // Each call adds to the last value; nothing here resets scrollY, so returning the view means
      // adding the opposite amount.
      this.scrollY += m;
   }

   /**
    * 计算玩家所在的区域索引（基于滚动位置和玩家位置）
    *
    * @return 0-7的方向编号
    */
   public final int getDirectionIndex() {
      // The hero's screen x plus scrollX gives a position on the ring. Example: scrollX 1800 and
      // hero x 150 give 1950; 1950 / 240 = 8, and 8 % 8 = 0.
      return (this.scrollX + engine.player.heroSprite.getX()) / 240 % 8;
   }

   /** 获取玩家在地图一圈中的位置（像素） */
   public final int getScrollPosition() {
      // The same sum wrapped at 1920; the example above gives 30.
      return (this.scrollX + engine.player.heroSprite.getX()) % 1920;
   }

   /**
    * 获取地图的探索状态
    * @param mapNum 地图编号
    * @return 探索状态，地图不在网格中时为0
    */
   static int getTileState(int mapNum) {
      // Returns the state of the first cell, in row-major order, that holds mapNum.
      for (int i = 0; i < 15; i++) {
         for (int j = 0; j < 25; j++) {
            if (tileGrid[i][j] == mapNum) return tileStates[i][j];
         }
      }
      return 0;
   }

   /**
    * 首次到达地图时更新其探索状态
    *
    * @param currentMapNum 当前地图编号
    */
   private static void updateTileState(int currentMapNum) {
      // Only a cell still at 0 is changed, so revisits do nothing. A cell already marked is passed
      // over, and the scan goes on to any later cell with the same id.
      for (int j = 0; j < 15; j++) {
         for (int k = 0; k < 25; k++) {
            if (tileGrid[j][k] == currentMapNum && tileStates[j][k] == 0) {
               // The default state on first arrival.
               tileStates[j][k] = 1;
               // 主要地点标记为2
               if (tileGrid[j][k] == 1 || tileGrid[j][k] == 2 || tileGrid[j][k] == 114 || tileGrid[j][k] == 119) {
                  // Maps 1, 2, 114 and 119 go straight to state 2.
                  tileStates[j][k] = 2;
               } else if (!(tileGrid[j][k] != 124 && tileGrid[j][k] != 125 && tileGrid[j][k] != 126
                  && tileGrid[j][k] != 127 && tileGrid[j][k] != 128 && tileGrid[j][k] != 129
                  && tileGrid[j][k] != 130 && tileGrid[j][k] != 131 && tileGrid[j][k] != 132)) {
                  // The double negative means that ids 124-132 have their mark undone. Room cells
                  // therefore stay at 0 here until resetTileStates sets them to 3.
                  tileStates[j][k] = 0; // 室内场景不记录
               }
               // Stops after the first cell it changes.
               return;
            }
         }
      }
   }

   /**
    * Recomputes every cell: maps 1 and 2 become 2, room ids 124-132 become 3, and camps 114 and
    * 119 become 2 if already reached. Any other reached cell drops to 1, which also clears the
    * marks set by markTileCleared. Unreached and empty cells stay at 0. enterMap calls this when
    * the hero arrives at map 1 from another map.
    */
   static void resetTileStates() {
      for (int j = 0; j < 15; j++) {
         for (int k = 0; k < 25; k++) {
            if (tileGrid[j][k] == 1 || tileGrid[j][k] == 2) {
               tileStates[j][k] = 2;
            } else if (tileGrid[j][k] != 124 && tileGrid[j][k] != 125 && tileGrid[j][k] != 126
               && tileGrid[j][k] != 127 && tileGrid[j][k] != 128 && tileGrid[j][k] != 129
               && tileGrid[j][k] != 130 && tileGrid[j][k] != 131 && tileGrid[j][k] != 132) {
               // 已到达的地图重置为1，营地为2
               if (tileStates[j][k] > 0) {
                  tileStates[j][k] = 1;
                  if (tileGrid[j][k] == 114 || tileGrid[j][k] == 119) {
                     tileStates[j][k] = 2;
                  }
               }
            } else {
               tileStates[j][k] = 3; // 室内场景
            }
         }
      }
   }

   /**
    * 将地图的探索状态设为2（王城及室内场景除外）
    *
    * @param mapNum 地图编号
    */
   static void markTileCleared(int mapNum) {
      // Acts only on the first cell that holds mapNum; an id that is not on the grid changes
      // nothing.
      for (int i = 0; i < 15; i++) {
         for (int j = 0; j < 25; j++) {
            if (tileGrid[i][j] == mapNum) {
               // Map 1, map 2 and room ids 124-132 keep their state; any other id becomes 2, even
               // if it was never reached.
               if (mapNum != 1 && mapNum != 2 && mapNum != 124 && mapNum != 125 && mapNum != 126
                  && mapNum != 127 && mapNum != 128 && mapNum != 129 && mapNum != 130
                  && mapNum != 131 && mapNum != 132) {
                  tileStates[i][j] = 2;
               }
               return;
            }
         }
      }
   }

   /**
    * @param what 0=加载当前地区的名称图片，1=加载i_map_017横幅
    */
   public final void loadImapName(int what) {
      // Picks the name image from the range that holds currentMap, so it has to run after
      // currentMap is set, as it does in enterMap. The ranges 58-62 and 67-69 share image 11, and
      // 114-118 all use image 15.
      if (what == 0) {
         if (this.currentMap >= 3 && this.currentMap <= 8) {
            this.imapIndex = 2;
         } else if (this.currentMap >= 9 && this.currentMap <= 12) {
            this.imapIndex = 1;
         } else if (this.currentMap >= 13 && this.currentMap <= 18) {
            this.imapIndex = 3;
         } else if (this.currentMap >= 19 && this.currentMap <= 27) {
            this.imapIndex = 4;
         } else if (this.currentMap >= 28 && this.currentMap <= 37) {
            this.imapIndex = 7;
         } else if (this.currentMap >= 38 && this.currentMap <= 47) {
            this.imapIndex = 5;
         } else if (this.currentMap >= 48 && this.currentMap <= 57) {
            this.imapIndex = 10;
         } else if (this.currentMap >= 58 && this.currentMap <= 62) {
            this.imapIndex = 11;
         } else if (this.currentMap >= 63 && this.currentMap <= 66) {
            this.imapIndex = 16;
         } else if (this.currentMap >= 67 && this.currentMap <= 69) {
            this.imapIndex = 11;
         } else if (this.currentMap >= 70 && this.currentMap <= 82) {
            this.imapIndex = 9;
         } else if (this.currentMap >= 83 && this.currentMap <= 97) {
            this.imapIndex = 12;
         } else if (this.currentMap >= 98 && this.currentMap <= 113) {
            this.imapIndex = 13;
         } else if (this.currentMap >= 114 && this.currentMap <= 118) {
            this.imapIndex = 15;
         } else if (this.currentMap >= 119 && this.currentMap <= 123) {
            this.imapIndex = 14;
         } else if (this.currentMap == 1) {
            this.imapIndex = 0;
         } else if (this.currentMap == 2) {
            this.imapIndex = 8;
         }

         // When currentMap matches no range, as with the rooms, imapIndex keeps its last value.
         // drawImapBanner sets 20 for those maps, which makes a later call here skip the load.
         if (this.imapIndex != 20) {
            // The file number is padded to three digits: index 2 loads i_map_002 and index 16
            // loads i_map_016.
            if (this.imapIndex < 10) {
               this.imapTitle = GameDraw.loadImage("Imap_name/i_map_00" + this.imapIndex);
            } else {
               this.imapTitle = GameDraw.loadImage("Imap_name/i_map_0" + this.imapIndex);
            }

            // Resetting the frame counter replays the whole banner from frame 0.
            this.imapVisible = 1; // 1 = 可见
            this.imapFrame = 0;
         }
      } else if (what == 1) {
         // The alternate banner takes the fading path: imapVisible is cleared, so drawImapBanner
         // draws the taller box with the title centred and no number.
         this.imapTitle = GameDraw.loadImage("Imap_name/i_map_017");
         this.imapFading = 1;
         this.imapFrame = 0;
         this.imapVisible = 0;
      }
   }

   /** 绘制地区名称横幅，第4到18帧显示名称，第22帧结束 */
   public final void drawImapBanner() {
      // The value 20 means that no number is drawn.
      int mapNumDigit = 20;

      // Recomputes imapIndex from currentMap on each visible call. The ranges match loadImapName,
      // except that 114 and 119 are split from their numbered camps so that they get no number.
      if (this.imapVisible == 1) {
         // == 根据当前地图确定名称图片和编号 ==
         if (this.currentMap >= 3 && this.currentMap <= 8) {
            // The number is the map's position within its region: map 5 is the third Modi plain,
            // since 5 - 3 + 1 = 3.
            mapNumDigit = this.currentMap - 3 + 1;
            this.imapIndex = 2;
         } else if (this.currentMap >= 9 && this.currentMap <= 12) {
            mapNumDigit = this.currentMap - 9 + 1;
            this.imapIndex = 1;
         } else if (this.currentMap >= 13 && this.currentMap <= 18) {
            mapNumDigit = this.currentMap - 13 + 1;
            this.imapIndex = 3;
         } else if (this.currentMap >= 19 && this.currentMap <= 27) {
            mapNumDigit = this.currentMap - 19 + 1;
            this.imapIndex = 4;
         } else if (this.currentMap >= 28 && this.currentMap <= 37) {
            mapNumDigit = this.currentMap - 28 + 1;
            this.imapIndex = 7;
         } else if (this.currentMap >= 38 && this.currentMap <= 47) {
            mapNumDigit = this.currentMap - 38 + 1;
            this.imapIndex = 5;
         } else if (this.currentMap >= 48 && this.currentMap <= 57) {
            mapNumDigit = this.currentMap - 48 + 1;
            this.imapIndex = 10;
         } else if (this.currentMap >= 58 && this.currentMap <= 62) {
            mapNumDigit = this.currentMap - 58 + 1;
            this.imapIndex = 11;
         } else if (this.currentMap >= 63 && this.currentMap <= 66) {
            mapNumDigit = this.currentMap - 63 + 1;
            this.imapIndex = 16;
         } else if (this.currentMap >= 67 && this.currentMap <= 69) {
            // Maps 67-69 continue the plain numbering after 58-62: 67 - 67 + 6 = 6, which matches
            // names 6 to 8 in placeNames.
            mapNumDigit = this.currentMap - 67 + 6;
            this.imapIndex = 11;
         } else if (this.currentMap >= 70 && this.currentMap <= 82) {
            mapNumDigit = this.currentMap - 70 + 1;
            this.imapIndex = 9;
         } else if (this.currentMap >= 83 && this.currentMap <= 97) {
            mapNumDigit = this.currentMap - 83 + 1;
            this.imapIndex = 12;
         } else if (this.currentMap >= 98 && this.currentMap <= 113) {
            mapNumDigit = this.currentMap - 98 + 1;
            this.imapIndex = 13;
         } else if (this.currentMap >= 115 && this.currentMap <= 118) {
            mapNumDigit = this.currentMap - 115 + 1;
            this.imapIndex = 15;
         } else if (this.currentMap >= 120 && this.currentMap <= 123) {
            mapNumDigit = this.currentMap - 120 + 1;
            this.imapIndex = 14;
         } else if (this.currentMap == 114) {
            this.imapIndex = 15;
         } else if (this.currentMap == 119) {
            this.imapIndex = 14;
         } else if (this.currentMap == 1) {
            this.imapIndex = 0;
         } else if (this.currentMap == 2) {
            this.imapIndex = 8;
         } else {
             // For any other map, including rooms 124-132, no box is drawn at all, while
             // imapVisible stays set until frame 22.
             this.imapIndex = 20; // 没有名称横幅
         }
      }

      // imapAlpha 始终为255
      if (this.imapVisible == 1 && this.imapIndex != 20) {
         // 标题区域背景
         GameDraw.fillAlphaRect(4347281, 0, 67, 240, 2, 255);
         // The box is two 2-pixel lines around a 40-pixel band, 240 wide, drawn on every visible
         // frame from 0 to 22, while the title shows only on frames 4 to 18.
         GameDraw.fillAlphaRect(4347281, 0, 70, 240, 40, 255);
         GameDraw.fillAlphaRect(4347281, 0, 111, 240, 2, 255);
         this.imapAlpha = 255; // 默认完全不透明
         if (this.imapFrame >= 4 && this.imapFrame <= 17) {
            if (this.imapFrame >= 6 && this.imapFrame <= 15) {
               if (this.imapFrame >= 8 && this.imapFrame <= 13) {
                  if (this.imapFrame >= 8 && this.imapFrame <= 13) {
                     this.imapAlpha = 255;
                  }
               } else {
                  this.imapAlpha = 255;
               }
            } else {
               this.imapAlpha = 255;
            }
         } else {
            this.imapAlpha = 255;
         }

         // Frames 4 to 18 inclusive, which is 15 frames.
         if (this.imapFrame >= 4 && this.imapFrame < 19) {
            if (this.currentMap == 1 || this.currentMap == 2
               || this.currentMap == 114 || this.currentMap == 119) {
               // Places without a number, namely the city, the palace and the two main camps, show
               // the title alone at centerX.
               GameDraw.drawRotatedImage(this.imapTitle, GameDraw.centerX, 93, 0, 3, this.imapAlpha);
            } else if ((this.currentMap >= 3 && this.currentMap <= 8)
               || (this.currentMap >= 9 && this.currentMap <= 12)
               || (this.currentMap >= 13 && this.currentMap <= 18)
               || (this.currentMap >= 19 && this.currentMap <= 27)
               || (this.currentMap >= 28 && this.currentMap <= 37)
               || (this.currentMap >= 38 && this.currentMap <= 47)
               || (this.currentMap >= 48 && this.currentMap <= 57)
               || (this.currentMap >= 58 && this.currentMap <= 69)
               || (this.currentMap >= 70 && this.currentMap <= 82)
               || (this.currentMap >= 83 && this.currentMap <= 97)
               || (this.currentMap >= 98 && this.currentMap <= 113)
               || (this.currentMap >= 115 && this.currentMap <= 118)
               || (this.currentMap >= 120 && this.currentMap <= 123)) {
               // Numbered places shift the title left by the width of digit image 30 to leave room
               // for the number on the right.
               GameDraw.drawRotatedImage(this.imapTitle,
                  GameDraw.centerX - GameDraw.imageWidth(this.engine.digitImages[30]), 93, 0, 3, this.imapAlpha);

               if (mapNumDigit != 20) {
                  // The x terms add up to centerX + titleWidth/2 - digitWidth + 10, which places
                  // the number just right of the shifted title.
                  engine.drawNumberAlpha(3, mapNumDigit, 1,
                     GameDraw.centerX + 15 + GameDraw.imageWidth(this.imapTitle) / 2
                        - GameDraw.imageWidth(engine.digitImages[30]) + 10 - 15, 85, 1, 36,
                     this.imapAlpha);
               }
            }
         }
      } else if (this.imapFading == 1) {
         // Box of the alternate banner: the same lines, with a middle band 47 tall, so the lower
         // line moves down to 118.
         GameDraw.fillAlphaRect(4347281, 0, 67, 240, 2, 255);
         GameDraw.fillAlphaRect(4347281, 0, 70, 240, 47, 255);
         GameDraw.fillAlphaRect(4347281, 0, 118, 240, 2, 255);
         this.imapAlpha = 255;
         if (this.imapFrame >= 4 && this.imapFrame <= 17) {
            if (this.imapFrame >= 6 && this.imapFrame <= 15) {
               if (this.imapFrame >= 8 && this.imapFrame <= 13) {
                  if (this.imapFrame >= 8 && this.imapFrame <= 13) {
                     this.imapAlpha = 255;
                  }
               } else {
                  this.imapAlpha = 255;
               }
            } else {
               this.imapAlpha = 255;
            }
         } else {
            this.imapAlpha = 255;
         }

         if (this.imapFrame >= 4 && this.imapFrame < 19) {
            GameDraw.drawRotatedImage(this.imapTitle, GameDraw.centerX, 93, 0, 3, this.imapAlpha);
         }
      }

      // The counter runs from 0 to 22, so one banner lasts 23 calls. At 22 both flags clear and
      // the counter stays at 22, so later calls draw nothing until loadImapName resets it.
      if (this.imapFrame == 22) {
         this.imapVisible = 0;
         if (this.imapFading == 1) {
            this.imapFading = 0;
         }
      } else {
         ++this.imapFrame;
      }
   }

   /**
    * Drops the minimap and exit-marker images and nulls both arrays, so the next loadMinimapImages
    * or loadDouroImages call reads them again. drawMinimap and drawDirections must not run in
    * between. Tile images and the banner image are kept.
    */
   public final void releaseImages() {
      if (this.minimapImages != null) {
         for (int i = 0; i < this.minimapImages.length; ++i) {
            this.minimapImages[i] = null;
         }

         this.minimapImages = null;
      }

      if (this.douroImages != null) {
         for (int i = 0; i < this.douroImages.length; ++i) {
            this.douroImages[i] = null;
         }

         this.douroImages = null;
      }

   }
}
