/*
 * Checks each NPC service on one game kept for all tests: the first setup starts a new game and
 * clicks through its dialogues, then every test walks to an NPC, drives the service with keys and
 * checks coins, item counts, gear fields or the save. Before each test the bag is replaced by 96
 * empty slots, but coins, gear and event states carry over, so each test sets what it checks; some
 * reload the save to prove the service wrote it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The NPCs' services, reached by walking to the NPC and pressing 5, then driven by keys. */
public class NpcServicesTest {
    static GameCanvas game;

    @Before
    public void inTheField() throws Exception {
        if (game == null) {
            GameHarness.newGame();
            game = GameHarness.game;
            // -5 is pressed while a dialogue shows (state 5), at most 200 times, so an endless
            // dialogue cannot hang the setup.
            for (int i = 0; i < 200 && game.state == 5; i++) {
                GameHarness.press(-5);
            }
        }
        // State 9 is accepted too, because the arena test leaves the game there, on map 125.
        GameHarness.until(() -> game.state == 4 || game.state == 9);
        // A fresh bag makes every item count asserted below start from zero.
        game.player.slots = new ActorState[96];
    }

    /** Goes to the map, walks to the NPC until it has the focus, and talks to it with 5. */
    static void talkTo(int npcId, int map, int npcX) throws InterruptedException {
        GameHarness.talkTo(npcId, map, npcX);
        // Talking opens a window in state 8; waiting for it keeps the next keys from reaching the
        // field instead.
        GameHarness.until(() -> game.state == 8);
    }

    static void paint() {
        // Paints on the test thread into a throwaway image, so a drawing fault in the service
        // screen throws here.
        game.paint(Image.createImage(240, 320).getGraphics());
    }

    @Test
    public void arenaManagerTakesTheFeeAndStartsHardMode() throws Exception {
        game.player.coins = 1000;
        BattleManager.arenaScore = 7;
        talkTo(15, 1, 300);
        paint();
        GameHarness.press(56, 53);
        assertEquals(1, BattleManager.battleMode);
        assertEquals(0, BattleManager.arenaScore);
        assertEquals(1000 - Audio.ARENA_FEE, game.player.coins);
        GameHarness.until(() -> game.state == 9);
        assertEquals(125, game.worldMap.currentMap);
    }

    @Test
    public void arenaManagerSellsAndExchangesKeys() throws Exception {
        game.player.coins = 1000;
        talkTo(15, 1, 300);
        GameHarness.press(56, 56, 53);
        // A single key (231) takes all 1000 coins, so the test expects the key to cost exactly
        // 1000.
        assertEquals(0, game.player.coins);
        assertEquals(1, game.countItem(231));
        // a box of its level for one key; a key of the next level for ten
        GameHarness.press(56, 53, 54, 54, 54, 54);
        paint();
        GameHarness.press(53);
        assertEquals(0, game.countItem(231));
        assertEquals(1, game.countItem(236));
        // One short of KEYS_PER_KEY, so the next exchange must leave the keys and give no 232; the
        // one added after lets the following exchange take them all.
        game.storeItem(231, Audio.KEYS_PER_KEY - 1, 0);
        GameHarness.press(52, 52, 52, 52, 53);
        assertEquals(Audio.KEYS_PER_KEY - 1, game.countItem(231));
        assertEquals(0, game.countItem(232));
        game.storeItem(231, 1, 0);
        GameHarness.press(53);
        assertEquals(0, game.countItem(231));
        assertEquals(1, game.countItem(232));
        GameHarness.press(-7, -7);
        assertEquals(4, game.state);
    }

    @Test
    public void weaponDealerBuysAtItemDataAndSellsAtItemValue() throws Exception {
        game.player.coins = 1000;
        talkTo(22, 1, 1410);
        GameHarness.press(53);
        paint();
        GameHarness.press(53);
        assertEquals(1000 - game.itemData[1][0], game.player.coins);
        assertEquals(1, game.countItem(1));
        GameHarness.press(-7, 56, 53);
        paint();
        GameHarness.press(53);
        // The sale returns a fifth of the price by integer division: a price of 99 would give back
        // 19.
        assertEquals(1000 - game.itemData[1][0] + game.itemData[1][0] / 5, game.player.coins);
        assertEquals(0, game.countItem(1));
        GameHarness.press(-7, -7);
        assertEquals(4, game.state);
    }

