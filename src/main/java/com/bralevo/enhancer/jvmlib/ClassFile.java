/*
 * Models one class file in memory: read parses the binary layout into a constant pool, access
 * flags, class references and vectors of interfaces, fields, methods and attributes, and write
 * emits those parts back in the same order. Classes can also be built from scratch, where the add
 * methods turn names and descriptors into entries of this instance's pool before appending fields
 * or methods. Lookup helpers search the field and method vectors, and defineClass loads the result
 * through its own loader. The serialVersionUID is either taken from a declared constant or hashed
 * from the class's sorted, non-private members.
 */
package com.bralevo.enhancer.jvmlib;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

public class ClassFile implements Writeable, Opcodes {

    private static final int CLASS_MAGIC = 0xcafebabe;

    private static final int DEFAULT_CLASS_MINOR = 0;

    /** Java 1.2 class file version; the default for JVM code gen. */

    private static final int DEFAULT_CLASS_MAJOR = 46;

    public int minor_version = DEFAULT_CLASS_MINOR;

    /**
     * Instances produced by read carry the input's version here; write caps only the value it
     * emits, so this field keeps the original number.
     */
    public int major_version = DEFAULT_CLASS_MAJOR;

    /**
     * The ConClass and ConUtf entries held by the other fields come from this pool: read resolves
     * them with pool.get, and the add methods create them with findUtf or findClass.
     */
    public ConstantPool pool;

    public int access_flags;

    public ConClass this_class;

    public ConClass super_class;

    public InterfaceVector interfaces;

    public FieldVector fields;

    public MethodVector methods;

    public AttributeVector attributes;

    // AccessFlags bit values:

    public static final int PUBLIC = 0x0001;

    public static final int FINAL = 0x0010;

    public static final int SUPER = 0x0020;

    public static final int INTERFACE = 0x0200;

    public static final int ABSTRACT = 0x0400;
    
    /** Set by the most recent read(); shared by all instances.
    **/
    static boolean isEnum = false;

    public ClassFile(

        int access_flags,

        String class_name,

        String super_class,

        boolean generate_default_constructor

        ) {

        // Must come first, because it creates the pool and the empty vectors that findClass and
        // addDefaultConstructor use.
        this();  // call default constructor

        this.access_flags = access_flags;

        this_class = pool.findClass(class_name);

        this.super_class = pool.findClass(super_class);

        // super_class is assigned just above, so the generated constructor calls the named
        // superclass's <init> rather than falling back to java/lang/Object.
        if( generate_default_constructor )

            addDefaultConstructor();

    }

    /** Create an empty class.  The constant pool and tables for
     interfaces, fields, methods and attributes are Vectors with no
     initial contents.
     */

    public ClassFile() {

        pool = new ConstantPool();

        interfaces = new InterfaceVector();

        fields = new FieldVector();

        methods = new MethodVector();

        attributes = new AttributeVector();

    }

    /**
     * Stores each argument as given, without copying; read uses this constructor to assemble the
     * parsed parts.
     */
    public ClassFile(

        int minor,

        int major,

        ConstantPool pool,

        int access_flags,

        ConClass this_class,

        ConClass super_class,

        InterfaceVector interfaces,

        FieldVector fields,

        MethodVector methods,

        AttributeVector attributes

        ) {

        minor_version = minor;

        major_version = major;

        this.pool = pool;

        this.access_flags = access_flags;

        this.this_class = this_class;

        this.super_class = super_class;

        this.interfaces = interfaces;

        this.fields = fields;

        this.methods = methods;

        this.attributes = attributes;

    }

    // Accessing class names

    public String getName() {

        return this_class.getName();

    }

    public String getSuperName() {

        return super_class.getName();

    }

    /** Returns true if the last class read extends java.lang.Enum
    **/
    public boolean getisEnum() {

        return isEnum;

    }

    // Reading a class file

    /** This is a hashtable for storing the Class objects corresponding
     to each type of Attribute.

     Attribute types are expected to be registered at startup time.

     */

    static Hashtable default_attribute_classes;

