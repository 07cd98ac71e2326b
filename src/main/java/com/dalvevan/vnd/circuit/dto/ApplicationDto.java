package com.dalvevan.vnd.circuit.dto;

import java.io.Serializable;

/**
 * An application the circuit UI links to: its display name and the URL that opens it.
 */
public class ApplicationDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String url;

    public ApplicationDto() {
    }

    public ApplicationDto(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "ApplicationDto[name=" + name + ", url=" + url + "]";
    }
}
