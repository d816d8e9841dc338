/*
 * A monster on a horizontally wrapping strip 1920 units wide, drawn relative to worldMap.scrollX.
 * think() runs once per tick as a state machine on state and timer. In the idle state the monster
 * makes random 40-unit wander moves (state 10), or starts chasing when the player enters a
 * detection window. Chasing closes to a 40–60 unit band and then bites (state 4), which checks for
 * a hit and falls back to idle. States 15–17 repeat that cycle through an alert state and a
 * charge, gated on a tutorial step. hurt() lowers hp and pays experience on a kill; the dying
 * state then calls die(), which spawns drops and releases the sprite.
 */
import javax.microedition.lcdui.Image;

public final class JumoEnemy extends Actor {
    /**
     * Set once the monster is within 40 units of the player and facing the attack side. While it
     * is set, the monster steps randomly away until it reaches the 40–60 band. It is cleared
     * whenever an attack starts.
     */
    private boolean hasTurned;
    /**
     * Set when a bite or charge starts. It blocks detection in the idle and alert states until
     * timer has counted past maxCooldown.
     */
    private boolean attackCooldown;
    private byte    maxCooldown = 5;

    /**
     * Regular monster: kind is idx itself and the stats come from row idx of Actor.monsterStats.
     * groundY records the spawn height so that hurt() can snap back to it.
     */
    public JumoEnemy(GameCanvas game, int idx, int x, int y, Image spriteImg, Image shadow, Image warning) {
        this.game = game;
        this.kind = idx;
        this.sprite = new Sprite2("/Mon/jumo.sprite", spriteImg);
        this.sprite.setX(x);
        this.sprite.setY(y);
        this.groundY = y;
        this.shadowImage = shadow;
        this.warningImage = warning;
        this.stats = new MonsterStats(1, Actor.monsterStats[this.kind][0], Actor.monsterStats[this.kind][1], Actor.monsterStats[this.kind][2], Actor.monsterStats[this.kind][3], Actor.monsterStats[this.kind][4]);
    }

    /**
     * Boss variant: kind is idx + 100, so kind-based checks in die() do not match it. For level 23
     * outside battleMode 0, the first stat is (bossStats[20][0] + 3*200) * 2 and the next two each
     * gain 30 before doubling. The fourth stat is only doubled and the fifth is taken as is.
     */
    public JumoEnemy(GameCanvas game, int idx, int x, int y, Image spriteImg, Image shadow, Image warning, int level) {
        this.game = game;
        this.kind = idx + 100;
        this.sprite = new Sprite2("/Mon/jumo.sprite", spriteImg);
        this.sprite.setX(x);
        this.sprite.setY(y);
        this.groundY = y;
        this.shadowImage = shadow;
        this.warningImage = warning;
        int diffMult = BattleManager.battleMode == 0 ? 1 : 2;
        // levels above 20 use the level-20 row plus a per-level bonus
        int statIdx = level > 20 ? 20 : idx;
        this.stats = new MonsterStats(1, (Actor.bossStats[statIdx][0] + (level > 20 ? (level - 20) * 200 : 0)) * diffMult, (Actor.bossStats[statIdx][1] + (level > 20 ? (level - 20) * 10 : 0)) * diffMult, (Actor.bossStats[statIdx][2] + (level > 20 ? (level - 20) * 10 : 0)) * diffMult, Actor.bossStats[statIdx][3] * diffMult, Actor.bossStats[statIdx][4]);
    }

