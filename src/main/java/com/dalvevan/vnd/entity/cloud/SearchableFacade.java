/*
 * Lets callers search an implementing facade by name with a result cap.
 */
package com.dalvevan.vnd.entity.cloud;

import java.util.List;

public interface SearchableFacade {

    List<? extends Object> findByName(String name, int maxItems, boolean ignoreCase);
}
