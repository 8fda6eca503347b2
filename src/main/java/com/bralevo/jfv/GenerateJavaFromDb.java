package com.bralevo.jfv;

/**
 * This class handles generation of Java Views directly from database schema
 * defined in the supported schema languages. It first generates Sfj files
 * and then Java Views from them. Sfj files
 * contain mapping information between a Java View and the database schema for which
 * it is generated.
 */

public class GenerateJavaFromDb
{
  Db2JavaArgsHandler argsHandler;
  String[] args;

  public static void main (String[] args)
  {
    GenerateJavaFromDb gjava = new GenerateJavaFromDb (args);
    gjava.go();
  }

  GenerateJavaFromDb (String[] theArgs)
  {
    args = theArgs;
    argsHandler = new Db2JavaArgsHandler (args);
  }

  /**
   * Writes the sfj file first, then reads it back to produce the Java sources; the path the sfj
   * handler built is the input for the second step.
   */
  void go()
  {
    GenerateSfjFromDb gsfj = 
      new GenerateSfjFromDb (argsHandler.dbName, argsHandler.classList, argsHandler.outputPathName);
    gsfj.argsHandler.noSuper = argsHandler.noSuper;
    gsfj.go();
    GenerateJavaFromSfj gj =
      new GenerateJavaFromSfj (gsfj.argsHandler.sfjFileName, argsHandler.outputPathName, argsHandler.clobber);
    gj.go();
  }
}
