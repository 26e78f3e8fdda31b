// Stand-in for Google Analytics' HitBuilders: each builder makes the parameter map of one hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Each builder fills a map keyed by Measurement Protocol parameter names, starting with the hit
 * type under "t"; build() returns a copy, so later setter calls leave built maps alone.
 */
public class HitBuilders {

    private static class Base {
        final Map<String, String> params = new HashMap<String, String>();

        Base(String type) {
            params.put("t", type);
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }

    public static class EventBuilder extends Base {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            params.put("ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("el", label);
            return this;
        }
    }

    public static class AppViewBuilder extends Base {
        public AppViewBuilder() {
            super("screenview");
        }
    }

    public static class TimingBuilder extends Base {
        public TimingBuilder() {
            super("timing");
        }

        public TimingBuilder setCategory(String category) {
            params.put("utc", category);
            return this;
        }

        public TimingBuilder setValue(long millis) {
            params.put("utt", Long.toString(millis));
            return this;
        }

        public TimingBuilder setVariable(String variable) {
            params.put("utv", variable);
            return this;
        }

        public TimingBuilder setLabel(String label) {
            params.put("utl", label);
            return this;
        }
    }
}