    @Test
    public void grocerSellsConsumablesAndRefusesWithoutGold() throws Exception {
        game.player.coins = 150;
        talkTo(3, 1, 1345);
        GameHarness.press(53, 53);
        // Coins going from 150 to 50 show that item 186 costs 100; the second buy finds only 50
        // and must change nothing.
        assertEquals(50, game.player.coins);
        assertEquals(1, game.countItem(186));
        GameHarness.press(53);
        assertEquals(50, game.player.coins);
        assertEquals(1, game.countItem(186));
        GameHarness.press(-7, -7);
    }

    @Test
    public void blacksmithRefinesWithAStoneAndSaves() throws Exception {
        game.eventScript.setState(24, (byte) 3);
        ActorState weapon = game.player.weaponItem;
        assertNotNull(weapon);
        game.storeItem(246, 1, 0);
        talkTo(2, 1, 1000);
        GameHarness.press(53);
        paint();
        GameHarness.press(53);
        assertEquals(1, weapon.refineLevel);
        assertEquals(0, game.countItem(246));
        // a second try without a stone changes nothing
        GameHarness.press(53);
        assertEquals(1, weapon.refineLevel);
        GameHarness.press(-7, -7);
        weapon.refineLevel = 0;
        // The level is cleared in memory first, so only a value read back from the save passes.
        game.loadGame();
        assertEquals(1, game.player.weaponItem.refineLevel);
    }

    @Test
    public void blacksmithSetsAGemInAnEmptySocket() throws Exception {
        game.eventScript.setState(24, (byte) 3);
        ActorState gear = game.player.weaponItem;
        // Socket 0 holds 0 and socket 1 holds -1; gem 193 must end in socket 0 as 3.
        gear.sockets[0] = 0;
        gear.sockets[1] = -1;
        game.storeItem(193, 1, 0);
        talkTo(2, 1, 1000);
        GameHarness.press(56, 53, 53);
        paint();
        GameHarness.press(53);
        assertEquals(3, gear.sockets[0]);
        assertEquals(0, game.countItem(193));
        GameHarness.press(-7, -7);
    }

    @Test
    public void repairerMendsABowForItsWear() throws Exception {
        ActorState bow = game.player.slots[game.storeItem(91, 1, 0)];
        bow.durability = 40;
        game.player.coins = 100;
        talkTo(7, 1, 1085);
        GameHarness.press(53);
        paint();
        GameHarness.press(53);
        assertEquals(bow.maxDurability, bow.durability);
        // One coin per point of wear: with a maxDurability of 100 the repair from 40 costs 60 and
        // leaves 40 coins.
        assertEquals(100 - (bow.maxDurability - 40), game.player.coins);
        GameHarness.press(-7, -7);
    }

    @Test
    public void restWithLindeGivesFullLifeAndTheBonus() throws Exception {
        game.player.stats.hp = 1;
        game.player.restBonusTimer = 0;
        talkTo(16, 127, 240);
        GameHarness.press(53);
        assertEquals(game.player.stats.maxHp, game.player.stats.hp);
        assertEquals(4, game.state);
        // it counts down in the field from 6000
        assertTrue(game.player.restBonusTimer > 5000);
    }

    @Test
    public void travellingMerchantRefusesUnpaidGoodsAndSavesPaidOnes() throws Exception {
        game.player.stats.expBoost = 0;
        int bag = game.player.slotCount;
        talkTo(14, 1, 1175);
        Billing.paid = false;
        GameHarness.press(53);
        assertEquals(0, game.player.stats.expBoost);
        Billing.paid = true;
        GameHarness.press(53);
        // The first buy, unpaid, must leave expBoost at 0; the paid one sets it near BOOST_TIME,
        // and the 60000 margin leaves room for it to have fallen since.
        assertTrue(game.player.stats.expBoost > Audio.BOOST_TIME - 60000);
        GameHarness.press(56, 56, 53);
        assertEquals(1, game.countItem(248));
        GameHarness.press(50, 50, 50, 53);
        Billing.paid = false;
        assertEquals(bag + Audio.BAG_STEP, game.player.slotCount);
        GameHarness.press(-7);
        game.player.slotCount = bag;
        // The bag size is rolled back in memory, so the larger bag must come back from the save.
        game.loadGame();
        assertEquals(bag + Audio.BAG_STEP, game.player.slotCount);
        assertEquals(1, game.countItem(248));
    }
}
