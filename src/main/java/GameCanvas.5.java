import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Canvas that draws the in-game HUD, item slots and hit effects; the shown code relies on player,
 * input, battleManager and the image arrays being set before any draw call.
 */
public final class GameCanvas extends Canvas implements Runnable {

    private int mode = 0;
    public int state;
    int cooldown2 = 450;
    public static int mode2;

    MenuScreen hud;
    TutorialPanel battle;
    Hero player;
    WorldMap battleManager;
    BattleManager shop;
    Audio input;
    public Image[] images;
    long lastTime;
    long lastTime2;
    int counter;

    Image background, backgroundImage;
    
    private Image[] uiImages;  // UI sprite images
    
    private Image[] iconImages;
    Image[] itemImages = new Image[277];
    private int displayEnergy;
    private int displayHp;
    private int hpDelayFrames;
    // Border, inner border and fill colors of an item slot, indexed by the item's mode
    private int[][] barColors = {{0x171616, 0x171616, 0x171616}, {0x95B032, 0x314401, 0x101D00},
            {0x5597D7, 0x0D2B52, 0x061334}, {0xC95D77, 0x4B121C, 0x1E0606}, {0x9E35CD, 0x2A0F3C, 0x140619},
            {0xFFC000, 0x583F00, 0x130300}};
    Image cursorImage;
    private byte[] buffer;
    short[][] map;
    private Image[] buffIcons;
    Image[] effectImages, characterImages, buttonImages;
    Image[] extraIcons;
    int imageIndex;
    int rowIndex;
    public int targetIndex;

    /**
     * Maps an item type to a level: each block of 15 types repeats a 7-level step every 10
     * entries, so type 12 gives (11 % 10) * 7 + 1 = 8. Types 146-160 always give 47, and 0 or
     * anything from 171 up gives 0.
     */
    static int getIconIndex(int type) {
        if (type > 0 && type < 16) return (type - 1) % 10 * 7 + 1;
        if (type >= 16 && type < 31) return (type - 16) % 10 * 7 + 1;
        if (type >= 31 && type < 46) return (type - 31) % 10 * 7 + 1;
        if (type >= 46 && type < 61) return (type - 46) % 10 * 7 + 1;
        if (type >= 61 && type < 76) return (type - 61) % 10 * 7 + 1;
        if (type >= 76 && type < 91) return (type - 76) % 10 * 7 + 1;
        if (type >= 91 && type < 101) return (type - 91) % 10 * 7 + 1;
        if (type >= 101 && type < 116) return (type - 101) % 10 * 7 + 1;
        if (type >= 116 && type < 131) return (type - 116) % 10 * 7 + 3;
        if (type >= 131 && type < 146) return (type - 131) % 10 * 7 + 3;
        if (type >= 146 && type < 161) return 47;
        if (type >= 161 && type < 171) return (type - 161) % 10 * 7 + 5;
        return 0;
    }

