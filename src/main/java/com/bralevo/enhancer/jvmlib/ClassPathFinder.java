/*
 * Searches each class-path element in order and returns a stream for the first readable match, or
 * null if there is none. Elements ending in .jar or .zip are opened as archives and looked up by a
 * slash-separated entry name; every other element is treated as a directory.
 */
package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/** Finds class files on the path given by the java.class.path
  system property, in directories and in .jar/.zip archives.
 */

public class ClassPathFinder {

    /**
     * Captured once when the finder is built, so later changes to java.class.path are not seen.
     */
    private String[] classpath;

    public ClassPathFinder() {

        super();

        classpath = parseClassPath();

    }

    public DataInputStream findClassStream( String class_name )

        throws IOException {

        char file_sep = File.separatorChar;

        // Archive entries use '/', so the name is built with slashes for both cases; for
        // directories, the element, the platform separator and this name are then joined.
        String file_name =

            Util.translateClassName( class_name, '/' ) + ".class";

        int length = classpath.length;

        for( int i = 0; i < length; i++ ) {

            String element = classpath[i];

            if( element.endsWith( ".jar" ) ||
               element.endsWith( ".zip" ) ) {

                File file = new File( element );

                if( file.isFile() && file.canRead() ) {

                    try {

                        // When the entry is found, the archive stays open because the returned
                        // stream reads from it; the archive is closed only when the entry is
                        // absent.
                        ZipFile zip = new ZipFile( element );

                        ZipEntry entry = zip.getEntry( file_name );

                        if( entry == null ) {

                            zip.close();

                            continue;

                        }

                        InputStream in = zip.getInputStream( entry );

                        return new DataInputStream( in );

                    } catch( ZipException exception ) {

                        // A file that fails to open as an archive is passed over, and the search
                        // continues with the next element.
                        ; // not a valid archive; skip it

                    }

                }

            } else {

                String file_path =

                    element + file_sep + file_name;

                File class_file = new File( file_path );

                if( class_file.isFile() && class_file.canRead() ) {

                    InputStream in = new FileInputStream( class_file );

                    return new DataInputStream( in );

                }

            }

        }

        return null;

    }

    static String[] parseClassPath() {

        String classpath = System.getProperty( "java.class.path" );

        String separator = File.pathSeparator;

        return Util.split( classpath, separator );

    }

}
