/*
 * Turns XA transaction ids and TM flags into readable text for the log messages in
 * BralevoXAResource.
 */
package com.bralevo.connector.jvi.spi;

import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class VXAUtil {

    /**
     * Utility method for printing Xids.
     */

    public static String printXid(Xid xid) {

        StringBuffer sb = new StringBuffer("XIDs : ");

        // xid must not be null. The branch qualifier is printed before the global transaction id,
        // each byte as a signed decimal followed by "-". Bytes {1, -2} give "1--2-", and the two
        // parts run together with no separator between them.
        byte[] byte1 = xid.getBranchQualifier();
        byte[] byte2 = xid.getGlobalTransactionId();

        for (int i = 0; i < byte1.length; i++) {
            sb.append(byte1[i]);
            sb.append("-");
        }

        for (int i = 0; i < byte2.length; i++) {
            sb.append(byte2[i]);
            sb.append("-");
        }

        return sb.toString();
    }

    /**
     * Utility method for printing TMFlags.
     */
    public static String printTMFlag(int flag) {

        // Any value matching no single constant, such as two flags combined, falls back to
        // "TMNOFLAGS".
        String flagString = "TMNOFLAGS";

        switch (flag) {

        case XAResource.TMENDRSCAN:
            flagString = "TMENDRSCAN";
            break;

        case XAResource.TMFAIL:
            flagString = "TMFAIL";
            break;

        case XAResource.TMJOIN:
            flagString = "TMJOIN";
            break;

        case XAResource.TMNOFLAGS:
            flagString = "TMNOFLAGS";
            break;

        case XAResource.TMONEPHASE:
            flagString = "TMONEPHASE";
            break;

        case XAResource.TMRESUME:
            flagString = "TMRESUME";
            break;

        case XAResource.TMSTARTRSCAN:
            flagString = "TMSTARTSCAN";
            break;

        case XAResource.TMSUCCESS:
            flagString = "TMSUCCESS";
            break;

        case XAResource.TMSUSPEND:
            flagString = "TMSUSPEND";
            break;
        }
        return flagString;
    }
}
