package com.bea.wlw.runtime.interceptors.txn;

import com.bea.control.annotations.TransactionAttribute;
import com.bea.control.annotations.TransactionAttributeType;
import com.bea.control.interceptors.TransactionInterceptor;
import com.bea.wlw.util.internal.ControlResources;
import com.bea.wlw.util.internal.WlwLogger;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

import org.apache.beehive.controls.api.ControlException;
import org.apache.beehive.controls.api.bean.ControlBean;
import org.apache.beehive.controls.api.context.ControlBeanContext;

import weblogic.controls.container.ExtendedTransactionService;
import weblogic.transaction.TransactionHelper;

/**
 * Interceptor implementation for Transaction annotations.
 *
 */
public class TransactionInterceptorImpl implements TransactionInterceptor {

    public void preInvoke(ControlBean cb, Method m, Object[] args) {
        // check for method-level annotation first, then class-level
        TransactionAttribute ta = getTransactionAttribute(cb, m);
        if(ta!=null) 
            preEnforceTransaction(ta, cb, m, false);
    }

    public void postInvoke(ControlBean cb, Method m, Object[] args, Object retval, Throwable t) {
        // check for method-level annotation first, then class-level
        TransactionAttribute ta = getTransactionAttribute(cb, m);
        if(ta==null)
            return;        

        UserTransaction begin = null;
        // The holder is set only by begin(), so it is non-null only when some pre step on this
        // thread started a transaction.
        UserTransactionHolder txnHolder = _userTxn.get();
        if(txnHolder!=null) {
            begin=txnHolder.getUserTransaction();
            // If the ThreadLocal indicates that this preTxn matches this postTxn
            // (by checking the control bean and the method) then
            // put back the record it replaced (before attempting to doTxn) so we ensure that
            // its cleared in case of a failure or exception
            // if the control bean and method don't match, then don't clear because
            // it indicates a mismatched pre/post-interceptor pairing...
            if(txnHolder.getControlBean() == cb 
                && txnHolder.getMethod() == m)
                _userTxn.set(txnHolder.previous);
        }
        
        // handle exceptions thrown from the method: the txn is marked
        // rollback-only on unchecked exceptions, and on checked exceptions
        // if rollbackOnCheckedException is set; not under NEVER: a transaction still
        // here is the caller's, which a refused call must leave alone
        if(t!=null && ta.value()!=TransactionAttributeType.NEVER) {
            // Runs before postEnforceTransaction so a rollback-only mark is in place when
            // commitOrRollback reads the status.
            handleInvokeException(t, begin, ta.rollbackOnCheckedException());
        }
        
        // now do the commit or rollback for the txn
        postEnforceTransaction(ta, begin, txnHolder, cb, m);
    }

    public void preEvent(ControlBean cb, Class eventSet, Method m, Object[] args) {
        // check for method-level annotation first, then class-level
        TransactionAttribute ta = getTransactionAttribute(cb, m);
        if(ta!=null) 
            preEnforceTransaction(ta, cb, m, true);
    }

    public void postEvent(ControlBean cb, Class eventSet, Method m, Object[] args, Object retVal, Throwable t) {
        // check for method-level annotation first, then class-level
        TransactionAttribute ta = getTransactionAttribute(cb, m);
        if(ta==null)
            return;
        
        UserTransaction begin = null;
        UserTransactionHolder txnHolder = _userTxn.get();
        if(txnHolder!=null) {
            begin=txnHolder.getUserTransaction();
            // If the ThreadLocal indicates that this preTxn matches this postTxn
            // (by checking the control bean and the method) then
            // put back the record it replaced (before attempting to doTxn) so we ensure that
            // its cleared in case of a failure or exception
            // if the control bean and method don't match, then don't clear because
            // it indicates a mismatched pre/post-interceptor pairing...
            if(txnHolder.getControlBean() == cb 
                && txnHolder.getMethod() == m)
                _userTxn.set(txnHolder.previous);
        }

        // handle exceptions thrown from the method: the txn is marked
        // rollback-only on unchecked exceptions, and on checked exceptions
        // if rollbackOnCheckedException is set; not under NEVER: a transaction still
        // here is the caller's, which a refused call must leave alone
        if(t!=null && ta.value()!=TransactionAttributeType.NEVER) {
            // Same ordering as postInvoke: mark rollback-only first, then commit or roll back.
            handleInvokeException(t, begin, ta.rollbackOnCheckedException());
        }
        
        // now do the commit or rollback for the txn
        postEnforceTransaction(ta, begin, txnHolder, cb, m);
    }

