package io.realm;

/**
 * Stands for the proxy interface Realm's annotation processor generates for ScoreSymbol (the
 * processor does not run in this build). It holds the realmGet$/realmSet$ accessors ScoreSymbol
 * implements.
 */
public interface com_synotor_bluemango_data_db_model_ScoreSymbolRealmProxyInterface {
    String realmGet$uuid();
    String realmGet$userUuid();
    String realmGet$scoreUuid();
    String realmGet$mtime();
    RealmList<String> realmGet$symbolList();
    void realmSet$uuid(String uuid);
    void realmSet$userUuid(String userUuid);
    void realmSet$scoreUuid(String scoreUuid);
    void realmSet$mtime(String mtime);
    void realmSet$symbolList(RealmList<String> symbolList);
}
