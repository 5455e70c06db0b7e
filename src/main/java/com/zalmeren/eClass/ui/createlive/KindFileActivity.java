/*
 * Lists local files of the kind named by the "fileKind" extra and returns the path of the tapped
 * file with RESULT_OK. One background thread recursively scans a single fixed download folder
 * under external storage. It hands the matches to a main-thread Handler, which fills the adapter
 * and hides the loading prompt. onDestroy interrupts the scan and drops any result already posted.
 */
package com.zalmeren.eClass.ui.createlive;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.LocalFileAdapter;
import com.zalmeren.eClass.ui.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class KindFileActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitleTv;
    private ListView mFileLv;
    private LinearLayout mBufferingLl;

    private LocalFileAdapter<File> mFileAdapter;
    private List<File> mFileList;
    private String mFileKind;
    private Thread thread;

    /**
     * Matched against lowercased file names, so the comparison ignores case.
     */
    private static final String[] DOC_POSTFIX
            = {".ppt", ".pptx", ".pptm", ".pdf", ".doc", ".docx"};

    private static final int MSG_SEARCH_FINISH = 1;

    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs on the thread that may touch the adapter and views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SEARCH_FINISH:
                    // obj is the list built by the scanning thread, which no longer uses it after
                    // posting.
                    List<File> searchResult = (List<File>)(msg.obj);
                    mFileList.addAll(searchResult);
                    Log.i("ccc", "mFileListsize:" + mFileList.size());
                    mFileAdapter.notifyDataSetChanged();
                    mBufferingLl.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(mFileKind);

        mBufferingLl = (LinearLayout) findViewById(R.id.ll_buffering_prompt);
        // Stays visible until MSG_SEARCH_FINISH arrives. That message is sent even when nothing
        // matched, with an empty list.
        mBufferingLl.setVisibility(View.VISIBLE);

        mFileLv = (ListView) findViewById(R.id.lv_file_list);

        mFileList = new ArrayList<>();
        mFileAdapter = new LocalFileAdapter<>(this, mFileList);
        mFileAdapter.setFileKind(mFileKind);
        mFileLv.setAdapter(mFileAdapter);
        mFileLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goback(position);
            }
        });

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
    }

    private void goback(int pos) {
        Intent intent = new Intent();
        // The result extra "filePath" carries the tapped file's path.
        intent.putExtra("filePath", mFileList.get(pos).getPath());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kind_file);
        // Read before initView and the scan, because the title, the adapter and the matching rules
        // all depend on it.
        mFileKind = getIntent().getStringExtra("fileKind");
        initView();
        getLocalFile();
    }

    private void getLocalFile() {
        if (Build.VERSION.SDK_INT >= 24) {
            // On API 24 and above, replaces the process VM policy with one built from a bare
            // Builder, which enables no detections.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<File> list = new ArrayList<>();
                String SDCard= Environment.getExternalStorageDirectory().toString();
                // Only this one fixed folder under the external storage directory, and its
                // subfolders, is scanned.
                String root = SDCard+ File.separator+"Android/data/com.tencent.mm"+File.separator+"MicroMsg"+File.separator+"Download";
                Log.e("ddd","ESD:"+root);
                List<File> result = searchFile(root);
                // searchFile returns null when the root is missing or unreadable. In that case the
                // posted list is empty.
                if (result != null && result.size() > 0) {
                    list.addAll(result);
                }
                // Skips posting when onDestroy has interrupted the thread, so no message reaches a
                // finished activity.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                Message msg = Message.obtain();
                msg.obj = list;
                msg.what = MSG_SEARCH_FINISH;
                mHandler.sendMessage(msg);
            }
        });
        thread.start();
    }

    /**
     * Returns null when the path does not exist, exists() throws, or listFiles() returns null.
     * Otherwise it returns this directory's matches, each followed by the matches found
     * recursively inside it when it is a directory. A directory whose name matches is added as
     * well.
     */
    private List<File> searchFile(String rootPath) {
        List<File> list = new ArrayList<>();
        boolean exists = true;
        try {
            exists = new File(rootPath).exists();
        } catch (Exception e) {
            return null;
        }
        if (!exists) {
            return null;
        }

        File[] files = new File(rootPath).listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            if (Thread.currentThread().isInterrupted()) {
                // An interrupt stops the loop and returns the matches found so far.
                break;
            }
            // Document kinds match DOC_POSTFIX. Audio matches names ending in ".mp3",
            // case-sensitive. Zip matches names ending in "zip" or "rar", with no dot required.
            if (isDocumentKind()) {
                if (isDocumentFile(f)) {
                    list.add(f);
                }
            } else if (mFileKind.equals(getString(R.string.file_kind_audio))) {
                if (f.getName().endsWith(".mp3")) {
                    list.add(f);
                }
            } else if (mFileKind.equals(getString(R.string.file_kind_zip))) {
                if (f.getName().endsWith("zip") || f.getName().endsWith("rar")) {
                    list.add(f);
                }
            }
            // Directories whose listFiles() returns null are not entered. A trailing "/" is
            // appended to the path before recursing.
            if (f.isDirectory() && f.listFiles() != null) {
                List<File> subList = searchFile(f.getPath().toString() + "/");
                if (subList != null) {
                    list.addAll(subList);
                }
            }
        }
        return list;
    }

    private static boolean isDocumentFile(File file) {
        // Lowercasing lets "Report.PDF" match ".pdf".
        String fileName = file.getName().toLowerCase();
        for (String docPostfix : DOC_POSTFIX) {
            if (fileName.endsWith(docPostfix)) {
                return true;
            }
        }
        return false;
    }

    private boolean isDocumentKind() {
        // A null kind counts as not a document kind.
        if (mFileKind == null) {
            return false;
        } else {
            return mFileKind.equals(getString(R.string.file_kind_ppt))
                    || mFileKind.equals(getString(R.string.file_kind_pdf))
                    || mFileKind.equals(getString(R.string.file_kind_doc));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any search result already queued for the handler and interrupts the scanning
        // thread, which stops at its next check.
        mHandler.removeCallbacksAndMessages(null);
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

}
