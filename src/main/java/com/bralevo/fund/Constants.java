/*
 * Collects the codes the fund library exchanges with its callers and the database: lock modes,
 * index kinds, commit and flush flags, error numbers, utility ids, event kinds, query operators,
 * attribute and class flags, and backup status codes. Nearly every member is a compile-time
 * constant, which Java copies into the code that reads it, so using those constants never runs
 * this class's static initializer. The one computed value, the link size, is set on first real use
 * of the class by probing the JVM's system properties for its bit mode. The same number is reused
 * across groups, so a value only has meaning together with the call it is passed to.
 */
package com.bralevo.fund;

/**
 * This class contains most of the constants needed by the fund library.
 * It should not be necessary to instantiate this class.
 */
public abstract class Constants {
  /**
   * Flags meant to be OR-ed occupy separate bits within their group, e.g. OPT_LK | WITH_THREAD =
   * 0x00800008, so each can still be tested with value & FLAG.
   */
  public final static int OPT_LK = 0x0008;
  public final static int WITH_THREAD = 0x00800000;
  public final static int DONT_JOIN = 0x01000000;

  /**
   * 0x0280 contains the 0x0200 bit of WRITE_ACCESS plus 0x0080, so the test (flags & WRITE_ACCESS)
   * != 0 is also true when IGNORE_REPLICA is set.
   */
  public final static int IGNORE_REPLICA = 0x0280;
  public final static int READ_ACCESS = 0x0100;
  public final static int WRITE_ACCESS = 0x0200;
  /**
   * Same value as WRITE_ACCESS, so code receiving 0x0200 cannot tell which of the two names the
   * caller used.
   */
  public final static int READ_WRITE_ACCESS = 0x0200;

  public final static int EXTERNAL_XACT = 0x0400;
  public final static int RELEASE_SCHEMA_OBJ = 0x40000;

  public final static int LXACT_COMMIT = 0x100;
  public final static int LXACT_ROLLBACK = 0x200;
  public final static int ENDSESSION_DETACH = 0x400;
  public final static int ENDSESSION_FORCE = 0x800;

  // lock mode
  public final static int LK_IMPPROMOTE = 0x0002;
  /**
   * LK_NOWAIT and LK_IMPPROMOTE are single bits, unlike the lock modes below, which are plain
   * enumerated values.
   */
  public final static int LK_NOWAIT = 0x0001;

  /**
   * Lock modes are whole values, not bits: WLOCK | ULOCK gives 3, which is RLOCK, so modes are
   * compared with == rather than masked. These are the values listed for
   * FundQuery.setClassLockMode and setInstanceLockMode.
   */
  public final static int NOLOCK = 0;
  public final static int WLOCK = 1;
  public final static int ULOCK = 2;
  public final static int RLOCK = 3;
  public final static int IWLOCK = 4;
  public final static int IRLOCK = 5;
  public final static int RIWLOCK = 6;
  public final static int RIRLOCK = 11;


  public final static int COD_ITER_ALL = 0;
  public final static int COD_ITER_CACHED = 1;
  public final static int COD_ITER_DIRTY = 2;
  public final static int COD_ITER_DELETED = 3;

  //  index types
  public final static int BTREE_INDEX = 0;
  /**
   * Index kinds for ClassHandle.createIndex and deleteIndex; the unique variants take 2 and 3, so
   * the four are distinct enumerated values, not bit flags.
   */
  public final static int HASH_INDEX = 1;
  public final static int UNIQUE_BTREE_INDEX = 2;
  public final static int UNIQUE_HASH_INDEX = 3;

  public final static int ROLLBACK = 0;
  public final static int COMMIT = 1;
  public final static int CHECKPOINT_COMMIT = 2;

  /**
   * These three are not single bits: 0x05 is 0x04 | 0x01, and COMMIT_WITH_CLEAN_CODS |
   * COMMIT_AND_RETAIN yields 0x07, the value of ROLLBACK_AND_RETAIN, so OR-ing two of them cannot
   * be told apart from the third.
   */
  public final static int COMMIT_WITH_CLEAN_CODS = 0x05;
  public final static int COMMIT_AND_RETAIN = 0x06;
  public final static int ROLLBACK_AND_RETAIN = 0x07;
  /**
   * FLUSH_VSTR and INPUT_VSTR share 0x0010, as does SELECT_DEEP further down; the same bit means
   * different things depending on the call it is passed to.
   */
  public final static int FLUSH_VSTR = 0x0010;
  public final static int RELEASE_VSTR = 0x0020;         /* release variable strings */
  public final static int REPORT_ERROR = 0x0040;
  public final static int INPUT_VSTR = 0x0010;

