/*
 * Each constant holds a fixed string id, set at construction and returned by getId().
 */
package com.talvato.android.quinoa.lib.testing;

public enum TestingFeatureType {

    SURVEY("survey"),
    DATA_COLLECTION("");

    private String mId;

    private TestingFeatureType(String id) {
        mId = id;
    }

    public final String getId() {
        return mId;
    }
}
