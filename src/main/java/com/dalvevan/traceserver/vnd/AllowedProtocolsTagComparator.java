/*
 * Treats two tags as matching when the protocols that linkTagFactoryApi extracts from both are in
 * the allowed list, and otherwise orders them as plain strings; callers read a zero result as a
 * tag match.
 */
package com.dalvevan.traceserver.vnd;

import com.dalvevan.api.vnd.cloudelement.LinkTagFactoryApi;

import java.util.List;

public class AllowedProtocolsTagComparator implements TagComparator {
    private List<String> allowedProtocols;
    private LinkTagFactoryApi linkTagFactoryApi;
    public AllowedProtocolsTagComparator(LinkTagFactoryApi linkTagFactoryApi, List<String> allowedProtocols){
        this.linkTagFactoryApi = linkTagFactoryApi;
        this.allowedProtocols = allowedProtocols;
    }

    @Override
    public int compare(String o1, String o2) {
        // A null list turns the protocol rule off, so every pair falls through to compareTo; for
        // example, "a" against "b" gives a negative result.
        if (allowedProtocols != null && allowedProtocols.contains(linkTagFactoryApi.getProtocolFromTag(o1)) && allowedProtocols.contains(linkTagFactoryApi.getProtocolFromTag(o2))){
            return 0;
        }
        return o1.compareTo(o2);
    }

}
