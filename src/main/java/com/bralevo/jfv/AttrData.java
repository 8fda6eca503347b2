/*
 * Holds one attribute read from an ATTR line of an sfj file, with its schema, view and replacement
 * names, types and repeat counts, and derives the replacement side from the schema side according
 * to the language tag.
 */
package com.bralevo.jfv;

class AttrData
{
  String lgg;
  String dbClassName;
  String dbName;
  String dbType;
  int dbRepeat;
  String viewName;
  String viewType;
  int viewRepeat;
  String repName;
  String repType;
  int repRepeat;
  boolean maps;
  boolean valid;
  boolean copyTransform;

  AttrData (String aLgg, String aClassName)
  {
    lgg = aLgg;
    dbClassName = aClassName;
    maps = true;
    valid = true;
    copyTransform = false;
  }

  /**
   * Must run after the parser has filled dbName, dbType, dbRepeat, viewName and viewType. A CPP
   * attribute ending in PObject::__what is marked invalid and left without replacement fields. For
   * Smalltalk, a java.lang.String domain forces both repeat counts to 1.
   */
  void synthesize()
  {
    repRepeat = dbRepeat;
    if (lgg.equals ("CPP")) {
      if (dbName.endsWith ("PObject::__what"))
      {
        valid = false;
        return;
      }
      repName = Mapping.transformNameForJava (dbName);
      repType = Mapping.getCPPDomain (Mapping.transformNameForJava (dbType), dbRepeat);
    } else {
      // must be Smalltalk
      repName = dbName;
      repType = Mapping.getSTDomain (dbType);
      if (repType.equals ("java.lang.String")) {
        viewRepeat = 1;
        repRepeat = 1;
      }
    }
    // A comma as the view name or type marks the attribute as not mapped.
    if (viewName.equals (",") || (viewType.equals (",")))
    {
      maps = false;
    }
  }
}
