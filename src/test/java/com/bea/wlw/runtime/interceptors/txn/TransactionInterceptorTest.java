/*
 * Runs the transaction interceptor against a real transaction manager through OpsBean, a control
 * bean. Its wrappers pass each Ops method through preInvoke, the OpsImpl method and postInvoke,
 * and its CallbackNotifier passes each event through preEvent and postEvent. Tests then check the
 * transaction the implementation or listener saw, that transaction's status, and the thread's
 * current transaction afterwards. Host is the bean's parent context, and its setsUp flag changes
 * how callbacks are handled. Transactions are bound to the thread, so rollbackLeftover ends
 * whatever a test leaves open.
 */
package com.bea.wlw.runtime.interceptors.txn;

import static com.bea.control.annotations.TransactionAttributeType.*;
import static org.junit.Assert.*;

import com.bea.control.annotations.TransactionAttribute;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.apache.beehive.controls.api.ControlException;
import org.apache.beehive.controls.api.bean.ControlInterface;
import org.apache.beehive.controls.api.context.ControlBeanContext;
import org.apache.beehive.controls.api.context.ControlContainerContext;
import org.apache.beehive.controls.api.events.EventSet;
import org.apache.beehive.controls.runtime.bean.ControlBean;
import org.apache.beehive.controls.runtime.bean.InterceptorUtils;
import org.apache.beehive.controls.runtime.bean.UnicastEventNotifier;
import org.apache.beehive.controls.spi.svc.InterceptorPivotException;
import org.junit.After;
import org.junit.Test;

import weblogic.controls.container.ExtendedTransactionService;
import weblogic.transaction.TransactionHelper;

/** TransactionInterceptorImpl on Narayana, reached through a control bean of the test's own. */
public class TransactionInterceptorTest
{
    /**
     * Each method returns the transaction the implementation ran in, so tests can compare it with
     * the caller's.
     */
    @ControlInterface
    public interface Ops
    {
        /**
         * Events carry their own attributes, applied by preEvent and postEvent around delivery to
         * the listener.
         */
        @EventSet
        interface Callback
        {
            @TransactionAttribute(REQUIRED) void onRequired();
            @TransactionAttribute(REQUIRES_NEW) void onRequiresNew();
        }

        @TransactionAttribute(REQUIRED) Transaction required() throws Exception;
        @TransactionAttribute(REQUIRES_NEW) Transaction requiresNew() throws Exception;
        @TransactionAttribute(MANDATORY) Transaction mandatory() throws Exception;
        @TransactionAttribute(NEVER) Transaction never() throws Exception;
        @TransactionAttribute(NOT_SUPPORTED) Transaction notSupported() throws Exception;
        @TransactionAttribute(REQUIRED) Transaction fail(Exception e) throws Exception;
        /**
         * Same as fail, but also asks for rollback on checked exceptions.
         */
        @TransactionAttribute(value = REQUIRED, rollbackOnCheckedException = true)
        Transaction failRollback(Exception e) throws Exception;
        /**
         * These call inner from within their own transaction before returning it, to test one bean
         * calling another.
         */
        @TransactionAttribute(REQUIRED) Transaction requiredAround(Callable<Transaction> inner) throws Exception;
        @TransactionAttribute(REQUIRES_NEW) Transaction requiresNewAround(Callable<Transaction> inner) throws Exception;
    }

    /** Returns (and keeps in seen) the transaction it runs in, then throws what it is given. */
    public static class OpsImpl implements Ops
    {
        /**
         * Static and shared by all instances; tests read it after fail and failRollback, which
         * throw instead of returning.
         */
        static Transaction seen;
        public Transaction required() { return seen = tx(); }
        public Transaction requiresNew() { return seen = tx(); }
        public Transaction mandatory() { return seen = tx(); }
        public Transaction never() { return seen = tx(); }
        public Transaction notSupported() { return seen = tx(); }
        public Transaction fail(Exception e) throws Exception { seen = tx(); throw e; }
        public Transaction failRollback(Exception e) throws Exception { seen = tx(); throw e; }
        /**
         * inner runs first, so tx() is read after any transaction work of the nested call is done.
         */
        public Transaction requiredAround(Callable<Transaction> inner) throws Exception { inner.call(); return seen = tx(); }
        public Transaction requiresNewAround(Callable<Transaction> inner) throws Exception { inner.call(); return seen = tx(); }
    }

