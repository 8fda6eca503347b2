/*
 * Static counterparts of the JVM array load and store opcodes and of several reflection calls. The
 * store methods write the element first and then pass the array to SCOTable.dirty, and aaload
 * passes the element it reads to SCOTable.copyOwner. The reflection wrappers leave classes not
 * assignable to Jod untouched. For Jod classes they hide members whose names start with "_vj_" and
 * constructors taking a single Handle, and they report instance field modifiers from static
 * "_vj_flags_" methods. They also make Jod, CapableWithHash and Persistent invisible as a direct
 * superclass.
 */
package com.bralevo.trans;

import com.bralevo.enhancer.Launcher;
import com.bralevo.enhancer.jvmlib.Util;
import com.bralevo.fund.Handle;

import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

public class Wrappers {

	/**
	 * An index out of range throws here, before SCOTable.copyOwner is reached.
	 */
	public static void aaload(Object[] ref, int index) {
		Object val = ref[index]; // this is the unmodified java code
		SCOTable.copyOwner( val, ref );
	}
	
	/**
	 * The store runs before SCOTable.dirty, so a store that throws (bad index,
	 * ArrayStoreException) leaves the array unmarked; the primitive variants below follow the same
	 * order.
	 */
	public static void aastore(Object[] ref, int index, Object val) {
		ref[index] = val; // this is the unmodified java code
		SCOTable.dirty( ref );
	}
	
	public static void bastore(byte[] ref, int index, byte val) {
		ref[index] = val; // this is the unmodified java code
		SCOTable.dirty( ref );
	}
	
	public static void castore(char[] ref, int index, char val) {
		ref[index] = val; // this is the unmodified java code
		SCOTable.dirty( ref );
	}
	
	public static void dastore(double[] ref, int index, double val) {
		ref[index] = val; // this is the unmodified java code
		SCOTable.dirty( ref );
	}
	
	public static void fastore(float[] ref, int index, float val) {
		ref[index] = val; // this is the unmodified java code
		SCOTable.dirty( ref );
	}
	
	public static void iastore(int[] ref, int index, int val) {
		ref[index] = val; // this is the unmodified java code
		SCOTable.dirty( ref );
	}
	
	public static void lastore(long[] ref, int index, long val) {
		ref[index] = val; // this is the unmodified java code
		SCOTable.dirty( ref );
	}
	
	public static void sastore(short[] ref, int index, short val) {
		ref[index] = val; // this is the unmodified java code
		SCOTable.dirty( ref );
	}

	/**
	 * Launcher.loader is used when set; ClassLoader.loadClass, unlike Class.forName, does not run
	 * static initializers.
	 */
	public static Class java_lang_Class_forName(String name)
			throws ClassNotFoundException {
		ClassLoader cl = Launcher.loader;
		if (cl == null)
			return Class.forName(name);
		return cl.loadClass(name);
	}

	/**
	 * Drops only constructors whose sole parameter is exactly Handle; the others keep their order.
	 */
	static Constructor[] filter_constructors(Constructor[] cs) {
		Vector v = new Vector();
		int ii = 0; int n = cs.length;
		while (ii < n) {
			Constructor c = cs[ii];
			Class[] params = c.getParameterTypes();
			if (params == null || params.length != 1 ||
			 !params[0].equals(Handle.class)) {
				v.addElement(c);
			}
			ii++;
		}
		cs = new Constructor[v.size()];
		v.copyInto(cs);
		return cs;
	}

	/**
	 * Calls the static no-argument method "_vj_has_" + name declared directly on c, e.g.
	 * _vj_has_writeObject; if it is absent, method_invoke throws a RuntimeException.
	 */
	static boolean has_member(Class c, String name) {
		try {
			name = "_vj_has_" + name;
			Boolean b = (Boolean)method_invoke(c, name, new Class[0], null, new Object[0]);
			return b;
		} catch (IllegalAccessException x) {
			throw new RuntimeException(x.toString());
		}
	}

	/**
	 * Drops "_vj_" fields, and also a long serialVersionUID declared in a Jod class whose
	 * _vj_has_serialVersionUID returns false.
	 */
	static Field[] filter_fields(Field[] fs) {
		Vector v = new Vector();
		int n = fs.length;
		for (int ii = 0; ii < n; ii++) {
			Field f = fs[ii];
			String name = f.getName();
			if (!name.startsWith("_vj_")) {
				if (name.equals("serialVersionUID") && 
	 				f.getType() == long.class) {
	 				Class c = f.getDeclaringClass();
					if (Jod.class.isAssignableFrom(c) && !has_member(c, "serialVersionUID"))
									continue;
				}
				v.addElement(f);
			}
		}
		fs = new Field[v.size()];
		v.copyInto(fs);
		return fs;
	}

