/*
 * Copies nodes and clouds into a target cloud, recording each source element against its copy in
 * one map. It then picks the links whose every node was copied and orders them so sub-links come
 * before the links built on them. The sorted links and the map go to the linkability bean, and the
 * map finally drives copying classifications from each source to its copy.
 */
package com.dalvevan.vnd;

import com.dalvevan.api.vnd.exception.LinkingException;
import com.dalvevan.mixin.MixinManager;
import com.dalvevan.security.SecurityLogicLocal;
import com.dalvevan.security.entity.SecurityObject;
import com.dalvevan.vnd.entity.cloud.Cloud;
import com.dalvevan.vnd.entity.cloud.CloudElement;
import com.dalvevan.vnd.entity.cloud.CloudFacadeLocal;
import com.dalvevan.vnd.entity.cloud.CloudMember;
import com.dalvevan.vnd.entity.network.Bus;
import com.dalvevan.vnd.entity.network.BusFacadeLocal;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.LinkFacadeLocal;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.NetworkInterfaceFacadeLocal;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.NodeFacadeLocal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Stateless
public class VndCloner implements VndClonerLocal {

  private static final Logger log = Logger.getLogger(VndCloner.class);
  /*
   * Facades
   */
  @EJB
  CloudFacadeLocal cloudFacade;
  @EJB
  NodeFacadeLocal nodeFacade;
  @EJB
  LinkFacadeLocal linkFacade;
  @EJB
  NetworkInterfaceFacadeLocal networkInterfaceFacade;
  @EJB
  BusFacadeLocal busFacade;
  @EJB
  LinkabilityLocal linkabilityBean;
  @EJB
  ElementDesignerLocal elementDesignerBean;
  @EJB
  private MixinManager mixinManager;
  @EJB
  private SecurityLogicLocal securityLogic;

  @Override
  public void cloneElements(Collection<CloudMember> sources, Cloud targetCloud, CloneMode cloudCloneMode) {
    // Source element to its copy; cloneNode also records interfaces here, and NODES_ONLY cloud
    // cloning adds member nodes, so later steps find every copy in one place.
    Map<CloudElement, CloudElement> clonedItems = new HashMap<>();
    Set<Link> linksToClone = new HashSet<>();
    for (CloudMember cm : sources) {
      if (cm instanceof Node) {
        // A node already copied, as a member of an earlier NODES_ONLY source cloud or as a
        // duplicate in sources, is not copied again; its existing copy is only given the target
        // cloud.
        if (clonedItems.containsKey(cm)) {
          Node newNode = (Node) clonedItems.get(cm);
          newNode.with(targetCloud);
        } else {
          Node newNode = cloneNode((Node) cm, targetCloud, clonedItems);
          clonedItems.put(cm, newNode);
        }
      } else if (cm instanceof Cloud) {
        // Reached when the same cloud appears twice in sources; the existing copy is linked to the
        // target cloud in both directions.
        if (clonedItems.containsKey(cm)) {
          Cloud newCloud = (Cloud) clonedItems.get(cm);
          newCloud.addToClouds(targetCloud);
          targetCloud.addToCloudMembers(newCloud);
        } else {
          Cloud newCloud = cloneCloud((Cloud) cm, targetCloud, cloudCloneMode, clonedItems);
          clonedItems.put(cm, newCloud);
        }
      }
    }
    // Only Node keys are examined, since interfaces and clouds share the map; a link from a copied
    // node to an uncopied one is left out.
    for (CloudElement cm : clonedItems.keySet()) {
      if (cm instanceof Node) {
        Node node = (Node) cm;
        for (NetworkInterface nif : node.getInterfaces()) {
          for (Link link : nif.getLinks()) {
            if (!linksToClone.contains(link)) {
              boolean cloneLink = true;
              for (Node n : link.getNodes()) {
                if (!clonedItems.containsKey(n)) {
                  cloneLink = false;
                  break;
                }
              }
              if (cloneLink) {
                linksToClone.add(link);
              }
            }
          }
        }
      }
    }
    // Order links by dependencies
    List<Link> sortedLinks = new ArrayList<>(linksToClone.size());
    // Each pass sorts links whose sub-links are absent or already sorted, drops links with a
    // sub-link neither sorted nor pending, and leaves the rest. Example: if A has sub-link B and A
    // is visited first, A waits, B is sorted, and A is sorted on the next pass.
    while (!linksToClone.isEmpty()) {
      boolean mod = false;
      // Iterates a snapshot array so links can be removed from the set during the pass.
      for (Link link : linksToClone.toArray(new Link[0])) {
        List<Link> subLinks = link.getSubLinks();
        if (subLinks == null || subLinks.isEmpty()) {
          sortedLinks.add(link);
          linksToClone.remove(link);
          mod = true;
        } else {
          boolean ready = true;
          boolean exclude = false;
          for (Link subLink : subLinks) {
            // Checks stop at the first decisive sub-link, so a link with a pending sub-link is not
            // tested for exclusion until a later pass.
            if (linksToClone.contains(subLink)) {
              ready = false;
              break;
            } else if (!sortedLinks.contains(subLink)) {
              exclude = true;
              break;
            }
          }
          if (exclude) {
            linksToClone.remove(link);
            mod = true;
          } else if (ready) {
            sortedLinks.add(link);
            linksToClone.remove(link);
            mod = true;
          }
        }
      }
      // A pass with no change means the remaining links wait on each other; they stay unsorted and
      // are not cloned.
      if (!mod) {
        break;
      }
    }
    // Create sorted links
    try {
      // A linking failure is only logged: copied nodes and clouds stay in place and
      // classifications are still copied.
      linkabilityBean.cloneLinks(sortedLinks, clonedItems);
    } catch (LinkingException ex) {
      log.warn("Unable to clone links: " + ex.toString(), ex);
    }
    // Copy classifications
    for (Map.Entry<CloudElement, CloudElement> ent : clonedItems.entrySet()) {
      // Runs for every entry, interfaces included; each copy must be a SecurityObject or the cast
      // throws ClassCastException.
      securityLogic.setClassifications((SecurityObject) ent.getValue(), ent.getKey().getClassifications());
    }
  }

