/*
 * Implements TxnExampleControl by sending all three operations to seen. seen reads the thread's
 * current transaction from WebLogic's TransactionHelper during the call and passes it, with the
 * caller's transaction, to TransactionExample.describe.
 */
package example;

import java.io.Serializable;

import javax.transaction.Transaction;

import org.apache.beehive.controls.api.bean.ControlImplementation;

import weblogic.transaction.TransactionHelper;

/**
 * Every operation reports the transaction of the thread as the interceptor left it.
 */
@ControlImplementation(isTransient = true)
public class TxnExampleControlImpl
   implements TxnExampleControl, Serializable
{
   private static final long serialVersionUID = 1L;

   /**
    * The bodies are identical, so any difference between the results comes from the thread's
    * transaction state at call time.
    */
   public String required(Transaction callers) { return seen(callers); }

   public String requiresNew(Transaction callers) { return seen(callers); }

   public String mandatory(Transaction callers) { return seen(callers); }

   private static String seen(Transaction callers)
   {
      return TransactionExample.describe(TransactionHelper.getTransactionHelper().getTransaction(), callers);
   }
}
