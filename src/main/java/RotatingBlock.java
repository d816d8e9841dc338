/*
 * Declares the shared shape of a block that is drawn from tile images and animated through
 * numbered actions and frame slots. Subclasses supply every geometry, drawing and animation
 * method. The only concrete code here is the transform table and a rectangle test, so any subclass
 * can use them without an instance.
 */
import javax.microedition.lcdui.Image;

public abstract class RotatingBlock
{
	// 8x8 combination table for the transform values 0..7
	public static final byte[][] ROTATIONS
	= { { 0, 1, 2, 3, 4, 5, 6, 7 },
	{ 1, 0, 3, 2, 5, 4, 7, 6 },
	{ 2, 3, 0, 1, 6, 7, 4, 5 },
	{ 3, 2, 1, 0, 7, 6, 5, 4 },
	{ 4, 6, 5, 7, 0, 2, 1, 3 },
	{ 5, 7, 4, 6, 1, 3, 0, 2 },
	{ 6, 4, 7, 5, 2, 0, 3, 1 },
	{ 7, 5, 6, 4, 3, 1, 2, 0 }
	};

	short[][] shapes;
	short[][] actions;
	short[][] tileRects;
	short tileCount;
	byte shapeCount;
	byte sequenceSlot;
	byte actionCount;
	byte action;
	int x;
	int y;
	boolean visible;
	boolean separateImages;
	Image image;
	Image[] images;

	public abstract int boxWidth(int shape, int box);


	public abstract int boxY(int shape, int box);


	public abstract void setPart(Image image, int index);

	public abstract void moveTo(int newX, int newY);

	public abstract void move(int dx, int dy);

	public abstract int getX();

	public abstract int getY();

	public abstract void setX(int newX);

	public abstract void setY(int newY);

	public abstract void setAction(int newAction);

	public abstract void setFrame(byte slot);

	public abstract int getFrame();

	public abstract void nextFrame();

	public abstract int getBoxTop(int cellIndex);


	public abstract int boxHeight(int shape, int box);
	public abstract int getBoxX(int cellIndex);
	public abstract int getBoxY(int cellIndex);
	public abstract int getBoxWidth(int cellIndex);
	public abstract int getBoxHeight(int index);
	public abstract int boxCount(int shape);
	public abstract int getBoxCount();
	public abstract void clearLines();
	public abstract void draw(int x, int y, int alpha);
	public abstract int boxX(int shape, int box);
	/**
	 * Treats edges as inclusive, so rectangles that only touch count as overlapping: with x1=0,
	 * w1=10 and x2=10, the test 10 > 0+10 fails and the boxes overlap.
	 */
	public static boolean overlaps(int x1, int y1, int w1, int h1,
			int x2, int y2, int w2, int h2) {
		// Returns true unless one box lies wholly left of, right of, above or below the other.
		return !(x2 + w2 < x1 ||
				x2 > x1 + w1 ||
				y2 + h2 < y1 ||
				y2 > y1 + h1);
	}

	public abstract int frameAt(int action, int slot);
	public abstract int nextIndex(int i);
	public abstract void drawWith(int x, int y,
			RotatingBlock obj, int alpha);
	public abstract void releaseImages();

	public abstract void copyRect(int srcStartCol, int srcStartRow,
			RotatingBlock src, int dstRow, int dstCol);
	public abstract void setBounds(int cols, int rows, int totalCells, int clearSides);
	public abstract int boxCountAt(int action, int slot);
}
