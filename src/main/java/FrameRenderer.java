/*
 * Plays one animation of a BitmapFont sheet at a position, and draws boxes from nine sheet frames.
 * setSprite and then setAnim choose what plays; advance is called once per tick and moves through
 * the steps using the sheet's tick counts and the loop count, and applyFrame draws the current
 * step's frame. The static drawFrame needs no instance: it tiles the centre and edges with
 * clipping, then draws the four corners over them.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Plays an animation of a sprite sheet at posX, posY: each frame is held for the ticks that the
 * sheet gives it, and the animation is played a number of times, or for ever.
 */
public class FrameRenderer
{
    public int posX = 0;
    public int posY = 0;
    private BitmapFont sheet;
    /**
     * -1 means nothing plays; setSprite resets to it so an animation number chosen for the old
     * sheet is not reused.
     */
    private int anim = -1;
    private int index = 0;
    private int ticks = 0;
    /**
     * Plays left: -1 is endless and 0 is finished.
     */
    private int loops = 0;

    public void setSprite(BitmapFont sheet)
    {
        this.sheet = sheet;
        this.anim = -1;
    }

    public void setAnim(int anim)
    {
        setAnim(anim, -1);
    }

    // Plays anim loops times, -1 for ever; anim -1 stops and hides it.
    public void setAnim(int anim, int loops)
    {
        this.anim = anim;
        this.loops = loops;
        this.index = 0;
        this.ticks = 0;
    }

    public BitmapFont currentSprite()
    {
        return sheet;
    }

    public int currentIndex()
    {
        // Returns the animation number; currentFrame returns the step within it.
        return anim;
    }

    public int currentFrame()
    {
        return index;
    }

    // Done once its plays are used up, or when none is playing.
    public boolean isDone()
    {
        return anim < 0 || loops == 0;
    }

    // One tick: the last play ends on its last frame.
    public void advance()
    {
        // ticks is raised before the comparison, so a step held 3 ticks changes on the third call.
        if (isDone() || ++ticks < sheet.frameTicks(anim, index)) {
            return;
        }
        ticks = 0;
        if (index + 1 < sheet.animLength(anim)) {
            index++;
        } else if (loops < 0 || --loops > 0) {
            index = 0;
        }
    }

    public void applyFrame(Graphics g)
    {
        // A frame forced with the sheet's setFrame replaces the animation's own here.
        sheet.drawFrame(g, sheet.animFrame(anim, index), posX, posY, 0);
    }

    // Draws the box from left, top to right, bottom: the corners, the edges repeated between
    // them and the centre repeated inside.
    public static void drawFrame(Graphics g, BitmapFont sheet, int left, int top, int right,
        int bottom, int centre, int topLeft, int topRight, int bottomRight, int bottomLeft,
        int topEdge, int rightEdge, int bottomEdge, int leftEdge)
    {
        // Edge thicknesses come from the edge frames: side edges give widths, top and bottom edges
        // give heights.
        int l = sheet.charWidth(leftEdge);
        int t = sheet.charHeight(topEdge);
        int r = sheet.charWidth(rightEdge);
        int b = sheet.charHeight(bottomEdge);
        // Inner size between the edges: a 100-wide box with 8-pixel side edges leaves 84.
        int w = right - left - l - r;
        int h = bottom - top - t - b;
        // Centre and edges go first so the corners are drawn over them.
        tile(g, sheet, centre, left + l, top + t, w, h);
        tile(g, sheet, topEdge, left + l, top, w, t);
        tile(g, sheet, rightEdge, right - r, top + t, r, h);
        tile(g, sheet, bottomEdge, left + l, bottom - b, w, b);
        tile(g, sheet, leftEdge, left, top + t, l, h);
        sheet.drawFrame(g, topLeft, left, top, 0);
        // Right and bottom corners are placed by their own size so they end exactly at right and
        // bottom.
        sheet.drawFrame(g, topRight, right - sheet.charWidth(topRight), top, 0);
        sheet.drawFrame(g, bottomRight, right - sheet.charWidth(bottomRight),
            bottom - sheet.charHeight(bottomRight), 0);
        sheet.drawFrame(g, bottomLeft, left, bottom - sheet.charHeight(bottomLeft), 0);
    }

    // Repeats frame over the area, clipped to it.
    private static void tile(Graphics g, BitmapFont sheet, int frame, int x, int y, int w, int h)
    {
        // Clipping cuts the last tile of each row and column at the area's edge.
        TextRenderer.setClipArea(g, x, y, w, h);
        // Tiles start at the area's top left, so any cut part is on the right or bottom.
        for (int ty = y; ty < y + h; ty += sheet.charHeight(frame)) {
            for (int tx = x; tx < x + w; tx += sheet.charWidth(frame)) {
                sheet.drawFrame(g, frame, tx, ty, 0);
            }
        }
        // The clip goes back to the full screen afterwards.
        TextRenderer.setClipArea(g, 0, 0, 240, 320);
    }
}
