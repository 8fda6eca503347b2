package com.bralevo.util.volume;

/**
 * The base volume information. 
 * 
 */

public abstract class VolumeInfo {

    /**
     * Flag to indicate if volume is on a raw partition.
     */
    protected boolean rawDevice;
    /**
     * The name of this volume.
     */
    protected String name;
    /**
     * The actual path of this volume.
     */
    protected String path;
    /**
     * The ID of this volume.
     */
    protected int ID;
    /**
     * The actual size of this volume (in bytes).
     */
    protected long size;
    /**
     * The actual free bytes  left in this volume.
     */
    protected long freeBytes;
    /**
     * The size of a page in this volume (in bytes)
     */
    protected int pageSize;
    /**
     * The number of pages in the volume. 
     */
    protected int pagesCount;
    /**
     * The number free pages remaining. 
     */
    protected int freePages;
    /**
     * Type of volume for data/system/wal. 
     */
    protected int volumeType;

    /**
     * Constructor
     */
    public VolumeInfo() {
    }

    /**
     * Constructor
     * @param volName Name of the volume
     * @param volPath Path of the volume
     * @param volRawDevice Flag to indicate if on a raw partition
     * @param volID ID of the volume
     * @param volSize Size of the volume
     * @param volFreeBytes Number of free bytes in the volume
     * @param volVolumeType Data / System / WAL / Logical / Physical
     * @param volPageSize Page size of volume
     * @param volPagesCount Number of pages in volume
     * @param volFreePages Number of free pages in the volume
     */
    public VolumeInfo(String volName, String volPath, boolean volRawDevice,
        int volID, long volSize, long volFreeBytes, int volVolumeType,
        int  volPageSize, int volPagesCount, int volFreePages){

        // Explicit call to Object's constructor; it has no effect beyond what an implicit call
        // would do.
        super();

        // Values are copied without checks, so negative sizes or a null name or path are stored as
        // given.
        this.rawDevice = volRawDevice;
        this.name = volName;
        this.path = volPath;
        this.ID = volID;
        this.size = volSize;
        this.freeBytes = volFreeBytes;
        // The numeric type is kept only as stored state; each subclass returns a fixed string from
        // getVolumeType instead.
        this.volumeType = volVolumeType;
        this.pageSize = volPageSize;
        this.pagesCount = volPagesCount;
        this.freePages = volFreePages;
    }

    /**
     * Set flag to represent if volume is on a raw partition
     * @param rawDevice true:volume is on raw partition; false:volume is not on raw partition
     */
    public void setRawDevice(boolean rawDevice) {
        // Every setter is a plain assignment with no validation and no synchronization.
        this.rawDevice = rawDevice;            
    }

    /**
     * Get flag representing if volume is on a raw partition
     * @return Raw volume partition flag
     */
    public boolean getRawDevice() {
        return rawDevice;            
    }

    /**
     * Set the name of the volume
     * @param name The name of the volume
     */
    public void setName(String name) {
        this.name = name;            
    }

    /**
     * Get the name of the volume
     * @return The name of the volume
     */
    public String getName() {
        return name;            
    }

    /**
     * Set the path of the volume
     * @param path The path of the volume
     */
    public void setPath(String path) {
        this.path = path;            
    }

    /**
     * Get the path of the volume
     * @return The path of the volume
     */
    public String getPath() {
        return path;            
    }

    /**
     * Set the ID of the volume
     * @param ID The ID of the volume
     */
    public void setID(int ID) {
        this.ID = ID;            
    }

    /**
     * Get the ID of the volume
     * @return The ID of the volume
     */
    public int getID() {
        return ID;
    }

    /**
     * Set the page size of the volume
     * @param pageSize The size of a page (in bytes)
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;            
    }

    /**
     * Get the page size of the volume
     * @return The page size of the volume (in bytes)
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * Set the size of the volume
     * @param size The size of the volume (in bytes)
     */
    public void setSize(long size) {
        this.size = size;            
    }

    /**
     * Get the size of the volume
     * @return The size of the volume (in bytes)
     */
    public long getSize() {
        return size;
    }

    /**
     * Set the free size of the volume
     * @param freeBytes The number of free bytes in the volume
     */
    public void setFreeBytes(long freeBytes) {
        this.freeBytes = freeBytes;            
    }

    /**
     * Get the free size of the volume
     * @return The free size of the volume (in bytes)
     */
    public long getFreeBytes() {
        return freeBytes;
    }

    /**
     * Set the number of pages
     * @param pagesCount The number of pages in the volume
     */
    public void setPagesCount(int pagesCount) {
        this.pagesCount = pagesCount;            
    }

    /**
     * Get the number of pages
     * @return The number of pages in the volume
     */
    public int getPagesCount() {
        return pagesCount;
    }

    /**
     * Get the number of free pages
     * @return The number of free pages in the volume
     */
    public int getFreePages() {
        return freePages;
    }

    /**
     * Set the number of free pages
     * @param freePages The number of free pages
     */
    public void setFreePages(int freePages) {
        this.freePages = freePages;            
    }

    /**
     * Set the volume type
     * @param volumeType The numeric volume type
     */
    public void setVolumeType(int volumeType) {
        // There is no matching numeric getter; the type string comes from the subclass, not from
        // this value.
        this.volumeType = volumeType;            
    }

    /**
     * Get the volume type
     * @return The volume type
     */
    public abstract String getVolumeType();

    /**
     * Returns a string representation of this object
     *
     * @return the string
     *
     */
    public abstract String toString();

}
