/*
 * Builds a list of schema change objects for a persistent class by comparing the attributes its
 * generated pickler describes with the class definition stored in the database reached through a
 * TransSession. buildSchemaChangeObjects first calls isClassDefined, which makes sure undefined
 * superclasses are handled and queues a DefineSchemaChange for each class the database lacks. For
 * a class that is already defined, verifySchema checks superclasses first, then matches stored
 * attributes against the pickler's, and either queues redefine or evolve changes or throws
 * VSchemaException. The static tables knownClasses and droppedAttributes persist across calls, and
 * clearKnown empties only knownClasses.
 */
package com.bralevo.defclass;

import com.bralevo.fund.AttrHandle;
import com.bralevo.fund.AttrHandleArray;
import com.bralevo.fund.AttrInt;
import com.bralevo.fund.AttrString;
import com.bralevo.fund.ClassHandle;
import com.bralevo.fund.Handle;
import com.bralevo.fund.VException;
import com.bralevo.trans.AttrInfo;
import com.bralevo.trans.Jod;
import com.bralevo.trans.Pickler;
import com.bralevo.trans.TransSession;
import com.bralevo.trans.VSchemaException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** Checks a jdo class's supertypes to see if each is defined, and if they are defined,
    the class is then verified for compatibility with the schema seen via
    a pickler object. Classes that are not defined yet, or that need to be
    evolved or redefined, produce schema change objects for the caller.
    Otherwise, exception is raised with reason.
 */
class SchemaChangeBuilder {
	static final String jodClass = "com.bralevo.trans.Jod";
    static final String persistentClass = "com.bralevo.trans.Persistent";
    /**
     * Error number from locateClass meaning the class is not in the database; isClassDefined
     * handles only this error and rethrows any other VException.
     */
    static final int SCH_CLASS_UNDEFINED = 6002;
    /**
     * knownClasses maps each class name already defined or verified to itself, so repeated and
     * recursive visits stop early; droppedAttributes holds "className:attrName" keys of attributes
     * queued for dropping.
     */
    static Hashtable knownClasses,droppedAttributes;

    /**
     * Classes that are not Jod subtypes yield an empty vector. knownClasses is created lazily here
     * and is not cleared between calls, so earlier results still skip classes.
     */
    static Vector buildSchemaChangeObjects(Class clazz,TransSession session,
    										DefineClassFlags flags) {
    	boolean defined;
    	Vector schemaChangeObjects = new Vector();
        
        if (knownClasses == null)
            knownClasses = new Hashtable();

        if (Jod.class.isAssignableFrom(clazz)) {
            defined = isClassDefined(clazz,schemaChangeObjects,session,
            							flags);
            if (defined)
                verifySchema(clazz,schemaChangeObjects,session,flags);
        }
    	return schemaChangeObjects;
    }

    

//-----------------------------------------------------------------------------
// main functionality, schema verification
//-----------------------------------------------------------------------------

    static Pickler constructPickler(Class clazz,TransSession session) {
        // For example, class com.x.Foo loads com.x.Foo_Pickler_Vj through the session, and the
        // pickler must be pseudoConstructed before its attribute tables are read.
        String picklerName = clazz.getName()+"_Pickler_Vj";
		Pickler pickler = (Pickler) newInstance(session.classForName(picklerName));
		pickler.pseudoConstruct(session);
        return pickler;
	}
	
    /**
     * Returns true when the class is already in knownClasses, without a lookup, or when
     * locateClass finds it. On the undefined error it queues a DefineSchemaChange and returns
     * false, so the caller skips verifySchema for a class that is only now being defined.
     */
    static boolean isClassDefined(Class clazz,Vector schemaChangeObjects,
    							TransSession session,DefineClassFlags flags) {
        String className = clazz.getName();
		try {
            if (knownClasses.get(className)==null)
                session.locateClass(className);
            return true; // database knows about this jdo class definition
        } catch (VException vex) {
            if (vex.getErrno() != SCH_CLASS_UNDEFINED)
				throw vex; // not handled exception type at this level
			// attempt to define this class
            Class superClass = clazz.getSuperclass();
            // The superclass is processed first, so its DefineSchemaChange comes before this
            // class's change in the vector. Recursion stops at Jod and Persistent.
            if (superClass!=null && !isRootClass(superClass)) {
				boolean defined = isClassDefined(superClass,schemaChangeObjects,
													session,flags);
				if (defined)
					verifySchema(superClass,schemaChangeObjects,session,flags);
            }
            // superclass is defined, safe to define this class now
            Pickler p = constructPickler(clazz,session); 
            DefineSchemaChange dsc = 
            	new DefineSchemaChange(clazz.getName(),
            					p,session,flags.f_db);
            schemaChangeObjects.addElement(dsc);
			String clazzName = clazz.getName();
            // Marking the class known makes later verifySchema calls on it return at once.
            knownClasses.put(clazzName,clazzName);
        }
        return false;
    }
    
