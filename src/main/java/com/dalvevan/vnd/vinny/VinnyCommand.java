package com.dalvevan.vnd.vinny;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;

/**
 * One step of a deletion plan made by Vinny. The plan is built first and checked, then each
 * command is executed in order against the entity manager.
 */
public abstract class VinnyCommand
{
    private static final Logger log = Logger.getLogger(VinnyCommand.class);

    /**
     * Carries out this step.
     *
     * @param em the entity manager of the deleting transaction.
     * @throws Exception when the step fails; the whole deletion is then aborted.
     */
    public abstract void execute(EntityManager em) throws Exception;

    /**
     * Clears the reference that a field of owner holds to referenced: a collection field loses the
     * element, a single field is set to null. The field is read and written through its getter and
     * setter when the owner's class has them (so entity proxies are handled), else directly. An
     * owner that neither has the accessors nor is an instance of the field's class is left alone.
     */
    protected static void clearReference(Object owner, Field field, boolean isCollection, Object referenced)
            throws Exception
    {
        if (owner == null || field == null)
            return;
        String suffix = field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
        boolean direct = field.getDeclaringClass().isInstance(owner);
        if (isCollection)
        {
            Object value;
            Method getter = findMethod(owner.getClass(), "get" + suffix, 0);
            if (getter != null)
                value = getter.invoke(owner);
            else if (direct)
            {
                field.setAccessible(true);
                value = field.get(owner);
            }
            else
            {
                log.debug("clearReference: " + owner + " has no field " + field.getName());
                return;
            }
            if (value != null)
                ((Collection<?>) value).remove(referenced);
        }
        else
        {
            Method setter = findMethod(owner.getClass(), "set" + suffix, 1);
            if (setter != null && !setter.getParameterTypes()[0].isPrimitive())
                setter.invoke(owner, new Object[] { null });
            else if (direct)
            {
                field.setAccessible(true);
                field.set(owner, null);
            }
            else
                log.debug("clearReference: " + owner + " has no field " + field.getName());
        }
    }

    private static Method findMethod(Class<?> clazz, String name, int parameterCount)
    {
        for (Method m : clazz.getMethods())
        {
            if (m.getName().equals(name) && m.getParameterTypes().length == parameterCount)
                return m;
        }
        return null;
    }
}