    public final void drawHud() {
        GameDraw.drawImageAlpha(uiImages[2], 0, GameDraw.screenHeight, 36, 255);
        GameDraw.drawRotatedImage(uiImages[2], GameDraw.screenWidth, GameDraw.screenHeight, 2, 40, 255);

        // In state 8 neither mode nor displayEnergy is updated, so the gauge stays frozen at its
        // last values.
        if (state != 8) {
            // cooldown2 is capped at 450 and split into tiers at 100, 250 and 450; mode picks the
            // tier sprites drawn further down.
            if (cooldown2 >= 450) {
                mode = 3;
                cooldown2 = 450;
            } else if (cooldown2 >= 250) {
                mode = 2;
            } else if (cooldown2 >= 100) {
                mode = 1;
            } else {
                mode = 0;
            }

            // displayEnergy chases cooldown2. A drop of 450 or more skips 250 at once and a drop
            // of 250 or more skips 100, then it falls 4 per frame. A rise is copied straight
            // across.
            if (displayEnergy != cooldown2) {
                if (displayEnergy - cooldown2 >= 450) {
                    displayEnergy -= 250;
                } else if (displayEnergy - cooldown2 >= 250) {
                    displayEnergy -= 100;
                }
                if (cooldown2 < displayEnergy) {
                    displayEnergy -= 4;
                } else if (cooldown2 > displayEnergy) {
                    displayEnergy = cooldown2;
                }
            }
        }

        // The white trail is capped at the first 100 units, which fill the whole 150-pixel bar.
        GameDraw.fillAlphaRect(0xFFFFFF, 45, GameDraw.screenHeight - 16, (displayEnergy < 100 ? displayEnergy : 100) * 150 / 100, 4, 255);

        if (cooldown2 < 250) {
            GameDraw.fillAlphaRect(0xFFD91F, 45, GameDraw.screenHeight - 16, (cooldown2 > 100 ? 100 : cooldown2) * 150 / 100, 4, 255);
            GameDraw.fillAlphaRect(0xFFE460, 45, GameDraw.screenHeight - 14, (cooldown2 > 100 ? 100 : cooldown2) * 150 / 100, 1, 255);
            GameDraw.fillAlphaRect(0xFFF8D9, 45, GameDraw.screenHeight - 15, (cooldown2 > 100 ? 100 : cooldown2) * 150 / 100, 1, 255);
        }
        if (cooldown2 >= 100) {
            int energy;
            // Each tier covers the full 150 pixels over its own range: 0-100 yellow, 100-250 blue
            // and 250-450 red. Later tiers are drawn over earlier ones. For example cooldown2 =
            // 175 gives a blue width of 75 * 150 / 150 = 75.
            GameDraw.fillAlphaRect(0x1F44FF, 45, GameDraw.screenHeight - 16, ((energy = cooldown2 > 250 ? 200 : cooldown2 - 100) * 150 / (cooldown2 > 250 ? 200 : 150)), 4, 255);
            GameDraw.fillAlphaRect(0x607AFF, 45, GameDraw.screenHeight - 14, (energy * 150 / (cooldown2 > 250 ? 200 : 150)), 1, 255);
            GameDraw.fillAlphaRect(0xACBAFF, 45, GameDraw.screenHeight - 15, (energy * 150 / (cooldown2 > 250 ? 200 : 150)), 1, 255);
        }
        if (cooldown2 >= 250) {
            int energy2;
            GameDraw.fillAlphaRect(0xFF0000, 45, GameDraw.screenHeight - 16, ((energy2 = cooldown2 - 250) * 150 / 200), 4, 255);
            GameDraw.fillAlphaRect(0xFF4A00, 45, GameDraw.screenHeight - 14, (energy2 * 150 / 200), 1, 255);
            GameDraw.fillAlphaRect(0xFF8700, 45, GameDraw.screenHeight - 15, (energy2 * 150 / 200), 1, 255);
        }

        GameDraw.drawImageAlpha(uiImages[3], GameDraw.spareC - 12, GameDraw.screenHeight - 40, 20, 255);

        if (mode > 0) {
            GameDraw.drawImageAlpha(uiImages[4 + GameDraw.spareF], GameDraw.spareC - 11, GameDraw.screenHeight - 39, 20, 255);
            GameDraw.drawImageAlpha(uiImages[8 + mode - 1], GameDraw.spareC - 8, GameDraw.screenHeight - 36, 20, 255);
            GameDraw.drawImageAlpha(uiImages[11 + mode - 1], GameDraw.spareC, GameDraw.screenHeight - 28, 3, 255);
            GameDraw.drawImageAlpha(uiImages[14], GameDraw.spareC - 9, GameDraw.screenHeight - 37, 20, 255);
            // spareE % 7 runs a seven-step pulse that adds overlay sprites 1, 2, 3, 2 and 1 at
            // once over steps 1 to 5; steps 0 and 6 add none.
            if (GameDraw.spareE % 7 == 1 || GameDraw.spareE % 7 == 5) {
                GameDraw.drawImageAlpha(uiImages[15 + (mode - 1) * 3], GameDraw.spareC, GameDraw.screenHeight - 28, 3, 255);
            } else if (GameDraw.spareE % 7 == 2 || GameDraw.spareE % 7 == 4) {
                GameDraw.drawImageAlpha(uiImages[15 + (mode - 1) * 3], GameDraw.spareC, GameDraw.screenHeight - 28, 3, 255);
                GameDraw.drawImageAlpha(uiImages[16 + (mode - 1) * 3], GameDraw.spareC, GameDraw.screenHeight - 28, 3, 255);
            } else if (GameDraw.spareE % 7 == 3) {
                GameDraw.drawImageAlpha(uiImages[15 + (mode - 1) * 3], GameDraw.spareC, GameDraw.screenHeight - 28, 3, 255);
                GameDraw.drawImageAlpha(uiImages[16 + (mode - 1) * 3], GameDraw.spareC, GameDraw.screenHeight - 28, 3, 255);
                GameDraw.drawImageAlpha(uiImages[17 + (mode - 1) * 3], GameDraw.spareC, GameDraw.screenHeight - 28, 3, 255);
            }
        }

        GameDraw.drawImageAlpha(uiImages[35], 1, GameDraw.screenHeight - 40, 20, 255);
        GameDraw.drawImageAlpha(uiImages[35], GameDraw.screenWidth - 1, GameDraw.screenHeight - 40, 24, 255);
        if (player.hotkeyIndex != 0) {
            GameDraw.drawImageAlpha(uiImages[30], 1, GameDraw.screenHeight - 33, 20, 255);
            GameDraw.drawImageAlpha(uiImages[30], GameDraw.screenWidth - 16, GameDraw.screenHeight - 33, 24, 255);
        }
        if (player.hotkeyIndex != 1) {
            GameDraw.drawImageAlpha(uiImages[32], 8, GameDraw.screenHeight - 33, 20, 255);
            GameDraw.drawImageAlpha(uiImages[32], GameDraw.screenWidth - 8, GameDraw.screenHeight - 33, 24, 255);
        }
        if (player.hotkeyIndex != 2) {
            GameDraw.drawImageAlpha(uiImages[34], 16, GameDraw.screenHeight - 33, 20, 255);
            GameDraw.drawImageAlpha(uiImages[34], GameDraw.screenWidth - 1, GameDraw.screenHeight - 33, 24, 255);
        }
        GameDraw.drawImageAlpha(uiImages[28], 1, GameDraw.screenHeight - 25, 20, 255);
        GameDraw.drawImageAlpha(uiImages[28], GameDraw.screenWidth - 1, GameDraw.screenHeight - 25, 24, 255);
        if (player.weaponType >= 0) {
            GameDraw.drawImageAlpha(iconImages[player.weaponType], 33, GameDraw.screenHeight - 23, 3, 255);
        }
        if (player.shieldType >= 0) {
            GameDraw.drawImageAlpha(iconImages[player.shieldType + 6], GameDraw.screenWidth - 34, GameDraw.screenHeight - 23, 3, 255);
        }
        if (mode > 0) {
            GameDraw.drawImageAlpha(uiImages[24 + (GameDraw.spareF > 1 ? 1 : 0)], 38, GameDraw.screenHeight - 27, 20, 255);
        } else {
            GameDraw.drawImageAlpha(uiImages[24], 38, GameDraw.screenHeight - 27, 20, 255);
        }
        if (mode > 0) {
            GameDraw.drawImageAlpha(uiImages[26 + (GameDraw.spareF > 1 ? 1 : 0)], GameDraw.screenWidth - 48, GameDraw.screenHeight - 27, 20, 255);
        } else {
            GameDraw.drawImageAlpha(uiImages[26], GameDraw.screenWidth - 48, GameDraw.screenHeight - 27, 20, 255);
        }

        int index2 = 0;
        if (player.stats.netShopEnd1 != 0L) {
            // Remaining time in seconds is the stored end value minus the time since lastTime2.
            // Above 36000 seconds it is shown in hours, and above 999 seconds in minutes, so the
            // number stays at three digits or fewer; the frame icon marks which unit is shown.
            int timeValue = (int) ((player.stats.netShopEnd1 - (System.currentTimeMillis() - lastTime2)) / 1000L);
            int itemId = 0;
            if (timeValue > 36000) {
                timeValue /= 3600;
                itemId = 2;
            } else if (timeValue > 999) {
                timeValue /= 60;
                itemId = 1;
            }
            if (effectImages[0] == null) {
                effectImages[0] = GameDraw.loadImage("NetShop/netshop_0");
            }
            GameDraw.drawImageAlpha(effectImages[0], 2, 36, 20, 255);
            // drawNumber returns the drawn width, which places the unit icon right after the
            // digits.
            int len = drawNumber(2, timeValue, 1, 2, 33, 1, 20, 255);
            if (itemId == 1) {
                drawFrameIcon(len - 1 + 2);
            }
            if (itemId == 2) {
                drawFrameIconSmall(len - 1 + 2);
            }
            index2++;
        }
        if (player.stats.netShopEnd2 != 0L) {
            int timeValue2 = (int) ((player.stats.netShopEnd2 - (System.currentTimeMillis() - lastTime2)) / 1000L);
            int itemId2 = 0;
            if (timeValue2 > 36000) {
                timeValue2 /= 3600;
                itemId2 = 2;
            } else if (timeValue2 > 999) {
                timeValue2 /= 60;
                itemId2 = 1;
            }
            if (effectImages[1] == null) {
                effectImages[1] = GameDraw.loadImage("NetShop/netshop_0");
            }
            // The second timer moves 22 pixels to the right only when the first one was drawn.
            GameDraw.drawImageAlpha(effectImages[1], 2 + index2 * 22, 36, 20, 255);
            int len = drawNumber(2, timeValue2, 1, 2 + index2 * 22, 33, 1, 20, 255);
            if (itemId2 == 1) {
                drawFrameIcon(-1 + index2 * 22 + len + 2);
            }
            if (itemId2 == 2) {
                drawFrameIconSmall(-1 + index2 * 22 + len + 2);
            }
        }
        int index = 0;
        // Buff icons stack from right to left in 20-pixel steps. The timers are divided by 10 for
        // display, and index counts the icons already drawn so none overlap.
        if (player.spareH != 0) {
            if (buffIcons[0] == null) {
                buffIcons[0] = GameDraw.loadImage("BuffIcon/bufficon_0");
            }
            GameDraw.drawImageAlpha(buffIcons[0], GameDraw.screenWidth - 75 + 9, 45, 3, 255);
            drawNumberAlpha(2, player.spareH / 10, 1, GameDraw.screenWidth - 74, 33, 1, 20, 255);
            ++index;
        }
        if (player.stats.extraItemId != 0) {
            // Extra items use the sprites from index 216 on, one per id starting at 1. Each sprite
            // is loaded on first use and kept in itemImages.
            if (itemImages[216 + player.stats.extraItemId - 1] == null) {
                itemImages[216 + player.stats.extraItemId - 1] = GameDraw.loadImage("Item/item_" + (216 + player.stats.extraItemId - 1));
            }
            GameDraw.drawImageAlpha(itemImages[216 + player.stats.extraItemId - 1], GameDraw.screenWidth - 75 - index * 20, 36, 20, 255);
            drawNumberAlpha(2, player.stats.extraItemValue / 10, 1, GameDraw.screenWidth - 74 - index * 20, 33, 1, 20, 255);
            ++index;
        }
        if (player.spareR != 0) {
            if (input.skillIcons[6] == null) {
                input.skillIcons[6] = GameDraw.loadImage("SKILLICON/skill_icon_6");
            }
            GameDraw.drawImageAlpha(input.skillIcons[6], GameDraw.screenWidth - 75 - index * 20, 36, 20, 255);
            drawNumberAlpha(2, player.spareR / 10, 1, GameDraw.screenWidth - 74 - index * 20, 33, 1, 20, 255);
            ++index;
        }
        if (player.buffTimerJ != 0) {
            if (input.skillIcons[19] == null) {
                input.skillIcons[19] = GameDraw.loadImage("SKILLICON/skill_icon_19");
            }
            GameDraw.drawImageAlpha(input.skillIcons[19], GameDraw.screenWidth - 75 - index * 20, 36, 20, 255);
            drawNumberAlpha(2, player.buffTimerJ / 10, 1, GameDraw.screenWidth - 74 - index * 20, 33, 1, 20, 255);
            ++index;
        }
        if (player.buffTimerK != 0) {
            if (input.skillIcons[9] == null) {
                input.skillIcons[9] = GameDraw.loadImage("SKILLICON/skill_icon_9");
            }
            GameDraw.drawImageAlpha(input.skillIcons[9], GameDraw.screenWidth - 75 - index * 20, 36, 20, 255);
            drawNumberAlpha(2, player.buffTimerK / 10, 1, GameDraw.screenWidth - 74 - index * 20, 33, 1, 20, 255);
        }

        drawSkillSlots();

        GameDraw.drawImageAlpha(uiImages[36], 3, GameDraw.screenHeight - 23, 20, 255);
        GameDraw.drawImageAlpha(uiImages[37], GameDraw.screenWidth - 11, GameDraw.screenHeight - 23, 20, 255);

        if (player.hotkeyIndex == 0) {
            GameDraw.drawImageAlpha(uiImages[29], 1, GameDraw.screenHeight - 34, 20, 255);
            GameDraw.drawImageAlpha(uiImages[29], GameDraw.screenWidth - 16, GameDraw.screenHeight - 34, 24, 255);
        }
        if (player.hotkeyIndex == 1) {
            GameDraw.drawImageAlpha(uiImages[31], 8, GameDraw.screenHeight - 34, 20, 255);
            GameDraw.drawImageAlpha(uiImages[31], GameDraw.screenWidth - 8, GameDraw.screenHeight - 34, 24, 255);
        }
        if (player.hotkeyIndex == 2) {
            GameDraw.drawImageAlpha(uiImages[33], 16, GameDraw.screenHeight - 34, 20, 255);
            GameDraw.drawImageAlpha(uiImages[33], GameDraw.screenWidth - 1, GameDraw.screenHeight - 34, 24, 255);
        }

        GameDraw.fillAlphaRect(0xC23800, 29, 8, 150, 5, 255);
        GameDraw.fillAlphaRect(0xE68C67, 29, 8, 150, 1, 255);

        // displayHp trails the real hp. Healing starts catching up at once, but a loss waits until
        // hpDelayFrames passes 3. It then moves a third of the gap per frame, or one point once
        // the gap is under 3, so it always lands exactly on hp.
        if (displayHp != player.stats.hp) {
            if (hpDelayFrames > 3 || player.stats.hp - displayHp > 0) {
                int healthDiff;
                if (GameDraw.abs(healthDiff = player.stats.hp - displayHp) < 3) {
                    displayHp += healthDiff < 0 ? -1 : 1;
                } else {
                    displayHp += (player.stats.hp - displayHp) / 3;
                }
            } else {
                ++hpDelayFrames;
            }
            // While the two values differ, the lower one is drawn as the normal fill and the span
            // up to the higher one is drawn white. Both widths are scaled to 150 pixels, which
            // needs maxHp to be non-zero.
            int filledWidth = GameDraw.min(displayHp, player.stats.hp) * 150 / player.stats.maxHp;
            int emptyWidth = GameDraw.max(displayHp, player.stats.hp) * 150 / player.stats.maxHp - filledWidth;
            GameDraw.fillAlphaRect(0xF9B647, 29, 8, filledWidth, 5, 255);
            GameDraw.fillAlphaRect(0xFFE3B4, 29, 8, filledWidth, 1, 255);
            GameDraw.fillAlphaRect(0xFFFFFF, filledWidth + 29, 8, emptyWidth, 5, 255);
            GameDraw.fillAlphaRect(0xFFFFFF, filledWidth + 29, 8, emptyWidth, 1, 255);
        } else {
            // Resetting the delay here makes each new loss wait its own frames before the bar
            // starts to follow.
            hpDelayFrames = 0;
            int hpWidth = player.stats.hp * 150 / player.stats.maxHp;
            // Integer scaling can round a small but living hp to 0 pixels, so at least one pixel
            // stays visible until hp is truly 0.
            if (hpWidth == 0) {
                if (player.stats.hp != 0) {
                    hpWidth = 1;
                }
            }
            GameDraw.fillAlphaRect(0xF9B647, 29, 8, hpWidth, 5, 255);
            GameDraw.fillAlphaRect(0xFFE3B4, 29, 8, hpWidth, 1, 255);
        }

        GameDraw.drawImageAlpha(uiImages[0], 0, 0, 20, 255);
        drawNumberAlpha(0, player.stats.hp, 1, 113, 18, 1, 8, 255);
        GameDraw.drawImageAlpha(uiImages[1], 123, 18, 24, 255);
        drawNumberAlpha(0, player.stats.maxHp, 1, 123, 18, 1, 4, 255);
        drawNumber(0, player.stats.level, 1, 16, 10, 1, 1, 255);

        // Experience bar is the fraction of the current level's span, first in percent and then
        // scaled to 184 pixels, e.g. 30 of 120 points gives 25% and 46 pixels. The product is done
        // in long, and the result is clamped at 0 in case exp is below the previous threshold.
        int expBar = GameDraw.max(0, (int) ((player.stats.exp - player.expForLevel(player.stats.level - 1)) * 100L / (player.expForLevel(player.stats.level) - player.expForLevel(player.stats.level - 1))) * 184 / 100);
        GameDraw.fillAlphaRect(0x4E9F24, 28, GameDraw.screenHeight - 6, expBar, 3, 255);
        GameDraw.fillAlphaRect(0x8ED968, 28, GameDraw.screenHeight - 6, expBar, 1, 255);
        battleManager.drawMinimap();

        if (player.statsChanged) {
            if (background == null) {
                background = GameDraw.loadImage("UI/w_ui_25");
            }
            GameDraw.drawImageAlpha(background, 2, GameDraw.screenHeight - 48 + (player.statsDirty ? 0 : 10) - 3, 36, 255);
        }
        if (player.statsDirty) {
            if (backgroundImage == null) {
                backgroundImage = GameDraw.loadImage("UI/w_ui_21");
            }
            GameDraw.drawImageAlpha(backgroundImage, 2, GameDraw.screenHeight - 38 - 3, 36, 255);
        }
    }

