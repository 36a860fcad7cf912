package com.sytedor.widcst;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
