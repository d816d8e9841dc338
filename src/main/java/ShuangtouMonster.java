import javax.microedition.lcdui.Image;

/**
 * Behaviour is a per-tick state machine run by think(): 0 idle, 1 closing on the player, 2 knocked
 * back, 3 dying, 4 and 5 attacks, 10 wandering to targetX. Sprite x is kept in world coordinates,
 * folded back into 0..1920.
 */
public final class ShuangtouMonster extends Actor {

    private boolean chasing;     // true once the monster has closed in on the player
    private boolean recovering;  // set when an attack starts, cleared after the idle threshold
    private byte idleThreshold = 5;

    public ShuangtouMonster(GameCanvas game, int kind, int x, int y, Image spriteImage, Image shadow, Image warning) {
        this.game = game;
        this.kind = kind;
        this.sprite = new Sprite2("/Mon/shuangtou.sprite", spriteImage);
        this.sprite.setX(x);
        this.sprite.setY(y);
        this.groundY = y;
        this.shadowImage = shadow;
        this.warningImage = warning;
        this.stats = new MonsterStats(1, monsterStats[this.kind][0], monsterStats[this.kind][1], monsterStats[this.kind][2], monsterStats[this.kind][3], monsterStats[this.kind][4]);
    }

    /**
     * Boss constructor. kind is offset by 100 so bosses never share a kind with regular monsters.
     * Levels above 20 reuse row 20 and add per-level increments.
     */
    public ShuangtouMonster(GameCanvas game, int index, int x, int y, Image spriteImage, Image shadow, Image warning, int level) {
        this.game = game;
        this.kind = index + 100;
        this.sprite = new Sprite2("/Mon/shuangtou.sprite", spriteImage);
        this.sprite.setX(x);
        this.sprite.setY(y);
        this.groundY = y;
        this.shadowImage = shadow;
        this.warningImage = warning;
        int multiplier = BattleManager.battleMode == 0 ? 1 : 2;
        if (level > 20) {
            index = 20;
        }
        // Example at level 25 with battleMode non-zero: first column (row 20 + 1000) * 2, second
        // and third (row 20 + 50) * 2, fourth doubled, fifth left as is.
        this.stats = new MonsterStats(1, (bossStats[index][0] + (level > 20 ? 200 * (level - 20) : 0)) * multiplier, (bossStats[index][1] + (level > 20 ? 10 * (level - 20) : 0)) * multiplier, (bossStats[index][2] + (level > 20 ? 10 * (level - 20) : 0)) * multiplier, bossStats[index][3] * multiplier, bossStats[index][4]);
    }

