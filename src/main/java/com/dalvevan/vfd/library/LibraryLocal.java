/*
 * Declares the local contract of the component library. It covers searching and fetching published
 * specs and the raw-spec lifecycle of create, edit, save, revert, publish, unpublish and delete.
 * It also covers image retrieval, lookup lists of subtypes, vendors and types, vendor maintenance,
 * custom attributes, and saved global query filter criteria. Several operations have overloads
 * that add a library selector or a flag forcing the published copy.
 */
package com.dalvevan.vfd.library;

import com.dalvevan.api.mixin.MixinData;
import com.dalvevan.api.vfd.dto.library.SpecDto;
import com.dalvevan.api.vfd.dto.library.raw.CustomAttrCollectionDto;
import com.dalvevan.api.vfd.dto.library.raw.RawSpecDto;
import com.dalvevan.api.vfd.dto.model.SpecDescriptionKey;
import com.dalvevan.api.vfd.library.LibraryFilter;
import com.dalvevan.api.vfd.library.LibrarySearchFilter;
import com.dalvevan.api.vfd.library.WhichLib;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.vfd.olv.GlobalQueryFilterCriteria;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Local;

@Local
public interface LibraryLocal
{

    public List<SpecDescriptionKey> listSpecDescriptions(LibrarySearchFilter filter);

    public SpecDto findSpec(String libraryReference, String version);

    public RawSpecDto getRawSpec(String libraryReference);

    public RawSpecDto editRawSpec(String libraryReference);

    public void revertRawSpec(String libraryReference);

    public void saveRawSpec(RawSpecDto spec);

    public void publishRawSpec(RawSpecDto spec);

    /**
     * Unlike the other lifecycle calls, unpublishing reports its outcome as a boolean.
     */
    public boolean unpublishRawSpec(String libraryReference);

    /**
     * There are two creation paths: one builds a spec from a spec type, name and version, and the
     * other from an existing raw DTO.
     */
    public RawSpecDto createRawSpec(LibrarySearchFilter.SpecType specType, String name, String version);

    public RawSpecDto createRawSpec(RawSpecDto dto);

    public void deleteRawSpec(String libraryReference);

    public SpecDescriptionKey getPublishedVersion(String libraryReference);

    public SpecDescriptionKey getUnpublishedVersion(String libraryReference);

    /**
     * Name uniqueness is a separate query that takes the whole raw DTO, not just its name.
     */
    public boolean isRawSpecNameUnique(RawSpecDto spec);

    /**
     * Pictures come in three sizes (pretty, thumbnail and tiny). Each size has a byte fetch and a
     * "has" check, in two-argument and three-argument forms.
     */
    public byte[] getPrettyPicture(String libraryReference, String pictureSelector);

    /**
     * In the three-argument picture overloads the selector comes first and the library reference
     * second, the reverse of the two-argument forms. Both are Strings, so the two are easy to swap
     * without any compile error.
     */
    public byte[] getPrettyPicture(String pictureSelector, String libraryReference, boolean forcePublished);

    public boolean hasPrettyPicture(String libraryReference, String pictureSelector);

    public boolean hasPrettyPicture(String pictureSelector, String libraryReference, boolean forcePublished);

    public byte[] getThumbnail(String libraryReference, String pictureSelector);

    public byte[] getThumbnail(String pictureSelector, String libraryReference, boolean forcePublished);

    public boolean hasThumbnail(String libraryReference, String pictureSelector);

    public boolean hasThumbnail(String pictureSelector, String libraryReference, boolean forcePublished);

    public byte[] getTinyPicture(String libraryReference, String pictureSelector);

    public byte[] getTinyPicture(String pictureSelector, String libraryReference, boolean forcePublished);

    public boolean hasTinyPicture(String libraryReference, String pictureSelector);

    public boolean hasTinyPicture(String pictureSelector, String libraryReference, boolean forcePublished);

    public List<String> listAdapterSubtypes();

    public List<String> listCardSubtypes();

    public List<String> listChassisSubtypes();

    public List<String> listPatchPanelSubtypes();

    public List<String> listWallplateSubtypes();

    public List<String> listCableSubtypes();

    public List<String> listAntennaSubtypes();

    public List<String> listFrameSubtypes();

