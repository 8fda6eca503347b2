package com.bralevo.jfv;

import java.io.File;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * This class does the writing of the output. The two sub-classes
 * (one for Smalltalk and other for C++ schemas) are responsible for doing
 * things that it can do only given an awareness of the source.
 */

class ClassWriter
{
  File outDir;
  boolean clobber;
  PrintWriter viewWriter;
  PrintWriter repWriter;
  String lggName;
  String dbClassName;
  String viewClassName;
  String repClassName;
  String dbSuperClassName;
  String viewSuperClassName;
  String repSuperClassName;
  /**
   * A Vector of data objects for instance variables
   */
  Vector attrs;
  static final String repClassSuffix = "_Rep";

  static final String packageLine = "package jfv;\n";
  static final String importLines =
      "import com.bralevo.fund.*;\n" +
      "import com.bralevo.trans.*;\n" +
      "import com.bralevo.util.*;\n" +
      "import java.util.*;\n";

  /**
   * The initialiser stores out the directory information and creates the
   * attribute vector.
   */
  ClassWriter (File aDir, boolean ifClobber)
  {
    outDir = aDir;
    clobber = ifClobber;
    attrs = new Vector();
  }

  /**
   * This method is used to absorb the class name. The method
   * sets up information about the view and replacement class names.
   */
  void absorbClass (String classLine)
  {
    // Drops the first five characters, the length of the leading CLASS keyword, so the line must
    // start with that keyword.
    classLine = classLine.substring (5);
    dbClassName = classLine.trim();
    viewClassName = transformClassName (dbClassName);
    repClassName = viewClassName + repClassSuffix;
  }

  void absorbSuper (String superLine)
  {
    // Drops the five-character SUPER keyword; an empty remainder leaves the view and replacement
    // superclass names null, so writeEntry emits the interface form instead.
    superLine = superLine.substring (5);
    dbSuperClassName = superLine.trim();
    if ((dbSuperClassName != null) && (dbSuperClassName.length() > 0))
    {
      viewSuperClassName = transformClassName (dbSuperClassName);
      repSuperClassName = viewSuperClassName + repClassSuffix;
    }
  }

  void absorbAttr (String attrLine)
  {
    // Drops the four-character ATTR keyword.
    attrLine = attrLine.substring (4);
    attrLine = attrLine.trim();
    crunchAttr (attrLine);
  }

  /**
   * Subclasses may override this to map a schema name to a Java class name.
   */
  String transformClassName (String aName)
  {
    // by default the schema name is used unchanged
    return aName;
  }

  /**
   * Parses one attribute line into an AttrData and appends it to attrs; a missing field makes
   * indexOf return -1 and substring throw.
   */
  void crunchAttr (String attrLine)
  {
    AttrData aData = new AttrData (lggName, dbClassName);

    /**
     * attrLine is now formated as:
     * <name> <type> <repeat> <name> <type> NUM
     * pull the one word elements out
     */

    int endPt = 0;
    // The indexOf test is greater than zero, so a type of unsigned __int64 only counts when it is
    // not at the very start; the name then runs up to the second space.
    if (attrLine.indexOf ("unsigned __int64") > 0) {
      // special type
      endPt = attrLine.indexOf (' ');
      endPt = attrLine.indexOf (' ', endPt+1);
      aData.dbName = attrLine.substring (0,endPt);
    } else {
      // regular test
      endPt = attrLine.indexOf (' ');
      aData.dbName = attrLine.substring (0,endPt);
    }
    attrLine = attrLine.substring (endPt);
    attrLine = attrLine.trim();
    endPt = attrLine.indexOf (' ');
    aData.dbType =attrLine.substring (0,endPt);
    attrLine = attrLine.substring (endPt);
    attrLine = attrLine.trim();
    endPt = attrLine.indexOf (' ');
    String repStr =attrLine.substring (0,endPt);
    // The repeat fields must be decimal integers, or the Integer constructor throws
    // NumberFormatException.
    Integer intObj = new Integer (repStr);
    aData.dbRepeat = intObj;
    attrLine = attrLine.substring (endPt);
    attrLine = attrLine.trim();
    endPt = attrLine.indexOf (' ');
    aData.viewName = attrLine.substring (0,endPt);
    attrLine = attrLine.substring (endPt);
    attrLine = attrLine.trim();
    endPt = attrLine.indexOf (' ');
    aData.viewType = attrLine.substring (0,endPt);
    attrLine = attrLine.substring (endPt);
    // The view repeat is the final field, so it is the whole trimmed remainder rather than the
    // text up to a space.
    repStr =attrLine.trim();
    intObj = new Integer (repStr);
    aData.viewRepeat = intObj;

    aData.synthesize();

    attrs.addElement (aData);
  }

