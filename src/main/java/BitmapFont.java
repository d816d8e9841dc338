/*
 * Loads a bitmap font resource and draws strings pixel by pixel through a Graphics context. load
 * must run first, because it fills the character list, glyph bytes and metrics that every other
 * method reads. drawString places the text by its anchor, copies each character's glyph into the
 * shared buffer and has drawGlyph plot that buffer.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
	
	private static BitmapFont instance = null;
	
	private int totalBytes;

	private int glyphHeight;
	private int glyphColumns;
	
	private int charCount;
	private String charset = "";
	
	private int spacing; // 字間
	
	private int[] glyphMetrics; //0:全角 1:高さ
	private int[] glyphData;
	private int[] glyphBuffer;
	
	private int glyphSize;

	public static BitmapFont getInstance() {
		if (instance == null) {
			instance = new BitmapFont();
		}
		return instance;
	}
	
	public final void load(String filename) {
		try {
	
			// Layout: height byte, bytes-per-row byte, two-byte big-endian character count, that
			// many two-byte characters, spacing byte, two metric bytes, then the bitmaps. Any
			// exception is printed and ends the load.
			InputStream input = getClass().getResourceAsStream("/"+filename+".kdmf");
			DataInputStream stream = new DataInputStream(input);
			
			glyphHeight = input.read();
			glyphColumns = input.read();
			
			// Each row byte covers 8 pixels. With height 12 and 2 columns a glyph is 24 bytes, and
			// glyph k starts at k × 24.
			glyphSize = glyphHeight*glyphColumns;
			glyphBuffer = new int[glyphSize];
			
			charCount = (input.read() << 8) +input.read();
			
			totalBytes = charCount*glyphHeight*glyphColumns;
			
			for (int i = 0; i < charCount; i++) {
				char chars = stream.readChar();
				charset += chars;
			}
			
			spacing = input.read();
			
			glyphMetrics = new int[2];
			
			for (int i = 0; i < glyphMetrics.length; i++) {
				glyphMetrics[i] = input.read();
			}
			
			glyphData = new int[totalBytes];
			
			for (int i = 0; i < totalBytes; i++) {
				glyphData[i] = input.read();
			}
			
			input.close();
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void drawString(Graphics g, String str, int x, int y, int anchor) {
		int charVal, length, x2 = 0;
		char chars;
		int strWidth = stringWidth(str);
		
		length = str.length();
		
		// With RIGHT the text ends at x, and with HCENTER a 50-pixel string starts at x − 25. The
		// vertical anchors use the glyph height, not anything measured from the string.
		if ((anchor & Graphics.RIGHT) != 0) {
			x -= strWidth;
		}
		
		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= glyphMetrics[1];
		}
		
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= (strWidth >> 1);
		}
		
		if ((anchor & Graphics.VCENTER) != 0 || (anchor & Graphics.BASELINE) != 0) {
			y -= (glyphMetrics[1] >> 1);
		}
		
		for (int i = 0; i < length; i++) {
			chars = str.charAt(i);
			
			charVal = charset.indexOf(chars);
			
			// unknown characters use the last glyph
			if (charVal == -1) {
				System.arraycopy(glyphData, (charCount-1) * glyphSize, glyphBuffer, 0, glyphSize);
			} else {
				System.arraycopy(glyphData, charVal*glyphSize, glyphBuffer, 0, glyphSize);				
			}
			
			// Chars below 127 advance by spacing, all others by glyphMetrics[0].
			if (chars < 127) {
				drawGlyph(g, x+x2, y);
				x2+=spacing;
			} else {
				drawGlyph(g, x+x2, y);
				x2+=glyphMetrics[0];
			}
		}
	}
	
	private void drawGlyph(Graphics g, int x, int y) {
		
		for (int i = 0; i < glyphHeight; i++) {
			for (int z = 0; z < glyphColumns; z++) {
				for (int r = 0; r < 8; r++) {
					// Bits are read high bit first, so bit 0x10 of byte 1 in a row lands at x +
					// 11. A one-point line plots one pixel in the current color.
					if ((glyphBuffer[i*glyphColumns + z] & (0x80 >> r)) != 0) {
						g.drawLine(x + (z<<3) + r, y + i, x + (z<<3) + r, y + i);
					}
				}
			}
		}
	}
	
	/**
	 * Width comes from character codes alone and advances the same way drawString does.
	 */
	public final int stringWidth(String str) {
		int length, temp = 0;
		char chars;
		
		length = str.length();
		
		
		for (int i = 0; i < length; i++) {
			
			chars = str.charAt(i);
			
			if (chars < 127) {
				temp+=spacing;
			} else {
				temp+=glyphMetrics[0];
			}
		}
		
		return temp;
	}
	
	/**
	 * Sums from index i up to but not including j.
	 */
	public final int rangeWidth(String str, int i, int j) {
		int temp = 0;
		char chars;
		
		for (int x = i; x < j; x++) {
			
			chars = str.charAt(x);
			
			if (chars < 127) {
				temp+=spacing;
			} else {
				temp+=glyphMetrics[0];
			}
		}
		
		return temp;
	}
	
	
	public final int getHeight() {
		return glyphMetrics[1];
	}
	
}
