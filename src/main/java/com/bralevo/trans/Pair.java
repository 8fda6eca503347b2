/*
 * Two-object composite key: equal when both parts are equal, and hashed by XORing the parts' hash
 * codes.
 */
package com.bralevo.trans;

class Pair {
  Object x1, x2;

  Pair(Object x1, Object x2) {
    this.x1 = x1;
    this.x2 = x2;
  }

  public boolean equals(Object object) {
    return equals((Pair) object);
  }

  final boolean equals(Pair pair) {
    return x1.equals(pair.x1) && x2.equals(pair.x2);
  }

  public int hashCode() {
    return x1.hashCode() ^ x2.hashCode();
  }
}
