package j6;

import com.wheelview.WheelView;

/**
 * Replacement for the wheel view library's change listener, under the name the code uses:
 * told the old and new item index when the wheel turns.
 */
public interface b_2 {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
