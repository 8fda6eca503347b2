package com.bralevo.fund;

/**
 * Mutable set of query flags whose setters return this. The shared defaultOptions() instance is
 * read-only, and every setter on it throws UnsupportedOperationException.
 */
public class QueryExecutionOptions {

    private static final long O_QRY_DEFAULT = 0x00000000L;
    private static final long O_QRY_FETCH_OBJS = 0x80000000L;
    private static final long O_QRY_PIN_OBJS = 0x40000000L;
    private static final long O_QRY_FLUSH_NONE = 0x20000000L;
    private static final long O_QRY_FLUSH_ALL = 0x10000000L;

    private boolean fetchObjects;
    private boolean pinObjects;
    private boolean flushNone;
    private boolean flushAll;

    /**
     * Create an instance of QueryExecutionOptions with default behaviour.
     * A Default Query Execution will
     * NOT fetch object data into the client's data domain
     * NOT pin objects to the client's data domain
     * NOT flush data
     */
    public QueryExecutionOptions() {
    }

    /**
     * Field initializers run before the constructor body, so readOnly = true here is not
     * overwritten by the false default.
     */
    private QueryExecutionOptions(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Each set flag ORs in its bit, and nothing set gives 0. For example, pin plus flush-none
     * gives 0x40000000 | 0x20000000 = 0x60000000.
     */
    public long getOptions() {
        long options = O_QRY_DEFAULT;
        if (fetchObjects) {
            options |= O_QRY_FETCH_OBJS;
        }
        if (pinObjects) {
            options |= O_QRY_PIN_OBJS;
        }
        if (flushNone) {
            options |= O_QRY_FLUSH_NONE;
        }
        if (flushAll) {
            options |= O_QRY_FLUSH_ALL;
        }
        return options;
    }

    /**
     * Singleton accessor method for defaultOptions.
     * This instance is read only.
     *
     * @return the default instance
     */
    public static QueryExecutionOptions defaultOptions() {
        return defaultOptionsInstance;
    }

    public String toString() {
        final StringBuffer buf = new StringBuffer("QueryExecutionOptions :");
        // Lists each set flag, or "default" when none is set; pin plus flush-all prints
        // "QueryExecutionOptions : flush-all pin-objects".
        if (isFetchObjects() || isFlushAll() || isFlushNone() || isPinObjects()) {
            if (isFetchObjects()) {
                buf.append(" fetch-objects");
            }
            if (isFlushAll()) {
                buf.append(" flush-all");
            }
            if (isFlushNone()) {
                buf.append(" flush-none");
            }
            if (isPinObjects()) {
                buf.append(" pin-objects");
            }
        } else {
            buf.append(" default");
        }
        return buf.toString();
    }

    /**
     * Return the value of the fetch objects property.
     *
     * @return status #fetchOjects.
     */
    public boolean isFetchObjects() {
        return fetchObjects;
    }

    /**
     * Set the value of the fetch objects property.
     *
     * @param fetchObjects
     */
    public QueryExecutionOptions setFetchObjects(boolean fetchObjects) {
        if (readOnly) {
            throw new UnsupportedOperationException("Default Instance is read-only");
        }
        this.fetchObjects = fetchObjects;
        return this;
    }

    /**
     * Return the value of the flush objects property.
     *
     * @return status #flushAll.
     */
    public boolean isFlushAll() {
        return flushAll;
    }

    /**
     * Set the value of the flush objects property.
     * <p/>
     * #flushNone and #flushAll cannot both be true.
     * Setting flushAll true sets #flushNone false (as a side effect)
     *
     * @param flushAll
     * @return this for chaining.
     */
    public QueryExecutionOptions setFlushAll(boolean flushAll) {
        if (readOnly) {
            throw new UnsupportedOperationException("Default Instance is read-only");
        }
        // Turning one flush flag on clears the other; turning it off leaves the other unchanged.
        this.flushAll = flushAll;
        if (this.flushAll) {
            this.flushNone = false;
        }
        return this;
    }

    /**
     * Return the value of the flush objects property.
     *
     * @return status #flushNone.
     */

    public boolean isFlushNone() {
        return flushNone;
    }

    /**
     * Set the value of the flush objects property.
     * <p/>
     * #flushNone and #flushAll cannot both be true.
     * Setting flushnone true sets #flushAll false (as a side effect)
     *
     * @param flushNone
     * @return this for chaining.
     */
    public QueryExecutionOptions setFlushNone(boolean flushNone) {
        if (readOnly) {
            throw new UnsupportedOperationException("Default Instance is read-only");
        }
        this.flushNone = flushNone;
        if (this.flushNone) {
            this.flushAll = false;
        }
        return this;
    }

    /**
     * Return the value of the pin objects property.
     *
     * @return statud of #pinObjects
     */
    public boolean isPinObjects() {
        return pinObjects;
    }

    /**
     * Set the value of the pin objects property.
     *
     * @param pinObjects
     * @return this for chaining.
     */
    public QueryExecutionOptions setPinObjects(boolean pinObjects) {
        if (readOnly) {
            throw new UnsupportedOperationException("Default Instance is read-only");
        }
        this.pinObjects = pinObjects;
        return this;
    }

    private boolean readOnly = false;
    /**
     * Created once at class load and shared by every caller of defaultOptions().
     */
    private static QueryExecutionOptions defaultOptionsInstance = new QueryExecutionOptions(true);
}
