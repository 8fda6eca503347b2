package com.bralevo.jfv;

import java.io.File;
import java.util.Enumeration;

/**
 * Implements the class writer for Smalltalk.
 */
class STClassWriter extends ClassWriter {

/**
 * Constructor for STClassWriter.
 * @param aDir java.io.File
 */
STClassWriter 
  (File aDir, boolean ifClobber) {
  super (aDir, ifClobber);
  lggName = "ST";
}
/**
 * Write out the attributes.
 */
void writeAttrs () {
  super.writeAttrs ();
  for (Enumeration e = attrs.elements (); e.hasMoreElements (); ){
    AttrData aData = (AttrData) e.nextElement ();
    if (!aData.valid)
      continue;
    else if (aData.maps){
      // View attr
      if (aData.dbClassName.equals ("ByteEncodedString") &&
	  aData.dbName.equals ("variablePart")){
	// Strings are stored as an unsigned byte array in the database, so the copy methods must
	// convert rather than assign directly.
	aData.copyTransform = true;
      }else if (aData.dbType.equals ("o_u4b")){
	// The rep field holds the unsigned 4-byte value as an int; the copy methods then map it to and
	// from the view char.
	aData.repType = "int";
	aData.copyTransform = true;
      }else if (aData.dbClassName.equals ("OrderedCollection") &&
		aData.dbName.equals ("variablePart")){
	// The handle array is rebuilt from the view's vector on each copy, and firstIndex and
	// lastIndex are recomputed with it.
	aData.copyTransform = true;
      }else if (aData.dbClassName.equals ("Set") &&
		aData.dbName.equals ("variablePart")){
	// The handle array is rebuilt from the view's set on each copy, and tally is recomputed with
	// it.
	aData.copyTransform = true;
      }
      // Only attributes that map to the view get a view field; every valid attribute gets a rep
      // field below.
      viewWriter.print ("  public " + aData.viewType);
      if (aData.viewRepeat != 1)
	viewWriter.print ("[]");
      viewWriter.println (" " + aData.viewName + ";");
    }
    repWriter.print ("  public " + aData.repType);
    if (aData.repRepeat != 1)
      repWriter.print ("[]");
    repWriter.println (" " + aData.repName + ";");
  }
  // A Dictionary view keeps its entries in an extra Hashtable field, which the Dictionary blocks
  // in the copy methods fill and read.
  if (dbClassName.equals ("Dictionary"))
    viewWriter.println ("  public Hashtable _jfvHashtable;\n");
}
/**
 * Write out the copyPrePickle method.
 */
void writeCopyPrePickle () {
  super.writeCopyPrePickle ();
  // Object and Dictionary get no super call, because these generated methods are the root of the
  // chain; every other class chains to its superclass first.
  if (!dbClassName.equals ("Object") && 
      !dbClassName.equals ("Dictionary"))
    repWriter.println ("    super.copyPrePickle (jfvViewObj, jfvSession);");
  // Declare the view object
  repWriter.println // local view
    ("    " + viewClassName + " jfvView = (" + viewClassName + ") jfvViewObj;");
  for (Enumeration e = attrs.elements (); e.hasMoreElements (); ){
    AttrData aData = (AttrData) e.nextElement ();
    // Attributes without copyTransform are assigned field to field. Invalid or unmapped ones are
    // skipped and produce no code.
    if (!aData.copyTransform){
      if (aData.valid && aData.maps)
	repWriter.println // buffers match; this.a = jfvView.a.
	  ("    this." + aData.repName + " = jfvView." + aData.viewName + ";");
      continue;
    }else if (aData.dbClassName.equals ("ByteEncodedString") &&
	aData.dbName.equals ("variablePart") &&
	aData.viewType.equals ("java.lang.String")){
      repWriter.println
	("    this." + aData.repName + " = " +
	 "JfvUtilities.ST_getUByteArrayFromString (jfvView." + aData.viewName + 
	 ");");
    }else if (aData.repType.equals ("int") && aData.viewType.equals ("char")){
      repWriter.println // Map the char to an unsigned int.
	("    this." + aData.repName + " = " +
	 "JfvUtilities.ST_getUIntFromChar (jfvView." + aData.viewName + ");");
    }else if (aData.dbClassName.equals ("OrderedCollection") &&
	      aData.dbName.equals ("variablePart")){
      repWriter.println // this.a = JfvUtilities.ST_getHandleArrayFromVector (jfvView.a);
	("    this." + aData.repName + " = " +
	 "JfvUtilities.ST_getHandleArrayFromVector (jfvView." + aData.viewName + ");");
      // We also determine the values for first and last.
      repWriter.println // this.firstIndex = JfvUtilities.ST_getFirstIndexFromVector (jfvView.a, this.firstIndex, jfvView);
	("    this.firstIndex = " +
	 "JfvUtilities.ST_getFirstIndexFromVector (jfvView." + aData.viewName + ", this.firstIndex, jfvView);");
      repWriter.println // this.lastIndex = JfvUtilities.ST_getLastIndexFromVector (jfvView.a, this.lastIndex, jfvView);
	("    this.lastIndex = " +
	 "JfvUtilities.ST_getLastIndexFromVector (jfvView." + aData.viewName + ", this.lastIndex, jfvView);");
    }else if (aData.dbClassName.equals ("Set") &&
	      aData.dbName.equals ("variablePart")){
      repWriter.println(// this.a = JfvUtilities.ST_getHandleArrayFromJglHashSet (jfvView.a);
		 "    this." + aData.repName + 
		 " = JfvUtilities.ST_getHandleArrayFromJglHashSet (" +  
		 "jfvView." + aData.viewName + ");");
      // We also determine the value for tally.
      repWriter.println //this.tally = JfvUtilities.ST_getTallyFromJglHashSet (jfvView.a, this.tally, jfvView);
	("    this.tally = " +
	 "JfvUtilities.ST_getTallyFromJglHashSet (jfvView." + aData.viewName + ", this.tally, jfvView);");
    } // end else if
  } // end for

  // Special case for Dictionary class
  if (dbClassName.equals ("Dictionary")){
    // A null Hashtable clears variablePart and returns early, so tally keeps its old value in that
    // case. Otherwise each entry becomes a new Association object whose key and value are the
    // map's handles.
    repWriter.println(// Special case for Dictionaries:
		"    if (jfvView._jfvHashtable == null) {\n" +
		"      this.variablePart = null;\n" +
		"      return;\n" +
		"    }\n" +
		"    this.tally = JfvUtilities.ST_getTallyFromHashtable (jfvView._jfvHashtable, this.tally, jfvView);\n" +
		"    this.variablePart = new Handle[jfvView._jfvHashtable.size ()];\n" +
		"    TransSession _jfvts = (TransSession) (((Jod)jfvViewObj)._vj_session ());\n" +
		"    ClassHandle _jfvAssocCh        = _jfvts.locateClass (\"Association\");\n" +
		"    AttrHandle _jfvAttrKey         = _jfvts.newAttrHandle (\"key\");\n" +
		"    AttrHandle _jfvAttrValue       = _jfvts.newAttrHandle (\"value\");\n" +
		"    Handle _jfvAssocHnd;\n" +
		"\n" +
		"    int count = 0;\n" +
		"    for (Enumeration e = jfvView._jfvHashtable.keys (); e.hasMoreElements (); ){\n" +
		"      _jfvAssocHnd = _jfvAssocCh.makeObject ();\n" +
		"      Handle _jfvKeyHnd = (Handle) e.nextElement ();\n" +
		"      _jfvAssocHnd.put (_jfvAttrKey, _jfvKeyHnd);\n" +
		"      _jfvAssocHnd.put (_jfvAttrValue, (Handle) jfvView._jfvHashtable.get (_jfvKeyHnd));\n" +
		"      this.variablePart[count] = _jfvAssocHnd;\n" +
		"      count++;\n" +
		"    }\n");
  } // end if class = Dictionary
  // This closes the generated method body. The superclass writer is expected to have emitted the
  // opening signature.
  repWriter.println ("  }\n");
}
/**
 * Write out the copyPostUnpickle method.
 */
void writeCopyPostUnpickle () {
  super.writeCopyPostUnpickle ();
  // The order must match writeCopyPrePickle: the super call comes first, then the local view cast.
  if (!dbClassName.equals ("Object") && 
      !dbClassName.equals ("Dictionary"))
    repWriter.println ("    super.copyPostUnpickle (jfvViewObj, jfvSession);");
  repWriter.println // local view
    ("    " + viewClassName + " jfvView = (" + viewClassName + ") jfvViewObj;");
  for (Enumeration e = attrs.elements (); e.hasMoreElements (); ){
    AttrData aData = (AttrData) e.nextElement ();
    if (!aData.copyTransform){
      if (aData.valid && aData.maps)
      repWriter.println // buffers match; jfvView.a = this.a.
	("    jfvView." + aData.viewName + " = this." + aData.repName + ";");
      continue;
    }else if (aData.dbClassName.equals ("ByteEncodedString") &&
	aData.dbName.equals ("variablePart") &&
	aData.viewType.equals ("java.lang.String")){
      repWriter.println
	("    jfvView." + aData.viewName + " = " +
	 "JfvUtilities.ST_getStringFromUByteArray (this." + aData.repName + 
	 ");");
    }else if (aData.repType.equals ("int") && aData.viewType.equals ("char")){
      repWriter.println // Map the unsigned int back to a char.
	("    jfvView." + aData.viewName + " = " +
	 "JfvUtilities.ST_getCharFromUInt (this." + aData.repName + ");");
    }else if (aData.dbClassName.equals ("OrderedCollection") &&
	      aData.dbName.equals ("variablePart")){
      // The Vector is rebuilt from the handle array using only the firstIndex..lastIndex range.
      repWriter.println // jfvView.a = JfvUtilities.ST_getVectorFromHandleArray (this.a, this.firstIndex, this.lastIndex);
	("    jfvView." + aData.viewName + " = " +
	 "JfvUtilities.ST_getVectorFromHandleArray (this." + aData.repName + ", this.firstIndex, this.lastIndex);");
    }else if (aData.dbClassName.equals ("Set") &&
	      aData.dbName.equals ("variablePart")){
      repWriter.println // jfvView.a = JfvUtilities.ST_getJglHashSetFromHandleArray (this.a, this.tally);
	("    jfvView." + aData.viewName + " = " +
	 "JfvUtilities.ST_getJglHashSetFromHandleArray (this." + aData.repName + ", this.tally);");
    }
  } // end for

  // Special case for Dictionary class
  if (dbClassName.equals ("Dictionary")){
    // The Hashtable is created with capacity (size+5)*2, so 10 associations give 30; this keeps
    // the load low without a rehash.
    repWriter.println(// Special case for Dictionaries:
		 // Convert the variablePart to a Vector, so that we can
		 // enumerate the elements. Then create a new Hashtable and
		 // populate it.
		 "    Vector _jfvVector = JfvUtilities.ST_getVectorFromHandleArray " + 
		 "(this.variablePart, this.tally);\n" +
		 "    jfvView._jfvHashtable = new Hashtable ((_jfvVector.size()+5)*2);\n" +
		 "    for (Enumeration e = _jfvVector.elements (); e.hasMoreElements (); ){\n" +
		 "      Association _jfvAssociation = \n" + 
		 "        (Association) (((Handle) (e.nextElement ())).handleToObject ());\n" +
		 "      Handle _jfvKey = _jfvAssociation.key;\n" +
		 "      Handle _jfvValue = _jfvAssociation.value;\n" +
		 "      jfvView._jfvHashtable.put (_jfvKey, _jfvValue);\n" +
		 "    }\n");
  }// end if class = Dictionary

  repWriter.println ("  }\n");
}
}
