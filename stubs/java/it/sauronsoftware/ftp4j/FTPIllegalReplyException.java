/*
 * Stand-in for ftp4j's FTPIllegalReplyException (ftp4j is not served): the server sent a reply that
 * is not FTP.
 */
package it.sauronsoftware.ftp4j;

public class FTPIllegalReplyException extends Exception
{
  public FTPIllegalReplyException(String message)
  {
    super(message);
  }
}
