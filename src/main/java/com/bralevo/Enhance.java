/*
 * Enhancer command line: parses flags into EnhanceFlags, applies defaults, checks usage and flag
 * errors, then reads the config file and runs a FileEnhancer over the input files. Failures of the
 * listed user-level exception types become a one-line error and exit status 1. Any other throwable
 * is rethrown out of main.
 */
package com.bralevo;

import com.bralevo.enhancer.CannotFindClassException;
import com.bralevo.enhancer.CategoryMismatchException;
import com.bralevo.enhancer.ConfigFile;
import com.bralevo.enhancer.ConfigFileCache;
import com.bralevo.enhancer.EnhanceFlags;
import com.bralevo.enhancer.Enhancer;
import com.bralevo.enhancer.FieldNotFoundException;
import com.bralevo.enhancer.FileEnhancer;
import com.bralevo.enhancer.MissingConfigFileException;
import com.bralevo.enhancer.MissingInputFilesException;
import com.bralevo.enhancer.NoMatchingPatternException;
import com.bralevo.enhancer.SecurityViolationException;
import com.bralevo.enhancer.config.Flag;
import com.bralevo.enhancer.config.FlagsProcessor;
import com.bralevo.enhancer.jvmlib.Util;

import java.util.Enumeration;

public class Enhance {

    // -------------------------------------------------------------------------
    // main
    // -------------------------------------------------------------------------

    public static void main(String[] args) throws Throwable {
        Flag[] flags = new Flag[]{
                new Flag("config", true, true),
                new Flag("in", true, true),
                new Flag("out", true, true),
                new Flag("force", true, false),
                new Flag("manualdirty", true, false),
                new Flag("nocopy", true, false),
                new Flag("puretransient", true, false),
                new Flag("quiet", true, false),
                new Flag("noprivatize", true, false),
                new Flag("verbose", true, false),
        };
        FlagsProcessor fp = new FlagsProcessor(flags);
        EnhanceFlags ef = new EnhanceFlags();
        fp.process(args, ef);
        // Without -config, the file config.jvi is read.
        if (ef.f_config == null) ef.f_config = "config.jvi";
        // -quiet suppresses only this banner here; the usage text and errors below still print.
        if (!ef.f_quiet) Util.println(
                "Enhance utility, JVI 8.0.1.  Copyright (c) 2005 Example Systems Ltd");
        // Checks the raw arguments, not ef.args, so a run with flags but no files passes and may
        // fall back to -in below.
        if (args.length == 0) {
            Util.println("Usage: java com.bralevo.Enhance "
                    + "[-config <config file>] [-out <outdir>] "
                    + "[-force] [-manualdirty] [-nocopy] [-puretransient] [-quiet] "
                    + "file1 file2 ...");
            System.exit(1);
        }
        if (!fp.errors.isEmpty()) {
            for (Enumeration e = fp.errors.elements(); e.hasMoreElements();) {
                Throwable t = (Throwable) e.nextElement();
                error(t.getMessage());
            }
            System.exit(1);
        }
        Util.println();
        if (ef.args.length == 0 && ef.f_in != null) {
            // use the -in file when no input files are given
            ef.args = new String[]{ef.f_in};
        }
        try {
            // The cache is built from inverted flags: -manualdirty and -noprivatize turn the first
            // two options off, while -puretransient is passed as given.
            ConfigFile cf = new ConfigFileCache(!ef.f_manualdirty, !ef.f_noprivatize, ef.f_puretransient);
            // Reading the config must come before FileEnhancer is built, because the enhancer
            // takes the populated cf.
            Enhancer.readConfigFile(cf, ef.f_config);
            FileEnhancer fe = new FileEnhancer(cf, ef.args, ef.f_out,
                    ef.f_force, ef.f_nocopy, ef.f_quiet);
            fe.run();
            System.exit(0);
        } catch (Throwable t) {
            // These types count as expected user errors and are shown as a short message instead
            // of a stack trace.
            Class[] errors = new Class[]{
                    CategoryMismatchException.class,
                    MissingConfigFileException.class,
                    MissingInputFilesException.class,
                    NoMatchingPatternException.class,
                    SecurityViolationException.class,
                    CannotFindClassException.class,
                    FieldNotFoundException.class,
            };
            String msg = Util.getExceptionMessage(errors, t);
            // An unlisted throwable propagates out of main, which is declared to throw Throwable,
            // so it is not masked by a plain message.
            if (msg == null) throw t;
            error(msg);
            System.exit(1);
        }
    }

    // -------------------------------------------------------------------------
    // Utils
    // -------------------------------------------------------------------------

    static void error(String s) {
        Util.println("Error: " + s);
    }
}
