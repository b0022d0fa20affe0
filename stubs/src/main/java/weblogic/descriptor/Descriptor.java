// Stand-in for the server's parsed deployment descriptor: one XML document whose beans read and edit its elements.
package weblogic.descriptor;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A descriptor bean is a proxy over one DOM element: getX/setX read and write the text of child
 * element x, getXs returns all children x, createX appends a new child x (camel case becomes
 * hyphenated, so getResRefName touches res-ref-name and setJNDIName touches jndi-name).
 */
public final class Descriptor {

  private final Document document;

  private Descriptor(Document document) {
    this.document = document;
  }

  public Document getDocument() {
    return document;
  }

  /** Parses the file into its root bean; an absent file gives an empty root element. */
  public static <T> T load(File file, String rootName, Class<T> type) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    DocumentBuilder builder = factory.newDocumentBuilder();
    builder.setErrorHandler(new DefaultHandler());
    Document doc;
    if (file.exists()) {
      doc = builder.parse(file);
      stripWhitespace(doc.getDocumentElement());
    } else {
      doc = builder.newDocument();
      doc.appendChild(doc.createElementNS(null, rootName));
    }
    return new Descriptor(doc).bean(doc.getDocumentElement(), type);
  }

  /** Whitespace between elements is dropped so that the writer can indent old and new elements alike. */
  private static void stripWhitespace(Node node) {
    for (Node child = node.getFirstChild(), next; child != null; child = next) {
      next = child.getNextSibling();
      if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty()) {
        node.removeChild(child);
      } else {
        stripWhitespace(child);
      }
    }
  }

  private <T> T bean(Element element, Class<T> type) {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (proxy, method, args) -> invoke(element, proxy, method, args)));
  }

  private Object invoke(Element element, Object proxy, Method method, Object[] args) {
    String name = method.getName();
    switch (name) {
      case "getDescriptor": return this;
      case "equals": return proxy == args[0];
      case "hashCode": return element.hashCode();
      case "toString": return element.getTagName();
    }
    boolean create = name.startsWith("create");
    String tag = name.substring(create ? 6 : 3)
            .replaceAll("([a-z0-9])([A-Z])", "$1-$2").replaceAll("([A-Z])([A-Z][a-z])", "$1-$2").toLowerCase();
    Class<?> type = method.getReturnType();
    if (create) {
      return bean(insert(element, tag), type);
    }
    if (type.isArray()) {
      List<Element> children = children(element, tag.substring(0, tag.length() - 1));
      Object beans = Array.newInstance(type.getComponentType(), children.size());
      for (int i = 0; i < children.size(); i++) {
        Array.set(beans, i, bean(children.get(i), type.getComponentType()));
      }
      return beans;
    }
    List<Element> found = children(element, tag);
    if (name.startsWith("get")) {
      return found.isEmpty() ? null : found.get(0).getTextContent().trim();
    }
    (found.isEmpty() ? insert(element, tag) : found.get(0)).setTextContent((String) args[0]);
    return null;
  }

  private static List<Element> children(Element parent, String tag) {
    List<Element> list = new ArrayList<>();
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element && tag.equals(child.getLocalName())) {
        list.add((Element) child);
      }
    }
    return list;
  }

  /** Adds an empty child in the parent's namespace after its last namesake, or at the end. */
  private static Element insert(Element parent, String tag) {
    String prefix = parent.getPrefix();
    Element child = parent.getOwnerDocument().createElementNS(parent.getNamespaceURI(),
            prefix == null ? tag : prefix + ":" + tag);
    List<Element> same = children(parent, tag);
    parent.insertBefore(child, same.isEmpty() ? null : same.get(same.size() - 1).getNextSibling());
    return child;
  }
}
