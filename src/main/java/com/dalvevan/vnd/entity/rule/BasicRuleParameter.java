package com.dalvevan.vnd.entity.rule;

import com.dalvevan.api.vnd.DisplayProperty;
import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.api.vnd.RuleParameter;
import com.dalvevan.vnd.ElementDesignerLocal;
import com.dalvevan.vnd.gui.api.MainPage;
import com.dalvevan.vnd.gui.api.PageSource;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;

import org.apache.log4j.Logger;

/**
 * Given a single property in an AbstractBoundRule, sets the name, prefix, 
 * suffix, and null text appropriately given a format string.  This handles 
 * parsing and instantiating things inasmuch as they can be generically handled.
 */
public class BasicRuleParameter implements RuleParameter {
    private static final Logger log = Logger.getLogger(BasicRuleParameter.class);
    
    private Long boundRuleId;
    private AbstractBoundRule cloudSeed;
    private String name;
    private String page;
    private String prefix;
    private String suffix;
    private String nullText;
    private String hint;
    private String[] patternArgs;
    
    private PropertyDescriptor propDesc = null;
    
    /** 
     * Creates a new instance of BasicRuleParameter.  Parses the pattern string and 
     * initializes prefix, suffix, name, and nullText appropriately.  The pattern 
     * format can be:
     * <ul>
     *   <li><b>Name</b> The whole pattern is the property name; the null text is "Value".</li>
     *   <li><b>${Name}</b> The property name; the null text is the capitalized name.</li>
     *   <li><b>${Name/On/Off}</b> The property name followed by values; the last value is the null text.</li>
     *   <li><b>${Name;Hint}</b> Anything after the semicolon is the hint.</li>
     *   <li><b> Prefix ${Name/On/Off} </b> Adds a prefix string.</li>
     *   <li><b> ${Name/On/Off} Suffix</b> Adds a suffix string.</li>
     * </ul>
     * A DisplayProperty annotation on the property's getter overrides the null text, hint and values.
     * 
     * @param boundRule The rule owning the property.
     * @param pattern A pattern string, see above.
     * @param page The page this parameter belongs to.
     */
    public BasicRuleParameter(AbstractBoundRule boundRule, String pattern, String page) {
        this.page = page;
        boundRuleId = boundRule.getId();
        // Only seed rules are held directly; any other rule is looked up again by id through
        // getBoundRule().
        cloudSeed = boundRule.isSeed() ? boundRule : null;

        // This must run first because it sets name. A null or empty pattern leaves name null.
        parsePattern(pattern);
        
        // Get the annotated information (if available)
        PropertyDescriptor pd = getPropDesc(boundRule, name);
        DisplayProperty dp = pd.getReadMethod().getAnnotation(DisplayProperty.class);
        if (dp != null) {
            nullText = capize(dp.name());
            // An empty annotation name falls back to the property name, e.g. "speed" becomes
            // "Speed".
            if (nullText.isEmpty()) {
                nullText = capize(pd.getName());
            }
            hint = dp.hint();
            // The annotation replaces any parsed values. For example, values {"On","Off"} give
            // ["<name>","On","Off"], with index 0 always the name.
            patternArgs = new String[dp.values().length+1];
            patternArgs[0] = name;
            for (int i=0; i<dp.values().length; i++) {
                patternArgs[i+1] = dp.values()[i];
            }
        }
        
    }
    
    /** For rule parameters attached to a Cloud Element. */
    public boolean forSeed() {
        return (cloudSeed != null);
    }
    
    @Override
    public String toString() {
        return "BasicRuleParameter:" + getPrefix() + "<" + getName() + ">" + getSuffix();
    }
    
