/*
 * Disk cache for tile images, one file per zoom, x and y under a type/dataID directory below the
 * StorageUtil prefix. save and load use external storage when StorageUtil reports it available and
 * writable, and app-private files otherwise. The choice is made again on each call, so a tile
 * saved under one mode may not be found if the storage state changes. TileImageDownloader writes
 * through save and its prefetch writes directly to getFilePath, while the static helpers size or
 * delete everything under the prefix.
 */
package jp.minodex.core.map;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.minodex.core.application.StorageUtil;

public class TileImageStorage {
    private Context mContext;
    private String mType;
    private String mDataID;
    /**
     * Chunk size, 16384 bytes, for reading app-private files.
     */
    private static final int BUFFER_SIZE = 16 * 1024;

    TileImageStorage(Context context, String type, String dataID) {
        super();
        this.mContext = context;
        this.mType = type;
        this.mDataID = dataID;
    }

    /**
     * Returns true only if the bytes were written; any failure is swallowed inside the writer and
     * gives false.
     */
    public boolean save(byte[] data, int x, int y, int zoom) {
        boolean ret = false;
        if (StorageUtil.isExternalStorageAvailable() && !StorageUtil.isExternalStorageReadOnly())
        {
            ret = writeToExternalStorage(data, x, y, zoom);
        }
        else
        {
            ret = writeToLocalStorage(data, x, y, zoom);
        }

        return ret;
    }

    public byte[] load(int x, int y, int zoom) {
        byte[] ret = null;
        if (StorageUtil.isExternalStorageAvailable() && !StorageUtil.isExternalStorageReadOnly())
        {
            ret = readFromExternalStorage(x, y, zoom);
        }
        else
        {
            ret = readFromLocalStorage(x, y, zoom);
        }

        return ret;
    }

    /**
     * The path is prefix + type / dataID / zoom / x, with / standing for StorageUtil's separator;
     * for type map, dataID std, zoom 15 and x 29100 that is prefix + map/std/15/29100, and
     * getFilePath appends the row as the file name.
     */
    public String getDirectoryName(int x, int y, int zoom) {
        String seperator = StorageUtil.seperator();
        String prefix = StorageUtil.prefix(mContext.getPackageName());
        return prefix + mType + seperator + mDataID + seperator + zoom + seperator + x;
    }

    public String getFilePath(int x, int y, int zoom) {
        String seperator = StorageUtil.seperator();
        return getDirectoryName(x, y, zoom) + seperator + y;
    }

    /**
     * Gives the same row number as the last segment of getFilePath, so external reads and writes
     * via directory plus this name hit the path the prefetch writes to.
     */
    private String getFileName(int y) {
        return String.format("%d", y);
    }

    /**
     * Existence is checked where save puts the tile: the raw path on external storage, the file
     * of that name among the app-private files otherwise.
     */
    public boolean isFileExists(int x, int y, int zoom) {
        String filePath = getFilePath(x, y, zoom);
        File f = (StorageUtil.isExternalStorageAvailable() && !StorageUtil.isExternalStorageReadOnly())
                ? new File(filePath) : mContext.getFileStreamPath(filePath);
        return f.exists();
    }

    /**
     * Measures every file under the package's prefix root, not just one type or dataID; a missing
     * root counts as 0.
     */
    public static long getCacheSize(Context context) {
        String rootPath = StorageUtil.prefix(context.getPackageName());
        File root = new File(rootPath);
        return directorySize(root);
    }

    public static String getCacheSizeString(Context context) {
        long size = getCacheSize(context);
        // Bytes are divided by 1048576 and shown with one decimal, so 1572864 bytes gives 1.5 MB;
        // String.format uses the default locale, which sets the decimal mark.
        String ret = String.format("%.1f%s", size / (1024.0 * 1024.0), " MB");
        return ret;
    }

    private static long directorySize(File directory) {
        long length = 0;
        if ( !directory.exists() ) {
            return length;
        }

        for ( File file : directory.listFiles() ) {
            if( file.isDirectory() )
                length += directorySize(file);
            else
                length += file.length();
        }
        return length;
    }

    public static void removeCache(Context context) {
        String rootPath = StorageUtil.prefix(context.getPackageName());
        File root = new File(rootPath);
        removeDirectoryRecursive(root);
    }

    /**
     * Children are deleted before their directory because File.delete fails on a directory that is
     * not empty; a failed delete is ignored, and the root itself is removed last.
     */
    public static void removeDirectoryRecursive(File target) {
        if( target.isDirectory() ) {
            for( File file : target.listFiles() ) {
                removeDirectoryRecursive(file);
            }
        }
        target.delete();
    }

    private boolean writeToLocalStorage(byte[] data, int x, int y, int zoom) {
        boolean ret = false;

        String filePath = getFilePath(x, y, zoom);
        try {
            // Writes through the app's private file API with the full tile path as the name; any
            // exception, including one from that call, returns false.
            FileOutputStream fos = mContext.openFileOutput(filePath, Context.MODE_PRIVATE);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            bos.write(data);
            // Only fos is closed, so this flush is what moves the buffered bytes into the file.
            bos.flush();
            fos.close();

            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    private boolean writeToExternalStorage(byte[] data, int x, int y, int zoom) {
        boolean ret = false;

        // Checked again here, so a storage change between save's check and this call returns false
        // instead of writing.
        if ( !StorageUtil.isExternalStorageAvailable() || StorageUtil.isExternalStorageReadOnly() ) {
            return ret;
        }

        String directory = getDirectoryName(x, y, zoom);
        String fileName = getFileName(y);

        try
        {
            File file = new File(directory);
            // Creates the zoom and x directories first; the mkdirs result is not checked, and a
            // failure surfaces as an exception from the output stream.
            file.mkdirs();

            File f = new File(directory, fileName);
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(data);
            fos.close();
            ret = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.w("TileImageStorage", e.toString());
        }

        return ret;
    }

    private byte[] readFromLocalStorage(int x, int y, int zoom) {
        byte[] ret = null;

        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        try
        {
            // Reads 16 KiB at a time until end of stream; any exception, including a missing file,
            // returns null, and finally closes both streams again, which does no harm after a
            // normal close.
            fis = mContext.openFileInput(getFilePath(x, y, zoom));
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int readBytes = -1;
            while ((readBytes = fis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                baos.write(buffer, 0, readBytes);
            }
            baos.flush();
            ret = baos.toByteArray();
            fis.close();
            baos.close();

            return ret;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                }
            }
        }
    }


    private byte[] readFromExternalStorage(int x, int y, int zoom) {
        if ( !StorageUtil.isExternalStorageAvailable() || StorageUtil.isExternalStorageReadOnly() ) {
            return null;
        }

        String directory = getDirectoryName(x, y, zoom);
        String fileName = getFileName(y);

        // Reads in 1 KiB chunks; a missing file or an I/O error gives null.
        byte[] buffer = new byte[1024];
        byte[] ret = buffer;
        if (!StorageUtil.isExternalStorageReadOnly())
        {
            try
            {
                File f = new File(directory, fileName);
                FileInputStream fis = new FileInputStream(f);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int readBytes = -1;

                while ((readBytes = fis.read(buffer, 0, 1024)) != -1)
                {
                    baos.write(buffer, 0, readBytes);
                }
                baos.flush();
                ret = baos.toByteArray();
                fis.close();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                ret = null;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                ret = null;
            }
        }
        return ret;
    }

}
