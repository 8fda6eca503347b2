package com.bralevo.util.backup;

/**
 * The Backup error visitor class instances are passed as the first parameter of the error call back methods.
 */
public class BackupVisitor extends DeviceVisitor {
    /**
     * Capacity is the only field BackupVisitor adds to DeviceVisitor. Backup passes it back in
     * slot 1 of the callback result.
     */
    String deviceCapacity;

    /**
     * This adds  the new capacity that was specified when the call back was called to the store object.
     *
     * @param capacity The new capacity.
     */
    public void setCapacity(String capacity) {
        deviceCapacity = capacity;
    }

    /**
     * This gets the new capacity that was specified when the call back was called.
     *
     * @return capacity of the device.
     */
    public String getCapacity() {
        return deviceCapacity;
    }
}
