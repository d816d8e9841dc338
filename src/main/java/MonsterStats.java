/**
 * A monster's numbers (Actor.stats), built from a row of Actor.monsterStats or bossStats:
 * (level, hp, attack, agility, defense, exp). BattleManager sets the real level afterwards.
 */
final class MonsterStats {
    int hp, maxHp, level, exp, attack, defense, agility, accuracy;

    /**
     * The arguments follow the order of a table row, not the order of the fields. accuracy is
     * never set here and stays 0.
     */
    MonsterStats(int level, int hp, int attack, int agility, int defense, int exp) {
        this.level = level;
        this.hp = hp;
        this.maxHp = hp;
        this.attack = attack;
        this.agility = agility;
        this.defense = defense;
        this.exp = exp;
    }
}
