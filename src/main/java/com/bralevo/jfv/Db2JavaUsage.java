/*
 * Supplies the full help text for the Db2Java command, which Db2JavaArgsHandler prints after any
 * usage error and just before exiting. The text is a synopsis followed by each option: verbose
 * output, the database to read the schema from, the output path (the text says the current
 * directory is used when it is omitted), the class list, -force for overwriting earlier files,
 * -nosuper for suppressing superclass generation, and -usage/-help.
 */
package com.bralevo.jfv;

/**
 * This class prints the usage message for the Db2Java command
 */

class Db2JavaUsage extends SuperDb2Usage
{

  /**
   * Overrides the base usage hook. It only prints and does not exit; the caller exits afterwards.
   */
  void fullInfo()
  {
    // The whole message is one concatenated literal, so it goes out in a single call, and its
    // leading blank lines separate it from the error line printed just before. Editing the option
    // text here does not change how options are parsed; parsing lives in
    // Db2JavaArgsHandler.findSwitches and its superclass.
    MsgHandler.noteln (
      "\n\n" +
      "Usage: java com.bralevo.Db2Java [-verbose] -d dbname [-o output-path] [-class classname1 classname2 ....] [-force] [-nosuper] [-usage|help]" +
      "\n\n" +
      "This is a Java Foreign View command that generates Java source code for\n" + 
      "database schema defined from C++ and/or Smalltalk according to the\n" +
      "options specified\n" +
      "\n" +
      "Options:\n" +
      " -verbose:               prints out verbose information during generation\n" +
      "\n" +
      " -d dbname:              the database from which the schema is to be read\n" +
      "                         from for object sharing with Java\n" +
      "\n" +
      " -o output-path:         specifies the path in which to generate the Java\n" +
      "                         source for the Java Foreign View classes. If not\n" +
      "                         specified, the current directory is assumed as\n" +
      "                         default\n" +
      "\n" +
      " -class classname1 ...:  specifies the classes which need to be shared\n" +
      "                         through the Java Foreign View. A list of class\n" +
      "                         names can be specified, each separated by a white\n" +
      "                         space character. Note that if this option is\n" +
      "                         specified, Java Foreign View source is generated\n" +
      "                         only for the list of classes specified and no\n" +
      "                         others.\n" +
      "\n" +
      " -force:                 forces generation of Java Foreign View files in\n" +
      "                         the output path. If this option is not specified,\n" +
      "                         Java Foreign View files are for classes are not\n" +
      "                         generated if any previous versions exist\n" +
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
