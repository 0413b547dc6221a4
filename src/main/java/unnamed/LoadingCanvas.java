/*
 * Shows a splash screen, repainting from its own thread until a key is pressed, then hands off to
 * the menu. paint draws into an offscreen buffer and copies it to the screen. Before anyKeyReady
 * is set it shows a loading message and ignores keys. After that it blinks a press-key prompt, and
 * the next key ends run's loop.
 */
package unnamed;

import com.calvozo.engine.PegasusCanvas;
import com.calvozo.engine.PegasusMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingCanvas extends Canvas implements Runnable
{
  /**
   * Volatile because keyPressed clears it from the event thread while run polls it.
   */
  private volatile boolean running;
  private Image buffer;
  private Graphics bufferGraphics;
  private Image splashImage;
  private Font font;
  public boolean anyKeyReady = false;
  private int startMode;
  /**
   * Captured at construction, so the buffer keeps this size.
   */
  private int width = getWidth();
  private int height = getHeight();

  /**
   * Start of the current blink cycle. It is zero at first, so the first frame after anyKeyReady
   * hides the prompt and restarts the cycle.
   */
  private  long blinkStart;


  public LoadingCanvas()
  {
    running = true;
    initResources();
  }

  private void initResources()
  {
    buffer = Image.createImage(width, height);
    bufferGraphics = buffer.getGraphics();
    try
    {
      splashImage = Image.createImage("/ZOMBIE-SPLASH2.png");
    }
    catch (IOException e)
    {
      System.err.println("Failed loading splash title image!");
    }
    font = font.getFont(font.FACE_SYSTEM, font.STYLE_PLAIN, font.SIZE_SMALL);
    font.getHeight();
    bufferGraphics.setFont(font);
  }

  public final void run()
  {
    while (running) {


      long startTime = System.currentTimeMillis();
      repaint();

      // cap the redraw rate at about 30 frames per second
      long delta;
      // repaint only queues a paint, so delta is usually small and the thread sleeps for most of
      // the 33 ms.
      if ((delta = System.currentTimeMillis() - startTime) < 33L ) {
        try {
          Thread.sleep(33L - delta);
        }
        catch (InterruptedException e) { }
      }
    }

    // After the loop, the menu opens if loading was started with mode 0 or the canvas is in its
    // menu state.
    splashImage = null;
    if (startMode == 0 || (PegasusMidlet.getApp().getGS()).state == PegasusCanvas.stateMenu) {
      PegasusMidlet.getApp().activateMenu();
    }
  }

  private void drawLoadingScreen()
  {
    long elapsedTime = (System.currentTimeMillis() - blinkStart);


    bufferGraphics.setColor(29, 29, 29);
    bufferGraphics.fillRect(0, 0, width, height);
    bufferGraphics.drawImage(splashImage, width / 2, height / 2 - 10, Graphics.HCENTER | Graphics.VCENTER);
    if(anyKeyReady)
    {

      // the prompt is shown for the first 300 ms of every 600 ms blink cycle
      if(0.3*1000  <= elapsedTime )
      {


        if(0.6*1000 < elapsedTime)
        {


          // Reset only after 600 ms, so elapsed times from 300 to 600 ms draw no prompt.
          blinkStart = (System.currentTimeMillis());
        }

      }
      else
      {
        // Gray text one pixel down and right, then red text on top, gives a drop shadow.
        bufferGraphics.setColor(150, 150, 150);
        bufferGraphics.drawString(LocaleStrings.localize("Application.Press key"), width / 2 + 1, height / 2 + 1, Graphics.HCENTER | Graphics.TOP);
        bufferGraphics.setColor(255, 0, 0);
        bufferGraphics.drawString(LocaleStrings.localize("Application.Press key"), width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
      }
    }
    else
    {
      bufferGraphics.setColor(150, 150, 150);
      bufferGraphics.drawString(LocaleStrings.localize("Application.Loading"), width / 2 + 1, height / 2 + 1, Graphics.HCENTER | Graphics.TOP);
      bufferGraphics.setColor(255, 0, 0);
      bufferGraphics.drawString(LocaleStrings.localize("Application.Loading"), width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
    }
  }

  public final void paint(Graphics g)
  {
    // Graphics.drawImage throws NullPointerException if the splash image failed to load; catching
    // it still lets the buffer be shown.
    try
    {
      drawLoadingScreen();
    }
    catch (NullPointerException e)
    {
      System.err.println(e);
    }
    g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  public final void keyPressed(int key)
  {
    if(anyKeyReady)
    {
      running = false;
    }
  }

  public final void startLoading(int mode)
  {
    running = true;
    startMode = mode;
    // Each call starts another thread running run.
    Thread t = new Thread(this);
    t.start();
  }
}
