/*
 * Keeps eleven integers in the record store "data4" as decimal text, one per record. Record ids 1
 * to 11 hold values[0] to values[10], since names is empty. setValue marks an entry dirty, flush
 * writes only dirty entries, and close flushes before closing the store.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SaveStore {
  
  private static final String storeName = "data4";
  public static final int FIRST_RECORD = 0;
  public static final int RECORD_COUNT = 11;
  
  private String [] names = new String[0];
  public int [] values = new int[RECORD_COUNT];
  private boolean [] dirty;
  private static final int MAX_RECORDS = 11;
  
  private RecordStore store = null;
  
  public SaveStore() {
    try {
      // open/create store (without success, store will remain null..)
      store = RecordStore.openRecordStore(storeName, true);
      
      // Adds MAX_RECORDS blank "0" records whenever fewer exist, so a new store gets ids 1 to 11.
      if(store.getNumRecords() < MAX_RECORDS) {
        // prepare blank record
        byte [] record = new byte [1];
        record[0] = '0';
        
        // initialize all records
        for(int t=0;t<MAX_RECORDS;t++) {
          store.addRecord(record, 0, record.length);
        }
      }
    } catch(Exception e) {
    }

    // record ids start at 1
    int record = 1;
    // Names and values share one running record id, so values start right after the last name.
    for(int t=0;t<names.length;t++) {
      names[t] = readRecord(record++);
    }

    for(int t=0;t<values.length;t++) {
      values[t] = readInt(record++);
    }
    
    dirty = new boolean[RECORD_COUNT];
    for(int t=0;t<RECORD_COUNT;t++) {
      dirty[t] = false;
    }
  }
  
  public void setString(int i, String value) {
    names[i] = value;
    dirty[i] = true;
  }
  
  public void setValue(int i, int value) {
    values[i] = value;
    dirty[i] = true;
  }
  
  private void writeRecord(int i, String value) {
    byte [] b = value.getBytes();
    
    try {
      store.setRecord(i, b, 0, b.length);
    } catch(RecordStoreException e) {
    }
  }
  
  /**
   * Rebuilds the text one byte per char. An empty record reads as "0", and a store error returns
   * null.
   */
  private String readRecord(int i) {
    try {
      String result = "";
      byte [] raw = store.getRecord(i);
      
      if(raw == null) {
        return "0";
      }
      
      for(int t=0;t<raw.length;t++) {
        result += (char)raw[t];
      }
      
      return result;
    } catch(RecordStoreException e) {
      return null;
    }
  }
  
  int readInt(int i) {
    return parseInt(readRecord(i));
  }
  
  /**
   * Has no sign or digit check. For example "42" gives 4*10+2=42, while null and "" give 0.
   */
  private int parseInt(String s) {
    if(s == null) {
      return 0;
    }
    int v = 0;
    for(int t=0;t<s.length();t++) {
      v = v*10;
      v += s.charAt(t) - '0';
    }
    return v;
  }
  
  /**
   * record is incremented before the write, so with empty names values[0] tests dirty[0] and
   * writes record id 1.
   */
  public void flush() {
    int record = FIRST_RECORD;
    
    for(int t=0;t<names.length;t++) {
      if(dirty[record++]) {
        writeRecord(record, names[t]);
      }
    }
    
    for(int t=0;t<values.length;t++) {
      if(dirty[record++]) {
        // Digits encode as one byte each, so readRecord reads them back unchanged. A failed write
        // is ignored, yet its dirty flag is still cleared below.
        writeRecord(record, ""+values[t]);
      }
    }
    
    for(int t=0;t<RECORD_COUNT;t++) {
      dirty[t] = false;
    }
  }
  
  public void close() {
    // save before closing..
    flush();
    
    // if store wasn't open, ignore..
    if(store == null) {
      return;
    }
    
    // close record store
    try {
      store.closeRecordStore();
      // Nulling store makes a second close skip the close call.
      store = null;
      System.gc();
    } catch(Exception e) {
    }
  }
  
  /**
   * Deletes a whole store by name; errors such as a missing store are ignored.
   */
  public static void delete(String key) {
    try {
      RecordStore.deleteRecordStore(key);
    } catch(Exception e) {
    }
  }
}
