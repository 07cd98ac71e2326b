/*
 * Builds a PageSource from property names, a target object and PropertyInfo.
 */
package com.dalvevan.vnd;

import com.dalvevan.vnd.gui.api.PageSource;

import java.util.List;

public interface PropertyEditorSource
{
    public PageSource getPageSource(List<String> properties, Object target, PropertyInfo info);
}
