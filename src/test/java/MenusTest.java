/*
 * Drives play through pause, game over, level results and the ending page, checking which state
 * and menu page each key press reaches.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenusTest extends GameTest {
    // Shoots down every enemy as it comes, then counts the results up.
    static void clearLevel() {
        // For up to 400 frames while play lasts, each frame puts a type 9 shot of damage 1000 on
        // every live Battle in objects and refills the player's HP. The level must end in state 9,
        // and 200 further frames let the result counters finish.
        for (int i = 0; i < 400 && GameData.state == 3; i++) {
            for (int j = 0; j < GameData.objects.length; j++) {
                Entity enemy = GameData.objects[j];
                if (enemy instanceof Battle && !enemy.isDead()) {
                    Entity shot = new Entity(9, enemy.x, enemy.y, 0, 0, 2);
                    shot.damage = 1000;
                    GameData.add(shot);
                }
            }
            GameData.player.stats[0] = GameData.player.stats[1];
            frames(1);
        }
        assertEquals(9, GameData.state);
        frames(200);
    }

    @Test
    public void pauseResumesAndExitsOnlyAfterItsPrompt() {
        play(0);
        press(BACK);
        assertEquals(11, GameData.state);
        frames(4);
        press(FIRE);
        assertEquals(3, GameData.state);
        press(BACK);
        frames(4);
        press(DOWN);
        press(DOWN);
        press(DOWN);
        GameData.running = true;
        // With three DOWN presses on the exit row, the first FIRE opens a prompt that BACK
        // dismisses, staying in state 11. FIRE reopens it and a second FIRE confirms, giving state
        // -1 and clearing running.
        press(FIRE);
        press(BACK);
        assertEquals(11, GameData.state);
        press(FIRE);
        assertEquals(11, GameData.state);
        press(FIRE);
        assertEquals(-1, GameData.state);
        assertFalse(GameData.running);
    }

    @Test
    public void wideTextScrollsAfterTheFittingPauseRows() {
        play(0);
        press(BACK);
        frames(4);
        String wide = "Bạn có muốn về Menu chính không? Bạn có muốn về Menu chính không?";
        RenderUtilTest.Recorder g = new RenderUtilTest.Recorder();
        // The text is wider than its box, so it scrolls: two draws one frame apart show x moved
        // left by one pixel.
        GameScreen.drawText(g, wide, 0, 5, 3, 0);
        int x = g.lastX;
        frames(1);
        GameScreen.drawText(g, wide, 0, 5, 3, 0);
        assertEquals(x - 1, g.lastX);
        press(FIRE);
    }

    @Test
    public void gameOverContinuesWithFullHpOrRetriesTheLevel() {
        Battle player = play(1);
        player.stats[0] = 0;
        // Zero HP leads to the game-over menu in state 11 within five frames. Its first row
        // continues with HP back at the maximum; its second row restarts the same level.
        frames(5);
        assertEquals(11, GameData.state);
        press(FIRE);
        assertEquals(3, GameData.state);
        assertEquals(player.stats[1], player.stats[0]);
        player.stats[0] = 0;
        frames(5);
        press(DOWN);
        press(FIRE);
        frames(1);
        assertEquals(3, GameData.state);
        assertEquals(1, GameData.level);
    }

    @Test
    public void wonLevelShowsResultsThenLevelEndStartsTheNext() {
        Battle player = play(0);
        clearLevel();
        // Level 0 holds six enemies worth 750 points. The reward equals the remaining HP, and the
        // shown counters have caught up.
        assertEquals(6, GameData.totalEnemies);
        assertEquals(6, GameData.shownKills);
        assertEquals(750, GameData.points);
        assertEquals(player.stats[0], GameData.reward);
        assertEquals(GameData.hp, GameData.shownHp);
        press(FIRE);
        frames(4);
        press(DOWN);
        press(FIRE);
        frames(1);
        assertEquals(3, GameData.state);
        assertEquals(1, GameData.level);
        assertFalse(player.cleared);
    }

    @Test
    public void lastLevelEndsOnTheEndingPage() {
        Battle player = play(1);
        clearLevel();
        assertTrue(player.cleared);
        press(FIRE);
        frames(4);
        press(DOWN);
        press(FIRE);
        // Level 1 is the last level. Finishing it opens main menu page 10, whose text DOWN pages
        // forward and BACK leaves for state 11.
        assertEquals(1, GameData.state);
        assertEquals(10, MainMenu.page);
        frames(4);
        press(DOWN);
        assertEquals(1, RenderUtil.pageIndex);
        press(BACK);
        assertEquals(11, GameData.state);
    }
}
