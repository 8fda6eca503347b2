package com.bralevo.enhancer;

import com.bralevo.enhancer.jvmlib.FieldInfo;
import com.bralevo.enhancer.jvmlib.MethodInfo;

/**
 * This class contains information about standard Java and Bralevo
 * classes that is used by the enhancer. Instead of referencing these
 * classes directly, the enhancer uses their internal names, their
 * descriptors and MethodInfo or FieldInfo objects for their methods
 * and fields. The constants are divided into the following groups:
 *  1. Names of the packages
 *  2. Names of the classes
 *  3. Descriptors for the classes
 *  4. Method signatures
 *  5. Handles for methods and fields
 */

interface Descriptors {

    // 1. Packages

    /** Bralevo package fund */
    String FUND_PREFIX = "com/bralevo/fund/";
    /** Bralevo package trans */
    String TRANS_PREFIX = "com/bralevo/trans/";
    /** Bralevo package util */
    String UTIL_PREFIX = "com/bralevo/util/";
    /** Bralevo package internal tracked */
    String TRACKED_PREFIX = "com/bralevo/internal/tracked/";
    /** Bralevo package internal tracked jdk15 */
    String TRACKED_JDK15_PREFIX = "com/bralevo/internal/tracked/jdk15/";

    // 2. Classes

    /** Bralevo attribute class for persistent data */
    String ATTR = FUND_PREFIX+"Attr";
    /** Bralevo attribute class for Handle field */
    String ATTR_HANDLE = FUND_PREFIX+"AttrHandle";
    /** Bralevo attribute class for Handle array field */
    String ATTR_HANDLE_ARRAY = FUND_PREFIX+"AttrHandleArray";
    /** Bralevo attribute class for boolean field */
    String ATTR_BOOLEAN = FUND_PREFIX+"AttrBoolean";
    /** Bralevo attribute class for byte field */
    String ATTR_BYTE = FUND_PREFIX+"AttrByte";
    /** Bralevo attribute class for double field */
    String ATTR_DOUBLE = FUND_PREFIX+"AttrDouble";
    /** Bralevo attribute class for float field */
    String ATTR_FLOAT = FUND_PREFIX+"AttrFloat";
    /** Bralevo attribute class for int field */
    String ATTR_INT = FUND_PREFIX+"AttrInt";
    /** Bralevo attribute class for short field */
    String ATTR_SHORT = FUND_PREFIX+"AttrShort";
    /** Bralevo attribute class for boolean array field */
    String ATTR_BOOLEAN_ARRAY = FUND_PREFIX+"AttrBooleanArray";
    /** Bralevo attribute class for byte array field */
    String ATTR_BYTE_ARRAY = FUND_PREFIX+"AttrByteArray";
    /** Bralevo attribute class for double array field */
    String ATTR_DOUBLE_ARRAY = FUND_PREFIX+"AttrDoubleArray";
    /** Bralevo attribute class for float array field */
    String ATTR_FLOAT_ARRAY = FUND_PREFIX+"AttrFloatArray";
    /** Bralevo attribute class for int array field */
    String ATTR_INT_ARRAY = FUND_PREFIX+"AttrIntArray";
    /** Bralevo attribute class for short array field */
    String ATTR_SHORT_ARRAY = FUND_PREFIX+"AttrShortArray";

    /** Java class for byte array stream */
    String BYTE_ARRAY_STREAM = "java/io/ByteArrayOutputStream";
    /** Bralevo capable with hash interface */
    String CAPABLE_WITH_HASH = TRANS_PREFIX+"CapableWithHash";
    /** Java class which describes ClassCastException */
    String CLASS_CAST_EXCEPTION = "java/lang/ClassCastException";
    /** Bralevo class which exposes DVector methods */
    String DVECTOR = UTIL_PREFIX+"DVector";
    /** Bralevo class which exposes CppList methods */
    String CPPLIST = UTIL_PREFIX+"CppList";
    /** Bralevo class which exposes CppHashMap methods */
    String CPPHASHMAP = UTIL_PREFIX+"CppHashMap";
    /** Bralevo class which exposes CppHashSet methods */
    String CPPHASHSET = UTIL_PREFIX+"CppHashSet";
    /** Java class which describes Field attributes  */
    String FIELD = "java/lang/reflect/Field";
    /** Bralevo class which describes Handle attributes */
    String HANDLE = FUND_PREFIX+"Handle";
    /** Java class which describes Hashtable methods */
    String HASHTABLE = "java/util/Hashtable";
    /**  Java class which describes invocation target exceptions */
    String INVOCATION_TARGET_EXCEPTION = "java/lang/reflect/InvocationTargetException";
    /** Bralevo class which describes Jod attributes */
    String JOD = TRANS_PREFIX+"Jod";
    /** Bralevo class which describes JodList attributes */
    String JOD_LIST = TRANS_PREFIX+"JodList";
    /** Java class which describes Member attributes */
    String MEMBER = "java/lang/reflect/Member";
    /** Java class which describes Method attributes */
    String METHOD = "java/lang/reflect/Method";
    /** Java class which describes Object attributes  */
    String OBJECT = "java/lang/Object";
    /** Bralevo class which describes Persistent attributes */
    String PERSISTENT = TRANS_PREFIX+"Persistent";
    /** Bralevo class which describes Pickler attributes */
    String PICKLER = TRANS_PREFIX+"Pickler";
    /** Bralevo class which describes SCO attributes */
    String SCO = TRANS_PREFIX+"SCO";
    /** Bralevo class which describes SCOSerial attributes */
    String SCO_SERIAL = TRANS_PREFIX+"SCOSerial";
    /** Bralevo class which describes SCOTable attributes */
    String SCO_TABLE = TRANS_PREFIX+"SCOTable";
    /** Bralevo class which exposes Session methods */
    String SESSION = FUND_PREFIX+"Session";
    /** Java String class */
    String STRING = "java/lang/String";
    /** Bralevo class which describes Reflection attributes */
    String REFLECTION = TRANS_PREFIX+"Reflection";
    /** Java class which describes runtime exceptions */
    String RUNTIME_EXCEPTION = "java/lang/RuntimeException";
    /** Bralevo class which exposes TransSession methods */
    String TRANS_SESSION = TRANS_PREFIX+"TransSession";
    /** Bralevo class exposes VException methods */
    String VEXCEPTION = FUND_PREFIX+"VException";
    /** Bralevo class which describes Wrappers attributes */
    String WRAPPERS = TRANS_PREFIX+"Wrappers";

