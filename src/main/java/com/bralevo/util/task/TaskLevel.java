package com.bralevo.util.task;

/**
 * TaskLevel provides the level for a particular task.
 *
 */
public class TaskLevel {

    /**
     * The constructor is private, so only the three constants exist and == comparison is reliable.
     */
    private final String name;

    private TaskLevel(String name) {
        this.name = name;
    }

    public String toString() {
        return this.name;
    }

    /**
     * GROUPTASK represents a group task
     */
    public static final TaskLevel GROUPTASK = new TaskLevel("GROUP_TASK");
    /**
     * ATOMICTASK represents a atomic task
     */
    public static final TaskLevel ATOMICTASK = new TaskLevel("ATOMIC_TASK");
    /**
     * SUBTASK represents a sub task
     */
    public static final TaskLevel SUBTASK = new TaskLevel("SUB_TASK");
}
