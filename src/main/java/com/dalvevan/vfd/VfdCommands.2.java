package com.dalvevan.vfd;

import com.dalvevan.api.geodesy.Calculator;
import com.dalvevan.api.geodesy.GlobalPosition;
import com.dalvevan.api.vfd.dto.equipment.DetachedChassis;
import com.dalvevan.api.vfd.dto.equipment.DetachedFrame;
import com.dalvevan.api.vfd.dto.equipment.DetachedPatchPanel;
import com.dalvevan.api.vfd.dto.equipment.DetachedRaceway;
import com.dalvevan.api.vfd.dto.equipment.DetachedRack;
import com.dalvevan.api.vfd.dto.equipment.DetachedStack;
import com.dalvevan.api.vfd.dto.equipment.FramePosition;
import com.dalvevan.api.vfd.dto.facility.DetachedBayline;
import com.dalvevan.api.vfd.dto.facility.Vector3D;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.api.vnd.exception.StackException;
import com.dalvevan.lifecycle.LifeCycleLogicLocal;
import com.dalvevan.security.Action;
import com.dalvevan.security.SecurityCommandsLocal;
import com.dalvevan.security.SecurityVetoException;
import com.dalvevan.security.Veto;
import com.dalvevan.security.Who;
import com.dalvevan.security.actions.AddAction;
import com.dalvevan.security.actions.RemoveAction;
import com.dalvevan.security.whos.SpringWho;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.equipment.Raceway;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.equipment.Stack;
import com.dalvevan.vfd.entity.equipment.VerticalRaceway;
import com.dalvevan.vfd.entity.facility.Bayline;
import com.dalvevan.vfd.entity.facility.GlobalCoordinate;
import com.dalvevan.vfd.entity.facility.IVolumetric;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.facility.VfdItemLocation;
import com.dalvevan.vfd.entity.model.FrameModel;
import com.dalvevan.vfd.entity.placement.BaylineLocation;
import com.dalvevan.vfd.entity.placement.CablePlacement;
import com.dalvevan.vfd.entity.placement.FramePlacement;
import com.dalvevan.vfd.entity.placement.RackPlacement;
import com.dalvevan.vfd.entity.placement.StackPlacement;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vfd.polygon.HitTest;
import com.dalvevan.vnd.ElementDesignerLocal;
import com.dalvevan.vnd.entity.facility.ElevationFacadeLocal;
import com.dalvevan.vnd.entity.facility.FrameFacadeLocal;
import com.dalvevan.vnd.entity.facility.RackFacadeLocal;
import com.dalvevan.vnd.entity.facility.StackFacadeLocal;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleObject;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateMoveException;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateMoveIntoFrameException;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateMoveIntoRackException;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateMoveIntoStackException;
import com.dalvevan.vnd.rulebase.RenameRulebaseLocal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * Stateless bean that moves items and placements within plans, racks, stacks and frames, and moves
 * located coordinates.
 */
@Stateless
public class VfdCommands implements VfdCommandsLocal
{
	private static final Logger log = Logger.getLogger( VfdCommands.class );
	@EJB
	private ElementDesignerLocal  	elementDesignerBean;
	@EJB
	private ElevationFacadeLocal	elevationFacade;
	@EJB
	private RackFacadeLocal			rackFacade;
	@EJB
	private FrameFacadeLocal		frameFacade;
	@EJB(beanInterface = HitTest.class)
	private HitTest					hitTest;
	@EJB
	private RenameRulebaseLocal		renameRulebase;
	@EJB
	private CableRouterLocal		cableRouter;
	@EJB
	private RacewayAnalysisLocal 	racewayAnalysis;
	@EJB
	private LifeCycleLogicLocal		lifeCycleLogic;
	@EJB
	private SecurityCommandsLocal 	securityCommands;
	@EJB
	private StackFacadeLocal		stackFacade;

	private static Set<String> types = new HashSet<String>();


