/*
 * Draws an NPC with its name banner and quest marker, and detects when the player touches it.
 * update advances the animation and, in state 0, writes the static focusedNpcId shared by all
 * labels. drawLabel then uses that id to add title and name text above the banner of the focused
 * NPC. Name images and quest images are loaded on first use into owner's arrays and cached there,
 * so NPCs with the same index share one image. The setters choose state 0, 1 or 2 and set the
 * sprite action to state * 2 + direction.
 */
import javax.microedition.lcdui.Image;

/**
 * NPC label overlay that shows a nameplate above an NPC and handles
 * the player proximity interaction.
 *
 * Each NPC has a sprite body (RotatingBlock) and a floating text label.
 * The class tracks whether the player is close enough to interact,
 * draws a name banner for special characters (merchant, blacksmith, etc.),
 * and renders available quest indicators.
 */
public final class NpcLabel
{           
    // UI
    private Image image; 
    /**
     * 0 is idle, 1 is talking and 2 is busy. Only state 0 shows the name banner and tests for
     * player overlap.
     */
    private int state;    
    // rendering / display
    private String npcName;        
    /**
     * Added to state * 2 to select the sprite action.
     */
    public int direction;
    RotatingBlock body;           
    private GameCanvas owner;     
    /**
     * Indexes DialogueScripts.characterNames and selects the banner image and title lines.
     */
    private int npcId;          
    /**
     * Shared by all labels, with -1 for none. update assigns it only while it is -1, so the first
     * overlapping NPC keeps the focus.
     */
    public static int focusedNpcId = -1; 
    /**
     * When false, no banner or name text is drawn even in state 0.
     */
    private boolean showName;      
    /**
     * Set by dispose. drawLabel and update then return at once.
     */
    boolean removed;


    public NpcLabel(String label, int npcIndex, int x, int y, int direction, String spriteDef, String spriteImg,
            Image bgImg, GameCanvas canvas, boolean showName) {
        byte[] bytes = new byte[5];
        bytes[0] = -13;
        bytes[1] = -36;
        bytes[2] = 26;
        bytes[3] = 38;
        // The name is read from characterNames, so npcIndex must be a valid index there.
        npcName = DialogueScripts.characterNames[npcIndex];
        npcId = npcIndex;
        this.direction = direction;
        this.showName = showName;
        body = new Sprite2(spriteDef, spriteImg);
        body.setX(x);
        body.setY(y);
        // The initial action equals state 0's action, 0 * 2 + direction.
        body.setAction(direction);
        image = bgImg;
        owner = canvas;
    }