	/**
	 * Methods declared by Jod or CapableWithHash are dropped outright;
	 * writeObject(ObjectOutputStream) is kept only when _vj_has_writeObject returns true.
	 */
	static Method[] filter_methods(Method[] ms) {
		Vector v = new Vector();
		int n = ms.length;
		for (int ii = 0; ii < n; ii++) {
			Method m = ms[ii];
			String name = m.getName();
			if (!name.startsWith("_vj_")) {
				Class c = m.getDeclaringClass();
				if (c != Jod.class && c != CapableWithHash.class) {
					if (name.equals("writeObject")) {
						Class[] params = m.getParameterTypes();
						if (params.length == 1 && params[0] == ObjectOutputStream.class) {
							if (!has_member(c, "writeObject"))
								continue;
						}
					}
					v.addElement(m);
				}
			}
		}
		ms = new Method[v.size()];
		v.copyInto(ms);
		return ms;
	}

	/**
	 * getDeclaredMethod finds only methods declared on c itself, not inherited ones; setAccessible
	 * lets private ones run, and a null target suits static methods. Failures become
	 * RuntimeExceptions carrying only the original's toString.
	 */
	static Object method_invoke(Class c, String m, Class[] params, Object target, Object[] args)
			throws IllegalAccessException {
		try {
			Method m1 = c.getDeclaredMethod(m, params);
			m1.setAccessible(true);
			return m1.invoke(target, args);
		} catch (NoSuchMethodException x) {
			throw new RuntimeException(x.toString());
		} catch (SecurityException x) {
			throw new RuntimeException(x.toString());
		} catch (InvocationTargetException x) {
			throw new RuntimeException(x.toString());
		}
	}

	/**
	 * Constructor filtering applies only to Jod subtypes.
	 */
	public static Constructor[] java_lang_Class_getConstructors(Class c)
			throws SecurityException {
		Constructor[] cs = c.getConstructors();
		return Jod.class.isAssignableFrom(c) ? filter_constructors(cs) : cs;
	}

	public static Constructor[] java_lang_Class_getDeclaredConstructors(
			Class c) throws SecurityException {
		Constructor[] cs = c.getDeclaredConstructors();
		return Jod.class.isAssignableFrom(c) ? filter_constructors(cs) : cs;
	}

	public static Field[] java_lang_Class_getDeclaredFields(Class c)
			throws SecurityException {
		Field[] fs = c.getDeclaredFields();
		return Jod.class.isAssignableFrom(c) ? filter_fields(fs) : fs;
	}

	public static Method[] java_lang_Class_getDeclaredMethods(Class c)
			throws SecurityException {
		Method[] ms = c.getDeclaredMethods();
		return Jod.class.isAssignableFrom(c) ? filter_methods(ms) : ms;
	}

	/**
	 * For Jod classes this walks from c up to, but excluding, Jod or CapableWithHash. It returns
	 * the first field of that name that is static or whose recorded flags include PUBLIC; a
	 * non-public instance field is skipped and the search goes on into the superclass.
	 */
	public static Field java_lang_Class_getField(Class c, String name)
			throws NoSuchFieldException, SecurityException {
		if (!Jod.class.isAssignableFrom(c)) {
			Field f = c.getField(name);
			return f;
		}
		while (c != Jod.class && c != CapableWithHash.class) {
			try {
				Field f = c.getDeclaredField(name);
				if (is_static(f))
					return f;
				int flags = getModifiers(f);
				if ((flags & Modifier.PUBLIC) != 0)
					return f;
			} catch (NoSuchFieldException x) {
			}
			c = c.getSuperclass();
		}
		throw new NoSuchFieldException(name);
	}

	/**
	 * Adds to getFields every declared field, from c up to Jod or CapableWithHash, whose real
	 * modifiers are exactly PRIVATE while its recorded flags are exactly PUBLIC. The combined list
	 * then goes through filter_fields.
	 */
	public static Field[] java_lang_Class_getFields(Class c)
			throws SecurityException {
		Field[] fs = c.getFields();
		if (!Jod.class.isAssignableFrom(c))
				return fs;
		Vector v = new Vector();
		int n = fs.length;
		for (int ii = 0; ii < n; ii++)
			v.addElement(fs[ii]);
		while (c != Jod.class && c != CapableWithHash.class) {
			fs = c.getDeclaredFields();
			n = fs.length;
			for (int ii = 0; ii < n; ii++) {
				Field f = fs[ii];
				if (f.getModifiers() == Modifier.PRIVATE
						&& getModifiers(f) == Modifier.PUBLIC)
					v.addElement(f);
			}
			c = c.getSuperclass();
		}
		fs = new Field[v.size()];
		v.copyInto(fs);
		return filter_fields(fs);
	}

