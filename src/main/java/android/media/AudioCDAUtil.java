/*
 * Loads default audio settings from an XML string held as a resource, keeps them in two static
 * tag/value tables, and applies the stored ringtones to the media database and system settings.
 * getCDADefaultData or getCDARingtoneData must run first. Each stores the Context and
 * ContentResolver in static fields and fills the tables that the getters and setRingtone read.
 * getCDADefaultData fills the eleven-entry media table only when the resource flags report the
 * data valid and due for update, while getCDARingtoneData fills the two-entry phone table whenever
 * the data is valid. setRingtone then looks each ringtone display name up among internal audio
 * files and stores the match's content URI in Settings.System as the phone ringtone or
 * notification sound.
 */
package android.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Every field the methods touch is static, so all instances share the tables, flags and Context
 * left by whichever loader ran last.
 */
public class AudioCDAUtil {
    private static final String TAG = "AudioCDAUtil";
    private static final boolean DBG = false;

    private static final String mCDACmd = "@FIHCDA@getSettings";
    private static final String mCDAUpdateCmd = "@FIHCDA@isCDAUpdate";

    /**
     * Assigned by both loaders before any validity check; setRingtone broadcasts through it and
     * setCDARingtone queries through mContentResolver, so a loader must have been called first.
     */
    private static Context mContext;
    private static ContentResolver mContentResolver;

    /**
     * Positions in mMediaCDATable; each constant must match the order of the entries in that
     * array.
     */
    public static final int mIndex_SilentMode = 0;
    public static final int mIndex_PhoneVibrate = 1;
    public static final int mIndex_RingerVolume = 2;
    public static final int mIndex_AlarmVolume = 3;
    public static final int mIndex_NotificationVolume = 4;
    public static final int mIndex_NotificationAsRing = 5;
    public static final int mIndex_MediaVolume = 6;
    public static final int mIndex_PhoneRingtone = 7;
    public static final int mIndex_NotificationRingtone = 8;
    public static final int mIndex_PhoneRingtoneSim2 = 9;
    public static final int mIndex_FmVolume = 10;

    /**
     * Positions in mPhoneCDATable, which has its own order and does not share the media table's
     * indexes.
     */
    public static final int mIndex_sim1Ringtone = 0;
    public static final int mIndex_sim2Ringtone = 1;

    /**
     * Holds the last non-empty settings XML; a later call that reads an empty string keeps parsing
     * this earlier text.
     */
    private static String mCDAXml = null;
    /**
     * Set only by getCDADefaultData and read back unchanged by needUpdateCDA.
     */
    private static boolean mNeedUpdateCDA = false;
    /**
     * False while setRingtone is running and true once it has finished, so callers can tell
     * whether the ringtones have been applied.
     */
    private static boolean mHasSetRingtone = false;

    /**
     * Outputs of getCallsSetting, shared as public statics; they keep their previous values when
     * no phone-vibrate value has been loaded.
     */
    public static int callsVibrateSetting = 0;
    public static boolean vibeInSilent = false;

    /**
     * Each tag is matched against an XML element name, and its value stays null until a loader
     * finds non-empty text for it; the getters return that null to mean not set.
     */
    private static CDAItem [] mMediaCDATable = {
        new CDAItem("silent-mode", null),
        new CDAItem("phone-vibrate", null),
        new CDAItem("ringer-volume", null),
        new CDAItem("alarm-volume", null),
        new CDAItem("notification-volume", null),
        new CDAItem("notification-as-ring", null),
        new CDAItem("media-volume", null),
        new CDAItem("phone-ringtone", null),
        new CDAItem("notification-ringtone", null),
        new CDAItem("phone-ringtone-sim2", null),
        new CDAItem("fm-volume", null)
    };

    /**
     * Filled only by getCDARingtoneData, using the same tag names as the two ringtone entries of
     * the media table.
     */
    private static CDAItem [] mPhoneCDATable = {
        new CDAItem("phone-ringtone", null),
        new CDAItem("phone-ringtone-sim2", null)
    };

    /**
     * Choose which column and setting setCDARingtone updates.
     */
    final int SET_PHONE_RINGTONE = 0;
    final int SET_NOTIFICATION_RINGTONE = 1;
    final int SET_PHONE_RINGTONE_SIM2 = 2;