    /** Bralevo factory for tracked collections */
    String TRACKED_COLLECTION_FACTORY =
            TRACKED_PREFIX+"TrackedCollectionFactory";
    /** Bralevo tracked Collection class which exposes all corresponding methods */
    String TRACKED_COLLECTION = TRACKED_PREFIX+"TrackedCollection";
    /** Bralevo tracked AbstractCollection class which exposes
all corresponding methods */
    String TRACKED_ABSTRACTCOLLECTION =
            TRACKED_PREFIX+"TrackedAbstractCollection";
    /** Bralevo tracked List class which exposes all corresponding methods */
    String TRACKED_LIST = TRACKED_PREFIX+"TrackedList";
    /** Bralevo tracked AbstractList class which exposes
all corresponding methods */
    String TRACKED_ABSTRACTLIST = TRACKED_PREFIX+"TrackedAbstractList";
    /** Bralevo tracked ArrayList class which exposes all corresponding methods */
    String TRACKED_ARRAYLIST = TRACKED_PREFIX+"TrackedArrayList";
    /** Bralevo tracked Vector class which exposes all corresponding methods */
    String TRACKED_VECTOR = TRACKED_PREFIX+"TrackedVector";
    /** Bralevo tracked Dictionary class which exposes all corresponding methods */
    String TRACKED_DICTIONARY = TRACKED_PREFIX+"TrackedDictionary";
    /** Bralevo tracked Hashtable class which exposes all corresponding methods */
    String TRACKED_HASHTABLE = TRACKED_PREFIX+"TrackedHashtable";
    /** Bralevo tracked Set class which exposes all corresponding methods */
    String TRACKED_SET = TRACKED_PREFIX+"TrackedSet";
    /** Bralevo tracked AbstractSet class which exposes
all corresponding methods */
    String TRACKED_ABSTRACTSET = TRACKED_PREFIX+"TrackedAbstractSet";
    /** Bralevo tracked SortedSet class which exposes all corresponding methods */
    String TRACKED_SORTEDSET = TRACKED_PREFIX+"TrackedSortedSet";
    /** Bralevo tracked NavigableSet class which exposes all corresponding methods */
    String TRACKED_NAVIGABLESET = TRACKED_PREFIX+"TrackedNavigableSet";
    /** Bralevo tracked HashSet class which exposes all corresponding methods */
    String TRACKED_HASHSET = TRACKED_PREFIX+"TrackedHashSet";
    /** Bralevo tracked LinkedHashSet class which exposes all corresponding methods */
    String TRACKED_LINKEDHASHSET = TRACKED_PREFIX+"TrackedLinkedHashSet";
    /** Bralevo tracked Stack class which exposes all corresponding methods */
    String TRACKED_STACK = TRACKED_PREFIX+"TrackedStack";
    /** Bralevo tracked TreeSet class which exposes all corresponding methods */
    String TRACKED_TREESET = TRACKED_PREFIX+"TrackedTreeSet";
    /** Bralevo tracked AbstractSequentialList class which exposes
all corresponding methods */
    String TRACKED_ABSTRACTSEQUENTIALLIST =
            TRACKED_PREFIX+"TrackedAbstractSequentialList";
    /** Bralevo tracked LinkedList class which exposes all corresponding methods */
    String TRACKED_LINKEDLIST = TRACKED_PREFIX+"TrackedLinkedList";
    /** Bralevo tracked Map class which exposes all corresponding methods */
    String TRACKED_MAP = TRACKED_PREFIX+"TrackedMap";
    /** Bralevo tracked AbstractMap class which exposes
all corresponding methods */
    String TRACKED_ABSTRACTMAP = TRACKED_PREFIX+"TrackedAbstractMap";
    /** Bralevo tracked SortedMap class which exposes all corresponding methods */
    String TRACKED_SORTEDMAP = TRACKED_PREFIX+"TrackedSortedMap";
    /** Bralevo tracked NavigableMap class which exposes all corresponding methods */
    String TRACKED_NAVIGABLEMAP = TRACKED_PREFIX+"TrackedNavigableMap";
    /** Bralevo tracked HashMap class which exposes all corresponding methods */
    String TRACKED_HASHMAP = TRACKED_PREFIX+"TrackedHashMap";
    /** Bralevo tracked IdentityHashMap class which exposes all corresponding methods */
    String TRACKED_IDENTITYHASHMAP = TRACKED_PREFIX+"TrackedIdentityHashMap";
    /** Bralevo tracked LinkedHashMap class which exposes all corresponding methods */
    String TRACKED_LINKEDHASHMAP = TRACKED_PREFIX+"TrackedLinkedHashMap";
    /** Bralevo tracked TreeMap class which exposes all corresponding methods */
    String TRACKED_TREEMAP = TRACKED_PREFIX+"TrackedTreeMap";
    /** Bralevo tracked BitSet class which exposes all corresponding methods */
    String TRACKED_BITSET = TRACKED_PREFIX+"TrackedBitSet";
    /** Bralevo tracked Properties class which exposes all corresponding methods */
    String TRACKED_PROPERTIES = TRACKED_PREFIX+"TrackedProperties";


