package com.bralevo.jfv;

import java.util.Hashtable;

/**
 * This class handles generation of Sfj files from database. Sfj files
 * contain mapping information between a Java View and the database schema for which
 * it is generated
 */

public class GenerateSfjFromDb
{
  Db2SfjArgsHandler argsHandler;

  public static void main (String[] args)
  {
    GenerateSfjFromDb gsfj = new GenerateSfjFromDb (args);
    gsfj.go();
  }

  GenerateSfjFromDb (String[] args)
  {
    argsHandler = new Db2SfjArgsHandler (args);
  }

  GenerateSfjFromDb (String aDbName, Hashtable table, String oPathName)
  {
    argsHandler = new Db2SfjArgsHandler (aDbName, table, oPathName);
  }

  void go()
  {
    // The SchemaReader constructor does the reading and writing; the returned object is not kept.
    new SchemaReader (argsHandler);
  }

}
