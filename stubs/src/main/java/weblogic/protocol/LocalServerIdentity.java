// Stand-in for the server's identity of the local server: its name, from system property weblogic.Name.
package weblogic.protocol;

public class LocalServerIdentity {

  private static final LocalServerIdentity IDENTITY =
          new LocalServerIdentity(System.getProperty("weblogic.Name", "myserver"));

  private final String serverName;

  private LocalServerIdentity(String serverName) {
    this.serverName = serverName;
  }

  /** The same identity for the whole JVM. */
  public static LocalServerIdentity getIdentity() {
    return IDENTITY;
  }

  public String getServerName() {
    return serverName;
  }
}
