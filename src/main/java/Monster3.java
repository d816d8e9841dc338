/*
 * Runs a boss enemy on a world 1920 units wide that wraps around. think advances one tick of a
 * state machine keyed on state: 0 idle, 1 chase, 2 knockback, 3 dying, 4 and 5 attack animations,
 * 10 wander. draw places the boss relative to worldMap.scrollX, and hurt and die settle damage,
 * rewards and removal. idle, chase, startDying and chooseNextAction switch states by setting the
 * sprite action to state * 2 + direction and resetting timer, which every state uses as its tick
 * counter. The player's world x is always taken as (heroSprite x + scrollX) % 1920 and tested
 * against ranges that wrap around 0 and 1920.
 */
import javax.microedition.lcdui.Image;

/**
 * Boss monster class.
 * 
 * Extends Actor with boss-specific AI that includes:
 * - Idle wandering between actions
 * - Chase state machine
 * - Two attack animations (state 4 and state 5, the latter launching a projectile)
 * - With the level-based constructor, stats scale with the level beyond 20
 * - Draws a shadow image under the sprite and a warning image during attack state 4
 */
public final class Monster3 extends Actor {
    /**
     * Set in state 1 once the boss is within 40 units of the player. While set, the boss takes
     * random steps of 0 to 7 units and skips the slow approach. It is cleared whenever an attack
     * is picked from state 1.
     */
    private boolean chasing;
    /**
     * Set by chooseNextAction. While true, state 0 skips the player-distance checks, so no new
     * chase or attack is chosen until the idle counter runs past maxIdle.
     */
    private boolean recentlyChose;
    /**
     * Idle ticks before recentlyChose clears; the timer compared against it starts at -1 from
     * idle().
     */
    private byte maxIdle;

    // Constructor for normal boss instantiation
    public Monster3(GameCanvas game, int bossType, int x, int y, Image image, Image shadow, Image warning) {
        this.maxIdle = 5;
        this.game = game;
        this.kind = bossType;
        // Both constructors load the same sprite definition and differ only in stats and kind.
        sprite = new Sprite2("/Mon/adilun.sprite", image);
        sprite.setX(x);
        sprite.setY(y);
        this.groundY = y;
        this.shadowImage = shadow;
        this.warningImage = warning;
        // bossType indexes monsterStats directly, as in the other monsters' plain constructors.
        stats = new MonsterStats(1, monsterStats[(this.kind)][0], monsterStats[(this.kind)][1], monsterStats[(this.kind)][2], monsterStats[(this.kind)][3], monsterStats[(this.kind)][4]);
    }

    // Stats are doubled outside battle mode 0 and grow with every level past 20
public Monster3(GameCanvas game, int bossBase, int x, int y, Image image, Image shadow, Image warning, int playerLevel) {
        this.maxIdle = 5;
        this.game = game;
        // kind is offset by 100 here, so die passes bossBase + 100 to advanceProgress, while the
        // first constructor passes bossType unchanged.
        kind = bossBase + 100;
        sprite = new Sprite2("/Mon/adilun.sprite", image);
        sprite.setX(x);
        sprite.setY(y);
        this.groundY = y;
        this.shadowImage = shadow;
        this.warningImage = warning;
        // Every scaled stat is doubled when battleMode is not 0.
        int difficultyMult = BattleManager.battleMode == 0 ? 1 : 2; 
        // Above level 20 the row is fixed at 20, and growth comes only from the level terms below.
        if (playerLevel > 20)
            bossBase = 20;
        // Example with playerLevel 25 and battleMode 1: stat 0 is (bossStats[20][0] + 1000) * 2,
        // and stats 1 and 2 add 50 before doubling. Stat 3 is only doubled and stat 4 is taken
        // unchanged.
        stats = new MonsterStats(1, (bossStats[bossBase][0] + (playerLevel > 20 ? 200 * (playerLevel - 20) : 0)) * difficultyMult, (bossStats[bossBase][1] + (playerLevel > 20 ? 10 * (playerLevel - 20) : 0)) * difficultyMult, (bossStats[bossBase][2] + (playerLevel > 20 ? 10 * (playerLevel - 20) : 0)) * difficultyMult, bossStats[bossBase][3] * difficultyMult, bossStats[(bossBase)][4]);
    }

