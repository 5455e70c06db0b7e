package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the picture selector library: a screen without a view that asks the system's
 * picker (or camera) for media, copies what comes back into the app's cache as files, compresses
 * pictures when asked (JPEG, longest side at most 1280 px), and returns them as LocalMedia.
 */
public class PictureSelectorActivity extends Activity {

    static final String EXTRA_MIME_TYPE = "mime_type";
    static final String EXTRA_CAMERA = "camera";
    static final String EXTRA_MAX_SELECT_NUM = "max_select_num";
    static final String EXTRA_COMPRESS = "compress";

    private static final String TAG = "PictureSelector";
    private static final int REQUEST_SYSTEM = 1;
    private static final int COMPRESS_MAX_SIDE = 1280;

    private int mimeType;
    private int maxSelectNum;
    private boolean compress;
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        mimeType = in.getIntExtra(EXTRA_MIME_TYPE, PictureMimeType.TYPE_IMAGE);
        maxSelectNum = in.getIntExtra(EXTRA_MAX_SELECT_NUM, 9);
        compress = in.getBooleanExtra(EXTRA_COMPRESS, false);
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("camera_file");
            cameraFile = path != null ? new File(path) : null;
            return;
        }
        Intent request;
        if (in.getBooleanExtra(EXTRA_CAMERA, false)) {
            cameraFile = newFile(mimeType == PictureMimeType.TYPE_VIDEO ? ".mp4" : ".jpg");
            request = new Intent(mimeType == PictureMimeType.TYPE_VIDEO
                    ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", cameraFile);
            request.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            request.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            request = new Intent(Intent.ACTION_GET_CONTENT);
            request.setType(mimeType == PictureMimeType.TYPE_VIDEO ? "video/*" : "image/*");
            request.addCategory(Intent.CATEGORY_OPENABLE);
            request.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectNum > 1);
        }
        try {
            startActivityForResult(request, REQUEST_SYSTEM);
        } catch (RuntimeException e) {
            Log.e(TAG, "no picker or camera", e);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("camera_file", cameraFile.getPath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SYSTEM || resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<LocalMedia> result = new ArrayList<>();
        if (cameraFile != null) {
            result.add(media(cameraFile));
        } else if (data != null) {
            for (Uri uri : uris(data)) {
                // The system picker cannot cap how many items are chosen, so anything past
                // maxSelectNum is dropped here after the choice, while the library's gallery stops
                // the selection at the limit.
                if (result.size() >= maxSelectNum) {
                    break;
                }
                File file = copy(uri);
                if (file != null) {
                    result.add(media(file));
                }
            }
        }
        Intent out = new Intent();
        out.putExtra(PictureConfig.EXTRA_RESULT_SELECTION, result);
        setResult(result.isEmpty() ? RESULT_CANCELED : RESULT_OK, out);
        finish();
    }

    private List<Uri> uris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    private LocalMedia media(File file) {
        String compressPath = null;
        if (compress && mimeType == PictureMimeType.TYPE_IMAGE) {
            compressPath = compress(file);
        }
        return new LocalMedia(file.getPath(), compressPath, mimeType);
    }

    private File newFile(String suffix) {
        File dir = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "picture_selector");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + "_" + (int) (Math.random() * 10000) + suffix);
    }

    private File copy(Uri uri) {
        String type = getContentResolver().getType(uri);
        String suffix = type != null && type.startsWith("video/") ? ".mp4" : ".jpg";
        File file = newFile(suffix);
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return file;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot copy " + uri, e);
            return null;
        }
    }

    private String compress(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        int sample = 1;
        // A plain power-of-two downsample and a JPEG re-encode at quality 80 take the place of the
        // library's own compressor; for a 4000-pixel longest side the sample goes 1, 2, 4 and the
        // copy comes out near 1000 pixels.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > COMPRESS_MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return null;
        }
        File out = newFile("_compress.jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            return out.getPath();
        } catch (IOException e) {
            Log.e(TAG, "cannot compress " + file, e);
            return null;
        } finally {
            bitmap.recycle();
        }
    }
}
