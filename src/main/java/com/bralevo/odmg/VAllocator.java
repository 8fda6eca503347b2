package com.bralevo.odmg;

/**
 * Class supplying BRALEVO memory allocation parameters:
 * page size and maximum size.
 */
final class VAllocator {

    public static int pageSize() {
        // Fixed values; they do not depend on any configuration.
        return 1024;
    }

    public static int maxSize() {
        return Integer.MAX_VALUE;
    }

} // end of VAllocator class
