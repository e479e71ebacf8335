/*
 * Wraps a FailureNotifier so its handleFailed callback can be passed wherever a Runnable is
 * accepted; create is the only public way to build one.
 */
package jp.minodex.guide.fragment;

final class FailureNotifierRunnable implements Runnable {

    private final FailureNotifier notifier;

    private FailureNotifierRunnable(FailureNotifier notifier) {
        this.notifier = notifier;
    }

    private static Runnable newInstance(FailureNotifier notifier) {
        return new FailureNotifierRunnable(notifier);
    }

    public static Runnable create(FailureNotifier notifier) {
        return FailureNotifierRunnable.newInstance(notifier);
    }

    @Override
    public void run() {
        notifier.handleFailed();
    }

}
