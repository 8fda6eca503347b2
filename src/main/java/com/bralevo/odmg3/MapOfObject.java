package com.bralevo.odmg3;

import com.bralevo.fund.Handle;
import com.bralevo.trans.CapableWithHash;
import com.bralevo.trans.Pickler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
* A MapOfObject is a map of type DMap whose elements are not
* primitives. It is backed by a java.util.HashMap by default.
*/
public class MapOfObject extends VMap {

	public MapOfObject() {
		this(HashMap.class);
	}

	public MapOfObject(Class typeOfMap) {
		super(typeOfMap, null);
	}

	public MapOfObject(Map m) {
		super(HashMap.class, m);
	}

	public MapOfObject(Class typeOfMap, DMap m) {
		super(typeOfMap, m);
	}


	//JOD - boilerplate constructors
	public MapOfObject(Handle h) {
		super(h);
	}
	public Object clone() {
		return new MapOfObject(this);
	}

	// Custom readObject and writeObject to make VC_Pickler
	// aware that the internal collection is a HashMap
	private synchronized void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		// Expects the HashMap that writeObject wrote.
		putfield_internalCollection((HashMap) s.readObject());
    }

    private synchronized void writeObject(ObjectOutputStream s) throws IOException {
		// A backing map that is not a HashMap is written as a HashMap copy.
		Map internal = get_internalCollection();
		s.writeObject(internal instanceof HashMap ? (HashMap) internal : new HashMap(internal));
    }




	private static final long serialVersionUID = 5836958317721787226L;
	//JOD - pickling functions

	public void _vj_pickle(Pickler p, Handle h) {
		// The cast fails unless p is a MapOfObject_Pickler_Vj.
		_vj_pickle_com_bralevo_odmg3_MapOfObject((MapOfObject_Pickler_Vj)p,h);
	}
	public void _vj_unpickle( Pickler p, Handle h) {
		_vj_unpickle_com_bralevo_odmg3_MapOfObject((MapOfObject_Pickler_Vj)p,h);
	}
	public void _vj_pickle_com_bralevo_odmg3_MapOfObject( MapOfObject_Pickler_Vj  pickler
			, Handle h) {
		// The stored hash codes are written before the VMap state. The array is then set to null,
		// so it is held only between unpickle and pickle.
		MapOfObject_Pickler_Vj.put_int_array(h, pickler.hashCodes, hashCodes);
		super._vj_pickle_com_bralevo_odmg3_VMap(pickler, h);
		hashCodes = null;
	}
	public void _vj_unpickle_com_bralevo_odmg3_MapOfObject( MapOfObject_Pickler_Vj pickler
			, Handle h) {
		// Reads the hash codes before the VMap state, so setHashcode has them while the entries
		// are rebuilt.
		hashCodes = MapOfObject_Pickler_Vj.get_int_array(h, pickler.hashCodes);
		super._vj_unpickle_com_bralevo_odmg3_VMap(pickler, h);
	}
	/**
	 * Does nothing once hashCodes is null. Index i must be in range of the stored array.
	 */
	void setHashcode(CapableWithHash c, int i) {
		if ( hashCodes != null ) {
			c._vj_set_hashcode( hashCodes[i]);
		}
	}
	public static boolean _vj_has_serialVersionUID() {
		return true;
	}
}
