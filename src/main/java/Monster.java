/*
 * Concrete monster advanced one tick at a time by think(), a state machine over state and timer.
 * Idle (0) watches the player and sometimes wanders, chase (1) closes in and starts attacks,
 * knock-back (2) follows a hit that does not kill, dying (3) plays out and calls die(), attack (4)
 * winds up and strikes, and wander (10) walks to targetX. hurt() is the entry point for damage: it
 * leads into knock-back or dying and pays experience, while die() pays drops and story progress
 * and frees the sprite. Positions are kept in field coordinates up to 1920 and wrapped after
 * moves, so range tests check both sides of the seam.
 */
import javax.microedition.lcdui.Image;

public final class Monster extends Actor {

    /**
     * Set once the player is within 40 px during a chase; while it is set the monster jitters
     * instead of stepping toward the player, and it is cleared when an attack starts.
     */
    private boolean aggro;
    /**
     * Set by startAttack and cleared only in the idle state once timer passes maxCooldown; while
     * set, an idle monster does not chase.
     */
    private boolean cooling;
    private byte maxCooldown;

    /**
     * Normal monster: stats come straight from monsterStats[kind]; both constructors load the same
     * sprite file and take its frames from battleImg.
     */
    public Monster(GameCanvas parent, int kind, int x, int y, Image battleImg, Image shadow, Image warning) {
        maxCooldown = 5;
        game = parent;
        this.kind = kind;
        this.sprite = new Sprite2("/Mon/luren.sprite", battleImg);
        this.sprite.setX(x);
        this.sprite.setY(y);
        groundY = y;
        shadowImage = shadow;
        warningImage = warning;
        stats = new MonsterStats(1, Actor.monsterStats[this.kind][0], Actor.monsterStats[this.kind][1], Actor.monsterStats[this.kind][2], Actor.monsterStats[this.kind][3], Actor.monsterStats[this.kind][4]);
    }

    /**
     * Boss: kind is stored plus 100, so none of spawnDrops' kind ranges match it; stats come from
     * bossStats, and only the first four values are scaled.
     */
    public Monster(GameCanvas parent, int kind, int x, int y, Image battleImg, Image shadow, Image warning, int playerLevel) {
        maxCooldown = 5;
        game = parent;
        this.kind = kind + 100;
        this.sprite = new Sprite2("/Mon/luren.sprite", battleImg);
        this.sprite.setX(x);
        this.sprite.setY(y);
        groundY = y;
        shadowImage = shadow;
        warningImage = warning;
        int scale = BattleManager.battleMode == 0 ? 1 : 2;
        // Above player level 20 the row is fixed at 20 and grows per extra level, after this.kind
        // was already stored: e.g. level 25 with battleMode 0 gives 16000, 190, 210, 18, 1500, and
        // another battleMode doubles the first four to 32000, 380, 420, 36.
        if (playerLevel > 20) {
            kind = 20;
        }
        stats = new MonsterStats(1, (Actor.bossStats[kind][0] + (playerLevel > 20 ? 200 * (playerLevel - 20) : 0)) * scale, (Actor.bossStats[kind][1] + (playerLevel > 20 ? 10 * (playerLevel - 20) : 0)) * scale, (Actor.bossStats[kind][2] + (playerLevel > 20 ? 10 * (playerLevel - 20) : 0)) * scale, Actor.bossStats[kind][3] * scale, Actor.bossStats[kind][4]);
    }

    @Override
	public final void draw() {
        if (dead || !sprite.visible) {
			return;
		}
        // Field x to screen x; a monster near the field start seen from a view near its end falls
        // below -1680 and is shifted one field width right.
        int wx = sprite.getX() - game.worldMap.scrollX;
        int my = sprite.getY();
        if (wx < -1680) {
			wx += 1920;
		}
        GameDraw.drawImageAlpha(shadowImage, wx, my, 33, 255);
        sprite.draw(wx, sprite.getY(), 255);
        // During an attack the warning image jitters one pixel per two ticks around a point 40
        // pixels above the monster, for eight ticks.
        if (state == 4) {
            if (timer < 2) {
				GameDraw.drawImageAlpha(warningImage, wx - 1, my - 40, 33, 255);
			} else if (timer < 4) {
				GameDraw.drawImageAlpha(warningImage, wx, my - 1 - 40, 33, 255);
			} else if (timer < 6) {
				GameDraw.drawImageAlpha(warningImage, wx + 1, my - 40, 33, 255);
			} else if (timer < 8) {
				GameDraw.drawImageAlpha(warningImage, wx, my + 1 - 40, 33, 255);
			}
		}
        // hurt() sets hitStage[0] to 0; a negative value skips the hit animation.
        if (hitStage[0] >= 0) {
			game.drawAnimation(wx, my, sprite, direction, hitStage, hitX, hitY);
		}
    }

