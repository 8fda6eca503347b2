/*
 * Sends progress and error text to standard error, and creates output files and directories whose
 * parent folders may not exist yet. Verbosity is a static flag set by constructing an instance, so
 * the latest construction controls vprint and vprintln for all callers.
 */
package com.bralevo.jfv;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

class MsgHandler
{

    static boolean verbose = false;



    MsgHandler (boolean verbosity)
    {
        // Writes the shared static flag, not per-instance state.
        verbose = verbosity;
    }


    static void vprint(String s)
    {
        if (verbose)
            System.err.print (s);
    } // end vprint


    static void vprintln(String s)
    {
        if (verbose)
            System.err.println (s);
    } // end vprintln


    /**
     * Always printed, whatever the verbosity.
     */
    static void noteln (String s)
    {
        System.err.println (s);
    } // end noteln


    static void handleException(Exception e, String s)
    {
        System.err.println ("Exception ("+e.toString()+"):\n"+s);
    } // end handleException


    static PrintWriter creatWriter (String aName)
        throws IOException
    {
        File aFile = new File (aName);

        // A bare file name has a null parent, and nothing is created. Otherwise the parent
        // directories are created so that FileOutputStream can open the file.
        String parentPath = aFile.getParent ();
        if (parentPath != null) {
            File parentDir = new File (parentPath);
            parentDir.mkdirs();
        }

        return new PrintWriter (new FileOutputStream (aFile));
    }


    static File creatDir (String aName)
        throws IOException
    {
        File aFile = new File (aName);

        String parentPath = aFile.getParent ();
        if (parentPath != null) {
            File parentDir = new File (parentPath);
            parentDir.mkdirs();
        }

        // Returns the File whether or not mkdir created a new directory.
        aFile.mkdir ();
        return aFile;
    }

} // end MsgHandler
