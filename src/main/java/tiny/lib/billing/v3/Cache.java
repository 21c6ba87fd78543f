/*
 * Contract for caching request results, keyed by a request type number plus a string. Entries
 * record when they were created and when they expire, and removeAll clears every entry of one
 * request type.
 */
package tiny.lib.billing.v3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A cache for request results.
 */
public interface Cache {

    void init();

    void clear();

    @Nullable
    Entry get(@NotNull Key key);

    void put(@NotNull Key key, @NotNull Entry entry);

    void remove(@NotNull Key key);

    void removeAll(int requestType);

    final class Entry {
        @NotNull
        public final Object data;
        public final long createdAt;
        public final long expiresAt;

        public Entry(@NotNull Object data, long createdAt, long timeout) {
            this.data = data;
            this.createdAt = createdAt;
            // The expiry is derived from the timeout, e.g. createdAt 1000 with timeout 500 gives
            // expiresAt 1500; a timeout near Long.MAX_VALUE wraps around to a negative expiry.
            this.expiresAt = createdAt + timeout;
        }
    }

    final class Key {
        public final int type;
        @NotNull
        public final String key;

        public Key(int type, @NotNull String key) {
            this.type = type;
            this.key = key;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (!(o instanceof Key)) {
                return false;
            } else {
                Key key1 = (Key) o;
                // Two keys are equal only when both the request type and the key string match, so
                // the same string under different types stays separate.
                if (this.type != key1.type) {
                    return false;
                } else {
                    return this.key.equals(key1.key);
                }
            }
        }

        @Override
        public int hashCode() {
            int result = this.type;
            // Folds the type and the string hash with the usual 31 multiplier, matching equals;
            // e.g. type 2 gives 62 plus the string's hash.
            result = 31 * result + this.key.hashCode();
            return result;
        }

        @Override
        public String toString() {
            // Readable form such as the type's cache name, an underscore, then the key string.
            return RequestType.getCacheKeyName(type) + "_" + key;
        }
    }
}
