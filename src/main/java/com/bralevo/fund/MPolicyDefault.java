/*
 * Converts values between Java primitives and arrays, a whitespace-separated text form, and boxed
 * object forms, and raises this package's VException errors. Array text is written as "( v1 v2 ...
 * )", with each value followed by one space. The text-to-array parsers undo that by splitting on
 * whitespace and dropping the "(" and ")" tokens, so writer and reader must keep that spacing.
 * Bytes travel as unpadded lowercase hex and come back through parseInt, and strings travel
 * URL-encoded. In the object forms bytes and shorts are boxed as Integer, and each convertObjectTo
 * method casts back to its matching boxed type.
 */
package com.bralevo.fund;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

//******************************************************************************

/**
This gives the fundamental operations of the Policy methods.

Note: For the conversion to and from non-object types and ascii, the order
is ((type) <-> "( <value> <value> <value> ... <value> )" ) and then there
is either an Object or Object[] representation possible there too. For the
conversion to and from *objects*, the way it goes is
			conversion <-> Object or Object[]
*/

public class MPolicyDefault extends CPolicy implements Policy {

//******************************************************************************

int parseInt (String s) {

// Reads one or two hex digits of either case, as written by convertByteToAscii, and returns their
// value from 0 to 255; s must hold at least one char. Example: "ff" gives 15 * 16 + 15 = 255, and
// "a" gives 10.
char ch1 = s.charAt (0);
if (ch1 >= '0' && ch1 <= '9') ch1 -= 48;
else
if (ch1 >= 'A' && ch1 <= 'F') ch1 -= 55;
else
if (ch1 >= 'a' && ch1 <= 'f') ch1 -= 87;
// a single hex digit stands alone, as convertByteToAscii writes values below 16
if (s.length () < 2) return (ch1);
char ch2 = s.charAt (1);
if (ch2 >= '0' && ch2 <= '9') ch2 -= 48;
else
if (ch2 >= 'A' && ch2 <= 'F') ch2 -= 55;
else
if (ch2 >= 'a' && ch2 <= 'f') ch2 -= 87;

// The first char is the high nibble, so "1f" gives 1 * 16 + 15 = 31.
return (ch1 * 16 + ch2);
}

//******************************************************************************

public String convertStringToAscii (String s) {

// The one-argument encoder uses the platform default charset and turns spaces into '+' and unsafe
// chars into %XX escapes, which convertAsciiTo8BitString reverses.
return (java.net.URLEncoder.encode (s));
}

public String convertByteToAscii (byte b) {

// Masking with 0xff reads the byte as unsigned, so -1 becomes "ff" rather than "ffffffff"; values
// below 16 get a single digit, for example 5 gives "5".
return (java.lang.Integer.toHexString (b & 0xff));
}

public String convertByteArrayToAscii (byte ba[]) {

// A null array yields null text, while an empty array yields "( )".
if (ba == null) return (null);
StringBuffer sb = new StringBuffer ();
// Example: {1, -1} is written as "( 1 ff )"; the opening token and each value are followed by a
// space so the parsers can split on whitespace.
sb.append ("( ");
for (int i = 0; i < ba.length; i++) {
	sb.append (java.lang.Integer.toHexString (ba[i] & 0xff));
	sb.append (" ");
}
sb.append (")");

return (sb.toString());
}

public String convertBooleanToAscii (boolean b) {

return ((b)?"true":"false");
}

public String convertBooleanArrayToAscii (boolean ba[]) {

if (ba == null) return (null);
StringBuffer sb = new StringBuffer ();
sb.append ("( ");
for (int i = 0; i < ba.length; i++) {
	if (ba[i])
		sb.append ("true");
	else
		sb.append ("false");
	sb.append (" ");
}
sb.append (")");

return (sb.toString());
}

public String convertHandleToAscii (Handle h) {

// convertAsciiToHandle rebuilds a handle from this text through MHandle within a session.
return (h.asString ());
}

public String convertHandleArrayToAscii (Handle ha[]) {

if (ha == null) return (null);
StringBuffer sb = new StringBuffer ();
sb.append ("( ");
for (int i = 0; i < ha.length; i++) {
	sb.append (ha[i].asString ());
	sb.append (" ");
}
sb.append (")");

return (sb.toString());
}

public String convertStringListToAscii (String sa[]) {

if (sa == null) return (null);
StringBuffer sb = new StringBuffer ();
sb.append ("( ");
for (int i = 0; i < sa.length; i++) {
	// Elements are written unescaped, so an element that contains whitespace comes back from
	// convertAsciiToStringList as several elements.
	sb.append (sa[i]);
	sb.append (" ");
}
sb.append (")");

return (sb.toString());
}

public String convertDoubleToAscii (double x) {

// Double.toString output, such as "1.5" or "NaN", is accepted back by the Double constructor in
// convertAsciiToDouble.
java.lang.Double db = new java.lang.Double (x);
return (db.toString ());
}

public String convertDoubleArrayToAscii (double x[]) {

if (x == null) return (null);
StringBuffer sb = new StringBuffer ();
sb.append ("( ");
for (int i = 0; i < x.length; i++) {
	java.lang.Double db = new java.lang.Double (x[i]);
	sb.append (db.toString ());
	sb.append (" ");
}
sb.append (")");

return (sb.toString());
}

public String convertIntToAscii (int x) {

java.lang.Integer i = new java.lang.Integer (x);
return (i.toString ());
}

public String convertIntArrayToAscii (int x[]) {

if (x == null) return (null);
StringBuffer sb = new StringBuffer ();
sb.append ("( ");
for (int i = 0; i < x.length; i++) {
	java.lang.Integer it = new java.lang.Integer (x[i]);
	sb.append (it.toString ());
	sb.append (" ");
}
sb.append (")");

return (sb.toString());
}

public String convertLongToAscii (long x) {

java.lang.Long l = new java.lang.Long (x);
return (l.toString ());
}

public String convertLongArrayToAscii (long x[]) {

if (x == null) return (null);
StringBuffer sb = new StringBuffer ();
sb.append ("( ");
for (int i = 0; i < x.length; i++) {
	java.lang.Long it = new java.lang.Long (x[i]);
	sb.append (it.toString ());
	sb.append (" ");
}
sb.append (")");

return (sb.toString());
}

public String convertFloatToAscii (float x) {

java.lang.Float f = new java.lang.Float (x);
return (f.toString ());
}

public String convertFloatArrayToAscii (float x[]) {

if (x == null) return (null);
StringBuffer sb = new StringBuffer ();
sb.append ("( ");
for (int i = 0; i < x.length; i++) {
	java.lang.Float f = new java.lang.Float (x[i]);
	sb.append (f.toString ());
	sb.append (" ");
}
sb.append (")");

return (sb.toString());
}

public String convertAsciiTo8BitString (String url) {


// Each %XX escape turns into one char holding that byte value, so multi-byte sequences come back
// as separate chars from 0 to 255 rather than being joined; for example "%20" becomes a char of
// value 32.
if (url == null) return (null);
StringBuffer sb = new StringBuffer ();
for (int i = 0; i < url.length (); i++) {
	char c = url.charAt (i);
	// Matches the encoder in convertStringToAscii, which writes a space as '+'.
	if (c == '+')
		sb.append (' ');
	else
	if (c == '%') {

		// The two hex digits after '%' are read here; the escape must be complete, since charAt
		// past the end throws StringIndexOutOfBoundsException.
		char ch1 = url.charAt (i + 1);
		if (ch1 >= '0' && ch1 <= '9') ch1 -= 48;
		else
		if (ch1 >= 'A' && ch1 <= 'F') ch1 -= 55;
		else
		if (ch1 >= 'a' && ch1 <= 'f') ch1 -= 87;
		char ch2 = url.charAt (i + 2);
		if (ch2 >= '0' && ch2 <= '9') ch2 -= 48;
		else
		if (ch2 >= 'A' && ch2 <= 'F') ch2 -= 55;
		else
		if (ch2 >= 'a' && ch2 <= 'f') ch2 -= 87;
		sb.append ((char) (ch1 * 16 + ch2));
		// Skips the two digits already consumed, so with the loop increment the index moves past
		// the whole three-char escape.
		i += 2;

	} else sb.append (c);
}

return (sb.toString ());
}

public boolean convertAsciiToBoolean (String s) {

// Only the exact lower-case text "true" gives true; "TRUE" or any other text gives false, and null
// throws NullPointerException.
return (s.equals ("true"));
}

public double convertAsciiToDouble (String s) {

java.lang.Double db = new java.lang.Double (s);
return (db.doubleValue ());
}

public int convertAsciiToInt (String s) {

java.lang.Integer i = new java.lang.Integer (s);
return (i.intValue ());
}

public long convertAsciiToLong (String s) {

java.lang.Long l = new java.lang.Long (s);
return (l.longValue ());
}

public float convertAsciiToFloat (String s) {

java.lang.Float f = new java.lang.Float (s);
return (f.floatValue ());
}

public Handle convertAsciiToHandle (Session s, String as) {

// The session is cast to MSession, so a Session of any other class throws ClassCastException.
return (new MHandle ((MSession) s, as));
}

public byte convertAsciiToByte (String s) {

// The cast keeps the low eight bits, so "ff" parses to 255 and returns -1, restoring the byte that
// convertByteToAscii wrote.
return ((byte) parseInt (s));
}

public byte[] convertAsciiToByteArray (String s) {

StringTokenizer tokens = new StringTokenizer (s);
// The count assumes exactly one "(" token and one ")" token: "( 1 ff )" has four tokens, so size
// is 2. The parentheses must be separated by whitespace, since "(1" would be a single token.
int size = tokens.countTokens() - 2;
byte[] ba = new byte[size];
try { 
	int i = 0;
	while (tokens.hasMoreTokens()) {
		String st = tokens.nextToken();
		// Bracket tokens are skipped wherever they appear, so only value tokens advance the index.
		if (!st.equals("(") && !st.equals(")")) {
			ba[i] = (byte) parseInt (st);
			i++;
		}
	}
} catch (NoSuchElementException e) {
	e.printStackTrace();
}

return (ba);
}

public boolean[] convertAsciiToBooleanArray (String s) {

StringTokenizer tokens = new StringTokenizer (s);
int size = tokens.countTokens() - 2;
boolean[] ba = new boolean[size];
try { 
	int i = 0;
	while (tokens.hasMoreTokens()) {
		String st = tokens.nextToken();
		if (!st.equals("(") && !st.equals(")")) {
			// A token that is neither "true" nor "false" leaves the slot false but still takes up
			// a position.
			if (st.equals ("true"))
				ba[i] = true;
			else
			if (st.equals ("false"))
				ba[i] = false;
			i++;
		}
	}
} catch (NoSuchElementException e) {
	e.printStackTrace();
}

return (ba);
}

public MHandle[] convertAsciiToHandleArray (Session s, String as) {

StringTokenizer tokens = new StringTokenizer (as);
int size = tokens.countTokens() - 2;
MHandle[] ha = new MHandle[size];
try {
	int i = 0;
	while (tokens.hasMoreTokens()) {
		String st = tokens.nextToken();
		if (!st.equals("(") && !st.equals(")")) {
			// Every token becomes a handle in the same session, cast to MSession as in
			// convertAsciiToHandle.
			ha[i] = new MHandle ((MSession) s, new String (st));
			i++;
		}
	}
} catch (NoSuchElementException e) {
	e.printStackTrace();
}

return (ha);
}

public String[] convertAsciiToStringList (String as) {

StringTokenizer tokens = new StringTokenizer (as);
int size = tokens.countTokens() - 2;
String[] sa = new String[size];
try {
	int i = 0;
	while (tokens.hasMoreTokens()) {
		String st = tokens.nextToken();
		if (!st.equals("(") && !st.equals(")")) {
			sa[i] = new String (st);
			i++;
		}
	}
} catch (NoSuchElementException e) {
	e.printStackTrace();
}

return (sa);
}

public double[] convertAsciiToDoubleArray (String as) {

StringTokenizer tokens = new StringTokenizer (as);
int size = tokens.countTokens() - 2;
double[] a = new double[size];
try {
	int i = 0;
	while (tokens.hasMoreTokens()) {
		String st = tokens.nextToken();
		if (!st.equals("(") && !st.equals(")")) {
			// A token that is not a number throws NumberFormatException, which the
			// NoSuchElementException handler does not catch.
			java.lang.Double f = new java.lang.Double (st);
			a[i] = f.doubleValue();
			i++;
		}
	}
} catch (NoSuchElementException e) {
	e.printStackTrace();
}

return (a);
}

public int[] convertAsciiToIntArray (String as) {

StringTokenizer tokens = new StringTokenizer (as);
int size = tokens.countTokens() - 2;
int[] a = new int[size];
try {
	int i = 0;
	while (tokens.hasMoreTokens()) {
		String st = tokens.nextToken();
		if (!st.equals("(") && !st.equals(")")) {
			java.lang.Integer f = new java.lang.Integer (st);
			a[i] = f.intValue();
			i++;
		}
	}
} catch (NoSuchElementException e) {
	e.printStackTrace();
}

return (a);
}

public long[] convertAsciiToLongArray (String as) {

StringTokenizer tokens = new StringTokenizer (as);
int size = tokens.countTokens() - 2;
long[] a = new long[size];
try {
	int i = 0;
	while (tokens.hasMoreTokens()) {
		String st = tokens.nextToken();
		if (!st.equals("(") && !st.equals(")")) {
			java.lang.Long f = new java.lang.Long (st);
			a[i] = f.longValue();
			i++;
		}
	}
} catch (NoSuchElementException e) {
	e.printStackTrace();
}

return (a);
}

public float[] convertAsciiToFloatArray (String as) {

StringTokenizer tokens = new StringTokenizer (as);
int size = tokens.countTokens() - 2;
float[] a = new float[size];
try { 
	int i = 0;
	while (tokens.hasMoreTokens()) {
		String st = tokens.nextToken();
		if (!st.equals("(") && !st.equals(")")) {
			java.lang.Float f = new java.lang.Float (st);
			a[i] = f.floatValue();
			i++;
		}
	}
} catch (NoSuchElementException e) {
	e.printStackTrace();
}

return (a);
}

public Object convertStringToObject (String s) {

// Strings, string lists and handles serve as their own object form and are returned unchanged.
return (s);
}

public Object convertString8BitToObject (String s) {

return (s);
}

public Object convertStringListToObject (String s[]) {

return (s);
}

public Object convertBooleanToObject (boolean b) {

return (new Boolean (b));
}

public Object convertBooleanArrayToObject (boolean a[]) {

if (a == null) return (null);
Boolean Ba[] = new Boolean[a.length];
for (int i = 0; i < a.length; i++) Ba[i] = new Boolean (a[i]);
return (Ba);
}

public Object convertByteToObject (byte b) {

// A single byte is boxed signed, so -1 stays -1 here, whereas convertByteArrayToObject masks each
// element to 0 to 255; convertObjectToByte casts back either way.
return (new Integer (b));
}

public Object convertByteArrayToObject (byte a[]) {

if (a == null) return (null);
Integer Ia[] = new Integer[a.length];
// Masking makes each element unsigned, so {-1, 16} becomes {255, 16}; the cast in
// convertObjectToByteArray turns 255 back into -1.
for (int i = 0; i < a.length; i++) Ia[i] = new Integer (a[i] & 0xff);
return (Ia);
}

public Object convertDoubleToObject (double d) {

return (new Double (d));
}

public Object convertDoubleArrayToObject (double a[]) {

if (a == null) return (null);
Double da[] = new Double[a.length];
for (int i = 0; i < a.length; i++) da[i] = new Double (a[i]);
return (da);
}

public Object convertFloatToObject (float f) {

return (new Float (f));
}

public Object convertFloatArrayToObject (float a[]) {

if (a == null) return (null);
Float fa[] = new Float[a.length];
for (int i = 0; i < a.length; i++) fa[i] = new Float (a[i]);
return (fa);
}

public Object convertHandleToObject (Handle h) {

return (h);
}

public Object convertHandleArrayToObject (Handle a[]) {

// The same array is returned, so the caller and the object form share one array and a change
// through either is seen by both.
return (a);
}

public Object convertIntToObject (int i) {

return (new Integer (i));
}

public Object convertIntArrayToObject (int a[]) {

if (a == null) return (null);
Integer Ia[] = new Integer[a.length];
for (int i = 0; i < a.length; i++) Ia[i] = new Integer (a[i]);
return (Ia);
}

public Object convertLongToObject (long l) {

return (new Long (l));
}

public Object convertLongArrayToObject (long a[]) {

if (a == null) return (null);
Long La[] = new Long[a.length];
for (int i = 0; i < a.length; i++) La[i] = new Long (a[i]);
return (La);
}

public Object convertShortToObject (short s) {

// Shorts have no boxed form of their own here; they travel as Integer and convertObjectToShort
// casts back.
return (new Integer (s));
}

public Object convertShortArrayToObject (short a[]) {

if (a == null) return (null);
Integer Ia[] = new Integer[a.length];
for (int i = 0; i < a.length; i++) Ia[i] = new Integer (a[i]);
return (Ia);
}

public boolean convertObjectToBoolean (Object obj) {

Boolean b = (Boolean) obj;
return (b.booleanValue ());
}

public boolean[] convertObjectToBooleanArray (Object obj) {

// A null obj casts without error and gives null, while an array of any other element type throws
// ClassCastException.
Boolean Ba[] = (Boolean[]) obj;
if (Ba == null) return (null);
boolean a[] = new boolean[Ba.length];
for (int i = 0; i < Ba.length; i++) a[i] = Ba[i].booleanValue ();
return (a);
}

public byte convertObjectToByte (Object obj) {

Integer I = (Integer) obj;
// Expects an Integer, as produced by convertByteToObject; the cast to byte keeps the low eight
// bits.
return ((byte) I.intValue ());
}

public byte[] convertObjectToByteArray (Object obj) {

Integer Ia[] = (Integer[]) obj;
if (Ia == null) return (null);
byte a[] = new byte[Ia.length];
for (int i = 0; i < Ia.length; i++) a[i] = (byte) Ia[i].intValue ();
return (a);
}

public double convertObjectToDouble (Object obj) {

Double d = (Double) obj;
return (d.doubleValue ());
}

public double[] convertObjectToDoubleArray (Object obj) {

Double Da[] = (Double[]) obj;
if (Da == null) return (null);
double a[] = new double[Da.length];
for (int i = 0; i < Da.length; i++) a[i] = Da[i].doubleValue ();
return (a);
}

public float convertObjectToFloat (Object obj) {

Float f = (Float) obj;
return (f.floatValue ());
}

public float[] convertObjectToFloatArray (Object obj) {

Float Fa[] = (Float[]) obj;
if (Fa == null) return (null);
float a[] = new float[Fa.length];
for (int i = 0; i < Fa.length; i++) a[i] = Fa[i].floatValue ();
return (a);
}

public Handle convertObjectToHandle (Object obj) {

Handle h = (Handle) obj;
return (h);
}

public Handle[] convertObjectToHandleArray (Object obj) {

Handle Ha[] = (Handle[]) obj;
// No copy is made here either; the caller gets the same array that was passed in.
return (Ha);
}

public int convertObjectToInt (Object obj) {

Integer I = (Integer) obj;
return (I.intValue ());
}

public int[] convertObjectToIntArray (Object obj) {

Integer Ia[] = (Integer[]) obj;
if (Ia == null) return (null);
int a[] = new int[Ia.length];
for (int i = 0; i < Ia.length; i++) a[i] = Ia[i].intValue ();
return (a);
}

public long convertObjectToLong (Object obj) {

Long l = (Long) obj;
return (l.longValue ());
}

public long[] convertObjectToLongArray (Object obj) {

Long La[] = (Long[]) obj;
if (La == null) return (null);
long a[] = new long[La.length];
for (int i = 0; i < La.length; i++) a[i] = La[i].longValue ();
return (a);
}

public short convertObjectToShort (Object obj) {

Integer I = (Integer) obj;
return ((short) I.intValue ());
}

public short[] convertObjectToShortArray (Object obj) {

Integer Ia[] = (Integer[]) obj;
if (Ia == null) return (null);
short a[] = new short[Ia.length];
for (int i = 0; i < Ia.length; i++) a[i] = (short) Ia[i].intValue ();
return (a);
}

public String convertObjectToString (Object obj) {

String s = (String) obj;
return (s);
}

public String convertObjectToString8Bit (Object obj) {

String s = (String) obj;
return (s);
}

public String[] convertObjectToStringList (Object obj) {

String Sa[] = (String[]) obj;
return (Sa);
}

//******************************************************************************
// The following seven routines throw a VException with the given error
// number and arguments
//******************************************************************************

public void vthrow (int eno) {

// Each of these declares void yet never returns normally, so code after such a call does not run.
throw (new VException (eno));
}

public void vthrow (int eno, int a1) {

throw (new VException (eno).append (a1));
}

public void vthrow (int eno, String a1) {

throw (new VException (eno).append (a1));
}

public void vthrow (int eno, String a1, int a2) {

throw (new VException (eno).append (a1).append (a2));
}

public void vthrowv (int eno, int geno) {

// The second error number is wrapped in its own VException and appended to the first as an
// argument.
throw (new VException (eno).append (new VException (geno)));
}

public void vthrowBomb () {

throw new VException (9605);
}

public void vthrowBomb (String s) {

throw new VException (9605).append (s);
}

//******************************************************************************
// Returns a new instance of the default policy.
//******************************************************************************

static public Policy spurious () {

// Each call builds a new instance; MPredBlock and MPredTerm call it just to reach vthrowBomb.
return (new MPolicyDefault ());
}

//******************************************************************************

}
