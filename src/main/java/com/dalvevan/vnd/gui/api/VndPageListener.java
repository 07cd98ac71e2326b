package com.dalvevan.vnd.gui.api;

/**
 * Marks a GUI page that is told about the page processing of the network designer.
 */
public interface VndPageListener
{
}