  public final static int RETAIN_SCHEMA_OBJ = 0x0080;

  public final static int COMMIT_ONEPHASE = 0x0001;

  /**
   * TOPIN to FETCH_LAST are distinct bits from 0x0001 to 0x0080, and SEQ_SCAN and the two CURSOR_
   * flags sit in bits 24 to 26, far above them, so all of them fit in one int without clashing.
   */
  public final static int TOPIN = 0x0001;
  public final static int CLOSURE = 0x0002;
  public final static int SELECT_DEEP = 0x0010;
  public final static int FLUSH_NONE = 0x0020;
  public final static int FLUSH_ALL = 0x0040;
  public final static int FETCH_LAST = 0x0080;
  public final static int SEQ_SCAN = 0x1000000;
  public final static int CURSOR_RELEASE_RLOCK = 0x2000000;
  public final static int CURSOR_LOCK_NOWAIT = 0x4000000;

  public final static int ALL_PATHS = 1;
  public final static int EMPTY_TRUE = 2;

  public final static int PIN_OBJECTS = 1;
  public final static int DOWNGRADE_LOCKS = 2;

  public final static int FREE_OBJECTS = 1;
  public final static int CLEAN_CODS = 2;

  public final static int SKIP_NEW = 1;
  public final static int SKIP_DIRTY = 2;

  public static final int SC_ABORT = 0;
  public static final int SC_DROP_INSTS = 1;
  public static final int SC_PRESERVE_INSTS = 2;



  public static final String TIMESTAMP_ATTR_NAME_STR = "o_ts_timestamp";
  public static final String TIMESTAMP_ATTR_TYPE_STR = "o_4b";

  /* simple types */
  public static final int ST_INTEGER = 0x00000001;
  public final static int ST_CHARACTER = 0x00000002;
  public final static int ST_BOOLEAN = 0x00000003;
  public final static int IS_OBJECT = 0x00000004;

