// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.fund;

import com.bralevo.standin.Cursor;
import com.bralevo.standin.Store;

import java.util.Hashtable;

/**
 * Stand-in for the native methods of AbstractQueryResult (the database client library, which
 * can't be had): the objects a query selected, one column of objects (selfoid) a row, read
 * row by row from a current position.
 */
class AbstractQueryResultStandIn {

    static final Hashtable results = new Hashtable();
    static long ids;

    static synchronized long open(Cursor c) {
        results.put(new Long(++ids), c);
        return ids;
    }

    static synchronized Cursor result(long handle) {
        Cursor c = (Cursor) results.get(new Long(handle));
        if (c == null)
            throw Store.error(4121, String.valueOf(handle));
        return c;
    }

    static synchronized void releaseResultHandle(AbstractQueryResult self, long handle) {
        results.remove(new Long(handle));
    }

    static long getResultCount(AbstractQueryResult self, long handle) {
        return result(handle).loids.length;
    }

    /** Moves to the next row; the current row is the one before pos. */
    static boolean nextPosition(AbstractQueryResult self, long handle) {
        Cursor c = result(handle);
        if (c.pos >= c.loids.length)
            return false;
        c.pos++;
        return true;
    }

    static int[] getColumnDescriptions(AbstractQueryResult self, long handle) {
        return new int[]{0x20b};
    }

    static Handle getObject(AbstractQueryResult self, long handle, FundSession session) {
        Cursor c = result(handle);
        return CapiStandIn.handle(new MHandle(session), c.loids[c.pos - 1]);
    }

    static Handle getObjectColumn(AbstractQueryResult self, long handle, FundSession session, int column) {
        return getObject(self, handle, session);
    }

    /** The current row and the ones after it, max of them (all when max is -1). */
    static Handle[] getObjects(AbstractQueryResult self, long handle, FundSession session, int max) {
        Cursor c = result(handle);
        c.pos--;
        return CapiStandIn.handles(session, c.next(max));
    }
}
