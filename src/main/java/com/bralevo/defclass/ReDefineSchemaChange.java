package com.bralevo.defclass;

import com.bralevo.enhancer.jvmlib.Util;
import com.bralevo.fund.ClassHandle;
import com.bralevo.fund.VException;
import com.bralevo.trans.TransSession;

/**
 * Schema change that drops an existing class definition, together with its
 * subclasses, so that it can be defined again.
 */

class ReDefineSchemaChange extends SchemaChange {

    TransSession session;
    ClassHandle classhandle;

    /**
     * The error number for a class not defined in the database.
     */
    final static int SCH_CLASS_UNDEFINED = 6002;

    /**
     * Initializes a newly created <code>ReDefineSchemaChange</code> 
     * object for the given class.
     */
    ReDefineSchemaChange(String className, TransSession session, ClassHandle classhandle) 
    {
        this.className = className;
        this.session = session;
        this.classhandle = classhandle;
    }
    
    void update()
    {
        try{
            // A class already missing from the database is treated as dropped rather than as a
            // failure.
            session.locateClass(className);
            dropClass(classhandle);
        }catch(VException vex){
            if (vex.getErrno() != SCH_CLASS_UNDEFINED)  /* class not defined */
                throw vex;      
        }
    }
  
    void print()
    {
        String padded_name = Util.pad_string(className + ' ', 40, '.', false);
        System.out.println(padded_name + " Redefine");
    }

    private void dropClass(ClassHandle ch)
    {
        // Subclasses are dropped first, so the class is never dropped while a subclass still
        // refers to it.
        ClassHandle[] subClsHandles = ch.subclasses(ch.database());
        for(int i = 0; subClsHandles != null && i < subClsHandles.length; i++)
            dropClass(subClsHandles[i]);
        ch.dropClass();
    }
}
