/*
 * Static drawing and utility helpers for a MIDP game. They load PNG images, packed ".mpng" frame
 * bundles and tile-layer files from the JAR, and draw images, rectangles, lines and bitmap-font
 * text onto the one Graphics object held in the static graphics field. Partial transparency is
 * done in software: the source is drawn over a magenta fill and the pixels are rewritten with a
 * new alpha byte. The text helpers wrap and scroll strings with inline colour codes and fill '%'
 * templates with numbers. State is shared across calls: graphics must be assigned before any draw,
 * every random method advances the same randomSeed, and the scroll fields carry progress from one
 * call to the next, so the scrolling methods are meant to be called once per frame.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameDraw {

	/**
	 * Shared screen metrics and frame counters, assigned outside this class; resetClip uses
	 * screenWidth and screenHeight as the full-screen clip.
	 */
	public static int screenWidth, screenHeight, centerX, centerY, frameCount, framePhase;

	/**
	 * Loads "/name.png" from the JAR root. On IOException it prints the trace, logs a warning and
	 * returns null, so callers must handle a null image.
	 */
	public static Image loadImage(String name) {
		Image image = null;
		try {
			image = Image.createImage("/" + name + ".png");
		} catch (IOException e2) {
			e2.printStackTrace();
			log("\u8b66\u544a:\u4e0d\u80fd\u52a0\u8f7d" + name + ".png\u56fe\u7247,\u8bf7\u786e\u8ba4\u56fe\u7247\u662f\u5426\u5b58\u5728");
		}
		return image;
	}

	/**
	 * Decodes frames startIndex..endIndex of "/filePrefix.mpng" into array, starting at slot
	 * start. For example, startIndex 3, endIndex 5 and start 10 fill slots 10, 11 and 12.
	 */
	public static void loadImageFrames(Image array[], int start, String filePrefix, int startIndex, int endIndex) {
		int imageCounter = startIndex;
		InputStream is = null;
		// The loop body runs once, because both the success path and the catch end with break.
		while (true) {
			try {
				is = (Victer_MIDlet.instance).getClass().getResourceAsStream("/" + filePrefix + ".mpng");
				byte[] buf = null;
				int size;
				// Counting starts at frame 0 whatever startIndex is, because each earlier frame's
				// length prefix and bytes must be read to reach the next one. Frames before
				// startIndex are read and thrown away.
				for (int counter = 0; counter <= endIndex; counter++) {
					// Each frame begins with a two-byte little-endian length: bytes 0x2C, 0x01
					// give 300.
					size = is.read() | is.read() << 8;
					buf = new byte[size];
					is.read(buf, 0, size);
					// counter > startIndex - 1 means counter >= startIndex, so only the requested
					// frames are decoded into images.
					if (counter > imageCounter - 1) {
						array[start + counter - startIndex] = Image.createImage(buf, 0, size);
					}
				}
				is.close();
				break;
			} catch (Exception e) {
				e.printStackTrace();
				try {
					is.close();
				} catch (Exception e2) {
				}
				break;
			}
		}
	}

	/**
	 * Decodes every frame in "/filePrefix.mpng" and returns them in file order, in an array
	 * exactly as long as the number of frames decoded.
	 */
	public static Image[] loadImageArray(String filePrefix) {
		// Frames collect in a fixed 1000-slot buffer. A 1001st frame throws, and the catch then
		// keeps the first 1000.
		Image anImage[] = new Image[1000];
		int counter = 0;
		InputStream inputStream = null;
		while (true) {
			try {
				inputStream = (Victer_MIDlet.instance).getClass().getResourceAsStream("/" + filePrefix + ".mpng");
				byte buf[] = null;
				// available() is taken as the bytes left in the file, and each frame subtracts 2 +
				// size. For example, 804 bytes holding frames of 300 and 500 bytes reach 0 after
				// two passes.
				int available = inputStream.available();
				int size;
				// each frame: 2-byte little-endian length followed by the PNG bytes
				do {
					size = inputStream.read() | inputStream.read() << 8;
					available -= 2;
					buf = new byte[size];
					inputStream.read(buf, 0, size);
					available -= size;
					anImage[counter++] = Image.createImage(buf, 0, size);
				} while (available > 0);
				inputStream.close();
				break;
			} catch (Exception exception1) {
				try {
					inputStream.close();
				} catch (Exception e2) {
				}
				break;
			}
		}
		// Copies the filled prefix into an exactly sized array, which is empty if the first frame
		// failed.
		Image image[] = new Image[counter];
		for (int i = 0; i < counter; i++) {
			image[i] = anImage[i];
		}
		return image;
	}

	/**
	 * Resamples image to scaleX by scaleY with nearest-neighbour sampling, then draws the result
	 * through drawRegionAlpha so that transparency below 255 still applies.
	 */
	public static void drawScaledImage(Image image, int x, int y, int scaleX, int scaleY, int angle, int anchor, int transparency) {
		int srcWidth = image.getWidth();
		int srcHeight = image.getHeight();
		Image compatibleImage = image;
		// When the requested size equals the source size, resampling is skipped and the original
		// image is drawn.
		if (srcWidth != scaleX || srcHeight != scaleY) {
			int srcRGB[] = new int[srcWidth * srcHeight];
			image.getRGB(srcRGB, 0, srcWidth, 0, 0, srcWidth, srcHeight);
			Image scaledImage = Image.createImage(scaleX, scaleY);
			int newRGB[] = new int[scaleX * scaleY];
			for (int j1 = 0; j1 < scaleY; j1++) {
				for (int k1 = 0; k1 < scaleX; k1++) {
					// The source column is k1 * srcWidth / scaleX, rounded down (the *1000 and
					// /1000 cancel after truncation). Doubling a 10-pixel width maps k1 = 5 to
					// column 2500 / 1000 = 2. Rows are mapped the same way.
					if ((srcRGB[(j1 * srcHeight * 1000 / scaleY / 1000) * srcWidth + (k1 * srcWidth * 1000 / scaleX) / 1000] & 0xff000000) != 0) {
						newRGB[j1 * scaleX + k1] = srcRGB[(j1 * srcHeight * 1000 / scaleY / 1000) * srcWidth
								+ (k1 * srcWidth * 1000 / scaleX) / 1000];
					} else {
						// Pixels with a zero alpha byte are written as 0, which is fully
						// transparent in the processed ARGB image.
						newRGB[j1 * scaleX + k1] = 0;
					}
				}
			}
			// scaledImage is used only for its width and height, which equal scaleX and scaleY.
			compatibleImage = Image.createRGBImage(newRGB, scaledImage.getWidth(), scaledImage.getHeight(), true);
		}
		drawRegionAlpha(compatibleImage, 0, 0, scaleX, scaleY, 0, x, y, anchor, transparency);
	}

	/**
	 * angle is passed to Graphics.drawRegion as its transform value. A value of 0 takes the plain
	 * drawImage path, which needs no region handling.
	 */
	public static void drawRotatedImage(Image image, int x, int y, int angle, int anchor, int transparency) {
		if (angle == 0) {
			drawImageAlpha(image, x, y, anchor, transparency);
			return;
		}
		drawRegionAlpha(image, 0, 0, image.getWidth(), image.getHeight(), angle, x, y, anchor, transparency);
	}

	/**
	 * Draws the srcX, srcY, width, height region of image with the given transform and a uniform
	 * alpha from 0 to 255. Empty or fully off-image regions return without drawing.
	 */
	public static void drawRegionAlpha(Image image, int srcX, int srcY, int width, int height, int angle, int destX, int destY, int anchor, int transparency) {
		if (width <= 0 || height <= 0) {
			return;
		}
		if (srcX + width <= 0 || srcY + height <= 0) {
			return;
		}
		if (srcX >= image.getWidth() || srcY >= image.getHeight()) {
			return;
		}
		// A region overhanging the right edge is trimmed: a 32-pixel-wide image with srcX 20 and
		// width 16 draws width 12. The bottom edge is trimmed the same way.
		if (srcX + width >= image.getWidth()) {
			width = image.getWidth() - srcX;
		}
		if (srcY + height >= image.getHeight()) {
			height = image.getHeight() - srcY;
		}
		// Full opacity goes straight to drawRegion, with no pixel copy.
		if (transparency == 255) {
			graphics.drawRegion(image, srcX, srcY, width, height, angle, destX, destY, anchor);
			return;
		}
		int pixelBuffer[] = new int[width * height];
		Image tempImage = Image.createImage(width, height);
		Graphics tempGraphics = tempImage.getGraphics();
		// magenta background marks pixels that become fully transparent
		tempGraphics.setColor(0xff00ff);
		tempGraphics.fillRect(0, 0, width, height);
		// Drawing at -srcX, -srcY moves the wanted region to the temp origin. Source pixels that
		// are transparent leave the magenta fill showing.
		tempGraphics.drawImage(image, 0 - srcX, 0 - srcY, 0);
		tempImage.getRGB(pixelBuffer, 0, width, 0, 0, width, height);
		for (int counter = 0; counter < pixelBuffer.length; counter++) {
			// Magenta, and magenta with its low two or three bits per channel cleared, counts as
			// background and becomes fully transparent. Genuine magenta pixels in the artwork
			// vanish too.
			if ((pixelBuffer[counter] & 0xffffff) == 0xff00ff || (pixelBuffer[counter] & 0xffffff) == 0xfc00fc
					|| (pixelBuffer[counter] & 0xffffff) == 0xf800f8 || pixelBuffer[counter] == 0) {
				pixelBuffer[counter] = 0;
			} else {
				// Every other pixel keeps its RGB and takes transparency as its alpha byte:
				// 0x00336699 at transparency 128 becomes 0x80336699. Only the low 8 bits of
				// transparency are used.
				pixelBuffer[counter] = (transparency & 0xff) << 24 | ((pixelBuffer[counter] >> 16 & 0xff) << 16 | (pixelBuffer[counter] >> 8 & 0xff) << 8
						| pixelBuffer[counter] & 0xff);
			}
		}
		Image masked = null;
		// If building or drawing the ARGB image throws, the trace is printed and nothing is drawn
		// for this call.
		try {
			masked = Image.createRGBImage(pixelBuffer, width, height, true);
			graphics.drawRegion(masked, 0, 0, width, height, angle, destX, destY, anchor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * Does the same magenta-keyed alpha pass as drawRegionAlpha, but on the whole image, drawn at
	 * x, y with anchor and no transform.
	 */
	public static void drawImageAlpha(Image image, int x, int y, int anchor, int transparency) {
		if (transparency == 255) {
			graphics.drawImage(image, x, y, anchor);
			return;
		}
		int width = image.getWidth();
		int height = image.getHeight();
		int pixelBuffer[] = new int[width * height];
		Image tempImage = Image.createImage(width, height);
		Graphics tempGraphics = tempImage.getGraphics();
		// magenta background marks pixels that become fully transparent
		tempGraphics.setColor(0xff00ff);
		tempGraphics.fillRect(0, 0, width, height);
		tempGraphics.drawImage(image, 0, 0, 0);
		tempImage.getRGB(pixelBuffer, 0, width, 0, 0, width, height);
		for (int counter = 0; counter < pixelBuffer.length; counter++) {
			if ((pixelBuffer[counter] & 0xffffff) == 0xff00ff || (pixelBuffer[counter] & 0xffffff) == 0xfc00fc
					|| (pixelBuffer[counter] & 0xffffff) == 0xf800f8 || pixelBuffer[counter] == 0) {
				pixelBuffer[counter] = 0;
			} else {
				pixelBuffer[counter] = (transparency & 0xff) << 24 | ((pixelBuffer[counter] >> 16 & 0xff) << 16 | (pixelBuffer[counter] >> 8 & 0xff) << 8
						| pixelBuffer[counter] & 0xff);
			}
		}
		Image masked = null;
		try {
			masked = Image.createRGBImage(pixelBuffer, width, height, true);
			graphics.drawImage(masked, x, y, anchor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	public static void setColor(int color) {
		graphics.setColor(color);
	}

	/**
	 * Target of every draw in this class. It must be assigned before any drawing method runs,
	 * otherwise those calls throw NullPointerException.
	 */
	static Graphics graphics;

	/**
	 * Prints text to standard output only while debugEnabled is true; it is initialised to true
	 * and is not changed in this class.
	 */
	public static void log(String text) {
		if (debugEnabled) {
			System.out.println(new StringBuffer().append(text).toString());
		}
	}

	public static int lineSpacing = 12;

	private static boolean debugEnabled = true;

	/**
	 * Assumed pixel width per character; drawWrappedText uses it to guess how many characters fit
	 * before it starts measuring.
	 */
	private static int charWidth = 12;

	public static String lastText;

	/**
	 * Returns 0..range-1 from a linear congruential generator. Bits 16 to 30 of the new seed give
	 * 0..32767 before the modulo. Any range of 1 or less returns 0 and leaves the seed unchanged.
	 */
	public static int randomInt(int range) {
		if (range <= 1) {
			return 0;
		}
		// Starting from seed 0, the seed becomes 2531011, and 2531011 >> 16 is 38, so
		// randomInt(10) returns 8.
		randomSeed = randomSeed * 214013L + 2531011L;
		return (int) ((randomSeed >> 16) & 0x7fff) % range;
	}

	static long randomSeed;

	/**
	 * Mixes the current time into the shared seed, which also shifts later randomInt results.
	 * Because long % keeps the seed's sign, the result lies in -3..3.
	 */
	public static int randomTimed(int unused) {
		randomSeed = randomSeed * 63641L + (int) System.currentTimeMillis();
		return (int) (randomSeed % 4L);
	}

	/**
	 * Returns a value between min and max inclusive: min 3, max 5 gives randomInt(3) + 3, which is
	 * 3, 4 or 5. When max <= min it returns min without touching the seed.
	 */
	public static int randomInRange(int min, int max) {
		if (max <= min) {
			return min;
		}
		return randomInt(max + 1 - min) + min;
	}

	/**
	 * Gives the same inclusive result as randomInRange and advances the seed in the same way.
	 */
	public static int randomBetween(int min, int max) {
		if (max <= min) {
			return min;
		}
		return randomInt(max + 1 - min) + min;
	}

	/**
	 * Returns 0..99 from randomInt(100).
	 */
	public static short randomShort(int value) {
		return (short) randomInt(100);
	}

	public static int textWidth(String text) {
		return BitmapFont.getInstance().stringWidth(text);
	}

	/**
	 * Measures the first charCount characters of text. Every call in this class passes startIndex
	 * 0.
	 */
	private static int measureChars(String text, int startIndex, int charCount) {
		return BitmapFont.getInstance().rangeWidth(text, 0, charCount);
	}

	public static int fontHeight() {
		return BitmapFont.getInstance().getHeight();
	}

	/**
	 * Steps index up by one, wrapping from 7 to minIndex; the upper bound is fixed at 7.
	 */
	public static int cycleUp(int index, int minIndex, int maxIndex) {
		if (++index > 7) {
			index = minIndex;
		}
		return index;
	}

	/**
	 * Steps index down by one, wrapping to 7 when it falls below minIndex: with minIndex 2, index
	 * 2 becomes 7.
	 */
	public static int cycleDown(int index, int minIndex, int maxIndex) {
		if (--index < minIndex) {
			index = 7;
		}
		return index;
	}

	/**
	 * Integer.MIN_VALUE has no positive counterpart, so negating it returns it unchanged and
	 * negative.
	 */
	public static int abs(int x) {
		if (x < 0) {
			x = -x;
		}
		return x;
	}

	public static int max(int a, int b) {
		if (a > b) {
			return a;
		}
		return b;
	}

	public static int min(int a, int b) {
		if (a < b) {
			return a;
		}
		return b;
	}

	/**
	 * Fills a rectangle with color at alpha 0..255, where values above 255 are clamped. Alpha 0
	 * draws nothing, and 255 uses a direct fillRect. The shared graphics colour is left set to
	 * color in both drawing cases.
	 */
	public static void fillAlphaRect(int color, int x, int y, int w, int h, int alpha) {
		if (alpha == 0) {
			return;
		}
		alpha = min(alpha, 255);
		graphics.setColor(color);
		if (alpha == 255) {
			graphics.fillRect(x, y, w, h);
		} else {
			// Image.createImage rejects zero dimensions, so an empty width or height is widened to
			// one pixel for the translucent path.
			if (w == 0) {
				w = 1;
			}
			if (h == 0) {
				h = 1;
			}
			Image temp = Image.createImage(w, h);
			Graphics g = temp.getGraphics();
			g.setColor(color);
			g.fillRect(0, 0, w, h);
			drawImageAlpha(temp, x, y, 0, alpha);
		}
		return;
	}

	public static void drawText(String text, int x, int y, int anchor) {
		BitmapFont.getInstance().drawString(graphics, text, x, y, anchor);
		return;
	}

	/**
	 * Applies the anchor by shifting x and y using the bitmap font's measurements, then draws
	 * top-left. With HCENTER, a text 40 pixels wide at x 100 starts at 80. HCENTER is checked
	 * before RIGHT, and VCENTER before BOTTOM.
	 */
	public static void drawAlignedText(String text, int color, int x, int y, int anchor, int alpha) {
		int width = BitmapFont.getInstance().stringWidth(text);
		int height = BitmapFont.getInstance().getHeight();
		if (alpha <= 0) {
			return;
		}
		if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
			x -= width >> 1;
		} else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
			x -= width;
		}
		if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
			y -= height >> 1;
		} else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
			y -= height;
		}
		alpha = min(alpha, 255);
		graphics.setColor(color);
		// Anchor 0 is passed because the alignment offsets have already been applied to x and y.
		drawText(text, x, y, 0);
		return;
	}

	// 11 layers, each a 4-byte little-endian count followed by entries of type 0 or 1
	public static short[][][] loadTileData(String fileName) {
		InputStream is = null;
		is = (Victer_MIDlet.instance).getClass().getResourceAsStream("/" + fileName);
		short[][][] tileData = null;
		try {
			byte[] tempData = new byte[is.available()];
			is.read(tempData);
			int offset = 0;
			tileData = new short[11][][];
			for (int layer = 0; layer < 11; layer++) {
				int layerSize = 0;
				// The layer count is a four-byte little-endian int: bytes 03 00 00 00 mean three
				// entries.
				layerSize = (tempData[offset + 3] & 0xff) << 24 | (tempData[offset + 2] & 0xff) << 16 | (tempData[offset + 1] & 0xff) << 8
						| tempData[offset] & 0xff;
				offset += 4;
				if (layerSize != 0) {
					tileData[layer] = new short[layerSize][];
					for (int tile = 0; tile < layerSize; tile++) {
						byte type = tempData[offset];
						offset++;
						// A type 0 entry takes 7 bytes: type, one byte, two little-endian shorts
						// and one byte, stored as 5 shorts.
						if (type == 0) {
							tileData[layer][tile] = new short[5];
							tileData[layer][tile][0] = type;
							// Single bytes are widened with their sign, so a stored 0xFF reads as
							// -1.
							tileData[layer][tile][1] = tempData[offset];
							offset++;
							tileData[layer][tile][2] = readShort(tempData, offset);
							offset += 2;
							tileData[layer][tile][3] = readShort(tempData, offset);
							offset += 2;
							tileData[layer][tile][4] = tempData[offset];
							offset++;
						} else if (type == 1) {
							tileData[layer][tile] = new short[6];
							tileData[layer][tile][0] = type;
							tileData[layer][tile][1] = tempData[offset];
							offset++;
							tileData[layer][tile][2] = readShort(tempData, offset);
							offset += 2;
							tileData[layer][tile][3] = readShort(tempData, offset);
							offset += 2;
							tileData[layer][tile][4] = readShort(tempData, offset);
							offset += 2;
							tileData[layer][tile][5] = readShort(tempData, offset);
							offset += 2;
						}
					}
				} else {
					// An empty layer becomes a single entry holding -1, so every layer array is
					// non-null.
					tileData[layer] = new short[1][1];
					tileData[layer][0][0] = -1;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		return tileData;
	}

	/**
	 * Reads a signed little-endian short: bytes 0x34, 0x12 give 0x1234, and 0xFF, 0xFF give -1.
	 */
	private static short readShort(byte[] array, int off) {
		return (short) ((array[off + 1] & 0xff) << 8 | array[off] & 0xff);
	}

	public static Image passImage(Image image) {
		return image;
	}

	/**
	 * drawRect covers width + 1 by height + 1 pixels, so passing w - 1 and h - 1 makes the outline
	 * exactly w by h.
	 */
	public static void drawRectFrame(int color, int x, int y, int w, int h, int unused) {
		int alpha = min(255, 255);
		graphics.setColor(color);
		drawRectOutline(x, y, w - 1, h - 1);
	}

	public static void drawHLine(int color, int x1, int x2, int y, int unused) {
		int alpha = min(255, 255);
		graphics.setColor(color);
		drawLine(color, x1, y, x2, y);
	}

	public static void drawVLine(int color, int x, int y1, int y2, int unused) {
		int alpha = min(255, 255);
		drawLine(color, x, y1, x, y2);
	}

	/**
	 * Sets the shared colour first, so the line and any later graphics calls use color.
	 */
	public static void drawLine(int color, int x1, int y1, int x2, int y2) {
		graphics.setColor(color);
		graphics.drawLine(x1, y1, x2, y2);
	}

	private static void drawRectOutline(int x, int y, int width, int height) {
		graphics.drawRect(x, y, width, height);
	}

	public static int paletteColor(ActorState state) {
		// A non-zero lane always uses the first palette colour. Otherwise statCount indexes the palette
		// and must be 0..5.
		if (state.lane != 0) {
			return colorPalette[0];
		}
		return colorPalette[state.statCount];
	}

	/**
	 * Palette for paletteColor, in 0xRRGGBB form. The first five entries equal the colours
	 * drawWrappedText gives to /W and /1 to /4.
	 */
	private static int[] colorPalette = new int[] { 16777215, 9809970, 5609431, 13196663, 10368461, 16776960 };

	/**
	 * Per-slot scroll state for drawScrollingText. All four arrays have 10 entries, so slot must
	 * be 0..9.
	 */
	private static int[] scrollBackward = new int[10];

	private static int[] scrollOffset = new int[10];

	private static int[] scrollCounter = new int[10];

	private static String[] lastTexts = new String[10];

	// scrollMode 0 scrolls back and forth, 1 loops; slot selects the per-caller scroll state
	public static void drawScrollingText(String text, int color, int x, int y, int width, int height, int scrollMode, int slot, int unused) {
		int textWidth = 0;
		// A new or null text resets the slot's pause counter, offset and direction. A null text
		// then returns without drawing.
		if (text == null || lastTexts[slot] == null || !lastTexts[slot].equals(text)) {
			lastTexts[slot] = text;
			scrollCounter[slot] = 0;
			scrollOffset[slot] = 0;
			scrollBackward[slot] = 0;
		}
		if (lastTexts[slot] == null) {
			return;
		}
		textWidth = BitmapFont.getInstance().stringWidth(text);
		textWidth = BitmapFont.getInstance().stringWidth(text);
		if (textWidth > width) {
			// Each phase starts with a pause of 10 calls before the offset moves.
			if (scrollCounter[slot] < 10) {
				scrollCounter[slot]++;
			} else if (scrollMode == 0) {
				if (scrollBackward[slot] == 0) {
					scrollOffset[slot]++;
					// In mode 0 the offset moves one pixel per call. Text 200 pixels wide in a
					// 120-pixel box runs to offset 80, pauses, then runs back to 0 and pauses
					// again.
					if (scrollOffset[slot] >= textWidth - width) {
						scrollBackward[slot] = 1;
						scrollCounter[slot] = 0;
					}
				} else {
					scrollOffset[slot]--;
					if (scrollOffset[slot] <= 0) {
						scrollBackward[slot] = 0;
						scrollCounter[slot] = 0;
					}
				}
			} else if (scrollMode == 1) {
				// In mode 1 the offset moves 3 pixels per call and wraps after textWidth + 30
				// pixels, which leaves a 30-pixel gap between copies.
				scrollOffset[slot] += 3;
				if (scrollOffset[slot] >= textWidth + 30) {
					scrollOffset[slot] -= textWidth + 30;
				}
			}
		}
		// The clip confines the text to the box. resetClip then restores the full screen,
		// replacing any clip set before this call.
		setClipRect(x, y, width, height);
		drawAlignedText(text, color, x - scrollOffset[slot], y, 4, 255);
		if (scrollMode == 1 && textWidth > width) {
			// A second copy follows the first so that the gap stays filled as the loop wraps.
			drawAlignedText(text, color, x + textWidth + 30 - scrollOffset[slot], y, 4, 255);
		}
		resetClip();
	}

	public static void setClipRect(int x, int y, int width, int height) {
		graphics.setClip(x, y, width, height);
	}

	public static void resetClip() {
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	// "/L" breaks the line, "//" draws a slash, "/W", "/G" and "/1".."/7" change the colour
	static void drawWrappedText(String text, int color, int x, int y, int width, int height, int lineHeight, int unused) {
		String remaining;
		int lineId;
		int charCount;
		int newlineIndex;
		int lineX;
		String chunk;
		String piece;
		visibleLines = height / lineHeight;
		// scrollText keeps the last string, so scrollLine set by the caller survives across frames
		// and is reset to 0 only when the text changes.
		if (!scrollText.equals(text)) {
			scrollLine = 0;
			scrollText = text;
		}
		remaining = scrollText;
		lineCount = 0;
		lineId = 0;
		lineX = 0;
		while (!remaining.equals("")) {
			newlineIndex = remaining.indexOf('/');
			if (newlineIndex != -1) {
				chunk = remaining.substring(0, newlineIndex);
				// The piece before the next slash is split across lines only if it would pass 150
				// pixels from the current pen position.
				if (lineX + BitmapFont.getInstance().stringWidth(chunk) > 150) {
					for (;;) {
						charCount = 1;
						while (true) {
							// It guesses (150 - lineX) / 12 characters, then adds characters while
							// the measured width stays under 150 and keeps one less than the first
							// that fails. If a 16-character prefix is too wide after a
							// 12-character guess, the line takes 15. The guessed characters
							// themselves are taken without measuring.
							if ((150 - lineX) / charWidth + charCount <= chunk.length()
									&& lineX + measureChars(chunk, 0, (150 - lineX) / charWidth + charCount) < 150) {
								charCount++;
							} else {
								charCount--;
								break;
							}
						}
						piece = chunk.substring(0, (150 - lineX) / charWidth + charCount);
						chunk = chunk.substring((150 - lineX) / charWidth + charCount, chunk.length());
						// Lines before scrollLine are still drawn, at negative offsets above y.
						drawAlignedText(piece, color, x + lineX, y + (lineId - scrollLine) * lineHeight, 20, 255);
						lineId++;
						lineX = 0;
						// Drawing stops once the visible window is full. lineCount is then set to
						// one more than the last line index reached.
						if (lineId >= scrollLine + visibleLines) {
							lineCount = lineId + 1;
							return;
						}
						if (BitmapFont.getInstance().stringWidth(chunk) < 150) {
							break;
						}
					}
					drawAlignedText(chunk, color, x, y + (lineId - scrollLine) * lineHeight, 20, 255);
					lineX += BitmapFont.getInstance().stringWidth(chunk);
				} else {
					drawAlignedText(chunk, color, x + lineX, y + (lineId - scrollLine) * lineHeight, 20, 255);
					lineX += BitmapFont.getInstance().stringWidth(chunk);
				}
				if (remaining.charAt(newlineIndex) == '/') {
					if (remaining.charAt(newlineIndex + 1) == '/') {
						drawAlignedText("/", color, x + lineX, y + (lineId - scrollLine) * lineHeight, 20, 255);
						lineX += BitmapFont.getInstance().stringWidth("/");
					} else if (remaining.charAt(newlineIndex + 1) == 'L') {
						lineId++;
						lineX = 0;
						remaining = remaining.substring(newlineIndex + 2, remaining.length());
						if (lineId >= scrollLine + visibleLines) {
							lineCount = lineId + 1;
							return;
						}
						continue;
					} else if (remaining.charAt(newlineIndex + 1) == 'W') {
						color = 16777215;
					} else if (remaining.charAt(newlineIndex + 1) == 'G') {
						color = 4513058;
					} else if (remaining.charAt(newlineIndex + 1) == '1') {
						color = 9809970;
					} else if (remaining.charAt(newlineIndex + 1) == '2') {
						color = 5609431;
					} else if (remaining.charAt(newlineIndex + 1) == '3') {
						color = 13196663;
					} else if (remaining.charAt(newlineIndex + 1) == '4') {
						color = 10368461;
					} else if (remaining.charAt(newlineIndex + 1) == '5') {
						color = 10678906;
					} else if (remaining.charAt(newlineIndex + 1) == '6') {
						color = 65535;
					} else if (remaining.charAt(newlineIndex + 1) == '7') {
						color = 13369548;
					}
					// A single space straight after a code is consumed as well, so "/W text" draws
					// "text". An unrecognised code is dropped with no effect.
					if (newlineIndex + 2 < remaining.length()) {
						charCount = 0;
						if (remaining.charAt(newlineIndex + 2) == ' ') {
							charCount = 1;
						}
						remaining = remaining.substring(newlineIndex + 2 + charCount, remaining.length());
					} else {
						remaining = "";
					}
				}
			} else {
				// Text with no slash left is wrapped the same way, and the loop then ends.
				if (lineX + BitmapFont.getInstance().stringWidth(remaining) > 150) {
					for (;;) {
						charCount = 1;
						while (true) {
							if ((150 - lineX) / charWidth + charCount <= remaining.length()
									&& lineX + measureChars(remaining, 0, (150 - lineX) / charWidth + charCount) < 150) {
								charCount++;
							} else {
								charCount--;
								break;
							}
						}
						chunk = remaining.substring(0, (150 - lineX) / charWidth + charCount);
						drawAlignedText(chunk, color, x + lineX, y + (lineId - scrollLine) * lineHeight, 20, 255);
						remaining = remaining.substring((150 - lineX) / charWidth + charCount, remaining.length());
						lineId++;
						lineX = 0;
						if (lineId >= scrollLine + visibleLines) {
							lineCount = lineId + 1;
							return;
						}
						if (BitmapFont.getInstance().stringWidth(remaining) < 150) {
							break;
						}
					}
					drawAlignedText(remaining, color, x, y + (lineId - scrollLine) * lineHeight, 20, 255);
					lineX += BitmapFont.getInstance().stringWidth(remaining);
				} else {
					drawAlignedText(remaining, color, x + lineX, y + (lineId - scrollLine) * lineHeight, 20, 255);
					lineX += BitmapFont.getInstance().stringWidth(remaining);
				}
				remaining = "";
			}
		}
		// After all the text is laid out, lineCount holds the total number of lines, counting a
		// final partly filled line.
		lineCount = lineId + 1;
		return;
	}

	/**
	 * Replaces the first '%' and the one character after it with value in decimal: "Gold %d left"
	 * with 25 gives "Gold 25 left". A template with no '%' is returned unchanged.
	 */
	public static String replaceToken(String template, long value) {
		String leftText;
		String rightText;
		int index = template.indexOf('%');
		if (index == -1) {
			return template;
		}
		leftText = template.substring(0, index);
		leftText = new StringBuffer(String.valueOf(leftText)).append(value).toString();
		rightText = template.substring(index + 2, template.length());
		leftText = new StringBuffer(String.valueOf(leftText)).append(rightText).toString();
		return leftText;
	}

	/**
	 * Replaces a four-character token "%0Nx", where N is 2 to 9, with number zero-padded to N
	 * digits: "%05d" with 42 gives "00042". Numbers already N digits or longer are written as they
	 * are.
	 */
	public static String formatPadded(String template, long number) {
		String leftText;
		String rightText;
		int index = template.indexOf('%');
		if (index == -1) {
			return template;
		}
		leftText = template.substring(0, index);
		// A digit outside 2..9 drops the number but still removes the four token characters.
		// Padding counts only magnitude, so -5 with width 3 gives "00-5".
		switch (template.charAt(index + 2)) {
		case '2':
			if (number >= 10L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append(number).toString();
			} else {
				leftText = new StringBuffer(String.valueOf(leftText)).append("0").append(number).toString();
			}
			break;
		case '3':
			if (number >= 100L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append(number).toString();
			} else if (number >= 10L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append("0").append(number).toString();
			} else {
				leftText = new StringBuffer(String.valueOf(leftText)).append("00").append(number).toString();
			}
			break;
		case '4':
			if (number >= 1000L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append(number).toString();
			} else if (number >= 100L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append("0").append(number).toString();
			} else if (number >= 10L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append("00").append(number).toString();
			} else {
				leftText = new StringBuffer(String.valueOf(leftText)).append("000").append(number).toString();
			}
			break;
		case '5':
			if (number >= 10000L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append(number).toString();
			} else if (number >= 1000L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append("0").append(number).toString();
			} else if (number >= 100L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append("00").append(number).toString();
			} else if (number >= 10L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append("000").append(number).toString();
			} else {
				leftText = new StringBuffer(String.valueOf(leftText)).append("0000").append(number).toString();
			}
			break;
		case '6':
			if (number >= 100000L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append(number).toString();
			} else if (number >= 10000L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append("0").append(number).toString();
			} else if (number >= 1000L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append("00").append(number).toString();
			} else if (number >= 100L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append("000").append(number).toString();
			} else if (number >= 10L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append("0000").append(number).toString();
			} else {
				leftText = new StringBuffer(String.valueOf(leftText)).append("00000").append(number).toString();
			}
			break;
		case '7':
			if (number >= 1000000L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append(number).toString();
			} else if (number >= 100000L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append("0").append(number).toString();
			} else if (number >= 10000L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append("00").append(number).toString();
			} else if (number >= 1000L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append("000").append(number).toString();
			} else if (number >= 100L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append("0000").append(number).toString();
			} else if (number >= 10L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append("00000").append(number).toString();
			} else {
				leftText = new StringBuffer(String.valueOf(leftText)).append("000000").append(number).toString();
			}
			break;
		case '8':
			if (number >= 10000000L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append(number).toString();
			} else if (number >= 1000000L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append("0").append(number).toString();
			} else if (number >= 100000L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append("00").append(number).toString();
			} else if (number >= 10000L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append("000").append(number).toString();
			} else if (number >= 1000L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append("0000").append(number).toString();
			} else if (number >= 100L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append("00000").append(number).toString();
			} else if (number >= 10L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append("000000").append(number).toString();
			} else {
				leftText = new StringBuffer(String.valueOf(leftText)).append("0000000").append(number).toString();
			}
			break;
		case '9':
			if (number >= 100000000L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append(number).toString();
			} else if (number >= 10000000L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append("0").append(number).toString();
			} else if (number >= 1000000L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append("00").append(number).toString();
			} else if (number >= 100000L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append("000").append(number).toString();
			} else if (number >= 10000L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append("0000").append(number).toString();
			} else if (number >= 1000L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append("00000").append(number).toString();
			} else if (number >= 100L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append("000000").append(number).toString();
			} else if (number >= 10L) {
				leftText = new StringBuffer(String.valueOf(leftText)).append("0000000").append(number).toString();
			} else {
				leftText = new StringBuffer(String.valueOf(leftText)).append("00000000").append(number).toString();
			}
			break;
		}
		rightText = template.substring(index + 4, template.length());
		leftText = new StringBuffer(String.valueOf(leftText)).append(rightText).toString();
		return leftText;
	}

	/**
	 * Does the same two-character '%' replacement as replaceToken, but inserts a string.
	 */
	private static String replaceTokenText(String template, String value) {
		String leftText;
		String rightText;
		int index = template.indexOf('%');
		if (index == -1) {
			return template;
		}
		leftText = template.substring(0, index);
		leftText = new StringBuffer(String.valueOf(leftText)).append(value).toString();
		rightText = template.substring(index + 2, template.length());
		leftText = new StringBuffer(String.valueOf(leftText)).append(rightText).toString();
		return leftText;
	}

	/**
	 * The first '%' token receives value and the next receives number, because the text is
	 * substituted first. Any '%' inside value would be taken as the number's token.
	 */
	public static String replaceTokenTextLong(String template, String value, long number) {
		String leftText = replaceTokenText(template, value);
		leftText = replaceToken(leftText, number);
		return leftText;
	}

	/**
	 * Fills the first three '%' tokens from left to right, one replaceToken pass per number.
	 */
	public static String replaceThreeNumbers(String template, long number1, long number2, long number3) {
		String leftText = replaceToken(template, number1);
		leftText = replaceToken(leftText, number2);
		leftText = replaceToken(leftText, number3);
		return leftText;
	}

	/**
	 * The first token takes value, then the next two take number1 and number2, in that order.
	 */
	public static String replaceTextTwoNumbers(String template, String value, long number1, long number2) {
		String leftText = replaceTokenText(template, value);
		leftText = replaceToken(leftText, number1);
		leftText = replaceToken(leftText, number2);
		return leftText;
	}

	public static int imageWidth(Image image) {
		return image.getWidth();
	}

	private static String scrollText = "";

	/**
	 * Lines that fit in drawWrappedText's box, set to height / lineHeight on each call.
	 */
	static int visibleLines;

	/**
	 * Index of the first wrapped line shown at y. It is reset to 0 whenever the text changes.
	 */
	static int scrollLine;

	/**
	 * Lines counted by the last drawWrappedText call, including one line past the visible window
	 * when drawing stopped early.
	 */
	static int lineCount;

	/**
	 * Returns 0 + 1 + ... + n by recursion, so sumTo(4) is 10. A negative n never reaches 0 and
	 * recurses until the stack overflows.
	 */
	public static int sumTo(int n) {
		if (n == 0) {
			return 0;
		}
		return n + sumTo(n - 1);
	}

}