	public static Method[] java_lang_Class_getMethods(Class c)
			throws SecurityException {
		Method[] ms = c.getMethods();
		return Jod.class.isAssignableFrom(c) ? filter_methods(ms) : ms;
	}

	/**
	 * Returns Object when the direct superclass is Jod, CapableWithHash or Persistent; other
	 * results, including null, pass through.
	 */
	public static Class java_lang_Class_getSuperclass(Class c) {
		c = c.getSuperclass();
		if (c == Jod.class || c == CapableWithHash.class || c == Persistent.class)
			return Object.class;
		return c;
	}

	public static Object[] get_method_params = new Object[0];

	public static boolean is_static(Member m) {
		return (m.getModifiers() & Modifier.STATIC) != 0;
	}

	/**
	 * Returns rather than throws, so the caller writes "throw rethrow(x)". A target that is not a
	 * RuntimeException, including checked exceptions and Errors, is wrapped using only its
	 * toString.
	 */
	public static RuntimeException rethrow(InvocationTargetException x) {
		Throwable t = x.getTargetException();
		if (t instanceof RuntimeException)
			return (RuntimeException)t;
		return new RuntimeException(t.toString());
	}

	/**
	 * Invokes the static method named "_vj_flags_" + the declaring class name passed through
	 * Util.translateClassName with '_' + "_" + the field name, declared on that class.
	 */
	private static int getModifiers(Field f) {
		Class c = f.getDeclaringClass();
		String cn = c.getName();
		cn = Util.translateClassName(cn, '_');
		String fn = f.getName();
		String name = "_vj_flags_" + cn + "_" + fn;
		try {
			Integer i = (Integer)method_invoke(c, name, new Class[0], null, new Object[0]);
			return i.intValue();
		} catch (IllegalAccessException x) {
			throw new RuntimeException(x.toString());
		}
	}

	/**
	 * Recorded flags are used only for instance fields of Jod classes; static fields and all other
	 * classes report their real modifiers.
	 */
	public static int java_lang_reflect_Field_getModifiers(Field f) {
		Class c = f.getDeclaringClass();
		if (Jod.class.isAssignableFrom(c) && !is_static(f))
			return getModifiers(f);
		else
			return f.getModifiers();
	}

 // formats the field using its real modifiers
	public static String java_lang_reflect_Field_toString(Field f) {
		StringBuffer s = new StringBuffer();
		// For Jod instance fields this gives the recorded flags, not the real ones; zero adds no
		// modifier text and no space.
		int m = java_lang_reflect_Field_getModifiers(f);
		if (m != 0) {
			s.append(Modifier.toString(m));
			s.append(' ');
		}
		Class c = f.getType();
		String n = java_lang_reflect_getTypeName_internal(c);
		s.append(n);
		s.append(' ');
		c = f.getDeclaringClass();
		n = java_lang_reflect_getTypeName_internal(c);
		s.append(n);
		s.append('.');
		s.append(f.getName());
		return s.toString();
	}

 // type name with array dimensions written as []
	static String java_lang_reflect_getTypeName_internal(Class c) {
		// For int[][] the loop counts n = 2 and ends at int, producing "int[][]". Any Throwable
		// falls back to getName, which gives "[[I".
		if (c.isArray()) {
			try {
				Class c0 = c;
				int n = 0;
				while (c0.isArray()) {
					n++;
					c0 = c0.getComponentType();
				}
				StringBuffer s = new StringBuffer();
				s.append(c0.getName());
				for (int ii = 0; ii < n; ii++)
					s.append("[]");
				return s.toString();
			} catch (Throwable x) {
			}
		}
		return c.getName();
	}

	/**
	 * Only fields are redirected; methods and constructors report their real modifiers.
	 */
	public static int java_lang_reflect_Member_getModifiers(Member m) {
		if (m instanceof Field) {
			return java_lang_reflect_Field_getModifiers((Field)m);
		}
		else
			return m.getModifiers();
	}
}
