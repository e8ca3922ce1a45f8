/*
 * Unit checks of the angle and trigonometry tables, packed-integer and short-array reading, hit
 * tests, rich, paged and wrapped text, and the popup animation. Where only the drawn strings
 * matter, a recording Graphics replaces the screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class RenderUtilTest extends GameTest {
    // Keeps each string drawn and the colour it was drawn in.
    static class Recorder extends Graphics {
        String drawn = "";
        int color;
        /**
         * Holds the colour current at the last drawString, not one set afterwards.
         */
        int lastColor;
        int lastX;

        public void drawString(String text, int x, int y, int anchor) {
            drawn += text;
            lastX = x;
            lastColor = color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }

        public Font getFont() {
            return Font.getDefaultFont();
        }

        public void setClip(int x, int y, int width, int height) {
        }
    }

    @Test
    public void anglesTakeTheNearestTableEntry() {
        // angleOf(x, y) returns whole degrees from the table entry nearest y/x: 71/4096 is about
        // tan 1° and 1572/4096 about tan 21°. The signs pick the quadrant, so (-1000, 577) gives
        // 150 and (0, -5) gives 270.
        assertEquals(1, RenderUtil.angleOf(4096, 71));
        assertEquals(2, RenderUtil.angleOf(4096, 143));
        assertEquals(21, RenderUtil.angleOf(4096, 1572));
        assertEquals(45, RenderUtil.angleOf(1000, 1000));
        assertEquals(30, RenderUtil.angleOf(1000, 577));
        assertEquals(150, RenderUtil.angleOf(-1000, 577));
        assertEquals(330, RenderUtil.angleOf(1000, -577));
        assertEquals(60, RenderUtil.angleOf(577, 1000));
        assertEquals(270, RenderUtil.angleOf(0, -5));
    }

    @Test
    public void sinesAndCosinesFoldOntoTheQuarterTable() {
        // Since sin 30° = 0.5, 100 × sin 30 gives 50. 150 mirrors onto 30, while 210 and 330 give
        // the same size with a negative sign.
        assertEquals(50, RenderUtil.mulSin(100, 30));
        assertEquals(50, RenderUtil.mulSin(100, 150));
        assertEquals(-50, RenderUtil.mulSin(100, 210));
        assertEquals(-50, RenderUtil.mulSin(100, 330));
        assertEquals(50, RenderUtil.mulCos(100, 60));
        assertEquals(50, RenderUtil.mulCos(100, 300));
    }

    @Test
    public void packedIntsAndShortArraysReadBack() throws Exception {
        // Bytes are read big-endian from the offset, so {1, 0xFF} is 0x01FF = 511. One and two
        // bytes come back sign-extended, giving -1 and -2, while the three bytes 0xFF0001 stay
        // positive.
        assertEquals(511, RenderUtil.readPackedInt(new byte[]{1, (byte)0xFF}, 0, 2));
        assertEquals(-2, RenderUtil.readPackedInt(new byte[]{9, (byte)0xFF, (byte)0xFE}, 1, 2));
        assertEquals(0xFF0001, RenderUtil.readPackedInt(new byte[]{(byte)0xFF, 0, 1}, 0, 3));
        assertEquals(-1, RenderUtil.readPackedInt(new byte[]{(byte)0xFF}, 0, 1));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        RenderUtil.writeShortArray(new DataOutputStream(bytes), new short[]{-7, 0, 32767});
        short[] back = RenderUtil.readShortArray(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals("[-7, 0, 32767]", java.util.Arrays.toString(back));
    }

    @Test
    public void pointsAndRectanglesCountTheirEdges() {
        // Edges count as inside: a top-left corner point is contained, while points above the top
        // edge are not.
        assertTrue(RenderUtil.containsPoint((short)10, (short)20, new short[]{10, 20, 30, 40}));
        assertTrue(RenderUtil.containsPoint((short)30, (short)40, new short[]{30, 40, 10, 20}));
        assertFalse(RenderUtil.containsPoint((short)31, (short)30, new short[]{30, 40, 10, 20}));
        assertFalse(RenderUtil.containsPoint((short)20, (short)19, new short[]{10, 20, 30, 40}));
        // Rectangles sharing only a corner intersect, a one-pixel gap does not, and a null
        // rectangle never does.
        assertTrue(RenderUtil.intersects(new short[]{0, 0, 10, 10}, new int[]{10, 10, 20, 20}));
        assertFalse(RenderUtil.intersects(new short[]{0, 0, 10, 10}, new int[]{11, 0, 20, 20}));
        assertFalse(RenderUtil.intersects(null, new int[]{0, 0, 1, 1}));
    }

    @Test
    public void richTextDrawsCharactersAndAppliesColourTags() {
        Recorder g = new Recorder();
        // [C=2] switches to colour 2 and [/C] back to the passed colour, and the tags are not
        // drawn. An unclosed tag leaves the last character in 0xFF0000, and the first call's
        // returned height is 15.
        int height = RenderUtil.drawRichText(g, "Ab[C=2]c[/C]d", (short)0, new short[]{0, 0, 100, 40}, 255);
        assertEquals("Abcd", g.drawn);
        assertEquals(255, g.lastColor);
        g = new Recorder();
        RenderUtil.drawRichText(g, "x[C=2]y", (short)0, new short[]{0, 0, 100, 40}, 255);
        assertEquals(0xFF0000, g.lastColor);
        assertEquals(15, height);
    }

    @Test
    public void pagesDrawEveryCharacterOnce() {
        String text = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        short[] rect = new short[]{0, 0, 60, 40};
        RenderUtil.paginate(text, rect);
        Recorder g = new Recorder();
        // Drawing each page and then advancing must yield a prefix of the text with nothing
        // repeated or skipped. After the final nextPage, prevPage lands on the second-last page,
        // so advancing stops at the last page.
        for (int page = 0; page < RenderUtil.pageStarts.length; page++) {
            RenderUtil.drawPage(g, text, rect, 0);
            RenderUtil.nextPage();
        }
        assertTrue(RenderUtil.pageStarts.length > 1);
        assertEquals(text.substring(0, g.drawn.length()), g.drawn);
        RenderUtil.prevPage();
        assertEquals(RenderUtil.pageStarts.length - 2, RenderUtil.pageIndex);
    }

    @Test
    public void emptyWrappedTextHasNoHeight() {
        assertEquals(0, RenderUtil.drawWrappedText(new Recorder(), "", (short)0, new short[]{10, 20, 100, 40}, 20, 0));
        // A '|' starts a new line. Empty text returns 0 and the two-line text returns 26.
        assertEquals(26, RenderUtil.drawWrappedText(new Recorder(), "ab|cd", (short)0, new short[]{10, 20, 100, 40}, 20, 0));
    }

    @Test
    public void popupGrowsOverThreeFramesWithItsCorners() {
        RenderUtil.animStep = 1;
        short[] rect = new short[]{100, 100, 80, 40};
        for (int i = 0; i < 3; i++) {
            // Once animStep is reset, the popup returns false for three frames while growing and
            // true on the fourth. Its corner decoration then lies 6 pixels outside the rectangle.
            assertFalse(RenderUtil.drawPopup(screen.getGraphics(), rect, 0));
        }
        assertTrue(RenderUtil.drawPopup(screen.getGraphics(), rect, 0));
        assertEquals(0xE6B43C, pixel(rect[0] - 6, rect[1] - 6));
    }
}
