// Stand-in for Realm's Java SDK (io.realm): a query over one class of the in-memory store,
// matching fields by name.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Collects conditions as predicates on fields read by name, and applies them and then the sort to
 * the store's rows of the class each time it is evaluated.
 */
public class RealmQuery<E extends RealmModel> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private String sortField;
    private Sort sortOrder = Sort.ASCENDING;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        conditions.add(row -> same(RealmStore.read(row, fieldName), value));
        return this;
    }

    public RealmQuery<E> notEqualTo(String fieldName, Object value) {
        conditions.add(row -> !same(RealmStore.read(row, fieldName), value));
        return this;
    }

    public RealmQuery<E> in(String fieldName, Object[] values) {
        List<Object> candidates = Arrays.asList(values);
        conditions.add(row -> candidates.stream().anyMatch(value -> same(RealmStore.read(row, fieldName), value)));
        return this;
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        conditions.add(row -> {
            Object field = RealmStore.read(row, fieldName);
            return field != null && field.toString().contains(value);
        });
        return this;
    }

    public RealmQuery<E> lessThan(String fieldName, Object value) {
        conditions.add(row -> compare(RealmStore.read(row, fieldName), value) < 0);
        return this;
    }

    public RealmQuery<E> greaterThan(String fieldName, Object value) {
        conditions.add(row -> compare(RealmStore.read(row, fieldName), value) > 0);
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    public long count() {
        return evaluate().size();
    }

    public RealmResults<E> findAll() {
        realm.checkOpen();
        return new RealmResults<>(realm, this);
    }

    /**
     * Unlike findAll, count and findFirst do not check that the instance is open, where Realm
     * throws IllegalStateException for a closed one.
     */
    public E findFirst() {
        List<E> rows = evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }

    RealmQuery<E> sorted(String fieldName, Sort sortOrder) {
        RealmQuery<E> copy = new RealmQuery<>(realm, clazz);
        copy.conditions.addAll(conditions);
        return copy.sort(fieldName, sortOrder);
    }

    @SuppressWarnings("unchecked")
    List<E> evaluate() {
        List<E> rows = new ArrayList<>();
        for (Object row : realm.store.rows(clazz)) {
            if (conditions.stream().allMatch(condition -> condition.test(row))) rows.add((E) row);
        }
        if (sortField != null) {
            rows.sort((a, b) -> compare(RealmStore.read(a, sortField), RealmStore.read(b, sortField)));
            if (sortOrder == Sort.DESCENDING) java.util.Collections.reverse(rows);
        }
        return rows;
    }

    private static boolean same(Object field, Object value) {
        if (field instanceof Number && value instanceof Number) return compare(field, value) == 0;
        return Objects.equals(field, value);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == b ? 0 : (a == null ? -1 : 1);
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return ((Comparable) a).compareTo(b);
    }
}
