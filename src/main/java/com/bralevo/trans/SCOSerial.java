/*
 * Holds the serialized form of a user SCO: a byte stream plus the loids of the persistent objects
 * it refers to. neighbors writes the object through DualObjectOutputStream and collects the Jods
 * met while writing. It registers them with the session as neighbors of the owner and turns them
 * into loids. deserialize reads the bytes back through DualObjectInputStream, resolving references
 * with the loids in the handle's session. convert_21_to_22 reads the stored form and writes it
 * again in place.
 */
package com.bralevo.trans;

import com.bralevo.fund.Handle;
import com.bralevo.fund.VException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * This class is used to convert END USER SCO objects into serialized byte arrays
 * and loid arrays. Bralevo internal binary SCOs are NOT converted with this
 * class.
 */

public final class SCOSerial {
	
	/**
	 * Public and mutable; convert_21_to_22 replaces both fields.
	 */
	public byte[] bytes;
	public long[] loids;
	
    public SCOSerial(byte[] bytes, long[] loids) {
    	this.bytes = bytes;
    	this.loids = loids;
    }
    
    public static SCOSerial neighbors (Object object,
                                       Jod owner,
                                       TransSession session,
                                       JodList list) {
        try {
        	ByteArrayOutputStream byte_out = new ByteArrayOutputStream();
        	DualObjectOutputStream dual_out = new DualObjectOutputStream(byte_out);
            dual_out.writeObject(object);
        	byte[] bytes = byte_out.toByteArray();
        	// These are the Jods collected while writing the object; the loids array is built from
        	// them in the same order.
        	Jod[] jods = dual_out.getJods();
        	session.addNeighbors(owner, jods, list);
        	long[] loids = Pickler.jodsToLoids(jods);
            return new SCOSerial(bytes,loids);
        } catch (IOException e) {
        	Vector v = new Vector();
            // The object's class name goes into the exception as its detail.
            v.addElement(object.getClass().getName());
			throw new VException(9806,v).chainException(e);
        }
    }

    public static Object deserialize (Handle handle, byte[] bytes, long[] loids) {
        // A null byte array or a null handle gives null, not an exception.
        if (bytes == null || handle == null) return null;
        try {
        	// The session comes from the handle, so the loids are resolved in that session.
        	TransSession session = (TransSession)handle.session();
        	ByteArrayInputStream in = new ByteArrayInputStream(bytes);
            DualObjectInputStream dual_in = new DualObjectInputStream (in, loids, session);
            return dual_in.readObject();
        } catch (IOException e) {
        	throw new VException(9807).chainException(e);
        } catch (ClassNotFoundException e) {
            throw new VException(9807).chainException(e);
		}
    }
    
    /**
     * This method is used internally to convert from older array formats.
     * It SHOULD NOT be used by any other class.
     */
    public void convert_21_to_22(String sessionName) {
    	Object obj = null;
        // An absent or empty byte array leaves both fields unchanged.
        if (bytes==null || bytes.length==0) return;
        TransSession session = (TransSession)TransSession.sessionByName(sessionName);
        // The handles are used only to count the objects referenced before rewriting.
        Handle[] in_handles = session.loidsToHandles(loids);
        int in_count = in_handles.length;
        try {
        	ByteArrayInputStream byte_in = new ByteArrayInputStream(bytes);
            DualObjectInputStream dual_in = new DualObjectInputStream (byte_in, loids, session);
            obj = dual_in.readObject();
        } catch (IOException e) {
        	throw new VException(9807).chainException(e);
        } catch (ClassNotFoundException e) {
        	throw new VException(9807).chainException(e);
		}
        try {
        	ByteArrayOutputStream byte_out = new ByteArrayOutputStream();
        	DualObjectOutputStream dual_out = new DualObjectOutputStream(byte_out);
            dual_out.writeObject(obj);
        	bytes = byte_out.toByteArray();
        	Handle[] out_handles = session.objectsToHandles(dual_out.getJods());
        	int count = out_handles.length;
        	// The rewritten stream must refer to exactly as many objects as the old loids did. By
        	// this point, bytes already holds the new stream.
        	if (count!=in_count) throw new RuntimeException("assertion failed!");
        	loids = new long[count];
        	for (int i=0;i<count;i++) {
        		loids[i] = out_handles[i].asLong();
        	}
        } catch (IOException e) {
			throw new VException(9806).chainException(e);
        }
    }
 
}
