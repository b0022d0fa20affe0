// Stand-in for the server's JNDI: one in-memory, JVM-wide map of names (set java.naming.factory.initial to this class).
package weblogic.jndi;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import weblogic.utils.Adapter;

/** Names are whole strings (no subcontexts); the host binds them with new InitialContext().rebind(name, object). */
public class WLInitialContextFactory implements InitialContextFactory {

  private static final Map<String, Object> NAMES = new ConcurrentHashMap<>();

  /**
   * Ignores the environment, unlike WebLogic, which connects by its provider URL.
   */
  public Context getInitialContext(Hashtable<?, ?> environment) {
    return Adapter.adapt(new Names(), Context.class);
  }

  private static final class Names {
    Object lookup(String name) throws NamingException {
      Object value = NAMES.get(name);
      if (value == null) {
        throw new NameNotFoundException(name);
      }
      return value;
    }

    void rebind(String name, Object value) {
      NAMES.put(name, value);
    }

    void unbind(String name) {
      NAMES.remove(name);
    }

    void close() {
    }
  }
}
