/*
 * Holds a single integer-resource identifier, assigned in the static block.
 */
package app.resourceids;

public final class IntegerIds {
  public static final int status_bar_notification_info_maxnum;

  static {
    status_bar_notification_info_maxnum = 2131296272;
  }
}
