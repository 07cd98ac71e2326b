/*
 * Computes two-dimensional corner outlines of facility items during a visitor walk of the
 * container graph, and records them in a map keyed by item. The walker calls preVisit when it
 * enters each object, and that boolean answer decides whether it descends into the object's
 * children; it calls postVisit when it leaves. Location visits push a transform onto xformStack in
 * preVisit and pop it in postVisit, so at any item the stack holds the composed frame of the
 * locations entered. Item postVisits build corners in the item's own frame, map them through that
 * stack and keep only x and y. A class filter and an elevation band limit which objects
 * contribute.
 */
package com.dalvevan.vfd.polygon;

import com.dalvevan.api.vfd.dto.facility.ClipRect;
import com.dalvevan.api.vnd.IconSymbol;
import com.dalvevan.api.vnd.Symbol;
import com.dalvevan.transform.TransformStack3D;
import com.dalvevan.vfd.entity.equipment.Adapter;
import com.dalvevan.vfd.entity.equipment.Antenna;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.CableJunctionArrayMating;
import com.dalvevan.vfd.entity.equipment.Card;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.DeviceCableMating;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.equipment.Mast;
import com.dalvevan.vfd.entity.equipment.PatchPanel;
import com.dalvevan.vfd.entity.equipment.Raceway;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.equipment.SiteEntry;
import com.dalvevan.vfd.entity.equipment.Stack;
import com.dalvevan.vfd.entity.equipment.VerticalRaceway;
import com.dalvevan.vfd.entity.equipment.Wallplate;
import com.dalvevan.vfd.entity.facility.Bayline;
import com.dalvevan.vfd.entity.facility.FacilityMap;
import com.dalvevan.vfd.entity.facility.GlobalCoordinate;
import com.dalvevan.vfd.entity.facility.IVfdContainerVisitor;
import com.dalvevan.vfd.entity.facility.IVolumetric;
import com.dalvevan.vfd.entity.facility.ImageSymbol;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.Region;
import com.dalvevan.vfd.entity.facility.RegistrationMark;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.facility.VfdItemLocation;
import com.dalvevan.vfd.entity.placement.BaylineLocation;
import com.dalvevan.vfd.entity.placement.CablePlacement;
import com.dalvevan.vfd.entity.placement.DevicePlacement;
import com.dalvevan.vfd.entity.placement.FramePlacement;
import com.dalvevan.vfd.entity.placement.MapLocation;
import com.dalvevan.vfd.entity.placement.RackPlacement;
import com.dalvevan.vfd.entity.placement.StackPlacement;
import com.dalvevan.vfd.entity.placement.VfdItemContainment;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.SymbolManagerLocal;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.apache.log4j.Logger;

/**
 * Visitor for computing rectilinear outlines of VFD objects in the local coordinate
 * frame (supposedly the site coordinate system). The outlines can be selectively
 * scoped to particular types of VFD facility objects.
 * 
 */
public class OutlineVisitor implements IVfdContainerVisitor {
	
	private static final Logger log = Logger.getLogger(OutlineVisitor.class);
	/**
	 * Conversion factor for inchesToMeters, which addIconOutline uses to turn symbol sizes into
	 * outline units; for example, 0.5 inch becomes 0.0127.
	 */
	private static final double METERS_PER_INCH = 0.0254;
	
	/**
	 * Composed transform of the locations entered so far, which item postVisits use to map their
	 * local corners; every push must have a matching pop, or later outlines land in the wrong
	 * frame.
	 */
	protected TransformStack3D xformStack;
	/**
	 * Placements and locations currently entered; each preVisit that pushes here has a postVisit
	 * that pops under the same test, so the depth follows the descent.
	 */
	private Deque<VfdItemPlacement> instanceStack;
	/**
	 * Lower bound of the elevation band that isInZRange tests against a location's z; a location
	 * outside the band is skipped together with its whole subtree.
	 */
	private double elevationLowerBound;
	private double elevationUpperBound;
	/**
	 * Result map from item to a flat array x0,y0,x1,y1,...; a second postVisit of the same item
	 * replaces its earlier entry.
	 */
	private Map<VfdItem,double[]> outlines;
	private SymbolManagerLocal symbolManager;
	/**
	 * Classes whose handlers are active, compared against the class literal each handler names
	 * rather than the runtime class of the visited object; null enables all handlers.
	 */
	private Set<Class> typesToVisit;
	
