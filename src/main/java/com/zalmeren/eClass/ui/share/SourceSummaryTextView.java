/*
 * A TextView for a source summary that can measure its text on one line and, once expanded, append
 * a clickable shrink link that collapses it back. The caller expands the view and shows or hides
 * its own expand view; addShrinkBtn then hands that view to the link so it can show it again.
 */
package com.zalmeren.eClass.ui.share;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 资源摘要：默认一行，展开后在文字末尾加“收起”，点“收起”回到一行并重新显示“展开”按钮
 */
public class SourceSummaryTextView extends TextView {
    private static final String SHRINK = " 收起";

    public SourceSummaryTextView(Context context) {
        super(context);
    }

    public SourceSummaryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SourceSummaryTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 文字排成一行时的宽度(像素)
     */
    public float getMeasureTextWidth() {
        CharSequence text = getText();
        // A null text is measured as an empty string, giving 0; the width ignores the view's own
        // width and line breaks.
        return getPaint().measureText(text == null ? "" : text.toString());
    }

    /**
     * 在展开的文字末尾加“收起”；点它收回成一行，并显示 spreadView(“展开”)
     */
    public void addShrinkBtn(final View spreadView) {
        // Kept before the link is appended, so shrinking restores the text without the " 收起"
        // suffix.
        final CharSequence original = getText();
        SpannableStringBuilder sb = new SpannableStringBuilder(original);
        int start = sb.length();
        sb.append(SHRINK);
        // EXCLUSIVE_EXCLUSIVE keeps the span on the appended suffix only, so text inserted at its
        // edges would not become part of the link.
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                setText(original);
                setSingleLine(true);
                setEllipsize(TextUtils.TruncateAt.END);
                spreadView.setVisibility(View.VISIBLE);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Fixed link colour with no underline, whatever the view's own link colour is.
                ds.setColor(0xFF2BB38A);
                ds.setUnderlineText(false);
            }
        }, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(sb);
        // Without a LinkMovementMethod, taps would not reach the ClickableSpan.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
