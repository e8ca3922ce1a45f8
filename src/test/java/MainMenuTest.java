/*
 * Checks main menu behaviour: the boot state, box switching, new game, the volume page opened from
 * the menu and from pause, and quitting from the first page.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainMenuTest extends GameTest {
    @Test
    public void bootShowsTheMainMenuWhoseBoxesSwitch() {
        assertEquals(1, stateAtBoot);
        GameData.changeState((byte)1);
        frames(4);
        assertTrue(GameData.panelReady);
        // Moving to another box clears panelReady until the new panel has grown open.
        press(RIGHT);
        assertFalse(GameData.panelReady);
        press(FIRE);
        assertEquals(4, MainMenu.page);
    }

    @Test
    public void newGameOpensTheShipSelection() {
        GameData.changeState((byte)1);
        frames(4);
        press(FIRE);
        assertEquals(11, GameData.state);
        assertEquals(4, GameScreen.stages[1].selection);
        assertEquals(null, GameData.player);
    }

    @Test
    public void volumePageClampsAndReturnsWhereItWasOpened() {
        GameData.changeState((byte)1);
        Score.setVolume(60);
        GameData.openStatePage((byte)1, (byte)4);
        // Volume moves in steps of 20 and clamps. From 60 the presses give 80, 100, 100; six LEFT
        // presses stop at 0; the later single RIGHT gives 20.
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        assertEquals(100, Score.volume);
        for (int i = 0; i < 6; i++) {
            press(LEFT);
        }
        assertEquals(0, Score.volume);
        press(BACK);
        assertEquals(1, GameData.state);
        assertEquals(0, MainMenu.page);

        play(0);
        // From play, BACK opens the pause menu in state 11, and its second row opens the same
        // volume page. BACK there returns to the pause menu and then to play, not to the main
        // menu.
        press(BACK);
        frames(4);
        press(DOWN);
        press(FIRE);
        assertEquals(1, GameData.state);
        assertEquals(4, MainMenu.page);
        press(RIGHT);
        press(BACK);
        assertEquals(11, GameData.state);
        assertEquals(20, Score.volume);
        frames(4);
        press(BACK);
        assertEquals(3, GameData.state);
    }

    @Test
    public void backOnTheFirstPageEndsTheGame() {
        GameData.changeState((byte)1);
        // running is set first so the assertion shows that BACK clears it.
        GameData.running = true;
        press(BACK);
        assertEquals(-1, GameData.state);
        assertFalse(GameData.running);
    }
}
