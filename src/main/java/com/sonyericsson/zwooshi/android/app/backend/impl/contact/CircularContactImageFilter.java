/*
 * Replaces the plain image write of ContactImageLoader with one that decodes the thumbnail stream,
 * masks it to a circle and saves it as PNG. writeImage decodes the stream, writeBitmapToFile makes
 * the circular copy and compresses it to the target file, and makeCircular draws the mask.
 * Loading, the default-file fallback and cache naming stay in the superclass. The superclass calls
 * writeImage and uses its boolean to choose between the written file and the default.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import com.google.common.base.Function;

/**
 * Circularizes the contact image.
 *
 */
public final class CircularContactImageFilter extends ContactImageLoader {

    /**
     * Constructs ContactImageLoader instance. For usage see the class level doc.
     *
     * @param pluginContext the plugin context
     * @param thumbnailDefaultFile default file to use if no thumbnail is found
     * @param imageUriFunction function opening the image stream for a contact URI
     * @param externalCacheDir prefix of the image file names in the cache directory
     */
    public CircularContactImageFilter(final Context pluginContext, final File thumbnailDefaultFile,
            final Function imageUriFunction, final String externalCacheDir) {
        super(pluginContext, thumbnailDefaultFile, imageUriFunction, externalCacheDir);
    }

    /**
     * Makes the given bitmap circular.
     *
     * @param bitmap The original bitmap.
     * @return The resulting bitmap or null if the drawing failed.
     */
    private static Bitmap makeCircular(final Bitmap bitmap) {
        // Draws an opaque white disc on a transparent canvas the size of the source, then
        // multiplies the source over it. The disc is centred, with a radius of half the shorter
        // side: a 100x60 bitmap gets centre (50, 30) and radius 30, so its left and right strips
        // become transparent. Any Exception thrown while allocating or drawing gives null.
        Bitmap result = null;
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        try {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(result);
            // Clearing to all-zero ARGB leaves every pixel outside the disc transparent.
            canvas.drawARGB(0, 0, 0, 0);
            final Paint paint1 = new Paint();
            paint1.setStyle(Paint.Style.FILL);
            paint1.setARGB(255, 255, 255, 255); /* ARGB */
            paint1.setAntiAlias(true);
            // Anti-aliasing softens the disc edge, so edge pixels end up with partial alpha after
            // the multiply.
            canvas.drawCircle(width / 2.0F, height / 2.0F, Math.min(height / 2.0F, width / 2.0F), paint1);
            final Paint paint2 = new Paint();
            // MULTIPLY multiplies source and destination colour and alpha. Inside the white disc
            // the source colours are kept, and transparent destination pixels stay transparent.
            paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
            canvas.drawBitmap(bitmap, new Matrix(), paint2);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Writes a bitmap to a file.
     *
     * @param bitmap The bitmap.
     * @param contactImageFile The file to write it to.
     * @return The given file, if it could be written and null otherwise.
     * @throws FileNotFoundException If the file could not be created.
     */
    /*Package*/ static File writeBitmapToFile(final Bitmap bitmap, final File contactImageFile)
            throws FileNotFoundException {
        File result = null;
        final Bitmap circular = makeCircular(bitmap);
        // The file is opened, and so created or truncated, before compressing. A failed compress
        // can therefore leave an empty or partial file at that path while null is returned.
        final FileOutputStream outputStream = new FileOutputStream(contactImageFile);
        try {
            final boolean compressed =
                    circular.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            if (compressed) {
                outputStream.flush();
                // The file is returned only when compress reports success and the flush did not
                // throw.
                result = contactImageFile;
            } else {
                Log.e("ContactImageFilter", "Error when writing image file to disk.");
            }
        } catch (IOException ioException) {
            Log.e("ContactImageFilter", "Error when writing image file to disk.", ioException);
        } finally {
            IOUtils.closeQuietly(outputStream);
        }
        return result;
    }

    @Override
    public boolean writeImage(final InputStream thumbnailStream, final File thumbnailFile) {
        try {
            // A stream that does not decode, or a FileNotFoundException from opening the target
            // file, becomes false, which tells the superclass to fall back to its default file.
            final Bitmap bitmap = BitmapFactory.decodeStream(thumbnailStream);
            if (bitmap == null) {
                return false;
            }
            final File file = writeBitmapToFile(bitmap, thumbnailFile);
            return file != null;
        } catch (FileNotFoundException e) {
            return false;
        }
    }
}
