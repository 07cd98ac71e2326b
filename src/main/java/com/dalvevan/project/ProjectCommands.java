/*
 * Handles commands for projects, tasks and change impacts, which are the links between a task and
 * the design elements it touches. Each method looks up an entity by id through a facade, or by Key
 * through the plugin registry, then reads it or sets its fields; deletions go through vinny.whack.
 * Tasks carry a seq number: a new task gets one past the largest, and the move methods renumber
 * the whole ordered list from 1. Change impacts come as VfdItemCI, CloudElementCI or PortCI, and
 * the lookup methods branch on these types, or on key type strings, to gather tasks, DTOs or the
 * life-cycle objects a task affects.
 */
package com.dalvevan.project;

import com.dalvevan.api.project.dto.DetachedChangeImpact;
import com.dalvevan.api.project.dto.DetachedProject;
import com.dalvevan.api.project.dto.DetachedTask;
import com.dalvevan.api.project.dto.TaskStatus;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.project.entity.ChangeImpact;
import com.dalvevan.project.entity.ChangeImpactFacadeLocal;
import com.dalvevan.project.entity.CloudElementCI;
import com.dalvevan.project.entity.CloudElementCIFacadeLocal;
import com.dalvevan.project.entity.PortCI;
import com.dalvevan.project.entity.Project;
import com.dalvevan.project.entity.ProjectFacadeLocal;
import com.dalvevan.project.entity.Task;
import com.dalvevan.project.entity.TaskFacadeLocal;
import com.dalvevan.project.entity.VfdItemCI;
import com.dalvevan.project.entity.VfdItemCIFacadeLocal;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.DevicePort;
import com.dalvevan.vfd.entity.facility.VfdContainer;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vnd.ElementDesignerLocal;
import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.entity.cloud.Cloud;
import com.dalvevan.vnd.entity.cloud.CloudElement;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleObject;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * As a stateless bean it keeps no per-client state in fields beyond the injected beans, so every
 * call starts from fresh lookups.
 */
@Stateless
public class ProjectCommands implements ProjectCommandsLocal
{
    private static final Logger log = Logger.getLogger( ProjectCommands.class );

    /**
     * The container injects these collaborators: the facades find and create entities,
     * pluginRegistry turns a Key into its entity, and elementDesignerBean maps graphic elements
     * and clouds to keys and layouts.
     */
    @EJB
    private ProjectFacadeLocal projectFacade;

    @EJB
    private TaskFacadeLocal taskFacade;

    @EJB
    private PluginRegistryLocal pluginRegistry;

    @EJB
    private VinnyLocal vinny;

    @EJB
    private ElementDesignerLocal elementDesignerBean;

    @EJB
    private CloudElementCIFacadeLocal cloudElementCIFacade;

    @EJB
    private VfdItemCIFacadeLocal vfdItemCIFacade;

    @EJB
    private ChangeImpactFacadeLocal changeImpactFacade;

    public NamedKey createProject( String projectName, String projectId, String description, String owner )
    {
        // create() yields a new project that with(...) fills in and returns, so the key and name
        // come from that same instance.
        final Project project = projectFacade.create().with( projectName, projectId, description, owner );
        return new NamedKey( project.getKey(), project.getName() );
    }

    public NamedKey updateProject( long entityId, String projectName, String projectId, String description, String owner )
    {
        // The id must refer to an existing project, since the result of find is used without a
        // null check.
        final Project project = projectFacade.find( entityId ).with( projectName, projectId, description, owner );
        return new NamedKey( project.getKey(), project.getName() );
    }

    public List<NamedKey> getProjectKeys()
    {
        final List<NamedKey> list = new ArrayList<NamedKey>();
        final List<Project> findAll = projectFacade.findAll();
        for ( Project project : findAll )
        {
            list.add( new NamedKey( project.getKey(), project.getName() ) );
        }
        return list;
    }