	/**
	 * Only the constructor assigns the filter and band, so a handler's test gives the same answer
	 * in preVisit and postVisit, which keeps the pushes and pops paired.
	 */
	public OutlineVisitor(SymbolManagerLocal symbolManager,double elevationLowerBound,double elevationUpperBound,Set<Class> typesToVisit) {
		this.symbolManager = symbolManager;
		this.elevationLowerBound = elevationLowerBound;
		this.elevationUpperBound = elevationUpperBound;
		xformStack = new TransformStack3D();
		instanceStack = new ArrayDeque<VfdItemPlacement>();
		outlines = new HashMap<VfdItem,double[]>();
		this.typesToVisit = typesToVisit;
		if (typesToVisit == null) {
			log.warn("OutlineVisitor: Using OutlineVisitor with no constraints");
		}
	}
	
	private static double inchesToMeters(double in) {
		return in *  METERS_PER_INCH;
	}
	private boolean isInZRange(VfdItemLocation loc) { 
		double z = loc.getPosition().getZ();
		// The lower bound is inclusive and the upper exclusive: with a band of 0 to 3, z = 0 is in
		// and z = 3 is out, so two adjacent bands never both claim a location.
		return (z >= elevationLowerBound && z < elevationUpperBound);
	}
	/**
	 * Returns the live map, not a copy; it is complete only after the traversal has finished.
	 */
	public Map<VfdItem,double[]> getOutlines() { return outlines; }
	
	/**
	 * Post visitor for a VfdItemLocation. Enabled only when typesToVisit is null
	 * or contains VfdItemLocation.class
	 */
	@Override
	public void postVisit(VfdItemLocation instance) {
		log.debug("postVisit SymbolInstance " +instance);
		log.debug("testing should visit "+VfdItemLocation.class.getSimpleName());
		if (typesToVisit == null || typesToVisit.contains(VfdItemLocation.class)) {
			// Repeats the preVisit test so that pops happen only for locations that pushed; this
			// relies on the location's z not changing while its children are visited.
			if (isInZRange(instance)) {
				instanceStack.pop();
				xformStack.pop();
			}
		}
	}
	
	/**
	 * Plans and facility maps only gate descent; no outline is recorded for them.
	 */
	@Override
	public boolean preVisit(Plan plan) { return shouldVisit(Plan.class); }

	@Override
	public void postVisit(Plan plan)  { }
	
	@Override
	public boolean preVisit(FacilityMap map)  { return shouldVisit(FacilityMap.class); }

	@Override
	public void postVisit(FacilityMap map)  { }
	
	/*
	 * Should visit instance if no typesToVisit set (meaning that all objects of interest)
	 * OR the set typesToVisit and VfdItemLocation is among these types.
	 * This allows client to avoid descending into children of locations
	 * 
	 * @see com.dalvevan.vfd.entity.facility.IVfdContainerVisitor#preVisit(com.dalvevan.vfd.entity.facility.VfdItemLocation)
	 */

	@Override
	public boolean preVisit(VfdItemLocation instance) {
		log.debug("preVisit SymbolInstance " +instance);
		log.debug("testing should visit "+VfdItemLocation.class.getSimpleName());
		if (typesToVisit == null || typesToVisit.contains(VfdItemLocation.class)) {
			if (isInZRange(instance)) {
				log.debug("should visit "+VfdItemLocation.class.getSimpleName());

				// Both stacks grow together, and the location's own transform is pushed so that
				// corners of the items below it are expressed relative to it.
				instanceStack.push(instance);
				xformStack.push(instance.getXform());
				return true;
			}
		}
		// Returning false stops the descent, so children of an out-of-band or filtered location
		// record no outlines.
		log.debug("should not visit "+VfdItemLocation.class.getSimpleName());
		return false; 
	}
	
	/*
	 * Should visit instance if no typesToVisit set (meaning that all objects of interest)
	 * OR the set typesToVisit and BaylineLocation is among these types.
	 * This allows client to avoid descending into children of locations
	 * 
	 * @see com.dalvevan.vfd.entity.facility.IVfdContainerVisitor#preVisit(com.dalvevan.vfd.entity.placement.BaylineLocation)
	 */
	
