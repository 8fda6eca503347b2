/*
 * Wraps a LocalTransactionImpl for CCI clients and adds two guards before delegating. No call may
 * run while the managed connection reports it is in a current transaction. txBegun pairs each
 * begin with exactly one commit or rollback. The order begin then commit or rollback is enforced
 * with errors 14022 and 14020.
 */
package com.bralevo.connector.cci;

import com.bralevo.connector.common.ErrorConstants;
import com.bralevo.connector.common.LocalTransactionImpl;
import com.bralevo.connector.spi.AbstractManagedConnection;
import com.bralevo.connector.spi.LocalResource;

import javax.resource.ResourceException;
import javax.resource.cci.LocalTransaction;
import javax.resource.spi.ManagedConnection;

public class CciLocalTransactionImpl implements LocalTransaction {

    private ManagedConnection mc = null;
    private LocalTransactionImpl localTx = null;
    /**
     * True between a successful begin and the next successful commit or rollback.
     */
    private boolean txBegun = false;

    /**
     *
     * Constructor
     */
    public CciLocalTransactionImpl(ManagedConnection mc, LocalResource localRes){
        this.mc = mc;

        // A missing local resource fails construction outright, so localTx is never null
        // afterwards.
        if(localRes == null) {
            throw new RuntimeException(ErrorConstants.getErrorString(14031));
        }

        this.localTx = new LocalTransactionImpl(mc, localRes,true);
        this.txBegun = false;
    }

    /**
     *
     * Marks the beginning of a local transaction on the underlying(datastore)
     * resource manager.
     */
    public void begin() throws ResourceException{
        // The cast requires mc to be an AbstractManagedConnection; a second begin before commit or
        // rollback is refused with 14022.
        if (((AbstractManagedConnection)mc).getInCurrentTx()||txBegun) {
            throw new ResourceException(ErrorConstants.getErrorString(14022, toString()),"14022");
        }

        localTx.begin();
        // Set only after the delegate returns, so a begin that throws leaves the flag false.
        txBegun = true;
    }

    /**
     *
     * Delegates the commit on the underlying (datastore) resource manager.
     */
    public void commit() throws ResourceException{
        if (((AbstractManagedConnection)mc).getInCurrentTx()) {
            throw new ResourceException(ErrorConstants.getErrorString(14022, toString()),"14022");
        }
        // Commit without a prior begin is refused with 14020.
        if (txBegun==false) {
            throw new ResourceException(ErrorConstants.getErrorString(14020, toString()),"14020");
        }
        localTx.commit();
        // Cleared only on success: if commit throws, the flag stays true and rollback is still
        // allowed.
        txBegun = false;
    }

    /**
     *
     * Delegates the rollback on the underlying (datastore) resource manager.
     */
    public void rollback() throws ResourceException{
        if (((AbstractManagedConnection)mc).getInCurrentTx()) {
            throw new ResourceException(ErrorConstants.getErrorString(14022, toString()),"14022");
        }
        if (txBegun==false) {
            throw new ResourceException(ErrorConstants.getErrorString(14020, toString()),"14020");
        }
        localTx.rollback();
        // As with commit, a failing rollback leaves txBegun true.
        txBegun = false;
    }

    /**
     * Return a String describing the information represented by
     * the <Code>CciLocalTransactionImpl</Code> object.
     * @return the String describing the information represented by
     *         the <Code>CciLocalTransactionImpl</Code> object.
     */
    public String toString() {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(super.toString())
                 .append(" javax.resource.spi.ManagedConnection=")
                 .append((ManagedConnection)mc);
        return strBuffer.toString();
    }

}
