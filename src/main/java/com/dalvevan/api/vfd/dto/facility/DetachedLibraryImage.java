package com.dalvevan.api.vfd.dto.facility;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.Named;

/**
 * Detached view of an image of the image library.
 */
public interface DetachedLibraryImage extends DetachedEntity, Keyed, Named {

    ClipRect getBounds();
}
