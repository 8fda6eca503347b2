/*
 * Wraps a handle to a class object together with the class and database names, and turns
 * class-level operations into session calls that pass those names. Schema changes, index creation
 * and deletion, and creating or dropping instances all go through h_session's underscore methods.
 * Every select call creates a new GSelectBuilder, so builder settings are not kept on the class
 * handle. renameClass updates h_classname after the session call, so later calls use the new name.
 */
package com.bralevo.fund;

import java.util.HashSet;
import java.util.Set;

/**
 * Implementation of ClassHandle API.
 */
class MClassHandle extends MHandle implements ClassHandle, SelectBuilder {

    /**
     * The class and database names passed with the session calls; either may be null, which
     * toString prints as "(NULL)".
     */
    String h_classname;
    String h_dbname;

    MClassHandle(MHandle h, String cls, String db) {
        super(h);
        // The copied handle must refer to a class object; otherwise the session raises error 9611
        // before any names are stored.
        if (!isClassObject()) this.h_session._vthrow(9611);
        h_classname = cls;
        h_dbname = db;
    }

    public ClassHandle withDatabase(String database) {
        // Looks the same class up again in the given database and wraps the result with that
        // database name.
        MHandle h = (MClassHandle) h_session._locateClass(h_classname, database);
        return new MClassHandle(h, h_classname, database);
    }

    public void synchronizeClass(String atdbnodename, int whatifflags) {
        h_session._synchronizeClass(h_classname, h_dbname, atdbnodename, whatifflags);
    }

    public void dropClass() {
        h_session._dropClass(h_classname, h_dbname);
    }

    public Handle makeObject() {
        return h_session._makeObject(this);
    }

    public Handle makeObject(String loid) {
        // Creates a handle for the caller-supplied identifier, then has the session set up new
        // object space for it using this class.
        Handle h = h_session.newHandle(loid);
        h_session._newobjectspace(h, this);
        return h;
    }

    public Handle makeObject(byte[] loid) {
        Handle h = h_session.newHandle(loid);
        h_session._newobjectspace(h, this);
        return h;
    }

    public Handle makeObject(long loid) {
        Handle h = h_session.newHandle(loid);
        h_session._newobjectspace(h, this);
        return h;
    }

    public void dropInstances() {
        h_session._dropInstances(h_classname, h_dbname);
    }

    public Attr getAttr(String name) {
        return h_session.getAttr(this, name);
    }

    /**
     * Sort order of the attribute names: 0 ascending, 1 descending,
     * 2 if neither.
     */
    public int getSortOrderOfExistingAttributes() {
        int asc_desc = 0;
        boolean asc = false;
        boolean desc = false;

        AttrHandleArray a = h_session.newAttrHandleArray("attrs");
        // Looks the class up by name only, without this handle's database name, then reads its
        // attrs handle array and the name of each element.
        ClassHandle c = h_session.locateClass(this.h_classname);
        Handle[] e = c.get(a);

        AttrString s = h_session.newAttrString("name");
        if(e != null){
            // Compares neighbouring names; equal pairs change nothing, so fewer than two
            // attributes or all-equal names give 0. Names a, b, c give 0 and c, b, a give 1. For
            // a, c, b, asc is set on the first pair, then the descending second pair returns 2.
            for (int i=0; i <= e.length-2; i++){
                if(((String)e[i].get(s)).compareTo((String)e[i+1].get(s))<0){
                    // Once both directions have been seen the order is mixed, and the loop stops
                    // early.
                    if(desc){
                        asc_desc = 2;
                        break;
                    }
                    asc = true;
                    asc_desc = 0;
                }
                else if(((String)e[i].get(s)).compareTo((String)e[i+1].get(s))>0){
                    if(asc){
                        asc_desc = 2;
                        break;
                    }
                    desc = true;
                    asc_desc = 1;
                }
            }
        }
        return asc_desc;
    }

    public void createIndex(String attr_name, int index_type) {
        h_session._createIndex(h_dbname, h_classname, attr_name, index_type);
    }

    public void deleteIndex(String attr_name, int index_type) {
        h_session._deleteIndex(h_dbname, h_classname, attr_name, index_type);
    }

    public SelectBuilder withSelectLevels(int levels) {
        // Each call starts a new builder from this class handle, so further settings must be
        // chained on the returned builder.
        return new GSelectBuilder(this).withSelectLevels(levels);
    }

    public SelectBuilder withSelectOptions(int options) {
        return new GSelectBuilder(this).withSelectOptions(options);
    }

    public SelectBuilder withThisClassLockmode(int lockmode) {
        return new GSelectBuilder(this).withThisClassLockmode(lockmode);
    }

