// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.fund;

import com.bralevo.standin.Cursor;
import com.bralevo.standin.Db;
import com.bralevo.standin.Schema;
import com.bralevo.standin.SessionState;
import com.bralevo.standin.Store;
import com.bralevo.standin.Vql;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the native methods of AbstractQuery (the database client library, which can't be
 * had): a compiled query is its parsed statement, its database, the values bound to its
 * parameters by name, its fetch size and lock modes, and its candidate collections by class name;
 * executing it opens a query result (see AbstractQueryResultStandIn), over the candidate collection
 * of the class it selects from when one is set, else over the class.
 */
class AbstractQueryStandIn {

    static final Hashtable queries = new Hashtable();
    static long ids;

    static class Compiled {
        Vql vql;
        String db;
        Hashtable params = new Hashtable();
        /** class name to the loids of its candidates */
        Hashtable candidates = new Hashtable();
        int fetchSize = 100;
        int classLockMode = Constants.IRLOCK;
        int instanceLockMode = Constants.RLOCK;
    }

    static synchronized long compile(AbstractQuery self, String db, String query, long options) {
        Compiled c = new Compiled();
        c.vql = new Vql(query);
        c.db = db;
        queries.put(new Long(++ids), c);
        return ids;
    }

    static synchronized Compiled compiled(long handle) {
        Compiled c = (Compiled) queries.get(new Long(handle));
        if (c == null)
            throw Store.error(4121, String.valueOf(handle));
        return c;
    }

    static synchronized void disposeQueryHandle(AbstractQuery self, long handle) {
        queries.remove(new Long(handle));
    }

    static long execute(AbstractQuery self, long handle, long options) {
        Compiled c = compiled(handle);
        Db d = SessionState.of(self._getSession()).db(c.db);
        Cursor rows = new Cursor(c.vql.select(d, c.params, (Vector) c.candidates.get(c.vql.cls)));
        return AbstractQueryResultStandIn.open(rows, c.fetchSize, d, c.vql);
    }

    static void setFetchSize(AbstractQuery self, long handle, int size) {
        compiled(handle).fetchSize = size;
    }

    static int getFetchSize(AbstractQuery self, long handle) {
        return compiled(handle).fetchSize;
    }

    static void setClassLockMode(AbstractQuery self, long handle, int mode) {
        compiled(handle).classLockMode = mode;
    }

    static int getClassLockMode(AbstractQuery self, long handle) {
        return compiled(handle).classLockMode;
    }

    static void setInstanceLockMode(AbstractQuery self, long handle, int mode) {
        compiled(handle).instanceLockMode = mode;
    }

    static int getInstanceLockMode(AbstractQuery self, long handle) {
        return compiled(handle).instanceLockMode;
    }

    static void setCandidateCollection(AbstractQuery self, long handle, FundSession session, String cls, Handle[] elems) {
        compiled(handle).candidates.put(cls, Schema.toVector(CapiStandIn.loids(elems)));
    }

    /** The candidates set for the class (none when none are set). */
    static Handle[] getCandidateCollection(AbstractQuery self, long handle, FundSession session, String cls) {
        Vector v = (Vector) compiled(handle).candidates.get(cls);
        return CapiStandIn.handles(session, Schema.toLongs(v == null ? new Vector() : v));
    }

    static String getCandidateClassName(AbstractQuery self, long handle, FundSession session) {
        return compiled(handle).vql.cls;
    }

    static boolean getSelectDeep(AbstractQuery self, long handle, FundSession session) {
        return !compiled(handle).vql.only;
    }

    static void setStringParameter(AbstractQuery self, long handle, String name, String value) {
        compiled(handle).params.put(name, value);
    }

    static void setShortParameter(AbstractQuery self, long handle, String name, short value) {
        compiled(handle).params.put(name, new Short(value));
    }

    static void setIntegerParameter(AbstractQuery self, long handle, String name, int value) {
        compiled(handle).params.put(name, new Integer(value));
    }

    static void setLongParameter(AbstractQuery self, long handle, String name, long value) {
        compiled(handle).params.put(name, new Long(value));
    }

    static void setFloatParameter(AbstractQuery self, long handle, String name, float value) {
        compiled(handle).params.put(name, new Float(value));
    }

    static void setDoubleParameter(AbstractQuery self, long handle, String name, double value) {
        compiled(handle).params.put(name, new Double(value));
    }

    static void setObjectParameter(AbstractQuery self, long handle, String name, Handle value) {
        compiled(handle).params.put(name, new Long(value._get_h_cod()));
    }
}