    static {
        // Runs once at class initialization and goes through the accessor, because the field is
        // still null at this point.
        Hashtable t = getDefaultAttributeClasses();
        t.put( "Code", AttCode.class );
        t.put( "ConstantValue", AttConstantValue.class );
        t.put( "Exceptions", AttExceptions.class );
        t.put( "LineNumberTable", AttLineNumberTable.class );
        t.put( "LocalVariableTable", AttLocalVariableTable.class );
        // Both local-variable attributes are parsed by the same class, so generic signature tables
        // are also held as AttLocalVariableTable objects.
        t.put( "LocalVariableTypeTable", AttLocalVariableTable.class );
    }

    /** Must synchronize this. */

    static synchronized Hashtable getDefaultAttributeClasses() {

        // Creating the table lazily inside the synchronized method keeps concurrent first callers
        // from building two tables.
        if( default_attribute_classes == null ) {

            default_attribute_classes = new Hashtable();

        }

        return default_attribute_classes;

    }

    /**
     * Adds or replaces the class for one attribute name in the shared table, which changes how
     * every later read(in) parses that attribute. Hashtable rejects a null name or class with
     * NullPointerException.
     */
    public static void installAttributeClass( String name, Class clazz ) {

        Hashtable t = getDefaultAttributeClasses();

        t.put( name, clazz );

    }

    /** Reads a class file using the default attribute classes.
     */

    public static ClassFile read( DataInputStream in ) throws IOException {

        return read( in, getDefaultAttributeClasses() );

    }

    public static ClassFile read( DataInputStream in, Hashtable att_classes )

        throws IOException {

        // Parts are consumed in class-file order: magic, minor, major, constant pool, flags, the
        // this and super indices, then the four vectors. The pool comes first because each later
        // index is resolved against it.
        int magic = in.readInt();

        // A wrong first word throws RuntimeException rather than IOException.
        if( magic != CLASS_MAGIC )

            throw new RuntimeException( "Bad magic number" );

        int minor = in.readUnsignedShort();

        int major = in.readUnsignedShort();

        ConstantPool pool = ConstantPool.read( in );

        int access_flags = in.readUnsignedShort();

        int this_class_index = in.readUnsignedShort();

        int super_class_index = in.readUnsignedShort();

        // Convert class names indices to ConClass objects:

        ConClass this_class = (ConClass) pool.get( this_class_index );

        ConClass super_class = (ConClass) pool.get( super_class_index );
        
        // Compares the internal slash-separated name and overwrites the static flag on every read,
        // whichever way the test goes.
        if (super_class.name.value.equals("java/lang/Enum"))
        	isEnum = true;
        else
        	isEnum = false;
        
        // att_classes is passed to each vector reader, so a different table changes which
        // attribute classes the fields, methods and class-level attributes are parsed into.
        InterfaceVector interfaces = InterfaceVector.read( in, pool );

        FieldVector fields = FieldVector.read( in, pool, att_classes );

        MethodVector methods = MethodVector.read( in, pool, att_classes );

        AttributeVector attributes =

            AttributeVector.read( in, pool, att_classes );

        return

            new ClassFile(

                minor,

                major,

                pool,

                access_flags,

                this_class,

                super_class,

                interfaces,

                fields,

                methods,

                attributes

        );

    }

    // Writing a class file

    /** Takes a DataOutputStream so that it can write primitive data
     in a machine independent way (e.g. Intel vs PowerPC byte
     order).
     */

    public void write( DataOutputStream out ) throws IOException {

        out.writeInt( CLASS_MAGIC );

        out.writeShort( minor_version );

        // The enhancer changes method code without keeping its stack maps (AttCode drops them), so
        // a class is written at version 49 at most, which the JVM verifies by type inference.
        out.writeShort( Math.min( major_version, 49 ) );

        pool.write( out );

        out.writeShort( access_flags );

        this_class.writeIndex( out );

        super_class.writeIndex( out );

        interfaces.write( out );

        fields.write( out );

        methods.write( out );

        attributes.write( out );

    }

    public void write( String file_name ) throws IOException {

        FileOutputStream fout = new FileOutputStream( file_name );

        DataOutputStream out = new DataOutputStream( fout );

        write( out );

        // Closing the DataOutputStream also flushes and closes the FileOutputStream beneath it.
        out.close();

    }

    public byte[] toByteArray() {

        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        DataOutputStream out = new DataOutputStream( bout );

        try {

            write( out );

            out.close();

            return bout.toByteArray();

        } catch( IOException exception ) {

            throw new RuntimeException( "IOException: " + exception );

        }

    }

