/*
 * Holds one server answer about a purchase. A status is valid only if the body carried an expiryMs
 * field, and that field's value becomes the expiry. parse reads a single JSON object and skips
 * every other field. When the field is absent, it returns an invalid status with expiry -1.
 */
package weather.variants.billing;

import android.util.JsonReader;

import java.io.IOException;
import java.io.Reader;

public final class SubscriptionStatus {
    boolean valid = false;
    long expiryMs = -1;

    public SubscriptionStatus() { }

    private SubscriptionStatus(long expiryMs) {
        this.valid = true;
        this.expiryMs = expiryMs;
    }

    static SubscriptionStatus parse(Reader body) throws IOException {
        boolean parsed = false;
        long expiryMs = -1;

        final JsonReader reader = new JsonReader(body);
        if (reader.hasNext()) {
            reader.beginObject();

            while (reader.hasNext()) {
                final String name = reader.nextName();
                switch (name) {
                    case "expiryMs": {
                        expiryMs = reader.nextLong();
                        parsed = true;
                        break;
                    }

                    default: {
                        // Unknown fields are skipped whole, including nested objects, so only the
                        // top-level expiryMs is read.
                        reader.skipValue();
                        break;
                    }
                }
            }

            reader.endObject();
        }

        // Validity comes from the field being present, not from its value, so an expiryMs of 0
        // still gives a valid status.
        return parsed
                ? new SubscriptionStatus(expiryMs)
                : new SubscriptionStatus();
    }
}
