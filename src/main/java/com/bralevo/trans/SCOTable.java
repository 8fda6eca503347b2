package com.bralevo.trans;

/**
 * SCOTable is an abstract class for implementing an association
 * between Class SCOs and their owner Jods.
 * <br>
 * The class provides a default implementation based on the built-in 
 * weak references of Java. 
 */

public abstract class SCOTable {
	
	/**
	 * The weak table is the default, so the table alone does not keep SCOs reachable.
	 */
	static SCOTable sco_table = new SCOTableWeak();
	
	/**
	 * These static methods synchronize on SCOTable.class, which serializes all access to the
	 * single table. The implementations do no locking of their own.
	 */
	public static synchronized void put (Object sco, Jod owner) {
		sco_table._put(sco,owner);
	}
	
    public static synchronized Jod get (Object sco) {
		return (Jod)sco_table._get(sco);
    }

    static synchronized void clean (TransSession session) {
    	sco_table._clean(session);
    }
    
    abstract void _put (Object sco, Jod owner);
    
    abstract Jod _get (Object sco);
    
    abstract void _clean (TransSession session);

    /**
     * Method to dirty both normal and binary SCOs
     */
    public static void dirty(Object sco) {
        // Any object may be passed here. An object with no table entry is ignored.
        Jod owner = (sco instanceof SCO) ? ((SCO) sco)._vj_owner : SCOTable.get(sco);
        if (owner != null) owner._vj_dirty();
    }

    /**
     * Method to copy the owner of an existing SCO to
     * a new SCO
     */
    public static void copyOwner(Object to_sco, Object from_sco) {
        Jod owner = (from_sco instanceof SCO) ? ((SCO) from_sco)._vj_owner : SCOTable.get(from_sco);
        setOwner(to_sco, owner);
    }

    /**
     * Method to set the owner of a Binary SCO or a SCO
     * The owner is either put in the SCO directly or in 
     * the SCO table.
     */
    public static void setOwner (Object sco_object, Jod owner) {
        // A null argument is ignored. SCO subclasses hold their owner in a field, and every other
        // object is recorded in the table.
        if (sco_object == null) {
        	return;
        }
        else if (sco_object instanceof SCO) {
        	SCO sco = (SCO) sco_object;
        	sco._vj_owner = owner;
        } else {
        	SCOTable.put(sco_object, owner);
        }
    }    

}
