package com.microsoft.live;

import android.os.AsyncTask;

/**
 * Runs the request's execute() on a worker thread and delivers the outcome to observers from
 * onPostExecute, on the main thread.
 */
class y extends AsyncTask<Void, Void, Void> {

    private final x e;
    private final e b;

    private r d;
    private LiveAuthException c;

    public y(x request) {
        assert (request != null);

        this.b = new e();
        this.e = request;
    }

    public void addObserver(q observer) {
        this.b.addObserver(observer);
    }

    public boolean removeObserver(q observer) {
        return this.b.removeObserver(observer);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            this.d = this.e.execute();
        } catch (LiveAuthException exception) {
            this.c = exception;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Observers always get exactly one notification: the result wins over an exception, and a
        // generic exception is sent when execute returned null without throwing.
        if (this.d != null) {
            this.b.notifyObservers(this.d);
        } else if (this.c != null) {
            this.b.notifyObservers(this.c);
        } else {
            LiveAuthException exception = new LiveAuthException("An error occured on the" +
                    " client during the operation.");
            this.b.notifyObservers(exception);
        }
    }
}
