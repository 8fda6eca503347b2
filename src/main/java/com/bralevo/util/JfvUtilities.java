/*
 * Converts values between plain Java forms and the forms passed to and from the ST_ and CPP_
 * sides. It handles numbers between signed types and wider unsigned types, strings to and from
 * byte arrays, dates to and from day counts since 1 AD or seconds since 1970, and arrays to and
 * from Vector, DVector, CppList, CppHashSet and CppHashMap. All members are static, and the only
 * shared state is the two constants linking 1 AD to 1970. When a collection is built, unsigned
 * values are widened into the next larger Java type (u1b to short, u2b to int, u4b to long) and
 * are narrowed back when read, so each builder must be paired with the getter of the same width.
 * Most conversions return null for a null argument, but the tally, last-index, date and table
 * getters answer zero, a zero handle or a filled table instead.
 */
package com.bralevo.util;

import com.bralevo.fund.Handle;
import com.bralevo.trans.Jod;
import com.bralevo.trans.TransSession;

import java.sql.Time;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**

   This class is used to provide public utility methods
   for both Java and C++ cases.

*/

public class JfvUtilities {

/** millis between 1 AD and 1970 AD */
    static long millis1ADTo1970 = 62135596800000L;

/** days between 1 AD and 1970 AD */
    static long days1ADTo1970   =   719162L;

    /**
     * Converts unsigned byte array to string.
     * It uses character set for conversion that is not most-compatible in case
     * if some byte has value greater than 127
     */
      public static String ST_getStringFromUByteArray( byte[] byteArray )
    {
        // A null array gives null and an empty array gives an empty string.
        if(  byteArray == null  ) return null;
        short[] shortArray= new short[ byteArray.length ];
        byte[] trArray    = new byte[  byteArray.length ];
        int i;

        // Each byte is masked to its unsigned value 0..255 in shortArray and then cast back, which
        // keeps the same low 8 bits. For example, 0xE9 (-23 as a byte) becomes 233 and then 0xE9
        // again, so trArray holds exactly the input bytes before decoding.
        for( i= 0; i < byteArray.length; i++ )
            {
                shortArray[ i ]= (short)( byteArray[ i ] & 0xFF );
                trArray[ i ]= (byte)shortArray[ i ];
            };

        // Decoding uses the platform default charset, so the same bytes can give different strings
        // where the default differs; ST_getUByteArrayFromString encodes with that same default.
        return new String( trArray );
    }

    /**
     * Converts string to unsigned byte array in the platform default charset
     */
      public static byte[] ST_getUByteArrayFromString( String str )
    {
        // Null gives null. The bytes come from String.getBytes() in the default charset and carry
        // no trailing zero, unlike those from CPP_getByteArrayFromString.
        if(  str == null  ) return null;
        return str.getBytes();
    }

      public static char ST_getCharFromUInt( int uInt )
    {
        long longInt= uInt & 0x0FFFFFFF; /* Just for safety if some 4-bit
                                            value would occur */
        return (char)(short)(int)longInt; /* Converting via short gives
                                             value in the range 0..65535 */
    }
      public static int ST_getUIntFromChar( char ch )
    {
        return (int)ch; /* Unsigned integer */
    }

      /**
       * Null gives null; otherwise a new array of the vector's size holds its elements in order.
       * Vector.copyInto throws ArrayStoreException if any element is not a Handle.
       */
      public static Handle[] ST_getHandleArrayFromVector(
	  Vector vect
	     )
    {
        if(  vect == null  ) return null;
        Handle[] handleArray= new Handle[ vect.size() ];
        vect.copyInto( handleArray );
        return handleArray;
    }

      /**
       * Answers a handle for 1 taken from the session of jod, whatever toVect and lastIndex hold,
       * which matches the 1-based first index that ST_getVectorFromHandleArray expects. jod must
       * be a Jod or the cast throws ClassCastException.
       */
      public static Handle ST_getFirstIndexFromVector(
	  Vector toVect, Handle lastIndex, Object jod
	     )
    {
        Handle index= ((Jod)jod)._vj_session().newSTHandle( 1 );
        return index;
    }

      /**
       * Integer form of the same rule: the first index is 1 whatever the arguments.
       */
      public static int ST_getFirstIndexFromVector(
	  Vector toVect, int lastIndex, Object C_TChar2_ptrTmp
	     )
    {
        return 1;
    }


      /**
       * The last index is the vector size, so with first index 1 it names the inclusive range
       * 1..size. A null vector gives 0, and a range 1..0 is turned into an empty vector by
       * ST_getVectorFromHandleArray.
       */
      public static Handle ST_getLastIndexFromVector(
	  Vector vect, Handle firstIndex, Object jod
	     )
    {
        if(  vect == null  ) return ((Jod)jod)._vj_session().newSTHandle( 0 );
        return ((Jod)jod)._vj_session().newSTHandle( vect.size() );
    }

      /**
       * Integer form of the last index: the size, or 0 for a null vector.
       */
      public static int ST_getLastIndexFromVector(
	  Vector vect, int firstIndex, Object C_TChar2_ptrTmp
	     )
    {
        if(  vect == null  ) return 0;
        return vect.size();
    }

      /**
       * Builds a vector from the 1-based inclusive range firstIndex..lastIndex of handleArray.
       */
      public static Vector ST_getVectorFromHandleArray(
	  Handle[] handleArray, int firstIndex, int lastIndex
	     )
    {
        if(  handleArray == null  ) return null;
        // An empty array gives an empty vector before the indexes are looked at, so any index pair
        // is accepted for it.
        if( handleArray.length == 0 ) return new Vector();

        // Without this check a reversed range such as 3..1 would ask for capacity (1-3+1)*2 = -2,
        // and the Vector constructor would throw IllegalArgumentException.
        if(  lastIndex < firstIndex  ) return new Vector(); // empty vector
        // Capacity is twice the element count: the range 2..4 holds 3 elements and gets capacity
        // 6.
        Vector vect= new Vector( (lastIndex - firstIndex + 1)*2 );

        // Converting to 0-based, i runs from firstIndex-1 to lastIndex-1, so 2..4 copies elements
        // 1, 2 and 3. firstIndex must be at least 1 and lastIndex at most handleArray.length, or
        // the array access throws ArrayIndexOutOfBoundsException.
        for( int i= firstIndex-1; i < lastIndex; i++ ) {
            vect.addElement( handleArray[i] );
        }

        return vect;
    }

      public static Vector ST_getVectorFromHandleArray(
	  Handle[] handleArray, Handle firstIndex, int lastIndex
	     )
    {
        // firstIndex must be non-null; when it holds no integer, the range starts at 1.
        if(  firstIndex.isSTInteger()  )
            return ST_getVectorFromHandleArray(
                                                handleArray,
                                                firstIndex.getSTInteger(),
                                                lastIndex
                                                );
        else
            return ST_getVectorFromHandleArray( handleArray, 1, lastIndex );
    }

      public static Vector ST_getVectorFromHandleArray(
	  Handle[] handleArray, int firstIndex, Handle lastIndex 
	     )
    {
        // An integer last index is used as it is; otherwise the range runs to the end of the
        // array. For a null array the (1, 0) call still returns null, because the int overload
        // checks for null before the range.
        if(  lastIndex.isSTInteger()  )
            return ST_getVectorFromHandleArray(
                                                handleArray,
                                                firstIndex,
                                                lastIndex.getSTInteger()
                                                );
        else if(  handleArray != null
                  )
            return
                ST_getVectorFromHandleArray( handleArray, firstIndex, handleArray.length );
        else
            return
                ST_getVectorFromHandleArray( handleArray, 1, 0 );
    }

