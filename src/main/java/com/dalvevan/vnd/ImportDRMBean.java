/*
 * Stateless GUI action that imports a discovered network from a local HSQLDB repository into a
 * cloud named "Discovery". execute delegates to importNetworkInDiscoveryCloudNoLayout, which finds
 * or creates that cloud, opens its view, opens a ModelsService and runs populateNodes.
 * populateNodes first creates one Node per stored device, with its Switch and General templates
 * and one NetworkInterface per logical interface. It then links pairs of connection groups through
 * those interfaces. The MainPageBean lookup needs an active JSF FacesContext.
 */
package com.dalvevan.vnd;

import com.dalvevan.DataCollection.Models.ConnectionGroup;
import com.dalvevan.DataCollection.Models.ItemTreeNode;
import com.dalvevan.DataCollection.Models.LogicalInterface;
import com.dalvevan.DataCollection.Models.LogicalInterfaces;
import com.dalvevan.DataCollection.Models.Transformer;
import com.dalvevan.DataCollection.jdbc.ConnectionFactory;
import com.dalvevan.DataCollection.jdbc.hsqldb.ModelsService;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Property;
import com.dalvevan.api.vnd.PropertyConstants;
import com.dalvevan.api.vnd.cloudelement.LinkTagFactoryApiLocal;
import com.dalvevan.api.vnd.impl.BasicProperty;
import com.dalvevan.api.vnd.reference.network.IfConnectionBehavior;
import com.dalvevan.vnd.entity.cloud.Cloud;
import com.dalvevan.vnd.entity.cloud.CloudElement;
import com.dalvevan.vnd.entity.cloud.CloudFacadeLocal;
import com.dalvevan.vnd.entity.cloud.PropertyFacadeLocal;
import com.dalvevan.vnd.entity.cloud.Template;
import com.dalvevan.vnd.entity.cloud.TemplateFacadeLocal;
import com.dalvevan.vnd.entity.cloud.TemplateProperty;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.NetworkInterfaceFacadeLocal;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.NodeFacadeLocal;
import com.dalvevan.vnd.entity.plugin.Plugin;
import com.dalvevan.vnd.gui.api.MainPage;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.apache.log4j.Logger;

@Stateless
public class ImportDRMBean implements ImportDRMLocal {

	private static final Logger log = Logger.getLogger(ImportDRMBean.class);

	@EJB
	private PropertyFacadeLocal propertyFacade;
	@EJB
	private TemplateFacadeLocal templateFacade;
	@EJB
	private NetworkInterfaceFacadeLocal networkInterfaceFacade;
	@EJB
	private NodeFacadeLocal nodeFacade;
	@EJB
	private CloudFacadeLocal cloudFacade;
	@EJB
	private LinkabilityLocal linkabilityBean;
	@EJB
	private LinkTagFactoryApiLocal linkTagFactoryApi;


	/**
	 * The view is opened before importing. The node map is shared by both import phases. The
	 * finally block closes the repository even when populateNodes throws, for example a
	 * NumberFormatException from an interface speed.
	 */
	@Override
	public void importNetworkInDiscoveryCloudNoLayout(){
		Cloud cloud = null;
		cloud = getDiscoveryCloud();
		getMainPageBean().openView(cloud.getKey());

		Plugin plugin = cloud.getPlugin();
		/* Create database and open */
		ModelsService persistNode = getModelsService();

		// Keyed by device NAME and filled in the node phase; the link phase reads it to find each
		// device's Node.
		Map<String, Node> vndNodes = new HashMap<String, Node>();
		try {
			populateNodes(persistNode, cloud, plugin, vndNodes);
		} finally {
			if(null != persistNode){
				persistNode.close();
			}
		}
	}

	public String getTooltip() {
		return "";
	}

	/**
	 * Resolves the "MainPageBean" managed bean through the EL resolver;
	 * FacesContext.getCurrentInstance returns null outside a JSF request.
	 */
	protected MainPage getMainPageBean() {
		FacesContext context = FacesContext.getCurrentInstance();
		return (MainPage) context.getApplication().getELResolver()
				.getValue(context.getELContext(), null, "MainPageBean");
	}

	protected ElementDesignerLocal getElementDesignerBean() {
		return (ElementDesignerLocal) getMainPageBean()
				.getElementDesignerBean();
	}

