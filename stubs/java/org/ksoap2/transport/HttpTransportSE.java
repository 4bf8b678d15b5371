/*
 * Stand-in for ksoap2's HttpTransportSE (ksoap2-android is not served): posts the envelope's request
 * to the URL over HttpURLConnection (SOAP 1.1: text/xml with a SOAPAction header; SOAP 1.2:
 * application/soap+xml with the action parameter) and parses the response into the envelope.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE
{
  private final String url;
  private final int timeout;

  public HttpTransportSE(String url, int timeout)
  {
    this.url = url;
    this.timeout = timeout;
  }

  public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException
  {
    SoapSerializationEnvelope soapEnvelope = (SoapSerializationEnvelope) envelope;
    byte[] request = soapEnvelope.writeRequest().getBytes("UTF-8");
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    try
    {
      connection.setConnectTimeout(timeout);
      connection.setReadTimeout(timeout);
      connection.setDoOutput(true);
      connection.setRequestMethod("POST");
      connection.setRequestProperty("User-Agent", "ecgtab-soap");
      if (envelope.version == SoapEnvelope.VER12)
        connection.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8"
            + (soapAction != null ? ";action=\"" + soapAction + "\"" : ""));
      else
      {
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + (soapAction != null ? soapAction : "") + "\"");
      }
      connection.setFixedLengthStreamingMode(request.length);
      OutputStream out = connection.getOutputStream();
      out.write(request);
      out.close();

      int status = connection.getResponseCode();
      InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
      String type = connection.getContentType();
      boolean xml = type != null && type.contains("xml");
      // A server error with a SOAP body is a fault and is read as one.
      if (status != HttpURLConnection.HTTP_OK && !(status == HttpURLConnection.HTTP_INTERNAL_ERROR && xml && in != null))
        throw new HttpResponseException("HTTP request failed, HTTP status: " + status, status);
      try
      {
        soapEnvelope.parseResponse(in);
      }
      finally
      {
        in.close();
      }
    }
    finally
    {
      connection.disconnect();
    }
  }
}
