/*
 * Holds a class file's constant pool as a list whose position equals the 1-based pool index, plus
 * a table from each constant's key to the constant so lookups avoid duplicates. read fills the
 * list in three passes (add, compile, key), write emits it back in index order, and the find
 * methods return an existing constant for a key or append a new one. Each find method creates the
 * constants a new entry refers to before taking the next index, so a referring constant always
 * lands after the entries it points at.
 */
package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A constant pool.  The index numbering for the first constant in the pool is
 * 1 (i.e. it is not 0 based).
 */
public class ConstantPool {

    /**
     * Slot i holds the constant with pool index i; slot 0 and the slot after each width-2 constant
     * hold null.
     */
    Vector vector;
    /**
     * Maps makeKey strings to constants; add(String, Constant) and the last pass of read fill it.
     */
    Hashtable hashtable;

    public ConstantPool() {
        hashtable = new Hashtable();
        vector = new Vector();
        // Reserves slot 0 so that vector positions line up with the 1-based pool indexes.
        vector.addElement(null);
    }

    public ConstantPool(int initial_capacity) {
        hashtable = new Hashtable(initial_capacity);
        vector = new Vector(initial_capacity);
        vector.addElement(null);
    }

    /**
     * The first pass advances by width, so a long read at index 3 takes slots 3 and 4 and the next
     * constant is read as index 5, matching the padding null that add appends. compile runs as a
     * separate pass once every constant is in the list, and keys are made only in a third pass
     * after all compile calls. When two constants make the same key, the later one replaces the
     * earlier in the table while both keep their slots.
     */
    public static ConstantPool read(DataInputStream in) throws IOException {
        int count = (int) in.readUnsignedShort();
        ConstantPool pool = new ConstantPool(count);
        for (int index = 1; index < count; ) {
            Constant constant = Constant.read(index, in);
            pool.add(constant);
            index += constant.width();
        }
        for (int index = 1; index < count; ) {
            Constant constant = (Constant) pool.get(index);
            constant.compile(pool);
            index += constant.width();
        }
        Hashtable hashtable = pool.hashtable;
        for (int index = 1; index < count; ) {
            Constant constant = (Constant) pool.get(index);
            String key = constant.makeKey();
            hashtable.put(key, constant);
            index += constant.width();
        }
        return pool;
    }

    public void write(DataOutputStream out) throws IOException {
        // The count is the list size, including slot 0 and any padding slots, so a pool holding
        // one Utf constant writes 2.
        int count = vector.size();
        out.writeShort((short) count);
        for (int index = 1; index < count; ) {
            Constant constant = get(index);
            constant.write(out);
            index += constant.width();
        }
    }

    /**
     * Get the constant with index `index'.  Note that double and long
     * constants take up two indexes, so it is not safe to simply stuff
     * local indexes into a ConstantPool.
     */
    public Constant get(int index) {
        return (Constant) vector.elementAt(index);
    }

    /**
     * Returns the existing entry for the key if there is one. On a miss in an empty pool, findUtf
     * puts the name at index 1, then vector.size() is read as 2 and the class goes there; reading
     * the size before the findUtf call would give the class the index the Utf takes.
     */
    public ConClass findClass(String class_name) {
        String key = ConClass.makeKey(class_name);
        ConClass constant = (ConClass) hashtable.get(key);
        if(constant == null) {
            ConUtf con_utf = this.findUtf(class_name);
            int index = vector.size();
            constant = new ConClass(index, con_utf);
            add(key, constant);
        }
        return constant;
    }

    public ConField findField(String class_name, String name, String type) {
        String key = ConField.makeKey(class_name, name, type);
        ConField constant = (ConField) hashtable.get(key);
        if(constant == null) {
            ConClass con_class = this.findClass(class_name);
            ConNameAndType con_nat = this.findNameAndType(name, type);
            int index = vector.size();
            constant = new ConField(index, con_class, con_nat);
            add(key, constant);
        }
        return constant;
    }

