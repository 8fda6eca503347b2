package com.bralevo.util.task;

/**
 * TaskState provides the states for a particular task.
 *
 */
public class TaskState {
    /**
     * The constructor is private, so only these constants exist; getTasks compares states with ==.
     */
    private final String name;

    private TaskState(String name) {
        this.name = name;
    }

    public String toString() {
        return this.name;
    }

    /**
     * NEW represents a new task
     */
    public static final TaskState NEW = new TaskState("NEW");
    /**
     * RUNNING represents a running task
     */
    public static final TaskState RUNNING = new TaskState("RUNNING");
    /**
     * PAUSED represents a paused task
     */
    public static final TaskState PAUSED = new TaskState("PAUSED");
    /**
     * COMPLETED represents a completed task
     */
    public static final TaskState COMPLETED = new TaskState("COMPLETED");
    /**
     * SCHEDULED represents a scheduled task
     */
    public static final TaskState SCHEDULED = new TaskState("SCHEDULED");
    /**
     * FAILED represents a failed task
     */
    public static final TaskState FAILED = new TaskState("FAILED");
}
