/*
 * Runs the main menu state. open picks a page and sets up its panel, tick acts on this tick's key
 * presses, and paint draws the page's box with its text. Page 0 switches between two boxes and
 * then starts a new game, opens the volume page or quits. The volume page steps Score.volume. The
 * ending page turns through a long text with up and down.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The main menu (state 1). Page 0 shows box 0 (new game) or box 1 (volume), page 4 the volume and
 * page 10 the ending; back on page 4 or 10 returns to the state the page was opened from.
 */
public final class MainMenu implements Screen {
    private static final String[] labels = new String[]{"Chơi mới", "Âm lượng"};
    private static final String ending = "Chúc mừng! Hạm đội địch đã bị tiêu diệt và bầu trời lại bình yên.|Cảm ơn bạn đã chiến đấu đến cùng. Hẹn gặp lại trong chuyến bay sau!";
    public static byte page;
    private static byte box;

    public static void open(byte newPage) {
        page = newPage;
        // Called on every open, but SpriteBank reads the ship sheet only the first time.
        SpriteBank.load(SpriteBank.shipSlot);
        switch (page) {
            case 0:
                box = 0;
                GameScreen.onMenuSelect((short)0);
                break;
            case 4:
                GameScreen.onMenuSelect((short)1);
                break;
            default:
                // Opens the panel of form 10, entry 7, and splits the ending into pages that fit
                // entry 8's rectangle.
                UiLayout.openPanel(10, 7);
                RenderUtil.paginate(ending, UiLayout.getRect(10, 8));
                break;
        }
    }

    public static void tick() {
        if (page != 0) {
            if (InputState.isPressed(8192)) {
                // Back returns to the state the page came from. For the volume page opened from
                // the menu, that is state 1, which reopens page 0.
                GameData.changeState(GameData.previousState);
            } else if (page == 4 && InputState.isPressed(4)) {
                // Steps of 20, clamped by setVolume. For example, 60 goes down to 40.
                Score.setVolume(Score.volume - 20);
            } else if (page == 4 && InputState.isPressed(8)) {
                Score.setVolume(Score.volume + 20);
            } else if (InputState.isPressed(1)) {
                RenderUtil.prevPage();
            } else if (InputState.isPressed(2)) {
                RenderUtil.nextPage();
            }
            return;
        }
        // 12 is left or right. With two boxes, either key switches between them.
        if (InputState.isPressed(12)) {
            box ^= 1;
            GameScreen.onMenuSelect(box);
        } else if (InputState.isPressed(20608)) {
            if (box == 0) {
                // a new game starts at the first level with a new player
                GameData.player = null;
                GameData.level = 0;
                GameScreen.openScreen((byte)1);
            } else {
                GameData.openStatePage((byte)1, (byte)4);
            }
        } else if (InputState.isPressed(8192)) {
            // Clearing running ends the loop after this tick, and run then destroys the MIDlet.
            GameData.changeState((byte)-1);
            GameData.running = false;
        }
    }

    public static void paint(Graphics g) {
        short[] rect;
        switch (page) {
            case 0:
                rect = GameScreen.drawMenuItem(g, box);
                // Text is drawn only when drawMenuItem returns a rectangle.
                if (rect != null) {
                    RenderUtil.drawTextAligned(g, labels[box], rect, 3, 16777215);
                }
                break;
            case 4:
                rect = GameScreen.drawMenuItem(g, (short)1);
                if (rect != null) {
                    // Shown in steps of 20, so a volume of 60 shows as [3].
                    RenderUtil.drawTextAligned(g, "< " + labels[1] + " [" + Score.volume / 20 + "] >", rect, 3, 16776960);
                }
                break;
            default:
                rect = GameScreen.drawMenuItem(g, (short)2);
                if (rect != null) {
                    RenderUtil.drawPage(g, ending, rect, 13421772);
                }
                break;
        }
    }
}
