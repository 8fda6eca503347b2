/*
 * Extends the base session with a Java-side object cache and transaction bookkeeping for enhanced
 * objects that are instances of Jod. jodTable maps each object id, held as a Long, to its
 * in-memory Jod. readList, writeList and newList record which cached objects were touched,
 * changed, or moved from new to persistent in the current transaction, and each Jod carries bit
 * flags such as PERSIST, BECOME and DELETED. Commit-style methods follow one order: doClosure
 * makes transient objects reachable from dirty ones persistent, pickleAllDirty copies dirty fields
 * into their handles, the base session operation runs, and then setFlagsForCommit and the list
 * initializers reset state; rollbacks use setFlagsForRollback instead. Picklers and class handles
 * are found per class and cached, and findClassHandle with checkIfSchemaOK compares stored
 * attributes against the Java class, throwing, evolving or redefining according to schevolOpt.
 * Named roots are stored as objects of an association class per database.
 */
package com.bralevo.trans;

import com.bralevo.enhancer.Launcher;
import com.bralevo.fund.AttrBuilder;
import com.bralevo.fund.AttrHandle;
import com.bralevo.fund.AttrHandleArray;
import com.bralevo.fund.AttrInt;
import com.bralevo.fund.AttrString;
import com.bralevo.fund.Capability;
import com.bralevo.fund.ClassHandle;
import com.bralevo.fund.FundSession;
import com.bralevo.fund.Handle;
import com.bralevo.fund.HandleEnumeration;
import com.bralevo.fund.HandleVector;
import com.bralevo.fund.Predicate;
import com.bralevo.fund.SessionWithDatabase;
import com.bralevo.fund.VException;
import com.bralevo.jfv.Mapping;
import com.bralevo.odmg3.VCollection;
import com.bralevo.odmg3.VMap;
import com.bralevo.util.DateTimeConvert;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Vector;

import javax.transaction.xa.Xid;

/**
 * This adds transactions and associative object/field access to FundSession.<p>
 *
 * Objects that are accessed with this API must be instances of
 * com.bralevo.trans.Jod or Persistent.<p>
 *
 * A TransSession can be created from one of the following four constructors:
 * <ul>
 * <li><code><b>TransSession</b>(java.util.Properties)</code></li>
 * <li><code><b>TransSession</b>(java.util.Properties,com.bralevo.fund.Capability)</code></li>
 * <li><code><b>TransSession</b>(java.lang.String)</code></li>
 * <li><code><b>TransSession</b>(java.lang.String,java.lang.String)</code></li>
 * </ul>
 */
public class TransSession extends FundSession
{
    /**
     * Cache from object id, boxed as a Long, to the Jod that represents it in memory; loidToJod
     * consults it first so repeated lookups of one id give the same Java object. initJodTable
     * chooses weak or strong storage and an optional LRU wrapper, and several methods replace the
     * whole table with a fresh one.
     */
    protected JodTable jodTable;

    /**
     * Objects touched in the current transaction. Commit and full rollback walk this list to reset
     * each object's flags before replacing it, and removeFromList clears READ_LIST from any Jod
     * taken out of it.
     */
    protected JodList readList;

    /**
     * Objects with pending changes: new, dirtied or deleted. Commits run doClosure and
     * pickleAllDirty over it; initWriteList makes it a strong list, so its members stay reachable
     * until written or rolled back.
     */
    protected JodList writeList;

    /**
     * Objects whose BECOME bit was turned into PERSIST by a group write or a select flush before
     * the transaction ended. setFlagsForNewListElements turns them back to BECOME on rollback, so
     * they are unwound as new objects rather than reset as stored ones.
     */
    protected JodList newList;

    //An HashTable holding classname key and pickler value.
    protected Hashtable picklers;

    //classHandles hash table holding classname and classHandle pair
    //throughout the session using ...
    protected Hashtable classHandles;

    // rootClassHandles hash table holding databasename and classHandle
    //pair throughout the session using ...
    protected HashMap rootClassHandles;

    /**
     * Accessor for the root name attribute of the association class; getHandleForRoot selects on
     * it and makeRoot writes it.
     */
    protected AttrString attrRootKey;

    /**
     * Accessor for the link attribute that holds the handle of a root's target object; findRoot
     * reads it and makeRoot sets it.
     */
    protected AttrHandle attrRootValue;

    /**
     * Accessor for the "name" attribute that isForeignClass reads from a class object.
     */
    protected AttrString attrStringName;

    protected AttrHandleArray attrSupclses;

    //This string will have the default database by
    //default or the one input at constructor level
    String defaultDatabase;

    /**
     * True when the useJFV property is "true"; classForName then retries a class it cannot find
     * under the "jfv." prefix.
     */
    boolean is_object_sharing;

    /**
     * Taken from bit 8 of the options property in init; when set, pickleAllDirty increments the
     * timestamp of each written object that is not new.
     */
    boolean is_opt_locking;

    /**
     * Only written by useLargeTransactionModel in this class.
     */
    boolean is_large_transaction = false;

    // java_cache memory management properties
    boolean java_cache_uses_weak_refs;
    /**
     * When true, initJodTable wraps the table in a JodTableWithLRU built from
     * java_cache_LRU_class_settings.
     */
    boolean java_cache_uses_LRU;
    /**
     * Class name to Integer size, filled by init from javaCacheLRUClass.N and javaCacheLRUSize.N
     * properties when LRU is on; an entry without a size gets 250.
     */
    Map java_cache_LRU_class_settings = new HashMap();

    // ignore array type mismatches
    boolean ignore_array_exceptions;

    // remove dangling references from collections
    boolean automatic_remove_dangling_collection_elements = false;
    /**
     * Set from the removeDanglingCollectionElementsMakesCollectionDirty property, which defaults
     * to "true".
     */
    boolean automatic_dirty_when_remove_dangling_collection_elements = true;

    /**
     * Null until setSessionClassLoader is called; classForName tries it before the default lookup.
     */
    ClassLoader sessionClassLoader;

    /**
     * State bits kept in Jod._vj_flags. Each is a distinct power of two so they combine, e.g.
     * PERSIST | READ_LIST | WRITE_LIST is 97. PERSIST marks an object that already exists in the
     * database under its id.
     */
    static final int PERSIST = 1;

    /**
     * Made persistent in this transaction; setFlagsForCommit turns it into PERSIST, while
     * setFlagsForRollback clears the id and handles so the object is transient again.
     */
    static final int BECOME = 2;

    /**
     * Deleted in this transaction by deleteObject or groupDeleteObjects; setFlagsForRollback
     * clears it again unless DEAD is also set.
     */
    static final int DELETED = 4;

    /**
     * Set by setFlagsForCommit on a DELETED object once its deletion is committed, so a later
     * setFlagsForRollback leaves it deleted.
     */
    static final int DEAD = 8;

    /**
     * The Jod's handle has been swapped for an MLoidHandle holding the session and id; jodToHandle
     * rebuilds a real handle and clears this bit on next use.
     */
    static final int ZAPPED_COD = 16;

    /**
     * Flag of readList; removeFromList clears a list's own flag from every Jod it removes.
     */
    static final int READ_LIST = 32;

    /**
     * Flag of writeList; makeTransientAll tests it to skip searching writeList for objects that
     * were never dirtied.
     */
    static final int WRITE_LIST = 64;

    /**
     * Flag of the temporary lists that objectsToJodList builds for calls taking an object array;
     * resetJodsFlag clears it when the server call fails so the same objects can be passed again.
     */
    static final int VSTR_LIST = 128;

    /**
     * Flag of the temporary list built by internalSelectPreFlush; internalSelectPostFlush clears
     * it on every member.
     */
    static final int FLUSH_LIST = 256;

    //SPECIAL STATE FOR DELETION
    static final int MARKED_FOR_DELETE = 512;

    //DISABLE DIRTYING DURING PRFMW FOR INTERNAL UPDATE
    static final int DISABLE_DIRTYING = 1024;

    public static final int MARKED_TO_BECOME_DIRTY=2048;
   

    /**
     * Error number treated as "object does not exist": setPersistentState state 2 expects it,
     * loidToJod marks objects hollow deleted on it, and commitAndCleanCod ignores it while
     * reactivating.
     */
    static final int OB_NO_SUCH_OBJECT = 5006;

    /**
     * Error number treated as "class not defined": isClassDefined returns false, findClassHandle
     * defines the class, and findRootAssociationClass returns null.
     */
    static final int SCH_CLASS_UNDEFINED = 6002;

    static final int SM_E_KEY_NOT_FOUND = 1009;

    static final int NET_RW_ACCESS_REQUIRED =3036;

    static final String pObjClassName = "PObject";

    static final String pVirtClassName = "PVirtual";

    /**
     * Name of the root association class; keyName and valueName are built from it as
     * "VAssociate::name" and "VAssociate::link".
     */
    static final String rootClassname = "VAssociate";

    static final String keyName = rootClassname + "::name";

    static final String valueName = rootClassname + "::link";

    //Schema evaluation options.
    public static final int SCHEMA_THROW_EXCEPTION_ALWAYS = 0;

    /**
     * Option 1: a Java attribute missing from the stored class is added and a stored attribute
     * missing in Java is dropped; a type mismatch still throws through schemaIncompatible.
     */
    public static final int SCHEMA_ADD_DROP_ATTRIBUTES = 1;

    /**
     * Option 2: any mismatch drops the stored class together with its subclasses and redefines it
     * from the pickler.
     */
    public static final int SCHEMA_FORCE_DROP_DATABASE = 2;

    /**
     * Current schema option, 0 to 2, set by setSchemaOption; when nonzero, each rollback variant
     * also discards the cached picklers.
     */
    int schevolOpt = 0;

    // VJ_DROPPED_CLASS is used to signal that the class is dropped so that
    // all class handles can be refreshed on the java side and make sure
    // it has the latest info from Database side
    static final int VJ_DROPPED_CLASS = 1;

    // VJ_SCHEMA_EVOLVED is used to signal that only some attributes are
    // dropped or added but the class is still intact.
    static final int VJ_SCHEMA_EVOLVED = 2;

    /**
     * Class probed by the query in defineBaseClasses to learn whether the base classes exist in
     * the database.
     */
    static final String capableWithHashClass =
        "com.bralevo.trans.CapableWithHash";

    /**
     * Names isRootClass compares against; superclass recursion in findClassHandle, generatePickler
     * and generateJfvPickler stops at these.
     */
    static final String jodClass = "com.bralevo.trans.Jod";

    static final String persistentClass =
        "com.bralevo.trans.Persistent";

    // an exception thrown in the initialization thread is kept here
    // so that it can be re-thrown in the calling thread
    RuntimeException initInThreadException = null;

    //Constructors
    public TransSession(Properties p, Capability c)
    {
        // The base session opens first; init then reads the session properties, builds the cache
        // and lists, and defines base classes unless option bit 0x100 is set. The capability is
        // kept so helper sessions opened later use it too.
        super(p, c);
        init(c);
    }

    public TransSession(Properties p)
    {
        super(p);
        // Same as above with no capability, so helper sessions are opened without one.
        init(null);
    }

    public TransSession(String dbName)
    {
        super(dbName);
        init(null);
    }

    public TransSession(String dbName, String sessionName)
    {
        super(dbName, sessionName);
        init(null);
    }

    //Methods

    // Moves a persistent, not loaded object into this session.
    public synchronized void associateSession(Object obj)
    {
        // Only hollow persistent objects can move; a loaded one (_vj_isUptodate) is rejected with
        // 9817 before anything changes.
        Jod jod = objectToPersistentJod(obj);
        if (jod._vj_isUptodate)
        {
            throw new VException(9817);
        }
        Handle old_handle = jod._vj_getHandle();
        TransSession old_session = (TransSession) old_handle.session();

        // When the object comes from another session, its id entry moves from that session's table
        // to this one, any other Jod this session cached under the same id is detached, and a
        // handle of this session replaces the old one.
        if (this != old_session)
        {
            Long loid = jod._vj_getOidAsLong();
            Jod old_jod = (Jod) jodTable.get(loid);
            if (old_jod != null)
            {
                clearJodFromCache(old_jod);
            }
            old_session.jodTable.remove(loid);
            jodTable.put(loid, jod);
            jod._vj_setHandle(newHandle(loid.longValue()));
        }
        else if (jod._vj_yes(ZAPPED_COD))
        {
            jod._vj_setHandle(jodToHandle(jod));
        }
        // Only PERSIST and BECOME survive, e.g. 97 (PERSIST | READ_LIST | WRITE_LIST) becomes 1;
        // list membership, deleted and zapped bits are cleared.
        jod._vj_flags &= (PERSIST | BECOME);
    }

    //
    // Control SCO table storage method
    //
    public synchronized static void autoDirtyUsesWeakRefs(boolean weak)
    {
        // The SCO table is static, so the choice applies to all sessions; a new table is created
        // only when the current one is of the other kind, so a repeated call keeps the existing
        // table.
        if (weak)
        {
            if (!(SCOTable.sco_table instanceof SCOTableWeak))
            {
                SCOTable.sco_table = new SCOTableWeak();
            }
        }
        else
        {
            if (!(SCOTable.sco_table instanceof SCOTableStrong))
            {
                SCOTable.sco_table = new SCOTableStrong();
            }
        }
    }

    //
    // Checks the timestamps of all objects in the write list.
    //
    public synchronized void checkAllTimestamps()
    {
        // Pickles every undeleted write-list object into its handle without doClosure, so the base
        // check compares current field values; afterwards handles of objects that are not BECOME
        // are released.
        checkODMGTxOpenState();
        //Copy all the writeList entries into local vector without closure
        pickleForTimestampCheck(writeList);
        super.checkAllTimestamps();
        JodListEnumeration e = writeList.elements();
        Jod jod;
        Handle h;
        while ((jod = e.nextJod()) != null)
        {
            if (jod._vj_no(BECOME))
            {
                h = jodToHandle(jod);
                h.releaseObject();
            }
        }
    }

    //
    // To check if jod is Hollow Delete. If so get the
    // exact classHandle from the server. 
    //
    public static void checkIfJodIsHollowDeleted(Object obj)
    {
        if (obj instanceof Jod
            && ((Jod) obj)._vj_isHollowDeleted)
        {
            jodToHandle((Jod) obj).classObjectOf();
            ((Jod) obj)._vj_isHollowDeleted = false;
        }
    }

    /**
     * Returns true iff dangling references are to be removed from collections.
     */
    public boolean isAutomaticRemoveOfDanglingCollectionElements()
    {
        return automatic_remove_dangling_collection_elements;
    }

    public boolean isAutomaticDirtyWhenRemoveOfDanglingCollectionElements()
    {
        return automatic_dirty_when_remove_dangling_collection_elements;
    }

    //
    // Perform a round-trip for all dirty objects.
    //
    public synchronized void checkpointCommit()
    {
        // No open-state update follows, unlike commitAndRetain. Objects stay cached
        // (retain_in_cache) and readList is kept, while write and new lists restart empty.
        // doClosure runs first so transient objects reachable from dirty ones are made persistent
        // and written in the same round trip.
        boolean make_vector = false;
        boolean retain_in_cache = true;
        checkODMGTxOpenState();
        doClosure(writeList);
        pickleAllDirty(writeList, make_vector, retain_in_cache);
        super.checkpointCommit();
        setFlagsForCommit(writeList, retain_in_cache, WRITE_LIST);
        initWriteList();
        initNewList();
    }

    public synchronized void checkpointCommit(Object[] objects)
    {
        // Partial form: closure and pickling cover only the given objects and what they reach, and
        // the pickled handles are passed to the base call. On failure VSTR_LIST is cleared so the
        // same objects can be passed again; on success they leave the new and write lists.
        boolean make_vector = true;
        boolean retain_in_cache = true;
        checkODMGTxOpenState();
        JodList jods = doClosure(objects);
        HandleVector vector = pickleAllDirty(jods, make_vector, retain_in_cache);
        try
        {
            super.checkpointCommit(vector);
        }
        catch (VException vex)
        {
            //checkpoint failed, need to reset the mark
            resetJodsFlag(jods, VSTR_LIST);
            //re-throw so application level can respond
            throw vex;
        }
        setFlagsForCommit(jods, retain_in_cache, VSTR_LIST);
        removeFromNewList(jods, false);
        removeFromWriteList(jods, false);
    }

    //
    // Perform a round-trip with timestamp checking but do not transfer the
    // entire object.
    //
    public synchronized void checkTimestamps(Object[] objects)
    {
        // Only the given objects are pickled, without doClosure, so the server compares their
        // current state. Both the failure and success paths clear VSTR_LIST and release the
        // handles of objects that are not BECOME; the failure path then rethrows.
        checkODMGTxOpenState();
        JodList jodsList = objectsToJodList(objects);
        pickleForTimestampCheck(jodsList);
        HandleVector vector = objectsToHandleVector(objects);
        try
        {
            _checkTimestamps(vector);
        }
        catch (Throwable exception)
        {
            Jod jod;
            JodListEnumeration e;
            e = jodsList.elements();
            while ((jod = e.nextJod()) != null)
            {
                jod._vj_putNo(VSTR_LIST);
                Handle handle;
                if (jod._vj_no(BECOME))
                {
                    handle = jodToHandle(jod);
                    handle.releaseObject();
                }
            }
            //re-throw the exception; after restoring the VSTR_LIST
            //flags to NO.
            throw exception;
        }
        Jod jod;
        JodListEnumeration e;
        e = jodsList.elements();
        while ((jod = e.nextJod()) != null)
        {
            jod._vj_putNo(VSTR_LIST);
            Handle handle;
            if (jod._vj_no(BECOME))
            {
                handle = jodToHandle(jod);
                handle.releaseObject();
            }
        }
    }

