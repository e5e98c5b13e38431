/*
 * Apache SSLSocketFactory whose two socket-creating methods use their own TLS context, not the one
 * the superclass builds from the key store. That context is initialized with the default key
 * managers, trust managers and random source.
 */
package com.fennenex.lib.net.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

final class TlsSocketFactory extends SSLSocketFactory {

  SSLContext sslContext = SSLContext.getInstance("TLS");

  public TlsSocketFactory(final HttpClientFactory httpClientFactory, KeyStore keyStore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
    super(keyStore);
    this.sslContext.init(null, null, null);
  }

  @Override
  public final Socket createSocket() throws IOException {
    return this.sslContext.getSocketFactory().createSocket();
  }

  @Override
  public final Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose) throws IOException {
    final Socket sslSocket = this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    // The verifier set by the caller throws on a host name mismatch, so the exception leaves
    // before the socket is returned; the plain createSocket above makes no such check.
    getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
    return sslSocket;
  }

}