	@Override
	public boolean preVisit(BaylineLocation baylineLocation) {	
		log.debug("testing should visit "+BaylineLocation.class.getSimpleName());
		if (typesToVisit == null || typesToVisit.contains(BaylineLocation.class)) {
			log.debug("should visit "+BaylineLocation.class.getSimpleName());
			instanceStack.push(baylineLocation);
			VfdItem item = baylineLocation.getItem();
			// check whether the container is a bayline
			// if so, we use its orientation to compute an origin shift
			// as if an IVolumetric object inside a bayline
			boolean frontAligned; 
			boolean leftHand;
			// Orientation is read from the container; a container that is not a bayline is treated
			// as front-aligned and left-hand.
			VfdItem baylineItem = baylineLocation.getContainer();
			if (baylineItem instanceof Bayline) {
				Bayline s = (Bayline)baylineItem;
				frontAligned=s.isFrontAligned();
				leftHand = s.isLeftHand();
			}
			else {
				frontAligned=true;
				leftHand=true;
			}
			double v = frontAligned ? 0.0 : 1.0;
			// The orientation picks the parametric corner: front and left give u=0, v=0 and
			// rotation 0; front and right give u=1, v=0 and pi; back and left give u=1, v=1 and
			// pi; back and right give u=0, v=1 and 0. Rotation is therefore a half turn exactly
			// when u is 1.
			double u = leftHand ? v : 1.0 - v;
			double w = 0.0;
			double rotation = (u > 0.5) ? Math.PI : 0.0;
			Vector3d anchor;
			// The item's anchor at (u,v,0) is negated below, so the translation moves that point
			// to the origin; items that are not volumetric get a zero shift.
			if (item instanceof IVolumetric)
				anchor = ((IVolumetric)item).getParametricAnchorPoint(u, v, w);
			else
				anchor=new Vector3d(0,0,0);
			anchor.negate();
			// The offset runs along the bayline's local x axis by the location's x, with y and z
			// at zero.
			Vector3d start = new Vector3d(baylineLocation.getX(),0,0);
			xformStack.push(); // save current transform
			// The three steps are applied to the saved transform in this order: negated anchor,
			// rotation about z, then offset. Changing the order moves where children land, because
			// translations and rotations do not commute.
			xformStack.translate(anchor);
			xformStack.rotZ(rotation);
			xformStack.translate(start);
			return true;
		}
		log.debug("should not visit "+BaylineLocation.class.getSimpleName());

		return false;
	}

	
	@Override
	public void postVisit(BaylineLocation baylineLocation) {	
		// Pops the extra transform and the instance only under the filter test that pushed them in
		// preVisit.
		if (shouldVisit(BaylineLocation.class)) {
			instanceStack.pop();
			xformStack.pop(); // restore previous transform saved in preVisitor
		}
	}
	
    public boolean preVisit(ImageSymbol symbol) { return shouldVisit(ImageSymbol.class); }
    /**
     * No transform of its own is pushed, so the image is outlined in the frame of its enclosing
     * locations.
     */
    public void postVisit(ImageSymbol symbol) { 
    	log.debug("postVisit  ImageSymbol "+symbol);
    	if (shouldVisit(ImageSymbol.class)) {
    		// The image's bounding rectangle gives four corners at z 0, starting at (x, y) and
    		// continuing through (x+width, y), (x+width, y+height) and (x, y+height).
    		ClipRect rect = symbol.getImage().getBounds();
    		// xform bounding rect by affine transform
    		Point3d[] points = new Point3d[] {
    				new Point3d(rect.getX(),                   rect.getY(),                    0),
    				new Point3d(rect.getX() + rect.getWidth(), rect.getY(),                    0),
    				new Point3d(rect.getX() + rect.getWidth(), rect.getY() + rect.getHeight(), 0),
    				new Point3d(rect.getX(),                   rect.getY() + rect.getHeight(), 0)};
    		
    		double[] xy = new double[8];
    		for (int i=0; i<points.length; ++i) {
    			 // Each transformed corner keeps only x and y; its z is dropped.
    			 Point3d p = xformStack.transform(points[i]);
    			 xy[i*2]   = p.x;
    			 xy[i*2+1] = p.y;
    		}
    		
	    	((Map)outlines).put(symbol,xy);
    	}
	}
    
