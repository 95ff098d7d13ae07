/*
 * Stores a player's per-character level and unlock state, plus an encoded heart count, in one
 * private SharedPreferences file, and keeps a flag tied to a marker file on external storage. The
 * constructor reads the levels and unlock flags into fields once. Private setters write them back
 * under a preference key taken from the calling method's name, so keys such as "Char3Level" depend
 * on those method names staying as they are. The public methods take a character index where 1 to
 * 7 select the Char2 to Char8 entries. The heart value is never cached: setHeart encodes it with a
 * device-derived key, and getHeart decodes and checks it on every call, while refresh seeds the
 * first hearts and creates the marker file.
 */
package com.velvenia.game.rps.fourth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.example.android.trivialdrivesample.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

final class UserInfo {
    private static final String PREFERENCE_FILE = "preference_userinfo";
    /**
     * Seeded once per process and used only by random() to pick the filler letters in encrypt, so
     * those letters carry no meaning and decrypt discards them.
     */
    private static final Random RANDOM = new Random(System.nanoTime());
    /**
     * Evaluated at class load; it ends in a slash so MODE_FILE can be appended directly to form
     * the marker file's full path.
     */
    public static final String MODE_FILE_PATH = Environment.getExternalStorageDirectory()+"/rockpaperscissor/fourth/";

    public static final String STRIP_MODE = "strip_mode";
    public static final String MODE_FILE = "strip.dat";
    /**
     * Upper bound enforced by setCharLevel.
     */
    public static final int MAX_LEVEL = 3;
    public static final int MIN_LEVEL = 0;

    private Context context;

    /**
     * Reads every level and unlock flag once, so a change made through another UserInfo instance
     * on the same preference file is not seen here until a new instance is built.
     */
    public UserInfo(Context context){
        this.context = context;

        //load Level
        char1Level = getInt("Char1Level");
        char2Level = getInt("Char2Level");
        char3Level = getInt("Char3Level");
        char4Level = getInt("Char4Level");
        char5Level = getInt("Char5Level");
        char6Level = getInt("Char6Level");
        char7Level = getInt("Char7Level");
        char8Level = getInt("Char8Level");

        // There is no Char1 flag because getCharOpened treats index 0 as always open.
        char2Open = getBoolean("Char2Open");
        char3Open = getBoolean("Char3Open");
        char4Open = getBoolean("Char4Open");
        char5Open = getBoolean("Char5Open");
        char6Open = getBoolean("Char6Open");
        char7Open = getBoolean("Char7Open");
        char8Open = getBoolean("Char8Open");
    }

    public final void refresh(){
        final SharedPreferences pref = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);

        // Runs on the first refresh only and grants 20 hearts; setHeart keeps that value because
        // its caller's class is UserInfo itself.
        if(!pref.getBoolean("modified_tag", false)){
            setHeart(20);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("modified_tag", true);
            editor.commit();
        }

