/*
 * Runs one map monster as a tick-driven state machine: think() advances it once per tick from its
 * state field (0 idle, 1 chase, 2 knocked back, 3 dying, 4 attack, 10 short walk), and draw()
 * renders whatever that state left in the sprite. The state, timer, direction, engaged and waiting
 * fields are shared by both and by hurt(), which can move the monster into state 2 or 3 from
 * outside. Every state-change helper selects the sprite action as state * 2 + direction.
 * Horizontal positions live on a loop 1920 pixels wide and are wrapped back into it after
 * movement.
 */
import javax.microedition.lcdui.Image;

public final class Werewolf extends Actor {

    /**
     * Set in state 1 when the monster comes within 40 pixels of the player; while set it drifts 0
     * to 7 pixels per tick, leftward for direction 1 and rightward for 0, which carries it away
     * from the player into the 40 to 60 pixel band that ends in an attack.
     */
    private boolean engaged;
    /**
     * Set by startAttack(); while it is set the idle state skips the player-detection check, so
     * after an attack the monster cannot start chasing until the idle timer clears it.
     */
    private boolean waiting;
    /**
     * Idle ticks before waiting clears: idle() leaves timer at -1, the check only counts from 0,
     * and it fires when the value before the increment exceeds 5, on the eighth idle tick.
     */
    private byte idleLimit = 5;

    /**
     * Level-independent form: kind selects a row of monsterStats and all five values of that row
     * are passed through unchanged.
     */
    public Werewolf(GameCanvas game, int kind, int x, int y, Image image, Image shadow, Image warning) {
        this.game = game;
        this.kind = kind;
        sprite = new Sprite2("/Mon/langren.sprite", image);
        sprite.setX(x);
        sprite.setY(y);
        this.groundY = y;
        this.shadowImage = shadow;
        this.warningImage = warning;
        stats = new MonsterStats(1, monsterStats[this.kind][0], monsterStats[this.kind][1], monsterStats[this.kind][2], monsterStats[this.kind][3], monsterStats[this.kind][4]);
    }

    /**
     * Leveled form: kind is offset by 100, and each level above 20 adds 200 to the first value and
     * 10 to the second and third before the battle-mode multiplier.
     */
    public Werewolf(GameCanvas game, int index, int x, int y, Image image, Image shadow, Image warning, int level) {
        this.game = game;
        kind = index + 100;
        sprite = new Sprite2("/Mon/langren.sprite", image);
        sprite.setX(x);
        sprite.setY(y);
        this.groundY = y;
        this.shadowImage = shadow;
        this.warningImage = warning;
        // Worked example: level 23 with battleMode 1 gives multiplier 2 and a first value of
        // (bossStats[20][0] + 600) * 2; the fifth value is never multiplied.
        int multiplier = BattleManager.battleMode == 0 ? 1 : 2;
        // above level 20 the last row is used and the stats grow with every extra level
        if (level > 20) {
            index = 20;
        }
        stats = new MonsterStats(1,
            (bossStats[index][0] + (level > 20 ? 200 * (level - 20) : 0)) * multiplier,
            (bossStats[index][1] + (level > 20 ? 10 * (level - 20) : 0)) * multiplier,
            (bossStats[index][2] + (level > 20 ? 10 * (level - 20) : 0)) * multiplier,
            bossStats[index][3] * multiplier,
            bossStats[index][4]);
    }

    public final void draw() {
        // Also guards against the null sprite left behind by die().
        if (dead || !sprite.visible) {
             return;
        }
        int screenX = sprite.getX() - game.worldMap.scrollX;
        int screenY = sprite.getY();
        // Maps a monster just past the loop seam onto the screen: world x 100 with scrollX 1850
        // gives -1750, which becomes 170.
        if (screenX < -1680) {
            screenX += 1920;
        }
        GameDraw.drawImageAlpha(shadowImage, screenX, screenY, 33, 255);
        sprite.draw(screenX, sprite.getY(), 255);
        // While attacking, the warning image circles one pixel around a spot 40 pixels above the
        // sprite over the first 8 ticks.
        if (state == 4) {
            if (timer < 2) {
                GameDraw.drawImageAlpha(warningImage, screenX - 1, screenY - 40, 33, 255);
            } else if (timer < 4) {
                GameDraw.drawImageAlpha(warningImage, screenX, screenY - 1 - 40, 33, 255);
            } else if (timer < 6) {
                GameDraw.drawImageAlpha(warningImage, screenX + 1, screenY - 40, 33, 255);
            } else if (timer < 8) {
                GameDraw.drawImageAlpha(warningImage, screenX, screenY + 1 - 40, 33, 255);
            }
        }
        // hurt() sets hitStage[0] to 0, so a negative first entry means no hit animation is
        // running.
        if (hitStage[0] >= 0) {
            game.drawAnimation(screenX, screenY, sprite, direction, hitStage, hitX, hitY);
        }
     }

