/*
 * Removes emoji from typed or pasted text by appending an InputFilter to the filters the view
 * already has. The filter tests the inserted range with containsEmoji; if nothing matches it
 * accepts the input unchanged, otherwise it keeps only the characters isEmojiCharacter rejects and
 * shows a toast. The test is char by char, so a surrogate pair is dropped as two halves.
 */
package com.zalmeren.eClass.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 不能输入表情符号的输入框：输入的表情被去掉，并提示用户
 */
public class ContainsEmojiEditText extends EditText {

    public ContainsEmojiEditText(Context context) {
        super(context);
        initEditText();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEditText();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initEditText();
    }

    private void initEditText() {
        InputFilter emojiFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (!containsEmoji(source.subSequence(start, end).toString())) {
                    // Returning null tells the framework to accept source[start, end) unchanged.
                    return null;
                }
                StringBuilder sb = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (!isEmojiCharacter(c)) {
                        sb.append(c);
                    }
                }
                Toast.makeText(getContext(), "不支持输入表情符号", Toast.LENGTH_SHORT).show();
                // Example: inserting "a" followed by a surrogate pair yields "a"; if every
                // inserted char counts as emoji, the empty string replaces the insertion.
                return sb.toString();
            }
        };
        // Keeps the filters set in the layout (e.g. maxLength) and adds this one.
        InputFilter[] old = getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = emojiFilter;
        setFilters(filters);
    }

    /**
     * Usable on a whole string, e.g. before sending it; an empty string gives false.
     */
    public static boolean containsEmoji(String source) {
        for (int i = 0; i < source.length(); i++) {
            if (isEmojiCharacter(source.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Surrogate halves (most emoji), and the symbol blocks 0x2100-0x2BFF, count as emoji; plain
     * text, including Chinese, does not.
     */
    private static boolean isEmojiCharacter(char codePoint) {
        // The char range 0x2100 to 0x2BFF is tested as a block, so every char in it is removed,
        // not only pictographs.
        return Character.isSurrogate(codePoint)
                || (codePoint >= 0x2100 && codePoint <= 0x2BFF)
                || codePoint == 0x3030 || codePoint == 0x303D
                || codePoint == 0xFE0F || codePoint == 0x200D;
    }
}
