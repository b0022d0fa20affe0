package com.bea.tuxedo.control;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.beehive.controls.api.ControlException;
import org.apache.beehive.controls.api.bean.ControlImplementation;
import org.apache.beehive.controls.api.bean.Extensible;
import org.apache.beehive.controls.api.context.Context;
import org.apache.beehive.controls.api.context.ControlBeanContext;
import org.apache.beehive.controls.api.context.ResourceContext;
import org.apache.beehive.controls.api.events.EventHandler;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.BasicConfigurator;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlObject;

import weblogic.wtc.gwt.TuxedoConnection;
import weblogic.wtc.gwt.TuxedoConnectionFactory;
import weblogic.wtc.jatmi.ApplicationToMonitorInterface;
import weblogic.wtc.jatmi.EnqueueRequest;
import weblogic.wtc.jatmi.FML;
import weblogic.wtc.jatmi.FldTbl;
import weblogic.wtc.jatmi.Reply;
import weblogic.wtc.jatmi.TPException;
import weblogic.wtc.jatmi.TPReplyException;
import weblogic.wtc.jatmi.TypedBuffer;
import weblogic.wtc.jatmi.TypedCArray;
import weblogic.wtc.jatmi.TypedFML;
import weblogic.wtc.jatmi.TypedFML32;
import weblogic.wtc.jatmi.TypedString;
import weblogic.wtc.jatmi.TypedView;
import weblogic.wtc.jatmi.TypedView32;
import weblogic.wtc.jatmi.TypedXCType;
import weblogic.wtc.jatmi.TypedXCommon;
import weblogic.wtc.jatmi.TypedXML;
import weblogic.wtc.jatmi.TypedXOctet;
import weblogic.wtc.jatmi.tsession;

/**
 * This class implements the invocation of tuxedo by preparing typed buffers and
 * sending the invocation to tuxedo through an ApplicationToMonitorInterface
 * connection.
 */
