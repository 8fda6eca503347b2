/*
 * Holds the class category rules read from config files, along with three flags it returns
 * directly. Rules are kept in file order as a list of lookups: each glob gets its own
 * ConfigEntryPattern, while runs of consecutive exact names share one ConfigEntryTable. getEntry
 * asks each lookup in turn and the first hit wins, so order decides between overlapping rules. A
 * snapshot array of the list is built lazily and discarded on every add.
 */
package com.bralevo.enhancer;

import com.bralevo.enhancer.jvmlib.Util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * <p> Each line in a config file has the form:</p><pre> c classname </pre>
 * <p> Where c is one of p, c or t, and classname is a class name optionally
 * containing globs. Blank lines are ignored and # introduces a comment
 * that ends at EOL.</p>
 */
public class ConfigFile implements EnhancerConfig {

    Vector entries_vector = new Vector();
    ConfigEntries[] entries_array;
    boolean track_scos;
    boolean privatize_fields;
    boolean pure_transient;

    public ConfigFile(
            boolean track_scos, boolean privatize_fields, boolean pure_transient) {
        this.track_scos = track_scos;
        this.privatize_fields = privatize_fields;
        this.pure_transient = pure_transient;
    }

    public void add(ConfigEntry entry) {
        // Dropping the snapshot makes getEntries rebuild it on the next lookup.
        entries_array = null;
        if (entry.pattern.isGlob()) {
            entries_vector.addElement(new ConfigEntryPattern(entry));
        } else {
            ConfigEntryTable table;
            // Only a table at the end of the list is reused. If B* is a glob, the rules p A, c B*,
            // t C become table{A}, pattern B*, table{C}, so the glob keeps its place in the order.
            if (entries_vector.isEmpty()
                    || !(entries_vector.lastElement() instanceof ConfigEntryTable))
            {
                table = new ConfigEntryTable();
                entries_vector.addElement(table);
            } else {
                table = (ConfigEntryTable) entries_vector.lastElement();
            }
            table.add(entry);
        }
    }

    public void addFile(BufferedReader reader) throws IOException {
        for (String line = reader.readLine(); line != null; line = reader
                .readLine()) {
            // For the line "p com.x.Foo # note" the comment is cut off and the rest trimmed,
            // giving category 'p' and pattern com.x.Foo; the category letter is not checked.
            int comment_start = line.indexOf("#");
            if (comment_start != -1) {
                line = line.substring(0, comment_start);
            }
            line = line.trim();
            if (line.length() > 0) {
                char category = line.charAt(0);
                String pattern_string = line.substring(1).trim();
                Pattern pattern = new Pattern(pattern_string);

                ConfigEntry entry = new ConfigEntry(category, pattern);
                add(entry);
            }
        }
    }

    public void addFile(String file_name) throws IOException {
        FileReader fin = new FileReader(file_name);
        BufferedReader in = new BufferedReader(fin);
        // The reader is closed only after every line has been added.
        addFile(in);
        in.close();
    }

    public ConfigEntry getEntry(String class_name) {
        ConfigEntries[] array = getEntries();
        for (int i = 0, length = array.length; i < length; i++) {
            ConfigEntries entries = array[i];
            ConfigEntry entry = entries.getEntry(class_name);
            if (entry != null) {
                return entry;
            }
        }
        return null;
    }

    public char categoryOfClass(String class_name) {
        // The name is translated with '.' separators before lookup. When no rule matches, this is
        // an error rather than a default category.
        class_name = Util.translateClassName(class_name, '.');
        ConfigEntry entry = getEntry(class_name);
        if (entry == null) {
            throw new NoMatchingPatternException(class_name);
        }
        return entry.category;
    }

    public int categoryOfField(String class_name, String field_name,
                               boolean is_java_transient) {
        // Java transient fields get 1 when pure_transient is set and 2 otherwise; all other fields
        // get 0.
        if (is_java_transient) {
            return pure_transient ? 1 : 2;
        }
        return 0;
    }

    public String oidAttrName(String class_name) {
        // Every class uses the same oid attribute name.
        return "_vj_oid";
    }

    public boolean privatizeField(String class_name, String field_name) {
        return privatize_fields;
    }

    public boolean trackSCOs() {
        return track_scos;
    }

    ConfigEntries[] getEntries() {
        if (entries_array == null) {
            int length = entries_vector.size();
            entries_array = new ConfigEntries[length];
            for (int i = 0; i < length; i++) {
                entries_array[i] = (ConfigEntries) entries_vector.elementAt(i);
            }
        }
        return entries_array;
    }
}
