/*
 * Picks axis tick bounds, major and minor step sizes and a printf-style label format for a value
 * range, and formats single tick values for display. create works everything out from min and max
 * and passes it to the private constructor, which uses "%5.0f" when the format is null.
 * formatValue is static and takes any format, so callers can use the one create chose or their
 * own.
 */
package com.sylano.gauges;

public final class AxisScale {
		public String format;
		public float rangeMin, rangeMax, tickMin,tickMax, majorStep, minorStep;

		private AxisScale(){ this(0,0,0,0,0,0,null); }
			
	     private AxisScale(float min, float max, float tMin, float tMax, float majorStep, float minorStep, String tickFormatString) {
	    	 if(tickFormatString==null){ tickFormatString="%5.0f"; }
	    	 
				this.rangeMin=min; this.rangeMax=max;
				this.majorStep=majorStep;
				this.minorStep=minorStep;
				this.format=tickFormatString;
				this.tickMin=tMin; this.tickMax=tMax;
	     }
	     
	     // Picks tick bounds, major/minor steps and a label format for the given range.
	     public static AxisScale create(float min, float max) {
	    	 float span=max-min;
	    	 float major,minor,tickMin,tickMax;
	    	 // A span above 20 is divided by ten until it drops below 20, and the number of
	    	 // divisions sets a power-of-ten major step. A span of 20 or less uses tenths and
	    	 // hundredths of the span instead.
	    	 if(!(span<=20)){  
	    		 int i=0;
	    		 while(span >= 20.0f) { i++;  span/=10.0f;    } 
		    	   major=(float)Math.pow(10,i); minor=major*0.1f; 
		    	   // A nonzero min is lowered to a multiple of major below it, e.g. min -150, major 100
		    	   // gives -200 and min 150 gives 100.
		    	   if(min==0){ tickMin=min; } else { int steps=(int)(min/major); tickMin=((min%major!=0 && min<0)?(steps-1):steps)*major; }
		    	   // max is raised to the next multiple of major, e.g. 0..350 gives i=2, major=100, minor=10,
		    	   // tickMax 400.
		    	   if(max%major==0){ tickMax=max; } else { int steps=(int)(max/major); tickMax=((max%major!=0)?(steps+1):steps)*major; }
	    	 } else {
	    		 // For example, 0..10 gives major 1, minor 0.1 and ticks exactly at 0 and 10.
	    		 major=0.1f*span; minor=0.01f*span; tickMin=min; tickMax=max;
	    	 }
	  
	    	 String format="%5.0f";
	    	 // Finer steps get more decimals. A major step above 10 and below 1000 keeps "%5.0f",
	    	 // so 0..350 (major 100) prints whole numbers.
	    	 if(major<0.5){ format="%3.2f"; }
	    	 else if (major<1.0f){ format="%4.1f"; }
	    	 else if (major>=1.0f){ 
	    		 if(major<=10){ format="%3.1f"; } 
	    		 else if (major>=1000.0f){ format="%5.1f"; }
	    	 }
			return new AxisScale(min, max, tickMin, tickMax, major, minor, format);
	    	 
	     }
	     
		public static String formatValue(float val, String format) {
			String text="";
				try {
					float magnitude=Math.abs(val);
					// A magnitude of 1000 or more is shown in thousands with one decimal and a k
					// suffix, whatever format was passed: 2500 gives "2.5k", and 3000 gives "3.0",
					// which is cut to "3k".
					if(magnitude>=1000){ val/=1000.0f; format="%5.1f"; }
					text=String.format(format, Float.valueOf(val));
					// Trimming drops the padding that width specifiers such as %5 add.
					text=text.trim();
					if(text.endsWith(".0")){ text=text.replace(".0", ""); }					
					if(magnitude>=1000) {
						text=text+"k";
					}

				} catch (Exception e) {
				}
			
			return text;
		}
		
		@Override
		public String toString(){
			String text="(";
			text+=String.format("%10s", Float.valueOf(tickMin));
			text+=", ";
			text+=String.format("%10s", Float.valueOf(tickMax)); 
			text+=")       ";
			text+="L:";
			text+=String.format("%10s", majorStep+"");
			text+="      ";
			text+="S:";
			text+=String.format("%10s", minorStep+"");

			return text;
		}
		
}
