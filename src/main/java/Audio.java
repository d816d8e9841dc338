import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The in-game interface layer behind GameCanvas.ui: dialogue, toasts, yes/no boxes, the quest popup, the arena panel, the in-game menu (state 8)
 * and talking to NPCs. GameCanvas.paint and EventScript.update draw it over the field every
 * frame.
 */
final class Audio {
    /** The dialogue box shows while set; events clear it to pause for a cut-scene and set it to go on. */
    static boolean keyLatch;
    GameCanvas game;
    /** UI mode: 0 dialogue, 3 choice box, 2 menu (the world is frozen); any other draws nothing. */
    int state;
    /** Dialogue: the line shown, and true only on the key press that brought that line up. */
    int lineIndex;
    boolean lineAdvanced;
    private String[] lines;
    /** Frames the toast stays up (0: none). */
    int messageTimer;
    private String message;
    /** Highlighted button of a yes/no box: 0 yes, 1 no. */
    int yesNoCursor;
    /** Death menu: 1 the three rows, 2 the missing-stone notice; menuCursor[0] is the row. */
    int menuState;
    int[] menuCursor;
    /** Row of the choice box (mode 3) and its options. */
    int selected;
    String[] choices;
    /** The NPC being talked to; loadStage sets -1 when the talk starts a quest event instead. */
    int talkNpcId = -1;
    /** Skill icons by skill id, loaded by GameCanvas.drawHud. */
    Image[] skillIcons;
    /** In-game menu: the page shown (PAGES) and the state it returns to, 4 or 9. */
    int page;
    private int returnState;
    // The page's cursor and first bag row shown; the action list open on it and its row (-1: closed); item details shown
    private int pageRow, pageTop, actRow = -1;
    private int[] acts;
    private boolean detail;

    /**
     * These are indexed by the position of the code letter in "WG1234567".
     */
    private static final int[] COLORS = {0xFFFFFF, 4513058, 9809970, 5609431, 13196663, 10368461, 10678906, 65535, 13369548};
    private static int ink;

    Audio(GameCanvas game) {
        this.game = game;
        this.skillIcons = new Image[32];
        this.menuCursor = new int[4];
        // keyLatch is static, so a new UI starts with it off.
        keyLatch = false;
    }

    void startDialogue(String[] table, int line) {
        this.lines = table;
        this.lineIndex = line;
        this.lineAdvanced = false;
        this.state = 0;
        keyLatch = true;
    }

    /** Confirm (5 or OK) shows the next line; past the last one the dialogue is read. */
    void handleDialogueKey(int key) {
        // Clearing this on every key keeps lineAdvanced true only for the press that brought a
        // line up.
        this.lineAdvanced = false;
        if (this.lines == null || key != 53 && key != -5) {
            return;
        }
        if (this.lineIndex + 1 < this.lines.length) {
            this.lineIndex++;
            this.lineAdvanced = true;
            return;
        }
        this.lines = null;
        keyLatch = false;
        // lines and keyLatch are cleared first, so the box is gone when EventScript sees
        // dialogueStep.
        this.game.eventScript.dialogueStep = 1;
    }

    void drawDialogue() {
        if (this.lines == null) {
            return;
        }
        Vector v = wrap(this.lines[this.lineIndex], 208);
        box(6, 6, 228, v.size() * lineHeight() + 10);
        drawLines(v, 0xFFFFFF, 16, 11, 4);
    }

    /** A timed toast; a new one replaces the old. The tutorial calls it every frame for its hints. */
    void showMessage(String text) {
        this.message = text;
        this.messageTimer = 40;
    }

    void drawMessage() {
        // Each draw uses up one of the 40 frames that showMessage gives.
        this.messageTimer--;
        Vector v = wrap(this.message, 160);
        box(GameDraw.centerX - 86, 80, 172, v.size() * lineHeight() + 8);
        drawLines(v, 0xFFFFFF, GameDraw.centerX, 84, 1);
    }

    /**
     * A box drawn every frame while the caller wants it, which also takes the keys: the text
     * (align 1 centred, else left), then yes/no with yesNoCursor highlighted if yesNo is 1, else OK.
     */
    void showDialog(String text, int color, int align, int yesNo) {
        Vector v = wrap(text, 150);
        // The extra line height is the button row, and 24 is padding. For example, two lines at lh
        // 14 give h = 3 * 14 + 24 = 66, centred at centerY - 33.
        int lh = lineHeight(), h = (v.size() + 1) * lh + 24, x = GameDraw.centerX - 85, y = GameDraw.centerY - h / 2;
        box(x, y, 170, h);
        drawLines(v, color, align == 1 ? GameDraw.centerX : x + 10, y + 8, align);
        if (yesNo == 1) {
            button("\u662f", GameDraw.centerX - 40, y + h - lh - 8, this.yesNoCursor == 0); // yes
            button("\u5426", GameDraw.centerX + 40, y + h - lh - 8, this.yesNoCursor == 1); // no
        } else {
            button("\u786e\u8ba4", GameDraw.centerX, y + h - lh - 8, true); // OK
        }
    }

    void showText(String text, int color, int x, int y, int w, int anchor, int alpha) {
        // Any positive alpha draws at full opacity, and zero draws nothing.
        if (alpha > 0) {
            drawLines(wrap(text, w), color, x, y, anchor);
        }
    }

    static void drawSelector(int x, int y, int w, int h) {
        GameDraw.drawRectFrame(0xFFF792, x - 1, y - 1, w + 2, h + 2, 255);
        GameDraw.drawRectFrame(0xDCB342, x, y, w, h, 255);
    }

    /**
     * The quest popup (kind 1 offered, 2 done), every frame while EventScript.questPopup is
     * set. The goals go through drawWrappedText, whose scroll fields the popup keys move.
     */
    void drawQuestPopup(int quest, int kind) {
        Cell c = this.game.eventScript.quests[quest];
        int x = GameDraw.centerX - 85, y = GameDraw.centerY - 70;
        box(x, y, 170, 140);
        GameDraw.drawAlignedText("\u4efb\u52a1 " + quest + (kind == 2 ? " \u5b8c\u6210" : ""), 0xFFF792, GameDraw.centerX, y + 6, 17, 255); // quest n (done)
        StringBuffer goals = new StringBuffer();
        goal(goals, c.type, c.keyA, c.progressA, c.targetA);
        goal(goals, c.type, c.keyB, c.progressB, c.targetB);
        goal(goals, c.type, c.keyC, c.progressC, c.targetC);
        // The clip keeps scrolled goals inside the popup.
        GameDraw.setClipRect(x + 4, y + 26, 162, 108);
        GameDraw.drawWrappedText(goals.toString(), 0xFFFFFF, x + 10, y + 26, 150, 108, lineHeight(), 0);
        GameDraw.resetClip();
    }

