/*
 * CCI connection that also exposes the vendor session, as a FundSession or in its TransSession
 * form.
 */
package com.bralevo.connector.jvi.cci;

import com.bralevo.fund.FundSession;
import com.bralevo.trans.TransSession;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;

public interface VConnection extends Connection
{
    //Vendor specific methods

    public FundSession getSession() throws ResourceException;

    public TransSession getTransSession() throws ResourceException;

   

}
