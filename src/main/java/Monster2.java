/*
 * Runs one enemy as a tick-driven state machine on a world that loops every 1920 pixels. think()
 * moves it between stand (0), chase (1), knockback (2), dying (3), two timed attacks (4 and 5) and
 * wander (10); timer counts ticks inside each state, and the sprite action is set to state*2 plus
 * direction. hurt() applies damage from outside and can start knockback or dying, and the dying
 * state ends in die(), which pays out drops and story progress and frees the sprite. draw()
 * renders the shadow, the sprite, the attack warning and the hit animation from these same fields.
 */
import javax.microedition.lcdui.Image;

public final class Monster2 extends Actor
{
    /**
     * Set once a chasing monster comes within 40 pixels of the hero; while it is set the monster
     * stops approaching and only jitters, and it is cleared whenever chase hands over to
     * chooseNextAction().
     */
    private boolean targetLocked;
    
    private boolean recovering;
    
    private byte idleLimit = 5;
    
    /**
     * The hero's world x, captured at the start of attack 4 and used to place both waves of
     * effects; it is -1 after the attack ends.
     */
    private int anchorX;

    public Monster2(GameCanvas game, int id, int x, int y, Image image, Image shadow, Image warning)
    {
        // An ordinary monster: id indexes monsterStats directly and is kept as kind, which die()
        // passes to advanceProgress().
        this.game = game;
        this.kind = id;
        this.sprite = new Sprite2("/Mon/saisite.sprite", image);
        this.sprite.setX(x);
        this.sprite.setY(y);
        this.groundY = y;
        this.shadowImage = shadow;
        this.warningImage = warning;
        this.stats = new MonsterStats(
                                      1,
                                      monsterStats[this.kind][0],
                                      monsterStats[this.kind][1],
                                      monsterStats[this.kind][2],
                                      monsterStats[this.kind][3],
                                      monsterStats[this.kind][4]);
    }
    
    public Monster2(GameCanvas game, int bossId, int x, int y, Image image, Image shadow, Image warning, int playerLevel)
    {
        this.game = game;
        // kind is taken before bossId is replaced below, so a boss fought above level 20 keeps its
        // own kind but uses row 20 of bossStats.
        this.kind = bossId + 100;
        this.sprite = new Sprite2("/Mon/saisite.sprite", image);
        this.sprite.setX(x);
        this.sprite.setY(y);
        this.groundY = y;
        this.shadowImage = shadow;
        this.warningImage = warning;
        int battleScale = BattleManager.battleMode == 0 ? 1 : 2;
        if (playerLevel > 20)
        {
            bossId = 20;
        }
        // Past level 20, the first column gains 200 per level and the next two gain 10 per level;
        // then all columns but the last are doubled outside battle mode 0. For example, level 23
        // in mode 1 gives (row20[0] + 600) * 2 for the first column.
        this.stats = new MonsterStats(
                                      1, 
                                      (bossStats[bossId][0] + (playerLevel > 20 ? 200 * (playerLevel - 20) : 0)) * battleScale, 
                                      (bossStats[bossId][1] + (playerLevel > 20 ? 10 * (playerLevel - 20) : 0)) * battleScale, 
                                      (bossStats[bossId][2] + (playerLevel > 20 ? 10 * (playerLevel - 20) : 0)) * battleScale, 
                                      bossStats[bossId][3] * battleScale, 
                                      bossStats[bossId][4]);
    }
    
    public final void die()
    {
        // The dying state calls this at timer 20. Rewards depend on hp being 0, so a removal with
        // hp left still frees the sprite and marks the monster dead, but gives no drops or
        // progress.
        if (this.stats.hp == 0)
        {
            spawnDrops();
            // The two story-flag bonus drops are given only outside game state 9, the state in
            // which hurt() adds arena score instead.
            if (this.game.state != 9)
            {
                if (this.game.eventScript.storyFlags[20] == 1)
                {
                    this.game.battleManager.spawnDrop(this.sprite.getX(), this.sprite.getY(), 252, 1, 0);
                }
                if (this.game.eventScript.storyFlags[22] == 1)
                {
                    this.game.battleManager.spawnDrop(this.sprite.getX(), this.sprite.getY(), 261, 1, 0);
                }
            }
            this.game.eventScript.advanceProgress(kind);
        }
        
        // Once sprite is null, draw() and think() must not reach it; both test dead first and
        // return, which is why dead is set here.
        this.sprite.releaseImages();
        this.sprite = null;
        this.dead = true;
        if (this.stats.hp == 0 && this.game.eventScript.storyFlags[19] == 1)
        {
            this.game.eventScript.loadStage(122);
        }
        // Tile 27 is marked cleared whenever the game state is not 9, whether or not the monster
        // was killed.
        if (this.game.state != 9)
        {
            WorldMap.markTileCleared(27);
        }
    }
    