    // 3. Descriptors

    /** Descriptor of the Bralevo Attr class */
    String ATTR_DESC = "L"+ATTR+";";
    /** Descriptor of the Bralevo AttrHandle class */
    String ATTR_HANDLE_DESC = "L"+ATTR_HANDLE+";";
    /** Descriptor of the Bralevo AttrHandleArray class */
    String ATTR_HANDLE_ARRAY_DESC = "L"+ATTR_HANDLE_ARRAY+";";
    /** Descriptor of the Bralevo AttrBoolean class */
    String ATTR_BOOLEAN_DESC = "L"+ATTR_BOOLEAN+";";
    /** Descriptor of the Bralevo AttrByte class */
    String ATTR_BYTE_DESC = "L"+ATTR_BYTE+";";
    /** Descriptor of the Bralevo AttrDouble class */
    String ATTR_DOUBLE_DESC = "L"+ATTR_DOUBLE+";";
    /** Descriptor of the Bralevo AttrFloat class */
    String ATTR_FLOAT_DESC = "L"+ATTR_FLOAT+";";
    /** Descriptor of the Bralevo AttrInt class */
    String ATTR_INT_DESC = "L"+ATTR_INT+";";
    /** Descriptor of the Bralevo AttrShort class */
    String ATTR_SHORT_DESC = "L"+ATTR_SHORT+";";
    /** Descriptor of the Bralevo AttrBooleanArray class */
    String ATTR_BOOLEAN_ARRAY_DESC = "L"+ATTR_BOOLEAN_ARRAY+";";
    /** Descriptor of the Bralevo AttrByteArray class */
    String ATTR_BYTE_ARRAY_DESC = "L"+ATTR_BYTE_ARRAY+";";
    /** Descriptor of the Bralevo AttrDoubleArray class */
    String ATTR_DOUBLE_ARRAY_DESC = "L"+ATTR_DOUBLE_ARRAY+";";
    /** Descriptor of the Bralevo AttrFloatArray class */
    String ATTR_FLOAT_ARRAY_DESC = "L"+ATTR_FLOAT_ARRAY+";";
    /** Descriptor of the Bralevo AttrIntArray class */
    String ATTR_INT_ARRAY_DESC = "L"+ATTR_INT_ARRAY+";";
    /** Descriptor of the Bralevo AttrShortArray class */
    String ATTR_SHORT_ARRAY_DESC = "L"+ATTR_SHORT_ARRAY+";";

    /** Descriptor of the Java ByteArrayOutputStream */
    String BYTE_ARRAY_STREAM_DESC = "L"+BYTE_ARRAY_STREAM+";";
    /** Descriptor of the Bralevo class which exposes DVector methods */
    String DVECTOR_DESC = "L"+DVECTOR+";";
    /** Descriptor of the Bralevo class which exposes CppList methods */
    String CPPLIST_DESC = "L"+CPPLIST+";";
    /** Descriptor of the Bralevo class which exposes CppHashMap methods */
    String CPPHASHMAP_DESC = "L"+CPPHASHMAP+";";
    /** Descriptor of the Bralevo class which exposes CppHashSet methods */
    String CPPHASHSET_DESC = "L"+CPPHASHSET+";";
    /** Descriptor of the Java class which describes Field attributes  */
    String FIELD_DESC = "L"+FIELD+";";
    /** Descriptor of the Bralevo class which describes Handle attributes */
    String HANDLE_DESC = "L"+HANDLE+";";
    /** Descriptor of the Bralevo class which describes array of Handles */
    String HANDLE_ARRAY_DESC = "["+HANDLE_DESC;
    /** Descriptor of the Java class which describes Hashtable methods */
    String HASHTABLE_DESC = "L"+HASHTABLE+";";
    /** Descriptor of the Java class which describes InvocationTargetException */
    String INVOCATION_TARGET_EXCEPTION_DESC = "L"+INVOCATION_TARGET_EXCEPTION+";";
    /** Descriptor of the Bralevo class which describes Jod attributes */
    String JOD_DESC = "L"+JOD+";";
    /** Descriptor of the Bralevo class which describes Jod array */
    String JOD_ARRAY_DESC = "["+JOD_DESC;
    /** Descriptor of the Bralevo class which describes JodList attributes */
    String JOD_LIST_DESC = "L"+JOD_LIST+";";
    /** Descriptor of the Java class which describes Member attributes */
    String MEMBER_DESC = "L"+MEMBER+";";
    /** Descriptor of the Java class which describes Method attributes */
    String METHOD_DESC = "L"+METHOD+";";
    /** Descriptor of the Java class which describes Object attributes */
    String OBJECT_DESC = "L"+OBJECT+";";
    /** Descriptor of the Java array of class which describes Object attributes */
    String OBJECT_ARRAY_DESC = "["+OBJECT_DESC;
    /** Descriptor of the Bralevo class which describes Pickler attributes */
    String PICKLER_DESC = "L"+PICKLER+";";
    /** Descriptor of the Bralevo class which describes Reflection attributes */
    String REFLECTION_DESC = "L"+REFLECTION+";";
    /** Descriptor of the Java class which describes runtime exceptions */
    String RUNTIME_EXCEPTION_DESC = "L"+RUNTIME_EXCEPTION+";";
    /** Descriptor of the Bralevo class which describes SCO attributes */
    String SCO_DESC = "L"+SCO+";";
    /** Descriptor of the Bralevo class which describes SCOSerial attributes */
    String SCO_SERIAL_DESC = "L"+SCO_SERIAL+";";
    /** Descriptor of the Bralevo class which describes SCOTable attributes */
    String SCO_TABLE_DESC = "L"+SCO_TABLE+";";
    /** Descriptor of the Bralevo class which exposes Session methods */
    String SESSION_DESC = "L"+SESSION+";";
    /** Descriptor  of the Java class which describes java String */
    String STRING_DESC = "L"+STRING+";";
    /** Descriptor of the Bralevo class which exposes TransSession methods */
    String TRANS_SESSION_DESC = "L"+TRANS_SESSION+";";
    /** Descriptor of the Bralevo class exposes VException methods */
    String VEXCEPTION_DESC = "L"+VEXCEPTION+";";
    /** Descriptor of the Bralevo class which describes Wrappers attributes */
    String WRAPPERS_DESC = "L"+WRAPPERS+";";

