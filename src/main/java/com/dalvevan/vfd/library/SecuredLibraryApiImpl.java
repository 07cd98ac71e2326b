/*
 * Exposes library operations as a remote stateless bean by forwarding each call to the local
 * LibraryApiLocal bean. Every method takes a token marked NrmAuthToken that its body never reads;
 * the token is dropped, the other arguments go through unchanged and the delegate's result is
 * returned as is. SecuredApiInterceptor is declared at class level, so it wraps every business
 * method before the forwarding runs.
 */
package com.dalvevan.vfd.library;

import com.dalvevan.api.SecuredApi;
import com.dalvevan.api.annotation.NrmAuthToken;
import com.dalvevan.api.vfd.dto.library.SpecDto;
import com.dalvevan.api.vfd.dto.library.raw.RawSpecDto;
import com.dalvevan.api.vfd.dto.model.SpecDescriptionKey;
import com.dalvevan.api.vfd.library.LibraryApiLocal;
import com.dalvevan.api.vfd.library.LibrarySearchFilter;
import com.dalvevan.api.vfd.library.SecuredLibraryApiRemote;
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;
import com.dalvevan.vnd.api.impl.SecuredApiInterceptor;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

/**
 * mappedName gives the container-specific global name for this bean, set to the remote interface's
 * full name.
 */
@Stateless(
        name="SecuredLibraryApi",
        mappedName="com.dalvevan.api.vfd.library.SecuredLibraryApiRemote")
@Interceptors({SecuredApiInterceptor.class})
public class SecuredLibraryApiImpl implements SecuredApi, SecuredLibraryApiRemote {

	// Sole collaborator for every method; it is injected by the container, so an instance created
	// with new has no delegate.
	@EJB 
	private LibraryApiLocal delegateForSecuredLibraryApiRemote;

	@Override
	public List<SpecDescriptionKey> findSpecDescriptions(
			@NrmAuthToken String token, LibrarySearchFilter filter)
			throws NrmAuthenticationException {
		// The search filter passes through untouched, so matching is decided entirely by the
		// delegate.
		return delegateForSecuredLibraryApiRemote.findSpecDescriptions(filter);
	}

	@Override
	public SpecDto getSpec(@NrmAuthToken String token, String specReference,
			String specType) throws NrmAuthenticationException {
		// Both the reference and the type string reach the delegate as given, with no checks in
		// this class.
		return delegateForSecuredLibraryApiRemote.getSpec(specReference, specType);
	}

	@Override
	public RawSpecDto getRawSpec(@NrmAuthToken String token, String reference)
			throws NrmAuthenticationException {
		// The raw-spec methods from here through deleteRawSpec each forward one reference or one
		// RawSpecDto, and this class catches nothing the delegate throws.
		return delegateForSecuredLibraryApiRemote.getRawSpec(reference);
	}

	@Override
	public RawSpecDto editRawSpec(@NrmAuthToken String token, String reference)
			throws NrmAuthenticationException {
		return delegateForSecuredLibraryApiRemote.editRawSpec(reference);
	}

	@Override
	public void revertRawSpec(@NrmAuthToken String token, String reference)
			throws NrmAuthenticationException {
		delegateForSecuredLibraryApiRemote.revertRawSpec(reference);
	}

	@Override
	public void saveRawSpec(@NrmAuthToken String token, RawSpecDto spec)
			throws NrmAuthenticationException {
		delegateForSecuredLibraryApiRemote.saveRawSpec(spec);
	}

	@Override
	public void publishRawSpec(@NrmAuthToken String token, RawSpecDto spec)
			throws NrmAuthenticationException {
		delegateForSecuredLibraryApiRemote.publishRawSpec(spec);
	}

	@Override
	public void deleteRawSpec(@NrmAuthToken String token, String reference)
			throws NrmAuthenticationException {
		delegateForSecuredLibraryApiRemote.deleteRawSpec(reference);
	}

	@Override
	public SpecDescriptionKey getPublishedVersion(@NrmAuthToken String token,
			String specReference) throws NrmAuthenticationException {
		// The published and unpublished version lookups take only the spec reference besides the
		// token.
		return delegateForSecuredLibraryApiRemote.getPublishedVersion(specReference);
	}

	@Override
	public SpecDescriptionKey getUnpublishedVersion(
			@NrmAuthToken String token, String specReference)
			throws NrmAuthenticationException {
		return delegateForSecuredLibraryApiRemote.getUnpublishedVersion(specReference);
	}

	@Override
	public List<String> listAdapterSubtypes(@NrmAuthToken String token)
			throws NrmAuthenticationException {
		// The list methods from here on take nothing but the token and return the delegate's list
		// without copying or sorting it.
		return delegateForSecuredLibraryApiRemote.listAdapterSubtypes();
	}

	@Override
	public List<String> listCardSubtypes(@NrmAuthToken String token)
			throws NrmAuthenticationException {
		return delegateForSecuredLibraryApiRemote.listCardSubtypes();
	}

	@Override
	public List<String> listChassisSubtypes(@NrmAuthToken String token)
			throws NrmAuthenticationException {
		return delegateForSecuredLibraryApiRemote.listChassisSubtypes();
	}

	@Override
	public List<String> listPatchPanelSubtypes(@NrmAuthToken String token)
			throws NrmAuthenticationException {
		return delegateForSecuredLibraryApiRemote.listPatchPanelSubtypes();
	}

	// Vendor lists follow the same pattern, one method per equipment kind, each calling the
	// delegate method of the same name.
	@Override
	public List<String> listVendors(@NrmAuthToken String token)
			throws NrmAuthenticationException {
		return delegateForSecuredLibraryApiRemote.listVendors();
	}

	@Override
	public List<String> listChassisVendors(@NrmAuthToken String token)
			throws NrmAuthenticationException {
		return delegateForSecuredLibraryApiRemote.listChassisVendors();
	}

	@Override
	public List<String> listCardVendors(@NrmAuthToken String token)
			throws NrmAuthenticationException {
		return delegateForSecuredLibraryApiRemote.listCardVendors();
	}

	@Override
	public List<String> listPatchPanelVendors(@NrmAuthToken String token)
			throws NrmAuthenticationException {
		return delegateForSecuredLibraryApiRemote.listPatchPanelVendors();
	}

	@Override
	public List<String> listAdapterVendors(@NrmAuthToken String token)
			throws NrmAuthenticationException {
		return delegateForSecuredLibraryApiRemote.listAdapterVendors();
	}

	@Override
	public List<String> listWallplateVendors(@NrmAuthToken String token)
			throws NrmAuthenticationException {
		return delegateForSecuredLibraryApiRemote.listWallplateVendors();
	}

	@Override
	public List<String> listRackVendors(@NrmAuthToken String token)
			throws NrmAuthenticationException {
		return delegateForSecuredLibraryApiRemote.listRackVendors();
	}

	@Override
	public List<String> listCableVendors(@NrmAuthToken String token)
			throws NrmAuthenticationException {
		return delegateForSecuredLibraryApiRemote.listCableVendors();
	}

	@Override
	public List<String> listRacewayVendors(@NrmAuthToken String token)
			throws NrmAuthenticationException {
		return delegateForSecuredLibraryApiRemote.listRacewayVendors();
	}

}