    // Translating class names

    public String toFileName() {

        // Joins the parts that Util.translateClassName produces using the platform separator, then
        // appends the .class suffix.
        return Util.translateClassName( getName(), File.separatorChar )

            + ".class";

    }

    public String toFileName( String directory ) {

        // The directory string is joined with one separator and is not normalized, so a directory
        // that already ends in a separator gives a doubled one.
        return directory + File.separatorChar + toFileName();

    }

    public String toNoPackageName() {

        String name = getName();

        int pos = name.lastIndexOf( '/' );

        // Keeps only the part after the last slash: java/util/Map gives Map, and a name with no
        // slash is returned whole.
        if( pos != -1 ) name = name.substring( pos + 1 );

        return name;

    }

    public String toDotName() {

        return Util.translateClassName( getName(), '.' );

    }

    // Modifying the class structure

    public Field addField(

        int access_flags,

        String name,

        String descriptor

        ) {

        // The name and descriptor become UTF8 pool entries. The field is created with a null
        // attribute vector and is appended without checking for an existing one, so findField
        // returns the earlier of two duplicates.
        ConUtf name_utf = pool.findUtf( name );

        ConUtf desc_utf = pool.findUtf( descriptor );

        Field field =

            new Field(

                access_flags,

                name_utf,

                desc_utf,

                null

        );

        fields.addElement( field );

        return field;

    }

    public Method addMethod(

        int access_flags,

        String name,

        String descriptor,

        int max_stack,

        int max_local,

        JvmCode code,

        ExceptionTable exception_handlers,

        ClassVector exceptions_thrown

        ) {

        ConUtf name_utf = pool.findUtf( name );

        ConUtf desc_utf = pool.findUtf( descriptor );

        // code is dereferenced here for every method, abstract ones included, so it must not be
        // null even when no Code attribute is built.
        byte[] bytes = code.toByteArray();

        AttributeVector attributes = new AttributeVector( 2 );

        // Abstract methods get no Code attribute:

        if( (access_flags & ABSTRACT) == 0 ) {

            ConUtf code_utf = pool.findUtf( "Code" );

            // exception_handlers is stored as given, and the Code attribute gets no nested
            // attributes such as line numbers.
            AttCode att_code =

                new AttCode(

                    code_utf,

                    max_stack,

                    max_local,

                    bytes,

                    exception_handlers,

                    null // AttributeVector

            );

            attributes.addElement( att_code );

        }

        // A null list and an empty list both produce no Exceptions attribute.
        if( exceptions_thrown != null &&

            exceptions_thrown.size() > 0 ) {

            ConUtf exceptions_utf = pool.findUtf( "Exceptions" );

            AttExceptions att_exceptions =

                new AttExceptions( exceptions_utf, exceptions_thrown );

            attributes.addElement( att_exceptions );

        }

        Method method =

            new Method( access_flags, name_utf, desc_utf, attributes );

        methods.addElement( method );

        return method;

    }

    public void addDefaultConstructor() {

        JvmCode code = new JvmCode( this );

        // With no superclass set, the constructor calls java/lang/Object's <init>.
        String super_name =

            super_class == null ?

            "java/lang/Object" :

        super_class.getName();

        ConMethod super_init =

            pool.findMethod( super_name, "<init>", "()V" );

        code.write( ALOAD_0 );

        code.write( INVOKESPECIAL, super_init );

        code.write( RETURN );

        // max_stack is 1 because only this is ever pushed, and max_local is 1 for the single slot
        // that holds it; there are no handlers and no thrown exceptions.
        addMethod( PUBLIC, "<init>", "()V", 1, 1, code, null, null );

    }

    // Perform structural analysis:

    public Field findField( String name, String descriptor ) {

        // Linear scan that returns the first field whose name and descriptor both match exactly,
        // or null; findMethod below works the same way over the methods.
        int fields_count = fields.size();

        for( int i = 0; i < fields_count; i++ ) {

            Field field = fields.fieldAt( i );

            if( field.getName().equals( name ) &&

                field.getType().equals( descriptor ) ) {

                return field;

            }

        }

        return null;

    }