    /** Parse the pattern string. */
    public void parsePattern(String pattern) {
        if (pattern == null || pattern.isEmpty()) return;
        
        int b = pattern.indexOf("${");
        // Without "${", the whole untrimmed pattern is the name, with no prefix or suffix.
        if (b < 0) {
            setName(pattern);
            nullText = "Value";
            prefix = "";
            suffix = "";
            patternArgs = new String[]{pattern};
        } else {
            prefix = pattern.substring(0, b);
            suffix = "";
            String s;
            // Skip past "${" so the body starts at the first name character.
            b += 2;
            int e = pattern.indexOf('}', b);
            // Without a closing brace, the rest of the pattern is the body and the suffix stays
            // empty.
            if (e > 0) {
                s = pattern.substring(b, e);
                suffix = pattern.substring(e+1);
            } else {
                s = pattern.substring(b);
                suffix = "";
            }
            // The limit of 2 means only the first semicolon splits; any later ones stay inside the
            // hint.
            String a[] = s.split(";", 2);
            if (a.length == 2) {
                hint = a[1];
                s = a[0];
            }
            // The hint is removed before splitting on "/". For example, " Is ${state/On/Off;Pick}
            // now" gives prefix " Is ", name "state", nullText "Off", hint "Pick" and suffix "
            // now". Only the name is trimmed, not patternArgs[0].
            patternArgs = s.split("/");
            setName(patternArgs[0].trim());
            if (patternArgs.length > 1) {
                nullText = patternArgs[patternArgs.length-1];
            } else {
                nullText = capize(getName());
            }
            log.debug("    parsed: name='" + getName() + "' prefix='" + prefix + "' suffix='" + suffix + "' nullText='" + nullText + "'");
        }
    }
    
    /**
     * Throws on null and returns "" for "". For example, "state" becomes "State" and "x" becomes
     * "X".
     */
    public static String capize(String s) {
        if (s.length() > 1) {
            return s.substring(0, 1).toUpperCase() + s.substring(1);
        } else {
            return s.toUpperCase();
        }
    }
    
    /** 
     * Obtain a pointer to the PropertyDescriptor for the passed in BoundRule.
     */
    public static PropertyDescriptor getPropDesc(AbstractBoundRule br, String name) {
        try {
            BeanInfo beanInfo = Introspector.getBeanInfo(br.getClass());
            for (PropertyDescriptor p : beanInfo.getPropertyDescriptors()) {
                if (p.getName().equals(name)) {
                    return p;
                }
            }
            // Returns null both when the property is missing and when introspection fails; both
            // cases are only logged.
            log.warn("Unable to find parameter '" + name + "' for BoundRule " + br.getClass().getCanonicalName());
        } catch (Exception ex) {
            log.warn("Unable to get bean data for BoundRule " + br.getClass().getCanonicalName(), ex);
        }
        return null;
    }
    
    public PropertyDescriptor getPropDesc() {
        // A null result is not remembered, so a failing lookup is repeated on every call.
        if (propDesc == null) {
            propDesc = getPropDesc(getBoundRule(), getName());
        }
        return propDesc;
    }

    /**
     * Get the current parameter value as text.
     */
    public String getValueText() {
        Object obj = getParameterValue();
        if (obj == null) {
            // A null object results in the null text
            return getNullText();
        } else if (obj instanceof Keyed) {
            // Any failure, such as no public getName or a null name, falls through to the toString
            // fallback below.
            try {
                Method m = obj.getClass().getMethod("getName");
                if (m != null) {
                    String s = m.invoke(obj).toString();
                    if (s == null || s.isEmpty()) {
                        return getNullText();
                    } else {
                        return s;
                    }
                }
            } catch (Exception ex) { }
        } else if (obj instanceof NamedKey) {
            if (((NamedKey)obj).isEmpty()) {
                return getNullText();
            } else {
                return ((NamedKey)obj).getName();
            }
        } else if (obj instanceof Key) {
            if (((Key)obj).isEmpty()) {
                return getNullText();
            } else {
                // Resolving a key's display name needs the MainPage bean, and so an active JSF
                // request.
                ElementDesignerLocal edb = (ElementDesignerLocal)this.getMainPageBean().getElementDesignerBean();
                return edb.getElementName((Key)obj);
            }
        }
        
        // Otherwise fall back to the toString() value
        String s = obj.toString();
        if (s == null || s.isEmpty()) {
            return getNullText();
        } else {
            return s;
        }
    }
    
    /** Returns true if the property has been set. */
    public boolean isFilledOut() {
        Object obj = getParameterValue();
        if (obj == null) {
            return false;
        } else if (obj instanceof Key) {
            return !((Key)obj).isEmpty();
        } else {
            String s = obj.toString();
            return s != null && !s.isEmpty();
        }
    }
    
    /** 
     * Fetches the current value of the parameter for the BoundRule or CloudSeed. 
     */
    public Object getParameterValue() {
        log.debug(this + ".getParameterValue");
        PropertyDescriptor p = getPropDesc();
        // A missing property reads as null, the same as an unset value.
        if (p == null) return null;

        try {
            Object val = p.getReadMethod().invoke(getBoundRule());
            log.debug(this + ".getParameterValue = " + val);
            return val;
        } catch (Exception ex) {
            log.warn("Unable to read parameter '" + getName() + "' for BoundRule " + getBoundRule().getClass().getCanonicalName(), ex);
            return null;
        }

    }
    
