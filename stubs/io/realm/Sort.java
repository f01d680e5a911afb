// Stand-in for Realm's Java SDK (io.realm): sort order of query results.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
