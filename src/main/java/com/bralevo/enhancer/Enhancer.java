/*
 * Enhancer rewrites parsed class files according to a one-letter category that its EnhancerConfig
 * gives each class: 'a' aware, 'c' or 'p' persistent with an extra pickler class, 'd' SCO, and 'n'
 * left unchanged. enhance rejects a class whose category disagrees with its superclass's category.
 * It then hands the class to ClassAware, ClassPersistent or ClassSCO and tags the class with an
 * attribute, so a later call returns it as it is. It also holds lookup tables that the rewriting
 * code reads: a per-instance table from descriptor to storage type, and static collection and
 * constructor maps shared by all instances. readConfigFile fills a ConfigFile with built-in
 * defaults around the user's own entries.
 */
package com.bralevo.enhancer;

import com.bralevo.enhancer.jvmlib.Attribute;
import com.bralevo.enhancer.jvmlib.ClassFile;
import com.bralevo.enhancer.jvmlib.ConUtf;
import com.bralevo.enhancer.jvmlib.MethodInfo;
import com.bralevo.enhancer.jvmlib.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Descriptors supplies the method-info constants used below, such as SCOTable_put and the
 * Tracked*_newInstance values. Implementing EnhancerConfig by forwarding to config lets an
 * Enhancer be passed where a configuration is expected.
 */
public class Enhancer implements Descriptors, EnhancerConfig {

    /**
     * Set once by the constructor; every category and field question below is answered by it.
     */
    public EnhancerConfig config;

    /**
     * Maps a JVM descriptor such as "I" or "[Ljava/lang/Long;" to the three-element String[] built
     * by put_type_info. It is filled per instance by init_type_info and later extended with enum
     * rows; a descriptor with no row yields null from mapJavaDescToTypeInfo.
     */
    private Hashtable type_info = new Hashtable();

    /**
     * These two maps and the enum list are static, so all Enhancer instances share them, and each
     * constructor call re-puts the same collection entries.
     */
    private static HashMap collection_map = new HashMap();
    /**
     * Keyed by the same descriptors as collection_map, since every put there is paired with one
     * here.
     */
    private static HashMap collection_constructor = new HashMap();
    /**
     * Holds descriptors of the form L<name>; for classes read as enums; FileEnhancer appends to it
     * through getEnumClasses.
     */
    private static List enum_classes = new ArrayList();

    /**
     * Name of the attribute marking a class as enhanced.
     */
    static final String ATT_ENHANCED_NAME = "Bralevo JVI Enhanced";

    /**
     * Make sure AttEnhanced is read so that it is a valid Attribute.
     */
    static {
        // Runs once when the class is initialized, so the attribute class is registered under this
        // name before any enhance call looks for the attribute.
        ClassFile.installAttributeClass(ATT_ENHANCED_NAME, AttEnhanced.class);
    }

    /**
     * Create a new enhancer with the given config.
     */
    public Enhancer(EnhancerConfig config) {
        // config is stored before the tables are built, though neither filler reads it.
        // init_util_collections writes the static maps, so a second Enhancer refills the same
        // shared maps with the same entries.
        this.config = config;
        init_type_info();
        init_util_collections();
    }

    /**
     * Enhance a class based on this enhancers config object.
     */
    public ClassFile[] enhance(ClassFile clazz) {
        // Looks up the category for the class's own name and defers to the two-argument overload,
        // which does every check.
        String class_name = clazz.getName();
        char category = config.categoryOfClass(class_name);
        return enhance(clazz, category);
    }

