/*
 * A maoqiu monster on the looping 1920-pixel field, driven by think once per tick and drawn by
 * draw at its wrapped screen position. think switches on state: 0 idle with detection and random
 * strolls, 1 chase, 2 knockback, 3 dying, 4 leap, 10 stroll toward targetX. The dying and leap
 * states also move the sprite along fixed offsets. hurt applies damage, pays rewards on a kill and
 * starts the dying state. That state ends in die, which spawns drops, may add a quest drop, then
 * releases the sprite. Each state change refreshes the sprite row through state * 2 + direction.
 */
import javax.microedition.lcdui.Image;

public final class MaoqiuMonster extends Actor {

    /**
     * Set when the hero comes within 40 pixels during a chase. It swaps the approach for a random
     * back-off and is cleared when a leap is triggered.
     */
    private boolean spotted;
    /**
     * Number of idle ticks after a leap before recovering clears; both constructors use 5.
     */
    private byte patience;
    /**
     * Raised by startLeap and cleared by the idle countdown; while set, idle can stroll but does
     * not chase.
     */
    private boolean recovering;

    public MaoqiuMonster(GameCanvas game, int kind, int x, int y, Image spriteSheet, Image shadow, Image warning) {
        this.patience = 5;
        this.game = game;
        this.kind = kind;
        this.sprite = new Sprite2("/Mon/maoqiu.sprite", spriteSheet);
        this.sprite.setX(x);
        this.sprite.setY(y);
        this.groundY = y;
        this.shadowImage = shadow;
        this.warningImage = warning;
        // Regular monsters read their five stats unscaled from the Actor.monsterStats row picked
        // by kind.
        this.stats = new MonsterStats(1, Actor.monsterStats[this.kind][0], Actor.monsterStats[this.kind][1],
                Actor.monsterStats[this.kind][2], Actor.monsterStats[this.kind][3], Actor.monsterStats[this.kind][4]);
    }

