package com.bralevo.jfv;

import com.bralevo.fund.AttrHandle;
import com.bralevo.fund.AttrHandleArray;
import com.bralevo.fund.AttrInt;
import com.bralevo.fund.AttrString;
import com.bralevo.fund.ClassHandle;
import com.bralevo.fund.FundSession;
import com.bralevo.fund.Handle;
import com.bralevo.fund.HandleEnumeration;
import com.bralevo.fund.VException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class encapsulates the schema reading functionality, that can be
 * used by commands that generate schema.
 */
class SchemaReader {
  /**
   * The output sink (sfjWriter), the database name, the class list and the noSuper flag all come
   * from the handler.
   */
  Db2SfjArgsHandler handler;
  Hashtable classTable;
  /**
   * This maps class names to the intermediate superclass handles met while walking up from a
   * selected class to Object or PObject.
   */
  Hashtable shInhTable;
  /**
   * This holds the names of classes already written, so intermediate classes are not written
   * twice.
   */
  Hashtable processedTable;
  FundSession session;
  AttrHandleArray attr_attrs;
  AttrHandle attr_domain;
  AttrInt attr_repfactor;
  AttrString attr_name;
  AttrHandleArray attr_supclses;
  ClassMatch classMatch;

  static final int LGG_TYPE_ST = 1;
  static final int LGG_TYPE_CPP = 2;

