package com.bralevo.fund;

import java.util.Vector;

public class FundVQLQuery {

    Session session;
    String queryString;
    String database;
    Vector bindings;

    public FundVQLQuery(Session session, String queryString) {
        this(session, session.database(), queryString);
    }
    
    public FundVQLQuery(Session session, String database, String queryString) {
        this.session = session;
        this.queryString = queryString;
        this.database = database;
        this.bindings = new Vector();
    }

    public void bind(Object value) {
        this.bindings.addElement(value);
    }

    public HandleEnumeration execute() {
	// Defaults are no options, zero levels, class lock mode 5 and instance lock mode 0.
	return this.execute(0, 0, 5, 0);
    }

    public HandleEnumeration execute(int options, int levels, int classLockMode, int instLockMode) {
	MSession s = (MSession)session;
        Handle[] handles = null;
        try{
        handles = s.executeVQL(queryString, database, bindings, options, levels, classLockMode, instLockMode);
        } finally {
            // Bindings are cleared even when execution throws, so each execution needs its values
            // bound again.
            this.bindings = new Vector();
        }
        return new GHandleEnumeration(handles);
    }

    /**
     * executes the query set up with bind() in a cursor with default
     * options and returns the cursor as HandleEnumeration
     */
    public HandleEnumeration executeWithCursor(int batchSize) {
        return executeWithCursor(0, 5, 0, batchSize);
    }

    /**
     * executes the query set up with bind() in a cursor with options
     * specified and returns the cursor as HandleEnumeration
     */
    public HandleEnumeration executeWithCursor(int options, int classLockMode, int instanceLockMode, int batchSize) {
        MSession s = (MSession)session;
        HandleEnumeration enumeration = null;
        // Batch sizes below 1 are rejected before any server call.
        if(batchSize < 1 ) { 
            throw new VException(9802);            
        }
        try{
            // The batch size is passed both as the initial fetch count and as the request batch
            // size.
            enumeration = s.executeVQLWithCursor(queryString, database, bindings, options, classLockMode, instanceLockMode, batchSize, batchSize);
        } finally {
            this.bindings = new Vector();
        }
        return enumeration;
    }
} // FundVQLQuery
