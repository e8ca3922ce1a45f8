/**
 * The sound settings. The game ships no sound files, so the volume is only kept and shown.
 */
public final class Score {
    public static byte volume = 60;

    public static void setVolume(int value) {
        // Clamped to 0..100. setVolume(120) stores 100, and -20 stores 0.
        volume = (byte)(value < 0 ? 0 : value > 100 ? 100 : value);
    }
}