    // Draws the shadow, sprite, warning image and hit animation.
    public final void draw() {
        if (dead || !sprite.visible)
            return;
        // The screen x is the world x minus the scroll. Example: boss at 50 with scrollX 1800
        // gives -1750, which is below -1680, so 1920 is added and the boss is drawn at 170, just
        // past the right of the view across the wrap.
        int drawX = sprite.getX() - game.worldMap.scrollX; 
        int drawY = sprite.getY();
        if (drawX < -1680)
            drawX += 1920;
        System.out.println((new StringBuffer("DrawX===")).append(drawX).toString());
        // The shadow is drawn at groundY rather than the sprite's y, and before the sprite so the
        // sprite covers it.
        GameDraw.drawImageAlpha(shadowImage, drawX, groundY, 33, 255);
        sprite.draw(drawX, sprite.getY(), 255);
        System.out.println((new StringBuffer("DrawX===")).append(drawX).toString());
        // The warning image shifts one pixel left, up, right and down in two-tick steps over timer
        // 0 to 7. From timer 8 on it is not drawn.
        if (state == 4)
            if (timer < 2)
                GameDraw.drawImageAlpha(warningImage, drawX - 1, drawY - 40, 33, 255);
            else
            if (timer < 4)
                GameDraw.drawImageAlpha(warningImage, drawX, (drawY - 1) - 40, 33, 255);
            else
            if (timer < 6)
                GameDraw.drawImageAlpha(warningImage, drawX + 1, drawY - 40, 33, 255);
            else
            if (timer < 8)
                GameDraw.drawImageAlpha(warningImage, drawX, (drawY + 1) - 40, 33, 255);
        // A negative hitStage[0] means no hit animation. hurt sets it to 0 to start one.
        if (hitStage[0] >= 0)
            game.drawAnimation(drawX, drawY, sprite, direction, hitStage, hitX, hitY);
    }

