/**
 * The Runnable that Victer_MIDlet.startApp starts on each call. The canvas runs the game loop on
 * its own thread, so this has nothing to do.
 */
final class GameLoop implements Runnable {
    /**
     * The midlet is not kept.
     */
    GameLoop(Victer_MIDlet midlet) {
    }

    /**
     * Returns at once, so the thread that runs it ends straight away.
     */
    public void run() {
    }
}
