/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2-android is not served). It writes bodyOut
 * as a SOAP 1.1 or 1.2 request (document style with the method's namespace as default namespace when
 * dotNet is set, RPC style with xsi:type attributes otherwise; KvmSerializable values are typed by
 * addMapping) and reads a response body into SoapObject / SoapPrimitive trees or a SoapFault.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SoapSerializationEnvelope extends SoapEnvelope
{
  public boolean dotNet;

  private final List<Object[]> mappings = new ArrayList<Object[]>();

  public SoapSerializationEnvelope(int version)
  {
    super(version);
  }

  /** Declares that values of the class are written with the type name in the namespace. */
  public void addMapping(String namespace, String name, Class clazz)
  {
    mappings.add(new Object[] { namespace, name, clazz });
  }

  /**
   * The first child of the response body (null when it has none); a fault in the body is thrown.
   */
  public Object getResponse() throws SoapFault
  {
    if (bodyIn instanceof SoapFault)
      throw (SoapFault) bodyIn;
    if (!(bodyIn instanceof SoapObject) || ((SoapObject) bodyIn).getPropertyCount() == 0)
      return null;
    // With several children in the response body, this stub returns only the first one, unlike
    // ksoap2, which returns them all together in a Vector; it returns the lone child only when the
    // body has exactly one.
    return ((SoapObject) bodyIn).getProperty(0);
  }

  /** The request document for bodyOut. */
  public String writeRequest()
  {
    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
    xml.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
        .append("\" xmlns:c=\"").append(enc).append("\" xmlns:v=\"").append(env).append("\">");
    xml.append("<v:Header />").append("<v:Body>");
    if (bodyOut instanceof SoapObject)
    {
      SoapObject method = (SoapObject) bodyOut;
      if (dotNet)
        xml.append('<').append(method.getName()).append(" xmlns=\"").append(escape(method.getNamespace())).append("\">");
      else
        xml.append("<n0:").append(method.getName()).append(" xmlns:n0=\"").append(escape(method.getNamespace())).append("\">");
      int[] prefixes = { 1 };
      writeProperties(xml, method, prefixes);
      xml.append(dotNet ? "</" : "</n0:").append(method.getName()).append('>');
    }
    return xml.append("</v:Body></v:Envelope>").toString();
  }

  private void writeProperties(StringBuilder xml, KvmSerializable owner, int[] prefixes)
  {
    for (int i = 0; i < owner.getPropertyCount(); i++)
    {
      PropertyInfo info = new PropertyInfo();
      owner.getPropertyInfo(i, new Hashtable(), info);
      writeElement(xml, info.name, owner.getProperty(i), prefixes);
    }
  }

  private void writeElement(StringBuilder xml, String name, Object value, int[] prefixes)
  {
    xml.append('<').append(name);
    if (value == null)
    {
      xml.append(" i:nil=\"true\" />");
      return;
    }
    if (value instanceof KvmSerializable)
    {
      for (Object[] mapping : mappings)
        if (mapping[2] == value.getClass())
        {
          String prefix = "n" + prefixes[0]++;
          xml.append(" i:type=\"").append(prefix).append(':').append(mapping[1]).append("\" xmlns:")
              .append(prefix).append("=\"").append(escape((String) mapping[0])).append('"');
          break;
        }
      xml.append('>');
      writeProperties(xml, (KvmSerializable) value, prefixes);
    }
    else
    {
      if (!dotNet)
        xml.append(" i:type=\"d:").append(xsdType(value)).append('"');
      xml.append('>').append(escape(value.toString()));
    }
    xml.append("</").append(name).append('>');
  }

  private static String xsdType(Object value)
  {
    if (value instanceof Integer || value instanceof Short || value instanceof Byte)
      return "int";
    if (value instanceof Long)
      return "long";
    if (value instanceof Boolean)
      return "boolean";
    if (value instanceof Double || value instanceof Float)
      return "double";
    return "string";
  }

  private static String escape(String text)
  {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  /** Reads a response document into bodyIn. */
  public void parseResponse(InputStream in) throws IOException, XmlPullParserException
  {
    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    factory.setNamespaceAware(true);
    XmlPullParser parser = factory.newPullParser();
    parser.setInput(in, null);
    parser.nextTag();
    parser.require(XmlPullParser.START_TAG, null, "Envelope");
    parser.nextTag();
    if ("Header".equals(parser.getName()))
    {
      skip(parser);
      parser.nextTag();
    }
    parser.require(XmlPullParser.START_TAG, null, "Body");
    bodyIn = null;
    if (parser.nextTag() == XmlPullParser.START_TAG)
    {
      if ("Fault".equals(parser.getName()))
        bodyIn = readFault((SoapObject) readElement(parser));
      else
      {
        Object body = readElement(parser);
        if (!(body instanceof SoapObject))
          body = new SoapObject(parser.getNamespace(), "anyType").addProperty(parser.getName(), body);
        bodyIn = body;
      }
    }
  }

  // SOAP 1.1 names faultcode and faultstring; SOAP 1.2 nests them in Code/Value and Reason/Text.
  private static SoapFault readFault(SoapObject fault)
  {
    String code = text(fault, "faultcode");
    String reason = text(fault, "faultstring");
    if (code == null && fault.hasProperty("Code"))
      code = text((SoapObject) fault.getProperty("Code"), "Value");
    if (reason == null && fault.hasProperty("Reason"))
      reason = text((SoapObject) fault.getProperty("Reason"), "Text");
    String actor = text(fault, "faultactor");
    String detail = fault.hasProperty("detail") ? String.valueOf(fault.getProperty("detail"))
        : fault.hasProperty("Detail") ? String.valueOf(fault.getProperty("Detail")) : null;
    return new SoapFault(code, reason, actor, detail);
  }

  private static String text(Object owner, String name)
  {
    if (!(owner instanceof SoapObject) || !((SoapObject) owner).hasProperty(name))
      return null;
    return String.valueOf(((SoapObject) owner).getProperty(name));
  }

  // At a start tag: returns a SoapObject for an element with child elements or no content, a
  // SoapPrimitive for a text-only element, null for xsi:nil; leaves the parser at its end tag.
  private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException
  {
    String namespace = parser.getNamespace();
    String name = parser.getName();
    boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
    String type = parser.getAttributeValue(XSI, "type");
    String typeName = type == null ? "anyType" : type.substring(type.indexOf(':') + 1);
    SoapObject object = null;
    StringBuilder text = new StringBuilder();
    int event;
    while ((event = parser.next()) != XmlPullParser.END_TAG)
    {
      if (event == XmlPullParser.START_TAG)
      {
        if (object == null)
          object = new SoapObject(namespace, typeName);
        String child = parser.getName();
        object.addProperty(child, readElement(parser));
      }
      else if (event == XmlPullParser.TEXT)
        text.append(parser.getText());
    }
    if (nil)
      return null;
    if (object != null)
      return object;
    if (text.length() > 0)
      return new SoapPrimitive(namespace, name, text.toString());
    return new SoapObject(namespace, typeName);
  }

  private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException
  {
    int depth = 1;
    while (depth > 0)
    {
      int event = parser.next();
      if (event == XmlPullParser.START_TAG)
        depth++;
      else if (event == XmlPullParser.END_TAG)
        depth--;
    }
  }
}
