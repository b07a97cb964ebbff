/*
 * Holds the display limits of a reading: integer bounds, warning and alarm thresholds, a title,
 * float min and max, a format string, a unit, and an offset and factor. The float constructor
 * truncates each limit to int. The no-argument constructor sets every limit to Integer.MIN_VALUE,
 * with "%5.2f" as the format. Parceling writes all thirteen fields in one fixed order that the
 * Parcel constructor reads back.
 */
package com.sylano.services.avi;

import android.os.Parcel;
import android.os.Parcelable;

public class SCDAQLimit implements Parcelable
{
  public static final Parcelable.Creator CREATOR = new LimitCreator();
  
  private int lowerBound;
  
  private int upperBound;
  
  private final int warnLow;
  
  private final int warnHigh;
  
  private final int alarmLow;
  
  private final int alarmHigh;
  
  private final String title;
  
  private float min;
  
  private float max;
  
  private String format;
  
  private String unit;
  
  private float offset;
  
  private float factor;
  
  public SCDAQLimit(float lowerBound, float upperBound, float warnLow, float warnHigh, float alarmLow, float alarmHigh, String title)
  {
    // Casting truncates toward zero: 99.9 becomes 99 and -0.5 becomes 0. This constructor leaves
    // min, max, offset and factor at 0, and format and unit null.
    this.lowerBound = ((int)lowerBound);
    this.upperBound = ((int)upperBound);
    
    this.warnLow = ((int)warnLow);
    this.warnHigh = ((int)warnHigh);
    
    this.alarmLow = ((int)alarmLow);
    this.alarmHigh = ((int)alarmHigh);
    
    this.title = title;
  }
  
  public SCDAQLimit()
  {
    this.lowerBound = Integer.MIN_VALUE;
    this.upperBound = Integer.MIN_VALUE;
    this.warnLow = Integer.MIN_VALUE;
    this.warnHigh = Integer.MIN_VALUE;
    this.alarmLow = Integer.MIN_VALUE;
    this.alarmHigh = Integer.MIN_VALUE;
    this.title = "";
    // offset and factor are left at 0 here.
    this.min = 0.0F;
    this.max = 0.0F;
    this.format = "%5.2f";
    this.unit = "";
  }
  
  public final float getMin()
  {
    return this.min;
  }
  
  public final void setOffset(float offset)
  {
    this.offset = offset;
  }
  
  public final void setFormat(String format)
  {
    // Null becomes an empty string, so setFormat(null) does not bring back "%5.2f". setUnit treats
    // null the same way.
    this.format = (format == null ? "" : format);
  }
  
  public final float getMax()
  {
    return this.max;
  }
  
  public final void setFactor(float factor)
  {
    this.factor = factor;
  }
  
  public final float getFactor()
  {
    return this.factor;
  }
  
  public final float getOffset()
  {
    return this.offset;
  }
  
  public final void setUnit(String unit)
  {
    this.unit = (unit == null ? "" : unit);
  }
  
  public final String getFormat()
  {
    return this.format;
  }
  
  public final void setMin(float min)
  {
    this.min = min;
  }
  
  public final String getUnit()
  {
    return this.unit;
  }
  
  public final void setMax(float max)
  {
    this.max = max;
  }
  
  public final int getLowerBound()
  {
    return this.lowerBound;
  }
  
  public final int getUpperBound()
  {
    return this.upperBound;
  }
  
  @Override
  public int describeContents()
  {
    return 0;
  }
  
  @Override
  public void writeToParcel(Parcel out, int flags) {
		// This order must match the Parcel constructor field for field; changing one requires
		// changing the other.
		out.writeInt(lowerBound);
		out.writeInt(upperBound);
		out.writeInt(warnLow);
		out.writeInt(warnHigh);
		out.writeInt(alarmLow);
		out.writeInt(alarmHigh);
		out.writeString(title);
		out.writeFloat(min);
		out.writeFloat(max);
		out.writeString(format);
		out.writeString(unit);
		out.writeFloat(offset);
		out.writeFloat(factor);
	}

	private SCDAQLimit(Parcel in) { 
		lowerBound = in.readInt();
		upperBound = in.readInt();
		warnLow = in.readInt();
		warnHigh = in.readInt();
		alarmLow = in.readInt();
		alarmHigh = in.readInt();
		title = in.readString();
		min = in.readFloat();
		max = in.readFloat();
		format = in.readString();
		unit = in.readString();
		offset = in.readFloat();
		factor = in.readFloat();
	}

	/**
	 * Lets code in the package reach the private Parcel constructor. The byte is ignored.
	 */
	SCDAQLimit(Parcel in, byte unused) {
		this(in);
	}
}
