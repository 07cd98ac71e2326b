package com.dalvevan.vnd.util.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of query hits and the total number of hits over all pages.
 */
public class PaginationResult implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final List<PaginationResultItem> results;
    private final long numFound;

    /**
     * @param results the hits of this page; null gives an empty page.
     * @param numFound the number of hits over all pages.
     */
    public PaginationResult(List<PaginationResultItem> results, long numFound)
    {
        this.results = results == null ? new ArrayList<PaginationResultItem>() : results;
        this.numFound = numFound;
    }

    public List<PaginationResultItem> getResults()
    {
        return results;
    }

    public long getNumFound()
    {
        return numFound;
    }

    @Override
    public String toString()
    {
        return "PaginationResult [" + numFound + " found, " + results + "]";
    }
}
