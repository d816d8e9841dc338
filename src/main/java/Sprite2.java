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
		 
		loadData(fileName, null);
		
        if (locked) {		// can't load as single file image, load old style images.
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
            if (extension == null) {			// no extension found
                base = path;
                extension = "";
            }
            
            images = new Image[originX];
			for(int i=0;i<originX;i++) {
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
			return;
		}
	       Image image = null;
 	      
	        try {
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
		locked = true;
		images = new Image[tiles.length + extra.length];
		System.arraycopy(tiles, 0, images, 0, tiles.length);
		System.arraycopy(extra, 0, images, tiles.length, extra.length);
	}
	
	private void loadData(String fileName, Image image) {
		try {
			InputStream iStream = this.getClass().getResourceAsStream(fileName);
			DataInputStream dataStream = new DataInputStream(iStream);
			
			int dummy;
			
			// The leading int and the next byte are read only to skip them.
			dummy = dataStream.readInt();
			
			dataStream.readByte();
			
			// bit 2 marks images stored as separate files
			if ((dataStream.readByte() & 0x02) != 0) {
				locked = true;
			}
			
			// number of images
			originX = (short)dataStream.readInt();
			if (!locked) {
				cellState = new short[originX][4];
		
				for (short i = 0; i < originX; i++) {
					cellState[i][0] = dataStream.readShort();
		 			cellState[i][1] = dataStream.readShort();
					cellState[i][2] = dataStream.readShort();
					cellState[i][3] = dataStream.readShort();	
				}
			}
			//number of shapelists
			shapeIndex = (byte)dataStream.readInt();
            shapes = new short[shapeIndex][];
			// each entry: size, three record counts, four header values, then the records
            for (short x = 0; x < shapeIndex; x++) {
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
                for (short n = 0; n < rectCount; n++) {
                    shapes[x][offset + 0] = dataStream.readShort();
                    shapes[x][offset + 1] = dataStream.readShort();
                    shapes[x][offset + 2] = dataStream.readShort();
                    shapes[x][offset + 3] = dataStream.readShort();
                    offset += 4;
                }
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
			rotation = (byte)dataStream.readInt();
            cells = new short[rotation][];
            for (short s = 0; s < rotation; s++) {
                byte memberNum = (byte)dataStream.readInt();
                byte moveMode = dataStream.readByte();				
                short size;
                if (moveMode == 1) {
                    size = (short)(4 + (memberNum << 1));
                }else {
                    size = (short)(memberNum + 4);
                }
                cells[s] = new short[size];
                cells[s][0] = size;
                cells[s][1] = memberNum;
                cells[s][2] = moveMode;
                cells[s][3] = (short)dataStream.readInt();
                short offset = 4;
                if (moveMode == 1) {
                    for (short i = 0; i < memberNum; i++) {
                        cells[s][offset] = dataStream.readShort();
                        cells[s][offset + 1] = dataStream.readShort();
                        offset += 2;
                    }
                }else {
                    for (short i = 0; i < memberNum; i++) {
                        cells[s][offset] = dataStream.readShort();
                        ++offset;
                    }
                }
            }
            
            this.image = image;
            visible = true;
            iStream.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// The position is x and lines (y); the action is spawnIndex and the slot in its
	// sequence is originY.
	public final int getX() {
		return x;
	}
	
	public final int getRow(int currentIndex) {
        return this.fitsAt(this.currentShape(), currentIndex);
	}
	
	public final int getDirection() {
        return originY;
	}
	
	public final int getY() {
        return lines;
	}
	
	public final void move(int dx, int dy) {
		x += dx;
		lines += dy;
    }
	
	/**
	 * Steps to the next slot of the action's sequence; after the last slot it starts again at 0.
	 */
	public final void nextFrame() {
		originY = (byte) ((originY + 1) % cells[spawnIndex][1]);
	}
	
	public final void clearLines() {
	}
	
	/**
	 * Draws the current frame with its origin at pattern, value (screen x, y) and alpha
	 * patternData, unless the sprite is hidden.
	 */
	public final void fill(int pattern, int value, int patternData) {
		if (visible) {
			drawShape(this, this.currentShape(), pattern, value, patternData);
		}
	}
	
	public final void setSpeed(int speed) {
		lines = speed;
	}
	
	public final void setDirection(byte direction) {
		originY = direction;
	}
	
	public final void moveTo(int dx, int dy) {
		x = dx;
		lines = dy;
	}

	// Replaces one tile image.
	public final void setPart(Image image, int index) {
		images[index] = image;
	}

	public final void setMode(int t) {
		x = t;
	}

	public final void setPhase(int count) {
		spawnIndex = (byte) count;
		originY = 0;
	}
	
	private int currentShape() {
		return this.countAt(spawnIndex, originY);
	}
	
	/**
	 * Tile records follow the 8-short header, four shorts each: tile, x, y, transform. x and y
	 * are the tile's top left relative to the origin.
	 */
	private static void drawShape(RotatingBlock sprite, int shape, int x, int y, int alpha) {
		final short[] data = sprite.shapes[shape];
		for (int n = 0; n < data[1]; n++) {
			final int offset = 8 + (n << 2);
			final int tile = data[offset];
			// anchor 20 is TOP | LEFT
			if (sprite.locked) {
				GameDraw.drawRotatedImage(sprite.images[tile], x + data[offset + 1], y + data[offset + 2], data[offset + 3], 20, alpha);
			} else {
				final short[] rect = sprite.cellState[tile];
				GameDraw.drawRegionAlpha(sprite.image, rect[0], rect[1], rect[2], rect[3], data[offset + 3], x + data[offset + 1], y + data[offset + 2], 20, alpha);
			}
		}
	}
	
	/**
	 * Cell records follow the header and the rect records, four shorts each; this returns field 0,
	 * and the next three methods fields 1 to 3.
	 */
	public final int checkCell(int shapeIndex, int cell) {
        if (cell < 0 || cell >= shapes[shapeIndex][2]) {
            throw new ArrayIndexOutOfBoundsException();
        }
        final int index = 8 + (shapes[shapeIndex][1] << 2) + (cell << 2);
        return shapes[shapeIndex][index];
    }
	
	public final int fitsAt(int shapeIndex, int cell) {
        if (cell < 0 || cell >= shapes[shapeIndex][2]) {
            throw new ArrayIndexOutOfBoundsException();
        }
        final int index = 8 + (shapes[shapeIndex][1] << 2) + (cell << 2) + 1;
        return shapes[shapeIndex][index];
    }
	
	public final int blockAt(int shapeIndex, int cell) {
        if (cell < 0 || cell >= shapes[shapeIndex][2]) {
            throw new ArrayIndexOutOfBoundsException();
        }
        final int index = 8 + (shapes[shapeIndex][1] << 2) + (cell << 2) + 2;
        return shapes[shapeIndex][index];
    }
	
	public final int collidesAt(int shapeIndex, int cell) {
        if (cell < 0 || cell >= shapes[shapeIndex][2]) {
            throw new ArrayIndexOutOfBoundsException();
        }
        final int index = 8 + (shapes[shapeIndex][1] << 2) + (cell << 2) + 3;
        return shapes[shapeIndex][index];
    }
	
	public final int valueAt(int shapeIndex, int cell) {
        // Looks up the shape named by cell entry (shapeIndex, cell) and returns its cell count.
        return shapes[this.countAt(shapeIndex, cell)][2];
    }
	
	// Box i of the current frame: x, y, width and height relative to the position; getCell
	// gives the box's top on the screen.
	public final int getColumn(int index) {
		return this.checkCell(this.currentShape(), index);
	}
		
	public final int getCell(int index) {
        return lines + this.fitsAt(this.currentShape(), index);
	}
	
	public final int getShapeCell(int currentData) {
        return this.blockAt(this.currentShape(), currentData);
	}
		
	public final int rowAt(final int cell) {
		return collidesAt(this.currentShape(), cell);
	}
    
	public final int countAt(int shapeIndex, int cell) {
        // Members start after the 4-short header; for moveMode 1 each member takes two slots, so
        // cell is a slot index, not a member index.
        return cells[shapeIndex][cell + 4];
    }
    		
	public final int nextIndex(int cellIndex) {
		return cells[cellIndex][3];
	}
	
	/**
	 * Draws this sprite, then obj's frame at this sprite's action and slot, both at x, y.
	 */
	public final void copyTo(int x, int y, RotatingBlock obj, int res) {
		this.fill(x, y, res);
		if (obj.visible) {
			drawShape(obj, obj.countAt(spawnIndex, originY), x, y, res);
		}
	}
 
	public final int columnAt(int cellIndex) {
		return shapes[cellIndex][2];
	}
	
	// Box count of the current frame.
	public final int getFrame() {
		return shapes[this.currentShape()][2];
	}
	
	/**
	 * Drops image references only; the shape and cell tables stay loaded.
	 */
	public final void spawn() {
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
