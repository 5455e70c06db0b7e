/*
 * Declares an empty final class with no members.
 */
package com.zalmeren.eClass.ui;

public final class UiConstants {
}
