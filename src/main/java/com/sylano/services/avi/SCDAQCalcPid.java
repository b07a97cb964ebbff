/*
 * Computes a derived reading from other PIDs (its sources) rather than decoding its own bytes.
 * pidIds lists the source IDs, and linkPids resolves them into pids with a parallel validFlags
 * list. formulaState holds per-formula parameters or running state placed there by callers. Each
 * calculate call marks matching sources valid, returns NaN until every source is marked, then
 * applies the formula chosen by formulaType and stores the result in value. The static
 * calibration, calibratedRatio, displacementFactor and useCelsius are shared by every instance,
 * and only the IDs, sourceId, formulaType and enabled flag are parceled, so linkPids must run
 * again after unparceling.
 */
package com.sylano.services.avi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SCDAQCalcPid extends SCDAQPid implements Parcelable {
  protected List pidIds = new ArrayList();
  
  public List pids = new ArrayList();
  
  public List validFlags = new ArrayList();
  
  public List formulaState = new ArrayList();
  
  /**
   * Read by formula 12. While null, that formula yields 0.
   */
  public static GearRatioCalibrationData calibration = null;
  
  /**
   * Running average of the percent ratio for formula 12, shared across instances. It is reset to 0
   * whenever no gear matches.
   */
  public static double calibratedRatio = 0D;

  int sourceId = -1;
  
  String prefix = "";
  
  private int formulaType = -1;
  
  /**
   * Computed from formulaState[1] the first time formula 8 runs while this is 0, then reused by
   * every instance.
   */
  static double displacementFactor = 0;
  
  /**
   * Overwritten by each calculate and calculateFromBytes call. Formula 8 then reads it.
   */
  static boolean useCelsius = false;  
 
  private SCDAQCalcPid(int id, int type)
  {
    super(id, -1, type);

    // A derived PID starts disabled.
    setEnabled(false);
  }

  public SCDAQCalcPid(int id, int type, byte unused)
  {
    this(id, type);
  }
  
  protected SCDAQCalcPid(Parcel in)
  {
    super(in);
    // Reads after the superclass fields, in the order writeToParcel writes. pids and validFlags
    // stay empty until linkPids.
    this.sourceId = in.readInt();
    formulaType = in.readInt();
    // The enabled flag travels as a one-element boolean array, mirroring writeToParcel.
    boolean[] enabledFlag = new boolean[1];
    in.readBooleanArray(enabledFlag);
    setEnabled(enabledFlag[0]);
    int count = in.readInt();
    for (int j = 0; j < count; j++) {
      this.pidIds.add(Integer.valueOf(in.readInt()));
    }
  }

  /**
   * Returns NaN unless sources 0 and 1 are valid and formulaState is non-empty. It returns 0 when
   * either source value or inVolFlow is zero. Otherwise: EnginePepc/60 /
   * (McfFepc/(6.07·inVolFlow)), multiplied by formulaState[0] unless that is exactly 1. With
   * inVolFlow 10 and McfFepc about 121.4 the divisor is about 2, so EnginePepc 120 gives about 1.
   */
  private static double computeFlowRate(SCDAQCalcPid calcPid, double inVolFlow) {
	  double flowRate = 0.0D;
    
	  if (((Boolean) calcPid.validFlags.get(0)).booleanValue() 
			  && ((Boolean)calcPid.validFlags.get(1)).booleanValue() 
			  && calcPid.formulaState.size() > 0)	{
    	double McfFepc = ((SCDAQPid)calcPid.pids.get(0)).value;
    	double EnginePepc = ((SCDAQPid)calcPid.pids.get(1)).value;
    	double Displace = ((Double)calcPid.formulaState.get(0)).doubleValue();

    	if ((EnginePepc != 0.0D) && (McfFepc != 0.0D) && (inVolFlow != 0.0D))
    	{
    		flowRate = EnginePepc / 60.0D / (McfFepc / (6.07F * inVolFlow));
    		if (Displace != 1.0D){
    			flowRate *= Displace;
    		}
		} else {
			flowRate = 0.0D;
		}
	} else {
		flowRate = Double.NaN;
	}
    return flowRate;
  }
  
  @Override
  public final double calculateFromBytes(byte[] bytes, boolean celsius)
  {
	// A derived value is never taken from raw bytes. Only the unit choice is recorded.
	useCelsius = celsius;
  
    return Double.NaN;
  }
  
  /**
   * A record carrying one of the sources recalculates this value.
   */
  @Override
  public final double decodeValue(SCDAQMessage message, int dataOffset)
  {
    return calculate(message, false);
  }

  @Override
  public final double calculate(SCDAQMessage message, boolean celsius)
  {
    useCelsius = celsius;

    double result = 0.0D;
    int i = 0;
    
    Iterator pidIterator = this.pids.iterator();
    while (pidIterator.hasNext())
    {
      SCDAQPid pid = (SCDAQPid)pidIterator.next();
      // Only sources whose PID appears in the message are recomputed. A source that yields NaN is
      // asked once more, and only a non-NaN result marks it valid. Flags are never cleared here,
      // so a source stays valid until linkPids rebuilds the list.
      if (pid.containsPid(message.getPidId()))
      {
        if (Double.valueOf(pid.calculate(message, celsius)).isNaN()) {
          if (!Double.valueOf(pid.calculate(message, celsius)).isNaN()) {
            this.validFlags.set(i, Boolean.valueOf(true));
          }
        }
        else {
          this.validFlags.set(i, Boolean.valueOf(true));
        }
      }
      i++;
    }
    // Any source not yet marked makes the whole result NaN, and NaN is stored in value too.
    Iterator validFlagsIterator = this.validFlags.iterator();
    while (validFlagsIterator.hasNext())
    {
      if (!((Boolean)validFlagsIterator.next()).booleanValue()) {
        this.value = Double.NaN;
        return Double.NaN;
      }
    }
    
    switch(formulaType) {
    case 1:
      if ((((Boolean)validFlags.get(0)).booleanValue()) 
    		  && (((Boolean)validFlags.get(1)).booleanValue()))
      {
    	// Source 0 minus source 1, e.g. 90 − 30 = 60.
    	result = ((SCDAQPid)pids.get(0)).value - ((SCDAQPid)pids.get(1)).value;
      } else {
    	result = Double.NaN;
      }      
      break;
    case 2:
      // Formulas 2 and 4, and any unlisted type, produce 0.
      result = 0.0D;
      break;
    case 3:
		if (((Boolean) validFlags.get(0)).booleanValue() 
				&& ((Boolean)validFlags.get(1)).booleanValue() 
				&& formulaState.size() > 0)	{
    	// Flow with a fixed 14.64 as the volume factor.
    	result = computeFlowRate(this, 14.64D);
    } else {
    	result = Double.NaN;
    }
    	
    	break;
    case 4:
      result = 0.0D;
      break;
    case 5:
		if (((Boolean) validFlags.get(0)).booleanValue() 
				&& ((Boolean)validFlags.get(1)).booleanValue()
				&& ((Boolean)validFlags.get(2)).booleanValue()
				&& formulaState.size() > 0)	{
    	// Flow with 14.64 divided by source 2: a source 2 of 2 gives 7.32.
    	result = computeFlowRate(this, 14.64D / ((SCDAQPid)pids.get(2)).value);	
    } else {
    	result = Double.NaN;
    }
    	
    	break;		
    case 6:
    	// formulaState[0] is the running average and [1] the sample count. Only a gate (source 0)
    	// above 200 updates them. Otherwise the stored average is returned unchanged.
    	if ((((Boolean) this.validFlags.get(0)).booleanValue()) && (((Boolean) this.validFlags.get(1)).booleanValue()) && (this.formulaState.size() >= 2))
    	{
    		double gate = ((SCDAQPid)this.pids.get(0)).value;
    		result = ((SCDAQPid)this.pids.get(1)).value;
    		double average = ((Double)this.formulaState.get(0)).doubleValue();
    		double count = ((Double)this.formulaState.get(1)).doubleValue();

    		if (gate > 200.0D) {
    			double newCount = count + 1.0D;    			
    			if (newCount > 1048575D)
    			{
    				// The count is capped at 1048575, so later samples keep a fixed weight instead
    				// of growing without bound.
    				newCount = 1048575D;
    			}
    			if (average == 0.0D) {
    				// With no average yet, the raw source 1 reading becomes the average and the
    				// count restarts at 1.
    				newCount = 1.0D;
    			} else {
    				// running average; the new sample is capped at twice the average (at least 35)
	    		 	double sample = average * 2.0D;
	    		    if (sample < 35.0D) {
	    		        sample = 35.0D;
	    		    }
	    		    if (!(result > sample)) {
	    		        sample = result;
	    		    }
	 
	    		    // With average 40, count 9 and reading 100, the cap is 80, newCount is 10, and
	    		    // the result is (9·40 + 80)/10 = 44.
	    		    result = ((newCount - 1.0D) * average + sample) / newCount;
    			}
    			this.formulaState.set(0, Double.valueOf(result));
    			this.formulaState.set(1, Double.valueOf(newCount));
    		} else {
    			result = average;
    		}
    	} else {
    		result = Double.NaN;
    	}
    	break;
    case 7:        
		if (((Boolean) validFlags.get(0)).booleanValue() 
				&& ((Boolean)validFlags.get(1)).booleanValue()
				&& ((Boolean)validFlags.get(2)).booleanValue()
				&& formulaState.size() > 0)	{
      // Flow with source 2's value as the volume factor.
      result = computeFlowRate(this, ((SCDAQPid)pids.get(2)).value);
    } else {
    	result = Double.NaN;
    }
    	
    	break;
    case 8:        
		if (((Boolean) validFlags.get(0)).booleanValue() 
				&& ((Boolean)validFlags.get(1)).booleanValue()
				&& ((Boolean)validFlags.get(2)).booleanValue()
				&& ((Boolean)validFlags.get(3)).booleanValue()
				&& ((Boolean)validFlags.get(4)).booleanValue()				
				&& formulaState.size() >= 2)	{
        // Sources in order: intake temperature, engine load, pressure, source 3 as a percentage
        // (divided by 100), and speed. formulaState[0] is a final multiplier and [1] a
        // displacement.
        double intakeTemp = ((SCDAQPid)pids.get(0)).value;
        double engLoad = ((SCDAQPid)pids.get(1)).value;
        double pressure = ((SCDAQPid)pids.get(2)).value;
        double aft = ((SCDAQPid)pids.get(3)).value / 100.0D;
        double speed = ((SCDAQPid)pids.get(4)).value;
        double volFlow = ((Double) formulaState.get(0)).doubleValue();
        
	    // Because the factor is static, the displacement of the first instance that reaches here
	    // is used by all.
	    if(displacementFactor == 0)
	    {
	       double displacement = ((Double) formulaState.get(1)).doubleValue();
	       displacementFactor = displacement * 1.3355e-05;
	    }   	
        result = 0.0D;
        // A speed of zero or less leaves the result at 0.
        if(speed > 0) {
              // A zero source 3 is replaced by 0.01, keeping the density product non-zero.
              if(aft == 0) aft = .01F;
              // Pressure 29.92 gives a factor of 2.036.
              double computeFactor = ((pressure * (2.036F)) / 29.92D);
              double RPS = speed / 60D;  
              // Without useCelsius, intakeTemp is in Fahrenheit and converted by (t − 32) × 5/9, so
              // 77 becomes 25 and the temperature factor sqrt(298 / 298) is 1.
              double engTemp = useCelsius ? intakeTemp : (intakeTemp - 32.0) * 5.0 / 9.0;
              double temperatureFactor = Math.sqrt(298.0D / (engTemp + 273.0D));
              double density = aft * (engLoad * displacementFactor) * computeFactor * temperatureFactor;
              // A density of zero or less gives 0 instead of a division.
              if(density > 0) {
            	  result = RPS / density;
              } else {              
            	  result = 0;
              }
              if(useCelsius) {
            	  // In Celsius mode the result is inverted against the constant 378.541178.
            	  result = 378.541178D / result;
              }
          
              // A multiplier of exactly 1 is skipped.
              if(volFlow != 1.0D){
            	  result *= volFlow;
              }
        }
    } else {
    	result = Double.NaN;
    }
    	
    	break;
    case 9:
      if ((((Boolean)validFlags.get(0)).booleanValue()) 
    		  && (((Boolean)validFlags.get(1)).booleanValue()))
      {
       	double sub1 = ((SCDAQPid)pids.get(0)).value;
       	double sub2 = ((SCDAQPid)pids.get(1)).value;
    	
       	// The difference is taken only when both sources are positive. Otherwise the result stays
       	// 0, e.g. 5 and 0 give 0.
       	if(sub1 > 0D && sub2 > 0D)
       		result = sub1 - sub2;
      } else {
    	result = Double.NaN;
      }      
      break;
    case 11:
        final SCDAQPid p = (SCDAQPid)pids.get(0);                
        // Builds a number from source 0's data entries 3 (high) and 2 (low), scaled by ten to the
        // power of entry 1. Entries 1, 44 and -1 give (256 + 44) × 0.1 = 30.
        result = ((short) p.data[3] * 256 + p.data[2]) * Math.pow(10.0D, p.data[1]);
        break;
    case 12: // gear index from the averaged percent ratio
        if (calibration != null) {
          // Source 1 as a percentage of source 0, averaged with the previous average. Halving
          // weights recent readings: a previous 50 and a new 30 give 40.
          double ratio = GearRatioCalibrationData.percentage(((SCDAQPid)pids.get(1)).value, ((SCDAQPid)pids.get(0)).value);
          if (calibratedRatio == 0D) {
            calibratedRatio = ratio;
          }
          else {
            calibratedRatio = (ratio + calibratedRatio) / 2d;
          }
          // The averaged ratio is matched within 3%. A miss resets the shared average and yields
          // NaN, while a hit yields the 1-based gear position.
          int index = calibration.findRatioIndex(calibratedRatio);
          if (index == -1) {
            calibratedRatio = 0D;
          }                
          if(-1 != index) {
            result = index;
          }
          else
          {
              result = Double.NaN;
          }
                
        }
        else {
        	result = 0D;
        }
        break;
    default: break;
    }
    // Every formula's result, NaN included, is stored in value before being returned.
    this.value = result;
    return result;
  }
  
  @Override
  public int describeContents()
  {
    return 1;
  }
  
  @Override
  public final int getDefaultIndex()
  {
    return -1;
  }
  
  @Override
  public final int getLength()
  {
    return 0;
  }
  
  @Override
  public final int getMinValue()
  {
    return -1;
  }
  
  public final void setSourceId(int sourceId)
  {
    this.sourceId = sourceId;
  }
  
  public final int getSourceId()
  {
    return this.sourceId;
  }
  
  @Override
  public final List getAllIds()
  {
    // Concatenates the IDs of each linked source in list order. Duplicates are kept.
    ArrayList ids = new ArrayList();
    int i = 0;
    for (int size = this.pids.size(); i < size; i++) {
      ids.addAll(((SCDAQPid)this.pids.get(i)).getAllIds());
    }
    return ids;
  }
  
  /**
   * The configuration entries of the sources, which the dongle streams.
   */
  @Override
  public final List getConfigPids()
  {
    ArrayList list = new ArrayList();
    for (int i = 0; i < this.pids.size(); i++) {
      list.addAll(((SCDAQPid)this.pids.get(i)).getConfigPids());
    }
    return list;
  }
  
  /**
   * Adds the source with a false validFlags entry; linkPids rebuilds both lists.
   */
  public final void addPid(SCDAQPid pid)
  {
	  this.pids.add(pid);
	  this.pidIds.add(Integer.valueOf(pid.getId()));
	  this.validFlags.add(Boolean.valueOf(false));
  }
  
  public final void setPrefix(String prefix)
  {
    // A null prefix leaves the previous one in place; any other prefix is stored trimmed.
    if (prefix != null) {
      this.prefix = prefix.trim();
    }
  }

  @Override
  public final boolean containsPid(int pidId)
  {
    // True when any linked source contains the ID. With no linked sources the answer is false.
    if (this.pids != null)
    {
      int i = 0;
      for (int size = this.pids.size(); i < size; i++) {
        if (((SCDAQPid)this.pids.get(i)).containsPid(pidId)) {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Resolves each stored ID to the first PID in pidList with that ID, replacing the earlier links
   * (addPid's, when the PID did not cross a parcel), each with a false flag. Returns true only when
   * every ID resolved; null input returns false.
   */
  public final boolean linkPids(List pidList)
  {
    if ((pidList != null) && (this.pidIds != null))
    {
      this.pids.clear();
      this.validFlags.clear();
      int listIndex = 0;int listSize = pidList.size();int idIndex = 0;
      for (int idCount = this.pidIds.size(); idIndex < idCount; idIndex++)
      {
        Integer id = (Integer)this.pidIds.get(idIndex);
        for (listIndex = 0; listIndex < listSize; listIndex++)
        {
          SCDAQPid pid = (SCDAQPid)pidList.get(listIndex);
          if (id.equals(pid.getId()))
          {
            this.pids.add(pid);
            this.validFlags.add(Boolean.valueOf(false));
            break;
          }
        }
      }
      return this.pidIds.size() == this.pids.size();
    }
    return false;
  }
  
  public final void setFormulaType(int formulaType)
  {
    this.formulaType = formulaType;
  }
  
  @Override
  public String toString()
  {
    // The name is prepended with no separator: "Boost" and ID 7 give "BoostCalculated [7]".
    String text = "Calculated [" + getId() + "]";
    if (getName() != null) {
      text = getName() + text;
    }
    return text;
  }
  
  /**
   * Ignored, so index and length stay at their fixed values whatever callers pass.
   */
  @Override
  public final void setIndex(int index) {}
  
  @Override
  public final void setLength(int length) {}
  
  @Override
  public final int getPrecision()
  {
	  return 0;
  }

  @Override
  public final void setPrecision(int precision)
  {
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
	    // Superclass fields come first, then the fields in the order the Parcel constructor reads
	    // them. Only the source IDs are written, not the linked PIDs, flags or formulaState.
	    super.writeToParcel(out, flags);
	    out.writeInt(this.sourceId);
	    out.writeInt(this.formulaType);
		out.writeBooleanArray(new boolean[] {isEnabled()});
		final int size = pidIds.size();
		out.writeInt(size);
		for (int i = 0; i < size; i++) {
			out.writeInt((Integer)pidIds.get(i));
		}
	}

  public static final Parcelable.Creator CREATOR = new CalcPidCreator();
 
}
