package j6;

import com.wheelview.WheelView;

/**
 * Replacement for the wheel view library's click listener, under the name the code uses: told the
 * item index under a tap.
 */
public interface c_2 {
    void onItemClicked(WheelView wheel, int itemIndex);
}
