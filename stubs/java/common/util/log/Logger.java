/*
 * Stand-in for the outside logging library the app was built with (not served). One logger for every
 * Logger import of the tree: it writes to android.util.Log at or above the console level and, once
 * configure() is given a file level, also appends to a log file on external storage.
 */
package common.util.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger
{
  public enum Level { Verbose, Debug, Info, Warn, Error }

  private static final String TAG = "ECGTAB";

  /** True while messages are also written to the log file. */
  public static boolean enabled = false;

  private static Level consoleLevel = Level.Info;
  private static Level fileLevel = null;
  private static String session = "";

  public static void configure(Level console, Level file)
  {
    consoleLevel = console == null ? Level.Error : console;
    fileLevel = file;
    enabled = file != null;
  }

  /** Starts a new section of the log file (one recording, say). */
  public static void beginSession(String name)
  {
    session = name == null ? "" : name;
    write(Level.Info, "==== " + session + " ====");
  }

  public static void logEvent(String message) { write(Level.Info, "[" + session + "] " + message); }

  public static void log(String message) { write(Level.Info, message); }

  public static void info(String message) { write(Level.Info, message); }

  public static void debug(String message) { write(Level.Debug, message); }

  public static void d(String message) { write(Level.Debug, message); }

  /** Fine-grained trace: the lowest level. */
  public static void f(String message) { write(Level.Verbose, message); }

  public static void e(String message) { write(Level.Error, message); }

  public static void error(String message) { write(Level.Error, message); }

  public static void logBytes(byte[] data, int length)
  {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < Math.min(length, data.length); i++)
    {
      builder.append(String.format("%02X ", data[i] & 0xFF));
    }
    write(Level.Verbose, builder.toString());
  }

  private static void write(Level level, String message)
  {
    if (level.ordinal() >= consoleLevel.ordinal())
    {
      Log.println(level == Level.Error ? Log.ERROR : level == Level.Verbose ? Log.VERBOSE : Log.INFO, TAG, String.valueOf(message));
    }
    if (fileLevel == null || level.ordinal() < fileLevel.ordinal())
    {
      return;
    }
    File file = new File(Environment.getExternalStorageDirectory(), "ECGTAB/log.txt");
    file.getParentFile().mkdirs();
    try (FileWriter writer = new FileWriter(file, true))
    {
      writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + level + " " + message + "\n");
    }
    catch (IOException ignored)
    {
    }
  }
}