@ControlImplementation(isTransient = true)
public class TuxedoControlImpl
  implements TuxedoControl, Extensible
{
    static final long serialVersionUID = 1L;

    @Context ControlBeanContext context;

    @Context ResourceContext  resourceContext;
    
    private static final Log _log = LogFactory.getLog(TuxedoControlImpl.class);

    /**
     * Tuxedo error codes are retrieved through this field.
     */
    private int   _tpurcode;
    private int   _tperrno;

    /**
     * This list will contain mapping problems detected by the Serializer and
     * Deserializer for the user to programatically examine.
     */
    private ArrayList _issueList;

    /**
     * Tuxedo service name
     */
    private transient String       _serviceName;

    /**
     * Type of tuxedo service: SERVICE, ONEWAY, CONVERSATIONAL, QUEUE
     */
    private transient ServiceType  _serviceType;

    /**
     * Buffer type: FML, STRING, CARRAY
     */
    private transient BufferType   _bufferType;

    /**
     * Mapping strictness
     */
    private transient MappingStrictness  _mappingStrictness;

    /**
     * Debug level
     */
    private transient DebugLevel         _logLevel;

    /**
     * Transaction mode
     */
    private transient TransactionMode    _trans;
    
    /**
     * Control Bean parameters naming convention
     */
    private transient AccessorName       _conventions;

    /**
     * Field table, used to send/recieve BufferType.FML buffers. It is set in
     * the method dispatcher.
     */
    private transient FldTbl[]     _fldTables;
    
    /**
     * This is the ApplicationToMontior connection object that is used 
     * to connect to and disconnect from the application server.
     *
     */    
    private transient ApplicationToMonitorInterface _connection; 

    /**
     * Configures log4j with a basic console setup.
     */
    static
    {
      // Runs once per class load and adds a console appender to the root log4j logger every time a
      // new class loader loads this class.
      BasicConfigurator.configure();	
    }

    public int gettpurcode()
    {
        return _tpurcode;
    }
    
    public int gettperrno()
    {
    	return _tperrno;
    }

    public ApplicationToMonitorInterface getConnection()
    {
    	return _connection;
    }
    
    /**
     * Returns a snapshot array, so later changes to the list do not affect it. Before any
     * invocation, an empty array is returned.
     */
    public MappingIssue[] getMappingIssues()
    {
    	if (_issueList != null)
    	{
    		MappingIssue[] issues = new MappingIssue[_issueList.size()];
    		_issueList.toArray(issues);
    		return issues;
    	}
    	return new MappingIssue[0];
    }

    /**
     * onCreate initializes the logging service.
     */
    @EventHandler(field = "context", eventSet = ControlBeanContext.LifeCycle.class,
      eventName = "onCreate")
    public void onCreate()
    {
    	Debug.setLogger(_log);
    }
    
    /**
     * Acquire a connection to tuxedo.  If the weblogic.wtc.wsnaddr system
     * property holds a workstation address (an IP address followed by a colon
     * and the port number assigned to the particular WSH), a workstation
     * session is opened.  Otherwise a connection is obtained from the
     * TuxedoConnection factory found in JNDI.
     */
    @EventHandler(field = "resourceContext", eventSet = ResourceContext.ResourceEvents.class,
        eventName = "onAcquire")
      public void onAcquire()
        {
          Debug.setLogger(_log);
          // First we try the workstation connection address property.
          String wsnaddr = System.getProperty("weblogic.wtc.wsnaddr");

          // A non-empty workstation address takes precedence over JNDI. If getTuxSession returns
          // null because the address has no colon or no host, _connection stays null and later
          // calls fail.
          if (!StringUtil.isEmpty(wsnaddr))
          {
            _connection = getTuxSession(wsnaddr);
          }
          else
          {
        	TuxedoConnectionFactory tcf;
            // Otherwise, we look up the connection factory in JNDI.
            try
            {
              javax.naming.Context ctx = new InitialContext();

              try
              {
                tcf = (TuxedoConnectionFactory) ctx.lookup("tuxedo.services.TuxedoConnection");
              }
              finally
              {
                ctx.close();
              }
            }
            catch(NamingException ne)
            {
              throw new ControlException(RuntimeResources.getString("get-factory-exc"), ne);
            }              
            try
            {
              _connection = tcf.getTuxedoConnection();
            }
            catch (TPException te)
            {
              // Only tperrno is recorded, because no tpurcode is set on a connection failure.
              _tperrno = te.gettperrno();
              throw new ControlException(RuntimeResources.getString("get-connection-exc"), te);
            }
          }

        } // onAcquire

      @EventHandler(field = "resourceContext", eventSet = ResourceContext.ResourceEvents.class,
        eventName = "onRelease")
      public void onRelease()
        {
          
          // Failures during tpterm are swallowed so that resource release always completes. The
          // connection reference is not cleared.
          if (_connection != null)
          {
            try
            {
            	_connection.tpterm();
            }
            catch (Throwable t)
            { 
              // Errors on termination are ignored.
            } // catch
          }// if	
        }// onRelease    


    /**
     * Catches all method invocations on the Control Bean, builds tuxedo request
     * messages, sends those request messages to tuxedo, and retrieves their
     * replies.
     */
    public Object invoke(Method method, Object[] args) throws Throwable
    {
        Object returnObj; // object that is returned to user

        // Get the parameter names.  In this implementation, the parameter names
        // are later used as keys in the view buffer to add the corresponding
        // parameter values.
        Class    returnType = method.getReturnType();
        String[] argumentNames = context.getParameterNames(method);
        

        // Get the Control annotation
        tuxedo methodTuxedo =
            context.getMethodPropertySet(method, tuxedo.class);

        // Methods without the tuxedo property set cannot be dispatched.
        if(methodTuxedo == null)
        {
          throw new ControlException(RuntimeResources.getString("invoke-failed-exc"));
        }
        
        // Get debug logging level.
        _logLevel  = methodTuxedo.logLevel();
        Debug.setLevel(_logLevel);	
        
        // get accessor name conventions
        _conventions = methodTuxedo.accessorNameConventions();

        if(_logLevel == DebugLevel.DEBUG)
        {
          Debug.debug("start-invoke");
          this.dumpInvoke(method);
        }


        // Get the service name.
        _serviceName = methodTuxedo.serviceName();

        // Get the _serviceType.
        _serviceType = methodTuxedo.serviceType();
        
        _bufferType  = methodTuxedo.bufferType();

        _trans = methodTuxedo.transaction();
        
        _mappingStrictness = methodTuxedo.mappingStrictness();

        // Create the MappingIssue list. This will be used by the Serializer 
        // and Deserializer to reflect problems with invoking the method on 
        // tuxedo.
        _issueList = new ArrayList();
        _tperrno = 0;

        // for FML and FML32 buffers

        // get field tables from annotation, receiving null
        // if no field table was specified in the annotation.
        _fldTables = getFieldTables(methodTuxedo);

        // for VIEW, VIEW32, X_C_TYPE, X_COMMON buffers

        // get the viewBuffers ArrayList containing names and references
        // to classes specified in the annotation for use in viewMap
        ArrayList viewBuffers = getViewBuffers(false,methodTuxedo);

        // Register our views with the connection's view map.
        if(viewBuffers != null && viewBuffers.size() > 0 && _connection instanceof TuxedoConnection)
        {
          Iterator iter = viewBuffers.iterator();

          while(iter.hasNext())
          {
            ClassTracker ct = (ClassTracker) iter.next();

            ((TuxedoConnection) _connection).updateViewMap(ct.className, ct.classClass, 0);
          }
        }  // if

        // This flag is used to indicate that the Tuxedo service is not a
        // transactional service.  It is passed with every service request.
        int invokeFlags = 0;

        // Check the TransactionMode, if it is set to
        // NOTSUPPORTED, set the TPNOTRAN flag.
        if(TuxedoControl.TransactionMode.NOTSUPPORTED == _trans)
        {
          // Sets the TPNOTRAN bit (8), so the service runs outside the caller's transaction. Every
          // call path in the switch below receives this flag.
          invokeFlags |= 8;
        }

        // Invoke the tuxedo service based on the kind of service it is.
        TypedBuffer sendBuff;
        Reply       reply;
        
        switch (_serviceType)
        {
        // ---------------
        // SERVICE Type
        // ---------------
        case SERVICE:
          // Log info
          if(_logLevel == DebugLevel.INFO || _logLevel == DebugLevel.DEBUG)
          {
            Debug.info("invoke-service-service", _serviceName);
          }

          // Prepare send buffer, then invoke.
          sendBuff = prepareSendBuffer(args, argumentNames, methodTuxedo);
          try
          {
            reply = _connection.tpcall(_serviceName, sendBuff, invokeFlags);
          }
          catch (TPReplyException e)
          {
            _tperrno = e.gettperrno();
            _tpurcode = e.gettpurcode();
            // On a service failure, the error reply is still converted to the return type and
            // attached to the exception. This lets callers examine the failure payload.
            Object tmpReply = processReply(returnType, e.getExceptionReply());
            throw new TuxedoControlException(RuntimeResources.getString("tpcall-failed-exc"), tmpReply, e);
          }
          catch (TPException e)
          {
            _tperrno = e.gettperrno();
            _tpurcode = e.gettpurcode();
            throw new ControlException(RuntimeResources.getString("tpcall-failed-exc"), e);
          }

          // Process the reply and return the result.
          returnObj = processReply(returnType, reply);
          break;
          
          // -------------
          // ONEWAY Type
          // -------------
        case ONEWAY:
          // Log info.
          if(_logLevel == DebugLevel.INFO || _logLevel == DebugLevel.DEBUG)
          {
            Debug.info("invoke-service-oneway", _serviceName);
          }

          // The tpacall interface must set the TPNOTRAN and TPNOREPLY flags.
          invokeFlags |= 0xc;

          // Prepare the send buffer, then invoke.
          sendBuff = prepareSendBuffer(args, argumentNames, methodTuxedo);
          try
          {
            _connection.tpacall(_serviceName, sendBuff, invokeFlags);
            returnObj = null; // can't have any reply
          }
          catch (TPException e)
          {
            _tperrno = e.gettperrno();
            _tpurcode = e.gettpurcode();
            throw new ControlException(RuntimeResources.getString("tpacall-failed-exc"), e);
          }
          break;

          // -------------------
          // CONVERSATAL Type
          // -------------------
        case CONVERSATIONAL:
          // Conversations are not supported.
          throw new ControlException(RuntimeResources.getString("no-conversations-exc"));

        // --------------------
        // Queue Service Type
        // --------------------
        case QUEUE:
          // Determine if this message should be enqueued or dequeued
          // based upon the number of parameters and the return value.
          // If this method is defined to have at least one parameter
          // then we enqueue. If there is a return value, we dequeue.
          // If it is void, we enqueue only.
          boolean doEnqueue      = (args != null && args.length > 0);
          // A method with both arguments and a return value enqueues first and then dequeues. A
          // no-argument method with a return value only dequeues. A no-argument void method does
          // neither and returns null.
          boolean doDequeue      = (!void.class.equals(returnType));

          // Send or enqueue must have the QSPACE attribute.
          String sendQSpace = methodTuxedo.sendQueueSpace();
          String replyQName = methodTuxedo.replyQueueName();
          // The QNAME is either sendQName (enqueue) or a dequeue
          // queue from the following sources:
          //  1. sendQName if only sendQspace is defined.
          //  2. replyQName or sendQName if sendQspace and
          //     receiveQSpace is not defined.
          //  3. receiveQName if receiveQSpace is defined.
          String sendQName = methodTuxedo.sendQueueName();
          

          // Enqueue???
          if(doEnqueue)
          {
            // Determine if contains all of the required
            // attributes to perform an enqueue.
            if(null == sendQSpace)
            {
              throw new ControlException(RuntimeResources.getString("send-qspace-required-exc"));
            }

            if(null == sendQName)
            {
              throw new ControlException(RuntimeResources.getString("send-qname-required-exc"));
            }

            // Get the optional queue parameters.
            String failureQName  = methodTuxedo.failureQueueName();

            // Log info.
            if(_logLevel == DebugLevel.DEBUG)
            {
              Debug.debug("invoke-enqueue", sendQSpace, sendQName);
            }

            // Create the enqueue request control.
            EnqueueRequest ctl =
              new EnqueueRequest(null,
                                 null,
                                 null,
                                 1,
                                 1,
                                 null,
                                 null,
                                 replyQName,
                                 failureQName,
                                 true,
                                 false,
                                 0);

            // Create the send buffer (enqueued data).
            sendBuff = prepareSendBuffer(args, argumentNames, methodTuxedo);

            // Enqueue the message to tuxedo.
            try
            {
              _connection.tpenqueue(sendQSpace, sendQName, ctl, sendBuff, invokeFlags);
            }
            catch(TPException e)
            {
              _tperrno = e.gettperrno();
              _tpurcode = e.gettpurcode();
              throw new ControlException(RuntimeResources.getString("tpenqueue-failed-exc"), e);
            }
          } // if

          // Dequeue?
          if(doDequeue)
          {
            // Preparing for the dequeue.
            // Get the optional queue parameters.
            String receiveQName  = methodTuxedo.receiveQueueName();
            String receiveQSpace = methodTuxedo.receiveQueueSpace();
            // If the receiveQSpace is not set (null or "", the annotation's default;
            // the same holds for the queue names), then it equals to the send QueueSpace.
            if(StringUtil.isEmpty(receiveQSpace))
            {
              if(null == sendQSpace)
              {

                throw new ControlException(RuntimeResources.getString("invalid-queue-attr-exc"));
              }
              if(StringUtil.isEmpty(receiveQName))
              {
                if(StringUtil.isEmpty(replyQName))
                {
                  if(null == sendQName)
                  {
                    throw new ControlException(RuntimeResources.getString("invalid-queue-attr-exc"));
                  }
                  else
                  {
                    receiveQSpace = sendQSpace;
                    receiveQName  = sendQName;
                  }
                }
                else
                {
                  receiveQSpace = sendQSpace;
                  receiveQName  = replyQName; 
                }
              } // if
              else
              {
                // With an explicit receive queue name but no receive space, a send queue name is
                // still required, even though only the send space is used here.
                if(null == sendQName)
                {
                  throw new ControlException(RuntimeResources.getString("invalid-queue-attr-exc"));
                }
                receiveQSpace = sendQSpace;
              } // else
            } // if
            else
            {
              // If the receiveQSpace is set, then the receiveQName must
              // be also set.
              if(null == receiveQName)
              {
                 throw new ControlException(RuntimeResources.getString("recv-qname-required-exc"));
              }
            } // else

            // Log info.
            if(_logLevel == DebugLevel.DEBUG)
            {
              Debug.debug("invoke-dequeue", receiveQSpace, receiveQName);
            }

            // Dequeue the message from Tuxedo.
            try
            {
              reply = _connection.tpdequeue(receiveQSpace,
                                       receiveQName,
                                       null,
                                       null,
                                       true,
                                       false,
                                       invokeFlags);
            }
            catch (TPException e)
            {
              _tperrno = e.gettperrno();
              _tpurcode = e.gettpurcode();
              throw new ControlException(RuntimeResources.getString("tpdequeue-failed-exc"), e);
            }

            // Process the dequeued data.
            returnObj = processReply(returnType, reply);
          } // if
          else
          {
            returnObj = null; // nothing is returned
          } // else
          break;

          default:
            throw new ControlException(RuntimeResources.getString("bad-service-type-exc"));
        } // switch
        return returnObj;
    } // invoke

    /**
     * This is the entry point for sending tuxedo service requests.
     * @param args The method call's arguments.
     * @param argumentNames The names of the method call's arguments.
     * @return weblogic.wtc.jatmi.TypedBuffer This function returns the
     *         constructed TypedBuffer, populated with the method call's
     *         arguments.
     */
    TypedBuffer prepareSendBuffer(final Object[]  args,
                                  final String[]  argumentNames,
                                  final tuxedo     methodTuxedo)
    {
      // used by buffertypes: VIEW, VIEW32, FML and FML32
      Serializer      serial = null;

      switch (_bufferType)
      {
      case VIEW:
      case VIEW32:
      case XCTYPE:
      case XCOMMON:
        if(_logLevel == DebugLevel.DEBUG)
        {
          Debug.debug("prepare-view", _bufferType.toString());
        }
        // If it is known in advance that view buffers are being
        // sent, the user may often use the convenience translation
        // by placing the view buffer in the method parameter with
        // the BufferType.VIEW specification.  Only one view buffer
        // may be sent with each tuxedo service.
        if(args != null && args.length == 1)
        {
          // If the view buffer can be identified, then just send
          // it off to tuxedo.
          switch (_bufferType)
          {
          case VIEW:
            if(args[0] instanceof TypedView)
            {
            return (TypedBuffer) args[0];
            }
            break;

          case VIEW32:
            if(args[0] instanceof TypedView32)
            {
            return (TypedBuffer) args[0];
	  }
            break;

          case XCTYPE:
            if(args[0] instanceof TypedXCType)
            {
	      return (TypedBuffer) args[0];
            }
            break;

          case XCOMMON:
            if(args[0] instanceof TypedXCommon)
            {
              return (TypedBuffer) args[0];
            }
            break;
	  }
        }

        // Otherwise, the view buffer's name must be identified in the
        // view list so we can add the method parameters that correspond
        // to fields of the view.

        // get the viewBuffers ArrayList containing names and references
        // to classes specified in the annotation for use in viewMap
        ArrayList viewBuffers = getViewBuffers(true,methodTuxedo);

        // Only the first class from sendViewClass is used. getViewBuffers already rejects more
        // than one.
        if(viewBuffers != null && viewBuffers.size() != 0)
        {
          // Get the view buffer instance from the ArrayList (list).
          Iterator iter = viewBuffers.iterator();
          TypedBuffer viewBuf = (TypedBuffer) iter.next();

          // If arguments have been specified, then use each parameter name
          // as the view field name when adding the view field data.
          if(null != args)
          {
            serial = new FieldSerializer(viewBuf, _mappingStrictness, _issueList, _conventions, _logLevel);

            // Serialize the method parameters to the view field names.
            this.serializeArguments(argumentNames, args, serial);
          }
          return viewBuf;
        } // if
        else
        {
          // A view buffer type was specified, but no view classes were
          // specified so we cannot proceed further.
          throw new ControlException(RuntimeResources.getString("need-send-view-exc")); 
        } // else
 
      case NONE:
        // A NONE buffer type is valid only for methods without parameters. The request is sent
        // with a null buffer.
        if(null != args && args.length >0)
        {
          throw new ControlException(RuntimeResources.getString("none-noargs-exc"));
        }
        // No buffer needs to be created.
        return null;

      case FML32:
        if(_logLevel == DebugLevel.DEBUG)
        {
          Debug.debug("prepare-fml32");
        }
        // A null args array means a no-parameter method, so an empty buffer is sent. A single
        // argument that is already the typed buffer is sent unchanged.
        if (args == null)
        {
          return new TypedFML32(); // empty buffer
        }
        else if (args.length == 1 && args[0] instanceof TypedFML32)
        {
          // If the args[0], is already a TypedFML32
          // buffer, then just send it off to tuxedo.
          return (TypedBuffer) args[0];
        }
        TypedFML32 retFML32 = new TypedFML32();
        // Parameter names become FML field names and are resolved through _fldTables. That array
        // is null when the annotation named no tables.
        serial = new FieldSerializer(retFML32, _mappingStrictness, _issueList, _fldTables, _conventions, _logLevel);

        // Serialize the method parameters to FML32 field names.
        this.serializeArguments(argumentNames, args, serial);
        return retFML32;

      case FML:
        if(_logLevel == DebugLevel.DEBUG)
        {
          Debug.debug("prepare-fml");
        }
        if (args == null)
        {
          return new TypedFML(); // empty buffer
        }
        else if (args.length == 1 && args[0] instanceof TypedFML)
        {
          // If the args[0], is already an FML buffer, then just
          // send it off to tuxedo.
          return (TypedBuffer) args[0];
        }
        TypedFML retFML = new TypedFML();
        serial = new FieldSerializer(retFML, _mappingStrictness, _issueList, _fldTables, _conventions, _logLevel);

        // Serialize the method parameters to FML field names.
        this.serializeArguments(argumentNames, args, serial);
        return retFML;

      case STRING:
        if(_logLevel == DebugLevel.DEBUG)
        {
          Debug.debug("prepare-string");
        }
        if (args == null || args.length == 0)
        {
          return new TypedString(); // empty buffer
        }
        else if (args.length > 1)
        {
          throw new ControlException(RuntimeResources.getString("string-onearg-exc"));
        }
        else if (args[0] instanceof TypedString)
        {
          // if args[0] is already a TypedString buffer, then just send it
          return (TypedBuffer) args[0];
        }
        // Otherwise, convert the arg[0] parameter to a string.
        return new TypedString(args[0].toString());

      case CARRAY:

        if(_logLevel == DebugLevel.DEBUG)
        {
          Debug.debug("prepare-carray");
        }

        if (args == null || args.length == 0)
        {
          return new TypedCArray(); // empty buffer
        }

        if (args.length > 1)
        {
          throw new ControlException(RuntimeResources.getString("carray-onearg-exc"));
        }
        else if (args[0] instanceof TypedCArray)
        {
          // If the args[0], is already a TypedBuffer buffer, then just send it off.
          return (TypedBuffer) args[0];
        }

        byte[] data = this.convertToByteArray(args[0]);

        TypedCArray retCArray = new TypedCArray();
        // The send size is the full array length, so every byte of the argument is transmitted.
        retCArray.setSendSize(data.length);
        retCArray.carray = data;
        return retCArray;

      case XOCTET:
        if(_logLevel == DebugLevel.DEBUG)
        {
          Debug.debug("prepare-xoctet");
        }  
        if (args == null || args.length == 0)
        {
          return new TypedXOctet(); // empty buffer
        }

        if (args.length > 1)
        {
          throw new ControlException(RuntimeResources.getString("xoctet-onearg-exc"));
        }
        else if (args[0] instanceof TypedXOctet)
        {
          // If the args[0], is already a TypedBuffer buffer, then just send it off.
          return (TypedBuffer) args[0];
        }

        byte[] data2 = this.convertToByteArray(args[0]);

        TypedXOctet retXOctet = new TypedXOctet();
        retXOctet.setSendSize(data2.length);
        retXOctet.carray = data2;
        return retXOctet;

      case XML:
        if(_logLevel == DebugLevel.DEBUG)
        {
          Debug.debug("prepare-xml");
        }
        // XML requires exactly one argument. An XmlObject is sent as its text, a TypedXML is sent
        // unchanged, and anything else is sent through toString(). Encoding uses the platform
        // default charset.
        if (null == args || args.length > 1)
        {
          throw new ControlException(RuntimeResources.getString("xml-onearg-exc"));
        }
        else
        {
          byte[] data3;
          if(args[0] instanceof XmlObject)
          {
            XmlObject xml = (XmlObject) args[0];

            data3 = xml.xmlText().getBytes();
          }
          else if (args[0] instanceof TypedXML)
          {
            return (TypedBuffer) args[0];
          }
          else
          {
            data3 = args[0].toString().getBytes();
          }
          TypedXML retXML = new TypedXML(data3.length);

          retXML.xmlarray = data3;
          return retXML;
        }

      default:
        throw new ControlException(RuntimeResources.getString("bad-buffer-type-exc", _bufferType.toString()));
      } // switch
    } // prepareSendBuffer()

    /**
     * This method iterates over method arguments and serialize values into
     * send tuxedo buffer.
     * @param paramNames Array of the actual parameters names passed to the control.
     * @param args Array of the actual parameter values.
     * @param serial Serialize target.
     */
    private void serializeArguments(final String[] paramNames,
                                    final Object[] args,
                                    Serializer serial)
    {
      if(args != null)
      {
        for (int i = 0; i < args.length; i++)
        {
          // If the parameter value is null, then do not put it the
          // parameter into the buffer.
          if(args[i] != null)
          {
            if(_logLevel == DebugLevel.DEBUG)
            {
              // paramNames must be parallel to args. A shorter name array throws
              // ArrayIndexOutOfBoundsException.
              Debug.debug("prepare-serialize", paramNames[i]);
            }

            // Put the parameter into the buffer using the parameter name
            // for view buffers and FML buffers.
            serial.serialize(args[i], paramNames[i]);
          } // if
        } // for
      } // if
    } // serializeArguments()

    /**
     * Convert a data object into a byte array.
     * A byte[] is returned as is, a Byte[] is unboxed element by element,
     * and any other object is converted through its string form.
     */
    private byte[] convertToByteArray(Object obj)
    {
      byte [] data;

        // the object can be a byte[] or Byte[] array
        if (obj instanceof byte[])
        {
          data = (byte[]) obj;
        }
        else if (obj instanceof Byte[])
        {
          Byte byteData[] = (Byte []) obj;
          data = new byte[byteData.length];
          for(int i = 0; i < byteData.length; i++)
          {
            // A null element in a Byte[] throws NullPointerException.
            data[i] = byteData[i].byteValue();
          } // for
        } // else
        else
        {
          // Non-byte arguments are encoded with the platform default charset.
          data = obj.toString().getBytes();
        }
      return data;
    } // convertToByteArray()

    /**
     * This is the entry point for the processing the replies from
     * tuxedo service requests.
     * @param returnType The retun type of the control bean method.
     * @param reply The reply from Tuxedo.
     * @return Object This function returns the constructed returned object,
     *         populated with the method call's return fields (if any).
     */
    private Object processReply(final Class returnType,
                                final Reply reply)
    {
      Object retObj;

      if(_logLevel == DebugLevel.DEBUG)
      {
        Debug.debug("reply-get");
        Debug.debug("reply-tostring", reply.toString());
      }

      // The user return code is kept even when the reply has no buffer, so gettpurcode reflects
      // the last reply received.
      _tpurcode = reply.gettpurcode();
      TypedBuffer replyBuff = reply.getReplyBuffer();

      if(replyBuff != null)
      {
        if(_logLevel == DebugLevel.DEBUG)
        {
          Debug.debug("reply-buff", replyBuff.toString());
        }

        // If the control bean method's return type is void, then do not
        // process anything, just return null;
        if(void.class.equals(returnType))
        {
          retObj = null;
        }
        else
        {
          if(_logLevel == DebugLevel.DEBUG)
          {
            Debug.debug("reply-buff-class", replyBuff.getClass().getName());
            Debug.debug("reply-buff-hint", Integer.toString(replyBuff.getHintIndex()));
            Debug.debug("reply-buff-subtype", replyBuff.getSubtype());
            Debug.debug("reply-buff-type", replyBuff.getType());
          }

          // If the returnType is a TypedBuffer, then just return
          // the replyBuff without further processing/checking.
          if(returnType.isInstance(replyBuff))
          {
            if(_logLevel == DebugLevel.DEBUG)
            {
              Debug.debug("reply-direct");
            }
            return replyBuff;
          }


          // Otherwise further processing and type checking has
          // to be performed.

          // Figure out the BufferType
          BufferType buffType =
            bufferTypeToBufferType(replyBuff.getType());

          // Deserializer for the view, FML and STRING buffer types
          Deserializer   deserial = null;

          switch(buffType)
          {
          case VIEW:
          case VIEW32:
          case XCTYPE:
          case XCOMMON:
            if(_logLevel == DebugLevel.DEBUG)
            {
              Debug.debug("reply-view", replyBuff.getType());
            }
            deserial = new FieldDeserializer(replyBuff, _mappingStrictness, _issueList, _conventions, _logLevel);
            break;

          case FML32:
          case FML:
            if(_logLevel == DebugLevel.DEBUG)
            {
              Debug.debug("reply-fml", replyBuff.getType());
            }
            // Both FML and FML32 buffers are cast to FML, so FieldDeserializer is given the field
            // tables resolved in invoke.
            deserial = new FieldDeserializer((FML) replyBuff, _mappingStrictness, _issueList, _fldTables, _conventions, _logLevel);
            break;

          case STRING:
            if(_logLevel == DebugLevel.DEBUG)
            {
              Debug.debug("reply-string");
            }
            deserial =
              new StringDeserializer((TypedString) replyBuff, _mappingStrictness, _issueList, _logLevel);
            break;

            // CARRAY and XOCTET! BufferType
          case CARRAY:
          case XOCTET:
            // CARRAY and XOCTET replies can only be returned as byte[] or Byte[]. Any other array
            // or non-array type is rejected with the same error.
            if (returnType.isArray())
            {
              byte[] data;

              // switch here was case CARRAY and returnType is a byte[]
              if (buffType == BufferType.CARRAY)
              {
                data = ((TypedCArray) replyBuff).carray;
              }
              else // XOCTET! BufferType
              {
                data = ((TypedXOctet) replyBuff).carray;
              }

              // A data array must be of return type byte[] if the buffer
              // type received is BufferType.CARRAY or BufferType.XOCTET.
              if(returnType.getComponentType().equals(Primitives.byteClass))
              {
                return data;
              }

              // It is not byte[], maybe it is Byte[]?
              if(returnType.getComponentType().equals(Primitives.ByteClass))
              {
                Byte retByteArray[] = new Byte[data.length];

                for(int i = 0; i < data.length; i++)
                {
                  // Boxes each byte so a Byte[] return type can be satisfied. An empty buffer
                  // gives an empty array.
                  retByteArray[i] = new Byte(data[i]);
                }
                return retByteArray;
              }

              // It isn't, so throw an exception.
              throw new ControlException(RuntimeResources.getString("carray-returns-exc", replyBuff.getType()));
            } // if
            // not an array, so throw an exception
            throw new ControlException(RuntimeResources.getString("carray-returns-exc", replyBuff.getType()));

          case XML:
            TypedXML xmlBuff = (TypedXML) replyBuff;

            /**
             * This code checks to see if the class type of the
             * return buffer implements the XmlObject interface
             */
            boolean isXmlObject = Primitives.XmlObjectClass.isAssignableFrom(returnType);

            if(isXmlObject)
            {
              XmlObject ret;

              try
              {
                // The reply bytes are decoded with the platform default charset. They must match
                // the encoding the service used.
                ret = XmlObject.Factory.parse(new String(xmlBuff.xmlarray));
              }
              catch (Throwable t)
              {
                throw new ControlException(RuntimeResources.getString("xml-parse-error-exc"), t);
              }

              SchemaType schema = getSchemaType(returnType);

              if (null != schema)
              {
                // Retypes the parsed document to the schema of the declared return type, so the
                // caller can cast to that generated type.
                ret.changeType(schema);
              }

              return ret;
            }
            else // isXmlObject
            {
              // A return type of String or Object receives the raw XML text, decoded with the
              // platform default charset.
              if(returnType.isAssignableFrom(String.class))
              {
                return new String(xmlBuff.xmlarray);
              }
              else
              {
                throw new ControlException(RuntimeResources.getString("xml-return-exc"));
              }
            } // else	

          case UNKNOWN:
            throw new ControlException(RuntimeResources.getString("bad-reply-buffer-type-exc", replyBuff.getType()));
          }

          // If it was a recognized type, then try to convert it to the control
          // bean method's return value.
          if(_logLevel == DebugLevel.DEBUG)
          {
            Debug.debug("reply-type", returnType.getName());
          }

          Object obj = null;
          // deserial is set only by the VIEW, FML and STRING cases. Every other case returns or
          // throws. If buffType is NONE, deserial is still null here and this call throws
          // NullPointerException.
          obj = deserial.deserialize(returnType, "");

          // Send all non-null return values to the log.
          if((_logLevel == DebugLevel.INFO || _logLevel == DebugLevel.DEBUG) && obj != null)
          {
            Debug.info("reply-return", obj.getClass().getName(), obj.toString());
          }
          retObj = obj;
        } // else
      }
      else
      {
        // If the control bean method has defined a return value buffer
        // then it is an error because tuxedo didn't have it to return
        // to us as our reply.
        if(_logLevel == DebugLevel.WARN || _logLevel == DebugLevel.INFO || _logLevel == DebugLevel.DEBUG)
        {
          Debug.warn("reply-buff-null");
        }
        retObj = null;
      } // else
      return  retObj;
    } // processReply()


    /**
     * Pairs a view's simple name with its loaded class for registration in the connection's view
     * map.
     */
    static class ClassTracker
    {
      private String className;
      private Class  classClass;

      ClassTracker(String n, Class c)
      {
        className  = n;
        classClass = c;
      }
    } // ClassTracker

    /**
     *  Get one or more field tables or view buffers from the Tuxedo Control
     *  annotation.  The class loader is contstructed from the 
     * <code>Thread.currentThread().getContextClassLoader()</code> instance.
     * @param inClassNames One or more class names for field tables separated 
     *        by a space.  There is a switch for view buffers which will store
     *        for each view class a term from the class name.  This term will
     *        be used as a key in the viewMap.
     * @param trackNames Switch signaling whether to create string for the
     *        viewMap or a class instance (for field tables).
     */
    private ArrayList getClassList(final String  inClassNames,
      final boolean trackNames)
    {
      String pkg = context.getControlInterface().getPackage().getName();
      Class newClass = null;
      Object newObj = null;

      if(_logLevel == DebugLevel.DEBUG)
      {
        Debug.debug("class-list-pkg", pkg);
      }

      StringTokenizer classNames = new StringTokenizer(inClassNames, " "); 
      ArrayList list = new ArrayList();
      int i = 0;

      while (classNames.hasMoreTokens())
      {
        String name = "";

        try
        {
          name = classNames.nextToken();

          if(_logLevel == DebugLevel.DEBUG)
          {
            Debug.debug("class-list-class", name);
          }

          // load the class, prefixing unqualified names with the
          // control interface's package
          if (name.indexOf('.') < 0)
          {
            newClass = Thread.currentThread().getContextClassLoader().loadClass(pkg + "." + name);
          }
          else
          {
            newClass = Thread.currentThread().getContextClassLoader().loadClass(name);
          }
        } // try

        catch(Exception e)
        {
          throw new ControlException(RuntimeResources.getString("find-class-exc", name), e);
        } // catch

        if(trackNames)
        {
          // Class names may come with a package name so we want to strip off
          // everything but the last name in the hierarchy since that is
          // what our viewMap requires for the primary key.
          int index = name.lastIndexOf('.');

          if(index >= 0)
          {
            name = name.substring(index + 1);
	  }
          ClassTracker ct = new ClassTracker(name, newClass);

          list.add(ct);
        }
        else // !trackNames
        {
          // Create an instance of the class name.
          try
          {
            // Field table classes need a public no-argument constructor. They are instantiated
            // once per lookup.
            newObj = newClass.newInstance();
            list.add(newObj);
          }
          catch(Exception e)
          {
            throw new ControlException(RuntimeResources.getString("create-instance-exc", name), e);
          }
        }
        i++;
      }
       
      return list;
    } // getClassList()
    
    /**
     *  Get one or more field tables from the Tuxedo Control annotation.
     * @param methodTuxedo The annoation for this control method.
     */
    private FldTbl[] getFieldTables(final tuxedo methodTuxedo)
    {
      String fldClsNames = methodTuxedo.fieldTables();
      
      // Just return if the field list is null.
      if (fldClsNames == null) return null;

      ArrayList list = getClassList(fldClsNames, false);
      
      // An annotation string of only spaces gives an empty list and is treated as no field tables.
      if (list.size() > 0)
      {
        FldTbl[] fldTbls = new FldTbl[list.size()];
        list.toArray(fldTbls);
        return fldTbls;
      }
      else
        return null;
    }

    /**
     * Get one or more view names and classes from the Tuxedo Control annotation.
     * @param sendView if true then we are looking for a send_view else we
     *        are looking for view buffers specified in the bean.
     * @param methodTuxedo The annoation for this control method.
     */
    private ArrayList getViewBuffers(boolean sendView, tuxedo methodTuxedo)
    {
      String viewClsNames;
      boolean trackNames = false;

      if (sendView)
      {
        viewClsNames = methodTuxedo.sendViewClass();
      }
      else
      {
        viewClsNames = methodTuxedo.viewClasses();
        trackNames = true;
      }
      
      // Just return if the view list is null.
      if (viewClsNames == null) return null;


      ArrayList list = getClassList(viewClsNames, trackNames);
      if (sendView)
      {
        // At most one send view class is allowed, because only one view buffer can be sent per
        // request.
        if (list.size() > 1)
        {
          throw new ControlException(RuntimeResources.getString("only-one-send-view-exc"));
        } // if
      } // if (sendView...)

      return list;
    }

    /**
     * Get the schema type of the passed in class
     * @param returnType the class to check the schema type
     */
    private SchemaType getSchemaType(Class returnType)
    {
      SchemaType schemaType = null;

      // Only classes assignable to com.bea.xml.XmlObject are inspected. For any other class, null
      // is returned and the parsed object keeps its default type.
      if (com.bea.xml.XmlObject.class.isAssignableFrom(returnType))
      {    
        // The SchemaType is read through reflection from the class's
        // static "type" field.
        try
        {
          Field f = returnType.getField("type");
          // Only a static field of SchemaType is accepted. Any other field named "type" is ignored
          // and null is returned.
          if ((SchemaType.class.isAssignableFrom(f.getType())) &&
              (Modifier.isStatic(f.getModifiers())))
            schemaType = (SchemaType)f.get(null);
        } 
        catch (NoSuchFieldException x)
        {
          // There wasn't a type field.
        }
        catch (IllegalAccessException x)
        {
          // The type field is not accessible.
        }      
      }

      return schemaType;
    }

    /**
     * This method dumps diagnostic debug information for the method being 
     * invoked.
     * @param method Method object for which debug is enabled.
     */
    private void dumpInvoke(Method method)
    {
      // Dump the control bean method name, return type, class type
      // arguments(field names) to the logger.
      Debug.debug("dump-method-name", method.getName());
      Debug.debug("dump-return-type", method.getReturnType().getName());
      Debug.debug("dump-jcx-class", method.getDeclaringClass().getName());

      // paramNames and paramTypes are assumed to have the same length, one name per declared
      // parameter.
      String  paramNames [] = context.getParameterNames(method);
      Class   paramTypes [] = method.getParameterTypes();

      Debug.debug("dump-header");
      for (int i = 0; i < paramNames.length; i++)
      {
        Debug.debug("dump-arg", paramNames[i], paramTypes[i].getName());
      }
    }
    
    /*-------------------------------------------------------------------------
     * This method opens a workstation session from the wsAddr string, that
     * is assumed to be in the form host:port, optionally prefixed with
     * "//" or "\\".
     *
     * @param wsAddr The string containing the workstation address
     *
     * @return The initialized tsession, or null if the address has no
     *         colon or no host part.
     */
    public tsession getTuxSession(final String wsAddr)
     {
       tsession        ts;

       int colon_index = -1;
       ArrayList stringArray = new ArrayList();

       /*
        * the address must contain a colon before the port.
        */
       if ((colon_index = wsAddr.indexOf(':')) == -1)
       {
         return null;
       }
       String ipAddress;       
       /*
        * Create the string representing the workstation address, and
        * the string representing the workstation port.
        */
       if (wsAddr.substring(0, 2).equals("//") || wsAddr.substring(0, 2).equals("\\\\"))
       {
         ipAddress = wsAddr.substring(2, colon_index);
       }
       else
       {
         ipAddress = wsAddr.substring(0, colon_index);
       }

       if ((ipAddress != null) && ! ipAddress.equals(""))
       {
           byte[]  add_buf = ipAddress.getBytes();

           String portString = wsAddr.substring(colon_index+1);
           // A port that is not decimal throws NumberFormatException here. This happens outside
           // the try, so it is not wrapped in a ControlException.
           int port = Integer.parseInt(portString, 10);

           try
           {
             InetAddress WSAddress = InetAddress.getByName(ipAddress);
             ts = new tsession(WSAddress, port);

             /*
              * connect to the workstation handler.  Note that we
              * do not pass any ACL information here.
              */	        
             ts.tpinit(null);

             return ts;
           }
           catch (Throwable t)
           {
             throw new ControlException(RuntimeResources.getString("workstation-connection-exc"), t);
           }
         }
        return null;
    }

    /**
     * Convert a String buffer type to the appropriate BufferType.  The
     * return value is BufferType.UNKNOWN if the BufferType is not in the enum.
     * @param buffType the name of the BufferType to convert.
     * @return the BufferType that was found or BufferType.Unknown if it
     *         could not be found.
     */
    private static BufferType bufferTypeToBufferType(String buffType)
    {
      String BUFF_NAME_NONE = "none";
      String BUFF_NAME_STRING = "string";
      String BUFF_NAME_FML = "fml";
      String BUFF_NAME_FML32 = "fml32";
      String BUFF_NAME_CARRAY = "carray";
      String BUFF_NAME_XML = "xml";
      String BUFF_NAME_VIEW = "view";
      String BUFF_NAME_VIEW32 = "view32";
      String BUFF_NAME_XCOMMON = "x_common";
      String BUFF_NAME_XCTYPE = "x_c_type";
      String BUFF_NAME_XOCTET = "x_octet";

      // An empty type string throws StringIndexOutOfBoundsException. Dispatching on the first
      // letter limits the equalsIgnoreCase checks to the names that share that initial.
      char c = buffType.charAt(0);

      c = Character.toLowerCase(c);

      switch (c)
      {
      case 'n':
        if (buffType.equalsIgnoreCase(BUFF_NAME_NONE)) return BufferType.NONE;
        break;
      case 's':
        if (buffType.equalsIgnoreCase(BUFF_NAME_STRING)) return BufferType.STRING;
        break;
      case 'f':
        // fml32 is tested before fml. The exact-match comparison would work in either order, but
        // the longer name coming first keeps the two unambiguous when read. The same holds for
        // view32 and view.
        if (buffType.equalsIgnoreCase(BUFF_NAME_FML32)) return BufferType.FML32;
        if (buffType.equalsIgnoreCase(BUFF_NAME_FML)) return BufferType.FML;
        break;
      case 'c':
        if (buffType.equalsIgnoreCase(BUFF_NAME_CARRAY)) return BufferType.CARRAY;
        break;
      case 'x':
        if (buffType.equalsIgnoreCase(BUFF_NAME_XML)) return BufferType.XML;
        if (buffType.equalsIgnoreCase(BUFF_NAME_XOCTET)) return BufferType.XOCTET;
        if (buffType.equalsIgnoreCase(BUFF_NAME_XCOMMON)) return BufferType.XCOMMON;
        if (buffType.equalsIgnoreCase(BUFF_NAME_XCTYPE)) return BufferType.XCTYPE;
        break;
      case 'v':
        if (buffType.equalsIgnoreCase(BUFF_NAME_VIEW32)) return BufferType.VIEW32;
        if (buffType.equalsIgnoreCase(BUFF_NAME_VIEW)) return BufferType.VIEW;
        break;
      } // switch
      return BufferType.UNKNOWN;
    } // bufferTypeToBufferType()
}
