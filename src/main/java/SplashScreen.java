/*
 * Shows the sprites logo1.s to logo4.s one after another, centred on a white screen, each held for
 * holdMillis. loadFrames needs those entries already loaded, since getSprite throws for missing
 * names. update moves to the next frame when the hold runs out, and clears alive after the last
 * one.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Widget
{
    public static final int COLOR_SKY = 0x81a7dd;
    public static final int COLOR_GROUND = 0x82d256;
    public int frameIndex = 0;
    public Sprite[] frames = new Sprite[4];
    public static Image logoImage;
    public Sprite fadeFrame;
    public Sprite idleFrame;
    public final int stateStart = 1;
    public final int stateRun = 2;
    public int state = stateRun;
    public long holdStartMillis = -1;
    public int holdMillis = 1500;

    public SplashScreen()
    {
    }

    public void loadFrames()
    {
        for (int i = 0; i < this.frames.length; i++)
        {
            this.frames[i] = new Sprite(ResourceLoader.getInstance().getSprite("logo" + (i+1) + ".s"));
        }
    }

    public void update()
    {
        if (state == stateRun)
        {
            // -1 means the hold timer has not started; the first update starts it.
            if (holdStartMillis == -1L)
            {
                holdStartMillis = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - holdStartMillis > holdMillis)
            {
                holdStartMillis = System.currentTimeMillis();
                ++frameIndex;
                // On reaching the last frame it calls GameCanvas.loadRecords and zeroes the hold,
                // so that frame stays only until an update at least one millisecond later ends the
                // splash.
                if (frameIndex == frames.length - 1)
                {
                    GameCanvas.loadRecords();
                    holdMillis = 0;
                }
                if (frameIndex >= frames.length)
                {
                    // Ends the splash: runScene steps a scene only while it is alive.
                    setAlive(false);
                    holdStartMillis = -1;
                }
            }
        }
    }

    public void paint(Graphics g)
    {
        // update leaves frameIndex at frames.length when the splash ends, and this check keeps
        // paint from indexing past the array.
        if (frameIndex < frames.length)
        {
            g.setColor(0xffffff);
            g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
            frames[frameIndex].setPosition(GameView.toFixed((GameView.screenWidth - frames[frameIndex].getWidth())/2),
                    GameView.toFixed((GameView.screenHeight - frames[frameIndex].getHeight())/2));
            frames[frameIndex].paint(g);
        }
    }
}
