/*
 * Snapshot of a link as seen from one of its network interfaces: the link's key, name and tag,
 * plus the interface's key, its node's key and its bandwidth. The constructor copies these values
 * out of the entities. A null interface leaves both interface and node keys null and the bandwidth
 * at 0.
 */
package com.dalvevan.vnd;

import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.Node;

public class IntfLinkSummary {

	private NamedKey linkKey;
	private String tag;
	private NamedKey nifKey;
	private NamedKey nodeKey;
	/**
	 * Copied from the interface at construction; it stays 0 when no interface was given.
	 */
	private long nifBw;
	
	public IntfLinkSummary(Link link, NetworkInterface nif){
		this.linkKey = new NamedKey(link.getKey(), link.getName());
		this.tag = link.getTag();
		if(nif == null){
			this.nifKey = null;
			this.nodeKey = null;
			this.nifBw = 0;
		}else{
			this.nifKey = new NamedKey(nif.getKey(), nif.getName());
			Node n = nif.getNode();
			this.nodeKey = new NamedKey(n.getKey(), n.getName());
			this.nifBw =  nif.getBandwidth();
		}
	}
	
	public NamedKey getNifKey() {
		return nifKey;
	}
	public void setNifKey(NamedKey nifKey) {
		this.nifKey = nifKey;
	}
	public NamedKey getLinkKey() {
		return linkKey;
	}
	public void setLinkKey(NamedKey linkKey) {
		this.linkKey = linkKey;
	}
	public NamedKey getNodeKey() {
		return nodeKey;
	}
	public void setNodeKey(NamedKey nodeKey) {
		this.nodeKey = nodeKey;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}

	public long getNifBandwidth() {
		return nifBw;
	}

	public void setNifBandwidth(long nifBw) {
		this.nifBw = nifBw;
	}
	
	
}
