/*
 * Runs one monster on a playfield whose x coordinate wraps at 1920, advanced one tick at a time by
 * think() and drawn by draw(). think() dispatches on state. Idle (0) watches the hero's world x
 * and may start a chase (1) or a wander (10). A chase closes to a band 40 to 60 px beside the hero
 * and then calls chooseNextState, which picks one of two timer-scripted attacks (4 or 5); each
 * attack ends back in idle. hurt() is called from outside, pays exp on a kill and starts the dying
 * state (3), whose last tick calls die(). Most state changes set the sprite action to state * 2 +
 * direction, so state and direction must be assigned before setAction.
 */
import javax.microedition.lcdui.Image;

public final class Monster4 extends Actor {

   private boolean chasing;				// true = closing in on the hero
   private boolean recovering;			// set when an attack is chosen; blocks chasing until the idle wait ends
   private byte maxIdle = 5;			// idle ticks before recovering is cleared
   private int anchorX;					// hero x used to place the attack effects

   /**
    * Regular monster: kind is the row into Actor.monsterStats, and its five columns follow a
    * leading 1 in MonsterStats.
    */
   public Monster4(GameCanvas game, int row, int x, int y, Image image, Image shadow, Image warning) {
      this.game = game;
      this.kind = row;
      this.sprite = new Sprite2("/Mon/saisite.sprite", image);
      this.sprite.setX(x);
      this.sprite.setY(y);
      this.groundY = y;
      this.shadowImage = shadow;
      this.warningImage = warning;
      this.stats = new MonsterStats(1, Actor.monsterStats[this.kind][0], Actor.monsterStats[this.kind][1], Actor.monsterStats[this.kind][2], Actor.monsterStats[this.kind][3], Actor.monsterStats[this.kind][4]);
   }

   /**
    * Boss variant: kind is row + 100, and that kind is what die() passes to advanceProgress.
    */
   public Monster4(GameCanvas game, int row, int x, int y, Image image, Image shadow, Image warning, int level) {
      this.game = game;
      this.kind = row + 100;
      this.sprite = new Sprite2("/Mon/saisite.sprite", image);
      this.sprite.setX(x);
      this.sprite.setY(y);
      this.groundY = y;
      this.shadowImage = shadow;
      this.warningImage = warning;
      // stats grow past level 20 and are doubled unless the battle mode is 0
      int scale = BattleManager.battleMode == 0 ? 1 : 2;
      // Above level 20 the row is clamped to 20 and the extra levels add to the base; for level 25
      // in a mode other than 0, column 0 becomes (bossStats[20][0] + 1000) * 2, and columns 1 and
      // 2 become (base + 50) * 2.
      if(level > 20)
         row = 20;
      this.stats = new MonsterStats(1, (Actor.bossStats[row][0] + (level > 20 ? 200 * (level - 20) : 0)) * scale, (Actor.bossStats[row][1] + (level > 20 ? 10 * (level - 20) : 0)) * scale, (Actor.bossStats[row][2] + (level > 20 ? 10 * (level - 20) : 0)) * scale, Actor.bossStats[row][3] * scale, Actor.bossStats[row][4]);
   }

   public final void draw() {
      if(this.dead || !this.sprite.visible)
         return;
      // Screen x is world x minus the map scroll.
      int x_sx = this.sprite.getX() - this.game.worldMap.scrollX;
      int y_sy = this.sprite.getY();
      // A monster far off the left edge is shifted by the 1920 wrap so it appears beside the
      // camera; screen x -1700 becomes 220.
      if(x_sx < -1680) x_sx += 1920;
      // The shadow uses groundY, not the sprite y, so it stays on the ground while the sprite hops
      // during an attack.
      GameDraw.drawImageAlpha(this.shadowImage, x_sx, this.groundY, 33, 255);
      this.sprite.draw(x_sx, this.sprite.getY(), 255);
      // During the first attack the warning image shakes one pixel left, up, right and down, two
      // ticks each.
      if(this.state == 4)
         if(this.timer < 2)
            GameDraw.drawImageAlpha(this.warningImage, x_sx - 1, y_sy - 40, 33, 255);
         else if(this.timer < 4)
            GameDraw.drawImageAlpha(this.warningImage, x_sx, y_sy - 1 - 40, 33, 255);
         else if(this.timer < 6)
            GameDraw.drawImageAlpha(this.warningImage, x_sx + 1, y_sy - 40, 33, 255);
         else if(this.timer < 8)
            GameDraw.drawImageAlpha(this.warningImage, x_sx, y_sy + 1 - 40, 33, 255);
      // hurt() sets hitStage[0] to 0 on a non-fatal hit, which makes this hit animation draw.
      if(hitStage[0] >= 0)
         this.game.drawAnimation(x_sx, y_sy, this.sprite, this.direction, hitStage, hitX, hitY);
   }