    /**
     * The superclass is verified before this class, and changes are appended to
     * schemaChangeObjects in that order. A redefine decision returns at once and leaves the
     * class's remaining attributes unchecked.
     */
    static void verifySchema(Class clazz,Vector schemaChangeObjects,
    			TransSession session,DefineClassFlags flags) {
    	String clazzName = clazz.getName();
        if (knownClasses.get(clazzName)!=null)
            return;
        /* check the supertypes, if any */
        Class superClass = clazz.getSuperclass();
        if (superClass!=null && !isRootClass(superClass)) {
            String superName = superClass.getName();
            if (knownClasses.get(superName)==null) {
                // superclass not checked yet
                verifySchema(superClass,schemaChangeObjects,session,flags);
            }
        }
        // The class is marked before its attributes are checked, so it is not checked again in
        // this run even if this call throws or returns early.
        knownClasses.put(clazzName,clazzName);
		ClassHandle ch= session.locateClass(clazz.getName());
        Pickler p = constructPickler(clazz,session);
		AttrString cls_name = session.newAttrString("name");
 		AttrHandleArray cls_supcls = session.newAttrHandleArray("supclses");
 		AttrHandleArray cls_subcls = session.newAttrHandleArray("subclses");
 		AttrHandleArray cls_attrs = session.newAttrHandleArray("attrs");
		AttrString attr_name = session.newAttrString("name");
 		AttrHandle	attr_domain = session.newAttrHandle("domain");
 		AttrInt	attr_repfactor = session.newAttrInt("repfactor");
 		AttrHandle	attr_auxinfo = session.newAttrHandle("auxinfo");
		// hTable maps attribute names to AttrInfo for the Java class, and shTable holds inherited
		// ones. checkHTable is a copy whose entries are removed as stored attributes match, so
		// what remains exists only in the Java class.
		Hashtable hTable = p.getAttrDescs();
		Hashtable shTable = p.getSuperAttrDescs();
		Hashtable checkHTable = (Hashtable)hTable.clone();
		ch.locateObject(5);
		Handle[] attrs = ch.get(cls_attrs);
		EvolveSchemaChange evsc = null;
		if (attrs != null) {
	        for (int i=0; i<attrs.length; i++) {
				attrs[i].locateObject(5);
				Handle domain = (Handle)attrs[i].get(attr_domain);
				String attrName = (String)attrs[i].get(attr_name);
				// A missing or empty domain handle yields an empty domain name.
				String domainName = (domain==null) || domain.isEmpty() ? "" : 
									(String)domain.get(cls_name);
				int repfactor = attrs[i].get(attr_repfactor);
				String auxInfoJavaStr = 
            		session.getAttributeJavaType(attrs[i]);
				// Attributes found in shTable are skipped, because they are compared when the
				// superclass itself is verified.
				if (shTable==null ||
					shTable.get(attrName)==null) {
					//Attribute not inherited from a superclass.
					Object tblVal;
					if ((tblVal=hTable.get(attrName))!=null) {
						AttrInfo ainfo = (AttrInfo)tblVal;
						String javaType = ainfo.getJavaType();
						// A type mismatch becomes a whole-class redefinition when redefine is
						// requested; otherwise it is error 9803, reported with both type strings.
						if (!(ifSchemaCompatible(javaType,auxInfoJavaStr))) {
							//Incompatible attributes.
							if (flags.f_redefine) {
								//redefine class is requested.
								ReDefineSchemaChange rdsc = 
								new ReDefineSchemaChange(clazzName,
									session,ch);
								schemaChangeObjects.addElement(rdsc);
								return;
							} else {
								throw new VSchemaException(
								9803,
								clazz.getName(),attrName,javaType,
								auxInfoJavaStr);
							}
						} else {
							//Attributes compatible, nothing left to check for it
							checkHTable.remove(attrName);
						}
					} else {
						//Attribute doesn't exist in redefining schema.
						if (!flags.f_evolve) {
							// The stored attribute no longer exists in the Java class, and
							// evolution is off, so the only alternatives are redefinition or error
							// 9805.
							if (flags.f_redefine) {
								//redefine class is requested.
								ReDefineSchemaChange rdsc = 
								new ReDefineSchemaChange(clazzName,
											session,ch);
								schemaChangeObjects.addElement(rdsc);
								return;
							} else {
								throw new VSchemaException(
								9805,
								clazz.getName(),attrName,null,
								auxInfoJavaStr);
							}
						} else {
							//Evolution requested, but check if the attribute was
							//already dropped.
							if (!isAttributeDropped(clazz,attrName)) {
								// One EvolveSchemaChange per class collects every drop and add.
								if (evsc==null)
									evsc=new EvolveSchemaChange(ch,clazzName,
																	session);
								evsc.addAttributeToDrop(attrName);
								//Note attribute was dropped.
								addToDroppedAttributes(clazzName,attrName);
							}
						}
					}
				}
        	}
			// Attributes left over are new in the Java class and have no stored counterpart. With
			// evolve they are added, with redefine the class is redefined, and otherwise error
			// 9805 is thrown with no type strings.
			if (checkHTable.size()>0) {
				Enumeration e = checkHTable.keys();
				while (e.hasMoreElements()) {
					String attrName = (String)e.nextElement();
					AttrInfo ainfo = (AttrInfo)checkHTable.get(attrName);
					if (flags.f_evolve) {
						//Evolution requested.
						if (evsc==null)
							evsc=new EvolveSchemaChange(ch,clazzName,
																session);
						evsc.addAttributeToAdd(attrName,ainfo);
					} else if (flags.f_redefine) {
						//redefine class is requested.
						ReDefineSchemaChange rdsc = 
						new ReDefineSchemaChange(clazzName,
												session,ch);
						schemaChangeObjects.addElement(rdsc);
						return;
					} else {
						throw new VSchemaException(
						9805,
						clazz.getName(),attrName,null,
						null);
					}
				}
			}			
		}
		// The evolve change is appended only after every attribute is checked, and only if
		// something was dropped or added.
		if (evsc!=null)
			schemaChangeObjects.addElement(evsc);
	}
	/**
	 * Types match if the descriptors are equal, or if they form a primitive and wrapper pair in
	 * either direction, including arrays of them. For example, "I" and "Ljava/lang/Integer;"
	 * match, and so do "[F" and "[Ljava/lang/Float;", but "I" and "Ljava/lang/Long;" do not. The
	 * prefix test only filters out pairs in which neither side is a java/lang class.
	 */
	private static boolean ifSchemaCompatible(String javaType,
												String auxInfoJavaStr) {
		//short cut: If both javaType and auxInfoJavaStr are the same,
		//then the schema is compatible.
		if (javaType.equals(auxInfoJavaStr))
			return true;
		//If either javaType or auxInfoJavaStr is a Java class, then
		//check if one is primitive type and the other is its wrapper
		//type.
		if (javaType.startsWith("Ljava/lang/") ||
						javaType.startsWith("[Ljava/lang/") ||
						auxInfoJavaStr.startsWith("Ljava/lang/") ||
						auxInfoJavaStr.startsWith("[Ljava/lang/"))
			//Check for all possible primitive type and wrapper type combinations.
			if ((javaType.equals("Z") && (auxInfoJavaStr.equals("Ljava/lang/Boolean;"))) ||
				(javaType.equals("Ljava/lang/Boolean;") && (auxInfoJavaStr.equals("Z"))) ||
				(javaType.equals("B") && (auxInfoJavaStr.equals("Ljava/lang/Byte;"))) ||
				(javaType.equals("Ljava/lang/Byte;") && (auxInfoJavaStr.equals("B"))) ||
				(javaType.equals("C") && (auxInfoJavaStr.equals("Ljava/lang/Character;"))) ||
				(javaType.equals("Ljava/lang/Character;") && (auxInfoJavaStr.equals("C"))) ||
				(javaType.equals("D") && (auxInfoJavaStr.equals("Ljava/lang/Double;"))) ||
				(javaType.equals("Ljava/lang/Double;") && (auxInfoJavaStr.equals("D"))) ||
				(javaType.equals("F") && (auxInfoJavaStr.equals("Ljava/lang/Float;"))) ||
				(javaType.equals("Ljava/lang/Float;") && (auxInfoJavaStr.equals("F"))) ||
				(javaType.equals("I") && (auxInfoJavaStr.equals("Ljava/lang/Integer;"))) ||
				(javaType.equals("Ljava/lang/Integer;") && (auxInfoJavaStr.equals("I"))) ||
				(javaType.equals("J") && (auxInfoJavaStr.equals("Ljava/lang/Long;"))) ||
				(javaType.equals("Ljava/lang/Long;") && (auxInfoJavaStr.equals("J"))) ||
				(javaType.equals("S") && (auxInfoJavaStr.equals("Ljava/lang/Short;"))) ||
				(javaType.equals("Ljava/lang/Short;") && (auxInfoJavaStr.equals("S"))) ||
				(javaType.equals("[Z") && (auxInfoJavaStr.equals("[Ljava/lang/Boolean;"))) ||
				(javaType.equals("[Ljava/lang/Boolean;") && (auxInfoJavaStr.equals("[Z"))) ||
				(javaType.equals("[B") && (auxInfoJavaStr.equals("[Ljava/lang/Byte;"))) ||
				(javaType.equals("[Ljava/lang/Byte;") && (auxInfoJavaStr.equals("[B"))) ||
				(javaType.equals("[D") && (auxInfoJavaStr.equals("[Ljava/lang/Double;"))) ||
				(javaType.equals("[Ljava/lang/Double;") && (auxInfoJavaStr.equals("[D"))) ||
				(javaType.equals("[F") && (auxInfoJavaStr.equals("[Ljava/lang/Float;"))) ||
				(javaType.equals("[Ljava/lang/Float;") && (auxInfoJavaStr.equals("[F"))) ||
				(javaType.equals("[I") && (auxInfoJavaStr.equals("[Ljava/lang/Integer;"))) ||
				(javaType.equals("[Ljava/lang/Integer;") && (auxInfoJavaStr.equals("[I"))) ||
				(javaType.equals("[S") && (auxInfoJavaStr.equals("[Ljava/lang/Short;"))) ||
				(javaType.equals("[Ljava/lang/Short;") && (auxInfoJavaStr.equals("[S"))))
				return true;
			else
				return false;
		else
			return false;
	}

