package com.bralevo.util.task;

import com.bralevo.fund.FundSession;
import com.bralevo.fund.VException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Tasks provides the main interface to manipulate Tasks on a particular Database. All the operations
 * to alter tasks are completed by invoking the appropriate methods of this class.
 *
 */
public class Tasks {

    static final String TASKNAME = "taskname";

    static {
        String vnl = System.getProperty("bralevo.native.library", "2p");
        if (vnl.equalsIgnoreCase("1p")) {
            System.loadLibrary("jvi80");
        } else {
            System.loadLibrary("jvi80fe");
        }
        initBralevo();
    }

    static native void initBralevo();

    /**
     * Calls the JNI function of actual API
     */
    static native long[] adminTask(String dbName, String taskName, int tType, int action, long[] taskID, String[] parameters);

    /**
     * Calls the JNI function of actual API
     */
    static native TaskInfo[] taskInfo(String dbName, long[] taskID);

    /**
     * Action bits for the native call. The query-state bits are ORed onto TASK_ACTION_QUERY.
     * PAUSED's 0x0120 also contains the SCHEDULED bit 0x0100.
     */
    static int TASK_ACTION_BEGIN  = 0x0001;
    static int TASK_ACTION_RESUME = 0x0002;
    static int TASK_ACTION_PAUSE  = 0x0004;
    static int TASK_ACTION_STOP   = 0x0008;
    static int TASK_ACTION_QUERY_SUBTASK = 0x0010;
    static int TASK_ACTION_QUERY = 0x0020;
    static int TASK_ACTION_QUERY_SCHEDULED_TASK = 0x0100;
    static int TASK_ACTION_QUERY_RUNNING_TASK = 0x0040;
    static int TASK_ACTION_QUERY_COMPLETED_TASK = 0x0080;
    static int TASK_ACTION_QUERY_PAUSED_TASK = 0x0120;

    /**
     * Type codes must match those decoded by the TaskInfo constructor; 0 asks for all types.
     */
    static int TASK_TYPE_ALL = 0;
    static int TASK_TYPE_COMPACT_CLASS = 1;
    static int TASK_TYPE_COMPACT_SYSTABLES = 2;
    static int TASK_TYPE_ANALYZE_CLASS = 3;
    static int TASK_TYPE_ANALYZE_SYSTABLES = 4;
    static int TASK_TYPE_COPY_DATABASE = 5;

    /**
     * Creates a task of the specified type. The names of the classes to be operated on by the Task,
     * if any, can be supplied in the taskParameters. The names of the classes in the taskParameters should
     * be provided with the key "classes". The value should be a string array of class names.
     */
    public static TaskInfo createTask(String dbName, String taskName, TaskType taskType, Map taskParameters, Properties conn_properties) {
        long[] taskids = null;
        TaskInfo[] tasks;
        // Writes the name into the caller's map, so taskParameters must be non-null and modifiable
        // and keeps the added entry. A "classes" value must be an Object[] of Strings for
        // hashMapToStringArray to expand it.
        taskParameters.put(TASKNAME, taskName);
        String[] userParameters = hashMapToStringArray(taskParameters);

        taskids = adminTask(dbName, taskName, TASK_ACTION_BEGIN, taskType, (long[])null, userParameters, conn_properties);

        tasks = getTaskInfo(dbName, taskids, conn_properties);

        // Returns null unless exactly one task comes back.
        if (tasks!= null && tasks.length == 1)
            return tasks[0];

        return null;
    }

    /**
     * Returns the information on all tasks of the specified type and state(s). Subtasks are not returned.
     */
    public static TaskInfo[] getTasks(String dbName, TaskType taskType, TaskState[] taskState, HashMap taskParameters, Properties conn_properties) {
        return getTasks(dbName, (long[])null, taskType, taskState, taskParameters, false, false, conn_properties);
    }

    /**
     * Returns the information on all tasks of the specified type and state(s). This method also returns
     * all the subtasks if alsoReturnSubtasks is set to true. If alsoReturnSubtasks is set to false,
     * the subtasks are not returned.
     */
    public static TaskInfo[] getTasks(String dbName, TaskType taskType, TaskState[] taskState, HashMap taskParameters, boolean alsoReturnSubtasks, Properties conn_properties) {
        return getTasks(dbName, (long[])null, taskType, taskState, taskParameters, alsoReturnSubtasks, false, conn_properties);
    }

    /**
     * Returns task information for the tasks specified by the taskInfos parameter, without their parent tasks.
     */
    public static TaskInfo[] getSubTasks(String dbName, TaskInfo[] taskInfos, TaskType taskType, TaskState[] taskStates, HashMap taskParameters, Properties conn_properties) {
        return getTasks(dbName, taskInfoArraytoTaskIDArray(taskInfos), taskType, taskStates, taskParameters, true, true, conn_properties);
    }