    public SelectBuilder withInstanceLockmode(int tlockmode) {
        return new GSelectBuilder(this).withInstanceLockmode(tlockmode);
    }

    public HandleEnumeration select() {
        return (new GSelectBuilder(this)).select();
    }

    public HandleEnumeration select(Predicate pred) {
        return (new GSelectBuilder(this)).select(pred);
    }

    public HandleEnumeration cursorSelect() {
        return (new GSelectBuilder(this)).cursorSelect();
    }

    public HandleEnumeration cursorSelect(Predicate pred) {
        return (new GSelectBuilder(this)).cursorSelect(pred);
    }

    public HandleEnumeration cursorSelect(Predicate pred, int firstOidsToFetch) {
        return (new GSelectBuilder(this)).cursorSelect(pred, firstOidsToFetch);
    }

    public void renameClass(String new_classname) {
        h_session._renameClass(h_classname, h_dbname, new_classname);
        // Updated only after the session call returns, so a rename that throws leaves the old name
        // in place.
        h_classname = new_classname;
    }

    public void renameAttr(String old_attrname, String new_attrname) {
        h_session._renameAttr(h_classname, h_dbname, old_attrname, new_attrname);
    }

    public void insertAttrsAt(AttrBuilder[] nattrs, int at) {
        h_session._insertAttrsAt(h_classname, h_dbname, nattrs, at);
    }

    public void appendAttr(AttrBuilder nattr) {
        h_session._appendAttr(h_classname, h_dbname, nattr);
    }

    public void dropAttr(String attrname) {
        h_session._dropAttr(h_classname, h_dbname, attrname);
    }

    public String classname() {
        return h_classname;
    }

    public String database() {
        return h_dbname;
    }

    public ClassHandle[] subclasses(String recursive_dbpath) {
        return h_session._subclasses(h_classname, recursive_dbpath);
    }

    public ClassHandle[] superclasses(String recursive_dbpath) {
        return h_session._superclasses(h_classname, recursive_dbpath);
    }

    /**
     * Printable form of this handle.  For debugging.
     */
    public String toString() {
        // Appends the class and database names to the base form, printing (NULL) for missing ones.
        return (super.toString() + " ( c="
                + (h_classname == null ? "(NULL)" : h_classname)
                + " d="
                + (h_dbname == null ? "(NULL)" : h_dbname)
                + " )");
    }

    /**
     * Checks whether this object lies in the db's system partition,
     * i.e. LOID = 0.x.y where x > 0 and y <= 1024.
     */

    public boolean isResident() {
    	
        final Handle loid = this;
        // Splits the string form at dots and parses each part as a long. For 0.5.12 the result is
        // true: the first part is 0, the second is above 0 and the third is at most 1024. 0.0.12
        // and 1.5.12 both give false.
        final String clsLoid = loid.asString();

        String[] objId = clsLoid.split("\\.");
        long[] oId = new long[objId.length];
        for (int i = 0; i < objId.length; i++) {
            oId[i] = Long.parseLong(objId[i]);
        }
        if (oId[0] == 0 && oId[1] > 0 && oId[2] <= 1024) {
            return true;
        } else {
            return false;
        }
    }

    /** Names of the built-in system classes.
     */
    private static Set systemClasses = new HashSet();

    static {

        // Filled once, when the class is loaded.
        systemClasses.add("class");
        systemClasses.add("attribute");
        systemClasses.add("method");
        systemClasses.add("o_8b");
        systemClasses.add("o_u8b");
        systemClasses.add("o_date");
        systemClasses.add("o_time");
        systemClasses.add("o_timestamp");
        systemClasses.add("o_interval");
        systemClasses.add("o_ev_global");
        systemClasses.add("o_ev_reg");
        systemClasses.add("o_ev_msg");
        systemClasses.add("o_ev_iter");
        systemClasses.add("o_4b");
        systemClasses.add("o_u4b");
        systemClasses.add("o_2b");
        systemClasses.add("o_u2b");
        systemClasses.add("o_1b");
        systemClasses.add("o_u1b");
        systemClasses.add("char");
        systemClasses.add("o_float");
        systemClasses.add("o_double");
        systemClasses.add("o_ptr");
        systemClasses.add("o_struct");
        systemClasses.add("o_endstruct");
        systemClasses.add("o_stptr");
        systemClasses.add("o_bool");
        systemClasses.add("o_bcd");
        systemClasses.add("lo_class");
        systemClasses.add("pl_class");
        systemClasses.add("o_genericobj");
        systemClasses.add("o_repobj");
        systemClasses.add("cm_smart");

    }

    public boolean isSystem() {
        // Defers entirely to the session's check on this handle.
        return h_session._isSystem(this);
    }
}
