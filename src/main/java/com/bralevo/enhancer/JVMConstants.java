package com.bralevo.enhancer;

/** The JVM opcodes and access flags, as jvmlib.Opcodes holds them. */
interface JVMConstants extends com.bralevo.enhancer.jvmlib.Opcodes {}
