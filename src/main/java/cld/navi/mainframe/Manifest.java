/*
 * Holds permission name strings as compile-time constants in a nested class, so other code can
 * refer to them without retyping the literals.
 */
package cld.navi.mainframe;

public final class Manifest {
  public static final class permission {
    public static final String INCOMING_CALL = "cld.navi.mainframe.permission.INCOMING_CALL";

    public static final String RECEIVE_MSG = "cld.navi.mainframe.permission.RECEIVE_MSG";

    /**
     * Unlike its siblings, this name carries the android prefix rather than this package's own.
     */
    public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
    public static final String MIPUSH_RECEIVE = "cld.navi.mainframe.permission.MIPUSH_RECEIVE";
  }
}
