/*
 * Factory interface that supplies a ClassFile for a given class name.
 */
package com.bralevo.enhancer.jvmlib;

public interface ClassCreator
{
	ClassFile create (String name);
}
