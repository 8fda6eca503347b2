package com.bralevo.trans;

import java.util.Vector;

 /**
  * A <code>VQLQuery</code> defines a VQL query to be executed on the
  * database that is attached to a session.
  */
 public class VQLQuery
 {
	 TransSession session;
	 String database;
	 String query;
	 Vector bindings;

	 /**
	  * Create a new VQL query for execution
	  * in the default database of the <code>TransSession</code>
	  * @param sess The <code>TransSession</code> associated with this query
	  * @param query The string representation of the query
	  */
	 public VQLQuery(TransSession sess, String query) {
		 // The one-argument form needs a non-null session, since the default database is read from
		 // it before the main constructor runs.
		 this(sess, sess.database(), query);
	 }
	 /**
	  * Create a new VQL query for execution in a given
	  * database
	  * @param sess The <code>TransSession</code> with which to execute this query
	  * @param db The database in which execute this query
	  * @param query The string representation of the query
	  */
	 public VQLQuery(TransSession sess, String db, String query) {
		 this.session = sess; this.query = query;
		 this.database = db;
		 bindings = new Vector();
	 }
	 /**
	  * Add a parameter to the VQL query.
	  *
	  * @param o The object to bind into the query
	  */
	 public void bind(Object o) {
		 bindings.addElement(o);
	 }
	 /**
	  * Execute this VQLQuery with default options.
	  *
	  * @return An enumeration of any and all results returned by the query.
	  */
	 public VEnumeration execute(){
		 // Passes class lock mode 5 and zero for options, levels and instance lock mode.
		 return execute(0,0, 5,0);
	 }
	 /**
	  * Execute this VQLQuery with the given options and lock modes.
	  * The bindings are cleared afterwards.
	  *
	  * @param options The query options
	  * @param levels The number of levels
	  * @param classLockMode The lock mode for classes
	  * @param instLockMode The lock mode for instances
	  * @return An enumeration of any and all results returned by the query.
	  */
	 public VEnumeration execute(int options,int levels,int classLockMode,int instLockMode){
		 VEnumeration res = null;
		 try {
			// Bindings are passed in the order bind() was called, so callers must bind parameters
			// in query order.
			res = session.transExecuteVQL(query,database,
				 bindings, options, levels,
				 classLockMode, instLockMode);
		 } finally {
			 // Done in finally so a failed execution also drops the bindings, and the next execute
			 // starts with none even after an exception.
			 bindings = new Vector();
		}
		return res;
	 }
	/**
	 * Execute this VQLQuery with default options.
	 *
	 * @param size The block size used to retrieve results
	 * @return An enumeration of any and all results returned by the query.
	 */
	public VEnumeration executeWithCursor(int size){
		// Uses the same defaults as execute(): options 0, class lock mode 5, instance lock mode 0.
		return executeWithCursor(0,5,0,size);
	}
	/**
	 * Execute this VQLQuery with a cursor, using the given options and lock modes.
	 * The bindings are cleared afterwards.
	 *
	 * @param options The query options
	 * @param classLockMode The lock mode for classes
	 * @param instLockMode The lock mode for instances
	 * @param size The block size used to retrieve results
	 * @return An enumeration of any and all results returned by the query.
	 */
	public VEnumeration executeWithCursor(int options,int classLockMode,int instLockMode,int size){
		VEnumeration res = null;
		try {
			res = session.transExecuteVQLWithCursor(query,database,bindings,options,classLockMode,
					instLockMode,size);
		} finally {
			 // Cleared in finally for the same reason as in execute(): bindings never carry over
			 // to the next run, even after a failure.
			 bindings = new Vector();
		}
				
		return res;
	}

 }
