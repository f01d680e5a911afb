// Stand-in for Realm's Java SDK (io.realm), whose native library does not load on the JVM: marks
// a class whose instances the in-memory Realm stores.
package io.realm;

public interface RealmModel {
}
