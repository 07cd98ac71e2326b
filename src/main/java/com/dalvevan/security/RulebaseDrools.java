package com.dalvevan.security;

import java.util.Properties;

import javax.ejb.Singleton;

import org.apache.log4j.Logger;
import org.drools.KnowledgeBase;
import org.drools.KnowledgeBaseFactory;
import org.drools.builder.KnowledgeBuilder;
import org.drools.builder.KnowledgeBuilderFactory;
import org.drools.builder.ResourceType;
import org.drools.io.ResourceFactory;
import org.drools.runtime.StatefulKnowledgeSession;
import org.drools.runtime.StatelessKnowledgeSession;

/**
 * The Drools knowledge bases of the naming rules ({@value #NAMING_RULES}) and the wiring rules
 * ({@value #WIRING_RULES}), both class path resources. Each is compiled once, on first use. The
 * naming rules' stateless session is made once and shared (making a session locks the knowledge
 * base, which a rename running beside a request would deadlock on); the wiring rules hand out a new
 * session on every call.
 */
@Singleton(name = "RulebaseDrools")
public class RulebaseDrools implements RulebaseDroolsLocal
{
    private static final Logger log = Logger.getLogger(RulebaseDrools.class);

    public static final String NAMING_RULES = "com/dalvevan/vnd/rulebase/naming.drl";

    public static final String WIRING_RULES = "com/dalvevan/vnd/rulebase/wiring.drl";

    private KnowledgeBase namingRules;

    private KnowledgeBase wiringRules;

    private StatelessKnowledgeSession namingSession;

    @Override
    public StatelessKnowledgeSession getNamingRulesSession()
    {
        if (namingRules == null) {
            namingRules = load(NAMING_RULES);
        }
        if (namingSession == null) {
            namingSession = namingRules.newStatelessKnowledgeSession();
        }
        return namingSession;
    }

    @Override
    public StatefulKnowledgeSession getWiringRulesSession()
    {
        if (wiringRules == null) {
            wiringRules = load(WIRING_RULES);
        }
        return wiringRules.newStatefulKnowledgeSession();
    }

    /**
     * Compiles one rule file. Rule consequences are compiled with Janino: the default Eclipse
     * compiler of this Drools cannot read the class files of current JDKs.
     */
    static KnowledgeBase load(String resource)
    {
        ClassLoader loader = RulebaseDrools.class.getClassLoader();
        Properties props = new Properties();
        props.setProperty("drools.dialect.java.compiler", "JANINO");
        KnowledgeBuilder builder = KnowledgeBuilderFactory.newKnowledgeBuilder(
                KnowledgeBuilderFactory.newKnowledgeBuilderConfiguration(props, loader));
        builder.add(ResourceFactory.newClassPathResource(resource, RulebaseDrools.class), ResourceType.DRL);
        if (builder.hasErrors()) {
            throw new IllegalStateException("rule file " + resource + " does not compile: " + builder.getErrors());
        }
        KnowledgeBase kbase = KnowledgeBaseFactory.newKnowledgeBase(
                KnowledgeBaseFactory.newKnowledgeBaseConfiguration(null, loader));
        kbase.addKnowledgePackages(builder.getKnowledgePackages());
        log.info("rules loaded: " + resource);
        return kbase;
    }
}
