package com.selverel.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.selverel.libs.utils.AssertUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

// basic class for handling paths, media/file operations..
@SuppressWarnings("UnusedDeclaration")
public final class FilePaths {
    private final static String TAG = "FilePaths";

    // this doesn't actually need to be called, it's using a set context
    @Deprecated
    public static void setContext(Context ctx) {
        Log.e(TAG, "You should not use FilePaths.setContext()");
        // Only fills an empty slot, so a context that AppKeys already holds is never replaced.
        if (AppKeys.getContext() == null)
            AppKeys.setContext(ctx);
    }
    
    public static Context getContext() {
        return AppKeys.getContext();
    }
    
    // converts an android uri to a path
    public static String pathFromURI(Uri uri) {
        // The raw uri path is the fallback, used whenever getPath yields null because the query
        // failed, returned no rows or the column is missing.
        String fileManagerString = uri.getPath();
        String selectedImagePath = getPath(uri);
        if (selectedImagePath == null) {
            selectedImagePath = fileManagerString;
        }
        return selectedImagePath;
    }

    // queries the content resolver for the "_data" column of the uri
    private static String getPath(Uri uri) {
        String ret = null;
        if (uri == null)
            return ret;

        // Only the "_data" column is requested, which MediaStore-backed providers fill with a file
        // system path.
        String[] projection = { "_data" };
        Cursor cursor = null;
        try {
            cursor = AppKeys.getContext().getContentResolver().query(uri, projection, null, null, null);
        } catch(IllegalArgumentException e) {
            // A provider that rejects the column leaves cursor null, so the method returns null
            // and the caller falls back to the uri path.
            e.printStackTrace();
            Log.e(TAG, "Column " + projection[0] + " cannot be found in "+ uri.toString());
        }
        try {
            if(cursor != null && cursor.getCount() != 0) {
                // Throws IllegalArgumentException if the result lacks the column; it is not caught
                // here and leaves the method after the finally block closes the cursor.
                int column_index = cursor.getColumnIndexOrThrow("_data");
                // Only the first row is read; any further rows are ignored.
                cursor.moveToFirst();
                if (cursor.getCount() == 0)
                    return ret;
                else if (cursor.getColumnCount() <= column_index)
                    return ret; 
                ret = cursor.getString(column_index); 
            }
        }
        finally {
            // A final copy is needed because the anonymous Closeable can only capture an
            // effectively final local, and cursor is reassigned above; wrapping it lets
            // closeQuietly close it and swallow any exception.
            final Cursor fcursor = cursor;
            IOUtils.closeQuietly(
                new Closeable() {
                    @Override
                    public void close() throws IOException {
                        if (fcursor != null) 
                            fcursor.close(); 
                    } 
                }
            );
        }
        return ret;
    }
    
    
    // opens an input stream for files, and handles uris
    public static InputStream openInput(String path) throws IOException {
        InputStream input = null;
        if (path.startsWith("file://")) {
            String filePath = path.substring("file://".length());
            input = new FileInputStream(filePath);
        }
        else if (path.startsWith("asset://")) {
            String assetPath = path.substring("asset://".length());
            input = AppKeys.getContext().getAssets().open(assetPath);  
        }
        else if (path.matches("^[a-zA-Z0-9]+:\\/\\/.*$")) {
            Uri uri = Uri.parse(path);
            input = AppKeys.getContext().getContentResolver().openInputStream(uri);
        }
        else {
            // The caller owns the returned stream and must close it; a null path throws
            // NullPointerException at the first startsWith.
            input = new FileInputStream(path);   
        }
        return input;
    }
    
    // save file in default save directory
    public static File getFile(String filename) {
        // Only builds the File object; nothing is created on disk.
        File dir = getDefaultSaveDirectory();
        return new File(dir, filename);
    }
    
    // returns external files dir if write permission, or internal files dir
    public static File getDefaultSaveDirectory() {
        // External app storage is preferred but discarded when AppKeys reports no write
        // permission; getExternalFilesDir also returns null when shared storage is unavailable,
        // and both cases fall back to internal storage.
        File dir = getContext().getExternalFilesDir(null); 
        if (!AppKeys.hasWritePermission())
            dir = null;
        if (dir == null) 
            dir = getContext().getFilesDir();
        if (dir == null)
            throw new RuntimeException("Cannot find a valid directory assigned to this app.");
        return dir;
    }
    
