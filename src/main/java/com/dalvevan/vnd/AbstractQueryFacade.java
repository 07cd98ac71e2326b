/*
 * Scans this object's public methods by reflection for the QueryFindAll and QueryRelationship
 * annotations. It checks each annotated method's parameter list against the shape that its
 * relationship name requires, skipping mismatches with a warning. It returns maps keyed by parent
 * class, or by parent class plus relationship name, to BoundMethod objects that pair the method
 * with this instance. It also reads an entity property through a public get or is getter, and
 * supplies two mixin relationships and set-building helpers to subclasses.
 */
package com.dalvevan.vnd;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.mixin.MixinData;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.mixin.MixinManager;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;

import org.apache.log4j.Logger;

/** Base class with implementation for most VND Query operations.
 * In most cases VND query methods extend this base class.
 *
 */
public abstract class AbstractQueryFacade implements QueryFacade
{
    private static final Logger log = Logger.getLogger(AbstractQueryFacade.class);

    /**
     * Injected by the EJB container; both mixin relationship methods call it, so they throw
     * NullPointerException on an instance built without injection.
     */
    @EJB
    private MixinManager mixinManager;

    /**
     * Named "mixins", which matches none of the special names in getQueryRelationships, so it is
     * accepted there through the default rule of a single Object parameter. The cast needs the
     * entity to implement Keyed, else ClassCastException.
     */
    @QueryRelationship(name="mixins", parentClass = DetachedEntity.class)
    public Collection<MixinData> getAllMixinsForEntity(Object entity)
    {
        Set<MixinData> mixinData = mixinManager.getAllMixinDataForObject((Keyed) entity);
        // The HashSet copy constructor throws NullPointerException if the manager hands back null.
        return makeSet(mixinData);
    }

    /**
     * "mixin" is the only name getQueryRelationships matches case-sensitively, and it requires
     * exactly (Object, String), which this signature meets.
     */
    @QueryRelationship(name="mixin", parentClass = DetachedEntity.class)
    public Collection<MixinData> getSelectedMixinForEntity(Object entity, String mixinName)
    {
        MixinData mixinData = mixinManager.getMixinDataForObject((Keyed) entity, mixinName);
        return makeSet(mixinData);
    }

    /**
     * getMethods() includes inherited public methods, so annotated superclass methods register
     * too. Two methods with the same parentClass leave only one entry, and which one survives is
     * not defined because getMethods returns methods in no fixed order.
     */
    public Map<Class,BoundMethod> getFindAllRelationships()
    {
        // Compared with Arrays.equals against the Class array from getParameterTypes, so only
        // methods taking no parameters qualify.
        Object[] qfaParams = new Object[]{};

        Map<Class,BoundMethod> findAllMethods = new HashMap<Class,BoundMethod>();
        for(Method method : this.getClass().getMethods()) {
            QueryFindAll annotation = (QueryFindAll) method.getAnnotation(QueryFindAll.class);
            if(annotation != null) {
                log.debug("getFindAllRelationships: method "
                        + method.getDeclaringClass().getSimpleName()
                        + ":" + method.getName());
                log.debug("   annotation: " + annotation.parentClass().getSimpleName());

                if(!Arrays.equals(method.getParameterTypes(),qfaParams)) {
                    log.warn(String.format(
                        "getFindAllRelationships: wrong parameter type for QueryFindAll method %s:%s",
                        method.getDeclaringClass().getSimpleName(), method.getName()));
                }
                else if(method.getReturnType().equals(Collection.class) && method.getReturnType().isAssignableFrom(Collection.class)) {
                    // Reached only when the declared return type is exactly Collection; a method
                    // declaring List or Set is rejected with a warning.
                    findAllMethods.put(annotation.parentClass(), new BoundMethod(this, method));
                }
                else {
                    log.warn(String.format(
                        "getFindAllRelationships: wrong return type for QueryFindAll method %s:%s",
                        method.getDeclaringClass().getSimpleName(), method.getName()));
                }
            }
        }

        return findAllMethods;
    }

