import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
    private byte[] buffer;
    public short[][] itemData;
    private short[][][] equipStatTable;
    Image[] itemImages = new Image[277];

    public int state;
    private short[][] coordinateTable;

    public static int mode2;
    MenuScreen hud;
    Hero player;
    Audio input;
    int frame;
    int cooldown2 = 450;
    Image cursorImage;
    String[] labels;
    private String[] descriptionTemplates;

    /**
     * Gives the item up to count random stats in slots 0..count-1, then sets money, lane, level
     * and flags from them. The rows read are ValueTable.table[state - 1][type], so state must be
     * at least 1 whenever count is above 0. Slots and counts must hold at least six entries.
     */
    final void rollItemAttributes(ActorState item, int count, int kind)
	{
		int usedIndices[] = new int[6];
		item.mode = 0;
		//Clear all random stats first
		for(int i = 0; i < usedIndices.length; i++)
		{
			item.slots[i] = 0;
			item.counts[i] = 0;
		}
		for(int i2 = 0; i2 < count; i2++)
		{
			// Picks a stat kind 0..11 and stores it as 1..12, since slot value 0 means an empty
			// slot.
			int finernes = GameDraw.randomInt(12);
			byte category = item.state;
			// States 9..11 use facing - 1 as the row, so their facing starts at 1.
			int type = item.facing - (item.state >= 9 && item.state <= 11 ? 1 : 0);
	 		item.slots[i2] = (short)(finernes + 1);
		    // Each stat kind reads its own min/max pair of columns from the same row, and several
		    // kinds share a pair (for example 1 and 3 both use columns 4 and 5).
		    switch(finernes + 1)
		    {
		    	case 1:
		    		item.counts[i2] = GameDraw.randomBetween(ValueTable.table[category - 1][type][4], ValueTable.table[category - 1][type][5]);
		    		break;

		    	case 2:
		    		item.counts[i2] = GameDraw.randomBetween(ValueTable.table[category - 1][type][2], ValueTable.table[category - 1][type][3]);
		    		break;

		    	case 3:
		    		item.counts[i2] = GameDraw.randomBetween(ValueTable.table[category - 1][type][4], ValueTable.table[category - 1][type][5]);
		    		break;

		    	case 4:
		    		item.counts[i2] = GameDraw.randomBetween(ValueTable.table[category - 1][type][2], ValueTable.table[category - 1][type][3]);
		    		break;

		    	case 5:
			        item.counts[i2] = GameDraw.randomBetween(ValueTable.table[category - 1][type][6], ValueTable.table[category - 1][type][7]);
			        break;

			    case 6:
			        item.counts[i2] = GameDraw.randomBetween(ValueTable.table[category - 1][type][9], ValueTable.table[category - 1][type][10]);
			        break;

			    case 7:
			        item.counts[i2] = GameDraw.randomBetween(ValueTable.table[category - 1][type][11], ValueTable.table[category - 1][type][12]);
			        break;

			    case 8:
			        item.counts[i2] = GameDraw.randomBetween(ValueTable.table[category - 1][type][13], ValueTable.table[category - 1][type][14]);
			        break;

			    case 9:
			        item.counts[i2] = GameDraw.randomBetween(ValueTable.table[category - 1][type][11], ValueTable.table[category - 1][type][12]);
			        break;

			    case 10:
			        item.counts[i2] = GameDraw.randomBetween(ValueTable.table[category - 1][type][9], ValueTable.table[category - 1][type][10]);
			        break;

			    case 11:
			        item.counts[i2] = GameDraw.randomBetween(ValueTable.table[category - 1][type][9], ValueTable.table[category - 1][type][10]);
			        break;

		        case 12:
			        item.counts[i2] = GameDraw.randomBetween(ValueTable.table[category - 1][type][9], ValueTable.table[category - 1][type][10]);
			        break;

		        default:
		        	break;
		    }

		    // A zero roll does not count, and the same slot is rolled again. If a row's range can
		    // only give 0 for every kind, this loop never ends.
		    if(item.counts[i2] == 0)
		    {
				//Roll again for the stat
		        i2--;
		    }
		    else
			{
		        // This counts the rolled stats. Once the loop ends it equals count, and it decides
		        // below whether the item takes its base value from equipStatTable or from
		        // ValueTable.
		        item.mode++;
		        usedIndices[i2] = finernes;
			}
		}

		if(item.mode == 0)
		{
		    if(item.state != 0)
		        item.money = GameDraw.randomInRange(equipStatTable[item.state - 1][item.facing][0], equipStatTable[item.state - 1][item.facing][1]);
		}
		else
		{
			// Lane is the quality tier and becomes 1 + level/2. A nonzero lane makes getItemName
			// and getItemDescription return a fixed entry from 236 onward, so the item's own name
			// is no longer shown.
			item.lane = (byte)(1 + getItemLevel(item) / 2);
			if(item.state != 0)
			{
		        item.money = GameDraw.randomInRange(ValueTable.table[item.state - 1][getItemLevel(item)][0], ValueTable.table[item.state - 1][getItemLevel(item)][1]);
			}
			item.level = itemPower(item);
		}
		// Sockets start closed (-1). A slot value of 0 means an empty open socket, and any other
		// value is a gem image index.
		item.flags[0] = -1;
		item.flags[1] = -1;
		// Only states 1..6 and 9..11 can get sockets. Kind 1 opens one socket, and kind 2 opens
		// two, but only on states 2, 4 and 5.
		if(item.state > 0 && item.state <= 6 || item.state >= 9 && item.state <= 11)
		{
			if(kind == 1)
			{
				item.flags[0] = 0;
				item.flags[1] = -1;
			}
			if((item.state == 2 || item.state == 4 || item.state == 5) && kind == 2)
			{
				item.flags[0] = 0;
				item.flags[1] = 0;
			}
		}
	}

    //Category of an item id
    static int getItemCategory(int value)
    {
        if(value >= 161 && value < 171)
            return 12;
        if(value > 0 && value < 91)
            return 1 + (value - 1) / 15;
        if(value >= 116 && value < 161)
            return 9 + (value - 116) / 15;
        if(value >= 91 && value < 101)
            return 7;
        if(value >= 101 && value < 116)
            return 8;
        return 0;
    }

    //Index of an item id within its category
    static int getItemSubIndex(int value)
    {
        if(value >= 161 && value < 171)
            return (value - 161) % 10;
        if(value > 0 && value < 16)
            return (value - 1) % 10;
        if(value >= 16 && value < 31)
            return (value - 16) % 10;
        if(value >= 31 && value < 46)
            return (value - 31) % 10;
        if(value >= 46 && value < 61)
            return (value - 46) % 10;
        if(value >= 61 && value < 76)
            return (value - 61) % 10;
        if(value >= 76 && value < 91)
            return (value - 76) % 10;
        if(value >= 91 && value < 101)
            return value - 91;
        if(value >= 101 && value < 116)
            return value - 101;
        if(value >= 116 && value < 131)
            return 1 + (value - 116) % 10;
        if(value >= 131 && value < 146)
            return 1 + (value - 131) % 10;
        if(value >= 146 && value < 161)
            return 1 + (value - 146) % 10;
        if(value >= 171 && value < 176)
            return (value - 171) % 5;
        if(value >= 176 && value < 181)
            return (value - 176) % 5;
        if(value >= 181 && value < 186)
            return (value - 181) % 5;
        // Ids 191..215 give 0..4 in groups of five: 191..195 give 0, 211..215 give 4.
        if(value >= 191 && value < 216)
            return (value - 191) / 5;
        return 0;
    }

    //Fills the item's equip list with random values
    private static void initEquipSlots(ActorState item)
    {
        // States 1..6 fill the first 3 + facing/3 entries with 1..3 and zero the rest. Example:
        // facing 7 fills 5 entries. Facing 9 or more fills all 6.
        if(item == null)
            return;
        if(item.state > 0 && item.state < 7)
        {
            for(int i = 0; i < 6; i++)
            {
                if(i < 3 + item.facing / 3)
                    item.inventory[i] = (byte)(1 + GameDraw.randomInt(3));
                else
                    item.inventory[i] = 0;
                System.out.println((new StringBuffer("item.EquipList[i]==")).append(item.inventory[i]).toString());
            }
        }
    }

    final void drawEquipDetail(ActorState item)
    {
        GameDraw.fillAlphaRect(0x00fff792, GameDraw.spareC - 81, (GameDraw.spareD - 160) + 100, 162, 105, 255);
        GameDraw.fillAlphaRect(0x00fff792, GameDraw.spareC - 82, (GameDraw.spareD - 160) + 101, 164, 103, 255);
        GameDraw.fillAlphaRect(0x00171616, GameDraw.spareC - 81, (GameDraw.spareD - 160) + 101, 162, 103, 255);
        GameDraw.drawAlignedText("装备的详细信息", 0x00ffffff, GameDraw.spareC, (GameDraw.spareD - 160) + 103, 1, 255);
        drawItemInfo(item, GameDraw.spareD - 160 + 10, 0);
    }

    final String getItemName(ActorState wobj)
    {
        String s;
        // The tier name wins over the item's own name. For lane 2 the index is 237.
        if(wobj.lane != 0)
            return s = DialogueScripts.itemNames[236 + (wobj.lane - 1)];
        // Energy is the upgrade level, added after the separator held in labels[3].
        if(wobj.energy != 0)
            s = (new StringBuffer()).append(DialogueScripts.itemNames[wobj.time]).append(labels[3]).append(wobj.energy).toString();
        else
            s = DialogueScripts.itemNames[wobj.time];
        return s;
    }

    final String getItemDescription(ActorState item)
    {
        String s;
        if(item.lane != 0)
            return s = DialogueScripts.itemNames[236 + (item.lane - 1)];
        // Level is recomputed and stored on the item each time the description is built.
        item.level = itemPower(item);
        if(item.time != 0)
            if(item.state > 0 && item.state <= 6)
                s = (new StringBuffer()).append(descriptionTemplates[12]).append(getRequiredLevel(item)).append(" ").append(descriptionTemplates[1]).append(item.level).toString();
            else
            if(item.state == 7)
                s = (new StringBuffer()).append(descriptionTemplates[12]).append(getRequiredLevel(item)).append(" ").append(descriptionTemplates[1]).append(item.level).append(" , ").append(descriptionTemplates[4]).append(item.power).toString();
            else
            if(item.state == 8)
                s = (new StringBuffer()).append(descriptionTemplates[12]).append(getRequiredLevel(item)).append(" ").append(descriptionTemplates[2]).append(item.level).append(" , ").append(descriptionTemplates[4]).append(item.power).toString();
            else
            if(item.state >= 9 && item.state <= 11)
                s = (new StringBuffer()).append(descriptionTemplates[12]).append(getRequiredLevel(item)).append(" ").append(descriptionTemplates[2]).append(item.level).toString();
            else
            if(item.state == 12)
                s = (new StringBuffer()).append(descriptionTemplates[12]).append(getRequiredLevel(item)).append(" ").append(descriptionTemplates[9]).append(item.level).append("%").toString();
            else
                s = DialogueScripts.itemDescriptions[item.time];
        else
            s = "";
        return s;
    }

    //Draws the details of an item
    final void drawItemInfo(ActorState item, int height, int mode)//height is the vertical offset of the panel
    {
        int xPos = GameDraw.spareC - 70;
        // Returns without drawing when there is no item or the state is 0.
        if(item == null || item.state == 0)
            return;
        if(item.state != 0)
		{
			//Category text
			if(item.state <= 7)
	        	GameDraw.drawAlignedText(labels[0], 0x00ffffff, xPos - 2, height + 138, 4, 255);
			else if(item.state <= 11)
				GameDraw.drawAlignedText(labels[1], 0x00ffffff, xPos - 2, height + 138, 4, 255);
			else
				GameDraw.drawAlignedText(labels[2], 0x00ffffff, xPos - 2, height + 138, 4, 255);
		}
        //Draw text title
        GameDraw.drawAlignedText(GameDraw.lastText = getItemName(item), GameDraw.paletteColor(item), xPos, height + 110, 4, 255);
        //Required level, red when the player's level is too low
        GameDraw.drawAlignedText(GameDraw.lastText = (new StringBuffer()).append(labels[4]).append(getRequiredLevel(item)).toString(), player.stats.level < getRequiredLevel(item) ? 0x00ff2244 : 0x00a2f27a, xPos, height + 123, 4, 255);

        if(item.state == 7)
            GameDraw.drawAlignedText(labels[26], 0x00a2f27a, xPos + 50, height + 123, 4, 255);
        else
		if(item.state == 2 || item.state == 4)
            GameDraw.drawAlignedText(labels[5], 0x00a2f27a, xPos + 50, height + 123, 4, 255);
        else
		if(item.state == 1 || item.state == 3)
            GameDraw.drawAlignedText(labels[6], 0x00a2f27a, xPos + 50, height + 123, 4, 255);
        else
            if(item.state == 8)
				GameDraw.drawAlignedText(labels[7], 0x00a2f27a, xPos + 50, height + 123, 4, 255);
			else
			if(item.state == 9)
				GameDraw.drawAlignedText(labels[8], 0x00a2f27a, xPos + 50, height + 123, 4, 255);
			else
			if(item.state == 10)
				GameDraw.drawAlignedText(labels[9], 0x00a2f27a, xPos + 50, height + 123, 4, 255);
			else
			if(item.state == 11)
				GameDraw.drawAlignedText(labels[10], 0x00a2f27a, xPos + 50, height + 123, 4, 255);
			else
			if(item.state == 12)
				GameDraw.drawAlignedText(labels[11], 0x00a2f27a, xPos + 50, height + 123, 4, 255);

        // A socket outline is drawn for every open socket. The gem image is drawn only when the
        // value is nonzero, and value v loads image 190 + v.
        if(item.flags[0] != -1)
        {
            if(item.flags[0] != 0)
            {
                if(itemImages[191 + item.flags[0] - 1] == null)
                    itemImages[191 + item.flags[0] - 1] = GameDraw.loadImage((new StringBuffer("Item/item_")).append(191 + item.flags[0] - 1).toString());
                GameDraw.drawScaledImage(itemImages[191 + item.flags[0] - 1], xPos + 110, height + 123, 12, 12, 0, 20, 255);
            }
            GameDraw.drawRectFrame(0x00a2f27a, xPos + 109, (height + 123) - 1, 14, 14, 255);
        }
        if(item.flags[1] != -1)
        {
            if(item.flags[1] != 0)
            {
				if(itemImages[191 + item.flags[1] - 1] == null)
					itemImages[191 + item.flags[1] - 1] = GameDraw.loadImage((new StringBuffer("Item/item_")).append(191 + item.flags[1] - 1).toString());
				GameDraw.drawScaledImage(itemImages[191 + item.flags[1] - 1], xPos + 123, height + 123, 12, 12, 0, 20, 255);
            }
            GameDraw.drawRectFrame(0x00a2f27a, xPos + 123 - 1, (height + 123) - 1, 14, 14, 255);
        }

        if(item.state == 7 || item.state == 8)
        {
            GameDraw.lastText = (new StringBuffer()).append(item.money).append("+").append(item.level - item.money).toString();
        }
        else
		if(item.state == 12)
            GameDraw.lastText = (new StringBuffer()).append(item.money).toString();
        else
        {
            // The bonus is the upgraded value minus the base value. Each energy level adds 20%,
            // plus effect 6 in percent. Example: money 50, energy 2, effect 10 gives 50*150/100 -
            // 50, which shows as "50+25".
            GameDraw.lastText = (new StringBuffer()).append(item.money).append("+").append(item.money * (100 + 20 * item.energy + sumEffect(item, 6)) / 100 - item.money).toString();
        }
        GameDraw.drawAlignedText(GameDraw.lastText, 0x00ffffff, xPos + 50, height + 138, 4, 255);
        short coordinates[][] = new short[6][2];
        int slotIndex = 0;
        // Only the row references are copied, so coordinates shares its row arrays with
        // coordinateTable.
        System.arraycopy(coordinateTable, 0, coordinates, 0, 6);

        //Random stats, one line per filled slot
        for(int i = 0; i < 6; i++)
            if(item.slots[i] != 0)
            {
			    // Label index 13 + slot value, so stat kinds 1..12 use labels 14..25. Each filled
			    // slot takes the next free position, so empty slots leave no gaps.
			    GameDraw.drawAlignedText(GameDraw.lastText = GameDraw.replaceToken(labels[13 + item.slots[i]], item.counts[i]), 0x00a2f27a, xPos + coordinates[slotIndex][0], height + coordinates[slotIndex][1], 4, 255);

                slotIndex++;
            }
    }

    //Compacts the items, orders them by quality and then by category, and remaps the hotkeys
    final void sortEquipItems(ActorState items[], int count)
    {
        int equipCell = 0;
        ActorState copied[] = new ActorState[count];
        for(int i = 0; i < count; i++)
            copied[i] = new ActorState();

        int oldIndex[] = new int[count];
        int newIndex[] = new int[count];
        for(int i = 0; i < count; i++)
        {
            oldIndex[i] = i;
            newIndex[i] = -1;
        }

		//Only the player's inventory keeps track of moved slots
        if(items == player.slots)
            equipCell = 1;

        for(int i = 0; i < count; i++)
            if(items[i] != null)
                copied[i].copyFrom(items[i]);

        for(int i = 0; i < items.length; i++)
            if(items[i] != null)
                items[i] = null;

        int itemCount = 0;
        for(int i = 0; i < count; i++)
            if(copied[i].time != 0)//id of object
                itemCount++;

		//Move items into the empty slots before them
        for(int i = 1; i < count; i++)
            if(copied[i].time != 0)
            {
                // The inner loop does not break after a move. The moved copied[i] is empty, so any
                // further moves for that i copy an empty entry.
                for(int k = 0; k < i; k++)
                {
                    if(copied[k].time != 0)
                        continue;
                    copied[k].copyFrom(copied[i]);
                    copied[i] = new ActorState();

                    if(equipCell != 0)
                    {
                        // Swaps the original indices so that oldIndex[k] records where the item at
                        // k came from. The hotkey remap below depends on this.
                        int tmp = oldIndex[i];
                        oldIndex[i] = oldIndex[k];
                        oldIndex[k] = tmp;
                    }
                }

            }

        int placed = 0;
        int stage = 0;
        int remaining = itemCount;
        // Stages 0..3 take lanes 1..4 in that order. The stages after that match itemData[id][3].
        // From stage 999 everything else passes, so the loop always ends. Within a stage, items
        // keep their compacted order.
        while(remaining != 0)
        {
            int k;
            for(k = 0; k < itemCount; k++)
            {
                boolean pass;
                if(copied[k] == null || copied[k].time == 0)
                    continue;
				//Quality stages first, then item categories
				if(stage == 0)
					pass = copied[k].lane == 1;
				else if(stage == 1)
					pass = copied[k].lane == 2;
				else if(stage == 2)
					pass = copied[k].lane == 3;
				else if(stage == 3)
                    pass = copied[k].lane == 4;
                else if(stage >= 999)
                    pass = true;
                else
                    pass = stage == itemData[copied[k].time][3];
                if(!pass)
                    continue;
                newIndex[placed] = k;
                items[placed] = copied[k];
                placed++;
                copied[k] = null;
                remaining--;
                break;
            }

            // Moves to the next stage only when a full scan found nothing. After a placement the
            // scan starts again at 0 in the same stage.
            if(k == itemCount)
                stage++;
        }

        //Point the hotkeys at the new item positions
        for(int k = 0; k < 3; k++)
        {
            for(int l = 0; l < 2; l++)
            {
                // Entries of 1000 or more are skills and -1 is empty, so neither is remapped. Both
                // index arrays are read up to player.slotCount, so count must be at least that
                // large.
                if(player.hotkeys[k][l] == -1 || player.hotkeys[k][l] >= 1000)
                    continue;
                int searchIndex = -1;
                for(int m = 0; m < player.slotCount; m++)
                {
                    if(oldIndex[m] != player.hotkeys[k][l])
                        continue;
                    searchIndex = m;
                    break;
                }

                if(searchIndex == -1)
                    continue;

                for(int m = 0; m < player.slotCount; m++)
                {
                    if(newIndex[m] != searchIndex)
                        continue;
                    player.hotkeys[k][l] = m;
                    break;
                }

            }

        }

    }

    private void drawSkillSlots()
    {
        for(int j = 0; j < 2; j++)
        {
            if(player.hotkeys[player.hotkeyIndex][j] == -1)
                continue;
            // A hotkey that points to an empty inventory slot is cleared here during drawing.
            if(player.hotkeys[player.hotkeyIndex][j] < 1000 && player.slots[player.hotkeys[player.hotkeyIndex][j]] == null)
            {
                player.hotkeys[player.hotkeyIndex][j] = -1;
                continue;
            }
            int i = 13;
            int k = GameDraw.screenHeight - 13;
            if((j & 1) != 0)
                i = GameDraw.screenWidth - 13;
            if(player.hotkeys[player.hotkeyIndex][j] >= 1000)
            {
                if(input.skillIcons[player.hotkeys[player.hotkeyIndex][j] - 1000] == null)
                    input.skillIcons[player.hotkeys[player.hotkeyIndex][j] - 1000] = GameDraw.loadImage((new StringBuffer("SKILLICON/skill_icon_")).append(player.hotkeys[player.hotkeyIndex][j] - 1000).toString());
                GameDraw.drawImageAlpha(input.skillIcons[player.hotkeys[player.hotkeyIndex][j] - 1000], i, k, 3, 255);
                if(player.skillTable[player.hotkeyIndex][j] == 0)
                    continue;
                GameDraw.fillAlphaRect(0, i - 9, k - 9, 18, 18, 128);
                // Skill cooldown is stored in tenths, so 35 draws as 3. A negative value shows
                // only the dark overlay.
                if(player.skillTable[player.hotkeyIndex][j] > 0)
                    drawNumberAlpha(2, player.skillTable[player.hotkeyIndex][j] / 10, 1, i + 9, k + 3, 1, 24, 255);
                continue;
            }
            if(itemImages[player.slots[player.hotkeys[player.hotkeyIndex][j]].time] == null)
                itemImages[player.slots[player.hotkeys[player.hotkeyIndex][j]].time] = GameDraw.loadImage((new StringBuffer("Item/item_")).append(player.slots[player.hotkeys[player.hotkeyIndex][j]].time).toString());
            GameDraw.drawImageAlpha(itemImages[player.slots[player.hotkeys[player.hotkeyIndex][j]].time], i, k, 3, 255);
            drawNumberAlpha(2, player.slots[player.hotkeys[player.hotkeyIndex][j]].count, 1, i + 9, k + 3, 1, 24, 255);
        }

        if(player.hotkeyTimer > 0)
        {
            // The flash fades over four frames: alpha is timer*64, capped at 255.
            GameDraw.fillAlphaRect(0x00ffffff, 4, GameDraw.screenHeight - 22, 18, 18, GameDraw.min(255, player.hotkeyTimer << 6));
            GameDraw.fillAlphaRect(0x00ffffff, GameDraw.screenWidth - 22, GameDraw.screenHeight - 22, 18, 18, GameDraw.min(255, player.hotkeyTimer << 6));
            player.hotkeyTimer--;
        }
    }

    final void drawItemGrid(ActorState itemGrid[], int itemCount, int curPage)
    {
        int centerX = GameDraw.spareC - 120;
        int centerY = GameDraw.spareD - 160;
        //Draw central common listing of item grid
        GameDraw.fillAlphaRect(0x00171616, centerX + 32, centerY + 75, 176, 168, 255);
        GameDraw.fillAlphaRect(0x00fff792, centerX + 33, centerY + 76, 174, 166, 255);
        GameDraw.fillAlphaRect(0x00dcb342, centerX + 34, centerY + 77, 172, 164, 255);
        GameDraw.fillAlphaRect(0x00171616, centerX + 35, centerY + 77, 170, 163, 255);
        GameDraw.fillAlphaRect(0x00555555, centerX + 42, centerY + 97, 156, 94, 255);
        GameDraw.fillAlphaRect(0x00555555, centerX + 41, centerY + 98, 158, 92, 255);
		//Tab with rounded top corners
        GameDraw.fillAlphaRect(0x00171616, centerX + 32, centerY + 53, 97, 24, 255);

        GameDraw.fillAlphaRect(0x00171616, centerX + 33, centerY + 52, 95, 1, 255);
        GameDraw.fillAlphaRect(0x00171616, centerX + 34, centerY + 51, 93, 1, 255);
        GameDraw.fillAlphaRect(0x00171616, centerX + 35, centerY + 50, 91, 1, 255);
        GameDraw.fillAlphaRect(0x00171616, centerX + 36, centerY + 49, 89, 1, 255);
        //Tab outline
        GameDraw.fillAlphaRect(0x00fff792, centerX + 33, centerY + 53, 1, 24, 255);
        GameDraw.fillAlphaRect(0x00fff792, centerX + 34, centerY + 52, 1, 1, 255);
        GameDraw.fillAlphaRect(0x00fff792, centerX + 35, centerY + 51, 1, 1, 255);
        GameDraw.fillAlphaRect(0x00fff792, centerX + 127, centerY + 53, 1, 24, 255);
        GameDraw.fillAlphaRect(0x00fff792, centerX + 126, centerY + 52, 1, 1, 255);
        GameDraw.fillAlphaRect(0x00fff792, centerX + 125, centerY + 51, 1, 1, 255);
        GameDraw.fillAlphaRect(0x00fff792, centerX + 128, centerY + 76, 1, 1, 255);
        GameDraw.fillAlphaRect(0x00fff792, centerX + 36, centerY + 50, 89, 1, 255);
        GameDraw.fillAlphaRect(0x00dcb342, centerX + 34, centerY + 53, 1, 24, 255);
        GameDraw.fillAlphaRect(0x00dcb342, centerX + 35, centerY + 52, 1, 1, 255);
        GameDraw.fillAlphaRect(0x00dcb342, centerX + 126, centerY + 53, 1, 24, 255);
        GameDraw.fillAlphaRect(0x00dcb342, centerX + 125, centerY + 52, 1, 1, 255);
        GameDraw.fillAlphaRect(0x00dcb342, centerX + 36, centerY + 51, 89, 1, 255);
        if(cursorImage == null)
            cursorImage = GameDraw.loadImage("UI/w_ui_2");
        //Icon next to the coin count
        GameDraw.drawImageAlpha(cursorImage, (centerX + 121), (centerY + 80), 20, 255);
        GameDraw.drawAlignedText(GameDraw.lastText = (new StringBuffer()).append(player.coins).toString(), 0x00ffffff, centerX + 195, (centerY + 80) + 2, 8, 255);
        // Shows up to 24 cells (four rows of six), starting at page * 6, so each page moves the
        // grid by one row.
        for(int i = 0; i < GameDraw.min(24, itemCount - curPage * 6); i++)
        {
            int selCell = i + curPage * 6;
            if(selCell < itemCount)
            {
				//Slot background
                GameDraw.fillAlphaRect(0x00171616, (centerX + 53) + (i % 6) * 22, (centerY + 100) + (i / 6) * 22, 18, 20, 255);
                GameDraw.fillAlphaRect(0x00171616, (centerX + 52) + (i % 6) * 22, (centerY + 101) + (i / 6) * 22, 20, 18, 255);
            }
            if(itemGrid[selCell].time <= 0)
                continue;

            int notBagItem = 0;
            // Equipped items are drawn with a mark, found by comparing references against the
            // player's equipped slots.
            if(player.potion != null && itemGrid[selCell] == player.potion || player.slotE != null && itemGrid[selCell] == player.slotE || player.slotC != null && itemGrid[selCell] == player.slotC || player.slotD != null && itemGrid[selCell] == player.slotD || player.slotA != null && itemGrid[selCell] == player.slotA || player.slotB != null && itemGrid[selCell] == player.slotB)
                notBagItem = 1;
            int unitY = 9;
            drawItem(itemGrid[selCell], (centerX + 62) + (i % 6) * 22, ((centerY + 119) + (i / 6) * 22) - unitY, notBagItem);
			//Stack size at the bottom right of the item sprite
            if(itemGrid[selCell].count > 1)
            {
                drawNumberAlpha(2, itemGrid[selCell].count, 1, (centerX + 71) + (i % 6) * 22, (centerY + 112) + (i / 6) * 22, 1, 24, 255);
            }
        }
    }

    //Uses up part of a stack; an exhausted item is flagged with state -111
    static void reduceItemCount(ActorState item, int amount)
    {
        if(item.time != 0)
        {
            // A stack larger than amount only loses amount. Otherwise, including an exact match,
            // count is left as it is and the item is marked used up. Items with id 0 are not
            // changed.
            if(item.count > amount)
            {
                item.count -= amount;
                return;
            }
            item.state = -111;
        }
    }

}
