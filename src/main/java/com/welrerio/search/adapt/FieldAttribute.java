/*
 * Holds the flags that SearchDocument.setField(String, String, FieldAttribute) reads to decide
 * whether a value is indexed, analyzed and stored, and whether it gets an extra sort field. The
 * static instances cover common combinations and are shared, mutable objects.
 */
package com.welrerio.search.adapt;

public class FieldAttribute {
    public final static FieldAttribute TOKENIZED_STORE_ATTRIBUTE = new FieldAttribute(true, true, true);
    public final static FieldAttribute TOKENIZED_NONSTORE_ATTRIBUTE = new FieldAttribute(true, true, false);
    /**
     * Sort only takes effect together with tokenized. It then adds an unstored, unanalyzed copy of
     * the value under the name plus the ForSort suffix.
     */
    public final static FieldAttribute TOKENIZED_NONSTORE_SORT_ATTRIBUTE = new FieldAttribute(true, true, false, true);
    public final static FieldAttribute UNTOKENIZED_STORE_ATTRIBUTE = new FieldAttribute(true, false, true);

    public boolean indexed;
    public boolean tokenized;
    public boolean store;
    public boolean sort;

    public FieldAttribute(boolean pindexed, boolean ptokenized, boolean pstore) {
        this(pindexed, ptokenized, pstore, false);
    }

    public FieldAttribute(boolean pindexed, boolean ptokenized, boolean pstore, boolean psort) {
        indexed = pindexed;
        tokenized = ptokenized;
        store = pstore;
        sort = psort;
    }
}
