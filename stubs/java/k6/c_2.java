package k6;

import android.content.Context;

/**
 * Replacement for the wheel view library's numeric adapter, under the name the code uses: the
 * numbers from min to max, each followed by the label set with h(String).
 */
public class c_2 {

    private final Context context;
    private final int minValue;
    private final int maxValue;
    private String label = "";

    public c_2(Context context, int minValue, int maxValue) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /** The text after each number. */
    public void h(String label) {
        this.label = label;
    }

    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    public CharSequence getItemText(int index) {
        return (minValue + index) + label;
    }
}
