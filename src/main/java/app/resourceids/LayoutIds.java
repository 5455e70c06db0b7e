/*
 * Layout identifiers as int constants. Three are blank finals set in the static block, and three
 * are compile-time constants inlined by javac into their users.
 */
package app.resourceids;

public final class LayoutIds {
  /**
   * Blank final, given its one value in the static block below.
   */
  public static final int notification_action;

  public static final int notification_action_tombstone;

  public static final int notification_template_custom_big;

  public static final int notification_template_icon_group = 2131427829;

  public static final int notification_template_part_chronometer = 2131427833;

  public static final int notification_template_part_time = 2131427834;

  static {
    notification_action = 2131427820;
    notification_action_tombstone = 2131427821;
    notification_template_custom_big = 2131427828;
  }
}
