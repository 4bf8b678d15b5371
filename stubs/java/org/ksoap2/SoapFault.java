/*
 * Stand-in for ksoap2's SoapFault (ksoap2-android is not served): the Fault element of a SOAP 1.1 or
 * 1.2 response body, thrown as an IOException.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException
{
  public String faultcode;
  public String faultstring;
  public String faultactor;
  public String detail;

  public SoapFault(String faultcode, String faultstring, String faultactor, String detail)
  {
    super(faultcode + ": " + faultstring);
    this.faultcode = faultcode;
    this.faultstring = faultstring;
    this.faultactor = faultactor;
    this.detail = detail;
  }
}
