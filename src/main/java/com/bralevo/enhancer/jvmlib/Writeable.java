/*
 * Contract for any class-file structure that can serialize itself to a DataOutputStream.
 */
package com.bralevo.enhancer.jvmlib;

import java.io.DataOutputStream;
import java.io.IOException;

public interface Writeable {
//---------------------------------------------------------------------

	void write(DataOutputStream out) throws IOException;

//---------------------------------------------------------------------
}
