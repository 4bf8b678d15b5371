/*
 * Stand-in for ksoap2's SoapObject (ksoap2-android is not served): a request method or a structured
 * response element, holding named properties in order. A parsed element without children or text is
 * an empty SoapObject of type anyType, whose toString() is "anyType{}".
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SoapObject implements KvmSerializable
{
  private final String namespace;
  private final String name;
  private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

  public SoapObject(String namespace, String name)
  {
    this.namespace = namespace;
    this.name = name;
  }

  public String getNamespace()
  {
    return namespace;
  }

  public String getName()
  {
    return name;
  }

  public SoapObject addProperty(String propertyName, Object value)
  {
    PropertyInfo info = new PropertyInfo();
    info.name = propertyName;
    info.value = value;
    info.type = value == null ? PropertyInfo.OBJECT_CLASS : value.getClass();
    properties.add(info);
    return this;
  }

  public boolean hasProperty(String propertyName)
  {
    return find(propertyName) != null;
  }

  /** The value of the first property of that name; a missing one throws a RuntimeException. */
  public Object getProperty(String propertyName)
  {
    PropertyInfo info = find(propertyName);
    if (info == null)
      throw new RuntimeException("illegal property: " + propertyName);
    return info.value;
  }

  private PropertyInfo find(String propertyName)
  {
    for (PropertyInfo info : properties)
      if (info.name.equals(propertyName))
        return info;
    return null;
  }

  @Override
  public Object getProperty(int index)
  {
    return properties.get(index).value;
  }

  @Override
  public int getPropertyCount()
  {
    return properties.size();
  }

  @Override
  public void setProperty(int index, Object value)
  {
    properties.get(index).value = value;
  }

  @Override
  public void getPropertyInfo(int index, Hashtable table, PropertyInfo info)
  {
    PropertyInfo own = properties.get(index);
    info.name = own.name;
    info.namespace = own.namespace;
    info.type = own.type;
    info.value = own.value;
  }

  @Override
  public String toString()
  {
    StringBuilder text = new StringBuilder(name).append('{');
    for (PropertyInfo info : properties)
      text.append(info.name).append('=').append(info.value).append("; ");
    return text.append('}').toString();
  }
}
