import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The in-game interface layer behind GameCanvas.input (named Audio, probably GPop at first):
 * dialogue, toasts, yes/no boxes, the quest popup, the arena panel, the in-game menu (state 8)
 * and talking to NPCs. GameCanvas.paint and EventScript.update draw it over the field every
 * frame; the game's texts are not in the project, so its own labels are plain placeholders.
 */
final class Audio {
    /** The dialogue box shows while set; events clear it to pause for a cut-scene and set it to go on. */
    static boolean keyLatch;
    GameCanvas game;
    /** UI mode: 0 dialogue, 3 choice box, 2 menu (the world is frozen); any other draws nothing. */
    int state;
    /** Dialogue: the line shown, and true only on the key press that brought that line up. */
    int lastKey;
    boolean keyReady;
    private String[] lines;
    /** Frames the toast stays up (0: none). */
    int pending;
    private String message;
    /** Highlighted button of a yes/no box: 0 yes, 1 no. */
    int subState;
    /** Death menu: 1 the three rows, 2 the missing-stone notice; menuCursor[0] is the row. */
    int menuState;
    int[] menuCursor;
    /** Row of the choice box (mode 3) and its options. */
    int selected;
    String[] choices;
    /** The NPC being talked to; loadStage sets -1 when the talk starts a quest event instead. */
    int pendingIndex = -1;
    /** Skill icons by skill id, loaded by GameCanvas.drawHud. */
    Image[] skillIcons;
    /** In-game menu: the page shown (the pages are to come) and the state it returns to, 4 or 9. */
    int page;
    private int returnState;

    private static final int[] COLORS = {0xFFFFFF, 4513058, 9809970, 5609431, 13196663, 10368461, 10678906, 65535, 13369548};
    private static int ink;

    Audio(GameCanvas game) {
        this.game = game;
        this.skillIcons = new Image[32];
        this.menuCursor = new int[4];
        keyLatch = false;
    }

    void startDialogue(String[] table, int line) {
        this.lines = table;
        this.lastKey = line;
        this.keyReady = false;
        this.state = 0;
        keyLatch = true;
    }

    /** Confirm (5 or OK) shows the next line; past the last one the dialogue is read. */
    void handleMenuKey(int key) {
        this.keyReady = false;
        if (this.lines == null || key != 53 && key != -5) {
            return;
        }
        if (this.lastKey + 1 < this.lines.length) {
            this.lastKey++;
            this.keyReady = true;
            return;
        }
        this.lines = null;
        keyLatch = false;
        if (this.game.state == 5) {
            this.game.audioPlayer.dialogueStep = 1;
        } else if (this.game.state == 8) {
            close();
        }
    }

    void startIdle() {
        if (this.lines == null) {
            return;
        }
        Vector v = wrap(this.lines[this.lastKey], 208);
        box(6, 6, 228, v.size() * lineHeight() + 10);
        drawLines(v, 0xFFFFFF, 16, 11, 4);
    }

    /** A timed toast; a new one replaces the old. The tutorial calls it every frame for its hints. */
    void showMessage(String text) {
        this.message = text;
        this.pending = 40;
    }

    void finish() {
        this.pending--;
        Vector v = wrap(this.message, 160);
        box(GameDraw.spareC - 86, 80, 172, v.size() * lineHeight() + 8);
        drawLines(v, 0xFFFFFF, GameDraw.spareC, 84, 1);
    }

    /**
     * A box drawn every frame while the caller wants it, which also takes the keys: the text
     * (anchor a: 1 centred, else left), then yes/no with subState highlighted if b is 1, else OK.
     */
    void showDialog(String text, int color, int a, int b) {
        Vector v = wrap(text, 150);
        int lh = lineHeight(), h = (v.size() + 1) * lh + 24, x = GameDraw.spareC - 85, y = GameDraw.spareD - h / 2;
        box(x, y, 170, h);
        drawLines(v, color, a == 1 ? GameDraw.spareC : x + 10, y + 8, a);
        if (b == 1) {
            button("\u662f", GameDraw.spareC - 40, y + h - lh - 8, this.subState == 0); // yes
            button("\u5426", GameDraw.spareC + 40, y + h - lh - 8, this.subState == 1); // no
        } else {
            button("\u786e\u8ba4", GameDraw.spareC, y + h - lh - 8, true); // OK
        }
    }

    void showText(String text, int color, int x, int y, int w, int anchor, int alpha) {
        if (alpha > 0) {
            drawLines(wrap(text, w), color, x, y, anchor);
        }
    }

    static void drawSelector(int x, int y, int w, int h) {
        GameDraw.drawRectFrame(0xFFF792, x - 1, y - 1, w + 2, h + 2, 255);
        GameDraw.drawRectFrame(0xDCB342, x, y, w, h, 255);
    }

    /**
     * The quest popup (kind 1 offered, 2 done), every frame while EventScript.dialogueActive is
     * set. The goals go through drawWrappedText, whose scroll fields the popup keys move.
     */
    void push(int quest, int kind) {
        Cell c = this.game.audioPlayer.panels[quest];
        int x = GameDraw.spareC - 85, y = GameDraw.spareD - 70;
        box(x, y, 170, 140);
        GameDraw.drawAlignedText("\u4efb\u52a1 " + quest + (kind == 2 ? " \u5b8c\u6210" : ""), 0xFFF792, GameDraw.spareC, y + 6, 17, 255); // quest n (done)
        StringBuffer goals = new StringBuffer();
        goal(goals, c.type, c.keyA, c.progressA, c.targetA);
        goal(goals, c.type, c.keyB, c.progressB, c.targetB);
        goal(goals, c.type, c.keyC, c.progressC, c.targetC);
        GameDraw.setClipRect(x + 4, y + 26, 162, 108);
        GameDraw.drawWrappedText(goals.toString(), 0xFFFFFF, x + 10, y + 26, 150, 108, lineHeight(), 0);
        GameDraw.resetClip();
    }

