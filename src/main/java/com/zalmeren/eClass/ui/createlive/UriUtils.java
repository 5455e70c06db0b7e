/*
 * Static helpers for Uris returned by system pickers. getPath tries to map a file, document or
 * content Uri to a file-system path, getFileName finds a display name, and copyFile streams a
 * Uri's bytes into a local file. getPath checks the file scheme first, then the three document
 * providers it knows, and finally falls back to the _data column of any content Uri. Both query
 * paths go through getDataColumn, which turns every failure into null. Callers must be ready for a
 * null path; copyFile works from the Uri alone.
 */
package com.zalmeren.eClass.ui.createlive;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a content or file Uri picked from the system into a file path or a file name, and copies
 * what a Uri holds into a file.
 */
public class UriUtils {

    /**
     * The file path of a "file" Uri, or of a "content" Uri whose provider tells one (documents of
     * external storage, downloads and media, or the _data column). Null when none is known.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Document Uris are handled before the generic content branch because their ids carry what
        // is needed to find a path.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // An external storage id looks like "primary:DCIM/a.jpg": the part before the
                // colon names the volume, and the rest is relative to it.
                String[] split = docId.split(":");
                // Only the primary volume is mapped, to the external storage directory plus the
                // relative part. Other volumes fall through to the null returned after this
                // branch.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // Newer systems give "raw:/path" ids for downloads.
                if (docId.startsWith("raw:")) {
                    // For example, "raw:/storage/emulated/0/Download/a.pdf" gives
                    // "/storage/emulated/0/Download/a.pdf".
                    return docId.substring(4);
                }
                // Otherwise the id must be a number, which is appended to the public downloads Uri
                // and looked up in that Uri's _data column. An id that is not a number gives null
                // instead of throwing.
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // A media id looks like "image:42": the type picks the MediaStore table, and the
                // number is matched against _id.
                String[] split = docId.split(":");
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // An unknown type, or an id with no part after the colon, gives null.
                if (contentUri == null || split.length < 2) {
                    return null;
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            // Document Uris from any other provider, or from the storage provider on a non-primary
            // volume, give null and are not retried as plain content Uris.
            return null;
        }
        // Any other content Uri is tried through its own _data column, which not every provider
        // supplies.
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        // Other schemes, such as http, give null.
        return null;
    }

    /**
     * The display name the provider gives for a content Uri, or the last path segment of any
     * other Uri.
     */
    public static String getFileName(Context context, Uri uri) {
        String name = null;
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                // Only the first row is read. A null cursor, an empty result or a missing column
                // leaves name null.
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index >= 0) {
                        name = cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                // Query failures are printed and ignored so that the fallback below still runs.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        return name;
    }

    /**
     * Copies what the Uri holds into dstFile. False when the Uri cannot be opened or read.
     */
    public static boolean copyFile(Context context, Uri uri, File dstFile) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // A null stream counts as failure before dstFile is opened for writing.
            if (in == null) {
                return false;
            }
            out = new FileOutputStream(dstFile);
            // Copies through an 8 KB buffer until read returns -1. For example, a 20,000-byte
            // stream can arrive as 8192, 8192 and 3616 bytes.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A failure after the output was opened leaves dstFile holding whatever was written up
            // to that point.
            return false;
        } finally {
            // Errors while closing are printed and do not change the returned value.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by both of getPath's query paths. It asks the provider for the _data column,
     * optionally filtered by selection and its arguments, and returns the first row's value. A
     * null cursor, no rows, no such column or any query exception all give null, and the cursor is
     * closed in the finally block.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection,
                    selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_data");
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