    //
    // Clear java cache objects.
    // 
    public synchronized void clearJavaCache(boolean safe)
    {
        // With safe, each non-dirty cached Jod is detached by clearJodFromCache and a fresh empty
        // table replaces the old one, so later lookups build new Jods; without it only readList is
        // emptied and cached objects stay mapped.
        if (safe)
        {
            clearJavaCache(jodTable);

            initJodTable();
        }
        initReadList();
    }

    //
    // Warning: All other objects should be released first before calling this method,
    // otherwise java may have crashed.
    //
    public synchronized void clearJavaCacheObjects(Object[] objects, boolean safe)
    {
        // Null entries are skipped and any non-Jod throws 9801. Only clean, undeleted, persistent
        // or new objects qualify; safe also detaches them and removes their table entries. All
        // qualifying ones leave readList.
        int endSize = objects.length;
        ObjectIdentitySet set = new ObjectIdentitySet();

        for (int i = 0; i < endSize; i++)
        {
            Object obj = objects[i];
            if (obj == null)
            {
                continue;
            }
            Jod jod = objectToJod(objects[i]);
            if (!jod._vj_isDirty && jod._vj_no(DELETED)
                && jod._vj_someYes(PERSIST | BECOME))
            {
                if (safe)
                {
                    clearJodFromCache(jod);
                    jodTable.remove(jod._vj_getOidAsLong());
                }
                set.add(jod);
            }
        }
        // false removes the set's members rather than everything else.
        boolean remove_complement = false;
        removeFromList(readList, set, remove_complement);
    }

    //
    // Warning: All other objects should be released first before
    // calling this method, otherwise java may have crashed.
    //
    public synchronized void clearJavaCacheObjectsExcept(Object[] objects, boolean safe)
    {
        Jod jod;
        Long loid;

        // With safe, a fresh table is built holding only the given objects; the old table, once
        // they are removed from it, holds the others, and its clean entries are then detached.
        // readList is rebuilt with only the given objects that are loaded.
        JodTable old_jodTable = null;
        if (safe)
        {
            old_jodTable = jodTable;
            initJodTable();
        }
        initReadList();
        int len = objects.length;
        for (int i = 0; i < len; i++)
        {
            Object obj = objects[i];
            if (obj == null)
            {
                continue;
            }
            jod = objectToPersistentJod(objects[i]);
            if (jod._vj_isUptodate)
            {
                addToReadList(jod);
            }
            if (safe)
            {
                loid = jod._vj_getOidAsLong();
                jodTable.put(loid, jod);
                old_jodTable.remove(loid);
            }
        }
        if (safe)
        {
            clearJavaCache(old_jodTable);
        }
    }

    //
    // Commits the transaction and releases the cached objects.
    //
    public synchronized void commit()
    {
        // internalCommit(false) does the flush and base commit; the two open-state hooks around it
        // are empty and protected in this class.
        checkODMGTxOpenState();
        internalCommit(false);
        updateODMGTxOpenState();
    }

    //
    // Commit and flush all CODs.
    //
    public synchronized void commitAndCleanCod()
    {
        // Same sequence as internalCommit but calling the base commitAndCleanCod. On failure the
        // write list, not the read list, is reactivated, an OB_NO_SUCH_OBJECT during that is
        // ignored, and the commit error is rethrown.
        boolean make_vector = false;
        boolean retain_in_cache = false;
        checkODMGTxOpenState();
        doClosure(writeList);
        deactivate(readList);
        pickleAllDirty(writeList, make_vector, retain_in_cache);
        try
        {
            super.commitAndCleanCod();
        }
        catch (VException exception)
        {
            try
            {
                reactivate(writeList);
            }
            catch (VException vex2)
            {
                if (vex2.getErrno() != OB_NO_SUCH_OBJECT)
                {
                    throw vex2;
                }
            }
            throw exception;
        }
        setFlagsForCommit(readList, retain_in_cache, READ_LIST | WRITE_LIST);
        SCOTable.clean(this);
        initReadAndWriteLists();
        initNewList();
        //Clean up schema evolution information here.
        classHandles = new Hashtable();
        // After the class caches are reset, cleanCods zaps every Jod still in the table so each
        // next access goes through jodToHandle for a fresh handle.
        rootClassHandles = new HashMap();
        cleanCods();
        updateODMGTxOpenState();
    }

    //
    // Perform a commit, but do not release the objects. The SCO list is retained.
    //
    public synchronized void commitAndRetain()
    {
        // Like checkpointCommit but through the base commitAndRetain, followed by the open-state
        // update; objects stay cached and readList is kept.
        boolean make_vector = false;
        boolean retain_in_cache = true;
        checkODMGTxOpenState();
        doClosure(writeList);
        pickleAllDirty(writeList, make_vector, retain_in_cache);
        super.commitAndRetain();
        setFlagsForCommit(writeList, retain_in_cache, WRITE_LIST);
        initWriteList();
        initNewList();
        updateODMGTxOpenState();
    }

    /**
     * Partial form: only the closure of the given objects is pickled and passed. On failure
     * VSTR_LIST is cleared for a retry; on success they leave writeList while newList is emptied
     * entirely.
     */
    public synchronized void commitAndRetain(Object[] objects)
    {
        boolean make_vector = true;
        boolean retain_in_cache = true;
        boolean remove_complement = false;
        checkODMGTxOpenState();
        JodList jodsList = doClosure(objects);
        HandleVector handleVector = pickleAllDirty(jodsList, make_vector, retain_in_cache);
        try
        {
            super.commitAndRetain(handleVector);
        }
        catch (VException vex2)
        {
            //failed commitAndRetain,reset mark and re-throw
            //so that it can be retried by the application
            resetJodsFlag(jodsList, VSTR_LIST);
            throw vex2;
        }
        setFlagsForCommit(jodsList, retain_in_cache, VSTR_LIST);
        removeFromWriteList(jodsList, remove_complement);
        initNewList();
        updateODMGTxOpenState();
    }

    //
    // Perform a commit but keep the cached class handles.
    // The SCO list is flushed.
    //
    public synchronized void commitAndRetainSchema()
    {
        // Same as internalCommit but through the base commitAndRetainSchema, and classHandles and
        // rootClassHandles are kept, so class lookups after the commit skip the database.
        boolean make_vector = false;
        boolean retain_in_cache = false;
        checkODMGTxOpenState();
        doClosure(writeList);
        deactivate(readList);
        pickleAllDirty(writeList, make_vector, retain_in_cache);
        super.commitAndRetainSchema();
        setFlagsForCommit(readList, retain_in_cache, READ_LIST | WRITE_LIST);
        SCOTable.clean(this);
        initReadAndWriteLists();
        initNewList();
        updateODMGTxOpenState();
    }

    /**
     * Defines the class in the default database, which starts as the session database.
     */
    public synchronized void defineClass(Class clazz)
    {
        defineClass(clazz, getDefaultDatabase());
    }

    public synchronized void defineClass(Class clazz, String dbName)
    {
        // findClassHandle with shldDefineCls true either locates the class and runs the schema
        // check, or defines it after its superclasses.
        checkODMGTxOpenState();
        findClassHandle(clazz, dbName, true);
    }

    //
    // Not supported; classes are defined from their Java class.
    //
    public synchronized ClassHandle defineClass(String className)
    {
        // Always throws 9800; the message names the Class-based overloads.
        throw new VException(9800,
            "Instead, use com.bralevo.trans.TransSession.defineClass(java.lang.Class) or com.bralevo.trans.TransSession.defineClass(java.lang.Class,java.lang.String)");
    }

    //
    // Deleting Objects
    //
    public synchronized void deleteObject(Object obj)
    {
        // Already deleted or mid-deletion objects return at once; MARKED_FOR_DELETE is set before
        // vDelete, so a nested deleteObject on the same object during vDelete also returns at
        // once.
        checkODMGTxOpenState();
        Jod jod = objectToPersistentJod(obj);

        if (jod._vj_someYes(DELETED | MARKED_FOR_DELETE))
        {
            return; // object has already been set up to be deleted
        }
        jod._vj_putYes(MARKED_FOR_DELETE);
        if (jod._vj_isUptodate)
        {
            jod.deactivate();
        }
        Handle handle;
        try
        {
            jod.vDelete();
            handle = jodToHandle(jod);
            handle.deleteObject();
        }
        catch (RuntimeException exception)
        {
            // Undo on failure: drop the mark and reactivate an object that was deactivated above,
            // then rethrow.
            jod._vj_putNo(MARKED_FOR_DELETE);
            if (jod._vj_isUptodate)
            {
                jod.activate();
            }
            throw exception;
        }

        // A BECOME object is not invalidated here. Both kinds are flagged DELETED and added to
        // both lists so commit marks them DEAD and rollback can revive them, and the id leaves the
        // table.
        if (jod._vj_yes(PERSIST))
        {
            jod._vj_invalidate();
        }
        jod._vj_putYes(DELETED);
        addToReadAndWriteLists(jod);
        jodTable.remove(new Long(handle.asLong()));
        jod._vj_putNo(MARKED_FOR_DELETE);
    }

    //
    //  Roots are unique per database. Relations to Roots is maintained by
    //  the functions makeRoot() and deleteRoot(). See also com.bralevo.fund.Handle.
    //
    public synchronized void deleteRoot(String rootName)
    {
        deleteRoot(rootName, database());
    }

    /**
     * Both a missing association class and an unknown root name throw 9809; an association record
     * whose handle is empty is left alone.
     */
    public synchronized void deleteRoot(String rootName, String dbName)
    {
        checkODMGTxOpenState();

        ClassHandle clsHand = findRootAssociationClass(dbName);
        if (clsHand == null)
        {
            throw new VException(9809);
        }
        Handle h = getHandleForRoot(clsHand, rootName, dbName);
        if (h != null)
        {
            if (!h.isEmpty())
            {
                h.deleteObject();
            }
        }
        else
        {
            throw new VException(9809);
        }
    }

    //
    // Mark an individual object as dirty.  This is equivalent to modifying
    // that object. The object is marked for modification.
    // Restriction: Only persistent objects are make dirty.
    //
    public synchronized void dirtyObject(Object obj)
    {
        // Only persistent or new objects are accepted; _vj_dirty does the marking.
        checkODMGTxOpenState();
        Jod jod = objectToPersistentJod(obj);

        jod._vj_dirty();
    }

    /**
     * Every given object must be persistent or new; objectToHandle rejects transient ones with
     * 9811.
     */
    public synchronized void downgradeLocksTo(Object[] objects, int lockmode)
    {
        checkODMGTxOpenState();
        HandleVector vector = objectsToHandleVector(objects);
        _downgradeLocksTo(vector, lockmode);
    }

    //
    // Note 3:  The commit is flushed before ending the session.
    //
    public synchronized void endSession()
    {
        // Unless bit 0x400 of s_options is set, pending changes are flushed by
        // internalCommit(true), which ends the base session instead of committing; otherwise the
        // base session ends directly. The table is dropped on both paths.
        if ((s_options & 0x400) == 0)
        {
            internalCommit(true);
        }
        else
        {
            super.endSession();
        }
        jodTable = null;
    }

    public synchronized Object findRoot(String rootName)
    {
        return findRoot(rootName, database());
    }

    public synchronized Object findRoot(String rootName, String dbName)
    {
        // An unknown root name throws 9809. A root made with a null object has no link, and
        // handleToJod returns null for the empty link handle.
        checkODMGTxOpenState();

        ClassHandle clsHand = findRootAssociationClass(dbName);
        if (clsHand == null)
        {
            throw new VException(9809);
        }
        Handle rh = getHandleForRoot(clsHand, rootName, dbName);

        if (rh != null)
        {
            return ((rh.isEmpty())
                ? null
                : handleToJod(rh.get(attrRootValue)));
        }
        throw new VException(9809);
    }

    //
    // Retrieve the closure of the given objects. When toPin is TRUE all
    // the nodes of the closure are pinned.
    //
    public synchronized Object[] getClosure(Object[] objects, String dbName, int levels, boolean toPin, int lockmode)
    {
        // The handle vector from _getClosure is turned back into Jods through handleToJod,
        // creating any not yet cached.
        checkODMGTxOpenState();
        HandleVector vector = objectsToHandleVector(objects);
        vector = _getClosure(vector, dbName, levels, toPin, lockmode);
        return handlesToObjects(vector.asArray());
    }

    /**
     * Returns the database used for root operations and for makePersistent
     * without a database name. This is initialized to the name of the
     * session database.
     */
    public String getDefaultDatabase()
    {
        return defaultDatabase;
    }

    /**
     * Returns the current class loader being used by this session.
     *
     * @see #setSessionClassLoader
     * @see #classForName
     **/
    public ClassLoader getSessionClassLoader()
    {
        return sessionClassLoader;
    }

    static public long getOidAsLong(Object obj)
    {
        // Works on transient objects too; one without an id gives 0.
        Jod jod = objectToJod(obj);
        return jod._vj_getOid();
    }

    public static String getOidAsString(Object obj)
    {
        long oid = getOidAsLong(obj);
        // An id of 0 means none was assigned, giving null; otherwise loidToString formats it.
        return (oid == 0) ? null : loidToString(oid);
    }

    //
    // The object should be a Jod or any sub-class of Jod.
    //
    public static void setOid(Object obj, long loid)
    {
        // Only transient objects accept an id (9816 otherwise); both the long and its boxed form
        // are stored.
        Jod jod = objectToJod(obj);
        if (jod._vj_someYes(PERSIST | BECOME))
        {
            throw new VException(9816); // jod has already been materialized.
        }
        jod._vj_setOid(loid);
        jod._vj_setOidAsLong(new Long(loid));
    }

    //
    // Check if a handle or oid is mapped to a Jod in the JavaCache
    //
    public boolean isInJavaCache(Handle handle)
    {
        return isInJavaCache(handle.asLong());
    }

    public boolean isInJavaCache(long loid)
    {
        return jodTable.get(new Long(loid)) != null;
    }

    /**
     * Looks up the name of the thread's session in activeSessions; null when the thread has no
     * session.
     */
    public static synchronized TransSession getSessionOfCurrentThread()
    {
        TransSession tmpSession = null;
        String session_name = getSession();
        if (session_name != null)
        {
            tmpSession = (TransSession)activeSessions.get(session_name);
        }
        return tmpSession;
    }

    public boolean isDirty(Object obj)
    {
        Jod jod = objectToJod(obj);
        return jod._vj_isDirty;
    }

    public static void setOid(Object obj, String oid)
    {
        // A null string becomes id 0.
        long oid_as_long =
            (oid == null) ? 0 : loidToLong(oid);
        setOid(obj, oid_as_long);
    }

    public static long loidToLong(String oid)
    {
        // Parses "db.id1.id2" into one long: db in the top 16 bits, id1 in the next 16, id2 in the
        // low 32. E.g. "1.2.3" gives 1<<48 | 2<<32 | 3 = 281483566645251. Each part is masked, so
        // a db of 65537 keeps only 1. A string with fewer than two dots or with non-digit parts
        // throws from substring or parseLong.
        int first_dot = oid.indexOf('.');
        int second_dot = oid.indexOf('.', first_dot + 1);
        String dbid_string = oid.substring(0, first_dot);
        String id1_string = oid.substring(first_dot + 1, second_dot);
        String id2_string = oid.substring(second_dot + 1);
        long dbid = Long.parseLong(dbid_string) & 0xffffL;
        long id1 = Long.parseLong(id1_string) & 0xffffL;
        long id2 = Long.parseLong(id2_string) & 0xffffffffL;
        return dbid << 48 | id1 << 32 | id2;
    }

    public static String loidToString(long loid)
    {
        // Inverse of loidToLong: 281483566645251 gives "1.2.3". The masks undo the sign extension
        // of the arithmetic shift, so a negative id still yields unsigned parts.
        long dbid = (loid >> 48) & 0xffffL;
        long id1 = (loid >> 32) & 0xffffL;
        long id2 = loid & 0xffffffffL;
        return dbid + "." + id1 + "." + id2;
    }

    public synchronized void groupDeleteObjects(Object[] objects, String dbName)
    {
        // Timestamps of the given objects are sent first, then handles are built in array order so
        // index i in the vector matches objects[i].
        checkODMGTxOpenState();
        JodList jodsList = objectsToJodList(objects);
        pickleForTimestampCheck(jodsList);
        HandleVector vector = objectsToHandleVector(objects);
        Jod jod;
        int len = objects.length;
        // Walking backwards keeps indexes valid: removeHandleAt(i) shifts only later entries,
        // which were already visited. Objects already deleted or mid-deletion are dropped from the
        // vector; the rest are deactivated if loaded and vDelete runs before the server call.
        for (int i = len - 1; i >= 0; i--)
        {
            jod = (Jod) objects[i];
            if (jod._vj_someYes(DELETED | MARKED_FOR_DELETE))
            {
                vector.removeHandleAt(i);
            }
            else
            {
                if (jod._vj_isUptodate)
                {
                    jod.deactivate();
                }
                jod.vDelete();
            }
        }
        int i;
        try
        {
            _groupDeleteObjects(vector,  dbName);
            i = 0;
        }
        catch (VException exception)
        {
            // On failure, objects that stayed in the vector are reactivated if loaded, and the
            // error is rethrown.
            for (int i2 = 0; i2 < len; i2++)
            {
                jod = (Jod) objects[i2];
                if (!jod._vj_someYes(DELETED | MARKED_FOR_DELETE)
                    && jod._vj_isUptodate)
                {
                    jod.activate();
                }
            }
            throw exception;
        }
        // On success each newly deleted object gets the same treatment as in deleteObject:
        // invalidated, flagged DELETED, added to both lists and removed from the table.
        for (; i < len; i++)
        {
            jod = (Jod) objects[i];
            if (!jod._vj_someYes(DELETED | MARKED_FOR_DELETE))
            {
                checkIfJodIsPersistent(jod);
                jod._vj_invalidate();
                jod._vj_putYes(DELETED);
                addToReadAndWriteLists(jod);
                jodTable.remove(jod._vj_getOidAsLong());
            }
        }
    }