    @Override
	public final void think() {
        // die() nulls the sprite, so this check must come before any sprite use; draw() has the
        // same guard.
        if(dead) {
			return;
		}
        // the battlefield wraps around every 1920 pixels
        if (sprite.getX() < 0) {
			sprite.x += 1920;
		} else if (sprite.getX() > 1920) {
			sprite.x -= 1920;
		}
        switch (state) {
            case 0: {
                if (!cooling && active && game.player.state != 6) {
                    int playerX = (game.player.heroSprite.getX() + game.worldMap.scrollX) % 1920;
                    // Watch window around the player, 240 px on one side and 180 on the other
                    // depending on facing; when it crosses the seam, loR or hiR holds the wrapped
                    // bound. e.g. playerX 100 facing 0 gives loR 1780, so a monster at 1800 starts
                    // chasing.
                    int reachLeft = game.player.facing == 0 ? 240 : 180;
                    int reachRight = game.player.facing == 0 ? 180 : 240;
                    int loR = 0;
                    int hiR = 0;
                    if (playerX - reachLeft < 0) {
						loR = playerX - reachLeft + 1920;
					}
                    if (playerX + reachRight > 1920) {
						hiR = playerX + reachRight - 1920;
					}
                    int pos = sprite.getX();
                    if ((loR != 0 && pos > loR) || (hiR != 0 && pos < hiR) || (pos > playerX - reachLeft && pos < playerX + reachRight)) {
						chase();
					}
                }
                // Every 20th tick the monster picks a point 40 px left or right and walks there in
                // state 10 with the chase action turned that way; direction itself is not changed.
                if (timer % 20 == 19) {
                    int turn;
                    if (GameDraw.randomInt(2) == 0) {
                        targetX = ((sprite.x - 40) + 1920) % 1920;
                        turn = 0;
                    } else {
                        targetX = (sprite.x + 40) % 1920;
                        turn = 1;
                    }
                    sprite.setAction(turn + 2);
                    state = 10;
                    timer = 0;
                }
                // The non-short-circuit & always increments timer, even from idle's -1; counting
                // from -1, cooling clears on the eighth idle tick, when the old value 6 first
                // exceeds maxCooldown 5.
                if (timer != -1 & timer++ > maxCooldown) {
					cooling = false;
				}
                sprite.nextFrame();
                break;
            }
            case 1: {
                // While the player is in state 6 no chase continues and no attack starts.
                if (game.player.state == 6) {
					idle();
					break;
				}
                int monX = sprite.getX();
                int pX = (game.player.heroSprite.getX() + game.worldMap.scrollX) % 1920;
                // First contact: within 40 px on the player's left sets direction 1, on the right
                // direction 0, and either makes the monster aggro.
                if (!aggro) {
                    int loT = 0;
                    int hiT = 0;
                    if (pX - 40 < 0) {
						loT = pX - 40 + 1920;
					}
                    if (pX + 40 > 1920) {
						hiT = pX + 40 - 1920;
					}
                    if ((loT != 0 && monX > loT) || (monX >= pX - 40 && monX <= pX)) {
                        aggro = true;
                        if (direction != 1) {
                            direction = 1;
                            sprite.setAction((state << 1) + direction);
                        }
                    } else if ((hiT != 0 && monX < hiT) || (monX >= pX && monX < pX + 40)) {
                        aggro = true;
                        if (direction != 0) {
                            direction = 0;
                            sprite.setAction((state << 1) + direction);
                        }
                    }
                }
                // A 1-in-20 roll each tick starts an attack from any distance.
                if (GameDraw.randomInt(20) == 10) {
                    aggro = false;
                    startAttack();
                    break;
                }
                if (aggro) {
                    // Moves 0 to 7 px, positive x for direction 0 and negative for 1.
                    sprite.move(direction == 0 ? GameDraw.randomInt(8) : -GameDraw.randomInt(8), 0);
                }
                int loT = 0;
                int hiT = 0;
                if (pX - 60 < 0) {
					loT = pX - 60 + 1920;
				}
                if (pX + 60 > 1920) {
					hiT = pX + 60 - 1920;
				}
                // Attack band 40 to 60 px from the player; across the seam it is the 20 px above
                // loT or below hiT. e.g. pX 30 gives loT 1890, so a monster at 1900 attacks facing
                // 1. startAttack's setAction picks up the direction changed here.
                if ((loT != 0 && monX > loT && monX < loT + 20) || (monX >= pX - 60 && monX <= pX - 40)) {
                    if (direction != 1) {
						direction = 1;
					}
                    aggro = false;
                    startAttack();
                    break;
                }
                if ((hiT != 0 && monX < hiT && monX > hiT - 20) || (monX >= pX + 40 && monX < pX + 60)) {
                    if (direction != 0) {
						direction = 0;
					}
                    startAttack();
                    aggro = false;
                    break;
                }
                // Without aggro, a monster inside the reach window steps 4 px toward the player,
                // and one outside it drops back to idle.
                if (!aggro) {
                    int reachLeft = game.player.facing == 0 ? 240 : 120;
                    int reachRight = game.player.facing == 0 ? 120 : 240;
                    int loT2 = 0;
                    int hiT2 = 0;
                    if (pX - reachLeft < 0) {
						loT2 = pX - reachLeft + 1920;
					}
                    if (pX + reachRight > 1920) {
						hiT2 = pX + reachRight - 1920;
					}
                    if (loT2 != 0 && monX > loT2) {
                        if (direction != 1) {
                            direction = 1;
                            sprite.setAction((state << 1) + direction);
                        }
                        sprite.move(4, 0);
                    } else if (monX >= pX - reachLeft && monX <= pX) {
                        if (direction != 1) {
                            direction = 1;
                            sprite.setAction((state << 1) + direction);
                        }
                        sprite.move(4, 0);
                    } else if (hiT2 != 0 && monX < hiT2) {
                        if (direction != 0) {
                            direction = 0;
                            sprite.setAction((state << 1) + direction);
                        }
                        sprite.move(-4, 0);
                    } else if (monX >= pX && monX < pX + reachRight) {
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
                timer++;
                break;
            }
            case 2: {
                // Knock-back moves 4 px per tick for timer 0 to 6, 28 px in all, then returns to
                // idle.
                sprite.move(direction == 0 ? 4 : -4, 0);
                if (timer > 5) {
					idle();
				}
                timer++;
                break;
            }
            case 3: {
                // One dying frame every two ticks for five frames; die() at timer 10 frees the
                // sprite, so nothing after it in this tick may touch the sprite.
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
            }
            case 4: {
                // Ticks 0 to 14 are the wind-up, and draw() shows the warning for the first eight
                // of them; then a frame comes every two ticks from 15 to 23, with the hit test on
                // 19 only when the sprite has the box 1 that checkHit reads, and idle follows at
                // tick 26. savedX and savedY hold the position from tick 15 until tick 23.
                if (timer >= 15) {
                    if (timer == 15) {
                        savedX = sprite.getX();
                        savedY = sprite.getY();
                        sprite.nextFrame();
                    }
                    else if (timer == 17) {
                        sprite.nextFrame();
                    }
                    else if (timer == 19) {
                        if (sprite.getBoxCount() > 1) {
                            checkHit();
                        }
                        sprite.nextFrame();
                    }
                    else if (timer == 21) {
                        sprite.nextFrame();
                    }
                    else if (timer == 23) {
                        savedX = -1;
                        savedY = -1;
                        sprite.nextFrame();
                    }
                    else if (timer > 25) {
                        idle();
                    }
                }
                if (sprite.getX() < 0) {
					sprite.x += 1920;
				} else if (sprite.getX() > 1920) {
					sprite.x -= 1920;
				}
                timer++;
                break;
            }
            case 10: {
                // Steps 2 px toward targetX, taking the short way over the seam: e.g. x 1900 and
                // targetX 20 steps right and wraps instead of walking 1880 px left. targetX is x
                // plus or minus 40, and 2-px steps and 1920-px wraps keep x's parity, so x can
                // meet it exactly.
                if (targetX > sprite.x) {
					if (targetX > 1680 && sprite.x < 240) {
						sprite.move(-2, 0);
					} else {
						sprite.move(2, 0);
					}
				} else if (targetX < sprite.x) {
					if (targetX < 240 && sprite.x > 1680) {
						sprite.move(2, 0);
					} else {
						sprite.move(-2, 0);
					}
				}
				if (sprite.getX() < 0) {
					sprite.x += 1920;
				} else if (sprite.getX() > 1920) {
					sprite.x -= 1920;
				}
                if (targetX == sprite.x) {
					idle();
					break;
				}
                sprite.nextFrame();
                timer++;
                break;
            }
        }
    }

    @Override
	public final void die() {
        // hp is exactly 0 only when hurt() clamped a killing blow, and only then are drops and
        // story progress paid.
        if (stats.hp == 0) {
            spawnDrops();
            // Outside game state 9 and with story flag 29 set, a monster of kind 14 also drops
            // item 263.
            if (game.state != 9 && game.eventScript.storyFlags[29] == 1 && kind == 14) {
				game.battleManager.spawnDrop(sprite.getX(), sprite.getY(), 263, 1, 0);
			}
            game.eventScript.advanceProgress(kind);
        }
        // The sprite is released and nulled in every case; dead then keeps think() and draw() from
        // touching it.
        sprite.releaseImages();
        sprite = null;
        dead = true;
    }

    @Override
	public final void idle() {
        state = 0;
        sprite.setAction((state << 1) + direction);
        // -1 marks a fresh idle, from which think()'s cooldown count starts.
        timer = -1;
    }

    @Override
	public final void chase() {
        state = 1;
        // Action index is state*2+direction, e.g. chase facing 1 is action 3.
        sprite.setAction((state << 1) + direction);
        timer = 0;
    }

    @Override
	public final void hurt(int direction, int damage, boolean override) {
        // A dying monster (state 3) is not hit again, so its kill is paid once.
        if (dead || state == 3) {
			return;
		}
        // damage is added, so a hit lowers hp only when it is passed as a negative number.
        stats.hp += damage;
        // An hp of 0 or less means killed: clamp to 0 so die() recognises the kill, then award
        // experience.
        if (stats.hp <= 0) {
            stats.hp = 0;
            int multBy = 0;
            if (game.player.stats.expBoost != 0L) {
				multBy += 3;
			}
            if (game.player.restBonusTimer != 0) {
				++multBy;
			}
            // Experience bonus in tenths: expBoost adds 30% and restBonusTimer 10%; e.g. 100 exp with both
            // becomes 100*14/10=140.
            if (multBy != 0) {
				stats.exp = stats.exp * (10 + multBy) / 10;
			}
            game.player.stats.exp += stats.exp;
            game.player.checkLevelUp();
            // startDying() moves into the dying state 3.
            startDying();
            // In game state 9 each kill adds sportLevel to arenaScore, doubled when battleMode is
            // nonzero.
            if (game.state == 9) {
				BattleManager.arenaScore += BattleManager.sportLevel * (BattleManager.battleMode == 0 ? 1 : 2);
			}
        } else {
            // Without override only an idle or chasing monster flinches, so an attack, knock-back
            // or walk in progress goes on; the hit animation starts either way.
            if (state == 0 || state == 1 || override) {
                this.direction = direction;
                state = 2;
                sprite.setAction((state << 1) + this.direction);
                timer = 0;
                // Puts the sprite back on groundY.
                sprite.setY(groundY);
            }
            hitStage[0] = 0;
        }
    }

    @Override
	public final void startDying() {
        state = 3;
        sprite.setAction((state << 1) + direction);
        timer = 0;
    }

    /**
     * Does nothing while the player is in state 6; otherwise it enters state 4 and sets cooling,
     * which stops the next idle spell from chasing until the cooldown ends.
     */
    private void startAttack() {
        if (game.player.state == 6) {
			return;
		}
        state = 4;
        sprite.setAction((state << 1) + direction);
        timer = 0;
        cooling = true;
    }
}
