package x1;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.BasePickerView;

import java.util.List;

/**
 * Replacement for the picker view library's options picker, under the names the code uses: a_3 its
 * builder, b_2 its listener; x(list) sets the options, s() shows them on one wheel.
 */
public class a_2 extends BasePickerView {

    /** Told the chosen option's index on confirm (the second and third wheels are unused: 0). */
    public interface b_2 {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    /** Builder. */
    public static class a_3 {
        private final Context context;
        private final b_2 listener;
        private Integer submitColor;
        private Integer cancelColor;
        private Integer dividerColor;
        private Integer buttonTextSize;
        private Integer contentSize;
        private boolean cancelableOutside = true;

        public a_3(Context context, b_2 listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Divider colour. */
        public a_3 L(int color) {
            this.dividerColor = color;
            return this;
        }

        /** Confirm button colour. */
        public a_3 O(int color) {
            this.submitColor = color;
            return this;
        }

        /** Cancel button colour. */
        public a_3 J(int color) {
            this.cancelColor = color;
            return this;
        }

        /** Button text size (sp). */
        public a_3 N(int size) {
            this.buttonTextSize = size;
            return this;
        }

        /** Wheel text size (sp). */
        public a_3 K(int size) {
            this.contentSize = size;
            return this;
        }

        /** Whether a touch outside closes the picker. */
        public a_3 M(boolean cancelable) {
            this.cancelableOutside = cancelable;
            return this;
        }

        /** Builds the picker. */
        public a_2 I() {
            a_2 view = new a_2(context, listener);
            if (submitColor != null) view.submitColor = submitColor;
            if (cancelColor != null) view.cancelColor = cancelColor;
            if (dividerColor != null) view.dividerColor = dividerColor;
            if (buttonTextSize != null) view.buttonTextSize = buttonTextSize;
            if (contentSize != null) view.contentTextSize = contentSize;
            view.cancelableOutside = cancelableOutside;
            return view;
        }
    }

    private final b_2 listener;
    private List<String> options;
    private NumberPicker wheel;

    private a_2(Context context, b_2 listener) {
        super(context);
        this.listener = listener;
    }

    /** The options to choose from. */
    public void x(List<String> options) {
        this.options = options;
    }

    @Override
    protected void addWheels(LinearLayout row) {
        wheel = newWheel(row);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, options.size() - 1));
        wheel.setDisplayedValues(options.isEmpty() ? null : options.toArray(new String[0]));
        wheel.setWrapSelectorWheel(false);
    }

    @Override
    protected void onSubmit(View v) {
        if (!options.isEmpty()) {
            listener.onOptionsSelect(wheel.getValue(), 0, 0, v);
        }
    }
}
