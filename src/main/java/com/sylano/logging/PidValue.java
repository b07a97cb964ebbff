/*
 * Holds one PID's column in a DaqLogger row: its name, units and id for the header, and its latest
 * value as text, starting at "0".
 */
package com.sylano.logging;

import com.sylano.services.avi.SCDAQPid;

final class PidValue
{
   public int lastFrame;

   final DaqLogger owner;
   public String name;
   public String units;
   public String value;
   public int pidId;

   public PidValue(DaqLogger daqLogger, SCDAQPid pid)
   {
      name = "";
      units = "";
      value = "";
      pidId = -1;
      owner = daqLogger;
      name = pid.getName();
      pidId = pid.getId();
      units = pid.getUnits();
      value = "0";
      lastFrame = 0;
   }
}
