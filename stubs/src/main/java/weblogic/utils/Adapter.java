// Stand-in helper of the server's internals: backs interfaces with the same-named methods of a plain object.
package weblogic.utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/** Interface methods the plain object does not declare throw UnsupportedOperationException. */
public final class Adapter {

  private Adapter() {
  }

  public static <T> T adapt(Object impl, Class<T> type, Class<?>... moreTypes) {
    Class<?>[] types = new Class<?>[moreTypes.length + 1];
    types[0] = type;
    System.arraycopy(moreTypes, 0, types, 1, moreTypes.length);
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), types, new Handler(impl)));
  }

  /** The plain object behind a proxy made by adapt. */
  public static Object unwrap(Object proxy) {
    return ((Handler) Proxy.getInvocationHandler(proxy)).impl;
  }

  private static final class Handler implements InvocationHandler {
    private final Object impl;

    Handler(Object impl) {
      this.impl = impl;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      Method target;
      try {
        target = impl.getClass().getDeclaredMethod(method.getName(), method.getParameterTypes());
      } catch (NoSuchMethodException e) {
        switch (method.getName()) {
          case "equals": return proxy == args[0];
          case "hashCode": return System.identityHashCode(proxy);
          case "toString": return impl.toString();
          default: throw new UnsupportedOperationException(method.getName());
        }
      }
      target.setAccessible(true);
      try {
        return target.invoke(impl, args);
      } catch (InvocationTargetException e) {
        throw e.getCause();
      }
    }
  }
}
