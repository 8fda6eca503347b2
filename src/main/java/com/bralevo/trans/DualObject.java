package com.bralevo.trans;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * This class is used to wrap Jods which occur within serialized objects
 * so that they are written as references and resolved through the
 * Session when read back.
 */
public class DualObject implements Externalizable
{
    /**
     * The Jod.
     */
    Jod jod;

    /**
     * Construct this object suitably for externalization.
     */
    public DualObject()
    {
    }

    /**
     * Construct this object with the passed Jod.
     * @param   jod the Jod to be transported
     */
    public DualObject(
        Jod jod)
    {        
        this.jod = jod;
    }

    /**
     * Externalize this Jod on an object output stream.
     * @throws  IOException from ObjectOutputStream if errors occur
     * @param   out the stream to externalize on
     */
    public void writeExternal(
        ObjectOutput out) throws IOException
    {
        // Works only when written by a DualObjectOutputStream; any other stream throws
        // ClassCastException.
        DualObjectOutputStream dual_out = (DualObjectOutputStream)out;
        String class_name = jod.getClass().getName();
            
        // The class name lets the reader resolve the loid to the right type when reading the 2.2
        // format.
        dual_out.writeObject(class_name);
        // Records the Jod for out-of-band storage; the loid is not written into the stream.
        dual_out.writeJod(jod);
    }

    /**
     * Internalize this Jod from an object input stream.
     * @throws  IOException from ObjectInputStream if errors occur
     * @throws  ClassNotFoundException for failed specification of
     * subclass of Jod
     * @param   in the stream to internalize from
     */
    public void readExternal(
        ObjectInput in) throws IOException, ClassNotFoundException
    {
        DualObjectInputStream dual_in = (DualObjectInputStream)in;

        // The 2.2 format carries a class name before each Jod; the other format has no name to
        // read.
        if(dual_in.is22Style())
        {
            String class_name = null;

            class_name = (String)dual_in.readObject();
            // Jods are taken in write order, so loids must follow the order the writer collected
            // them.
            jod = dual_in.readJod(class_name);
        }
        else
        {
            jod = dual_in.readJod();
        }
    }
}
