package com.bralevo.trans;

import com.bralevo.internal.tracked.TrackableCollection;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * This class is an OutputStream wrapper for externalizing objects which
 * have Jod referents.  Jods are written as DualObject wrappers and collected
 * in serialization order; trackable collections are replaced by their
 * delegates.
 */
public class DualObjectOutputStream extends ObjectOutputStream
{
    /**
     * For JVI 2.2 version compatibility, this separate header
     * is used in what otherwise looks like a Java ObjectInputStream stream.
     */
    final static short JVI_STREAM_MAGIC  = -30872;

    /**
     * The ArrayList used to capture jods as the stream is created.
     */
    ArrayList jod_list = new ArrayList();
    
    
    /**
     * Construct this stream given an OutputStream to write to.
     * @throws  IOException from ObjectOutputStream if errors occur
     * @param   out the output buffer stream to externalize on
     */
    DualObjectOutputStream(OutputStream out) throws IOException
    {
        super(out);
        // Required for replaceObject() to be called at all.
        enableReplaceObject(true);
    }

    /**
     * Obtain an array of the jods written to the buffer, in the order
     * they were written.
     */
    Jod[] getJods()
    {
        int jod_count = jod_list.size();
        Jod[] jod_array = new Jod[jod_count];
            
        for(int i=0; i<jod_count; i++)
        {
            jod_array[i] = (Jod)jod_list.get(i);
        }

        return(jod_array);
    }
        
    /**
     * Replace any Jod with a DualObject and any trackable collection
     * with its delegate.
     * @param   object the object which is to be replaced.
     */
    protected Object replaceObject(Object object)
    {
        if(object instanceof Jod)
        {
            Jod jod = (Jod)object;
            // Each Jod is written as a DualObject wrapper, which records the Jod through
            // writeJod().
            return(new DualObject(jod));
        }
        
        if(object instanceof TrackableCollection)
        {
            // The delegate is written instead, so a reader gets a plain collection.
            return(((TrackableCollection)object).getDelegate());
        }
            
        return(object);
    }

    /**
     * Write a Jod to this stream.
     */
    void writeJod(Jod jod) throws IOException
    {
        jod_list.add(jod);
    }

    /**
     * Write a header for JVI 2.2 compatibility.
     */
    protected void writeStreamHeader() throws IOException
    {
        writeShort(JVI_STREAM_MAGIC);
        
        // The marker goes first, so readers that check for it see it before the standard magic.
        super.writeStreamHeader();
    }    
}
