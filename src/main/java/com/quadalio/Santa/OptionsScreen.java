/*
 * Runs a settings screen with two volume sliders and two menu items, driven by its own loop in
 * nextLevel. nextLevel loads the shared static images, copies the saved volumes into sliderValues,
 * builds the menu, then polls updateTimer and updateFrame until a pointer release sets dirty. Each
 * release copies the slider fractions into GameState and then performs the hit item: item 0 enters
 * LevelSelectScreen and item 1 ends the loop. If the language changed while in level select, the
 * state is saved, the localized images are dropped and a new OptionsScreen is returned; every
 * other exit also saves before returning null.
 */
package com.quadalio.Santa;

import java.io.IOException;
import java.util.Vector;
import render.Graphics;
import render.Image;
import render.Level;
import render.Ticker;
import ut.Store;

/**
 * Options screen with the music and sound volume sliders, from which the
 * user can also move on to the level select or leave.
 * 
 */
public final class OptionsScreen extends Level {

    /**
     * Static images shared by every OptionsScreen instance. loadImages fills only the null ones;
     * releaseImages and releaseConfigImages clear them.
     */
    protected static Image cursor = null;
    protected static Image cursorShadow = null;
    protected static Image titleBanner = null;
    protected static Image configTitle = null;
    protected static Image configStart = null;
    protected static Image sfxLabel = null;
    protected static Image bar = null;
    protected static Image barArrow = null;
    protected static Image background = null;
    protected static Image tree = null;
    protected static Image footer = null;
    protected static Image optionLabel = null;          
    
    /**
     * This and the other name arrays are indexed by GameState language, so each needs an entry
     * for every language value.
     */
    protected static String[] sfxNames = new String[] {
    	"sfx_e",
    	"sfx_f",
    	"sfx_j",
    };
    
    /**
     * Row 0 cuts a 163x21 region from the top of optionLabel and row 1 the next 21 pixel rows
     * (srcY 21); row 1 is placed 50 pixels lower (y 334 against 384). itemPositions adds
     * SceneConfig.buttonOrigin to the x and y columns for the cursor icons.
     */
    protected static final int[][] itemTemplates = {
        //srcX,srcY, width,height, x,y, anchor

        //Level Select Option
        { 0, 0, 163, 21,  78, 334, 20 },

        //Exit Game Option
        { 0, 21, 163, 21, 78, 384, 20 }        
    };
	
    /**
     * Not language dependent, so invalidateCache keeps the background that loadImages loaded from
     * this key.
     */
    protected static String backgroundKey = "start_behind2";
        
    /**
     * Loaded into optionLabel, which buildMenu cuts into both item labels.
     */
    protected static String[] optionNames = new String[] {
    	"option_e",
    	"option_f",
    	"option_j",
    };
    
    /**
     * Language the localized images were loaded for. -1 means none, which makes invalidateCache
     * drop them.
     */
    private static int loadedLanguage = -1;
    
    /**
     * Indexed by language for configTitle, which drawHeader centres at y 95.
     */
    private static String[] configTitleNames = new String[] {
    	"configTitile_e",
    	"configTitile_f",
    	"configTitile_j",
    };
    
    private static String[] configStartNames = new String[] {
    	"config_start_e",
    	"config_start_f",
    	"config_start_j",
    };    
	    
	//UI immediate action, signal, click action
    private int hitAction = -1;
	

	//screen state identifier
    private byte screenState = 0;
	
	//state definitions to control the screen transitions
    private static final byte STATE_ANIMATING = 1;
    /**
     * Hit testing, dragging, applying settings and painting all act only in READY. ANIMATING lasts
     * until the first updateTimer call, and FROZEN, set by markDone, turns all of them into
     * no-ops.
     */
    private static final byte STATE_READY = 4;
    private static final byte STATE_FROZEN = 6;
    
    /**
     * Ends the inner polling loop of nextLevel; every pointer release sets it through requestSave.
     */
    private boolean dirty = false;//signal to indicate action should be taken
    
    //signal set whenever the main game loop needs to be exited
    protected boolean exitRequested = false;

    //UI components
    protected float[] sliderValues;
    /**
     * buildMenu clears and refills this same Vector, and menuItems refers to it for hit testing
     * and drawing.
     */
    private Vector itemBuffer;
    private Vector menuItems;
    private Ticker overlayTicker;
    
    //selection stuff
    private int selection;
    /**
     * selection is the item the pointer last hit; selectedIndex is the item currently wobbling.
     * selectItem, called on each loop pass, starts a new wobble whenever the two differ.
     */
    private int selectedIndex;    

    
    /**
     * animFrame indexes SceneConfig.wobbleOffsets, whose [k][0] is the rotation passed to g.rotate
     * and [k][1] the animTime threshold for leaving frame k.
     */
    private boolean animating;
    private int animFrame;
    
