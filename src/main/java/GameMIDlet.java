/*
 * Creates the canvas and its loop thread only once, shows the canvas on every start, and clears
 * GameData.running on destroy so the loop ends.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {
    private GameData game;

    protected void startApp() {
        if (game == null) {
            game = new GameData(this);
            new Thread(game).start();
        }
        Display.getDisplay(this).setCurrent(game);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameData.running = false;
    }
}
