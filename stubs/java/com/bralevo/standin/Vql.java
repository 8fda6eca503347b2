// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.standin;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the database server: the VQL statements that the library and its users send,
 *     select selfoid|attr[, ...] from [only] Class [where attr op value [and|or ...]]
 * with ( ), not, the operators = == != <> < <= > >=, and values that are numbers, quoted
 * strings, or parameters: $1, $2, ... by position, $name by name (a byte array bound to one
 * compares element by element). Any other statement is refused with error 4120.
 */
public class Vql {

    final String text;
    final Vector tokens = new Vector();
    int pos;
    /** the select list: selfoid or attribute names */
    public final Vector columns = new Vector();
    /** the class selected from, whether only its own instances, and the condition or null */
    public final String cls;
    public final boolean only;
    final Object[] cond;

    public Vql(String text) {
        this.text = text;
        tokenize();
        expect("select");
        do columns.addElement(name());
        while (accept(","));
        expect("from");
        only = accept("only");
        cls = name();
        cond = accept("where") ? or() : null;
        if (pos < tokens.size())
            throw error("unexpected " + tokens.elementAt(pos));
    }

    /** The loids of the objects of the database that the statement selects, in loid order. */
    public static long[] select(Db d, String text, Object[] subs) {
        Hashtable params = new Hashtable();
        for (int i = 0; subs != null && i < subs.length; i++)
            params.put(String.valueOf(i + 1), subs[i]);
        return new Vql(text).select(d, params, null);
    }

    /**
     * Selects with the values of the parameters by name ("1", "2", ... by position), among the
     * candidates (loids) when they are given, else among all instances of the class.
     */
    public long[] select(Db d, Hashtable params, Vector candidates) {
        if (d.classObj(cls) == null)
            throw Store.error(6002, cls);
        for (int i = 0; i < columns.size(); i++) {
            String c = (String) columns.elementAt(i);
            if (!c.equalsIgnoreCase("selfoid") && d.attribute(d.classObj(cls).loid, c) == null)
                throw Store.error(6012, c);
        }
        Vector all = d.instances(cls, !only);
        Vector found = new Vector();
        for (int i = 0; i < all.size(); i++) {
            Obj o = (Obj) all.elementAt(i);
            if ((candidates == null || candidates.contains(new Long(o.loid))) && (cond == null || eval(d, o, cond, params)))
                found.addElement(new Long(o.loid));
        }
        return Schema.toLongs(found);
    }

    // A condition is a tree of Object[]: {"or", a, b}, {"and", a, b}, {"not", a} or
    // {op, attribute, value}.

    Object[] or() {
        Object[] c = and();
        while (accept("or"))
            c = new Object[]{"or", c, and()};
        return c;
    }

    Object[] and() {
        Object[] c = atom();
        while (accept("and"))
            c = new Object[]{"and", c, atom()};
        return c;
    }

    Object[] atom() {
        if (accept("(")) {
            Object[] c = or();
            expect(")");
            return c;
        }
        if (accept("not"))
            return new Object[]{"not", atom()};
        String attr = name();
        String op = next();
        if (!java.util.Arrays.asList(new String[]{"=", "==", "!=", "<>", "<", "<=", ">", ">="}).contains(op))
            throw error("no comparison after " + attr);
        return new Object[]{op, attr, value()};
    }

    Object value() {
        String t = next();
        if (t.startsWith("'") || t.startsWith("\""))
            return t.substring(1, t.length() - 1);
        if (t.startsWith("$"))
            return new Object[]{"$", t.substring(1)};
        try {
            if (t.indexOf('.') >= 0 || t.indexOf('e') >= 0 || t.indexOf('E') >= 0)
                return new Double(t);
            return new Long(t);
        } catch (NumberFormatException e) {
            throw error("bad value " + t);
        }
    }

