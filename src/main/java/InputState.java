/**
 * Key bits: 1 up, 2 down, 4 left, 8 right, 0x80 FIRE, 0x1000 left soft key, 0x2000 right soft
 * key, 0x4000 key 5. Presses are collected between ticks and read during the next tick.
 */
public final class InputState {
    /**
     * The keys that are down right now; ship movement reads these.
     */
    private static int held;
    /**
     * Presses since the last tick, so a key pressed and released between two ticks still counts
     * once.
     */
    private static int collected;
    private static int pressed;

    public static void press(int bit) {
        held |= bit;
        collected |= bit;
    }

    public static void release(int bit) {
        // Only the held bit is cleared, so a press already collected is still read next tick.
        held &= ~bit;
    }

    // Called once at the start of each tick: what was pressed since the last tick is read now.
    public static void tick() {
        pressed = collected;
        collected = 0;
    }

    public static boolean isPressed(int mask) {
        return (pressed & mask) != 0;
    }

    public static boolean isHeld(int mask) {
        return (held & mask) != 0;
    }

    /**
     * Held keys are kept, so a key still down keeps moving the ship.
     */
    public static void reset() {
        pressed = 0;
        collected = 0;
    }
}
