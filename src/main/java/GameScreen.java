/*
 * Runs a set of menu-like stage screens on top of the game and draws the battle HUD, the
 * end-of-stage tally, menu panels and a timed dialog box. openScreen picks a Stage from stages and
 * runs its entry setup. Each tick, runState handles at most one polled action for the current
 * stage, and paintScreen draws that stage's content. All state is static and shared: the
 * anim-state arrays are reused across draws, and paintScreen resets scrollSlot each frame so
 * overflowing texts claim scrollOffsets slots in the same order every frame. loadStages must run
 * before openScreen, and loadAssets before drawHud.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Screen {
    /**
     * Scratch integer reused by drawHud and drawProgress. openScreen and resetTimer zero it, but
     * any later draw overwrites it, so it carries no value between calls.
     */
    private static int temp;
    /**
     * Scratch centre coordinates, read from UiLayout just before each sprite draw that uses them.
     */
    private static short posX;
    private static short posY;
    /**
     * Scratch rectangle, reassigned to each result of UiLayout.getRect and read as x, y, width,
     * height.
     */
    private static short[] rect = new short[4];
    /**
     * Two-byte animation state for the stage 1 intro and the ship drawn in drawMenuItem;
     * resetAnimStates zeroes it.
     */
    private static byte[] introAnimState = new byte[2];
    /**
     * Animation state shared by the ship icon in stage 1 and the power icon in drawHud.
     */
    private static byte[] iconAnimState = new byte[2];
    /**
     * Preview ship built when stage 1 is entered and released by exitState; drawSprite moves,
     * updates and draws it each frame.
     */
    private static Battle previewShip;
    /**
     * Stage that is ticked and painted. It is null after closeScreen, and tickScreen and
     * paintScreen dereference it, so they need an open screen.
     */
    private static Stage currentStage;
    /**
     * Holds two bars stacked vertically: drawHud draws the top half for current HP and the bottom
     * half for the trailing bar.
     */
    private static Image hpImage = null;
    private static byte hpBarHeight;
    private static byte hpBarWidth;
    private static Image powerImage = null;
    private static byte powerIconWidth;
    /**
     * Toggle value for the screen, starting at zero.
     */
    public static byte screenMode = 0;
    /**
     * Indexed by stage id; loadStages fills one entry per form.
     */
    public static Stage[] stages = null;
    /**
     * Last code from pollAction; negative codes are navigation commands, and -1 means nothing is
     * pending.
     */
    private static byte action;
    /**
     * False until the stage 1 intro animation ends; it gates both that stage's content drawing and
     * its confirm and back keys.
     */
    private static boolean introDone = false;
    /**
     * Drawn at layout entries 5 to 8 of form 0, matching stage 0 selection values 5 to 8. Item 1
     * gets the volume level appended.
     */
    private static final String[] menuLabels = new String[]{"Tiếp tục chơi", "Âm lượng", "Về Menu chính", "Thoát"};
    /**
     * While either confirm flag is set, stage 0 shows its prompt instead of the list, and runState
     * uses the keys to accept or cancel.
     */
    private static boolean confirmExit = false;
    private static boolean confirmMenu = false;
    /**
     * hpTarget is the pixel width of current HP from updateBarLayout; hpShown moves toward it one
     * pixel per drawHud call.
     */
    private static short hpShown;
    private static short hpTarget;
    private static short energyWidth;
    /**
     * Indexed by dialogIndex. Entry 0 is null because drawDialog ignores indices of zero or below.
     */
    private static String[] dialogTexts = new String[]{null, "Năng lượng tinh thạch cấp 1, khôi phục lá chắn bảo vệ.", "Năng lượng tinh thạch cấp 2, nâng cấp pháo hạm.", "Năng lượng tinh thạch cấp 3, tăng cường công kích.", "Năng lượng tinh thạch cấp 4, nâng cấp phi cơ.", "Năng lượng tinh thạch cấp 5, tăng cường lá chắn bảo vệ.", "Năng lượng tinh thạch cấp 6, tăng cường đạn chùm."};
    /**
     * Zero or negative means no dialog; drawDialog sets it to -1 when the text has been held long
     * enough.
     */
    public static byte dialogIndex;
    /**
     * Number of characters of the dialog text revealed so far.
     */
    private static byte dialogLength;
    /**
     * Zero while the text is still being revealed; after that it counts frames up to the close.
     */
    private static byte dialogHold;
    private static boolean dialogVisible = false;
    /**
     * Per-text scroll positions for drawText. Four slots, so at most four overflowing texts per
     * frame keep their own position.
     */
    private static short[] scrollOffsets = new short[4];
    private static byte scrollSlot = 0;
    // navigation table: one row of seven entries per item of each stage
    public static final byte[][][] transitions = new byte[][][]{{null, null, null, null, null, {-1, 6, -1, -1, -101, -101, 0}, {5, 7, -101, -101, -101, -101, 0}, {6, 8, -1, -1, -101, -101, 0}, {7, -1, -1, -1, -101, -101, 0}}, {null, null, null, null, {-101, -101, -1, 5, -101, -101, -1}, {-101, -101, 4, 6, -101, -101, -1}, {-101, -101, 5, -1, -101, -101, -1}}, {null, null, {-1, 3, -1, -1, -1, -1, -1}, {2, 4, -1, -1, -1, -1, -1}, {3, 5, -1, -1, -1, -1, -1}, {4, 6, -1, -1, -1, -1, -1}, {5, 7, -1, -1, -1, -1, -1}, {6, -1, -1, -1, -1, -1, -1}}, {null, null, null, {-1, 4, -1, -1, -101, -1, -1}, {3, 5, -1, -1, -101, -1, -1}, {4, -1, -1, -1, -101, -1, -1}}, {{-1, -1, -1, -1, -1, -102, -1}}, null, {null, null, null, null, null, {-1, 6, -1, -1, -101, -101, 0}, {5, 7, -101, -101, -101, -101, 0}, {6, -1, -1, -1, -101, -101, 0}}, null, null, null, null, null};

    /**
     * Loads the layout data and the HP and power images, then caches the sizes that drawHud needs.
     */
    public static void loadAssets() {
        UiLayout.load("/bin/uiform.bin");
        hpImage = RenderUtil.loadImage("hp");
        // Half the height, because the image holds two bars of equal height, one above the other.
        hpBarHeight = (byte)(hpImage.getHeight() >> 1);
        hpBarWidth = (byte)hpImage.getWidth();
        powerImage = RenderUtil.loadImage("power");
        powerIconWidth = (byte)powerImage.getWidth();
    }

    /**
     * Restarts both shared animations from their first frame.
     */
    private static void resetAnimStates() {
        introAnimState[0] = 0;
        introAnimState[1] = 0;
        iconAnimState[0] = 0;
        iconAnimState[1] = 0;
    }

    /**
     * Switches the game to state 11, makes stages[index] current and runs its entry setup. It then
     * marks it as depth 0, the root that the -100 action counts down from, and clears input state.
     */
    public static final void openScreen(byte index) {
        GameData.changeState((byte)11);
        currentStage = stages[index];
        enterState(currentStage);
        currentStage.depth = 0;
        InputState.reset();
        temp = 0;
    }

    /**
     * Runs the stage's exit handling (only stage 1 releases anything), then clears the current
     * stage; openScreen is needed before ticking again.
     */
    public static final void closeScreen() {
        exitState(currentStage);
        currentStage = null;
    }

    public static final void resetTimer() {
        temp = 0;
    }

    /**
     * Handles at most one pending action for the current stage; see runState.
     */
    public static void tickScreen() {
        runState(currentStage);
    }

    /**
     * Draws the current stage by id; ids without a case draw nothing.
     */
    public static void paintScreen(Graphics g) {
        // Restarting at slot 0 makes each frame's drawText calls pick up their scroll positions in
        // the same order.
        scrollSlot = 0;
        Stage stage = currentStage;
        switch (stage.id) {
            case 0:
                GameData.background.render(g);
                GameData.drawActors(g);
                GameData.drawEffects(g);
                stage.paintFrame(g);
                if (stage.visible) {
                    // A pending prompt replaces the whole item list and is drawn at entry 1 of
                    // form 0.
                    if (confirmExit) {
                        drawText(g, "Xác nhận thoát khỏi trò chơi?", 0, 1, 3, 48127);
                        break;
                    }
                    if (confirmMenu) {
                        drawText(g, "Bạn có muốn về Menu chính không?", 0, 1, 3, 48127);
                        break;
                    }
                    for (byte item = 0; item < menuLabels.length; item++) {
                        // Item numbers are offset by 5 from selection values, so selection 6
                        // highlights item 1, the volume item.
                        int color = stage.selection == item + 5 ? 16776960 : 48127;
                        // Volume moves in steps of 20, so a volume of 60 is shown as [3].
                        drawText(g, item == 1 ? menuLabels[item] + " [" + Score.volume / 20 + "]" : menuLabels[item], 0, item + 5, 3, color);
                    }
                }
                return;
            case 1:
                // Until the intro animation ends, only it is drawn, and it is advanced one step
                // per paint. It is tested for the end before advancing.
                Animation anim = SpriteBank.animations[2];
                anim.drawFrame(g, 0, introAnimState[0], 160, 120, false);
                if (!introDone) {
                    introDone = anim.isFinished(0, introAnimState);
                    if (!introDone) {
                        anim.advance((short)0, introAnimState);
                    }
                    break;
                }
                // Ship index is the selection minus 4, so the entry selection of 4 shows ship 0.
                GameData.shipIndex = (byte)(stage.selection - 4);
                stage.paintContent(g);
                posX = UiLayout.getCenterX(1, 3);
                posY = UiLayout.getCenterY(1, 3);
                SpriteBank.animations[SpriteBank.shipSlot].drawAction(g, GameData.shipIndex, iconAnimState, posX, posY, true);
                // Stage 2 is drawn inside stage 1. drawStage sets weaponIndex from its selection
                // before drawSprite reads it below.
                drawStage(g, stages[2]);
                posX = UiLayout.getCenterX(1, 2);
                posY = UiLayout.getCenterY(1, 2);
                drawSprite(g, GameData.shipIndex, GameData.weaponIndex, posX, posY);
                return;
            case 2:
                drawStage(g, stage);
                break;
            case 3:
                GameData.drawScene(g);
                stage.paintFrame(g);
                return;
            case 6:
                GameData.background.render(g);
                GameData.drawActors(g);
                GameData.drawEffects(g);
                stage.paintFrame(g);
                return;
            default:
                break;
        }
    }

    /**
     * Only the length of forms is used; each Stage is built from its own index.
     */
    public static final void loadStages(short[][][] forms) {
        stages = new Stage[forms.length];
        for (short i = 0; i < forms.length; i++) {
            stages[i] = new Stage(i);
        }
    }

    /**
     * Sets each stage's starting selection, which uses the same item numbers that runState and
     * paintScreen switch on.
     */
    private static final void enterState(Stage stage) {
        switch (stage.id) {
            case 0:
                confirmExit = false;
                confirmMenu = false;
                stage.selection = 5;
                stage.open();
                return;
            case 1:
                // Stage 1 loads three sprite banks and resets the camera. It also sets the 320 by
                // 240 viewport, which drawSprite uses to discard off-screen objects.
                stage.selection = 4;
                resetAnimStates();
                SpriteBank.load((short)2);
                SpriteBank.load((short)8);
                SpriteBank.load((short)7);
                GameData.cameraX = 0;
                GameData.cameraY = 0;
                GameData.viewport[0] = 0;
                GameData.viewport[1] = 0;
                GameData.viewport[2] = 320;
                GameData.viewport[3] = 240;
                // The preview ship is built only when absent. exitState nulls it, so each entry
                // after an exit builds a fresh one with the current ship type in data slot 6.
                if (previewShip == null) {
                    previewShip = new Battle();
                    short[] data = new short[15];
                    data[6] = GameData.shipTypes[GameData.shipIndex];
                    previewShip.init(data);
                    previewShip.setFlag(16);
                    previewShip.setFlag(8);
                    previewShip.drone = new Sprite(previewShip);
                }
                GameData.clearObjects();
                introDone = false;
                // Selection 2 on the embedded stage 2 maps to weapon 0 in drawStage.
                stages[2].selection = 2;
                return;
            case 2:
                stage.selection = 2;
                return;
            case 3:
                stage.open();
                stage.selection = 3;
                break;
            case 6:
                stage.selection = 5;
                stage.open();
                return;
            default:
                break;
        }
    }

    /**
     * Only stage 1 owns resources here. Its preview ship always exists after enterState for that
     * stage, so it is released in this order: drone, then ship.
     */
    private static final void exitState(Stage stage) {
        switch (stage.id) {
            case 0:
                return;
            case 1:
                GameData.clearObjects();
                previewShip.drone = null;
                previewShip = null;
                break;
            case 6:
                return;
            default:
                break;
        }
    }

    /**
     * Each call consumes at most one action. The loop repeats only when stage 1 hands unhandled
     * input to stage 2, which is then polled on the next pass; every other path returns.
     */
    private static final void runState(Stage stage) {
        while (true) {
            // -1 means no action is pending, so nothing else runs this tick.
            if ((action = stage.pollAction()) == -1) {
                return;
            }
            boolean handled;
            switch (action) {
                // -104 and -101 are left unhandled, so they fall through to the per-stage key
                // handling below.
                case -104:
                    handled = false;
                    break;
                case -103:
                    // Leaves the screen system for whatever game state was active before.
                    GameData.changeState(GameData.previousState);
                    handled = true;
                    break;
                // Returns to the recorded parent without re-entering it, so the parent keeps its
                // old selection; depth is left unchanged.
                case -102: {
                    byte parent = stage.parentId;
                    // currentStage, not stage, is exited and replaced, so when stage 2 is being
                    // run from stage 1, stage 1 is the one left.
                    exitState(currentStage);
                    currentStage = stages[parent];
                    InputState.reset();
                    handled = true;
                    break;
                }
                case -101:
                    handled = false;
                    break;
                // The target comes from slot 6 of the current item's transitions. Parent and depth
                // are recorded before entering, so -102 can later come back to currentStage.
                case -100: {
                    byte target = stage.getTransition((byte)6);
                    stages[target].parentId = currentStage.id;
                    stages[target].depth = (byte)(currentStage.depth + 1);
                    currentStage = stages[target];
                    enterState(currentStage);
                    InputState.reset();
                    handled = true;
                    break;
                }
                case -1:
                    handled = true;
                    break;
                default:
                    // Any other code is passed to the stage and counts as handled.
                    stage.handleAction(action);
                    handled = true;
                    break;
            }
            if (handled) {
                return;
            }
            // break states leaves this switch and ends the call, skipping the general back-key
            // test that follows the selection switch.
            states:
            switch (stage.id) {
                case 0:
                    if (stage.visible) {
                        switch (stage.selection) {
                            case 5:
                                // The 20608 mask acts as confirm throughout; 8192 acts as back.
                                if (InputState.isPressed(20608)) {
                                    GameData.changeState((byte)3);
                                }
                                break;
                            case 6:
                                if (InputState.isPressed(20608)) {
                                    GameData.openStatePage((byte)1, (byte)4);
                                    break;
                                }
                                if (InputState.isPressed(4)) {
                                    // Left and right on the volume item step the volume by 20
                                    // either way.
                                    Score.setVolume(Score.volume - 20);
                                    break;
                                }
                                if (InputState.isPressed(8)) {
                                    Score.setVolume(Score.volume + 20);
                                }
                                break;
                            case 7:
                                // Two-step confirm: the first confirm sets the flag, and a second
                                // one returns to state 1. Back only clears the flag, and break
                                // states stops that back press from also leaving the menu.
                                if (confirmMenu) {
                                    if (InputState.isPressed(20608)) {
                                        GameData.changeState((byte)1);
                                        return;
                                    }
                                    if (InputState.isPressed(8192)) {
                                        confirmMenu = false;
                                    }
                                    break states;
                                }
                                if (InputState.isPressed(20608)) {
                                    confirmMenu = true;
                                }
                                break;
                            case 8:
                                if (confirmExit) {
                                    if (InputState.isPressed(20608)) {
                                        // Moves to state -1 and stops the main loop flag.
                                        GameData.changeState((byte)-1);
                                        GameData.running = false;
                                        return;
                                    }
                                    if (InputState.isPressed(8192)) {
                                        confirmExit = false;
                                    }
                                    break states;
                                }
                                if (InputState.isPressed(20608)) {
                                    confirmExit = true;
                                }
                                break;
                            default:
                                break;
                        }
                        // Back outside a prompt leaves to state 3, the same result as choosing
                        // item 5.
                        if (InputState.isPressed(8192)) {
                            GameData.changeState((byte)3);
                        }
                    }
                    return;
                case 1:
                    // Before the intro ends, confirm and back are swallowed and not passed on to
                    // stage 2.
                    if (InputState.isPressed(8192)) {
                        if (introDone) {
                            GameData.changeState(GameData.previousState);
                            return;
                        }
                        break;
                    }
                    if (InputState.isPressed(20608)) {
                        if (introDone) {
                            GameData.changeState((byte)16);
                            return;
                        }
                        break;
                    }
                    // other input goes on to the embedded stage 2
                    stage = stages[2];
                    continue;
                // Reaching here means the action was -104 or -101, and the current selection is
                // acted on at once without testing keys.
                case 3:
                    if (stage.visible) {
                        switch (stage.selection) {
                            case 3:
                                GameData.player.respawn(false);
                                GameData.changeState((byte)3);
                                break states;
                            case 4:
                                SceneSwitcher.open((byte)1, false);
                                break states;
                            case 5:
                                GameData.changeState((byte)1);
                                break;
                            default:
                                break;
                        }
                    }
                    return;
                case 6:
                    // Back is tested first, so it wins over the item choice.
                    if (stage.visible) {
                        if (InputState.isPressed(8192)) {
                            GameData.changeState((byte)3);
                            break;
                        }
                        switch (stage.selection) {
                            case 5:
                                SceneSwitcher.open((byte)3, true);
                                break states;
                            case 6:
                                // A cleared player opens a state page instead of switching scene.
                                if (GameData.player.cleared) {
                                    GameData.openStatePage((byte)1, (byte)10);
                                    break states;
                                }
                                SceneSwitcher.open((byte)2, false);
                                break states;
                            case 7:
                                SceneSwitcher.open((byte)4, true);
                                break;
                            default:
                                break;
                        }
                    }
                    return;
                default:
                    break;
            }
            return;
        }
    }

    /**
     * Places the preview ship and drone at x and y, applies the ship type and weapon, then
     * updates, draws and fires. Every occupied slot of GameData.objects from 119 down to 0 is then
     * stepped, painted and aged, or removed.
     */
    private static void drawSprite(Graphics g, byte shipIndex, byte weaponIndex, short x, short y) {
        previewShip.drone.x = x;
        previewShip.x = x;
        previewShip.drone.y = y;
        previewShip.y = y;
        previewShip.shipType = GameData.shipTypes[shipIndex];
        previewShip.shipIndex = shipIndex;
        previewShip.applyShipType();
        previewShip.drone.setWeapon(weaponIndex);
        previewShip.drone.animate();
        previewShip.update();
        previewShip.draw(g, x, y);
        previewShip.shoot();
        for (int i = 119; i >= 0; i--) {
            if (GameData.objects[i] != null) {
                // A dead object is removed unless it has flag 16. A live one, or a dead one with
                // flag 16, is also removed once its bounds leave the viewport.
                if (!GameData.objects[i].hasFlag(16) && GameData.objects[i].isDead()) {
                    GameData.objects[i].dispose();
                    GameData.objects[i] = null;
                } else if (!RenderUtil.intersects(GameData.objects[i].bounds, GameData.viewport)) {
                    GameData.objects[i].dispose();
                    GameData.objects[i] = null;
                } else {
                    GameData.objects[i].step();
                    GameData.objects[i].updateFrame();
                    GameData.objects[i].paint(g);
                    GameData.objects[i].age++;
                }
            }
        }
    }

    /**
     * Weapon index is the selection minus 2, so selection 4 selects weapon 2.
     */
    private static void drawStage(Graphics g, Stage stage) {
        GameData.weaponIndex = (byte)(stage.selection - 2);
        stage.paintContent(g);
    }

    /**
     * Bar 0 gives hpTarget as a share of hpBarWidth: width 100 with stats 30 of 120 gives 25. Bar
     * 1 scales the layout width by energy out of 400: width 80 with energy 200 gives 40.
     * Multiplying before dividing keeps integer precision, and stats[1] must be non-zero.
     */
    public static void updateBarLayout(Battle ship, byte bar) {
        switch (bar) {
            case 0:
                hpTarget = (short)(hpBarWidth * ship.stats[0] / ship.stats[1]);
                return;
            case 1:
                energyWidth = (short)(UiLayout.getWidth(8, 7) * ship.energy / 400);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the energy fill, the HUD stage, both HP bars, the power icon and two numbers, in that
     * order, so later items paint over earlier ones.
     */
    public static void drawHud(Graphics g) {
        rect = UiLayout.getRect(8, 7);
        g.setColor(16776960);
        g.fillRect(rect[0], rect[1], energyWidth, rect[3]);
        stages[8].paintContent(g);
        rect = UiLayout.getRect(8, 3);
        // the trailing bar follows the current HP by one pixel per frame
        if ((temp = hpTarget - hpShown) != 0) {
            hpShown += temp > 0 ? 1 : -1;
        }
        // The trailing row is drawn at hpShown width and the current row at hpTarget over it. With
        // a target of 25 and a shown width of 40, pixels 25 to 40 of the trailing row stay
        // visible, shrinking by one per frame.
        g.drawRegion(hpImage, 0, hpBarHeight, hpShown, hpBarHeight, 0, rect[0], rect[1], 0);
        g.drawRegion(hpImage, 0, 0, hpTarget, hpBarHeight, 0, rect[0], rect[1], 0);
        if (GameData.player.powerLevel > 0) {
            rect = UiLayout.getRect(8, 6);
            // Each power level shifts the marker one icon width to the right: level 3 sits two
            // widths from the rect's left edge.
            g.drawImage(powerImage, rect[0] + powerIconWidth * (GameData.player.powerLevel - 1), rect[1], 0);
            posX = UiLayout.getCenterX(8, 2);
            posY = UiLayout.getCenterY(8, 2);
            Battle player = GameData.player;
            boolean active;
            // Levels 1 and 6 are always active, levels 2, 3 and 5 while their weapon is not ready,
            // and level 4 while the drone is below level 2.
            switch (player.powerLevel) {
                case 1:
                case 6:
                    active = true;
                    break;
                case 2:
                    active = !player.weapons[0].isReady();
                    break;
                case 3:
                    active = !player.weapons[1].isReady();
                    break;
                case 4:
                    active = player.drone.level < 2;
                    break;
                case 5:
                    active = !player.weapons[2].isReady();
                    break;
                default:
                    active = false;
                    break;
            }
            // Active levels use animation action 4 plus the level (5 to 10); otherwise action 11
            // is drawn.
            temp = active ? 4 + GameData.player.powerLevel : 11;
            SpriteBank.animations[SpriteBank.powerSlot].drawAction(g, (short)temp, iconAnimState, posX, posY, false);
        }
        RenderUtil.drawNumber(g, String.valueOf(GameData.player.score), UiLayout.getRect(8, 5), 3, (byte)0);
        RenderUtil.drawNumber(g, String.valueOf(GameData.player.stats[5]), UiLayout.getRect(8, 4), 3, (byte)2);
    }

    /**
     * Reveals the tally step by step: the kills bar and percentage first, then HP, and only then
     * the reward, the points and the time icon. Each step waits until its shown counter has caught
     * up. totalEnemies and stats[1] must be non-zero.
     */
    public static void drawProgress(Graphics g) {
        stages[9].paintFrame(g);
        if (!stages[9].visible) {
            return;
        }
        rect = UiLayout.getRect(9, 2);
        // With 15 of 20 kills shown and a rect width of 108, the inner width is 104, giving a
        // 78-pixel bar and 75%.
        temp = GameData.shownKills * (rect[2] - 4) / GameData.totalEnemies;
        g.setColor(48127);
        g.fillRect(rect[0] + 2, rect[1] + 2, temp, rect[3] - 4);
        temp = GameData.shownKills * 100 / GameData.totalEnemies;
        drawText(g, temp + "%", 9, 4, 3, 48127);
        // Returns while shownKills is below both kills and the total, so the HP row appears only
        // after the kill count is finished.
        if (GameData.shownKills < GameData.kills && GameData.shownKills < GameData.totalEnemies) {
            return;
        }
        rect = UiLayout.getRect(9, 3);
        temp = GameData.shownHp * (rect[2] - 4) / GameData.player.stats[1];
        g.setColor(48127);
        // This fill is capped at the inner width, unlike the kills bar.
        g.fillRect(rect[0] + 2, rect[1] + 2, temp < rect[2] - 4 ? temp : rect[2] - 4, rect[3] - 4);
        temp = GameData.shownHp * 100 / GameData.player.stats[1];
        drawText(g, temp + "%", 9, 5, 3, 48127);
        if (GameData.shownHp < GameData.player.stats[1] && GameData.shownHp < GameData.hp) {
            return;
        }
        drawText(g, "" + GameData.reward, 9, 6, 3, 48127);
        drawText(g, "" + GameData.points, 9, 7, 3, 48127);
        // Clear time below 60 picks icon offset 0, below 120 offset 1, below 180 offset 2, else 3;
        // a time of 130 picks offset 2, drawn as icon 3.
        temp = GameData.clearTime < 60 ? 0 : GameData.clearTime < 120 ? 1 : GameData.clearTime < 180 ? 2 : 3;
        UiLayout.drawIcon(g, 7, 1 + temp, UiLayout.getRect(9, 8));
    }

    /**
     * Restarts the shared animations and opens panel 1 or 2 of form 10; other indices only reset
     * the animations.
     */
    public static final void onMenuSelect(short boxIndex) {
        resetAnimStates();
        switch (boxIndex) {
            case 0:
                UiLayout.openPanel(10, 1);
                return;
            case 1:
                UiLayout.openPanel(10, 2);
                break;
            default:
                break;
        }
    }

    /**
     * Draws a menu panel and returns its content rect once the panel reports ready. It returns
     * null while the panel is still opening or for an unknown index; GameData.panelReady mirrors
     * the same readiness.
     */
    public static final short[] drawMenuItem(Graphics g, short boxIndex) {
        switch (boxIndex) {
            case 0:
                posX = UiLayout.getCenterX(10, 5);
                posY = UiLayout.getCenterY(10, 5);
                GameData.panelReady = UiLayout.drawPanel(g, 10, 1);
                SpriteBank.animations[SpriteBank.shipSlot].drawAction(g, GameData.menuAction, introAnimState, posX, posY, true);
                if (GameData.panelReady) {
                    return UiLayout.getRect(10, 3);
                }
                break;
            case 1:
                posX = UiLayout.getCenterX(10, 6);
                posY = UiLayout.getCenterY(10, 6);
                GameData.panelReady = UiLayout.drawPanel(g, 10, 2);
                SpriteBank.animations[SpriteBank.shipSlot].drawAction(g, GameData.menuAction, introAnimState, posX, posY, false);
                if (GameData.panelReady) {
                    return UiLayout.getRect(10, 4);
                }
                break;
            case 2:
                GameData.panelReady = UiLayout.drawPanel(g, 10, 7);
                if (GameData.panelReady) {
                    return UiLayout.getRect(10, 8);
                }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Starts a dialog for dialogTexts[index]; index must be 1 to 6. Length starts at 1, so the
     * first frame shows one character.
     */
    public static final void showDialog(byte index) {
        dialogVisible = false;
        dialogIndex = index;
        dialogLength = 1;
        dialogHold = 0;
        UiLayout.openPanel(10, 7);
    }

    /**
     * Draws nothing until the panel reports it is shown. The text then grows by one character per
     * frame until it is complete, and after about twenty more frames dialogIndex becomes -1 and
     * the dialog stops drawing.
     */
    public static final void drawDialog(Graphics g) {
        if (dialogIndex <= 0) {
            return;
        }
        dialogVisible = UiLayout.drawPanel(g, 10, 7);
        if (dialogVisible) {
            // text is revealed one character per frame, then held before closing
            drawText(g, dialogTexts[dialogIndex].substring(0, dialogLength), 10, 8, 6, 16777215);
            if (dialogHold > 20) {
                dialogIndex = -1;
                return;
            }
            if (dialogHold > 0) {
                dialogHold++;
                return;
            }
            // Once the length reaches the text length, the hold count starts, and later frames
            // only count it up.
            if (++dialogLength >= dialogTexts[dialogIndex].length()) {
                dialogHold++;
            }
        }
    }

    /**
     * Draws text in a layout box using the box's text mode: 0 scrolls sideways if too wide, 1
     * draws rich text that scrolls up if too tall, and any other mode draws aligned without
     * scrolling. Scrolling texts use scrollOffsets[scrollSlot].
     */
    public static final void drawText(Graphics g, String text, int form, int entry, int anchor, int color) {
        short[] box = UiLayout.getRect(form, entry);
        switch (UiLayout.getTextMode(form, entry)) {
            case 0: {
                short width = TextRenderer.stringWidth(text);
                // text wider than its box scrolls horizontally
                if (box[2] < width) {
                    // The slot offset is added to half the box width: with a box width of 100 and
                    // offset 0, the text starts shifted by 50.
                    RenderUtil.drawTextOffset(g, text, (short)(scrollOffsets[scrollSlot] + (box[2] >> 1)), box, anchor, color);
                    if (scrollOffsets[scrollSlot] > -width) {
                        scrollOffsets[scrollSlot]--;
                    } else {
                        // Once fully past, the offset restarts at the box width.
                        scrollOffsets[scrollSlot] = box[2];
                    }
                    // Only overflowing text takes a slot; fitting text is drawn unshifted and
                    // leaves the current slot to the next overflowing text.
                    scrollSlot++;
                    break;
                }
                RenderUtil.drawTextOffset(g, text, (short)0, box, anchor, color);
                return;
            }
            case 1: {
                // Drawn with the slot's current offset; the returned height then decides whether
                // to scroll.
                int height = RenderUtil.drawRichText(g, text, scrollOffsets[scrollSlot], box, color);
                // text taller than its box scrolls vertically
                if (box[3] < height) {
                    if (scrollOffsets[scrollSlot] > -height) {
                        scrollOffsets[scrollSlot]--;
                    } else {
                        scrollOffsets[scrollSlot] = box[3];
                    }
                    scrollSlot++;
                    break;
                }
                // Text that fits is reset to offset 0 and does not take the slot, so the next
                // overflowing text uses it.
                scrollOffsets[scrollSlot] = 0;
                return;
            }
            default:
                RenderUtil.drawTextAligned(g, text, box, anchor, color);
                break;
        }
    }
}
