package example;

import com.bralevo.trans.TransSession;
import com.bralevo.trans.VEnumeration;
import com.bralevo.util.DBUtility;

import java.io.File;
import java.util.Date;

/**
 * Transparent persistence (com.bralevo.trans) on a database "transdb": the first run stores two
 * persons under the root "ann"; each later run reads them back from the database, adds a note
 * and a year, commits, and selects by age.
 */
public class TransExample {

    public static void main(String[] args) {
        if (!new File(System.getProperty("bralevo.standin.dir", "jvi-databases"), "transdb").exists()) {
            DBUtility.makeDB("transdb", new java.util.Properties());
            DBUtility.createDB("transdb");
        }
        TransSession s = new TransSession("transdb");
        Person ann;
        try {
            // A missing root throws VException, which marks the first run.
            ann = (Person) s.findRoot("ann");
        } catch (com.bralevo.fund.VException e) {
            // Milliseconds since 1970: 86400000 per day times 365 times 20 = 630720000000, plus
            // 1234. The L keeps the product in long; in int, 86400000 * 365 alone would overflow.
            ann = new Person("Ann", 52, new Date(86400000L * 365 * 20 + 1234));
            ann.friend = new Person("Bob", 31, new Date(86400000L * 365 * 40 + 5678));
            s.makePersistent(ann);
            s.makeRoot("ann", ann);
            s.commit();
            System.out.println("stored " + ann);
            s.endSession();
            return;
        }
        System.out.println("read " + ann);
        System.out.println("read " + ann.friend);
        // Each later run adds a year and a note; the select after the commit sees the new age.
        ann.age++;
        ann.notes.add("run at " + new Date());
        s.commit();
        VEnumeration older = s.select(Person.class, s.newAttrInt("age").gt(40));
        while (older.hasMoreElements())
            System.out.println("older than 40: " + ((Person) older.nextElement()).name);
        s.endSession();
    }
}
