package com.dalvevan.vnd;

import com.dalvevan.api.vnd.exception.LinkingException;
import com.dalvevan.vnd.apimanagement.InterceptorChain;
import com.dalvevan.vnd.entity.cloud.Cloud;
import com.dalvevan.vnd.entity.cloud.CloudElement;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.Sublink;
import com.dalvevan.vnd.entity.network.Tie;

import java.util.List;
import java.util.Map;

import javax.ejb.Local;

@Local
/**
 * This is an interface for various link manipulation tools.
 */
public interface LinkabilityLocal {

	/**
	 * Either uses existing path between singleton Interfacables or else creates new empty Link
	 * between singleton Interfacables.
	 * Then this method will create a ConnectFake between the two Interfacables
	 * @param layoutId The ID of the layout
	 * @param bandwidth The bandwidth of the new link
	 * @param linkName The name of the link
	 * @param first The first end-point
	 * @param second The second end-point
	 * @param largest true if the second element should always be the highest-bandwidth element.
	 * @throws LinkingException If we can't complete all of the necessary changes in the cloud.
	 */
	public abstract Link connect(long layoutId, double bandwidth,
			String linkName, CloudElement first, CloudElement second,
			boolean largest) throws LinkingException;
	
	/**
	 * Same as the connect above but with an explicit InterceptorChain; the other parameters and
	 * the LinkingException contract match.
	 */
	public Link connect(long layoutId, double bandwidth,
			String linkName, CloudElement first, CloudElement second,
			boolean largest, InterceptorChain chain) throws LinkingException;
	
	/**
	 * Whether or not any interface on the link has a connect fake: if they do, then we need to update the layout.
	 */
	public boolean postProcessingRequired(Link link);
	
	/**
	 * Intended to be used within the transaction the link was created in to apply changes to the layout.
	 */
	public void postProcess(Link link, NetworkInterface intf);

	/**
	 * Throws a LinkingException if e1 and e2, as specified, can't be connected
	 * using the specified link name.
	 * This method will refuse to create a ConnectFake without specifying a valid “Source“ or “
	 * Target” plug-in.
	 * If either interfacable is an interface then the interfaceable's parent
	 * node must not be &quot;othered&quot;<br>
	 *
	 * @param linkName The name of the link we want to connect
	 * @param layoutId the ID of the layout we want to connect on.
	 * @param e1 The first end-point
	 * @param e2 The second end-point
	 * @throws LinkingException If the elements can't be connected.
	 */
	public abstract void canConnect(String linkName, long layoutId, CloudElement e1, CloudElement e2)
			throws LinkingException;
	
	/**
	 * canConnect with an explicit InterceptorChain. Like the overload above, it reports a refusal
	 * only by throwing LinkingException.
	 */
	public abstract void canConnect(String linkName, long layoutId, CloudElement e1, CloudElement e2, InterceptorChain chain)
			throws LinkingException;

	/**
	 * Checks a single interface end. It returns nothing, so a refusal can only surface as
	 * LinkingException.
	 */
	public abstract void canConnectToInterface(String linkName, long layoutId,
			NetworkInterface e) throws LinkingException;
	
	/**
	 * Interface-end check with an explicit InterceptorChain.
	 */
	public abstract void canConnectToInterface(String linkName, long layoutId,
			NetworkInterface e, InterceptorChain chain) throws LinkingException;

	/**
	 * Throws a LinkingException if adding the bandwidth of this link to the bandwidth
	 * of existing links on the specified interface would exceed the allowed maximum
	 * @param link The new link
	 * @param layoutId The ID of the layout
	 * @param ni The interface
	 * @throws LinkingException If the new link would cause the bandwidth of the interface to be exceeded
	 */
	public abstract void checkCumulativeLinkBandwidthOnInterface(Link link, long layoutId,
			NetworkInterface ni) throws LinkingException;
    
	/**
	 * Cumulative bandwidth check with an explicit InterceptorChain; it throws rather than
	 * returning a result.
	 */
	public abstract void checkCumulativeLinkBandwidthOnInterface(Link link, long layoutId,
			NetworkInterface ni, InterceptorChain chain) throws LinkingException;
	
	/**
	 * Reports the interface's bandwidth state as a boolean instead of throwing, unlike
	 * checkCumulativeLinkBandwidthOnInterface.
	 */
	public abstract boolean validateBandwidthOnInterface(NetworkInterface ni, long layoutId);