  /**
   * Error numbers run from 9601 to 9622 and then jump to 9800 to 9829; they are meant for the
   * VException constructor, as FundQuery.execute does with EVJ_NULL_RESULT_HANDLE.
   */
  public static final int EVJ_BAD_SESSION = 9601;
  public static final int EVJ_JAVA_CTOR = 9602;
  public static final int EVJ_BAD_LOID_STRING = 9603;
  public static final int EVJ_THREW_ERROR = 9604;
  public static final int EVJ_BOMB = 9605;
  public static final int EVJ_OUT_OF_MEMORY = 9606;
  public static final int EVJ_BAD_UNICODE_UTF = 9607;
  public static final int EVJ_NO_SUCH_ATTR = 9608;
  public static final int EVJ_BAD_ATTR_TYPE = 9609;
  public static final int EVJ_NOT_IMPLEMENTED = 9610;
  public static final int EVJ_NOT_CLASS_OBJ = 9611;
  public static final int EVJ_BAD_CAPABILITY = 9612;
  public static final int EVJ_ALREADY_CAPABILITY = 9613;
  public static final int EVJ_NOT_HANDLE_OBJ = 9614;
  public static final int EVJ_CANNOT_GETPUT_PATH_ATTR = 9615;
  public static final int EVJ_CANNOT_GETPUT_EMPTY_HANDLE = 9616;
  public static final int EVJ_CANNOT_END_SESSION_INUSE = 9617;
  public static final int EVJ_CANNOT_END_UNATTACHED_SESSION = 9618;
  public static final int EVJ_QUERY_PARAMETER_COUNT_INVALID = 9619;
  public static final int EVJ_HANDLE_OPERATION_INVALID = 9620;
  public static final int EVJ_SESSION_MISMATCH = 9621;
  public static final int EVJ_CURSOR_VQLQUERY_INVALID = 9622;
  public static final int EVJ_METHOD_NOT_SUPPORTED = 9800;
  public static final int EVJ_NOT_A_PERSISTENT_CLASS = 9801;
  public static final int EVJ_PARAMETER_INVALID = 9802;
  public static final int EVJ_SCHEMA_JAVA_DB_TYPE_MISMATCH = 9803;
  public static final int EVJ_SCHEMA_JAVA_ATTR_MISSING = 9804;
  public static final int EVJ_SCHEMA_DB_ATTR_MISSING = 9805;
  public static final int EVJ_SERIALIZATION_EXCEPTION = 9806;
  public static final int EVJ_DESERIALIZATION_EXCEPTION = 9807;
  public static final int EVJ_ROOTNAME_ALREADY_DEFINED = 9808;
  public static final int EVJ_ROOTNAME_DOES_NOT_EXIST = 9809;
  public static final int EVJ_NOT_A_VALID_KEY_TYPE = 9810;
  public static final int EVJ_NOT_A_PERSISTENT_INSTANCE = 9811;
  public static final int EVJ_OBJECT_WAS_CLEARED_FROM_JAVA_CACHE= 9812;
  public static final int EVJ_EXCEPTIONS_ACCESSING_ARRAY= 9813;
  public static final int EVJ_NOT_IN_SESSION = 9814;
  public static final int EVJ_TOO_MANY_SESSIONS = 9815;
  public static final int EVJ_NOT_A_TRANSIENT_INSTANCE = 9816;
  public static final int EVJ_OBJECT_IS_ACTIVE = 9817;
  public static final int EVJ_SESSION_CLASSLOADER_USED_WITH_LAUNCHER = 9818;
  public static final int EVJ_OBJECT_DOES_NOT_HAVE_OID = 9819;
  public static final int EVJ_OBJECT_HAS_OID = 9820;
  public static final int EVJ_OBJECT_ALWAYS_PERSISTENT = 9821;
  public static final int EVJ_INVALID_OID_SPECIFIED = 9822;
  public static final int EVJ_INVALID_USERNAME = 9823;
  public static final int EVJ_INVALID_PASSWORD = 9824;
  public static final int EVJ_INTERNAL_ERROR = 9825;
  public static final int EVJ_INVALID_CACHED_OBJECTS_STATE = 9826;
  public static final int EVJ_INVALID_SESSION = 9827;
  public static final int EVJ_CANNOT_GET_CLASS_OBJECT_FOR_EMPTY_HANDLE = 9828;
  public static final int EVJ_NULL_RESULT_HANDLE = 9829;

  /* utility name */
  public static final int UT_UNDEFINED = 0;
  public static final int UT_ADDVOL = 1;
  public static final int UT_CREATEDB = 2;
  public static final int UT_DBUSER = 3;
  public static final int UT_MAKEDB = 4;
  public static final int UT_MAKEPROFILE = 5;
  public static final int UT_REMOVEDB = 6;
  public static final int UT_STARTDB = 7;
  public static final int UT_STOPDB = 8;
  public static final int UT_DBLIST = 9;
  public static final int UT_OSCP = 10;
  public static final int UT_REORGDB = 11;
  public static final int UT_RESTOREDB = 12;
  public static final int UT_DBID = 13;
  public static final int UT_DBINFO = 14;
  public static final int UT_CREATEREPLICA = 15;
  public static final int UT_REMOVEREPLICA = 16;
  public static final int UT_COMPAREDB = 17;
  public static final int UT_SETDBID = 18;
  public static final int UT_SETMINDBID = 19;
  public static final int UT_RESERVED1 = 20;
  public static final int UT_RESERVED2 = 21;
  public static final int UT_RESERVED3 = 22;
  public static final int UT_RESERVED4 = 23;
  public static final int UT_FTSTOOL = 24;
  public static final int UT_VCOPYDB = 25;
  public static final int UT_NOTDEFINED = 26;

  public final static int DROP_RLOCK = 1;


  // Event related constants
  public final static int EV_DAEMON      = 0x00000001;
  public final static int EV_DISABLE     = 0x00000002;
  public final static int EV_ENABLE      = 0x00000004;
  public final static int EV_DROPIPC     = 0x00000008;
  public final static int EV_RETRY_SEND  = 0x00000010;
  public final static int EV_NO_RETRY    = 0x00000020;
  /**
   * In int arithmetic 0xffffffff is -1, so the AND leaves 0xffffffc0 unchanged; that value sets
   * every bit from 0x40 upward, exactly the bits that EV_DAEMON through EV_NO_RETRY (0x01 to 0x20)
   * do not use, so flags & EV_INIT_FLAGS_RESERVED is 0 for any mix of those six.
   */
  public final static int EV_INIT_FLAGS_RESERVED    = 0xffffffc0 & 0xffffffff;