    /**
     * One tag name paired with the text last read for it from the XML.
     */
    private static class CDAItem {
        private String cdaTag;
        private String cdaValue;

        public CDAItem(String icdaTag, String icdaValue) {
            cdaTag = icdaTag;
            cdaValue = icdaValue;
        }
    }

    /* getSilentMode: Read CDA data of silent mode
    *******************************************************************************/
    public String getSilentMode() {
       // Returns null when getCDADefaultData has not stored a value for this tag.
       Log.i(TAG, "Silent mode=" + mMediaCDATable[mIndex_SilentMode].cdaValue);
       return mMediaCDATable[mIndex_SilentMode].cdaValue;
    }

    /* getPhoneVibrate: Read CDA data of Phone Vibrate
    *******************************************************************************/
    public String getPhoneVibrate() {
        Log.i(TAG, "Phone vibrate=" + mMediaCDATable[mIndex_PhoneVibrate].cdaValue);
        return mMediaCDATable[mIndex_PhoneVibrate].cdaValue;
    }

    /* getCallsSetting: Map the CDA phone vibrate value to the vibrate settings
    *******************************************************************************/
    public void getCallsSetting() {
        final String DEF_VIBRATE_NEVER = "never";
        final String DEF_VIBRATE_ALWAYS = "always";
        final String DEF_VIBRATE_ONLY_SILENT = "only in silent mode";
        final String DEF_VIBRATE_UNLESS_SILENT = "only when not in silent mode";

        // get from CDA
        String mName = mMediaCDATable[mIndex_PhoneVibrate].cdaValue;
        // A null value leaves both statics as they were rather than forcing a default.
        if (mName == null) {
            Log.i(TAG, "Phone vibrate not set, keep vibeInSilent=" + vibeInSilent + " callsVibrateSetting=" + callsVibrateSetting);
            return;
        }
        // Matching ignores case, so "Only When Not In Silent Mode" yields callsVibrateSetting 1
        // with vibeInSilent false.
        if (mName.equalsIgnoreCase(DEF_VIBRATE_UNLESS_SILENT)) {
            if(SystemProperties.get("dev.debug.audio", "0").equals("1"))
                Log.i(TAG, "mName = DEF_VIBRATE_UNLESS_SILENT(" + DEF_VIBRATE_UNLESS_SILENT + ")");
            callsVibrateSetting = 1;
            vibeInSilent = false;
        } else if (mName.equalsIgnoreCase(DEF_VIBRATE_NEVER)) {
            if(SystemProperties.get("dev.debug.audio", "0").equals("1"))
                Log.i(TAG, "mName = DEF_VIBRATE_NEVER(" + DEF_VIBRATE_NEVER + ")");
            callsVibrateSetting = 0;
            vibeInSilent = false;
        } else if (mName.equalsIgnoreCase(DEF_VIBRATE_ONLY_SILENT)) {
            if(SystemProperties.get("dev.debug.audio", "0").equals("1"))
                Log.i(TAG, "mName = DEF_VIBRATE_ONLY_SILENT(" + DEF_VIBRATE_ONLY_SILENT + ")");
            callsVibrateSetting = 2;
            vibeInSilent = true;
        } else {
            if(SystemProperties.get("dev.debug.audio", "0").equals("1"))
                Log.i(TAG, "else --> means DEF_VIBRATE_ALWAYS(" + DEF_VIBRATE_ALWAYS + ")");
            callsVibrateSetting = 1;
            vibeInSilent = true;
        }
        Log.i(TAG, "vibeInSilent=" + vibeInSilent +" callsVibrateSetting=" + callsVibrateSetting);
    }

    /* getRingerVolume: Read CDA data of Ringer Volume
    *******************************************************************************/
    public String getRingerVolume() {
        Log.i(TAG, "Ringer volume=" + mMediaCDATable[mIndex_RingerVolume].cdaValue);
        return mMediaCDATable[mIndex_RingerVolume].cdaValue;
    }

    public String getNotificationVolume() {
        Log.i(TAG, "Notification volume=" + mMediaCDATable[mIndex_NotificationVolume].cdaValue);
        return mMediaCDATable[mIndex_NotificationVolume].cdaValue;
    }