    // 4. Method signatures

    /** Method signature (descriptor) of the method clone() */
    String CLONE_METHOD = "()"+OBJECT_DESC;
    /** Method signature of the method init(Handle h) */
    String INIT_HANDLE_METHOD = "("+HANDLE_DESC+")V";
    /** Method signature of a Jod pickle method taking (Pickler p, Handle h) */
    String JOD_PICKLE_METHOD = "("+PICKLER_DESC+HANDLE_DESC+")V";
    /** Method signature of the method void neighbors(TransSession, JodList) */
    String NEIGHBORS_METHOD = "("+TRANS_SESSION_DESC+JOD_LIST_DESC+")V";
    /** Method signature of the method newInstance(Handle h) */
    String NEW_INSTANCE_METHOD = "("+HANDLE_DESC+")"+JOD_DESC;
    /** Method signature of a Pickler pickle method taking (Jod j, Handle h) */
    String PICKLER_PICKLE_METHOD = "("+JOD_DESC+HANDLE_DESC+")V";
    /** Method signature of the method pseudoConstruct(Session) */
    String PSEUDO_CONSTRUCT_METHOD = "("+SESSION_DESC+")V";
    /** Method signature of the method readObject(ObjectInputStream oin) */
    String READ_OBJECT_METHOD = "("+"Ljava/io/ObjectInputStream;"+")V";
    /** Method signature of the method writeObject(ObjectOutputStream oout) */
    String WRITE_OBJECT_METHOD = "("+"Ljava/io/ObjectOutputStream;"+")V";
    /** Method signature of the incTimestamp() method */
    String INC_TIMESTAMP_METHOD = "()V";

    // 5. Method and field handles