    /**
     * Enhance a class based on the given category.
     */
    public ClassFile[] enhance(ClassFile clazz, char category) {
        // 0x200 is the JVM ACC_INTERFACE access flag, so an interface or an 'n' class comes back
        // as the sole element without reaching ClassAnalysis or the superclass check.
        if (category == 'n' || ((clazz.access_flags & 0x200) != 0)) {
            // not a Persistent Aware super class, an interface, or the user
            // does not want it enhanced so just return it w/o any modification
            return new ClassFile[]{clazz};
        }
        // Checked before analysis, so a class that already carries the marker added by
        // markEnhanced passes through untouched, and a second enhance call on the same ClassFile
        // does not rewrite it again.
        Attribute att = (Attribute) clazz.attributes.findAttribute(ATT_ENHANCED_NAME);
        if (att != null) {
            // class has already been enhanced
            return new ClassFile[]{clazz};
        }
        ClassAnalysis analysis = new ClassAnalysis(clazz, this);
        String super_name;
        char super_category;
        // Root classes skip this check. Otherwise the superclass category must equal this one,
        // with one exception: an 'a' class may extend an 'n' class. For example 'c' over 'c'
        // passes and 'a' over 'n' passes, while 'c' over 'n' or 'a' over 'c' throws
        // CategoryMismatchException.
        if (!analysis.is_root) {
            super_name = clazz.getSuperName();
            super_category = config.categoryOfClass(super_name);
            if (super_category != category && !(category == 'a' && super_category == 'n')) {
                // category of class does not match it's super classes' category
                throw new CategoryMismatchException(clazz.getName(), category, super_name, super_category);
            }
        }

        // Each enhancing branch rewrites clazz in place and then adds the enhanced marker; an
        // unknown code throws, with the code as the message.
        switch (category) {
            case 'a':
                // make aware
                ClassAware.makeAware(clazz, this);
                markEnhanced(clazz, category);
                break;
            case 'n':
                // do nothing
                return new ClassFile[]{clazz};
            case 'c':
            case 'p':
                // make persistent (capable or always)
                ClassPickler pickler = new ClassPickler(clazz, analysis);
                ClassPersistent.makePersistent(clazz, analysis);
                markEnhanced(clazz, category);
                return new ClassFile[]{clazz, pickler};
            case 'd':
                // make transparent SCO
                ClassSCO.makeSCO(clazz, this);
                markEnhanced(clazz, category);
                break;
            default:
                throw new RuntimeException(category + "");
        }

        return new ClassFile[]{clazz};
    }

    /**
     * Convert a category code into a human readable String.
     */
    public static String categoryAsString(char category) {
        // Any code other than the five listed ones throws, so a new category needs a case here as
        // well as in enhance.
        switch (category) {
            case 'a':
                return "Persistent Aware";
            case 'c':
                return "Persistent Capable";
            case 'p':
                return "Persistent Always";
            case 'd':
                return "Transparent Dirty Owner";
            case 'n':
                return "Not Persistent Aware";
            default:
                throw new RuntimeException("Unknown category: " + category);
        }
    }

    /**
     * Get method info to setOwner from a JVM descriptor of the field's type.
     */
    MethodInfo mapJavaDescToSetOwnerMethod(String descriptor) {
        // The checks run in this order: any array descriptor, then the exact descriptors for
        // Object and Enumeration, then other object descriptors whose class the config puts in
        // 'd'. For example "[I" gives SCOTable_put, and "Ljava/lang/Object;" gives
        // SCOTable_setOwner without asking the config. A primitive such as "I", or a class in
        // another category, gives null.
        if (descriptor.startsWith("[")) {
            // array
            return SCOTable_put;
        } else if (descriptor.equals("Ljava/lang/Object;") || descriptor.equals("Ljava/util/Enumeration;")) {
            return SCOTable_setOwner;
        } else if (descriptor.startsWith("L") && (categoryOfClass(Util.mapJavaDescToClass(descriptor)) == 'd')) {
            return SCO_setOwner;
        }
        return null;
    }

    /**
     * Map the given descriptor from a field access into a String[].
     *
     * @return null if no info on the field descriptor found (aware class
     *         field)
     */
    String[] mapJavaDescToTypeInfo(String desc) {
        // Returns the stored array itself. For "Ljava/sql/Date;" it is {"sql_Date_52", "AttrInt",
        // "asDate"}, and for "Z" its last element is null.
        return (String[]) type_info.get(desc);
    }

    /**
     * Determine what category the given class falls into.
     */
    public char categoryOfClass(String class_name) {
        // This and the four methods below forward to config unchanged, so an Enhancer answers
        // exactly as the configuration it wraps.
        return config.categoryOfClass(class_name);
    }

    /**
     * Determine if the field is persistent, derived transient, or pure transient.
     */
    public int categoryOfField(String class_name, String field_name, boolean is_java_transient) {
        return config.categoryOfField(class_name, field_name, is_java_transient);
    }

    /**
     * Name of OID attribute to add to Always Persistent Capable classes.
     */
    public String oidAttrName(String class_name) {
        return config.oidAttrName(class_name);
    }

    /**
     * Check if the named field should be made private.
     */
    public boolean privatizeField(String class_name, String field_name) {
        return config.privatizeField(class_name, field_name);
    }

    /**
     * Should transparently persistent SCOs track changes?
     */
    public boolean trackSCOs() {
        return config.trackSCOs();
    }

