// Stand-in for the application server's transaction service offered to controls through getService.
package weblogic.controls.container;

public interface ExtendedTransactionService {
    /** True when the container itself sets up the transaction in which a callback runs. */
    boolean canSetupTransactionForCallback();
}
