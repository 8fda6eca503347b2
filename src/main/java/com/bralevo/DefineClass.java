/*
 * Parses the arguments into a DefineClassFlags, prints a banner, then stops with status 1 on empty
 * arguments, flag errors or the evolve/redefine pair. Only when all checks pass does it build
 * com.bralevo.defclass.DefineClass from the filled flags and run it.
 */
package com.bralevo;

import com.bralevo.defclass.DefineClassFlags;
import com.bralevo.enhancer.config.Flag;
import com.bralevo.enhancer.config.FlagsProcessor;
import com.bralevo.enhancer.jvmlib.Util;

import java.util.Enumeration;

/**
 * Command-line front end for com.bralevo.defclass.DefineClass; it parses flags, checks them and
 * exits with status 1 on any error.
 */
public class DefineClass {

    // -------------------------------------------------------------------------
    // main
    // -------------------------------------------------------------------------

    public static void main(String[] args) throws Throwable {
        Flag[] flags = new Flag[]{
                new Flag("evolve", true, false),
                new Flag("sortattribute", true, true),
                new Flag("nosort", true, false),
                new Flag("redefine", true, false),
                new Flag("noprompt", true, false),
                new Flag("db", false, true),
                new Flag("username", true, true),
                new Flag("password", true, true),
        };
        FlagsProcessor fp = new FlagsProcessor(flags);
        DefineClassFlags dcf = new DefineClassFlags();
        // Fills dcf from the arguments; problems are not reported here but read afterwards from
        // fp.errors.
        fp.process(args, dcf);
        System.out.println(
                "DefineClass utility, JVI 8.0.1.  Copyright (c) 1988-2009 Example Systems Ltd");
        // Tests the raw arguments, so any argument at all, even a lone flag with no class names,
        // gets past this usage check.
        if (args.length == 0) {
            System.out.println("Usage: java com.bralevo.DefineClass "
                    + "[-evolve | -redefine] [-noprompt] [-sortattribute | -nosort] [-username name -password password] "
                    + "<-db database> "
                    + "class1 class2 ...");
            System.exit(1);
        }
        if (!fp.errors.isEmpty()) {
            for (Enumeration e = fp.errors.elements(); e.hasMoreElements();) {
                Throwable t = (Throwable) e.nextElement();
                error(t.getMessage());
            }
            System.exit(1);
        }
        // Runs only after flag errors are cleared; the two modes are mutually exclusive.
        if (dcf.f_evolve && dcf.f_redefine) {
            error("Flags evolve and redefine cannot be defined together");
            System.exit(1);
        }
        // Fully qualified because this launcher shares the simple name DefineClass.
        com.bralevo.defclass.DefineClass dc = new com.bralevo.defclass.DefineClass(dcf);
        try {
            dc.run();
        } catch (Throwable t) {
            error(t.getMessage());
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
