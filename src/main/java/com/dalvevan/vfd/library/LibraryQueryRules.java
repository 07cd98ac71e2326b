/*
 * Asks an external rules server over HTTP which library cards fit a slot of a device. The
 * addXToJson helpers write into one shared JSONStringer and must be called in matching
 * object/array open and close order. buildCardContext and buildSpecifiedCardContext wrap these
 * helpers into a request body. getQueryFromRules posts a context to /card_conditions and returns
 * the raw reply, while getFailedRules_cardAllowedForSlot posts to /is_card_allowed and keeps the
 * rules that answered false. Each request builds its own HTTP client.
 */
package com.dalvevan.vfd.library;

import com.dalvevan.api.vfd.library.LibrarySearchFilter;
import com.dalvevan.vfd.entity.equipment.Card;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.model.CardModel;
import com.dalvevan.vfd.entity.model.ChassisModel;
import com.dalvevan.vfd.entity.model.DeviceModel;
import com.dalvevan.vfd.entity.model.SlotDescription;
import com.dalvevan.vfd.entity.model.VfdModel;
import com.dalvevan.vfd.entity.placement.DevicePlacement;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.entity.facility.DeviceFacadeLocal;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * The container injects deviceFacade, and ruleServerUrl is read from the system property when each
 * instance is constructed, so changing the property later affects only instances created
 * afterwards.
 */
@Stateless
public class LibraryQueryRules implements LibraryQueryRulesLocal {
	
	private static final Logger log = Logger.getLogger(LibraryQueryRules.class);

	@EJB
	private DeviceFacadeLocal deviceFacade;
	
	// the rules server's address, from the system property VND-LIB-RULES-URL
	private final String ruleServerUrl = System.getProperty("VND-LIB-RULES-URL", "http://localhost:5560");

	// when set, used instead of looking the device up through the facade
	protected Device fakeDevice;

	/**
	 * Builds a fresh client whose connect and read timeouts are both timeout milliseconds; zero or
	 * negative falls back to 10000, so getHttpClient(0) waits up to 10 s while the callers'
	 * getHttpClient(2000) waits 2 s.
	 */
	private HttpClient getHttpClient(int timeout) {
		if (timeout <= 0)
			timeout = 10000;
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		return new DefaultHttpClient(httpParams);
	}
	