    public ConMethod findMethod(String class_name, String name, String type) {
        String key = ConMethod.makeKey(class_name, name, type);
        ConMethod constant = (ConMethod) hashtable.get(key);
        if(constant == null) {
            ConClass con_class = this.findClass(class_name);
            ConNameAndType con_nat = this.findNameAndType(name, type);
            int index = vector.size();
            constant = new ConMethod(index, con_class, con_nat);
            add(key, constant);
        }
        return constant;
    }

    public ConIMethod findIMethod(String class_name, String name, String type) {
        String key = ConIMethod.makeKey(class_name, name, type);
        ConIMethod constant = (ConIMethod) hashtable.get(key);
        if(constant == null) {
            ConClass con_class = this.findClass(class_name);
            ConNameAndType con_nat = this.findNameAndType(name, type);
            int index = vector.size();
            constant = new ConIMethod(index, con_class, con_nat);
            add(key, constant);
        }
        return constant;
    }

    public ConString findString(String value) {
        String key = ConString.makeKey(value);
        ConString constant = (ConString) hashtable.get(key);
        if(constant == null) {
            ConUtf con_utf = this.findUtf(value);
            int index = vector.size();
            constant = new ConString(index, con_utf);
            add(key, constant);
        }
        return constant;
    }

    public ConInteger findInteger(int value) {
        String key = ConInteger.makeKey(value);
        ConInteger constant = (ConInteger) hashtable.get(key);
        if(constant == null) {
            int index = vector.size();
            constant = new ConInteger(index, value);
            add(key, constant);
        }
        return constant;
    }

    public ConFloat findFloat(float value) {
        String key = ConFloat.makeKey(value);
        ConFloat constant = (ConFloat) hashtable.get(key);
        if(constant == null) {
            int index = vector.size();
            constant = new ConFloat(index, value);
            add(key, constant);
        }
        return constant;
    }

    public ConLong findLong(long value) {
        String key = ConLong.makeKey(value);
        ConLong constant = (ConLong) hashtable.get(key);
        if(constant == null) {
            int index = vector.size();
            // The index is taken before add, which appends the long and then a null, so the next
            // new constant gets this index plus 2.
            constant = new ConLong(index, value);
            add(key, constant);
        }
        return constant;
    }

    public ConDouble findDouble(double value) {
        String key = ConDouble.makeKey(value);
        ConDouble constant = (ConDouble) hashtable.get(key);
        if(constant == null) {
            int index = vector.size();
            constant = new ConDouble(index, value);
            add(key, constant);
        }
        return constant;
    }

    public ConNameAndType findNameAndType(String name, String type) {
        String key = ConNameAndType.makeKey(name, type);
        ConNameAndType constant = (ConNameAndType) hashtable.get(key);
        if(constant == null) {
            ConUtf con_name = this.findUtf(name);
            ConUtf con_type = this.findUtf(type);
            int index = vector.size();
            constant = new ConNameAndType(index, con_name, con_type);
            add(key, constant);
        }
        return constant;
    }

    public ConUtf findUtf(String value) {
        String key = ConUtf.makeKey(value);
        ConUtf constant = (ConUtf) hashtable.get(key);
        if(constant == null) {
            int index = vector.size();
            constant = new ConUtf(index, value);
            add(key, constant);
        }
        return constant;
    }

    /**
     * Appends a null after any width-2 constant, keeping list positions equal to pool indexes; the
     * key table is not touched here.
     */
    void add(Constant constant) {
        vector.addElement(constant);
        if(constant.width() == 2) {
            vector.addElement(null);
        }
    }

    /**
     * Callers pass a constant whose index was taken as vector.size(), so its own index matches the
     * slot it is appended to.
     */
    void add(String key, Constant constant) {
        this.add(constant);
        hashtable.put(key, constant);
    }

}
