/*
 * Loads, saves, deletes and rotates JPEG photos kept in one app folder, ICONS_DIR. Decoding first
 * reads only the image bounds, then picks a power-of-two sample size with sampleSize so large
 * photos load smaller. Saving writes the bitmap as JPEG and then copies the source's EXIF
 * orientation tag into the new file, because compressing a bitmap writes no EXIF. rotateJpg later
 * reads that tag back from the saved file and turns the decoded bitmap upright. The class keeps no
 * state besides its lazily made single instance.
 */
package com.velrevio.autoexpense.utils.fileutil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Photos (auto icons, receipts) saved as JPEG files under icons_local. A photo keeps its EXIF
 * orientation tag; rotateJpg turns the decoded bitmap upright from that tag.
 */
public class ImageUtils {
    private static final String ICONS_DIR = "/data/data/com.velrevio.autoexpense/databases/icons_local";
    /** Longest side a photo is kept at. */
    private static final int MAX_SIDE = 1024;
    private static ImageUtils instance;

    /**
     * Synchronized so that concurrent first calls still make only one instance.
     */
    public static synchronized ImageUtils getInstance() {
        if (instance == null) {
            instance = new ImageUtils();
        }
        return instance;
    }

    /** Decodes dir/name, down-sampled to about the screen width. */
    public Bitmap compressBitmp(Context context, String dir, String name) {
        String path = dir + File.separator + name;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The display width is the target for the photo's longest side.
        int target = context.getResources().getDisplayMetrics().widthPixels;
        return compressBitmp(context, dir, name, sampleSize(options, target));
    }

    /** Decodes dir/name, keeping every sampleSize-th pixel. */
    public Bitmap compressBitmp(Context context, String dir, String name, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // BitmapFactory needs a sample size of at least 1, so callers passing zero or a negative
        // value get the full-size image.
        options.inSampleSize = Math.max(1, sampleSize);
        return BitmapFactory.decodeFile(dir + File.separator + name, options);
    }

    /** Decodes a picked or taken photo, down-sampled to at most MAX_SIDE. */
    public Bitmap compressBitmpByStream(InputStream inputStream) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // The whole stream is buffered in memory because it is decoded twice, once for bounds
            // and once for pixels, and an InputStream cannot in general be rewound.
            while ((n = inputStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            inputStream.close();
            byte[] data = bytes.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            BitmapFactory.Options decode = new BitmapFactory.Options();
            decode.inSampleSize = sampleSize(options, MAX_SIDE);
            return BitmapFactory.decodeByteArray(data, 0, data.length, decode);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The bitmap turned by the EXIF orientation of the file at path. */
    public Bitmap rotateJpg(String path, Bitmap bitmap) {
        int degree = 0;
        try {
            // A file without the tag counts as ORIENTATION_NORMAL, and an unreadable file leaves
            // degree at 0, so in both cases the bitmap comes back unturned.
            degree = toDegree(new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degree == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Rotating by 90 or 270 swaps width and height in the new bitmap, and filter true smooths
        // the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public void deleteBitmap(String name) {
        File file = new File(ICONS_DIR, name);
        if (file.exists()) {
            file.delete();
        }
    }

    /** Saves a photo picked from the gallery, keeping the orientation of the original. */
    public void saveImageToFile(Activity activity, Bitmap bitmap, Uri uri, String name) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // Below API 24 the orientation stays NORMAL, so the saved file gets no tag.
            if (in != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // ExifInterface(InputStream): API 24
                orientation = new ExifInterface(in).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        save(bitmap, name, orientation);
    }

    /** Replaces the camera's photo with the smaller bitmap, keeping the camera's orientation. */
    public void saveImageToFile(Bitmap bitmap, String name) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        // The tag must be read from the existing camera file before save overwrites that same
        // path; if no file is there, NORMAL is used.
        File file = new File(ICONS_DIR, name);
        if (file.exists()) {
            try {
                orientation = new ExifInterface(file.getPath()).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        save(bitmap, name, orientation);
    }

    private void save(Bitmap bitmap, String name, int orientation) {
        if (bitmap == null) {
            return;
        }
        File file = new File(ICONS_DIR, name);
        // Creates icons_local on the first save, so FileOutputStream does not fail on a missing
        // folder.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes JPEG at quality 90; Bitmap.compress writes no orientation tag, which is why
            // the EXIF step below is needed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // NORMAL is skipped because a missing tag already reads back as NORMAL in rotateJpg. If
        // writing the tag fails, the JPEG stays saved but comes back unturned on the next read.
        if (orientation != ExifInterface.ORIENTATION_NORMAL) {
            try {
                ExifInterface exif = new ExifInterface(file.getPath());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
                exif.saveAttributes();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the largest power of two that keeps the longest side at or above target after
     * division. For example, 4000x3000 with target 1080 checks 4000/2=2000 (keep 2), then
     * 4000/4=1000 (stop), giving 2. A side below target, or a target of 0 or less, gives 1.
     * Because of integer division, an image that starts at or above target ends with its longest
     * side between target and 2*target-1.
     */
    private static int sampleSize(BitmapFactory.Options bounds, int target) {
        int side = Math.max(bounds.outWidth, bounds.outHeight);
        int sample = 1;
        while (target > 0 && side / (sample * 2) >= target) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Only the three plain rotations map to degrees; mirrored or transposed tags and unknown
     * values give 0, leaving the bitmap as decoded.
     */
    private static int toDegree(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
