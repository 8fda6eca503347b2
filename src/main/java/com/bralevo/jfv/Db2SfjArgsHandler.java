/*
 * Gathers the settings for the Db2Sfj command and opens the writer that receives the sfj mapping
 * file. From the command line, it parses the shared switches plus -w for the file name, and
 * checkSettings then opens that file, or wraps standard output when -w is absent. When
 * GenerateJavaFromDb drives it with a database name, class table and optional output path, it
 * builds the file path itself and opens the file at once. That path skips switch parsing and
 * checking, and a failure to open the file exits with status 1.
 */
package com.bralevo.jfv;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

/**
 * This class objects processes the commandline options and parameters for the
 * Db2Sfj command
 */

class Db2SfjArgsHandler extends SuperDb2ArgsHandler
{
  PrintWriter sfjWriter;
  String sfjFileName;
  static final int SFJ_FILE_USE = 101;

  Db2SfjArgsHandler (String[] args)
  {
    myUsage = new Db2SfjUsage();
    findSwitches (args);
    checkSettings();
    printOut();
  }

  Db2SfjArgsHandler (String aDbName, Hashtable aList, String oPathName)
  {
    dbName = aDbName; 
    classList = aList;
    if (oPathName != null)
    {
      // For example, output path out and database mydb give out/jfv/mydb.sfj on Unix. Without a
      // path, the jfv directory is taken relative to the working directory.
      sfjFileName = oPathName + File.separatorChar + "jfv" + File.separatorChar + dbName + ".sfj";
    } else {
      sfjFileName = "jfv" + File.separatorChar + dbName + ".sfj";
    }
    try
    {
      sfjWriter = MsgHandler.creatWriter (sfjFileName);
    } catch (Exception e) {
      MsgHandler.handleException (e, "Unable to open/create " + sfjFileName);
      System.exit(1);
    }
    printLocally();
  }

  void findSwitches (String[] args)
  {
    int i = 0;
    super.findSwitches (args);
    while (i < args.length)
    {
      String arg = args[i++];
      if (arg.equals ("-w"))
      {
        if (i < args.length)
        {
          sfjFileName = args [i++];
        } else {
          cmdUsage (SFJ_FILE_USE);
        }
      }
    }
  }

  void checkSettings()
  {
    super.checkSettings();
    if (sfjFileName != null)
    {
      try
      {
        // Here a failure to open the file is only reported, not treated as fatal, unlike in the
        // second constructor.
        sfjWriter = MsgHandler.creatWriter (sfjFileName);
      } catch (IOException e) {
        MsgHandler.handleException (e, "Unable to open/create " + sfjFileName);
      }
    } else {
      try
      {
        sfjWriter = new PrintWriter (System.out);
      } catch (Exception e) {
        MsgHandler.handleException (e, "Unable to write to stdout!");
      }
    }
  }

  void printOut()
  {
    super.printOut();
    printLocally();
  }

  /**
   * Both constructors echo the sfj target, so the verbose output always names where the mapping
   * goes.
   */
  void printLocally()
  {
    if (sfjFileName != null)
    {
      MsgHandler.vprintln ("\tSfj File: " + sfjFileName);
    } else {
      MsgHandler.vprintln ("\tSfj File: <to stdout>");
    }
  }

  void cmdUsage (int code)
  {
    // always call the base class first - it prints generic usage info
    super.cmdUsage (code);
    switch (code)
    {
    case SFJ_FILE_USE:
      MsgHandler.noteln ("\n" +
            ">> -w must be followed by fully qualified sfj file name");
            break;
    }
    myUsage.fullInfo();
    System.exit (1);
  }

}
