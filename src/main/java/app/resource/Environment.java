/*
 * Reports whether the build is a debug build by comparing the companion's build type with Prod.
 * The static instance is the only companion that can exist, because its constructor is private.
 */
package app.resource;

public abstract class Environment {

  public static final EnvironmentCompanion instance = new EnvironmentCompanion();

  public static final boolean isDebugBuild() {
    return instance.isNotProd();
  }

  public static final class EnvironmentCompanion {

    private EnvironmentCompanion() {
    }


    /**
     * Always Prod, so isNotProd and isDebugBuild always return false.
     */
    public final UrlManager.ServerEnvironment getBuildType() {
      return UrlManager.ServerEnvironment.Prod;
    }

    public final boolean isNotProd() {
      return this.getBuildType() != UrlManager.ServerEnvironment.Prod;
    }
  }
}
