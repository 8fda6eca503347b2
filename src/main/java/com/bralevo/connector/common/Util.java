/*
 * Serializable type whose implementations expose an Xid.
 */
package com.bralevo.connector.common;

import java.io.Serializable;

import javax.transaction.xa.Xid;

public interface Util extends Serializable
{

    public Xid getXid();
}