    /**
     * Boss AI tick: idling and wandering, chasing the player,
     * knockback, dying and the two attack animations.
     */
    public final void think() {
        if (dead)
            return;
        // Keeps x inside 0 to 1920 after any movement from the previous tick.
        if (sprite.getX() < 0)
            sprite.x += 1920;
        else
        if (sprite.getX() > 1920)
            sprite.x -= 1920;
        switch (state) {
        case 0:
            if (!recentlyChose && active) {

                // No decision is made while the player is in state 6.
                if (game.player.state != 6) {
                    // The detection window reaches 240 units on one side of the player and 180 on
                    // the other, depending on which way the player faces.
                    int playerWorldX = (game.player.heroSprite.getX() + game.worldMap.scrollX) % 1920;
                    int reachLeft = ((game.player.facing == 0) ? 240 : 180);
                    int reachRight = ((game.player.facing == 0) ? 180 : 240);
                    int wrapLeft = 0;
                    // When the window crosses 0, its left part is moved to the far end. Example:
                    // the player at 100 with reach 240 gives wrapLeft 1780, so a boss above 1780
                    // also counts as in range.
                    if (playerWorldX - reachLeft < 0)
                        wrapLeft = playerWorldX - reachLeft + 1920;
                    int wrapRight = 0;
                    if (playerWorldX + reachRight > 1920)
                        wrapRight = playerWorldX + reachRight - 1920;
                    int bossX = sprite.getX();
                    if (wrapLeft != 0 && bossX > wrapLeft || wrapRight != 0 && bossX < wrapRight || bossX > playerWorldX - reachLeft && bossX < playerWorldX + reachRight)
                        chase();
                    System.out.println("stand=======");
                    System.out.println((new StringBuffer("monx===")).append(bossX).toString());
                    System.out.println((new StringBuffer("herox===")).append(playerWorldX).toString());
                    // A boss 400 or more units away on either side picks an attack.
                    if (playerWorldX - bossX >= 400 || playerWorldX - bossX <= -400)
                        chooseNextAction();
                }
            }
            // On idle tick 19 the boss starts wandering. It picks a target 40 units left or right,
            // wrapped into 0 to 1919, and enters state 10 with timer 0.
            if (timer % 20 == 19) {
                Actor actor = this;
                int wanderDir;
                if (GameDraw.randomInt(2) == 0) {
                    // Adding 1920 before the modulo keeps the target non-negative: x 20 gives
                    // 1900.
                    actor.targetX = (actor.sprite.x - 40 + 1920) % 1920;
                    wanderDir = 0;
                } else {
                    actor.targetX = (actor.sprite.x + 40) % 1920;
                    wanderDir = 1;
                }
                actor.sprite.setAction(wanderDir + 2);
                actor.state = 10;
                actor.timer = 0;
            }
            // The single & always runs timer++, even when timer is -1. From -1 the flag clears on
            // the eighth idle tick, when timer 6 exceeds 5.
            if (timer != -1 & timer++ > maxIdle) {
                recentlyChose = false;
            }
            sprite.nextFrame();
            break;
        case 1:
        	// Chasing stops and the boss returns to idle while the player is in state 6.
        	if (game.player.state == 6) {
                idle();
                return;
            }
            int monsterX = sprite.getX();
            int playerX = (game.player.heroSprite.getX() + game.worldMap.scrollX) % 1920;
            if (!chasing) {
                int closeLeft = 0;
                if (playerX - 40 < 0)
                    closeLeft = playerX - 40 + 1920;
                int closeRight = 0;
                if (playerX + 40 > 1920)
                    closeRight = playerX + 40 - 1920;
                // Within 40 units on either side the boss locks into chasing and faces the player.
                // Chasing stays set until an attack is chosen.
                if (closeLeft != 0 && monsterX > closeLeft || monsterX >= playerX - 40 && monsterX <= playerX) {
                    chasing = true;
                    if (direction != 1) {
                        direction = 1;
                        sprite.setAction((state << 1) + direction);
                    }
                } else if (closeRight != 0 && monsterX < closeRight || monsterX >= playerX && monsterX < playerX + 40) {
                    chasing = true;
                    if (direction != 0) {
                        direction = 0;
                        sprite.setAction((state << 1) + direction);
                    }
                }
            }
            // Each chase tick has a 1 in 20 chance of dropping the chase and picking an attack.
            if (GameDraw.randomInt(20) == 10) {
                chasing = false;
                chooseNextAction();
                return;
            }
            if (chasing)
                if (direction == 0)
                    sprite.move(GameDraw.randomInt(8), 0);
                else
                    sprite.move(-GameDraw.randomInt(8), 0);
            // The attack band lies between 40 and 60 units on either side of the player. Across
            // the wrap only a 20-unit slice beyond attackLeft or below attackRight counts.
            int attackLeft = 0;
            if (playerX - 60 < 0)
                attackLeft = playerX - 60 + 1920;
            int attackRight = 0;
            if (playerX + 60 > 1920)
                attackRight = playerX + 60 - 1920;
            // Example: the player at 500 and the boss at 450 fall in the band 440 to 460, so the
            // boss faces direction 1 and picks an attack.
            if (attackLeft != 0 && monsterX > attackLeft && monsterX < attackLeft + 20 || monsterX >= playerX - 60 && monsterX <= playerX - 40) {
                if (direction != 1)
                    direction = 1;
                else
                    direction = 1;
                chasing = false;
                chooseNextAction();
                return;
            }
            if (attackRight != 0 && monsterX < attackRight && monsterX > attackRight - 20 || monsterX >= playerX + 40 && monsterX < playerX + 60) {
                if (direction != 0)
                    direction = 0;
                else
                    direction = 0;
                chasing = false;
                chooseNextAction();
                return;
            }
            // If not yet locked in, the boss walks 4 units per tick toward the player while inside
            // the window (240 or 120 by the player's facing). Outside it, the boss returns to
            // idle.
            if (chasing)
                ;
            else {
                int reachLeft = ((game.player.facing == 0) ? 240 : 120);
                int reachRight = ((game.player.facing == 0) ? 120 : 240);
                int wrapLeft = 0;
                if (playerX - reachLeft < 0)
                    wrapLeft = playerX - reachLeft + 1920;
                int wrapRight = 0;
                if (playerX + reachRight > 1920)
                    wrapRight = playerX + reachRight - 1920;
                if (wrapLeft != 0 && monsterX > wrapLeft || monsterX >= playerX - reachLeft && monsterX <= playerX) {
                    if (direction != 1) {
                        direction = 1;
                        sprite.setAction((state << 1) + direction);
                    }
                    sprite.move(4, 0);
                } else
                if (wrapRight != 0 && monsterX < wrapRight || monsterX >= playerX && monsterX < playerX + reachRight) {
                    if (direction != 0) {
                        direction = 0;
                        sprite.setAction((state << 1) + direction);
                    }
                    sprite.move(-4, 0);
                } else {
                    idle();
                }
                // This branch returns on its own, so the frame and timer advance once and not
                // again below.
                sprite.nextFrame();
                timer++;
                return;
            }
            sprite.nextFrame();
            timer++;
            break;
        case 2:
            // Knockback moves 4 units per tick against the hit direction. The move happens before
            // the timer check, so timers 0 to 6 give 7 moves, 28 units in all.
            sprite.move(direction != 0 ? -4 : 4, 0);
            if (timer > 5)
                idle();
            // This runs after idle(), so the idle state starts with timer 0 rather than -1.
            timer++;
            break;
        case 3:
            // The death animation steps a frame on ticks 0, 2, 4, 6 and 8, and the boss is removed
            // on tick 10.
            if (timer == 0) {
                sprite.nextFrame();
            } else if (timer == 2) {
                sprite.nextFrame();
            } else if (timer == 4) {
                sprite.nextFrame();
            } else if (timer == 6) {
                sprite.nextFrame();
            } else if (timer == 8) {
                sprite.nextFrame();
            } else if (timer == 10) {
                die();
            }
            timer++;
            break;
        case 4:
            // The first 15 ticks hold the wind-up frame. From tick 15 a frame advances every two
            // ticks.
            if (timer >= 15)
                if (timer == 15) {
                    // The attack position is stored at tick 15 and reset to -1 at tick 27, when
                    // the hit window closes.
                    savedX = sprite.getX();
                    savedY = sprite.getY();
                    sprite.nextFrame();
                } else
                if (timer == 17)
                    sprite.nextFrame();
                else
                if (timer == 19)
                    sprite.nextFrame();
                else
                if (timer == 21)
                    sprite.nextFrame();
                else
                if (timer == 23) {
                    // Hits are tested on ticks 23, 25 and 27, and only when the current frame has
                    // more than one box.
                    if (sprite.getBoxCount() > 1)
                        checkHit();
                    sprite.nextFrame();
                } else
                if (timer == 25) {
                    if (sprite.getBoxCount() > 1)
                        checkHit();
                    sprite.nextFrame();
                } else
                if (timer == 27) {
                    if (sprite.getBoxCount() > 1)
                        checkHit();
                    savedX = -1;
                    savedY = -1;
                    sprite.nextFrame();
                } else
                if (timer > 29)
                    idle();
            if (sprite.getX() < 0)
                sprite.x += 1920;
            else
            if (sprite.getX() > 1920)
                sprite.x -= 1920;
            timer++;
            break;

        case 5:
            // After the tick-15 wind-up, frames advance every two ticks up to tick 43.
            if (timer >= 15) {
                if (timer == 15) {
                    savedX = sprite.getX();
                    savedY = sprite.getY();
                    sprite.nextFrame();
                } else
                if (timer == 17)
                    sprite.nextFrame();
                else
                if (timer == 19) {
                    sprite.nextFrame();
                } else
                if (timer == 21) {
                    sprite.nextFrame();
                } else
                if (timer == 23) {
                    sprite.nextFrame();
                } else
                if (timer == 25) {
                    sprite.nextFrame();
                } else
                if (timer == 27) {
                    sprite.nextFrame();
                } else
                if (timer == 29) {
                    sprite.nextFrame();
                } else
                if (timer == 31) {
                    sprite.nextFrame();
                } else
                if (timer == 33) {
                    sprite.nextFrame();
                } else
                if (timer == 35) {
                    sprite.nextFrame();
                } else
                if (timer == 37) {
                    sprite.nextFrame();
                } else
                if (timer == 39) {
                    sprite.nextFrame();
                } else
                if (timer == 41) {
                    sprite.nextFrame();
                } else
                if (timer == 43) {
                    sprite.nextFrame();
                } else
                if (timer == 45) {
                    // At tick 45 a projectile effect of type 5 is spawned 80 units above the boss.
                    // It sits 30 units left or 25 units right depending on direction and carries
                    // the boss's stats.
                    if (direction == 0)
                        game.battleManager.addEffect(sprite.getX() - 30, sprite.getY() - 80, 5, direction, true, stats);
                    else
                        game.battleManager.addEffect(sprite.getX() + 25, sprite.getY() - 80, 5, direction, true, stats);
                    sprite.nextFrame();
                } else
                if (timer == 47 || timer == 49 || timer == 51 || timer == 53 || timer == 55 || timer == 57 || timer == 59)
                    ;
                else
                if (timer == 61)
                    sprite.nextFrame();
                else
                if (timer == 63)
                    sprite.nextFrame();
                else
                if (timer == 65)
                    sprite.nextFrame();
                else
                if (timer > 67)
                    idle();
            }
            if (sprite.getX() < 0)
                sprite.x += 1920;
            else
            if (sprite.getX() > 1920)
                sprite.x -= 1920;
            timer++;
            break;
        case 10:
            // The boss walks 2 units per tick toward targetX. When one position is above 1680 and
            // the other below 240, it takes the short way across the wrap. Example: target 1900
            // from x 20 walks down through 0, wraps to 1918 and continues down to 1900.
            if (targetX > sprite.x)
                if (targetX > 1680 && sprite.x < 240)
                    sprite.move(-2, 0);
                else
                    sprite.move(2, 0);
            else
            if (targetX < sprite.x)
                if (targetX < 240 && sprite.x > 1680)
                    sprite.move(2, 0);
                else
                    sprite.move(-2, 0);
            if (sprite.getX() < 0)
                sprite.x += 1920;
            else
            if (sprite.getX() > 1920)
                sprite.x -= 1920;
            // Wandering ends only when x equals targetX exactly.
            if (targetX == sprite.x) {
                idle();
                return;
            }
            sprite.nextFrame();
            timer++;
            break;
        }
    }

