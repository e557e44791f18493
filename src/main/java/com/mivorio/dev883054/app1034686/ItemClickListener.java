package com.mivorio.dev883054.app1034686;

/**
 * Receives taps on the photos of a list, by adapter position.
 */
public interface ItemClickListener {
    void onPhotoClick(int position);
}
