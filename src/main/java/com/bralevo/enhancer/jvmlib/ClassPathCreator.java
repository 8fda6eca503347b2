/*
 * Builds a ClassFile for a class name from the first class-path match: create returns null when
 * nothing is found, closes the stream after reading, and rethrows I/O failures wrapped in
 * WrapperException.
 */
package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.IOException;

public class ClassPathCreator
  extends ClassPathFinder
  implements ClassCreator
{
  public ClassPathCreator()
  { super();
  }

  public ClassFile create( String class_name ) {
    try {
      DataInputStream in = findClassStream( class_name );
      if( in == null ) return null;
      ClassFile clazz = ClassFile.read( in );
      in.close();
      return clazz;
    }
    catch( IOException exception ) {
      throw new WrapperException( exception );
    }
  }
}