    /**
     * Draws the shadow, then the sprite, then the bite warning, then any hit effect, all at the
     * sprite's world x minus the scroll.
     */
    public final void draw() {
        if (this.dead || !this.sprite.visible) return;
        int x = this.sprite.getX() - this.game.worldMap.scrollX;
        int y = this.sprite.getY();
        // Near the wrap seam the screen x can fall far to the left. For example, a sprite at 100
        // with scrollX 1850 gives -1750, which becomes 170, so the monster is drawn on the copy of
        // the strip that is on screen.
        if (x < -1680) x += 1920;
        GameDraw.drawImageAlpha(this.shadowImage, x, y, 33, 255);
        this.sprite.draw(x, this.sprite.getY(), 255);
        // During a bite the warning image shakes around the head in a four-step loop of two ticks
        // per position.
        if (this.state == 4) {
            if (this.timer < 2) GameDraw.drawImageAlpha(this.warningImage, x - 1, y - 40, 33, 255);
            else if (this.timer < 4) GameDraw.drawImageAlpha(this.warningImage, x, y - 1 - 40, 33, 255);
            else if (this.timer < 6) GameDraw.drawImageAlpha(this.warningImage, x + 1, y - 40, 33, 255);
            else if (this.timer < 8) GameDraw.drawImageAlpha(this.warningImage, x, y + 1 - 40, 33, 255);
        }
        // hurt() sets hitStage[0] to 0, and drawAnimation shows the hit effect while the first
        // entry stays non-negative.
        if (this.hitStage[0] >= 0) this.game.drawAnimation(x, y, this.sprite, this.direction, this.hitStage, this.hitX, this.hitY);
    }

