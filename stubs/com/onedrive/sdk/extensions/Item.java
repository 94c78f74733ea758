// Stand-in for the OneDrive SDK, not the SDK: a drive item.
package com.onedrive.sdk.extensions;

import java.io.Serializable;

public class Item implements Serializable {
    public String id;
    public String name;
}
