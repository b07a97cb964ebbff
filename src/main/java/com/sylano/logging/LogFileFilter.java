package com.sylano.logging;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the log files of a folder: the files whose name ends with FileLogger's extension.
 */
final class LogFileFilter implements FilenameFilter
{
   public boolean accept(File dir, String name)
   {
      return new File(dir, name).isFile() && name.endsWith(FileLogger.getFileExtension());
   }
}