    /**
     * The common method for handling the transaction.
     */
    private void preEnforceTransaction(TransactionAttribute ta, ControlBean cb, Method m, boolean isForCallback) {
        // Stays -1 only if no branch below assigns it; both paths assign, so it is always replaced
        // by a real status.
        int status = -1;
        ControlBeanContext cbc = cb.getControlBeanContext();
        UserTransaction userTxn = getUserTransaction();
        Transaction existingTxn = getExistingTransaction();
        // The thread's current Transaction is preferred over the UserTransaction because the
        // callback path may have a transaction the service set up.
        if(existingTxn!=null) 
            status = getStatus(existingTxn);
        else
            status = getStatus(userTxn);
        
        switch(ta.value()) {
            case MANDATORY:
                if(status != Status.STATUS_ACTIVE) {
                    String message = ControlResources.getString("ctrl_txn_mandatory_error", 
                            getTxnStatus(status));
                    logger.error(message);
                    throw new ControlException(message);
                }
                break;

            case NEVER:
                if(status != Status.STATUS_NO_TRANSACTION) {
                    String message = ControlResources.getString("ctrl_txn_never_error", 
                            getTxnStatus(status));
                    logger.error(message);
                    throw new ControlException(message);
                }
                break;
            
            case REQUIRES_NEW:
                if(isForCallback) {
                    ExtendedTransactionService service =
                        cbc.getService(ExtendedTransactionService.class,null);
                    // When the extended service prepares the callback's transaction, nothing is
                    // suspended or begun, so the post step finds no matching holder and commits
                    // nothing.
                    if(service!=null && service.canSetupTransactionForCallback()) {
                        // the service sets up the txn for the callback,
                        // so we should have a txn we can use
                        assert(existingTxn!=null);
                        if(logger.isInfoEnabled()) {
                            String message = ControlResources.getString(
                                "ctrl_txn_requiresnew_callback");
                            logger.info(message);
                        }
                        return;
                    }
                }
                // With status MARKED_ROLLBACK or any other non-empty state the current transaction
                // is also suspended, not only ACTIVE ones.
                if(status != Status.STATUS_NO_TRANSACTION) {
                    // someone, or somebody, is already running a txn                  
                    if(logger.isDebugEnabled()) {
                        String message = ControlResources.getString("ctrl_txn_requiresnew_suspend");
                        logger.debug(message);
                    }
                    suspend(cb, m);
                }
                // someones else's txn has been suspended (maybe), now we can start
                // our own
                if(logger.isDebugEnabled()) {
                    String message = ControlResources.getString(
                        "ctrl_txn_requiresnew_startnew");
                    logger.debug(message);
                }
                // Records the bean and method in the thread-local holder; only the post step with
                // the same pair will commit this transaction.
                begin(userTxn, cb, m);            
                break;
            
            case REQUIRED:
                if(isForCallback) {
                    ExtendedTransactionService service =
                        cbc.getService(ExtendedTransactionService.class,null);
                    if(service!=null && service.canSetupTransactionForCallback()) {
                        // the service sets up the txn for the callback,
                        // so we should have a txn we can use
                        assert(existingTxn!=null);
                        if(logger.isInfoEnabled()) {
                            String message = ControlResources.getString(
                                "ctrl_txn_required_callback");
                            logger.info(message);
                        }
                        return;
                    }
                }
                
                // An existing transaction of any status, including MARKED_ROLLBACK, is joined
                // without a check.
                if(status == Status.STATUS_NO_TRANSACTION) {
                    // no txn present so start one
                    if(logger.isDebugEnabled()) {
                        String message = ControlResources.getString(
                            "ctrl_txn_required_starting_txn");
                        logger.debug(message);
                    }
                    begin(userTxn, cb, m);
                }
                break;
            
            case SUPPORTS:
                // Beware: never throw exception for this trans-attribute
                break;
            
            case NOT_SUPPORTED:
                // The suspended transaction is held per thread and restored by resume() in
                // postEnforceTransaction.
                if(status != Status.STATUS_NO_TRANSACTION)
                    suspend(cb, m);
                break;

            default: 
                break;
        }
    }
    
