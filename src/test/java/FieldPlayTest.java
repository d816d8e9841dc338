import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A new game's opening event read through to the field, then field play by keys on map 4 with one
 * monster left: walk, jump, combo; kill and drop; gathering; pause; exits; then map 47's boss.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FieldPlayTest {
    /**
     * The tests run in name order and share these fields. Each test starts where the last one
     * stopped, so a test run alone finds them null.
     */
    static GameCanvas game;
    static Hero hero;
    static Actor monster;

    /** The story and tutorial lead to the opening event; its dialogue and quest popup lead to the field. */
    @Test
    public void a_newGameEventDialogueReadThroughReturnsToTheField() throws Exception {
        GameHarness.newGame();
        game = GameHarness.game;
        hero = game.player;
        assertEquals(5, game.state);
        assertEquals(0, game.eventScript.eventId);
        // Loops until the event hands over. Pressing only while a box or popup shows keeps a stray
        // 5 from reaching the field.
        while (game.state == 5) {
            // The dialogue box shows while keyLatch is set; after it the quest popup, closed by 5.
            if (Audio.keyLatch || EventScript.questPopup != 0) {
                GameHarness.press(-5);
            }
            GameHarness.paint();
            GameHarness.frames(1);
        }
        GameHarness.until(() -> game.state == 4);
        assertEquals(1, game.eventScript.dialogueStep);
        GameHarness.paint();
    }

    /** Map 4, the hero unhurt, all its monsters but the farthest gone. */
    static void toMap4() throws InterruptedException {
        game.loadingPanel = new TutorialPanel(game);
        game.loadingPanel.enter(2, 4);
        GameHarness.toField();
        NpcLabel.focusedNpcId = -1; // the town's focus, which only maps with NPCs clear
        for (Actor m : game.battleManager.monsters) { // the farthest one stays
            // Distance is measured around the ring, so a monster just across the seam counts as
            // near.
            if (m != null && (monster == null || Math.abs(ahead(m.sprite.getX())) > Math.abs(ahead(monster.sprite.getX())))) {
                monster = m;
            }
        }
        for (Actor m : game.battleManager.monsters) {
            if (m != null) {
                // Every other monster is marked dead. The kept one is the target of the kill test.
                m.dead = m != monster;
            }
        }
        hero.stats.hp = 100000;
        GameHarness.frames(5); // a hit from before the others went knocks the hero back first
        GameHarness.until(() -> hero.state == 0);
    }

    static void hold(int key) {
        // The key goes through the phone's event thread, as a real key does, not the test thread.
        GameHarness.display.callSerially(() -> game.keyPressed(key));
    }

    static void release(int key) throws InterruptedException {
        GameHarness.display.callSerially(() -> game.keyReleased(key));
        // Waits for the hero to stand, so the next step starts from state 0.
        GameHarness.until(() -> hero.state == 0);
    }

    /** How far map x lies ahead of the hero on the 1920 px ring (negative: to the left). */
    static int ahead(int x) {
        // Java's % can be negative. Adding 2880 after the first % keeps the sum positive, so the
        // result lies in -960..959. Example: a raw distance of 1900 gives (1900 + 2880) % 1920 -
        // 960 = -20, 20 px to the left.
        return ((x - game.worldMap.scrollX - hero.heroSprite.getX()) % 1920 + 2880) % 1920 - 960;
    }

    /** Walks until the hero stands within a step of map x. */
    static void walkTo(int x) throws InterruptedException {
        GameHarness.until(() -> hero.state == 0);
        int sign = ahead(x) > 0 ? 1 : -1;
        // Within 15 px counts as arrived. Positive means to the right, so -4 walks right and -3
        // walks left.
        if (ahead(x) * sign > 15) {
            hold(sign > 0 ? -4 : -3);
            // A hit (state 5) also stops the walk, so the caller must check where it ended.
            GameHarness.until(() -> ahead(x) * sign <= 15 || hero.state == 5, 60); // or hit
            release(sign > 0 ? -4 : -3);
        }
    }

    /** Crouches (down held) until the check holds. */
    static void crouchUntil(GameHarness.Check check) throws InterruptedException {
        hold(-2);
        GameHarness.until(check, 30);
        release(-2);
    }

    /**
     * Runs at the monster from 90 px short of it and attacks while running: the dash strike, which
     * hits what it passes. Again until the dash hits; returns as it hits.
     */
    static void dashThrough(Actor m) throws InterruptedException {
        int hits = m.nextEffect; // Hero.calcDamage queues a number on each monster it hits
        long end = System.currentTimeMillis() + 60000;
        // Capped at 60 s. Each failed pass places the hero again and retries.
        while (m.nextEffect == hits && System.currentTimeMillis() < end) {
            GameHarness.until(() -> hero.state == 0);
            // This puts the monster 90 px ahead: ahead = x - (x - 90 - heroX) - heroX = 90. The +
            // 1920 keeps the % result non-negative.
            game.worldMap.scrollX = (m.sprite.getX() - 90 - hero.heroSprite.getX() + 1920) % 1920;
            GameHarness.display.callSerially(() -> {
                for (int i = 0; i < 3; i++) { // pressed again while the walk waits: a double tap, a run
                    game.keyPressed(-4);
                }
                // Released in the same event-thread call, so no frame passes between the taps.
                game.keyReleased(-4);
            });
            // The attack is only pressed once the run has begun.
            GameHarness.until(() -> hero.state != 0);
            GameHarness.display.callSerially(() -> {
                game.keyPressed(-5);
                game.keyReleased(-5);
            });
            // Stops when the hit lands, or when the hero has left states 2 and 8, which ends this
            // try.
            GameHarness.until(() -> m.nextEffect != hits || hero.state != 2 && hero.state != 8);
        }
        assertTrue("the dash does not hit", m.nextEffect != hits);
    }

    static FloatingItem restingDrop(int id) {
        for (FloatingItem f : game.battleManager.drops) {
            // Only a drop at rest (state 2) that holds an item counts. An id of -1 matches any
            // item.
            if (f != null && f.state == 2 && f.holdsItem == 1 && (id == -1 || f.item.itemId == id)) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void b_walkJumpAndCombo() throws Exception {
        toMap4();
        int scroll = game.worldMap.scrollX;
        hold(-4);
        GameHarness.until(() -> hero.state == 1 && game.worldMap.scrollX != scroll);
        release(-4);
        hold(-1);
        GameHarness.until(() -> hero.state == 3 && hero.heroSprite.getY() < 255);
        release(-1);
        hold(-5);
        GameHarness.until(() -> hero.state == 11);
        release(-5);
    }

    @Test
    public void c_killPaysExpAndItsDropIsPickedUp() throws Exception {
        // The expected total is taken before the kill pays.
        long exp = hero.stats.exp + monster.stats.exp;
        hero.stats.luck = 100; // every drop the kill can roll
        monster.stats.hp = 1; // the first hit kills
        // Puts the monster 100 px ahead of the hero.
        game.worldMap.scrollX = (monster.sprite.getX() - 100 - hero.heroSprite.getX() + 1920) % 1920;
        long end = System.currentTimeMillis() + 60000;
        while (!monster.dead && System.currentTimeMillis() < end) {
            // Beyond 20 px the hero walks closer. Otherwise it swings at the monster.
            if (monster.sprite != null && Math.abs(ahead(monster.sprite.getX())) > 20) {
                walkTo(monster.sprite.getX());
            } else {
                GameHarness.press(-5);
            }
        }
        assertTrue("the monster is not killed", monster.dead);
        assertEquals(exp, hero.stats.exp);

        GameHarness.until(() -> restingDrop(-1) != null);
        FloatingItem drop = restingDrop(-1);
        int id = drop.item.itemId;
        // Counted before the pick-up, so the check below sees exactly one more.
        int count = game.countItem(id);
        walkTo(drop.x);
        crouchUntil(() -> drop.state == 3);
        assertEquals(count + 1, game.countItem(id));
    }

    @Test
    public void d_gatheringYieldsMaterialButNotIntoAFullBag() throws Exception {
        game.battleManager.clearDrops(); // the kill's other drops swept away
        ChargeMeter spot = game.battleManager.sparks[0]; // map 4 has one to three
        int material = (Integer) GameHarness.field(spot, "type") == 1 ? 176 : 171;
        walkTo((Integer) GameHarness.field(spot, "x"));
        crouchUntil(() -> !(Boolean) GameHarness.field(spot, "visible"));
        GameHarness.until(() -> restingDrop(material) != null);
        FloatingItem drop = restingDrop(material);

        int free = -1;
        // Fills every empty slot. free ends as the last slot filled, which is emptied again below.
        for (int i = 0; i < hero.slotCount; i++) {
            if (hero.slots[i] == null) {
                hero.slots[i] = game.createItem(1, 1);
                free = i;
            }
        }
        walkTo(drop.x);
        hold(-2);
        // Down is held until the game shows its refusal as the ui's message.
        GameHarness.until(() -> "背包已满,无法拾取物品。".equals(GameHarness.field(game.ui, "message")));
        assertEquals(2, drop.state); // left on the ground
        assertEquals(0, game.countItem(material));

        // Down is still held, so freeing one slot lets the pick-up through without a new press.
        hero.slots[free] = null;
        GameHarness.until(() -> drop.state == 3);
        release(-2);
        assertEquals(1, game.countItem(material));
    }

    /** A drop of three onto a stack one short of its limit: the stack is filled, the rest takes a slot. */
    @Test
    public void da_aDropOfSeveralFillsThePartStackFirst() throws Exception {
        game.battleManager.clearDrops(); // the gathering may have dropped a second material
        for (int i = 0; i < hero.slotCount; i++) {
            hero.slots[i] = null;
        }
        // 19 + 3 fills this stack to 20, and the 2 left over take a new slot: 22 in all.
        hero.slots[0] = game.createItem(176, 19); // a material, 20 to a stack
        // 9 + 3 gives a stack of 10 plus 2 elsewhere: 12 in all.
        hero.slots[1] = game.createItem(262, 9); // a quest item (itemData kind 4), 10 to a stack
        for (int id : new int[] {176, 262}) {
            // Spawned at the hero's map position. spawnDrop returns the drop's index, and the
            // count is raised to 3 after spawning.
            FloatingItem drop = game.battleManager.drops[game.battleManager.spawnDrop(game.worldMap.scrollX + hero.heroSprite.getX(), hero.heroSprite.getY(), id, 1, 0)];
            drop.item.count = 3;
            GameHarness.until(() -> drop.state == 2);
            walkTo(drop.x);
            crouchUntil(() -> drop.state == 3);
        }
        assertEquals(22, game.countItem(176));
        assertEquals(20, hero.slots[0].count);
        assertEquals(12, game.countItem(262));
        assertEquals(10, hero.slots[1].count);
    }

    @Test
    public void e_pauseHoldsTheWorldAndStarResumes() throws Exception {
        hold(-4);
        GameHarness.until(() -> hero.state == 1);
        // hideNotify runs on the event thread, as the phone calls it when the game is hidden.
        GameHarness.display.callSerially(() -> game.hideNotify());
        GameHarness.until(() -> game.state == 100);
        int scroll = game.worldMap.scrollX;
        // Right is still held, yet the scroll must not move while paused.
        GameHarness.frames(5);
        assertEquals(scroll, game.worldMap.scrollX);
        // 5 does not resume play. Only * (key 42) does.
        GameHarness.press(-5);
        assertEquals(100, game.state);
        GameHarness.press(42);
        assertEquals(4, game.state);
        // The held key moves the hero again without a new press.
        GameHarness.until(() -> game.worldMap.scrollX != scroll);
        release(-4);
    }

    @Test
    public void f_lockedExitRefusesAndOpenExitLeadsToMap5() throws Exception {
        // WorldMap.moveFlags[4]: north-east (zone 1, to map 38) locked, east (zone 2, to map 5) open
        game.worldMap.scrollX = 260 - hero.heroSprite.getX();
        walkTo(360); // zone 1's marker
        GameHarness.frames(2);
        assertFalse(game.worldMap.nearPortal);
        // Up at a locked exit only jumps; the map stays 4.
        hold(-1);
        GameHarness.until(() -> hero.state == 3);
        release(-1);
        assertEquals(4, game.worldMap.currentMap);

        hold(-4); // on into zone 2's exit
        GameHarness.until(() -> game.worldMap.nearPortal);
        release(-4);
        hold(-1);
        GameHarness.until(() -> game.state == 3);
        // Released directly, without the helper's wait for hero.state 0.
        GameHarness.display.callSerially(() -> game.keyReleased(-1));
        GameHarness.until(() -> game.state == 4 && game.loadingPanel == null, 30);
        assertEquals(5, game.worldMap.currentMap);
    }

    /**
     * Map 47's boss: a dash for exactly its hp kills it and pays its experience once; dashed again
     * while it dies, it pays nothing more.
     */
    @Test
    public void g_bossDashedForExactlyItsHpDiesAndPaysOnce() throws Exception {
        game.loadingPanel = new TutorialPanel(game);
        game.loadingPanel.enter(2, 47);
        GameHarness.toField();
        for (Actor m : game.battleManager.monsters) { // the wave cleared: the boss comes
            if (m != null) {
                m.dead = true;
            }
        }
        // The boss arrives in state 200 at monsters[0] before play resumes in state 4.
        GameHarness.until(() -> game.state == 200 && game.battleManager.monsters[0] != null);
        GameHarness.until(() -> game.state == 4);
        Actor boss = game.battleManager.monsters[0];
        hero.stats.hp = 100000;
        LookupTables.speedIndex = 3; // the slowest ticks: the dash comes while the boss is in reach
        try {
            // The max keeps hp at least 1 when maxAttack is below 10. Example: maxAttack 85 gives
            // 8.
            boss.stats.hp = Math.max(1, hero.stats.maxAttack / 10); // the dash's damage
            long exp = hero.stats.exp + boss.stats.exp;
            dashThrough(boss);
            assertEquals("a hit for its hp does not kill", 3, boss.state);
            // The set is repeated in case the game thread writes the timer between the set and the
            // check.
            while (boss.timer >= 0) {
                boss.timer = -10000; // its dying held past one more run
            }
            assertEquals("the kill is not paid once", exp, hero.stats.exp);
            dashThrough(boss);
            assertEquals("the dying boss pays again", exp, hero.stats.exp);
            // A timer of 0 lets the dying end, so the boss is removed.
            boss.timer = 0;
            GameHarness.until(() -> boss.dead);
        } finally {
            // Restored even on failure, so later tests keep the fastest speed.
            LookupTables.speedIndex = 0;
        }
    }
}
