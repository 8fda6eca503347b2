// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.util.database;

import com.bralevo.standin.Admin;
import com.bralevo.standin.Store;
import com.bralevo.util.replication.synchronous.SynchronousReplicationInfo;
import com.bralevo.util.replication.synchronous.SynchronousReplicationState;

/**
 * Stand-in for the native methods of Databases (the database administration library, which
 * can't be had): the databases of the stand-in (the host is this machine) with their id, owner,
 * creation time, version, type, mode, state (stopped or started) and replica partner.
 */
class DatabasesStandIn {

    static final DatabaseMode[] MODES = {DatabaseMode.MULTIUSER, DatabaseMode.DBAONLY_SINGLE, DatabaseMode.DBAONLY_MULTI,
            DatabaseMode.RECOVER, DatabaseMode.UNSTARTABLE, DatabaseMode.RESTORE, DatabaseMode.RESTORE_SUSPENDED,
            DatabaseMode.READONLY};

    static void initBralevo() {
    }

    /** The databases named, or all of them. */
    static DatabaseInfo[] listDatabases(String host, String[] dbs) {
        String[] names = dbs == null ? Store.names() : dbs;
        DatabaseInfo[] l = new DatabaseInfo[names.length];
        for (int i = 0; i < l.length; i++) {
            String n = names[i];
            Admin.checkRegistered(n);
            String partner = Admin.partner(n);
            l[i] = new DatabaseInfo(Store.dbid(n), n, Admin.owner(n), Admin.created(n), Admin.info(n, "version", Store.VERSION),
                    "personal".equals(Admin.info(n, "type", "group")) ? DatabaseType.PERSONAL : DatabaseType.GROUP,
                    MODES[Admin.mode(n)], Admin.stopped(n) ? DatabaseState.STOPPED : DatabaseState.STARTED,
                    partner == null ? null : new SynchronousReplicationInfo(n, partner, SynchronousReplicationState.RUNNING,
                            !Admin.info(n, "fts.polling", "-1").equals("-1")));
        }
        return l;
    }
}