    public final void think() {
        // Checked first because die() nulls the sprite that every state below uses.
        if (dead) return;
        // positions wrap around a 1920 pixel wide loop
        if (sprite.getX() < 0) {
            sprite.x += 1920;
        } else if (sprite.getX() > 1920) {
            sprite.x -= 1920;
        }
        switch (state) {
            case 0:
                if (!waiting && active && game.player.state != 6) {
                    // The player's screen x is shifted by scrollX into the same 1920 loop
                    // coordinates as the sprite; e.g. 100 + 1900 gives 80.
                    int playerX = (game.player.heroSprite.getX() + game.worldMap.scrollX) % 1920;
                    // The detection window is wider on the side the player faces: 240 to the left and
                    // 180 to the right when facing 0 (left), swapped otherwise.
                    int reachLeft = game.player.facing == 0 ? 240 : 180;
                    int reachRight = game.player.facing == 0 ? 180 : 240;
                    int wrapLeft = 0;
                    if (playerX - reachLeft < 0) {
                        wrapLeft = playerX - reachLeft + 1920;
                    }
                    int wrapRight = 0;
                    if (playerX + reachRight > 1920) {
                        wrapRight = playerX + reachRight - 1920;
                    }
                    int monsterX = sprite.getX();
                    // Worked example: playerX 100 facing 0 gives wrapLeft 1780, so a monster at
                    // 1800 (across the seam, 220 pixels behind the player on the loop) starts a
                    // chase.
                    if (wrapLeft != 0 && monsterX > wrapLeft || wrapRight != 0 && monsterX < wrapRight || monsterX > playerX - reachLeft && monsterX < playerX + reachRight) {
                        chase();
                    }
                }
                // Every 20 idle ticks the monster picks a point 40 pixels to one side, wrapped
                // into the loop, and walks to it in state 10 using the same action numbers that
                // state 1 uses.
                if (timer % 20 == 19) {
                    if (GameDraw.randomInt(2) == 0) {
                        targetX = ((sprite.x - 40) + 1920) % 1920;
                        sprite.setAction(2 + 0);
                    } else {
                        targetX = (sprite.x + 40) % 1920;
                        sprite.setAction(2 + 1);
                    }
                    state = 10;
                    timer = 0;
                }
                // non-short-circuit so the timer always advances
                if (timer != -1 & timer++ > idleLimit) {
                    waiting = false;
                }
                sprite.nextFrame();
                break;
            case 1:
                // A player in state 6 ends the chase at once.
                if (game.player.state != 6) {
                    int monsterX = sprite.getX();
                    int playerX = (game.player.heroSprite.getX() + game.worldMap.scrollX) % 1920;
                    // Within 40 pixels of the player the werewolf locks onto a side and faces the
                    // player; engaged then stays set until an attack resets it.
                    if (!engaged) {
                        int nearLeft = 0;
                        if (playerX - 40 < 0) {
                            nearLeft = playerX - 40 + 1920;
                        }
                        int nearRight = 0;
                        if (playerX + 40 > 1920) {
                            nearRight = playerX + 40 - 1920;
                        }
                        if (nearLeft != 0 && monsterX > nearLeft || monsterX >= playerX - 40 && monsterX <= playerX) {
                            engaged = true;
                            if (direction != 1) {
                                direction = 1;
                                sprite.setAction((state << 1) + direction);
                            }
                        } else if (nearRight != 0 && monsterX < nearRight || monsterX >= playerX && monsterX < playerX + 40) {
                            engaged = true;
                            if (direction != 0) {
                                direction = 0;
                                sprite.setAction((state << 1) + direction);
                            }
                        }
                    }
                    // A 1 in 20 chance each tick to break off and attack, which also sets waiting so
                    // the idle state will not chase straight away.
                    if (GameDraw.randomInt(20) == 10) {
                        engaged = false;
                        startAttack();
                        return;
                    }
                    if (engaged) {
                        if (direction != 0) {
                            sprite.move(-GameDraw.randomInt(8), 0);
                        } else {
                            sprite.move(GameDraw.randomInt(8), 0);
                        }
                    }
                    // The band checks below need the seam case too: playerX 30 gives bandLeft
                    // 1890, so the left band becomes 1890 to 1910, the usual playerX - 60 to
                    // playerX - 40 shifted by 1920.
                    int bandLeft = 0;
                    if (playerX - 60 < 0) {
                        bandLeft = playerX - 60 + 1920;
                    }
                    int bandRight = 0;
                    if (playerX + 60 > 1920) {
                        bandRight = playerX + 60 - 1920;
                    }
                    // Falling 40 to 60 pixels away on either side ends the engagement with an attack
                    // toward the player.
                    if (bandLeft != 0 && monsterX > bandLeft && monsterX < bandLeft + 20 || monsterX >= playerX - 60 && monsterX <= playerX - 40) {
                        if (direction != 1) {
                            direction = 1;
                        }
                        engaged = false;
                        startAttack();
                        return;
                    }
                    if (bandRight != 0 && monsterX < bandRight && monsterX > bandRight - 20 || monsterX >= playerX + 40 && monsterX < playerX + 60) {
                        if (direction != 0) {
                            direction = 0;
                        }
                        startAttack();
                        engaged = false;
                        return;
                    }
                    // An unengaged monster closes in at 4 pixels per tick from up to 240 pixels on
                    // the side the player faces and 120 on the other; leaving both ranges drops it
                    // back to idle.
                    if (!engaged) {
                        int reachLeft = game.player.facing == 0 ? 240 : 120;
                        int reachRight = game.player.facing == 0 ? 120 : 240;
                        int wrapLeft = 0;
                        if (playerX - reachLeft < 0) {
                            wrapLeft = playerX - reachLeft + 1920;
                        }
                        int wrapRight = 0;
                        if (playerX + reachRight > 1920) {
                            wrapRight = playerX + reachRight - 1920;
                        }
                        if (wrapLeft != 0 && monsterX > wrapLeft || monsterX >= playerX - reachLeft && monsterX <= playerX) {
                            if (direction != 1) {
                                direction = 1;
                                sprite.setAction((state << 1) + direction);
                            }
                            sprite.move(4, 0);
                        } else if (wrapRight != 0 && monsterX < wrapRight || monsterX >= playerX && monsterX < playerX + reachRight) {
                            if (direction != 0) {
                                direction = 0;
                                sprite.setAction((state << 1) + direction);
                            }
                            sprite.move(-4, 0);
                        } else {
                            idle();
                        }
                    }
                    sprite.nextFrame();
                    ++timer;
                } else {
                    idle();
                    return;
                }
                break;
            case 2:
                // Knockback away along the direction passed to hurt(): timer values 0 through 6
                // each move 4 pixels, 28 in all, then idle().
                if (direction != 0) {
                    sprite.move(-4, 0);
                } else {
                    sprite.move(4, 0);
                }
                if (timer > 5) {
                    idle();
                }
                // When idle() has just run, this increment turns its -1 into 0, so idle after a
                // knockback starts counting one tick sooner.
                ++timer;
                break;
            case 3:
                // Five frames two ticks apart, then die() at tick 10 removes the monster.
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
                ++timer;
                break;
            case 4:
                // The attack runs as a timed strike: frames advance every two ticks from tick 15, the
                // hit is checked at tick 21 once the animation is past frame 1, and the werewolf
                // returns to idle after tick 25.
                if (timer >= 15) {
                    if (timer == 15) {
                        // The strike position is held from tick 15 until tick 23, where both
                        // coordinates are reset to -1.
                        savedX = sprite.getX();
                        savedY = sprite.getY();
                        sprite.nextFrame();
                    } else if (timer == 17) {
                        sprite.nextFrame();
                    } else if (timer == 19) {
                        sprite.nextFrame();
                    } else if (timer == 21) {
                        // The hit test runs only when the current frame has more than one box.
                        if (sprite.getBoxCount() > 1) {
                            checkHit();
                        }
                        sprite.nextFrame();
                    } else if (timer == 23) {
                        savedX = -1;
                        savedY = -1;
                        sprite.nextFrame();
                    } else if (timer > 25) {
                        idle();
                    }
                }
                if (sprite.getX() < 0) {
                    sprite.x += 1920;
                } else if (sprite.getX() > 1920) {
                    sprite.x -= 1920;
                }
                ++timer;
                break;
            case 10:
                // Steps 2 pixels per tick the short way around the loop; near the seam it walks
                // backwards across it, e.g. from 20 toward a target of 1900 it moves left, wraps
                // to 1918 and stops at 1900.
                if (targetX > sprite.x) {
                    if (targetX <= 1680 || sprite.x >= 240) {
                        sprite.move(2, 0);
                    } else {
                        sprite.move(-2, 0);
                    }
                } else if (targetX < sprite.x) {
                    if (targetX >= 240 || sprite.x <= 1680) {
                        sprite.move(-2, 0);
                    } else {
                        sprite.move(2, 0);
                    }
                }
                if (sprite.getX() < 0) {
                    sprite.x += 1920;
                } else if (sprite.getX() > 1920) {
                    sprite.x -= 1920;
                }
                // Arrival needs exact equality, and the target is 40 pixels away on an even-width
                // loop, so 2-pixel steps land on it.
                if (targetX == sprite.x) {
                    idle();
                    return;
                }
                sprite.nextFrame();
                ++timer;
            default:
        }
    }

