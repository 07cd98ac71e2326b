/*
 * Declares a source of PropertyEditorSource objects keyed by string.
 */
package com.dalvevan.vnd;

import java.util.Map;

public interface PropertyEditorProvider
{
    public Map<String, PropertyEditorSource> getEditors();
}