	/**
	 * Moves each keyed item or placement to dx, dy, or by that offset when areDeltas is set, in
	 * the given plan. It drops the item into a rack, frame, stack or bayline found at that point,
	 * or onto the plan itself. Cable items and cable placements are skipped.
	 */
	@Override
	public void moveVfdItemPlacementsInPlan( Collection<Key> keys, Key viewKey,
											 boolean areDeltas, double dx, double dy, double dz, 
											 Who who )
	throws LifeCycleStateMoveException, SecurityVetoException
	{
		// use the current user if one wasn't provided
		if ( who == null )
		{
			who = SpringWho.getCurrentUser();
		}

		Plan viewObj = (Plan) elementDesignerBean.findEntity( viewKey );

		for ( Key key : keys )
		{
			log.debug( "finding entity to move" );
			Keyed keyObj = elementDesignerBean.findEntity( key );

			// the original placement and container stay null for an unplaced item
			VfdItemPlacement origPlacement = null;
			VfdItem origContainer = null;
			VfdItem item;
			if ( keyObj == null )
			{
				// A key with no entity is skipped, and the remaining keys are still processed.
				log.warn( "moveVfdItemPlacementsInPlan: key was null." );
				continue;
			}

			log.debug( "found entity to move:" +keyObj.toString());

			// ignore cable moves
			if ( keyObj instanceof VfdItemPlacement )
			{
				if ( keyObj instanceof CablePlacement )
				{
					log.warn( "moveVfdItemPlacementsInPlan: ignoring cable move: " + keyObj );
					continue;
				}
				else
				{
					// A placement key moves that placement. An item key moves the item's first
					// placement, or the item itself when it has none.
					origPlacement = (VfdItemPlacement)keyObj;
					item = origPlacement.getItem();
					origContainer = origPlacement.getContainer();
				}
			}
			else if ( keyObj instanceof VfdItem )
			{
				item = (VfdItem)keyObj;
				if ( item instanceof Cable )
				{
					log.warn( "moveVfdItemPlacementsInPlan: ignoring cable move: " + item );
					continue;
				}
				else if ( !item.getContainers().isEmpty() )
				{
					// the item has at least one placement; use the first one found
					origPlacement = (VfdItemPlacement)item.getContainers().iterator().next();
					origContainer = origPlacement.getContainer();
				}
			}
			else
			{
				log.warn( "moveVfdItemPlacementsInPlan: cannot move, unrecognized item: " + keyObj );
				return;
			}

			boolean isChassis = (item instanceof DetachedChassis);
			boolean isPatchPanel = (item instanceof DetachedPatchPanel);
			boolean isRaceway = (item instanceof DetachedRaceway);
			boolean isBaylineEquipment = false;
			if ( item instanceof DetachedRack ||
					 item instanceof DetachedStack ||
					 item instanceof DetachedFrame ||
					 isChassis ||
					 isPatchPanel )
			{
				isBaylineEquipment = true;
			}

			boolean isOnPlan = false;

			double objX = 0d;
			double objY = 0d;
			double objZ = 0d;
			if ( areDeltas )
			{
				// In delta mode dz is not used. The new z is the z of the item's location in this
				// plan, or 0 when it has none there.
				double[] origCenter = getCenterInPlan( item, viewObj );
				objX = origCenter[0] + dx;
				objY = origCenter[1] + dy;

				log.debug( "finding placement in container" );
				VfdItemPlacement[] a = findPlacementInContainer( item, viewObj );
				log.debug( "found placement in container" );
				if ((a != null) && (a[0] instanceof VfdItemLocation))
				{
					objZ = ((VfdItemLocation) a[0]).getPosition().getZ();
				}

				log.debug( "Move " + origCenter[0] + "," + origCenter[1] + "," + objZ + " to " + objX + "," + objY );
			}
			else
			{
				objX = dx;
				objY = dy;
				objZ = dz;
				log.debug( "Place at " + objX + "," + objY + "," + objZ );
			}

			if ( origPlacement == null )
			{
				// dragging an unplaced item
				log.debug( "moveVfdItemPlacementsInPlan: Dragging unplaced item." );
			}
			else if ( origPlacement instanceof VfdItemLocation )
			{
				isOnPlan = origPlacement.getContainer().equals( viewObj );
				log.debug( "moveVfdItemPlacementsInPlan: Dragging from a plan." );
			}
			else if ( origPlacement instanceof BaylineLocation )
			{
				log.debug( "moveVfdItemPlacementsInPlan: Dragging from a bayline." );
			}
			else if ( origPlacement instanceof RackPlacement )
			{
				log.debug( "moveVfdItemPlacementsInPlan: Dragging from a rack to a plan." );
			}

			// get drilldown anywhere in the range of the elevation
			double[] hiLo = elevationFacade.getViewRange( elevationFacade.getElevationContainingZ( viewObj, objZ ) );

			boolean moveToBayline = false;
			boolean moveToRack = false;
			boolean moveToFrame = false;
			boolean moveToStack = false;
			Set<Class> types = new HashSet<Class>();

			// if the item is a bayline item, we should consider baylines as a potential container
			if ( isBaylineEquipment )
			{
				log.debug( "Adding Baylines to types to search." );
				types.add( Bayline.class );
			}

			//If it's either a patch panel or a chassis pay attention to racks, frames and stacks
			if ( isChassis ||
					 isPatchPanel )
			{
				log.debug( "Adding Racks and Frames to types to search." );
				types.add( Rack.class );
				types.add( Frame.class );
				types.add( Stack.class );

				// A chassis or patch panel gets baylines and bayline locations as candidates only
				// when the point hits a bayline in this elevation's range.
				Bayline bayline = hitTest.hitTestPlanForBaylines( viewObj, hiLo[0], hiLo[1], objX, objY );
				if ( bayline != null )
				{
					types.add( Bayline.class );
					types.add( BaylineLocation.class );
				}
			}

			VfdItem container = null;

			// Only racks, stacks, frames, chassis and patch panels have candidate types. Any other
			// item, such as a raceway, skips the hit test and goes to the plan branch below.
			if ( !types.isEmpty() )
			{
				container = hitTest.hitTestPlan( viewObj, hiLo[0], hiLo[1], objX, objY, types );

				// did we find a container?
				if ( ( container != null ) &&
						 ( container instanceof DetachedRack ) )
				{
					log.debug( "moveVfdItemPlacementsInPlan: Hit test for rack was positive." );
					moveToRack = true;
				}
				else if ( ( container != null ) &&
						( container instanceof DetachedFrame ) )
				{
					log.debug( "moveVfdItemPlacementsInPlan: Hit test for frame was positive." );
					moveToFrame = true;
				}
				else if ( ( container != null ) &&
								( container instanceof DetachedBayline ) )
				{
					log.debug( "moveVfdItemPlacementsInPlan: Hit test for bayline was positive." );
					moveToBayline = true;
				}
				else if ( ( container != null ) &&
						( container instanceof DetachedStack ) )
				{
					log.debug( "moveVfdItemPlacementsInPlan: Hit test for stack was positive." );
					moveToStack = true;
				}
			}


			if ( moveToRack )
			{
				// The permission check runs only when the container changes. The life-cycle check
				// below runs on every drop, even back into the same rack.
				if ( ( origContainer == null ) ||
						 !origContainer.equals( container ) )
				{
					List<Action> actions = new ArrayList<Action>( 2 );
					if ( origContainer != null )
					{
						actions.add( new RemoveAction( item ).from( origContainer ) );
					}
					actions.add( new AddAction( item ).to( container ) );

					// All actions are checked together, and one veto stops the move before
					// anything changes.
					Veto veto = securityCommands.areAllAllowed( who, actions );
					if ( !veto.isAllowed() )
					{
						throw new SecurityVetoException( "add this to the rack", veto );
					}
				}

				// check for life cycle veto
				if ( item instanceof LifeCycleObject )
				{
					// Any impacted object vetoes the move before the insert.
					Set<LifeCycleObject> impact = lifeCycleLogic.getLifeCycleMoveImpact( (LifeCycleObject)item, (Rack)container );
					if ( !impact.isEmpty() )
					{
						log.debug( "moveVfdItemPlacementsInPlan: impact list " + impact );
						// The exception carries the same insert arguments as the call below, so
						// keep the two in step when either changes.
						throw new LifeCycleStateMoveIntoRackException( (LifeCycleObject)item, (Rack)container, impact )
							.insertItem( (Rack)container, item, -1, true );
					}
				}

				log.debug( "moveVfdItemPlacementsInPlan: Adding object to Rack." );
				VfdItemPlacement placement = rackFacade.insertItem( (Rack)container, item, -1, true );
				if ( placement == null )
				{
					log.error( "Could not create placement for " + item.getName() );
					return;
				}
			}
			else if ( moveToFrame )
			{
				if ( ( origContainer == null ) ||
						 !origContainer.equals( container ) )
				{
					List<Action> actions = new ArrayList<Action>( 2 );
					if ( origContainer != null )
					{
						actions.add( new RemoveAction( item ).from( origContainer ) );
					}
					actions.add( new AddAction( item ).to( container ) );

					Veto veto = securityCommands.areAllAllowed( who, actions );
					if ( !veto.isAllowed() )
					{
						throw new SecurityVetoException( "add this to the frame", veto );
					}
				}

				// check for life cycle veto
				if ( item instanceof LifeCycleObject )
				{
					Set<LifeCycleObject> impact = lifeCycleLogic.getLifeCycleMoveImpact( (LifeCycleObject)item, (Frame)container );
					if ( !impact.isEmpty() )
					{
						log.debug( "moveVfdItemPlacementsInPlan: impact list " + impact );
						throw new LifeCycleStateMoveIntoFrameException( (LifeCycleObject)item, (Frame)container, impact )
							.insertItem( (Frame)container, item, null, true );
					}
				}

				log.debug( "moveVfdItemPlacementsInPlan: Adding object to Frame." );
				VfdItemPlacement placement = frameFacade.insertItem( (Frame)container, item, null, true );
				if ( placement == null )
				{
					log.error( "Could not create placement for " + item.getName() );
					return;
				}
			}
			else if ( moveToStack ) {
				if ( ( origContainer == null ) ||
						 !origContainer.equals( container ) )
				{
					List<Action> actions = new ArrayList<Action>( 2 );
					if ( origContainer != null )
					{
						actions.add( new RemoveAction( item ).from( origContainer ) );
					}
					actions.add( new AddAction( item ).to( container ) );

					Veto veto = securityCommands.areAllAllowed( who, actions );
					if ( !veto.isAllowed() )
					{
						throw new SecurityVetoException( "add this to the stack", veto );
					}
				}

				// check for life cycle veto
				if ( item instanceof LifeCycleObject )
				{
					Set<LifeCycleObject> impact = lifeCycleLogic.getLifeCycleMoveImpact( (LifeCycleObject)item, (Stack)container );
					if ( !impact.isEmpty() )
					{
						log.debug( "moveVfdItemPlacementsInPlan: impact list " + impact );
						throw new LifeCycleStateMoveIntoStackException( (LifeCycleObject)item, (Stack)container, impact )
								.insertItem( (Stack)container, item, -1.0);
					}
				}

				log.debug( "moveVfdItemPlacementsInPlan: Adding object to Stack." );
				try {
					// A stack type mismatch is logged and swallowed, and the caller gets no
					// exception.
					stackFacade.insertItem( (Stack)container, (Chassis)item, -1.0 );
				}catch(StackException e){
					log.error("stack does not match chassis stackType");
				}
				return;
			}
			else if ( moveToBayline )
			{
				log.debug( "moveVfdItemPlacementsInPlan: Moving object to bayline" );
				//Container is the bayline here
				if ( ( origContainer == null ) ||
						 !origContainer.equals( container ) )
				{
					List<Action> actions = new ArrayList<Action>( 2 );
					if ( origContainer != null )
					{
						actions.add( new RemoveAction( item ).from( origContainer ) );
					}
					actions.add( new AddAction( item ).to( container ) );

					Veto veto = securityCommands.areAllAllowed( who, actions );
					if ( !veto.isAllowed() )
					{
						throw new SecurityVetoException( "add this to the bayline", veto );
					}
				}
				// Only x and y go to the bayline; objZ is not passed.
				NamedKey myKey = new NamedKey( item.getKey(), item.getKeyType() );
				Key placementKey = addEquipmentToBayline( myKey, container.getKey(), objX, objY );

				if ( placementKey == null )
				{
					log.error( "Could not create placement for " + item.getName() );
					return;
				}

			}
			else
			{
				// isOnPlan is true only for a location whose container is this plan. A location on
				// another plan takes the else branch and is added to this one.
				if ( isOnPlan )
				{
					log.debug( "moveVfdItemPlacementsInPlan: Reponsitioning on plan." );
					// if isOnPlan is true, then we know that origPlacement
					// is an instance of VfdItemLocation
					VfdItemLocation loc = (VfdItemLocation) origPlacement;
					Vector3D pos = loc.getPosition();
					if ( areDeltas )
					{
						pos.setX( pos.getX() + dx );
						pos.setY( pos.getY() + dy );
					}
					else
					{
						pos.setX( objX );
						pos.setY( objY );
						// Vertical raceways keep their z on an absolute move. A delta move never
						// changes z.
						if ( !( loc.getItem() instanceof VerticalRaceway ) )
						{
							pos.setZ( objZ );
						}
					}
				}
				else
				{
					log.debug( "moveVfdItemPlacementsInPlan: Moving object from somewhere to plan." );
					// Unlike rack, frame and stack drops, a drop onto the plan has no life-cycle
					// check. The permission check covers the add, plus removal from the old
					// container when there is one.
					List<Action> actions = new ArrayList<Action>( 2 );
					if ( origContainer != null )
					{
						actions.add( new RemoveAction( item ).from( origContainer ) );
					}
					actions.add( new AddAction( item ).to( viewObj ) );

					Veto veto = securityCommands.areAllAllowed( who, actions );
					if ( !veto.isAllowed() )
					{
						throw new SecurityVetoException( "add this to the plan", veto );
					}

					addEquipmentToPlan( item.getKey(), viewObj.getKey(), objX, objY, objZ );

					// a raceway moved onto the plan gets its cables unrouted
					if ( isRaceway )
					{
						Raceway raceway = (Raceway)item;
						// Cables in the raceway are unrouted after the raceway is placed on the
						// plan.
						Set<Cable> cables = racewayAnalysis.findCablesInRaceway( raceway );
						for ( Cable cable : cables )
							cableRouter.unrouteCable( cable );
					}
				}
			}

			// Runs for every item whose move completes, including a repositioning on the same
			// plan.
			renameRulebase.autoName( item );
		}

	}