  /**
   * EV_EVAL_AT_ONCE is 0 and EV_EVAL_AT_COMMIT is 0x02, so evaluating at once is the same as
   * leaving that bit clear; EV_IPC_NOWAIT 0x01 is a separate bit beside either.
   */
  public final static int EV_IPC_NOWAIT  = 0x00000001;
  public final static int EV_EVAL_AT_COMMIT = 0x00000002;
  public final static int EV_EVAL_AT_ONCE   = 0x00000000;

  /**
   * The l suffix makes these long literals: 0xc0000000 as an int would be -1073741824, whereas as
   * a long it is the positive 3221225472, so the high bit stays part of the value when these are
   * compared with other longs.
   */
  public final static long EV_OBJ_DELETED = 0xc0000000l;
  public final static long EV_OBJ_MODIFIED = 0xc0000001l;
  public final static long EV_CLS_INST_DELETED = 0xe0000002l;
  public final static long EV_CLS_INST_MODIFIED = 0xe0000003l;
  public final static long EV_CLS_INST_CREATED = 0xe0000004l;
  public final static long EV_BEGIN_EVENT = 0x80000001l;
  public final static long EV_END_EVENT = 0x80000002l;

  /**
   * O_AND, O_OR and O_NOT reuse 0 to 2, the same numbers as O_EQ, O_NE and O_LT, so logical and
   * comparison operators are two separate numbering spaces, told apart only by where the value is
   * used.
   */
  public static final int O_AND = 0;
  public static final int O_OR = 1;
  public static final int O_NOT = 2;
  public static final int O_EQ  = 0;
  public static final int O_NE  = 1;
  public static final int O_LT  = 2;
  public static final int O_LE  = 3;
  public static final int O_GT  = 4;
  public static final int O_GE  = 5;
  /**
   * From here each operator is followed by its negation at the next odd number, e.g. O_INTERSECT
   * 10 and O_NOT_INTERSECT 11, the same even/odd pairing as O_EQ 0 and O_NE 1.
   */
  public static final int O_MATCHES  = 6;
  public static final int O_NOT_MATCHES  = 7;
  public static final int O_ISA_EXACT  = 8;
  public static final int O_NOT_ISA_EXACT  = 9;
  public static final int O_INTERSECT = 10;
  public static final int O_NOT_INTERSECT = 11;
  public static final int O_SUPERSET_OF = 12;
  public static final int O_NOT_SUPERSET_OF = 13;
  public static final int O_SUBSET_OF = 14;
  public static final int O_NOT_SUBSET_OF = 15;
  public static final int O_EQUIVALENT_SETS = 16;
  public static final int O_NOT_EQUIVALENT_SETS = 17;

  // --------------------------------------------------------------------------
  /* types with fixed size */

  final static int _SizeofChar    = 1;
  /**
   * These sizes have no access modifier, so only classes in com.bralevo.fund can read them;
   * _SizeofVstr stays 4 whatever the JVM bit mode, unlike _SizeofLink.
   */
  final static int _SizeofBool    = 1;
  final static int _Sizeof1b      = 1;
  final static int _SizeofU1b     = 1;
  final static int _Sizeof2b      = 2;
  final static int _SizeofU2b     = 2;
  final static int _Sizeof4b      = 4;
  final static int _SizeofU4b     = 4;
  final static int _Sizeof8b      = 8;
  final static int _SizeofFloat   = 4;
  final static int _SizeofDouble  = 8;
  final static int _SizeofVstr    = 4;

  // size of a link, depends on the bit mode of the VM
  static int _SizeofLink;

