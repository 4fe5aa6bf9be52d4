/*
 * Supplies the ClockInMigrations from NetworkModule.provideRealmMigration, the type
 * RealmProvider.provideRealm takes; a null result throws NullPointerException.
 */
package app.di;

import com.synotor.bluemango.data.db.ClockInMigrations;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class DatabaseProvider implements Factory<ClockInMigrations> {
  public static ClockInMigrations provideDatabase(NetworkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideRealmMigration());
  }
}