    public synchronized void groupReadObjects(Object[] objects, String database, int option, int lockmode)
    {
        // Only hollow objects are read; loaded ones are skipped. After the group read, _vj_update
        // fills each of those Jods from its handle.
        checkODMGTxOpenState();
        Jod jod;
        ArrayList objectsForGroupRead = new ArrayList();

        HandleVector vector = newHandleVector();

        int len = objects.length;
        for (int i = 0; i < len; i++)
        {
            jod = objectToPersistentJod(objects[i]);
            if (!jod._vj_isUptodate)
            {
                vector.addHandle(jodToHandle(jod));
                objectsForGroupRead.add(objects[i]);
            }
        }
        _groupReadObjects(vector, database, option, lockmode);
        len = objectsForGroupRead.size();
        for (int i = 0; i < len; i++)
        {
            jod = (Jod) objectsForGroupRead.get(i);
            jod._vj_update();
        }
    }
    

    // For Internal use only
    private synchronized void internalPostGroupWrite(JodList list, int options)
    {
        // Options 1 and 2 release written objects: new ones become PERSIST and are recorded in
        // newList so a rollback can unwind them, each is invalidated, option 2 also zaps its
        // handle, and all leave both lists. Any other option keeps them cached but clean and takes
        // them out of writeList only.
        boolean remove_complement = false;
        JodListEnumeration e = list.elements();
        Jod jod;
        if (options == 1 || options == 2)
        {
            // release the written objects
            while ((jod = e.nextJod()) != null)
            {
                if (jod._vj_yes(BECOME))
                {
                    addToNewList(jod);
                    jod._vj_putNo(BECOME);
                    jod._vj_putYes(PERSIST);
                }
                jod._vj_invalidate();
                if (options == 2)
                {
                    markCodZapped(jod);
                }
                jod._vj_putNo(VSTR_LIST);
            }
            removeFromReadAndWriteLists(list, remove_complement);
        }
        else
        {
            // keep the written objects cached
            while ((jod = e.nextJod()) != null)
            {
                if (jod._vj_yes(BECOME))
                {
                    addToNewList(jod);
                    jod._vj_putNo(BECOME);
                    jod._vj_putYes(PERSIST);
                }
                jod._vj_putNo(VSTR_LIST);
                jod._vj_clean();
            }
            removeFromWriteList(list, remove_complement);
        }
    }

    public synchronized void groupWriteObjects(Object[] objects, int option)
    {
        // Same pattern for all three group writes: closure, pickle with the handles collected,
        // server call, and on failure VSTR_LIST is cleared before rethrowing so the objects can be
        // written again.
        checkODMGTxOpenState();
        boolean retain_in_cache = true;
        boolean make_vector = true;
        HandleVector objs_to_write = null;
        JodList list = doClosure(objects);
        objs_to_write = pickleAllDirty(list, make_vector, retain_in_cache);
        try
        {
            _groupWriteObjects(objs_to_write, "", option);
        }
        catch (VException vex)
        {
            resetJodsFlag(list, VSTR_LIST);
            throw vex;
        }
        internalPostGroupWrite(list, option);
    }

    public synchronized void groupWriteClustered(String database, Object fatherObject, Object[] objects, int option)
    {
        checkODMGTxOpenState();
        boolean retain_in_cache = true;
        boolean make_vector = true;
        HandleVector objs_to_write = null;
        JodList list = doClosure(objects);
        objs_to_write = pickleAllDirty(list, make_vector, retain_in_cache);
        // The parent must be persistent or new; objectToHandle throws 9811 otherwise.
        Handle handleToParent = objectToHandle(fatherObject);
        try
        {
            _groupWriteClustered(database, handleToParent, objs_to_write, option);
        }
        catch (VException vex)
        {
            resetJodsFlag(list, VSTR_LIST);
            throw vex;
        }
        internalPostGroupWrite(list, option);
    }

    public synchronized void groupWriteIsolated(String database, Object[] objects, int option)
    {
        checkODMGTxOpenState();
        boolean retain_in_cache = true;
        boolean make_vector = true;
        HandleVector objs_to_write = null;
        JodList list = doClosure(objects);
        objs_to_write = pickleAllDirty(list, make_vector, retain_in_cache);
        try
        {
            _groupWriteIsolated(
                database,
                objs_to_write,
                option);
        }
        catch (VException vex)
        {
            resetJodsFlag(list, VSTR_LIST);
            throw vex;
        }
        internalPostGroupWrite(list, option);
    }

    public Object handleToObject(Handle handle)
    {
        // Special-case handles carry a value instead of an id: type 1 is an Integer, 2 a
        // Character, 3 a Boolean; any other type is an internal error.
        if (!handle.isSTSpecialCase())
        {
            return handleToJod(handle);
        }
        switch (handle.getSTType())
        {
            case 1 :
                return new Integer(handle.getSTInteger());
            case 2 :
                return new Character(handle.getSTCharacter());
            case 3 :
                return new Boolean(handle.getSTBoolean());
            default :
                throw new VInternalError("Implementation error: handleToObject");
        }
    }

    public synchronized boolean isClassDefined(String className)
    {
        return isClassDefined(className, database());
    }
    
    public synchronized boolean isClassDefined(String className, String dbName)
    {
        // Locating the class is the test: SCH_CLASS_UNDEFINED means false, and any other error
        // propagates.
        checkODMGTxOpenState();
        SessionWithDatabase swd = withDatabase(dbName);
        try
        {
            swd.locateClass(className);
            return true;
        }
        catch (VException vex)
        {
            if (vex.getErrno() == SCH_CLASS_UNDEFINED)
            {
                return false;
            }
            throw vex;
        }
    }

    public synchronized void makePersistent(Object obj)
    {
        // Uses the default database, which starts as the session database.
        makePersistent(obj, getDefaultDatabase());
    }

    public synchronized void makePersistent(Object obj, String database)
    {
        // Objects already persistent or new are left as they are by the Jod overload.
        checkODMGTxOpenState();
        Jod jod = objectToJod(obj);
        makePersistent(jod, database);
    }

    public static boolean isPersistent(Object obj)
    {
        // Non-Jod objects are never persistent; a BECOME object counts even before commit.
        if (obj instanceof Jod)
        {
            return ((Jod) obj)._vj_someYes(PERSIST | BECOME);
        }
        return false;
    }

    public synchronized void makeTransient(Object obj)
    {
        // readIfNotFilled true: the object is fully read before it is detached.
        Object objects[] = new Object[1];
        objects[0] = obj;
        makeTransientAll(objects, true);
    }

    /**
     * Make an object transient without getting the fields from the Java
     * side. The caller is responsible for ensuring all fields are up to date.
     */
    public static void makeTransientWithoutRelease(Object obj)
    {
        // Silently ignores non-Jods and rejects Persistent with 9821. Unlike makeTransientAll it
        // neither releases the handle nor touches the table or lists; it only resets the Jod to
        // the transient state: no handle, no flags, loaded and dirty.
        if (!(obj instanceof Jod))
        {
            return;
        }
        if (obj instanceof Persistent)
        {
            throw new VException(9821);
        }
        Jod jod = (Jod) obj;
        jod._vj_setHandle(null);
        jod._vj_isUptodate = true;
        jod._vj_isDirty = true;
        jod._vj_flags = 0;
    }

    public synchronized void makeTransient(Object obj, boolean readIfNotFilled)
    {
        Object objects[] = new Object[1];
        objects[0] = obj;
        makeTransientAll(objects, readIfNotFilled);
    }

    public synchronized void makeTransientAll(Object[] objects)
    {
        makeTransientAll(objects, true);
    }

    /**
     * Converts passed objects from persistent to transient.
     * @param objects array of Objects to be made transient
     */
    public synchronized void makeTransientAll(Object[] objects, boolean readIfNotFilled)
    {
        // Keyed by id, so duplicates in the array are detached once.
        Hashtable objectsToMakeTransient = new Hashtable(objects.length);
        for (int i = 0; i < objects.length; i++)
        {
            Jod jod = objectToPersistentJod(objects[i]);
            objectsToMakeTransient.put(jod._vj_getOidAsLong(), jod);
            // size() runs while the object is still attached; its result is discarded.
            if (objects[i] instanceof VCollection)
            {
                VCollection coll = (VCollection) objects[i];
                coll.size();
                coll = null;
            }
            if (objects[i] instanceof VMap)
            {
                VMap map = (VMap) objects[i];
                map.size();
                map = null;
            }
            // Nothing is detached until this first loop finishes, so a Persistent entry aborts the
            // call with every object still persistent.
            if (objects[i] instanceof Persistent)
            {
                throw new VException(9821);
            }
            // fully activate the object so the getters work after transient
            if (readIfNotFilled) jod._vj_update_fully();
        }
        // Second pass detaches: table entry and list membership go, the handle is released, and
        // the Jod is left loaded and dirty with no flags and no handle; its id is not cleared.
        Iterator jodIter = objectsToMakeTransient.keySet().iterator();
        while (jodIter.hasNext())
        {
            Long loidToBeRemoved = (Long) jodIter.next();
            Jod jodToBeRemoved = (Jod) objectsToMakeTransient.get(loidToBeRemoved);
            jodTable.remove(loidToBeRemoved);
            removeFromList(readList, jodToBeRemoved);
            if (jodToBeRemoved._vj_yes(WRITE_LIST))
            {
                // Since we know that the object is persistent, we only need
                // to search write list when it is already dirtied.
                removeFromList(writeList, jodToBeRemoved);
            }
            Handle handle = jodToHandle(jodToBeRemoved);
            handle.releaseObject();
            jodToBeRemoved._vj_setHandle(null);
            jodToBeRemoved._vj_isUptodate = true;
            jodToBeRemoved._vj_isDirty = true;
            jodToBeRemoved._vj_flags = 0;
        }
    }

    public synchronized void makeRoot(String uniqueName, Object rootObject)
    {
        // Before delegating, the database mode is read with dbInfo "-p"; output containing
        // "single" ends with error 1008. A 2800 from dbInfo leads to a retry with the password
        // from the session properties, where another 2800 gives the owner-login message and other
        // errors from the retry do not stop the call.
        String dbName = new String(getDefaultDatabase());
        String errMsg = "";
        boolean flag = false;

        try
        {
            //protected database without authentication
            if(FundSession.dbInfo(dbName,"-p").indexOf("single") !=-1)
            {
                errMsg="The database is in Single Connection mode but makeRoot() API requires the database to be in \"multi-user\" or \"DBA-only multi-connection\" mode";
                flag = true;
            }
        }
        catch ( VException vex)
        {
            if (vex.getErrno() != 2800)
             {
                 throw vex;
             }
            //protected database need Authentication.
              System.out.println( dbName +  " is a Protected database , providing Authentication....");
              String userName = (String) s_props.getProperty("userName");
              String userPassword = (String) s_props.getProperty("userPassword", "");
              System.out.println("Authentication");
              System.out.println("userName ==" + userName);
             try
             {   
                 if (FundSession.dbInfo(dbName,"-p -password "+userPassword).indexOf(
                 "single")
                 != -1)
                 {
                      System.out.println("makeRoot() API requires the database to be in \"multi-user\"or \"DBA-only multi-connection\" mode.");

                      errMsg="The database is in Single Connection mode but makeRoot() API requires the database to be in \"multi-user\" or \"DBA-only multi-connection\" mode";
                      flag = true;
                  }
             }
             catch (VException vex1)
             {
                  if (vex1.getErrno() == 2800)
                      {
                          errMsg="please login as owner of "+dbName;
                          flag = true;
                      }
             }

        }       
             // flag is set by any of the three failing cases above.
             if (flag==true)
             {
                 throw new VException(1008,errMsg);
             }
        
        makeRoot(uniqueName, rootObject, getDefaultDatabase());
    }

    //
    //  Roots are unique per database. Relations to Roots is maintained by
    //  the functions makeRoot() and deleteRoot(). See also com.bralevo.fund.Handle.
    //
    //  Passing null for rootObject creates a root without a value.
    //
    public synchronized void makeRoot(String uniqueName, Object rootObject, String database)
    {
        // The association class is created in its own session when this database lacks it, then
        // looked up again.
        checkODMGTxOpenState();
        Handle rh;
 
        ClassHandle clsHand = findRootAssociationClass(database);
        if (clsHand == null)
        {
            defineRootAssociationClass(database);
            clsHand = findRootAssociationClass(database);
        }

        // A name already in use throws 9808, so roots are unique per database.
        rh = getHandleForRoot(clsHand, uniqueName, database);

        if (rh == null)
        {
            // With no object only the name is stored, leaving the link empty; findRoot then
            // returns null.
            if (rootObject == null)
            {
                rh = clsHand.makeObject();
                rh.put(attrRootKey, uniqueName);
            }
            else
            {
                // The target is made persistent in the root's database if it is still transient,
                // then linked from a new association object.
                Jod jod = objectToJod(rootObject);
                makePersistent(jod, database);

                rh = clsHand.makeObject();
                rh.put(attrRootKey, uniqueName);
                // now set the link for this association in the object
                Handle handle = jodToHandle(jod);
                rh.put(attrRootValue, handle);
            }
        }
        else
        {
            throw new VException(9808);
        }
    }

    public static Handle objectToHandle(Object object)
    {
        // Transient objects are rejected with 9811; zapped ones get a fresh handle.
        Jod jod = objectToPersistentJod(object);
        Handle handle = jodToHandle(jod);
        return handle;
    }

    public synchronized void refreshObjects(Object[] objects, String database, int lockmode)
    {
        // After the server refresh, each Jod reloads its fields from its handle; they then leave
        // writeList, so local changes made before the refresh are not written.
        checkODMGTxOpenState();
        HandleVector vector = objectsToHandleVector(objects);
        _refreshObjects(vector, database, lockmode);
        int len = objects.length;
        Jod jod;
        for (int i = 0; i < len; i++)
        {
            jod = (Jod) objects[i];
            refresh(jod);
        }
        boolean remove_complement = false;
 
        removeFromList(writeList, objects, remove_complement);
    }

    public synchronized void refreshObjectsExcept(Object[] objects, String database, int lockmode)
    {
        // Every readList object not in the given set is refreshed; writeList then keeps only
        // members of the set (remove_complement true).
        checkODMGTxOpenState();
        Jod jod;
        newHandleVector();

        ObjectIdentitySet set = objectsToSet(objects);

        JodListEnumeration e;
        e = readList.elements();
        while ((jod = e.nextJod()) != null)
        {
            if (set.contains(jod))
            {
                continue;
            }
            refresh(jod);
        }
        boolean remove_complement = true;
        removeFromList(writeList, set, remove_complement);
    }

    public synchronized void releaseObject(Object obj)
    {
        // Only loaded objects change: deactivate, release the handle unless it is zapped,
        // invalidate. The lists are not touched, unlike releaseObjects.
        checkODMGTxOpenState();
        Jod jod = objectToPersistentJod(obj);
        if (jod._vj_isUptodate)
        {
            jod.deactivate();
            if (jod._vj_no(ZAPPED_COD))
            {
                jod._vj_getHandle().releaseObject();
            }
            jod._vj_invalidate();
        }
    }

    public synchronized void releaseObjects(Object[] objects)
    {
        // The first loop validates every element, so a transient one aborts before any object is
        // released.
        checkODMGTxOpenState();
        int len = objects.length;

        for (int i = 0; i < len; i++)
        {
            objectToPersistentJod(objects[i]);
        }

        Jod jod;
        for (int i = 0; i < len; i++)
        {
            jod = (Jod) objects[i];
            if (jod._vj_isUptodate)
            {
                jod.deactivate();
                if (jod._vj_no(ZAPPED_COD))
                {
                    jod._vj_getHandle().releaseObject();
                }
                jod._vj_invalidate();
            }
        }
        boolean remove_complement = false;
        removeFromReadAndWriteLists(objects, remove_complement);
    }

    /**
     * Releases and invalidates every readList object outside the set; both lists then keep only
     * the set's members.
     */
    public synchronized void releaseObjectsExcept(Object[] objs)
    {
        checkODMGTxOpenState();
        ObjectIdentitySet set = objectsToSet(objs);
        releaseObjectsExcept(set);
    }

    //
    // Roll back the transaction and release all cached objects.
    //
    public synchronized void rollback()
    {
        // retain_in_cache false: every readList object is deactivated and reset by
        // setFlagsForRollback, which first turns newList entries back to BECOME. Class handle
        // caches are dropped as after a commit.
        boolean retain_in_cache = false;
        checkODMGTxOpenState();
        super.rollback();
        setFlagsForRollback(readList, retain_in_cache, READ_LIST | WRITE_LIST);
        SCOTable.clean(this);
        initReadAndWriteLists();
        initNewList();
        classHandles = new Hashtable();
        rootClassHandles = new HashMap();

        if (schevolOpt != 0)
        {
            picklers = new Hashtable();
        }
        updateODMGTxOpenState();
    }

    //
    // Roll back the transaction, releasing only the dirty objects.
    //
    public synchronized void rollbackAndRetain()
    {
        // Only writeList objects are unwound; they are then removed from readList and writeList
        // restarts, while clean objects stay cached.
        boolean retain_in_cache = false;
        boolean remove_complement = false;

        checkODMGTxOpenState();
        super.rollbackAndRetain();
        setFlagsForRollback(writeList, retain_in_cache, WRITE_LIST);
        SCOTable.clean(this);
        removeFromReadList(writeList, remove_complement);
        initWriteList();
        initNewList();
        if (schevolOpt != 0)
        {
            picklers = new Hashtable();
        }
        updateODMGTxOpenState();
    }

