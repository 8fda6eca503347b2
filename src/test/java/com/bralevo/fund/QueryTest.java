/*
 * Checks each way of querying one committed fixture: VQL strings with positional bindings,
 * FundQuery with named bindings, fetch size, lock modes and candidate collections, cursors that
 * hand out handles singly or in batches, and predicate objects built from attributes. Person i has
 * age 20 + 10i, id i, pay 1000.25i and boss Ann, while Ann has age 52 and no boss. VQL over Person
 * includes Ann first, since she was made first. Select and cursorSelect on the Person class handle
 * return only its own instances, as the expected lists show.
 */
package com.bralevo.fund;

import com.bralevo.util.DBUtility;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.*;

/**
 * VQL, the compiled query API and cursors of the fundamental API, on a class and a subclass:
 * Ann (a Manager) and P0 ... P4 (code {i, 2i}; the team of P3 is P0 P1 P2, of P4 P3).
 */
public class QueryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    FundSession s;
    AttrString name;
    AttrInt age;
    AttrLong id;
    AttrDouble pay;
    AttrHandle boss;
    AttrByteArray code;
    AttrHandleArray team;
    Handle ann;
    Handle[] p = new Handle[5];

    @Before
    public void staff() {
        System.setProperty("bralevo.standin.dir", tmp.getRoot().getPath());
        DBUtility.makeDB("qdb", new Properties());
        DBUtility.createDB("qdb");
        s = new FundSession("qdb");
        name = s.newAttrString("name");
        age = s.newAttrInt("age");
        id = s.newAttrLong("id");
        pay = s.newAttrDouble("pay");
        boss = s.newAttrHandle("boss");
        code = s.newAttrByteArray("code");
        team = s.newAttrHandleArray("team");
        ClassHandle person = s.withAttrBuilders(new AttrBuilder[]{s.newAttrBuilder(name), s.newAttrBuilder(age),
                s.newAttrBuilder(id), s.newAttrBuilder(pay), s.newAttrBuilder(boss), s.newAttrBuilder(code),
                s.newAttrBuilder(team)}).defineClass("Person");
        ClassHandle manager = s.withSuperBuilders(new SuperBuilder[]{s.newSuperBuilder("Person")})
                .withAttrBuilders(new AttrBuilder[]{s.newAttrBuilder(s.newAttrString("dept"))}).defineClass("Manager");
        ann = manager.makeObject();
        ann.put(name, "Ann");
        ann.put(age, 52);
        ann.put(id, 10000000001L);
        ann.put(pay, 5200.5);
        for (int i = 0; i < 5; i++) {
            p[i] = person.makeObject();
            p[i].put(name, "P" + i);
            p[i].put(age, 20 + 10 * i);
            p[i].put(id, i);
            p[i].put(pay, 1000.25 * i);
            p[i].put(boss, ann);
            p[i].put(code, new byte[]{(byte) i, (byte) (2 * i)});
        }
        p[3].put(team, new Handle[]{p[0], p[1], p[2]});
        p[4].put(team, new Handle[]{p[3]});
        s.commit();
    }

    @After
    public void end() {
        s.endSession();
    }

    List names(HandleEnumeration e) {
        List l = new ArrayList();
        while (e.hasMoreHandles()) l.add(e.nextHandle().get(name));
        return l;
    }

    List names(Handle[] h) {
        List l = new ArrayList();
        for (int i = 0; i < h.length; i++) l.add(h[i].get(name));
        return l;
    }

    /**
     * Binds each value in order to $1, $2 and so on, runs the query and returns the names.
     */
    List vql(String q, Object... values) {
        FundVQLQuery v = new FundVQLQuery(s, q);
        for (int i = 0; i < values.length; i++) v.bind(values[i]);
        return names(v.execute());
    }

    @Test
    public void vqlWithBoundValues() {
        // Ann (52), P2 (40) and P4 (60) are over 30; P1 is exactly 30, and P3 is excluded by name.
        assertEquals(List.of("Ann", "P2", "P4"), vql("select selfoid from Person where age > $1 and name != $2", 30, "P3"));
    }

    @Test
    public void compiledQueryBindsByNameAndIterates() {
        // P1 (30) through P4 have age >= 30 and boss Ann; Ann has no boss, so she fails.
        FundQuery q = new FundQuery(s, "select selfoid from Person where age >= $min and boss = $boss");
        q.bind("min", new Integer(30));
        q.bind("boss", ann);
        FundQueryResult r = q.execute();
        assertEquals("P1", r.next().get(name));
        // nextAll returns what next has not yet handed out, P2 to P4, and next then gives null.
        Handle[] rest = r.nextAll();
        assertEquals(3, rest.length);
        assertEquals("P4", rest[2].get(name));
        assertNull(r.next());
        q.close();
    }

    @Test
    public void cursorHandsOutEveryObjectOnce() {
        HandleEnumeration c = s.locateClass("Person").cursorSelect(age.ge(0), 2);
        assertEquals(List.of("P0", "P1", "P2", "P3", "P4"), names(c));
        FundVQLQuery v = new FundVQLQuery(s, "select selfoid from Person");
        // Through VQL without only, Ann is included and comes first, having been made first.
        assertEquals(List.of("Ann", "P0", "P1", "P2", "P3", "P4"), names(v.executeWithCursor(4)));
        // a batch taken after single handles, from a first fetch larger than a batch, goes on from them
        GCursor g = (GCursor) s.locateClass("Person").cursorSelect(age.ge(0), 4);
        // The first fetch brings four objects, so after P0 is taken singly, the batch of two comes
        // from what is left of that fetch, and the plain enumeration finishes with P3 and P4.
        g.setRequestBatchSize(2);
        assertEquals("P0", g.nextHandle().get(name));
        assertEquals(List.of("P1", "P2"), names(g.nextBatch().asArray()));
        assertEquals(List.of("P3", "P4"), names(g));
    }

    @Test
    public void comparisonsOnlyAndOr() {
        assertEquals(List.of("P0", "P1"), vql("select selfoid from Person where id < 2"));
        assertEquals(List.of("Ann"), vql("select selfoid from Person where id = 10000000001"));
        // P3's pay is exactly 3000.75 and counts; P4 has 4001.0 and Ann 5200.5.
        assertEquals(List.of("Ann", "P3", "P4"), vql("select selfoid from Person where pay >= 3000.75"));
        assertEquals(List.of("P3", "P4"), vql("select selfoid from Person where name >= 'P3'"));
        assertEquals(List.of("P0", "P1", "P2", "P3", "P4"), vql("select selfoid from only Person"));
        // P0 (20) and P4 (60) pass on age; Ann (52) passes only by name.
        assertEquals(List.of("Ann", "P0", "P4"), vql("select selfoid from Person where age < 30 or age > 55 or name = 'Ann'"));
        // Age under 40 leaves P0 and P1, and not name = 'P0' drops P0.
        assertEquals(List.of("P1"), vql("select selfoid from Person where (age < 30 or age < 40) and not name = 'P0'"));
        assertEquals(List.of("P2", "P3", "P4"), names(s.locateClass("Person").select(age.ge(40).and(boss.eq(ann)))));
    }

    @Test
    public void malformedStatementIsAnError() {
        // Each statement is broken in a different way: no from, no right operand, not a select, an
        // unknown attribute, and an unbound $1. Any of them may fail with either errno.
        String[] bad = {"select selfoid Person", "select selfoid from Person where age >", "delete from Person",
                "select selfoid from Person where nosuch = 1", "select selfoid from Person where age > $1"};
        for (int i = 0; i < bad.length; i++) {
            try {
                vql(bad[i]);
                fail(bad[i]);
            } catch (VException e) {
                assertTrue(bad[i] + " gave " + e.getErrno(), e.getErrno() == 4120 || e.getErrno() == 6012);
            }
        }
    }

    @Test
    public void fetchSizeLockModesAndCandidateCollection() {
        FundQuery q = new FundQuery(s, "select selfoid from Person where age > $a").setFetchSize(2)
                .setClassLockMode(Constants.NOLOCK).setInstanceLockMode(Constants.WLOCK);
        // P0 (20) is the only one not over 25; with a fetch size of 2, next still walks through
        // all five.
        q.bind("a", 25);
        FundQueryResult r = q.execute();
        List l = new ArrayList();
        for (Handle h; (h = r.next()) != null;) l.add(h.get(name));
        assertEquals(List.of("Ann", "P1", "P2", "P3", "P4"), l);
        assertEquals(2, q.getFetchSize());
        assertEquals(Constants.NOLOCK, q.getClassLockMode());
        assertEquals(Constants.WLOCK, q.getInstanceLockMode());
        // The candidate collection limits the search to these three handles and comes back in the
        // order given; executing again drops P0 (20) and lists Ann before P3.
        q.setCandidateCollection("Person", new Handle[]{p[0], p[3], ann});
        assertEquals(List.of("P0", "P3", "Ann"), names(q.getCandidateCollection("Person")));
        assertEquals(List.of("Ann", "P3"), names(q.execute().nextAll()));
        q.close();
    }

    @Test
    public void byteArrayAndLinkSetPredicatesAndBoundByteArray() {
        ClassHandle person = s.locateClass("Person");
        assertEquals(List.of("P2"), names(person.select(code.eq(new byte[]{2, 4}))));
        // P3's team holds P1, and P4's holds P3; P0 to P2 have no team.
        assertEquals(List.of("P3", "P4"), names(person.cursorSelect(team.intersects(new Handle[]{p[1], p[3]}), 1)));
        // A byte array bound to $1 compares by content, and {3, 6} is P3's code.
        assertEquals(List.of("P3"), vql("select selfoid from Person where code = $1", new byte[]{3, 6}));
    }

    @Test
    public void projectionGivesARowOfValuesPerObject() {
        FundQuery q = new FundQuery(s, "select name, age from Person where age > $a");
        q.bind("a", 35);
        // Age over 35 leaves Ann, P2, P3 and P4, and each row holds the selected values in column
        // order.
        assertEquals("[[Ann, 52], [P2, 40], [P3, 50], [P4, 60]]", Arrays.deepToString(q.execute().allRows()));
        try {
            // The error comes from execute, on an attribute that Person lacks.
            new FundQuery(s, "select name, salary from Person").execute();
            fail();
        } catch (VException e) {
            assertEquals(6012, e.getErrno());
        }
    }

    @Test
    public void byteArrayOrderLinkSetRelationAndColumnKinds() {
        ClassHandle person = s.locateClass("Person");
        // element by element, a prefix first
        assertEquals(List.of("P0", "P1"), names(person.select(code.lt(new byte[]{2}))));
        // {2, 4} starts with {2}, so the shorter array is the smaller and P2 counts as >= {2};
        // P0's {0, 0} and P1's {1, 2} fall below.
        assertEquals(List.of("P2", "P3", "P4"), names(person.select(code.ge(new byte[]{2}))));
        Handle[] two = {p[2], p[0]};
        // Only P3's team holds both P2 and P0; those with no team are not supersets of it.
        assertEquals(List.of("P3"), names(person.select(team.supersetOf(two))));
        assertEquals(List.of("P0", "P1", "P2", "P4"), names(person.select(team.notSupersetOf(two))));
        // In P4's row, pay is 1000.25 * 4 = 4001.0 as a Double and id is 4 as a Long, followed by
        // the boss handle, then code and team as Object arrays.
        Object[] row = (Object[]) new FundQuery(s, "select selfoid, pay, id, boss, code, team from Person where name = 'P4'")
                .execute().nextRow();
        assertEquals(Arrays.asList(p[4], 4001.0, 4L, ann), Arrays.asList(row).subList(0, 4));
        assertArrayEquals(new Object[]{(byte) 4, (byte) 8}, (Object[]) row[4]);
        assertArrayEquals(new Object[]{p[3]}, (Object[]) row[5]);
    }

    @Test
    public void isaMatchesAndUnsignedByteArrays() {
        ClassHandle person = s.locateClass("Person");
        // These changes are not committed, yet the selections below see them.
        p[0].put(code, new byte[]{-1});
        p[1].put(team, new Handle[]{ann, p[0]});
        // isa: exactly the class, for a link array some element; matches: the whole string
        assertEquals(List.of("P0", "P1", "P2", "P3", "P4"), names(person.select(boss.isa("Manager"))));
        // isa is exact: Ann is a Manager, not a Person, so every boss fails isa Person.
        assertEquals(List.of("P0", "P1", "P2", "P3", "P4"), names(person.select(boss.notIsa("Person"))));
        assertEquals(List.of("P1"), names(person.select(team.isa("Manager"))));
        // P1's team now holds P0, a Person, so P1 fails, as do P3 and P4, whose teams hold
        // Persons; P0 and P2, with no team, pass.
        assertEquals(List.of("P0", "P2"), names(person.select(team.notIsa("Person"))));
        assertEquals(List.of("P1", "P3"), names(person.select(name.matches("P[13]"))));
        // Matching takes the whole string, so no name matches the bare "P" and every Person
        // passes.
        assertEquals(List.of("P0", "P1", "P2", "P3", "P4"), names(person.select(name.notMatches("P"))));
        // Unsigned, P0's {-1} is 255 and sorts above {1, 2, 3}; P1's {1, 2} is a prefix and so is
        // smaller.
        assertEquals(List.of("P1"), names(person.select(code.asUnsignedByteArray().lt(new byte[]{1, 2, 3}))));
        // Here too P0 ranks above {1, 2, 3}, as do P2's {2, 4} and the codes after it; only P1
        // falls below.
        assertEquals(List.of("P0", "P2", "P3", "P4"), names(person.select(code.gt(new byte[]{1, 2, 3}))));
    }
}
