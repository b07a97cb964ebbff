/*
 * Holds a set of user settings: two flags, two values, two indices, two direction/threshold pairs,
 * a label, and the gear calibration data. The isBeyondThreshold methods compare a reading against
 * a threshold in the direction its reverse flag selects. Parceling writes and reads the fields in
 * one shared order, with the calibration carried as a nested value.
 */
package com.sylano.services.avi;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Preferences implements Parcelable, Serializable 
{
  Boolean flagA = true;
  
  Boolean flagB = false;
  
  int valueA = 100;
  
  int valueB = 100;
  
  int indexA = -1;
  
  int indexB = -1;
  
  String label;
  
  Boolean reverseA = true;
  
  Boolean reverseB = false;
  
  /**
   * Both thresholds start at -1. With the default directions, A is passed by readings below -1
   * (reverseA true) and B by readings above -1 (reverseB false).
   */
  double thresholdA = -1.0D;
  
  double thresholdB = -1.0D;
  
  GearRatioCalibrationData calibration;
  
  public Preferences()
  {
    // A new instance always carries an empty calibration, so getCalibration returns null only
    // after setCalibration(null).
    this.calibration = new GearRatioCalibrationData();
  }
  
  public final Boolean getFlagB()
  {
    return this.flagB;
  }
  
  public final void setValueA(int value)
  {
    // Zero is replaced by 5. Every other value, negative ones included, is stored as given.
    // setValueB applies the same rule.
    if (value == 0) {
      value = 5;
    }
    this.valueA = value;
  }
  
  public final void setCalibration(GearRatioCalibrationData calibration)
  {
    this.calibration = calibration;
  }
  
  public final void setFlagB(Boolean flagB)
  {
    this.flagB = flagB;
  }
  
  public final boolean isBeyondThresholdA(double value)
  {
    // With reverseA true, a value is beyond when it is below thresholdA; otherwise when it is
    // above. A value equal to the threshold is never beyond. Unboxing a null reverseA throws
    // NullPointerException.
    return ((this.reverseA.booleanValue()) && (value < this.thresholdA)) || ((!this.reverseA.booleanValue()) && (value > this.thresholdA));
  }
  
  public final int getValueA()
  {
    return this.valueA;
  }
  
  public final void setValueB(int value)
  {
    if (value == 0) {
      value = 5;
    }
    this.valueB = value;
  }
  
  public final void setReverseA(Boolean reverseA)
  {
    this.reverseA = reverseA;
  }
  
  public final boolean isBeyondThresholdB(double value)
  {
    return ((this.reverseB.booleanValue()) && (value < this.thresholdB)) || ((!this.reverseB.booleanValue()) && (value > this.thresholdB));
  }
  
  public final int getValueB()
  {
    return this.valueB;
  }
  
  public final void setThresholdA(double thresholdA)
  {
    this.thresholdA = thresholdA;
  }
  
  public final void setIndexA(int indexA)
  {
    this.indexA = indexA;
  }
  
  public final void setReverseB(Boolean reverseB)
  {
    this.reverseB = reverseB;
  }
  
  @Override
  public int describeContents()
  {
    return 0;
  }
  
  public final int getIndexA()
  {
    return this.indexA;
  }
  
  public final void setThresholdB(double thresholdB)
  {
    this.thresholdB = thresholdB;
  }
  
  public final void setIndexB(int indexB)
  {
    this.indexB = indexB;
  }
  
  public final int getIndexB()
  {
    return this.indexB;
  }
  
  public final double getThresholdA()
  {
    return this.thresholdA;
  }
  
  public final double getThresholdB()
  {
    return this.thresholdB;
  }
  
  public final GearRatioCalibrationData getCalibration()
  {
    return this.calibration;
  }
  
  public final Boolean getReverseA()
  {
    return this.reverseA;
  }
  
  public final Boolean getReverseB()
  {
    return this.reverseB;
  }
  
  @Override
  public void writeToParcel(Parcel out, int flags) {
		// The order here, with A's index, direction and threshold written before B's, must match
		// the Parcel constructor. The Booleans and the calibration go through writeValue, so null
		// survives the round trip.
		out.writeValue(flagA);
		out.writeValue(flagB);
		out.writeInt(valueA);
		out.writeInt(valueB);
		out.writeInt(indexA);
		out.writeValue(reverseA);
		out.writeDouble(thresholdA);
		out.writeInt(indexB);
		out.writeValue(reverseB);
		out.writeDouble(thresholdB);
		out.writeString(label);
		out.writeValue(calibration);
	}

  public static final Parcelable.Creator CREATOR = new PreferencesCreator();

	private Preferences(Parcel in) { 
		ClassLoader c = getClass().getClassLoader();
		flagA = (Boolean) in.readValue(c);
		flagB = (Boolean) in.readValue(c);
		valueA = in.readInt();
		valueB = in.readInt();
		indexA = in.readInt();
		reverseA = (Boolean) in.readValue(c);
		thresholdA = in.readDouble();
		indexB = in.readInt();
		reverseB = (Boolean) in.readValue(c);
		thresholdB = in.readDouble();
		label = in.readString();
		// readValue uses the class loader c to locate the calibration's Parcelable creator.
		calibration = (GearRatioCalibrationData) in.readValue(c);
	}

	Preferences(Parcel in, byte unused) {
		this(in);
	}

}