    /**
     * Commit or rollback the application-container-managed
     * begin transaction or resume any suspended transactions.
     */
    private void postEnforceTransaction(TransactionAttribute ta, UserTransaction txn, 
        UserTransactionHolder txnHolder, ControlBean cb, Method m) {
        
        switch(ta.value()) {
            // just match to commit any begin start transactions
            case REQUIRED:
                // Make sure attempt to commit any transaction begin at pre time
                // only if we started one, the user txn will be set, and only if
                // we were the ones to start it, cb/method will match
                if(txn!=null && txnHolder!=null && txnHolder.getControlBean()==cb 
                     && txnHolder.getMethod() == m) {
                    // Only the pre step that began the transaction commits it, so nested REQUIRED
                    // calls joining an outer transaction leave it open.
                    commitOrRollback(txn);
                }
                break;
                
            case REQUIRES_NEW:
                // Make sure attempt to commit any transaction begin at pre time
                try {
                    if(txn!=null && txnHolder!=null && txnHolder.getControlBean()==cb
                            && txnHolder.getMethod() == m) {
                        commitOrRollback(txn);
                    }
                }
                finally {
                    // Make sure to resume any suspended transactions, even when the commit fails
                    resume(cb, m);
                }
                break;
                
            case SUPPORTS:
                // NOP
                break;
                
            case NOT_SUPPORTED:
                resume(cb, m);
                break;
            
            case MANDATORY:
                // fall thru
            case NEVER:
                // fall thru
            default: 
                break;
        }
    }
    
    /**
     * Handle an Throwable that was thrown from an application-container-managed
     * transaction method invoke (either normal or callback).
     */
    private void handleInvokeException(Throwable t, UserTransaction begin, boolean rollbackOnCheckedException) {    
        if(begin!=null) {
            // Errors and RuntimeExceptions always mark rollback; checked exceptions only when
            // rollbackOnCheckedException is true.
            if(rollbackOnCheckedException || !isCheckedException(t)) {
                setRollbackOnly(begin);
            }
        } else {
            // With no transaction begun here, an outer transaction is marked only while ACTIVE, so
            // an already-marked or finished one is left alone.
            Transaction tx = getExistingTransaction();
            if(tx!=null) { 
                int status = getStatus(tx);
                if(status==Status.STATUS_ACTIVE && (rollbackOnCheckedException || !isCheckedException(t)))
                setRollbackOnly(tx);
            }
        }
    }
    
    private static final boolean isCheckedException(Throwable t) {
        // Null counts as not checked; Errors and RuntimeExceptions are unchecked as in the Java
        // language.
        return ( t!=null && !(t instanceof Error) && !(t instanceof RuntimeException));
    }
    
    /**
     * Return the TransactionAnnotation for the given Method, if any. A class-level annotation is
     * returned, if no method-level TransacionAttribute has been specified.
     */
    private static TransactionAttribute getTransactionAttribute( ControlBean bean, Method m )
    {
        // Method-level annotation wins over the control interface's; the class of the bean itself
        // is not consulted, only its control interface.
        TransactionAttribute mta = m.getAnnotation(TransactionAttribute.class);
        Annotation cta = bean.getControlInterface().getAnnotation(TransactionAttribute.class);
        return ( mta!=null ? mta : (TransactionAttribute) cta);
    }
    
    /**
     * Suspend any currently running transactions after first obtaining
     * the associate TransactionManager.
     * 
     * @throws ControlException on failures of the calls to the TransactionManager
     */
    private static void suspend(ControlBean cb, Method m) {
        try {
            TransactionManager tm = getTransactionManager();
            // A nested suspend keeps the record it replaces; its resume puts that record back.
            _suspendedTxn.set(new SuspendedTransactionHolder(tm.suspend(), cb, m, _suspendedTxn.get()));
        }
        catch(Exception e) {
            String message = ControlResources.getString("ctrl_txn_suspend_fail");
            logger.error(message,e);
            throw new ControlException(message,e);
        }    
    }
    
