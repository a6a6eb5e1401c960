/*
 * Plays a timed animated sequence, then waits for a tap. nextLevel shows a Ticker while
 * loadResources loads the images, the sound and other screens' images, then resets the frame clock
 * and loops stepPhase and updateFrame until onPointerReleased sets resumeRequested. stepPhase
 * moves from INITIALIZING to WAITING, where advanceFrame steps frameIndex through frameDurations
 * and paint draws drawFrame for the current index. After the last frame the state becomes READY,
 * and paint repeats the final composition. The first release ends the loop, the images are
 * released and null is returned.
 */
package com.quadalio.Santa;

import render.Graphics;
import render.Image;
import render.Level;
import render.Ticker;
import ut.Store;

/**
 * Animated sequence: the logo, a growing moon, the background fading in
 * over black, Santa crossing the screen and the localized message and
 * button images. A tap leaves the screen.
 * 
 */
public final class PauseScreen extends Level {

    /**
     * loading overlay shown while the resources are loaded
     */
    private Ticker pauseMenu;
    
    /**
     * logo drawn at the screen centre
     */
    private Image logo;

    /**
     * Scaled by draw about its own centre point to make it appear to grow.
     */
    private Image moon;
    
    /**
     * background faded in over the black screen
     */
    private Image background;
    
    /**
     * localized message image
     */
    private Image messageImage;
    
    /**
     * Santa image that moves across the screen
     */
    private Image santaImage;
    
    /**
     * Holds two frames side by side; drawTanhao draws either the left or the right half.
     */
    private Image tanhaoImage;
    
    /**
     * Faded in over frames 29 to 31 and drawn at full alpha in READY.
     */
    private Image buttonImage;
    
    /**
     * frameIndex selects the case in drawFrame; frameStart is the clock time when that frame
     * began.
     */
    protected int frameIndex;
    protected long frameStart;
        
    	
    //screen state identifier
    private byte screenState = 0;
    
    
    //state definitions to control the screen transitions
    private static final byte STATE_INITIALIZING = 1;
    /**
     * WAITING runs the timed frames; READY holds the final still picture until a tap.
     */
    private static final byte STATE_READY = 4;
    private static final byte STATE_WAITING = 9;
           
    //UI state
    private int hoverIndex = -1;
    
    //game flow state
    private boolean resumeRequested = false;
    /**
     * Set by finish and checked by nextLevel to leave its outer loop.
     */
    private boolean finished = false;
    

    /**
     * One duration per animation frame: 32 frames of 200 ms, about 6.4 seconds. The length must
     * match the cases in drawFrame.
     */
    private final int[] frameDurations = {        
            200,  200,  200,   200,  200, 
            200,   200,  200,  200,  200,
            200,   200,  200,  200,  200,            
            200,   200,  200,  200,  200,
            200,   200,  200,  200,  200,
            200,   200,  200,  200,  200,
            200,   200
    };
    
    /**
     * The scale pivot and the draw point are both (dx, dy), and the anchor used here centres the
     * moon there, so it grows about that point: a quarter size at (125, 185) in frame 3, half at
     * (150, 150) in frame 4, and full size at (160, 150) from frame 5 on. Push and pop keep the
     * scale and filtering from reaching later draws.
     */
    private void draw(Graphics g, float factor, int dx, int dy) {    	    	    	
    	g.pushState();
        	Level.setAntiAlias(g, true);
        	Level.setFilterBitmap(g, true);
        	g.scale(factor, factor, dx, dy);
    	    g.drawImage(moon, dx, dy, 3);
            Level.setAntiAlias(g, false);
        	Level.setFilterBitmap(g, false);
    	g.popState();
    }
    
    /**
     * Alpha is restored to 255 so the draws after it are opaque.
     */
    private void drawAlpha(final Graphics g, int _alpha) {
    	g.setAlpha(_alpha);
    	drawLogo(g);    	    	    	        
    	g.setAlpha(255);
    }
    
    private void drawLogo(final Graphics g) {
    	g.drawImage(logo, 160, 240, 3);
    }
    
