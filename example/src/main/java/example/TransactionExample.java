package example;

import java.util.function.Function;

import javax.transaction.Transaction;
import javax.transaction.UserTransaction;

import org.apache.beehive.controls.api.ControlException;
import org.apache.beehive.controls.api.context.ControlContainerContext;

import weblogic.transaction.TransactionHelper;

/**
 * Calls TxnExampleControl under three transaction attributes, with no transaction or inside one the
 * caller began, and prints the transaction seen inside the implementation and after the call.
 */
public class TransactionExample
{
   /**
    * Indexed by the javax.transaction.Status constants 0 to 9; for example, getStatus() 0 is
    * ACTIVE and 6 is NO_TRANSACTION.
    */
   private static final String[] STATUS = { "ACTIVE", "MARKED_ROLLBACK", "PREPARED", "COMMITTED",
      "ROLLEDBACK", "UNKNOWN", "NO_TRANSACTION", "PREPARING", "COMMITTING", "ROLLING_BACK" };

   public static void run() throws Exception
   {
      ControlContainerContext container = new ControlContainerContext();
      container.beginContext();
      try
      {
         TxnExampleControlBean bean = new TxnExampleControlBean(container, "txn", null);
         // Each attribute is tried in one case: required and mandatory with no transaction,
         // requiresNew inside the caller's.
         call("required", false, bean::required);
         call("requiresNew", true, bean::requiresNew);
         call("mandatory", false, bean::mandatory);
      }
      finally
      {
         container.endContext();
      }
   }

   /** Calls op with no transaction, or inside one the caller begins (and rolls back after). */
   private static void call(String name, boolean begin, Function<Transaction, String> op) throws Exception
   {
      UserTransaction ut = TransactionHelper.getTransactionHelper().getUserTransaction();
      if (begin)
         ut.begin();
      // Read after begin, so it is null when begin is false.
      Transaction callers = TransactionHelper.getTransactionHelper().getTransaction();
      String line = String.format("%-13s %-18s", name, begin ? "in caller's txn:" : "no transaction:");
      try
      {
         line += "inside: " + op.apply(callers);
      }
      catch (ControlException e)
      {
         // A refused call is printed, not thrown, so the remaining calls still run.
         line += "ControlException: " + e.getMessage();
      }
      // The transaction current after the call shows whether the caller's one is back in place.
      System.out.println(line + " | after: " + describe(TransactionHelper.getTransactionHelper().getTransaction(), callers));
      // Rolled back, so the next call starts on a thread with no transaction.
      if (begin)
         ut.rollback();
   }

   /** The status of t, and whether t is the caller's transaction or another one. */
   static String describe(Transaction t, Transaction callers)
   {
      if (t == null)
         return "none";
      try
      {
         // equals tells the caller's transaction apart from one begun for the call.
         return STATUS[t.getStatus()] + (t.equals(callers) ? " (the caller's)" : " (a new one)");
      }
      catch (javax.transaction.SystemException e)
      {
         throw new IllegalStateException(e);
      }
   }
}
