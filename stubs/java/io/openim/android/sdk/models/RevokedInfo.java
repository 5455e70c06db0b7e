package io.openim.android.sdk.models;

/**
 * Stand-in for the OpenIM SDK's RevokedInfo.
 */
public class RevokedInfo {
}
