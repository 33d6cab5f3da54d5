/*
 * Supplies per-SIM-slot telephony details for two slots, indexed 0 and 1: cell id, location area,
 * system id, coordinates and phone type. An optional wrapped DeviceInfo serves as a fallback.
 * Subclasses provide the raw per-slot readings through the abstract getters, and init() reads the
 * cell-based fields once, lazily, through initialize() and caches them in the parallel arrays.
 * Each public getter returns its own value unless that value is still the sentinel for its field,
 * in which case it asks the wrapped instance, if there is one. Slot ids other than 0 and 1 fail
 * with ArrayIndexOutOfBoundsException on the arrays.
 */
package com.lenovo.lsf.common.device;

import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

/**
 * The object represents the device information.
 * 
 * @see DeviceInfo
 * 
 */
public abstract class AbstractDeviceInfo implements DeviceInfo {

	/**
	 * Fallback source consulted whenever this object's own value for a slot is missing; it may be
	 * null, and then the sentinel itself is returned.
	 */
	DeviceInfo deviceInfo = null;
	/**
	 * Entries stay at 0, which is TelephonyManager.PHONE_TYPE_NONE, until initialize() finds a
	 * cell location for the slot; the network checks below rely on that.
	 */
	protected int phoneTypes[] = new int[2];
	protected String systemIDs[] = { DeviceInfo.Unknown.STRING, DeviceInfo.Unknown.STRING };
	/**
	 * The -1 and Integer.MAX_VALUE entries mean "not read", and the getters compare against these
	 * exact values to decide whether to delegate.
	 */
	protected int locationIDs[] = { -1, -1 };
	protected int cellIDs[] = { -1, -1 };;
	protected int latitudes[] = { Integer.MAX_VALUE, Integer.MAX_VALUE };

	protected int longitudes[] = { Integer.MAX_VALUE, Integer.MAX_VALUE };
	/** 是否已得到了cellid等信息 */
    private boolean initialized = false;

	public AbstractDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	/**
	 * Reads both slots only on the first call, so a later change of cell is not picked up by this
	 * instance.
	 */
	private void init() {
		if (!initialized) {
			initialize(0);
			initialize(1);
			initialized = true;
		}
	}

	/**
	 * Example: with no cell location for slot 1, cellIDs[1] stays -1, so the call goes to the
	 * wrapped instance, or -1 is returned when there is none.
	 */
	@Override
	public int getCellID(int slotID) {
		init();
		return cellIDs[slotID] == -1 && deviceInfo != null ? deviceInfo.getCellID(slotID) : cellIDs[slotID];
	}

	/**
	 * @param slotID
	 * @return the CellLocation of specified slot.
	 */
	protected abstract CellLocation getCellLocation(int slotID);

	/**
	 * @param slotID
	 * @return the Device ID of specified slot.
	 */
	protected abstract String getDeviceId(int slotID);

	/**
	 * Not cached: the subclass is asked on every call, and a null or empty id falls through to the
	 * wrapped instance.
	 */
	@Override
	public String getIMEI(int slotID) {
		String deviceID = getDeviceId(slotID);
		return (deviceID == null || "".equals(deviceID)) && deviceInfo != null ? deviceInfo
				.getIMEI(slotID) : deviceID;
	}

	@Override
	public String getIMSI(int slotID) {
		String deviceID = getSubscriberId(slotID);
		return (deviceID == null || "".equals(deviceID)) && deviceInfo != null ? deviceInfo
				.getIMSI(slotID) : deviceID;
	}

	@Override
	public int getLatitude(int slotID) {
		init();
		return latitudes[slotID] == Integer.MAX_VALUE && deviceInfo != null ? deviceInfo
				.getLatitude(slotID) : latitudes[slotID];
	}

	@Override
	public int getLocationID(int slotID) {
		init();
		return locationIDs[slotID] == -1 && deviceInfo != null ? deviceInfo
				.getLocationID(slotID) : locationIDs[slotID];
	}

