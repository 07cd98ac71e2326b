/*
 * Declares the same operations with the same signatures as LibraryApiLocal, for clients outside
 * the server. Because of the @Remote annotation, arguments and results are passed by value, so the
 * filter, spec objects and keys have to stay Serializable.
 */
package com.dalvevan.api.vfd.library;

import com.dalvevan.api.vfd.dto.library.SpecDto;
import com.dalvevan.api.vfd.dto.library.raw.RawSpecDto;
import com.dalvevan.api.vfd.dto.model.SpecDescriptionKey;

import java.util.List;

import javax.ejb.Remote;

/**
 * Remote view of the spec library API bean: spec search, spec reads and the custom raw-spec
 * workflow.
 */
@Remote
public interface LibraryApiRemote {

    List<SpecDescriptionKey> findSpecDescriptions(LibrarySearchFilter filter);

    /**
     * Takes a library reference and a version, unlike SecuredLibraryApiRemote.getSpec, whose last
     * argument is a spec type.
     */
    SpecDto getSpec(String libraryReference, String version);

    void saveRawSpec(RawSpecDto spec);

    void revertRawSpec(String libraryReference);

    void publishRawSpec(RawSpecDto spec);

    RawSpecDto getRawSpec(String libraryReference);

    RawSpecDto editRawSpec(String libraryReference);

    void deleteRawSpec(String libraryReference);

    SpecDescriptionKey getUnpublishedVersion(String libraryReference);

    /**
     * Both version lookups take only a library reference and return a key, not the full spec.
     */
    SpecDescriptionKey getPublishedVersion(String libraryReference);

    List<String> listAdapterSubtypes();

    List<String> listAdapterVendors();

    List<String> listCableVendors();

    List<String> listCardSubtypes();

    List<String> listCardVendors();

    List<String> listChassisSubtypes();

    List<String> listChassisVendors();

    List<String> listPatchPanelSubtypes();

    List<String> listPatchPanelVendors();

    List<String> listRacewayVendors();

    List<String> listRackVendors();

    List<String> listVendors();

    List<String> listWallplateVendors();
}
