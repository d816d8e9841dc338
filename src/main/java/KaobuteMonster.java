/*
 * Drives one monster in a world 1920 pixels wide that wraps around: think() advances a per-tick
 * state machine and draw() renders the result relative to the map scroll. Both read the shared
 * state, timer, direction and sprite fields, and every sprite action is indexed as state * 2 +
 * direction. Transitions go through idle(), chase(), startAttack() and startDying(), which reset
 * the timer. hurt() applies damage, pays experience and starts either the knockback or the dying
 * sequence. That sequence ends in die(), which releases the sprite and sets dead, after which
 * think() and draw() return at once.
 */
import javax.microedition.lcdui.Image;

public final class KaobuteMonster extends Actor {

   private boolean chasing;     // true once the monster has closed in on the player
   private boolean recovering;  // set when an attack starts, cleared after the idle threshold
   /**
    * Compared against the timer in the idle state. After idle() sets the timer to -1, recovering
    * is cleared on the eighth idle tick, when the timer reads 6 before its increment.
    */
   private byte idleThreshold = 5;

    /**
     * kind selects a row of monsterStats whose five values follow a leading 1 in MonsterStats.
     * groundY keeps the spawn height so hurt() can put the sprite back on it.
     */
    public KaobuteMonster(GameCanvas game, int kind, int x, int y, Image spriteImage, Image shadow, Image warning) {
        this.game = game;
        this.kind = kind;
        this.sprite = new Sprite2("/Mon/kaobote.sprite", spriteImage);
        this.sprite.setX(x);
        this.sprite.setY(y);
        this.groundY = y;
        this.shadowImage = shadow;
        this.warningImage = warning;
        this.stats = new MonsterStats(1, monsterStats[this.kind][0], monsterStats[this.kind][1], monsterStats[this.kind][2], monsterStats[this.kind][3], monsterStats[this.kind][4]);
    }

    /**
     * kind is set from the index before it is clamped, so a level above 20 still reports index +
     * 100 while its stats come from row 20.
     */
    public KaobuteMonster(GameCanvas game, int index, int x, int y, Image spriteImage, Image shadow, Image warning, int level) {
        this.game = game;
        this.kind = index + 100;
        this.sprite = new Sprite2("/Mon/kaobote.sprite", spriteImage);
        this.sprite.setX(x);
        this.sprite.setY(y);
        this.groundY = y;
        this.shadowImage = shadow;
        this.warningImage = warning;
        int multiplier = BattleManager.battleMode == 0 ? 1 : 2;
        if (level > 20) {
            index = 20;
        }
        // Example: level 23 with a nonzero battleMode gives field 0 as (bossStats[20][0] + 600) *
        // 2, and fields 1 and 2 each get 30 added before doubling. Field 3 is only doubled and
        // field 4 is used as is.
        this.stats = new MonsterStats(1, (bossStats[index][0] + (level > 20 ? 200 * (level - 20) : 0)) * multiplier, (bossStats[index][1] + (level > 20 ? 10 * (level - 20) : 0)) * multiplier, (bossStats[index][2] + (level > 20 ? 10 * (level - 20) : 0)) * multiplier, bossStats[index][3] * multiplier, bossStats[index][4]);
    }

    public final void draw() {
        if (this.dead || !this.sprite.visible) {
            return;
        }

        int screenX = this.sprite.getX() - this.game.worldMap.scrollX;
        int screenY = this.sprite.getY();

        // Keeps a monster just past the wrap point visible. Example: sprite x 100 with scrollX
        // 1850 gives -1750, which becomes 170.
        if (screenX < -1680) {
            screenX += 1920;
        }

        // The shadow follows the sprite's current y, not groundY.
        GameDraw.drawImageAlpha(this.shadowImage, screenX, screenY, 33, 255);
        this.sprite.draw(screenX, this.sprite.getY(), 255);
        if (this.state == 4) {
            // the warning image shakes around a fixed point during the first ticks
            if (this.timer < 2) {
                GameDraw.drawImageAlpha(this.warningImage, screenX - 1, screenY - 40, 33, 255);
            } else if (this.timer < 4) {
                GameDraw.drawImageAlpha(this.warningImage, screenX, screenY - 1 - 40, 33, 255);
            } else if (this.timer < 6) {
                GameDraw.drawImageAlpha(this.warningImage, screenX + 1, screenY - 40, 33, 255);
            } else if (this.timer < 8) {
                GameDraw.drawImageAlpha(this.warningImage, screenX, screenY + 1 - 40, 33, 255);
            }
        }

        // hurt() sets hitStage[0] to 0, which starts the hit animation drawn here while the value
        // is non-negative.
        if (this.hitStage[0] >= 0) {
            this.game.drawAnimation(screenX, screenY, this.sprite, this.direction, this.hitStage, this.hitX, this.hitY);
        }
    }

