/*
 * Generates Java source for two related classes: a view class with Java-typed public fields, and a
 * representation class with store-level fields plus copy methods that convert between the two.
 * writeAttrs runs first for each attribute. It picks the representation type, sets copyTransform
 * and prints both field declarations. writeCopyPrePickle then emits view-to-representation
 * assignments and writeCopyPostUnpickle emits the reverse, both branching on the repType,
 * viewType, dbType and copyTransform values left on each AttrData. Collection attributes are
 * followed in attrs by companion attributes, which both copy writers consume directly from the
 * shared enumeration.
 */
package com.bralevo.jfv;

import java.io.File;
import java.util.Enumeration;

/**
 * Specializes the class writer for lggName CPP by overriding the field emitter and both
 * copy-method emitters.
 */
class CPPClassWriter extends ClassWriter {

  /**
   * The superclass constructor runs first with the directory and clobber flag, so lggName set
   * afterwards replaces any value it assigned.
   */
  CPPClassWriter (File aDir, boolean ifClobber) {
    super (aDir, ifClobber);
    lggName = "CPP";
  }

  /**
   * The whole result comes from Mapping.transformNameForJava; nothing is added here.
   */
  String transformClassName (String origName) {
    return Mapping.transformNameForJava(origName);
  }

  /**
   * Must run before the copy writers. For each valid attribute it decides repType and
   * copyTransform, which writeCopyPrePickle and writeCopyPostUnpickle later branch on. It prints
   * the view field only for mapped attributes and the representation field for every valid one.
   */
  void writeAttrs () {
    // Stays null unless the VString pass below finds a mapped String attribute.
    String stringAttrName = null;
    // Superclass output comes first, so the field declarations printed below follow it in both
    // generated classes.
    super.writeAttrs();
    Enumeration e = (Enumeration)attrs.elements();
    while (e.hasMoreElements()) {
      AttrData aData = (AttrData)e.nextElement();
      // Invalid attributes get no field and keep their flags unchanged.
      if (!aData.valid) continue;

      // Only mapped attributes get a narrowed repType and a view field. The branches are tried in
      // order and the first match wins, so an o_u4b attribute with a java.util.Date view lands in
      // the earlier o_u4b branch, which gives the same int result as the later one.
      if (aData.maps) {
        // One-byte types are held as Java byte; for example, dbType char with a char view is later
        // copied through CPP_getByteFromChar and back through CPP_getCharFromByte.
        if ((aData.dbType.equals("char") == true) ||
            (aData.dbType.equals("o_u1b") == true)) {
          aData.repType = "byte";
          aData.copyTransform = true;
        } else if (aData.dbType.equals("o_u2b") == true) {
          aData.repType = "short";
          aData.copyTransform = true;
        } else if ((aData.dbType.equals("o_u4b") == true) ||
                   (aData.viewType.equals("java.sql.Date") == true) ||
                   (aData.viewType.equals("java.sql.Time") == true)) {
          // Unsigned four-byte values and both java.sql view types are held in an int whatever
          // their dbType; for example, o_u4b with a long view copies through CPP_getIntFromLong.
          aData.repType = "int";
          aData.copyTransform = true;
        } else if ((aData.viewType.equals("java.util.Date") == true) &&
                   (aData.dbType.equals("o_4b") == true)) {
          aData.repType = "int";
          aData.copyTransform = true;
        } else if ((aData.viewType.equals("java.util.Date") == true) &&
                   (aData.dbType.equals("o_u4b") == true)) {
          aData.repType = "int";
          aData.copyTransform = true;
        } else if ((aData.viewType.equals("java.util.Date") == true) &&
                   (aData.dbType.equals("o_timestamp") == true)) {
          // A java.util.Date stored as o_timestamp is the only case here held in a long.
          aData.repType = "long";
          aData.copyTransform = true;
        } else if (aData.dbName.endsWith("elements") &&
                 StringUtils.contains(aData.dbName, "VEArray") &&
                 aData.viewType.equals("com.bralevo.util.DVector")) {
          // In the four collection branches, element attributes whose dbType is PObject or
          // PVirtual become Handle, and other element types keep the repType they arrived with.
          // copyTransform is set either way, so the copy writers always emit a helper call for
          // these.
          if ((aData.dbType.equals("PObject") == true) ||
              (aData.dbType.equals("PVirtual") == true))
            aData.repType = "Handle";
          aData.copyTransform = true;
        } else if (aData.dbName.endsWith("elements") &&
                 StringUtils.contains(aData.dbName, "VEList") &&
                 aData.viewType.equals("com.bralevo.util.CppList")) {
          if ((aData.dbType.equals("PObject") == true) ||
              (aData.dbType.equals("PVirtual") == true))
            aData.repType = "Handle";
          aData.copyTransform = true;
        } else if (aData.dbName.endsWith("members") &&
                   StringUtils.contains(aData.dbName, "VESet") &&
                   StringUtils.contains(aData.viewType, "HashSet")) {
          // Unlike the array and list branches, sets and maps are matched by a substring of the
          // view type, so any view type containing HashSet or HashMap qualifies.
          if ((aData.dbType.equals("PObject") == true) ||
              (aData.dbType.equals("PVirtual") == true))
            aData.repType = "Handle";
          aData.copyTransform = true;
        } else if (aData.dbName.endsWith("keys") &&
                   StringUtils.contains(aData.dbName, "Dictionary") &&
                   StringUtils.contains(aData.viewType, "HashMap")) {
          if ((aData.dbType.equals("PObject") == true) ||
              (aData.dbType.equals("PVirtual") == true))
            aData.repType = "Handle";
          aData.copyTransform = true;
        }

        // Members are printed public with a two-space indent, the layout used throughout the
        // generated classes.
        viewWriter.print ("  public " + aData.viewType);
        // Any repeat count other than 1, including 0 or a negative value, declares the field as an
        // array.
        if (aData.viewRepeat != 1) viewWriter.print ("[]");
        viewWriter.println (" " + aData.viewName + ";");
      }

      // check for Keys/Values in CPPHashMap object
      if (aData.dbName.endsWith ("values") &&
          StringUtils.contains(aData.dbName, "Dictionary")) {
        // This check sits outside the maps test, so a Dictionary values attribute gets its Handle
        // type and array shape even when it has no view field.
        if ((aData.dbType.equals("PObject") == true) ||
            (aData.dbType.equals("PVirtual") == true))
          aData.repType = "Handle";
        // A repeat of -1 is not 1, so this attribute's representation field below is declared as
        // an array.
        aData.repRepeat = -1;
        aData.copyTransform = true;
      } 

      // Every valid attribute gets a representation field, mapped or not, using the repType
      // possibly rewritten above.
      repWriter.print ("  public " + aData.repType);
      if (aData.repRepeat != 1) repWriter.print ("[]");
      repWriter.println (" " + aData.repName + ";");
    }  

    // For the VString view class only, the first mapped String attribute becomes the basis of
    // generated hashCode and toString overrides.
    if (viewClassName.equals("VString") == true) {
      e = (Enumeration)attrs.elements();
      while (e.hasMoreElements()) {
        AttrData aData = (AttrData)e.nextElement();
        if (!aData.valid) continue;

        // Both the qualified and the short spelling of String are accepted, and the break keeps
        // the first match, so later String attributes are ignored.
        if (aData.maps && (aData.viewType.equals("java.lang.String") ||
                           aData.viewType.equals("String"))) {
          stringAttrName = aData.viewName;
          break;
        }
      }

      // If no attribute matched, stringAttrName is still null and string concatenation writes the
      // text null into both generated method bodies.
      viewWriter.println("\n\n");
      viewWriter.println("  /**");
      viewWriter.println("   * Overrides Object hashCode method");
      viewWriter.println("   */");
      viewWriter.println("  public int hashCode () {");
      // The generated hashCode delegates to JfvUtilities.CPP_getHashCodeForString on the chosen
      // field rather than to the field's own hashCode.
      viewWriter.println ("    return com.bralevo.util.JfvUtilities.CPP_getHashCodeForString (" + stringAttrName + ");");
      viewWriter.println("  }");

      viewWriter.println("\n\n");
      viewWriter.println("  /**");
      viewWriter.println("   * Overrides Object toString method");
      viewWriter.println("   */");
      viewWriter.println("  public String toString () {");
      viewWriter.println ("    return " + stringAttrName + ";");
      viewWriter.println("  }");
    }
  }