    /**
     * Starts each tick by folding x back into 0..1920, so the range tests below can compare plain
     * coordinates.
     */
    public final void think() {
        if (this.dead) return;
        if (this.sprite.getX() < 0) this.sprite.x += 1920;
        else if (this.sprite.getX() > 1920) this.sprite.x -= 1920;
        switch (this.state) {
            case 0: // idle
                // Detection needs the cooldown to be over, the monster to be active and the player
                // not to be in state 6.
                if (!this.attackCooldown && this.active) {
                    if (this.game.player.state != 6) {
                        // The hero sprite's screen x plus the scroll, taken mod 1920, gives the
                        // player's position on the same wrapped strip as the monster.
                        int playerX = (this.game.player.heroSprite.getX() + this.game.worldMap.scrollX) % 1920;
                        // The detection window is asymmetric: 240 ahead of the player and 180 behind,
                        // so its sides swap with the way the player faces.
                        int reachLeft = this.game.player.facing == 0 ? 240 : 180;
                        int reachRight = this.game.player.facing == 0 ? 180 : 240;
                        int wrapLeft = 0;
                        // When the window crosses 0 or 1920, wrapLeft or wrapRight holds the
                        // wrapped edge and the extra tests in the condition cover the far side.
                        if (playerX - reachLeft < 0) wrapLeft = playerX - reachLeft + 1920;
                        int wrapRight = 0;
                        if (playerX + reachRight > 1920) wrapRight = playerX + reachRight - 1920;
                        int monsterX = this.sprite.getX();
                        // Example: playerX 100, facing 0, so reachLeft is 240 and wrapLeft becomes
                        // 1780. A monster at 1800 fails the plain range test but passes the
                        // wrapLeft test.
                        if ((wrapLeft != 0 && monsterX > wrapLeft) || (wrapRight != 0 && monsterX < wrapRight) || (monsterX > playerX - reachLeft && monsterX < playerX + reachRight)) {
                            // chase() changes state, but the rest of this case still runs this
                            // tick. Because chase() resets timer to 0, the wander test below
                            // cannot fire on the same tick.
                            this.chase();
                        }
                    }
                }
                // With timer starting at -1 after idle(), this fires on the 21st idle tick. It
                // picks a target 40 units left or right, wrapped into 0..1919, and switches to the
                // walk state.
                if (this.timer % 20 == 19) {
                    if (GameDraw.randomInt(2) == 0) {
                        this.targetX = (this.sprite.x - 40 + 1920) % 1920;
                        this.sprite.setAction(2);
                    } else {
                        this.targetX = (this.sprite.x + 40) % 1920;
                        this.sprite.setAction(3);
                    }
                    this.state = 10;
                    this.timer = 0;
                }
                // The single & means timer++ runs even when timer is -1, which only moves it to 0.
                // The cooldown clears on the tick where the old timer value is 6.
                if (this.timer != -1 & this.timer++ > this.maxCooldown) this.attackCooldown = false;
                this.sprite.nextFrame();
                break;
            case 1: { // chase
                // The player being in state 6 ends the chase at once.
                if (this.game.player.state == 6) {
                    this.idle();
                    break;
                }
                int monsterX = this.sprite.getX();
                int playerX = (this.game.player.heroSprite.getX() + this.game.worldMap.scrollX) % 1920;
                // Inside 40 units to the player's left the monster faces direction 1; inside 40 to
                // the right it faces 0. nearLeft and nearRight cover the same windows across the
                // seam.
                if (!this.hasTurned) {
                    int nearLeft = 0;
                    if (playerX - 40 < 0) nearLeft = playerX - 40 + 1920;
                    int nearRight = 0;
                    if (playerX + 40 > 1920) nearRight = playerX + 40 - 1920;
                    if ((nearLeft != 0 && monsterX > nearLeft) || (monsterX >= playerX - 40 && monsterX <= playerX)) {
                        this.hasTurned = true;
                        if (this.direction != 1) { this.direction = 1; this.sprite.setAction((this.state << 1) + this.direction); }
                    } else if ((nearRight != 0 && monsterX < nearRight) || (monsterX >= playerX && monsterX < playerX + 40)) {
                        this.hasTurned = true;
                        if (this.direction != 0) { this.direction = 0; this.sprite.setAction((this.state << 1) + this.direction); }
                    }
                }
                // When randomInt(20) returns 10, the monster bites from wherever it stands and
                // skips movement for this tick.
                if (GameDraw.randomInt(20) == 10) { this.hasTurned = false; this.startBite(); return; }
                // Direction 0 steps right and 1 steps left here, so a turned monster backs away
                // from the player by a random amount.
                if (this.hasTurned) this.sprite.move(this.direction == 0 ? GameDraw.randomInt(8) : -GameDraw.randomInt(8), 0);
                int bandLeft = 0;
                if (playerX - 60 < 0) bandLeft = playerX - 60 + 1920;
                int bandRight = 0;
                if (playerX + 60 > 1920) bandRight = playerX + 60 - 1920;
                // Bite band example: with playerX 30, bandLeft is 1890, so a monster at 1900 is in
                // the left band and bites facing right.
                if ((bandLeft != 0 && monsterX > bandLeft && monsterX < bandLeft + 20) || (monsterX >= playerX - 60 && monsterX <= playerX - 40)) {
                    if (this.direction != 1) this.direction = 1;
                    this.hasTurned = false;
                    this.startBite();
                } else if ((bandRight != 0 && monsterX < bandRight && monsterX > bandRight - 20) || (monsterX >= playerX + 40 && monsterX < playerX + 60)) {
                    if (this.direction != 0) this.direction = 0;
                    this.startBite();
                    this.hasTurned = false;
                } else if (this.hasTurned) {
                    this.sprite.nextFrame();
                    this.timer++;
                } else {
                    // The approach window is narrower behind the player than the detection window
                    // (120 against 180). A monster that drifts out of it gives up and goes idle.
                    int reachLeft = this.game.player.facing == 0 ? 240 : 120;
                    int reachRight = this.game.player.facing == 0 ? 120 : 240;
                    int wrapLeft = 0;
                    if (playerX - reachLeft < 0) wrapLeft = playerX - reachLeft + 1920;
                    int wrapRight = 0;
                    if (playerX + reachRight > 1920) wrapRight = playerX + reachRight - 1920;
                    if ((wrapLeft != 0 && monsterX > wrapLeft) || (monsterX >= playerX - reachLeft && monsterX <= playerX)) {
                        if (this.direction != 1) { this.direction = 1; this.sprite.setAction((this.state << 1) + this.direction); }
                        this.sprite.move(4, 0);
                    } else if ((wrapRight != 0 && monsterX < wrapRight) || (monsterX >= playerX && monsterX < playerX + reachRight)) {
                        if (this.direction != 0) { this.direction = 0; this.sprite.setAction((this.state << 1) + this.direction); }
                        this.sprite.move(-4, 0);
                    } else {
                        this.idle();
                    }
                    this.sprite.nextFrame();
                    this.timer++;
                }
                break;
            }
            case 2: // hurt
                // Knockback of 4 units per tick. It lasts while timer runs 0 to 6, seven ticks in
                // all, before idle().
                this.sprite.move(this.direction == 0 ? 4 : -4, 0);
                if (this.timer > 5) this.idle();
                this.timer++;
                break;
            case 3: // dying
                // Advances one frame on the first tick, then calls die() on the fourth tick.
                if (this.timer == 0) this.sprite.nextFrame();
                else if (this.timer >= 3) this.die();
                this.timer++;
                break;
            case 4: // bite
                // Windup from timer 0 to 14; draw() shakes the warning while timer is below 8.
                // From 15 the attack frames advance every two ticks. The position is saved from 15
                // and reset to -1 at 25, and the monster goes idle after timer passes 27.
                if (this.timer >= 15) {
                    if (this.timer == 15) { this.savedX = this.sprite.getX(); this.savedY = this.sprite.getY(); this.sprite.nextFrame(); }
                    else if (this.timer == 17) this.sprite.nextFrame();
                    else if (this.timer == 19) { if (this.sprite.getBoxCount() > 1) this.checkHit(); this.sprite.nextFrame(); }
                    else if (this.timer == 21) this.sprite.nextFrame();
                    else if (this.timer == 23) this.sprite.nextFrame();
                    else if (this.timer == 25) { this.savedX = -1; this.savedY = -1; this.sprite.nextFrame(); }
                    else if (this.timer > 27) this.idle();
                }
                // Attack frames can move the sprite, so x is wrapped again here.
                if (this.sprite.getX() < 0) this.sprite.x += 1920;
                else if (this.sprite.getX() > 1920) this.sprite.x -= 1920;
                this.timer++;
                break;
            case 15: { // alert
                // Same as the idle detection but without wandering. It approaches only while
                // introScene.tutorialStep is 5, entering state 16 directly.
                if (!this.attackCooldown && this.active) {
                    if (this.game.player.state != 6) {
                        int playerX = (this.game.player.heroSprite.getX() + this.game.worldMap.scrollX) % 1920;
                        int reachLeft = this.game.player.facing == 0 ? 240 : 180;
                        int reachRight = this.game.player.facing == 0 ? 180 : 240;
                        int wrapLeft = 0;
                        if (playerX - reachLeft < 0) wrapLeft = playerX - reachLeft + 1920;
                        int wrapRight = 0;
                        if (playerX + reachRight > 1920) wrapRight = playerX + reachRight - 1920;
                        int monsterX = this.sprite.getX();
                        if (((wrapLeft != 0 && monsterX > wrapLeft) || (wrapRight != 0 && monsterX < wrapRight) || (monsterX > playerX - reachLeft && monsterX < playerX + reachRight)) && this.game.introScene.tutorialStep == 5) {
                            this.state = 16;
                            this.sprite.setAction(2 + this.direction);
                            this.timer = 0;
                        }
                    }
                }
                if (this.timer != -1 & this.timer++ > this.maxCooldown) this.attackCooldown = false;
                this.sprite.nextFrame();
                break;
            }
            case 16: { // charge approach
                // Mirrors the chase case with fixed action indices 2 + direction. It has no random
                // early attack, and it ends in startCharge or startAlert instead of startBite or
                // idle.
                if (this.game.player.state == 6) {
                    this.startAlert();
                    break;
                }
                int monsterX = this.sprite.getX();
                int playerX = (this.game.player.heroSprite.getX() + this.game.worldMap.scrollX) % 1920;
                if (!this.hasTurned) {
                    int nearLeft = 0;
                    if (playerX - 40 < 0) nearLeft = playerX - 40 + 1920;
                    int nearRight = 0;
                    if (playerX + 40 > 1920) nearRight = playerX + 40 - 1920;
                    if ((nearLeft != 0 && monsterX > nearLeft) || (monsterX >= playerX - 40 && monsterX <= playerX)) {
                        this.hasTurned = true;
                        if (this.direction != 1) { this.direction = 1; this.sprite.setAction(2 + this.direction); }
                    } else if ((nearRight != 0 && monsterX < nearRight) || (monsterX >= playerX && monsterX < playerX + 40)) {
                        this.hasTurned = true;
                        if (this.direction != 0) { this.direction = 0; this.sprite.setAction(2 + this.direction); }
                    }
                }
                if (this.hasTurned) this.sprite.move(this.direction == 0 ? GameDraw.randomInt(8) : -GameDraw.randomInt(8), 0);
                int bandLeft = 0;
                if (playerX - 60 < 0) bandLeft = playerX - 60 + 1920;
                int bandRight = 0;
                if (playerX + 60 > 1920) bandRight = playerX + 60 - 1920;
                if ((bandLeft != 0 && monsterX > bandLeft && monsterX < bandLeft + 20) || (monsterX >= playerX - 60 && monsterX <= playerX - 40)) {
                    if (this.direction != 1) this.direction = 1;
                    this.hasTurned = false;
                    this.startCharge();
                } else if ((bandRight != 0 && monsterX < bandRight && monsterX > bandRight - 20) || (monsterX >= playerX + 40 && monsterX < playerX + 60)) {
                    if (this.direction != 0) this.direction = 0;
                    this.startCharge();
                    this.hasTurned = false;
                } else if (this.hasTurned) {
                    this.sprite.nextFrame();
                    this.timer++;
                } else {
                    int reachLeft = this.game.player.facing == 0 ? 240 : 120;
                    int reachRight = this.game.player.facing == 0 ? 120 : 240;
                    int wrapLeft = 0;
                    if (playerX - reachLeft < 0) wrapLeft = playerX - reachLeft + 1920;
                    int wrapRight = 0;
                    if (playerX + reachRight > 1920) wrapRight = playerX + reachRight - 1920;
                    if ((wrapLeft != 0 && monsterX > wrapLeft) || (monsterX >= playerX - reachLeft && monsterX <= playerX)) {
                        if (this.direction != 1) { this.direction = 1; this.sprite.setAction(2 + this.direction); }
                        this.sprite.move(4, 0);
                    } else if ((wrapRight != 0 && monsterX < wrapRight) || (monsterX >= playerX && monsterX < playerX + reachRight)) {
                        if (this.direction != 0) { this.direction = 0; this.sprite.setAction(2 + this.direction); }
                        this.sprite.move(-4, 0);
                    } else {
                        this.startAlert();
                    }
                    this.sprite.nextFrame();
                    this.timer++;
                }
                break;
            }
            case 17: // charge attack
                // Same frame timeline and hit check as the bite, but it returns to the alert state
                // instead of idle.
                if (this.timer >= 15) {
                    if (this.timer == 15) { this.savedX = this.sprite.getX(); this.savedY = this.sprite.getY(); this.sprite.nextFrame(); }
                    else if (this.timer == 17) this.sprite.nextFrame();
                    else if (this.timer == 19) { if (this.sprite.getBoxCount() > 1) this.checkHit(); this.sprite.nextFrame(); }
                    else if (this.timer == 21) this.sprite.nextFrame();
                    else if (this.timer == 23) this.sprite.nextFrame();
                    else if (this.timer == 25) { this.savedX = -1; this.savedY = -1; this.sprite.nextFrame(); }
                    else if (this.timer > 27) this.startAlert();
                }
                if (this.sprite.getX() < 0) this.sprite.x += 1920;
                else if (this.sprite.getX() > 1920) this.sprite.x -= 1920;
                this.timer++;
                break;
            case 18:
                System.out.println("run this????????????? ");
                // Advances a single frame the first time through; after that timer stays 1 and the
                // state holds still.
                if (this.timer == 0) { this.sprite.nextFrame(); this.timer = 1; }
                break;
            case 10: // move to target
                // Steps 2 units toward targetX, taking the short way across the seam. From x 20
                // with target 1900, the monster moves left through 0, is wrapped to 1918 and walks
                // down to 1900.
                if (this.targetX > this.sprite.x) {
                    if (this.targetX > 1680 && this.sprite.x < 240) this.sprite.move(-2, 0);
                    else this.sprite.move(2, 0);
                } else if (this.targetX < this.sprite.x) {
                    if (this.targetX < 240 && this.sprite.x > 1680) this.sprite.move(2, 0);
                    else this.sprite.move(-2, 0);
                }
                if (this.sprite.getX() < 0) this.sprite.x += 1920;
                else if (this.sprite.getX() > 1920) this.sprite.x -= 1920;
                // The targets are ±40 and the strip width is 1920, both even, so 2-unit steps land
                // exactly on targetX.
                if (this.targetX == this.sprite.x) {
                    this.idle();
                } else {
                    this.sprite.nextFrame();
                    this.timer++;
                }
                break;
        }
    }

