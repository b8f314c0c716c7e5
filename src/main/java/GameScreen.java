/*
 * Builds one GameSprite per CONFIGS row and runs the game loop: every 70 ms each sprite is updated
 * in array order, then the screen is repainted and the loop waits for the paint to finish.
 * Painting clears to white and draws the sprites in the same order, so later rows cover earlier
 * ones. The constructor loads texts, the font and shared sprite sheets before creating any sprite,
 * then gives a few kinds their extra settings.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The 240x320 screen: one GameSprite for each kind, updated every 70 ms tick and painted.
 */
public class GameScreen extends Canvas implements Runnable
{
    // kind, x, y, then what the kind reads from config[3] on
    private static final short[][] CONFIGS = {
        { 146, 0, 0 }, { 145, 0, 0 }, { 51, 120, 22, 1 }, { 15, 8, 40, 36, 4 }, { 52, 24, 84, 0 },
        { 1, 0, 0 }, { 7, 0, 0 }, { 10, 0, 0 }, { 50, 0, 0, 0 }, { 101, 0, 0 }, { 999, 0, 0 },
        { 102, 8, 252 }, { 104, 28, 252 }, { 126, 48, 252 }, { 127, 68, 252 }, { 129, 88, 252 },
        { 142, 108, 252 }, { 143, 128, 252 }, { 144, 148, 252 }, { 147, 168, 252 },
        { 148, 188, 252 }, { 2, 208, 252 }, { 100, 0, 8, 276, 48, 20 }, { 140, 72, 276 },
        { 141, 224, 240 }, { 128, 0, 304 }
    };
    // digits 0-9 and ':' to frames of sprite 7
    private static final int[] DIGITS = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
    /**
     * Same order as CONFIGS, which is both the update and the paint order.
     */
    private final GameSprite[] sprites = new GameSprite[CONFIGS.length];

    public GameScreen()
    {
        // the sprites draw on the whole 240x320 screen
        setFullScreenMode(true);
        TextRenderer.loadTexts(0);
        TextRenderer.loadFont(0);
        // sprites that some kinds read but don't load themselves
        int[] shared = { 3, 5, 7, 10, 11 };
        for (int i = 0; i < shared.length; i++) {
            GameState.loadSprite(shared[i]);
        }
        for (int i = 0; i < CONFIGS.length; i++) {
            // Each row goes to its sprite whole; the switch then sets fields that the rows do not
            // hold.
            GameSprite s = sprites[i] = new GameSprite(CONFIGS[i]);
            switch (s.kind) {
                case 51:
                    s.setCharMap(DIGITS);
                    s.setNumber(2026);
                    break;
                case 52:
                    s.label = TextRenderer.getText(0);
                    s.lines = new String[] { TextRenderer.getText(1), TextRenderer.getText(2),
                        TextRenderer.getText(3) };
                    break;
                case 140:
                    s.moveSpeed = 2;
                    s.stepX = 120;
                    break;
                case 141:
                    s.moveSpeed = 2;
                    s.stepY = 40;
                    break;
            }
        }
    }

    public void run()
    {
        while (true) {
            for (int i = 0; i < sprites.length; i++) {
                sprites[i].update();
            }
            repaint();
            // serviceRepaints returns once the pending paint has run, so the next update never
            // overlaps a paint.
            serviceRepaints();
            try {
                // The sleep follows the paint, so a tick takes 70 ms plus the update and paint
                // time.
                Thread.sleep(70L);
            } catch (InterruptedException ex) {
                // An interrupt ends the loop and with it the thread.
                return;
            }
        }
    }

    protected void paint(Graphics g)
    {
        // The full-screen clip is set first, since a sprite's paint may leave its own clip in
        // place.
        g.setClip(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 240, 320);
        for (int i = 0; i < sprites.length; i++) {
            sprites[i].paint(g, 0, 0);
        }
    }
}
