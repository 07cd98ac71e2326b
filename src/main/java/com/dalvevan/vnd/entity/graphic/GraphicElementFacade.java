package com.dalvevan.vnd.entity.graphic;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.vnd.entity.cloud.CloudElement;
import com.dalvevan.vnd.entity.cloud.CloudElementFacadeLocal;
import com.dalvevan.vnd.entity.network.Link;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class GraphicElementFacade implements GraphicElementFacadeLocal
{
    /* logger for this class */
    private static final Logger log = Logger.getLogger(GraphicElementFacade.class);
    @PersistenceContext
    private EntityManager em;
    @EJB
    private LayoutFacadeLocal layoutFacade;
    @EJB
    private CloudElementFacadeLocal cloudElementFacade;
    /*
     * Searches through graphic elements for the graphic elements
     * associated with the supplied cloud elements. Returns the
     * keys of those graphic elements.
     */
    @Override
    public Set<Key> getGraphicKeysForCloudElements(Collection<Key> keys, Object id)
    {
        // The id must name an existing Layout; find returns null otherwise and the next line
        // throws NullPointerException.
        Layout layout = layoutFacade.find(id);
        Set<GraphicElement> layoutElements = layout.getGraphicElements();
        
        // Encompasses all of the Graphic Element keys for the
        // supplied cloud element keys
        Set<Key> geKeys = new HashSet<Key>();
        
        // The result is a set, so keys reached more than once appear only once.
        for (Key key : keys)
        {
            // Null entries in keys are skipped, not rejected.
            if (key == null)
                continue;

            // Graphic element keys are kept unchanged; keys of any type other than these two are
            // dropped.
            if (key.getType().equals("graphic_element"))
            {
                geKeys.add(key);
                continue;
            }
            else if (key.getType().equals("cloud_element"))
            {
                // A cloud key whose element no longer exists contributes nothing.
                CloudElement ce = cloudElementFacade.find(key.getId());
                if (ce != null)
                {
                    // Links are returned under their own cloud key, with no layout lookup.
                    if (ce instanceof Link)
                    {
                        geKeys.add(key);
                    }
                    else
                    {
                        boolean found = false;

                        // Every non-Text element in this layout bound to ce adds its key, so one
                        // cloud element can yield several. The match uses ==, so ce and the
                        // layout's element must be the same instance.
                        for (GraphicElement ge : layoutElements)
                            if (!(ge instanceof Text) && ge.getCloudElement() == ce)
                            {
                                geKeys.add(ge.getKey());
                                found = true;
                            }
                        // When nothing in this layout shows ce, the cloud key itself is returned.
                        if (!found)
                        {
                            geKeys.add(key);
                        }
                    }
                }
            }
        }
        
        return geKeys;
    }
    
    public GraphicElementFacade()
    {
    }
    
    @Override
    public GraphicElement create()
    {
        // Always throws; callers must create a concrete subclass instead.
        throw new UnsupportedOperationException("GraphicElement is an abstract class, and cannot be created.");
    }
    
    @Override
    public GraphicElement edit(GraphicElement graphicElement)
    {
        return em.merge(graphicElement);
    }
    
    @Override
    public GraphicElement find(Object id)
    {
        return em.find(GraphicElement.class, id);
    }
    
    @Override
    public List<GraphicElement> findAll()
    {
        Query qry = em.createNamedQuery("GraphicElement.getAll");
        return qry.getResultList();
    }
    
    /*
     * Transform newline characters to Unix style.
     */
    @Override
    public String formatMultilineProperty(String text)
    {
        // for new line
        // windows newline -> unix newline
        text = text.replace("\r\n", "\n"); //$NON-NLS-N$ //$NON-NLS-N$

        // old mac newline -> unix newline
        text = text.replace("\r", "\n"); //$NON-NLS-N$ //$NON-NLS-N$

        // The \r\n replace must run first, or one Windows break would become two newlines.
        // Example: "a\r\nb\rc" becomes "a\nb\nc". Null text throws NullPointerException.
        return text;
    }
    
    /*
     * Transform newline characters in the text string to Unix style.
     */
    @Override
    public String parseMultilineProperty(String text)
    {
        // for new line
        // windows newline -> unix newline
        text = text.replace("\r\n", "\n"); //$NON-NLS-N$ //$NON-NLS-N$
        
        // old mac newline -> unix newline
        text = text.replace("\r", "\n"); //$NON-NLS-N$ //$NON-NLS-N$
        
        // Same normalisation and order as formatMultilineProperty.
        return text;
    }
}