    public final void draw()
    {
        if (this.dead || !this.sprite.visible)
        {
            return;
        }

        // There is no % 1920 here because think() keeps sprite x within the 0..1920 loop; only a
        // result below -1680 is moved one loop forward.
        int x = this.sprite.getX() - this.game.worldMap.scrollX;
        int y = this.sprite.getY();

        if (x < -1680)
        {
            x += 1920;
        }

        // The shadow is drawn at groundY rather than at the sprite's y, so it stays on the ground
        // while attack 4 lifts the sprite.
        GameDraw.drawImageAlpha(this.shadowImage, x, this.groundY, 33, 255);

        this.sprite.draw(x, this.sprite.getY(), 255);

        // During the first 8 ticks of attack 4 the warning shakes around a point 40 pixels above
        // the sprite, spending two ticks each at one pixel left, up, right and down; from timer 8
        // on it is not drawn.
        if (this.state == 4)
        {
            if (this.timer < 2)
            {
                GameDraw.drawImageAlpha(this.warningImage, x - 1, y - 40, 33, 255);
            }
            else
            if (this.timer < 4)
            {
                GameDraw.drawImageAlpha(this.warningImage, x, y - 1 - 40, 33, 255);
            }
            else
            if (this.timer < 6)
            {
                GameDraw.drawImageAlpha(this.warningImage, x + 1, y - 40, 33, 255);
            }
            else
            if (this.timer < 8)
            {
                GameDraw.drawImageAlpha(this.warningImage, x, y + 1 - 40, 33, 255);
            }
        }

        // hurt() sets hitStage[0] to 0 to start the hit animation, which is drawn while that value
        // is not negative.
        if (this.hitStage[0] >= 0)
        {
            this.game.drawAnimation(x, y, this.sprite, this.direction, this.hitStage, this.hitX, this.hitY);
        }
    }
    