    public synchronized void rollbackAndRetain(Object[] objs)
    {
        // Only the given objects are rolled back on the server and unwound here, then removed from
        // all three lists.
        boolean retain_in_cache = false;
        boolean remove_complement = false;
        checkODMGTxOpenState();
        HandleVector vector = objectsToHandleVector(objs);
        super.rollbackAndRetain(vector);
        JodList list = objectsToJodList(objs);
        setFlagsForRollback(list, retain_in_cache, VSTR_LIST);
        removeFromReadAndWriteLists(list, remove_complement);
        removeFromNewList(list, remove_complement);
        if (schevolOpt != 0)
        {
            picklers = new Hashtable();
        }
        updateODMGTxOpenState();
    }

    /**
     * Savepoints are not supported; always throws 9800.
     */
    public void savepoint()
    {
        throw new VException(9800);
    }

    /**
     * Defaults: options 0, levels 0, class lock mode 5, instance lock mode 0, session database.
     */
    public synchronized VEnumeration select(Class c, Predicate pred)
    {
        checkODMGTxOpenState();
        return internalSelect(c, pred, database(), 0, 0, 5, 0);
    }

    public synchronized VEnumeration select(Class c, Predicate pred, String dbName)
    {
        checkODMGTxOpenState();
        return internalSelect(c, pred, dbName, 0, 0, 5, 0);
    }

    public synchronized VEnumeration select(Class c, Predicate p, String dbName, int option, int level, int classLockMode, int instLockMode)
    {
        checkODMGTxOpenState();
        return internalSelect(c, p, dbName, option, level, classLockMode, instLockMode);
    }

    /**
     * A batch size below 1 throws 9802; otherwise it is passed to the cursor select.
     */
    public synchronized VEnumeration selectWithCursor(Class clazz, Predicate p, int batchSize)
    {
        checkODMGTxOpenState();
        if (batchSize < 1)
        {
            throw new VException(9802);
        }
        return internalSelectWithCursor(clazz, p, database(), 0, 5, 0, batchSize);
    }

    public synchronized VEnumeration selectWithCursor(Class clazz, Predicate p, String dbName, int batchSize)
    {
        checkODMGTxOpenState();
        if (batchSize < 1)
        {
            throw new VException(9802);
        }
        return internalSelectWithCursor(clazz, p, dbName, 0, 5, 0, batchSize);
    }

    public synchronized VEnumeration selectWithCursor(Class clazz, Predicate p, String dbName, int option, int classLockMode, int instLockMode, int batchSize)
    {
        checkODMGTxOpenState();
        if (batchSize < 1)
        {
            throw new VException(9802);
        }
        return internalSelectWithCursor(clazz, p, dbName, option, classLockMode, instLockMode, batchSize);
    }

    /**
     * Sets the database used for root operations and for makePersistent
     * without a database name.
     */
    public void setDefaultDatabase(String aDatabase)
    {
        defaultDatabase = aDatabase;
    }

    /**
     * Each setLoid variant builds a handle of this session from the id and binds a transient
     * object to it through setHandle, leaving it hollow.
     */
    public synchronized void setLoid(Object obj, long loid)
    {
        Handle handle = newHandle(loid);
        setHandle(obj, handle);
    }

    public synchronized void setLoid(Object obj, String oid)
    {
        Handle handle = newHandle(oid);
        setHandle(obj, handle);
    }

    public synchronized void setLoid(Object obj, byte[] oid)
    {
        Handle handle = newHandle(oid);
        setHandle(obj, handle);
    }

    public synchronized void setSchemaOption(int opt)
    {
        // Only 0, 1 and 2 are valid, the values of the SCHEMA_* constants; others throw 9802.
        if (opt < 0 || opt > 2)
        {
            throw new VException(9802);
        }
        schevolOpt = opt;
    }

    /**
     * Sets the class loader to be used by this session. When a session is created,
     * the class loader of the declaring class, (i.e {@link
     * com.bralevo.fund.FundSession} or {@link com.bralevo.trans.TransSession}) is
     * used to load classes. If the caller needs to use another class loader
     * (for example {@link java.rmi.server.RMIClassLoader}), it should be set with
     * this function.
     *
     * @param loader the class loader to be used
     * @see #getSessionClassLoader
     * @see #classForName
     */
    public void setSessionClassLoader(ClassLoader loader)
    {
        // Refused with 9818 while Launcher.loader is set. Picklers and class handles are reset so
        // they are rebuilt through the new loader.
        if (Launcher.loader != null)
        {
            throw new VException(9818);
        }
        sessionClassLoader = loader;
        // reset picklers and class handles
        picklers = new Hashtable();
        classHandles = new Hashtable();
    }

    public void useLargeTransactionModel(boolean isLargeTran)
    {
        is_large_transaction = isLargeTran;
    }

    /**
     * Always throws 9800, like savepoint.
     */
    public void undoSavepoint()
    {
        throw new VException(9800);
    }

    private static Handle zappedJodToHandle(Jod jod)
    {
        // Rebuilds a real handle from the MLoidHandle's session and id without changing the Jod,
        // unlike jodToHandle which stores the result and clears ZAPPED_COD.
        MLoidHandle loid_handle = (MLoidHandle) jod._vj_getHandle();
        TransSession session = loid_handle.session;
        long loid = loid_handle.loid;
        return session.returnHandleFromLong(loid);
    }

    public void zapObjects(Object[] objs, boolean release)
    {
        // The first pass rejects transient entries before any change; nulls are skipped in both
        // passes.
        checkODMGTxOpenState();
        int len = objs.length;

        for (int i = 0; i < len; i++)
        {
            if (objs[i] == null)
            {
                continue;
            }
            objectToPersistentJod(objs[i]);
        }

        HandleVector vector = newHandleVector();
        Jod jod;
        for (int i = 0; i < len; i++)
        {
            if (objs[i] == null)
            {
                continue;
            }
            jod = (Jod) objs[i];
            // An unzapped object contributes its live handle, optionally released, and is then
            // zapped; an already zapped one contributes a freshly built handle and stays zapped.
            if (jod._vj_no(ZAPPED_COD))
            {
                Handle handle = jod._vj_getHandle();
                vector.addElement(handle);
                if (release)
                {
                    handle.releaseObject();
                }
                markCodZapped(jod);
            }
            else
            {
                vector.addElement(zappedJodToHandle(jod));
            }
            if (release)
            {
                jod._vj_invalidate();
            }
        }
        // All collected handles are zapped in one call; with release the objects also leave both
        // lists.
        vector.zapObjects();
        if (release)
        {
            removeFromReadAndWriteLists(objs, false);
        }
    }

    public synchronized void zapObjectsExcept(Object[] excludedObjects, boolean release)
    {
        // With release, every readList object outside the set is released first. Every cached Jod
        // in the table outside the set then contributes a handle as in zapObjects; null entries
        // are skipped.
        checkODMGTxOpenState();
        ObjectIdentitySet set = objectsToSet(excludedObjects);
        HandleVector vector = newHandleVector();
        Jod jod;
        if (release)
        {
            releaseObjectsExcept(set);
        }
        for (Iterator iter = jodTable.iterator(); iter.hasNext();)
        {
            jod = (Jod) iter.next();
            if (jod == null)
                continue;
            if (!set.contains(jod))
            {
                if (jod._vj_no(ZAPPED_COD))
                {
                    vector.addElement(jod._vj_handle);
                    markCodZapped(jod);
                }
                else
                {
                    vector.addElement(zappedJodToHandle(jod));
                }
            }
        }
        vector.zapObjects();
    }

    public final void addNeighbor(Jod jod, Object neighbor_object, JodList list)
    {
        // A transient neighbor is made persistent in the referring object's database and appended
        // to list so the caller processes it too; persistent or new neighbors are left alone. A
        // neighbor that is not a Jod throws ClassCastException.
        if (neighbor_object == null)
        {
            return; // skip null values
        }
        Jod neighbor = (Jod) neighbor_object;
        if (neighbor._vj_allNo(PERSIST | BECOME))
        {
            makePersistent(neighbor, jod._vj_database());
            list.add(neighbor);
        }
    }

    public final void addNeighbors(Jod jod, Object[] neighbors, JodList list)
    {
        // A ClassCastException becomes 9801 with the failing index and element as arguments, which
        // the array-field error builder further down reads back.
        if (neighbors != null)
        {
            for (int i = 0, len = neighbors.length; i < len; i++)
            {
                try
                {
                    addNeighbor(jod, neighbors[i], list);
                }
                catch (ClassCastException e)
                {
                    Vector args = new Vector();
                    args.addElement(new Integer(i));
                    args.addElement(neighbors[i]);
                    throw new VException(9801, args).chainException(e);
                }
            }
        }
    }

    final void addToReadList(Jod jod)
    {
        readList.add(jod);
    }

    final void addToWriteList(Jod jod)
    {
        writeList.add(jod);
    }

    /**
     * Used for new and deleted objects and setPersistentState state 1, so both commit and rollback
     * paths reach them.
     */
    final void addToReadAndWriteLists(Jod jod)
    {
        readList.add(jod);
        writeList.add(jod);
    }

    final void addToNewList(Jod jod)
    {
        newList.add(jod);
    }

    /**
     * Copies in order; null entries are kept.
     */
    static Vector arrayToVector(Object[] array)
    {
        int len = array.length;
        Vector vector = new Vector(len);
        for (int i = 0; i < len; i++)
        {
            vector.addElement(array[i]);
        }
        return vector;
    }

    /**
     * Throws 9811 unless PERSIST or BECOME is set.
     */
    public static void checkIfJodIsPersistent(Jod jod)
    {
        if (jod._vj_allNo(PERSIST | BECOME))
        {
            throw new VException(9811);
        }
    }

    /**
     * Compares the stored attributes of the class with the pickler's attribute descriptions and
     * returns the class handle to use, which is a new one if the class had to be dropped and
     * redefined.
     */
    ClassHandle checkIfSchemaOK(
        Class clazz,
        Pickler pkler,
        String database)
    {
        ClassHandle HSchClass;

        HSchClass =
            withDatabase(database).locateClass(clazz.getName());

        AttrString cls_name = newAttrString("name");
        newAttrHandleArray("supclses");
        newAttrHandleArray("subclses");
        AttrHandleArray cls_attrs = newAttrHandleArray("attrs");

        AttrString attr_name = newAttrString("name");
        AttrHandle attr_domain = newAttrHandle("domain");
        AttrInt attr_repfactor = newAttrInt("repfactor");
        newAttrHandle("auxinfo");

        //To get the attributs & superattributs.
        Hashtable hTable = pkler.getAttrDescs();
        Hashtable shTable = pkler.getSuperAttrDescs();
        // The clone is shallow, so removing matched names below leaves the pickler's table
        // untouched; whatever remains afterwards are Java attributes the database lacks.
        Hashtable checkHTable = (Hashtable) hTable.clone();

        Handle[] attributes;
        Handle domain, Hattr;
        String attrName;
        String domainName, auxInfoJavaStr, javaType;
        Object tblVal;
        AttrInfo ainfo;

        // read the stored attributes of the class
        HSchClass.locateObject(5);
        attributes = HSchClass.get(cls_attrs);
        if (attributes != null)
        {
            for (int i = 0; i < attributes.length; i++)
            {
                Hattr = attributes[i];
                Hattr.locateObject(5);
                domain = (Handle) Hattr.get(attr_domain);
                attrName = (String) Hattr.get(attr_name);
                // A null or empty domain gives an empty domain name.
                domainName =
                    (domain == null || domain.isEmpty())
                        ? ""
                        : domain.get(cls_name);
                Hattr.get(attr_repfactor);

                // The stored Java type descriptor of the attribute, compared with the pickler's
                // javaType below.
                auxInfoJavaStr = getAttributeJavaType(Hattr);

                //Check with Superattr Table.  System should give first
                //preference to the super class element.
                if (shTable != null)
                {
                    // Attributes the super attribute table knows are skipped and left to the
                    // superclass.
                    ainfo = (AttrInfo) shTable.get(attrName);
                    if ((ainfo != null))
                    {
                        continue;
                    }
                }
                tblVal = hTable.get(attrName);
                if (tblVal != null)
                {
                    ainfo = (AttrInfo) tblVal;
                    javaType = ainfo.javaType;
                    // Types that differ and are not a primitive and wrapper pair go to
                    // schemaIncompatible, which throws unless the option drops the class.
                    if (!ifSchemaCompatible(javaType, auxInfoJavaStr))
                    {
                        if (schemaIncompatible(HSchClass, clazz, attrName, javaType, auxInfoJavaStr) == VJ_DROPPED_CLASS)
                        {
                            HSchClass = dropClass(clazz, pkler, HSchClass);
                            // Returning at once leaves the remaining attributes unchecked; the new
                            // handle was defined from the current pickler.
                            return HSchClass;
                        }
                    }
                    checkHTable.remove(attrName);
                }
                else
                {
                    //attribute in db is missing in java side
                    if (transJavaAttributeMissing(HSchClass, clazz, attrName, auxInfoJavaStr) == VJ_DROPPED_CLASS)
                    {
                        // A stored attribute missing in Java is thrown on, dropped, or causes a
                        // class drop, according to schevolOpt.
                        HSchClass = dropClass(clazz, pkler, HSchClass);
                        return HSchClass;
                    }
                }
            }
        }

        //checkHTable value will be left with un-matched java
        //attributes
        if (checkHTable.size() > 0)
        {
            // Java attributes left over are missing from the stored class: throw, add, or drop the
            // class, according to schevolOpt.
            Enumeration e = checkHTable.keys();
            String key;
            while (e.hasMoreElements())
            {
                key = (String) e.nextElement();
                ainfo = (AttrInfo) checkHTable.get(key);
                if (transDbAttributeMissing(HSchClass, clazz, key, ainfo) == VJ_DROPPED_CLASS)
                {
                    HSchClass = dropClass(clazz, pkler, HSchClass);
                    return HSchClass;
                }
            }
        }
        return HSchClass;
    }

    /**
     * Empty in this class; called at the start of most public operations.
     */
    protected void checkODMGTxOpenState()
    {}

    public Class classForName(String className)
    {
        // Lookup order: session loader, then, with object sharing, the loader with "jfv."
        // prepended, then the default lookup, then the default lookup with "jfv.". E.g. "a.B" with
        // sharing tries a.B, jfv.a.B, a.B, jfv.a.B. A NoClassDefFoundError from the loader falls
        // through to the default lookup.
        Class clazz = null;

        if (sessionClassLoader != null)
        {
            try
            {
                clazz = sessionClassLoader.loadClass(className);
                return clazz;
            }
            catch (ClassNotFoundException exception)
            {
                // with object sharing, the class may exist in the "jfv." package
                if (is_object_sharing
                    && ! className.startsWith("jfv."))
                {
                    try
                    {
                        clazz = sessionClassLoader.loadClass("jfv." + className);
                        return clazz;
                    }
                    catch (ClassNotFoundException exception2)
                    {}
                    // classLoader may throw NoClassDefFoundError
                    // when loadClass is called
                    catch (NoClassDefFoundError ncdfe)
                    {}
                }
            }
            // classLoader may throw NoClassDefFoundError
            // when loadClass is called
            catch (NoClassDefFoundError ncdfe)
            {}
        }
        // If we have not found the class using the session class loader,
        // fall back to the default lookup.
        try
        {
            clazz =
                Wrappers.java_lang_Class_forName(className);
            return clazz;
        }
        catch (ClassNotFoundException ex)
        {
            if (is_object_sharing
                && ! className.startsWith("jfv."))
            {
                try
                {
                    clazz =
                        Wrappers.java_lang_Class_forName("jfv." + className);
                    return clazz;
                }
                catch (ClassNotFoundException e)
                {
                    throw new VException(e.toString()).chainException(e);
                }
            }
            // Failure of the default lookup is wrapped in a VException chaining the
            // ClassNotFoundException.
            throw new VException(ex.toString()).chainException(ex);
        }
    }

    private void cleanCods()
    {
        // Zaps every non-null Jod in the table, so each next use rebuilds its handle.
        Jod jod;
        Iterator iter = jodTable.iterator();
        while (iter.hasNext())
        {
            jod = (Jod) iter.next();
            if (jod == null)
            {
                continue;
            }
            markCodZapped(jod);
        }

    }

    private void cleanCods(JodList list)
    {
        JodListEnumeration e = list.elements();
        Jod jod;
        while ((jod = e.nextJod()) != null)
        {
            markCodZapped(jod);
        }
    }

    private void clearJavaCache(JodTable table)
    {
        // Dirty entries are skipped, so their pending changes stay on the Jod.
        Jod jod;
        Iterator iter = table.iterator();

        while (iter.hasNext())
        {
            jod = (Jod) iter.next();
            if (jod != null && !jod._vj_isDirty)
            {
                clearJodFromCache(jod);
            }
        }
    }

    private void clearJodFromCache(Jod jod)
    {
        // Detaches a Jod: no handle, no flags, and _vj_clearedFromCache set; setPersistentState
        // clears that mark when the object is bound again.
        jod._vj_setHandle(null);
        jod._vj_flags = 0;
        jod._vj_clearedFromCache = true;
        jod._vj_invalidate();
    }

    /**
     * Deactivates each listed object before its fields are pickled with retain_in_cache false.
     */
    private void deactivate(JodList list)
    {
        Jod jod;
        JodListEnumeration e;
        e = list.elements();
        while ((jod = e.nextJod()) != null)
        {
            jod.deactivate();
        }
    }

    // called from constructor
    synchronized void defineBaseClasses()
    {
        s_props.getProperty("database");
        //this flag is used to find is any new classes are defined
        boolean modified = false;
        // Locked on the class so sessions in this JVM do not probe and define at the same time.
        synchronized (TransSession.class)
        {
            try
            {
                // Any VException from the probe query is taken to mean the base class is missing;
                // it is then defined in the session database and committed through the base
                // commit.
                VQLQuery query =
                    new VQLQuery(
                        this,
                        "select selfoid from only " + capableWithHashClass);
                query.execute(32, 0, 0, 0);
            }
            catch (VException vex)
            {
                findClassHandle(CapableWithHash.class, database(), true);
                modified = true;
            }
            if (modified)
            {
                super.commit();
            }
        }
    }