    public boolean preVisit(Bayline bayline) { return shouldVisit(Bayline.class); }
    public void postVisit(Bayline bayline) { 
    	if (shouldVisit(Bayline.class)) {
    		double w = bayline.getLength();
    		double d = bayline.getWidth();
    		// Right-hand baylines extend to negative y. Length 3 and width 1 give (0,0), (3,0),
    		// (3,-1), (0,-1) before the transform when right-hand, and (3,1), (0,1) as the last
    		// two corners when left-hand.
    		if (!bayline.isLeftHand()) d = -d;
    		Point3d p1 = xformStack.transform(0, 0, 0);
    		Point3d p2 = xformStack.transform(w, 0, 0);
    		Point3d p3 = xformStack.transform(w, d, 0);
    		Point3d p4 = xformStack.transform(0, d, 0);
    		double[] xy = new double[] {p1.x,p1.y,p2.x,p2.y,p3.x,p3.y,p4.x,p4.y};
    		outlines.put(bayline,xy);
    	}
    }
    
    public boolean preVisit(Region region) { return shouldVisit(Region.class); }
    public void postVisit(Region region)   { 
    	log.debug("postVisit Region");
    	if (shouldVisit(Region.class)) {
    		// A polygon of n vertices yields 2n values in vertex order, each vertex mapped through
    		// the current stack with its z dropped; an empty polygon stores an empty array.
    		List<Point3d> polygon = region.getPolygon();
    		double[] xy = new double[polygon.size()*2];
    		int i=0;
    		for (Point3d p : polygon) {
    			p = xformStack.transform(p);
    			xy[i++]=p.x;
    			xy[i++]=p.y;
    		}
    		outlines.put(region,xy);
    	}
    }
    
    public boolean preVisit(Raceway raceway) { return shouldVisit(Raceway.class); }
    public void postVisit(Raceway raceway)   { 
    	log.debug("postVisit Raceway");
    	if (shouldVisit(Raceway.class)) {
    		// Raceway polygons go through the same vertex-by-vertex conversion as regions.
    		List<Point3d> polygon = raceway.getPolygon();
    		double[] xy = new double[polygon.size()*2];
    		int i=0;
    		for (Point3d p : polygon) {
    			p = xformStack.transform(p);
    			xy[i++]=p.x;
    			xy[i++]=p.y;
    		}
    		outlines.put(raceway,xy);
    	}
    }
    
    public boolean preVisit(VerticalRaceway vRaceway) { return shouldVisit(VerticalRaceway.class); }
    public void postVisit(VerticalRaceway vRaceway)   { 
    	log.debug("postVisit Raceway");
    	if (shouldVisit(VerticalRaceway.class)) {
    		// Only the footprint in x and y is kept, so the vertical raceway's height does not
    		// appear in its outline.
    		List<Point3d> polygon = vRaceway.getPolygon();
    		double[] xy = new double[polygon.size()*2];
    		int i=0;
    		for (Point3d p : polygon) {
    			p = xformStack.transform(p);
    			xy[i++]=p.x;
    			xy[i++]=p.y;
    		}
    		outlines.put(vRaceway,xy);
    	}
    }
    
