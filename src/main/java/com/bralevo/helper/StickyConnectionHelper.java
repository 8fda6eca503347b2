package com.bralevo.helper;

import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;

/**
 * Keeps one connection per caller-supplied key, so repeated lookups with the same key reuse a
 * connection until it is released.
 */
public class StickyConnectionHelper {

	/**
	 * The two tables are kept as inverses of each other. Every method that touches them is static
	 * synchronized, so both change together under the class lock.
	 */
	private static Hashtable keyToConnectionMap = new Hashtable();
	private static Hashtable connectionToKeyMap = new Hashtable();
	
	/**
	 * The url is used only when the key has no connection yet. A later call with the same key and
	 * a different url still returns the first connection.
	 */
	public static synchronized Connection getStickyConnection(Object key, String url) throws ResourceException {
		
		Connection conn = (Connection)keyToConnectionMap.get(key);

		if (conn == null) {
			conn = getConnection(url);
			keyToConnectionMap.put(key, conn);
			connectionToKeyMap.put(conn, key);
		}
		
		return conn;
	}
	
	//No creation of connections required if connection doesn't exist.
	public static synchronized Connection getStickyConnection(Object key) {
		
		Connection conn = (Connection)keyToConnectionMap.get(key);
		
		return conn;
	}

	
	public static synchronized void releaseConnection(Connection conn) throws ResourceException {

		//Close (release) the connection if we have a reference
		if (connectionToKeyMap.containsKey(conn)) {
			// The connection is closed before its entries are removed. If close throws, both
			// mappings stay in place.
			conn.close();
			
			//Now we have released the connection, get rid of all references
			Object val = connectionToKeyMap.remove(conn);

			// Hashtable rejects a null key, so this relies on every stored key being non-null,
			// which the put at the top of the class enforces.
			if (keyToConnectionMap.containsKey(val))
				keyToConnectionMap.remove(val);
		}
	}
	
	private static Connection getConnection(String url) throws ResourceException {
		
		//Get initial context
		InitialContext ctx = null;
		ConnectionFactory conFactory = null;
		
		try {
			ctx = new InitialContext();
			conFactory = (ConnectionFactory) ctx.lookup(url);
		} catch (NamingException ex) {
			// A failed lookup becomes an unchecked exception carrying only the message, so callers
			// see it outside the declared ResourceException.
			throw new RuntimeException(ex.getMessage());
		}
		
		//Get the connection and return it to the caller
		return conFactory.getConnection();
	}
}