    /**
     * Resume any suspended transaction after first obtaining
     * the associate TransactionManager.
     * 
     * @throws ControlException on failures of the calls to the TransactionManager
     */
    private static void resume(ControlBean cb, Method m) {
        try {
            SuspendedTransactionHolder suspended = _suspendedTxn.get();
            // Only the call that suspended resumes; the record it replaced is put back before
            // resuming so a failing resume does not leave a stale transaction on the thread.
            if(suspended!=null && suspended.cb==cb && suspended.m==m) {
                _suspendedTxn.set(suspended.previous);
                TransactionManager tm = getTransactionManager();
                tm.resume(suspended.txn);
            }
        }
        catch(Exception e) {
            String message = ControlResources.getString("ctrl_txn_resume_fail");
            logger.error(message,e);
            throw new ControlException(message,e);
        }    
    }
    /**
     * Commit the given transaction.  If the transaction is marked for rollback
     * then the transaction is rolled back; if it is already rolled back, rolling
     * back or gone, nothing is done.
     */
    private static void commitOrRollback(UserTransaction txn) {
        // Example: status MARKED_ROLLBACK rolls back; ROLLEDBACK, ROLLING_BACK or NO_TRANSACTION
        // do nothing; ACTIVE and any other status commit.
        int status = getStatus(txn);
        if(status == Status.STATUS_MARKED_ROLLBACK) {
            rollback(txn);
        }
        else {
            if(status != Status.STATUS_ROLLEDBACK &&
                status != Status.STATUS_ROLLING_BACK &&
                status != Status.STATUS_NO_TRANSACTION) {
                // then commit
                commit(txn);
            }
        }
    }

    /**
     * Commit the given transaction.  
     * 
     * @throws ControlException on failures of the calls to the UserTransaction
     */
    private static void commit(UserTransaction txn) {
        try {
            txn.commit();
        }
        catch(Exception e) {
            String message = ControlResources.getString("ctrl_txn_commit_fail");
            logger.error(message,e);
            throw new ControlException(message, e);
        }
    }    
    
    /**
     * Set only-rollback the given transaction
     * 
     * @throws ControlException on failures of the calls to the Transaction
     */
    private static void setRollbackOnly(Transaction txn) {
        try {
            txn.setRollbackOnly();
        }
        catch(Exception e) {
            String message = ControlResources.getString("ctrl_txn_setrollback_fail");
            logger.error(message,e);
            throw new ControlException(message,e);
        }
    }

    /**
     * Set only-rollback the given transaction
     * 
     * @throws ControlException on failures of the calls to the UserTransaction
     */
    private static void setRollbackOnly(UserTransaction txn) {
        try {
            txn.setRollbackOnly();
        }
        catch(Exception e) {
            String message = ControlResources.getString("ctrl_txn_setrollback_fail");
            logger.error(message,e);
            throw new ControlException(message,e);
        }
    }
    
    /**
     * Begin the given transaction and remember which bean and method started it.
     * 
     * @throws ControlException on failures of the calls to the UserTransaction
     */
    private static void begin(UserTransaction txn, ControlBean cb, Method m) {
        try {
            txn.begin();
            // Set only after begin succeeds, so a failed begin leaves no holder that a post step
            // would try to commit.
            UserTransactionHolder holder = new UserTransactionHolder(txn,cb,m);
            holder.previous = _userTxn.get();
            _userTxn.set(holder);
        }
        catch(Exception e) {
            String message = ControlResources.getString("ctrl_txn_begin_fail");
            logger.error(message,e);
            throw new ControlException(message,e);
        }
    }

    /**
     * Rollback the given transaction.
     *  
     * @throws ControlException on failures of the calls to the UserTransaction
     */
    private static void rollback(UserTransaction txn) {
        try {
            txn.rollback();
        }
        catch(Exception e) {
            String message = ControlResources.getString("ctrl_txn_rollback_fail");
            logger.error(message,e);
            throw new ControlException(message,e);
        }
    }

    /**
     * Return the status of the given transaction. 
     * 
     * @throws ControlException on failures of the calls to the UserTransaction
     */
    private static final int getStatus(UserTransaction txn) {
        try {
            return txn.getStatus();
        }
        catch(Exception e) {
            String message = ControlResources.getString("ctrl_txn_getstatus_fail");
            logger.error(message,e);
            throw new ControlException(message,e);
        }
    }
    
    /**
     * Return the status of the given transaction. 
     * 
     * @throws ControlException on failures of the calls to the Transaction
     */
    private static final int getStatus(Transaction txn) {
        try {
            return txn.getStatus();
        }
        catch(Exception e) {
            String message = ControlResources.getString("ctrl_txn_getstatus_fail");
            logger.error(message,e);
            throw new ControlException(message,e);
        }
    }
    
