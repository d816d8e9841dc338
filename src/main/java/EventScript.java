/*
 * Runs the scripted story scenes and keeps the quest records. checkMatch turns an npc number and
 * the states of that npc's quests into a result, and with apply true it passes a scene id through
 * maybeApply to loadStage. loadStage builds the scene, records eventId, sets context.state to 5
 * and clears the phase counters. On each frame processEvent advances the event chosen by eventId
 * and update draws it, with four black frames after every load and a second black countdown,
 * exitTimer, that gives control back with context.state 4. Quests are Cells built by initTasks
 * from questTable and pass through states -1 (never offered), 0 (offered), 1 (accepted, holding an
 * activeQuests slot), 2 (ready) and 3 (handed in, paid and removed from its slot); type-0 quests
 * skip from accept straight to 2, and type-1 quests reach 2 through advanceProgress. initTasks
 * must run before any quest call, because quests starts out null.
 */
import javax.microedition.lcdui.Image;

/**
 * Scripted event engine. Draws the scene for the current event and handles
 * the screen fades between event steps.
 *
 * Per-frame script runner for scripted story events. Each event is one case of processEvent and is
 * driven by eventState, a sub-phase counter, and stateOffset, a frame counter inside the current
 * phase. dialogueStep is the handshake with the dialogue code, and questPopup and popupQuest show
 * the quest popup.
 *
 * Sets up one scripted scene per event id. It places the player and camera, creates the NPCs
 * (npcs) and the scene's monsters (monsters), and then hands control to context.state 5.
 */
public final class EventScript {
    /**
     * The owning canvas, and the only path to the player, world map, battle manager, dialogue ui,
     * loading panel and the ten-entry activeQuests array. Each scripted move, draw and state
     * change goes through it, and advanceProgress even reaches this object's own quests back
     * through context.eventScript.
     */
    GameCanvas context;
    /**
     * Kind of the quest popup shown: 0 none, 1 a quest offered or under way, 2 a quest done. An event
     * sets it, then waits until the player closes the popup (0 again) before finishing that quest step.
     */
    public static byte questPopup;
    /**
     * Index of the quest the popup shows, set along with questPopup; Audio.drawQuestPopup draws that
     * quest's goals.
     */
    public static byte popupQuest;

    /**
     * Phase of the running event, set back to 0 by every loadStage. Its meaning depends on the
     * case. Quest events use small phase numbers. Plain dialogue events such as 101 or 104 add one
     * to it on every frame and open their dialogue when it reaches 10. Some phases do nothing in
     * processEvent, such as phase 1 of event 0, and whatever moves the event out of them lives
     * outside this class, which is why the field is public.
     */
    public int eventState;
    /**
     * Frame counter inside a phase, set back to 0 by loadStage. Some events zero it when they
     * change phase and others keep counting, so a threshold such as 10 or 20 counts from wherever
     * the previous phase left it. For events 10 and 17 processEvent does the counting and update
     * reads it. In events 119, 120 and 140 update counts it itself during its fades.
     */
    public int stateOffset;
    /**
     * Counts the black frames drawn after a scene loads. loadStage sets it to 4 and update draws
     * an opaque fill and takes one off on each call, so every scene opens with four black frames
     * before its tiles show. Every alpha picked inside that branch is 0xff, so the fill is opaque
     * on all four frames.
     */
    private int flashTimer;
    /**
     * Set to 4 each time an event finishes its dialogue. update blacks out the screen while it counts
     * it down, and leaves the event when it reaches 0.
     */
    private int exitTimer;
    // 1 once the current dialogue has been read through, 2 once the event has handled it
    public int dialogueStep;
    /**
     * Forty story flags, which processEvent sets through setStoryFlag: 1 opens a flag's event, quest
     * drop or NPC (read by Hero, GameCanvas, BattleManager and the monsters), 2 marks it done. They
     * are saved with the game, and loadStage never clears them.
     * Holds 40 entries, indices 0 to 39. setStoryFlag and getStoryFlag do no bounds check.
     */
    public int[] storyFlags = new int[40];
    /**
     * NPCs of the current scene. loadStage gives it one to three slots, matching what update and
     * processEvent index for that id, and scene 145 leaves its second slot null. A scene that does
     * not assign it keeps the previous scene's array. releaseNpcs disposes it when an event exits
     * or hands over to a TutorialPanel, and event 119's fade disposes and drops it partway
     * through.
     */
    private NpcLabel[] npcs;
    /**
     * One Cell per questTable row, 44 in all, built by initTasks. The row index is the quest
     * number used by getState, setState, popupQuest, rewardQuest and the activeQuests slots. It
     * stays null until initTasks runs, so every quest call before that would fail.
     */
    Cell[] quests;
    /**
     * Monsters posed for a cutscene. Only scenes 0, 119, 135 and 137 assign it. Event 0 drops it
     * at its tutorial hand-off, and event 119 drops it when the dying animation wraps. releaseNpcs
     * never touches it, so after any other event it keeps the last array until one of those four
     * scenes replaces it.
     */
    private Actor[] monsters;
    /**
     * Opacity passed to each GameDraw.fillAlphaRect call in update. Every branch that sets it
     * writes 0xff, so all the fades here, white and black, are drawn fully opaque and none of them
     * ramps.
     */
    private int alpha = 0xff;
    /**
     * Guards the one-time player reset at the top of most events, so it runs on one frame. Nothing
     * clears it, so of the events one EventScript runs, only the first resets the player.
     */
    private boolean playerPlaced;
    /**
     * Quest definitions indexed by quest number. The first value is the type, 0 to 3. Rows of
     * types 1 and 2 go on with key and target pairs and end in a 0 key; row 18, {2,263,1,264,1,0},
     * asks for key 263 once and key 264 once. Rows of types 0 and 3 are just {type,0}, because
     * initTasks reads past index 0 only for types 1 and 2.
     */
    private int[][] questTable;
    /**
     * Id of the event that processEvent and update run. It starts at -1, which no case matches.
     * Before the first loadStage, processEvent therefore only prints and update draws only its
     * shared overlays and timer fades.
     */
    public int eventId = -1;

    /**
     * The constructor only fills questTable and opens story flag 0, which event 100 completes.
     * quests stays null until initTasks runs, so getState, setState, checkMatch and
     * advanceProgress must not be called on a new instance before that.
     */
    public EventScript(GameCanvas canvas) {
        this.context = canvas;
        // ---- begin data block ----
        questTable  = new int[][] {
        /*0*/        new int[]{0,0},             /*1*/        new int[]{0,0},             /*2*/        new int[]{2,262,10,0},      /*3*/        new int[]{2,250,1,0},      /*4*/        new int[]{2,259,1,0},       /*5*/        new int[]{3,0},        /*6*/        new int[]{0,0},             /*7*/        new int[]{2,260,1,0},      /*8*/        new int[]{2,250,1,0},      /*9*/        new int[]{2,251,1,0},       /*10*/       new int[]{3,0},        /*11*/       new int[]{1,38,1,0},       /*12*/       new int[]{2,252,1,0},      /*13*/       new int[]{3,0},        /*14*/       new int[]{0,0},             /*15*/       new int[]{2,261,1,0},       /*16*/       new int[]{3,0},        /*17*/       new int[]{0,0},             /*18*/       new int[]{2,263,1,264,1,0}, /*19*/       new int[]{3,0},             /*20*/       new int[]{3,0},        /*21*/       new int[]{3,0},             /*22*/       new int[]{2,253,1,0},      /*23*/       new int[]{3,0},             /*24*/       new int[]{2,246,1,0},      /*25*/       new int[]{2,176,5,0},      /*26*/       new int[]{0,0},             /*27*/       new int[]{2,186,10,0},      /*28*/       new int[]{0,0},             /*29*/       new int[]{2,171,5,0},      /*30*/       new int[]{0,0},             /*31*/       new int[]{2,191,1,0},      /*32*/       new int[]{2,191,1,0},      /*33*/       new int[]{0,0},             /*34*/       new int[]{2,181,5,0},      /*35*/       new int[]{0,0},             /*36*/       new int[]{2,216,1,0},      /*37*/       new int[]{0,0},             /*38*/       new int[]{2,172,1,0},      /*39*/       new int[]{1,2,10,3,20,0},  /*40*/       new int[]{1,5,20,6,20,0},  /*41*/       new int[]{1,9,50,0},       /*42*/       new int[]{1,13,20,14,30,0},/*43*/       new int[]{2,231,1,0},
        };
        // ---- end data block ----
        this.storyFlags[0] = 1;
    }

    /**
     * Draws one frame of the current event and also moves some events along. Scene layers come
     * first, in an order picked by eventId; then come the dialogue, message and quest-popup
     * overlays, then the flashTimer fill and the exitTimer fade. The fades for events 10, 17, 119,
     * 120 and 140 change eventState, and exitTimer reaching 0 ends the event.
     */
    public void update() {
        // Every id that processEvent handles has a case here. default is reached only before the
        // first loadStage, when eventId is -1, or for an id outside those ranges, and then only
        // the overlays and fades after the switch are drawn.
        switch (eventId) {
            case 0:
                // Event 0 draws the map and the hero first, then the three NPCs of scene 0, then
                // the monster. Later layers cover earlier ones, so the NPCs and the monster appear
                // over the hero where they overlap.
                context.worldMap.drawTiles();
                context.player.render();
                // When npcs is non-null it has to hold at least as many entries as this case
                // draws. The count varies from case to case between one and three.
                if (npcs != null) {
                    npcs[0].drawLabel();
                    npcs[1].drawLabel();
                    npcs[2].drawLabel();
                }
                if (monsters != null) {
                    // monsters[0] is the JumoEnemy that scene 0 poses by hand. processEvent sets
                    // monsters to null at the tutorial hand-off in phase 4, and from then on this
                    // draw is skipped.
                    monsters[0].draw();
                }
                context.drawHud();
                break;
            case 1: case 14:
                // Scenes 1 and 14 build no NPCs and this case draws no hero. The battle manager,
                // which processEvent updates on every frame of these two events, is rendered over
                // the map and its direction markers instead.
                context.worldMap.drawTiles();
                context.worldMap.drawDirections();
                context.battleManager.render();
                context.drawHud();
                break;
            case 2: case 3: case 4: case 5: case 6: case 8: case 9:
            case 12: case 13: case 16: case 50: case 51: case 52:
            case 53: case 56: case 57: case 60: case 61: case 62:
            case 63: case 64: case 65: case 66: case 67: case 68:
            case 69: case 70: case 71: case 72: case 73: case 74:
            case 100: case 101: case 102: case 103:
            case 108: case 109: case 110:
            case 115: case 117: case 127: case 129: case 130:
            case 138: case 139:
            case 142: case 145:
                // Shared single-NPC layout: map, hero, then npcs[0] over the hero. Each scene in
                // this list that builds NPCs fills slot 0. Scene 145 leaves its second slot null,
                // so only slot 0 can be drawn for all of them.
                context.worldMap.drawTiles();
                context.player.render();
                if (npcs != null) {
                    npcs[0].drawLabel();
                }
                context.drawHud();
                break;
            // These events draw the NPCs before the player, so the player renders over them.
            case 7: case 54: case 55: case 58: case 59: case 146:
                context.worldMap.drawTiles();
                if (npcs != null) {
                    npcs[0].drawLabel();
                    npcs[1].drawLabel();
                }
                context.player.render();
                context.drawHud();
                break;
            case 10: case 17:
                // Events 10 and 17 use the single-NPC layout and add a white full-screen fade
                // while they are in phase 2.
                context.worldMap.drawTiles();
                context.player.render();
                if (npcs != null) {
                    npcs[0].drawLabel();
                }
                context.drawHud();
                // Unlike cases 119, 120 and 140, this branch never increments stateOffset. The step to
                // phase 3 happens only when something else moves stateOffset to exactly 6; otherwise
                // the white overlay stays drawn every frame while phase is 2.
                if (this.eventState == 2) {
                    // processEvent's phase 2 for events 10 and 17 does nothing but add one to
                    // stateOffset each frame, starting from 0 because their earlier phases leave
                    // it alone. The fade therefore lasts from the frame phase 2 begins until
                    // update sees stateOffset equal to 6.
                    if (this.stateOffset < 2)
                        this.alpha = 0xff;
                    else if (this.stateOffset < 4)
                        this.alpha = 0xff;
                    else if (this.stateOffset < 6)
                        this.alpha = 0xff;
                    else if (this.stateOffset == 6) {
                        this.alpha = 0xff;
                        // Moving to phase 3 goes together with raising Audio.keyLatch, the same
                        // pair processEvent sets whenever a scripted shot ends and the event next
                        // waits for dialogueStep 1.
                        this.eventState = 3;
                        Audio.keyLatch = true;
                    }
                    // Color 0xffffff makes this a white full-screen fill, unlike the black fills
                    // of events 120 and 140 and of the two timers below. It is drawn after the
                    // HUD, so it covers everything in the scene.
                    GameDraw.fillAlphaRect(0xffffff, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, this.alpha);
                }
                break;
            case 11:
                // Scene 11 builds three NPCs, the Kre sprite and two soldiers, and this event
                // draws them before the hero so the hero renders over them.
                context.worldMap.drawTiles();
                if (npcs != null) {
                    npcs[0].drawLabel();
                    npcs[1].drawLabel();
                    npcs[2].drawLabel();
                }
                context.player.render();
                context.drawHud();
                break;
            case 15:
                // Event 15 combines the battle-manager scene of events 1 and 14 with the one AMD
                // NPC that scene 15 places at x 480. processEvent walks that NPC 120 to the left
                // in phase 2 before offering quest 16.
                context.worldMap.drawTiles();
                context.worldMap.drawDirections();
                context.battleManager.render();
                if (npcs != null) {
                    npcs[0].drawLabel();
                }
                // Event 119's fade runs only in phase 3 and bumps stateOffset on every frame it draws.
                // At stateOffset 3 it disposes npcs[0] and sets npcs to null, so the checks above
                // skip the NPCs from then on.
                context.drawHud();
                break;
            case 104: case 105: case 106: case 107:
            case 111: case 112: case 113: case 114:
            case 118: case 121: case 122: case 123: case 125:
            case 131: case 132: case 133: case 134:
            case 143: case 144:
                // Most of these are re-place scenes, which keep the previous scene's npcs array.
                // This layout draws no labels, so leftover NPCs stay invisible during these
                // events, and none of their processEvent cases updates them either.
                context.worldMap.drawTiles();
                context.player.render();
                context.drawHud();
                break;
            case 116: case 126:
                // Scenes 116 and 126 each build exactly three NPCs, so the three draws below
                // match. They come before the hero, so the hero stays in front.
                context.worldMap.drawTiles();
                if (npcs != null) {
                    npcs[0].drawLabel();
                    npcs[1].drawLabel();
                    npcs[2].drawLabel();
                }
                context.player.render();
                context.drawHud();
                break;
            case 119:
                // Event 119 layers the map, the scene's one NPC, the monster and then the hero.
                // processEvent nulls monsters once the dying animation wraps to frame 0, and the
                // phase-3 fade below disposes the NPC, so both checks end up skipping their draws.
                context.worldMap.drawTiles();
                if (npcs != null) {
                    npcs[0].drawLabel();
                }
                if (monsters != null) {
                    monsters[0].draw();
                }
                context.player.render();
                context.drawHud();
                if (this.eventState == 3) {
                    // Phase 3 is counted here. processEvent's phases 0 to 2 for event 119 never
                    // touch stateOffset, so it is still at loadStage's 0 when the phase starts.
                    // The white fill is then drawn for stateOffset 0 to 6, seven frames: the NPC
                    // is released on the fourth and phase 4 is set on the seventh.
                    if (this.stateOffset < 2)
                        this.alpha = 0xff;
                    else if (this.stateOffset < 4) {
                        if (this.stateOffset == 3) {
                            // This dereferences npcs without a null check. It relies on the npcs
                            // array still being set when stateOffset first reaches 3 in phase 3, which
                            // happens only once, because stateOffset keeps rising after it.
                            npcs[0].dispose();
                            npcs = null;
                        }
                        this.alpha = 0xff;
                    } else if (this.stateOffset < 6)
                        this.alpha = 0xff;
                    else if (this.stateOffset == 6) {
                        this.alpha = 0xff;
                        this.eventState = 4;
                        Audio.keyLatch = true;
                    }
                    // The white fill is drawn after the hero and the HUD, so the NPC's disposal on
                    // the fourth frame happens while it is hidden.
                    GameDraw.fillAlphaRect(0xffffff, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, this.alpha);
                    this.stateOffset++;
                }
                break;
            case 120:
                // Event 120 uses the single-NPC layout and adds a black fade while it is in phase
                // 2.
                context.worldMap.drawTiles();
                context.player.render();
                if (npcs != null) {
                    npcs[0].drawLabel();
                }
                context.drawHud();
                // Phase 2 is counted here as well. processEvent zeroed stateOffset when it left
                // phase 0, and its phases 1 and 2 are empty, so unless something else changes it
                // the black fill covers stateOffset 0 to 8, nine frames, and phase 3 begins on the
                // ninth.
                if (this.eventState == 2) {
                    // In case 120, stateOffset goes up after the checks. So the frame where stateOffset is
                    // 8 changes the player frame and the phase, and the fill is still drawn that
                    // frame with the last alpha.
                    if (this.stateOffset < 4)
                        this.alpha = 0xff;
                    else if (this.stateOffset < 6)
                        this.alpha = 0xff;
                    else if (this.stateOffset < 8)
                        this.alpha = 0xff;
                    else if (this.stateOffset == 8) {
                        // Frame 60 of the hero sprite is set while the screen is still black.
                        // processEvent's phase 3 then waits only for dialogueStep 1 to finish the
                        // event and clear the battle manager's effects.
                        context.player.heroSprite.setFrame((byte) 60);
                        this.eventState = 3;
                        Audio.keyLatch = true;
                    }
                    this.stateOffset++;
                    GameDraw.fillAlphaRect(0, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, this.alpha);
                }
                break;
            case 124:
                // Scene 124 builds two NPCs, PDS and a soldier, and this event draws both before
                // the hero.
                context.worldMap.drawTiles();
                if (npcs != null) {
                    npcs[0].drawLabel();
                    npcs[1].drawLabel();
                }
                context.player.render();
                context.drawHud();
                break;
            case 128:
                // Event 128 draws no hero. Scene 128 neither resets nor moves the player, and
                // processEvent updates only npcs[0] for this event, so only the map, the NPC and
                // the HUD appear.
                context.worldMap.drawTiles();
                if (npcs != null) {
                    npcs[0].drawLabel();
                }
                context.drawHud();
                break;
            case 135:
                // Scene 135 fills all three monster slots, so once monsters is non-null the three
                // draws need no per-slot check. They come after the NPC and before the hero.
                context.worldMap.drawTiles();
                if (npcs != null) {
                    npcs[0].drawLabel();
                }
                if (monsters != null) {
                    monsters[0].draw();
                    monsters[1].draw();
                    monsters[2].draw();
                }
                context.player.render();
                context.drawHud();
                break;
            case 136:
                context.worldMap.drawTiles();
                if (npcs != null) {
                    npcs[0].drawLabel();
                }
                context.player.render();
                context.drawHud();
                break;
            case 137:
                // Scene 137 allocates three monster slots but fills only the first, which is why
                // only monsters[0] is drawn here.
                context.worldMap.drawTiles();
                if (npcs != null) {
                    npcs[0].drawLabel();
                }
                if (monsters != null) {
                    monsters[0].draw();
                }
                context.player.render();
                context.drawHud();
                break;
            case 140:
                // Event 140 is the only case that draws the battle manager's own NPC list as well
                // as the three NPCs of its scene.
                context.worldMap.drawTiles();
                // Every battle-manager entry is drawn before the player, so they layer beneath the player
                // and the NPCs.
                for (int i2 = 0; i2 < context.battleManager.npcs.length; i2++)
                    context.battleManager.npcs[i2].drawLabel();
                context.player.render();
                if (npcs != null) {
                    npcs[0].drawLabel();
                    npcs[1].drawLabel();
                    npcs[2].drawLabel();
                }
                context.drawHud();
                // Phase 4 is counted in this block, because processEvent leaves phases 3 and 4 of
                // event 140 empty. Each frame here adds one to stateOffset before the black fill
                // is drawn over the whole scene.
                if (this.eventState == 4) {
                    if (this.stateOffset < 4)
                        this.alpha = 0xff;
                    else if (this.stateOffset < 6)
                        this.alpha = 0xff;
                    else if (this.stateOffset < 8)
                        this.alpha = 0xff;
                    else if (this.stateOffset == 8) {
                        // Both NPCs are shifted up by 200 on the one frame where stateOffset is 8.
                        // This needs npcs[0] and npcs[1] to be non-null here, because this block
                        // has no null check.
                        npcs[0].body.move(0, -200);
                        npcs[1].body.move(0, -200);
                        this.eventState = 5;
                        Audio.keyLatch = true;
                    }
                    this.stateOffset++;
                    GameDraw.fillAlphaRect(0, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, this.alpha);
                }
                break;
            case 141:
                // Scene 141 builds two NPCs, PDS and Ld, and this event draws both before the
                // hero.
                context.worldMap.drawTiles();
                if (npcs != null) {
                    npcs[0].drawLabel();
                    npcs[1].drawLabel();
                }
                context.player.render();
                context.drawHud();
                break;
            default:
                break;
        }
        // Setting Audio.keyLatch at a phase change opens the input when its state is 0. Because
        // the flag is not cleared here, the same check runs again on later frames.
        if (context.ui.state == 0 && Audio.keyLatch)
            context.ui.drawDialogue();
        // A message queued through ui.showMessage, as event 54 does when quest 27 is accepted, is
        // drawn on each frame while messageTimer is nonzero. Nothing in this class counts that
        // timer down.
        if (context.ui.messageTimer != 0)
            context.ui.drawMessage();
        // Whenever questPopup is not zero, the popup of quest popupQuest is drawn over the scene once
        // per frame.
        if (questPopup != 0)
            context.ui.drawQuestPopup(popupQuest, questPopup);
        // black screen while the flash timer runs
        if (flashTimer > 0) {
            // Because the decrement comes after the fill, the 4 set by loadStage gives exactly
            // four black frames, this one included, before the scene shows.
            this.alpha = 0xff;
            if (this.exitTimer == 3) {
                this.alpha = 0xff;
            } else if (this.exitTimer == 1)
                this.alpha = 0xff;
            else if (this.exitTimer == 2)
                this.alpha = 0xff;
            GameDraw.fillAlphaRect(0, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, this.alpha);
            if (flashTimer > 0)
                flashTimer--;
        }
        // black screen until the countdown ends, then leave the event
        if (exitTimer > 0) {
            // This fill comes after the flash fill and every overlay above, so on the last frames
            // of an event the dialogue, any message and any open quest popup are all covered.
            this.alpha = 0xff;
            if (this.exitTimer == 3) {
                this.alpha = 0xff;
            } else if (this.exitTimer == 1)
                this.alpha = 0xff;
            else if (this.exitTimer == 2)
                this.alpha = 0xff;
            GameDraw.fillAlphaRect(0, 0, 0, GameDraw.screenWidth, GameDraw.screenHeight, this.alpha);
            // exitTimer 4 gives four black frames: 4 to 3, 3 to 2, 2 to 1, and on the fourth 1 to
            // 0, which runs the exit block below in the same call.
            if (this.exitTimer > 0)
                exitTimer--;
            // Leaving the event happens only on the frame where exitTimer falls from 1 to 0. It
            // sets context.state to 4, releases the event's NPCs, hands the camera back to the
            // player, and clears the NPC focus.
            if (exitTimer == 0) {
                // Handing back state 4 replaces the 5 that loadStage set. eventId is not reset, so
                // it still names the finished event, with its dialogueStep of 2, until the next
                // loadStage.
                context.state = 4;
                releaseNpcs();
                // Scenes turn cameraFollow off when they pin a fixed scrollX, so the exit turns it
                // back on for normal play.
                context.player.cameraFollow = true;
                NpcLabel.focusedNpcId = -1;
            }
        }
    }