    /**
     * Boss removal. When its hp is zero it drops loot, quest items
     * (outside state 9) and advances quest progress.
     */
    public final void die() {
        // Rewards are paid only when hp is 0. hurt sets it there and begins the state 3 animation,
        // and die is called at its last tick.
        if (stats.hp == 0) {
            spawnDrops();
            Actor actor = this;

            // Outside world state 9, flags 12 and 13 in eventScript.storyFlags each add one quest item
            // drop.
            if (game.state != 9) {
                EventScript script = actor.game.eventScript;
                int index = 12;
                int value = script.storyFlags[(index)];

                if (value == 1) {
                    actor.game.battleManager.spawnDrop(actor.sprite.getX(), actor.sprite.getY(), 251, 1, 0);
                }

                script = actor.game.eventScript;
                index = 13;
                value = script.storyFlags[(index)];

                if (value == 1) {
                    actor.game.battleManager.spawnDrop(actor.sprite.getX(), actor.sprite.getY(), 260, 1, 0);
                }
            }

            // Quest progress is reported under kind, which includes the +100 offset from the
            // level-based constructor.
            game.eventScript.advanceProgress(kind);
        }
        // Once the sprite is released and nulled, dead stops draw, think and hurt from touching
        // it.
        sprite.releaseImages();
        sprite = null;
        dead = true;
        // Outside world state 9, tile 18 is marked cleared whether or not hp reached 0.
        if (game.state != 9)
            WorldMap.markTileCleared(18);
    }