    private void drawFrame(final Graphics g) {    	
    	GameUtils.drawBackground(g, 0, 0, 0);
    	
    	// Frames 0 to 2 show only the logo, and frames 3 to 5 add the growing moon.
    	switch (frameIndex) {
    		case 0:
    		case 1:
    		case 2:
    			drawLogo(g);
    			break;
    		case 3:
    	    	draw(g, 0.25f, 125, 185);
    	    	drawLogo(g);
    			break;
    		case 4:
    	    	draw(g, 0.5f, 150, 150);
    			drawLogo(g);    			
    			break;
    		case 5:
    	    	draw(g, 1.0f, 160, 150);
    	    	drawLogo(g);
    			break;     							    
    		// Frames 6 to 11 raise the background alpha by 40 each frame (40, 80, 120, 160, 200,
    		// then 255) while the logo fades through 200, 150 and 100 and is gone from frame 9.
    		case 6:
        		g.setAlpha(40);
                g.drawImage(background, 0, 0, 4);
                g.setAlpha(255);
            	draw(g, 1.0f, 160, 150);    	    	        		        
    	    	drawAlpha(g, 200);
    			break;
    		case 7:
    			g.setAlpha(80);
                g.drawImage(background, 0, 0, 4);
                g.setAlpha(255);
               	draw(g, 1.0f, 160, 150);    	    	 
    	    	drawAlpha(g, 150);    
    			break;
    		case 8:
    			g.setAlpha(120);
                g.drawImage(background, 0, 0, 4);
                g.setAlpha(255);
               	draw(g, 1.0f, 160, 150);    	    	 
    	    	drawAlpha(g, 100);    
    			break;
    		case 9:
    			g.setAlpha(160);
                g.drawImage(background, 0, 0, 4);
                g.setAlpha(255);
               	draw(g, 1.0f, 160, 150);    	    	    	    	
    			break;
    		case 10:
    			g.setAlpha(200);
                g.drawImage(background, 0, 0, 4);
                g.setAlpha(255); 
               	draw(g, 1.0f, 160, 150);    	    	
    			break;    			
    		case 11:
    			g.setAlpha(255);
                g.drawImage(background, 0, 0, 4);
               	draw(g, 1.0f, 160, 150);    	    	
    			break;    			    			    			    		
    		case 12:
    			g.drawImage(background, 0, 0, 4);               	
    	    	draw(g, 1.0f, 160, 150);        			
    			break;    
    		// The message appears at y 67 for one frame, then stays at y 332 for the rest of the
    		// sequence.
    		case 13:
    			g.drawImage(background, 0, 0, 4);
    	    	draw(g, 1.0f, 160, 150);
    	    	g.drawImage(messageImage, 44, 67, 36);	    	    		
    	    	break;        
    		case 14:
    			g.drawImage(background, 0, 0, 4);
    	    	draw(g, 1.0f, 160, 150);
    	    	g.drawImage(messageImage, 44, 332, 36);	    	    		
    	    	break;          	    	    
    		// Frames 15 to 21 move the Santa image from (289, 184) to (103, 106), about 31 pixels
    		// left and 13 up per frame.
    		case 15:
    			g.drawImage(background, 0, 0, 4);
    	    	draw(g, 1.0f, 160, 150);
    	    	g.drawImage(messageImage, 44, 332, 36);
    	    	g.drawImage(santaImage, 289, 184, 20);   	    	
    	    	break;        	    	       	    	    
    		case 16:
    			g.drawImage(background, 0, 0, 4);
    	    	draw(g, 1.0f, 160, 150);
    	    	g.drawImage(messageImage, 44, 332, 36);
    	    	g.drawImage(santaImage, 258, 170, 20);   	    	
    	    	break;  
    		case 17:
    			g.drawImage(background, 0, 0, 4);
    	    	draw(g, 1.0f, 160, 150);
    	    	g.drawImage(messageImage, 44, 332, 36);
    	    	g.drawImage(santaImage, 228, 157, 20);   	    	
    	    	break;  
    		case 18:
    			g.drawImage(background, 0, 0, 4);
    	    	draw(g, 1.0f, 160, 150);
    	    	g.drawImage(messageImage, 44, 332, 36);
    	    	g.drawImage(santaImage, 196, 144, 20);   	    	
    	    	break;  
    		case 19:
    			g.drawImage(background, 0, 0, 4);
    	    	draw(g, 1.0f, 160, 150);
    	    	g.drawImage(messageImage, 44, 332, 36);
    	    	g.drawImage(santaImage, 164, 132, 20);   	    	
    	    	break;  
    		case 20:
    			g.drawImage(background, 0, 0, 4);
    	    	draw(g, 1.0f, 160, 150);
    	    	g.drawImage(messageImage, 44, 332, 36);
    	    	g.drawImage(santaImage, 134, 119, 20);   	    	
    	    	break;
    		case 21:
    			g.drawImage(background, 0, 0, 4);
    	    	draw(g, 1.0f, 160, 150);
    	    	g.drawImage(messageImage, 44, 332, 36);
    	    	g.drawImage(santaImage, 103, 106, 20);   	    	
    	    	break;
    		case 22:
    			g.drawImage(background, 0, 0, 4);
    	    	draw(g, 1.0f, 160, 150);
    	    	g.drawImage(messageImage, 44, 332, 36);
    	    	g.drawImage(santaImage, 103, 106, 20);   	    	
    	    	// Frames 22 to 25 keep Santa still and alternate the two halves of tanhaoImage at
    	    	// two slightly different positions.
    	    	drawTanhao(g, 1, 198, 106);    	    	
    	    	break;            	    		    	    	    	    	    	    	    	    	    	    	    			    				    			
    		case 23:
    			g.drawImage(background, 0, 0, 4);
    	    	draw(g, 1.0f, 160, 150);
    	    	g.drawImage(messageImage, 44, 332, 36);
    	    	g.drawImage(santaImage, 103, 106, 20);   	    	
    	    	drawTanhao(g, 0, 189, 108);    	    	
    	    	break;    		    		    		
    		case 24:
    			g.drawImage(background, 0, 0, 4);
    	    	draw(g, 1.0f, 160, 150);
    	    	g.drawImage(messageImage, 44, 332, 36);
    	    	g.drawImage(santaImage, 103, 106, 20);   	    	
    	    	drawTanhao(g, 1, 198, 106);    	    	
    	    	break;    				    	    	    	    	    	    	    	    			
    		case 25:
    			g.drawImage(background, 0, 0, 4);
    	    	draw(g, 1.0f, 160, 150);
    	    	g.drawImage(messageImage, 44, 332, 36);
    	    	g.drawImage(santaImage, 103, 106, 20);   	    	
    	    	drawTanhao(g, 0, 189, 108);    	    	
    	    	break;     	
    		// In frames 26 and 27 Santa drops to y 230 and then 355, drawn before the message so
    		// the message lies on top; from frame 28 Santa is no longer drawn.
    		case 26:
    			g.drawImage(background, 0, 0, 4);
    	    	draw(g, 1.0f, 160, 150);
    	    	g.drawImage(santaImage, 103, 230, 20);  
    	    	g.drawImage(messageImage, 44, 332, 36);
    	    	    	    	    	    	
    	    	break;    		    		    		
    		case 27:
    			g.drawImage(background, 0, 0, 4);
    	    	draw(g, 1.0f, 160, 150);
    	    	g.drawImage(santaImage, 103, 355, 20);  
    	    	g.drawImage(messageImage, 44, 332, 36);
    	    	    	    	    	    	
    	    	break;    		    		    		
    		case 28:
    			g.drawImage(background, 0, 0, 4);
    	    	draw(g, 1.0f, 160, 150);
    			g.drawImage(messageImage, 44, 332, 36);
    			break;    
            // Frames 29 to 31 fade the button in at alpha 80, 160 and then 255.
            case 29:
                g.drawImage(background, 0, 0, 4);
                draw(g, 1.0f, 160, 150);
                g.drawImage(messageImage, 44, 332, 36);
                g.setAlpha(80);
                g.drawImage(buttonImage, 107, 420, 20);                
                g.setAlpha(255);         
                break;         		
            case 30:
                g.drawImage(background, 0, 0, 4);
                draw(g, 1.0f, 160, 150);
                g.drawImage(messageImage, 44, 332, 36);
                g.setAlpha(160);         
                g.drawImage(buttonImage, 107, 420, 20);                
                g.setAlpha(255);
                break;        	                
            case 31:
                g.drawImage(background, 0, 0, 4);
                draw(g, 1.0f, 160, 150);
                g.drawImage(messageImage, 44, 332, 36);
                g.setAlpha(255);         
                g.drawImage(buttonImage, 107, 420, 20);
                g.setAlpha(255);    
                break;
    	}
    }
    
