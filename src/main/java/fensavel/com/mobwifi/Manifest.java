/*
 * Exposes a single permission name string as a nested constant.
 */
package fensavel.com.mobwifi;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.example.mobwifi.permission.C2D_MESSAGE";
  }
}
