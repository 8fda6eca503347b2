package com.bralevo.jfv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * This class handles the values in the arguments passed into the program.
 * A usage message is printed if the arguments are not correct. The reader
 * for the sfj file and the output directory are prepared.
 */
class Sfj2JavaArgsHandler {
  String sfjFileName;
  BufferedReader sfjBuffReader;
  String outputPathName;
  File writeDir;
  boolean clobber = false;
  Sfj2JavaUsage myUsage;

  final static int OP_PATH_USE = 201;
  final static int IP_FILE_USE = 202;

  /**
   * Settings are read from args, then the input reader is opened and the output directory is
   * created before the paths are echoed.
   */
  Sfj2JavaArgsHandler (String [] args) {
    myUsage = new Sfj2JavaUsage ();
    findSwitches (args);
    checkSettings ();
    printOut ();
  }
  /**
   * Constructor taking the input file, the output directory and the
   * clobber flag directly instead of command line arguments.
   */
  Sfj2JavaArgsHandler (String ipFileName, String opDirName, boolean ifClobber){
    sfjFileName = ipFileName;
    outputPathName = opDirName;
    clobber = ifClobber;
    checkSettings ();
    printLocally();
  }
  /**
   * Find the switches.
   */
  void findSwitches (String [] args) {
    int i = 0;
    while (i < args.length) {
      // Unknown switches are ignored without any message.
      String arg = args[i++];
      if (arg.equals ("-verbose"))
        MsgHandler.verbose = true;
      else if (arg.equals ("-usage") || arg.equals ("-use") ||
			 arg.equals ("-help")){
        myUsage.fullInfo ();
	System.exit (0);
      }else if (arg.equals ("-o")){
        // A trailing -o or -i with no value prints usage and exits with status 1.
        if (i < args.length)
          outputPathName = args[i++];
	else
	  cmdUsage (OP_PATH_USE);
      } else if (arg.equals ("-i")) {
        if (i < args.length)
          sfjFileName = args[i++];
        else
          cmdUsage (IP_FILE_USE);
      }else if (arg.equals ("-force")){
        clobber = true;
      }
    }
  }
  /**
   * Prepare the sfjBuffReader and the output directory.
   */
  void checkSettings () {
    if (sfjFileName != null) {
      File sfjFile = new File (sfjFileName);
      if (!sfjFile.canRead ()) {
	MsgHandler.noteln ("Cannot read 'sfj' file: " + sfjFileName +
          ". Make sure it exists and is readable");
	System.exit (1);
      }
      FileReader sfjFileReader = null;
      try {
        sfjFileReader = new FileReader (sfjFile);
      }catch (FileNotFoundException e){
	MsgHandler.handleException (e, "Unable to find " + sfjFileName);
	System.exit (1);
      }
      sfjBuffReader = new BufferedReader (sfjFileReader);
    }else {
      // With no -i the sfj data is read from standard input.
      InputStreamReader inReader = new InputStreamReader (System.in);
      sfjBuffReader = new BufferedReader (inReader);
    }
    // A jfv subdirectory is always appended. With no -o, "jfv" is relative to the current
    // directory, for example "out" becomes out/jfv.
    if (outputPathName == null)
      outputPathName = new String ("jfv");
    else
      outputPathName = outputPathName + File.separatorChar + "jfv";
    try {
      writeDir = MsgHandler.creatDir (outputPathName);
    }catch (IOException e){
	MsgHandler.handleException (e, "Unable to create directory " + 
	   outputPathName);
    }
    // If creatDir threw, writeDir may still be null at this point.
    if (!writeDir.exists ()) {
      MsgHandler.noteln (">> Unable to create directory " + outputPathName);
      System.exit (1);
    }
  }
/**
 * Print the filenames.
 */
  void printOut () {
    if (sfjFileName!=null)
      MsgHandler.vprintln ("\tSfj File: " + sfjFileName);
    else
      MsgHandler.vprintln ("\tSfj File: <from stdin>");
    printLocally();
  }
  void printLocally(){
    MsgHandler.vprintln (
                 "\tGenerating Java files in: "  + outputPathName);
  }
  /**
   * Display command line usage errors.
   */
  void cmdUsage (int code) {
    switch (code) {
	case OP_PATH_USE:
	  MsgHandler.noteln ("\n>> -o must be followed by an output path");
	  break;
	case IP_FILE_USE:
	  MsgHandler.noteln ("\n>> -i must be followed by the name of a 'sfj' file");
	  break;
	// Only the two codes above are passed in.
	default: // will not come here
    }
    myUsage.fullInfo ();
    System.exit (1);
  }
}
