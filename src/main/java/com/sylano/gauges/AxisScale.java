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
	    	 float rs=max-min;
	    	 float m,n,tmi,tma;
	    	 if(!(rs<=20)){  
	    		 int i=0;
	    		 while(rs >= 20.0f) { i++;  rs/=10.0f;    } 
		    	   m=(float)Math.pow(10,i); n=m*0.1f; 
		    	   // A nonzero min is lowered to a multiple of m below it, e.g. min -150, m 100
		    	   // gives -200 and min 150 gives 100.
		    	   if(min==0){ tmi=min; } else { int o=(int)(min/m); tmi=((min%m!=0 && min<0)?(o-1):o)*m; }
		    	   // max is raised to the next multiple of m, e.g. 0..350 gives i=2, m=100, n=10,
		    	   // tickMax 400.
		    	   if(max%m==0){ tma=max; } else { int e=(int)(max/m); tma=((max%m!=0)?(e+1):e)*m; }
	    	 } else {
	    		 // Ranges up to 20 keep their bounds; major step is a tenth, minor a hundredth,
	    		 // e.g. 10 gives 1 and 0.1.
	    		 m=0.1f*rs; n=0.01f*rs; tmi=min; tma=max;
	    	 }
	  
	    	 String format="%5.0f";
	    	 if(m<0.5){ format="%3.2f"; }
	    	 else if (m<1.0f){ format="%4.1f"; }
	    	 else if (m>=1.0f){ 
	    		 if(m<=10){ format="%3.1f"; } 
	    		 else if (m>=1000.0f){ format="%5.1f"; }
	    	 }
			return new AxisScale(min, max, tmi, tma, m, n, format);
	    	 
	     }
	     
		public static String formatValue(float val, String format) {
			String rv="";
				try {
					float rA=Math.abs(val);
					// Magnitudes of 1000 or more are shown in thousands, e.g. 2500 gives "2.5k"
					// and 2000 gives "2k".
					if(rA>=1000){ val/=1000.0f; format="%5.1f"; }
					rv=String.format(format, Float.valueOf(val));
					rv=rv.trim();
					if(rv.endsWith(".0")){ rv=rv.replace(".0", ""); }					
					if(rA>=1000) {
						rv=rv+"k";
					}

				} catch (Exception e) {
					String m="Exception applying Format : "+format+" to "+val;
				}
			
			return rv;
		}
		
		@Override
		public String toString(){
			String r="(";
			r+=String.format("%10s", Float.valueOf(tickMin));
			r+=", ";
			r+=String.format("%10s", Float.valueOf(tickMax)); 
			r+=")       ";
			r+="L:";
			r+=String.format("%10s", majorStep+"");
			r+="      ";
			r+="S:";
			r+=String.format("%10s", minorStep+"");

			return r;
		}
		
}