    /**
     * Drops and event progress are paid only when hp is exactly 0, which hurt() guarantees by
     * clamping overkill before startDying().
     */
    public final void die() {
        if (stats.hp == 0) {
            spawnDrops();
            game.eventScript.advanceProgress(kind);
        }
        // The sprite's images are released here and the sprite is nulled, so nothing may touch the
        // sprite once dead is set.
        sprite.releaseImages();
        sprite = null;
        dead = true;
    }

    /**
     * Timer -1 keeps the idle wander check from firing on the first idle tick and makes the
     * waiting countdown skip one tick.
     */
    public final void idle() {
        state = 0;
        sprite.setAction((state << 1) + direction);
        this.timer = -1;
    }

    public final void chase() {
        state = 1;
        sprite.setAction((state << 1) + direction);
        timer = 0;
    }

    public final void hurt(int dir, int delta, boolean force) {
        // A dying monster (state 3) is not hit again, so its kill is paid once.
        if (dead || state == 3) return;
        // delta is added, so callers pass damage as a negative number.
        stats.hp += delta;
        // Overkill is clamped to 0; experience gets +30% with expBoost and +10% with restBonusTimer, e.g.
        // 50 exp with both becomes 50 * 14 / 10 = 70.
        if (stats.hp <= 0) {
            stats.hp = 0;
            int bonus = 0;
            if (game.player.stats.expBoost != 0L) {
                bonus += 3;
            }
            if (game.player.restBonusTimer != 0) {
                ++bonus;
            }
            if (bonus != 0) {
                stats.exp = stats.exp * (bonus + 10) / 10;
            }
            game.player.stats.exp += stats.exp;
            game.player.checkLevelUp();
            // startDying() starts the death animation (state 3).
            startDying();
            // In game state 9 each kill also adds the arena level to the arena score, doubled
            // outside battle mode 0.
            if (game.state == 9) {
                BattleManager.arenaScore += BattleManager.sportLevel * (BattleManager.battleMode == 0 ? 1 : 2);
            }
        } else {
            // Only idle, chasing or forced hits interrupt the current action; other states just
            // start the hit animation.
            if (state == 0 || state == 1 || force) {
                direction = dir;
                state = 2;
                sprite.setAction((state << 1) + direction);
                timer = 0;
                // Resets the sprite's y to its starting row, as groundY also seeds y in the
                // constructors.
                sprite.setY(groundY);
            }
            // Starts the hit effect that draw() plays through game.drawAnimation().
            hitStage[0] = 0;
        }
    }

    /**
     * The death animation and the final die() call are run by think() in state 3.
     */
    public final void startDying() {
        state = 3;
        sprite.setAction((state << 1) + direction);
        timer = 0;
    }

    private void startAttack() {
        // No attack while the player is in state 6; the werewolf keeps its current state.
        if (game.player.state == 6) {
            return;
        }
        // The timer restarts at 0 so the strike timeline in state 4 starts from its first tick.
        state = 4;
        sprite.setAction((state << 1) + direction);
        timer = 0;
        waiting = true;
    }
}
