/*
 * Reconciles a stored stack against mirror stack data. It updates the name and then passes the
 * chassis list to a ChassisListReconcilerImpl, adding that reconciler's log after the name change.
 */
package com.dalvevan.vnd.mirror.reconcilers;

import com.dalvevan.api.vnd.mirror.MirrorDeviceChassisData;
import com.dalvevan.api.vnd.mirror.MirrorDeviceStackData;
import com.dalvevan.vfd.VfdCommandsLocal;
import com.dalvevan.vfd.entity.equipment.Stack;
import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.mirror.CorrelationConflictException;
import com.dalvevan.vnd.mirror.MirrorReconLocal;
import com.dalvevan.vnd.mirror.Reconciler;

import java.util.ArrayList;
import java.util.List;

public class StackReconcilerImpl extends AbstractReconcilerImpl {
    private Stack stack;
    private MirrorDeviceStackData mirrorData;
    private MirrorReconLocal mirrorRecon;
    private VinnyLocal vinny;
    private VfdCommandsLocal vfdCommands;

    public StackReconcilerImpl(Stack stack, MirrorDeviceStackData mirrorData, MirrorReconLocal mirrorRecon,
                               VinnyLocal vinny, VfdCommandsLocal vfdCommands) {
        this.stack = stack;
        this.mirrorData = mirrorData;
        this.mirrorRecon = mirrorRecon;
        this.vinny = vinny;
        this.vfdCommands = vfdCommands;
    }

    @Override
    public String merge() throws CorrelationConflictException {
        return mergeMirrorDeviceStackData(stack, mirrorData);
    }

    private String mergeMirrorDeviceStackData(Stack stack, MirrorDeviceStackData mirrorData) throws CorrelationConflictException {
        StringBuilder sb = new StringBuilder();
        sb.append(setNameIfMismatch(mirrorData.getName(), stack));
        // Copies into a new list so the chassis reconciler always gets a non-null list; a null
        // mirror chassis list becomes empty rather than failing.
        List<MirrorDeviceChassisData> chassisList = new ArrayList<>();
        if (mirrorData.getChassis() != null) {
            chassisList.addAll(mirrorData.getChassis());
        }
        // The same mirrorRecon, vinny and vfdCommands are passed down, so chassis changes use the
        // same services as this stack.
        Reconciler reconciler = new ChassisListReconcilerImpl(stack, chassisList, mirrorRecon, vinny, vfdCommands);
        sb.append(reconciler.merge());
        return sb.toString();
    }
}
