package project;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The five top scores, kept as one record in the record store in the layout that BeachBall's
 * constructor parses: name@score/name*score~name^score(name)score!name#score%tag&tag$tag+
 */
public final class ScoreStore {

    private static final String STORE_NAME = "BeachBall";

    /** The saved record, null until one is read or written. */
    static String record;

    /**
     * Puts score among the app's five top scores, highest first, so the lowest drops out, and
     * writes them back. No names or tags are kept, so those fields are written empty.
     */
    public ScoreStore(int score, BeachBall app) {
        for (int i = 0; i < 5; i++) {
            if (score > app.scores[i]) {
                int lower = app.scores[i];
                app.scores[i] = score;
                score = lower;
            }
        }
        record = new StringBuffer().append('@').append(app.scores[0]).append("/*").append(app.scores[1])
                .append("~^").append(app.scores[2]).append("()").append(app.scores[3])
                .append("!#").append(app.scores[4]).append("%&$+").toString();
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            byte[] data = record.getBytes();
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the saved record; with none saved yet, record stays null.
     */
    static void readRecord() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                record = new String(store.getRecord(1));
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
}