    // scans filenames in directory, and finds the appropriate filename (not existing) for use
    // so we can increment base filenames and not have any conflict
    public static String getNextAvailableFilename(File fileDir, String base) {       
        if (fileDir == null) {
            throw new NullPointerException("Directory is null");
        }
        if (!fileDir.isDirectory()) {
            throw new IllegalArgumentException("File dir is not a directory");
        }
        if (base == null || base.length() == 0)
            base = "NewFile";
        
        // Starting at 1 means a directory with no matching names yields base + "_1".
        int lastNumber = 1;
        File[] contents = fileDir.listFiles();
        if (contents != null) {                 
            for (File f : contents) {
                // All extensions are stripped before the text in front of the last underscore is
                // compared with base; for "shot_3.png" the name becomes "shot_3", pos is 4 and the
                // prefix "shot" matches base "shot".
                String name = removeExtension(f.getName());
                final String SEARCH = "_";
                int pos = name.lastIndexOf(SEARCH);
                // Names without an underscore, or whose only underscore is the first character,
                // cannot carry a counter and are skipped.
                if (pos <= 0)
                    continue;

                String fileText = name.substring(0, pos);
                if (fileText.equals(base)) {
                    // Runs of non-digits become spaces and the last token is taken: "shot_3"
                    // becomes " 3", split to ["", "3"], giving 3. A name with no digits splits to
                    // an empty array and is skipped; a digit run beyond int range makes parseInt
                    // throw NumberFormatException.
                    String[] nums = name.replaceAll("[^0-9]+", " ").split(" ");
                    if (nums == null || nums.length == 0)
                        continue;
                    int curNumber = Integer.parseInt(nums[nums.length - 1]);
                    // Keeps one above the largest number seen, so with shot_1 and shot_4 present
                    // the result is shot_5; gaps are not reused.
                    if (curNumber >= lastNumber)
                        lastNumber = curNumber + 1;
                }
            }                   
        }
        
        String testName = base + "_" + lastNumber;
        File testfile = new File(testName);
        AssertUtils.assertOn(!testfile.exists(), "oh no file exists");
        
        // The returned value is a bare name with no directory and no extension.
        return testName;
    }
    
    public static boolean hasExtension(String name) {
        // An extension exists only if a dot follows the last slash: "a.b/c" has none, while
        // ".bashrc" counts as having one.
        int extInd = name.lastIndexOf(".");
        int dirInd = name.lastIndexOf("/");
        if (extInd == -1)
            return false;
        else if (dirInd >= 0 && dirInd > extInd)
            return false;
        return true;
    }
    
    public static boolean isImageFile(String filepath) {
        // Uses ImageFilter's last-dot, lowercased extension rather than getExtension, so
        // "a.tar.PNG" qualifies as an image.
        String ext = ImageFilter.getExtension(filepath);
        return ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg");             
    }
    
    public static String removeExtensionLevel(String filename) {
        // Strips a single level only: "a.tar.gz" becomes "a.tar", and "a.b/c" is returned
        // unchanged.
        int extInd = filename.lastIndexOf(".");
        int dirInd = filename.lastIndexOf("/");
        if (extInd == -1)
            return filename;
        else if (dirInd >= 0 && dirInd > extInd)
            return filename;
        return filename.substring(0, extInd);
    }
    
    public static String removeExtension(String filename) {
        // Strips levels until none remain: "a.tar.gz" becomes "a", and ".bashrc" becomes an empty
        // string.
        while (hasExtension(filename)) {
            filename = removeExtensionLevel(filename);
        }
        return filename;
    }
    
    public static String setExtension(String path, String ext) {
        // Accepts ".png" or "png" alike; an empty ext makes substring(0, 1) throw. Example:
        // setExtension("dir/a.tar.gz", ".png") gives "dir/a.png".
        if (ext.substring(0, 1).equals(".")) 
            ext = ext.substring(1);
        return removeExtension(path) + "." + ext;
    }
    
    public static String getExtension(String filename) {
        String ext = null;
        // Unlike removeExtensionLevel, the extension runs from the first dot after the base name's
        // leading dots, so "a.tar.gz" gives "tar.gz", ".bashrc" gives null and "a." gives null.
        int loc = filename.lastIndexOf("/") + 1;
        if (loc < 0)
            loc = 0;

        // skip leading dots of the base name
        while (loc < filename.length() && filename.substring(loc, loc + 1).equals(".")) {
            loc += 1;
        }

        int extInd = filename.indexOf(".", loc);
        // A dot that is the final character yields null rather than an empty extension.
        if (extInd >= 0 && extInd < filename.length() - 1) 
            ext = filename.substring(extInd + 1);
        return ext;
    }
    
    public static String getBaseName(String filepath) {
        // With no slash, lastIndexOf returns -1 and loc becomes 0, so the whole string is
        // returned.
        int loc = filepath.lastIndexOf("/") + 1;
        if (loc >= 0)
            return filepath.substring(loc);
        return filepath;
    }
    
