package com.bralevo.defclass;

import com.bralevo.enhancer.jvmlib.Util;
import com.bralevo.trans.Pickler;
import com.bralevo.trans.TransSession;

/**
 * Schema change that defines a new class in the database.
 */

class DefineSchemaChange extends SchemaChange {

    TransSession session;
    Pickler pickler;
    String databaseName;
    
    /**
     * Initializes a newly created <code>DefineSchemaChange</code> 
     * object.  Objects define a new schema in the database. 
     */
    DefineSchemaChange(String className, Pickler pickler, TransSession session, String databaseName) 
    {
        this.className = className;
        this.pickler = pickler;
        this.session = session;
        this.databaseName = databaseName;
    }
    
    void update() 
    {
        // Defines the class described by the pickler in the named database through the session.
        pickler.defineClass(session, databaseName);
    }
    
    void print() 
    {
        // Pads the class name with dots to 40 characters so the action lines up in the listing.
        String padded_name = Util.pad_string(className + ' ', 40, '.', false);
        System.out.println(padded_name + " Define");
    }

}