  static {
    // Starts at 32, so a bit-mode property holding anything other than "32" or "64" leaves it at
    // 32 and yields a 4-byte link size without consulting os.arch.
    int bitjvm = 32;
    // Sun: sun.arch.data.model
    // IBM: com.ibm.vm.bitmode

    String bm = System.getProperty("sun.arch.data.model", "");
    // sun.arch.data.model is read first; the IBM property is read only when the getProperty
    // default shows the first one is absent.
    if (bm.equals("")) {
      bm = System.getProperty("com.ibm.vm.bitmode", "");
    }
    // Only when neither property exists is os.arch matched, ignoring case, against known 32-bit
    // and 64-bit architecture names.
    if(bm.equals("")) {
      // fall back to guessing the bit mode from the architecture name
      arch: {
        // The labelled block lets each recognized group break out early and skip the throw at its
        // end.
        String a = System.getProperty("os.arch", "");

        if(a.equalsIgnoreCase("x86") ||
           a.equalsIgnoreCase("i386") ||
           a.equalsIgnoreCase("i486") ||
           a.equalsIgnoreCase("i586") ||
           a.equalsIgnoreCase("i686") ||
           a.equalsIgnoreCase("pentium") ||
           a.equalsIgnoreCase("sparc")   ||
           a.equalsIgnoreCase("ppc")     ||
           a.equalsIgnoreCase("Power")    ||
           a.equalsIgnoreCase("PowerPC")  ||
           a.equalsIgnoreCase("POWER_RS") ||
           a.equalsIgnoreCase("PA_RISC")  ||
           a.equalsIgnoreCase("PA-RISC")  ||
           a.equalsIgnoreCase("PA_RISC2.0") ||
           a.equalsIgnoreCase("PA-RISC2.0") ||
           a.equalsIgnoreCase("IA64N")) {
          bitjvm = 32;
          break arch;
        }

        // Names treated as 64-bit; e.g. os.arch "amd64" gives bitjvm 64 and, below, an 8-byte
        // _SizeofLink.
        if(a.equalsIgnoreCase("x86_64") ||
           a.equalsIgnoreCase("amd64") ||
           a.equalsIgnoreCase("em64t") ||
           a.equalsIgnoreCase("x64") ||
           a.equalsIgnoreCase("8664") ||
           a.equalsIgnoreCase("sparcv9") ||
           a.equalsIgnoreCase("ppc64") ||
           a.equalsIgnoreCase("IA64W")) {
          bitjvm = 64;
          break arch;
        }

        // An unknown architecture aborts class initialization: the use that triggers it gets an
        // ExceptionInInitializerError wrapping this exception, and later uses of Constants in the
        // same class loader fail with NoClassDefFoundError.
        throw new RuntimeException(
            "Couldn't determine bit mode of Java VM");
      }

    } else {
      if (bm.equals("32")) {
        bitjvm = 32;
      } else if (bm.equals("64")) {
        bitjvm = 64;
      }
    }

    // bitjvm holds only 32 or 64 here, so one of the two branches always sets _SizeofLink, to 4 or
    // 8.
    if (bitjvm == 32) {
      _SizeofLink = 4;
    } else if (bitjvm == 64) {
      _SizeofLink = 8;
    }


  }

  // --------------------------------------------------------------------------
  /* type, attribute and meta info */
  public static final int INHERITED         = 0x0100;
  /**
   * INHERITED through HARD_WIRED_BYTE_SWAPPING are distinct bits 0x0100 to 0x0800, above the low
   * byte that SM_TYPE masks.
   */
  public static final int ATOMIC_ATTR   = 0x0200;
  public static final int ST_ATTR     = 0x0400;
  public static final int HARD_WIRED_BYTE_SWAPPING = 0x0800;

  /* class attributes */
  public static final int ATOMIC_CLS   = 0x0100;
  public static final int SIMPLE_CLS   = 0x0200;
  public static final int TIMESTAMPED_CLS   = 0x0400;
  /**
   * 0x00FF keeps the low eight bits, so value & SM_TYPE strips the class flags above it:
   * (TIMESTAMPED_CLS | 0x03) & SM_TYPE = 0x03.
   */
  public static final int SM_TYPE       = 0x00FF;

  /* status field in attribute info block */
  public static final int STATUS_CLASS_ATTR   = 0x01;
  /**
   * Unlike BTREE_INDEX 0 and HASH_INDEX 1, these status values are separate bits, so both index
   * bits can be set together as 0x30, alongside STATUS_CLASS_ATTR 0x01.
   */
  public static final int STATUS_BTREE_INDEX      = 0x10;
  public static final int STATUS_HASH_INDEX       = 0x20;

