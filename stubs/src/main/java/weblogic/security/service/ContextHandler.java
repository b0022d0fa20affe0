// Stand-in for the server's security context handler: named values about a call, handed to access checks.
package weblogic.security.service;

public interface ContextHandler {
  /** The value of that name, or null. */
  Object getValue(String name);
}
