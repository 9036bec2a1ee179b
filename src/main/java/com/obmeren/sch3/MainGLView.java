/*
 * Full-screen GL view that owns the renderer and reports touches to native code as a type code
 * plus a position, always under pointer ID 1.
 */
package com.obmeren.sch3;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

class MainGLView extends GLSurfaceView {
	
	/**
	 * Created with the view and handed to setRenderer in the constructor; MainActivity and
	 * loadTexture reach the renderer through this field.
	 */
	protected DRenderer renderer = new DRenderer();
	
	private native static void a(int type, int pointer, float x, float y);
	
	private static final int pointer = 1;
	
	public MainGLView(Context context) {
		super(context);
		
		setRenderer(this.renderer);
	}
	
	private static void sendTouch(int type, int pointer, float x, float y) { a(type, pointer, x, y); }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    switch (event.getActionMasked()) {
	        case MotionEvent.ACTION_DOWN:
	        case MotionEvent.ACTION_POINTER_DOWN:
	            sendTouch(0, pointer, event.getX(), event.getY());
	            break;
	            
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_POINTER_UP:
	            sendTouch(2, pointer, event.getX(), event.getY());
	            break;
	            
	        case MotionEvent.ACTION_MOVE:
	            sendTouch(1, pointer, event.getX(), event.getY());
	            break;
	            
	        default:
	            sendTouch(3, pointer, event.getX(), event.getY());
	            break;
	    }
	    
	    return true;
	}
}