      public static Vector ST_getVectorFromHandleArray(
	  Handle[] handleArray, Handle firstIndex, Handle lastIndex
	     )
    {
        // The first index is resolved here and the last is left to the (int, Handle) overload. If
        // only the last holds an integer the range starts at 1, and if neither does the whole
        // array is taken; both handles must be non-null.
        if(  firstIndex.isSTInteger()  )
            return ST_getVectorFromHandleArray(
                                                handleArray,
                                                firstIndex.getSTInteger(),
                                                lastIndex
                                                );
        else if(  lastIndex.isSTInteger()  )
            return ST_getVectorFromHandleArray(
                                                handleArray,
                                                1,
                                                lastIndex.getSTInteger()
                                                );
        else if(  handleArray != null
                  )
            return
                ST_getVectorFromHandleArray( handleArray, 1, handleArray.length );
        else
            return
                ST_getVectorFromHandleArray( handleArray, 1, 0 );
    }


      /**
       * The tally is the entry count wrapped in a handle from the session of jod. firstIndex is
       * not read, and a null table gives a handle for 0.
       */
      public static Handle ST_getTallyFromHashtable(
	  Hashtable hashtable, Handle firstIndex, Object jod
	     )
    {
        if(  hashtable == null  ) return ((Jod)jod)._vj_session().newSTHandle( 0 );
        return ((Jod)jod)._vj_session().newSTHandle( hashtable.size() );
    }

      /**
       * Integer form: the entry count, or 0 for a null table. Neither index argument is read.
       */
      public static int ST_getTallyFromHashtable(
	  Hashtable hashtable, int firstIndex, Object C_TChar2_ptrTmp
	     )
    {
        if(  hashtable == null  ) return 0;
        return hashtable.size();
    }

      /**
       * The view of a Smalltalk Set holds its members as a handle array; the stored
       * variablePart is a copy of it.
       */
      public static Handle[] ST_getHandleArrayFromJglHashSet(
	  Handle[] set
	     )
    {
        // Null gives null; otherwise a new array holds the same Handle references in the same
        // slots. Writes to the returned array leave set unchanged, though the handles themselves
        // are shared.
        if(  set == null  ) return null;
        Handle[] handleArray= new Handle[ set.length ];
        System.arraycopy( set, 0, handleArray, 0, set.length );
        return handleArray;
    }

      /**
       * The tally of a Set is the number of its non-empty members; the old tally is ignored.
       */
      public static Handle ST_getTallyFromJglHashSet(
	  Handle[] set, Handle tally, Object jod
	     )
    {
        // Counts slots that are non-null and not empty, and never reads the tally argument. For
        // [a, null, e, b] with e empty the count is 2, and a null set gives 0.
        int count= 0;
        for( int i= 0; set != null && i < set.length; i++ ) {
            if(  set[ i ] != null && !set[ i ].isEmpty()  ) count++;
        }
        return ((Jod)jod)._vj_session().newSTHandle( count );
    }

      /**
       * The members of a Set: the non-empty handles of its variablePart, at most tally of them.
       */
      public static Handle[] ST_getJglHashSetFromHandleArray(
	  Handle[] handleArray, Handle tally
	     )
    {
        // Past this point handleArray must be non-null, because the tally overload may read its
        // length.
        if(  handleArray == null  ) return null;
        // The vector is copied into a new array of exactly its size, so the result holds only the
        // handles the tally overload kept, in array order.
        Vector vect= ST_getVectorFromHandleArray( handleArray, tally );
        Handle[] set= new Handle[ vect.size() ];
        vect.copyInto( set );
        return set;
    }

      /**
       * Null gives null and an empty array gives an empty vector; otherwise non-empty handles are
       * gathered in array order until tally of them are found.
       */
      public static Vector ST_getVectorFromHandleArray(
	  Handle[] handleArray, int tally
	     )
    {
        if(  handleArray == null  ) return null;
        if( handleArray.length == 0 ) return new Vector();

        // Capacity (tally + 1) * 2 is sized from tally, not from the array: tally 3 gives capacity
        // 8.
        Vector vect= new Vector( (tally + 1)*2 );
        int count= 0;

        for( int i= 0; i < handleArray.length; i++ ) {
            // Each element must be non-null, since isEmpty is called on it directly; empty handles
            // are skipped and do not count toward tally.
            if(  handleArray[ i ].isEmpty()  ) continue;
            vect.addElement( handleArray[ i ] );
            count++;
            // The check follows the increment, so tally 0 never matches and every non-empty handle
            // is kept. For tally 2 and [a, e, b, c] with e empty, the loop returns [a, b] right
            // after reading b.
            if(  count == tally  ) return vect;
        }

        return vect;
    }


      public static Vector ST_getVectorFromHandleArray(
	  Handle[] handleArray, Handle tally
	     )
    {
        // tally must be non-null. Without an integer value the limit becomes the array length,
        // which keeps every non-empty handle, and handleArray must then be non-null.
        if(  tally.isSTInteger()  )
            return ST_getVectorFromHandleArray(
                                                handleArray,
                                                tally.getSTInteger()
                                                );
        else
            return ST_getVectorFromHandleArray( handleArray, handleArray.length );
    }

      public static char CPP_getCharFromShort( short shortInt )
    {
        char ch= (char)shortInt;
        return ch;
    }

      public static short CPP_getShortFromChar( char ch )
    {
        short shortInt= (short)ch;
        return shortInt;
    }

      /**
       * Null gives null; each short becomes the char with the same 16 bits, as in
       * CPP_getCharFromShort.
       */
      public static char[] CPP_getCharArrayFromShortArray( short[] shortArray )
    {
        if(  shortArray == null  ) return null;
        char[] charArray= new char[ shortArray.length ];

        for( int i= 0; i < shortArray.length; i++ ) {
            charArray[ i ]= (char)shortArray[ i ];
        }

        return charArray;
    }

      /**
       * Element-by-element inverse of CPP_getCharArrayFromShortArray; null gives null.
       */
      public static short[] CPP_getShortArrayFromCharArray( char[] charArray )
    {
        if(  charArray == null  ) return null;
        short[] shortArray= new short[ charArray.length ];

        for( int i= 0; i < charArray.length; i++ ) {
            shortArray[ i ]= (short)charArray[ i ];
        }

        return shortArray;
    }

      public static char CPP_getCharFromByte( byte b )
    {
        char ch= (char)b;
        return ch;
    }

      public static byte CPP_getByteFromChar( char ch )
    {
        // The low 8 bits of ch are kept, e.g. 'A' (0x41) stays 0x41.
        byte b= (byte)( ch & 0xFF ); /* Allow only 8 bits in byte */
        return b;
    }

      public static char[] CPP_getCharArrayFromByteArray( byte[] byteArray )
    {
        if(  byteArray == null  ) return null;
        char[] charArray= new char[ byteArray.length ];

        for( int i= 0; i < byteArray.length; i++ ) {
            charArray[ i ]= (char)byteArray[ i ];
        }

        return charArray;
    }

      public static byte[] CPP_getByteArrayFromCharArray( char[] charArray )
    {
        if(  charArray == null  ) return null;
        byte[] byteArray= new byte[ charArray.length ];

        for( int i= 0; i < charArray.length; i++ ) {
            // Keeps the low 8 bits of each char, like CPP_getByteFromChar.
            byteArray[ i ]= (byte)( charArray[ i ] & 0xFF ); /* Allow only 8 bits */
        }

        return byteArray;
    }

      public static String CPP_getStringFromByteArray( byte[] byteArray )
    {
        // Null gives null; both candidate strings decode with the platform default charset.
        if(  byteArray == null  ) return null;
        String s= new String( byteArray );
        // Only one trailing zero is dropped, the one CPP_getByteArrayFromString adds. {0x41, 0x42,
        // 0} gives "AB", {0x41, 0, 0} still decodes one zero byte, and zeros elsewhere stay in the
        // string.
        if(  byteArray.length > 0 && byteArray[ byteArray.length-1 ] == 0  )
            return new String( byteArray, 0, byteArray.length-1 );
        else
            return s;
    }

