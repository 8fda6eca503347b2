/*
 * Holds version and build constants as fixed literals; nothing here is computed at run time, so
 * each value changes only by editing this source. Since the fields are static final constants, the
 * compiler inlines them into classes that read them, so a change here also needs those classes
 * recompiled. The numbers and the strings that repeat them are separate literals and must be kept
 * in step by hand.
 */
package com.bralevo.fund;

public class Version {

	/**
	 * Dotted form of MAJOR, MINOR and SERVICE only, so 8, 0 and 1 give this string; PATCH and
	 * BUILD are not part of it.
	 */
	public static final String NUM = "8.0.1";
	
	public static final int MAJOR = 8;
	public static final int MINOR = 0;
	public static final int SERVICE = 1;
	public static final int PATCH = 6;
	public static final int BUILD = 1226;
	
	public static final String COPYRIGHT_FROM_YEAR = "1988";
	public static final String COPYRIGHT_TO_YEAR = "2009";
	
	/**
	 * The 2p names are the 1p names with "fe" appended, and all four embed the major and minor
	 * digits as text, so they do not follow MAJOR or MINOR on their own.
	 */
	public static final String LIB_JVI_NAME_1p = "jvi80";
	
	public static final String LIB_JVI_NAME_2p = "jvi80fe";
		
	public static final String LIB_JVI_VBACKUP_NAME_1p = "jvivbackup80";
	
	public static final String LIB_JVI_VBACKUP_NAME_2p = "jvivbackup80fe";
	
	/**
	 * One entry per line, each a number followed by a short description, with a blank line at the
	 * start and at the end; the compiler folds the concatenated literals into one constant string.
	 */
	public static final java.lang.String BUGS =
		"\n "
		+ "\n 23870 TransSession.getClosure() followed by TransSession.makeTransient() does not seem to cover all paths "
		+ "\n 23680 Serializing a transient PC object with unresolved SCO/FCO members throws NPE "
		+ "\n 23422 Some important JVI API do not use groupRead functionality "
		+ "\n 24120 Memory leak in VBackupManager "
		+ "\n 24992 Cannot derive class from com.bralevo.odmg3.MapOfObject "
		+ "\n 23548 JVM crash in com_bralevo_fund_Capi_gdeleteobjs "
		+ "\n 22912 JVI refreshObjects() locks TransSession first which leads to a deadlock "
		+ "\n 25473 Enhancer changes class file format in some cases "
		+ "\n 25534 ODMG Collection ListOfObject.sublist(..) not tracked "
		+ "\n 25310 ODMG Collections SetOfObject, BagOfObject, ListOfObject and ArrayOfObject doesn't track Iterator.remove() "
		+ "\n 25438 persistent fields defined with interfaces Collection, List, Set, SortedSet, NavigableSet, Map, SortedMap, NavigableMap and AbstractCollection, AbstarctSet, AbstractList, AbstractMap don't get tracked "
		+ "\n 25319 VCollection doesn't overwrite/implement hashcode() and equals() "
		+ "\n 25306 MapOfObject doesn't behave correctly if e.g. keySet.remove() is called "
		+ "\n 25245 ListOfObject, BagOfObject and SetOfObject doesn't throw E5006 on Iterator.next() or List.get(0) "
		+ "\n 25238 accessing a java.util.Map implementations throws E5006 when it contains a deleted Object "
		+ "\n 25243 accessing a java.util.HashSet & java.util.LinkedHashSet implementations throws E5006 when it contains a deleted Object "
		+ "\n 25213 key-object in MapOfObject is treated differently then value-object "
		+ "\n 25551 Tracked Collection's doesn't throw E5006 in toArray when they contain a deleted Object "
		+ "\n 25500 JVI Eclipse plugin only works on Windows "
		+ "\n 19524 MapOfObjects are not freeing/releasing from the cache like other objects do "
		+ "\n 25688 changes to persistent Array fields are not tracked "
		+ "\n 25325 add a LRU cache as Jod Table "
		+ "\n 25608 add a resolve hook for Jod when Object is resolved/retrieved from JodCache "
		+ "\n 25805 Tracked Collection Factory always wraps Collection even when it is a Persistent Capable "
		+ "\n 25814 Tracked Collection implementations shall implement Serializable "
		+ "\n 25722 add an automatic remove of dangling references in collections "
		+ "\n 24143 Array of Java Collection classes cause java.lang.VerifyError "
		+ "\n 25886 TrackedVector and TrackedStack doesn't throw E5006 in copyInto(Object[])when it contains a deleted Object "
		+ "\n 25876 32/64 bit detection in JVI fails for some Java VM's "
		+ "\n 25724 investigate and add logging facility to JVI "
		+ "\n 25725 add logging information when dangling references gets removed from collections "
		+ "\n 25887 LargeVector.indexOf(..) throws E5006, which is different behaviour to VVector and DVector "
		+ "\n 25576 WHERE x EXISTS IN (Class)_myClass->collection AS Class2 generates E5494 QRY_NULL_DOMAIN_ATTRIBUTE "
		+ "\n 23354 VM Crash while creating Query due to too long database name "
		+ "\n 24174 DBUtility.writeFEProfile(..) crashs JavaVM in case database name is null "
		+ "\n 24997 o_chkconnstatus(o_dbname) didn't accept empty database name as all "
		+ "\n 26147 DefineClass does not accept username and password "
		+ "\n 26438 java.lang.ClassCastException with java.util.HashMap "
		+ "\n  \n";
	

    /**
     * Fixed as a literal when the source was produced, not read from the clock.
     */
    public static final java.lang.String BUILD_DATE =
    "Wed Jun  8 20:02:56 EDT 2011";

    /**
     * Describe the build platform as literals; they do not reflect the system the code later runs
     * on.
     */
    public static final java.lang.String OSNAME = 	"Windows_NT";
	public static final java.lang.String OSVERSION = "6";
	
	/**
	 * ENJINVERSION is a string and ENJINBUILD a separate boolean flag; neither is derived from the
	 * other.
	 */
	public static final java.lang.String ENJINVERSION = "2.2";
	public static final boolean ENJINBUILD = false;
}
