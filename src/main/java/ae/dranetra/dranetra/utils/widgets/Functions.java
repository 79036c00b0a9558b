/*
 * Four single-method callback interfaces: a value supplier, a no-argument action, a consumer and a
 * function.
 */
package ae.dranetra.dranetra.utils.widgets;

public class Functions {
    public interface Unit<T> {
        T get();
    }

    public interface Func {
        void run();
    }

    public interface Func1<T> {
        void run(T value);
    }

    public interface FuncR1<T,S> {
        S run(T value);
    }
}
