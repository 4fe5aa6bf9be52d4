package io.realm;

import io.realm.rx.RealmObservableFactory;

/**
 * Stand-in for Realm Java's RealmConfiguration (Realm's core cannot load on the desktop JVM; see
 * io.realm.Realm). It names the store (every configuration here uses the default file name), the
 * schema version and the migration that brings an older store up to it.
 */
public class RealmConfiguration {
    static final String DEFAULT_REALM_NAME = "default.realm";

    final String name;
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        name = DEFAULT_REALM_NAME;
        schemaVersion = builder.schemaVersion;
        migration = builder.migration;
    }

    public static class Builder {
        private long schemaVersion;
        private RealmMigration migration;

        public Builder() {
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        /** Writes are allowed on every thread of the in-process store. */
        public Builder allowWritesOnUiThread(boolean allow) {
            // The flag is ignored; with false, Realm throws a RealmException for a transaction run
            // on the UI thread.
            return this;
        }

        /** Queries are allowed on every thread of the in-process store. */
        public Builder allowQueriesOnUiThread(boolean allow) {
            return this;
        }

        /** The app asks for no observable, so the factory is not kept. */
        public Builder rxFactory(RealmObservableFactory factory) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