    /**
     * Advances a four-step hit effect held in effectType[0]. Step 0 picks a random spot near the
     * target, within a quarter of the shape's width and height either way. Step 1 moves the spot
     * sideways and up. Step 2 nudges it and falls through to share step 3's sprite. After step 3
     * the state becomes -1.
     */
    public final void drawAnimation(int targetX, int targetY, RotatingBlock effectData, int direction, byte[] effectType, int[] posX, int[] posY) {
        int w = effectData.getShapeCell(0);
        int h = effectData.rowAt(0);
        int randomX = GameDraw.randomInt(w >> 1) - (w >> 2);
        int randomY = GameDraw.randomInt(h >> 1) - (h >> 2);
        int imgIndex = 0;
        switch (effectType[0]) {
            case 0:
                imgIndex = 0;
                posX[0] = targetX + randomX;
                posY[0] = targetY + (h >> 1) + randomY + effectData.getRow(0);
                break;
            case 1:
                posX[0] += direction != 0 ? -5 : 5;
                posY[0] -= 4;
                imgIndex = 1;
                break;
            case 2:
                posX[0] += direction != 0 ? 1 : -1;
            case 3:
                imgIndex = 2;
                break;
        }
        GameDraw.drawRotatedImage(images[imgIndex], posX[0], posY[0], 0, 3, 255);
        ++effectType[0];
        if (effectType[0] > 3) {
            effectType[0] = -1;
        }
    }

