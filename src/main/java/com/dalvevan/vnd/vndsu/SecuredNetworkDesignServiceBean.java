/*
 * Remote, stateless entry point for reading and setting tooltips. SecuredApiInterceptor runs
 * around each call and is given the token parameter marked with NrmAuthToken. Each method passes
 * only the object key and content on to the local design service and returns its result unchanged.
 */
package com.dalvevan.vnd.vndsu;

import com.dalvevan.api.SecuredApi;
import com.dalvevan.api.annotation.NrmAuthToken;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;
import com.dalvevan.vnd.api.impl.SecuredApiInterceptor;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

@Stateless(name = "SecuredNetworkDesignService", mappedName = "com.dalvevan.vnd.vndsu.SecuredNetworkDesignServiceRemote")
@Interceptors({ SecuredApiInterceptor.class })
public class SecuredNetworkDesignServiceBean
  implements SecuredApi, SecuredNetworkDesignServiceRemote
{

  // Does the actual tooltip work; this bean adds only the remote interface and the interceptor
  // around it.
  @EJB
  private NetworkDesignServiceLocal delegateForSecuredNetworkDesignServiceRemote;

  /**
   * Returns the tooltip
   *   
   */
  @Override
  public String getTooltip(@NrmAuthToken String __token, Key objectKey) throws NrmAuthenticationException, Exception {
      // The token is left out here; only the interceptor sees it.
      return delegateForSecuredNetworkDesignServiceRemote.getTooltip(objectKey);
  }
  
  /**
   * Sets the tooltip
   *   
   */
  @Override
  public boolean setToolTip(@NrmAuthToken String __token, Key objectKey, String content) throws NrmAuthenticationException, Exception {
      return delegateForSecuredNetworkDesignServiceRemote.setToolTip(objectKey, content);
  }
}