    public static int deleteBaseNames(String dirStr, String front) {
        int deleted = 0;
        
        String baseNameStr = front;
        if (front.startsWith("file://"))
            baseNameStr = front.substring("file://".length());
        
        BaseNameFilter filter = new BaseNameFilter();
        baseNameStr = BaseNameFilter.removeExtension(baseNameStr);
        filter.setBaseName(baseNameStr);
        
        File dir = new File(dirStr);
        // listFiles returns null when dirStr is not a readable directory, in which case 0 is
        // returned; the count includes only deletions that succeeded.
        File[] filesWithName = dir.listFiles(filter);
        if (filesWithName != null) {
            for (File f : filesWithName) {
                boolean fdel = f.delete();
                if (fdel) {
                    deleted += 1;
                    Log.d(TAG, "Deleted " + f.getAbsolutePath());
                }
                else
                    Log.d(TAG, "Failed to delete " + f.getAbsolutePath());
            }
        }
        return deleted;
    }
    
    public static int deleteBaseNames(String filename) {
        // Splits a full path into its parent directory and file name so every sibling sharing the
        // stem is removed.
        File f = new File(filename);
        String dirStr = f.getParent();
        String baseName = f.getName();
        return deleteBaseNames(dirStr, baseName);
    }
    
    public static File getCacheDir() {
        Context ctx = AppKeys.getContext();
        // External cache is preferred; internal cache is used when external storage is
        // unavailable.
        File cacheDir = ctx.getExternalCacheDir();
        if (cacheDir == null) 
            cacheDir = ctx.getCacheDir();
        return cacheDir;
    }
    
    public static void cleanCacheDirs() {
        Context ctx = AppKeys.getContext();
        // Both cache directories are removed entirely, themselves included; any exception stops
        // the cleanup silently.
        try {
            File cacheDir = ctx.getCacheDir();
            if (cacheDir != null && cacheDir.isDirectory()) 
                deleteDir(cacheDir);
            cacheDir = ctx.getExternalCacheDir();
            if (cacheDir != null && cacheDir.isDirectory()) 
                deleteDir(cacheDir);
        }
        catch (Exception e) { }
    }
    
