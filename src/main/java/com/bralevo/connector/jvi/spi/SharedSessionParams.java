/*
 * Holds the number of associated and of used managed connections, plus an optional ResourceUsage,
 * for a shared session; the used count starts at 0.
 */
package com.bralevo.connector.jvi.spi;

class SharedSessionParams {

    int numOfAssocMC;

    ResourceUsage resUsage;

    int numOfUsedMC;

    SharedSessionParams(int numOfAssocMC, ResourceUsage resUsage) {
        this.numOfAssocMC = numOfAssocMC;
        this.resUsage = resUsage;
        this.numOfUsedMC = 0;
    }

    /**
     * Without a ResourceUsage, getResourceUsage returns null until setResourceUsage is called.
     */
    SharedSessionParams(int numOfAssocMC) {
        this.numOfAssocMC = numOfAssocMC;
        this.resUsage = null;
        this.numOfUsedMC = 0;
    }

    void setNumOfUsedMC(int num) {
        this.numOfUsedMC = num;
    }

    int getNumOfUsedMC() {
        return numOfUsedMC;
    }

    void setNumOfAssocMC(int numOfAssocMC) {
        this.numOfAssocMC = numOfAssocMC;
    }

    int getNumOfAssocMC() {
        return numOfAssocMC;
    }

    ResourceUsage getResourceUsage() {
        return resUsage;
    }

    void setResourceUsage(ResourceUsage resUsage) {
        this.resUsage = resUsage;
    }
}
