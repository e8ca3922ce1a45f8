/*
 * Starts the MIDlet once per JVM and waits for the main menu. It then stops the game loop and
 * makes an offscreen 320×240 screen. Tests run frames, synthesize key presses and read state,
 * pixels and object counts through the static helpers.
 */
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;

/**
 * Boots the game once in the headless emulator as the MIDlet starts it, then stops its loop so
 * that each test drives GameData.tick and GameData.draw itself, one call of each a frame.
 */
public abstract class GameTest {
    /**
     * Key bit masks passed to InputState.
     */
    static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, FIRE = 128, BACK = 8192;
    static byte stateAtBoot;
    static Image screen;

    @BeforeClass
    public static void boot() throws Exception {
        // A non-null screen marks a finished boot, so later test classes in the same JVM skip
        // starting a second emulator.
        if (screen != null) {
            return;
        }
        org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
        // Waits at most 200 × 50 ms, ten seconds, for state 1. The state reached is kept so a test
        // can assert it.
        for (int i = 0; i < 200 && GameData.state != 1; i++) {
            Thread.sleep(50);
        }
        stateAtBoot = GameData.state;
        GameData.running = false;
        // The pause lets the game thread see running false before the tests call tick and draw
        // themselves.
        Thread.sleep(500);
        screen = Image.createImage(320, 240);
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            GameData.tick();
            GameData.draw(screen.getGraphics());
        }
    }

    static void press(int key) {
        InputState.press(key);
        InputState.release(key);
        frames(1);
    }

    // A new game from the main menu through the ship selection, at the given level.
    static Battle play(int level) {
        GameData.changeState((byte)1);
        frames(4);
        press(FIRE);
        frames(30);
        GameData.level = (byte)level;
        press(FIRE);
        frames(1);
        return GameData.player;
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masks off alpha so tests compare plain RGB values.
        return rgb[0] & 0xFFFFFF;
    }

    static int count(int flag) {
        int n = 0;
        for (int i = 0; i < GameData.objects.length; i++) {
            if (GameData.objects[i] != null && GameData.objects[i].hasFlag(flag)) {
                n++;
            }
        }
        return n;
    }
}
