/*
 * Loads one named image once and draws it at the screen's top-left corner each frame, without any
 * camera offset.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The level's backdrop, one screen-sized image.
public final class Backdrop {
    private Image image;

    public Backdrop(String name) {
        image = RenderUtil.loadImage(name);
    }

    public void render(Graphics g) {
        g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
}