    /**
     * Deletes depth first; the first child that fails stops the walk and returns false, leaving
     * later entries in place. A plain file or empty directory is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null)
            return false;
        if (dir.isDirectory()) {
           String[] children = dir.list();
           if (children != null) {
               for (int i = 0; i < children.length; i++) {
                   boolean success = deleteDir(new File(dir, children[i]));
                   if (!success) {
                       return false; 
                   }
               }
           }
       }
       return dir.delete();
    }
    
    public static boolean deleteDirContents(File dir) {
        if (dir == null)
            return false;
        // Removes the directory itself, then recreates it empty; the mkdir result is not checked,
        // and on failure the directory may be partly emptied.
        boolean success = deleteDir(dir);
        if (success) {
            dir.mkdir();
        }
        return success;
    }
    
    // moves file from anywhere else
    public static boolean moveFile(File src, File dst) {
        // Rename is tried first; it fails across mount points, in which case the content is copied
        // and the source deleted.
        boolean success = src.renameTo(dst);
        if (!success) {
            // try using a normal copy and deleting source
            FileInputStream fis = null;
            FileOutputStream fos = null;          
            try {
                fis = new FileInputStream(src);
                fos = new FileOutputStream(dst);
                IOUtils.copy(fis, fos);
                success = true;
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            // Streams are closed before the source is deleted, and a source that cannot be deleted
            // is only logged: the method still reports success.
            IOUtils.closeQuietly(fis);
            IOUtils.closeQuietly(fos);
            // delete the previous file if we were successful
            if (success) {
                boolean r = src.delete();
                if (!r) {
                    Log.e(TAG, "when moving could not delete file " + src);
                }
            }
        }
        return success;
    }
    
    // WARNING: does not create any directory structure, assumes that is already there
    public static boolean copyAssetToFile(String assetPath, File file) {
        boolean success = false;
        InputStream in = null;
        OutputStream out = null;
        // A null or empty asset path is reported as failure without touching the target file.
        if (assetPath == null || assetPath.length() == 0)
            return success;
        
        if (assetPath.startsWith("asset://"))
            assetPath = assetPath.substring("asset://".length());
        
        try {
            // An existing target that is a directory is refused through the IOException path.
            if (file.exists() && !file.isFile())
                throw new IOException(file.getPath() + " must be a file.");
            in = AppKeys.getAssetManager().open(assetPath);
            out = new FileOutputStream(file);
            IOUtils.copy(in, out);         
            success = true;
        }
        catch (IOException e) { e.printStackTrace(); }
        catch (NullPointerException e) { e.printStackTrace(); }
        finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
        // On any failure the target is deleted so no partial copy remains; this also removes a
        // file that existed before the call.
        if (!success)
            file.delete();
        return success;
    }
    
    public static boolean isAssetDirectoryWithContents(String assetPath) {
        if (assetPath == null || assetPath.length() == 0)
            return false;
        
        if (assetPath.startsWith("asset://"))
            assetPath = assetPath.substring("asset://".length());
        
        String[] contents = null;
        try {
            // AssetManager.list gives an empty array for an asset file, so only a directory with
            // entries returns true.
            contents = AppKeys.getAssetManager().list(assetPath);
        } catch (IOException e) {
            e.printStackTrace();
        } 
        return contents != null && contents.length != 0;
    }
    
    public static boolean copyAssetDirToDir(String assetPath, File dir) {
        boolean success = false;
        if (assetPath == null || assetPath.length() == 0)
            return success;
        if (dir == null)
            return success;
        // mkdir creates only the last path level, so dir's parent must already exist.
        if (!dir.exists())
            dir.mkdir();
        
        if (assetPath.startsWith("asset://"))
            assetPath = assetPath.substring("asset://".length());

        String[] contents = null;
        try {
            contents = AppKeys.getAssetManager().list(assetPath);
        } catch (IOException e) {
            e.printStackTrace();
        } 
        // An unreadable or empty asset directory, or a target that is not a directory, leaves
        // success false.
        if (contents != null && contents.length > 0) {
            if (dir.isDirectory()) {
                success = true;
                for (String filename : contents) {
                    // Interruption is checked before each entry so a background thread can cancel
                    // the copy; a cancelled copy returns false.
                    boolean interrupted = Thread.currentThread().isInterrupted();
                    if (interrupted) {
                        success = false;
                        break;
                    }
                    else {
                        String nextAssetPath = assetPath + "/" + filename;
                        // Each entry is probed with list; entries that are not non-empty
                        // directories and have no extension are skipped without changing success.
                        if (isAssetDirectoryWithContents(nextAssetPath)) {
                            File copyDir = new File(dir, filename);
                            success = copyAssetDirToDir(nextAssetPath, copyDir);
                        }
                        else {
                            String ext = getExtension(filename);
                            if (ext == null) {
                                Log.d(TAG, "No extension found. Skipping asset: " + nextAssetPath);
                                continue;
                            }
                            
                            File copyFile = new File(dir, filename);
                            success = copyAssetToFile(nextAssetPath, copyFile);
                        }
                    }
                    
                    // The first failed entry ends the loop and its false result is returned.
                    if (!success) 
                        break;
                }
            }
        }
        return success;   	
    }
    
    
    // returns true on success
    public static boolean copyFileToFile(File src, File dest) {
        boolean success = false;
        InputStream in = null;
        OutputStream out = null;
        // File.equals compares abstract paths, not canonical ones, so two spellings of one file
        // still get copied; equal paths return true without copying.
        if (src.equals(dest)) {
            Log.d(TAG, "Same file: " + src.getPath() + " and " + dest.getPath());
            return true;
        }
        try {
            if (dest.exists() && !dest.isFile())
                throw new IOException(dest.getPath() + " must be a file.");

            // A missing source fails here, and the cleanup below then deletes dest even if it
            // existed before.
            if (!src.isFile())
                throw new IOException(src.getPath() + " must exist and be a file.");
            
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            
            IOUtils.copy(in, out);
            success = true;
        }
        catch (IOException e) { e.printStackTrace();  }
        catch (NullPointerException e) { e.printStackTrace(); }
        finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
        if (!success)
            dest.delete();
        return success;
    }
    
    public static boolean copyDirToDir(File src, File dest) {
        boolean success = false;
        if (src == null || dest == null)
            return success;
        if (!dest.exists())
            dest.mkdir();
        
        // Entries that are neither directories nor regular files are skipped; an empty source
        // directory counts as success.
        if (src.isDirectory() && dest.isDirectory()) {
            success = true;
            File[] contents = src.listFiles();
            if (contents != null) {
                for (File f : contents) {
                    boolean interrupted = Thread.currentThread().isInterrupted();
                    if (interrupted) {
                        success = false;
                        break;
                    }
                    else {
                        if (f.isDirectory()) {
                            File copydir = new File(dest, f.getName());
                            success = copyDirToDir(f, copydir);
                        }
                        else if (f.isFile()) {
                            File copyfile = new File(dest, f.getName());
                            success = copyFileToFile(f, copyfile);
                        }
                    }
                    if (!success)
                        break;
                }
            }
        }
        return success;
    }
    
    // returns true if path is for file path
    // an asset can have //, so if there is no ':' i'll assume it's a file path
    public static boolean isFileUrl(String path) {
        if (path.startsWith("file://") || path.startsWith("/") || path.indexOf(':') < 0)
            return true;
        return false;
    }
    
    // returns true if path is for an asset
    public static boolean isAssetUrl(String path) {
        if (path.startsWith("asset://"))
            return true;
        return false;
    }
    
    // just removes the start
    public static String getPathComponent(String path) {
        int ind = path.indexOf("://");
        if (ind >= 0)
            path = path.substring(ind + 3);
        return path;
    }
   
    // returns true if the asset can be opened
    public static boolean assetExists(String assetUri) {
        String assetPath = FilePaths.getPathComponent(FilePaths.getPathComponent(assetUri));
        AssetManager assmgr = AppKeys.getAssetManager();
        InputStream input = null;
        boolean exists = false;
        try {
            // Opening succeeds only for asset files; a directory fails with IOException, which is
            // why urlPathExists also checks listings.
            input = assmgr.open(assetPath);
            if (input != null)
                exists = true;
        }
        catch (IOException e) { }
        finally {
            IOUtils.closeQuietly(input);
        }
        return exists;
    }
    
    public static boolean urlPathExists(String path) {
        boolean exists = true;
        if (FilePaths.isFileUrl(path)) {
            String filePath = FilePaths.getPathComponent(path);
            File f = new File(filePath);
            exists = f.exists();
        }
        else if (FilePaths.isAssetUrl(path)) {
            exists = FilePaths.isAssetDirectoryWithContents(path) || FilePaths.assetExists(path);
        } 
        else
            exists = false;
        return exists;
    }
    
    public static String[] list(String path) {
        String[] output = null;
        if (path.startsWith("asset://")) {
            AssetManager assmgr = AppKeys.getAssetManager();
            
            String assetPath = FilePaths.getPathComponent(path);
            String[] fileList = null;
            try {
                fileList = assmgr.list(assetPath);
            } catch (IOException e1) {
                return null;
            }
            if (fileList.length == 0) {
                return null;
            }
            
            int i = 0;
            output = new String[fileList.length];
            for (String file : fileList) {
                output[i] = path + "/" + file;
                ++i;
            }
        }
        else if (isFileUrl(path)) {
            String assetPath = FilePaths.getPathComponent(path);
            File dir = new File(assetPath);
            String[] fileList = dir.list();
            if (fileList == null || fileList.length == 0)
                return null;
            
            int i = 0;
            output = new String[fileList.length];
            for (String file : fileList) {
                output[i] = assetPath + "/" + file; 
                ++i;
            }
        }
        return output;
    }

    /**
     * Accepts files whose name, minus its last extension, equals the stored base name ignoring
     * case; setBaseName must be called first, since a null base name matches nothing.
     */
    public static class BaseNameFilter implements FileFilter {
        private String baseName;
        public BaseNameFilter() { }

