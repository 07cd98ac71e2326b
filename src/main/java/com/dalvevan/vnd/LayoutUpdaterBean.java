package com.dalvevan.vnd;

import com.dalvevan.api.vnd.LinkSymbol;
import com.dalvevan.api.vnd.Symbol;
import com.dalvevan.api.vnd.SymbolAnnotation;
import com.dalvevan.vnd.entity.cloud.CloudFacadeLocal;
import com.dalvevan.vnd.entity.cloud.CloudMember;
import com.dalvevan.vnd.entity.cloud.CloudMemberFacadeLocal;
import com.dalvevan.vnd.entity.graphic.Arc;
import com.dalvevan.vnd.entity.graphic.ArcFacadeLocal;
import com.dalvevan.vnd.entity.graphic.GraphicElement;
import com.dalvevan.vnd.entity.graphic.Icon;
import com.dalvevan.vnd.entity.graphic.IconFacadeLocal;
import com.dalvevan.vnd.entity.graphic.Layout;
import com.dalvevan.vnd.entity.graphic.LayoutFacadeLocal;
import com.dalvevan.vnd.entity.graphic.Text;
import com.dalvevan.vnd.entity.graphic.TextFacadeLocal;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * Implements business logic for managing the visual components of a {@link Layout}.  Can create {@link com.dalvevan.vnd.entity.graphic.Icon}s for things that have
 * become {@link CloudMember} s and {@link com.dalvevan.vnd.entity.graphic.Arc}s for things that have 
 * become {@link Link}s.  Notably, it can also {@link #updateContents(long) update} an existing
 * layout to be consistent with the current cloud contents.
 * 
 */
@Stateless
public class LayoutUpdaterBean implements LayoutUpdaterLocal {

	private static final Logger log = Logger.getLogger(LayoutUpdaterBean.class);

	@EJB
	private ElementDesignerLocal elementDesignerBean;

	@EJB
	private LayoutFacadeLocal layoutFacade;

	@EJB
	private IconFacadeLocal iconFacade;

	@EJB
	private ArcFacadeLocal arcFacade;

	@EJB
	private TextFacadeLocal textFacade;

	@EJB
	private PluginRegistryLocal pluginRegistry;

	@EJB
	private SymbolManagerLocal symbolManager;

	@EJB
	private VinnyLocal vinny;
	
	@EJB
	private DisplayPropertyManagerLocal displayPropertyManager;
	
	@EJB
	private CloudFacadeLocal cloudFacade;
	
	@EJB
	private CloudMemberFacadeLocal cloudMemberFacade;
	
	/**
	 * Per-call state on a stateless bean. Each public method sets these before calling the private
	 * helpers, which read them instead of taking parameters. updateContents sets both fields;
	 * addGraphicsForCloudMember sets only layout.
	 */
	private Layout layout;
	private LayoutMapper layoutMapper;

	/**
	 * Create a new icon in the layout for a {@link CloudMember}.  This will look up the symbol
	 * for the icon using the symbol manager and create the icon.  Symbol annotations attached to
	 * the prototype will be created as text labels.
	 * 
	 * @param cmember the item for which the icon is being created
	 * @param pinned true to create the icon's visible parts <i>not</i> able to be moved around
	 * @param xInches
	 * @param yInches
	 * @return the new icon
	 */
	private Icon addIconForCloudMember(CloudMember cmember, boolean pinned, double xInches, double yInches) {

		//pre-check: if an icon for this cloud member in this layout already exists,
		//it is just updated.

		for (GraphicElement ge : layout.getGraphicElements()) {
			// Matches by reference identity and type, so an icon is reused only if it is bound to
			// this exact CloudMember object. A reused icon gets a fresh size, symbol, position and
			// pin state, but its annotation texts are not recreated.
			if (ge.getCloudElement() == cmember && ge instanceof Icon) {
				Icon icon = (Icon) ge;
				fixIconForCloudMember(icon, cmember);
				icon.setX(xInches);
				icon.setY(yInches);
				icon.setPinned(pinned);
				return icon;
			}
		}

		// get the symbol:
		Symbol prototype = symbolManager.getSymbolForCloudMember(cmember, layout.getPluginPreferences());

		// These defaults stay when no symbol is found. The icon is still created, with zero width
		// and height and no symbol name.
		double width = 0;
		double height = 0;
		String name = null;
		String tooltip = null;

		if (prototype != null) {
			if (log.isDebugEnabled()) log.debug("addIconForCloudMember " + cmember + " : Found symbol " + prototype.getName());
			name = prototype.getName();
			width = prototype.getWidth();
			height = prototype.getHeight();
			tooltip = prototype.getTooltip();
		} else if (cmember != null) {
			log.warn("addIconForCloudMember " + cmember + " : Found no symbol for item " + cmember.toString());
		}

		// create the icon:
		if (log.isDebugEnabled()) log.debug("addIconForCloudMember: add icon with coordinates " + xInches + ", " + yInches);

		Icon icon = iconFacade.create().with(cmember.getName(), layout, cmember, null);
		icon.setW(width);
		icon.setH(height);
		icon.setX(xInches);
		icon.setY(yInches);
		icon.setPinned(pinned);
		icon.setSymbolName(name);
		if (tooltip!=null)
			icon.setTooltipContent(tooltip);

		// set up annotations:
		if (prototype != null) {  //prototype is null when symbolManager fails to find a symbol for the cloud member
			for (SymbolAnnotation annotation : prototype.getAnnotations()) {
				Text text = textFacade.create().with(annotation.getText(), layout, cmember, icon);

				// set up text positioning and size:
				String dispText = displayPropertyManager.getMacroDisplayText(cmember, annotation.getText(), DisplayPropertyManagerLocal.DisplayFormat.HTML);

				// Annotation labels are always pinned, whatever the pinned argument says.
				text.setPinned(true);
				text.setX(annotation.getOffsetX());
				text.setY(annotation.getOffsetY());
				text.setW(Text.calcStringWidth(dispText));
				text.setH(Text.calcStringHeight(dispText));

				text.useDefaultAlignments();
			}
		}

		return icon;

	}


	/**
	 * Fix an existing icon
	 * 
	 * @param icon the existing icon to fix
	 * @param cmember the cloud member that it is for
	 */
	private void fixIconForCloudMember(Icon icon, CloudMember cmember) {
 
		// Refitting changes only width, height and symbol name; position, tooltip and annotations
		// stay as they were. When no symbol is found, the icon is left unchanged.
		Symbol prototype = symbolManager.getSymbolForCloudMember(cmember, layout.getPluginPreferences());

		if (prototype != null) {
			if (log.isDebugEnabled()) log.debug("fixIconForCloudMember " + icon + " : Found symbol " + prototype.getName());
			String name = null;
			double width = 0;
			double height = 0;
			name = prototype.getName();
			width = prototype.getWidth();
			height = prototype.getHeight();
			prototype.getTooltip();

			icon.setW(width);
			icon.setH(height);
			icon.setSymbolName(name);

		} else if (cmember != null) {
			log.warn("fixIconForCloudMember " + icon + " : Found no symbol for item " + cmember.toString());
		}
	}
	
	

	/**
	 * Create a new icon in the layout for an off-page node.  This will look up the symbol
	 * for the icon using the symbol manager and create the icon.  Symbol annotations attached to
	 * the prototype will be created as text labels.
	 * 
	 * @param offPageItem the item for which the icon is being created
	 * @param pinned true to create the icon's visible parts <i>not</i> able to be moved around
	 * @param xInches
	 * @param yInches
	 * @return the new icon
	 */
	private Icon addIconForOffPageNode(CloudMember offPageItem, boolean pinned, double xInches, double yInches) {

		//pre-check: if an icon for this cloud member in this layout already exists,
		//it is just updated.

		for (GraphicElement ge : layout.getGraphicElements()) {
			if (ge.getCloudElement() == offPageItem && ge instanceof Icon) {
				Icon icon = (Icon) ge;
				fixIconForOffPageNode(icon, offPageItem);
				icon.setX(xInches);
				icon.setY(yInches);
				icon.setPinned(pinned);
				return icon;
			}
		}

		// get the symbol:
		Symbol prototype = symbolManager.getSymbolForOffPageNode(layout.getPluginPreferences());

		double width = 0;
		double height = 0;
		String name = null;
		String tooltip = null;

		if (prototype != null) {
			if (log.isDebugEnabled()) log.debug("addIconForOffPageNode " + offPageItem + " : Found symbol " + prototype.getName());
			name = prototype.getName();
			width = prototype.getWidth();
			height = prototype.getHeight();
			tooltip = prototype.getTooltip();
		} else if (offPageItem != null) {
			log.warn("addIconForOffPageNode " + offPageItem + " : Found no symbol for node " + offPageItem.toString());
		}

		// create the icon:

		Icon icon = iconFacade.create().with("Off Page Node " + offPageItem.getName(), layout, offPageItem, null);
		icon.setW(width);
		icon.setH(height);
		icon.setX(xInches);
		icon.setY(yInches);
		icon.setPinned(pinned);
		icon.setSymbolName(name);
		if (tooltip!=null)
			icon.setTooltipContent(tooltip);

		// set up annotations:
		if (prototype != null) {  //prototype is null when symbolManager fails to find an off-page node symbol
			for (SymbolAnnotation annotation : prototype.getAnnotations()) {
				Text text = textFacade.create().with(annotation.getText(), layout, offPageItem, icon);

				// set up text positioning and size:
				String dispText = displayPropertyManager.getMacroDisplayText(offPageItem, annotation.getText(), DisplayPropertyManagerLocal.DisplayFormat.HTML);

				text.setPinned(true);
				text.setX(annotation.getOffsetX());
				text.setY(annotation.getOffsetY());
				text.setW(Text.calcStringWidth(dispText));
				text.setH(Text.calcStringHeight(dispText));

				text.useDefaultAlignments();
			}
		}

		return icon;

	}

	/**
	 * Fix an existing off-page node icon
	 * @param icon
	 * @param cloudMember
	 */
	private void fixIconForOffPageNode(Icon icon, CloudMember cloudMember) {

		// Works like fixIconForCloudMember but uses the shared off-page symbol; the member only
		// decides whether a warning is logged.
		Symbol prototype = symbolManager.getSymbolForOffPageNode(layout.getPluginPreferences());

		if (prototype != null) {
			if (log.isDebugEnabled()) log.debug("fixIconForOffPageNode " + icon + " : Found symbol " + prototype.getName());
			String name = null;
			double width = 0;
			double height = 0;
			name = prototype.getName();
			width = prototype.getWidth();
			height = prototype.getHeight();
			icon.setW(width);
			icon.setH(height);
			icon.setSymbolName(name);  
		}else if (cloudMember != null) {
			log.warn("fixIconForOffPageNode " + icon + " : Found no symbol for off-page clouds");
		}
	}

	/**
	 * Add an arc (edge) in the layout for a {@link Link}.  It will terminate at
	 * the two {@link GraphicElement}s supplied.
	 * 
	 * @param l the link to add
	 * @param a one terminating element of the link
	 * @param z the other terminating element of the link
	 * @return the arc added
	 */
	private Arc addArcForLink(Link l, GraphicElement a, GraphicElement z) {
		// The ends are a set, so if a and z are the same element the arc gets a single end.
		Set<GraphicElement> ends = new HashSet<GraphicElement>();
		ends.add(a); ends.add(z);
		Arc arc = arcFacade.create().with(layout, l, ends, null);

		String tooltip = null;

		// With no link symbol, the arc gets neither a symbol name nor a tooltip.
		LinkSymbol lSymbol = symbolManager.getLinkSymbolForLink(l, layout.getPluginPreferences());
		if(lSymbol != null) {
			arc.setSymbolName(lSymbol.getName());
			tooltip = lSymbol.getTooltip();
		}
		if (tooltip!=null)
			arc.setTooltipContent(tooltip);

		return arc;
	}

	/**
	 * Adds a vaporlink between two off page/cloud members
	 * @param l
	 * @param a
	 * @param z
	 * @return the arc added
	 */
	private Arc addVaporArcForLink(Link l, GraphicElement a, GraphicElement z) {
		Set<GraphicElement> ends = new HashSet<GraphicElement>();
		ends.add(a); ends.add(z);
		Arc arc = arcFacade.create().with(layout, l, ends, null);

		// The vapor symbol name is set even when nothing is registered under it. The registry
		// entry is used only for its tooltip, and the cast throws ClassCastException if that entry
		// is not a LinkSymbol.
		arc.setSymbolName("core.plugin.vaporLink");

		String tooltip = null;

		LinkSymbol lSymbol = (LinkSymbol) symbolManager.getAllSymbols().get("core.plugin.vaporLink");


		if(lSymbol != null) {
			tooltip = lSymbol.getTooltip();
			if (tooltip!=null)
				arc.setTooltipContent(tooltip);
		}

		return arc;
	}

	/**
	 * Fix an existing arc.  Used when the link has been changed but the arc
	 * remains the same.  Currently it just resets the symbol name.
	 * 
	 * @param arc the existing arc.
	 * @param l the link
	 */
	private void fixArcForLink(Arc arc, Link l) {

	 // Requires the arc to have at least two end elements; with fewer, the second next() throws
	 // NoSuchElementException.
	 Iterator<GraphicElement> iter = arc.getGraphicElements().iterator();
	 GraphicElement a = iter.next();
	 GraphicElement z = iter.next();
	 CloudElemPairKey k = new CloudElemPairKey(a.getCloudElement(), z.getCloudElement());

	 // Vapor arcs keep the vapor symbol whatever the link's own symbol is. For other arcs, a
	 // missing link symbol leaves the current name in place.
	 if(layoutMapper.getVaporArcs().contains(k)) {
		 arc.setSymbolName("core.plugin.vaporLink");
	 } else {
		 LinkSymbol lSymbol = symbolManager.getLinkSymbolForLink(l, layout.getPluginPreferences());
		 if(lSymbol != null) {
			 arc.setSymbolName(lSymbol.getName());
		 }
	 }
	}


	/**
	 * Update the content of a layout to match the current contents of its backing cloud.
	 * Arcs and icons in the layout that do not have a backing element in the cloud will be
	 * deleted, existing icons and arcs are refitted, and members and links in the cloud that
	 * are missing from the layout will be added at a default position of (0, 0).
	 */
	@Override
	public void updateContents(long layoutId) {

		//Reinitialize member state on each call, since this bean may be reused.
		layout = layoutFacade.find(layoutId);
		// A new mapper is built on every call from the freshly loaded layout. The steps run in
		// order: removals, then refits, then additions. Deleted elements are therefore never
		// refitted, and new elements are not refitted twice. Icons are added before arcs because
		// missing arcs look up their end icons through this mapper.
		layoutMapper = new LayoutMapper(layout, elementDesignerBean, cloudFacade, cloudMemberFacade);
		


		//remove all the graphic elements for the extra arcs
		for (Arc x : layoutMapper.getExtraArcs()) {
			if (log.isDebugEnabled()) log.debug("whack extra arc: " + x.toString());
			vinny.whack(x);
		}

		//remove all the graphic elements for the extra icons
		for (Icon x : layoutMapper.getExtraIcons()) {
			if (log.isDebugEnabled()) log.debug("whack extra icon: " + x.toString());
			vinny.whack(x);
		}

		//refit all existing cloud members icons
		for (CloudMember x : layoutMapper.getCloudMembersInLayout()) {
			// Members that are no longer in the cloud are refitted as off-page nodes rather than
			// removed.
			Icon icon = layoutMapper.getIconForCloudMember(x);
			if (icon != null) {
				if(layoutMapper.isCloudMemberInCloud(x)) { 
					fixIconForCloudMember(icon, x);
				} else {
					fixIconForOffPageNode(icon, x);
				}
			}
		}
		
		//refit all existing arcs
		for (Link x : layoutMapper.getLinksInLayout()) {
			for (Arc arc : layoutMapper.getArcsForLink(x)) {
				if (arc != null)
					fixArcForLink(arc, x);
			}
		}

		//add graphic elements for missing cloudmembers
		for (CloudMember x : layoutMapper.getMissingCloudMembers()) {
			if (log.isDebugEnabled()) log.debug("add missing icon for: " + x.toString());
			// Missing members are placed unpinned at (0, 0). If an icon for the member already
			// exists in the layout, it is moved there instead.
			Icon icon = addIconForCloudMember(x, false, 0.0, 0.0);
			if (icon != null) {
				layoutMapper.addCloudMemberToLayout(x, icon);
			}
		}

		for (CloudMember x : layoutMapper.getMissingOffCloudMembers()) {
			if (log.isDebugEnabled()) log.debug("add missing icon for off-page-node: " + x.toString());
			Icon icon = addIconForOffPageNode(x, false, 0.0, 0.0);
			layoutMapper.addCloudMemberToLayout(x, icon);
		}


		//add graphic elements for missing links
		for (Map.Entry<CloudElemPairKey, Set<Link>> me : layoutMapper.getMissingArcs().entrySet()) {
			if (log.isDebugEnabled()) log.debug("add missing arcs for " + me.getKey() + ": " + me.getValue());

			for (Link l : me.getValue()) {
				// Both ends are read back from the mapper, so the icon loops above must run first.
				// The key's ends are cast to CloudMember, and an end of another type throws
				// ClassCastException.
				GraphicElement a = layoutMapper.getIconForCloudMember((CloudMember) me.getKey().getCe1());
				GraphicElement z = layoutMapper.getIconForCloudMember((CloudMember) me.getKey().getCe2());
				Arc arc = addArcForLink(l, a, z);
				layoutMapper.addLinkToLayout(l, arc);
			}
		}

		// Cleared only after every step has finished; an exception in any earlier step leaves the
		// flag set.
		layout.setCloudHasChanged(false);
	}



	/**
	 * Add necessary {@link GraphicElement}s to a layout for a {@link CloudMember}.
	 * To update the layout automatically use {@link #updateContents(long)}.
	 * 
	 * @param layout the layout to add elements to.
	 * @param cloudMember the item of which graphic elements are needed.
	 * @param pinned true to create the icon's (and its annotations') visible parts <i>not</i> able to be moved around
	 * @param xInches
	 * @param yInches
	 */
	@Override
	public void addGraphicsForCloudMember(Layout layout, CloudMember cloudMember, boolean pinned, double xInches, double yInches) {

		// Only layout is set because the icon path never reads layoutMapper. A mapper left over
		// from an earlier call goes unused here.
		this.layout = layout;
		addIconForCloudMember(cloudMember, pinned, xInches, yInches);

	}

}
