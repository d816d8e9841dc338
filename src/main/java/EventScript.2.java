/**
 * Per-frame script runner for scripted story events. Each event is one case of processEvent and is
 * driven by eventState, a sub-phase counter, and stateOffset, a frame counter inside the current
 * phase. The fields dialogueStep, dialogueActive and dialogueHandled form a handshake with the
 * dialogue input code.
 */
public final class EventScript {

    GameCanvas root;
    /**
     * Sub-phase of the current event. Many events also read it as a plain frame counter, because
     * they increment it every frame and open their dialogue when it reaches 10.
     */
    public int eventState;
    /**
     * Frame counter within a phase. Some phases reset it to 0 (or -1, so the trailing increment
     * makes it 0) before the next timed phase starts.
     */
    public int stateOffset;
    /**
     * Set to 4 each time an event finishes its dialogue. It is only written here; the code that
     * counts it down is outside this class.
     */
    private int closeDelay;
    // 1 once the current dialogue has been read through, 2 once the event has handled it
    public int dialogueStep;
    /**
     * Forty entries of status data. It is not read or written directly by processEvent.
     */
    public int[] statusFlags = new int[40];
    private NpcLabel[] npcList;
    Cell[] shopCells;
    private Actor[] objectList;
    /**
     * Starts at 255. It is not used by processEvent.
     */
    private int windowTimer = 255;
    /**
     * Guards the one-time player reset at the top of most events, so the reset runs on the first
     * processed frame only and not every frame. It is never cleared in processEvent.
     */
    private boolean tutorialInProgress;
    private int[][] colorTable;
    /**
     * Selects the case run by processEvent. Values 0–17, 50–74 and 100–146 have scripts; any other
     * value does nothing.
     */
    public int currentEvent;
    /**
     * Static flag, 1 while a quest-state handoff is pending. An event sets it, then waits until it
     * reads 0 again before finishing that quest step.
     */
    public static byte dialogueActive;
    /**
     * Quest index passed along with dialogueActive, so that code outside the event knows which
     * quest entry the pending handoff concerns.
     */
    public static byte dialogueHandled;

