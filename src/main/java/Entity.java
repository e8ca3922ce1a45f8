/*
 * Base class for everything kept in GameData.objects. It holds a position, a velocity, a square
 * box kept in bounds, an age in ticks, and bit flags that decide how the object collides, expires
 * and is drawn. Bullets, crystals and explosions are plain Entity objects told apart by their
 * flags; ships and guns subclass it. Death is only a mark: the game loop frees the slot when it
 * sees it.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Anything on the playfield. Flags: 1 a bullet, 2 a crystal, 4 an explosion, 8 the player's side,
 * 16 kept when dead. bounds is {left, top, right, bottom}, size pixels around (x, y).
 */
public class Entity {
    public short x;
    public short y;
    public short[] bounds = new short[4];
    public short age;
    public short dx;
    public short dy;
    public byte size;
    // what a bullet takes from the ship it hits
    public short damage;
    /**
     * The flags are combined with OR. For example, a player's bullet carries 9, which is bullet
     * plus player's side.
     */
    private int flags;
    /**
     * Set by dispose or by an explosion's burnout. GameData.play removes dead entities unless flag
     * 16 is set.
     */
    private boolean dead;

    public Entity() {
    }

    public Entity(int flags, int x, int y, int dx, int dy, int size) {
        this.flags = flags;
        this.x = (short)x;
        this.y = (short)y;
        this.dx = (short)dx;
        this.dy = (short)dy;
        this.size = (byte)size;
        updateBounds();
    }

    public void setFlag(int flag) {
        flags |= flag;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public void step() {
        x += dx;
        y += dy;
        updateBounds();
    }

    protected void updateBounds() {
        // With x = 100, y = 50 and size 8, the bounds are {92, 42, 108, 58}.
        bounds[0] = (short)(x - size);
        bounds[1] = (short)(y - size);
        bounds[2] = (short)(x + size);
        bounds[3] = (short)(y + size);
    }

    // An explosion burns out after eight frames.
    public void updateFrame() {
        // age is raised once per tick by GameData.play, so an explosion dies on its eighth tick.
        if (hasFlag(4) && age >= 8) {
            dead = true;
        }
    }

    public void paint(Graphics g) {
        int screenX = x - GameData.cameraX;
        int screenY = y - GameData.cameraY;
        if (hasFlag(1)) {
            // A bullet's colour tells its side. Each bullet is drawn as a 3 by 6 bar centred on
            // its point.
            g.setColor(hasFlag(8) ? 16776960 : 16728128);
            g.fillRect(screenX - 1, screenY - 3, 3, 6);
        } else if (hasFlag(2)) {
            IconRenderer.drawIcon(g, 0, screenX, screenY);
        } else if (hasFlag(4)) {
            g.setColor(16748544);
            // The explosion's disc grows with age. At age 3 it is 12 pixels across and centred on
            // (x, y).
            g.fillArc(screenX - age * 2, screenY - age * 2, age * 4, age * 4, 0, 360);
        }
    }

    public boolean isDead() {
        return dead;
    }

    /**
     * Only marks the entity. The slot is cleared by clearObjects or by the game loop.
     */
    public void dispose() {
        dead = true;
    }
}
