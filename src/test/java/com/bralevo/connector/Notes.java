package com.bralevo.connector;

import com.bralevo.RunJava;
import com.bralevo.connector.jvi.cci.VConnection;
import com.bralevo.connector.jvi.nonmanaged.ManagedConnectionFactoryImpl;
import com.bralevo.fund.AttrBuilder;
import com.bralevo.fund.FundSession;
import com.bralevo.fund.HandleEnumeration;
import com.bralevo.util.DBUtility;

import javax.resource.cci.ConnectionFactory;
import java.io.File;
import java.util.Properties;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;

/**
 * The data of the connector tests: databases with a class Note (one attribute, text), notes
 * added through a connection's session, and the notes that a new program reads back.
 */
public class Notes {

    public static void database(String db) {
        DBUtility.makeDB(db, new Properties());
        DBUtility.createDB(db);
        FundSession s = new FundSession(db);
        // Class Note with the one string attribute text, which add and list use.
        s.withAttrBuilders(new AttrBuilder[]{s.newAttrBuilder(s.newAttrString("text"))}).defineClass("Note");
        s.endSession();
    }

    public static void add(FundSession s, String text) {
        // Not committed here: the caller's commit or rollback decides whether the note stays.
        s.locateClass("Note").makeObject().put(s.newAttrString("text"), text);
    }

    /** The texts of the notes that the session sees, sorted, one a line. */
    public static String list(FundSession s) {
        // Sorted and without duplicates: two notes with the same text give one line.
        TreeSet texts = new TreeSet();
        // Only notes whose text is not empty are listed.
        HandleEnumeration e = s.locateClass("Note").select(s.newAttrString("text").ne(""));
        while (e.hasMoreHandles())
            texts.add(e.nextHandle().get(s.newAttrString("text")));
        StringBuilder b = new StringBuilder();
        for (Object t : texts) b.append(t).append('\n');
        return b.toString();
    }

    /** The notes of a database, as a new program reads them through a non-managed connection. */
    public static String inNewProgram(String db) throws Exception {
        RunJava r = RunJava.run(new File(System.getProperty("bralevo.standin.dir")), Notes.class.getName(), db);
        // A nonzero exit fails the test, showing what the program printed.
        assertEquals(r.out, 0, r.exit);
        return r.out;
    }

    public static void main(String[] args) throws Exception {
        ManagedConnectionFactoryImpl mcf = new ManagedConnectionFactoryImpl();
        mcf.setDatabaseName(args[0]);
        VConnection c = (VConnection) ((ConnectionFactory) mcf.createConnectionFactory()).getConnection();
        System.out.print(list(c.getSession()));
        c.close();
        // Exits with 0 explicitly, ending the JVM whatever threads are still running; inNewProgram
        // requires status 0.
        System.exit(0);
    }
}
