package unnamed;

import javax.microedition.rms.RecordStore;

public final class RecordStorage {


	private static void deleteStore(String storeName) {

		try {
			// A missing store throws, and the error is ignored.
			if (RecordStore.listRecordStores() != null) {
				RecordStore.deleteRecordStore(storeName);
			}
		} catch (Exception e) {

		}

	}
	/**
	 * Opens without creating, so a missing store gives false and leaves nothing behind.
	 */
	public static boolean hasRecords(String storeName) {

		try {
			RecordStore saveStore = RecordStore.openRecordStore(storeName, false);
			if (saveStore == null) {
				return false;
			}
			if (saveStore.getNumRecords() == 0) {
				saveStore.closeRecordStore();
				return false;
			}
			saveStore.closeRecordStore();
			return true;
		} catch (Exception e) {
			return false;
		}
	}


	private static RecordStore openStore(String storeName) {

		try {
			return RecordStore.openRecordStore(storeName, true);
		} catch (Exception e) {

		}

		return null;
	}

	private static void closeStore(RecordStore store) {

		try {
			store.closeRecordStore();
		} catch (Exception e) {

		}
	}


	/**
	 * Writes record 1, the id loadRecord reads: a fresh store's first record gets it under RMS
	 * rules, and a store that holds it has it replaced in place, so a failed write keeps the old
	 * save. Returns false when nothing was written.
	 */
	public static boolean saveRecord(String storeName, byte[] data) {
		RecordStore store = openStore(storeName);
		if (store == null)
			return false;
		try {
			if (store.getNumRecords() > 0)
				store.setRecord(1, data, 0, data.length);
			else
				store.addRecord(data, 0, data.length);
		} catch (Exception e) {
			closeStore(store);
			return false;
		}
		closeStore(store);
		return true;
	}

	/**
	 * Creates an empty store if none exists. That case, or any read error, returns null.
	 */
	public static byte[] loadRecord(String storeName) {
		RecordStore store = openStore(storeName);
		if (store != null) {
			try {
				byte[] data = store.getRecord(1);
				closeStore(store);
				return data;
			} catch (Exception e) {
				closeStore(store);
			}
		}
		closeStore(store);
		return null;
	}
}
