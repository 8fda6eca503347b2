/*
 * Persists a set of arbitrary objects on top of VCollection's lazily loaded backing collection,
 * which is a HashSet by default. It adds set algebra, query helpers, Java serialization and
 * pickling of per-element hash codes. The set operations copy into a new SetOfObject and change
 * only that copy, so neither the receiver nor the argument is modified. The query helpers go
 * through VCollection.internalQuery, which requires this set to be persistent. Unpickling restores
 * hashCodes before VCollection clears the backing collection, so the next get_internalCollection
 * can call setHashcode for each element it loads.
 */
package com.bralevo.odmg3;

import com.bralevo.fund.Handle;
import com.bralevo.odmg.QueryInvalidException;
import com.bralevo.trans.CapableWithHash;
import com.bralevo.trans.Pickler;
import com.bralevo.trans.VEnumeration;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class SetOfObject extends VCollection implements DSet {
    public static final long serialVersionUID = 8939865634964569909L;

    public SetOfObject() {
        this(HashSet.class);
    }

    /**
     * clazz must be a Collection type with an accessible no-arg constructor; otherwise
     * VCollection's constructor throws.
     */
    public SetOfObject(Class clazz) {
        super(clazz, null);
    }

    /**
     * Elements are copied into a new HashSet while the argument's monitor is held.
     */
    public SetOfObject(Collection collection) {
        super(HashSet.class, collection);
    }

    public SetOfObject(Class clazz, DCollection collection) {
        super(clazz, collection);
    }

    /**
     * Used by SetOfObject_Pickler_Vj.newInstance; the contents stay unloaded until unpickling and
     * first access.
     */
    public SetOfObject(Handle handle) {
        super(handle);
    }

    @Override // com.bralevo.odmg3.VCollection
    public Object clone() {
        // Goes through the Collection constructor, so the clone is always HashSet-backed and holds
        // the same element references, whatever this set's implementation type is.
        return new SetOfObject(this);
    }

    @Override // com.bralevo.odmg3.DSet
    public synchronized DSet union(DSet dset) {
        // Copying dset locks dset's monitor while this set's monitor is already held.
        SetOfObject realResult = new SetOfObject(dset);
        realResult.addAll(this);
        return realResult;
    }

    @Override // com.bralevo.odmg3.DSet
    public DSet difference(DSet dset) {
        SetOfObject realResult;
        synchronized (this) {
            // Example: {a,b,c} difference {b} copies {a,b,c}, then removeAll leaves {a,c}.
            realResult = new SetOfObject(this);
        }
        // Locks dset only after this set's lock is released, so dset does not change while
        // removeAll iterates it.
        synchronized (dset) {
            realResult.removeAll(dset);
        }
        return realResult;
    }

    @Override // com.bralevo.odmg3.DSet
    public DSet intersection(DSet dset) {
        SetOfObject realResult;
        synchronized (this) {
            // Example: {a,b,c} intersection {b,d} copies {a,b,c}, then retainAll leaves {b}.
            realResult = new SetOfObject(this);
        }
        synchronized (dset) {
            realResult.retainAll(dset);
        }
        return realResult;
    }

    @Override // com.bralevo.odmg3.DSet
    public synchronized boolean subsetOf(DSet dset) {
        // An empty set is a subset of any dset, since containsAll of nothing is true.
        boolean subset = dset.containsAll(this);
        return subset;
    }

    @Override // com.bralevo.odmg3.DSet
    public synchronized boolean supersetOf(DSet dset) {
        boolean superset = containsAll(dset);
        return superset;
    }

    @Override // com.bralevo.odmg3.DSet
    public synchronized boolean properSubsetOf(DSet dset) {
        boolean subset = dset.containsAll(this);
        // An empty dset minus this means the sets are equal. Example: this {a}, dset {a,b}: subset
        // is true and the difference {b} is not empty, so the result is true. Non-short-circuit &
        // always computes the difference.
        boolean circular = dset.difference(this).isEmpty();
        boolean properSubset = subset & (!circular);
        return properSubset;
    }

    @Override // com.bralevo.odmg3.DSet
    public synchronized boolean properSupersetOf(DSet dset) {
        boolean superset = containsAll(dset);
        // Example: this {a,b}, dset {a}: containsAll is true and the difference {b} is not empty,
        // so the result is true; equal sets give false.
        boolean circular = difference(dset).isEmpty();
        boolean properSuperset = superset & (!circular);
        return properSuperset;
    }

    public boolean existsElement(String OQLQueryPredicate) throws QueryInvalidException {
        // Passes null as the values array.
        return existsElement(OQLQueryPredicate, null);
    }

    @Override // com.bralevo.odmg3.VCollection
    public boolean existsElement(String OQLQueryPredicate, Object[] values) throws QueryInvalidException {
        // True when the query yields at least one element. A first result that is itself null also
        // gives false.
        return internalGetElement(OQLQueryPredicate, values) != null;
    }

    @Override // com.bralevo.odmg3.VCollection
    public DCollection query(String OQLQueryPredicate, Object[] values) {
        VEnumeration enumeration = internalQuery(OQLQueryPredicate, values);
        // The results go into a new, non-persistent HashSet-backed set, so equal results collapse
        // into one entry.
        SetOfObject container = new SetOfObject();
        while (enumeration.hasMoreElements()) {
            Object result = enumeration.nextElement();
            container.add(result);
        }
        return container;
    }

    public DCollection query(String OQLQueryPredicate) {
        return query(OQLQueryPredicate, null);
    }

    public Iterator select(String OQLQueryPredicate) throws QueryInvalidException {
        return select(OQLQueryPredicate, null);
    }

    @Override // com.bralevo.odmg3.VCollection
    public Iterator select(String OQLQueryPredicate, Object[] values) throws QueryInvalidException {
        SetOfObject container = (SetOfObject) query(OQLQueryPredicate, values);
        // An empty result gives null rather than an empty iterator, so callers must check for
        // null.
        if (container.size() > 0) {
            return container.iterator();
        }
        return null;
    }

    public Object selectElement(String OQLQueryPredicate) throws QueryInvalidException {
        return selectElement(OQLQueryPredicate, null);
    }

    @Override // com.bralevo.odmg3.VCollection
    public Object selectElement(String OQLQueryPredicate, Object[] values) throws QueryInvalidException {
        // Returns the first query result, or null when there is none.
        return internalGetElement(OQLQueryPredicate, values);
    }

    private synchronized void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        // Java serialization runs VCollection.readObject first, which reads the oid, so the next
        // stream object is the HashSet written by writeObject. putfield_internalCollection
        // installs it, marks the set dirty and drops the stored loids and serial.
        HashSet set = (HashSet) objectInputStream.readObject();
        putfield_internalCollection(set);
    }

    private synchronized void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
        // A backing collection that is not a HashSet is written as a HashSet copy.
        Collection internal = get_internalCollection();
        // Always writing a HashSet keeps the cast in readObject valid.
        objectOutputStream.writeObject(internal instanceof HashSet ? (HashSet) internal : new HashSet(internal));
    }

    @Override // com.bralevo.odmg3.VCollection, com.bralevo.trans.Jod
    public void _vj_pickle(Pickler pickler, Handle handle) {
        // The pickler must be a SetOfObject_Pickler_Vj or the cast throws ClassCastException.
        _vj_pickle_com_bralevo_odmg3_SetOfObject((SetOfObject_Pickler_Vj) pickler, handle);
    }

    @Override // com.bralevo.odmg3.VCollection, com.bralevo.trans.Jod
    public void _vj_unpickle(Pickler pickler, Handle handle) {
        _vj_unpickle_com_bralevo_odmg3_SetOfObject((SetOfObject_Pickler_Vj) pickler, handle);
    }

    public void _vj_pickle_com_bralevo_odmg3_SetOfObject(SetOfObject_Pickler_Vj gen, Handle handle) {
        // hashCodes was filled by VCollection._vj_neighbors; it is written before the superclass
        // attributes and then cleared, just as the superclass clears loids and serial.
        SetOfObject_Pickler_Vj.put_int_array(handle, gen.hashCodes, hashCodes);
        super._vj_pickle_com_bralevo_odmg3_VCollection(gen, handle);
        hashCodes = null;
    }

    public void _vj_unpickle_com_bralevo_odmg3_SetOfObject(SetOfObject_Pickler_Vj gen, Handle handle) {
        // Must come before the superclass call, which nulls the backing collection so that the
        // next access rebuilds it and reads these hash codes.
        hashCodes = SetOfObject_Pickler_Vj.get_int_array(handle, gen.hashCodes);
        super._vj_unpickle_com_bralevo_odmg3_VCollection(gen, handle);
    }

    void setHashcode(CapableWithHash jod, int i) {
        // Does nothing once hashCodes is null, for example after pickling has cleared it.
        // Otherwise i must index the same element order as the loids that were pickled with it.
        if (hashCodes != null) {
            jod._vj_set_hashcode(hashCodes[i]);
        }
    }

    public static boolean _vj_has_serialVersionUID() {
        return true;
    }
}
