package example;

/**
 * Runs each part of the example in turn: the host's side of the controls runtime on the stand-ins.
 */
public class Main
{
    /**
     * Each part begins and ends its own container context. The last part looks for assembly-app
     * relative to the working directory.
     */
    public static void main(String[] args) throws Exception
    {
        System.out.println("== monitor control");
        TuxedoExample.run();
        System.out.println("== timer control");
        TimerExample.run();
        System.out.println("== transaction interceptor");
        TransactionExample.run();
        System.out.println("== message buffering");
        MessageBufferExample.run();
        System.out.println("== security interceptor");
        SecurityExample.run();
        System.out.println("== message-buffer assembly");
        AssemblyExample.run();
    }
}
