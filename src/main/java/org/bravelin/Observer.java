/*
 * Receives a subscription, each value of type T, completion, or an error.
 */
package org.bravelin;

public interface Observer<T> {
    void onError(Throwable error);

    void onSubscribe(org.reactivestreams.Subscription subscription);

    void onComplete();

    void onNext(T value);
}
