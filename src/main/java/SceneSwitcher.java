/*
 * Starts a scene by changing the game state or opening a GameScreen stage, and then draws a short
 * fade over whatever the state painted.
 */
import javax.microedition.lcdui.Graphics;

public final class SceneSwitcher {
    private static byte fadeFrames;

    /**
     * Scenes 1 and 2 start the current level (the level moves on when one is won, so 1 retries a
     * lost level and 2 plays the next), 3 opens the ship selection and 4 the main menu.
     */
    public static void open(byte scene, boolean fade) {
        switch (scene) {
            case 1:
            case 2:
                GameData.changeState((byte)16);
                break;
            case 3:
                GameScreen.openScreen((byte)1);
                break;
            case 4:
                GameData.changeState((byte)1);
                break;
            default:
                break;
        }
        // A fade lasts six frames. It is reset on every call, so a scene without a fade cancels
        // any fade still running.
        fadeFrames = (byte)(fade ? 6 : 0);
    }

    // Over a faded scene's first frames, a dark frame around a clear centre opens out.
    public static void paint(Graphics g) {
        if (fadeFrames > 0) {
            // The strength falls from 240 to 40 in steps of 40, one step per frame, then stops.
            RenderUtil.setGlowStyle((byte)2, fadeFrames * 40);
            RenderUtil.drawGlowFrame(g);
            fadeFrames--;
        }
    }
}
