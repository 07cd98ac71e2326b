/*
 * Declares the local EJB business contract for designing model elements. It covers reading and
 * updating element properties; creating clouds, nodes, links, sites, interfaces and paths;
 * streaming graph and service view data; and mapping cloud elements to their graphic counterparts
 * and back. It also manages protocols, capabilities, bound rules, documents and reports.
 * Operations address entities mainly through Key values and answer mostly with Key, NamedKey or
 * detached DTO types. Several operations come as overload families, where a shorter form omits an
 * InterceptorChain, a focus key, a filter or a map argument.
 */
package com.dalvevan.vnd;

import com.dalvevan.api.util.Pair;
import com.dalvevan.api.vnd.CloudSeed;
import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.api.vnd.EntityFilter;
import com.dalvevan.api.vnd.EntityInfoProvider;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.api.vnd.Property;
import com.dalvevan.api.vnd.Rule;
import com.dalvevan.api.vnd.Symbol;
import com.dalvevan.api.vnd.TraceApi;
import com.dalvevan.api.vnd.dto.lifecycle.DetachedLifeCycleState;
import com.dalvevan.api.vnd.dto.network.DetachedProtocol;
import com.dalvevan.api.vnd.exception.LinkingException;
import com.dalvevan.document.entity.Document;
import com.dalvevan.transform.TransformStack3DLocal;
import com.dalvevan.vfd.entity.model.MapModel;
import com.dalvevan.vnd.apimanagement.InterceptorChain;
import com.dalvevan.vnd.entity.cloud.CloudMember;
import com.dalvevan.vnd.entity.network.Capability;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.LinkPath;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.report.Report;
import com.dalvevan.vnd.entity.rule.AbstractBoundRule;
import com.dalvevan.vnd.gui.api.PageSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Local;

/**
 * Local element designer interface.
 */
@Local
public interface ElementDesignerLocal {
	/**
	 * Returns a facade that helps with property retrieval for the specified entity class.
	 * @param elementClass the class of interest
	 * @return the facade or null if it doesn't exist
	 */
	EntityFacade getFacadeFor(Class elementClass);

	/**
	 * Returns a collection of properties for the specified element key.
	 * If an empty collection is returned, there's an implied expectation
	 * that the properties are empty.
	 * If null is returned, it is to be interpreted as a modeling error.
	 * @param key the key to fetch properties for
	 * @return the property collection
	 */
	Collection<Property> getElementProperties(Key key);

	/**
	 * Updates the collection of properties for the specified element key.
	 * Any properties that are not null or empty will result in an attempt to set the
	 * corresponding property on the entity.  If there is an error, that error will be
	 * added to the property's error message field.  In general, if properties are in
	 * an error state when this method returns, then the modeling client should redisplay
	 * the properties in a way that distinctly highlights the error values, and allows
	 * the user an opportunity to correct the errors.
	 * @param key the entity key
	 * @param properties the list of properties
	 */
	void updateElementProperties(Key key, Collection<Property> properties);

	/**
	 * This form takes the element key alone; a later overload adds a map from key to pre-filtered
	 * named-key lists.
	 */
	List<NamedKey> getRelatedElementsForProperties(Key key);
	
	/**
	 * The view is chosen by its name string together with the owning cloud key, not by a view key.
	 */
	TransformStack3DLocal getGraphViewTransform(Key cloudKey, String graphViewName);

	/**
	 * Widest of three graph-view stream overloads: it adds a focus key and an InterceptorChain to
	 * the cloud key and view name.
	 */
	InputStream getGraphViewDataAsStream(Key cloudKey, Key focusKey, String viewName, InterceptorChain chain);

	/**
	 * Same request as the overload above without an interceptor chain.
	 */
	InputStream getGraphViewDataAsStream(Key cloudKey, Key focusKey, String viewName);

	/**
	 * Narrowest graph-view form, with neither a focus key nor a chain.
	 */
	InputStream getGraphViewDataAsStream(Key cloudKey, String viewName);

	/**
	 * Takes no arguments, so the stream it returns is not tied to any cloud or view.
	 */
	InputStream getEmptyGraphViewDataAsStream();

	/**
	 * Service views mirror the graph-view family but have no focus key: one overload takes an
	 * InterceptorChain, one does not, and an argument-free variant follows.
	 */
	InputStream getServiceViewDataAsStream(Key cloudKey, String viewName, InterceptorChain chain);

	InputStream getServiceViewDataAsStream(Key cloudKey, String viewName);