  public static final int O_SINGLE = 1;
  public static final int O_DYNA_VECTOR = -1;
  public static final int O_LIST = -2;

  // --------------------------------------------------------------------------
  //
  // TMxxx transaction flags
  //
  // --------------------------------------------------------------------------
  public final static int TMNOFLAGS = 0x00000000;
  /**
   * TMREGISTER to TMUSEASYNC take the lowest bits and the rest count down from bit 31; TMNOFLAGS,
   * 0, means none is set.
   */
  public final static int TMREGISTER = 0x00000001;
  public final static int TMNOMIGRATE = 0x00000002;
  public final static int TMUSEASYNC = 0x00000004;
  /**
   * 0x80000000 is the int sign bit, so TMASYNC equals Integer.MIN_VALUE and is negative; test it
   * with (flags & TMASYNC) != 0, not with flags > 0.
   */
  public final static int TMASYNC = 0x80000000;
  public final static int TMONEPHASE = 0x40000000;
  public final static int  TMFAIL = 0x20000000;
  public final static int  TMNOWAIT = 0x10000000;
  public final static int  TMRESUME = 0x08000000;
  public final static int  TMSUCCESS = 0x04000000;
  public final static int  TMSUSPEND = 0x02000000;
  public final static int  TMSTARTRSCAN = 0x01000000;
  public final static int  TMENDRSCAN = 0x00800000;
  public final static int  TMMULTIPLE = 0x00400000;
  public final static int  TMJOIN = 0x00200000;
  public final static int  TMMIGRATE = 0x00100000;

// --------------------------------------------------------------------------
//
// flush constants
//
// --------------------------------------------------------------------------
  public static final int FLUSH_RETAIN_OBJECT = 0x01;
  /**
   * The three flush flags are bits 0x01, 0x02 and 0x04 and combine without overlap, e.g.
   * FLUSH_RETAIN_OBJECT | FLUSH_CLEAN_CODS = 0x05.
   */
  public static final int FLUSH_RETAIN_SCHEMA_OBJECT = 0x02;
  public static final int FLUSH_CLEAN_CODS = 0x04;

// --------------------------------------------------------------------------
//
// selectBuilder
//
// --------------------------------------------------------------------------

public final static int SELECT_SERIAL = 0x00010000;
public final static int SELECT_NO_LOGICAL_DB = 0x00008000;

public final static String ALL_CONNECTED_DBS = "*" ;

// --------------------------------------------------------------------------

public final static int REPORT_REPLICA_ERRORS = 0x0040;

/**
 * NOCOMMIT_ON_REPLICA_ERROR and REPORT_REPLICA_ERROR share their values with READ_ACCESS and
 * WRITE_ACCESS, and REPORT_REPLICA_ERRORS matches REPORT_ERROR at 0x0040; which meaning applies
 * depends on the call.
 */
public final static int NOCOMMIT_ON_REPLICA_ERROR = 0x0100;
public final static int REPORT_REPLICA_ERROR = 0x0200;

public final static int REPORT_ERROR_NUMBER_ALONE     = 0x00000000;
public final static int DEFAULT_KERNEL_ERROR_REPORTING = 0x00000001;
public final static int REPORT_FULL_ERROR_STACK        = 0x00000002;

// --------------------------------------------------------------------------


  public static final int CLEAN_STATE = 0;
  public static final int DIRTY_STATE = 1;
  public static final int NEW_STATE = 2;
  public static final int INACTIVE_STATE = 3;

  /**
   * CACHED_NEW_OBJECTS takes the value of CLEAN_STATE, 0, and the others count up from it: CLEAN
   * 1, DIRTY 2, DELETED 3, OBJECTS 4, INACTIVE 5. So CACHED_DIRTY_OBJECTS (2) equals NEW_STATE,
   * not DIRTY_STATE (1); the two groups share numbers but not meanings.
   */
  public static final int CACHED_NEW_OBJECTS = CLEAN_STATE;
  public static final int CACHED_CLEAN_OBJECTS = CACHED_NEW_OBJECTS+1;
  public static final int CACHED_DIRTY_OBJECTS = CACHED_NEW_OBJECTS+2;
  public static final int CACHED_DELETED_OBJECTS = CACHED_NEW_OBJECTS+3;
  public static final int CACHED_OBJECTS = CACHED_NEW_OBJECTS+4;
  public static final int CACHED_INACTIVE_OBJECTS  = CACHED_NEW_OBJECTS+5;


