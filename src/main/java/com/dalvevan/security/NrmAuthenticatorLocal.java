package com.dalvevan.security;

import javax.ejb.Local;

/**
 * Local view of the NRM authenticator: maps a session token handed out at sign-in to its user.
 */
@Local
public interface NrmAuthenticatorLocal
{
    /**
     * @param sessionToken the token from sign-in.
     * @return the signed-in user, or null for an unknown or expired token.
     */
    Who getUserDetailsForSession(String sessionToken);
}
