/*
 * Bucket chain node for ObjectIdentitySet, holding one member object and the next entry.
 */
package com.bralevo.trans;

class ObjectIdentitySetEntry {

  Object object;
  ObjectIdentitySetEntry next;
  
  ObjectIdentitySetEntry(Object object, ObjectIdentitySetEntry next) {
    this.object = object;
    this.next = next;
  }
}
