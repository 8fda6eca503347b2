package com.bralevo.util.task;

/**
 * TaskType provides the types for a particular task.
 *
 */
public class TaskType {
    /**
     * The constructor is private, so only these five constants exist; Tasks maps them to native
     * codes with ==, and any other value, including null, means all types.
     */
    private final String name;

    private TaskType(String name) {
        this.name = name;
    }

    public String toString() {
        return this.name;
    }

    /**
     * COMPACT_CLASS represents a compact class task
     */
    public static final TaskType
            COMPACT_CLASS = new TaskType("COMPACT_CLASS");
    /**
     * COMPACT_SYSTABLE represents a compact system table task
     */
    public static final TaskType
            COMPACT_SYSTABLE = new TaskType("COMPACT_SYSTABLE");
    /**
     * ANALYZE_CLASS represents an analyze class task
     */
    public static final TaskType
            ANALYZE_CLASS = new TaskType("ANALYZE_CLASS");
    /**
     * ANALYZE_SYSTABLE represents an analyze system table task
     */
    public static final TaskType
            ANALYZE_SYSTABLE = new TaskType("ANALYZE_SYSTABLE");
    /**
     * COPY_DATABASE represents a copy database task
     */
    public static final TaskType
            COPY_DATABASE = new TaskType("COPY_DATABASE");
}
