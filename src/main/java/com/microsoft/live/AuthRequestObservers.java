/*
 * Holds the observers of one request and passes either its response or its failure to each of
 * them, in the order they were added.
 */
package com.microsoft.live;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The observers of one request; notifyObservers hands the outcome to each of them.
 */
class AuthRequestObservers {

    /**
     * Copy-on-write, so an observer that adds or removes observers during a notification does not
     * disturb the loop.
     */
    private final CopyOnWriteArrayList<AuthRequestObserver> observers = new CopyOnWriteArrayList<AuthRequestObserver>();

    public void addObserver(AuthRequestObserver observer) {
        observers.add(observer);
    }

    public boolean removeObserver(AuthRequestObserver observer) {
        return observers.remove(observer);
    }

    public void notifyObservers(AuthResponse response) {
        for (AuthRequestObserver observer : observers) {
            observer.onResponse(response);
        }
    }

    public void notifyObservers(LiveAuthException exception) {
        for (AuthRequestObserver observer : observers) {
            observer.onException(exception);
        }
    }
}
