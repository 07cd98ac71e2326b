/*
 * Copies the id and name of a DetachedNode into a Serializable holder; the name is stored in a
 * field called nodeName, so its accessors are getNodeName and setNodeName rather than getName.
 */
package com.dalvevan.vnd.circuit.dto;

import com.dalvevan.api.vnd.dto.network.DetachedNode;

import java.io.Serializable;

/**
 * A node reduced to its id and name.
 */
public class NodeDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String nodeName;

    public NodeDto() {
    }

    /**
     * Snapshot taken at construction; a null argument throws NullPointerException at getId.
     */
    public NodeDto(DetachedNode node) {
        this.id = node.getId();
        this.nodeName = node.getName();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    @Override
    public String toString() {
        return "NodeDto[id=" + id + ", nodeName=" + nodeName + "]";
    }
}