    // "name count//target" for a monster kind (type 1) or an item (type 2); key 0 is no goal
    private static void goal(StringBuffer b, int type, int key, int progress, int target) {
        if (key == 0) {
            return;
        }
        // For type 1, keys above 100 are bosses, indexed by key - 100.
        String name = type != 1 ? DialogueScripts.itemNames[key]
                : key > 100 ? DialogueScripts.bossNames[key - 100] : DialogueScripts.monsterNames[key];
        // "//" draws as one slash, so a goal reads as count/target.
        b.append("/G").append(name).append(" /W").append(progress).append("//").append(target).append("/L");
    }

    /** The arena's panel after a cleared level: continue, or leave with the keys won. */
    void drawArenaPanel(int offset) {
        int y = GameDraw.centerY - 40 + offset, lh = lineHeight();
        // In mode 1 the keys come from GameDraw.sumTo of the level; otherwise they equal the
        // level.
        int keys = BattleManager.battleMode == 1 ? GameDraw.sumTo(BattleManager.sportLevel) : BattleManager.sportLevel;
        box(GameDraw.centerX - 90, y, 180, 116);
        GameDraw.drawAlignedText("\u7ade\u6280\u573a", 0xFFF792, GameDraw.centerX, y + 6, 17, 255); // arena
        GameDraw.drawAlignedText("\u7b49\u7ea7 " + BattleManager.sportLevel, 0xFFFFFF, GameDraw.centerX, y + 12 + lh, 17, 255); // level
        GameDraw.drawAlignedText("\u94a5\u5319 x" + keys, 0xFFFFFF, GameDraw.centerX, y + 16 + 2 * lh, 17, 255); // keys
        // beside GameCanvas's pointer at centerX - 66 + 86 * choice
        GameDraw.drawAlignedText("\u7ee7\u7eed", 0xFFFFFF, GameDraw.centerX - 44, GameDraw.centerY + 50 + offset, 20, 255); // continue
        GameDraw.drawAlignedText("\u8fd4\u56de", 0xFFFFFF, GameDraw.centerX + 42, GameDraw.centerY + 50 + offset, 20, 255); // leave
    }

    /** Talk to an NPC: its quest event first; otherwise its own screen. */
    void talkTo(int npcId) {
        this.talkNpcId = npcId;
        // talkNpcId is set before the check so that starting a quest event can clear it. The NPC's
        // own screen then stays shut.
        this.game.eventScript.checkMatch(npcId, true);
        if (this.talkNpcId != -1) {
            openNpc(npcId);
        }
    }

    /** The NPC's own services in state 8: a choice box (mode 3), then lists (mode 2). */
    void openNpc(int npcId) {
        String[] c;
        switch (npcId) {
            case 15: // arena manager: easy, hard, buy key, exchange
                c = new String[] {"\u7b80\u5355\u6a21\u5f0f", "\u56f0\u96be\u6a21\u5f0f", "\u8d2d\u4e70\u94a5\u5319", "\u5151\u6362"};
                break;
            case 22: // weapon dealer
            case 3: // grocer: buy, sell
                c = new String[] {"\u8d2d\u4e70", "\u51fa\u552e"};
                break;
            case 2: // blacksmith: refine, socket
                c = new String[] {"\u5f3a\u5316", "\u9576\u5d4c"};
                break;
            case 7: // repairer
                c = new String[] {"\u4fee\u7406"};
                break;
            case 16: // rest
                c = new String[] {"\u4f11\u606f"};
                break;
            case 14: // travelling merchant: exp boost, drop boost, soul stone, set boxes 241-245, bag space
                c = new String[] {"\u7ecf\u9a8c\u52a0\u6210", "\u6389\u843d\u52a0\u6210", DialogueScripts.itemNames[248],
                        DialogueScripts.itemNames[241], DialogueScripts.itemNames[242], DialogueScripts.itemNames[243],
                        DialogueScripts.itemNames[244], DialogueScripts.itemNames[245], "\u80cc\u5305\u7a7a\u95f4"};
                break;
            default:
                return;
        }
        // returnState is saved before state 8, so close goes back to where the talk began. A
        // nonzero npc makes the menu draw and key code serve the lists.
        this.npc = npcId;
        this.returnState = this.game.state;
        this.game.state = 8;
        this.state = 3;
        this.choices = c;
        this.selected = 0;
    }

    // NPC services
    // The NPC served (-1: none), the list open (a LIST_ value), its items with the bag slot behind
    // each (-1: worn or the shop's own), the cursor, and the gear picked for a socket.
    int npc = -1;
    private int list;
    private ActorState[] goods = new ActorState[277];
    private int[] goodsSlot = new int[277];
    private int goodsCount;
    private int cursor;
    private ActorState socketed;
    private static final int LIST_BUY = 0, LIST_SELL = 1, LIST_REFINE = 2, LIST_SOCKET = 3, LIST_GEM = 4, LIST_REPAIR = 5, LIST_EXCHANGE = 6;
    // buy, sell, refine, socket, gem, repair, exchange
    private static final String[] LIST_TITLES = {"\u8d2d\u4e70", "\u51fa\u552e", "\u5f3a\u5316", "\u9576\u5d4c", "\u5b9d\u77f3", "\u4fee\u7406", "\u5151\u6362"};
    /** Arena fee, keys for the next key, boost length (ms), bag space bought. */
    static final int ARENA_FEE = 100, KEYS_PER_KEY = 10, BOOST_TIME = 3600000, BAG_STEP = 24;

    private void closeNpc() {
        this.npc = -1;
        this.choices = null;
        close();
    }

    // Keys of an NPC's choice box: 2/8 move, 5 picks, the right soft key leaves
    void handleChoiceKey(int key) {
        if (key == -7) {
            closeNpc();
        } else if (key == 50 || key == -1) {
            // Adding length - 1 instead of subtracting 1 keeps the remainder positive, so going up
            // from row 0 wraps to the last row.
            this.selected = (this.selected + this.choices.length - 1) % this.choices.length;
        } else if (key == 56 || key == -2) {
            this.selected = (this.selected + 1) % this.choices.length;
        } else if (key == 53 || key == -5) {
            int c = this.selected;
            switch (this.npc) {
                case 15:
                    if (c < 2) {
                        enterArena(c);
                    } else if (c == 2) {
                        buy(231);
                    } else {
                        openList(LIST_EXCHANGE);
                    }
                    break;
                case 22:
                case 3:
                    openList(c == 0 ? LIST_BUY : LIST_SELL);
                    break;
                case 2:
                    openList(c == 0 ? LIST_REFINE : LIST_SOCKET);
                    break;
                case 7:
                    openList(LIST_REPAIR);
                    break;
                case 16:
                    // Rest refills life at no cost and sets restBonusTimer.
                    this.game.player.stats.hp = this.game.player.stats.maxHp;
                    this.game.player.restBonusTimer = 6000;
                    closeNpc();
                    break;
                case 14:
                    merchant(c);
                    break;
            }
        }
    }