    private static TaskInfo[] getTasks(String dbName, TaskInfo[] taskInfos, TaskType taskType, TaskState[] taskStates, HashMap taskParameters, boolean alsoReturnSubtasks, Properties conn_properties) {
        return getTasks(dbName, taskInfoArraytoTaskIDArray(taskInfos), taskType, taskStates, taskParameters, alsoReturnSubtasks, false, conn_properties);
    }

    private static TaskInfo[] getTasks(String dbName, long[] taskIds, TaskType taskType, TaskState[] taskStates, HashMap taskParameters, boolean alsoReturnSubtasks, boolean noParentTasks, Properties conn_properties) {
        TaskInfo[] tasks;
        String[] userParameters = hashMapToStringArray(taskParameters);
        // Ids are looked up only when none are given; given ids are fetched directly, ignoring
        // type, state and parameters.
        if (taskIds == null || taskIds.length == 0) {
            int queryoption = Tasks.TASK_ACTION_QUERY;

            if (taskStates != null && taskStates.length > 0) {
                for(int i=0; i<taskStates.length; i++) {
                    if (taskStates[i] == TaskState.SCHEDULED)
                        queryoption |= TASK_ACTION_QUERY_SCHEDULED_TASK;
                    if (taskStates[i] == TaskState.RUNNING)
                        queryoption |= TASK_ACTION_QUERY_RUNNING_TASK;
                    if (taskStates[i] == TaskState.COMPLETED)
                        queryoption |= TASK_ACTION_QUERY_COMPLETED_TASK;
                    if (taskStates[i] == TaskState.PAUSED)
                        queryoption |= TASK_ACTION_QUERY_PAUSED_TASK;
                }
            }

            taskIds = adminTask(dbName, null, queryoption, taskType, taskIds, userParameters, conn_properties);
        }

        tasks = getTaskInfo(dbName, taskIds, conn_properties);
        // Subtasks are fetched one level deep through a recursive call with alsoReturnSubtasks
        // false. With noParentTasks the parents themselves are left out.
        if (alsoReturnSubtasks == true) {
            List subTaskInfos = new ArrayList();

            if (!noParentTasks) {
                subTaskInfos.addAll(Arrays.asList(tasks));
            }

            for (int i=0; i<tasks.length; i++) {
                // tasks must not be null here or this throws.
                long[] subTaskIds = new long[tasks[i].subTaskIDs.size()];
                for (int j=0; j<subTaskIds.length; j++) {
                    subTaskIds[j] = ((Long)tasks[i].subTaskIDs.get(j)).longValue();
                }

                // A task without subtasks has none to add (no ids would query all tasks).
                if (subTaskIds.length == 0)
                    continue;
                TaskInfo[] tempTaskInfos = getTasks(dbName, subTaskIds, taskType, taskStates, taskParameters, false, true, conn_properties);
                subTaskInfos.addAll(Arrays.asList(tempTaskInfos));
            }
            return (TaskInfo[]) subTaskInfos.toArray(new TaskInfo[subTaskInfos.size()]);
        } else {
            return tasks;
        }
    }

    /**
     * Resumes one or more paused Tasks
     */
    public static void resumeTasks(String dbName, TaskInfo[] taskInfos, Properties conn_properties) {
        TaskType taskType = null;
        String[] parameters = null;
        adminTask(dbName, null, TASK_ACTION_RESUME, taskType, taskInfos, parameters, conn_properties);
    }

    /**
     * Stops one or more inprogress Tasks
     */
    public static void stopTasks(String dbName, TaskInfo[] taskInfos, Properties conn_properties) {
        TaskType taskType = null;
        String[] parameters = null;
        adminTask(dbName, null, TASK_ACTION_STOP, taskType, taskInfos, parameters, conn_properties);
    }

    /**
     * Pauses one or more inprogress Tasks
     */
    public static void pauseTasks(String dbName, TaskInfo[] taskInfos, Properties conn_properties) {
        TaskType taskType = null;
        String[] parameters = null;
        adminTask(dbName, null, TASK_ACTION_PAUSE, taskType, taskInfos, parameters, conn_properties);
    }

    /**
     * Utility method used to call the TaskInfo array specific method
     */
    private static long[] adminTask(String dbName, String taskName, int action, TaskType taskType, TaskInfo[] taskInfos, String[] parameters, Properties conn_properties) {
        return adminTask(dbName, taskName, action, taskType, taskInfoArraytoTaskIDArray(taskInfos), parameters, conn_properties);
    }

