/*
 * Tests Sprite2 against .sprite files it writes itself with big-endian DataOutputStream helpers: a
 * header, the sheet rects, frames with a tile and hit boxes, and actions as lists of frames. Setup
 * starts a headless MicroEmulator once if no device exists, then writes the files beside the test
 * classes so they load as /spritetest/ resources. The tests check frame stepping, action changes,
 * box offsets against the position, one image per tile in tile mode, and where a drawn tile lands.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceFactory;

/**
 * Sprite2 on small .sprite files written by the test to its own classpath folder.
 * mon.sprite: one 2x2 sheet rect; frame 0 has a tile at (3,4) and box (-12,-60,24,60), frame 1
 * a tile at (5,6) and two boxes; action 0 plays frames 0,1,0 and action 1 plays frame 1.
 */
public class SpriteSheetTest {

	/**
	 * The spritetest folder under the test classes' location, where files are written and later
	 * read as classpath resources.
	 */
	private static File root;

	@BeforeClass
	public static void setUp() throws Exception {
		// The phone's images need MicroEmulator's device.
		if (DeviceFactory.getDevice() == null) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					org.microemu.app.Headless.main(new String[] { "--rms", "memory" });
				}
			});
			t.setDaemon(true);
			t.start();
			// Waits at most 200 times 50 ms, ten seconds; if no device appears, setup continues
			// without one.
			for (int i = 0; i < 200 && DeviceFactory.getDevice() == null; i++) {
				Thread.sleep(50);
			}
		}
		root = new File(new File(SpriteSheetTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "spritetest");
		root.mkdirs();
		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(root, "mon.sprite")));
		out.writeInt(0);
		out.writeByte(0);
		out.writeByte(0);
		out.writeInt(1);
		shorts(out, new int[] { 0, 0, 2, 2 });
		out.writeInt(2);
		frame(out, new int[] { 0, 3, 4, 0 }, new int[] { -12, -60, 24, 60 });
		frame(out, new int[] { 0, 5, 6, 0 }, new int[] { -10, -50, 20, 50, -70, -60, 140, 60 });
		out.writeInt(2);
		action(out, new int[] { 0, 1, 0 });
		action(out, new int[] { 1 });
		out.close();
		// tile mode, two tiles, no frames or actions
		out = new DataOutputStream(new FileOutputStream(new File(root, "tiles.sprite")));
		out.writeInt(0);
		out.writeByte(0);
		out.writeByte(2);
		out.writeInt(2);
		out.writeInt(0);
		out.writeInt(0);
		out.close();
		png(new File(root, "t.x0.png"), 1);
		png(new File(root, "t.x1.png"), 2);
	}

	private static void shorts(DataOutputStream out, int[] values) throws Exception {
		for (int i = 0; i < values.length; i++) {
			out.writeShort(values[i]);
		}
	}

	private static void frame(DataOutputStream out, int[] tile, int[] boxes) throws Exception {
		out.writeInt(1);
		// The box count is the number of values divided by four, so each box is four shorts.
		out.writeInt(boxes.length / 4);
		out.writeInt(0);
		shorts(out, new int[] { 0, 0, 0, 0 });
		shorts(out, tile);
		shorts(out, boxes);
	}

	private static void action(DataOutputStream out, int[] frames) throws Exception {
		out.writeInt(frames.length);
		out.writeByte(0);
		out.writeInt(0);
		shorts(out, frames);
	}

	// An opaque red PNG, width w, height 2.
	private static byte[] png(File file, int w) throws Exception {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int row = 0; row < 2; row++) {
			// Each PNG row starts with filter byte 0 (none), followed by RGBA pixels of opaque
			// red.
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(new byte[] { (byte) 0xff, 0, 0, (byte) 0xff });
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		// A single deflate call fills z; at most 18 raw bytes (two rows of 1 + 4 x 2) go in, far
		// below 256.
		byte[] z = new byte[256];
		int zlen = deflater.deflate(z);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		// IHDR holds the width and height as 4-byte big-endian values (only the low byte of w is
		// set, so w stays under 256), then bit depth 8, colour type 6 (RGBA), and compression,
		// filter and interlace 0.
		byte[] header = new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, 2, 8, 6, 0, 0, 0 };
		chunk(out, "IHDR", header, header.length);
		chunk(out, "IDAT", z, zlen);
		chunk(out, "IEND", new byte[0], 0);
		FileOutputStream fileOut = new FileOutputStream(file);
		fileOut.write(bytes.toByteArray());
		fileOut.close();
		return bytes.toByteArray();
	}

	/**
	 * Each chunk is its length, type, data and a CRC-32 over the type and data, as PNG requires.
	 */
	private static void chunk(DataOutputStream out, String type, byte[] data, int len) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("ISO-8859-1"));
		crc.update(data, 0, len);
		out.writeInt(len);
		out.writeBytes(type);
		out.write(data, 0, len);
		out.writeInt((int) crc.getValue());
	}

	@Test
	public void changingTheActionStartsItsSequence() {
		Sprite2 sprite = new Sprite2("/spritetest/mon.sprite", (Image) null);
		// nextFrame moves action 0 to its second entry before setAction(1); the index then
		// restarts at 0, the only entry of action 1, which is frame 1 with two boxes.
		sprite.nextFrame();
		sprite.setAction(1);
		assertEquals(0, sprite.getFrame());
		assertEquals(2, sprite.getBoxCount());
		assertEquals(-70, sprite.getBoxX(1));
	}

	@Test
	public void framesAdvanceAndWrap() {
		Sprite2 sprite = new Sprite2("/spritetest/mon.sprite", (Image) null);
		sprite.nextFrame();
		assertEquals(1, sprite.getFrame());
		assertEquals(2, sprite.getBoxCount());
		sprite.nextFrame();
		sprite.nextFrame();
		// Action 0 has three entries, so three steps wrap back to index 0 and the single box of
		// frame 0.
		assertEquals(0, sprite.getFrame());
		assertEquals(1, sprite.getBoxCount());
	}

	@Test
	public void boxFollowsThePosition() {
		Sprite2 sprite = new Sprite2("/spritetest/mon.sprite", (Image) null);
		sprite.moveTo(100, 200);
		sprite.move(5, -10);
		// After moveTo(100,200) and move(5,-10) the sprite is at (105,190); the offset (-12,-60)
		// of box 0 gives 93 and 130.
		assertEquals(93, sprite.getX() + sprite.getBoxX(0));
		assertEquals(130, sprite.getY() + sprite.getBoxY(0));
		assertEquals(130, sprite.getBoxTop(0));
	}

	@Test
	public void tileModeLoadsOneNumberedFilePerTile() {
		Sprite2 sprite = new Sprite2("/spritetest/tiles.sprite", "/spritetest/t.x.png");
		assertEquals(2, sprite.images.length);
		assertEquals(1, sprite.images[0].getWidth());
		assertEquals(2, sprite.images[1].getWidth());
	}

	@Test
	public void fillDrawsTheFrameTileAtItsOffset() throws Exception {
		byte[] red = png(new File(root, "sheet.png"), 2);
		Sprite2 sprite = new Sprite2("/spritetest/mon.sprite", Image.createImage(red, 0, red.length));
		Image screen = Image.createImage(16, 16);
		GameDraw.graphics = screen.getGraphics();
		sprite.draw(2, 3, 255);
		int[] pixel = new int[1];
		// Drawn at (2,3), the tile offset (3,4) of frame 0 puts its top-left pixel at (5,7);
		// (4,6), just outside it, must not be red.
		screen.getRGB(pixel, 0, 1, 5, 7, 1, 1);
		assertEquals(0xff0000, pixel[0] & 0xffffff);
		screen.getRGB(pixel, 0, 1, 4, 6, 1, 1);
		assertNotEquals(0xff0000, pixel[0] & 0xffffff);
	}
}
