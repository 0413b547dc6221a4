/*
 * Runs a J2ME game on one background thread that loops over an integer state machine. Timed states
 * (died, get ready, game over) advance by the time elapsed since the last setState call. The load
 * states call into LevelController, and stateMenu updates the level and paints a frame roughly
 * every 100 ms. Layers from the level are stacked in a LayerManager whose view window follows the
 * player. Key and command callbacks on the UI thread switch state or forward input to the
 * FenceScreen, while the loop reads that state on its own thread.
 */
package com.calvozo.engine;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

import unnamed.GameUtil;
import unnamed.LocaleStrings;
import unnamed.Weapon;
import unnamed.LoadingScreen;
import unnamed.LevelController;
import unnamed.CollisionBox;
import unnamed.ActorSprite;
import unnamed.FenceScreen;

public class PegasusCanvas extends GameCanvas implements Runnable, CommandListener {

    public LevelController level;
    private FenceScreen computerScreen;
    public LoadingScreen renderer;

    /**
     * stateCounter hands out consecutive values in declaration order, from stateInit = 0 to
     * stateRestartError = 12, so reordering these lines renumbers every state.
     */
    private static int stateCounter = 0;
    public static final int stateInit = stateCounter++;
    public static final int stateLoadLevel = stateCounter++;
    public static final int stateResumeLevel = stateCounter++;
    public static final int stateNewGame = stateCounter++;
    public static final int stateGetReady = stateCounter++;
    public static final int stateMenu = stateCounter++;
    public static final int stateComputerScreen = stateCounter++;
    public static final int statePaused = stateCounter++;
    public static final int stateDied = stateCounter++;
    public static final int stateGameOver = stateCounter++;
    public static final int stateReturnToMenu = stateCounter++;
    public static final int stateQuit = stateCounter++;
    public static final int stateRestartError = stateCounter++;
    
    
    private int lastCps = 0;
    private int frameCount = 0;
    private long lastFpsTime = 0;
    private boolean showFps = false;
    /**
     * Shared by the 100 ms update throttles in run and by the end-of-loop sleep calculation.
     */
    private long lastFrameTime = System.currentTimeMillis();
    private long sleepTime;

    private int viewX;
    private int viewY;


    private LayerManager layerManager;
    public TiledLayer tileMap;
    public TiledLayer floorMap;

    public int keyStates;
    public boolean selectPressed;

    private Command menuCommand;

    private Command statusCommand;

    private Command okCommand;
    
    public static Font smallFont;
    public static Font mediumFont;
    public static int smallFontHeight;
    public static int mediumFontHeight;



    private int canvasWidth;
    private int canvasHeight;
    private int centerX;
    private int centerY;


    public int state;
    private boolean running = true;
    public boolean finished = false;

    /**
     * Timestamp of the last setState call; the timed states measure their durations from it.
     */
    private long stateTime;
    /**
     * Holds the state that was current when pauseGame ran, so resumeGame can put it back.
     */
    private int savedState;

    static {
        // The fonts are fetched once per class load, but their heights are cached only in
        // startThread, so smallFontHeight and mediumFontHeight stay 0 until then.
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }


    public PegasusCanvas() {
        // Passing false leaves key events unsuppressed, so keyPressed and keyReleased still
        // receive them alongside getKeyStates.
        super(false);

        setState(stateInit);

        this.canvasWidth = this.getWidth();
        this.canvasHeight = this.getHeight();

        this.centerX = canvasWidth / 2;
        this.centerY = canvasHeight / 2;

        // Menu and Status share the same type and priority; commandAction tells them apart by
        // object identity, not by label.
        this.menuCommand = new Command("Menu", Command.BACK, 1);
        this.statusCommand = new Command("Status", Command.BACK, 1);

        
        this.okCommand = new Command("OK", Command.OK, 1);


        this.setCommandListener(this);

        // Runs last so that the size and centre fields above are already set when this canvas is
        // handed to LevelController and HudRenderer.
        this.initObjects();
        
    }



    public final void addMenuCommands() {
        this.addCommand(this.menuCommand);
        this.addCommand(this.statusCommand);
        this.repaint();
    }

    public final void initObjects() {
        this.level = new LevelController(this);
        // The renderer draws on the same off-screen Graphics that run and paintFrame use; nothing
        // appears until flushGraphics is called.
        this.renderer = new LoadingScreen(this.getGraphics(), this);
    }




