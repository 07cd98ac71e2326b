package com.dalvevan.api.security;

import com.dalvevan.api.vnd.exception.NrmAuthenticationException;

import javax.ejb.Remote;

/**
 * Remote view of the NRM authenticator bean: signs a user in and hands back the session token
 * that the secured APIs take as their first argument, and ends such a session.
 */
@Remote
public interface NrmAuthenticatorRemote {

    String getSessionToken(String userName, String password) throws NrmAuthenticationException;

    void clearSession(String token);
}
