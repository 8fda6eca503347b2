/*
 * Declares the conversions between ASCII text, plain Java objects and the package's value types,
 * plus the error-raising calls. Each scalar type has an array counterpart. The ASCII-to-handle
 * conversions take a Session to resolve against. MSessionVar calls vthrow with codes such as 9601
 * and 9612 on its policy, or on MPolicyDefault.spurious() when none is set.
 */
package com.bralevo.fund;

/**
    This interface controls most of the details of ascii-format
    conversions and exception handling.
**/

public interface Policy {
    /**
     * To-ASCII direction: one method per scalar, array or string-list type, all returning String.
     */
    String convertStringToAscii(String string);
    String convertHandleToAscii(Handle hdl);
    String convertByteToAscii(byte b);
    String convertBooleanToAscii(boolean b);

    String convertBooleanArrayToAscii(boolean[] arr);
    String convertHandleArrayToAscii(Handle[] arr);
    String convertStringListToAscii(String[] arr);
    String convertByteArrayToAscii(byte[] arr);
    String convertDoubleToAscii(double x);
    String convertDoubleArrayToAscii(double[] arr);
    String convertIntToAscii(int x);
    String convertIntArrayToAscii(int[] arr);
    String convertLongToAscii(long x);
    String convertLongArrayToAscii(long[] arr);
    String convertFloatToAscii(float x);
    String convertFloatArrayToAscii(float[] arr);

    /**
     * ASCII-to-value direction. The handle array form returns MHandle[] while the single form
     * returns Handle.
     */
    String convertAsciiTo8BitString(String str);
    Handle convertAsciiToHandle(Session ses, String str);
    byte convertAsciiToByte(String str);
    boolean convertAsciiToBoolean(String str);
    boolean[] convertAsciiToBooleanArray(String str);
    MHandle[] convertAsciiToHandleArray(Session ses, String str);
    String[] convertAsciiToStringList(String str);
    byte[] convertAsciiToByteArray(String str);
    double convertAsciiToDouble(String str);
    double[] convertAsciiToDoubleArray(String str);
    int convertAsciiToInt(String str);
    int[] convertAsciiToIntArray(String str);
    long convertAsciiToLong(String str);
    long[] convertAsciiToLongArray(String str);
    float convertAsciiToFloat(String str);
    float[] convertAsciiToFloatArray(String str);

    /**
     * Wrap values as Object, including short and short array, which have no ASCII conversions
     * here.
     */
    Object convertBooleanToObject(boolean b);
    Object convertBooleanArrayToObject(boolean[] arr);
    Object convertByteToObject(byte b);
    Object convertByteArrayToObject(byte[] arr);
    Object convertDoubleToObject(double x);
    Object convertDoubleArrayToObject(double[] arr);
    Object convertFloatToObject(float x);
    Object convertFloatArrayToObject(float[] arr);
    Object convertHandleToObject(Handle hdl);
    Object convertHandleArrayToObject(Handle[] arr);
    Object convertIntToObject(int x);
    Object convertIntArrayToObject(int[] arr);
    Object convertLongToObject(long x);
    Object convertLongArrayToObject(long[] arr);
    Object convertShortToObject(short s);
    Object convertShortArrayToObject(short[] arr);
    Object convertStringToObject(String str);
    Object convertString8BitToObject(String str);
    Object convertStringListToObject(String[] arr);

    /**
     * Reverse of the Object wrappers above, covering the same nineteen types one for one.
     */
    boolean convertObjectToBoolean(Object obj);
    boolean[] convertObjectToBooleanArray(Object obj);
    byte convertObjectToByte(Object obj);
    byte[] convertObjectToByteArray(Object obj);
    double convertObjectToDouble(Object obj);
    double[] convertObjectToDoubleArray(Object obj);
    float convertObjectToFloat(Object obj);
    float[] convertObjectToFloatArray(Object obj);
    Handle convertObjectToHandle(Object obj);
    Handle[] convertObjectToHandleArray(Object obj);
    int convertObjectToInt(Object obj);
    int[] convertObjectToIntArray(Object obj);
    long convertObjectToLong(Object obj);
    long[] convertObjectToLongArray(Object obj);
    short convertObjectToShort(Object obj);
    short[] convertObjectToShortArray(Object obj);
    String convertObjectToString(Object obj);
    String convertObjectToString8Bit(Object obj);
    String[] convertObjectToStringList(Object obj);

    /**
     * Error raising takes an error number with an optional int, message, or both; vthrowv and
     * vthrowBomb are further variants. Session exposes the same overloads with a leading
     * underscore.
     */
    public void vthrow(int errno);
    public void vthrow(int errno, int val);
    public void vthrow(int errno, String str);
    public void vthrow(int errno, String msg, int val);
    public void vthrowv(int errno,int val);
    public void vthrowBomb();
    public void vthrowBomb(String msg);
}
