/*
 * Stand-in for ftp4j's FTPClient (ftp4j is not served), handing the FTP work on to commons-net's
 * FTPClient: connect, login, binary upload and download with listener events, abort, disconnect.
 * Passive mode by default; after setPassive(false) active mode, set up from the system properties
 * ftp4j.activeDataTransfer.hostAddress, .portRange ("min-max") and .acceptTimeout (ms).
 */
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.MalformedServerReplyException;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;

public class FTPClient
{
  private final org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();
  private boolean passive = true;
  private volatile boolean aborted;
  private volatile boolean sendAbor;
  private volatile Closeable dataConnection;

  public void setPassive(boolean passive)
  {
    this.passive = passive;
  }

  public boolean isConnected()
  {
    return client.isConnected();
  }

  /** Connects and returns the server's welcome lines. */
  public String[] connect(String host, int port) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException
  {
    if (client.isConnected())
      throw new IllegalStateException("Client already connected to " + client.getRemoteAddress());
    try
    {
      client.connect(host, port);
    }
    catch (MalformedServerReplyException e)
    {
      throw new FTPIllegalReplyException(e.getMessage());
    }
    int reply = client.getReplyCode();
    if (!FTPReply.isPositiveCompletion(reply))
    {
      String text = client.getReplyString();
      client.disconnect();
      throw new FTPException(reply, text.trim());
    }
    return client.getReplyStrings();
  }

  public void login(String username, String password) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException
  {
    checkConnected();
    try
    {
      if (!client.login(username, password))
        throw failure();
      // This stub switches every transfer to binary type as soon as login succeeds, unlike ftp4j,
      // whose FTPClient defaults to TYPE_AUTO and picks textual or binary mode per file.
      if (!client.setFileType(FTP.BINARY_FILE_TYPE))
        throw failure();
    }
    catch (MalformedServerReplyException e)
    {
      throw new FTPIllegalReplyException(e.getMessage());
    }
  }

  /** Stores the file under its own name in the current remote directory. */
  public void upload(File file, FTPDataTransferListener listener) throws IllegalStateException, FileNotFoundException,
      IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException
  {
    checkConnected();
    InputStream in = new FileInputStream(file);
    try
    {
      prepareDataConnection();
      OutputStream out = client.storeFileStream(file.getName());
      if (out == null)
        throw failure();
      transfer(in, out, out, listener);
    }
    catch (MalformedServerReplyException e)
    {
      throw new FTPIllegalReplyException(e.getMessage());
    }
    finally
    {
      in.close();
    }
  }

  public void download(String remoteFileName, File localFile, FTPDataTransferListener listener) throws IllegalStateException,
      FileNotFoundException, IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException
  {
    checkConnected();
    OutputStream out = new FileOutputStream(localFile);
    try
    {
      prepareDataConnection();
      InputStream in = client.retrieveFileStream(remoteFileName);
      if (in == null)
        throw failure();
      transfer(in, out, in, listener);
    }
    catch (MalformedServerReplyException e)
    {
      throw new FTPIllegalReplyException(e.getMessage());
    }
    finally
    {
      out.close();
    }
  }

  /**
   * Stops the running upload or download from another thread: its data connection is closed, and
   * the transferring thread then reads the server's reply (and sends ABOR when asked) and throws
   * FTPAbortedException.
   */
  public void abortCurrentDataTransfer(boolean sendAborCommand) throws IOException, FTPIllegalReplyException
  {
    Closeable connection = dataConnection;
    if (connection == null)
      return;
    sendAbor = sendAborCommand;
    aborted = true;
    connection.close();
  }

  public void disconnect(boolean sendQuitCommand) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException
  {
    checkConnected();
    try
    {
      if (sendQuitCommand)
        client.logout();
    }
    catch (MalformedServerReplyException e)
    {
      throw new FTPIllegalReplyException(e.getMessage());
    }
    finally
    {
      client.disconnect();
    }
  }

  private void checkConnected()
  {
    if (!client.isConnected())
      throw new IllegalStateException("Client not connected");
  }

  private FTPException failure()
  {
    return new FTPException(client.getReplyCode(), client.getReplyString() == null ? "" : client.getReplyString().trim());
  }

  private void prepareDataConnection()
  {
    if (passive)
    {
      client.enterLocalPassiveMode();
      return;
    }
    String host = System.getProperty("ftp4j.activeDataTransfer.hostAddress");
    String range = System.getProperty("ftp4j.activeDataTransfer.portRange");
    String timeout = System.getProperty("ftp4j.activeDataTransfer.acceptTimeout");
    try
    {
      if (host != null)
        client.setActiveExternalIPAddress(host);
      if (range != null)
      {
        String[] ports = range.split("-");
        client.setActivePortRange(Integer.parseInt(ports[0].trim()), Integer.parseInt(ports[1].trim()));
      }
      if (timeout != null)
        client.setDataTimeout(Duration.ofMillis(Long.parseLong(timeout.trim())));
    }
    catch (Exception e)
    {
      // A malformed property is left out, as if it were not set.
    }
    client.enterLocalActiveMode();
  }

  // Copies in to out, closes the data connection and reads the transfer's final reply.
  private void transfer(InputStream in, OutputStream out, Closeable connection, FTPDataTransferListener listener)
      throws IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException
  {
    aborted = false;
    dataConnection = connection;
    if (listener != null)
      listener.started();
    try
    {
      byte[] buffer = new byte[8192];
      int length;
      while ((length = in.read(buffer)) != -1)
      {
        out.write(buffer, 0, length);
        if (listener != null)
          listener.transferred(length);
      }
      connection.close();
    }
    catch (IOException e)
    {
      try
      {
        connection.close();
      }
      catch (IOException ignored)
      {
      }
      if (aborted)
      {
        dataConnection = null;
        client.completePendingCommand();
        if (sendAbor)
          client.abort();
        if (listener != null)
          listener.aborted();
        throw new FTPAbortedException();
      }
      if (listener != null)
        listener.failed();
      throw new FTPDataTransferException("I/O error in data transfer", e);
    }
    finally
    {
      dataConnection = null;
    }
    if (!client.completePendingCommand())
    {
      if (listener != null)
        listener.failed();
      throw failure();
    }
    if (listener != null)
      listener.completed();
  }
}