    // Easy (0) or hard (1) mode, for the fee; the wave mode of TutorialPanel does the rest
    private void enterArena(int mode) {
        Hero p = this.game.player;
        if (p.coins < ARENA_FEE) {
            showMessage("\u91d1\u5e01\u4e0d\u8db3"); // not enough gold
            return;
        }
        // The fee is taken before the arena loads. closeNpc puts game.state back first.
        p.coins -= ARENA_FEE;
        BattleManager.battleMode = mode;
        BattleManager.arenaScore = 0;
        closeNpc();
        this.game.loadingPanel = new TutorialPanel(this.game);
        this.game.loadingPanel.enter(3, 1);
    }

    private void buy(int id) {
        Hero p = this.game.player;
        if (p.coins < this.game.itemData[id][0]) {
            showMessage("\u91d1\u5e01\u4e0d\u8db3"); // not enough gold
        } else if (this.game.hasRoom(id, 1) == 0) {
            showMessage("\u7a7a\u95f4\u4e0d\u8db3"); // not enough space
        } else {
            p.coins -= this.game.itemData[id][0];
            this.game.storeItem(id, 1, 0);
            showMessage("\u8d2d\u4e70\u6210\u529f"); // bought
        }
    }

    // The travelling merchant's goods go through the billing service; a purchase forces a save
    private void merchant(int c) {
        Hero p = this.game.player;
        // The row maps to an item id: 2 is the soul stone 248, and rows 3 to 7 are the set boxes
        // 241 to 245 (row 3 gives 241). For rows 0, 1 and 8 the id is not used.
        int id = c == 2 ? 248 : c + 238;
        // The room and bag-limit checks come before Billing.pay, so nothing is charged when the
        // goods could not be delivered.
        if (c > 1 && c < 8 && this.game.hasRoom(id, 1) == 0) {
            showMessage("\u7a7a\u95f4\u4e0d\u8db3"); // not enough space
            return;
        }
        if (c == 8 && p.slotCount + BAG_STEP > p.slots.length) {
            showMessage("\u5df2\u8fbe\u4e0a\u9650"); // at the limit
            return;
        }
        // When pay returns false, the purchase gives nothing and nothing is saved.
        if (!Billing.pay(c)) {
            showMessage("\u672a\u4ed8\u6b3e"); // not paid
            return;
        }
        // a boost counts from playTimeStart as the HUD and saveGame read it; a running one is extended
        long now = System.currentTimeMillis() - this.game.playTimeStart;
        if (c == 0) {
            // A boost is stored as an end time in ms counted from playTimeStart. A nonzero value
            // gets another hour on top. For example, an end of 5,000,000 becomes 8,600,000; with
            // no boost, the end becomes now + 3,600,000.
            p.stats.expBoost = (p.stats.expBoost != 0L ? p.stats.expBoost : now) + BOOST_TIME;
        } else if (c == 1) {
            p.stats.dropBoostTime = (p.stats.dropBoostTime != 0L ? p.stats.dropBoostTime : now) + BOOST_TIME;
        } else if (c == 8) {
            p.slotCount += BAG_STEP;
        } else {
            this.game.storeItem(id, 1, 0);
        }
        // Every paid purchase is saved at once.
        this.game.saveGame();
        showMessage("\u8d2d\u4e70\u6210\u529f"); // bought
    }

    // Fills the list: a shop's goods, or the worn gear and the bag items the service takes
    private void openList(int kind) {
        Hero p = this.game.player;
        // The cursor is kept only when the same list is refilled while a list is showing, for
        // example after a sale. Any other opening starts at the top.
        if (kind != this.list || this.state != 2) {
            this.cursor = 0;
        }
        this.list = kind;
        this.goodsCount = 0;
        if (kind == LIST_BUY) {
            // the weapon dealer sells the priced equipment, the grocer the priced consumables and
            // specials but the arena's key
            for (int id = 1; id < this.game.itemData.length; id++) {
                int k = this.game.itemData[id][2];
                // itemData[id][0] is the price and itemData[id][2] the kind. NPC 22 gets kind 2,
                // and the grocer kinds 1 and 3 except 231, which only the arena manager's third
                // row sells.
                if (this.game.itemData[id][0] > 0 && (this.npc == 22 ? k == 2 : (k == 1 || k == 3) && id != 231)) {
                    addGoods(this.game.createItem(id, 1), -1);
                }
            }
        } else if (kind == LIST_EXCHANGE) {
            // keys 232-235 for lower keys, boxes 236-240 for a key of their level
            for (int id = 232; id <= 240; id++) {
                addGoods(this.game.createItem(id, 1), -1);
            }
        } else {
            if (kind == LIST_REFINE || kind == LIST_SOCKET || kind == LIST_REPAIR) {
                // Worn gear is listed with slot -1, and only for refine, socket and repair. The
                // sell and gem lists, whose pick removes from a bag slot, hold bag items only.
                ActorState[] worn = {p.weaponItem, p.offhandItem, p.helmetItem, p.armorItem, p.legsItem, p.accessoryItem};
                for (int i = 0; i < worn.length; i++) {
                    if (worn[i] != null && takes(kind, worn[i])) {
                        addGoods(worn[i], -1);
                    }
                }
            }
            for (int i = 0; i < p.slotCount; i++) {
                if (p.slots[i] != null && takes(kind, p.slots[i])) {
                    addGoods(p.slots[i], i);
                }
            }
        }
        // This keeps the cursor within 0 to goodsCount - 1, or at 0 when the list is empty. The
        // key and draw code then test cursor >= goodsCount before reading goods.
        this.cursor = GameDraw.max(0, GameDraw.min(this.cursor, this.goodsCount - 1));
        this.state = 2;
    }

    private void addGoods(ActorState item, int slot) {
        // There is no bound check here. A list must never hold more than the 277 entries of goods
        // and goodsSlot.
        this.goods[this.goodsCount] = item;
        this.goodsSlot[this.goodsCount++] = slot;
    }

    // Which items a service takes: refine the kinds that show a refine level, sockets where one
    // is empty, gems 191-215, repair worn bows and shields
    private boolean takes(int kind, ActorState item) {
        switch (kind) {
            case LIST_SELL:
                return this.game.getItemValue(item, 1) > 0;
            case LIST_REFINE:
                return item.category > 0 && item.category <= 10 && item.category != 7;
            case LIST_SOCKET:
                return item.category > 0 && (item.sockets[0] == 0 || item.sockets[1] == 0);
            case LIST_GEM:
                return item.itemId >= 191 && item.itemId <= 215;
            default:
                // This default covers repair. Buy and exchange lists never call takes.
                return (item.category == 7 || item.category == 8) && item.durability < item.maxDurability;
        }
    }

