/*
 * Static profile operations that change nothing: the void methods return at once, f, g and h
 * return an empty set, i returns false, and b and j throw UnsupportedOperationException, so
 * callers of those two must expect the exception.
 */
package androidx.webkit;

import java.util.Collections;
import java.util.Set;

public abstract class c_2 {
  public static void a(Profile profile, CustomHeader header) {}

  public static void b(Profile profile, Set hints) {
    throw new UnsupportedOperationException("Profile#addQuicHints is not implemented.");
  }

  public static void c(Profile profile) {}

  public static void d(Profile profile, String url) {}

  public static void e(Profile profile, String url, String cookie) {}

  public static Set f(Profile profile) {
    return Collections.emptySet();
  }

  public static Set g(Profile profile, String url) {
    return Collections.emptySet();
  }

  public static Set h(Profile profile, String url, String name) {
    return Collections.emptySet();
  }

  public static boolean i(Profile profile, String originAddress) {
    return false;
  }

  public static void j(Profile profile, String url) {
    throw new UnsupportedOperationException("Profile#preconnect is not implemented.");
  }
}
