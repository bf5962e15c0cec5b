/*
 * Static helpers that take a navigation listener with a page or navigation; every body is empty,
 * so each call returns at once without using its arguments.
 */
package androidx.webkit;

public abstract class a_2 {
  public static void a(NavigationListener listener, Page page, long progress) {}

  public static void b(NavigationListener listener, Navigation navigation) {}

  public static void c(NavigationListener listener, Navigation navigation) {}

  public static void d(NavigationListener listener, Navigation navigation) {}

  public static void e(NavigationListener listener, Page page) {}

  public static void f(NavigationListener listener, Page page) {}

  public static void g(NavigationListener listener, Page page) {}
}
