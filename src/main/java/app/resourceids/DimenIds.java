/*
 * Dimension identifiers as public static final ints, with no behaviour beyond the values. In
 * declaration order the values only ascend, from 2131099734 up to 2131099947. Fields given a
 * literal inline are compile-time constants. Fields declared blank get their value once, in the
 * static initializer, when the class is first initialised.
 */
package app.resourceids;

public final class DimenIds {
  /**
   * A literal initializer makes this a compile-time constant that javac copies into each class
   * using it, so changing the number means recompiling those classes too.
   */
  public static final int compat_button_inset_horizontal_material = 2131099734;

  public static final int compat_button_inset_vertical_material = 2131099735;

  public static final int compat_button_padding_horizontal_material = 2131099736;

  public static final int compat_button_padding_vertical_material = 2131099737;

  public static final int compat_control_corner_material = 2131099738;

  /**
   * Blank final: it has no value here and must be assigned exactly once in the static block, or
   * compilation fails.
   */
  public static final int compat_notification_large_icon_max_height;

  public static final int compat_notification_large_icon_max_width;

  public static final int notification_action_icon_size = 2131099933;

  public static final int notification_action_text_size = 2131099934;

  public static final int notification_big_circle_margin;

  public static final int notification_content_margin_start = 2131099936;

  public static final int notification_large_icon_height = 2131099937;

  public static final int notification_large_icon_width;

  public static final int notification_main_column_padding_top = 2131099939;

  public static final int notification_media_narrow_margin = 2131099940;

  public static final int notification_right_icon_size;

  public static final int notification_right_side_padding_top = 2131099942;

  public static final int notification_small_icon_background_padding;

  public static final int notification_small_icon_size_as_large;

  public static final int notification_subtext_size;

  public static final int notification_top_pad;

  public static final int notification_top_pad_large_text;

  static {
    // Each blank final above gets its single assignment here. Because these are not compile-time
    // constants, classes that refer to them read the current value from this class when it runs.
    compat_notification_large_icon_max_height = 2131099739;
    compat_notification_large_icon_max_width = 2131099740;
    notification_big_circle_margin = 2131099935;
    notification_large_icon_width = 2131099938;
    notification_right_icon_size = 2131099941;
    notification_small_icon_background_padding = 2131099943;
    notification_small_icon_size_as_large = 2131099944;
    notification_subtext_size = 2131099945;
    notification_top_pad = 2131099946;
    notification_top_pad_large_text = 2131099947;
  }
}
