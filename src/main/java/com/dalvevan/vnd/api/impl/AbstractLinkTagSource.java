/*
 * Builds and parses tags of the form protocol:value:value for one fixed protocol, with an ordered
 * list of tag parameters giving each value's position, type and conversion. createTie parses a tag
 * and applies each value to a new Tie from the subclass's facade.
 */
package com.dalvevan.vnd.api.impl;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vnd.entity.network.Tie;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractLinkTagSource implements LinkTagSource {

  /**
   * Position in this list is position in the tag, so the order of addParameter calls fixes the tag
   * layout.
   */
  private List<TagParam> tagParams;
  private String tieProtocol;

  public abstract EntityFacade getTieFacade();

  public AbstractLinkTagSource(String tieProtocol) {
    tagParams = new ArrayList<>();
    this.tieProtocol = tieProtocol;
  }

  protected void addParameter(TagParam tagParam) {
    tagParams.add(tagParam);
  }

  protected void addParameter(String displayName, String fieldName, Class<?> paramClass) {
    addParameter(new BasicTagParam(displayName, fieldName, paramClass));
  }

  protected List<TagParam> getTagParams() {
    return tagParams;
  }

  protected void setTagParams(List<TagParam> tagParams) {
    this.tagParams = tagParams;
  }

  protected String getProtocol() {
    return tieProtocol;
  }

  protected void setProtocol(String tieProtocol) {
    this.tieProtocol = tieProtocol;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + tieProtocol + ")";
  }

  @Override
  public String makeTag(String protocol, Object... parameters) {
    if (!protocol.equals(tieProtocol)) {
      throw new IllegalArgumentException("Invalid protocol '" + protocol + "' passed to " + toString());
    }
    if (parameters.length < tagParams.size()) {
      throw new IllegalArgumentException("Missing parameters for protocol '" + protocol + "', " + tagParams.size() + " required");
    }
    String tag = tieProtocol;
    for (int i = 0; i < tagParams.size(); i++) {
      TagParam tp = tagParams.get(i);
      Object value = tp.valueOf(parameters[i]);
      tag += ":" + tp.toString(value);
    }
    return tag;
  }

  @Override
  public Object[] getParametersFromTag(String tag) {
    // Segment 0 must be the protocol and exactly one segment must follow per parameter; each
    // segment is converted from its String form, so p:12 gives {12} for one Integer parameter.
    String[] p = tag.split(":");
    if (!p[0].equals(tieProtocol)) {
      throw new IllegalArgumentException("Invalid tag '" + tag + "' passed to " + toString() + ", wrong protocol");
    }
    if ((p.length - 1) != tagParams.size()) {
      throw new IllegalArgumentException("Invalid tag '" + tag + "' passed to " + toString() + ", missing parameters");
    }
    Object[] parameters = new Object[tagParams.size()];
    for (int i = 0; i < tagParams.size(); i++) {
      parameters[i] = tagParams.get(i).valueOf(p[i + 1]);
    }
    return parameters;
  }

  @Override
  public Class<?>[] getParameterTypes(String protocol) {
    if (!protocol.equals(tieProtocol)) {
      throw new IllegalArgumentException("Invalid protocol '" + protocol + "' passed to " + toString());
    }
    // Types here and names below come back in tag order, aligned with the values
    // getParametersFromTag returns.
    Class<?>[] types = new Class[tagParams.size()];
    for (int i = 0; i < tagParams.size(); i++) {
      types[i] = tagParams.get(i).getParamClass();
    }
    return types;
  }

  @Override
  public String[] getParameterNames(String protocol) {
    if (!protocol.equals(tieProtocol)) {
      throw new IllegalArgumentException("Invalid protocol '" + protocol + "' passed to " + toString());
    }
    String[] names = new String[tagParams.size()];
    for (int i = 0; i < tagParams.size(); i++) {
      names[i] = tagParams.get(i).getName();
    }
    return names;
  }

  @Override
  public Tie createTie(String tag) {
    // Parsing first means a malformed tag throws before any Tie is created.
    Object[] parameters = getParametersFromTag(tag);
    Tie tie = (Tie)getTieFacade().create();
    tie.setProtocol(tieProtocol);
    tie.setTag(tag);
    for (int i=0; i<tagParams.size(); i++) {
      tagParams.get(i).applyValue(tie, parameters[i]);
    }
    return tie;
  }
  
  @Override
  public boolean isUserCreatable() {
    // Only a source with no parameters counts as user-creatable.
    return tagParams.size() == 0;
  }
}
