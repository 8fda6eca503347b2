package com.bralevo.jfv;

/**
 * This class handles generation of Java Foreign Views from provided Sfj files. Sfj files
 * contain mapping information between a Java View and the database schema for which
 * it is generated. 
 */

public class GenerateJavaFromSfj
{
  Sfj2JavaArgsHandler argsHandler;

  public static void main (String[] args)
  {
    GenerateJavaFromSfj gjava = new GenerateJavaFromSfj (args);
    gjava.go();
  }

  GenerateJavaFromSfj (String[] args)
  {
    argsHandler = new Sfj2JavaArgsHandler (args);
  }

  GenerateJavaFromSfj (String ipFileName, String opDirName, boolean ifClobber)
  {
    argsHandler = new Sfj2JavaArgsHandler (ipFileName, opDirName, ifClobber);
  }

  void go()
  {
    JavaGenerator jGen = new JavaGenerator (argsHandler); 
    jGen.go();
  }

}
