package y5;

/**
 * Stand-in for the Weibo SDK's share error, under the name the code uses.
 */
public class a_2 {
}
