/*
 * Per-slot queries take the SIM slot index, while getPhoneModel and getSWVersion apply to the
 * whole device and take none.
 */
package com.lenovo.lsf.common.device;

/**
 * Telephony facts of a device per SIM slot. Implementations are chained: each answers what its
 * API knows and hands the rest to the next one.
 */
public interface DeviceInfo {

    /** The value for something that is not known; compared by identity. */
    class Unknown {
        /**
         * Only string answers have this sentinel; the int and boolean queries have none here.
         */
        public static final String STRING = "unknown";

        /**
         * The private constructor leaves the class as a holder for the constant only.
         */
        private Unknown() {
        }
    }

    int getCellID(int slotID);

    String getIMEI(int slotID);

    String getIMSI(int slotID);

    int getLatitude(int slotID);

    int getLocationID(int slotID);

    int getLongitude(int slotID);

    String getPhoneModel();

    String getSMC(int slotID);

    String getSWVersion();

    String getSystemID(int slotID);

    boolean isCDMANetwork(int slotID);

    boolean isNetworkAvailable(int slotID);
}
