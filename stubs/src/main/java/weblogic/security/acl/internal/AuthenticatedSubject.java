// Stand-in for the server's authenticated caller identity: a user name and its groups.
package weblogic.security.acl.internal;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class AuthenticatedSubject implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String name;
  private final List<String> groups;

  public AuthenticatedSubject(String name, String... groups) {
    this.name = name;
    this.groups = Arrays.asList(groups.clone());
  }

  public String getName() {
    return name;
  }

  public List<String> getGroups() {
    return groups;
  }

  public String toString() {
    return name;
  }
}