   public final void think() {
      if(this.dead)
         return;
      // wrap x around the 1920-wide playfield
      if(this.sprite.getX() < 0)
         this.sprite.x += 1920;
      else if(this.sprite.getX() > 1920)
         this.sprite.x -= 1920;
      // Cases that break instead of returning fall through to the shared nextFrame and timer step
      // at the end of think().
      switch(this.state) {
      case 0:	// idle: watch the hero and wander now and then
         if(!this.recovering && this.active) {
            if(this.game.player.state != 6) {
               // The hero's screen x plus the scroll, taken mod 1920, is comparable with the
               // monster's wrapped x.
               int heroX = (this.game.player.heroSprite.getX() + this.game.worldMap.scrollX) % 1920;
               // The sight window is 240 px on one side and 180 on the other; with facing 0 it
               // reaches 240 left and 180 right, otherwise the reverse.
               int left = this.game.player.facing == 0 ? 240 : 180;
               int right = this.game.player.facing == 0 ? 180 : 240;
               // A window that crosses 0 or 1920 is continued from the other end; heroX 100 with
               // left 240 gives wrapLeft 1780, so a monster at 1800 is also seen.
               int wrapLeft = 0;
               if(heroX - left < 0)
                  wrapLeft = heroX - left + 1920;
               int wrapRight = 0;
               if(heroX + right > 1920)
                  wrapRight = heroX + right - 1920;
               int sx = this.sprite.getX();
               if(wrapLeft != 0 && sx > wrapLeft || wrapRight != 0 && sx < wrapRight || sx > heroX - left && sx < heroX + right)
                  chase();
               System.out.println("stand=======");
               System.out.println("monx===" + sx);
               System.out.println("herox===" + heroX);
               // This runs after chase(), so a far monster can be moved straight into an attack on
               // the same tick; with facing 0 and sx = heroX + 150, chase() runs and then
               // chooseNextState sets state 4 with direction 0.
               if(sx >= heroX + 120 || sx <= heroX - 120)
                  chooseNextState();
            }
         }
         // timer starts at -1 after idle(), so the first wander begins on the 21st idle tick.
         if(this.timer % 20 == 19) {
            int action;
            if(GameDraw.randomInt(2) == 0) {
               // Adding 1920 before the modulo keeps the target non-negative; x 20 gives a target
               // of 1900.
               this.targetX = (this.sprite.x - 40 + 1920) % 1920;
               action = 0;
            } else {
               this.targetX = (this.sprite.x + 40) % 1920;
               action = 1;
            }
            this.sprite.setAction(action + 2);
            this.state = 10;
            this.timer = 0;
         }
         // the counter always advances while idle
         if(this.timer != -1 & this.timer++ > this.maxIdle)
            this.recovering = false;
         this.sprite.nextFrame();
         return;
      case 1:	// chase: closing distance to the hero
         // A hero in state 6 ends any chase at once.
         if(this.game.player.state == 6) {
            idle();
            return;
         }
         int sx = this.sprite.getX();
         int heroX = (this.game.player.heroSprite.getX() + this.game.worldMap.scrollX) % 1920;
         // Until the chase locks, it locks only when the monster is within 40 px of the hero on
         // either side, counting across the wrap, and then it turns to face that side.
         if(!this.chasing) {
            int nearLeft = 0;
            if(heroX - 40 < 0)
               nearLeft = heroX - 40 + 1920;
            int nearRight = 0;
            if(heroX + 40 > 1920)
               nearRight = heroX + 40 - 1920;
            if(nearLeft != 0 && sx > nearLeft || sx >= heroX - 40 && sx <= heroX) {
               this.chasing = true;
               if(this.direction != 1) {
                  this.direction = 1;
                  this.sprite.setAction((this.state << 1) + this.direction);
               }
            } else
            if(nearRight != 0 && sx < nearRight || sx >= heroX && sx < heroX + 40) {
               this.chasing = true;
               if(this.direction != 0) {
                  this.direction = 0;
                  this.sprite.setAction((this.state << 1) + this.direction);
               }
            }
         }
         // Each chase tick has a 1 in 20 chance to stop and pick an attack.
         if(GameDraw.randomInt(20) == 10) {
            this.chasing = false;
            chooseNextState();
            return;
         } else if(this.chasing)
            this.sprite.move(this.direction == 0 ? GameDraw.randomInt(8) : -GameDraw.randomInt(8), 0);
         int wrapLeft = 0;
         if(heroX - 60 < 0)
            wrapLeft = heroX - 60 + 1920;
         int wrapRight = 0;
         if(heroX + 60 > 1920)
            wrapRight = heroX + 60 - 1920;
         // Reaching the 20 px wide band 40 to 60 px from the hero, on either side and across the
         // wrap, ends the chase; only the direction is set here, and chooseNextState applies the
         // action.
         if(wrapLeft != 0 && sx > wrapLeft && sx < wrapLeft + 20 || sx >= heroX - 60 && sx <= heroX - 40) {
            if(this.direction != 1) {
               this.direction = 1;
            }
            this.chasing = false;
            chooseNextState();
            return;
         } else if(wrapRight != 0 && sx < wrapRight && sx > wrapRight - 20 || sx >= heroX + 40 && sx < heroX + 60) {
            if(this.direction != 0) {
               this.direction = 0;
            }
            this.chasing = false;
            chooseNextState();
            return;
         } else if(sx >= heroX + 120 || sx <= heroX - 120) {
            this.chasing = false;
            chooseNextState();
            return;
         }
         // An unlocked chase walks 4 px per tick while the monster is inside a reach window of 240
         // px on one side and 120 on the other, set by facing; outside that window the monster
         // returns to idle.
         if(!this.chasing) {
            int reachLeft = this.game.player.facing == 0 ? 240 : 120;
            int reachRight = this.game.player.facing == 0 ? 120 : 240;
            if(heroX - reachLeft < 0)
               wrapLeft = heroX - reachLeft + 1920;
            int farWrapRight = 0;
            if(heroX + reachRight > 1920)
               farWrapRight = heroX + reachRight - 1920;
            if(wrapLeft != 0 && sx > wrapLeft || sx >= heroX - reachLeft && sx <= heroX) {
               if(this.direction != 1) {
                  this.direction = 1;
                  this.sprite.setAction((this.state << 1) + this.direction);
               }
               this.sprite.move(4, 0);
            } else
            if(farWrapRight != 0 && sx < farWrapRight || sx >= heroX && sx < heroX + reachRight) {
               if(this.direction != 0) {
                  this.direction = 0;
                  this.sprite.setAction((this.state << 1) + this.direction);
               }
               this.sprite.move(-4, 0);
            } else
               idle();
            // This branch returns, so it advances the frame and the timer itself.
            this.sprite.nextFrame();
            this.timer++;
            return;
         } else
         break;
      // Knockback pushes 4 px per tick and returns to idle when timer reaches 6.
      case 2:	// knockback after a hit
         this.sprite.move(this.direction == 0 ? 4 : -4, 0);
         if(this.timer > 5)
            idle();
         this.timer++;
         return;
      // Ten frames advance on the even ticks 0 to 18, and die() runs on tick 20.
      case 3:	// dying: play the frames, then remove the monster
         if(this.timer == 0) {
            this.sprite.nextFrame();
         } else if(this.timer == 2) {
            this.sprite.nextFrame();
         } else if(this.timer == 4) {
            this.sprite.nextFrame();
         } else if(this.timer == 6) {
            this.sprite.nextFrame();
         } else if(this.timer == 8) {
            this.sprite.nextFrame();
         } else if(this.timer == 10) {
            this.sprite.nextFrame();
         } else if(this.timer == 12) {
            this.sprite.nextFrame();
         } else if(this.timer == 14) {
            this.sprite.nextFrame();
         } else if(this.timer == 16) {
            this.sprite.nextFrame();
         } else if(this.timer == 18) {
            this.sprite.nextFrame();
         } else if(this.timer == 20)
            die();
         this.timer++;
         return;
      case 4:	// attack: spawns effects around the hero while hopping
   // Ticks 0 to 14 are the wind-up, in which draw() shakes the warning image during the first
   // eight.
   if(this.timer >= 15) {
   if(this.timer == 15) {
   this.savedX = this.sprite.getX();
   this.savedY = this.sprite.getY();
   // The hero's world x anchors three effects 180 px apart and 200 px above the monster, plus one
   // effect on the monster itself.
   this.anchorX = this.game.worldMap.scrollX + this.game.player.heroSprite.getX();
   this.game.battleManager.addEffect(this.anchorX - 180, this.sprite.getY() - 40 - 160, 2, this.direction, false, this.stats);
   this.game.battleManager.addEffect(this.sprite.getX(), this.sprite.getY() - 40, 2, this.direction, false, this.stats);
   this.game.battleManager.addEffect(this.anchorX, this.sprite.getY() - 40 - 160, 2, this.direction, false, this.stats);
   this.game.battleManager.addEffect(this.anchorX + 180, this.sprite.getY() - 40 - 160, 2, this.direction, false, this.stats);
   this.sprite.nextFrame();
   System.out.println("1");
   } else if(this.timer == 17) {
   System.out.println("2");
   this.sprite.nextFrame();
   } else if(this.timer == 19) {
   System.out.println("3");
   this.sprite.nextFrame();
   } else if(this.timer == 21) {
   // First hop: three 16 px rises, then three 16 px falls back to the starting height.
   System.out.println("4");
   this.sprite.move(0, -16);
   } else if(this.timer == 23) {
   System.out.println("5");
   this.sprite.move(0, -16);
   } else if(this.timer == 25) {
   System.out.println("6");
   this.sprite.move(0, -16);
   } else if(this.timer == 27) {
   System.out.println("7");
   this.sprite.move(0, 16);
   } else if(this.timer == 29)
   this.sprite.move(0, 16);
   else if(this.timer == 31) {
   System.out.println("8");
   this.sprite.move(0, 16);
   } else if(this.timer == 33) {
   System.out.println("9");
   this.sprite.nextFrame();
   } else if(this.timer == 35) {
   System.out.println("10");
   this.sprite.nextFrame();
   } else if(this.timer == 37) {
   System.out.println("11");
   // Second hop starts 60 px up, rises another 48, and falls back 48; tick 51 restores the 60.
   this.sprite.move(0, -60);
   } else if(this.timer == 39) {
   System.out.println("12");
   this.sprite.move(0, -16);
   } else if(this.timer == 41) {
   System.out.println("13");
   this.sprite.move(0, -16);
   } else if(this.timer == 43) {
   System.out.println("14");
   this.sprite.move(0, -16);
   } else if(this.timer == 45) {
   System.out.println("15");
   this.sprite.move(0, 16);
   } else if(this.timer == 47) {
   System.out.println("16");
   this.sprite.move(0, 16);
   } else if(this.timer == 49) {
   System.out.println("17");
   this.sprite.move(0, 16);
   } else if(this.timer == 51) {
   System.out.println("18");
   // A hit is checked only when the current frame has more than one box.
   if(this.sprite.getBoxCount() > 1)
   checkHit();
   this.sprite.move(0, 60);
   this.sprite.nextFrame();
   // The landing drops three type 3 effects on the same three columns, 15 px further left and 130
   // px above the monster.
   this.game.battleManager.addEffect(this.anchorX - 15 - 180, this.sprite.getY() - 40 - 130, 3, this.direction, true, this.stats);
   this.game.battleManager.addEffect(this.anchorX - 15, this.sprite.getY() - 40 - 130, 3, this.direction, true, this.stats);
   this.game.battleManager.addEffect(this.anchorX - 15 + 180, this.sprite.getY() - 40 - 130, 3, this.direction, true, this.stats);
   } else if(this.timer == 53) {
      if(this.sprite.getBoxCount() > 1)
   checkHit();
   System.out.println("19");
   this.sprite.nextFrame();
   }
   else if(this.timer == 55) {
   System.out.println("20");
   // -1 marks that no saved position or anchor is held.
   this.savedX = -1;
   this.savedY = -1;
   this.anchorX = -1;
   this.sprite.nextFrame();
   } else if(this.timer > 57)
   idle();
   }
         // Hops and frame moves can push x past either end, so it is wrapped again.
         if(this.sprite.getX() < 0)
            this.sprite.x += 1920;
         else if(this.sprite.getX() > 1920)
            this.sprite.x -= 1920;
         this.timer++;
         return;
      case 5:	// second attack: play the frames and check for a hit
         System.err.println("MON_BATTER2");
         // The second attack advances a frame on each odd tick from 15 to 39, checks a hit at 37
         // and returns to idle after 41.
         if(this.timer >= 15) {
   if(this.timer == 15) {
   this.savedX = this.sprite.getX();
   this.savedY = this.sprite.getY();
   this.sprite.nextFrame();
   } else if(this.timer == 17) {
   this.sprite.nextFrame();
   } else if(this.timer == 19) {
   this.sprite.nextFrame();
   } else if(this.timer == 21) {
   this.sprite.nextFrame();
   } else if(this.timer == 23)
   this.sprite.nextFrame();
   else if(this.timer == 25) {
   this.sprite.nextFrame();
   } else if(this.timer == 27) {
   this.sprite.nextFrame();
   } else if(this.timer == 29) {
   this.sprite.nextFrame();
   } else if(this.timer == 31) {
   this.sprite.nextFrame();
   } else if(this.timer == 33) {
   this.sprite.nextFrame();
   } else if(this.timer == 35) {
   this.sprite.nextFrame();
   } else if(this.timer == 37) {
   if(this.sprite.getBoxCount() > 1)
   checkHit();
   this.sprite.nextFrame();
   } else if(this.timer == 39) {
   this.savedX = -1;
   this.savedY = -1;
   this.sprite.nextFrame();
   } else if(this.timer > 41)
   idle();
}
         if(this.sprite.getX() < 0)
            this.sprite.x += 1920;
         else if(this.sprite.getX() > 1920)
            this.sprite.x -= 1920;
         this.timer++;
         return;
      case 10:	// wander towards targetX
         // Wandering moves 2 px per tick; when target and monster sit at opposite ends (one above
         // 1680, the other below 240) it steps the other way, across the wrap.
         if(this.targetX > this.sprite.x) {
            if(this.targetX > 1680 && this.sprite.x < 240)
               this.sprite.move(-2, 0);
            else
               this.sprite.move(2, 0);
         } else if(this.targetX < this.sprite.x)
            if(this.targetX < 240 && this.sprite.x > 1680)
               this.sprite.move(2, 0);
            else
               this.sprite.move(-2, 0);
         if(this.sprite.getX() < 0)
            this.sprite.x += 1920;
         else if(this.sprite.getX() > 1920)
            this.sprite.x -= 1920;
         // The target lies exactly 40 px away, and both the 2 px steps and the 1920 wrap are even,
         // so x lands on the target exactly; from x 20 to 1900 it walks down to -2, wraps to 1918,
         // then steps on to 1900.
         if(this.targetX == this.sprite.x) {
            idle();
            return;
         }
         break;
      default:
         return;
      }
      this.sprite.nextFrame();
      this.timer++;
   }