    /**
     * animTime sums the milliseconds since the wobble started, frameDelta is the time between two
     * updateTimer calls and lastTime the clock at the last call.
     */
    private long animTime;
    private long frameDelta;
    private long lastTime;    
    
    /********************** Cached Item Positions *************************/
    
    protected int[][] itemPositions = {
        {itemTemplates[0][4] + SceneConfig.buttonOrigin[0], itemTemplates[0][5] + SceneConfig.buttonOrigin[1]},
        {itemTemplates[1][4] + SceneConfig.buttonOrigin[0], itemTemplates[1][5] + SceneConfig.buttonOrigin[1]}
    };        
    
    /**
     * Set once level select returns, so the next pass of nextLevel compares the language with
     * loadedLanguage.
     */
    private boolean languageCheckPending = false; 
    
    /**
     * panelTop is the y of the music slider row; the sfx row sits panelGap lower, at 195 + 60 =
     * 255.
     */
    private int panelTop = 195;        
    private int panelGap = 60;
    
    /**
     * Hit rectangles {x, y, width, height} for the two sliders: the 25-pixel bar padded by
     * barHitPadding above and below. The x matches drawSliders only while sfxLabel is labelWidth
     * wide and bar is barWidth wide.
     */
    private int[][] sliderRects = {    		    		
    	{(320 - SceneConfig.labelWidth - SceneConfig.barWidth) / 2 + SceneConfig.labelWidth, panelTop - SceneConfig.barHitPadding, SceneConfig.barTravel, 2 * SceneConfig.barHitPadding + 25},
    	{(320 - SceneConfig.labelWidth - SceneConfig.barWidth) / 2 + SceneConfig.labelWidth, panelTop + panelGap - SceneConfig.barHitPadding, SceneConfig.barTravel, 2 * SceneConfig.barHitPadding + 25}    	    	
    };
        
    /**
     * Flag set whenever properties from options menu have been changed   
     */
    private boolean savePending = false;

    /**
     * Unlike releaseConfigImages this keeps configStart; both reset loadedLanguage.
     */
    public final static void releaseImages() {    	
		titleBanner = null;
		configTitle = null;
    	bar = null;
    	background = null;
    	tree = null;
    	footer = null;
    	optionLabel = null;
    	barArrow = null;
    	cursor = null;
    	cursorShadow = null;
        sfxLabel = null;
        // Resetting to -1 marks the localized images as not loaded for any language.
        loadedLanguage = -1;
    }        
    
    /**
     * Draws the cursor image at the item position and cursorShadow shifted by
     * SceneConfig.iconOffset.
     */
    private void drawItem(Graphics g, int itemX, int itemY) {
        g.drawImage(cursor, itemX, itemY, 20);
        g.drawImage(cursorShadow, SceneConfig.iconOffset[0] + itemX, SceneConfig.iconOffset[1] + itemY, 20);
    }
    
    /**
     * The bar image holds two 25-pixel rows: the upper row is drawn at full barWidth as the track,
     * and the lower row is drawn over it cut to the val fraction, so val 0.5 fills half of
     * barWidth. The arrow is drawn 8 pixels above the bar.
     */
    private void drawSlider(Graphics g, int x, int y, float val) {
    	g.drawImageRegion(bar, 0, 0, SceneConfig.barWidth, 25, 0, x, y, 20);
        int filled_frame_width = (int) (SceneConfig.barWidth * val);
        // The arrow follows the same fraction across barTravel, the width handleDrag normalizes
        // over, shifted by edgeMargin.
        int arrowX = (int) (SceneConfig.barTravel * val + SceneConfig.edgeMargin);
        g.drawImageRegion(bar, 0, 25, filled_frame_width, 25, 0, x, y, 20);        
        g.drawImage(barArrow, x + arrowX, y - 8, 17);        
    }

    /**
     * Unlike releaseImages, this keeps optionLabel and clears configStart.
     */
    public final static void releaseConfigImages() {
    	cursor = null;
    	cursorShadow = null;
        sfxLabel = null;
    	titleBanner = null;
		configTitle = null;
		configStart = null;
    	bar = null;
    	barArrow = null;
    	background = null;
    	tree = null;
    	footer = null;     	
        loadedLanguage = -1;
    }        
    
