// Stand-in for the server's topic session extension.
package weblogic.jms.extensions;

import javax.jms.TopicSession;

public interface WLTopicSession extends TopicSession, WLSession {
}