    public final void startThread() {
        // The heights are cached before the thread starts because paintFrame positions its overlay
        // text with them. The priority is raised only after start().
        smallFontHeight = smallFont.getHeight();
        mediumFontHeight = mediumFont.getHeight();

        Thread gameThread = new Thread(this);
        gameThread.start();
        gameThread.setPriority(Thread.MAX_PRIORITY);
    }

	public final void initComputerScreen(Weapon[] weapons) {
		try {
			// FenceScreen is created only once, so later calls with different weapons are ignored.
			// If creation runs out of memory, the field stays null and the free memory in KB is
			// reported to the midlet.
			if(this.computerScreen == null) {
				this.computerScreen = new FenceScreen(this.getGraphics(), weapons);
			}
		} catch (OutOfMemoryError err) {
			Runtime rt = Runtime.getRuntime();
			String mem = (rt.freeMemory() / 1024L) + "";
			PegasusMidlet.getApp().addError("out of memory: canvas.initComputerScreen " + mem);
			System.err.println(err);
		}
	}

    
    public final void buildLayers() {
        this.clearLayers();

        this.layerManager = new LayerManager();


        // LayerManager draws earlier-appended layers on top. Weapons therefore cover the player,
        // and the chain runs down through switches to floorMap and finally tileMap at the bottom.
        // The loop starts at index 1, so weapons[0] is never added.
        for(int i = 1; i < this.level.weapons.length; i++) {
            this.layerManager.append(this.level.weapons[i]);
        }

        this.layerManager.append(this.level.player);

        for(int i = 0; i < this.level.explosions.length; i++) {
            this.layerManager.append(this.level.explosions[i]);
        }

        for(int i = 0; i < this.level.enemies.length; i++) {
            this.layerManager.append(this.level.enemies[i]);
        }

        for(int i = 0; i < this.level.doors.length; i++) {
            this.layerManager.append(this.level.doors[i]);
        }

        for(int i = 0; i < this.level.pickups.length; i++) {
            this.layerManager.append(this.level.pickups[i]);
        }

        for(int i = 0; i < this.level.bullets.length; i++) {
            this.layerManager.append(this.level.bullets[i]);
        }

        for(int i = 0; i < this.level.switches.length; i++) {
            this.layerManager.append(this.level.switches[i]);
        }
        
        this.layerManager.append(this.floorMap);

        this.layerManager.append(this.tileMap);

        // Must come after the LayerManager is rebuilt, because it sets the view window on it.
        this.centerViewOnPlayer();

    }

    
    

    public final void clearLayers() {
        // After this, centerViewOnPlayer and paintFrame need buildLayers to run again before they
        // can use the LayerManager.
        this.layerManager = null;
    }


