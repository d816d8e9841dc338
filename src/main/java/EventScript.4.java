import javax.microedition.lcdui.Image;

/**
 * Sets up one scripted scene per event id. It places the player and camera, creates the NPCs
 * (items) and the scene's monsters (decor), and then hands control to context.state 5.
 */
public final class EventScript {

  GameCanvas context;
  public static byte mode;
  public static byte mode2;

  public int phase, step;
  private int flashTimer, animState;
  public int counter;

  /**
   * Per-scene scratch storage with 40 slots. loadStage never clears it, so values from an earlier
   * scene stay unless the scene's own logic overwrites them.
   */
  public int[] values = new int[40];
  private NpcLabel[] items;

  Cell[] panels;

  private Actor[] decor;

  public int eventId;

  /**
   * globalStage picks a case. An id with no case skips all setup but still records eventId,
   * switches state and resets the counters below. Any case that does not assign items, decor, mode
   * or mode2 keeps whatever the previous scene left there.
   */
  public final void loadStage(int globalStage) {
    // These three images are loaded on every call, even for cases that never use them, such as the
    // re-place-only cases like 106. img2 feeds every NPC shade image, and img goes to the
    // monsters.
    Image img = ImageLoader.loadImage("Mon/warning");
    Image img1 = ImageLoader.loadImage("Mon/kage1");
    Image img2 = ImageLoader.loadImage("Mon/kage2");

    // Recorded before the switch, so eventId is set even when no case matches.
    this.eventId = globalStage;

    // Most cases position the first NPC 200 units past scrollTarget. For example, scrollTarget 880
    // puts Brs at 1080, 520 puts Kre at 720, and 1530 puts Ds at 1730. Keep that offset if you
    // move a camera target.
    switch (globalStage) {

      // Scene 0 is the only case that builds both NPCs and a monster while leaving the static mode
      // and mode2 untouched.
      case 0:
        context.battleManager.scrollTarget = 180;
        context.player.reset(0, 160, 255);
        context.player.cameraFollow = false;
        this.items = new NpcLabel[3];
        // One passed shade image is shared by all three NPCs of this scene.
        Image ic3 = ImageLoader.passImage(img2);

        this.items[0] = new NpcLabel(null, 4, 640, 255, 0, "/NPC/King.sprite", "/NPC/King.png", ic3, context, false);
        this.items[1] = new NpcLabel(null, 32, 690, 255, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", ic3, context, false);
        this.items[2] = new NpcLabel(null, 32, 730, 255, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", ic3, context, false);

        this.decor = new Actor[1];
        Image img3 = ImageLoader.loadImage("Mon/jumo");
        // The monster gets the jumo image, the shared shade and the warning image loaded at the
        // top of the method.
        this.decor[0] = new JumoEnemy(context, 46, 260, 255, img3, ic3, img);
        // The facing, action and level are set after construction, so they override whatever the
        // constructor chose.
        this.decor[0].direction = 1;
        this.decor[0].sprite.setAction(7);
        this.decor[0].sprite.play();
        this.decor[0].setLevel(1);
        break;
      case 1:
        // mode and mode2 are static, so they outlive this instance. Scenes that skip these
        // assignments inherit the last values set here.
        mode = 2;
        mode2 = 0;
        // In every scene that sets it here, cameraFollow is turned off before or alongside the
        // fixed scrollTarget, so the camera stays on that target rather than tracking the player.
        context.player.cameraFollow = false;
        context.player.reset(1, 80, 255);
        context.battleManager.scrollTarget = 180;
        break;
      case 2:
        mode = 2;
        mode2 = 1;
        this.items = new NpcLabel[1];
        // Cases 2, 3 and 4 build the same layout and differ only in mode2.
        this.items[0] = new NpcLabel(null, 1, 720, 255, 0, "/NPC/Kre.sprite", "/NPC/Kre.png", img2, context, false);
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.battleManager.scrollTarget = 520;
        break;
      case 3:
        mode = 2;
        mode2 = 2;
        this.items = new NpcLabel[1];
        this.items[0] = new NpcLabel(null, 1, 720, 255, 0, "/NPC/Kre.sprite", "/NPC/Kre.png", img2, context, false);
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.battleManager.scrollTarget = 520;
        break;
      case 4:
        mode = 2;
        mode2 = 3;
        this.items = new NpcLabel[1];
        this.items[0] = new NpcLabel(null, 1, 720, 255, 0, "/NPC/Kre.sprite", "/NPC/Kre.png", img2, context, false);
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.battleManager.scrollTarget = 520;
        break;
      case 5:
        mode = 2;
        mode2 = 8;
        this.items = new NpcLabel[1];
        this.items[0] = new NpcLabel(null, 5, 440, 255, 0, "/NPC/AMD.sprite", "/NPC/AMD.png", img2, context, false);
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.battleManager.scrollTarget = 240;
        break;
      case 6:
        mode = 2;
        mode2 = 4;
        context.battleManager.scrollTarget = 880;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[1];
        Image ic66 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 2, 1080, 255, 0, "/NPC/Brs.sprite", "/NPC/Brs.png", ic66, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 7:
        // Unlike scene 6, this scene leaves mode and mode2 at their previous values and adds a
        // second NPC 40 units to the right.
        context.battleManager.scrollTarget = 880;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[2];
        Image ic99 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 2, 1040, 255, 0, "/NPC/Brs.sprite", "/NPC/Brs.png", ic99, context, false);
        this.items[1] = new NpcLabel(null, 7, 1080, 255, 0, "/NPC/Jn.sprite", "/NPC/Jn.png", ic99, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 8:
        mode = 2;
        mode2 = 6;
        context.battleManager.scrollTarget = 260;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[1];
        Image ic101 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 6, 460, 255, 0, "/NPC/Sl.sprite", "/NPC/Sl.png", ic101, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 9:
        mode = 2;
        mode2 = 9;
        this.items = new NpcLabel[1];
        this.items[0] = new NpcLabel(null, 5, 440, 255, 0, "/NPC/AMD.sprite", "/NPC/AMD.png", img2, context, false);
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.battleManager.scrollTarget = 240;
        break;
      case 10:
        mode = 2;
        mode2 = 7;
        context.battleManager.scrollTarget = 880;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[1];
        Image ic103 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 2, 1080, 255, 0, "/NPC/Brs.sprite", "/NPC/Brs.png", ic103, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 11:
        mode = 2;
        mode2 = 11;
        this.items = new NpcLabel[3];
        this.items[0] = new NpcLabel(null, 1, 680, 255, 0, "/NPC/Kre.sprite", "/NPC/Kre.png", img2, context, false);
        this.items[1] = new NpcLabel(null, 8, 720, 255, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", img2, context, false);
        this.items[2] = new NpcLabel(null, 8, 760, 255, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", img2, context, false);
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.battleManager.scrollTarget = 520;
        break;
      case 12:
        mode = 2;
        mode2 = 12;
        this.items = new NpcLabel[1];
        this.items[0] = new NpcLabel(null, 5, 440, 255, 0, "/NPC/AMD.sprite", "/NPC/AMD.png", img2, context, false);
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.battleManager.scrollTarget = 240;
        break;
      case 13:
        mode = 2;
        mode2 = 13;
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        // A scrollTarget of 0 parks the camera at the left edge, and the NPC stands at 200.
        context.battleManager.scrollTarget = 0;
        this.items = new NpcLabel[1];
        Image ic9 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 8, 200, 255, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", ic9, context, false);
        break;
      case 14:
        mode = 2;
        mode2 = 14;
        context.player.cameraFollow = false;
        context.player.reset(1, 80, 255);
        context.battleManager.scrollTarget = 180;
        break;
      case 15:
        mode = 2;
        mode2 = 15;
        context.player.cameraFollow = false;
        context.player.reset(1, 80, 255);
        context.battleManager.scrollTarget = 180;
        this.items = new NpcLabel[1];
        this.items[0] = new NpcLabel(null, 5, 480, 255, 0, "/NPC/AMD.sprite", "/NPC/AMD.png", img2, context, false);
        break;
      case 16:
        mode = 2;
        mode2 = 17;
        context.battleManager.scrollTarget = 880;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[1];
        Image ic73 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 2, 1080, 255, 0, "/NPC/Brs.sprite", "/NPC/Brs.png", ic73, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 17:
        mode = 2;
        mode2 = 18;
        context.battleManager.scrollTarget = 880;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[1];
        Image ic75 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 2, 1080, 255, 0, "/NPC/Brs.sprite", "/NPC/Brs.png", ic75, context, false);
        context.player.reset(1, 40, 255);
        break;
      // Scenes 50, 52, 67, 69, 71 and 73 set no mode or mode2. They mirror their odd-numbered
      // neighbours, which do.
      case 50:
        context.battleManager.scrollTarget = 880;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[1];
        Image shade50 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 2, 1080, 255, 0, "/NPC/Brs.sprite", "/NPC/Brs.png", shade50, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 51:
        mode = 2;
        mode2 = 24;
        context.battleManager.scrollTarget = 880;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[1];
        Image shade51 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 2, 1080, 255, 0, "/NPC/Brs.sprite", "/NPC/Brs.png", shade51, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 52:
        context.battleManager.scrollTarget = 260;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[1];
        Image shade52 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 6, 460, 255, 0, "/NPC/Sl.sprite", "/NPC/Sl.png", shade52, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 53:
        mode = 2;
        mode2 = 25;
        context.battleManager.scrollTarget = 260;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[1];
        Image shade53 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 6, 460, 255, 0, "/NPC/Sl.sprite", "/NPC/Sl.png", shade53, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 54:
        mode = 2;
        mode2 = 26;
        context.battleManager.scrollTarget = 1210;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[2];
        Image shade54 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 3, 1410, 255, 0, "/NPC/AMa.sprite", "/NPC/AMa.png", shade54, context, false);
        // This NPC is drawn at y 225 instead of the usual 255 and gets a null shade image. Scenes
        // 54, 55, 58 and 59 all place it the same way.
        this.items[1] = new NpcLabel(null, 26, 1250, 225, 0, "/NPC/Convection.sprite", "/NPC/Convection.png", null, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 55:
        mode = 2;
        mode2 = 27;
        context.battleManager.scrollTarget = 1210;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[2];
        Image shade55 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 3, 1410, 255, 0, "/NPC/AMa.sprite", "/NPC/AMa.png", shade55, context, false);
        this.items[1] = new NpcLabel(null, 26, 1250, 225, 0, "/NPC/Convection.sprite", "/NPC/Convection.png", null, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 56:
        mode = 2;
        mode2 = 28;
        context.battleManager.scrollTarget = 260;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[1];
        Image shade56 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 6, 460, 255, 0, "/NPC/Sl.sprite", "/NPC/Sl.png", shade56, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 57:
        mode = 2;
        mode2 = 29;
        context.battleManager.scrollTarget = 260;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[1];
        Image shade57 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 6, 460, 255, 0, "/NPC/Sl.sprite", "/NPC/Sl.png", shade57, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 58:
        mode = 2;
        mode2 = 30;
        context.battleManager.scrollTarget = 1210;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[2];
        Image shade58 = ImageLoader.passImage(img2);
        // Scenes 58 and 59 reuse the layout of 54 and 55 but swap the first NPC's sprite and type.
        this.items[0] = new NpcLabel(null, 22, 1410, 255, 0, "/NPC/Kl.sprite", "/NPC/Kl.png", shade58, context, false);
        this.items[1] = new NpcLabel(null, 26, 1250, 225, 0, "/NPC/Convection.sprite", "/NPC/Convection.png", null, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 59:
        mode = 2;
        mode2 = 31;
        context.battleManager.scrollTarget = 1210;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[2];
        Image shade59 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 22, 1410, 255, 0, "/NPC/Kl.sprite", "/NPC/Kl.png", shade59, context, false);
        this.items[1] = new NpcLabel(null, 26, 1250, 225, 0, "/NPC/Convection.sprite", "/NPC/Convection.png", null, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 60:
        mode = 2;
        mode2 = 32;
        context.battleManager.scrollTarget = 880;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[1];
        Image shade60 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 2, 1080, 255, 0, "/NPC/Brs.sprite", "/NPC/Brs.png", shade60, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 61:
        mode = 2;
        mode2 = 33;
        context.battleManager.scrollTarget = 260;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[1];
        Image shade61 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 6, 460, 255, 0, "/NPC/Sl.sprite", "/NPC/Sl.png", shade61, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 62:
        mode = 2;
        mode2 = 34;
        context.battleManager.scrollTarget = 260;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[1];
        Image shade62 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 6, 460, 255, 0, "/NPC/Sl.sprite", "/NPC/Sl.png", shade62, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 63:
        mode = 2;
        mode2 = 35;
        context.battleManager.scrollTarget = 0;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[1];
        Image shade63 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 20, 200, 255, 0, "/NPC/AMa.sprite", "/NPC/AMa.png", shade63, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 64:
        mode = 2;
        mode2 = 36;
        context.battleManager.scrollTarget = 0;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[1];
        Image shade64 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 20, 200, 255, 0, "/NPC/AMa.sprite", "/NPC/AMa.png", shade64, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 65:
        mode = 2;
        mode2 = 37;
        context.battleManager.scrollTarget = 0;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[1];
        Image shade65 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 21, 200, 255, 0, "/NPC/BookMan.sprite", "/NPC/BookMan.png", shade65, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 66:
        mode = 2;
        mode2 = 38;
        context.battleManager.scrollTarget = 0;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[1];
        Image shade66 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 21, 200, 255, 0, "/NPC/BookMan.sprite", "/NPC/BookMan.png", shade66, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 67:
        context.battleManager.scrollTarget = 1530;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[1];
        Image shade67 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 18, 1730, 255, 0, "/NPC/Ds.sprite", "/NPC/Ds.png", shade67, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 68:
        mode = 2;
        mode2 = 39;
        context.battleManager.scrollTarget = 1530;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[1];
        Image shade68 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 18, 1730, 255, 0, "/NPC/Ds.sprite", "/NPC/Ds.png", shade68, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 69:
        context.battleManager.scrollTarget = 1530;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[1];
        Image shade69 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 18, 1730, 255, 0, "/NPC/Ds.sprite", "/NPC/Ds.png", shade69, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 70:
        mode = 2;
        mode2 = 40;
        context.battleManager.scrollTarget = 1530;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[1];
        Image shade70 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 18, 1730, 255, 0, "/NPC/Ds.sprite", "/NPC/Ds.png", shade70, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 71:
        context.battleManager.scrollTarget = 1530;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[1];
        Image shade71 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 18, 1730, 255, 0, "/NPC/Ds.sprite", "/NPC/Ds.png", shade71, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 72:
        mode = 2;
        mode2 = 41;
        context.battleManager.scrollTarget = 1530;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[1];
        Image shade72 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 18, 1730, 255, 0, "/NPC/Ds.sprite", "/NPC/Ds.png", shade72, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 73:
        context.battleManager.scrollTarget = 1530;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[1];
        Image shade73 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 18, 1730, 255, 0, "/NPC/Ds.sprite", "/NPC/Ds.png", shade73, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 74:
        mode = 2;
        mode2 = 42;
        context.battleManager.scrollTarget = 1530;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[1];
        Image shade74 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 18, 1730, 255, 0, "/NPC/Ds.sprite", "/NPC/Ds.png", shade74, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 100:
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.battleManager.scrollTarget = 30;
        this.items = new NpcLabel[1];
        Image shade100 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 8, 300, 255, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", shade100, context, false);
        // Only a few scenes put an NPC into a talk, idle or busy state at load; all others keep
        // the constructor's default.
        this.items[0].setTalkState();
        break;
      case 101:
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.battleManager.scrollTarget = 1428;
        this.items = new NpcLabel[1];
        Image shade101 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 8, 1618, 255, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", shade101, context, false);
        break;
      case 102:
        this.items = new NpcLabel[1];
        Image shade102 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 16, 780, 255, 0, "/NPC/Ld.sprite", "/NPC/Ld.png", shade102, context, false);
        this.items[0].setTalkState();
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.battleManager.scrollTarget = 520;
        break;
      case 103:
        this.items = new NpcLabel[1];
        Image shade103 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 16, 320, 255, 0, "/NPC/Ld.sprite", "/NPC/Ld.png", shade103, context, false);
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.battleManager.scrollTarget = 120;
        break;
      // These re-place cases create no NPCs and change neither the camera nor mode, so items and
      // decor from the previous scene remain in place.
      case 106:
        // re-place the player where it currently stands
        context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
        break;
      case 107:
        // Same as 106: the player keeps the current facing and x and is reset to y 255.
        context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
        break;
      case 108:
        mode = 2;
        mode2 = 5;
        this.items = new NpcLabel[1];
        Image shade108 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 7, 320, 255, 0, "/NPC/Jn.sprite", "/NPC/Jn.png", shade108, context, false);
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.battleManager.scrollTarget = 120;
        break;
      case 109:
        context.battleManager.scrollTarget = 880;
        context.player.cameraFollow = false;
        this.items = new NpcLabel[1];
        Image shade109 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 2, 1080, 255, 0, "/NPC/Brs.sprite", "/NPC/Brs.png", shade109, context, false);
        context.player.reset(1, 40, 255);
        break;
      case 110:
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.battleManager.scrollTarget = 1437;
        this.items = new NpcLabel[1];
        Image shade110 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 8, 1637, 255, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", shade110, context, false);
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
        mode = 2;
        mode2 = 10;
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.battleManager.scrollTarget = 0;
        this.items = new NpcLabel[1];
        Image shade115 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 8, 420, 255, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", shade115, context, false);
        break;
      case 116:
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.battleManager.scrollTarget = 1120;
        this.items = new NpcLabel[3];
        Image shade116 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 1, 1260, 255, 0, "/NPC/Kre.sprite", "/NPC/Kre.png", shade116, context, false);
        this.items[1] = new NpcLabel(null, 5, 1310, 255, 0, "/NPC/AMD.sprite", "/NPC/AMD.png", shade116, context, false);
        this.items[2] = new NpcLabel(null, 8, 1350, 255, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", shade116, context, false);
        break;
      case 117:
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.battleManager.scrollTarget = 1200;
        this.items = new NpcLabel[1];
        Image shade117 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 8, 1400, 255, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", shade117, context, false);
        break;
      case 118:
        context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
        break;
      case 119:
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.battleManager.scrollTarget = 1680;
        this.items = new NpcLabel[1];
        // This scene turns the NPC to direction 1 and idles it before the monster is built.
        Image da1 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 27, 1830, 255, 0, "/NPC/ANONYMOUS.sprite", "/NPC/ANONYMOUS.png", da1, context, false);
        this.items[0].direction = 1;
        this.items[0].setIdleState();
        this.decor = new Actor[1];
        Image img5 = ImageLoader.loadImage("Mon/jiangshi");
        // The warning image is loaded a second time here rather than reusing img, and the shade
        // comes from img1 instead of img2.
        Image img6 = ImageLoader.loadImage("Mon/warning");
        this.decor[0] = new JiangshiMonster(context, 46, 1880, 255, img5, img1, img6);
        // The monster starts its attack as soon as the scene loads.
        this.decor[0].attack();
        break;
      case 120:
        context.player.cameraFollow = false;
        context.player.reset(1, 80, 255);
        context.battleManager.scrollTarget = 1440;
        this.items = new NpcLabel[1];
        Image da0 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 21, 1830, 255, 0, "/NPC/BookMan.sprite", "/NPC/BookMan.png", da0, context, false);
        this.items[0].setBusyState();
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
        context.battleManager.scrollTarget = 40;
        this.items = new NpcLabel[2];
        Image c33 = ImageLoader.passImage(img2);
        // A fifth argument of 1 appears only on some NPCs. Values 0 and 1 are the only ones
        // passed.
        this.items[0] = new NpcLabel(null, 19, 340, 255, 1, "/NPC/PDS.sprite", "/NPC/PDS.png", c33, context, false);
        this.items[1] = new NpcLabel(null, 8, 400, 255, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", c33, context, false);
        break;
      case 125:
        context.player.reset(context.player.facing, context.player.heroSprite.getX(), 255);
        break;
      case 126:
        context.player.cameraFollow = false;
        // Facing 0 here, as in scenes 0, 126, 127 and 140; all other placed scenes start with
        // facing 1.
        context.player.reset(0, 200, 255);
        context.battleManager.scrollTarget = 1126;
        this.items = new NpcLabel[3];
        Image d00 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 8, 1166, 255, 1, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", d00, context, false);
        this.items[1] = new NpcLabel(null, 8, 1206, 255, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", d00, context, false);
        this.items[2] = new NpcLabel(null, 8, 1246, 255, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", d00, context, false);
        break;
      case 127:
        context.player.cameraFollow = false;
        context.player.reset(0, 200, 255);
        context.battleManager.scrollTarget = 710;
        this.items = new NpcLabel[1];
        Image d10 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 19, 750, 255, 1, "/NPC/PDS.sprite", "/NPC/PDS.png", d10, context, false);
        break;
      case 128:
        // Scene 128 moves only the camera. It does not reset the player or touch cameraFollow, so
        // both keep their current state.
        context.battleManager.scrollTarget = 1470;
        this.items = new NpcLabel[1];
        Image f7 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 4, 1580, 255, 1, "/NPC/King.sprite", "/NPC/King.png", f7, context, false);
        break;
      case 129:
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.battleManager.scrollTarget = 500;
        this.items = new NpcLabel[1];
        Image c40 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 19, 800, 255, 0, "/NPC/PDS.sprite", "/NPC/PDS.png", c40, context, false);
        break;
      case 130:
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.battleManager.scrollTarget = 240;
        this.items = new NpcLabel[1];
        Image d1 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 8, 440, 255, 0, "/NPC/SENLISTED_MAN1.sprite", "/NPC/SENLISTED_MAN1.png", d1, context, false);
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
        mode = 2;
        mode2 = 16;
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.battleManager.scrollTarget = 950;

        this.items = new NpcLabel[1];
        Image ic93 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 16, 1250, 255, 0, "/NPC/Ld.sprite", "/NPC/Ld.png", ic93, context, false);
        // All three monsters share one jumo image and the NPC's shade, and are spaced 50 units
        // apart from 1350.
        this.decor = new Actor[3];
        Image img44 = ImageLoader.loadImage("Mon/jumo");
        this.decor[0] = new JumoEnemy(context, 46, 1350, 255, img44, ic93, img);
        this.decor[1] = new JumoEnemy(context, 46, 1400, 255, img44, ic93, img);
        this.decor[2] = new JumoEnemy(context, 46, 1450, 255, img44, ic93, img);
        // Direction 0 is set explicitly for each monster before it idles.
        this.decor[0].direction = 0;
        this.decor[1].direction = 0;
        this.decor[2].direction = 0;
        this.decor[0].idle();
        this.decor[1].idle();
        this.decor[2].idle();
        break;
      case 136:
        mode = 2;
        mode2 = 19;
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.battleManager.scrollTarget = 950;
        this.items = new NpcLabel[1];
        Image ic82 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 16, 1150, 255, 0, "/NPC/Ld.sprite", "/NPC/Ld.png", ic82, context, false);
        break;
      case 137:
        mode = 2;
        mode2 = 20;
        context.player.cameraFollow = false;
        // The player starts at x -580, left of zero, while the camera target is 720.
        context.player.reset(1, -580, 255);
        context.battleManager.scrollTarget = 720;
        this.items = new NpcLabel[1];
        Image ic84 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 16, 100, 255, 1, "/NPC/Ld.sprite", "/NPC/Ld.png", ic84, context, false);

        // Only decor[0] is filled; slots 1 and 2 remain null, so any loop over decor must tolerate
        // null entries.
        this.decor = new Actor[3];
        Image img4 = ImageLoader.loadImage("Mon/shuangtou");
        this.decor[0] = new ShuangtouMonster(context, 46, 760, 255, img4, ic84, img);
        this.decor[0].direction = 1;
        this.decor[0].idle();
        break;
      case 138:
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.battleManager.scrollTarget = 1190;
        this.items = new NpcLabel[1];
        Image gc1 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 16, 1390, 255, 0, "/NPC/Ld.sprite", "/NPC/Ld.png", gc1, context, false);
        break;
      case 139:
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.battleManager.scrollTarget = 0;
        this.items = new NpcLabel[1];
        Image c31 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 16, 200, 255, 0, "/NPC/Ld.sprite", "/NPC/Ld.png", c31, context, false);
        break;
      case 140:
        mode = 2;
        mode2 = 21;
        context.player.cameraFollow = false;
        // The player starts at 340 facing 0, so the camera target of 210 sits left of the player.
        context.player.reset(0, 340, 255);
        context.battleManager.scrollTarget = 210;

        this.items = new NpcLabel[3];
        Image ic95 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 16, 490, 255, 0, "/NPC/Ld.sprite", "/NPC/Ld.png", ic95, context, false);
        this.items[1] = new NpcLabel(null, 19, 250, 255, 1, "/NPC/PDS.sprite", "/NPC/PDS.png", ic95, context, false);
        this.items[2] = new NpcLabel(null, 5, 290, 255, 1, "/NPC/AMD.sprite", "/NPC/AMD.png", ic95, context, false);
        break;
      case 141:
        context.player.cameraFollow = false;
        context.player.reset(1, 80, 255);
        context.battleManager.scrollTarget = 40;

        this.items = new NpcLabel[2];
        Image ic87 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 19, 380, 255, 0, "/NPC/PDS.sprite", "/NPC/PDS.png", ic87, context, false);
        this.items[1] = new NpcLabel(null, 16, 300, 255, 1, "/NPC/Ld.sprite", "/NPC/Ld.png", ic87, context, false);
        break;
      case 142:
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.battleManager.scrollTarget = 500;

        this.items = new NpcLabel[1];
        Image ic97 = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 5, 800, 255, 0, "/NPC/AMD.sprite", "/NPC/AMD.png", ic97, context, false);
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
        context.battleManager.scrollTarget = 960;
        // The array has two slots but only items[0] is assigned; items[1] stays null.
        this.items = new NpcLabel[2];
        Image uj = ImageLoader.passImage(img2);
        this.items[0] = new NpcLabel(null, 19, 1260, 255, 0, "/NPC/PDS.sprite", "/NPC/PDS.png", uj, context, false);
        break;
      case 146:
        mode = 2;
        mode2 = 22;

        // This scene reuses img2 directly for both NPCs without passImage, as the early scenes 2
        // to 15 do.
        this.items = new NpcLabel[2];
        this.items[0] = new NpcLabel(null, 5, 440, 255, 0, "/NPC/AMD.sprite", "/NPC/AMD.png", img2, context, false);
        this.items[1] = new NpcLabel(null, 6, 120, 255, 1, "/NPC/Sl.sprite", "/NPC/Sl.png", img2, context, false);
        context.player.cameraFollow = false;
        context.player.reset(1, 40, 255);
        context.battleManager.scrollTarget = 240;
        break;
    }

    // Runs after every case, including unmatched ids, so the game always enters state 5 once a
    // scene is loaded.
    context.state = 5;

    // The scene script restarts from phase 0 and step 0 every time. Without this reset, a new
    // scene would resume at the previous scene's position.
    phase = 0;
    step = 0;
    // flashTimer starts at 4 rather than 0 on every load.
    flashTimer = 4;
    animState = 0;
    counter = 0;

    // -1 clears any selection still pending from before the scene loaded, so it is not applied
    // inside the new scene.
    context.input.pendingIndex = -1;
  }

}