    /** Handle DVector_get */
    MethodInfo DVector_get = new MethodInfo(DVECTOR, "_vj_get",
            "("+HANDLE_DESC+ATTR_BYTE_ARRAY_DESC+ATTR_HANDLE_ARRAY_DESC+
            ATTR_INT_DESC+ATTR_INT_DESC+")"+DVECTOR_DESC);
    /** Handle DVector_neighbors */
    MethodInfo DVector_neighbors = new MethodInfo(DVECTOR, "_vj_neighbors",
            "("+DVECTOR_DESC+JOD_DESC+TRANS_SESSION_DESC+JOD_LIST_DESC+
            ")V");
    /** Handle DVector_put */
    MethodInfo DVector_put = new MethodInfo(DVECTOR, "_vj_put",
            "("+DVECTOR_DESC+HANDLE_DESC+ATTR_BYTE_ARRAY_DESC+
            ATTR_HANDLE_ARRAY_DESC+ATTR_INT_DESC+ATTR_INT_DESC+")V");
    /** Handle CppList_neighbors */
    MethodInfo CppList_neighbors = new MethodInfo(CPPLIST, "_vj_neighbors",
            "("+CPPLIST_DESC+JOD_DESC+TRANS_SESSION_DESC+JOD_LIST_DESC+
            ")V");
    /** Handle CppHashMap_neighbors */
    MethodInfo CppHashMap_neighbors = new MethodInfo(CPPHASHMAP,
                                                     "_vj_neighbors",
            "("+CPPHASHMAP_DESC+JOD_DESC+TRANS_SESSION_DESC+JOD_LIST_DESC+
            ")V");
    /** Handle CppHashSet_neighbors */
    MethodInfo CppHashSet_neighbors = new MethodInfo(CPPHASHSET,
                                                     "_vj_neighbors",
            "("+CPPHASHSET_DESC+JOD_DESC+TRANS_SESSION_DESC+JOD_LIST_DESC+
            ")V");
    /** Handle Field_get */
    MethodInfo Field_get = new MethodInfo(FIELD, "get",
                                          "("+OBJECT_DESC+")"+OBJECT_DESC);
    /** Handle Field_getBoolean */
    MethodInfo Field_getBoolean = new MethodInfo(FIELD, "getBoolean",
                                                 "("+OBJECT_DESC+")Z");
    /** Handle Field_getByte */
    MethodInfo Field_getByte = new MethodInfo(FIELD, "getByte",
                                                 "("+OBJECT_DESC+")B");
    /** Handle Field_getChar */
    MethodInfo Field_getChar = new MethodInfo(FIELD, "getChar",
                                                 "("+OBJECT_DESC+")C");
    /** Handle Field_getDouble */
    MethodInfo Field_getDouble = new MethodInfo(FIELD, "getDouble",
                                                 "("+OBJECT_DESC+")D");
    /** Handle Field_getFloat */
    MethodInfo Field_getFloat = new MethodInfo(FIELD, "getFloat",
                                                 "("+OBJECT_DESC+")F");
    /** Handle Field_getInt */
    MethodInfo Field_getInt = new MethodInfo(FIELD, "getInt",
                                                 "("+OBJECT_DESC+")I");
    /** Handle Field_getLong */
    MethodInfo Field_getLong = new MethodInfo(FIELD, "getLong",
                                                 "("+OBJECT_DESC+")J");
    /** Handle Field_getShort */
    MethodInfo Field_getShort = new MethodInfo(FIELD, "getShort",
                                                 "("+OBJECT_DESC+")S");
    /** Handle Field_set */
    MethodInfo Field_set = new MethodInfo(FIELD, "set",
                                          "("+OBJECT_DESC+OBJECT_DESC+")V");
    /** Handle Field_setBoolean */
    MethodInfo Field_setBoolean = new MethodInfo(FIELD, "setBoolean",
                                                 "("+OBJECT_DESC+"Z)V");
    /** Handle Field_setByte */
    MethodInfo Field_setByte = new MethodInfo(FIELD, "setByte",
                                              "("+OBJECT_DESC+"B)V");
    /** Handle Field_setChar */
    MethodInfo Field_setChar = new MethodInfo(FIELD, "setChar",
                                              "("+OBJECT_DESC+"C)V");
    /** Handle Field_setDouble */
    MethodInfo Field_setDouble = new MethodInfo(FIELD, "setDouble",
                                                "("+OBJECT_DESC+"D)V");
    /** Handle Field_setFloat */
    MethodInfo Field_setFloat = new MethodInfo(FIELD, "setFloat",
                                               "("+OBJECT_DESC+"F)V");
    /** Handle Field_setInt */
    MethodInfo Field_setInt = new MethodInfo(FIELD, "setInt",
                                             "("+OBJECT_DESC+"I)V");
    /** Handle Field_setLong */
    MethodInfo Field_setLong = new MethodInfo(FIELD, "setLong",
                                             "("+OBJECT_DESC+"J)V");
    /** Handle Field_setShort */
    MethodInfo Field_setShort = new MethodInfo(FIELD, "setShort",
                                              "("+OBJECT_DESC+"S)V");
    /** Handle Hashtable_init */
    MethodInfo Hashtable_init = new MethodInfo(HASHTABLE, "<init>",
                                               "()V");
    /** Handle Jod_handle */
    FieldInfo  Jod_handle = new FieldInfo(JOD, "_vj_handle",
                                          HANDLE_DESC);
    /** Handle Jod_isUptodate */
    FieldInfo  Jod_isUptodate = new FieldInfo(JOD, "_vj_isUptodate",
                                              "Z");
    /** Handle Jod_isDirty */
    FieldInfo  Jod_isDirty = new FieldInfo(JOD, "_vj_isDirty",
                                           "Z");
    /** Handle Jod_flags */
    FieldInfo  Jod_flags = new FieldInfo(JOD, "_vj_flags",
                                         "I");
    /** Handle Jod_clone */
    MethodInfo Jod_clone = new MethodInfo(JOD, "clone",
                                          "()"+OBJECT_DESC);
    /** Handle Jod_invalidate */
    MethodInfo Jod_invalidate = new MethodInfo(JOD, "_vj_invalidate",
                                               "()V");
    /** Handle Jod_unpickle_Jod */
    MethodInfo Jod_unpickle_Jod = new MethodInfo(JOD, "_vj_unpickle_Jod",
                                                 "()V");
    /** Handle Jod_update */
    MethodInfo Jod_update = new MethodInfo(JOD, "_vj_update",
                                           "()V");
    /** Handle Jod_dirty */
    MethodInfo Jod_dirty = new MethodInfo(JOD, "_vj_dirty",
                                           "()V");
    /** Handle Jod_update_fully */
    MethodInfo Jod_update_fully = new MethodInfo(JOD, "_vj_update_fully",
                                           "()V");
    /** Handle Jod_getOidAsLong */
    MethodInfo Jod_getOidAsLong = new MethodInfo(JOD, "_vj_getOidAsLong",
                                           "()Ljava/lang/Long;");
    /** Handle Method_invoke */
    MethodInfo Method_invoke = new MethodInfo(METHOD, "invoke",
                                           "("+OBJECT_DESC+OBJECT_ARRAY_DESC+
                                           ")"+OBJECT_DESC);
    /** Handle Object_clone */
    MethodInfo Object_clone = new MethodInfo(OBJECT, "clone",
                                             CLONE_METHOD);
    /** Handle ObjectOutputStream_defaultWriteObject */
    MethodInfo ObjectOutputStream_defaultWriteObject = new MethodInfo(
        "java/io/ObjectOutputStream", "defaultWriteObject", "()V");
    /** Handle Pickler_attrDescs */
    FieldInfo Pickler_attrDescs = new FieldInfo(PICKLER, "_vj_attrDescs",
                                                HASHTABLE_DESC);
    /** Handle Pickler_addAttribute */
    MethodInfo Pickler_addAttribute = new MethodInfo(PICKLER, "addAttribute",
            "("+STRING_DESC+STRING_DESC+ATTR_DESC+")V");
    /** Handle Pickler_checkForSuper */
    MethodInfo Pickler_checkForSuper = new MethodInfo(PICKLER, "checkForSuper",
            "()V");
    /** Handle Pickler_get_byte_array */
    MethodInfo Pickler_get_byte_array = new MethodInfo(PICKLER, "get_byte_array",
            "("+HANDLE_DESC+ATTR_BYTE_ARRAY_DESC+")[B");
    /** Handle Pickler_get_String */
    MethodInfo Pickler_get_String = new MethodInfo(PICKLER, "get_String",
            "("+HANDLE_DESC+STRING_DESC+")"+STRING_DESC);
    /** Handle Pickler_get_loid */
    MethodInfo Pickler_get_loid = new MethodInfo(PICKLER, "get_loid",
            "("+HANDLE_DESC+ATTR_HANDLE_DESC+")J");
    /** Handle Pickler_get_loid_array */
    MethodInfo Pickler_get_loid_array = new MethodInfo(PICKLER,
            "get_loid_array", "("+HANDLE_DESC+ATTR_HANDLE_ARRAY_DESC+")[J");
    /** Handle Pickler_loidToJod */
    MethodInfo Pickler_loidToJod = new MethodInfo(PICKLER,
            "loidToJod", "("+HANDLE_DESC+"J)"+JOD_DESC);
    /** Handle Pickler_loidsToJods */
    MethodInfo Pickler_loidsToJods = new MethodInfo(PICKLER,
            "loidsToJods", "("+HANDLE_DESC+"[J[Ljava/lang/Object;)V");
    /** Handle Pickler_put_byte_array */
    MethodInfo Pickler_put_byte_array = new MethodInfo(PICKLER, "put_byte_array",
            "("+HANDLE_DESC+ATTR_BYTE_ARRAY_DESC+"[B)V");
    /** Handle Pickler_put_loid_array */
    MethodInfo Pickler_put_loid_array = new MethodInfo(PICKLER,
            "put_loid_array", "("+HANDLE_DESC+ATTR_HANDLE_ARRAY_DESC+"[J)V");
    /** Handle Pickler_put_Jod */
    MethodInfo Pickler_put_Jod = new MethodInfo(PICKLER, "put_Jod",
            "("+HANDLE_DESC+ATTR_HANDLE_DESC+OBJECT_DESC+"J)V");
    /** Handle Pickler_put_String */
    MethodInfo Pickler_put_String = new MethodInfo(PICKLER, "put_String",
            "("+HANDLE_DESC+STRING_DESC+STRING_DESC+")V");
    /** Handle Pickler_put_Jod_array */
    MethodInfo Pickler_put_Jod_array = new MethodInfo(PICKLER, "put_Jod_array",
            "("+HANDLE_DESC+ATTR_HANDLE_ARRAY_DESC+"[Ljava/lang/Object;[J)V");
    /** Handle Reflection_get_get_method */
    MethodInfo Reflection_get_get_method = new MethodInfo(REFLECTION,
            "get_get_method", "("+FIELD_DESC+")"+METHOD_DESC);
    /** Handle Reflection_get_set_method */
    MethodInfo Reflection_get_set_method = new MethodInfo(REFLECTION,
            "get_set_method", "("+FIELD_DESC+")"+METHOD_DESC);
    /** Handle SCO_owner */
    FieldInfo SCO_owner = new FieldInfo(SCO, "_vj_owner", JOD_DESC);
    /** Handle SCO_dirty */
    MethodInfo SCO_dirty = new MethodInfo(SCO, "_vj_dirty",
                                             "()V");
    /** Handle SCO_setOwner */
    MethodInfo SCO_setOwner = new MethodInfo(SCO, "_vj_setOwner",
                                             "("+SCO_DESC+JOD_DESC+")V");
    /** Handle SCOSerial_bytes */
    FieldInfo SCOSerial_bytes = new FieldInfo(SCO_SERIAL, "bytes", "[B");
    /** Handle SCOSerial_loids */
    FieldInfo SCOSerial_loids = new FieldInfo(SCO_SERIAL, "loids", "[J");
    /** Handle SCOSerial_deserialize */
    MethodInfo SCOSerial_deserialize = new MethodInfo(SCO_SERIAL,
            "deserialize", "("+HANDLE_DESC+"[B[J)"+OBJECT_DESC);
    /** Handle SCOSerial_neighbors */
    MethodInfo SCOSerial_neighbors = new MethodInfo(SCO_SERIAL,
            "neighbors", "("+OBJECT_DESC+JOD_DESC+TRANS_SESSION_DESC+JOD_LIST_DESC+
            ")"+SCO_SERIAL_DESC);
    /** Handle SCOTable_put */
    MethodInfo SCOTable_put = new MethodInfo(SCO_TABLE, "put",
            "("+OBJECT_DESC+JOD_DESC+")V");
    /** Handle SCOTable_setOwner */
    MethodInfo SCOTable_setOwner = new MethodInfo(SCO_TABLE, "setOwner",
            "("+OBJECT_DESC+JOD_DESC+")V");
    