	InputStream getEmptyServiceViewDataAsStream();
	/**
	 * Single and batch forms for placing elements into the cloud named by cloudKey; the batch form
	 * takes a Collection.
	 */
	void addElementToCloud(Key elementKey, Key cloudKey);

	void addElementsToCloud(Collection<Key> elementKeys, Key cloudKey);

	/**
	 * Shares the parameter list and key result of createCloud below: a parent key plus a property
	 * collection.
	 */
	Key createTestCloud(Key parent, Collection<Property> properties);

	
	Key createCloud(Key parent, Collection<Property> properties);
	/**
	 * The only creation method in this group that declares LinkingException; the two node keys are
	 * passed apart from the property collection as the A and Z ends.
	 */
	Key createLink(Key parent, Collection<Property> properties, Key nodeAKey, Key nodeZKey) throws LinkingException;

	/**
	 * Returns true if the element needs additonal post processing
	 * @param key the element to check
	 * @return true if post processing is required
	 */
	boolean postProcessingRequired(Key key);

	/**
	 * Post processes the specified element.
	 * @param key the element
	 * @param cloudKey the cloud being displayed
	 */
	void postProcess(Key key, Key cloudKey);

	/**
	 * Each map value is a NamedKey, so every link end comes back with its name under a String
	 * label.
	 */
	Map<String, NamedKey> getLinkEndKeys(Key key);

	/**
	 * Extends createNode's parent, type and properties with target and location strings.
	 */
	Key createNrmNode(Key parent, Key type, Collection<Property> properties, String target, String location);

	Key createNode(Key parent, Key type, Collection<Property> properties);

	/**
	 * Returns a String rather than a key, unlike the create and add methods around it.
	 */
	String addNodeInLinks(Key nodeKey, Collection<Key> linkKeys);

	Key createSubCloud(Key parent, Key type, Collection<Property> properties);

	Collection<NamedKey> getLayoutsForCloud(Key key);

	/**
	 * All listed elements are moved by the same pair of offsets, deltaX and deltaY, rather than
	 * set to one absolute position.
	 */
	void moveElements(List<Key> keys, double deltaX, double deltaY);

	/**
	 * Two parallel queries over the same cloud key and element set, one per model family in the
	 * method name; both answer with String-keyed maps.
	 */
	Map<String, Object> getVndDeletedObjectCategories(Key cloudKey, Set<Key> elementKeys);

	Map<String, Object> getVfdDeletedObjectCategories(Key cloudKey, Set<Key> elementKeys);

	/**
	 * Deletes an element
	 * @param key the element to delete
	 */
	Pair<Boolean, String> deleteElement(Key key);

	/**
	 * Removes an element from a cloud.  If the element
	 * is no longer in any clouds, this will result in
	 * a system delete.
	 * @param cloudKey the cloud to remove from
	 * @param elementKey the element to remove
	 */
	void removeElement(Key cloudKey, Key elementKey);

	/**
	 * Batch counterpart of removeElement, keeping the cloud key as the first argument as the
	 * single form does.
	 */
	void removeElements(Key cloud, Collection<Key> elements);
	/**
	 * Places text of the given type at an x and y position within the graphic view and returns the
	 * new annotation's key.
	 */
	Key addAnnotation(Key graphicViewKey, Key typeKey, String text, double x, double y);

