/*
 * View and tag identifiers as public static final ints. Six fields (async, blocking, forever,
 * icon_group, italic, normal, notification_background, tag_transition_group among them with
 * literals) carry inline values and are inlined into callers. The blank finals are filled in the
 * static block when the class initialises. Both kinds give the same int to any reader at run time.
 */
package app.resourceids;

public final class ViewIds {
  /**
   * Blank final, set in the static block to 2131230753, so it is not usable as a switch case
   * label.
   */
  public static final int action_container;

  public static final int action_divider;

  public static final int action_image;

  public static final int action_text;

  public static final int actions;

  /**
   * Compile-time constant: changing 2131230795 requires recompiling every class that refers to
   * async.
   */
  public static final int async = 2131230795;

  public static final int blocking = 2131230821;

  public static final int chronometer;

  public static final int forever = 2131231278;

  public static final int icon;

  public static final int icon_group = 2131231333;

  public static final int info;

  public static final int italic = 2131231385;

  public static final int line1;

  public static final int line3;

  public static final int normal = 2131232131;

  public static final int notification_background = 2131232137;

  public static final int notification_main_column;

  public static final int notification_main_column_container;

  public static final int right_icon;

  public static final int right_side;

  public static final int tag_transition_group = 2131232522;

  public static final int tag_unhandled_key_event_manager;

  public static final int tag_unhandled_key_listeners;

  public static final int text;

  public static final int text2;

  public static final int time;

  public static final int title;

  static {
    // Each blank final declared above is assigned exactly once here. Adding a blank field without
    // a line here fails compilation.
    action_container = 2131230753;
    action_divider = 2131230755;
    action_image = 2131230756;
    action_text = 2131230763;
    actions = 2131230765;
    chronometer = 2131230995;
    icon = 2131231332;
    info = 2131231372;
    line1 = 2131231699;
    line3 = 2131231700;
    notification_main_column = 2131232138;
    notification_main_column_container = 2131232139;
    right_icon = 2131232291;
    right_side = 2131232297;
    tag_unhandled_key_event_manager = 2131232523;
    tag_unhandled_key_listeners = 2131232524;
    text = 2131232542;
    text2 = 2131232544;
    time = 2131232564;
    title = 2131232570;
  }
}
