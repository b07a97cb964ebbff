/*
 * Draws a progress bar of 20 segments along the bottom quarter of the view, with a caption and a
 * percentage above it. setProgress stores a 0 to 100 value and the caption, then requests a
 * redraw. Each onDraw paints, in order: a rounded backdrop, 20 dark empty segments, an optional
 * sweep overlay, the filled segments and the two texts. onDraw then invalidates itself, so the
 * view keeps redrawing for as long as it is shown.
 */
package com.fenvolio.sharedcontrols;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class scprogress_bar extends View {
	
    private final int whiteColor = 0xFFFFFFFF;
    private final int darkColor = 0xFF444444;
    private final int borderColor = 0xCC888888;
    private final int highlightColor = whiteColor;
    private final int strokeWidth = 2;

	private RectF barRect;
	private Rect bounds;
	private Paint backgroundPaint;
	private Paint labelPaint;
	private Paint valuePaint;
	private Paint segmentPaint;
	private Paint sweepPaint;
	private Paint fillPaint;
	private float progress = 0;
	private float segmentWidth = 0;
	private String label;
	private int sweepIndex = 0;

	private boolean animating = false;

	RectF segmentRect = new RectF();
    public scprogress_bar( Context context, AttributeSet attrs) {
        super(context, attrs);
        
        //Get asset manager
		AssetManager am= getResources().getAssets(); 
		
		//Create a new face using asset manager
		Typeface face = Typeface.createFromAsset(am,"serpentinebolditalic.ttf");

        // our border paint
        backgroundPaint = new Paint();
        // The caption shown until the first setProgress call.
        label = new String("Connecting");

        backgroundPaint.setColor(borderColor);

        labelPaint = new Paint();
        labelPaint.setColor(0xCCFFFFFF);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(30);
        labelPaint.setFakeBoldText(true);
        labelPaint.setTypeface(face);
        labelPaint.setAntiAlias(true);
        
        segmentPaint = new Paint();
        segmentPaint.setColor(darkColor);
        
        sweepPaint = new Paint();
        sweepPaint.setColor(0x55FFF00F);
        
        valuePaint = new Paint();
        valuePaint.setColor(0xCCFFFFFF);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(25);
        valuePaint.setTypeface(face);
        
        fillPaint = new Paint();
        
    }
    public final void setProgress(float amount, String Lbl)
    {
    	progress  = amount;
    	label = Lbl;
    	invalidate();
    }
    /**
     * Static, so every instance shares this builder and buffer; they are only touched from onDraw.
     */
    static final StringBuilder textBuilder = new StringBuilder(100);
    final static char[] textBuffer = new char[100];
    
    @Override
    protected void onDraw(Canvas canvas)
    {
    	int width = getWidth();
    	int height = getHeight();
    	bounds = new Rect(0, 0, width, height);
    	barRect = new RectF(bounds);
    	// The backdrop starts just above the bottom quarter; for a height of 200 its top is at 200
    	// - 2 - 50 = 148.
    	barRect.top = bounds.bottom-strokeWidth -(bounds.bottom/4);
    	
    	// 20 segments with 2-pixel gaps starting at x = 7; for width 252 each segment is (252 -
    	// 52) / 20 = 10 pixels, and the last one ends at 7 + 200 + 38 = 245.
    	segmentWidth = ((bounds.right - 12 - 40) / 20.0f);
    	
    	// The gradient depends on the current width, so it is rebuilt on every draw.
    	Shader myShader = new RadialGradient(barRect.left, barRect.bottom + 10, barRect.right, 0xBBFFF00F, 0xFF00FF00, Shader.TileMode.CLAMP);
    	fillPaint.setShader(myShader);


    	float fo = 1;
    	// Corner radii of 1 horizontally and 5 vertically.
    	canvas.drawRoundRect(barRect, fo, 5, backgroundPaint);
    	
    	segmentRect.left = 7;
    	segmentRect.top = bounds.bottom -(bounds.bottom/4);
    	segmentRect.right = segmentRect.left + segmentWidth;
    	segmentRect.bottom = bounds.bottom -strokeWidth;

    	for (int i = 0; i < 20; i++)
    	{
        	canvas.drawRect(segmentRect, segmentPaint);

    		segmentRect.left = segmentRect.right + 2;
        	segmentRect.right = segmentRect.left + segmentWidth;
    	}
    	// The rectangle goes back to the first segment before each layer, because the loop above
    	// left it past the last one.
    	segmentRect.left = 7;
    	segmentRect.top = bounds.bottom -(bounds.bottom/4);
    	segmentRect.right = segmentRect.left + segmentWidth;
    	segmentRect.bottom = bounds.bottom -strokeWidth;

    	if (animating){
    		for (int i = 0; i < sweepIndex; i++)
        	{
            	canvas.drawRect(segmentRect, sweepPaint);

        		segmentRect.left = segmentRect.right + 2;
            	segmentRect.right = segmentRect.left + segmentWidth;
        	}
    		sweepIndex++;
    		// sweepIndex runs from 0 to 20, so one sweep cycle takes 21 frames, the last one
    		// lighting all 20 segments.
    		if (sweepIndex >= 21){
    			sweepIndex = 0;
    		}
    	}
    	segmentRect.left = 7;
    	segmentRect.top = bounds.bottom -(bounds.bottom/4);
    	segmentRect.right = segmentRect.left + segmentWidth;
    	segmentRect.bottom = bounds.bottom -strokeWidth;

    	// The cast applies before the division, so each segment stands for 5 percent: 47.5 becomes
    	// 47, which lights 9 segments. Values of 100 and above are capped at the full 20, and a
    	// negative value lights none.
    	int var = (int) progress / 5;
    	if (var > 20) var = 20;
    	for (int i = 0; i < var; i++)
    	{
        	canvas.drawRect(segmentRect, fillPaint);

    		segmentRect.left = segmentRect.right + 2;
        	segmentRect.right = segmentRect.left + segmentWidth;
    	}

    	
    	textBuilder.setLength(0);
    	// The text is the float's string form plus a percent sign, for example 47.5% or 100.0%,
    	// which stays far below the 100-char buffer.
    	textBuilder.append(progress +"%");

        // no string builder alloc is done here
        textBuilder.getChars(0, textBuilder.length(), textBuffer, 0);
    	
    	canvas.drawText(label, bounds.right /2  , bounds.bottom / 4 , labelPaint);
    	// The value is drawn from the shared char buffer up to the builder's length, centred at
    	// half the height below the caption.
    	canvas.drawText(textBuffer, 0, textBuilder.length(), bounds.right /2  , bounds.bottom *0.5f , valuePaint);
    	
    	// Requesting another draw from inside onDraw keeps frames coming, which is what moves the
    	// sweep forward.
    	invalidate();
    	
    }

}