    /**
     * Mark a class as enhanced
     */
    static void markEnhanced(ClassFile clazz, char category) {
        // The attribute name is looked up in the class's constant pool and becomes the name of a
        // new AttEnhanced that records the category with the fixed arguments given here. Appending
        // it to the class attributes is what the already-enhanced check in enhance finds.
        ConUtf name = (ConUtf) clazz.pool.findUtf(ATT_ENHANCED_NAME);
        AttEnhanced att_enhanced = new AttEnhanced(name, category, 8, 0, 1);
        clazz.attributes.addElement(att_enhanced);
    }

    /**
     * Appends one entry whose pattern text is wrapped in a Pattern; the order of these calls sets
     * precedence in readConfigFile.
     */
    static void addConfigEntry(ConfigFile config, char category, String pattern) {
        config.add(new ConfigEntry(category, new Pattern(pattern)));
    }

    /**
     * Read the given config file, surrounding its entries with built-in defaults.
     */
    public static void readConfigFile(ConfigFile config, String file_name) throws IOException {

        // Check file is ok
        File file = new File(file_name);
        // The file is checked before any entry is added, so a missing or unreadable file throws
        // MissingConfigFileException and leaves config unchanged.
        if (!file.isFile() || !file.canRead())
            throw new MissingConfigFileException(file_name);

        // Default values: Other specifications will be added to the table,
        // so these represent worst case scenarios for those classes.
        addConfigEntry(config, 'n', "boolean");
        addConfigEntry(config, 'n', "byte");
        addConfigEntry(config, 'n', "char");
        addConfigEntry(config, 'n', "double");
        addConfigEntry(config, 'n', "int");
        addConfigEntry(config, 'n', "float");
        addConfigEntry(config, 'n', "long");
        addConfigEntry(config, 'n', "short");

        // Library classes with fixed categories: all are 'c' except DVector, which is 'd'. They
        // are added ahead of the file's entries, so under the earlier-wins rule the file cannot
        // change the category of these exact names.
        addConfigEntry(config, 'c', "com.bralevo.trans.CapableWithHash");
        addConfigEntry(config, 'c', "com.bralevo.util.VHashtable");
        addConfigEntry(config, 'c', "com.bralevo.util.VVector");
        addConfigEntry(config, 'c', "com.bralevo.util.LargeVector");
        addConfigEntry(config, 'd', "com.bralevo.util.DVector");
        addConfigEntry(config, 'c', "com.bralevo.odmg.BagOfObject");
        addConfigEntry(config, 'c', "com.bralevo.odmg.ListOfObject");
        addConfigEntry(config, 'c', "com.bralevo.odmg.SetOfObject");
        addConfigEntry(config, 'c', "com.bralevo.odmg3.ArrayOfObject");
        addConfigEntry(config, 'c', "com.bralevo.odmg3.BagOfObject");
        addConfigEntry(config, 'c', "com.bralevo.odmg3.ListOfObject");
        addConfigEntry(config, 'c', "com.bralevo.odmg3.SetOfObject");
        addConfigEntry(config, 'c', "com.bralevo.odmg3.MapOfObject");
        addConfigEntry(config, 'c', "com.bralevo.odmg3.DMap");
        addConfigEntry(config, 'c', "com.bralevo.odmg3.DCollection");
        addConfigEntry(config, 'c', "com.bralevo.odmg3.DSet");
        addConfigEntry(config, 'c', "com.bralevo.odmg3.DBag");
        addConfigEntry(config, 'c', "com.bralevo.odmg3.DList");
        addConfigEntry(config, 'c', "com.bralevo.odmg3.DArray");

        // Add specifications from the file. If there are duplicates, the
        // earlier mentions of a pattern take precedence.
        config.addFile(file_name);

        // Defaults for remaining classes. These take least precedence and so
        // are added last.
        addConfigEntry(config, 'n', "java.**");
        addConfigEntry(config, 'n', "com.bralevo.**");
        addConfigEntry(config, 'n', "org.apache.oro.**");
    }

