/*
 * Records that a task changes one cloud element. with() sets the element, attaches the impact to
 * the task through ChangeImpact.init and adds it to the element's own change impacts, so both
 * sides hold it in memory.
 */
package com.dalvevan.project.entity;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.project.dto.DetachedCloudElementCI;
import com.dalvevan.api.vnd.Cascade;
import com.dalvevan.vnd.entity.cloud.CloudElement;

/**
 * A change impact on a cloud element.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "CloudElementCI.getAll", query = "SELECT o FROM CloudElementCI o")
})
public class CloudElementCI extends ChangeImpact implements DetachedCloudElementCI {

    private static final long serialVersionUID = 1L;

    @Cascade
    @ManyToOne
    private CloudElement cloudElement;

    public CloudElementCI with(Task task, CloudElement cloudElement, String purpose) {
        this.cloudElement = cloudElement;
        // init also sets the purpose and adds this impact to the task's set when the task is
        // non-null.
        init(task, purpose);
        // With a null element only the task side is linked.
        if (cloudElement != null) {
            cloudElement.getChangeImpacts().add(this);
        }
        return this;
    }

    public CloudElement getCloudElement() {
        return cloudElement;
    }
}
