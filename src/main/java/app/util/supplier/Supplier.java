/*
 * Generic single-method interface that yields a value of type T on each get call.
 */
package app.util.supplier;

public interface Supplier<T> {
    public T get();
}
