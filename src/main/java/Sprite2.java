import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class Sprite2 extends RotatingBlock {
	
	/**
	 * The data file is read without an image first; if it flags separate image files, each one is
	 * loaded as base + index + extension, otherwise the data is read again together with the
	 * single image at path.
	 */
	public Sprite2(String fileName, String path) {
		 
		// This first pass only learns separateImages and tileCount. In the single-sheet case the
		// whole file is read again below.
		loadData(fileName, null);
		
        if (separateImages) {		// can't load as single file image, load old style images.
            String extension = null;
            String base = null;
            int len = path.length();

            for (int i = len-1; i >= 0; i--) {
                // The last dot marks the extension, so "a.b.png" gives base "a.b" and extension
                // ".png".
                if (path.charAt(i)=='.') {		// found extension
                    extension = path.substring(i);
                    base = path.substring(0,i);
                    break;
                }
            }
            // With no dot the whole path is the base, so "tile" gives "tile0", "tile1" and so on.
            if (extension == null) {			// no extension found
                base = path;
                extension = "";
            }
            
            images = new Image[tileCount];
			for(int i=0;i<tileCount;i++) {
				String imageFile = base +i +extension;
				Image image = null;
                try {
                    // A missing file leaves a null entry at that index rather than stopping the
                    // loop.
                    image = Image.createImage( imageFile );
                }
                catch ( IOException ioe )
                {
                    System.out.println("can't load spx image\n");
                }
				images[i] = image;
			}			
			// Returning here skips the second read, so image stays null and tileRects are never
			// built.
			return;
		}
	       Image image = null;
 	      
	        try {
	            // If the image can't be created, image stays null and the data is still loaded.
	            image = Image.createImage( path );
	        }catch ( IOException ioe )
	        {
	            System.out.println("can't load spx image\n");
	        }        
		this.loadData(fileName, image);	
	}
	
	/**
	 * One sheet holds every tile; the tile rectangles come from the data file.
	 */
	public Sprite2(String fileName, Image sheet) {
		this.loadData(fileName, sheet);
	}
	
	/**
	 * One image per tile whatever the data file flags: the tiles are the first array followed by
	 * the second, copied, so changing a tile here leaves the arrays passed in alone.
	 */
	public Sprite2(String fileName, Image[] tiles, Image[] extra) {
		this.loadData(fileName, null);
		// This is set after loadData so that drawShape uses the array even when the data file has
		// tile rects.
		separateImages = true;
		// The extra images take the tile numbers after tiles: tile tiles.length + j is extra[j].
		images = new Image[tiles.length + extra.length];
		System.arraycopy(tiles, 0, images, 0, tiles.length);
		System.arraycopy(extra, 0, images, tiles.length, extra.length);
	}
	
	private void loadData(String fileName, Image image) {
		try {
			// A missing resource gives a null stream. The first read then throws, and the catch
			// below handles it.
			InputStream iStream = this.getClass().getResourceAsStream(fileName);
			DataInputStream dataStream = new DataInputStream(iStream);
			
			int dummy;
			
			// The leading int and the next byte are read only to skip them.
			dummy = dataStream.readInt();
			
			dataStream.readByte();
			
			// bit 2 marks images stored as separate files
			if ((dataStream.readByte() & 0x02) != 0) {
				separateImages = true;
			}
			
			// number of images
			tileCount = (short)dataStream.readInt();
			// Only single-sheet files carry tile rects. Separate-image files go straight to the
			// shape count.
			if (!separateImages) {
				tileRects = new short[tileCount][4];
		
				for (short i = 0; i < tileCount; i++) {
					tileRects[i][0] = dataStream.readShort();
		 			tileRects[i][1] = dataStream.readShort();
					tileRects[i][2] = dataStream.readShort();
					tileRects[i][3] = dataStream.readShort();	
				}
			}
			//number of shapelists
			shapeCount = (byte)dataStream.readInt();
            shapes = new short[shapeCount][];
			// each entry: size, three record counts, four header values, then the records
            for (short x = 0; x < shapeCount; x++) {
                short rectCount = (short)dataStream.readInt();
                short cellCount = (short)dataStream.readInt();
                short pointCount = (short)dataStream.readInt();
                // Header of 8, 4 per rect and per cell, 2 per point: 1 rect, 2 cells, 3 points
                // gives 8+4+8+6 = 26.
                short size = (short) (8 + (rectCount << 2) + (cellCount << 2) + (pointCount << 1));
                shapes[x] = new short[size];
                shapes[x][0] = size;
                shapes[x][1] = rectCount;
                shapes[x][2] = cellCount;
                shapes[x][3] = pointCount;
                shapes[x][4] = dataStream.readShort();
                shapes[x][5] = dataStream.readShort();
                shapes[x][6] = dataStream.readShort();
                shapes[x][7] = dataStream.readShort();
                short offset = 8;
                // These are the tile records that drawShape loops over using data[1].
                for (short n = 0; n < rectCount; n++) {
                    shapes[x][offset + 0] = dataStream.readShort();
                    shapes[x][offset + 1] = dataStream.readShort();
                    shapes[x][offset + 2] = dataStream.readShort();
                    shapes[x][offset + 3] = dataStream.readShort();
                    offset += 4;
                }
                // These are the boxes read by boxX through boxHeight.
                for (short n = 0; n < cellCount; n++) {
                    shapes[x][offset + 0] = dataStream.readShort();
                    shapes[x][offset + 1] = dataStream.readShort();
                    shapes[x][offset + 2] = dataStream.readShort();
                    shapes[x][offset + 3] = dataStream.readShort();
                    offset += 4;
                }
                for (short n = 0; n < pointCount; n++) {
                    shapes[x][offset + 0] = dataStream.readShort();
                    shapes[x][offset + 1] = dataStream.readShort();
                    offset += 2;
                }
            }
			
			// each entry: size, member count, mode, a header value, then the members
			actionCount = (byte)dataStream.readInt();
            actions = new short[actionCount][];
            for (short s = 0; s < actionCount; s++) {
                byte memberNum = (byte)dataStream.readInt();
                byte moveMode = dataStream.readByte();				
                short size;
                // Mode 1 stores two shorts per member, other modes one. With 3 members, mode 1
                // gives size 4 + 6 = 10, and other modes give 7.
                if (moveMode == 1) {
                    size = (short)(4 + (memberNum << 1));
                }else {
                    size = (short)(memberNum + 4);
                }
                actions[s] = new short[size];
                actions[s][0] = size;
                actions[s][1] = memberNum;
                actions[s][2] = moveMode;
                // This is read as an int and cut to a short; nextIndex returns it.
                actions[s][3] = (short)dataStream.readInt();
                short offset = 4;
                if (moveMode == 1) {
                    for (short i = 0; i < memberNum; i++) {
                        actions[s][offset] = dataStream.readShort();
                        actions[s][offset + 1] = dataStream.readShort();
                        offset += 2;
                    }
                }else {
                    for (short i = 0; i < memberNum; i++) {
                        actions[s][offset] = dataStream.readShort();
                        ++offset;
                    }
                }
            }
            
            // An exception before this line leaves image and visible as they were before this
            // call.
            this.image = image;
            visible = true;
            iStream.close();
			
		} catch (Exception e) {
			// Any read failure is printed and swallowed, so the constructor returns with the
			// tables filled only up to the failing read.
			e.printStackTrace();
		}
	}
	
	// The position is x and y; the current action is action and the slot in its
	// sequence is sequenceSlot.
	public final int getX() {
		return x;
	}
	
	public final int getBoxY(int index) {
        return this.boxY(this.currentShape(), index);
	}
	
	public final int getFrame() {
        return sequenceSlot;
	}
	
	public final int getY() {
        return y;
	}
	
	public final void move(int dx, int dy) {
		x += dx;
		y += dy;
    }
	
	/**
	 * Steps to the next slot of the action's sequence; after the last slot it starts again at 0.
	 */
	public final void nextFrame() {
		// Wraps at the member count: with 3 members the slots go 0, 1, 2, 0. A member count of 0
		// throws ArithmeticException.
		sequenceSlot = (byte) ((sequenceSlot + 1) % actions[action][1]);
	}
	
	public final void clearLines() {
	}
	
	/**
	 * Draws the current frame with its origin at screen x, y and the given alpha, unless the
	 * sprite is hidden.
	 */
	public final void draw(int x, int y, int alpha) {
		if (visible) {
			drawShape(this, this.currentShape(), x, y, alpha);
		}
	}
	
	public final void setY(int newY) {
		y = newY;
	}
	
	public final void setFrame(byte slot) {
		sequenceSlot = slot;
	}
	
	public final void moveTo(int newX, int newY) {
		x = newX;
		y = newY;
	}

	// Replaces one tile image.
	public final void setPart(Image image, int index) {
		images[index] = image;
	}

	public final void setX(int newX) {
		x = newX;
	}

	public final void setAction(int newAction) {
		action = (byte) newAction;
		// Resetting the slot keeps an old slot from reading past the new action's members.
		sequenceSlot = 0;
	}
	
	private int currentShape() {
		return this.frameAt(action, sequenceSlot);
	}
	
	/**
	 * Tile records follow the 8-short header, four shorts each: tile, x, y, transform. x and y
	 * are the tile's top left relative to the origin.
	 */
	private static void drawShape(RotatingBlock sprite, int shape, int x, int y, int alpha) {
		final short[] data = sprite.shapes[shape];
		for (int n = 0; n < data[1]; n++) {
			// Record n starts at 8 + 4n, so record 2 starts at 16.
			final int offset = 8 + (n << 2);
			final int tile = data[offset];
			// anchor 20 is TOP | LEFT
			if (sprite.separateImages) {
				// With separate images the whole tile image is drawn. Otherwise only the tile's
				// rect is cut from the sheet.
				GameDraw.drawRotatedImage(sprite.images[tile], x + data[offset + 1], y + data[offset + 2], data[offset + 3], 20, alpha);
			} else {
				final short[] rect = sprite.tileRects[tile];
				GameDraw.drawRegionAlpha(sprite.image, rect[0], rect[1], rect[2], rect[3], data[offset + 3], x + data[offset + 1], y + data[offset + 2], 20, alpha);
			}
		}
	}
	
	/**
	 * Cell records follow the header and the rect records, four shorts each; this returns field 0,
	 * and the next three methods fields 1 to 3.
	 */
	public final int boxX(int shapeIndex, int cell) {
        // Without this check a cell past the count would read point data, or another shape field,
        // without an error.
        if (cell < 0 || cell >= shapes[shapeIndex][2]) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // The cells start after the rects: with 1 rect, cell 2 is at 8 + 4 + 8 = 20.
        final int index = 8 + (shapes[shapeIndex][1] << 2) + (cell << 2);
        return shapes[shapeIndex][index];
    }
	
	public final int boxY(int shapeIndex, int cell) {
        if (cell < 0 || cell >= shapes[shapeIndex][2]) {
            throw new ArrayIndexOutOfBoundsException();
        }
        final int index = 8 + (shapes[shapeIndex][1] << 2) + (cell << 2) + 1;
        return shapes[shapeIndex][index];
    }
	
	public final int boxWidth(int shapeIndex, int cell) {
        if (cell < 0 || cell >= shapes[shapeIndex][2]) {
            throw new ArrayIndexOutOfBoundsException();
        }
        final int index = 8 + (shapes[shapeIndex][1] << 2) + (cell << 2) + 2;
        return shapes[shapeIndex][index];
    }
	
	public final int boxHeight(int shapeIndex, int cell) {
        if (cell < 0 || cell >= shapes[shapeIndex][2]) {
            throw new ArrayIndexOutOfBoundsException();
        }
        final int index = 8 + (shapes[shapeIndex][1] << 2) + (cell << 2) + 3;
        return shapes[shapeIndex][index];
    }
	
	public final int boxCountAt(int action, int slot) {
        // Looks up the shape named by entry (action, slot) and returns its cell count.
        return shapes[this.frameAt(action, slot)][2];
    }
	
	// Box i of the current frame: x, y, width and height relative to the position; getBoxTop
	// gives the box's top on the screen.
	public final int getBoxX(int index) {
		return this.boxX(this.currentShape(), index);
	}
		
	public final int getBoxTop(int index) {
        // Unlike getBoxY, this adds the sprite's y.
        return y + this.boxY(this.currentShape(), index);
	}
	
	public final int getBoxWidth(int index) {
        return this.boxWidth(this.currentShape(), index);
	}
		
	public final int getBoxHeight(final int cell) {
		return boxHeight(this.currentShape(), cell);
	}
    
	public final int frameAt(int action, int slot) {
        // Members start after the 4-short header; for moveMode 1 each member takes two slots, so
        // slot is a slot index, not a member index.
        return actions[action][slot + 4];
    }
    		
	public final int nextIndex(int action) {
		return actions[action][3];
	}
	
	/**
	 * Draws this sprite, then obj's frame at this sprite's action and slot, both at x, y.
	 */
	public final void drawWith(int x, int y, RotatingBlock obj, int alpha) {
		this.draw(x, y, alpha);
		if (obj.visible) {
			// obj is read at this sprite's action and slot, so obj needs at least as many actions
			// and slots.
			drawShape(obj, obj.frameAt(action, sequenceSlot), x, y, alpha);
		}
	}
 
	public final int boxCount(int shape) {
		return shapes[shape][2];
	}
	
	// Box count of the current frame.
	public final int getBoxCount() {
		return shapes[this.currentShape()][2];
	}
	
	/**
	 * Drops image references only; the shape and cell tables stay loaded.
	 */
	public final void releaseImages() {
		// The array keeps its length, so setPart can refill entries after a release.
		if(images != null) {
			for(int i=0;i<images.length;i++) {
				images[i] = null;
			}
		}
		
		if(image != null) {
			image = null;
		}
		
	}

	public final void copyRect(int pattern, int x, RotatingBlock obj2, int pattern2, int byte0) {
    }
	
	public final void setBounds(int x, int y, int width, int height) {
    }
    
}
