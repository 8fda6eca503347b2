/*
 * Builds a select on one class from an MClassHandle's session, database and class name, with
 * defaults that chained setters can change. select runs pathSelect at once and wraps the returned
 * handles in a GHandleEnumeration, while cursorSelect asks the session for a cursor-backed
 * enumeration.
 */
package com.bralevo.fund;

class GSelectBuilder extends Root implements SelectBuilder {
	//------------------------------------------------------------------------
	// state
	Session session;
	String dbname;
	String classname;
	int levels;
	int options;
	int thisClassLockmode;
	int instanceLockmode;
	int initialFetchCount=1; // for cursorSelect()
	//------------------------------------------------------------------------
	// constructors
	GSelectBuilder(MClassHandle cls) {
		session = cls.h_session;
		dbname = cls.h_dbname;
		classname = cls.h_classname;
		levels = 0;
		options = 0;
		thisClassLockmode = 5;
		instanceLockmode = 0;
        initialFetchCount = 1;
	}
	//------------------------------------------------------------------------
	// SelectBuilder interface
	public SelectBuilder 
	withDatabase(String dbName) {
		dbname = dbName;
        return(this);
	}
	
	public SelectBuilder 
	withSelectLevels(int selectLevels) {
        levels = selectLevels;
        return(this);
	}
	
	/**
	 * Options accumulate by OR and can't be cleared: passing 2 and then 4 leaves 6.
	 */
	public SelectBuilder 
	withSelectOptions(int selectOptions) {
        options |= selectOptions;
        return(this);
	}
	
	public SelectBuilder 
	withThisClassLockmode(int lockmode) {
        thisClassLockmode = lockmode;
        return(this);
	}
	
	public SelectBuilder 
	withInstanceLockmode(int lockmode) {
        instanceLockmode = lockmode;
        return(this);
	}
	
	public HandleEnumeration 
	select() {
		return(select(null));
	}
	
	public HandleEnumeration 
	select(Predicate pred) {
        return(new GHandleEnumeration(session.hidden().pathSelect(classname, dbname, levels, options, thisClassLockmode, instanceLockmode, pred)));
	}
	
	public HandleEnumeration 
	cursorSelect() {
		return(cursorSelect(null));
	}
	/**
	 * Cursor selects pass no select levels, so withSelectLevels affects only select.
	 */
	public HandleEnumeration 
	cursorSelect(Predicate pred) {
        return(session.hidden()._cursorSelect(classname, dbname, options, thisClassLockmode, instanceLockmode, initialFetchCount, pred));
	}
	public HandleEnumeration 
	cursorSelect(Predicate pred, int fetchCount) {
		// The fetch count is kept, so later cursorSelect calls on this builder use it instead of
		// the default of 1.
		initialFetchCount = fetchCount;
        return(session.hidden()._cursorSelect(classname, dbname, options, thisClassLockmode, instanceLockmode, initialFetchCount, pred));
	}

}
