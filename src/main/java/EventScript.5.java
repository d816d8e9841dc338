public final class EventScript
{	
	private void maybeApply(int id, boolean apply)
	{
		// With apply false nothing is loaded, so callers can ask checkMatch for a result without
		// side effects.
		if (!apply) return;
		loadStage(id);
	}	
	
	public final void setState(int i, byte s)
	{
		// The index is written before the state check, so even the early return leaves it equal to
		// i.
		panels[i].index = i;
		// Setting state 1 on a panel whose flag is 0 stores 2 instead, so such a panel skips state
		// 1 entirely.
		if (s == 1)
			if (panels[i].flag == 0){
				panels[i].state = 2;
				return;
			}
		panels[i].state = s;
	}


	public final int getState(int i)
	{
		return panels[i].state;
	}


	private void setValue(int i, int val)
	{
		values[i] = val;
	}

	
	public final int getValue(int i)
	{
		return values[i];
	}


	/**
	 * Fills the first free slot, marked -1, among the 10 and counts it in coins. With no free slot
	 * nothing changes and coins stays the same.
	 */
	private void addSlot(int p)
	{
		for (int i = 0; i < 10; i ++)
			if (context.rankScores[i] == -1)
			{
				context.rankScores[i] = p;
				context.coins++;
				return;
			}
	}


	/**
	 * Clears only the first slot holding itm. The compaction below still runs if nothing matched.
	 */
	public final void removeSlot(int itm)
	{
		for (int i = 0; i < 10; i ++)
			if (context.rankScores[i] != -1)
				if (context.rankScores[i] == itm)
				{
					context.rankScores[i] = -1;
					context.coins--;
					break;
				}
		
		// move the remaining entries forward so the free slots end up at the back
		for (int j = 0; j < 9; j ++)
			if (context.rankScores[j] == -1)
				for (int k = j + 1; k < 10; k ++)
					if (context.rankScores[k] != -1)
					{
						context.rankScores[j] = context.rankScores[k];
						context.rankScores[k] = -1;
						break;
					}
	}


	/**
	 * Checks the panels tied to one npc in a fixed order and returns the state of the first match:
	 * 2, 1 or 0. Returns -1 when the npc is unknown or nothing matches. Order matters, since an
	 * earlier panel in state 2 hides every later one.
	 */
	public final int checkMatch(int npc, boolean apply)
	{
		if (npc == 4)
		{
			if (getState(0) == 2)
			{	maybeApply(1, apply);
				return 2;
			}else if (getState(14) == 2)
			{	maybeApply(14, apply);
				return 2;
			}else if (getState(15) == 2)
			{	maybeApply(15, apply);
				return 2;
			}
		}else if (npc == 1)
		{
			if (getState(1) == 2){
				maybeApply(2, apply);
				return 2;
			}else if (getState(2) == 2)
			{	maybeApply(3, apply);
				return 2;
			}else if (getState(3) == 2)
			{	maybeApply(4, apply);
				return 2;
			}else if (getState(11) == 2)
			{	maybeApply(11, apply);
				return 2;	
			}else if (getState(2) == 1)
				return 1;
			else if (getState(3) == 1)
				return 1;
			else if (getState(11) == 1)
				return 1;
		}else if (npc == 2)
		{
			if (getState(4) == 2){
				maybeApply(6, apply);
				return 2;
			}else if (getState(7) == 2)
			{	maybeApply(10, apply);
				return 2;
			}else if (getState(17) == 2)
			{	maybeApply(16, apply);
				return 2;
			}else if (getState(18) == 2)
			{	maybeApply(17, apply);
				return 2;
			}else if (getState(24) == 2)
			{	maybeApply(51, apply);
				return 2;
			}else if (getState(32) == 2)
			{	maybeApply(60, apply);
				return 2;		
			}else if (getState(24) == 0)
			{	maybeApply(50, apply);
				return 0;			
			}else if (getState(7) == 1)
				return 1;
			else if (getState(24) == 1)
				return 1;
		}else if (npc == 6)
		{
			if (getState(6) == 2){
				maybeApply(8, apply);
				return 2;
			}else if (getState(29) == 2)
			{	maybeApply(57, apply);
				return 2;
			}else if (getState(25) == 2)
			{	maybeApply(53, apply);
				return 2;
			}else if (getState(28) == 2)
			{	maybeApply(56, apply);
				return 2;
			}else if (getState(33) == 2)
			{	maybeApply(61, apply);	
				return 2;		
			}else if (getState(34) == 2)
			{	maybeApply(62, apply);	
				return 2;
			}else if (getState(25) == 0)
			{	maybeApply(52, apply);
				return 0;
			}else if (getState(25) == 1)
				return 1;
			else if (getState(29) == 1)
				return 1;
			else if (getState(34) == 1)
				return 1;
		}else if (npc == 3)
		{
			if (getState(27) == 2){
				maybeApply(55, apply);
				return 2;
			}else if (getState(26) == 2)
			{	maybeApply(54, apply);
				return 2;
			}else if (getState(26) == 1)
				return 1;
			else if (getState(27) == 1)
				return 1;
		}else if (npc == 22)
		{
			if (getState(30) == 2){
				maybeApply(58, apply);
				return 2;
			}else if (getState(31) == 2)
			{	maybeApply(59, apply);
				return 2;
			}else if (getState(31) == 1)
				return 1;
		}else if (npc == 20)
		{
			if (getState(35) == 2){
				maybeApply(63, apply);
				return 2;
			}else if (getState(36) == 2)
			{	maybeApply(64, apply);
				return 2;
			}else if (getState(36) == 1)
				return 1;
		}else if (npc == 21)
		{
			if (getState(37) == 2){
				maybeApply(65, apply);
				return 2;
			}else if (getState(38) == 2)
			{	maybeApply(66, apply);
				return 2;
			}else if (getState(38) == 1)
				return 1;
		}else if (npc == 5)
		{
			if (getState(8) == 2){
				maybeApply(5, apply);
				return 2;
			}else if (getState(9) == 2)
			{	maybeApply(9, apply);
				return 2;
			}else if (getState(12) == 2)
			{	maybeApply(12, apply);
				return 2;
			}else if (getState(22) == 2)
			{	maybeApply(146, apply);
				return 2;
			}
		}else if (npc == 18)
		{
			// For npc 18 the panels 39 to 42 are walked as a chain, and the first one in any state
			// ends the search, so panel 40 is reached only when 39 holds none of 0, 1 or 2.
			if (getState(39) == 0)
			{	maybeApply(67, apply);
				return 0;
			}else if (getState(39) == 1)
				return 1;
			else if (getState(39) == 2)
			{	maybeApply(68, apply);
				return 2;
			}
			else if (getState(40) == 0)
			{	maybeApply(69, apply);
				return 0;
			}else if (getState(40) == 1)
				return 1;
			else if (getState(40) == 2)
			{	maybeApply(70, apply);
				return 2;
			}
			else if (getState(41) == 0)
			{	maybeApply(71, apply);
				return 0;
			}else if (getState(41) == 1)
				return 1;
			else if (getState(41) == 2)
			{	maybeApply(72, apply);
				return 2;
			}
			else if (getState(42) == 0)
			{	maybeApply(73, apply);
				return 0;
			}else if (getState(42) == 1)
				return 1;
			else if (getState(42) == 2)
			{	maybeApply(74, apply);
				return 2;
			}
			
		}
		return -1;
	}


	/**
	 * Adds gold and score for a reward type. An unlisted type such as 5 adds nothing, but cleanup
	 * still runs.
	 */
	private void awardScore(int type)
	{
		switch(type)
		{
			case 24:
				context.player.bossStats.gold += 30;
				break;
			case 0:
				context.player.bossStats.gold += 30;
				context.player.score += 100;
				break;
			case 1:
				context.player.bossStats.gold += 50;
				context.player.score += 10;
				break;
			case 2:
				context.player.bossStats.gold += 100;
				context.player.score += 100;
				break;
			case 3:
				context.player.bossStats.gold += 300;
				context.player.score += 500;
				break;
			case 4:
				context.player.bossStats.gold += 100;
				context.player.score += 20;
				break;
			case 6:
				context.player.bossStats.gold += 100;
				context.player.score += 20;
				break;
			case 7:
				context.player.bossStats.gold += 1300;
				context.player.score += 1000;
				break;
			case 8:
				context.player.bossStats.gold += 100;
				context.player.score += 20;
				break;
			case 9:
				context.player.bossStats.gold += 500;
				context.player.score += 100;
				break;
			case 11:
				context.player.bossStats.gold += 3000;
				context.player.score += 1500;
				break;
			case 12:
				context.player.bossStats.gold += 1000;
				context.player.score += 250;
				break;
			case 14:
				context.player.bossStats.gold += 1300;
				context.player.score += 300;
				break;
			case 15:
				context.player.bossStats.gold += 3500;
				context.player.score += 1000;
				break;
			case 21:
				context.player.bossStats.gold += 2000;
				context.player.score += 420;
				break;
			case 22:
				context.player.bossStats.gold += 5000;
				context.player.score += 3000;
				break;
			case 19:
				context.player.bossStats.gold += 3200;
				context.player.score += 1500;
				break;
			case 18:
				context.player.bossStats.gold += 4000;
				context.player.score += 2000;
				break;
			case 32:
				context.player.bossStats.gold += 30;
				context.player.score += 200;
				break;
			case 33:
				context.player.bossStats.gold += 10;
				break;
			case 25:
				context.player.bossStats.gold += 20;
				break;
			case 35:
				context.player.bossStats.gold += 10;
				break;
			case 36:
				context.player.bossStats.gold += 30;
				break;
			case 34:
				context.player.bossStats.gold += 30;
				break;
			case 37:
				context.player.bossStats.gold += 10;
				break;
			case 38:
				context.player.bossStats.gold += 50;
				break;
			case 26:
				context.player.bossStats.gold += 10;
				break;
			case 27:
				context.player.bossStats.gold += 20;
				break;
			case 28:
				context.player.bossStats.gold += 10;
				break;
			case 29:
				context.player.bossStats.gold += 20;
				break;
			case 30:
				context.player.bossStats.gold += 10;
				break;
			case 31:
				context.player.bossStats.gold += 30;
				break;
			case 39:
				context.player.bossStats.gold += 250;
				context.player.score += 200;
				break;	
			case 40:
				context.player.bossStats.gold += 1500;
				context.player.score += 450;
				break;
			// Type 43 adds score only, while types 24 to 38 without a score line add gold only.
			case 43:
				context.player.score += 150;
				break;
			case 41:
				context.player.bossStats.gold += 2830;
				context.player.score += 1580;
				break;	
			case 42:
				context.player.bossStats.gold += 4000;
				context.player.score += 1320;
				break;	
		}
		// Runs after every type, including ones the switch does not list.
		context.player.cleanup();
	}
	

	/**
	 * Disposes each label once and drops the array, so a second call does nothing.
	 */
	private void releaseItems()
	{
		if (items != null){
		for (int i = 0; i < items.length; i ++)
			if (items[i] != null)
			{
				items[i].dispose();
				items[i] = null;		
			}
		items = null;		
		}
	}	
	
	EventSet panels[];
	/**
	 * Holds 40 entries, indices 0 to 39. setValue and getValue do no bounds check.
	 */
	public int values[] = new int[0x28];
	
	public static byte mode2 = 0;
	public int phase;
	public int offsetY;
	public int counter;

	private NpcLabel items[];	
	
	GameCanvas context;
}
