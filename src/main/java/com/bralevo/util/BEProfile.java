package com.bralevo.util;

import com.bralevo.fund.VException;

import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class is used to read and write the database profile file.  It is used
 * by new database creation functions.
 */
public class BEProfile {
    /**
     * Keys are profile parameter names; values are Strings, except "datavol", which holds a
     * Properties of volume name to "size  path".
     */
    private Hashtable profile;
    private String dbName;
    static final int BE_PROFILE_TYPE = 0;
    static final int EVJ_INTERNAL_ERROR = 9825;

    /**
     * Set of parameter names that need handling other than a plain key/value line; the value
     * "special" is only a non-null marker.
     */
    private static Hashtable paramLookup = new Hashtable();
    /**
     * Both "stat" and "datavol" may appear more than once in a profile, so they cannot map to a
     * single String value.
     */
    public static final String specialParameters[] = {"stat", "datavol"};
    static {
      for (int i = 0; i < specialParameters.length; i++) {
        paramLookup.put(specialParameters[i], "special");
      }
    }

    /**
     * Reads the profile of the named database.
     */
    BEProfile(String dbName) {
        this.dbName = dbName;
        profile = new Hashtable();

        // Reads the stored profile through the native layer; the empty table made just before is
        // always replaced by the converted result.
        String[] profileString = CUtilApi.readprofile(dbName, BE_PROFILE_TYPE);
        profile = DBUtility.stringArrayToHashtable(profileString);
        return;
    }

    /**
     * The SYSVOL volume size and location defines location for high-level
     * database system information and needs to be sized appropriately to the
     * size and type of the metadata stored.
     *
     * @param size of the volume (may be suffixed with m,M,k,K,g or G)
     * @param location of the sysvol volume.
     */
    public void setSysvolSizeAndLocation(String size, String location) {
        // Size and location are joined by two spaces; the getters split on the first space, so a
        // size must never contain a space.
        profile.put("sysvol", size + "  " + location);
        return;
    }

    /**
     * Returns size of the SYSVOL volume.
     */
    public String getSysvolSize() {
        // Throws NullPointerException if "sysvol" is absent; if there is no space in the value,
        // indexOf gives -1 and substring throws.
        String s = (String) profile.get("sysvol");
        // For "100M  /data", index is 4, so the size is "100M".
        int index = s.indexOf(' ');
        return s.substring(0, index);
    }

    /**
     * This returns location of the SYSVOL volume.
     */
    public String getSysvolLocation() {
        String s = (String) profile.get("sysvol");
        int index = s.indexOf(' ');
        // Skips the separator spaces, so "100M  /data" yields "/data".
        return s.substring(index+1).trim();
    }

    /**
     * This method sets the volume data for the permanent transaction log.
     * The volume must be sufficiently sized to hold the logged data between
     * checkpoint operations.  If the plogvol fills up then the database will
     * force a checkpoint and if there is an active transaction may consume all
     * space in the llogvol which will result in transaction rollback if
     * space cannot be found within the plog.
     *
     * @param size PLOGVOL size (may be suffixed with m,M,k,K,g or G)
     * @param location  PLOGVOL location
     */
    public void setPlogvolSizeAndLocation(String size, String location) {
        // Uses the same two-space "size  location" layout as sysvol, which the plogvol getters
        // depend on.
        profile.put("plogvol", size + "  " + location);
        return;
    }

    /**
     * Returns the size of the PLOGVOL.
     */
    public String getPlogvolSize() {
        String s = (String) profile.get("plogvol");
        int index = s.indexOf(' ');
        // Throws if "plogvol" is unset or holds no space.
        return s.substring(0, index);
    }

    /**
     * Returns the location of the PLOGVOL.
     */
    public String getPlogvolLocation() {
        String s = (String) profile.get("plogvol");
        int index = s.indexOf(' ');
        // Skips the separator spaces, as with sysvol.
        return s.substring(index+1).trim();
    }

    /**
     * This method sets the volume data for the temporary transaction log.
     * This volume should be sized to as the maximum size of space consumed by
     * the largest rolled back transaction.
     *
     * @param size LLOGVOL size (may be suffixed with m,M,k,K,g or G)
     * @param location LLOGVOL location
     */
    public void setLlogvolSizeAndLocation(String size, String location) {
        // Uses the same two-space "size  location" layout as sysvol.
        profile.put("llogvol", size + "  " + location);
        return;
    }

