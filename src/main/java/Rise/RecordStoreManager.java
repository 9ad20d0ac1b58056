/*
 * Wraps one MIDP RecordStore. open must run before the record methods, which add, delete, count
 * and read records as bytes or strings. Every failure is caught and printed to standard error by
 * logError, so callers see only fallback results such as null, 0 or an empty Vector. loadRecords
 * and listRecords refresh recordIds, lastRecord and recordData as a side effect, and loadRecords
 * also appends to records.
 */
package Rise;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStoreManager {

    private RecordStore recordStore = null;
    Vector records;
    /**
     * Ids found by the last enumeration; the array is replaced by a larger one when the store
     * holds more records than it has slots.
     */
    int[] recordIds = new int[150];
    String lastRecord = "";
    byte[] recordData;

    RecordStoreManager() {
        records = new Vector();
        recordIds[1] = 80;
        recordIds[2] = 200;
        recordIds[3] = 70;
    }

    public final void open(String recordStoreName) {
        try {
            // Creates the store when it does not exist yet.
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
        } catch (Exception e) {
            logError(e.toString());
        }
    }

    public final void deleteStore(String recordStoreName) {
        // Deletion is attempted only when at least one store exists, since listRecordStores
        // returns null when there are none.
        if (RecordStore.listRecordStores() != null) {
            try {

                RecordStore.deleteRecordStore(recordStoreName);
            } catch (Exception e) {
                logError(e.toString());
            }
        }
    }

    public final void deleteRecord(int rcordNumber) {
        try {
            recordStore.deleteRecord(rcordNumber);
        } catch (Exception e) {
            logError(e.toString());
        }
    }

    public final void close() {
        try {
            recordStore.closeRecordStore();
        } catch (Exception e) {
            logError(e.toString());
        }
    }

    public final void addString(String data) {
        // Uses the platform default encoding, matching the new String calls that read records
        // back.
        addRecord(data.getBytes());
    }

    public final void addRecord(byte[] record) {
        try {
            recordStore.addRecord(record, 0, record.length);
        } catch (Exception e) {
            logError(e.toString());
        }
    }

    // kaydedilmiş başka rms dosyaları varmı?
    public final String[] listStores() {
        try {
            return RecordStore.listRecordStores();
        } catch (Exception e) {
            logError(e.toString());
            // listRecordStores itself also returns null when no store exists.
            return null;
        }
    }

    public final void loadRecords() {
        // Loads all the records into memory
        try {
            RecordEnumeration recordEnumeration;
            if (recordStore.getNumRecords() > recordIds.length) {
                recordIds = new int[recordStore.getNumRecords()];
            }
            int i = 0;
            // With no filter and no comparator, the order of the enumeration is not defined.
            recordEnumeration = recordStore.enumerateRecords(null, null, false);

            while (recordEnumeration.hasNextElement()) {
                int recordId = recordEnumeration.nextRecordId();

                // Buffers are at least 10 bytes, so a shorter record is kept in records with
                // trailing zero bytes, while lastRecord uses only recordLength bytes.
                recordData = new byte[10];
                if (recordStore.getRecordSize(recordId) > recordData.length) {
                    recordData = new byte[recordStore.getRecordSize(recordId)];
                }
                recordIds[i] = recordId;
                int recordLength = recordStore.getRecord(recordId, recordData, 0);
                // records is not cleared here, so repeated calls add the same records again.
                records.addElement(recordData);
                // After the loop, lastRecord holds the text of the last record enumerated.
                lastRecord = new String(recordData, 0, recordLength);
                i++;
            }
            recordEnumeration.destroy();
        } catch (Exception e) {
            logError(e.toString());
        }

    }

    public final void loadText() {
        // Loads the first record as text
        try {
            // If reading record 1 fails, recordData keeps its earlier value; if that is null, the
            // String constructor throws and the error is logged.
            readFirstRecord();
            lastRecord = new String(recordData);
        } catch (Exception e) {
            logError(e.toString());
        }
    }

    public final void readFirstRecord() {
        // Loads the requested record into memory
        try {
            // Reads only record id 1; once that record is deleted, this throws and the error is
            // logged.
            recordData = recordStore.getRecord(1);
        } catch (Exception e) {
            logError(e.toString());
        }
    }

    public final Vector listRecords() {
        Vector recordVector = new Vector();
        // Loads all the records into memory
        try {
            RecordEnumeration recordEnumeration;
            if (recordStore.getNumRecords() > recordIds.length) {
                recordIds = new int[recordStore.getNumRecords()];
            }
            int i = 0;
            recordEnumeration = recordStore.enumerateRecords(null, null, false);

            while (recordEnumeration.hasNextElement()) {
                int recordId = recordEnumeration.nextRecordId();
                recordData = new byte[10];
                if (recordStore.getRecordSize(recordId) > recordData.length) {
                    recordData = new byte[recordStore.getRecordSize(recordId)];
                }
                recordIds[i] = recordId;
                int recordLength = recordStore.getRecord(recordId, recordData, 0);
                lastRecord = new String(recordData, 0, recordLength);
                // Unlike loadRecords, this collects strings into a fresh Vector and leaves records
                // unchanged.
                recordVector.addElement(lastRecord);

                i++;
            }
            recordEnumeration.destroy();
        } catch (Exception e) {
            logError(e.toString());
        }
        return recordVector;
    }

    // kayit sayisini verir
    public final  int getRecordCount() {
        int i = 0;
        try {
            // Returns 0 when the store is not open or the count fails.
            i = recordStore.getNumRecords();
        } catch (Exception e) {
            logError(e.toString());
        }
        return   i;
    }

    private static void logError(String errorMessage) {
        System.err.println("Hata Mesajı (Hafiza): " + errorMessage);
    }
}
