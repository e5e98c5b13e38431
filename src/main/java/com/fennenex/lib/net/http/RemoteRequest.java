package com.fennenex.lib.net.http;

import android.content.Context;

import com.fennenex.lib.exceptions.DataException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.http.HttpEntity;

/**
 * Supplies the URL, the request body and the parsing of the answer for one kind of upload that
 * ReportSender posts.
 */
public interface RemoteRequest {

  /**
   * A DataException here makes the send fail before any connection is opened.
   */
  public String buildUrl() throws DataException;

  public HttpEntity buildBody(final Calendar from, final Calendar to,
      Context context) throws UnsupportedEncodingException;

  // true when the answer can be parsed; otherwise it is taken as the error text
  public boolean isErrorResponse(String response);

  /**
   * Returns null on success; any other string becomes the sender's error text.
   */
  public String parseResponse(String response, Context context)
      throws IOException;

}
