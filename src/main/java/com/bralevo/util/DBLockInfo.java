/*
 * Describes one lock as an int flag bitmask, an int mode code, the locked object's Handle and a
 * transaction id string. Values can be set through the constructor or the setters, and toString
 * turns flags and mode into readable words through two private helpers.
 */
package com.bralevo.util;

import com.bralevo.fund.Handle;

public class DBLockInfo {


    int flags;
    int mode;
    Handle handle;
    String transactionId;


    public DBLockInfo() {
    }


    public DBLockInfo(int theFlags, int theMode, Handle theHandle, String theTransactionId) {
        flags = theFlags;
        mode = theMode;
        handle = theHandle;
        transactionId = theTransactionId;
    }


    public int getFlags() {
        return flags;
    }


    public void setFlags(int num) {
        flags = num;
    }


    public int getMode() {
        return mode;
    }


    public void setMode(int theMode) {
        mode = theMode;
    }


    public String getTransactionId() {
        return transactionId;
    }


    public void setTransactionId(String str) {
        transactionId = str;
    }


    public Object getHandle() {
        return handle;
    }


    public void setHandle(Handle hdl) {
        handle = hdl;
    }


    public String toString() {

        return "DBLockInfo: \n" + "\tflags: " + flagToString(flags) + "\n" + "\tmode: " + modeToString(mode) + "\n" + "\ttransactionId: "
                + transactionId + "\n" + "\tobject handle: " + getHandle();
    }


    /**
     * Tests bits 1, 2, 4 and 8 in that order and appends a word for each set bit, starting from a
     * single space; flag 3 yields " Running Waiting", flag 2 alone yields "  Waiting" with two
     * spaces, and 0 or only higher bits such as 16 yield " ".
     */
    private String flagToString(int flag) {
        String result = " ";

        if ((flag & 1) != 0) {
            result = result + "Running";
        }


        if ((flag & 2) != 0) {
            result = result + " Waiting";
        }


        if ((flag & 4) != 0) {
            result = result + " Transient";
        }


        if ((flag & 8) != 0) {
            result = result + " Persistent";
        }

        return result;
    }


    /**
     * Maps codes 0 through 6 and 11 to names; any other value, e.g. 7, falls through to "Unknown
     * lock mode: 7".
     */
    private String modeToString(int mode) {

        if (mode == 0) {
            return "NOLOCK";
        }
        else if (mode == 1) {
            return "WLOCK";
        }
        else if (mode == 2) {
            return "ULOCK";
        }
        else if (mode == 3) {
            return "RLOCK";
        }
        else if (mode == 4) {
            return "IWLOCK";
        }
        else if (mode == 5) {
            return "IRLOCK";
        }
        else if (mode == 6) {
            return "RIWLOCK";
        }
        else if (mode == 11) {
            return "RIRLOCK";
        }
        else {
            return "Unknown lock mode: "+(mode);
        }

    }


}
