/*
 * Reads the form layout once into the static forms table, then answers rectangle, centre,
 * text-mode, icon and panel queries by form and entry index. load must run first, because every
 * other method indexes forms directly.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The screen layout read from /bin/uiform.bin: a short count of forms, then for each form a short
 * count of entries followed by each entry as RenderUtil.readShortArray reads it. An entry is {x, y,
 * width, height, text mode, icon}; an icon below 0 draws nothing. Entry 0 of a form is its panel.
 */
public final class UiLayout {
    public static short[][][] forms;

    public static void load(String path) {
        try {
            DataInputStream in = new DataInputStream(UiLayout.class.getResourceAsStream(path));
            forms = new short[in.readShort()][][];
            for (short form = 0; form < forms.length; form++) {
                forms[form] = new short[in.readShort()][];
                for (short entry = 0; entry < forms[form].length; entry++) {
                    forms[form][entry] = RenderUtil.readShortArray(in);
                }
            }
            in.close();
        } catch (Exception e) {
            // Any failure becomes an unchecked exception naming the path. This includes a missing
            // resource, whose null stream fails on the first read.
            throw new RuntimeException("cannot read " + path + ": " + e);
        }
    }

    // The entry itself: its first four values are the rectangle {x, y, width, height}.
    public static short[] getRect(int form, int entry) {
        return forms[form][entry];
    }

    public static short getCenterX(int form, int entry) {
        // The centre is x plus half the width. For {10, 20, 30, 40} this gives 10 + 15 = 25, and
        // an odd width rounds down.
        return (short)(forms[form][entry][0] + (forms[form][entry][2] >> 1));
    }

    public static short getCenterY(int form, int entry) {
        return (short)(forms[form][entry][1] + (forms[form][entry][3] >> 1));
    }

    public static short getWidth(int form, int entry) {
        return forms[form][entry][2];
    }

    public static short getTextMode(int form, int entry) {
        return forms[form][entry][4];
    }

    public static void drawIcon(Graphics g, int form, int entry, short[] rect) {
        if (forms[form][entry][5] >= 0) {
            // The icon is centred on the rect argument, not on the stored entry, so the caller
            // chooses where it lands.
            IconRenderer.drawIcon(g, forms[form][entry][5], rect[0] + (rect[2] >> 1), rect[1] + (rect[3] >> 1));
        }
    }

    // Restarts the popup animation; the entry's panel grows open over the next frames.
    public static void openPanel(int form, int entry) {
        RenderUtil.animStep = 1;
    }

    public static boolean drawPanel(Graphics g, int form, int entry) {
        // Draws the entry as a popup from the shared animation step. It returns false while the
        // popup is still growing and true once it is fully open.
        return RenderUtil.drawPopup(g, forms[form][entry], 0);
    }
}