    public Method findMethod( String name, String descriptor ) {

        int methods_count = methods.size();

        for( int i = 0; i < methods_count; i++ ) {

            Method method = methods.methodAt( i );

            if( method.getName().equals( name ) &&

                method.getType().equals( descriptor ) ) {

                return method;

            }

        }

        return null;

    }

    // Create a class object from a ClassFile object:

    public Class defineClass() throws ClassNotFoundException {

        try {

            // The creator answers only for this class's own name and returns null for any other.
            ClassCreator creator =
            
                new ClassCreator() {

                public ClassFile create( String class_name ) {

                    return ClassFile.this.getName().equals( class_name ) ?
                            ClassFile.this :
                            null;

                }

            };

            ClassLoader loader = new JvmlibClassLoader( creator );

            // A ClassFormatError while defining the class yields null; ClassNotFoundException
            // still propagates.
            return loader.loadClass( getName() );

        } catch( ClassFormatError exception ) {

            return null;

        }

    }

    /** Returns the serialVersionUID.  It may be a value declared as a
     "static final long"; if not, it is calculated by enumerating the
     non-private elements of the class.  This value is used for the
     class's serialization and deserialization operations.
     */

    public long getSerialVersionUID() {

        // Only a field named serialVersionUID with descriptor J, a long, is considered.
        Field field = findField( "serialVersionUID", "J" );

        // A declared value counts whenever the field is static and final, whatever its access;
        // otherwise the value is computed.
        int flags = 0x0008 | 0x0010;  // static final

        // Example: flags 0x001A (private static final) masked with 0x0018 give 0x0018, so the
        // field counts; 0x0010 alone (final but not static) does not.
        if( field != null && (field.access_flags & flags) == flags ) {

            AttConstantValue attribute =

                (AttConstantValue) field.attributes.findAttribute(

                    "ConstantValue"

            );

            // A static final field without a ConstantValue attribute falls through to the computed
            // value. The constant is cast to ConLong, so it must be a long entry.
            if( attribute != null ) {

                ConLong constant = (ConLong) attribute.value;

                return constant.value;

            }

        }

        // It's not there; compute it:

        return computeSerialVersionUID();

    }

