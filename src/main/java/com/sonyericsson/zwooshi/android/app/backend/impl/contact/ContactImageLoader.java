/*
 * Turns a contact image Uri into a file, falling back to a fixed default file whenever the image
 * cannot be obtained. b hands the Uri to resolveFile, which catches any exception from loadFile.
 * loadFile asks the source function for an InputStream, names the target in the app cache
 * directory from the prefix and the Uri's last path segment, and writes the stream through
 * writeImage. Subclasses override writeImage to change how the stream is stored, and its boolean
 * decides whether the written file or the default is returned.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import com.google.common.base.Function;

/**
 * Loads the contact image and returns a file or default image depending whether the loading was
 * successful.
 * <p>
 * Write procedure can be overridden to e.g. circularize the image.
 */
public class ContactImageLoader implements Function {
    
    private Context context;
    private File defaultFile;
    /**
     * Called with the Uri; its result is cast to InputStream, and null means there is no image.
     */
    private Function source;
    private String cachePrefix;

    /**
     * Constructs ContactImageLoader instance.
     *
     * @param pluginContext the plugin context
     * @param thumbnailDefaultFile default file to use if no thumbnail is found
     * @param imageUriFunction function opening the image stream for a contact URI
     * @param externalCacheDir prefix of the image file names in the cache directory
     */
    public ContactImageLoader(final Context pluginContext,
            final File thumbnailDefaultFile,
            final Function imageUriFunction,
            final String externalCacheDir) {
        context = pluginContext;
        this.defaultFile = thumbnailDefaultFile;
        source = imageUriFunction;
        cachePrefix = externalCacheDir;
    }

    /**
     * Loads the file in such a way that problems in loading are hidden.
     *
     * @param uri The Uri to try.
     * @return The result file.
     */
    private File resolveFile(final Uri uri) {
        File result;
        // A null Uri yields the default file without consulting the source.
        if (null == uri) {
            result = defaultFile;
        } else {
            try {
                result = loadFile(uri);
            } catch (Exception e) {
                Log.w("ZWOOSHI-LOG",
                        "Could not get contact image, showing the default one.", e);
                result = defaultFile;
            }
        }
        return result;
    }

    /**
     * Loads a file for the given Uri.
     *
     * @param uri The uri.
     * @return The file to which the stream was written, or the default file.
     */
    private File loadFile(final Uri uri) {
        // The stream is obtained before the try, so the IOUtils.closeQuietly(is) call in finally runs on every
        // return below, including the null-stream case.
        final InputStream is = (InputStream) source.apply(uri);
        try {
            if (is == null) {
                return defaultFile;
            }
            final File file;
            if (uri == null) {
                file = null;
            } else {
                final String name = uri.getLastPathSegment();
                // There is no separator between cachePrefix and name, so prefix "thumb_" and a Uri
                // ending in "17" give <cacheDir>/thumb_17. Two Uris with the same last segment
                // share one file.
                file =
                        new File(context.getCacheDir() + File.separator + cachePrefix + name);
            }
            if (file == null) {
                return defaultFile;
            }

            final boolean saved = writeImage(is, file);
            // When the write fails, the default file is returned instead of the target path.
            return saved ? file : defaultFile;

        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * Writes an image in the native format as is.
     *
     * @param in The Stream from the API.
     * @param file The file to which the image is to be written.
     * @return False on error. True on success.
     */
    private static boolean writeStream(final InputStream in, final File file) {
        FileOutputStream out = null;
        boolean result = true;
        try {
            // The old file is removed first so the new image fully replaces it. If the delete
            // fails, the write still goes ahead over the existing file.
            if (file.exists() && !file.delete()) {
                Log.w("ZWOOSHI-LOG", 
                        "Could not delete image file " +  file.getAbsolutePath()
                        + ". Will try to proceed to write into it anyway.");
            }
            out = new FileOutputStream(file);
            IOUtils.copy(in, out);
            out.flush();
        } catch (IOException e) {
            Log.w("ZWOOSHI-LOG", e);
            result = false;
        } finally {
            IOUtils.closeQuietly(out);
        }
        // A failed write removes whatever reached the file, so a later lookup does not find a
        // partial image.
        if (!result) {
            if (file.exists() && !file.delete()) {
                Log.w("ZWOOSHI-LOG", 
                        "Could not delete image file " + file.getAbsolutePath());
            }
        }
        return result;
    }
    /**
     * Writes an image in the native format as is, if not overridden.
     *
     * @param file The file to which the image is to be written.
     * @param in The Stream from the API.
     * @return False on error. True on success.
     */
    public boolean writeImage(final InputStream in, final File file) {
        // Overriding this method replaces the raw copy. The override receives the open stream, and
        // the caller, not this method, ends with IOUtils.closeQuietly on that stream.
        return writeStream(in, file);
    }

    /**
     * Final, so subclasses cannot bypass the null check and the default-file fallback in
     * resolveFile.
     */
    @Override
    public final Object apply(final Object key) {
        final Uri uri = (Uri) key;
        return resolveFile(uri);
    }
}
