import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.j2se.J2SEDisplayGraphics;

/** The in-game menu (state 8): each page driven by keys, from the field after the first event. */
public class InGameMenuTest {
    /**
     * Test order is not fixed, so each test closes the menu back to the field.
     */
    static GameCanvas game;
    static Hero hero;

    @BeforeClass
    public static void toTheField() throws Exception {
        GameHarness.newGame();
        game = GameHarness.game;
        hero = game.player;
        // the first event: its dialogue read, its quest popup closed
        GameHarness.until(() -> game.state == 5);
        while (game.state != 4) {
            if (Audio.keyLatch || EventScript.questPopup != 0) {
                GameHarness.press(-5);
            }
            GameHarness.frames(1);
        }
    }

    /** The right soft key opens the menu on the bag; 3 steps through the tabs. */
    static void open(int page) throws InterruptedException {
        GameHarness.press(-7);
        assertEquals(8, game.state);
        for (int i = 0; i < page; i++) {
            GameHarness.press(51);
        }
    }

    /** The right soft key again: back to the field. */
    static void close() throws InterruptedException {
        GameHarness.press(-7);
        assertEquals(4, game.state);
    }

    @Test
    public void bagUsesAPotionPutsItOnAHotkeyAndSorts() throws Exception {
        // A potion pair placed in slot 5 for this test.
        hero.slots[5] = game.createItem(186, 2);
        open(0);
        hero.stats.hp = 10;
        // Five presses of 6 take the cursor to slot 5.
        GameHarness.press(54, 54, 54, 54, 54);
        GameHarness.press(53, 53); // use
        // hp goes from 10 to 60, so the potion heals 50.
        assertEquals(60, hero.stats.hp);
        assertEquals(1, hero.slots[5].count);
        GameHarness.press(53, 56, 53); // left hotkey
        // The hotkey stores the slot index 5, not the item id.
        assertEquals(5, hero.hotkeys[hero.hotkeyIndex][0]);
        GameHarness.press(53, 56, 56, 56, 53); // sort: no gap left, the hotkey follows
        assertNull(hero.slots[5]);
        // After sorting, the hotkey still points at the potion's new slot.
        assertEquals(186, hero.slots[hero.hotkeys[hero.hotkeyIndex][0]].itemId);
        close();
    }

    @Test
    public void gearIsWornFromTheBagAndTakenOff() throws Exception {
        // storeItem returns the slot, and the cursor is moved that many steps.
        int slot = game.storeItem(16, 1, 0); // a two-handed weapon
        open(0);
        for (int i = 0; i < slot; i++) {
            GameHarness.press(54);
        }
        GameHarness.press(53, 53); // equip: the old weapon and the shield go to the bag
        assertEquals(16, hero.weaponItem.itemId);
        assertNull(hero.offhandItem);
        assertEquals(1, game.countItem(101));
        GameHarness.press(51, 53); // gear page, weapon row, take off
        assertNull(hero.weaponItem);
        assertEquals(1, game.countItem(16));
        close();
    }

    @Test
    public void statusSpendsAFreePoint() throws Exception {
        // Exp at the level's threshold forces one level-up, which grants the points.
        hero.stats.exp = hero.expForLevel(hero.stats.level);
        hero.checkLevelUp();
        assertTrue(hero.newStatPoints);
        int points = hero.stats.points;
        // stats.attack is what the second row raises.
        int strength = hero.stats.attack;
        int attack = hero.stats.attackTotal;
        open(2);
        assertFalse(hero.newStatPoints);
        GameHarness.press(56, 53); // the second attribute
        assertEquals(points - 1, hero.stats.points);
        assertEquals(strength + 1, hero.stats.attack);
        // The point also reaches attackTotal at once, one for one.
        assertEquals(attack + 1, hero.stats.attackTotal);
        close();
    }

    @Test
    public void skillsLearnABuffAndPutItOnAHotkey() throws Exception {
        hero.stats.exp = hero.expForLevel(hero.stats.level);
        hero.checkLevelUp();
        int bonus = hero.stats.skillPoints;
        open(3);
        assertFalse(hero.newSkillPoints);
        GameHarness.press(56, 56, 56, 56, 56, 56); // skill 6
        GameHarness.press(53, 53); // learn
        assertEquals(1, hero.skillLevels[6]);
        assertEquals(bonus - 1, hero.stats.skillPoints);
        GameHarness.press(53, 56, 53); // right hotkey
        // A skill on a hotkey reads 1000 plus its index: skill 6 gives 1006.
        assertEquals(1006, hero.hotkeys[hero.hotkeyIndex][1]);
        close();
    }

    @Test
    public void mapShowsTheBossMapsRed() throws Exception {
        open(4);
        // the four boss cells, 7x7 pixels each, on the screen the game draws on
        GameHarness.until(() -> {
            // The test reads the screen image the game draws on, not a copy.
            int[] rgb = new int[240 * 320];
            ((J2SEDisplayGraphics) GameDraw.graphics).getImage().getRGB(rgb, 0, 240, 0, 0, 240, 320);
            int red = 0;
            for (int c : rgb) {
                red += (c & 0xFFFFFF) == 0xFF2020 ? 1 : 0;
            }
            // Exactly 4 cells of 7 x 7 = 196 pixels of 0xFF2020. Any other red pixel count fails.
            return red == 4 * 49;
        });
        close();
    }

    @Test
    public void questLogOpensTheQuestPopup() throws Exception {
        int quest = game.activeQuests[0];
        open(5);
        GameHarness.press(53);
        assertEquals(quest, EventScript.popupQuest);
        assertTrue(EventScript.questPopup != 0);
        GameHarness.press(53); // the popup closes, the menu stays
        assertEquals(0, EventScript.questPopup);
        assertEquals(8, game.state);
        close();
    }

    @Test
    public void saveWritesTheRecordContinueReads() throws Exception {
        // This holds only because the harness keeps record stores in memory and nothing saved
        // before.
        assertFalse(ResourceManager.hasRecords("GameName_0"));
        open(6);
        GameHarness.press(53);
        assertTrue(ResourceManager.hasRecords("GameName_0"));
        // The record's first int is the current map.
        assertEquals(game.worldMap.currentMap, ResourceManager.readInt(ResourceManager.loadRecord("GameName_0"), new int[1]));
        close();
    }
}