  /**
   * The partition schema actions run from 1 to 4, and FIRST_AVAILABLE and ROUND_ROBIN reuse 1 and
   * 2 as a separate choice.
   */
  public final static int NEW_PARTITION_SCHEMA = 1;
  public final static int NEW_BTREE_PARTITION_SCHEMA = 2;
  public final static int NEW_HASH_PARTITION_SCHEMA = 3;
  public final static int ADD_PARTITION = 4;
  public final static int FIRST_AVAILABLE = 1;
  public final static int ROUND_ROBIN = 2;

  public static final int DATABASES_ARE_IDENTICAL = 0x01;
  public static final int SOME_OBJECTS_ARE_DIFFERENT = 0x02;


  public static final int SORT_ASCENDING = 0;
  public static final int SORT_DESCENDING = 1;

  /**
   * These mirror SORT_ASCENDING 0 and SORT_DESCENDING 1, and RANDOM is SORT_DESCENDING + 1 = 2;
   * ClassHandle.getSortOrderOfExistingAttributes returns one of these three.
   */
  public static final int ATTRIBUTE_NAME_SORTORDER_ASCENDING = SORT_ASCENDING;
  public static final int ATTRIBUTE_NAME_SORTORDER_DESCENDING = SORT_DESCENDING;
  public static final int ATTRIBUTE_NAME_SORTORDER_RANDOM = SORT_DESCENDING+1;

// --------------------------------------------------------------------------
//
// vbackup enumeration
//
// --------------------------------------------------------------------------

  public final static int VBACKUP_OLIB__NEXT_BACKUP_TAPE = 12352;
  public final static int VBACKUP_OLIB__NEXT_RESTORE_TAPE = 12353;
  public final static int VBACKUP_OLIB__WRONG_DBNAME      = 12354;
  public final static int VBACKUP_OLIB__NOT_LATEST        = 12360;
  public final static int VBACKUP_OLIB__NEWER_LEVEL_2     = 12361;
  public final static int VBACKUP_OLIB__DB_MODIFIED       = 12362;
  /**
   * 12359 is lower than the 12360 to 12362 codes declared before it, so this list is not sorted by
   * value.
   */
  public final static int VBACKUP_OLIB__NEED_PREVIOUS_LEVEL = 12359;

  public final static int VBACKUP_ALGO__NEXT_TAPE    = 12301;
  public final static int VBACKUP_ALGO__COULD_NOT_OPEN = 12302;
  public final static int VBACKUP_ALGO__WRONG_FORMAT = 12303;
  public final static int VBACKUP_ALGO__WRONG_VOLUME = 12304;
  public final static int VBACKUP_ALGO__WRONG_LABEL  = 12305;

  public final static int VBACKUP_TAPE__WRONG_VERSION = 12346;
  public final static int VBACKUP_TAPE__WRONG_BYTE_ORDERING = 12347;
  public final static int VBACKUP_TAPE__WRONG_BLOCK = 12327;

  public final static int VBACKUP_CLI__MOUNT_THE_NEXT_TAPE = 12476;
  public final static int VBACKUP_CLI__ANOTHER_LEVEL_QUERY = 12472;

  public final static int VBACKUP_RF__WRONG_FILE_NUM      = 12504;
  public final static int VBACKUP_RF__WRONG_DBNAME        = 12505;
  public final static int VBACKUP_RF__PROMPT              = 12506;
  public final static int VBACKUP_RF__ABORT               = 12507;
  public final static int VBACKUP_RF__LOGGING_TERMINATED  = 12508;
  public final static int VBACKUP_RF__BACKUP_PENDING      = 12509;
  public final static int VBACKUP_RF__BACKUP_STARTED      = 12510;
  public final static int VBACKUP_RF__COPY_QUERY          = 12511;
  public final static int VBACKUP_RF__COPY_QUERY_OLD      = 12512;
  public final static int VBACKUP_RF__COPY_QUERY_NEW      = 12513;
  public final static int VBACKUP_RF__COPY_OLD_NOT_FOUND  = 12514;
  public final static int VBACKUP_RF__COPY_COPY_EXISTS    = 12515;
}
