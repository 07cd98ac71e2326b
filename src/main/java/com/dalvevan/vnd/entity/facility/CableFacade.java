/*
 * Stateless bean for Cable entities. New cables start in the sketch lifecycle state, and lists are
 * sorted by Cable's natural order. Several methods render cable properties as display strings: the
 * cable path text from VfdCommandsLocal, an HTML table of tied links with mouse-over tooltip
 * hooks, and a lifecycle icon with its name. During deletion planning, when an attachment is about
 * to go, it decides whether the attached cable is deleted too or the reference is nulled.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.CascadeBehaviorEnum;
import com.dalvevan.vfd.VfdCommandsLocal;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.CableAttachment;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleState;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateFacadeLocal;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.vinny.DeletionPlanContext;
import com.dalvevan.vnd.vinny.SpecialTriggerResult;
import com.dalvevan.vnd.vinny.TriggerResult;

import java.util.Collections;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class CableFacade implements CableFacadeLocal 
{
    private static final Logger log = Logger.getLogger(CableFacade.class);

    @PersistenceContext
    private EntityManager em;
    
    /**
     * Supplies the path text returned by formatPathDescriptionProperty.
     */
    @EJB
    private VfdCommandsLocal vfdCommands;
    
    @EJB
    private LifeCycleStateFacadeLocal lifeCycleStateFacade;

    
    public Cable create() 
    {
        Cable cable = new Cable();
        
        // Sets the sketch state before persist, so the insert already carries a lifecycle state.
        cable.setLifeCycleState(lifeCycleStateFacade.findSketchState());
        
        em.persist(cable);
        
        return cable;
    }

    @Override
    public Cable find(Object id) 
    {
        return em.find(Cable.class, id);
    }

    @Override
    public List<Cable> findAll() 
    {
        Query qry = em.createNamedQuery("Cable.getAll");
        List<Cable> list = qry.getResultList();
        // Sorts in place by Cable's natural ordering, which requires Cable to be Comparable, so
        // the order callers see does not depend on the named query.
        Collections.sort(list);
        return list;
    }

    @Override
    public Cable edit(Cable item) 
    {
        return em.merge(item);
    }
    
    @Override
    public List<Cable> findByName(String name, int maxItems, boolean ignoreCase) 
    {
        Query q;

        if (ignoreCase) 
        {
            q = em.createNamedQuery("Cable.findByNameIgnoreCase");
        } else 
        {
            q = em.createNamedQuery("Cable.findByName");
        }

        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        q.setParameter("name", name);

        List<Cable> list = q.getResultList();
        // Sorting happens after the maxItems cap is applied, so the cap chooses rows in query
        // order and only those rows are then sorted.
        Collections.sort(list);
        return list;
    }
    
    @Override
    public String formatPathDescriptionProperty(String unusedVal, Cable cable)
    {
        // The result depends only on the cable; the string argument is not read.
        return vfdCommands.describeCablePath(cable);
    }

    @Override
    public String formatLinkListProperty(String data, Cable cable)
    {
        List<Link> links = cable.getTiedLinks();
        // A cable with no tied links yields an empty string rather than an empty table.
        if (links.isEmpty())
        {
            return "";
        }

        String table = "<hr/>Links\n" + getRestLinkTableHead();
        int id = 0;
        for (Link link : links)
        {
            String name = link.getName();
            // Unnamed links fall back to their id; for example, a link with a null or empty name
            // and id 42 is shown as Link #42.
            if (name == null || name.isEmpty())
            {
                name = "Link #" + link.getId();
            }

            table += formatRestLinkTableRow(escapeHtml(name), "LinkHub",
                    link.getKey().toString(), id);
            // id counts rows from 0 and becomes part of each row's element ids; for example, the
            // third row gets vmxtt_2_tag.
            id++;
        }
        table += getRestLinkTableFooter();
        return table;
    }

    // Escapes characters that would otherwise be interpreted as HTML markup.
    private static String escapeHtml(String text)
    {
        // Each of the five special characters is replaced by its entity; for example, A&B <x>
        // becomes A&amp;B &lt;x&gt;. A null text throws NullPointerException, which
        // formatLinkListProperty avoids by replacing null names first.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Opens an outer one-row table with a left cell holding a hidden tooltip placeholder, then a
     * wide cell whose inner table body receives the rows; getRestLinkTableFooter closes what this
     * opens, so the two must change together.
     */
    private String getRestLinkTableHead()
    {
        return "<table style=\"border:0px;border-collapse: collapse;margin:0px;border-spacing:0px;width:100%;\">" +
                    "<tr>" +
                        "<td style=\"vertical-align:top;border:0px;\">" +
                            "<div style='position:relative;'>" +
                                "<div id='vmxtt_left' class='hide_ttblock vmxTooltip' style='position:absolute;top:0;'>" +
                                    "Loading..." +
                                "</div>" +
                            "</div>" +
                        "</td>" +
                        "<td style='width:99%'>" +
                            "<table style='width:100%'><tbody>";
    }
    
    private String getRestLinkTableFooter()
    {
        return "</tbody>" +
            "</table>" +
            "</td>" +
                        "<td style=\"vertical-align:top;border:0px;\">" +
                            "<div style='position:relative;'>" +
                                "<div id='vmxtt_right' class='hide_ttblock vmxTooltip' style='position:absolute;top:0;'>" +
                                    "Loading..." +
                                "</div>" +
                            "</div>" +
                        "</td>" +
                    "</tbody>" +
                "</table>";
    }
    
    /**
     * Builds one clickable row. Hovering calls vmx_showsubtip with the type and key, leaving calls
     * vmx_hidesubtip, and pressing hides the tooltip and navigates to a SelectInParent URL for the
     * key. The first cell shows the key, the second the escaped name.
     */
    private String formatRestLinkTableRow(String text, String type, String key, int id)
    {
        String row = "<tr style='cursor:pointer;' id='vmxtt_" + id + "_tag' onmouseover=\"vmx_showsubtip('" + type + "', '" + key + "');\" " +
                "onmouseout=\"vmx_hidesubtip();\" onmousedown=\"vmx_app.graph.tooltipHandler.hide(true);location.href='" + 
                "/nrm/NetworkDesigner/*/SelectInParent:" + key + "';\" >";
        row += "<td id='vmx_indicator_" + key + "' class='hide_ttcell' style=\"white-space:nowrap;\">" + key + "</td>";
        row += "<td style=\"white-space:nowrap;\">" + text + "</td>";
        row += "</tr>";
        return row;
    }

    @Override
    public String formatLifecycleiconProperty(LifeCycleState state)
    {
        // state must be non-null; its icon URL and full name are placed into the markup as given.
        return "<img src='" + state.getIconUrl() + "' style='border:0; vertical-align:bottom;'/>" + state.getFullName();
    }
    
    @Override
    public SpecialTriggerResult reverseCascadeProcessCableOnDoomedAttachment(
        DeletionPlanContext context, Cable cable, CableAttachment doomedAttachment) 
    {
        CascadeBehaviorEnum behavior = CascadeBehaviorEnum.FAIL;
        TriggerResult triggerResult = null;
        
        log.debug("reverseCascadeProcessEquipmentOnDoomedAttachment - called for cable "
            + cable + " doomedAttachment " + doomedAttachment);
        
        // Cascades only when the attachment's equipment exists and is itself being deleted in this
        // plan, so deleting the attached equipment also marks the cable.
        if (doomedAttachment.getEquipment() != null
            && context.isDeleted(doomedAttachment.getEquipment())) 
        {
            log.debug("reverseCascadeProcessEquipmentOnDoomedAttachment - whacking cable "
                + cable.toString());
            // A cable the plan already deletes gets no TriggerResult, so it is not scheduled
            // twice; the behavior is NOOP either way.
            if(!context.isDeleted(cable))
            {
                triggerResult = new TriggerResult(cable);
                triggerResult.setDeleteIndicated(true);
            } 
                        
            behavior = CascadeBehaviorEnum.NOOP;
        } else 
        {
            log.debug("reverseCascadeProcessEquipmentOnDoomedAttachment - not deleting "
                + cable.toString());
            // When there is no equipment, or the equipment stays, the cable is left in place with
            // NULLIFY behavior and a null TriggerResult.
            behavior = CascadeBehaviorEnum.NULLIFY;
        }
        
        return new SpecialTriggerResult(behavior, triggerResult);
    }

}
