/*
 * Draws text through MIDP Graphics in a given colour with an emulated vertical-centre anchor, and
 * measures strings in the default font.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
    /**
     * Draws text in the colour at an anchor that may hold VCENTER, which MIDP allows for images
     * only, so the text is moved up by half the font height and drawn from its top.
     */
    public static void drawString(Graphics g, String text, int x, int y, int anchor, int color) {
        g.setColor(color);
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= g.getFont().getHeight() >> 1;
            anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
        }
        g.drawString(text, x, y, anchor);
    }

    public static short stringWidth(String text) {
        // The width is narrowed to short to match the short layout rectangles; a width above 32767
        // would wrap.
        return (short)Font.getDefaultFont().stringWidth(text);
    }
}