    /** Runs one frame of the scripted event selected by currentEvent. */
    public final void processEvent() {
        // Debug trace of the running event id on every frame.
        System.out.println(new StringBuffer("EventID====").append(currentEvent).toString());
        switch (currentEvent) {
            case 0:
                // Opening event. It waits for quest 0 to be unstarted, then plays the first
                // dialogue. Phases 1 and 3 are entered and left by the dialogue code, not here.
                if (eventState == 0) {
                    if (getState(0) == 0) {
                        root.input.startDialogue(DialogueScripts.dialogueTableN, 0);
                        // Phase 1 idles until the dialogue script moves eventState to 2.
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                } else if (eventState == 2) {
                    // Frames 0–70 of a two-part camera pan. Frames 1–34 move the view +10 per
                    // frame and the hero −10 per frame, 340 px in total. Frames 35–69 move the
                    // view back −6 and the hero +6, 210 px, while the three NPCs walk −5 per
                    // frame, 175 px. Frame 70 ends the pan and hands control back to the dialogue.
                    if (stateOffset == 0) {
                        root.player.facing = 1;
                        root.player.stopWalking();
                    } else if (stateOffset < 35) {
                        root.battleManager.offsetX += 10;
                        root.player.heroSprite.shiftBy(-10, 0);
                    } else if (stateOffset == 35) {
                        // NPCs switch to their talking pose on the first frame of the return pan
                        // and back to idle at frame 70. The pan counts are paired with these
                        // switches, so change them together.
                        npcList[0].setTalkState();
                        npcList[1].setTalkState();
                        npcList[2].setTalkState();
                        root.battleManager.offsetX -= 6;
                        root.player.heroSprite.shiftBy(6, 0);
                        npcList[0].body.shiftBy(-5, 0);
                        npcList[1].body.shiftBy(-5, 0);
                        npcList[2].body.shiftBy(-5, 0);
                    } else if (stateOffset < 70) {
                        root.battleManager.offsetX -= 6;
                        root.player.heroSprite.shiftBy(6, 0);
                        npcList[0].body.shiftBy(-5, 0);
                        npcList[1].body.shiftBy(-5, 0);
                        npcList[2].body.shiftBy(-5, 0);
                    } else if (stateOffset == 70) {
                        npcList[0].setIdleState();
                        npcList[1].setIdleState();
                        npcList[2].setIdleState();
                        // Lets the paused dialogue continue. Every cutscene movement phase in this
                        // method ends by setting this flag.
                        Audio.resumeDialogue = true;
                        eventState = 3;
                    }
                    stateOffset++;
                } else if (eventState == 3) {
                    // dialogueStep 1 means the dialogue has been read through. Raising
                    // dialogueActive with dialogueHandled 0 hands quest 0 to the code outside this
                    // method, which clears dialogueActive when it is done.
                    if (dialogueStep == 1) {
                        dialogueActive = 1;
                        dialogueHandled = 0;
                        eventState = 4;
                    }
                } else if (eventState == 4
                        && dialogueActive == 0
                        && getState(0) == 0) {
                    setState(0, (byte) 1);
                    addSlot(0);
                    root.player.cameraFollow = true;
                    // Starts the tutorial battle with the hero at x 240 and the camera at a third
                    // of the screen width. objectList is dropped after releaseItems, so later
                    // events must not touch it until it is reassigned.
                    root.battle = new TutorialPanel(root);
                    root.player.facing = 1;
                    root.battle.setPlayerX(240);
                    root.battle.setCameraPos(GameDraw.screenWidth / 3);
                    root.battle.enter(2, 1);
                    releaseItems();
                    objectList = null;
                }
                // Once the battle has started in phase 4, the player and NPCs are no longer
                // advanced by this event.
                if (eventState != 4) {
                    root.player.update();
                    // npcList can be null here, so each event that may run without NPCs checks for
                    // it before updating them.
                    if (npcList != null) {
                        npcList[0].update();
                        npcList[1].update();
                        npcList[2].update();
                    }
                }
                break;
            case 1:
                // First-frame reset to facing 1 at x 40 with mode 255. The same guarded reset
                // opens most events; events 104 onward pass the current facing and position
                // instead, so the hero stays where it is.
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    // Hand-in pattern: waits for the previous quest, here 0, to reach state 2 and
                    // no handoff to be pending. It then awards the quest, marks it 3 and removes
                    // its slot before the next dialogue starts, so the award cannot repeat.
                    if (dialogueActive == 0 && getState(0) == 2) {
                        awardScore(0);
                        setState(0, (byte) 3);
                        removeSlot(0);
                        root.input.startDialogue(DialogueScripts.dialogueTableO, 0);
                        eventState = 1;
                    }
                } else if (eventState > 0) {
                    // Offer pattern, shared by most events below. When the dialogue is read (step
                    // 1) and quest 1 is still -1, quest 1 moves to 0 and the handoff flag is
                    // raised. Once the handoff clears, quest 1 moves to 1, gets its slot, and
                    // dialogueStep 2 ends the event.
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(1) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 1;
                            setState(1, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(1) == 0) {
                            setState(1, (byte) 1);
                            addSlot(1);
                            // Clears the state of shop cells 24 and 25. shopCells must hold at
                            // least 26 entries when this event runs.
                            shopCells[24].state = 0;
                            shopCells[25].state = 0;
                            closeDelay = 4;
                            dialogueStep = 2;
                        }
                    }
                    // Unlike most events, this one keeps counting eventState every frame after
                    // phase 0. It has no terminal phase and only stops at dialogueStep 2.
                    eventState++;
                }
                root.player.update();
                // The shop is advanced every frame in this event, unlike the NPC list.
                root.shop.update();
                break;
            case 2:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(1) == 2) {
                        awardScore(1);
                        setState(1, (byte) 3);
                        removeSlot(1);
                        root.input.startDialogue(DialogueScripts.dialogueTableP, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(2) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 2;
                            setState(2, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(2) == 0) {
                            setState(2, (byte) 1);
                            addSlot(2);
                            closeDelay = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                // eventState 2 is the finished phase. From then on the player and NPCs are left
                // alone.
                if (eventState != 2) {
                    root.player.update();
                    if (npcList != null) {
                        npcList[0].update();
                    }
                }
                break;
            case 3:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(2) == 2) {
                        awardScore(2);
                        setState(2, (byte) 3);
                        removeSlot(2);
                        root.input.startDialogue(DialogueScripts.dialogueTableQ, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(3) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 3;
                            setState(3, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(3) == 0) {
                            setState(3, (byte) 1);
                            addSlot(3);
                            // Besides offering quest 3, this sets progress values 2 and 4–7 to 1,
                            // which events 103–107 later move to 2 as each is completed.
                            setValue(2, 1);
                            setValue(4, 1);
                            setValue(5, 1);
                            setValue(6, 1);
                            setValue(7, 1);
                            dialogueStep = 2;
                            eventState = 2;
                            // Jumps straight to stage 102 as soon as quest 3 is accepted.
                            loadStage(102);
                        }
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    if (npcList != null) {
                        npcList[0].update();
                    }
                }
                break;
            case 4:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(3) == 2) {
                        awardScore(3);
                        setState(3, (byte) 3);
                        removeSlot(3);
                        root.input.startDialogue(DialogueScripts.dialogueScript1, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(8) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 8;
                            setState(8, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(8) == 0) {
                            setState(8, (byte) 1);
                            addSlot(8);
                            dialogueStep = 2;
                            eventState = 2;
                            closeDelay = 4;
                        }
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    if (npcList != null) {
                        npcList[0].update();
                    }
                }
                break;
            case 5:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(8) == 2) {
                        awardScore(8);
                        setState(8, (byte) 3);
                        removeSlot(8);
                        root.input.startDialogue(DialogueScripts.dialogueScript2, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    // No quest is offered here. Reading the dialogue simply ends the event.
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1) {
                            dialogueStep = 2;
                            eventState = 2;
                            closeDelay = 4;
                        }
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    if (npcList != null) {
                        npcList[0].update();
                    }
                }
                break;
            case 6:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(4) == 2) {
                        awardScore(4);
                        setState(4, (byte) 3);
                        removeSlot(4);
                        root.input.startDialogue(DialogueScripts.dialogueScript3, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(5) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 5;
                            setState(5, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(5) == 0) {
                            setState(5, (byte) 1);
                            // Accepting quest 5 also resets quest 39 to 0, so event 67 can offer
                            // it without a further -1 check.
                            setState(39, (byte) 0);
                            setValue(8, 1);
                            addSlot(5);
                            dialogueStep = 2;
                            eventState = 2;
                            closeDelay = 4;
                        }
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    // Updates npcList[0] without a null check, so this event needs its NPC list
                    // loaded.
                    npcList[0].update();
                }
                break;
            case 7:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    // Waits five frames before opening the dialogue. stateOffset keeps counting
                    // after that and is not read again.
                    if (stateOffset == 5) {
                        root.input.startDialogue(DialogueScripts.dialogueBlock53, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep == 1 && getState(6) == -1) {
                        dialogueActive = 1;
                        dialogueHandled = 6;
                        setState(6, (byte) 0);
                    }
                    if (dialogueActive == 0 && getState(6) == 0) {
                        // Progress value 9 becomes 2 when quest 6 is accepted. Event 108 sets it
                        // to 1.
                        setValue(9, 2);
                        setState(6, (byte) 1);
                        addSlot(6);
                        closeDelay = 4;
                        dialogueStep = 2;
                        eventState = 2;
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    npcList[0].update();
                    npcList[1].update();
                }
                stateOffset++;
                break;
            case 8:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    // Hands in quest 6 and plays the dialogue. The walk in phase 2 starts when the
                    // dialogue code sets eventState to 2.
                    if (dialogueActive == 0 && getState(6) == 2) {
                        awardScore(6);
                        setState(6, (byte) 3);
                        removeSlot(6);
                        root.input.startDialogue(DialogueScripts.dialogueBlock59, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                } else if (eventState == 2) {
                    if (stateOffset == 0) {
                        root.player.startWalking();
                    }
                    // The hero walks +6 per frame until sprite state passes 260, then the dialogue
                    // resumes. At a start x of 40 that takes about 37 frames.
                    if (root.player.heroSprite.getState() > 260) {
                        eventState = 3;
                        Audio.resumeDialogue = true;
                    } else {
                        root.player.heroSprite.shiftBy(6, 0);
                        // The sprite reset after each step advances the walk animation by one
                        // frame.
                        root.player.heroSprite.reset();
                    }
                    stateOffset++;
                } else if (eventState == 3) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1) {
                            // Reading the last dialogue line moves straight to stage 109.
                            // eventState 4 stops the updates below, so nothing is updated on the
                            // frame of the switch.
                            eventState = 4;
                            loadStage(109);
                        }
                    }
                }
                if (eventState != 4) {
                    root.player.update();
                    npcList[0].update();
                }
                break;
            case 9:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(9) == 2) {
                        awardScore(9);
                        setState(9, (byte) 3);
                        removeSlot(9);
                        root.input.startDialogue(DialogueScripts.dialogueBlock62, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1) {
                            dialogueStep = 2;
                            eventState = 2;
                            closeDelay = 4;
                        }
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    npcList[0].update();
                }
                break;
            case 10:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(7) == 2) {
                        awardScore(7);
                        setState(7, (byte) 3);
                        removeSlot(7);
                        root.input.startDialogue(DialogueScripts.dialogueBlock21, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                } else if (eventState == 2) {
                    // Phase 2 only counts frames. The dialogue code moves the event on to phase 3.
                    stateOffset++;
                } else if (eventState == 3) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(10) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 10;
                            setState(10, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(10) == 0) {
                            setState(10, (byte) 1);
                            // Accepting quest 10 resets entry 40 to 0. getState/setState must
                            // accept index 40 here and index 41 below, although statusFlags has
                            // only 40 entries.
                            setState(40, (byte) 0);
                            addSlot(10);
                            dialogueStep = 2;
                            eventState = 4;
                            closeDelay = 4;
                        }
                    }
                }
                if (eventState != 4) {
                    root.player.update();
                    npcList[0].update();
                }
                break;
            case 11:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(11) == 2) {
                        awardScore(11);
                        setState(11, (byte) 3);
                        removeSlot(11);
                        root.input.startDialogue(DialogueScripts.dialogueBlock04, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                } else if (eventState == 2) {
                    // Five frames after the pause, NPC 0 turns to face right and idles before the
                    // dialogue resumes.
                    if (stateOffset == 5) {
                        npcList[0].direction = 1;
                        npcList[0].setIdleState();
                        Audio.resumeDialogue = true;
                        eventState = 3;
                    }
                    stateOffset++;
                } else if (eventState == 3) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(13) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 13;
                            setState(13, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(13) == 0) {
                            setState(13, (byte) 1);
                            // Accepting quest 13 resets entry 41 so event 71 can offer it
                            // directly.
                            setState(41, (byte) 0);
                            addSlot(13);
                            dialogueStep = 2;
                            eventState = 4;
                            closeDelay = 4;
                        }
                    }
                }
                if (eventState != 4) {
                    root.player.update();
                    npcList[0].update();
                    npcList[1].update();
                    npcList[2].update();
                }
                break;
            case 12:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(12) == 2) {
                        awardScore(12);
                        setState(12, (byte) 3);
                        removeSlot(12);
                        root.input.startDialogue(DialogueScripts.dialogueBlock34, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1) {
                            dialogueStep = 2;
                            eventState = 2;
                            // Enters the second tutorial battle from the hero's current facing and
                            // position, with the hero at x 1470 and no NPC focused.
                            root.player.cameraFollow = true;
                            root.battle = new TutorialPanel(root);
                            root.battle.setFacing(root.player.facing);
                            root.battle.setCameraPos(root.player.heroSprite.getState());
                            root.battle.setPlayerX(1470);
                            root.battle.enter(2, 2);
                            NpcLabel.focusedNpcId = -1;
                            setValue(25, 1);
                        }
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    npcList[0].update();
                }
                break;
            case 13:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    // This hand-in waits for quest 13 to be in state 1, accepted, not 2 as in the
                    // other events.
                    if (dialogueActive == 0 && getState(13) == 1) {
                        awardScore(13);
                        setState(13, (byte) 3);
                        removeSlot(13);
                        root.input.startDialogue(DialogueScripts.dialogueBlock35, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(14) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 14;
                            setState(14, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(14) == 0) {
                            setState(14, (byte) 1);
                            setValue(21, 1);
                            addSlot(14);
                            dialogueStep = 2;
                            eventState = 4;
                            closeDelay = 4;
                        }
                    }
                }
                // eventState is set to 4 above but compared with 2 here, so the player and NPC
                // keep updating after this event ends.
                if (eventState != 2) {
                    root.player.update();
                    npcList[0].update();
                }
                break;
            case 14:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(14) == 2) {
                        awardScore(14);
                        setState(14, (byte) 3);
                        removeSlot(14);
                        root.input.startDialogue(DialogueScripts.dialogueBlock36, 0);
                        eventState = 1;
                    }
                } else if (eventState > 0) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(15) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 15;
                            setState(15, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(15) == 0) {
                            setState(15, (byte) 1);
                            addSlot(15);
                            setValue(22, 1);
                            closeDelay = 4;
                            dialogueStep = 2;
                        }
                    }
                    eventState++;
                }
                root.player.update();
                root.shop.update();
                break;
            case 15:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(15) == 2) {
                        awardScore(15);
                        setState(15, (byte) 3);
                        removeSlot(15);
                        root.input.startDialogue(DialogueScripts.dialogueBlock07, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                } else if (eventState == 2) {
                    // NPC 0 walks −6 per frame for 20 frames, 120 px, then idles and resumes the
                    // dialogue. stateOffset stops at 20, so the idle branch runs on every later
                    // frame of phase 2.
                    if (stateOffset < 20) {
                        if (stateOffset == 0) {
                            npcList[0].setTalkState();
                        }
                        npcList[0].body.shiftBy(-6, 0);
                        stateOffset++;
                    } else if (stateOffset == 20) {
                        npcList[0].setIdleState();
                        Audio.resumeDialogue = true;
                        eventState = 3;
                    }
                } else if (eventState == 3) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(16) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 16;
                            setState(16, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(16) == 0) {
                            setState(16, (byte) 1);
                            addSlot(16);
                            setValue(26, 1);
                            setValue(27, 1);
                            setValue(30, 1);
                            closeDelay = 4;
                            dialogueStep = 2;
                        }
                    }
                }
                // The player, shop and NPC are advanced on every frame of this event, even after
                // it has finished.
                root.player.update();
                root.shop.update();
                npcList[0].update();
                break;
            case 16:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(17) == 2) {
                        awardScore(17);
                        setState(17, (byte) 3);
                        removeSlot(17);
                        root.input.startDialogue(DialogueScripts.dialogueBlock08, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(18) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 18;
                            setState(18, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(18) == 0) {
                            setState(18, (byte) 1);
                            // Accepting quest 18 sets progress values 28, 29 and 31. Event 134
                            // later sets all three to 2 together.
                            setValue(28, 1);
                            setValue(29, 1);
                            setValue(31, 1);
                            addSlot(18);
                            dialogueStep = 2;
                            eventState = 2;
                            closeDelay = 4;
                        }
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    npcList[0].update();
                }
                break;
            case 17:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(18) == 2) {
                        awardScore(18);
                        setState(18, (byte) 3);
                        removeSlot(18);
                        root.input.startDialogue(DialogueScripts.dialogueBlock09, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                } else if (eventState == 2) {
                    stateOffset++;
                } else if (eventState == 3) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1) {
                            dialogueStep = 2;
                            eventState = 4;
                            closeDelay = 4;
                            setValue(32, 1);
                            // Clears the NPC focus so no NPC stays highlighted after the scene.
                            NpcLabel.focusedNpcId = -1;
                        }
                    }
                }
                if (eventState != 4) {
                    root.player.update();
                    npcList[0].update();
                }
                break;
            case 50:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    // Events 50, 52, 67, 69, 71 and 73 have no hand-in step. They open the
                    // dialogue on frame 5 and raise the handoff on their quest directly, without a
                    // -1 check. The handoff code is then expected to move the quest to 0.
                    if (stateOffset == 5) {
                        root.input.startDialogue(DialogueScripts.dialogueBlock16, 0);
                    }
                    // If dialogueStep is already 1 from an earlier dialogue, this phase ends
                    // before the new dialogue has been read. dialogueStep must therefore be
                    // cleared before the event starts.
                    if (dialogueStep == 1) {
                        dialogueActive = 1;
                        dialogueHandled = 24;
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueActive == 0 && getState(24) == 0) {
                        setState(24, (byte) 1);
                        addSlot(24);
                        closeDelay = 4;
                        dialogueStep = 2;
                        eventState = 2;
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    npcList[0].update();
                }
                stateOffset++;
                break;
            case 51:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(24) == 2) {
                        awardScore(24);
                        setState(24, (byte) 3);
                        removeSlot(24);
                        root.input.startDialogue(DialogueScripts.dialogueBlock17, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    // Phase 1 never moves eventState on. The event ends only through dialogueStep
                    // 2, and NPC updates go on running.
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1) {
                            closeDelay = 4;
                            dialogueStep = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    npcList[0].update();
                }
                break;
            case 52:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (stateOffset == 5) {
                        root.input.startDialogue(DialogueScripts.dialogueBlock15, 0);
                    }
                    if (dialogueStep == 1) {
                        dialogueActive = 1;
                        dialogueHandled = 25;
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueActive == 0 && getState(25) == 0) {
                        setState(25, (byte) 1);
                        addSlot(25);
                        closeDelay = 4;
                        dialogueStep = 2;
                        eventState = 2;
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    npcList[0].update();
                }
                stateOffset++;
                break;
            case 53:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(25) == 2) {
                        awardScore(25);
                        setState(25, (byte) 3);
                        removeSlot(25);
                        root.input.startDialogue(DialogueScripts.dialogueBlock18, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(26) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 26;
                            setState(26, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(26) == 0) {
                            setState(26, (byte) 1);
                            addSlot(26);
                            closeDelay = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    npcList[0].update();
                }
                break;
            case 54:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(26) == 2) {
                        awardScore(26);
                        setState(26, (byte) 3);
                        removeSlot(26);
                        root.input.startDialogue(DialogueScripts.dialogueBlock19, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(27) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 27;
                            setState(27, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(27) == 0) {
                            setState(27, (byte) 1);
                            addSlot(27);
                            closeDelay = 4;
                            dialogueStep = 2;
                            eventState = 2;
                            // Notice shown once quest 27 is accepted. The text uses the /G and /W
                            // colour markers of showMessage.
                            root.input.showMessage("/G\u836f\u6c34/W\u4e13\u4e1a\u5f00\u542f\u3002");
                        }
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    npcList[0].update();
                    npcList[1].update();
                }
                break;
            case 55:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(27) == 2) {
                        awardScore(27);
                        setState(27, (byte) 3);
                        removeSlot(27);
                        root.input.startDialogue(DialogueScripts.dialogueBlock20, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(28) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 28;
                            setState(28, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(28) == 0) {
                            setState(28, (byte) 1);
                            addSlot(28);
                            closeDelay = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    npcList[0].update();
                    npcList[1].update();
                }
                break;
            case 56:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(28) == 2) {
                        awardScore(28);
                        setState(28, (byte) 3);
                        removeSlot(28);
                        root.input.startDialogue(DialogueScripts.dialogueBlock01, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(29) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 29;
                            setState(29, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(29) == 0) {
                            setState(29, (byte) 1);
                            addSlot(29);
                            closeDelay = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    npcList[0].update();
                }
                break;
            case 57:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(29) == 2) {
                        awardScore(29);
                        setState(29, (byte) 3);
                        removeSlot(29);
                        root.input.startDialogue(DialogueScripts.dialogueBlock22, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(30) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 30;
                            setState(30, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(30) == 0) {
                            setState(30, (byte) 1);
                            addSlot(30);
                            closeDelay = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    npcList[0].update();
                }
                break;
            case 58:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(30) == 2) {
                        awardScore(30);
                        setState(30, (byte) 3);
                        removeSlot(30);
                        root.input.startDialogue(DialogueScripts.dialogueBlock23, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                } else if (eventState == 2) {
                    // The hero turns to face left at frame 6 and back to face right at frame 12,
                    // then the dialogue resumes at frame 18, a six-frame look-around.
                    if (stateOffset == 6) {
                        root.player.reset(0, 40, 255);
                    } else if (stateOffset == 12) {
                        root.player.reset(1, 40, 255);
                    } else if (stateOffset == 18) {
                        Audio.resumeDialogue = true;
                        eventState = 3;
                    }
                    stateOffset++;
                } else if (eventState == 3) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(31) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 31;
                            setState(31, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(31) == 0) {
                            setState(31, (byte) 1);
                            addSlot(31);
                            closeDelay = 4;
                            dialogueStep = 2;
                            eventState = 4;
                        }
                    }
                }
                if (eventState != 4) {
                    root.player.update();
                    npcList[0].update();
                    npcList[1].update();
                }
                break;
            case 59:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(31) == 2) {
                        awardScore(31);
                        setState(31, (byte) 3);
                        removeSlot(31);
                        root.input.startDialogue(DialogueScripts.dialogueBlock24, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(32) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 32;
                            setState(32, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(32) == 0) {
                            setState(32, (byte) 1);
                            addSlot(32);
                            closeDelay = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    npcList[0].update();
                    npcList[1].update();
                }
                break;
            case 60:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(32) == 2) {
                        awardScore(32);
                        setState(32, (byte) 3);
                        removeSlot(32);
                        root.input.startDialogue(DialogueScripts.dialogueBlock25, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(33) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 33;
                            setState(33, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(33) == 0) {
                            setState(33, (byte) 1);
                            addSlot(33);
                            closeDelay = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    npcList[0].update();
                }
                break;
            case 61:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(33) == 2) {
                        awardScore(33);
                        setState(33, (byte) 3);
                        removeSlot(33);
                        root.input.startDialogue(DialogueScripts.dialogueBlock26, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(34) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 34;
                            setState(34, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(34) == 0) {
                            setState(34, (byte) 1);
                            addSlot(34);
                            closeDelay = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    npcList[0].update();
                }
                break;
            case 62:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(34) == 2) {
                        awardScore(34);
                        setState(34, (byte) 3);
                        removeSlot(34);
                        root.input.startDialogue(DialogueScripts.dialogueBlock27, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(35) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 35;
                            setState(35, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(35) == 0) {
                            setState(35, (byte) 1);
                            addSlot(35);
                            closeDelay = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    npcList[0].update();
                }
                break;
            case 63:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(35) == 2) {
                        awardScore(35);
                        setState(35, (byte) 3);
                        removeSlot(35);
                        root.input.startDialogue(DialogueScripts.dialogueBlock28, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(36) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 36;
                            setState(36, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(36) == 0) {
                            setState(36, (byte) 1);
                            addSlot(36);
                            closeDelay = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    npcList[0].update();
                }
                break;
            case 64:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(36) == 2) {
                        awardScore(36);
                        setState(36, (byte) 3);
                        removeSlot(36);
                        root.input.startDialogue(DialogueScripts.dialogueBlock29, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(37) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 37;
                            setState(37, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(37) == 0) {
                            setState(37, (byte) 1);
                            addSlot(37);
                            closeDelay = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    npcList[0].update();
                }
                break;
            case 65:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(37) == 2) {
                        awardScore(37);
                        setState(37, (byte) 3);
                        removeSlot(37);
                        root.input.startDialogue(DialogueScripts.dialogueBlock30, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(38) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 38;
                            setState(38, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(38) == 0) {
                            setState(38, (byte) 1);
                            addSlot(38);
                            closeDelay = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    npcList[0].update();
                }
                break;
            case 66:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(38) == 2) {
                        awardScore(38);
                        setState(38, (byte) 3);
                        removeSlot(38);
                        root.input.startDialogue(DialogueScripts.dialogueBlock31, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1) {
                            closeDelay = 4;
                            dialogueStep = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    npcList[0].update();
                }
                break;
            case 67:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (stateOffset == 5) {
                        root.input.startDialogue(DialogueScripts.dialogueBlock32, 0);
                    }
                    if (dialogueStep == 1) {
                        dialogueActive = 1;
                        dialogueHandled = 39;
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueActive == 0 && getState(39) == 0) {
                        setState(39, (byte) 1);
                        addSlot(39);
                        closeDelay = 4;
                        dialogueStep = 2;
                        eventState = 2;
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    npcList[0].update();
                }
                stateOffset++;
                break;
            case 68:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(39) == 2) {
                        awardScore(39);
                        setState(39, (byte) 3);
                        removeSlot(39);
                        root.input.startDialogue(DialogueScripts.dialogueBlock33, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1) {
                            closeDelay = 4;
                            dialogueStep = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    npcList[0].update();
                }
                break;
            case 69:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (stateOffset == 5) {
                        root.input.startDialogue(DialogueScripts.dialogueBlock37, 0);
                    }
                    if (dialogueStep == 1) {
                        dialogueActive = 1;
                        dialogueHandled = 40;
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueActive == 0 && getState(40) == 0) {
                        setState(40, (byte) 1);
                        addSlot(40);
                        closeDelay = 4;
                        dialogueStep = 2;
                        eventState = 2;
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    npcList[0].update();
                }
                stateOffset++;
                break;
            case 70:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(40) == 2) {
                        awardScore(40);
                        setState(40, (byte) 3);
                        removeSlot(40);
                        root.input.startDialogue(DialogueScripts.dialogueBlock38, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1) {
                            closeDelay = 4;
                            dialogueStep = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    npcList[0].update();
                }
                break;
            case 71:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (stateOffset == 5) {
                        root.input.startDialogue(DialogueScripts.dialogueBlock39, 0);
                    }
                    if (dialogueStep == 1) {
                        dialogueActive = 1;
                        dialogueHandled = 41;
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueActive == 0 && getState(41) == 0) {
                        setState(41, (byte) 1);
                        addSlot(41);
                        closeDelay = 4;
                        dialogueStep = 2;
                        eventState = 2;
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    npcList[0].update();
                }
                stateOffset++;
                break;
            case 72:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(41) == 2) {
                        awardScore(41);
                        setState(41, (byte) 3);
                        removeSlot(41);
                        root.input.startDialogue(DialogueScripts.dialogueBlock40, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1) {
                            closeDelay = 4;
                            dialogueStep = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    npcList[0].update();
                }
                break;
            case 73:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (stateOffset == 5) {
                        root.input.startDialogue(DialogueScripts.dialogueBlock41, 0);
                    }
                    if (dialogueStep == 1) {
                        dialogueActive = 1;
                        dialogueHandled = 42;
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueActive == 0 && getState(42) == 0) {
                        setState(42, (byte) 1);
                        addSlot(42);
                        closeDelay = 4;
                        dialogueStep = 2;
                        eventState = 2;
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    npcList[0].update();
                }
                stateOffset++;
                break;
            case 74:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(42) == 2) {
                        awardScore(42);
                        setState(42, (byte) 3);
                        removeSlot(42);
                        root.input.startDialogue(DialogueScripts.dialogueBlock42, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1) {
                            closeDelay = 4;
                            dialogueStep = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    npcList[0].update();
                }
                break;
            case 100:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                // Timer-driven event. eventState is a frame counter here and is incremented every
                // frame at the end. NPC 0 walks −6 on even frames until x 230. Pinning eventState
                // to 29 makes the next frame 30, which starts the dialogue.
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState < 30) {
                            if (eventState % 2 == 0) {
                                npcList[0].body.shiftBy(-6, 0);
                            }
                            // Pinning the NPC to 230 keeps it from overshooting, since it moves in
                            // 6 px steps.
                            if (npcList[0].body.getState() <= 230) {
                                npcList[0].body.moveTo(230);
                                eventState = 29;
                            }
                        } else if (eventState == 30) {
                            npcList[0].setIdleState();
                            root.input.startDialogue(DialogueScripts.dialogueBlock43, 0);
                        }
                    }
                    // Reading the dialogue marks progress value 0 as done (2) and opens value 1,
                    // which event 101 completes.
                    if (dialogueStep == 1) {
                        closeDelay = 4;
                        dialogueStep = 2;
                        setValue(0, 2);
                        setValue(1, 1);
                    }
                }
                root.player.update();
                npcList[0].update();
                eventState++;
                break;
            case 101:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        // Opens the dialogue on frame 10. This one-shot pattern is reused by many
                        // of the events below, each completing one progress value.
                        if (eventState == 10) {
                            root.input.startDialogue(DialogueScripts.dialogueBlock44, 0);
                        }
                    }
                    if (dialogueStep == 1) {
                        closeDelay = 4;
                        dialogueStep = 2;
                        setValue(1, 2);
                    }
                }
                root.player.update();
                npcList[0].update();
                eventState++;
                break;
            case 102:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    // NPC 0 walks −6 on even frames, 3 px per frame on average, until x 720, where
                    // it is pinned and turned idle.
                    if (stateOffset % 2 == 0) {
                        npcList[0].body.shiftBy(-6, 0);
                    }
                    if (npcList[0].body.getState() <= 720) {
                        npcList[0].body.moveTo(720);
                        npcList[0].setIdleState();
                        eventState = 1;
                    }
                    stateOffset++;
                } else if (eventState == 1) {
                    // Starts the dialogue exactly once, then waits in phase 2.
                    root.input.startDialogue(DialogueScripts.dialogueBlock45, 0);
                    eventState = 2;
                } else if (eventState == 2) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1) {
                            dialogueStep = 2;
                            eventState = 3;
                            // Reset so that the walk in phase 3 counts from frame 0.
                            stateOffset = 0;
                            root.player.startWalking();
                        }
                    }
                } else if (eventState == 3) {
                    // The hero moves 6 px on even frames. Past a third of the screen width the
                    // view scrolls instead of the sprite, which keeps the hero at that screen
                    // position.
                    if (stateOffset % 2 == 0) {
                        if (root.player.heroSprite.getState() > GameDraw.screenWidth / 3) {
                            root.battleManager.scroll(6);
                        } else {
                            root.player.heroSprite.shiftBy(6, 0);
                        }
                        root.player.heroSprite.reset();
                        // The NPC starts following after frame 34, when it has turned to face
                        // right.
                        if (stateOffset > 34) {
                            npcList[0].body.shiftBy(6, 0);
                        }
                    }
                    if (stateOffset == 34) {
                        npcList[0].direction = 1;
                        npcList[0].setTalkState();
                    }
                    if (stateOffset == 64) {
                        root.player.stopWalking();
                        npcList[0].direction = 0;
                        npcList[0].setIdleState();
                        eventState = 4;
                        // Set to -1 so the increment below makes the next phase start at 0.
                        stateOffset = -1;
                    }
                    stateOffset++;
                } else if (eventState == 4) {
                    // Frame 4 removes the NPC, and frame 8 enters battle stage 126 with the hero
                    // at x 240.
                    if (stateOffset == 4) {
                        npcList[0].removed = true;
                    }
                    if (stateOffset == 8) {
                        root.player.cameraFollow = true;
                        root.battle = new TutorialPanel(root);
                        root.player.facing = 1;
                        root.battle.setPlayerX(240);
                        root.battle.setCameraPos(GameDraw.screenWidth / 3);
                        root.battle.enter(2, 126);
                        releaseItems();
                        setValue(2, 2);
                        setValue(3, 1);
                        NpcLabel.focusedNpcId = -1;
                    }
                    stateOffset++;
                }
                root.player.update();
                if (npcList != null) {
                    npcList[0].update();
                }
                break;
            case 103:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            root.input.startDialogue(DialogueScripts.dialogueBlock46, 0);
                        }
                    }
                    if (dialogueStep == 1) {
                        closeDelay = 4;
                        dialogueStep = 2;
                        setValue(3, 2);
                    }
                }
                root.player.update();
                if (npcList != null) {
                    npcList[0].update();
                }
                eventState++;
                break;
            case 104:
                if (!tutorialInProgress) {
                    root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                    tutorialInProgress = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            root.input.startDialogue(DialogueScripts.dialogueBlock47, 0);
                        }
                    }
                    if (dialogueStep == 1) {
                        closeDelay = 4;
                        dialogueStep = 2;
                        setValue(4, 2);
                    }
                }
                root.player.update();
                eventState++;
                break;
            case 105:
                if (!tutorialInProgress) {
                    root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                    tutorialInProgress = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            root.input.startDialogue(DialogueScripts.dialogueBlock48, 0);
                            // A second reset as the dialogue opens keeps the hero at its current
                            // position and facing, stopping any walk in progress.
                            root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                        }
                    }
                    if (dialogueStep == 1) {
                        closeDelay = 4;
                        dialogueStep = 2;
                        setValue(5, 2);
                    }
                }
                eventState++;
                root.player.update();
                break;
            case 106:
                if (!tutorialInProgress) {
                    root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                    tutorialInProgress = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            root.input.startDialogue(DialogueScripts.dialogueBlock49, 0);
                        }
                    }
                    if (dialogueStep == 1) {
                        closeDelay = 4;
                        dialogueStep = 2;
                        setValue(6, 2);
                    }
                }
                eventState++;
                root.player.update();
                break;
            case 107:
                if (!tutorialInProgress) {
                    root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (stateOffset == 10) {
                        root.input.startDialogue(DialogueScripts.dialogueBlock50, 0);
                        eventState = 1;
                    }
                    stateOffset++;
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(4) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 4;
                            setState(4, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(4) == 0) {
                            setValue(7, 2);
                            setState(4, (byte) 1);
                            addSlot(4);
                            closeDelay = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                root.player.update();
                break;
            case 108:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0) {
                        awardScore(5);
                        setState(5, (byte) 3);
                        removeSlot(5);
                        root.input.startDialogue(DialogueScripts.dialogueBlock51, 0);
                        eventState = 1;
                        setValue(8, 2);
                    }
                    stateOffset++;
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1) {
                            eventState = 2;
                            root.battle = new TutorialPanel(root);
                            root.player.facing = 1;
                            root.battle.setPlayerX(860);
                            root.battle.setCameraPos(40);
                            root.battle.enter(2, 1);
                            releaseItems();
                            NpcLabel.focusedNpcId = -1;
                            setValue(9, 1);
                        }
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    if (npcList != null) {
                        npcList[0].update();
                    }
                }
                break;
            case 109:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (stateOffset == 10) {
                        root.input.startDialogue(DialogueScripts.dialogueBlock52, 0);
                        eventState = 1;
                    }
                    stateOffset++;
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(7) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 7;
                            setState(7, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(7) == 0) {
                            setValue(10, 1);
                            setValue(11, 1);
                            setValue(12, 1);
                            setValue(13, 1);
                            setState(7, (byte) 1);
                            addSlot(7);
                            closeDelay = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    if (npcList != null) {
                        npcList[0].update();
                    }
                }
                break;
            case 110:
                if (!tutorialInProgress) {
                    root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                    tutorialInProgress = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            root.input.startDialogue(DialogueScripts.dialogueBlock11, 0);
                        }
                    }
                    if (dialogueStep == 1) {
                        closeDelay = 4;
                        dialogueStep = 2;
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    if (npcList != null) {
                        npcList[0].update();
                    }
                }
                eventState++;
                break;
            case 111:
                if (!tutorialInProgress) {
                    root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                    tutorialInProgress = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            root.input.startDialogue(DialogueScripts.dialogueBlock54, 0);
                        }
                    }
                    if (dialogueStep == 1) {
                        // Completes progress value 10 and sets value 4 to 2 again, as event 104
                        // does.
                        setValue(10, 2);
                        closeDelay = 4;
                        dialogueStep = 2;
                        setValue(4, 2);
                    }
                }
                root.player.update();
                eventState++;
                break;
            case 112:
                if (!tutorialInProgress) {
                    root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                    tutorialInProgress = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            root.input.startDialogue(DialogueScripts.dialogueBlock55, 0);
                            root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                        }
                    }
                    if (dialogueStep == 1) {
                        closeDelay = 4;
                        dialogueStep = 2;
                        setValue(11, 2);
                    }
                }
                root.player.update();
                eventState++;
                break;
            case 113:
                if (!tutorialInProgress) {
                    root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (stateOffset == 10) {
                        root.input.startDialogue(DialogueScripts.dialogueBlock56, 0);
                        eventState = 1;
                    }
                    // Counts frames until the dialogue opens on frame 10, and keeps counting
                    // afterwards without further effect.
                    stateOffset++;
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(9) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 9;
                            setState(9, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(9) == 0) {
                            setValue(12, 2);
                            setState(9, (byte) 1);
                            addSlot(9);
                            closeDelay = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                root.player.update();
                break;
            case 114:
                if (!tutorialInProgress) {
                    root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                    tutorialInProgress = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            root.input.startDialogue(DialogueScripts.dialogueBlock57, 0);
                        }
                    }
                    if (dialogueStep == 1) {
                        closeDelay = 4;
                        dialogueStep = 2;
                        setValue(13, 2);
                    }
                }
                root.player.update();
                eventState++;
                break;
            case 115:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    // Hands in quest 10 as soon as no handoff is pending, without checking its
                    // state first.
                    if (dialogueActive == 0) {
                        awardScore(10);
                        setState(10, (byte) 3);
                        removeSlot(10);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    // 24-frame shake: offsets −1, −1, +1, +1 repeat 6 times, so the net movement
                    // is zero and the view ends where it began.
                    if (stateOffset < 24) {
                        if (stateOffset % 4 == 0) {
                            root.battleManager.shake(-1);
                        } else if (stateOffset % 4 == 1) {
                            root.battleManager.shake(-1);
                        } else if (stateOffset % 4 == 2) {
                            root.battleManager.shake(1);
                        } else if (stateOffset % 4 == 3) {
                            root.battleManager.shake(1);
                        }
                        stateOffset++;
                    } else {
                        eventState = 2;
                        root.input.startDialogue(DialogueScripts.dialogueBlock02, 0);
                        stateOffset = 0;
                    }
                } else if (eventState == 2) {
                } else if (eventState == 3) {
                    // Frames 0–23 pan the view +10 and the hero −10 (240 px). Frame 24 starts the
                    // NPC talking. Frames 25–48 pan back the same 240 px, and the NPC walks −10
                    // per frame from frame 27, 220 px. Frame 49 resumes the dialogue.
                    if (stateOffset < 24) {
                        root.battleManager.scroll(10);
                        root.player.heroSprite.shiftBy(-10, 0);
                    } else if (stateOffset == 24) {
                        npcList[0].setTalkState();
                    } else if (stateOffset < 49) {
                        root.battleManager.scroll(-10);
                        root.player.heroSprite.shiftBy(10, 0);
                        if (stateOffset > 26) {
                            npcList[0].body.shiftBy(-10, 0);
                        }
                    } else if (stateOffset == 49) {
                        npcList[0].setIdleState();
                        Audio.resumeDialogue = true;
                        eventState = 4;
                    }
                    stateOffset++;
                } else if (eventState == 4) {
                    // The battle is entered on each frame that dialogueStep is 1, because nothing
                    // in this phase moves eventState on or changes dialogueStep.
                    if (dialogueStep == 1) {
                        root.player.cameraFollow = true;
                        root.battle = new TutorialPanel(root);
                        root.player.facing = 1;
                        root.battle.setPlayerX(1120);
                        root.battle.setCameraPos(GameDraw.screenWidth / 3);
                        root.battle.enter(2, 2);
                        releaseItems();
                        setValue(14, 1);
                    }
                }
                // eventState never reaches 5 in this event, so these updates always run.
                if (eventState != 5) {
                    root.player.update();
                    if (npcList != null) {
                        npcList[0].update();
                    }
                }
                break;
            case 116:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    // Waits 10 frames and then resets stateOffset to 0, so the counter is clean
                    // for any later phase.
                    if (stateOffset == 10) {
                        root.input.startDialogue(DialogueScripts.dialogueBlock03, 0);
                        eventState = 1;
                        stateOffset = 0;
                    } else {
                        stateOffset++;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(11) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 11;
                            setState(11, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(11) == 0) {
                            // Completes value 14 and opens values 15–20, which events 118–123
                            // complete one by one.
                            setValue(14, 2);
                            setState(11, (byte) 1);
                            addSlot(11);
                            setValue(15, 1);
                            setValue(16, 1);
                            setValue(17, 1);
                            setValue(18, 1);
                            setValue(19, 1);
                            setValue(20, 1);
                            closeDelay = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    if (npcList != null) {
                        npcList[0].update();
                        npcList[1].update();
                        npcList[2].update();
                    }
                }
                break;
            case 117:
                if (!tutorialInProgress) {
                    root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                    tutorialInProgress = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            root.input.startDialogue(DialogueScripts.dialogueBlock58, 0);
                        }
                    }
                    if (dialogueStep == 1) {
                        closeDelay = 4;
                        dialogueStep = 2;
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    if (npcList != null) {
                        npcList[0].update();
                    }
                }
                eventState++;
                break;
            case 118:
                if (!tutorialInProgress) {
                    root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                    tutorialInProgress = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            root.input.startDialogue(DialogueScripts.dialogueBlock60, 0);
                        }
                    }
                    if (dialogueStep == 1) {
                        closeDelay = 4;
                        dialogueStep = 2;
                        setValue(15, 2);
                    }
                }
                root.player.update();
                eventState++;
                break;
            case 119:
                if (!tutorialInProgress) {
                    root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    // Steps the object's animation every other global frame. When it wraps to
                    // frame 0 the object is dropped and objectList becomes null.
                    if (GameDraw.spareE % 2 == 0) {
                        objectList[0].sprite.reset();
                        if (objectList[0].sprite.getFrame() == 0) {
                            objectList[0] = null;
                            objectList = null;
                            eventState = 1;
                        }
                    }
                } else if (eventState == 1) {
                    // Opens the dialogue on a global frame where spareE % 5 is 4, so the pause
                    // after the object disappears lasts 1 to 5 frames.
                    if (GameDraw.spareE % 5 == 4) {
                        npcList[0].direction = 0;
                        npcList[0].setIdleState();
                        root.input.startDialogue(DialogueScripts.dialogueBlock61, 0);
                        eventState = 2;
                    }
                } else if (eventState == 2 || eventState == 3 || eventState == 4) {
                } else if (eventState == 5) {
                    // The hero turns left at frame 10 and right at frame 20, keeping its position
                    // and mode, and the dialogue resumes at frame 25.
                    if (stateOffset == 10) {
                        root.player.reset(0, root.player.heroSprite.getState(), root.player.heroSprite.getMode());
                    } else if (stateOffset == 20) {
                        root.player.reset(1, root.player.heroSprite.getState(), root.player.heroSprite.getMode());
                    } else if (stateOffset == 25) {
                        Audio.resumeDialogue = true;
                        eventState = 6;
                    }
                    stateOffset++;
                } else if (eventState == 6) {
                    if (dialogueStep == 1) {
                        closeDelay = 4;
                        dialogueStep = 2;
                        setValue(16, 2);
                        // Finishes and clears every active shop effect, then asks for a redraw so
                        // the cleared effects disappear from the screen.
                        if (root.shop.effects != null) {
                            for (int slot = 0; slot < root.shop.effects.length; slot++) {
                                if (root.shop.effects[slot] != null) {
                                    root.shop.effects[slot].finished = true;
                                    root.shop.effects[slot] = null;
                                }
                            }
                            root.battleManager.needsRedraw = true;
                        }
                    }
                }
                root.player.update();
                if (npcList != null) {
                    npcList[0].update();
                }
                break;
            case 120:
                // This event has no first-frame reset. It starts with a 24-frame pan of +10 view
                // and −10 hero, 240 px.
                if (eventState == 0) {
                    if (stateOffset < 24) {
                        root.battleManager.scroll(10);
                        root.player.heroSprite.shiftBy(-10, 0);
                        stateOffset++;
                    } else if (stateOffset == 24) {
                        root.input.startDialogue(DialogueScripts.dialogueBlock63, 0);
                        eventState = 1;
                        stateOffset = 0;
                    }
                } else if (eventState == 1) {
                } else if (eventState == 2) {
                } else if (eventState == 3) {
                    if (dialogueStep == 1) {
                        dialogueStep = 2;
                        eventState = 4;
                        closeDelay = 4;
                        setValue(17, 2);
                        if (root.shop.effects != null) {
                            for (int slot = 0; slot < root.shop.effects.length; slot++) {
                                if (root.shop.effects[slot] != null) {
                                    root.shop.effects[slot].finished = true;
                                    root.shop.effects[slot] = null;
                                }
                            }
                            root.battleManager.needsRedraw = true;
                        }
                    }
                }
                if (eventState != 4) {
                    root.player.update();
                }
                break;
            case 121:
                if (!tutorialInProgress) {
                    root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                    tutorialInProgress = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            root.input.startDialogue(DialogueScripts.dialogueBlock64, 0);
                            root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                        }
                    }
                    if (dialogueStep == 1) {
                        closeDelay = 4;
                        dialogueStep = 2;
                        setValue(18, 2);
                    }
                }
                root.player.update();
                eventState++;
                break;
            case 122:
                if (!tutorialInProgress) {
                    root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                    tutorialInProgress = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            root.input.startDialogue(DialogueScripts.dialogueBlock65, 0);
                            root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                        }
                    }
                    if (dialogueStep == 1) {
                        closeDelay = 4;
                        dialogueStep = 2;
                        setValue(19, 2);
                    }
                }
                root.player.update();
                eventState++;
                break;
            case 123:
                if (!tutorialInProgress) {
                    root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (stateOffset == 10) {
                        root.input.startDialogue(DialogueScripts.dialogueBlock66, 0);
                        eventState = 1;
                    }
                    stateOffset++;
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(12) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 12;
                            setState(12, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(12) == 0) {
                            setValue(20, 2);
                            setState(12, (byte) 1);
                            addSlot(12);
                            closeDelay = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                root.player.update();
                break;
            case 124:
                if (!tutorialInProgress) {
                    root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    // Frames 0–40 are a wait. Frames 41–61 pan +10 view and −10 hero, 210 px.
                    // Frame 62 opens the dialogue and zeroes the counter, and the increment below
                    // then makes it 1.
                    if (stateOffset > 40 && stateOffset < 62) {
                        root.battleManager.scroll(10);
                        root.player.heroSprite.shiftBy(-10, 0);
                    } else if (stateOffset == 62) {
                        root.input.startDialogue(DialogueScripts.dialogueBlock67, 0);
                        eventState = 1;
                        stateOffset = 0;
                    }
                    stateOffset++;
                } else if (eventState == 1) {
                } else if (eventState == 2) {
                    // NPC 1 turns right, then walks +6 for 19 frames, 114 px.
                    if (stateOffset == 0) {
                        npcList[1].direction = 1;
                        npcList[1].setTalkState();
                    } else if (stateOffset < 20) {
                        npcList[1].body.shiftBy(6, 0);
                    } else if (stateOffset == 20) {
                        eventState = 3;
                        stateOffset = 0;
                    }
                    stateOffset++;
                } else if (eventState == 3) {
                    // After a 20-frame wait: frames 21–39 pan back −10 and +10, 190 px. Frame 40
                    // starts walking. Frames 41–49 scroll +10, the hero steps 6 px only on frame
                    // 41, frames 42–47 animate, and frame 48 stops. Frame 50 resumes the dialogue.
                    if (stateOffset > 20) {
                        if (stateOffset < 40) {
                            root.battleManager.scroll(-10);
                            root.player.heroSprite.shiftBy(10, 0);
                        } else if (stateOffset == 40) {
                            root.player.startWalking();
                        } else if (stateOffset < 50) {
                            root.battleManager.scroll(10);
                            if (stateOffset < 42) {
                                root.player.heroSprite.shiftBy(6, 0);
                            } else if (stateOffset < 48) {
                                root.player.heroSprite.reset();
                            } else if (stateOffset == 48) {
                                root.player.stopWalking();
                            }
                        } else if (stateOffset == 50) {
                            eventState = 4;
                            Audio.resumeDialogue = true;
                        }
                    }
                    stateOffset++;
                } else if (eventState == 4) {
                } else if (eventState == 5) {
                    if (stateOffset == 10) {
                        npcList[0].direction = 0;
                        npcList[0].setIdleState();
                        Audio.resumeDialogue = true;
                        eventState = 6;
                    }
                    stateOffset++;
                } else if (eventState == 6) {
                } else if (eventState == 7) {
                    if (stateOffset == 10) {
                        // Moving the NPC to y −200 takes it off screen without removing it, so it
                        // is still updated.
                        npcList[0].body.setY(-200);
                        Audio.resumeDialogue = true;
                        eventState = 8;
                    }
                    stateOffset++;
                } else if (eventState == 8) {
                    if (dialogueStep == 1) {
                        closeDelay = 4;
                        dialogueStep = 2;
                        // Moving eventState back to 2 makes NPC 1 walk again on later frames. Only
                        // dialogueStep 2 ends the dialogue side of this event.
                        eventState = 2;
                        setValue(21, 2);
                    }
                }
                root.player.update();
                if (npcList != null) {
                    npcList[0].update();
                    npcList[1].update();
                }
                break;
            case 125:
                if (!tutorialInProgress) {
                    root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                    tutorialInProgress = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            root.input.startDialogue(DialogueScripts.dialogueBlock68, 0);
                            root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                        }
                    }
                    if (dialogueStep == 1) {
                        closeDelay = 4;
                        dialogueStep = 2;
                        setValue(22, 2);
                        setValue(23, 1);
                    }
                }
                root.player.update();
                eventState++;
                break;
            case 126:
                if (!tutorialInProgress) {
                    // Unlike the other one-shot events, this resets the hero to facing 0 at x 200.
                    root.player.reset(0, 200, 255);
                    tutorialInProgress = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            root.input.startDialogue(DialogueScripts.dialogueBlock69, 0);
                        }
                    }
                    if (dialogueStep == 1) {
                        closeDelay = 4;
                        dialogueStep = 2;
                        setValue(23, 2);
                        setValue(24, 1);
                    }
                }
                root.player.update();
                eventState++;
                // Each NPC update repeats the null check. All three indexes must exist when
                // npcList is set.
                if (npcList != null) {
                    npcList[0].update();
                }
                if (npcList != null) {
                    npcList[1].update();
                }
                if (npcList != null) {
                    npcList[2].update();
                    break;
                }
                break;
            case 127:
                if (!tutorialInProgress) {
                    root.player.reset(0, 200, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (stateOffset == 10) {
                        root.input.startDialogue(DialogueScripts.dialogueBlock70, 0);
                        eventState = 1;
                    }
                    stateOffset++;
                } else if (eventState == 1) {
                } else if (eventState == 2) {
                    if (stateOffset == 10) {
                        npcList[0].body.setY(-200);
                        eventState = 3;
                        Audio.resumeDialogue = true;
                    }
                    stateOffset++;
                } else if (eventState == 3) {
                    if (dialogueStep == 1) {
                        closeDelay = 4;
                        setValue(24, 2);
                        dialogueStep = 2;
                        eventState = 4;
                    }
                }
                if (eventState != 4) {
                    root.player.update();
                    if (npcList != null) {
                        npcList[0].update();
                    }
                }
                break;
            case 128:
                if (eventState == 0) {
                    if (stateOffset == 10) {
                        root.input.startDialogue(DialogueScripts.dialogueBlock71, 0);
                        eventState = 1;
                    }
                    stateOffset++;
                } else if (eventState == 1) {
                    if (dialogueStep == 1) {
                        eventState = 2;
                        stateOffset = 0;
                    }
                } else if (eventState == 2) {
                    // NPC 0 walks +6 for 25 frames, 150 px. Then phase 3 enters battle stage 128.
                    if (stateOffset < 25) {
                        if (stateOffset == 0) {
                            npcList[0].setTalkState();
                        }
                        npcList[0].body.shiftBy(6, 0);
                        stateOffset++;
                    } else if (stateOffset == 25) {
                        eventState = 3;
                    }
                } else if (eventState == 3) {
                    // Phase 3 is never left, so a new panel is created and entered on every frame
                    // while this event stays current.
                    root.battle = new TutorialPanel(root);
                    root.battle.setFacing(root.player.facing);
                    root.battle.setCameraPos(root.player.heroSprite.getState());
                    root.battle.setPlayerX(240);
                    root.battle.enter(2, 128);
                    NpcLabel.focusedNpcId = -1;
                    setValue(25, 2);
                }
                npcList[0].update();
                break;
            case 129:
                if (eventState == 0) {
                    // NPC 0 walks −6 for 18 frames, 108 px, and opens the dialogue. After the
                    // dialogue it walks the same 108 px back.
                    if (stateOffset < 18) {
                        if (stateOffset == 0) {
                            npcList[0].setTalkState();
                        }
                        npcList[0].body.shiftBy(-6, 0);
                        stateOffset++;
                    } else if (stateOffset == 18) {
                        root.input.startDialogue(DialogueScripts.dialogueBlock72, 0);
                        eventState = 1;
                        npcList[0].setIdleState();
                    }
                } else if (eventState == 1) {
                    if (dialogueStep == 1) {
                        eventState = 2;
                        stateOffset = 0;
                    }
                } else if (eventState == 2) {
                    if (stateOffset < 18) {
                        if (stateOffset == 0) {
                            npcList[0].direction = 1;
                            npcList[0].setTalkState();
                        }
                        npcList[0].body.shiftBy(6, 0);
                        stateOffset++;
                    } else if (stateOffset == 18) {
                        eventState = 3;
                        npcList[0].setIdleState();
                        stateOffset = 0;
                    }
                } else if (eventState == 3) {
                    // Five frames after the NPC returns, the event closes and value 26 is
                    // completed.
                    if (stateOffset == 5) {
                        closeDelay = 4;
                        dialogueStep = 2;
                        eventState = 4;
                        setValue(26, 2);
                    }
                    stateOffset++;
                }
                root.player.update();
                npcList[0].update();
                break;
            case 130:
                if (!tutorialInProgress) {
                    root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                    tutorialInProgress = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            root.input.startDialogue(DialogueScripts.dialogueBlock58, 0);
                        }
                    }
                    if (dialogueStep == 1) {
                        closeDelay = 4;
                        dialogueStep = 2;
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    if (npcList != null) {
                        npcList[0].update();
                    }
                }
                eventState++;
                break;
            case 131:
                if (!tutorialInProgress) {
                    root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (stateOffset == 10) {
                        root.input.startDialogue(DialogueScripts.dialogueBlock12, 0);
                        eventState = 1;
                    }
                    stateOffset++;
                } else if (eventState == 1) {
                } else if (eventState == 2) {
                    if (stateOffset == 10) {
                        // The hero turns round at frame 10 and back at frame 20. The dialogue
                        // resumes on frame 21.
                        root.player.facing = 1 - root.player.facing;
                        root.player.stopWalking();
                    } else if (stateOffset == 20) {
                        root.player.facing = 1 - root.player.facing;
                        root.player.stopWalking();
                    } else if (stateOffset > 20) {
                        eventState = 3;
                        Audio.resumeDialogue = true;
                    }
                    stateOffset++;
                } else if (eventState == 3) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(17) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 17;
                            setState(17, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(17) == 0) {
                            setValue(27, 2);
                            setState(17, (byte) 1);
                            addSlot(17);
                            closeDelay = 4;
                            dialogueStep = 2;
                            // Returning to eventState 2 reruns the turn sequence, but stateOffset
                            // is already past 20. On the next frame it goes straight to phase 3
                            // and sets resumeDialogue again.
                            eventState = 2;
                        }
                    }
                }
                root.player.update();
                break;
            case 132:
                if (!tutorialInProgress) {
                    root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                    tutorialInProgress = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            root.input.startDialogue(DialogueScripts.dialogueBlock13, 0);
                            root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                        }
                    }
                    if (dialogueStep == 1) {
                        closeDelay = 4;
                        dialogueStep = 2;
                        setValue(28, 2);
                    }
                }
                root.player.update();
                eventState++;
                break;
            case 133:
                if (!tutorialInProgress) {
                    root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                    tutorialInProgress = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            root.input.startDialogue(DialogueScripts.dialogueBlock14, 0);
                            root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                        }
                    }
                    if (dialogueStep == 1) {
                        setValue(29, 2);
                        closeDelay = 4;
                        dialogueStep = 2;
                    }
                }
                root.player.update();
                eventState++;
                break;
            case 134:
                if (!tutorialInProgress) {
                    root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                    tutorialInProgress = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            root.input.startDialogue(DialogueScripts.dialogueBlock79, 0);
                            root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                        }
                    }
                    if (dialogueStep == 1) {
                        // Completes values 28, 29 and 31 together, the ones opened by event 16.
                        setValue(28, 2);
                        setValue(29, 2);
                        setValue(31, 2);
                        closeDelay = 4;
                        dialogueStep = 2;
                    }
                }
                root.player.update();
                eventState++;
                break;
            case 135:
                if (eventState == 0) {
                    // Hand-in waits for quest 16 in state 1. This event uses objectList at indexes
                    // 0–2, so those must be loaded.
                    if (dialogueActive == 0 && getState(16) == 1) {
                        awardScore(16);
                        setState(16, (byte) 3);
                        removeSlot(16);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    // After a 10-frame wait, NPC 0 walks −6 for 20 frames, 120 px, and opens the
                    // dialogue at frame 30.
                    if (stateOffset >= 10) {
                        if (stateOffset < 30) {
                            if (stateOffset == 10) {
                                npcList[0].setTalkState();
                            }
                            npcList[0].body.shiftBy(-6, 0);
                        } else if (stateOffset == 30) {
                            npcList[0].setIdleState();
                            root.input.startDialogue(DialogueScripts.dialogueBlock80, 0);
                            eventState = 2;
                        }
                    }
                    stateOffset++;
                } else if (eventState == 3) {
                    // Frames 0–19 pan +10 and −10, 200 px. Frame 20 sets the three objects chasing
                    // to the left. Frames 21–39 move each of them −6, 114 px, animating as they
                    // go. Frame 40 turns them idle and resumes the dialogue.
                    if (stateOffset < 20) {
                        root.battleManager.scroll(10);
                        root.player.heroSprite.shiftBy(-10, 0);
                    } else if (stateOffset == 20) {
                        objectList[0].direction = 0;
                        objectList[1].direction = 0;
                        objectList[2].direction = 0;
                        objectList[0].chase();
                        objectList[1].chase();
                        objectList[2].chase();
                    } else if (stateOffset < 40) {
                        objectList[0].sprite.shiftBy(-6, 0);
                        objectList[1].sprite.shiftBy(-6, 0);
                        objectList[2].sprite.shiftBy(-6, 0);
                        objectList[0].sprite.reset();
                        objectList[1].sprite.reset();
                        objectList[2].sprite.reset();
                    } else if (stateOffset == 40) {
                        objectList[0].idle();
                        objectList[1].idle();
                        objectList[2].idle();
                        Audio.resumeDialogue = true;
                        eventState = 4;
                    }
                    stateOffset++;
                } else if (eventState == 4) {
                    // The objects keep animating while the dialogue runs.
                    objectList[0].sprite.reset();
                    objectList[1].sprite.reset();
                    objectList[2].sprite.reset();
                } else if (eventState == 5) {
                    if (stateOffset < 20) {
                        root.battleManager.scroll(-10);
                        root.player.heroSprite.shiftBy(10, 0);
                    } else if (stateOffset == 20) {
                        Audio.resumeDialogue = true;
                        eventState = 6;
                    }
                    stateOffset++;
                } else if (eventState == 7) {
                    // NPC 0 walks −6 for 25 frames. The objects start chasing at frame 3 and
                    // follow −6 per frame through frame 24.
                    if (stateOffset < 25) {
                        if (stateOffset == 0) {
                            npcList[0].setTalkState();
                        }
                        npcList[0].body.shiftBy(-6, 0);
                        if (stateOffset == 3) {
                            objectList[0].direction = 0;
                            objectList[1].direction = 0;
                            objectList[2].direction = 0;
                            objectList[0].chase();
                            objectList[1].chase();
                            objectList[2].chase();
                        } else if (stateOffset > 3) {
                            objectList[0].sprite.shiftBy(-6, 0);
                            objectList[1].sprite.shiftBy(-6, 0);
                            objectList[2].sprite.shiftBy(-6, 0);
                            objectList[0].sprite.reset();
                            objectList[1].sprite.reset();
                            objectList[2].sprite.reset();
                        }
                    } else if (stateOffset == 25) {
                        npcList[0].direction = 1;
                        objectList[0].idle();
                        objectList[1].idle();
                        objectList[2].idle();
                        npcList[0].setIdleState();
                        Audio.resumeDialogue = true;
                        eventState = 8;
                    }
                    stateOffset++;
                } else if (eventState == 8) {
                    // The objects keep animating in the final phase, while quest 19 is offered.
                    objectList[0].sprite.reset();
                    objectList[1].sprite.reset();
                    objectList[2].sprite.reset();
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(19) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 19;
                            setState(19, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(19) == 0) {
                            setValue(32, 2);
                            setState(19, (byte) 1);
                            addSlot(19);
                            closeDelay = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                root.player.update();
                npcList[0].update();
                break;
            case 136:
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(19) == 1) {
                        awardScore(19);
                        setState(19, (byte) 3);
                        removeSlot(19);
                        root.input.startDialogue(DialogueScripts.dialogueBlock10, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                } else if (eventState == 2) {
                    // Same 24-frame shake as event 115, which returns the view to where it began.
                    if (stateOffset < 24) {
                        if (stateOffset % 4 == 0) {
                            root.battleManager.shake(-1);
                        } else if (stateOffset % 4 == 1) {
                            root.battleManager.shake(-1);
                        } else if (stateOffset % 4 == 2) {
                            root.battleManager.shake(1);
                        } else if (stateOffset % 4 == 3) {
                            root.battleManager.shake(1);
                        }
                        stateOffset++;
                    } else {
                        eventState = 3;
                        stateOffset = 0;
                        Audio.resumeDialogue = true;
                    }
                } else if (eventState == 3) {
                } else if (eventState == 4) {
                    if (stateOffset == 10) {
                        npcList[0].direction = 1;
                        npcList[0].setIdleState();
                        eventState = 5;
                        Audio.resumeDialogue = true;
                    }
                    stateOffset++;
                } else if (eventState == 5) {
                } else if (eventState == 6) {
                    if (stateOffset == 10) {
                        npcList[0].direction = 0;
                        npcList[0].setIdleState();
                        eventState = 7;
                        Audio.resumeDialogue = true;
                    }
                    stateOffset++;
                } else if (eventState == 7) {
                    if (dialogueStep == 1) {
                        eventState = 8;
                        stateOffset = 0;
                    }
                } else if (eventState == 8) {
                    // NPC 0 walks −6 for 20 frames, 120 px, then jumps off screen. Frame 25 raises
                    // the quest 20 handoff without waiting for a dialogue read.
                    if (stateOffset < 20) {
                        if (stateOffset == 0) {
                            npcList[0].direction = 0;
                            npcList[0].setTalkState();
                        }
                        npcList[0].body.shiftBy(-6, 0);
                    } else if (stateOffset == 20) {
                        npcList[0].body.setY(-200);
                    } else if (stateOffset == 25) {
                        if (getState(20) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 20;
                            setState(20, (byte) 0);
                        }
                        eventState = 9;
                    }
                    stateOffset++;
                } else if (eventState == 9) {
                    if (dialogueStep != 2) {
                        if (dialogueActive == 0 && getState(20) == 0) {
                            setState(20, (byte) 1);
                            addSlot(20);
                            closeDelay = 4;
                            dialogueStep = 2;
                            eventState = 10;
                        }
                    }
                }
                root.player.update();
                npcList[0].update();
                break;
            case 137:
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(20) == 1) {
                        awardScore(20);
                        setState(20, (byte) 3);
                        removeSlot(20);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                    // Activates the object on frame 0 and waits until frame 20. Frames 20–91 pan
                    // the view −10 and the hero +10, 720 px, then the dialogue opens at frame 92.
                    if (stateOffset < 20) {
                        if (stateOffset == 0) {
                            objectList[0].activate();
                        }
                    } else if (stateOffset < 92) {
                        root.battleManager.scroll(-10);
                        root.player.heroSprite.shiftBy(10, 0);
                    } else if (stateOffset == 92) {
                        root.input.startDialogue(DialogueScripts.dialogueBlock05, 0);
                        eventState = 2;
                    }
                    stateOffset++;
                } else if (eventState == 2) {
                    if (dialogueStep == 1) {
                        setValue(33, 1);
                        // Enters battle stage 38 with the hero at x 1190. eventState 3 stops all
                        // updates below.
                        root.battle = new TutorialPanel(root);
                        root.battle.setFacing(root.player.facing);
                        root.battle.setCameraPos(root.player.heroSprite.getState());
                        root.battle.setPlayerX(1190);
                        root.battle.enter(2, 38);
                        NpcLabel.focusedNpcId = -1;
                        eventState = 3;
                    }
                }
                if (eventState != 3) {
                    // This event animates the hero and object sprites directly instead of calling
                    // player.update.
                    root.player.heroSprite.reset();
                    npcList[0].update();
                    objectList[0].sprite.reset();
                }
                break;
            case 138:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (stateOffset == 10) {
                        root.input.startDialogue(DialogueScripts.dialogueBlock06, 0);
                        eventState = 1;
                        // Completes value 33, which was opened by event 137, as this dialogue
                        // starts.
                        setValue(33, 2);
                    }
                    stateOffset++;
                } else if (eventState == 1) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(21) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 21;
                            setState(21, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(21) == 0) {
                            setState(21, (byte) 1);
                            addSlot(21);
                            closeDelay = 4;
                            dialogueStep = 2;
                            eventState = 2;
                        }
                    }
                }
                root.player.update();
                npcList[0].update();
                break;
            case 139:
                if (!tutorialInProgress) {
                    root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                    tutorialInProgress = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            root.input.startDialogue(DialogueScripts.dialogueBlock81, 0);
                        }
                    }
                    if (dialogueStep == 1) {
                        closeDelay = 4;
                        dialogueStep = 2;
                    }
                }
                if (eventState != 2) {
                    root.player.update();
                    if (npcList != null) {
                        npcList[0].update();
                    }
                }
                eventState++;
                break;
            case 140:
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(21) == 1) {
                        awardScore(21);
                        setState(21, (byte) 3);
                        removeSlot(21);
                        eventState = 1;
                        root.input.startDialogue(DialogueScripts.dialogueBlock82, 0);
                    }
                } else if (eventState == 1) {
                } else if (eventState == 2) {
                    // The hero and NPC 0 walk −6 together for 20 frames, 120 px, then stop. The
                    // dialogue resumes ten frames later.
                    if (stateOffset < 20) {
                        if (stateOffset == 0) {
                            root.player.startWalking();
                            npcList[0].setTalkState();
                        }
                        root.player.heroSprite.shiftBy(-6, 0);
                        npcList[0].body.shiftBy(-6, 0);
                    } else if (stateOffset == 20) {
                        root.player.stopWalking();
                        npcList[0].setIdleState();
                    } else if (stateOffset == 30) {
                        Audio.resumeDialogue = true;
                        eventState = 3;
                    }
                    stateOffset++;
                } else if (eventState == 3) {
                } else if (eventState == 4) {
                } else if (eventState == 5) {
                    if (dialogueStep == 1) {
                        closeDelay = 4;
                        dialogueStep = 2;
                        eventState = 6;
                        // Completes value 30 and opens 34 and 35, for events 141 and 142.
                        setValue(34, 1);
                        setValue(35, 1);
                        setValue(30, 2);
                    }
                } else if (eventState == 6) {
                }
                root.player.heroSprite.reset();

                // Every shop member is updated, so shop.members must be non-null with no null
                // entries while this event runs.
                for (int slot = 0; slot < root.shop.members.length; slot++) {
                    root.shop.members[slot].update();
                }

                // The three NPC indexes are updated without a null check, so npcList must hold at
                // least three NPCs.
                npcList[0].update();
                npcList[1].update();
                npcList[2].update();
                break;
            case 141:
                if (eventState == 0) {
                    // Frames 0–19 pan +10 and −10, 200 px, and frame 20 opens the dialogue.
                    if (stateOffset < 20) {
                        root.battleManager.scroll(10);
                        root.player.heroSprite.shiftBy(-10, 0);
                    } else if (stateOffset == 20) {
                        eventState = 1;
                        root.input.startDialogue(DialogueScripts.dialogueBlock73, 0);
                    }
                    stateOffset++;
                } else if (eventState == 1) {
                } else if (eventState == 2) {
                    // NPC 1 walks +6 for 35 frames, 210 px.
                    if (stateOffset < 35) {
                        if (stateOffset == 0) {
                            npcList[1].setTalkState();
                        }
                        npcList[1].body.shiftBy(6, 0);
                    } else if (stateOffset == 35) {
                        Audio.resumeDialogue = true;
                        eventState = 3;
                    }
                    stateOffset++;
                } else if (eventState == 3) {
                } else if (eventState == 4) {
                    // NPC 0 turns right at frame 10 and leaves the screen at frame 20. Frames
                    // 21–39 pan back 190 px. Frame 40 resumes the dialogue.
                    if (stateOffset == 10) {
                        npcList[0].direction = 1;
                        npcList[0].setIdleState();
                    } else if (stateOffset == 20) {
                        npcList[0].body.setY(-200);
                    } else if (stateOffset > 20 && stateOffset < 40) {
                        root.battleManager.scroll(-10);
                        root.player.heroSprite.shiftBy(10, 0);
                    } else if (stateOffset == 40) {
                        Audio.resumeDialogue = true;
                        eventState = 5;
                    }
                    stateOffset++;
                } else if (eventState == 5) {
                    if (dialogueStep == 1) {
                        closeDelay = 4;
                        dialogueStep = 2;
                        eventState = 6;
                        setValue(34, 2);
                    }
                } else if (eventState == 6) {
                }
                root.player.update();
                npcList[0].update();
                npcList[1].update();
                break;
            case 142:
                if (eventState == 0) {
                    // NPC 0 walks −6 for 18 frames, 108 px, then opens the dialogue. After quest
                    // 22 is accepted, it walks back the same 108 px.
                    if (stateOffset >= 18) {
                        if (stateOffset == 18) {
                            root.input.startDialogue(DialogueScripts.dialogueBlock74, 0);
                            eventState = 1;
                            npcList[0].setIdleState();
                        }
                    } else {
                        if (stateOffset == 0) {
                            npcList[0].setTalkState();
                        }
                        npcList[0].body.shiftBy(-6, 0);
                        stateOffset++;
                    }
                } else if (eventState == 1) {
                    if (dialogueStep == 1 && getState(22) == -1) {
                        dialogueActive = 1;
                        dialogueHandled = 22;
                        setState(22, (byte) 0);
                    }
                    if (dialogueActive == 0 && getState(22) == 0) {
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
                            npcList[0].setIdleState();
                            stateOffset = 0;
                        }
                    } else {
                        if (stateOffset == 0) {
                            npcList[0].direction = 1;
                            npcList[0].setTalkState();
                        }
                        npcList[0].body.shiftBy(6, 0);
                        stateOffset++;
                    }
                } else if (eventState == 3) {
                    if (stateOffset == 5) {
                        closeDelay = 4;
                        dialogueStep = 2;
                        eventState = 4;
                        setValue(35, 2);
                        // Completes value 35 and opens 36 and 37, for events 143 and 144.
                        setValue(36, 1);
                        setValue(37, 1);
                    }
                    stateOffset++;
                }
                root.player.update();
                npcList[0].update();
                break;
            case 143:
                if (!tutorialInProgress) {
                    root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                    tutorialInProgress = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            root.input.startDialogue(DialogueScripts.dialogueBlock75, 0);
                            root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                        }
                    }
                    if (dialogueStep == 1) {
                        closeDelay = 4;
                        dialogueStep = 2;
                        setValue(36, 2);
                    }
                }
                root.player.update();
                eventState++;
                break;
            case 144:
                if (!tutorialInProgress) {
                    root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                    tutorialInProgress = true;
                }
                if (dialogueStep != 2) {
                    if (dialogueStep != 1) {
                        if (eventState == 10) {
                            root.input.startDialogue(DialogueScripts.dialogueBlock76, 0);
                            root.player.reset(root.player.facing, root.player.heroSprite.getState(), 255);
                        }
                    }
                    if (dialogueStep == 1) {
                        closeDelay = 4;
                        dialogueStep = 2;
                        setValue(37, 2);
                        setValue(38, 1);
                    }
                }
                root.player.update();
                eventState++;
                break;
            case 145:
                if (eventState == 0) {
                    // Same walk-in, dialogue and walk-back as event 142, but without a quest
                    // offer.
                    if (stateOffset >= 18) {
                        if (stateOffset == 18) {
                            root.input.startDialogue(DialogueScripts.dialogueBlock77, 0);
                            eventState = 1;
                            npcList[0].setIdleState();
                        }
                    } else {
                        if (stateOffset == 0) {
                            npcList[0].setTalkState();
                        }
                        npcList[0].body.shiftBy(-6, 0);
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
                            npcList[0].setIdleState();
                            stateOffset = 0;
                        }
                    } else {
                        if (stateOffset == 0) {
                            npcList[0].direction = 1;
                            npcList[0].setTalkState();
                        }
                        npcList[0].body.shiftBy(6, 0);
                        stateOffset++;
                    }
                } else if (eventState == 3) {
                    if (stateOffset == 5) {
                        closeDelay = 4;
                        dialogueStep = 2;
                        eventState = 4;
                        setValue(38, 2);
                    }
                    stateOffset++;
                }
                root.player.update();
                npcList[0].update();
                break;
            case 146:
                if (!tutorialInProgress) {
                    root.player.reset(1, 40, 255);
                    tutorialInProgress = true;
                }
                if (eventState == 0) {
                    if (dialogueActive == 0 && getState(22) == 2) {
                        awardScore(22);
                        setState(22, (byte) 3);
                        removeSlot(22);
                        // Handing in quest 22 resets entry 42 to 0, so event 73 can offer it
                        // directly.
                        setState(42, (byte) 0);
                        root.input.startDialogue(DialogueScripts.dialogueBlock78, 0);
                        eventState = 1;
                    }
                } else if (eventState == 1) {
                } else if (eventState == 2) {
                    // At frame 5 the hero turns left and stops. Frames 6–21 move the hero +10 and
                    // pan the view −10, 160 px, then the dialogue resumes.
                    if (stateOffset == 5) {
                        root.player.facing = 0;
                        root.player.stopWalking();
                    } else if (stateOffset > 5 && stateOffset < 22) {
                        root.player.heroSprite.shiftBy(10, 0);
                        root.battleManager.scroll(-10);
                    } else if (stateOffset == 22) {
                        eventState = 3;
                        Audio.resumeDialogue = true;
                    }
                    stateOffset++;
                } else if (eventState == 3) {
                    if (dialogueStep != 2) {
                        if (dialogueStep == 1 && getState(23) == -1) {
                            dialogueActive = 1;
                            dialogueHandled = 23;
                            setState(23, (byte) 0);
                        }
                        if (dialogueActive == 0 && getState(23) == 0) {
                            setState(23, (byte) 1);
                            addSlot(23);
                            closeDelay = 4;
                            dialogueStep = 2;
                            eventState = 4;
                            stateOffset = 0;
                        }
                    }
                }
                // NPC indexes 0 and 1 are updated without a null check.
                if (eventState != 2) {
                    root.player.update();
                    npcList[0].update();
                    npcList[1].update();
                }
            // Unknown event ids fall through to here and do nothing.
            default:
        }
    }
}
