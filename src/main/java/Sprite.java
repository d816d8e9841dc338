/*
 * Holds the position, animation counters and clip box of one drawn object, with its frames and
 * owning canvas. The constructor picks the clip box from the type code, and move shifts the
 * position by relative offsets.
 */
import javax.microedition.lcdui.Image;

public final class Sprite {
	public int type;
	public Image[] frames;
	public boolean visible;
	public boolean mirrored;
	public int frameIndex;
	public int animTime;
	public int animSpeed;
	public int posX;
	public int posY;
	public int clipX;
	public int clipY;
	public int clipWidth;
	public int clipHeight;
	public int mode = 0;
	MonsterStats source;
	GameCanvas owner;

	/**
	 * Types 0 through 6 read frames[0], so frames must hold at least one image for them. Other
	 * type codes leave the clip at zero.
	 */
	public Sprite(int x, int y, int type, int mode, Image[] frames, boolean flip, GameCanvas owner) {
		this.owner = owner;
		this.posX = x;
		this.posY = y;
		this.type = type;
		this.frames = frames;
		this.mode = mode;

		// Without flip, mirrored keeps the default false.
		if (flip) {
			this.mirrored = true;
		}

		switch (type) {
			case 0:
				setClip(0, 0, this.frames[0].getWidth(), this.frames[0].getHeight());
				break;
			case 1:
				setClip(0, 0, this.frames[0].getWidth(), this.frames[0].getHeight());
				break;
			case 2:
				setClip(0, 0, this.frames[0].getWidth(), this.frames[0].getHeight());
				break;
			// Widens the clip to three frame widths, starting one width to the left and 10 pixels
			// up; a 20-pixel frame gives clipX -20 and width 60.
			case 3:
				setClip(-this.frames[0].getWidth(), -10, 3 * this.frames[0].getWidth(), this.frames[0].getHeight());
				break;
			case 4:
				setClip(0, 0, this.frames[0].getWidth(), this.frames[0].getHeight());
				break;
			case 5:
				// Mode 0 shifts the clip one frame width left and keeps its width.
				if (this.mode == 0) {
					setClip(-this.frames[0].getWidth(), 0, this.frames[0].getWidth(), this.frames[0].getHeight());
					break;
				}
				setClip(0, 0, this.frames[0].getWidth(), this.frames[0].getHeight());
				break;
			case 6:
				setClip(0, 0, this.frames[0].getWidth(), this.frames[0].getHeight());
				break;
		}
	}

	/**
	 * Also writes the four clip values to standard output on each call.
	 */
	public final void setClip(int x, int y, int width, int height) {
		this.clipX = x;
		this.clipY = y;
		this.clipWidth = width;
		this.clipHeight = height;
		System.out.println("-------------================--------------------------------------");
		System.out.println(new StringBuffer("cx====").append(this.clipX).toString());
		System.out.println(new StringBuffer("cx====").append(this.clipY).toString());
		System.out.println(new StringBuffer("cx====").append(this.clipWidth).toString());
		System.out.println(new StringBuffer("cx====").append(this.clipHeight).toString());
	}

	/**
	 * Adds the offsets to the current position rather than setting it.
	 */
	public final void move(int x, int y) {
		this.posX += x;
		this.posY += y;
	}
}