    /** TrackedCollectionFactory new instance */
    MethodInfo TrackedCollectionFactory_newInstance = new MethodInfo(TRACKED_COLLECTION_FACTORY, "getInstance", 
    		"()"+"L"+TRACKED_COLLECTION_FACTORY+";");
    /** TrackedCollection new instance */
    MethodInfo TrackedCollection_newInstance = new MethodInfo(TRACKED_COLLECTION_FACTORY, "createCollection", 
    		"(Ljava/util/Collection;"+JOD_DESC+")Ljava/util/Collection;");
    /** TrackedAbstractCollection new instance */
    MethodInfo TrackedAbstractCollection_newInstance = new MethodInfo(TRACKED_COLLECTION_FACTORY, "createCollection", 
    		"(Ljava/util/Collection;"+JOD_DESC+")Ljava/util/Collection;");
    /** TrackedList new instance */
    MethodInfo TrackedList_newInstance = new MethodInfo(TRACKED_COLLECTION_FACTORY, "createCollection", 
    		"(Ljava/util/Collection;"+JOD_DESC+")Ljava/util/Collection;");
    /** TrackedAbstractList new instance */
    MethodInfo TrackedAbstractList_newInstance = new MethodInfo(TRACKED_COLLECTION_FACTORY, "createCollection", 
    		"(Ljava/util/Collection;"+JOD_DESC+")Ljava/util/Collection;");
    /** TrackedArrayList new instance */
    MethodInfo TrackedArrayList_newInstance = new MethodInfo(TRACKED_COLLECTION_FACTORY, "createCollection", 
    		"(Ljava/util/Collection;"+JOD_DESC+")Ljava/util/Collection;");
    /** TrackedBitSet new instance */
    MethodInfo TrackedBitSet_newInstance = new MethodInfo(TRACKED_COLLECTION_FACTORY, "createBitSet", 
    		"(Ljava/util/BitSet;"+JOD_DESC+")Ljava/util/BitSet;");
    /** TrackedMap new instance */
    MethodInfo TrackedMap_newInstance = new MethodInfo(TRACKED_COLLECTION_FACTORY, "createMap", 
	"(Ljava/util/Map;"+JOD_DESC+")Ljava/util/Map;");
    /** TrackedAbstractMap new instance */
    MethodInfo TrackedAbstractMap_newInstance = new MethodInfo(TRACKED_COLLECTION_FACTORY, "createMap", 
	"(Ljava/util/Map;"+JOD_DESC+")Ljava/util/Map;");
    /** TrackedSortedMap new instance */
    MethodInfo TrackedSortedMap_newInstance = new MethodInfo(TRACKED_COLLECTION_FACTORY, "createMap", 
	"(Ljava/util/Map;"+JOD_DESC+")Ljava/util/Map;");
    /** TrackedNavigableMap new instance */
    MethodInfo TrackedNavigableMap_newInstance = new MethodInfo(TRACKED_COLLECTION_FACTORY, "createMap", 
	"(Ljava/util/Map;"+JOD_DESC+")Ljava/util/Map;");
    /** TrackedHashMap new instance */
    MethodInfo TrackedHashMap_newInstance = new MethodInfo(TRACKED_COLLECTION_FACTORY, "createMap", 
    		"(Ljava/util/Map;"+JOD_DESC+")Ljava/util/Map;");
    /** TrackedSet new instance */
    MethodInfo TrackedSet_newInstance = new MethodInfo(TRACKED_COLLECTION_FACTORY, "createCollection", 
    		"(Ljava/util/Collection;"+JOD_DESC+")Ljava/util/Collection;");
    /** TrackedAbstractSet new instance */
    MethodInfo TrackedAbstractSet_newInstance = new MethodInfo(TRACKED_COLLECTION_FACTORY, "createCollection", 
    		"(Ljava/util/Collection;"+JOD_DESC+")Ljava/util/Collection;");
    /** TrackedSortedSet new instance */
    MethodInfo TrackedSortedSet_newInstance = new MethodInfo(TRACKED_COLLECTION_FACTORY, "createCollection", 
    		"(Ljava/util/Collection;"+JOD_DESC+")Ljava/util/Collection;");
    /** TrackedNavigableSet new instance */
    MethodInfo TrackedNavigableSet_newInstance = new MethodInfo(TRACKED_COLLECTION_FACTORY, "createCollection", 
    		"(Ljava/util/Collection;"+JOD_DESC+")Ljava/util/Collection;");
    /** TrackedHashSet new instance */
    MethodInfo TrackedHashSet_newInstance = new MethodInfo(TRACKED_COLLECTION_FACTORY, "createCollection", 
    		"(Ljava/util/Collection;"+JOD_DESC+")Ljava/util/Collection;");
    
