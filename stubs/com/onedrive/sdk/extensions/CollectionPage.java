// Stand-in for the OneDrive SDK, not the SDK: a page of a collection (all of it, here).
package com.onedrive.sdk.extensions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CollectionPage<T> implements Serializable {
    private final ArrayList<T> page;

    public CollectionPage(List<T> page) {
        this.page = new ArrayList<>(page);
    }

    public List<T> getCurrentPage() {
        return page;
    }
}
