/**
 * A screen of the game drawn over the canvas. Every member of a screen is static, so the interface
 * declares nothing.
 */
public interface Screen {
}