    /**
     * Enters the placement only in instanceStack; no transform is pushed, so children are outlined
     * in the enclosing location's frame.
     */
    public boolean preVisit(DevicePlacement devicePlacement) { 
		log.debug("testing should visit "+DevicePlacement.class.getSimpleName());
		if (typesToVisit == null || typesToVisit.contains(DevicePlacement.class)) {
			log.debug("should visit "+DevicePlacement.class.getSimpleName());
	    	instanceStack.push(devicePlacement);
			return true;
		}
		log.debug("should not visit "+DevicePlacement.class.getSimpleName());
    	return false;
	}
    /**
     * Pops only under the same filter test that pushed in preVisit.
     */
    public void postVisit(DevicePlacement devicePlacement) { 
    	if (shouldVisit(DevicePlacement.class)) {
    		instanceStack.pop();
    	}
    }
	/**
	 * Rack placements, like device placements, push onto instanceStack only and leave the
	 * transform unchanged.
	 */
	public boolean preVisit(RackPlacement rackPlacement) {
		log.debug("testing should visit "+RackPlacement.class.getSimpleName());
		if (typesToVisit == null || typesToVisit.contains(RackPlacement.class)) {
			log.debug("should visit "+RackPlacement.class.getSimpleName());

	    	instanceStack.push(rackPlacement);
			return true;
		}
		log.debug("should not visit "+RackPlacement.class.getSimpleName());

		return false;
	}
	/**
	 * Frame placements push onto instanceStack only; the matching postVisit pops under the same
	 * filter test.
	 */
	public boolean preVisit(FramePlacement framePlacement) {
		log.debug("testing should visit "+FramePlacement.class.getSimpleName());
		if (typesToVisit == null || typesToVisit.contains(FramePlacement.class)) {
			log.debug("should visit "+FramePlacement.class.getSimpleName());
			
	    	instanceStack.push(framePlacement);
			return true;
		}
		log.debug("should not visit "+RackPlacement.class.getSimpleName());

		return false;
	}
    public void postVisit(RackPlacement rackPlacement) {    
    	if (shouldVisit(RackPlacement.class)) {
    		instanceStack.pop();
    	}
    }
    public void postVisit(FramePlacement framePlacement) {    
    	if (shouldVisit(FramePlacement.class)) {
    		instanceStack.pop();
    	}
    }
    /**
     * Builds a rectangle with one corner at the local origin, extending along +x and +y and sized
     * from the symbol named by the item's icon. If the lookup finds nothing, it logs a warning and
     * uses a 0.5 inch square, 0.0127 by 0.0127.
     */
    private void addIconOutline(VfdItem symbol) {
    	double swidth = inchesToMeters(0.5);
    	double sheight = inchesToMeters(0.5);
		// Look up the symbol by its icon name to get its size
		Symbol apiSymbol = symbolManager.getSymbolFrom(symbol.getIconSymbolName());
		if (apiSymbol != null) {
			swidth = inchesToMeters(apiSymbol.getWidth());
			sheight = inchesToMeters(apiSymbol.getHeight());
		}
		else
			log.warn("preVisitIcon: can't find symbol "+symbol.getIconSymbolName());

		Point3d p1 = xformStack.transform(new Point3d(0,0,0));
		Point3d p2 = xformStack.transform(new Point3d(swidth,0,0));
		Point3d p3 = xformStack.transform(new Point3d(swidth,sheight,0));
		Point3d p4 = xformStack.transform(new Point3d(0,sheight,0));
		double[] xy = new double[] {p1.x,p1.y,p2.x,p2.y,p3.x,p3.y,p4.x,p4.y};
		outlines.put(symbol,xy);
    }
    
	//BASIC INSPACE PLACEMENT LEVEL ITEMS
    
    public boolean preVisit(Cable cable) { return shouldVisit(Cable.class); }
    /**
     * Cables record no outline; the matching preVisit only decides whether their children are
     * visited.
     */
    public void postVisit(Cable cable)   {  }
    
    public boolean preVisit(CablePlacement cablePlacement) { return shouldVisit(CablePlacement.class); }
    public void postVisit(CablePlacement cablePlacement)   {  }
    
    public boolean preVisit(Card card) { return shouldVisit(Card.class); }
    /**
     * A card's footprint is centred on local x and runs from 0 to depth along y. Width 0.6 and
     * depth 1.0 give (-0.3,0), (0.3,0), (0.3,1), (-0.3,1) before the transform, counter-clockwise
     * for positive sizes.
     */
    public void postVisit(Card card)   {
    	log.debug("postVisit Card");
    	if (shouldVisit(Card.class)) {
    		double w = card.getWidth();
    		double d = card.getDepth();
    		Point3d[] points = new Point3d[] {
    				new Point3d(-w/2.0,    0, 0),
    				new Point3d( w/2.0,    0, 0),
    				new Point3d( w/2.0,    d, 0),
    				new Point3d(-w/2.0,    d, 0)};

    		double[] xy = new double[8];
    		for (int i=0; i<points.length; ++i) {
    			 Point3d p = xformStack.transform(points[i]);
    			 xy[i*2]   = p.x;
    			 xy[i*2+1] = p.y;
    		}

    		outlines.put(card,xy);
    	}
   }     
    
