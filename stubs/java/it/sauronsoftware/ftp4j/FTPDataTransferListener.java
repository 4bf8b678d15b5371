/*
 * Stand-in for ftp4j's FTPDataTransferListener (ftp4j is not served): the events of one upload or
 * download.
 */
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener
{
  void started();

  /** length bytes more have been sent or received. */
  void transferred(int length);

  void completed();

  void aborted();

  void failed();
}
