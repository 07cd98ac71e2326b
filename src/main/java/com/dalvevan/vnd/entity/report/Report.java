/*
 * Stores a report as a display name, the stored resource that holds its design, the file name
 * inside that resource and the criteria text. Each field is set through its own setter, and getKey
 * identifies a record by its generated id.
 */
package com.dalvevan.vnd.entity.report;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;

/**
 * A user-supplied report: a stored resource (a zip holding the report design), the name of the
 * report file inside it, and the criteria text it was made for.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "Report.getAll", query = "SELECT o FROM Report o")
})
public class Report implements Keyed, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    private String name;

    // Names the stored resource as a whole, while reportFileName picks the file within that
    // resource.
    private String resourceName;

    private String reportFileName;

    // The criteria column is sized for up to 4000 characters, longer than the default string
    // column length.
    @Column(length = 4000)
    private String criteria;

    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        // Before the record is persisted its id is null, so the key uses 0 in its place.
        return new Key("report", id == null ? 0 : id);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getReportFileName() {
        return reportFileName;
    }

    public void setReportFileName(String reportFileName) {
        this.reportFileName = reportFileName;
    }

    public void setCriteria(String criteria) {
        this.criteria = criteria;
    }
}
