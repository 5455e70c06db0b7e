/*
 * Builds a comment input bar: an edit field, a send button, a toggleable tools panel and
 * soft-keyboard handling, with user actions forwarded to a CommentBottomListener. XML attributes
 * choose the background and an orientation mode that decides whether the chat-content button
 * appears. Sending trims the text, refuses empty input or observer users with a toast, and on
 * success clears the field and hides the keyboard. Listener calls are skipped when no listener is
 * set.
 */
package com.zalmeren.eClass.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.util.ToastUtil;

public class ZGCommentBottomView  extends LinearLayout implements View.OnClickListener{
	private static final int RIGHT_VIEW_MORE = 0;
	private static final int RIGHT_VIEW_SNED = 1;
	private Context mContext;
	private CommentBottomListener mBottomListener;
	private ImageButton mChatContent, mExitFullScreen;
	private FrameLayout mRightFl;
	private Button mSendBtn;
	private EditText mChatEdit;
	private Handler mHandler = new Handler();
	private int mDelayTime = 0;
	private int mOrientation = 1;
	private int mBackgroundColor = Color.WHITE;
	private LinearLayout mMoreFunctionLL;
	private InputMethodManager mInputManager;
	private boolean observerFlag;
	private int mRightView = RIGHT_VIEW_MORE;
	private boolean mHasGiftBtn = true;

	public ZGCommentBottomView(Context context) {
		this(context, null);
	}

