package com.bralevo.util;

import com.bralevo.fund.Handle;
import com.bralevo.trans.Jod;
import com.bralevo.trans.JodList;
import com.bralevo.trans.Pickler;
import com.bralevo.trans.TransSession;

/**
 * For holding one node in a LargeVector. The leaf nodes just contain
 * elements but intermediate nodes contain links to the next level.
 */
class LargeVectorNode extends Jod {

    /**
     * Oids for elements.
     */
    long[] loids;

    /**
     * Used by whatever session this node is assigned to.
     */
    long oid;

    /**
     * Objects stored in this node.
     */
    Object[] objects;

    LargeVectorNode() {
    }

    LargeVectorNode(int node_size) {
        loids = new long[node_size];
        objects = new Object[node_size];
    }

    final Object getObject(int i) {
        Object o;
        long loid;

        if (!_vj_isUptodate)      // I.e. if the object is not-in-sync, activation will query first
            _vj_update();

        // Entries are cached in objects. A null entry with a non-zero loid is loaded from the
        // session the first time it is read.
        o = objects[i];
        if (o == null) {
            loid = loids[i];
            if (loid != 0) {
                // not cached yet: load the object by its loid
                o = _vj_session().loidToJod(loid);
                objects[i] = o;
            }
        }
        return o;
    }

    final void setObject(Object o, int i) {
        if (!_vj_isDirty)      // mark the object as modified
            _vj_dirty();       // before changing it

        objects[i] = o;
        // Clearing the loid keeps the new object from being replaced by the previously stored one
        // on the next read.
        loids[i] = 0;
    }

    public LargeVectorNode(Handle h) {
        super(h);
    }

    public void _vj_pickle(Pickler pickler, Handle h) {
        _vj_pickle_com_bralevo_util_LargeVectorNode((LargeVectorNode_Pickler_Vj)pickler, h);
    }

    public void _vj_unpickle(Pickler pickler, Handle h) {
        _vj_unpickle_com_bralevo_util_LargeVectorNode((LargeVectorNode_Pickler_Vj)pickler, h);
    }

    protected final void _vj_pickle_com_bralevo_util_LargeVectorNode(LargeVectorNode_Pickler_Vj pickler, Handle h) {
        Pickler.put_loid_array(h, pickler.elements, loids);
    }

    protected final void _vj_unpickle_com_bralevo_util_LargeVectorNode(LargeVectorNode_Pickler_Vj pickler,
            Handle h) {
        loids = Pickler.get_loid_array(h, pickler.elements);
        // After unpickling only the loids are known. The objects array is empty and is filled
        // lazily by getObject.
        objects = new Object[loids.length];
    }

    public void _vj_neighbors(TransSession session, JodList list) {
        int length = objects.length;
        for (int i = 0; i < length; i++) {
            Object o = objects[i];
            if (o != null) {
                // replace the cached object by its loid
                Jod jod = (Jod)o;
                session.addNeighbor(this, jod, list);
                // Before a store, each cached object is registered as a neighbor and is then kept
                // only by its oid, so pickling writes the loids array.
                objects[i] = null;
                // This cast requires every non-null cached entry to be a Jod when neighbors are
                // collected.
                loids[i] = jod._vj_getOid();
            }
        }
    }

    public long _vj_getOid() {
        return oid;
    }

    public void _vj_setOid(long loid) {
        oid = loid;
    }
}
