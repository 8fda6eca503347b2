/*
 * Supplies the full help text for the Db2Sfj command, which Db2SfjArgsHandler prints after a usage
 * error and just before exiting with status 1. The message gives the synopsis and then each
 * option: verbose output, the database to read the schema from, -w naming the sfj mapping file
 * (the text says it goes to standard output when omitted and can feed Sfj2Java), the class list,
 * -nosuper, and -usage/-help.
 */
package com.bralevo.jfv;

/**
 * This class prints the usage message for the Db2Sfj command
 */

public class Db2SfjUsage extends SuperDb2Usage
{
  /**
   * Db2SfjArgsHandler creates it before parsing any switches, so the help text is available for
   * the first error.
   */
  Db2SfjUsage() {}

  /**
   * Only prints; exiting is left to the calling cmdUsage.
   */
  void fullInfo()
  {
    // The message is one literal printed in a single call. Editing the option text here does not
    // change parsing, which lives in Db2SfjArgsHandler.findSwitches and its superclass.
    MsgHandler.noteln (
      "\n\n" +
      "Usage: java com.bralevo.Db2Sfj [-verbose] -d dbname [-w sfj-file] [-class classname1 classname2 ....] [-usage|help]" +
      "\n\n" +
      "This is a Java Foreign View command that generates a Java Foreign View\n" + 
      "mapping file for database schema defined from C++ and/or Smalltalk\n" +
      "according to the options specified\n" +
      "\n" +
      "Options:\n" +
      " -verbose:               prints out verbose information during generation\n" +
      "\n" +
      " -d dbname:              the database from which the schema is to be read\n" +
      "                         from for object sharing with Java\n" +
      "\n" +
      " -w sfj-file:            specifies the fully qualified name of the sfj\n" +
      "                         file to generate. The sfj file serves as an\n" +
      "                         intermediary which captures the mapping between\n" +
      "                         the Java Foreign View .java source and the\n" +
      "                         database schema. This file can be provided as\n" +
      "                         input to the Sfj2Java Java program. If this\n" +
      "                         option is not provided, the sfj file is written\n" +
      "                         to standard output\n" +
      "\n" +
      " -class classname1 ...:  specifies the classes which need to be shared\n" +
      "                         through the Java Foreign View. A list of class\n" +
      "                         names can be specified, each separated by a white\n" +
      "                         space character. Note that if this option is\n" +
      "                         specified, Java Foreign View source is generated\n" +
      "                         only for the list of classes specified and no\n" +
      "                         others.\n" +
      "\n" +
      " -nosuper:               prevents automatic generation of Java Foreign\n" +
      "                         View files for the super classes of any of the\n" +
      "                         classes specified in the class list against the\n" +
      "                         -class option. If this option is not specified,\n" +
      "                         Java Foreign View files for super classes gets\n" + 
      "                         automatically generated\n" +
      "\n" +
      " -usage or -help:        prints out complete usage information for this\n" + 
      "                         command. This terminates the command from running\n" +
      "                         further\n" +
      "\n" 
     );
  }

}
