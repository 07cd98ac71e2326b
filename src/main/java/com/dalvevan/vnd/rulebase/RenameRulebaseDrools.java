package com.dalvevan.vnd.rulebase;

import com.google.inject.Inject;
import com.dalvevan.security.RulebaseDroolsLocal;
import com.dalvevan.security.rulebase.services.NamedListService;
import com.dalvevan.vfd.entity.AutoNameable;
import com.dalvevan.vnd.rulebase.facts.SuggestedName;
import com.dalvevan.vnd.rulebase.services.ContainerService;
import com.dalvevan.vnd.rulebase.services.MixinService;
import com.dalvevan.vnd.rulebase.services.ModelService;
import com.dalvevan.vnd.rulebase.services.NameService;
import com.dalvevan.vnd.rulebase.services.NamingDependency;
import com.dalvevan.vnd.rulebase.services.SequenceService;
import com.dalvevan.vnd.rulebase.services.SuggestedNameService;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;
import org.drools.command.Command;
import org.drools.command.CommandFactory;
import org.drools.runtime.StatelessKnowledgeSession;

/**
 * Combination of the drl rules AND the required magic to make them run. 
 * 
 * Clear out the previous contents of the suggestedNameService so we know what we've guessed for 
 * this run.
 * 
 */
@Stateless
public class RenameRulebaseDrools implements RenameRulebaseLocal {

  private static final Logger   log          = Logger.getLogger(RenameRulebaseDrools.class);
  
  @EJB
  @Inject
  ContainerService              containerService;

  @EJB
  @Inject
  ModelService                  modelService;

  @EJB
  @Inject
  NameService                   nameService;

  @EJB
  @Inject
  SequenceService               sequenceService;
  
  @EJB
  @Inject
  SuggestedNameService          suggestedNameService;

  /**
   * This injection is optional. When absent, the session receives a null namedListService global.
   */
  @EJB @Inject(optional=true)
  NamedListService              namedListService;

  @EJB
  @Inject
  RulebaseDroolsLocal           rulebase;
  
  @EJB
  @Inject
  MixinService                  mixinService;

  /**
   * The session is shared, so the services travel as globals with each execute's commands, ahead
   * of them, under the names the rules declare.
   */
  private void addGlobals(List<Command> cmds) {
    cmds.add(0, CommandFactory.newSetGlobal("containerService", containerService));
    cmds.add(0, CommandFactory.newSetGlobal("modelService", modelService));
    cmds.add(0, CommandFactory.newSetGlobal("nameService", nameService));
    cmds.add(0, CommandFactory.newSetGlobal("sequenceService", sequenceService));
    cmds.add(0, CommandFactory.newSetGlobal("suggestedNameService", suggestedNameService));
    cmds.add(0, CommandFactory.newSetGlobal("namedListService", namedListService));
    cmds.add(0, CommandFactory.newSetGlobal("mixinService", mixinService));
  }

  /**
   * Method to run naming rules subsession and return the resulting name
   * 
   * @param object - object to run rules for
   * @return SuggestedName object describing naming
   */
  SuggestedName suggestName(Object object) {
    // The rules leave their result in suggestedNameService, so it is cleared before execution and
    // read right after. Otherwise a previous run's suggestion would be returned.
    List<Command> cmds = new ArrayList<Command>();

    // insert the object to trigger naming rules subsession
    cmds.add(CommandFactory.newInsert(object));

    // fire rules
    cmds.add(CommandFactory.newFireAllRules());

    // clear services in preparation for naming rule firing
    suggestedNameService.clear();

    // create naming session with services as globals
    StatelessKnowledgeSession ksession = rulebase.getNamingRulesSession();
    addGlobals(cmds);

    // run rules
    ksession.execute(CommandFactory.newBatchExecution(cmds));

    // This is read only after execute, because the rules fill the service during the run.
    SuggestedName sName = suggestedNameService.getSuggestedNameObject();
    log.debug("Drools suggested name:" + sName);
    return sName;

  }
  
  @Override
  public void autoName(AutoNameable obj) {
    log.debug("autoName: " + obj);
    // A null object is ignored and no rules run.
    if (obj != null) {
      SuggestedName sn = suggestName(obj);
      // Without a suggestion, the object keeps its existing names and sequence fields.
      if (sn != null) {
        obj.setAutoPartialName(sn.getShortName());
        obj.setAutoDisplayName(sn.getName());
        // The sequence fields are cleared when no sequence is suggested, so values from an earlier
        // naming do not persist.
        if (sn.getSequence() != null) {
          // we have a sequence generation suggestion! 
          obj.setNamedWithSequence(sn.getSequence());
          obj.setNamedWithSequenceValue(sn.getSequenceValue());
        } else {
          // otherwise it's not renamed with sequence generation
          obj.setNamedWithSequence(null);
          obj.setNamedWithSequenceValue(null);
        }
      }
    }
  }
  
  /**
   * Calculate naming dependencies.
   */
  @Override
  public NamingDependency getNamingDependencies(Object obj) {
    log.debug("getNamingDependencies: " + obj);
    // insert the naming dependency fact to trigger naming rules subsession
    List<Command> cmds = new ArrayList<Command>();
    // A dependency fact wrapping the object is inserted instead of the object itself. The rules
    // fill in this same instance, which is then returned.
    NamingDependency namingDependency = new NamingDependency(obj);
    cmds.add(CommandFactory.newInsert(namingDependency));

    // fire rules
    cmds.add(CommandFactory.newFireAllRules());

    // clear services in preparation for naming rule firing
    suggestedNameService.clear();

    // create naming session with services as globals
    StatelessKnowledgeSession ksession = rulebase.getNamingRulesSession();
    addGlobals(cmds);

    // run rules
    ksession.execute(CommandFactory.newBatchExecution(cmds));

    log.debug("getNamingDependencies: " + namingDependency);
    return namingDependency;
  }
}
