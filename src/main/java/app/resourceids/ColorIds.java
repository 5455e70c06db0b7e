/*
 * Color identifiers as int constants. Only notification_action_color_filter is set in the static
 * block, so it alone is read at run time rather than inlined into callers.
 */
package app.resourceids;

public final class ColorIds {
  public static final int notification_action_color_filter;

  public static final int notification_icon_bg_color = 2131034340;

  public static final int ripple_material_light = 2131034383;

  public static final int secondary_text_default_material_light = 2131034386;

  static {
    notification_action_color_filter = 2131034339;
  }
}