        /**
         * pos > 0 keeps dotfiles whole, so ".x" stays ".x", and only one extension is removed,
         * unlike FilePaths.removeExtension.
         */
        public static String removeExtension(String filename) {
            int pos = filename.lastIndexOf(".");
            if (pos > 0)
                filename = filename.substring(0, pos);
            return filename;
        }

        public void setBaseName(String s) {
            // case insensitive
            baseName = s.toLowerCase(Locale.US);
        }

        @Override
        public boolean accept(File f) {
            boolean found = false;
            String name = f.getName();
            if (name != null && name.length() > 0) {
                name = removeExtension(name);
                if (name.toLowerCase(Locale.US).equals(baseName))
                    return true;
            }
            return found;
        }
    }
    
    // imagefilter - for filtering through photos
    public static class ImageFilter implements FileFilter {
        public static String getExtension(String f) {
            // The greedy pattern removes everything up to the last dot, so "Photo.JPG" gives
            // "jpg"; a name without a dot is returned whole, lowercased.
            String ext = f.replaceAll(".*\\.", "");
            return ext.toLowerCase(Locale.US);
        }
        public boolean accept(File f) {
            boolean isImg = false;
            String name = f.getName();
            if (name == null || name.equals(""))
                return false;
            final String ext = getExtension(name);
            if (ext.equals("png")) isImg = true;
            else if (ext.equals("jpg")) isImg = true;
            else if (ext.equals("jpeg")) isImg = true;
            return isImg;
        }
    }
}
