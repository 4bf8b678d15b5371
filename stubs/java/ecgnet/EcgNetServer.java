/*
 * Stand-in for the ECG-net server (the maker's hospital server, not to be had), part of the
 * libweb_client stand-in: it answers the calls of ecgnet.WebClient (HTTP POST /<call>, form
 * arguments, java.util.Properties answer) from the data it holds, a Properties set:
 *   config.<field>             net config for every account (m_sIPaddrFTP, m_nPortFTP, m_sIPaddrDCM, ...)
 *   account.<id>.password      the account's password; account.<id>.<field> its NetConfigerInfo fields
 *                              (m_nUserStatus 1 or 3 active, 0 disabled; m_nUserType, m_sUserName, ...)
 *   patient.<id>.<field>       NetPatientInfo fields of a patient, found by ID or by m_sCheckNumber
 *   case.<guid>.<field>        CaseStatusInfo fields of a known case (m_nECGStatus, m_nDiagLevel, m_bHasUpper)
 *   report.<guid>.<n>          server paths of the diagnosed reports of a case
 * A case is also known once a file whose name holds its guid lies in the inbox folder (where the
 * server's FTP upload area is).
 */
package ecgnet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class EcgNetServer implements HttpHandler
{
  private static final int WEB_RES_FAILED = 0;
  private static final int WEB_RES_SUCCESS = 1;
  private static final int USER_STATUS_PASSWORD_ERROR = 2;
  private static final int DS_INVALID_ERROR = -2;
  private static final int DS_UPLOADED_CASE = 0;

  private final Properties data;
  private final File inbox;
  private final Set<String> online = new HashSet<String>();
  private HttpServer server;

  public EcgNetServer(Properties data, File inbox)
  {
    this.data = data;
    this.inbox = inbox;
  }

  /** Starts serving on host:port (port 0: any free port) and returns the port. */
  public synchronized int start(String host, int port) throws IOException
  {
    server = HttpServer.create(new InetSocketAddress(host, port), 0);
    server.createContext("/", this);
    server.start();
    return server.getAddress().getPort();
  }

  public synchronized void stop()
  {
    if (server != null)
      server.stop(0);
    server = null;
  }

  /** The data the server answers from; changes show in the next answer. */
  public Properties data()
  {
    return data;
  }

  public synchronized boolean isOnline(String account)
  {
    return online.contains(account);
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException
  {
    Map<String, String> arguments = parseForm(readAll(exchange.getRequestBody()));
    Properties answer = answer(exchange.getRequestURI().getPath().substring(1), arguments);
    byte[] body;
    int status;
    if (answer == null)
    {
      status = 404;
      body = new byte[0];
    }
    else
    {
      StringWriter text = new StringWriter();
      answer.store(text, null);
      status = 200;
      body = text.toString().getBytes(StandardCharsets.UTF_8);
    }
    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    OutputStream out = exchange.getResponseBody();
    out.write(body);
    out.close();
  }

  private synchronized Properties answer(String call, Map<String, String> arguments)
  {
    Properties answer = new Properties();
    switch (call)
    {
      case "GetNetConfigerInfo":
      {
        String account = arguments.get("szToken");
        String password = data.getProperty("account." + account + ".password");
        if (password == null || !password.equals(arguments.get("szVersion")))
        {
          answer.setProperty("m_nUserStatus", String.valueOf(USER_STATUS_PASSWORD_ERROR));
          return answer;
        }
        copy("config.", answer);
        copy("account." + account + ".", answer);
        answer.remove("password");
        answer.setProperty("m_sDeviceID", arguments.get("szDeviceID"));
        String status = answer.getProperty("m_nUserStatus", "1");
        if (status.equals("1") || status.equals("3"))
          online.add(account);
        return answer;
      }
      case "SetUserOffline":
      {
        String account = arguments.get("szUserID");
        String password = data.getProperty("account." + account + ".password");
        boolean known = password != null && password.equals(arguments.get("szToken"));
        if (known)
          online.remove(account);
        answer.setProperty("result", String.valueOf(known ? WEB_RES_SUCCESS : WEB_RES_FAILED));
        return answer;
      }
      case "QueryPatientInfo":
        copy("patient." + arguments.get("szToken") + ".", answer);
        // Not found by ID: the patient whose check number is the query's szKeys.
        for (String key : data.stringPropertyNames())
          if (answer.isEmpty() && key.startsWith("patient.") && key.endsWith(".m_sCheckNumber")
              && !data.getProperty(key).isEmpty() && data.getProperty(key).equals(arguments.get("szKeys")))
            copy(key.substring(0, key.length() - "m_sCheckNumber".length()), answer);
        return answer;
      case "QueryECGStatus":
      case "QueryCaseStatusInfo":
      {
        String guid = arguments.get("szGUIDs");
        String doctor = arguments.get("szToken");
        if (doctor != null)
        {
          answer.setProperty("m_nDiagLevel", data.getProperty("account." + doctor + ".m_nDiagLevel", "1"));
          answer.setProperty("m_bHasUpper", data.getProperty("account." + doctor + ".m_bHasUpper", "false"));
        }
        answer.setProperty("m_nResStatus", String.valueOf(WEB_RES_SUCCESS));
        answer.setProperty("m_nECGStatus", String.valueOf(caseKnown(guid) ? DS_UPLOADED_CASE : DS_INVALID_ERROR));
        copy("case." + guid + ".", answer);
        return answer;
      }
      case "QueryDownloadReportByGuid":
      {
        String prefix = "report." + arguments.get("szToken") + ".";
        int count = 0;
        while (data.getProperty(prefix + count) != null)
        {
          answer.setProperty("item." + count, data.getProperty(prefix + count));
          count++;
        }
        answer.setProperty("count", String.valueOf(count));
        return answer;
      }
      case "UpdateStatusByGuids":
      {
        int updated = WEB_RES_FAILED;
        for (String guid : arguments.get("szDeviceID").split(","))
          if (!guid.isEmpty() && caseKnown(guid))
          {
            data.setProperty("case." + guid + ".m_nECGStatus", arguments.get("status"));
            updated = WEB_RES_SUCCESS;
          }
        answer.setProperty("result", String.valueOf(updated));
        return answer;
      }
      default:
        return null;
    }
  }

  private boolean caseKnown(String guid)
  {
    if (guid == null || guid.isEmpty())
      return false;
    for (String key : data.stringPropertyNames())
      if (key.startsWith("case." + guid + "."))
        return true;
    String[] files = inbox == null ? null : inbox.list();
    if (files != null)
      for (String name : files)
        if (name.contains(guid))
          return true;
    return false;
  }

  private void copy(String prefix, Properties answer)
  {
    for (String key : data.stringPropertyNames())
      if (key.startsWith(prefix))
        answer.setProperty(key.substring(prefix.length()), data.getProperty(key));
  }

  private static String readAll(InputStream in) throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    int length;
    while ((length = in.read(buffer)) != -1)
      bytes.write(buffer, 0, length);
    return bytes.toString("UTF-8");
  }

  private static Map<String, String> parseForm(String form) throws IOException
  {
    Map<String, String> values = new HashMap<String, String>();
    for (String pair : form.split("&"))
    {
      int equals = pair.indexOf('=');
      if (equals > 0)
        values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
    }
    return values;
  }
}
