import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
   public int state;
   public static int mode2 = 0;
   MenuScreen hud;
   Hero player;
   WorldMap battleManager;
   BattleManager shop;
   Audio input;
   EventScript audioPlayer;
   public Image[] images;
   long lastTime;
   long lastTime2;
   int frame;
   private int flags = 0;
   Image[] iconImages2 = new Image[60];
   private Image[] uiImages;
   private Image[] iconImages;
   private int mode = 0;
   int cooldown2 = 450;
   Image background;
   Image backgroundImage;
   Image[] itemImages = new Image[277];
   private byte[] buffer;
   public int coins;
   public int[] rankScores;
   Image[] characterImages;
   Image[] buttonImages;
   int hitCount;
   int mapOffsetY;
   private Image dialogImage;
   Image[] cursorImages;
   Image[] arrowImages;
   public String gameNameFormat;
   private String optionStoreKey;
   Image[] extraIcons;

   private void drawItemInfo() {
      // mapOffsetY acts as a countdown for how long the panel is shown. At zero or below, nothing
      // is drawn.
      if (this.mapOffsetY <= 0) {
    	  return;
      }
    	  
      if (this.dialogImage == null) {
         this.dialogImage = GameDraw.loadImage("UI/w_ui_50");
      }

      // The countdown pauses only while state is 8 and input.state is 2.
      if (this.state != 8 || this.input.state != 2) {
         --this.mapOffsetY;
      }

      // When the target slot has been emptied, the panel is hidden at once.
      if (this.shop.monsters[this.hitCount] == null) {
         this.mapOffsetY = 0;
      } else {
         String name;
         // Kinds above 100 take their names from the second table, indexed from kind minus 100.
         if (this.shop.monsters[this.hitCount].kind > 100) {
            name = DialogueScripts.nameTableB[this.shop.monsters[this.hitCount].kind - 100];
         } else {
            name = DialogueScripts.nameTableA[this.shop.monsters[this.hitCount].kind];
         }

         int percent = 0;
         GameDraw.fillAlphaRect(0, 0, 54, 143, 20, 255);
         GameDraw.fillAlphaRect(6559254, 2, 70, 139, 2, 255);
         GameDraw.drawImageAlpha(this.dialogImage, 1, 56, 20, 255);
         this.drawNumberAlpha(2, this.shop.monsters[this.hitCount].stats.level, 0, 43, 60, 1, 24, 255);
         GameDraw.drawAlignedText(name, 16777215, 70, 57, 20, 255);
         // The maxHp guard avoids division by zero. With maxHp at zero or below the bar stays
         // empty.
         if (this.shop.monsters[this.hitCount].stats.maxHp > 0) {
            percent = this.shop.monsters[this.hitCount].stats.hp * 100 / this.shop.monsters[this.hitCount].stats.maxHp;
            // a nonzero value never shows as an empty bar
            if (percent == 0 && this.shop.monsters[this.hitCount].stats.hp != 0) {
               percent = 1;
            }
         }

         // The bar is 139 pixels at 100 percent. For example, 50 percent gives 69 pixels.
         GameDraw.fillAlphaRect(16724530, 2, 70, percent * 139 / 100, 2, 255);
      }
   }

   /**
    * Draws a fixed outlined glyph in rows 35–39, starting at baseX. The outline is black and the
    * inner strokes are white.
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
    * rebuild shop, input, audioPlayer, player and battleManager before they use them again.
    */
   public final void reset() { // 清空资源
      this.cooldown2 = 0;
      GameCanvas canvas = this;
      int i;
      if (canvas.uiImages != null) {
         for (i = 0; i < this.uiImages.length; ++i) {
            this.uiImages[i] = null;
         }

         canvas.uiImages = null;
      }

      // iconImages2 is emptied but the array itself is kept, since it is allocated only once when
      // the field is declared.
      for (i = 0; i < canvas.iconImages2.length; ++i) {
         if (canvas.iconImages2[i] != null) {
            canvas.iconImages2[i] = null;
         }
      }

      if (this.images != null) {
         for (i = 0; i < this.images.length; ++i) {
            this.images[i] = null;
         }
      }

      if (this.shop != null) {
         this.shop.release();
         this.shop = null;
      }

      if (this.input != null) {
         this.input.unload();
         this.input = null;
      }

      if (this.audioPlayer != null) {
         if (this.audioPlayer.panels != null) {
            for (i = 0; i < this.audioPlayer.panels.length; ++i) {
               this.audioPlayer.panels[i] = null;
            }

            this.audioPlayer.panels = null;
         }

         this.audioPlayer = null;
      }

      this.background = null;
      this.backgroundImage = null;
      this.dialogImage = null;
      if (this.cursorImages != null) {
         // These fixed counts assume the arrays are at least this long. A shorter array throws
         // here.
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

      if (this.player != null) {
         (hero = this.player).heroSprite = null;
         hero.kageImage = null;
         hero.kageImage = null;

         // This assumes hero.slots holds at least 96 entries.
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

      if (this.battleManager != null) {
         this.battleManager.releaseImages();
         this.battleManager = null;
      }

      // The garbage collector is asked to run before the menu's images load, so freed image memory
      // can be reclaimed first.
      System.gc();
      this.state = 2;
      this.hud = new MenuScreen(this);
      this.hud.load();
      this.hud.state = 0;
   }

   public final void saveGame() {
      // The same path is built in loadGame, so a save always overwrites the single record that
      // loadGame reads.
      String path = GameDraw.replaceToken(this.gameNameFormat, 0L);
      byte[] buf = new byte[20000];
      int[] pos = new int[1];
      long now = System.currentTimeMillis();
      // A zero boost time means no boost. Otherwise the time spent since lastTime2 is deducted, so
      // the stored value is what is left, not a wall-clock deadline.
      if (this.player.stats.expBoostTime != 0L) {
         Stats stats = this.player.stats;
         stats.expBoostTime -= now - this.lastTime2;
      }

      if (this.player.stats.dropBoostTime != 0L) {
         Stats stats = this.player.stats;
         stats.dropBoostTime -= now - this.lastTime2;
      }

      // Record layout starts here. loadGame reads these fields back in exactly this order and
      // width, so any change here must be made there too.
      ResourceManager.writeInt(buf, pos, this.battleManager.currentMap);
      ResourceManager.writeInt(buf, pos, this.battleManager.scrollX);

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

      for (i = 0; i < this.battleManager.visited.length; ++i) {
         ResourceManager.writeByte(buf, pos, this.battleManager.visited[i]);
      }

      ResourceManager.writeInt(buf, pos, this.player.slotCount);

      // Each slot is a marker byte, -1 for empty or 1 for present, followed by that item's bytes
      // only when present. Only the first slotCount slots are written.
      for (i = 0; i < this.player.slotCount; ++i) {
         if (this.player.slots[i] == null) {
            ResourceManager.writeByte(buf, pos, -1);
         } else {
            ResourceManager.writeByte(buf, pos, 1);
            ResourceManager.writeBytes(buf, pos, this.player.slots[i].toBytes());
         }
      }

      for (i = 0; i < this.player.unlockFlags.length; ++i) {
         ResourceManager.writeByte(buf, pos, this.player.unlockFlags[i]);
      }

      ResourceManager.writeInt(buf, pos, this.player.coins);
      Stats stats = this.player.stats; //player stats 转换成byte
      byte[] statsBuf = new byte[1000];
      int[] statsPos = new int[1];
      ResourceManager.writeShort(statsBuf, statsPos, stats.level);
      ResourceManager.writeLong(statsBuf, statsPos, stats.experience);
      ResourceManager.writeInt(statsBuf, statsPos, stats.hp);
      ResourceManager.writeShort(statsBuf, statsPos, stats.skillPoints);
      ResourceManager.writeInt(statsBuf, statsPos, stats.maxHp);
      ResourceManager.writeInt(statsBuf, statsPos, stats.mp);
      ResourceManager.writeInt(statsBuf, statsPos, stats.maxMp);
      ResourceManager.writeInt(statsBuf, statsPos, stats.attack);
      ResourceManager.writeInt(statsBuf, statsPos, stats.defense);
      ResourceManager.writeInt(statsBuf, statsPos, stats.magicAttack);
      ResourceManager.writeInt(statsBuf, statsPos, stats.magicDefense);
      ResourceManager.writeInt(statsBuf, statsPos, stats.speed);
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
      ResourceManager.writeShort(statsBuf, statsPos, stats.statPoints);
      ResourceManager.writeInt(statsBuf, statsPos, stats.bonusAttack);
      ResourceManager.writeInt(statsBuf, statsPos, stats.bonusDefense);
      ResourceManager.writeInt(statsBuf, statsPos, stats.fame);
      ResourceManager.writeInt(statsBuf, statsPos, stats.deathCount);
      ResourceManager.writeLong(statsBuf, statsPos, stats.expBoostTime);
      ResourceManager.writeLong(statsBuf, statsPos, stats.playTime);
      ResourceManager.writeLong(statsBuf, statsPos, stats.dropBoostTime);
      // The stats block is trimmed to its written length before it is appended, so the outer
      // record holds only the bytes actually used by the 1000-byte scratch buffer.
      byte[] statsBytes = new byte[statsPos[0]];
      System.arraycopy(statsBuf, 0, statsBytes, 0, statsPos[0]);
      ResourceManager.writeBytes(buf, pos, statsBytes);
      ResourceManager.writeInt(buf, pos, this.player.spareH);
      // bonusAttack and bonusDefense are written a second time after the stats block. loadGame
      // reads them twice too, and the second value is the one that remains.
      ResourceManager.writeInt(buf, pos, this.player.stats.bonusAttack);
      ResourceManager.writeInt(buf, pos, this.player.stats.bonusDefense);
      ResourceManager.writeShort(buf, pos, this.player.buffKind);
      ResourceManager.writeShort(buf, pos, this.player.buffValueH);
      ResourceManager.writeShort(buf, pos, this.player.buffTimerJ);
      ResourceManager.writeInt(buf, pos, this.coins);
      

      for (i = 0; i < this.rankScores.length; ++i) {
         ResourceManager.writeInt(buf, pos, this.rankScores[i]);
      }
      
      int[] tmpPos;
      for (i = 0; i < this.audioPlayer.panels.length; ++i) {
         Cell panel = this.audioPlayer.panels[i];
         // Each panel is built in its own scratch buffer and appended trimmed. loadGame reads the
         // fields straight from the main record, so the field order must match that read sequence.
         byte[] panelBuf = new byte[100];
         tmpPos = new int[1];
         ResourceManager.writeInt(panelBuf, tmpPos, panel.id);
         ResourceManager.writeByte(panelBuf, tmpPos, panel.state);
         ResourceManager.writeByte(panelBuf, tmpPos, panel.type);
         ResourceManager.writeInt(panelBuf, tmpPos, panel.progress);
         ResourceManager.writeInt(panelBuf, tmpPos, panel.target);
         ResourceManager.writeInt(panelBuf, tmpPos, panel.reward);
         ResourceManager.writeInt(panelBuf, tmpPos, panel.rewardCount);
         ResourceManager.writeInt(panelBuf, tmpPos, panel.posX);
         ResourceManager.writeInt(panelBuf, tmpPos, panel.posY);
         ResourceManager.writeInt(panelBuf, tmpPos, panel.mapId);
         ResourceManager.writeInt(panelBuf, tmpPos, panel.timer);
         ResourceManager.writeInt(panelBuf, tmpPos, panel.flags);
         byte[] panelBytes = new byte[tmpPos[0]];
         System.arraycopy(panelBuf, 0, panelBytes, 0, tmpPos[0]);
         ResourceManager.writeBytes(buf, pos, panelBytes);
      }

      for (i = 0; i < this.audioPlayer.values.length; ++i) {
         ResourceManager.writeInt(buf, pos, this.audioPlayer.values[i]);
      }

      ResourceManager.writeInt(buf, pos, this.player.hotkeyIndex);

      for (i = 0; i < this.player.hotkeys.length; ++i) {
         for (j = 0; j < this.player.hotkeys[i].length; ++j) {
            ResourceManager.writeInt(buf, pos, this.player.hotkeys[i][j]);
         }
      }

      for (i = 0; i < this.player.skillTable.length; ++i) {
         for (j = 0; j < this.player.skillTable[i].length; ++j) {
            ResourceManager.writeShort(buf, pos, this.player.skillTable[i][j]);
         }
      }

      // The six equipment slots use the same -1/1 marker scheme, in the fixed order A, potion, E,
      // B, C, D.
      if (this.player.slotA == null) {
         ResourceManager.writeByte(buf, pos, -1);
      } else {
         ResourceManager.writeByte(buf, pos, 1);
         ResourceManager.writeBytes(buf, pos, this.player.slotA.toBytes());
      }

      if (this.player.potion == null) {
         ResourceManager.writeByte(buf, pos, -1);
      } else {
         ResourceManager.writeByte(buf, pos, 1);
         ResourceManager.writeBytes(buf, pos, this.player.potion.toBytes());
      }

      if (this.player.slotE == null) {
         ResourceManager.writeByte(buf, pos, -1);
      } else {
         ResourceManager.writeByte(buf, pos, 1);
         ResourceManager.writeBytes(buf, pos, this.player.slotE.toBytes());
      }

      if (this.player.slotB == null) {
         ResourceManager.writeByte(buf, pos, -1);
      } else {
         ResourceManager.writeByte(buf, pos, 1);
         ResourceManager.writeBytes(buf, pos, this.player.slotB.toBytes());
      }

      if (this.player.slotC == null) {
         ResourceManager.writeByte(buf, pos, -1);
      } else {
         ResourceManager.writeByte(buf, pos, 1);
         ResourceManager.writeBytes(buf, pos, this.player.slotC.toBytes());
      }

      if (this.player.slotD == null) {
         ResourceManager.writeByte(buf, pos, -1);
      } else {
         ResourceManager.writeByte(buf, pos, 1);
         ResourceManager.writeBytes(buf, pos, this.player.slotD.toBytes());
      }

      ResourceManager.writeInt(buf, pos, this.cooldown2);
      // lastTime accumulates elapsed time across sessions. Rebasing lastTime2 to now makes the
      // next save count only the time after this one.
      this.lastTime += now - this.lastTime2;
      this.lastTime2 = now;
      ResourceManager.writeLong(buf, pos, this.lastTime);
      ResourceManager.writeInt(buf, pos, this.flags);
      // The 20000-byte scratch buffer is cut down to the bytes written before it is stored.
      byte[] outBytes = new byte[pos[0]];
      System.arraycopy(buf, 0, outBytes, 0, pos[0]);
      ResourceManager.saveRecord(path, outBytes);
   }

   public final void loadGame() {
      String path = GameDraw.replaceToken(this.gameNameFormat, 0L);
      // The read order below must mirror saveGame field for field; any field added, removed,
      // reordered or resized on one side shifts every later read, so change both methods together.
      byte[] buf = ResourceManager.loadRecord(path);
      int[] pos = new int[1];
      // The saved map index goes into lastMap, not currentMap, so the map is not switched while
      // loading.
      this.battleManager.lastMap = ResourceManager.readInt(buf, pos);
      this.battleManager.scrollX = ResourceManager.readInt(buf, pos);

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

      for (i = 0; i < this.battleManager.visited.length; ++i) {
         this.battleManager.visited[i] = ResourceManager.readByte(buf, pos);
      }

      this.player.slotCount = ResourceManager.readInt(buf, pos);

      // A -1 marker clears the slot. Any other marker value reads an item here.
      for (i = 0; i < this.player.slotCount; ++i) {
         if (ResourceManager.readByte(buf, pos) == -1) {
            this.player.slots[i] = null;
         } else {
            this.player.slots[i] = new ActorState();
            this.player.slots[i].fromBytes(buf, pos);
         }
      }

      for (i = 0; i < this.player.unlockFlags.length; ++i) {
         this.player.unlockFlags[i] = ResourceManager.readByte(buf, pos);
      }

      this.player.coins = ResourceManager.readInt(buf, pos);
      System.out.println(new StringBuffer("conut==").append(pos[0]).toString());
      Stats stats = this.player.stats;
      int[] statsPos = pos;
      byte[] statsBuf = buf;
      Stats target = stats;
      stats.level = ResourceManager.readShort(statsBuf, statsPos);
      target.experience = ResourceManager.readLong(statsBuf, statsPos);
      target.hp = ResourceManager.readInt(statsBuf, statsPos);
      target.skillPoints = ResourceManager.readShort(statsBuf, statsPos);
      target.maxHp = ResourceManager.readInt(statsBuf, statsPos);
      target.mp = ResourceManager.readInt(statsBuf, statsPos);
      target.maxMp = ResourceManager.readInt(statsBuf, statsPos);
      target.attack = ResourceManager.readInt(statsBuf, statsPos);
      target.defense = ResourceManager.readInt(statsBuf, statsPos);
      target.magicAttack = ResourceManager.readInt(statsBuf, statsPos);
      target.magicDefense = ResourceManager.readInt(statsBuf, statsPos);
      target.speed = ResourceManager.readInt(statsBuf, statsPos);
      target.luck = ResourceManager.readInt(statsBuf, statsPos);
      target.strength = ResourceManager.readInt(statsBuf, statsPos);
      target.vitality = ResourceManager.readInt(statsBuf, statsPos);
      target.intelligence = ResourceManager.readInt(statsBuf, statsPos);
      target.dexterity = ResourceManager.readInt(statsBuf, statsPos);
      target.criticalRate = ResourceManager.readInt(statsBuf, statsPos);
      target.dodgeRate = ResourceManager.readInt(statsBuf, statsPos);
      target.hitRate = ResourceManager.readInt(statsBuf, statsPos);
      target.fireResist = ResourceManager.readInt(statsBuf, statsPos);
      target.iceResist = ResourceManager.readInt(statsBuf, statsPos);
      target.thunderResist = ResourceManager.readInt(statsBuf, statsPos);
      target.poisonResist = ResourceManager.readInt(statsBuf, statsPos);
      target.killCount = ResourceManager.readInt(statsBuf, statsPos);
      target.questCount = ResourceManager.readInt(statsBuf, statsPos);
      target.gold = ResourceManager.readInt(statsBuf, statsPos);
      target.statPoints = ResourceManager.readShort(statsBuf, statsPos);
      target.bonusAttack = ResourceManager.readInt(statsBuf, statsPos);
      target.bonusDefense = ResourceManager.readInt(statsBuf, statsPos);
      target.fame = ResourceManager.readInt(statsBuf, statsPos);
      target.deathCount = ResourceManager.readInt(statsBuf, statsPos);
      target.expBoostTime = ResourceManager.readLong(statsBuf, statsPos);
      target.playTime = ResourceManager.readLong(statsBuf, statsPos);
      target.dropBoostTime = ResourceManager.readLong(statsBuf, statsPos);
      System.out.println(new StringBuffer("conut2==").append(pos[0]).toString());
      this.player.spareH = ResourceManager.readInt(buf, pos);
      this.player.stats.bonusAttack = ResourceManager.readInt(buf, pos);
      this.player.stats.bonusDefense = ResourceManager.readInt(buf, pos);
      this.player.buffKind = ResourceManager.readShort(buf, pos);
      this.player.buffValueH = ResourceManager.readShort(buf, pos);
      this.player.buffTimerJ = ResourceManager.readShort(buf, pos);
      this.coins = ResourceManager.readInt(buf, pos);

      for (i = 0; i < this.rankScores.length; ++i) {
         this.rankScores[i] = ResourceManager.readInt(buf, pos);
      }

      int[] tmpPos;
      for (i = 0; i < this.audioPlayer.panels.length; ++i) {
         Cell panel = this.audioPlayer.panels[i];
         tmpPos = pos;
         byte[] panelBuf = buf;
         Cell target1 = panel;
         panel.id = ResourceManager.readInt(panelBuf, tmpPos);
         target1.state = ResourceManager.readByte(panelBuf, tmpPos);
         target1.type = ResourceManager.readByte(panelBuf, tmpPos);
         target1.progress = ResourceManager.readInt(panelBuf, tmpPos);
         target1.target = ResourceManager.readInt(panelBuf, tmpPos);
         target1.reward = ResourceManager.readInt(panelBuf, tmpPos);
         target1.rewardCount = ResourceManager.readInt(panelBuf, tmpPos);
         target1.posX = ResourceManager.readInt(panelBuf, tmpPos);
         target1.posY = ResourceManager.readInt(panelBuf, tmpPos);
         target1.mapId = ResourceManager.readInt(panelBuf, tmpPos);
         target1.timer = ResourceManager.readInt(panelBuf, tmpPos);
         target1.flags = ResourceManager.readInt(panelBuf, tmpPos);
      }

      for (i = 0; i < this.audioPlayer.values.length; ++i) {
         this.audioPlayer.values[i] = ResourceManager.readInt(buf, pos);
      }

      this.player.hotkeyIndex = ResourceManager.readInt(buf, pos);

      for (i = 0; i < this.player.hotkeys.length; ++i) {
         for (j = 0; j < this.player.hotkeys[i].length; ++j) {
            this.player.hotkeys[i][j] = ResourceManager.readInt(buf, pos);
         }
      }

      for (i = 0; i < this.player.skillTable.length; ++i) {
         for (j = 0; j < this.player.skillTable[i].length; ++j) {
            this.player.skillTable[i][j] = ResourceManager.readShort(buf, pos);
         }
      }

      // When the marker is -1 the current slot value is left as it is, not cleared, unlike the
      // inventory loop above.
      if (ResourceManager.readByte(buf, pos) != -1) {
         this.player.slotA = new ActorState();
         this.player.slotA.fromBytes(buf, pos);
      }

      if (ResourceManager.readByte(buf, pos) != -1) {
         this.player.potion = new ActorState();
         this.player.potion.fromBytes(buf, pos);
      }

      if (ResourceManager.readByte(buf, pos) != -1) {
         this.player.slotE = new ActorState();
         this.player.slotE.fromBytes(buf, pos);
      }

      if (ResourceManager.readByte(buf, pos) != -1) {
         this.player.slotB = new ActorState();
         this.player.slotB.fromBytes(buf, pos);
      }

      if (ResourceManager.readByte(buf, pos) != -1) {
         this.player.slotC = new ActorState();
         this.player.slotC.fromBytes(buf, pos);
      }

      if (ResourceManager.readByte(buf, pos) != -1) {
         this.player.slotD = new ActorState();
         this.player.slotD.fromBytes(buf, pos);
      }

      this.cooldown2 = ResourceManager.readInt(buf, pos);
      this.lastTime = ResourceManager.readLong(buf, pos);
      this.flags = ResourceManager.readInt(buf, pos);
   }

   public final void saveSettings() {
      // 16 bytes leaves room for three 4-byte ints.
      byte[] buf = new byte[16];
      int[] pos = new int[1];
      ResourceManager.writeInt(buf, pos, LookupTables.soundVolume);
      ResourceManager.writeInt(buf, pos, LookupTables.gameSpeed);
      ResourceManager.writeInt(buf, pos, LookupTables.vibration);
      ResourceManager.saveRecord(this.optionStoreKey, buf);
   }

   private void loadSettings() {
      // On first run there is no record yet, so defaults are used and written back. Later runs
      // then always find a record.
      if (ResourceManager.hasRecords(this.optionStoreKey)) {
         int[] pos = new int[1];
         byte[] buf = ResourceManager.loadRecord(this.optionStoreKey);
         LookupTables.soundVolume = ResourceManager.readInt(buf, pos);
         LookupTables.gameSpeed = ResourceManager.readInt(buf, pos);
         LookupTables.vibration = ResourceManager.readInt(buf, pos);
      } else {
         LookupTables.soundVolume = 2;
         LookupTables.gameSpeed = 4;
         LookupTables.vibration = 0;
         this.saveSettings();
      }

   }

   public final ActorState createRandomItem(int kind) {
      int group;
      // Groups 5–7 are never chosen; a new roll is made until 1–4 or 8–12 comes up.
      do {
         group = GameDraw.randomInt(12) + 1;
      } while (group == 5 || group == 6 || group == 7);

      // Each kind above 236 moves the code by two, and one more random step is added. For example,
      // kind 238 gives an offset of 4 or 5, and in group 2 that makes code 20 or 21.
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
      // lane records kind relative to 236, plus one; kind 236 gives lane 1.
      item.lane = (byte) (kind - 236 + 1);
      return item;
   }

   /**
    * Kinds 0–4 draw at the hero position shifted by dx and dy with different transforms. Kinds 5
    * and 6 ignore dx and dy and use fixed offsets. Any other kind draws nothing.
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
            // spareE is advanced on every draw, so the icon bobs through a 4-pixel cycle. In kind
            // 5 it is advanced twice per frame.
            GameDraw.drawRotatedImage(this.extraIcons[2], this.player.heroSprite.getX() - 14, this.player.heroSprite.getY() - 60 + GameDraw.spareE++ % 4, 0, 36, 255);
            GameDraw.drawRotatedImage(this.extraIcons[3], this.player.heroSprite.getX() - 15, this.player.heroSprite.getY() - 57, 0, 36, 255);
            this.drawNumberAlpha(0, extra, 1, this.player.heroSprite.getX() + 6, this.player.heroSprite.getY() - 77 + GameDraw.spareE++ % 4, 1, 8, 255);
            break;
         case 6:
            GameDraw.drawRotatedImage(this.extraIcons[2], this.player.heroSprite.getX() - 14, this.player.heroSprite.getY() - 60 + GameDraw.spareE++ % 4, 0, 36, 255);
            GameDraw.drawRotatedImage(this.extraIcons[3], this.player.heroSprite.getX() - 15, this.player.heroSprite.getY() - 57, 0, 36, 255);
            break;
      }

   }
}