   public final void die() {
      // Drops and progress happen only for a kill, because hurt() clamps hp to
      // exactly 0; other calls just remove the monster.
      if(this.stats.hp == 0) {
         spawnDrops();
         if(this.game.state != 9) {
            if(this.game.eventScript.storyFlags[6] == 1)
               this.game.battleManager.spawnDrop(this.sprite.getX(), this.sprite.getY(), 250, 1, 0);
            if(this.game.eventScript.storyFlags[7] == 1)
               this.game.battleManager.spawnDrop(this.sprite.getX(), this.sprite.getY(), 259, 1, 0);
         }
         this.game.eventScript.advanceProgress(this.kind);
      }
      // The sprite is released and nulled; draw() and think() test dead first, so neither uses it
      // afterwards.
      this.sprite.releaseImages();
      this.sprite = null;
      this.dead = true;
      // Outside game state 9 the kill also marks tile 12 as cleared on the world map.
      if(this.game.state != 9)
         WorldMap.markTileCleared(12);
   }

   public final void idle() {
      this.state = 0;
      this.sprite.setAction((this.state << 1) + this.direction);
      // A timer of -1 makes the idle counter start from 0 on the next tick.
      this.timer = -1;
   }

   public final void chase() {
      this.state = 1;
      this.sprite.setAction((this.state << 1) + this.direction);
      this.timer = 0;
   }

