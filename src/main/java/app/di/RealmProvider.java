package app.di;

import android.content.Context;

import com.synotor.bluemango.data.db.ClockInMigrations;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.realm.j1_2;

public abstract class RealmProvider implements Factory<j1_2> {
  public static j1_2 provideRealm(NetworkModule instance, Context context,
      ClockInMigrations migrations) {
    // Passes context and migrations straight to the module; a null result throws
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideRealm(context, migrations));
  }
}
