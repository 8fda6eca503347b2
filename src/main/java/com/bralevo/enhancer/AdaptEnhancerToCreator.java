package com.bralevo.enhancer;

import com.bralevo.enhancer.jvmlib.ClassCreator;
import com.bralevo.enhancer.jvmlib.ClassFile;
import com.bralevo.enhancer.jvmlib.Util;

import java.util.Hashtable;

/**
 * Adapts an Enhancer to the ClassCreator interface. This allows an
 * Enhancer to provide classes for any part of TJ that uses the
 * ClassCreator interface.
 */
public class AdaptEnhancerToCreator implements ClassCreator {

	Enhancer enhancer;
	ClassCreator class_creator;
	Hashtable table;

	/**
	 * Adapt enhancer to create the enhanced ClassFile objects provided
	 * by class_creator.
	 */
	public AdaptEnhancerToCreator(Enhancer enhancer,
		ClassCreator class_creator) {
		this.enhancer = enhancer;
		this.class_creator = class_creator;
		table = new Hashtable();
	}

	/**
	 * Get a ClassFile for a given class
	 */
	public ClassFile create(String class_name) {
		// Each sibling class is cached for one request only and is removed when it is handed out.
		ClassFile clazz = (ClassFile) table.get(class_name);
		if (clazz != null) {
			table.remove(class_name);
			return clazz;
		}
		String base_class_name;
		// Pickler classes are produced by enhancing their base class; 11 is the length of
		// "_Pickler_Vj". For example "a.B_Pickler_Vj" gives "a.B".
		if (class_name.endsWith("_Pickler_Vj")) {
			base_class_name = class_name.substring(0, class_name.length() - 11);
		}
		else {
			base_class_name = class_name;
		}
		ClassFile base_class = class_creator.create(base_class_name);
		if (base_class == null) {
			return null;
		}
		ClassFile classes[] = enhancer.enhance(base_class);
		for (int i = 0, l = classes.length; i < l; ++i) {
			ClassFile c = classes[i];
			// Internal names use '/' and are converted to dotted form so they match requested
			// names and table keys.
			String n = Util.translateClassName(c.getName(), '.');
			if (n.equals(class_name)) {
				clazz = c;
			}
			else {
				// The other classes that enhancement produced are stored so a later create()
				// returns them without enhancing again.
				table.put(n, c);
			}
		}
		// Null if enhancement did not produce a class with the requested name.
		return clazz;
	}

}
