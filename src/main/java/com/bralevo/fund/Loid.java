package com.bralevo.fund;

/**
 * Conversions between a handle, its byte form and its string form.
 */
interface Loid {
    public Handle asHandle(Session sx);
    public byte[] asByteArray();
    public String asString();
    public void setFromHandle(Handle h);
    public void setFromByteArray(byte[] loid_bytes);
    public void setFromString(String loid_string);
}