    /** TrackedDictionary new instance */
    MethodInfo TrackedDictionary_newInstance = new MethodInfo(TRACKED_COLLECTION_FACTORY, "createMap", 
    		"(Ljava/util/Map;"+JOD_DESC+")Ljava/util/Map;");
    /** TrackedHashtable new instance */
    MethodInfo TrackedHashtable_newInstance = new MethodInfo(TRACKED_COLLECTION_FACTORY, "createMap", 
    		"(Ljava/util/Map;"+JOD_DESC+")Ljava/util/Map;");
    /** TrackedIdentityHashMap new instance */
    MethodInfo TrackedIdentityHashMap_newInstance = new MethodInfo(TRACKED_COLLECTION_FACTORY, "createMap", 
    		"(Ljava/util/Map;"+JOD_DESC+")Ljava/util/Map;");
    /** TrackedLinkedHashMap new instance */
    MethodInfo TrackedLinkedHashMap_newInstance = new MethodInfo(TRACKED_COLLECTION_FACTORY, "createMap", 
    		"(Ljava/util/Map;"+JOD_DESC+")Ljava/util/Map;");
    /** TrackedLinkedHashSet new instance */
    MethodInfo TrackedLinkedHashSet_newInstance = new MethodInfo(TRACKED_COLLECTION_FACTORY, "createCollection", 
    		"(Ljava/util/Collection;"+JOD_DESC+")Ljava/util/Collection;");
    /** TrackedAbstractSequentialList new instance */
    MethodInfo TrackedAbstractSequentialList_newInstance = new MethodInfo(TRACKED_COLLECTION_FACTORY, "createCollection", 
    		"(Ljava/util/Collection;"+JOD_DESC+")Ljava/util/Collection;");
    /** TrackedLinkedList new instance */
    MethodInfo TrackedLinkedList_newInstance = new MethodInfo(TRACKED_COLLECTION_FACTORY, "createCollection", 
    		"(Ljava/util/Collection;"+JOD_DESC+")Ljava/util/Collection;");
    /** TrackedProperties new instance */
    MethodInfo TrackedProperties_newInstance = new MethodInfo(TRACKED_COLLECTION_FACTORY, "createMap", 
    		"(Ljava/util/Map;"+JOD_DESC+")Ljava/util/Map;");
    /** TrackedStack new instance */
    MethodInfo TrackedStack_newInstance = new MethodInfo(TRACKED_COLLECTION_FACTORY, "createCollection", 
    		"(Ljava/util/Collection;"+JOD_DESC+")Ljava/util/Collection;");
    /** TrackedTreeMap new instance */
    MethodInfo TrackedTreeMap_newInstance = new MethodInfo(TRACKED_COLLECTION_FACTORY, "createMap", 
    		"(Ljava/util/Map;"+JOD_DESC+")Ljava/util/Map;");
    /** TrackedTreeSet new instance */
    MethodInfo TrackedTreeSet_newInstance = new MethodInfo(TRACKED_COLLECTION_FACTORY, "createCollection", 
    		"(Ljava/util/Collection;"+JOD_DESC+")Ljava/util/Collection;");
    /** TrackedVector new instance */
    MethodInfo TrackedVector_newInstance = new MethodInfo(TRACKED_COLLECTION_FACTORY, "createCollection", 
    		"(Ljava/util/Collection;"+JOD_DESC+")Ljava/util/Collection;");
   
