/*
 * Holds the help text for the schema-to-Java generator, which Sfj2JavaArgsHandler prints both when
 * help is asked for and after a command line error.
 */
package com.bralevo.jfv;

/**
 * This class handles displaying Sfj2Java usage.
 */
class Sfj2JavaUsage {
  /**
   * Only prints; the caller then ends the program, with status 0 after -usage, -use or -help in
   * findSwitches, and status 1 from cmdUsage, which first notes which switch lacked its value.
   */
  void fullInfo () {
    // The text is one concatenated string, so it goes out as a single note; the leading blank
    // lines set it apart from any error message that cmdUsage printed just before.
    MsgHandler.noteln ("\n\n" +
     "Usage: java com.bralevo.Sfj2Java [-verbose] [-i sfj-file] [-o output-path] [-force] [-usage|help]\n\n" +
     "This is a Java Foreign View command that generates Java source code for\n" +
     "database schema defined from C++ and/or Smalltalk according to the\n" +
     "options specified\n\n" +
     "Options:\n" +
     " -verbose:               prints out verbose information during generation\n\n" +
     " -i sfj-file:            specifies the fully qualified name of the sfj\n" +
     "                         file to read in schema from. The sfj file serves\n" +
     "                         as an intermediary which captures the mapping\n" +
     "                         between the Java Foreign View .java source and\n" +
     "                         the database schema. If this option is not\n" +
     "                         provided, the standard input is read from.\n" +
     "                         The standard output from the Db2Sfj java command\n" +
     "                         be directed as standard input to this command\n\n" +
     " -o output-path:         specifies the path in which to generate the Java\n" +
     "                         source for the Java Foreign View classes. If not\n" +
     "                         specified, the current directory is assumed as\n" +
     "                         default\n\n" +
     " -force:                 forces generation of Java Foreign View files in\n" +
     "                         the output path. If this option is not specified,\n" +
     "                         Java Foreign View files are for classes are not\n" +
     "                         generated if any previous versions exist\n\n" +
     " -usage or -help:        prints out complete usage information for this\n" +
     "                         command. This terminates the command from running\n" +
     "                         further\n\n");
  }
}
