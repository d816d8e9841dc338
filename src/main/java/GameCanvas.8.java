import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public int state;
    public static int mode2;
    MenuScreen hud;
    TutorialPanel battle;
    Hero player;
    WorldMap battleManager;
    BattleManager shop;
    Audio input;

    public Image[] images;
    public boolean exiting;
    int cooldown2 = 450;
    Image[] itemImages = new Image[277];
    private byte[] buffer;
    public short[][] itemData;
    private short[] expGains;
    private short[][] bonusTable;
    private String[] hintMessages;

    /**
     * Draws an item's icon into a 42x42 clipped cell, plus its refine number and up to two socket
     * icons; an item with time 0 draws nothing.
     */
    final void drawItemIcon(final ActorState item) {
        if (item.time == 0) {
            return;
        }
        // The panel is placed relative to Render.spareC and spareD, offset by 120 and 160 so the
        // cell lands at a fixed spot in the panel.
        final int originX = Render.spareC - 120;
        final int originY = Render.spareD - 160;
        Render.setClipRect(originX + 62, originY + 111, 42, 42);
        // Ids outside every band below (for example 91 to 100, or 161 and up) are used as the
        // image index unchanged.
        int iconIndex = item.time;
        // Each 15-id band maps its first ten ids one to one and its last five onto odd offsets.
        // For example time 12 gives offset 11, then (11-10)*2+1 = 3, so the index is 3+1 = 4; time
        // 5 gives 4+1 = 5.
        if (item.time > 0 && item.time < 16) {
            if ((iconIndex = item.time - 1) >= 10) {
                iconIndex = (iconIndex - 10 << 1) + 1;
            }
            // Only the first band adds 1 after the remap, because its base offset is time - 1
            // instead of the band start.
            iconIndex++;
        } else if (item.time >= 16 && item.time < 31) {
            if ((iconIndex = item.time - 16) >= 10) {
                iconIndex = (iconIndex - 10 << 1) + 1;
            }
            iconIndex += 16;
        } else if (item.time >= 31 && item.time < 46) {
            if ((iconIndex = item.time - 31) >= 10) {
                iconIndex = (iconIndex - 10 << 1) + 1;
            }
            iconIndex += 31;
        } else if (item.time >= 46 && item.time < 61) {
            if ((iconIndex = item.time - 46) >= 10) {
                iconIndex = (iconIndex - 10 << 1) + 1;
            }
            iconIndex += 46;
        } else if (item.time >= 61 && item.time < 76) {
            if ((iconIndex = item.time - 61) >= 10) {
                iconIndex = (iconIndex - 10 << 1) + 1;
            }
            iconIndex += 61;
        } else if (item.time >= 76 && item.time < 91) {
            if ((iconIndex = item.time - 76) >= 10) {
                iconIndex = (iconIndex - 10 << 1) + 1;
            }
            iconIndex += 76;
        } else if (item.time >= 101 && item.time < 116) {
            if ((iconIndex = item.time - 101) >= 10) {
                iconIndex = (iconIndex - 10 << 1) + 1;
            }
            iconIndex += 101;
        } else if (item.time >= 116 && item.time < 131) {
            if ((iconIndex = item.time - 116) >= 10) {
                iconIndex = (iconIndex - 10 << 1) + 1;
            }
            iconIndex += 116;
        } else if (item.time >= 131 && item.time < 146) {
            if ((iconIndex = item.time - 131) >= 10) {
                iconIndex = (iconIndex - 10 << 1) + 1;
            }
            iconIndex += 131;
        } else if (item.time >= 146 && item.time < 161) {
            if ((iconIndex = item.time - 146) >= 10) {
                iconIndex = (iconIndex - 10 << 1) + 1;
            }
            iconIndex += 146;
        }
        // Icons are loaded lazily and cached in itemImages, so an index must stay below the array
        // length of 277.
        if (this.itemImages[iconIndex] == null) {
            this.itemImages[iconIndex] = Render.loadImage("Item/item_" + iconIndex);
        }
        Render.drawImageAlpha(this.itemImages[iconIndex], originX + 82, originY + 132, 3, 255);
        // Only positive ids get refine and socket overlays; a negative time still draws its
        // raw-index icon above.
        if (item.time > 0) {
            // The refine number is drawn only for states 1 to 6 and 8 to 10, and only when it is
            // nonzero.
            if (item.state > 0 && item.state <= 6) {
                if (item.refineLevel != 0) {
                    this.drawNumberAlpha(2, item.refineLevel, 1, originX + 102, originY + 152, 1, 40, 255);
                }
            } else if (item.state >= 8 && item.state < 11 && item.refineLevel != 0) {
                this.drawNumberAlpha(2, item.refineLevel, 1, originX + 102, originY + 152, 1, 40, 255);
            }
            // A socket value of -1 means the socket does not exist, 0 means an empty socket with
            // only a frame, and n maps to the cached icon at index n + 190.
            if (item.flags[0] != -1) {
                if (item.flags[0] != 0) {
                    if (this.itemImages[item.flags[0] + 191 - 1] == null) {
                        this.itemImages[item.flags[0] + 191 - 1] = Render.loadImage("Item/item_" + (item.flags[0] + 191 - 1));
                    }
                    Render.drawScaledImage(this.itemImages[item.flags[0] + 191 - 1], originX + 63, originY + 142, 10, 10, 0, 20, 255);
                }
                Render.drawRectFrame(10678906, originX + 62, originY + 141, 12, 12, 255);
            }
            if (item.flags[1] != -1) {
                if (item.flags[1] != 0) {
                    if (this.itemImages[item.flags[1] + 191 - 1] == null) {
                        this.itemImages[item.flags[1] + 191 - 1] = Render.loadImage("Item/item_" + (item.flags[1] + 191 - 1));
                    }
                    Render.drawScaledImage(this.itemImages[item.flags[1] + 191 - 1], originX + 74, originY + 142, 10, 10, 0, 20, 255);
                }
                Render.drawRectFrame(10678906, originX + 73, originY + 141, 12, 12, 255);
            }
        }
        Render.resetClip();
    }

    /**
     * Returns facing, minus one for states 9 to 11. This undoes the +1 that initItemFromRow adds
     * for ids 116 to 160.
     */
    public static int getItemLevel(final ActorState item) {
        int offset;
        if (item.state >= 9 && item.state <= 11) {
            offset = 1;
        } else {
            offset = 0;
        }
        return item.facing - offset;
    }

    /**
     * Integer division runs before the multiply, so any base value under 5 always gives 0 whatever
     * the amount.
     */
    final int getItemValue(final ActorState item, final int amount) {
        return this.itemData[item.time][0] / 5 * amount;
    }

    final void clearSlot(final int index) {
        if (this.player.slots[index] != null) {
            this.player.slots[index] = null;
        }
    }

    /**
     * A stack bigger than one loses a single unit; a stack of one empties the slot. The second
     * parameter is never read.
     */
    final void removeOneFromSlot(final int index, final int unused) {
        if (this.player.slots[index] != null) {
            if (this.player.slots[index].count > 1) {
                this.player.slots[index].count--;
                return;
            }
            this.player.slots[index] = null;
        }
    }

    /**
     * Swaps an item into one equipment slot. When the slot is empty, the item is marked -111 and
     * clearPendingSlots later drops it from the bag. When the slot is full, the old gear is copied
     * back into the item's bag entry.
     */
    final void equipItem(final ActorState item, final int slotType) {
        if (item == null) {
            return;
        }
        // The copy is taken before the swap because item is overwritten with the old gear while
        // the slot needs the new values.
        final ActorState copy = new ActorState();
        if (this.player.stats.level < getRequiredLevel(item)) {
            this.input.showMessage("\u7b49\u7ea7\u4e0d\u8db3\u65e0\u6cd5\u88c5\u5907\u3002"); // "Level insufficient, cannot equip."
            return;
        }
        // Cases 0 to 3 act only when the item's state matches the slot; otherwise nothing changes,
        // but the cleanup and avatar refresh below still run.
        switch (slotType) {
            case 0: {
                if (item.state == 9) {
                    copy.copyFrom(item);
                    if (this.player.slotB != null) {
                        item.copyFrom(this.player.slotB);
                        this.player.slotB.copyFrom(copy);
                    } else {
                        item.state = -111;
                        this.player.slotB = copy;
                    }
                    break;
                }
                break;
            }
            case 1: {
                if (item.state == 12) {
                    copy.copyFrom(item);
                    if (this.player.slotE != null) {
                        item.copyFrom(this.player.slotE);
                        this.player.slotE.copyFrom(copy);
                    } else {
                        item.state = -111;
                        this.player.slotE = copy;
                    }
                    break;
                }
                break;
            }
            case 2: {
                if (item.state == 10) {
                    copy.copyFrom(item);
                    if (this.player.slotC != null) {
                        item.copyFrom(this.player.slotC);
                        this.player.slotC.copyFrom(copy);
                    } else {
                        item.state = -111;
                        this.player.slotC = copy;
                    }
                    break;
                }
                break;
            }
            case 3: {
                if (item.state == 11) {
                    copy.copyFrom(item);
                    if (this.player.slotD != null) {
                        item.copyFrom(this.player.slotD);
                        this.player.slotD.copyFrom(copy);
                    } else {
                        item.state = -111;
                        this.player.slotD = copy;
                    }
                    break;
                }
                break;
            }
            case 4: {
                // States 2, 4 and 5 take up the potion slot as well, so an equipped potion must
                // first be moved to a free bag slot. If there is no room, the equip is refused.
                if (item.state == 2 || item.state == 4 || item.state == 5) {
                    if (this.player.potion != null) {
                        if (this.findEmptySlot(this.player.potion) == -1) {
                            this.input.showMessage("\u56e0\u7a7a\u95f4\u4e0d\u8db3\u4e0d\u80fd\u88c5\u5907\u3002"); // "Not enough space, cannot equip."
                            break;
                        }
                        this.player.potion = null;
                    }
                }
                if (item.state > 0 && item.state <= 6) {
                    copy.copyFrom(item);
                    if (this.player.slotA != null) {
                        item.copyFrom(this.player.slotA);
                        this.player.slotA.copyFrom(copy);
                    } else {
                        item.state = -111;
                        this.player.slotA = copy;
                    }
                    break;
                }
                break;
            }
            case 5: {
                // This is the reverse rule: equipping into the potion slot first moves a weapon of
                // state 2, 4 or 5 back into the bag. No state check is made on the item here.
                if (this.player.slotA != null && (this.player.slotA.state == 2 || this.player.slotA.state == 4 || this.player.slotA.state == 5)) {
                    if (this.findEmptySlot(this.player.slotA) == -1) {
                        this.input.showMessage("\u56e0\u7a7a\u95f4\u4e0d\u8db3\u4e0d\u80fd\u88c5\u5907\u3002"); // "Not enough space, cannot equip."
                        break;
                    }
                    this.player.slotA = null;
                }
                copy.copyFrom(item);
                if (this.player.potion != null) {
                    item.copyFrom(this.player.potion);
                    this.player.potion.copyFrom(copy);
                } else {
                    item.state = -111;
                    this.player.potion = copy;
                }
                break;
            }
        }
        // This must run after the swap so entries marked -111 are removed before the avatar is
        // rebuilt.
        this.clearPendingSlots();
        this.refreshAvatar(this.player.slotA, this.player.potion, this.player.slotB, this.player.slotC, this.player.slotD);
    }

    /**
     * Unlike its name, this also stores a copy of the item in the first empty slot it finds, and
     * returns -1 with nothing changed when the bag is full.
     */
    final int findEmptySlot(final ActorState item) {
        for (int i = 0; i < this.player.slotCount; ++i) {
            if (this.player.slots[i] == null) {
                this.player.slots[i] = new ActorState();
                this.player.slots[i].copyFrom(item);
                return i;
            }
        }
        return -1;
    }

    /**
     * Places an item into the bag, stacking where it can. Column 2 of itemData selects the
     * stacking rule and column 1 is the stack limit. Returns the slot used, or -1 when the bag is
     * full.
     */
    final int addToInventory(final ActorState item) {
        int freeIndex = -1;
        if (this.itemData[item.time][2] == 4) {
            // Type-4 items with a limit of 1 are unique: an existing copy returns its slot without
            // adding a new one.
            if (this.itemData[item.time][1] == 1) {
                for (int i = 0; i < this.player.slotCount; ++i) {
                    if (freeIndex == -1 && this.player.slots[i] == null) {
                        freeIndex = i;
                    }
                    if (this.player.slots[i] != null && this.player.slots[i].time == item.time) {
                        return i;
                    }
                }
                if (freeIndex != -1) {
                    this.player.slots[freeIndex] = new ActorState();
                    this.player.slots[freeIndex].copyFrom(item);
                }
                return freeIndex;
            }
            for (int j = 0; j < this.player.slotCount; ++j) {
                if (this.player.slots[j] != null) {
                    if (this.player.slots[j].time == item.time) {
                        // A full stack of the same id returns that slot and adds nothing.
                        if (this.player.slots[j].count == this.itemData[item.time][1]) {
                            return j;
                        }
                        if (this.player.slots[j].count + item.count <= this.itemData[item.time][1]) {
                            this.player.slots[j].count += item.count;
                            return j;
                        }
                        // When the stacks would overflow, the incoming count is set to the limit
                        // and placed whole in a new slot. It is not the leftover amount.
                        item.count = this.itemData[item.time][1];
                    }
                }
                else if (freeIndex == -1) {
                    freeIndex = j;
                }
            }
            if (freeIndex != -1) {
                this.player.slots[freeIndex] = new ActorState();
                this.player.slots[freeIndex].copyFrom(item);
            }
            return freeIndex;
        }
        if (this.itemData[item.time][1] == 1) {
            return this.findEmptySlot(item);
        }
        for (int k = 0; k < this.player.slotCount; ++k) {
            if (this.player.slots[k] != null && this.player.slots[k].time == item.time && this.player.slots[k].count != this.itemData[item.time][1]) {
                if (this.player.slots[k].count + item.count <= this.itemData[item.time][1]) {
                    this.player.slots[k].count += item.count;
                    return k;
                }
                // Here the incoming count becomes the overflow. For example a limit of 99, an
                // existing 90 and 20 incoming leave 11 to carry on.
                item.count = (short) (this.player.slots[k].count + item.count - this.itemData[item.time][1]);
            }
            if (freeIndex == -1 && this.player.slots[k] == null) {
                freeIndex = k;
            }
        }
        if (freeIndex != -1) {
            this.player.slots[freeIndex] = new ActorState();
            this.player.slots[freeIndex].copyFrom(item);
            return freeIndex;
        }
        return -1;
    }

    /**
     * Rebuilds the hero sprite from equipment. Missing gear, or ids 131 (body) and 146 (legs),
     * fall back to the default Hero images.
     */
    final void refreshAvatar(final ActorState weapon, final ActorState offhand, final ActorState head, final ActorState body, final ActorState legs) {
        final Image[] headImages = new Image[7];
        if (head == null) {
            for (int part = 0; part < 6; ++part) {
                headImages[part] = Render.loadImage("Hero/hero" + (part + 15));
            }
            headImages[6] = Render.loadImage("Hero/hero39");
        }
        else {
            for (int part = 0; part < 7; ++part) {
                headImages[part] = Render.loadImage("DRESS/head_" + (part + 28));
            }
        }
        for (int part = 0; part < 6; ++part) {
            // The part numbers 15 to 20 and 39, 10 to 13 and 38, and 34 to 37 must match the
            // sprite's part layout. The local references are cleared once each part is handed to
            // the sprite.
            this.player.heroSprite.setPart(headImages[part], part + 15);
            headImages[part] = null;
        }
        this.player.heroSprite.setPart(headImages[6], 39);
        headImages[6] = null;
        final Image[] bodyImages = new Image[5];
        if (body == null || body.time == 131) {
            for (int part = 0; part < 4; ++part) {
                bodyImages[part] = Render.loadImage("Hero/hero" + (part + 10));
            }
            bodyImages[4] = Render.loadImage("Hero/hero38");
        }
        else {
            for (int part = 0; part < 4; ++part) {
                bodyImages[part] = Render.loadImage("DRESS/body_" + (part + 16));
            }
            bodyImages[4] = Render.loadImage("DRESS/shoulder_" + 4);
        }
        for (int part = 0; part < 4; ++part) {
            this.player.heroSprite.setPart(bodyImages[part], part + 10);
            bodyImages[part] = null;
        }
        this.player.heroSprite.setPart(bodyImages[4], 38);
        bodyImages[4] = null;
        final Image[] legImages = new Image[4];
        if (legs == null || legs.time == 146) {
            for (int part = 0; part < 4; ++part) {
                legImages[part] = Render.loadImage("Hero/hero" + (part + 34));
            }
        }
        else {
            for (int part = 0; part < 4; ++part) {
                legImages[part] = Render.loadImage("DRESS/leg_" + (part + 16));
            }
        }
        for (int part = 0; part < 4; ++part) {
            this.player.heroSprite.setPart(legImages[part], part + 34);
            legImages[part] = null;
        }
        if (weapon == null) {
            // With no weapon, a default combo of three 1-steps is used, and the last three bytes
            // stay 0.
            final byte[] comboSequence = new byte[3 * 2];
            comboSequence[0] = 1;
            comboSequence[1] = 1;
            comboSequence[2] = 1;
            this.player.comboSequence = comboSequence;
            this.player.equipWeapon(0, 1);
        }
        else {
            this.player.comboSequence = weapon.inventory;
            // Weapon state is 1-based while equipWeapon takes a 0-based kind.
            this.player.equipWeapon(weapon.state - 1, weapon.time);
        }
        if (offhand == null) {
            this.player.equipOffhand(-1, 0);
        }
        else {
            int offhandIndex;
            // Only state 8 is passed as offhand kind 1; every other offhand is passed as -1 with
            // its id.
            if (offhand.state == 8) {
                offhandIndex = 1;
            }
            else {
                offhandIndex = -1;
            }
            this.player.equipOffhand(offhandIndex, offhand.time);
        }
    }

    /**
     * Drops every bag entry marked -1111 by equipItem, that is, state -111, which was moved into
     * an equipment slot.
     */
    public final void clearPendingSlots() {
        for (int i = 0; i < this.player.slotCount; ++i) {
            if (this.player.slots[i] != null && this.player.slots[i].state == -111) {
                this.player.slots[i] = null;
            }
        }
    }

    /**
     * Fills an item from a gear-set table. index / 10 picks the set and index % 10 picks the row.
     * Negative indexes keep the previous bonusTable and row 0.
     */
    private void initItemFromRow(final ActorState item, final int index) {
        int row = 0;
        if (index >= 40) {
            this.bonusTable = LookupTables.gearSet5;
            row = index % 10;
        }
        else if (index >= 30) {
            this.bonusTable = LookupTables.gearSet4;
            row = index % 10;
        }
        else if (index >= 20) {
            this.bonusTable = LookupTables.gearSet3;
            row = index % 10;
        }
        else if (index >= 10) {
            this.bonusTable = LookupTables.gearSet2;
            row = index % 10;
        }
        else if (index >= 0) {
            this.bonusTable = LookupTables.gearSet1;
            row = index % 10;
        }
        item.count = 1;
        item.time = this.bonusTable[row][0];
        item.state = (byte) getItemCategory(item.time);
        // Facing is the required level tier from column 1, in steps of 7. For example a value of
        // 15 gives (15-1)/7 = 2, plus 1 for ids 116 to 160.
        item.facing = (byte) ((this.bonusTable[row][1] - 1) / 7 + ((item.time >= 116 && item.time < 161) ? 1 : 0));
        item.energy = this.bonusTable[row][2];
        if (item.state == 8) {
            item.power = 200;
            item.life = 200;
        }
        if (item.state == 2 || item.state == 4 || item.state == 5) {
            item.flags[1] = 0;
            item.flags[0] = 0;
        }
        else {
            item.flags[0] = 0;
            item.flags[1] = -1;
        }
        item.mode = 5;
        // Nonzero columns 3 to 14 are packed in order into consecutive slots/counts entries with
        // fixed attribute codes, so later attributes shift down when earlier ones are zero.
        int skipSlot = 0;
        if (this.bonusTable[row][3] != 0) {
            skipSlot = 1;
            item.slots[0] = 2;
            item.counts[0] = this.bonusTable[row][3];
        }
        if (this.bonusTable[row][4] != 0) {
            item.slots[skipSlot] = 1;
            item.counts[skipSlot] = this.bonusTable[row][4];
            ++skipSlot;
        }
        if (this.bonusTable[row][5] != 0) {
            item.slots[skipSlot] = 4;
            item.counts[skipSlot] = this.bonusTable[row][5];
            ++skipSlot;
        }
        if (this.bonusTable[row][6] != 0) {
            item.slots[skipSlot] = 3;
            item.counts[skipSlot] = this.bonusTable[row][6];
            ++skipSlot;
        }
        if (this.bonusTable[row][7] != 0) {
            item.slots[skipSlot] = 11;
            item.counts[skipSlot] = this.bonusTable[row][7];
            ++skipSlot;
        }
        if (this.bonusTable[row][8] != 0) {
            item.slots[skipSlot] = 10;
            item.counts[skipSlot] = this.bonusTable[row][8];
            ++skipSlot;
        }
        if (this.bonusTable[row][9] != 0) {
            item.slots[skipSlot] = 12;
            item.counts[skipSlot] = this.bonusTable[row][9];
            ++skipSlot;
        }
        if (this.bonusTable[row][10] != 0) {
            item.slots[skipSlot] = 6;
            item.counts[skipSlot] = this.bonusTable[row][10];
            ++skipSlot;
        }
        if (this.bonusTable[row][11] != 0) {
            item.slots[skipSlot] = 9;
            item.counts[skipSlot] = this.bonusTable[row][11];
            ++skipSlot;
        }
        if (this.bonusTable[row][12] != 0) {
            item.slots[skipSlot] = 7;
            item.counts[skipSlot] = this.bonusTable[row][12];
            ++skipSlot;
        }
        if (this.bonusTable[row][13] != 0) {
            item.slots[skipSlot] = 8;
            item.counts[skipSlot] = this.bonusTable[row][13];
            ++skipSlot;
        }
        if (this.bonusTable[row][14] != 0) {
            item.slots[skipSlot] = 5;
            item.counts[skipSlot] = this.bonusTable[row][14];
        }
    }

    /**
     * Applies a consumable. Returns 0 when the use is refused and 1 otherwise; ids with no case
     * still return 1.
     */
    public final int useItemCode(final int itemId) {
        // Point potions work only below the maximum; the total is capped at the end of the method.
        if (itemId >= 186 && itemId < 191 && this.player.stats.points < this.player.stats.pointsMax) {
            if (itemId == 186) {
                this.player.stats.points += 50;
            }
            else if (itemId == 187) {
                this.player.stats.points += 100;
            }
            else if (itemId == 188) {
                this.player.stats.points += 200;
            }
            else if (itemId == 189) {
                this.player.stats.points += 400;
            }
            else if (itemId == 190) {
                this.player.stats.points += this.player.stats.pointsMax;
            }
        }
        if (itemId >= 216 && itemId < 231) {
            // Ids 216 to 230 give one of five point amounts (three ids each), then start a timed
            // bonus level from 1 to 15.
            this.player.stats.points += this.expGains[(itemId - 216) / 3];
            this.player.stats.bonusLevel = itemId - 216 + 1;
            this.player.stats.bonusTimer = 6000;
        }
        if (itemId == 249) {
            // The teleport item is refused on these map ids.
            if (this.battleManager.currentMap == 1 || this.battleManager.currentMap == 114 || this.battleManager.currentMap == 119 ||this.battleManager.currentMap ==  2 || this.battleManager.currentMap == 124 || this.battleManager.currentMap ==  128|| this.battleManager.currentMap ==  126|| this.battleManager.currentMap ==127 || this.battleManager.currentMap ==  129|| this.battleManager.currentMap ==  130|| this.battleManager.currentMap ==  131|| this.battleManager.currentMap == 132) {
                this.input.showMessage("\u4e0d\u80fd\u4f7f\u7528\u3002"); // "Cannot use."
                return 0;
            }
            this.battle = new TutorialPanel(this);
            this.player.facing = 1;
            this.battle.setPlayerX(1170);
            this.battle.setCameraPos(Render.screenWidth / 3);
            this.battle.enter(2, 1);
            WorldMap.resetTileStates();
        }
        if (itemId >= 241 && itemId <= 246) {
            // Set boxes need 8 free slots, because each findSlot call below fills one slot with an
            // item that is then overwritten from the table.
            if (this.hasEnough(1, 8) == 0) {
                this.input.showMessage("\u7a7a\u95f4\u4e0d\u8db3"); // "Not enough space"
                return 0;
            }
            // Rows 4 and 5 of the set are skipped, matching the eight base ids used here.
            this.initItemFromRow(this.player.slots[this.findSlot(1, 1, 0)], (itemId - 241) * 10);
            this.initItemFromRow(this.player.slots[this.findSlot(16, 1, 0)], (itemId - 241) * 10 + 1);
            this.initItemFromRow(this.player.slots[this.findSlot(31, 1, 0)], (itemId - 241) * 10 + 2);
            this.initItemFromRow(this.player.slots[this.findSlot(46, 1, 0)], (itemId - 241) * 10 + 3);
            this.initItemFromRow(this.player.slots[this.findSlot(101, 1, 0)], (itemId - 241) * 10 + 6);
            this.initItemFromRow(this.player.slots[this.findSlot(116, 1, 0)], (itemId - 241) * 10 + 7);
            this.initItemFromRow(this.player.slots[this.findSlot(131, 1, 0)], (itemId - 241) * 10 + 8);
            this.initItemFromRow(this.player.slots[this.findSlot(146, 1, 0)], (itemId - 241) * 10 + 9);
        }
        // This cap also covers the 190 case and the timed bonus, which can push points past the
        // maximum.
        if (this.player.stats.points > this.player.stats.pointsMax) {
            this.player.stats.points = this.player.stats.pointsMax;
        }
        this.refreshBuffs();
        return 1;
    }

    // Derives the active buff effects from the current bonus level, then updates the status.
    private void refreshBuffs() {
        this.player.spareFlag2 = false;
        this.player.spareFlag = false;
        this.player.spareShort = 0;
        this.player.spareG = 0;
        this.player.spareF = 0;
        this.player.spareE = 0;
        if (this.player.stats.bonusLevel != 0 && this.player.stats.bonusTimer > 0) {
            // bonusLevel % 3 picks the buff kind and bonusLevel / 3 its tier. For example level 7
            // gives rem 1 and a value of 2*3+3 = 9.
            int rem = this.player.stats.bonusLevel % 3;
            if (rem == 0) {
                this.player.spareG = this.player.stats.bonusLevel / 3 + 1;
            }
            if (rem == 1) {
                this.player.spareFlag2 = true;
                this.player.spareShort = (short) (this.player.stats.bonusLevel / 3 * 3 + 3);
            }
            if (rem == 2) {
                this.player.spareF = this.player.stats.bonusLevel / 3 + 1;
            }
        }
        this.drawStatus();
    }

    /**
     * Opens the defeat menu at its first entry. The shop depth of 1 is the normal state; 2 shows
     * the missing-stone notice.
     */
    public final void resetMenu() {
        this.exiting = true;
        this.input.shopDepth = 1;
        this.cooldown2 = 0;
        this.input.cursorPos[0] = 0;
    }

    private void drawShopMenu() {
        final int left = Render.spareC - 71;
        Render.fillAlphaRect(14463810, left + 1, 40, 141, 162, 255);
        Render.fillAlphaRect(16775058, left, 40, 143, 163, 255);
        Render.fillAlphaRect(1512982, left + 2, 41, 139, 161, 255);
        Render.fillAlphaRect(5592405, left + 4, 69, 135, 16, 255);
        Render.fillAlphaRect(5592405, left + 5, 68, 133, 18, 255);
        Render.fillAlphaRect(1512982, left + 18, 70, 109, 14, 255);
        Render.fillAlphaRect(1512982, left + 19, 69, 107, 16, 255);
        Render.fillAlphaRect(5592405, left + 4, 90, 135, 16, 255);
        Render.fillAlphaRect(5592405, left + 5, 89, 133, 18, 255);
        Render.fillAlphaRect(1512982, left + 18, 91, 109, 14, 255);
        Render.fillAlphaRect(1512982, left + 19, 90, 107, 16, 255);
        Render.fillAlphaRect(5592405, left + 4, 111, 135, 16, 255);
        Render.fillAlphaRect(5592405, left + 5, 110, 133, 18, 255);
        Render.fillAlphaRect(1512982, left + 18, 112, 109, 14, 255);
        Render.fillAlphaRect(1512982, left + 19, 111, 107, 16, 255);
        Render.drawRectFrame(14463810, left + 4, 133, 135, 66, 255);
        Render.drawAlignedText("\u83b1\u6069\u5012\u4e0b\u4e86\u3002", 16777215, Render.spareC, 49, 1, 255); // "Lane has fallen."
        Render.lastText = Render.replaceToken("\u4f7f\u7528\u7075\u9b42\u77f3(%d\u4e2a)", this.countItem(248));

        Render.drawAlignedText(Render.lastText, 16777215, Render.spareC, 71, 1, 255);

        Render.drawAlignedText("\u5728\u65af\u901a\u4e9a\u590d\u6d3b", 16777215, Render.spareC, 92, 1, 255); // "Revive in Stoniax"
        Render.drawAlignedText("\u8fd4\u56de\u4e3b\u83dc\u5355", 16777215, Render.spareC, 113, 1, 255); // "Return to main menu"
        this.input.showText(this.hintMessages[this.input.cursorPos[0]], 16777215, left + 10, 138, 118, 4, 255);
        // The entries are 21 pixels apart starting at y 69, so the cursor must stay within 0 to 2.
        // It also indexes hintMessages.
        Audio.drawSelector(left + 18, 69 + 21 * this.input.cursorPos[0], 109, 16);
        System.out.println(" GPop.npc_shop_depth==" + this.input.shopDepth);
        if (this.input.shopDepth == 2) {
            this.input.showNotice("\u6ca1\u6709\u7075\u9b42\u77f3\u4e0d\u80fd\u590d\u6d3b\u3002", 16777215, 1, 0); // "Without Soul Stone, cannot revive."
        }
    }
}
