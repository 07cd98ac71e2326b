package com.dalvevan.vnd.util.dto;

import java.io.Serializable;

/**
 * One hit of a paginated Solr query: the entity id and its name.
 */
public class PaginationResultItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return "PaginationResultItem [" + id + " " + name + "]";
    }
}