    public final void die() {
        // Drops, the quest item and progress only for a kill; a zero-hp check lets other removals skip them.
        if (this.stats.hp == 0) {
            this.spawnDrops();
            if (this.game.state != 9) {
                EventScript script = this.game.eventScript;
                script.getClass();
                // kind 13 can only come from the first constructor, since the boss constructor
                // adds 100.
                if (script.storyFlags[28] == 1 && this.kind == 13) {
                    this.game.battleManager.spawnDrop(this.sprite.getX(), this.sprite.getY(), 264, 1, 0);
                }
            }
            // Passes kind to the event script so kill progress is counted per monster kind.
            if (this.game.eventScript != null) this.game.eventScript.advanceProgress(this.kind);
        }
        // The sprite is released and nulled; dead makes draw() and think() return early after
        // this.
        this.sprite.releaseImages();
        this.sprite = null;
        this.dead = true;
    }

    public final void idle() {
        this.state = 0;
        this.sprite.setAction((this.state << 1) + this.direction);
        // A timer of -1 makes the first idle tick skip the cooldown comparison while counting up
        // to 0, and delays the wander test to the 21st tick.
        this.timer = -1;
    }

    private void startAlert() {
        this.state = 15;
        // The alert state uses action 0 + direction, while idle uses (state << 1) + direction.
        this.sprite.setAction(0 + this.direction);
        this.timer = -1;
    }

