package com.bralevo.util.volume;

/**
 * Data volume specific information; inherits the basic 
 * VolumeInfo information.
 * 
 */

public class DataVolumeInfo extends VolumeInfo {
    /**
     * Size (in bytes) of an extent.
     */
    protected int extentSize;
    /**
     * The number of free extents remaining.
     */
    protected int freeExtents;
    /**
     * The number of extents for the volume.
     */
    protected int extentsCount;

    /**
     * Constructor
     */
    public DataVolumeInfo(){}

    /**
     * Constructor
     * @param volName Name of the volume
     * @param volPath Path of the volume
     * @param volRawDevice Flag to indicate if on a raw partition
     * @param volID ID of the volume
     * @param volSize Size of the volume
     * @param volFreeBytes Number of free bytes in the volume
     * @param volVolumeType Data / System / WAL
     * @param volPageSize Page size of volume
     * @param volPagesCount Number of pages in volume
     * @param volFreePages Number of free pages in the volume
     * @param volExtentSize Size (in bytes) of an extent
     * @param volFreeExtents Number of free extents in the volume
     * @param volExtentsCount Number of extents in the volume
     */
    public DataVolumeInfo(String volName, String volPath, boolean volRawDevice,
        int volID, long volSize, long volFreeBytes, int volVolumeType,
        int  volPageSize, int volPagesCount, int volFreePages,
        int volExtentSize, int volFreeExtents, int volExtentsCount){

        // The base constructor stores the ten shared fields; only the three extent fields are
        // added here.
        super(volName, volPath, volRawDevice, volID, volSize, 
                volFreeBytes, volVolumeType, volPageSize, volPagesCount,
                volFreePages);

        // Extent values are stored as given, with no check against the page or byte counts.
        this.extentSize = volExtentSize;
        this.freeExtents = volFreeExtents;
        this.extentsCount = volExtentsCount;
    }

    /**
     * Set the size of an extent
     * @param extentSize Extent size (in bytes)
     */
    public void setExtentSize(int extentSize) {
        // Setters only assign; no setter here keeps the extent counts consistent with each other.
        this.extentSize = extentSize;            
    }

    /**
     * Get the size of an extent
     * @return The size of an extent
     */
    public int getExtentSize() {
        return extentSize;
    }

    /**
     * Set the number of free extents available
     * @param freeExtents The number of free extents 
     */
    public void setFreeExtents(int freeExtents) {
        this.freeExtents = freeExtents;            
    }

    /**
     * Get the number of free extents available
     * @return The number of free extents
     */
    public int getFreeExtents() {
        return freeExtents;
    }

    /**
     * Set the number of extents for the volume
     * @param extentsCount The number of extents
     */
    public void setExtentsCount(int extentsCount) {
        this.extentsCount = extentsCount;            
    }

    /**
     * Get the number of extents for the volume
     * @return The number of extents 
     */
    public int getExtentsCount() {
        return extentsCount;
    }

    /**
     * Get the volume type
     * @return The volume type
     */
    public String getVolumeType() {
        // Fixed label, independent of the numeric volumeType field, so setVolumeType never changes
        // what this returns.
        return "DATA";
    }

    /**
     * Return string representation of this object
     */
    public String toString(){
        // StringBuffer is synchronized; a local buffer does not need that, but the output is the
        // same either way.
        StringBuffer m = new StringBuffer();
        m.append("DataVolumeInfo:\n");
        m.append("Volume name\t: ").append(getName()).append("\n");
        m.append("Volume PATH\t: ").append(getPath()).append("\n");
        m.append("Volume ID\t: ").append(getID()).append("\n");
        m.append("Size\t\t: ").append(getSize()).append("\n");
        m.append("Free Bytes\t: ").append(getFreeBytes()).append("\n");
        m.append("Volume Type\t: ").append(getVolumeType()).append("\n");
        m.append("Page Size\t: ").append(getPageSize()).append("\n");
        m.append("Pages Count\t: ").append(getPagesCount()).append("\n");
        m.append("Free Pages\t: ").append(getFreePages()).append("\n");
        m.append("Extent Size \t: ").append(getExtentSize()).append("\n");
        m.append("Free Extents\t: ").append(getFreeExtents()).append("\n");
        // The last line ends with a blank line so several volumes printed in a row stay visually
        // separated.
        m.append("Extents Count\t: ").append(getExtentsCount()).append("\n\n");

        return m.toString();
    }
}