    // Keys of a service list: 2468 move in the grid, 5 picks, the right soft key goes back
    private void npcListKey(int key) {
        // Going back from the gem list returns to the socket list. From the others it returns to
        // the NPC's choice box, with npc still set.
        if (key == -7) {
            if (this.list == LIST_GEM) {
                openList(LIST_SOCKET);
            } else {
                this.state = 3;
            }
            return;
        }
        // The service grid is six wide, so up and down move by six. A move that would leave the
        // list is ignored, with no wrap.
        int move = key == 52 || key == -3 ? -1 : key == 54 || key == -4 ? 1 : key == 50 || key == -1 ? -6 : key == 56 || key == -2 ? 6 : 0;
        if (move != 0) {
            if (this.cursor + move >= 0 && this.cursor + move < this.goodsCount) {
                this.cursor += move;
            }
            return;
        }
        if (key != 53 && key != -5 || this.cursor >= this.goodsCount) {
            return;
        }
        Hero p = this.game.player;
        ActorState item = this.goods[this.cursor];
        int slot = this.goodsSlot[this.cursor];
        switch (this.list) {
            case LIST_BUY:
                buy(item.itemId);
                break;
            case LIST_SELL:
                // The sale price is added and then capped at maxCoins. Anything over the cap is
                // lost, and the item is still removed.
                p.coins = GameDraw.min(p.coins + this.game.getItemValue(item, 1), p.maxCoins);
                this.game.removeOneFromSlot(slot, 1);
                break;
            case LIST_EXCHANGE: {
                // A key below 236 costs ten of the key one id lower. A box from 236 to 240 costs
                // one key five ids lower. For example, 233 costs ten 232, and 238 costs one 233.
                int key2 = item.itemId < 236 ? item.itemId - 1 : item.itemId - 5, n = item.itemId < 236 ? KEYS_PER_KEY : 1;
                if (this.game.countItem(key2) < n) {
                    showMessage("\u94a5\u5319\u4e0d\u8db3"); // not enough keys
                } else if (this.game.hasRoom(item.itemId, 1) == 0) {
                    showMessage("\u7a7a\u95f4\u4e0d\u8db3"); // not enough space
                } else {
                    this.game.consumeItem(key2, n);
                    this.game.storeItem(item.itemId, 1, 0);
                }
                break;
            }
            case LIST_REFINE:
                // The refining stone is checked and used up before the level rises. The return
                // leaves the list as it was.
                if (this.game.countItem(246) == 0) {
                    showMessage("\u6ca1\u6709\u5f3a\u5316\u77f3"); // no refining stone
                    return;
                }
                this.game.consumeItem(246, 1);
                item.refineLevel++;
                this.game.drawStatus();
                this.game.saveGame();
                break;
            case LIST_SOCKET:
                // The gear is remembered and the gem list opens. The return skips the refill at
                // the end, which would reopen the socket list.
                this.socketed = item;
                openList(LIST_GEM);
                return;
            case LIST_GEM:
                // The gem goes into the first empty socket as itemId - 190. Gem 191 is stored as 1
                // and gem 215 as 25, so 0 still means an empty socket.
                this.socketed.sockets[this.socketed.sockets[0] == 0 ? 0 : 1] = (byte) (item.itemId - 190);
                this.game.removeOneFromSlot(slot, 1);
                this.game.drawStatus();
                this.game.saveGame();
                // The socket list is refilled after the gem is set, so gear with both sockets full
                // drops out of it.
                openList(LIST_SOCKET);
                return;
            case LIST_REPAIR:
                // Repair costs one coin per missing durability point. For example, 40 of 100 costs
                // 60.
                if (p.coins < item.maxDurability - item.durability) {
                    showMessage("\u91d1\u5e01\u4e0d\u8db3"); // not enough gold
                    return;
                }
                p.coins -= item.maxDurability - item.durability;
                item.durability = item.maxDurability;
                break;
        }
        // The list is refilled after each action, so sold, used and repaired items drop out and
        // the cursor is clamped again.
        openList(this.list);
    }

    // A service list: the bag grid with its title, the cursor, the item's name and its price
    private void drawNpcList() {
        // The page is the first grid row shown, kept so the cursor's row is among the four drawn.
        // For example, cursor 30 is row 5, which gives page 2 and rows 2 to 5.
        int x = GameDraw.centerX - 120, y = GameDraw.centerY - 160, page = GameDraw.max(0, this.cursor / 6 - 3);
        this.game.drawItemGrid(this.goods, this.goodsCount, page);
        GameDraw.drawAlignedText(LIST_TITLES[this.list], 0xFFF792, x + 80, y + 58, 17, 255);
        if (this.cursor >= this.goodsCount) {
            return;
        }
        int i = this.cursor - page * 6;
        drawSelector(x + 52 + i % 6 * 22, y + 100 + i / 6 * 22, 20, 20);
        ActorState item = this.goods[this.cursor];
        GameDraw.drawAlignedText(this.game.getItemName(item), 0xFFFFFF, x + 120, y + 196, 17, 255);
        String cost = null;
        if (this.list == LIST_BUY) {
            cost = "\u4ef7\u683c " + this.game.itemData[item.itemId][0]; // price
        } else if (this.list == LIST_SELL) {
            cost = "\u4ef7\u683c " + this.game.getItemValue(item, 1);
        } else if (this.list == LIST_REPAIR) {
            cost = "\u4ef7\u683c " + (item.maxDurability - item.durability);
        } else if (this.list == LIST_REFINE) {
            cost = DialogueScripts.itemNames[246] + " x" + this.game.countItem(246);
        } else if (this.list == LIST_EXCHANGE) {
            cost = DialogueScripts.itemNames[item.itemId < 236 ? item.itemId - 1 : item.itemId - 5] + " x" + (item.itemId < 236 ? KEYS_PER_KEY : 1);
        }
        if (cost != null) {
            GameDraw.drawAlignedText(cost, 0xFFFFFF, x + 120, y + 196 + lineHeight(), 17, 255);
        }
    }

    void openMenu() {
        this.returnState = this.game.state;
        this.game.state = 8;
        this.state = 2;
        openPage(0);
    }

    private void close() {
        // The game goes back to the state saved on opening.
        this.game.state = this.returnState;
        this.state = 0;
        this.lines = null;
    }

