/*
 * Declares a source of PageSource implementation classes keyed by string.
 */
package com.dalvevan.vnd;

import com.dalvevan.vnd.gui.api.PageSource;

import java.util.Map;

public interface PageSourceProvider
{
    public Map<String, Class<? extends PageSource>> getPageSources();
}
