package com.dalvevan.api.vfd.dto.facility;

/**
 * Detached view of a library image shown on a plan or map.
 */
public interface DetachedImageSymbol extends DetachedVfdItem {

    DetachedLibraryImage getImage();
}