    public final void think()
    {
        if (this.dead)
        {
            return;
        }

        // Brings sprite x back into the 0..1920 loop before the distance tests below compare it
        // with the hero's world x.
        if (this.sprite.getX() < 0)
        {
            this.sprite.x += 1920;
        }
        else
        if (this.sprite.getX() > 1920)
        {
            this.sprite.x -= 1920;
        }

        switch (this.state)
        {
            case 0: /*stand*/
                if (!this.recovering && this.active && this.game.player.state != 6)
                {
                    // The hero's world x is its screen x plus scroll, reduced to the 1920 loop so
                    // that it compares directly with the monster's x.
                    int herox = (this.game.player.heroSprite.getX() + this.game.worldMap.scrollX) % 1920;
                    
                    // The detection range is wider in front of the hero: 240 on the side the hero
                    // faces, 180 on the other.
                    int distantLeftLimit = this.game.player.facing == 0 ? 240 : 180;
                    int distantRightLimit = this.game.player.facing == 0 ? 180: 240;
                    
                    // When the window crosses 0 or 1920, extended0 or extended1 holds the wrapped
                    // edge, and the first two tests catch monsters on the far side of the seam.
                    // For example, herox 100 facing 0 gives 100 - 240 = -140, so extended0 is 1780
                    // and a monster at 1800 counts as in range.
                    int extended0 = herox - distantLeftLimit < 0 ? herox - distantLeftLimit + 1920 : 0; //extended area (left)
                    int extended1 = herox + distantRightLimit > 1920 ? herox + distantRightLimit - 1920 : 0; //extended area (right)
                    
                    int monx = this.sprite.getX();

                    if (extended0 != 0 && monx > extended0 || extended1 != 0 && monx < extended1 
                                    || monx > herox - distantLeftLimit && monx < herox + distantRightLimit)
                    {
                        chase();
                    }
                    
                    System.out.println("stand=======");
                    System.out.println("monx===" + monx);
                    System.out.println("herox===" + herox);
                    
                    // This test runs whether or not chase() just ran, and it does not check the
                    // window: any monster 120 or more from the hero leaves for an attack,
                    // overriding chase.
                    if (monx >= herox + 120 || monx <= herox - 120)
                    {
                        chooseNextAction();
                    }
                }
                
                // The rest of this case still runs after chase() or chooseNextAction() has changed
                // state in this tick, so the new state starts with timer already incremented to 1.
                // Right after idle(), timer reaches 19 on the 21st stand tick, since -1 % 20 is
                // -1.
                if (this.timer % 20 == 19)
                {
                    //wander towards a point 40 pixels away without changing the facing direction
                    int turn = GameDraw.randomInt(2) == 0 ? 0 : 1;
                    if (turn == 0)
                    {
                        // Adding 1920 before the % keeps the target non-negative: x 20 gives (20 -
                        // 40 + 1920) % 1920 = 1900.
                        this.targetX = (this.sprite.x - 40 + 1920) % 1920;
                    }
                    else
                    {
                        this.targetX = (this.sprite.x + 40) % 1920;
                    }
                    this.sprite.setAction(2 + turn);
                    this.state = 10;
                    this.timer = 0;
                }

                // timer is -1 right after idle(). The recovering flag clears only when timer is not
                // -1 and timer, before it is incremented, is past idleLimit. The increment happens
                // whatever the result.
                if (((this.timer != -1 ? 1 : 0) & (this.timer++ > this.idleLimit ? 1 : 0)) != 0)
                {
                    //set recovering flag to false
                    this.recovering = false;
                }

                this.sprite.nextFrame();
                break;
            case 1: /*chase*/
                {
                    // A hero in state 6 is never chased or attacked: chase drops back to stand,
                    // and chooseNextAction() returns without acting.
                    if (this.game.player.state == 6)
                    {
                        idle();
                        return;
                    }

                    // monx is read once, before the jitter move below, so every band test in this
                    // tick uses the position from the start of the tick.
                    int monx = this.sprite.getX();
                    int herox = (this.game.player.heroSprite.getX() + this.game.worldMap.scrollX) % 1920;
                    
                    {
                        if (!this.targetLocked)
                        { //the values 40 and 60 denotes distance bound(s), in pixels
                            int extended0 = herox - 40 < 0 ? herox - 40 + 1920 : 0;
                            int extended1 = herox + 40 > 1920 ? herox + 40 - 1920 : 0;
                            // Within 40 pixels on the hero's left the monster locks and turns to
                            // face right (direction 1); within 40 on the right it faces left. The
                            // action becomes state*2 + direction, for example 3 for chase facing
                            // right.
                            if (extended0 != 0 && monx > extended0 || monx >= herox - 40 && monx <= herox)
                            { //monster is on the left side of the hero
                                this.targetLocked = true;
                                if (this.direction != 1 /*RIGHT FACING*/)
                                {
                                    this.sprite.setAction((this.state << 1) + ((this.direction = 1) << 0));
                                }
                            }
                            else
                            if (extended1 != 0 && monx < extended1 || monx >= herox && monx < herox + 40)
                            { //monster is on the right side of the hero
                                this.targetLocked = true;
                                if (this.direction != 0 /*LEFT FACING*/)
                                {
                                    this.sprite.setAction((this.state << 1) + ((this.direction = 0)));
                                }
                            }
                        }

                        // This random break-off sends the monster to chooseNextAction() from any
                        // distance.
                        if (GameDraw.randomInt(20) == 10)
                        {
                            this.targetLocked = false;
                            chooseNextAction();
                            return;
                        }

                        if (this.targetLocked)
                        {
                            // A locked monster facing left sits on the hero's right, so its
                            // randomInt(8) step in +x moves it away from the hero, and the mirror
                            // case does the same on the other side.
                            this.sprite.move(this.direction == 0 /*LEFT FACING*/? GameDraw.randomInt(8) : -GameDraw.randomInt(8), 0);
                        }

                        int extended0 = herox - 60 < 0 ? herox - 60 + 1920 : 0;
                        int extended1 = herox + 60 > 1920 ? herox + 60 - 1920 : 0;
                        // A position in the 40..60 band on either side ends the chase: the monster
                        // turns toward the hero and picks an attack. Across the seam, extended0 +
                        // 20 bounds the band; for example, herox 30 gives extended0 1890 and a
                        // band of 1891..1909.
                        if (extended0 != 0 && monx > extended0 && monx < extended0 + 20 || (monx >= herox - 60 && monx <= herox - 40))
                        {
                            if (this.direction != 1)
                            {
                                this.direction = 1;
                            }
                            this.targetLocked = false;
                            chooseNextAction();
                            return;
                        }
                        if (extended1 != 0 && monx < extended1 && monx > extended1 - 20 || monx >= herox + 40 && monx < herox + 60)
                        {
                            if (this.direction != 0)
                            {
                                this.direction = 0;
                            }
                            this.targetLocked = false;
                            chooseNextAction();
                            return;
                        }
                    }
                    
                    // Too far away: attack.
                    if ((monx >= herox + 120 || monx <= herox - 120))
                    {
                        this.targetLocked = false;
                        chooseNextAction();
                        return;
                    }
                    
                    if (!this.targetLocked)
                    {
                        // Outside lock range the monster walks 4 pixels per tick toward the hero
                        // within a window of 240 on the side the hero faces and 120 on the other
                        // side; past that window it returns to stand.
                        int distantLeftLimit    = this.game.player.facing == 0 ? 240 : 120;
                        int distantRightLimit   = this.game.player.facing == 0 ? 120: 240;
                        int extended0           = herox - distantLeftLimit < 0 ? herox - distantLeftLimit + 1920 : 0;
                        int extended1           = herox + distantRightLimit > 1920? herox + distantRightLimit - 1920 : 0;
                        
                        if (extended0 != 0 && monx > extended0
                         || monx >= herox - distantLeftLimit && monx <= herox)
                        {
                            if (this.direction != 1 /*RIGHT FACING*/)
                            {
                                this.sprite.setAction((this.state << 1) + ((this.direction = 1) << 0));        //RIGHT facing
                            }
                            this.sprite.move(4, 0);
                        }
                        else
                        if (extended1 != 0 && monx < extended1 || monx >= herox && monx < herox + distantRightLimit)
                        {
                            if (this.direction != 0 /*LEFT FACING*/)
                            {
                                this.sprite.setAction((this.state << 1) + ((this.direction = 0) << 0)); //LEFT facing
                            }
                            this.sprite.move(-4, 0);
                        }
                        else
                        {
                            //else, stop from chasing and prepare for stander
                            idle();
                        }
                    }
                    // This also runs after idle() above, so a stand entered from chase begins at
                    // timer 0 rather than -1.
                    this.sprite.nextFrame();
                    this.timer++;
                }
                break;
            case 2: /*knockback*/
                // The monster is pushed 4 pixels per tick, in +x when direction is 0, with
                // direction taken from the hit in hurt(). Moves happen on timers 0..6, 28 pixels
                // in all, before idle().
                this.sprite.move((this.direction == 0) ? 4 : -4, 0);
                
                if (this.timer > 5)
                {
                    idle();
                }
                this.timer++;
                break;
            case 3: /*dying*/
                // A frame is shown every second tick from 0 to 18, ten frames in all, and die()
                // runs at 20; die() nulls the sprite, and only timer++ follows it here.
                if (this.timer == 0)
                {
                    this.sprite.nextFrame();
                }
                else
                if (this.timer == 2)
                {
                    this.sprite.nextFrame();
                }
                else
                if (this.timer == 4)
                {
                    this.sprite.nextFrame();
                }
                else
                if (this.timer == 6)
                {
                    this.sprite.nextFrame();
                }
                else
                if (this.timer == 8)
                {
                    this.sprite.nextFrame();
                }
                else
                if (this.timer == 10)
                    this.sprite.nextFrame();
                else
                if (this.timer == 12)
                {
                    this.sprite.nextFrame();
                }
                else
                if (this.timer == 14)
                {
                    this.sprite.nextFrame();
                }
                else
                if (this.timer == 16)
                {
                    this.sprite.nextFrame();
                }
                else
                if (this.timer == 18)
                {
                    this.sprite.nextFrame();
                }
                else
                if (this.timer == 20)
                {
                    die();
                }
                this.timer++;
                break;
            case 4: /*MON_BATTER*/
                // Ticks 0..14 are the wind-up, during whose first 8 ticks draw() shows the shaking
                // warning; from tick 15 the attack acts on odd ticks and ends with idle() at tick
                // 58.
                if (this.timer >= 15)
                {
                    if (this.timer == 15)
                    {
                        this.savedX = this.sprite.getX();
                        this.savedY = this.sprite.getY();
                        // anchorX is the hero's world x, fixed at this moment so later effects line
                        // up with the first ones.
                        this.anchorX = this.game.worldMap.scrollX + this.game.player.heroSprite.getX();
                        // The first wave is three effects 180 apart around the hero's x and 200
                        // above the monster's feet, plus one effect on the monster itself; unlike
                        // herox, anchorX is not reduced by % 1920.
                        this.game.battleManager.addEffect(this.anchorX - 180, this.sprite.getY() - 40 - 160, 2, this.direction, false, this.stats);
                        this.game.battleManager.addEffect(this.sprite.getX(), this.sprite.getY() - 40, 2, this.direction, false, this.stats);
                        this.game.battleManager.addEffect(this.anchorX, this.sprite.getY() - 40 - 160, 2, this.direction, false, this.stats);
                        this.game.battleManager.addEffect(this.anchorX + 180, this.sprite.getY() - 40 - 160, 2, this.direction, false, this.stats);
                        this.sprite.nextFrame(); //anim1
                        System.out.println("1");
                    }
                    else
                    if (this.timer == 17)
                    {
                        System.out.println("2");
                        this.sprite.nextFrame(); //anim2
                    }
                    else
                    if (this.timer == 19)
                    {
                        System.out.println("3");
                        this.sprite.nextFrame(); //anim3
                    }
                    else
                    if (this.timer == 21)
                    {
                        System.out.println("4");
                        // Ticks 21..31 lift the sprite 48 pixels in steps of 16 and then set it
                        // back down, a hop that nets zero.
                        this.sprite.move(0, -16);
                    }
                    else
                    if (this.timer == 23)
                    {
                        System.out.println("5");
                        this.sprite.move(0, -16);
                    }
                    else
                    if (this.timer == 25)
                    {
                        System.out.println("6");
                        this.sprite.move(0, -16);
                    }
                    else
                    if (this.timer == 27)
                    {
                        System.out.println("7");
                        this.sprite.move(0, 16);
                    }
                    else
                    if (this.timer == 29)
                    {
                        this.sprite.move(0, 16);
                    }
                    else
                    if (this.timer == 31)
                    {
                        System.out.println("8");
                        this.sprite.move(0, 16);
                    }
                    else
                    if (this.timer == 33)
                    {
                        System.out.println("9");
                        this.sprite.nextFrame(); //anim4
                    }
                    else
                    if (this.timer == 35)
                    {
                        System.out.println("10");
                        this.sprite.nextFrame(); //anim5
                    }
                    else
                    if (this.timer == 37)
                    {
                        System.out.println("11");
                        // Ticks 37..49 lift the sprite 60 pixels and then 48 more, and bring 48
                        // back, leaving it 60 up until tick 51.
                        this.sprite.move(0, -60);
                    }
                    else
                    if (this.timer == 39)
                    {
                        System.out.println("12");
                        this.sprite.move(0, -16);
                    }
                    else
                    if (this.timer == 41)
                    {
                        System.out.println("13");
                        this.sprite.move(0, -16);
                    }
                    else
                    if (this.timer == 43)
                    {
                        System.out.println("14");
                        this.sprite.move(0, -16);
                    }
                    else
                    if (this.timer == 45)
                    {
                        System.out.println("15");
                        this.sprite.move(0, 16);
                    }
                    else
                    if (this.timer == 47)
                    {
                        System.out.println("16");
                        this.sprite.move(0, 16);
                    }
                    else
                    if (this.timer == 49)
                    {
                        System.out.println("17");
                        this.sprite.move(0, 16);
                    }
                    else
                    if (this.timer == 51)
                    {
                        System.out.println("18");

                        // checkHit() is tried only when the current frame has more than one box,
                        // and here it runs before the sprite drops 60 back to its starting height.
                        if (this.sprite.getBoxCount() > 1)
                        {
                            checkHit();
                        }

                        this.sprite.move(0, 60);
                        this.sprite.nextFrame(); //anim6
                        // The sprite y is read after move(0, 60), so it is back where it was at
                        // tick 15; these three effects land 170 above it and 15 pixels left of the
                        // first wave's x.
                        this.game.battleManager.addEffect(this.anchorX - 15 - 180, this.sprite.getY() - 40 - 130, 3, this.direction, true, this.stats);
                        this.game.battleManager.addEffect(this.anchorX - 15, this.sprite.getY() - 40 - 130, 3, this.direction, true, this.stats);
                        this.game.battleManager.addEffect(this.anchorX - 15 + 180, this.sprite.getY() - 40 - 130, 3, this.direction, true, this.stats);
                    }
                    else
                    if (this.timer == 53)
                    {
                        if (this.sprite.getBoxCount() > 1)
                        {
                            checkHit();
                        }

                        System.out.println("19");
                        this.sprite.nextFrame(); //anim7
                    }
                    else
                    if (this.timer == 55)
                    {
                        System.out.println("20");
                        // Reset the saved position and anchorX to -1 when the sequence ends.
                        this.savedX = -1;
                        this.savedY = -1;
                        this.anchorX = -1;
                        this.sprite.nextFrame(); //anim8
                    }
                    else
                    if (this.timer > 57)
                    {
                        idle();
                    }
                }
                
                if (this.sprite.getX() < 0)
                {
                    this.sprite.x += 1920;
                }
                else
                if (this.sprite.getX() > 1920)
                {
                    this.sprite.x -= 1920;
                }
                
                this.timer++;
                break;
            case 5: /*MON_BATTER2*/
                System.err.println("MON_BATTER2");
                // This uses the same 15-tick wind-up as attack 4, but draw() shows the warning
                // only in state 4. Thirteen frames follow on odd ticks 15..39, with one hit test
                // at tick 37, and idle() runs at tick 42.
                if (this.timer >= 15)
                {
                    if (this.timer == 15)
                    {
                        this.savedX = this.sprite.getX();
                        this.savedY = this.sprite.getY();
                        this.sprite.nextFrame();
                    }
                    else
                    if (this.timer == 17)
                        this.sprite.nextFrame();
                    else
                    if (this.timer == 19)
                        this.sprite.nextFrame();
                    else
                    if (this.timer == 21)
                        this.sprite.nextFrame();
                    else
                    if (this.timer == 23)
                        this.sprite.nextFrame();
                    else
                    if (this.timer == 25)
                        this.sprite.nextFrame();
                    else
                    if (this.timer == 27)
                        this.sprite.nextFrame();
                    else
                    if (this.timer == 29)
                        this.sprite.nextFrame();
                    else
                    if (this.timer == 31)
                        this.sprite.nextFrame();
                    else
                    if (this.timer == 33)
                        this.sprite.nextFrame();
                    else
                    if (this.timer == 35)
                    {
                        this.sprite.nextFrame();
                    }
                    else
                    if (this.timer == 37)
                    {
                        if (this.sprite.getBoxCount() > 1)
                            checkHit();
                        this.sprite.nextFrame();
                    }
                    else
                    if (this.timer == 39)
                    {
                        this.savedX = -1;
                        this.savedY = -1;
                        this.sprite.nextFrame();
                    }
                    else
                    if (this.timer > 41)
                    {
                        idle();
                    }
                }
                
                if (this.sprite.getX() < 0)
                {
                    this.sprite.x += 1920;
                }
                else
                if (this.sprite.getX() > 1920)
                {
                    this.sprite.x -= 1920;
                }
                
                this.timer++;
                break;
            case 10: /*wander*/
                // The monster steps 2 pixels toward targetX, going through the 0/1920 seam when
                // the target is near one end and the sprite near the other. For example, sprite 10
                // with target 1890 moves -2 per tick, wraps to 1918 and then walks down to 1890.
                if (this.targetX > this.sprite.x)
                {
                    if (this.targetX > 1680 && this.sprite.x < 240)
                        this.sprite.move(-2, 0);
                    else
                        this.sprite.move(2, 0);
                }
                else
                if (this.targetX < this.sprite.x)
                {
                    if (this.targetX < 240 && this.sprite.x > 1680)
                        this.sprite.move(2, 0);
                    else
                        this.sprite.move(-2, 0);
                }
                
                if (this.sprite.getX() < 0)
                {
                    this.sprite.x += 1920;
                }
                else
                if (this.sprite.getX() > 1920)
                {
                    this.sprite.x -= 1920;
                }
                
                // Reaching targetX exactly returns to stand; the return skips nextFrame and the
                // timer increment.
                if (this.targetX == this.sprite.x)
                {
                    idle();
                    return;
                }

                this.sprite.nextFrame();
                this.timer++;
                break;
        }
    }
    