	/**
	 * Path building runs in steps: this proposes LinkPath candidates between two nodes for a
	 * protocol and bandwidth, and a chosen candidate is then passed to createLinkPathFromCandidate
	 * or createPathFromCandidate, both of which can throw LinkingException.
	 */
	List<LinkPath> getCandidatePaths(Key nodeAKey, Key nodeZKey, String protocolName, long bandwidth);
	LinkPath createLinkPathFromCandidate(LinkPath linkPath, String name, long bandwidth, NetworkInterface srcIntf, NetworkInterface tgtIntf) throws LinkingException;
	/**
	 * Produces a LinkPath, the same type the two creation methods accept, from a TraceApi trace
	 * path.
	 */
	LinkPath createLinkPathCandidateFromTracePath(TraceApi.TracePath tracePath);
	/**
	 * Takes the same arguments as createLinkPathFromCandidate but returns only a key instead of a
	 * LinkPath.
	 */
	Key createPathFromCandidate(LinkPath linkPath, String name, long bandwidth, NetworkInterface srcIntf, NetworkInterface tgtIntf) throws LinkingException;
	NamedKey getLinkFromLinkPath(Key linkPathKey);
	/**
	 * Lookups run both ways between cloud elements and graphic elements: cloud-to-graphic lookups
	 * need a graph view key, while graphic-to-cloud lookups do not. Batch forms return Sets, so
	 * their results hold no duplicates.
	 */
	Set<Key> getGraphicKeysForCloudElements(Collection<Key> keys, Key graphViewKey);
	Key getGraphicKeyForCloudElement(Key key, Key graphViewKey);
	Set<Key> getCloudKeysForGraphicElements(Collection<Key> keys);
	NamedKey getCloudKeyForGraphicElement(Key key);
	/**
	 * Returns the cloud entity itself, written with its fully qualified class name.
	 */
	com.dalvevan.vnd.entity.cloud.Cloud getCloud(Key key);
	Key getDrillTargetCloud(Key elementKey, Key graphViewKey);
	List<NamedKey> getCarriedPaths(Key key);
	List<NamedKey> getCarryingPaths(Key key);
	List<NamedKey> getCarryingPathsWithPurpose(Key key);
	List<NamedKey> getLinksInPath(Key key);
	NamedKey getLinkForPath(Key pathKey);
	String getElementName(Key key);
	/**
	 * Life-cycle state and out-of-service checks come in element and port pairs; the port queries
	 * need both the owning key and a tp key.
	 */
	DetachedLifeCycleState getElementLifeCycleState(Key key);
	boolean isElementOutOfService(Key key);
	DetachedLifeCycleState getPortLifeCycleState(Key key, Key tpKey);
	boolean isPortOutOfService(Key key, Key tpKey);
	EntityInfoProvider.Module getElementOpenableModule(Key key);
	Long getCloudElementId(Key key);
	Set<NamedKey> getSubClouds(Key key);
	Set<NamedKey> getParentClouds(Key key);
	List<String> getProtocolNames();
	Set<String> getCarriedByForProtocol(String protocol);
	void addCarriedByProtocol(String protocol, String carriedBy);
	void removeCarriedByProtocol(String protocol, String carriedBy);
	List<DetachedProtocol> getProtocols();
	void setProtocolCabled(String protocol, boolean value);
	Boolean getProtocolCabled(String protocol);
	void setProtocolMultiPoint(String protocol, boolean value);
	Boolean getProtocolMultiPoint(String protocol);
	void setProtocolDefaultBandwidth(String protocol, long value);
	Long getProtocolDefaultBandwidth(String protocol);
	/**
	 * Returns a key for the node dropped onto cloudKey at x and y in the graph identified by
	 * graphKey.
	 */
	Key addDroppedCloudMember(Key cloudKey, Key droppedNodeKey, double x, double y, Key graphKey);
	List<NamedKey> getChildInterfaces(Key nodeKey);
	/**
	 * Overload that narrows the child interfaces with an EntityFilter.
	 */
	List<NamedKey> getChildInterfaces(Key nodeKey, EntityFilter cloudFilter);
	List<NamedKey> getUnusedChildInterfaces(Key key);
	List<NetworkInterface> getInterfacesForNode(Key key);
	Link getLinkForInterface(Key ifKey);

	/**
	 * A convenience method to refresh a detached entity.
	 * @param keyed the detached entity
	 * @return the refreshed entity
	 */
	Keyed refreshEntity(Keyed keyed);

	/**
	 * Looks an entity up by key, whereas refreshEntity above starts from an existing Keyed
	 * instance.
	 */
	Keyed findEntity(Key key);
	List<AbstractBoundRule> getBoundRulesForCloud(Key cloudKey);
	AbstractBoundRule addBoundRuleToCloud(Rule rule, Key cloudKey);
	void removeBoundRuleFromCloud(Key cloudKey, Key ruleKey);
	/**
	 * The setter arrives as a reflective Method supplied by the caller, and the three declared
	 * exceptions match those of Method.invoke.
	 */
	void setElementProperty(Keyed keyed, Object propertyValue, Method setterMethod) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException;
	/**
	 * Creates a cloud from a CloudSeed alongside the parent key and properties that createCloud
	 * takes.
	 */
	Key createCloudfromSeed(Key parentKey, Collection<Property> properties, CloudSeed seed);
	/**
	 * The three find-by-name searches below share one parameter list: a name pattern, a result
	 * limit and two boolean flags.
	 */
	String convertWildcards(String namePattern, boolean forSearch);
	List<NamedKey> findCloudsByName(String namePattern, int limit, boolean isWKT, boolean orderByPrefix);
	List<NamedKey> findNodesByName(String namePattern, int limit, boolean isWKT, boolean orderByPrefix);
	List<NamedKey> findSitesByName(String namePattern, int limit, boolean isWKT, boolean orderByPrefix);
	int countNodesInSite(Key key);
	NamedKey getNodeForInterface(Key key);
	NamedKey getParentForInterface(Key key);
	NamedKey getParentInterface(Key key);
	List<IntfLinkSummary> getLinkSummariesForInterface(Key key);

