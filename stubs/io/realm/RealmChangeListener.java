// Stand-in for Realm's Java SDK (io.realm): called with the refreshed results after each commit.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
