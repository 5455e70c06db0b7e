package cn.jiguang.verifysdk.api;

/**
 * Stand-in for the JiGuang one-click login SDK: the listener of its login page's events. The
 * stand-in shows no page, so it is never told anything.
 */
public abstract class AuthPageEventListener {
}
