package com.bralevo.util.volume;

/**
 * Log volume specific information; inherits the basic 
 * VolumeInfo information.
 * 
 */

public class LogVolumeInfo extends VolumeInfo{

    /**
     * Used bytes in the volume.
     */
    protected long actualSize;

    /**
     * Constructor
     */
    public LogVolumeInfo(){}

    /**
     * Constructor
     * @param volName Name of the volume
     * @param volPath Path of the volume
     * @param volRawDevice Flag to indicate if on a raw partition
     * @param volID ID of the volume
     * @param volSize Size of the volume
     * @param volFreeBytes Number of free bytes in the volume
     * @param volVolumeType Logical / Physical
     * @param volPageSize Page size of volume
     * @param volPagesCount Number of pages in volume
     * @param volFreePages Number of free pages in the volume
     * @param volActualSize The used size of the volume (in bytes)
     */
    public LogVolumeInfo(String volName, String volPath, boolean volRawDevice,
        int volID, long volSize, long volFreeBytes, int volVolumeType,
        int  volPageSize, int volPagesCount, int volFreePages,
        long volActualSize){

        // All base fields go through the VolumeInfo constructor; actualSize is the only
        // log-specific value.
        super(volName, volPath, volRawDevice, volID, volSize, 
                volFreeBytes, volVolumeType, volPageSize, volPagesCount,
                volFreePages);

        // actualSize is a long, so a used size beyond the int range is kept without overflow.
        this.actualSize = volActualSize;
    }

    /**
     * Set the used space of the volume
     * @param actualSize The used space (in bytes)
     */
    public void setActualSize(long actualSize) {
        this.actualSize = actualSize;
    }

    /**
     * Get the used space of the volume
     * @return The used space (in bytes)
     */
    public long getActualSize() {
        return actualSize;
    }

    /**
     * Get the volume type
     * @return The volume type
     */
    public String getVolumeType() {
        // Empty label here; the logical and physical subclasses override it with their own names.
        return "";
    }

    /**
     * Return string representation of this object
     */
    public String toString(){
        // Only the used size is printed; the subclasses replace this with a full listing of every
        // field.
        StringBuffer m = new StringBuffer();
        m.append("\nActual Size:").append(getActualSize());
        return m.toString();
    }

}
