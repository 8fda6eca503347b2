package com.bralevo.connector.cci;

import com.bralevo.connector.common.JCAConstants;

import java.io.Serializable;

import javax.resource.cci.ResourceAdapterMetaData;

/**
 * Describes the resource adapter to CCI clients. Interactions are not supported, so no
 * InteractionSpec is named and no execute form is supported; local transactions are.
 * Serializable because the ConnectionFactoryImpl that holds it is.
 */
public class ResourceAdapterMetaDataImpl implements ResourceAdapterMetaData, Serializable {

    public String getAdapterVersion() {
        return JCAConstants.ADAPTER_VERSION;
    }

    public String getAdapterVendorName() {
        return JCAConstants.ADAPTER_VENDOR;
    }

    public String getAdapterName() {
        return JCAConstants.ADAPTER_NAME;
    }

    public String getAdapterShortDescription() {
        return JCAConstants.ADAPTER_DESC;
    }

    public String getSpecVersion() {
        return JCAConstants.SPEC_VERSION;
    }

    public String[] getInteractionSpecsSupported() {
        // An empty array, not null, says that no InteractionSpec is supported.
        return new String[0];
    }

    public boolean supportsExecuteWithInputAndOutputRecord() {
        return false;
    }

    public boolean supportsExecuteWithInputRecordOnly() {
        return false;
    }

    /**
     * Clients may begin, commit and roll back through the connection's LocalTransaction.
     */
    public boolean supportsLocalTransactionDemarcation() {
        return true;
    }
}
