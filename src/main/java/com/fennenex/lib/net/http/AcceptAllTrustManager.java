package com.fennenex.lib.net.http;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Both checks return without throwing, so no certificate chain is rejected.
 */
final class AcceptAllTrustManager implements X509TrustManager {

  AcceptAllTrustManager(final TlsSocketFactory socketFactory, final HttpClientFactory clientFactory) {}

  @Override
  public final void checkClientTrusted(final X509Certificate[] x509Certificates, final String s) {
  }

  @Override
  public final void checkServerTrusted(final X509Certificate[] x509Certificates, final String s) {
  }

  @Override
  public final X509Certificate[] getAcceptedIssuers() {
    // Null is returned instead of an empty array.
    return null;
  }

}
