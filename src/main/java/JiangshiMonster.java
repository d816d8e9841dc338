/*
 * A jiangshi monster on the looping 1920-pixel field. think runs a per-tick state machine on the
 * shared timer: 0 idle, 1 chase, 2 knocked back, 3 dying, 4 leap attack, 10 stroll. draw renders
 * the shadow, sprite, leap warning and hit effect at the wrapped screen position. hurt takes the
 * damage: a kill pays experience and arena score and starts the dying state, whose animation ends
 * in die, which releases the sprite and marks the actor dead. Sprite actions are picked as state *
 * 2 + direction, except for the stroll, which sets row 2 or 3 directly.
 */
import javax.microedition.lcdui.Image;

public final class JiangshiMonster extends Actor {

    /**
     * True once the hero is within 40 pixels during a chase; the monster then shuffles instead of
     * approaching, and each leap started from chase clears it.
     */
    private boolean spotted;
    /**
     * Number of idle ticks that must pass after a leap before recovering is cleared; both
     * constructors set it to 5.
     */
    private byte patience;
    /**
     * Set by startLeap; while true, the idle state does not start a new chase, though strolling
     * goes on.
     */
    private boolean recovering;

    public JiangshiMonster(GameCanvas game, int kind, int x, int y, Image spriteSheet, Image shadow, Image warning) {
        this.patience = 5;
        this.game = game;
        this.kind = kind;

        this.sprite = new Sprite2("/Mon/jiangshi.sprite", spriteSheet);
        this.sprite.setX(x);
        this.sprite.setY(y);
        this.groundY = y;
        this.shadowImage = shadow;
        this.warningImage = warning;
        // kind selects a row of Actor.monsterStats, and its five columns go to MonsterStats in
        // order, unscaled.
        this.stats = new MonsterStats(1, Actor.monsterStats[this.kind][0], Actor.monsterStats[this.kind][1],
                Actor.monsterStats[this.kind][2], Actor.monsterStats[this.kind][3], Actor.monsterStats[this.kind][4]);
    }

    /**
     * Boss variant: kind is offset by 100. Once level goes past 20, index is clamped to 20
     * and each extra level adds 200 HP and 10 to the next two stats. For example, level 23
     * adds 600, 30 and 30 before the battle-mode scale.
     */
    public JiangshiMonster(GameCanvas game, int index, int x, int y, Image spriteSheet, Image shadow, Image warning, int level) {
        this.patience = 5;
        this.game = game;
        // kind keeps the unclamped index plus 100, so die reports this value to advanceProgress
        // even when the stats row below is clamped to 20.
        this.kind = index + 100;
        this.sprite = new Sprite2("/Mon/jiangshi.sprite", spriteSheet);
        this.sprite.setX(x);
        this.sprite.setY(y);
        this.groundY = y;
        this.shadowImage = shadow;
        this.warningImage = warning;


        // Any nonzero battleMode doubles the first four stat values; the fifth column is passed
        // through unscaled.
        int scale;
        if (BattleManager.battleMode == 0) {
            scale = 1;
        } else {
            scale = 2;
        }
        if (level > 20) {
            index = 20;
        }
        this.stats = new MonsterStats(1, (Actor.bossStats[index][0] + (level > 20 ? (200 * (level - 20)) : 0)) * scale,
                (Actor.bossStats[index][1] + (level > 20 ? (10 * (level - 20)) : 0)) * scale,
                (Actor.bossStats[index][2] + (level > 20 ? (10 * (level - 20)) : 0)) * scale,
                (Actor.bossStats[index][3]) * scale, (Actor.bossStats[index][4]));
    }

    public final void draw() {
        if (this.dead) {
            return;
        }
        if (this.sprite.visible) {
            int drawX = this.sprite.getX() - game.worldMap.scrollX;
            final int drawY = this.sprite.getY();
            // Same ring wrap as the drops: a sprite at x 100 with scrollX 1850 gives -1750, which
            // is drawn at 170.
            if (drawX < -1680) {
                drawX += 1920;
            }
            GameDraw.drawImageAlpha(this.shadowImage, drawX, drawY, 33, 255);
            this.sprite.draw(drawX, this.sprite.getY(), 255);
            // While leaping, the warning image wobbles one pixel around a point 40 above the feet,
            // moving every two ticks for the first eight ticks.
            if (this.state == 4) {
                if (this.timer < 2) {
                    GameDraw.drawImageAlpha(this.warningImage, drawX - 1, drawY - 40, 33, 255);
                } else if (this.timer < 4) {
                    GameDraw.drawImageAlpha(this.warningImage, drawX, drawY - 1 - 40, 33, 255);
                } else if (this.timer < 6) {
                    GameDraw.drawImageAlpha(this.warningImage, drawX + 1, drawY - 40, 33, 255);
                } else if (this.timer < 8) {
                    GameDraw.drawImageAlpha(this.warningImage, drawX, drawY + 1 - 40, 33, 255);
                }
            }
            // Each non-lethal hurt sets hitStage[0] to 0, so the hit effect is drawn over the
            // sprite while that stage is non-negative.
            if (this.hitStage[0] >= 0) {
                this.game.drawAnimation(drawX, drawY, this.sprite, this.direction, this.hitStage, this.hitX, this.hitY);
            }
        }
    }

