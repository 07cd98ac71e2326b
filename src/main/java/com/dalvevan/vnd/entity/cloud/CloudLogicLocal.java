/*
 * Local interface for creating a cloud set up for a diagram.
 */
package com.dalvevan.vnd.entity.cloud;

import javax.ejb.Local;

@Local
public interface CloudLogicLocal {

    Cloud createCloudForDiagram(String name, Cloud parentCloud);
}