    /** Runs one frame of the scripted event selected by eventId. */
    public final void processEvent() {
        // Prints the current event id on every call, for every event, including the -1 before the
        // first load.
        System.out.println(new StringBuffer("EventID====").append(eventId).toString());
        // Most quest events run the same script: hand in the previous quest once it is ready and
        // no popup is open, play a dialogue, then offer the next quest and set exitTimer to 4.
        // Plain dialogue events instead count eventState up each frame, open their dialogue at 10
        // and finish on dialogueStep 1. Cutscene events add timed walks, pans and shakes driven by
        // stateOffset.
        switch (eventId) {
            case 0:
                if (eventState == 0) {
                    // initTasks leaves quest 0 as the only quest in state 0, so event 0 opens its
                    // dialogue on its first frame. Once phase 4 has moved quest 0 on, running
                    // event 0 again does not reopen this dialogue.
                    if (getState(0) == 0) {
                        context.ui.startDialogue(DialogueScripts.dialogueTableN, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                } else if (eventState == 2) {
                    // Phase 2 is one long timed shot, starting from the stateOffset 0 that
                    // loadStage left. Frame 0 turns the hero to facing 1 and stops it, frames 1 to
                    // 34 pan, frame 35 starts the NPCs walking, and frame 70 ends the shot.
                    if (stateOffset == 0) {
                        context.player.facing = 1;
                        context.player.returnToIdle();
                    } else if (stateOffset < 35) {
                        // 34 frames of 10 raise scrollX by 340 while the hero sprite moves 340 the
                        // other way.
                        context.worldMap.scrollX += 10;
                        context.player.heroSprite.move(-10, 0);
                    } else if (stateOffset == 35) {
                        // Frames 35 to 69 are 35 steps. The view pans back 6 per step, 210 in all,
                        // ending at scrollX 310 from scene 0's 180. Each NPC walks 5 left per
                        // step, 175 in all, so the first one goes from x 640 to 465.
                        npcs[0].setTalkState();
                        npcs[1].setTalkState();
                        npcs[2].setTalkState();
                        context.worldMap.scrollX -= 6;
                        context.player.heroSprite.move(6, 0);
                        npcs[0].body.move(-5, 0);
                        npcs[1].body.move(-5, 0);
                        npcs[2].body.move(-5, 0);
                    } else if (stateOffset < 70) {
                        context.worldMap.scrollX -= 6;
                        context.player.heroSprite.move(6, 0);
                        npcs[0].body.move(-5, 0);
                        npcs[1].body.move(-5, 0);
                        npcs[2].body.move(-5, 0);
                    } else if (stateOffset == 70) {
                        // Frame 70 stops the three NPCs, raises the key latch and moves to phase
                        // 3, which waits for dialogueStep 1 before showing quest 0's popup.
                        npcs[0].setIdleState();
                        npcs[1].setIdleState();
                        npcs[2].setIdleState();
                        Audio.keyLatch = true;
                        eventState = 3;
                    }
                    stateOffset++;
                } else if (eventState == 3) {
                    // dialogueStep 1 means the dialogue has been read through. Raising
                    // questPopup with popupQuest 0 shows the popup of quest 0, and the player's closing
                    // it clears questPopup again.
                    if (dialogueStep == 1) {
                        questPopup = 1;
                        popupQuest = 0;
                        eventState = 4;
                    }
                } else if (eventState == 4
                        && questPopup == 0
                        && getState(0) == 0) {
                    // Quest 0 is type 0 in questTable, so setState stores 2 rather than 1. The
                    // quest is ready at once, and checkMatch for npc 4 will then load scene 1 to
                    // hand it in.
                    setState(0, (byte) 1);
                    // addSlot puts quest 0 in the first free activeQuests slot. Event 1 takes it
                    // out again with removeSlot when the quest is handed in.
                    addSlot(0);
                    context.player.cameraFollow = true;
                    // Starts the tutorial battle with the hero at x 240 and the camera at a third
                    // of the screen width. monsters is dropped after releaseNpcs, so later
                    // events must not touch it until it is reassigned.
                    context.loadingPanel = new TutorialPanel(context);
                    context.player.facing = 1;
                    context.loadingPanel.setScrollX(240);
                    context.loadingPanel.setHeroX(GameDraw.screenWidth / 3);
                    // The panel gets its scroll and hero x before enter is called, the order
                    // events 12, 102, 108, 115, 128 and 137 also follow. This event sets no
                    // exitTimer, so it ends without the exit fade.
                    context.loadingPanel.enter(2, 1);
                    releaseNpcs();
                    monsters = null;
                }
                if (eventState != 4) {
                    // Until phase 4's hand-off has run, the hero and the three NPCs are updated
                    // each frame. Once eventState is 4 neither is, and releaseNpcs has already
                    // dropped the NPCs by then.
                    context.player.update();
                    // npcs can be null here, so each event that may run without NPCs checks for
                    // it before updating them.
                    if (npcs != null) {
                        npcs[0].update();
                        npcs[1].update();
                        npcs[2].update();
                    }
                }
                break;
            case 1:
                // First-frame reset to facing 1 at x 40 and y 255. The same guarded reset
                // opens most events; events 104 onward pass the current facing and position
                // instead, so the hero stays where it is.
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Hand-in pattern: waits for the previous quest, here 0, to reach state 2 and
                    // no quest popup to be open. It then awards the quest, marks it 3 and removes
                    // its slot before the next dialogue starts, so the award cannot repeat.
                    if (questPopup == 0 && getState(0) == 2) {
                        // rewardQuest(0) pays 30 gold and 100 experience. State 3 keeps both this
                        // check and checkMatch's npc 4 branch, which test for state 2, from firing
                        // again.
                        rewardQuest(0);
                        setState(0, (byte) 3);
                        removeSlot(0);
                        context.ui.startDialogue(DialogueScripts.dialogueTableO, 0);
                        eventState = 1;
                    }
                } else if (eventState > 0) {
                    // Offer pattern, shared by most events below. When the dialogue is read (step
                    // 1) and quest 1 is still -1, quest 1 moves to 0 and its quest popup is
                    // shown. Once the player closes it, quest 1 moves to 1, gets its slot, and
                    // dialogueStep 2 ends the event.
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(1) == -1) {
                            questPopup = 1;
                            popupQuest = 1;
                            setState(1, (byte) 0);
                        }
                        if (questPopup == 0 && getState(1) == 0) {
                            // Quest 1 is type 0, so this stores state 2 straight away. The test
                            // for state 0 above stays false on later frames, and event 2 can hand
                            // the quest in as soon as checkMatch for npc 1 is called.
                            setState(1, (byte) 1);
                            addSlot(1);
                            // Clears the state of quests 24 and 25. quests must hold at
                            // least 26 entries when this event runs.
                            quests[24].state = 0;
                            // Writing state 0 directly, with no setState and no popup, makes
                            // quests 24 and 25 available. checkMatch then loads scene 50 for npc 2
                            // and scene 52 for npc 6, and those scenes show the popups.
                            quests[25].state = 0;
                            // exitTimer 4 starts update's exit fade. dialogueStep 2 is the value
                            // every offer check here skips, so this branch runs only once.
                            exitTimer = 4;
                            dialogueStep = 2;
                        }
                    }
                    // Unlike most events, event 1 keeps adding one to eventState on every frame
                    // after the hand-in. Its offer checks read only dialogueStep and the quest
                    // states, never the phase number.
                    eventState++;
                }
                context.player.update();
                // The battle manager is advanced every frame in this event, unlike the NPC list.
                context.battleManager.update();
                break;
            case 2:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Hands in quest 1, which event 1 left in state 2. It pays 50 gold and 10
                    // experience, marks the quest 3 and frees its activeQuests slot before the
                    // dialogue starts.
                    if (questPopup == 0 && getState(1) == 2) {
                        rewardQuest(1);
                        setState(1, (byte) 3);
                        removeSlot(1);
                        context.ui.startDialogue(DialogueScripts.dialogueTableP, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(2) == -1) {
                            questPopup = 1;
                            popupQuest = 2;
                            setState(2, (byte) 0);
                        }
                        if (questPopup == 0 && getState(2) == 0) {
                            // Quest 2 is type 2, with key 262 and target 10. advanceProgress
                            // counts only type-1 cells, so its move from 1 to 2 is made outside
                            // this class, after which checkMatch for npc 1 loads scene 3.
                            setState(2, (byte) 1);
                            addSlot(2);
                            exitTimer = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                // Phase 2 is the finished state. From then on neither the hero nor the NPC is
                // updated while the exit fade runs.
                if (eventState != 2) {
                    context.player.update();
                    if (npcs != null) {
                        npcs[0].update();
                    }
                }
                break;
            case 3:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Hands in quest 2 for 100 gold and 100 experience once it is ready and no
                    // popup is open.
                    if (questPopup == 0 && getState(2) == 2) {
                        rewardQuest(2);
                        setState(2, (byte) 3);
                        removeSlot(2);
                        context.ui.startDialogue(DialogueScripts.dialogueTableQ, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(3) == -1) {
                            questPopup = 1;
                            popupQuest = 3;
                            setState(3, (byte) 0);
                        }
                        if (questPopup == 0 && getState(3) == 0) {
                            setState(3, (byte) 1);
                            addSlot(3);
                            // Besides offering quest 3, this sets story flags 2 and 4–7 to 1,
                            // which events 103–107 later move to 2 as each is completed.
                            setStoryFlag(2, 1);
                            setStoryFlag(4, 1);
                            setStoryFlag(5, 1);
                            setStoryFlag(6, 1);
                            setStoryFlag(7, 1);
                            dialogueStep = 2;
                            eventState = 2;
                            // loadStage switches straight to scene 102 within this frame. eventId
                            // becomes 102 and eventState, stateOffset and dialogueStep go back to
                            // 0. exitTimer is never set, so this event ends without the exit fade
                            // and the new scene opens with flashTimer's four black frames.
                            loadStage(102);
                        }
                    }
                }
                // After that chained load eventState is 0 again, so this check passes and updates
                // the hero and scene 102's first NPC on the same frame.
                if (eventState != 2) {
                    context.player.update();
                    if (npcs != null) {
                        npcs[0].update();
                    }
                }
                break;
            case 4:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    if (questPopup == 0 && getState(3) == 2) {
                        // Hands in quest 3 for 300 gold and 500 experience, the largest reward
                        // among the first four quests.
                        rewardQuest(3);
                        setState(3, (byte) 3);
                        removeSlot(3);
                        context.ui.startDialogue(DialogueScripts.dialogueScript1, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(8) == -1) {
                            questPopup = 1;
                            popupQuest = 8;
                            setState(8, (byte) 0);
                        }
                        if (questPopup == 0 && getState(8) == 0) {
                            // Quest 8 is type 2, with key 250 and target 1, so it waits in state 1
                            // until it is completed elsewhere. checkMatch for npc 5 then loads
                            // scene 5 to hand it in.
                            setState(8, (byte) 1);
                            addSlot(8);
                            dialogueStep = 2;
                            eventState = 2;
                            exitTimer = 4;
                        }
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    if (npcs != null) {
                        npcs[0].update();
                    }
                }
                break;
            case 5:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    if (questPopup == 0 && getState(8) == 2) {
                        rewardQuest(8);
                        setState(8, (byte) 3);
                        removeSlot(8);
                        context.ui.startDialogue(DialogueScripts.dialogueScript2, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        // Event 5 offers nothing after handing in quest 8. Reading the dialogue
                        // goes straight to the exit fade with dialogueStep 2.
                        if (dialogueStep == 1) {
                            dialogueStep = 2;
                            eventState = 2;
                            exitTimer = 4;
                        }
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    if (npcs != null) {
                        npcs[0].update();
                    }
                }
                break;
            case 6:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Hands in quest 4, which event 107 offered, for 100 gold and 20 experience.
                    if (questPopup == 0 && getState(4) == 2) {
                        rewardQuest(4);
                        setState(4, (byte) 3);
                        removeSlot(4);
                        context.ui.startDialogue(DialogueScripts.dialogueScript3, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(5) == -1) {
                            questPopup = 1;
                            popupQuest = 5;
                            setState(5, (byte) 0);
                        }
                        if (questPopup == 0 && getState(5) == 0) {
                            // Quest 5 is type 3 and stays in state 1 until event 108 hands it in.
                            // Setting quest 39 to 0 without a popup makes it available: checkMatch
                            // for npc 18 then loads scene 67, which shows that popup. Story flag 8
                            // is completed later by event 108.
                            setState(5, (byte) 1);
                            setState(39, (byte) 0);
                            setStoryFlag(8, 1);
                            addSlot(5);
                            dialogueStep = 2;
                            eventState = 2;
                            exitTimer = 4;
                        }
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    // Updates npcs[0] without a null check, so this event needs its NPC list
                    // loaded.
                    npcs[0].update();
                }
                break;
            case 7:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Event 7 has no hand-in step. The dialogue opens on the sixth frame,
                    // stateOffset 5, which the increment at the end of this case counts.
                    if (stateOffset == 5) {
                        context.ui.startDialogue(DialogueScripts.dialogueBlock53, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep == 1 && getState(6) == -1) {
                        questPopup = 1;
                        popupQuest = 6;
                        setState(6, (byte) 0);
                    }
                    if (questPopup == 0 && getState(6) == 0) {
                        // Completes story flag 9, which event 108 opened. Quest 6 is type 0, so
                        // the setState below stores 2, and checkMatch for npc 6 can load scene 8
                        // to hand it in at once.
                        setStoryFlag(9, 2);
                        setState(6, (byte) 1);
                        addSlot(6);
                        exitTimer = 4;
                        dialogueStep = 2;
                        eventState = 2;
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    // Scene 7 builds two NPCs, Brs and Jn, and both slots are updated without a
                    // null check until the event finishes.
                    npcs[0].update();
                    npcs[1].update();
                }
                stateOffset++;
                break;
            case 8:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Hands in quest 6, which event 7 made ready, for 100 gold and 20 experience.
                    if (questPopup == 0 && getState(6) == 2) {
                        rewardQuest(6);
                        setState(6, (byte) 3);
                        removeSlot(6);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock59, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                } else if (eventState == 2) {
                    if (stateOffset == 0) {
                        // startExit runs once, on the first frame of phase 2. stateOffset is 0
                        // here because phases 0 and 1 of event 8 never touch it.
                        context.player.startExit();
                    }
                    // The hero walks +6 per frame until its x passes 260, then the dialogue
                    // resumes. At a start x of 40 that takes about 37 frames.
                    if (context.player.heroSprite.getX() > 260) {
                        eventState = 3;
                        Audio.keyLatch = true;
                    } else {
                        context.player.heroSprite.move(6, 0);
                        // The nextFrame call after each step advances the walk animation by one
                        // frame.
                        context.player.heroSprite.nextFrame();
                    }
                    stateOffset++;
                } else if (eventState == 3) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1) {
                            eventState = 4;
                            // On reading the dialogue, scene 109 is loaded in place, as event 3
                            // does with 102. Its counters start again at 0, so the check below
                            // runs against scene 109's NPC.
                            loadStage(109);
                        }
                    }
                }
                if (eventState != 4) {
                    context.player.update();
                    npcs[0].update();
                }
                break;
            case 9:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    if (questPopup == 0 && getState(9) == 2) {
                        // Hands in quest 9, offered by event 113, for 500 gold and 100 experience.
                        // Event 9 then only plays its dialogue and exits.
                        rewardQuest(9);
                        setState(9, (byte) 3);
                        removeSlot(9);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock62, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1) {
                            dialogueStep = 2;
                            eventState = 2;
                            exitTimer = 4;
                        }
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    npcs[0].update();
                }
                break;
            case 10:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Hands in quest 7, offered by event 109, for 1300 gold and 1000 experience.
                    if (questPopup == 0 && getState(7) == 2) {
                        rewardQuest(7);
                        setState(7, (byte) 3);
                        removeSlot(7);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock21, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                } else if (eventState == 2) {
                    // Phase 2 only counts frames. update reads that count to draw its white fade
                    // and moves the event on to phase 3 when it reaches 6.
                    stateOffset++;
                } else if (eventState == 3) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(10) == -1) {
                            questPopup = 1;
                            popupQuest = 10;
                            setState(10, (byte) 0);
                        }
                        if (questPopup == 0 && getState(10) == 0) {
                            // Quest 10 is type 3, so it stays in state 1 until event 115 hands it
                            // in without testing its state.
                            setState(10, (byte) 1);
                            // Accepting quest 10 sets quest 40 to state 0. getState/setState index
                            // quests, which initTasks builds from the 44 questTable rows, so index 40
                            // here and index 41 below are in range.
                            setState(40, (byte) 0);
                            addSlot(10);
                            dialogueStep = 2;
                            eventState = 4;
                            exitTimer = 4;
                        }
                    }
                }
                if (eventState != 4) {
                    context.player.update();
                    npcs[0].update();
                }
                break;
            case 11:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Quest 11 is type 1, with key 38 and target 1. advanceProgress puts it in
                    // state 2, checkMatch for npc 1 loads scene 11, and this hands it in for 3000
                    // gold and 1500 experience.
                    if (questPopup == 0 && getState(11) == 2) {
                        rewardQuest(11);
                        setState(11, (byte) 3);
                        removeSlot(11);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock04, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                } else if (eventState == 2) {
                    // Phase 2 waits until stateOffset is 5, then turns the first NPC to direction
                    // 1, idles it and raises the latch. The count starts at 0 because phases 0 and
                    // 1 of event 11 leave it alone.
                    if (stateOffset == 5) {
                        npcs[0].direction = 1;
                        npcs[0].setIdleState();
                        Audio.keyLatch = true;
                        eventState = 3;
                    }
                    stateOffset++;
                } else if (eventState == 3) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(13) == -1) {
                            questPopup = 1;
                            popupQuest = 13;
                            setState(13, (byte) 0);
                        }
                        if (questPopup == 0 && getState(13) == 0) {
                            setState(13, (byte) 1);
                            // Quest 13 is type 3, and event 13 hands it in from state 1. Setting
                            // quest 41 to 0 makes scene 71 available to checkMatch for npc 18 once
                            // the checks on quests 39 and 40 fall through.
                            setState(41, (byte) 0);
                            addSlot(13);
                            dialogueStep = 2;
                            eventState = 4;
                            exitTimer = 4;
                        }
                    }
                }
                if (eventState != 4) {
                    context.player.update();
                    npcs[0].update();
                    npcs[1].update();
                    npcs[2].update();
                }
                break;
            case 12:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Hands in quest 12, offered by event 123, for 1000 gold and 250 experience.
                    if (questPopup == 0 && getState(12) == 2) {
                        rewardQuest(12);
                        setState(12, (byte) 3);
                        removeSlot(12);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock34, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1) {
                            dialogueStep = 2;
                            eventState = 2;
                            context.player.cameraFollow = true;
                            // Reading the dialogue hands over to a new TutorialPanel scrolled to
                            // 1470, the same scrollX that scene 128 uses. This event sets no
                            // exitTimer and does not release its NPC. Story flag 25, opened below,
                            // is completed by event 128.
                            context.loadingPanel = new TutorialPanel(context);
                            context.loadingPanel.setFacing(context.player.facing);
                            context.loadingPanel.setHeroX(context.player.heroSprite.getX());
                            context.loadingPanel.setScrollX(1470);
                            context.loadingPanel.enter(2, 2);
                            NpcLabel.focusedNpcId = -1;
                            setStoryFlag(25, 1);
                        }
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    npcs[0].update();
                }
                break;
            case 13:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Quest 13 is type 3, so this hand-in waits for state 1, where event 11 left
                    // it, rather than 2. rewardQuest has no entry for 13, so only the level-up
                    // check runs.
                    if (questPopup == 0 && getState(13) == 1) {
                        rewardQuest(13);
                        setState(13, (byte) 3);
                        removeSlot(13);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock35, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(14) == -1) {
                            questPopup = 1;
                            popupQuest = 14;
                            setState(14, (byte) 0);
                        }
                        if (questPopup == 0 && getState(14) == 0) {
                            // Quest 14 is type 0, so setState stores 2 and checkMatch for npc 4
                            // can load scene 14 at once. Story flag 21, opened below, is completed
                            // by event 124.
                            setState(14, (byte) 1);
                            setStoryFlag(21, 1);
                            addSlot(14);
                            dialogueStep = 2;
                            eventState = 4;
                            exitTimer = 4;
                        }
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    npcs[0].update();
                }
                break;
            case 14:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Hands in quest 14 for 1300 gold and 300 experience, then runs the same
                    // counting offer loop as event 1.
                    if (questPopup == 0 && getState(14) == 2) {
                        rewardQuest(14);
                        setState(14, (byte) 3);
                        removeSlot(14);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock36, 0);
                        eventState = 1;
                    }
                } else if (eventState > 0) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(15) == -1) {
                            questPopup = 1;
                            popupQuest = 15;
                            setState(15, (byte) 0);
                        }
                        if (questPopup == 0 && getState(15) == 0) {
                            // Quest 15 is type 2, with key 261 and target 1. When it reaches state
                            // 2, checkMatch for npc 4 loads scene 15. Story flag 22, opened below,
                            // is completed by event 125.
                            setState(15, (byte) 1);
                            addSlot(15);
                            setStoryFlag(22, 1);
                            exitTimer = 4;
                            dialogueStep = 2;
                        }
                    }
                    eventState++;
                }
                context.player.update();
                context.battleManager.update();
                break;
            case 15:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Hands in quest 15 for 3500 gold and 1000 experience, then waits in the empty
                    // phase 1 while the dialogue runs.
                    if (questPopup == 0 && getState(15) == 2) {
                        rewardQuest(15);
                        setState(15, (byte) 3);
                        removeSlot(15);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock07, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                } else if (eventState == 2) {
                    // Phase 2 walks the NPC 6 to the left per frame for 20 frames, 120 in all,
                    // from x 480 to 360. At stateOffset 20 it stops the NPC and raises the latch.
                    // The count starts at 0 because the earlier phases leave it alone.
                    if (stateOffset < 20) {
                        if (stateOffset == 0) {
                            npcs[0].setTalkState();
                        }
                        npcs[0].body.move(-6, 0);
                        stateOffset++;
                    } else if (stateOffset == 20) {
                        npcs[0].setIdleState();
                        Audio.keyLatch = true;
                        eventState = 3;
                    }
                } else if (eventState == 3) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(16) == -1) {
                            questPopup = 1;
                            popupQuest = 16;
                            setState(16, (byte) 0);
                        }
                        if (questPopup == 0 && getState(16) == 0) {
                            setState(16, (byte) 1);
                            addSlot(16);
                            // Flags 26, 27 and 30 are completed by events 129, 131 and 140. Quest
                            // 16 is type 3 and is handed in by event 135 from state 1.
                            setStoryFlag(26, 1);
                            setStoryFlag(27, 1);
                            setStoryFlag(30, 1);
                            exitTimer = 4;
                            dialogueStep = 2;
                        }
                    }
                }
                // The player, battle manager and NPC are advanced on every frame of this event, even after
                // it has finished.
                context.player.update();
                context.battleManager.update();
                npcs[0].update();
                break;
            case 16:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Quest 17 is type 0, so event 131's accept already left it in state 2, and
                    // checkMatch for npc 2 loads this scene. rewardQuest has no entry for 17, so
                    // only the level-up check runs.
                    if (questPopup == 0 && getState(17) == 2) {
                        rewardQuest(17);
                        setState(17, (byte) 3);
                        removeSlot(17);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock08, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(18) == -1) {
                            questPopup = 1;
                            popupQuest = 18;
                            setState(18, (byte) 0);
                        }
                        if (questPopup == 0 && getState(18) == 0) {
                            // Quest 18 is type 2 with two goals, key 263 once and key 264 once.
                            // Event 17 hands it in once it reaches state 2.
                            setState(18, (byte) 1);
                            // Accepting quest 18 sets story flags 28, 29 and 31. Event 134
                            // later sets all three to 2 together.
                            setStoryFlag(28, 1);
                            setStoryFlag(29, 1);
                            setStoryFlag(31, 1);
                            addSlot(18);
                            dialogueStep = 2;
                            eventState = 2;
                            exitTimer = 4;
                        }
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    npcs[0].update();
                }
                break;
            case 17:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    if (questPopup == 0 && getState(18) == 2) {
                        // Hands in quest 18 for 4000 gold and 2000 experience.
                        rewardQuest(18);
                        setState(18, (byte) 3);
                        removeSlot(18);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock09, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                } else if (eventState == 2) {
                    // As in event 10, phase 2 only counts frames, for update's white fade, which
                    // moves the event to phase 3 at 6.
                    stateOffset++;
                } else if (eventState == 3) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1) {
                            dialogueStep = 2;
                            eventState = 4;
                            exitTimer = 4;
                            // Story flag 32, opened here, is completed by event 135 when quest 19
                            // is accepted.
                            setStoryFlag(32, 1);
                            NpcLabel.focusedNpcId = -1;
                        }
                    }
                }
                if (eventState != 4) {
                    context.player.update();
                    npcs[0].update();
                }
                break;
            case 50:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Events 50, 52, 67, 69, 71 and 73 have no hand-in step. They open the
                    // dialogue on frame 5 and show their quest's popup directly, without a
                    // -1 check: checkMatch starts them only while that quest is already in state 0.
                    if (stateOffset == 5) {
                        context.ui.startDialogue(DialogueScripts.dialogueBlock16, 0);
                    }
                    // The popup goes up on the read and phase 1 waits for it to close. Quest 24 is
                    // already 0, set by event 1, so the check below passes as soon as the player
                    // closes it.
                    if (dialogueStep == 1) {
                        questPopup = 1;
                        popupQuest = 24;
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (questPopup == 0 && getState(24) == 0) {
                        // Quest 24 is type 2, with key 246 and target 1. Once it reaches state 2,
                        // checkMatch for npc 2 loads scene 51 to hand it in.
                        setState(24, (byte) 1);
                        addSlot(24);
                        exitTimer = 4;
                        dialogueStep = 2;
                        eventState = 2;
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    npcs[0].update();
                }
                // stateOffset counts every frame of this event, so the dialogue opens exactly
                // once, at 5.
                stateOffset++;
                break;
            case 51:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Hands in quest 24 for 30 gold, with no experience.
                    if (questPopup == 0 && getState(24) == 2) {
                        rewardQuest(24);
                        setState(24, (byte) 3);
                        removeSlot(24);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock17, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1) {
                            // Event 51 never leaves phase 1, so after this the hero and NPC keep
                            // being updated through the exit fade. Events 66, 68, 70, 72 and 74
                            // end the same way.
                            exitTimer = 4;
                            dialogueStep = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    npcs[0].update();
                }
                break;
            case 52:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    if (stateOffset == 5) {
                        context.ui.startDialogue(DialogueScripts.dialogueBlock15, 0);
                    }
                    if (dialogueStep == 1) {
                        // Quest 25 was set to 0 by event 1. This scene shows its popup, and the
                        // accept below moves it to 1 and gives it a slot.
                        questPopup = 1;
                        popupQuest = 25;
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (questPopup == 0 && getState(25) == 0) {
                        // Quest 25 is type 2, with key 176 and target 5. At state 2, checkMatch
                        // for npc 6 loads scene 53 to hand it in.
                        setState(25, (byte) 1);
                        addSlot(25);
                        exitTimer = 4;
                        dialogueStep = 2;
                        eventState = 2;
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    npcs[0].update();
                }
                stateOffset++;
                break;
            case 53:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Hands in quest 25 for 20 gold, then begins the chain of quests 26 to 38 that
                    // runs through events 53 to 66.
                    if (questPopup == 0 && getState(25) == 2) {
                        rewardQuest(25);
                        setState(25, (byte) 3);
                        removeSlot(25);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock18, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(26) == -1) {
                            questPopup = 1;
                            popupQuest = 26;
                            setState(26, (byte) 0);
                        }
                        if (questPopup == 0 && getState(26) == 0) {
                            // Quest 26 is type 0, so it is stored as 2 at once, and checkMatch for
                            // npc 3 loads scene 54 to hand it in.
                            setState(26, (byte) 1);
                            addSlot(26);
                            exitTimer = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    npcs[0].update();
                }
                break;
            case 54:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Each event from 54 to 65 hands in the quest the previous one offered and
                    // offers the next. checkMatch picks the scene from the npc number: quest 26 at
                    // npc 3 loads scene 54, and quest 27 at npc 3 loads scene 55.
                    if (questPopup == 0 && getState(26) == 2) {
                        rewardQuest(26);
                        setState(26, (byte) 3);
                        removeSlot(26);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock19, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(27) == -1) {
                            questPopup = 1;
                            popupQuest = 27;
                            setState(27, (byte) 0);
                        }
                        if (questPopup == 0 && getState(27) == 0) {
                            // Quest 27 is type 2, with key 186 and target 10, so it waits in state
                            // 1. The message queued below is drawn by update while messageTimer
                            // runs.
                            setState(27, (byte) 1);
                            addSlot(27);
                            exitTimer = 4;
                            dialogueStep = 2;
                            eventState = 2;
                            context.ui.showMessage("/G\u836f\u6c34/W\u4e13\u4e1a\u5f00\u542f\u3002");
                        }
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    npcs[0].update();
                    // Scene 54's second NPC is built without a shade image and sits at y 225
                    // rather than 255. Both slots are updated without a null check.
                    npcs[1].update();
                }
                break;
            case 55:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Hands in quest 27 for 20 gold. Quest 28, offered next, is type 0, so it
                    // becomes ready for scene 56 at once.
                    if (questPopup == 0 && getState(27) == 2) {
                        rewardQuest(27);
                        setState(27, (byte) 3);
                        removeSlot(27);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock20, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(28) == -1) {
                            questPopup = 1;
                            popupQuest = 28;
                            setState(28, (byte) 0);
                        }
                        if (questPopup == 0 && getState(28) == 0) {
                            setState(28, (byte) 1);
                            addSlot(28);
                            exitTimer = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    npcs[0].update();
                    npcs[1].update();
                }
                break;
            case 56:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Hands in quest 28 for 10 gold. Quest 29, offered next, is type 2, with key
                    // 171 and target 5.
                    if (questPopup == 0 && getState(28) == 2) {
                        rewardQuest(28);
                        setState(28, (byte) 3);
                        removeSlot(28);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock01, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(29) == -1) {
                            questPopup = 1;
                            popupQuest = 29;
                            setState(29, (byte) 0);
                        }
                        if (questPopup == 0 && getState(29) == 0) {
                            setState(29, (byte) 1);
                            addSlot(29);
                            exitTimer = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    npcs[0].update();
                }
                break;
            case 57:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Hands in quest 29 for 20 gold. Quest 30, offered next, is type 0 and ready
                    // at once for scene 58 through npc 22.
                    if (questPopup == 0 && getState(29) == 2) {
                        rewardQuest(29);
                        setState(29, (byte) 3);
                        removeSlot(29);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock22, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(30) == -1) {
                            questPopup = 1;
                            popupQuest = 30;
                            setState(30, (byte) 0);
                        }
                        if (questPopup == 0 && getState(30) == 0) {
                            setState(30, (byte) 1);
                            addSlot(30);
                            exitTimer = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    npcs[0].update();
                }
                break;
            case 58:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Hands in quest 30 for 10 gold before the dialogue and the short turn-around
                    // shot.
                    if (questPopup == 0 && getState(30) == 2) {
                        rewardQuest(30);
                        setState(30, (byte) 3);
                        removeSlot(30);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock23, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                } else if (eventState == 2) {
                    // Phase 2 turns the hero to facing 0 at frame 6 and back to 1 at frame 12,
                    // placing it again at x 40 each time, then raises the latch at 18. The count
                    // starts at 0 because phases 0 and 1 leave stateOffset alone.
                    if (stateOffset == 6) {
                        context.player.reset(0, 40, 255);
                    } else if (stateOffset == 12) {
                        context.player.reset(1, 40, 255);
                    } else if (stateOffset == 18) {
                        Audio.keyLatch = true;
                        eventState = 3;
                    }
                    stateOffset++;
                } else if (eventState == 3) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(31) == -1) {
                            questPopup = 1;
                            popupQuest = 31;
                            setState(31, (byte) 0);
                        }
                        if (questPopup == 0 && getState(31) == 0) {
                            // Quest 31 is type 2, with key 191 and target 1. At state 2,
                            // checkMatch for npc 22 loads scene 59 to hand it in.
                            setState(31, (byte) 1);
                            addSlot(31);
                            exitTimer = 4;
                            dialogueStep = 2;
                            eventState = 4;
                        }
                    }
                }
                if (eventState != 4) {
                    context.player.update();
                    npcs[0].update();
                    npcs[1].update();
                }
                break;
            case 59:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Hands in quest 31 for 30 gold. Quest 32, offered next, has the same key 191
                    // and target 1 as quest 31.
                    if (questPopup == 0 && getState(31) == 2) {
                        rewardQuest(31);
                        setState(31, (byte) 3);
                        removeSlot(31);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock24, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(32) == -1) {
                            questPopup = 1;
                            popupQuest = 32;
                            setState(32, (byte) 0);
                        }
                        if (questPopup == 0 && getState(32) == 0) {
                            setState(32, (byte) 1);
                            addSlot(32);
                            exitTimer = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    npcs[0].update();
                    npcs[1].update();
                }
                break;
            case 60:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Hands in quest 32 for 30 gold and 200 experience. Quest 33, offered next, is
                    // type 0 and ready at once for scene 61 through npc 6.
                    if (questPopup == 0 && getState(32) == 2) {
                        rewardQuest(32);
                        setState(32, (byte) 3);
                        removeSlot(32);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock25, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(33) == -1) {
                            questPopup = 1;
                            popupQuest = 33;
                            setState(33, (byte) 0);
                        }
                        if (questPopup == 0 && getState(33) == 0) {
                            setState(33, (byte) 1);
                            addSlot(33);
                            exitTimer = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    npcs[0].update();
                }
                break;
            case 61:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Hands in quest 33 for 10 gold. Quest 34, offered next, is type 2, with key
                    // 181 and target 5.
                    if (questPopup == 0 && getState(33) == 2) {
                        rewardQuest(33);
                        setState(33, (byte) 3);
                        removeSlot(33);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock26, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(34) == -1) {
                            questPopup = 1;
                            popupQuest = 34;
                            setState(34, (byte) 0);
                        }
                        if (questPopup == 0 && getState(34) == 0) {
                            setState(34, (byte) 1);
                            addSlot(34);
                            exitTimer = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    npcs[0].update();
                }
                break;
            case 62:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Hands in quest 34 for 30 gold. Quest 35, offered next, is type 0 and ready
                    // at once for scene 63 through npc 20.
                    if (questPopup == 0 && getState(34) == 2) {
                        rewardQuest(34);
                        setState(34, (byte) 3);
                        removeSlot(34);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock27, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(35) == -1) {
                            questPopup = 1;
                            popupQuest = 35;
                            setState(35, (byte) 0);
                        }
                        if (questPopup == 0 && getState(35) == 0) {
                            setState(35, (byte) 1);
                            addSlot(35);
                            exitTimer = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    npcs[0].update();
                }
                break;
            case 63:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Hands in quest 35 for 10 gold. Quest 36, offered next, is type 2, with key
                    // 216 and target 1.
                    if (questPopup == 0 && getState(35) == 2) {
                        rewardQuest(35);
                        setState(35, (byte) 3);
                        removeSlot(35);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock28, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(36) == -1) {
                            questPopup = 1;
                            popupQuest = 36;
                            setState(36, (byte) 0);
                        }
                        if (questPopup == 0 && getState(36) == 0) {
                            setState(36, (byte) 1);
                            addSlot(36);
                            exitTimer = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    npcs[0].update();
                }
                break;
            case 64:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Hands in quest 36 for 30 gold. Quest 37, offered next, is type 0 and ready
                    // at once for scene 65 through npc 21.
                    if (questPopup == 0 && getState(36) == 2) {
                        rewardQuest(36);
                        setState(36, (byte) 3);
                        removeSlot(36);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock29, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(37) == -1) {
                            questPopup = 1;
                            popupQuest = 37;
                            setState(37, (byte) 0);
                        }
                        if (questPopup == 0 && getState(37) == 0) {
                            setState(37, (byte) 1);
                            addSlot(37);
                            exitTimer = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    npcs[0].update();
                }
                break;
            case 65:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Hands in quest 37 for 10 gold. Quest 38, offered next, is type 2, with key
                    // 172 and target 1, and event 66 hands it in.
                    if (questPopup == 0 && getState(37) == 2) {
                        rewardQuest(37);
                        setState(37, (byte) 3);
                        removeSlot(37);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock30, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(38) == -1) {
                            questPopup = 1;
                            popupQuest = 38;
                            setState(38, (byte) 0);
                        }
                        if (questPopup == 0 && getState(38) == 0) {
                            setState(38, (byte) 1);
                            addSlot(38);
                            exitTimer = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    npcs[0].update();
                }
                break;
            case 66:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Quest 38, the last of the chain, pays 50 gold. Event 66 offers nothing after
                    // it and only plays its dialogue.
                    if (questPopup == 0 && getState(38) == 2) {
                        rewardQuest(38);
                        setState(38, (byte) 3);
                        removeSlot(38);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock31, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1) {
                            exitTimer = 4;
                            dialogueStep = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    npcs[0].update();
                }
                break;
            case 67:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    if (stateOffset == 5) {
                        context.ui.startDialogue(DialogueScripts.dialogueBlock32, 0);
                    }
                    if (dialogueStep == 1) {
                        // Quest 39 was set to 0 by event 6, which is how checkMatch for npc 18
                        // reached this scene. The popup goes up without any -1 check.
                        questPopup = 1;
                        popupQuest = 39;
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (questPopup == 0 && getState(39) == 0) {
                        // Quest 39 is type 1, so advanceProgress counts it: 10 of kind 2 and 20 of
                        // kind 3 move it to state 2, and checkMatch for npc 18 then loads scene
                        // 68.
                        setState(39, (byte) 1);
                        addSlot(39);
                        exitTimer = 4;
                        dialogueStep = 2;
                        eventState = 2;
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    npcs[0].update();
                }
                stateOffset++;
                break;
            case 68:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Quest 39 pays 250 gold and 200 experience. State 3 lets checkMatch for npc
                    // 18 fall through to the checks on quest 40.
                    if (questPopup == 0 && getState(39) == 2) {
                        rewardQuest(39);
                        setState(39, (byte) 3);
                        removeSlot(39);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock33, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1) {
                            exitTimer = 4;
                            dialogueStep = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    npcs[0].update();
                }
                break;
            case 69:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    if (stateOffset == 5) {
                        context.ui.startDialogue(DialogueScripts.dialogueBlock37, 0);
                    }
                    if (dialogueStep == 1) {
                        questPopup = 1;
                        // Quest 40 was set to 0 by event 10. checkMatch for npc 18 loads this
                        // scene only once quest 39 has reached state 3 or was never offered.
                        popupQuest = 40;
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (questPopup == 0 && getState(40) == 0) {
                        // Quest 40 is type 1 with two goals, 20 of kind 5 and 20 of kind 6, both
                        // counted by advanceProgress.
                        setState(40, (byte) 1);
                        addSlot(40);
                        exitTimer = 4;
                        dialogueStep = 2;
                        eventState = 2;
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    npcs[0].update();
                }
                stateOffset++;
                break;
            case 70:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Hands in quest 40 for 1500 gold and 450 experience, letting npc 18's checks
                    // move on to quest 41.
                    if (questPopup == 0 && getState(40) == 2) {
                        rewardQuest(40);
                        setState(40, (byte) 3);
                        removeSlot(40);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock38, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1) {
                            exitTimer = 4;
                            dialogueStep = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    npcs[0].update();
                }
                break;
            case 71:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    if (stateOffset == 5) {
                        context.ui.startDialogue(DialogueScripts.dialogueBlock39, 0);
                    }
                    if (dialogueStep == 1) {
                        questPopup = 1;
                        // Quest 41 was set to 0 by event 11, so this scene can show its popup as
                        // soon as npc 18's earlier checks fall through.
                        popupQuest = 41;
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (questPopup == 0 && getState(41) == 0) {
                        // Quest 41 is type 1 with one goal, 50 of kind 9. advanceProgress counts
                        // its empty second and third goals as met.
                        setState(41, (byte) 1);
                        addSlot(41);
                        exitTimer = 4;
                        dialogueStep = 2;
                        eventState = 2;
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    npcs[0].update();
                }
                stateOffset++;
                break;
            case 72:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Hands in quest 41 for 2830 gold and 1580 experience.
                    if (questPopup == 0 && getState(41) == 2) {
                        rewardQuest(41);
                        setState(41, (byte) 3);
                        removeSlot(41);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock40, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1) {
                            exitTimer = 4;
                            dialogueStep = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    npcs[0].update();
                }
                break;
            case 73:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    if (stateOffset == 5) {
                        context.ui.startDialogue(DialogueScripts.dialogueBlock41, 0);
                    }
                    if (dialogueStep == 1) {
                        questPopup = 1;
                        // Quest 42 was set to 0 by event 146, so this scene shows its popup once
                        // npc 18's checks on quests 39 to 41 fall through.
                        popupQuest = 42;
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (questPopup == 0 && getState(42) == 0) {
                        // Quest 42 is type 1 with two goals, 20 of kind 13 and 30 of kind 14.
                        setState(42, (byte) 1);
                        addSlot(42);
                        exitTimer = 4;
                        dialogueStep = 2;
                        eventState = 2;
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    npcs[0].update();
                }
                stateOffset++;
                break;
            case 74:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Quest 42, the last of npc 18's chain, pays 4000 gold and 1320 experience.
                    if (questPopup == 0 && getState(42) == 2) {
                        rewardQuest(42);
                        setState(42, (byte) 3);
                        removeSlot(42);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock42, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1) {
                            exitTimer = 4;
                            dialogueStep = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    npcs[0].update();
                }
                break;
            case 100:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                // Plain dialogue event: eventState is the frame counter, bumped at the end of the
                // case. The two dialogueStep checks make the dialogue start only once and the exit
                // run only once.
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState < 30) {
                            // The NPC walks 6 left on even frames from x 300 until it is at or
                            // past 230. Twelve steps reach 228, clamped to 230, around frame 22.
                            // Setting eventState to 29 makes the next frame 30, which stops the
                            // NPC and opens the dialogue.
                            if (eventState % 2 == 0) {
                                npcs[0].body.move(-6, 0);
                            }
                            if (npcs[0].body.getX() <= 230) {
                                npcs[0].body.setX(230);
                                eventState = 29;
                            }
                        } else if (eventState == 30) {
                            // Frame 30 comes only once, because eventState keeps rising. Later
                            // frames reach neither branch until the dialogue is read.
                            npcs[0].setIdleState();
                            context.ui.startDialogue(DialogueScripts.dialogueBlock43, 0);
                        }
                    }
                    if (dialogueStep == 1) {
                        exitTimer = 4;
                        dialogueStep = 2;
                        // Completes story flag 0, which the constructor opened, and opens flag 1
                        // for event 101.
                        setStoryFlag(0, 2);
                        setStoryFlag(1, 1);
                    }
                }
                context.player.update();
                npcs[0].update();
                eventState++;
                break;
            case 101:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        // The dialogue opens on the frame where eventState is 10, the eleventh
                        // call, and not again.
                        if (eventState == 10) {
                            context.ui.startDialogue(DialogueScripts.dialogueBlock44, 0);
                        }
                    }
                    if (dialogueStep == 1) {
                        exitTimer = 4;
                        dialogueStep = 2;
                        // Completes story flag 1, opened by event 100.
                        setStoryFlag(1, 2);
                    }
                }
                context.player.update();
                npcs[0].update();
                eventState++;
                break;
            case 102:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // The NPC starts at x 780 in talk state and steps 6 left on even frames until
                    // it is at or below 720. After 10 steps, the last on frame 18, it is clamped
                    // and idled, and phase 1 opens the dialogue on the next frame.
                    if (stateOffset % 2 == 0) {
                        npcs[0].body.move(-6, 0);
                    }
                    if (npcs[0].body.getX() <= 720) {
                        npcs[0].body.setX(720);
                        npcs[0].setIdleState();
                        eventState = 1;
                    }
                    stateOffset++;
                } else if (eventState == 1) {
                    context.ui.startDialogue(DialogueScripts.dialogueBlock45, 0);
                    eventState = 2;
                } else if (eventState == 2) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1) {
                            dialogueStep = 2;
                            eventState = 3;
                            // Reading the dialogue zeroes stateOffset and calls startExit, so the
                            // walk in phase 3 counts from 0.
                            stateOffset = 0;
                            context.player.startExit();
                        }
                    }
                } else if (eventState == 3) {
                    if (stateOffset % 2 == 0) {
                        // On even frames the hero steps 6: while its x is past a third of the
                        // screen width the view shifts instead of the sprite moving. The NPC turns
                        // to direction 1 at frame 34 and steps 6 on even frames after that, until
                        // frame 64.
                        if (context.player.heroSprite.getX() > GameDraw.screenWidth / 3) {
                            context.worldMap.shiftView(6);
                        } else {
                            context.player.heroSprite.move(6, 0);
                        }
                        context.player.heroSprite.nextFrame();
                        if (stateOffset > 34) {
                            npcs[0].body.move(6, 0);
                        }
                    }
                    if (stateOffset == 34) {
                        npcs[0].direction = 1;
                        npcs[0].setTalkState();
                    }
                    if (stateOffset == 64) {
                        context.player.returnToIdle();
                        npcs[0].direction = 0;
                        npcs[0].setIdleState();
                        eventState = 4;
                        // Setting stateOffset to -1 here, plus the increment below, starts phase 4
                        // at 0.
                        stateOffset = -1;
                    }
                    stateOffset++;
                } else if (eventState == 4) {
                    if (stateOffset == 4) {
                        // Phase 4 marks the NPC removed at count 4 and hands over to a
                        // TutorialPanel at count 8. releaseNpcs then drops the array, so the null
                        // check after this block skips the NPC update.
                        npcs[0].removed = true;
                    }
                    if (stateOffset == 8) {
                        context.player.cameraFollow = true;
                        context.loadingPanel = new TutorialPanel(context);
                        context.player.facing = 1;
                        context.loadingPanel.setScrollX(240);
                        context.loadingPanel.setHeroX(GameDraw.screenWidth / 3);
                        context.loadingPanel.enter(2, 126);
                        releaseNpcs();
                        // Completes story flag 2, opened by event 3, and opens flag 3 for event
                        // 103.
                        setStoryFlag(2, 2);
                        setStoryFlag(3, 1);
                        NpcLabel.focusedNpcId = -1;
                    }
                    stateOffset++;
                }
                context.player.update();
                if (npcs != null) {
                    npcs[0].update();
                }
                break;
            case 103:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            context.ui.startDialogue(DialogueScripts.dialogueBlock46, 0);
                        }
                    }
                    if (dialogueStep == 1) {
                        exitTimer = 4;
                        dialogueStep = 2;
                        // Completes story flag 3, opened by event 102, when the dialogue has been
                        // read.
                        setStoryFlag(3, 2);
                    }
                }
                context.player.update();
                if (npcs != null) {
                    npcs[0].update();
                }
                eventState++;
                break;
            case 104:
                if (!playerPlaced) {
                    context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                    playerPlaced = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            context.ui.startDialogue(DialogueScripts.dialogueBlock47, 0);
                        }
                    }
                    if (dialogueStep == 1) {
                        exitTimer = 4;
                        dialogueStep = 2;
                        // Completes story flag 4, one of the flags event 3 opened. Event 111
                        // writes 2 to it as well.
                        setStoryFlag(4, 2);
                    }
                }
                context.player.update();
                eventState++;
                break;
            case 105:
                if (!playerPlaced) {
                    context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                    playerPlaced = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            context.ui.startDialogue(DialogueScripts.dialogueBlock48, 0);
                            // Placing the hero again as the dialogue opens pins it to y 255 at its
                            // current x once more. Events 105, 112, 121, 122, 125, 132 to 134, 143
                            // and 144 all do this.
                            context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                        }
                    }
                    if (dialogueStep == 1) {
                        exitTimer = 4;
                        dialogueStep = 2;
                        // Completes story flag 5, opened by event 3.
                        setStoryFlag(5, 2);
                    }
                }
                eventState++;
                context.player.update();
                break;
            case 106:
                if (!playerPlaced) {
                    context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                    playerPlaced = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            context.ui.startDialogue(DialogueScripts.dialogueBlock49, 0);
                        }
                    }
                    if (dialogueStep == 1) {
                        exitTimer = 4;
                        dialogueStep = 2;
                        // Completes story flag 6, opened by event 3.
                        setStoryFlag(6, 2);
                    }
                }
                eventState++;
                context.player.update();
                break;
            case 107:
                if (!playerPlaced) {
                    context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Event 107 waits ten frames before its dialogue, counting them in stateOffset
                    // rather than in eventState as events 104 to 106 do.
                    if (stateOffset == 10) {
                        context.ui.startDialogue(DialogueScripts.dialogueBlock50, 0);
                        eventState = 1;
                    }
                    stateOffset++;
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(4) == -1) {
                            questPopup = 1;
                            popupQuest = 4;
                            setState(4, (byte) 0);
                        }
                        if (questPopup == 0 && getState(4) == 0) {
                            // Completes story flag 7, the last of those event 3 opened. Quest 4 is
                            // type 2, with key 259 and target 1, and event 6 hands it in through
                            // npc 2.
                            setStoryFlag(7, 2);
                            setState(4, (byte) 1);
                            addSlot(4);
                            exitTimer = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                context.player.update();
                break;
            case 108:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Hands in quest 5 as soon as no popup is open, without checking its state.
                    // Story flag 8, opened by event 6, is completed in the same step.
                    if (questPopup == 0) {
                        rewardQuest(5);
                        setState(5, (byte) 3);
                        removeSlot(5);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock51, 0);
                        eventState = 1;
                        setStoryFlag(8, 2);
                    }
                    stateOffset++;
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1) {
                            eventState = 2;
                            // Reading the dialogue hands over to a new TutorialPanel at scrollX
                            // 860 with the hero at 40. It releases the NPC and opens story flag 9,
                            // which event 7 completes.
                            context.loadingPanel = new TutorialPanel(context);
                            context.player.facing = 1;
                            context.loadingPanel.setScrollX(860);
                            context.loadingPanel.setHeroX(40);
                            context.loadingPanel.enter(2, 1);
                            releaseNpcs();
                            NpcLabel.focusedNpcId = -1;
                            setStoryFlag(9, 1);
                        }
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    if (npcs != null) {
                        npcs[0].update();
                    }
                }
                break;
            case 109:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    if (stateOffset == 10) {
                        context.ui.startDialogue(DialogueScripts.dialogueBlock52, 0);
                        eventState = 1;
                    }
                    stateOffset++;
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(7) == -1) {
                            questPopup = 1;
                            popupQuest = 7;
                            setState(7, (byte) 0);
                        }
                        if (questPopup == 0 && getState(7) == 0) {
                            // Opens story flags 10 to 13, completed by events 111 to 114. Quest 7
                            // is type 2, with key 260 and target 1, and event 10 hands it in
                            // through npc 2.
                            setStoryFlag(10, 1);
                            setStoryFlag(11, 1);
                            setStoryFlag(12, 1);
                            setStoryFlag(13, 1);
                            setState(7, (byte) 1);
                            addSlot(7);
                            exitTimer = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    if (npcs != null) {
                        npcs[0].update();
                    }
                }
                break;
            case 110:
                if (!playerPlaced) {
                    context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                    playerPlaced = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            // Event 110 only plays its dialogue and exits; it sets no story flag
                            // and offers no quest.
                            context.ui.startDialogue(DialogueScripts.dialogueBlock11, 0);
                        }
                    }
                    if (dialogueStep == 1) {
                        exitTimer = 4;
                        dialogueStep = 2;
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    if (npcs != null) {
                        npcs[0].update();
                    }
                }
                eventState++;
                break;
            case 111:
                if (!playerPlaced) {
                    context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                    playerPlaced = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            context.ui.startDialogue(DialogueScripts.dialogueBlock54, 0);
                        }
                    }
                    if (dialogueStep == 1) {
                        // Completes story flag 10 and writes 2 to flag 4 again, the flag event 104
                        // also completes.
                        setStoryFlag(10, 2);
                        exitTimer = 4;
                        dialogueStep = 2;
                        setStoryFlag(4, 2);
                    }
                }
                context.player.update();
                eventState++;
                break;
            case 112:
                if (!playerPlaced) {
                    context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                    playerPlaced = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            context.ui.startDialogue(DialogueScripts.dialogueBlock55, 0);
                            context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                        }
                    }
                    if (dialogueStep == 1) {
                        exitTimer = 4;
                        dialogueStep = 2;
                        // Completes story flag 11, opened by event 109.
                        setStoryFlag(11, 2);
                    }
                }
                context.player.update();
                eventState++;
                break;
            case 113:
                if (!playerPlaced) {
                    context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    if (stateOffset == 10) {
                        context.ui.startDialogue(DialogueScripts.dialogueBlock56, 0);
                        eventState = 1;
                    }
                    stateOffset++;
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(9) == -1) {
                            questPopup = 1;
                            popupQuest = 9;
                            setState(9, (byte) 0);
                        }
                        if (questPopup == 0 && getState(9) == 0) {
                            // Completes story flag 12. Quest 9 is type 2, with key 251 and target
                            // 1, and event 9 hands it in through npc 5.
                            setStoryFlag(12, 2);
                            setState(9, (byte) 1);
                            addSlot(9);
                            exitTimer = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                context.player.update();
                break;
            case 114:
                if (!playerPlaced) {
                    context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                    playerPlaced = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            context.ui.startDialogue(DialogueScripts.dialogueBlock57, 0);
                        }
                    }
                    if (dialogueStep == 1) {
                        exitTimer = 4;
                        dialogueStep = 2;
                        // Completes story flag 13, the last of the four that event 109 opened.
                        setStoryFlag(13, 2);
                    }
                }
                context.player.update();
                eventState++;
                break;
            case 115:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Hands in quest 10 as soon as no quest popup is open, without checking its
                    // state first.
                    if (questPopup == 0) {
                        rewardQuest(10);
                        setState(10, (byte) 3);
                        removeSlot(10);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (stateOffset < 24) {
                        // Six cycles of -1, -1, +1, +1 over 24 frames shake the map and leave it
                        // where it started.
                        if (stateOffset % 4 == 0) {
                            context.worldMap.shake(-1);
                        } else if (stateOffset % 4 == 1) {
                            context.worldMap.shake(-1);
                        } else if (stateOffset % 4 == 2) {
                            context.worldMap.shake(1);
                        } else if (stateOffset % 4 == 3) {
                            context.worldMap.shake(1);
                        }
                        stateOffset++;
                    } else {
                        eventState = 2;
                        // stateOffset goes back to 0 for the later walk phase, and the empty phase
                        // 2 waits while this dialogue runs.
                        context.ui.startDialogue(DialogueScripts.dialogueBlock02, 0);
                        stateOffset = 0;
                    }
                } else if (eventState == 2) {
                } else if (eventState == 3) {
                    if (stateOffset < 24) {
                        // From 0, frames 0 to 23 pan 240 one way, frame 24 sets the NPC talking,
                        // and frames 25 to 48 pan 240 back. From frame 27 the NPC walks 10 left
                        // per frame, 220 in all, from 420 to 200. Frame 49 ends the shot.
                        context.worldMap.shiftView(10);
                        context.player.heroSprite.move(-10, 0);
                    } else if (stateOffset == 24) {
                        npcs[0].setTalkState();
                    } else if (stateOffset < 49) {
                        context.worldMap.shiftView(-10);
                        context.player.heroSprite.move(10, 0);
                        if (stateOffset > 26) {
                            npcs[0].body.move(-10, 0);
                        }
                    } else if (stateOffset == 49) {
                        npcs[0].setIdleState();
                        Audio.keyLatch = true;
                        eventState = 4;
                    }
                    stateOffset++;
                } else if (eventState == 4) {
                    if (dialogueStep == 1) {
                        context.player.cameraFollow = true;
                        context.loadingPanel = new TutorialPanel(context);
                        context.player.facing = 1;
                        // scrollX 1120 is the value scene 116 sets. Story flag 14, opened here, is
                        // completed by event 116.
                        context.loadingPanel.setScrollX(1120);
                        context.loadingPanel.setHeroX(GameDraw.screenWidth / 3);
                        context.loadingPanel.enter(2, 2);
                        releaseNpcs();
                        setStoryFlag(14, 1);
                    }
                }
                if (eventState != 5) {
                    context.player.update();
                    if (npcs != null) {
                        npcs[0].update();
                    }
                }
                break;
            case 116:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Waits ten frames, then opens the dialogue and zeroes stateOffset.
                    if (stateOffset == 10) {
                        context.ui.startDialogue(DialogueScripts.dialogueBlock03, 0);
                        eventState = 1;
                        stateOffset = 0;
                    } else {
                        stateOffset++;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(11) == -1) {
                            questPopup = 1;
                            popupQuest = 11;
                            setState(11, (byte) 0);
                        }
                        if (questPopup == 0 && getState(11) == 0) {
                            // Completes story flag 14 and opens flags 15–20, which events 118–123
                            // complete one by one.
                            setStoryFlag(14, 2);
                            // Quest 11 is type 1 with one goal, key 38 once. advanceProgress moves
                            // it to 2, and checkMatch for npc 1 then loads scene 11 to hand it in.
                            setState(11, (byte) 1);
                            addSlot(11);
                            setStoryFlag(15, 1);
                            setStoryFlag(16, 1);
                            setStoryFlag(17, 1);
                            setStoryFlag(18, 1);
                            setStoryFlag(19, 1);
                            setStoryFlag(20, 1);
                            exitTimer = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    if (npcs != null) {
                        npcs[0].update();
                        npcs[1].update();
                        // Scene 116's three NPCs are updated together under a single null check,
                        // so all three slots must be filled.
                        npcs[2].update();
                    }
                }
                break;
            case 117:
                if (!playerPlaced) {
                    context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                    playerPlaced = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            // Event 117 only plays its dialogue, the same dialogue block event 130
                            // uses, and sets no story flag.
                            context.ui.startDialogue(DialogueScripts.dialogueBlock58, 0);
                        }
                    }
                    if (dialogueStep == 1) {
                        exitTimer = 4;
                        dialogueStep = 2;
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    if (npcs != null) {
                        npcs[0].update();
                    }
                }
                eventState++;
                break;
            case 118:
                if (!playerPlaced) {
                    context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                    playerPlaced = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            context.ui.startDialogue(DialogueScripts.dialogueBlock60, 0);
                        }
                    }
                    if (dialogueStep == 1) {
                        exitTimer = 4;
                        dialogueStep = 2;
                        // Completes story flag 15, the first of the six that event 116 opened.
                        setStoryFlag(15, 2);
                    }
                }
                context.player.update();
                eventState++;
                break;
            case 119:
                if (!playerPlaced) {
                    context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Steps the object's animation every other global frame. When it wraps to
                    // frame 0 the object is dropped and monsters becomes null.
                    if (GameDraw.frameCount % 2 == 0) {
                        monsters[0].sprite.nextFrame();
                        if (monsters[0].sprite.getFrame() == 0) {
                            // Both the slot and the array are dropped, so update's null check
                            // stops drawing the monster from the next frame on.
                            monsters[0] = null;
                            monsters = null;
                            eventState = 1;
                        }
                    }
                } else if (eventState == 1) {
                    // Opens the dialogue on a global frame where frameCount % 5 is 4, so the pause
                    // after the object disappears lasts 1 to 5 frames.
                    if (GameDraw.frameCount % 5 == 4) {
                        // The NPC turns to direction 0 and idles as the dialogue opens.
                        // processEvent's phases 2 to 4 are empty, and phase 3 is the white fade
                        // that update counts.
                        npcs[0].direction = 0;
                        npcs[0].setIdleState();
                        context.ui.startDialogue(DialogueScripts.dialogueBlock61, 0);
                        eventState = 2;
                    }
                } else if (eventState == 2 || eventState == 3 || eventState == 4) {
                } else if (eventState == 5) {
                    // The hero turns left at frame 10 and right at frame 20, keeping its position
                    // (x and y), and the dialogue resumes at frame 25.
                    if (stateOffset == 10) {
                        context.player.reset(0, context.player.heroSprite.getX(), context.player.heroSprite.getY());
                    } else if (stateOffset == 20) {
                        context.player.reset(1, context.player.heroSprite.getX(), context.player.heroSprite.getY());
                    } else if (stateOffset == 25) {
                        Audio.keyLatch = true;
                        eventState = 6;
                    }
                    // Phase 5 starts from the 7 that update's phase-3 fade leaves in stateOffset,
                    // unless something else resets it, so the first turn comes three frames after
                    // the phase begins.
                    stateOffset++;
                } else if (eventState == 6) {
                    if (dialogueStep == 1) {
                        exitTimer = 4;
                        dialogueStep = 2;
                        // Completes story flag 16 when the dialogue has been read.
                        setStoryFlag(16, 2);
                        // Finishes and clears every active battle-manager effect, then asks for a redraw so
                        // the cleared effects disappear from the screen.
                        if (context.battleManager.effects != null) {
                            for (int slot = 0; slot < context.battleManager.effects.length; slot++) {
                                if (context.battleManager.effects[slot] != null) {
                                    context.battleManager.effects[slot].visible = true;
                                    context.battleManager.effects[slot] = null;
                                }
                            }
                            context.worldMap.showDirections = true;
                        }
                    }
                }
                context.player.update();
                if (npcs != null) {
                    npcs[0].update();
                }
                break;
            case 120:
                // Event 120 has no first-frame player reset; scene 120 already placed the hero at
                // x 80. Phase 0 pans 24 frames of 10, 240 in all, then opens the dialogue and
                // zeroes stateOffset for update's black fade.
                if (eventState == 0) {
                    if (stateOffset < 24) {
                        context.worldMap.shiftView(10);
                        context.player.heroSprite.move(-10, 0);
                        stateOffset++;
                    } else if (stateOffset == 24) {
                        context.ui.startDialogue(DialogueScripts.dialogueBlock63, 0);
                        eventState = 1;
                        stateOffset = 0;
                    }
                } else if (eventState == 1) {
                } else if (eventState == 2) {
                } else if (eventState == 3) {
                    if (dialogueStep == 1) {
                        dialogueStep = 2;
                        eventState = 4;
                        exitTimer = 4;
                        // Completes story flag 17 and, like event 119, clears the battle manager's
                        // effects.
                        setStoryFlag(17, 2);
                        if (context.battleManager.effects != null) {
                            for (int slot = 0; slot < context.battleManager.effects.length; slot++) {
                                if (context.battleManager.effects[slot] != null) {
                                    context.battleManager.effects[slot].visible = true;
                                    context.battleManager.effects[slot] = null;
                                }
                            }
                            context.worldMap.showDirections = true;
                        }
                    }
                }
                if (eventState != 4) {
                    context.player.update();
                }
                break;
            case 121:
                if (!playerPlaced) {
                    context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                    playerPlaced = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            context.ui.startDialogue(DialogueScripts.dialogueBlock64, 0);
                            context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                        }
                    }
                    if (dialogueStep == 1) {
                        exitTimer = 4;
                        dialogueStep = 2;
                        // Completes story flag 18, opened by event 116.
                        setStoryFlag(18, 2);
                    }
                }
                context.player.update();
                eventState++;
                break;
            case 122:
                if (!playerPlaced) {
                    context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                    playerPlaced = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            context.ui.startDialogue(DialogueScripts.dialogueBlock65, 0);
                            context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                        }
                    }
                    if (dialogueStep == 1) {
                        exitTimer = 4;
                        dialogueStep = 2;
                        // Completes story flag 19, opened by event 116.
                        setStoryFlag(19, 2);
                    }
                }
                context.player.update();
                eventState++;
                break;
            case 123:
                if (!playerPlaced) {
                    context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    if (stateOffset == 10) {
                        context.ui.startDialogue(DialogueScripts.dialogueBlock66, 0);
                        eventState = 1;
                    }
                    stateOffset++;
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(12) == -1) {
                            questPopup = 1;
                            popupQuest = 12;
                            setState(12, (byte) 0);
                        }
                        if (questPopup == 0 && getState(12) == 0) {
                            // Completes story flag 20, the last of event 116's six. Quest 12 is
                            // type 2, with key 252 and target 1, and event 12 hands it in through
                            // npc 5.
                            setStoryFlag(20, 2);
                            setState(12, (byte) 1);
                            addSlot(12);
                            exitTimer = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                context.player.update();
                break;
            case 124:
                if (!playerPlaced) {
                    context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    // Phase 0 holds until frame 41, pans 10 per frame on frames 41 to 61, 210 in
                    // all, and opens the dialogue at 62.
                    if (stateOffset > 40 && stateOffset < 62) {
                        context.worldMap.shiftView(10);
                        context.player.heroSprite.move(-10, 0);
                    } else if (stateOffset == 62) {
                        context.ui.startDialogue(DialogueScripts.dialogueBlock67, 0);
                        eventState = 1;
                        stateOffset = 0;
                    }
                    stateOffset++;
                } else if (eventState == 1) {
                } else if (eventState == 2) {
                    if (stateOffset == 0) {
                        npcs[1].direction = 1;
                        npcs[1].setTalkState();
                    } else if (stateOffset < 20) {
                        npcs[1].body.move(6, 0);
                    } else if (stateOffset == 20) {
                        eventState = 3;
                        stateOffset = 0;
                    }
                    stateOffset++;
                } else if (eventState == 3) {
                    if (stateOffset > 20) {
                        if (stateOffset < 40) {
                            // Phase 3 waits until frame 20 and pans back 10 per frame on frames 21
                            // to 39. It calls startExit at 40. Frames 41 to 49 pan again while the
                            // hero takes one 6 step, then animates, then idles at 48. Frame 50
                            // raises the latch.
                            context.worldMap.shiftView(-10);
                            context.player.heroSprite.move(10, 0);
                        } else if (stateOffset == 40) {
                            context.player.startExit();
                        } else if (stateOffset < 50) {
                            context.worldMap.shiftView(10);
                            if (stateOffset < 42) {
                                context.player.heroSprite.move(6, 0);
                            } else if (stateOffset < 48) {
                                context.player.heroSprite.nextFrame();
                            } else if (stateOffset == 48) {
                                context.player.returnToIdle();
                            }
                        } else if (stateOffset == 50) {
                            eventState = 4;
                            Audio.keyLatch = true;
                        }
                    }
                    stateOffset++;
                } else if (eventState == 4) {
                } else if (eventState == 5) {
                    if (stateOffset == 10) {
                        npcs[0].direction = 0;
                        npcs[0].setIdleState();
                        Audio.keyLatch = true;
                        eventState = 6;
                    }
                    stateOffset++;
                } else if (eventState == 6) {
                } else if (eventState == 7) {
                    if (stateOffset == 10) {
                        // Setting y to -200 takes the NPC out of the play area, the way events
                        // 127, 136 and 141 also remove an NPC.
                        npcs[0].body.setY(-200);
                        Audio.keyLatch = true;
                        eventState = 8;
                    }
                    stateOffset++;
                } else if (eventState == 8) {
                    if (dialogueStep == 1) {
                        exitTimer = 4;
                        dialogueStep = 2;
                        eventState = 2;
                        // Completes story flag 21, opened by event 13.
                        setStoryFlag(21, 2);
                    }
                }
                context.player.update();
                if (npcs != null) {
                    npcs[0].update();
                    npcs[1].update();
                }
                break;
            case 125:
                if (!playerPlaced) {
                    context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                    playerPlaced = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            context.ui.startDialogue(DialogueScripts.dialogueBlock68, 0);
                            context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                        }
                    }
                    if (dialogueStep == 1) {
                        exitTimer = 4;
                        dialogueStep = 2;
                        // Completes flag 22, opened by event 14, and opens flag 23 for event 126.
                        setStoryFlag(22, 2);
                        setStoryFlag(23, 1);
                    }
                }
                context.player.update();
                eventState++;
                break;
            case 126:
                if (!playerPlaced) {
                    // Scenes 126 and 127 start the hero facing 0 at x 200 instead of facing 1 at x
                    // 40.
                    context.player.reset(0, 200, 255);
                    playerPlaced = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            context.ui.startDialogue(DialogueScripts.dialogueBlock69, 0);
                        }
                    }
                    if (dialogueStep == 1) {
                        exitTimer = 4;
                        dialogueStep = 2;
                        // Completes flag 23 and opens flag 24 for event 127.
                        setStoryFlag(23, 2);
                        setStoryFlag(24, 1);
                    }
                }
                context.player.update();
                eventState++;
                // Each NPC update repeats the null check. All three indexes must exist when
                // npcs is set.
                if (npcs != null) {
                    npcs[0].update();
                }
                if (npcs != null) {
                    npcs[1].update();
                }
                if (npcs != null) {
                    npcs[2].update();
                    break;
                }
                break;
            case 127:
                if (!playerPlaced) {
                    context.player.reset(0, 200, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    if (stateOffset == 10) {
                        context.ui.startDialogue(DialogueScripts.dialogueBlock70, 0);
                        eventState = 1;
                    }
                    stateOffset++;
                } else if (eventState == 1) {
                } else if (eventState == 2) {
                    if (stateOffset == 10) {
                        npcs[0].body.setY(-200);
                        eventState = 3;
                        Audio.keyLatch = true;
                    }
                    stateOffset++;
                } else if (eventState == 3) {
                    if (dialogueStep == 1) {
                        exitTimer = 4;
                        // Completes story flag 24, opened by event 126.
                        setStoryFlag(24, 2);
                        dialogueStep = 2;
                        eventState = 4;
                    }
                }
                if (eventState != 4) {
                    context.player.update();
                    if (npcs != null) {
                        npcs[0].update();
                    }
                }
                break;
            case 128:
                // Event 128 has no player reset and never updates the hero; only its NPC is
                // stepped each frame.
                if (eventState == 0) {
                    if (stateOffset == 10) {
                        context.ui.startDialogue(DialogueScripts.dialogueBlock71, 0);
                        eventState = 1;
                    }
                    stateOffset++;
                } else if (eventState == 1) {
                    if (dialogueStep == 1) {
                        eventState = 2;
                        stateOffset = 0;
                    }
                } else if (eventState == 2) {
                    if (stateOffset < 25) {
                        if (stateOffset == 0) {
                            npcs[0].setTalkState();
                        }
                        // The NPC walks 6 right per frame for 25 frames, 150 in all, from x 1580
                        // to 1730. The walk counts from the 0 that the read set.
                        npcs[0].body.move(6, 0);
                        stateOffset++;
                    } else if (stateOffset == 25) {
                        eventState = 3;
                    }
                } else if (eventState == 3) {
                    context.loadingPanel = new TutorialPanel(context);
                    context.loadingPanel.setFacing(context.player.facing);
                    context.loadingPanel.setHeroX(context.player.heroSprite.getX());
                    context.loadingPanel.setScrollX(240);
                    context.loadingPanel.enter(2, 128);
                    NpcLabel.focusedNpcId = -1;
                    // Completes story flag 25, opened by event 12.
                    setStoryFlag(25, 2);
                }
                npcs[0].update();
                break;
            case 129:
                if (eventState == 0) {
                    // The NPC walks in 6 left per frame for 18 frames, from 800 to 692. After the
                    // dialogue it turns and walks the same 108 back, and five frames later the
                    // event ends. Event 129 offers no quest.
                    if (stateOffset < 18) {
                        if (stateOffset == 0) {
                            npcs[0].setTalkState();
                        }
                        npcs[0].body.move(-6, 0);
                        stateOffset++;
                    } else if (stateOffset == 18) {
                        context.ui.startDialogue(DialogueScripts.dialogueBlock72, 0);
                        eventState = 1;
                        npcs[0].setIdleState();
                    }
                } else if (eventState == 1) {
                    if (dialogueStep == 1) {
                        eventState = 2;
                        stateOffset = 0;
                    }
                } else if (eventState == 2) {
                    if (stateOffset < 18) {
                        if (stateOffset == 0) {
                            npcs[0].direction = 1;
                            npcs[0].setTalkState();
                        }
                        npcs[0].body.move(6, 0);
                        stateOffset++;
                    } else if (stateOffset == 18) {
                        eventState = 3;
                        npcs[0].setIdleState();
                        stateOffset = 0;
                    }
                } else if (eventState == 3) {
                    if (stateOffset == 5) {
                        exitTimer = 4;
                        dialogueStep = 2;
                        eventState = 4;
                        // Completes story flag 26, opened by event 15.
                        setStoryFlag(26, 2);
                    }
                    stateOffset++;
                }
                context.player.update();
                npcs[0].update();
                break;
            case 130:
                if (!playerPlaced) {
                    context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                    playerPlaced = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            context.ui.startDialogue(DialogueScripts.dialogueBlock58, 0);
                        }
                    }
                    if (dialogueStep == 1) {
                        exitTimer = 4;
                        dialogueStep = 2;
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    if (npcs != null) {
                        npcs[0].update();
                    }
                }
                eventState++;
                break;
            case 131:
                if (!playerPlaced) {
                    context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    if (stateOffset == 10) {
                        context.ui.startDialogue(DialogueScripts.dialogueBlock12, 0);
                        eventState = 1;
                    }
                    stateOffset++;
                } else if (eventState == 1) {
                } else if (eventState == 2) {
                    if (stateOffset == 10) {
                        // 1 - facing flips between 0 and 1, so the hero looks back at frame 10 and
                        // forward again at frame 20.
                        context.player.facing = 1 - context.player.facing;
                        context.player.returnToIdle();
                    } else if (stateOffset == 20) {
                        context.player.facing = 1 - context.player.facing;
                        context.player.returnToIdle();
                    } else if (stateOffset > 20) {
                        eventState = 3;
                        Audio.keyLatch = true;
                    }
                    stateOffset++;
                } else if (eventState == 3) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(17) == -1) {
                            questPopup = 1;
                            popupQuest = 17;
                            setState(17, (byte) 0);
                        }
                        if (questPopup == 0 && getState(17) == 0) {
                            // Completes flag 27, opened by event 15. Quest 17 is type 0, so it
                            // lands in state 2, and checkMatch for npc 2 loads scene 16 to hand it
                            // in.
                            setStoryFlag(27, 2);
                            setState(17, (byte) 1);
                            addSlot(17);
                            exitTimer = 4;
                            dialogueStep = 2;
                            // Returning to eventState 2 reruns the turn sequence, but stateOffset
                            // is already past 20. On the next frame it goes straight to phase 3
                            // and sets Audio.keyLatch again.
                            eventState = 2;
                        }
                    }
                }
                context.player.update();
                break;
            case 132:
                if (!playerPlaced) {
                    context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                    playerPlaced = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            context.ui.startDialogue(DialogueScripts.dialogueBlock13, 0);
                            context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                        }
                    }
                    if (dialogueStep == 1) {
                        exitTimer = 4;
                        dialogueStep = 2;
                        // Completes story flag 28, which event 134 writes again.
                        setStoryFlag(28, 2);
                    }
                }
                context.player.update();
                eventState++;
                break;
            case 133:
                if (!playerPlaced) {
                    context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                    playerPlaced = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            context.ui.startDialogue(DialogueScripts.dialogueBlock14, 0);
                            context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                        }
                    }
                    if (dialogueStep == 1) {
                        // Completes story flag 29, opened by event 16.
                        setStoryFlag(29, 2);
                        exitTimer = 4;
                        dialogueStep = 2;
                    }
                }
                context.player.update();
                eventState++;
                break;
            case 134:
                if (!playerPlaced) {
                    context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                    playerPlaced = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            context.ui.startDialogue(DialogueScripts.dialogueBlock79, 0);
                            context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                        }
                    }
                    if (dialogueStep == 1) {
                        // Completes story flags 28, 29 and 31 together, the ones opened by event 16.
                        setStoryFlag(28, 2);
                        setStoryFlag(29, 2);
                        setStoryFlag(31, 2);
                        exitTimer = 4;
                        dialogueStep = 2;
                    }
                }
                context.player.update();
                eventState++;
                break;
            case 135:
                if (eventState == 0) {
                    // Hand-in waits for quest 16 in state 1. This event uses monsters at indexes
                    // 0–2, so those must be loaded.
                    if (questPopup == 0 && getState(16) == 1) {
                        // rewardQuest has no entry for quest 16, so only the level-up check runs
                        // before the quest is marked 3.
                        rewardQuest(16);
                        setState(16, (byte) 3);
                        removeSlot(16);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    // From frame 10 to 29 of phase 1 the NPC walks 6 left per frame, 120 in all,
                    // from 1250 to 1130. Frame 30 stops it and opens the dialogue.
                    if (stateOffset >= 10) {
                        if (stateOffset < 30) {
                            if (stateOffset == 10) {
                                npcs[0].setTalkState();
                            }
                            npcs[0].body.move(-6, 0);
                        } else if (stateOffset == 30) {
                            npcs[0].setIdleState();
                            context.ui.startDialogue(DialogueScripts.dialogueBlock80, 0);
                            eventState = 2;
                        }
                    }
                    stateOffset++;
                } else if (eventState == 3) {
                    if (stateOffset < 20) {
                        context.worldMap.shiftView(10);
                        context.player.heroSprite.move(-10, 0);
                    } else if (stateOffset == 20) {
                        monsters[0].direction = 0;
                        monsters[1].direction = 0;
                        monsters[2].direction = 0;
                        // chase and idle switch the poses of the three monsters; between those
                        // calls each monster is moved 6 left and animated by hand on every frame.
                        monsters[0].chase();
                        monsters[1].chase();
                        monsters[2].chase();
                    } else if (stateOffset < 40) {
                        monsters[0].sprite.move(-6, 0);
                        monsters[1].sprite.move(-6, 0);
                        monsters[2].sprite.move(-6, 0);
                        monsters[0].sprite.nextFrame();
                        monsters[1].sprite.nextFrame();
                        monsters[2].sprite.nextFrame();
                    } else if (stateOffset == 40) {
                        monsters[0].idle();
                        monsters[1].idle();
                        monsters[2].idle();
                        Audio.keyLatch = true;
                        eventState = 4;
                    }
                    stateOffset++;
                } else if (eventState == 4) {
                    // While phase 4 waits on the dialogue, the three monsters keep animating in
                    // place.
                    monsters[0].sprite.nextFrame();
                    monsters[1].sprite.nextFrame();
                    monsters[2].sprite.nextFrame();
                } else if (eventState == 5) {
                    if (stateOffset < 20) {
                        context.worldMap.shiftView(-10);
                        context.player.heroSprite.move(10, 0);
                    } else if (stateOffset == 20) {
                        Audio.keyLatch = true;
                        eventState = 6;
                    }
                    stateOffset++;
                } else if (eventState == 7) {
                    if (stateOffset < 25) {
                        if (stateOffset == 0) {
                            npcs[0].setTalkState();
                        }
                        npcs[0].body.move(-6, 0);
                        if (stateOffset == 3) {
                            monsters[0].direction = 0;
                            monsters[1].direction = 0;
                            monsters[2].direction = 0;
                            monsters[0].chase();
                            monsters[1].chase();
                            monsters[2].chase();
                        } else if (stateOffset > 3) {
                            monsters[0].sprite.move(-6, 0);
                            monsters[1].sprite.move(-6, 0);
                            monsters[2].sprite.move(-6, 0);
                            monsters[0].sprite.nextFrame();
                            monsters[1].sprite.nextFrame();
                            monsters[2].sprite.nextFrame();
                        }
                    } else if (stateOffset == 25) {
                        npcs[0].direction = 1;
                        monsters[0].idle();
                        monsters[1].idle();
                        monsters[2].idle();
                        npcs[0].setIdleState();
                        Audio.keyLatch = true;
                        eventState = 8;
                    }
                    stateOffset++;
                } else if (eventState == 8) {
                    monsters[0].sprite.nextFrame();
                    monsters[1].sprite.nextFrame();
                    monsters[2].sprite.nextFrame();
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(19) == -1) {
                            questPopup = 1;
                            popupQuest = 19;
                            setState(19, (byte) 0);
                        }
                        if (questPopup == 0 && getState(19) == 0) {
                            // Completes story flag 32, opened by event 17. Quest 19 is type 3, and
                            // event 136 hands it in from state 1.
                            setStoryFlag(32, 2);
                            setState(19, (byte) 1);
                            addSlot(19);
                            exitTimer = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                context.player.update();
                npcs[0].update();
                break;
            case 136:
                if (eventState == 0) {
                    // Hands in quest 19 for 3200 gold and 1500 experience.
                    if (questPopup == 0 && getState(19) == 1) {
                        rewardQuest(19);
                        setState(19, (byte) 3);
                        removeSlot(19);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock10, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                } else if (eventState == 2) {
                    if (stateOffset < 24) {
                        // The same 24-frame shake as event 115: six cycles of -1, -1, +1, +1 that
                        // end where they began.
                        if (stateOffset % 4 == 0) {
                            context.worldMap.shake(-1);
                        } else if (stateOffset % 4 == 1) {
                            context.worldMap.shake(-1);
                        } else if (stateOffset % 4 == 2) {
                            context.worldMap.shake(1);
                        } else if (stateOffset % 4 == 3) {
                            context.worldMap.shake(1);
                        }
                        stateOffset++;
                    } else {
                        eventState = 3;
                        stateOffset = 0;
                        Audio.keyLatch = true;
                    }
                } else if (eventState == 3) {
                } else if (eventState == 4) {
                    if (stateOffset == 10) {
                        // Phases 4 and 6 each wait for stateOffset 10 and turn the NPC, first to
                        // direction 1 and then back to 0, raising the latch each time.
                        npcs[0].direction = 1;
                        npcs[0].setIdleState();
                        eventState = 5;
                        Audio.keyLatch = true;
                    }
                    stateOffset++;
                } else if (eventState == 5) {
                } else if (eventState == 6) {
                    if (stateOffset == 10) {
                        npcs[0].direction = 0;
                        npcs[0].setIdleState();
                        eventState = 7;
                        Audio.keyLatch = true;
                    }
                    stateOffset++;
                } else if (eventState == 7) {
                    if (dialogueStep == 1) {
                        eventState = 8;
                        stateOffset = 0;
                    }
                } else if (eventState == 8) {
                    // NPC 0 walks −6 for 20 frames, 120 px, then jumps off screen. Frame 25 raises
                    // the quest 20 popup without waiting for a dialogue read.
                    if (stateOffset < 20) {
                        if (stateOffset == 0) {
                            npcs[0].direction = 0;
                            npcs[0].setTalkState();
                        }
                        npcs[0].body.move(-6, 0);
                    } else if (stateOffset == 20) {
                        npcs[0].body.setY(-200);
                    } else if (stateOffset == 25) {
                        if (getState(20) == -1) {
                            questPopup = 1;
                            popupQuest = 20;
                            setState(20, (byte) 0);
                        }
                        eventState = 9;
                    }
                    stateOffset++;
                } else if (eventState == 9) {
                    if (dialogueStep != 2) {
                        if (questPopup == 0 && getState(20) == 0) {
                            setState(20, (byte) 1);
                            addSlot(20);
                            exitTimer = 4;
                            dialogueStep = 2;
                            eventState = 10;
                        }
                    }
                }
                context.player.update();
                npcs[0].update();
                break;
            case 137:
                if (eventState == 0) {
                    // Quest 20 is type 3, left at 1 by event 136. rewardQuest has no entry for it.
                    if (questPopup == 0 && getState(20) == 1) {
                        rewardQuest(20);
                        setState(20, (byte) 3);
                        removeSlot(20);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (stateOffset < 20) {
                        if (stateOffset == 0) {
                            monsters[0].startQuickAttack();
                        }
                    } else if (stateOffset < 92) {
                        // Frames 20 to 91 are 72 frames: the view shifts by -10 each and the hero
                        // moves 720 to the right, from the -580 of scene 137 to 140.
                        context.worldMap.shiftView(-10);
                        context.player.heroSprite.move(10, 0);
                    } else if (stateOffset == 92) {
                        context.ui.startDialogue(DialogueScripts.dialogueBlock05, 0);
                        eventState = 2;
                    }
                    stateOffset++;
                } else if (eventState == 2) {
                    if (dialogueStep == 1) {
                        setStoryFlag(33, 1);
                        context.loadingPanel = new TutorialPanel(context);
                        context.loadingPanel.setFacing(context.player.facing);
                        context.loadingPanel.setHeroX(context.player.heroSprite.getX());
                        // scrollX 1190 is the value scene 138 sets. Story flag 33, opened here, is
                        // completed by event 138.
                        context.loadingPanel.setScrollX(1190);
                        context.loadingPanel.enter(2, 38);
                        NpcLabel.focusedNpcId = -1;
                        eventState = 3;
                    }
                }
                if (eventState != 3) {
                    // Event 137 only advances the hero's animation frame, never the full player
                    // update, while the monster's sprite animates alongside.
                    context.player.heroSprite.nextFrame();
                    npcs[0].update();
                    monsters[0].sprite.nextFrame();
                }
                break;
            case 138:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    if (stateOffset == 10) {
                        context.ui.startDialogue(DialogueScripts.dialogueBlock06, 0);
                        eventState = 1;
                        // Completes story flag 33 as the dialogue opens, not when it is read.
                        setStoryFlag(33, 2);
                    }
                    stateOffset++;
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(21) == -1) {
                            questPopup = 1;
                            popupQuest = 21;
                            setState(21, (byte) 0);
                        }
                        if (questPopup == 0 && getState(21) == 0) {
                            // Quest 21 is type 3, and event 140 hands it in from state 1.
                            setState(21, (byte) 1);
                            addSlot(21);
                            exitTimer = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                context.player.update();
                npcs[0].update();
                break;
            case 139:
                if (!playerPlaced) {
                    context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                    playerPlaced = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            context.ui.startDialogue(DialogueScripts.dialogueBlock81, 0);
                        }
                    }
                    if (dialogueStep == 1) {
                        exitTimer = 4;
                        dialogueStep = 2;
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    if (npcs != null) {
                        npcs[0].update();
                    }
                }
                eventState++;
                break;
            case 140:
                if (eventState == 0) {
                    if (questPopup == 0 && getState(21) == 1) {
                        // Hands in quest 21 for 2000 gold and 420 experience.
                        rewardQuest(21);
                        setState(21, (byte) 3);
                        removeSlot(21);
                        eventState = 1;
                        context.ui.startDialogue(DialogueScripts.dialogueBlock82, 0);
                    }
                } else if (eventState == 1) {
                } else if (eventState == 2) {
                    if (stateOffset < 20) {
                        if (stateOffset == 0) {
                            context.player.startExit();
                            npcs[0].setTalkState();
                        }
                        // The hero and the first NPC walk 6 left together for 20 frames, 120 each,
                        // and stop at frame 20. Frame 30 raises the latch.
                        context.player.heroSprite.move(-6, 0);
                        npcs[0].body.move(-6, 0);
                    } else if (stateOffset == 20) {
                        context.player.returnToIdle();
                        npcs[0].setIdleState();
                    } else if (stateOffset == 30) {
                        Audio.keyLatch = true;
                        eventState = 3;
                    }
                    stateOffset++;
                } else if (eventState == 3) {
                } else if (eventState == 4) {
                } else if (eventState == 5) {
                    if (dialogueStep == 1) {
                        exitTimer = 4;
                        dialogueStep = 2;
                        eventState = 6;
                        // Opens flags 34 and 35 for events 141 and 142, and completes flag 30,
                        // opened by event 15.
                        setStoryFlag(34, 1);
                        setStoryFlag(35, 1);
                        setStoryFlag(30, 2);
                    }
                } else if (eventState == 6) {
                }
                // As in event 137, only the hero's animation frame advances here, not the player
                // update.
                context.player.heroSprite.nextFrame();

                // Every battle-manager NPC is updated, so battleManager.npcs must be non-null with no null
                // entries while this event runs.
                for (int slot = 0; slot < context.battleManager.npcs.length; slot++) {
                    context.battleManager.npcs[slot].update();
                }

                // The three NPC indexes are updated without a null check, so npcs must hold at
                // least three NPCs.
                npcs[0].update();
                npcs[1].update();
                npcs[2].update();
                break;
            case 141:
                if (eventState == 0) {
                    if (stateOffset < 20) {
                        // Phase 0 pans 20 frames of 10, 200 in all, and opens the dialogue at
                        // frame 20.
                        context.worldMap.shiftView(10);
                        context.player.heroSprite.move(-10, 0);
                    } else if (stateOffset == 20) {
                        eventState = 1;
                        context.ui.startDialogue(DialogueScripts.dialogueBlock73, 0);
                    }
                    stateOffset++;
                } else if (eventState == 1) {
                } else if (eventState == 2) {
                    if (stateOffset < 35) {
                        if (stateOffset == 0) {
                            npcs[1].setTalkState();
                        }
                        npcs[1].body.move(6, 0);
                    } else if (stateOffset == 35) {
                        Audio.keyLatch = true;
                        eventState = 3;
                    }
                    stateOffset++;
                } else if (eventState == 3) {
                } else if (eventState == 4) {
                    if (stateOffset == 10) {
                        npcs[0].direction = 1;
                        npcs[0].setIdleState();
                    } else if (stateOffset == 20) {
                        npcs[0].body.setY(-200);
                    } else if (stateOffset > 20 && stateOffset < 40) {
                        context.worldMap.shiftView(-10);
                        context.player.heroSprite.move(10, 0);
                    } else if (stateOffset == 40) {
                        Audio.keyLatch = true;
                        eventState = 5;
                    }
                    stateOffset++;
                } else if (eventState == 5) {
                    if (dialogueStep == 1) {
                        exitTimer = 4;
                        dialogueStep = 2;
                        eventState = 6;
                        // Completes story flag 34, opened by event 140.
                        setStoryFlag(34, 2);
                    }
                } else if (eventState == 6) {
                }
                context.player.update();
                npcs[0].update();
                npcs[1].update();
                break;
            case 142:
                if (eventState == 0) {
                    if (stateOffset >= 18) {
                        if (stateOffset == 18) {
                            context.ui.startDialogue(DialogueScripts.dialogueBlock74, 0);
                            eventState = 1;
                            npcs[0].setIdleState();
                        }
                    } else {
                        if (stateOffset == 0) {
                            npcs[0].setTalkState();
                        }
                        // The NPC walks 6 left for 18 frames, 108 in all, from 800 to 692, before
                        // the dialogue opens.
                        npcs[0].body.move(-6, 0);
                        stateOffset++;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep == 1 && getState(22) == -1) {
                        questPopup = 1;
                        popupQuest = 22;
                        setState(22, (byte) 0);
                    }
                    if (questPopup == 0 && getState(22) == 0) {
                        // Quest 22 is type 2, with key 253 and target 1. At state 2, checkMatch
                        // for npc 5 loads scene 146 to hand it in. dialogueStep 2 is set here
                        // without exitTimer, so the NPC walks back before the exit.
                        setState(22, (byte) 1);
                        addSlot(22);
                        dialogueStep = 2;
                        eventState = 2;
                        stateOffset = 0;
                    }
                } else if (eventState == 2) {
                    if (stateOffset >= 18) {
                        if (stateOffset == 18) {
                            eventState = 3;
                            npcs[0].setIdleState();
                            stateOffset = 0;
                        }
                    } else {
                        if (stateOffset == 0) {
                            npcs[0].direction = 1;
                            npcs[0].setTalkState();
                        }
                        npcs[0].body.move(6, 0);
                        stateOffset++;
                    }
                } else if (eventState == 3) {
                    if (stateOffset == 5) {
                        exitTimer = 4;
                        dialogueStep = 2;
                        eventState = 4;
                        // Completes flag 35 and opens flags 36 and 37 for events 143 and 144.
                        setStoryFlag(35, 2);
                        setStoryFlag(36, 1);
                        setStoryFlag(37, 1);
                    }
                    stateOffset++;
                }
                context.player.update();
                npcs[0].update();
                break;
            case 143:
                if (!playerPlaced) {
                    context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                    playerPlaced = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            context.ui.startDialogue(DialogueScripts.dialogueBlock75, 0);
                            context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                        }
                    }
                    if (dialogueStep == 1) {
                        exitTimer = 4;
                        dialogueStep = 2;
                        // Completes story flag 36, opened by event 142.
                        setStoryFlag(36, 2);
                    }
                }
                context.player.update();
                eventState++;
                break;
            case 144:
                if (!playerPlaced) {
                    context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                    playerPlaced = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            context.ui.startDialogue(DialogueScripts.dialogueBlock76, 0);
                            context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
                        }
                    }
                    if (dialogueStep == 1) {
                        exitTimer = 4;
                        dialogueStep = 2;
                        setStoryFlag(37, 2);
                        // Completes flag 37 and opens flag 38 for event 145.
                        setStoryFlag(38, 1);
                    }
                }
                context.player.update();
                eventState++;
                break;
            case 145:
                if (eventState == 0) {
                    if (stateOffset >= 18) {
                        if (stateOffset == 18) {
                            context.ui.startDialogue(DialogueScripts.dialogueBlock77, 0);
                            eventState = 1;
                            // The same walk in, dialogue and walk back as event 142, with no quest
                            // involved.
                            npcs[0].setIdleState();
                        }
                    } else {
                        if (stateOffset == 0) {
                            npcs[0].setTalkState();
                        }
                        npcs[0].body.move(-6, 0);
                        stateOffset++;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep == 1) {
                        dialogueStep = 2;
                        eventState = 2;
                        stateOffset = 0;
                    }
                } else if (eventState == 2) {
                    if (stateOffset >= 18) {
                        if (stateOffset == 18) {
                            eventState = 3;
                            npcs[0].setIdleState();
                            stateOffset = 0;
                        }
                    } else {
                        if (stateOffset == 0) {
                            npcs[0].direction = 1;
                            npcs[0].setTalkState();
                        }
                        npcs[0].body.move(6, 0);
                        stateOffset++;
                    }
                } else if (eventState == 3) {
                    if (stateOffset == 5) {
                        exitTimer = 4;
                        dialogueStep = 2;
                        eventState = 4;
                        // Completes story flag 38, the highest flag index set anywhere in this
                        // class.
                        setStoryFlag(38, 2);
                    }
                    stateOffset++;
                }
                context.player.update();
                npcs[0].update();
                break;
            case 146:
                if (!playerPlaced) {
                    context.player.reset(1, 40, 255);
                    playerPlaced = true;
                }
                if (eventState == 0) {
                    if (questPopup == 0 && getState(22) == 2) {
                        // Hands in quest 22 for 5000 gold and 3000 experience. Setting quest 42 to
                        // 0 makes scene 73 available to checkMatch for npc 18 once the checks on
                        // quests 39 to 41 fall through.
                        rewardQuest(22);
                        setState(22, (byte) 3);
                        removeSlot(22);
                        setState(42, (byte) 0);
                        context.ui.startDialogue(DialogueScripts.dialogueBlock78, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                } else if (eventState == 2) {
                    if (stateOffset == 5) {
                        context.player.facing = 0;
                        context.player.returnToIdle();
                    } else if (stateOffset > 5 && stateOffset < 22) {
                        // Frame 5 turns the hero to facing 0. Frames 6 to 21 move it 10 per frame,
                        // 160 in all, while the view shifts the other way. Frame 22 raises the
                        // latch.
                        context.player.heroSprite.move(10, 0);
                        context.worldMap.shiftView(-10);
                    } else if (stateOffset == 22) {
                        eventState = 3;
                        Audio.keyLatch = true;
                    }
                    stateOffset++;
                } else if (eventState == 3) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(23) == -1) {
                            questPopup = 1;
                            popupQuest = 23;
                            setState(23, (byte) 0);
                        }
                        if (questPopup == 0 && getState(23) == 0) {
                            // Quest 23 is type 3, so accepting it leaves it in state 1.
                            setState(23, (byte) 1);
                            addSlot(23);
                            exitTimer = 4;
                            dialogueStep = 2;
                            eventState = 4;
                            stateOffset = 0;
                        }
                    }
                }
                if (eventState != 2) {
                    context.player.update();
                    npcs[0].update();
                    npcs[1].update();
                }
            default:
        }
    }

    // Builds one Cell per questTable row; rows of type 1 or 2 carry up to three key/target pairs.
    public final void initTasks() {
        // Sizes quests from questTable, 44 cells, and fills every one. Calling it again replaces
        // every cell, losing all states and progress.
        this.quests = new Cell[this.questTable.length];
        for (int i = 0; i < this.quests.length; i++) {
            this.quests[i] = new Cell();
            this.quests[i].type = (byte) this.questTable[i][0];
            // -1 marks a quest that was never offered; the offer checks in processEvent look for
            // exactly this value.
            this.quests[i].state = -1;
            this.quests[i].index = i;
            if (this.questTable[i][0] == 1 || this.questTable[i][0] == 2) {
                this.quests[i].keyA = this.questTable[i][1];
                this.quests[i].targetA = this.questTable[i][2];
                // For type 1 and 2 rows index 3 is always read, so each such row needs at least
                // four entries, with a 0 key after its last pair. Index 5 is read only after a
                // second pair. Row 39, {1,2,10,3,20,0}, gives keyA 2, targetA 10, keyB 3, targetB
                // 20, and stops at the 0 at index 5.
                if (this.questTable[i][3] != 0) {
                    this.quests[i].keyB = this.questTable[i][3];
                    this.quests[i].targetB = this.questTable[i][4];
                    if (this.questTable[i][5] != 0) {
                        this.quests[i].keyC = this.questTable[i][5];
                        this.quests[i].targetC = this.questTable[i][6];
                    }
                }
            }
        }
        // Quest 0 alone starts offered, so event 0's opening check passes on its first frame.
        this.quests[0].state = 0;
        // Clears all 10 slots to -1, which marks a slot as empty. This assumes activeQuests holds at
        // least 10 entries.
        for (int i = 0; i < 10; i++) {
            // A new game starts with every activeQuests slot empty; event 0's accept fills the
            // first one with quest 0.
            this.context.activeQuests[i] = -1;
        }
    }

    // Counts an occurrence of the given monster kind toward each active type-1 cell; once all three goals are met the cell moves to state 2.
    public final void advanceProgress(int kind) {
        // Each slot of context.activeQuests holds a quest index into context.eventScript.quests, which
        // is this.quests, as every caller reaches this object through the canvas. -1 is an empty slot.
        for (int slot = 0; slot < 10; slot++) {
            // Only active slots whose quest is type 1 and in state 1 are counted. Type-2 quests
            // and quests already in state 2 are passed over.
            if (this.context.activeQuests[slot] != -1 && this.context.eventScript.quests[this.context.activeQuests[slot]].type == 1 && this.context.eventScript.quests[this.context.activeQuests[slot]].state == 1) {
                int matched = 0;
                // A goal counts as met when its key is 0, when its progress already equals the
                // target, or when this call brings it to the target. Take quest 39 at 10 of 10 on
                // kind 2 and 19 of 20 on kind 3: a call with kind 3 raises B to 20, and with A met
                // and C unused the met count is 3.
                if (this.context.eventScript.quests[this.context.activeQuests[slot]].keyA != 0 && this.context.eventScript.quests[this.context.activeQuests[slot]].progressA != this.context.eventScript.quests[this.context.activeQuests[slot]].targetA) {
                    if (this.context.eventScript.quests[this.context.activeQuests[slot]].keyA == kind) {
                        this.context.eventScript.quests[this.context.activeQuests[slot]].progressA++;
                        if (this.context.eventScript.quests[this.context.activeQuests[slot]].progressA >= this.context.eventScript.quests[this.context.activeQuests[slot]].targetA) {
                            // Clamping keeps progress equal to the target, which the != test
                            // relies on to treat the goal as met on later calls.
                            this.context.eventScript.quests[this.context.activeQuests[slot]].progressA = this.context.eventScript.quests[this.context.activeQuests[slot]].targetA;
                            matched++;
                        }
                    }
                } else {
                    matched++;
                }
                if (this.context.eventScript.quests[this.context.activeQuests[slot]].keyB != 0 && this.context.eventScript.quests[this.context.activeQuests[slot]].progressB != this.context.eventScript.quests[this.context.activeQuests[slot]].targetB) {
                    if (this.context.eventScript.quests[this.context.activeQuests[slot]].keyB == kind) {
                        this.context.eventScript.quests[this.context.activeQuests[slot]].progressB++;
                        if (this.context.eventScript.quests[this.context.activeQuests[slot]].progressB >= this.context.eventScript.quests[this.context.activeQuests[slot]].targetB) {
                            this.context.eventScript.quests[this.context.activeQuests[slot]].progressB = this.context.eventScript.quests[this.context.activeQuests[slot]].targetB;
                            matched++;
                        }
                    }
                } else {
                    matched++;
                }
                if (this.context.eventScript.quests[this.context.activeQuests[slot]].keyC != 0 && this.context.eventScript.quests[this.context.activeQuests[slot]].progressC != this.context.eventScript.quests[this.context.activeQuests[slot]].targetC) {
                    if (this.context.eventScript.quests[this.context.activeQuests[slot]].keyC == kind) {
                        this.context.eventScript.quests[this.context.activeQuests[slot]].progressC++;
                        if (this.context.eventScript.quests[this.context.activeQuests[slot]].progressC >= this.context.eventScript.quests[this.context.activeQuests[slot]].targetC) {
                            this.context.eventScript.quests[this.context.activeQuests[slot]].progressC = this.context.eventScript.quests[this.context.activeQuests[slot]].targetC;
                            matched++;
                        }
                    }
                } else {
                    matched++;
                }
                // Debug print of the met-goal count for each slot that was counted.
                System.out.println(new StringBuffer("num===").append(matched).toString());
                if (matched == 3) {
                    // State 2 lets checkMatch offer the hand-in scene for this quest's npc; for
                    // quest 39, npc 18 then loads scene 68.
                    this.context.eventScript.quests[this.context.activeQuests[slot]].state = 2;
                }
            }
        }
    }

  /**
   * id picks a case. An id with no case skips all setup but still records eventId,
   * switches state and resets the counters below. Any case that does not assign npcs, monsters, questPopup
   * or popupQuest keeps whatever the previous scene left there.
   */
  public final void loadStage(int id) {
    // These three images are loaded on every call, even for cases that never use them, such as the
    // re-place-only cases like 106. shadeImage2 feeds every NPC shade image, and warningImage goes to the
    // monsters.
    Image warningImage = GameDraw.loadImage("Mon/warning");
    Image shadeImage1 = GameDraw.loadImage("Mon/kage1");
    Image shadeImage2 = GameDraw.loadImage("Mon/kage2");

    // eventId is set before the scene is built. For an id with no case this and the common resets
    // after the switch are the only setup.
    this.eventId = id;

    // Most cases position the first NPC 200 units past scrollX. For example, scrollX 880
    // puts Brs at 1080, 520 puts Kre at 720, and 1530 puts Ds at 1730. Keep that offset if you
    // move a camera target.
    switch (id) {

      // Scene 0 is the only case that builds both NPCs and a monster while leaving the static questPopup
      // and popupQuest untouched.
      case 0:
        // Scene 0 starts the hero at x 160 facing 0, with the camera pinned at 180. Event 0 then
        // turns the hero to face 1 and pans.
        context.worldMap.scrollX = 180;
        context.player.reset(0, 160, 255);
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[3];
        Image shade0 = GameDraw.passImage(shadeImage2);

        // The King sprite is built with number 4, the npc whose quests 0, 14 and 15 make
        // checkMatch load scenes 1, 14 and 15.
        this.npcs[0] = new NpcLabel(null, 4, 640, 255, 0, "/NPC/King.sprite", "/NPC/King.png", shade0, context, false);
        this.npcs[1] = new NpcLabel(null, 32, 690, 255, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", shade0, context, false);
        this.npcs[2] = new NpcLabel(null, 32, 730, 255, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", shade0, context, false);

        this.monsters = new Actor[1];
        Image jumoImage = GameDraw.loadImage("Mon/jumo");
        // The JumoEnemy is posed by hand: direction 1, action 7, one frame stepped and level 1.
        // Event 0 never moves it and drops it at the tutorial hand-off.
        this.monsters[0] = new JumoEnemy(context, 46, 260, 255, jumoImage, shade0, warningImage);
        this.monsters[0].direction = 1;
        this.monsters[0].sprite.setAction(7);
        this.monsters[0].sprite.nextFrame();
        this.monsters[0].setLevel(1);
        break;
      case 1:
        // questPopup and popupQuest are static, so they outlive this instance. Scenes that skip these
        // assignments inherit the last values set here.
        questPopup = 2;
        popupQuest = 0;
        // In every scene that sets it here, cameraFollow is turned off before or alongside the
        // fixed scrollX, so the camera stays on that target rather than tracking the player.
        context.player.cameraFollow = false;
        // Scene 1 builds no NPC, so its array stays as the previous scene left it, and update's
        // case for event 1 draws the battle manager instead.
        context.player.reset(1, 80, 255);
        context.worldMap.scrollX = 180;
        break;
      case 2:
        questPopup = 2;
        popupQuest = 1;
        this.npcs = new NpcLabel[1];
        // Cases 2, 3 and 4 build the same layout and differ only in popupQuest.
        this.npcs[0] = new NpcLabel(null, 1, 720, 255, 0, "/NPC/Kre.sprite", "/NPC/Kre.png", shadeImage2, context, false);
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.worldMap.scrollX = 520;
        break;
      case 3:
        questPopup = 2;
        popupQuest = 2;
        this.npcs = new NpcLabel[1];
        this.npcs[0] = new NpcLabel(null, 1, 720, 255, 0, "/NPC/Kre.sprite", "/NPC/Kre.png", shadeImage2, context, false);
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.worldMap.scrollX = 520;
        break;
      case 4:
        questPopup = 2;
        popupQuest = 3;
        this.npcs = new NpcLabel[1];
        this.npcs[0] = new NpcLabel(null, 1, 720, 255, 0, "/NPC/Kre.sprite", "/NPC/Kre.png", shadeImage2, context, false);
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.worldMap.scrollX = 520;
        break;
      case 5:
        questPopup = 2;
        popupQuest = 8;
        this.npcs = new NpcLabel[1];
        // AMD is built with number 5; checkMatch's npc 5 branch loads scenes 5, 9, 12 and 146 for
        // quests 8, 9, 12 and 22.
        this.npcs[0] = new NpcLabel(null, 5, 440, 255, 0, "/NPC/AMD.sprite", "/NPC/AMD.png", shadeImage2, context, false);
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.worldMap.scrollX = 240;
        break;
      case 6:
        questPopup = 2;
        popupQuest = 4;
        context.worldMap.scrollX = 880;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[1];
        Image shade6 = GameDraw.passImage(shadeImage2);
        // Brs is built with number 2. Scenes 6, 10, 16, 17, 50, 51, 60 and 109 all place it at
        // 1080 with scrollX 880.
        this.npcs[0] = new NpcLabel(null, 2, 1080, 255, 0, "/NPC/Brs.sprite", "/NPC/Brs.png", shade6, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 7:
        // Unlike scene 6, this scene leaves questPopup and popupQuest at their previous values and adds a
        // second NPC 40 units to the right.
        context.worldMap.scrollX = 880;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[2];
        Image shade7 = GameDraw.passImage(shadeImage2);
        // Scene 7 puts Brs 40 closer, at 1040, and Jn at 1080; event 7 updates both.
        this.npcs[0] = new NpcLabel(null, 2, 1040, 255, 0, "/NPC/Brs.sprite", "/NPC/Brs.png", shade7, context, false);
        this.npcs[1] = new NpcLabel(null, 7, 1080, 255, 0, "/NPC/Jn.sprite", "/NPC/Jn.png", shade7, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 8:
        questPopup = 2;
        popupQuest = 6;
        context.worldMap.scrollX = 260;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[1];
        Image shade8 = GameDraw.passImage(shadeImage2);
        // Sl is built with number 6 at x 460 with scrollX 260, as in scenes 52, 53, 56, 57, 61 and
        // 62.
        this.npcs[0] = new NpcLabel(null, 6, 460, 255, 0, "/NPC/Sl.sprite", "/NPC/Sl.png", shade8, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 9:
        questPopup = 2;
        popupQuest = 9;
        this.npcs = new NpcLabel[1];
        this.npcs[0] = new NpcLabel(null, 5, 440, 255, 0, "/NPC/AMD.sprite", "/NPC/AMD.png", shadeImage2, context, false);
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.worldMap.scrollX = 240;
        break;
      case 10:
        questPopup = 2;
        popupQuest = 7;
        context.worldMap.scrollX = 880;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[1];
        Image shade10 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 2, 1080, 255, 0, "/NPC/Brs.sprite", "/NPC/Brs.png", shade10, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 11:
        questPopup = 2;
        popupQuest = 11;
        this.npcs = new NpcLabel[3];
        // Scene 11 lines up Kre and two soldiers 40 apart, at 680, 720 and 760. Event 11 turns the
        // first one to direction 1 in phase 2.
        this.npcs[0] = new NpcLabel(null, 1, 680, 255, 0, "/NPC/Kre.sprite", "/NPC/Kre.png", shadeImage2, context, false);
        this.npcs[1] = new NpcLabel(null, 8, 720, 255, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", shadeImage2, context, false);
        this.npcs[2] = new NpcLabel(null, 8, 760, 255, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", shadeImage2, context, false);
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.worldMap.scrollX = 520;
        break;
      case 12:
        questPopup = 2;
        popupQuest = 12;
        this.npcs = new NpcLabel[1];
        this.npcs[0] = new NpcLabel(null, 5, 440, 255, 0, "/NPC/AMD.sprite", "/NPC/AMD.png", shadeImage2, context, false);
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.worldMap.scrollX = 240;
        break;
      case 13:
        questPopup = 2;
        popupQuest = 13;
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        // A scrollX of 0 parks the camera at the left edge, and the NPC stands at 200.
        context.worldMap.scrollX = 0;
        this.npcs = new NpcLabel[1];
        Image shade13 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 8, 200, 255, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", shade13, context, false);
        break;
      case 14:
        questPopup = 2;
        popupQuest = 14;
        context.player.cameraFollow = false;
        // Scene 14 repeats scene 1's placement: hero at 80 facing 1, scrollX 180, no NPC.
        context.player.reset(1, 80, 255);
        context.worldMap.scrollX = 180;
        break;
      case 15:
        questPopup = 2;
        popupQuest = 15;
        context.player.cameraFollow = false;
        context.player.reset(1, 80, 255);
        context.worldMap.scrollX = 180;
        this.npcs = new NpcLabel[1];
        // Scene 15 adds AMD at 480 to scene 14's placement; event 15 walks it 120 to the left.
        this.npcs[0] = new NpcLabel(null, 5, 480, 255, 0, "/NPC/AMD.sprite", "/NPC/AMD.png", shadeImage2, context, false);
        break;
      case 16:
        questPopup = 2;
        popupQuest = 17;
        context.worldMap.scrollX = 880;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[1];
        Image shade16 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 2, 1080, 255, 0, "/NPC/Brs.sprite", "/NPC/Brs.png", shade16, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 17:
        questPopup = 2;
        popupQuest = 18;
        context.worldMap.scrollX = 880;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[1];
        Image shade17 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 2, 1080, 255, 0, "/NPC/Brs.sprite", "/NPC/Brs.png", shade17, context, false);
        context.player.reset(1, 40, 255);
        break;
      // Scenes 50, 52, 67, 69, 71 and 73 set no questPopup or popupQuest. They mirror their odd-numbered
      // neighbours, which do.
      case 50:
        context.worldMap.scrollX = 880;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[1];
        Image shade50 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 2, 1080, 255, 0, "/NPC/Brs.sprite", "/NPC/Brs.png", shade50, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 51:
        questPopup = 2;
        popupQuest = 24;
        context.worldMap.scrollX = 880;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[1];
        Image shade51 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 2, 1080, 255, 0, "/NPC/Brs.sprite", "/NPC/Brs.png", shade51, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 52:
        context.worldMap.scrollX = 260;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[1];
        Image shade52 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 6, 460, 255, 0, "/NPC/Sl.sprite", "/NPC/Sl.png", shade52, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 53:
        questPopup = 2;
        popupQuest = 25;
        context.worldMap.scrollX = 260;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[1];
        Image shade53 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 6, 460, 255, 0, "/NPC/Sl.sprite", "/NPC/Sl.png", shade53, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 54:
        questPopup = 2;
        popupQuest = 26;
        context.worldMap.scrollX = 1210;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[2];
        Image shade54 = GameDraw.passImage(shadeImage2);
        // AMa is built with number 3 here, while scenes 63 and 64 build the same sprite with
        // number 20. checkMatch branches on the number, not on the sprite.
        this.npcs[0] = new NpcLabel(null, 3, 1410, 255, 0, "/NPC/AMa.sprite", "/NPC/AMa.png", shade54, context, false);
        // The second NPC has number 26, no shade image and y 225, and scenes 54, 55, 58 and 59
        // share it.
        this.npcs[1] = new NpcLabel(null, 26, 1250, 225, 0, "/NPC/Convection.sprite", "/NPC/Convection.png", null, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 55:
        questPopup = 2;
        popupQuest = 27;
        context.worldMap.scrollX = 1210;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[2];
        Image shade55 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 3, 1410, 255, 0, "/NPC/AMa.sprite", "/NPC/AMa.png", shade55, context, false);
        this.npcs[1] = new NpcLabel(null, 26, 1250, 225, 0, "/NPC/Convection.sprite", "/NPC/Convection.png", null, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 56:
        questPopup = 2;
        popupQuest = 28;
        context.worldMap.scrollX = 260;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[1];
        Image shade56 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 6, 460, 255, 0, "/NPC/Sl.sprite", "/NPC/Sl.png", shade56, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 57:
        questPopup = 2;
        popupQuest = 29;
        context.worldMap.scrollX = 260;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[1];
        Image shade57 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 6, 460, 255, 0, "/NPC/Sl.sprite", "/NPC/Sl.png", shade57, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 58:
        questPopup = 2;
        popupQuest = 30;
        context.worldMap.scrollX = 1210;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[2];
        Image shade58 = GameDraw.passImage(shadeImage2);
        // Kl is built with number 22, the npc whose quests 30 and 31 load scenes 58 and 59.
        this.npcs[0] = new NpcLabel(null, 22, 1410, 255, 0, "/NPC/Kl.sprite", "/NPC/Kl.png", shade58, context, false);
        this.npcs[1] = new NpcLabel(null, 26, 1250, 225, 0, "/NPC/Convection.sprite", "/NPC/Convection.png", null, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 59:
        questPopup = 2;
        popupQuest = 31;
        context.worldMap.scrollX = 1210;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[2];
        Image shade59 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 22, 1410, 255, 0, "/NPC/Kl.sprite", "/NPC/Kl.png", shade59, context, false);
        this.npcs[1] = new NpcLabel(null, 26, 1250, 225, 0, "/NPC/Convection.sprite", "/NPC/Convection.png", null, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 60:
        questPopup = 2;
        popupQuest = 32;
        context.worldMap.scrollX = 880;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[1];
        Image shade60 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 2, 1080, 255, 0, "/NPC/Brs.sprite", "/NPC/Brs.png", shade60, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 61:
        questPopup = 2;
        popupQuest = 33;
        context.worldMap.scrollX = 260;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[1];
        Image shade61 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 6, 460, 255, 0, "/NPC/Sl.sprite", "/NPC/Sl.png", shade61, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 62:
        questPopup = 2;
        popupQuest = 34;
        context.worldMap.scrollX = 260;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[1];
        Image shade62 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 6, 460, 255, 0, "/NPC/Sl.sprite", "/NPC/Sl.png", shade62, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 63:
        questPopup = 2;
        popupQuest = 35;
        context.worldMap.scrollX = 0;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[1];
        Image shade63 = GameDraw.passImage(shadeImage2);
        // Number 20 at x 200 with scrollX 0; checkMatch's npc 20 branch loads scenes 63 and 64 for
        // quests 35 and 36.
        this.npcs[0] = new NpcLabel(null, 20, 200, 255, 0, "/NPC/AMa.sprite", "/NPC/AMa.png", shade63, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 64:
        questPopup = 2;
        popupQuest = 36;
        context.worldMap.scrollX = 0;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[1];
        Image shade64 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 20, 200, 255, 0, "/NPC/AMa.sprite", "/NPC/AMa.png", shade64, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 65:
        questPopup = 2;
        popupQuest = 37;
        context.worldMap.scrollX = 0;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[1];
        Image shade65 = GameDraw.passImage(shadeImage2);
        // BookMan is built with number 21 here, the npc whose quests 37 and 38 load scenes 65 and
        // 66. Scene 120 builds the same sprite.
        this.npcs[0] = new NpcLabel(null, 21, 200, 255, 0, "/NPC/BookMan.sprite", "/NPC/BookMan.png", shade65, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 66:
        questPopup = 2;
        popupQuest = 38;
        context.worldMap.scrollX = 0;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[1];
        Image shade66 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 21, 200, 255, 0, "/NPC/BookMan.sprite", "/NPC/BookMan.png", shade66, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 67:
        context.worldMap.scrollX = 1530;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[1];
        Image shade67 = GameDraw.passImage(shadeImage2);
        // Ds is built with number 18, whose quests 39 to 42 run scenes 67 to 74. Each of those
        // scenes places it at 1730 with scrollX 1530.
        this.npcs[0] = new NpcLabel(null, 18, 1730, 255, 0, "/NPC/Ds.sprite", "/NPC/Ds.png", shade67, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 68:
        questPopup = 2;
        popupQuest = 39;
        context.worldMap.scrollX = 1530;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[1];
        Image shade68 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 18, 1730, 255, 0, "/NPC/Ds.sprite", "/NPC/Ds.png", shade68, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 69:
        context.worldMap.scrollX = 1530;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[1];
        Image shade69 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 18, 1730, 255, 0, "/NPC/Ds.sprite", "/NPC/Ds.png", shade69, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 70:
        questPopup = 2;
        popupQuest = 40;
        context.worldMap.scrollX = 1530;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[1];
        Image shade70 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 18, 1730, 255, 0, "/NPC/Ds.sprite", "/NPC/Ds.png", shade70, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 71:
        context.worldMap.scrollX = 1530;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[1];
        Image shade71 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 18, 1730, 255, 0, "/NPC/Ds.sprite", "/NPC/Ds.png", shade71, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 72:
        questPopup = 2;
        popupQuest = 41;
        context.worldMap.scrollX = 1530;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[1];
        Image shade72 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 18, 1730, 255, 0, "/NPC/Ds.sprite", "/NPC/Ds.png", shade72, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 73:
        context.worldMap.scrollX = 1530;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[1];
        Image shade73 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 18, 1730, 255, 0, "/NPC/Ds.sprite", "/NPC/Ds.png", shade73, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 74:
        questPopup = 2;
        popupQuest = 42;
        context.worldMap.scrollX = 1530;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[1];
        Image shade74 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 18, 1730, 255, 0, "/NPC/Ds.sprite", "/NPC/Ds.png", shade74, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 100:
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.worldMap.scrollX = 30;
        this.npcs = new NpcLabel[1];
        Image shade100 = GameDraw.passImage(shadeImage2);
        // The soldier starts in talk state at x 300 because event 100 walks it left from its very
        // first frame.
        this.npcs[0] = new NpcLabel(null, 8, 300, 255, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", shade100, context, false);
        this.npcs[0].setTalkState();
        break;
      case 101:
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.worldMap.scrollX = 1428;
        this.npcs = new NpcLabel[1];
        Image shade101 = GameDraw.passImage(shadeImage2);
        // Scene 101 places the soldier 190 past scrollX 1428, at 1618, rather than the usual 200.
        this.npcs[0] = new NpcLabel(null, 8, 1618, 255, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", shade101, context, false);
        break;
      case 102:
        this.npcs = new NpcLabel[1];
        Image shade102 = GameDraw.passImage(shadeImage2);
        // Ld starts in talk state at 780, and event 102 walks it to 720 before the dialogue.
        // checkMatch has no branch for number 16.
        this.npcs[0] = new NpcLabel(null, 16, 780, 255, 0, "/NPC/Ld.sprite", "/NPC/Ld.png", shade102, context, false);
        this.npcs[0].setTalkState();
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.worldMap.scrollX = 520;
        break;
      case 103:
        this.npcs = new NpcLabel[1];
        Image shade103 = GameDraw.passImage(shadeImage2);
        // Scene 103 builds Ld at 320 without talk state, and event 103 only updates it in place.
        this.npcs[0] = new NpcLabel(null, 16, 320, 255, 0, "/NPC/Ld.sprite", "/NPC/Ld.png", shade103, context, false);
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.worldMap.scrollX = 120;
        break;
      // These re-place cases create no NPCs and change neither the camera nor questPopup, so npcs and
      // monsters from the previous scene remain in place.
      case 106:
        // re-place the player where it currently stands
        context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
        break;
      case 107:
        context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
        break;
      case 108:
        questPopup = 2;
        popupQuest = 5;
        this.npcs = new NpcLabel[1];
        Image shade108 = GameDraw.passImage(shadeImage2);
        // Jn here has number 7, which checkMatch has no branch for; event 108 hands in quest 5
        // itself.
        this.npcs[0] = new NpcLabel(null, 7, 320, 255, 0, "/NPC/Jn.sprite", "/NPC/Jn.png", shade108, context, false);
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.worldMap.scrollX = 120;
        break;
      case 109:
        context.worldMap.scrollX = 880;
        context.player.cameraFollow = false;
        this.npcs = new NpcLabel[1];
        Image shade109 = GameDraw.passImage(shadeImage2);
        // Scene 109 repeats scene 6's Brs placement but sets no popup, since event 109 only offers
        // quest 7.
        this.npcs[0] = new NpcLabel(null, 2, 1080, 255, 0, "/NPC/Brs.sprite", "/NPC/Brs.png", shade109, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 110:
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.worldMap.scrollX = 1437;
        this.npcs = new NpcLabel[1];
        Image shade110 = GameDraw.passImage(shadeImage2);
        // Scene 110 places the soldier 200 past scrollX 1437, at 1637.
        this.npcs[0] = new NpcLabel(null, 8, 1637, 255, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", shade110, context, false);
        break;
      case 111:
        context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
        break;
      case 112:
        context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
        break;
      case 113:
        context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
        break;
      case 114:
        context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
        break;
      case 115:
        questPopup = 2;
        popupQuest = 10;
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.worldMap.scrollX = 0;
        this.npcs = new NpcLabel[1];
        Image shade115 = GameDraw.passImage(shadeImage2);
        // Scene 115 puts the soldier at 420, from which event 115 walks it 220 to the left, to
        // 200.
        this.npcs[0] = new NpcLabel(null, 8, 420, 255, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", shade115, context, false);
        break;
      case 116:
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.worldMap.scrollX = 1120;
        this.npcs = new NpcLabel[3];
        Image shade116 = GameDraw.passImage(shadeImage2);
        // Three NPCs at 1260, 1310 and 1350 share one shade image.
        this.npcs[0] = new NpcLabel(null, 1, 1260, 255, 0, "/NPC/Kre.sprite", "/NPC/Kre.png", shade116, context, false);
        this.npcs[1] = new NpcLabel(null, 5, 1310, 255, 0, "/NPC/AMD.sprite", "/NPC/AMD.png", shade116, context, false);
        this.npcs[2] = new NpcLabel(null, 8, 1350, 255, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", shade116, context, false);
        break;
      case 117:
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.worldMap.scrollX = 1200;
        this.npcs = new NpcLabel[1];
        Image shade117 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 8, 1400, 255, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", shade117, context, false);
        break;
      case 118:
        context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
        break;
      case 119:
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.worldMap.scrollX = 1680;
        this.npcs = new NpcLabel[1];
        Image shade119 = GameDraw.passImage(shadeImage2);
        // The NPC faces direction 1 and idles, and event 119 turns it to 0 when the dialogue
        // opens.
        this.npcs[0] = new NpcLabel(null, 27, 1830, 255, 0, "/NPC/ANONYMOUS.sprite", "/NPC/ANONYMOUS.png", shade119, context, false);
        this.npcs[0].direction = 1;
        this.npcs[0].setIdleState();
        this.monsters = new Actor[1];
        Image jiangshiImage = GameDraw.loadImage("Mon/jiangshi");
        // The warning image is loaded a second time here rather than reusing warningImage, and the shade
        // comes from shadeImage1 instead of shadeImage2.
        Image warningImage2 = GameDraw.loadImage("Mon/warning");
        this.monsters[0] = new JiangshiMonster(context, 46, 1880, 255, jiangshiImage, shadeImage1, warningImage2);
        // The monster plays its dying animation (state 3) as soon as the scene loads; think() then calls die().
        this.monsters[0].startDying();
        break;
      case 120:
        context.player.cameraFollow = false;
        context.player.reset(1, 80, 255);
        context.worldMap.scrollX = 1440;
        this.npcs = new NpcLabel[1];
        Image shade120 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 21, 1830, 255, 0, "/NPC/BookMan.sprite", "/NPC/BookMan.png", shade120, context, false);
        // setBusyState is used only here, and event 120 never changes this NPC's state afterwards.
        this.npcs[0].setBusyState();
        break;
      case 121:
        context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
        break;
      case 122:
        context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
        break;
      case 123:
        context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
        break;
      case 124:
        context.player.cameraFollow = false;
        context.player.reset(1, 80, 255);
        context.worldMap.scrollX = 40;
        this.npcs = new NpcLabel[2];
        Image shade124 = GameDraw.passImage(shadeImage2);
        // The fifth argument is 1 here, as for one NPC each in scenes 126, 127, 128, 137, 141 and
        // 146 and two in scene 140; every other NPC built here passes 0.
        this.npcs[0] = new NpcLabel(null, 19, 340, 255, 1, "/NPC/PDS.sprite", "/NPC/PDS.png", shade124, context, false);
        this.npcs[1] = new NpcLabel(null, 8, 400, 255, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", shade124, context, false);
        break;
      case 125:
        context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
        break;
      case 126:
        context.player.cameraFollow = false;
        // Scene 126 puts the hero at 200 facing 0, with three soldiers 40 apart from 1166.
        context.player.reset(0, 200, 255);
        context.worldMap.scrollX = 1126;
        this.npcs = new NpcLabel[3];
        Image shade126 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 8, 1166, 255, 1, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", shade126, context, false);
        this.npcs[1] = new NpcLabel(null, 8, 1206, 255, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", shade126, context, false);
        this.npcs[2] = new NpcLabel(null, 8, 1246, 255, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", shade126, context, false);
        break;
      case 127:
        context.player.cameraFollow = false;
        context.player.reset(0, 200, 255);
        context.worldMap.scrollX = 710;
        this.npcs = new NpcLabel[1];
        Image shade127 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 19, 750, 255, 1, "/NPC/PDS.sprite", "/NPC/PDS.png", shade127, context, false);
        break;
      case 128:
        context.worldMap.scrollX = 1470;
        this.npcs = new NpcLabel[1];
        Image shade128 = GameDraw.passImage(shadeImage2);
        // The King sprite with number 4 at 1580 and scrollX 1470, the scroll that event 12 gives
        // its TutorialPanel. Scene 128 leaves the player and cameraFollow untouched.
        this.npcs[0] = new NpcLabel(null, 4, 1580, 255, 1, "/NPC/King.sprite", "/NPC/King.png", shade128, context, false);
        break;
      case 129:
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.worldMap.scrollX = 500;
        this.npcs = new NpcLabel[1];
        Image shade129 = GameDraw.passImage(shadeImage2);
        // Scene 129 puts the NPC 300 past scrollX 500, at 800, from where event 129 walks it 108
        // to the left.
        this.npcs[0] = new NpcLabel(null, 19, 800, 255, 0, "/NPC/PDS.sprite", "/NPC/PDS.png", shade129, context, false);
        break;
      case 130:
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.worldMap.scrollX = 240;
        this.npcs = new NpcLabel[1];
        Image shade130 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 8, 440, 255, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", shade130, context, false);
        break;
      case 131:
        context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
        break;
      case 132:
        context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
        break;
      case 133:
        context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
        break;
      case 134:
        context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
        break;
      case 135:
        questPopup = 2;
        popupQuest = 16;
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.worldMap.scrollX = 950;

        this.npcs = new NpcLabel[1];
        Image shade135 = GameDraw.passImage(shadeImage2);
        // Ld at 1250 and three Jumo monsters 50 apart from 1350, all facing 0 and idle. They share
        // one jumo image and one shade image.
        this.npcs[0] = new NpcLabel(null, 16, 1250, 255, 0, "/NPC/Ld.sprite", "/NPC/Ld.png", shade135, context, false);
        this.monsters = new Actor[3];
        Image jumoImage2 = GameDraw.loadImage("Mon/jumo");
        this.monsters[0] = new JumoEnemy(context, 46, 1350, 255, jumoImage2, shade135, warningImage);
        this.monsters[1] = new JumoEnemy(context, 46, 1400, 255, jumoImage2, shade135, warningImage);
        this.monsters[2] = new JumoEnemy(context, 46, 1450, 255, jumoImage2, shade135, warningImage);
        this.monsters[0].direction = 0;
        this.monsters[1].direction = 0;
        this.monsters[2].direction = 0;
        this.monsters[0].idle();
        this.monsters[1].idle();
        this.monsters[2].idle();
        break;
      case 136:
        questPopup = 2;
        popupQuest = 19;
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.worldMap.scrollX = 950;
        this.npcs = new NpcLabel[1];
        Image shade136 = GameDraw.passImage(shadeImage2);
        // Scene 136 places Ld at 1150, 200 past scrollX 950.
        this.npcs[0] = new NpcLabel(null, 16, 1150, 255, 0, "/NPC/Ld.sprite", "/NPC/Ld.png", shade136, context, false);
        break;
      case 137:
        questPopup = 2;
        popupQuest = 20;
        context.player.cameraFollow = false;
        // The hero starts at -580 with scrollX 720; event 137's 720 of movement brings it to 140.
        context.player.reset(1, -580, 255);
        context.worldMap.scrollX = 720;
        this.npcs = new NpcLabel[1];
        Image shade137 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 16, 100, 255, 1, "/NPC/Ld.sprite", "/NPC/Ld.png", shade137, context, false);

        // Only monsters[0] is filled; slots 1 and 2 remain null, so any loop over monsters must tolerate
        // null entries.
        this.monsters = new Actor[3];
        Image shuangtouImage = GameDraw.loadImage("Mon/shuangtou");
        // The monster stands at 760 facing 1; event 137 starts its quick attack on the first frame
        // of phase 1.
        this.monsters[0] = new ShuangtouMonster(context, 46, 760, 255, shuangtouImage, shade137, warningImage);
        this.monsters[0].direction = 1;
        this.monsters[0].idle();
        break;
      case 138:
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.worldMap.scrollX = 1190;
        this.npcs = new NpcLabel[1];
        Image shade138 = GameDraw.passImage(shadeImage2);
        // Scene 138 uses scrollX 1190, the scroll that event 137 hands to its TutorialPanel.
        this.npcs[0] = new NpcLabel(null, 16, 1390, 255, 0, "/NPC/Ld.sprite", "/NPC/Ld.png", shade138, context, false);
        break;
      case 139:
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.worldMap.scrollX = 0;
        this.npcs = new NpcLabel[1];
        Image shade139 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 16, 200, 255, 0, "/NPC/Ld.sprite", "/NPC/Ld.png", shade139, context, false);
        break;
      case 140:
        questPopup = 2;
        popupQuest = 21;
        context.player.cameraFollow = false;
        // Hero at 340 facing 0, Ld at 490, and two more NPCs at 250 and 290 on the hero's other
        // side.
        context.player.reset(0, 340, 255);
        context.worldMap.scrollX = 210;

        this.npcs = new NpcLabel[3];
        Image shade140 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 16, 490, 255, 0, "/NPC/Ld.sprite", "/NPC/Ld.png", shade140, context, false);
        this.npcs[1] = new NpcLabel(null, 19, 250, 255, 1, "/NPC/PDS.sprite", "/NPC/PDS.png", shade140, context, false);
        this.npcs[2] = new NpcLabel(null, 5, 290, 255, 1, "/NPC/AMD.sprite", "/NPC/AMD.png", shade140, context, false);
        break;
      case 141:
        context.player.cameraFollow = false;
        context.player.reset(1, 80, 255);
        context.worldMap.scrollX = 40;

        this.npcs = new NpcLabel[2];
        Image shade141 = GameDraw.passImage(shadeImage2);
        // PDS at 380 and Ld at 300. Event 141 walks Ld to the right and later lifts PDS out of the
        // scene.
        this.npcs[0] = new NpcLabel(null, 19, 380, 255, 0, "/NPC/PDS.sprite", "/NPC/PDS.png", shade141, context, false);
        this.npcs[1] = new NpcLabel(null, 16, 300, 255, 1, "/NPC/Ld.sprite", "/NPC/Ld.png", shade141, context, false);
        break;
      case 142:
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.worldMap.scrollX = 500;

        this.npcs = new NpcLabel[1];
        Image shade142 = GameDraw.passImage(shadeImage2);
        // AMD at 800, 300 past scrollX 500, as in scene 129; event 142 walks it 108 in and back.
        this.npcs[0] = new NpcLabel(null, 5, 800, 255, 0, "/NPC/AMD.sprite", "/NPC/AMD.png", shade142, context, false);
        break;
      case 143:
        context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
        break;
      case 144:
        context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
        break;
      case 145:
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.worldMap.scrollX = 960;
        // The array has two slots but only npcs[0] is assigned; npcs[1] stays null.
        this.npcs = new NpcLabel[2];
        Image shade145 = GameDraw.passImage(shadeImage2);
        this.npcs[0] = new NpcLabel(null, 19, 1260, 255, 0, "/NPC/PDS.sprite", "/NPC/PDS.png", shade145, context, false);
        break;
      case 146:
        questPopup = 2;
        popupQuest = 22;

        // This scene reuses shadeImage2 directly for both NPCs without passImage, as the early scenes 2
        // to 15 do.
        this.npcs = new NpcLabel[2];
        // AMD at 440 and Sl at 120. Event 146 hands in quest 22 here, after checkMatch for npc 5
        // loaded it.
        this.npcs[0] = new NpcLabel(null, 5, 440, 255, 0, "/NPC/AMD.sprite", "/NPC/AMD.png", shadeImage2, context, false);
        this.npcs[1] = new NpcLabel(null, 6, 120, 255, 1, "/NPC/Sl.sprite", "/NPC/Sl.png", shadeImage2, context, false);
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.worldMap.scrollX = 240;
        break;
    }

    // Every load, including the chained ones from events 3 and 8, ends by setting state 5 and
    // clearing the counters, so the new event starts at phase 0 with no exit pending.
    context.state = 5;

    eventState = 0;
    stateOffset = 0;
    // flashTimer 4 gives the four black frames update draws at the start of each scene. exitTimer
    // 0 cancels any exit fade the previous event had begun.
    flashTimer = 4;
    exitTimer = 0;
    // dialogueStep 0 makes each event wait for a fresh read before its dialogue checks fire.
    dialogueStep = 0;

    context.ui.talkNpcId = -1;
  }

	private void maybeApply(int id, boolean apply)
	{
		// Lets checkMatch answer a query without side effects: with apply false only the state is
		// returned, and with true the matching scene is loaded as well.
		if (!apply) return;
		loadStage(id);
	}	
	
	public final void setState(int i, byte s)
	{
		// Rewrites index with i, the same value initTasks stored.
		quests[i].index = i;
		// Setting state 1 on a quest whose type is 0 stores 2 instead, so such a quest skips state
		// 1 entirely.
		if (s == 1)
			if (quests[i].type == 0){
				// Type-0 quests are 0, 1, 6, 14, 17, 26, 28, 30, 33, 35 and 37, and each becomes
				// ready on accept, so its hand-in scene is available at once. For example, event 0
				// accepts quest 0, it is stored as 2, and checkMatch for npc 4 turns that into
				// scene 1.
				quests[i].state = 2;
				return;
			}
		// Any other byte is stored as given, including 0 for an offer and 3 for a handed-in quest.
		quests[i].state = s;
	}


	public final int getState(int i)
	{
		// No bounds or null check: i must be below 44, and initTasks must have run.
		return quests[i].state;
	}


	private void setStoryFlag(int i, int val)
	{
		// 0 means unset, 1 opened and 2 completed. The flags set in this class run up to index 38.
		storyFlags[i] = val;
	}

	
	public final int getStoryFlag(int i)
	{
		// Nothing in this class reads the flags back; they are only written through setStoryFlag.
		return storyFlags[i];
	}


	/**
	 * Fills the first free slot, marked -1, among the 10 and counts it in activeQuestCount. With no free slot
	 * nothing changes and activeQuestCount stays the same.
	 */
	private void addSlot(int quest)
	{
		// There is no duplicate check. The -1, 0, 1 state steps in processEvent keep each offer
		// from adding the same quest twice.
		for (int i = 0; i < 10; i ++)
			if (context.activeQuests[i] == -1)
			{
				context.activeQuests[i] = quest;
				context.activeQuestCount++;
				return;
			}
	}


	/**
	 * Clears only the first slot holding quest. The compaction below still runs if nothing matched.
	 */
	public final void removeSlot(int quest)
	{
		for (int i = 0; i < 10; i ++)
			if (context.activeQuests[i] != -1)
				if (context.activeQuests[i] == quest)
				{
					context.activeQuests[i] = -1;
					// activeQuestCount drops only when a slot holding the quest was actually
					// found.
					context.activeQuestCount--;
					break;
				}
		
		// move the remaining entries forward so the free slots end up at the back
		for (int j = 0; j < 9; j ++)
			if (context.activeQuests[j] == -1)
				for (int k = j + 1; k < 10; k ++)
					if (context.activeQuests[k] != -1)
					{
						// Each hole takes the next filled slot after it, so order is kept. For
						// example, slots 3, -1, 7, -1, 9: the hole at 1 takes 7, the new hole at 2
						// takes 9, and the list reads 3, 7, 9 followed by -1s.
						context.activeQuests[j] = context.activeQuests[k];
						context.activeQuests[k] = -1;
						break;
					}
	}


	/**
	 * Checks the quests tied to one npc in a fixed order and returns the state of the first match:
	 * 2, 1 or 0. Returns -1 when the npc is unknown or nothing matches. Order matters, since an
	 * earlier quest in state 2 hides every later one.
	 */
	public final int checkMatch(int npc, boolean apply)
	{
		// npc 4 hands in quests 0, 14 and 15 through scenes 1, 14 and 15. It has no state-1
		// checks, so it returns -1 rather than 1 while those quests are in progress.
		if (npc == 4)
		{
			if (getState(0) == 2)
			{	maybeApply(1, apply);
				return 2;
			}else if (getState(14) == 2)
			{	maybeApply(14, apply);
				return 2;
			}else if (getState(15) == 2)
			{	maybeApply(15, apply);
				return 2;
			}
		}else if (npc == 1)
		{
			// For npc 1 the state-2 checks come first, so a ready quest wins over one in progress.
			// Quests 2, 3 and 11 in state 1 return 1 without loading anything.
			if (getState(1) == 2){
				maybeApply(2, apply);
				return 2;
			}else if (getState(2) == 2)
			{	maybeApply(3, apply);
				return 2;
			}else if (getState(3) == 2)
			{	maybeApply(4, apply);
				return 2;
			}else if (getState(11) == 2)
			{	maybeApply(11, apply);
				return 2;	
			}else if (getState(2) == 1)
				return 1;
			else if (getState(3) == 1)
				return 1;
			else if (getState(11) == 1)
				return 1;
		}else if (npc == 2)
		{
			// npc 2 also offers quest 24 through scene 50 once event 1 has put it at 0, and
			// returns 0 for that offer. Only npcs 2, 6 and 18 ever return 0.
			if (getState(4) == 2){
				maybeApply(6, apply);
				return 2;
			}else if (getState(7) == 2)
			{	maybeApply(10, apply);
				return 2;
			}else if (getState(17) == 2)
			{	maybeApply(16, apply);
				return 2;
			}else if (getState(18) == 2)
			{	maybeApply(17, apply);
				return 2;
			}else if (getState(24) == 2)
			{	maybeApply(51, apply);
				return 2;
			}else if (getState(32) == 2)
			{	maybeApply(60, apply);
				return 2;		
			}else if (getState(24) == 0)
			{	maybeApply(50, apply);
				return 0;			
			}else if (getState(7) == 1)
				return 1;
			else if (getState(24) == 1)
				return 1;
		}else if (npc == 6)
		{
			// npc 6 covers quests 6, 25, 28, 29, 33 and 34. Quest 25 in state 0 loads scene 52 to
			// show its offer.
			if (getState(6) == 2){
				maybeApply(8, apply);
				return 2;
			}else if (getState(29) == 2)
			{	maybeApply(57, apply);
				return 2;
			}else if (getState(25) == 2)
			{	maybeApply(53, apply);
				return 2;
			}else if (getState(28) == 2)
			{	maybeApply(56, apply);
				return 2;
			}else if (getState(33) == 2)
			{	maybeApply(61, apply);	
				return 2;		
			}else if (getState(34) == 2)
			{	maybeApply(62, apply);	
				return 2;
			}else if (getState(25) == 0)
			{	maybeApply(52, apply);
				return 0;
			}else if (getState(25) == 1)
				return 1;
			else if (getState(29) == 1)
				return 1;
			else if (getState(34) == 1)
				return 1;
		}else if (npc == 3)
		{
			// npc 3 covers quests 26 and 27 through scenes 54 and 55, returning 1 while either is
			// in state 1.
			if (getState(27) == 2){
				maybeApply(55, apply);
				return 2;
			}else if (getState(26) == 2)
			{	maybeApply(54, apply);
				return 2;
			}else if (getState(26) == 1)
				return 1;
			else if (getState(27) == 1)
				return 1;
		}else if (npc == 22)
		{
			// npc 22 covers quests 30 and 31 through scenes 58 and 59.
			if (getState(30) == 2){
				maybeApply(58, apply);
				return 2;
			}else if (getState(31) == 2)
			{	maybeApply(59, apply);
				return 2;
			}else if (getState(31) == 1)
				return 1;
		}else if (npc == 20)
		{
			// npc 20 covers quests 35 and 36 through scenes 63 and 64.
			if (getState(35) == 2){
				maybeApply(63, apply);
				return 2;
			}else if (getState(36) == 2)
			{	maybeApply(64, apply);
				return 2;
			}else if (getState(36) == 1)
				return 1;
		}else if (npc == 21)
		{
			// npc 21 covers quests 37 and 38 through scenes 65 and 66.
			if (getState(37) == 2){
				maybeApply(65, apply);
				return 2;
			}else if (getState(38) == 2)
			{	maybeApply(66, apply);
				return 2;
			}else if (getState(38) == 1)
				return 1;
		}else if (npc == 5)
		{
			// npc 5 never returns 1 or 0, only 2 when one of quests 8, 9, 12 or 22 is ready, and
			// otherwise -1.
			if (getState(8) == 2){
				maybeApply(5, apply);
				return 2;
			}else if (getState(9) == 2)
			{	maybeApply(9, apply);
				return 2;
			}else if (getState(12) == 2)
			{	maybeApply(12, apply);
				return 2;
			}else if (getState(22) == 2)
			{	maybeApply(146, apply);
				return 2;
			}
		}else if (npc == 18)
		{
			// For npc 18 the quests 39 to 42 are walked as a chain, and the first one in any state
			// ends the search, so quest 40 is reached only when 39 holds none of 0, 1 or 2.
			if (getState(39) == 0)
			{	maybeApply(67, apply);
				return 0;
			}else if (getState(39) == 1)
				return 1;
			else if (getState(39) == 2)
			{	maybeApply(68, apply);
				return 2;
			}
			else if (getState(40) == 0)
			{	maybeApply(69, apply);
				return 0;
			}else if (getState(40) == 1)
				return 1;
			else if (getState(40) == 2)
			{	maybeApply(70, apply);
				return 2;
			}
			else if (getState(41) == 0)
			{	maybeApply(71, apply);
				return 0;
			}else if (getState(41) == 1)
				return 1;
			else if (getState(41) == 2)
			{	maybeApply(72, apply);
				return 2;
			}
			else if (getState(42) == 0)
			{	maybeApply(73, apply);
				return 0;
			}else if (getState(42) == 1)
				return 1;
			else if (getState(42) == 2)
			{	maybeApply(74, apply);
				return 2;
			}
			
		}
		// -1 also covers npc numbers with no branch, such as 7, 16 and 19, which scenes 108, 102
		// and 124 build.
		return -1;
	}


	/**
	 * Adds gold and experience for a finished quest. An unlisted quest such as 5 adds nothing, but the
	 * level-up check still runs.
	 */
	private void rewardQuest(int quest)
	{
		// Adds gold to context.player.coins and experience to context.player.stats.exp, with no
		// cap; quest 11, for example, adds 3000 gold and 1500 experience. Quests 10, 13, 16, 17
		// and 20 are all handed in by events here and have no entry.
		switch(quest)
		{
			case 24:
				context.player.coins += 30;
				break;
			case 0:
				context.player.coins += 30;
				context.player.stats.exp += 100;
				break;
			case 1:
				context.player.coins += 50;
				context.player.stats.exp += 10;
				break;
			case 2:
				context.player.coins += 100;
				context.player.stats.exp += 100;
				break;
			case 3:
				context.player.coins += 300;
				context.player.stats.exp += 500;
				break;
			case 4:
				context.player.coins += 100;
				context.player.stats.exp += 20;
				break;
			case 6:
				context.player.coins += 100;
				context.player.stats.exp += 20;
				break;
			case 7:
				context.player.coins += 1300;
				context.player.stats.exp += 1000;
				break;
			case 8:
				context.player.coins += 100;
				context.player.stats.exp += 20;
				break;
			case 9:
				context.player.coins += 500;
				context.player.stats.exp += 100;
				break;
			case 11:
				context.player.coins += 3000;
				context.player.stats.exp += 1500;
				break;
			case 12:
				context.player.coins += 1000;
				context.player.stats.exp += 250;
				break;
			case 14:
				context.player.coins += 1300;
				context.player.stats.exp += 300;
				break;
			case 15:
				context.player.coins += 3500;
				context.player.stats.exp += 1000;
				break;
			case 21:
				context.player.coins += 2000;
				context.player.stats.exp += 420;
				break;
			case 22:
				context.player.coins += 5000;
				context.player.stats.exp += 3000;
				break;
			case 19:
				context.player.coins += 3200;
				context.player.stats.exp += 1500;
				break;
			case 18:
				context.player.coins += 4000;
				context.player.stats.exp += 2000;
				break;
			case 32:
				context.player.coins += 30;
				context.player.stats.exp += 200;
				break;
			case 33:
				context.player.coins += 10;
				break;
			case 25:
				context.player.coins += 20;
				break;
			case 35:
				context.player.coins += 10;
				break;
			case 36:
				context.player.coins += 30;
				break;
			case 34:
				context.player.coins += 30;
				break;
			case 37:
				context.player.coins += 10;
				break;
			case 38:
				context.player.coins += 50;
				break;
			case 26:
				context.player.coins += 10;
				break;
			case 27:
				context.player.coins += 20;
				break;
			case 28:
				context.player.coins += 10;
				break;
			case 29:
				context.player.coins += 20;
				break;
			case 30:
				context.player.coins += 10;
				break;
			case 31:
				context.player.coins += 30;
				break;
			case 39:
				context.player.coins += 250;
				context.player.stats.exp += 200;
				break;	
			case 40:
				context.player.coins += 1500;
				context.player.stats.exp += 450;
				break;
			// Quest 43 adds experience only, while quests 24 to 38 without an experience line add gold only.
			case 43:
				context.player.stats.exp += 150;
				break;
			case 41:
				context.player.coins += 2830;
				context.player.stats.exp += 1580;
				break;	
			case 42:
				context.player.coins += 4000;
				context.player.stats.exp += 1320;
				break;	
		}
		// Runs after every quest, including ones the switch does not list.
		context.player.checkLevelUp();
	}
	

	private void releaseNpcs()
	{
		// Disposes every non-null slot before dropping the array, so scene 145's empty second slot
		// is skipped. A second call finds npcs null and does nothing.
		if (npcs != null){
		for (int i = 0; i < npcs.length; i ++)
			if (npcs[i] != null)
			{
				npcs[i].dispose();
				npcs[i] = null;		
			}
		npcs = null;		
		}
	}	
}
