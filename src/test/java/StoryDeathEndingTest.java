/*
 * Plays one game through a single static GameCanvas that the first test sets, so every later test
 * relies on the state the tests before it leave behind and on their running in name order. The die
 * helper is shared by the death tests: it puts the hero on the death menu, and the tests then
 * drive that menu with key presses. Each test waits on GameHarness.until polls rather than fixed
 * delays.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

/**
 * Quests handed in by talking, the death menu's three rows, the ending's save prompt and the more
 * games portal, on one game played in order; the last test ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryDeathEndingTest {
    /**
     * Set only by a_kingTakesQuest0AndGivesQuest1, so running any later test on its own finds it
     * null.
     */
    static GameCanvas game;

    /** The power buff on the * hotkey costs half the life: with 1 hp left the hero dies of it. */
    static void die() throws InterruptedException {
        Hero hero = game.player;
        hero.skillLevels[19] = 1;
        hero.hotkeys[hero.hotkeyIndex][0] = 1019;
        game.effects.powerTimer = 0;
        // Resetting the timer and waiting for powerState 1 lets the buff settle into that state
        // before hp drops to 1 and 42, the MIDP key code for *, is pressed.
        GameHarness.until(() -> game.effects.powerState == 1);
        hero.stats.hp = 1;
        GameHarness.press(42);
        // Waits for the hero to be down in state 6, more than 10 frames into it, with the death
        // menu open (menuState 1), so the next presses reach that menu.
        GameHarness.until(() -> game.heroDown && hero.state == 6 && hero.frameCounter > 10 && game.ui.menuState == 1);
    }

    @Test
    public void a_kingTakesQuest0AndGivesQuest1() throws Exception {
        GameHarness.newGame();
        game = GameHarness.game;
        GameHarness.toField();
        assertEquals(2, game.eventScript.getState(0));
        int coins = game.player.coins;
        long exp = game.player.stats.exp;
        GameHarness.talkTo(4, 124, 345);
        // Talking puts the game in state 5; after toField the coin and exp totals are compared
        // with values read before the talk, a reward of 30 coins and 100 exp.
        assertEquals(5, game.state);
        GameHarness.toField();
        assertEquals(coins + 30, game.player.coins);
        assertEquals(exp + 100, game.player.stats.exp);
        assertEquals(3, game.eventScript.getState(0));
        assertEquals(2, game.eventScript.getState(1));
        assertEquals(1, game.activeQuests[0]);
    }

    @Test
    public void b_collectQuestShortStartsNothing() throws Exception {
        // Sets the quest states directly and stores 9 of item 262; the checks then show the talk
        // changes nothing: same eventId, quest 2 still 1, all 9 items kept.
        game.eventScript.setState(1, (byte) 3);
        game.eventScript.setState(2, (byte) 1);
        game.activeQuests[0] = 2;
        game.storeItem(262, 9, 0);
        int event = game.eventScript.eventId;
        GameHarness.talkTo(1, 1, 695);
        assertEquals(4, game.state);
        assertEquals(event, game.eventScript.eventId);
        assertEquals(1, game.eventScript.getState(2));
        assertEquals(9, game.countItem(262));
        // the focused NPC's green name stands on the line above its head, bottom-anchored
        assertEquals(1, NpcLabel.focusedNpcId);
        int[] rgb = new int[240 * 320];
        GameHarness.paint().getRGB(rgb, 0, 240, 0, 0, 240, 320);
        // Target row is 23 pixels above the top of NPC 2's box. The loop scans in row order and
        // keeps the row of the last pure green pixel, which is the lowest one; pixel index 2405
        // gives row 10.
        int line = game.battleManager.npcs[2].body.getBoxTop(0) - 23;
        int lowest = -1;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xffffff) == 0x00ff00) {
                lowest = i / 240;
            }
        }
        assertTrue(lowest >= 0 && lowest < line);
    }

    @Test
    public void c_firstRowNeedsASoulStone() throws Exception {
        int map = game.worldMap.currentMap;
        die();
        // 53 is the MIDP code for key 5. Without item 248 the first press opens state 2 and the
        // second returns to state 1. Once one is stored, the third press revives the hero in
        // place, spends it and refills hp.
        GameHarness.press(53);
        assertEquals(2, game.ui.menuState);
        GameHarness.press(53);
        assertEquals(1, game.ui.menuState);
        game.storeItem(248, 1, 0);
        GameHarness.press(53);
        assertFalse(game.heroDown);
        assertEquals(0, game.countItem(248));
        assertEquals(game.player.stats.maxHp, game.player.stats.hp);
        assertEquals(map, game.worldMap.currentMap);
        assertEquals(7, game.player.state);
    }

    @Test
    public void d_secondRowRevivesInTown() throws Exception {
        // Exp sits one below expForLevel(level), and the town revival must leave exactly
        // expForLevel(level - 1).
        game.player.stats.exp = game.player.expForLevel(game.player.stats.level) - 1;
        die();
        // 56, the MIDP code for key 8, moves down one row before 53 confirms.
        GameHarness.press(56, 53);
        GameHarness.toField();
        assertFalse(game.heroDown);
        assertEquals(1, game.worldMap.currentMap);
        assertEquals(game.player.stats.maxHp, game.player.stats.hp);
        assertEquals(game.player.expForLevel(game.player.stats.level - 1), game.player.stats.exp);
    }

    @Test
    public void e_thirdRowToTheMenuAndContinueAgain() throws Exception {
        boolean[] saved = new boolean[1]; // polling hasRecords during the save could delete its new store
        // The save runs on the display thread through callSerially so a record exists before the
        // rounds pick row 1 of the main menu.
        GameHarness.display.callSerially(() -> {
            game.saveGame();
            saved[0] = true;
        });
        GameHarness.until(() -> saved[0]);
        for (int round = 0; round < 5; round++) {
            die();
            GameHarness.press(56, 56, 53);
            GameHarness.until(() -> game.state == 2 && game.mainMenu.state == 0);
            int frame = GameDraw.frameCount;
            // Waits for at least one new frame, or until 5, so the main menu has been drawn before
            // a row is chosen.
            GameHarness.until(() -> GameDraw.frameCount != frame, 5);
            GameHarness.choose(1);
            GameHarness.toField();
        }
    }

    @Test
    public void f_endingSavesTheClearAndReturnsToTheMenu() throws Exception {
        game.eventScript.setState(23, (byte) 1);
        game.loadingPanel = new TutorialPanel(game);
        game.loadingPanel.enter(2, 126);
        GameHarness.until(() -> game.state == 10);
        // endPhase is private, so it is read by reflection, with 90 as the limit.
        GameHarness.until(() -> (Integer) GameHarness.field(game, "endPhase") == 3, 90);
        if (game.ui.yesNoCursor != 0) {
            GameHarness.press(-4);
        }
        GameHarness.press(53);
        GameHarness.until(() -> game.state == 2 && game.mainMenu.state == 0);
        byte[] save = ResourceManager.loadRecord("GameName_0");
        // readInt takes its offset in a one-element array, here the last four bytes of the save
        // record.
        assertEquals(1, ResourceManager.readInt(save, new int[] {save.length - 4}));
    }

    @Test
    public void g_moreGamesOpensThePortalAndEnds() throws Exception {
        String[] request = new String[1];
        Message.addListener((level, title, text, fault) -> {
            if (text.contains("portal.example")) {
                request[0] = text;
            }
        });
        GameHarness.until(() -> game.state == 2 && game.mainMenu.state == 0);
        GameHarness.choose(3);
        assertEquals(3, game.mainMenu.state);
        GameHarness.press(-6);
        // The destroyed flag is private in MIDlet, so reflection opens it in order to wait for the
        // MIDlet to end.
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        GameHarness.until(() -> request[0] != null);
        GameHarness.until(() -> {
            try {
                return destroyed.getBoolean(Victer_MIDlet.instance);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(game.running);
    }
}
