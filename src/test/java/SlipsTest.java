/*
 * Plays one game through a fixed order, with NAME_ASCENDING sorting the letter-prefixed names, so
 * each test starts where the last left the game: a new game into the tutorial, offhand equipment,
 * the boss on map 18, arena wave 11, then a save and Continue. The static game is set only by the
 * first test, so the later ones need it to run first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.IdentityHashMap;
import java.util.Map;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The slips of issue 9, each through its job, on one game played in order: the tutorial, the offhand, the map-18 boss, arena wave 11, then save and Continue, which keeps the attributes.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SlipsTest {
    static GameCanvas game;

    @Test
    public void b_tutorialDummyChargesInTheGuardLesson() throws Exception {
        GameHarness.toMenu();
        game = GameHarness.game;
        GameHarness.choose(2);
        GameHarness.until(() -> game.state == 101);
        while (game.state == 101) {
            GameHarness.press(-5);
        }
        GameHarness.until(() -> game.state == 102);
        Actor dummy = game.battleManager.monsters[0];
        // the rage lesson done: the next step is the guard lesson, where the dummy must attack
        java.lang.reflect.Field subStep = IntroScene.class.getDeclaredField("subStep");
        subStep.setAccessible(true);
        subStep.setInt(game.introScene, 1);
        game.introScene.tutorialStep = 4;
        GameHarness.until(() -> game.introScene.tutorialStep == 5);
        try {
            GameHarness.until(() -> dummy.state == 16);
        } finally {
            GameHarness.press(35, -5);
            GameHarness.toField();
        }
    }

    @Test
    public void c_offhandShield111AndBow() throws Exception {
        int slot = game.storeItem(111, 1, 0);
        // Slot 5 takes offhand gear: shield 111 gives offhandType 1 and bow 91 gives 2, and with
        // the bow held the 9 key must bring the hero to state 14.
        game.equipItem(game.player.slots[slot], 5);
        assertEquals(111, game.player.offhandItem.itemId);
        assertEquals(1, game.player.offhandType);

        slot = game.storeItem(91, 1, 0);
        game.equipItem(game.player.slots[slot], 5);
        assertEquals(2, game.player.offhandType);
        GameHarness.display.callSerially(() -> game.keyPressed(57));
        GameHarness.until(() -> game.player.state == 14);
        GameHarness.display.callSerially(() -> game.keyReleased(57));
    }

    @Test
    public void d_bossOnMap18() throws Exception {
        game.loadingPanel = new TutorialPanel(game);
        game.loadingPanel.enter(2, 18);
        GameHarness.toField();
        // Every monster is marked dead, then the test waits for state 200 with a new first
        // monster: a Monster3 whose maxHp equals row 37 of monsterStats.
        for (Actor m : game.battleManager.monsters) {
            if (m != null) {
                m.dead = true;
            }
        }
        GameHarness.until(() -> game.state == 200 && game.battleManager.monsters[0] != null);
        assertTrue(game.battleManager.monsters[0] instanceof Monster3);
        assertEquals(Actor.monsterStats[37][0], game.battleManager.monsters[0].stats.maxHp);
        GameHarness.until(() -> game.state == 4);
    }

    @Test
    public void e_arenaWave11MonstersAllHaveStats() throws Exception {
        game.loadingPanel = new TutorialPanel(game);
        game.loadingPanel.enter(3, 11);
        GameHarness.until(() -> game.loadingPanel == null && game.state == 9);
        for (Actor m : game.battleManager.monsters) {
            assertTrue(m == null || m.stats.maxHp > 0 && m.stats.attack > 0);
        }
    }

    @Test
    public void f_continueLoadsOnce() throws Exception {
        int agility = ++game.player.stats.agility; // a point spent on the third attribute
        game.hideNotify();
        GameHarness.display.callSerially(() -> {
            // The save and reset run together on the event thread, so no frame sees the game saved
            // but not yet reset.
            game.saveGame();
            game.reset();
        });
        GameHarness.until(() -> game.mainMenu != null && game.mainMenu.state == 0);
        GameHarness.choose(1);
        // Identity maps count distinct objects, not equal ones: a second EventScript or UI made
        // while loading raises a size above 1.
        Map<Object, Object> scripts = new IdentityHashMap<>();
        Map<Object, Object> uis = new IdentityHashMap<>();
        // the loading steps run frames apart, so each object made is seen while the panel loads
        GameHarness.until(() -> {
            if (game.eventScript != null) {
                scripts.put(game.eventScript, null);
            }
            if (game.ui != null) {
                uis.put(game.ui, null);
            }
            return game.loadingPanel == null && game.state != 3;
        });
        assertEquals(1, scripts.size());
        assertEquals(1, uis.size());
        assertEquals(agility, game.player.stats.agility);
    }
}