	/**
	 * Runs once per template, so a node with two templates gets the default properties of both.
	 * The IF connection behaviour is switched to CONNECTED only for Node elements whose template
	 * asks for grouping.
	 */
	private void createDefaultProperties(CloudElement element, Template template) {
		if (element instanceof Node && template.isDefaultIFConnectionGrouped()) {
			Node node = (Node) element;
			node.setIfConnectionBehavior(IfConnectionBehavior.CONNECTED);
		}

		// Creates one property per template property, carrying that property's default value and
		// attached to the element.
		for (TemplateProperty templateProperty : template
				.getTemplateProperties()) {
			propertyFacade.create().with(templateProperty.getDefaultValue(),
					templateProperty, element);
		}
	}

	/**
	 * Fixed GuiAction settings: always allowed, never default, immediate or custom, with no
	 * disabled reason.
	 */
	@Override
	public boolean isAllowed() {
		return true;
	}

	@Override
	public String getDisabledReason() {
		return null;
	}

	@Override
	public String getLabel() {
		return "Import Discovery";
	}

	@Override
	public boolean isDefault() {
		return false;
	}

	@Override
	public void execute(ActionEvent action) {
		importNetworkInDiscoveryCloudNoLayout();
	}

	@Override
	public boolean isImmediate() {
		return false;
	}

	@Override
	public boolean isCustom() {
		return false;
	}
	
	/**
	 * Returns the first cloud found by the name "Discovery". If none exists, it creates one
	 * through the element designer with a single general name property and reloads it by the new
	 * key's id.
	 */
	private Cloud getDiscoveryCloud(){
		Cloud cloud;
		List<Property> propertyL = new ArrayList<Property>();
		propertyL.add(new BasicProperty(PropertyConstants.CATEGORY_GENERAL, PropertyConstants.NAME_NAME,
				new String[]{"Discovery"}));
		List<Cloud> cloudList = cloudFacade.findByName("Discovery", 1,true);
		if(cloudList == null || cloudList.size() < 1){
			Key cloudKey = getElementDesignerBean().createCloud(null, propertyL);
			cloud = cloudFacade.find(cloudKey.getId());
		}else{
			cloud = cloudList.get(0);
		}
		return cloud;
	}

	/**
	 * Returns an initialized ModelsService, or null when no connection was obtained or connecting
	 * or initialization threw. On an exception the half-opened connection is closed and the
	 * failure is only logged, so callers must check for null.
	 */
	private ModelsService getModelsService(){
		ConnectionFactory cFactory = ConnectionFactory.getSingleton();
		Connection repConnect = null;
		ModelsService persistNode = null;
		log.warn("INITIALIZE REPOSITORY #########################");
		// Get a connection.  
		try {
			log.warn("Primary db attempt #######");

			repConnect = cFactory.getConnection("HSQLDB","localhost", "sa", "" );

			// If we could connect, create and initialize repository
			if(null != repConnect){
				persistNode = new ModelsService(repConnect);
				persistNode.Initialize();
			}

		} catch( Exception e) {
			log.warn("Error connecting to Discovery DB" );
			persistNode = null;
			if(null != repConnect){
				try {
					repConnect.close();
				} catch (Exception closeEx) {
					// nothing more to do
				}
			}
		}
		return persistNode;
	}

