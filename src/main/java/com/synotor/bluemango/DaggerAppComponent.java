/*
 * Builds the app's dependency graph as nested components: the builder makes one application
 * component, which hands out activity-retained components, and those hand out activity, view-model
 * and fragment components that keep references to their parents. Most objects are made by a
 * SwitchingProvider whose integer id picks a constructor or module call, and it fetches its own
 * dependencies from the component's provider fields only when get() runs. Providers wrapped in
 * DoubleCheck give one shared instance per component, while bare ones build a new object on every
 * get(). A component must finish its initialize methods before any provider is read, and each
 * builder needs its required input set before build().
 */
package com.synotor.bluemango;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;

import app.data.AppRepository;
import account.AppRepositoryImpl;
import app.account.EventDataSource;
import account.EventRepository;
import app.account.LoginDataSource;
import app.account.LoginRepository;
import app.account.MediaUploadRepository;
import account.MediaUploadRepositoryImpl;
import app.account.OrderRepository;
import account.OrderRepositoryImpl;
import app.account.SettingsDataSource;
import app.account.SettingsRepository;
import okhttp3.logging.HttpLoggingInterceptor;
import app.di.ApiServiceProvider;
import app.di.ApplicationScopeProvider;
import app.di.BoundRepositoryProvider;
import app.di.ConfigProvider;
import app.di.CoroutineDispatcherProvider;
import app.di.CoroutineModule;
import app.di.DatabaseProvider;
import app.di.DisposableProvider;
import app.di.GsonProvider;
import app.di.IoScopeProvider;
import app.di.MapProvider;
import app.di.NetworkModule;
import app.di.OkHttpClientProvider;
import app.di.ProtectedApiHeaderProvider;
import app.di.ProtectedApiHeaderWithSignProvider;
import app.di.ProtectedUploadApiHeaderProvider;
import app.di.RealmProvider;
import app.di.RetrofitProtectApiHeaderProvider;
import app.di.StringProvider;
import app.di.StringValueProvider;
import app.di.UnboundRepositoryProvider;
import inject.MeFragmentInjector;
import app.data.AppDataManager;
import app.data.DataManager;
import app.account.Repository;
import app.prefs.AppPreferencesHelper;
import app.prefs.PreferencesHelper;
import kotlin.coroutines.CoroutineContext;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.synotor.bluemango.data.db.ClockInMigrations;
import com.synotor.bluemango.data.db.RealmDiscoveryDataSource;
import com.synotor.bluemango.data.db.RealmQueries;
import com.synotor.bluemango.data.network.DataApi;
import com.synotor.bluemango.data.network.NetworkApiImpl;
import com.synotor.bluemango.data.network.model.ApiHeader;
import com.synotor.bluemango.data.network.tencent.CosUploader;
import com.synotor.bluemango.data.network.tencent.Uploader;
import com.synotor.bluemango.resource.WebResourceManager;
import com.synotor.bluemango.ui.debug.DebugActivity;
import com.synotor.bluemango.ui.debug.DebugFlags;
import com.synotor.bluemango.ui.debug.DebugRepository;
import com.synotor.bluemango.ui.debug.DebugViewModel;
import com.synotor.bluemango.ui.debug.DebugViewModelNames;
import com.synotor.bluemango.ui.debug.DebugViewModelRefs;
import com.synotor.bluemango.ui.liveroom.LiveRoomActivity;
import com.synotor.bluemango.ui.liveroom.LiveRoomFlags;
import com.synotor.bluemango.ui.liveroom.LiveRoomViewModel;
import com.synotor.bluemango.ui.liveroom.LiveRoomViewModelNames;
import com.synotor.bluemango.ui.liveroom.LiveRoomViewModelRefs;
import com.synotor.bluemango.ui.liveroom.trtc.VideoClassRepository;
import com.synotor.bluemango.ui.login.LoginFlags;
import com.synotor.bluemango.ui.login.LoginMasterActivity;
import com.synotor.bluemango.ui.login.LoginMasterActivityInjector;
import com.synotor.bluemango.ui.login.LoginPresenterImpl;
import com.synotor.bluemango.ui.login.LoginViewModel;
import com.synotor.bluemango.ui.login.LoginViewModelNames;
import com.synotor.bluemango.ui.login.LoginViewModelRefs;
import com.synotor.bluemango.ui.login.fragment.LoginPresenter;
import com.synotor.bluemango.ui.login.fragment.LoginSelectFragment;
import com.synotor.bluemango.ui.login.fragment.auth.AuthPhoneFragment;
import com.synotor.bluemango.ui.login.fragment.codeCheck.CodeCheckFragment;
import com.synotor.bluemango.ui.login.fragment.phoneLogin.PhoneLoginFragment;
import com.synotor.bluemango.ui.main.MainActivity;
import com.synotor.bluemango.ui.main.MainActivityMembersInjector;
import com.synotor.bluemango.ui.main.MainPresenter;
import com.synotor.bluemango.ui.me.MeFragment;
import com.synotor.bluemango.ui.me.MePresenter;
import com.synotor.bluemango.ui.setting.control.ParentControlActivity;
import com.synotor.bluemango.ui.setting.control.ParentControlFlags;
import com.synotor.bluemango.ui.setting.control.ParentControlViewModel;
import com.synotor.bluemango.ui.setting.control.ParentControlViewModelClassName;
import com.synotor.bluemango.ui.setting.control.ParentControlViewModelRef;
import com.synotor.bluemango.ui.setting.languages.LanguagesActivity;
import com.synotor.bluemango.ui.setting.languages.LanguagesFlags;
import com.synotor.bluemango.ui.setting.languages.LanguagesViewModel;
import com.synotor.bluemango.ui.setting.languages.LanguagesViewModelClassName;
import com.synotor.bluemango.ui.setting.languages.LanguagesViewModelRef;
import com.synotor.bluemango.ui.setting.liveroom.LiveRoomSettingActivity;
import com.synotor.bluemango.ui.setting.liveroom.LiveRoomSettingFlags;
import com.synotor.bluemango.ui.setting.liveroom.LiveRoomSettingViewModel;
import com.synotor.bluemango.ui.setting.liveroom.LiveRoomSettingViewModelClassName;
import com.synotor.bluemango.ui.setting.liveroom.LiveRoomSettingViewModelRef;
import com.synotor.bluemango.ui.splash.BaseSplashActivity;
import com.synotor.bluemango.ui.splash.SplashFlags;
import com.synotor.bluemango.ui.splash.SplashViewModel;
import com.synotor.bluemango.ui.splash.SplashViewModelClassName;
import com.synotor.bluemango.ui.splash.SplashViewModelRef;