      public static byte[] CPP_getByteArrayFromString( String s )
    {
        if(  s == null  ) return null;

/*  The bytes array taken from s object doesn't contain trailing zero byte
    so the following actions are taken to ensure that it is so */
        byte[] byteArray= s.getBytes();

        // An empty string gives an empty array with no terminator, and an encoding that already
        // ends in a zero byte is returned without a second zero.
        if(  byteArray == null
             || byteArray.length <= 0
             || byteArray[ byteArray.length-1 ] == 0
             ) return byteArray;

        // Otherwise the bytes are copied into an array one longer and the last slot is set to 0:
        // "AB" gives {0x41, 0x42, 0}.
        byte[] trByteArray= new byte[ byteArray.length + 1 ];
        System.arraycopy( byteArray, 0, trByteArray, 0, byteArray.length );
        trByteArray[ trByteArray.length - 1 ]= (byte)0;
        return trByteArray;
    }

      /**
       * Keeps the low 8 bits: 200 gives (byte)0xC8, which is -56, and 256 gives 0.
       */
      public static byte CPP_getByteFromShort( short b )
    {
        byte byteInt= (byte)b;
        return byteInt;
    }

      /**
       * Reads the byte as unsigned 0..255: -56 gives 200, the inverse of CPP_getByteFromShort for
       * 0..255.
       */
      public static short CPP_getShortFromByte( byte b )
    {
        short shortInt= (short)( b & 0xFF );
        return shortInt;
    }

      /**
       * Null gives null; each short is narrowed to its low 8 bits, which is how u1b values held as
       * shorts in hash sets and maps are read back.
       */
      public static byte[] CPP_getByteArrayFromShortArray( short[] shortArray )
    {
        if(  shortArray == null  ) return null;
        byte[] byteArray= new byte[ shortArray.length ];

        for( int i= 0; i < shortArray.length; i++ ) {
            byteArray[ i ]= (byte)shortArray[ i ];
        }

        return byteArray;
    }

      /**
       * Null gives null; each byte widens unsigned to 0..255, the form u1b values take in the
       * CppHashSet and CppHashMap builders.
       */
      public static short[] CPP_getShortArrayFromByteArray( byte[] byteArray )
    {
        if(  byteArray == null  ) return null;
        short[] shortArray= new short[ byteArray.length ];

        for( int i= 0; i < byteArray.length; i++ ) {
            shortArray[ i ]= (short)( byteArray[ i ] & 0xFF );
        }

        return shortArray;
    }


      /**
       * Keeps the low 16 bits: 65535 gives -1 and 65536 gives 0.
       */
      public static short CPP_getShortFromInt( int shortInt )
    {
        short trInt= (short)shortInt;
        return trInt;
    }

      /**
       * Reads the short as unsigned 0..65535: -1 gives 65535.
       */
      public static int CPP_getIntFromShort( short trInt )
    {
        int shortInt= (int)( trInt & 0xFFFF );
        return shortInt;
    }

      /**
       * Null gives null; each int is narrowed to its low 16 bits, which turns u2b values held as
       * ints back into shorts.
       */
      public static short[] CPP_getShortArrayFromIntArray(
	  int[] shortIntArray
	     )
    {
        if(  shortIntArray == null  ) return null;
        short[] shortArray= new short[ shortIntArray.length ];

        for( int i= 0; i < shortIntArray.length; i++ ) {
            shortArray[ i ]= (short)shortIntArray[ i ];
        }

        return shortArray;
    }

      /**
       * Null gives null; each short widens unsigned, so -1 becomes 65535, the form u2b values take
       * in the hash set and map builders.
       */
      public static int[] CPP_getIntArrayFromShortArray(
	  short[] shortArray
	     )
    {
        if(  shortArray == null  ) return null;
        int[] shortIntArray= new int[ shortArray.length ];

        for( int i= 0; i < shortIntArray.length; i++ ) {
            shortIntArray[ i ]= (int)( shortArray[ i ] & 0xFFFF );
        }

        return shortIntArray;
    }

/**
   There is no unsigned int on the Java side.
*/
      public static int CPP_getIntFromLong( long longInt )
    {
        // Keeps the low 32 bits: 4294967295 gives -1, so an unsigned 32-bit value travels in an
        // int bit for bit.
        int trInt= (int)longInt;
        return trInt;
    }

      public static long CPP_getLongFromInt( int trInt )
    {
        // Reads the int as unsigned 0..4294967295: -1 gives 4294967295.
        long longInt= (long)( trInt & 0xFFFFFFFFL );
        return longInt;
    }

      /**
       * Null gives null; each long is narrowed to its low 32 bits, as when u4b values held as
       * longs are read back.
       */
      public static int[] CPP_getIntArrayFromLongArray(
	  long[] longIntArray
	     )
    {
        if(  longIntArray == null  ) return null;
        int[] intArray= new int[ longIntArray.length ];

        for( int i= 0; i < longIntArray.length; i++ ) {
            intArray[ i ]= (int)longIntArray[ i ];
        }

        return intArray;
    }

      /**
       * Null gives null; each int widens unsigned, so -1 becomes 4294967295.
       */
      public static long[] CPP_getLongArrayFromIntArray(
	  int[] intArray
	     )
    {
        if(  intArray == null  ) return null;
        long[] longIntArray= new long[ intArray.length ];

        for( int i= 0; i < longIntArray.length; i++ ) {
            longIntArray[ i ]= (long)( intArray[ i ] & 0xFFFFFFFFL );
        }

        return longIntArray;
    }

/** Converts int representing days after 01.01.1 AD
    into java.util.Date.
*/
      public static Date CPP_getJavaUtilDateFromInt( int int_time_1ad )
    {
        // The product is a long because 86400L is long, so large day counts cannot overflow int.
        // Subtracting millis1ADTo1970 (719162 days times 86400000 ms) moves the origin to 1970:
        // 719162 gives epoch 0, and 719163 gives 86400000, one day after the epoch.
        long lng_time_1ad= int_time_1ad * 86400L * 1000L;
        long javaLongTime= lng_time_1ad - millis1ADTo1970;

        return new Date( javaLongTime );
    }

/** Converts unsigned int into java.util.Date (POSIX time)

    POSIX time is measured as the number
    of seconds that have elapsed since 00:00:00, 1 January 1970, UTC.

    Unsigned int (32 bits) is considered here for use
    for times between 1970 and approximately year 2106 UTC.

*/

      public static Date CPP_getJavaUtilDateFromUInt( int int_time_1970 )
    {
        // The mask reads the int as unsigned seconds before scaling to milliseconds, so -1 means
        // 4294967295 seconds after 1970 rather than one second before it.
        long lng_time_1970= (long)( int_time_1970 & 0xFFFFFFFFL );
        return new Date( lng_time_1970 * 1000L );
    }

/**  Converts java.util.Date to int representing
     days after 01.01.1 AD.
*/
      public static int CPP_getIntFromJavaUtilDate( java.util.Date jDate )
    {
        // A null date gives 0, which CPP_getJavaUtilDateFromInt reads back as millis1ADTo1970
        // milliseconds before 1970.
        if( jDate == null ) return (int)0;

        long msecValue= jDate.getTime(); /*  msecs elapsed from
                                                    date  0 00:00:00 01/01/1970, UTC  */
        long daysnum = msecValue/( 1000L*60*60*24 ); /* Number of days since 01.01.1970 */
        daysnum += days1ADTo1970; /* Number of days since 01.01.1 AD */
        // The division above truncates toward zero, so a time before 1970 that is not an exact
        // midnight lands a day later. For example, -1 ms gives 0 days and so 719162, the same day
        // number as epoch 0. For midnight UTC instants from 1970 on, the result is the inverse of
        // CPP_getJavaUtilDateFromInt.
        return (int)daysnum;
    }