    public void run() {
        long now;

        Graphics g = this.getGraphics();
try {
        // Each pass tests the state in sequence, so a change made early in a pass is seen by later
        // tests in the same pass. For example, game over becoming stateReturnToMenu falls straight
        // into the sleep branch.
        while(this.running) {

            if(this.state == stateMenu) {
                now = System.currentTimeMillis();
                // Limits level.update to once per 100 ms. The lastFrameTime stamped here is also
                // what the sleep at the end of the pass measures from.
                if((now - this.lastFrameTime) >= 100L) {
                    this.lastFrameTime = now;
                    this.level.update();
                }
            }


            // The canvas paints no frame in this state, because stateComputerScreen also falls
            // into the sleep branch below.
            if(this.state == stateComputerScreen) {
                now = System.currentTimeMillis();
                if((now - this.lastFrameTime) >= 100L) {
                    this.lastFrameTime = now;
                    this.computerScreen.update();
                }
            }

            // Together with stateDied below, this forms a timed chain: more than 1000 ms dead,
            // then more than 1500 ms get-ready, then stateMenu. Frames are still painted during
            // both, but level.update is not called.
            if(this.state == PegasusCanvas.stateGetReady) {
                long currentTime = System.currentTimeMillis();
                long timeElapsedInState = currentTime - this.stateTime;

                if(timeElapsedInState > 1500) {
                    this.setState(PegasusCanvas.stateMenu);
                }
            }

            if(this.state == stateGameOver) {
                long currentTime = System.currentTimeMillis();
                long timeElapsedInState = currentTime - this.stateTime;

                // After more than 3000 ms the state becomes stateReturnToMenu, which only polls,
                // and control passes to the midlet's menu.
                if(timeElapsedInState > 3000) {
                    this.setState(stateReturnToMenu);
                    PegasusMidlet.getApp().activateMenu();
                }
            }


            if(this.state == stateDied) {
                long currentTime = System.currentTimeMillis();
                long timeElapsedInState = currentTime - this.stateTime;

                if(timeElapsedInState > 1000) {
                    this.setState(PegasusCanvas.stateGetReady);
                }
            }



            // Loading runs on the game thread and blocks the loop until it finishes. The commands
            // are removed first so that Menu or Status cannot fire mid-load. None of these
            // branches changes the state itself.
            if(this.state == PegasusCanvas.stateLoadLevel) {
                this.removeMenuCommands();
                this.renderer.drawStatus(false);
                this.level.startGame(PegasusMidlet.getApp().getFirstLevel(), 0);
                this.addMenuCommands();
            } else if(this.state == PegasusCanvas.stateResumeLevel) {
                this.removeMenuCommands();
                this.renderer.drawStatus(false);
                this.level.restoreSave();
                this.addMenuCommands();
            } else if(this.state == PegasusCanvas.stateNewGame) {
                this.removeMenuCommands();
                this.renderer.drawStatus(true);
                
                this.level.nextLevel();

                this.addMenuCommands();
            }


            // Drops every large reference and requests garbage collection, then ends the loop
            // after this pass. The pass still goes through the sleep branch once.
            if(this.state == PegasusCanvas.stateQuit) {
                this.level = null;
                this.tileMap = null;
                this.floorMap = null;
                this.computerScreen = null;
                this.layerManager = null;
                this.renderer = null;
                Runtime.getRuntime().gc();

                this.running = false;
            }

            // Redrawn on every polling pass, about every 50 ms. The localized restart message is
            // wrapped to the canvas width and drawn in green on black, one font height per line.
            if(this.state == PegasusCanvas.stateRestartError) {
                this.removeMenuCommands();
                this.addCommand(this.okCommand);

                g.setColor(0x00000000);
                g.fillRect(0, 0, canvasWidth, canvasHeight);
                g.setColor(0x0000ff00);

                Vector messageText = new Vector();
                messageText.addElement(LocaleStrings.localize("Application.Restart"));
                Font msgFont = g.getFont();
                messageText = GameUtil.wrapText(messageText, canvasWidth, msgFont);

                int verticalOffset = 0;
                for(int i = 0; i < messageText.size(); i++) {
                    g.drawString(messageText.elementAt(i).toString(), 0, verticalOffset, Graphics.TOP | Graphics.LEFT);
                    verticalOffset += msgFont.getHeight();
                }
                        
                this.flushGraphics();
                this.repaint();
            }

            // These states skip painting and frame pacing; they just poll every 50 ms until the
            // state changes.
            if(this.state == statePaused
                || this.state == stateReturnToMenu
                || this.state == stateInit
                || this.state == stateComputerScreen
                || this.state == stateQuit
                || this.state == stateRestartError) {

                try {
                    Thread.currentThread().yield();
                    Thread.sleep(50L);
                } catch(InterruptedException intEx) {
                }

                continue;
            }
                
            // Reached by every state not listed above, including stateMenu, stateGetReady,
            // stateDied and stateGameOver.
            paintFrame(g);

            //Calculating fps
            if(this.showFps) {

                // frameCount counts frames within each window of just over a second, and lastCps
                // shows the count from the previous window.
                if(System.currentTimeMillis() - this.lastFpsTime > 1000) {
                    this.lastFpsTime = System.currentTimeMillis();
                    this.lastCps = this.frameCount;
                    this.frameCount = 0;
                } else {
                    this.frameCount++;
                }

            }

            // Targets a 100 ms period measured from lastFrameTime. For example, an update at
            // t=1000 and now=1030 gives a 70 ms sleep. In the timed states lastFrameTime is not
            // advanced, so sleepTime is usually negative and the loop only yields.
            this.sleepTime = 100L + this.lastFrameTime - System.currentTimeMillis();
            if(this.sleepTime > 0) {
                try {
                    Thread.sleep(this.sleepTime);
                } catch(InterruptedException intEx) {
                }

            } else {
                Thread.currentThread().yield();
            }
        }
}
catch(Exception appEx) {
    // Any exception ends the loop. The state at that moment is reported to the midlet, and control
    // then falls to the menu activation below.
    System.out.println("App exception: " + appEx);
    appEx.printStackTrace();
PegasusMidlet.getApp().addError("Exception caught: canvas.run(): state = "+this.state+" :: "+appEx.toString());
}

        // Only a normal stateQuit exit sets finished; every other exit, including exceptions, goes
        // back to the midlet menu.
        if(this.state != stateQuit) {
            PegasusMidlet.getApp().activateMenu();

        } else {
            this.finished = true;
        }

    }



