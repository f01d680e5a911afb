// Stand-in for Realm's Java SDK (io.realm): a list field of a model; copied with its owner.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
