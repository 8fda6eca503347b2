package com.bralevo.trans;

/**
 * A hash set that compares by reference identity using chained buckets, with no removal.
 * Duplicates are recognised with == rather than equals.
 */
class ObjectIdentitySet {

  ObjectIdentitySetEntry[] table;   // Pointer to the Table
  int count;                        // Number of tuples in the table
  int threshold;                    // Treshold (absolute value) to trigger
                                    // the rehashing mechanism 

  final static float LOAD_FACTOR = 0.75F;
  /**
   * Creates a new, empty hash table with a default capacity and load factor.
   */
  ObjectIdentitySet() {
    this(INITIAL_CAPACITY);
  }
  /**
   * Creates a new, empty hash table with the specified initial capacity
   * and default load factor.
   *
   * @param     initial_capacity   the initial capacity of the hash table.
   */
  ObjectIdentitySet(int initial_capacity) {
    // The table is sized so that initial_capacity entries fit at the load factor. For example 31 /
    // 0.75 gives 41 slots, with the threshold set at 31.
    int initial_size = (int)(initial_capacity / LOAD_FACTOR);
    table = new ObjectIdentitySetEntry[initial_size];
    count = 0;
    threshold = initial_capacity;
  }

  static final int INITIAL_CAPACITY = 31;

  void add(Object object) {
    int hash = System.identityHashCode(object);
    // The sign bit is masked off so that the remainder is never negative.
    int index = (hash & 0x7FFFFFFF) % table.length;
    ObjectIdentitySetEntry head = table[index];

    // return if entry already exists!
    for (ObjectIdentitySetEntry e = head ; e != null ; e = e.next) {
        if (object == e.object) {
  return;
      }
    }

    // As we know now, that the entry does not exist, we create a new one!
    table[index] = new ObjectIdentitySetEntry(object, head);
    count++;
    if (count >= threshold) {
      // Rehash the table once the threshold is reached
      rehash();
    }
  }

  /**
   * Throws NullPointerException for a null array; duplicates inside it are skipped.
   */
  void add(Object[] objects) {
    int length = objects.length;
    for (int i=0; i<length; i++) {
      add(objects[i]);
    }
  }

  boolean contains(Object object) {
    int hash = System.identityHashCode(object);
    int index = (hash & 0x7FFFFFFF) % table.length;
    for (ObjectIdentitySetEntry e = table[index] ; e != null ; e = e.next) {
      if (object == e.object) {
        return true;
      }
    }
    return false;
  }

  void rehash() {
    ObjectIdentitySetEntry[] old_table = table;
    int old_length = old_table.length;
    // The length grows as 2n+1 and stays odd; for example 41 becomes 83, with a threshold of
    // (int)(83 * 0.75) = 62.
    int new_length = old_length * 2 + 1;
    ObjectIdentitySetEntry[] new_table =
             new ObjectIdentitySetEntry[new_length];
    for (int i = 0; i < old_length; i++) {
      for (ObjectIdentitySetEntry e = old_table[i]; e != null; ) {
        int hash = System.identityHashCode(e.object);
        int new_index = (hash & 0x7FFFFFFF) % new_length;
        ObjectIdentitySetEntry next = e.next;
        // Entries are moved, not copied, into the new table, so the order within each chain may
        // reverse.
        e.next = new_table[new_index];
        new_table[new_index] = e;
        e = next;
      }
    }
    table = new_table;
    threshold = (int) (new_length * LOAD_FACTOR);
  }
}