    /**
     * Sets the current value of the parameter for the BoundRule or CloudSeed. 
     */
    public void setParameterValue(Object val) {
        log.debug(this + ".setParameterValue(" + val + ")");
        PropertyDescriptor p = getPropDesc();
        if (p == null) return;

        try {
            // Seed rules are written directly. Other rules go through the element designer, and
            // their parameter list is compared before and after the write.
            if (cloudSeed != null) {
                p.getWriteMethod().invoke(getBoundRule(), val);
            } else {
                // Captured before the write so that checkParameterListChanged can detect a changed
                // list.
                List<RuleParameter> oldParams = getBoundRule().getParameters();
                ElementDesignerLocal edb = (ElementDesignerLocal)this.getMainPageBean().getElementDesignerBean();
                edb.setElementProperty(this.getBoundRule(), val, p.getWriteMethod());
                checkParameterListChanged(oldParams);
            }
        } catch (Exception ex) {
            log.warn("Unable to write parameter '" + getName() + "' for BoundRule " + getBoundRule().getClass().getCanonicalName(), ex);
        }
    }
    
    // Getters, setters, etc.

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public String getSuffix() {
        return suffix;
    }

    @Override
    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getNullText() {
        return nullText;
    }

    public void setNullText(String nullText) {
        this.nullText = nullText;
    }
    
    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getHint() {
        return hint;
    }

    public String[] getPatternArgs() {
        return patternArgs;
    }

    public Long getBoundRuleId() {
        return boundRuleId;
    }

    public void setBoundRuleId(Long boundRuleId) {
        this.boundRuleId = boundRuleId;
    }
    
    @Override
    public AbstractBoundRule getBoundRule() {
        if (cloudSeed != null) {
            return cloudSeed;
        } else if (getBoundRuleId() == null) {
            return null;
        } else {
            // Non-seed rules are fetched again by id on every call, which needs an active JSF
            // request.
            PluginRegistryLocal pr = (PluginRegistryLocal)this.getMainPageBean().getPluginRegistry();
            EntityFacade facade = pr.getFacadeFor(AbstractBoundRule.class);
            return (AbstractBoundRule)facade.find(getBoundRuleId());
        }
    }
    
    public void setBoundRule(AbstractBoundRule boundRule) {
        // Throws on a null rule.
        setBoundRuleId(boundRule.getId());
        cloudSeed = boundRule.isSeed() ? boundRule : null;
    }
    
    // Factory methods for creating RuleParameters
    
    /**
     * Extracts the property name from a pattern.
     * @param pattern A pattern, see the constructor for what acceptable values are.
     * @return The property name named in that pattern, or null for a null pattern.
     */
    public static String getNameFromPattern(String pattern) {
        // Looser than parsePattern: "$name" without braces is also accepted and ends at the next
        // space. For example, "Set $speed now" gives "speed", and "${state/On;Pick}" gives
        // "state". Only the first '$' is considered.
        if (pattern == null) return null;
        int b = pattern.indexOf('$');
        // With no '$', the whole pattern is returned untrimmed.
        if (b < 0) return pattern;
        int e;
        b++;
        if (pattern.length() > b && pattern.charAt(b) == '{') {
            b++;
            e = pattern.indexOf('}', b);
        } else {
            e = pattern.indexOf(' ', b);
        }
        String s;
        if (e > 0) {
            s = pattern.substring(b, e);
        } else {
            s = pattern.substring(b);
        }
        // The hint is cut before the values, the same order parsePattern uses.
        e = s.indexOf(';');
        if (e >= 0) {
            s = s.substring(0, e);
        }
        e = s.indexOf('/');
        if (e >= 0) {
            s = s.substring(0, e);
        }
        return s.trim();
    }

    
    /**
     * Static and shared by all instances; providers are tried in registration order and never
     * removed.
     */
    private static List<RuleParameterProvider> paramProviders = new ArrayList<RuleParameterProvider>();
    
    public static void registerParameterProvider(RuleParameterProvider provider) {
        paramProviders.add(provider);
    }
    
    public static List<RuleParameterProvider> getParameterProviders() {
        return paramProviders;
    }
    
