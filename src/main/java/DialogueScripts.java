/**
 * Text tables. The game's texts are not in the project: every entry is a numbered placeholder.
 * Each dialogue (one line per entry) is as long as the event code that watches its lines needs.
 */
final class DialogueScripts {
    // item ids 0-276, monster kinds 0-46, boss kinds 101-129 (kind - 100), NPC ids 0-32
    static String[] itemNames = lines(277, "Item "), itemDescriptions = lines(277, "Text "),
            monsterNames = lines(47, "Monster "), bossNames = lines(30, "Boss "),
            characterNames = lines(33, "NPC ");

    static String[] dialogueTableN = lines(6), dialogueTableO = lines(1), dialogueTableP = lines(1),
            dialogueTableQ = lines(7), dialogueScript1 = lines(9), dialogueScript2 = lines(4),
            dialogueScript3 = lines(5), dialogueBlock01 = lines(6), dialogueBlock02 = lines(4),
            dialogueBlock03 = lines(2), dialogueBlock04 = lines(7), dialogueBlock05 = lines(1),
            dialogueBlock06 = lines(1), dialogueBlock07 = lines(17), dialogueBlock08 = lines(1),
            dialogueBlock09 = lines(4), dialogueBlock10 = lines(17), dialogueBlock11 = lines(1),
            dialogueBlock12 = lines(3), dialogueBlock13 = lines(1), dialogueBlock14 = lines(1),
            dialogueBlock15 = lines(13), dialogueBlock16 = lines(1), dialogueBlock17 = lines(11),
            dialogueBlock18 = lines(4), dialogueBlock19 = lines(15), dialogueBlock20 = lines(8),
            dialogueBlock21 = lines(4), dialogueBlock22 = lines(4), dialogueBlock23 = lines(3),
            dialogueBlock24 = lines(9), dialogueBlock25 = lines(10), dialogueBlock26 = lines(10),
            dialogueBlock27 = lines(9), dialogueBlock28 = lines(1), dialogueBlock29 = lines(19),
            dialogueBlock30 = lines(12), dialogueBlock31 = lines(6), dialogueBlock32 = lines(1),
            dialogueBlock33 = lines(1), dialogueBlock34 = lines(3), dialogueBlock35 = lines(1),
            dialogueBlock36 = lines(1), dialogueBlock37 = lines(1), dialogueBlock38 = lines(1),
            dialogueBlock39 = lines(1), dialogueBlock40 = lines(1), dialogueBlock41 = lines(1),
            dialogueBlock42 = lines(1), dialogueBlock43 = lines(11), dialogueBlock44 = lines(18),
            dialogueBlock45 = lines(1), dialogueBlock46 = lines(4), dialogueBlock47 = lines(1),
            dialogueBlock48 = lines(1), dialogueBlock49 = lines(1), dialogueBlock50 = lines(1),
            dialogueBlock51 = lines(1), dialogueBlock52 = lines(3), dialogueBlock53 = lines(1),
            dialogueBlock54 = lines(1), dialogueBlock55 = lines(1), dialogueBlock56 = lines(1),
            dialogueBlock57 = lines(1), dialogueBlock58 = lines(1), dialogueBlock59 = lines(8),
            dialogueBlock60 = lines(1), dialogueBlock61 = lines(6), dialogueBlock62 = lines(3),
            dialogueBlock63 = lines(2), dialogueBlock64 = lines(1), dialogueBlock65 = lines(1),
            dialogueBlock66 = lines(1), dialogueBlock67 = lines(17), dialogueBlock68 = lines(1),
            dialogueBlock69 = lines(1), dialogueBlock70 = lines(6), dialogueBlock71 = lines(1),
            dialogueBlock72 = lines(1), dialogueBlock73 = lines(12), dialogueBlock74 = lines(1),
            dialogueBlock75 = lines(1), dialogueBlock76 = lines(1), dialogueBlock77 = lines(1),
            dialogueBlock78 = lines(6), dialogueBlock79 = lines(1), dialogueBlock80 = lines(5),
            dialogueBlock81 = lines(1), dialogueBlock82 = lines(11);

    /**
     * The dialogue tables all share the prefix "Line ", so this passes it on to the two-argument
     * form. Only the name tables above give their own prefix.
     */
    private static String[] lines(int n) {
        return lines(n, "Line ");
    }

    /**
     * Builds n numbered placeholders, each the prefix followed by its own index, so lines(3, "NPC
     * ") gives {"NPC 0", "NPC 1", "NPC 2"}. An n of 0 gives an empty array, and a negative n
     * throws NegativeArraySizeException at the allocation.
     */
    private static String[] lines(int n, String prefix) {
        String[] a = new String[n];
        for (int i = 0; i < n; i++) {
            // Concatenation turns the index into its decimal text, so the text of entry i always
            // ends in i. For example, itemNames[276] is "Item 276".
            a[i] = prefix + i;
        }
        // Each call allocates a fresh array, so no two tables share storage, and changing an entry
        // in one leaves every other table as it was.
        return a;
    }
}