    /* getMediaVolume: Read CDA data of Media Volume
    *******************************************************************************/
    public String getMediaVolume() {
        Log.i(TAG, "Media volume=" + mMediaCDATable[mIndex_MediaVolume].cdaValue);
        return mMediaCDATable[mIndex_MediaVolume].cdaValue;
    }

    /* getAlarmVolume: Read CDA data of Alarm Volume
    *******************************************************************************/
    public String getAlarmVolume() {
        Log.i(TAG, "Alarm volume=" + mMediaCDATable[mIndex_AlarmVolume].cdaValue);
        return mMediaCDATable[mIndex_AlarmVolume].cdaValue;
    }

    /* getCDADefaultData: Read CDA Data to cdaTable
    *******************************************************************************/
    public boolean getCDADefaultData(Context context) {
        Log.i(TAG,"getCDADefaultData() ==>Enter ");

        Resources resources = context.getResources();
        TypedValue outValue = new TypedValue();
        // The Context is stored before the flags are checked, so it stays set even when this
        // method returns false.
        mContext = context;
        mContentResolver = mContext.getContentResolver();

        try {
            // Both flags must read as the text true; any other value stops loading and leaves the
            // table as it was.
            resources.getValue("@FIHCDA@isCDAValid",outValue,false);
            if(!outValue.coerceToString().equals("true")) {
                Log.i(TAG,"CDA not exist!!");
                return false;
            }
            // A valid but not-updated state clears mNeedUpdateCDA and returns false without
            // parsing.
            resources.getValue("@FIHCDA@isCDAUpdate",outValue,false);
            if(!outValue.coerceToString().equals("true")) {
                Log.i(TAG,"No need to restore CDA value!!");
                mNeedUpdateCDA = false;
                return false;
            }else
                mNeedUpdateCDA = true;

            resources.getValue("@FIHCDA@getSettings",outValue,false);

            String xmlstr = outValue.coerceToString().toString();
            if ((xmlstr != null) && (xmlstr.length() != 0)){
                mCDAXml = xmlstr;
            }

            // An empty or missing XML skips parsing but still returns true, leaving every entry at
            // its earlier value.
            if ((mCDAXml != null) && (mCDAXml.length() != 0) && (mMediaCDATable.length != 0)) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document xmldoc = db.parse(new InputSource(new StringReader(mCDAXml)));
                Element root = xmldoc.getDocumentElement();

                for (int i = 0; i < mMediaCDATable.length; i++) {
                    // getElementsByTagName searches all descendants of the root, and only the
                    // first match in document order is read.
                    NodeList elementsByTagName = root.getElementsByTagName(mMediaCDATable[i].cdaTag);
                    try {        
                        // For <ringer-volume>5</ringer-volume> this gives "5". A missing or empty
                        // element makes item(0) or getFirstChild() null, and the resulting
                        // exception is caught below, so that entry keeps its old value and the
                        // loop moves on to the next tag.
                        String cdaValue = elementsByTagName.item(0).getFirstChild().getNodeValue();

                        if ((cdaValue != null) && (cdaValue.length() != 0)) {
                            mMediaCDATable[i].cdaValue = cdaValue;

                            Log.i(TAG,"mMediaCDATable["+i+"].cdaTag= "+mMediaCDATable[i].cdaTag);
                            Log.i(TAG,"mMediaCDATable["+i+"].cdaValue= "+mMediaCDATable[i].cdaValue);
                        }
                     } catch (Exception e) {
                         e.printStackTrace();
                     }
                }
            }

        } catch (Exception e) {
            // Reached on a parse or resource failure; the table is untouched, but mNeedUpdateCDA
            // may already have been set true.
            e.printStackTrace();
            return false;
        }

