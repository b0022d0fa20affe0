package example;

import javax.transaction.Transaction;

import com.bea.control.annotations.TransactionAttribute;
import com.bea.control.annotations.TransactionAttributeType;

import org.apache.beehive.controls.api.bean.ControlInterface;

/**
 * One operation per transaction attribute; each reports the transaction it runs in, compared with
 * the caller's (null when the caller has none).
 */
@ControlInterface
public interface TxnExampleControl
{
   /**
    * The attribute on each method alone decides how the interceptor treats the transaction;
    * callers only lets the result compare against it.
    */
   @TransactionAttribute(TransactionAttributeType.REQUIRED)
   String required(Transaction callers);

   @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
   String requiresNew(Transaction callers);

   @TransactionAttribute(TransactionAttributeType.MANDATORY)
   String mandatory(Transaction callers);
}
