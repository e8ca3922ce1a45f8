/*
 * Serves both as a gun on a Battle and as the drone. Only the drone uses its own position, which
 * Battle moves and paints. fire turns the gun's row into a fan of bullet entities in
 * GameData.objects, charging the owner's energy and restarting the reload that animate counts down
 * each tick.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A gun: one of a ship's weapons, or the drone that flies beside the ship. Each shot fires a fan
 * of bullets from the gun's row below, more with each level; level 0 does not fire.
 */
public final class Sprite extends Entity {
    // bullets, spread in degrees between two bullets, reload ticks: rows 0..5 the drone's
    // weapons, 6..8 the main gun of ships 0..2, 9 the side guns, 10 the cluster gun, 11 an enemy's
    private static final byte[][] guns = new byte[][]{{1, 0, 6}, {2, 0, 6}, {3, 10, 8}, {3, 20, 8}, {5, 8, 10}, {5, 16, 10}, {1, 0, 4}, {2, 0, 5}, {1, 0, 3}, {2, 40, 8}, {4, 12, 12}, {1, 0, 40}};
    /**
     * Each gun pays this per shot, even when it fires several bullets.
     */
    private static final short shotEnergy = 12;
    public Battle owner;
    public byte level = 1;
    /**
     * The row in guns. It is set by setWeapon.
     */
    private byte gun;
    /**
     * Ticks until the next shot; 0 means ready.
     */
    private byte reload;

    public Sprite(Battle owner) {
        this.owner = owner;
        size = 6;
    }

    public void setWeapon(short weapon) {
        gun = (byte)weapon;
    }

    public boolean isReady() {
        return reload == 0;
    }

    // One tick of the gun: the reload counts down.
    public void animate() {
        if (reload > 0) {
            reload--;
        }
    }

    /**
     * Fires from (fromX, fromY) toward angle, as RenderUtil.mulSin and mulCos take it, when the gun
     * is ready and the owner has the energy; the player's side shoots faster bullets.
     */
    public void fire(int fromX, int fromY, int angle) {
        if (reload > 0 || level <= 0 || owner.energy < shotEnergy) {
            return;
        }
        owner.energy -= shotEnergy;
        // The reload starts before the bullets are added, so a full object table still costs the
        // full reload.
        reload = guns[gun][2];
        int speed = owner.hasFlag(8) ? 8 : 4;
        // One more bullet per level above 1. The cluster gun at level 2 fires 4 + 1 = 5.
        int count = guns[gun][0] + level - 1;
        for (int i = 0; i < count; i++) {
            // Sides are symmetric odd steps. For 4 bullets they are -3, -1, 1 and 3.
            int side = 2 * i - count + 1;
            // Half the spread per side step. At angle 270 with spread 12, four bullets head to
            // 252, 264, 276 and 288. Adding 360 keeps the value positive before the modulo.
            int heading = (angle + side * guns[gun][1] / 2 + 360) % 360;
            // Bullets are spread 4 pixels per side step across the muzzle. Flags 9 mark the
            // player's side and 1 an enemy's.
            Entity bullet = new Entity(owner.hasFlag(8) ? 9 : 1, fromX + side * 4, fromY, RenderUtil.mulCos(speed, heading), RenderUtil.mulSin(speed, heading), 2);
            bullet.damage = owner.stats[3];
            // When the table is full, the rest of the fan is dropped.
            if (!GameData.add(bullet)) {
                return;
            }
        }
    }

    public void paint(Graphics g) {
        IconRenderer.drawIcon(g, 5, x - GameData.cameraX, y - GameData.cameraY);
    }
}
