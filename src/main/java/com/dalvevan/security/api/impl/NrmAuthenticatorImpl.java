/*
 * Authenticates users against a login service and hands out session tokens that stand for them.
 * Credentials are posted as a form to a configured login URL. The JSON reply is turned into a Who
 * holding the user name and roles. A fresh random token is then mapped to that Who in an
 * idle-expiring cache shared by all bean instances. start() must run first, as the container's
 * post-construct step, because it reads the settings and builds the cache. After that,
 * getUserDetailsForSession looks tokens up and clearSession removes them.
 */
package com.dalvevan.security.api.impl;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.dalvevan.api.config.ConfigClient;
import com.dalvevan.api.security.NrmAuthenticatorRemote;
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;
import com.dalvevan.config.ConfigClientFactoryLocal;
import com.dalvevan.security.NrmAuthenticatorLocal;
import com.dalvevan.security.Who;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

@Stateless(name = "NrmAuthenticator", mappedName = "com.dalvevan.api.security.NrmAuthenticatorRemote")
public class NrmAuthenticatorImpl implements NrmAuthenticatorLocal, NrmAuthenticatorRemote {
	private static final Logger log = Logger.getLogger(NrmAuthenticatorImpl.class);

	/**
	 * Static, so every pooled bean instance shares one token map. The first start() builds it;
	 * later instances use it, so the tokens issued so far stay good.
	 */
	private static Cache<String, Who> loggedInUsersMap;

	private String nrmRestAPIAuthenticationUrl;

	private String nrmRestAPIAuthenticationUserNameParam;

	private String nrmRestAPIAuthenticationPasswordParam;
	
	private static final String userNameJsonProperty = "userName";
	
	private static final String rolesJsonProperty = "roles";
	
	private static final String errorJsonProperty = "errors";

	/**
	 * Each bean instance has its own generator; nextSessionId draws every token's bytes from it.
	 */
	private SecureRandom random = new SecureRandom();

	@EJB
	ConfigClientFactoryLocal configFactory;

	@PostConstruct
	public void start() {
		log.debug("start");

		// The config service location comes from a system property, with a built-in fallback when
		// the property is unset.
		ConfigClient configClient = configFactory.createConfigClient(System.getProperty("CONFIG_SERVICE_URL",
				"http://localhost:4567"));
		// Defaults are set before the try so that any failed read keeps usable values. Reads run
		// in order, so a partial failure mixes sources: if the username-param read throws, the
		// timeout and URL come from config but both param names stay at their defaults.
		long timeoutSeconds = 900;
		nrmRestAPIAuthenticationPasswordParam = "j_password";
		nrmRestAPIAuthenticationUserNameParam = "j_username";
		nrmRestAPIAuthenticationUrl = "http://localhost:8080/nrm_rest_api/j_spring_security_check";

		try {
			timeoutSeconds = configClient.getLong("nrm_ejb.api_session_timeout_seconds");
			nrmRestAPIAuthenticationUrl = configClient.getString("nrm_rest.api_login_url");
			nrmRestAPIAuthenticationUserNameParam = configClient.getString("nrm_rest.api_login_username_param");
			nrmRestAPIAuthenticationPasswordParam = configClient.getString("nrm_rest.api_login_password_param");
		} catch (Exception e) {
			log.warn("start: could not reach config service, using following valies for nrm_ejb.api_session_timeout_seconds:"
					+ timeoutSeconds
					+ " nrm_rest.api_login_url:"
					+ nrmRestAPIAuthenticationUrl
					+ " nrm_rest.api_login_username_param:"
					+ nrmRestAPIAuthenticationUserNameParam
					+ " nrm_rest.api_login_password_param:" + nrmRestAPIAuthenticationPasswordParam, e);

		}
		log.debug("start: Using following valies for nrm_ejb.api_session_timeout_seconds:" + timeoutSeconds
				+ " nrm_rest.api_login_url:" + nrmRestAPIAuthenticationUrl + " nrm_rest.api_login_username_param:"
				+ nrmRestAPIAuthenticationUserNameParam + " nrm_rest.api_login_password_param:"
				+ nrmRestAPIAuthenticationPasswordParam);
		
		// Locking on the class lets only one instance create the shared cache, even when several
		// start at once. The timeout read by that first instance is the one that holds; timeouts
		// read by later instances are ignored.
		synchronized (NrmAuthenticatorImpl.class) {
			if (loggedInUsersMap == null) {
				// Expiry counts from the last access, so every lookup through getIfPresent
				// restarts the clock. With the default of 900 seconds, a token left unused for 15
				// minutes is dropped.
				loggedInUsersMap = CacheBuilder.newBuilder().expireAfterAccess(timeoutSeconds, TimeUnit.SECONDS).build();
			}
		}
	}

