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
	short[][] cells;
	short[][] cellState;
	short originX;
	byte shapeIndex;
	byte originY;
	byte rotation;
	byte spawnIndex;
	int x;
	int lines;
	boolean visible;
	boolean locked;
	Image image;
	Image[] images;

	public abstract int blockAt(int col, int row);


	public abstract int fitsAt(int col, int row);


	public abstract void setPart(Image image, int phase);

	public abstract void moveTo(int col, int row);

	public abstract void move(int cols, int dir);

	public abstract int getX();

	public abstract int getY();

	public abstract void setMode(int mode);

	public abstract void setSpeed(int speed);

	public abstract void setPhase(int phase);

	public abstract void setDirection(byte direction);

	public abstract int getDirection();

	public abstract void nextFrame();

	public abstract int getCell(int cellIndex);


	public abstract int collidesAt(int row, int col);
	public abstract int getColumn(int cellIndex);
	public abstract int getRow(int cellIndex);
	public abstract int getShapeCell(int cellIndex);
	public abstract int rowAt(int col);
	public abstract int columnAt(int ignored);
	public abstract int getFrame();
	public abstract void clearLines();
	public abstract void fill(int dx, int dy, int col);
	public abstract int checkCell(int row, int col);
	/**
	 * Boxes that only touch still count as overlapping because the tests are strict; for example
	 * x1=0, w1=10 and x2=10 gives true.
	 */
	public static boolean overlaps(int x1, int y1, int w1, int h1,
			int x2, int y2, int w2, int h2) {
		// Two boxes are disjoint only when one lies entirely beyond the other along the x or y
		// axis.
		return !(x2 + w2 < x1 ||
				x2 > x1 + w1 ||
				y2 + h2 < y1 ||
				y2 > y1 + h1);
	}

	public abstract int countAt(int row, int col);
	public abstract int nextIndex(int i);
	public abstract void copyTo(int dstRow, int dstCol,
			RotatingBlock src, int cellIndex);
	public abstract void spawn();

	public abstract void copyRect(int srcStartCol, int srcStartRow,
			RotatingBlock src, int dstRow, int dstCol);
	public abstract void setBounds(int cols, int rows, int totalCells, int clearSides);
	public abstract int valueAt(int row, int col);
}