    public final void chase() {
        this.state = 1;
        this.sprite.setAction((this.state << 1) + this.direction);
        this.timer = 0;
    }

    public final void hurt(int dir, int dmg, boolean knockback) {
        // A dying monster (state 3) is not hit again, so its kill is paid once.
        if (this.dead || this.state == 3) return;
        // dmg is added to hp, so damage must be passed as a negative amount. hp is clamped at 0 on
        // a kill, which is the value die() checks for.
        this.stats.hp += dmg;
        if (this.stats.hp <= 0) {
            this.stats.hp = 0;
            int bonus = 0;
            if (this.game.player.stats.expBoost != 0L) bonus += 3;
            if (this.game.player.restBonusTimer != 0) bonus++;
            // expBoost adds 30% and the rest bonus adds 10%. With both, 50 exp becomes 50 * 14 /
            // 10 = 70, and the integer division truncates any fraction.
            if (bonus != 0) this.stats.exp = this.stats.exp * (bonus + 10) / 10;
            this.game.player.stats.exp += this.stats.exp;
            this.game.player.checkLevelUp();
            this.startDying();
            if (this.game.state == 9) {
                // In game state 9 each kill adds sportLevel to the arena score, doubled outside
                // battleMode 0.
                BattleManager.arenaScore += BattleManager.sportLevel * (BattleManager.battleMode == 0 ? 1 : 2);
            }
            return;
        }
        // Only an idle or chasing monster is staggered unless knockback is set, so a bite or
        // charge in progress keeps running. Staggering snaps y back to groundY.
        if (this.state == 0 || this.state == 1 || knockback) {
            this.direction = dir;
            this.state = 2;
            this.sprite.setAction((this.state << 1) + this.direction);
            this.timer = 0;
            this.sprite.setY(this.groundY);
        }
        this.hitStage[0] = 0;
    }

    public final void startDying() {
        this.state = 3;
        this.sprite.setAction((this.state << 1) + this.direction);
        this.timer = 0;
    }

    private void startBite() {
        // Refused while the player is in state 6. The caller's state then stays unchanged and
        // hasTurned has already been cleared.
        if (this.game.player.state == 6) return;
        this.state = 4;
        this.sprite.setAction((this.state << 1) + this.direction);
        this.timer = 0;
        this.attackCooldown = true;
    }

    private void startCharge() {
        if (this.game.player.state == 6) return;
        this.state = 17;
        // The charge uses action 8 + direction, the same index the bite gets from (4 << 1) +
        // direction.
        this.sprite.setAction(8 + this.direction);
        this.timer = 0;
        this.attackCooldown = true;
    }
}