        Log.i(TAG,"getCDADefaultData() ==>Leave ");
        return true;
    }

    /* needUpdateCDA: Need update CDA data or not
    *******************************************************************************/
    public boolean needUpdateCDA() {
        if(SystemProperties.get("dev.debug.audio", "0").equals("1"))
            Log.i(TAG, "needUpdateCDA(), return " + mNeedUpdateCDA);
        return mNeedUpdateCDA;
    }

    /* hasSetRingtone: Has set rintone or not
    *******************************************************************************/
    public boolean hasSetRingtone() {
        if(SystemProperties.get("dev.debug.audio", "0").equals("1"))
            Log.i(TAG, "hasSetRingtone(), return " + mHasSetRingtone);
        return mHasSetRingtone;
    }

    public void setRingtone() {
        if(SystemProperties.get("dev.debug.audio", "0").equals("1"))
            Log.i(TAG, "setRingtone()");

        // Cleared first so hasSetRingtone reports false while the lookups run.
        mHasSetRingtone = false;

        try {
            // Read CDA data of Phone ringtone
            String mName = mMediaCDATable[mIndex_PhoneRingtone].cdaValue;
            Log.d(TAG,"Phone ringtone=" + mName);

            String phoneRingtone = mName;
            Log.d(TAG,"phoneRingtone= " + phoneRingtone);

            // A null value means the XML gave no ringtone, so the current system setting is left
            // alone.
            if (phoneRingtone != null)
                setCDARingtone(phoneRingtone, SET_PHONE_RINGTONE);

            // Read CDA data of Phone ringtone(sim2)
            if (SystemProperties.getBoolean("persist.dsds.enabled", false)) {
                mName = mMediaCDATable[mIndex_PhoneRingtoneSim2].cdaValue;
                Log.d(TAG,"Phone ringtone sim2=" + mName);

                String phoneRingtoneSim2 = mName;
                Log.d(TAG,"phoneRingtoneSim2= " + phoneRingtoneSim2);

                if (phoneRingtoneSim2 != null){
                    setCDARingtone(phoneRingtoneSim2, SET_PHONE_RINGTONE_SIM2);
                }
            }

            // Read CDA data of Notification ringtone
            mName = mMediaCDATable[mIndex_NotificationRingtone].cdaValue;
            Log.d(TAG,"Notification ringtone=" + mName);

            String notificattionRingtone = mName;
            Log.d(TAG,"notificattionRingtone= " + notificattionRingtone);

            if (notificattionRingtone != null)
                setCDARingtone(notificattionRingtone, SET_NOTIFICATION_RINGTONE);
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed on getting Notification ringtone!!");
        }

        // Sent whether or not any ringtone was found, so listeners always learn that this step has
        // ended.
        Intent mIntent = new Intent("android.intent.action.DefaultRingtoneSetFinish.ToRingMode");
        mContext.sendBroadcast(mIntent);
        Log.d(TAG,mIntent.getAction());

        mHasSetRingtone = true;
    }

    /**
     * Returns true only when a file with the given display name exists on internal storage and its
     * row and system setting were updated.
     */
    private boolean setCDARingtone(String str, int id){
        if(SystemProperties.get("dev.debug.audio", "0").equals("1"))
            Log.d(TAG,"setRingtone(str=" + str + ", id=" + id + ")");

        boolean result = false;
        ContentResolver resolver = mContentResolver;
        // The name is quoted into the SQL text, so "it's" becomes _display_name='it''s'.
        String where = "_display_name='" + getDataInDB(str) + "'";

        if(SystemProperties.get("dev.debug.audio", "0").equals("1"))
            Log.d(TAG,"where=" + where);

        String[] cols = new String[] {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME
        };
        Cursor cursor;

        if(SystemProperties.get("dev.debug.audio", "0").equals("1"))
            Log.d(TAG,"resolver.query(uri="+MediaStore.Audio.Media.INTERNAL_CONTENT_URI+" ,...)");

        cursor = resolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, cols, where, null, null);

        // A null cursor means the query could not run; nothing is changed and false is returned.
        if (cursor == null) {
            return result;
        }

        // When several files share the display name, only the first row returned is used.
        cursor.moveToFirst();
        if (cursor.getCount() != 0) {
            int mediaId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            if(SystemProperties.get("dev.debug.audio", "0").equals("1"))
                Log.d(TAG,"media ID=" + mediaId);

            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
            if(SystemProperties.get("dev.debug.audio", "0").equals("1"))
                Log.d(TAG,"media name=" + name);

            // A row with _ID 42 gives the internal audio media content URI followed by /42, which
            // is the form stored in Settings.System.
            Uri ringUri = ContentUris.withAppendedId(
                            MediaStore.Audio.Media.INTERNAL_CONTENT_URI,mediaId);

            if(SystemProperties.get("dev.debug.audio", "0").equals("1"))
                Log.d(TAG,"content URI=" + ringUri);

            // One flag column is set to "1" so the chosen file is also marked as a ringtone or
            // notification sound in the media table.
            ContentValues values = new ContentValues(1);

            if (id == SET_PHONE_RINGTONE) {
                values.put(MediaStore.Audio.Media.IS_RINGTONE, "1");
                resolver.update(ringUri, values, null, null);
                Settings.System.putString(resolver, Settings.System.RINGTONE, ringUri.toString());
                if(SystemProperties.get("dev.debug.audio", "0").equals("1"))
                    Log.d(TAG,"set ringtone URI=" + Settings.System.getString(resolver, Settings.System.RINGTONE));
                result = true;
            }else if (id == SET_NOTIFICATION_RINGTONE){
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, "1");
                resolver.update(ringUri, values, null, null);
                Settings.System.putString(resolver, Settings.System.NOTIFICATION_SOUND, ringUri.toString());
                if(SystemProperties.get("dev.debug.audio", "0").equals("1"))
                    Log.d(TAG,"set notification URI=" + Settings.System.getString(resolver, Settings.System.NOTIFICATION_SOUND));
                result = true;
            }
        }

        // Closed on every path after a non-null query, including when no row matched.
        cursor.close();
        return result;
    }

    // Escape single quotes for use inside an SQL string literal
    private String getDataInDB (String input) {
        // Doubling each quote keeps the value a single SQL string literal, e.g. a'b'c becomes
        // a''b''c; text without quotes is returned as given.
        if (input.contains("'")) {
            return input.replaceAll("'","''");
        } else {
            return input;
        }
    }

    /***************** Read default ringtone URI from CDA ****************************/
    public String getRingtone() {
        // Null until getCDARingtoneData has read a non-empty phone-ringtone element.
        return mPhoneCDATable[mIndex_sim1Ringtone].cdaValue;
    }

    public String getRingtoneSIM2() {
        return mPhoneCDATable[mIndex_sim2Ringtone].cdaValue;
    }

    /**
     * Unlike getCDADefaultData, this checks only the validity flag, so it loads the phone table
     * even when no update is pending and never changes mNeedUpdateCDA.
     */
    public boolean getCDARingtoneData(Context context) {
        Log.i(TAG,"getCDARingtoneData() ==>Enter ");

        Resources resources = context.getResources();
        TypedValue outValue = new TypedValue();
        mContext = context;
        mContentResolver = mContext.getContentResolver();

        try {
            resources.getValue("@FIHCDA@isCDAValid",outValue,false);
            if(!outValue.coerceToString().equals("true")) {
                Log.i(TAG,"CDA not exist!!");
                return false;
            }

            resources.getValue("@FIHCDA@getSettings",outValue,false);

            // As in getCDADefaultData, an empty resource string keeps the previously stored XML.
            String xmlstr = outValue.coerceToString().toString();
            if ((xmlstr != null) && (xmlstr.length() != 0)){
                mCDAXml = xmlstr;
            }

            if ((mCDAXml != null) && (mCDAXml.length() != 0) && (mMediaCDATable.length != 0)) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document xmldoc = db.parse(new InputSource(new StringReader(mCDAXml)));
                Element root = xmldoc.getDocumentElement();

                // Only the two ringtone tags are read, each taken from the first matching element.
                for (int i = 0; i < mPhoneCDATable.length; i++) {
                    NodeList elementsByTagName = root.getElementsByTagName(mPhoneCDATable[i].cdaTag);
                    try {
                        // A missing or empty element is caught per tag, leaving that entry at its
                        // previous value.
                        String cdaValue = elementsByTagName.item(0).getFirstChild().getNodeValue();

                        if ((cdaValue != null) && (cdaValue.length() != 0)) {
                            mPhoneCDATable[i].cdaValue = cdaValue;

                            Log.i(TAG,"mPhoneCDATable["+i+"].cdaTag= "+mPhoneCDATable[i].cdaTag);
                            Log.i(TAG,"mPhoneCDATable["+i+"].cdaValue= "+mPhoneCDATable[i].cdaValue);
                        }
                     } catch (Exception e) {
                         e.printStackTrace();
                     }
                }
            }

        } catch (Exception e) {
            // Errors are only printed here, so the method returns true once the validity check has
            // passed, even if nothing was parsed.
            e.printStackTrace();
        }

        Log.i(TAG,"getCDADefaultData() ==>Leave ");
        return true;
    }

}
