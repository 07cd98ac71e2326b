package com.dalvevan.vnd.entity.rule;

import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import org.apache.log4j.Logger;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.Cascade;
import com.dalvevan.api.vnd.RuleParameter;
import com.dalvevan.vnd.entity.cloud.Cloud;

/**
 * A plugin rule bound to a cloud: the rule's parameters are bean properties of the concrete
 * subclass, and once they are all filled out the rule's facade computes cloud members from them.
 * A seed rule is one created together with its cloud from a cloud seed.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "AbstractBoundRule.getAll", query = "SELECT o FROM AbstractBoundRule o")
})
public abstract class AbstractBoundRule implements Keyed, Serializable {

    private static final long serialVersionUID = 1L;

    private static final Logger log = Logger.getLogger(AbstractBoundRule.class);

    @Id
    @GeneratedValue
    private Long id;

    private String name;

    private boolean seed;

    @Cascade
    @ManyToOne
    private Cloud cloud;

    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        return new Key("abstract_bound_rule", id == null ? 0 : id);
    }

    /**
     * Binds the rule to the cloud (both sides of the association), naming it.
     */
    protected AbstractBoundRule with(Cloud cloud, String name, boolean seed) {
        this.cloud = cloud;
        this.name = name;
        this.seed = seed;
        if (cloud != null) {
            cloud.getAbstractBoundRules().add(this);
        }
        return this;
    }

    public String getName() {
        return name;
    }

    public boolean isSeed() {
        return seed;
    }

    public Cloud getCloud() {
        return cloud;
    }

    public void setCloud(Cloud cloud) {
        this.cloud = cloud;
    }

    /**
     * The rule's parameters, in display order; each names a bean property of this rule.
     */
    public abstract List<RuleParameter> getParameters();

    /**
     * True when every parameter property holds a value: not null, not an empty Key and not
     * empty text.
     */
    public boolean isFilledOut() {
        List<RuleParameter> parameters = getParameters();
        if (parameters == null) {
            return true;
        }
        for (RuleParameter parameter : parameters) {
            PropertyDescriptor pd = BasicRuleParameter.getPropDesc(this, parameter.getName());
            if (pd == null || pd.getReadMethod() == null) {
                return false;
            }
            Object value;
            try {
                value = pd.getReadMethod().invoke(this);
            } catch (Exception e) {
                log.warn("isFilledOut: unable to read parameter '" + parameter.getName() + "' of " + getClass().getSimpleName(), e);
                return false;
            }
            if (value == null) {
                return false;
            }
            if (value instanceof Key ? ((Key) value).isEmpty() : value.toString().isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
