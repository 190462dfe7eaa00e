package com.selverel.libs.data;

import com.selverel.utils.FilePaths;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.commons.io.FileUtils;

/**
 * Simple FileCache
 * 
 * Just getCacheFile(...) for the path to write to the cache.
 */
public class FileCache {

    /**
     * Directory holding every cache entry; getCacheFile recreates it if it has been removed since
     * construction.
     */
    public File baseDir;
    
    /**
     * Construct a FileCache representing a directory with given name inside
     * a general app Cache folder.
     */
    public FileCache(String folderName) {
        baseDir = FilePaths.getCacheDir();
        // The cache is a subfolder of the shared app cache directory, so several FileCache
        // instances can sit side by side under it.
        baseDir = new File(baseDir, folderName);
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
    }
    
    /**
     * Unlike the name-based constructor, this one does not create the directory; getCacheFile
     * creates it when first needed.
     */
    public FileCache(File baseDir) {
        this.baseDir = baseDir;
    }
    
    /**
     * Return a File representing path that items with given name should be
     * cached to (or already have been cached to). Does not check if it exists.
     * 
     * @param name should NOT contain a '/'
     */
    public File getCacheFile(String name) {
        // Names must be a single path segment, so the returned file sits directly in baseDir and
        // not in a subfolder that may not exist.
        if (name.contains("/")) {
            throw new RuntimeException("name cannot contain '/' chars");
        }
        
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
        
        return new File(baseDir, name);
    }
    
    /**
     * Return total size of all files contained in cache.
     */
    public long getSizeBytes() {
        // The size is recursive and includes files inside subdirectories.
        return FileUtils.sizeOf(baseDir);
    }
    
    /**
     * Remove files last modified longer than maxAgeMillis ago.
     */
    public void cleanOlder(long maxAgeMillis) {
        if (maxAgeMillis < 0) {
            throw new IllegalArgumentException(
                    "maxAgeMillis should not be negative: " + maxAgeMillis);
        }
        if (maxAgeMillis == 0) {
            // a zero age clears the whole cache
            try {
                // Failures are swallowed, so the cache may be left partly cleared.
                FileUtils.cleanDirectory(baseDir);
            } catch (IOException e) {
                // ignore
            }
        } else {
            // This is null when baseDir is missing or is not a directory.
            File dirFiles[] = baseDir.listFiles();
            if (dirFiles == null) {
                return; // no folder, nothing to clean
            }
            
            Arrays.sort(dirFiles, new Comparator<File>(){
            
                @Override
                public int compare(File a, File b) {
                    long av = a.lastModified();
                    long bv = b.lastModified();
                    // Compares instead of subtracting, since casting a long difference to int can
                    // flip its sign.
                    return av > bv ? 1 : av == bv ? 0 : -1;
                }
            });
            
            // This only runs with three or more entries and checks just the first two.
            if (dirFiles.length > 2 && dirFiles[0].lastModified() > dirFiles[1].lastModified()) {
                throw new RuntimeException("files are not properly sorted by date");
            }
    
            long now = System.currentTimeMillis();
            for (int i = 0; i < dirFiles.length; ++i) {
                File curFile = dirFiles[i];
                // Example: now 10000 and lastModified 4000 give age 6000, which is deleted when
                // maxAgeMillis is 5000.
                long age = now - curFile.lastModified();
                if (age > maxAgeMillis) {
                    // The result is ignored; a non-empty subdirectory is not deleted and stays.
                    curFile.delete();
                }
            }
        }
    }
    
    /**
     * Garbage collect from oldest to newest until size of cache is reduced to or
     * below maxSize.
     */
    public void cleanToSize(long maxSize) {
        // Only exactly zero clears the directory; a negative size deletes every top-level entry in
        // the loop below.
        if (maxSize == 0) {
            try {
                FileUtils.cleanDirectory(baseDir);
            } catch (IOException e) {
                // ignore
            }
        } else {
            
            File dirFiles[] = baseDir.listFiles();
            if (dirFiles == null) {
                return; // no folder, nothing to clean
            }
            
            Arrays.sort(dirFiles, new Comparator<File>(){
            
                @Override
                public int compare(File a, File b) {
                    long av = a.lastModified();
                    long bv = b.lastModified();
                    return av > bv ? 1 : av == bv ? 0 : -1;
                }
            });
            
            if (dirFiles.length > 2 && dirFiles[0].lastModified() > dirFiles[1].lastModified()) {
                throw new RuntimeException("files are not properly sorted by date");
            }
            
            long totalSize = getSizeBytes();
    
            // Deletes oldest first and stops once the total is at or below maxSize. Example: total
            // 150, maxSize 100 and oldest entries of 30 and 40 leave 120, then 80, then stop.
            for (int i = 0; i < dirFiles.length && totalSize > maxSize; ++i) {
                File curFile = dirFiles[i];
                long curSize = FileUtils.sizeOf(curFile);
                // The size is subtracted whether or not delete succeeds.
                totalSize -= curSize;
                curFile.delete();
            }
        }
    }
    
    public static void easyCleanToSize(long maxSize, File baseDir) {
        FileCache cache = new FileCache(baseDir);
        cache.cleanToSize(maxSize);
    }
}