import io.realm.RealmConfiguration;

import java.util.Map;
import java.util.Set;

import kotlinx.coroutines.CoroutineExceptionHandler;

import okhttp3.OkHttpClient;
import io.reactivex.disposables.CompositeDisposable;
import kotlinx.coroutines.CoroutineDispatcher;
import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public abstract class DaggerAppComponent {
  /**
   * Each call returns a new, empty builder, so two builders yield two independent graphs, each
   * with its own cached objects.
   */
  public static AppComponentBuilder builder() {
    return new AppComponentBuilder();
  }

  /**
   * Collects the three modules for one application component; only the application context module
   * must be supplied by the caller.
   */
  public static final class AppComponentBuilder {
    /**
     * Required; build fails if this was never set.
     */
    private ApplicationContextModule appModule;

    /**
     * No setter exists for this or storageModule, so both stay null until build fills them with
     * defaults.
     */
    private NetworkModule networkModule;

    private CoroutineModule storageModule;

    /**
     * Stores the module and returns this builder for chaining; a null argument throws
     * NullPointerException here rather than at build.
     */
    public AppComponentBuilder applicationContextModule(ApplicationContextModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public BaseApplicationComponent build() {
      // Throws IllegalStateException when applicationContextModule was never called, because every
      // Context and Application handed out below comes from this module.
      Preconditions.checkBuilderRequirement(appModule, ApplicationContextModule.class);
      // Defaults are created once per builder: a second build on the same builder reuses the same
      // NetworkModule and CoroutineModule instances, while each AppComponentImpl still gets its
      // own cached objects.
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (storageModule == null) {
        this.storageModule = new CoroutineModule();
      }
      // Each build returns a new component whose constructor assigns every provider field before
      // returning.
      return new AppComponentImpl(appModule, networkModule, storageModule);
    }

    /**
     * Private, so builder() is the only way to obtain one.
     */
    private AppComponentBuilder() {
    }
  }

  /**
   * Application-level component. Every binding is served by a SwitchingProvider whose integer id
   * selects a case in its get(); the fields are assigned in initialize and initialize2, most
   * wrapped by DoubleCheck.provider and a few left bare.
   */
  private static final class AppComponentImpl extends BaseApplicationComponent {
    /**
     * Caches the String from StringValueProvider (id 4) that AppPreferencesHelper receives as its
     * second argument.
     */
    Provider provideStringValueProvider;

    /**
     * Single Gson shared by AppPreferencesHelper (id 3) and NetworkApiImpl (id 1).
     */
    Provider gsonProvider;

    // Undecorated provider that the double-checked preferences provider wraps
    Provider rawPreferencesHelperProvider;

    /**
     * Cached wrapper around rawPreferencesHelperProvider; every consumer reads this field, so one
     * AppPreferencesHelper serves the headers, the repositories and the getPreferences entry
     * point.
     */
    Provider appPreferencesHelperProvider;

    /**
     * The four cached header providers (ids 2, 6, 7 and 8) each take the shared preferences helper
     * and are combined by createApiHeader.
     */
    Provider protectedApiHeaderProvider;

    Provider protectedUploadApiHeaderProvider;

    Provider retrofitProtectApiHeaderProvider;

    Provider protectedApiHeaderWithSignProvider;

    /**
     * Map handed to the API service built by id 9.
     */
    Provider mapProvider;

    /**
     * Its value is cast to HttpLoggingInterceptor and passed into the OkHttpClient built by id 11.
     */
    Provider provideConfigProvider;

    /**
     * One cached OkHttpClient reused by NetworkApiImpl and by every API service built by id 9.
     */
    Provider okHttpClientProvider;

    /**
     * Left uncached and handed to NetworkApiImpl as a Provider itself, so each get() on it calls
     * provideApiService again and builds a new service object.
     */
    Provider apiServiceHolderProvider;

    /**
     * Bare id 1; in this file it is read only through dataApiProvider, which is what makes
     * NetworkApiImpl a single instance.
     */
    Provider networkApiImplProvider;

    /**
     * The one DataApi given to AppDataManager, LoginRepository, OrderRepositoryImpl, CosUploader,
     * EventRepository and SettingsRepository.
     */
    Provider dataApiProvider;

    /**
     * Cached ClockInMigrations from DatabaseProvider, fed into the Realm configuration built by id
     * 14.
     */
    Provider realmModuleProvider;

    /**
     * Cached RealmConfiguration used by the discovery data source.
     */
    Provider realmProvider;

    /**
     * Bare id 13, reached only through realmQueriesProvider.
     */
    Provider realmDiscoveryDataSourceProvider;

    /**
     * Single RealmDiscoveryDataSource exposed as RealmQueries to the login, event, settings and
     * data manager objects.
     */
    Provider realmQueriesProvider;

    /**
     * Cached LoginDataSource backed by LoginRepository (id 16); also read directly by
     * createLoginDependencies.
     */
    Provider provideLoginDataSourceProvider;

    /**
     * Cached OrderRepositoryImpl; the same instance is returned by getOrderRepository and passed
     * to AppDataManager.
     */
    Provider provideOrderRepositoryProvider;

    /**
     * Cached Uploader, a CosUploader built from the application context and DataApi.
     */
    Provider uploaderProvider;

    /**
     * Cached MediaUploadRepositoryImpl around the shared uploader; used by AppDataManager and
     * VideoClassRepository.
     */
    Provider mediaUploadRepositoryProvider;

    /**
     * Cached EventDataSource backed by EventRepository (id 20).
     */
    Provider provideEventDataSourceProvider;

    // Undecorated provider that the double-checked data manager provider wraps
    Provider rawAppDataManagerProvider;

    /**
     * Cached AppDataManager, read by the resource manager, the repository, all presenters and the
     * debug and video repositories.
     */
    Provider appDataManagerProvider;

    /**
     * Cached WebResourceManager; getCacheManager, getResourceManager and SplashViewModel all
     * receive this one instance.
     */
    Provider resourcesProvider;

    /**
     * Cached AppRepositoryImpl, given to MainPresenter and returned by getRepository.
     */
    Provider repositoryProvider;

    /**
     * Cached dispatcher from ApplicationScopeProvider (id 23), used by the bound context and by
     * DebugRepository.
     */
    Provider applicationScopeProvider;

    /**
     * Cached dispatcher from IoScopeProvider (id 25), used only by the unbound context.
     */
    Provider ioScopeProvider;

    /**
     * Its value is cast to CoroutineExceptionHandler at both uses, ids 24 and 27.
     */
    Provider ioDispatcherProvider;

    /**
     * Cached CoroutineContext (id 24) handed to DebugViewModel.
     */
    Provider unboundRepositoryProvider;

    /**
     * Cached CoroutineContext (id 27) handed to VideoClassRepository.
     */
    Provider boundRepositoryProvider;

    /**
     * Cached SettingsRepository (id 28) for ParentControlViewModel.
     */
    Provider provideSettingsDataSourceProvider;

    /**
     * Self-reference passed to every SwitchingProvider so it can reach the provider fields and
     * modules at get() time.
     */
    private final AppComponentImpl appComponentImpl = this;

    /**
     * Module instances kept for the static accessors; the SwitchingProvider cases call module
     * functions with them.
     */
    private final ApplicationContextModule appModule;

    private final NetworkModule networkModule;

    private final CoroutineModule storageModule;

    /**
     * Stores the modules first, then assigns every provider field; no get() runs here, so nothing
     * is built until an entry point is called.
     */
    AppComponentImpl(ApplicationContextModule appModuleParam,
        NetworkModule networkModuleParam, CoroutineModule storageModuleParam) {
      this.appModule = appModuleParam;
      this.networkModule = networkModuleParam;
      this.storageModule = storageModuleParam;
      // Both initialize methods must finish before any get(), because SwitchingProvider reads the
      // fields lazily and would find null otherwise.
      initialize(appModuleParam, networkModuleParam, storageModuleParam);
      initialize2(appModuleParam, networkModuleParam, storageModuleParam);
    }

    /**
     * Static accessors used by the SwitchingProvider cases to reach the modules of a given
     * component.
     */
    static ApplicationContextModule getApplicationModule(AppComponentImpl instance) {
      return instance.appModule;
    }

    static NetworkModule getNetworkModule(AppComponentImpl instance) {
      return instance.networkModule;
    }

    static CoroutineModule getStorageModule(AppComponentImpl instance) {
      return instance.storageModule;
    }

    /**
     * Assignment order matters only where a field wraps another field: the raw preferences,
     * NetworkApiImpl, discovery and data manager providers are each set on the line before their
     * cached wrapper.
     */
    private void initialize(final ApplicationContextModule appModuleParam,
        final NetworkModule networkModuleParam, final CoroutineModule storageModuleParam) {
      // Ids do not follow field order; the id alone selects the switch case, so keeping each id
      // paired with the right field is what matters when editing.
      this.provideStringValueProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 4));
      this.gsonProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 5));
      this.rawPreferencesHelperProvider = new SwitchingProvider(appComponentImpl, 3);
      // Wrapping the raw provider makes the first get() build AppPreferencesHelper and every later
      // get() return that same object.
      this.appPreferencesHelperProvider = DoubleCheck.provider(rawPreferencesHelperProvider);
      this.protectedApiHeaderProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 2));
      this.protectedUploadApiHeaderProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 6));
      this.retrofitProtectApiHeaderProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 7));
      this.protectedApiHeaderWithSignProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 8));
      this.mapProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 10));
      this.provideConfigProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 12));
      // Assigned after provideConfigProvider, but reads it only when first requested, so this
      // order is not required.
      this.okHttpClientProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 11));
      this.apiServiceHolderProvider = new SwitchingProvider(appComponentImpl, 9);
      this.networkApiImplProvider = new SwitchingProvider(appComponentImpl, 1);
      // Cached so every repository sees the same NetworkApiImpl and the same ApiHeader built
      // inside it.
      this.dataApiProvider = DoubleCheck.provider(networkApiImplProvider);
      this.realmModuleProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 15));
      this.realmProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 14));
      this.realmDiscoveryDataSourceProvider = new SwitchingProvider(appComponentImpl, 13);
      // Cached so one RealmDiscoveryDataSource serves every RealmQueries consumer.
      this.realmQueriesProvider = DoubleCheck.provider(realmDiscoveryDataSourceProvider);
      this.provideLoginDataSourceProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 16));
      this.provideOrderRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 17));
      this.uploaderProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 19));
      this.mediaUploadRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 18));
      this.provideEventDataSourceProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 20));
      this.rawAppDataManagerProvider = new SwitchingProvider(appComponentImpl, 0);
      // Example chain: the first get() here runs id 0, which pulls dataApi (id 1, building the
      // headers and so the preferences helper through ids 2 and 3), then realm queries, login,
      // order, upload and event sources, each cached as it is made.
      this.appDataManagerProvider = DoubleCheck.provider(rawAppDataManagerProvider);
    }

    /**
     * Depends on fields set in initialize, such as appDataManagerProvider, only at get() time.
     */
    private void initialize2(final ApplicationContextModule appModuleParam,
        final NetworkModule networkModuleParam, final CoroutineModule storageModuleParam) {
      // The resource manager and repository both read the cached data manager from initialize.
      this.resourcesProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 21));
      this.repositoryProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 22));
      // Ids 23 and 25 both yield CoroutineDispatcher and differ only by field. The bound
      // repository (27) takes the application scope, while the unbound one (24) takes the io
      // scope.
      this.applicationScopeProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 23));
      this.ioScopeProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 25));
      // Shared by both CoroutineContext providers below.
      this.ioDispatcherProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 26));
      // Combines the io-scope dispatcher with the value from ioDispatcherProvider.
      this.unboundRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 24));
      // Combines the application-scope dispatcher with the same cached handler object, so the two
      // contexts share one handler.
      this.boundRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 27));
      // Cached so every ParentControlViewModel gets the same SettingsRepository.
      this.provideSettingsDataSourceProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 28));
    }

    /**
     * Nothing is injected into MainApplication by this component.
     */
    @Override
    public void injectMainApplication(MainApplication mainApplication) {
    }

    /**
     * Returns an empty immutable set on every call.
     */
    @Override
    public Set getDisableFragmentGetContextFix() {
      return ImmutableSet.of();
    }

    /**
     * These accessors cast and return a cached value, so repeated calls return the same object.
     */
    @Override
    public OrderRepository getOrderRepository() {
      return (OrderRepository) provideOrderRepositoryProvider.get();
    }

    @Override
    public Repository getRepository() {
      return (Repository) repositoryProvider.get();
    }

    @Override
    public PreferencesHelper getPreferences() {
      return (PreferencesHelper) appPreferencesHelperProvider.get();
    }

    @Override
    public WebResourceManager getCacheManager() {
      return (WebResourceManager) resourcesProvider.get();
    }

    /**
     * Unlike the other accessors, no provider field backs this; provideDisposable runs on every
     * call, so the component caches nothing for it.
     */
    @Override
    public CompositeDisposable getDisposables() {
      return DisposableProvider.provideDisposable(networkModule);
    }

    /**
     * The first call triggers the chain described at appDataManagerProvider; later calls return
     * the cached AppDataManager.
     */
    @Override
    public DataManager getAppRepository() {
      return (DataManager) appDataManagerProvider.get();
    }

    /**
     * Returns the same provider's value as getCacheManager.
     */
    @Override
    public WebResourceManager getResourceManager() {
      return (WebResourceManager) resourcesProvider.get();
    }

    /**
     * Each call returns a new builder and so a new retained component, while all of them share
     * this component's cached objects.
     */
    @Override
    public dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedComponentBuilder(appComponentImpl);
    }

    /**
     * The builder needs no reference to this component, since the service component it builds
     * injects nothing.
     */
    @Override
    public dagger.hilt.android.internal.builders.ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceComponentBuilder();
    }

    /**
     * Builds a new ApiHeader on each call, with fresh public and public-with-sign headers plus the
     * four cached protected headers; only NetworkApiImpl (id 1) calls it, and that runs once
     * through dataApiProvider.
     */
    ApiHeader createApiHeader() {
      return new ApiHeader(new ApiHeader.PublicApiHeader(), (ApiHeader.ProtectedApiHeader) protectedApiHeaderProvider.get(), (ApiHeader.ProtectedUploadApiHeader) protectedUploadApiHeaderProvider.get(), (ApiHeader.RetrofitProtectApiHeader) retrofitProtectApiHeaderProvider.get(), new ApiHeader.PublicApiHeaderWithSign(), (ApiHeader.ProtectedApiHeaderWithSign) protectedApiHeaderWithSignProvider.get());
    }

    /**
     * One class serves all 29 ids, 0 to 28; an instance holds only its component and id and caches
     * nothing itself.
     */
    private static final class SwitchingProvider implements Provider {
      private final AppComponentImpl appComponentImpl;

      private final int id;

      SwitchingProvider(AppComponentImpl appComponentImpl, int id) {
        this.appComponentImpl = appComponentImpl;
        this.id = id;
      }

      /**
       * Builds a new object on each call; dependencies come from the component's provider fields,
       * so cached ones are shared and uncached ones are rebuilt.
       */
      @Override
      public Object get() {
        switch (id) {
          // AppDataManager gets the Application plus seven cached dependencies, so constructing it
          // can build the whole network, storage and preferences layer on first use.
          case 0: // app.data.AppDataManager
          return new AppDataManager(ApplicationContextModule_ProvideApplicationFactory.provideApplication(AppComponentImpl.getApplicationModule(appComponentImpl)), (DataApi) appComponentImpl.dataApiProvider.get(), (RealmQueries) appComponentImpl.realmQueriesProvider.get(), (PreferencesHelper) appComponentImpl.appPreferencesHelperProvider.get(), (LoginDataSource) appComponentImpl.provideLoginDataSourceProvider.get(), (OrderRepository) appComponentImpl.provideOrderRepositoryProvider.get(), (MediaUploadRepository) appComponentImpl.mediaUploadRepositoryProvider.get(), (EventDataSource) appComponentImpl.provideEventDataSourceProvider.get());

          // Passes the API service provider itself, not a service, so NetworkApiImpl decides when
          // a service is created.
          case 1: // com.synotor.bluemango.data.network.NetworkApiImpl
          return new NetworkApiImpl(appComponentImpl.createApiHeader(), appComponentImpl.apiServiceHolderProvider, (Gson) appComponentImpl.gsonProvider.get(), (OkHttpClient) appComponentImpl.okHttpClientProvider.get());

          // Each protected header is built from the same cached AppPreferencesHelper.
          case 2: // com.synotor.bluemango.data.network.model.ApiHeader.ProtectedApiHeader
          return ProtectedApiHeaderProvider.provideProtectedApiHeader(AppComponentImpl.getNetworkModule(appComponentImpl), (PreferencesHelper) appComponentImpl.appPreferencesHelperProvider.get());

          // Needs the Context, the String from id 4 and the Gson from id 5; being bare, it is
          // reached only through appPreferencesHelperProvider.
          case 3: // app.prefs.AppPreferencesHelper
          return new AppPreferencesHelper(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.getApplicationModule(appComponentImpl)), (String) appComponentImpl.provideStringValueProvider.get(), (Gson) appComponentImpl.gsonProvider.get());

          case 4: // java.lang.String
          return StringValueProvider.provideStringValue(AppComponentImpl.getNetworkModule(appComponentImpl));

          case 5: // com.google.gson.Gson
          return GsonProvider.provideGson(AppComponentImpl.getNetworkModule(appComponentImpl));

          case 6: // com.synotor.bluemango.data.network.model.ApiHeader.ProtectedUploadApiHeader
          return ProtectedUploadApiHeaderProvider.provideProtectedUploadApiHeader(AppComponentImpl.getNetworkModule(appComponentImpl), (PreferencesHelper) appComponentImpl.appPreferencesHelperProvider.get());

          case 7: // com.synotor.bluemango.data.network.model.ApiHeader.RetrofitProtectApiHeader
          return RetrofitProtectApiHeaderProvider.provideRetrofitProtectApiHeader(AppComponentImpl.getNetworkModule(appComponentImpl), (PreferencesHelper) appComponentImpl.appPreferencesHelperProvider.get());

          case 8: // com.synotor.bluemango.data.network.model.ApiHeader.ProtectedApiHeaderWithSign
          return ProtectedApiHeaderWithSignProvider.provideProtectedApiHeaderWithSign(AppComponentImpl.getNetworkModule(appComponentImpl), (PreferencesHelper) appComponentImpl.appPreferencesHelperProvider.get());

          // StringProvider.provideString is called anew each time and is not cached; the map and
          // client come from cached providers.
          case 9: // api service
          return ApiServiceProvider.provideApiService(AppComponentImpl.getNetworkModule(appComponentImpl), StringProvider.provideString(AppComponentImpl.getNetworkModule(appComponentImpl)), (Map) appComponentImpl.mapProvider.get(), (OkHttpClient) appComponentImpl.okHttpClientProvider.get());

          case 10: // java.util.Map
          return MapProvider.provideMap(AppComponentImpl.getNetworkModule(appComponentImpl));

          // Uses the application Context and the interceptor from id 12.
          case 11: // OkHttpClient
          return OkHttpClientProvider.provideOkHttpClient(AppComponentImpl.getNetworkModule(appComponentImpl), ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.getApplicationModule(appComponentImpl)), (HttpLoggingInterceptor) appComponentImpl.provideConfigProvider.get());

          case 12: // okhttp3.logging.HttpLoggingInterceptor
          return ConfigProvider.provideConfig(AppComponentImpl.getNetworkModule(appComponentImpl));

          // Wraps the cached RealmConfiguration; read only through realmQueriesProvider.
          case 13: // com.synotor.bluemango.data.db.RealmDiscoveryDataSource
          return new RealmDiscoveryDataSource((RealmConfiguration) appComponentImpl.realmProvider.get());

          // Configuration built from the network module, the Context and the migrations object
          // from id 15.
          case 14: // RealmConfiguration
          return RealmProvider.provideRealm(AppComponentImpl.getNetworkModule(appComponentImpl), ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.getApplicationModule(appComponentImpl)), (ClockInMigrations) appComponentImpl.realmModuleProvider.get());

          case 15: // com.synotor.bluemango.data.db.ClockInMigrations
          return DatabaseProvider.provideDatabase(AppComponentImpl.getNetworkModule(appComponentImpl));

          // The key is LoginDataSource, but the object is a LoginRepository built from DataApi,
          // preferences and realm queries.
          case 16: // app.account.LoginDataSource
          return new LoginRepository((DataApi) appComponentImpl.dataApiProvider.get(), (PreferencesHelper) appComponentImpl.appPreferencesHelperProvider.get(), (RealmQueries) appComponentImpl.realmQueriesProvider.get());

          case 17: // app.account.OrderRepository
          return new OrderRepositoryImpl((DataApi) appComponentImpl.dataApiProvider.get());

          case 18: // account.MediaUploadRepository
          return new MediaUploadRepositoryImpl((Uploader) appComponentImpl.uploaderProvider.get());

          // Key Uploader, concrete CosUploader taking the Context and DataApi.
          case 19: // com.synotor.bluemango.data.network.tencent.Uploader
          return new CosUploader(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.getApplicationModule(appComponentImpl)), (DataApi) appComponentImpl.dataApiProvider.get());

          case 20: // app.account.EventDataSource
          return new EventRepository((DataApi) appComponentImpl.dataApiProvider.get(), (RealmQueries) appComponentImpl.realmQueriesProvider.get(), (PreferencesHelper) appComponentImpl.appPreferencesHelperProvider.get());

          // Needs the cached data manager, so the first resource manager request also builds
          // AppDataManager if it does not exist yet.
          case 21: // com.synotor.bluemango.resource.WebResourceManager
          return new WebResourceManager(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.getApplicationModule(appComponentImpl)), (DataManager) appComponentImpl.appDataManagerProvider.get(), (PreferencesHelper) appComponentImpl.appPreferencesHelperProvider.get());

          // Wraps the same cached DataManager.
          case 22: // app.data.AppRepository
          return new AppRepositoryImpl((DataManager) appComponentImpl.appDataManagerProvider.get());

          case 23: // CoroutineDispatcher
          return ApplicationScopeProvider.provideApplicationScope(AppComponentImpl.getStorageModule(appComponentImpl));

          // Takes the io-scope dispatcher (id 25) and the handler (id 26).
          case 24: // CoroutineContext
          return UnboundRepositoryProvider.provideUnboundRepository(AppComponentImpl.getStorageModule(appComponentImpl), (CoroutineDispatcher) appComponentImpl.ioScopeProvider.get(), (CoroutineExceptionHandler) appComponentImpl.ioDispatcherProvider.get());

          case 25: // CoroutineDispatcher
          return IoScopeProvider.provideIoScope(AppComponentImpl.getStorageModule(appComponentImpl));

          // Value from provideCoroutineDispatcher; callers cast it to CoroutineExceptionHandler.
          case 26: // CoroutineExceptionHandler
          return CoroutineDispatcherProvider.provideCoroutineDispatcher(AppComponentImpl.getStorageModule(appComponentImpl));

          // Same handler as id 24, but with the application-scope dispatcher (id 23).
          case 27: // CoroutineContext
          return BoundRepositoryProvider.provideBoundRepository(AppComponentImpl.getStorageModule(appComponentImpl), (CoroutineDispatcher) appComponentImpl.applicationScopeProvider.get(), (CoroutineExceptionHandler) appComponentImpl.ioDispatcherProvider.get());

          // provideDisposable is called on each construction; since this id is cached, that
          // happens once per component.
          case 28: // app.account.SettingsDataSource
          return new SettingsRepository((DataApi) appComponentImpl.dataApiProvider.get(), (RealmQueries) appComponentImpl.realmQueriesProvider.get(), (PreferencesHelper) appComponentImpl.appPreferencesHelperProvider.get(), DisposableProvider.provideDisposable(AppComponentImpl.getNetworkModule(appComponentImpl)));

          // An id outside 0 to 28 throws AssertionError carrying the id, which happens only if a
          // constructor call above passes an unmapped number.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Activity-retained component: holds the app component and one cached lifecycle, and the
   * activity and view-model components made below it keep a reference back to this instance.
   */
  private static final class ActivityRetainedComponentImpl extends FragmentComponentBase {
    Provider retainedLifecycleProvider;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl = this;

    private final AppComponentImpl appComponentImpl;

    /**
     * The SavedStateHandleHolder is checked by the builder but not stored here.
     */
    ActivityRetainedComponentImpl(AppComponentImpl appComponentImpl,
        SavedStateHandleHolder componentManagerParam) {
      this.appComponentImpl = appComponentImpl;
      initialize(componentManagerParam);
    }

    private void initialize(final SavedStateHandleHolder componentManagerParam) {
      // Cached per retained component, so each retained component returns its own
      // ActivityRetainedLifecycle on every call of getActivityRetainedLifecycle.
      this.retainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, activityRetainedComponentImpl, 0));
    }

    /**
     * New builder per call, bound to this retained component and the app component.
     */
    @Override
    public dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityComponentBuilder(appComponentImpl, activityRetainedComponentImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return (ActivityRetainedLifecycle) retainedLifecycleProvider.get();
    }

    /**
     * Only id 0 exists; the component references are kept, but the single case uses neither.
     */
    private static final class SwitchingProvider implements Provider {
      private final AppComponentImpl appComponentImpl;

      private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

      private final int id;

      SwitchingProvider(AppComponentImpl appComponentImpl,
          ActivityRetainedComponentImpl activityRetainedComponentImpl, int id) {
        this.appComponentImpl = appComponentImpl;
        this.activityRetainedComponentImpl = activityRetainedComponentImpl;
        this.id = id;
      }

      @Override
      public Object get() {
        switch (id) {
          case 0: // ActivityRetainedLifecycle
          return ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          // Any id other than 0 throws AssertionError.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * View-model component, one per ViewModelComponentBuilder.build; its seven providers are
   * uncached, so each get() makes a new view model.
   */
  private static final class ViewModelComponentImpl extends BaseViewModelFactory {
    Provider debugViewModelProvider;

    Provider languagesViewModelProvider;

    Provider liveRoomSettingViewModelProvider;

    Provider liveRoomViewModelProvider;

    Provider loginViewModelProvider;

    Provider parentControlViewModelProvider;

    Provider splashViewModelProvider;

    private final ViewModelComponentImpl viewModelComponentImpl = this;

    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    /**
     * The SavedStateHandle and ViewModelLifecycle are required by the builder, but no view model
     * here receives them.
     */
    ViewModelComponentImpl(AppComponentImpl appComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        SavedStateHandle savedStateHandleParam, ViewModelLifecycle ownerParam) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      initialize(savedStateHandleParam, ownerParam);
    }

    /**
     * Ids 0 to 6 match the switch cases and, through getHiltViewModelMap, the class-name keys.
     */
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle ownerParam) {
      this.debugViewModelProvider = new SwitchingProvider(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 0);
      this.languagesViewModelProvider = new SwitchingProvider(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 1);
      this.liveRoomSettingViewModelProvider = new SwitchingProvider(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 2);
      this.liveRoomViewModelProvider = new SwitchingProvider(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 3);
      this.loginViewModelProvider = new SwitchingProvider(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 4);
      this.parentControlViewModelProvider = new SwitchingProvider(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 5);
      this.splashViewModelProvider = new SwitchingProvider(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 6);
    }

    /**
     * Builds a fresh map on each call, keyed by each view model's class name; values are
     * providers, so a view model is created only when its provider's get() runs, and
     * ImmutableMap's build throws IllegalArgumentException if two keys are equal.
     */
    @Override
    public Map getHiltViewModelMap() {
      return LazyClassKeyMap.of(ImmutableMap.<String, Object>builderWithExpectedSize(7).put(DebugViewModelNames.viewModelClassName, debugViewModelProvider).put(LanguagesViewModelClassName.viewModelClassName, languagesViewModelProvider).put(LiveRoomSettingViewModelClassName.viewModelClassName, liveRoomSettingViewModelProvider).put(LiveRoomViewModelNames.viewModelClassName, liveRoomViewModelProvider).put(LoginViewModelNames.viewModelClassName, loginViewModelProvider).put(ParentControlViewModelClassName.viewModelClassName, parentControlViewModelProvider).put(SplashViewModelClassName.viewModelClassName, splashViewModelProvider).build()
  );
    }

    /**
     * Empty on every call; no assisted factories are registered.
     */
    @Override
    public Map getHiltViewModelAssistedMap() {
      return ImmutableMap.of();
    }

    /**
     * New DebugRepository per call, sharing the cached data manager and the application-scope
     * dispatcher.
     */
    DebugRepository createDebugDependencies() {
      return new DebugRepository((DataManager) appComponentImpl.appDataManagerProvider.get(), (CoroutineDispatcher) appComponentImpl.applicationScopeProvider.get());
    }

    /**
     * New LoginPresenter per call; provideDisposable is also called each time.
     */
    LoginPresenter createLoginDependencies() {
      return new LoginPresenter((DataManager) appComponentImpl.appDataManagerProvider.get(), (LoginDataSource) appComponentImpl.provideLoginDataSourceProvider.get(), DisposableProvider.provideDisposable(AppComponentImpl.getNetworkModule(appComponentImpl)));
    }

    /**
     * New VideoClassRepository per call with the bound context (id 27), so it runs on the
     * application-scope dispatcher rather than the io one.
     */
    VideoClassRepository createVideoClassRepository() {
      return new VideoClassRepository((DataManager) appComponentImpl.appDataManagerProvider.get(), (MediaUploadRepository) appComponentImpl.mediaUploadRepositoryProvider.get(), DisposableProvider.provideDisposable(AppComponentImpl.getNetworkModule(appComponentImpl)), (CoroutineContext) appComponentImpl.boundRepositoryProvider.get());
    }

    /**
     * Holds all three component levels; the cases read app-level providers and the helper methods
     * above.
     */
    private static final class SwitchingProvider implements Provider {
      private final AppComponentImpl appComponentImpl;

      private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

      private final ViewModelComponentImpl viewModelComponentImpl;

      private final int id;

      SwitchingProvider(AppComponentImpl appComponentImpl,
          ActivityRetainedComponentImpl activityRetainedComponentImpl,
          ViewModelComponentImpl viewModelComponentImpl, int id) {
        this.appComponentImpl = appComponentImpl;
        this.activityRetainedComponentImpl = activityRetainedComponentImpl;
        this.viewModelComponentImpl = viewModelComponentImpl;
        this.id = id;
      }

      @Override
      public Object get() {
        switch (id) {
          // DebugViewModel gets a new DebugRepository and the unbound context (id 24).
          case 0: // com.synotor.bluemango.ui.debug.DebugViewModel
          return new DebugViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(AppComponentImpl.getApplicationModule(appComponentImpl)), viewModelComponentImpl.createDebugDependencies(), (CoroutineContext) appComponentImpl.unboundRepositoryProvider.get());

          // The languages and live room setting view models need only the Application.
          case 1: // com.synotor.bluemango.ui.setting.languages.LanguagesViewModel
          return new LanguagesViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(AppComponentImpl.getApplicationModule(appComponentImpl)));

          case 2: // com.synotor.bluemango.ui.setting.liveroom.LiveRoomSettingViewModel
          return new LiveRoomSettingViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(AppComponentImpl.getApplicationModule(appComponentImpl)));

          // Each live room view model gets its own VideoClassRepository.
          case 3: // com.synotor.bluemango.ui.liveroom.LiveRoomViewModel
          return new LiveRoomViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(AppComponentImpl.getApplicationModule(appComponentImpl)), viewModelComponentImpl.createVideoClassRepository());

          // Each login view model gets its own LoginPresenter.
          case 4: // com.synotor.bluemango.ui.login.LoginViewModel
          return new LoginViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(AppComponentImpl.getApplicationModule(appComponentImpl)), viewModelComponentImpl.createLoginDependencies());

          // Parent control view models share the one cached SettingsRepository.
          case 5: // com.synotor.bluemango.ui.setting.control.ParentControlViewModel
          return new ParentControlViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(AppComponentImpl.getApplicationModule(appComponentImpl)), (SettingsDataSource) appComponentImpl.provideSettingsDataSourceProvider.get());

          // Splash view models share the cached WebResourceManager.
          case 6: // com.synotor.bluemango.ui.splash.SplashViewModel
          return new SplashViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(AppComponentImpl.getApplicationModule(appComponentImpl)), (WebResourceManager) appComponentImpl.resourcesProvider.get());

          // Any id above 6 throws AssertionError.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Activity component: holds the app and retained components and injects presenters into the two
   * activities that take one; the Activity passed in is not stored.
   */
  private static final class ActivityComponentImpl extends BaseActivityComponent {
    private final ActivityComponentImpl activityComponentImpl = this;

    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    ActivityComponentImpl(AppComponentImpl appComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl, Activity activityParam) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
    }

    /**
     * Sets a new LoginPresenterImpl through LoginMasterActivityInjector; the returned instance is
     * ignored by the caller.
     */
    private LoginMasterActivity injectLoginMasterActivity2(LoginMasterActivity instance) {
      LoginMasterActivityInjector.injectFactory(instance, createLoginMasterDependencies());
      return instance;
    }

    /**
     * Same pattern for MainActivity, with a new MainPresenter.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivityMembersInjector.injectFactory(instance, createMainDependencies());
      return instance;
    }

    /**
     * Each call builds a new key map and a new ViewModelComponentBuilder bound to this activity's
     * retained component, and passes both to the factory.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory(
        ) {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelComponentBuilder(appComponentImpl, activityRetainedComponentImpl));
    }

    /**
     * The entry points delegate to the private helpers above.
     */
    @Override
    public void injectLoginMasterActivity(LoginMasterActivity loginMasterActivity) {
      injectLoginMasterActivity2(loginMasterActivity);
    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivity2(mainActivity);
    }

    /**
     * These activities receive nothing from this component; their entry points are empty.
     */
    @Override
    public void injectLiveRoomSettingActivity(
        LiveRoomSettingActivity liveRoomSettingActivity) {
    }

    @Override
    public void injectBaseSplashActivity(BaseSplashActivity baseSplashActivity) {
    }

    @Override
    public void injectDebugActivity(DebugActivity debugActivity) {
    }

    @Override
    public void injectParentControlActivity(ParentControlActivity parentControlActivity) {
    }

    @Override
    public void injectLanguagesActivity(LanguagesActivity languagesActivity) {
    }

    @Override
    public void injectLiveRoomActivity(LiveRoomActivity liveRoomActivity) {
    }

    /**
     * New builder per call, so each fragment gets its own fragment component tied to this activity
     * component.
     */
    @Override
    public dagger.hilt.android.internal.builders.FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentComponentBuilder(appComponentImpl, activityRetainedComponentImpl, activityComponentImpl);
    }

    /**
     * Returns a builder of the same kind as the one given to getHiltInternalFactoryFactory.
     */
    @Override
    public dagger.hilt.android.internal.builders.ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelComponentBuilder(appComponentImpl, activityRetainedComponentImpl);
    }

    /**
     * View components need no parent reference since they inject nothing.
     */
    @Override
    public dagger.hilt.android.internal.builders.ViewComponentBuilder viewComponentBuilder() {
      return new ViewComponentBuilder();
    }

    /**
     * Calls each Flags method on every invocation, so the map holds their current results; keys
     * come from the Refs and Ref classes rather than the Names classes used by
     * getHiltViewModelMap, and an equal pair of keys would make build throw
     * IllegalArgumentException.
     */
    public Map getViewModelKeys() {
      return LazyClassKeyMap.of(ImmutableMap.<String, Object>builderWithExpectedSize(7)
      .put(DebugViewModelRefs.viewModelClassName, DebugFlags.isDebugEnabled())
      .put(LanguagesViewModelRef.viewModelClassName, LanguagesFlags.isLanguagesEnabled())
      .put(LiveRoomSettingViewModelRef.viewModelClassName, LiveRoomSettingFlags.isLiveRoomSettingEnabled())
      .put(LiveRoomViewModelRefs.viewModelClassName, LiveRoomFlags.isLiveRoomEnabled())
      .put(LoginViewModelRefs.viewModelClassName, LoginFlags.isLoginEnabled())
      .put(ParentControlViewModelRef.viewModelClassName, ParentControlFlags.isParentControlEnabled())
      .put(SplashViewModelRef.viewModelClassName, SplashFlags.isSplashEnabled())
      .build());
    }

    /**
     * New presenter per injection, sharing the cached data manager.
     */
    LoginPresenterImpl createLoginMasterDependencies() {
      return new LoginPresenterImpl((DataManager) appComponentImpl.appDataManagerProvider.get(), DisposableProvider.provideDisposable(AppComponentImpl.getNetworkModule(appComponentImpl)));
    }

    /**
     * Adds the cached Repository alongside the data manager and a disposable.
     */
    MainPresenter createMainDependencies() {
      return new MainPresenter((DataManager) appComponentImpl.appDataManagerProvider.get(), DisposableProvider.provideDisposable(AppComponentImpl.getNetworkModule(appComponentImpl)), (Repository) appComponentImpl.repositoryProvider.get());
    }
  }

  /**
   * Fragment component made per fragment by FragmentComponentBuilder; only MeFragment gets
   * anything injected, and the Fragment argument is not stored.
   */
  private static final class FragmentComponentImpl extends LoginFragmentBase {
    private final FragmentComponentImpl fragmentComponentImpl = this;

    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ActivityComponentImpl activityComponentImpl;

    FragmentComponentImpl(AppComponentImpl appComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        ActivityComponentImpl activityComponentImpl, Fragment fragmentParam) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.activityComponentImpl = activityComponentImpl;
    }

    /**
     * Sets a new MePresenter through MeFragmentInjector.
     */
    private MeFragment injectMeFragment2(MeFragment instance) {
      MeFragmentInjector.injectPresenter(instance, createMeDependencies());
      return instance;
    }

    /**
     * Delegates to the parent activity component, so fragments use the same flag map and a
     * view-model builder bound to the same retained component.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory(
        ) {
      return activityComponentImpl.getHiltInternalFactoryFactory();
    }

    /**
     * View-with-fragment components inject nothing, so the builder takes no references.
     */
    @Override
    public dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentComponentBuilder();
    }

    /**
     * Empty injectors: these fragments receive nothing here.
     */
    @Override
    public void injectLoginSelectFragment(LoginSelectFragment loginSelectFragment) {
    }

    @Override
    public void injectMeFragment(MeFragment meFragment) {
      injectMeFragment2(meFragment);
    }

    @Override
    public void injectCodeCheckFragment(CodeCheckFragment codeCheckFragment) {
    }

    @Override
    public void injectPhoneLoginFragment(PhoneLoginFragment phoneLoginFragment) {
    }

    @Override
    public void injectAuthPhoneFragment(AuthPhoneFragment authPhoneFragment) {
    }

    /**
     * New presenter per injection, with the cached data manager and a fresh provideDisposable
     * call.
     */
    MePresenter createMeDependencies() {
      return new MePresenter((DataManager) appComponentImpl.appDataManagerProvider.get(), DisposableProvider.provideDisposable(AppComponentImpl.getNetworkModule(appComponentImpl)));
    }
  }

  /**
   * Collects the two required inputs for one ViewModelComponentImpl; both setters reject null
   * immediately.
   */
  private static final class ViewModelComponentBuilder implements BaseViewModelFactory.Builder {
    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle owner;

    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    /**
     * Throws IllegalStateException if savedStateHandle or viewModelLifecycle was never called;
     * otherwise each call makes a new view-model component.
     */
    @Override
    public BaseViewModelFactory build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(owner, ViewModelLifecycle.class);
      return new ViewModelComponentImpl(appComponentImpl, activityRetainedComponentImpl, savedStateHandle, owner);
    }

    @Override
    public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle owner) {
      this.owner = Preconditions.checkNotNull(owner);
      return this;
    }

    /**
     * Private; created only by the activity component for a given retained component.
     */
    private ViewModelComponentBuilder(AppComponentImpl appComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
    }
  }

  /**
   * Needs a Fragment before build and keeps the three parent components to pass down.
   */
  private static final class FragmentComponentBuilder implements LoginFragmentBase.Builder {
    private Fragment fragment;

    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ActivityComponentImpl activityComponentImpl;

    /**
     * Throws IllegalStateException if fragment was never set.
     */
    @Override
    public LoginFragmentBase build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentComponentImpl(appComponentImpl, activityRetainedComponentImpl, activityComponentImpl, fragment);
    }

    @Override
    public FragmentComponentBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    private FragmentComponentBuilder(AppComponentImpl appComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        ActivityComponentImpl activityComponentImpl) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.activityComponentImpl = activityComponentImpl;
    }
  }

  /**
   * Needs an Activity before build.
   */
  private static final class ActivityComponentBuilder implements BaseActivityComponent.Builder {
    private Activity activity;

    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    @Override
    public ActivityComponentBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    /**
     * Each build returns a new ActivityComponentImpl sharing the same retained and app components.
     */
    @Override
    public BaseActivityComponent build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityComponentImpl(appComponentImpl, activityRetainedComponentImpl, activity);
    }

    private ActivityComponentBuilder(AppComponentImpl appComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
    }
  }

  /**
   * Builds a retained component once its SavedStateHandleHolder is set.
   */
  private static final class ActivityRetainedComponentBuilder implements FragmentComponentBase.Builder {
    private SavedStateHandleHolder componentManager;

    private final AppComponentImpl appComponentImpl;

    /**
     * Throws IllegalStateException if savedStateHandleHolder was never called.
     */
    @Override
    public FragmentComponentBase build() {
      Preconditions.checkBuilderRequirement(componentManager, SavedStateHandleHolder.class);
      return new ActivityRetainedComponentImpl(appComponentImpl, componentManager);
    }

    @Override
    public ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder componentManager) {
      this.componentManager = Preconditions.checkNotNull(componentManager);
      return this;
    }

    private ActivityRetainedComponentBuilder(AppComponentImpl appComponentImpl) {
      this.appComponentImpl = appComponentImpl;
    }
  }

  /**
   * No service, view or view-with-fragment class is an entry point, so these components inject
   * nothing; Hilt's managers still ask for their builders.
   */
  private static final class ServiceComponentBuilder implements ServiceEntryPoint {
    /**
     * Stored only so that build can check it was set.
     */
    private Service service;

    @Override
    public ServiceComponentBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    /**
     * Returns a new empty ServiceComponent after the check.
     */
    @Override
    public ServiceComponent build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceComponent() {};
    }
  }

  /**
   * Same pattern as the service builder, for plain views.
   */
  private static final class ViewComponentBuilder implements SingletonEntryPoint {
    private View view;

    @Override
    public ViewComponentBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public ViewComponent build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewComponent() {};
    }
  }

  /**
   * Same pattern, for views inside fragments.
   */
  private static final class ViewWithFragmentComponentBuilder implements ActivityRetainedEntryPoint {
    private View view;

    @Override
    public ViewWithFragmentComponentBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public ViewWithFragmentComponent build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentComponent() {};
    }
  }
}
