/*
 * Holds one property's category, name and values along with display settings: a label, flags and
 * optional input, validator, editor and selection settings. The category and name are fixed at
 * construction, and the values are copied into a list owned by this object. Every other field is a
 * plain mutable setting with a default. The static findProperty looks up a property by category,
 * name and template flag in any collection of Property objects, including ones that are not
 * BasicProperty.
 */
package com.dalvevan.api.vnd.impl;

import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.api.vnd.Property;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The plain {@link Property}: the values and the display settings of one property.
 */
public class BasicProperty implements Property {

    private static final long serialVersionUID = 1L;

    private final String category;
    private final String name;
    private final List<String> values;
    private String label;
    private boolean modified;
    /**
     * A new property starts out editable; call setEditable(false) to turn that off.
     */
    private boolean editable = true;
    private boolean advanced;
    private boolean templateProperty;
    private boolean unordered;
    private int minCount;
    /**
     * By default minCount is 0 and maxCount is 1 until the setters change them.
     */
    private int maxCount = 1;
    private String disabledReason;
    private String inputType;
    private String customValidator;
    private String editorClassName;
    private String selectSourceClassName;
    private String[] selectValues;
    private List<NamedKey> keys;

    public BasicProperty(String category, String name, String[] values) {
        // Arrays.asList only wraps the array, and the other constructor then copies it, so later
        // writes to the array do not reach this property. A null array throws
        // NullPointerException.
        this(category, name, Arrays.asList(values));
    }

    public BasicProperty(String category, String name, List<String> values) {
        this.category = category;
        this.name = name;
        // The copy gives a growable list that is separate from the caller's list, even when that
        // list is fixed-size, as one from Arrays.asList is.
        this.values = new ArrayList<String>(values);
    }

    /**
     * Returns the first property in props with the given category and name (compared ignoring
     * case) that is, or is not, a template property as templateProperty says; null if none.
     */
    public static Property findProperty(Collection<Property> props, String category, String name,
            boolean templateProperty) {
        for (Property p : props) {
            // A candidate whose category or name is null is skipped rather than throwing. Because
            // equalsIgnoreCase returns false for a null argument, a null category or name passed
            // in matches nothing. For example, asking for "general"/"speed" with templateProperty
            // false finds "GENERAL"/"Speed" only if that property's isTemplateProperty() is false.
            if (p.isTemplateProperty() == templateProperty
                    && p.getCategory() != null && p.getCategory().equalsIgnoreCase(category)
                    && p.getName() != null && p.getName().equalsIgnoreCase(name)) {
                // The first match in the collection's iteration order wins, and any later
                // duplicates are ignored.
                return p;
            }
        }
        return null;
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<String> getValues() {
        // Returns the internal list itself, so a caller that adds or removes entries changes this
        // property's values directly.
        return values;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    @Override
    public void setModified(boolean modified) {
        this.modified = modified;
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isAdvanced() {
        return advanced;
    }

    public void setAdvanced(boolean advanced) {
        this.advanced = advanced;
    }

    @Override
    public boolean isTemplateProperty() {
        return templateProperty;
    }

    public void setTemplateProperty(boolean templateProperty) {
        this.templateProperty = templateProperty;
    }

    /**
     * Whether the order of the values has no meaning (the property is a set).
     */
    public boolean isUnordered() {
        return unordered;
    }

    public void setUnordered(boolean unordered) {
        this.unordered = unordered;
    }

    public int getMinCount() {
        return minCount;
    }

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public String getDisabledReason() {
        return disabledReason;
    }

    @Override
    public void setDisabledReason(String disabledReason) {
        this.disabledReason = disabledReason;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public String getCustomValidator() {
        return customValidator;
    }

    public void setCustomValidator(String customValidator) {
        this.customValidator = customValidator;
    }

    public String getEditorClassName() {
        return editorClassName;
    }

    public void setEditorClassName(String editorClassName) {
        this.editorClassName = editorClassName;
    }

    public String getSelectSourceClassName() {
        return selectSourceClassName;
    }

    public void setSelectSourceClassName(String selectSourceClassName) {
        this.selectSourceClassName = selectSourceClassName;
    }

    public String[] getSelectValues() {
        return selectValues;
    }

    public void setSelectValues(String[] selectValues) {
        // Stores the array reference as given, so later writes to that array show through
        // getSelectValues.
        this.selectValues = selectValues;
    }

    /**
     * The keys of the linked elements, for LINKABLENAMEDKEYLIST properties.
     */
    public List<NamedKey> getKeys() {
        return keys;
    }

    public void setKeys(List<NamedKey> keys) {
        this.keys = keys;
    }

    @Override
    public String toString() {
        // For example, category "Net", name "ip" and values ["a", "b"] give "Net:ip=[a, b]".
        return category + ":" + name + "=" + values;
    }
}
