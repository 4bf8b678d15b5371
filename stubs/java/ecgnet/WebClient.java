/*
 * Java side of the libweb_client stand-in (stubs/native/web_client.c forwards each native of
 * com.jaltedor.ecgtab.WEB_ClientInterface here). The maker's ECG-net wire protocol is unknown, so
 * this talks the stand-in's own protocol to EcgNetServer: an HTTP POST of the call's arguments
 * (form-encoded, named after the native's parameters) to http://<szServerURL>/<call name>, answered
 * with java.util.Properties text. Answer keys named after the fields of NetConfigerInfo,
 * CaseStatusInfo or NetPatientInfo fill those fields; "result" is an int answer, "count" and "item.N"
 * a string list. An unreachable server gives m_nUserStatus -1 (WEB_RES_DISCONNECT) for the net
 * config, -1 for int answers, an empty list, and null for the other objects.
 */
package ecgnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class WebClient
{
  private static final int TIMEOUT_MS = 10000;
  private static final int WEB_RES_DISCONNECT = -1;

  public static int SetUserOffline(String szServerURL, String szUserID, String szToken, int deviceType)
  {
    return intAnswer(call(szServerURL, "SetUserOffline", "szUserID", szUserID, "szToken", szToken, "deviceType", deviceType));
  }

  public static String[] QueryDownloadReportByGuid(String szServerURL, boolean canDelete, String szToken, int deviceType)
  {
    Properties answer = call(szServerURL, "QueryDownloadReportByGuid", "canDelete", canDelete, "szToken", szToken, "deviceType", deviceType);
    int count = answer == null ? 0 : Integer.parseInt(answer.getProperty("count", "0"));
    String[] items = new String[count];
    for (int i = 0; i < count; i++)
      items[i] = answer.getProperty("item." + i, "");
    return items;
  }

  public static int UpdateStatusByGuids(String szServerURL, String szToken, String szDeviceID, int status, int device,
      int deviceType, int nDiagnoseDynamic)
  {
    return intAnswer(call(szServerURL, "UpdateStatusByGuids", "szToken", szToken, "szDeviceID", szDeviceID, "status", status,
        "device", device, "deviceType", deviceType, "nDiagnoseDynamic", nDiagnoseDynamic));
  }

  public static Object QueryCaseStatusInfo(String szServerURL, String szGUIDs, String szToken)
  {
    return fill("CaseStatusInfo", call(szServerURL, "QueryCaseStatusInfo", "szGUIDs", szGUIDs, "szToken", szToken));
  }

  public static Object QueryECGStatus(String szServerURL, String szGUIDs)
  {
    return fill("CaseStatusInfo", call(szServerURL, "QueryECGStatus", "szGUIDs", szGUIDs));
  }

  public static Object GetNetConfigerInfo(String szServerURL, String szDeviceID, String szToken, String szVersion, int nAliveSecond)
  {
    Properties answer = call(szServerURL, "GetNetConfigerInfo", "szDeviceID", szDeviceID, "szToken", szToken,
        "szVersion", szVersion, "nAliveSecond", nAliveSecond);
    if (answer == null)
    {
      answer = new Properties();
      answer.setProperty("m_nUserStatus", String.valueOf(WEB_RES_DISCONNECT));
    }
    return fill("NetConfigerInfo", answer);
  }

  public static Object QueryPatientInfo(String szServerURL, String szToken, String szKeys, String szCaseGUID, String szInitGUID,
      String szDeviceID)
  {
    return fill("NetPatientInfo", call(szServerURL, "QueryPatientInfo", "szToken", szToken, "szKeys", szKeys,
        "szCaseGUID", szCaseGUID, "szInitGUID", szInitGUID, "szDeviceID", szDeviceID));
  }

  private static int intAnswer(Properties answer)
  {
    return answer == null ? WEB_RES_DISCONNECT : Integer.parseInt(answer.getProperty("result", "0"));
  }

  // The answer of one call, or null when the server cannot be reached or fails.
  private static Properties call(String serverUrl, String name, Object... arguments)
  {
    try
    {
      StringBuilder form = new StringBuilder();
      for (int i = 0; i < arguments.length; i += 2)
      {
        if (form.length() > 0)
          form.append('&');
        form.append(arguments[i]).append('=')
            .append(URLEncoder.encode(arguments[i + 1] == null ? "" : String.valueOf(arguments[i + 1]), "UTF-8"));
      }
      byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);
      HttpURLConnection connection = (HttpURLConnection) new URL("http://" + serverUrl + "/" + name).openConnection();
      try
      {
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        OutputStream out = connection.getOutputStream();
        out.write(body);
        out.close();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
          return null;
        Properties answer = new Properties();
        InputStream in = connection.getInputStream();
        answer.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        in.close();
        return answer;
      }
      finally
      {
        connection.disconnect();
      }
    }
    catch (IOException | RuntimeException e)
    {
      return null;
    }
  }

  // A new com.jaltedor.ecgtab.<className> (package-private, so built by reflection as the native
  // library does) with the fields the answer names.
  private static Object fill(String className, Properties answer)
  {
    if (answer == null)
      return null;
    try
    {
      Class<?> type = Class.forName("com.jaltedor.ecgtab." + className, true, WebClient.class.getClassLoader());
      Constructor<?> constructor = type.getDeclaredConstructor();
      constructor.setAccessible(true);
      Object object = constructor.newInstance();
      for (Field field : type.getDeclaredFields())
      {
        String value = answer.getProperty(field.getName());
        if (value == null)
          continue;
        field.setAccessible(true);
        Class<?> fieldType = field.getType();
        if (fieldType == String.class)
          field.set(object, value);
        else if (fieldType == int.class)
          field.setInt(object, Integer.parseInt(value.trim()));
        else if (fieldType == short.class)
          field.setShort(object, Short.parseShort(value.trim()));
        else if (fieldType == boolean.class)
          field.setBoolean(object, Boolean.parseBoolean(value.trim()));
      }
      return object;
    }
    catch (ReflectiveOperationException | RuntimeException e)
    {
      return null;
    }
  }
}