    public final void draw() {
        if (this.dead || !this.sprite.visible) {
            return;
        }
        // Converts world x to screen x by removing the scroll offset. A result below -1680 means
        // the sprite lies across the wrap point, e.g. x 100 with offset 1850 gives -1750, drawn at
        // 170.
        int screenX = this.sprite.getX() - this.game.worldMap.scrollX;
        int screenY = this.sprite.getY();
        if (screenX < -1680) {
            screenX += 1920;
        }
        GameDraw.drawImageAlpha(this.shadowImage, screenX, this.groundY, 33, 255);
        this.sprite.draw(screenX, this.sprite.getY(), 255);
        if (this.state == 4) {
            // the warning image shakes around a fixed point during the first ticks
            if (this.timer < 2) {
                GameDraw.drawImageAlpha(this.warningImage, screenX - 1, screenY - 100, 33, 255);
            } else if (this.timer < 4) {
                GameDraw.drawImageAlpha(this.warningImage, screenX, screenY - 1 - 100, 33, 255);
            } else if (this.timer < 6) {
                GameDraw.drawImageAlpha(this.warningImage, screenX + 1, screenY - 100, 33, 255);
            } else if (this.timer < 8) {
                GameDraw.drawImageAlpha(this.warningImage, screenX, screenY + 1 - 100, 33, 255);
            }
        }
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
                        // The player's position on screen plus the scroll offset, folded to
                        // 0..1920, gives the player's world x.
                        int playerX = (this.game.player.heroSprite.getX() + this.game.worldMap.scrollX) % 1920;
                        // The detection zone is uneven: 240 pixels on the side the player faces
                        // and 180 on the other, swapped by facing.
                        int reachLeft = this.game.player.facing == 0 ? 240 : 180;
                        int reachRight = this.game.player.facing == 0 ? 180 : 240;
                        // A wrap value of 0 means that edge of the zone does not cross the wrap
                        // point. Example: playerX 100 and reachLeft 240 give targetLeft -140 and
                        // leftWrap 1780, so a monster above 1780 counts as in range.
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
                            this.chase();
                        }
                        // 400 or more pixels away on either side, pick an attack
                        if (playerX - monsterX >= 400 || playerX - monsterX <= -400) {
                            this.chooseAttack();
                        }
                    }
                }

                // Once the timer reaches 19, and every 20 ticks after that, the monster wanders
                // instead of staying idle. The timer is reset so state 10 starts counting from 0.
                if (this.timer % 20 == 19) {
                    // wander 40 pixels to a random side
                    if (GameDraw.randomInt(2) == 0) {
                        // Adding 1920 before the modulo keeps the target non-negative, e.g. x 20
                        // gives 1900 instead of -20.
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

                // A 1-in-20 chance each tick to attack without waiting to get in range.
                if (GameDraw.randomInt(20) == 10) {
                    this.chasing = false;
                    this.chooseAttack();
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
                    if (this.direction != 1) {
                        this.direction = 1;
                    }
                    this.chasing = false;
                    this.chooseAttack();
                    break;
                // monster within 40-60 pixels right of the player
                } else if (rightWrap != 0 && monsterX < rightWrap && monsterX > rightWrap - 20 || monsterX >= playerX + 40 && monsterX < playerX + 60) {
                    if (this.direction != 0) {
                        this.direction = 0;
                    }

                    this.chooseAttack();
                    this.chasing = false;
                    break;
                }

                // When not yet close, the monster walks 4 pixels per tick toward the player while
                // inside a zone of 120/240 pixels. Outside that zone it gives up and returns to
                // idle.
                if (!this.chasing) {
                    leftWrap = 0;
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
                // Knockback of 4 pixels per tick. The timer test lets it run for 7 ticks (0..6)
                // before idling.
                this.sprite.move(this.direction == 0 ? 4 : -4, 0);
                if (this.timer > 5) {
                    this.idle();
                }

                ++this.timer;
                break;
            case 3: // dying
                // Dying frames advance every 2 ticks. die() runs at tick 6 and releases the
                // sprite, so the dead check in think() must stop further ticks.
                if (this.timer == 0) {
                    this.sprite.nextFrame();
                } else if (this.timer == 2) {
                    this.sprite.nextFrame();
                } else if (this.timer == 4) {
                    this.sprite.nextFrame();
                } else if (this.timer == 6) {
                    this.die();
                }

                ++this.timer;
                break;
            // Attack 4 holds still for 15 ticks of wind-up; draw() shakes the warning image during
            // the first 8 of them. Frames then advance every 2 ticks. A hit is tested at ticks 17
            // and 23 only when the frame is past 1, and the monster returns to idle after tick 31.
            case 4:
                if (this.timer >= 15) {
                    if (this.timer == 15) {
                        // savedX/savedY hold the position for the length of the swing and are set
                        // to -1 again at tick 29.
                        this.savedX = this.sprite.getX();
                        this.savedY = this.sprite.getY();
                        this.sprite.nextFrame();
                    } else if (this.timer == 17) {
                        if (this.sprite.getBoxCount() > 1) {
                            this.checkHit();
                        }
                        this.sprite.nextFrame();
                    } else if (this.timer == 19) {
                        this.sprite.nextFrame();
                    } else if (this.timer == 21) {
                        this.sprite.nextFrame();
                    } else if (this.timer == 23) {
                        if (this.sprite.getBoxCount() > 1) {
                            this.checkHit();
                        }
                        this.sprite.nextFrame();
                    } else if (this.timer == 25) {
                        this.sprite.nextFrame();
                    } else if (this.timer == 27) {
                        this.sprite.nextFrame();
                    } else if (this.timer == 29) {
                        this.savedX = -1;
                        this.savedY = -1;
                        this.sprite.nextFrame();
                    } else if (this.timer > 31) {
                        this.idle();
                    }
                }

                // The position is folded back into 0..1920 again after this state's moves.
                if (this.sprite.getX() < 0) {
                    this.sprite.x += 1920;
                } else if (this.sprite.getX() > 1920) {
                    this.sprite.x -= 1920;
                }

                ++this.timer;
                break;
            // Attack 5 shares the wind-up. At tick 25 it spawns a battle-manager effect, placed 140 pixels
            // left or 40 right of the sprite by direction and 65 up. Ticks 27 to 35 keep the
            // current frame, and the monster idles after tick 39.
            case 5:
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
                        this.sprite.nextFrame();
                    } else if (this.timer == 21) {
                        this.sprite.nextFrame();
                    } else if (this.timer == 23) {
                        this.sprite.nextFrame();
                    } else if (this.timer == 25) {
                        if (this.direction == 0) {
                            this.game.battleManager.addEffect(this.sprite.getX() - 140, this.sprite.getY() - 65, 6, this.direction, true, this.stats);
                        } else {
                            this.game.battleManager.addEffect(this.sprite.getX() + 40, this.sprite.getY() - 65, 6, this.direction, true, this.stats);
                        }
                        this.sprite.nextFrame();
                    } else if (this.timer != 27 && this.timer != 29 && this.timer != 31 && this.timer != 33 && this.timer != 35) {
                        if (this.timer == 37) {
                            this.savedX = -1;
                            this.savedY = -1;
                            this.sprite.nextFrame();
                        } else if (this.timer > 39) {
                            this.idle();
                        }
                    }
                }

                if (this.sprite.getX() < 0) {
                    this.sprite.x += 1920;
                } else if (this.sprite.getX() > 1920) {
                    this.sprite.x -= 1920;
                }

                ++this.timer;
                break;
            // Wander at 2 pixels per tick. When target and sprite sit on opposite ends (beyond
            // 1680 and below 240), it steps the other way across the wrap point.
            case 10: // moving towards targetX position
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

                // Wandering ends only on exact equality with targetX.
                if (this.targetX == this.sprite.x) {
                    this.idle();
                    break;
                }

                this.sprite.nextFrame();
                ++this.timer;
                break;
        }
    }

    /**
     * Drops and progress are granted only when hp is exactly 0, which hurt() sets
     * on a kill. Other calls just remove the monster. The sprite is released and nulled, so dead
     * must be set before draw() or think() run again.
     */
    public final void die() {
        if (this.stats.hp == 0) {
            this.spawnDrops();
            if (this.game.state != 9 && this.game.eventScript.storyFlags[37] == 1) {
                this.game.battleManager.spawnDrop(this.sprite.getX(), this.sprite.getY(), 253, 1, 0);
            }

            this.game.eventScript.advanceProgress(this.kind);
        }

        this.sprite.releaseImages();
        this.sprite = null;
        this.dead = true;
        if (this.game.state != 9) {
            WorldMap.markTileCleared(47);
        }
    }

    /**
     * timer is -1 so the first increment in state 0 brings it to 0.
     */
    public final void idle() {
        this.state = 0;
        this.sprite.setAction((this.state << 1) + this.direction);
        this.timer = -1;
    }

    /**
     * Switching state always resets the timer, because each state times its frames from 0.
     */
    public final void chase() {
        this.state = 1;
        this.sprite.setAction((this.state << 1) + this.direction);
        this.timer = 0;
    }

    /**
     * damage is added to hp, so callers pass a negative value to harm. A result that lands exactly
     * on 0 takes the kill branch too.
     */
    public final void hurt(int direction, int damage, boolean force) {
        // A dying monster (state 3) is not hit again, so its kill is paid once.
        if (this.dead || this.state == 3) {
            return;
        }

        this.stats.hp += damage;
        if (this.stats.hp <= 0) {
            this.stats.hp = 0;
            int bonus = 0;
            if (this.game.player.stats.expBoost != 0L) {
                bonus += 3;
            }

            if (this.game.player.restBonusTimer != 0) {
                ++bonus;
            }

            if (bonus != 0) {
                // Integer scaling by tenths: bonus 3 gives x1.3, 4 gives x1.4, and 1 gives x1.1.
                // Example: reward 25 with bonus 4 becomes 25*14/10 = 35.
                this.stats.exp = this.stats.exp * (bonus + 10) / 10;
            }

            this.game.player.stats.exp += this.stats.exp;
            this.game.player.checkLevelUp();
            // startDying() puts the monster into state 3, the dying animation, which calls die() when
            // it finishes.
            this.startDying();
            if (this.game.state == 9) {
                BattleManager.arenaScore += BattleManager.sportLevel * (BattleManager.battleMode == 0 ? 1 : 2) * 10;
            }

            return;
        }

        // The non-short-circuit | evaluates all three. Only idle or moving monsters are knocked
        // back unless force is set, so attacks are not interrupted.
        if (this.state == 0 | this.state == 1 | force) {
            this.direction = direction;
            this.state = 2;
            this.sprite.setAction((this.state << 1) + this.direction);
            this.timer = 0;
            this.sprite.setY(this.groundY);
        }

        // Starts the hit animation that draw() shows while hitStage[0] is non-negative.
        this.hitStage[0] = 0;
    }

    public final void startDying() {
        this.state = 3;
        this.sprite.setAction((this.state << 1) + this.direction);
        this.timer = 0;
    }

    /**
     * Picks attack 4 or 5 at random. If neither draw succeeds, the state stays as it was. Between
     * x 480 and 1440 the choice is always attack 5, facing the player.
     */
    private void chooseAttack() {
        if (this.game.player.state == 6) {
            return;
        }
        // choose a random attack
        if (GameDraw.randomInt(2) == 0) {
            this.state = 4;
        } else if (GameDraw.randomInt(2) == 1) {
            this.state = 5;
        }

        // away from the world's edges, attack 5 is used facing the player
        if (((this.game.player.heroSprite.getX() + this.game.worldMap.scrollX) % 1920 - this.sprite.getX() >= 400 ||
                (this.game.player.heroSprite.getX() + this.game.worldMap.scrollX) % 1920 - this.sprite.getX() <= 400)
                && this.sprite.getX() >= 480 && this.sprite.getX() <= 1440) {
            if ((this.game.player.heroSprite.getX() + this.game.worldMap.scrollX) % 1920 > this.sprite.getX()) {
                this.direction = 1;
                this.state = 5;
            } else {
                this.direction = 0;
                this.state = 5;
            }
        }

        this.sprite.setAction((this.state << 1) + this.direction);
        this.timer = 0;
        // Blocks re-detection in the idle state until the idle counter passes idleThreshold again.
        this.recovering = true;
    }

    /**
     * Enters attack 4 with the timer at 10, so only 5 wind-up ticks remain before the first frame
     * at tick 15.
     */
    public final void startQuickAttack() {
        this.state = 4;
        this.sprite.setAction((this.state << 1) + this.direction);
        this.timer = 10;
    }
}
