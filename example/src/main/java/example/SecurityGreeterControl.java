package example;

import org.apache.beehive.controls.api.bean.ControlInterface;

/**
 * The security example's control: its one operation is authorized by the servlet-container
 * security interceptor (see SecurityGreeterControlBean).
 */
@ControlInterface
public interface SecurityGreeterControl
{
   /**
    * Granted to alice in SecurityExample under exampleApp/example.SecurityGreeterControl/greet.
    */
   String greet(String name);
}