        // Proceeds only while the flag is unset and external storage is mounted read-write, since
        // isStorage(true) rejects a read-only mount.
        if(!pref.getBoolean(STRIP_MODE, false) && isStorage(true)){
            File path = new File(MODE_FILE_PATH);
            // If the directory already exists, nothing is created and the flag stays unset; only a
            // freshly made directory leads to the file write below.
            if(!path.exists()){
                path.mkdirs();
                // The file work runs on a new thread, so refresh returns before the file or flag
                // exist and an immediate isStripMode call may still see the old state.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            File file = new File(MODE_FILE_PATH+MODE_FILE);
                            // The flag is committed only after the file was created, written and
                            // closed; any exception on the way leaves it unset.
                            if(!file.exists()){
                                file.createNewFile();
                                FileOutputStream fos = new FileOutputStream(file);
                                try{
                                    fos.write("RockPaperScissor".getBytes());
                                }finally{
                                    fos.close();
                                }
                                // Uses the preferences captured from refresh and commits
                                // synchronously on this worker thread.
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putBoolean(STRIP_MODE, true);
                                editor.commit();
                            }
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    // Name of the calling method without its get/set/is prefix, used as preference key
    private final String getEventName() {
        // Frame 1 is the direct caller of getEventName, for example setChar3Level, so the key
        // comes from that caller's name.
        final StackTraceElement[] ste = new Throwable().getStackTrace();
        String str = ste[1].getMethodName();
        // The regex removes every occurrence, not only a prefix: setChar3Level gives "Char3Level",
        // setHeart and getHeart both give "Heart", getEncryptKey gives "EncryptKey". Renaming a
        // caller changes its key and leaves earlier data unread.
        str = str.replaceAll("get|set|is", "");
        return str;
    }

    private int getInt(String key)
    {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        // A missing key reads as 0, so a new install starts every character at level 0.
        return pref.getInt(key, 0);
    }

    private boolean getBoolean(String key)
    {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        return pref.getBoolean(key, false);
    }

    /**
     * Each setter updates its field and commits synchronously; the key from getEventName must
     * match the literal the constructor reads, here "Char1Level".
     */
    private void setChar1Level(int level) {
        char1Level = level;

        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(getEventName(), level);
        editor.commit();
    }
    private void setChar2Level(int level) {
        char2Level = level;

        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(getEventName(), level);
        editor.commit();
    }
    private void setChar3Level(int level) {
        char3Level = level;

        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(getEventName(), level);
        editor.commit();
    }
    private void setChar4Level(int level) {
        char4Level = level;

        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(getEventName(), level);
        editor.commit();
    }
    private void setChar5Level(int level) {
        char5Level = level;

        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(getEventName(), level);
        editor.commit();
    }
    private void setChar6Level(int level) {
        char6Level = level;

        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(getEventName(), level);
        editor.commit();
    }
    private void setChar7Level(int level) {
        char7Level = level;

        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(getEventName(), level);
        editor.commit();
    }
    private void setChar8Level(int level) {
        char8Level = level;

        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(getEventName(), level);
        editor.commit();
    }
    private int getChar1Level() {
        return char1Level;
    }
    private int getChar2Level() {
        return char2Level;
    }
    private int getChar3Level() {
        return char3Level;
    }
    private int getChar4Level() {
        return char4Level;
    }
    private int getChar5Level() {
        return char5Level;
    }
    private int getChar6Level() {
        return char6Level;
    }
    private int getChar7Level() {
        return char7Level;
    }
    private int getChar8Level() {
        return char8Level;
    }

    private int char1Level = 0;
    private int char2Level = 0;
    private int char3Level = 0;
    private int char4Level = 0;
    private int char5Level = 0;
    private int char6Level = 0;
    private int char7Level = 0;
    private int char8Level = 0;

    /**
     * Index 1 to 7 selects Char2 to Char8; 0 and any other value, negatives and 8 or more
     * included, fall to default. For example, getCharLevel(3) returns char4Level and
     * getCharLevel(9) returns char1Level.
     */
    public int getCharLevel(int i) {
        int level = 0;
        switch(i) {
        case 1:
            level = this.getChar2Level();
            break;
        case 2:
            level = this.getChar3Level();
            break;
        case 3:
            level = this.getChar4Level();
            break;
        case 4:
            level = this.getChar5Level();
            break;
        case 5:
            level = this.getChar6Level();
            break;
        case 6:
            level = this.getChar7Level();
            break;
        case 7:
            level = this.getChar8Level();
            break;

        default:
            level = this.getChar1Level();
        }
        return level;
    }

    public void setCharLevel(int i, int level) {
        // Only values above 3 are clamped: setCharLevel(2, 5) stores 3 under "Char3Level". Smaller
        // values, negatives included, are stored as given, and an out-of-range index writes Char1
        // as in getCharLevel.
        if(level > MAX_LEVEL) level = MAX_LEVEL;
        switch(i) {
        case 1:
            this.setChar2Level(level);
            break;
        case 2:
            this.setChar3Level(level);
            break;
        case 3:
            this.setChar4Level(level);
            break;
        case 4:
            this.setChar5Level(level);
            break;
        case 5:
            this.setChar6Level(level);
            break;
        case 6:
            this.setChar7Level(level);
            break;
        case 7:
            this.setChar8Level(level);
            break;
        default:
            this.setChar1Level(level);
        }
    }

    private boolean char2Open = false;
    private boolean char3Open = false;
    private boolean char4Open = false;
    private boolean char5Open = false;
    private boolean char6Open = false;
    private boolean char7Open = false;
    private boolean char8Open = false;

    /**
     * These setters only set true; nothing in this class clears an unlock once committed.
     */
    private void setChar2Open() {
        char2Open = true;

        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(getEventName(), true);
        editor.commit();
    }
    private void setChar3Open() {
        char3Open = true;

        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(getEventName(), true);
        editor.commit();
    }
    private void setChar4Open() {
        char4Open = true;

        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(getEventName(), true);
        editor.commit();
    }
    private void setChar5Open() {
        char5Open = true;

        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(getEventName(), true);
        editor.commit();
    }
    private void setChar6Open() {
        char6Open = true;

        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(getEventName(), true);
        editor.commit();
    }
    private void setChar7Open() {
        char7Open = true;

        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(getEventName(), true);
        editor.commit();
    }
    private void setChar8Open() {
        char8Open = true;

        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(getEventName(), true);
        editor.commit();
    }

    public void setCharOpen(int i) {
        switch(i) {
        case 1:
            this.setChar2Open();
            break;
        case 2:
            this.setChar3Open();
            break;
        case 3:
            this.setChar4Open();
            break;
        case 4:
            this.setChar5Open();
            break;
        case 5:
            this.setChar6Open();
            break;
        case 6:
            this.setChar7Open();
            break;
        case 7:
            this.setChar8Open();
            break;
        // Index 0 and out-of-range indexes change nothing.
        default:
            break;
        }
    }

    public boolean getCharOpened(int i) {
        boolean ret = false;
        switch(i) {
        // Index 0 counts as open without a stored flag. Indexes outside 0 to 7 return false,
        // unlike getCharLevel, which maps them to Char1.
        case 0:
            ret = true;
            break;
        case 1:
            ret = char2Open;
            break;
        case 2:
            ret = char3Open;
            break;
        case 3:
            ret = char4Open;
            break;
        case 4:
            ret = char5Open;
            break;
        case 5:
            ret = char6Open;
            break;
        case 6:
            ret = char7Open;
            break;
        case 7:
            ret = char8Open;
            break;
        }
        return ret;
    }
    public final boolean isStripMode(){
        File file = new File(MODE_FILE_PATH+MODE_FILE);
        // True only while the preference flag is set and the marker file is absent. Once refresh's
        // worker has written both, this returns false until the file at MODE_FILE_PATH+MODE_FILE
        // is gone.
        return context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE).getBoolean(STRIP_MODE, false) && !file.exists();
    }

    /**
     * Setter; callers outside the trusted classes store 0.
     * @param heart value to set;
     */
    public final void setHeart(int heart){

        // Frame 1 is the method that called setHeart; its class name decides whether the requested
        // value is kept.
        StackTraceElement el = new Throwable().getStackTrace()[1];

        // ShopActivity and FreeCharging are compared after cutting at '$', so their inner and
        // anonymous classes pass. UserInfo and ChooseActivity are compared by full name, so only
        // code directly in those classes passes. Any other caller stores 0.
        if( !el.getClassName().equals(UserInfo.class.getName()) &&
            !el.getClassName().equals(ChooseActivity.class.getName()) &&
            !el.getClassName().split("\\$")[0].equals(ShopActivity.class.getName()) &&
            !el.getClassName().split("\\$")[0].equals(FreeCharging.class.getName()))
            heart = 0;

        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The key is "Heart", and the value is stored as the encoded string from encrypt.
        editor.putString(getEventName(), encrypt(heart));
        editor.commit();
    }

    /**
     * Getter
     * @return heart
     */
    public final int getHeart(){
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);

        // An absent "Heart" entry reads as "", which decrypt turns into Integer.MIN_VALUE / 2,
        // that is -1073741824, not 0; a corrupted entry or key mismatch gives the same value.
        return decrypt(pref.getString(getEventName(), ""));
    }

