package ir.torretra.card_bank;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
}
