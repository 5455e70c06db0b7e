/*
 * Static bitmap helpers with no shared state. They draw a laid-out view into a bitmap, write jpgs
 * to a path or to the gallery, decode a file at a reduced sample size, and download a picture.
 * They also cut a rounded square, fill transparent parts with a colour, and shrink a picture for a
 * thumbnail in both pixels and encoded bytes. Where an IOException is caught, it is printed and
 * turned into null, false or nothing rather than thrown.
 */
package com.zalmeren.eClass.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {
    /** WeChat takes thumbnails of at most 32 KB. */
    private static final int THUMB_MAX_BYTES = 32 * 1024;
    /**
     * Edge in pixels of the square that compressScale fits a picture into.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Draws the view as it is laid out now.
     */
    public static Bitmap getBitmap(Context context, View view) {
        // The size comes from the last layout; a view with no size yet makes createBitmap throw,
        // which viewShot guards against.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Draws the view; null when it has no size yet.
     */
    public static Bitmap viewShot(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        return getBitmap(view.getContext(), view);
    }

    /**
     * Missing folders are made first, and an existing file at the path is overwritten at quality
     * 100. An IOException is only printed, so the caller cannot tell whether the file was written.
     */
    public static void saveBitmapToSDCard(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Saves the bitmap as a jpg into the gallery's folder dirName; false when it could not.
     */
    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap, String dirName, String fileName) {
        OutputStream out = null;
        File scanFile = null;
        try {
            // From Android 10 the picture goes through a MediaStore entry under Pictures/dirName,
            // which needs no file path; earlier versions write the file straight into the public
            // Pictures folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + dirName);
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return false;
                }
                out = context.getContentResolver().openOutputStream(uri);
            } else {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dirName);
                if (!dir.exists() && !dir.mkdirs()) {
                    return false;
                }
                File file = new File(dir, fileName);
                out = new FileOutputStream(file);
                scanFile = file;
            }
            if (out == null) {
                return false;
            }
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // Only the file branch needs a scan. The stream is closed first so the scanner reads
            // the whole file, and out is cleared so finally does not close it again.
            if (saved && scanFile != null) {
                out.close();
                out = null;
                context.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(scanFile)));
            }
            return saved;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes the picture file at most at the width and height given (sampled down by powers of 2).
     */
    public static Bitmap getLocalBitmap(String path, int width, int height, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        if (width > 0 && height > 0) {
            // The sample doubles while the halved size still covers both bounds, so the result is
            // never smaller than asked. For example, 4000 x 3000 asked at 1000 x 750 gives 2, then
            // 4 (1000 x 750), and stops before 8. A bound of 0 or less decodes at full size.
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Downloads the picture at the url; null when it cannot. Runs on a worker thread.
     */
    public static Bitmap returnBitmap(String url) {
        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            // Both timeouts are 10 s; a reply that is not a picture decodes to null as well.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoInput(true);
            connection.connect();
            is = connection.getInputStream();
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Cuts the picture to a square with rounded corners.
     */
    public static Bitmap makeRoundCorner(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Crops the centre: 400 x 300 gives size 300, left 50, top 0, and a corner radius of 37.5.
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0, 0, size, size);
        float radius = size / 8f;
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // SRC_IN keeps the picture only where the rounded rectangle was drawn, so the corners stay
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * The picture drawn over a background of the colour (so see-through parts take the colour).
     */
    public static Bitmap drawBg4Bitmap(int color, Bitmap orginBitmap) {
        Bitmap bitmap = Bitmap.createBitmap(orginBitmap.getWidth(), orginBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The colour fills the canvas first, and the picture is drawn over it at its own size.
        canvas.drawColor(color);
        canvas.drawBitmap(orginBitmap, 0, 0, new Paint());
        return bitmap;
    }

    /**
     * Scales the picture down to fit a thumbnail of 150 x 150 (the format is kept by the caller).
     */
    public static Bitmap compressScale(Bitmap image, Bitmap.CompressFormat format) {
        int width = image.getWidth();
        int height = image.getHeight();
        // The scale is capped at 1, so small pictures are not enlarged: 600 x 300 gives min(0.25,
        // 0.5) = 0.25, that is 150 x 75. The max(1, …) keeps a very thin picture at least one
        // pixel wide.
        float scale = Math.min(1f, Math.min((float) THUMB_SIZE / width, (float) THUMB_SIZE / height));
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(image, newWidth, newHeight, true);
    }

    /**
     * The picture compressed in the format, lowering the quality until it is at most 32 KB.
     */
    public static byte[] getByteCompressImage(Bitmap image, Bitmap.CompressFormat format) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(format, quality, baos);
        // Quality falls by 10 from 100 while the bytes exceed 32 KB and stops at 10, where the
        // result is returned even if still larger; the stream is reset so each try starts empty.
        while (baos.size() > THUMB_MAX_BYTES && quality > 10) {
            baos.reset();
            quality -= 10;
            image.compress(format, quality, baos);
        }
        return baos.toByteArray();
    }

    public static byte[] bitampToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect and the bytes hold the full picture.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
}
