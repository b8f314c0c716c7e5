/**
 * The loaded sprite sheets, and the box that a sprite fills through GameSprite.fillBounds.
 */
public class GameState
{
    /**
     * Indexed by sprite number; a slot is null until loadSprite fills it.
     */
    public static BitmapFont[] sprites = new BitmapFont[17];
    public static int[] bounds = new int[4];

    // Loads sprite n once: its header is entry 2n of file "/5", and its image entry 2n + 1.
    public static void loadSprite(int n)
    {
        // An already loaded sheet is kept, so the file is read only on the first call for n.
        if (sprites[n] != null) {
            return;
        }
        ResourceLoader.selectFile("/5");
        BitmapFont sprite = new BitmapFont();
        sprite.loadHeader(ResourceLoader.readBytes(2 * n), 0);
        byte[] imageData = ResourceLoader.readBytes(2 * n + 1);
        // The file bytes are dropped before the image is decoded, since readBytes has already
        // copied both entries out.
        ResourceLoader.closeResource();
        sprite.loadData(imageData);
        sprites[n] = sprite;
    }
}