    public final void think() {
        if (this.dead) {
            return;
        }
        // Keeps the world x inside 0..1920 before any distance test, since every window below is
        // measured on the 1920 ring.
        if (this.sprite.getX() < 0) {
            this.sprite.x += 1920;
        } else if (this.sprite.getX() > 1920) {
            this.sprite.x -= 1920;
        }
        switch (this.state) {
            case 0:
                if (!this.recovering && this.active && this.game.player.state != 6) {
                    // Hero world x is its screen x plus scrollX, modulo 1920. Facing 0 makes the
                    // window 240 to the left and 180 to the right, and other facings mirror it.
                    // With the hero at 100 and facing 0, the left bound -140 becomes leftWrap
                    // 1780, so a monster at 1800 across the seam also starts a chase.
                    final int heroX = (this.game.player.heroSprite.getX() + this.game.worldMap.scrollX) % 1920;
                    final int reachLeft = (this.game.player.facing == 0) ? 240 : 180;
                    final int reachRight = (this.game.player.facing == 0) ? 180 : 240;
                    // 0 means this side does not cross the seam; a wrapped bound is always
                    // positive, so the sentinel cannot clash with it.
                    int leftWrap = 0;
                    if (heroX - reachLeft < 0) {
                        leftWrap = heroX - reachLeft + 1920;
                    }
                    int rightWrap = 0;
                    if (heroX + reachRight > 1920) {
                        rightWrap = heroX + reachRight - 1920;
                    }
                    final int actorX = this.sprite.getX();
                    if ((leftWrap != 0 && actorX > leftWrap) || (rightWrap != 0 && actorX < rightWrap) || (actorX > heroX - reachLeft && actorX < heroX + reachRight)) {
                        this.chase();
                    }
                }
                // On idle ticks 19, 39 and so on, it picks a random 40-pixel stroll left or right,
                // using walk rows 2 and 3 without changing direction.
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
                // The single & evaluates both sides, so timer still goes from -1 to 0 after
                // idle(). recovering clears on the tick the old timer exceeds patience, that is
                // when it goes from 6 to 7.
                if (this.timer != -1 & this.timer++ > this.patience) {
                    this.recovering = false;
                }
                this.sprite.nextFrame();
                return;
            case 1: {
                if (this.game.player.state == 6) {
                    this.idle();
                    return;
                }
                final int actorX = this.sprite.getX();
                final int heroX = (this.game.player.heroSprite.getX() + this.game.worldMap.scrollX) % 1920;
                // Within 40 pixels the monster is marked spotted, with direction 1 when it is at
                // or left of the hero and 0 when it is to the right.
                if (!this.spotted) {
                    int leftWrap = 0;
                    if (heroX - 40 < 0) {
                        leftWrap = heroX - 40 + 1920;
                    }
                    int rightWrap = 0;
                    if (heroX + 40 > 1920) {
                        rightWrap = heroX + 40 - 1920;
                    }
                    if ((leftWrap != 0 && actorX > leftWrap) || (actorX >= heroX - 40 && actorX <= heroX)) {
                        this.spotted = true;
                        if (this.direction != 1) {
                            this.direction = 1;
                            this.sprite.setAction(this.state * 2 + this.direction);
                        }
                    } else if ((rightWrap != 0 && actorX < rightWrap) || (actorX >= heroX && actorX < heroX + 40)) {
                        this.spotted = true;
                        if (this.direction != 0) {
                            this.direction = 0;
                            this.sprite.setAction(this.state * 2 + this.direction);
                        }
                    }
                }
                // When randomInt(20) returns 10, a leap starts at any distance.
                if (GameDraw.randomInt(20) == 10) {
                    this.spotted = false;
                    this.startLeap();
                    return;
                }
                // While spotted, it steps randomInt(8) pixels a tick, rightward for direction 0
                // and leftward for 1. That carries it away from the hero until it reaches the
                // 40..60 band tested next.
                if (this.spotted) {
                    final RotatingBlock sprite = this.sprite;
                    int stepX;
                    if (this.direction == 0) {
                        stepX = GameDraw.randomInt(8);
                    } else {
                        stepX = -GameDraw.randomInt(8);
                    }
                    sprite.move(stepX, 0);
                }
                // Both bands use actorX as read before this tick's step. A monster 40 to 60 pixels
                // left of the hero turns to direction 1 and leaps, and one 40 to 60 to the right
                // turns to 0. startLeap applies the new direction to the sprite.
                int leftEdge = 0;
                if (heroX - 60 < 0) {
                    leftEdge = heroX - 60 + 1920;
                }
                int rightEdge = 0;
                if (heroX + 60 > 1920) {
                    rightEdge = heroX + 60 - 1920;
                }
                if ((leftEdge != 0 && actorX > leftEdge && actorX < leftEdge + 20) || (actorX >= heroX - 60 && actorX <= heroX - 40)) {
                    if (this.direction != 1) {
                        this.direction = 1;
                    }
                    this.spotted = false;
                    this.startLeap();
                    return;
                }
                if ((rightEdge != 0 && actorX < rightEdge && actorX > rightEdge - 20) || (actorX >= heroX + 40 && actorX < heroX + 60)) {
                    if (this.direction != 0) {
                        this.direction = 0;
                    }
                    this.startLeap();
                    this.spotted = false;
                    return;
                }
                // Not spotted yet: it approaches at 4 pixels a tick inside a window of 240 on one
                // side and 120 on the other, picked by facing. Outside the window it idles, and
                // the increment below leaves timer at 0 instead of -1.
                if (!this.spotted) {
                    final int reachLeft = (this.game.player.facing == 0) ? 240 : 120;
                    final int reachRight = (this.game.player.facing == 0) ? 120 : 240;
                    int farLeft = 0;
                    if (heroX - reachLeft < 0) {
                        farLeft = heroX - reachLeft + 1920;
                    }
                    int farRight = 0;
                    if (heroX + reachRight > 1920) {
                        farRight = heroX + reachRight - 1920;
                    }
                    if ((farLeft != 0 && actorX > farLeft) || (actorX >= heroX - reachLeft && actorX <= heroX)) {
                        if (this.direction != 1) {
                            this.direction = 1;
                            this.sprite.setAction(this.state * 2 + this.direction);
                        }
                        this.sprite.move(4, 0);
                    } else if ((farRight != 0 && actorX < farRight) || (actorX >= heroX && actorX < heroX + reachRight)) {
                        if (this.direction != 0) {
                            this.direction = 0;
                            this.sprite.setAction(this.state * 2 + this.direction);
                        }
                        this.sprite.move(-4, 0);
                    } else {
                        this.idle();
                    }
                    this.sprite.nextFrame();
                    ++this.timer;
                    return;
                }
                break;
            }
            case 2:
                // Knockback is 4 pixels a tick, rightward for direction 0, for seven ticks (28
                // pixels). Then idle is called, and the increment below turns its -1 into 0.
                final RotatingBlock body = this.sprite;
                int knockbackX;
                if (this.direction == 0) {
                    knockbackX = 4;
                } else {
                    knockbackX = -4;
                }
                body.move(knockbackX, 0);
                if (this.timer > 5) {
                    this.idle();
                }
                ++this.timer;
                return;
            case 3:
                // A frame is shown on each even tick from 0 to 24 (13 frames), then die is called
                // once timer passes 27. After that dead blocks any further ticks.
                if (this.timer == 0) {
                    this.sprite.nextFrame();
                } else if (this.timer == 2) {
                    this.sprite.nextFrame();
                } else if (this.timer == 4) {
                    this.sprite.nextFrame();
                } else if (this.timer == 6) {
                    this.sprite.nextFrame();
                } else if (this.timer == 8) {
                    this.sprite.nextFrame();
                } else if (this.timer == 10) {
                    this.sprite.nextFrame();
                } else if (this.timer == 12) {
                    this.sprite.nextFrame();
                } else if (this.timer == 14) {
                    this.sprite.nextFrame();
                } else if (this.timer == 16) {
                    this.sprite.nextFrame();
                } else if (this.timer == 18) {
                    this.sprite.nextFrame();
                } else if (this.timer == 20) {
                    this.sprite.nextFrame();
                } else if (this.timer == 22) {
                    this.sprite.nextFrame();
                } else if (this.timer == 24) {
                    this.sprite.nextFrame();
                } else if (this.timer > 27) {
                    this.die();
                }
                ++this.timer;
                return;
            case 4:
                // Ticks 0..14 are the wind-up, and draw shows the warning during the first eight
                // of them. At 15 the position is stored in savedX/savedY, at 17 checkHit runs if
                // the frame has more than one box, at 19 the saved values go back to -1, and from
                // 22 the leap ends in idle.
                if (this.timer >= 15) {
                    if (this.timer == 15) {
                        this.savedX = this.sprite.getX();
                        this.savedY = this.sprite.getY();
                        this.sprite.nextFrame();
                    } else if (this.timer == 17) {
                        if (this.sprite.getBoxCount() > 1) {
                            this.checkHit();
                        }
                        this.sprite.nextFrame();
                    } else if (this.timer == 19) {
                        this.savedY = -1;
                        this.savedX = -1;
                        this.sprite.nextFrame();
                    } else if (this.timer > 21) {
                        this.idle();
                    }
                }
                if (this.sprite.getX() < 0) {
                    this.sprite.x += 1920;
                } else if (this.sprite.getX() > 1920) {
                    this.sprite.x -= 1920;
                }
                ++this.timer;
                return;
            default:
                return;
            case 10:
                // It moves 2 pixels toward targetX and crosses the seam when that way is shorter.
                // From x 20 the target is 1900, so it steps left through 0, wraps to 1918 and
                // arrives after 20 ticks.
                if (this.targetX > this.sprite.x) {
                    if (this.targetX > 1680 && this.sprite.x < 240) {
                        this.sprite.move(-2, 0);
                    } else {
                        this.sprite.move(2, 0);
                    }
                } else if (this.targetX < this.sprite.x) {
                    if (this.targetX < 240 && this.sprite.x > 1680) {
                        this.sprite.move(2, 0);
                    } else {
                        this.sprite.move(-2, 0);
                    }
                }
                if (this.sprite.getX() < 0) {
                    this.sprite.x += 1920;
                } else if (this.sprite.getX() > 1920) {
                    this.sprite.x -= 1920;
                }
                // Reaching targetX returns to idle at once, so timer stays at -1.
                if (this.targetX == this.sprite.x) {
                    this.idle();
                    return;
                }
                break;
        }
        this.sprite.nextFrame();
        ++this.timer;
    }