    public final void idle()
    {
        this.state = 0;
        this.sprite.setAction((state << 1) + this.direction);
        // Timer -1 marks a fresh stand, which skips the recovering check on its first tick and
        // keeps the wander test from firing until timer reaches 19.
        this.timer = -1;
    }
    
    public final void chase()
    {
        this.state = 1;
        this.sprite.setAction((state << 1) + this.direction);
        this.timer = 0;
    }
    
    public final void hurt(int direction, int damage, boolean knockback)
    {
        // A dying monster (state 3) is not hit again, so its kill is paid once.
        if (this.dead || this.state == 3)
        {
            return;
        }

        // damage is added to hp, so a hit lowers hp only when damage is negative; a result of 0 or
        // below is clamped to 0 and pays out the kill.
        this.stats.hp += damage;
        if (this.stats.hp <= 0)
        {
            this.stats.hp = 0;
            // A rare bonus adds 30% to the experience reward and restBonusTimer adds 10%. For example, 100
            // exp with both becomes 100*14/10 = 140.
            int multiplier = 0;
            if (this.game.player.stats.expBoost != 0)
            {
                multiplier += 3;
            }
            if (this.game.player.restBonusTimer != 0)
            {
                multiplier++;
            }
            if (multiplier != 0)
            {
                this.stats.exp = (this.stats.exp * (10 + multiplier)) / 10;
            }
            // The possibly boosted exp goes straight to the player, and checkLevelUp() runs before
            // the dying state starts.
            this.game.player.stats.exp += this.stats.exp;
            this.game.player.checkLevelUp();
            // startDying() starts the dying state 3.
            startDying();
            if (game.state == 9)
            {
                // Arena score grows by sportLevel * 10, doubled outside battle mode 0; for
                // example, sportLevel 3 in mode 1 adds 60.
                BattleManager.arenaScore += BattleManager.sportLevel * (BattleManager.battleMode == 0 ? 1 : 2) * 10;
            }
            return;
        }
        else
        if (knockback && this.state == 1)
        {
            // Only a chasing monster is knocked back. Its direction becomes the hit's, which
            // decides which way state 2 pushes it, and it is put back on groundY.
            this.direction = direction;
            this.state = 2;
            this.sprite.setAction((state << 1) + this.direction);
            this.timer = 0;
            this.sprite.setY(this.groundY);
        }
        // Every non-lethal hit reaches this line, with or without knockback, and starts the hit
        // animation that draw() shows.
        this.hitStage[0] = 0;
    }
    
