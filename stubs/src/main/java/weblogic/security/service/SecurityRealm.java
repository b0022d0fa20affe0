// Stand-in for the server's security realms: per realm, which users or groups may access which resources.
package weblogic.security.service;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import weblogic.security.acl.internal.AuthenticatedSubject;

/** The host sets up grants, e.g. SecurityRealm.getRealm("myrealm").grant(resource, "alice"). */
public final class SecurityRealm {

  private static final Map<String, SecurityRealm> REALMS = new ConcurrentHashMap<>();

  private final Map<String, Set<String>> grants = new ConcurrentHashMap<>();

  /** The realm of that name, empty (refusing everything) until grants are made. */
  public static SecurityRealm getRealm(String name) {
    return REALMS.computeIfAbsent(name, n -> new SecurityRealm());
  }

  /** Lets the user or group named principal access the resource. */
  public SecurityRealm grant(String resource, String principal) {
    grants.computeIfAbsent(resource, r -> ConcurrentHashMap.newKeySet()).add(principal);
    return this;
  }

  /** True when the subject's user or one of its groups was granted the resource; no subject is refused. */
  public boolean isAccessAllowed(AuthenticatedSubject subject, String resource, ContextHandler handler) {
    Set<String> principals = grants.get(resource);
    if (principals == null || subject == null) {
      return false;
    }
    return principals.contains(subject.getName()) || subject.getGroups().stream().anyMatch(principals::contains);
  }
}