	/**
	 * A null repository skips both phases, leaving the cloud unchanged.
	 */
	private void populateNodes(ModelsService persistNode, Cloud cloud, Plugin plugin, Map<String, Node> vndNodes)
			throws NumberFormatException {
		Template general = templateFacade.findByNameForPlugin("General", plugin);
		Template _switch = templateFacade.findByNameForPlugin("Switch", plugin);
		if(null != persistNode){
			List<Integer> listNodes = persistNode.fromDatabase();
			// Incremented before the null check, so fallback names follow list position; the third
			// id becomes "Node3" when its device has no NAME.
			int CountNode = 0;
			for(Integer devId : listNodes){
				CountNode++;
				if(null == devId){
					continue;
				}
				ItemTreeNode currentDev = persistNode.fromDatabase(devId.intValue());

				Transformer t = new Transformer(currentDev);
				LogicalInterfaces lifs = t.getLogicalInterfaces();
				//Obtain VND Node and corresponding net ifs.
				Node vndNode = nodeFacade.create().with(cloud, currentDev.getProperty("NAME","Node"+CountNode));
				
				// Each association is set on both sides, node to template and template to node.
				vndNode.addToTemplates(_switch);
				_switch.addToCloudElements(vndNode);
				vndNode.addToTemplates(general);
				general.addToCloudElements(vndNode);
				createDefaultProperties(vndNode, general);
				createDefaultProperties(vndNode, _switch);

				vndNode.setNodeType(_switch.getName());

				Iterator lit = lifs.iterator();
				while(lit.hasNext()){
					LogicalInterface lif = (LogicalInterface) lit.next();
					// The interface number is the logical interface's index, which the link phase
					// later matches against IFINDEX values.
					NetworkInterface nli = networkInterfaceFacade.create().with(null, null, vndNode,Long.valueOf(lif.getIndex()));
					nli.setBandwidth(Long.parseLong(lif.getSpeed()));
					// Runs once per logical interface, so a device with none is never entered in
					// the map, and repeats just overwrite the same key.
					vndNodes.put(currentDev.getProperty("NAME","Default"), vndNode);
				}


			}
			// cgDoneList holds the index of every group already linked, so the partner of a
			// finished pair is skipped when its own id comes up.
			List cgList = persistNode.fromDatabaseConnectionGroups();
			Map cgDoneList = new HashMap();
			Iterator it = cgList.iterator();
			while(it.hasNext()){
				Integer cgID = (Integer)it.next();
				if(cgDoneList.containsKey(cgID))
					continue;
				List<ConnectionGroup> cgs = persistNode.fromDatabaseMatchingConnections(cgID);
				// Only an id matching exactly two connection groups yields a link; other counts
				// are skipped.
				if(cgs.size() == 2){
					ConnectionGroup cg1 = cgs.get(0);
					cg1.list(System.out, 0);
					cgDoneList.put(cg1.getIndex(), cg1);
					ConnectionGroup cg2 = cgs.get(1);
					cg2.list(System.out, 0);
					cgDoneList.put(cg2.getIndex(), cg2);
					// ROOT_ID names each side's device and LIFID its logical interface. Any
					// exception in this block, such as a failed parse or a missing node, drops
					// only this pair, and the loop goes on.
					try{
						Integer dId1 = Integer.parseInt(cg1.getProperty("ROOT_ID"));
						Integer lifId1 = Integer.parseInt(cg1.getProperty("LIFID"));
						Integer dId2 = Integer.parseInt(cg2.getProperty("ROOT_ID"));
						Integer lifId2 = Integer.parseInt(cg2.getProperty("LIFID"));
						if(null != dId1 && null != dId2){
							ItemTreeNode dev1 = persistNode.fromDatabaseDev(dId1);
							ItemTreeNode dev2 = persistNode.fromDatabaseDev(dId2);

							Transformer t1 = new Transformer(dev1);
							Transformer t2 = new Transformer(dev2);
							Node vndNode1 =  vndNodes.get(dev1.getProperty("NAME"));
							Node vndNode2 =  vndNodes.get(dev2.getProperty("NAME"));

							LogicalInterfaces lifs1 = t1.getLogicalInterfaces();
							LogicalInterface ltest = (LogicalInterface)lifs1.get(0);
							ltest.list(System.out, 0);
							int lifIndex = 0;
							// Finds the logical interface whose OBJ_ID equals the LIFID, then
							// takes its IFINDEX.
							lifIndex = lifs1.indexOf("OBJ_ID", lifId1.toString());

							LogicalInterface lif1 = (LogicalInterface) lifs1.get(lifIndex);
							Integer ifIndex1 = Integer.parseInt(lif1.getProperty("IFINDEX"));

							LogicalInterfaces lifs2 = t2.getLogicalInterfaces();
							LogicalInterface lif2 = (LogicalInterface) lifs2.get(lifs2.indexOf("OBJ_ID", lifId2.toString()));
							Integer ifIndex2 = Integer.parseInt(lif2.getProperty("IFINDEX"));


							//Match interfaces by interface number
							NetworkInterface nif1 = null;
							NetworkInterface nif2 = null;

							Set<NetworkInterface> nifs = vndNode1.getInterfaces();
							Iterator nifsIt = nifs.iterator();
							// Keeps the last interface of node 1 whose number equals ifIndex1.
							while(nifsIt.hasNext()){
								NetworkInterface currentNif = (NetworkInterface)nifsIt.next();
								if(currentNif.getIfNumber().longValue() == ifIndex1.longValue())
									nif1 = currentNif;
							}
							Set<NetworkInterface> nifs2 = vndNode2.getInterfaces();
							Iterator nifsIt1 = nifs2.iterator();
							while(nifsIt1.hasNext()){
								NetworkInterface currentNif = (NetworkInterface)nifsIt1.next();
								if(currentNif.getIfNumber().longValue() == ifIndex2.longValue())
									nif2 = currentNif;

								// Stops early once both ends are known.
								if(nif1 != null && nif2 != null)
									break;
							}


							//Add Link here
							long bandwidth = 100000000;
							double oversubscription = 1;
							String protocol = "Ethernet";
							String linkTag = linkTagFactoryApi.makeTag(protocol);

							linkabilityBean.connect(bandwidth, oversubscription, linkTag, nif1, nif2, true);
						}
					} catch(Exception e){
					}
				}
			}
		}
	}

}
