/*
 * Passes the Context and the ClockInMigrations, in that order, to NetworkModule.provideRealm;
 * ClockInMigrations is the type DatabaseProvider supplies, and a null RealmConfiguration throws
 * NullPointerException.
 */
package app.di;

import android.content.Context;

import com.synotor.bluemango.data.db.ClockInMigrations;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.realm.RealmConfiguration;

public abstract class RealmProvider implements Factory<RealmConfiguration> {
  public static RealmConfiguration provideRealm(NetworkModule instance, Context context,
      ClockInMigrations migrations) {
    return Preconditions.checkNotNullFromProvides(instance.provideRealm(context, migrations));
  }
}