	public ZGCommentBottomView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ZGCommentBottomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// 获取xml文件传来的属性
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ZGCommentBottomView, defStyle, 0);
		// Attribute index 1 is the orientation mode, 1 when unset; index 0 is the background
		// colour.
		mOrientation = array.getInt(1, 1);
		mBackgroundColor = array.getColor(0, Color.WHITE);
		array.recycle();

		init(context);
	}

	private void init(Context context) {
		this.mContext = context;
		mInputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		mDelayTime = mContext.getResources().getInteger(android.R.integer.config_shortAnimTime);
		LayoutInflater.from(mContext).inflate(R.layout.comment_bottom_zg, this);
		this.findViewById(R.id.comment_bottom_zg).setBackgroundColor(mBackgroundColor);
		mChatEdit = (EditText) this.findViewById(R.id.chat_edit);
		mRightFl = (FrameLayout) this.findViewById(R.id.right_layout);
		mSendBtn = ((Button) findViewById(R.id.send_btn));
		mMoreFunctionLL = (LinearLayout) findViewById(R.id.chat_zg_tools_view);
		mChatContent = (ImageButton) findViewById(R.id.btn_chat_content);
		mExitFullScreen = (ImageButton) findViewById(R.id.btn_exit_full_screen);

		// Mode 1 hides both full-screen buttons; mode 2 shows only the chat-content button. Any
		// other value leaves the layout's own visibility and attaches no click handlers.
		if (mOrientation == 1) {
			mChatContent.setVisibility(View.GONE);
			mExitFullScreen.setVisibility(View.GONE);
		} else if (mOrientation == 2) {
			mChatContent.setVisibility(View.VISIBLE);
			mExitFullScreen.setVisibility(View.GONE);
			mChatContent.setOnClickListener(this);
			mExitFullScreen.setOnClickListener(this);
		}
		mSendBtn.setOnClickListener(this);
		mChatEdit.setOnClickListener(this);
		mChatEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action is consumed to close the keyboard; other actions fall
				// through to default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					mInputManager.hideSoftInputFromWindow(mChatEdit.getApplicationWindowToken(),0);
					return true;
				}
				return false;
			}
		});

		findViewById(R.id.im_photo_tv).setOnClickListener(this);
		findViewById(R.id.im_camera_tv).setOnClickListener(this);
		findViewById(R.id.im_gift_tv).setOnClickListener(this);
		findViewById(R.id.im_more_tv).setOnClickListener(this);

		mChatEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mChatEdit.requestFocus();
				// Returning false lets the EditText still process the touch for cursor placement
				// and clicks.
				return false;
			}
		});
		mChatEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!mHasGiftBtn) return;

				// Records whether the right-hand slot should hold send (text present) or more
				// (empty); it returns early when nothing changes or there is no gift button.
				int view = s.length() > 0 ? RIGHT_VIEW_SNED : RIGHT_VIEW_MORE;

				if (view == mRightView) return;
				mRightView = view;
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Without a gift button the send button is always shown.
		if (!mHasGiftBtn) mSendBtn.setVisibility(View.VISIBLE);
	}

	public void closeInputManager(){
		mInputManager.hideSoftInputFromWindow(mChatEdit.getApplicationWindowToken(),0);
	}

	public void changeChatView(boolean forbidden) {
		// Banning clears any draft, disables input and hides the right-hand buttons; lifting the
		// ban restores hint and buttons but not the cleared text.
		if (forbidden) {
			mChatEdit.setText("");
			mChatEdit.setHint(R.string.shut_up_being);
			mChatEdit.setEnabled(false);
			mRightFl.setVisibility(GONE);
		} else {
			mChatEdit.setHint(R.string.discussion);
			mChatEdit.setEnabled(true);
			mRightFl.setVisibility(VISIBLE);
		}
	}

	public View getChatEdit() {
		return mChatEdit;
	}

	public boolean isHasContent() {
		// Whitespace-only input counts as empty.
		return mChatEdit.getText().toString().trim().length() > 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_chat_content:
				// Opening chat content hides both keyboard and tools panel first so they do not
				// overlap it.
				mInputManager.hideSoftInputFromWindow(mChatEdit.getApplicationWindowToken(), 0);
				mMoreFunctionLL.setVisibility(GONE);
				if (mBottomListener != null) {
					mBottomListener.onAutoShowHideChatContent();
				}
				break;
			case R.id.btn_exit_full_screen:
				if (mBottomListener != null) {
					mBottomListener.onExitFullScreen();
				}
				break;
			case R.id.more_btn:
				changeMoreLayout();
				if (mBottomListener != null) {
					mBottomListener.onHideChatContent();
				}
				break;
			case R.id.chat_edit:
				// Tapping the field forces the tools panel shut, leaving room for the keyboard.
				changeMoreLayout(false);
				if (mBottomListener != null) {
					mBottomListener.onEditClickListener();
				}
				break;
			case R.id.send_btn:
				// Observers are refused before the listener check, so they get the toast even with
				// no listener.
				if (observerFlag) {
					ToastUtil.showToast(mContext,R.string.observer_not_chat);
					return;
				}
				if (mBottomListener != null) {
					String content = mChatEdit.getText().toString().trim();
					if (!TextUtils.isEmpty(content) && !content.trim().equals("")) {
						mBottomListener.sendText(content);
					} else {
						ToastUtil.showToast(mContext, R.string.communication_null);
						return;
					}
					// Field is cleared only after a successful send; an empty attempt keeps focus
					// and text.
					mChatEdit.setText("");
					mInputManager.hideSoftInputFromWindow(mChatEdit.getApplicationWindowToken(), 0);
				}
				break;
			case R.id.im_photo_tv:
			case R.id.im_camera_tv:
			case R.id.im_gift_tv:
			case R.id.im_more_tv:
				changeMoreLayout();
				break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}

	public void reset() {
		changeMoreLayout(false);
		mInputManager.hideSoftInputFromWindow(mChatEdit.getApplicationWindowToken(), 0);
	}

	public void setCommentBottomListener(CommentBottomListener listener) {
		this.mBottomListener = listener;
	}

	public void setHint(String text) {
		mChatEdit.setHint(text);
	}

	public void show(String text) {
		mChatEdit.setHint(text);
		// Toggles the keyboard, so calling while it is already shown can hide it; no focus is
		// requested here, unlike show().
		mInputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void show() {
		mChatEdit.requestFocus();
		mInputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void setObserverFlag(boolean observerFlag) {
		this.observerFlag = observerFlag;
	}

	public interface CommentBottomListener {
		void onAutoShowHideChatContent();

		void onEditClickListener();

		void onExitFullScreen();

		void onHideChatContent();

		void sendText(String text);

		void onAutoShowHideCommentBottomView();

		void onGiftClick();
	}

	private void changeMoreLayout() {
		// INVISIBLE counts as shown, so the toggle then sets GONE.
		boolean visible = mMoreFunctionLL.getVisibility() != View.GONE;
		// Keyboard is always hidden so it never covers the panel being opened.
		mInputManager.hideSoftInputFromWindow(mChatEdit.getApplicationWindowToken(), 0);
		if (visible) mMoreFunctionLL.setVisibility(GONE);
		else mMoreFunctionLL.setVisibility(VISIBLE);
	}

	private void changeMoreLayout(boolean visible) {
		// Compares (not GONE) with the wanted state and returns early when they match; unlike the
		// toggle, the keyboard is left alone.
		if (mMoreFunctionLL.getVisibility() != View.GONE == visible) return;
		if (visible) mMoreFunctionLL.setVisibility(VISIBLE);
		else mMoreFunctionLL.setVisibility(GONE);
	}

	public void setHasGiftBtn(boolean hasGiftBtn) {
		this.mHasGiftBtn = hasGiftBtn;
		// Passing true does not hide the send button again.
		if (!hasGiftBtn) mSendBtn.setVisibility(VISIBLE);
	}
}