    /**
     * Drops the images of this instance once the tap ends the screen; the static images loaded in
     * loadResources are left as they are.
     */
    private void releaseImages() {
    	logo = null;
    	moon = null;
    	background = null;
    	messageImage = null;
    	
    	buttonImage = null;
    	santaImage = null;    	
        tanhaoImage = null;
    }
    
    private Level finish() {
    	// finished is always set, so nextLevel leaves after the first resume.
    	finished = true;
    	clearKeyCodes();
    	return null;
    }        
    
    private void resetHover() {
    	hoverIndex = -1;
    }
    
    /**
     * INITIALIZING lasts a single call. READY does nothing here, so the last frame stays on
     * screen.
     */
    protected final void stepPhase() {
    	switch (screenState)  {
    		case STATE_INITIALIZING:
    			screenState = STATE_WAITING;
        		break;
    		case STATE_WAITING:
    			advanceFrame();
    			break;    			
    	}
    }

    /**
     * pauseMenu is non-null only while nextLevel is loading. INITIALIZING draws nothing, and READY
     * draws the same picture as frame 31.
     */
    @Override
    protected final void paint(Graphics g) {    
        if (pauseMenu != null) 
            pauseMenu.draw(g); 
        else {
            switch (screenState)  {
                case STATE_WAITING:
                    drawFrame(g);
                    break;
                case STATE_READY:
                    g.drawImage(background, 0, 0, 4);

                    draw(g, 1.0f, 160, 150);

                    g.drawImage(messageImage, 44, 332, 36);

                    g.setAlpha(255);         
                    g.drawImage(buttonImage, 107, 420, 20);
                    g.setAlpha(255);             
                    break;                 
            }
        }
    }
    
