/*
 * Shows the contents of one cloud folder, whose id and name come from the launching intent, as a
 * selectable list. The list can be selected in full, deleted, or moved. The folder is reloaded on
 * every onResume, and again when a transcoding-result update broadcast arrives. A loading flag
 * stops overlapping loads. A successful delete, or a move that reports success, closes the screen.
 */
package com.zalmeren.eClass.ui.createlive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.DocumentChoiceAdapter;
import com.zalmeren.eClass.bean.CloudCourseware;
import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.HandlerMessafeUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DocumentsOperattionActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mBackLl;
    private Button mRightBtn;
    private TextView mTitleTv;
    private ListView mDocumentLv;

    private List<CloudCourseware> mDocumentList;
    private DocumentChoiceAdapter<CloudCourseware> mDocumentChoiceAdapter;

    private String mParentFolderName;
    private int mParentFolderId;

    /**
     * True while a folder load is in flight. getSourceByFolder returns early while it is set, and
     * both request callbacks clear it.
     */
    private boolean mIsLoading = false;
    /**
     * Records that the receiver was registered in onCreate, so onDestroy unregisters it only once.
     */
    private boolean mIsRegister = false;

    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            int operation = intent.getIntExtra("operation", 0);
            int number = intent.getIntExtra("number", 0);
            long messageId = intent.getLongExtra("messageId", -1L);

            String action = intent.getAction();
            if (action.equals("action.ui.my.message.update")) {
                // Only operation 1 with a transcoding-result push type triggers a reload. If a
                // load is already running, the reload is skipped by the mIsLoading guard.
                if (operation == 1 && type == PushType.TYPE_TRANSCODING_RESULT) {
                    getSourceByFolder(mParentFolderId);
                }
            }
        }
    };

    private void initView() {
        mDocumentLv = (ListView) findViewById(R.id.lv_documents);
        mBackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mRightBtn = (Button) findViewById(R.id.btn_actionbar_right);

        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setText(R.string.select_all);
        mRightBtn.setOnClickListener(this);

        mDocumentList = new ArrayList<>();
        // The adapter wraps mDocumentList, so loads edit that list in place and then notify.
        mDocumentChoiceAdapter = new DocumentChoiceAdapter<>(mContext, mDocumentList);
        mDocumentLv.setAdapter(mDocumentChoiceAdapter);

        // mParentFolderName is already set, because onCreate reads the intent extras before
        // calling initView.
        mTitleTv.setText(mParentFolderName);
        mBackLl.setOnClickListener(this);

        findViewById(R.id.ll_delete_documents).setOnClickListener(this);
        findViewById(R.id.ll_move_documents).setOnClickListener(this);
        findViewById(R.id.ll_share_documents).setOnClickListener(this);
    }

    /**
     * Marks every current item selected and redraws. Selection lives on the CloudCourseware
     * objects themselves.
     */
    public void selectAll() {
        for (int i = 0; i < mDocumentList.size(); i++) {
            mDocumentList.get(i).setIsSelected(true);
        }
        mDocumentChoiceAdapter.notifyDataSetChanged();
    }

    public void cancelSelected() {
        for (int i = 0; i < mDocumentList.size(); i++) {
            mDocumentList.get(i).setIsSelected(false);
        }
        mDocumentChoiceAdapter.notifyDataSetChanged();
    }

    public void deleteSelectedDocuments() {
        // First pass: if any selected item is a non-empty folder or has a link count above zero, a
        // toast is shown and the whole delete is abandoned, so nothing is sent.
        for (int i = 0; i < mDocumentList.size(); i++) {
            CloudCourseware temp = mDocumentList.get(i);
            if (temp.isSelected()) {
                // type 8: folder
                if (temp.getType() == 8 &&
                        temp.getSourceNum() > 0) {
                    ToastUtil.showToast(this, "非空文件夹不可删除，请重新选择");
                    return;
                }
                if (temp.getLinkNum() > 0) {
                    ToastUtil.showToast(this, "已被引用的课件不可删除，请重新选择");
                    return;
                }
            }
        }

        String folderIdList = "";
        // Second pass joins the folderIds of the selected items with commas. For example, selected
        // ids 5 and 9 give "5,9".
        for (int i = 0; i < mDocumentList.size(); i++) {
            CloudCourseware temp = mDocumentList.get(i);
            if (temp.isSelected()) {
                if (folderIdList.isEmpty()) {
                    folderIdList += temp.getFolderId();
                } else {
                    folderIdList = folderIdList + "," + temp.getFolderId();
                }
            }
        }
        // With nothing selected, no request is made.
        if (folderIdList.isEmpty()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("folderIdList", folderIdList);
        addDefaultRequest(new StringJsonObjectRequest<Integer>(MyApplication.getInstance().getConfig().DELETE_SOURCE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                    }
                },
                new StringJsonObjectRequest.Listener<Integer>() {
                    @Override
                    public void onResponse(ObjectResult<Integer> result) {
                        // The activity finishes only when the parser accepts the result and its
                        // data is non-null. The list is not reloaded, because the screen closes.
                        if (Result.defaultParser(mContext, result, true)) {
                            if (result.getData() != null) {
                                ToastUtil.showToast(mContext, R.string.delete_success);
                                finish();
                            }
                        }
                    }
                },
                Integer.class, params));
    }

    /**
     * 移动文件到别的文件夹
     */
    public void moveDocuments() {
        // Builds the same comma-joined folderId list as the delete path.
        String moveCoursewareIds = "";
        for (int i = 0; i < mDocumentList.size(); i++) {
            CloudCourseware temp = mDocumentList.get(i);
            if (temp.isSelected()) {
                if (moveCoursewareIds.isEmpty()) {
                    moveCoursewareIds += temp.getFolderId();
                } else {
                    moveCoursewareIds = moveCoursewareIds + "," + temp.getFolderId();
                }
            }
        }
        if (moveCoursewareIds.isEmpty()) {
            return;
        }

        Intent intent = new Intent(mContext, MoveCoursewareActivity.class);
        // The move screen starts at target folder 0 with a fixed name. It also receives the
        // current folder id and the ids to move, under request code 13.
        intent.putExtra("targetFolderId", 0);
        intent.putExtra("targetFolderName", "云端课件");
        intent.putExtra("parentFolderId", mParentFolderId);
        intent.putExtra("moveCoursewareIds", moveCoursewareIds);
        startActivityForResult(intent, 13);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 13 with a true "move_result" extra closes this screen. Otherwise the
        // following onResume reloads the folder.
        if (requestCode == 13 && data != null) {
            boolean result = data.getBooleanExtra("move_result", false);
            if (result) {
                finish();
            }
        }
    }

    private void getSourceByFolder(int parentFolderId) {
        // A call made while another load runs is ignored, not queued.
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("folderId", String.valueOf(parentFolderId));
        addDefaultRequest(new StringJsonArrayRequest<CloudCourseware>(
                MyApplication.getInstance().getConfig().SOURCE_BY_FOLDER, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
                mIsLoading = false;
            }
        }, new StringJsonArrayRequest.Listener<CloudCourseware>() {
            @Override
            public void onResponse(ArrayResult<CloudCourseware> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    if (result.getData() != null) {
                        // The list is replaced wholesale with fresh objects, so any selection made
                        // before the reload is lost.
                        mDocumentList.clear();
                        mDocumentList.addAll(result.getData());
                        mDocumentChoiceAdapter.notifyDataSetChanged();
                    }
                }
                // Cleared whether or not the parser accepted the result, so a rejected response
                // does not block later loads.
                mIsLoading = false;
            }
        }, CloudCourseware.class, params));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.btn_actionbar_right:
                selectAll();
                break;
            case R.id.ll_delete_documents:
                deleteSelectedDocuments();
                break;
            case R.id.ll_move_documents:
                moveDocuments();
                break;
            case R.id.ll_share_documents:
                // Share only shows a placeholder toast.
                ToastUtil.showToast(mContext, R.string.coming_soon);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documents_operattion);

        mParentFolderId = getIntent().getIntExtra("parentFolderId", 0);
        mParentFolderName = getIntent().getStringExtra("parentFolderName");

        // Registered in onCreate and unregistered in onDestroy. Broadcasts therefore still trigger
        // reloads while the activity is paused but not destroyed.
        registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());
        mIsRegister = true;
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIsRegister) {
            unregisterReceiver(mUpdateReceiver);
            mIsRegister = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate does no loading, so this call also provides the first load, and it refreshes
        // after returning from the move screen.
        getSourceByFolder(mParentFolderId);
    }
}
