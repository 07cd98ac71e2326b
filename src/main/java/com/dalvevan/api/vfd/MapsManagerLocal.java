package com.dalvevan.api.vfd;

import com.dalvevan.api.vfd.dto.model.DetachedMapModel;
import com.dalvevan.vfd.entity.model.MapModel;

import java.util.List;
import java.util.Map;

import javax.ejb.Local;

/**
 * Local view of the maps manager bean, which keeps the map models in step with the custom map
 * definitions.
 */
@Local
public interface MapsManagerLocal {

    boolean isChangeDetected(MapModel oldMapModel);

    String validateMapModelsAndUpdateDatabase();

    String updateModels();

    Map<String, Map<String, List<String>>> getCustomMapDefinitionsFromFile();

    DetachedMapModel getMapModelByTypeName(String typeName);
}
