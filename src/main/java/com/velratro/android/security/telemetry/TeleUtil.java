/*
 * Telemetry helpers built around one application context. They format timestamps as UTC
 * "yyyy-MM-dd HH:mm:ss", read package data through PackageManager (names, install time, installer,
 * icons, APK archives), report device states (encryption, device admin, accessibility service) and
 * write to DatabaseHelper. The constructor must run first: it sets the static context and database
 * shared by all instances plus the per-instance packageManager and dbHelper. Database writes and
 * deletions run on new threads and return at once, so callers cannot tell when they finish. Icon
 * hashing always goes through drawableToBitmap and then hashBitmap.
 */
package com.velratro.android.security.telemetry;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.velratro.android.rusecurity.web_protection.MyAccessibilityService;
import com.velratro.android.security.db_manager.dbAdapter.AppDatabase;
import com.velratro.android.security.db_manager.db_util.DatabaseHelper;
import com.velratro.android.security.db_manager.entities.ApplistDetails;
import com.velratro.android.security.db_manager.entities.ErrorsListDetails;
import com.velratro.android.security.db_manager.entities.TeleFieldsList;
import com.velratro.android.security.malware_protection.ScheduledScanConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class TeleUtil {
    PackageManager packageManager;
    final String LOG_TAG = "K7Activity";
    /**
     * Static, so each construction replaces the database handle and context used by every TeleUtil
     * instance.
     */
    private static AppDatabase mDb;
    DatabaseHelper dbHelper ;
    private static Context mContext;
    //-------------Constuctor----------------//
    public TeleUtil(final Context context) {
        mContext=context.getApplicationContext();
        packageManager=mContext.getPackageManager();
          mDb=AppDatabase.getInstance(mContext);
         dbHelper = new DatabaseHelper(mContext);
    }

    /*---------------------------------------*/
    public String getScanLoc(){
        // Depends only on the scan configuration flag: true gives "SD Card", false gives
        // "Internal".
        if(ScheduledScanConfig.getInstance(mContext).shouldScanInternalSDCard())
            return "SD Card";
            else{
                Log.i("internAL SCAN","");
            return "Internal";}
    }
    /*---------------------------------*/
    public boolean checkLocationPermission() {
        // Returns true only when both coarse and fine location are granted; either one alone gives
        // false.
        return (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /*---------------------------- Store Name---------------------------------*/
    public String  getStoreName(String packageName){
        // Null or any unlisted installer package falls back to "Other Store"; matching is exact
        // and case-sensitive.
        String storeName="Other Store";
        if(packageName!=null) {
            if (packageName.equals("com.amazon.venezia"))
                storeName="Amazon store";
            else if(packageName.equals("com.android.vending"))
                storeName="Google Play store";
            else if(packageName.equals("com.huawei.appmarket"))
                storeName="Huwaei App Gallery";
            else if(packageName.equals("com.sec.android.app.samsungapps"))
                storeName="Samsung store";
        }

        return storeName;
    }
    /*----------------------App Installed time----------------------------*/

        public String getAppInstallTime(String pckName){
            // Returns "" for a null name or a package that is not installed. firstInstallTime is
            // in epoch milliseconds, so 0 would format as "1970-01-01 00:00:00".
            String dateValue="";
            if(pckName!=null){
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    long installtimeMillisec = packageManager.getPackageInfo(pckName, 0).firstInstallTime;
                    Date dateInstalled = new Date(installtimeMillisec);
                    dateValue = simpleDateFormat.format(dateInstalled);
                    return dateValue;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return dateValue;
        }

    /*--------------------------Date formation-----------------------------------------------------*/
    public String dateFormater(final long dateValue){
        // Zero is treated as unset and becomes "" rather than the epoch date.
        if(dateValue==0) return  "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(dateValue);
    }

    public String unixConvertor(final long last_Seen){
        //convert seconds to milliseconds
        Date date = new Date(last_Seen*1000L);
        SimpleDateFormat jdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        jdf.setTimeZone(TimeZone.getTimeZone("UTC")); // give a timezone reference for formatting
        String formattedDate = jdf.format(date);
        return formattedDate;
    }

    /*--------------------------Disk encryption status-----------------------------------*/
    public Boolean getDES(){
        boolean encrypted=false;
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        int activation = devicePolicyManager.getStorageEncryptionStatus();
        // ACTIVATING counts as encrypted along with the two active states. Inactive, unsupported
        // and any unknown status give false.
        switch (activation) {
            case DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE:
            case DevicePolicyManager.ENCRYPTION_STATUS_ACTIVATING:
            case DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER:
                encrypted = true;
                break;
            case DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE:
            case DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED:
            default:
                encrypted = false;
        }
        return encrypted;
    }
    /*--------------------------Market Name-----------------------------------*/
    public String getMarketName(String packageName){
        String marketName="";
        if(packageName!=null)
            marketName=packageManager.getInstallerPackageName(packageName);
        return marketName;
    }

    public String getAppName(String pckName){
        ApplicationInfo applicationInfo=null;
        String applicationName="";
        try {
            // Returns "" when the package is not found; the label is whatever PackageManager
            // resolves for the current locale.
            applicationInfo=packageManager.getApplicationInfo(pckName, PackageManager.GET_META_DATA);
            applicationName = packageManager.getApplicationLabel(applicationInfo).toString();

        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();

        }
        return applicationName;
    }

    /*--------------------------Get Removal Status from path-----------------------------------*/
    public Boolean getRemovalStatusFromPath(String path){
        boolean removed=false;
        // Reports true whenever nothing exists at the path, so a file that never existed also
        // reads as removed.
        File f =new File(path);
        if(f.exists())
            removed=false;
        else
            removed=true;
        return removed;
    }
    /*--------------------------Delete pending telemetry events of a type-----------------------------------*/
    public void deletePendingTeleData(final String type) {
        Thread ts=new Thread(new Runnable() {
            public void run() {
                // Ids are read first and then used to delete from three places in this order.
                // Nothing is deleted when no event of the type is pending.
                List<Integer> eventMasterIds = dbHelper.getEventMasterIdsByType(type);
                if (eventMasterIds.size() != 0) {
                    dbHelper.deleteEventsById(eventMasterIds);
                    dbHelper.deleteEventsFromMasterById(eventMasterIds);
                    dbHelper.deleteEventUrlsById(eventMasterIds);
                }
            }
        });
        ts.start();
    }

    /**
     * The mContext parameter shadows the static field. getActiveAdmins returns null when no admin
     * is active, which is handled as false.
     */
    public boolean isDeviceAdmin(final Context mContext, final String packageName){
        boolean isAdmin=false;
        DevicePolicyManager dpm = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        List<ComponentName> deviceAdmins = dpm.getActiveAdmins();
        if (deviceAdmins==null) return false;
        for(ComponentName i: deviceAdmins){
            if(i.getPackageName().equals(packageName))
                return true;
        }
        return isAdmin;
    }
    /*-----------------------Check user level privilege-----------------*/

    public boolean isAccessibilitySettingsOn(final Context mContext, String pckgname) {
        int accessibilityEnabled = 0;
        // Builds the "package/fully.qualified.ClassName" form used in the enabled-services
        // setting, so the check works only for this one service class.
        final String service = pckgname + "/" + MyAccessibilityService.class.getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v(LOG_TAG, "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(LOG_TAG, "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        // If the master switch is off, or was not found and left at 0, the service list is never
        // read and the result is false.
        if (accessibilityEnabled == 1) {
            Log.v(LOG_TAG, "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                // The enabled-services setting is a colon-separated list. Each entry is compared
                // case-insensitively, and the first match returns true.
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    Log.v(LOG_TAG, "-------------- > accessibilityService :: " + accessibilityService + " " + service);
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        Log.v(LOG_TAG, "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v(LOG_TAG, "***ACCESSIBILITY IS DISABLED***");
        }
        return false;
    }

    /*-------------------------Store Fields list in database---------------------------------------*/

    public void  storeTeleFieldsData(){
        Thread ts=new Thread(new Runnable() {
            public void run() {

                List<TeleFieldsList> allTeleField = new ArrayList<>();

                // Each field from FieldsListHelper is stored with its visibility and a field
                // status of true, all in one insert after the loop.
                Map<String, Boolean> fieldListItem = new FieldsListHelper().getTheFieldList(mContext);
                for (Map.Entry<String, Boolean> entry : fieldListItem.entrySet()) {
                    TeleFieldsList detail = new TeleFieldsList();
                    detail.setFieldName(entry.getKey());
                    detail.setVisibility(entry.getValue());
                    detail.setFieldStatus(true);
                    allTeleField.add(detail);
                }
                dbHelper.insertTeleFieldsDetails(allTeleField);
            }
        });
        ts.start();
    }

    /*-------------------------Get String value from ID --------------------------------------------*/
    public String findStringById(int id){
        // Throws Resources.NotFoundException when the id has no string resource.
        String str= mContext.getResources().getString(id);
      return str;
    }

    /*--------------------Insert all installed apps (user and system)--------------------------------*/
    public void storeAppData() {
        Thread ts = new Thread(new Runnable() {
            public void run() {
                List<ApplistDetails> alldata = new ArrayList<>();
                if (packageManager != null) {
                    // Every installed package is read with its permissions. The type is 0 unless
                    // FLAG_SYSTEM is set, and install and update times go through dateFormater, so
                    // a zero time is stored as "".
                    List<PackageInfo> packList = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
                    for (int i = 0; i < packList.size(); i++) {
                        PackageInfo pi = packList.get(i);
                        String appName = pi.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
                        int type = ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) ? 0 : 1;
                        try {
                            // A failure building one entry is logged and skipped. The rest of the
                            // list is still inserted in a single call below.
                            alldata.add(new ApplistDetails(appName, pi.packageName, pi.versionName, dateFormater(pi.firstInstallTime), dateFormater(pi.lastUpdateTime), type, false, null, 0,0, 3));
                        }catch (Exception e){e.printStackTrace();}
                    }
                    dbHelper.insertAppDetails(alldata);
                }
            }
        });
        ts.start();

    }
    /*-------------------Compute SHA-256 of the signatures of a fixed package ---------------------------------*/

    public void  getSHAValue(String packageName){
        PackageInfo info;
        try {
            info = mContext.getPackageManager().getPackageInfo("com.huawei.hifolder",     PackageManager.GET_SIGNATURES);
            // For each signature of the package named in the literal, its bytes are hashed with
            // SHA-256 and the digest is Base64-encoded into a local string.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(signature.toByteArray());
                String   something = new String(Base64.encode(md.digest(), 0));
                Log.i("va","sfsdf");
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

    }
    /*-------------------Hash file contents ---------------------------------*/

    private static String hashFile(File file, String algorithm) {
        // Streams the file in 1024-byte chunks into the digest and returns lowercase hex. It
        // returns "" on an I/O error or an unknown algorithm name.
        try (FileInputStream inputStream = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance(algorithm);

            byte[] bytesBuffer = new byte[1024];
            int bytesRead = -1;

            while ((bytesRead = inputStream.read(bytesBuffer)) != -1) {
                digest.update(bytesBuffer, 0, bytesRead);
            }

            byte[] hashedBytes = digest.digest();

            return convertByteArrayToHexString(hashedBytes);
        } catch (IOException ex) {
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }

        return "";
    }
    private static String convertByteArrayToHexString(byte[] arrayBytes) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < arrayBytes.length; i++) {
            // Adding 0x100 forces three hex digits so substring(1) keeps exactly two with a
            // leading zero: byte 0x0a gives 266, "10a", then "0a".
            stringBuffer.append(Integer.toString((arrayBytes[i] & 0xff) + 0x100, 16)
                    .substring(1));
        }
        return stringBuffer.toString();
    }
    /*-------------------------------Logo Hash Value-----------------------------------------*/
    public String getLogoHashValue(String pkName) {
        String hash="";
        try {
             // Returns "" when the package is not found, and null when the icon type is not
             // handled by drawableToBitmap.
             hash=hashBitmap(drawableToBitmap(mContext.getPackageManager().getApplicationIcon(pkName)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return hash;
    }
    /*---------------------- Getting App Name from APK--------------*/

public  String getNameFromApk(final String path){
    // Only paths ending in lowercase ".apk" are parsed; any other path, or an archive the platform
    // cannot parse, gives null.
    if(!path.endsWith(".apk")){return null;}
    PackageInfo packInfo=mContext.getPackageManager().getPackageArchiveInfo(path, 0);
    if(packInfo==null){
        return null;
    }
    String appName = (String)packInfo.applicationInfo.loadLabel(mContext.getPackageManager());
    return appName;

}
  /*----------------------Getting Package Name from APK--------------*/
    public  String getPackagenameFromApk(final String path){
        if(!path.endsWith(".apk")){return null;}
        PackageInfo packInfo=  mContext.getPackageManager() .getPackageArchiveInfo(path, 0);
        if(packInfo==null){
            return null;
        }else{
            return packInfo.applicationInfo.packageName;
        }
    }
    /*----------------------Logo Hash Value from APK--------------*/
    public String  getLogoHashValueFromApk(final  String path){
        if(!path.endsWith(".apk")){return null;}
        PackageInfo packInfo=  mContext.getPackageManager() .getPackageArchiveInfo(path, 0);
        if(packInfo==null){
        return null;
        }
        // loadIcon reads resources from the application's source paths, so both are pointed at the
        // archive to load the icon from a file that is not installed.
        packInfo.applicationInfo.sourceDir = path;
        packInfo.applicationInfo.publicSourceDir = path;
        return hashBitmap(drawableToBitmap(packInfo.applicationInfo.loadIcon(mContext.getPackageManager())));
    }

    public  Bitmap drawableToBitmap(Drawable drawable){
        Bitmap bitmap = null;
        if (drawable == null) {
            return bitmap;
        }

        // Vector and adaptive icons are drawn at their intrinsic size onto a new ARGB_8888 bitmap.
        // A BitmapDrawable hands back its own bitmap, and any other drawable type yields null.
        if (drawable instanceof VectorDrawableCompat ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && drawable instanceof VectorDrawable) ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && drawable instanceof AdaptiveIconDrawable)) {

            // Before Lollipop, only VectorDrawableCompat can reach this branch, and it is wrapped
            // and mutated before drawing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                drawable = DrawableCompat.wrap(drawable).mutate();

            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(),
                    canvas.getHeight());
            drawable.draw(canvas);

        } else if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }

        return bitmap;
    }

    /**
     * Mixes height, width and 20 sampled pixels by shifting left 7 and XOR-ing into an int, so
     * equal icons give equal strings. Pixel i is read at (i*50 % w, i*100 % height); for a 100x100
     * icon, i = 3 reads (50, 0).
     */
    public static String hashBitmap(Bitmap bitmap) {
        if(bitmap==null)return null;
        int h = 0;
        int w = bitmap.getWidth();
        int height = bitmap.getHeight();
        int numberOfPixelToScan = 20;
        h = (h << 7) ^ height;
        h = (h << 7) ^ w;
        for (int i = 0; i < numberOfPixelToScan; i++) {
            int p = i * 50;
            h = (h << 7) ^ bitmap.getPixel(p % w, i * 100 % height);
        }
        return Integer.toString(h);
    }

    /*-----------------------Storing error Message / summery ..............*/
    public  void storeErrorMessageInDB(String errorMsg,String errormode,String dateValue){
        // The error row is inserted on a new thread; any exception there is only logged.
        Thread ts=new Thread(new Runnable() {
            public void run() {
                try {
                        ErrorsListDetails errorPojo = new ErrorsListDetails(errorMsg,errormode, dateValue);
                        dbHelper.insertErrorDetails(errorPojo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ts.start();

    }
    /*------------Get Current date Time-----------------------------------------------*/
    public String getCurrentDate(){
        // Formats the current instant in UTC, matching the other timestamp strings in this class.
        Date now = Calendar.getInstance().getTime();
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(now);
    }
}
