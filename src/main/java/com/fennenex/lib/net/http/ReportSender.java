/*
 * Posts a RemoteRequest to its URL and keeps a text error for the caller. send builds the URL and
 * gets a client from HttpClientFactory with 30-minute connect and socket timeouts. It then posts
 * the body for the date range, reads the whole response and hands it back to the request to judge
 * and parse. It returns true only when parsing yields null, and getError then returns null.
 */
package com.fennenex.lib.net.http;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.BasicHttpParams;

public final class ReportSender {

  private String error;

  public final String getError() {
    return this.error;
  }

  public final boolean send(final Calendar from, final Calendar to,
      final RemoteRequest remoteRequest, Context context) {
    String url;
    try {
      url = remoteRequest.buildUrl();
    } catch (Exception ex) {
      ex.printStackTrace();
      this.error = "Cannot encrypt URL: " + ex.getMessage();
      return false;
    }
    // The error is cleared only after the URL is built; every later failure sets it again.
    this.error = null;
    final BasicHttpParams httpParams = new BasicHttpParams();
    httpParams.setParameter("http.connection.timeout",
        Integer.valueOf(1800000));
    httpParams.setParameter("http.socket.timeout", Integer.valueOf(1800000));
    final HttpClient httpClient =
        new HttpClientFactory().createClient(url, httpParams);
    final HttpPost httpPost = new HttpPost(url);
    final String response;
    try {
      httpPost.setEntity(remoteRequest.buildBody(from, to, context));
      final HttpEntity entity = httpClient.execute(httpPost).getEntity();
      final InputStream content = entity.getContent();
      // read the whole answer, growing the buffer whenever it is full
      byte[] buffer = new byte[32768];
      int length = 0;
      int read;
      // Reads into the free tail of the buffer until end of stream; a full buffer grows by 32768
      // bytes, so a 40000-byte answer fills 32768, grows to 65536 and ends with length 40000.
      while ((read = content.read(buffer, length, buffer.length - length)) >= 0) {
        length += read;
        if (length == buffer.length) {
          final byte[] grown = new byte[buffer.length + 32768];
          System.arraycopy(buffer, 0, grown, 0, length);
          buffer = grown;
        }
      }
      // The bytes are decoded with the platform default charset.
      response = new String(buffer, 0, length);
    } catch (ClientProtocolException ex) {
      ex.printStackTrace();
      final StringBuilder sb = new StringBuilder();
      this.error = sb.append(ex.toString()).append(": ").append(ex.getMessage()).toString();
      return false;
    } catch (IOException ex) {
      ex.printStackTrace();
      if (ex.getMessage() == null) {
        final StringBuilder sb = new StringBuilder();
        this.error = sb.append(ex.toString()).append(": ").append(ex.getMessage()).toString();
      } else {
        this.error = ex.toString();
      }
      return false;
    } catch (Exception ex) {
      ex.printStackTrace();
      final StringBuilder sb = new StringBuilder();
      this.error = sb.append(ex.toString()).append(": ").append(ex.getMessage()).toString();
      return false;
    }
    // A parseable answer succeeds when parseResponse returns null; any text it returns, or its
    // IOException as class and message, becomes the error.
    if (remoteRequest.isErrorResponse(response)) {
      String result;
      try {
        result = remoteRequest.parseResponse(response, context);
      } catch (IOException enexpectedServerResponseException) {
        result =
            enexpectedServerResponseException.getClass() + ": "
                + enexpectedServerResponseException.getMessage();
      }
      if (result != null) {
        this.error = result;
      } else {
        return true;
      }
    } else {
      // An answer that cannot be parsed is kept whole as the error text.
      this.error = response;
    }
    return false;
  }

}
