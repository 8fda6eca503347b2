/*
 * Base for class-file attributes. The static read looks up the attribute's name in a name-to-Class
 * table and calls that class's static read by reflection, falling back to AttGeneric for
 * unregistered names. Subclasses write the name index through super.write, then their own length
 * and body.
 */
package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

public abstract class Attribute implements Writeable
{
	public ConUtf name;
	
	public Attribute (ConUtf name)
	{
		this.name = name;
	}
	
	/**
	* Reads an attribute, using the class registered for its name in
	* attribute_table, or a generic attribute if none is registered.
	*/
	public static Attribute read (DataInputStream in, ConstantPool pool, Hashtable attribute_table) throws IOException
	{
		int	name_index = in.readUnsignedShort ();
		// The cast requires the index to point at a Utf8 entry; any other entry type fails with
		// ClassCastException.
		ConUtf	name_utf = (ConUtf)pool.get (name_index);
		String	name = name_utf.toString ();

		Class	clazz = (Class)attribute_table.get (name);
		if (clazz == null)
			return	AttGeneric.read (name_utf, in);

		try
		{
			// Each registered class must itself declare a static read with exactly this signature,
			// since getDeclaredMethod does not search superclasses.
			Class[]	param_types = {ConUtf.class, DataInputStream.class, ConstantPool.class, Hashtable.class};
			java.lang.reflect.Method	method = clazz.getDeclaredMethod ("read", param_types);
			Object[]	parameters = {name_utf, in, pool, attribute_table};
			return	(Attribute)method.invoke (null, parameters);
		}
		catch (InvocationTargetException exception)
		{
			// An IOException from the subclass read is rethrown unchanged; every other failure,
			// including a missing method, is wrapped in WrapperException.
			Throwable	target = exception.getTargetException ();
			if (target instanceof IOException)
				throw	(IOException)target;
			else
				throw	new WrapperException (target);
		}
		catch (Throwable exception)
		{
			throw	new WrapperException (exception);
		}
	}
	
	public void write (DataOutputStream out) throws IOException
	{
		name.writeIndex (out);
	}
}
