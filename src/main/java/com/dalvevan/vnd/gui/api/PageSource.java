package com.dalvevan.vnd.gui.api;

/**
 * Marks a class that supplies a page (or page fragment) of the GUI, such as a property editor or
 * a dialog.
 */
public interface PageSource
{
}
