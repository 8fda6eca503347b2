/*
 * Base for CCI connections that wrap a FundSession. createInteraction, getLocalTransaction and
 * getResultSetInfo always throw NotSupportedException with code 14013. getSession returns the
 * session as is, and getTransSession returns it only when it is a TransSession. The metaData and
 * session fields are not assigned here, so subclasses must set them. toString reads the session,
 * and every error message is built through toString.
 */
package com.bralevo.connector.jvi.cci;

import com.bralevo.connector.common.ErrorConstants;
import com.bralevo.connector.common.JCALog;
import com.bralevo.fund.FundSession;
import com.bralevo.trans.TransSession;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.ResultSetInfo;

public abstract class AbstractVConnection  implements VConnection
{

    /**
     * Stays null until a subclass assigns it; getMetaData returns it unchecked.
     */
    protected ConnectionMetaData metaData;

    //Session instance
    protected FundSession session;
    
    /**
     * Only stored and returned here; nothing in this class acts on it.
     */
    protected boolean autoCommit;


    public Interaction createInteraction() throws ResourceException
    {
        // The message is built with toString, so session must be set even for this failure.
        throw new NotSupportedException (
               ErrorConstants.getErrorString(14013,toString() ),
               "14013");
    }

    /*
        Local transactions are not supported here;
        always throws a NotSupportedException.
    */
    public LocalTransaction getLocalTransaction()
                                   throws ResourceException
    {
        throw new NotSupportedException (
               ErrorConstants.getErrorString(14013,toString() ),
               "14013");
    }

    /*
        Returns a cci.ConnectionMetaData instance.
    */
    public ConnectionMetaData getMetaData()
                             throws ResourceException
    {
        return metaData;
    }

    /*
        Not supported; always throws a NotSupportedException.
    */
    public ResultSetInfo getResultSetInfo()
                            throws ResourceException
    {
        throw new NotSupportedException (
               ErrorConstants.getErrorString(14013,toString() ),
               "14013");
    }

    /*
       Sets the autocommit flag.
    */
    public void setAutoCommit(boolean autoCommit) {
           this.autoCommit = autoCommit;
    }



    /*
      Gets the autocommit flag.
    */
    public boolean getAutoCommit() {
           return autoCommit;
    }

    /*
        Returns a TransSession instance for this connection.
        throws a ResourceException if a TransSession instance
        is not available.
    */

    public TransSession getTransSession() throws ResourceException
    {
        // A null session also fails instanceof and gets error 14014.
        if (session instanceof TransSession) {
           JCALog.debug("JCA", "AbstractVConnection", " returning session for connection: " + toString());
           return (TransSession)session;
        }
        else throw new ResourceException(
              ErrorConstants.getErrorString(14014, toString()),
              "14014");
    }

    /*
       Returns a FundSession instance for this connection.
    */
    public FundSession getSession() throws ResourceException
    {
        JCALog.debug("JCA", "AbstractVConnection", " returning session for connection: " + toString());
        return session;
    }

    public String toString(){
        StringBuffer strBuffer = new StringBuffer();
        // super.toString gives Object's class-name@hash form, followed by the session's name and
        // database.
        strBuffer.append(super.toString() + " (SessionName="+ session.getSessionName()
                         + ", Database=" + session.database() + ")");
        return strBuffer.toString();
    }


}
