/*
 * Holds one snapshot of a task: ids, type, state, level, user, progress, error code, parameters
 * and times. The first constructor stores ready-made objects as given. The second decodes raw
 * values into the shared TaskType, TaskState and TaskLevel constants, a list of Long subtask ids,
 * a parameter map rebuilt from string pairs, and Dates built from second counts. Tasks.getTasks
 * reads subTaskIDs directly and casts each element to Long, so that list must hold Longs.
 */
package com.bralevo.util.task;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TaskInfo provides information on a particular task.
 *
 */
public class TaskInfo {

    String taskName = null;
    long taskID;
    TaskType taskType;
    TaskState taskState = null;
    TaskLevel taskLevel = null;
    String taskUser = null;
    long parentTaskID;
    List subTaskIDs;
    double taskProgress;
    int taskError;
    Map taskParameters;
    Date startTime;
    Date endTime;

    TaskInfo(String taskName,
             long taskID,
             TaskType taskType,
             TaskState taskState,
             TaskLevel taskLevel,
             String taskUser,
             long parentTaskID,
             List subTaskIDs,
             double taskProgress,
             int taskError,
             Map taskParameters,
             Date startTime,
             Date endTime) {
        // Every argument is stored as given, with no copy or check; a null taskParameters makes
        // getTaskName and toString throw NullPointerException.
        this.taskName = taskName;
        this.taskID = taskID;
        this.taskType = taskType;
        this.taskState = taskState;
        this.taskLevel = taskLevel;
        this.taskUser = taskUser;
        this.parentTaskID = parentTaskID;
        this.subTaskIDs = subTaskIDs;
        this.taskProgress = taskProgress;
        this.taskError = taskError;
        this.taskParameters = taskParameters;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    TaskInfo(String tName,
             long tID,
             int tType,
             int tState,
             int tLevel,
             String tUser,
             long pTaskID,
             long[] sTaskIDs,
             double tProgress,
             int tErr,
             Object[] tSpecificInfo,
             int sTime,
             int eTime) {
        taskName = tName;
        taskID = tID;

        // Codes 1 to 5 select a TaskType; any other code, such as 0, leaves taskType null.
        if (tType == 1)
            taskType = TaskType.COMPACT_CLASS;
        else if (tType == 2)
            taskType = TaskType.COMPACT_SYSTABLE;
        else if (tType == 3) {
            taskType = TaskType.ANALYZE_CLASS;
        } else if (tType == 4) {
            taskType = TaskType.ANALYZE_SYSTABLE;
        } else if (tType == 5) {
            taskType = TaskType.COPY_DATABASE;
        }

        // State codes are single bits (1, 2, 4, 8, 16); a value matching none of them, such as 3
        // or 0, leaves taskState null.
        if (tState == 1)
            taskState = TaskState.NEW;
        else if (tState == 2)
            taskState = TaskState.SCHEDULED;
        else if (tState == 4)
            taskState = TaskState.RUNNING;
        else if (tState == 8)
            taskState = TaskState.COMPLETED;
        else if (tState == 16)
            taskState = TaskState.PAUSED;

        if (tLevel == 1)
            taskLevel = TaskLevel.GROUPTASK;
        else if (tLevel == 2)
            taskLevel = TaskLevel.ATOMICTASK;
        else if (tLevel == 3)
            taskLevel = TaskLevel.SUBTASK;

        taskUser = tUser;
        parentTaskID = pTaskID;

        // sTaskIDs must be non-null, and each id is boxed so that the list holds the Long values
        // Tasks.getTasks casts to.
        subTaskIDs = new ArrayList();
        for (int i=0; i < sTaskIDs.length; i++) {
            subTaskIDs.add(new Long(sTaskIDs[i]));
        }
        taskProgress = tProgress;
        taskError = tErr;
        // tSpecificInfo must be a String[] or null, where null yields an empty map; any other
        // array type throws ClassCastException.
        taskParameters = StringArrayToHashMap((String[])tSpecificInfo);
        // Times arrive as whole seconds, and widening to long before multiplying avoids int
        // overflow: 2,000,000,000 times 1000 exceeds the int range, but as a long it gives
        // 2,000,000,000,000 ms.
        startTime = new Date((long)sTime * 1000);
        endTime = new Date((long)eTime * 1000);
    }

    public String getTaskName() {
        // A "taskname" entry in the parameter map takes precedence over the taskName field, so
        // replacing the map through setTaskSpecificInfo can change the name returned.
        String str = (String)taskParameters.get(Tasks.TASKNAME);
        if (str == null)
            return taskName;
        return str;
    }

    public long getTaskID() {
        return taskID;
    }

    public TaskType getTaskType() {
        return taskType;
    }

    public TaskState getTaskState() {
        return taskState;
    }

    public TaskLevel getTaskLevel() {
        return taskLevel;
    }

    public long getParentTaskID() {
        return parentTaskID;
    }

    public List getSubTaskIDs() {
        return subTaskIDs;
    }

    public double getTaskProgress() {
        return taskProgress;
    }

    public int getTaskError() {
        return taskError;
    }

    public Map getTaskSpecificInfo() {
        return taskParameters;
    }

    public void setTaskSpecificInfo(Map taskSpecificInfo) {
        this.taskParameters = taskSpecificInfo;
    }

    public String getTaskUser() {
        return taskUser;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * Returns a printable version of this TaskInfo object
     */
    public String toString() {
        // Builds one "Label : value" line per property through the getters, so Name shows the
        // parameter-map override.
        return "ID : " + getTaskID() + "\n" +
        "Name : " + getTaskName() + "\n" +
        "Type : " + getTaskType() + "\n" +
        "Level : " + getTaskLevel() + "\n" +
        "State : " + getTaskState() + "\n" +
        "ParentID : " + getParentTaskID() + "\n" +
        "SubTaskIds : " + getSubTaskIDs() + "\n" +
        "Progress : " + getTaskProgress() + "\n" +
        "Error : " + getTaskError() + "\n" +
        "Specific information : " + getTaskSpecificInfo() + "\n" +
        "Started at : " + getStartTime() + "\n" +
        "Ended at : " + getEndTime();
    }
    /**
     * Converts a String array of key/value pairs to a Hash map
     */
    HashMap StringArrayToHashMap(String[] str) {
        // The array is read as alternating keys and values, so its length must be even or
        // str[index+1] throws. Every "class" pair is appended to one list stored under "classes",
        // and a later duplicate key replaces an earlier one. For
        // {"class","A","mode","x","class","B"} the result is {classes=[A, B], mode=x}, and a null
        // or empty array gives an empty map.
        HashMap map = new HashMap();
        List classnames = new ArrayList();
        String key = "classes";

        int length = 0;
        if (str!= null)
            length = str.length;

        if (length > 0 ) {
            for (int index = 0; index < length; index = index + 2) {
                if (((String)str[index]).equals("class")) {
                    classnames.add((String)str[index+1]);
                    map.put(key, classnames);
                } else {
                    map.put((String)str[index], (String)str[index+1]);
                }
            }
        }
        return map;
    }
}