   public final void hurt(int direction, int damage, boolean force) {
      // A dying monster (state 3) is not hit again, so its kill is paid once.
      if(this.dead || this.state == 3)
         return;
      // damage is added to hp, so damage arrives as a negative value.
      this.stats.hp += damage;
      // Clamping to exactly 0 is what die() tests to decide whether a kill is paid.
      if(this.stats.hp <= 0) {
         this.stats.hp = 0;
         int bonus = 0;
         if(this.game.player.stats.expBoost != 0L)
            bonus += 3;
         if(this.game.player.restBonusTimer != 0)
            bonus++;
         // An exp boost adds 30 percent and restBonusTimer adds 10; with both, 100 exp becomes 100 * 14 /
         // 10 = 140.
         if(bonus != 0)
            this.stats.exp = this.stats.exp * (bonus + 10) / 10;
         this.game.player.stats.exp += this.stats.exp;
         this.game.player.checkLevelUp();
         startDying();
         if(this.game.state == 9)
            BattleManager.arenaScore += BattleManager.sportLevel * (BattleManager.battleMode == 0 ? 1 : 2) * 10;
         return;
      } else if(force && this.state == 1) {
         this.direction = direction;
         this.state = 2;
         this.sprite.setAction((this.state << 1) + this.direction);
         this.timer = 0;
         this.sprite.setY(this.groundY);
      }
      // Reached only on non-fatal hits, because the lethal branch returns first.
      hitStage[0] = 0;
   }

