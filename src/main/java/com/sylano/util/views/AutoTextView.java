package com.sylano.util.views;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size until the text fits the view width. It refits when the
 * view is resized and when fill-space is turned on.
 */
public class AutoTextView extends TextView {
	boolean fillSpace = false;
	float maxSize = 100f;
	float minSize = 10f;
	float originalSize = 0f;
	boolean handleDanglies = true;
	protected TextWatcher textWatcher = new AutoTextWatcher(this);

	public AutoTextView(Context context) {
		super(context);
		init() ;
	}

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AutoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

/**
 * Starts at maxSize, capped by the view height, then multiplies by 0.9 until the text is narrower
 * than the view. It stops at minSize if the next step would go below it. Example: height 60 with
 * danglies on and max 100 starts at 40, then tries 36, then 32.4 pixels.
 */
final float fitText(float maxSize,float minSize, String text) {
    TextPaint textPaint = this.getPaint();
    int targetWidth = this.getWidth();
    int targetHeight = this.getHeight();
    float threshold = 0.9F; // Shrink factor per step

    float newSize = maxSize;
    if(handleDanglies){
    	// leave room below the baseline for descenders
    	newSize = Math.min(newSize, (int) ((float) targetHeight / 1.5F));
    } else{
    	newSize = Math.min(newSize, targetHeight);
    }
     
         
    // Create the temporary paint instance using the current paint properties
    Paint tempPaint = new Paint(textPaint);
    // Set the test text size
    tempPaint.setTextSize(newSize);
    
    boolean loopAlways = true;
    
    while(loopAlways) {      
    
	    // At width 0, before layout, every text counts as too wide, even empty text, so the result
	    // is minSize.
	    boolean composite = tempPaint.measureText(text) >= targetWidth; 
	    if (composite) {
	    	float size = tempPaint.getTextSize() * threshold;
	    	if(size < minSize) {
	    		tempPaint.setTextSize(minSize);
	    		break;
	    	}
	        tempPaint.setTextSize(size);
	    } else {
	    	break;
	    }
    }
    newSize = tempPaint.getTextSize();
    
    
    return newSize;
}

	/**
	 * Registers textWatcher and then fits the initial text straight away.
	 */
	private void init() {
		this.addTextChangedListener(textWatcher);
		setFillSpace(true);
	}
	
	/**
	 * Refits for the new dimensions; fitText returns pixels, so COMPLEX_UNIT_PX is used.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
	    super.onSizeChanged(w, h, oldw, oldh);
	    float myTextSize = fitText(maxSize, minSize, getText().toString());
	    setTextSize(TypedValue.COMPLEX_UNIT_PX, myTextSize);
	}
	
	
	/**
	 * Sets the fillSpace state.
	 * @param state the fillSpace state to set
	 */
	public synchronized void setFillSpace(boolean state) {
		// originalSize takes the size in effect before any fit done here.
		this.fillSpace = state;
		 originalSize = this.getTextSize();
		if(state) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, fitText(maxSize, minSize, getText().toString()));
		}
	} 
	
	public synchronized void setHandleDanglies(boolean state) {
		// Only later fits use the new setting; the current size stays as it is.
		handleDanglies = state;
	}
	
	/**
	 * Sets the text size bounds.
	 * @param min the minimum size to set
	 * @param max the maximum size
	 */
	public synchronized void setMinMax(float min, float max) {
		// New bounds apply from the next fit; nothing is refitted here.
		minSize = min;
		maxSize = max;
	}
}
