/**
 * The animations by slot, each read from /bin/anim<slot>.png and its data /bin/anim<slot>.bin:
 * slot 2 is the intro, 7 the power icons and 8 the ships.
 */
public final class SpriteBank {
    public static final short powerSlot = 7;
    public static final short shipSlot = 8;
    /**
     * Indexed by slot, 0 to 8. A slot is null until it is loaded.
     */
    public static Animation[] animations = new Animation[9];

    public static void load(short slot) {
        // Each slot is read once and kept. Later calls reuse it.
        if (animations[slot] == null) {
            animations[slot] = new Animation("anim" + slot);
        }
    }
}
