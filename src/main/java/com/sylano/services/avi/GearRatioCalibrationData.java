/*
 * Keeps an ascending list of gear ratios, stored as Float objects in an untyped list, together
 * with a count and a tolerance. findOrAddRatio places a ratio in the list and inserts it only when
 * it is more than 15% away from the neighbour it is compared with; it returns a 1-based position.
 * findRatioIndex looks a ratio up within 3% and returns its 1-based position or -1. writeToParcel
 * and the Parcel constructor move the list, count and tolerance in one fixed order.
 */
package com.sylano.services.avi;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class GearRatioCalibrationData implements Parcelable, Serializable {
  ArrayList ratios = new ArrayList();
  
  private int count = 5;
  
  private float tolerance = .15F;
 
  public GearRatioCalibrationData() {}
  
  public static double percentage(double value, double total)
  {
    // Gives the value as a percentage of the total: 30 out of 120 gives 25. A total of zero
    // follows double arithmetic and gives infinity or NaN.
    return value / total * 100.0D;
  }
  
  public final int getCount()
  {
    return this.count;
  }
  
  @Override
  public int describeContents()
  {
    return 0;
  }
  
  public final int findOrAddRatio(double ratio)
  {
	try {
    int retval = 0;    	
	  int size = this.ratios.size();
	  if(size == 0) {
		  ratios.add(new Float(ratio));
		  retval = 1;
		  return retval;
	  }
	  // A ratio above the current last entry is appended only when it is more than 15% above it.
	  // The last position is returned either way: with last 2.0, 2.2 (0.2 < 0.3) is not added, but
	  // 2.5 is.
	  if(ratio > (Float) ratios.get(size - 1)) { // new largest ratio
		  if (Math.abs((Float)ratios.get(size - 1) - ratio) > (Float) ratios.get(size - 1) * 0.15D) {
		    ratios.add(new Float((float) ratio));    	  
		  }
		  retval = ratios.size();
		  return retval;
	  } else {
	    for (int i = 0; i < size; i++ ) {
		    float baseRatio = (Float)ratios.get(i);
		
		    // Within 15% of this entry, its position is returned and nothing is added.
		    if (Math.abs(baseRatio - ratio) < baseRatio * 0.15D) {
		      retval = i + 1;
	  	      break;
		    }
		    if (ratio > baseRatio) {
		      if (ratio < (Float) ratios.get(i + 1)) {
			  // Between entries i and i+1, the ratio is inserted after i only when it is more than
			  // 15% below entry i+1. Position i+2 is returned either way.
			  if (Math.abs((Float)ratios.get(i + 1) - ratio) > (Float)ratios.get(i + 1) * 0.15D) {
			    ratios.add(i + 1, new Float((float) ratio));
		      }
		      retval = i + 2;
	  	      break;
		    }
		  } else if (baseRatio > ratio) {
			  // A ratio smaller than entry i, and not within 15% of it, is inserted before it and
			  // takes position i+1.
			  ratios.add(i, new Float((float) ratio));
			  retval = (i + 1);
	  		  break;
		  }
	  }
	  }
	  return retval;
	} catch (NoSuchElementException ex) {
		return 0;
	}
  }
  
  public final void setCount(int count)
  {
    this.count = count;
  }
 
  public final void setRatios(ArrayList ratios)
  {
    this.ratios = ratios;
  }

  public final int findRatioIndex(double ratio)
  {
    // Counts from 1. When nothing matches, the loop ends with i equal to size+1, which maps to -1.
    // With [1.0, 2.0] and 2.05, 0.05 < 0.06 gives 2.
    int i = 1;
    Iterator iterator = this.ratios.iterator();
    while (iterator.hasNext()) {    
    	final Float value = (Float)iterator.next(); 
      if (Math.abs(value - ratio) < value * 0.03D) {
        break;
      }
      i++;
    }
    if (i != this.ratios.size() + 1) {
    	return i;
    }
    return -1;
  }
  
  public final ArrayList getRatios()
  {    
    return this.ratios;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
		out.writeList(ratios);
		out.writeInt(count);
		out.writeFloat(tolerance);
	}

  public static final Parcelable.Creator CREATOR = new GearRatioCalibrationDataCreator();

	/**
	 * Reads the fields in exactly the order writeToParcel writes them.
	 */
	private GearRatioCalibrationData(Parcel in) { 
		ClassLoader c = getClass().getClassLoader();
		in.readList(ratios, c);
		count = in.readInt();
		tolerance = in.readFloat();
	}

	/**
	 * Lets code in the package reach the private Parcel constructor. The byte is ignored.
	 */
	GearRatioCalibrationData(Parcel in, byte unused) {
		this(in);
	}

}