    /** The in-game menu (mode 2): the tabs, the page, and the action list open on it. */
    void drawMenu() {
        // While an NPC is served, the service list replaces the menu pages. handleListKey routes
        // to it the same way.
        if (this.npc != -1) {
            drawNpcList();
            return;
        }
        int x = GameDraw.centerX - 116;
        box(x, 2, 232, GameDraw.screenHeight - 30);
        for (int i = 0; i < PAGES.length; i++) {
            GameDraw.drawAlignedText(PAGES[i], i == this.page ? 0xFFF792 : 0x999999, x + 17 + i * 33, 6, 17, 255);
        }
        drawSelector(x + 3 + this.page * 33, 4, 28, lineHeight() + 2);
        switch (this.page) {
            case 0:
                drawBag();
                break;
            case 1:
                drawGear();
                break;
            case 2:
                drawStats();
                break;
            case 3:
                drawSkills();
                break;
            case 4:
                drawMap();
                break;
            case 5:
                drawQuests();
                break;
            default:
                row("\u4fdd\u5b58\u6e38\u620f", 0xFFFFFF, 0, true); // save the game
        }
        if (this.actRow >= 0) {
            int lh = lineHeight() + 4, y = GameDraw.centerY - 60;
            box(GameDraw.centerX + 36, y - 4, 76, this.acts.length * lh + 8);
            for (int i = 0; i < this.acts.length; i++) {
                GameDraw.drawAlignedText(ACTS[this.acts[i]], i == this.actRow ? 0xFFF792 : 0xFFFFFF, GameDraw.centerX + 74, y + i * lh + 2, 17, 255);
            }
            drawSelector(GameDraw.centerX + 40, y + this.actRow * lh, 68, lh);
        }
    }

    /** Menu keys (MenuScreen's help): 1/3 tabs, arrows and 2/4/6/8 the cursor, 5 or OK confirm, right soft key back. */
    void handleListKey(int key) {
        if (this.npc != -1) {
            npcListKey(key);
            return;
        }
        int move = key == 52 || key == -3 ? -1 : key == 54 || key == -4 ? 1 : key == 50 || key == -1 ? -2 : key == 56 || key == -2 ? 2 : 0;
        boolean ok = key == 53 || key == -5;
        // While details are shown, any key only closes them.
        if (this.detail) {
            this.detail = false;
        } else if (this.actRow >= 0) {
            if (key == -7) {
                this.actRow = -1;
            } else if (move == -2 || move == 2) {
                // Up and down turn into ±1 and wrap round the action list.
                this.actRow = (this.actRow + this.acts.length + move / 2) % this.acts.length;
            } else if (ok) {
                act(this.acts[this.actRow]);
            }
        } else if (key == -7) {
            close();
        } else if (key == 49 || key == 51) {
            // Key 1 adds PAGES.length - 1, which steps back one tab; key 3 steps forward. Both
            // wrap over the seven pages.
            openPage((this.page + (key == 49 ? PAGES.length - 1 : 1)) % PAGES.length);
        } else if (move != 0) {
            moveRow(move);
        } else if (ok) {
            confirm();
        }
    }

    // In-game menu pages
    // bag, gear, status, skills, map, quests (the sixth, as a loading tip says), save
    private static final String[] PAGES = {"\u80cc\u5305", "\u88c5\u5907", "\u5c5e\u6027", "\u6280\u80fd", "\u5730\u56fe", "\u4efb\u52a1", "\u4fdd\u5b58"};
    // actions by code: use, equip, open, left hotkey, right hotkey, details, sort, learn
    private static final String[] ACTS = {"\u4f7f\u7528", "\u88c5\u5907", "\u6253\u5f00", "\u5feb\u6377\u952e*", "\u5feb\u6377\u952e#", "\u8be6\u7ec6", "\u6574\u7406", "\u5b66\u4e60"};
    // worn slots: weapon, offhand, helmet, armour, legs, accessory
    private static final String[] GEAR = {"\u6b66\u5668", "\u526f\u624b", "\u5934\u76d4", "\u76d4\u7532", "\u62a4\u817f", "\u9970\u54c1"};
    // the four attributes as MenuScreen's help names them: endurance, strength, toughness, focus
    private static final String[] ATTRS = {"\u8010\u529b", "\u529b\u91cf", "\u575a\u97e7", "\u96c6\u4e2d"};
    // skill trees (MenuScreen's help): one-handed 0-9, two-handed 10-19, special 20-31
    private static final String[] TREES = {"\u5355\u624b", "\u53cc\u624b", "\u7279\u6b8a"};
    /**
     * The final 32 ends the last tree, so TREE_START[t + 1] always bounds tree t.
     */
    private static final int[] TREE_START = {0, 10, 20, 32};
    // Highest skill levels: 1 for the skills read only as learned or not (rage specials 2/3 and
    // 12/13, buffs 6/9/19/31, double jump 22), else 5, where gathering (23) becomes certain
    private static final byte[] SKILL_MAX = {5, 5, 1, 1, 5, 5, 1, 5, 5, 1, 5, 5, 1, 1, 5, 5, 5, 5, 5, 1, 5, 5, 1, 5, 5, 5, 5, 5, 5, 5, 5, 1};
    // quest types: talk, kill, collect, story
    private static final String[] QUEST_TYPES = {"\u5bf9\u8bdd", "\u8ba8\u4f10", "\u6536\u96c6", "\u5267\u60c5"};
    /**
     * This stands in for empty bag slots, so the grid keeps one cell per slot.
     */
    private static final ActorState NO_ITEM = new ActorState();

    private void openPage(int p) {
        this.page = p;
        this.pageRow = 0;
        this.pageTop = 0;
        this.actRow = -1;
        this.detail = false;
        // the HUD's level-up markers go once the points are seen
        if (p == 2) {
            this.game.player.newStatPoints = false;
        } else if (p == 3) {
            this.game.player.newSkillPoints = false;
        } else if (p == 4) {
            // the map's cursor starts on the map the hero is in
            for (int i = 0; i < 375; i++) {
                // 375 is the 15 by 25 grid, and pageRow is the cell index. When the hero's map is
                // not in the grid, the cursor stays on cell 0.
                if (WorldMap.tileGrid[i / 25][i % 25] == this.game.worldMap.currentMap) {
                    this.pageRow = i;
                    break;
                }
            }
        }
    }

