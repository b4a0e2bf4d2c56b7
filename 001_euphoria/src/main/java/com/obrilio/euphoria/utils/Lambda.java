/*
 * Adapts lambdas that throw checked exceptions to java.util.function.Consumer.
 */
package com.obrilio.euphoria.utils;

import java.util.function.Consumer;

public class Lambda {

    private Lambda() {
    }

    public interface Throwing {

        @FunctionalInterface
        interface Supplier<T> {
            T get() throws Exception;
        }

        @FunctionalInterface
        interface Consumer<T> {
            void accept(T t) throws Exception;
        }
    }

    public static <T> Consumer<T> wrap(Throwing.Consumer<T> consumer) {
        // An Exception from the wrapped consumer leaves as a EuphoriaException via Errors.rethrow;
        // Errors, not being Exceptions, pass through untouched.
        return t -> {
            try {
                consumer.accept(t);
            } catch (Exception e) {
                throw Errors.rethrow(e);
            }
        };
    }
}