	/**
	 * Moves rack placements by dz, snapping to whole rack units inside a slot with room. dx and dy
	 * are not applied.
	 */
	@Override
	public void moveVfdItemPlacementsInRack( Collection<Key> keys,
																		Key viewKey, double dx, double dy, double dz )
	{
		//
		// remove all existing positions of each of the items from the rack prior to updating
		//
		Rack rack = (Rack)elementDesignerBean.findEntity( viewKey );
		// Every selected placement leaves the rack before any new position is worked out, so the
		// moved items do not take up each other's space. They go back in the third pass, which is
		// why each key is looked up three times.
		for ( Key key : keys )
		{
			Keyed ent = elementDesignerBean.findEntity( key );
			if ( ( ent != null ) && ( ent instanceof RackPlacement ) )
			{
				RackPlacement loc = (RackPlacement)ent;
				rack.removeFromContent( loc );
				loc.setContainer( null );
			}
		}

		//
		// loop through all given keys and find new positions for each...
		//
		for ( Key key : keys )
		{
			Keyed ent = elementDesignerBean.findEntity( key );
			if ( ( ent != null ) && ( ent instanceof RackPlacement ) )
			{
				RackPlacement loc = (RackPlacement)ent;

				double z = loc.getZ() + dz;
				int insertPos = rackFacade.findNearestInsertPosition( rack, z );

				//If the item will not fit try finding it a new home
				if ( !rackFacade.hasEnoughSpace( rack, loc.getItem(), insertPos, false ) )
					insertPos = rackFacade.findBestFitInsertPosition( rack, loc.getItem(), false );

				// If even the best-fit position has no room, the placement keeps its old z and is
				// still put back in the rack below.
				if ( rackFacade.hasEnoughSpace( rack, loc.getItem(), insertPos, false ) )
				{
					// enough space, just adjust it!
					double[] zs = rackFacade.getInsertionSpace( rack, insertPos );
					// snap the upper limit and z to whole rack units (1.75 in = 0.04445 m)
					zs[1] = Math.floor( ( zs[1] - ((IVolumetric)loc.getItem()).getHeight() ) / 0.044449999999999996 ) * 0.044449999999999996;

					// Rounds to the nearest unit: z = 0.30 gives 6.75, rounded to 7, so z becomes
					// 0.31115. It is then clamped between the space's lower bound and the snapped
					// upper bound.
					z = Math.round( z / 0.044449999999999996 ) * 0.044449999999999996;
					if ( z < zs[0] )
						z = zs[0];
					else if ( z >= zs[1] )
						z = zs[1];
					loc.setZ( z );
				}
			}
		}
		//
		// now add all items back to the rack with updated positions...
		//
		for ( Key key : keys )
		{
			Keyed ent = elementDesignerBean.findEntity( key );
			if ( ( ent != null ) && ( ent instanceof RackPlacement ) )
			{
				RackPlacement loc = (RackPlacement)ent;
				rack.addToContent( loc );
				loc.setContainer( rack );
			}
		}


	}

