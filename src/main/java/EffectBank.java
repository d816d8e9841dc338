/**
 * The four buff skills (energy 31, health 6, power 19, guard 9): cooldown timers in
 * frames and states (1 ready, 2 running).
 */
final class EffectBank {
    /**
     * The timers are shorts, so a cooldown must stay within 32767 frames.
     */
    short energyTimer, healthTimer, powerTimer, guardTimer;
    int energyState, healthState, powerState, guardState;
}