    /**
     * Besides its own images, this loads the shared menu and ConfigScreen images, releases the
     * high score images and sets GameScene.sounds. An exception stops loading at the failing call,
     * and every field after it stays null.
     */
    protected final void loadResources(Ticker overlay) {
    	try {
    		GameScene.loadMenuImages();
            GameScene.releaseHighScoreImages();
            ConfigScreen.loadImages();
    		logo = Store.loadImage("joymaster");		
            moon = Store.loadImage("moon05");
    		background = Store.loadImage("start_behind");
    		// The language picks the row of logoNames: column 1 is the message, column 2 the
    		// button.
    		messageImage = Store.loadImage(SceneConfig.logoNames[GameState.instance.language][1]);		
            buttonImage = Store.loadImage(SceneConfig.logoNames[GameState.instance.language][2]);    		
            santaImage = Store.loadImage("start_santa");   
            tanhaoImage = Store.loadImage("start_tanhao");
            GameScene.sounds = Store.loadSound("mid", overlay);
    	} catch (Exception e) {}
    }    
    
    /**
     * At most one frame advances per call, and frameStart is taken at the moment of change, so a
     * late call stretches the current frame instead of skipping later ones.
     */
    protected final void advanceFrame() {        
        if (System.currentTimeMillis() - frameStart > frameDurations[frameIndex]) {
            frameIndex++;
            frameStart = System.currentTimeMillis();
        }
        // Once frameIndex reaches the length the state leaves WAITING in the same call, so
        // frameDurations is never indexed past its end.
        if (frameIndex == frameDurations.length) screenState = STATE_READY;
    }
    
    /**
     * frameStart is taken after loading, so the load time does not count toward frame 0.
     */
    protected final void resetState(Ticker overlay) {    	    	
    	finished = false;
    	frameIndex = 0;
        frameStart = System.currentTimeMillis();
    }    

    /**
     * hoverIndex is set to 1 before the test, so any release anywhere sets resumeRequested, and it
     * cuts the animation short if it comes before the last frame.
     */
    @Override
    protected final void onPointerReleased(int x, int y) {
        hoverIndex = 1;    		
        if (hoverIndex >= 0) resumeRequested = true;    		
    }
    
    /**
     * Index 0 draws the left half and 1 the right half. With a 40-pixel-wide image each half is 20
     * wide, and index 1 reads from source x 20; any other index draws nothing.
     */
    protected final void drawTanhao(Graphics g, int signalIndex, int dx, int dy) {
        switch (signalIndex) {
            case 0:
                g.drawImageRegion(tanhaoImage, 0, 0, tanhaoImage.getWidth()/2, tanhaoImage.getHeight(), 0, dx, dy, 20);
                break;
            case 1:
                g.drawImageRegion(tanhaoImage, tanhaoImage.getWidth()/2, 0, tanhaoImage.getWidth()/2, tanhaoImage.getHeight(), 0, dx, dy, 20);
                break;
        }
    }

    @Override
    protected final Level nextLevel() throws Exception {
    	screenState = STATE_INITIALIZING;
        // The Ticker is drawn by paint while loading runs, and it is stopped and nulled before the
        // loop so that paint switches to the animation.
        pauseMenu = new Ticker(this, 1, new LoadingScreen());
        pauseMenu.load("Game.Pause", "Game.Pause");
        pauseMenu.start();
    	loadResources(pauseMenu);
        resetState(pauseMenu);
        pauseMenu.stop();
        pauseMenu = null;
    	GameUtils.collectGarbage();
        // Each outer pass waits for one release. Because finish always sets finished, the first
        // pass releases the images and leaves.
        beginOuter: while (true) {
        	resumeRequested = false;
        	while (!resumeRequested) {    		
        		stepPhase(); 
        		updateFrame( 70);    			
        	}
        	finish();
        	if (finished) {
        		releaseImages();
        		GameUtils.collectGarbage();
        		break beginOuter;
        	}
        	resetHover();
        }    	
        return null;
    }
}