      public static int CPP_getUIntFromJavaUtilDate(
	  java.util.Date jDate
	     )
    {
        // Null gives 0.
        if( jDate == null ) return (int)0;

        long msecValue= jDate.getTime(); /*  msecs elapsed from
                                                    date  0 00:00:00 01/01/1970, UTC  */
        int intValue= (int)( msecValue / 1000L ); /* POSIX seconds */
        // Seconds are truncated and then narrowed to the low 32 bits, so past 2^31 seconds the int
        // is negative: 2147483648 s gives -2147483648, which CPP_getJavaUtilDateFromUInt masks
        // back to 2147483648. Instants before 1970 do not survive that round trip.
        return intValue;
    }

      public static java.util.Date[] CPP_getJavaUtilDateArrayFrom_o_timestampArray(
	  long[] timeStampArr
	     )
    {
        if( timeStampArr == null ) return null;

        java.util.Date[] jUDateArray= new java.util.Date[ timeStampArr.length ];

        for( int i= 0; i < timeStampArr.length; i++ ) {
            // Null gives null; each element goes through DateTimeConvert.o_timestamp_to_util_Date
            // into the same index, keeping length and order.
            jUDateArray[ i ]= DateTimeConvert.o_timestamp_to_util_Date(
                                                                           timeStampArr[ i ] );
        }

        return jUDateArray;
    }

      public static long[] CPP_get_o_timestampArrayFrom_JavaUtilDateArray(
	  java.util.Date[] jUDateArray
	     )
    {
        if( jUDateArray == null ) return null;

        long[] timeStampArr= new long[ jUDateArray.length ];

        for( int i= 0; i < jUDateArray.length; i++ ) {
            // Reverse direction, one element at a time through
            // DateTimeConvert.util_Date_to_o_timestamp, keeping length and order.
            timeStampArr[ i ]= DateTimeConvert.util_Date_to_o_timestamp(
                                                                            jUDateArray[ i ] );
        }

        return timeStampArr;
    }

      public static java.sql.Date[] CPP_getJavaSqlDateArrayFrom_o_dateArray(
	  int[] o_dateArr
	     )
    {
        if( o_dateArr == null ) return null;

        java.sql.Date[] sqlDateArr= new java.sql.Date[ o_dateArr.length ];

        for( int i= 0; i < o_dateArr.length; i++ ) {
            // Each int goes through DateTimeConvert.o_date_to_sql_Date into a java.sql.Date at the
            // same index.
            sqlDateArr[ i ]= DateTimeConvert.o_date_to_sql_Date( o_dateArr[ i ] );
        }

        return sqlDateArr;
    }

      public static int[] CPP_get_o_dateArrayFrom_JavaSqlDateArray(
	  java.sql.Date[] sqlDateArr
	     )
    {
        if( sqlDateArr == null ) return null;

        int[] o_dateArr= new int[ sqlDateArr.length ];

        for( int i= 0; i < sqlDateArr.length; i++ ) {
            // Each java.sql.Date goes through DateTimeConvert.sql_Date_to_o_date into the same
            // index; a null array gives null.
            o_dateArr[ i ]= DateTimeConvert.sql_Date_to_o_date( sqlDateArr[ i ] );
        }

        return o_dateArr;
    }

      public static java.sql.Time[] CPP_getJavaSqlTimeArrayFrom_o_timeArray(
	  int[] o_timeArr
	     )
    {
        if( o_timeArr == null ) return null;

        java.sql.Time[] sqlTimeArr= new java.sql.Time[ o_timeArr.length ];

        for( int i= 0; i < o_timeArr.length; i++ ) {
            // Each int goes through DateTimeConvert.o_time_to_Time into a java.sql.Time at the
            // same index.
            sqlTimeArr[ i ]= DateTimeConvert.o_time_to_Time( o_timeArr[ i ] );
        }

        return sqlTimeArr;
    }

      public static int[] CPP_get_o_timeArrayFrom_JavaSqlTimeArray(
	  java.sql.Time[] sqlTimeArr
	     )
    {
        if( sqlTimeArr == null ) return null;

        int[] o_timeArr= new int[ sqlTimeArr.length ];

        for( int i= 0; i < sqlTimeArr.length; i++ ) {
            // Each java.sql.Time goes through DateTimeConvert.Time_to_o_time into the same index.
            o_timeArr[ i ]= DateTimeConvert.Time_to_o_time( sqlTimeArr[ i ] );
        }

        return o_timeArr;
    }






/**
   Returns a DVector that is build
   from Handle array data.
*/
      public static DVector CPP_getDVectorFromHandleArray(
	  Handle[] handleArr, 
	  TransSession s
	     )
    {
	if( handleArr == null )
	    return null;

	// The whole array and session s go to the DVector constructor unchanged.
	return new DVector( handleArr, s );
    }

      public static Handle[] CPP_getHandleArrayFromDVector(
	  DVector dvect
	     )
    {
	if( dvect == null )
	    return null;

	// The handles come from dvect.getHandleArray(); a null DVector gives null.
	return dvect.getHandleArray();
    }

      public static DVector CPP_getDVectorFrom1bArray(
	  byte[] av1b,
	  TransSession s
	     )
    {
	if( av1b == null )
	    return null;
	    
	DVector dv = new DVector( s );
	// Each byte is boxed as a Byte and added with addCleanElement in array order;
	// CPP_get1bArrayFromDVector expects exactly these Byte elements back.
	for ( int i = 0; i < av1b.length; i++ )
	    dv.addCleanElement( (Object)( new Byte( av1b[i] ) ) );
	return dv;
    }

      public static byte[] CPP_get1bArrayFromDVector( DVector dv )
    {
	if( dv == null )
	    return null;
	    
	byte[] av1b = new byte[dv.size() ];
	// Every element must be a Byte or the cast throws ClassCastException; the array length is the
	// DVector size.
	for ( int i = 0; i < av1b.length; i++ )
	    av1b[i] = ( (Byte)dv.elementAt( i ) ).byteValue();
	return av1b;
    }


      public static DVector CPP_getDVectorFromu1bArray(
	  byte[] avu1b,
	  TransSession s
	     )
    {
	if( avu1b == null )
	    return null;
	    
	DVector dv = new DVector( s );
	// Each unsigned byte is widened into a Short holding 0..255, so 0xC8 is stored as 200 rather
	// than -56.
	for ( int i = 0; i < avu1b.length; i++ )
	    dv.addCleanElement( (Object)( new Short( (short)( avu1b[i] & 0xFF ) ) ) );
	return dv;
    }

      public static byte[] CPP_getu1bArrayFromDVector( DVector dv )
    {
	if( dv == null )
	    return null;
	    
	byte[] av1b = new byte[dv.size() ];
	// Elements must be Shorts as added by CPP_getDVectorFromu1bArray; the cast keeps the low 8
	// bits, so 200 becomes 0xC8 again.
	for ( int i = 0; i < av1b.length; i++ )
	    av1b[i] = (byte)( ( (Short)dv.elementAt( i ) ).shortValue() );
	return av1b;
    }

      public static DVector CPP_getDVectorFrom2bArray(
	  short[] av2b,
	  TransSession s
	     )
    {
	if( av2b == null )
	    return null;
	    
	DVector dv = new DVector( s );
	// Signed shorts are boxed unchanged as Short.
	for ( int i = 0; i < av2b.length; i++ )
	    dv.addCleanElement( (Object)( new Short( av2b[i] ) ) );
	return dv;
    }

      public static short[] CPP_get2bArrayFromDVector( DVector dv )
    {
	if( dv == null )
	    return null;
	    
	short[] av2b = new short[dv.size() ];
	// Every element must be a Short; values come back unchanged.
	for ( int i = 0; i < av2b.length; i++ )
	    av2b[i] = ( (Short)dv.elementAt( i ) ).shortValue();
	return av2b;
    }