    // "name count//target" for a monster kind (type 1) or an item (type 2); key 0 is no goal
    private static void goal(StringBuffer b, int type, int key, int progress, int target) {
        if (key == 0) {
            return;
        }
        String name = type != 1 ? DialogueScripts.itemNames[key]
                : key > 100 ? DialogueScripts.nameTableB[key - 100] : DialogueScripts.nameTableA[key];
        b.append("/G").append(name).append(" /W").append(progress).append("//").append(target).append("/L");
    }

    /** The arena's panel after a cleared level: continue, or leave with the keys won. */
    void setPosition(int offset) {
        int y = GameDraw.spareD - 40 + offset, lh = lineHeight();
        int keys = BattleManager.battleMode == 1 ? GameDraw.sumTo(BattleManager.sportLevel) : BattleManager.sportLevel;
        box(GameDraw.spareC - 90, y, 180, 116);
        GameDraw.drawAlignedText("\u7ade\u6280\u573a", 0xFFF792, GameDraw.spareC, y + 6, 17, 255); // arena
        GameDraw.drawAlignedText("\u7b49\u7ea7 " + BattleManager.sportLevel, 0xFFFFFF, GameDraw.spareC, y + 12 + lh, 17, 255); // level
        GameDraw.drawAlignedText("\u94a5\u5319 x" + keys, 0xFFFFFF, GameDraw.spareC, y + 16 + 2 * lh, 17, 255); // keys
        // beside GameCanvas's pointer at spareC - 66 + 86 * choice
        GameDraw.drawAlignedText("\u7ee7\u7eed", 0xFFFFFF, GameDraw.spareC - 44, GameDraw.spareD + 50 + offset, 20, 255); // continue
        GameDraw.drawAlignedText("\u8fd4\u56de", 0xFFFFFF, GameDraw.spareC + 42, GameDraw.spareD + 50 + offset, 20, 255); // leave
    }

    /** Talk to an NPC: its quest event first; otherwise its own screen. */
    void startAttack(int npcId) {
        this.pendingIndex = npcId;
        this.game.audioPlayer.checkMatch(npcId, true);
        if (this.pendingIndex != -1) {
            openNpc(npcId);
        }
    }

    /** Issue 8: the NPC's own services (greeting, choice box, lists) in state 8. */
    void openNpc(int npcId) {
    }

    void openMenu() {
        this.returnState = this.game.state;
        this.game.state = 8;
        this.state = 2;
        this.page = 0;
    }

    private void close() {
        this.game.state = this.returnState;
        this.state = 0;
        this.lines = null;
    }

    /** The in-game menu frame (mode 2); its pages are to come. */
    void startFade() {
        box(GameDraw.spareC - 100, 24, 200, GameDraw.screenHeight - 80);
        GameDraw.drawAlignedText("\u6e38\u620f\u83dc\u5355", 0xFFF792, GameDraw.spareC, 30, 17, 255); // game menu
    }

    void handleListKey(int key) {
        if (key == -7) {
            close();
        }
    }

    /** The choice box (mode 3). */
    void startHold() {
        if (this.choices == null) {
            return;
        }
        int lh = lineHeight() + 6, y = GameDraw.spareD - this.choices.length * lh / 2;
        box(GameDraw.spareC - 60, y - 6, 120, this.choices.length * lh + 12);
        for (int i = 0; i < this.choices.length; i++) {
            GameDraw.drawAlignedText(this.choices[i], i == this.selected ? 0xFFF792 : 0xFFFFFF, GameDraw.spareC, y + i * lh + 3, 17, 255);
        }
        drawSelector(GameDraw.spareC - 52, y + this.selected * lh, 104, lh);
    }

    void handleChoiceKey(int key) {
        if (key == -7) {
            close();
        } else if (this.choices != null && (key == 50 || key == -1)) {
            this.selected = (this.selected + this.choices.length - 1) % this.choices.length;
        } else if (this.choices != null && (key == 56 || key == -2)) {
            this.selected = (this.selected + 1) % this.choices.length;
        }
    }

    void unload() {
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
                    line.append(c).append(code);
                    // as in drawWrappedText, one space after a colour code is dropped
                    if (i + 1 < text.length() && text.charAt(i + 1) == ' ') {
                        i++;
                    }
                    continue;
                }
                glyph = "//";
            }
            int cw = GameDraw.textWidth(String.valueOf(c));
            if (x + cw > w && x > 0) {
                v.addElement(line.toString());
                line.setLength(0);
                x = 0;
            }
            line.append(glyph);
            x += cw;
        }
        if (line.length() > 0 || v.isEmpty()) {
            v.addElement(line.toString());
        }
        return v;
    }

    // anchor 1: each line centred on x; otherwise left-aligned at x
    private static void drawLines(Vector v, int color, int x, int y, int anchor) {
        ink = color;
        for (int i = 0; i < v.size(); i++) {
            String s = (String) v.elementAt(i);
            drawLine(s, anchor == 1 ? x - drawLine(s, 0, 0, false) / 2 : x, y + i * lineHeight(), true);
        }
    }

    // Draws one wrapped line (or with draw false only measures it); returns its width
    private static int drawLine(String s, int x, int y, boolean draw) {
        int w = 0, start = 0;
        for (int i = 0; i <= s.length(); i++) {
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
            start = code == '/' ? i : i + 1;
            if (draw && "WG1234567".indexOf(code) >= 0) {
                ink = COLORS["WG1234567".indexOf(code)];
            }
        }
        return w;
    }
}
