/*
 * Appends lines of text to a log file on external storage and deletes the oldest log files beyond
 * five. The folder, prefix, extension and date flag are shared static settings. DaqLogger sets
 * them before writing, and each appendLine builds the file path from them. Each line opens, writes
 * and closes the file in append mode. Write failures give a false return instead of an exception.
 */
package com.sylano.logging;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class FileLogger extends LogBase
{
   // Member data.
   private static String filePrefix = "";
   private static String folderPath = "";
   private static String fileExtension = "";
   /**
    * When true, lines go to prefix_MM-dd-yyyy plus the extension, so each day gets its own file.
    * DaqLogger copies its own flag here before each write.
    */
   public static boolean dateStamped = true;

   public static String getFilePrefix()
   {
      return filePrefix;
   }

   public static void setFilePrefix(String filePrefix)
   {
      FileLogger.filePrefix = filePrefix;
   }

   public static String getFolderPath()
   {
      return folderPath;
   }

   /**
    * Normalizes the path to a leading and a trailing slash, so " Sylano/daq " becomes
    * "/Sylano/daq/". It can then sit between the storage root and the file name.
    */
   public static void setFolderPath(String folderPath)
   {
      folderPath = folderPath.trim();

      if (!folderPath.endsWith("/"))
      {
         folderPath += "/";
      }

      if (!folderPath.startsWith("/"))
      {
         folderPath = "/" + folderPath;
      }

      FileLogger.folderPath = folderPath;
   }

   /**
    * The storage root plus the normalized folder, for example root + "/Sylano/daq/".
    */
   public static String getFullFolderPath()
   {
      return Environment.getExternalStorageDirectory().getAbsolutePath() + folderPath;
   }

   /**
    * Adds a leading dot if it is missing, so "csv" becomes ".csv".
    */
   public static void setFileExtension(String fileExtension)
   {
      fileExtension = fileExtension.trim();

      if (!fileExtension.startsWith("."))
      {
         fileExtension = "." + fileExtension;
      }

      FileLogger.fileExtension = fileExtension;
   }

   public static String getFileExtension()
   {
      return fileExtension;
   }

   /**
    * Creates the folder if needed, then appends one line plus a newline. It returns false when
    * storage is not mounted or any step throws.
    */
   public static boolean appendLine(String logLine)
   {
      boolean success = true;
      String fileTimestamp;
      File rootDir;
      File logFile; 
      OutputStreamWriter fileWriter;

      try
      {
         if (isStorageMounted())
         {
            rootDir = new File(getFullFolderPath());

            if (rootDir.exists() == false)
            {
               rootDir.mkdirs();
            }

            // Locale.US keeps the date part of the file name independent of the device locale.
            // Prefix "run1" gives "run1_MM-dd-yyyy.csv" filled in with today's date.
            fileTimestamp = new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(new Date());
            
            if (dateStamped)
            {
               logFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() 
               + getFolderPath() + getFilePrefix() + "_" + fileTimestamp + getFileExtension());
            }
            else
            {
               logFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() 
               + getFolderPath() + getFilePrefix() + getFileExtension());
            }

            fileWriter = new OutputStreamWriter(new FileOutputStream(logFile, true));
            fileWriter.write(logLine + "\n");
            fileWriter.close();
         }
         else
         {
            success = false;
         }
      }
      catch (Exception ex)
      {
         success = false;
      }

      return success;
   }

   /**
    * Keeps the five most recently modified files that LogFileFilter accepts in the folder and
    * deletes the rest. It does nothing when storage is not mounted, the folder is missing, or at
    * most five files match.
    */
   public static void pruneOldFiles()
   {
      File rootDir = null;
      File[] allLogFiles = null;
      ArrayList<File> sortedLogFiles = null;
      ArrayList<File> filesToDelete = null;
      File tempFile = null;
      long oldestFileTimestamp = Long.MAX_VALUE;
      long tempFileTimestamp = 0;
      int oldestFileIndex = 0;
      int maxCachedLogFiles = 5;

      // Don't do anything if the storage area is not ready.
      if (!isStorageMounted())
      {
         return;
      }

      rootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getFolderPath());

      if (!rootDir.exists())
      {
         return;
      }
      else
      {
         filesToDelete = new ArrayList<File>();
         allLogFiles = rootDir.listFiles(new LogFileFilter());
         sortedLogFiles = new ArrayList<File>(allLogFiles.length + 2);
         
         if (allLogFiles.length > maxCachedLogFiles)
         {
            // Load the log files into a separate array list.
            for (int i = 0; i < allLogFiles.length; i++)
            {
               sortedLogFiles.add(allLogFiles[i]);
            }

            // Collect the oldest files beyond the cached limit.
            int numToSort = allLogFiles.length - maxCachedLogFiles;
            
            // Each pass scans the remaining files for the smallest lastModified value and moves
            // that file to the delete list. For example, 8 files give 3 passes and leave 5 files.
            while (filesToDelete.size() < numToSort)
            {
               oldestFileIndex = 0;
               oldestFileTimestamp = sortedLogFiles.get(0).lastModified();

               for (int i = 0; i < sortedLogFiles.size(); i++)
               {
                  tempFileTimestamp = sortedLogFiles.get(i).lastModified();

                  // Oldest files have "smallest" timestamps.
                  if (tempFileTimestamp < oldestFileTimestamp)
                  {
                     oldestFileIndex = i;
                     oldestFileTimestamp = tempFileTimestamp;
                  }
               }

               // Add the oldest file to the delete list.
               // Remove from the sortedLogFiles list for the next time around the loop.
               tempFile = sortedLogFiles.get(oldestFileIndex);
               sortedLogFiles.remove(oldestFileIndex);
               filesToDelete.add(tempFile);
            }

            // Delete the collected files.
            for (int i = 0; i < filesToDelete.size(); i++)
            {
               filesToDelete.get(i).delete();
            }
         }
      }
   }

   /**
    * A read-only mount reports a different state, so it counts as not mounted here.
    */
   private static boolean isStorageMounted()
   {
      boolean result = false;
      String state = Environment.getExternalStorageState();

      if (Environment.MEDIA_MOUNTED.equals(state))
      {
         result = true;
      }

      return result;
   }
}
