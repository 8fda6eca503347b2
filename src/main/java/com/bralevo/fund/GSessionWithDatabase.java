/*
 * Binds a Session to one database name and forwards database-scoped calls to the session's
 * hidden() interface, passing that stored name along. withDatabase sets the name on this same
 * object and returns it. So the name is null until withDatabase is called, and a later call
 * changes it for every holder of this reference.
 */
package com.bralevo.fund;

class GSessionWithDatabase extends Root implements SessionWithDatabase, ClassBuilder {
    private Session b_session;
    private String b_dbname;

    public GSessionWithDatabase(Session s) {
	b_session = s;
    }

    public Session getSession() {
	return b_session;
    }

    public String getDbname() {
	return b_dbname;
    }

    public SessionWithDatabase withDatabase(String dbname) {
	b_dbname = dbname;
	return this;
    }

    public ClassHandle locateClass(String clsname) {
	return b_session.hidden()._locateClass(clsname, b_dbname);
    }

    /**
     * Each builder entry point wraps this object in a new GClassBuilder, so builder settings are
     * not shared between chains started here.
     */
    public ClassBuilder withAttrBuilders(AttrBuilder[] newAttrs) {
	return new GClassBuilder(this).withAttrBuilders(newAttrs);
    }

    public ClassBuilder withSuperBuilders(SuperBuilder[] newSupers) {
	return new GClassBuilder(this).withSuperBuilders(newSupers);
    }

    public ClassBuilder withMethBuilders(MethBuilder[] newMeths) {
	return new GClassBuilder(this).withMethBuilders(newMeths);
    }

    public ClassHandle defineClass(String newName) {
	return new GClassBuilder(this).defineClass(newName);
    }

    public int diskFreePercent() {
	throw new RuntimeException("Not Implemented");
    }

    public void partitionDb(String dbName, String clsspacename, int action, int style, PartitionInfo[] info) {
	b_session.hidden()._partitionDb(b_dbname, clsspacename, action, style, info);
    }

    /**
     * Unlike the other queries, this one goes straight to the session and passes no database name.
     */
    public int instanceCount(Handle h) {
	return b_session.instanceCount(h);
    }

    public int diskFreeKb() {
	return b_session.hidden()._diskFreeKb(b_dbname);
    }

    public void cluster(String[] classes) {
	b_session.hidden()._cluster(b_dbname, classes);
    }

    public boolean isLoggingOn() {
	return b_session.hidden()._isLoggingOn(b_dbname);
    }

    public Session session() {
	return b_session;
    }

    public String database() {
	return b_dbname;
    }
}
