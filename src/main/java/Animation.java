/*
 * Loads a sprite sheet image and its frame table, then draws one frame of an action at a time from
 * a {frame, tick} state that the caller owns. drawAction paints the current frame and then
 * advances that state, so each animated object keeps its own two-byte state and passes it every
 * tick.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sheet whose rows are actions and columns frames. Its data file holds, as one short array, the
 * frame width and height, then the frame count of each action. A state is {frame, tick}: each
 * frame stays for three ticks.
 */
public final class Animation {
    private static final byte frameTicks = 3;
    private Image sheet;
    private short[] data;

    public Animation(String name) {
        sheet = RenderUtil.loadImage(name);
        try {
            DataInputStream in = new DataInputStream(Animation.class.getResourceAsStream("/bin/" + name + ".bin"));
            data = RenderUtil.readShortArray(in);
            in.close();
        } catch (Exception e) {
            throw new RuntimeException("cannot read " + name + ": " + e);
        }
    }

    // The frame is centred on (x, y), and mirrored left to right when asked.
    public void drawFrame(Graphics g, int action, int frame, int x, int y, boolean mirror) {
        // The source cell is column frame, row action. With 16 by 16 frames, action 2 frame 3 is
        // cut from (48, 32). Transform 2 is the MIDP left-right mirror.
        g.drawRegion(sheet, frame * data[0], action * data[1], data[0], data[1], mirror ? 2 : 0, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    public void drawAction(Graphics g, short action, byte[] state, int x, int y, boolean mirror) {
        drawFrame(g, action, state[0], x, y, mirror);
        // Drawing comes before the step, so the frame shown is the one the state held on entry.
        advance(action, state);
    }

    // Steps the state one tick, back to the first frame after the last.
    public void advance(short action, byte[] state) {
        if (++state[1] < frameTicks) {
            return;
        }
        state[1] = 0;
        // data[2 + action] is that action's frame count. With three frames the state cycles 0, 1,
        // 2, 0, and each frame lasts three calls.
        if (++state[0] >= data[2 + action]) {
            state[0] = 0;
        }
    }

    // True on the last tick of the action's last frame.
    public boolean isFinished(int action, byte[] state) {
        return state[0] == data[2 + action] - 1 && state[1] == frameTicks - 1;
    }
}
