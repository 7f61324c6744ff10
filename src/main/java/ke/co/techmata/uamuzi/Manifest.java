/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package ke.co.techmata.uamuzi;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="ke.co.techmata.uamuzi.permission.C2D_MESSAGE";
  }
}