	/**
	 * Boolean bandwidth check with an explicit InterceptorChain.
	 */
	public abstract boolean validateBandwidthOnInterface(NetworkInterface ni, long layoutId, InterceptorChain chain);

	/**
	 * Throws an exception if the Node n cannot be connected to a new link.
	 * @param linkName The name of the link
	 * @param n The node
	 * @throws LinkingException If the node can't be connected
	 */
	public abstract void canConnectToNode(String linkName, Node n)
			throws LinkingException;
	
	/**
	 * Node check with an explicit InterceptorChain; a refusal still surfaces only as
	 * LinkingException.
	 */
	public abstract void canConnectToNode(String linkName, Node n, InterceptorChain chain)
	throws LinkingException;

	/**
	 * Checks if we can connect to this node and creates a new NetworkInterface to support this node
	 * @param linkName The name of the link
	 * @param layoutId The ID of the layout
	 * @param n The node
	 * @param ni The interface
	 * @throws LinkingException
	 */
	public abstract NetworkInterface createInterfaceForConnectToNode(String linkName, long layoutId,
			Node n, NetworkInterface ni) throws LinkingException;
	
	/**
	 * Variant with an explicit InterceptorChain, here named interceptors; it returns the
	 * NetworkInterface to use for the node.
	 */
	public abstract NetworkInterface createInterfaceForConnectToNode(String linkName, long layoutId,
			Node n, NetworkInterface ni, InterceptorChain interceptors) throws LinkingException;

	/**
	 * Throws a LinkingException if the specified cloud cannot be connected to
	 * using the specified link name.
	 * @param linkName The name of the link
	 * @param c The cloud
	 * @throws LinkingException If connectivity is not possible
	 */
	public abstract void canConnectToCloud(String linkName, Cloud c)
			throws LinkingException;
	
	/**
	 * Cloud check with an explicit InterceptorChain; a refusal still surfaces only as
	 * LinkingException.
	 */
	public abstract void canConnectToCloud(String linkName, Cloud c, InterceptorChain chain)
			throws LinkingException;

	/**
	 * Creates a new interface for connecting to the cloud
	 * @param linkName The name of the link to create
	 * @param c The cloud
	 * @return The interface
	 */
	public abstract NetworkInterface createInterfaceForConnectToCloud(String linkName, long layoutId,
			Cloud c, NetworkInterface ni) throws LinkingException;
	
	/**
	 * Variant with an explicit InterceptorChain; it returns the NetworkInterface to use for the
	 * cloud.
	 */
	public abstract NetworkInterface createInterfaceForConnectToCloud(String linkName, long layoutId,
			Cloud c, NetworkInterface ni, InterceptorChain chain) throws LinkingException;

	/**
	 * Split each link among two interfaces on a node to keep the node from counting against its port
	 * capacity.
	 * @param n The node
	 * @param links The links to split
	 * @throws LinkingException If we're unable to add a link
	 */
	public abstract void splitLinks(Node n, List<Link> links)
			throws LinkingException;

	/**
	 * Split a link among two interfaces on a node to keep the node from counting against its port
	 * capacity.
	 * @param n The node
	 * @param l The link
	 * @param initialMap A grow-only map of already split interfaces this method may add to.
	 * @throws LinkingException If we're unable to split or join anything
	 */
	public abstract void splitLink(Node n, Link l,
			Map<NetworkInterface, NetworkInterface> initialMap)
			throws LinkingException;

	/**
	 * initialMap is grown in place. Through a local interface it is the caller's own map, so
	 * entries added here are visible to the caller afterwards.
	 */
	public abstract void splitLink(Node n, Link l,
			Map<NetworkInterface, NetworkInterface> initialMap, InterceptorChain chain)
			throws LinkingException;
	/**
	 * Splits the input link on the given node, or, when un-splitting, rejoins
	 * previously split parts of it.
	 */
	public abstract List<Link> splitALink(Node n, Link inputLink,
			Map<NetworkInterface, NetworkInterface> mapOfSplitInterfaces,
			LinkabilityBean.AddBusBehavior addBusBehavior, boolean addSplit)
			throws LinkingException;

