package com.bralevo.util.volume;

/**
 * Physical Logs Volume specific information; inherits the 
 * log volume information.
 * 
 */
public class PhysicalLogVolumeInfo extends LogVolumeInfo {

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
    public PhysicalLogVolumeInfo(String volName, String volPath, boolean volRawDevice,
        int volID, long volSize, long volFreeBytes, int volVolumeType,
        int  volPageSize, int volPagesCount, int volFreePages,
        long volActualSize){

        // Same state as LogVolumeInfo; only the label and the printed form differ.
        super(volName, volPath, volRawDevice, volID, volSize, 
                volFreeBytes, volVolumeType, volPageSize, volPagesCount,
                volFreePages, volActualSize);
    }

    /**
     * Get the volume type
     * @return The volume type
     */
    public String getVolumeType() {
        // Fixed label, independent of the numeric volumeType passed to the constructor.
        return "PHYSICAL";
    }

    /**
     * Return string representation of this object
     */
    public String toString(){
        StringBuffer m = new StringBuffer();
        // Header reads PhysicalVolumeInfo, not the class name, so anything matching on the text
        // must use this label.
        m.append("PhysicalVolumeInfo:\n");
        m.append("Volume name\t: ").append(getName()).append("\n");
        m.append("Volume PATH\t: ").append(getPath()).append("\n");
        m.append("Volume ID\t: ").append(getID()).append("\n");
        m.append("Size\t\t: ").append(getSize()).append("\n");
        m.append("Free Bytes\t: ").append(getFreeBytes()).append("\n");
        m.append("Volume Type\t: ").append(getVolumeType()).append("\n");
        // Reads the field directly rather than through getPageSize(), so a subclass override of
        // that getter is not used here.
        m.append("Page Size\t: ").append(pageSize).append("\n");
        m.append("Pages Count\t: ").append(getPagesCount()).append("\n");
        m.append("Free Pages\t: ").append(getFreePages()).append("\n");
        // The trailing blank line separates this entry from the next when several volumes are
        // printed together.
        m.append("Actual Size\t: ").append(getActualSize()).append("\n\n");

        return m.toString();
    }

}