    public List<NamedKey> getTaskKeys( Key projectKey )
    {
        // The key must resolve to a Project, or the cast throws ClassCastException.
        final Project project = ( Project ) pluginRegistry.findEntity( projectKey );
        final List<NamedKey> list = new ArrayList<NamedKey>();
        for ( Task task : project.getTasks() )
        {
            list.add( new NamedKey( task.getKey(), task.getName() ) );
        }
        return list;
    }

    public List<Project> getProjects()
    {
        return projectFacade.findAll();
    }

    public void deleteProject( DetachedProject detachedProject )
    {
        // A project that no longer exists is ignored instead of raising an error, so a repeated
        // delete does nothing.
        final Project project = projectFacade.find( detachedProject.getId() );
        if ( project != null )
            vinny.whack( project );
    }

    public List<String> getPeopleNames()
    {
        // Collect people names from project owners and task startedBy/finishedBy/assignedTo, sorted and without duplicates.
        final Set<String> names = new HashSet<String>();
        names.addAll( projectFacade.findOwnedByNames() );
        names.addAll( taskFacade.findStartedByNames() );
        names.addAll( taskFacade.findFinishedByNames() );
        names.addAll( taskFacade.findAssignedToNames() );
        // The set is copied into a list because Collections.sort needs a List; the sort uses
        // String natural order, which is case-sensitive.
        final List<String> list = new ArrayList<String>( names );
        Collections.sort( list );
        return list;
    }

    public List<Task> getTasks( DetachedProject detachedProject )
    {
        final Project project = projectFacade.find( detachedProject.getId() );
        if ( project != null )
        {
            // A copy is returned, so callers can change the list without touching the project's
            // own collection; an unknown project gives an empty list.
            return new ArrayList<Task>( project.getTasks() );
        } else
        {
            return new ArrayList<Task>();
        }
    }

    public void deleteTask( DetachedTask detachedTask )
    {
        final Task task = taskFacade.find( detachedTask.getId() );
        if ( task != null )
            vinny.whack( task );
    }

    public NamedKey createTask( Long projectEntityId, String taskName, String taskId, String description, TaskStatus status,
            double durationHours, Date startedAt, String startedBy, Date finishedAt, String finishedBy, String assignedTo )
    {
        final Project project = projectFacade.find( projectEntityId );
        // The task starts as PENDING with the next sequence number, and the setters below then
        // store the given status, so the passed status is the one kept.
        final Task task = taskFacade.create().with( project, taskName, taskId, TaskStatus.PENDING,
                nextTaskSequence( projectEntityId ) );
        task.setDescription( description );
        task.setStatus( status );
        task.setDuration( durationHours );
        task.setStartedAt( startedAt );
        task.setFinishedAt( finishedAt );
        task.setStartedBy( startedBy );
        task.setFinishedBy( finishedBy );
        task.setAssignedTo( assignedTo );
        return new NamedKey( task.getKey(), task.getName() );
    }

    public NamedKey updateTask( Long taskEntityId, String taskName, String taskId, String description, TaskStatus status,
            double durationHours, Date startedAt, String startedBy, Date finishedAt, String finishedBy, String assignedTo )
    {
        // Every field is replaced, so callers must pass the current values for fields they do not
        // mean to change; the id must exist, as the result is not null-checked.
        final Task task = taskFacade.find( taskEntityId );
        task.setName( taskName );
        task.setTaskId( taskId );
        task.setDescription( description );
        task.setStatus( status );
        task.setDuration( durationHours );
        task.setStartedAt( startedAt );
        task.setFinishedAt( finishedAt );
        task.setStartedBy( startedBy );
        task.setFinishedBy( finishedBy );
        task.setAssignedTo( assignedTo );
        return new NamedKey( task.getKey(), task.getName() );
    }

    public int nextTaskSequence( long projectId )
    {
        final Project project = projectFacade.find( projectId );
        // The result is one more than the largest seq among the project's tasks, skipping tasks
        // with no seq: seqs 1, 3 and null give 4, and a project with no tasks gives 1.
        int seq = 0;
        for ( Task task : project.getTasks() )
        {
            final Integer s = task.getSeq();
            if ( s != null )
            {
                seq = Math.max( seq, s.intValue() );
            }
        }
        return seq + 1;
    }

