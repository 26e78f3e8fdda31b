/*
 * Runs an AuthRequest on a worker thread and reports the outcome to its observers. doInBackground
 * stores either the returned response or the thrown LiveAuthException. onPostExecute then runs on
 * the main thread and passes observers the response, or else the exception. Observers must be
 * added before the task finishes.
 */
package com.microsoft.live;

import android.os.AsyncTask;

class AuthRequestTask extends AsyncTask<Void, Void, Void> {

    private final AuthRequest request;
    private final AuthRequestObservers observers;

    private AuthResponse response;
    private LiveAuthException exception;

    public AuthRequestTask(AuthRequest request) {
        assert (request != null);

        this.observers = new AuthRequestObservers();
        this.request = request;
    }

    public void addObserver(AuthRequestObserver observer) {
        this.observers.addObserver(observer);
    }

    public boolean removeObserver(AuthRequestObserver observer) {
        return this.observers.removeObserver(observer);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Only a LiveAuthException is caught here; at most one of the two fields gets set.
        try {
            this.response = this.request.execute();
        } catch (LiveAuthException exception) {
            this.exception = exception;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (this.response != null) {
            this.observers.notifyObservers(this.response);
        } else if (this.exception != null) {
            this.observers.notifyObservers(this.exception);
        } else {
            // Reached when execute returned null without throwing, so observers still learn that
            // the request failed.
            LiveAuthException exception = new LiveAuthException("An error occured on the" +
                    " client during the operation.");
            this.observers.notifyObservers(exception);
        }
    }
}
