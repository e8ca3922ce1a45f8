/*
 * Plays level 0 in the emulator to check the score for a kill, crystal pickups raising the power
 * level, and the HP bar after damage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest extends GameTest {
    @Test
    public void enemyFromTheLevelTableIsShotDown() {
        Battle player = play(0);
        player.x = 60;
        // Waits up to 200 frames for the first kill. One kill adds 100 to score and counts in
        // stats[5].
        for (int i = 0; i < 200 && GameData.kills == 0; i++) {
            frames(1);
        }
        assertEquals(1, GameData.kills);
        assertEquals(1, player.stats[5]);
        assertEquals(100, player.score);
        assertEquals(1, count(4));
    }

    @Test
    public void crystalsRaiseThePowerLevelWithDialogAndEffect() {
        Battle player = play(0);
        short maxHp = player.stats[1];
        player.stats[0] = 10;
        for (int level = 1; level <= 6; level++) {
            // Each type 2 object with flag 8 laid on the ship is picked up within a frame. It
            // raises powerLevel by one and shows the dialog of that number; only the first pickup
            // is checked for refilling HP.
            GameData.add(new Entity(2, player.x, player.y, 0, 0, 8));
            frames(1);
            assertEquals(level, player.powerLevel);
            assertEquals(level, GameScreen.dialogIndex);
            if (level == 1) {
                assertEquals(maxHp, player.stats[0]);
            }
        }
        assertEquals(2, player.weapons[0].level);
        assertEquals(1, player.weapons[1].level);
        assertEquals(2, player.drone.level);
        assertEquals(maxHp + 50, player.stats[1]);
        assertEquals(1, player.weapons[2].level);
    }

    @Test
    public void hpBarShrinksAfterDamage() {
        Battle player = play(0);
        // 120 draws let the HP bar settle before row 10 is sampled.
        for (int i = 0; i < 120; i++) {
            GameData.draw(screen.getGraphics());
        }
        int hpColor = pixel(8 + 90, 10);
        Entity shot = new Entity(1, player.x, player.y, 0, 0, 2);
        shot.damage = (short)(player.stats[1] / 2);
        GameData.add(shot);
        frames(1);
        assertEquals(player.stats[1] / 2, player.stats[0]);
        for (int i = 0; i < 120; i++) {
            GameData.draw(screen.getGraphics());
        }
        // After half the HP is lost, x 48 still shows the bar colour while x 68 no longer does.
        assertEquals(hpColor, pixel(8 + 40, 10));
        assertTrue(hpColor != pixel(8 + 60, 10));
    }
}
