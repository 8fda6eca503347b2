package com.bralevo.enhancer;

import com.bralevo.enhancer.jvmlib.ClassFile;
import com.bralevo.enhancer.jvmlib.Util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class FileEnhancer {

    /** Used to do the actual enhancing. */
    Enhancer enhancer;

    EnhancerConfig config;

    /** Strings denoting the class files. */
    String[] file_names;

    /** The directory that the enhanced class files will be written to. */
    String out_dir_name;

    boolean force;
    boolean nocopy;
    boolean quiet;

    private ArrayList enhancedClassFiles;

    /**
     * Create a FileEnhancer with the specified configuration.
     *
     * @param config The EnhancerConfig used for enhancing.
     * @param file_names The names of class files to be enhanced.
     * @param out_dir_name The name of the directory to place enhanced files.
     * @param force If true, don't check time stamps.
     * @param nocopy If true, leave output directory empty.
     * @param quiet If true, don't print output.
     */
    public FileEnhancer(EnhancerConfig config, String[] file_names,
			String out_dir_name, boolean force, boolean nocopy,
			boolean quiet) {
	this.enhancer = new Enhancer(config);
	this.config = config;
	this.file_names = file_names;
	this.out_dir_name = out_dir_name;
	this.force = force;
	this.nocopy = nocopy;
	this.quiet = quiet;
	this.enhancedClassFiles = new ArrayList(file_names.length);
    }

    /**
     * Run the enhancer as specified by the flags to the constructor.
     *
     * @exception Throwable any exception that occured while enhancing.
     */
    public void run() throws Throwable {
	// An empty input list is treated as an error rather than a silent no-op.
	if (file_names.length == 0) {
	    throw new MissingInputFilesException();
	}
	int flen = file_names.length;
	for (int i = 0; i < flen; i++) {
	    enhance(file_names[i]);
	}
	// Writing is deferred until every input has been enhanced, so one failing class leaves no
	// partially written output.
	if (enhancedClassFiles.size() != 0) {
	    int size = enhancedClassFiles.size();
	    for (int j = 0; j < size; ++j) {
		EnhancedClassFile op = (EnhancedClassFile) enhancedClassFiles.get(j);
		op.write();
	    }
	}
    }

    /**
     * Enhance the class file with the given file name. May recursively
     * call enhance on files contained in directories.
     *
     * @param file_name_in The name of the class file to enhance.
     */
    void enhance(String file_name_in) throws Throwable {

	// Handle linked directories
	File file_in = new File(file_name_in);
	// Canonicalizing resolves links before the directory test and before the path is reused as a
	// prefix for children.
	file_name_in = file_in.getCanonicalPath();
	file_in = new File(file_name_in);

	/* Call enhance recursively for each file in a
	    directory. */
	if (file_in.isDirectory()) {
	    String prefix = file_name_in + File.separatorChar;
	    String[] file_names = file_in.list();
	    int flen = file_names.length;
	    // Directory entries are sorted so that files are processed in a repeatable order.
	    Util.sort(file_names);
	    for (int i = 0; i < flen; i++) {
		enhance(prefix + file_names[i]);
	    }
	    return;
	}
	// Ignore non-class files, and generated pickler class files.
	if (!file_name_in.endsWith(".class")
		|| file_name_in.endsWith("_Pickler_Vj.class")) {
	    return;
	}

	// The file passed all checks, try to enhance it.
	FileInputStream fin = new FileInputStream(file_name_in);
	DataInputStream in = new DataInputStream(fin);
	ClassFile clazz = ClassFile.read(in);
	in.close();

	String dir_name = null;				// not determined yet
       // Enum classes are registered as they are read, so only enum fields in files processed
       // earlier get a type mapping from this enhancer.
       if (clazz.getisEnum()) {
            enhancer.getEnumClasses().add("L"+clazz.getName()+";");

            //Object Enum
            enhancer.put_type_info("L"+clazz.getName()+";","Enum", "AttrString");
        }

	// Check if output files already exist and are newer
	if (out_dir_name == null) {
	    // put output files in same dir as input files
            dir_name = file_in.getParent();
	} else {
	    
	    // put output files in specified output directory
	    String file_name_out = getFileName(clazz, dir_name);
	    File file_out = new File(file_name_out);
	    // Unless forced, an output newer than its input is taken as current and the class is
	    // skipped, including its category printout.
	    if (!force && file_out.exists()) {
		if (file_in.lastModified() < file_out.lastModified()) {
		    // output file is newer so do nothing
		    return;
		}
	    }
	}

	String class_name = clazz.toDotName();
	char category = config.categoryOfClass(class_name);

	if (!quiet) {
	    String padded_name = Util.pad_string(class_name + ' ', 50, '.', false);
	    String cat_string = Enhancer.categoryAsString(category);
	    System.out.println(padded_name + ".. " + cat_string);
	}

	// Interfaces and 'n' classes still pass through enhance when copying to a separate output
	// directory, which returns them unchanged, so the output tree holds every class.
	if ((category != 'n' && (clazz.access_flags & 0x200) == 0)
		|| out_dir_name != null && !nocopy) {
	    ClassFile[] clazzes = enhancer.enhance(clazz, category);
	    for (int i = 0; i < clazzes.length; i++) {
		enhancedClassFiles.add(new EnhancedClassFile(clazzes[i],
                        getFileName(clazzes[i], dir_name)));
	    }
	}
    }

    /*
     * Used locally to avoid redoing code for getting the classfile name.
     */
    String getFileName(ClassFile clazz, String dir_name) {
	if (out_dir_name == null) {
	    String class_name = clazz.toNoPackageName();
	    return dir_name + File.separatorChar + class_name + ".class";
	} else {
	    return clazz.toFileName(out_dir_name);
	}
    }
}
