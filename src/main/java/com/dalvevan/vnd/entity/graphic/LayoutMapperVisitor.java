package com.dalvevan.vnd.entity.graphic;

import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.Node;

/**
 * Visitor that walks a layout's cloud members (nodes, their interfaces and links) to compare
 * the cloud with what the layout shows.
 */
public interface LayoutMapperVisitor {

    void visit(Layout layout);

    void preVisit(Node node);

    void postVisit(Node node);

    void preVisit(NetworkInterface networkInterface);

    void postVisit(NetworkInterface networkInterface);

    void preVisit(Link link);

    void postVisit(Link link);
}