    /** Handle TransSession_addNeighbor */
    MethodInfo TransSession_addNeighbor = new MethodInfo(TRANS_SESSION,
            "addNeighbor", "("+JOD_DESC+OBJECT_DESC+JOD_LIST_DESC+")V");
    /** Handle TransSession_addNeighbors */
    MethodInfo TransSession_addNeighbors = new MethodInfo(TRANS_SESSION,
            "addNeighbors", "("+JOD_DESC+"[Ljava/lang/Object;"+JOD_LIST_DESC+")V");
    /** Handle TransSession_fixInterfaceArrayError */
    MethodInfo TransSession_fixInterfaceArrayError = new MethodInfo(TRANS_SESSION,
            "fixInterfaceArrayError", "("+VEXCEPTION_DESC+STRING_DESC+
            STRING_DESC+STRING_DESC+")"+VEXCEPTION_DESC);
    /** Handle TransSession_fixInterfaceError */
    MethodInfo TransSession_fixInterfaceError = new MethodInfo(TRANS_SESSION,
            "fixInterfaceError", "("+STRING_DESC+
            STRING_DESC+STRING_DESC+OBJECT_DESC+")"+VEXCEPTION_DESC);
    /** Handle TransSession_objectToJod */
    MethodInfo TransSession_objectToJod = new MethodInfo(TRANS_SESSION,
            "objectToJod", "("+OBJECT_DESC+")"+JOD_DESC);
    /** Handle TransSession_jodToHandle */
    MethodInfo TransSession_jodToHandle = new MethodInfo(TRANS_SESSION,
            "jodToHandle", "("+JOD_DESC+")"+HANDLE_DESC);
    /** Handle Wrappers_get_method_params */
    FieldInfo Wrappers_get_method_params = new FieldInfo(WRAPPERS,
            "get_method_params", "[Ljava/lang/Object;");
    /** Handle Wrappers_is_static */
    MethodInfo Wrappers_is_static = new MethodInfo(WRAPPERS,
            "is_static", "("+MEMBER_DESC+")Z");
    /** Handle Wrappers_rethrow */
    MethodInfo Wrappers_rethrow = new MethodInfo(WRAPPERS,
            "rethrow", "("+INVOCATION_TARGET_EXCEPTION_DESC+")"+
            RUNTIME_EXCEPTION_DESC);

    // Java API methods
    /** Handle Boolean_booleanValue */
    MethodInfo Boolean_booleanValue = new MethodInfo("java/lang/Boolean",
            "booleanValue", "()Z");
    /** Handle Byte_byteValue */
    MethodInfo Byte_byteValue = new MethodInfo("java/lang/Byte",
            "byteValue", "()B");
    /** Handle Character_charValue */
    MethodInfo Character_charValue = new MethodInfo("java/lang/Character",
            "charValue", "()C");
    /** Handle Double_doubleValue */
    MethodInfo Double_doubleValue = new MethodInfo("java/lang/Double",
            "doubleValue", "()D");
    /** Handle Float_floatValue */
    MethodInfo Float_floatValue = new MethodInfo("java/lang/Float",
            "floatValue", "()F");
    /** Handle Integer_intValue */
    MethodInfo Integer_intValue = new MethodInfo("java/lang/Integer",
            "intValue", "()I");
    /** Handle Long_longValue */
    MethodInfo Long_longValue = new MethodInfo("java/lang/Long",
            "longValue", "()J");
    /** Handle Short_shortValue */
    MethodInfo Short_shortValue = new MethodInfo("java/lang/Short",
            "shortValue", "()S");

    /** Handle Boolean_init */
    MethodInfo Boolean_init = new MethodInfo("java/lang/Boolean",
            "<init>", "(Z)V");
    /** Handle Byte_init */
    MethodInfo Byte_init = new MethodInfo("java/lang/Byte",
            "<init>", "(B)V");
    /** Handle Character_init */
    MethodInfo Character_init = new MethodInfo("java/lang/Character",
            "<init>", "(C)V");
    /** Handle Double_init */
    MethodInfo Double_init = new MethodInfo("java/lang/Double",
            "<init>", "(D)V");
    /** Handle Float_init */
    MethodInfo Float_init = new MethodInfo("java/lang/Float",
            "<init>", "(F)V");
    /** Handle Integer_init */
    MethodInfo Integer_init = new MethodInfo("java/lang/Integer",
            "<init>", "(I)V");
    /** Handle Long_init */
    MethodInfo Long_init = new MethodInfo("java/lang/Long",
            "<init>", "(J)V");
    /** Handle Short_init */
    MethodInfo Short_init = new MethodInfo("java/lang/Short",
            "<init>", "(S)V");

}
