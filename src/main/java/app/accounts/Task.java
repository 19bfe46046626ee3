/*
 * Synchronous unit of work whose Object result AccountStore.runTask returns.
 */
package app.accounts;

public interface Task {
    Object run();
}
