/*
 * Runs the whole game on one canvas. run calls tick and then paints about every 50 ms, and both
 * tick and draw switch on the static state. The playing state spawns enemies from the level tables
 * on a tick clock, moves and fires every ship, resolves bullet and crystal contacts, and tracks
 * kills and score in shared statics. It hands over to GameScreen stages for the pause, loss and
 * results screens. All game data is static, so the other classes read and write it directly.
 * changeState and openStatePage are the only places that change state and previousState.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The canvas, the game loop and the game state. States: 1 main menu, 3 playing, 9 the results of
 * a won level, 11 a GameScreen stage, 16 starting the current level, -1 leaving.
 */
public final class GameData extends Canvas implements Runnable {
    // Spawn records of 15 shorts, as Battle.init reads them: x, y, spawn tick at [2], ship type at [6].
    private static final short[][][] levels = new short[][][]{{
        {60, -10, 20, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0},
        {260, -10, 50, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0},
        {160, -10, 80, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0},
        {100, -10, 110, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0},
        {220, -10, 140, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0},
        {160, -10, 180, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0}}, {
        {40, -10, 20, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0},
        {280, -10, 30, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0},
        {160, -10, 60, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0},
        {90, -10, 90, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0},
        {230, -10, 90, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0},
        {160, -10, 130, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0},
        {60, -10, 160, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0},
        {260, -10, 160, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0}}};
    // one ship type per ship row of the selection
    public static final byte[] shipTypes = new byte[]{0, 1, 2};
    /**
     * The loop runs while this is true. Both the menu's quit and destroyApp clear it.
     */
    public static boolean running;
    public static byte state;
    /**
     * The state to go back to. It is used when a menu page or stage returns.
     */
    public static byte previousState;
    /**
     * Fixed slots; null means free. The player's ship is kept in player, not here.
     */
    public static Entity[] objects = new Entity[120];
    public static Battle player;
    /**
     * An index into shipTypes, read by startLevel.
     */
    public static byte shipIndex;
    /**
     * The drone's gun row in Sprite's table, applied at each level start.
     */
    public static byte weaponIndex;
    /**
     * Indexes levels. It is moved on when a level is won, not when the next one starts.
     */
    public static byte level;
    public static short cameraX;
    public static short cameraY;
    /**
     * The rectangle {left, top, right, bottom} outside which objects are removed.
     */
    public static int[] viewport = new int[4];
    public static Backdrop background;
    public static byte menuAction;
    public static boolean panelReady;
    // the results of the last won level
    public static short kills;
    public static short totalEnemies;
    public static short hp;
    public static short reward;
    public static int points;
    public static short clearTime;
    /**
     * The results screen counts these up toward kills and hp.
     */
    public static short shownKills;
    public static short shownHp;
    /**
     * The next spawn record. One past the record count marks that this level's results are already
     * stored.
     */
    private static short spawnIndex;
    /**
     * Ticks since the level started. At about 20 ticks a second, this gives the clear time.
     */
    private static int levelTicks;
    /**
     * The score at level start, so that points counts only this level.
     */
    private static int levelStartScore;
    private final MIDlet midlet;

    public GameData(MIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        // Assets and screen data are loaded before the first state opens, because MainMenu.open
        // uses them.
        GameScreen.loadAssets();
        GameScreen.loadStages(UiLayout.forms);
        RenderUtil.loadNumberImages();
        RenderUtil.loadFrameCorners();
        running = true;
        changeState((byte)1);
    }

