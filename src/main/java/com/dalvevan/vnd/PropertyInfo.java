/*
 * Describes one bean property of an entity so it can be shown and edited as strings, and applies
 * edits back to the entity. The constructor reads the property descriptor and its DisplayProperty
 * annotation to settle the name, label, category and type name. It looks up format, fetch and
 * parse methods on custom validators from the plugin registry, or on entity helpers found by
 * walking up the class hierarchy, and it also finds beforeSet/afterSet handlers. getProperty reads
 * through the getter and formats the value into a BasicProperty. updateProperty parses edited
 * strings and writes them through setRawValue, which runs the handlers around the setter.
 */
package com.dalvevan.vnd;

import com.dalvevan.api.vnd.CustomValidator;
import com.dalvevan.api.vnd.CustomValidatorProvider;
import com.dalvevan.api.vnd.DisplayProperty;
import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.api.vnd.Property;
import com.dalvevan.api.vnd.impl.BasicProperty;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class PropertyInfo {

    private static final Logger   log               = Logger.getLogger(PropertyInfo.class);
    /**
     * Raw bean property name from the descriptor, kept apart from name, which the annotation may
     * override; event handler method names are built from this raw name.
     */
    private String                internalName;

    private String                name;
    private String                label;
    private Method                getter;

    private Method                setter;
    /**
     * Kept after construction because getMinCount and getMaxCount read its count array on every
     * call.
     */
    private DisplayProperty       annot;
    private String                category;
    private String                typeName;
    /**
     * Target object passed to formatter.invoke: either the custom validator or the entity helper
     * on which the method was found.
     */
    private Object                formatClass;
    private Method                formatter;
    private Object                fetcherClass;
    private Method                fetcher;
    /**
     * Stays null when parser is a static valueOf, since a static reflective call ignores its
     * target.
     */
    private Object                parseClass;
    private Method                parser;
    private boolean               isCollectionType;
    private boolean               readonly;
    private boolean               advanced;
    /**
     * Select labels. When there is more than one entry they replace the raw text: index 0 and 1
     * stand for true and false, and each enum constant maps by ordinal. For enums with no labels
     * it is filled with the constants' toString values.
     */
    private String[]              values;
    /**
     * Stays null unless the property is writable and the annotation lists events; the fire methods
     * use the keys "beforeSet" and "afterSet".
     */
    private Map<String, FacadeMethod> handlers          = null;
    private String                inputType;
    private String                customValidator;

    private String                editorClassName;
    private String                selectSourceClassName;

    @Override
    public String toString() {
        // Builds a compact debug summary, e.g. "PropertyInfo[Host.Port t=int g=getPort
        // s=setPort]", adding the r/o and adv flags only when set.
        String s = "PropertyInfo[" + category + "." + name + " t=" + typeName + " g=" + getter.getName();
        if (setter != null)
            s += " s=" + setter.getName();
        if (formatter != null)
            s += " f=" + formatter.getName();
        if (parser != null)
            s += " p=" + parser.getName();
        if (readonly)
            s += " r/o";
        if (advanced)
            s += " adv";
        return s + "]";
    }

    /**
     * Pairs a helper instance with a reflected method so an event handler can later be invoked on
     * that same instance with (entity, value).
     */
    class FacadeMethod {

        EntityFacade facade;
        Method       method;

        public FacadeMethod(EntityFacade facade, Method method) {
            this.facade = facade;
            this.method = method;
        }

    }

    /**
     * Uppercases only a lowercase first character, e.g. "port" gives "Port" and "x" gives "X";
     * null, empty or already capitalised input is returned unchanged. It is used both for display
     * names and to build lookup method names.
     */
    private static String capize(String s) {
        if (s == null || s.isEmpty())
            return s;
        if (Character.isLowerCase(s.charAt(0))) {
            if (s.length() == 1)
                return s.toUpperCase();
            else
                return s.substring(0, 1).toUpperCase() + s.substring(1);
        }
        return s;
    }

    /**
     * The order of steps matters. typeName must be settled before any method lookup, readonly must
     * be final before the parser and event lookups, and values may be replaced by enum names
     * before inputType and format use them.
     */
    public PropertyInfo(Class entClass,
                        PropertyDescriptor p,
                        DisplayProperty annot,
                        EntityHelperManagerLocal ehm,
                        PluginRegistryLocal pluginRegistry) {
        this.annot = annot;
        getter = p.getReadMethod();
        setter = p.getWriteMethod();
        readonly = annot.readonly();

        advanced = annot.advanced();
        customValidator = annot.customValidator();
        values = annot.values();
        // The getter's declaring class may be a superclass of entClass. Format, fetch and parse
        // lookups start here, while event handler lookups start at entClass.
        Class sourceClass = getter.getDeclaringClass();
        log.debug("Type of " + sourceClass.getSimpleName() + "." + p.getName() + " is " + p.getPropertyType().getCanonicalName());
        // Marks any Collection-typed property, whose element type must then come from the
        // annotation.
        if (Collection.class.isAssignableFrom(p.getPropertyType())) {
            log.debug("    is a Collection type");
            isCollectionType = true;
        }
        this.internalName = p.getName();
        name = annot.name();
        // An empty annotation name falls back to the capitalised property name, and the label in
        // turn falls back to that name.
        if (name.equals(""))
            name = capize(p.getName());
        label = annot.label();
        if (label.equals(""))
            label = name;
        // Without a write method the property is forced read-only, which also skips every parser
        // and event lookup below.
        if (setter == null) {
            log.debug("Set method not found for " + sourceClass.getSimpleName() + "." + p.getName() + ", assuming read-only");
            readonly = true;
        }
        category = annot.category();
        if (category.isEmpty())
            category = sourceClass.getSimpleName();
        typeName = annot.type();
        // A collection property must declare its element type, because the reflected type is only
        // the collection itself; a missing type aborts construction with a RuntimeException.
        if (typeName.isEmpty()) {
            if (isCollectionType) {
                log.error("Type not specified for Collection property " + sourceClass.getSimpleName() + " " + name);
                throw new RuntimeException("DisplayProperty error: Type not specified for Collection property " + sourceClass.getSimpleName() + " " + name);
            }
            typeName = p.getPropertyType().getSimpleName();
        }
        // Asks each CustomValidatorProvider for the named validator. The first validator that has
        // a public "format" method taking one or two parameters and returning String wins. Any
        // exception during the scan is only logged, and the convention lookup below runs instead.
        if (customValidator != null && !customValidator.isEmpty()) {
            CustomValidator validator = null;
            try {
                for (CustomValidatorProvider provider : pluginRegistry.getImplementationsFor(null, CustomValidatorProvider.class)) {
                    validator = provider.getCustomValidator(customValidator);
                    if (validator == null)
                        continue;
                    for (Method m : validator.getClass().getMethods()) {
                        if (!m.getName().equals("format"))
                            continue;
                        if ((m.getParameterTypes().length != 1 && m.getParameterTypes().length != 2) || m.getReturnType() != String.class)
                            continue;
                        log.debug("found " + m.getName() + " in " + validator);
                        formatter = m;
                        formatClass = validator;
                        break;
                    }
                    // A provider whose validator lacks a suitable format method does not end the
                    // scan; the next provider is tried.
                    if (formatter != null)
                        break;
                }
            } catch (Exception e) {
                log.debug("Cannot find validator for: " + customValidator, e);
            }
        }
        // Naming convention lookup: typeName "Date" gives "formatDateProperty". Each class from
        // sourceClass up to, but not including, Object is checked, and the loop stops at the first
        // helper that has a matching method, so the closest class wins.
        if (formatter == null) {
            String methName = "format" + capize(typeName) + "Property";
            for (Class cls = sourceClass; cls != null && cls != Object.class && formatter == null; cls = cls.getSuperclass()) {
                EntityFacade h = ehm.getHelperFor(cls);
                log.debug("look for format method " + methName + " for " + cls.getCanonicalName() + " in " + (h == null ? "null" : h));
                if (h != null) {
                    for (Method m : h.getClass().getMethods()) {
                        if (!m.getName().equals(methName))
                            continue;
                        if ((m.getParameterTypes().length != 1 && m.getParameterTypes().length != 2) || m.getReturnType() != String.class)
                            continue;
                        log.debug("found " + m.getName() + " in " + h);
                        formatter = m;
                        formatClass = h;
                        break;
                    }
                }
            }
            if (formatter == null)
                log.debug("format method " + methName + " not found");
        }
        // fetcher is always null at this point, so this search always runs. It accepts only a
        // single-parameter method whose declared return type is exactly List.
        if (fetcher == null) {
            String methName = "fetch" + capize(typeName) + "Property";
            for (Class cls = sourceClass; cls != null && cls != Object.class && fetcher == null; cls = cls.getSuperclass()) {
                EntityFacade h = ehm.getHelperFor(cls);
                log.debug("look for fetcher method " + methName + " for " + cls.getCanonicalName() + " in " + (h == null ? "null" : h));
                if (h != null) {
                    for (Method m : h.getClass().getMethods()) {
                        if (!m.getName().equals(methName))
                            continue;
                        if (m.getParameterTypes().length != 1 || m.getReturnType() != List.class)
                            continue;
                        log.debug("found " + m.getName() + " in " + h);
                        fetcher = m;
                        fetcherClass = h;
                        break;
                    }
                }
            }
            if (fetcher == null)
                log.debug("fetcher method " + methName + " not found");
        }

        // Parsers and event handlers are only resolved for writable properties, so read-only ones
        // never get them.
        if (!readonly) {
            // Mirrors the format scan, but looks for a "parse" method with one or two parameters
            // whose first parameter is String.
            if (customValidator != null && !customValidator.isEmpty()) {
                CustomValidator validator = null;
                try {
                    for (CustomValidatorProvider provider : pluginRegistry.getImplementationsFor(null, CustomValidatorProvider.class)) {
                        validator = provider.getCustomValidator(customValidator);
                        if (validator == null)
                            continue;
                        for (Method m : validator.getClass().getMethods()) {
                            if (!m.getName().equals("parse"))
                                continue;
                            if ((m.getParameterTypes().length != 1 && m.getParameterTypes().length != 2) || m.getParameterTypes()[0] != String.class)
                                continue;
                            log.debug("found " + m.getName() + " in " + validator);
                            parser = m;
                            parseClass = validator;
                            break;
                        }
                        if (parser != null)
                            break;
                    }
                } catch (Exception e) {
                    log.debug("Cannot find validator for: " + customValidator, e);
                }
            }
            if (parser == null) {
                String methName = "parse" + capize(typeName) + "Property";
                for (Class cls = sourceClass; cls != null && cls != Object.class && parser == null; cls = cls.getSuperclass()) {
                    EntityFacade h = ehm.getHelperFor(cls);
                    log.debug("look for parse method " + methName + " for " + cls.getCanonicalName() + " in " + (h == null ? "null" : h));
                    if (h != null) {
                        for (Method m : h.getClass().getMethods()) {
                            if (!m.getName().equals(methName))
                                continue;
                            if ((m.getParameterTypes().length != 1 && m.getParameterTypes().length != 2) || m.getParameterTypes()[0] != String.class)
                                continue;
                            log.debug("found " + m.getName() + " in " + h);
                            parser = m;
                            parseClass = h;
                            break;
                        }
                    }
                }
                // Default parsing when no parse method exists. parser stays null for the types
                // that parse() converts inline: String, Boolean, enums with custom labels, and
                // String or Boolean collections. Any other type uses its static valueOf(String),
                // e.g. Integer.valueOf. Any exception, such as a missing valueOf, makes the
                // property read-only.
                if (parser == null) {
                    try {
                        Class paramCls = setter.getParameterTypes()[0];
                        // A collection of any element type other than String or Boolean without a
                        // parse method cannot be edited.
                        if (isCollectionType) {
                            if (typeName.equalsIgnoreCase("String") || typeName.equalsIgnoreCase("Boolean"))
                                parser = null;
                            else {
                                log.warn("Parse method " + methName + " not found for Collection property " + sourceClass.getSimpleName() + ":" + name);
                                readonly = true;
                            }
                        } else if (paramCls == String.class) {
                            parser = null;
                        } else if (paramCls == Boolean.class || paramCls == boolean.class) {
                            parser = null;
                        } else if (Enum.class.isAssignableFrom(paramCls)) {
                            log.debug("Find default parse method found for enum class " + paramCls.getCanonicalName());
                            // Custom enum labels are matched to constants by position, so their
                            // count must equal the number of constants; for example a
                            // three-constant enum needs exactly three labels.
                            if (values.length > 1) {
                                if (paramCls.getEnumConstants().length != values.length) {
                                    log.error("Values array not same size as enum " + paramCls.getSimpleName() + " for " + sourceClass.getSimpleName() + ":" + name);
                                    throw new RuntimeException("DisplayProperty error: Values array not same size as enum " + paramCls.getSimpleName() + " for "
                                            + sourceClass.getSimpleName() + ":" + name);
                                }
                                parser = null;
                            } else {
                                // Uses the enum's own static valueOf and fills values with the
                                // constants' names so the select list can offer them.
                                parser = paramCls.getMethod("valueOf", String.class);

                                values = new String[paramCls.getEnumConstants().length];
                                for (int i = 0; i < paramCls.getEnumConstants().length; i++) {
                                    values[i] = paramCls.getEnumConstants()[i].toString();
                                }
                            }
                        } else {
                            log.debug("Find default parse method found for " + paramCls.getCanonicalName());
                            parser = paramCls.getMethod("valueOf", String.class);
                        }
                        // Cleared because every parser chosen in this branch is either null or
                        // static.
                        parseClass = null;
                    } catch (Exception ex) {
                        log.warn("Default parse method not found for " + sourceClass.getSimpleName() + ":" + name + " -- " + ex.toString());
                        readonly = true;
                    }
                }
            }
            // The handler name is built as event + capitalised property name + "Property", e.g.
            // "beforeSet" and "port" give "beforeSetPortProperty". The first method with that name
            // wins, whatever its signature, and a missing handler is simply absent from the map.
            String events[] = annot.events();
            if (events.length > 0) {
                handlers = new HashMap();
                for (String event : events) {
                    String methName = event + capize(p.getName()) + "Property";
                    boolean found = false;
                    for (Class cls = entClass; cls != null && cls != Object.class && !found; cls = cls.getSuperclass()) {
                        EntityFacade h = ehm.getHelperFor(cls);
                        if (h != null) {
                            for (Method m : h.getClass().getMethods()) {
                                if (m.getName().equals(methName)) {
                                    handlers.put(event, new FacadeMethod(h, m));
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        editorClassName = annot.editorClass();
        selectSourceClassName = annot.selectSourceClass();
        inputType = annot.inputType();
        // Infers the input type when the annotation gives none. An explicit select source gives
        // SELECT. A missing setter or one without exactly one parameter gives TEXT. A Boolean or
        // enum setter gives SELECT, using the values-based select source when custom labels exist.
        // Anything else gives TEXT.
        if (inputType.isEmpty()) {
            if (!selectSourceClassName.isEmpty()) {
                inputType = "SELECT";
            } else if (setter == null || setter.getParameterTypes().length != 1) {
                inputType = "TEXT";
            } else {
                Class paramCls = setter.getParameterTypes()[0];
                if (paramCls == Boolean.class || paramCls == boolean.class) {
                    inputType = "SELECT";
                    if (values.length > 1)
                        selectSourceClassName = "com.dalvevan.vnd.gui.propertyinspector.ValuesSelectSource";
                    else
                        selectSourceClassName = "com.dalvevan.vnd.gui.propertyinspector.BooleanSelectSource";
                } else if (Enum.class.isAssignableFrom(paramCls)) {
                    inputType = "SELECT";
                    if (values.length > 1)
                        selectSourceClassName = "com.dalvevan.vnd.gui.propertyinspector.ValuesSelectSource";
                    else
                        selectSourceClassName = "com.dalvevan.vnd.gui.propertyinspector.EnumSelectSource";
                } else
                    inputType = "TEXT";
            }
        }
        // A property that allows more than one value and has no explicit editor gets a multi-value
        // editor matching its input type.
        if (editorClassName.isEmpty() && getMaxCount() > 1) {
            if (inputType.equals("SELECT"))
                editorClassName = "com.dalvevan.vnd.gui.propertyinspector.MultiSelectEditor";
            else if (inputType.equals("TEXTAREA"))
                editorClassName = "com.dalvevan.vnd.gui.propertyinspector.MultiTextAreaEditor";
            else
                editorClassName = "com.dalvevan.vnd.gui.propertyinspector.MultiTextEditor";
        }

    }

    public String getCategory() {
        return category;
    }

    public Method getGetter() {
        return getter;
    }

    /**
     * A count of one element fixes min and max to the same value, e.g. {1} gives 1 and 1. Two
     * elements are {min, max}, e.g. {0, 5} gives 0 and 5. At least one element is expected.
     */
    public int getMaxCount() {
        if (annot.count().length > 1)
            return annot.count()[1];
        return annot.count()[0];
    }

    public int getMinCount() {
        return annot.count()[0];
    }

    public String getInternalName() {
        return internalName;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public Method getSetter() {
        return setter;
    }

    public boolean isCollection() {
        return isCollectionType;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * Returns the internal array itself, the same one passed on by getProperty.
     */
    public String[] getValueList() {
        return values;
    }

    public DisplayProperty getAnnot() {
        return annot;
    }

    public boolean isAdvanced() {
        return advanced;
    }

    public String getEditorClassName() {
        return editorClassName;
    }

    public String getInputType() {
        return inputType;
    }

    public String getCustomValidator() {
        return customValidator;
    }

    public String getSelectSourceClassName() {
        return selectSourceClassName;
    }

    /**
     * Null in gives null out. Without a formatter, custom labels translate Booleans and enums,
     * e.g. labels {"On","Off"} with false gives "Off"; any other value uses toString. A
     * two-parameter formatter also receives the entity. Any exception is logged and returns null.
     */
    public String format(Object val, Object entity) {
        if (val == null)
            return null;
        if (formatter == null) {
            if (values.length > 1) {
                if (val instanceof Boolean)
                    return values[((Boolean) val) ? 0 : 1];
                else if (val instanceof Enum)
                    return values[((Enum) val).ordinal()];
            }
            return val.toString();
        }
        try {
            if (formatter.getParameterTypes().length == 2) {
                return formatter.invoke(formatClass, val, entity).toString();
            }
            return formatter.invoke(formatClass, val).toString();
        } catch (Exception ex) {
            log.warn("format exception for " + getter.getDeclaringClass().getSimpleName() + ":" + name + " - " + formatter.getName() + "("
                    + val.getClass().getSimpleName() + ")" + ex.getStackTrace(), ex);
            return null;
        }
    }

    /**
     * Called only from getProperty for the LINKABLENAMEDKEYLIST input type. The fetcher's List is
     * cast unchecked, and any failure returns null.
     */
    private List<NamedKey> getNamedKeys(Object entity) {
        List keys;
        try {
            keys = (List) fetcher.invoke(fetcherClass, entity);
        } catch (Exception e) {
            log.warn("fetch exception for " + getter.getDeclaringClass().getSimpleName() + ":" + name + " - " + fetcher.getName() + "("
                    + entity.getClass().getSimpleName() + ")", e);
            return null;
        }
        return keys;
    }

    /**
     * Reverses format. Without a parser, a collection picks String or Boolean as its element class
     * from typeName. Strings are returned as-is. A Boolean without labels uses Boolean.valueOf, so
     * any text other than "true" in any case gives false. With labels, a Boolean is true only when
     * the text equals values[0], and an enum returns the constant whose label matches.
     */
    public Object parse(String val, Object entity) {
        if (val == null)
            return null;
        if (parser == null) {
            Class paramCls = setter.getParameterTypes()[0];
            if (isCollectionType)
                paramCls = typeName.equalsIgnoreCase("String") ? String.class : Boolean.class;
            if (paramCls == String.class)
                return val;
            else if (values.length <= 1 && (paramCls == Boolean.class || paramCls == boolean.class))
                return Boolean.valueOf(val);
            else if (values.length > 1) {
                if (paramCls == Boolean.class || paramCls == boolean.class) {
                    return val.equals(values[0]);
                } else if (Enum.class.isAssignableFrom(paramCls)) {
                    Object enumValues[] = paramCls.getEnumConstants();
                    for (int i = 0; i < values.length; i++) {
                        if (val.equals(values[i]))
                            return enumValues[i];
                    }
                }
            }
        } else {
            try {
                if (parser.getParameterTypes().length == 2) {
                    return parser.invoke(parseClass, val, entity);
                }
                return parser.invoke(parseClass, val);
            } catch (Exception ex) {
                log.warn("parse exception for " + getter.getDeclaringClass().getSimpleName() + ":" + name, ex);
                return null;
            }
        }
        // Reached when no inline rule matched, e.g. text that equals none of the enum labels, or a
        // type without a parser.
        log.warn("No parser for " + getter.getDeclaringClass().getSimpleName() + ":" + name);
        return null;
    }

    /**
     * Returns null both for a null property value and for a failed invocation.
     */
    public Object getRawValue(Object entity) {
        try {
            return getter.invoke(entity);
        } catch (Exception ex) {
            log.warn("get value exception for " + getter.getDeclaringClass().getSimpleName() + ":" + name, ex);
            return null;
        }
    }

    /**
     * The order is beforeSet, setter, afterSet. Handler exceptions are logged inside the fire
     * methods and do not stop the setter. If the setter throws, afterSet is skipped and the
     * exception is only logged.
     */
    public void setRawValue(Object entity, Object val) {
        try {
            if (handlers != null)
                fireBeforeSet(entity, val);
            log.debug("updateProperty for " + getter.getDeclaringClass().getSimpleName() + ":" + name + " calling " + entity + "." + setter.getName() + "(" + val + ")");
            setter.invoke(entity, val);
            if (handlers != null)
                fireAfterSet(entity, val);
        } catch (Exception ex) {
            log.warn("update value exception for " + getter.getDeclaringClass().getSimpleName() + ":" + name, ex);
        }
    }

    /**
     * Produces one of three shapes. A named-key list holds no values, only keys from the fetcher.
     * A collection has each element formatted, treats a null collection as empty, and is marked
     * unordered when it is a Set. A scalar gets a single formatted entry. The same metadata is
     * then copied onto every shape.
     */
    public BasicProperty getProperty(Object entity) {
        Object val = getRawValue(entity);
        BasicProperty prop;
        if (inputType.equals("LINKABLENAMEDKEYLIST")) {
            prop = new BasicProperty(category, name, new String[] {});
            prop.setKeys(getNamedKeys(entity));
        } else if (isCollectionType) {
            Collection<Object> c = val == null ? new ArrayList() : (Collection<Object>) val;
            List<String> list = new ArrayList(c.size());
            for (Object v : c)
                list.add(format(v, entity));
            prop = new BasicProperty(category, name, list);
            prop.setUnordered(val instanceof Set);
        } else {
            prop = new BasicProperty(category, name, new String[] { format(val, entity) });
        }
        // Only read-only properties are changed here; otherwise BasicProperty's own editable
        // default stands.
        if (readonly)
            prop.setEditable(false);
        prop.setAdvanced(advanced);
        prop.setLabel(label);
        prop.setMinCount(getMinCount());
        prop.setMaxCount(getMaxCount());
        prop.setInputType(inputType);
        prop.setCustomValidator(customValidator);
        prop.setEditorClassName(editorClassName);
        prop.setSelectSourceClassName(selectSourceClassName);
        prop.setSelectValues(values);
        return prop;
    }

    private void fireAfterSet(Object entity, Object value) {
        if (handlers == null)
            return;
        // Only the "afterSet" entry is consulted; the handler receives the entity and the value
        // just set.
        FacadeMethod fm = handlers.get("afterSet");
        if (fm == null)
            return;
        try {
            fm.method.invoke(fm.facade, entity, value);
        } catch (Exception ex) {
            log.warn("afterSet exception for " + getter.getDeclaringClass().getSimpleName() + ":" + name, ex);
        }
    }

    private void fireBeforeSet(Object entity, Object value) {
        if (handlers == null)
            return;
        // Only the "beforeSet" entry is consulted; it runs before the setter with the value about
        // to be set.
        FacadeMethod fm = handlers.get("beforeSet");
        if (fm == null)
            return;
        try {
            fm.method.invoke(fm.facade, entity, value);
        } catch (Exception ex) {
            log.warn("beforeSet exception for " + getter.getDeclaringClass().getSimpleName() + ":" + name, ex);
        }
    }

    /**
     * Does nothing for read-only or unmodified properties. Failures are logged, and the entity
     * keeps its current value.
     */
    public void updateProperty(Object entity, Property prop) {
        if (readonly)
            return;
        if (!prop.isModified())
            return;
        try {
            if (isCollectionType) {
                // A collection is written only when the supplied count lies within [min, max];
                // outside that range the update is skipped with a warning.
                if (prop.getValues().size() < getMinCount()) {
                    log.warn("updateProperty failed, not enough values supplied for " + getter.getDeclaringClass().getSimpleName() + ":" + name);
                } else if (prop.getValues().size() > getMaxCount()) {
                    log.warn("updateProperty failed, too many values supplied for " + getter.getDeclaringClass().getSimpleName() + ":" + name);
                } else if (Set.class.isAssignableFrom(setter.getParameterTypes()[0])) {
                    Set<Object> set = new HashSet();
                    for (String s : prop.getValues()) {
                        Object val = parse(s, entity);
                        if (val != null)
                            set.add(val);
                    }
                    setRawValue(entity, set);
                } else {
                    List list = new ArrayList(prop.getValues().size());
                    for (String s : prop.getValues()) {
                        Object val = parse(s, entity);
                        if (val != null)
                            list.add(val);
                    }
                    setRawValue(entity, list);
                }
            } else if (prop.getValues().isEmpty()) {
                // Wrapping null in an array passes one null argument rather than a null argument
                // array. This path calls the setter directly, so no beforeSet or afterSet handlers
                // run.
                if (getMinCount() == 0)
                    setter.invoke(entity, new Object[] { null });
                else
                    log.warn("updateProperty failed, no value supplied for " + getter.getDeclaringClass().getSimpleName() + ":" + name);
            } else {
                // Only the first supplied value is used, and a null parse result is still written
                // through setRawValue.
                Object val = parse(prop.getValues().get(0), entity);
                setRawValue(entity, val);
            }
        } catch (Exception ex) {
            log.warn("updateProperty exception for " + getter.getDeclaringClass().getSimpleName() + ":" + name, ex);
        }
    }
}