    boolean eval(Db d, Obj o, Object[] c, Hashtable params) {
        String op = (String) c[0];
        if (op.equals("or")) return eval(d, o, (Object[]) c[1], params) || eval(d, o, (Object[]) c[2], params);
        if (op.equals("and")) return eval(d, o, (Object[]) c[1], params) && eval(d, o, (Object[]) c[2], params);
        if (op.equals("not")) return !eval(d, o, (Object[]) c[1], params);
        String attr = (String) c[1];
        if (d.attribute(o.cls, attr) == null && !Schema.isSystem(d.get(o.cls)))
            throw Store.error(6012, attr);
        Object x = c[2];
        if (x instanceof Object[]) {
            x = params.get(((Object[]) x)[1]);
            if (x == null)
                throw error("no value for $" + ((Object[]) c[2])[1]);
        }
        int r = compare(o.values.get(attr), x, false);
        if (op.equals("=") || op.equals("==")) return r == 0;
        if (op.equals("!=") || op.equals("<>")) return r != 0;
        if (op.equals("<")) return r < 0;
        if (op.equals("<=")) return r <= 0;
        if (op.equals(">")) return r > 0;
        return r >= 0;
    }

    /**
     * Compares a stored value with a query operand: numbers by value, strings as text, byte arrays
     * element by element, as unsigned bytes when unsigned (none is an empty one).
     */
    public static int compare(Object v, Object x, boolean unsigned) {
        if (v instanceof byte[] || x instanceof byte[]) {
            byte[] a = v == null ? new byte[0] : (byte[]) v, b = x == null ? new byte[0] : (byte[]) x;
            return unsigned ? java.util.Arrays.compareUnsigned(a, b) : java.util.Arrays.compare(a, b);
        }
        if (x instanceof String || v instanceof String) {
            String a = v == null ? "" : v.toString();
            return a.compareTo(x == null ? "" : x.toString());
        }
        if (v instanceof Boolean) v = new Integer(((Boolean) v).booleanValue() ? 1 : 0);
        if (x instanceof Boolean) x = new Integer(((Boolean) x).booleanValue() ? 1 : 0);
        if (v instanceof Character) v = new Integer(((Character) v).charValue());
        if (x instanceof Character) x = new Integer(((Character) x).charValue());
        if (!(v instanceof Double || v instanceof Float || x instanceof Double || x instanceof Float)) {
            long a = v == null ? 0 : ((Number) v).longValue();
            long b = x == null ? 0 : ((Number) x).longValue();
            return a < b ? -1 : a == b ? 0 : 1;
        }
        double a = v == null ? 0 : ((Number) v).doubleValue();
        double b = x == null ? 0 : ((Number) x).doubleValue();
        return a < b ? -1 : a == b ? 0 : 1;
    }

    // ------------------------------------------------------------------

    void tokenize() {
        int i = 0, n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            int j = i + 1;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            } else if (c == '\'' || c == '"') {
                j = text.indexOf(c, i + 1);
                if (j < 0) throw error("unterminated string");
                j++;
            } else if ("=<>!".indexOf(c) >= 0) {
                while (j < n && "=<>".indexOf(text.charAt(j)) >= 0) j++;
            } else if ("(),".indexOf(c) < 0) {
                while (j < n && (Character.isLetterOrDigit(text.charAt(j)) || "_.:$-".indexOf(text.charAt(j)) >= 0)) j++;
                if (j == i + 1 && !Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '-')
                    throw error("unexpected " + c);
            }
            tokens.addElement(text.substring(i, j));
            i = j;
        }
    }

    String next() {
        if (pos >= tokens.size())
            throw error("unexpected end");
        return (String) tokens.elementAt(pos++);
    }

    boolean accept(String word) {
        if (pos < tokens.size() && word.equalsIgnoreCase((String) tokens.elementAt(pos))) {
            pos++;
            return true;
        }
        return false;
    }

    void expect(String word) {
        if (!accept(word))
            throw error("\"" + word + "\" expected");
    }

    String name() {
        String t = next();
        if (!Character.isLetter(t.charAt(0)) && t.charAt(0) != '_')
            throw error("a name expected, not " + t);
        return t;
    }

    RuntimeException error(String what) {
        return Store.error(4120, what + " in: " + text);
    }
}