    public final void refreshRenderer(int hudStartY) {
        // Refreshes the HUD, then requests a repaint.
        this.renderer.refresh();
        this.repaint();
    }


    public final void centerViewOnPlayer() {
        Layer player = this.level.player;
        // Places the view window so the player's centre lands on the canvas centre. For example, a
        // 16x16 player at (100,80) on a 176x208 canvas gives viewX = 100+8-88 = 20 and viewY =
        // 80+8-104 = -16. Nothing clamps the window to the map edges.
        this.viewX = player.getX() + player.getWidth() / 2 - centerX;
        this.viewY = player.getY() + player.getHeight() / 2 - centerY;

        this.layerManager.setViewWindow(viewX, viewY, canvasWidth, canvasHeight);
    }

    public final void paintFrame(Graphics g) {
        // The view is recentred before level.paintHud draws through the LayerManager. The overlay
        // text is drawn after it so it sits on top, and only the final flushGraphics shows the
        // frame.
        this.centerViewOnPlayer();


        this.level.paintHud(g, this.layerManager);

        if(this.showFps) {
            g.drawString("cps: "+this.lastCps, 2, 15, Graphics.TOP | Graphics.LEFT);
        }

        if(this.state == stateGetReady) {

            // With a 12-pixel font, "LEVEL n" lands at centerY-3 and "GET READY..." at centerY+12.
            GameUtil.drawOutlinedString(g, "LEVEL " + this.level.levelNumber, this.centerX, this.centerY + smallFontHeight - 15, PegasusCanvas.smallFont);
            GameUtil.drawOutlinedString(g, "GET READY...", this.centerX, this.centerY + (smallFontHeight * 2) + 3 - 15, PegasusCanvas.smallFont);
        }

        if(this.state == stateGameOver) {

            GameUtil.drawOutlinedString(g, "GAME OVER", this.canvasWidth / 2,  this.canvasHeight / 2 + smallFontHeight, PegasusCanvas.smallFont);
        }


        this.flushGraphics();
    }


    public final void placeSprite(int x, int y, Sprite sprite, boolean centerOnTile) {
        // Uses a fixed 24-pixel tile, independent of getTileWidth. For a 16-pixel-wide player on
        // tile x=3 this gives 72+4+1 = 77; other sprites with centerOnTile get 76. Odd differences
        // round down, and sprites wider than 24 get a negative offset.
        int xPixel = x * 24;
        int yPixel = y * 24;

        if(sprite == this.level.player) {
            xPixel += ((24 - sprite.getWidth()) / 2) + 1; // the player is centered on the tile and shifted by one pixel
            yPixel += ((24 - sprite.getHeight()) / 2) + 1;
        } else if(centerOnTile) {
            xPixel += (24 - sprite.getWidth()) / 2;
            yPixel += (24 - sprite.getHeight()) / 2;
        }

        sprite.setPosition(xPixel, yPixel);
    }

    
    public static void setTilePosition(int tileX, int tileY, CollisionBox e) {
        // Puts the entity at the tile's top-left corner, with no centring.
        int x = tileX * 24;
        int y = tileY * 24;
        
        e.setOffset(x, y);
    }
    
    
           public static void centerSpriteOnTile(int tileX, int tileY, ActorSprite sprite) {

               // Moves the sprite's reference pixel, not its corner, to the tile centre. For
               // example, tile (2,1) gives (60,36).
               int x = tileX * 24 + 12;
               int y = tileY * 24 + 12;
               sprite.setRefPixelPosition(x, y);
          }

    
    /**
     * returns true if the sprite is currently visible in the viewport.
     */
    public final boolean isOnScreen(Sprite spr) {
        int x = spr.getX();
        int y = spr.getY();
        int width = spr.getWidth();
        int height = spr.getHeight();

        // A rectangle overlap test against viewX and viewY from the last centerViewOnPlayer call.
        // Edges count as overlapping, so a sprite at x = viewX + canvasWidth still returns true.
        if((this.viewY + this.canvasHeight < y)
            || (this.viewY > y + height)
            || (this.viewX + this.canvasWidth < x)
            || (this.viewX > x + width)) {

            return false;
        } else {
            return true;
        }


    }