    // Cursor moves (-1 left, 1 right, -2 up, 2 down) within the page
    private void moveRow(int move) {
        int r = this.pageRow, n;
        if (this.page == 0) {
            n = this.game.player.slotCount;
            // The bag grid is six wide: left and right move one slot, up and down move six (move *
            // 3).
            r += move == -1 || move == 1 ? move : move * 3;
        } else if (this.page == 3) {
            int t = r < 10 ? 0 : r < 20 ? 1 : 2;
            n = 32;
            if (move == -2 || move == 2) {
                r += move / 2;
                // Up and down never leave the current tree. At its ends the row stays put.
                r = r < TREE_START[t] || r >= TREE_START[t + 1] ? this.pageRow : r;
            } else if (t + move >= 0 && t + move < 3) {
                // Left and right keep the offset within the tree and clamp to the last skill of
                // the target tree. For example, 25 goes to 15, and 31 goes left to 19.
                r = GameDraw.min(TREE_START[t + move] + r - TREE_START[t], TREE_START[t + move + 1] - 1);
            }
        } else if (this.page == 4) {
            n = 375;
            // Left and right stop at the ends of a map row. Up and down move by 25, one grid row,
            // since move * 25 / 2 is ±25.
            r += move == -1 || move == 1 ? (r % 25 + move < 0 || r % 25 + move > 24 ? 0 : move) : move * 25 / 2;
        } else {
            // The row counts are six worn slots, four attributes, the active quests, and one save
            // row.
            n = this.page == 1 ? 6 : this.page == 2 ? 4 : this.page == 5 ? quests() : 1;
            r += move == -2 || move == 2 ? move / 2 : 0;
        }
        // A move out of 0 to n - 1 is ignored, so the cursor never wraps.
        if (r >= 0 && r < n) {
            this.pageRow = r;
        }
        // the bag grid shows four rows
        this.pageTop = GameDraw.max(GameDraw.min(this.pageTop, this.pageRow / 6), this.pageRow / 6 - 3);
    }

    private void confirm() {
        Hero p = this.game.player;
        int[] a = new int[4];
        int n = 0;
        if (this.page == 0) {
            ActorState item = p.slots[this.pageRow];
            if (item != null && item.category > 0 && item.category <= 12) {
                a[n++] = 1;
                a[n++] = 5;
            } else if (item != null && item.itemId >= 236 && item.itemId <= 240) {
                a[n++] = 2;
            } else if (item != null && (this.game.itemData[item.itemId][2] == 1 || this.game.itemData[item.itemId][2] == 3 && (item.itemId < 231 || item.itemId > 235))) {
                // consumables, and the specials useItemCode acts on (set boxes, town scroll)
                a[n++] = 0;
                a[n++] = 3;
                a[n++] = 4;
            }
            // Sort is always offered, so the bag's action list is never empty, even on an empty
            // slot.
            a[n++] = 6;
        } else if (this.page == 1) {
            takeOff();
        } else if (this.page == 2) {
            // Each confirm moves one point into the attribute under the cursor.
            if (p.stats.points > 0) {
                p.stats.points--;
                attribute(this.pageRow, 1);
                this.game.drawStatus();
            }
        } else if (this.page == 3) {
            int id = this.pageRow;
            if (p.stats.skillPoints > 0 && p.skillLevels[id] < SKILL_MAX[id]) {
                a[n++] = 7;
            }
            // only the four buffs act from a hotkey (Hero.onKey)
            if (p.skillLevels[id] != 0 && (id == 6 || id == 9 || id == 19 || id == 31)) {
                a[n++] = 3;
                a[n++] = 4;
            }
        } else if (this.page == 5) {
            // the quest popup over the menu; GameCanvas closes it on 5 or the right soft key
            int q = this.game.activeQuests[this.pageRow];
            if (q != -1) {
                EventScript.popupQuest = (byte) q;
                EventScript.questPopup = (byte) (this.game.eventScript.quests[q].state == 2 ? 2 : 1);
                GameDraw.scrollLine = 0;
            }
        } else if (this.page == 6) {
            this.game.saveGame();
            showMessage("\u4fdd\u5b58\u5b8c\u6210"); // saved
        }
        // Pages that act at once (gear, status, quests, save) leave n at 0 and open no list.
        if (n > 0) {
            this.acts = new int[n];
            System.arraycopy(a, 0, this.acts, 0, n);
            this.actRow = 0;
        }
    }

    // Runs an action of the list on the bag slot or the skill under the cursor
    private void act(int code) {
        Hero p = this.game.player;
        int i = this.pageRow;
        ActorState item = p.slots[i];
        this.actRow = -1;
        switch (code) {
            case 0:
                this.game.useItem(i, 1);
                // the town scroll leaves for the city
                if (this.game.state != 8) {
                    this.state = 0;
                }
                break;
            case 1: {
                int s = item.category;
                // Category picks the worn slot: up to 6 gives 4, 7 and 8 give 5, 9 gives 0, 10
                // gives 2, 11 gives 3, and any other gives 1.
                this.game.equipItem(item, s <= 6 ? 4 : s <= 8 ? 5 : s == 9 ? 0 : s == 10 ? 2 : s == 11 ? 3 : 1);
                this.game.drawStatus();
                break;
            }
            case 2:
                // a box opens with a key of its level, boxes 236-240 and keys 231-235
                if (this.game.countItem(item.itemId - 5) == 0) {
                    showMessage("\u6ca1\u6709\u94a5\u5319"); // no key
                    break;
                }
                // The key is used up and the box slot emptied before the random item is added.
                this.game.consumeItem(item.itemId - 5, 1);
                this.game.clearSlot(i);
                this.game.addToInventory(this.game.createRandomItem(item.itemId));
                break;
            case 3:
            case 4:
                // the set in use, * on the left and # on the right; skills are 1000 + id
                p.hotkeys[p.hotkeyIndex][code - 3] = this.page == 0 ? i : 1000 + i;
                break;
            case 5:
                this.detail = true;
                break;
            case 6:
                this.game.sortEquipItems(p.slots, p.slotCount);
                // Sorting moves items under the cursor, so the page goes back to the top.
                this.pageRow = this.pageTop = 0;
                break;
            default:
                // confirm offers "learn" only with a skill point left and the level below
                // SKILL_MAX.
                p.skillLevels[i]++;
                p.stats.skillPoints--;
                this.game.drawStatus();
        }
    }

    // Adds to an attribute and returns it: endurance, strength, toughness, focus, which
    // GameCanvas.computeStats turns into life, attack, speed and defense
    private int attribute(int i, int add) {
        Stats s = this.game.player.stats;
        switch (i) {
            case 0:
                return s.strength += add;
            case 1:
                return s.attack += add;
            case 2:
                return s.agility += add;
            default:
                return s.defense += add;
        }
    }

    private ActorState worn(int i) {
        Hero p = this.game.player;
        // This order matches GEAR and the cases of takeOff.
        ActorState[] w = {p.weaponItem, p.offhandItem, p.helmetItem, p.armorItem, p.legsItem, p.accessoryItem};
        return w[i];
    }

