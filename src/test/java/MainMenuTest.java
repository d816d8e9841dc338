/*
 * Drives the main menu by keys from the title: it opens two entries and paints them, cycling the
 * tabs of one, changes the settings entry and checks the option record written on leaving it,
 * builds a fresh GameCanvas to show the record is read back, and ends on the exit entry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The title, the main menu and its screens, and settings saved and read at the next start. */
public class MainMenuTest {
    static GameCanvas game;

    @Test
    public void menuScreensHelpAboutSettingsAndExit() throws Exception {
        GameHarness.toMenu();
        game = GameHarness.game;
        GameHarness.choose(5);
        assertEquals(5, game.mainMenu.state);
        // The assertions expect each step to advance one tab, with tab % 8 wrapping the index back
        // to 0 on the eighth.
        for (int tab = 1; tab <= 8; tab++) {
            GameHarness.press(-4, 56);
            GameHarness.paint();
            assertEquals(tab % 8, GameHarness.field(game.mainMenu, "tabIndex"));
        }
        GameHarness.press(-7);
        assertEquals(0, game.mainMenu.state);

        GameHarness.choose(6);
        assertEquals(6, game.mainMenu.state);
        GameHarness.press(56);
        GameHarness.paint();
        GameHarness.press(-7);

        GameHarness.choose(4);
        GameHarness.paint();
        int volume = LookupTables.volumeLevel;
        GameHarness.press(-4, 56, -3, 56, -4);
        GameHarness.paint();
        GameHarness.press(-7);
        assertEquals(0, game.mainMenu.state);
        byte[] saved = ResourceManager.loadRecord("Victer_Option");
        int[] pos = new int[1];
        // The key sequence raised the volume by one step before the menu was left.
        assertEquals(volume + 1, ResourceManager.readInt(saved, pos));
        assertEquals(LookupTables.speedIndex, ResourceManager.readInt(saved, pos));
        assertEquals(LookupTables.soundIndex, ResourceManager.readInt(saved, pos));

        // The next start reads them back.
        int speed = LookupTables.speedIndex;
        int sound = LookupTables.soundIndex;
        // The statics are changed first, so the asserts pass only if the new canvas's constructor
        // reads them back from the record.
        LookupTables.volumeLevel = (volume + 3) % 6;
        LookupTables.speedIndex = (speed + 1) % 4;
        LookupTables.soundIndex = 1 - sound;
        new GameCanvas();
        assertEquals(volume + 1, LookupTables.volumeLevel);
        assertEquals(speed, LookupTables.speedIndex);
        assertEquals(sound, LookupTables.soundIndex);

        GameHarness.choose(7);
        GameHarness.paint();
        GameHarness.press(-7);
        assertEquals(1, game.introScreen.exitStep);
        GameHarness.paint();
    }
}
