package jp.ac.prilevik.android.sanjo;

// ビルド連携の自動生成ファイル
public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean("true");
}
