/**
 * The settings (stored in the record store Victer_Option by GameCanvas) and the gear-set tables
 * that items 241-246 unpack.
 */
final class LookupTables {
    // volume 0-5 (0 is silent), speed 0-3 (frame delay speedIndex * 30 + 10 ms), sound 0 on, 1 off
    static int volumeLevel, speedIndex, soundIndex;

    // Placeholder sets: row r of set k is the set item k of the row's category (the price-0 ids
    // 11-15 of each category), at the level of its tier, with no bonus.
    static short[][] gearSet1 = gearSet(0), gearSet2 = gearSet(1), gearSet3 = gearSet(2),
            gearSet4 = gearSet(3), gearSet5 = gearSet(4);

    // Columns: item id, required level, refine level, then 12 bonus values.
    private static short[][] gearSet(int k) {
        // All 15 columns start at 0, so the refine level and the bonuses stay 0.
        short[][] rows = new short[10][15];
        int[] first = {1, 16, 31, 46, 61, 76, 101, 116, 131, 146};
        for (int r = 0; r < 10; r++) {
            // first[r] is the first id of row r's category, and + 10 + k picks its price-0 item.
            // Row 0 of set 4 (k = 3) is item 14.
            rows[r][0] = (short) (first[r] + 10 + k);
            // The tier level is k * 7 + 1: set 1 needs level 1 and set 5 needs level 29.
            rows[r][1] = (short) (k * 7 + 1);
        }
        return rows;
    }
}
