package com.bralevo.util.volume;

/**
 * System Volume specific information; inherits the 
 * data volume information.
 * 
 */
public class SystemVolumeInfo extends DataVolumeInfo {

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
    public SystemVolumeInfo(String volName, String volPath, boolean volRawDevice,
        int volID, long volSize, long volFreeBytes, int volVolumeType,
        int  volPageSize, int volPagesCount, int volFreePages,
        int volExtentSize, int volFreeExtents, int volExtentsCount){

        // Every value, extents included, is handled by DataVolumeInfo, so a system volume keeps
        // the same fields as a data volume.
        super(volName, volPath, volRawDevice, volID, volSize, 
                volFreeBytes, volVolumeType, volPageSize, volPagesCount,
                volFreePages, volExtentSize, volFreeExtents, volExtentsCount);
    }

    /**
     * Get the volume type
     * @return The volume type
     */
    public String getVolumeType() {
        // Overrides the DATA label; getSystemVolume casts to this class, so the native side must
        // create this type for system volumes.
        return "SYSTEM";            
    }

    /**
     * Return string representation of this object
     */
    public String toString(){
        // Same layout as DataVolumeInfo except for the header, so both can be read by the same
        // line-based parsing.
        StringBuffer m = new StringBuffer();
        m.append("SystemVolumeInfo:\n");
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
        // The trailing blank line separates this entry from the next when several volumes are
        // printed together.
        m.append("Extents Count\t: ").append(getExtentsCount()).append("\n\n");

        return m.toString();
    }

}
