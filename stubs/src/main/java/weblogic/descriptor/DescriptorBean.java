// Stand-in for the server's descriptor-bean root: a bean that knows the document it belongs to.
package weblogic.descriptor;

public interface DescriptorBean {
  Descriptor getDescriptor();
}
