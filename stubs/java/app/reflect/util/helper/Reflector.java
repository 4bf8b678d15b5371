/*
 * Stand-in for the outside reflection helper the app reads a Bluetooth adapter's hidden service with
 * (not served). Only the calls AppUtils.getDeviceId makes: on(object).get().field(name) and
 * on(object).declared().method(name).invoke(), done with java.lang.reflect.
 */
package app.reflect.util.helper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Reflector
{
  private Object target;
  private String methodName;

  public Reflector on(Object object)
  {
    target = object;
    return this;
  }

  /** Field reads look at the declared fields of the class and its superclasses. */
  public Reflector get()
  {
    return this;
  }

  public Reflector declared()
  {
    return this;
  }

  public Object field(String name)
  {
    for (Class<?> type = target == null ? null : target.getClass(); type != null; type = type.getSuperclass())
    {
      try
      {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
      }
      catch (ReflectiveOperationException | RuntimeException ignored)
      {
      }
    }
    return null;
  }

  public Reflector method(String name)
  {
    methodName = name;
    return this;
  }

  /** Calls the no-argument method named before; null when there is none or it fails. */
  public Object invoke()
  {
    for (Class<?> type = target == null ? null : target.getClass(); type != null; type = type.getSuperclass())
    {
      try
      {
        Method method = type.getDeclaredMethod(methodName);
        method.setAccessible(true);
        return method.invoke(target);
      }
      catch (ReflectiveOperationException | RuntimeException ignored)
      {
      }
    }
    return null;
  }
}