    // Draws the NPC sprite, name banner (if showName is true), and any
    // active quest indicator balloon.
    public final void drawLabel() {
        if (removed)
            return;

        // World to screen, with the same wrap correction as the monsters. Example: NPC at 50 with
        // scrollX 1800 gives -1750, which becomes 170.
        int drawX = body.getX() - owner.worldMap.scrollX;
        int drawY = body.getY();
        if (drawX < -1680)
            drawX += 1920;
        if (image != null)
            GameDraw.drawImageAlpha(image, drawX, drawY, 3, 255);

        body.draw(drawX, drawY, 255);
        // Quest markers appear only in owner states 4 and 8. checkMatch returns -1 for no quest,
        // otherwise an index that picks and caches the marker image.
        if (owner.state == 4 || owner.state == 8) {
            int questIdx = owner.eventScript.checkMatch(npcId, false);

            if (questIdx != -1) {
                if (owner.cursorImages[questIdx] == null)
                    owner.cursorImages[questIdx] = GameDraw.loadImage((new StringBuffer("Quest/quest_ui_")).append(questIdx).toString());
                GameDraw.drawImageAlpha(owner.cursorImages[questIdx], drawX, drawY - 85, 33, 255); 
            }
        }
  
        // Ids 15, 14, 2, 7, 3 and 22 draw a title line above the name when focused. Ids 8 to 13
        // share banner 8 and ids 23 and 24 share banner 23.
        if (showName && state == 0)
            if (npcId == 15) {
                if (owner.characterImages[15] == null)
                    owner.characterImages[15] = GameDraw.loadImage("NpcName/npcname_15");
                GameDraw.drawImageAlpha(owner.characterImages[15], drawX, body.getBoxTop(0), 33, 255);

                if (npcId == focusedNpcId) {
                    String title = "\u7ade\u6280\u573a"; 
                    // For id 15 both lines are fixed strings instead of the NPC's name. This line
                    // sits one pixel higher than the other titles.
                    GameDraw.drawAlignedText("\u7ade\u6280\u573a", 65280, drawX + 1, (body.getBoxTop(0) - 23) - GameDraw.fontHeight() - 1, 33, 255); 
                    title = "\u7ba1\u7406\u5458"; 
                    GameDraw.drawAlignedText("\u7ba1\u7406\u5458", 65280, drawX + 1, body.getBoxTop(0) - 23, 33, 255); 
                }
            } else if (npcId == 14) {
                if (owner.characterImages[14] == null)
                    owner.characterImages[14] = GameDraw.loadImage("NpcName/npcname_14");
                GameDraw.drawImageAlpha(owner.characterImages[14], drawX, body.getBoxTop(0), 33, 255);
                if (npcId == focusedNpcId) {
                    String title = "\u65c5\u884c\u5546\u4eba"; 
                    GameDraw.drawAlignedText("\u65c5\u884c\u5546\u4eba", 65280, drawX + 1, (body.getBoxTop(0) - 23) - GameDraw.fontHeight(), 33, 255); 
                    title = npcName;
                    GameDraw.drawAlignedText(title, 65280, drawX + 1, body.getBoxTop(0) - 23, 33, 255); 
                }
            } else if (npcId == 2) {
                if (owner.characterImages[2] == null)
                    owner.characterImages[2] = GameDraw.loadImage("NpcName/npcname_2");
                GameDraw.drawImageAlpha(owner.characterImages[2], drawX, body.getBoxTop(0), 33, 255);
                if (npcId == focusedNpcId) {
                    String title = "\u94c1\u5320"; 
                    GameDraw.drawAlignedText("\u94c1\u5320", 65280, drawX, (body.getBoxTop(0) - 23) - GameDraw.fontHeight(), 33, 255); title = npcName;
                    GameDraw.drawAlignedText(title, 65280, drawX, body.getBoxTop(0) - 23, 33, 255); 
                }
            } else if (npcId == 7) {
                if (owner.characterImages[7] == null)
                    owner.characterImages[7] = GameDraw.loadImage("NpcName/npcname_7");
                GameDraw.drawImageAlpha(owner.characterImages[7], drawX, body.getBoxTop(0), 33, 255);
                if (npcId == focusedNpcId) {
                    String title = "\u4fee\u7406\u5546"; 
                    GameDraw.drawAlignedText("\u4fee\u7406\u5546", 65280, drawX + 1, (body.getBoxTop(0) - 23) - GameDraw.fontHeight() - 1, 33, 255); 
                    title = npcName;
                    GameDraw.drawAlignedText(title, 65280, drawX, body.getBoxTop(0) - 23, 33, 255); 
                }
            } else if (npcId == 3) {
                if (owner.characterImages[3] == null)
                    owner.characterImages[3] = GameDraw.loadImage("NpcName/npcname_3");
                GameDraw.drawImageAlpha(owner.characterImages[3], drawX, body.getBoxTop(0), 33, 255);
                if (npcId == focusedNpcId) {
                    String title = "\u6742\u8d27\u5546"; 
                    GameDraw.drawAlignedText("\u6742\u8d27\u5546", 65280, drawX + 1, (body.getBoxTop(0) - 23) - GameDraw.fontHeight(), 33, 255); 
                    title = npcName;
                    GameDraw.drawAlignedText(title, 65280, drawX + 1, body.getBoxTop(0) - 23, 33, 255); 
                }
            } else if (npcId == 22) {
                if (owner.characterImages[22] == null)
                    owner.characterImages[22] = GameDraw.loadImage("NpcName/npcname_22");
                GameDraw.drawImageAlpha(owner.characterImages[22], drawX, body.getBoxTop(0), 33, 255);
                if (npcId == focusedNpcId) {
                    String title = "\u6b66\u5668\u5546"; 
                    GameDraw.drawAlignedText("\u6b66\u5668\u5546", 65280, drawX + 1, (body.getBoxTop(0) - 23) - GameDraw.fontHeight(), 33, 255); 
                    title = npcName;
                    GameDraw.drawAlignedText(title, 65280, drawX, body.getBoxTop(0) - 23, 33, 255); 
                }
            } else if (npcId >= 8 && npcId <= 13) {
                if (owner.characterImages[8] == null)
                    owner.characterImages[8] = GameDraw.loadImage("NpcName/npcname_8");
                GameDraw.drawImageAlpha(owner.characterImages[8], drawX, body.getBoxTop(0), 33, 255);
                if (npcId == focusedNpcId)
                    GameDraw.drawAlignedText(npcName, 65280, drawX, body.getBoxTop(0) - 23, 33, 255);
            } else if (npcId == 23 || npcId == 24) {
                if (owner.characterImages[23] == null)
                    owner.characterImages[23] = GameDraw.loadImage("NpcName/npcname_23");
                GameDraw.drawImageAlpha(owner.characterImages[23], drawX, body.getBoxTop(0), 33, 255);
                if (npcId == focusedNpcId)
                    GameDraw.drawAlignedText(npcName, 65280, drawX, body.getBoxTop(0) - 23, 33, 255);
            } else {
                // Any other id loads its own banner by number, so characterImages must be large
                // enough for that id.
                if (owner.characterImages[npcId] == null)
                    owner.characterImages[npcId] = GameDraw.loadImage((new StringBuffer("NpcName/npcname_")).append(npcId).toString());
                GameDraw.drawImageAlpha(owner.characterImages[npcId], drawX, body.getBoxTop(0), 33, 255);
                if (npcId == focusedNpcId)
                    GameDraw.drawAlignedText(npcName, 65280, drawX + 1, body.getBoxTop(0) - 23, 33, 255);
            }
    }

