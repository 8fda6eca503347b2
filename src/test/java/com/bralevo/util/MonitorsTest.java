/*
 * Tests the monitoring calls of the util package against a database m that each test gets fresh.
 * The setup points bralevo.standin.dir at a new temporary folder and creates m there. It then
 * defines a class P whose single string attribute, name, is what store fills in. Each test changes
 * the database through FundSession or DBUtility. It then checks what Databases, Tasks, Volumes,
 * Logs and VStatistics report back, including the error numbers of calls that must fail.
 */
package com.bralevo.util;

import com.bralevo.fund.AttrBuilder;
import com.bralevo.fund.FundSession;
import com.bralevo.fund.VException;
import com.bralevo.util.database.DatabaseInfo;
import com.bralevo.util.database.DatabaseState;
import com.bralevo.util.database.Databases;
import com.bralevo.util.log.LogInfo;
import com.bralevo.util.log.LogType;
import com.bralevo.util.log.Logs;
import com.bralevo.util.task.TaskInfo;
import com.bralevo.util.task.TaskState;
import com.bralevo.util.task.TaskType;
import com.bralevo.util.task.Tasks;
import com.bralevo.util.volume.DataVolumeInfo;
import com.bralevo.util.volume.Volumes;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.*;

/**
 * The database monitors on the stand-in: databases, tasks, volumes, the log and statistics.
 */
public class MonitorsTest {

    /**
     * A new folder for each test, so databases and files made by one test never reach the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void database() {
        // Set before the database is created, so that m is made under this test's folder.
        System.setProperty("bralevo.standin.dir", tmp.getRoot().getPath());
        DBUtilityTest.create("m");
        FundSession s = new FundSession("m");
        s.withAttrBuilders(new AttrBuilder[]{s.newAttrBuilder(s.newAttrString("name"))}).defineClass("P");
        s.endSession();
    }

    /**
     * Makes n objects of P named x0 to x(n-1) in the given session without committing, so the
     * caller decides when they are written.
     */
    static void store(FundSession s, int n) {
        for (int i = 0; i < n; i++)
            s.locateClass("P").makeObject().put(s.newAttrString("name"), "x" + i);
    }

    @Test
    public void databasesOfThisMachineWithTheirState() {
        // A second database, then stopped, so the two states can be told apart; the list is
        // expected in the order m, n.
        DBUtilityTest.create("n");
        DBUtility.stopDB("n");
        DatabaseInfo[] d = Databases.getDatabases("localhost");
        assertEquals("m n", d[0].getName() + " " + d[1].getName());
        assertSame(DatabaseState.STARTED, d[0].getState());
        assertSame(DatabaseState.STOPPED, d[1].getState());
    }

    @Test
    public void tasksArePausedResumedAndStopped() {
        // Two class names in classes are expected to give a group task with two subtasks, one per
        // name.
        HashMap params = new HashMap();
        params.put("classes", new Object[]{"P", "Q"});
        TaskInfo t = Tasks.createTask("m", "look", TaskType.ANALYZE_CLASS, params, null);
        assertEquals("look RUNNING 2", t.getTaskName() + " " + t.getTaskState() + " " + t.getSubTaskIDs().size());
        TaskInfo[] group = {t};
        Tasks.pauseTasks("m", group, null);
        TaskState[] paused = {TaskState.PAUSED};
        // Once paused, the group is counted only under PAUSED and no longer under RUNNING.
        assertEquals(1, Tasks.getTasks("m", null, paused, null, null).length);
        assertEquals(0, Tasks.getTasks("m", null, new TaskState[]{TaskState.RUNNING}, null, null).length);
        Tasks.resumeTasks("m", group, null);
        Tasks.stopTasks("m", group, null);
        // The subtasks are expected in the order of getSubTaskIDs, and stopping the group leaves
        // each of them COMPLETED.
        TaskInfo[] subs = Tasks.getSubTasks("m", group, null, null, null, null);
        assertEquals(t.getSubTaskIDs(), Arrays.asList(new Long[]{new Long(subs[0].getTaskID()), new Long(subs[1].getTaskID())}));
        for (int i = 0; i < subs.length; i++)
            assertSame(TaskState.COMPLETED, subs[i].getTaskState());
        // The same map, now with a single class name, gives a task with no subtasks.
        params.put("classes", new Object[]{"R"});
        long atomic = Tasks.createTask("m", "one", TaskType.ANALYZE_CLASS, params, null).getTaskID();
        // the group, its two subtasks and the atomic task, each once
        TaskInfo[] all = Tasks.getTasks("m", TaskType.ANALYZE_CLASS, null, null, true, null);
        // The IDs go into a set so the check below does not depend on the order getTasks returns.
        HashSet ids = new HashSet();
        for (int i = 0; i < all.length; i++)
            ids.add(new Long(all[i].getTaskID()));
        assertEquals(4, all.length);
        assertTrue(ids.containsAll(t.getSubTaskIDs()) && ids.contains(new Long(t.getTaskID())) && ids.contains(new Long(atomic)));

        // The group is stopped by now, so pausing it again must fail.
        try {
            Tasks.pauseTasks("m", group, null);
            fail();
        } catch (VException e) {
            assertEquals(7021, e.getErrno());
        }
        try {
            // Only four tasks exist, so an ID ten past the group's must be reported as unknown.
            Tasks.getTaskInfo("m", new long[]{t.getTaskID() + 10}, null);
            fail();
        } catch (VException e) {
            assertEquals(7020, e.getErrno());
        }
    }

