/*
 * Runs paginated Solr searches over indexed entities of one entity type and turns each hit into an
 * id and name result item, plus the total match count. A single Solr client is built lazily on
 * first use from a URL read from the config service and then shared by every later call. A failed
 * client build or Solr error makes the search return null instead of throwing. waitForIndexing
 * separately sends a sync request to the indexer over ZeroMQ and blocks for its reply.
 */
package com.dalvevan.vnd.util;

import com.dalvevan.api.config.ConfigClient;
import com.dalvevan.api.config.ConfigClientImpl;
import com.dalvevan.api.zeromq.ZeroMqRequestor;
import com.dalvevan.vnd.circuit.FieldMappingUtil;
import com.dalvevan.vnd.util.dto.PaginationResult;
import com.dalvevan.vnd.util.dto.PaginationResultItem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.CommonsHttpSolrServer;
import org.apache.solr.client.solrj.impl.XMLResponseParser;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.zeromq.ZMQ;

public class SolrQueryUtil {
  
  private static final Logger log = Logger.getLogger(SolrQueryUtil.class);
  /**
   * Shared client, stays null until getServer succeeds once.
   */
  private static CommonsHttpSolrServer server = null;
  private static String GLOBAL_SEARCH_SOLR_URL_PROPERTY = "global_search.solr_server_url";
  
  /**
   * page is 1-based. Returns null when Solr reports a SolrServerException. A perPage of 0 or less
   * asks for all rows.
   */
  public static PaginationResult getResultsPaginated(String type, String q, String sortField, boolean asc, int page, int perPage) {
    PaginationResult paginationResult = null;
    // Converts the 1-based page into a row offset: page 3 with perPage 20 starts at row 40, while
    // page 0 gives -20 and is clamped to 0.
    int offset = (page-1)*perPage;
    if(offset<0) {
      offset = 0;
    }

    SolrDocumentList solrDocumentList = null;
    List<PaginationResultItem> results = new ArrayList<PaginationResultItem>();

    // The type is escaped so Solr query syntax characters in it are matched literally; a null type
    // is treated as empty.
    String typeFilter = "entity-type:" + ClientUtils.escapeQueryChars(type == null ? "" : type);
    String queryString = "*:*";
    // With no query text every document matches, and only the type filter narrows the result.
    if(q != null && !"".equals(q)) {
      queryString = q;
    }
    log.debug("Query : " + queryString + " Filter : " + typeFilter);
    
    SolrQuery query = new SolrQuery();                
    query.setQuery(queryString);
    query.addFilterQuery(typeFilter);

    // If sort is specified, sort the items
    if (sortField != null && !"".equals(sortField)) {
        // Caller sort names go through FieldMappingUtil; a name with no mapping is logged and the
        // results come back unsorted rather than failing.
        String solrSortField = FieldMappingUtil.getSolrField(sortField);
        SolrQuery.ORDER order = asc ? SolrQuery.ORDER.asc : SolrQuery.ORDER.desc;

        if (solrSortField != null) {
           query.setSortField(solrSortField, order);
        }
        else {
           log.error("No mapped solr field for: " + sortField + ". No Sorting would be performed.");
        }
    }

    // Limit the starting rows, and max rows returned
    if(perPage > 0) {
	    query.setStart(offset);
	    query.setRows(perPage);
    } else {
	    // perPage of 0 or less asks for every row from the start, ignoring the offset.
	    query.setRows(Integer.MAX_VALUE);
    }
    
    try {
      CommonsHttpSolrServer solrServer = getServer();
      // getServer gives null when the client could not be built, so the caller gets null just as
      // after a Solr error.
      if (solrServer == null) {
        return null;
      }
      QueryResponse rsp = solrServer.query(query);
      solrDocumentList = rsp.getResults();
      log.debug("getResultsPaginated - solrDocumentList: " + solrDocumentList);
         
      PaginationResultItem result;
      for(SolrDocument doc : solrDocumentList) {
        
        result = new PaginationResultItem();
        
        // entity-id is read as a string and parsed, so a missing or non-numeric value throws, and
        // that exception is not caught here.
        result.setId(Long.valueOf((String)doc.get("entity-id")));
        result.setName((String)doc.get("name"));
        results.add(result);
      }
      // getNumFound is the total number of matches across all pages, not the size of this page.
      paginationResult = new PaginationResult(results, solrDocumentList.getNumFound());
    } catch (SolrServerException e) {
      log.error("Errors occured while querying document list from solr", e);
      e.printStackTrace();
    }
    
    log.debug("getResultsPaginated returning: " + results);
    
    return paginationResult;
  }
  
  /**
   * synchronized so concurrent first calls build only one client; if building fails server stays
   * null and the next call tries again.
   */
  private static synchronized CommonsHttpSolrServer getServer() {

    String solrServerUrl = "";

    if(server == null) {
      try {
        solrServerUrl = getSolrServerUrl();
        server = new CommonsHttpSolrServer(solrServerUrl);
        // Both timeouts are in milliseconds: one second to read a response, 100 ms to connect.
        server.setSoTimeout(1000); // socket read timeout
        server.setConnectionTimeout(100);
        server.setDefaultMaxConnectionsPerHost(100);
        server.setMaxTotalConnections(100);
        server.setFollowRedirects(false); // defaults to false
        // allowCompression defaults to false.
        // Server side must support gzip or deflate for this to have any effect.
        server.setAllowCompression(true);
        server.setMaxRetries(1); // defaults to 0.  > 1 not recommended.
        server.setParser(new XMLResponseParser()); // binary parser is used by default
      } catch (Exception e) {
          log.fatal("The url to the solr server is invalid: " + solrServerUrl + "\n" +
                  "Verify the config-service is available and the '" + GLOBAL_SEARCH_SOLR_URL_PROPERTY + "' value is set correctly.", e);
      }
    }
    return server;
  }
  
  /**
   * Sends a sync call tagged with a fresh random UUID to the indexer at url and blocks until it
   * answers; any failure is logged and the method returns without waiting.
   */
  public static void waitForIndexing(String url) {
    ZMQ.Context context = null;
    try {
      context = ZMQ.context(1);
      ZeroMqRequestor requestor = new ZeroMqRequestor(context, url);
      String response = (String)requestor.call("sync", new Object[]{UUID.randomUUID().toString()});
      log.debug("Received sync response from solr server: " + response);    
    } catch(Exception e) {
      log.error("Error occured while sending sync request to solr indexer. Returning without waiting for indexing.");
      e.printStackTrace();
    } finally {
      if (context != null) {
        // The context is terminated even after a failed call, so each invocation releases its
        // ZeroMQ resources.
        context.term();
      }
    }
  }
  
  private static String getSolrServerUrl() throws Exception {
      // The config service location comes from the CONFIG_SERVICE_URL system property, with a
      // local default when it is unset.
      ConfigClient config = new ConfigClientImpl(System.getProperty("CONFIG_SERVICE_URL", "http://localhost:4567"));
      
      return config.getString(GLOBAL_SEARCH_SOLR_URL_PROPERTY);
  }
}
