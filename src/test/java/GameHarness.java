import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts Victer_MIDlet once per test run in MicroEmulator's headless mode (record stores in
 * memory) and drives its canvas by keys, as the phone does.
 */
public class GameHarness {
    static GameCanvas game;

    static synchronized GameCanvas start() throws InterruptedException {
        if (game == null) {
            Thread phone = new Thread(() -> Headless.main(new String[] {"--appclassloader", "system",
                    "--rms", "memory", "-d", "device240x320.xml", "Victer_MIDlet"}));
            phone.setDaemon(true);
            phone.start();
            until(() -> Victer_MIDlet.instance != null
                    && Display.getDisplay(Victer_MIDlet.instance).getCurrent() instanceof GameCanvas);
            game = (GameCanvas) Display.getDisplay(Victer_MIDlet.instance).getCurrent();
        }
        return game;
    }

    /** One key pressed and released, with a few frames between. */
    static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            game.keyPressed(key);
            frames(2);
            game.keyReleased(key);
            frames(2);
        }
    }

    static void frames(int n) throws InterruptedException {
        Thread.sleep(n * (LookupTables.speedIndex * 30 + 40));
    }

    interface Check {
        boolean holds();
    }

    /** Waits up to 20 seconds for the check; fails the test if it never holds. */
    static void until(Check check) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
