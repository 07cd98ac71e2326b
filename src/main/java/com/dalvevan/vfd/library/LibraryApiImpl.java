/*
 * Exposes part of the library service as a stateless session bean with both local and remote
 * views. Each method passes its arguments straight to the injected LibraryLocal and returns its
 * result unchanged, adding no checks, caching or conversion. The class-level interceptor wraps
 * every call. Only a subset of LibraryLocal is published here; for example, unpublishRawSpec and
 * the picture methods are not.
 */
package com.dalvevan.vfd.library;

import com.dalvevan.api.vfd.dto.library.SpecDto;
import com.dalvevan.api.vfd.dto.library.raw.RawSpecDto;
import com.dalvevan.api.vfd.dto.model.SpecDescriptionKey;
import com.dalvevan.api.vfd.library.LibraryApiLocal;
import com.dalvevan.api.vfd.library.LibraryApiRemote;
import com.dalvevan.api.vfd.library.LibrarySearchFilter;
import com.dalvevan.vnd.api.impl.UnsecuredApiInterceptor;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

import org.apache.log4j.Logger;

@Stateless(
        name = "LibraryApi",
        mappedName = "com.dalvevan.api.vfd.library.LibraryApiRemote")
@Interceptors({UnsecuredApiInterceptor.class})
public class LibraryApiImpl implements LibraryApiLocal, LibraryApiRemote
{

    private static final Logger log = Logger.getLogger(LibraryApiImpl.class);

    // The EJB container injects this before any business method runs, and every method here
    // depends on it.
    @EJB
    private LibraryLocal library;

    @Override
    public List<SpecDescriptionKey> findSpecDescriptions(LibrarySearchFilter filter)
    {
        return library.listSpecDescriptions(filter);
    }

    // The reference and the version both pass through unchanged, so any handling of a null version
    // happens in LibraryLocal.findSpec.
    @Override
    public SpecDto getSpec(String libraryReference, String version)
    {
        return library.findSpec(libraryReference, version);
    }

    // The raw-spec editing calls (get, edit, save, revert, publish, delete) are each a single
    // delegated call, and no order between them is enforced here.
    @Override
    public void saveRawSpec(RawSpecDto spec)
    {
        library.saveRawSpec(spec);
    }
    
    @Override
    public void revertRawSpec(String libraryReference)
    {
        library.revertRawSpec(libraryReference);
    }

    @Override
    public void publishRawSpec(RawSpecDto spec)
    {
        library.publishRawSpec(spec);
    }

    @Override
    public RawSpecDto getRawSpec(String libraryReference)
    {
        return library.getRawSpec(libraryReference);
    }
    
    @Override
    public RawSpecDto editRawSpec(String libraryReference)
    {
        return library.editRawSpec(libraryReference);
    }

    @Override
    public void deleteRawSpec(String libraryReference)
    {
        library.deleteRawSpec(libraryReference);
    }

    // Unpublished and published version lookups are exposed separately, and both are keyed by
    // library reference alone.
    @Override
    public SpecDescriptionKey getUnpublishedVersion(String libraryReference)
    {
        return library.getUnpublishedVersion(libraryReference);
    }

    @Override
    public SpecDescriptionKey getPublishedVersion(String libraryReference)
    {
        return library.getPublishedVersion(libraryReference);
    }

    // Subtype lists are offered here only for adapters, cards, chassis and patch panels, although
    // LibraryLocal declares more.
    @Override
    public List<String> listAdapterSubtypes()
    {
        return library.listAdapterSubtypes();
    }

    @Override
    public List<String> listAdapterVendors()
    {
        return library.listAdapterVendors();
    }

    @Override
    public List<String> listCableVendors()
    {
        return library.listCableVendors();
    }

    @Override
    public List<String> listCardSubtypes()
    {
        return library.listCardSubtypes();
    }

    @Override
    public List<String> listCardVendors()
    {
        return library.listCardVendors();
    }

    @Override
    public List<String> listChassisSubtypes()
    {
        return library.listChassisSubtypes();
    }

    @Override
    public List<String> listChassisVendors()
    {
        return library.listChassisVendors();
    }

    @Override
    public List<String> listPatchPanelSubtypes()
    {
        return library.listPatchPanelSubtypes();
    }

    @Override
    public List<String> listPatchPanelVendors()
    {
        return library.listPatchPanelVendors();
    }

    @Override
    public List<String> listRacewayVendors()
    {
        return library.listRacewayVendors();
    }

    @Override
    public List<String> listRackVendors()
    {
        return library.listRackVendors();
    }

    // None of the vendor lists here takes a WhichLib argument, so they call the no-argument forms
    // of LibraryLocal rather than the overloads that select a library.
    @Override
    public List<String> listVendors()
    {
        return library.listVendors();
    }

    @Override
    public List<String> listWallplateVendors()
    {
        return library.listWallplateVendors();
    }
    
}
