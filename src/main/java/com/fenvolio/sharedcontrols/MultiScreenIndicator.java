/*
 * Draws a horizontal row of circular dots, one per screen, with the current screen's dot in white
 * and the rest in gray. The owner sets the count and the current index; each onDraw recomputes the
 * dot radius from the view's size.
 */
package com.fenvolio.sharedcontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MultiScreenIndicator extends View {
	int currentScreen;
	int screenCount;
	float radius = 0;
	float height = 0;
	float width = 0;
	Paint paint = null;
	public MultiScreenIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		width = getWidth();
		height = getHeight();
		if (( width == 0 ) || (height ==0)) return;
		int screenCount = this.screenCount;
		float lRadius =0.0f;
		
		// shrink the radius until all dots fit along the long side
		float sh = Math.min(width, height);
		float lg = Math.max(width, height);
		boolean lStretch = true;
		while (lStretch){
			lRadius = sh /2;
			if ( (lRadius * (float)screenCount *2.0f) < lg){
				lStretch = false;
			}
			else{
				sh -=10;
			}
		}
		radius = lRadius;
		if (paint == null){
			paint = new Paint();
			paint.setAntiAlias(true);	
		}
		paint.setColor(Color.GRAY);		
		// The screenCount/2 term uses integer division, so with 5 dots the row starts two
		// diameters left of centre.
		float x = (width / 2) - ((radius*2.0f) * (screenCount/2));
		float y =(height/2);
		for (int i = 0; i < screenCount; i++){
			if ( i == currentScreen){
				paint.setColor(Color.WHITE);	
				
				canvas.drawCircle(x+(radius*2.0f *i), y, radius, paint);
				paint.setColor(Color.GRAY);		
			}
			else{
				canvas.drawCircle(x+(radius*2.0f *i), y, radius, paint);
			}
			// The 5-pixel gap builds up across the loop, so dot i sits 5*i pixels right of a
			// tightly packed position.
			x+=5.0f;
		}				
		
	}	
	public void setCurrentScreen(int number){
		currentScreen = number;
		invalidate();
	}	
	/**
	 * Nothing is redrawn here, so a new count shows only at the next draw, for example after
	 * setCurrentScreen.
	 */
	public void setNumberOfScreens(int number){
		screenCount = number;
	}
}
