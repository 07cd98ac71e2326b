package com.dalvevan.vnd.gui.api;

import com.dalvevan.api.vnd.Key;

/**
 * The JSF bean "MainPageBean" of the network designer, as the server-side code uses it.
 */
public interface MainPage
{
    /**
     * Opens the view of the entity with this key.
     */
    void openView(Key key);

    /**
     * Reloads the graph of the current view.
     */
    void loadGraphView();

    /**
     * @return the ElementDesignerLocal bean the page uses.
     */
    Object getElementDesignerBean();

    /**
     * @return the PluginRegistryLocal bean the page uses.
     */
    Object getPluginRegistry();

    /**
     * @return the page source of the detail pane.
     */
    PageSource getDetailPageSource();
}
