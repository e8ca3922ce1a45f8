/*
 * Checks the ship selection screen in state 11: picking a ship and weapon with a firing preview,
 * confirming into play, leaving with BACK, and the bullet patterns of the six drone weapons.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShipSelectTest extends GameTest {
    @Test
    public void previewFiresTheChosenWeaponAndConfirmStartsThatShip() {
        GameData.changeState((byte)1);
        GameScreen.openScreen((byte)1);
        // BACK before the 30 intro frames leaves the state at 11, unlike BACK after them.
        press(BACK);
        press(FIRE);
        assertEquals(11, GameData.state);
        frames(30);
        press(RIGHT);
        press(DOWN);
        frames(60);
        assertEquals(1, GameData.shipIndex);
        assertEquals(1, GameData.weaponIndex);
        assertTrue(count(1) > 0);
        for (int i = 0; i < GameData.objects.length; i++) {
            // Every preview object must stay within the viewport rectangle.
            assertTrue(GameData.objects[i] == null || RenderUtil.intersects(GameData.objects[i].bounds, GameData.viewport));
        }
        press(FIRE);
        frames(1);
        assertEquals(3, GameData.state);
        assertEquals(GameData.shipTypes[1], GameData.player.shipType);
    }

    @Test
    public void backAfterTheIntroReturns() {
        GameData.changeState((byte)1);
        GameScreen.openScreen((byte)1);
        frames(30);
        press(BACK);
        assertEquals(1, GameData.state);
        assertEquals(0, count(1));
    }

    @Test
    public void droneWeaponsDifferInBulletCountAndSpread() {
        String shots = "";
        for (short weapon = 0; weapon < 6; weapon++) {
            GameData.clearObjects();
            Battle ship = new Battle();
            ship.init(new short[15]);
            ship.setFlag(8);
            ship.drone = new Sprite(ship);
            ship.drone.setWeapon(weapon);
            // Fires with arguments 0, 100 and 270, then records the count of flag-1 objects and
            // the largest dx. For example, weapon 2 gives three bullets with dx up to 1.
            ship.drone.fire(0, 100, 270);
            int spread = 0;
            for (int i = 0; i < GameData.objects.length; i++) {
                if (GameData.objects[i] != null) {
                    spread = Math.max(spread, GameData.objects[i].dx);
                }
            }
            shots += count(1) + ":" + spread + " ";
        }
        assertEquals("1:0 2:0 3:1 3:2 5:2 5:4 ", shots);
    }
}