    /**
     * The relationship name picks the required parameter list. For example, "traceNodes" needs six
     * parameters, while an unlisted name such as "mixins" needs one Object. Return types are not
     * checked here, so a method returning a non-Collection fails only later, at the cast in
     * BoundMethod.invoke.
     */
    public Map<BoundRelationship,BoundMethod> getQueryRelationships()
    {
        Object[] qrParams = new Object[]{Object.class};
        Object[] mixinQueryParams = new Object[]{Object.class,String.class};
        // Class objects are compared exactly, so a method declaring primitive long or int in place
        // of Long or Integer fails the check and is skipped.
        Object[] traceQueryParams = new Object[]{Object.class,String.class,Long.class,String.class,Integer.class,List.class};
        Object[] traceByTypeQueryParams = new Object[]{Object.class,String.class,Long.class,String.class};
        Object[] objectAndIntegerParams = new Object[]{Object.class, Integer.class};
        Object[] vlanEndNodesParams = new Object[]{Object.class, Integer.class, Integer.class};

        Map<BoundRelationship,BoundMethod> findByRelationshipMethods = new HashMap<BoundRelationship,BoundMethod>();
        for(Method method : this.getClass().getMethods()) {
            QueryRelationship annotation = (QueryRelationship) method.getAnnotation(QueryRelationship.class);
            if(annotation != null) {
                String simpleName = method.getDeclaringClass().getSimpleName();
                log.debug("getQueryRelationships: method "
                        + simpleName
                        + ":" + method.getName());

                String annotationName = annotation.name();
                Class parentClass = annotation.parentClass();
                log.debug("   annotation: " + parentClass.getSimpleName() + ":" + annotationName);


                // This comparison is case-sensitive, unlike the names below, so "Mixin" falls
                // through to the default single-Object rule.
                if (annotationName.equals("mixin")) {
                    if (!Arrays.equals(method.getParameterTypes(),mixinQueryParams)) {
                        log.warn(String.format(
                            "getQueryRelationships: wrong parameter type for QueryRelationship method %s:%s",
                            simpleName, method.getName()));
                        continue;
                    }
                }
                else if (annotationName.equalsIgnoreCase("traceNodes") ||
                        annotationName.equalsIgnoreCase("traceInterfaces")) {
                    if (!Arrays.equals(method.getParameterTypes(),traceQueryParams)) {
                        log.warn(String.format(
                            "getQueryRelationships: wrong parameter type for QueryRelationship method %s:%s",
                            simpleName, method.getName()));
                        continue;
                    }
                }
                else if (annotationName.equalsIgnoreCase("traceNodesByType")) {
                    if (!Arrays.equals(method.getParameterTypes(),traceByTypeQueryParams)) {
                        log.warn(String.format(
                            "getQueryRelationships: wrong parameter type for QueryRelationship method %s:%s",
                            simpleName, method.getName()));
                        continue;
                    }
                }
                else if (annotationName.equalsIgnoreCase("vlanNodes") ||
                        annotationName.equalsIgnoreCase("vlanInterfaces")) {
                    // vlanNodes, vlanInterfaces and switchDomainEndNodes all share the (Object,
                    // Integer) shape.
                    if (!Arrays.equals(method.getParameterTypes(),objectAndIntegerParams)) {
                        log.warn(String.format(
                            "getQueryRelationships: wrong parameter type for QueryRelationship method %s:%s",
                            simpleName, method.getName()));
                        continue;
                    }
                }
                else if (annotationName.equalsIgnoreCase("vlanEndNodes")) {
                    if (!Arrays.equals(method.getParameterTypes(),vlanEndNodesParams)) {
                        log.warn(String.format(
                            "getQueryRelationships: wrong parameter type for QueryRelationship method %s:%s",
                            simpleName, method.getName()));
                        continue;
                    }
                }
                else if (annotationName.equalsIgnoreCase("switchDomainEndNodes")) {
                    if (!Arrays.equals(method.getParameterTypes(),objectAndIntegerParams)) {
                        log.warn(String.format(
                            "getQueryRelationships: wrong parameter type for QueryRelationship method %s:%s",
                            simpleName, method.getName()));
                        continue;
                    }
                }
                else if(!Arrays.equals(method.getParameterTypes(),qrParams)) {
                    log.warn(String.format(
                        "getQueryRelationships: wrong parameter type for QueryRelationship method %s:%s",
                        simpleName, method.getName()));
                    continue;
                }

                // Reached only after the check for this name passed. A second method with the same
                // parent class and name replaces the first.
                findByRelationshipMethods.put(
                        new BoundRelationship(parentClass, annotationName),
                        new BoundMethod(this, method));
            }
        }

        return findByRelationshipMethods;
    }

    /**
     * For example, "name" becomes "Name"; null and "" are returned unchanged.
     */
    private String capitalizeFirstLetter(String name)
    {
        if (name != null && name.length()>0) {
            return name.substring(0,1).toUpperCase() + name.substring(1);
        } else {
            return name;
        }
    }

    /**
     * For name "active", tries the public getActive() and then isActive(). Only public methods are
     * found, because getMethod is used.
     */
    public Object getPropertyForApplyCriteria(DetachedEntity entity, String name)
    {
        try {
            String getterName = "get" + capitalizeFirstLetter(name);
            Method getter = entity.getClass().getMethod(getterName);
            return getter.invoke(entity);
        }
        catch(Exception e) {
            // Entered on any exception from the first attempt, including an exception thrown by
            // the getter itself, which arrives wrapped in InvocationTargetException.
            try {
                String getterName = "is" + capitalizeFirstLetter(name);
                Method getter = entity.getClass().getMethod(getterName);
                return getter.invoke(entity);
            }
            catch(Exception e2) {
                log.warn("getPropertyForApplyCriteria: No getter found for " + name + " on class " + entity.getClass().getSimpleName());
                // The same null is returned for a missing getter and for a property whose value is
                // null, so callers cannot tell the two apart.
                return null;
            }
        }
    }

     protected Collection makeSet()
    {
        return new HashSet(0);
    }

    protected Collection makeSet(Collection collection)
    {
        return new HashSet(collection);
    }

    /**
     * A null entity gives an empty set instead of a set holding null; otherwise the result is a
     * one-element set.
     */
    protected Collection makeSet(DetachedEntity obj)
    {
        if (obj == null)
            return makeSet();
        Set s = new HashSet(1);
        s.add(obj);
        return s;
    }
}
