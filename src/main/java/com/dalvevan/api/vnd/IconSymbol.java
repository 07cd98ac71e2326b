package com.dalvevan.api.vnd;

import java.util.List;

/**
 * A {@link Symbol} drawn as an image.
 */
public class IconSymbol extends Symbol {

    private static final long serialVersionUID = 1L;

    private final String imageUri;

    public IconSymbol(String name, double width, double height, String tooltip, List<SymbolAnnotation> annotations,
            String imageUri) {
        super(name, width, height, tooltip, annotations);
        this.imageUri = imageUri;
    }

    /**
     * The URI of the image.
     */
    public String getImageUri() {
        return imageUri;
    }
}
