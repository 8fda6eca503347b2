package com.bralevo.trans;

import com.bralevo.fund.Handle;
import com.bralevo.fund.VException;

/**
* This class is the base for all persistent objects in the bralevo transparent
* persistence solution.
*/
public abstract class Jod {

    /** the 1st bit - this jod is persistent */
    static final int OBJ_PERSIST                = (1 << 0);
    /** the 2nd bit - this jod is being become */
    static final int OBJ_BECOME                 = (1 << 1);
    /** the 3rd bit - this jod has been flagged as deleted */
    static final int OBJ_DELETED                = (1 << 2);
    /** the 4th bit - this jod is dead */
    static final int OBJ_DEAD                   = (1 << 3);
    /** the 5th bit - this jod is part of the zapped COD list */
    static final int OBJ_ZAPPED_COD             = (1 << 4);
    /** the 6th bit - this jod is part of the read list */
    static final int OBJ_READ_LIST              = (1 << 5);
    /** the 7th bit - this jod is part of the write list */
    static final int OBJ_WRITE_LIST             = (1 << 6);
    /** the 8th bit - this jod is part of the VStr list */
    static final int OBJ_VSTR_LIST              = (1 << 7);
    /** the 9th bit - this jod is part of the flush list */
    static final int OBJ_FLUSH_LIST             = (1 << 8);
    /** the 10th bit - this jod has been markedForDelete */
    static final int OBJ_MARKED_FOR_DELETE      = (1 << 9);
    /**
     * Dirtying of this instance is disabled while this bit is set.
     */
    static final int OBJ_DISABLE_DIRTYING = (1 << 10);

    /** constant used for cod enumerator discrimination */
    public static final int ENUM_COD_ALL       = 0;
    /** constant used for cod enumerator discrimination */
    public static final int ENUM_COD_NONDIRTY  = 1;
    /** constant used for cod enumerator discrimination */
    public static final int ENUM_COD_DIRTY     = 2;
    /** constant used for cod enumerator discrimination */
    public static final int ENUM_COD_DEAD      = 3;

    /**
     *  The handle of this instance.
     */
    protected Handle _vj_handle;

    /**
     * A JodList sets its own bit here when it adds a jod and skips jods that already carry that
     * bit, so each list holds a jod at most once.
     */
    public int   _vj_flags;

    /**   _vj_isUptodate - This variable represents whether this instance is up to date */
    public boolean _vj_isUptodate;
    /**   _vj_isDirty   - This variable represents whether this instance is Dirty  */
    public boolean _vj_isDirty;
    /**   _vj_isHollowDeleted   - This variable represents whether
	 *    this instance is Deleted but not flushed to the db  */
    public boolean _vj_isHollowDeleted;
    /**
     * the handle of the class of this instance
     */
    public Handle  _vj_classHandle;
    
    /**
     *  Holds the OID value as a Long.
     */
    private Long   _vj_oidAsLong;

    /**
     * Set when the instance has been cleared from the cache; accessing
     * its handle then fails.
     */
    boolean _vj_clearedFromCache;

    /**
     * Constructs a jod instance.
     * <P>
     *
     * The dirty and upToDate flags start out as true.<P>
     *
     */
    public Jod() {
        // A new transient instance counts as loaded and dirty, so _vj_update never reads it and
        // _vj_dirty returns at once.
        _vj_isUptodate = true;
        _vj_isDirty = true;
        _vj_clearedFromCache = false;
        _vj_isHollowDeleted = false;
    }
	

    /**
     * Constructs a persistent jod instance bound to the given handle.
     */
    public Jod(Handle handle) {
        // Unlike the no-argument constructor, this leaves _vj_isUptodate and _vj_isDirty false, so
        // the first _vj_update reads the state in.
        this._vj_handle = handle;
        this._vj_putYes(OBJ_PERSIST);
        this._vj_clearedFromCache = false;
        this._vj_isHollowDeleted = false;
    }

    /**
     * Checks to see if a flag bit is set in the instance.
     * @param flags the bit or bits to be checked
     * @return true if the bit is on;<BR>
     *         false otherwise
     */
    public final boolean _vj_yes(int flags) { return (flags & _vj_flags) != 0; }

    /**
     * Checks to see if any of a set of flag bits are set in the instance.
     * @param flags the set of bits to be checked
     * @return true if any of the bits are on;<BR>
     *         false otherwise
     */
    public final boolean _vj_someYes(int flags) {
        return (flags & _vj_flags) != 0;
    }

