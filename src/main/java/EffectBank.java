/**
 * The four buff skills (A energy 31, B health 6, C power 19, D guard 9): cooldown timers in
 * frames and flags (1 ready, 2 running).
 */
final class EffectBank {
    short energyTimer, healthTimer, powerTimer, guardTimer;
    int energyState, healthState, powerState, guardState;
}
