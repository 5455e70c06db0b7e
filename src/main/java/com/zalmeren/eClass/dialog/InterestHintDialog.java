package com.zalmeren.eClass.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zalmeren.eClass.R;

/**
 * One-time hint after the user has chosen interests: the home page now recommends lectures by
 * them. The button or a touch outside closes it.
 */
public class InterestHintDialog extends Dialog {

    public InterestHintDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_interest_hint);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.tv_interest_hint_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