    /**
     * Returns the size of the LLOGVOL.
     */
    public String getLlogvolSize() {
        String s = (String) profile.get("llogvol");
        int index = s.indexOf(' ');
        // Throws if "llogvol" is unset or holds no space.
        return s.substring(0, index);
    }

    /**
     * Returns the location of the LLOGVOL.
     */
    public String getLlogvolLocation() {
        String s = (String) profile.get("llogvol");
        int index = s.indexOf(' ');
        // Skips the separator spaces, as with sysvol.
        return s.substring(index+1).trim();
    }

    /**
     * This method sets the extent size used by the new database.
     *
     * @param numberOfPages number of pages per extent
     */
    public void setExtentSize(int numberOfPages) {
        // Numbers are stored as decimal strings so every profile value can be written back as
        // text.
        profile.put("extent_size", "" + numberOfPages);
        return;
    }

    /**
     * Returns the extent size for the db instance.
     */
    public int getExtentSize() {
        try {
            // An unset key gives parseInt(null), which throws NumberFormatException and so becomes
            // the same internal error as a malformed value. The other int getters follow this
            // pattern.
            return Integer.parseInt((String) profile.get("extent_size"));
        } catch (NumberFormatException ne) {
            throw new VException(EVJ_INTERNAL_ERROR);
        }
    }

    /**
     * Use this method to specify the number of asynchronous buffer cleaner processes created at
     * at start-up to clean dirty pages and write them to disk.
     *
     * @param number of asynchronous buffer cleaner processes.
     */
    public void setAsyncBufferCleaner(int number) {
        profile.put("async_buffer_cleaner", "" + number);
        return;
    }

    /**
     * Returns the number of async buffer cleaner processes for the db instance.
     */
    public int getAsyncBufferCleaner() {
        try {
            return Integer.parseInt((String) profile.get("async_buffer_cleaner"));
        } catch (NumberFormatException ne) {
            throw new VException(EVJ_INTERNAL_ERROR);
        }

    }

    /**
     * Use this method to specify the number of asynchronous loggers created at
     * at start-up to write log entries to disk.
     *
     * @param number of asynchronous loggers.
     */
    public void setAsyncLogger(int number) {
        profile.put("async_logger", "" + number);
        return;
    }

    /**
     * Return the number of asynchronous loggers configured for this database.
     */
    public int getAsyncLogger() {
        try {
            return Integer.parseInt((String) profile.get("async_logger"));
        } catch (NumberFormatException ne) {
            throw new VException(EVJ_INTERNAL_ERROR);
        }
    }

    /**
     * Use this method to turn file locks for multi-processing on or off.
     */
    public void setLocking(boolean status) {
        String setting = "on";
        if (status == false) {
            setting = "off";
        }
        profile.put("locking", setting);
        return;
    }

