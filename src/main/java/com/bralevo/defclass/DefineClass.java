package com.bralevo.defclass;

import com.bralevo.enhancer.MissingInputFilesException;
import com.bralevo.enhancer.jvmlib.ClassFile;
import com.bralevo.enhancer.jvmlib.Util;
import com.bralevo.fund.VException;
import com.bralevo.trans.Jod;
import com.bralevo.trans.TransSession;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * This class generates the database schema for the BRALEVO Database for the
 * current enhanced classes by the BRALEVO Defineclass utility.  It can also be
 * used for defining database schema for enhanced classes at run time.
 */

public class DefineClass {

    String[] fileNames;
    DefineClassFlags flags;
    TransSession session;
    /**
     * This method initializes a new <code>DefineClass</code> object.
     * @param flags command line options and input file names.
     */

    public DefineClass(DefineClassFlags flags) {
        this.fileNames = flags.args;
        this.flags = flags;
        this.session = null;
    }
    /**
     * Loads the classes named by the input files, prints the resulting
     * schema changes, asks for confirmation unless prompting is disabled,
     * and applies and commits the changes to the database.
     */
    public void run() 
        throws Throwable
    {
        Vector searchPathsVector = new Vector();
        
        // With no inputs there is nothing to define, so the run stops before any session is
        // opened.
        if (fileNames.length == 0) {
            throw new MissingInputFilesException();
        }
        Properties p = new Properties();
        p.put("database", flags.f_db);
        // The password is only sent when a user name is also given.
        if (flags.f_username != null) {
            p.put("userName", flags.f_username);
            if (flags.f_password != null) {
                p.put("userPassword", flags.f_password);
            }
        }

        session = new TransSession(p);

        // The attribute order must be set before any schema changes are built, since evolve
        // changes compare the class's existing order against it.
        session.setAttributeOrder(flags.f_sortattribute);

        // Directory arguments also become search paths for class loading, so classes found in them
        // can resolve their dependencies.
        for (int i = 0; i < fileNames.length; i++) {
            File file = new File(fileNames[i]);
            if(file.isDirectory()) {
                searchPathsVector.addElement(file.getCanonicalPath());
            }
        }
        // The session keeps its default loader when no directory was given.
        if(searchPathsVector.size() != 0) {
        DefineClassLoader defclassloader = new DefineClassLoader(searchPathsVector);
        session.setSessionClassLoader(defclassloader);
        }
        
        Vector classObjectsVector = getClassObjects(fileNames);
        Vector schemaChangeObjects = classObjectsToSchemaChange(classObjectsVector, session, flags);
        // Changes are listed before asking, so the user sees what will be applied; with prompting
        // disabled they are printed after each update instead.
        if(!flags.f_noprompt) {
            for(int i = 0; i < schemaChangeObjects.size(); i++) {
                SchemaChange scObj = 
                            (SchemaChange) schemaChangeObjects.elementAt(i);
                scObj.print();
            }
        }
        boolean accept = true;
        // The question is only asked when there is at least one change; otherwise acceptance
        // defaults to true.
        if(schemaChangeObjects.size() > 0 && !flags.f_noprompt) {
            accept = getUserInput();
        }
        if (accept) {
            for (int i = 0; i < schemaChangeObjects.size(); i++) {
                SchemaChange scObj = (SchemaChange)schemaChangeObjects.elementAt(i);
                scObj.update();
                if(flags.f_noprompt) {
                    scObj.print();
                }
            }
            // Commit happens only after every change updated; an exception from any update skips
            // the commit and session end.
            if(schemaChangeObjects.size() > 0) {
                session.commit();
                System.out.println("Schema Changes Made");
            } else {
                System.out.println("No Changes Required.");
            }
        } else {
            System.out.println("No Changes Made");
        }

        // Redefine is a second pass: schema changes are rebuilt against the database state just
        // committed and applied again, so the classes checked in the first pass are forgotten.
        if(accept && flags.f_redefine) {
            SchemaChange.clearKnown();
            schemaChangeObjects = classObjectsToSchemaChange(classObjectsVector, session, flags);
            for (int i = 0; i < schemaChangeObjects.size(); i++) {
                SchemaChange scObj = (SchemaChange)schemaChangeObjects.elementAt(i);
                scObj.update();
            }
            session.commit();
        }
        // The known-class record is cleared so a later run in the same process starts afresh.
        SchemaChange.clearKnown();
        session.endSession();
    }
    /**
         * Called from class DefineClass-
         * converts each class object into a schema change object
         * normally this list would consist of one item but sometimes it may
         * result into multiple schema change objects as well.
         */
    
    private Vector classObjectsToSchemaChange(Vector classObjectsVector, 
                                              TransSession session,
                                  DefineClassFlags flags)
    {
        Vector schemaChangeVector = new Vector();
        for (int i = 0; i < classObjectsVector.size(); i++) {
            Class clazz = (Class) classObjectsVector.elementAt(i);
            Vector scVectorForClass = 
                            SchemaChange.classObjectToSchemaChange(clazz, session, flags);
            for(int j = 0; j < scVectorForClass.size(); j++) {
                SchemaChange scElement =
                            (SchemaChange) scVectorForClass.elementAt(j);
                // Duplicates are detected by class name through SchemaChange.equals, so a class
                // reached from several inputs is changed only once.
                if(!schemaChangeVector.contains(scElement)) {
                    schemaChangeVector.addElement(scElement);
                }
            }
        }
        return schemaChangeVector;
    }
    
    /**
     * The directory name is traversed recursively; every class file that is
     * not a pickler class is read and its Class is loaded through the
     * session.  The resulting Class objects are added to a <code>Vector
     * </code>.
     */
    
