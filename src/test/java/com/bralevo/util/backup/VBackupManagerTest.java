/*
 * Tests backup, restore and roll-forward of database b through VBackupManager. The setup makes b
 * in a temporary folder with a class P whose string attribute is name. The helpers store, delete
 * and names change and read P's objects, each in its own session. The listener classes answer the
 * manager's questions and record the ones that matter in seen, so tests can check which questions
 * were asked and in what order. Device files live in the temporary folder and are named by Options
 * from device.
 */
package com.bralevo.util.backup;

import com.bralevo.fund.AttrBuilder;
import com.bralevo.fund.AttrString;
import com.bralevo.fund.FundSession;
import com.bralevo.fund.HandleEnumeration;
import com.bralevo.fund.VException;
import com.bralevo.util.DBUtility;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.*;

/**
 * Backup, restore and roll-forward on the stand-in, through VBackupManager.
 */
public class VBackupManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** What the listeners were asked, in order. */
    List seen = new ArrayList();

    /**
     * The system property is set before makeDB so that b is created under this test's folder.
     */
    @Before
    public void database() {
        System.setProperty("bralevo.standin.dir", tmp.getRoot().getPath());
        DBUtility.makeDB("b", new Properties());
        DBUtility.createDB("b");
        FundSession s = new FundSession("b");
        s.withAttrBuilders(new AttrBuilder[]{s.newAttrBuilder(s.newAttrString("name"))}).defineClass("P");
        s.endSession();
    }

    /**
     * The full path of a file in the temporary folder.
     */
    String path(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    static void store(String... names) {
        FundSession s = new FundSession("b");
        for (int i = 0; i < names.length; i++)
            s.locateClass("P").makeObject().put(s.newAttrString("name"), names[i]);
        s.endSession();
    }

    static void delete(String name) {
        FundSession s = new FundSession("b");
        s.locateClass("P").select(s.newAttrString("name").eq(name)).nextHandle().deleteObject();
        s.endSession();
    }

    /**
     * The names come back sorted so they can be compared with a fixed list whatever order select
     * gives.
     */
    static List names() {
        FundSession s = new FundSession("b");
        AttrString name = s.newAttrString("name");
        List l = new ArrayList();
        for (HandleEnumeration e = s.locateClass("P").select(name.ne("")); e.hasMoreHandles(); )
            l.add(e.nextHandle().get(name));
        s.endSession();
        Collections.sort(l);
        return l;
    }

    /** Gives the next volume of a device as the files device.1, device.2, ... */
    class Volumes implements BackupListener {
        String device;
        /**
         * Counts the volumes handed out so far; the first mount sets the file name device.1, the
         * second device.2.
         */
        int n;

        Volumes(String device) {
            this.device = device;
        }

        public boolean mountNextDevice(BackupVisitor v) {
            seen.add("backup mount");
            v.setFileName(device + "." + (++n));
            return true;
        }

        public boolean couldNotOpenDevice(BackupVisitor v) {
            seen.add("backup open");
            // Returns false on a device that cannot be opened; the empty-device test expects the
            // restore then to fail with only this call recorded.
            return false;
        }
    }

    /**
     * A restore listener that reuses the device and counter of Volumes. It records mounts, open
     * failures and the question about another level, and answers false to every other question.
     */
    class Restoring extends Volumes implements RestoreListener {
        Restoring(String device) {
            super(device);
        }

        public boolean mountNextDevice(RestoreVisitor v) {
            seen.add("restore mount");
            v.setFileName(device + "." + (++n));
            return true;
        }

        public boolean couldNotOpenDevice(RestoreVisitor v) {
            seen.add("restore open");
            return false;
        }

        public boolean anotherLevelQuery() {
            seen.add("another level");
            return false;
        }

        public boolean copyLogicalLog() { return false; }
        public boolean getPathOfLogicalLog(RestoreVisitor v) { return false; }
        public boolean getPathToCopyLogicalLog(RestoreVisitor v) { return false; }
        public boolean mountNextDeviceForNextLevel(int levelCount, RestoreVisitor v) { return false; }
        public boolean mountNextLogDevice(RestoreVisitor v) { return false; }
        public boolean wrongFileFormat(RestoreVisitor v) { return false; }
        public boolean wrongFileVolume(RestoreVisitor v) { return false; }
        public boolean wrongFileLabel(RestoreVisitor v) { return false; }
        public boolean wrongFileVersion(RestoreVisitor v) { return false; }
        public boolean wrongByteOrdering(RestoreVisitor v) { return false; }
        public boolean wrongFileBlock(RestoreVisitor v) { return false; }
        public boolean wrongBackupDevice(RestoreVisitor v) { return false; }
        public boolean wrongLogArchive(RestoreVisitor v) { return false; }
        public boolean wrongLogArchiveSequenceNumber(RestoreVisitor v) { return false; }
        public boolean logicalLogCopyAlreadyExists() { return false; }
        public boolean backupNotLatest() { return false; }
        public boolean restoreLevel2() { return false; }
        public boolean dbModifiedAfterRestore() { return false; }
        public boolean restorePreviousLevel() { return false; }
    }

    /**
     * Agrees both to start archiving and to go on while a backup is pending, recording each
     * warning.
     */
    class Archiving implements StartRollforwardListener {
        public boolean warnArchivingStarted() {
            seen.add("archiving started");
            return true;
        }

        public boolean warnBackupPending() {
            seen.add("backup pending");
            return true;
        }

        public boolean couldNotFindLogicalLog(RollforwardVisitor v) { return false; }
        public boolean couldNotOpenDevice(RollforwardVisitor v) { return false; }
        public boolean mountNextLogDevice(RollforwardVisitor v) { return false; }
        public boolean warnArchivingAborted() { return false; }
        public boolean warnLoggingTerminated() { return false; }
    }

    Options device(String name) {
        Options o = new Options();
        o.setDevice(path(name));
        return o;
    }

    @Test
    public void restoreBringsBackTheBackupAndRollForwardTheLaterCommits() {
        store("Ann", "Bob");
        VBackupManager m = new VBackupManager("b");
        Options o = device("dev");
        o.setComment("first");
        // A 1k capacity makes the backup span volumes. The last volume is then dev.N, where N is
        // the number of mounts seen, for example dev.3 after three mounts.
        o.setCapacity("1k");
        m.backup(new Volumes(path("dev")), o);
        assertTrue(seen.toString(), seen.contains("backup mount"));
        VBackupProgressStatus p = m.getVBackupProgressStatus();
        // Once backup returns, expected to show mode 1, level 0 and 100 percent.
        assertEquals("1 0 100 " + path("dev") + "." + seen.size(), p.getVBackupMode() + " " + p.getVBackupLevel() + " "
                + p.getPercentage() + " " + p.getCurrentVolumeName());

        // Archiving starts after the backup, so adding Cy and deleting Ann are kept for
        // roll-forward.
        m.startRollforwardArchiving(new Archiving(), device("log"));
        assertTrue(seen.toString(), seen.contains("archiving started"));
        store("Cy");
        delete("Ann");
        assertEquals(List.of("Bob", "Cy"), names());

        // Expected to report one level with the comment first, and archiving on.
        BackupInformation info = (BackupInformation) m.getBackupInformation().next();
        assertEquals("1 first true", info.getBackupLevels() + " " + info.getBackupComment(0) + " " + info.isRollforwardArchivingOn());
        DeviceInformation listed = m.getListOfBackups(path("dev"));
        assertEquals("0 1 first", listed.getLevel() + " " + listed.getVolume() + " " + listed.getBackupComment());

        // Cleared so the checks below see only what the restores asked.
        seen.clear();
        Options r = device("dev");
        // Database b still exists; the last test shows that a restore without overwrite fails.
        r.setOverwrite();
        m.restore(new Restoring(path("dev")), r);
        // A plain restore gives back the state at backup time: Ann is back and Cy is gone.
        assertEquals(List.of("Ann", "Bob"), names());
        assertTrue(seen.toString(), seen.contains("restore mount") && seen.contains("another level"));
        // The same options with roll-forward also replay the logged changes made after the backup,
        // giving Bob and Cy again.
        r.setRollforward();
        m.restore(new Restoring(path("dev")), r);
        assertEquals(List.of("Bob", "Cy"), names());
    }

    @Test
    public void restoreFromADeviceWithoutABackupChangesNothing() {
        store("Ann");
        // Nothing was ever backed up to this file, so the restore has nothing to open.
        Options r = device("empty");
        r.setOverwrite();
        try {
            new VBackupManager("b").restore(new Restoring(path("empty")), r);
            fail();
        } catch (VException e) {
            assertEquals(12302, e.getErrno());
        }
        // Only the one failed open was asked, and the database still holds Ann.
        assertEquals(List.of("restore open"), seen);
        assertEquals(List.of("Ann"), names());
    }

    @Test
    public void restoreOverAnExistingDatabaseNeedsOverwriteAndRollForwardABackup() {
        VBackupManager m = new VBackupManager("b");
        m.startRollforwardArchiving(new Archiving(), device("log"));
        // With no backup yet, archiving warns first of the pending backup and then starts.
        assertEquals(List.of("backup pending", "archiving started"), seen);
        m.backup(new Volumes(path("dev")), device("dev"));
        try {
            // These options lack setOverwrite, so restoring over the existing b must fail.
            m.restore(new Restoring(path("dev")), device("dev"));
            fail();
        } catch (VException e) {
            assertEquals(7002, e.getErrno());
        }
    }
}