    /**
     * Checks to see if all of a set of flag bits are set in the instance.
     * @param flags the set of bits to be checked
     * @return true if all of the bits are on;<BR>
     *         false otherwise
     */
    public final boolean _vj_allYes(int flags) {
        // Example: mask OBJ_PERSIST|OBJ_DEAD (9) against flags 1 gives 1, not 9, so this is false
        // while _vj_someYes is true.
        return (flags & _vj_flags) == flags;
    }

    /**
     * Checks to see if a bit is off in the instance.
     * @param flags the bit or bits to be checked
     * @return true if all of the flags are off;<BR>
     *         false otherwise
     */
    public final boolean _vj_no(int flags) { return (flags & _vj_flags) == 0; }

    /**
     * Checks to see if all of a set of flags are off in the instance.
     * @param flags the bit or bits to be checked
     * @return true if all of the flags are off;<BR>
     *         false otherwise
     */
    public final boolean _vj_allNo(int flags) { return (flags & _vj_flags) == 0; }

    /**
     * Checks to see if some of a set of flags are off in the instance.
     * @param flags the bit or bits to be checked
     * @return true if any of the flags are off;<BR>
     *         false otherwise
     */
    public final boolean _vj_someNo(int flags) { return (flags & _vj_flags) != flags; }

    /**
     * Sets a bit or a set of bits on the given Jod.
     * @param flags the flag(s) to be turned on
     */
    public final void _vj_putYes(int flags) { _vj_flags |= flags; }

    /**
     * Sets a bit or a set of bits to be off in the Jod.
     * @param flags the flag(s) to be turned off
     */
    public final void _vj_putNo(int flags) { _vj_flags &= ~flags; }

    /**
     * Returns the name of the database found for the class of this instance.
     *
     */
    final String _vj_database() {
        // Goes through _vj_session, so this throws once the instance is cleared from the cache;
        // _vj_classHandle must be set.
        TransSession session = _vj_session();
        // The class handle is rebuilt in this session from its long value.
        Handle handle = session.newHandle(_vj_classHandle.asLong());

        String dbname = session._findRemoteObject(handle, null);
        return dbname;
    }

    /**
     * Ask the transaction session for the Pickler associated with this jod
     */
    final Pickler _vj_findPickler() {
        return _vj_session().findPicklerForJod(this);
    }

    /**
     * Returns the transaction session in which this Jod instance is paged.
     *
     */
    public final TransSession _vj_session() {
        // Throws VException(9812) through _vj_getHandle after clearing; the cast requires the
        // handle's session to be a TransSession.
        return (TransSession)_vj_getHandle().session();
    }

    /**
     * Gets the handle of this instance; fails if the instance has been
     * cleared from the cache.
     */
    final Handle _vj_getHandle() {
        // Everything reached through _vj_session passes this check, so all of it fails after
        // clearing.
        if (_vj_clearedFromCache) {
            throw new VException(9812);
        }
        return _vj_handle;
    }

    /**
     * Sets the handle of this instance.
     */
    final void _vj_setHandle(Handle h) {
        // Unlike _vj_getHandle, this does not check _vj_clearedFromCache.
        _vj_handle = h;
    }

    /**
    * Pickles this instance.
    *
    * @param p the pickler into which the object is being pickled.
    * @param h the handle of the object
    */
    public abstract void _vj_pickle(Pickler p, Handle h);

    /**
    * Unpickles this instance.
    *
    * @param p the pickler from which the object is being unpickled.
    * @param h the handle of the object
    */
    public abstract void _vj_unpickle(Pickler p, Handle h);