    // About 20 frames a second until running is cleared, then the MIDlet ends.
    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            tick();
            repaint();
            // serviceRepaints waits for paint to finish, so the next tick never overlaps a draw.
            serviceRepaints();
            // The rest of a 50 ms frame. If the tick took 12 ms, the loop sleeps 38 ms; if it ran
            // over, there is no sleep.
            long rest = 50 - (System.currentTimeMillis() - start);
            if (rest > 0) {
                try {
                    Thread.sleep(rest);
                } catch (InterruptedException e) {
                }
            }
        }
        midlet.notifyDestroyed();
    }

    protected void paint(Graphics g) {
        draw(g);
    }

    protected void keyPressed(int keyCode) {
        InputState.press(keyBit(keyCode));
    }

    protected void keyReleased(int keyCode) {
        InputState.release(keyBit(keyCode));
    }

    // The soft keys are -6 (left) and -7 (right), as on most phones and in the emulator.
    private int keyBit(int keyCode) {
        // These keys are checked before getGameAction, so they keep their own bits whatever game
        // action the device maps them to.
        switch (keyCode) {
            case -6:
                return 4096;
            case -7:
                return 8192;
            case KEY_NUM5:
                return 16384;
            default:
                break;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 4;
            case RIGHT:
                return 8;
            case FIRE:
                return 128;
            default:
                // Any other key gives 0, which leaves press and release with nothing to change.
                return 0;
        }
    }

    /**
     * previousState takes the old state only when the state really changes; leaving state 11
     * closes the GameScreen stage, and entering 1 shows the main menu's first page.
     */
    public static void changeState(byte newState) {
        if (newState != state) {
            if (state == 11) {
                GameScreen.closeScreen();
            }
            previousState = state;
            state = newState;
        }
        // This runs even when the state is already 1, so going back to the menu resets it to page
        // 0.
        if (newState == 1) {
            MainMenu.open((byte)0);
        }
    }

    // Shows a page of the state without closing GameScreen, so changeState(previousState) returns to its stage.
    public static void openStatePage(byte newState, byte page) {
        // previousState is overwritten even when newState equals state. If the volume page is
        // opened from the menu, previousState is 1, so back calls changeState(1) and shows page 0
        // again.
        previousState = state;
        state = newState;
        MainMenu.open(page);
    }

    public static void tick() {
        // Key presses are latched first, so every handler this tick sees the same pressed set.
        InputState.tick();
        switch (state) {
            case 1:
                MainMenu.tick();
                break;
            case 3:
                play();
                break;
            case 9:
                countResults();
                break;
            case 11:
                GameScreen.tickScreen();
                break;
            case 16:
                startLevel();
                break;
            default:
                break;
        }
    }

    public static void draw(Graphics g) {
        // The full 320 by 240 screen is cleared each frame before the state draws.
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        switch (state) {
            case 1:
                MainMenu.paint(g);
                break;
            case 3:
                drawScene(g);
                GameScreen.drawDialog(g);
                break;
            case 9:
                drawScene(g);
                GameScreen.drawProgress(g);
                break;
            case 11:
                GameScreen.paintScreen(g);
                break;
            default:
                break;
        }
        // The fade is drawn last, over any state.
        SceneSwitcher.paint(g);
    }

    public static void clearObjects() {
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] != null) {
                // The entity is disposed before the slot is cleared, so anything still holding it
                // sees it as dead.
                objects[i].dispose();
                objects[i] = null;
            }
        }
    }

    // Puts the entity in a free slot; false when all are taken.
    public static boolean add(Entity entity) {
        // Takes the lowest free slot. When all 120 are taken, the entity is dropped, and
        // Sprite.fire stops its fan.
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] == null) {
                objects[i] = entity;
                return true;
            }
        }
        return false;
    }

    // A new game builds the player; otherwise the kept player takes the chosen ship and drone weapon.
    private static void startLevel() {
        if (player == null) {
            player = new Battle();
            // A spawn record built in place: the player starts at the bottom centre, (160, 200).
            short[] data = new short[15];
            data[0] = 160;
            data[1] = 200;
            data[6] = shipTypes[shipIndex];
            player.init(data);
            player.setFlag(8);
            // The drone is created once and kept across levels.
            player.drone = new Sprite(player);
        } else {
            player.shipType = shipTypes[shipIndex];
            player.applyShipType();
            // Returns the ship to (160, 200) with full HP.
            player.respawn(true);
        }
        player.drone.setWeapon(weaponIndex);
        // Clears the previous level's bullets, ships and crystals. The player is not in objects,
        // so it survives.
        clearObjects();
        // Level 0 loads "backdrop_1".
        background = new Backdrop("backdrop_" + (level + 1));
        cameraX = 0;
        cameraY = 0;
        // a margin around the screen, so ships come in from above before they are culled
        viewport[0] = -24;
        viewport[1] = -24;
        viewport[2] = 344;
        viewport[3] = 264;
        spawnIndex = 0;
        levelTicks = 0;
        kills = 0;
        levelStartScore = player.score;
        changeState((byte)3);
    }

    private static void play() {
        // The right soft key opens stage 0 and skips the rest of the tick.
        if (InputState.isPressed(8192)) {
            GameScreen.openScreen((byte)0);
            return;
        }
        short[][] records = levels[level];
        levelTicks++;
        // Records are listed in rising spawn-tick order, and the loop relies on that. In the
        // second level, at tick 90, records 3 and 4 both spawn in the same pass.
        while (spawnIndex < records.length && records[spawnIndex][2] <= levelTicks) {
            Battle enemy = new Battle();
            enemy.init(records[spawnIndex++]);
            add(enemy);
        }
        // The drone's reload is counted down here, because Battle.update only ticks the three
        // weapons.
        player.drone.animate();
        player.update();
        player.shoot();
        boolean enemiesLeft = false;
        for (int i = objects.length - 1; i >= 0; i--) {
            Entity entity = objects[i];
            if (entity == null) {
                continue;
            }
            // && binds tighter than ||. An entity is removed when it is dead without flag 16, or
            // whenever its box leaves the viewport, even if flag 16 is set.
            if (entity.isDead() && !entity.hasFlag(16) || !RenderUtil.intersects(entity.bounds, viewport)) {
                entity.dispose();
                objects[i] = null;
                continue;
            }
            // Any ship still in a slot counts, so the level cannot end while an enemy is alive on
            // the field.
            if (entity instanceof Battle) {
                enemiesLeft = true;
                ((Battle)entity).update();
                ((Battle)entity).shoot();
            }
            // For ships, dx and dy are 0, so step only refreshes their bounds after update has
            // moved them.
            entity.step();
            entity.updateFrame();
            // Age drives an explosion's radius and its burnout at 8.
            entity.age++;
            if (entity.hasFlag(1)) {
                collide(entity);
            } else if (entity.hasFlag(2) && RenderUtil.containsPoint(entity.x, entity.y, player.bounds)) {
                entity.dispose();
                pickCrystal();
            }
        }
        // A lost level opens stage 3 before the win check, so a loss on the last kill is still a
        // loss.
        if (player.stats[0] <= 0) {
            GameScreen.openScreen((byte)3);
            return;
        }
        if (spawnIndex >= records.length && !enemiesLeft) {
            // The level is won once; back in play from the level end, the results show again.
            if (spawnIndex == records.length) {
                spawnIndex++;
                totalEnemies = (short)records.length;
                hp = player.stats[0];
                // The bonus equals the HP left. Ending with 80 HP adds 80 points.
                reward = hp;
                points = player.score - levelStartScore;
                player.score += reward;
                // At 20 ticks a second, 1260 ticks show as 63.
                clearTime = (short)(levelTicks / 20);
                shownKills = 0;
                shownHp = 0;
                // The next level is chosen now, so scene 1 or 2 will start it. After the last
                // level, level stays put and cleared is set.
                if (level < levels.length - 1) {
                    level++;
                } else {
                    player.cleared = true;
                }
            }
            GameScreen.stages[9].open();
            changeState((byte)9);
        }
    }

    // A player's bullet hits the first enemy whose bounds hold its point, an enemy's the player.
    private static void collide(Entity bullet) {
        // An enemy bullet can only hit the player. A player's bullet hits the first live ship in
        // slot order whose box holds its point.
        if (!bullet.hasFlag(8)) {
            if (RenderUtil.containsPoint(bullet.x, bullet.y, player.bounds)) {
                hit(bullet, player);
            }
            return;
        }
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] instanceof Battle && !objects[i].isDead() && RenderUtil.containsPoint(bullet.x, bullet.y, objects[i].bounds)) {
                hit(bullet, (Battle)objects[i]);
                return;
            }
        }
    }

    private static void hit(Entity bullet, Battle ship) {
        bullet.dispose();
        // HP floors at 0. A ship with 5 HP hit by 10 damage ends at 0.
        ship.stats[0] = (short)Math.max(ship.stats[0] - bullet.damage, 0);
        if (ship == player) {
            GameScreen.updateBarLayout(player, (byte)0);
            // The player does not die here. play checks HP after the whole pass.
            return;
        }
        if (ship.stats[0] > 0) {
            return;
        }
        // The ship is disposed and stays in its slot until the loop removes it. The explosion and
        // crystal start at the ship's point.
        ship.dispose();
        kills++;
        player.stats[5]++;
        player.score += ship.stats[4];
        add(new Entity(4, ship.x, ship.y, 0, 0, 8));
        // When randomByte(3) gives 0, a crystal is dropped; it drifts down 1 pixel a tick.
        if (RenderUtil.randomByte(3) == 0) {
            add(new Entity(2, ship.x, ship.y, 0, 1, 8));
        }
    }

    // Each crystal lifts the power level (at most 6) and gives the effect its dialog names.
    private static void pickCrystal() {
        // Capped at 6, so every crystal after the sixth takes the default case and raises the
        // cluster gun again.
        if (player.powerLevel < 6) {
            player.powerLevel++;
        }
        GameScreen.showDialog(player.powerLevel);
        switch (player.powerLevel) {
            case 1:
                // Level 1 refills HP only; the ship stays where it is.
                player.respawn(false);
                break;
            case 2:
                player.weapons[0].level++;
                break;
            case 3:
                player.weapons[1].level++;
                break;
            case 4:
                player.drone.level++;
                break;
            case 5:
                // Reapplying the type adds the 50 max HP and refills HP and energy.
                player.applyShipType();
                break;
            default:
                player.weapons[2].level++;
                break;
        }
    }

    // The kills count up first, then the HP; once both are shown, confirm opens the level end.
    private static void countResults() {
        // Kills rise by one per tick, then HP by two. 80 HP takes 40 ticks to show.
        if (shownKills < kills) {
            shownKills++;
        } else if (shownHp < hp) {
            shownHp = (short)Math.min(shownHp + 2, hp);
        } else if (InputState.isPressed(20608)) {
            GameScreen.openScreen((byte)6);
        }
    }

    public static void drawActors(Graphics g) {
        player.paint(g);
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] != null && !objects[i].hasFlag(4)) {
                objects[i].paint(g);
            }
        }
    }

    public static void drawEffects(Graphics g) {
        for (int i = 0; i < objects.length; i++) {
            // Explosions are drawn after the ships, so they cover them.
            if (objects[i] != null && objects[i].hasFlag(4)) {
                objects[i].paint(g);
            }
        }
    }

    public static void drawScene(Graphics g) {
        background.render(g);
        drawActors(g);
        drawEffects(g);
        // The HUD is drawn last, over the whole field.
        GameScreen.drawHud(g);
    }
}
