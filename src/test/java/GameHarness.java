import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts Victer_MIDlet once per test run in MicroEmulator's headless mode (record stores in
 * memory) and drives its canvas by keys, as the phone does.
 */
public class GameHarness {
    /**
     * One phone per JVM, shared by all test classes. The state left by one class carries into the
     * next.
     */
    static GameCanvas game;
    static Display display;

    /**
     * Synchronized so that a second caller cannot start a second phone thread.
     */
    static synchronized GameCanvas start() throws InterruptedException {
        if (game == null) {
            Thread phone = new Thread(() -> Headless.main(new String[] {"--appclassloader", "system",
                    "--rms", "memory", "-d", "device/240x320.xml", "Victer_MIDlet"}));
            // A daemon thread, so the JVM can exit when the tests end.
            phone.setDaemon(true);
            phone.start();
            until(() -> Victer_MIDlet.instance != null && field(Victer_MIDlet.instance, "canvas") != null, 60);
            game = (GameCanvas) field(Victer_MIDlet.instance, "canvas");
            display = Display.getDisplay(Victer_MIDlet.instance);
            // keys only once the phone shows the game, as a player sees it: before startApp the
            // emulator has no current MIDlet, and images a key loads are not found
            until(() -> game.isShown(), 60);
            LookupTables.speedIndex = 0; // the game's fastest speed, so the tests play quickly
        }
        return game;
    }

    /** From the title: the sound prompt answered, the logo played, the main menu's carousel. */
    static void toMenu() throws InterruptedException {
        start();
        long end = System.currentTimeMillis() + 60000;
        while (game.state == 0 && System.currentTimeMillis() < end) {
            // -7 is pressed only while the logo plays. Other frames just wait, with a 60 s cap.
            if (game.introScreen.running) {
                press(-7);
            }
            frames(1);
        }
        until(() -> (game.state == 1 || game.state == 2) && game.mainMenu != null, 60);
        // Menu state -1 is answered with 5 before the carousel reaches state 0.
        if (game.mainMenu.state == -1) {
            press(-5);
        }
        until(() -> game.mainMenu.state == 0);
    }

    /** Turns the main menu's carousel to an entry and confirms it. */
    static void choose(int index) throws InterruptedException {
        // Gives up after 20 turns, which covers any start position of the carousel.
        for (int i = 0; (Integer) field(game.mainMenu, "currentIdx") != index; i++) {
            if (i == 20) {
                throw new AssertionError("the menu does not turn");
            }
            press(-4);
        }
        press(-5);
    }

    /** New game from the menu: the story crawl, the tutorial skipped with # and yes, the opening event. */
    static void newGame() throws InterruptedException {
        toMenu();
        choose(2);
        until(() -> game.state == 101);
        // 5 is pressed until the crawl leaves state 101.
        while (game.state == 101) {
            press(-5);
        }
        until(() -> game.state == 102);
        // # (key 35) skips the tutorial, then -5 confirms it.
        press(35, -5);
        until(() -> game.state == 5);
    }

    /** Reads the story dialogues through until the hero stands in the field (state 4). */
    static void toField() throws InterruptedException {
        int quiet = 0;
        // The field must hold for 10 frames in a row with no loading panel, so a passing state 4
        // does not count. The wait gives up after 400 frames.
        for (int i = 0; quiet < 10; i++) {
            if (i == 400) {
                throw new AssertionError("the field is not reached");
            }
            quiet = game.state == 4 && game.loadingPanel == null ? quiet + 1 : 0;
            if (game.state == 5) {
                press(-5);
            }
            frames(1);
        }
    }

    /** Goes to the map, walks until the NPC has the focus and talks to it with 5. */
    static void talkTo(int npcId, int map, int npcX) throws InterruptedException {
        game.loadingPanel = new TutorialPanel(game);
        // Starts 130 px short of the NPC. The walk direction below depends on which side the hero
        // lands.
        game.loadingPanel.setScrollX(npcX - 130);
        game.loadingPanel.enter(2, map);
        toField();
        int key = game.worldMap.scrollX + game.player.heroSprite.getX() < npcX ? -4 : -3;
        display.callSerially(() -> game.keyPressed(key));
        until(() -> NpcLabel.focusedNpcId == npcId);
        display.callSerially(() -> game.keyReleased(key));
        press(53);
    }

    /** One key pressed and released on the phone's event thread, with a few frames between. */
    static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            display.callSerially(() -> game.keyPressed(key));
            frames(2);
            display.callSerially(() -> game.keyReleased(key));
            frames(2);
        }
    }

    /** Reads a private field, for what the game keeps to itself (the menu's carousel index). */
    static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the owner's own class, not its superclasses.
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Paints one frame on the phone's event thread into an image of the test's own, so a drawing
     * fault fails the test; returns the frame.
     */
    static Image paint() throws InterruptedException {
        Image frame = Image.createImage(240, 320);
        Throwable[] fault = new Throwable[1];
        boolean[] done = new boolean[1];
        display.callSerially(() -> {
            // the game draws through the Graphics it kept from its first paint: the frame's, for this one
            Graphics screen = GameDraw.graphics;
            try {
                GameDraw.graphics = frame.getGraphics();
                if (screen != null) {
                    // The font is copied so text measures as it does on screen.
                    GameDraw.graphics.setFont(screen.getFont());
                }
                game.paint(GameDraw.graphics);
            } catch (Throwable t) {
                fault[0] = t;
            } finally {
                // Restored in finally, so a failing paint still leaves the game its own Graphics.
                GameDraw.graphics = screen;
            }
            // Set after the restore, so the caller never sees the swapped Graphics.
            done[0] = true;
        });
        until(() -> done[0]);
        if (fault[0] != null) {
            throw new AssertionError("paint failed", fault[0]);
        }
        return frame;
    }

    static void frames(int n) throws InterruptedException {
        // One frame lasts speedIndex * 30 + 40 ms: 40 ms at speed 0, 130 ms at speed 3.
        Thread.sleep(n * (LookupTables.speedIndex * 30 + 40));
    }

    interface Check {
        boolean holds();
    }

    /** Waits up to 20 seconds for the check; fails the test if it never holds. */
    static void until(Check check) throws InterruptedException {
        until(check, 20);
    }

    static void until(Check check, int seconds) throws InterruptedException {
        // With 1000L the product is a long.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Polls every 20 ms, shorter than one frame.
            Thread.sleep(20);
        }
    }
}