    // defines the root association class in a separate session
    synchronized void defineRootAssociationClass(String database)
    {
        // The thread's current session is detached while a temporary session on the target
        // database, using the same capability, defines the class and is ended, so the definition
        // is finished by that session's own endSession; the original session is then reattached.
        TransSession sessionOfCurrentThread =
            (TransSession) FundSession.sessionOfCurrentThread();

        if (sessionOfCurrentThread != null)
        {
            sessionOfCurrentThread.leaveSession();
        }

        if (capability == null)
        {
            TransSession tmpSession;
            tmpSession = new TransSession(database);
            tmpSession.defineCppVAssociate(database);
            tmpSession.endSession();
        }
        else
        {
            Properties prop = new Properties();
            prop.put("database", database);
            TransSession tmpSession =
                new TransSession(prop, capability);
            tmpSession.defineCppVAssociate(database);
            tmpSession.endSession();
        }

        if (sessionOfCurrentThread != null)
        {
            sessionOfCurrentThread.setSession();
        }
    }

    private void doClosure(JodList list)
    {
        // Only dirty, undeleted objects are asked for their neighbors; _vj_neighbors receives this
        // session and the list being walked.
        JodListEnumeration e = list.elements();
        Jod jod;
        while ((jod = e.nextJod()) != null)
        {
            if (jod._vj_isDirty && jod._vj_no(DELETED))
            {
                jod._vj_neighbors(this, list);
            }
        }
    }

    /**
     * Builds a VSTR_LIST list of the given objects, nulls skipped, and extends it with their
     * closure.
     */
    private JodList doClosure(Object[] objects)
    {
        JodList list = objectsToJodList(objects);
        doClosure(list);
        return list;
    }

    //drops the classhandle and put a new one in place.
    synchronized ClassHandle dropClass(
        Class origClass,
        Pickler pkler,
        ClassHandle origClHandle)
    {
        // Drops the stored class and all its subclasses, redefines it from the pickler, and caches
        // the new handle under the same (class name, database) key.
        String className = origClass.getName();
        String database = origClHandle.database();
        dropClassRecurse(origClHandle);
        origClHandle = pkler.defineClass(this, database);
        classHandles.put(new Pair(className, database),origClHandle);
        return origClHandle;
    }

    private void dropClassRecurse(ClassHandle ch)
    {
        // Depth first: each subclass is dropped before its superclass, e.g. C extends B extends A
        // drops C, then B, then A.
        ClassHandle[] subClsHandles = ch.subclasses(ch.database());
        if (subClsHandles != null)
        {
            for (int i = 0; i < subClsHandles.length; i++)
            {
                dropClassRecurse(subClsHandles[i]);
            }
        }
        ch.dropClass();
    }

    public VEnumeration transExecuteVQL(String query, String database,
        Vector bindings, int options, int levels,
        int classLockMode, int instLockMode)
    {
        // Jods, dates and times in bindings are replaced in place by kernel values. Bit 0x80 of
        // options sets the fetch flag of the result enumeration.
        setBindingsToKernelTypes(bindings);
        Handle[] handles = super.executeVQL(
            query, database, bindings, options,
            levels, classLockMode, instLockMode);
        boolean fetch = (options & 0x80) != 0;
        return (VEnumeration)new GVEnumeration(handles,fetch,this,database);
    }

    public VEnumeration transExecuteVQLWithCursor(String query, String database,
        Vector bindings, int options,
        int classLockMode, int instLockMode, int batchSize)
    {
        // The batch size is checked after bindings were converted; it is passed as both size
        // arguments of the base cursor call.
        setBindingsToKernelTypes(bindings);
        if (batchSize < 1)
        {
            throw new VException(9802);
        }
        HandleEnumeration he=super.executeVQLWithCursor(query, database, bindings, options,
            classLockMode, instLockMode, batchSize, batchSize);
        boolean fetch = (options & 0x80) != 0;
        // GVEnumeration is specialized VEnumeration that builds handles as
        // jdo objects lazily with VEnumeration.
        return (VEnumeration)new GVEnumeration(he, batchSize, fetch, this, database);
    }

    public VEnumeration transExecuteVQL(String query,String database,Vector bindings,Jod vstrObject)
    {
        // Wraps a condition into a query over the elements of a persistent collection: "x > 1"
        // becomes "select selfoid from (<handle>) -> elements where x > 1", with the handle's
        // string form inside. Default options and lock modes match select.
        Handle handle = jodToHandle(vstrObject);
        query =
            "select selfoid from ("
                + handle
                + ") -> elements where "
                + query;
        return transExecuteVQL(
            query,
            database,
            (Vector) bindings,
            0,
            0,
            5,
            0);
    }

    public VEnumeration transExecuteVQL(String query,String database,Object[] bindings,Jod vstrObject)
    {
        // null bindings stay null.
        Vector vctBindings = (bindings != null) ? arrayToVector(bindings) : null;
        return transExecuteVQL(query, database, vctBindings, vstrObject);
    }

    private void setBindingsToKernelTypes(Vector bindings)
    {
        // A null vector counts as empty. Timestamp, Date and Time extend java.util.Date, so they
        // are tested before the general java.util.Date branch; sql Date and Time become int
        // values, Timestamp and util Date long values. Other types are left unchanged.
        int size = (bindings == null) ? 0 : bindings.size();
        for (int i = 0; i < size; i++)
        {
            Object obj = bindings.elementAt(i);
            if (obj instanceof Jod)
            {
                Jod jod = (Jod) objectToJod(obj);
                Handle jod_handle = jodToHandle(jod);
                bindings.setElementAt(jod_handle, i);
            }
            else if (obj instanceof Date)
            {
                int o_date = DateTimeConvert.sql_Date_to_o_date((Date) obj);
                bindings.setElementAt(new Integer(o_date), i);
            }
            else if (obj instanceof Time)
            {
                int o_time = DateTimeConvert.Time_to_o_time((Time) obj);
                bindings.setElementAt(new Integer(o_time), i);
            }
            else if (obj instanceof Timestamp)
            {
                long o_timestamp = DateTimeConvert.Timestamp_to_o_timestamp(
                                       (Timestamp) obj);
                bindings.setElementAt(new Long(o_timestamp), i);
            }
            else if (obj instanceof java.util.Date)
            {
                long o_timestamp = DateTimeConvert.util_Date_to_o_timestamp(
                                       (java.util.Date) obj);
                bindings.setElementAt(new Long(o_timestamp), i);
            }
        }
    }

    synchronized ClassHandle findClassHandle(Class clazz, String database, boolean shldDefineCls)
    {
        // Cached per (class name, database). A located class is checked against its Java class,
        // which may evolve or redefine it; only a handle that ends up non-null is cached.
        String classname = clazz.getName();
        ClassHandle clHandle = (ClassHandle) classHandles.get(new Pair(classname,database));
        if (clHandle == null)
        {
            try
            {
                clHandle = withDatabase(database).locateClass(classname);
                Pickler pkler = findPicklerForClassHandle(clHandle);
                clHandle = checkIfSchemaOK(clazz, pkler, database);
            }
            catch (VException vex)
            {
                // Errors other than SCH_CLASS_UNDEFINED propagate.
                if (vex.getErrno() != SCH_CLASS_UNDEFINED)
                {
                    throw vex;
                }
                //the superclass has to be defined first.
                Class superClz = clazz.getSuperclass();
                // Superclasses are handled first, recursing until Jod or Persistent; isRootClass
                // throws 9801 if the recursion reaches a class with no superclass.
                if (!isRootClass(superClz))
                {
                    findClassHandle(superClz, database, shldDefineCls);
                }
                Pickler pkler;
                // With shldDefineCls false an undefined class gives null, which
                // internalSelectWithCursor turns into SCH_CLASS_UNDEFINED.
                if (shldDefineCls)
                {
                    pkler = findPicklerForClass(clazz);
                    clHandle = pkler.defineClass(this, database);
                }
            }
            if (clHandle != null)
            {
                classHandles.put(new Pair(classname,database), clHandle);
            }
        }
        return clHandle;
    }

    Pickler findPicklerForClass(Class clazz)
    {
        String classname = clazz.getName();
        // Cached by class name; a miss generates one without a database, so no schema check runs.
        Pickler pkler = (Pickler) picklers.get(classname);
        if (pkler == null)
        {
            pkler = generatePickler(clazz, null);
        }
        return pkler;
    }

    Pickler findPicklerForClass(String classname)
    {
        Pickler pkler;
        // Resolves the name through classForName, so the session loader and "jfv." rules apply.
        Class clazz = classForName(classname);
        pkler = findPicklerForClass(clazz);
        return pkler;
    }

    /**
     * Returns pickler for class described by a class handle.
     * Class handle is used to find class name. A pickler for the class name then
     * returned either from the session picklers table or from a generated pickler.
     *
     * @param classHandle handle to class object
     * @return pickler for class
     */
    Pickler findPicklerForClassHandle(ClassHandle classHandle)
    {
        // Foreign classes get a LogicalPickler named from JfvClassMap.sch2java minus its first
        // four characters, or from Mapping.transformNameForJava when unmapped, cached here; other
        // classes are loaded and generatePickler caches them with the schema checked against the
        // class's database.
        String classname = classHandle.classname();
        Pickler pkler = (Pickler) picklers.get(classname);
        if (pkler == null)
        {
            if (isForeignClass(classHandle))
            {
                String viewClassName = (String)JfvClassMap.sch2java.get(classname);
                if (viewClassName == null)
                {
                    viewClassName = Mapping.transformNameForJava(classname);
                    pkler = new LogicalPickler(this,"jfv",viewClassName);
                }
                else
                {
                    pkler = new LogicalPickler(this,
                                               "jfv",viewClassName.substring(4));
                }
                pkler.pseudoConstruct(this);
                picklers.put(classname,pkler);
            }
            else
            {
                Class clazz = classForName(classname);
                String database = classHandle.database();
                pkler = generatePickler(clazz, database);
            }
        }
        return pkler;
    }

    Pickler findPicklerForJod(Jod jod)
    {
        // A Jod without a handle, such as a transient one, throws 9812. The pickler is looked up
        // by the Jod's runtime class name.
        Handle handle = jodToHandle(jod);
        if (handle == null)
        {
            throw new VException(9812);
        }
        Class clazz = jod.getClass();
        String classname = clazz.getName();
        Pickler pkler = (Pickler) picklers.get(classname);
        if (pkler == null)
        {
            pkler = generatePickler(clazz, jod._vj_database());
        }
        return pkler;
    }

    private ClassHandle findRootAssociationClass(String database)
    {
        // Per-database cache; an undefined class returns null without caching, so a later call
        // after defineRootAssociationClass locates it.
        ClassHandle clsHand = (ClassHandle) rootClassHandles.get(database);
        if (clsHand == null)
        {
            try
            {
                clsHand =
                    withDatabase(database).locateClass(rootClassname);
            }
            catch (VException vex)
            {
                if (vex.getErrno() == SCH_CLASS_UNDEFINED)
                {
                    return null;
                }
                throw vex;
            }
            if (clsHand != null)
            {
                rootClassHandles.put(database, clsHand);
            }
        }
        return clsHand;
    }

    public static VException fixInterfaceArrayError(VException ex,
    String class_name, String field_name, String base_field_type)
    {
        // Only 9801 errors from addNeighbors, whose arguments are the index and element, are
        // rewritten; others are rethrown. Field types use '/' separators, e.g. "a/b/C" becomes
        // "a.b.C" before comparison.
        if (ex.getErrno() != 9801)
        {
            throw ex;
        }
        Vector args = ex.getArgs();
        Integer index_Int = (Integer)args.elementAt(0);
        Object nonpersistent_object = args.elementAt(1);
        String object_type = nonpersistent_object.getClass().getName();
        base_field_type = replaceChar(base_field_type, '/', '.');
        String error = "The field " + class_name + "." + field_name +
                       " is of type " + base_field_type + "[], where " +
                       base_field_type + " is categorized as 'c' or 'p'." +
                       "  However, ";
        // An element of the declared base type means the class itself is not enhanced; any other
        // type means that element's class is the problem. The argument vector is replaced by the
        // single message.
        if (base_field_type.equals(object_type))
        {
            error += "this class has not been properly enhanced.";
        }
        else
        {
            error += "the element at index " + index_Int.intValue() +
                     " is of type " + object_type + ", which has not been" +
                     " properly enhanced, or which is categorized as 'n'," +
                     " 'a', or 'd'.";
        }
        args.setSize(1);
        args.setElementAt(error, 0);
        return ex;
    }

    public static VException fixInterfaceError(String class_name,
    String field_name, String field_type, Object nonpersistent_object)
    {
        // Builds a 9801 error for a single-valued field, with the same two messages as the array
        // case.
        Vector args = new Vector();
        String object_type = nonpersistent_object.getClass().getName();
        field_type = replaceChar(field_type, '/', '.');
        String error = "The field " + class_name + "." + field_name +
                       " is of type " + field_type + ", which is categorized" +
                       " as 'c' or 'p'." + "  However, ";
        if (field_type.equals(object_type))
        {
            error += "this class has not been properly enhanced.";
        }
        else
        {
            error += "the object assigned to this field is of type " +
                     object_type + ", which has not been properly enhanced," +
                     " or which is categorized as 'n', 'a', or 'd'.";
        }
        args.addElement(error);
        return new VException(9801, args);
    }

    //postcondition is that a pickler for class will be generated and returned
    private Pickler generatePickler(Class clazz, String database)
    {
        // Superclass picklers are generated first, each cached. Names with the "jfv." prefix get a
        // LogicalPickler; others instantiate a generated class named by appending "_Pickler_Vj",
        // e.g. a.B gives a.B_Pickler_Vj, and run the schema check when a database is given.
        Class superClz = clazz.getSuperclass();
        if (!isRootClass(superClz))
        {
            generatePickler(superClz, database);
        }
        Pickler pkler = null;
        String className = clazz.getName();
        if(className.startsWith("jfv."))
        {
            pkler = new LogicalPickler(this,
                                       "jfv",className.substring(4));
            pkler.pseudoConstruct(this);
        }
        else
        {
            String psklName = className + "_Pickler_Vj";
            pkler = (Pickler) newInstance(psklName);
            pkler.pseudoConstruct(this);
            if (database != null)
            {
                checkIfSchemaOK(clazz, pkler, database);
            }
        }
        picklers.put(className, pkler);
        return pkler;
    }

    Pickler generateJfvPickler(String className)
    {
        // Like generatePickler for generated classes, but the result is neither cached nor schema
        // checked; superclass picklers are built first and their results discarded.
        Class superClz;
        Pickler pkler;
        Class clazz = classForName(className);
        superClz = clazz.getSuperclass();
        if (!isRootClass(superClz))
        {
            generateJfvPickler(superClz.getName());
        }
        String psklName = className + "_Pickler_Vj";
        pkler = (Pickler) newInstance(psklName);
        pkler.pseudoConstruct(this);
        return pkler;
    }

    private Handle getHandleForRoot(ClassHandle rch, String rootName, String database)
    {
        // If several records share a name the first returned is used; none gives null.
        HandleEnumeration hv =
            rch.select(attrRootKey.eq(rootName));
        Handle[] handles = hv.asArray();
        if (handles.length > 0)
        {
            return handles[0];
        }
        return null;
    }

    //  Replacement for loidToObject() for external use.
    public synchronized Jod handleToJod(Handle handle)
    {
        // An empty handle gives null; otherwise the id is resolved through the cache.
        if (handle.isEmpty())
        {
            return null;
        }
        return loidToJod(handle.asLong());
    }

    // Warning: For Internal Use Only
    synchronized Jod handleToJod(Handle handle, String class_name)
    {
        // class_name lets loidToJod build the Jod without reading the class from the database.
        if (handle.isEmpty())
        {
            return null;
        }
        return loidToJod(handle.asLong(), class_name);
    }

    Object[] handlesToObjects(Handle[] handles)
    {
        // Order is kept; empty handles become null entries.
        int len = handles.length;
        Object[] objects = new Object[len];
        for (int i = 0; i < len; i++)
        {
            objects[i] = handleToJod(handles[i]);
        }
        return objects;
    }