    /**
     * Boss variant: beyond level 20, index is clamped to 20 and each extra level adds 200 HP
     * and 10 to the next two stats, before the battle-mode scale.
     */
    public MaoqiuMonster(GameCanvas game, int index, int x, int y, Image spriteSheet, Image shadow, Image warning, int level) {
        this.patience = 5;
        this.game = game;
        // The offset kind is taken before index is clamped, so a level-23 boss keeps its own kind
        // while reading row 20 of bossStats.
        this.kind = index + 100;
        this.sprite = new Sprite2("/Mon/maoqiu.sprite", spriteSheet);
        this.sprite.setX(x);
        this.sprite.setY(y);
        this.groundY = y;
        this.shadowImage = shadow;
        this.warningImage = warning;

        // Battle mode 0 keeps the table values; any other mode doubles hp and the next three stats
        // but not the last column.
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
            // A sprite x minus scrollX below -1680 lies across the seam and is shifted one ring
            // length (1920) to the right.
            if (drawX < -1680) {
                drawX += 1920;
            }
            GameDraw.drawImageAlpha(this.shadowImage, drawX, drawY, 33, 255);
            this.sprite.draw(drawX, this.sprite.getY(), 255);
            // The warning image shakes by one pixel around a point 40 pixels above the feet,
            // changing every two ticks, only during the first eight wind-up ticks of the leap.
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
            // hitStage[0] is set to 0 by each non-lethal hurt, and the effect is drawn while it is
            // non-negative.
            if (this.hitStage[0] >= 0) {
                this.game.drawAnimation(drawX, drawY, this.sprite, this.direction, this.hitStage, this.hitX, this.hitY);
            }
        }
    }

    public final void think() {
        if (this.dead) {
            return;
        }
        // Brings the x back into 0..1920 so that the window tests below compare against a hero x
        // taken modulo 1920.
        if (this.sprite.getX() < 0) {
            this.sprite.x += 1920;
        } else if (this.sprite.getX() > 1920) {
            this.sprite.x -= 1920;
        }

        switch (this.state) {
            case 0: {
                if (!this.recovering && this.active && this.game.player.state != 6) {
                    // The detection window is 240 to the left and 180 to the right when facing is
                    // 0, and mirrored otherwise. Bounds past the seam are stored as
                    // leftWrap/rightWrap, which are positive when used, so 0 can mean no wrap.
                    final int heroX = (this.game.player.heroSprite.getX() + this.game.worldMap.scrollX) % 1920;
                    final int reachLeft = (this.game.player.facing == 0) ? 240 : 180;
                    final int reachRight = (this.game.player.facing == 0) ? 180 : 240;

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
                // Every twentieth idle tick starts a 40-pixel stroll in a random direction and
                // shows walk row 2 or 3. direction stays unchanged.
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
                // Both operands of & run, so the timer climbs even from -1; after a leap
                // recovering drops once the old timer value passes 5.
                if (this.timer != -1 & this.timer++ > this.patience) {
                    this.recovering = false;
                }
                this.sprite.nextFrame();
                return;
            }
            case 1: {
                if (this.game.player.state == 6) {
                    this.idle();
                    return;
                }
                final int actorX = this.sprite.getX();
                final int heroX = (this.game.player.heroSprite.getX() + this.game.worldMap.scrollX) % 1920;
                // The 40-pixel test sets spotted and turns to direction 1 if the monster is at or
                // left of the hero, or to 0 if it is right of the hero.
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
                // A random roll can start a leap from anywhere in the chase. If startLeap refuses
                // because the player state is 6, spotted is still cleared.
                if (GameDraw.randomInt(20) == 10) {
                    this.spotted = false;
                    this.startLeap();
                    return;
                }
                // A spotted monster steps up to 7 pixels a tick away from the hero, to the right
                // for direction 0, until it is 40 to 60 pixels off.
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
                int leftEdge = 0;
                if (heroX - 60 < 0) {
                    leftEdge = heroX - 60 + 1920;
                }
                int rightEdge = 0;
                if (heroX + 60 > 1920) {
                    rightEdge = heroX + 60 - 1920;
                }
                // This band and the next compare the x read before this tick's move. Left of the
                // hero at 40..60 gives direction 1, right gives 0, then a leap starts. Across the
                // seam, the band is the 20 pixels inside leftEdge or rightEdge.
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
                // Not spotted: it closes in at 4 pixels a tick while inside a 240/120 window that
                // depends on facing, and falls back to idle otherwise.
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
            case 2: {
                // Knockback here is 2 pixels a tick, rightward for direction 0, for seven ticks
                // (14 pixels). The following increment leaves timer at 0 after idle.
                final RotatingBlock sprite = this.sprite;
                int knockbackX;
                if (this.direction == 0) {
                    knockbackX = 2;
                } else {
                    knockbackX = -2;
                }
                sprite.move(knockbackX, 0);
                if (this.timer > 5) {
                    this.idle();
                }
                ++this.timer;
                return;
            }
            case 3: {
                // Dying hops 30 up, then makes three steps of 10 sideways and 10 down and a last
                // sideways step. It ends at the original height, 40 pixels along the knockback
                // direction (rightward for direction 0). die runs at timer 12.
                if (this.timer == 0) {
                    this.sprite.move(0, -30);
                    this.sprite.nextFrame();
                    
                } else if (this.timer == 2) {
                    this.sprite.move((this.direction == 0) ? 10 : -10, 10);
                    this.sprite.nextFrame();
                } else if (this.timer == 4) {
                    this.sprite.move((this.direction == 0) ? 10 : -10, 10);
                    this.sprite.nextFrame();
                } else if (this.timer == 6) {
                    this.sprite.move((this.direction == 0) ? 10 : -10, 10);
                    this.sprite.nextFrame();
                } else if (this.timer == 8) {
                    this.sprite.move((this.direction == 0) ? 10 : -10, 0);
                    this.sprite.nextFrame();
                } else if (this.timer > 11) {
                    this.die();
                }
                ++this.timer;
                return;
            }
            default:
                return;
            case 4: {
                // The leap is a round trip. For direction 0, which is set when the monster is
                // right of the hero, it jumps 60 left and 30 up at tick 15, then three steps of 20
                // right and 10 down bring it back by tick 21. savedX/savedY hold the take-off
                // point until then, and checkHit runs at 17 if the frame has more than one box.
                if (this.timer >= 15) {
                    if (this.timer == 15) {
                        this.savedX = this.sprite.getX();
                        this.savedY = this.sprite.getY();
                        this.sprite.move((this.direction == 0) ? -60 : 60, -30);
                        this.sprite.nextFrame();
                    } else if (this.timer == 17) {
                        if (this.sprite.getBoxCount() > 1) {
                            this.checkHit();
                        }
                        this.sprite.move((this.direction == 0) ? 20 : -20, 10);
                        this.sprite.nextFrame();
                    } else if (this.timer == 19) {
                        this.sprite.move((this.direction == 0) ? 20 : -20, 10);
                        this.sprite.nextFrame();
                    } else if (this.timer == 21) {
                        this.sprite.move((this.direction == 0) ? 20 : -20, 10);
                        this.savedY = -1;
                        this.savedX = -1;
                        this.sprite.nextFrame();
                    } else if (this.timer > 21) {
                        this.idle();
                    }
                }
                // The leap moves the sprite and returns before the end of think, so the x is
                // wrapped here.
                if (this.sprite.getX() < 0) {
                    this.sprite.x += 1920;
                } else if (this.sprite.getX() > 1920) {
                    this.sprite.x -= 1920;
                }
                ++this.timer;
                return;
            }
            case 10: {
                // When the target is more than 1680 pixels away across the seam, it steps the
                // other way. A sprite at 1900 aiming for 20 moves right through 1920 and wraps to
                // 2.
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
                // Arriving exactly at targetX returns to idle with timer -1, skipping the common
                // frame advance below.
                if (this.targetX == this.sprite.x) {
                    this.idle();
                    return;
                }
                break;
            }
        }
        this.sprite.nextFrame();
        ++this.timer;
    }

    /**
     * Only a kill through hurt, which clamps hp to 0, pays drops, the quest drop and
     * advanceProgress; a call with hp above zero only removes the monster.
     */
    public final void die() {
        if (this.stats.hp == 0) {
            this.spawnDrops();
            // Outside the arena (state 9), when eventScript quest 2 has state 1, an extra item 262
            // is dropped at the death spot. It must run before the sprite is released.
            if (this.game.state != 9 && this.game.eventScript.quests[2].state == 1) {
                this.game.battleManager.spawnDrop(this.sprite.getX(), this.sprite.getY(), 262, 1, 0);
            }
            this.game.eventScript.advanceProgress(this.kind);
        }
        this.sprite.releaseImages();
        this.sprite = null;
        this.dead = true;
    }

    /**
     * Leaves timer at -1 so that the idle countdown ignores the first tick after it.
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

    public final void hurt(int direction, int damage, boolean interrupt) {
        // A dying monster (state 3) is not hit again, so its kill is paid once.
        if (this.dead || this.state == 3) {
            return;
        }
        this.stats.hp += damage;
        // Kill reward matches JiangshiMonster: +30% with an exp boost and +10% with restBonusTimer, using
        // integer tenths.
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
                // Integer division truncates: exp 7 with both bonuses becomes 7*14/10 = 9.
                this.stats.exp = this.stats.exp * (10 + multiplier) / 10;
            }
            final Stats stats = this.game.player.stats;
            stats.exp += this.stats.exp;
            this.game.player.checkLevelUp();
            this.startDying();
            // State 9 is the arena. There each kill adds sportLevel to arenaScore, doubled for any
            // nonzero battleMode.
            if (this.game.state == 9) {
                final int battleMode = BattleManager.battleMode;
                int factor;
                if (battleMode == 0) {
                    factor = 1;
                } else {
                    factor = 2;
                }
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
        // The hit effect starts for every non-lethal hit, even when the state was not interrupted.
        this.hitStage[0] = 0;
    }

    public final void startDying() {
        this.state = 3;
        this.sprite.setAction(this.state * 2 + this.direction);
        this.timer = 0;
    }

    /**
     * Refused while the player state is 6; otherwise recovering delays the next chase from idle
     * until patience has passed.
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
