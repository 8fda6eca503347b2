/*
 * Evolves an existing database class by dropping and adding attributes. Callers record names with
 * addAttributeToAdd and addAttributeToDrop; each added name's AttrInfo is kept by name until
 * update builds the attribute from it. print lists the pending drops and adds, and update applies
 * them: it drops first, then requires the class's existing sort order to match the session's
 * attribute order, and then inserts each new attribute where that order puts it.
 */
package com.bralevo.defclass;

import com.bralevo.enhancer.jvmlib.Util;
import com.bralevo.fund.AttrBuilder;
import com.bralevo.fund.AttrHandleArray;
import com.bralevo.fund.AttrString;
import com.bralevo.fund.ClassHandle;
import com.bralevo.fund.Handle;
import com.bralevo.trans.AttrInfo;
import com.bralevo.trans.TransSession;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Schema change that evolves an existing class by dropping and adding
 * attributes, keeping the existing attribute sort order.
 */

class EvolveSchemaChange extends SchemaChange {

    /**
     * Handle of the class being evolved; every drop, insert and append in update goes through it.
     */
    ClassHandle classHandle;
    
    /**
     * Added names, in the order they were recorded; a name recorded twice appears twice here, but
     * only its last AttrInfo is kept in the table.
     */
    Vector addAttributes;
    Vector dropAttributes;
    Hashtable attrInfoHashtable;
    TransSession session;

    /**
     * Initializes a newly created <code>EvolveSchemaChange</code> 
     * object for the given class.
     */
    EvolveSchemaChange(ClassHandle classHandle, String className, 
                       TransSession session) 
    {
        this.classHandle = classHandle;
        this.className = className;
        this.session = session;
        addAttributes = new Vector();
        dropAttributes = new Vector();
        attrInfoHashtable = new Hashtable();
    }
    void update() 
    {
        for (int i = 0; i < dropAttributes.size(); i++) {
            classHandle.dropAttr((String)dropAttributes.elementAt(i));
        }
        // Order codes, as the switch below names them: 0 ascending, 1 descending, 2 unsorted. The
        // drops above are already applied when a mismatch throws.
        int sortOrder = classHandle.getSortOrderOfExistingAttributes();
        if(sortOrder != session.getAttributeOrder()) {
            String order = null;

            switch(sortOrder) {
                case 0:
                    order = "The existing attributes are in ascending order.";
                    break;
                case 1:
                    order = "The existing attributes are in descending order.";
                    break;
                case 2:
                    order = "The existing attributes are not sorted.";
                    break;
                default:
                    order = "Invalid Order";
            }

            throw new RuntimeException(order);
        }
        int j = 0;
        // When the attributes are unsorted, new ones are appended in the order they were recorded.
        if(sortOrder == 2) {
          for (int i = 0; i < addAttributes.size(); i++) {
            String attrName = (String)addAttributes.elementAt(i);
            AttrInfo attrinfo = (AttrInfo)attrInfoHashtable.get(attrName);
            AttrBuilder ab = session.newAttrBuilder(attrinfo.getAttrValue());
            classHandle.appendAttr(ab);
          }
        } else {
        for (int i = 0; i < addAttributes.size(); i++) {
          // The attribute list is re-read for each added name, so that later inserts see the
          // earlier ones; a null list counts as empty.
          AttrHandleArray attrs = session.newAttrHandleArray("attrs");    
          Handle[] attributes = classHandle.get(attrs);
          AttrString name = session.newAttrString("name");
                    
          if(attributes == null) {
            attributes = new Handle[0];
          }

          String attrName = (String)addAttributes.elementAt(i);
          AttrInfo attrinfo = (AttrInfo)attrInfoHashtable.get(attrName);

          // Ascending inserts before the first name greater than the new one. For example, with
          // existing [a, c], adding b stops at j=1 because "b" < "c", and b goes in at index 1.
          // Descending inserts before the first smaller name.
          for(j = 0; j < attributes.length; j++) {
              if(sortOrder == 0) {
                  if(attrName.compareTo(
                           (String)attributes[j].get(name)) < 0) {
                      AttrBuilder[] attrs1 = new AttrBuilder[1];
                      attrs1[0] = session.newAttrBuilder(attrinfo.getAttrValue());
                      classHandle.insertAttrsAt(attrs1, j);
                      break;
                  }
              } else {
                  if(attrName.compareTo(
                           (String)attributes[j].get(name)) > 0) {
                      AttrBuilder[] attrs1 = new AttrBuilder[1];
                      attrs1[0] = 
                             session.newAttrBuilder(attrinfo.getAttrValue());
                      classHandle.insertAttrsAt(attrs1, j);
                      break;
                  }
              }
          }
          // j only equals the length when no insert broke the loop, including when the list is
          // empty, so the attribute goes at the end.
          if(j == attributes.length) {
              classHandle.appendAttr(session.newAttrBuilder(attrinfo.getAttrValue()));
          }
        } //for
        } //else
    }
    
    /**
     * Prints one padded line for each drop, then one for each add.
     */
    void print() 
    {
        for(int i = 0; i < dropAttributes.size(); i++) {
            String padded_name = 
                       Util.pad_string(className + ' ', 40, '.', false);
            System.out.println(padded_name + " loses Attribute " + 
                               ((String)dropAttributes.elementAt(i)));
        }
        for(int i = 0; i < addAttributes.size(); i++) {
            String padded_name = 
                       Util.pad_string(className + ' ', 40, '.', false);
            System.out.println(padded_name + " gets Attribute " + 
                               ((String)addAttributes.elementAt(i)));
        }
    }
    void addAttributeToAdd(String Name, AttrInfo ainfo) 
    {
        addAttributes.addElement(Name);
        attrInfoHashtable.put(Name, ainfo);
    }
    
    void addAttributeToDrop(String Name) 
    {
        dropAttributes.addElement(Name);
    }
}
