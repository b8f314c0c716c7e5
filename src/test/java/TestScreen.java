/*
 * Helpers shared by the rendering tests: every test draws on a fresh image from blank and then
 * probes single pixels, treating anything that is not white as drawn.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Sets MicroEmulator's device up once for drawing offscreen, loads text block 0 and font 0 as the
 * start does, and reads drawn pixels back.
 */
final class TestScreen
{
    /**
     * Static, so the emulator start and the text and font loading run once per JVM and every later
     * test relies on them staying loaded.
     */
    private static boolean ready = false;

    // A white 240x320 image to draw on.
    static Image blank()
    {
        if (!ready) {
            Headless.main(new String[] { "--rms", "memory" });
            TextRenderer.loadTexts(0);
            TextRenderer.loadFont(0);
            ready = true;
        }
        return Image.createImage(240, 320);
    }

    static int rgb(Image image, int x, int y)
    {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // Masks off the alpha byte so the result can be compared with plain RGB white, 0xFFFFFF.
        return pixel[0] & 0xFFFFFF;
    }

    static boolean drawn(Image image, int x, int y)
    {
        return rgb(image, x, y) != 0xFFFFFF;
    }

    static boolean rowDrawn(Image image, int y)
    {
        for (int x = 0; x < 240; x++) {
            if (drawn(image, x, y)) {
                return true;
            }
        }
        return false;
    }

    // The first glyph's top left corner is at x, y.
    static void assertStartsAt(Image image, int x, int y)
    {
        assertTrue(drawn(image, x, y));
        // If the pixel to the left or above were drawn, the glyph would begin further left or
        // higher, so both must be white.
        assertFalse(drawn(image, x - 1, y) || drawn(image, x, y - 1));
    }
}