    /**
     * Centres the label and bar pair in the 320-pixel width; a 46-wide label and a 200-wide bar
     * give x = (320 - 46 - 200) / 2 = 37. The label image holds two 20-pixel rows: the upper one
     * labels the music slider, the lower one the sfx slider. Menu widgets are drawn last, on top.
     */
    private void drawSliders(Graphics g) {
    	drawItems(g);
    	int x = (320 - sfxLabel.getWidth() - bar.getWidth()) / 2;
    	
    	g.drawImageRegion(sfxLabel, 0, 0, 46, 20, 0, x, panelTop, 20);    	
    	g.drawImageRegion(sfxLabel, 0, 20, 46, 20, 0, x, panelTop + panelGap, 20);
    	
        drawSlider(g, sfxLabel.getWidth() + x, panelTop, sliderValues[0]);        
        drawSlider(g, sfxLabel.getWidth() + x, panelTop + panelGap, sliderValues[1]);
        GameUtils.drawWidgets(g, menuItems);
    }    

    /**
     * animTime is not reset per frame, so the wobbleOffsets thresholds are cumulative, and at most
     * one frame advances per call. When the last frame passes, selectedIndex goes to -1; while
     * selection still holds the item, the next selectItem call starts the wobble again, so it
     * repeats until the selection is reset.
     */
    private void advanceAnimation(final long _time) {            	
        animTime += _time;   
        
        if (animating) {
            if (animTime > SceneConfig.wobbleOffsets[animFrame][1]) {
                animFrame++;            
                if (animFrame == SceneConfig.wobbleOffsets.length) {
                    animating = false;
                    animFrame = 0;     
                    selectedIndex = -1;
                }
            }        
        }
    }    
    
    /**
     * Layers the background, tree and footer (anchored at y 480), then centres the title banner at
     * y 5 and the config title at y 95 with (320 - width) / 2.
     */
    private void drawHeader(Graphics g) {
    	g.drawImage(background, 0, 0, 20);        
    	g.drawImage(tree, 0, 0, 20); 
    	g.drawImage(footer, 0, 480, 36);
    	g.drawImage(titleBanner, (320 - titleBanner.getWidth()) / 2, 5, 20);
    	g.drawImage(configTitle, (320 - configTitle.getWidth()) / 2, 95, 20);
    }
            
