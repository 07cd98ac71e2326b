/*
 * Tests projects, their tasks and the change impacts that tasks record on equipment and ports.
 * lookUp first runs LifeCycleTest.lookUp, because the rack, chassis and port helpers taken from
 * that class read its static fields. It then fetches the project and facility remote views and the
 * ProjectCommands Local view, which serves the lists per entity and per view and the task order.
 * names() turns NamedKey lists into names while keeping their order.
 */
package com.dalvevan.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dalvevan.Container;
import com.dalvevan.Start;
import com.dalvevan.api.vfd.dto.facility.DetachedVfdItem;
import com.dalvevan.api.project.ProjectApiRemote;
import com.dalvevan.api.project.dto.DetachedProject;
import com.dalvevan.api.project.dto.DetachedTask;
import com.dalvevan.api.project.dto.DetachedVfdItemCI;
import com.dalvevan.api.project.dto.TaskStatus;
import com.dalvevan.api.vfd.FacilityApiRemote;
import com.dalvevan.api.vfd.dto.facility.DetachedPlan;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.lifecycle.LifeCycleTest;
import com.dalvevan.project.entity.Task;
import com.dalvevan.vfd.entity.equipment.DevicePort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Projects, their tasks and the change impacts of the tasks, through the Remote view; the lists
 * per entity, view and task order through ProjectCommands (Local), which alone serves them.
 */
public class ProjectTest {

    static ProjectApiRemote projects;
    static FacilityApiRemote facility;
    static ProjectCommandsLocal commands;

    @BeforeClass
    public static void lookUp() throws Exception {
        LifeCycleTest.lookUp();
        projects = Container.lookup("com.dalvevan.api.project.ProjectApiRemote");
        facility = Container.lookup("com.dalvevan.api.vfd.FacilityApiRemote");
        commands = (ProjectCommandsLocal) Start.boot().getContext().lookup("java:global/dalvevan/ProjectCommands!com.dalvevan.project.ProjectCommandsLocal");
    }

    static List<String> names(List<NamedKey> keys) {
        List<String> names = new ArrayList<>();
        for (NamedKey k : keys) {
            names.add(k.getName());
        }
        return names;
    }

    @Test
    public void aProjectsTasksRecordTheirImpactsOnARackAndAPort() throws Exception {
        DetachedPlan plan = facility.createPlan(null);
        DetachedVfdItem[] it = LifeCycleTest.rackWithChassis(plan, 1);
        DevicePort port = LifeCycleTest.port(it[1], 0);
        DetachedProject project = projects.createProject("Refit", "PRJ-1", "new rack", "alice");
        DetachedTask install = projects.createTask(project, "Install", "T-1");
        DetachedTask patch = projects.createTask(project, "Patch", "T-2");
        // New tasks start PENDING and are numbered 1, 2 and so on in order of creation; the cast
        // to the entity class exposes the sequence.
        assertEquals(TaskStatus.PENDING, install.getStatus());
        assertEquals(Arrays.asList(1, 2), Arrays.asList(((Task) install).getSeq(), ((Task) patch).getSeq()));

        assertNotNull(projects.createVfdItemChangeImpact(install, "install", it[0]).getId());
        // A port impact is recorded through the port's device and its description.
        assertNotNull(projects.createPortChangeImpact(install, "patch", port.getDevice(), port.getPortDescription()).getId());
        assertEquals(Collections.singletonList("Install"), names(commands.getTasksForEntity(it[0].getKey())));
        // The chassis that holds the impacted port also lists Install, and so does the plan that
        // holds the rack.
        assertEquals(Collections.singletonList("Install"), names(commands.getTasksForEntity(it[1].getKey())));
        assertEquals(Collections.singletonList("Install"), names(commands.getTasksForView(plan.getKey())));
        // The project's life-cycle objects are the rack and the port, compared by key.
        assertEquals(LifeCycleTest.keys(Arrays.asList(it[0], port)), LifeCycleTest.keys(projects.getLifeCycleObjectsForProject(project)));
    }

    @Test
    public void tasksAreReorderedAndDeletingAnImpactLeavesItsRack() throws Exception {
        DetachedVfdItem rack = LifeCycleTest.rackWithChassis(facility.createPlan(null), 1)[0];
        DetachedProject project = projects.createProject("Move", "PRJ-2", null, "bob");
        DetachedTask first = projects.createTask(project, "First", "T-1");
        DetachedTask second = projects.createTask(project, "Second", "T-2");
        // Moving the second task up swaps the sequence numbers. Each entry is written as sequence
        // then name, so sorting the strings puts 1Second before 2First.
        commands.moveTaskUp(project.getId(), second.getId());
        List<String> order = new ArrayList<>();
        for (Task t : commands.getTasks(project)) {
            order.add(t.getSeq() + t.getName());
        }
        Collections.sort(order);
        assertEquals(Arrays.asList("1Second", "2First"), order);

        DetachedVfdItemCI impact = projects.createVfdItemChangeImpact(first, "remove", rack);
        // Deleting an impact removes only the link: the rack keeps its key and lists no tasks.
        projects.deleteChangeImpact(impact);
        assertEquals(rack.getKey().toString(), facility.getRack(rack.getId()).getKey().toString());
        assertEquals(Collections.emptyList(), commands.getTasksForEntity(rack.getKey()));
        projects.createVfdItemChangeImpact(second, "remove", rack);
        // Deleting the project also drops the impact of its second task, yet the rack remains.
        projects.deleteProject(project);
        assertEquals(Collections.emptyList(), commands.getTasksForEntity(rack.getKey()));
        assertNotNull(facility.getRack(rack.getId()));
    }
}