  SchemaReader (Db2SfjArgsHandler aHandler){
    handler = aHandler;
    classTable = new Hashtable ();
    shInhTable = new Hashtable ();
    processedTable = new Hashtable ();
    // The constructor does all the work: it opens the session, writes the whole sfj output and
    // closes the writer.
    run ();
  }
  /**
   * Code of main function.
   */
  void run () {
    try {
      session = new FundSession (handler.dbName, "dbschemareader");
    } catch (VException vex) {
      // 7001: the database does not exist
      if (vex.getErrno () == 7001) {
        MsgHandler.noteln ("\n>> database " + handler.dbName + " not found");
        System.exit (1);
      }
      throw vex;
    }
    attr_attrs = session.newAttrHandleArray ("attrs");
    attr_domain = session.newAttrHandle ("domain");
    attr_repfactor = session.newAttrInt ("repfactor");
    attr_name = session.newAttrString ("name");
    attr_supclses = session.newAttrHandleArray ("supclses");
    classMatch = new ClassMatch (handler.classList);
    doClasses ();
  }
  /**
   * Code to write out class def.
   */
  void doClasses () {
    handler.sfjWriter.println ("");
    ClassHandle ch = session.locateClass ("class");
    HandleEnumeration he = ch.select ();
    while (he.hasMoreHandles ()) {
      Handle h = he.nextHandle ();
      // Get the name of the class.
      String className = h.get (attr_name);
      // If names match and if it is STorCPP subclass, write it out.
      if (classMatch.classNameMatches (className))
        processClass (h);
    }
    // Now generate files for the classes that have a PObject or Object
    // super class, but fall in between the specifications.
    if (!handler.noSuper) {
      // Classes already written are removed first, so each remaining intermediate class is written
      // once.
      for (Enumeration e = processedTable.elements (); e.hasMoreElements (); ) {
        String key = (String) e.nextElement ();
        shInhTable.remove (key);
      }
      for (Enumeration e = shInhTable.elements (); e.hasMoreElements (); ) {
        Handle h = (Handle) e.nextElement ();
        processRemainingClass (h);
      }
    }
    handler.sfjWriter.flush ();
    // The writer is closed here, so doClasses can run only once per handler.
    handler.sfjWriter.close ();
  }
  /**
   * Write out the class. This first ascertains if the class is a ST or CPP
   * subclass. If so, records the classes in between that it puts into
   * shInhTable.
   */
  void processClass (Handle h) {
    Hashtable tbl = new Hashtable ();
    int lggType = isSTOrCppClass (h, tbl);
    if (lggType > 0) {
      writeOut (lggType, h);
      for (Enumeration e = tbl.elements (); e.hasMoreElements (); ){
	Handle eh = (Handle) e.nextElement ();
	// Intermediate classes are recorded only when the chain reaches a root; a failed walk leaves
	// tbl empty.
	shInhTable.put (eh.get (attr_name), eh);
      }
    }
  }
  /**
   * Process classes that fell in between the specifications. Does not take
   * tables or anything.
   */
  void processRemainingClass (Handle h) {
    int lggType = isSTOrCppClass (h);
    if (lggType > 0)
      writeOut (lggType, h);
  }
  /**
   * Writes out the LGG, CLASS, SUPER and ATTR entries.
   */
  void writeOut (int lggType, Handle h) {
    if (lggType > 0) {
      if (lggType == LGG_TYPE_ST)
        handler.sfjWriter.println ("LGG   ST");
      else if (lggType == LGG_TYPE_CPP)
        handler.sfjWriter.println ("LGG   CPP");
      String nameOfClass = h.get (attr_name);
      handler.sfjWriter.println ("CLASS " + nameOfClass);
      Handle[] hsup = h.get (attr_supclses);
      // Only single inheritance gives a SUPER name. A root class, or a class with no superclasses,
      // writes an empty SUPER line.
      if (hsup != null && hsup.length == 1){
	hsup[0].get (attr_name);
        handler.sfjWriter.println ("SUPER " + hsup[0].get(attr_name));
      }else
        handler.sfjWriter.println ("SUPER");
      Vector attrVector = filterAttrs (h, h.get (attr_attrs));
      if (attrVector != null) {
        String nameOfAttr,
	  domainOfAttr,
	  viewName = null,
	  viewType = null,
	  viewRep = null;
        for (Enumeration e = attrVector.elements (); e.hasMoreElements (); ) {
          Handle hAttr = (Handle) e.nextElement ();
          nameOfAttr = hAttr.get (attr_name);
	  handler.sfjWriter.print ("ATTR  " + nameOfAttr + "  ");
          Handle dh = hAttr.get (attr_domain);
          // An attribute with no domain is written as the literal NULL.
          if (dh.isEmpty ())
	    domainOfAttr = "NULL";
          else
            domainOfAttr = dh.get (attr_name);
          handler.sfjWriter.print (domainOfAttr + "  ");
          int repf = hAttr.get (attr_repfactor);
          handler.sfjWriter.print (repf + "  ");
	  if (lggType == LGG_TYPE_CPP){
	    Vector additions = Mapping.getCPPAttrAdditions
	      (nameOfAttr, domainOfAttr, repf);
	    viewName = (String) additions.elementAt (0);
	    viewType = (String) additions.elementAt (1);
	    viewRep  = (String) additions.elementAt (2);
	  }else if (lggType == LGG_TYPE_ST) {
	    // The returned string is expected in the form name/type/rep. The third part is everything
	    // after the second slash.
	    String additions = Mapping.getSTAttrAdditions
	      (nameOfClass, nameOfAttr, domainOfAttr, repf);
	    viewName = additions.substring 
	      (0, additions.indexOf ('/'));
	    additions = additions.substring 
	      (additions.indexOf ('/') + 1);
	    viewType = additions.substring 
	      (0, additions.indexOf ('/'));
	    additions = additions.substring 
	      (additions.indexOf ('/') + 1);
	    viewRep  = additions;
	  }
	  handler.sfjWriter.print (viewName + "  ");
	  handler.sfjWriter.print (viewType + "  ");
          handler.sfjWriter.println (viewRep);
        } //outside for
      } //outside if
      handler.sfjWriter.println ("");
      // The name is stored as both key and value, because doClasses enumerates the values to
      // remove entries from shInhTable.
      processedTable.put (h.get (attr_name), h.get (attr_name));
    } //outside if lgg > 0
  } //outside method
  /**
   * Return 1 or 2 if this is class is a Smalltalk or Cpp subClass, else
   * return -1.
   */
  int isSTOrCppClass (Handle h, Hashtable tbl) {
    String thisClsName = h.get (attr_name);
    // PObject and Object end the recursion: PObject marks C++ and Object marks Smalltalk. The
    // check is by name only.
    if (thisClsName.equals ("PObject"))
      return LGG_TYPE_CPP;
    else if (thisClsName.equals ("Object"))
      return LGG_TYPE_ST;
    Handle[] ha = h.get (attr_supclses);
    if (ha != null){
      if (ha.length == 1){
	String supClsName = ha[0].get (attr_name);
	tbl.put (supClsName, ha[0]);
	return isSTOrCppClass (ha[0], tbl);
      }else {
        MsgHandler.noteln ("\n>> WARNING: Ignoring class with multiple inheritance:  " + thisClsName);
      }
    }
    // When there is no root, the intermediates collected so far are discarded. A class with
    // multiple inheritance gives -1 after the warning.
    tbl.clear ();
    return -1;
  }
  /**
   * Return 1 or 2 if this is class is a Smalltalk or Cpp subClass, else
   * return -1.
   */
  int isSTOrCppClass (Handle h) {
    String thisClsName = h.get (attr_name);
    if (thisClsName.equals ("PObject"))
      return LGG_TYPE_CPP;
    else if (thisClsName.equals ("Object"))
      return LGG_TYPE_ST;
    Handle[] ha = h.get (attr_supclses);
    if (ha != null){
      if (ha.length == 1){
	ha[0].get (attr_name);
	return isSTOrCppClass (ha[0]);
      }else {
	MsgHandler.noteln ("\n>> WARNING: Ignoring class with multiple inheritance:  " + thisClsName);
      }
    }
    return -1;
  }
  /**
   * Only attributes whose names are not in the direct superclass's attrs list are kept. A null
   * list gives null, and writeOut then writes no ATTR lines.
   */
  Vector filterAttrs (Handle h, Handle[] ha) {
    Hashtable superAttrTable = getSuperAttrTable (h);
    if (ha != null) {
      Vector vec = new Vector (ha.length);
      for (int i = 0; i < ha.length; i++)
        if (!superAttrTable.contains (ha[i].get (attr_name)))
          vec.addElement (ha[i]);
      return vec;
    } else
      return null;
  }
  Hashtable getSuperAttrTable (Handle h) {
    Hashtable table = new Hashtable ();
    Handle[] hsuper = h.get (attr_supclses);
    if (hsuper != null) {
      // A class with more than one superclass throws Error here.
      assertLocally (hsuper.length == 1);
      Handle[] hattrs = hsuper[0].get (attr_attrs);
      if (hattrs != null) {
        for (int i = 0; i < hattrs.length; i++) {
	  String attrName = hattrs[i].get (attr_name);
          table.put (attrName, attrName);
	}
      }
    }
    return table;
  }  
  void assertLocally (boolean b) {
    if (!b)
      throw new Error ("Internal Error: Assertion FAILED");
  }
}