    /**
     * Creates a RuleParameter for the property named in the pattern.
     * @param pattern A pattern, see the constructor for what acceptable values are.
     * @return The RuleParameter from that pattern, or null if none could be created.
     */
    public static RuleParameter createFromPattern(AbstractBoundRule boundRule, String pattern) {
        log.debug("createFromPattern(" + boundRule.getName() + "," + pattern + ")");
        String name = getNameFromPattern(pattern);
        if (name == null) return null;
        log.debug("    prop name = " + name);
        PropertyDescriptor propDesc = getPropDesc(boundRule, name);
        if (propDesc == null) return null;

        // Prefer a "get<Property>RuleParameter(String)" method on the rule itself
        try {
            // Derived from the getter name. For example, getState becomes getStateRuleParameter,
            // and isEnabled becomes getEnabledRuleParameter. The method must be public.
            String grpName = propDesc.getReadMethod().getName() + "RuleParameter";
            if (grpName.startsWith("is")) {
                grpName = "get" + grpName.substring(2);
            }
            Method m = boundRule.getClass().getMethod(grpName, String.class);
            if (m != null) {
                // If the method exists, its result is returned even when null, and the providers
                // are then not consulted.
                return (RuleParameter)m.invoke(boundRule, pattern);
            }
        } catch (InvocationTargetException ex) {
            log.warn("Error binding parameter '" + name + "' for BoundRule " + boundRule.getClass().getCanonicalName(), ex.getCause());
            return null;
        } catch (Exception ex) { }
        
        for (RuleParameterProvider provider : paramProviders) {
            try {
                // A null result declines and a thrown exception is logged; either way the next
                // provider is tried.
                RuleParameter rp = provider.getRuleParameter(propDesc, boundRule, pattern);
                if (rp == null) continue;
                return rp;
            } catch (Exception ex) {
                log.warn("Error binding parameter '" + name + "' for BoundRule " + boundRule.getClass().getCanonicalName(), ex);
            }
        }

        log.warn("Cannot determine binding for type " + propDesc.getPropertyType().getCanonicalName() + " for parameter '" + name + "' for BoundRule " + boundRule.getClass().getCanonicalName());
        return null;
    }
    
    /**
     * Creates all the RuleParameters from the given pattern.
     * @param listPattern Newline-separated patterns, see the constructor for what acceptable values are.
     * @return The RuleParameters from that pattern, or null if one failed.
     */
    public static List<RuleParameter> createListFromPattern(AbstractBoundRule boundRule, String listPattern) {
        List<RuleParameter> list = new ArrayList<RuleParameter>();
        // Any failed line discards the whole list. An empty listPattern yields one "" line, which
        // names no property, so the result is null.
        for (String line : listPattern.split("\n")) {
            RuleParameter rp = createFromPattern(boundRule, line);
            if (rp == null) return null;   // abort on failure
            // A suffix containing '$' holds another parameter. For example, "${x} and ${y} end"
            // gives x with its suffix cleared, then y with prefix " and " and suffix " end".
            while (rp.getSuffix().indexOf('$') >= 0) {
                line = rp.getSuffix();
                rp.setSuffix("");
                list.add(rp);
                rp = createFromPattern(boundRule, line);
                if (rp == null) return null;
            }
            list.add(rp);
        }
        return list;
    }
    
    // MainPage convenience methods
    
    protected MainPage getMainPageBean() {
        // Works only during a JSF request, where FacesContext.getCurrentInstance() is not null.
        FacesContext context = FacesContext.getCurrentInstance();
        return (MainPage) context.getApplication().getELResolver().getValue(context.getELContext(), null, "MainPageBean");
    }
    
    // Tells the detail page, if it supports it, that the rule's parameter list changed
    protected void checkParameterListChanged(List<RuleParameter> oldParams) {
        try {
            List<RuleParameter> newParams = getBoundRule().getParameters();
            // The same list object means the write replaced nothing.
            if (newParams == oldParams) return;  // same collection is not changed
            if (newParams.size() == oldParams.size()) {
                // Same size lists, are they really the same?
                boolean changed = false;
                for (int i=0; !changed && i<newParams.size(); i++) {
                    // Lists are compared only by parameter name and position.
                    if (!oldParams.get(i).getName().equals(newParams.get(i).getName())) {
                        changed = true;
                    }
                }
                if (!changed) return;
            }
            PageSource pg = getMainPageBean().getDetailPageSource();
            // A page without this method ends up in the catch and is only logged.
            Method m = pg.getClass().getMethod("notifyParameterListChanged");
            m.invoke(pg);
        } catch (Exception ex) {
            log.warn("notifyParameterListChanged failed", ex);
        }
    }
}
