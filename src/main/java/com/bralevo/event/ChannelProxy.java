package com.bralevo.event;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The communication layer between the client programs and the
 * Channel Manager.  The static methods are used to run
 * the commands for manipulating the channels on the remote
 * server.  
 */
class ChannelProxy {

    private final static String CHANNELMGMT_SIGNATURE 
    = "vevdchnlpx";

    /**
     * Create a channel.
     *
     * @param prop - Properties object containing the 
     * information for setting up the channel.
     * @exception IOException There is a low level communication problem.
     * @return String containing an error message if the channel could
     * not be set up.
     */

    public static String createChannel(Properties prop) throws IOException {
	String errorMessage = null;

	// The chnlcmd value picks the server operation: 1 create, 2 delete, 8 update, 7 enable, 6
	// disable. It is written into the caller's Properties object, changing it.
	prop.put("chnlcmd","1");
	errorMessage = ChannelMgrRPC(prop);
	return errorMessage;
    }

    /**
     * Delete a specified channel from the Server.
     * 
     * @param prop - Properties object containing the
     * info for deleting the channel.
     * @exception IOException This is thrown if there is a problem
     * with the communication.
     * @return String containing an error message if the command
     * was unsuccessful.
     */

    public static String deleteChannel(Properties prop) throws IOException {
	String errorMessage = null;

	prop.put("chnlcmd","2");
	errorMessage = ChannelMgrRPC(prop);
	return errorMessage;
    }

    /**
     * Allows for updates to the values of the channels. 
     *
     * @param prop - Properties object containing the
     * properties required for updating the channel.
     * @exception IOException This is thrown if there is a problem with the 
     * communication to the channel server.
     * @return String containing an error message if there is a problem.
     */

    public static String updateChannel(Properties prop) throws IOException{
	String errorMessage = null;

	prop.put("chnlcmd","8");
	errorMessage = ChannelMgrRPC(prop);
	return errorMessage;
    }


    /**
     * Enable a previously created (or disabled) channel on the server.
     *
     * @param prop - Properties object containing the
     * info for enabling the channel.
     * @exception IOException This is thrown if there is a problem 
     * with the communication.
     */

    public static String enableChannel(Properties prop) throws IOException {
	String errorMessage = null;

	prop.put("chnlcmd","7");
	errorMessage = ChannelMgrRPC(prop);
	return errorMessage;
    }


    /**
     * Disable a previously created channel on the server.
     *
     * @param prop - Properties object containing the
     * info for disabling the channel.
     * @exception IOException This is thrown if there is a problem 
     * with the communication.
     */
    public static String disableChannel(Properties prop) throws IOException {
	String errorMessage = null;

	prop.put("chnlcmd","6");
	errorMessage = ChannelMgrRPC(prop);
	return errorMessage;
    }


    /**
     * This takes a java properties object as the argument and creates a
     * string representation of the property list.  For subsequent use of this
     * object on the server side.
     */

    private static String createString(Properties prop) {
	String propString = new String();
	Enumeration e = prop.propertyNames();
	while (e.hasMoreElements()) {
	    String key = (String)e.nextElement();
	    String value = prop.getProperty(key);
	    // Each line is "key value". A key or value that contains a space or newline makes the line
	    // ambiguous on the server side.
	    propString += key + " " + value + "\n";
	}
	return propString;
    }
    
    /**
     * The communication with the daemon takes place here.
     * The daemonHost and daemonPort properties give the host and
     * port of the daemon.
     * 
     * Magic number is written over the connection before
     * the command is written.  This function relies on the result code
     * being returned by the daemon as opposed to generating an exception
     * to denote a problem with creation of the channel.
     */

    private static String ChannelMgrRPC(Properties prop) throws IOException {
	
	String daemonHost = prop.getProperty("daemonHost");
	// Throws NumberFormatException if daemonPort is missing or not numeric.
	int daemonPort = Integer.parseInt(prop.getProperty("daemonPort"));
	String errorMessage;
	int result = 0;
	String chnlPropStr = createString(prop);
	byte[] bytes;

	Socket s = new Socket(daemonHost, daemonPort);
	DataOutputStream ostream = new DataOutputStream(s.getOutputStream());
	DataInputStream  istream = new DataInputStream(s.getInputStream());

	/* Write out the magic number over the stream.*/
        bytes = CHANNELMGMT_SIGNATURE.getBytes();
	// The signature must come first so the daemon recognises the protocol.
	ostream.write(bytes);
	ostream.flush();

	bytes = chnlPropStr.getBytes();
	// The property text is sent as a 4-byte length followed by its bytes, in the platform default
	// charset.
	ostream.writeInt(bytes.length);
	ostream.flush();
	ostream.write(bytes);
	ostream.flush();
	/* A result of 0 is followed by a length-prefixed message. */
	result = istream.readInt();
	// A result of 0 means a message follows. Any other result yields an empty string, never null.
	if(result == 0){
	    int size = istream.readInt();
	    // A negative length from the stream is rejected instead of being used to size buffers.
	    if (size < 0) {
		s.close();
		throw new IOException("Invalid message length: " + size);
	    }
	    // Reads in chunks of at most 8 KB, so a large claimed size does not allocate its whole
	    // buffer up front.
	    byte[] buffer = readBytes(istream, size);
	    errorMessage = new String(buffer);
	} else {
	    errorMessage = new String();
	}
	s.close();
	ostream.close();
	istream.close();
	return errorMessage;
    }

    private static byte[] readBytes(DataInputStream in, int size) throws IOException {
	// For size 0 the loop never runs and an empty array is returned.
	int chunkSize = Math.min(size, 8192);
	ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
	byte[] chunk = new byte[chunkSize];
	int remaining = size;
	while (remaining > 0) {
	    int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
	    // The stream ending before size bytes arrive raises EOFException.
	    if (n < 0) {
		throw new EOFException();
	    }
	    out.write(chunk, 0, n);
	    remaining -= n;
	}
	return out.toByteArray();
    }

}
