/*
 * Maps persistent object attributes to and from Java values for generated pickler subclasses, and
 * builds the class definition that a TransSession creates. A subclass fills _vj_attrDescs through
 * addAttribute and may copy it into _vj_superAttrDescs with checkForSuper. defineClass then turns
 * that table into attribute builders, and names a superclass only when the subclass does not
 * extend Pickler directly. pickle and unpickle hand control to the Jod. The static get_ and put_
 * helpers convert between boxed, primitive, date, serialized and object-reference forms and the
 * attribute types a Handle stores: _50 variants keep values as 8-byte big-endian arrays, while _52
 * variants use native numeric attributes.
 */
package com.bralevo.trans;

import com.bralevo.fund.Attr;
import com.bralevo.fund.AttrBooleanArray;
import com.bralevo.fund.AttrBuilder;
import com.bralevo.fund.AttrByteArray;
import com.bralevo.fund.AttrDoubleArray;
import com.bralevo.fund.AttrFloatArray;
import com.bralevo.fund.AttrHandle;
import com.bralevo.fund.AttrHandleArray;
import com.bralevo.fund.AttrIntArray;
import com.bralevo.fund.AttrLongArray;
import com.bralevo.fund.AttrShort;
import com.bralevo.fund.AttrShortArray;
import com.bralevo.fund.ClassHandle;
import com.bralevo.fund.FundSession;
import com.bralevo.fund.Handle;
import com.bralevo.fund.Session;
import com.bralevo.fund.SuperBuilder;
import com.bralevo.fund.VException;
import com.bralevo.util.DateTimeConvert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class Pickler {

    public abstract void pseudoConstruct(Session s);

    public abstract Jod newInstance(Handle fh);

	public void pickle(Jod jod, Handle fh) {
		// Delegates to the Jod and passes this pickler along, so the Jod's own code decides which
		// attributes of fh to write.
		jod._vj_pickle(this, fh);
	}

	/**
	 * Mirror of pickle: the Jod reads its own state back from fh, with this pickler passed in.
	 */
	public void unpickle(Jod jod, Handle fh) {
		jod._vj_unpickle(this, fh);
	}

    // need to be careful that some one is not to call checkForSuper
    // before the attrdescs are set for a given class
    // specifically from non-generated code
    public void checkForSuper() {
        if (_vj_attrDescs == null) {
            // Nothing to copy until the attribute table is set
            return;
        }

        // An empty table leaves _vj_superAttrDescs untouched, so it stays null if it was never
        // created.
        if (_vj_attrDescs.size() > 0) {
            // Created lazily on the first nonempty copy. Later calls add to the same table, and an
            // entry with an existing name overwrites the old one rather than being duplicated.
            if (_vj_superAttrDescs == null) {
                _vj_superAttrDescs = new Hashtable();
            }
            for (Enumeration e = _vj_attrDescs.keys(); e.hasMoreElements();) {
                String attrName = (String)e.nextElement();
                _vj_superAttrDescs.put(attrName,(AttrInfo)_vj_attrDescs.get(attrName));
            }
        }
    }

    /**
     * Replaces any earlier entry with the same name. _vj_attrDescs must already be assigned,
     * because nothing in this class creates it and calling put on a null table throws
     * NullPointerException.
     */
    public void addAttribute(String attrName, String attrType, Attr anAttr) {
        _vj_attrDescs.put(attrName,new AttrInfo(attrType, anAttr));
    }

    public ClassHandle defineClass(TransSession s, String db) {

        // Uses the runtime class, so each subclass pickler defines its own persistent class rather
        // than Pickler's.
        Class thisClass = getClass();
        Class superClass = thisClass.getSuperclass();
        String thisName = getOriginalClassName(thisClass.getName());

        AttrBuilder[] attrs;

        // A pickler whose direct parent is Pickler maps to a class with no superclass; any other
        // parent is taken as the pickler of the persistent superclass. For example, Foo_Pickler_Vj
        // extending Bar_Pickler_Vj defines Foo with superclass Bar.
        if (superClass == Pickler.class) {
            attrs = getAttrBuilderArray(s);
            return s.withDatabase(db).withAttrBuilders(attrs).defineClass(thisName);
        }
        else {
            String superName = getOriginalClassName(superClass.getName());
            // Exactly one super builder is made, for the immediate parent pickler. That parent's
            // name must also contain the suffix, or getOriginalClassName throws.
            SuperBuilder[] sbds = new SuperBuilder[] { s.newSuperBuilder(superName) };
            attrs = getAttrBuilderArray(s);
            return s.withDatabase(db).withAttrBuilders(attrs).withSuperBuilders(sbds).defineClass(thisName);
        }
    }

    // strip off '_Pickler_Vj'
    protected String getOriginalClassName(String aName) {
        // lastIndexOf cuts at the final occurrence of the suffix and keeps the package prefix, so
        // com.x.Foo_Pickler_Vj becomes com.x.Foo.
        int i = aName.lastIndexOf("_Pickler_Vj");
        // A name without the suffix cannot be mapped back to a persistent class name and is
        // reported as an internal error rather than passed through.
        if (i < 0) {
            throw new VInternalError("Pickler: getOriginalClassName error");
        }
        String newName = aName.substring(0,i);
        return newName;
    }

    protected AttrBuilder[] getAttrBuilderArray(TransSession s) {
        Enumeration e = _vj_attrDescs.elements();
        // Builders follow the Hashtable's enumeration order, which Hashtable does not tie to
        // insertion order. The attribute order given to defineClass is therefore not the order of
        // the addAttribute calls.
        AttrBuilder[] attrs = new AttrBuilder[_vj_attrDescs.size()];
        int i = 0;
        while (e.hasMoreElements()) {
            try {
                AttrInfo attrInfo = (AttrInfo)(e.nextElement());
                // Each AttrInfo contributes the Attr it was registered with, and the session wraps
                // that Attr into a builder.
                attrs[i++] = s.newAttrBuilder(attrInfo.attrValue);
            }
            catch (ClassCastException excp) {
                excp.printStackTrace();
            }
        }
        return attrs;
    }

    public Hashtable getAttrDescs() {
        // Returns the field itself, not a copy, so a caller's changes affect later defineClass
        // calls.
        return _vj_attrDescs;
    }

    public Hashtable getSuperAttrDescs() {
        // Also the live table; it is null until checkForSuper has copied at least one entry.
        return _vj_superAttrDescs;
    }

	public static java.lang.Boolean get_Boolean(
		Handle handle,
		com.bralevo.fund.AttrBoolean attr)
	{
		// Always returns a new non-null wrapper, because the stored attribute is a primitive.
		return new java.lang.Boolean((boolean)(handle.get(attr)));
	}

	public static boolean get_boolean(
		Handle handle,
		com.bralevo.fund.AttrBoolean attr)
	{
		return handle.get(attr);
	}

	public static java.lang.Boolean[] get_Boolean_array(
		Handle handle,
		com.bralevo.fund.AttrBooleanArray attr)
	{
		// A null stored array stays null instead of becoming an empty wrapper array, so null and
		// length zero remain distinct after reading.
		boolean[] source = (boolean[]) handle.get(attr);
		if(source == null)
			return null;

		int length = source.length;
		java.lang.Boolean[] dest = new java.lang.Boolean[length];
		for(int i=0; i<length; i++)
			dest[i] = new Boolean(source[i]);
		return dest;
	}

	public static boolean[] get_boolean_array(
		Handle handle,
		com.bralevo.fund.AttrBooleanArray attr)
	{
		return (boolean[]) handle.get(attr);
	}

	public static java.lang.Byte get_Byte(
		Handle handle,
		com.bralevo.fund.AttrByte attr)
	{
		return new java.lang.Byte((byte)(handle.get(attr)));
	}

	public static byte get_byte(
		Handle handle,
		com.bralevo.fund.AttrByte attr)
	{
		return handle.get(attr);
	}

	public static java.lang.Byte[] get_Byte_array(
		Handle handle,
		com.bralevo.fund.AttrByteArray attr)
	{
		byte[] source = (byte[]) handle.get(attr);
		if(source == null)
			return null;

		int length = source.length;
		java.lang.Byte[] dest = new java.lang.Byte[length];
		for(int i=0; i<length; i++)
			dest[i] = new Byte(source[i]);
		return dest;
	}

        public static byte[] get_byte_array(
                Handle handle,
                com.bralevo.fund.AttrByteArray attr)
        {
            return (byte[])handle.get(attr);
        }

	public static java.lang.Character get_Character(
		Handle handle,
		com.bralevo.fund.AttrShort attr)
	{
		return new java.lang.Character((char)(short)(handle.get(attr)));
	}

	public static char get_char(
		Handle handle,
		com.bralevo.fund.AttrShort attr)
	{
		return (char)((short) handle.get(attr));
	}

	public static java.lang.Character[] get_Character_array(
		Handle handle,
		com.bralevo.fund.AttrShortArray attr)
	{
		// Same short storage as get_Character, applied element by element; a null array yields
		// null.
		short[] source = (short[]) handle.get(attr);

		if(source == null)
			return null;

		int length = source.length;
		java.lang.Character[] dest = new java.lang.Character[length];
		for(int i=0; i<length; i++)
			dest[i] = new Character((char)(short)source[i]);
		return dest;
	}

	public static char[] get_char_array(
		Handle handle,
		com.bralevo.fund.AttrShortArray attr)
	{
		// Unlike the boxed variant, this one builds a primitive char array, which no array cast
		// from short[] could produce.
		short[] source = (short[]) handle.get(attr);
		if(source == null)
			return null;

		int length = source.length;
		char[] dest = new char[length];
		for(int i=0; i<length; i++)
			dest[i] = (char)(short)source[i];
		return dest;
	}

	public static java.lang.Double get_Double(
		Handle handle,
		com.bralevo.fund.AttrDouble attr)
	{
		return new java.lang.Double((double)(handle.get(attr)));
	}

	public static double get_double(
		Handle handle,
		com.bralevo.fund.AttrDouble attr)
	{
		return handle.get(attr);
	}

	public static java.lang.Double[] get_Double_array(
		Handle handle,
		AttrDoubleArray attr)
	{
		double[] source = (double[]) handle.get(attr);
		if(source == null)
			return null;

		int length = source.length;
		java.lang.Double[] dest = new java.lang.Double[length];
		for(int i=0; i<length; i++)
			dest[i] = new Double(source[i]);
		return dest;
	}

	public static double[] get_double_array(
		Handle handle,
		com.bralevo.fund.AttrDoubleArray attr)
	{
		return (double[]) handle.get(attr);
	}

	public static java.lang.Float get_Float(
		Handle handle,
		com.bralevo.fund.AttrFloat attr)
	{
		return new java.lang.Float((float)(handle.get(attr)));
	}

	public static float get_float(
		Handle handle,
		com.bralevo.fund.AttrFloat attr)
	{
		return handle.get(attr);
	}

	public static java.lang.Float[] get_Float_array(
		Handle handle,
		AttrFloatArray attr)
	{
		float[] source = (float[]) handle.get(attr);

		if(source == null)
			return null;

		int length = source.length;
		java.lang.Float[] dest = new java.lang.Float[length];
		for(int i=0; i<length; i++)
			dest[i] = new Float(source[i]);
		return dest;
	}

	public static float[] get_float_array(
		Handle handle,
		com.bralevo.fund.AttrFloatArray attr)
	{
		return (float[]) handle.get(attr);
	}

        public static Handle[] get_Handle_array(Handle handle, AttrHandleArray attr) {
           return handle.get(attr);
        }

        public static Handle get_Handle(Handle handle, AttrHandle attr) {
           return handle.get(attr);
        }

	public static java.lang.Integer get_Integer(
		Handle handle,
		com.bralevo.fund.AttrInt attr)
	{
		return new java.lang.Integer((int)(handle.get(attr)));
	}

	public static int get_int(
		Handle handle,
		com.bralevo.fund.AttrInt attr)
	{
		return handle.get(attr);
	}

	public static java.lang.Integer[] get_Integer_array(
		Handle handle,
		AttrIntArray attr)
	{
		int[] source = (int[]) handle.get(attr);
		if(source == null)
			return null;

		int length = source.length;
		java.lang.Integer[] dest = new java.lang.Integer[length];
		for(int i=0; i<length; i++)
			dest[i] = new Integer(source[i]);
		return dest;
	}

	public static int[] get_int_array(
        Handle handle,
		AttrIntArray attr)
	{
		return (int[]) handle.get(attr);
	}

        public static long get_loid(
                Handle handle,
                com.bralevo.fund.AttrHandle attr)
        {
                // Returns the reference as a raw long loid; FundSession does the lookup, and no
                // Jod or Handle is built.
                return FundSession.get_loid(handle, attr);
        }

        public static long[] get_loid_array(
                Handle handle,
                com.bralevo.fund.AttrHandleArray attr)
        {
                return FundSession.get_loid_array(handle, attr);
        }

	public static java.lang.Long get_Long_50(
		Handle handle,
		com.bralevo.fund.AttrByteArray attr)
	{
		// Wraps get_long_50, so it carries that method's requirement that the stored array hold at
		// least 8 bytes.
		return new java.lang.Long(get_long_50(handle, attr));
	}

	public static java.lang.Long get_Long_52(
		Handle handle,
		com.bralevo.fund.AttrLong attr)
	{
		return new java.lang.Long(get_long_52(handle, attr));
	}

	/**
	 * The stored array must hold at least 8 bytes. Unlike get_util_Date_50, there is no null check
	 * here; put_Long_50 always writes 8 bytes, with a null Long stored as 0.
	 */
	public static long get_long_50(
		Handle handle,
		com.bralevo.fund.AttrByteArray attr)
	{
                // The long is stored as an 8-byte array
                return bytesToLong((byte[]) handle.get(attr));
	}

	public static long get_long_52(
		Handle handle,
		com.bralevo.fund.AttrLong attr)
	{
		return handle.get(attr);
	}

	public static java.lang.Long[] get_Long_array_52(
		Handle handle,
		com.bralevo.fund.AttrLongArray attr)
	{
		long[] source = (long[]) handle.get(attr);
		if(source == null)
			return null;

		int length = source.length;
		java.lang.Long[] dest = new java.lang.Long[length];
		for(int i=0; i<length; i++)
			dest[i] = new Long(source[i]);
		return dest;
	}

	public static long[] get_long_array_52(
		Handle handle,
		com.bralevo.fund.AttrLongArray attr)
	{
		return (long[]) handle.get(attr);
	}

	public static java.lang.Object get_Object(
		Handle handle,
		com.bralevo.fund.AttrByteArray attr)
	{
		try {
            // The bytes must be a Java serialization stream such as put_Object writes. Both I/O
            // failures and classes missing at read time surface as VException 9807, with the cause
            // chained.
            byte[] bytes = (byte[])handle.get(attr);
            ByteArrayInputStream byte_in = new ByteArrayInputStream(bytes);
            ObjectInputStream in = new ObjectInputStream(byte_in);
            return in.readObject();
        }
        catch (IOException e) {
            throw new VException(9807).chainException(e);
        } catch (ClassNotFoundException e) {
            throw new VException(9807).chainException(e);
        }
	}

	public static java.lang.Short get_Short(
		Handle handle,
		com.bralevo.fund.AttrShort attr)
	{
		return new java.lang.Short((short)(handle.get(attr)));
	}

	public static short get_short(
		Handle handle,
		com.bralevo.fund.AttrShort attr)
	{
		return handle.get(attr);
	}

	public static java.lang.Short[] get_Short_array(
		Handle handle,
		AttrShortArray attr)
	{
		short[] source = (short[]) handle.get(attr);
		if(source == null)
			return null;

		int length = source.length;
		java.lang.Short[] dest = new java.lang.Short[length];
		for(int i=0; i<length; i++)
			dest[i] = new Short(source[i]);
		return dest;
	}

	public static short[] get_short_array(
	    Handle handle, com.bralevo.fund.AttrShortArray attr)
	{
		return (short[]) handle.get(attr);
	}

	public static java.sql.Date get_sql_Date_50(
		Handle handle,
		com.bralevo.fund.AttrByteArray attr)
	{
            byte[] bytes = (byte[])handle.get(attr);
            // A null array means no date was stored, which is what put_util_Date_50 writes for a
            // null Date.
            if (bytes == null) return null;
            // The 8 bytes hold epoch milliseconds. For example, {0,0,0,0,0,0,3,-24} decodes to
            // 3*256+232 = 1000 ms, one second past the epoch.
            return new java.sql.Date(bytesToLong(bytes));
	}

	public static java.sql.Date get_sql_Date_52(
		Handle handle,
		com.bralevo.fund.AttrInt attr)
	{
            // In the _52 form a date is an int in DateTimeConvert's o_date encoding rather than
            // milliseconds; that conversion defines the valid range.
            int o_date = handle.get(attr);
            return DateTimeConvert.o_date_to_sql_Date(o_date);
	}

	public static java.sql.Date[] get_sql_Date_array_52(
		Handle handle,
		com.bralevo.fund.AttrIntArray attr)
	{
		int[] source = (int[])handle.get(attr);
		if(source == null)
			return null;

		int length = source.length;
		java.sql.Date[] dest = new java.sql.Date[length];
		for(int i=0; i<length; i++) {
			// Each element is converted independently; only a null array as a whole maps to null
			// here.
			dest[i] = DateTimeConvert.o_date_to_sql_Date(source[i]);
                }
		return dest;
	}

	public static java.sql.Time get_Time_50(
		Handle handle,
		com.bralevo.fund.AttrByteArray attr)
	{
            byte[] bytes = (byte[])handle.get(attr);
            if (bytes == null) return null;
            return new java.sql.Time(bytesToLong(bytes));
	}

	public static java.sql.Time get_Time_52(
		Handle handle,
		com.bralevo.fund.AttrInt attr)
	{
            int o_time = handle.get(attr);
            return DateTimeConvert.o_time_to_Time(o_time);
	}

	public static java.sql.Time[] get_Time_array_52(
		Handle handle,
		com.bralevo.fund.AttrIntArray attr)
	{
		int[] source = (int[])handle.get(attr);
		if(source == null)
			return null;

		int length = source.length;
		java.sql.Time[] dest = new java.sql.Time[length];
		for(int i=0; i<length; i++) {
			dest[i] = DateTimeConvert.o_time_to_Time(source[i]);
                }
		return dest;
	}

	public static java.lang.String get_String(
		Handle handle,
		com.bralevo.fund.AttrString attr)
	{
		return (java.lang.String) handle.get(attr);
	}

	public static java.sql.Timestamp get_Timestamp_52(
		Handle handle,
		com.bralevo.fund.AttrLong attr)
	{
            // Timestamps use a long attribute in the o_timestamp encoding, unlike _52 dates and
            // times, which use an int.
            long o_timestamp = handle.get(attr);
            return DateTimeConvert.o_timestamp_to_Timestamp(o_timestamp);
	}

	public static java.sql.Timestamp[] get_Timestamp_array_52(
		Handle handle,
		com.bralevo.fund.AttrLongArray attr)
	{
		long[] source = (long[])handle.get(attr);
		if(source == null)
			return null;

		int length = source.length;
		java.sql.Timestamp[] dest = new java.sql.Timestamp[length];
		for(int i=0; i<length; i++) {
                    long o_timestamp = source[i];
                    dest[i] = DateTimeConvert.o_timestamp_to_Timestamp(o_timestamp);
                }
		return dest;
	}

	public static java.util.Date get_util_Date_50(
		Handle handle,
		com.bralevo.fund.AttrByteArray attr)
	{
            byte[] bytes = (byte[])handle.get(attr);
            if (bytes == null) return null;
            return new java.util.Date(bytesToLong(bytes));
	}

	public static java.util.Date get_util_Date_52(
		Handle handle,
		com.bralevo.fund.AttrLong attr)
	{
            long o_timestamp = (long)handle.get(attr);
            return DateTimeConvert.o_timestamp_to_util_Date(o_timestamp);
	}

	public static java.util.Date[] get_util_Date_array_52(
		Handle handle,
		com.bralevo.fund.AttrLongArray attr)
	{
		long[] source = (long[])handle.get(attr);
		if(source == null)
			return null;
		int length = source.length;
		java.util.Date[] dest = new java.util.Date[length];
		for(int i=0; i<length; i++) {
                    dest[i] = DateTimeConvert.o_timestamp_to_util_Date(source[i]);
                }
		return dest;
	}

	public static void put_Boolean(
		Handle handle,
		com.bralevo.fund.AttrBoolean attr,
		java.lang.Boolean x)
	{
		// A null Boolean stores false, so null cannot round-trip through a primitive attribute: it
		// reads back as false.
		handle.put(attr, x == null ? false : x.booleanValue());
	}

	public static void put_boolean(
		Handle handle,
		com.bralevo.fund.AttrBoolean attr,
		boolean x)
	{
		handle.put(attr, x);
	}

	public static void put_Boolean_array(
		Handle handle,
		AttrBooleanArray attr,
		java.lang.Boolean[] x)
	{
		boolean[] dest;
		if(x == null)
			dest = null;
		else {
			int length = x.length;
			dest = new boolean[length];
			for(int i=0; i<length; i++) {
				Boolean e = x[i];
				// Null elements store false, while a null array is stored as null.
				dest[i] = (e == null ? false : e.booleanValue());
			}
		}
		handle.put(attr, dest);
	}

	public static void put_boolean_array(
		Handle handle,
		AttrBooleanArray attr,
		boolean[] x)
	{
		handle.put(attr, x);
	}

	public static void put_Byte(
		Handle handle,
		com.bralevo.fund.AttrByte attr,
		java.lang.Byte x)
	{
		// A null Byte stores 0, which reads back as 0 rather than null.
		handle.put(attr, x == null ? (byte) 0 : x.byteValue());
	}

	public static void put_byte(
		Handle handle,
		com.bralevo.fund.AttrByte attr,
		byte x)
	{
		handle.put(attr, x);
	}

	public static void put_Byte_array(
		Handle handle,
		AttrByteArray attr,
		java.lang.Byte[] x)
	{
		byte[] dest;
		if(x == null)
			dest = null;
		else {
			int length = x.length;
			dest = new byte[length];
			for(int i=0; i<length; i++) {
				Byte e = x[i];
				dest[i] = (e == null ? (byte) 0 : e.byteValue());
			}
		}
		handle.put(attr, dest);
	}

	public static void put_byte_array(Handle handle, AttrByteArray attr, byte[] x) {
		handle.put(attr, x);
    }

	public static void put_Character(
		Handle handle,
		AttrShort attr,
		java.lang.Character x)
	{
		handle.put(attr, (short) (x == null ? (char)0 : x.charValue()));
	}

    public static void put_char(Handle handle, AttrShort attr, char x) {
		handle.put(attr, (short) x);
    }

	public static void put_Character_array(
		Handle handle,
	        com.bralevo.fund.AttrShortArray attr,
		Character[] x)
	{
		short[] dest;
		if(x == null)
			dest = null;
		else {
			int length = x.length;
			dest = new short[length];
			for(int i=0; i<length; i++) {
				Character e = x[i];
                                // Same bit-preserving conversion per element; null elements become
                                // 0.
                                dest[i] = (e == null ? (short) 0 : (short)e.charValue());
			}
		}
		handle.put(attr, dest);
	}

	public static void put_char_array(
		Handle handle,
		AttrShortArray attr,
		char[] x)
	{
		short[] dest;
		if (x == null)
			dest = null;
		else {
			int length = x.length;
			dest = new short[length];
			for(int i=0; i<length; i++) {
                            // Widening char to short storage element by element; get_char_array
                            // reverses it exactly.
                            dest[i] = (short)x[i];
                        }
		}
		handle.put(attr, dest);
	}

	public static void put_Double(
		Handle handle,
		com.bralevo.fund.AttrDouble attr,
		java.lang.Double x)
	{
		// A null Double stores 0.0. The remaining boxed setters follow the same rule with their
		// own zero value.
		handle.put(attr, x == null ? 0.0: x.doubleValue());
	}

	public static void put_double(
		Handle handle,
		com.bralevo.fund.AttrDouble attr,
		double x)
	{
		handle.put(attr, x);
	}

	public static void put_Double_array(
		Handle handle,
		com.bralevo.fund.AttrDoubleArray attr,
		java.lang.Double[] x)
	{
		double[] dest;
		if(x == null)
			dest = null;
		else {
			int length = x.length;
			dest = new double[length];
			for(int i=0; i<length; i++) {
				Double e = x[i];
				dest[i] = (e == null ? 0.0 : e.doubleValue());
			}
		}
		handle.put(attr, dest);
	}

	public static void put_double_array(
		Handle handle,
		com.bralevo.fund.AttrDoubleArray attr,
		double[] x)
	{
		handle.put(attr, x);
	}

	public static void put_Float(
		Handle handle,
		com.bralevo.fund.AttrFloat attr,
		java.lang.Float x)
	{
		handle.put(attr, x == null ? 0.0f : x.floatValue());
	}


	public static void put_float(
	    Handle handle,
	    com.bralevo.fund.AttrFloat attr,
	    float x)
	{
		handle.put(attr, x);
	}

	public static void put_Float_array(
		Handle handle,
		AttrFloatArray attr,
		java.lang.Float[] x)
	{
		float[] dest;
		if(x == null)
			dest = null;
		else {
			int length = x.length;
			dest = new float[length];
			for(int i=0; i<length; i++) {
				Float e = x[i];
				dest[i] = (e == null ? 0.0f : e.floatValue());
			}
		}
		handle.put(attr, dest);
	}

	public static void put_float_array(
		Handle handle,
		com.bralevo.fund.AttrFloatArray attr,
		float[] x)
	{
		handle.put(attr, x);
	}

        public static void put_Handle(
                Handle handle, com.bralevo.fund.AttrHandle attr, Handle x) {
            handle.put(attr, x);
        }

        public static void put_Handle_array(
                Handle handle, com.bralevo.fund.AttrHandleArray attr, Handle[] x) {
            handle.put(attr, x);
        }

	public static void put_Integer(
		Handle handle,
		com.bralevo.fund.AttrInt attr,
		java.lang.Integer x)
	{
		handle.put(attr, x == null ? 0 : x.intValue());
	}

	public static void put_int(
	    Handle handle, com.bralevo.fund.AttrInt attr, int x)
	{
		handle.put(attr, x);
	}

	public static void put_Integer_array(
		Handle handle,
		com.bralevo.fund.AttrIntArray attr,
		java.lang.Integer[] x)
	{
		int[] dest;
		if(x == null)
			dest = null;
		else {
			int length = x.length;
			dest = new int[length];
			for(int i=0; i<length; i++) {
				Integer e = x[i];
				dest[i] = (e == null ? 0 : e.intValue());
			}
		}
		handle.put(attr, dest);
	}

	public static void put_int_array(
		Handle handle,
		com.bralevo.fund.AttrIntArray attr,
		int[] x)
	{
		handle.put(attr, x);
	}

        public static void put_Jod(Handle handle, AttrHandle attr, Object jod, long loid) {
            TransSession session = (TransSession) handle.session();
            if(jod == null) {
                // With no Jod, the reference is written from the loid alone through FundSession.
                FundSession.putLoid(handle, attr, loid);
                return;
            }
            // When a Jod is given, the loid argument is not used, and the Jod's own handle is
            // stored.
            Handle jod_handle = TransSession.jodToHandle((Jod) jod);
            handle.put(attr, jod_handle);
        }

        public static void put_Jod_array(
            Handle handle,
            com.bralevo.fund.AttrHandleArray attr,
            Object[] jods,
            long[] loids) {
		TransSession session = (TransSession) handle.session();
            // A null jods array means every element comes from loids. Otherwise jodsToHandles
            // takes each non-null Jod and falls back to the loid at the same index.
            Handle[] handles = jods == null ? session.loidsToHandles(loids) :
                jodsToHandles(session, loids, jods);
			handle.put(attr, handles);
        }

        public static void put_loid_array(
                Handle handle,
                com.bralevo.fund.AttrHandleArray attr,
                long[] loids)
        {
                FundSession.putLoidArray(handle, attr, loids);
        }

	public static void put_Long_50(
		Handle handle,
		com.bralevo.fund.AttrByteArray attr,
		java.lang.Long x)
	{
		// A null Long is stored as eight zero bytes, which get_Long_50 reads back as 0, not null.
		put_long_50(handle, attr, x == null ? 0 : x.longValue());
	}

	public static void put_Long_52(
		Handle handle,
		com.bralevo.fund.AttrLong attr,
		java.lang.Long x)
	{
		// Native long form: no byte conversion, and a null Long stores 0.
		handle.put(attr, x == null ? 0 : x.longValue());
	}

	public static void put_long_50(Handle handle, AttrByteArray attr, long x) {
		// Always 8 bytes, big-endian; for example, 258 is stored as {0,0,0,0,0,0,1,2}.
		handle.put(attr, longToBytes(x));
	}

	public static void put_long_52( Handle handle, com.bralevo.fund.AttrLong attr, long x) {
		handle.put(attr, x);
	}

	public static void put_Long_array_52(
		Handle handle,
		com.bralevo.fund.AttrLongArray attr,
		java.lang.Long[] x)
	{
		long[] dest;
		if(x == null)
			dest = null;
		else {
			int length = x.length;
			dest = new long[length];
			for(int i=0; i<length; i++) {
				Long e = x[i];
				dest[i] = (e == null ? 0 : e.longValue());
			}
		}
		handle.put(attr, dest);
	}


	public static void put_long_array_52(
		Handle handle,
		com.bralevo.fund.AttrLongArray attr,
		long[] x)
	{
		handle.put(attr, x);
	}

	public static void put_Object(
		Handle handle,
		com.bralevo.fund.AttrByteArray attr,
		java.lang.Object x)
	{
        try {
            ByteArrayOutputStream byte_out = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(byte_out);
            out.writeObject(x);
            byte[] bytes = byte_out.toByteArray();
            // Any object is written, including null. A non-serializable object raises
            // NotSerializableException, an IOException, which becomes VException 9806.
            handle.put(attr,bytes);
        }
        catch(IOException ex) {
            // The failing object's class name is passed as the exception's argument.
            Vector v=new Vector();
            v.addElement(x.getClass().getName());
            throw new VException(9806, v).
                chainException(ex);
        }
	}

	public static void put_Short(
		Handle handle,
		com.bralevo.fund.AttrShort attr,
		java.lang.Short x)
	{
		handle.put(attr, x == null ? (short) 0 : x.shortValue());
	}

	public static void put_short(
		Handle handle,
		com.bralevo.fund.AttrShort attr,
		short x)
	{
		handle.put(attr, x);
	}

	public static void put_Short_array(
		Handle handle,
		com.bralevo.fund.AttrShortArray attr,
		java.lang.Short[] x)
	{
		short[] dest;
		if(x == null)
			dest = null;
		else {
			int length = x.length;
			dest = new short[length];
			for(int i=0; i<length; i++) {
				Short e = x[i];
				dest[i] = (e == null ? (short) 0 : e.shortValue());
			}
		}
		handle.put(attr, dest);
	}

	public static void put_short_array(
		Handle handle,
		com.bralevo.fund.AttrShortArray attr,
		short[] x)
	{
		handle.put(attr, x);
	}

	public static void put_sql_Date_50(
		Handle handle,
		com.bralevo.fund.AttrByteArray attr,
		java.sql.Date x)
	{
		// java.sql.Date is a java.util.Date, so the _50 form is the same 8-byte millisecond array;
		// get_sql_Date_50 rebuilds the subtype from those milliseconds.
		put_util_Date_50(handle, attr, x);
	}

	public static void put_sql_Date_52(
		Handle handle,
		com.bralevo.fund.AttrInt attr,
		java.sql.Date x)
	{
            int o_date = DateTimeConvert.sql_Date_to_o_date(x);
            handle.put(attr, o_date);
	}

	public static void put_sql_Date_array_52(
		Handle handle,
		AttrIntArray attr,
		java.sql.Date[] x)
	{
		int[] dest;
		if(x == null)
			dest = null;
		else {
			int length = x.length;
			dest = new int[length];
			for(int i=0; i<length; i++) {
				// Each element goes through sql_Date_to_o_date, while a null array as a whole is
				// stored as null.
				dest[i] = DateTimeConvert.sql_Date_to_o_date(x[i]);
                        }
		}
		handle.put(attr, dest);
	}

	public static void put_Time_50(
		Handle handle,
		com.bralevo.fund.AttrByteArray attr,
		java.sql.Time x)
	{
		// Same delegation as put_sql_Date_50: a Time is stored as its millisecond value in 8
		// bytes, and get_Time_50 rebuilds a Time from it.
		put_util_Date_50(handle, attr, x);
	}

	public static void put_Time_52(
		Handle handle,
		com.bralevo.fund.AttrInt attr,
		java.sql.Time x)
	{
            int o_time = DateTimeConvert.Time_to_o_time(x);
            handle.put(attr, o_time);
	}

	public static void put_Time_array_52(
		Handle handle,
		AttrIntArray attr,
		java.sql.Time[] x)
	{
		int[] dest;
		if(x == null)
			dest = null;
		else {
			int length = x.length;
			dest = new int[length];
			for(int i=0; i<length; i++) {
				dest[i] = DateTimeConvert.Time_to_o_time(x[i]);
                        }
		}
		handle.put(attr, dest);
	}

	public static void put_String(
		Handle handle,
		com.bralevo.fund.AttrString attr,
		java.lang.String x)
	{
		handle.put(attr, x);
	}

	public static void put_Timestamp_52(
		Handle handle,
		com.bralevo.fund.AttrLong attr,
		java.sql.Timestamp x)
	{
                long o_timestamp = DateTimeConvert.Timestamp_to_o_timestamp(x);
                handle.put(attr, o_timestamp);
	}

	public static void put_Timestamp_array_52(
		Handle handle,
		AttrLongArray attr,
		java.sql.Timestamp[] x)
	{
		long[] dest;
		if(x == null)
			dest = null;
		else {
			int length = x.length;
			dest = new long[length];
			for(int i=0; i<length; i++) {
                            dest[i] = DateTimeConvert.Timestamp_to_o_timestamp(x[i]);
                        }
		}
		handle.put(attr, dest);
	}

	public static void put_util_Date_50(
		Handle handle,
		com.bralevo.fund.AttrByteArray attr,
		java.util.Date x)
	{
        // A null Date stores a null array, which each _50 date getter maps back to null.
        byte[] bytes = (x == null ? null : longToBytes(x.getTime()));
		handle.put(attr, bytes);
	}

	public static void put_util_Date_52(
		Handle handle,
		com.bralevo.fund.AttrLong attr,
		java.util.Date x)
	{
            long o_timestamp = DateTimeConvert.util_Date_to_o_timestamp(x);
            handle.put(attr, o_timestamp);
	}

	public static void put_util_Date_array_52(
		Handle handle,
		com.bralevo.fund.AttrLongArray attr,
		java.util.Date[] x)
	{
		long[] dest;
		if(x == null)
			dest = null;
		else {
			int length = x.length;
			dest = new long[length];
			for(int i=0; i<length; i++)
                            dest[i] = DateTimeConvert.util_Date_to_o_timestamp(x[i]);
		}
		handle.put(attr, dest);
	}

	// Big-endian encoding of a long into 8 bytes
	public static byte[] longToBytes(long value) {
		byte[] bytes = new byte[8];
		// Each shift moves the wanted byte into the low 8 bits, and the cast keeps only those
		// bits, so the sign bits above do not matter; -1 gives eight 0xFF bytes.
		bytes[0] = (byte) (value >> 56);
		bytes[1] = (byte) (value >> 48);
		bytes[2] = (byte) (value >> 40);
		bytes[3] = (byte) (value >> 32);
		bytes[4] = (byte) (value >> 24);
		bytes[5] = (byte) (value >> 16);
		bytes[6] = (byte) (value >> 8);
		bytes[7] = (byte) (value);
		return bytes;
	}

	public static long bytesToLong(byte[] bytes) {
		// Masking with 0xff before widening stops sign extension: without it, byte 0xFF would
		// become -1L and set every high bit before the shift. Only bytes[0] to bytes[7] are read,
		// so extra bytes are ignored and a shorter array throws ArrayIndexOutOfBoundsException.
		return ((long)(bytes[0] & 0xff) << 56
			| (long)(bytes[1] & 0xff) << 48
			| (long)(bytes[2] & 0xff) << 40
			| (long)(bytes[3] & 0xff) << 32
			| (long)(bytes[4] & 0xff) << 24
			| (long)(bytes[5] & 0xff) << 16
			| (long)(bytes[6] & 0xff) << 8
			| (long)(bytes[7] & 0xff));
	}

    public static Jod loidToJod(Handle handle, long loid) {
        // Loid 0 stands for no object, the same value jodsToLoids writes for a null Jod.
        if (loid == 0 || handle == null) return null;
        TransSession session = (TransSession) handle.session();
        return session.loidToJod(loid);
    }

	public static void loidsToJods(Handle handle, long[] loids, Object[] jods) {
		if(handle == null)
			return;

		TransSession session = (TransSession) handle.session();
		Vector exceptions = null;
		// jods must be at least as long as loids, since it is indexed in parallel. A null handle
		// returns before either array is touched.
		int length = loids.length;
		for(int i=0; i<length; i++) {
			try {
				jods[i] = session.loidToJod(loids[i]);
				// Zeroing each resolved loid means that, after a failure, only the unresolved
				// entries keep nonzero loids, so the caller can see which elements failed.
				loids[i] = 0L;
			} catch(RuntimeException e) {
				// With ignore_array_exceptions set, a failing element keeps its loid and its old
				// jods entry, and no error is raised.
				if(session.ignore_array_exceptions)
					continue;

				if(exceptions == null) {
					// Sized to the input so each exception sits at its element's index and
					// successful elements hold null; for example, if only index 2 of 4 fails, the
					// Vector is [null, null, e, null].
					exceptions = new Vector(length);
					exceptions.setSize(length);
				}
				exceptions.setElementAt(e, i);
			}
		}
		// Thrown once, after every element has been tried, so all successful conversions are
		// already in jods when it propagates.
		if(exceptions != null)
			throw new VException(9813, exceptions);
	}

	public static Handle jodToHandle(Jod jod) {
        // A null Jod maps to a null Handle instead of being passed to TransSession.
        return (jod == null? null : TransSession.jodToHandle(jod));
	}

	public static Handle[] jodsToHandles(TransSession session, long[] loids, Object[] jods) {
		// The result length follows jods. When loids is non-null, it must be at least that long.
		int length = jods.length;
		Handle[] handles = new Handle[length];
		for(int i=0; i<length; i++) {
			Jod jod = (Jod) jods[i];
			if(jod == null) {
				// A null Jod with no loids array gives a null handle. With loids, loid 0 also
				// gives null, and any other loid is resolved through the session.
				if(loids == null)
				    handles[i] = null;
				else {
				    long loid = loids[i];
					handles[i] = (loid == 0 ? null : session.
											  loidToHandle(loid));
				}
			} else
				handles[i] = TransSession.jodToHandle(jod);
		}
		return handles;
    }

	public static long[] jodsToLoids(Jod[] jods) {
		if(jods == null)
			return null;
		
		int length = jods.length;
		long[] loids = new long[length];
		for(int i=0; i<length; i++) {
			Jod jod = jods[i];
			if(jod == null) 
				loids[i] = 0;
			else {
				Handle handle = TransSession.jodToHandle(jod);
				// Non-null Jods become their handle's long form, and null ones become 0, which
				// loidToJod treats as no object.
				loids[i] = handle.asLong();
			}
		}
		return loids;
    }

    /**
     * Serialize an object into a byte array.
     */
    public static byte[] serialize(Object object) {
        try {
            ByteArrayOutputStream byte_out = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(byte_out);
            out.writeObject(object);
            // Closing before toByteArray flushes the ObjectOutputStream's buffered data, so the
            // returned array holds the complete stream.
            out.close();
            return byte_out.toByteArray();
        }
        catch (IOException e) {
            // Failures become VException 9806 with the cause chained, the same code put_Object
            // uses.
            throw new VException(9806).chainException(e);
        }
    }

    /**
     * Deserialize an object from a byte array.
     */
    public static Object deserialize(byte[] bytes) {
        try {
            ByteArrayInputStream byte_in = new ByteArrayInputStream(bytes);
            ObjectInputStream in = new ObjectInputStream(byte_in);
            // Reads a single object, so the bytes must hold a serialization stream such as
            // serialize produces; both failure kinds map to 9807.
            return in.readObject();
        }
        catch (IOException e) {
            throw new VException(9807).chainException(e);
        }
        catch (ClassNotFoundException e) {
            throw new VException(9807).chainException(e);
        }
    }

    /**
     * Inherited attribute entries, filled only by checkForSuper; null until the first nonempty
     * copy.
     */
    public Hashtable _vj_superAttrDescs;
    /**
     * Maps attribute name to AttrInfo for this pickler's class. addAttribute writes it and
     * defineClass reads it; it must be assigned before either runs.
     */
    public Hashtable _vj_attrDescs;
}
