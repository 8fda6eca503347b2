package com.bralevo;

import com.bralevo.fund.AttrBuilder;
import com.bralevo.fund.AttrInt;
import com.bralevo.fund.AttrIntArray;
import com.bralevo.fund.AttrString;
import com.bralevo.fund.ClassHandle;
import com.bralevo.fund.FundSession;
import com.bralevo.fund.Handle;
import com.bralevo.fund.SuperBuilder;
import com.bralevo.util.DBUtility;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import static com.bralevo.EnhanceTest.assertError;
import static org.junit.Assert.*;

/**
 * Db2Sfj and Db2Java on a database where a program on the fundamental API stored an object of a
 * C++-style class (PObject's subclass Emp, with an int, a string and a VEList of ints), and a
 * Java program that reads it through the generated view class.
 */
public class ForeignViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File dir;

    @Before
    public void storeCppObject() {
        dir = tmp.getRoot();
        System.setProperty("bralevo.standin.dir", new File(dir, "databases").getPath());
        DBUtility.makeDB("vdb", new Properties());
        DBUtility.createDB("vdb");
        FundSession s = new FundSession("vdb");
        s.withAttrBuilders(new AttrBuilder[0]).defineClass("PObject");
        AttrInt id = s.newAttrInt("Emp::id");
        AttrString name = s.newAttrString("Emp::name");
        AttrIntArray elements = s.newAttrIntArray("Emp::list.VEList<o_4b>::elements");
        AttrIntArray links = s.newAttrIntArray("Emp::list.VEList<o_4b>::links");
        ClassHandle emp = s.withSuperBuilders(new SuperBuilder[]{s.newSuperBuilder("PObject")})
                .withAttrBuilders(new AttrBuilder[]{s.newAttrBuilder(id), s.newAttrBuilder(name),
                        s.newAttrBuilder(elements), s.newAttrBuilder(links)}).defineClass("Emp");
        Handle h = emp.makeObject();
        h.put(id, 7);
        h.put(name, "Ann");
        h.put(elements, new int[]{3, 1, 4});
        h.put(links, new int[]{1, 2, 0});
        s.commit();
        s.endSession();
    }

    @Test
    public void db2SfjWritesTheCppClassesWithTheirAttributes() throws Exception {
        RunJava r = RunJava.run(dir, "com.bralevo.Db2Sfj", "-d", "vdb", "-w", "vdb.sfj");
        assertEquals(r.out, 0, r.exit);
        // the root classes (class, attribute, ...) are left out without a warning
        assertEquals("", r.out);
        assertEquals("\nLGG   CPP\nCLASS PObject\nSUPER\n\n"
                + "LGG   CPP\nCLASS Emp\nSUPER PObject\n"
                + "ATTR  Emp::id  o_4b  1  id  int  1\n"
                + "ATTR  Emp::list.VEList<o_4b>::elements  o_4b  -1  list  com.bralevo.util.CppList  1\n"
                + "ATTR  Emp::list.VEList<o_4b>::links  o_4b  -1  ,  ,  0\n"
                + "ATTR  Emp::name  char  -1  name  java.lang.String  1\n\n",
                new String(Files.readAllBytes(new File(dir, "vdb.sfj").toPath())));

        assertError(RunJava.run(dir, "com.bralevo.Db2Sfj", "-w", "vdb.sfj"), ">> Must specify a database name: -d dbname");
    }

    @Test
    public void aJavaProgramReadsTheObjectThroughTheViewThatDb2JavaWrites() throws Exception {
        RunJava r = RunJava.run(dir, "com.bralevo.Db2Java", "-d", "vdb", "-o", "out");
        assertEquals(r.out, 0, r.exit);
        String[] views = Samples.sources(new File(dir, "out"));
        String[] all = new String[views.length + 2];
        System.arraycopy(views, 0, all, 0, views.length);
        all[views.length] = "reader.Read";
        all[views.length + 1] = "package reader;\n"
                + "public class Read {\n"
                + "    public static void main(String[] args) {\n"
                + "        com.bralevo.trans.TransSession s = new com.bralevo.trans.TransSession(\"vdb\");\n"
                + "        com.bralevo.fund.HandleEnumeration e = s.locateClass(\"Emp\").select();\n"
                + "        while (e.hasMoreHandles()) {\n"
                + "            jfv.Emp emp = (jfv.Emp) e.nextElement();\n"
                + "            System.out.println(emp.id + \" \" + emp.name + \" \" + emp.list.size() + \" \"\n"
                + "                    + emp.list.get(0) + emp.list.get(1) + emp.list.get(2));\n"
                + "        }\n"
                + "        s.endSession();\n"
                + "    }\n"
                + "}\n";
        Samples.compile(dir, all);
        File enh = Samples.enhance(dir, "c jfv.*\na reader.Read\nn **\n");
        r = RunJava.runWith(dir, null, Samples.classpath(enh), "reader.Read");
        assertEquals(r.out, 0, r.exit);
        assertEquals("7 Ann 3 314\n", r.out);
    }

    @Test
    public void db2JavaNosuperLeavesOutTheSuperclass() throws Exception {
        RunJava r = RunJava.run(dir, "com.bralevo.Db2Java", "-d", "vdb", "-o", "out", "-class", "Emp", "-nosuper");
        assertEquals(r.out, 0, r.exit);
        assertTrue(new File(dir, "out/jfv/Emp_Rep.java").exists());
        assertFalse(new File(dir, "out/jfv/PObject.java").exists());
    }
}
