// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.standin;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the database server's administrative tasks, kept in the file "tasks" of the
 * database's folder. A task begins running; it can be paused, resumed, and stopped, which
 * completes it. A task given several classes (parameters "class") is a group task with a subtask
 * for each class, which follow it; with one class or none it is an atomic task. The stand-in's
 * data needs no compacting or analysing, so a task does nothing more than keep its state.
 * <p>
 * A task is {id, name, type, state, level, user, parent, subtasks, parameters, start, end} with
 * the codes of util.task.TaskInfo (state 4 running, 8 completed, 16 paused; level 1 group, 2
 * atomic, 3 subtask); its id holds the database id above bit 48.
 */
public class TaskStore {

    static {
        Store.message(7020, "TASK_NOT_FOUND: The database has no task with this id");
        Store.message(7021, "TASK_STATE: The task is not in a state that allows this");
    }

    static File file(String db) {
        return new File(Store.dir(db), "tasks");
    }

    static Vector tasks(String db) {
        return file(db).exists() ? (Vector) Store.unserialize(Store.read(file(db))) : new Vector();
    }

    static Hashtable task(Vector tasks, long id) {
        for (int i = 0; i < tasks.size(); i++)
            if (((Long) ((Hashtable) tasks.elementAt(i)).get("id")).longValue() == id)
                return (Hashtable) tasks.elementAt(i);
        throw Store.error(7020, String.valueOf(id));
    }

    static int state(Hashtable t) {
        return ((Integer) t.get("state")).intValue();
    }

    /**
     * adminTask: begins a task (action 1), resumes (2), pauses (4) or stops (8) the tasks, or
     * queries (32) the ids of the tasks that aren't subtasks, of the type (0 all) and in the
     * states that the bits ask for (64 running, 128 completed, 256 scheduled or paused; none:
     * all), with the parameters given.
     */
    public static synchronized long[] admin(String db, String user, String name, int type, int action, long[] ids, String[] params) {
        Store.checkExists(db);
        Vector tasks = tasks(db);
        Vector result = new Vector();
        if ((action & 1) != 0) {
            Vector classes = new Vector();
            for (int i = 0; params != null && i + 1 < params.length; i += 2)
                if (params[i].equals("class")) classes.addElement(params[i + 1]);
            long id = begin(db, tasks, user, name, type, classes.size() > 1 ? 1 : 2, 0, params);
            for (int i = 0; classes.size() > 1 && i < classes.size(); i++) {
                long sub = begin(db, tasks, user, name, type, 3, id, new String[]{"class", (String) classes.elementAt(i)});
                Hashtable t = task(tasks, id);
                long[] subs = (long[]) t.get("subtasks");
                t.put("subtasks", Schema.append(subs, sub));
            }
            result.addElement(new Long(id));
        } else if ((action & 14) != 0) {
            int from = action == 2 ? 16 : action == 4 ? 4 : 20, to = action == 2 ? 4 : action == 4 ? 16 : 8;
            for (int i = 0; ids != null && i < ids.length; i++) {
                Hashtable t = task(tasks, ids[i]);
                if ((state(t) & from) == 0)
                    throw Store.error(7021, String.valueOf(ids[i]));
                set(tasks, t, to);
                DbLog.event(db, "task " + ids[i] + (to == 4 ? " resumed" : to == 16 ? " paused" : " stopped"));
                result.addElement(new Long(ids[i]));
            }
        } else {
            int states = (action & 64) / 16 | (action & 128) / 16 | ((action & 256) != 0 ? 18 : 0);
            for (int i = 0; i < tasks.size(); i++) {
                Hashtable t = (Hashtable) tasks.elementAt(i);
                if (((Integer) t.get("level")).intValue() != 3 && (type == 0 || type == ((Integer) t.get("type")).intValue())
                        && (states == 0 || (states & state(t)) != 0) && has((String[]) t.get("params"), params))
                    result.addElement(t.get("id"));
            }
        }
        Store.write(file(db), Store.serialize(tasks));
        return Schema.toLongs(result);
    }

    static long begin(String db, Vector tasks, String user, String name, int type, int level, long parent, String[] params) {
        Hashtable t = new Hashtable();
        long id = ((long) Store.dbid(db) << 48) | DbLog.count(db, "tasks", 1);
        t.put("id", new Long(id));
        t.put("name", name == null ? "" : name);
        t.put("type", new Integer(type));
        t.put("state", new Integer(4));
        t.put("level", new Integer(level));
        t.put("user", user);
        t.put("parent", new Long(parent));
        t.put("subtasks", new long[0]);
        t.put("params", params == null ? new String[0] : params);
        t.put("start", new Long(System.currentTimeMillis() / 1000));
        t.put("end", new Long(0));
        tasks.addElement(t);
        DbLog.event(db, "task " + id + " " + name + " begun");
        return id;
    }

    /** Sets the state of the task and of its subtasks; completing ends them. */
    static void set(Vector tasks, Hashtable t, int state) {
        t.put("state", new Integer(state));
        if (state == 8)
            t.put("end", new Long(System.currentTimeMillis() / 1000));
        long[] subs = (long[]) t.get("subtasks");
        for (int i = 0; i < subs.length; i++)
            set(tasks, task(tasks, subs[i]), state);
    }

    /** Whether the parameters hold each name/value pair asked for. */
    static boolean has(String[] params, String[] asked) {
        for (int i = 0; asked != null && i + 1 < asked.length; i += 2) {
            boolean found = false;
            for (int j = 0; j + 1 < params.length; j += 2)
                found |= params[j].equals(asked[i]) && params[j + 1].equals(asked[i + 1]);
            if (!found)
                return false;
        }
        return true;
    }

    /** The tasks with these ids (all when none are given). */
    public static synchronized Hashtable[] info(String db, long[] ids) {
        Store.checkExists(db);
        Vector tasks = tasks(db);
        if (ids == null)
            return (Hashtable[]) tasks.toArray(new Hashtable[tasks.size()]);
        Hashtable[] l = new Hashtable[ids.length];
        for (int i = 0; i < ids.length; i++)
            l[i] = task(tasks, ids[i]);
        return l;
    }
}