  private Node cloneNode(Node source, Cloud targetCloud, Map<CloudElement, CloudElement> clonedItems) {
    Node newNode = nodeFacade.create().with(source).with((String) null).with(targetCloud);
    for (Bus bus : source.getBusses()) {
      // Busses are recreated on the new node by name only.
      busFacade.create().with(newNode, bus.getName());
    }
    // Interfaces are copied in two passes: all copies are made and mapped first, so the second
    // pass finds a parent's copy whatever its position in the list.
    for (NetworkInterface nif : source.getInterfaces()) {
      NetworkInterface newNif = networkInterfaceFacade.create().with(nif);
      newNif.setNode(newNode);
      newNode.addToInterfaces(newNif);
      clonedItems.put(nif, newNif);
    }
    for (NetworkInterface nif : source.getInterfaces()) {
      if (nif.getParentInterface() != null) {
        NetworkInterface newNif = (NetworkInterface) clonedItems.get(nif);
        NetworkInterface newParent = (NetworkInterface) clonedItems.get(nif.getParentInterface());
        newNif.setParentInterface(newParent);
        newParent.addToSubInterfaces(newNif);
      }
    }
    mixinManager.copyAllMixinDataForObject(source, newNode);
    return newNode;
  }

  private Cloud cloneCloud(Cloud source, Cloud targetCloud, CloneMode cloneMode, Map<CloudElement, CloudElement> clonedItems) {
    // createCloud yields a key that findEntity turns into the entity, which is then linked to the
    // target cloud both ways.
    Cloud newCloud = (Cloud) elementDesignerBean.findEntity(elementDesignerBean.createCloud(targetCloud.getKey(), null));
    newCloud.addToClouds(targetCloud);
    targetCloud.addToCloudMembers(newCloud);
    newCloud.withPrimary(targetCloud);
    switch (cloneMode) {
      // Members are shared, not copied: each source member also joins the new cloud.
      case JUST_REFS:
        for (CloudMember cm : source.getCloudMembers()) {
          cm.addToClouds(newCloud);
          newCloud.addToCloudMembers(cm);
        }
        break;
      // Only member nodes are copied, reusing copies already in the map; member clouds and other
      // members are not carried over.
      case NODES_ONLY:
        for (CloudMember cm : source.getCloudMembers()) {
          if (cm instanceof Node) {
            if (clonedItems.containsKey(cm)) {
              Node newNode = (Node) clonedItems.get(cm);
              newNode.with(newCloud);
            } else {
              Node newNode = cloneNode((Node) cm, newCloud, clonedItems);
              clonedItems.put(cm, newNode);
            }
          }
        }
      default:
        break;
    }
    mixinManager.copyAllMixinDataForObject(source, newCloud);
    return newCloud;
  }
}
