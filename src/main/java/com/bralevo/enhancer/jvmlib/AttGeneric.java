/*
 * Keeps an attribute with no registered class as raw bytes, so it passes through unchanged: read
 * takes the length-prefixed body and write emits it again with its length.
 */
package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AttGeneric extends Attribute
{
    byte[]		info;
    
    public AttGeneric (ConUtf name, byte[] info)
    {
        super (name);
        this.info = info;
    }

	public static AttGeneric read (ConUtf name, DataInputStream in) throws IOException
	{
		// Unlike the typed readers, this one uses the stored length, since the body is not parsed.
		int	length = in.readInt ();
		byte[]	info = new byte [length];
		in.readFully (info);
		return	new AttGeneric (name, info);
	}
	public void write (DataOutputStream out) throws IOException
    {
        super.write (out);
        out.writeInt (info.length);
        out.write (info);
    }

}
