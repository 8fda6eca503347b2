package com.bralevo.trans;

import com.bralevo.enhancer.Launcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectStreamConstants;
import java.io.StreamCorruptedException;

/**
 * This class is an InputStream wrapper for internalizing
 * a set of Jods given their loids.
 */
class DualObjectInputStream extends ObjectInputStream
{
    /**
     * The array of loids of the set of Jods to be internalized.
     */
    long[] loids;

    /**
     * The current index into loids.
     */
    int index;

    /**
     * A flag which says whether this stream format is JVI 2.2 style.
     */
    Boolean is22Style;
    
    /**
     * The resolving session.
     */
    TransSession session;
    
    /**
     * Construct this stream for a set of Jods given an InputStream to read
     * from and the Jod loids.
     * @throws  IOException from ObjectInputStream if errors occur
     * @param   in the input stream to internalize from
     * @param   loids the loids of the jods to be internalized
     * @param   session the resolving session
     */
    DualObjectInputStream(
        InputStream in,
        long[] loids,
        TransSession session) throws IOException
    {
        // ObjectInputStream reads the header in its constructor, which calls readStreamHeader();
        // is22Style is set before this constructor's body runs.
        super(in);

        index = 0;
        this.loids = loids;
        this.session = session;
        // Required for resolveObject() to be called at all.
        enableResolveObject(true);
    }
        
    /**
     * Resolve any object which have a DualObject wrapper to the wrapped
     * Jod.
     * @param   object the object which is to be resolved
     */
    protected Object resolveObject(Object object) throws IOException
    {
        if(object instanceof DualObject)
        {
            DualObject dual_object = (DualObject)object;
            // Swaps the wrapper for the Jod that readExternal() already resolved.
            return (dual_object.jod);
        }
        
        return(object);
    }


    /**
     * Resolve a class description to the correct Class object, using the
     * session class loader when one is set, else the launcher's loader.
     * @throws  IOException from ObjectInputStream if errors occur
     * @throws  ClassNotFoundException if the class cannot be found
     * @param   classDesc an information object describing the class
     * whose Class object is to be returned
     */
    protected Class resolveClass(
        ObjectStreamClass classDesc)
        throws IOException, ClassNotFoundException
    {
        ClassLoader classloader =
            (session.getSessionClassLoader()==null)?
                ((Launcher.loader==null)?getClass().getClassLoader():Launcher.loader):
                session.getSessionClassLoader();
        // Classes are not initialized while loading.
        return Class.forName(classDesc.getName(),false,classloader);
    }
    
    
    /**
     * Read a Jod from this stream.
     */
    Jod readJod()
    {
        // Each call uses the next loid; reading more Jods than loids throws
        // ArrayIndexOutOfBoundsException.
        long loid = loids[index++];
        return session.loidToJod(loid);
    }

    /**
     * Read a Jod from this stream given its class name.
     */
    Jod readJod(String className)
    {
        long loid = loids[index++];
        return session.loidToJod(loid,className);
    }
        
    /**
     * Read the stream header.
     */
    protected void readStreamHeader()
        throws IOException, StreamCorruptedException
    {
        short jvi_marker = readShort();
        short incoming_magic;
        short incoming_version;
        
        // A stream that starts with the JVI marker is the 2.2 format and has the standard header
        // after it; otherwise the first short already is the standard magic.
        if(jvi_marker==DualObjectOutputStream.JVI_STREAM_MAGIC)
        {
            is22Style = new Boolean(true);
            incoming_magic = readShort();
            incoming_version = readShort();
        }
        else
        {
            is22Style = new Boolean(false);
            incoming_magic = jvi_marker;
            incoming_version = readShort();
        }
        
        if (incoming_magic != ObjectStreamConstants.STREAM_MAGIC) {
            throw new StreamCorruptedException(
                "InputStream does not contain a serialized object");
        }
        if (incoming_version != ObjectStreamConstants.STREAM_VERSION) {
            throw new StreamCorruptedException(
                "Version Mismatch, Expected "
                + ObjectStreamConstants.STREAM_VERSION + " and got "
                + incoming_version);
        }
    }

    /**
     * Return whether the stream is in JVI 2.2 format.
     */
    boolean is22Style()
    {
        // Valid only after the header is read; before that is22Style is null.
        return(is22Style.booleanValue());
    }
}
