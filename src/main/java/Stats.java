/**
 * The hero's numbers (Hero.stats). Types follow the save layout of GameCanvas.saveGame.
 */
final class Stats {
    /**
     * Each field's width follows the save layout, so changing a type here has to match what
     * GameCanvas.saveGame writes.
     */
    short level;
    long exp;
    int hp, maxHp;
    // free skill points and free stat points
    short skillPoints;
    int points;
    // the four attributes that level-up points go to
    int attack, defense, strength, agility;
    /**
     * FieldPlayTest sets luck to 100 so that a kill rolls every drop it can.
     */
    int luck, evasion;
    // computeStats results: power and armor
    int maxAttack, maxDefense;
    // NetShop boosts (+30 % exp; drops): milliseconds left, 0 when off
    long expBoost, dropBoostTime;
    // food buff (1-15) and its timer in frames; a second buff and its timer
    int bonusLevel, buffATimer, buffBValue, buffBTimer;
    // kept only by the save
    int mp, maxMp, magicAttack, magicDefense, vitality, intelligence, dexterity, criticalRate,
            dodgeRate, hitRate, fireResist, iceResist, thunderResist, poisonResist, killCount,
            questCount, gold, bonusAttack, bonusDefense, fame, deathCount;
    long playTime;
    // computeStats working values
    int hpBonus, attackBonus, speedBonus, defenseBonus, critBonus, hpExtra, attackExtra, defenseExtra,
            hpTotal, attackTotal, speedTotal, defenseTotal, hpStat, attackStat, speedStat;
}
