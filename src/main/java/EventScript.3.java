public final class EventScript {
    GameCanvas context;
    public static byte mode2;
    private NpcLabel[] items;
    Cell[] panels;
    private int[][] grid;

    // Builds one Cell per grid row; rows of type 1 or 2 carry up to three key/target pairs.
    public final void initTasks() {
        this.panels = new Cell[this.grid.length];
        for (int i = 0; i < this.panels.length; i++) {
            this.panels[i] = new Cell();
            this.panels[i].type = (byte) this.grid[i][0];
            this.panels[i].state = -1;
            this.panels[i].index = i;
            if (this.grid[i][0] == 1 || this.grid[i][0] == 2) {
                this.panels[i].keyA = this.grid[i][1];
                this.panels[i].targetA = this.grid[i][2];
                // A zero key ends the list of pairs. Column 5 is read only when column 3 is
                // nonzero, so a type 1 or 2 row needs at least 4 columns, 5 if the second pair is
                // set, and 7 if the third is set.
                if (this.grid[i][3] != 0) {
                    this.panels[i].keyB = this.grid[i][3];
                    this.panels[i].targetB = this.grid[i][4];
                    if (this.grid[i][5] != 0) {
                        this.panels[i].keyC = this.grid[i][5];
                        this.panels[i].targetC = this.grid[i][6];
                    }
                }
            }
        }
        // Only the first cell starts in state 0. Every other cell stays at -1 until something else
        // changes its state.
        this.panels[0].state = 0;
        // Clears all 10 slots to -1, which marks a slot as empty. This assumes rankScores holds at
        // least 10 entries.
        for (int i = 0; i < 10; i++) {
            this.context.rankScores[i] = -1;
        }
    }

    // Counts an occurrence of the given key toward each active type-1 cell; once all three goals are met the cell moves to state 2.
    public final void advanceProgress(int value) {
        // Each slot holds an index into context.audioPlayer.panels, not into this.panels. The
        // value -1 means the slot is empty.
        for (int slot = 0; slot < 10; slot++) {
            if (this.context.rankScores[slot] != -1 && this.context.audioPlayer.panels[this.context.rankScores[slot]].type == 1 && this.context.audioPlayer.panels[this.context.rankScores[slot]].state == 1) {
                int matched = 0;
                // A goal with key 0, or one already at its target from an earlier call, counts as
                // met. So matched reaches 3 only when every goal is done.
                if (this.context.audioPlayer.panels[this.context.rankScores[slot]].keyA != 0 && this.context.audioPlayer.panels[this.context.rankScores[slot]].progressA != this.context.audioPlayer.panels[this.context.rankScores[slot]].targetA) {
                    if (this.context.audioPlayer.panels[this.context.rankScores[slot]].keyA == value) {
                        this.context.audioPlayer.panels[this.context.rankScores[slot]].progressA++;
                        // Progress is clamped to the target, so the inequality check above stops
                        // further counting.
                        if (this.context.audioPlayer.panels[this.context.rankScores[slot]].progressA >= this.context.audioPlayer.panels[this.context.rankScores[slot]].targetA) {
                            this.context.audioPlayer.panels[this.context.rankScores[slot]].progressA = this.context.audioPlayer.panels[this.context.rankScores[slot]].targetA;
                            matched++;
                        }
                    }
                } else {
                    matched++;
                }
                if (this.context.audioPlayer.panels[this.context.rankScores[slot]].keyB != 0 && this.context.audioPlayer.panels[this.context.rankScores[slot]].progressB != this.context.audioPlayer.panels[this.context.rankScores[slot]].targetB) {
                    if (this.context.audioPlayer.panels[this.context.rankScores[slot]].keyB == value) {
                        this.context.audioPlayer.panels[this.context.rankScores[slot]].progressB++;
                        if (this.context.audioPlayer.panels[this.context.rankScores[slot]].progressB >= this.context.audioPlayer.panels[this.context.rankScores[slot]].targetB) {
                            this.context.audioPlayer.panels[this.context.rankScores[slot]].progressB = this.context.audioPlayer.panels[this.context.rankScores[slot]].targetB;
                            matched++;
                        }
                    }
                } else {
                    matched++;
                }
                if (this.context.audioPlayer.panels[this.context.rankScores[slot]].keyC != 0 && this.context.audioPlayer.panels[this.context.rankScores[slot]].progressC != this.context.audioPlayer.panels[this.context.rankScores[slot]].targetC) {
                    if (this.context.audioPlayer.panels[this.context.rankScores[slot]].keyC == value) {
                        this.context.audioPlayer.panels[this.context.rankScores[slot]].progressC++;
                        if (this.context.audioPlayer.panels[this.context.rankScores[slot]].progressC >= this.context.audioPlayer.panels[this.context.rankScores[slot]].targetC) {
                            this.context.audioPlayer.panels[this.context.rankScores[slot]].progressC = this.context.audioPlayer.panels[this.context.rankScores[slot]].targetC;
                            matched++;
                        }
                    }
                } else {
                    matched++;
                }
                System.out.println(new StringBuffer("num===").append(matched).toString());
                // For example, take keyA=5, targetA=2, and keyB=keyC=0. The first call with 5
                // gives matched=2. The second gives 3, so the cell moves to state 2.
                if (matched == 3) {
                    this.context.audioPlayer.panels[this.context.rankScores[slot]].state = 2;
                }
            }
        }
    }
}
