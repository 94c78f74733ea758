// Stand-in for ConvenientBanner's item click listener, not the library: the called member only.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