	@Override
	public void moveVfdItemPlacementsInStack( List<Key> keys, Key Viewkey, double dx, double dy, double dz )
	{
		for ( Key key : keys )
		{
			Keyed ent = elementDesignerBean.findEntity( key );
			if ( ( ent != null ) && ( ent instanceof StackPlacement ) )
			{
				StackPlacement loc = (StackPlacement)ent;
					// Only z moves. There is no space or overlap check, and dx and dy are not
					// applied.
					loc.setZ( loc.getZ() + dz );
			}
		}
	}

	/**
	 * Moves frame placements to the nearest slot with room near the offset point, falling back to
	 * the best fit.
	 */
	@Override
	public void moveVfdItemPlacementsInFrame( Collection<Key> keys,
			Key viewKey, double dx, double dy, double dz )
	{
		//
		// remove all existing positions of each of the items from the frame prior to updating
		//
		Frame frame = (Frame)elementDesignerBean.findEntity( viewKey );
		for ( Key key : keys )
		{
			Keyed ent = elementDesignerBean.findEntity( key );
			if ( ( ent != null ) && ( ent instanceof FramePlacement ) )
			{
				FramePlacement loc = (FramePlacement)ent;
				frame.removeFromContent( loc );
				loc.setContainer( null );
			}
		}

		//
		// loop through all given keys and find new positions for each...
		//
		for ( Key key : keys )
		{
			Keyed ent = elementDesignerBean.findEntity( key );
			if ( ( ent != null ) && ( ent instanceof FramePlacement ) )
			{
				FramePlacement loc = (FramePlacement)ent;
				double z = loc.getZ() + dz;
				//move it to the middle of the column
				double x = loc.getX()+ dx + 1.0/(2*frame.getNumColumns()) ;
				log.debug( "move item in frame::"+loc.getZ()+"::"+loc.getX()+"::"+dz+"::"+dx );
				FramePosition insertPos = frameFacade.findNearestInsertPosition( frame, x, z );

				//If the item will not fit try finding it a new home
				if ( !frameFacade.hasEnoughSpace( frame, loc.getItem(), insertPos, false ) )
					insertPos = frameFacade.findBestFitInsertPosition( frame, loc.getItem(), false );

				// regular frame code (zero platforms per col)
				if ( ((FrameModel) frame.getModel()).getMountPositionsPerColumn() == 0 )
				{
					if ( frameFacade.hasEnoughSpace( frame, loc.getItem(), insertPos, false ) )
					{
						// enough space, just adjust it!
						FramePosition frameInsertPos = insertPos;
						// The final x and z come from the insertion space, so the requested offset
						// only picks the slot and does not set the stored coordinates.
						double[][] bounds = frameFacade.getInsertionSpace( frame, frameInsertPos );
						double xs = bounds[0][0];
						double zs = bounds[1][1];
						loc.setX( xs );
						loc.setZ( zs );
					}
				}
				// frame w/ platforms
				else
				{
					if ( frameFacade.hasEnoughSpace( frame, loc.getItem(), insertPos, false ) )
					{
						// enough space, just adjust it!
						FramePosition frameInsertPos = insertPos;
						double[][] bounds = frameFacade.getInsertionSpace( frame, frameInsertPos );
						double xs = bounds[0][0];
						double zs = bounds[1][1];
						loc.setX( xs );
						loc.setZ( zs );
					}
				}
			}
		}
		//
		// now add all items back to the frame with updated positions...
		//
		for ( Key key : keys )
		{
			Keyed ent = elementDesignerBean.findEntity( key );
			if ( ( ent != null ) && ( ent instanceof FramePlacement ) )
			{
				FramePlacement loc = (FramePlacement)ent;
				frame.addToContent( loc );
				loc.setContainer( frame );
			}
		}

	}