    public final void startDying()
    {
        this.state = 3;
        this.sprite.setAction((state << 1) + this.direction);
        // Starting at timer 0 lets the frame schedule of state 3 begin on its first tick.
        this.timer = 0;
    }
    
    private void chooseNextAction()
    {
        if (this.game.player.state == 6)
        {
            return;
        }
        // One random roll picks attack 4; failing that, a second roll picks attack 5; if both
        // fail, the state is left as it was.
        if (GameDraw.randomInt(2) == 1)
        {
            this.state = 4;
        }
        else
        if (GameDraw.randomInt(2) == 0)
        {
            this.state = 5;
        }
        // Distance then overrides the rolls: 120 or more on either side forces attack 4 facing the
        // hero. For example, hero at 500 and monster at 640 gives 640 >= 620, so direction becomes
        // 0 and state becomes 4.
        if (this.sprite.getX() >= (this.game.player.heroSprite.getX() + this.game.worldMap.scrollX) % 1920 + 120)
        {
            this.direction = 0;
            this.state = 4;
        }
        if (this.sprite.getX() <= (this.game.player.heroSprite.getX() + this.game.worldMap.scrollX) % 1920 - 120)
        {
            this.direction = 1;
            this.state = 4;
        }
        // The action follows the final state and direction, and timer 0 starts the 15-tick wind-up
        // of attacks 4 and 5.
        this.sprite.setAction((state << 1) + this.direction);
        this.timer = 0;
        // recovering blocks re-detection in the stand state until the idle timer passes idleLimit.
        this.recovering = true;
    }
}