      public static DVector CPP_getDVectorFromu2bArray(
	  short[] avu2b,
	  TransSession s
	     )
    {
	if( avu2b == null )
	    return null;
	    
	DVector dv = new DVector( s );
	// Each unsigned short is widened into an Integer 0..65535, so -1 is stored as 65535.
	for ( int i = 0; i < avu2b.length; i++ )
	    dv.addCleanElement( (Object)( new Integer( (int)( avu2b[i] & 0xFFFF ) ) ) );
	return dv;
    }

      public static short[] CPP_getu2bArrayFromDVector( DVector dv )
    {
	if( dv == null )
	    return null;
	    
	short[] avu2b = new short[dv.size() ];
	// Elements must be Integers; the cast keeps the low 16 bits and turns 65535 back into -1.
	for ( int i = 0; i < avu2b.length; i++ )
	    avu2b[i] = (short)( ( (Integer)dv.elementAt( i ) ).intValue() );
	return avu2b;
    }

      public static DVector CPP_getDVectorFrom4bArray(
	  int[] av4b,
	  TransSession s
	     )
    {
	if( av4b == null )
	    return null;
	    
	DVector dv = new DVector( s );
	// Signed ints are boxed unchanged as Integer.
	for ( int i = 0; i < av4b.length; i++ )
	    dv.addCleanElement( (Object)( new Integer(  av4b[i] ) ) );
	return dv;
    }

      public static int[] CPP_get4bArrayFromDVector( DVector dv )
    {
	if( dv == null )
	    return null;
	    
	int[] av4b = new int[dv.size() ];
	// Every element must be an Integer.
	for ( int i = 0; i < av4b.length; i++ )
	    av4b[i] = ( (Integer)dv.elementAt( i ) ).intValue();
	return av4b;
    }
      public static DVector CPP_getDVectorFromu4bArray(
	  int[] avu4b,
	  TransSession s
	     )
    {
	if( avu4b == null )
	    return null;
	    
	DVector dv = new DVector( s );
	// Each unsigned int is widened into a Long 0..4294967295, so -1 is stored as 4294967295.
	for ( int i = 0; i < avu4b.length; i++ )
	    dv.addCleanElement( (Object)( new Long( (long)( avu4b[i] & 0xFFFFFFFFL ) ) ) );
	return dv;
    }

      public static int[] CPP_getu4bArrayFromDVector( DVector dv )
    {
	if( dv == null )
	    return null;
	    
	int[] avu4b = new int[dv.size() ];
	// Elements must be Longs; the cast keeps the low 32 bits, so 4294967295 becomes -1 again.
	for ( int i = 0; i < avu4b.length; i++ )
	    avu4b[ i ] = (int)( ( ( (Long)dv.elementAt( i ) ).longValue() ) );
	return avu4b;
    }

      public static DVector CPP_getDVectorFrom8bArray(
	  long[] av8b,
	  TransSession s
	     )
    {
	if( av8b == null )
	    return null;
	    
	DVector dv = new DVector( s );
	// Longs are boxed unchanged.
	for ( int i = 0; i < av8b.length; i++ )
	    dv.addCleanElement( (Object)( new Long( av8b[i] ) ) );
	return dv;
    }

      public static long[] CPP_get8bArrayFromDVector( DVector dv )
    {
	if( dv == null )
	    return null;
	    
	long[] av8b = new long[dv.size() ];
	// Every element must be a Long.
	for ( int i = 0; i < av8b.length; i++ )
	    av8b[i] = ( (Long)dv.elementAt( i ) ).longValue();
	return av8b;
    }

      public static DVector CPP_getDVectorFromFloatArray(
	  float[] avFloat,
	  TransSession s
	     )
    {
	if( avFloat == null )
	    return null;
	    
	DVector dv = new DVector( s );
	// Floats are boxed as Float in array order.
	for ( int i = 0; i < avFloat.length; i++ )
	    dv.addCleanElement( (Object)( new Float(  avFloat[i] ) ) );
	return dv;
    }

      public static float[] CPP_getFloatArrayFromDVector( DVector dv )
    {
	if( dv == null )
	    return null;
	    
	float[] avFloat = new float[dv.size() ];
	// Every element must be a Float.
	for ( int i = 0; i < avFloat.length; i++ )
	    avFloat[i] = ( (Float)dv.elementAt( i ) ).floatValue();
	return avFloat;
    }

      public static DVector CPP_getDVectorFromDoubleArray(
	  double[] avDouble,
	  TransSession s
	     )
    {
	if( avDouble == null )
	    return null;
	    
	DVector dv = new DVector( s );
	// Doubles are boxed as Double in array order.
	for ( int i = 0; i < avDouble.length; i++ )
	    dv.addCleanElement( (Object)( new Double(  avDouble[i] ) ) );
	return dv;
    }

      public static double[] CPP_getDoubleArrayFromDVector( DVector dv )
    {
	if( dv == null )
	    return null;
	    
	double[] avDouble = new double[dv.size() ];
	// Every element must be a Double.
	for ( int i = 0; i < avDouble.length; i++ )
	    avDouble[i] = ( (Double)dv.elementAt( i ) ).doubleValue();
	return avDouble;
    }

      public static CppList CPP_getCppListFromHandleArray(
	  Handle[] handleArr,
	  int[] integerArrForLinks,
	  TransSession s
	     )
    {
	if ( handleArr == null )
	    return null;
	// Null gives null; the array, integerArrForLinks and s go to the CppList constructor, and
	// integerArrForLinks is passed on without a check.
	return new CppList( handleArr, integerArrForLinks, s );
    }

      public static Handle[] CPP_getHandleArrayFromCppList(
	  CppList objList
	     )
    {
	if( objList == null )
	    return null;
	    
	// The handles come from objList.getHandleArray(); a null list gives null.
	return objList.getHandleArray();
    }

      public static CppList CPP_getCppListFrom1bArray(
	  byte[] av1b,
	  int[] integerArrForLinks,
	  TransSession s
	     )
    {
	if ( av1b == null )
	    return null;
	// Signed bytes go to the CppList constructor as they are.
	return new CppList( av1b, integerArrForLinks, s );
    }

      public static byte[] CPP_get1bArrayFromCppList( CppList clist )
    {
	if( clist == null )
	    return null;
	    
	byte[] av1b = new byte[clist.size() ];
	// Every element that clist.get returns must be a Byte; the length is clist.size().
	for ( int i = 0; i < av1b.length; i++ )
	    av1b[i] = ( (Byte)clist.get( i ) ).byteValue();
	return av1b;
    }


      public static CppList CPP_getCppListFromu1bArray(
	  byte[] avu1b,
	  int[] integerArrForLinks,
	  TransSession s
	     )
    {
	if ( avu1b == null )
	    return null;
	// The unsigned bytes are first widened into a short[] of 0..255, so the list is built from
	// shorts and CPP_getu1bArrayFromCppList reads Shorts back.
	short[] av2b = new short[ avu1b.length ];
	for ( int i = 0; i < avu1b.length; i++ )
	    av2b[i] = (short)( avu1b[i] & 0xFF );
	return new CppList( av2b, integerArrForLinks, s );
    }

      public static byte[] CPP_getu1bArrayFromCppList( CppList clist )
    {
	if( clist == null )
	    return null;
	    
	byte[] avu1b = new byte[clist.size() ];
	// Elements must be Shorts; narrowing keeps the low 8 bits, so 200 becomes 0xC8.
	for ( int i = 0; i < avu1b.length; i++ )
	    avu1b[i] = (byte)( ( (Short)clist.get( i ) ).shortValue() );
	return avu1b;
    }

      public static CppList CPP_getCppListFrom2bArray(
	  short[] av2b,
	  int[] integerArrForLinks,
	  TransSession s
	     )
    {
	if ( av2b == null )
	    return null;
	// Signed shorts go to the constructor unchanged.
	return new CppList( av2b, integerArrForLinks, s );
    }

