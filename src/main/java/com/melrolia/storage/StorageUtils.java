package com.melrolia.storage;

import android.os.StatFs;

import java.io.File;

/**
 * Helpers for obtaining information about storage utilization.
 */
public class StorageUtils {
    public StorageUtils() {
    }

    /**
     * Returns the available space in megabytes, or 0 if the path does not exist.
     *
     * @param path The file system path of the storage.
     */
    public static long getAvailableSize(String path) {
        long size = 0;
        if (path != null && new File(path).exists()) {
            StatFs fs = new StatFs(path);
            long blockSize = fs.getBlockSize();
            long availableBlocks = fs.getAvailableBlocks();
            // Multiplies before dividing, in long: 2,000,000 blocks of 4096 bytes is 8,192,000,000
            // bytes, which truncates to 7812 MB.
            size = availableBlocks * blockSize / 1024 / 1024;
        }
        return size;
    }
}
