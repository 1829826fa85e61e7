package arrow.talking.baby;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
