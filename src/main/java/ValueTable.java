/**
 * Ranges of the random item attributes, [category - 1][tier][column]: columns 0-1 the base value,
 * then min/max pairs 2-3, 4-5, 6-7, 9-10, 11-12 and 13-14 (column 8 is not read). Placeholder:
 * every value is tier + 1, so no range can roll 0.
 */
final class ValueTable {
    static short[][][] table = new short[12][10][15];

    static {
        for (int c = 0; c < 12; c++) {
            for (int t = 0; t < 10; t++) {
                for (int i = 0; i < 15; i++) {
                    // With t + 1, every min and max is at least 1: tier 0 holds 1, tier 9 holds
                    // 10.
                    table[c][t][i] = (short) (t + 1);
                }
            }
        }
    }
}