    public final void think() {
        if (this.dead) {
            return;
        }

        // the world is 1920 pixels wide and wraps around
        if (this.sprite.getX() < 0) {
            this.sprite.x += 1920;
        } else if (this.sprite.getX() > 1920) {
            this.sprite.x -= 1920;
        }
        switch (this.state) {
            case 0: { // idle
                // If not recovering from an attack and active, look for the player.
                if (!this.recovering && this.active) {
                    if (this.game.player.state != 6) {
                        // Screen x plus scroll, reduced mod 1920, puts the hero in the same world
                        // coordinates as the monster's x.
                        int playerX = (this.game.player.heroSprite.getX() + this.game.worldMap.scrollX) % 1920;
                        // With facing 0 the zone reaches 240 pixels left and 180 right; otherwise
                        // the two are swapped.
                        int reachLeft = this.game.player.facing == 0 ? 240 : 180;
                        int reachRight = this.game.player.facing == 0 ? 180 : 240;

                        // A wrap value of 0 means that side of the zone does not cross the wrap
                        // point. Example: playerX 1850 with reachRight 240 gives targetRight 2090 and
                        // rightWrap 170.
                        int leftWrap = 0;
                        int targetLeft = playerX - reachLeft;
                        if (targetLeft < 0) {
                            leftWrap = targetLeft + 1920;
                        }

                        int rightWrap = 0;
                        int targetRight = playerX + reachRight;
                        if (targetRight > 1920) {
                            rightWrap = targetRight - 1920;
                        }
                        int monsterX = this.sprite.getX();
                        // monster is inside the range around the player
                        if (leftWrap != 0 && monsterX > leftWrap || rightWrap != 0 && monsterX < rightWrap ||
                                monsterX > targetLeft && monsterX < targetRight) {
                            // The rest of this case still runs in the same tick, so the timer that
                            // chase() set to 0 ends the tick at 1.
                            this.chase();
                        }
                    }
                }
                // Java's -1 % 20 is -1, so the sentinel never matches. After idle() the first
                // wander comes on the 21st idle tick. Actions 2 and 3 are the walking actions for
                // directions 0 and 1, set directly without changing direction.
                if (this.timer % 20 == 19) {
                    // wander 40 pixels to a random side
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
                // the timer always advances; both sides are evaluated
                if (this.timer != -1 & this.timer++ > this.idleThreshold) {
                    this.recovering = false;
                }

                this.sprite.nextFrame();
                break;
            }
            case 1: { // moving to the player position
                if (this.game.player.state == 6) {
                    this.idle();
                    break;
                }
                // Read before any movement this tick, so every band test below uses the position
                // at the start of the tick.
                int monsterX = this.sprite.getX();
                int playerX = (this.game.player.heroSprite.getX() + this.game.worldMap.scrollX) % 1920;
                // start chasing once within 40 pixels of the player
                if (!this.chasing) {
                    int leftEdge = 0;
                    if (playerX - 40 < 0) {
                        leftEdge = playerX - 40 + 1920;
                    }

                    int rightEdge = 0;
                    if (playerX + 40 > 1920) {
                        rightEdge = playerX + 40 - 1920;
                    }

                    // Direction 1 marks a monster on the player's left within 40 pixels, and
                    // direction 0 one on the right.
                    if (leftEdge != 0 && monsterX > leftEdge || monsterX >= playerX - 40 && monsterX <= playerX) {
                        this.chasing = true;
                        if (this.direction != 1) {
                            this.direction = 1;
                            this.sprite.setAction((this.state << 1) + this.direction);
                        }
                    } else if (rightEdge != 0 && monsterX < rightEdge || monsterX >= playerX && monsterX < playerX + 40) {
                        this.chasing = true;
                        if (this.direction != 0) {
                            this.direction = 0;
                            this.sprite.setAction((this.state << 1) + this.direction);
                        }
                    }
                }

                // Whenever randomInt(20) returns 10, the monster attacks from wherever it stands.
                if (GameDraw.randomInt(20) == 10) {
                    this.chasing = false;
                    this.startAttack();
                    break;
                }

                if (this.chasing) {
                    // random monster movement
                    this.sprite.move(this.direction == 0 ? GameDraw.randomInt(8) : -GameDraw.randomInt(8), 0);
                }

                int leftWrap = 0;
                if (playerX - 60 < 0) {
                    leftWrap = playerX - 60 + 1920;
                }
                int rightWrap = 0;
                if (playerX + 60 > 1920) {
                    rightWrap = playerX + 60 - 1920;
                }
                // monster within 40-60 pixels left of the player
                if (leftWrap != 0 && monsterX > leftWrap && monsterX < leftWrap + 20 || monsterX >= playerX - 60 && monsterX <= playerX - 40) {
                    // No setAction here, because startAttack() builds the attack action from this
                    // direction.
                    if (this.direction != 1) {
                        this.direction = 1;
                    }
                    this.chasing = false;
                    this.startAttack();
                    break;
                // monster within 40-60 pixels right of the player
                } else if (rightWrap != 0 && monsterX < rightWrap && monsterX > rightWrap - 20 || monsterX >= playerX + 40 && monsterX < playerX + 60) {
                    if (this.direction != 0) {
                        this.direction = 0;
                    }
                    this.startAttack();
                    this.chasing = false;
                    break;
                }

                if (!this.chasing) {
                    leftWrap = 0;
                    // Closing in uses a reach of 240 on one side and 120 on the other, chosen by
                    // facing. Each tick the monster walks 4 pixels toward the player.
                    int reachLeft = this.game.player.facing == 0 ? 240 : 120;
                    int reachRight = this.game.player.facing == 0 ? 120 : 240;
                    if (playerX - reachLeft < 0) {
                        leftWrap = playerX - reachLeft + 1920;
                    }

                    int farRightWrap = 0;
                    if (playerX + reachRight > 1920) {
                        farRightWrap = playerX + reachRight - 1920;
                    }
                    // monster is left of the player
                    if (leftWrap != 0 && monsterX > leftWrap || monsterX >= playerX - reachLeft && monsterX <= playerX) {
                        if (this.direction != 1) {
                            this.direction = 1;
                            this.sprite.setAction((this.state << 1) + this.direction);
                        }
                        this.sprite.move(4, 0);
                    // monster is right of the player
                    } else if (farRightWrap != 0 && monsterX < farRightWrap || monsterX >= playerX && monsterX < playerX + reachRight) {
                        if (this.direction != 0) {
                            this.direction = 0;
                            this.sprite.setAction((this.state << 1) + this.direction);
                        }
                        this.sprite.move(-4, 0);
                    } else {
                        // The player is outside the reach, so the monster gives up. The increment
                        // below turns idle's -1 into 0, so the next idle tick starts counting from
                        // 0.
                        this.idle();
                    }

                    this.sprite.nextFrame();
                    ++this.timer;
                    break;
                }
                this.sprite.nextFrame();
                ++this.timer;
                break;
            }
            case 2: // hurting
                // Pushed 4 pixels per tick in the direction hurt() stored: direction 0 moves
                // right. The timer runs 0 to 6, giving 7 steps or 28 pixels, and the final
                // increment leaves the idle timer at 0.
                this.sprite.move(this.direction == 0 ? 4 : -4, 0);
                if (this.timer > 5) {
                    this.idle();
                }

                ++this.timer;
                break;
            case 3: // dying
                // Four frames, one every two ticks. die() at tick 8 nulls the sprite and sets
                // dead, so the next think() returns at once.
                if (this.timer == 0) {
                    this.sprite.nextFrame();
                } else if (this.timer == 2) {
                    this.sprite.nextFrame();
                } else if (this.timer == 4) {
                    this.sprite.nextFrame();
                } else if (this.timer == 6) {
                    this.sprite.nextFrame();
                } else if (this.timer == 8) {
                    this.die();
                }
                ++this.timer;
                break;
            // Ticks 0 to 14 are a still wind-up while draw() shakes the warning. At 15 the attack
            // effect spawns; frames then advance up to tick 32, where savedX and savedY return to
            // -1. The monster idles at tick 35.
            case 4: {
                if (this.timer >= 15) {
                    if (this.timer == 15) {
                        this.savedX = this.sprite.getX();
                        this.savedY = this.sprite.getY();
                        // The effect starts 3 pixels right of and 35 pixels above the sprite,
                        // carrying this monster's stats and facing.
                        this.game.battleManager.addEffect(this.sprite.getX() + 3, this.sprite.getY() - 40 + 5, 0, this.direction, true, this.stats);
                        System.out.println("MonSpx.getX()==" + this.sprite.getX());
                        System.out.println("MonSpx.getY()-60==" + (this.sprite.getY() - 60));
                        this.sprite.nextFrame();
                    } else if (this.timer == 17) {
                        this.sprite.nextFrame();
                    } else if (this.timer == 19) {
                        this.sprite.nextFrame();
                    } else if (this.timer == 21) {
                        this.sprite.nextFrame();
                    } else if (this.timer == 23) {
                        this.sprite.nextFrame();
                    } else if (this.timer == 25) {
                        this.sprite.nextFrame();
                    } else if (this.timer == 27) {
                        this.sprite.nextFrame();
                    } else if (this.timer == 30) {
                        this.sprite.nextFrame();
                    } else if (this.timer == 32) {
                        this.savedX = -1;
                        this.savedY = -1;
                        this.sprite.nextFrame();
                    } else if (this.timer > 34) {
                        this.idle();
                    }
                }
                if (this.sprite.getX() < 0) {
                    this.sprite.x += 1920;
                } else if (this.sprite.getX() > 1920) {
                    this.sprite.x -= 1920;
                }

                ++this.timer;
                break;
            }
            case 10: // moving towards targetX position
                // Example: x 10 with target 1890 (a wander 40 pixels left) steps left to -2. The
                // wrap check turns that into 1918, and the monster keeps walking down to 1890.
                if (this.targetX > this.sprite.x) {
                    if (this.targetX <= 1680 || this.sprite.x >= 240) {
                        this.sprite.move(2, 0);
                    } else {
                        // shorter to go left across the world's wrap point
                        this.sprite.move(-2, 0);
                    }
                } else {
                    if (this.targetX < this.sprite.x) {
                        if (this.targetX < 240 && this.sprite.x > 1680) {
                            // shorter to go right across the world's wrap point
                            this.sprite.move(2, 0);
                        } else {
                            this.sprite.move(-2, 0);
                        }
                    }
                }
                if (this.sprite.getX() < 0) {
                    this.sprite.x += 1920;
                } else if (this.sprite.getX() > 1920) {
                    this.sprite.x -= 1920;
                }

                // Arrival needs an exact match. The 40-pixel offset, the 2-pixel steps and the
                // 1920-pixel wrap all keep the gap even.
                if (this.targetX == this.sprite.x) {
                    this.idle();
                    break;
                }

                this.sprite.nextFrame();
                ++this.timer;
                break;
        }
    }

    public final void die() {
        // hp is exactly 0 only after hurt() takes its kill branch. Any other call just removes the
        // monster without drops or progress.
        if (this.stats.hp == 0) {
            this.spawnDrops();
            this.game.eventScript.advanceProgress(this.kind);
        }

        // The sprite is gone after this, so dead must be set in the same call before think() or
        // draw() run again.
        this.sprite.releaseImages();
        this.sprite = null;
        this.dead = true;
    }

    public final void idle() {
        this.state = 0;
        this.sprite.setAction((this.state << 1) + this.direction);
        // -1 is the sentinel the idle timer check skips once while incrementing it to 0.
        this.timer = -1;
    }

    public final void chase() {
        this.state = 1;
        this.sprite.setAction((this.state << 1) + this.direction);
        this.timer = 0;
    }

    /**
     * damage is added to hp, so harmful hits are negative. Landing exactly on 0 counts as a kill.
     */
    public final void hurt(int direction, int damage, boolean force) {
        // A dying monster (state 3) is not hit again, so its kill is paid once.
        if (this.dead || this.state == 3) {
            return;
        }

        // Harmful hits arrive as negative damage. Anything at or below 0 is clamped to 0 so die()
        // recognises the kill.
        this.stats.hp += damage;
        if (this.stats.hp <= 0) {
            this.stats.hp = 0;
            // Example: 55 exp with both bonuses gives 55 * 14 / 10 = 77. With only the rest bonus
            // it gives 605 / 10 = 60 after integer division.
            int bonus = 0;
            if (this.game.player.stats.expBoost != 0L) {
                bonus += 3;
            }

            if (this.game.player.restBonusTimer != 0) {
                ++bonus;
            }

            if (bonus != 0) {
                // The monster's own exp is overwritten. This runs once, because state 3 blocks any
                // later hit.
                this.stats.exp = this.stats.exp * (bonus + 10) / 10;
            }

            this.game.player.stats.exp += this.stats.exp;
            this.game.player.checkLevelUp();
            this.startDying();
            // In game state 9 a kill also adds sportLevel to the arena score, doubled when
            // battleMode is nonzero.
            if (this.game.state == 9) {
                BattleManager.arenaScore += BattleManager.sportLevel * (BattleManager.battleMode == 0 ? 1 : 2);
            }

        } else {
            // Attacks and wanders are interrupted only when force is set; otherwise damage still
            // lands and only the hit animation plays.
            if (this.state == 0 | this.state == 1 | force) {
                this.direction = direction;
                this.state = 2;
                this.sprite.setAction((this.state << 1) + this.direction);
                this.timer = 0;
                // The monster returns to its spawn height when knocked back.
                this.sprite.setY(this.groundY);
            }

            // Set on every non-lethal hit, even when the state is kept.
            this.hitStage[0] = 0;
        }
    }

    public final void startDying() {
        this.state = 3;
        this.sprite.setAction((this.state << 1) + this.direction);
        this.timer = 0;
    }

    /**
     * Nothing happens while the player's state is 6. Setting recovering keeps the idle state from
     * detecting the player again until the threshold passes.
     */
    private void startAttack() {
        if (this.game.player.state == 6) {
            return;
        }

        this.state = 4;
        this.sprite.setAction((this.state << 1) + this.direction);
        this.timer = 0;
        this.recovering = true;
    }

}