    public final static void loadImages() {
    	try {
            // Needs GameState.instance set and language a valid index; only IOException is
            // caught.
            loadedLanguage = GameState.instance.language;
        	// Only null fields are loaded, so invalidateCache must clear the localized images
        	// before a language change shows.
        	if (configTitle == null) configTitle = Store.loadImage(configTitleNames[loadedLanguage]);
    		if (configStart == null) configStart = Store.loadImage(configStartNames[loadedLanguage]);
            if (sfxLabel == null) sfxLabel = Store.loadImage(sfxNames[loadedLanguage]);
            if (optionLabel == null) optionLabel = Store.loadImage(optionNames[loadedLanguage]);
    		// The images that are not localized come from the ImageManager or from Store, and are
    		// loaded again only after one of the release methods clears them.
    		if (cursorShadow == null) cursorShadow = ImageManager.getInstance().getImage(ImageManager.ringKey);
    		if (cursor == null) cursor = ImageManager.getInstance().getImage(ImageManager.bowknotKey);
        	if (titleBanner == null) titleBanner = ImageManager.getInstance().getImage(ImageManager.logoSantaKey);
        	if (bar == null) bar = Store.loadImage("bar");
        	if (barArrow == null) barArrow = ImageManager.getInstance().getImage(ImageManager.barIconKey);
        	if (background == null) background = Store.loadImage(backgroundKey);
        	if (tree == null) tree = ImageManager.getInstance().getImage(ImageManager.startTreeKey);
    		if (footer == null) footer = ImageManager.getInstance().getImage(ImageManager.earthFrontKey);
    	} catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
        
    /**
     * A negative selection leaves a running wobble alone, and so does reselecting the item that is
     * already wobbling.
     */
    private void selectItem(final int _selection) {              		 
        if (selectedIndex != _selection && _selection >= 0) {                 
            animTime = 0;
            selectedIndex = _selection;                
            animating = true;
            animFrame = 0;
        }        
    }


    /**
     * The wobbling item is rotated about a point 19 pixels right of where its shadow is drawn.
     */
    private void drawItems(Graphics g) {
        for (int i = 0; i < itemPositions.length; ++i) {
            if (animating && selectedIndex == i) {
            	// Rotation, antialias and filtering stay inside pushState/popState so the other item
            	// draws upright.
            	g.pushState();
            	Level.setAntiAlias(g, true);
            	Level.setFilterBitmap(g, true);
            	g.rotate(SceneConfig.wobbleOffsets[animFrame][0], itemPositions[i][0] + SceneConfig.iconOffset[0] + 19, itemPositions[i][1] + SceneConfig.iconOffset[1]);
                drawItem(g, itemPositions[i][0], itemPositions[i][1]);
                Level.setAntiAlias(g, false);
            	Level.setFilterBitmap(g, false);
                g.popState();
            } else drawItem(g, itemPositions[i][0], itemPositions[i][1]);            
        }
    }
    
    public final static void invalidateCache() {    	    
        // Only the language-dependent images are dropped. This must run before loadImages
        // overwrites loadedLanguage.
        if (loadedLanguage != GameState.instance.language) {
        	configTitle = null;
    		configStart = null;
            sfxLabel = null;
            optionLabel = null;
        }
    }
    
    /**
     * Called on enter and after returning from level select, so no selection or wobble carries
     * over.
     */
    private void resetSelection() {    	
    	selection = -1;    	
        selectedIndex = -1;
        animating = false;        	
        animFrame = 0;    
        animTime = 0;
    }
    
    /**
     * Both rectangles share x and width, so only y decides which slider moves. The slider takes
     * the first component of GameUtils.normalizedOffset for the point, and applySettings later
     * scales it by 100.
     */
    private void handleDrag(int x, int y) {
    	switch (screenState)  {    	
    		case STATE_READY:    			
    	    	for (int i = 0; i < sliderRects.length; i++) {
    	            if (GameUtils.containsRect(x,y, sliderRects[i][0],sliderRects[i][1], sliderRects[i][2],sliderRects[i][3])) {
    	                float[] off = GameUtils.normalizedOffset(x,y, sliderRects[i][0],sliderRects[i][1], sliderRects[i][2],sliderRects[i][3]);
    	                if (i == 0) sliderValues[0] = off[0];             
    	                if (i == 1) sliderValues[1] = off[0];
    	            }
    	    	}    			
    			break;
    	}
    }
    
    /**
     * Key codes are cleared in every state, not only when an action runs.
     */
    private void handleAction() {
        switch (screenState)  {
        	case STATE_READY:
        		executeAction();
                break; 
        }
        clearKeyCodes();
    }
    
    private void executeAction() {
    	switch (hitAction) {
            case 0:
                try {
                    // languageCheckPending tells nextLevel to check whether the language changed.
                    enterLevel(new LevelSelectScreen());
                    GameUtils.collectGarbage();
                    languageCheckPending = true;
                    resetSelection();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            // exitRequested is read by nextLevel once this pass finishes, and the loop then
            // breaks.
            case 1:
                exitRequested = true;
                break;			            	
    	}
    }
    
    /**
     * Both item labels go into a single SpriteGroup. Reusing itemBuffer means repeated onEnter
     * calls do not pile up groups.
     */
    private void buildMenu() {    	
    	if (itemBuffer == null) itemBuffer = new Vector();        
    	else itemBuffer.removeAllElements();

        // option labels
        SpriteGroup sgItem = new SpriteGroup();
        sgItem.addSprite(optionLabel, itemTemplates[0][0], itemTemplates[0][1], itemTemplates[0][2], itemTemplates[0][3], itemTemplates[0][4], itemTemplates[0][5], itemTemplates[0][6], 0, 10);        	
    	sgItem.addSprite(optionLabel, itemTemplates[1][0], itemTemplates[1][1], itemTemplates[1][2], itemTemplates[1][3], itemTemplates[1][4], itemTemplates[1][5], itemTemplates[1][6], 0, 10);	
        itemBuffer.add(sgItem);
    	    		
    	menuItems = itemBuffer;
    	
    }
    
    //reset the pending action
    private void clearAction() {
    	hitAction = -1;
    }
    
    /**
     * FROZEN is set before sliderValues is dropped. Every reader of sliderValues acts only in
     * READY, so none of them runs against the null array.
     */
    private void markDone() {
		screenState = STATE_FROZEN;
        sliderValues = null;
    }
    
    /**
     * Converts the fractions to whole percentages by truncation, so 0.456 becomes 45, then calls
     * GameScene.resumeMusic.
     */
    private void applySettings() {
    	switch (screenState)  {    		
    		case STATE_READY:    			
            	GameState.instance.musicVolume = (int) (sliderValues[0] * 100);
                GameState.instance.sfxVolume = (int) (sliderValues[1] * 100);
                GameScene.resumeMusic();
    			break;
    	}
    }
    
    /**
     * Called on every release, so the next loop pass applies the slider values even when no item
     * was hit.
     */
    private void requestSave() {
    	dirty = true;    	
        savePending = true;
    }

    /**
     * Returns -1 outside READY or when GameUtils.hitTestVector finds nothing.
     */
    protected final int hitTest(int x, int y) {
    	int hitIndex = -1; 
    	switch (screenState)  {
    		case STATE_READY:
    			hitIndex = GameUtils.hitTestVector(x, y, menuItems);
    			break;  	
    	}
    	return hitIndex;
    }
    
    

    protected final void setSelection(int _selection) {
        this.selection = _selection;
    }
    
    @Override
    protected final void paint(Graphics g) {    	    	
    	// While the loading ticker exists it is drawn instead; nextLevel clears it after setup.
    	if (overlayTicker != null) overlayTicker.draw(g); 
    	else {
	        // In ANIMATING and FROZEN nothing is drawn. In READY a white fill comes first, then
	        // the header, the items and the sliders.
	        switch (screenState)  {
	        	case STATE_READY:
	        		GameUtils.drawBackground(g, 255, 255, 255);
	            	drawHeader(g);
	        		drawSliders(g);
	                break;  
	        }
    	}
    }
    
    /**
     * Clears any pending language check before the first loop pass.
     */
    protected final void onEnter(Ticker overlay) {
    	buildMenu();
        languageCheckPending = false;
    	resetSelection();
    }


    /**
     * Must run before the first READY paint, because drawSliders reads sliderValues and the
     * images. A stored musicVolume of 50 becomes the fraction 0.5.
     */
    protected final void loadAssets(Ticker overlay) {    	
        loadImages();    
        sliderValues = new float[2];
        sliderValues[0] = (float) GameState.instance.musicVolume / 100;
        sliderValues[1] = (float) GameState.instance.sfxVolume / 100;    	    	
    }
    
    /**
     * Press and drag both move the slider and update the selection; only a release ends a loop
     * pass.
     */
    @Override
    protected final void onPointerPressed(int x, int y) {
        hitAction = hitTest(x,y);    		
        handleDrag(x,y);    		
        setSelection(hitAction);
    }
    
    @Override
    protected final void onPointerDragged(int x, int y) {
        hitAction = hitTest(x,y);    		
        handleDrag(x,y);    		
        setSelection(hitAction);
    }
    
    /**
     * The hitAction computed at the moment of release is the one executeAction performs.
     */
    @Override
    protected final void onPointerReleased(int x, int y) {
        hitAction = hitTest(x,y);    		
        handleDrag(x,y);    		
        requestSave();
        setSelection(hitAction);    		
        if (hitAction >= 0) dirty = true;    		
    }
    
    /**
     * The first call measures against lastTime 0, but ANIMATING discards that delta and restarts
     * the clock, so the first wobble step is not skewed.
     */
    protected final void updateTimer() {
        frameDelta = (System.currentTimeMillis() - lastTime);
        lastTime = System.currentTimeMillis();
        
        switch (screenState)  {
	        case STATE_ANIMATING:
	        	screenState = STATE_READY;
	        	lastTime = System.currentTimeMillis();
	            break;
	        case STATE_READY:
	            advanceAnimation(frameDelta);
	            break;    
        }
    }
    
    @Override
    protected final Level nextLevel() throws Exception {
    	// Set before loading so the first updateTimer switches to READY only after the assets and
    	// menu exist.
    	screenState = STATE_ANIMATING;
        loadAssets(overlayTicker);
        onEnter(overlayTicker);
    	overlayTicker = null;
        // Each outer pass handles one pointer release: poll until dirty, apply the slider values,
        // run the action, check the language, check for exit, then clear hitAction.
        tickLoop: while (true) { 
        	dirty = false;    		
            while (!dirty) {
            	updateTimer();
            	updateFrame(70);    			
            	selectItem(selection); 
            }    		            
            if (savePending) {
            	savePending = false;
            	applySettings();                
            }
            handleAction();
            
            if (languageCheckPending) {
            	languageCheckPending = false;
                // A language changed in level select needs the localized images reloaded. So the
                // state is saved, the cached images are dropped and a new OptionsScreen is
                // returned.
                if (loadedLanguage != GameState.instance.language) {
                    GameState.instance.save();                    
                    markDone();
        			invalidateCache();
        			GameUtils.collectGarbage();
        			return new OptionsScreen();
                }
    		}           
            if (exitRequested) break tickLoop;
            
            clearAction();
        }
        // Every exit apart from the language change ends here: GameState is saved, the screen is
        // frozen and null is returned.
        GameState.instance.save();
        markDone();
        GameUtils.collectGarbage();
        return null;
    }
}
