package com.zalmeren.eClass.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Taking, picking, cropping and resizing photos. Files are shared with other apps through the
 * app's FileProvider (authority: package name + ".provider").
 */
public class CameraUtil {
    public static final int MEDIA_TYPE_IMAGE = 1;
    private static final String CROP_ACTION = "com.android.camera.action.CROP";
    /** The name under which the FileProvider shares the external storage root. */
    private static final String EXTERNAL_PATH_NAME = "/external";

    public static void pickImageSimple(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A file uri for a new photo of the user in the app's picture folder.
     */
    public static Uri getOutputMediaFileUri(Context context, int type, String userId) {
        String name = userId + "_" + System.currentTimeMillis() + ".jpg";
        return Uri.fromFile(new File(AppDirsUtil.getPicturesDir(), name));
    }

    /**
     * Starts the camera writing its photo to the file of the uri.
     */
    public static void captureImage(Activity activity, Uri uri, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = uri;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            output = getContentUri(activity, new File(uri.getPath()));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    public static Uri getContentUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    /**
     * Turns the path of a FileProvider uri for the external storage back into a file path;
     * another path is returned as it is.
     */
    public static String replaceExternalPath(String path) {
        if (path != null && path.startsWith(EXTERNAL_PATH_NAME + "/")) {
            return Environment.getExternalStorageDirectory().getPath() + path.substring(EXTERNAL_PATH_NAME.length());
        }
        return path;
    }

    /**
     * A file path without its "file://" scheme.
     */
    public static String replaceFilePath(String path) {
        if (path != null && path.startsWith("file://")) {
            return path.substring("file://".length());
        }
        return path;
    }

    /**
     * A new random jpg path in the folder of the path given.
     */
    public static String getRandomPath(String path) {
        File parent = new File(path).getParentFile();
        return new File(parent, UUID.randomUUID().toString().replace("-", "") + ".jpg").getPath();
    }

    /**
     * The file path of a picked picture (a file uri, or a media uri whose DATA column names it).
     */
    public static String getImagePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static boolean isCropIntentAvailable(Context context) {
        Intent intent = new Intent(CROP_ACTION);
        intent.setType("image/*");
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Starts the system crop of the picture at uri, written as jpg to outputUri.
     */
    public static void cropImage(Activity activity, Uri uri, Uri outputUri, int requestCode, int aspectX, int aspectY,
                                 int outputX, int outputY) {
        Intent intent = new Intent(CROP_ACTION);
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Writes the picture at uri, scaled to fit width x height, to a new jpg in the picture folder;
     * its path, or null when it cannot.
     */
    public static String resizeImage(Context context, Uri uri, int width, int height) {
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            if (bitmap == null) {
                return null;
            }
            return saveScaled(bitmap, width, height);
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
        }
    }

    /**
     * As resizeImage, for a file path; "" when it cannot.
     */
    public static String resizeImageFromPath(Context context, String path, int width, int height) {
        Bitmap bitmap = BitmapUtil.getLocalBitmap(path, width, height, context);
        if (bitmap == null) {
            return "";
        }
        try {
            return saveScaled(bitmap, width, height);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String saveScaled(Bitmap bitmap, int width, int height) throws IOException {
        float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        String filePath = AppDirsUtil.getPicturesDir() + File.separator
                + UUID.randomUUID().toString().replace("-", "") + ".jpg";
        FileOutputStream out = new FileOutputStream(filePath);
        try {
            scaled.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } finally {
            out.close();
        }
        return filePath;
    }

    /**
     * Deletes the photo file and its gallery entry.
     */
    public static void deleteImage(Context context, String path) {
        if (path == null) {
            return;
        }
        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.DATA + "=?", new String[]{path});
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
}