      public static short[] CPP_get2bArrayFromCppList( CppList clist )
    {
	if( clist == null )
	    return null;
	    
	short[] av2b = new short[clist.size() ];
	// Every element must be a Short.
	for ( int i = 0; i < av2b.length; i++ )
	    av2b[i] = ( (Short)clist.get( i ) ).shortValue();
	return av2b;
    }

      public static CppList CPP_getCppListFromu2bArray(
	  short[] avu2b,
	  int[] integerArrForLinks,
	  TransSession s
	     )
    {
	if ( avu2b == null )
	    return null;
	// Unsigned shorts are widened into an int[] of 0..65535 before building, so the list holds
	// ints.
	int[] av4b = new int[ avu2b.length ];
	for ( int i = 0; i < avu2b.length; i++ )
	    av4b[i] = (int)( avu2b[i] & 0xFFFF );
	return new CppList( av4b, integerArrForLinks, s );
    }

      public static short[] CPP_getu2bArrayFromCppList(CppList clist)
    {
	if( clist == null )
	    return null;
	    
	short[] avu2b = new short[clist.size() ];
	// Elements must be Integers; the cast keeps the low 16 bits, so 65535 becomes -1.
	for ( int i = 0; i < avu2b.length; i++ )
	    avu2b[i] = (short)( ( (Integer)clist.get( i ) ).intValue() );
	return avu2b;
    }

      public static CppList CPP_getCppListFrom4bArray(
	  int[] av4b,
	  int[] integerArrForLinks,
	  TransSession s
	     )
    {
	if ( av4b == null )
	    return null;
	// Signed ints go to the constructor unchanged.
	return new CppList( av4b, integerArrForLinks, s );
    }

      public static int[] CPP_get4bArrayFromCppList( CppList clist )
    {
	if( clist == null )
	    return null;
	    
	int[] av4b = new int[clist.size() ];
	// Every element must be an Integer.
	for ( int i = 0; i < av4b.length; i++ )
	    av4b[i] = ( (Integer)clist.get( i ) ).intValue();
	return av4b;
    }


      public static CppList CPP_getCppListFromu4bArray(
	  int[] avu4b,
	  int[] integerArrForLinks,
	  TransSession s
	     )
    {
	if ( avu4b == null )
	    return null;
	// Unsigned ints are widened into a long[] of 0..4294967295 before building, so the list holds
	// longs.
	long[] av8b = new long[ avu4b.length ];
	for ( int i = 0; i < avu4b.length; i++ )
	    av8b[i] = (long)( avu4b[i] & 0xFFFFFFFFL );
	return new CppList( av8b, integerArrForLinks, s );
    }

      public static int[] CPP_getu4bArrayFromCppList( CppList clist )
    {
	if( clist == null )
	    return null;
	    
	int[] avu4b = new int[clist.size() ];
	// Elements must be Longs; the cast keeps the low 32 bits.
	for ( int i = 0; i < avu4b.length; i++ )
	    avu4b[i] = (int)( ( (Long)clist.get( i ) ).longValue() );
	return avu4b;
    }

      public static CppList CPP_getCppListFrom8bArray(
	  long[] av8b,
	  int[] integerArrForLinks,
	  TransSession s
	     )
    {
	if ( av8b == null )
	    return null;
	// Longs go to the constructor unchanged.
	return new CppList( av8b, integerArrForLinks, s );
    }

      public static long[] CPP_get8bArrayFromCppList( CppList clist )
    {
	if( clist == null )
	    return null;
	    
	long[] av8b = new long[clist.size() ];
	// Every element must be a Long.
	for ( int i = 0; i < av8b.length; i++ )
	    av8b[i] = ( (Long)clist.get( i ) ).longValue();
	return av8b;
    }

      public static CppList CPP_getCppListFromFloatArray(
	  float[] avFloat,
	  int[] integerArrForLinks,
	  TransSession s
	     )
    {
	if ( avFloat == null )
	    return null;
	// Floats go to the constructor unchanged.
	return new CppList( avFloat, integerArrForLinks, s );
    }

      public static float[] CPP_getFloatArrayFromCppList( CppList clist )
    {
	if( clist == null )
	    return null;
	    
	float[] avFloat = new float[clist.size() ];
	// Every element must be a Float.
	for ( int i = 0; i < avFloat.length; i++ )
	    avFloat[i] = ( (Float)clist.get( i ) ).floatValue();
	return avFloat;
    }
      public static CppList CPP_getCppListFromDoubleArray(
	  double[] avDouble,
	  int[] integerArrForLinks,
	  TransSession s
	     )
    {
	if ( avDouble == null )
	    return null;
	// Doubles go to the constructor unchanged.
	return new CppList( avDouble, integerArrForLinks, s );
    }

      public static double[] CPP_getDoubleArrayFromCppList( CppList clist )
    {
	if( clist == null )
	    return null;
	    
	double[] avDouble = new double[clist.size() ];
	// Every element must be a Double.
	for ( int i = 0; i < avDouble.length; i++ )
	    avDouble[i] = ( (Double)clist.get( i ) ).doubleValue();
	return avDouble;
    }
	
    public static int[] CPP_getLinksArrayFromCppList(CppList obj) {
        if( obj == null ) return null;

        // Null gives null; otherwise the result is whatever getLinksArray() returns.
        return obj.getLinksArray();
    }


      public static byte[] CPP_get1bArrayFromCppHashSet(
	  CppHashSet set
	     )
    {
	if( set == null )
	    return null;

        // Null gives null; the cast requires getByteArray() to yield a byte[], so the set must
        // have been built from signed bytes.
        return (byte[])set.getByteArray();
    }

      public static short[] CPP_get2bArrayFromCppHashSet(
	  CppHashSet set
	     )
    {
	if( set == null )
	    return null;

        // The cast requires getShortArray() to yield a short[].
        return (short[])set.getShortArray();
    }


      public static int[] CPP_get4bArrayFromCppHashSet(
	  CppHashSet set
	     )
    {
	if( set == null )
	    return null;

        // The cast requires getIntegerArray() to yield an int[].
        return (int[])set.getIntegerArray();
    }


      public static long[] CPP_get8bArrayFromCppHashSet(
	  CppHashSet set
	     )
    {
	if( set == null )
	    return null;

        // The cast requires getLongArray() to yield a long[].
        return (long[])set.getLongArray();
    }

      public static byte[] CPP_getu1bArrayFromCppHashSet(
	  CppHashSet set
	     )
    {
	if( set == null )
	    return null;

        // u1b values sit in the set as shorts 0..255 (see CPP_getCppHashSetFromu1bArray) and are
        // narrowed back to bytes here; a null short array gives null.
        return CPP_getByteArrayFromShortArray( (short[])set.getShortArray() );
    }

      public static short[] CPP_getu2bArrayFromCppHashSet(
	  CppHashSet set
	     )
    {
	if( set == null )
	    return null;

        // u2b values sit in the set as ints 0..65535 and are narrowed back to shorts, so 65535
        // gives -1.
        return CPP_getShortArrayFromIntArray( (int[])set.getIntegerArray() );
    }


      public static int[] CPP_getu4bArrayFromCppHashSet(
	  CppHashSet set
	     )
    {
	if( set == null )
	    return null;

        // u4b values sit in the set as longs and are narrowed back to their low 32 bits.
        return CPP_getIntArrayFromLongArray( (long[])set.getLongArray() );
    }


      public static float[] CPP_getFloatArrayFromCppHashSet(
	  CppHashSet set
	     )
    {
	if( set == null )
	    return null;

        // The cast requires getFloatArray() to yield a float[].
        return (float[])set.getFloatArray();
    }


      public static double[] CPP_getDoubleArrayFromCppHashSet(
	  CppHashSet set
	     )
    {
	if( set == null )
	    return null;

        // The cast requires getDoubleArray() to yield a double[].
        return (double[])set.getDoubleArray();
    }


