/*
 * Provides a project GUI action that shows the label given at construction and otherwise returns
 * fixed values: a generic icon, a fixed tooltip, and always allowed, default and immediate, never
 * custom. Running it only writes a debug log line.
 */
package com.dalvevan.project;

import com.dalvevan.vnd.gui.api.GuiAction;

import javax.faces.event.ActionEvent;

import org.apache.log4j.Logger;

public class ProjectGuiAction implements GuiAction
{
    private static final Logger log = Logger.getLogger( ProjectGuiAction.class );

    private final String label;

    public ProjectGuiAction( String label )
    {
        this.label = label;
    }

    public String getIconUrl()
    {
        return "/CorePlugin/images/smallicons/unknown.png";
    }

    public String getLabel()
    {
        return label;
    }

    public String getTooltip()
    {
        return "Project Tooltip";
    }

    public void execute( ActionEvent action )
    {
        // Nothing is changed here; the event is only logged.
        log.debug( "Doing an action " + action );
    }

    public boolean isAllowed()
    {
        return true;
    }

    public String getDisabledReason()
    {
        // There is no reason to give, because isAllowed never returns false.
        return null;
    }

    public boolean isDefault()
    {
        return true;
    }

    public boolean isImmediate()
    {
        return true;
    }

    public boolean isCustom()
    {
        return false;
    }
}