	/**
	 * If we're adding a split behavior this will split the specified tie, copying any
	 * connect fakes.  
	 * If we're *not* adding a split behavior then it will try to rejoin
	 * two previously split ties, merging connect fakes and reassigning edges appropriately.
	 * @param n The node the link's connected to
	 * @param l The sublink
	 * @param base1 The tie we started with
	 * @param base2 The tie we started with
	 * @param mapSplitInterfaces An aggregation of NetworkInterfaces used for tie endpoints
	 * @throws LinkingException
	 */
	public abstract void handleSplitSublink(Node n, Sublink l, Tie base1,
			Tie base2, Map<NetworkInterface, NetworkInterface> mapSplitInterfaces)
			throws LinkingException;
	
	/**
	 * handleSplitSublink with an explicit InterceptorChain. mapSplitInterfaces is likewise the
	 * caller's own map.
	 */
	public abstract void handleSplitSublink(Node n, Sublink l, Tie base1,
			Tie base2, Map<NetworkInterface, NetworkInterface> mapSplitInterfaces, InterceptorChain chain)
			throws LinkingException;

	/**
	 * Split the sublink between ties t1 and t2.
	 * @param l The sublink
	 * @param t1 The first endpoint
	 * @param t2 The second endpoint
	 */
	public abstract void splitSublink(Sublink l, Tie t1, Tie t2);

	/**
	 * Each of these links specifies a CE on the node, so
	 * run through the links and determine:
	 * 1)The number of each type of interface on the specified node
	 * 2)If there are exactly 2 interfaces of a particular type
	 * 3)That each of these interfaces is associated with exactly 2 links (no more and no fewer,
	 * disregarding links endped in a cloud).
	 * 4)The total combined bandwidth on the links associated with each of the two interfaces is
	 * lesss than the available bandwidth.
	 * @param n The node the links particulate to
	 * @param links The set of candidate links
	 * @return A list of links that can be joined
	 */
	public abstract List<Link> getSplittableLinks(Node n, List<Link> links);
	
	/**
	 * getSplittableLinks with an explicit InterceptorChain; it returns the subset of links that
	 * can be joined.
	 */
	public abstract List<Link> getSplittableLinks(Node n, List<Link> links, InterceptorChain chain);

	/**
	 * Clones links
	 * @param links The links
	 * @param banpoints A set of banned points
	 * @throws LinkingException If we can't clone
	 */
	public abstract void cloneLinks(List<Link> links,
			Map<CloudElement, CloudElement> banpoints) throws LinkingException;
	
	/**
	 * cloneLinks with an explicit InterceptorChain. banpoints is a map from CloudElement to
	 * CloudElement.
	 */
	public abstract void cloneLinks(List<Link> links,
			Map<CloudElement, CloudElement> banpoints, InterceptorChain chain) throws LinkingException;

	/**
	 * Clones a Link and it's underlying Tree
	 * @param oldLink The link to clone
	 * @param banpoints A set of banned points
	 * @throws LinkingException
	 */
	public abstract Link cloneLink(Link oldLink,
			Map<CloudElement, CloudElement> banpoints) throws LinkingException;
	
	/**
	 * cloneLink with an explicit InterceptorChain; it returns the new Link.
	 */
	public abstract Link cloneLink(Link oldLink,
			Map<CloudElement, CloudElement> banpoints, InterceptorChain chain) throws LinkingException;

	/**
	 * Create a tie from any originator to any newTerminus
	 * @param originator The existing link
	 * @param bandwidth The bandwidth of the new link
	 * @param linkName The name of the new link
	 * @param startPoint The first endpoint
	 * @param endPoint The second endpoint
	 * @throws LinkingException If we can't reach the node
	 */
	public abstract Link connectWithLink(Link originator, long layoutId,
			double bandwidth, String linkName, CloudElement startPoint,
			CloudElement endPoint, boolean largest, InterceptorChain chain) throws LinkingException;

	/**
	 * Overload without a chain. The parameter order differs from connect: originator comes first
	 * and layoutId second.
	 */
	public abstract Link connectWithLink(Link originator, long layoutId,
			double bandwidth, String linkName, CloudElement startPoint,
			CloudElement endPoint, boolean largest) throws LinkingException;
	
	/**
	 * Creates a Path by making a Link
	 * and then adds a sublink to the Path
	 * @param path to append to. Can be null; a new Path will be created if null.
	 * @return the created Path, not the Sublink
	 */
	public abstract Link createPathWithOneSublinkIfMissing(Link path);

	/**
	 * Finds an existing Path, or will create and append if no Path exists
	 * @param parent link
	 * @param name of the new Sublink
	 */
	public abstract Link findOrCreatePathAndAddSublink(Link parent, String name);

}
