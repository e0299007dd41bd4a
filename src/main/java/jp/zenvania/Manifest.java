package jp.zenvania;

public final class Manifest {
  public static final class permission {
    /**
     * Full permission name, prefixed with the app package jp.zenvania.
     */
    public static final String C2D_MESSAGE="jp.zenvania.permission.C2D_MESSAGE";
  }
}