    /**
     * Utility method used to call the actual JNI method.
     */
    private static long[] adminTask(String dbName, String taskName, int action, TaskType taskType, long[] taskIDs, String[] parameters, Properties conn_properties) {
        // Reuses the thread's session when one exists; only a session made here is ended in the
        // finally block.
        FundSession session = FundSession.sessionOfCurrentThread();
        boolean created = false;
        int tType = 0;
        long[] tasks = null;

        if (dbName == null)
            throw new VException(5802);

        if (conn_properties == null) {
            conn_properties = new Properties();
        }
        // An empty parameter array is passed to native code as null.
        if (parameters != null && parameters.length == 0) {
            parameters = null;
        }
        // Overwrites any "database" entry in the caller's Properties, which is also changed in
        // place.
        conn_properties.put("database", dbName);

        if (taskType == TaskType.COMPACT_CLASS) {
            tType = TASK_TYPE_COMPACT_CLASS;
        } else if (taskType == TaskType.COMPACT_SYSTABLE) {
            tType = TASK_TYPE_COMPACT_SYSTABLES;
        } else if (taskType == TaskType.ANALYZE_CLASS) {
            tType = TASK_TYPE_ANALYZE_CLASS;
        } else if (taskType == TaskType.ANALYZE_SYSTABLE) {
            tType = TASK_TYPE_ANALYZE_SYSTABLES;
        } else if (taskType == TaskType.COPY_DATABASE) {
            tType = TASK_TYPE_COPY_DATABASE;
        } else {
            tType = TASK_TYPE_ALL;
        }

        try {
            if (session == null) {
                session = new FundSession(conn_properties);
                created = true;
            }
            tasks = adminTask(dbName, taskName, tType, action, taskIDs, parameters);
        } finally {
            // Makes the session current before ending it. If ending fails, the trace is printed
            // and it is ended again with 2048; a second failure propagates.
            if (created && session != null && session.isActive()) {
                try {
                    session.setSession();
                    session.endSession();
                } catch (VException ve) {
                    try {
                        ve.printStackTrace();
                        session.endSession(2048);
                    } catch (VException ee) {
                        throw ee;
                    }
                }
            }
        }
        return tasks;
    }

    /**
     * Gets the current state information for the task(s) whose ID(s) are passed as parameters to this method. The taskIDs should be fetched from
     * one of the instances of TaskInfo. This method calls the actual TaskInfo API. Multiple TaskInfos can be queried using this method.
     */
    public static TaskInfo[] getTaskInfo( String dbName, long[] taskIDs, Properties conn_properties) {
        FundSession session = FundSession.sessionOfCurrentThread();
        boolean created = false;
        if (dbName == null)
            throw new VException(5802);

        if (conn_properties == null) {
            conn_properties = new Properties();
        }
        conn_properties.put("database", dbName);
        try {
            if (session == null) {
                session = new FundSession(conn_properties);
                created = true;
            }
            // taskIDs goes to native code as given, possibly null; only dbName is checked.
            return taskInfo(dbName, taskIDs);
        } finally {
            if (created && session != null && session.isActive()) {
                try {
                    session.setSession();
                    session.endSession();
                } catch (VException ve) {
                    try {
                        ve.printStackTrace();
                        session.endSession(2048);
                    } catch (VException ee) {
                        throw ee;
                    }
                }
            }
        }
    }
    /**
     * Converts a HashMap to a String array
     */
    static String[] hashMapToStringArray(Map h) {
        List params = new ArrayList();
        String [] str = null;

        if (h != null) {
            // Each key must be a String. The "classes" key is not emitted; its array becomes
            // "class" name pairs. Other values must be Strings or the final cast fails. A null map
            // gives null, not an empty array.
            Iterator iter = h.keySet().iterator();
            while (iter.hasNext()) {
                String val = (String)iter.next();
                if (!val.equals("classes"))
                    params.add(val);

                Object obj = h.get(val);
                if (obj instanceof Object[]) {
                    Object[] tempstr = (Object[]) obj;
                    for (int j=0; j< tempstr.length; j++) {
                        params.add("class");
                        params.add((String)tempstr[j]);
                    }
                } else {
                    params.add(obj);
                }
            }

            int len = params.size();
            str = new String[len];
            Object[] tempobj = params.toArray();
            for (int k=0; k<len; k++) {
                str[k] = (String)tempobj[k];
            }
        }
        return str;
    }

    private static long[] taskInfoArraytoTaskIDArray(TaskInfo[] taskInfos) {
        // A null input gives an empty array, never null.
        long[] taskIDs = new long[0];
        if (taskInfos != null) {
            int length = taskInfos.length;
            taskIDs = new long[length];
            for (int i = 0; i < length; i++) {
                taskIDs[i] = taskInfos[i].getTaskID();
            }
        }
        return taskIDs;
    }
}