    /**
     * Jod and Persistent end superclass walks and are never checked themselves.
     */
    static boolean isRootClass(Class clazz) {
        String name = clazz.getName();
        return (name.equals(jodClass) || name.equals(persistentClass));
    }
    
	/**
	 * Reflection failures are rethrown as VException with the cause chained.
	 */
	static Object newInstance(Class clazz) {
		Object obj;
		try {
			obj = clazz.newInstance();
		} catch (IllegalAccessException ex) {
			throw new VException().chainException(ex);
		} catch (InstantiationException ex) {
			throw new VException().chainException(ex);
		}
		return obj;
    }
    
    static void addToDroppedAttributes(String className,
    										String attributeName) {
		if (droppedAttributes==null)
			droppedAttributes = new Hashtable();
		// The key has the form "className:attributeName", which is the same form
		// isAttributeDropped builds.
		String value=className+":"+attributeName;
		droppedAttributes.put(value,value);
	}

    /**
     * Only superclasses are searched, not clazz itself. The walk goes up until a match is found or
     * the chain ends, and it returns false if nothing has been dropped yet.
     */
    static boolean isAttributeDropped(Class clazz,String attributeName) {
		boolean isAttrDropped = false;
		String className,key;
		Class superclass;
		if (droppedAttributes!=null) {
			superclass = clazz.getSuperclass();
			while (!isAttrDropped && superclass!=null) {
				className = superclass.getName();
				key = className+":"+attributeName;
				if (droppedAttributes.get(key)!=null)
					isAttrDropped = true;
				else
					superclass = superclass.getSuperclass();
			}
		}
		return isAttrDropped;
	}	
	
	/**
	 * Empties only the known-class table, so the next build checks every class again, while
	 * recorded dropped attributes stay.
	 */
	static void clearKnown() {
		if (knownClasses!=null)
			knownClasses.clear();
	}
}
