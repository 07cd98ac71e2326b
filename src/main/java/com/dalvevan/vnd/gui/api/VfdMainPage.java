package com.dalvevan.vnd.gui.api;

/**
 * The JSF bean "VfdMainPageBean" of the facility designer, as the server-side code uses it.
 */
public interface VfdMainPage
{
    /**
     * Reloads the graph of the current view.
     */
    void loadGraphView();

    /**
     * @return the CablerCommandsLocal bean the page uses.
     */
    Object getCablerCommands();

    /**
     * @return the VfdCommandsLocal bean the page uses.
     */
    Object getVfdCommands();

    /**
     * @return the ElementDesignerLocal bean the page uses.
     */
    Object getElementDesignerBean();

    /**
     * Runs a script in the browser page.
     */
    void runJavascript(String script);
}