    /**
    * This routine reads the state of the jod object in, if the object
    * is not up to date.
    *
    */
    public void _vj_update() {
       // The unlocked test skips locking for loaded instances; it is repeated under both locks
       // because another thread may read the object in between.
       if (!this._vj_isUptodate)  {
            TransSession cs = _vj_session();
            // Locks are taken session first, then the jod, as in _vj_dirty. _vj_dirty calls back
            // into this method while holding both, which reentrant monitors allow.
            synchronized (cs) {
                synchronized (this) {
                    if (!_vj_isUptodate) {

                        // a thread without a current session may not read the object
                        TransSession ts = (TransSession)TransSession.sessionOfCurrentThread();
                        // A thread bound to another session is let through; only a thread with no
                        // session is refused.
                        if (ts != cs) {
                            if (ts == null) {
                                throw new VException(9814);
                            }
                        }

                        Pickler ocp = cs.findPicklerForJod(this);

                        // We use the pickler to do the work of the unmarshalling.
                        Handle h = TransSession.jodToHandle(this);

                        // Order is preRead, unpickle, mark up to date, postRead, activate.
                        preRead(true);
                        ocp.unpickle(this, h);
                        // This is set before the dirtying below, so the nested _vj_update inside
                        // _vj_dirty finds the instance loaded and returns without reading again.
                        _vj_isUptodate = true;

                        // an instance flagged with bit 2048 is dirtied once it has been read
                        if (this._vj_yes(2048)) {
                            // _vj_dirty runs before the bit is cleared.
                            this._vj_dirty();
                            this._vj_putNo(2048);
                        }

                        // Update the list of Jods that we've got put in the read list
                        cs.addToReadList(this);

                        // dirtying is disabled while postRead runs
                        _vj_putYes(Jod.OBJ_DISABLE_DIRTYING);
                        // A _vj_dirty call made from postRead finds the bit set and marks nothing,
                        // so the read itself does not dirty the object.
                        postRead(true);
                        _vj_putNo(Jod.OBJ_DISABLE_DIRTYING);

                        // activate runs only on the path that actually read state.
                        activate();
                    }
                }
            }
        }
    }

    /**
    * This method is called by the runtime to dirty
    * the jod instance. This marks the Jod so that it can be pickled in case of commit or flush
	*
    */
    public void _vj_dirty() {
        // Unlocked fast path; it is repeated under the locks.
        if (!this._vj_isDirty) {
			// A thread without a current session may not dirty the object
            TransSession ds = _vj_session();
            // Same session rule as _vj_update, checked before any lock is taken.
            TransSession cs = (TransSession)TransSession.sessionOfCurrentThread();
            if (cs != ds) {
                if (cs == null) {
                    throw new VException(9814);
                }
            }
            // Same lock order as _vj_update: session, then this.
            synchronized(ds) {
                synchronized(this) {

                    if (!_vj_isDirty) {

                        boolean op_lock = ds.is_opt_locking;
                        boolean lt_trans = ds.is_large_transaction;

                        // With dirtying disabled nothing is marked, but the object is still
                        // brought up to date below.
                        if (this._vj_no(Jod.OBJ_DISABLE_DIRTYING)) {
                            // Get the handle for this Jod instance.
                            Handle h = TransSession.jodToHandle(this);
                            ds.findPicklerForJod(this);

                            // The object space is requested only when state is already loaded.
                            if (_vj_isUptodate) {
                                Handle c_cod = ds.newHandle(_vj_classHandle.asLong());

                                ds._getobjectspace(h, c_cod);
                            }

                            h.markModified();

                            _vj_isDirty = true;

                            // add to write list
                            _vj_session().addToWriteList(this);
                            // With optimistic locking in a large transaction, the object is
                            // released right after it joins the write list.
                            if (op_lock && lt_trans) {
                                h.releaseObject();
                            }
                        }
                        // If dirtying went ahead, _vj_isDirty is already true, so a _vj_dirty
                        // issued during this read returns at once.
                        this._vj_update();
                    }
                }
            }
        }
    }

    /**
     * Clean this instance. This marks the Jod instance as clean;
     */
    public void _vj_clean() {
        // Only the boolean changes; the handle and the write list are left as they are.
        this._vj_isDirty = false;
    }

    /**
     * Marks this instance as neither up to date nor dirty.
     */
    public void _vj_invalidate() {
        // The next _vj_update reads the state again, and the next _vj_dirty marks the object
        // again.
        this._vj_isUptodate = false;
        this._vj_isDirty = false;
    }

    /**
     * Adds the neighbors of this object to the given list.
     * @param session the transaction session in which this instance is paged
	 * @param njl - the neighbor jod list in which the Jod has to be added
     */
    public abstract void _vj_neighbors(TransSession session, JodList njl);

    /**
     * Default is no timestamp; subclasses may override.
     */
    protected boolean _vj_has_timestamp() { return false; }

	/**
	 * Increments the timestamp. Default implementation does nothing.
	 */
	public void _vj_inc_timestamp()	{}

    /**
     * Gets whether or not the instance has a serial version UID.
     * Default is false.
     *
     * @return true iff the instance has a serial version UID
     */
    public boolean _vj_hasSerialVersionUID() {
        return false;
    }

    /**
     * Ensure that this instance will be fully refreshed from the database.
     * Default implementation simply calls _vj_update.
     */
    public void _vj_update_fully() {
        _vj_update();
    }

