/*
 * Paints a full-screen black overlay onto a Graphics and canvas given at construction, with a
 * localized Loading or Saving label and a horizontal bar. drawStatus draws a static frame and
 * records whether a save is in progress. refresh redraws the overlay with cycling dots, a red fill
 * sized by the app's loading state and the level score when one can be read. refresh reads the
 * saving flag that drawStatus sets, so the Saving label appears only after drawStatus(true) has
 * been called. The canvas size is read once, in the constructor.
 */
package unnamed;

import com.calvozo.engine.PegasusCanvas;
import com.calvozo.engine.PegasusMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Draws the animated loading and saving overlay shown during resource loads
 * and save operations.
 */
public final class LoadingScreen
{
    private Graphics graphics;
    private PegasusCanvas canvas;
    private int width;
    private int height;

    /**
     * Starts at 0, so the first refresh sees a large elapsed time and advances frame at once, from
     * 1 to 2.
     */
    private long lastTick;
    /**
     * Only its value modulo 4 matters, since refresh uses it to pick how many trailing dots to
     * draw.
     */
    private int frame      = 1;

    private int fontHeight;
    private int score = 0;
    private boolean saving = false;

    public LoadingScreen(Graphics g, PegasusCanvas c)
    {
        graphics = g;
        canvas = c;
        // The size is cached here, so a later change in canvas size is not picked up.
        width = canvas.getWidth();
        height = canvas.getHeight();
    }

    /** Draws a static loading/saving frame (no animated dots) on the canvas. */
    public final void drawStatus(boolean saving)
    {
        this.saving = saving;

        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);

        fontHeight = graphics.getFont().getHeight();

        graphics.setColor(255, 255, 255);
        // The three spaces pad the label to the same length as the dotted versions that refresh
        // draws.
        if(this.saving)
            graphics.drawString(LocaleStrings.localize("Application.Saving") + "   ", width / 2, height / 2 - 10, Graphics.TOP | Graphics.HCENTER);
        else
            graphics.drawString(LocaleStrings.localize("Application.Loading") + "   ", width / 2, height / 2 - 10, Graphics.TOP | Graphics.HCENTER);

        // draw progress bar
        graphics.setColor(200, 200, 200);
        graphics.fillRect(width / 4, height / 2 + fontHeight, width / 2, 2);

        canvas.repaint();
    }

    /** Advances the loading animation and redraws the overlay each tick. */
    public final void refresh()
    {
        long currentTime = System.currentTimeMillis();

        long elapsedTime = currentTime - lastTick;

        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);

         try {
            // A missing game state or level raises NullPointerException, which is swallowed so
            // score keeps its last value; score starts at 0 and is drawn only when positive.
            score = PegasusMidlet.getApp().getGS().level.computeScore();
         } catch (NullPointerException ex) {
            // no game state yet: keep the previous score
         }


        String dots = "";
        try
        {
            graphics.setColor(255, 255, 255);

            dots = "   ";
            // frame advances at most once per call, and only after more than 300 ms since the last
            // advance.
            if(elapsedTime > 300)
            {
                lastTick = System.currentTimeMillis();

                frame++;
            }

        }
        catch(NullPointerException e)
        {
            System.err.println(e);
        }

        // frame 1 gives one dot, 2 gives two, 3 gives three and 4 gives none, and then the cycle
        // repeats; each string is three characters long, so the label keeps its width.
        switch(frame % 4)
        {
            case 0:
                dots = "   ";

                break;

            case 1:
                dots = ".  ";

                break;

            case 2:
                dots = ".. ";

                break;

            case 3:
                dots = "...";

                break;
        }

        // draw string
        if(saving && PegasusMidlet.getApp().getLoadingState() < 3)
         graphics.drawString(LocaleStrings.localize("Application.Saving") + dots, width / 2, height / 2 - 10, Graphics.TOP | Graphics.HCENTER);
        else
         graphics.drawString(LocaleStrings.localize("Application.Loading") + dots, width / 2, height / 2 - 10, Graphics.TOP | Graphics.HCENTER);

        //draw progress indicator
        int fontHeight = graphics.getFont().getHeight();
        graphics.setColor(200, 200, 200);
        graphics.fillRect(width / 4, height / 2 + fontHeight, width / 2, 2);
        graphics.setColor(255, 0, 0);
        // The fill grows with the loading state. On a 240-pixel screen, state 4 gives 5*240/20 =
        // 60 pixels, and state 9 reaches 120, the full width/2 of the grey bar.
        int progress = (PegasusMidlet.getApp().getLoadingState() + 1) * width / 20;
        graphics.fillRect(width / 4, height / 2 + fontHeight, progress, 2);

        graphics.setColor(200, 200, 200);
        if(score > 0)
         graphics.drawString("Score: " + score, width / 2, height / 2 + fontHeight * 2, Graphics.TOP | Graphics.HCENTER);
        ( (GameCanvas) canvas).flushGraphics();
        // The line above flushes through a GameCanvas cast, so the canvas passed in must be a
        // GameCanvas; repaint then also requests a normal paint.
        canvas.repaint();
    }
}
