/*
 * Boots the game headlessly in MicroEmulator and checks that start-up reaches a GameScreen with
 * text and font 0 loaded and the expected sprites in place. It then paints the screen twice, half
 * a second apart, and expects the two pictures to differ. The paint helper renders into an
 * offscreen 240x320 image and returns its pixels for that comparison.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class StartTest
{
    private static int[] paint(GameScreen screen)
    {
        Image image = Image.createImage(240, 320);
        screen.paint(image.getGraphics());
        // getRGB with scan length 240 fills the array row by row, so pixel x, y sits at index y *
        // 240 + x.
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        return pixels;
    }

    @Test
    public void startsLoadsAndTicks() throws Exception
    {
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMIDlet" });
        Displayable current = null;
        // Polls every 100 ms for at most 50 tries, about five seconds, and stops early once the
        // current screen is a GameScreen.
        for (int i = 0; i < 50 && !(current instanceof GameScreen); i++) {
            Thread.sleep(100);
            current = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        }
        assertTrue(current instanceof GameScreen);
        assertTrue(TextRenderer.hasTexts());
        assertTrue(TextRenderer.isFontLoaded(0));
        // Only these sprite slots are checked; the others may stay null.
        int[] loaded = { 0, 1, 2, 3, 4, 5, 7, 9, 10, 11, 15, 16 };
        for (int i = 0; i < loaded.length; i++) {
            assertTrue("sprite " + loaded[i], GameState.sprites[loaded[i]] != null);
        }
        int[] before = paint((GameScreen)current);
        Thread.sleep(500);
        // kind 128 has moved, and the animations have stepped
        assertFalse(Arrays.equals(before, paint((GameScreen)current)));
    }
}
