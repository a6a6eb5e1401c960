package render;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

// SurfaceView: allows us to have a dedicated drawing surface within the View hierarchy
public final class GameView extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;

    private Graphics painter;
    private boolean ready;
    
    GameView(Context context) {
        super(context);
        this.holder = this.getHolder();

        holder.addCallback(this);
        
        setFocusable(true);
        setFocusableInTouchMode(true);
        
        painter = new Graphics();
    }
    
    
    /**
     * Overlays are painted first, the deepest first, so each level draws on top of its overlay.
     */
    private void paintLevel(Graphics g, Level level) {
    	if (level.overlay != null)
			paintLevel(g, level.overlay);
		level.paint(g);
    }
 
    
   /**
     * Maps the supported Android key codes to the game's key codes;
     * any other key maps to 0.
     */
    public final int mapKeyCode(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_STAR:
                return KeyEvent.KEYCODE_STAR;
            case KeyEvent.KEYCODE_POUND:
                return KeyEvent.KEYCODE_POUND;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return KeyEvent.KEYCODE_DPAD_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return KeyEvent.KEYCODE_DPAD_RIGHT;
            case KeyEvent.KEYCODE_DPAD_UP:
                return KeyEvent.KEYCODE_DPAD_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return KeyEvent.KEYCODE_DPAD_DOWN;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return KeyEvent.KEYCODE_DPAD_CENTER;
            case KeyEvent.KEYCODE_BACK:
                return KeyEvent.KEYCODE_BACK;
            case KeyEvent.KEYCODE_MENU:
            	return KeyEvent.KEYCODE_MENU;
        }
        return 0;
    }
    
    public final void render() {
    	
    	try {
	        
	    	// Sleeping here throttles the caller while the surface is gone, instead of spinning.
	    	if (!ready) {
	    		Log.d("GameCanvas", "surface not ready!");
	    		Thread.sleep(100);
	    	}	
	    	else {
	    		Canvas canvas = holder.lockCanvas();	
	    		try {
		        painter.begin(canvas);
		        
		        // Layer -1, which Progress sets, skips the black clear.
		        if ( Level.current.layer != -1 ) {
			        painter.clipTo(0, 0, Level.width, Level.height);
			        painter.setColor(0xFF000000);
			        painter.fillRect(0, 0, Level.width, Level.height);
		        }
			        
		        painter.setFont(Level.font);
		        
		        if ( Level.current.overlay != null )
			        paintLevel(painter, Level.current.overlay); 
			        
		        Level.current.paint(painter);
	    		} finally {
		        // Given back even when a paint throws, or the surface stays locked.
		        holder.unlockCanvasAndPost(canvas);
	    		}
	    	}//end if
	        
    	}catch(Exception e) {
    		Log.e("GameCanvas", "render failed", e);
    	}
    }
    
    /**
     * The core graphics engine relies on this method to know if the surface is ready
     * to initiate a rendering.
     * 
     * @return true if surface is ready for rendering
     */
    public final boolean isReady() {
    	return ready;
    }
    
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
    	Log.d("onKeyDown()","KeyEvent info: " + event.toString());
    	int mappedKeyCode = 0;
    	
    	try {
    		mappedKeyCode = this.mapKeyCode(keyCode);
    	}catch(Exception e) {
    	}
    	
    	// keyCode receives the raw key code and mappedKeyCode the mapped one, which is 0 for keys
    	// not in the table.
    	Level.current.setKeyCodes(keyCode, mappedKeyCode);
    	// Consuming BACK and MENU keeps the system from finishing the activity or opening its
    	// menu.
    	return (keyCode == KeyEvent.KEYCODE_BACK || keyCode==KeyEvent.KEYCODE_MENU);
    }
    
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
    	Log.d("onKeyUp()","KeyEvent info: " + event.toString());
    	return (keyCode == KeyEvent.KEYCODE_BACK || keyCode==KeyEvent.KEYCODE_MENU);
    }
    
    
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
    	// getAction also carries pointer-index bits, so secondary-pointer actions fall to the
    	// default case and are not handled.
    	int action = event.getAction();
    	int x= (int)event.getX();
	    int y = (int)event.getY();
	    
	    switch(action) {
	    
	    	case MotionEvent.ACTION_DOWN:
	    		Level.current.onPointerPressed(x,y);
	    		break;
	    	case MotionEvent.ACTION_MOVE:
	    		Level.current.onPointerDragged(x, y);	
	    		break;
	    	case MotionEvent.ACTION_UP:
	    		Level.current.onPointerReleased(x,y); 
	 
	    		break;
	    	default:
	    		return false;
	    }
	    return true;
	}//end handler

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Set at once so Level.run can see a non-zero width. resize() also queues the change for
		// onResized on the game thread.
		Level.width = width;
		Level.height = height;
		Level.current.resize(width, height);
			
		Log.d("GameCanvas", "surfaceChanged()");
	}
	
	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		
		// render() and Level.run poll this flag, which only the surface lifecycle changes.
		ready = true;
		Log.d("GameCanvas", "surfaceCreated()");
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		
		ready = false;
		Log.d("GameCanvas", "surfaceDestroyed()");
	}

}//end class
