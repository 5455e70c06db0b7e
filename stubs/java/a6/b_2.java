package a6;

/**
 * Stand-in for the Weibo SDK's set-up listener, under the name the code uses.
 */
public interface b_2 {
    void onInitSuccess();

    void onInitFailure(Exception e);
}