    public final void idle() {
        state = 0;
        sprite.setAction((state << 1) + direction);
        // The timer starts at -1 so the maxIdle count in state 0 runs from a fresh start.
        timer = -1;
    }

    public final void chase() {
        state = 1;
        sprite.setAction((state << 1) + direction);
        timer = 0;
    }

    /**
     * damage is added to hp, so a negative value lowers it.
     */
    public final void hurt(int dir, int damage, boolean force) {
        // A dying monster (state 3) is not hit again, so its kill is paid once.
        if (dead || state == 3)
            return;
        stats.hp += damage;

        // hp is clamped at 0 and experience is granted at once, so a boss that is dying already
        // pays nothing more.
        if (stats.hp <= 0) {
            stats.hp = 0;
            int bonus = 0; 

            if (game.player.stats.expBoost != 0L) { 
                bonus = bonus + 3;
            }
            if (game.player.restBonusTimer != 0) { 
                bonus++;
            }

            // The experience boost adds 3 tenths and the rest bonus adds 1. Example: exp 50 with
            // both gives 50 * 14 / 10 = 70, with integer division.
            if (bonus != 0) { 
                stats.exp = (stats.exp * (10 + bonus)) / 10;
            }

            game.player.stats.exp += stats.exp; 
            game.player.checkLevelUp(); 
            startDying(); 

            if (game.state == 9) { 
                // In world state 9 a kill adds sportLevel * 10 to arenaScore, or twice that
                // outside battle mode 0.
                BattleManager.arenaScore = BattleManager.arenaScore + (BattleManager.sportLevel * (BattleManager.battleMode == 0 ? 1 : 2)) * 10; 
            }
            return;
        }

        // Knockback happens only from idle and only for a forcing hit, and the boss faces the hit
        // direction. A hit during chase or attack changes hp and shows the hit animation, nothing
        // more.
        if (state == 0 && force) {
            direction = dir;
            state = 2;
            sprite.setAction((state << 1) + direction);
            timer = 0;

            // The sprite snaps back to groundY so knockback starts level with the shadow.
            sprite.setY(groundY);
        }
        hitStage[0] = 0;
    }

