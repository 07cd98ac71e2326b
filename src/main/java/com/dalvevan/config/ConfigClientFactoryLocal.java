/*
 * Local bean view through which callers get a config client for a URL.
 */
package com.dalvevan.config;

import com.dalvevan.api.config.ConfigClient;

import javax.ejb.Local;

@Local
public interface ConfigClientFactoryLocal {
  public ConfigClient createConfigClient(String url);
}
