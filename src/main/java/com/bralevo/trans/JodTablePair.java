/*
 * Plain holder pairing a loid with its Jod; it has no behaviour.
 */
package com.bralevo.trans;

class JodTablePair {
  long loid;
  Jod jod;
  JodTablePair(long loid, Jod jod) {
    this.loid = loid;
    this.jod = jod;
  }
}
