package com.bea.control.util;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import com.bea.control.annotations.MessageBuffer;

/**
 * Message buffering helpers.
 */
public class MessageBufferUtil
{
   private MessageBufferUtil()
   {
   }

   /**
    * True if the control interface, its super interfaces or their nested event sets have a method
    * with an enabled @MessageBuffer.
    */
   public static boolean isBufferingUsed(Class controlInterface)
   {
      // A fresh set per call, so earlier calls never hide a type.
      return isBufferingUsed(controlInterface, new HashSet<Class>());
   }

   private static boolean isBufferingUsed(Class type, Set<Class> seen)
   {
      // A type reached twice, such as a shared super interface, is searched once, and any loop
      // ends here.
      if (!seen.add(type))
         return false;
      // getMethods on an interface also lists inherited public methods.
      for (Method m : type.getMethods())
      {
         MessageBuffer mb = m.getAnnotation(MessageBuffer.class);
         // A disabled annotation counts as none, and the search goes on.
         if (mb != null && mb.enable())
            return true;
      }
      for (Class nested : type.getClasses())
         if (isBufferingUsed(nested, seen))
            return true;
      for (Class parent : type.getInterfaces())
         if (isBufferingUsed(parent, seen))
            return true;
      return false;
   }
}
