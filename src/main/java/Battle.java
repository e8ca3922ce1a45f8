/*
 * Models every ship. The player's ship is steered by held keys and clamped to the 320 by 240
 * field, while enemies drift down at their speed. Each ship owns three Sprite guns and may have a
 * drone. update counts down the guns' reloads and refills energy, and shoot asks each gun to fire;
 * the guns pay for their shots out of this ship's energy. Stats come from the type table through
 * applyShipType. For the player, every change is also pushed to the HUD bars.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A ship, the player's or an enemy's. stats: 0 HP, 1 max HP, 2 speed, 3 damage of its bullets,
 * 4 points for shooting it down, 5 the ship's kills. Energy (0..400) pays for every shot and
 * charges back each tick.
 */
public final class Battle extends Entity {
    // max HP, speed, damage, points, gun of weapons[0]: types 0..2 the player's ships, 3..5 enemies
    private static final short[][] types = new short[][]{{100, 4, 10, 0, 6}, {150, 3, 8, 0, 7}, {70, 5, 14, 0, 8}, {20, 2, 10, 100, 11}, {40, 1, 10, 200, 11}, {10, 3, 10, 50, 11}};
    public short shipType;
    public short shipIndex;
    public short[] stats = new short[6];
    public short energy;
    public byte powerLevel;
    public int score;
    public boolean cleared;
    public Sprite drone;
    public Sprite[] weapons = new Sprite[3];
    /**
     * The ship sheet's {frame, tick} state for this ship. It advances on every draw.
     */
    private byte[] animState = new byte[2];
    /**
     * The spawn point. respawn(true) moves the ship back here.
     */
    private short startX;
    private short startY;

    // data is a spawn record: x at [0], y at [1], ship type at [6]
    public void init(short[] data) {
        x = startX = data[0];
        y = startY = data[1];
        size = 12;
        shipType = data[6];
        for (byte i = 0; i < weapons.length; i++) {
            weapons[i] = new Sprite(this);
        }
        // the side guns and the cluster gun are fitted by crystals
        weapons[1].setWeapon((short)9);
        // At level 0, Sprite.fire returns at once, so these guns stay silent until pickCrystal
        // raises their level.
        weapons[1].level = 0;
        weapons[2].setWeapon((short)10);
        weapons[2].level = 0;
        applyShipType();
    }

    // Stats from the type table, full HP and energy; the level 5 crystal adds 50 max HP.
    public void applyShipType() {
        short[] type = types[shipType];
        // For example, type 1 at power level 5 gets 150 + 50 = 200 max HP.
        stats[1] = (short)(type[0] + (powerLevel >= 5 ? 50 : 0));
        stats[0] = stats[1];
        stats[2] = type[1];
        stats[3] = type[2];
        stats[4] = type[3];
        // Column 4 picks the main gun's row in Sprite's gun table.
        weapons[0].setWeapon(type[4]);
        energy = 400;
        updateBars();
    }

    public void update() {
        if (this == GameData.player) {
            // If right is held at speed 4, x grows by 4. Holding left and right together cancels
            // to 0.
            x += stats[2] * ((InputState.isHeld(8) ? 1 : 0) - (InputState.isHeld(4) ? 1 : 0));
            y += stats[2] * ((InputState.isHeld(2) ? 1 : 0) - (InputState.isHeld(1) ? 1 : 0));
            // The clamp keeps the whole box on screen. With size 12, x stays in 12..308 and y in
            // 12..228.
            x = (short)Math.min(Math.max(x, size), 320 - size);
            y = (short)Math.min(Math.max(y, size), 240 - size);
        } else if (!hasFlag(8)) {
            // Enemies only move straight down. Their dx and dy stay 0, so Entity.step adds
            // nothing.
            y += stats[2];
        }
        for (byte i = 0; i < weapons.length; i++) {
            weapons[i].animate();
        }
        // Energy refills 4 per tick up to 400. Each gun shot costs 12, so one shot is paid back in
        // three ticks.
        energy = (short)Math.min(energy + 4, 400);
        if (drone != null) {
            drone.x = (short)(x + 20);
            drone.y = (short)(y + 6);
        }
        updateBounds();
        updateBars();
    }

    // The player's side shoots up with every gun and the drone; an enemy aims at the player.
    public void shoot() {
        if (hasFlag(8)) {
            for (byte i = 0; i < weapons.length; i++) {
                // Every gun fires from the top edge of the box. Each gun checks its own reload,
                // level and energy, so calling them all every tick is what makes firing automatic.
                weapons[i].fire(x, y - size, 270);
            }
            if (drone != null) {
                drone.fire(drone.x, drone.y - 6, 270);
            }
            updateBars();
        } else if (GameData.player != null) {
            // Aimed along the vector from this ship to the player.
            weapons[0].fire(x, y + size, RenderUtil.angleOf(GameData.player.x - x, GameData.player.y - y));
        }
    }

    public void respawn(boolean atStart) {
        stats[0] = stats[1];
        if (atStart) {
            x = startX;
            y = startY;
            // The position changed directly, so the box must be rebuilt or collisions would use
            // the old spot.
            updateBounds();
        }
        updateBars();
    }

    public void draw(Graphics g, int x, int y) {
        // The ship type selects the row, that is the action, of the ship sheet.
        SpriteBank.animations[SpriteBank.shipSlot].drawAction(g, shipType, animState, x, y, false);
        if (drone != null) {
            drone.paint(g);
        }
    }

    public void paint(Graphics g) {
        draw(g, x - GameData.cameraX, y - GameData.cameraY);
    }

    private void updateBars() {
        if (this == GameData.player) {
            // Bars 0 and 1 are refreshed only for the player's ship.
            GameScreen.updateBarLayout(this, (byte)0);
            GameScreen.updateBarLayout(this, (byte)1);
        }
    }
}