    // Takes the worn piece under the cursor back into the bag
    private void takeOff() {
        Hero p = this.game.player;
        ActorState item = worn(this.pageRow);
        if (item == null) {
            return;
        }
        // Room is checked before the worn piece is cleared. A full bag leaves it worn.
        if (this.game.findEmptySlot(item) == -1) {
            showMessage("\u7a7a\u95f4\u4e0d\u8db3"); // not enough space
            return;
        }
        switch (this.pageRow) {
            case 0:
                p.weaponItem = null;
                break;
            case 1:
                p.offhandItem = null;
                break;
            case 2:
                p.helmetItem = null;
                break;
            case 3:
                p.armorItem = null;
                break;
            case 4:
                p.legsItem = null;
                break;
            default:
                p.accessoryItem = null;
        }
        this.game.refreshAvatar(p.weaponItem, p.offhandItem, p.helmetItem, p.armorItem, p.legsItem);
        this.game.drawStatus();
    }

    // One list row of the plain pages, from y 34 every 20 pixels, with the cursor
    private void row(String text, int color, int i, boolean left) {
        int y = 34 + i * 20;
        GameDraw.drawAlignedText(text, color, left ? GameDraw.centerX - 96 : GameDraw.centerX, y, left ? 20 : 17, 255);
        if (i == this.pageRow) {
            drawSelector(GameDraw.centerX - 104, y - 2, 208, lineHeight() + 2);
        }
    }

    // The bag: the grid over the slots (empty ones as blank items), the item's name and description
    private void drawBag() {
        Hero p = this.game.player;
        ActorState[] grid = new ActorState[p.slotCount];
        for (int i = 0; i < grid.length; i++) {
            grid[i] = p.slots[i] != null ? p.slots[i] : NO_ITEM;
        }
        int x = GameDraw.centerX - 120, y = GameDraw.centerY - 160, i = this.pageRow - this.pageTop * 6;
        this.game.drawItemGrid(grid, grid.length, this.pageTop);
        GameDraw.drawAlignedText(PAGES[0], 0xFFF792, x + 80, y + 58, 17, 255);
        drawSelector(x + 52 + i % 6 * 22, y + 100 + i / 6 * 22, 20, 20);
        ActorState item = p.slots[this.pageRow];
        if (item != null) {
            GameDraw.drawAlignedText(this.game.getItemName(item), GameDraw.paletteColor(item), x + 120, y + 196, 17, 255);
            showText(this.game.getItemDescription(item), 0xFFFFFF, x + 30, y + 248, 180, 4, 255);
            if (this.detail) {
                this.game.drawEquipDetail(item);
            }
        }
    }

    // The worn gear: six rows on the right, the piece's icon and its details on the left
    private void drawGear() {
        int x = GameDraw.centerX - 8;
        for (int i = 0; i < 6; i++) {
            ActorState item = worn(i);
            GameDraw.drawAlignedText(GEAR[i], 0xFFF792, x, 36 + i * 20, 20, 255);
            if (item != null) {
                GameDraw.drawAlignedText(this.game.getItemName(item), GameDraw.paletteColor(item), x + 30, 36 + i * 20, 20, 255);
            }
        }
        drawSelector(x - 4, 34 + this.pageRow * 20, 120, lineHeight() + 2);
        ActorState item = worn(this.pageRow);
        GameDraw.drawRectFrame(0xDCB342, GameDraw.centerX - 59, GameDraw.centerY - 50, 44, 44, 255);
        if (item != null) {
            this.game.drawItemIcon(item);
            this.game.drawItemInfo(item, GameDraw.centerY - 100, 0);
        }
    }

    private void drawStats() {
        Stats s = this.game.player.stats;
        int x = GameDraw.centerX - 96;
        // level, experience, life, attack, armour
        GameDraw.drawAlignedText("\u7b49\u7ea7 " + s.level + "   \u7ecf\u9a8c " + s.exp, 0xFFFFFF, x, 34, 20, 255);
        GameDraw.drawAlignedText("\u751f\u547d " + s.hp + "/" + s.maxHp, 0xFFFFFF, x, 54, 20, 255);
        GameDraw.drawAlignedText("\u653b\u51fb " + s.maxAttack + "   \u62a4\u7532 " + s.maxDefense, 0xFFFFFF, x, 74, 20, 255);
        for (int i = 0; i < 4; i++) {
            int y = 104 + i * 20;
            GameDraw.drawAlignedText(ATTRS[i] + " " + attribute(i, 0) + (s.points > 0 ? "  +" : ""), 0xFFFFFF, x + 8, y, 20, 255);
            if (i == this.pageRow) {
                drawSelector(x, y - 2, 192, lineHeight() + 2);
            }
        }
        // attribute points, skill points
        GameDraw.drawAlignedText("\u5c5e\u6027\u70b9 " + s.points + "   \u6280\u80fd\u70b9 " + s.skillPoints, 0xFFF792, x, 194, 20, 255);
    }

    // Three trees side by side: each skill's icon and level out of its highest
    private void drawSkills() {
        Hero p = this.game.player;
        for (int t = 0; t < 3; t++) {
            int x = GameDraw.centerX - 112 + t * 76;
            GameDraw.drawAlignedText(TREES[t], 0xFFF792, x + 36, 26, 17, 255);
            for (int id = TREE_START[t]; id < TREE_START[t + 1]; id++) {
                int y = 42 + (id - TREE_START[t]) * 19;
                if (this.skillIcons[id] == null) {
                    this.skillIcons[id] = GameDraw.loadImage("SKILLICON/skill_icon_" + id);
                }
                GameDraw.drawImageAlpha(this.skillIcons[id], x + 12, y + 9, 3, 255);
                GameDraw.drawAlignedText(p.skillLevels[id] + "/" + SKILL_MAX[id], p.skillLevels[id] != 0 ? 0xFFFFFF : 0x999999, x + 26, y + 3, 20, 255);
                if (id == this.pageRow) {
                    drawSelector(x + 2, y, 68, 19);
                }
            }
        }
        GameDraw.drawAlignedText("\u6280\u80fd\u70b9 " + p.stats.skillPoints, 0xFFF792, GameDraw.centerX, 272, 17, 255); // skill points
    }

    // The world grid (WorldMap.tileGrid): unknown grey, reached green, cities and cleared maps
    // yellow, indoors pale, boss maps red (as a tip tells the player); the hero's map framed white
    private void drawMap() {
        int x = GameDraw.centerX - 100, y = 40;
        byte[] visited = this.game.worldMap.visited;
        for (int i = 0; i < 375; i++) {
            int id = WorldMap.tileGrid[i / 25][i % 25], st = WorldMap.tileStates[i / 25][i % 25];
            if (id == 0) {
                continue;
            }
            // Boss ids win over any state. Then state 2, state 3, and state 1 or visited pick the
            // colour, and the rest is unknown grey.
            int color = id == 12 || id == 18 || id == 27 || id == 47 ? 0xFF2020 : st == 2 ? 0xFFF792 : st == 3 ? 0x999999 : st == 1 || visited[id] != 0 ? 0x4E9F24 : 0x555555;
            GameDraw.fillAlphaRect(color, x + i % 25 * 8, y + i / 25 * 8, 7, 7, 255);
            if (id == this.game.worldMap.currentMap) {
                GameDraw.drawRectFrame(0xFFFFFF, x + i % 25 * 8 - 1, y + i / 25 * 8 - 1, 9, 9, 255);
            }
        }
        drawSelector(x + this.pageRow % 25 * 8 - 2, y + this.pageRow / 25 * 8 - 2, 11, 11);
        int id = WorldMap.tileGrid[this.pageRow / 25][this.pageRow % 25];
        if (id != 0) {
            // The name is shown only for a visited map.
            GameDraw.drawAlignedText(visited[id] != 0 ? WorldMap.placeNames[id] : "???", 0xFFFFFF, GameDraw.centerX, y + 130, 17, 255);
        }
    }

