/*
 * Checks that introspecting TuxedoControlBean goes through its explicit bean info and not default
 * introspection. It expects the display name, 22 properties that each have a getter and a short
 * description, exactly four of them without a setter, the queue property's odd accessor names,
 * four zero-argument methods and no event sets.
 */
package com.bea.tuxedo.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class TuxedoControlBeanBeanInfoTest
{
    @Test
    public void introspectorUsesTheBeanInfo() throws Exception
    {
        BeanInfo bi = Introspector.getBeanInfo(TuxedoControlBean.class);
        assertEquals("TuxedoControlBean", bi.getBeanDescriptor().getDisplayName());
        assertEquals(22, bi.getPropertyDescriptors().length);
        int readOnly = 0;
        for (PropertyDescriptor pd : bi.getPropertyDescriptors())
        {
            assertNotNull(pd.getName(), pd.getReadMethod());
            readOnly += pd.getWriteMethod() == null ? 1 : 0;
            assertNotNull(pd.getShortDescription());
        }
        assertEquals(4, readOnly);
        PropertyDescriptor queue = property(bi, "sendQueueName");
        // The property is named sendQueueName while its accessors are gettuxedoSendQueueName and
        // settuxedoSendQueueName; default introspection would not pair these, so this shows the
        // explicit descriptors are in use.
        assertEquals("gettuxedoSendQueueName", queue.getReadMethod().getName());
        assertEquals("settuxedoSendQueueName", queue.getWriteMethod().getName());
        assertEquals("Send Queue Name for queueing mode", queue.getShortDescription());
        assertNull(property(bi, "tperrno").getWriteMethod());
        Set<String> methods = new TreeSet<String>();
        for (MethodDescriptor md : bi.getMethodDescriptors())
            methods.add(md.getName() + md.getParameterDescriptors().length);
        assertEquals("[getConnection0, getMappingIssues0, gettperrno0, gettpurcode0]", methods.toString());
        assertEquals(0, bi.getEventSetDescriptors().length);
    }

    /**
     * Linear search by property name that returns null when none matches, so a missing property
     * makes the caller's chained call throw NullPointerException.
     */
    private static PropertyDescriptor property(BeanInfo bi, String name)
    {
        for (PropertyDescriptor pd : bi.getPropertyDescriptors())
            if (pd.getName().equals(name))
                return pd;
        return null;
    }
}