    /**
     * Return a UserTransaction
     */
    private static final UserTransaction getUserTransaction() {
        // A missing UserTransaction fails every annotated call, even SUPPORTS, because it is
        // fetched before the attribute is checked.
        UserTransaction tx = TransactionHelper.getTransactionHelper().getUserTransaction();
        if(tx == null) {
            String message = ControlResources.getString("ctrl_txn_getusertxn_fail");
            logger.error(message);
            throw new ControlException(message);
        }
        return tx;
    }

    /**
     * Return the current transaction, or null if there is none.
     */
    private static final Transaction getExistingTransaction() {
        // May return null; callers then fall back to the UserTransaction status or skip marking
        // rollback.
        return TransactionHelper.getTransactionHelper().getTransaction();
    }

    
    /**
     * Return the current TransactionManager
     */
    private static final TransactionManager getTransactionManager() {
        TransactionManager tm = TransactionHelper.getTransactionHelper().getTransactionManager();
        if(tm == null) {
            String message = ControlResources.getString("ctrl_txn_get_txn_manager_fail");
            logger.error(message);
            throw new ControlException(message);
        }
        return tm;
    }

    /**
     * Describe the given transaction status for messages.
     */
    private static final String getTxnStatus(int status) {
        switch(status) {
        case Status.STATUS_ACTIVE:
            return "Txn status=ACTIVE";
        case Status.STATUS_COMMITTED:
            return "Txn status=COMMITTED";
        case Status.STATUS_COMMITTING:
            return "Txn status=COMMITTING";
        case Status.STATUS_MARKED_ROLLBACK:
            return "Txn status=MARKED_ROLLBACK";
        case Status.STATUS_NO_TRANSACTION:
            return "Txn status=NO_TRANSACTION";
        case Status.STATUS_PREPARED:
            return "Txn status=PREPARED";
        case Status.STATUS_PREPARING:
            return "Txn status=PREPARING";
        case Status.STATUS_ROLLEDBACK:
            return "Txn status=ROLLEDBACK";
        case Status.STATUS_ROLLING_BACK:
            return "Txn status=ROLLING_BACK";
        case Status.STATUS_UNKNOWN:
            return "Txn status=UNKNOWN";
        default:
            // Unknown codes are shown with their numeric value so the message still identifies
            // them.
            return "Txn status=<invalid> " + status;
        }
    }
    
    /**
     * Ties a begun transaction to the bean and method that began it; post steps compare both by
     * identity.
     */
    static class UserTransactionHolder {
        UserTransaction txn;
        ControlBean cb;
        Method m;
        /** The record this one replaced on the thread, put back when this one ends. */
        UserTransactionHolder previous;
        
        public UserTransactionHolder( UserTransaction txn, ControlBean cb, Method m) {
            this.txn = txn;
            this.cb = cb;
            this.m = m;
        }

        /**
         * Get the associated Control Bean
         */
        public ControlBean getControlBean()
        {
            return cb;
        }

        /**
         * Get the associated Method
         */
        public Method getMethod()
        {
            return m;
        }

        /**
         * Get the UserTransaction
         */
        public UserTransaction getUserTransaction()
        {
            return txn;
        }
    }

    /**
     * Ties a suspended transaction to the bean and method that suspended it, and keeps the record
     * it replaced on the thread.
     */
    static class SuspendedTransactionHolder {
        Transaction txn;
        ControlBean cb;
        Method m;
        SuspendedTransactionHolder previous;

        SuspendedTransactionHolder( Transaction txn, ControlBean cb, Method m, SuspendedTransactionHolder previous) {
            this.txn = txn;
            this.cb = cb;
            this.m = m;
            this.previous = previous;
        }
    }

    /**
     * The ThreadLocal variables used to manage transactions
     */
    private static ThreadLocal<SuspendedTransactionHolder> _suspendedTxn = new ThreadLocal<SuspendedTransactionHolder>();
    /**
     * Per-thread state; the post step puts back the record it replaced only when its bean and
     * method match the pre step that set it.
     */
    private static ThreadLocal<UserTransactionHolder> _userTxn = new ThreadLocal<UserTransactionHolder>();
    
    /**
     * Our logger
     */
    private static final WlwLogger logger = WlwLogger.getInstance(TransactionInterceptorImpl.class);
}
