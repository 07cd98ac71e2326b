/*
 * Exposes the spec library to remote clients behind a session token. Every method takes the token
 * as its first parameter and declares NrmAuthenticationException, the checked exception a caller
 * must handle for authentication failures. The other parameters match LibraryApiLocal except in
 * getSpec. The list methods cover the same vendor and subtype lists as LibraryApiLocal, in a
 * different order.
 */
package com.dalvevan.api.vfd.library;

import com.dalvevan.api.vfd.dto.library.SpecDto;
import com.dalvevan.api.vfd.dto.library.raw.RawSpecDto;
import com.dalvevan.api.vfd.dto.model.SpecDescriptionKey;
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;

import java.util.List;

import javax.ejb.Remote;

/**
 * Token-secured remote view of the spec library API: each method takes the session token first
 * and forwards to LibraryApiLocal.
 */
@Remote
public interface SecuredLibraryApiRemote {

    List<SpecDescriptionKey> findSpecDescriptions(String token, LibrarySearchFilter filter)
            throws NrmAuthenticationException;

    /**
     * Takes a spec reference and a spec type string rather than the version that
     * LibraryApiLocal.getSpec takes, so this view gives a caller no way to ask for a particular
     * version.
     */
    SpecDto getSpec(String token, String specReference, String specType) throws NrmAuthenticationException;

    RawSpecDto getRawSpec(String token, String reference) throws NrmAuthenticationException;

    RawSpecDto editRawSpec(String token, String reference) throws NrmAuthenticationException;

    void revertRawSpec(String token, String reference) throws NrmAuthenticationException;

    /**
     * saveRawSpec and publishRawSpec take the whole raw spec, while the other raw-spec methods
     * take only its reference.
     */
    void saveRawSpec(String token, RawSpecDto spec) throws NrmAuthenticationException;

    void publishRawSpec(String token, RawSpecDto spec) throws NrmAuthenticationException;

    void deleteRawSpec(String token, String reference) throws NrmAuthenticationException;

    /**
     * Returns a key rather than a spec, as LibraryApiLocal does.
     */
    SpecDescriptionKey getPublishedVersion(String token, String specReference)
            throws NrmAuthenticationException;

    SpecDescriptionKey getUnpublishedVersion(String token, String specReference)
            throws NrmAuthenticationException;

    List<String> listAdapterSubtypes(String token) throws NrmAuthenticationException;

    List<String> listCardSubtypes(String token) throws NrmAuthenticationException;

    List<String> listChassisSubtypes(String token) throws NrmAuthenticationException;

    List<String> listPatchPanelSubtypes(String token) throws NrmAuthenticationException;

    List<String> listVendors(String token) throws NrmAuthenticationException;

    List<String> listChassisVendors(String token) throws NrmAuthenticationException;

    List<String> listCardVendors(String token) throws NrmAuthenticationException;

    List<String> listPatchPanelVendors(String token) throws NrmAuthenticationException;

    List<String> listAdapterVendors(String token) throws NrmAuthenticationException;

    List<String> listWallplateVendors(String token) throws NrmAuthenticationException;

    List<String> listRackVendors(String token) throws NrmAuthenticationException;

    List<String> listCableVendors(String token) throws NrmAuthenticationException;

    List<String> listRacewayVendors(String token) throws NrmAuthenticationException;
}
