/*
 * Stateless bean that stores CloudElement entities and converts their property values to and from
 * display text. This covers bandwidth, percentages, addresses, sites, capabilities, claim items,
 * lifecycle icons and an HTML table of shared-object references. Address, site and capability
 * parsing goes through the injected facades, so parsing an address or a capability can create a
 * row. Most formatters return null for null input, but the lifecycle and shared-object formatters
 * expect a non-null argument.
 */
package com.dalvevan.vnd.entity.cloud;

import com.dalvevan.vnd.entity.lifecycle.LifeCycleState;
import com.dalvevan.vnd.entity.network.Address;
import com.dalvevan.vnd.entity.network.AddressFacadeLocal;
import com.dalvevan.vnd.entity.network.Bandwidth;
import com.dalvevan.vnd.entity.network.Capability;
import com.dalvevan.vnd.entity.network.CapabilityFacadeLocal;
import com.dalvevan.vnd.entity.network.Site;
import com.dalvevan.vnd.entity.network.SiteFacadeLocal;
import com.dalvevan.vnd.shared.SharedObjectReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * Defines the API for operating on CloudElement entities.
 *
 */

@Stateless
public class CloudElementFacade implements CloudElementFacadeLocal
{
	private static final Logger log = Logger.getLogger(CloudElementFacade.class);
	
    @PersistenceContext
    private EntityManager em;

    @EJB
	private AddressFacadeLocal addressFacade;
    
    @EJB
	private SiteFacadeLocal siteFacade;
    
    @EJB
    private CapabilityFacadeLocal capabilityFacade;
    
    @Override
    public CloudElement create() 
    {
        CloudElement x = new CloudElement();
        em.persist(x);
        return x;
    }

    @Override
    public CloudElement edit(CloudElement cloudElement) 
    {
        return em.merge(cloudElement);
    }

    @Override
    public CloudElement find(Object id) 
    {
        return em.find(CloudElement.class, id);
    }

    @Override
    public List<CloudElement> findAll() 
    {
		Query qry = em.createNamedQuery("CloudElement.getAll");
		return qry.getResultList();
    }

    @Override
    public void associateTemplate(CloudElement ce, Template template)
    {
    	// Updates both sides of the association so the in-memory graph agrees in either direction.
    	// Nothing is merged or persisted here.
    	template.addToCloudElements(ce);
    	ce.addToTemplates(template);
    }
    
    @Override
	public String formatBandwidthProperty(Long bw) {
		return (bw == null) ? null : Bandwidth.asString(bw);
	}
    
    @Override
	public Long parseBandwidthProperty(String str) {
		return Bandwidth.parseBandwidth(str);
	}

    @Override
	public String formatPercentProperty(Double val) {
		// Example: 0.25 becomes 100*0.25 = 25.0, which prints with no decimals as "25%". For
		// 0.125, 12.5 rounds half up to "13%".
		return (val == null) ? null : String.format("%.0f%%", 100*val);
	}
    
    @Override
	public Double parsePercentProperty(String str) throws NumberFormatException
	{
		// Everything from the first '%' onward is dropped, so "25 %" parses to 25/100 = 0.25. Text
		// with no '%' is still divided by 100. Text that is not a number throws
		// NumberFormatException, and str must not be null.
		int i = str.indexOf('%');
		if (i >= 0)
			str = str.substring(0, i).trim();
		return Double.parseDouble(str)/100.0;
	}

	@Override
	public String formatAddressProperty(Address a)
	{
		return (a == null ? null : a.getDisplayString());
	}
	
	@Override
	public Address parseAddressProperty(String str)
	{
		// An empty string clears the address to null. Any other text is looked up or created
		// through the address facade.
		return str.isEmpty() ? null : addressFacade.findOrCreateAddress(str);
	}

	@Override
	public String formatSiteProperty(Site s)
	{
		return (s == null ? null : s.getName());
	}
	
	@Override
	public Site parseSiteProperty(String str)
	{
		// Searches with false first and retries with true only if nothing matched. The first hit
		// wins, and no match yields null.
		List<Site> list = siteFacade.findByName(str, 1, false);
		if (list.isEmpty())
			list = siteFacade.findByName(str, 1, true);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public Capability parseCapabilityProperty(String str) {
		return capabilityFacade.findOrCreate(str);
	}

	@Override
	public boolean parseBooleanProperty(String str) {
		// Gives true only for "true" in any letter case; null or any other text gives false.
		return Boolean.parseBoolean(str);
	}

	@Override
	public String formatCapabilityProperty(Capability s) {
		return (s == null ? null : s.getName());
	}

	@Override
	public String formatClaimitemProperty(ClaimItem ci) {
		if (ci == null || ci.getClaim() == null)
			return null;
		// Example: a claim named X held in role Y gives "X (Y)". A null item or a missing claim
		// gives null.
		return ci.getClaim().getName() + " (" + ci.getRole() + ")";
	}

	@Override
	public String formatLifecycleiconProperty(LifeCycleState state) {
		// Builds an img tag from the state's icon URL, followed by the state's full name.
		return "<img src='" + state.getIconUrl() + "' style='border:0; vertical-align:bottom;'/>" + state.getFullName();
	}

	@Override
	public void afterSetNameProperty(CloudElement ce, Object value) {
		ce.setNameAutoGenerated(false);
	}
	
	private String getSharedObjectTableHead(){
		return "<table><thead><tr><th>Referrer</th><th>Global Id</th></tr></thead><tbody>";
	}

	private String getSharedObjectTableFooter(){
		return "</tbody></table>";
	}
	
	/**
	 * convert a {referrer, globalId} tuple into a table row in string format
	 * @param referrer
	 * @param globalId
	 * @return table row <tr>..</tr>
	 */
	private String formatSharedObjectTableRow(String referrer, String globalId){
		String row = "<tr>";
		// Both cells go through escapeHtml, so markup characters in a referrer or global id appear
		// as text in the table.
		row += "<td>" + escapeHtml(referrer) + "</td>";
		row += "<td>" + escapeHtml(globalId) + "</td>";
		row += "</tr>" ;
		return row;
	}

	private static String escapeHtml(String value) {
		// String.valueOf turns null into the text "null" instead of failing. Example: a<b becomes
		// a&lt;b.
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	@Override
	public String formatSharedObjectSummaryProperty(String unusedVal, CloudElement item){
		log.debug("formatSharedObjectSummaryProperty: "+item.toString());
		// An element with no references yields an empty string, not an empty table.
		if(item.getSharedObjectReferences().isEmpty()){
			return "";
		}
		String sharedObjectTable = "Shared Objects \n";
		sharedObjectTable += getSharedObjectTableHead();
		// Sorting a copy leaves the entity's own collection unchanged. Row order comes from
		// SharedObjectReference's natural ordering.
		List<SharedObjectReference> references = new ArrayList<SharedObjectReference>(item.getSharedObjectReferences());
		Collections.sort(references);
		for(SharedObjectReference reference: references){
			sharedObjectTable += formatSharedObjectTableRow(reference.getReferrer(), reference.getGlobalId());
		}
		sharedObjectTable+= getSharedObjectTableFooter();
		return sharedObjectTable;
	}
}
