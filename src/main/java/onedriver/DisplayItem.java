package onedriver;

import com.onedrive.sdk.extensions.Item;

import java.io.Serializable;

/**
 * One drive item as the lists show it.
 */
public class DisplayItem implements Serializable {
    private final Item item;

    public boolean longClickSelected;

    public DisplayItem(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }
}
