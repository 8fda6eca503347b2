/*
 * Pairs a parsed class file with the path it will be written back to.
 */
package com.bralevo.enhancer;

import com.bralevo.enhancer.jvmlib.ClassFile;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * EnhancedClassFile keeps the state of a single .class file
 * while it is being enhanced.
 */
public class EnhancedClassFile {

    ClassFile clazz;
    String file_name;

    public EnhancedClassFile(ClassFile clazz, String file_name) {
        this.clazz = clazz;
        this.file_name = file_name;
    }

    public void write() throws IOException {
        File file = new File(file_name);
        String parent_name = file.getParent();
        if (parent_name != null) {
            File parent = new File(parent_name);
            parent.mkdirs();
        }

        // The class is first written to name.new, so a failed write leaves the existing file
        // untouched.
        String temp_name = file_name + ".new";
        File temp_file = new File(temp_name);
        FileOutputStream fout = new FileOutputStream(temp_name);
        DataOutputStream out = new DataOutputStream(fout);

        clazz.write(out);
        out.close();

        // An existing file is moved to name.old, the new file is renamed into its place, and the
        // backup is then deleted. Any stale name.old is removed first so that the rename can
        // succeed.
        if (file.exists()) {
            File backup_file = new File(file_name + ".old");
            if (backup_file.exists()) {
                backup_file.delete();
            }
            file.renameTo(backup_file);
            temp_file.renameTo(file);
            backup_file.delete();
        } else {
            temp_file.renameTo(file);
        }

    }
}
