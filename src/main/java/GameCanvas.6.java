import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    // ═══════════════════════════════════════════════════════════════════════
    //  Field declarations
    // ═══════════════════════════════════════════════════════════════════════

    public int state;
    public static int mode2;
    MenuScreen hud;
    TutorialPanel battle;
    Hero player;
    WorldMap battleManager;
    BattleManager shop;
    Audio input;
    public Image[] images;
    long lastTime;
    long lastTime2;
    public int cooldown;
    int frame;
    boolean running = true;
    Image[] iconImages2 = new Image[60];
    int cooldown2 = 450;
    Image background;
    Image backgroundImage;
    Image[] itemImages = new Image[277];
    private byte[] buffer;
    public short[][] itemData;
    private short[][][] equipStatTable;
    public short[][][] attributeRanges;
    String[] labels;
    Image cursorImage;
    int pageIndex;
    int extraFlag;
    public String gameNameFormat;
    public int lastKey;
    Image[] extraIcons;

    // ═════════════════════════════════════════════════════════════════════════════
    //  computeStats — sums the stat bonuses of the six equipped items into stats
    //  and the player's derived values
    // ═════════════════════════════════════════════════════════════════════════════
    final void computeStats(ActorState item, ActorState item2, ActorState item3, ActorState item4, ActorState item5, ActorState item6, Stats stats) {
        if (item != null) {
            item.level = 0;
        }
        if (item2 != null) {
            item2.level = 0;
        }
        if (item3 != null) {
            item3.level = 0;
        }
        if (item4 != null) {
            item4.level = 0;
        }
        if (item5 != null) {
            item5.level = 0;
        }
        if (item6 != null) {
            item6.level = 0;
        }
        if (item != null && item.state != 0) {
            item.level += itemPower(item);
        }
        if (item2 != null && item2.state != 0) {
            item2.level += itemPower(item2);
        }
        if (item3 != null && item3.state != 0) {
            item3.level += itemPower(item3);
        }
        if (item4 != null && item4.state != 0) {
            item4.level += itemPower(item4);
        }
        if (item5 != null && item5.state != 0) {
            item5.level += itemPower(item5);
        }
        if (item6 != null && item6.state != 0) {
            // The sixth item gets money * 10 rather than itemPower, so its energy and type-6
            // effects never raise its level.
            item6.level += item6.money * 10;
        }
        stats.hpBonus = 0;
        if (item != null && item.state != 0) {
            stats.hpBonus += sumEffect(item, 1);
        }
        if (item2 != null && item2.state != 0) {
            stats.hpBonus += sumEffect(item2, 1);
        }
        if (item3 != null && item3.state != 0) {
            stats.hpBonus += sumEffect(item3, 1);
        }
        if (item4 != null && item4.state != 0) {
            stats.hpBonus += sumEffect(item4, 1);
        }
        if (item5 != null && item5.state != 0) {
            stats.hpBonus += sumEffect(item5, 1);
        }
        if (item6 != null && item6.state != 0) {
            stats.hpBonus += sumEffect(item6, 1);
        }
        stats.hpBonus = stats.hpBonus;
        stats.attackBonus = 0;
        if (item != null && item.state != 0) {
            stats.attackBonus += sumEffect(item, 2);
        }
        if (item2 != null && item2.state != 0) {
            stats.attackBonus += sumEffect(item2, 2);
        }
        if (item3 != null && item3.state != 0) {
            stats.attackBonus += sumEffect(item3, 2);
        }
        if (item4 != null && item4.state != 0) {
            stats.attackBonus += sumEffect(item4, 2);
        }
        if (item5 != null && item5.state != 0) {
            stats.attackBonus += sumEffect(item5, 2);
        }
        if (item6 != null && item6.state != 0) {
            stats.attackBonus += sumEffect(item6, 2);
        }
        stats.speedBonus = 0;
        if (item != null && item.state != 0) {
            stats.speedBonus += sumEffect(item, 3);
        }
        if (item2 != null && item2.state != 0) {
            stats.speedBonus += sumEffect(item2, 3);
        }
        if (item3 != null && item3.state != 0) {
            stats.speedBonus += sumEffect(item3, 3);
        }
        if (item4 != null && item4.state != 0) {
            stats.speedBonus += sumEffect(item4, 3);
        }
        if (item5 != null && item5.state != 0) {
            stats.speedBonus += sumEffect(item5, 3);
        }
        if (item6 != null && item6.state != 0) {
            stats.speedBonus += sumEffect(item6, 3);
        }
        stats.defenseBonus = 0;
        if (item != null && item.state != 0) {
            stats.defenseBonus += sumEffect(item, 4);
        }
        if (item2 != null && item2.state != 0) {
            stats.defenseBonus += sumEffect(item2, 4);
        }
        if (item3 != null && item3.state != 0) {
            stats.defenseBonus += sumEffect(item3, 4);
        }
        if (item4 != null && item4.state != 0) {
            stats.defenseBonus += sumEffect(item4, 4);
        }
        if (item5 != null && item5.state != 0) {
            stats.defenseBonus += sumEffect(item5, 4);
        }
        if (item6 != null && item6.state != 0) {
            stats.defenseBonus += sumEffect(item6, 4);
        }
        // spareD starts from a base of 5 before item effects are added. The other accumulators
        // start from 0.
        player.spareD = 5;
        if (item != null && item.state != 0) {
            player.spareD += sumEffect(item, 5);
        }
        if (item2 != null && item2.state != 0) {
            player.spareD += sumEffect(item2, 5);
        }
        if (item3 != null && item3.state != 0) {
            player.spareD += sumEffect(item3, 5);
        }
        if (item4 != null && item4.state != 0) {
            player.spareD += sumEffect(item4, 5);
        }
        if (item5 != null && item5.state != 0) {
            player.spareD += sumEffect(item5, 5);
        }
        if (item6 != null && item6.state != 0) {
            player.spareD += sumEffect(item6, 5);
        }
        player.spareA = 0;
        if (item != null && item.state != 0) {
            player.spareA += sumEffect(item, 7);
        }
        if (item2 != null && item2.state != 0) {
            player.spareA += sumEffect(item2, 7);
        }
        if (item3 != null && item3.state != 0) {
            player.spareA += sumEffect(item3, 7);
        }
        if (item4 != null && item4.state != 0) {
            player.spareA += sumEffect(item4, 7);
        }
        if (item5 != null && item5.state != 0) {
            player.spareA += sumEffect(item5, 7);
        }
        if (item6 != null && item6.state != 0) {
            player.spareA += sumEffect(item6, 7);
        }
        player.spareB = 0;
        if (item != null && item.state != 0) {
            player.spareB += sumEffect(item, 8);
        }
        if (item2 != null && item2.state != 0) {
            player.spareB += sumEffect(item2, 8);
        }
        if (item3 != null && item3.state != 0) {
            player.spareB += sumEffect(item3, 8);
        }
        if (item4 != null && item4.state != 0) {
            player.spareB += sumEffect(item4, 8);
        }
        if (item5 != null && item5.state != 0) {
            player.spareB += sumEffect(item5, 8);
        }
        if (item6 != null && item6.state != 0) {
            player.spareB += sumEffect(item6, 8);
        }
        player.spareC = 0;
        // The sixth item's level is added here, before the type-9 effects. Since level was already
        // set above, this uses its money * 10.
        if (item6 != null && item6.state != 0) {
            player.spareC += item6.level;
        }
        if (item != null && item.state != 0) {
            player.spareC += sumEffect(item, 9) * 10;
        }
        if (item2 != null && item2.state != 0) {
            player.spareC += sumEffect(item2, 9) * 10;
        }
        if (item3 != null && item3.state != 0) {
            player.spareC += sumEffect(item3, 9) * 10;
        }
        if (item4 != null && item4.state != 0) {
            player.spareC += sumEffect(item4, 9) * 10;
        }
        if (item5 != null && item5.state != 0) {
            player.spareC += sumEffect(item5, 9) * 10;
        }
        if (item6 != null && item6.state != 0) {
            player.spareC += sumEffect(item6, 9) * 10;
        }
        player.spareC += player.spareG * 10;
        stats.critBonus = 0;
        // Only the first five items pass through addItemStats. The sixth item's flags never reach
        // stats.
        if (item != null && item.state != 0) {
            addItemStats(stats, item);
        }
        if (item2 != null && item2.state != 0) {
            addItemStats(stats, item2);
        }
        if (item3 != null && item3.state != 0) {
            addItemStats(stats, item3);
        }
        if (item4 != null && item4.state != 0) {
            addItemStats(stats, item4);
        }
        if (item5 != null && item5.state != 0) {
            addItemStats(stats, item5);
        }
        ActorState item7 = item;
        GameCanvas canvas = this;
        int i = 0;
        // Unlock bonuses apply only to the first item, scaled by its state. With itemPower 50 and
        // unlockFlags[0] = 2, level rises by 50 * 20 / 100 = 10. These use integer division, so
        // small powers can round the bonus down to 0.
        if (canvas.player.unlockFlags[0] > 0 && item7 != null && item7.state == 1) {
            item7.level += (canvas.itemPower(item7) * (canvas.player.unlockFlags[0] * 10)) / 100;
        }
        if (canvas.player.unlockFlags[1] > 0 && item7 != null && item7.state == 3) {
            item7.level += (canvas.itemPower(item7) * (canvas.player.unlockFlags[1] * 10)) / 100;
        }
        // Flags 10, 11 and 15 add up into one percentage that is applied once below. With flag 10
        // = 1 and flag 15 = 2 on state 2, i = 10 + 6 = 16%.
        if (canvas.player.unlockFlags[10] != 0 && item7 != null && item7.state == 2) {
            i = 0 + (canvas.player.unlockFlags[10] * 10);
        }
        if (canvas.player.unlockFlags[11] != 0 && item7 != null && item7.state == 4) {
            i += canvas.player.unlockFlags[11] * 10;
        }
        if (canvas.player.unlockFlags[15] != 0 && item7 != null && (item7.state == 2 || item7.state == 4 || item7.state == 5)) {
            i += canvas.player.unlockFlags[15] * 3;
        }
        if (i != 0) {
            item7.level += (canvas.itemPower(item7) * i) / 100;
        }
        stats.hpExtra = 0;
        stats.attackExtra = 0;
        stats.defenseExtra = 0;
        if (item != null && item.state != 0) {
            stats.attackExtra += item.level;
        }
        // The second item adds to defenseExtra only when its state is 8. The other slots only need
        // a non-zero state.
        if (item2 != null && item2.state == 8) {
            stats.defenseExtra += item2.level;
        }
        if (item3 != null && item3.state != 0) {
            stats.defenseExtra += item3.level;
        }
        if (item4 != null && item4.state != 0) {
            stats.defenseExtra += item4.level;
        }
        if (item5 != null && item5.state != 0) {
            stats.defenseExtra += item5.level;
        }
        if (item != null && item.state != 0) {
            stats.hpExtra += sumEffect(item, 10);
        }
        if (item2 != null && item2.state != 0) {
            stats.hpExtra += sumEffect(item2, 10);
        }
        if (item3 != null && item3.state != 0) {
            stats.hpExtra += sumEffect(item3, 10);
        }
        if (item4 != null && item4.state != 0) {
            stats.hpExtra += sumEffect(item4, 10);
        }
        if (item5 != null && item5.state != 0) {
            stats.hpExtra += sumEffect(item5, 10);
        }
        if (item6 != null && item6.state != 0) {
            stats.hpExtra += sumEffect(item6, 10);
        }
        if (item != null && item.state != 0) {
            stats.attackExtra += sumEffect(item, 11);
        }
        if (item2 != null && item2.state != 0) {
            stats.attackExtra += sumEffect(item2, 11);
        }
        if (item3 != null && item3.state != 0) {
            stats.attackExtra += sumEffect(item3, 11);
        }
        if (item4 != null && item4.state != 0) {
            stats.attackExtra += sumEffect(item4, 11);
        }
        if (item5 != null && item5.state != 0) {
            stats.attackExtra += sumEffect(item5, 11);
        }
        if (item6 != null && item6.state != 0) {
            stats.attackExtra += sumEffect(item6, 11);
        }
        if (item != null && item.state != 0) {
            stats.defenseExtra += sumEffect(item, 12);
        }
        if (item2 != null && item2.state != 0) {
            stats.defenseExtra += sumEffect(item2, 12);
        }
        if (item3 != null && item3.state != 0) {
            stats.defenseExtra += sumEffect(item3, 12);
        }
        if (item4 != null && item4.state != 0) {
            stats.defenseExtra += sumEffect(item4, 12);
        }
        if (item5 != null && item5.state != 0) {
            stats.defenseExtra += sumEffect(item5, 12);
        }
        if (item6 != null && item6.state != 0) {
            stats.defenseExtra += sumEffect(item6, 12);
        }
        Stats stats2 = stats;
        GameCanvas canvas2 = this;
        // These percentage bonuses read the base stats, not the totals. This keeps them from
        // compounding with item bonuses.
        if (player.unlockFlags[7] != 0) {
            stats2.speedBonus += (stats2.baseSpeed * (canvas2.player.unlockFlags[7] * 3)) / 100;
        }
        if (canvas2.player.unlockFlags[8] != 0) {
            stats2.defenseBonus += (stats2.baseDefense * (canvas2.player.unlockFlags[8] * 3)) / 100;
        }
        if (canvas2.player.unlockFlags[16] != 0) {
            stats2.attackBonus += (stats2.baseAttack * (canvas2.player.unlockFlags[16] * 3)) / 100;
        }
        if (canvas2.player.unlockFlags[18] != 0) {
            canvas2.player.spareC += canvas2.player.unlockFlags[18] * 5;
        }
        stats.hpTotal = stats.baseHp + stats.hpBonus;
        stats.attackTotal = stats.baseAttack + stats.attackBonus;
        stats.speedTotal = stats.baseSpeed + stats.speedBonus;
        // The flat +3 is part of defenseTotal, so it also flows into spareC on the next line.
        stats.defenseTotal = stats.baseDefense + stats.defenseBonus + 3;
        player.spareC += stats.defenseTotal;
        // The values are kept in thousandths so each step can grow by a fraction of a point. Each
        // point beyond 1 adds 10 - i/100, with a floor of 1. For hpTotal = 3: 100000 + 9980 + 9970
        // = 119950, giving hpStat 119. The floor is reached from i = 900 on. A total of 1 or less
        // leaves the base of 100.
        int i2 = 100000;
        for (int i3 = 2; i3 <= stats.hpTotal; i3++) {
            i2 += GameDraw.max(1000, 10000 - ((i3 * 1000) / 100));
        }
        stats.hpStat = i2 / 1000;
        // Same curve for attack, starting at 15 and adding 4 - i/120 per point, floored at 1. For
        // attackTotal = 2: 15000 + 3984 = 18984, giving 18.
        int i4 = 15000;
        for (int i5 = 2; i5 <= stats.attackTotal; i5++) {
            i4 += GameDraw.max(1000, 4000 - ((i5 * 1000) / 120));
        }
        stats.attackStat = i4 / 1000;
        if (player.buffTimerK != 0) {
            // Doubling happens before the speed curve, so the buff feeds through diminishing
            // returns. The stored speedTotal stays doubled.
            stats.speedTotal <<= 1;
        }
        // Speed starts at 4 and adds 10 - i/80 per point, floored at 1 from i = 720. For
        // speedTotal = 2: 4000 + 9975 = 13975, giving 13.
        int i6 = 4000;
        for (int i7 = 2; i7 <= stats.speedTotal; i7++) {
            i6 += GameDraw.max(1000, 10000 - ((i7 * 1000) / 80));
        }
        stats.speedStat = i6 / 1000;
        Stats stats3 = stats;
        GameCanvas canvas3 = this;
        if (player.unlockFlags[5] != 0) {
            // This reads hpStat, so it must stay after the hp curve. With hpStat 119 and flag 5 =
            // 2, hpExtra rises by 119 * 10 / 100 = 11.
            stats3.hpExtra += (stats3.hpStat * (canvas3.player.unlockFlags[5] * 5)) / 100;
        }
        stats.maxHp = stats.hpStat + stats.hpExtra;
        stats.maxAttack = stats.attackStat + stats.attackExtra;
        // maxDefense is built from speedStat, not from defenseTotal.
        stats.maxDefense = stats.speedStat + stats.defenseExtra;
        if (item != null && item.state != 0 && item2 != null && item2.state != 0 && item2.state != 8) {
            stats.maxAttack = stats.attackStat + stats.attackExtra;
        }
        if (player.extraFlag != 0) {
            // maxHp is doubled before the clamp below, so current hp may keep the extra.
            // buffValueH is added to hp once and then cleared.
            stats.maxHp <<= 1;
            stats.hp += player.buffValueH;
            player.buffValueH = 0;
        }
        if (player.buffTimerJ != 0) {
            stats.maxAttack <<= 1;
            if (item != null) {
                // The first item's level doubles here, after attackExtra has already read it, so
                // only maxAttack reflects the doubling in stats.
                item.level <<= 1;
            }
        }
        if (player.spareFlag2) {
            // spareShort is a percentage on top of 100. For spareD 10 and spareShort 50, the
            // result is 15.
            player.spareD = (player.spareD * (100 + player.spareShort)) / 100;
        }
        // Current hp is clamped last, after every maxHp change above.
        if (stats.hp > stats.maxHp) {
            stats.hp = stats.maxHp;
        }
    }

    private int itemPower(ActorState item) {
        // Example: money 30, energy 2 and type-6 effects of 10 give 30 * (100 + 40 + 10) / 100 =
        // 45.
        return (item.money * (100 + (item.energy * 20) + sumEffect(item, 6))) / 100;
    }

    /**
     * Sums counts across the six effect slots whose type matches. It returns 0 for a null item or
     * when no slot matches.
     */
    private static int sumEffect(ActorState item, int type) {
        int i = 0;
        if (item != null) {
            for (int index = 0; index < 6; index++) {
                if (item.slots[index] == type) {
                    i += item.counts[index];
                }
            }
            return i;
        }
        return i;
    }

    private void addItemStats(Stats stats, ActorState item) {
        // Only two bonus flags are read. Both -1 and 0 mean no bonus. Values 1 to 25 cycle through
        // five stats, so value mod 5 picks the stat: 1 is hp, 2 is attack, 3 is defense, 4 is
        // speed, 0 is crit. The value also indexes buffer directly, so buffer needs at least 26
        // entries.
        for (int i = 0; i < 2; i++) {
            if (item.flags[i] != -1 && item.flags[i] != 0) {
                switch (item.flags[i]) {
                    case 1:
                    case 6:
                    case 11:
                    case 16:
                    case 21:
                        stats.hpBonus += buffer[item.flags[i]];
                        break;
                    case 2:
                    case 7:
                    case 12:
                    case 17:
                    case 22:
                        stats.attackBonus += buffer[item.flags[i]];
                        break;
                    case 3:
                    case 8:
                    case 13:
                    case 18:
                    case 23:
                        stats.defenseBonus += buffer[item.flags[i]];
                        break;
                    case 4:
                    case 9:
                    case 14:
                    case 19:
                    case 24:
                        stats.speedBonus += buffer[item.flags[i]];
                        break;
                    case 5:
                    case 10:
                    case 15:
                    case 20:
                    case 25:
                        stats.critBonus += buffer[item.flags[i]];
                        break;
                }
            }
        }
    }

    // ═════════════════════════════════════════════════════════════════════════════
    //  Inventory / item system
    // ═════════════════════════════════════════════════════════════════════════════

    final int countItem(int indentify) {
        // Adds the stack counts held in speed across all slots holding this item id. It returns 0
        // when there are none.
        int i = 0;
        for (int i2 = 0; i2 < player.slotCount; i2++) {
            if (player.slots[i2] != null && player.slots[i2].time == indentify) {
                i += player.slots[i2].speed;
            }
        }
        return i;
    }

    // Returns 1 when the inventory has room for fristCount more of item num, else 0.
    final int hasEnough(int num, int fristCount) {
        int secondCount = 0;
        // Room is counted as the free space left in partial stacks of this item, plus a full stack
        // of itemData[num][1] for each empty slot.
        for (int i = 0; i < player.slotCount; i++) {
            if (player.slots[i] != null && player.slots[i].time == num && player.slots[i].speed < itemData[num][1]) {
                secondCount += itemData[num][1] - player.slots[i].speed;
            }
        }
        for (int i2 = 0; i2 < player.slotCount; i2++) {
            if (player.slots[i2] == null) {
                secondCount += itemData[num][1];
                System.out.println(new StringBuffer("NULL==").append(itemData[num][1]).toString());
            }
        }
        // Items 273 to 276 go through an extra pass. That pass adds another full stack for each
        // empty slot and for each partial stack of the same item.
        if (num >= 273 && num <= 276) {
            for (int i3 = 0; i3 < player.slotCount; i3++) {
                if (player.slots[i3] == null) {
                    secondCount += itemData[num][1];
                } else if (player.slots[i3].time == num && player.slots[i3].speed < itemData[num][1]) {
                    secondCount += itemData[num][1];
                }
            }
        }
        if (secondCount >= fristCount) {
            return 1;
        }
        return 0;
    }

    final int consumeItem(int indentify, int finalCount) {
        // Takes from the last slot backwards and clears each stack it empties. The return value is
        // what is still owed: 0 or less once the request is met. If the request is more than a
        // stack holds, the result is minus the leftover in that stack. For example, taking 3 from
        // a stack of 5 leaves 2 and returns -2. A positive result means the request could not be
        // met, but any slots already cleared stay cleared.
        for (int i = player.slotCount - 1; i >= 0; i--) {
            if (player.slots[i] != null && player.slots[i].time == indentify) {
                short s = player.slots[i].speed;
                if (player.slots[i].speed > finalCount) {
                    player.slots[i].speed -= finalCount;
                } else {
                    player.slots[i] = null;
                }
                finalCount -= s;
                if (finalCount <= 0) {
                    return finalCount;
                }
            }
        }
        return finalCount;
    }

    // Stores needUse of item recycleBranch; returns the last slot filled, or -1 if it did not all fit.
    final int findSlot(int recycleBranch, int needUse, int pageType) {
        // This is a one-element array, so fillSlot can reduce the remaining count in place.
        int[] oneSlotCount = new int[1];
        oneSlotCount[0] = needUse;
        // The first pass only tops up partial stacks of the same item. New slots are taken only
        // once these are full.
        for (int i = 0; i < player.slotCount; i++) {
            if (player.slots[i] != null && player.slots[i].time == recycleBranch && player.slots[i].speed < itemData[recycleBranch][1]) {
                fillSlot(i, recycleBranch, oneSlotCount);
                if (oneSlotCount[0] <= 0) {
                    return i;
                }
            }
        }
        // The second pass fills empty slots, and any partial stacks still open. It resets lane on
        // every slot it touches.
        for (int i2 = 0; i2 < player.slotCount; i2++) {
            if (player.slots[i2] == null) {
                fillSlot(i2, recycleBranch, oneSlotCount);
                player.slots[i2].lane = 0;
                if (oneSlotCount[0] <= 0) {
                    return i2;
                }
            } else if (player.slots[i2].time == recycleBranch && player.slots[i2].speed < itemData[recycleBranch][1]) {
                fillSlot(i2, recycleBranch, oneSlotCount);
                player.slots[i2].lane = 0;
                if (oneSlotCount[0] <= 0) {
                    return i2;
                }
            }
        }
        // Only items 273 to 276 get a third pass. If they don't all fit, some of the count may
        // already be stored when -1 is returned.
        if (recycleBranch < 273 || recycleBranch > 276) {
            return -1;
        }
        for (int i3 = 0; i3 < player.slotCount; i3++) {
            if (player.slots[i3] == null) {
                fillSlot(i3, recycleBranch, oneSlotCount);
                player.slots[i3].lane = 0;
                if (oneSlotCount[0] <= 0) {
                    return i3;
                }
            } else if (player.slots[i3].time == recycleBranch && player.slots[i3].speed < itemData[recycleBranch][1]) {
                fillSlot(i3, recycleBranch, oneSlotCount);
                player.slots[i3].lane = 0;
                if (oneSlotCount[0] <= 0) {
                    return i3;
                }
            }
        }
        return -1;
    }

    private void fillSlot(int slotIdx, int itemType, int[] countRef) {
        ActorState item = player.slots[slotIdx];
        // An existing stack is reused unless it is missing or empty. Otherwise a new item starts
        // with both bonus flags at -1.
        if (item == null || item.time == 0 || item.speed == 0) {
            item = new ActorState();
            item.flags[0] = -1;
            item.flags[1] = -1;
        }
        item.time = itemType;
        item.state = 0;
        item.facing = 0;
        item.state = (byte) getItemCategory(itemType);
        item.facing = (byte) getItemSubIndex(itemType);
        if (item.state != 0) {
            // money is rolled from the range stored for this category and sub-index. This happens
            // even when topping up an existing stack, so adding to a stack re-rolls its money.
            // equipStatTable is indexed by state - 1 because state 0 means not equipment.
            item.money = GameDraw.randomInRange(equipStatTable[item.state - 1][item.facing][0], equipStatTable[item.state - 1][item.facing][1]);
            if (item.state != 12 && item.state != 7) {
                item.flags[0] = -1;
                item.flags[1] = -1;
                // Items other than states 7 and 12 have a 5% chance of one open bonus flag, set to
                // 0. One in ten of those gets a second, so about 0.5% get both.
                if (GameDraw.randomInt(100) < 5) {
                    item.flags[0] = 0;
                    if (GameDraw.randomInt(100) < 10) {
                        item.flags[1] = 0;
                    }
                }
            }
        }
        if (item.state == 7) {
            item.maxPower = 100;
            item.power = 100;
        } else if (item.state == 8) {
            // The cap grows with the sub-index. Facing 2 gives 300. power starts full.
            item.maxPower = 100 + (item.facing * 100);
            item.power = item.maxPower;
        }
        // Adds count until the stack hits its cap of itemData[itemType][1]. Whatever does not fit
        // stays in countRef for the next slot.
        while (countRef[0] > 0 && item.speed < itemData[itemType][1]) {
            int min = countRef[0];
            if (min + item.speed > itemData[itemType][1]) {
                min = itemData[itemType][1] - item.speed;
            }
            item.speed += min;
            countRef[0] -= min;
        }
        initEquipSlots(item);
        player.slots[slotIdx] = item;
    }

    public final ActorState createItem(int itemType, int count) {
        // Builds the same kind of item as fillSlot but does not store it in any slot. Any count
        // above the stack cap is dropped.
        ActorState item = new ActorState();
        item.flags[0] = -1;
        item.flags[1] = -1;
        item.time = itemType;
        item.state = 0;
        item.facing = 0;
        item.state = (byte) getItemCategory(itemType);
        item.facing = (byte) getItemSubIndex(itemType);
        if (item.state != 0) {
            item.money = GameDraw.randomInRange(equipStatTable[item.state - 1][item.facing][0], equipStatTable[item.state - 1][item.facing][1]);
            if (item.state != 12 && item.state != 7) {
                item.flags[0] = -1;
                item.flags[1] = -1;
                if (GameDraw.randomInt(100) < 5) {
                    item.flags[0] = 0;
                    if (GameDraw.randomInt(100) < 10) {
                        item.flags[1] = 0;
                    }
                }
            }
        }
        if (item.state == 7) {
            item.maxPower = 100;
            item.power = 100;
        } else if (item.state == 8) {
            item.maxPower = 100 + (item.facing * 100);
            item.power = item.maxPower;
        }
        while (count > 0 && item.speed < itemData[itemType][1]) {
            int min = count;
            if (min + item.speed > itemData[itemType][1]) {
                min = itemData[itemType][1] - item.speed;
            }
            item.speed += min;
            count -= min;
        }
        initEquipSlots(item);
        return item;
    }
}
