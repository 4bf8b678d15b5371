/*
 * Stand-in for ftp4j's FTPAbortedException (ftp4j is not served): a transfer was stopped by
 * FTPClient.abortCurrentDataTransfer.
 */
package it.sauronsoftware.ftp4j;

public class FTPAbortedException extends Exception
{
  public FTPAbortedException()
  {
    super("data transfer aborted");
  }
}
