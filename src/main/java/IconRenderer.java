/*
 * Loads one icon strip when the class is first used, and draws a single cell of it centred on a
 * point. Crystals use icon 0 and the drone uses icon 5.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconRenderer {
    // One strip of 16 by 16 pixel cells, icon n at x = 16 * n.
    private static Image icons = RenderUtil.loadImage("icons");

    public static void drawIcon(Graphics g, int icon, int x, int y) {
        g.drawRegion(icons, icon << 4, 0, 16, 16, 0, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }
}
