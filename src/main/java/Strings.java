/**
 * The ending's scrolling credits, one line per entry; the list holds a single "..." line.
 */
final class Strings {
    /**
     * With one entry, the credits scroll a single line.
     */
    static String[] endCredits = {"..."};
}
