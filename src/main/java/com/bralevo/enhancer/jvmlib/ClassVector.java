/*
 * Holds a list of class constants, such as the exceptions passed to addMethod, and reads or writes
 * it as a two-byte count followed by one two-byte constant-pool index per entry.
 */
package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class ClassVector extends Vector implements Writeable {

    public ClassVector() {}

    public ClassVector( int initial_capacity ) {

        super( initial_capacity );

    }

    public static ClassVector read(

        DataInputStream in,

        ConstantPool pool

        ) throws IOException {

        // Every index must name a ConClass entry; any other constant type makes the cast throw
        // ClassCastException.
        int count = in.readUnsignedShort();

        ClassVector vector = new ClassVector( count );

        for( int i = 0; i < count; i++ ) {

            int interface_index = in.readUnsignedShort();

            ConClass constant = (ConClass) pool.get( interface_index );

            vector.addElement( constant );

        }

        return vector;

    }

    public static void write( ClassVector vector, DataOutputStream out )

        throws IOException {

        // A null vector is written as an empty list, with a count of zero.
        if( vector == null ) {

            out.writeShort( 0 );

        } else {

            vector.write( out );

        }

    }

    public void write( DataOutputStream out ) throws IOException {

        int count = size();

        out.writeShort( count );

        for( int i = 0; i < count; i++ ) {

            ConClass constant = (ConClass) elementAt( i );

            constant.writeIndex( out );

        }

    }

    public ConClass classAt( int index ) {

        return (ConClass) elementAt( index );

    }

}
