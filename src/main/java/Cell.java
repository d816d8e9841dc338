/**
 * One quest (EventScript.quests): type (1 kill, 2 collect), state -1 until
 * the quest opens; up to three kinds or items (key), goals (target) and counts (progress).
 */
final class Cell {
    int index;
    byte type, state;
    /**
     * Slots A, B and C line up: keyA's goal is targetA and its count is progressA.
     */
    int keyA, keyB, keyC, targetA, targetB, targetC, progressA, progressB, progressC;
}
