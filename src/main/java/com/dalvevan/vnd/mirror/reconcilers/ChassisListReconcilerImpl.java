/*
 * Reconciles the chassis held in a stack against mirror chassis records. Chassis are paired by NCM
 * key through matchDevices, and each pair is passed to a ChassisReconcilerImpl, which merges name
 * and cards or throws CorrelationConflictException and ends the whole merge. Unpaired stack
 * chassis are removed with one vfdCommands call, and unpaired mirror records are added with one
 * batch call to mirrorRecon. The report lines from every step are joined into the returned string.
 */
package com.dalvevan.vnd.mirror.reconcilers;

import com.dalvevan.api.util.Pair;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.exception.StackException;
import com.dalvevan.api.vnd.mirror.MirrorDeviceChassisData;
import com.dalvevan.vfd.VfdCommandsLocal;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.Stack;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.mirror.CorrelationConflictException;
import com.dalvevan.vnd.mirror.CreateResult;
import com.dalvevan.vnd.mirror.MirrorReconLocal;
import com.dalvevan.vnd.mirror.Reconciler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChassisListReconcilerImpl extends AbstractReconcilerImpl {

	private Stack parentStack;
	private List<MirrorDeviceChassisData> mirrorChassisList;
	private MirrorReconLocal mirrorRecon;
	private VinnyLocal vinny;
	private VfdCommandsLocal vfdCommands;

	public ChassisListReconcilerImpl(Stack parentStack, List<MirrorDeviceChassisData> mirrorChassisList, MirrorReconLocal mirrorRecon, VinnyLocal vinny, VfdCommandsLocal vfdCommands) {
		this.parentStack = parentStack;
		this.mirrorChassisList = mirrorChassisList;
		this.mirrorRecon = mirrorRecon;
		this.vinny = vinny;
		this.vfdCommands = vfdCommands;
	} 

	@Override
	public String merge() throws CorrelationConflictException {
		return mergeMirrorChassisListsData(parentStack, mirrorChassisList);
	}
	
	/**
	 * The order is pair merges, then removals, then additions; an exception in an earlier step
	 * means the later steps never run.
	 */
	private String mergeMirrorChassisListsData(Stack parentStack, List<MirrorDeviceChassisData> mirrorChassisList) throws CorrelationConflictException {
		StringBuilder sb = new StringBuilder();
		
		Set<MirrorDeviceChassisData> nonMatchedMirrorData = new HashSet<MirrorDeviceChassisData>();
		if (mirrorChassisList != null) {
			nonMatchedMirrorData.addAll(mirrorChassisList);
		}

		Set<Chassis> nonMatchedNrmData = new HashSet<Chassis>();
		nonMatchedNrmData.addAll(getChildrenChassis(parentStack)); 

		// Name matching is off, so a chassis without an NCM key for stackables never pairs and is
		// removed.
		List<Pair<MirrorDeviceChassisData, Chassis>> matchingPairs = matchDevices(nonMatchedMirrorData, nonMatchedNrmData, false); 

		Set<Chassis> matchedNrmChassisSet = new HashSet<Chassis>();

		for (Pair<MirrorDeviceChassisData, Chassis> pair : matchingPairs) { 
			MirrorDeviceChassisData matchedMirrorData = pair.getA();
			Chassis matchedNrmData = pair.getB();
			// Removing each paired item from the pools leaves only unpaired chassis and records
			// for the delete and add steps.
			nonMatchedMirrorData.remove(matchedMirrorData);
			nonMatchedNrmData.remove(matchedNrmData);
			matchedNrmChassisSet.add(matchedNrmData);
			
			Reconciler chassisReconciler = new ChassisReconcilerImpl(matchedNrmData, matchedMirrorData, mirrorRecon, vinny);
			sb.append(chassisReconciler.merge());
		}

		List<Chassis> nrmChassisListToRemove = new ArrayList<Chassis>();
		nrmChassisListToRemove.addAll(nonMatchedNrmData);
		sb.append(deleteChassisList(nrmChassisListToRemove, ((Stack)parentStack)));

		List<MirrorDeviceChassisData> mirrorChassisListToAddToStack = new ArrayList<MirrorDeviceChassisData>();
		mirrorChassisListToAddToStack.addAll(nonMatchedMirrorData);
		sb.append(addMirrorChassisList(parentStack.getKey(), mirrorChassisListToAddToStack));
		return sb.toString();
	}
	
	/**
	 * Counts a Chassis held in any placement type of the stack's content.
	 */
	public static Set<Chassis> getChildrenChassis(Stack s){
		Set<Chassis> children = new HashSet<Chassis>();
		for(VfdItemPlacement p : s.getContent()){
			if(p.getItem() instanceof Chassis){
				children.add((Chassis)p.getItem());
			}
		}
		return children;
	}
	
	/**
	 * Keys are collected so that removal is one call. A StackException becomes a
	 * CorrelationConflictException, and DELETED lines are written only after removal succeeds. An
	 * empty list still results in a call with an empty key list.
	 */
	private String deleteChassisList(List<Chassis> chassisListToDelete, Stack parentStack) throws CorrelationConflictException {
		
		StringBuilder sb = new StringBuilder();
		
		List<Key> chassisKeysToRemove = new ArrayList<>(chassisListToDelete.size());
		for(Chassis chassisToDelete : chassisListToDelete){
			chassisKeysToRemove.add(chassisToDelete.getKey());
		}
		try {
			vfdCommands.removeFromStack(chassisKeysToRemove);
		} catch (StackException e) {
			throw new CorrelationConflictException("Remove of chassis from stack failed - " + e.getMessage());
		}

		for (Chassis chassisToDelete : chassisListToDelete) {
			sb.append("DELETED: '" + chassisToDelete + "' FROM: '" + parentStack + "'\n");
		}
		return sb.toString(); 
	}
	
	/**
	 * Report lines come from each CreateResult's subject rather than from the input records, one
	 * line per returned result.
	 */
	private String addMirrorChassisList(Key parentKey, List<MirrorDeviceChassisData> mirrorChassisListToAddToStack) throws CorrelationConflictException {
		StringBuilder sb = new StringBuilder();
		List<CreateResult> chassisCreateResult = mirrorRecon.addChassisToStackFromMirrorData(parentKey, mirrorChassisListToAddToStack);
		
		for(CreateResult chassisResult : chassisCreateResult){
			if(chassisResult.isSuccess()){
				sb.append("ADDED: '" + chassisResult.getSubject() + "' TO: '" + parentKey + "'\n");
			}else{
				sb.append("COULD NOT ADD: '" + chassisResult.getSubject() + "' TO: '" + parentKey + "' REASON:'" + chassisResult.getMessage() + "'\n");
			}
		}
		return sb.toString();
	}

	/**
	 * Chassis are indexed by NCM key, and null or empty keys are skipped. If two chassis share a
	 * key, the one stored later in the map replaces the earlier one. A mirror record with a null
	 * key finds nothing, because no null key is ever stored. Each chassis is paired at most once.
	 */
	public static List<Pair<MirrorDeviceChassisData, Chassis>> matchDevices(Set<MirrorDeviceChassisData> mirrorList,
			Set<Chassis> nrmList, boolean useName) {

		List<Pair<MirrorDeviceChassisData, Chassis>> matchingPairs = new ArrayList<Pair<MirrorDeviceChassisData, Chassis>>();
		Map<String, Chassis> deviceByNcmKey = new HashMap<String, Chassis>();
		Set<Chassis> matchedNrmChassis = new HashSet<Chassis>();
		Set<MirrorDeviceChassisData> matchedMirrorChassis = new HashSet<MirrorDeviceChassisData>();
		
		for (Chassis nrmData : nrmList) {
			String ncmKey = nrmData.getNcmElementKeyForStackable();
			if (ncmKey != null && !ncmKey.isEmpty()) {
				deviceByNcmKey.put(ncmKey, nrmData);
			}
		}

		for (MirrorDeviceChassisData mirrorData : mirrorList) {
			Chassis matchingDevice = deviceByNcmKey.get(mirrorData.getNcmElementKey());
			if (matchingDevice != null) {
				if (!matchedNrmChassis.contains(matchingDevice)) {
					matchingPairs.add(new Pair<MirrorDeviceChassisData, Chassis>(mirrorData, matchingDevice));
					matchedNrmChassis.add(matchingDevice);
					matchedMirrorChassis.add(mirrorData);
				}
			}
		}

		// Names go into the map without a null check, and HashMap accepts a null key, so a mirror
		// record with a null name can pair with a chassis whose name is null.
		if (useName) {
			Map<String, Chassis> deviceByName = new HashMap<String, Chassis>();

			for (Chassis nrmData : nrmList) {
				deviceByName.put(nrmData.getName(), nrmData);
			}

			for (MirrorDeviceChassisData mirrorData : mirrorList) {
				if (!matchedMirrorChassis.contains(mirrorData)) {
					Chassis matchingDevice = deviceByName.get(mirrorData.getName());
					if (matchingDevice != null) {
						if (!matchedNrmChassis.contains(matchingDevice)) {
							matchingPairs.add(new Pair<MirrorDeviceChassisData, Chassis>(mirrorData, matchingDevice));
							matchedNrmChassis.add(matchingDevice);
							matchedMirrorChassis.add(mirrorData);
						}
					}
				}
			}
		}
		return matchingPairs;
	}
	
	/**
	 * Returns false when the device has no model; otherwise it compares the model name with the
	 * mirror model string.
	 */
	public static boolean chassisModelMatches(Device nrmData, MirrorDeviceChassisData mirrorData) {
		if(nrmData.getModel() != null && nrmData.getModel().getName().equals(mirrorData.getModel())){
			return true;
		}
		return false;
	}
}
