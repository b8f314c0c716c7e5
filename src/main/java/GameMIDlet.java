/*
 * Creates the GameScreen on the first start and runs its tick loop on a new thread, then makes it
 * the current display on every start.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: shows the screen and sets its tick going.
 */
public class GameMIDlet extends MIDlet
{
    private GameScreen screen;

    protected void startApp()
    {
        // A later start reuses the screen instead of starting a second loop.
        if (screen == null) {
            screen = new GameScreen();
            new Thread(screen).start();
        }
        Display.getDisplay(this).setCurrent(screen);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }
}