    public boolean preVisit(Wallplate wallplate) { return shouldVisit(Wallplate.class); }    
    /**
     * Wallplates use the same rectangle as cards, centred on x and spanning 0 to depth on y.
     */
    public void postVisit(Wallplate wallplate)   {
    	log.debug("postVisit Wallplate");
    	if (shouldVisit(Wallplate.class)) {
    		double w = wallplate.getWidth();
    		double d = wallplate.getDepth();
    		Point3d[] points = new Point3d[] {
    				new Point3d(-w/2.0,    0, 0),
    				new Point3d( w/2.0,    0, 0),
    				new Point3d( w/2.0,    d, 0),
    				new Point3d(-w/2.0,    d, 0)};
    		double[] xy = new double[8];
    		for (int i=0; i<points.length; ++i) {
    			Point3d p = xformStack.transform(points[i]);
    			xy[i*2]   = p.x;
    			xy[i*2+1] = p.y;
    		}
    		outlines.put(wallplate,xy);
    	}
    }
    public boolean preVisit(PatchPanel patchPanel) { return shouldVisit(PatchPanel.class); }
    /**
     * Patch panels use the same centred-on-x rectangle, built from the panel's width and depth.
     */
    public void postVisit(PatchPanel patchPanel)   {
    	log.debug("postVisit PatchPanel");
    	if (shouldVisit(PatchPanel.class)) {
    		double w = patchPanel.getWidth();
    		double d = patchPanel.getDepth();
    		Point3d[] points = new Point3d[] {
    				new Point3d(-w/2.0,    0, 0),
    				new Point3d( w/2.0,    0, 0),
    				new Point3d( w/2.0,    d, 0),
    				new Point3d(-w/2.0,    d, 0)};
    		double[] xy = new double[8];
    		for (int i=0; i<points.length; ++i) {
    			Point3d p = xformStack.transform(points[i]);
    			xy[i*2]   = p.x;
    			xy[i*2+1] = p.y;
    		}
    		outlines.put(patchPanel,xy);
    	}
	}    
    public boolean preVisit(Adapter adapter) { return shouldVisit(Adapter.class); }    
    
	/**
	 * Shared filter test: it passes when no filter was given or the named class is in the set.
	 * Placement and location handlers repeat this test inline because they also push onto stacks.
	 */
	private boolean shouldVisit(Class clazz) {
		log.debug("testing should visit:"+clazz.getSimpleName());
		if (typesToVisit == null || typesToVisit.contains(clazz)) {
			log.debug("should visit:"+clazz.getSimpleName());
			return true;			
		}
		else {
			log.debug("should not visit:"+clazz.getSimpleName());
			return false;
		}
	}
    
    /**
     * Adapters use the same centred-on-x rectangle spanning 0 to depth on y.
     */
    public void postVisit(Adapter adapter) {
    	log.debug("postVisit Adapter");
    	if (shouldVisit(Adapter.class)) {
    		double w = adapter.getWidth();
    		double d = adapter.getDepth();
    		Point3d[] points = new Point3d[] {
    				new Point3d(-w/2.0,    0, 0),
    				new Point3d( w/2.0,    0, 0),
    				new Point3d( w/2.0,    d, 0),
    				new Point3d(-w/2.0,    d, 0)};

    		double[] xy = new double[8];
    		for (int i=0; i<points.length; ++i) {
    			 Point3d p = xformStack.transform(points[i]);
    			 xy[i*2]   = p.x;
    			 xy[i*2+1] = p.y;
    		}
    		outlines.put(adapter,xy);
    	}
    }  
    
    public boolean preVisit(Chassis chassis) { return shouldVisit(Chassis.class); }
    /**
     * Chassis footprints use the same rectangle built from the chassis width and depth.
     */
    public void postVisit(Chassis chassis)   {
    	log.debug("postVisit Chassis");

    	if (shouldVisit(Chassis.class)) {
    		double w = chassis.getWidth();
    		double d = chassis.getDepth();
    		Point3d[] points = new Point3d[] {
    				new Point3d(-w/2.0,    0, 0),
    				new Point3d( w/2.0,    0, 0),
    				new Point3d( w/2.0,    d, 0),
    				new Point3d(-w/2.0,    d, 0)};
    		double[] xy = new double[8];
    		for (int i=0; i<points.length; ++i) {
    			Point3d p = xformStack.transform(points[i]);
    			xy[i*2]   = p.x;
    			xy[i*2+1] = p.y;
    		}
    		outlines.put(chassis,xy);
    	}
	}  
    