      public static Handle[] CPP_getPObjectArrayFromCppHashSet(
	  CppHashSet set
	     )
    {
	if( set == null )
	    return null;

        // The handles come from getPObjectArray() and must be a Handle[].
        return (Handle[])set.getPObjectArray();
    }


      public static Handle[] CPP_getPVirtualArrayFromCppHashSet(
	  CppHashSet set
	     )
    {
	if( set == null )
	    return null;

        // The handles come from getPVirtualArray() and must be a Handle[].
        return (Handle[])set.getPVirtualArray();
    }

    
      public static int[] CPP_getTableArrayFromCppHashSet(
	  CppHashSet set
	     )
    {
	// Unlike the other getters, a null set gives a fresh 16-slot table rather than null.
	if( set == null )
        {
            // empty table: every slot marked as unused
            int[] arrTbl = new int[16];           
            for ( int i = 0; i < 16; i++ )
                arrTbl[i] = -1;            
	    return arrTbl;
        }
	    

        // Otherwise the set's own table is returned as getTableArray() gives it.
        return (int[])set.getTableArray();
    }

      public static int[] CPP_getLinksArrayFromCppHashSet(
	  CppHashSet set
	     )
    {
	if( set == null )
	    return null;

        // Null gives null; the links come from getLinksArray().
        return (int[])set.getLinksArray();
    }

    public static CppHashSet CPP_getCppHashSetFrom1bArray(
                                                           byte[] arr1b,
                                                           int[] table,
                                                           int[] links,
                                                           TransSession s
                                                           )
    {
        // A null value array gives null; table, links and s go to the constructor unchanged.
        if( arr1b == null ) return null;
        CppHashSet cHSet = new CppHashSet( arr1b, table, links, s );
        return cHSet;
    }

    public static CppHashSet CPP_getCppHashSetFromu1bArray(
                                                           byte[] arru1b,
                                                           int[] table,
                                                           int[] links,
                                                           TransSession s
                                                           )
    {
        if( arru1b == null ) return null;
        // Unsigned bytes are widened to shorts 0..255 first, which is why
        // CPP_getu1bArrayFromCppHashSet reads getShortArray().
        CppHashSet cHSet = new CppHashSet( CPP_getShortArrayFromByteArray( arru1b ), table, links, s );
        return cHSet;
    }

    public static CppHashSet CPP_getCppHashSetFrom2bArray(
                                                           short[] arr2b,
                                                           int[] table,
                                                           int[] links,
                                                           TransSession s
                                                           )
    {
        if( arr2b == null ) return null;
        // Signed shorts go to the constructor unchanged.
        CppHashSet cHSet = new CppHashSet( arr2b, table, links, s );
        return cHSet;
    }

    public static CppHashSet CPP_getCppHashSetFromu2bArray(
                                                           short[] arru2b,
                                                           int[] table,
                                                           int[] links,
                                                           TransSession s
                                                           )
    {
        if( arru2b == null ) return null;
        // Unsigned shorts are widened to ints 0..65535, matching CPP_getu2bArrayFromCppHashSet,
        // which reads getIntegerArray().
        CppHashSet cHSet = new CppHashSet( CPP_getIntArrayFromShortArray( arru2b ), table, links, s );
        return cHSet;
    }

    public static CppHashSet CPP_getCppHashSetFrom4bArray(
                                                           int[] arr4b,
                                                           int[] table,
                                                           int[] links,
                                                           TransSession s
                                                           )
    {
        if( arr4b == null ) return null;
        // Signed ints go to the constructor unchanged.
        CppHashSet cHSet = new CppHashSet( arr4b, table, links, s );
        return cHSet;
    }

    public static CppHashSet CPP_getCppHashSetFromu4bArray(
                                                           int[] arru4b,
                                                           int[] table,
                                                           int[] links,
                                                           TransSession s
                                                           )
    {
        if( arru4b == null ) return null;
        // Unsigned ints are widened to longs, matching CPP_getu4bArrayFromCppHashSet, which reads
        // getLongArray().
        CppHashSet cHSet = new CppHashSet( CPP_getLongArrayFromIntArray( arru4b ), table, links, s );
        return cHSet;
    }

    public static CppHashSet CPP_getCppHashSetFrom8bArray(
                                                           long[] arr8b,
                                                           int[] table,
                                                           int[] links,
                                                           TransSession s
                                                           )
    {
        if( arr8b == null ) return null;
        // Longs go to the constructor unchanged.
        CppHashSet cHSet = new CppHashSet( arr8b, table, links, s );
        return cHSet;
    }

    public static CppHashSet CPP_getCppHashSetFromFloatArray(
                                                           float[] arrfloat,
                                                           int[] table,
                                                           int[] links,
                                                           TransSession s
                                                           )
    {
        if( arrfloat == null ) return null;
        // Floats go to the constructor unchanged.
        CppHashSet cHSet = new CppHashSet( arrfloat, table, links, s );
        return cHSet;
    }

    public static CppHashSet CPP_getCppHashSetFromDoubleArray(
                                                           double[] arrdouble,
                                                           int[] table,
                                                           int[] links,
                                                           TransSession s
                                                           )
    {
        if( arrdouble == null ) return null;
        // Doubles go to the constructor unchanged.
        CppHashSet cHSet = new CppHashSet( arrdouble, table, links, s );
        return cHSet;
    }

    public static CppHashSet CPP_getCppHashSetFromPObjectArray(
                                                           Handle[] arrHandle,
                                                           int[] table,
                                                           int[] links,
                                                           TransSession s
                                                           )
    {
        if( arrHandle == null ) return null;
        // The Handle[] goes to the same constructor overload that
        // CPP_getCppHashSetFromPVirtualArray uses.
        CppHashSet cHSet = new CppHashSet( arrHandle, table, links, s );
        return cHSet;
    }

    public static CppHashSet CPP_getCppHashSetFromPVirtualArray(
                                                           Handle[] arrHandle,
                                                           int[] table,
                                                           int[] links,
                                                           TransSession s
                                                           )
    {
        if( arrHandle == null ) return null;
        // Same call as CPP_getCppHashSetFromPObjectArray.
        CppHashSet cHSet = new CppHashSet( arrHandle, table, links, s );
        return cHSet;
    }

      public static byte[] CPP_get1bKeysArrayFromCppHashMap(
	  CppHashMap map
	     )
    {
	if( map == null )
	    return null;

        // Null gives null; the keys come separately from the values and must be a byte[]. Values
        // are read through CPP_getValuesArrayFromCppHashMap.
        return (byte[])map.getByteKeysArray();
    }

      public static short[] CPP_get2bKeysArrayFromCppHashMap(
	  CppHashMap map
	     )
    {
	if( map == null )
	    return null;

        // Keys must be a short[].
        return (short[])map.getShortKeysArray();
    }


      public static int[] CPP_get4bKeysArrayFromCppHashMap(
	  CppHashMap map
	     )
    {
	if( map == null )
	    return null;

        // Keys must be an int[].
        return (int[])map.getIntegerKeysArray();
    }


      public static long[] CPP_get8bKeysArrayFromCppHashMap(
	  CppHashMap map
	     )
    {
	if( map == null )
	    return null;

        // Keys must be a long[].
        return (long[])map.getLongKeysArray();
    }

      public static byte[] CPP_getu1bKeysArrayFromCppHashMap(
	  CppHashMap map
	     )
    {
	if( map == null )
	    return null;

        // u1b keys sit in the map as shorts 0..255 and are narrowed back to bytes.
        return CPP_getByteArrayFromShortArray( (short[])map.getShortKeysArray() );
    }

      public static short[] CPP_getu2bKeysArrayFromCppHashMap(
	  CppHashMap map
	     )
    {
	if( map == null )
	    return null;

        // u2b keys sit in the map as ints and are narrowed back to shorts.
        return CPP_getShortArrayFromIntArray( (int[])map.getIntegerKeysArray() );
    }


