/*
 * Places an object at a fixed world x that fills a charge while the hero's box overlaps its box
 * and the player is in state 4. At a charge of 20 it spawns drops and hides itself. type picks the
 * y height, the hit box and the base drop id, and offset shifts the id of the extra drops.
 * update() must run each tick for the charge to grow, while draw() renders the object and, while
 * charge is above 0, a progress bar above the hero. Both methods turn world x into screen x the
 * same way, on a world that loops every 1920 pixels.
 */
import javax.microedition.lcdui.Image;

public final class ChargeMeter
{
    private int type;

    private int offset;
    
    private GameCanvas owner;
    
    private int charge;
    
    private int x, y;

    private boolean visible = true;
 
    /**
     * Hit box for each type, given as x offset, y offset, width and height from the object's
     * screen position; update() indexes this table by type.
     */
    private static byte[][] hitBoxes = {
            new byte[4],
            {-13, -22, 26, 22},
            {-20, -24, 40, 24}
    };

    private Image image;

    public ChargeMeter(GameCanvas owner, int x, int type, int offset, Image tileImage)
    {
        this.owner = owner;
        this.x = x;
        this.type = type;
        this.offset = offset;
        this.image = tileImage;

        // type sets the height: type 1 sits 62 pixels above the screen bottom, and type 2 sits 16
        // pixels higher, at 78.
        if (this.type == 1)
        {
            y = GameDraw.screenHeight - 10 - 52;
        }
        else
        if (this.type == 2)
        {
            y = GameDraw.screenHeight - 10 - 52 - 16;
        }
    }

    public final void draw()
    {
        if (!visible)
        {
            return;
        }

        // Java's % keeps the sign of the dividend, so an object well left of the view gives a
        // negative value, and anything below -1680 is moved one 1920 loop forward. For example, x
        // 100 with scrollX 1800 gives -1700, which becomes 220.
        int x0 = (x - owner.worldMap.scrollX) % 1920;

        if (x0 < -1680)
        {
            x0 += 1920;
        }

        GameDraw.drawImageAlpha(image, x0, y, 33, 255);
        if (charge > 0)
        {
            //draw bar
            GameDraw.fillAlphaRect(3152904, owner.player.heroSprite.getX() - 32, owner.player.heroSprite.getY() - 42 - 19, 65, 10, 255);
            GameDraw.drawRectFrame(14906624, owner.player.heroSprite.getX() - 31, owner.player.heroSprite.getY() - 41 - 19, 63, 8, 255);
            // The fill is charge out of 20 of the 59-pixel width: charge 10 gives 59*10/20 = 29
            // pixels, and full charge gives 59.
            GameDraw.fillAlphaRect(16365127, owner.player.heroSprite.getX() - 29, owner.player.heroSprite.getY() - 39 - 19, 59 * charge / 20, 4, 255);
            GameDraw.fillAlphaRect(16769972, owner.player.heroSprite.getX() - 29, owner.player.heroSprite.getY() - 39 - 19, 59 * charge / 20, 1, 255);
            GameDraw.drawRectFrame(0, owner.player.heroSprite.getX() - 30, owner.player.heroSprite.getY() - 40 - 19, 61, 6, 255);
        }
    }

    public final void update()
    {
        if (!visible)
        {
            return;
        }

        // Any player state other than 4 resets the charge, while leaving the hit box only pauses
        // it.
        if (owner.player.state != 4)
        {
            charge = 0;

            return;
        }

        // At full charge, roll for one, two or three material drops, then dispose. Each level of skill
        // 23 takes 2 off both dice, so 20 and 10 become 18 and 8.
        if (charge == 20)
        {
            if (GameDraw.randomInt(20 - (owner.player.skillLevels[23] << 1)) == 0)
            {
                owner.battleManager.spawnDrop(x, y, type == 1 ? 176 : 171, 1, 0);
                owner.battleManager.spawnDrop(x, y, type == 1 ? 176 : 171, 1, 0);
                // The third drop's item id is the base id shifted by this meter's offset.
                owner.battleManager.spawnDrop(x, y, (type == 1 ? 176 : 171) + offset, 1, 0);
            }
            else
            if (GameDraw.randomInt(10 - (owner.player.skillLevels[23] << 1)) == 0)
            {
                owner.battleManager.spawnDrop(x, y, type == 1 ? 176 : 171, 1, 0);
                owner.battleManager.spawnDrop(x, y, (type == 1 ? 176 : 171) + offset, 1, 0);
            }
            else
            {
                owner.battleManager.spawnDrop(x, y, type == 1 ? 176 : 171, 1, 0);
            }

            dispose();
        }

        int x0 = (x - owner.worldMap.scrollX) % 1920;

        if (x0 < -1680)
        {
            x0 += 1920;
        }

        // The hero's first box, in screen space, is tested against this type's box placed at the
        // wrapped screen x.
        if (!RotatingBlock.overlaps(owner.player.heroSprite.getX() + owner.player.heroSprite.getBoxX(0), owner.player.heroSprite.getY() + owner.player.heroSprite.getBoxY(0), owner.player.heroSprite.getBoxWidth(0), owner.player.heroSprite.getBoxHeight(0), x0 + hitBoxes[type][0], y + hitBoxes[type][1], hitBoxes[type][2], hitBoxes[type][3]))
        {
            return;
        }
        
        charge++;
    }

    public final void dispose()
    {
        // After this, the early returns in draw() and update() keep the nulled image from being
        // used.
        image = null;

        visible = false;
    }
}
