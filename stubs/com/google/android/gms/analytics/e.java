// Stands in for Google Analytics' hit builders (shrunk name gms.analytics.e): e.a builds an event
// hit (category, action, label), e.b an exception hit (description).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class e {
    public static final class a {
        private final Map<String, String> hit = new HashMap<>();

        public a() {
            hit.put("type", "event");
        }

        public a a(String category) {
            hit.put("category", category);
            return this;
        }

        public a b(String action) {
            hit.put("action", action);
            return this;
        }

        public a c(String label) {
            hit.put("label", label);
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<>(hit);
        }
    }

    public static final class b {
        private final Map<String, String> hit = new HashMap<>();

        public b() {
            hit.put("type", "exception");
        }

        public b a(String description) {
            hit.put("description", description);
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<>(hit);
        }
    }
}
