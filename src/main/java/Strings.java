/**
 * The ending's scrolling credits, one line per entry. The game's texts are not in the project:
 * this is a placeholder.
 */
final class Strings {
    static String[] endCredits = {"..."};
}