    /**
     * Populate the type_info hashtable.
     */
    private void init_type_info() {
        /*
        * table to provide info for each type storing data in one of the
        * database local types.
        *
        * The string array contains the following elements.
        *            0-conversion function
        *            1-database local type
        *            2-datatype interface method
        *
        */
        /* boolean  boolean */
        put_type_info("Ljava/lang/Boolean;", "Boolean", "AttrBoolean");
        // Boxed and primitive forms share an attribute type but differ in conversion name;
        // "Ljava/lang/Boolean;" maps to "Boolean" and "Z" maps to "boolean".
        put_type_info("Z", "boolean", "AttrBoolean");
        /* Boolean  boolean[] */
        put_type_info("[Ljava/lang/Boolean;", "Boolean_array", "AttrBooleanArray");
        put_type_info("[Z", "boolean_array", "AttrBooleanArray");
        /* Byte     byte */
        put_type_info("Ljava/lang/Byte;", "Byte", "AttrByte");
        put_type_info("B", "byte", "AttrByte");
        /* Byte     byte[] */
        put_type_info("[Ljava/lang/Byte;", "Byte_array", "AttrByteArray");
        put_type_info("[B", "byte_array", "AttrByteArray");
        /* Character   short */
        put_type_info("Ljava/lang/Character;", "Character", "AttrShort");
        // char and Character use the short attribute types, the same AttrShort and AttrShortArray
        // used for short below.
        put_type_info("C", "char", "AttrShort");
        /* Character   short[] */
        put_type_info("[Ljava/lang/Character;", "Character_array", "AttrShortArray");
        put_type_info("[C", "char_array", "AttrShortArray");
        /* Double      double */
        put_type_info("Ljava/lang/Double;", "Double", "AttrDouble");
        put_type_info("D", "double", "AttrDouble");
        /* Double      double[] */
        put_type_info("[Ljava/lang/Double;", "Double_array", "AttrDoubleArray");
        put_type_info("[D", "double_array", "AttrDoubleArray");
        /* Float       float */
        put_type_info("Ljava/lang/Float;", "Float", "AttrFloat");
        put_type_info("F", "float", "AttrFloat");
        /* Float       float[] */
        put_type_info("[Ljava/lang/Float;", "Float_array", "AttrFloatArray");
        put_type_info("[F", "float_array", "AttrFloatArray");
        /* Handle local type */
        put_type_info("Lcom/bralevo/fund/Handle;", "Handle", "AttrHandle");
        put_type_info("[Lcom/bralevo/fund/Handle;", "Handle_array", "AttrHandleArray");
        /* java.lang.Integer   int*/
        put_type_info("Ljava/lang/Integer;", "Integer", "AttrInt");
        put_type_info("I", "int", "AttrInt");
        /* java.lang.Integer   int[] */
        put_type_info("[Ljava/lang/Integer;", "Integer_array", "AttrIntArray");
        put_type_info("[I", "int_array", "AttrIntArray");
        /* java.lang.Short     short */
        put_type_info("Ljava/lang/Short;", "Short", "AttrShort");
        put_type_info("S", "short", "AttrShort");
        /* java.lang.Short     short[] */
        put_type_info("[Ljava/lang/Short;", "Short_array", "AttrShortArray");
        put_type_info("[S", "short_array", "AttrShortArray");
        /* String              char* */
        put_type_info("Ljava/lang/String;", "String", "AttrString");
        /* Long                long*/
        put_type_info("Ljava/lang/Long;", "Long_52", "AttrLong");
        put_type_info("J", "long_52", "AttrLong");
        /* Long                long[]*/
        put_type_info("[Ljava/lang/Long;", "Long_array_52", "AttrLongArray");
        put_type_info("[J", "long_array_52", "AttrLongArray");
        /* java.sql.Date		int */
        put_type_info("Ljava/sql/Date;", "sql_Date_52", "AttrInt", "asDate");
        /* java.sql.Date		int[] */
        put_type_info("[Ljava/sql/Date;", "sql_Date_array_52", "AttrIntArray", "asDateArray");
        /* java.sql.Time		int */
        put_type_info("Ljava/sql/Time;", "Time_52", "AttrInt", "asTime");
        /* java.sql.Time		int[] */
        put_type_info("[Ljava/sql/Time;", "Time_array_52", "AttrIntArray", "asTimeArray");
        /* java.sql.Timestamp   long*/
        put_type_info("Ljava/sql/Timestamp;", "Timestamp_52", "AttrLong", "asTimestamp");
        /* java.sql.Timestamp   long[]*/
        put_type_info("[Ljava/sql/Timestamp;", "Timestamp_array_52", "AttrLongArray", "asTimestampArray");
        /* java.util.Date   long*/
        put_type_info("Ljava/util/Date;", "util_Date_52", "AttrLong", "asTimestamp");
        /* java.util.Date   long[]*/
        put_type_info("[Ljava/util/Date;", "util_Date_array_52", "AttrLongArray", "asTimestampArray");
    }

