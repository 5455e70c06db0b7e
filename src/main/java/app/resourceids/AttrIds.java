/*
 * Fixed int attribute identifiers held as public static final fields, which other code reads
 * directly.
 */
package app.resourceids;

public final class AttrIds {
  /**
   * Set in the static block, so it is not a compile-time constant: callers read it from this class
   * at run time instead of inlining it, and it cannot be a switch case label.
   */
  public static final int alpha;

  public static final int font = 2130903277;

  public static final int fontProviderAuthority = 2130903279;

  public static final int fontProviderCerts = 2130903280;

  public static final int fontProviderFetchStrategy = 2130903281;

  public static final int fontProviderFetchTimeout = 2130903282;

  public static final int fontProviderPackage = 2130903283;

  public static final int fontProviderQuery = 2130903284;

  public static final int fontStyle = 2130903285;

  public static final int fontVariationSettings = 2130903286;

  public static final int fontWeight = 2130903287;

  public static final int ttcIndex = 2130903678;

  static {
    alpha = 2130903080;
  }
}
