/*
 * Records each run in a static queue that the tests read, after waiting on a static latch that a
 * test can close; the retried flag makes "retry" fail only on its first run, so its redelivery
 * succeeds.
 */
package com.bea.wlw.runtime.messagebuffer;

import com.bea.control.RetryException;
import com.bea.wlw.runtime.interceptors.security.ControlSecurity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.beehive.controls.api.bean.ControlImplementation;

/**
 * Records each run as "arg/subject/thread"; "retry" fails once with RetryException("1 second"),
 * "fail" always fails. A run waits for the gate first.
 */
@ControlImplementation
public class BufferedTestControlImpl implements BufferedTestControl, java.io.Serializable {

    static final BlockingQueue<String> runs = new LinkedBlockingQueue<String>();
    /**
     * A zero count lets runs through at once; volatile so MDB threads see a latch that a test
     * swaps in.
     */
    static volatile CountDownLatch gate = new CountDownLatch(0);
    static volatile boolean retried;

    public void call(Object arg) {
        try {
            // The timeout's result is ignored, so after 10 seconds the run goes on regardless.
            gate.await(10, TimeUnit.SECONDS);
        }
        catch(InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        runs.add(arg + "/" + ControlSecurity.getCurrentSubject() + "/" + Thread.currentThread().getName());
        if("fail".equals(arg))
            throw new IllegalStateException("always fails");
        // Set before throwing, so the next delivery of "retry" passes.
        if("retry".equals(arg) && !retried) {
            retried = true;
            throw new RetryException("not yet", "1 second");
        }
    }

    public void now(Object arg) {
        runs.add(arg + "/" + Thread.currentThread().getName());
    }
}