   public final void startDying() {
      this.state = 3;
      this.sprite.setAction((this.state << 1) + this.direction);
      this.timer = 0;
   }

   private void chooseNextState() {
      // When the hero is in state 6 nothing changes, and recovering stays as it was.
      if(this.game.player.state == 6)
         return;
      // Half the time the next state is attack 4 and a quarter of the time attack 5; otherwise the
      // state is left unchanged.
      if(GameDraw.randomInt(2) == 1)
         this.state = 4;
      else if(GameDraw.randomInt(2) == 0)
         this.state = 5;
      // A monster 120 px or more from the hero always gets attack 4, facing toward the hero.
      if(this.sprite.getX() >= (this.game.player.heroSprite.getX() + this.game.worldMap.scrollX) % 1920 + 120) {
         this.direction = 0;
         this.state = 4;
      }
      if(this.sprite.getX() <= (this.game.player.heroSprite.getX() + this.game.worldMap.scrollX) % 1920 - 120) {
         this.direction = 1;
         this.state = 4;
      }
      this.sprite.setAction((this.state << 1) + this.direction);
      // A timer of 0 starts each attack's 15-tick wind-up.
      this.timer = 0;
      // Setting recovering keeps the idle state from starting a new chase until the idle wait is over.
      this.recovering = true;
   }

}
