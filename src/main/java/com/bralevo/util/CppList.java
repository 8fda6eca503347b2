package com.bralevo.util;

import com.bralevo.fund.Handle;
import com.bralevo.trans.Jod;
import com.bralevo.trans.JodList;
import com.bralevo.trans.SCO;
import com.bralevo.trans.TransSession;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java image of a C++ list (VEList, VVList, VIList) stored as an elements array plus a links
 * array. Elements are kept in the order of the stored elements array. The links array is
 * carried along unchanged, so what is written back is what was read.
 * A slot holds either a loaded element in objects or, when that slot is null, a persistent id
 * in loids, as in DVector. Scalar elements are held boxed: Byte, Short, Integer, Long, Float
 * or Double. Unsigned C++ types arrive widened (u1b as short, u2b as int, u4b as long), so they
 * read back as Short, Integer and Long.
 */
public class CppList extends SCO implements Cloneable, Serializable {
    Object[] objects;
    long[] loids;
    int[] links;
    transient TransSession session;

    CppList(byte[] elems, int[] links, TransSession s) {
        // links is held, not copied, and getLinksArray returns this same array.
        this(elems.length, links, s);
        for (int i = 0; i < elems.length; i++)
            objects[i] = new Byte(elems[i]);
    }

    CppList(short[] elems, int[] links, TransSession s) {
        this(elems.length, links, s);
        for (int i = 0; i < elems.length; i++)
            objects[i] = new Short(elems[i]);
    }

    CppList(int[] elems, int[] links, TransSession s) {
        this(elems.length, links, s);
        for (int i = 0; i < elems.length; i++)
            objects[i] = new Integer(elems[i]);
    }

    CppList(long[] elems, int[] links, TransSession s) {
        this(elems.length, links, s);
        for (int i = 0; i < elems.length; i++)
            objects[i] = new Long(elems[i]);
    }

    CppList(float[] elems, int[] links, TransSession s) {
        this(elems.length, links, s);
        for (int i = 0; i < elems.length; i++)
            objects[i] = new Float(elems[i]);
    }

    CppList(double[] elems, int[] links, TransSession s) {
        this(elems.length, links, s);
        for (int i = 0; i < elems.length; i++)
            objects[i] = new Double(elems[i]);
    }

    /**
     * Every handle becomes a persistent slot, resolved on first access by _elementAt. A null
     * handle is a null element.
     */
    CppList(Handle[] elems, int[] links, TransSession s) {
        this(elems.length, links, s);
        for (int i = 0; i < elems.length; i++)
            loids[i] = (elems[i] == null) ? 0L : elems[i].asLong();
    }

    private CppList(int count, int[] links, TransSession s) {
        this.objects = new Object[count];
        this.loids = new long[count];
        this.links = links;
        this.session = s;
    }

    public synchronized int size() {
        // The length is fixed at construction; this class has no add or remove.
        return objects.length;
    }

    /**
     * Returns the boxed scalar, or the Jod for handle elements; throws
     * ArrayIndexOutOfBoundsException outside [0, size()).
     */
    public synchronized Object get(int index) {
        return _elementAt(index);
    }

    /**
     * Lazily loads a persistent element and caches it in objects, as DVector._elementAt does.
     */
    final Object _elementAt(int index) {
        Object e = objects[index];
        // Only loaded elements are cached; a null slot with loid 0 stays null on every call.
        if (e == null) {
            long loid = loids[index];
            if (loid != 0L) {
                // session comes from the constructor or from _vj_neighbors, which sets it only
                // when missing.
                e = session.loidToJod(loid);
                objects[index] = e;
            }
        }
        return e;
    }

    /**
     * One handle per element, in element order; null elements map to session.emptyHandle().
     */
    synchronized Handle[] getHandleArray() {
        Handle[] ret = new Handle[objects.length];
        for (int i = 0; i < ret.length; i++) {
            long loid = loids[i];
            // A loaded Jod without a stored loid gives its own; a transient Jod or a null element
            // becomes emptyHandle().
            if (loid == 0L && objects[i] instanceof Jod)
                loid = ((Jod) objects[i])._vj_getOid();
            ret[i] = (loid != 0L) ? session.loidToHandle(loid) : session.emptyHandle();
        }
        return ret;
    }

    synchronized int[] getLinksArray() {
        return links;
    }

    /**
     * Loads the persistent elements before writing, so the stream holds objects rather than
     * loids (the session is not serialized).
     */
    private synchronized void writeObject(ObjectOutputStream s) throws IOException {
        // A deserialized list has no session, but then every slot already holds its element, so
        // nothing needs loading.
        for (int i = 0; i < objects.length; i++)
            _elementAt(i);
        s.defaultWriteObject();
    }

    //*** Bralevo Jod tie in stuff ***/

    public static void _vj_neighbors(CppList list, Jod owner,
                                     TransSession session, JodList neighbors) {
        if (list == null) {
            return;
        }
        synchronized (list) {
            // An existing session is kept; the given one only fills a list that has none.
            if (list.session == null) {
                list.session = session;
            }
            Object[] objects = list.objects;
            for (int i = 0; i < objects.length; i++) {
                // Scalar elements are left as they are.
                Object e = objects[i];
                if (e instanceof Jod) {
                    // Jod elements are kept by loid; the slot is cleared so that _elementAt()
                    // loads the element lazily again.
                    Jod jod_elem = (Jod) e;
                    session.addNeighbor(owner, jod_elem, neighbors);
                    list.loids[i] = jod_elem._vj_getOid();
                    objects[i] = null;
                }
            }
        }
    }
}
