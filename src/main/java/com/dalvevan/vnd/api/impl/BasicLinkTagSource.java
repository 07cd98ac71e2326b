/*
 * Parameterless tag source whose tags are just the protocol name; it reports no parameters and
 * builds a Tie from the protocol segment of any tag.
 */
package com.dalvevan.vnd.api.impl;

import com.dalvevan.vnd.entity.network.Tie;
import com.dalvevan.vnd.entity.network.TieFacadeLocal;

import javax.ejb.EJB;
import javax.ejb.Stateless;

@Stateless
public class BasicLinkTagSource implements BasicLinkTagSourceLocal {

    @EJB
    private TieFacadeLocal tieFacade;

    @Override
    public String makeTag(String protocol, Object... parameters) {
        return protocol;
    }

    @Override
    public Object[] getParametersFromTag(String tag) {
        return new Object[0];
    }

    @Override
    public Class<?>[] getParameterTypes(String protocol) {
        return new Class[0];
    }

    @Override
    public String[] getParameterNames(String protocol) {
        return new String[0];
    }

    @Override
    public Tie createTie(String tag) {
        // No protocol check is made; the text before the first colon becomes the protocol, so a:b
        // yields protocol a with tag a:b.
        String[] p = tag.split(":");
        Tie tie = tieFacade._create();
        tie.setProtocol(p[0]);
        tie.setTag(tag);
        return tie;
    }

    @Override
    public boolean isUserCreatable() {
        return true;
    }
}