    /**
     * Drops and advanceProgress happen only when hp is exactly 0, which hurt sets on a kill;
     * startDying called with hp left skips them. The sprite is released and nulled here, so
     * anything that reads it must run first.
     */
    public final void die() {
        if (this.stats.hp == 0) {
            this.spawnDrops();
            this.game.eventScript.advanceProgress(this.kind);
        }
        this.sprite.releaseImages();
        this.sprite = null;
        this.dead = true;
    }

    /**
     * timer -1 marks a fresh idle, so the recovering countdown in state 0 skips the tick that
     * raises it to 0.
     */
    public final void idle() {
        this.state = 0;
        this.sprite.setAction(this.state * 2 + this.direction);
        this.timer = -1;
    }

    public final void chase() {
        this.state = 1;
        this.sprite.setAction(this.state * 2 + this.direction);
        this.timer = 0;
    }

    /**
     * damage is added, so it arrives as a negative value. At or below zero, hp is clamped to 0
     * and exp is scaled by tenths: an exp boost gives +30% and restBonusTimer gives +10%. Exp 50 with both
     * becomes 50*14/10 = 70.
     */
    public final void hurt(int direction, int damage, boolean interrupt) {
        // A dying monster (state 3) is not hit again, so its kill is paid once.
        if (this.dead || this.state == 3) {
            return;
        }
        this.stats.hp += damage;
        if (this.stats.hp <= 0) {
            this.stats.hp = 0;
            int multiplier = 0;
            if (this.game.player.stats.expBoost != 0L) {
                multiplier += 3;
            }
            if (this.game.player.restBonusTimer != 0) {
                ++multiplier;
            }
            if (multiplier != 0) {
                this.stats.exp = this.stats.exp * (10 + multiplier) / 10;
            }
            final Stats stats = this.game.player.stats;
            stats.exp += this.stats.exp;
            // The kill's exp is added to the player before checkLevelUp, so one kill can raise the
            // level.
            this.game.player.checkLevelUp();

            this.startDying();
            if (this.game.state == 9) {
                final int battleMode = BattleManager.battleMode;
                int factor;
                if (battleMode == 0) {
                    factor = 1;
                } else {
                    factor = 2;
                }
                // Arena kills also add sportLevel to arenaScore, doubled in battle mode 2.
                BattleManager.arenaScore += BattleManager.sportLevel * factor;
            }
            return;
        } else if (this.state == 0 || this.state == 1 || interrupt) {
            this.direction = direction;
            this.state = 2;
            this.sprite.setAction(this.state * 2 + this.direction);
            this.timer = 0;
            this.sprite.setY(this.groundY);
        }
        // Only non-lethal hits start the hit effect, because the lethal branch has already
        // returned.
        this.hitStage[0] = 0;
    }

    public final void startDying() {
        this.state = 3;
        this.sprite.setAction(this.state * 2 + this.direction);
        this.timer = 0;
    }

    /**
     * While the player state is 6 the call does nothing and the monster keeps its current state.
     * Otherwise recovering blocks a new chase from idle until patience has passed.
     */
    private void startLeap() {
        if (this.game.player.state == 6) {
            return;
        }
        this.state = 4;
        this.sprite.setAction(this.state * 2 + this.direction);
        this.timer = 0;
        this.recovering = true;
    }

}
