/*
 * Turns raw samples into a smoothed trace. Each sample is scaled to 0..1 against start and end and
 * pushed onto the front of a short window. Once the window holds nine entries, their mean becomes
 * a new point at x 0. Older points are moved right by the x distance the window's middle entry has
 * advanced and are dropped once they pass windowWidth.
 */
package com.sylano.gauges;

import android.graphics.Color;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public final class SignalSmoother {
	public String label;
	/**
	 * Points are held as PointF, oldest first, with x growing with age.
	 */
	Queue points = new LinkedList();

	private float startValue = 0, endValue = 0, span = 0;
	private int sampleThreshold = 50, windowWidth = 20000, lastX = 0, color = Color.BLUE;
	
	private ArrayList window = new ArrayList();
	
	private int sampleCount=0;

	public SignalSmoother(String label, float start, float end) {
		this.label = label;
		this.startValue = start;
		this.endValue = end;
	}

	private void shiftPoints(int xOffset) {
		// update points
		for (Iterator i = points.iterator(); i.hasNext();) {
			PointF point = (PointF) i.next();
			point.x += xOffset;
		}
			
		// drop points that moved past the window; an empty queue ends the loop
		try {
			while((int)((PointF)points.peek()).x>windowWidth){
				points.poll();
			}
		} catch (NullPointerException e) {
		}
	}

	public int getWindowWidth() {
		return windowWidth;
	}

	public int getColor() {
		return color;
	}

	public void addSample(double sample, int x) {
		span = endValue - startValue;
		// For example, start 0 and end 100 turn sample 75 into 0.75. Results outside [0, 1) are
		// dropped.
		float y = (float) ((sample - startValue) / span);
		
		if(y<0 || y>=1.0f){ return; }
			
		// puts new point to top and shifts existing points down one index
		if (window.size() <10  )
			window.add(0, new PointF(x, y));
		if (window.size() == 9 ) {
			float avg=0.0f;
			avg+=((PointF) window.get(5)).y;
			avg+=((PointF) window.get(6)).y;
			avg+=((PointF) window.get(7)).y;
			avg+=((PointF) window.get(8)).y;
			avg+=((PointF) window.get(0)).y;
			avg+=((PointF) window.get(1)).y;
			avg+=((PointF) window.get(2)).y;
			avg+=((PointF) window.get(3)).y;
			avg+=((PointF) window.get(4)).y;


			avg/=9.0f;
			((PointF) window.get(4)).y=avg;
			// The first average uses its own x as the reference, so its shift is zero.
			if(lastX==0){ lastX=(int) ((PointF) window.get(4)).x; }
			int offsetX= (int) ((PointF) window.get(4)).x - lastX;
			PointF avgPoint=new PointF(0.0f, avg);
			shiftPoints(offsetX);
			points.add(avgPoint);
			
			lastX=(int) ((PointF) window.get(4)).x;
			// Dropping the oldest entry brings the window back to eight, so from the ninth sample
			// on, each sample yields one averaged point.
			window.remove(8);
		}

	}

	public void setColor(int newColor) {
		color = newColor;
	}

}
