/*
 * Drawable identifiers as int constants. Only notification_icon_background is assigned in the
 * static block; the rest carry inline literals and are inlined into the classes that use them.
 */
package app.resourceids;

public final class DrawableIds {
  public static final int notification_action_background = 2131165899;

  public static final int notification_bg = 2131165900;

  public static final int notification_bg_low = 2131165901;

  public static final int notification_bg_low_normal = 2131165902;

  public static final int notification_bg_low_pressed = 2131165903;

  public static final int notification_bg_normal = 2131165904;

  public static final int notification_bg_normal_pressed = 2131165905;

  public static final int notification_icon_background;

  public static final int notification_template_icon_bg = 2131165908;

  public static final int notification_template_icon_low_bg = 2131165909;

  public static final int notification_tile_bg = 2131165910;

  public static final int notify_panel_notification_icon_bg = 2131165911;

  static {
    // Assigned here rather than inline, so switch statements cannot use this field as a case
    // label.
    notification_icon_background = 2131165907;
  }
}