    private void addClassesFromDirectory(Vector classObjectsVector, 
                                        String dirName)
        throws IOException 
    {
        File inputFile = new File(dirName);
        String canonicalFileName = inputFile.getCanonicalPath();
        // Child paths are built from the path as given, not the canonical one, so relative inputs
        // stay relative.
        String prefix = inputFile.getPath() + File.separator;
        if(inputFile.exists() && inputFile.isDirectory()) {
            inputFile = new File(canonicalFileName);
            String[] filesInDirectory = inputFile.list();
            for(int i = 0; i < filesInDirectory.length; i++) {
                String absFileName = prefix + filesInDirectory[i];
                inputFile = new File(absFileName);
                // Subdirectories are recursed into, then the name test below still runs on the
                // directory entry itself.
                if(inputFile.isDirectory()){
                    addClassesFromDirectory(classObjectsVector, absFileName);
                }
                // Generated pickler classes are skipped; any name ending with ".class" is read as a
                // class file.
                if(!filesInDirectory[i].endsWith("_Pickler_Vj.class") &&
                   filesInDirectory[i].endsWith(".class")) {
                        FileInputStream fin = new FileInputStream (absFileName);
                        DataInputStream in = new DataInputStream(fin);
                        // The class name comes from the class file contents, not from the file's
                        // path.
                        ClassFile clazz = ClassFile.read(in);
                        in.close();
                        String class_name = clazz.toDotName();
                        // A class that fails to load is reported and skipped so the rest of the
                        // directory is still processed.
                        try {
                                Class classFromClazz = session.classForName(class_name);
                                classObjectsVector.addElement(classFromClazz);
                        } catch (Throwable t) {
                                if (t instanceof VException) {
                String msg = "Error: " + t.getMessage() + "\twhile defining "
                                                + class_name;
                                    System.out.println(msg);
                                 } else {
                System.out.println("Error: " + t.toString() + "\n\twhile defining " + class_name);
                                 }
                        }
                              
                }
            }
        }
    }

    /**
     * Called if the command line arguments contains a name of jar file.
     * The jar file is iterated and every entry ending with ".class" that is
     * not a pickler class is loaded through the session and added to the
     * <code>Vector</code>.
     */

    private void addClassesFromJarFile(Vector classObjectsVector,
                                       String jarFileName)
        throws Throwable
    {
        ZipFile jarFile = new ZipFile(jarFileName);
        Enumeration e = jarFile.entries();
        while(e.hasMoreElements()) {
            ZipEntry zentry = (ZipEntry) e.nextElement();
            String fileName = zentry.getName();
            // Entry names are turned into class names by cutting at the first ".class" and
            // translating path separators to dots.
            if(!fileName.endsWith("_Pickler_Vj.class") && fileName.endsWith(".class")) {
                int index = fileName.indexOf(".class");
                String classFileName = fileName.substring(0, index);
                classFileName = Util.translateClassName(classFileName, '.');
                try {
                    Class c = session.classForName(classFileName);
                    classObjectsVector.addElement(c);
                } catch (Throwable throwable) {
                    if (throwable instanceof VException) {
                        String msg = "Error: " + throwable.getMessage() + "\twhile defining "
                                        + classFileName;
                        System.out.println(msg);
                    } else {
                        System.out.println("Error: " + throwable.toString() +
                                "\n\twhile defining " + classFileName);
                    }
                }
            }
        }
    }
    
    /**
     * @return the Class objects for the given input files. Jar files and
     * directories (recursively) are searched for class files; class file
     * names and class names are loaded directly, where plain class names
     * that are not enhanced are skipped with a warning.
     */
  
  private Vector getClassObjects(String[] inputFiles) 
        throws Throwable 
    {
        Vector classObjectsVector = new Vector(inputFiles.length);
        for(int i = 0; i < inputFiles.length; i++) {
            if (inputFiles[i].endsWith(".jar")){
                addClassesFromJarFile(classObjectsVector, inputFiles[i]);
            } else if (inputFiles[i].endsWith(".class")) {
                int index = inputFiles[i].indexOf(".class");
                String classFileName = inputFiles[i].substring(0, index);
                classFileName = Util.translateClassName(classFileName, '.');
                Class c = session.classForName(classFileName);
                classObjectsVector.addElement(c);
            } else {
                File f = new File(inputFiles[i]);
                if(f.isDirectory()) {
                    addClassesFromDirectory(classObjectsVector, inputFiles[i]);
                } else {
                    // A plain class name is loaded, then kept only if it implements Jod, the mark
                    // of an enhanced class.
                    Class c = session.classForName(inputFiles[i]);
                    if (!Jod.class.isAssignableFrom(c)){
                        Util.println ("Warning: " + inputFiles[i] +
                            " is not an Enhanced" + " Class. Skipping class");
                    } else {
                        classObjectsVector.addElement(c);
                    }
                }
            }
        }
        return classObjectsVector;
    }
    
    private boolean getUserInput() 
    {
        Util.println("OK to apply Changes ? (Enter y or yes)");
        String response = readString();
        // Only "y" or "yes", in any case, accept; an empty reply or end of input declines.
        if (response.equalsIgnoreCase("y") ||
            response.equalsIgnoreCase("yes") ) {
            return true;
        }
        return false;
    }
    
    private String readString() 
    {
        String r = "";
        boolean done = false;
        while (!done) {
            try {
                int ch = System.in.read();
                // Reading stops at end of input or at the first CR or LF, so the line ending is
                // never part of the reply.
                if (ch < 0 || (char)ch == '\n' || (char)ch == '\r') {     // EOF or CR or NL
                    done = true;
                } else {
                    r += (char)ch;
                }
            } catch (IOException e) {
                done = true;
            }
        }
        return r;
    }
    
}
