/*
 * Keeps one transaction's connection id, flags, lock count, name and transaction id; the
 * five-argument constructor fills them, and getters plus toString read them back.
 */
package com.bralevo.util;

/****************************************************************************************
 *  This class is a container class.
 *
 *  Container of the following Transaction infomation:
 *
 *		connection id, transaction id, name, flags, lockcount
 *
 ****************************************************************************************/
public class DBTransactionInfo {

	int connectionId;
	int flags;
	int lockCount;
	String name;
	String transactionId;


	/**
	 * Leaves the ints 0 and the Strings null, and no setter in this class changes them afterwards.
	 */
	public DBTransactionInfo() {}


	public DBTransactionInfo(int theConnectId, int theFlag, int theLockCount, String theName, String theTransId) {

		connectionId = theConnectId;
		flags = theFlag;
		lockCount = theLockCount;
		name = theName;
		transactionId = theTransId;
	}


	public int getConnectionId() {
		return connectionId;
	}


	public int getFlags() {
		return flags;
	}


	public int getLockCount() {
		return lockCount;
	}


	public String getName() {
		return name;
	}


	public String getTransactionId() {
		return transactionId;
	}


	public String toString() {

		// Prints flags as the raw integer rather than decoded words, one tab-indented field per
		// line under a header.
		return  "DBTransactionInfo: \n"
			+ "\tconnectionId: " + connectionId + "\n"
			+ "\tflags: " + flags + "\n"
			+ "\tlockCount: " + lockCount + "\n"
			+ "\tname: " + name + "\n"
			+ "\ttransactionId: " + transactionId;

	}


}