    public final void startDying() {
        state = 3;
        sprite.setAction((state << 1) + direction);
        timer = 0;
    }

    /**
     * Picks the next attack state, faces the player and restarts timer. recentlyChose then keeps
     * state 0 from calling this again until the idle count passes maxIdle.
     */
    private void chooseNextAction() {
        if (game.player.state == 6) {
            return;
        }
        // The first coin picks state 4. Failing that, a second independent coin picks state 5.
        // Failing both (one time in four), the state stays as it was.
        if (GameDraw.randomInt(2) == 0) {
       
      		state = 4;
        } else if (GameDraw.randomInt(2) == 1) {
            state = 5;
        }
           

            // Unless the boss is below 480 or above 1440, it turns toward the player and takes
            // state 5, overriding the coins.
            if ((game.player.heroSprite.getX() + game.worldMap.scrollX) % 1920 - sprite.getX() < 500 && (game.player.heroSprite.getX() + game.worldMap.scrollX) % 1920 - sprite.getX() > 500 || sprite.getX() < 480 || sprite.getX() > 1440)
                ;
            else if ((game.player.heroSprite.getX() + game.worldMap.scrollX) % 1920 > sprite.getX()) {
                direction = 1;
          
                    state = 5;
            } else {
                direction = 0;
              
                state = 5;
            }
        
        int playerWorldX  = (game.player.heroSprite.getX() + game.worldMap.scrollX) % 1920; 
        int nearLeft    = 0;
        if (playerWorldX - 60 < 0) {
            nearLeft = playerWorldX - 60 + 1920; 
        }
        int nearRight   = 0;
        if (playerWorldX + 60 > 1920) {
            nearRight = playerWorldX + 60 - 1920; 
        }

        // Within 40 to 60 units of the player, state 4 overrides everything above, with the same
        // wrap handling as state 1.
        if (nearLeft != 0 && sprite.getX() > nearLeft && sprite.getX() < nearLeft + 20 || sprite.getX() >= playerWorldX - 60 && sprite.getX() <= playerWorldX - 40) {
            if (direction != 1) { 
                direction = 1; 
            }
            state = 4; 
        } else if (nearRight != 0 && sprite.getX() < nearRight && sprite.getX() > nearRight - 20 || sprite.getX() >= playerWorldX + 40 && sprite.getX() < playerWorldX + 60) {
            if (direction != 0) { 
                direction = 0; 
            }
         
                state = 4; 
        }
        // The action is set from the final state and direction. This also restarts the chase
        // animation when neither coin changed the state.
        sprite.setAction((state << 1) + direction); 
        timer = 0; 
        recentlyChose = true; 
    }

}