	/**
	 * Returns the whole body as bytes whatever the status code, or null when the reply has no
	 * entity; callers pass the result to new String, so a bodiless reply throws
	 * NullPointerException inside their try blocks.
	 */
	private ResponseHandler<byte[]> getHttpHandler() {

		ResponseHandler<byte[]> handler = new ResponseHandler<byte[]>() {
			@Override
			public byte[] handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					return EntityUtils.toByteArray(entity);
				}
				return null;
			}
		};
		return handler;
	}

	private void addCardSubtypeListToJson( JSONStringer x, String[] types ) throws JSONException {
		x.array();

		for( String cardSubtype : types )
		{
			x.value( cardSubtype );
		}

		x.endArray();
	}

	/**
	 * Emits {"spec_id", "slot_num", "card_subtypes"} for one card; the card's model must be a
	 * CardModel or the cast throws.
	 */
	private void addCardToJson(JSONStringer x, Card card, int slotNumber) throws JSONException {
		CardModel cardModel = (CardModel)card.getModel();
		x.object();
		x.key("spec_id").value(cardModel.getLibraryReference());
		x.key("slot_num").value(slotNumber);
		x.key("card_subtypes");
		addCardSubtypeListToJson(x, cardModel.getTypeNames());
		x.endObject();
	}

	/**
	 * spec_id is omitted when the device has no model. Only placements that are DevicePlacements
	 * holding a Card are listed, each under the number of the slot from getFirstSlot, which must
	 * be non-null.
	 */
	private void addDeviceToJson(JSONStringer x, Device device) throws JSONException {
		x.object();
		VfdModel model = device.getModel();
		if (model != null) {
			x.key("spec_id").value(model.getLibraryReference());
		}
		x.key("cards").array();
		for (VfdItemPlacement pl : device.getContent()) {
			if (pl instanceof DevicePlacement && pl.getItem() instanceof Card) {
				DevicePlacement dpl = (DevicePlacement)pl;
				SlotDescription slot = dpl.getFirstSlot();
				Card card = (Card)dpl.getItem();
				addCardToJson(x, card, slot.getNumber());
			}
		}
		x.endArray();
		x.endObject();
	}

	/**
	 * Slot entries carry number, width and height; card_subtypes is always written as an empty
	 * array here.
	 */
	private void addSlotToJson(JSONStringer x, SlotDescription slot) throws JSONException {
		x.object();
		x.key("slot_num").value(slot.getNumber());
		x.key("width").value(slot.getWidth());
		x.key("height").value(slot.getHeight());
		x.key("card_subtypes");
		addCardSubtypeListToJson(x, new String[0]);
		x.endObject();
	}

	/**
	 * Linear search returning the first slot with the given number; throws when the device has no
	 * model or nothing matches, e.g. slot 4 on the three-slot chassis built in main.
	 */
	private SlotDescription findSlotDescription(Device device, int slotNumber) throws Exception {
		DeviceModel model = (DeviceModel)device.getModel();
		if (model == null)
			throw new Exception("Unable to find slot "+slotNumber+" on device with no model "+device.getName());
		for (SlotDescription sd : model.getSlots())
			if (sd.getNumber() == slotNumber)
				return sd;
		throw new Exception("Unable to find slot "+slotNumber+" on device model "+model.getName());
	}

	/**
	 * With a slot number the array holds exactly that slot or the lookup throws; with null it
	 * holds every slot of the model, or stays [] when the device has no model.
	 */
	private void addSlotsToJson(JSONStringer x, Device device, Integer slotNumber) throws Exception {
		x.array();
		if (slotNumber != null)
			addSlotToJson(x, findSlotDescription(device, slotNumber));
		else {
			DeviceModel model = (DeviceModel)device.getModel();
			if (model != null) {
				for (SlotDescription slot : model.getSlots())
					addSlotToJson(x, slot);
			}
		}
		x.endArray();
	}

	/**
	 * For main's chassis and slot 2 this yields
	 * {"device":{"spec_id":"CHASSIS12341241","cards":[{"spec_id":"CARD123131","slot_num":1,...}]},"slots":[{"slot_num":2,"width":0.2,"height":0.02,"card_subtypes":[]}]}.
	 */
	private String buildCardContext(Device device, Integer slotNumber) throws Exception {
		JSONStringer x = new JSONStringer();
		x.object();
		x.key("device");
		addDeviceToJson(x, device);
		x.key("slots");
		addSlotsToJson(x, device, slotNumber);
		x.endObject();
		return x.toString();
	}

	/**
	 * Same device block as buildCardContext, plus the candidate card under card_spec_id and a
	 * single slot object, not an array, under slot.
	 */
	private String buildSpecifiedCardContext(String cardLibraryReference, Device device, int slotNumber) throws Exception {
		JSONStringer x = new JSONStringer();
		x.object();
		x.key("card_spec_id").value(cardLibraryReference);
		x.key("device");
		addDeviceToJson(x, device);
		x.key("slot");
		addSlotToJson(x, findSlotDescription(device, slotNumber));
		x.endObject();
		return x.toString();
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vfd.library.LibraryQueryRulesLocal#getQueryFromRules(com.dalvevan.api.vfd.library.LibrarySearchFilter)
	 */
	@Override
	public String getQueryFromRules(LibrarySearchFilter filter) {
		HttpClient httpClient = getHttpClient(2000);
		ResponseHandler<byte[]> handler = getHttpHandler();

		// we can only handle spec type Card and with non-null device at the moment
		if (filter.getSpecType() != LibrarySearchFilter.SpecType.Card)
			return null;
		if (filter.getDevice() == null)
			return null;

		// Any failure here, such as a timeout, a failed slot lookup or a reply without body, is
		// logged as a warning and ends in null, the same value given for unsupported filters.
		try {
			URI expandedUrl = new URI(ruleServerUrl+"/card_conditions");
			// note: in one of the calls the device must not be detached. In tests we work without a database, so in stead of calling the facade we actually
			// call the device that was created in the test environment. 
			Device device;
			if (fakeDevice != null)
				device = fakeDevice;
			else
				device = deviceFacade.find(filter.getDevice().getId());
			String body = buildCardContext(device, filter.getSlotNumber());
			HttpPost httpPost = new HttpPost(expandedUrl);
			httpPost.setEntity(new StringEntity(body, "UTF-8"));
			// Reply bytes are decoded with the platform default charset, while the request went
			// out as UTF-8.
			return new String(httpClient.execute(httpPost, handler));
		} catch (Exception e) {
			log.warn("getQueryFromRules", e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	public List<String> getFailedRules_cardAllowedForSlot(String cardLibraryReference, Device device, int slotNumber) {
		// The list only grows while the reply is parsed, so after any exception the caller gets
		// the rules collected so far, often none.
		List<String> rules = new ArrayList<String>();
		HttpClient httpClient = getHttpClient(2000);
		ResponseHandler<byte[]> handler = getHttpHandler();

		try {
			URI expandedUrl = new URI(ruleServerUrl+"/is_card_allowed");
			String body = buildSpecifiedCardContext(cardLibraryReference, device, slotNumber);
			HttpPost httpPost = new HttpPost(expandedUrl);
			httpPost.setEntity(new StringEntity(body, "UTF-8"));
			String answer = new String(httpClient.execute(httpPost, handler));
			// The reply must be a JSON object mapping rule names to booleans:
			// {"width":true,"power":false} gives ["power"]. A non-boolean value makes getBoolean
			// throw, ending the scan at that key.
			JSONObject json = new JSONObject(answer);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String rule = keys.next();
				boolean allowed = json.getBoolean(rule);
				log.debug("getFailedRules_cardAllowedForSlot: "+rule+" says "+allowed);
				if (!allowed)
					rules.add(rule);
			}
		} catch (SocketTimeoutException ste) {
			// assume true
		} catch (Exception e) {
			// otherwise assume true
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return rules;
	}

	@Override
	public boolean isCardAllowedForSlot(String cardLibraryReference, Device device, int slotNumber) {
		// True whenever no rule came back false, which includes every case where the server was
		// unreachable or its reply could not be parsed.
		return getFailedRules_cardAllowedForSlot(cardLibraryReference, device, slotNumber).isEmpty();
	}

	// local test version (also checking json creation)
	public static void main( String args[] ) throws Exception {
		// Builds an in-memory chassis with three 0.2 x 0.02 slots and a card in slot 1, and prints
		// the contexts for slot 2 and for all slots. It then sets fakeDevice so no facade or
		// database is needed; the last two calls need a server listening at ruleServerUrl.
		LibraryQueryRules sut = new LibraryQueryRules();
		long nextId = 1;

		SlotDescription s1 = new SlotDescription();
		s1.setId(nextId++);
		s1.setWidth(0.2);
		s1.setHeight(0.02);
		s1.setNumber(1);

		SlotDescription s2 = new SlotDescription();
		s2.setId(nextId++);
		s2.setWidth(0.2);
		s2.setHeight(0.02);
		s2.setNumber(2);

		SlotDescription s3 = new SlotDescription();		
		s3.setId(nextId++);
		s3.setWidth(0.2);
		s3.setHeight(0.02);
		s3.setNumber(3);

		CardModel cardModel = new CardModel();
		cardModel.setId(nextId++);
		cardModel.setLibraryReference("CARD123131");
		cardModel.setHeight(0.02);
		cardModel.setWidth(0.2);
		cardModel.setType("Ethernet, Serial");

		DeviceModel deviceModel = new ChassisModel();
		deviceModel.setId(nextId++);
		deviceModel.setLibraryReference("CHASSIS12341241");
		deviceModel.addToSlots(s1);
		deviceModel.addToSlots(s2);
		deviceModel.addToSlots(s3);

		Card card = new Card();
		card.setId(nextId++);
		card.setModel(cardModel);

		Device device = new Chassis();
		device.setId(nextId++);
		device.setModel(deviceModel);

		DevicePlacement dpl = new DevicePlacement();
		dpl.setId(nextId++);
		dpl.setContainer(device);
		dpl.setFirstSlot(s1);
		dpl.setItem(card);
		device.addToContent(dpl);
		card.addToContainers(dpl);

		System.out.println(sut.buildCardContext(device, s2.getNumber()));
		System.out.println(sut.buildCardContext(device, null));

		sut.fakeDevice = device;
		LibrarySearchFilter filter = LibrarySearchFilter.createCardFilter("xyzzy", device, s2.getNumber());
		System.out.println(sut.getQueryFromRules(filter));
		System.out.println(sut.isCardAllowedForSlot("xyzzy", device, s2.getNumber()));
	}
}
