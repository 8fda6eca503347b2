package com.bralevo.defclass;

import com.bralevo.trans.TransSession;

import java.util.Vector;

/**
 * Abstract class for SchemaChange objects. It handles and manages schema 
 * changes that will need to be applied to the database.
 */

abstract class SchemaChange {

    String className;
    
    abstract void update();
    abstract void print(); 
   
    /**
    * A list of SchemaChanges required for a given class object
    */
    static Vector classObjectToSchemaChange(Class clazz, TransSession session,
                                            DefineClassFlags flags) 
    {
        Vector schemaChanges = 
                       SchemaChangeBuilder.buildSchemaChangeObjects(clazz, session, flags);
        return schemaChanges;
    }
    
    String getName()
    {
        return className;
    }
    
    /**
     * Equality is by class name only, which is what lets DefineClass drop duplicate changes for
     * the same class.
     */
    public boolean equals(Object o)
    {
        String s = ((SchemaChange)o).getName();
        if( s.equals(className) ) {
            return true;
        }
        return false;
    }
    
    static void clearKnown()
    {
        SchemaChangeBuilder.clearKnown();
    }
}