    /** Wrappers shaped like TimerControlBean's: ensureControl, preInvoke, call, postInvoke with pivot. */
    public static class OpsBean extends ControlBean implements Ops
    {
        /**
         * Ordered once by prioritizeInterceptors; preInvoke, postInvoke and fire all use this same
         * array.
         */
        static final String[] INTERCEPTORS = InterceptorUtils.prioritizeInterceptors(
            new String[] { "com.bea.control.interceptors.TransactionInterceptor" });

        public OpsBean(ControlBeanContext parent)
        {
            super(parent, null, null, Ops.class);
            // Registers the notifier that events() fetches, so events fired through it pass
            // through the interceptors.
            setEventNotifier(Callback.class, new CallbackNotifier());
        }

        private Transaction call(String name, Object... args) throws Exception
        {
            // Looked up by name only, so Ops must not overload a method name.
            Method m = method(Ops.class, name);
            // The reflective call below runs on the object ensureControl returns.
            Object target = ensureControl();
            Object rv = null;
            Throwable thrown = null;
            String pivotedInterceptor = null;
            try
            {
                // preInvoke may throw InterceptorPivotException to skip the method; it is caught
                // below and the call returns null.
                preInvoke(m, args, INTERCEPTORS);
                try { rv = m.invoke(target, args); }
                catch (InvocationTargetException e) { throw e.getCause(); }
                return (Transaction) rv;
            }
            catch (InterceptorPivotException e) { pivotedInterceptor = e.getInterceptorName(); return null; }
            catch (Throwable t)
            {
                thrown = t;
                // thrown is set before rethrowing so postInvoke sees it; the casts fit the throws
                // Exception clause.
                if (t instanceof Error) throw (Error) t;
                throw (Exception) t;
            }
            finally { postInvoke(m, args, rv, thrown, INTERCEPTORS, pivotedInterceptor); }
        }

        public Transaction required() throws Exception { return call("required"); }
        public Transaction requiresNew() throws Exception { return call("requiresNew"); }
        public Transaction mandatory() throws Exception { return call("mandatory"); }
        public Transaction never() throws Exception { return call("never"); }
        public Transaction notSupported() throws Exception { return call("notSupported"); }
        public Transaction fail(Exception e) throws Exception { return call("fail", e); }
        public Transaction failRollback(Exception e) throws Exception { return call("failRollback", e); }
        public Transaction requiredAround(Callable<Transaction> inner) throws Exception { return call("requiredAround", inner); }
        public Transaction requiresNewAround(Callable<Transaction> inner) throws Exception { return call("requiresNewAround", inner); }

        Callback events() { return (Callback) getEventNotifier(Callback.class); }

        /** Delivers an event to the listener between the interceptors' preEvent and postEvent. */
        class CallbackNotifier extends UnicastEventNotifier implements Callback
        {
            public void onRequired() { fire("onRequired"); }
            public void onRequiresNew() { fire("onRequiresNew"); }

            private void fire(String name)
            {
                Method m = method(Callback.class, name);
                Object[] args = {};
                Throwable thrown = null;
                try
                {
                    // preEvent goes through the interceptors in order and postEvent in reverse, so
                    // they unwind like a stack.
                    for (String i : INTERCEPTORS) ensureInterceptor(i).preEvent(OpsBean.this, Callback.class, m, args);
                    // Delivers to the notifier's single listener. Method.invoke wraps the
                    // listener's exceptions, so thrown holds an InvocationTargetException rather
                    // than the listener's own exception.
                    m.invoke(getListener(), args);
                }
                catch (Exception e) { thrown = e; throw new RuntimeException(e); }
                finally
                {
                    for (int i = INTERCEPTORS.length - 1; i >= 0; i--)
                        ensureInterceptor(INTERCEPTORS[i]).postEvent(OpsBean.this, Callback.class, m, args, null, thrown);
                }
            }
        }
    }

