/*
 * Checks GameSprite's behaviour tick by tick, reading results from sprite fields and from pixels
 * painted into blank images. loadSprites runs once before all tests and loads the sheets that some
 * kinds read without loading themselves. Each test builds a sprite from a row of kind, x, y and
 * any extra values, then drives update, paint or a single method and compares positions, animation
 * numbers, steps or drawn pixels. TestScreen supplies the blank images and the pixel checks.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameSpriteTest
{
    @BeforeClass
    public static void loadSprites()
    {
        TestScreen.blank();
        // as the start loads them, for the kinds that read but don't load them
        int[] shared = { 3, 4, 5, 7, 10, 11 };
        for (int i = 0; i < shared.length; i++) {
            GameState.loadSprite(shared[i]);
        }
    }

    @Test
    public void animatedKindStepsThroughItsFramesAndPaintsLessTheCamera()
    {
        // Kind 126 at 50, 60, painted with camera 10, 20, lands at 40, 40.
        GameSprite s = new GameSprite(new short[] { 126, 50, 60 });
        Image image = TestScreen.blank();
        s.paint(image.getGraphics(), 10, 20);
        // frame 0 is 16x16 at (40, 40)
        assertTrue(TestScreen.drawn(image, 40, 40) && TestScreen.drawn(image, 55, 55));
        assertFalse(TestScreen.drawn(image, 39, 40) || TestScreen.drawn(image, 56, 55));
        int[] frames = new int[9];
        // frames records the animation step after each update.
        for (int i = 0; i < 9; i++) {
            s.update();
            frames[i] = s.currentFrame();
            // After the third update the step is 1, so the 12x12 second frame is the one painted.
            if (i == 2) {
                // frame 1 is 12x12
                image = TestScreen.blank();
                s.paint(image.getGraphics(), 10, 20);
                assertTrue(TestScreen.drawn(image, 51, 51));
                assertFalse(TestScreen.drawn(image, 52, 52));
            }
        }
        // each frame is held three ticks, and the animation plays for ever
        assertArrayEquals(new int[] { 0, 0, 1, 1, 1, 2, 2, 2, 0 }, frames);
    }

    @Test
    public void movesTowardItsTargetThenByVelocityAndAcceleration()
    {
        GameSprite s = new GameSprite(new short[] { 999, 0, 0 });
        s.targetX = 10;
        s.targetY = 4;
        s.moveSpeed = 3;
        s.velocityX = 5;
        s.velocityY = 1;
        s.accelX = -1;
        int[] xs = new int[6];
        int[] ys = new int[6];
        for (int i = 0; i < 6; i++) {
            s.update();
            xs[i] = s.posX;
            ys[i] = s.posY;
        }
        // The sprite moves toward its target 3 a tick on each axis, y reaching 4 after two ticks
        // and x reaching 10 after four; only then does velocity apply, x gaining 5 and then 4 as
        // accelX lowers velocityX by 1 after each move, and y gaining 1.
        assertArrayEquals(new int[] { 3, 6, 9, 10, 15, 19 }, xs);
        assertArrayEquals(new int[] { 3, 4, 4, 4, 5, 6 }, ys);
        assertTrue(s.atTarget());
    }

    @Test
    public void moveTowardTargetClampsAtTheTargetFromEitherSide()
    {
        GameSprite s = new GameSprite(new short[] { 999, 10, 10 });
        s.targetX = 0;
        s.targetY = 13;
        // From 10, 10, x moves 4 toward 0, while y goes the 3 to 13 and stops there rather than
        // passing it.
        s.moveTowardTarget(4);
        assertEquals(6, s.posX);
        assertEquals(13, s.posY);
        s.moveTowardTarget(4);
        // Two more steps take x to 2 and then to 0, clamped at the target.
        s.moveTowardTarget(4);
        assertEquals(0, s.posX);
        s.targetX = 5;
        // A step of 0 leaves the position where it is.
        s.moveTowardTarget(0);
        assertEquals(0, s.posX);
    }

    @Test
    public void kind128GoesBetweenTheLeftEdgeAndTheScreenWidthLessItsFrame()
    {
        GameSprite s = new GameSprite(new short[] { 128, 100, 300 });
        // The first run of updates must bring kind 128 from 100 to 0 and turn it toward 240 - 16,
        // the screen width less its 16-wide frame, still on animation 0.
        for (int i = 0; i < 50; i++) {
            s.update();
        }
        assertEquals(0, s.posX);
        assertEquals(240 - 16, s.targetX);
        assertEquals(0, s.currentIndex());
        // The second run covers the 224 pixels back and turns again, now on animation 1.
        for (int i = 0; i < 112; i++) {
            s.update();
        }
        assertEquals(224, s.posX);
        assertEquals(0, s.targetX);
        assertEquals(1, s.currentIndex());
    }

    @Test
    public void kinds140And141GoBackAndForthByTheirStep()
    {
        GameSprite across = new GameSprite(new short[] { 140, 50, 0 });
        GameSprite down = new GameSprite(new short[] { 141, 0, 50 });
        across.moveSpeed = down.moveSpeed = 5;
        across.stepX = down.stepY = 20;
        int[] xs = new int[9];
        int[] ys = new int[9];
        for (int i = 0; i < 9; i++) {
            across.update();
            down.update();
            xs[i] = across.posX;
            ys[i] = down.posY;
        }
        // The first update leaves the sprite at 50, then it moves 5 a tick out to 50 + 20 and back
        // to 50.
        assertArrayEquals(new int[] { 50, 55, 60, 65, 70, 65, 60, 55, 50 }, xs);
        // down must trace the same values on y, and neither moves on its other axis.
        assertArrayEquals(xs, ys);
        assertEquals(0, across.posY);
        assertEquals(0, down.posX);
    }

    @Test
    public void oneTimeAnimationEndsBackOnTheKindsOwn()
    {
        // Kinds whose own animations are 0, 4 and 8 and whose reverse animations are 1, 5 and 9.
        int[] kinds = { 126, 127, 144 };
        int[] reverse = { 1, 5, 9 };
        int[] own = { 0, 4, 8 };
        for (int k = 0; k < kinds.length; k++) {
            GameSprite s = new GameSprite(new short[] { (short)kinds[k], 0, 0 });
            s.selectReverseAnim();
            for (int i = 0; i < 9; i++) {
                s.update();
            }
            // Nine updates still show the reverse animation, and the tenth returns to the kind's
            // own.
            assertEquals(reverse[k], s.currentIndex());
            s.update();
            assertEquals(own[k], s.currentIndex());
        }
    }

    @Test
    public void stopPlaysTheStopAnimationOnceThenDeactivates()
    {
        GameSprite s = new GameSprite(new short[] { 128, 100, 300 });
        s.update();
        s.decrementPause();
        // The stop swaps in sheet 4 itself, loaded by loadSprites.
        assertSame(GameState.sprites[4], s.currentSprite());
        assertEquals(2, s.currentIndex());
        for (int i = 0; i < 9; i++) {
            s.update();
            assertTrue(s.active);
        }
        // x ends at 98, two left of its start, after the stop animation's updates.
        assertEquals(98, s.posX);
        s.update();
        // The update after the stop animation ends makes the sprite inactive.
        assertFalse(s.active);
    }

    @Test
    public void stopAppliesOnceAndEachKindsStopAnimation()
    {
        GameSprite s = new GameSprite(new short[] { 129, 0, 0 });
        s.pauseCount = 2;
        // With pauseCount 2 the first call leaves animation 0; only the second switches to kind
        // 129's stop animation 1.
        s.decrementPause();
        assertEquals(0, s.currentIndex());
        s.decrementPause();
        assertEquals(1, s.currentIndex());
        s.update();
        s.update();
        s.update();
        // A second stop after three updates leaves the stop animation on step 1 instead of
        // restarting it.
        s.stop();
        assertEquals(1, s.currentFrame());
        GameSprite other = new GameSprite(new short[] { 148, 0, 0 });
        // One call on a new kind 148 gives its stop animation 7.
        other.decrementPause();
        assertEquals(7, other.currentIndex());
    }

    private static Image number(String text, int align)
    {
        // Kind 51 at 100, 50 with the align bits as its fourth value; null text means
        // setNumber(12), anything else is appended as the characters.
        GameSprite s = new GameSprite(new short[] { 51, 100, 50, (short)align });
        s.setCharMap(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 });
        if (text == null) {
            s.setNumber(12);
        } else {
            s.text.append(text);
        }
        Image image = TestScreen.blank();
        s.paint(image.getGraphics(), 0, 0);
        return image;
    }

    @Test
    public void numberDrawsItsDigits()
    {
        // digit k is frame k of sprite 7: 10 wide and 4 + k high
        Image image = number(null, 0);
        // Digits 1 and 2 are 5 and 6 high, so "12" covers x 100 to 119, the 1 stopping at row 54
        // and the 2 reaching row 55.
        TestScreen.assertStartsAt(image, 100, 50);
        assertTrue(TestScreen.drawn(image, 100, 54) && TestScreen.drawn(image, 119, 55));
        assertFalse(TestScreen.drawn(image, 100, 55) || TestScreen.drawn(image, 120, 50));
    }

    @Test
    public void numberIsPlacedByItsAlignBits()
    {
        // "12" is 20 wide and 6 high
        TestScreen.assertStartsAt(number(null, 1), 90, 50);
        TestScreen.assertStartsAt(number(null, 8), 80, 50);
        TestScreen.assertStartsAt(number(null, 32), 100, 44);
        TestScreen.assertStartsAt(number(null, 2), 100, 47);
        TestScreen.assertStartsAt(number(null, 8 | 32), 80, 44);
    }

    @Test
    public void colonHasItsGlyphAndAnyOtherCharacterTheZero()
    {
        // ':' is frame 10, 14 high, reaching row 63; ';' draws frame 0, 4 high, so its column 110
        // ends on row 53.
        Image image = number(":;", 0);
        assertTrue(TestScreen.drawn(image, 100, 63));
        assertTrue(TestScreen.drawn(image, 110, 53));
        assertFalse(TestScreen.drawn(image, 110, 54));
    }

    @Test
    public void dialogueBoxDrawsTheCurrentLineUnderItsLabel()
    {
        GameSprite s = new GameSprite(new short[] { 52, 24, 84, 0 });
        s.label = "Notice";
        s.lines = new String[] { "Hello there" };
        Image image = TestScreen.blank();
        s.paint(image.getGraphics(), 0, 0);
        // Kind 52 at 24, 84 fills its box from there to 215, 243 in one colour.
        int box = TestScreen.rgb(image, 24, 84);
        assertTrue(box != 0xFFFFFF && TestScreen.rgb(image, 215, 243) == box);
        assertFalse(TestScreen.drawn(image, 216, 244));
        // the label centred 19 below the top, the line two font lines under it, 19 in
        assertTrue(TestScreen.rgb(image, 102, 103) != box && TestScreen.rgb(image, 101, 103) == box);
        assertTrue(TestScreen.rgb(image, 43, 121) != box && TestScreen.rgb(image, 42, 121) == box);
        // lineIndex 1 is past the only line, and then nothing at all is drawn, not even the box.
        s.lineIndex = 1;
        image = TestScreen.blank();
        s.paint(image.getGraphics(), 0, 0);
        assertFalse(TestScreen.drawn(image, 24, 84));
    }

    @Test
    public void scrollingTextIsWrappedInItsBoxAndScrollsAfterTwoSeconds() throws Exception
    {
        GameSprite s = new GameSprite(new short[] { 15, 8, 40, 36, 4 });
        Image image = TestScreen.blank();
        s.paint(image.getGraphics(), 0, 0);
        // the first line's glyphs fill rows 40 to 46, and the fifth line's, 76 to 82, are below
        // the box
        assertTrue(TestScreen.rowDrawn(image, 40) && TestScreen.rowDrawn(image, 46));
        assertFalse(TestScreen.rowDrawn(image, 39) || TestScreen.rowDrawn(image, 47));
        // Lines are 9 rows apart: the fourth fills rows 67 to 73 and is drawn, while the fifth's
        // first row, 76, is not.
        assertTrue(TestScreen.rowDrawn(image, 73));
        assertFalse(TestScreen.rowDrawn(image, 76));
        // After a little over two seconds the text has moved up one row, so the first line now
        // ends on row 45.
        Thread.sleep(2100);
        image = TestScreen.blank();
        s.paint(image.getGraphics(), 0, 0);
        assertTrue(TestScreen.rowDrawn(image, 45));
        assertFalse(TestScreen.rowDrawn(image, 46));
    }

    @Test
    public void filledRectangleIsClippedToItsArea()
    {
        GameSprite s = new GameSprite(new short[] { 100, 0, 10, 20, 30, 5 });
        Image image = TestScreen.blank();
        Graphics g = image.getGraphics();
        s.paint(g, 5, 5);
        assertTrue(TestScreen.drawn(image, 5, 15) && TestScreen.drawn(image, 34, 19));
        assertFalse(TestScreen.drawn(image, 35, 19) || TestScreen.drawn(image, 34, 20));
        assertFalse(TestScreen.drawn(image, 4, 15) || TestScreen.drawn(image, 5, 14));
        // The clip is not reset after the fill, so it still matches the 30x5 area at 5, 15.
        assertArrayEquals(new int[] { 5, 15, 30, 5 },
            new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() });
    }

    @Test
    public void stripTilesFramesZeroOneTwoAcrossTheScreen()
    {
        GameSprite s = new GameSprite(new short[] { 145, 0, 100 });
        Image image = TestScreen.blank();
        s.paint(image.getGraphics(), 0, 0);
        // frames 0, 1 and 2 are 16 wide and 16, 12 and 8 high
        int[] heights = { 16, 12, 8 };
        // 15 tiles of 16 cover the 240 columns; j % 3 picks the frame, so each column's lowest
        // drawn row tells which frame is there.
        for (int j = 0; j < 15; j++) {
            int h = heights[j % 3];
            assertTrue(TestScreen.drawn(image, 16 * j, 100 + h - 1));
            assertFalse(TestScreen.drawn(image, 16 * j, 100 + h));
        }
        // Column 239 is drawn, so the strip reaches the right edge.
        assertTrue(TestScreen.drawn(image, 239, 100));
    }

    private static int[] cellCounts(GameSprite s)
    {
        // Cells form a 3x3 grid of 80x106 over the screen, numbered by column plus 3 times row.
        int[] cells = new int[9];
        for (int i = 0; i < s.children.length; i++) {
            GameSprite c = s.children[i];
            // each in the upper-left 40x53 of its 80x106 cell
            assertTrue(c.posX % 80 < 40 && c.posY % 106 < 53);
            cells[c.posX / 80 + 3 * (c.posY / 106)]++;
        }
        return cells;
    }

    @Test
    public void particlesSpreadOverTheCellsAnimateAfterTheirDelayAndWaitAgain()
    {
        GameSprite s = new GameSprite(new short[] { 146, 0, 0 });
        // a 40x53 frame makes 6 * 6 cells of the screen
        assertEquals(36, s.children.length);
        // 36 particles over 9 cells puts exactly 4 in each.
        assertArrayEquals(new int[] { 4, 4, 4, 4, 4, 4, 4, 4, 4 }, cellCounts(s));
        int[] last = new int[36];
        int[] starts = new int[36];
        boolean painted = false;
        // Over 50 ticks, each change into animation 0 from anything else counts as a start, and
        // the first paint with an animating child must draw at that child's position.
        for (int tick = 0; tick < 50; tick++) {
            for (int i = 0; i < 36; i++) {
                int anim = s.children[i].currentIndex();
                if (tick == 0) {
                    // No child is animating before the first update.
                    assertEquals(-1, anim);
                } else if (anim == 0 && last[i] != 0) {
                    starts[i]++;
                }
                last[i] = anim;
                if (anim == 0 && !painted) {
                    Image image = TestScreen.blank();
                    s.paint(image.getGraphics(), 0, 0);
                    painted = TestScreen.drawn(image, s.children[i].posX, s.children[i].posY);
                    assertTrue(painted);
                }
            }
            s.update();
        }
        // each waits up to a second, animates, hides and waits again
        for (int i = 0; i < 36; i++) {
            // At least two starts each show that every particle hides and starts again within the
            // 50 ticks.
            assertTrue(starts[i] >= 2);
        }
    }

    @Test
    public void particleStrideReachesAllNineCells()
    {
        // an 80x80 frame makes 3 * 4 = 12 particles: 12 % 9 = 3 gives stride 3, which reaches
        // only three cells, so it is raised to 5
        BitmapFont sheet = new BitmapFont();
        sheet.loadHeader(new byte[] { 1, 0, 0, 0, 0, 0, 80, 0, 80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, 0);
        // Putting the sheet in slot 16 makes kind 146 use it; the finally empties the slot so
        // later tests do not see it.
        GameState.sprites[16] = sheet;
        try {
            GameSprite s = new GameSprite(new short[] { 146, 0, 0 });
            assertEquals(12, s.children.length);
            int[] cells = cellCounts(s);
            // Each of the nine cells must get at least one of the 12 particles.
            for (int j = 0; j < 9; j++) {
                assertTrue(cells[j] > 0);
            }
        } finally {
            GameState.sprites[16] = null;
        }
    }
}
