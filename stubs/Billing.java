/**
 * Stand-in for the travelling merchant's billing service (not the real one: the game's code shows
 * no price or payment for these goods). It answers unpaid, so Audio refuses the purchase; only a
 * test sets paid.
 */
final class Billing {
    static boolean paid;

    /** Asks payment for one of the merchant's goods; true when paid. */
    static boolean pay(int good) {
        return paid;
    }
}
