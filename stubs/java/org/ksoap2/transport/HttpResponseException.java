/*
 * Stand-in for ksoap2's HttpResponseException (ksoap2-android is not served): an HTTP status other
 * than success that carries no SOAP envelope.
 */
package org.ksoap2.transport;

import java.io.IOException;

public class HttpResponseException extends IOException
{
  private final int statusCode;

  public HttpResponseException(String message, int statusCode)
  {
    super(message);
    this.statusCode = statusCode;
  }

  public int getStatusCode()
  {
    return statusCode;
  }
}