  /**
   * Emits the body of copyPrePickle, which fills this representation object from a view object.
   * Each field is converted according to the flags and types writeAttrs set.
   */
  void writeCopyPrePickle () {
    super.writeCopyPrePickle ();

    // The generated code chains to the superclass copy except when dbClassName is PObject.
    if (dbClassName.equals("PObject") == false)
      repWriter.println("    super.copyPrePickle (jfvViewObj, jfvSession);");
    // jfvViewObj is cast once to the view class so each later assignment can read jfvView fields
    // directly.
    repWriter.println("    " + viewClassName + " jfvView = (" + viewClassName + ") jfvViewObj;");
    
    // The collection branches call nextElement on this same Enumeration to take their companion
    // attributes, so those companions are never processed as aData themselves.
    Enumeration e = (Enumeration)attrs.elements();
    while (e.hasMoreElements()) {
     AttrData aData = (AttrData)e.nextElement();
     // Built for every attribute, valid or not, but used only where a line is printed.
     String commonPattern = "    this." + aData.repName + " = ";

     // Untransformed attributes are copied by plain assignment, and only when they are valid and
     // mapped; any other untransformed attribute prints nothing.
     if (aData.copyTransform == false) {
       if (aData.valid && aData.maps) {
         repWriter.println(commonPattern + "jfvView." + aData.viewName + ";");
       }

       continue;    
     } 

     // The branches run in order and the first whose repType, viewType, dbType and viewRepeat
     // tests pass wins; a transformed attribute that matches no branch prints nothing.
     if ((aData.repType.equals("byte") == true) && 
         (aData.viewType.equals("byte") == true)) {
       repWriter.println(commonPattern + "jfvView." + aData.viewName + ";");
     } else if ((aData.repType.equals("byte") == true) && 
                (aData.viewType.equals("char") == true) &&
                (aData.viewRepeat == 1)) {
       // viewRepeat 1 selects the scalar helper and any other value selects the array helper; the
       // same split recurs in most branches below.
       repWriter.println(commonPattern + "JfvUtilities.CPP_getByteFromChar (jfvView." + aData.viewName + ");");
     } else if ((aData.repType.equals("byte") == true) && 
                (aData.viewType.equals("char") == true) &&
                (aData.viewRepeat != 1)) {
       repWriter.println(commonPattern + "JfvUtilities.CPP_getByteArrayFromCharArray (jfvView." + aData.viewName + ");");
     } else if ((aData.repType.equals("byte") == true) && 
                (aData.viewType.equals("java.lang.String") == true) &&
                (aData.viewRepeat == 1)) {
       // A String view is converted to a byte array only when viewRepeat is 1.
       repWriter.println(commonPattern + "JfvUtilities.CPP_getByteArrayFromString (jfvView." + aData.viewName + ");");
     } else if ((aData.repType.equals("byte") == true) && 
                (aData.viewType.equals("short") == true) &&
                (aData.viewRepeat == 1)) {
       repWriter.println(commonPattern + "JfvUtilities.CPP_getByteFromShort (jfvView." + aData.viewName + ");");
     } else if ((aData.repType.equals("byte") == true) && 
                (aData.viewType.equals("short") == true) &&
                (aData.viewRepeat != 1)) {
       repWriter.println(commonPattern + "JfvUtilities.CPP_getByteArrayFromShortArray (jfvView." + aData.viewName + ");");
     } else if ((aData.repType.equals("short") == true) && 
                (aData.viewType.equals("int") == true) &&
                (aData.viewRepeat == 1)) {
       repWriter.println(commonPattern + "JfvUtilities.CPP_getShortFromInt (jfvView." + aData.viewName + ");");
     } else if ((aData.repType.equals("short") == true) && 
                (aData.viewType.equals("int") == true) &&
                (aData.viewRepeat != 1)) {
       repWriter.println(commonPattern + "JfvUtilities.CPP_getShortArrayFromIntArray (jfvView." + aData.viewName + ");");
     } else if ((aData.repType.equals("int") == true) && 
                (aData.viewType.equals("long") == true) &&
                (aData.viewRepeat == 1)) {
       repWriter.println(commonPattern + "JfvUtilities.CPP_getIntFromLong (jfvView." + aData.viewName + ");");
     } else if ((aData.repType.equals("int") == true) && 
                (aData.viewType.equals("long") == true) &&
                (aData.viewRepeat != 1)) {
       repWriter.println(commonPattern + "JfvUtilities.CPP_getIntArrayFromLongArray (jfvView." + aData.viewName + ");");
     } else if ((aData.viewType.equals("java.util.Date") == true) &&
                (aData.dbType.equals("o_4b") == true)) {
               // Signed and unsigned four-byte dates use separate helpers and are chosen by dbType
               // alone, with no viewRepeat test.
               repWriter.println(commonPattern + "JfvUtilities.CPP_getIntFromJavaUtilDate (jfvView." + aData.viewName + ");");
     } else if ((aData.viewType.equals("java.util.Date") == true) &&
                (aData.dbType.equals("o_u4b") == true)) {
               repWriter.println(commonPattern + "JfvUtilities.CPP_getUIntFromJavaUtilDate (jfvView." + aData.viewName + ");");
     } else if ((aData.viewType.equals("java.util.Date") == true) &&
                (aData.dbType.equals("o_timestamp") == true) &&
                (aData.viewRepeat == 1)) {
               // Scalar timestamps, dates and times go through DateTimeConvert, while their array
               // forms go through JfvUtilities array helpers.
               repWriter.println(commonPattern + "DateTimeConvert.util_Date_to_o_timestamp (jfvView." + aData.viewName + ");");
     } else if ((aData.viewType.equals("java.util.Date") == true) &&
                (aData.dbType.equals("o_timestamp") == true) &&
                (aData.viewRepeat != 1)) {
               repWriter.println(commonPattern + "JfvUtilities.CPP_get_o_timestampArrayFrom_JavaUtilDateArray" + 
                                 "(jfvView." + aData.viewName + ");");
     } else if ((aData.viewType.equals("java.sql.Date") == true) &&
                (aData.dbType.equals("o_date") == true) &&
                (aData.viewRepeat == 1)) {
               repWriter.println(commonPattern + "DateTimeConvert.sql_Date_to_o_date (jfvView." + aData.viewName + ");");
     } else if ((aData.viewType.equals("java.sql.Date") == true) &&
                (aData.dbType.equals("o_date") == true) &&
                (aData.viewRepeat != 1)) {
               repWriter.println(commonPattern + "JfvUtilities.CPP_get_o_dateArrayFrom_JavaSqlDateArray (jfvView." + aData.viewName + ");");
     } else if ((aData.viewType.equals("java.sql.Time") == true) &&
                (aData.dbType.equals("o_time") == true) &&
                (aData.viewRepeat == 1)) {
               repWriter.println(commonPattern + "DateTimeConvert.Time_to_o_time (jfvView." + aData.viewName + ");");
     } else if ((aData.viewType.equals("java.sql.Time") == true) &&
                (aData.dbType.equals("o_time") == true) &&
                (aData.viewRepeat != 1)) {
               repWriter.println(commonPattern + "JfvUtilities.CPP_get_o_timeArrayFrom_JavaSqlTimeArray (jfvView." + aData.viewName + ");");
     } else if ((aData.viewType.equals("com.bralevo.util.DVector") == true) &&
                StringUtils.contains(aData.dbName, "VEArray")) {
       // Handle elements use the Handle helper; other element types build the helper name from
       // getDataType, so dbType o_4b gives CPP_get4bArrayFromDVector.
       if ((aData.dbType.equals("PObject") == true) || 
           (aData.dbType.equals("PVirtual") == true)) {
         repWriter.println(commonPattern + "JfvUtilities.CPP_getHandleArrayFromDVector (jfvView." + aData.viewName + ");");
       } else {
         repWriter.println ("    this." + aData.repName + " = " + 
                            "JfvUtilities.CPP_get" + getDataType(aData.dbType) + "ArrayFromDVector (jfvView." + 
                            aData.viewName + ");");
       }
     } else if ((aData.viewType.equals("com.bralevo.util.CppList") == true) &&
                StringUtils.contains(aData.dbName, "VEList")) {
       // The attribute right after a VEList element attribute is taken as its companion and filled
       // with link data from the same view list. If attrs has no next element, nextElement throws
       // NoSuchElementException during generation.
       AttrData internalVEListAttribute = (AttrData)e.nextElement();

       if ((aData.dbType.equals("PObject") == true) || 
           (aData.dbType.equals("PVirtual") == true)) {
         repWriter.println(commonPattern + "JfvUtilities.CPP_getHandleArrayFromCppList (jfvView." + aData.viewName + ");");
       } else {
         repWriter.println ("    this." + aData.repName + " = " + 
                            "JfvUtilities.CPP_get" + getDataType(aData.dbType) + "ArrayFromCppList (jfvView." + 
                            aData.viewName + ");");
       }

       repWriter.println ("    this." + internalVEListAttribute.repName + " = " + 
                          "JfvUtilities.CPP_getLinksArrayFromCppList (jfvView." + aData.viewName + ");");
     } else if ((aData.viewType.equals("com.bralevo.util.CppHashSet") == true) &&
                StringUtils.contains(aData.dbName, "VESet")) {
       // A VESet takes the next two attributes. The first is filled only if its repName ends in
       // table, the second only if it ends in links; otherwise that companion gets no assignment.
       AttrData[] internalVESetAttributes = new AttrData[2]; 
       internalVESetAttributes[0] = (AttrData)e.nextElement();
       internalVESetAttributes[1] = (AttrData)e.nextElement();

       // PObject and PVirtual each get their own set helper here, whereas the array and list
       // branches share one Handle helper for both.
       if (aData.dbType.equals("PObject") == true) {
         repWriter.println(commonPattern + "JfvUtilities.CPP_getPObjectArrayFromCppHashSet (jfvView." + aData.viewName + ");");
       } else if (aData.dbType.equals("PVirtual") == true) { 
         repWriter.println(commonPattern + "JfvUtilities.CPP_getPVirtualArrayFromCppHashSet (jfvView." + aData.viewName + ");");
       } else {
         repWriter.println(commonPattern + "JfvUtilities.CPP_get" + getDataType(aData.dbType) + 
                           "ArrayFromCppHashSet (jfvView." + aData.viewName + ");");
       }

       if (internalVESetAttributes[0].repName.endsWith ("table")) {
         repWriter.println ("    this." + internalVESetAttributes[0].repName + " = " + 
                            "JfvUtilities.CPP_getTableArrayFromCppHashSet (jfvView." + aData.viewName + ");");
       }

       if (internalVESetAttributes[1].repName.endsWith ("links")) {
         repWriter.println ("    this." + internalVESetAttributes[1].repName + " = " + 
                            "JfvUtilities.CPP_getLinksArrayFromCppHashSet (jfvView." + aData.viewName + ");");
       }
     } else if (aData.viewType.equals("com.bralevo.util.CppHashMap") == true) {
       // A CppHashMap takes the next three attributes in order without checking dbName; each is
       // filled by the helper matching the suffix of its repName.
       AttrData[] internalCppHashMapAttributes = new AttrData[3]; 
       internalCppHashMapAttributes[0] = (AttrData)e.nextElement();
       internalCppHashMapAttributes[1] = (AttrData)e.nextElement();
       internalCppHashMapAttributes[2] = (AttrData)e.nextElement();

       // The map attribute's own representation field receives the keys array.
       if (aData.dbType.equals("PObject") == true) {
         repWriter.println(commonPattern + "JfvUtilities.CPP_getPObjectKeysArrayFromCppHashMap (jfvView." + aData.viewName + ");");
       } else if (aData.dbType.equals("PVirtual") == true) {
         repWriter.println(commonPattern + "JfvUtilities.CPP_getPVirtualKeysArrayFromCppHashMap (jfvView." + aData.viewName + ");");
       } else {
         repWriter.println(commonPattern + "JfvUtilities.CPP_get" + getDataType(aData.dbType) + 
                           "KeysArrayFromCppHashMap (jfvView." + aData.viewName + ");");
       }
 
       // The three suffix checks are independent ifs, so a companion whose repName ends in none of
       // values, table or links gets no line.
       for (int i=0; i<internalCppHashMapAttributes.length; i++) {
         String commonCppHashMapPattern = "    this." + internalCppHashMapAttributes[i].repName + " = " + "JfvUtilities.CPP_get";  

         if (internalCppHashMapAttributes[i].repName.endsWith ("values")) {
           repWriter.println (commonCppHashMapPattern + "ValuesArrayFromCppHashMap (jfvView." + aData.viewName + ");");
         }

         if (internalCppHashMapAttributes[i].repName.endsWith ("table")) {
           repWriter.println (commonCppHashMapPattern + "TableArrayFromCppHashMap (jfvView." + aData.viewName + ");");
         }

         if (internalCppHashMapAttributes[i].repName.endsWith ("links")) {
           repWriter.println (commonCppHashMapPattern + "LinksArrayFromCppHashMap (jfvView." + aData.viewName + ");");
         }
        }
       }
     } 

    // Closes the generated method body; statements are indented four spaces and the closing brace
    // two.
    repWriter.println ("  }\n");
  }