    @Test
    public void volumeSizesGrowAsObjectsAreAdded() {
        // Adds a 5M data volume v1. Its free bytes are later expected to be the full 5 * 1024 *
        // 1024 = 5242880. The new objects are therefore expected to show up only as growth of the
        // system volume.
        DBUtility.addVol("m", "v1", new File(tmp.getRoot(), "v1").getPath(), "5M", "2", false);
        long before = Volumes.getSystemVolume("m", null).getSize();
        FundSession s = new FundSession("m");
        store(s, 20);
        // The system volume is measured again only after the commit.
        s.commit();
        assertTrue(Volumes.getSystemVolume("m", null).getSize() > before);
        DataVolumeInfo[] data = Volumes.getDataVolume("m", null);
        assertEquals("v1 " + 5 * 1024 * 1024, data[0].getName() + " " + data[0].getFreeBytes());
        s.endSession();
        try {
            // A database that was never created must fail with its own error number.
            Volumes.getAllVolumes("nodb", null);
            fail();
        } catch (VException e) {
            assertEquals(7001, e.getErrno());
        }
    }

    @Test
    public void theLogShowsEventsAndCommits() {
        FundSession s = new FundSession("m");
        store(s, 2);
        s.endSession();
        // Stopping and restarting adds the stop and start records to the database log, so the last
        // record read below should be the start.
        DBUtility.stopDB("m");
        DBUtility.startDB("m");
        LogInfo log = Logs.getLog("m", LogType.DATABASE_LOG, null);
        // Reading from BEGIN for the full size reads the whole log and is expected to move the
        // offset to the end.
        String[] lines = log.readBytes(LogInfo.BEGIN, log.getSize());
        assertEquals(log.getSize(), log.getOffset());
        String text = String.join("\n", lines);
        assertTrue(text, text.contains(" makedb\n") && text.contains(" createdb\n") && text.contains("2 objects written"));
        // The last 50 bytes from END are expected to hold exactly one line: the startdb record of
        // the restart above.
        String[] last = log.readBytes(LogInfo.END, 50);
        assertEquals(1, last.length);
        assertTrue(last[0], last[0].endsWith(" startdb"));
    }

    @Test
    public void activityListsTheOpenSessionsAndStatisticsCount() throws Exception {
        // Two named sessions; the connection list is expected to list them as a, then b.
        FundSession a = new FundSession("m", "a");
        FundSession b = new FundSession("m", "b");
        store(b, 3);
        DBConnectInfo[] c = VStatistics.getConnectionInfo("m", null, null, null);
        assertEquals("a b", c[0].getSessionName() + " " + c[1].getSessionName());
        // Expected to match the three objects b has made but not yet committed.
        assertEquals(3, VStatistics.getLockInfo("m", null, null, null).length);

        // Only statistics 0 and 4 are turned on, so v[5] is expected to be NaN.
        VStatistics.turnOnCollectionOfStatistics(new int[]{0, 4}, "m", 0);
        double[] v = VStatistics.getAllStatistics("m", 0);
        assertEquals(2.0, v[4], 0);
        assertTrue(Double.isNaN(v[5]));
        File out = new File(tmp.getRoot(), "stats");
        // Automatic collection writes to the file out. Between begin and end, b commits and
        // autoStatsWrite adds a line tagged after.
        VStatistics.beginAutoCollectionOfStatistics(new int[]{0}, new String[]{"m"}, 0, null, out.getPath());
        b.commit();
        VStatistics.autoStatsWrite(new String[]{"m"}, "after");
        VStatistics.endAutoCollectionOfStatistics();
        // The commit of b is expected to raise statistic 0 by exactly one over the value read
        // before it.
        assertEquals(v[0] + 1, VStatistics.getStatistics(new int[]{0}, "m", 0)[0], 0);
        List lines = Files.readAllLines(out.toPath());
        // The second line ends with the tag, the database and the new value, for example " after m
        // 5.0" when v[0] was 4.0.
        assertEquals(lines.toString(), 3, lines.size());
        assertTrue(lines.get(1).toString(), lines.get(1).toString().endsWith(" after m " + (v[0] + 1)));
        a.endSession();
        b.endSession();
    }
}