	boolean isInterfaceAvailableForTunnelTie(Key key);
	boolean isInterfaceAvailableForNonTunnelTie(Key key);
	String createBusForNode(Key key, String name);
	List<String> getBussesForNode(Key key);
	/**
	 * The two overloads here take entity objects plus an InterceptorChain instead of keys.
	 */
	void updateElementProperties(Keyed entity, Collection<Property> properties, InterceptorChain chain);
	Key createCloud(com.dalvevan.vnd.entity.cloud.Cloud parent, Collection<Property> properties, InterceptorChain chain);
	Key createSite(Collection<Property> properties);
	Key createSite(Collection<Property> properties, String type, String name);
	boolean renameElement(Key elementKey, String newName);
	List<NamedKey> getAllSites();
	List<NamedKey> getAllSites(Map<Key, Integer> siteGraphKeyMap);
	void createCapability(String name);
	void deleteCapability(String name);
	List<String> getAllCapabilities();
	boolean isCapabilityInUse(String capabilityName);
	boolean isProtocolCarriedBy(String protocol);
	/**
	 * createInterface has three overloads: a node key with a number; a parent node key with a
	 * line-number string and an old number; and a parent node key with name, number and index.
	 */
	Key createInterface(Key nodeKey, long intfNumber);
	Key createSubInterface(Key nodeKey, Key parentIntfKey, long portNumber);
	/**
	 * Declares a bare Exception, so callers must handle any checked exception.
	 */
	boolean createNrmConnectedNodes(Key parentKey, String protocolName, Key nodeAKey, Key nodeZKey, String topology) throws Exception;
	GraphicDescription getGraphicDescription(Key key);