	/**
	 * Move a graphic coordinate location on its plan; the containers are not modified.
	 *
	 * @param key key of the location to move
	 * @param dx change in x
	 * @param dy change in y
	 * @param dz change in z
	 * @param adjustLatLong whether the associated item should have its latitude and longitude reset according to the coordinates changes
	 */
	@Override
	public void moveGraphicCoordinate( Key key, double dx, double dy, double dz,
			boolean adjustLatLong )
	{
		Keyed ent = elementDesignerBean.findEntity( key );
		// A missing entity or any other type makes this a no-op.
		if ( ent instanceof VfdItemLocation )
		{
			VfdItemLocation loc = (VfdItemLocation)ent;
			Vector3D pos = loc.getPosition();
			pos.setX( pos.getX() + dx );
			pos.setY( pos.getY() + dy );
			pos.setZ( pos.getZ() + dz );

			if ( adjustLatLong )
			{
				// adjustLatLong expects the located item to be a GlobalCoordinate and its
				// container to be a Plan. Anything else fails the cast.
				GlobalCoordinate gc = (GlobalCoordinate)loc.getItem();

				Plan plan = (Plan)loc.getContainer();

				Calculator calc = new Calculator();
				// This is the bearing of the displacement in plan axes. Subtracting the plan's
				// bearing gives the bearing passed to the geodesic step.
				double bearing = calc.calculateBearing( dx, dy );

				bearing = bearing - plan.getBearing();
				// For example, dx = 3 and dy = 4 give a distance of 5 in plan units, passed on as
				// is.
				double distance = Math.sqrt( dx * dx + dy * dy );

				GlobalPosition gp = calc.calculateEndingGlobalPosition( gc, bearing, distance );
				gc.setLatitude( gp.getLatitude() );
				gc.setLongitude( gp.getLongitude() );
				// Altitude moves by dz directly, with no conversion.
				gc.setAltitude( gc.getAltitude() + dz );
			}
		}
	}

	@Override
	public void setVfdItemLocation( Key key, double dx, double dy, double dz )
	{
		Keyed ent = elementDesignerBean.findEntity( key );
		log.debug( "moveSymbolInstance " + key + " dx=" + dx + " dy=" + dy );
		if ( ( ent != null ) && ( ent instanceof VfdItemLocation ) )
		{
			VfdItemLocation symbolLocation = (VfdItemLocation)ent;
			Vector3D pos = symbolLocation.getPosition();
			// The arguments are absolute coordinates, not offsets. A key that is not a
			// VfdItemLocation is ignored.
			pos.setX( dx );
			pos.setY( dy );
			pos.setZ( dz );
		}
	}



}
