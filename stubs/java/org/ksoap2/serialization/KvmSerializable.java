/*
 * Stand-in for ksoap2's KvmSerializable (ksoap2-android is not served): an object whose numbered
 * properties SoapSerializationEnvelope writes as child elements.
 */
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable
{
  Object getProperty(int index);

  int getPropertyCount();

  void setProperty(int index, Object value);

  void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