    /**
     * Per-frame update. Advances the animation and, while idle and no NPC
     * is focused, sets focusedNpcId when the player's box overlaps this NPC.
     */
    public final void update() {
        if (removed)
            return;
        switch (state) {
        case 0:
            body.nextFrame();
            // No focus is taken while the owner is in state 5 or another NPC already holds it.
            if (owner.state != 5 && focusedNpcId == -1) 
            {   
                NpcLabel npcLabel = this;
                // The NPC's 240-wide column. Overlap is only tested when the value returned by
                // getDirectionIndex lies within one column of it.
                int npcColumn = npcLabel.body.getX() / 240;

                if (GameDraw.abs(npcLabel.owner.worldMap.getDirectionIndex() - npcColumn) < 2) {
                    int blockBX = npcLabel.body.getX() + npcLabel.body.getBoxX(0);
                    int blockBY = npcLabel.body.getY() + npcLabel.body.getBoxY(0);
                    int blockBW = npcLabel.body.getBoxWidth(0);
                    int blockBH = npcLabel.body.getBoxHeight(0);
                    // Hero world x is computed the same way as the monsters do, wrapped into 0 to
                    // 1919.
                    int heroX = (npcLabel.owner.worldMap.scrollX + npcLabel.owner.player.heroSprite.getX()) % 1920;
                    int heroY = npcLabel.owner.player.heroSprite.getY();
                    int heroState = npcLabel.owner.player.state;

                    int heroBX, heroBY, heroBW, heroBH;

                    // In player state 11, the swing sprite's first box replaces the hero body box.
                    if (heroState == 11) {
                        heroBX = heroX + npcLabel.owner.player.swingSprite.getBoxX(0);
                        heroBY = heroY + npcLabel.owner.player.swingSprite.getBoxY(0);
                        heroBW = (0 + npcLabel.owner.player.swingSprite.getBoxWidth(0));
                        heroBH = (0 + npcLabel.owner.player.swingSprite.getBoxHeight(0));
                    } else {
                        heroBX = heroX + npcLabel.owner.player.heroSprite.getBoxX(0);
                        heroBY = heroY + npcLabel.owner.player.heroSprite.getBoxY(0);
                        heroBW = (0 + npcLabel.owner.player.heroSprite.getBoxWidth(0));
                        heroBH = (0 + npcLabel.owner.player.heroSprite.getBoxHeight(0));
                    }
                    // Across the wrap seam, the hero box is shifted by one world width. Example:
                    // NPC in column 0 and hero box at 1700 gives -220, so overlap near x 0 is
                    // still found.
                    if (npcColumn == 0) {
                        if (heroBX > 1680)
                            heroBX -= 1920;
                    } else if (npcColumn == 7 && heroBX < 240)
                        heroBX += 1920;

                    if (RotatingBlock.overlaps(heroBX, heroBY, heroBW, heroBH, blockBX, blockBY, blockBW, blockBH))
                        focusedNpcId = npcLabel.npcId;
            }
            }
            break;

        // Talking only animates. State 2 has no case, so a busy NPC neither animates nor takes
        // focus.
        case 1:
            body.nextFrame();
            break;
        }
    }

    /**
     * Sets the NPC to idle state.
     */
    public final void setIdleState() {
        state = 0;
        body.setAction((state << 1) + direction);
    }

    /**
     * Sets the NPC to talk state.
     */
    public final void setTalkState() {
        state = 1;
        body.setAction((state << 1) + direction);
    }

    /**
     * Sets the NPC to busy state.
     */
    public final void setBusyState() {
        state = 2;
        body.setAction((state << 1) + direction);
    }

    /**
     * The sprite's images are released before the reference is dropped, and removed stops later
     * draws and updates.
     */
    public final void dispose() {
        body.releaseImages();
        body = null;
        removed = true;
    }
}