    public long computeSerialVersionUID() {

        MessageDigest md;

        try {

            // A runtime with no provider for the SHA digest makes this method throw
            // RuntimeException.
            md = MessageDigest.getInstance( "SHA" );

        } catch( NoSuchAlgorithmException exception ) {

            throw new RuntimeException( exception.toString() );

        }

        try {

            // Everything written is both digested and buffered in this array; only the digest is
            // used.
            ByteArrayOutputStream devnull =

                new ByteArrayOutputStream( 512 );

            DigestOutputStream mdo = new DigestOutputStream( devnull, md );

            // The class name is written first, in dot form, so java/util/Map is written as
            // java.util.Map.
            DataOutputStream data = new DataOutputStream( mdo );

            // Output class name:

            data.writeUTF( getName().replace( '/', '.' ) );

            // Output class modifiers:

            int access_flags = this.access_flags;

            // Only PUBLIC, FINAL, INTERFACE and ABSTRACT survive; SUPER and any other bit are
            // dropped, so 0x0021 (public, super) becomes 0x0001.
            access_flags &=

                PUBLIC | FINAL | INTERFACE
                | ABSTRACT;

            // Calculate class modifiers:

            if( (access_flags & INTERFACE) != 0 ) {

                // For an interface, ABSTRACT is set only if some method name does not start with
                // '<'. A non-public interface with just <clinit> writes 0x0200, and one with any
                // other method writes 0x0600.
                access_flags &= ~ABSTRACT;

                int length = this.methods.size();

                for( int i = 0; i < length; i++ ) {

                    Method method = this.methods.methodAt( i );

                    if( !method.getName().startsWith( "<" ) ) {

                        access_flags |= ABSTRACT;

                        break;

                    }

                }

            }

            // Output class modifiers:

            data.writeInt( access_flags );

            // For each interface (sorted names):

            int length = this.interfaces.size();

            // Sorting works on a copy, so the order of the interfaces vector itself is unchanged;
            // the same holds for the fields and methods below.
            ConClass[] interfaces = new ConClass[length];

            this.interfaces.copyInto( interfaces );

            Util.sort(

                interfaces,

                new Comparator() {

                public int compare( Object o1, Object o2 ) {

                    ConClass c1 = (ConClass) o1;

                    ConClass c2 = (ConClass) o2;

                    return c1.getName().compareTo( c2.getName() );

                }

            }

            );

            for( int i = 0; i < length; i++ ) {

                // Output interface name:

                data.writeUTF( interfaces[i].getName().replace( '/', '.' ) );

            }

            // For each field, sorted by name:

            length = this.fields.size();

            Field[] fields = new Field[length];

            this.fields.copyInto( fields );

            Util.sort(

                fields,

                new Comparator() {

                public int compare( Object o1, Object o2 ) {

                    Field f1 = (Field) o1;

                    Field f2 = (Field) o2;

                    return f1.getName().compareTo( f2.getName() );

                }

            }

            );

            for( int i = 0; i < length; i++ ) {

                // Field flags are written as stored, without masking, and the field descriptor
                // keeps its slashes.
                Field field = fields[i];

                // Any non-private field is written, and a private field is written too when it is
                // neither static nor transient.
                int flags = field.access_flags;

                // Skip private static and private transient fields:

                if(

                    (flags & 0x0002) == 0 ||

                    (flags & 0x0008) == 0 && (flags & 0x0080) == 0

                    ) {

                    // Output field name:

                    data.writeUTF( field.getName() );

                    // Output field modifiers:

                    data.writeInt( flags );

                    // Output field descriptor:

                    data.writeUTF( field.getType() );

                }

            }

            // For each method, sorted by kind, name and descriptor:

            length = this.methods.size();

            // Example order: the list <clinit>, run, <init> sorts to <clinit>, <init>, run. Two
            // constructors, both named <init>, pass the special cases and are ordered by
            // descriptor.
            Method[] methods = new Method[length];

            this.methods.copyInto( methods );

            Util.sort(

                methods,

                new Comparator() {

                public int compare( Object o1, Object o2 ) {

                    Method m1 = (Method) o1;

                    Method m2 = (Method) o2;

                    String name1 = m1.getName();

                    String name2 = m2.getName();

                    // First: class initializer:

                    if( name1.equals( "<clinit>" ) &&

                        !name2.equals( "<clinit>" ) ) {

                        return -1;

                    }

                    if( name2.equals( "<clinit>" ) &&

                        !name1.equals( "<clinit>" ) ) {

                        return 1;

                    }

                    // Second: constructors:

                    if( name1.equals( "<init>" ) &&

                        !name2.equals( "<init>" ) ) {

                        return -1;

                    }

                    if( name2.equals( "<init>" ) &&

                        !name1.equals( "<init>" ) ) {

                        return 1;

                    }

                    // Use method names and descriptors:

                    int value = name1.compareTo( name2 );

                    if( value == 0 ) {

                        value = m1.getType().compareTo( m2.getType() );

                    }

                    return value;

                }

            }

            );

            for( int i = 0; i < length; i++ ) {

                Method method = methods[i];

                // Only private methods are skipped. Flags are written without masking, and the
                // descriptor has its slashes turned into dots, so (Ljava/lang/String;)V becomes
                // (Ljava.lang.String;)V.
                int flags = method.access_flags;

                // Skip private methods:

                if( (flags & 0x0002) == 0 ) {

                    // Output method name:

                    data.writeUTF( method.getName() );

                    // Output method modifiers:

                    data.writeInt( flags );

                    // Output method descriptor:

                    data.writeUTF( method.getType().replace( '/', '.' ) );

                }

            }

            // Compute first 64 bits of class's hash value:

            data.flush();

            long hash = 0;

            // The digest is taken after the flush so that buffered bytes are included; digest()
            // also resets md.
            byte[] hasharray = md.digest();

            for( int i = 0; i < Math.min( 8, hasharray.length ); i++ ) {

                // The first eight digest bytes are read little-endian, so bytes 01 02 03 04 05 06
                // 07 08 give 0x0807060504030201; the 0xFF mask stops sign extension of bytes above
                // 0x7F.
                hash += (long) ((hasharray[i] & 0xFF)) << (i * 8);

            }

            return hash;

        } catch( IOException exception )		// Unlikely to happen.

        {

            throw new RuntimeException( exception.toString() );

        }

    }

}
