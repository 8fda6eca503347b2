/*
 * Presents a logical class through two generated physical picklers: one for the class itself, used
 * only to create instances, and one for its _Rep class, which supplies all attribute metadata and
 * does the actual storage. Pickling copies the logical object into a new replacement object and
 * stores that. Unpickling loads the replacement and copies its data back into the logical object.
 * Defining the class from Java is refused through the session.
 */
package com.bralevo.trans;

import com.bralevo.fund.Attr;
import com.bralevo.fund.AttrBuilder;
import com.bralevo.fund.ClassHandle;
import com.bralevo.fund.Handle;
import com.bralevo.fund.Session;
import com.bralevo.fund.SessionWithDatabase;

import java.util.Hashtable;

public class LogicalPickler extends Pickler {
  private TransSession s;
  private Pickler physicalViewPickler;
  private Pickler physicalReplPickler;
  private String pkg;
  private String name;

  /**
   * Both picklers are generated by the session; for pkg a and name B they are built for a.B and
   * a.B_Rep.
   */
  public LogicalPickler(TransSession s, String pkg, String name) {
    String className = pkg + "." + name;
    this.s = s;
    this.pkg = pkg;
    this.name = name;
    physicalViewPickler = s.generateJfvPickler(className);
    physicalReplPickler = s.generateJfvPickler(className + "_Rep");
  }

  public void pseudoConstruct(Session s) {
    // do nothing
  }

  public Jod newInstance(Handle h) {
    return (Jod)physicalViewPickler.newInstance(h);
  }

  public void checkForSuper() {
    physicalReplPickler.checkForSuper();
  }

  public void addAttribute(String attrName, String attrType,
      Attr anAttr) {
    physicalReplPickler.addAttribute(attrName, attrType, anAttr);
  }

  public ClassHandle defineClass(Session s, String db) {
    s._vthrowBomb("Not Implemented: defining JFV classes from Java");
    return null;
  }

  /**
   * Ignores aName and always answers pkg.name.
   */
  protected String getOriginalClassName(String aName) {
    return pkg + "." + name;
  }

  /**
   * swd must be a TransSession, or the cast throws ClassCastException.
   */
  protected AttrBuilder[] getAttrBuilderArray(SessionWithDatabase swd) {
    return physicalReplPickler.getAttrBuilderArray((TransSession)swd);
  }

  public Hashtable getAttrDescs() {
    return physicalReplPickler.getAttrDescs();
  }

  public Hashtable getSuperAttrDescs() {
    return physicalReplPickler.getSuperAttrDescs();
  }

  /**
   * Replacement methods. pickle an object
   */
  public void pickle(Jod p, Handle h) {
    // rr is flagged dirty only while copyPrePickle runs; both the failure path and the normal path
    // reset the flag before the exception propagates or rr is stored.
    Jod rr = (Jod) physicalReplPickler.newInstance(h);
    rr._vj_isDirty = true;
    rr._vj_isUptodate = true;
    p._vj_isUptodate = true;
    try {
      ((Replacement)rr).copyPrePickle(p, s);
    } catch (RuntimeException e) {
      rr._vj_isDirty = false;
      throw e;
    }
    rr._vj_isDirty = false;
    physicalReplPickler.pickle(rr, h);
  }

  /**
   * Replacement method. unpickle an object
   */
  public void unpickle(Jod p, Handle h) {
    Jod rr = (Jod) physicalReplPickler.newInstance(h);
    physicalReplPickler.unpickle(rr, h);
    // After rr is loaded from the handle, p is flagged dirty only during the copy back, and the
    // flag is reset on either outcome.
    p._vj_isDirty = true;
    rr._vj_isUptodate = true;
    p._vj_isUptodate = true;
    try {
      ((Replacement)rr).copyPostUnpickle(p, s);
    } catch (RuntimeException e) {
      p._vj_isDirty = false;
      throw e;
    }
    p._vj_isDirty = false;
  }

}
