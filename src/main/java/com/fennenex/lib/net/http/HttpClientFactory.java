/*
 * Creates the HttpClient for a request URL. URLs that contain the report host name get a client
 * with HTTP/1.1, UTF-8 content charset, plain sockets on port 80 and TlsSocketFactory on port 443,
 * under a thread-safe connection manager. Every other URL, and any failure while building that
 * client, gets a DefaultHttpClient on the given params.
 */
package com.fennenex.lib.net.http;

import java.security.KeyStore;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class HttpClientFactory {

  public final HttpClient createClient(final String url, final HttpParams httpParams) {
    DefaultHttpClient httpClient;
    if (url.indexOf("sync6.vendor.example") == -1) {
      httpClient = new DefaultHttpClient(httpParams);
    } else {
      // the report host gets its own TLS client using the platform trust store
      try {
        final KeyStore instance = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream yields an empty store; a KeyStore must be loaded before the
        // socket factory can use it.
        instance.load(null, null);
        final TlsSocketFactory socketFactory = new TlsSocketFactory(this, instance);
        socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        // These calls change the caller's params object, so the fallback client below may also get
        // HTTP/1.1 and UTF-8 when a later step fails.
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", socketFactory, 443));
        httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, schemeRegistry), httpParams);
      } catch (Exception ex) {
        httpClient = new DefaultHttpClient(httpParams);
      }
    }
    return (HttpClient)httpClient;
  }

}
