/*
 * Maps database class and attribute descriptions to Java attribute names and types.
 * transformNameForJava turns C++ type punctuation into identifier-safe tokens, and
 * transformNameForDbSchema turns them back, using index-aligned pattern and replacement arrays.
 * The static cppTypesTable is filled once at class load. getCPPAttrAdditions looks up that table
 * to collapse container internals and date/time fields into one Java attribute of a helper type,
 * and falls back to getCPPDomain for anything else. getSTAttrAdditions does the same job for ST
 * classes through getSTDomain, but returns a slash-separated string instead of a Vector.
 */
package com.bralevo.jfv;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Mapping
{

    // -- MAPPING CONSTANTS -----------------------------------------------------------------------------------------

    static final String VEArray[]       = { "VEArray<o_1b>", "VEArray<o_u1b>", "VEArray<o_2b>", "VEArray<o_u2b>",
                                            "VEArray<o_4b>", "VEArray<o_u4b>", "VEArray<__int64>", "VEArray<unsigned __int64>",
                                            "VEArray<o_double>", "VEArray<o_float>" };

    /**
     * The array, list, set and dictionary names here and below must match the database type names
     * character for character, because they are concatenated into cppTypesTable keys and compared
     * with equals and contains.
     */
    static final String VIArray         = "VEArray<Link<PObject>>";

    static final String VVArray         = "VEArray<Link<PVirtual>>";

    static final String VEList[]        = { "VEList<o_1b>", "VEList<o_u1b>", "VEList<o_2b>", "VEList<o_u2b>",
                                            "VEList<o_4b>", "VEList<o_u4b>", "VEList<__int64>", "VEList<unsigned __int64>",
                                            "VEList<o_double>", "VEList<o_float>" };

    static final String VIList          = "VEList<Link<PObject>>";

    static final String VVList          = "VEList<Link<PVirtual>>";

    static final String VE1bSet         = "VESet<o_1b>";

    static final String VEu1bSet        = "VESet<o_u1b>";

    static final String VE2bSet         = "VESet<o_2b>";

    static final String VEu2bSet        = "VESet<o_u2b>";

    static final String VE4bSet         = "VESet<o_4b>";

    static final String VEu4bSet        = "VESet<o_u4b>";

    static final String VE8bSet         = "VESet<__int64>";

    static final String VEu8bSet        = "VESet<unsigned __int64>";

    static final String VEfloatSet      = "VESet<o_float>";

    static final String VEdoubleSet     = "VESet<o_double>";

    static final String VISet           = "VESet<Link<PObject>>";

    static final String VVSet           = "VESet<Link<PVirtual>>";

    /**
     * Dictionary types keyed by each scalar or link type, all with Link<PObject> values.
     */
    static final String VE1bIDict       = "VEEDictionary<o_1b,Link<PObject>>";

    static final String VEu1bIDict      = "VEEDictionary<o_u1b,Link<PObject>>";

    static final String VE2bIDict       = "VEEDictionary<o_2b,Link<PObject>>";

    static final String VEu2bIDict      = "VEEDictionary<o_u2b,Link<PObject>>";

    static final String VE4bIDict       = "VEEDictionary<o_4b,Link<PObject>>";

    static final String VEu4bIDict      = "VEEDictionary<o_u4b,Link<PObject>>";

    static final String VE8bIDict       = "VEEDictionary<__int64,Link<PObject>>";

    static final String VEu8bIDict      = "VEEDictionary<unsigned __int64,Link<PObject>>";

    static final String VEdoubleIDict   = "VEEDictionary<o_double,Link<PObject>>";

    static final String VEfloatIDict    = "VEEDictionary<o_float,Link<PObject>>";

    static final String VIIDict         = "VEEDictionary<Link<PObject>,Link<PObject>>";

    static final String VVIDict         = "VEEDictionary<Link<PVirtual>,Link<PObject>>";

    /**
     * Date and time are keyed by the qualified member itself, with no container suffix, and
     * getCPPAttrAdditions handles them specially.
     */
    static final String VDate           = "VDate::absolute_day_num";

    static final String VTime           = "VTime::sec";



    /**
     * These are regular-expression patterns, so '.', ',' and the brackets are escaped. Each entry
     * pairs by index with cppSubstExp, and the two arrays must stay the same length and order.
     */
    static final String cppRegExp[]     = { "\\.", "::", "<", ">", "\\,", "\\[", "\\]", " " };

    /**
     * Each token starts with '$', which is legal in a Java identifier. Each token is distinct, so
     * the mapping can be reversed.
     */
    static final String cppSubstExp[]   = { "$D_", "$S_", "$L_", "$R_", "$C_", "$aL_", "$aR_", "$P_" };

    /**
     * These are the same tokens as cppSubstExp with '$' escaped so the regex engine treats it
     * literally. They pair by index with enhSubstExp to undo transformNameForJava.
     */
    static final String enhRegExp[]     = { "\\$D_", "\\$S_", "\\$L_", "\\$R_", "\\$C_", "\\$aL_", "\\$aR_", "\\$P_" };

    static final String enhSubstExp[]   = { ".", "::", "<", ">", ",", "[", "]", " " };

    /**
     * Keys are "containerType::member" strings. Values are View entries holding the Java attribute
     * name, the Java type and the repeat count used to represent that member.
     */
    static final Hashtable cppTypesTable = new Hashtable (200);

    static {
        // For each list type, the elements member becomes one CppList attribute, and the links
        // member gets a default View.
        for(int i = 0; i < VEList.length; i++) {
            cppTypesTable.put(VEList[i]+"::elements", new View("jfvList" , "com.bralevo.util.CppList", 1));
            cppTypesTable.put(VEList[i]+"::links", new View());
        } // end for

        // The link-element list types are not in the VEList array, so they are registered
        // separately with the same pattern.
        cppTypesTable.put(VVList+"::elements", new View("jfvList" , "com.bralevo.util.CppList", 1));
        cppTypesTable.put(VVList+"::links", new View());
        cppTypesTable.put(VIList+"::elements", new View("jfvList" , "com.bralevo.util.CppList", 1));
        cppTypesTable.put(VIList+"::links", new View());

        // For arrays, elements becomes a DVector attribute and base gets a default View.
        for(int i = 0; i < VEArray.length; i++) {
            cppTypesTable.put(VEArray[i]+"::base", new View());
            cppTypesTable.put(VEArray[i]+"::elements", new View("jfvArray" , "com.bralevo.util.DVector", 1));
        } // end for

        cppTypesTable.put(VVArray+"::base", new View());
        cppTypesTable.put(VVArray+"::elements", new View("jfvArray" , "com.bralevo.util.DVector", 1));
        cppTypesTable.put(VIArray+"::base", new View());
        cppTypesTable.put(VIArray+"::elements", new View("jfvArray" , "com.bralevo.util.DVector", 1));

        // For each set type, members maps to a CppHashSet. The table and links members get default
        // Views.
        cppTypesTable.put(VE1bSet+"::members", new View("jfvSet" , "com.bralevo.util.CppHashSet", 1));
        cppTypesTable.put(VE1bSet+"::table", new View());
        cppTypesTable.put(VE1bSet+"::links", new View());
        cppTypesTable.put(VEu1bSet+"::members", new View("jfvSet" , "com.bralevo.util.CppHashSet", 1));
        cppTypesTable.put(VEu1bSet+"::table", new View());
        cppTypesTable.put(VEu1bSet+"::links", new View());
        cppTypesTable.put(VE2bSet+"::members", new View("jfvSet" , "com.bralevo.util.CppHashSet", 1));
        cppTypesTable.put(VE2bSet+"::table", new View());
        cppTypesTable.put(VE2bSet+"::links", new View());
        cppTypesTable.put(VEu2bSet+"::members", new View("jfvSet" , "com.bralevo.util.CppHashSet", 1));
        cppTypesTable.put(VEu2bSet+"::table", new View());
        cppTypesTable.put(VEu2bSet+"::links", new View());
        cppTypesTable.put(VE4bSet+"::members", new View("jfvSet" , "com.bralevo.util.CppHashSet", 1));
        cppTypesTable.put(VE4bSet+"::table", new View());
        cppTypesTable.put(VE4bSet+"::links", new View());
        cppTypesTable.put(VEu4bSet+"::members", new View("jfvSet" , "com.bralevo.util.CppHashSet", 1));
        cppTypesTable.put(VEu4bSet+"::table", new View());
        cppTypesTable.put(VEu4bSet+"::links", new View());
        cppTypesTable.put(VE8bSet+"::members", new View("jfvSet" , "com.bralevo.util.CppHashSet", 1));
        cppTypesTable.put(VE8bSet+"::table", new View());
        cppTypesTable.put(VE8bSet+"::links", new View());
        cppTypesTable.put(VEu8bSet+"::members", new View("jfvSet" , "com.bralevo.util.CppHashSet", 1));
        cppTypesTable.put(VEu8bSet+"::table", new View());
        cppTypesTable.put(VEu8bSet+"::links", new View());
        cppTypesTable.put(VEfloatSet+"::members", new View("jfvSet" , "com.bralevo.util.CppHashSet", 1));
        cppTypesTable.put(VEfloatSet+"::table", new View());
        cppTypesTable.put(VEfloatSet+"::links", new View());
        cppTypesTable.put(VEdoubleSet+"::members", new View("jfvSet" , "com.bralevo.util.CppHashSet", 1));
        cppTypesTable.put(VEdoubleSet+"::table", new View());
        cppTypesTable.put(VEdoubleSet+"::links", new View());
        cppTypesTable.put(VVSet+"::members", new View("jfvSet" , "com.bralevo.util.CppHashSet", 1));
        cppTypesTable.put(VVSet+"::table", new View());
        cppTypesTable.put(VVSet+"::links", new View());
        cppTypesTable.put(VISet+"::members", new View("jfvSet" , "com.bralevo.util.CppHashSet", 1));
        cppTypesTable.put(VISet+"::table", new View());
        cppTypesTable.put(VISet+"::links", new View());

        // For dictionaries, only keys carries the CppHashMap type and stands for the whole map.
        // The values, table and links members get default Views.
        cppTypesTable.put(VE1bIDict+"::keys", new View("jfvSet" , "com.bralevo.util.CppHashMap", 1));
        cppTypesTable.put(VE1bIDict+"::values", new View());
        cppTypesTable.put(VE1bIDict+"::table", new View());
        cppTypesTable.put(VE1bIDict+"::links", new View());
        cppTypesTable.put(VEu1bIDict+"::keys", new View("jfvSet" , "com.bralevo.util.CppHashMap", 1));
        cppTypesTable.put(VEu1bIDict+"::values", new View());
        cppTypesTable.put(VEu1bIDict+"::table", new View());
        cppTypesTable.put(VEu1bIDict+"::links", new View());
        cppTypesTable.put(VE2bIDict+"::keys", new View("jfvSet" , "com.bralevo.util.CppHashMap", 1));
        cppTypesTable.put(VE2bIDict+"::values", new View());
        cppTypesTable.put(VE2bIDict+"::table", new View());
        cppTypesTable.put(VE2bIDict+"::links", new View());
        cppTypesTable.put(VEu2bIDict+"::keys", new View("jfvSet" , "com.bralevo.util.CppHashMap", 1));
        cppTypesTable.put(VEu2bIDict+"::values", new View());
        cppTypesTable.put(VEu2bIDict+"::table", new View());
        cppTypesTable.put(VEu2bIDict+"::links", new View());
        cppTypesTable.put(VE4bIDict+"::keys", new View("jfvSet" , "com.bralevo.util.CppHashMap", 1));
        cppTypesTable.put(VE4bIDict+"::values", new View());
        cppTypesTable.put(VE4bIDict+"::table", new View());
        cppTypesTable.put(VE4bIDict+"::links", new View());
        cppTypesTable.put(VEu4bIDict+"::keys", new View("jfvSet" , "com.bralevo.util.CppHashMap", 1));
        cppTypesTable.put(VEu4bIDict+"::values", new View());
        cppTypesTable.put(VEu4bIDict+"::table", new View());
        cppTypesTable.put(VEu4bIDict+"::links", new View());
        cppTypesTable.put(VE8bIDict+"::keys", new View("jfvSet" , "com.bralevo.util.CppHashMap", 1));
        cppTypesTable.put(VE8bIDict+"::values", new View());
        cppTypesTable.put(VE8bIDict+"::table", new View());
        cppTypesTable.put(VE8bIDict+"::links", new View());
        cppTypesTable.put(VEu8bIDict+"::keys", new View("jfvSet" , "com.bralevo.util.CppHashMap", 1));
        cppTypesTable.put(VEu8bIDict+"::values", new View());
        cppTypesTable.put(VEu8bIDict+"::table", new View());
        cppTypesTable.put(VEu8bIDict+"::links", new View());
        cppTypesTable.put(VEfloatIDict+"::keys", new View("jfvSet" , "com.bralevo.util.CppHashMap", 1));
        cppTypesTable.put(VEfloatIDict+"::values", new View());
        cppTypesTable.put(VEfloatIDict+"::table", new View());
        cppTypesTable.put(VEfloatIDict+"::links", new View());
        cppTypesTable.put(VEdoubleIDict+"::keys", new View("jfvSet" , "com.bralevo.util.CppHashMap", 1));
        cppTypesTable.put(VEdoubleIDict+"::values", new View());
        cppTypesTable.put(VEdoubleIDict+"::table", new View());
        cppTypesTable.put(VEdoubleIDict+"::links", new View());
        cppTypesTable.put(VVIDict+"::keys", new View("jfvSet" , "com.bralevo.util.CppHashMap", 1));
        cppTypesTable.put(VVIDict+"::values", new View());
        cppTypesTable.put(VVIDict+"::table", new View());
        cppTypesTable.put(VVIDict+"::links", new View());
        cppTypesTable.put(VIIDict+"::keys", new View("jfvSet" , "com.bralevo.util.CppHashMap", 1));
        cppTypesTable.put(VIIDict+"::values", new View());
        cppTypesTable.put(VIIDict+"::table", new View());
        cppTypesTable.put(VIIDict+"::links", new View());

        // Date and time collapse to java.util.Date under the names dateValue and timeValue.
        // getCPPAttrAdditions replaces those names with one derived from the attribute path.
        cppTypesTable.put(VDate, new View("dateValue", "java.util.Date", 1));
        cppTypesTable.put(VTime, new View("timeValue", "java.util.Date", 1));

    } // end static block



    // -- PUBLIC NAME MAPPING METHODS -------------------------------------------------------------------------------

    public static String transformNameForJava (String origName)
    {
        String newName = null;
        String chgdName;
        
        // Applies each pattern and replacement pair in array order, each pass working on the
        // previous result. For example, "VEList<o_4b>" has '<' turned into "$L_" and '>' into
        // "$R_".
        newName = origName;
        for (int i = 0; i < cppRegExp.length; i++) {
            chgdName = StringUtils.substitute (cppRegExp[i], cppSubstExp[i], newName);
            newName = chgdName;
        }
        
        return newName;
    } // end transformNameForJava


    public static String transformNameForDbSchema (String origName)
    {
        String newName = null;
        String chgdName;
        
        // Reverses transformNameForJava by swapping each "$X_" token back to its punctuation, in
        // the same index order.
        newName = origName;
        for (int i = 0; i < enhRegExp.length; i++) {
            chgdName = StringUtils.substitute (enhRegExp[i], enhSubstExp[i], newName);
            newName = chgdName;
        }
        
        return newName;
    } // end transformNameForDbSchema



    // -- MAPPING HELPER METHODS -------------------------------------------------------------------------------

    static String getSTDomain(String orig)
    {
        // Exact matches only. Any unrecognised domain, including null-free class names, is
        // returned unchanged as a Java type name.
        if (orig.equals ("o_stptr"))
            return "Handle";
        if (orig.equals ("o_u1b"))
            return "byte";
        if (orig.equals ("o_u4b"))
            return "char";
        if (orig.equals ("o_double"))
            return "double";
        if (orig.equals ("o_float"))
            return "float";
        if (orig.equals ("o_4b"))
            return "int";
        if (orig.equals ("char"))
            return "java.lang.String";
        if (orig.equals ("o_bool"))
            return "boolean";
        if (orig.equals ("o_2b"))
            return "short";
        return orig;
    }



    /**
     * Maps a database scalar type name to a Java type. Unsigned types widen to the next larger
     * Java type: o_u1b becomes short, o_u2b becomes int and o_u4b becomes long. There is no larger
     * Java primitive, so 8-byte types all map to long.
     */
    static String getCPPDomain(String orig, int repeat)
    {
        if (orig.equals ("o_1b"))
            return "byte";
        if (orig.equals ("o_u1b"))
            return "short";
        if (orig.equals ("o_2b"))
            return "short";
        if (orig.equals ("o_u2b"))
            return "int";
        if (orig.equals ("o_4b"))
            return "int";
        if (orig.equals ("o_u4b"))
            return "long";
        if (orig.equals ("o_8b"))
            return "long";
        if (orig.equals ("o_u8b"))
            return "long";
        if (orig.equals ("__int64"))
            return "long";
        if (orig.equals ("unsigned __int64"))
            return "long";
        if (orig.equals ("o_float"))
            return "float";
        if (orig.equals ("o_double"))
            return "double";
        if (orig.equals ("o_boolean"))
            return "boolean";
        if (orig.equals ("NULL"))
            return "Handle";
        // This check must come before the plain "char" check. A char attribute with repeat -1
        // becomes one String, and any other repeat becomes byte; for example, ("char", -1) gives
        // java.lang.String and ("char", 10) gives byte.
        if (( orig.equals ("char")) && ( repeat == -1))
            return "java.lang.String";
        if (orig.equals ("char"))
            return "byte";
        if (orig.equals ("o_date"))
            return "java.sql.Date";
        if (orig.equals ("o_interval"))
            return "long";
        if (orig.equals ("o_time"))
            return "java.sql.Time";
        if (orig.equals ("o_timestamp"))
            return "java.util.Date";
        
        // Types not listed, such as class names, pass through as-is.
        return orig;
    }



    /**
     * Returns a three-element Vector holding the Java attribute name, the Java type name and the
     * repeat count as a String. The first matching cppTypesTable entry decides the result;
     * otherwise the result is built from the attribute path and getCPPDomain.
     */
    static Vector getCPPAttrAdditions (String attrName, String domainName, int repCount)
    {
        String newStr, modifName, containedStr, entryKeyStr, domainStr;
        Enumeration e;
        View viewInfo;
        Vector returnVec = new Vector();

        // Hashtable enumeration has no fixed order. If an attribute name contained more than one
        // table key, the key that wins would depend on the enumeration.
        e = cppTypesTable.keys();
        while (e.hasMoreElements()) {
            entryKeyStr = (String)e.nextElement();
            // Matches keys that appear after a '.', meaning an embedded member of a container or
            // date/time object inside the attribute path.
            containedStr = "." + entryKeyStr;
            // An exact key match returns the View's stored name, type and count as they are.
            if (attrName.equals(entryKeyStr)) {
                viewInfo = (View)cppTypesTable.get(entryKeyStr);
                returnVec.addElement(viewInfo.attrName);
                returnVec.addElement(viewInfo.attrType);
                returnVec.addElement(new String(""+viewInfo.repCount));
                return returnVec;
            }
            else if (StringUtils.contains(attrName, containedStr) && ((entryKeyStr.equals (VTime)) || (entryKeyStr.equals(VDate)))) {
                viewInfo = (View)cppTypesTable.get(entryKeyStr);
                // Treating the patterns as regular expressions, "A::d.VDate::absolute_day_num"
                // becomes "A::d_absolute_day_num". Stripping the 17 characters of
                // "_absolute_day_num" gives "A::d", and the ".*::" pass below then gives "d". The
                // "_sec" suffix is 4 characters.
                newStr = StringUtils.substitute("\\..*::", "_", attrName);
                if (newStr.endsWith("_sec")) {
                    newStr = newStr.substring(0, (newStr.length() - 4));
                }
                else {
                    if (newStr.endsWith("_absolute_day_num")) {
                        newStr = newStr.substring(0, (newStr.length() - 17));
                    }
                }
                newStr = StringUtils.substitute(".*::", "", newStr);
                returnVec.addElement(newStr);
                returnVec.addElement(viewInfo.attrType);
                returnVec.addElement(new String(""+viewInfo.repCount));
                return returnVec;
            }
            else if (StringUtils.contains(attrName, containedStr)) {
                // Container internals are matched here. The Java name comes from the part of the
                // path before the container key, reduced the same way as date names, while type
                // and count come from the View.
                viewInfo = (View)cppTypesTable.get(entryKeyStr);
                // A View whose name is the marker "," passes that marker through unchanged instead
                // of a derived name.
                if (!viewInfo.attrName.equals(",")) {
                    int endPt = attrName.indexOf(containedStr);
                    newStr = attrName.substring(0, endPt);
                    newStr = StringUtils.substitute("\\..*::", "_", newStr);
                    newStr = StringUtils.substitute(".*::", "", newStr);
                    returnVec.addElement(newStr);
                }
                else {
                    returnVec.addElement(viewInfo.attrName);
                }
                returnVec.addElement(viewInfo.attrType);
                returnVec.addElement(new String(""+viewInfo.repCount));
                return returnVec;
            }
        }
    
        // Fallback for a plain attribute: nested ".x::" segments become '_', leading "scope::"
        // qualifiers are dropped, and square brackets become '_' so the result is identifier-safe.
        modifName = StringUtils.substitute("\\..*::", "_", attrName);
        modifName = StringUtils.substitute(".*::", "", modifName);
        modifName = StringUtils.substitute("\\[", "_", modifName);
        modifName = StringUtils.substitute("\\]", "_", modifName);
        domainStr = getCPPDomain(domainName, repCount);
        // Qualified domain types keep "::" in the same "$S_" token form that transformNameForJava
        // produces.
        domainStr = StringUtils.substitute("::", "$S_", domainStr);
        // After this adjustment, a char attribute with repeat -1 is reported with count 1, not -1.
        if (domainStr.equals("java.lang.String")) // strings map to a single value
            repCount = 1;
        returnVec.addElement(modifName);
        returnVec.addElement(domainStr);
        returnVec.addElement(new String(""+repCount));

        return returnVec;
    }



    /**
     * Returns "name/type/count". A result of ",/,/0" marks internal bookkeeping fields.
     */
    static String getSTAttrAdditions (String className, String attrName, String domainName, int repCount)
    {
        // Computes the domain before the class-specific checks so the overrides below can replace
        // it. For example, ("Point", "x", "o_4b", 1) gives "x/int/1".
        String domainStr = getSTDomain(domainName);
        if (domainStr.equals("java.lang.String")) // strings map to a single value
            repCount = 1;
        // The variablePart of ByteEncodedString is read as one String, whatever its raw domain.
        if (className.equals("ByteEncodedString") && attrName.equals("variablePart")) {
            domainStr = "java.lang.String";
            repCount = 1;
        }

        // The firstIndex and lastIndex fields of OrderedCollection are returned as the ",/,/0"
        // marker rather than as named attributes.
        if (className.equals("OrderedCollection") && (attrName.equals("firstIndex") ||
                                                      attrName.equals("lastIndex"))) {
            return ",/,/0";
        }
        // The OrderedCollection contents in variablePart become a single java.util.Vector.
        if (className.equals("OrderedCollection") && attrName.equals("variablePart")) {
            domainStr = "java.util.Vector";
            repCount = 1;
        }
        if (className.equals("Set") && attrName.equals("tally")) {
            return ",/,/0";
        }
        // repCount goes into the string through its decimal form, so a count of -1 stays "-1"
        // unless a String override set it to 1.
        return attrName+"/"+domainStr+"/"+repCount;

    }

} // end Mapping
