/*
 * Local contract for the cloud element facade. It offers edit, find and list for CloudElement
 * entities, plus format and parse hooks that turn element properties into display strings and
 * back. It extends KeyedFacade and declares no create method itself.
 */
package com.dalvevan.vnd.entity.cloud;

import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleState;
import com.dalvevan.vnd.entity.network.Address;
import com.dalvevan.vnd.entity.network.Capability;
import com.dalvevan.vnd.entity.network.Site;

import java.util.List;

import javax.ejb.Local;

/**
 * Defines the API for operating on CloudElement entities.
 *
 */

@Local
public interface CloudElementFacadeLocal extends KeyedFacade 
{
    public CloudElement edit(CloudElement cloudElement);

    public CloudElement find(Object id);

    public List<CloudElement> findAll();
    
    public void associateTemplate(CloudElement ce, Template template);

	public String formatAddressProperty(Address a);

	public String formatBandwidthProperty(Long bw);

	public String formatPercentProperty(Double val);

	public Address parseAddressProperty(String str);

	public Long parseBandwidthProperty(String str);

	/**
	 * NumberFormatException is unchecked, so callers are not forced to catch it. It is raised for
	 * text that is not a number.
	 */
	public Double parsePercentProperty(String str) throws NumberFormatException;

	public String formatSiteProperty(Site s);

	public Site parseSiteProperty(String str);

	public Capability parseCapabilityProperty(String str);

	public boolean parseBooleanProperty(String str);

	public String formatCapabilityProperty(Capability s);

	public String formatClaimitemProperty(ClaimItem ci);

	public String formatLifecycleiconProperty(LifeCycleState state);

	public void afterSetNameProperty(CloudElement ce, Object value);

	/**
	 * The bean never reads the first argument; the summary is built from the item's shared object
	 * references.
	 */
	public String formatSharedObjectSummaryProperty(String unusedVal, CloudElement item);
}