  /**
   * Returns the name of a file that already exists and was not overwritten, or null once both
   * files are written; the write steps must follow this order so that each class body opens and
   * closes in sequence.
   */
  String writeOut ()
  {
    String retStr = null;
    if ((retStr = createFiles()) != null)
    {
      return retStr; 
    }
    writeEntry();
    writeAttrs();
    writeCopyPrePickle();
    writeCopyPostUnpickle();
    writeFinish();
    closeFiles();
    return null;
  }

  String createFiles()
  {
    String dirName = outDir.getAbsolutePath();
    String viewFileName = dirName + File.separatorChar +
                          viewClassName + ".java";
    String repFileName = dirName + File.separatorChar +
                          repClassName + ".java";

    // Without the force option, an existing view or replacement file makes the whole class be
    // skipped before either file is opened.
    if (clobber == false)
    {
      File f = new File (viewFileName);
      if (f.exists() == true)
      {
        return viewFileName;
      }
      f = new File (repFileName);
      if (f.exists() == true)
      {
        return repFileName;
      }
    }

    try
    {
      viewWriter = MsgHandler.creatWriter (viewFileName);
    } catch (Exception e) {
      MsgHandler.handleException (e, "Unable to open/create " + viewFileName);
      System.exit(1);
    }

    try
    {
      repWriter = MsgHandler.creatWriter (repFileName);
    } catch (Exception e) {
      MsgHandler.handleException (e, "Unable to open/create " + repFileName);
      System.exit(1);
    }
    return null;
  }

  /**
   * Write out the lines that can be output at the start based on the
   * information absorbed in the class.
   * 
   * The class name written out into the entries of the JfvClassMap table
   * is the database schema name for that class.
   */
  void writeEntry()
  {
    viewWriter.println (packageLine);
    viewWriter.println (importLines);
    viewWriter.println ("/* JFV View Class for db schema: " + dbClassName + " */");
    viewWriter.println ("public class " + viewClassName);
    if (viewSuperClassName != null)
    {
      viewWriter.println ("extends " + viewSuperClassName + "\n{");
    } else {
      viewWriter.println ("implements com.bralevo.trans.ViewClass\n{");
    }
    viewWriter.println ("  static {");
    // The generated static block registers the Java-to-schema and schema-to-Java name pairs in
    // JfvClassMap when the view class loads.
    viewWriter.println ("    com.bralevo.trans.JfvClassMap.java2sch.put " +
                        "(\"jfv." + viewClassName + "\", " + "\"" + dbClassName + "\");");
    viewWriter.println ("    com.bralevo.trans.JfvClassMap.sch2java.put " +
                        "(\"" + dbClassName + "\", " + "\"jfv." + viewClassName + "\");");
    viewWriter.println ("  }\n");

    repWriter.println (packageLine);
    repWriter.println (importLines);
    repWriter.println ("/* JFV Replacement Class for db schema: " + dbClassName + " */");
    repWriter.println ("public class " + repClassName);
    if (repSuperClassName != null)
    {
      repWriter.println ("extends " + repSuperClassName + "\n{");
    } else {
      repWriter.println ("implements com.bralevo.trans.Replacement\n{");
    }
  }

  void writeAttrs()
  {
    viewWriter.println ("\n\n  /* View Class Attributes */");
    repWriter.println ("\n\n  /* Replacement Class Attributes */");
  }

  void writeCopyPrePickle()
  {
    repWriter.println ("\n  /* Copy to Replacement Class prior to pickling */");
    repWriter.println ("  public void copyPrePickle (java.lang.Object jfvViewObj, \n" +
                       "                             com.bralevo.trans.TransSession jfvSession)\n  {"); 
  }

  void writeCopyPostUnpickle()
  {
    repWriter.println ("\n  /* Copy from Replacement Class after unpickling */");
    repWriter.println ("  public void copyPostUnpickle (java.lang.Object jfvViewObj, \n" +
                       "                                com.bralevo.trans.TransSession jfvSession)\n  {"); 
  }

  void writeFinish()
  {
    viewWriter.println ("\n\n}");
    repWriter.println ("\n\n}");
  }

  void closeFiles()
  {
    viewWriter.flush();
    viewWriter.close();
    repWriter.flush();
    repWriter.close();
  }

}
