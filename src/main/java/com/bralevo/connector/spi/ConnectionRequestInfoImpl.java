package com.bralevo.connector.spi;

import java.lang.reflect.Method;

import javax.resource.cci.ConnectionSpec;
import javax.resource.spi.ConnectionRequestInfo;

/**
 * The user name and password that a connection is requested for. Two requests are equal when both
 * values are equal, so that matchManagedConnections gives a pooled connection only to a request
 * with the same credentials.
 */
public class ConnectionRequestInfoImpl implements ConnectionRequestInfo {

    private String userName;
    private String password;

    public ConnectionRequestInfoImpl(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /**
     * Takes the UserName and Password bean properties of the spec, the two that the connector
     * architecture names; a spec without them, or a null spec, asks for no user.
     */
    public ConnectionRequestInfoImpl(ConnectionSpec spec) {
        userName = property(spec, "getUserName");
        password = property(spec, "getPassword");
    }

    private static String property(ConnectionSpec spec, String getter) {
        if (spec == null)
            return null;
        try {
            // ConnectionSpec declares no getters, so the getter is looked up by reflection; it
            // must be public.
            Method m = spec.getClass().getMethod(getter, new Class[0]);
            return (String) m.invoke(spec, new Object[0]);
        } catch (Exception ex) {
            return null;
        }
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public boolean equals(Object obj) {
        // null, or an object of another type, is never equal.
        if (!(obj instanceof ConnectionRequestInfoImpl))
            return false;
        ConnectionRequestInfoImpl info = (ConnectionRequestInfoImpl) obj;
        // A null value equals only null.
        return same(userName, info.userName) && same(password, info.password);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public int hashCode() {
        // Equal requests give equal hashes, as equals requires; with no user and no password the
        // hash is 0.
        return (userName == null ? 0 : userName.hashCode()) * 31
                + (password == null ? 0 : password.hashCode());
    }

    /**
     * Names the user only; the password is not shown.
     */
    public String toString() {
        return super.toString() + " (UserName=" + userName + ")";
    }
}