  /**
   * Turns a dbType into the fragment spliced into JfvUtilities helper names. For example, o_u2b
   * gives u2b, producing CPP_getu2bArrayFromCppList. char shares 1b with o_1b, and o_8b and o_u8b
   * both give 8b.
   */
  String getDataType (String type) {
    if ((type.equals("o_1b") == true) || 
        (type.equals("char") == true)) {
      return "1b";
    } else if (type.equals("o_u1b") == true) {
      return "u1b";
    } else if (type.equals("o_2b") == true) {
      return "2b";
    } else if (type.equals("o_u2b") == true) {
      return "u2b";
    } else if (type.equals("o_4b") == true) {
      return "4b";
    } else if (type.equals("o_u4b") == true) {
      return "u4b";
    } else if ((type.equals("o_8b") == true) || 
               (type.equals("o_u8b") == true)) {
      return "8b";
    } else if (type.equals("o_float") == true) {
      return "Float";
    } else if (type.equals("o_double") == true) {
      return "Double";
    } else {
      // Any other type yields an empty fragment, so the helper name has nothing between CPP_get
      // and the collection part.
      return "";
    }
  }

  /**
   * Emits the body of copyPostUnpickle, the reverse of writeCopyPrePickle: each branch mirrors one
   * there and assigns a jfvView field from this object's fields. A conversion added to one method
   * needs its counterpart in the other.
   */
  void writeCopyPostUnpickle () {
    super.writeCopyPostUnpickle ();

    // As in writeCopyPrePickle, the superclass copy is chained except when dbClassName is PObject.
    if (dbClassName.equals("PObject") == false)
      repWriter.println("    super.copyPostUnpickle (jfvViewObj, jfvSession);");
    repWriter.println("    " + viewClassName + " jfvView = (" + viewClassName + ") jfvViewObj;");
    
    // Companion attributes are consumed here exactly as in writeCopyPrePickle, so both methods
    // must take the same number after each collection attribute or the enumeration falls out of
    // step.
    Enumeration e = (Enumeration)attrs.elements();
    while (e.hasMoreElements()) {
     AttrData aData = (AttrData)e.nextElement();
     // Here the view field is the target, the reverse of commonPattern in writeCopyPrePickle.
     String commonPattern = "    jfvView." + aData.viewName + " = ";

     // Untransformed attributes are assigned back directly, and only when valid and mapped.
     if (aData.copyTransform == false) {
       if (aData.valid && aData.maps) {
         repWriter.println("    jfvView." + aData.viewName + " = this." + aData.repName + ";");
       }

       continue;    
     } 

     // The branch order and conditions match writeCopyPrePickle, with each helper doing the
     // opposite conversion: CPP_getByteFromChar there, CPP_getCharFromByte here.
     if ((aData.repType.equals("byte") == true) && 
         (aData.viewType.equals("byte") == true)) {
       repWriter.println ("    jfvView." + aData.viewName + " = this." + aData.repName + ";");
     } else if ((aData.repType.equals("byte") == true) && 
                (aData.viewType.equals("char") == true) &&
                (aData.viewRepeat == 1)) {
       repWriter.println(commonPattern + "JfvUtilities.CPP_getCharFromByte (this." + aData.repName + ");");
     } else if ((aData.repType.equals("byte") == true) && 
                (aData.viewType.equals("char") == true) &&
                (aData.viewRepeat != 1)) {
       repWriter.println(commonPattern + "JfvUtilities.CPP_getCharArrayFromByteArray (this." + aData.repName + ");");
     } else if ((aData.repType.equals("byte") == true) && 
                (aData.viewType.equals("java.lang.String") == true) &&
                (aData.viewRepeat == 1)) {
       repWriter.println(commonPattern + "JfvUtilities.CPP_getStringFromByteArray (this." + aData.repName + ");");
     } else if ((aData.repType.equals("byte") == true) && 
                (aData.viewType.equals("short") == true) &&
                (aData.viewRepeat == 1)) {
       repWriter.println(commonPattern + "JfvUtilities.CPP_getShortFromByte (this." + aData.repName + ");");
     } else if ((aData.repType.equals("byte") == true) && 
                (aData.viewType.equals("short") == true) &&
                (aData.viewRepeat != 1)) {
       repWriter.println(commonPattern + "JfvUtilities.CPP_getShortArrayFromByteArray (this." + aData.repName + ");");
     } else if ((aData.repType.equals("short") == true) && 
                (aData.viewType.equals("int") == true) &&
                (aData.viewRepeat == 1)) {
       repWriter.println(commonPattern + "JfvUtilities.CPP_getIntFromShort (this." + aData.repName + ");");
     } else if ((aData.repType.equals("short") == true) && 
                (aData.viewType.equals("int") == true) &&
                (aData.viewRepeat != 1)) {
       repWriter.println(commonPattern + "JfvUtilities.CPP_getIntArrayFromShortArray (this." + aData.repName + ");");
     } else if ((aData.repType.equals("int") == true) && 
                (aData.viewType.equals("long") == true) &&
                (aData.viewRepeat == 1)) {
       repWriter.println(commonPattern + "JfvUtilities.CPP_getLongFromInt (this." + aData.repName + ");");
     } else if ((aData.repType.equals("int") == true) && 
                (aData.viewType.equals("long") == true) &&
                (aData.viewRepeat != 1)) {
       repWriter.println(commonPattern + "JfvUtilities.CPP_getLongArrayFromIntArray (this." + aData.repName + ");");
     } else if ((aData.viewType.equals("java.util.Date") == true) &&
                (aData.dbType.equals("o_4b") == true)) {
               repWriter.println(commonPattern + "JfvUtilities.CPP_getJavaUtilDateFromInt (this." + aData.repName + ");");
     } else if ((aData.viewType.equals("java.util.Date") == true) &&
                (aData.dbType.equals("o_u4b") == true)) {
               repWriter.println(commonPattern + "JfvUtilities.CPP_getJavaUtilDateFromUInt (this." + aData.repName + ");");
     } else if ((aData.viewType.equals("java.util.Date") == true) &&
                (aData.dbType.equals("o_timestamp") == true) &&
                (aData.viewRepeat == 1)) {
               repWriter.println(commonPattern + "DateTimeConvert.o_timestamp_to_util_Date (this." + aData.repName + ");");
     } else if ((aData.viewType.equals("java.util.Date") == true) &&
                (aData.dbType.equals("o_timestamp") == true) &&
                (aData.viewRepeat != 1)) {
               repWriter.println(commonPattern + "JfvUtilities.CPP_getJavaUtilDateArrayFrom_o_timestampArray" + 
                                 "(this." + aData.repName + ");");
     } else if ((aData.viewType.equals("java.sql.Date") == true) &&
                (aData.dbType.equals("o_date") == true) &&
                (aData.viewRepeat == 1)) {
               repWriter.println(commonPattern + "DateTimeConvert.o_date_to_sql_Date (this." + aData.repName + ");");
     } else if ((aData.viewType.equals("java.sql.Date") == true) &&
                (aData.dbType.equals("o_date") == true) &&
                (aData.viewRepeat != 1)) {
               repWriter.println(commonPattern + "JfvUtilities.CPP_getJavaSqlDateArrayFrom_o_dateArray (this." + aData.repName + ");");
     } else if ((aData.viewType.equals("java.sql.Time") == true) &&
                (aData.dbType.equals("o_time") == true) &&
                (aData.viewRepeat == 1)) {
               repWriter.println(commonPattern + "DateTimeConvert.o_time_to_Time (this." + aData.repName + ");");
     } else if ((aData.viewType.equals("java.sql.Time") == true) &&
                (aData.dbType.equals("o_time") == true) &&
                (aData.viewRepeat != 1)) {
               repWriter.println(commonPattern + "JfvUtilities.CPP_getJavaSqlTimeArrayFrom_o_timeArray (this." + aData.repName + ");");
     } else if ((aData.viewType.equals("com.bralevo.util.DVector") == true) &&
                StringUtils.contains(aData.dbName, "VEArray")) {
       // Rebuilding a collection view also passes jfvSession to the helper, which the pre-pickle
       // direction does not.
       if ((aData.dbType.equals("PObject") == true) || 
           (aData.dbType.equals("PVirtual") == true)) {
         repWriter.println(commonPattern + "JfvUtilities.CPP_getDVectorFromHandleArray (this." + 
                           aData.repName + ", jfvSession);");
       } else {
         repWriter.println(commonPattern + "JfvUtilities.CPP_getDVectorFrom" + getDataType(aData.dbType) + 
                           "Array (this." + aData.repName + ", jfvSession);");
       }
     } else if ((aData.viewType.equals("com.bralevo.util.CppList") == true) &&
                StringUtils.contains(aData.dbName, "VEList")) {
       AttrData internalVEListAttribute = (AttrData)e.nextElement();
       // Holds the argument tail shared by both calls below: the element array, the companion
       // links array, jfvSession and the closing of the call.
       String internalVEListAttributeRepName = aData.repName + ", this." + 
                                               internalVEListAttribute.repName + ", jfvSession);";

       if ((aData.dbType.equals("PObject") == true) || 
           (aData.dbType.equals("PVirtual") == true)) {
         repWriter.println(commonPattern + 
                           "JfvUtilities.CPP_getCppListFromHandleArray (this." + internalVEListAttributeRepName);
       } else {
         repWriter.println(commonPattern + "JfvUtilities.CPP_getCppListFrom" + getDataType(aData.dbType) + 
                           "Array (this." + internalVEListAttributeRepName);
       }
     } else if ((aData.viewType.equals("com.bralevo.util.CppHashSet") == true) &&
                StringUtils.contains(aData.dbName, "VESet")) {
       AttrData[] internalVESetAttributes = new AttrData[2]; 
       internalVESetAttributes[0] = (AttrData)e.nextElement();
       internalVESetAttributes[1] = (AttrData)e.nextElement();
       // Set reconstruction passes the element array and both companion arrays in attrs order,
       // with no table or links suffix check as writeCopyPrePickle makes.
       String internalVESetAttributeRepName = aData.repName + ", this." + 
                                              internalVESetAttributes[0].repName + ", this." +
                                              internalVESetAttributes[1].repName + ", jfvSession);";

       if (aData.dbType.equals("PObject") == true) {
         repWriter.println(commonPattern + 
                           "JfvUtilities.CPP_getCppHashSetFromPObjectArray (this." + internalVESetAttributeRepName);
       } else if (aData.dbType.equals("PVirtual") == true) { 
         repWriter.println(commonPattern + 
                           "JfvUtilities.CPP_getCppHashSetFromPVirtualArray (this." + internalVESetAttributeRepName);
       } else {
         repWriter.println(commonPattern + 
                           "JfvUtilities.CPP_getCppHashSetFrom" + getDataType(aData.dbType) + "Array (this." + 
                           internalVESetAttributeRepName);
       }
     } else if (aData.viewType.equals("com.bralevo.util.CppHashMap") == true) {
       AttrData[] internalCppHashMapAttributes = new AttrData[3]; 
       internalCppHashMapAttributes[0] = (AttrData)e.nextElement();
       internalCppHashMapAttributes[1] = (AttrData)e.nextElement();
       internalCppHashMapAttributes[2] = (AttrData)e.nextElement();
       // All three map companions are passed in attrs order with no suffix check, so the generated
       // call depends on their order in attrs.
       String internalCppHashMapAttributeRepName = aData.repName + ", this." + 
                                                   internalCppHashMapAttributes[0].repName + 
                                                   ", this." + internalCppHashMapAttributes[1].repName + ", this." +
                                                   internalCppHashMapAttributes[2].repName + ", jfvSession);";

       if (aData.dbType.equals("PObject") == true) {
         repWriter.println(commonPattern + 
                           "JfvUtilities.CPP_getCppHashMapFromPObjectArray (this." + internalCppHashMapAttributeRepName);
       } else if (aData.dbType.equals("PVirtual") == true) { 
         repWriter.println(commonPattern + 
                           "JfvUtilities.CPP_getCppHashMapFromPVirtualArray (this." + internalCppHashMapAttributeRepName);
       } else {
         repWriter.println(commonPattern + 
                           "JfvUtilities.CPP_getCppHashMapFrom" + getDataType(aData.dbType) + "Array (this." + 
                           internalCppHashMapAttributeRepName);
       }
     } 
    }

    // Closes the generated copyPostUnpickle body.
    repWriter.println("  }\n");
  }
}