    public void moveTaskUp( long projectId, long taskId )
    {
        final Task task = taskFacade.find( taskId );
        // The tasks come in display order; the list is changed in place, and afterwards every task
        // gets a new seq counted from 1.
        final List<Task> tasks = projectFacade.getTasksInOrder( projectId );
        final int pos = tasks.indexOf( task );
        // Position 0 is already first and -1 means the task is not in this project, so neither
        // case moves anything, though the renumbering below still runs. For example, [A, B, C]
        // with C at 2 becomes [A, C, B] with seqs 1, 2, 3.
        if ( pos > 0 )
        {
            tasks.remove( pos );
            tasks.add( pos - 1, task );
        }
        // Renumbering removes gaps or repeats in the old seq values, so from then on the order
        // depends only on list position.
        int seq = 1;
        for ( Task t : tasks )
        {
            t.setSeq( seq++ );
        }
    }

    public void moveTaskDown( long projectId, long taskId )
    {
        final Task task = taskFacade.find( taskId );
        final List<Task> tasks = projectFacade.getTasksInOrder( projectId );
        final int pos = tasks.indexOf( task );
        // The last task, and a task that is not found (-1), stay where they are; moving A from 0
        // in [A, B, C] gives [B, A, C].
        if ( pos >= 0 && pos < tasks.size() - 1 )
        {
            tasks.remove( pos );
            tasks.add( pos + 1, task );
        }
        int seq = 1;
        for ( Task t : tasks )
        {
            t.setSeq( seq++ );
        }
    }

    public List<NamedKey> getTasksForEntity( Key key )
    {
        // A set is used so that a task linked through both an item change impact and a port change
        // impact is listed only once; unknown key types give an empty list.
        Set<Task> tasks = null;
        if ( "cloud_element".equals( key.getType() ) )
        {
            tasks = new HashSet<Task>( taskFacade.findByCloudElementIdFromCloudElementCI( key.getId(), -1 ) );
        } else if ( "vfd_item".equals( key.getType() ) )
        {
            // add tasks from both ports and items
            tasks = new HashSet<Task>( taskFacade.findByVfdItemIdFromVfdItemCI( key.getId(), -1 ) );
            tasks.addAll( taskFacade.findByVfdItemIdFromPortCI( key.getId(), -1 ) );
        } else if ( "vfd_portDescription".equals( key.getType() ) )
        {
            // add tasks from both ports and items (port descriptions should
            // normally not be associated)
            tasks = new HashSet<Task>( taskFacade.findByVfdItemIdFromVfdItemCI( key.getId(), -1 ) );
            // The port description id goes to the same item-based queries as in the vfd_item
            // branch.
            tasks.addAll( taskFacade.findByVfdItemIdFromPortCI( key.getId(), -1 ) );
        } else
        {
            tasks = new HashSet<Task>();
        }
        return generateNamedKeys( tasks );
    }

    public List<NamedKey> getTasksForView( Key viewKey )
    {
        Set<Task> tasks = null;
        final Keyed ent = pluginRegistry.findEntity( viewKey );
        if ( ent instanceof Cloud )
        {
            // Only the first layout returned for the cloud is used, and an empty result makes
            // next() throw NoSuchElementException; tasks are then found by that layout's id, not
            // by the cloud's.
            final Key vk = ( Key ) elementDesignerBean.getLayoutsForCloud( viewKey ).iterator().next();
            tasks = new HashSet<Task>( taskFacade.findByLayoutIdFromCloudElementCI( vk.getId(), -1 ) );

        } else if ( ent instanceof VfdContainer )
        {
            // For a container, the view key's own id is used to find tasks through both item and
            // port change impacts.
            tasks = new HashSet<Task>( taskFacade.findByVfdContainerIdFromVfdItemCI( viewKey.getId(), -1 ) );
            tasks.addAll( taskFacade.findByVfdContainerIdFromPortCI( viewKey.getId(), -1 ) );

        } else
        {
            tasks = new HashSet<Task>();
        }
        return generateNamedKeys( tasks );
    }

