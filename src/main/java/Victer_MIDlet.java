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
		// Each call starts another game loop thread, and the platform may call startApp again
		// after a pause.
		new Thread(new GameLoop(this)).start();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean arg0) {
		// notifyDestroyed tells the platform the MIDlet has entered the destroyed state.
		notifyDestroyed();
	}

	public void startApp0123456789() {
	}

	public void pauseApp0123456789() {
		pauseApp();
	}

	public void destroyApp0123456789(boolean arg0) {
		destroyApp(arg0);
	}
}
