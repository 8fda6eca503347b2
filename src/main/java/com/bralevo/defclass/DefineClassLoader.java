package com.bralevo.defclass;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

/**
 * The class loader of the DefineClass utility: it finds the enhanced classes
 * (and their picklers) under the given directories, after asking its parent.
 */
public class DefineClassLoader extends URLClassLoader {

    /**
     * @param searchPaths the directories (Strings) that hold the classes, laid out by package.
     */
    public DefineClassLoader(Vector searchPaths) throws MalformedURLException {
        // The parent is this class's loader, so a class it can see is taken from there before the
        // directories are searched.
        super(toURLs(searchPaths), DefineClassLoader.class.getClassLoader());
    }

    private static URL[] toURLs(Vector searchPaths) throws MalformedURLException {
        // No paths give no URLs, so every class then comes from the parent.
        URL[] urls = new URL[searchPaths.size()];
        for (int i = 0; i < urls.length; i++) {
            // For a directory that exists, toURI ends the URL with a slash, which URLClassLoader
            // needs in order to read it as a directory and not as a jar.
            urls[i] = new File((String) searchPaths.elementAt(i)).toURI().toURL();
        }
        return urls;
    }
}
