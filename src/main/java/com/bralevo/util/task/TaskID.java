/*
 * Wraps a task id as a long and prints it as three dotted fields.
 */
package com.bralevo.util.task;

/**
 * TaskID provides an identifier for a Task.
 *
 */
public class TaskID {
    long taskidAsLong = 0;

    public TaskID(long id) {
        taskidAsLong = id;
    }

    public long getTaskID() {
        return taskidAsLong;
    }

    public String toString() {
        // Bits 63-48, 47-32 and 31-0 print as unsigned numbers, so ((1L<<48)|(2L<<32)|3) prints
        // 1.2.3.
        long dbid = (taskidAsLong>>48)&0xffff;
        long id1 = (taskidAsLong>>32)&0xffff;
        long id2 = taskidAsLong&0xffffffffL;
        return dbid + "." + id1 + "." + id2;
    }
}
