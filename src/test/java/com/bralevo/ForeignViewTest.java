/*
 * Before each test, storeCppObject defines PObject and Emp through FundSession in a fresh database
 * and stores one Emp with id 7, name Ann and a list kept as two int arrays. The tests then run
 * Db2Sfj, Db2Java and enhanced reader programs against that database in child JVMs. They check the
 * .sfj dump, read the Emp back through its generated jfv view, and add a Bag class whose hash
 * containers must survive from one program run to the next. The store folder is set as a system
 * property so that RunJava passes it to every child process.
 */
package com.bralevo;

import com.bralevo.fund.Attr;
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
import java.util.Arrays;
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

    /**
     * The per-test temporary root, set in storeCppObject; the databases, generated sources and
     * compiled classes all go under it.
     */
    File dir;

    @Before
    public void storeCppObject() {
        dir = tmp.getRoot();
        // Set before makeDB so the database is made under dir/databases, and read again by RunJava
        // so the child JVMs open the same store.
        System.setProperty("bralevo.standin.dir", new File(dir, "databases").getPath());
        DBUtility.makeDB("vdb", new Properties());
        DBUtility.createDB("vdb");
        FundSession s = new FundSession("vdb");
        // PObject is defined first with no attributes, because Emp's super builder refers to it by
        // name.
        s.withAttrBuilders(new AttrBuilder[0]).defineClass("PObject");
        AttrInt id = s.newAttrInt("Emp::id");
        AttrString name = s.newAttrString("Emp::name");
        // The elements and links arrays stand for Emp's list member; Db2Sfj later maps elements to
        // a CppList field named list and gives links commas and 0.
        AttrIntArray elements = s.newAttrIntArray("Emp::list.VEList<o_4b>::elements");
        AttrIntArray links = s.newAttrIntArray("Emp::list.VEList<o_4b>::links");
        ClassHandle emp = s.withSuperBuilders(new SuperBuilder[]{s.newSuperBuilder("PObject")})
                .withAttrBuilders(new AttrBuilder[]{s.newAttrBuilder(id), s.newAttrBuilder(name),
                        s.newAttrBuilder(elements), s.newAttrBuilder(links)}).defineClass("Emp");
        Handle h = emp.makeObject();
        h.put(id, 7);
        h.put(name, "Ann");
        h.put(elements, new int[]{3, 1, 4});
        // With elements 3, 1 and 4, the reader later prints size 3 and then 314.
        h.put(links, new int[]{1, 2, 0});
        // Committing before endSession stores the object, so each test's child programs can find
        // it.
        s.commit();
        s.endSession();
    }

    @Test
    public void db2SfjWritesTheCppClassesWithTheirAttributes() throws Exception {
        // a schema file takes a C++ member name as written, and a link set's members link PObject
        File schema = Files.write(new File(dir, "node.sch").toPath(),
                "class Node : PObject\n  Node::kids.VESet<Link<PObject>>::members PObject -1\n".getBytes()).toFile();
        // Node exists only through this schema file, so the dump shows a class that no FundSession
        // call defined.
        DBUtility.defineSchema("vdb", schema.getPath());
        RunJava r = RunJava.run(dir, "com.bralevo.Db2Sfj", "-d", "vdb", "-w", "vdb.sfj");
        assertEquals(r.out, 0, r.exit);
        // the root classes (class, attribute, ...) are left out without a warning
        assertEquals("", r.out);
        // Each class block is an LGG line, a CLASS line and a SUPER line, then its ATTR lines
        // (here in name order), then a blank line. After the attribute name, each ATTR line gives
        // the database type, a size value, the Java field name, the Java type and a last flag.
        // links has commas and 0 in place of a field.
        assertEquals("\nLGG   CPP\nCLASS PObject\nSUPER\n\n"
                + "LGG   CPP\nCLASS Emp\nSUPER PObject\n"
                + "ATTR  Emp::id  o_4b  1  id  int  1\n"
                + "ATTR  Emp::list.VEList<o_4b>::elements  o_4b  -1  list  com.bralevo.util.CppList  1\n"
                + "ATTR  Emp::list.VEList<o_4b>::links  o_4b  -1  ,  ,  0\n"
                + "ATTR  Emp::name  char  -1  name  java.lang.String  1\n\n"
                + "LGG   CPP\nCLASS Node\nSUPER PObject\n"
                + "ATTR  Node::kids.VESet<Link<PObject>>::members  PObject  -1  kids  com.bralevo.util.CppHashSet  1\n\n",
                new String(Files.readAllBytes(new File(dir, "vdb.sfj").toPath())));

        // Without -d the tool refuses to run; assertError also requires exit code 1.
        assertError(RunJava.run(dir, "com.bralevo.Db2Sfj", "-w", "vdb.sfj"), ">> Must specify a database name: -d dbname");
    }

    @Test
    public void aJavaProgramReadsTheObjectThroughTheViewThatDb2JavaWrites() throws Exception {
        // The reader is compiled together with the views Db2Java writes, so it can cast to jfv.Emp
        // and use its fields directly.
        Samples.compile(dir, viewsAnd("reader.Read", "package reader;\n"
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
                + "}\n"));
        // Every jfv view is listed as 'c' and Read as 'a', so Read's field uses on jfv.Emp are
        // rewritten like Main's in EnhanceTest.
        File enh = Samples.enhance(dir, "c jfv.*\na reader.Read\nn **\n");
        RunJava r = RunJava.runWith(dir, null, Samples.classpath(enh), "reader.Read");
        assertEquals(r.out, 0, r.exit);
        // 7 Ann 3 314 is the id, the name, the list size and elements 0 to 2 printed without
        // separators.
        assertEquals("7 Ann 3 314\n", r.out);
    }

    @Test
    public void hashSetsAndDictionariesOfAViewFindTheirValuesInALaterProgram() throws Exception {
        // Bag is added to the same database before Db2Java runs, so the generated views include a
        // jfv.Bag with ints and dict fields.
        FundSession s = new FundSession("vdb");
        s.setAttributeOrder(2);
        // The set has members, table and links arrays under one prefix. The dictionary has keys,
        // values, table and links under the other, and its values are handles.
        String set = "Bag::ints.VESet<o_4b>::", dict = "Bag::dict.VEEDictionary<o_4b,Link<PObject>>::";
        Attr[] a = {s.newAttrIntArray(set + "members"), s.newAttrIntArray(set + "table"), s.newAttrIntArray(set + "links"),
                s.newAttrIntArray(dict + "keys"), s.newAttrHandleArray(dict + "values"),
                s.newAttrIntArray(dict + "table"), s.newAttrIntArray(dict + "links")};
        AttrBuilder[] b = new AttrBuilder[a.length];
        for (int i = 0; i < a.length; i++) b[i] = s.newAttrBuilder(a[i]);
        // Only Bag's class is defined here; no Bag object exists until the fill run stores one.
        s.withSuperBuilders(new SuperBuilder[]{s.newSuperBuilder("PObject")}).withAttrBuilders(b).defineClass("Bag");
        s.commit();
        s.endSession();
        // With "fill" the program makes a Bag whose set holds -7, 40000 and 123 and whose map has
        // 30 keys from 0 to 29000, all mapped to the stored Emp, and roots it as "bag". With any
        // other argument it finds that root and tests lookups.
        Samples.compile(dir, viewsAnd("reader.Bags", "package reader;\n"
                + "import com.bralevo.util.*;\n"
                + "public class Bags {\n"
                + "    public static void main(String[] args) {\n"
                + "        com.bralevo.trans.TransSession s = new com.bralevo.trans.TransSession(\"vdb\");\n"
                + "        jfv.Emp emp = (jfv.Emp) s.locateClass(\"Emp\").select().nextElement();\n"
                + "        Object[] v = {new Integer(-7), new Integer(40000), new Integer(123)};\n"
                + "        if (args[0].equals(\"fill\")) {\n"
                + "            jfv.Bag bag = new jfv.Bag();\n"
                + "            bag.ints = new CppHashSet();\n"
                + "            bag.dict = new CppHashMap();\n"
                + "            for (int i = 0; i < v.length; i++) bag.ints.add(v[i]);\n"
                + "            for (int i = 0; i < 30; i++) bag.dict.internalPut(new Integer(i * 1000), emp, true);\n"
                + "            s.makeRoot(\"bag\", bag);\n"
                + "            s.commit();\n"
                + "        } else {\n"
                + "            jfv.Bag bag = (jfv.Bag) s.findRoot(\"bag\");\n"
                + "            CppHashSet mixed = new CppHashSet();\n"
                + "            mixed.add(\"Ann\");\n"
                + "            mixed.add(new Double(2.5));\n"
                + "            mixed.add(emp);\n"
                + "            System.out.println(bag.ints.contains(v[0]) + \" \" + bag.ints.contains(v[1]) + \" \" + bag.ints.add(v[2])\n"
                + "                    + \" \" + bag.ints.contains(new Integer(5)) + \" \" + bag.dict.containsKey(new Integer(29000))\n"
                + "                    + \" \" + mixed.contains(\"Ann\") + mixed.contains(new Double(2.5)) + mixed.contains(emp));\n"
                + "        }\n"
                + "        s.endSession();\n"
                + "    }\n"
                + "}\n"));
        // The two container classes get 'd' lines, the views stay 'c' and the reader is 'a'.
        File enh = Samples.enhance(dir, "c jfv.*\nd com.bralevo.util.CppHashSet\nd com.bralevo.util.CppHashMap\n"
                + "a reader.Bags\nn **\n");
        // The fill run must succeed first, because the read run looks up the bag root that the
        // fill run committed.
        RunJava r = RunJava.runWith(dir, null, Samples.classpath(enh), "reader.Bags", "fill");
        assertEquals(r.out, 0, r.exit);
        r = RunJava.runWith(dir, null, Samples.classpath(enh), "reader.Bags", "read");
        // The output reads as follows: -7 and 40000 are found, adding 123 again returns false and
        // 5 was never added. Key 29000 (i = 29) is present, and the new in-memory set finds the
        // String, the Double and the Emp view.
        assertEquals("true true false false true truetruetrue\n", r.out);
    }

    /** The views that Db2Java writes of vdb, and a program given as its class name and source. */
    String[] viewsAnd(String cls, String source) throws Exception {
        // Db2Java writes one source per class under dir/out/jfv, and Samples.sources reads them
        // back as name and text pairs.
        RunJava r = RunJava.run(dir, "com.bralevo.Db2Java", "-d", "vdb", "-o", "out");
        assertEquals(r.out, 0, r.exit);
        String[] views = Samples.sources(new File(dir, "out"));
        // An array two longer keeps the pair layout Samples.compile expects, with the given
        // program as the last pair.
        String[] all = Arrays.copyOf(views, views.length + 2);
        all[views.length] = cls;
        all[views.length + 1] = source;
        return all;
    }

    @Test
    public void db2JavaNosuperLeavesOutTheSuperclass() throws Exception {
        // -class Emp with -nosuper writes Emp's files and leaves out PObject's; Emp_Rep is the
        // file checked.
        RunJava r = RunJava.run(dir, "com.bralevo.Db2Java", "-d", "vdb", "-o", "out", "-class", "Emp", "-nosuper");
        assertEquals(r.out, 0, r.exit);
        assertTrue(new File(dir, "out/jfv/Emp_Rep.java").exists());
        assertFalse(new File(dir, "out/jfv/PObject.java").exists());
    }
}