      public static int[] CPP_getu4bKeysArrayFromCppHashMap(
	  CppHashMap map
	     )
    {
	if( map == null )
	    return null;

        // u4b keys sit in the map as longs and are narrowed back to ints.
        return CPP_getIntArrayFromLongArray( (long[])map.getLongKeysArray() );
    }


      public static float[] CPP_getFloatKeysArrayFromCppHashMap(
	  CppHashMap map
	     )
    {
	if( map == null )
	    return null;

        // Keys must be a float[].
        return (float[])map.getFloatKeysArray();
    }


      public static double[] CPP_getDoubleKeysArrayFromCppHashMap(
	  CppHashMap map
	     )
    {
	if( map == null )
	    return null;

        // Keys must be a double[].
        return (double[])map.getDoubleKeysArray();
    }


      public static Handle[] CPP_getPObjectKeysArrayFromCppHashMap(
	  CppHashMap map
	     )
    {
	if( map == null )
	    return null;

        // Keys must be a Handle[].
        return (Handle[])map.getPObjectKeysArray();
    }


      public static Handle[] CPP_getPVirtualKeysArrayFromCppHashMap(
	  CppHashMap map
	     )
    {
	if( map == null )
	    return null;

        // Keys must be a Handle[].
        return (Handle[])map.getPVirtualKeysArray();
    }

      public static Handle[] CPP_getValuesArrayFromCppHashMap(
	  CppHashMap map
	     )
    {
	if( map == null )
	    return null;

        // Values are cast to Handle[] whatever the key type.
        return (Handle[])map.getValuesArray();
    }          
    
      public static int[] CPP_getTableArrayFromCppHashMap(
	  CppHashMap map
	     )
    {
	// As for sets, a null map gives a fresh 16-slot table rather than null.
	if( map == null )
        {
            // empty table: every slot marked as unused
            int[] arrTbl = new int[16];           
            for ( int i = 0; i < 16; i++ )
                arrTbl[i] = -1;            
	    return arrTbl;
        }
	    

        // Otherwise the map's own table is returned as getTableArray() gives it.
        return (int[])map.getTableArray();
    }

      public static int[] CPP_getLinksArrayFromCppHashMap(
	  CppHashMap map
	     )
    {
	if( map == null )
	    return null;

        // Null gives null; the links come from getLinksArray().
        return (int[])map.getLinksArray();
    }


    public static CppHashMap CPP_getCppHashMapFrom1bArray(
                                                           byte[] arr1b,
                                                           Handle[] arrVals,
                                                           int[] table,
                                                           int[] links,
                                                           TransSession s
                                                           )
    {
        if( arr1b == null ) return null;
        // Only the key array is checked for null; the values, table, links and s go to the
        // CppHashMap constructor unchanged.
        CppHashMap cHMap = new CppHashMap( arr1b, arrVals, table, links, s );
        return cHMap;
    }

    public static CppHashMap CPP_getCppHashMapFromu1bArray(
                                                           byte[] arru1b,
                                                           Handle[] arrVals,
                                                           int[] table,
                                                           int[] links,
                                                           TransSession s
                                                           )
    {
        if( arru1b == null ) return null;
        // Unsigned byte keys are widened to shorts 0..255, matching
        // CPP_getu1bKeysArrayFromCppHashMap.
        CppHashMap cHMap = new CppHashMap( CPP_getShortArrayFromByteArray( arru1b ), arrVals, table, links, s );
        return cHMap;
    }

    public static CppHashMap CPP_getCppHashMapFrom2bArray(
                                                           short[] arr2b,
                                                           Handle[] arrVals,
                                                           int[] table,
                                                           int[] links,
                                                           TransSession s
                                                           )
    {
        if( arr2b == null ) return null;
        // Signed short keys go in unchanged.
        CppHashMap cHMap = new CppHashMap( arr2b, arrVals, table, links, s );
        return cHMap;
    }

    public static CppHashMap CPP_getCppHashMapFromu2bArray(
                                                           short[] arru2b,
                                                           Handle[] arrVals,
                                                           int[] table,
                                                           int[] links,
                                                           TransSession s
                                                           )
    {
        if( arru2b == null ) return null;
        // Unsigned short keys are widened to ints 0..65535, matching
        // CPP_getu2bKeysArrayFromCppHashMap.
        CppHashMap cHMap = new CppHashMap( CPP_getIntArrayFromShortArray( arru2b ), arrVals, table, links, s );
        return cHMap;
    }

    public static CppHashMap CPP_getCppHashMapFrom4bArray(
                                                           int[] arr4b,
                                                           Handle[] arrVals,
                                                           int[] table,
                                                           int[] links,
                                                           TransSession s
                                                           )
    {
        if( arr4b == null ) return null;
        // Signed int keys go in unchanged.
        CppHashMap cHMap = new CppHashMap( arr4b, arrVals, table, links, s );
        return cHMap;
    }

    public static CppHashMap CPP_getCppHashMapFromu4bArray(
                                                           int[] arru4b,
                                                           Handle[] arrVals,
                                                           int[] table,
                                                           int[] links,
                                                           TransSession s
                                                           )
    {
        if( arru4b == null ) return null;
        // Unsigned int keys are widened to longs, matching CPP_getu4bKeysArrayFromCppHashMap.
        CppHashMap cHMap = new CppHashMap( CPP_getLongArrayFromIntArray( arru4b ), arrVals, table, links, s );
        return cHMap;
    }

    public static CppHashMap CPP_getCppHashMapFrom8bArray(
                                                           long[] arr8b,
                                                           Handle[] arrVals,
                                                           int[] table,
                                                           int[] links,
                                                           TransSession s
                                                           )
    {
        if( arr8b == null ) return null;
        // Long keys go in unchanged.
        CppHashMap cHMap = new CppHashMap( arr8b, arrVals, table, links, s );
        return cHMap;
    }

    public static CppHashMap CPP_getCppHashMapFromFloatArray(
                                                           float[] arrfloat,
                                                           Handle[] arrVals,
                                                           int[] table,
                                                           int[] links,
                                                           TransSession s
                                                           )
    {
        if( arrfloat == null ) return null;
        // Float keys go in unchanged.
        CppHashMap cHMap = new CppHashMap( arrfloat, arrVals, table, links, s );
        return cHMap;
    }

    public static CppHashMap CPP_getCppHashMapFromDoubleArray(
                                                           double[] arrdouble,
                                                           Handle[] arrVals,
                                                           int[] table,
                                                           int[] links,
                                                           TransSession s
                                                           )
    {
        if( arrdouble == null ) return null;
        // Double keys go in unchanged.
        CppHashMap cHMap = new CppHashMap( arrdouble, arrVals, table, links, s );
        return cHMap;
    }

    public static CppHashMap CPP_getCppHashMapFromPObjectArray(
                                                           Handle[] arrKeys,
                                                           Handle[] arrVals,
                                                           int[] table,
                                                           int[] links,
                                                           TransSession s
                                                           )
    {
        if( arrKeys == null ) return null;
        // The Handle[] keys go to the same constructor overload that
        // CPP_getCppHashMapFromPVirtualArray uses.
        CppHashMap cHMap = new CppHashMap( arrKeys, arrVals, table, links, s );
        return cHMap;
    }

    public static CppHashMap CPP_getCppHashMapFromPVirtualArray(
                                                           Handle[] arrKeys,
                                                           Handle[] arrVals,
                                                           int[] table,
                                                           int[] links,
                                                           TransSession s
                                                           )
    {
        if( arrKeys == null ) return null;
        // Same call as CPP_getCppHashMapFromPObjectArray.
        CppHashMap cHMap = new CppHashMap( arrKeys, arrVals, table, links, s );
        return cHMap;
    }


    public static int CPP_getHashCodeForString( String str )
    {
      // Delegates to the static TransSession.hashString, so the value is whatever that method
      // computes for str.
      return TransSession.hashString( str );
    }



}