	/**
     * Copies a Jod.<BR>
     * Since handles are session relative, resets its handle to empty until
	 * it can be bound.<BR>
     */
	protected Object clone() throws CloneNotSupportedException {
		// make sure we up to date before cloning
		if (!_vj_isUptodate) {
            // Loading first means the field copy made by super.clone carries read values.
            _vj_update();
        }
		Jod dc = (Jod) super.clone();

		// A null handle stays null. Otherwise the copy gets an empty handle from this session,
		// which throws if this instance was cleared.
		dc._vj_handle = _vj_getHandle()==null? null : _vj_session().emptyHandle();

		// The copy is treated like a new transient instance. It is loaded and dirty, and has no
		// flag bits, so no list counts it as a member.
		dc._vj_isUptodate = true;
		dc._vj_isDirty = true;
		dc._vj_flags = dc._vj_flags = 0;

        // The OID is reset so the copy does not share the original's identity.
        dc._vj_setOid(0L);
        dc._vj_setOidAsLong(null);
		return dc;
	}

    /**
     * Gets the OID value from this instance.
     *
     * @return the OID value associated with the instance.
     */
    public abstract long _vj_getOid();


    /**
     * Sets the OID value into this instance.
     *
     * @param oid the OID value to be matched with this instance.
     */
    public abstract void _vj_setOid(long oid);

    /**
     * Gets the OID Long-wrapped value associated with this instance
     *
     * @return the _vj_oidAsLong value of this instance
     */
    public Long _vj_getOidAsLong() { return _vj_oidAsLong; }

    /**
     * Sets the _vj_oidAsLong
     * @param loid the long object to set
     */
    public void _vj_setOidAsLong(Long loid) { _vj_oidAsLong = loid; }

	/* 	This routine is called when an object is activated.
    */
    public void activate() { }

	/* 	This routine is called when an object is deactivated.
    */
	public void deactivate() { }

	/**
	 *	This routine is called before an object is read.
	 */
	public void preRead(boolean activate) {
	}

	/**
	 *	This routine is called after an object is read.
	 */
	public void postRead(boolean activate) {
	}

	/**
	 *	This routine is called before an object is written.
	 */
	public void preWrite(boolean deactivate) {
	}

	/**
	 *	This routine is called after an object is written.
	 */
	public void postWrite(boolean deactivate) {
	}

    /**
     * Materialization hook; default does nothing.
     */
    public void vMaterialize() {
    }

    /**
     * Resolution hook; default does nothing.
     */
    public void vResolve() {
    }

    /**
     * Deletion hook; default does nothing.
     */
    protected void vDelete() {
    }
	
	/**
	 * Returns the JOD flags as a String
	 * (For debugging purposes).
	 * @return the JOD flags as a String.
	 */
	String jodFlags() {
		// Names appear in bit order joined by ":". Example: PERSIST|DEAD gives "PERSIST:DEAD",
		// while DEAD alone gives ":DEAD" with a leading colon.
		String flags = "";
		if ((_vj_flags & OBJ_PERSIST)!=0) 
			flags = "PERSIST";
		if ((_vj_flags & OBJ_BECOME)!=0) 
			flags = flags + ":" + "BECOME";
		if ((_vj_flags & OBJ_DELETED)!=0) 
			flags = flags + ":" + "DELETED";
		if ((_vj_flags & OBJ_DEAD)!=0) 
			flags = flags + ":" + "DEAD";
		if ((_vj_flags & OBJ_ZAPPED_COD)!=0) 
			flags = flags + ":" + "ZAPPED_COD";
		if ((_vj_flags & OBJ_READ_LIST)!=0) 
			flags = flags + ":" + "READ_LIST";
		if ((_vj_flags & OBJ_WRITE_LIST)!=0) 
			flags = flags + ":" + "WRITE_LIST";
		if ((_vj_flags & OBJ_VSTR_LIST)!=0) 
			flags = flags + ":" + "VSTR_LIST";
		if ((_vj_flags & OBJ_FLUSH_LIST)!=0) 
			flags = flags + ":" + "FLUSH_LIST";
		if ((_vj_flags & OBJ_MARKED_FOR_DELETE)!=0) 
			flags = flags + ":" + "MARKED_FOR_DELTE";
		if ((_vj_flags & OBJ_DISABLE_DIRTYING)!=0) 
			flags = flags + ":" + "DISABLE_DIRTYING";
		return flags;
	}
}
