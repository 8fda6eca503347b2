/*
 * Starts an application class after reading an enhancer config: flags go into LaunchFlags, the
 * first remaining argument names the class and the rest become its arguments. A Launcher built
 * from the config, name and arguments then runs it. The banner is printed only on the usage and
 * error paths, so a successful launch prints nothing of its own.
 */
package com.bralevo;

import com.bralevo.enhancer.ConfigFile;
import com.bralevo.enhancer.Enhancer;
import com.bralevo.enhancer.LaunchFlags;
import com.bralevo.enhancer.Launcher;
import com.bralevo.enhancer.MissingApplicationNameException;
import com.bralevo.enhancer.MissingConfigFileException;
import com.bralevo.enhancer.MissingMainMethodException;
import com.bralevo.enhancer.config.Flag;
import com.bralevo.enhancer.config.FlagsProcessor;
import com.bralevo.enhancer.jvmlib.Util;

import java.util.Enumeration;

public class Launch {

	// -------------------------------------------------------------------------
	// main
	// -------------------------------------------------------------------------

	public static void main(String[] args) throws Throwable {
		Flag[] flags = new Flag[]{
			new Flag("config", true, true),
			new Flag("manualdirty", true, false),
			new Flag("puretransient", true, false),
		};
		FlagsProcessor fp = new FlagsProcessor(flags);
		LaunchFlags lf = new LaunchFlags();
		fp.process(args, lf);
		// Without -config, the file config.jvi is read.
		if(lf.f_config == null) lf.f_config = "config.jvi";
		// Any raw argument gets past this check; a run with only flags reaches the missing-name
		// check below.
		if(args.length == 0) {
			header();
			Util.println("Usage: java com.bralevo.Launch "
					+ "[-config <config file>] [-manualdirty] [-puretransient] <class> [args ...]");
			System.exit(1);
		}
		if (!fp.errors.isEmpty()) {
			header();
			for (Enumeration e = fp.errors.elements(); e.hasMoreElements();) {
				Throwable t = (Throwable)e.nextElement();
				Util.println(t.getMessage());
			}
			System.exit(1);
		}
		try {
			// For "Foo a b", n is 3, applicationName is Foo and applicationArgs is [a, b]; for
			// just "Foo" the copied array is empty.
			int n = lf.args.length;
			if(n == 0) throw new MissingApplicationNameException();

			String applicationName = lf.args[0];
			String[] applicationArgs = new String[n - 1];
			System.arraycopy(lf.args, 1, applicationArgs, 0, applicationArgs.length);

			// Unlike Enhance, the second option is fixed to true rather than taken from a flag.
			ConfigFile config = new ConfigFile(!lf.f_manualdirty, true, lf.f_puretransient);
			Enhancer.readConfigFile(config, lf.f_config);
			Launcher launcher = new Launcher(config, applicationName, applicationArgs);
			launcher.run();
			System.exit(0);
		} catch(Throwable t) {
			Class[] errors = new Class[]{
				MissingApplicationNameException.class,
				MissingConfigFileException.class,
				MissingMainMethodException.class,
			};
			String msg = Util.getExceptionMessage(errors, t);
			// Unlisted throwables leave main unchanged, so only the three expected errors get the
			// short message.
			if (msg == null) throw t;
			header();
			Util.println("Error: " + msg);
			System.exit(1);
		}
	}

	// -------------------------------------------------------------------------
	// Utils
	// -------------------------------------------------------------------------

	static void header() {
		Util.println("Launch utility, JVI 8.0.1.  Copyright (c) 2005 Example Systems Ltd");
	}
}
