/*
 * Tracks one GameScreen stage: its selected row, and whether its panel has finished opening.
 * pollAction maps this tick's first pressed key to the selected row's transition value, and
 * handleAction moves the selection when that value is not negative. paintFrame draws the panel
 * and, once it shows, every entry icon with an outline around the selected one.
 */
import javax.microedition.lcdui.Graphics;

/**
 * One GameScreen stage: its rows are the layout entries of the form with the same id, and
 * GameScreen.transitions gives each row's action per key.
 */
public final class Stage {
    // up, down, left, right, confirm and back, in the order of the transition columns
    private static final int[] keys = new int[]{1, 2, 4, 8, 20608, 8192};
    public byte id;
    public byte selection;
    public byte parentId;
    public byte depth;
    public boolean visible;

    public Stage(short id) {
        this.id = (byte)id;
    }

    public byte pollAction() {
        byte[][] rows = GameScreen.transitions[id];
        // Returns -1 when the stage has no transitions or the selection has no row.
        if (rows == null || selection >= rows.length || rows[selection] == null) {
            return -1;
        }
        // The first pressed key in column order wins. Up beats confirm if both come in the same
        // tick.
        for (byte column = 0; column < keys.length; column++) {
            if (InputState.isPressed(keys[column])) {
                return rows[selection][column];
            }
        }
        return -1;
    }

    public void handleAction(byte action) {
        // Negative values leave the selection as it is.
        if (action >= 0) {
            selection = action;
        }
    }

    public byte getTransition(byte column) {
        return GameScreen.transitions[id][selection][column];
    }

    public void open() {
        // Hidden again until drawPanel reports the panel as open.
        visible = false;
        UiLayout.openPanel(id, 0);
    }

    public void paintFrame(Graphics g) {
        visible = UiLayout.drawPanel(g, id, 0);
        if (visible) {
            paintContent(g);
        }
    }

    public void paintContent(Graphics g) {
        for (byte entry = 0; entry < UiLayout.forms[id].length; entry++) {
            UiLayout.drawIcon(g, id, entry, UiLayout.getRect(id, entry));
        }
        if (GameScreen.transitions[id] != null) {
            short[] rect = UiLayout.getRect(id, selection);
            g.setColor(16776960);
            // The outline sits 2 pixels outside the selected entry's rectangle.
            g.drawRect(rect[0] - 2, rect[1] - 2, rect[2] + 3, rect[3] + 3);
        }
    }
}
