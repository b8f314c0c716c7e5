/*
 * Cuts frames out of one image using a header of 16-bit little-endian values, groups them into
 * animations, and draws text glyph by glyph with frames as glyphs. loadHeader must run before
 * anything reads frames or anims, and loadData before any draw, since drawFrame needs both a frame
 * rectangle and the image. Text layout goes through advance: wrapText inserts line breaks, measure
 * and draw split the text at '\n', and draw places each line by the anchor before drawing its
 * glyphs. measure leaves its result in the static lastWidth and lastHeight, which draw reads and
 * which every instance shares.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet and bitmap font: frames cut from one image, animations made of frames, and text
 * drawn glyph by glyph, glyph i being the frame of character firstChar + i.
 */
public class BitmapFont
{
    /**
     * Width and height from the latest measure by any instance, since the fields are static; draw
     * reads lastHeight for its vertical anchor.
     */
    private static int lastWidth = 0;
    private static int lastHeight = 0;
    private Image image;
    // x, y, width and height of each frame in the image
    private int[][] frames;
    // each animation as pairs of frame and the ticks it is held
    private int[][] anims;
    /**
     * Pixels each text line moves down in measure and draw.
     */
    private int lineHeight;
    /**
     * Extra pixels added after each glyph's width in advance.
     */
    private int spacing;
    /**
     * Character code of glyph 0: character c is glyph c - firstChar.
     */
    private int firstChar;
    /**
     * columns and lines are read from the header and only handed out by their getters.
     */
    private int columns;
    private int lines;
    /**
     * Frame that animFrame returns for every animation and step while it is 0 or more; -1 means
     * none is forced.
     */
    private int forcedFrame = -1;
    /**
     * Cursor into the header bytes, moved on two bytes by each readShort; loadHeader resets it to
     * its offset.
     */
    private int readPos;

    // Reads a little-endian unsigned 16-bit value at readPos.
    private int readShort(byte[] data)
    {
        // Masking with 255 turns the signed byte into 0 to 255, so bytes 0x34 then 0x12 give
        // 0x1234.
        int low = data[readPos++] & 255;
        int high = (data[readPos++] & 255) << 8;
        return low + high;
    }

    /**
     * The header: the frame count and each frame's x, y, width and height; the animation count and
     * each animation's length and its frame and tick pairs; then line height, letter spacing, first
     * character, columns and lines of the glyph sheet. All values are 16-bit little-endian.
     */
    public void loadHeader(byte[] data, int offset)
    {
        // Every value is read in header order, so each readShort's position depends on all the
        // reads before it.
        readPos = offset;
        // The count comes first, then four values per frame.
        frames = new int[readShort(data)][4];
        for (int i = 0; i < frames.length; i++) {
            for (int j = 0; j < 4; j++) {
                frames[i][j] = readShort(data);
            }
        }
        anims = new int[readShort(data)][];
        for (int i = 0; i < anims.length; i++) {
            // The stored length counts frame and tick pairs, so the array gets twice as many
            // slots: a length of 3 reads 6 values.
            anims[i] = new int[2 * readShort(data)];
            for (int j = 0; j < anims[i].length; j++) {
                anims[i][j] = readShort(data);
            }
        }
        // The five trailing values follow the last animation directly.
        lineHeight = readShort(data);
        spacing = readShort(data);
        firstChar = readShort(data);
        columns = readShort(data);
        lines = readShort(data);
    }

    public void loadData(byte[] data)
    {
        // The whole array is one encoded image; GameState passes the image entry read by
        // ResourceLoader.readBytes.
        image = Image.createImage(data, 0, data.length);
    }

    public void drawFrame(Graphics g, int frame, int x, int y, int flags)
    {
        // No offset and no centring, so the frame's top left lands at x, y.
        drawFrame(g, frame, x, y, flags, 0, 0, false);
    }