    public List<NamedKey> generateNamedKeys( Collection<Task> tasks )
    {

        List<NamedKey> keys = new ArrayList<NamedKey>();
        // A null or empty collection gives an empty list, never null; the order follows the
        // collection's iteration order, which is unspecified for the HashSets the callers pass.
        if ( tasks != null && !tasks.isEmpty() )
            for ( Task t : tasks )
            {
                keys.add( new NamedKey( t.getKey(), t.getName() ) );
            }
        return keys;
    }

    public Set<LifeCycleObject> getLifeCycleObjectsForTask( DetachedTask detachedTask )
    {
        final Set<LifeCycleObject> objects = new HashSet<LifeCycleObject>();
        // The task must exist. Items and cloud elements are added only when they are
        // LifeCycleObjects, each port becomes a new DevicePort built from its device and port
        // description, and other change impact types are skipped.
        final Task task = taskFacade.find( detachedTask.getId() );
        for ( ChangeImpact ci : task.getChangeImpacts() )
        {
            if ( ci instanceof VfdItemCI )
            {
                final VfdItem item = ( ( VfdItemCI ) ci ).getVfdItem();
                if ( item instanceof LifeCycleObject )
                    objects.add( ( LifeCycleObject ) item );
            } else if ( ci instanceof CloudElementCI )
            {
                final CloudElement element = ( ( CloudElementCI ) ci ).getCloudElement();
                if ( element instanceof LifeCycleObject )
                    objects.add( ( LifeCycleObject ) element );
            } else if ( ci instanceof PortCI )
            {
                final Device device = ( ( PortCI ) ci ).getDevice();
                final PortDescription pd = ( ( PortCI ) ci ).getPortDescription();
                objects.add( new DevicePort( device, pd ) );
            }
        }
        return objects;
    }

    public Set<LifeCycleObject> getLifeCycleObjectsForProject( DetachedProject detachedProject )
    {
        final Set<LifeCycleObject> objects = new HashSet<LifeCycleObject>();
        final Project project = projectFacade.find( detachedProject.getId() );
        for ( Task task : project.getTasks() )
        {
            // Each Task is passed as the DetachedTask argument and is looked up again by its id;
            // the set merges objects shared between tasks, by whatever equality those objects
            // define.
            objects.addAll( getLifeCycleObjectsForTask( task ) );
        }
        return objects;
    }

    public int countTasksInState( DetachedProject project, TaskStatus status )
    {
        int count = 0;
        for ( Task task : getTasks( project ) )
        {
            TaskStatus ts = task.getStatus();
            // A task with no status counts as PENDING, so asking for PENDING also counts tasks
            // that were never given a status.
            if ( ts == null )
                ts = TaskStatus.PENDING;
            if ( ts.equals( status ) )
                count++;
        }
        return count;
    }

    public void changeTaskStatus( DetachedTask task, TaskStatus status )
    {
        // The parameter is replaced by the entity found by id, so the status is set on that
        // instance and not on the object passed in.
        task = taskFacade.find( task.getId() );
        task.setStatus( status );
    }