    public final void activateComputerScreen(int screenConstant) {
        this.removeMenuCommands();

        try {
            // The sub-screen state is set before calling its method. Any other constant only
            // removes the commands, and after an out-of-memory error the commands also stay
            // removed.
            switch(screenConstant) {

                case 100:
                    this.computerScreen.state = 100;
                    this.computerScreen.enterFence();
                    break;

                case 106:
                    this.computerScreen.state = 106;
                    this.computerScreen.showStatus();
                    break;
            
                case 107:
                    this.computerScreen.state = 107;
                    this.computerScreen.loadMap();
                    break;

            }
        } catch(OutOfMemoryError err) {
            System.err.println("Out of memory while activating computer screen.");
            System.out.println("Free/total memory: " + Runtime.getRuntime().freeMemory() +"/"+Runtime.getRuntime().totalMemory());
        }
    }




    private void removeMenuCommands() {
        // All three commands are removed, so the OK command from the restart screen goes too;
        // removing a command that is not present does nothing.
        this.removeCommand(this.menuCommand);
        this.removeCommand(this.statusCommand);
        this.removeCommand(this.okCommand);
        this.repaint();
    }


    public void keyPressed(int keyCode) {
        // In the computer screen, the key state is snapshotted and the raw key code forwarded. In
        // stateMenu nothing happens here. In the restart-error state, any key exits the
        // application.
        if(this.state == PegasusCanvas.stateComputerScreen) {
            this.keyStates = this.getKeyStates();
            this.computerScreen.setDigitKey(keyCode);
        } else if(this.state == PegasusCanvas.stateMenu) {
            
        } else {
            if(this.state == PegasusCanvas.stateRestartError) {
                PegasusMidlet.getApp().destroyApp(true);
                PegasusMidlet.getApp().notifyDestroyed();
            }
        }


        // Select is detected by the device's key name string, so it only works where the
        // implementation reports exactly "SELECT".
        if(this.getKeyName(keyCode).equals("SELECT")) {
            this.selectPressed = true;
        }
    }

    public void keyReleased(int keyCode) {
        if(this.state == PegasusCanvas.stateComputerScreen) {
            this.getKeyStates();
            this.resetKeys();
        }

        // Releasing any key clears selectPressed, even if Select is still held.
        this.selectPressed = false;
    }



    public void commandAction(Command c, Displayable d) {

        // Menu and Status act only in stateMenu. Menu goes through pauseGame, so a later
        // resumeGame restores stateMenu. Status opens status view 106 and clears keyStates.
        if(this.state == PegasusCanvas.stateMenu) {

            if(c == menuCommand) {
                this.pauseGame();
                PegasusMidlet.getApp().activateMenu();
            } else if(c == statusCommand) {
                this.setState(PegasusCanvas.stateComputerScreen);
                this.activateComputerScreen(106);
                this.keyStates = 0;
            }

        } else if(this.state == PegasusCanvas.stateComputerScreen) {
            this.computerScreen.commandAction(c);
        }

        // Checked in every state, after the state-specific handling above.
        if(c == this.okCommand) {
            PegasusMidlet.getApp().destroyApp(true);
            PegasusMidlet.getApp().notifyDestroyed();
        }
    }


    public final int getTileWidth() {
        // Requires tileMap to be set. The placement methods above use a fixed 24 pixels rather
        // than this value.
        return this.tileMap.getCellWidth();
    }

    public final int getTileHeight() {
        return this.tileMap.getCellHeight();
    }

    public final void setState(int paramState) {
        this.state = paramState;
        // Restarts the timer even when the same state is set again, which extends any timed state.
        this.stateTime = System.currentTimeMillis();
    }

    public final void pauseGame() {
        // A second call while already paused stores statePaused as savedState.
        this.savedState = this.state;
        this.setState(statePaused);
    }


    public final void showScreen(int screenState) {
        this.setState(screenState);
        this.addMenuCommands();
    }

    public final void resumeGame() {
        // Does nothing unless the game is currently paused.
        if(this.state != statePaused) {
            return;
        }

        this.setState(this.savedState);
    }


    public final void resetKeys() {
        this.keyStates = 0;
        this.selectPressed = false;
    }



}
