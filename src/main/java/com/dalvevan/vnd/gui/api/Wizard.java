package com.dalvevan.vnd.gui.api;

/**
 * Marks a multi-page dialog of the GUI that can hold other wizards' pages.
 */
public interface Wizard
{
}
