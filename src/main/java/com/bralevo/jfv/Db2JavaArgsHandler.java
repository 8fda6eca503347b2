/*
 * Parses the Db2Java command line. The superclass reads the shared switches, and this class adds
 * -o, which takes the output path, and -force, which allows existing files to be overwritten. The
 * constructor parses, checks and echoes the settings in that order. On a usage error, cmdUsage
 * prints the error and the full help, then exits with status 1.
 */
package com.bralevo.jfv;

/**
 * This class objects processes the commandline options and parameters for the
 * Db2Java command
 */

class Db2JavaArgsHandler extends SuperDb2ArgsHandler
{
  boolean clobber = false;
  String outputPathName;
  static final int OUTPUT_USE = 11;

  Db2JavaArgsHandler (String[] args)
  {
    // The usage object must be set before parsing, because cmdUsage prints through
    // myUsage.fullInfo().
    myUsage = new Db2JavaUsage();
    findSwitches (args);
    checkSettings();
    printOut();
  }

  void findSwitches (String[] args)
  {
    int i = 0;
    super.findSwitches (args);
    // Scans every argument again from the start. -o consumes the next argument, and an -o at the
    // end calls cmdUsage, which exits.
    while (i < args.length)
    {
      String arg = args[i++];
      if (arg.equals ("-o"))
      {
        if (i < args.length)
        {
          outputPathName = args [i++];
        } else {
          cmdUsage (OUTPUT_USE);
        }
      } else if (arg.equals ("-force")) {
        clobber = true;
      }
    }
  }

  void checkSettings()
  {
    super.checkSettings();
  }

  void printOut()
  {
    super.printOut();
    MsgHandler.vprint ("\tClobber: ");
    if (clobber == true)
    {
      MsgHandler.vprintln (" ON");
    } else {
      MsgHandler.vprintln (" OFF");
    }
    MsgHandler.vprintln ("\tOutput Path: " + outputPathName);
  }

  void cmdUsage (int code)
  {
    // always call the base class first - it prints generic usage info
    super.cmdUsage (code);
    switch (code)
    {
    case OUTPUT_USE:
      MsgHandler.noteln ("\n" +
                         ">> -o must be followed by an output path name");
      break;
    } // switch 
    // The specific error is printed before the full usage text, so it appears above the help.
    myUsage.fullInfo();
    System.exit (1);
  }
}