    /** A container context that may offer to set up the transactions of callbacks. */
    static class Host extends ControlContainerContext implements ExtendedTransactionService
    {
        /**
         * False by default. The last test sets it and expects the listener to run in the
         * container's transaction.
         */
        boolean setsUp;
        public boolean canSetupTransactionForCallback() { return setsUp; }
    }

    static class Listener implements Ops.Callback
    {
        Transaction seen;
        public void onRequired() { seen = tx(); }
        public void onRequiresNew() { seen = tx(); }
    }

    /**
     * Used only to roll back what a test leaves open.
     */
    private final TransactionManager tm = TransactionHelper.getTransactionHelper().getTransactionManager();
    private final Host host = new Host();
    /**
     * Parented by host, so Host is the container context above the bean.
     */
    private final OpsBean bean = new OpsBean(host);

    /**
     * The calling thread's current transaction, or null when there is none; every comparison in
     * the tests goes through it.
     */
    static Transaction tx() { return TransactionHelper.getTransactionHelper().getTransaction(); }

    static Method method(Class<?> c, String name)
    {
        // Returns the first public method of that name, inherited ones included, and throws if
        // there is none.
        for (Method m : c.getMethods()) if (m.getName().equals(name)) return m;
        throw new IllegalArgumentException(name);
    }

    private Transaction begin() throws Exception
    {
        // Begins on this thread and returns the new transaction as tx() sees it.
        TransactionHelper.getTransactionHelper().getUserTransaction().begin();
        return tx();
    }

    @After
    public void rollbackLeftover() throws Exception
    {
        // Tests that begin a caller's transaction leave it open; rolling it back here keeps it out
        // of the next test on this thread.
        if (tx() != null) tm.rollback();
    }

    @Test
    public void requiredBeginsAndCommitsOrJoinsTheCallers() throws Exception
    {
        // With no caller transaction, REQUIRED begins one, commits it after the call and leaves
        // none on the thread.
        Transaction own = bean.required();
        assertNotNull(own);
        assertEquals(Status.STATUS_COMMITTED, own.getStatus());
        assertNull(tx());

        // With one, the method joins it and it stays active afterwards.
        Transaction caller = begin();
        assertSame(caller, bean.required());
        assertSame(caller, tx());
        assertEquals(Status.STATUS_ACTIVE, caller.getStatus());
    }

    @Test
    public void requiresNewAndNotSupportedSuspendTheCallersAndResumeIt() throws Exception
    {
        Transaction caller = begin();
        // REQUIRES_NEW suspends the caller's transaction, runs in a new one that is committed,
        // then resumes the caller's.
        Transaction own = bean.requiresNew();
        assertNotNull(own);
        assertNotSame(caller, own);
        assertEquals(Status.STATUS_COMMITTED, own.getStatus());
        assertSame(caller, tx());

        // NOT_SUPPORTED runs with no transaction and gives the caller's back afterwards.
        assertNull(bean.notSupported());
        assertSame(caller, tx());
        assertEquals(Status.STATUS_ACTIVE, caller.getStatus());

        try
        {
            // The synchronization makes the commit of the new transaction fail; that surfaces as a
            // ControlException, and the caller's transaction must still be resumed.
            bean.requiresNewAround(() -> { tx().registerSynchronization(new FailingCommit()); return null; });
            fail();
        }
        catch (ControlException e)
        {
            assertSame("a failed commit still resumes the caller's", caller, tx());
        }
    }

    /** Fails the commit of the transaction it is registered with. */
    static class FailingCommit implements Synchronization
    {
        /**
         * Throwing here makes the commit fail.
         */
        public void beforeCompletion() { throw new IllegalStateException(); }
        public void afterCompletion(int status) { }
    }

