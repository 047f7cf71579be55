package PeltaVik.Mobile;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