    /**
     * Return true if locking is on, else it returns false.
     */
    public boolean getLocking() {
        String setting = (String) profile.get("locking");
        // Throws NullPointerException when "locking" is unset; any value other than "on", in any
        // case, reads as false.
        if (setting.equalsIgnoreCase("on")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Use this method to turn logging to a transaction log on or off.
     */
    public void setLogging(boolean status) {
        String setting = "on";
        if (status == false) {
            setting = "off";
        }
        profile.put("logging", setting);
        return;
    }

    /**
     * Returns true if logging is on for this database.
     */
    public boolean getLogging() {
        String setting = (String) profile.get("logging");
        if (setting.equalsIgnoreCase("on")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the high watermark of buffer pools. The number represents a percentage of the total number of allocated buffers.
     */
    public void setBFDirtyHighWaterMark(int number) {
        profile.put("bf_dirty_high_water_mark", "" + number);
        return;
    }

    /**
     * Gets the high watermark of buffer pools. The number represents a percentage of the total number of allocated buffers.
     */
    public int getBFDirtyHighWaterMark() {
        try {
            return Integer.parseInt((String) profile.get("bf_dirty_high_water_mark"));
        } catch (NumberFormatException ne) {
            throw new VException(EVJ_INTERNAL_ERROR);
        }
    }

    /**
     * Sets the low watermark of buffer pools. The number represents a percentage of the total number of allocated buffers
     */
    public void setBFDirtyLowWaterMark(int number) {
        profile.put("bf_dirty_low_water_mark", "" + number);
        return;
    }

    /**
     * Gets the low watermark of buffer pools. The number represents a percentage of the total number of allocated buffers.
     */
    public int getBFDirtyLowWaterMark() {
        try {
            return Integer.parseInt((String) profile.get("bf_dirty_low_water_mark"));
        } catch (NumberFormatException ne) {
            throw new VException(EVJ_INTERNAL_ERROR);
        }
    }

    /**
     * Sets the number of class descriptors allocated.
     */
    public void setNumberOfClasses(int number) {
        profile.put("class", "" + number);
        return;
    }

    /**
     * Gets the number of class descriptors allocated.
     */
    public int getNumberOfClasses() {
        try {
            return Integer.parseInt((String) profile.get("class"));
        } catch (NumberFormatException ne) {
            throw new VException(EVJ_INTERNAL_ERROR);
        }
    }

    /**
     * Sets the number of seconds to wait until re-querying the status of a transaction.
     */
    public void setDBTimeout(int delay) {
        profile.put("db_timeout", "" + delay);
        return;
    }

    /**
     * Gets the number of seconds to wait until re-querying the status of a transaction.
     */
    public int getDBTimeout() {
        try {
            return Integer.parseInt((String) profile.get("db_timeout"));
        } catch (NumberFormatException ne) {
            throw new VException(EVJ_INTERNAL_ERROR);
        }
    }

    /**
     * Sets the starting heap size.
     */
    public void setHeapSize(String size) {
        profile.put("heap_size", size);
        return;
    }

    /**
     * Returns the initial heap size of the database.
     */
    public String getHeapSize() {
        return (String) profile.get("heap_size");
    }

    /**
     * Sets the number of indexes created at runtime.
     */
    public void setIndex(int number) {
        profile.put("index", "" + number);
        return;
    }

    /**
     * Gets the number of indexes created at runtime.
     */
    public int getIndex() {
        try {
            return Integer.parseInt((String) profile.get("index"));
        } catch (NumberFormatException ne) {
            throw new VException(EVJ_INTERNAL_ERROR);
        }
    }

    /**
     * Sets the transient log buffer size.
     */
    public void setLlogBufSize(String size) {
        profile.put("llog_buf_size", size);
        return;
    }

    /**
     * Returns the transient log buffer size.
     */
    public String getLlogBufSize() {
        return (String) profile.get("llog_buf_size");
    }

    /**
     * Sets the maximum number of seconds that a process waits to acquire a lock before timing out.
     */
    public void setLockWaitTimeout(int number_of_seconds) {
        profile.put("lock_wait_timeout", "" + number_of_seconds);
        return;
    }

    /**
     * Gets the maximum number of seconds that a process waits to acquire a lock before timing out.
     */
    public int getLockWaitTimeout() {
        try {
            return Integer.parseInt((String) profile.get("lock_wait_timeout"));
        } catch (NumberFormatException ne) {
            throw new VException(EVJ_INTERNAL_ERROR);
        }
    }

    /**
     * Sets the maximum number of pages that one process is allowed to cache locally.
     */
    public void setMaxPageBuffs(int number_pages) {
        profile.put("max_page_buffs", "" + number_pages);
        return;
    }

    /**
     * Gets the maximum number of pages that one process is allowed to cache locally.
     */
    public int getMaxPageBuffs() {
        try {
            return Integer.parseInt((String) profile.get("max_page_buffs"));
        } catch (NumberFormatException ne) {
            throw new VException(EVJ_INTERNAL_ERROR);
        }
    }

    /**
     * Controls whether the database accesses internal latches which increase concurrency.
     */
    public void setMultiLatch(boolean status) {
        // Booleans are always stored as the literal strings "on" and "off".
        profile.put("multi_latch", status ? "on" : "off");
        return;
    }

    /**
     * Gets whether the database accesses internal latches which increase concurrency.
     */
    public boolean getMultiLatch() {
        String s = (String) profile.get("multi_latch");
        if (s.equalsIgnoreCase("on"))
            return true;
        else
            return false;
    }

    /**
     * Sets the size of persistent log buffers.
     */
    public void setPlogBufSize(String size) {
        profile.put("plog_buf_size", size);
        return;
    }

    /**
     * Gets the size of persistent log buffers.
     */
    public String getPlogBufSize() {
        return (String) profile.get("plog_buf_size");
    }

    /**
     * Sets the number of concurrent transactions that are supported.
     */
    public void setTransaction(int number) {
        profile.put("transaction", "" + number);
        return;
    }

    /**
     * Gets the number of concurrent transactions that are supported.
     */
    public int getTransaction() {
        try {
            return Integer.parseInt((String) profile.get("transaction"));
        } catch (NumberFormatException ne) {
            throw new VException(EVJ_INTERNAL_ERROR);
        }
    }

    /**
     * Sets the number of users allowed to connect to the database.
     */
    public void setUser(int number) {
        profile.put("user", "" + number);
        return;
    }

    /**
     * Gets the number of users allowed to connect to the database.
     */
    public int getUser() {
        try {
            return Integer.parseInt((String) profile.get("user"));
        } catch (NumberFormatException ne) {
            throw new VException(EVJ_INTERNAL_ERROR);
        }
    }

    /**
     * Sets the maximum number of user-defined volumes allowed.
     */
    public void setVolume(int number) {
        profile.put("volume", "" + number);
        return;
    }

    /**
     * Gets the maximum number of user-defined volumes allowed for this database.
     */
    public int getVolume() {
        try {
            return Integer.parseInt((String) profile.get("volume"));
        } catch (NumberFormatException ne) {
            throw new VException(EVJ_INTERNAL_ERROR);
        }
    }

    /**
     * Sets the name of an executable program that will be called to authenticate new users.
     */
    public void setUserAuthentication(String path) {
        profile.put("authentication_program", path);
        return;
    }

    /**
     * Gets the name of an executable program that will be called to authenticate new users.
     */
    public String getUserAuthentication() {
        return (String) profile.get("authentication_program");
    }

    /**
     * Sets the number of trace entries that can be written to one single trace file.
     */
    public void setTraceEntries(int number) {
        profile.put("trace_entries", "" + number);
        return;
    }

    /**
     * Gets the number of trace entries that can be written to one single trace file.
     */
    public int getTraceEntries() {
        try {
            return Integer.parseInt((String) profile.get("trace_entries"));
        } catch (NumberFormatException ne) {
            throw new VException(EVJ_INTERNAL_ERROR);
        }
    }

    /**
     * Sets the name of the trace file.
     */
    public void setTraceFile(String name) {
        profile.put("trace_file", name);
        return;
    }

    /**
     * Gets the name of the trace file.
     */
    public String getTraceFile() {
        return (String) profile.get("trace_file");
    }

    /**
     * Sets the name of the component associated with trace data.
     */
    public void setTraceComps(String options) {
        profile.put("trace_comps", options);
        return;
    }

    /**
     * Gets the name of the component associated with trace data.
     */
    public String getTraceComps() {
        return (String) profile.get("trace_comps");
    }

    /**
     * Sets the way that database handles commits.
     */
    public void setCommitFlush(boolean status) {
        profile.put("commit_flush", status ? "on" : "off");
        return;
    }

    /**
     * Gets the way that database handles commits.
     */
    public boolean getCommitFlush() {
        String s = (String) profile.get("commit_flush");
        if (s.equalsIgnoreCase("on"))
            return true;
        else
            return false;
    }

    /**
     * Use this method to add an extra datavol for this database instance.
     *
     * @param volume_name name of the volume.
     * @param size of the volume (may be suffixed with m,M,k,K,g or G)
     * @param path location of the volume.
     */
    public void addDatavol(String volume_name, String size, String path) {
        // The datavol entry is a Properties table rather than a String, so it collects several
        // named volumes under one key.
        Properties p = (Properties) profile.get("datavol");
        if (p == null) {
            p = new Properties();
        }
        // Adding a name that already exists replaces its earlier size and path.
        p.put(volume_name, size + "  " + path);
        // Re-putting is needed only for the first volume; later calls mutate the same Properties
        // object already in the table.
        profile.put("datavol",p);
    }

    /**
     * Returns the datavolumes as a series of key value pairs. The keys
     * are volume names and the values are the size followed by the path.
     */
    public Properties getDataVolumes() {
        // Returns the live table, so callers' changes alter this profile; it is null until a
        // datavol is added or read.
        Properties p = (Properties) profile.get("datavol");
        return p;
    }

    /**
     * This method is used to enable/disable the polling_optimize feature
     * of the database engine. If an event listener is polling for for events
     * by using a regular expression, the engine will optimize polling if
     * polling_optimize is "on".
     *
     * @param status true to enable polling_optimize
     */
    public void setPollingOptimize(boolean status) {
        profile.put("polling_optimize", status ? "on" : "off");
        return;

    }

    /**
     * This method is used to determine whether polling_optimize has been
     * enabled/disabled.
     *
     * @return true if polling_optimize is enabled.
     */
    public boolean getPollingOptimize() {

        String setting = (String) profile.get("polling_optimize");
        if (setting.equalsIgnoreCase("on")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This method is used to set the assertion level of the DB.
     * @param level assertion level
     */
    public void setAssertionLevel(int level) {

        profile.put("assertion_level", "" + level);
        return;
    }

    /**
     * This method is used to get the assertion level of the database.
     */
    public int getAssertionLevel() {
        try {
            return Integer.parseInt((String) profile.get("assertion_level"));
        } catch (NumberFormatException ne) {
            throw new VException(EVJ_INTERNAL_ERROR);
        }
    }

    /**
     * This method is used for setting the event message mode.
     * @param mode can be "persistent" or "transient".
     */
    public void setEventMessageMode(String mode) {

       profile.put("event_msg_mode", mode);
    }

    /**
     * Returns the event message mode for the database.
     */
    public String getEventMessageMode() {

        return (String) profile.get("event_msg_mode");
    }

    /**
     * This method is used for setting the event registration mode.
     * @param mode can be "persistent" or "transient".
     */
    public void setEventRegistrationMode(String mode) {
        profile.put("event_registration_mode", mode);
    }

    /**
     * Returns the event registration mode for the database.
     */
    public String getEventRegistrationMode() {
        return (String) profile.get("event_registration_mode");
    }

    /**
     * Sets the transient queue size for event messages for the database.
     */
    public void setEventMsgTransientQueueSize(int size) {
        profile.put("event_msg_transient_queue_size", "" + size);
    }

    /**
     * Returns the event message transient queue size for the database.
     */
    public int getEventMsgTransientQueueSize() {
        try {
            return Integer.parseInt((String) profile.get("event_msg_transient_queue_size"));
        } catch (NumberFormatException ne) {
            throw new VException(EVJ_INTERNAL_ERROR);
        }
    }

    /**
     * Sets the event daemon for this database.
     * @param daemonPath path to the event daemon executable.
     * @param daemonArguments arguments that are passed to the event daemon
     * executable
     */
    public void setEventDaemon(String daemonPath, String daemonArguments) {
        // Joined by a single space. A null argument string is appended as the text "null".
        profile.put("event_daemon", daemonPath + " " + daemonArguments);
    }

    /**
     * Returns the event daemon of this database.
     */
    public String getEventDaemon() {
        return (String) profile.get("event_daemon");
    }

    /**
     * Sets the  custom_be_plugins for this database.
     * 
     * @param plugin list of custom backend plugins 
     */
    public void setCustom_BE_Plugins(String plugin) {
        profile.put("custom_be_plugins", plugin);
    }
    
    /**
     * Appends the new plugin to list of custom_be_plugins for this database.
     * 
     * @param plugin custom backend plugin to add
     */
    public void addToCustom_BE_Plugins(String plugin) {
        // Plugins are kept as one comma-separated string; an exact-match token is never added
        // twice.
        boolean addCustomPlugins = true;
        String existingPlugins = (String) profile.get("custom_be_plugins");
        String newPlugins;
        if (existingPlugins != null) {

            StringTokenizer st = new StringTokenizer(existingPlugins, ",");
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                // Comparison is exact and case-sensitive; "a" is a new plugin when "A" is already
                // listed.
                if (token.equals(plugin)) {
                    addCustomPlugins = false;
                    break;
                }
            }
            
            if (addCustomPlugins) { 
                // Example: existing "p1,p2" plus "p3" gives "p1,p2,p3".
                newPlugins = existingPlugins.concat("," + plugin);
                profile.put("custom_be_plugins", newPlugins);
            }
        } else {
            profile.put("custom_be_plugins", plugin);
        }
        
    }
    /**
     * Returns the custom_be_plugins for this database.
     */
    public String getCustom_BE_Plugins() {
        return (String) profile.get("custom_be_plugins");
    }

    /**
     * True only for names listed in specialParameters.
     */
    static boolean is_SpecialParameter(String param_name) {
      if (paramLookup.get(param_name) != null) {
        return true;
      }
      return false;
    }

    public String getDatabaseName() {
      return dbName;
    }

    /**
     * Writes any key without validation; a String put under "datavol" makes getDataVolumes and
     * addDatavol fail with ClassCastException.
     */
    public void setProperty(String key, String value) {
      profile.put(key, value);
    }

    public String getProperty(String key) {
      // The cast fails for "datavol", which holds a Properties table.
      return (String) profile.get(key);
    }

    String[] asStringArray() {
      // Produces the text form that is handed back to the native profile writer.
      return DBUtility.hashtableToStringArray(profile);
    }

    /**
     * Returns the amount of space by which the heap will be incremented if
     * the heap is full.
     */
    public String getHeapSizeIncrement() {
      return (String) profile.get("heap_size_increment");
    }

    /**
     * Sets the amount of space by which the heap will be incremented if
     * the heap is full.
     */
    public void setHeapSizeIncrement(String increment) {
      profile.put("heap_size_increment", increment);
    }

    /**
         * Returns the beginning port number for obe daemon.
         */
    public int getObePortBeginNumber() {
        try {
            return Integer.parseInt((String) profile.get("obe_port_begin"));
        } catch (NumberFormatException ne) {
            throw new VException(EVJ_INTERNAL_ERROR);
        }
    }
    /**
     * Sets the beginning port number for obe daemon.
     */
    public void setObePortBeginNumber(int startPortNumber) {
        profile.put("obe_port_begin", "" + startPortNumber);
    }
    /**
     * Returns the ending port number for obe daemon.
     */
    public int getObePortEndNumber() {
        try {
            return Integer.parseInt((String) profile.get("obe_port_end"));
        } catch (NumberFormatException ne) {
            throw new VException(EVJ_INTERNAL_ERROR);
        }
    }
    /**
     * Sets the ending port number for obe daemon.
     */
    public void setObePortEndNumber(int endPortNumber) {
        profile.put("obe_port_end", "" + endPortNumber);
    }

    /**
     * Sets the dba logging level.
     */
    public void setDBALoggingLevel(int level) {
        profile.put("bralevo_be_dbalogginglevel", "" + level);
        return;
    }

    /**
     * Gets the dba logging level.
     */
    public int getDBALoggingLevel() {
        try {
            return Integer.parseInt((String) profile.get("bralevo_be_dbalogginglevel"));
        } catch (NumberFormatException ne) {
            throw new VException(EVJ_INTERNAL_ERROR);
        }
    }

    /**
     * Sets the syslog logging level.
     */
    public void setSyslogLoggingLevel(int level) {
        profile.put("be_syslog_level", "" + level);
        return;
    }

    /**
     * Gets the syslog logging level.
     */
    public int getSyslogLoggingLevel() {
        try {
            return Integer.parseInt((String) profile.get("be_syslog_level"));
        } catch (NumberFormatException ne) {
            throw new VException(EVJ_INTERNAL_ERROR);
        }
    }

    /**
     * Sets the <code>treat_vstr_of_1b_as_string_in_query</code> option.
     */
    public void setTreatVstr1bAsString(boolean flag) {
        String setting = "on";
        if (flag == false) {
            setting = "off";
        }
        profile.put("treat_vstr_of_1b_as_string_in_query", setting);
        return;
    }

    /**
     * Gets the <code>treat_vstr_of_1b_as_string_in_query</code> option.
     */
    public boolean getTreatVstr1bAsString() {
        String setting = (String) profile.get("treat_vstr_of_1b_as_string_in_query");
        if (setting.equalsIgnoreCase("on")) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Sets the <code>commit_delete</code> option.
     */
    public void setCommitDelete(boolean flag) {
        String setting = "on";
        if(false == flag) {
            setting = "off";
        }
        profile.put("commit_delete", setting);
    }
    
    /**
     * Gets the <code>commit_delete</code> option.
     */
    public boolean getCommitDelete() {
        // Unlike the other boolean getters, a missing "commit_delete" reads as false instead of
        // throwing.
        boolean value = false;
        String setting = (String) profile.get("commit_delete");
        if (null == setting) {
            return value;
        }
        if (setting.equalsIgnoreCase("on")) {
            value = true;
        }
        return value;
    }

    /**
     * Gets the Spinlock Count
     */
    public int getSpinCount() {
        try {
            return Integer.parseInt((String) profile.get("spin_count"));
        } catch (NumberFormatException ne) {
            throw new VException(EVJ_INTERNAL_ERROR);
        }
    }
    /**
     * Sets the Spinlock Count
     */
    public void setSpinCount(int number) {
        profile.put("spin_count", "" + number);
    }

    /**
     * Gets the ID lock Batch size
     */
    public int getLockBatchSize() {
        try {
            return Integer.parseInt((String) profile.get("lock_batch_size"));
        } catch (NumberFormatException ne) {
            throw new VException(EVJ_INTERNAL_ERROR);
        }
    }
    /**
     * Sets the ID lock Batch size
     */
    public void setLockBatchSize(int number) {
        profile.put("lock_batch_size", "" + number);
    }

    /**
     * Returns the initial arena size of the database.
     */
    public String getHeapArenaSize() {
        return (String) profile.get("heap_arena_size");
    }

    /**
     * Sets the initial arena size of the database.
     */
    public void setHeapArenaSize(String size) {
        profile.put("heap_arena_size", size);
    }

    /**
     * Returns the amount of space by which an arena will be incremented.
     */
    public String getHeapArenaSizeIncrement() {
        return (String) profile.get("heap_arena_size_increment");
    }

    /**
     * Sets the amount of space by which an arena will be incremented.
     */
    public void setHeapArenaSizeIncrement(String size) {
        profile.put("heap_arena_size_increment", size);
    }

    /**
     * Returns the maximum number of arenas to use.
     */
    public int getHeapMaxArenas() {
        try {
            return Integer.parseInt((String) profile.get("heap_max_arenas"));
        } catch (NumberFormatException ne) {
            throw new VException(EVJ_INTERNAL_ERROR);
        }
    }

    /**
     * Set the maximum number of arenas to use.
     */
    public void setHeapMaxArenas(int max) {
        profile.put("heap_max_arenas", "" + max);
    }

    /**
     * Returns the threshold at which arena management is perfomed.
     */
    public String getHeapArenaTrimThreshold() {
        return (String) profile.get("heap_arena_trim_threshold");
    }

    /**
     * Set the threshold at which arena management is performed.
     */
    public void setHeapArenaTrimThreshold(String size) {
        profile.put("heap_arena_trim_threshold", size);
    }

    /**
     * Returns whether this database is using segment merging.
     */
    public boolean getHeapArenaSegmentMerging() {
        String s = (String) profile.get("heap_arena_segment_merging");
        // Throws NullPointerException when the key is unset.
        if (s.equalsIgnoreCase("on"))
            return true;
        else
            return false;
    }

    /**
     * Sets whether this database is using segment merging.
     */
    public void setHeapArenaSegmentMerging(boolean status) {
        profile.put("heap_arena_segment_merging", status ? "on" : "off");
    }

    /**
     * Sets the number of trace entries that is written to the blackbox.
     */
    public void setBlackBoxTraceEntries(int entries) {
        profile.put("blackbox_trace_entries", "" + entries);
    }

    /**
     * Returns the number of trace entries that is written to the blackbox.
     */
    public int getBlackBoxTraceEntries() {
        try {
            return Integer.parseInt((String) profile.get("blackbox_trace_entries"));
        } catch (NumberFormatException ne) {
            throw new VException(EVJ_INTERNAL_ERROR);
        }
    }

    /**
     * Sets the components that will be traced to the blackbox.
     */
    public void setBlackBoxTraceComponents(String size) {
        profile.put("blackbox_trace_comps", size);
    }

    /**
     * Returns the components that will be traced to the blackbox.
     */
    public String getBlackBoxTraceComponents() {
        return (String) profile.get("blackbox_trace_comps");
    }

}
