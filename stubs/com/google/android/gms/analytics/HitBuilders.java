// Stands in for Google Analytics' HitBuilders: EventBuilder builds an event hit (category, action,
// label), ExceptionBuilder an exception hit (description).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {
    public static final class EventBuilder {
        /**
         * Both builders key the hit with plain names such as "type" and "category" in this stub,
         * unlike Google Analytics, whose builders use protocol keys such as "&t" and "&ec".
         */
        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder() {
            hit.put("type", "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static final class ExceptionBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public ExceptionBuilder() {
            hit.put("type", "exception");
        }

        public ExceptionBuilder setDescription(String description) {
            hit.put("description", description);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