    /**
     * Level needed to use an item. The state picks the offset in the 7-level step, and facing
     * picks the step; states 9 to 11 count from facing 1. Any other state needs level 0.
     */
    static int getRequiredLevel(ActorState item) {
        if (item.state > 0 && item.state <= 8) return item.facing * 7 + 1;
        if (item.state == 9) return (item.facing - 1) * 7 + 3;
        if (item.state == 11) return (item.facing - 1) * 7 + 3;
        if (item.state == 10) return (item.facing - 1) * 7 + 5;
        if (item.state == 12) return item.facing * 7 + 5;
        return 0;
    }

    final void drawItem(ActorState item, int x, int y, int showMark) {
        // A non-zero lane means a special sprite from index 236 on. It is drawn alone, with no
        // frame, markers or level tint.
        if (item.lane != 0) {
            if (itemImages[236 + item.lane - 1] == null) {
                itemImages[236 + item.lane - 1] = GameDraw.loadImage("Item/item_" + (236 + item.lane - 1));
            }
            GameDraw.drawImageAlpha(itemImages[236 + item.lane - 1], x, y, 3, 255);
            return;
        }
        // barColors is indexed by mode, so mode must lie between 0 and 5; mode 0 draws no frame.
        if (item.state > 0 && item.state <= 12 && item.mode != 0) {
            GameDraw.drawRectFrame(barColors[item.mode][0], x - 8, y - 8, 16, 16, 255);
            GameDraw.drawRectFrame(barColors[item.mode][1], x - 7, y - 7, 14, 14, 255);
            GameDraw.fillAlphaRect(barColors[item.mode][2], x - 6, y - 6, 12, 12, 255);
        }
        // Within each block of 15 item types the first 10 keep their sprite, the rest use every other one
        int iconIdx = item.time;
        // Within each block of 15 types, offsets 10 to 14 become odd slots 1, 3, 5, 7 and 9, so
        // type 12 (offset 11) uses sprite 4. Types 91 to 100 and those outside every block keep
        // their own value as the sprite index.
        if (item.time > 0 && item.time < 16) {
            if ((iconIdx = item.time - 1) >= 10) {
                iconIdx = (iconIdx - 10 << 1) + 1;
            }
            iconIdx++;
        } else if (item.time >= 16 && item.time < 31) {
            if ((iconIdx = item.time - 16) >= 10) {
                iconIdx = (iconIdx - 10 << 1) + 1;
            }
            iconIdx += 16;
        } else if (item.time >= 31 && item.time < 46) {
            if ((iconIdx = item.time - 31) >= 10) {
                iconIdx = (iconIdx - 10 << 1) + 1;
            }
            iconIdx += 31;
        } else if (item.time >= 46 && item.time < 61) {
            if ((iconIdx = item.time - 46) >= 10) {
                iconIdx = (iconIdx - 10 << 1) + 1;
            }
            iconIdx += 46;
        } else if (item.time >= 61 && item.time < 76) {
            if ((iconIdx = item.time - 61) >= 10) {
                iconIdx = (iconIdx - 10 << 1) + 1;
            }
            iconIdx += 61;
        } else if (item.time >= 76 && item.time < 91) {
            if ((iconIdx = item.time - 76) >= 10) {
                iconIdx = (iconIdx - 10 << 1) + 1;
            }
            iconIdx += 76;
        } else if (item.time >= 101 && item.time < 116) {
            if ((iconIdx = item.time - 101) >= 10) {
                iconIdx = (iconIdx - 10 << 1) + 1;
            }
            iconIdx += 101;
        } else if (item.time >= 116 && item.time < 131) {
            if ((iconIdx = item.time - 116) >= 10) {
                iconIdx = (iconIdx - 10 << 1) + 1;
            }
            iconIdx += 116;
        } else if (item.time >= 131 && item.time < 146) {
            if ((iconIdx = item.time - 131) >= 10) {
                iconIdx = (iconIdx - 10 << 1) + 1;
            }
            iconIdx += 131;
        } else if (item.time >= 146 && item.time < 161) {
            if ((iconIdx = item.time - 146) >= 10) {
                iconIdx = (iconIdx - 10 << 1) + 1;
            }
            iconIdx += 146;
        }
        if (itemImages[iconIdx] == null) {
            itemImages[iconIdx] = GameDraw.loadImage("Item/item_" + iconIdx);
        }
        GameDraw.drawImageAlpha(itemImages[iconIdx], x, y, 3, 255);
        if (item.state > 0 && item.state <= 12) {
            // Each flag that is not -1 shows a small square, green for 0 and red for anything
            // else.
            if (item.flags[0] != -1) {
                GameDraw.fillAlphaRect(0x000000, x - 9, y + 4, 5, 5, 255);
                if (item.flags[0] == 0) {
                    GameDraw.fillAlphaRect(0x20AF20, x - 8, y + 5, 3, 3, 255);
                } else {
                    GameDraw.fillAlphaRect(0xAF2020, x - 8, y + 5, 3, 3, 255);
                }
            }
            if (item.flags[1] != -1) {
                GameDraw.fillAlphaRect(0x000000, x - 9 + 5, y + 4, 5, 5, 255);
                if (item.flags[1] == 0) {
                    GameDraw.fillAlphaRect(0x20AF20, x - 8 + 5, y + 5, 3, 3, 255);
                } else {
                    GameDraw.fillAlphaRect(0xAF2020, x - 8 + 5, y + 5, 3, 3, 255);
                }
            }
            if (item.energy != 0) {
                drawNumberAlpha(2, item.energy, 1, x + 9, y + 2, 1, 24, 255);
            }
        }
        // A small white glyph drawn in the top-right corner.
        if (showMark != 0) {
            GameDraw.fillAlphaRect(0x000000, x + 4, y - 9, 5, 7, 255);
            GameDraw.drawVLine(0xFFFFFF, x + 5, y - 8, y - 4, 255);
            GameDraw.drawHLine(0xFFFFFF, x + 5, x + 7, y - 8, 255);
            GameDraw.drawHLine(0xFFFFFF, x + 5, x + 7, y - 6, 255);
            GameDraw.drawHLine(0xFFFFFF, x + 5, x + 7, y - 4, 255);
        }
        // A translucent red cover marks items whose required level is above the player's level.
        if (player.stats.level < getRequiredLevel(item)) {
            GameDraw.fillAlphaRect(0xFF0000, x - 9, y - 9, 18, 18, 64);
        }
    }

    final void drawStatus() {
        computeStats(player.slotA, player.potion, player.slotB, player.slotC, player.slotD, player.slotE, player.stats);
    }
}