    private void init_util_collections() {
        // Each collection descriptor gets a tracked class name here and its construction method
        // info in the other map. For example "Ljava/util/ArrayList;" pairs
        // com/bralevo/internal/tracked/TrackedArrayList with TrackedArrayList_newInstance.
        collection_map.put("Ljava/util/Collection;", "com/bralevo/internal/tracked/TrackedCollection");
        collection_constructor.put("Ljava/util/Collection;", TrackedCollection_newInstance);

        collection_map.put("Ljava/util/AbstractCollection;", "com/bralevo/internal/tracked/TrackedAbstractCollection");
        collection_constructor.put("Ljava/util/AbstractCollection;", TrackedAbstractCollection_newInstance);

        collection_map.put("Ljava/util/List;", "com/bralevo/internal/tracked/TrackedList");
        collection_constructor.put("Ljava/util/List;", TrackedList_newInstance);

        collection_map.put("Ljava/util/AbstractList;", "com/bralevo/internal/tracked/TrackedAbstractList");
        collection_constructor.put("Ljava/util/AbstractList;", TrackedAbstractList_newInstance);

        collection_map.put("Ljava/util/ArrayList;", "com/bralevo/internal/tracked/TrackedArrayList");
        collection_constructor.put("Ljava/util/ArrayList;", TrackedArrayList_newInstance);

        collection_map.put("Ljava/util/Vector;", "com/bralevo/internal/tracked/TrackedVector");
        collection_constructor.put("Ljava/util/Vector;", TrackedVector_newInstance);

        collection_map.put("Ljava/util/Dictionary;", "com/bralevo/internal/tracked/TrackedDictionary");
        collection_constructor.put("Ljava/util/Dictionary;", TrackedDictionary_newInstance);

        collection_map.put("Ljava/util/Hashtable;", "com/bralevo/internal/tracked/TrackedHashtable");
        collection_constructor.put("Ljava/util/Hashtable;", TrackedHashtable_newInstance);

        collection_map.put("Ljava/util/HashSet;", "com/bralevo/internal/tracked/TrackedHashSet");
        collection_constructor.put("Ljava/util/HashSet;", TrackedHashSet_newInstance);

        collection_map.put("Ljava/util/Set;", "com/bralevo/internal/tracked/TrackedSet");
        collection_constructor.put("Ljava/util/Set;", TrackedSet_newInstance);

        collection_map.put("Ljava/util/AbstractSet;", "com/bralevo/internal/tracked/TrackedAbstractSet");
        collection_constructor.put("Ljava/util/AbstractSet;", TrackedAbstractSet_newInstance);

        collection_map.put("Ljava/util/SortedSet;", "com/bralevo/internal/tracked/TrackedSortedSet");
        collection_constructor.put("Ljava/util/SortedSet;", TrackedSortedSet_newInstance);

        collection_map.put("Ljava/util/NavigableSet;", "com/bralevo/internal/tracked/TrackedNavigableSet");
        collection_constructor.put("Ljava/util/NavigableSet;", TrackedNavigableSet_newInstance);

        collection_map.put("Ljava/util/LinkedHashSet;", "com/bralevo/internal/tracked/TrackedLinkedHashSet");
        collection_constructor.put("Ljava/util/LinkedHashSet;", TrackedLinkedHashSet_newInstance);

        collection_map.put("Ljava/util/Stack;", "com/bralevo/internal/tracked/TrackedStack");
        collection_constructor.put("Ljava/util/Stack;", TrackedStack_newInstance);

        collection_map.put("Ljava/util/TreeSet;", "com/bralevo/internal/tracked/TrackedTreeSet");
        collection_constructor.put("Ljava/util/TreeSet;", TrackedTreeSet_newInstance);

        collection_map.put("Ljava/util/AbstractSequentialList;", "com/bralevo/internal/tracked/TrackedAbstractSequentialList");
        collection_constructor.put("Ljava/util/AbstractSequentialList;", TrackedAbstractSequentialList_newInstance);

        collection_map.put("Ljava/util/LinkedList;", "com/bralevo/internal/tracked/TrackedLinkedList");
        collection_constructor.put("Ljava/util/LinkedList;", TrackedLinkedList_newInstance);

        collection_map.put("Ljava/util/Map;", "com/bralevo/internal/tracked/TrackedMap");
        collection_constructor.put("Ljava/util/Map;", TrackedMap_newInstance);

        collection_map.put("Ljava/util/AbstractMap;", "com/bralevo/internal/tracked/TrackedAbstractMap");
        collection_constructor.put("Ljava/util/AbstractMap;", TrackedAbstractMap_newInstance);

        collection_map.put("Ljava/util/SortedMap;", "com/bralevo/internal/tracked/TrackedSortedMap");
        collection_constructor.put("Ljava/util/SortedMap;", TrackedSortedMap_newInstance);

        collection_map.put("Ljava/util/NavigableMap;", "com/bralevo/internal/tracked/TrackedNavigableMap");
        collection_constructor.put("Ljava/util/NavigableMap;", TrackedNavigableMap_newInstance);

        collection_map.put("Ljava/util/HashMap;", "com/bralevo/internal/tracked/TrackedHashMap");
        collection_constructor.put("Ljava/util/HashMap;", TrackedHashMap_newInstance);

        collection_map.put("Ljava/util/IdentityHashMap;", "com/bralevo/internal/tracked/TrackedIdentityHashMap");
        collection_constructor.put("Ljava/util/IdentityHashMap;", TrackedIdentityHashMap_newInstance);

        collection_map.put("Ljava/util/LinkedHashMap;", "com/bralevo/internal/tracked/TrackedLinkedHashMap");
        collection_constructor.put("Ljava/util/LinkedHashMap;", TrackedLinkedHashMap_newInstance);

        collection_map.put("Ljava/util/TreeMap;", "com/bralevo/internal/tracked/TrackedTreeMap");
        collection_constructor.put("Ljava/util/TreeMap;", TrackedTreeMap_newInstance);

        collection_map.put("Ljava/util/BitSet;", "com/bralevo/internal/tracked/TrackedBitSet");
        collection_constructor.put("Ljava/util/BitSet;", TrackedBitSet_newInstance);

        collection_map.put("Ljava/util/Properties;", "com/bralevo/internal/tracked/TrackedProperties");
        collection_constructor.put("Ljava/util/Properties;", TrackedProperties_newInstance);

        ////////////////////////////////////////////////////////
        //Support for interfaces, the code will get the right
        //matching class to use.  This block of code should be
        //last
        ///////////////////////////////////////////////////////


        collection_map.put("Ljava/util/List;", "com/bralevo/internal/tracked/TrackedList");
        collection_constructor.put("Ljava/util/List;", TrackedList_newInstance);

        collection_map.put("Ljava/util/Set;", "com/bralevo/internal/tracked/TrackedSet");
        collection_constructor.put("Ljava/util/Set;", TrackedSet_newInstance);

        collection_map.put("Ljava/util/Map;", "com/bralevo/internal/tracked/TrackedMap");
        collection_constructor.put("Ljava/util/Map;", TrackedMap_newInstance);

        collection_map.put("Ljava/util/SortedSet;", "com/bralevo/internal/tracked/TrackedSortedSet");
        collection_constructor.put("Ljava/util/SortedSet;", TrackedSortedSet_newInstance);

        collection_map.put("Ljava/util/SortedMap;", "com/bralevo/internal/tracked/TrackedSortedMap");
        collection_constructor.put("Ljava/util/SortedMap;", TrackedSortedMap_newInstance);

    }

    /**
     * Stores {conversion_method, attr_type, as_method} under the descriptor, replacing any earlier
     * array for the same descriptor. Hashtable rejects a null key with NullPointerException, but
     * as_method may be null. This method is package-private, and FileEnhancer calls it to add an
     * "Enum"/"AttrString" row for each enum class.
     */
    void put_type_info(String type, String conversion_method, String attr_type,
                       String as_method) {
        String[] info = {conversion_method, attr_type, as_method};
        type_info.put(type, info);
    }

    /**
     * For types with no as method; the stored third element is null.
     */
    void put_type_info(String type, String conversion_method, String attr_type) {
        put_type_info(type, conversion_method, attr_type, null);
    }

    /**
     * Returns the static map itself, so a change made through it is seen by every Enhancer.
     */
    public HashMap getCollectionMap() {
        return collection_map;
    }

    public HashMap getConstructorMap() {
        return collection_constructor;
    }

    /**
     * The live shared list; FileEnhancer appends enum descriptors to it while it runs.
     */
    public List getEnumClasses() {
        return enum_classes;
    }
}