	@Override
	public int getLongitude(int slotID) {
		init();
		return longitudes[slotID] == Integer.MAX_VALUE && deviceInfo != null ? deviceInfo
				.getLongitude(slotID) : longitudes[slotID];
	}

	/**
	 * @return the Network Operator of specified slot.
	 */
	protected abstract String getNetworkOperator(int slotID);

	@Override
	public String getPhoneModel() {
		return deviceInfo != null ? deviceInfo.getPhoneModel() : null;
	}

	/**
	 * @param slotID
	 * @return the SMS Center of specified slot.
	 */
	protected abstract String getSMSCentor(int slotID);

	@Override
	public String getSMC(int slotID) {
		String deviceID = getSMSCentor(slotID);
		return (deviceID == null || "".equals(deviceID)) && deviceInfo != null ? deviceInfo
				.getSMC(slotID) : deviceID;
	}

	@Override
	public String getSWVersion() {
		return deviceInfo != null ? deviceInfo.getSWVersion() : null;
	}

	/**
	 * @param slotID
	 * @return the Subscriber ID of specified slot.
	 */
	protected abstract String getSubscriberId(int slotID);

	/**
	 * The test is by reference, so only the Unknown.STRING constant itself triggers the fallback,
	 * whether stored by default or for a CDMA system id of -1; an operator string from
	 * getNetworkOperator is returned as is.
	 */
	@Override
	public String getSystemID(int slotID) {
		init();
		return systemIDs[slotID] == DeviceInfo.Unknown.STRING && deviceInfo != null ? deviceInfo
				.getSystemID(slotID) : systemIDs[slotID];
	}

	/**
	 * Initialize the info of cell id and so on.
	 * 
	 * @param slotID the slot id.
	 */
	protected void initialize(int slotID) {
		// A null location leaves the slot's sentinels untouched, so the getters delegate for that
		// slot.
		CellLocation cellLocation = getCellLocation(slotID);
		if (cellLocation == null) {
			return;
		}
		if (cellLocation instanceof CdmaCellLocation) {
			phoneTypes[slotID] = TelephonyManager.PHONE_TYPE_CDMA;
			CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
			systemIDs[slotID] = cdmaCellLocation.getSystemId() == -1 ? DeviceInfo.Unknown.STRING
					: "" + cdmaCellLocation.getSystemId();
			locationIDs[slotID] = cdmaCellLocation.getNetworkId();
			cellIDs[slotID] = cdmaCellLocation.getBaseStationId();
			latitudes[slotID] = cdmaCellLocation.getBaseStationLatitude();
			longitudes[slotID] = cdmaCellLocation.getBaseStationLongitude();
		} else {
			// Any location that is not CDMA is cast to GsmCellLocation; no coordinates are read on
			// this path, so latitude and longitude stay at MAX_VALUE and are delegated.
			phoneTypes[slotID] = TelephonyManager.PHONE_TYPE_GSM;
			systemIDs[slotID] = getNetworkOperator(slotID);
			GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
			locationIDs[slotID] = gsmCellLocation.getLac();
			cellIDs[slotID] = gsmCellLocation.getCid();
		}
	}

	/**
	 * True only when a CDMA cell location was read for the slot; with no location the answer comes
	 * from the wrapped instance, or is false without one.
	 */
	@Override
	public boolean isCDMANetwork(int slotID) {
		init();
		return phoneTypes[slotID] == TelephonyManager.PHONE_TYPE_NONE && deviceInfo != null ? deviceInfo
				.isCDMANetwork(slotID) : phoneTypes[slotID] == TelephonyManager.PHONE_TYPE_CDMA;
	}

	/**
	 * Here "available" means only that initialize() obtained a cell location for the slot, not
	 * that a data connection exists.
	 */
	@Override
	public boolean isNetworkAvailable(int slotID) {
		init();
		return phoneTypes[slotID] == TelephonyManager.PHONE_TYPE_NONE && deviceInfo != null ? deviceInfo
				.isNetworkAvailable(slotID) : phoneTypes[slotID] != TelephonyManager.PHONE_TYPE_NONE;
	}
}
