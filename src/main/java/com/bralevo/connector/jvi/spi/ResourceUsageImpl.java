/*
 * Decides when enough has happened to trigger the object zap that BralevoXAResource performs. The
 * ZapThreshold setting picks a mode: elapsed time or a count of finished transactions.
 * BralevoXAResource calls incrementTx after each commit or rollback, and calls afterCommit when a
 * branch starts with TMNOFLAGS.
 */
package com.bralevo.connector.jvi.spi;

import com.bralevo.connector.common.ErrorConstants;

import java.util.Date;
import java.util.Map;

import javax.resource.spi.ResourceAdapterInternalException;

public class ResourceUsageImpl implements ResourceUsage {
    /**
     * Holds milliseconds in timeout mode and a transaction count in NUMTX mode.
     */
    private long threshold = 0;

    private long clock = 0;

    private long numOfTx = 0;

    // Used to decide what utility will be used
    private boolean timeout = false;

    private boolean numtx = false;

    public ResourceUsageImpl(Map map) throws ResourceAdapterInternalException {

        String zapThreshold = (String) map.get("ZapThreshold");
        if (zapThreshold == null) {
            zapThreshold = "ZapTimeout=600";
        }

        // Upper-casing makes the mode prefix case-insensitive, so "zapTimeout=30" and
        // "ZAPTIMEOUT=30" behave the same.
        zapThreshold = zapThreshold.trim().toUpperCase();

        if (zapThreshold.startsWith("ZAPTIMEOUT")) {
            timeout = true;
        }

        else if (zapThreshold.startsWith("NUMTX")) {
            numtx = true;
        }

        else {
            throw new ResourceAdapterInternalException(ErrorConstants
                    .getErrorString(14003),
                    "14003");
        }

        try {
            // The number after the first "=" becomes the threshold. The default "ZAPTIMEOUT=600"
            // gives 600, and 600 * 1000 gives 600000 ms. Text with no "=" leaves the whole string
            // to parseLong, which fails and surfaces as code 14003.
            int index = zapThreshold.indexOf("=");
            String subStr = zapThreshold.substring(index + 1).trim();
            threshold = Long.parseLong(subStr);

            if (timeout) {
                threshold = threshold * 1000;
                clock = getCurrentTime();
            }
        } catch (Exception ex) {
            ResourceAdapterInternalException resEx = new ResourceAdapterInternalException(
                    ErrorConstants
                            .getErrorString(14003),
                    "14003");
            resEx.setLinkedException(ex);
            throw resEx;
        }
    }

    public boolean afterCommit() {
        // The lock is the class object, so every instance shares one lock. A true result restarts
        // the window: with NUMTX=3, three incrementTx calls make this return true and reset the
        // count to 0.
        synchronized (ResourceUsageImpl.class) {
            if (timeout) {
                if ((getCurrentTime() - clock) >= threshold) {
                    clock = getCurrentTime();
                    return true;
                }
            } else if (numtx) {
                if (numOfTx >= threshold) {
                    numOfTx = 0;
                    return true;
                }
            }
            return false;
        }
    }

    void incrementTx() {
        synchronized (ResourceUsageImpl.class) {
            // Counting is skipped in timeout mode, where only the clock decides.
            if (numtx) {
                numOfTx = numOfTx + 1;
            }
        }
    }

    private long getCurrentTime() {
        Date date = new Date();
        return date.getTime();
    }

}
