/*
 * Holds a single string identifier, assigned in the static block.
 */
package app.resourceids;

public final class StringIds {
  public static final int status_bar_notification_info_overflow;

  static {
    status_bar_notification_info_overflow = 2131625256;
  }
}