    public boolean preVisit(Rack rack) { return shouldVisit(Rack.class); }
    /**
     * Frame and Rack are filtered separately, so a set may enable one without the other.
     */
    public boolean preVisit(Frame rack) { return shouldVisit(Frame.class); }
    public void postVisit(Rack rack)   {
    	log.debug("postVisit Rack");
    	if (shouldVisit(Rack.class)) {
    		double w = rack.getWidth();
    		double d = rack.getDepth();
    		Point3d[] points = new Point3d[] {
    				new Point3d(-w/2.0,    0, 0),
    				new Point3d( w/2.0,    0, 0),
    				new Point3d( w/2.0,    d, 0),
    				new Point3d(-w/2.0,    d, 0)};
    		double[] xy = new double[8];
    		for (int i=0; i<points.length; ++i) {
    			Point3d p = xformStack.transform(points[i]);
    			xy[i*2]   = p.x;
    			xy[i*2+1] = p.y;
    		}
    		outlines.put(rack,xy);
    	}
   }           
    /**
     * Frames use the same centred-on-x rectangle as racks.
     */
    public void postVisit(Frame frame)   {
    	log.debug("postVisit frame");
    	if (shouldVisit(Frame.class)) {
    		double w = frame.getWidth();
    		double d = frame.getDepth();
    		Point3d[] points = new Point3d[] {
    				new Point3d(-w/2.0,    0, 0),
    				new Point3d( w/2.0,    0, 0),
    				new Point3d( w/2.0,    d, 0),
    				new Point3d(-w/2.0,    d, 0)};
    		double[] xy = new double[8];
    		for (int i=0; i<points.length; ++i) {
    			Point3d p = xformStack.transform(points[i]);
    			xy[i*2]   = p.x;
    			xy[i*2+1] = p.y;
    		}
    		outlines.put(frame,xy);
    	}
   }           
    
    public boolean preVisit(RegistrationMark mark) { return shouldVisit(RegistrationMark.class); }
    public void postVisit(RegistrationMark mark)   {
    	log.debug("postVisit RegistrationMark");
    	if (shouldVisit(RegistrationMark.class)) {

    		// Registration marks have no size here, so each gets a degenerate four-point outline:
    		// x stays 0 and y runs from 0 to 0.001, with each corner repeated once.
    		Point3d[] points = new Point3d[] {
    				new Point3d(0,    0, 0),
    				new Point3d(0,    0, 0),
    				new Point3d(0,    0.001, 0),
    				new Point3d(0,    0.001, 0)};
    		double[] xy = new double[8];
    		for (int i=0; i<points.length; ++i) {
    			Point3d p = xformStack.transform(points[i]);
    			xy[i*2]   = p.x;
    			xy[i*2+1] = p.y;
    		}
    		((Map)outlines).put(mark,xy);
    	}
    } 
    /**
     * Device-cable matings record no outline; the filter only decides descent.
     */
    public boolean preVisit(DeviceCableMating mating) { return shouldVisit(DeviceCableMating.class); }
    public void postVisit(DeviceCableMating mating)   { }    
    
    /**
     * Junction array matings also record no outline.
     */
    public boolean preVisit(CableJunctionArrayMating mating) { return shouldVisit(CableJunctionArrayMating.class); }
    public void postVisit(CableJunctionArrayMating mating)   { }    
    
    public boolean preVisit(SiteEntry siteEntry) { return shouldVisit(SiteEntry.class); }
    public void postVisit(SiteEntry siteEntry)   {
    	log.debug("postVisit SiteEntry");
		if (shouldVisit(SiteEntry.class)) {
    		// A 0.640 square is used when the symbol lookup returns null. Unlike addIconOutline,
    		// the symbol's width and height are used directly, without inchesToMeters.
    		double w = 0.640;
    		double d = 0.640;
    		IconSymbol apiSymbol = (IconSymbol)(Object)symbolManager.getSymbolFrom("SiteEnty");
    		if (apiSymbol != null) {
    			w = apiSymbol.getWidth();
    			d = apiSymbol.getHeight();
    		}
    		// This rectangle is centred on both axes, unlike the equipment rectangles that start
    		// at y 0: w = d = 0.64 gives corners from (-0.32,-0.32) to (0.32,0.32).
    		Point3d[] points = new Point3d[] {
    				new Point3d(-w/2.0,    -d/2.0, 0),
    				new Point3d( w/2.0,    -d/2.0, 0),
    				new Point3d( w/2.0,     d/2.0, 0),
    				new Point3d(-w/2.0,     d/2.0, 0)};
    		double[] xy = new double[8];
    		for (int i=0; i<points.length; ++i) {
    			Point3d p = xformStack.transform(points[i]);
    			xy[i*2]   = p.x;
    			xy[i*2+1] = p.y;
    		}
    		outlines.put(siteEntry,xy);
    	}
    }    
    /**
     * Antennas record no outline.
     */
    public boolean preVisit(Antenna antenna) { return shouldVisit(Antenna.class); }
    public void postVisit(Antenna antenna)   { }    