	void redoGraphicLayout(Collection<Key> keys);
	Collection<Property> getAdvancedElementProperties(Key key);
	Key createUserReport(String name, File reportFile, String desc, String reportType);
	List<Report> getAllUserReports();
	List<NamedKey> getElementsInCloud(Key cloudKey, EntityFilter entityFilter);
	List<NamedKey> getCloudsForElement(Key elementKey, EntityFilter entityFilter);
	List<NamedKey> getRuleBasedCloudsForElement(Key elementKey, EntityFilter entityFilter);
	List<NamedKey> filterEntities(Collection<Key> keys, EntityFilter filter);
	Symbol getSymbolForKey(Key key);
	String renameBus(Key nodeKey, String oldName, String newName);
	Key simulateDrm(Collection<Property> properties, String drmId);
	List<String> getDrmSimulations();
	void createProtocol(String protocol);
	void deleteProtocol(String protocol);
	List<String> getUserCreatableProtocolNames();
	void addInterfaceToGroup(String groupName, TaggedInterfaceKey intfKey);
	void addInterfacesToGroup(String groupName, List<TaggedInterfaceKey> intfKeys);
	List<TaggedInterfaceKey> getTaggedInterfacesForBus(Key key, String busName);
	List<TaggedInterfaceKey> getTaggedInterfacesForInterface(Key key);
	void removeInterfaceFromGroup(TaggedInterfaceKey taggedIntfKey);
	void removeInterfacesFromGroup(List<TaggedInterfaceKey> taggedIntfKey);
	void resizeElements(List<Key> keys, double width, double height);
	List<NamedKey> getRelatedElementsForProperties(Key elementKey, Map<Key, List<NamedKey>> filteredCloudsMap);
	Keyed getLibraryImageFolder(Key key);
	List<NamedKey> getCablesForLink(Key key);
	List<NamedKey> getLinksForCable(Key key);
	NamedKey getNodeAForLink(Key key);
	NamedKey getNodeZForLink(Key key);
	NamedKey getNetworkInterfaceAForLink(Key key);
	NamedKey getNetworkInterfaceZForLink(Key key);
	NamedKey getDeviceForNode(Key key);
	NamedKey getNodeForDevice(Key key);
	NamedKey getDeviceForIF(Key key);
	NamedKey getPortForNetworkInterface(Key intfKey, Key devicekey);
	String getAToZBandwidthForLink(Key key);
	String getZToABandwidthForLink(Key key);
	String getProtocolForLink(Key key);
	String getOversubscriptionForLink(Key key);
	String getUtilizationForLink(Key key);
	boolean areCableEndsReversed(Key cabledeviceKey, Key cableKey, Key atObjectKey);
	Key createNodeDeviceTie(Key ifKey, Key deviceKey);
	Key createIfDeviceTie(Key ifKey, Key deviceKey, Key portKey);
	/**
	 * The class argument is bounded to Keyed subtypes, and the boolean selects whether subclasses
	 * are searched too.
	 */
	List<NamedKey> findItemsByName(Class<? extends Keyed> clazz, String namePattern, int limit, boolean inSubclasses);
	String getToolTip(String optionTypeMode, String acceptAndCloseButtons, Key elementKey);
	Key findContainingCloud(Key elementKey, Key graphicKey);
	NamedKey getPrimaryCloud(Key elementKey);
	void setPrimaryCloud(Key elementKey, Key cloudKey);
	NamedKey pickPrimaryCloud(Key elementKey);
	NamedKey createSubcloudFromElements(List<Key> elementKeys, Key currentCloudKey);
	void explodeSubCloud(Key parentGraphicViewKey, Key key);
	void expandSubCloud(Key graphicKey, Key cloudKey);
	List<NamedKey> getLinkedClouds(Key cloudKey);
	void moveIntoSubCloud(List<Key> pastedElements, Key moveTarget, Key targetGraphicView);
	void explodeSubClouds(List<Key> subcloudKeys, Key keyOfCurrentCloud);
	void expandSubClouds(List<Key> clonedSubClouds, Key keyOfCurrentCloud);
	/**
	 * The clone mode type is nested in VndClonerLocal.
	 */
	void cloneElements(Collection<Key> keys, Key cloudKey, VndClonerLocal.CloneMode mode);
	List<String> getAllNodeTypes(boolean allSpecializedTypes);
	Key createInterface(Key parentNodeKey, String lineNumber, long oldIntfNumber);
	/**
	 * Returns a long, the same type the numeric createInterface parameters use.
	 */
	long getNextAvailableIntfNumber(Key nodeKey);
	Key createInterface(Key parentNodeKey, String ifName, long ifNumber, long ifIndex);
	String getDefaultTag(Key key);
	/**
	 * Three overloads: by cloud key with a key filter set, by a Link entity with target members
	 * (returning entity pairs), and by two end keys.
	 */
	Set<Pair<NamedKey, NamedKey>> findCloudMemberPairsOnLinkPaths(Key cloudKey, Set<Key> filterKeys);
	Set<Pair<CloudMember, CloudMember>> findCloudMemberPairsOnLinkPaths(Link link, Set<CloudMember> targetCloudMembers);
	Set<Pair<NamedKey, NamedKey>> findCloudMemberPairsOnLinkPaths(Key keyA, Key keyZ);
	List<String> getLinkSelectionKeysInView(Key linkKey, Key keyOfCurrentCloud);
	String getArcSelectionKeyForTiesInView(long idA, long idZ, Key keyOfCurrentCloud);
	Set<String> getSelectionKeysInView(Collection<Key> linkedPaths, Key keyOfCurrentCloud);
	Set<Link> findBottomLinks(Key nodeKey);
	List<String> getElementCapabilities(Key key);
	void addElementCapabilities(Key key, Collection<String> capabilityNames);
	void removeElementCapabilities(Key key, Collection<String> capabilityNames);
	Map<NamedKey, List<NamedKey>> getUsedInterfacesWithCapabilityInCloud(Key nodeKey, Capability capabilityKey);
	void setMultiPointServerForLink(Key linkKey, Key serverKey, long bandwidth);
	long getMultiPointServerAvailableBandwidth(Key key);
	/**
	 * Returns an array of keys rather than a list, unlike the other multi-key lookups here.
	 */
	Key[] pickBestInterfacesForLink(Key keyA, Key keyZ, String protocol, long bandwidth);
	List<Document> getInstanceDocuments(Key elementKey);
	List<Document> getModelDocuments(Key key);

    /**
     * Picks a page source class from an entity class name given as a string.
     */
    Class<? extends PageSource> getPropertyEditorSourceClass(String entityClassName);

    List<NamedKey> getLifeCycleKeys(List<Key> keys);

    Set<String> getCarriesForProtocol(String protocol);

    NamedKey getImmediateParent(Key key);

    List<MapModel> getAllMapModels();
}