	/**
	 * A null result from getAuthenticatedUser covers both rejected credentials and any failure
	 * while calling the service. Both reach the caller as the same NrmAuthenticationException.
	 */
	public String getSessionToken(String userName, String password) throws NrmAuthenticationException {
		log.debug("getSessionToken called for userName - " + userName);
		Who authenticatedUser = getAuthenticatedUser(userName, password);

		if (authenticatedUser != null) {
			String token = nextSessionId();
			// Nothing links earlier tokens to the same user, so each successful login adds another
			// live token for that user.
			loggedInUsersMap.put(token, authenticatedUser);
			log.debug("getSessionToken returning a new token for userName - " + userName);
			return token;
		}
		log.debug("getSessionToken throwing authentication exception for userName - " + userName);
		throw new NrmAuthenticationException("Invalid username or password");
	}

	public void clearSession(String token) {
		log.debug("clearSession called");
		// Removing a token that is not cached, or has already expired, changes nothing.
		loggedInUsersMap.invalidate(token);
	}

	@Override
	public Who getUserDetailsForSession(String sessionToken) {
		log.debug("getUserDetailsForSession called");
		// Returns null for unknown or expired tokens; a hit also extends the token's life.
		return loggedInUsersMap.getIfPresent(sessionToken);
	}

	/**
	 * Never throws. Any exception is logged and yields null, as does a reply lacking the user
	 * fields.
	 */
	private Who getAuthenticatedUser(String userName, String password) {
		Who userDetails = null;
		InputStreamReader isr = null;
		HttpClient client = null;
		BufferedReader br = null;
		// Collects the server's error texts only for the log line after the finally block.
		String errorResp="";
		log.debug("getAuthenticatedUser - called for "+userName);
		try {
			client = new DefaultHttpClient();
			HttpPost authPost = new HttpPost(nrmRestAPIAuthenticationUrl);
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			params.add(new BasicNameValuePair(nrmRestAPIAuthenticationUserNameParam, userName));
			params.add(new BasicNameValuePair(nrmRestAPIAuthenticationPasswordParam, password));
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, "UTF-8");
			authPost.setEntity(formEntity);

			// The HTTP status is not checked; success is decided only by the JSON body that comes
			// back.
			HttpResponse response = client.execute(authPost);
			isr = new InputStreamReader(response.getEntity().getContent());
			br = new BufferedReader(isr);

			StringBuffer responseSB = new StringBuffer();
			String line;
			while ((line = br.readLine()) != null) {
				responseSB.append(line).append("\n");
			}
			br.close();
			isr.close();

			ObjectMapper mapper = new ObjectMapper();
			JsonNode rootNode = mapper.readTree(responseSB.toString());

			
			// Success needs both "userName" and "roles" keys present. Otherwise the "errors" array
			// is read; for example, ["a","b"] leaves errorResp as "ab", since the texts are joined
			// with no separator.
			if (!rootNode.path(userNameJsonProperty).isMissingNode() && !rootNode.path(rolesJsonProperty).isMissingNode()) {
					
				String userNameStr = rootNode.path(userNameJsonProperty).getTextValue();
				
				// get rolesSet
				Set<String> rolesSet = new HashSet<String>();
				// A "roles" value that is not an array gives an empty role set; for example,
				// "roles":"ADMIN" yields a user with no roles.
				if (rootNode.path(rolesJsonProperty).isArray()) {
					Iterator<JsonNode> iter = rootNode.path(rolesJsonProperty).getElements();
					while (iter.hasNext()) {
					    JsonNode aRoleNode = iter.next();
					    // Non-text elements give null here, which is then added to the set.
					    String aRole = aRoleNode.getTextValue();
					    rolesSet.add(aRole);
					}
				}
				
				userDetails = new EJBWho(userNameStr, rolesSet);
				
			} else {
				if (rootNode.path(errorJsonProperty).isArray()) {
					Iterator<JsonNode> iter = rootNode.path(errorJsonProperty).getElements();
					while (iter.hasNext()) {
					    JsonNode anErrorNode = iter.next();
					    errorResp+=anErrorNode.getTextValue();
					}
				}
			}
		} catch (Exception e) {
			log.warn("getAuthenticatedUser - for user "+userName+" failed with exception",e);
			// do nothing; userDetails will be null
		} finally {
			// Closing again here covers the exception path. On the success path, the readers were
			// already closed, and closing them again has no effect.
			try {
				if (br != null) br.close();
				if (isr != null) isr.close();
			} catch (IOException e) {
			}
			// Each call builds its own client, so its connection manager is shut down here to
			// release its connections.
			if (client != null) client.getConnectionManager().shutdown();
		}
		
		if (userDetails == null) {
			// After an exception, errorResp is still empty, so this line shows no server errors.
			log.info("getAuthenticatedUser - for user "+userName+" returned errors from server "+errorResp);
		} else {
			log.debug("getAuthenticatedUser - for user "+userName+" was successful with user: "
				+userDetails.getName()+" and roles "+userDetails.getRoles());
		}
		
		return userDetails;
	}

	private String nextSessionId() {
		// Ten random bytes encode to a 16-character standard Base64 string, ending in "==" and
		// possibly containing '+' or '/'.
		byte bytes[] = new byte[10];
		random.nextBytes(bytes);
		return Base64.getEncoder().encodeToString(bytes);
	}

}
