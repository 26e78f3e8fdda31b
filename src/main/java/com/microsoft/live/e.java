package com.microsoft.live;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The observers of one request; notifyObservers hands the outcome to each of them.
 */
class e {

    private final CopyOnWriteArrayList<q> observers = new CopyOnWriteArrayList<q>();

    public void addObserver(q observer) {
        observers.add(observer);
    }

    public boolean removeObserver(q observer) {
        return observers.remove(observer);
    }

    public void notifyObservers(r response) {
        for (q observer : observers) {
            observer.onResponse(response);
        }
    }

    public void notifyObservers(LiveAuthException exception) {
        for (q observer : observers) {
            observer.onException(exception);
        }
    }
}
