/*
 * Sample persistent class holding one field of each collection type, both library and java.util,
 * so a single stored root exercises all of them. fill puts the same three Person objects into
 * several collections, and toString prints every collection in a fixed order so that outputs from
 * separate runs can be compared as text.
 */
package demo;

import com.bralevo.odmg3.*;
import com.bralevo.util.*;
import java.util.*;

public class Holder {
    /**
     * Each field is created with its object, so a Holder read back from the database is compared
     * against these same types.
     */
    SetOfObject set = new SetOfObject(); ListOfObject list = new ListOfObject(); BagOfObject bag = new BagOfObject();
    ArrayOfObject arr = new ArrayOfObject(); MapOfObject map = new MapOfObject(); VVector vv = new VVector();
    VHashtable vh = new VHashtable(); LargeVector lv = new LargeVector(); DVector dv = new DVector();
    HashMap hm = new HashMap(); ArrayList al = new ArrayList(); TreeMap tm = new TreeMap();

    /**
     * a, b and c are shared between collections, so one stored Person is referenced several times;
     * bag holds a twice and map holds a and c under keys k1 and k2.
     */
    void fill() {
        Person a = new Person("A", 1), b = new Person("B", 2), c = new Person("C", 3);
        set.add(a); set.add(b); list.add(c); list.add(a); list.add(b); bag.add(a); bag.add(a); arr.add(b); arr.add(c);
        map.put("k1", a); map.put("k2", c); vv.addElement(c); vv.addElement("s"); vh.put("x", b);
        lv.addElement(a); lv.addElement(b); dv.addElement(b); dv.addElement("t"); hm.put("one", "1"); al.add(c);
        tm.put("a", "1"); tm.put("b", "2");
    }

    public String toString() {
        // set goes through a TreeSet and map, hm through TreeMaps so that the printed order does
        // not depend on iteration order; vector-like types are listed through elements().
        return "set=" + new TreeSet(names(set)) + " list=" + names(list) + " bag=" + names(bag) + " arr=" + names(arr)
                + " map=" + names(new TreeMap(map).values()) + " vv=" + names(Collections.list(vv.elements()))
                + " vh=" + names(Collections.list(vh.elements())) + " lv=" + names(Collections.list(lv.elements()))
                + " dv=" + names(Collections.list(dv.elements())) + " hm=" + new TreeMap(hm) + " al=" + names(al) + " tm=" + tm;
    }

    /**
     * Replaces each Person with its name and keeps other elements, such as the strings, as they
     * are.
     */
    static List names(Collection c) {
        List l = new ArrayList();
        for (Iterator i = c.iterator(); i.hasNext(); ) {
            Object o = i.next();
            l.add(o instanceof Person ? ((Person) o).name : o);
        }
        return l;
    }
}
