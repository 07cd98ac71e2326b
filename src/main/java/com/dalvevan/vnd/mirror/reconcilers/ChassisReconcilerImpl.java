/*
 * Reconciles one chassis with its matched mirror record. When the model names agree, it takes the
 * mirror name and passes the mirror card list to a CardListReconcilerImpl. When they differ, or
 * the device has no model name, it throws CorrelationConflictException naming both models and the
 * NCM device key.
 */
package com.dalvevan.vnd.mirror.reconcilers;

import com.dalvevan.api.vnd.mirror.MirrorCardData;
import com.dalvevan.api.vnd.mirror.MirrorDeviceChassisData;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.mirror.CorrelationConflictException;
import com.dalvevan.vnd.mirror.MirrorReconLocal;
import com.dalvevan.vnd.mirror.Reconciler;

import java.util.List;

public class ChassisReconcilerImpl extends AbstractReconcilerImpl {

	private Chassis chassis;
	private MirrorDeviceChassisData mirrorData;
	private MirrorReconLocal mirrorRecon;
	private VinnyLocal vinny; 

	public ChassisReconcilerImpl(Chassis nrmChassis, MirrorDeviceChassisData mirrorChassis, MirrorReconLocal mirrorRecon, VinnyLocal vinny) {
		this.chassis = nrmChassis;
		this.mirrorData = mirrorChassis;
		this.mirrorRecon = mirrorRecon;
		this.vinny = vinny;
	}

	@Override
	public String merge() throws CorrelationConflictException{
		return mergeMirrorDeviceChassisData(chassis, mirrorData);
	}

	private String mergeMirrorDeviceChassisData(Device dev, MirrorDeviceChassisData mirrorData) throws CorrelationConflictException {
		StringBuilder sb = new StringBuilder();

		if(dev.getModel() != null && dev.getModel().getName() != null && dev.getModel().getName().equals(mirrorData.getModel())){
			sb.append(setNameIfMismatch(mirrorData.getName(), dev));
			List<MirrorCardData> cards = mirrorData.getCards();
			// A null card list skips card reconciliation and leaves existing cards in place,
			// whereas an empty list would remove every card placed in the chassis.
			if(cards != null){
				Reconciler reconciler = new CardListReconcilerImpl(dev, cards, mirrorRecon, vinny);
				sb.append(reconciler.merge());
			}
			return sb.toString();
		}

		else{
			
			// This null check is needed because the mismatch branch is also reached when the
			// device has no model.
			String deviceModel = dev.getModel() == null ? null : dev.getModel().getName();
			String mirrorDataModel = mirrorData.getModel();

			throw new CorrelationConflictException("Mirror data model (" + 
					mirrorDataModel + ") and nrm device model (" + 
					deviceModel + ") does not match for NcmDeviceKey: " + 
					mirrorData.getNcmDeviceKey() + " for device: " + dev);
		}
	}
}