    public List<String> listRacewaySubtypes();

    public List<String> listRackSubtypes();

    public List<String> listBusTypes();

    public List<String> listConnectorTypes();

    public List<String> listFiberClassifications();

    public List<String> listFiberQualityStandards();

    public List<String> listPortTypes();

    public List<String> listSlotTypes();

    public List<String> listPortCapabilities();

    public List<String> listVendors();

    public List<String> listChassisVendors();

    public List<String> listCardVendors();

    public List<String> listPatchPanelVendors();

    public List<String> listAdapterVendors();

    public List<String> listAntennaVendors();

    public List<String> listWallplateVendors();

    public List<String> listRackVendors();

    public List<String> listFrameVendors();

    public List<String> listCableVendors();

    public List<String> listRacewayVendors();

    /**
     * The WhichLib overloads mirror the no-argument vendor lists but take a library selector. The
     * stack, frame and vertical raceway vendor lists have the same overload, declared further
     * down.
     */
    public List<String> listVendors(WhichLib which);

    public List<String> listChassisVendors(WhichLib which);

    public List<String> listCardVendors(WhichLib which);

    public List<String> listPatchPanelVendors(WhichLib which);

    public List<String> listAdapterVendors(WhichLib which);

    public List<String> listAntennaVendors(WhichLib which);

    public List<String> listWallplateVendors(WhichLib which);

    public List<String> listRackVendors(WhichLib which);

    public List<String> listCableVendors(WhichLib which);

    public List<String> listRacewayVendors(WhichLib which);

    public void compactDb();

    public LibraryFilter getFilter();

    public void setFilter(LibraryFilter filter);

    /**
     * A full SpecDescriptionKey can be expanded two ways: from a generic Key, or from a library
     * reference plus a version.
     */
    public SpecDescriptionKey expandSpecKey(Key key);

    public SpecDescriptionKey expandLibraryReference(String libraryReference, String version);

    /**
     * Vendor data is listed three ways: by usage, from the custom library, and from the core
     * library.
     */
    public List<VendorData> listVendorUsage();

    public List<VendorData> listCustomVendorData();

    public List<VendorData> listCoreVendorData();

    public void addVendor(String vendorName);

    public void deleteVendor(String vendorName);

    public void renameVendor(String oldVendorName, String newVendorName);

    /**
     * Raw pictures are addressed by library reference. copyRawPicture takes the core reference
     * first and the custom reference second, and both copy and save report success as a boolean.
     */
    public boolean copyRawPicture(String coreLibraryReference, String customLibraryReference);

    public byte[] getRawPicture(String libraryReference);

    public void deleteRawPicture(String libraryReference);

    public boolean saveRawPicture(String libraryReference, byte[] picture);

    public Map<String, String> listStackTypes();

    public List<String> listFrameVendors(WhichLib which);

    public CustomAttrCollectionDto getCustomAttribute(String libraryReference);

    /**
     * Saving custom attributes needs a reference, a version and a location string, while reading
     * them needs only the reference.
     */
    public void saveCustomAttributes(String libraryReference, String version, String location, Set<MixinData> attributes);

    public List<String> listStackSubtypes();

    public List<String> listStackVendors();

    public List<String> listStackVendors(WhichLib which);

    /**
     * Unlike the List-returning lookups, stack types and unpublished chassis with stack types come
     * back as String-to-String maps.
     */
    public Map<String, String> listChassisWithStackTypeUnPub();
    
    /**
     * Loading, deleting and saving saved criteria by name can throw VndPersistenceException, while
     * listing the names declares no checked exception.
     */
    public GlobalQueryFilterCriteria getSavedGlobalQueryFilterCriteria(String name) throws VndPersistenceException;

    public void deleteSavedGlobalQueryFilterCriteria(String name) throws VndPersistenceException;

    public GlobalQueryFilterCriteria saveGlobalQueryFilterCritera(String name, GlobalQueryFilterCriteria criteria) throws VndPersistenceException;

    public List<String> getSavedGlobalQueryFilterCriteriaNames();

    public List<String> listVerticalRacewaySubtypes();

    public List<String> listVerticalRacewayVendors();

    public List<String> listVerticalRacewayVendors(WhichLib which);

}
