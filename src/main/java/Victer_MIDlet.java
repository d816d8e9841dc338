import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Keeps a static reference to the single MIDlet so other classes can reach it.
 */
public class Victer_MIDlet extends MIDlet {
	static Victer_MIDlet instance;
	private GameCanvas canvas;
	private Display display;

	public Victer_MIDlet() {
		instance = this;
		this.display = Display.getDisplay(this);
		this.canvas = new GameCanvas();
		this.display.setCurrent(this.canvas);
	}

	public void startApp() {
		// The platform may call startApp again after a pause. GameLoop's thread ends at once: the
		// game loop is the canvas's own thread, started once by its constructor.
		new Thread(new GameLoop(this)).start();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		// notifyDestroyed tells the platform the MIDlet has entered the destroyed state.
		notifyDestroyed();
	}

	public void startApp0123456789() {
	}

	public void pauseApp0123456789() {
		pauseApp();
	}

	public void destroyApp0123456789(boolean unconditional) {
		destroyApp(unconditional);
	}
}
