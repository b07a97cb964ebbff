package com.sylano.logging;

/**
 * Base of the file loggers; all logger settings live in FileLogger's static members.
 */
public class LogBase
{
   public LogBase()
   {
   }
}
