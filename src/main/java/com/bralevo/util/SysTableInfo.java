/*
 * Plain value holder for the number and total size of system tables and of fragmented system
 * tables, filled once by the constructor and read through getters.
 */
package com.bralevo.util;

/**
 * helper class to get system tables information
 *
 */ 

public class SysTableInfo {
    int totalSysTables;
    int totalFragmentedSysTables;
    long totalSysTablesSize;
    long totalFragmentedSysTablesSize;
    
    /**
     * Arguments map in order onto the four fields. They are not checked, so negative values are
     * kept as given.
     */
    public SysTableInfo(int numSysTables, 
    				int numFragSysTables,
    				long numSysTableSize,
    				long numFragSysTableSize)
    {
        totalSysTables = numSysTables;
        totalFragmentedSysTables = numFragSysTables;
        totalSysTablesSize = numSysTableSize;
        totalFragmentedSysTablesSize = numFragSysTableSize;
    }

    public int getTotalSysTables(){
        return totalSysTables;
    }
    
    public int getTotalFragmentedSysTables(){
        return totalFragmentedSysTables;
    }
    
    public long getTotalSysTablesSize(){
        return totalSysTablesSize;
    }
    
    public long getTotalFragmentedSysTablesSize(){
        return totalFragmentedSysTablesSize;
    }
}
