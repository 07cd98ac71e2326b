package com.dalvevan.api.vnd;

import java.io.Serializable;
import java.util.List;

/**
 * A displayed property of an element, as the property inspector shows and edits it: identified by
 * category and name, holding its values as text.
 */
public interface Property extends Serializable {

    /**
     * The category (group) of the property; for a template property, the template's name.
     */
    String getCategory();

    String getName();

    /**
     * The values as text; the list can be changed.
     */
    List<String> getValues();

    /**
     * Whether the values were changed by the user and are to be stored.
     */
    boolean isModified();

    void setModified(boolean modified);

    /**
     * Whether the property may be changed.
     */
    boolean isEditable();

    void setEditable(boolean editable);

    /**
     * Whether the property comes from a template (is stored as a property row of the element).
     */
    boolean isTemplateProperty();

    /**
     * Why the property may not be changed, or a marker such as "OVERRIDE"; null if none.
     */
    String getDisabledReason();

    void setDisabledReason(String disabledReason);
}
