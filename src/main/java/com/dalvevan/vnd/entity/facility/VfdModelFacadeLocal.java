/*
 * Local EJB contract for model entities: typed create, edit, find and name search, lookups by
 * library reference with or without a version, the latest version used for a reference, a
 * find-or-create by reference and version, and string formatters for values in various units.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.vfd.entity.model.VfdModel;

import java.util.List;

import javax.ejb.Local;

@Local
public interface VfdModelFacadeLocal extends KeyedFacade {
	VfdModel create();

	VfdModel edit(VfdModel model);

	VfdModel find(Object id);

	List<VfdModel> findAll();

	List<VfdModel> findByName(String name, int maxItems, boolean ignoreCase);

	VfdModel findOrCreate(String libraryReference, String version);

	String formatDoubleProperty(double val);

	String formatKilogramsProperty(double val);

	String formatDbLossProperty(double val);

	double parseDoubleProperty(String str) throws NumberFormatException;

	String formatAngleProperty(double val);

	/**
	 * The only formatter here that takes a long rather than a double.
	 */
	String formatMegaHertzProperty(long l);

	String formatGainProperty(double val);

	String formatBtuphProperty(double val);

	String formatWattProperty(double val);

	int getLatestVersionUsedByLibraryReference(String libraryReference);

	List<VfdModel> findByLibraryReference(String libraryReference);

	VfdModel findByLibraryReferenceAndVersion(String libraryRef, String version);
}
