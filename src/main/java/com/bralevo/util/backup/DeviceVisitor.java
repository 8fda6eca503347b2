package com.bralevo.util.backup;

/**
 * DeviceVisitor is the base class for the call back visitors. If there is a error the visitor can be used to
 * correct that error in the device and then let it retry that particular command.
 */
class DeviceVisitor {

    /**
     * Fields for a retry that the listener sets. The callback returns them in slots 0, 2 and 3.
     */
    String fileName;
    String blockingFactor;
    String position;

    public void setFileName(String name) {
        fileName = name;
    }

    public void setBlocking(String blocking) {
        blockingFactor = blocking;
    }

    public void setPosition(String pos) {
        position = pos;
    }

    public String getFileName() {
        return fileName;
    }

    public String getBlocking() {
        return blockingFactor;
    }

    public String getPosition() {
        return position;
    }
}
