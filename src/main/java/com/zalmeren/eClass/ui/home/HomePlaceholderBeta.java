/*
 * Declares an empty final class with no fields or methods.
 */
package com.zalmeren.eClass.ui.home;

public final class HomePlaceholderBeta {
}
