/*
 * Finds, by reflection, the accessor methods that the enhancer generates for a field, and caches
 * them per Field. The getter is named _vj_getfield_ and the setter _vj_putfield_, each followed by
 * the class name passed through Util.translateClassName with '_' and then by the field name. Both
 * caches are synchronized maps whose initial capacities can be set by system properties when the
 * class loads. A lookup that fails returns null and is not cached, so the reflection is repeated
 * on the next call.
 */
package com.bralevo.trans;

import com.bralevo.enhancer.jvmlib.Util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Reflection {
    
    /**
     * The getter takes no arguments, so it is looked up with an empty parameter-type array.
     */
    private static Class[] get_method_param_types = new Class[0];

    /**
     * Keyed by Field. The synchronizedMap wrapper lets threads share the maps.
     */
    private static Map _getterMap;
    private static Map _setterMap;
    /**
     * Once a map holds more than this many entries, the next new entry clears it first. With 500,
     * a map can reach 501 entries before it is emptied.
     */
    private static int MAX_MAP_SIZE = 500;
    private static int getterMapSize = 100;
    private static int setterMapSize = 100;

    static {
        try {

            // A non-numeric property value makes getInt throw a RuntimeException.
            String GETTERMAP_SIZE = System.getProperty("GETTERMAP_SIZE");
            if (GETTERMAP_SIZE != null) {
                getterMapSize = getInt(GETTERMAP_SIZE);
            }

            _getterMap = Collections.synchronizedMap(new HashMap(getterMapSize));
            String SETTERMAP_SIZE = System.getProperty("SETTERMAP_SIZE");
            if (SETTERMAP_SIZE != null) {
                setterMapSize = getInt(SETTERMAP_SIZE);
            }

            _setterMap = Collections.synchronizedMap(new HashMap(setterMapSize));

          String MAXMAPSIZE = System.getProperty("MAX_MAP_SIZE");
          if (MAXMAPSIZE != null) {
              MAX_MAP_SIZE = getInt(MAXMAPSIZE);
          }

        } catch (NumberFormatException e) {
            // benign
        }
    }

    /**
     * Parses a decimal int and rethrows a parse failure as an unchecked exception that carries the
     * text.
     */
    public static int getInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new RuntimeException("Expected int: " + value);
        }
    }
    

    /**
     * Returns the enhancer-generated _vj_getfield method for the field
     * specified, or null if there is none.
     */
    public static Method get_get_method(Field field) {
        Method method = (Method)_getterMap.get(field);
        if(method != null) return method;

        String field_name = field.getName();
        Class clazz = field.getDeclaringClass();
        String class_name = Util.translateClassName(clazz.getName(), '_');
        String method_name = "_vj_getfield_" + class_name + "_" + field_name;

        try {
            method = clazz.getDeclaredMethod(method_name, get_method_param_types);
            // The method is made accessible only when the field already is.
            if (field.isAccessible()) method.setAccessible(true);
            if (_getterMap.size() > MAX_MAP_SIZE) {
                _getterMap.clear();
            }
            _getterMap.put(field,method);
            return method;
        } catch (java.lang.SecurityException e) {
            return null;
        } catch (java.lang.NoSuchMethodException exception) {
            return null;
        }

    }

    /**
     * Works like get_get_method, but with its own cache. It looks up the one-argument method whose
     * parameter type is the field's declared type.
     */
    public static Method get_set_method(Field field) {
        Method method = (Method)_setterMap.get(field);
        if(method != null) return method;

        String field_name = field.getName();
        Class clazz = field.getDeclaringClass();
        String class_name = Util.translateClassName(clazz.getName(), '_');
        String method_name = "_vj_putfield_" + class_name + "_" + field_name;
        Class[] params = new Class[] {field.getType()};

        try {
            method = clazz.getDeclaredMethod(method_name, params);
            if (field.isAccessible()) method.setAccessible(true);
            if (_setterMap.size() > MAX_MAP_SIZE) {
                _setterMap.clear();
            }
            _setterMap.put(field,method);
            return method;
        } catch (java.lang.SecurityException e) {
            return null;
        } catch (java.lang.NoSuchMethodException exception) {
            return null;
        }

    }

}