    // The active quests: EventScript keeps them at the front of GameCanvas.activeQuests (-1 empty)
    // and counts them in activeQuestCount, which only a loaded game sets back
    private int quests() {
        int n = 0;
        // Counting stops at the first -1 or at ten quests.
        while (n < 10 && this.game.activeQuests[n] != -1) {
            n++;
        }
        return n;
    }

    private void drawQuests() {
        int n = quests();
        for (int i = 0; i < n; i++) {
            int q = this.game.activeQuests[i];
            Cell c = this.game.eventScript.quests[q];
            // quest n, its type, done
            row("\u4efb\u52a1 " + q + "  " + QUEST_TYPES[c.type] + (c.state == 2 ? "  \u5b8c\u6210" : ""), c.state == 2 ? 0xFFF792 : 0xFFFFFF, i, true);
        }
        if (n == 0) {
            row("\u6ca1\u6709\u4efb\u52a1", 0x999999, 0, false); // no quests
        }
    }

    /** The choice box (mode 3). */
    void drawChoiceBox() {
        int lh = lineHeight() + 6, y = GameDraw.centerY - this.choices.length * lh / 2;
        box(GameDraw.centerX - 60, y - 6, 120, this.choices.length * lh + 12);
        for (int i = 0; i < this.choices.length; i++) {
            GameDraw.drawAlignedText(this.choices[i], i == this.selected ? 0xFFF792 : 0xFFFFFF, GameDraw.centerX, y + i * lh + 3, 17, 255);
        }
        drawSelector(GameDraw.centerX - 52, y + this.selected * lh, 104, lh);
    }

    void unload() {
        // Icons dropped here are loaded again by drawSkills when next drawn.
        for (int i = 0; i < this.skillIcons.length; i++) {
            this.skillIcons[i] = null;
        }
        this.lines = null;
        this.choices = null;
    }

    private static int lineHeight() {
        return GameDraw.fontHeight() + 2;
    }

    private static void box(int x, int y, int w, int h) {
        GameDraw.fillAlphaRect(0xFFF792, x, y, w, h, 255);
        GameDraw.fillAlphaRect(0x171616, x + 1, y + 1, w - 2, h - 2, 255);
    }

    private static void button(String label, int x, int y, boolean on) {
        GameDraw.drawAlignedText(label, on ? 0xFFF792 : 0x999999, x, y, 17, 255);
        if (on) {
            drawSelector(x - 24, y - 2, 48, lineHeight() + 2);
        }
    }

    // Lines of at most w pixels, with drawWrappedText's markup: /L break, // slash, /W /G /1../7 colour
    private static Vector wrap(String text, int w) {
        Vector v = new Vector();
        StringBuffer line = new StringBuffer();
        int x = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String glyph = String.valueOf(c);
            if (c == '/' && i + 1 < text.length()) {
                char code = text.charAt(++i);
                if (code == 'L') {
                    v.addElement(line.toString());
                    line.setLength(0);
                    x = 0;
                    continue;
                }
                if (code != '/') {
                    // A colour code is copied into the line as it stands and adds no width.
                    // drawLine acts on it later.
                    line.append(c).append(code);
                    // as in drawWrappedText, one space after a colour code is dropped
                    if (i + 1 < text.length() && text.charAt(i + 1) == ' ') {
                        i++;
                    }
                    continue;
                }
                glyph = "//";
            }
            // Width is taken from the single character. An escaped "//" therefore counts as one
            // slash, which matches what drawLine draws for it.
            int cw = GameDraw.textWidth(String.valueOf(c));
            // The x > 0 test puts a glyph wider than w alone on a fresh line. Without it, every
            // such glyph would first push an empty line.
            if (x + cw > w && x > 0) {
                v.addElement(line.toString());
                line.setLength(0);
                x = 0;
            }
            line.append(glyph);
            x += cw;
        }
        // Empty text still gives one empty line. Boxes sized by v.size() then keep at least one
        // line of height.
        if (line.length() > 0 || v.isEmpty()) {
            v.addElement(line.toString());
        }
        return v;
    }

    // anchor 1: each line centred on x; otherwise left-aligned at x
    private static void drawLines(Vector v, int color, int x, int y, int anchor) {
        // The colour is reset once per call, not per line, so a colour code set before a wrap
        // keeps colouring the lines after it.
        ink = color;
        for (int i = 0; i < v.size(); i++) {
            String s = (String) v.elementAt(i);
            // Centring measures the line first, with draw false so ink is untouched, then starts
            // it half that width left of x.
            drawLine(s, anchor == 1 ? x - drawLine(s, 0, 0, false) / 2 : x, y + i * lineHeight(), true);
        }
    }

    // Draws one wrapped line (or with draw false only measures it); returns its width
    private static int drawLine(String s, int x, int y, boolean draw) {
        int w = 0, start = 0;
        for (int i = 0; i <= s.length(); i++) {
            // Only a slash that has a character after it ends a run. A slash as the last character
            // stays in the run and is drawn as text. The check at i == s.length() flushes the
            // final run.
            if (i < s.length() && (s.charAt(i) != '/' || i + 1 == s.length())) {
                continue;
            }
            String run = s.substring(start, i);
            if (draw && run.length() > 0) {
                GameDraw.drawAlignedText(run, ink, x + w, y, 20, 255);
            }
            w += GameDraw.textWidth(run);
            if (i == s.length()) {
                break;
            }
            char code = s.charAt(++i);
            // After "//" the run restarts on the second slash, so the pair draws one slash. After
            // any other code, the run restarts past the code letter, so the code itself is never
            // drawn.
            start = code == '/' ? i : i + 1;
            // Colour codes change ink only while drawing. A measuring pass leaves the colour
            // alone, and a colour set on one wrapped line carries on into the next line of the
            // same drawLines call.
            if (draw && "WG1234567".indexOf(code) >= 0) {
                ink = COLORS["WG1234567".indexOf(code)];
            }
        }
        return w;
    }
}
