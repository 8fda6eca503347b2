// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.util.task;

import com.bralevo.standin.SessionState;
import com.bralevo.standin.TaskStore;
import com.bralevo.standin.Users;

import java.util.Hashtable;

/**
 * Stand-in for the native methods of Tasks (the database server's administrative tasks, which
 * can't be had): tasks kept by com.bralevo.standin.TaskStore, begun by the user of the thread's
 * session.
 */
class TasksStandIn {

    static void initBralevo() {
    }

    static long[] adminTask(String db, String name, int type, int action, long[] ids, String[] params) {
        SessionState s = SessionState.current();
        return TaskStore.admin(db, s == null ? System.getProperty("user.name") : Users.user(s), name, type, action, ids, params);
    }

    static TaskInfo[] taskInfo(String db, long[] ids) {
        Hashtable[] t = TaskStore.info(db, ids);
        TaskInfo[] l = new TaskInfo[t.length];
        for (int i = 0; i < l.length; i++) {
            long[] subs = (long[]) t[i].get("subtasks");
            int state = ((Integer) t[i].get("state")).intValue();
            double progress = state == 8 ? 1 : 0;
            l[i] = new TaskInfo((String) t[i].get("name"), ((Long) t[i].get("id")).longValue(), ((Integer) t[i].get("type")).intValue(),
                    state, ((Integer) t[i].get("level")).intValue(), (String) t[i].get("user"), ((Long) t[i].get("parent")).longValue(),
                    subs, progress, 0, (String[]) t[i].get("params"), (int) ((Long) t[i].get("start")).longValue(),
                    (int) ((Long) t[i].get("end")).longValue());
        }
        return l;
    }
}
