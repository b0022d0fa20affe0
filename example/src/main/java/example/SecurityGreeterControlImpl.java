/*
 * The greeting is the name after "Hello, "; the implementation keeps no fields.
 */
package example;

import org.apache.beehive.controls.api.bean.ControlImplementation;

@ControlImplementation(isTransient = true)
public class SecurityGreeterControlImpl
   implements SecurityGreeterControl
{
   public String greet(String name)
   {
      return "Hello, " + name;
   }
}
