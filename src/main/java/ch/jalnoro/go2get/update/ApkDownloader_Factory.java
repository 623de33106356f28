/*
 * Creates ApkDownloader objects. On each get() it takes one OkHttpClient and one Context from
 * their providers and passes them to the constructor in that order.
 */
package ch.jalnoro.go2get.update;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ApkDownloader_Factory implements Factory<ApkDownloader> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Context> contextProvider;

  public ApkDownloader_Factory(Provider<OkHttpClient> clientProvider,
      Provider<Context> contextProvider) {
    this.clientProvider = clientProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ApkDownloader get() {
    return newInstance(clientProvider.get(), contextProvider.get());
  }

  public static ApkDownloader_Factory create(Provider<OkHttpClient> clientProvider,
      Provider<Context> contextProvider) {
    return new ApkDownloader_Factory(clientProvider, contextProvider);
  }

  /**
   * Constructs directly from the given values. The argument order, client first and then context,
   * matches the ApkDownloader constructor.
   */
  public static ApkDownloader newInstance(OkHttpClient client, Context context) {
    return new ApkDownloader(client, context);
  }
}
