/*
 * Provides static text services for a 240 by 320 screen: bitmap fonts, a clipped message box whose
 * text scrolls, a blink toggle, and a table of strings read from the Package_Text resource.
 * loadFont puts fonts into the shared fonts array, and every measuring or drawing method uses the
 * entry chosen by fontIndex, so a font must be loaded and selected first. The message box runs in
 * order: showMessage, then updateMessage once per frame with drawMessage or drawMessageImage, and
 * hideMessage to end it. loadTexts fills texts, which getText and hasTexts read.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextRenderer
{
    public static int seedValue = ResourceLoader.readSeed();
    private static long startTime = 0L;
    public static StringBuffer logBuffer = new StringBuffer(200);
    private static BitmapFont[] fonts;
    private static int fontIndex = 0;
    /**
     * Blink state used by setBlinkParams and drawBlinking. blinkVisible flips each time
     * blinkCounter reaches blinkPeriod.
     */
    public static int blinkCounter = 0;
    public static int blinkOffset = 0;
    public static int blinkOn = 1;
    public static int blinkPeriod = 0;
    public static boolean blinkVisible = true;
    /**
     * Message box state set by showMessage: the wrapped text, its measured height, the box
     * rectangle, the current top y of the text, and a call counter that paces scrolling.
     */
    private static boolean messageActive = false;
    private static String messageText = null;
    private static int messageHeight = 0;
    private static int scrollY = 0;
    private static int pulseCount = 0;
    private static int boxX = 0;
    private static int boxY = 0;
    private static int boxWidth = 0;
    private static int boxHeight = 0;
    /**
     * Time of the first updateMessage call after showMessage; -1 means it is not yet recorded.
     */
    private static long lastFrameTime;
    public static String[] texts;
    /**
     * End offset of each text inside the loaded block, stored as short but read back as unsigned.
     */
    private static short[] textOffsets;
    /**
     * Cursor into the Package_Text bytes, advanced by readShort and reset by loadTexts.
     */
    private static int readPos;
    public static boolean active = true;
    private static long elapsedTime = 0L;
    private static long pausedTime = 0L;
    private static long deadline = 0L;
    private static boolean paused = false;
    private static StringBuffer numberBuffer = new StringBuffer(5);
    private static Random random = new Random();
    private static long startSeed = 0L;
    
    public final static void setClipArea(Graphics g, int x, int y,
        int width, int height)
    {
        g.setClip(x, y, width, height);
        // Intersecting with the full screen after setClip keeps the clip inside 240 by 320, so
        // setClipArea(g, 200, 300, 100, 100) ends up as 200, 300, 40, 20.
        g.clipRect(0, 0, 240, 320);
    }
    
    public final static boolean isPortrait(Canvas canvas)
    {
        // A square canvas counts as portrait.
        if (canvas.getWidth() <= canvas.getHeight()) {
            return true;
        }
        return false;
    }
    
    public final static void logError(String functionName, String message, Throwable ex)
    {
        System.out.println("-------------------------------------------------");
        System.out.println("-> Function " + functionName);
        System.out.println("-> Message: " + message);
        if (ex != null) {
            System.out.println("--> Exception: ");
            ex.printStackTrace();
        }
        System.out.println("-------------------------------------------------");
    }
    
    public final static void collectGarbage()
    {
        System.gc();
    }
    
    public final static int computeLayoutHeight(boolean twoParts, int startY)
    {
        BitmapFont sheet = GameState.sprites[9];
        int height = 0;
        int pgap = 0;
        int result = 0;
        // With twoParts, two metrics are added and subtracted from startY before rounding.
        // Otherwise two alternate metrics are added and startY is rounded as it is.
        if (twoParts) {
            height = sheet.getMetric(0) + sheet.getMetric(1);
            pgap = sheet.getMetric(8);
            result = startY - height;
        } else {
            height = sheet.getAltMetric(0) + sheet.getAltMetric(2);
            pgap = sheet.getAltMetric(7);
            result = startY;
        }
        // (result / pgap + 1) * pgap is the smallest multiple of pgap above result, so an exact
        // multiple still gains a full step. For example, height 10, pgap 8 and startY 30 with
        // twoParts give result 20 and three steps of 8, so the method returns 34. A pgap of 0
        // throws ArithmeticException.
        height += (result / pgap + 1) * pgap;
        return height;
    }
    
    public final static InputStream openResource(String name)
    {
        // The leading slash makes the name absolute from the resource root. A missing resource
        // yields null.
        return "".getClass().getResourceAsStream("/" + name);
    }
    
    public final static Image loadImage(String resName, int resId)
    {
        ResourceLoader.selectFile(resName);
        // The resource is closed before decoding because the bytes are already in memory.
        byte[] imgData = ResourceLoader.readBytes(resId);
        ResourceLoader.closeResource();
        return Image.createImage(imgData, 0, imgData.length);
    }
    
    public final static void setFontIndex(int index)
    {
        fontIndex = index;
    }
    
    public final static int getFontHeight(int index)
    {
        return fonts[index].getLineHeight();
    }
    
    public final static int getCurrentFontHeight()
    {
        return getFontHeight(fontIndex);
    }
    
    public final static int layoutText(String text, int wrapWidth, int parStyle)
    {
        BitmapFont font = fonts[fontIndex];
        String result = font.wrapText(text, wrapWidth);
        font.measure(result, null);
        // The height comes from a static BitmapFont value read straight after measure, so no other
        // measuring may happen in between.
        return BitmapFont.getLastHeight();
    }
    
    public final static int layoutTextWidth(String text)
    {
        BitmapFont font = fonts[fontIndex];
        font.measure(text, null);
        return BitmapFont.getLastWidth();
    }
    
    public final static boolean isFontLoaded(int index)
    {
        if (fonts != null && fonts[fontIndex] != null) {
            return true;
        }
        return false;
    }
    
    public final static void loadFont(int index)
    {
        if (fonts == null) {
            // The array has a single slot, created on first use.
            fonts = new BitmapFont[1];
        }
        if (isFontLoaded(index)) {
            return;
        }
        // Font records sit in file "/4" in pairs: record index is the header and index + 1 the
        // glyph data. The file is closed before loadData parses the bytes.
        ResourceLoader.selectFile("/4");
        BitmapFont font = new BitmapFont();
        byte[] headerData = ResourceLoader.readBytes(index);
        font.loadHeader(headerData, 0);
        byte[] dataBytes = ResourceLoader.readBytes(index + 1);
        ResourceLoader.closeResource();
        font.loadData(dataBytes);
        fonts[index] = font;
    }
    
    public final static void drawText(String text, Graphics g, int wrapWidth, int x, int y, int anchor)
    {
        BitmapFont font = fonts[fontIndex];
        // A wrapWidth of 0 or less draws without wrapping.
        if (wrapWidth > 0) {
            font.draw(g, text, x, y, wrapWidth, anchor);
        } else {
            font.draw(g, text, x, y, anchor);
        }
    }
    
    public final static void drawTextAt(String text, Graphics g, int scroll, int x,
                                        int y, int areaWidth, int areaHeight, int anchor)
    {
        BitmapFont font = fonts[fontIndex];
        font.drawAligned(g, text, x, y, areaWidth, scroll, areaHeight, anchor);
    }
    
    public final static void setBlinkParams(int period, int on, int offset)
    {
        // Starting blinkCounter at period makes the next drawBlinking call toggle at once.
        blinkCounter = period;
        blinkPeriod = period;
        blinkOn = on;
        blinkOffset = offset;
    }
    
    public final static void drawBlinking(Graphics g, String text, int wrapWidth, int x, int y, int anchor)
    {
        // With period 3, the first call toggles and resets the counter, calls two and three only
        // count, and the fourth toggles again, so visibility flips every period calls. Since
        // blinkVisible starts true, the first toggle hides the text. A period of 0 flips
        // visibility on every call.
        if (blinkPeriod <= blinkCounter) {
            blinkCounter = 0;
            blinkVisible = !blinkVisible;
        }
        if (blinkVisible) {
            drawText(text, g, wrapWidth, x, y, anchor);
        }
        blinkCounter++;
    }
    
    public final static void drawStatusText(String text, int areaHeight)
    {
        int lineHeight = getFontHeight(0);
        // Places the box two lines of font 0 down, at x 15, with a fixed wrap width of 210.
        showMessage(text, 210, areaHeight, 15, lineHeight * 2);
    }
    
    public final static void drawTextLeft(String text, int areaHeight, int x, int y)
    {
        int wrapWidth = 225;
        showMessage(text, wrapWidth, areaHeight, x, y);
    }
    
    public final static void showMessage(String text, int wrapWidth, int areaHeight,
                                         int x, int y)
    {
        messageActive = true;
        // Font 0 is forced here and drawMessage uses the same font, so the measured height matches
        // what is drawn.
        setFontIndex(0);
        BitmapFont font = fonts[fontIndex];
        messageText = font.wrapText(text, wrapWidth);
        font.measure(messageText, null);
        messageHeight = BitmapFont.getLastHeight();
        // Starting pulseCount at 2 lets the first eligible update scroll at once.
        pulseCount = 2;
        scrollY = boxY + boxHeight;
        boxX = x;
        boxY = y;
        boxWidth = wrapWidth;
        boxHeight = areaHeight;
        // The text starts with its top at the box's top edge.
        scrollY = boxY;
        // -1 tells updateMessage to record the start time on its first call.
        lastFrameTime = -1L;
    }
    
    // After a 2 second delay the message scrolls up one pixel every other call and wraps around.
    public final static boolean updateMessage()
    {
        if (!messageActive) {
            return false;
        }
        boolean advanced = true;
        pulseCount++;
        long currentTime = System.currentTimeMillis();
        // lastFrameTime is set only here, so the 2000 ms delay counts from the first update after
        // showMessage, not from frame to frame.
        if (lastFrameTime < 0L) {
            lastFrameTime = currentTime;
        } else {
            long delta = currentTime - lastFrameTime;
            if (delta > 2000L) {
                // Text shorter than the box never scrolls.
                if (2 <= pulseCount && messageHeight >= boxHeight) {
                    pulseCount = 0;
                    scrollY--;
                    advanced = true;
                }
                // Once the text has moved its own height above the box top, it restarts from the
                // box bottom. With boxY 100, boxHeight 40 and messageHeight 60, scrollY runs down
                // to 40 and then jumps to 140.
                if (Math.abs(boxY - scrollY) >= messageHeight) {
                    scrollY = boxY + boxHeight;
                }
            }
        }
        // Returns false only when no message is active.
        return advanced;
    }
    
    public final static void drawMessage(String text, Graphics g, BitmapFont bitmapFont,
                                         int frameIndex)
    {
        if (!messageActive) {
            return;
        }
        // Everything until the final reset is clipped to the box, and the reset restores the full
        // screen for later drawing.
        setClipArea(g, boxX, boxY, boxWidth, boxHeight);
        if (bitmapFont != null) {
            bitmapFont.drawFrame(g, frameIndex, 0, 0, 0);
        }
        setFontIndex(0);
        BitmapFont font = fonts[fontIndex];
        // x is the box centre.
        font.draw(g, messageText, boxX + boxWidth / 2, scrollY, boxWidth,
            Graphics.HCENTER | Graphics.TOP);
        setClipArea(g, 0, 0, 240, 320);
    }
    
    public final static void drawMessageImage(Graphics g, Image img, int unused)
    {
        if (!messageActive) {
            return;
        }
        setClipArea(g, boxX, boxY, boxWidth, boxHeight);
        if (img != null) {
            // The image is drawn at the screen origin and shows only inside the box clip. The text
            // drawn is the messageText stored by showMessage.
            g.drawImage(img, 0, 0, 0);
        }
        setFontIndex(0);
        BitmapFont font = fonts[fontIndex];
        font.draw(g, messageText, boxX + boxWidth / 2, scrollY, boxWidth,
            Graphics.HCENTER | Graphics.TOP);
        setClipArea(g, 0, 0, 240, 320);
    }
    
    public final static void hideMessage()
    {
        // With messageActive false, updateMessage returns false and both draw methods return at
        // once.
        messageActive = false;
        messageText = null;
    }
    
    public static String wrapLine(String text, int maxWidth)
    {
        BitmapFont font = fonts[fontIndex];
        return font.wrapText(text, maxWidth);
    }
    
    public static int getFontLines(int index)
    {
        return fonts[index].getLines();
    }
    
    public static int getCurrentFontLines()
    {
        return fonts[fontIndex].getLines();
    }
    
    public static int getCurrentFontColumns()
    {
        return fonts[fontIndex].getColumns();
    }
    
    // Reads a little-endian unsigned 16-bit value at readPos.
    private static int readShort(byte[] data)
    {
        int low = data[readPos++] & 255;
        int high = (data[readPos++] & 255) << 8;
        return low + high;
    }
    
    public final static String getText(int index)
    {
        // Returns an empty string before any loadTexts. An entry whose text was empty stays null.
        if (texts == null) {
            return "";
        }
        return texts[index];
    }
    
    public final static boolean hasTexts()
    {
        // At least two entries are needed.
        if (texts == null || textOffsets == null || texts.length <= 1) {
            return false;
        }
        return true;
    }
    
    // Skips to the requested text block, then splits it into strings using the end offset table.
    public final static void loadTexts(int textId)
    {
        // readPos is reset so each call parses the file from its start.
        readPos = 0;
        InputStream is = openResource("Package_Text");
        byte[] data = null;
        // If the resource is missing, the NullPointerException from available() is caught, logged,
        // and the method returns with texts unchanged. The close in finally also throws, and that
        // exception is swallowed.
        try {
            data = new byte[is.available()];
            new DataInputStream(is).readFully(data);
        } catch (Exception ex) {
            logError("loadTexts", "reading file", ex);
            return;
        } finally {
            try {
                is.close();
            } catch (Exception ex) {
            }
        }
        // Each block begins with a 16-bit length, and jumping past it lands on the next block, so
        // this loop skips textId blocks.
        for (int i = 0; i < textId; i++) {
            int len = readShort(data);
            readPos += len;
        }
        // In the chosen block that length is read and discarded, and then blockSize and the string
        // bytes follow.
        readShort(data);
        int blockSize = readShort(data);
        byte[] block = new byte[blockSize];
        System.arraycopy(data, readPos, block, 0, blockSize);
        readPos += blockSize;
        // One more 16-bit value is skipped before the count of strings. Then textCount - 1 end
        // offsets follow, and the last end is blockSize itself.
        readShort(data);
        int textCount = readShort(data);
        texts = new String[textCount];
        textOffsets = new short[textCount];
        for (int i = 0; i < textCount - 1; i++) {
            textOffsets[i] = (short)readShort(data);
        }
        textOffsets[textCount - 1] = (short)blockSize;
        for (int j = 0; j < textCount; j++) {
            // Text j spans from the previous end (0 for the first) to its own end, masked to read
            // the shorts as unsigned. For example, blockSize 10 with offsets 4 and 4 and a count
            // of 3 gives bytes 0 to 4, an empty entry left null, and bytes 4 to 10.
            int start = (j == 0) ? 0 : textOffsets[j - 1] & 65535;
            int end = textOffsets[j] & 65535;
            int length = end - start;
            if (length != 0) {
                try {
                    // Bytes are decoded as UTF-8. A decoding failure is logged and leaves that
                    // entry null.
                    texts[j] = new String(block, start, length, "UTF-8");
                } catch (Exception ex) {
                    logError("loadTexts", "parsing byte array", ex);
                }
            }
        }
    }
    
    public final static String replaceSubstring(String text, String marker, String value)
    {
        // Only the first occurrence is replaced: "a#b#" with marker "#" and value "x" gives
        // "axb#". With no marker, the same string object comes back.
        if (text.indexOf(marker) >= 0) {
            StringBuffer sb = new StringBuffer();
            sb.append(text.substring(0, text.indexOf(marker)));
            sb.append(value);
            sb.append(text.substring(text.indexOf(marker) + marker.length()));
            return sb.toString();
        }
        return text;
    }
    
    public final static void drawLabeledBox(Graphics g, String bodyText, String labelText,
        int x, int y, int boxWidth, int boxHeight, int padding)
    {
        BitmapFont sheet = GameState.sprites[9];
        // Nothing is drawn until sprite 9 is loaded.
        if (sheet == null) {
            return;
        }
        // The frame spans x, y to x + boxWidth, y + boxHeight, using frame indices from sprite
        // sheet 9.
        FrameRenderer.drawFrame(g, sheet, x, y, x + boxWidth, y + boxHeight, 8, 0, 1, 3,
            2, 4, 5, 6, 7);
        int textY = y + padding;
        // A null or empty label is skipped. Otherwise the label is centred over the box width, and
        // the body starts two font lines lower.
        if (labelText != null && !labelText.equals("")) {
            drawText(labelText, g, boxWidth, x + boxWidth / 2, textY, Graphics.HCENTER);
            textY += 2 * getCurrentFontHeight();
        }
        // The body is inset by padding on the left and wrapped to the width left after padding on
        // both sides.
        drawText(bodyText, g, boxWidth - 2 * padding, x + padding, textY, 0);
    }
}
