package com.news.disclosenews;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