    @Test
    public void nestedCallsEndAsTheyWouldAlone() throws Exception
    {
        OpsBean other = new OpsBean(host);
        // other's REQUIRES_NEW runs inside bean's REQUIRED transaction; both must end as if called
        // alone, leaving none on the thread.
        Transaction own = bean.requiredAround(other::requiresNew);
        assertEquals(Status.STATUS_COMMITTED, own.getStatus());
        assertNull(tx());

        Transaction caller = begin();
        // NOT_SUPPORTED inside REQUIRES_NEW suspends the new transaction, which must still be the
        // one committed, and the caller's is resumed at the end.
        own = bean.requiresNewAround(other::notSupported);
        assertNotSame(caller, own);
        assertEquals(Status.STATUS_COMMITTED, own.getStatus());
        assertSame(caller, tx());
    }

    @Test
    public void mandatoryWithoutAndNeverWithAreRefused() throws Exception
    {
        try
        {
            bean.mandatory();
            fail();
        }
        catch (ControlException e)
        {
            // The refusal message carries the status name, here NO_TRANSACTION for MANDATORY with
            // nothing active.
            assertTrue(e.getMessage(), e.getMessage().contains("Txn status=NO_TRANSACTION"));
        }
        Transaction caller = begin();
        try
        {
            bean.never();
            fail();
        }
        catch (ControlException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("Txn status=ACTIVE"));
        }
        // the refusal is not an exception of the method, so the caller's transaction is not doomed
        assertEquals(Status.STATUS_ACTIVE, caller.getStatus());
    }

    @Test
    public void exceptionsRollBackUncheckedAlwaysCheckedOnlyWhenAsked() throws Exception
    {
        RuntimeException unchecked = new IllegalStateException();
        // An unchecked exception rolls back the method's own transaction and reaches the caller
        // unchanged.
        try { bean.fail(unchecked); fail(); } catch (IllegalStateException e) { assertSame(unchecked, e); }
        assertEquals(Status.STATUS_ROLLEDBACK, OpsImpl.seen.getStatus());
        assertNull(tx());

        Exception checked = new Exception();
        // A checked exception still commits unless rollbackOnCheckedException is set.
        try { bean.fail(checked); fail(); } catch (Exception e) { assertSame(checked, e); }
        assertEquals(Status.STATUS_COMMITTED, OpsImpl.seen.getStatus());
        try { bean.failRollback(checked); fail(); } catch (Exception e) { assertSame(checked, e); }
        assertEquals(Status.STATUS_ROLLEDBACK, OpsImpl.seen.getStatus());

        Transaction caller = begin();
        // In a caller's transaction the method only joins, so the failure marks that transaction
        // for rollback and leaves it on the thread for its owner to end.
        try { bean.fail(unchecked); fail(); } catch (IllegalStateException e) { }
        assertSame(caller, tx());
        assertEquals(Status.STATUS_MARKED_ROLLBACK, caller.getStatus());
    }

    @Test
    public void callbacksRunInTheirOwnTransactionUnlessTheContainerSetsItUp() throws Exception
    {
        Listener listener = new Listener();
        ((UnicastEventNotifier) bean.events()).addListener(listener);
        // With no transaction and setsUp false, REQUIRED begins and commits one for the listener.
        bean.events().onRequired();
        assertEquals(Status.STATUS_COMMITTED, listener.seen.getStatus());
        assertNull(tx());

        Transaction container = begin();
        // REQUIRES_NEW suspends the container's transaction around the listener and resumes it
        // afterwards.
        bean.events().onRequiresNew();
        assertNotSame(container, listener.seen);
        assertEquals(Status.STATUS_COMMITTED, listener.seen.getStatus());
        assertSame(container, tx());

        // Once the container offers to set up callback transactions, the listener is expected to
        // stay in the current one, even for REQUIRES_NEW, and that transaction stays active.
        host.setsUp = true;
        bean.events().onRequiresNew();
        assertSame(container, listener.seen);
        assertSame(container, tx());
        assertEquals(Status.STATUS_ACTIVE, container.getStatus());
    }
}
