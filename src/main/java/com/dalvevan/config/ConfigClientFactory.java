/*
 * Stateless local bean that returns a new ConfigClientImpl for the given URL on each call.
 */
package com.dalvevan.config;

import com.dalvevan.api.config.ConfigClient;
import com.dalvevan.api.config.ConfigClientImpl;

import javax.ejb.Stateless;

@Stateless
public class ConfigClientFactory implements ConfigClientFactoryLocal {

  @Override
  public ConfigClient createConfigClient(String url) {
    return new ConfigClientImpl(url);
  }

}
