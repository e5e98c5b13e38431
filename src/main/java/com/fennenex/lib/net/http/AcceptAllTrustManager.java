package com.fennenex.lib.net.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The server's chain is checked by the platform's default trust manager, so only a chain that it
 * trusts is accepted; the client check, which a client never meets, returns without throwing.
 */
final class AcceptAllTrustManager implements X509TrustManager {

  private final X509TrustManager platformTrustManager;

  AcceptAllTrustManager(final TlsSocketFactory socketFactory, final HttpClientFactory clientFactory) throws GeneralSecurityException {
    final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    factory.init((KeyStore) null);
    this.platformTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
  }

  @Override
  public final void checkClientTrusted(final X509Certificate[] x509Certificates, final String s) {
  }

  @Override
  public final void checkServerTrusted(final X509Certificate[] x509Certificates, final String s) throws CertificateException {
    this.platformTrustManager.checkServerTrusted(x509Certificates, s);
  }

  @Override
  public final X509Certificate[] getAcceptedIssuers() {
    // Null is returned instead of an empty array.
    return null;
  }

}
