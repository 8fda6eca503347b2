// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.util;

import com.bralevo.standin.Admin;
import com.bralevo.standin.Compare;
import com.bralevo.standin.DbLog;
import com.bralevo.standin.SchemaFile;
import com.bralevo.standin.Store;
import com.bralevo.standin.Users;

import java.util.Vector;

/**
 * Stand-in for the native methods of CUtilApi (the database administration library, which
 * can't be had), over the stand-in database of com.bralevo.standin: making, creating, starting,
 * stopping, removing, copying and replicating databases, their users, profiles and ids, schema
 * from a file, comparisons and the full-text-search tool. Each change is a line of the
 * database's log.
 */
class CUtilApiStandIn {

    static void initBralevo() {
    }

    static void makedb(String db, String[] options) {
        Admin.make(db, Admin.options(options));
        DbLog.event(db, "makedb");
    }

    static void createdb(String db, String[] options) {
        Admin.create(db, Admin.options(options));
        DbLog.event(db, "createdb");
    }

    static void stopdb(String db, String[] options) {
        Admin.stop(db, Admin.options(options));
        DbLog.event(db, "stopdb");
    }

    static void startdb(String db, String[] options) {
        Admin.start(db, Admin.options(options));
        DbLog.event(db, "startdb");
    }

    /** Refused while the database has open sessions, unless -f forces it. */
    static void removedb(String db, String[] options) {
        java.util.Hashtable o = Admin.options(options);
        Admin.dba(db, o);
        if (o.get("-f") == null && Users.sessions(db).size() > 0)
            throw Admin.error(7207, db);
        Store.remove(db);
    }

    static void addvol(String db, String[] options) {
        Admin.addVolume(db, Admin.options(options));
        DbLog.event(db, "addvol");
    }

    static void vcopydb(String db, String target, String[] options) {
        Admin.copy(db, target, Admin.options(options));
        DbLog.event(db, "vcopydb to " + target);
        DbLog.event(target, "vcopydb from " + db);
    }

    static void createreplica(String db, String replica, String[] options) {
        Admin.replicate(db, replica, Admin.options(options));
        DbLog.event(db, "createreplica " + replica);
        DbLog.event(replica, "createreplica of " + db);
    }

    static void removereplica(String db, String[] options) {
        Admin.removeReplica(db, Admin.options(options));
        DbLog.event(db, "removereplica");
    }

    static void reorgdb(String db, String[] options) {
        Admin.reorg(db, Admin.options(options));
        DbLog.event(db, "reorgdb");
    }

    static void convertdb(String db, String[] options) {
        java.util.Hashtable o = Admin.options(options);
        Admin.convert(db, o);
        DbLog.event(o.get("-n") == null ? db : (String) o.get("-n"), "convertdb " + db);
    }

    static void setdbid(String db, int dbid) {
        Admin.setDbid(db, dbid);
        DbLog.event(db, "setdbid");
    }

    static int dbid(String db, String[] options) {
        Admin.dba(db, Admin.options(options));
        return Store.dbid(db);
    }

    static void dbuser(String db, String[] options) {
        Users.dbuser(db, Admin.options(options));
        DbLog.event(db, "dbuser");
    }

    static String[] readprofile(String db, int type) {
        return Admin.profile(db, type);
    }

    static void writeprofile(String db, int type, String[] profile) {
        Admin.profile(db, type, profile);
        DbLog.event(db, "writeprofile");
    }

    static void ftstool(String db, String[] options) {
        Admin.ftstool(db, Admin.options(options));
        DbLog.event(db, "ftstool");
    }

    static FTSStatus ftstoolgetrepstatus(String db, String[] options) {
        String[] s = Admin.ftsStatus(db, Admin.options(options));
        return new FTSStatus(s[0], s[1]);
    }

    // ------------------------------------------------------------------
    // Schema from a file

    static void defineschema(String db, String schema, String[] options) {
        SchemaFile.define(db, schema, Admin.options(options));
        DbLog.event(db, "defineschema");
    }

    static void defineschemawithforce(String db, String schema, String[] options) {
        SchemaFile.define(db, schema, Admin.options(options));
        DbLog.event(db, "defineschemawithforce");
    }

    static void evolveschema(String db, String schema, String[] options) {
        SchemaFile.evolve(db, schema, Admin.options(options));
        DbLog.event(db, "evolveschema");
    }

    static void renameschema(String db, String schema, String[] options) {
        SchemaFile.rename(db, schema, Admin.options(options));
        DbLog.event(db, "renameschema");
    }

    // ------------------------------------------------------------------
    // Comparing

    /** For the database (and its replica partner after it), how its BE profile differs from the profile named. */
    static Object[] comparedb(String db, String profile, String[] options) {
        Vector dbs = Compare.pair(db, Admin.options(options));
        CompareDBResult[] r = new CompareDBResult[dbs.size()];
        for (int i = 0; i < r.length; i++)
            r[i] = new CompareDBResult((String) dbs.elementAt(i) + ": " + Compare.profile((String) dbs.elementAt(i), profile));
        return r;
    }

    static Object comparedbs(String db, String other, String[] options) {
        Vector[] d = Compare.objects(db, other, Admin.options(options));
        return new DBCompareResult(d[0].size() + d[1].size() + d[2].size(), d[0], d[1], d[2]);
    }

    static int comparedbsadvanced(String db, String other, String[] options, String file) {
        return Compare.report(db, other, Admin.options(options), file);
    }
}
