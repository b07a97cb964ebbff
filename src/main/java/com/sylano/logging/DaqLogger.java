package com.sylano.logging;

import com.sylano.services.avi.SCDAQPid;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DaqLogger
{   
   private String sessionTag;
   private Integer sessionNumber;
   private Integer cycleCount;
   private boolean configured = false;

   private long startFrame = -1;

   public boolean dateStamped = true;

   Map entriesByPid;

   static int initialized = 0;
   private static String sessionName = "Vivid";
   private static int lastFrame = 0;
   private static DaqLogger instance = null;

   public static DaqLogger getInstance(String fileName, String sessionTag, Integer sessionNumber)
   {
      // A new logger replaces the cached one on first use, after a reset, or whenever the file
      // name differs from the current session name.
      if ((initialized == 0) || (fileName.compareTo(sessionName) != 0) || !instance.configured)
      {
         FileLogger.setFilePrefix("");
         instance = new DaqLogger(fileName);
         instance.sessionTag = sessionTag;
         instance.sessionNumber = sessionNumber;
      }

      return instance;
   }

   public static boolean hasLogFile(String fileName)
   {
      // Sets the shared extension and folder as a side effect, and checks only the undated name,
      // e.g. "run1" checks ".../Sylano/daq/run1.csv".
      FileLogger.setFileExtension(".csv");
      FileLogger.setFolderPath("/Sylano/daq/");
      return logFile(fileName).exists();
   }

   /** The undated log file of this name, in the folder hasLogFile sets. */
   public static File logFile(String fileName)
   {
      return new File(FileLogger.getFullFolderPath() + fileName + ".csv");
   }

   private DaqLogger()
   {
      initialized = 1;
      initialize();
   }

   private DaqLogger(String fileName)
   {
      sessionName = fileName;
      initialized = 1;
      initialize();

   }

   private void initialize()
   {
      if (!configured)
      {
         if (FileLogger.getFilePrefix() == "")
         {
            FileLogger.setFilePrefix(sessionName);
         }
         
         if (FileLogger.getFileExtension() == "")
         {
            FileLogger.setFileExtension(".csv");
         }

         if (FileLogger.getFolderPath() == "")
         {
            FileLogger.setFolderPath("/Sylano/daq/");
         }

         // Pruned once the folder and extension are set, so only this folder's logs are counted.
         FileLogger.pruneOldFiles();

         entriesByPid = new HashMap();
         configured = true;
      }
   }

   private void writeHeader()
   {
      String line = "Time (milliseconds)";
      Iterator pidIterator = entriesByPid.entrySet().iterator();
      PidValue thisPid = null;

      while (pidIterator.hasNext())
      {
         thisPid = (PidValue)((Map.Entry)pidIterator.next()).getValue();
         line += (", " + thisPid.name + " (" + thisPid.units + ")");
      }

      FileLogger.dateStamped = dateStamped;
      // The first line is the session number, the tag length, then the tag: number 3 with tag
      // "abc" writes "33abc".
      FileLogger.appendLine(sessionNumber.toString() + Integer.toString(sessionTag.length()) + sessionTag);
      FileLogger.appendLine(line);
   }

   private String buildValueRow()
   {
      // Iterates the same map as writeHeader, so values line up with the header columns while the
      // map is unchanged.
      Iterator pidValueIterator = entriesByPid.entrySet().iterator();
      PidValue thisPid = null;
      String line = "";

      while (pidValueIterator.hasNext())
      {
         thisPid = (PidValue)((Map.Entry)pidValueIterator.next()).getValue();
         line += ", " + thisPid.value + " ";
      }

      return line;
   }

   /**
    * Ends the log: the row of the last frame, which no newer frame has written, goes out first.
    */
   public final void reset()
   {
      if (configured && startFrame != -1)
      {
         writeRow();
      }
      configured = false;
   }

   private void writeRow()
   {
      // Write a new time stamp row.
      String thisLine = Integer.toString((lastFrame - (int)startFrame));

      // Write the PID values.
      thisLine += buildValueRow();
      FileLogger.dateStamped = dateStamped;
      FileLogger.appendLine(thisLine);
   }

   public final void recordSample(SCDAQPid pid, Double value, int newFrame)
   {
      // The pid must have been registered by start; an unknown id gives null here and throws.
      PidValue pv = (PidValue)entriesByPid.get(Integer.toString(pid.getId()));

      // lastFrame is static, so a row is written only for a frame newer than the last one any
      // logger saw. A newer frame completes the one before, whose row is written before this
      // frame's values are stored.
      if (lastFrame < newFrame)
      {
         // Times are relative to the first written frame: start 100, frame 150 gives a time of 50.
         if (startFrame == -1)
         {
            startFrame = newFrame;
         }
         else
         {
            writeRow();
         }
      }

      if (pv.lastFrame != newFrame)
      {
         pv.value = Double.toString(value);
      }

      // Remember the frame.
      lastFrame = newFrame;
   }

   public final void start(List pids, int cycleCount)
   {
      // Only the first call registers pids and writes the header; later calls are ignored.
      if (!entriesByPid.isEmpty())
      {
         return;
      }

      this.cycleCount = new Integer(cycleCount);
      Iterator pidIterator = pids.iterator();

      while (pidIterator.hasNext())
      {
         SCDAQPid pid = (SCDAQPid)pidIterator.next();
         entriesByPid.put(Integer.toString(pid.getId()), new PidValue(this, pid));
      }

      writeHeader();
   }
}