    public void addToTask( Key key, Key target, String purpose ) throws Exception
    {
        log.debug( "addToTask(" + key.toString() + ", " + target.toString() + ", " + purpose );
        // The callout- prefix is 8 characters long, so it is stripped and a callout is looked up
        // as its underlying type; setType changes the caller's Key object itself.
        if ( key.getType().startsWith( "callout-" ) )
        {
            key.setType( key.getType().substring( 8 ) );
        }
        Object o = null;
        // The graphic element key is first mapped to its cloud key and then resolved; target must
        // resolve to a Task, or the cast fails.
        final Keyed ent = pluginRegistry.findEntity( elementDesignerBean.getCloudKeyForGraphicElement( key ) );
        final Task task = ( Task ) pluginRegistry.findEntity( target );

        if ( ent instanceof CloudElement )
        {
            // prevent duplicates
            boolean found = false;
            // Creation is skipped when the task already has a cloud element change impact for the
            // same element and purpose.
            for ( ChangeImpact ci : task.getChangeImpacts() )
            {
                if ( ci instanceof CloudElementCI )
                {
                    if ( ci.getTask().equals( task ) && ( ( CloudElementCI ) ci ).getCloudElement().equals( ent ) )
                    {
                        // Purposes match when both are null or both are equal strings; the == test
                        // covers the both-null case, so null and "x" count as different.
                        if ( ci.getPurpose() == purpose || ci.getPurpose() != null && purpose != null
                                && ci.getPurpose().equals( purpose ) )
                        {
                            found = true;
                            break;
                        }
                    }
                }
            }
            if ( !found )
            {
                o = cloudElementCIFacade.create().with( task, ( CloudElement ) ent, purpose );
            }
        } else if ( ent instanceof VfdItem )
        {
            // prevent duplicates
            boolean found = false;
            for ( ChangeImpact ci : task.getChangeImpacts() )
            {
                if ( ci instanceof VfdItemCI )
                {
                    if ( ci.getTask().equals( task ) && ( ( VfdItemCI ) ci ).getVfdItem().equals( ent ) )
                    {
                        if ( ci.getPurpose() == purpose || ci.getPurpose() != null && purpose != null
                                && ci.getPurpose().equals( purpose ) )
                        {
                            found = true;
                            break;
                        }
                    }
                }
            }
            if ( !found )
            {
                o = vfdItemCIFacade.create().with( task, ( VfdItem ) ent, purpose );
            }
        }
        // o stays null when a duplicate was found and also when the entity is neither a
        // CloudElement nor a VfdItem, and in both cases this exception is thrown.
        if ( o == null )
            throw new Exception( "A change impact for this entity and purpose already exists." );
    }

    public long getChangeImpactCount( Key key )
    {
        final Task task = ( Task ) pluginRegistry.findEntity( key );
        // The count is the size of the task's change impact set, so duplicate entries cannot be
        // counted twice.
        return task.getChangeImpacts().size();
    }

    public void deleteChangeImpact( DetachedChangeImpact detachedCi )
    {
        final ChangeImpact ci = changeImpactFacade.find( detachedCi.getId() );
        // A change impact that is already gone is ignored, just as in deleteProject and
        // deleteTask.
        if ( ci != null )
            vinny.whack( ci );
    }

    public void updateChangeImpact( DetachedChangeImpact detachedCi, String purpose )
    {
        final ChangeImpact ci = changeImpactFacade.find( detachedCi.getId() );
        // The id must exist, since the found change impact is used without a null check.
        ci.setPurpose( purpose );
    }

    public List<ChangeImpactDto> getChangeImpactDtos( DetachedTask detachedTask )
    {
        final Task task = taskFacade.find( detachedTask.getId() );
        final Set<ChangeImpact> changeImpacts = task.getChangeImpacts();
        // The list is sized for all change impacts, though only the three known types add an
        // entry; PortCI entries carry a device and a port description instead of a single target.
        final List<ChangeImpactDto> dtos = new ArrayList<ChangeImpactDto>( changeImpacts.size() );
        for ( ChangeImpact ci : changeImpacts )
        {
            if ( ci instanceof VfdItemCI )
            {
                dtos.add( new ChangeImpactDto( ci, ( ( VfdItemCI ) ci ).getVfdItem() ) );
            } else if ( ci instanceof CloudElementCI )
            {
                dtos.add( new ChangeImpactDto( ci, ( ( CloudElementCI ) ci ).getCloudElement() ) );
            } else if ( ci instanceof PortCI )
            {
                dtos.add( new ChangeImpactDto( ci, ( ( PortCI ) ci ).getDevice(), ( ( PortCI ) ci ).getPortDescription() ) );
            }
        }
        return dtos;
    }
}
