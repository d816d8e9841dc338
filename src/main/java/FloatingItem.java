/**
 * A dropped pickup in the scrolling 1920-pixel world: a coin drawn from the shared
 * world.buttonImages, or an item held in an ActorState. update runs a small state machine on the
 * shared timer. State 1 throws the drop sideways in an arc and lets it fall to a ground line.
 * State 2 keeps it resting, and state 3 floats it upward until it clears alive and item. render
 * turns the world x into a wrapped screen x and draws the coin or the item. Both methods do
 * nothing once alive is false.
 */
public final class FloatingItem {

    public boolean alive;
    public byte state;
    public int x, y;
    /**
     * Only coin drops (type 0) store amount here; item drops pass amount to createItem instead.
     */
    public int coins;
    /**
     * Index into world.buttonImages: 0 while a coin is in the air or rising, 1 once it has landed.
     */
    private int frame;
    public byte holdsItem;
    public int timer;
    /**
     * Stays 0 until the first state-1 update picks 1 (drift right) or -1 (drift left), and is
     * never reset, so the whole throw drifts one way.
     */
    private int direction = 0;
    public ActorState item;
    /**
     * Box relative to (x, y) as {dx, dy, width, height}: an 18-pixel square centred on the
     * position, which render fills and frames for items of category 1..12.
     */
    public static final byte[] hitOffsets = new byte[]{-9, -9, 18, 18};
    private GameCanvas world;

    public FloatingItem(GameCanvas world, int x, int y, int type, int amount, int itemId) {
        this.alive = true;
        this.world = world;
        this.x = x;
        this.y = y;

        // Type 0 is a plain image pickup drawn from the shared button images; any other type
        // builds an ActorState and sets holdsItem.
        if (type == 0) {
            this.coins = amount;
            this.holdsItem = 0;
            this.frame = 0;
        } else {
            // Types below 171 are ordinary items; 236..240 use the itemId argument and get random
            // attributes; every other type keeps its raw value in the item's itemId field.
            if (type < 171) {
                this.item = this.world.createItem(type, amount);
            } else if (type >= 236 && type < 241) {
                // types 236..240: the item itemId with random attributes, lane set to 1..5
                this.item = this.world.createItem(itemId, amount);
                this.world.rollItemAttributes(this.item, GameDraw.randomInt(4), GameDraw.randomInt(2));
                this.item.lane = (byte) (type - 236 + 1);
            } else {
                this.item = new ActorState();
                this.item.itemId = type;
                this.item.count = 1;
                this.item.category = (byte) GameCanvas.getItemCategory(type);
                this.item.subIndex = (byte) GameCanvas.getItemSubIndex(type);

            }

            this.holdsItem = 1;
        }

        this.state = 1;
        this.timer = 0;
    }

    public final void render() {
        if (!this.alive) {
            return;
        }

        int screenX = (this.x - world.worldMap.scrollX);
        int screenY = this.y;
        // The world is a 1920-pixel ring: an item at x 50 seen with scrollX 1800 gives -1750,
        // which wraps to 170 on screen.
        if (screenX < -1680) {
            screenX += 1920;
        }
        if (this.holdsItem == 0) {
            // The image is loaded on first use and cached in the world's shared array, so later
            // coin drops reuse it.
            if (this.world.buttonImages[this.frame] == null) {
                if (this.frame == 0) {
                    this.world.buttonImages[this.frame] = GameDraw.loadImage("UI/w_ui_49");
                } else if (this.frame == 1) {
                    this.world.buttonImages[this.frame] = GameDraw.loadImage("UI/w_ui_2");
                }
            }
            GameDraw.drawImageAlpha(this.world.buttonImages[this.frame], screenX, screenY, 0x21, 0xff);
        } else {
            if (this.item.category > 0 && this.item.category <= 12) {
                GameDraw.fillAlphaRect(0, screenX + hitOffsets[0], screenY + hitOffsets[1], hitOffsets[2], hitOffsets[3], 0xff);
                GameDraw.drawRectFrame(0xffff00, screenX + hitOffsets[0] - 1, screenY + hitOffsets[1] - 1, hitOffsets[2] + 2, hitOffsets[3] + 2, 0xff);
            }
            world.drawItem(this.item, screenX, screenY, 0);
            
        }
    }

    public final void update() {
        if (!this.alive) {
            return;
        }
        switch (this.state) {
            case 1:
                short[] XOffset = new short[]{
                    0, 2, 2, 4, 2, 2, 0
                };
                short[] YOffset = new short[]{
                    -24, -24, -12, 0, 12, 24, 36
                };
                // Over its first seven ticks the arc rises 60 and then drops 72, ending 12 lower,
                // while drifting 12 pixels plus random jitter sideways; after that it falls 36 per
                // tick until it lands.
                if (direction == 0) {
                    direction = (GameDraw.randomInt(100) % 2 == 0) ? 1 : -1;
                }
                if (timer < 7) {
                    if (direction == 1) {
                        x += XOffset[timer] + GameDraw.randomInt(3);
                    } else {
                        x -= XOffset[timer] + GameDraw.randomInt(3);
                    }
                    y += YOffset[timer];
                } else {
                    y += YOffset[6];
                }
                // Item drops (holdsItem 1) rest 9 pixels higher, so the ground line is 246 for them and
                // 255 for coin drops.
                int yy = 0;
                if (this.holdsItem != 0) {
                    yy = 9;
                }
                // timer > 2 lets the throw rise first, so a drop spawned at or below the ground
                // line does not land on its first tick.
                if (this.y >= 255 - yy && timer > 2) {
                    this.y = 255 - yy;
                    this.state = 2;
                    this.timer = 0;
                    if (this.holdsItem == 0) {
                        this.frame = 1;
                    }
                }
                timer++;
                break;

            case 2:
                // Resting keeps timer at 0, so a switch from here to state 3 counts from zero.
                timer = 0;
                break;

            case 3:
                y -= 5;
                if (this.holdsItem == 0 && timer == 0) {
                    this.frame = 0;
                }
                // Counting from timer 0, it rises 5 pixels a tick for eight ticks (40 pixels)
                // before it goes dead.
                if (timer > 6) {
                    this.alive = false;
                    this.item = null;
                    this.state = 0;
                }
                timer++;
        }
    }
}