    private boolean ifSchemaCompatible(
        String javaType,
        String auxInfoJavaStr)
    {
        // Identical descriptors match. Otherwise only a primitive and its java.lang wrapper, in
        // either order, or the listed arrays of them match, e.g. "I" with "Ljava/lang/Integer;" or
        // "[I" with "[Ljava/lang/Integer;"; "I" with "J" does not.
        if (javaType.equals(auxInfoJavaStr))
        {
            // identical types are compatible
        }
        else
        {
            // primitives and their java.lang wrappers are compatible
            if ((javaType.startsWith("Ljava/lang/")
                    || javaType.startsWith("[Ljava/lang/"))
                || (auxInfoJavaStr.startsWith("Ljava/lang/")
                        || auxInfoJavaStr.startsWith("[Ljava/lang/")))
            {
                if ((javaType.equals("Z")
                    && auxInfoJavaStr.equals("Ljava/lang/Boolean;"))
                    || (javaType.equals("Ljava/lang/Boolean;")
                        && auxInfoJavaStr.equals("Z"))
                    || (javaType.equals("B")
                        && auxInfoJavaStr.equals("Ljava/lang/Byte;"))
                    || (javaType.equals("Ljava/lang/Byte;")
                        && auxInfoJavaStr.equals("B"))
                    || (javaType.equals("C")
                        && auxInfoJavaStr.equals("Ljava/lang/Character;"))
                    || (javaType.equals("Ljava/lang/Character;")
                        && auxInfoJavaStr.equals("C"))
                    || (javaType.equals("D")
                        && auxInfoJavaStr.equals("Ljava/lang/Double;"))
                    || (javaType.equals("Ljava/lang/Double;")
                        && auxInfoJavaStr.equals("D"))
                    || (javaType.equals("F")
                        && auxInfoJavaStr.equals("Ljava/lang/Float;"))
                    || (javaType.equals("Ljava/lang/Float;")
                        && auxInfoJavaStr.equals("F"))
                    || (javaType.equals("I")
                        && auxInfoJavaStr.equals("Ljava/lang/Integer;"))
                    || (javaType.equals("Ljava/lang/Integer;")
                        && auxInfoJavaStr.equals("I"))
                    || (javaType.equals("J")
                        && auxInfoJavaStr.equals("Ljava/lang/Long;"))
                    || (javaType.equals("Ljava/lang/Long;")
                        && auxInfoJavaStr.equals("J"))
                    || (javaType.equals("S")
                        && auxInfoJavaStr.equals("Ljava/lang/Short;"))
                    || (javaType.equals("Ljava/lang/Short;")
                        && auxInfoJavaStr.equals("S"))
                    || (javaType.equals("[Z")
                        && auxInfoJavaStr.equals("[Ljava/lang/Boolean;"))
                    || (javaType.equals("[Ljava/lang/Boolean;")
                        && auxInfoJavaStr.equals("[Z"))
                    || (javaType.equals("[B")
                        && auxInfoJavaStr.equals("[Ljava/lang/Byte;"))
                    || (javaType.equals("[Ljava/lang/Byte;")
                        && auxInfoJavaStr.equals("[B"))
                    || (javaType.equals("[D")
                        && auxInfoJavaStr.equals("[Ljava/lang/Double;"))
                    || (javaType.equals("[Ljava/lang/Double;")
                        && auxInfoJavaStr.equals("[D"))
                    || (javaType.equals("[F")
                        && auxInfoJavaStr.equals("[Ljava/lang/Float;"))
                    || (javaType.equals("[Ljava/lang/Float;")
                        && auxInfoJavaStr.equals("[F"))
                    || (javaType.equals("[I")
                        && auxInfoJavaStr.equals("[Ljava/lang/Integer;"))
                    || (javaType.equals("[Ljava/lang/Integer;")
                        && auxInfoJavaStr.equals("[I"))
                    || (javaType.equals("[S")
                        && auxInfoJavaStr.equals("[Ljava/lang/Short;"))
                    || (javaType.equals("[Ljava/lang/Short;")
                        && auxInfoJavaStr.equals("[S"))
                        )
                {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    synchronized void init(Capability c)
    {
        String string;

        // options defaults to 0; bit 8 turns on optimistic locking.
        int options = Integer.parseInt(s_props.getProperty("options", "0"));
        is_opt_locking = (options & 8) != 0;

        String objshare =s_props.getProperty("useJFV","false");
        is_object_sharing = objshare.equals ("true");

        //GC Properties
        string = s_props.getProperty("javaCacheUsesWeakRefs", "true");
        // Weak references default to on and LRU to off; both decide the table and list kinds built
        // below.
        java_cache_uses_weak_refs = string.equals("true");

        string = s_props.getProperty("javaCacheUsesLRU", "false");
        java_cache_uses_LRU = string.equals("true");

        // read java-cache LRU settings
        if (java_cache_uses_LRU)
        {
            // Indexed class entries are read from 0 upward until the first missing index, e.g.
            // entries 0 and 1 without 2 give two settings. A size that is not a number throws
            // NumberFormatException.
            int i = 0;
            while (s_props.containsKey("javaCacheLRUClass." + i))
            {
                String clazzName = (String)s_props.getProperty("javaCacheLRUClass." + i,"");
                Integer size = new Integer(s_props.getProperty("javaCacheLRUSize." + i,"250"));
                java_cache_LRU_class_settings.put(clazzName, size);
                i++;
            }
        }

        // remove dangling elements from collections properties
        String prop = s_props.getProperty("removeDanglingCollectionElements","false");
        automatic_remove_dangling_collection_elements = prop.equals("true");

        prop = s_props.getProperty("removeDanglingCollectionElementsMakesCollectionDirty","true");
        automatic_dirty_when_remove_dangling_collection_elements = prop.equals("true");

        string = s_props.getProperty("ignoreArrayExceptions", "false");
        ignore_array_exceptions = string.equals("true");

        // Created after the cache properties are read, since initJodTable and initReadList branch
        // on them.
        initJodTable();
        initNewList();
        initReadAndWriteLists();

        picklers = new Hashtable();
        classHandles = new Hashtable();
        rootClassHandles = new HashMap();

        // Accessors built once and reused by root and class lookups.
        attrRootKey = newAttrString(keyName);
        attrRootValue = newAttrHandle(valueName);
        attrStringName = newAttrString("name");
        attrSupclses = newAttrHandleArray("supclses");

        // Define the base classes unless disabled by the options.
        if ((options & 0x100) == 0)
        {
            // Base classes are defined unless bit 0x100 is set; bit 0x1000000 moves that work into
            // a helper session on a new thread.
            if ((options & 0x1000000) != 0)
            { // The init-in-thread option is set
                initInThread(c);
            }
            else
            {
                defineBaseClasses();
            }
        }

        //by default database is the database of the session.
        defaultDatabase = database();
        sessionClassLoader = null;
    }

    final void initInThread(Capability c)
    {
        // Build db and cap objects we can use in the new thread creation
        final String dbName = (String)s_props.getProperty("database");
        // The helper session uses the session name plus "tmp" and the same database, capability
        // and credentials. Its options value 8388608 has neither bit 0x100 nor bit 0x1000000 set,
        // so its own init defines the base classes directly instead of starting another thread.
        final String sessionName =
            (String)s_props.getProperty("sessionName", "")
            + "tmp";
        final String userName = (String)s_props.getProperty("userName");
        final String userPassword =
             (String)s_props.getProperty("userPassword", "");
        final Capability cap = c;
        final Properties prop = new Properties();
        prop.put("database", dbName);
        prop.put("sessionName", sessionName);
        prop.put("options", "8388608");

        if (userName != null)
        {
            prop.put("userName", userName);
            prop.put("userPassword", userPassword);
        }

        Thread thread = new Thread()
        {
            public void run()
            {
                try
                {
                    TransSession tmpSession = null;
                    if (cap == null)
                    {
                        tmpSession = new TransSession(prop);
                    }
                    else
                    {
                        tmpSession = new TransSession(prop, cap);
                    }
                    tmpSession.endSession();
                }
                catch (RuntimeException e)
                {
                    // A RuntimeException from the helper is stored and rethrown in the calling
                    // thread after join.
                    initInThreadException = e;
                }
            }
        };

        thread.start();

        try
        {
            thread.join();
        }
        catch (InterruptedException e)
        {
            // An interrupt while waiting becomes a RuntimeException.
            throw new RuntimeException(e.toString());
        }
        if (initInThreadException != null)
        {
            throw initInThreadException;
        }
    }

    final void initJodTable()
    {
        // Weak or strong storage first, then the optional LRU wrapper around it.
        jodTable = (java_cache_uses_weak_refs)
            ? (JodTable)new JodTableWeak()
            : (JodTable)new JodTableStrong();
        jodTable = (java_cache_uses_LRU)
            ? (JodTable)new JodTableWithLRU(jodTable, java_cache_LRU_class_settings)
            : (JodTable) jodTable;
    }

    final void initReadAndWriteLists()
    {
        initReadList();
        initWriteList();
    }

    final void initReadList()
    {
        // readList may be weak; writeList and newList are always strong.
        readList = (java_cache_uses_weak_refs)
            ? (JodList)new JodListWeak(READ_LIST)
            : (JodList)new JodListStrong(READ_LIST);
    }

    final void initWriteList()
    {
        writeList = new JodListStrong(WRITE_LIST);
    }

    final void initNewList()
    {
        newList = new JodListStrong(0);
    }

    //objectMode is true when the session is ended.
    void internalCommit(boolean objectMode)
    {
        // objectMode true ends the base session instead of committing. retain_in_cache false:
        // readList objects are deactivated before pickling and reset afterwards. On failure
        // readList is reactivated and the error rethrown before any list is reset.
        boolean make_vector = false;
        boolean retain_in_cache = false;
        doClosure(writeList);
        deactivate(readList);
        pickleAllDirty(writeList, make_vector, retain_in_cache);
        try
        {
            if (!objectMode)
            {
                super.commit();
            }
            else
            {
                super.endSession();
            }
        }
        catch (VException exception)
        {
            reactivate(readList);
            throw exception;
        }

        setFlagsForCommit(readList, retain_in_cache, READ_LIST | WRITE_LIST);
        SCOTable.clean(this);
        initReadAndWriteLists();
        initNewList();
        //Clean up schema evolution information here.
        classHandles = new Hashtable();
        // Class caches are cleared after each commit so the next transaction locates classes
        // again.
        rootClassHandles = new HashMap();
    }

    private VEnumeration internalSelect(Class clazz, Predicate p, String database, int options, int levels, int classLockMode, int instLockMode)
    {

        // Only classes assignable to Jod or Persistent are accepted; others throw 9801 with the
        // class name. Pending changes are flushed before the query so it sees them, and cleaned up
        // after.
        if (!isPersistentClass(clazz))
        {
            throw new VException(9801, clazz.getName());
        }
        Object list_object;
        list_object = internalSelectPreFlush(clazz, null, options);

        Handle[] handles = pathSelect(clazz.getName(), database, levels, options, classLockMode, instLockMode, p);

        internalSelectPostFlush(list_object);
        boolean fetch = (options & 0x80) != 0;

        // GVEnumeration is specialized VEnumeration that builds handles as
        // jdo objects lazily with VEnumeration.
        return new GVEnumeration(handles, fetch, this, database);
    }

    private VEnumeration internalSelectWithCursor(Class clazz, Predicate p, String database, int options, int classLockMode, int instLockMode, int batchSize)
    {
        if (!isPersistentClass(clazz))
        {
            throw new VException(9801, clazz.getName());
        }
        Object list_object = internalSelectPreFlush(clazz, null, options);
        // Located without defining; an undefined class throws SCH_CLASS_UNDEFINED.
        ClassHandle classHandle = findClassHandle(clazz, database, false);
        if (classHandle == null)
        {
            throw new VException(SCH_CLASS_UNDEFINED);
        }
        HandleEnumeration he =
            classHandle
                .withSelectOptions(options)
                .withThisClassLockmode(classLockMode)
                .withInstanceLockmode(instLockMode)
                .cursorSelect(p, batchSize);
        internalSelectPostFlush(list_object);
        boolean fetch = (options & 0x80) != 0;
        // GVEnumeration is specialized VEnumeration that builds handles as
        // jdo objects lazily with VEnumeration.
        return new GVEnumeration(he, batchSize, fetch, this, database);
    }

    protected Object internalSelectPreFlush(Class clazz, String className, int options)
    {
        // Option bits: 0x20 skips flushing and returns null; 0x40 flushes the whole writeList and
        // returns it. Otherwise only write-list objects matching the queried class are flushed:
        // without 0x10 the exact class, with 0x10 the class and its subclasses. E.g. selecting
        // Animal with a dirty Dog subclass instance flushes it only when 0x10 is set.
        if ((options & 0x20) != 0)
        {
            return null;
        }
        else
        {
            if ((options & 0x40) != 0)
            {
                boolean make_vector = false;
                boolean retain_in_cache = true;
                doClosure(writeList);
                pickleAllDirty(writeList, make_vector, retain_in_cache);
                return writeList;
            }
            else
            {
                boolean flush_target_class_only = false;
                boolean flush_deep = false;
                JodList flush_list = new JodListStrong(FLUSH_LIST);

                if ((options & 0x10) == 0)
                {
                    flush_target_class_only = true;
                    if (className == null)
                    {
                        className = clazz.getName();
                    }
                    clazz = classForName(className);
                }
                else
                {
                    flush_deep = true;
                    if (clazz == null)
                    {
                        clazz = classForName(className);
                    }
                }

                Jod jod;
                JodListEnumeration e = writeList.elements();
                for (; (jod = e.nextJod()) != null;)
                {
                    if (jod._vj_no(DELETED))
                    {
                        if ((flush_deep && clazz.isInstance(jod))
                            || (flush_target_class_only
                                && jod.getClass().getName().equals(className)))
                        {
                            flush_list.add(jod);
                        }
                    }
                }
                if (flush_list != null)
                {
                    // doClosure may add objects of other classes; this pass removes those not
                    // matching the same criterion, so only matching objects are pickled.
                    doClosure(flush_list);
                    boolean make_vector = false;
                    boolean retain_in_cache = true;
                    Jod jod1;
                    JodListEnumeration enumeration = flush_list.elements();
                    for (; (jod1 = enumeration.nextJod()) != null;)
                    {
                        if (!clazz.isInstance(jod1))
                        {
                            enumeration.removeJod();
                        }
                        else
                        {
                            if ((flush_target_class_only
                                && !jod1.getClass().getName().equals(className)))
                            {
                                enumeration.removeJod();
                            }
                        }
                    }
                    pickleAllDirty(flush_list, make_vector, retain_in_cache);
                    return flush_list;
                }
                return flush_list;
            }
        }
    }

    protected void internalSelectPostFlush(Object list_object)
    {
        // null means nothing was flushed. Each flushed object loses FLUSH_LIST, a new one becomes
        // PERSIST and is recorded in newList so rollback can unwind it, and all are marked clean
        // and leave writeList; with option 0x40 that is every write-list entry.
        if (list_object == null)
        {
            return;
        }
        JodList list = (JodList) list_object;
        Jod jod;
        JodListEnumeration e = list.elements();
        while ((jod = (Jod) e.nextJod()) != null)
        {
            jod._vj_putNo(FLUSH_LIST);
            if (jod._vj_yes(BECOME))
            {
                addToNewList(jod);
                jod._vj_putNo(BECOME);
                jod._vj_putYes(PERSIST);
            }
            jod._vj_clean();
        }
        removeFromWriteList(list, false);
    }

    /**
     * Returns true if class described by handle should not have a pickler
     * generated for it in Java. This is used to determine if a class is system
     * defined or foreign. If the class name is PObject or Object then it is
     * foreign, otherwise if it has a single immediate super class then the
     * super class is checked recursively. All other cases are not.
     *
     * @param ch class handle
     * @return true if class is foreign
     */
    private boolean isForeignClass(ClassHandle ch)
    {
         // Walks single-superclass chains: a class reaching one named "PObject" or "Object" is
         // foreign; a class with no superclass or more than one at any step is not.
         if ( ch.get(attrStringName).equals("PObject") || ch.get(attrStringName).equals("Object")   )
         {
             return true;
         }
         ClassHandle[] sups = ch.superclasses(ch.database());
         if (sups == null || sups.length != 1)
         {
             return false;
         }
         return isForeignClass(sups[0]);
    }

    /**
     * Returns true if class corresponds to
     * Jod or Persistent. These are system root classes that all Pobject classes
     * have as a super.
     *
     * @param clazz the class
     * @return true if root class otherwise false
     */
    private boolean isRootClass(Class clazz)
    {
        // null throws 9801, which stops superclass recursion when the chain ends without reaching
        // Jod or Persistent.
        if (clazz == null)
        {
            throw new VException(9801);
        }
        String name = clazz.getName();
        return name.equals(jodClass) || name.equals(persistentClass);
    }

    private boolean isPersistentClass(Class clazz)
    {
        return Jod.class.isAssignableFrom(clazz)
            || Persistent.class.isAssignableFrom(clazz);
    }

    static ObjectIdentitySet jodListToSet(JodList list)
    {
        Jod jod;
        JodListEnumeration e;
        ObjectIdentitySet set = new ObjectIdentitySet();
        e = list.elements();
        while ((jod = e.nextJod()) != null)
        {
            set.add(jod);
        }
        return set;
    }

    public static Handle jodToHandle(Jod jod)
    {
        // For a zapped Jod, a real handle is rebuilt from the stored session and id and kept on
        // the Jod, so the rebuild happens once; the session comes from the MLoidHandle, so this
        // static method needs none of its own.
        if (jod._vj_yes(ZAPPED_COD))
        {
            MLoidHandle loid_handle = (MLoidHandle) jod._vj_getHandle();
            TransSession session = loid_handle.session;
            long loid = loid_handle.loid;
            jod._vj_setHandle(session.returnHandleFromLong(loid));
            jod._vj_putNo(ZAPPED_COD);
        }
        Handle handle = jod._vj_getHandle();
        return handle;
    }

    public Handle loidToHandle(long oid)
    {
        // Id 0 gives null.
        return (oid == 0) ? null : returnHandleFromLong(oid);
    }

    public Handle[] loidsToHandles(long[] loids)
    {
        // A null array gives null; a zero id gives a null entry.
        if (loids == null)
        {
            return null;
        }
        int len = loids.length;
        Handle[] handles = new Handle[len];
        for (int i = 0; i < loids.length; i++)
        {
            handles[i] = loidToHandle(loids[i]);
        }
        return handles;
    }

    public synchronized Jod loidToJod(long loid)
    {
        // Cache hit: only vResolve runs. Miss: a handle is built, an empty one gives null, and the
        // class read from the database picks the pickler that creates the Jod; ids and class
        // handle are set and it is cached before vResolve.
        Long loidAsLong = new Long(loid);
        Jod jod = (Jod) jodTable.get(loidAsLong);
        if (jod == null)
        {
            Handle handle = loidToHandle(loid);
            if (handle == null || handle.isEmpty())
            {
                return null; // empty loid
            }
            ClassHandle classHandle = handle.classObjectOf();
            Pickler pkler = findPicklerForClassHandle(classHandle);
            jod = pkler.newInstance(handle);
            jod.vMaterialize();
            jod._vj_setOid(loid);
            jod._vj_setOidAsLong(loidAsLong);
            jod._vj_classHandle = new MLoidHandle(classHandle);

            jodTable.put(loidAsLong, jod);
        }
        if (jod != null)
        {
            jod.vResolve();
        }
        return jod;
    }

    /**
     * Resolves a loid to a Jod of the given class, ensuring a Jod exists in memory.
     * If the object no longer exists in the database the Jod is marked as
     * hollow deleted.
     */
    public synchronized Jod loidToJod(long loid, String class_name)
    {
        // Id 0 gives null. On a miss the caller's class name picks the pickler, so the Jod is
        // created even when the object is gone from the database.
        if (loid == 0)
        {
            return null; // empty loid
        }
        Long loidAsLong = new Long(loid);
        Jod jod = (Jod) jodTable.get(loidAsLong);
        if (jod != null)
        {
            jod.vResolve();
            return jod;
        }
        Handle handle = returnHandleFromLong(loid);
        Pickler pkler = findPicklerForClass(class_name);
        jod = pkler.newInstance(handle);
        try
        {
            ClassHandle classHandle = handle.classObjectOf();
            jod._vj_classHandle = new MLoidHandle(classHandle);
        }
        catch (VException vex)
        {
            // The class is located by name instead; OB_NO_SUCH_OBJECT marks the Jod hollow deleted
            // and any other error is rethrown.
            ClassHandle classHandle = jod._vj_session().locateClass(class_name);
            jod._vj_classHandle = new MLoidHandle(classHandle);
            if (vex.getErrno() != OB_NO_SUCH_OBJECT)
            {
                throw vex;
            }
            else
            {
                jod._vj_isHollowDeleted = true;
                // A CapableWithHash gets the low 32 bits of the id as hash code, e.g.
                // 281483566645251 (1.2.3) gives 3.
                if (jod instanceof CapableWithHash)
                {
                    ((CapableWithHash) jod)._vj_set_hashcode((int) loid);
                }
            }
        }

        jod.vMaterialize();
        jod._vj_setOid(loid);
        jod._vj_setOidAsLong(loidAsLong);

        jodTable.put(loidAsLong, jod);
        jod.vResolve();
        return jod;
    }

    void makePersistent(Jod jod, String database)
    {
        // Already persistent or new objects are left unchanged. An object whose id was set by
        // setOid throws 9820. Names with the "jfv." prefix map to their schema class through
        // JfvClassMap.java2sch without being defined; others are found or defined by
        // findClassHandle.
        if (jod._vj_allNo(PERSIST | BECOME))
        {

            if (jod._vj_getOid() != 0)
            {
                //an oid has already been assigned to the object
                throw new VException(9820);
            }
            Class clazz = jod.getClass();
            String className = clazz.getName();
            ClassHandle classHandle;
            if (className.startsWith("jfv."))
            {
                 className = (String)JfvClassMap.java2sch.get(className);
                 classHandle = withDatabase(database).locateClass(className);
            }
            else
            {
                classHandle = findClassHandle(clazz, database, true);
            }
            // The database object is created now; the Jod is flagged BECOME, loaded and dirty so
            // the next commit pickles it, joins both lists and the table, and is activated.
            Handle handle = classHandle.makeObject();
            long loid = handle.asLong();
            jod._vj_setHandle(handle);
            jod._vj_putYes(BECOME);
            jod._vj_isUptodate = true; // everything is set to null
            jod._vj_isDirty = true;
            jod._vj_setOid(loid);
            jod._vj_setOidAsLong(new Long(loid));
            jod._vj_classHandle = new MLoidHandle (classHandle);
            addToReadAndWriteLists(jod);
            jodTable.put(jod._vj_getOidAsLong(), jod);
            jod.activate();
        }
    }

    public void setPersistentState(Object obj, String dbName, int state)
    {
        // Binds a transient Jod whose id was set by setOid to that id in the given state; a
        // persistent one throws 9816 and an id of 0 throws 9819.
        Jod jod = objectToJod(obj);
        if (jod._vj_someYes(PERSIST | BECOME))
        {
            throw new VException(9816); // jod has already been materialized.
        }
        if (jod._vj_allNo(PERSIST | BECOME))
        {
            Handle handle;
            Class clazz = jod.getClass();
            String className = clazz.getName();
            ClassHandle classHandle = null;
            long loid = jod._vj_getOid();
            if (loid == 0)
            {
                throw new VException(9819);
            }
            if (jod._vj_getOidAsLong() == null)
            {
                jod._vj_setOidAsLong(new Long(loid));
            }
            jod._vj_clearedFromCache = false;
            switch (state)
            {
                // State 0: existing object, locked with the session's default lock mode, loaded
                // and clean; only readList holds it.
                case 0 :
                    // assign the handle and lock it with the default lock mode
                    handle = newHandle (loid);
                    int lockMode = defaultLockMode();
                    handle.upgradeLockTo(lockMode, 2);
                    jod._vj_setHandle(handle);
                    jod._vj_putYes(PERSIST);
                    jod._vj_isUptodate = true;
                    jod._vj_isDirty = false;
                    // assign to the list that needs to be updated on rollback or abort
                    addToReadList(jod);
                    jodTable.put(jod._vj_getOidAsLong(), jod);
                    jod.activate();
                    break;
                // State 1: existing object marked modified, loaded and dirty, in both lists so the
                // next commit writes it.
                case 1 :
                    // assign the handle
                    handle = newHandle(loid);
                    handle.markModified();
                    jod._vj_setHandle(handle);
                    jod._vj_putYes(PERSIST);
                    jod._vj_isUptodate = true;
                    jod._vj_isDirty = true;
                    // assign to the list that needs to be updated on rollback or abort
                    addToReadAndWriteLists(jod);
                    jodTable.put(jod._vj_getOidAsLong(), jod);
                    jod.activate();
                    break;
                case 2 :
                    // the object must not exist yet
                    handle = newHandle(loid);
                    // State 2: a new object with this id. If locateObject succeeds, the 9822
                    // thrown inside the try has a different number, so the catch rethrows it; only
                    // OB_NO_SUCH_OBJECT goes on to create the object as BECOME.
                    try
                    {
                        handle.locateObject(0);
                        throw new VException(9822);
                    }
                    catch (VException vex)
                    {
                        if (vex.getErrno() != OB_NO_SUCH_OBJECT)
                        {
                            throw vex;
                        }
                        if(className.startsWith("jfv."))
                        {
                            className = (String)JfvClassMap.java2sch.get(className);
                            classHandle = withDatabase(dbName).locateClass(className);
                        }
                        else
                        {
                            classHandle = findClassHandle(clazz, dbName, true);
                        }
                        handle = classHandle.makeObject(loid);
                        jod._vj_setHandle(handle);

                        jod._vj_putYes(BECOME);
                        jod._vj_isUptodate = true;
                        jod._vj_isDirty = true;

                        // assigned to the list that needs to be updated on rollback or abort
                        addToReadAndWriteLists(jod);

                        jodTable.put(jod._vj_getOidAsLong(), jod);
                        jod._vj_classHandle = new MLoidHandle(classHandle);

                        jod.activate();                       
                        break;
                    }
                case 3 :
                    // assign the handle  
                    handle = newHandle(loid);                    
                    jod._vj_setHandle(handle);

                    jod._vj_putYes(PERSIST);
                    jod._vj_isUptodate = false;
                    jod._vj_isDirty = false;

                    jodTable.put(jod._vj_getOidAsLong(), jod);                    
                    break;
                default :
                    throw new IllegalArgumentException();

            }
            // States 0, 1 and 3 leave the class handle unset; it is found here by the same rules
            // as in state 2.
            if (jod._vj_classHandle == null) {
                if(className.startsWith("jfv.")) {
                    className = (String)JfvClassMap.java2sch.get(className);
                    classHandle = withDatabase(dbName).locateClass(className);
                }
                else {
                    classHandle = findClassHandle( clazz, dbName, true);
                }
                jod._vj_classHandle = new MLoidHandle ( classHandle);
            }
        }
    }

    public void setPersistentState(Object obj, String dbName, int state, int lockState)
    {
        // Same as the three-argument form except that state 0 locks with lockState instead of the
        // default lock mode.
        Jod jod = objectToJod(obj);
        if (jod._vj_someYes(PERSIST | BECOME))
        {
            throw new VException(9816);// jod has already been materialized.
        }
        if (jod._vj_allNo(PERSIST | BECOME))
        {
            Handle handle;
            Class clazz = jod.getClass();
            String className = clazz.getName();
            ClassHandle classHandle = null;
            long loid = jod._vj_getOid();
            if (loid == 0)
            {
                throw new VException(9819);
            }
            if (jod._vj_getOidAsLong() == null)
            {
                jod._vj_setOidAsLong(new Long(loid));
            }
            jod._vj_clearedFromCache = false;
            switch (state)
            {
                case 0 :
                    // assign the handle
                    handle = newHandle(loid);
                    handle.upgradeLockTo(lockState, 2);
                    jod._vj_setHandle(handle);
                    jod._vj_putYes(PERSIST);
                    jod._vj_isUptodate = true;
                    jod._vj_isDirty = false;
                    // assign to the list that needs to be updated on rollback or abort
                    addToReadList(jod);
                    jodTable.put(jod._vj_getOidAsLong(), jod);
                    jod.activate();
                    break;
                case 1 :
                    // assign the handle
                    handle = newHandle(loid);
                    handle.markModified();
                    jod._vj_setHandle(handle);
                    jod._vj_putYes(PERSIST);
                    jod._vj_isUptodate = true;
                    jod._vj_isDirty = true;
                    // assign to the list that needs to be updated on rollback or abort
                    addToReadAndWriteLists(jod);
                    jodTable.put(jod._vj_getOidAsLong(), jod);
                    jod.activate();
                    break;
                case 2 :
                    // the object must not exist yet
                    handle = newHandle(loid);
                    try
                    {
                        handle.locateObject(0);
                        throw new VException(9822);
                    }
                    catch (VException vex)
                    {
                        if (vex.getErrno() != OB_NO_SUCH_OBJECT)
                        {
                            throw vex;
                        }
                        if(className.startsWith("jfv.")) {
                            className = (String)JfvClassMap.java2sch.get(className);
                            classHandle = withDatabase(dbName).locateClass(className);
                        }
                        else {
                            classHandle = findClassHandle( clazz, dbName, true);
                        }
                        handle = classHandle.makeObject(loid);
                        jod._vj_setHandle(handle);

                        jod._vj_putYes(BECOME);
                        jod._vj_isUptodate = true;
                        jod._vj_isDirty = true;

                        // assigned to the list that needs to be updated on rollback or abort
                        addToReadAndWriteLists(jod);

                        jodTable.put  (jod._vj_getOidAsLong(), jod);
                        jod._vj_classHandle = new MLoidHandle (classHandle);

                        jod.activate();
                        break;
                    }
                case 3 :
                    // assign the handle  
                    handle = newHandle(loid);                    
                    jod._vj_setHandle(handle);

                    jod._vj_putYes(PERSIST);
                    jod._vj_isUptodate = false;
                    jod._vj_isDirty = false;

                    jodTable.put(jod._vj_getOidAsLong(), jod);                    
                    break;
                default :
                    throw new IllegalArgumentException();

            }
            if (jod._vj_classHandle == null) {            
                if(className.startsWith("jfv.")) {
                    className = (String)JfvClassMap.java2sch.get(className);
                    classHandle = withDatabase(dbName).locateClass(className);
                }
                else {
                    classHandle = findClassHandle( clazz, dbName, true);
                }
                jod._vj_classHandle = new MLoidHandle ( classHandle);
                
            }
        }
    }

    /**
     * States 0, 2 and 3 read writeList, 1 readList, 4 and 5 the table; the state is passed on to
     * the iterator. Other values throw 9826.
     */
    public Enumeration getCachedObjects(int state)
    {
        Enumeration objectEnum = null;
        switch (state)
        {
            case 0 :
                objectEnum = writeList.iterator(state);
                break;
            case 1 :
                objectEnum = readList.iterator(state);
                break;
            case 2 :
                objectEnum = writeList.iterator(state);
                break;
            case 3 :
                objectEnum = writeList.iterator(state);
                break;
            case 4 :
                objectEnum = jodTable.iterator(state);
                break;
            case 5 :
                objectEnum = jodTable.iterator(state);
                break;
            default :
                throw new VException(9826);
        }

        return objectEnum;
    }

    public int getCachedObjectsCount(int state)
    {
        // Counts by walking the same enumeration getCachedObjects would return; a
        // NoSuchElementException ends the count with what was counted so far.
        int object_count = 0;
        Object enum_object = null;
        Enumeration enumeration = null;
        switch (state)
        {
            case 0 :
                enumeration = writeList.iterator(state);
                break;
            case 1 :
                enumeration = readList.iterator(state);
                break;
            case 2 :
                enumeration = writeList.iterator(state);
                break;
            case 3 :
                enumeration = writeList.iterator(state);
                break;
            case 4 :
                enumeration = jodTable.iterator(state);
                break;
            case 5 :
                enumeration = jodTable.iterator(state);
                break;
            default :
                throw new VException(9826);
        }

        try
        {
            while (enumeration.hasMoreElements())
            {
                enum_object = enumeration.nextElement();
                object_count++;
            }
        }
        catch (NoSuchElementException ex)
        {
            // Just break from this
        }
        return object_count;
    }

    static void markCodZapped(Jod jod)
    {
        // No-op on an already zapped Jod, so the original handle is wrapped once; the MLoidHandle
        // keeps it with the Jod's id for jodToHandle.
        if (jod._vj_no(ZAPPED_COD))
        {
            long loid = jod._vj_getOid();
            jod._vj_setHandle(new MLoidHandle(jod._vj_getHandle(), loid));
            jod._vj_putYes(ZAPPED_COD);
        }
    }

    static void markCodZapped(Jod jod, long loid)
    {
        // Same as above, with the id given by the caller instead of read from the Jod.
        if (jod._vj_no(ZAPPED_COD))
        {
            jod._vj_setHandle(new MLoidHandle(jod._vj_getHandle(), loid));
            jod._vj_putYes(ZAPPED_COD);
        }
    }

    private Object newInstance(Class clazz)
    {
        // Reflection failures become VExceptions chaining the cause.
        try
        {
            return clazz.newInstance();
        }
        catch (IllegalAccessException ex)
        {
            throw new VException(ex.toString()).chainException(ex);
        }
        catch (InstantiationException ex)
        {
            throw new VException(ex.toString()).chainException(ex);
        }
    }

    private Object newInstance(String className)
    {
        Class clazz = classForName(className);
        return newInstance(clazz);
    }

    public static Jod objectToJod(Object obj)
    {
        // A null argument passes the cast and is returned as null; a non-Jod throws 9801 with its
        // class name.
        try
        {
            return (Jod) obj;
        }
        catch (java.lang.ClassCastException e)
        {
            String class_name = obj.getClass().getName();
            throw new VException(9801, class_name).chainException(e);
        }
    }

    public static Jod objectToPersistentJod(Object obj)
    {
        Jod jod = objectToJod(obj);
        checkIfJodIsPersistent(jod);
        return jod;
    }

    Handle[] objectsToHandles(Object[] objects)
    {
        // Each object must be persistent or new; handles keep array order.
        int len = objects.length;
        Handle[] handles = new Handle[len];
        for (int i = 0; i < len; i++)
        {
            handles[i] = objectToHandle(objects[i]);
        }
        return handles;
    }

    HandleVector objectsToHandleVector(Object[] objects)
    {
        Handle[] handles = objectsToHandles(objects);
        return newHandleVector(handles);
    }

    static JodList objectsToJodList(Object[] objects)
    {
        // Nulls are skipped and transient objects rejected with 9811; the list carries VSTR_LIST.
        int len = objects.length;
        JodList list = new JodListStrong(VSTR_LIST);

        for (int i = 0; i < len; i++)
        {
            Object obj = objects[i];
            if (obj == null)
            {
                continue;
            }
            Jod jod = objectToPersistentJod(obj);
            list.add(jod);
        }
        return list;
    }

    static ObjectIdentitySet objectsToSet(Object[] objects)
    {
        // null or empty gives an empty set; otherwise the set is sized to the array length.
        ObjectIdentitySet set = new ObjectIdentitySet();
        if (objects != null && objects.length > 0)
        {
            set = new ObjectIdentitySet(objects.length);
            set.add(objects);
        }
        return set;
    }

    private Handle pickle(Jod jod, boolean retain_in_cache)
    {
        // A deleted handle is released and yields null, which pickleAllDirty leaves out of its
        // vector. Otherwise object space is obtained for the class, fields are pickled between
        // preWrite and postWrite, and the handle is unpinned.
        Pickler pkler = findPicklerForJod(jod);
        Handle handle = jodToHandle(jod);
        boolean deactivate = !retain_in_cache;
        if (handle.isDeleted())
        {
            handle.releaseObject();
            return null;
        }
        _getobjectspace(handle, newHandle(jod._vj_classHandle.asLong()));
        jod.preWrite(deactivate);
        pkler.pickle(jod, handle);
        jod.postWrite(deactivate);
        handle.unpinObject();
        return handle;
    }

    private Handle pickleForTimestamp(Jod jod)
    {
        // Same pickling without the delete test or the preWrite and postWrite hooks, used only for
        // timestamp checks.
        Pickler pkler = findPicklerForJod(jod);
        Handle handle = jodToHandle(jod);
        _getobjectspace(handle, newHandle(jod._vj_classHandle.asLong()));
        pkler.pickle(jod, handle);
        handle.unpinObject();
        return handle;
    }

    private HandleVector pickleAllDirty(JodList list, boolean make_vector, boolean retain_in_cache)
    {
        // Only dirty, undeleted objects are pickled. The vector is null unless make_vector is set.
        // With optimistic locking each written object that is not new gets its timestamp
        // incremented.
        Handle handle;
        Jod jod;
        HandleVector vector = make_vector ? newHandleVector() : null;
        JodListEnumeration e = list.elements();
        while ((jod = e.nextJod()) != null)
        {
            if (jod._vj_isDirty && jod._vj_no(DELETED))
            {
                handle = pickle(jod, retain_in_cache);
                if (make_vector && handle != null)
                {
                    vector.addHandle(handle);
                }
                // new objects keep their initial timestamp
                if (is_opt_locking && jod._vj_no(BECOME))
                {
                    jod._vj_inc_timestamp();
                }
            }
        }
        return vector;
    }

    private void pickleForTimestampCheck(JodList list)
    {
        // Every undeleted object, dirty or not, is pickled.
        boolean retain_in_cache = true;
        Jod jod;
        JodListEnumeration e = list.elements();
        while ((jod = e.nextJod()) != null)
        {
            if (jod._vj_no(DELETED))
            {
                pickleForTimestamp(jod);
            }
        }
    }

    /**
     * Reloads each object after a failed commit: DISABLE_DIRTYING is set only around postRead,
     * then the object is activated.
     */
    private void reactivate(JodList list)
    {
        Jod jod;
        JodListEnumeration e = list.elements();
        while ((jod = e.nextJod()) != null)
        {
            jod.preRead(true);
            jod._vj_putYes(DISABLE_DIRTYING);
            jod.postRead(true);
            jod._vj_putNo(DISABLE_DIRTYING);
            jod.activate();
        }
    }

    private void refresh(Jod jod)
    {
        // A loaded object is unpickled from its handle and marked clean with dirtying disabled
        // during postRead; a hollow one is brought up to date by _vj_update.
        if (jod._vj_isUptodate)
        {
            Pickler pkler = findPicklerForJod(jod);
            Handle handle = jodToHandle(jod);
            jod.preRead(false);
            jod._vj_unpickle(pkler, handle);
            jod._vj_isDirty = false;
            jod._vj_putYes(DISABLE_DIRTYING);
            jod.postRead(false);
            jod._vj_putNo(DISABLE_DIRTYING);
        }
        else
        {
            jod._vj_update();
        }
    }

    private void releaseObjectsExcept(ObjectIdentitySet set)
    {
        JodListEnumeration e = readList.elements();
        Jod jod;
        while ((jod = e.nextJod()) != null)
        {
            if (set.contains(jod))
            {
                continue;
            }
            if (jod._vj_no(ZAPPED_COD))
            {
                jod._vj_getHandle().releaseObject();
            }
            jod._vj_invalidate();
        }
        removeFromReadAndWriteLists(set, true);
    }

    private void removeFromList(JodList list, ObjectIdentitySet set, boolean remove_complement)
    {
        // Removes the set's members, or with remove_complement its non-members, and clears the
        // list's flag on each removed Jod. E.g. list [a, b] and set {a}: false removes a, true
        // removes b.
        int flag = list.flag;
        Jod jod;
        JodListEnumeration e = list.elements();
        if (remove_complement)
        {
            while ((jod = e.nextJod()) != null)
            {
                if (!set.contains(jod))
                {
                    e.removeJod();
                    jod._vj_putNo(flag);
                }
            }
        }
        else
        {
            while ((jod = e.nextJod()) != null)
            {
                if (set.contains(jod))
                {
                    e.removeJod();
                    jod._vj_putNo(flag);
                }
            }
        }
    }

    private void resetJodsFlag(JodList list, int flag)
    {
        JodListEnumeration e = list.elements();
        Jod jod;
        while ((jod = e.nextJod()) != null)
        {
            jod._vj_putNo(flag);
        }
    }

    private void removeFromList(JodList list, Object[] objects, boolean remove_complement)
    {
        ObjectIdentitySet set = objectsToSet(objects);
        removeFromList(list, set, remove_complement);
    }

    /**
     * Compares by reference and removes every occurrence.
     */
    private void removeFromList(JodList list, Jod jod)
    {
        int flag = list.flag;
        JodListEnumeration e = list.elements();
        for (Jod list_jod; (list_jod = e.nextJod()) != null;)
        {
            if (jod == list_jod)
            {
                e.removeJod();
                jod._vj_putNo(flag);
            }
        }
    }

    private void removeFromReadAndWriteLists(JodList list, boolean remove_complement)
    {
        ObjectIdentitySet set = jodListToSet(list);
        removeFromReadAndWriteLists(set, remove_complement);
    }

    private void removeFromReadAndWriteLists(Object[] objects, boolean remove_complement)
    {
        ObjectIdentitySet set = objectsToSet(objects);
        removeFromReadAndWriteLists(set, remove_complement);
    }

    private void removeFromReadAndWriteLists(ObjectIdentitySet set, boolean remove_complement)
    {
        removeFromList(readList, set, remove_complement);
        removeFromList(writeList, set, remove_complement);
    }

    private void removeFromNewList(JodList list, boolean remove_complement)
    {
        ObjectIdentitySet set = jodListToSet(list);
        removeFromList(newList, set, remove_complement);
    }

    private void removeFromWriteList(JodList list, boolean remove_complement)
    {
        ObjectIdentitySet set = jodListToSet(list);
        removeFromList(writeList, set, remove_complement);
    }

    private void removeFromReadList(JodList list, boolean remove_complement)
    {
        ObjectIdentitySet set = jodListToSet(list);
        removeFromList(readList, set, remove_complement);
    }

    /**
     * E.g. replaceChar("a/b/C", '/', '.') gives "a.b.C".
     */
    private static String replaceChar(String s, char c, char r)
    {
        StringBuffer buf = new StringBuffer(s);
        int len = buf.length();
        for (int i = 0; i < len; i++)
        {
            if (buf.charAt(i) == c)
            {
                buf.setCharAt(i, r);
            }
        }
        return buf.toString();
    }

    private void reset(Jod jod, boolean retain_in_cache)
    {
        // Retained objects are marked clean; others are invalidated.
        if (retain_in_cache)
        {
            jod._vj_clean();
        }
        else
        {
            jod._vj_invalidate();
        }
    }

    /**
     * Throws an exception unless schevolOpt is
     * SCHEMA_FORCE_DROP_DATABASE, in which case it
     * returns VJ_DROPPED_CLASS.
     */
    private int schemaIncompatible(
        ClassHandle clHand,
        Class clazz,
        String aDomainName,
        String tblValJavaType,
        String auxInfoJavaStr)
    {
        // Option 2 drops the class. Options 0 and 1 throw 9803, so type changes are not evolved in
        // place.
        if (schevolOpt == 2)
        {
            return VJ_DROPPED_CLASS;
        }
        throw new VSchemaException(
            9803,
            clazz.getName(),
            aDomainName,
            tblValJavaType,
            auxInfoJavaStr);
    }

    /*
     * Updates the state flags of the listed objects after a commit.
     */
    private void setFlagsForCommit(JodList list, boolean retain_in_cache, int clear_flags)
    {
        // A deleted object becomes DEAD. A new one is reset and becomes PERSIST; a stored one is
        // reset. With retain_in_cache the handle is then released. Last, clear_flags is removed:
        // e.g. a new object in both lists, flags 98, ends as 1 (PERSIST).
        Jod jod;
        JodListEnumeration e = list.elements();
        while ((jod = e.nextJod()) != null)
        {
            if (jod._vj_yes(DELETED))
            {
                jod._vj_putYes(DEAD);
            }
            else
            {
                if (jod._vj_yes(BECOME))
                {
                    reset(jod, retain_in_cache);
                    jod._vj_putNo(BECOME);
                    jod._vj_putYes(PERSIST);
                    if (retain_in_cache)
                    {
                        Handle handle = jodToHandle(jod);
                        handle.releaseObject();
                    }
                }
                else
                {
                    if (jod._vj_yes(PERSIST))
                    {
                        reset(jod, retain_in_cache);
                        if (retain_in_cache)
                        {
                            Handle handle = jodToHandle(jod);
                            handle.releaseObject();
                        }
                    }
                }
            }
            jod._vj_putNo(clear_flags);
        }
    }

    private void setFlagsForRollback(JodList list, boolean retain_in_cache, int clear_flags)
    {
        // newList entries first go back to BECOME so they are unwound below. Unless retained,
        // loaded objects are deactivated. Deleted but not DEAD objects are revived and put back in
        // the table; new ones lose id, handle, class handle and table entry, becoming transient;
        // stored ones are reset. Last, clear_flags is removed.
        Jod jod;
        JodListEnumeration e = list.elements();
        setFlagsForNewListElements();
        while ((jod = e.nextJod()) != null)
        {
            if (!retain_in_cache)
            {
                if (jod._vj_isUptodate)
                {
                    jod.deactivate();
                }
            }
            if (jod._vj_yes(DELETED) && jod._vj_no(DEAD))
            {
                jod._vj_putNo(DELETED);
                jodTable.put(jod._vj_getOidAsLong(), jod);
            }
            if (jod._vj_yes(BECOME))
            {
                jod._vj_putNo(BECOME);
                jodTable.remove(jod._vj_getOidAsLong());
                jod._vj_setOid(0);
                jod._vj_setOidAsLong(null);
                jod._vj_handle = null;
                jod._vj_classHandle = null;
            }
            else
            {
                if (jod._vj_yes(PERSIST))
                {
                    reset(jod, retain_in_cache);
                }
            }
            jod._vj_putNo(clear_flags);
        }

    }

    private void setFlagsForNewListElements()
    {
        Jod jod;
        JodListEnumeration e = newList.elements();
        while ((jod = e.nextJod()) != null)
        {
            jod._vj_putNo(PERSIST);
            jod._vj_putYes(BECOME);
        }
    }

    private void setHandle(Object obj, Handle handle)
    {
        // Only transient objects; another Jod cached under the same id is detached first. The
        // object ends hollow with flags exactly PERSIST.
        Jod jod = objectToJod(obj);
        Long loid = new Long(handle.asLong());
        if (jod._vj_someYes(PERSIST | BECOME))
        {
            throw new VException(9816);
            // jod has already been materialized.
        }
        Jod old_jod = (Jod) jodTable.get(loid);
        if (old_jod != null)
        {
            clearJodFromCache(old_jod);
        }
        jodTable.put(loid, jod);

        // Do not call markModified for
        // handles set through this method.

        jod._vj_setHandle(handle);
        jod._vj_setOid(loid.longValue());
        jod._vj_setOidAsLong(loid);
        jod._vj_flags = PERSIST;
        jod._vj_invalidate();
    }

    private int transDbAttributeMissing(
        ClassHandle clHand,
        Class clazz,
        String aDomainName,
        AttrInfo tblVal)
    {
        VSchemaException expn;
        // A Java attribute missing from the stored class: option 0 throws 9805, option 2 drops the
        // class, option 1 adds the attribute where the stored sort order puts it.
        if (schevolOpt == 0)
        {
            expn = new VSchemaException(
                9805,
                clazz.getName(),
                aDomainName,
                tblVal.javaType,
                null);
            throw expn;
        }
        else if (schevolOpt == 1)
        {
            //New attribute is inserted according to the sort order of the existing ones
            int sortOrder = clHand.getSortOrderOfExistingAttributes();
            AttrBuilder ab;
            AttrString attrName;
            AttrHandleArray attrs;
            // Sort order 2 appends. Order 0 inserts before the first stored name that sorts after
            // the new one, other orders before the first that sorts before it; if none does, it
            // appends. E.g. order 0 with [age, name] and "id": "id" follows "age" and precedes
            // "name", so it goes at index 1.
            if (sortOrder == 2)
            {
                //In this case we will always add at the end
                //of array of Attrs.
                ab = newAttrBuilder(tblVal.attrValue);
                clHand.appendAttr(ab);
                return VJ_SCHEMA_EVOLVED;
            }
            else
            {
                attrs = newAttrHandleArray("attrs");
                Handle[] attributes;
                attributes = clHand.get(attrs);
                if (attributes == null)
                {
                    attributes = new Handle[0];
                }
                attrName = newAttrString("name");
                int i = 0;
                AttrBuilder[] attrBuilder;
                for (i = 0; i < attributes.length; i++)
                {
                    if (sortOrder == 0)
                    {
                        if (aDomainName.compareTo((String)attributes[i].get(attrName)) < 0)
                        {
                            //new attribute has to be added in between
                            attrBuilder = new AttrBuilder[1];
                            attrBuilder[0] = newAttrBuilder(tblVal.attrValue);
                            clHand.insertAttrsAt(attrBuilder, i);
                            break;
                        }
                    }
                    else
                    {
                        if (aDomainName.compareTo((String)attributes[i].get(attrName)) > 0)
                        {
                            attrBuilder = new AttrBuilder[1];
                            attrBuilder[0] =
                                newAttrBuilder(tblVal.attrValue);
                            clHand.insertAttrsAt(attrBuilder, i);
                            break;
                        }
                    }
                }
                //In case the above-mentioned for loop doesnot insert the
                //the new attribute, we will append to the end.
                if (i == attributes.length)
                {
                    ab = newAttrBuilder(tblVal.attrValue);
                    clHand.appendAttr(ab);
                }
                return VJ_SCHEMA_EVOLVED;
            }
        }
        else if (schevolOpt == 2)
        {
            return VJ_DROPPED_CLASS;
        }
        return VJ_SCHEMA_EVOLVED;
    }

    private int transJavaAttributeMissing(ClassHandle clHand, Class clazz, String aDomainName, String auxInfoJavaStr)
    {
        VSchemaException expn;
        // A stored attribute the Java class lacks: option 0 throws 9804, 1 drops it from the
        // stored class, 2 drops the class.
        if (schevolOpt == 0)
        {
            expn = new VSchemaException(
                9804,
                clazz.getName(),
                aDomainName,
                null,
                auxInfoJavaStr);
            throw expn;
        }
        else if (schevolOpt == 1)
        {
            clHand.dropAttr(aDomainName);
        }
        else if (schevolOpt == 2)
        {
            return VJ_DROPPED_CLASS;
        }
        return VJ_SCHEMA_EVOLVED;
    }

    /**
     * Empty in this class; called at the end of the commit and rollback operations.
     */
    protected void updateODMGTxOpenState()
    {}

    /**
     * TMSUSPEND only ends the branch. TMSUCCESS flushes like internalCommit before the base end
     * and applies commit flags after it; TMFAIL applies rollback flags.
     */
    public void xa_end(Xid xid, int flags)
    {
        // For a flag other than TMSUSPEND, TMSUCCESS and TMFAIL the lists and class caches are
        // still reset after super.end, but no object flags are updated.
        boolean retain_in_cache = false;
        boolean make_vector = false;

        // suspend: nothing to flush
        if (flags == TMSUSPEND)
        {
            super.end(xid, flags);
            return;
        }
        // success: flush dirty objects first
        if (flags == TMSUCCESS)
        {
            doClosure(writeList);
            deactivate(readList);
            pickleAllDirty(writeList, make_vector, retain_in_cache);
        }
        super.end(xid, flags);
        if (flags == TMSUCCESS)
        {
            setFlagsForCommit(readList, retain_in_cache, READ_LIST | WRITE_LIST);
        }
        else if (flags == TMFAIL)
        {
            // failure
            setFlagsForRollback(readList, retain_in_cache, READ_LIST | WRITE_LIST);
        }
        SCOTable.clean(this);
        initReadAndWriteLists();
        initNewList();
        //Clean up schema evolution information here.
        classHandles = new Hashtable();
        rootClassHandles = new HashMap();
    }

    //Overridden to update the cached class handles of migrated objects,
    //also when only some of the objects could be migrated.
    public synchronized void _migrateObjects(
        HandleVector objs,
        String sourcedb,
        String targetdb)
    {
        // After the base migration, each cached object's class handle is pointed at the class of
        // the same name in the target database; loidToJod creates a Jod for any object not yet
        // cached.
        try
        {
            super._migrateObjects(objs, sourcedb, targetdb);
            //successfully migrated..
            //point the cached objects to the class in the target database
            for (int i = 0; i < objs.size(); i++)
            {
                Handle h = (Handle) objs.elementAt(i);
                long loid = h.asLong();
                ClassHandle ch =
                    withDatabase(targetdb).locateClass(h.classNameOf());
                Jod jod = loidToJod(loid);
                jod._vj_classHandle = new MLoidHandle (ch);
            }
        }
        catch (VException vex)
        {
            // Local copies of the error numbers; the first shadows the field of the same value.
            int OB_NO_SUCH_OBJECT = 5006;
            int OM_TR_INVALID_TS = 4036;

            // For these two errors, handles listed as failed are removed from a clone of the
            // vector and only the remaining objects are updated before rethrowing; an empty
            // failure list becomes a new VException instead.
            if (vex.getErrno() == OB_NO_SUCH_OBJECT
                || vex.getErrno() == OM_TR_INVALID_TS)
            {
                //see which objects were not migrated correctly
                Handle[] harray = vex.getFailedHandles();
                //check if failedHandles[] is valid;
                if (harray == null || harray.length <= 0)
                {
                    throw new VException("Failed Objects Count is Zero");
                }
                HandleVector clonedVector = (HandleVector) objs.clone();

                for (int i = 0; i < harray.length; i++)
                {
                    clonedVector.removeElement(harray[i]);
                }

                // update the cached objects that were migrated
                for (int i = 0; i < clonedVector.size(); i++)
                {
                    Handle h = (Handle) clonedVector.elementAt(i);
                    long loid = h.asLong();
                    ClassHandle ch =
                        withDatabase(targetdb).locateClass(h.classNameOf());
                    Jod jod = loidToJod(loid);
                    jod._vj_classHandle = new MLoidHandle (ch);
                }

                //throw so that the caller knows
                //which objects were not migrated.
                throw vex;
            }
            else
            {
                throw vex;
            }
        }
    }
}
