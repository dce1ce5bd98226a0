// Stand-in for Realm's io.realm.internal.RealmObjectProxy: the interface of generated managed
// proxies. This stand-in manages the model classes themselves, so nothing implements it.
package io.realm.internal;

/**
 * Realm's own interface also declares realmGet$proxyState, which this stub leaves out.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