    private final int getEncryptKey(){
        int deviceKey = 0;

        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        try{
            // The key is the hash of the telephony device id, or else of ANDROID_ID. A zero hash,
            // or any exception thrown by these lookups, goes to the fallback.
            if(tManager != null && tManager.getDeviceId() != null)
                deviceKey = tManager.getDeviceId().hashCode();
            else
                deviceKey = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).hashCode();
            if(deviceKey == 0) throw new Exception();
        }
        catch(Exception e){
            //fall back to a stored time-based key
            SharedPreferences pref = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
            // The fallback key is stored under "EncryptKey" so later calls reuse it; it is created
            // once from the current time shifted right by one and cast to int.
            deviceKey = pref.getInt(getEventName(), 0);
            if(deviceKey == 0){
                deviceKey = (int) (System.currentTimeMillis() >> 1);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt(getEventName(), deviceKey);
                editor.commit();
            }
        }
        // Flipping the sign keeps the key's decimal text free of a minus sign. Decrypt must
        // produce this same text, or every stored heart value is rejected.
        if(deviceKey < 0) deviceKey *= -1;

        return deviceKey;
    }

    private final String encrypt(int value){
        // For example, value 20 with key 12345 gives "20////12345" before Base64 encoding.
        String str = String.valueOf(value)+"////"+getEncryptKey();
        str = Base64.encode(str.getBytes());

        StringBuilder sb = new StringBuilder();
        // Five random letters, each upper or lower case by a coin toss from random(0, 1), are
        // prepended so equal values don't always encode the same; decrypt skips exactly five
        // characters.
        for(int i=0; i<5; i++){
            char ch1 = (char)random('A', 'Z');
            char ch2 = (char)random('a', 'z');
            sb.append
            (
                0 == random(0, 1) ? ch1 : ch2
            );
        }
        sb.append(str);

        return sb.toString();
    }


    private final int decrypt(String value){
        byte[] bytes=new byte[1];
        try{
            // A string shorter than five characters, or invalid Base64, leaves bytes as a single
            // zero byte, which then fails the split below.
            bytes = Base64.decode(value.substring(5));
        }
        catch(Exception e){
            //Broken value
        }
        String decrypted = new String(bytes);
        try{
            String ret = decrypted.split("////")[0];

            // Without the separator, index 1 throws and is caught below.
            String validKey = decrypted.split("////")[1];
            // Compares against the key computed now, so a change of device id, ANDROID_ID or
            // stored fallback key rejects every earlier value.
            if(!validKey.equals(String.valueOf(getEncryptKey()))) throw new Exception();

            return Integer.parseInt(ret);
        }
        catch(Exception e){
            //Broken value or key mismatch
        }
        // -1073741824 marks an unreadable or mismatched value.
        return Integer.MIN_VALUE / 2;
    }

    private static final int random(int min, int max){
        // Both bounds are inclusive: random(0, 1) calls nextInt(2) and yields 0 or 1, and
        // random('A', 'Z') yields one of 26 codes.
        return RANDOM.nextInt(max-min+1)+min;
    }

    /**
     * With require true only a read-write mount counts; with false a read-only mount is accepted
     * too.
     */
    private static final boolean isStorage(boolean require) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        if (!require && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }
}
