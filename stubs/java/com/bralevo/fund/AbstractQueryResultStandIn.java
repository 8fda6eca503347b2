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
 * Stand-in for the native methods of AbstractQueryResult (the database client library, which
 * can't be had): the objects a query selected, fetched from the server in batches of the query's
 * fetch size and read row by row from a current position; a row has a column for each entry of
 * the select list, selfoid or an attribute of the object, read from the session's copy.
 */
class AbstractQueryResultStandIn {

    static final Hashtable results = new Hashtable();
    static long ids;

    /**
     * The objects selected (on the server), the batch fetched from them and the current row in it
     * (at - 1), the select list and the column types.
     */
    static class Result {
        Cursor rows;
        int fetchSize;
        long[] batch = new long[0];
        int at;
        Vector columns;
        int[] types;
    }

    static synchronized long open(Cursor rows, int fetchSize, Db d, Vql v) {
        Result r = new Result();
        r.rows = rows;
        r.fetchSize = fetchSize;
        r.columns = v.columns;
        r.types = new int[v.columns.size()];
        for (int i = 0; i < r.types.length; i++) {
            String c = (String) v.columns.elementAt(i);
            r.types[i] = c.equalsIgnoreCase("selfoid") ? 0x20b
                    : columnType(((Integer) d.attribute(d.classObj(v.cls).loid, c).values.get("#type")).intValue());
        }
        results.put(new Long(++ids), r);
        return ids;
    }

    /**
     * The column type of an attribute's type (MAttr): a char vstr is a string, a single value is its
     * primitive type, an array (vstr) or a list (which the client refuses) keeps its bit.
     */
    static int columnType(int type) {
        return type == (MAttr.Tchar | MAttr.Rvstr) ? MAttr.Tchar : type & ~MAttr.Rsingle;
    }

    static synchronized Result result(long handle) {
        Result r = (Result) results.get(new Long(handle));
        if (r == null)
            throw Store.error(4121, String.valueOf(handle));
        return r;
    }

    static synchronized void releaseResultHandle(AbstractQueryResult self, long handle) {
        results.remove(new Long(handle));
    }

    static long getResultCount(AbstractQueryResult self, long handle) {
        return result(handle).rows.loids.length;
    }

    /** Moves to the next row, fetching the next batch when the one fetched is done. */
    static boolean nextPosition(AbstractQueryResult self, long handle) {
        Result r = result(handle);
        if (r.at >= r.batch.length) {
            r.batch = r.rows.next(r.fetchSize == 0 ? -1 : r.fetchSize);
            r.at = 0;
        }
        if (r.at >= r.batch.length)
            return false;
        r.at++;
        return true;
    }

    static int[] getColumnDescriptions(AbstractQueryResult self, long handle) {
        return (int[]) result(handle).types.clone();
    }

    static Handle getObject(AbstractQueryResult self, long handle, FundSession session) {
        Result r = result(handle);
        return CapiStandIn.handle(new MHandle(session), r.batch[r.at - 1]);
    }

    /** The current row and the ones after it, max of them (all when max is -1). */
    static Handle[] getObjects(AbstractQueryResult self, long handle, FundSession session, int max) {
        Result r = result(handle);
        Vector v = new Vector();
        do
            v.addElement(new Long(r.batch[r.at - 1]));
        while ((max < 0 || v.size() < max) && nextPosition(self, handle));
        return CapiStandIn.handles(session, Schema.toLongs(v));
    }

    // ------------------------------------------------------------------
    // Columns (numbered from 1) of the current row

    /** The value of the column: the loid for selfoid, else the attribute's stored value or null. */
    static Object column(long handle, FundSession session, int column) {
        Result r = result(handle);
        long loid = r.batch[r.at - 1];
        String c = (String) r.columns.elementAt(column - 1);
        return c.equalsIgnoreCase("selfoid") ? new Long(loid) : SessionState.of(session).obj(loid).values.get(c);
    }

    static Number number(long handle, FundSession session, int column) {
        return CapiStandIn.number(column(handle, session, column));
    }

    /** An array column: a copy of the stored array, an empty one when there is none. */
    static Object array(long handle, FundSession session, int column, Class type) {
        Object v = column(handle, session, column);
        return v == null ? java.lang.reflect.Array.newInstance(type, 0) : CapiStandIn.copy(v);
    }

    static boolean getBooleanColumn(AbstractQueryResult self, long handle, FundSession session, int column) {
        return number(handle, session, column).intValue() != 0;
    }

    static byte getByteColumn(AbstractQueryResult self, long handle, FundSession session, int column) {
        return number(handle, session, column).byteValue();
    }

    static short getShortColumn(AbstractQueryResult self, long handle, FundSession session, int column) {
        return number(handle, session, column).shortValue();
    }

    static int getIntColumn(AbstractQueryResult self, long handle, FundSession session, int column) {
        return number(handle, session, column).intValue();
    }

    static long getLongColumn(AbstractQueryResult self, long handle, FundSession session, int column) {
        return number(handle, session, column).longValue();
    }

    static float getFloatColumn(AbstractQueryResult self, long handle, FundSession session, int column) {
        return number(handle, session, column).floatValue();
    }

    static double getDoubleColumn(AbstractQueryResult self, long handle, FundSession session, int column) {
        return number(handle, session, column).doubleValue();
    }

    static String getStringColumn(AbstractQueryResult self, long handle, FundSession session, int column) {
        return (String) column(handle, session, column);
    }

    /** A link column: the object, or null for a link to none. */
    static Handle getObjectColumn(AbstractQueryResult self, long handle, FundSession session, int column) {
        long loid = number(handle, session, column).longValue();
        return loid == 0 ? null : CapiStandIn.handle(new MHandle(session), loid);
    }

    static boolean[] getBooleansColumn(AbstractQueryResult self, long handle, FundSession session, int column) {
        return (boolean[]) array(handle, session, column, boolean.class);
    }

    static byte[] getBytesColumn(AbstractQueryResult self, long handle, FundSession session, int column) {
        return (byte[]) array(handle, session, column, byte.class);
    }

    static short[] getShortsColumn(AbstractQueryResult self, long handle, FundSession session, int column) {
        return (short[]) array(handle, session, column, short.class);
    }

    static int[] getIntsColumn(AbstractQueryResult self, long handle, FundSession session, int column) {
        return (int[]) array(handle, session, column, int.class);
    }

    static long[] getLongsColumn(AbstractQueryResult self, long handle, FundSession session, int column) {
        return (long[]) array(handle, session, column, long.class);
    }

    static float[] getFloatsColumn(AbstractQueryResult self, long handle, FundSession session, int column) {
        return (float[]) array(handle, session, column, float.class);
    }

    static double[] getDoublesColumn(AbstractQueryResult self, long handle, FundSession session, int column) {
        return (double[]) array(handle, session, column, double.class);
    }

    static Handle[] getObjectsColumn(AbstractQueryResult self, long handle, FundSession session, int column) {
        return CapiStandIn.handles(session, getLongsColumn(self, handle, session, column));
    }
}
