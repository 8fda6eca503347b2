package com.bralevo.fund;

/**
 * Handle representing a class in the database. A ClassHandle
 * represents an actual class name, not necessarily a set of classes, or the
 * extent of a class.  The extent of a class means for a given class name, all
 * instances of the class plus all instances of any subclasses.  So class Person
 * would have an extent containing all people in the database (Men, Women,
 * Adults, Children) and class Man would have an extent containing all men
 * in the database.
 */
public interface ClassHandle extends Handle, SelectBuilder {
  // --------------------------------------------------------------------------
  /**
   * Returns a newly created empty persistent object of this class.
   *
   * @return A new Handle on the newly created empty persistent object.
   * @exception VException if communication error or bad database object
   * @see <A HREF="#makeObject(long)">.makeObject(long)</A>
   * @see <A HREF="#makeObject(String)">.makeObject(String)</A>
   * @see <A HREF="#makeObject(byte[])">.makeObject(byte[])</A>
   */
  public Handle makeObject();

  // --------------------------------------------------------------------------
  /**
   * This version of <A HREF="#makeObject()">.makeObject()</A>
   * takes a LOID given as a String.
   *
   * @param loidString the LOID as a String
   * @return A new Handle on the newly created empty persistent object.
   * @exception VException if communication error or bad database object
   */
  public Handle makeObject(String loidString);

  // --------------------------------------------------------------------------
  /**
   * This version of <A HREF="#makeObject()">.makeObject()</A>
   * takes a LOID given as a long.
   *
   * @param loid the LOID
   * @return A new Handle on the newly created empty persistent object.
   * @exception VException if communication error or bad database object
   */
  public Handle makeObject(long loid);

  // --------------------------------------------------------------------------
  /**
   * This version of <A HREF="#makeObject()">.makeObject()</A>
   * takes a LOID given as bytes.
   *
   * @param loidBytes the LOID as a byte array
   * @return A new Handle on the newly created empty persistent object.
   * @exception VException if communication error or bad database object
   */
  public Handle makeObject(byte[] loidBytes);

  // --------------------------------------------------------------------------
  /**
   * Creates an index on one of the attributes in the current class.
   * The attribute name must represent an attribute already defined on the
   * current class.
   *
   * @param attr the name of the attribute of the current class to index
   * @param indexType type of index to create, for example Constants.BTREE_INDEX or
   * Constants.HASH_INDEX.
   * @exception VException thrown by the system
   * @see com.bralevo.fund.Constants#BTREE_INDEX
   * @see com.bralevo.fund.Constants#HASH_INDEX
   */
  public void createIndex(String attr, int indexType);

  // --------------------------------------------------------------------------
  /**
   * Deletes an index of the current class.
   *
   * @param attr the name of the field with an index associated to it
   * @param indexType the type of index, for example Constants.BTREE_INDEX or
   * Constants.HASH_INDEX.
   * @exception VException thrown by the system
   */
  public void deleteIndex(String attr, int indexType);

  // --------------------------------------------------------------------------
  /**
   * Drops the class specified by this ClassHandle and all its instances
   * from the database.
   *
   * @exception VException thrown by the system
   */
  public void dropClass();

  // --------------------------------------------------------------------------
  /**
   * Removes all class instances in this class, but does not remove the
   * class itself from the system.
   *
   * @exception VException thrown by the system
   */
  public void dropInstances();

  // --------------------------------------------------------------------------
  /**
   * Returns an {@link Attr} for the named attribute.
   *
   * @param attr the name of the attribute
   * @return Attr
   * @throws VException
   */
  public Attr getAttr(String attr);

  // --------------------------------------------------------------------------
  /**
   * Returns the sort order of the attribute names.  One of Constants.ATTRIBUTE_NAME_SORTORDER_ASCENDING,
   * Constants.ATTRIBUTE_NAME_SORTORDER_DESCENDING, Constants.ATTRIBUTE_NAME_SORTORDER_RANDOM
   *
   * @return int sort order
   * @throws VException
   */
  public int getSortOrderOfExistingAttributes();

  // --------------------------------------------------------------------------
  /**
   * Returns the name of this class.
   *
   * @return a String containing the name of the class in this ClassHandle
   */
  public String classname();

  // --------------------------------------------------------------------------
  /**
   * Returns the name of the database on which this class exists.
   * @return the name of the database on which this class resides.
   */
  public String database();

  // --------------------------------------------------------------------------
  /**
   * Returns an array of ClassHandle objects representing the classes that
   * directly inherit from this class.
   *
   * @param database the name of the database for the returned handles
   * @return an array of ClassHandles representing the subclasses
   * @exception VException if any type of error occurs on the server
   */
  public ClassHandle[] subclasses(String database);

  // --------------------------------------------------------------------------
  /**
   * Returns an array of ClassHandle objects representing the classes that
   * this class inherits from.
   *
   * @param database the name of the database for the returned handles
   * @return an array of ClassHandles representing the superclasses
   * @exception VException if any type of error occurs on the server
   */
  public ClassHandle[] superclasses(String database);

  // --------------------------------------------------------------------------
  /**
   * Changes the name of an attribute.
   *
   * @param oldName the old name of the attribute
   * @param newName the new name of the attribute
   * @exception VException
   */
  public void renameAttr(String oldName, String newName);

  // --------------------------------------------------------------------------
  /**
   * Renames this class.
   *
   * @param newName the new name of the class
   * @exception VException
   */
  public void renameClass(String newName);

  // --------------------------------------------------------------------------
  /**
   * Deletes an attribute.
   *
   * @param attrName the name of the attribute to delete
   * @exception VException
   */
  public void dropAttr(String attrName);

  // --------------------------------------------------------------------------
  /**
   * Creates all specified attribs at a certain position in the attribute list.
   *
   * @param attrs array of AttrBuilders specifying the attributes to add
   * @param pos position in the attribute list to add all added attribs.
   * @exception VException
   * @see #appendAttr(AttrBuilder)
   */
  public void insertAttrsAt(AttrBuilder[] attrs, int pos);

  // --------------------------------------------------------------------------
  /**
   * Adds an attrib to the end of an attributes list.
   * @param newAttr AttrBuilder describing the attribute to add
   * @exception VException
   */
  public void appendAttr(AttrBuilder newAttr);

  // --------------------------------------------------------------------------
  /**
   * Returns a ClassHandle for this class on the given database.
   *
   * @param database the name of the database to use on the returned ClassHandle
   * @return a ClassHandle for this class using the database argument
   */
  public ClassHandle withDatabase(String database);

  // --------------------------------------------------------------------------
  /**
   * Synchronizes this class.
   *
   * @param oldPartitionName - previous partition name
   * @param newPartitionName - int argument passed along with the partition name
   * @exception VException
   */
  public void synchronizeClass(String oldPartitionName, int newPartitionName);

  // --------------------------------------------------------------------------
  /**
   * @return true if this is a system class
   */
  public boolean isSystem();

  // --------------------------------------------------------------------------
  /**
   * @return true if this class is resident
   */
  public boolean isResident();

}
