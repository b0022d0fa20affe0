// Stand-in for the server's transaction helper: hands out the JTA objects of the transaction manager (Narayana).
package weblogic.transaction;

import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

/** All three views act on the transaction bound to the calling thread. */
public class TransactionHelper {

  private static final TransactionHelper HELPER = new TransactionHelper();

  public static TransactionHelper getTransactionHelper() {
    return HELPER;
  }

  public UserTransaction getUserTransaction() {
    return com.arjuna.ats.jta.UserTransaction.userTransaction();
  }

  public TransactionManager getTransactionManager() {
    return com.arjuna.ats.jta.TransactionManager.transactionManager();
  }

  /** The thread's transaction, or null when there is none. */
  public Transaction getTransaction() {
    try {
      return getTransactionManager().getTransaction();
    } catch (SystemException e) {
      throw new IllegalStateException(e);
    }
  }
}
