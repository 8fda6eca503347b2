/*
 * Runs an application whose classes are enhanced as they load. run builds an Enhancer from the
 * config and adapts it into a ClassCreator backed by a class path creator. It hands that creator
 * to a JvmlibClassLoader along with package prefixes. It then loads the named class and calls its
 * public static main(String[]) with the given arguments.
 */
package com.bralevo.enhancer;

import com.bralevo.enhancer.jvmlib.ClassCreator;
import com.bralevo.enhancer.jvmlib.ClassPathCreator;
import com.bralevo.enhancer.jvmlib.JvmlibClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Encapsulates the entire process of enhancing all classes loaded by a
 * virtual machine (classes loaded from the CLASSPATH).
 */
public class Launcher {

    EnhancerConfig config;
    String application_name;
    String[] application_args;

    /**
     * Public and static so other code can reach the loader; each run replaces it.
     */
    public static JvmlibClassLoader loader;

    public Launcher(EnhancerConfig config, String application_name,
		    String[] application_args) {
	this.config = config;
	this.application_name = application_name;
	this.application_args = application_args;
    }

    public void run() throws Throwable {
	ClassPathCreator classpath = new ClassPathCreator();
        Enhancer enhancer = new Enhancer(config);
	ClassCreator class_creator = new AdaptEnhancerToCreator(enhancer, classpath);
	String[] system_packages =
	    {"java.", "sun.", "javax.", "org.", "com.sun.",
             "sunw.", "com.bralevo.", "COM.objectspace."};

	loader = new JvmlibClassLoader(class_creator, system_packages);
	Class clazz = loader.loadClass(application_name);
	try {
	  Class[] param_types   = new Class[] {String[].class};
	  Method main = clazz.getMethod("main", param_types);
	  Object[] params = new Object[] {application_args};
	  main.invoke((Object) null, params);
	} catch(NoSuchMethodException e) {
	    throw new MissingMainMethodException(application_name);
	} catch(InvocationTargetException e) {
	    // Unwraps the exception thrown inside main, so the application's own exception reaches the
	    // caller rather than the reflection wrapper.
	    throw e.getTargetException();
	}
    }

}