    public void postVisit(Mast mast)   { }    
    /**
     * Always false, whatever the filter, so nothing below a mast is visited or outlined.
     */
    public boolean preVisit(Mast mast) { return false; }

    // the MapLocation preVisitor returns false to disable further
    // graph traversal of location instances as they are not visible
    
    public void postVisit(MapLocation mapLocation)   { }    
    public boolean preVisit(MapLocation mapLocation) { return false; }

    // GlobalCoordinate
    
    public boolean preVisit(GlobalCoordinate globalCoordinate) { 
    	return shouldVisit(GlobalCoordinate.class); 
    }
    /**
     * Same centred square as SiteEntry, sized from the symbol with this name or 0.640 when none is
     * found.
     */
    public void postVisit(GlobalCoordinate globalCoordinate)   {
    	log.debug("postVisit GlobalCoordinate");
    	if (shouldVisit(GlobalCoordinate.class)) {
    		double w = 0.640;
    		double d = 0.640;
    		IconSymbol apiSymbol = (IconSymbol)(Object)symbolManager.getSymbolFrom("GlobalCoordinate");
    		if (apiSymbol != null) {
    			w = apiSymbol.getWidth();
    			d = apiSymbol.getHeight();
    		}
    		Point3d[] points = new Point3d[] {
    				new Point3d(-w/2.0,    -d/2.0, 0),
    				new Point3d( w/2.0,    -d/2.0, 0),
    				new Point3d( w/2.0,     d/2.0, 0),
    				new Point3d(-w/2.0,     d/2.0, 0)};
    		double[] xy = new double[8];
    		for (int i=0; i<points.length; ++i) {
    			Point3d p = xformStack.transform(points[i]);
    			xy[i*2]   = p.x;
    			xy[i*2+1] = p.y;
    		}
    		outlines.put(globalCoordinate,xy);
    	}
    }    
    
	/**
	 * Stack placements push onto instanceStack only; the transform is unchanged, so stacks inside
	 * are outlined in the enclosing frame.
	 */
	@Override
	public boolean preVisit(StackPlacement stackPlacement) {
		log.debug("testing should visit "+StackPlacement.class.getSimpleName());
		if (typesToVisit == null || typesToVisit.contains(StackPlacement.class)) {
			log.debug("should visit "+StackPlacement.class.getSimpleName());
			instanceStack.push(stackPlacement);
			return true;
		}
		log.debug("should not visit "+StackPlacement.class.getSimpleName());
		return false;
	}

	@Override
	public void postVisit(StackPlacement stackPlacment) {
		if (shouldVisit(StackPlacement.class)) {
			instanceStack.pop();
		}
	}

	@Override
	public boolean preVisit(Stack stack) { return shouldVisit(Stack.class); }

	/**
	 * Stacks use the same centred-on-x rectangle spanning 0 to depth on y.
	 */
	@Override
	public void postVisit(Stack stack) {
    	log.debug("postVisit Stack");
    	if (shouldVisit(Stack.class)) {
    		double w = stack.getWidth();
    		double d = stack.getDepth();
    		Point3d[] points = new Point3d[] {
    				new Point3d(-w/2.0,    0, 0),
    				new Point3d( w/2.0,    0, 0),
    				new Point3d( w/2.0,    d, 0),
    				new Point3d(-w/2.0,    d, 0)};
    		double[] xy = new double[8];
    		for (int i=0; i<points.length; ++i) {
    			Point3d p = xformStack.transform(points[i]);
    			xy[i*2]   = p.x;
    			xy[i*2+1] = p.y;
    		}
    		outlines.put(stack,xy);
    	}
   }
	/**
	 * Containment objects are never descended into, whatever the filter.
	 */
	@Override
	public boolean preVisit(VfdItemContainment vfdItemContainment) {  return false; }
	@Override
	public void postVisit(VfdItemContainment vfdItemContainment) {}

}