    // dx and dy are added to the position, and centred draws the frame centred on it. flags is 0
    // from every caller, so no transform is applied.
    public void drawFrame(Graphics g, int frame, int x, int y, int flags, int dx, int dy, boolean centred)
    {
        int[] f = frames[frame];
        if (centred) {
            // Centring shifts by half the frame size, rounding down: a 13x7 frame moves 6 left and
            // 3 up.
            x -= f[2] / 2;
            y -= f[3] / 2;
        }
        // A frame with no width or height, such as the space glyph, draws nothing.
        if (f[2] > 0 && f[3] > 0) {
            // Only the frame's rectangle of the sheet is copied, untransformed, with its top left
            // at the offset position.
            g.drawRegion(image, f[0], f[1], f[2], f[3], 0, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Takes a frame index, not a character; for text, pass c - firstChar.
     */
    public int charWidth(int i)
    {
        return frames[i][2];
    }

    public int charHeight(int i)
    {
        return frames[i][3];
    }

    /**
     * Height of frame i, the same as charHeight.
     */
    public int getMetric(int i)
    {
        return charHeight(i);
    }

    /**
     * Width of frame i, the same as charWidth.
     */
    public int getAltMetric(int i)
    {
        return charWidth(i);
    }

    // Fills xywh with the x, y, width and height of frame drawn at x, y.
    public void readFrameSize(int[] xywh, int frame, int x, int y, int flags)
    {
        xywh[0] = x;
        xywh[1] = y;
        xywh[2] = frames[frame][2];
        xywh[3] = frames[frame][3];
    }

    // Fills rect with the left, top, right and bottom of tile drawn at x, y.
    public void fillTile(int[] rect, int tile, int x, int y, int flags)
    {
        rect[0] = x;
        rect[1] = y;
        // Right and bottom are exclusive: a 16-wide frame at x 40 gives right 56.
        rect[2] = x + frames[tile][2];
        rect[3] = y + frames[tile][3];
    }

    public void fillFrame(int[] rect, int anim, int frame, int x, int y, int flags)
    {
        // Goes through animFrame, so a frame forced by setFrame replaces the animation's own.
        fillTile(rect, animFrame(anim, frame), x, y, flags);
    }

    public void setFrame(int f)
    {
        // Any value 0 or more overrides every animation's frames until -1 is set again.
        forcedFrame = f;
    }

    public int animLength(int anim)
    {
        // Steps, not values: each step takes two ints.
        return anims[anim].length / 2;
    }

    // The frame drawn at step index of anim: the one that setFrame forces, or else its own.
    public int animFrame(int anim, int index)
    {
        return forcedFrame >= 0 ? forcedFrame : anims[anim][2 * index];
    }

    public int frameTicks(int anim, int index)
    {
        // Odd slots hold the ticks; FrameRenderer.advance stays on the step until this many ticks
        // pass.
        return anims[anim][2 * index + 1];
    }

    public int getLineHeight()
    {
        return lineHeight;
    }

    public int getLines()
    {
        return lines;
    }

    public int getColumns()
    {
        return columns;
    }

    public static int getLastWidth()
    {
        return lastWidth;
    }

    public static int getLastHeight()
    {
        return lastHeight;
    }

    // A character outside the font takes no room.
    private int advance(char c)
    {
        // A character below firstChar gives a negative glyph and one past the last frame too large
        // a glyph; both take no room.
        int glyph = c - firstChar;
        // With firstChar 32 and spacing 1, 'A' is glyph 33 and advances its frame width plus 1.
        return glyph >= 0 && glyph < frames.length ? frames[glyph][2] + spacing : 0;
    }

    private int width(String text, int start, int end)
    {
        // Sums advances from start up to but not including end, so the spacing after the last
        // glyph is counted too.
        int w = 0;
        while (start < end) {
            w += advance(text.charAt(start++));
        }
        return w;
    }

    private static int wordEnd(String text, int i)
    {
        // Stops at the first space, control character or end of text, and returns i unchanged when
        // text.charAt(i) is already one of those.
        while (i < text.length() && text.charAt(i) > ' ') {
            i++;
        }
        return i;
    }

    // Breaks lines at spaces, or inside a word that is wider than the width on its own.
    public String wrapText(String text, int width)
    {
        // Room for a few inserted breaks on top of the input length.
        StringBuffer out = new StringBuffer(text.length() + 16);
        int lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Measured before the branches, so a break can be placed before c and c still counted
            // on the new line.
            int w = advance(c);
            // An explicit break resets the width and is copied through.
            if (c == '\n') {
                lineWidth = 0;
            } else if (lineWidth > 0 && c != ' ' && text.charAt(i - 1) == ' '
                && lineWidth + width(text, i, wordEnd(text, i)) > width) {
                // A word that does not fit moves whole to the next line, in place of its space.
                out.setCharAt(out.length() - 1, '\n');
                // With width 30 and 10-pixel advances, "ab cd" reaches 30 after "ab ", and 30 plus
                // the 20 of "cd" exceeds 30, so the space becomes '\n' and the result is "ab\ncd".
                lineWidth = 0;
            } else if (lineWidth > 0 && lineWidth + w > width) {
                // A single word wider than the line breaks mid-word, the overflowing character
                // starting the new line; a space falling on such a break is dropped rather than
                // starting the line.
                out.append('\n');
                lineWidth = 0;
                if (c == ' ') {
                    continue;
                }
            }
            // Width grows by c's advance after any break, so the first character of a new line
            // counts toward that line.
            out.append(c);
            lineWidth += w;
        }
        return out.toString();
    }

    // size, where given, gets the width and height too.
    public void measure(String text, int[] size)
    {
        // Reset first, because the loop accumulates into the static fields.
        lastWidth = 0;
        lastHeight = 0;
        // end starts at -1 so the loop runs at least once: empty text counts one line, width 0 and
        // height lineHeight. Each pass starts past the '\n' just found, so "a\n" counts two lines,
        // the second empty.
        for (int start = 0, end = -1; end < text.length(); start = end + 1) {
            end = lineEnd(text, start);
            lastWidth = Math.max(lastWidth, width(text, start, end));
            lastHeight += lineHeight;
        }
        if (size != null) {
            size[0] = lastWidth;
            size[1] = lastHeight;
        }
    }

    private static int lineEnd(String text, int start)
    {
        int end = text.indexOf('\n', start);
        // With no further '\n' the line runs to the end of the text.
        return end < 0 ? text.length() : end;
    }

    // Draws the lines of text with the anchor's point at x, y: LEFT, HCENTER or RIGHT for each
    // line, TOP, VCENTER or BOTTOM for the whole text; 0 is the top left.
    public void draw(Graphics g, String text, int x, int y, int anchor)
    {
        // Only the total height is needed for the vertical anchor; this call also overwrites the
        // static results.
        measure(text, null);
        if ((anchor & Graphics.BOTTOM) != 0) {
            // BOTTOM puts the last line's bottom at y; VCENTER moves up half the total height,
            // rounding down.
            y -= lastHeight;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= lastHeight / 2;
        }
        // Same line walk as measure, with y moving down one lineHeight per line.
        for (int start = 0, end = -1; end < text.length(); start = end + 1, y += lineHeight) {
            end = lineEnd(text, start);
            int lx = x;
            if ((anchor & Graphics.RIGHT) != 0) {
                // Horizontal alignment is per line, using that line's own width including the
                // spacing after its last glyph.
                lx -= width(text, start, end);
            } else if ((anchor & Graphics.HCENTER) != 0) {
                lx -= width(text, start, end) / 2;
            }
            for (int i = start; i < end; i++) {
                int glyph = text.charAt(i) - firstChar;
                // Characters outside the font are not drawn, but advance still runs for them and
                // returns 0.
                if (glyph >= 0 && glyph < frames.length) {
                    drawFrame(g, glyph, lx, y, 0);
                }
                lx += advance(text.charAt(i));
            }
        }
    }

    // A null text, such as kind 15's box body, draws nothing.
    public void draw(Graphics g, String text, int x, int y, int wrapWidth, int anchor)
    {
        if (text != null) {
            // Wrapping comes before anchoring, so each wrapped line is aligned on its own.
            draw(g, wrapText(text, wrapWidth), x, y, anchor);
        }
    }

    // Draws text wrapped to areaWidth inside the area at x, y, clipped to it: scroll moves it up by
    // that many pixels, and anchor places it in the area (LEFT, HCENTER or RIGHT).
    public void drawAligned(Graphics g, String text, int x, int y, int areaWidth, int scroll,
                            int areaHeight, int anchor)
    {
        // The clip is set to the area first, so text scrolled above its top or wrapped past its
        // bottom is cut off.
        TextRenderer.setClipArea(g, x, y, areaWidth, areaHeight);
        if ((anchor & Graphics.RIGHT) != 0) {
            // The x point moves to the area's right edge or centre to match the anchor passed on.
            x += areaWidth;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x += areaWidth / 2;
        }
        // Vertical anchor bits are masked off, so the text always hangs from the area's top, moved
        // up by scroll.
        draw(g, text, x, y - scroll, areaWidth, anchor & (Graphics.HCENTER | Graphics.RIGHT));
        // The clip goes back to the full 240x320 screen, not to whatever it was before.
        TextRenderer.setClipArea(g, 0, 0, 240, 320);
    }
}
