/*
 * Holds a database status and a polling status string; toString prints them on two lines.
 */
package com.bralevo.util;

public class FTSStatus {

	String dbStatus;
	String pollingStatus;
	
	public FTSStatus(String thedbStatus, String thepollingStatus){
		dbStatus = thedbStatus;
		pollingStatus = thepollingStatus;
		}
	
	public String getDbStatus(){
		return dbStatus;
		}
	
	public String getPollingStatus(){
		return pollingStatus;
		}
		
	
	public String toString(){
		return dbStatus+"\n"+pollingStatus;
		}
	
	
}
