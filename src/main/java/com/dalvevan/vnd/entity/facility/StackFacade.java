/*
 * Manages Stack entities through JPA: it creates them in the sketch life-cycle state, looks them
 * up with named queries (most lists sorted by the Stack's natural order), and lists the items and
 * placements each stack holds. insertItem checks that a chassis's model belongs to the stack's
 * model. It then removes the chassis from its current containers, creates a StackPlacement at
 * height z and asks the shared command bean to refresh the stack and its items. canPlace answers
 * the same compatibility question without changing anything. When the stack already sits in a Rack
 * or Frame, it also asks that container's facade whether the grown stack still fits.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.util.AlphaNumericComparator;
import com.dalvevan.api.vfd.dto.equipment.FramePosition;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.api.vnd.exception.StackException;
import com.dalvevan.vfd.VfdCommandsLocal;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.equipment.Stack;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.VfdContainer;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.model.ChassisModel;
import com.dalvevan.vfd.entity.placement.StackPlacement;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateFacadeLocal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class StackFacade implements StackFacadeLocal {

    private static final Logger log = Logger.getLogger(StackFacade.class);

    /**
     * One shared comparator for the whole class; fetchChassisKeyListProperty uses it to order keys
     * by name in alphanumeric order rather than plain string order.
     */
    private static AlphaNumericComparator anc = new AlphaNumericComparator(false);

    @EJB
    private VfdItemFacadeLocal vfdItemFacade;

    @EJB
    private StackPlacementFacadeLocal stackPlacementFacade;

    @EJB
    private VfdCommandsLocal vfdCommands;

    @EJB
    private RackFacadeLocal rackFacade;

    @EJB
    private FrameFacadeLocal frameFacade;

    @PersistenceContext
    private EntityManager em;

    @EJB
    private LifeCycleStateFacadeLocal lifeCycleStateFacade;

    public StackFacade() {
    }

    @Override
    public Stack create() {
        // The sketch state is set before persist, so the stored row never exists without a
        // life-cycle state.
        Stack stack = new Stack();

        // set its life cyle state to the sketch state
        stack.setLifeCycleState(lifeCycleStateFacade.findSketchState());

        em.persist(stack);
        return stack;
    }

    @Override
    public Stack find(Object id) {
        return em.find(Stack.class, id);
    }

    @Override
    public List<Stack> findAll() {
        Query qry = em.createNamedQuery("Stack.getAll");
        List<Stack> stacks = qry.getResultList();

        // The named query's own ordering is replaced by Stack's natural ordering.
        Collections.sort(stacks);
        return stacks;
    }

    @Override
    public Stack edit(Stack item) {
        return em.merge(item);
    }

    @Override
    public List<Stack> findByName(String name, int maxItems, boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("Stack.findByNameIgnoreCase");
        } else {
            q = em.createNamedQuery("Stack.findByName");
        }
        // A maxItems of zero or less leaves the result size unlimited.
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        q.setParameter("name", name);
        List<Stack> stacks = q.getResultList();
        Collections.sort(stacks)   ;
        return stacks;
    }

    @Override
    public List<NamedKey> fetchChassisKeyListProperty(Stack stack) {
        log.debug("fetchChassisKeyList: " + stack.toString());

        List<NamedKey> keys = new ArrayList<NamedKey>();
        // Builds one key/name pair for every item the stack holds, then re-sorts them by name with
        // the shared alphanumeric comparator.
        for (VfdItem c : listAllItemInStack(stack)) {
            keys.add(new NamedKey(c.getKey(), c.getName()));
        }

        Collections.sort(keys, new Comparator<NamedKey>() {
            @Override
            public int compare(NamedKey k1, NamedKey k2) {
                return anc.compare(k1.getName(), k2.getName());
            }
        });

        return keys;
    }

    @Override
    public List<VfdItem> listAllItemInStack(Stack stack) {
        Query qry = em.createNamedQuery("Stack.listAllItems");
        qry.setParameter("stack", stack);
        List<VfdItem> list = qry.getResultList();
        return list;
    }

    @Override
    public List<VfdItem> listAllItemInStackOrderByZ(Stack stack) {
        Query qry = em.createNamedQuery("Stack.listAllItemsOrderByZ");
        qry.setParameter("stack", stack);
        List<VfdItem> list = qry.getResultList();
        return list;
    }

    @Override
    public List<StackPlacement> listStackPlacementInStackOrderByZ(Stack stack) {
        Query qry = em.createNamedQuery("Stack.listStackPlacementOrderByZ");
        qry.setParameter("stack", stack);
        List<StackPlacement> list = qry.getResultList();
        return list;
    }

    @Override
    public Stack findByNcmDeviceKey(String ncmDeviceKey) {
        Query qry = em.createNamedQuery("Stack.findByNcmDeviceKey");
        qry.setParameter("ncmDeviceKey", ncmDeviceKey);
        List<Stack> stacks = qry.getResultList();
        // No match returns null; if several stacks share the key, the first row in query order
        // wins.
        if (stacks.isEmpty()) {
            return null;
        }
        return stacks.get(0);
    }

    @Override
    public StackPlacement insertItem(Stack stack, Chassis entity, double z) throws StackException {
        // check compatibility between stack and chassis
        ChassisModel cModel = (ChassisModel) entity.getModel();
        // The chassis model is cast to ChassisModel before this check, so the chassis's model must
        // be a ChassisModel or the method fails with a ClassCastException. A null stack is
        // reported as a non-stackable chassis.
        if (stack == null) {
            log.error("createStack: chassis " + entity.toString() + ", model " + cModel.toString() + " is not a stackable");
            throw new StackException("chassis "+ entity.toString()+ ", model "+cModel.toString() +" is not a stackable");
        }

        // The stack's model must equal the stack model declared by the chassis model; any other
        // stack raises StackException and nothing is changed.
        if (!stack.getModel().equals(cModel.getStackModel())) {
            log.error("createStack: chassis " + entity.toString() + ", model " + cModel.toString() + ", stack type = " + stack + " is incompatible with " + stack.getName());
            throw new StackException("createStack: chassis " + entity.toString() + ", model " + cModel.toString() + ", stack type = " + stack + " is incompatible with " + stack.getName());
        }

        // first remove all containers from this chassis
        vfdItemFacade.removeAllContainerPlacements(entity);
        
         // The placement is persisted first, then given the z height, then tied to the chassis and
         // stack; the chained with calls return the same placement, hence the cast. After this the
         // stack is refreshed by key, so the new item is part of that update.
         StackPlacement  sp = (StackPlacement) stackPlacementFacade.create().with(z).with(entity, stack);

        // update stack
        vfdCommands.updateStackAndItsItem(stack.getKey());

        return sp;
    }

    // if the chassis can fit into a stack
    @Override
    public boolean canPlace(Chassis c, Stack stack) {

        boolean hasEnoughSpace = false;


        ChassisModel chassisModel = (ChassisModel)c.getModel();
        
        // 1 - we need to set the new height of the stack based on whats going to be put in 
        double htToTest = stack.getHeight() + c.getHeight();
        // The fit test uses a grown envelope: heights add, while width and depth take the larger
        // of stack and chassis. For example, a stack 1.0 high and 0.6 wide taking a chassis 0.2
        // high and 0.48 wide is tested at 1.2 high and 0.6 wide.
        double wdToTest = (stack.getWidth() < c.getWidth()) ? c.getWidth() : stack.getWidth();
        double dpToTest = (stack.getDepth() < c.getDepth()) ? c.getDepth() : stack.getDepth();

        // 2 - in the stack model check if its source model allows the chassis stack model to be added
        if (!stack.getModel().getId().equals(chassisModel.getStackModelId())) {
            // A model mismatch rejects the chassis before any container is looked up.
            return false;
        }
        // 3 - if model is allowed then we need to check that the height of the stack+its chassis if any wont
        // go over what the containing frame/rack can hold now
        if (stack.getContainers() != null && !stack.getContainers().isEmpty()) {
            // Only the first container placement is inspected, even if the stack has several.
            VfdContainer container = ((VfdItemPlacement) stack.getContainers().iterator().next()).getContainer();
            // A stack placed directly on a plan is accepted with no size check.
            if (container instanceof Plan) {
                return true;
            } else if (container instanceof Rack) {
                // The stack's current slot in the rack is found first, and the space check is told
                // to ignore the stack's own current footprint.
                int pos = rackFacade.findItemPosition((Rack) container, stack);
                hasEnoughSpace=rackFacade.hasEnoughSpaceNeglectCurItem((Rack) container,
                            stack, htToTest, wdToTest, dpToTest, pos, false);
                return hasEnoughSpace;
            } else if (container instanceof Frame) {
                // Frames work the same way as racks but locate the stack with a FramePosition
                // instead of an integer slot.
                FramePosition pos = frameFacade.findItemPosition((Frame) container, stack);
                hasEnoughSpace=frameFacade.hasEnoughSpaceNeglectCurItem((Frame) container,
                			 stack, htToTest, wdToTest, dpToTest, pos, false);
                return hasEnoughSpace;
            }
        }

        // A stack with no container, or one in a container of another type, always passes.
        return true;
    }
}
