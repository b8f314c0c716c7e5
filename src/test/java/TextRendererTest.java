/*
 * Exercises TextRenderer with font 0 and text blocks 0 and 1: loading and substituting text,
 * measuring and wrapping, drawing at anchors and inside clipped areas, blinking, the message box
 * and its scrolling, labelled boxes and resource loading. Each check draws into a fresh image and
 * tests pixels at worked coordinates. TextRenderer keeps its loaded block, message, blink settings
 * and scroll timer between calls, so several tests set that state up first and depend on the order
 * of their calls.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TextRendererTest
{
    // font 0: glyphs 5x7, 6 apart, lines 9 apart

    @Test
    public void loadsTextBlocks()
    {
        TestScreen.blank();
        TextRenderer.loadTexts(1);
        assertEquals("Second block, first text", TextRenderer.getText(0));
        assertEquals("Second block, second text", TextRenderer.getText(1));
        // Loading block 0 again puts back what the other tests expect, since the loaded block is
        // shared state.
        TextRenderer.loadTexts(0);
        assertTrue(TextRenderer.hasTexts());
        assertEquals("Notice", TextRenderer.getText(0));
        assertEquals("Welcome, traveller. The road ahead is long.", TextRenderer.getText(1));
        assertTrue(TextRenderer.getText(4).startsWith("Long ago") && TextRenderer.getText(4).endsWith("home."));
        // Only the first "%s" is replaced, and a string without the pattern comes back unchanged.
        assertEquals("a x b %s", TextRenderer.replaceSubstring("a %s b %s", "%s", "x"));
        assertEquals("abc", TextRenderer.replaceSubstring("abc", "%s", "x"));
    }

    @Test
    public void fontMeasuresAndWrapsText()
    {
        TestScreen.blank();
        // Every vertical position worked out below builds on this line height of 9.
        assertEquals(9, TextRenderer.getCurrentFontHeight());
        assertEquals(6, TextRenderer.getFontLines(0));
        assertEquals(16, TextRenderer.getCurrentFontColumns());
        // The width is that of the widest line: "abcd" is four glyphs 6 apart, so 24.
        assertEquals(24, TextRenderer.layoutTextWidth("ab\nabcd"));
        String text = TextRenderer.getText(4);
        String wrapped = TextRenderer.wrapLine(text, 225);
        String[] lines = wrapped.split("\n");
        for (int i = 0; i < lines.length; i++) {
            assertTrue(TextRenderer.layoutTextWidth(lines[i]) <= 225);
        }
        // Wrapping only turns spaces into line breaks, so joining the lines with spaces gives back
        // the text.
        assertEquals(text, wrapped.replace('\n', ' '));
        // layoutText returns the height, 9 for each wrapped line.
        assertEquals(9 * lines.length, TextRenderer.layoutText(text, 225, 0));
    }

    @Test
    public void wrapKeepsWordsWholeAndBreaksOnlyTooLongOnes()
    {
        TestScreen.blank();
        // At width 30 five glyph cells fit, so "aa bb" stays on one line and the break comes
        // before "cc".
        assertEquals("aa bb\ncc", TextRenderer.wrapLine("aa bb cc", 30));
        assertEquals("aaa\nbbb", TextRenderer.wrapLine("aaa bbb", 30));
        // A word wider than the width is cut after the five glyphs that fit.
        assertEquals("abcde\nfghij", TextRenderer.wrapLine("abcdefghij", 30));
    }

    private static Image text(String text, int wrapWidth, int anchor)
    {
        Image image = TestScreen.blank();
        TextRenderer.drawText(text, image.getGraphics(), wrapWidth, 100, 50, anchor);
        return image;
    }

    @Test
    public void drawsTextAtItsAnchor()
    {
        Image image = text("ab", 0, 0);
        // With anchor 0 the top left is at 100, 50; "b" covers columns 106 to 110 and rows 50 to
        // 56, and nothing lies beyond them.
        TestScreen.assertStartsAt(image, 100, 50);
        assertTrue(TestScreen.drawn(image, 110, 56));
        assertFalse(TestScreen.drawn(image, 111, 50) || TestScreen.drawn(image, 110, 57));
        // "ab" is 12 wide, so centring starts it 6 to the left; right and bottom put it 12 left
        // and one 9-pixel line up, at 41; vertical centring moves it up 4, to 46.
        TestScreen.assertStartsAt(text("ab", 0, Graphics.HCENTER), 94, 50);
        TestScreen.assertStartsAt(text("ab", 0, Graphics.RIGHT | Graphics.BOTTOM), 88, 41);
        TestScreen.assertStartsAt(text("ab", 0, Graphics.VCENTER), 100, 46);
        // wrapped, "cd" goes on the second line
        image = text("ab cd", 20, 0);
        TestScreen.assertStartsAt(image, 100, 50);
        // The second line starts 9 lower, and at x 112 the first line has nothing.
        assertTrue(TestScreen.drawn(image, 100, 59));
        assertFalse(TestScreen.drawn(image, 112, 50));
    }

    @Test
    public void drawsTextInsideAnArea()
    {
        Image image = TestScreen.blank();
        // scrolled up a line: "cd" at the top, "ab" clipped off
        TextRenderer.drawTextAt("ab\ncd", image.getGraphics(), 9, 100, 50, 40, 9, 0);
        // The scroll of 9 shifts the text up one line inside the 40x9 area at 100, 50; blank rows
        // 49 and 59 show that drawing is clipped to that area.
        TestScreen.assertStartsAt(image, 100, 50);
        assertFalse(TestScreen.rowDrawn(image, 49) || TestScreen.rowDrawn(image, 59));
        image = TestScreen.blank();
        TextRenderer.drawTextAt("ab", image.getGraphics(), 0, 100, 50, 40, 9, Graphics.HCENTER);
        // Centred in the 40-wide area, the 12-wide "ab" starts at 100 + (40 - 12) / 2 = 114.
        TestScreen.assertStartsAt(image, 114, 50);
    }

    @Test
    public void blinkingTextTogglesOnceEveryPeriod()
    {
        // With these settings the text is hidden for two draws, shown for two, then hidden again,
        // so visibility flips every second call.
        TextRenderer.setBlinkParams(2, 1, 0);
        boolean[] shown = new boolean[5];
        for (int i = 0; i < 5; i++) {
            Image image = TestScreen.blank();
            TextRenderer.drawBlinking(image.getGraphics(), "ab", 0, 100, 50, 0);
            shown[i] = TestScreen.drawn(image, 100, 50);
        }
        assertArrayEquals(new boolean[] { false, false, true, true, false }, shown);
    }

    private static Image message(BitmapFont frames)
    {
        Image image = TestScreen.blank();
        // A null first argument draws the message TextRenderer already holds; frames, when not
        // null, is drawn as the box frame.
        TextRenderer.drawMessage(null, image.getGraphics(), frames, 0);
        return image;
    }

    @Test
    public void messageBoxShowsItsTextInItsBoxUntilHidden()
    {
        TestScreen.blank();
        // Makes text 4 the message, in a box at x 8, y 40 and 36 high, so drawn rows must start at
        // 40 and stop before 76.
        TextRenderer.drawTextLeft(TextRenderer.getText(4), 36, 8, 40);
        Image image = message(null);
        assertTrue(TestScreen.rowDrawn(image, 40));
        assertFalse(TestScreen.rowDrawn(image, 39) || TestScreen.rowDrawn(image, 76));
        // the frame is drawn at 0, 0, clipped to the box
        GameState.loadSprite(16);
        image = message(GameState.sprites[16]);
        assertTrue(TestScreen.drawn(image, 8, 47));
        assertFalse(TestScreen.drawn(image, 7, 47) || TestScreen.drawn(image, 8, 39));
        image = TestScreen.blank();
        // An image from loadImage is clipped to the box the same way the frame sprite is.
        TextRenderer.drawMessageImage(image.getGraphics(), TextRenderer.loadImage("/5", 33), 0);
        assertTrue(TestScreen.drawn(image, 8, 47) && !TestScreen.drawn(image, 7, 47));
        // the status text starts two font lines down, 15 in
        TextRenderer.drawStatusText("ab", 50);
        // "ab" is centred on x 120, so it starts 6 to the left, at row 18, two lines of 9 down.
        TestScreen.assertStartsAt(message(null), 120 - 6, 18);
        TextRenderer.hideMessage();
        assertFalse(TestScreen.drawn(message(null), 114, 18));
        // With the message hidden, updateMessage reports false.
        assertFalse(TextRenderer.updateMessage());
    }

    @Test
    public void messageScrollsEveryOtherCallAfterTwoSecondsAndComesBackFromBelow() throws Exception
    {
        TestScreen.blank();
        // shorter than its box, it stays
        TextRenderer.showMessage("ab", 225, 36, 8, 100);
        // updateMessage returns true while a message is showing.
        assertTrue(TextRenderer.updateMessage());
        Thread.sleep(2100);
        for (int i = 0; i < 4; i++) {
            TextRenderer.updateMessage();
        }
        Image image = message(null);
        // One line at y 100 fits its box, so its glyph rows 100 to 106 stay put even after the
        // wait.
        assertTrue(TestScreen.rowDrawn(image, 106) && !TestScreen.rowDrawn(image, 107));
        String text = TextRenderer.getText(4);
        // The wrapped height decides how many calls one full scroll takes below.
        int height = TextRenderer.layoutText(text, 225, 0);
        TextRenderer.drawTextLeft(text, 36, 8, 40);
        for (int i = 0; i < 4; i++) {
            TextRenderer.updateMessage();
        }
        // not before two seconds from the first call
        image = message(null);
        assertTrue(TestScreen.rowDrawn(image, 46) && !TestScreen.rowDrawn(image, 47));
        Thread.sleep(2100);
        TextRenderer.updateMessage();
        TextRenderer.updateMessage();
        // up one pixel: the first line's glyphs fill rows 39 to 45
        image = message(null);
        assertTrue(TestScreen.rowDrawn(image, 45) && !TestScreen.rowDrawn(image, 46));
        TextRenderer.updateMessage();
        TextRenderer.updateMessage();
        image = message(null);
        assertTrue(TestScreen.rowDrawn(image, 44) && !TestScreen.rowDrawn(image, 45));
        // once up by its height it starts again below the box
        for (int i = 4; i < 2 * height - 1; i++) {
            TextRenderer.updateMessage();
        }
        image = message(null);
        for (int y = 40; y < 76; y++) {
            assertFalse(TestScreen.rowDrawn(image, y));
        }
        TextRenderer.updateMessage();
        TextRenderer.updateMessage();
        // Two more calls bring the text back in at the bottom row of the box, 75.
        assertTrue(TestScreen.rowDrawn(message(null), 75));
    }

    @Test
    public void labelledBoxWithoutLabelStartsItsTextAtThePadding()
    {
        Image image = TestScreen.blank();
        GameState.sprites[9] = null;
        TextRenderer.drawLabeledBox(image.getGraphics(), "ab", "", 24, 84, 100, 50, 10);
        // Without sprite 9 nothing is drawn, not even at the box's corner.
        assertFalse(TestScreen.drawn(image, 24, 84));
        GameState.loadSprite(9);
        TextRenderer.drawLabeledBox(image.getGraphics(), "ab", "", 24, 84, 100, 50, 10);
        int box = TestScreen.rgb(image, 24, 84);
        // With sprite 9 the box fills 100 by 50 pixels from 24, 84, so 123, 133 is its last pixel
        // and 124, 134 stays white.
        assertTrue(box != 0xFFFFFF && TestScreen.rgb(image, 123, 133) == box);
        assertFalse(TestScreen.drawn(image, 124, 134));
        // The text begins 10 in at 34, 94; 33, 94 and 34, 93 still show the box colour.
        assertTrue(TestScreen.rgb(image, 34, 94) != box && TestScreen.rgb(image, 33, 94) == box);
        assertTrue(TestScreen.rgb(image, 34, 93) == box);
    }

    @Test
    public void layoutHeightRoundsUpToTheBoxStep()
    {
        TestScreen.blank();
        GameState.loadSprite(9);
        // box frames are 8x8: two of them are 16, and the step is 8
        assertEquals(16 + 32, TextRenderer.computeLayoutHeight(true, 16 + 25));
        assertEquals(16 + 32, TextRenderer.computeLayoutHeight(true, 16 + 24));
        assertEquals(16 + 8, TextRenderer.computeLayoutHeight(true, 16 - 5));
        // With false, 24 alone also comes to 48.
        assertEquals(16 + 32, TextRenderer.computeLayoutHeight(false, 24));
    }

    @Test
    public void opensResourcesAndLoadsImages()
    {
        TestScreen.blank();
        assertNotNull(TextRenderer.openResource("Package_Text"));
        // A missing resource gives null rather than an exception.
        assertNull(TextRenderer.openResource("none"));
        Image font = TextRenderer.loadImage("/4", 1);
        assertArrayEquals(new int[] { 96, 48 }, new int[] { font.getWidth(), font.getHeight() });
    }
}
