/*
 * Loads the title, menu and game images from /logo and owns the music player. It also gives static
 * helpers that keep one byte[] record per RecordStore name and pack or unpack little-endian
 * numbers in a byte array. The read and write helpers share a cursor, an int[] whose first element
 * each call advances, so chained calls on one array lay fields out back to back. A missing image
 * becomes null instead of throwing.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class ResourceManager {

   int screenWidth;		// width of the game area in pixels
   int screenHeight;		// height of the game area in pixels
   Image titleImage;		// title screen image
   public Player musicPlayer;	// music player
   public int loadState;	// loading phase

   GameCanvas engine;

   boolean running;		// running flag

   // centre of the screen
   int focusX;
   int focusY;

   Image backgroundImage;	// background image
   Image[] backgroundFrames;		// images 0 to 4
   Image[] effectFrames;	// images 5 to 7
   Image[] logoFrames;	// images s0 and s1
   int leftFrame;

   int middleFrame;
   int rightFrame;
   int musicOn;
   Image exitImage;		// exit screen image
   Image[] digitImages;		// images 00 to 03

   int exitStep;

   /**
    * Sets the 240 x 320 screen with its centre as the focus, and starts the left, middle and right
    * frames at 0, 1 and 2.
    */
   public ResourceManager(GameCanvas engine) {
      screenWidth = 240;
      screenHeight = 320;
      loadState = 0;
      running = true;
      focusX = 120;
      focusY = 160;
      logoFrames = new Image[2];
      leftFrame = 0;
      middleFrame = 1;
      rightFrame = 2;
      this.engine = engine;
   }

   /**
    * Any load failure is swallowed, and loadState is reset to 0 either way.
    */
   public final void loadTitle() {
      try {
         this.titleImage = Image.createImage("/logo/title.png");
         for(int i = 0; i < 2; i++)
            this.logoFrames[i] = loadImage("s" + i);
      } catch(Exception e) {
      }
      this.loadState = 0;
   }

   /**
    * Returns null on any failure, so the arrays filled from it can hold null entries.
    */
   private static Image loadImage(String name) {
      try {
         return Image.createImage("/logo/" + name + ".png");
      } catch(Exception e) {
         System.out.println("load_Image:" + name + " don't exist!");
         return null;
      }
   }

   /**
    * The four digit images are named 00 to 03.
    */
   public final void loadExitMenu() {
      this.exitImage = loadImage("exit");
      this.digitImages = new Image[4];
      for(int i = 0; i < 4; i++)
         this.digitImages[i] = loadImage("0" + i);
   }

   /**
    * Dropping the references lets the images be reclaimed, and loadExitMenu must run again before
    * they are used.
    */
   public final void releaseHudImages() {
      this.exitImage = null;
      this.digitImages = null;
   }

   /**
    * Background frames come from files 0 to 4 and effect frames from files 5 to 7.
    */
   public final void loadGameImages() {
      try {
         this.backgroundImage = loadImage("bg");
         this.backgroundFrames = new Image[5];
         for(int i = 0; i < this.backgroundFrames.length; i++)
            this.backgroundFrames[i] = loadImage(i + "");
         this.effectFrames = new Image[3];
         for(int i = 0; i < this.effectFrames.length; i++)
            this.effectFrames[i] = loadImage((i + 5) + "");
         return;
      } catch(Exception e) {
         return;
      }
   }

   /**
    * Stops, deallocates and closes the player in that order, then nulls it so a second call
    * returns early; if any step throws, the field keeps the old player.
    */
   public final void stopMusic() {
      try {
         if(this.musicPlayer == null)
            return;
         this.musicPlayer.stop();
         this.musicPlayer.deallocate();
         this.musicPlayer.close();
         this.musicPlayer = null;
         return;
      } catch(Exception e) {
         e.printStackTrace();
         return;
      }
   }

   public ResourceManager() {
   }

   /**
    * Opening with create set to true makes a missing store, so an empty store is deleted again to
    * leave nothing behind after the check.
    */
   public static boolean hasRecords(String name) {
      try {
         RecordStore store;
         if((store = RecordStore.openRecordStore(name, true)).getNumRecords() > 0) {
            store.closeRecordStore();
            return true;
         } else {
            store.closeRecordStore();
            RecordStore.deleteRecordStore(name);
         }
         return false;
      } catch(Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * All data lives in record 1: the first save adds it, and each later save overwrites it.
    */
   public static boolean saveRecord(String name, byte[] data) {
      RecordStore store = null;
      try {
         if((store = RecordStore.openRecordStore(name, true)).getNumRecords() > 0)
            store.setRecord(1, data, 0, data.length);
         else
            store.addRecord(data, 0, data.length);
         store.closeRecordStore();
         return true;
      } catch(Exception e) {
         e.printStackTrace();
         try {
            // If opening itself failed, store is still null and the inner catch absorbs the
            // resulting error.
            store.closeRecordStore();
         } catch(Exception e2) {
         }
         return false;
      }
   }

   /**
    * Returns a copy of record 1, or null when the store is empty; after an exception it returns
    * whatever buffer had been allocated, which is null before the copy.
    */
   public static byte[] loadRecord(String name) {
      byte[] buffer = null;
      try {
         RecordStore store;
         if((store = RecordStore.openRecordStore(name, true)).getNumRecords() > 0) {
            ByteArrayInputStream stream;
            DataInputStream input = new DataInputStream((stream = new ByteArrayInputStream(store.getRecord(1))));
            buffer = new byte[input.available()];
            input.read(buffer, 0, input.available());
            stream.close();
            store.closeRecordStore();
            return buffer;
         }
         store.closeRecordStore();
         return null;
      } catch(Exception e) {
         e.printStackTrace();
         return buffer;
      }
   }

   /**
    * pos is a one-element cursor that each helper advances by the bytes it used.
    */
   public static byte readByte(byte[] data, int[] pos) {
      byte value =data[pos[0]];
      pos[0]++;
      return value;
   }

   public static int readInt(byte[] data, int[] pos) {
      // The lowest byte comes first, so the bytes 01 00 00 00 read as 1.
      int value =(data[pos[0] + 3] & 0xff) << 24 | (data[pos[0] + 2] & 0xff) << 16 | (data[pos[0] + 1] & 0xff) << 8 | (data[pos[0]] & 0xff);
      pos[0] += 4;
      return value;
   }

   public static short readShort(byte[] data, int[] pos) {
      // The cast to short keeps the sign, so the bytes FF FF read as -1.
      short value =(short)((data[pos[0] + 1] & 0xff) << 8 | (data[pos[0]] & 0xff));
      pos[0] += 2;
      return value;
   }

   public static long readLong(byte[] data, int[] pos) {
      // Each byte is widened to long before shifting, so the upper 32 bits are not lost.
      long value =(long)(data[pos[0] + 7] & 0xff) << 56 | (long)(data[pos[0] + 6] & 0xff) << 48 | (long)(data[pos[0] + 5] & 0xff) << 40 | (long)(data[pos[0] + 4] & 0xff) << 32 | (long)(data[pos[0] + 3] & 0xff) << 24 | (long)(data[pos[0] + 2] & 0xff) << 16 | (long)(data[pos[0] + 1] & 0xff) <<  8 |  (long)(data[pos[0]] & 0xff);
      pos[0] += 8;
      return value;
   }

   public static void writeByte(byte[] data, int[] pos, int value) {
      data[pos[0]] =(byte)value;
      pos[0]++;
   }

   public static void writeShort(byte[] data, int[] pos, int value) {
      // The value is cut to 16 bits first; 0x12345 is stored as 45 23, which is 0x2345.
      short s =(short)value;
      data[pos[0] + 1] =(byte)(s >> 8 & 0xff);
      data[pos[0]] =(byte)s;
      pos[0] += 2;
   }

   public static void writeInt(byte[] data, int[] pos, int value) {
      // Mirrors readInt, putting the lowest byte first.
      data[pos[0] + 3] =(byte)(value >> 24);
      data[pos[0] + 2] =(byte)(value >> 16 & 0xff);
      data[pos[0] + 1] =(byte)(value >> 8 & 0xff);
      data[pos[0]] =(byte)value;
      pos[0] += 4;
   }

   public static void writeLong(byte[] data, int[] pos, long value) {
      data[pos[0] + 7] =(byte)(value >> 56 & 0xff);
      data[pos[0] + 6] =(byte)(value >> 48 & 0xff);
      data[pos[0] + 5] =(byte)(value >> 40 & 0xff);
      data[pos[0] + 4] =(byte)(value >> 32 & 0xff);
      data[pos[0] + 3] =(byte)(value >> 24 & 0xff);
      data[pos[0] + 2] =(byte)(value >> 16 & 0xff);
      data[pos[0] + 1] =(byte)(value >>  8 & 0xff);
      data[pos[0]] =(byte)(value & 0xff);
      pos[0] += 8;
   }

   public static void writeBytes(byte[] data, int[] pos, byte[] source) {
      // The whole source is copied, so data needs room for source.length bytes from the cursor on.
      System.arraycopy(source, 0, data, pos[0], source.length);
      pos[0] += source.length;
   }

}
