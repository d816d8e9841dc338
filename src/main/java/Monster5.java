/*
 * A monster on a 1920-pixel track that loops, so positions wrap and every distance check also runs
 * across the seam. think advances a per-tick state machine on state and timer: 0 stands and may
 * pick a wander target, 10 walks to it, 1 chases the player, 4 attacks, 2 is knocked back and 3
 * plays the death frames. idle, chase, startAttack, startDying and hurt set the sprite action to
 * state × 2 + direction. hurt lowers hp and, at zero, pays experience and starts dying; the death
 * frames end in die, which frees the sprite. draw shows the shadow, sprite, attack warning and hit
 * animation.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Monster5 extends Actor {
	
	private boolean engaged;
	
	private boolean cooling;
	
	private byte
	maxCooldown = 5;
	
	public Monster5(GameCanvas canvas, int kind, int x, int y, Image image, Image shadow, Image warning) {
		
		game = canvas;
		
		this.kind = kind;
		
		sprite = new Sprite2("/Mon/xueyao.sprite", image);
		
		sprite.setX(x);
		
		sprite.setY(y);
		this.groundY = y;
		
		this.shadowImage = shadow;
		
		this.warningImage = warning;
		
		this.stats = new MonsterStats(1, monsterStats[this.kind][0], monsterStats[this.kind][1],
				monsterStats[this.kind][2], monsterStats[this.kind][3], monsterStats[this.kind][4]);
	}
	

	
	public Monster5(GameCanvas canvas, int kind, int x, int y, Image image, Image shadow, Image warning, int level) {
		
		game = canvas;
		
		// Bosses keep kind plus 100, and die reports that value as quest progress.
		this.kind = kind+ 100;
		
		sprite = new Sprite2("/Mon/xueyao.sprite", image);
		
		sprite.setX(x);
		
		sprite.setY(y);
		this.groundY = y;
				
		this.shadowImage = shadow;
		
		this.warningImage = warning;
		
		
		/* Stats are doubled outside battle mode 0 */
		int scale = 1;
		if (BattleManager.battleMode != 0) {
			scale = 2;
		}
		
		/* Past 20 the last stats row is used and scaled by level */
		if (level > 20) {
			// Only the parameter changes here, so this.kind keeps its offset while the stats row
			// is capped at 20.
			kind = 20;
		}
		
		// For level 23 with scale 2, the first stat is (bossStats[20][0] + 600) * 2; the fifth
		// stat is never scaled.
		this.stats = new MonsterStats(1, (bossStats[kind][0] + (level > 20 ? (level - 20) * 200 : 0)) * scale
				, (bossStats[kind][1] + (level > 20 ? (level - 20) * 10 : 0)) * scale
				, (bossStats[kind][2] + (level > 20 ? (level - 20) * 10 : 0)) * scale
				, bossStats[kind][3] * scale, bossStats[kind][4]);
	}


	public final void draw() {
			
		if (dead) return;
		if (!sprite.visible) return;
		
		// Screen x is track x minus the scroll. With scroll 1800 and track x 50 this gives −1750,
		// and adding 1920 draws the monster at 170.
		int x = sprite.getX() - game.worldMap.scrollX;
		int y = sprite.getY();
		
		/* Wrap around when the monster is far past the left edge */
		if (x < -1680) {
			x += 1920;
		}

		GameDraw.drawImageAlpha(shadowImage, x, y, Graphics.HCENTER|Graphics.BOTTOM, 255);
		
		sprite.draw(x, sprite.getY(), 255);
		
		if (state == 4) {
			
			/* 靈氣匯集 */
			if (timer < 2) {
				// The warning sits 40 pixels above the feet and shakes one pixel left, up, right
				// and down, two ticks each. It is not drawn from timer 8 on.
				GameDraw.drawImageAlpha(warningImage, x-1, y-40, Graphics.HCENTER|Graphics.BOTTOM, 255);
			} else if (timer < 4) {
				GameDraw.drawImageAlpha(warningImage, x, y-1-40, Graphics.HCENTER|Graphics.BOTTOM, 255);
			} else if (timer < 6) {
				GameDraw.drawImageAlpha(warningImage, x+1, y-40, Graphics.HCENTER|Graphics.BOTTOM, 255);
			}  else if (timer < 8) {
				GameDraw.drawImageAlpha(warningImage, x, y+1-40, Graphics.HCENTER|Graphics.BOTTOM, 255);
			}
		}
		
		/* Draw the hit animation */
		if (hitStage[0] >= 0) {
			// The hit animation plays while hitStage[0] is 0 or more; hurt sets it to 0.
			game.drawAnimation(x, y, sprite, direction, hitStage, hitX,
					hitY);
		}
		
	}
	
	public final void think() {
		
		if (dead) return;
		/* Keep the position inside the 1920-pixel loop */
		if (sprite.getX() < 0) {
			sprite.x += 1920;
		} else if (sprite.getX() > 1920) {
			sprite.x -= 1920;
		}
		
		int roleX;
		switch (state) {
		case 0:
			if (!this.cooling && this.active) {
				if (game.player.state != 6) {
					// Player x is screen-relative, so adding the scroll and taking it modulo 1920
					// gives its track position.
					roleX = (game.player.heroSprite.getX() + game.worldMap.scrollX) % 1920;
					
					int leftRange = 0;
					// The zone reaches 240 ahead and 180 behind the player, so 240 to the left when facing 0,
					// mirrored otherwise; rightRange and leftRange cover the part that wraps past
					// the loop edges.
					int range = (game.player.facing == 0 ? 240 : 180);
					// Example: a player at track x 100 facing 0 gives leftRange 1780, so a monster
					// at 1800, 220 pixels to the player's left across the seam, also starts a
					// chase.
					if (roleX - range < 0) {
						leftRange = roleX - range + 1920;
					}
					
					int rightRange = 0;
					range = (game.player.facing == 0 ? 180 : 240);
					if (roleX + range > 1920) {
						rightRange = roleX + range - 1920;
					}
					
					int monsterX = sprite.getX();

					if ((leftRange != 0 && monsterX > leftRange) 
							|| (rightRange != 0 && monsterX < rightRange)
							|| (monsterX > roleX - (game.player.facing == 0 ? 240 : 180) 
									&& monsterX < roleX + (game.player.facing == 0 ? 180 : 240))) {
						chase();
					}
				}
			}
			
			// A standing monster picks a point 40 pixels to either side, wrapped into the loop,
			// and walks there in state 10 with the chase animation for that side.
			if (timer % 20 == 19) {
				/* The new location desired */
				int turn;
				if (GameDraw.randomInt(2) == 0) {
					targetX = (sprite.x - 40 + 1920) % 1920;
					turn = 0;
				} else {
					targetX = (sprite.x + 40) % 1920;
					turn = 1;
				}
				this.sprite.setAction(turn + 2);
				state = 10;
				timer = 0;
			}
			
			// the timer always advances, also from -1
			if (timer != -1 & timer++ > this.maxCooldown) {
				// Cooling clears on the first tick the timer reads above maxCooldown before its
				// increment, which is the seventh tick counted from 0.
				this.cooling = false;
			}
			
			sprite.nextFrame();
			break;
		case 1:
			if (game.player.state == 6) {
				idle();
				break;
			}
			roleX = sprite.getX();
			
			int playerX = (game.player.heroSprite.getX() + game.worldMap.scrollX) % 1920;
			
			// Within 40 pixels of the player the monster locks on and takes its direction from its
			// side: 1 when it is on the player's left, 0 on the right.
			if (!engaged) {
				int leftRange = 0;
				int range = 40;
				if (playerX - range < 0) {
					leftRange = playerX - range + 1920;
				}
				
				int rightRange = 0;
				range = 40;
				if (playerX + range > 1920) {
					rightRange = playerX + range - 1920;
				}
				
				if ((leftRange != 0 && roleX > leftRange)
						|| (roleX >= playerX - range && roleX <= playerX)) {
					engaged = true;
					if (direction != 1) {
						direction = 1;
						sprite.setAction((state << 1) + direction);
					}
				} else if ((rightRange != 0 && roleX < rightRange)
						|| (roleX >= playerX && roleX < playerX + range)) {
					engaged = true;
					if (direction != 0) {
						direction = 0;
						sprite.setAction((state << 1) + direction);
					}
				}
			}
			
			if (GameDraw.randomInt(20) == 10) {
				engaged = false;
				startAttack();
				break;
			}
			
			/* To move */
			if (engaged) {
				// While locked on, it steps up to randomInt(8) pixels a tick away from the player
				// until it reaches the attack band.
				sprite.move(direction == 0 ? GameDraw
						.randomInt(8) : -GameDraw.randomInt(8), 0);
			}
			
			int leftRange = 0;
			int range = 60;
			if (playerX - range < 0) {
				leftRange = playerX - range + 1920;
			}
			
			int rightRange = 0;
			if (playerX + range > 1920) {
				rightRange = playerX + range - 1920;
			} 
			
			// The attack band is 40 to 60 pixels from the player on either side. With the player
			// at 30, leftRange is 1890, so 1890 to 1910 stands for −30 to −10.
			if ((leftRange != 0 && roleX > leftRange && roleX < leftRange + 20)
				|| (roleX >= playerX - 60 && roleX <= playerX - 40)) {
				if (direction != 1) {
					direction = 1;
				}
				engaged = false;
				startAttack();
				break;
			} else if ((rightRange != 0 && roleX < rightRange && roleX > rightRange - 20)
					|| (roleX >= playerX + 40 && roleX < playerX + 60)) {
				if (direction != 0) {
					direction = 0;
				}
				startAttack();
				engaged = false;
				break;
			}
			
			if (!engaged) {
				leftRange = 0;
				// When not locked on, it closes in at 4 pixels a tick from within 240 on one side
				// and 120 on the other, depending on which way the player faces. Outside that
				// range it idles.
				range = (game.player.facing == 0 ? 240 : 120);
				if (playerX - range < 0) {
					leftRange = playerX - range + 1920;
				}
				
				rightRange = 0;
				int rightReach = (game.player.facing == 0 ? 120 : 240);
				if (playerX + rightReach > 1920) {
					rightRange = playerX + rightReach - 1920;
				} 
				
				if ((leftRange != 0 && roleX > leftRange)
						|| (roleX >= playerX - range && roleX <= playerX)) {
					if (direction != 1) {
						direction = 1;
						sprite.setAction((state << 1) + direction);
					}
					sprite.move(4, 0);
				} else if ((rightRange != 0 && roleX < rightRange)
						|| (roleX >= playerX && roleX < playerX + rightReach)) {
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
		case 2:
			// Knockback moves 2 pixels on each of timer 0 to 6, 14 pixels in all, and then idles.
			sprite.move(direction == 0 ? 2 : -2, 0);
			if (timer > 5) {
				idle();
			}
			timer++;
			break;
		case 3:
			// Plays three death frames two ticks apart, then calls die on the seventh tick.
			if (timer == 0 || timer == 2 || timer == 4) {
				sprite.nextFrame();
			} 
			else if (timer == 6) {
				die();
			}
			timer++;
			break;
		case 4:
			// Ticks 0 to 14 are the wind-up while draw shows the warning. From 15 the frame
			// advances on odd ticks, the effect spawns at 23 and the monster idles once the timer
			// passes 27.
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
					sprite.nextFrame();
				} 
				else if (timer == 21) {
					sprite.nextFrame();
				} 
				else if (timer == 23) {
					if (direction == 0) {
						// Facing 0 spawns the effect at (−23, −32) from the sprite and facing 1 at
						// (−3, −34); the monster's stats are passed along with it.
						game.battleManager.addEffect(sprite.getX() - 10 + 7 - 20, sprite.getY() - 40 + 6 + 2, 1, direction, true, this.stats);
					} else {
						game.battleManager.addEffect(sprite.getX() - 10 + 7, sprite.getY() - 40 + 6, 1, direction, true, this.stats);
					}
					sprite.nextFrame();
				} 
				else if (timer == 25) {
					savedX = -1;
					savedY = -1;
					sprite.nextFrame();
				} 
				else if (timer > 27) {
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
		case 10:
			// Takes the short way across the seam: a target above 1680 with the monster below 240
			// means stepping left through 0, and the reverse case steps right.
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
	
	public final void die() {
		// Drops and quest progress only when killed, not when removed otherwise.
		if (stats.hp == 0) {
			
			spawnDrops();
			
			// Quest progress counts kind, which for bosses includes the +100 offset.
			game.eventScript.advanceProgress(kind);
		}
		sprite.releaseImages();
		sprite = null;
		dead = true;
	}

	public final void idle() {
		state = 0;
		sprite.setAction((state << 1) + direction);
		timer = -1;
	}
	
	public final void chase() {
		state = 1;
		sprite.setAction((state << 1) + direction);
		timer = 0;
	}
	
	public final void hurt(int direction, int damage, boolean force) {
		
		// A dying monster (state 3) is not hit again, so its kill is paid once.
		if (dead || state == 3) return;
		
		// Damage is added, so a hit passes a negative value. hp is clamped at 0, which is the
		// value die checks for.
		stats.hp += damage;
		
		if (stats.hp <= 0) {
			stats.hp = 0;
			int bonus = 0;
			// Bonuses stack: 3 plus 1 gives bonus = 4, so 50 exp becomes 50 * 14 / 10 = 70.
			if (game.player.stats.expBoost != 0) bonus += 3;
			if (game.player.restBonusTimer != 0)bonus++;
			if (bonus != 0) stats.exp = stats.exp * (bonus + 10) / 10;
			game.player.stats.exp += stats.exp;
			game.player.checkLevelUp();
			startDying();
			
			// In game state 9 each kill adds sportLevel to the arena score, doubled outside battle
			// mode 0.
			if (game.state == 9) {
				BattleManager.arenaScore += BattleManager.sportLevel * (BattleManager.battleMode == 0 ? 1 : 2);
			}
			return;
		}
		
		// Knockback interrupts only idle and chase unless it is forced, and it puts the sprite
		// back on groundY.
		if (state == 0 || state == 1 || force) {
			this.direction = direction;
			state = 2;
			sprite.setAction((state << 1) + this.direction);
			timer = 0;
			sprite.setY(groundY);
		}
		
		hitStage[0] = 0;
	}

	public final void startDying() {
		state = 3;
		sprite.setAction((state << 1) + direction);
		timer = 0;
	}
	
	private void startAttack() {
		if(game.player.state == 6) {
			return;
		}
		state = 4;
		sprite.setAction((state << 1) + direction);
		timer = 0;
		// Blocks chasing in state 0 until the timer passes maxCooldown.
		this.cooling = true;
	}

}
