/*
 * Stores objects as XML files in the app's cache directory, using the Simple XML Persister. Each
 * file is named with its key plus today's date, so entries from another day are never read back.
 * Product master data uses keys built from product_master and an exchange code, and reading it
 * first deletes every product_master file not dated today. All methods swallow their failures:
 * writes and deletes only print a stack trace, and reads return null.
 */
package hk.com.lanberel.util;

import android.content.Context;
import android.os.Environment;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.xml.model.product_master_response;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class CacheStore {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    volatile static CacheStore instance = null;

    public static CacheStore getInstance() {
        if (instance == null) {
            synchronized (CacheStore.class) {
                if (instance == null)
                    instance = new CacheStore();
            }
        }

        return instance;
    }

    public void writeToTodayCache(Object l_object,String a_path) {
        // The name is the key, an underscore, the date as yyyyMMdd and .xml. Locale.ENGLISH keeps
        // the digits ASCII whatever the device locale, so reads and cleanup build the same string.
        String filePathName = a_path+"_" + new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date())+".xml";

        try {
            String debugInfo="product_master" +" writeToTodayCache : "+filePathName;

            Serializer l_serializer =new Persister();
            // getCacheDirectory chooses between external and internal cache on every call. If
            // storage state changes, a file written to one may be looked for in the other.
            File l_resultFile = new File(getCacheDirectory(),filePathName);


            // Errors, including a serialisation failure, are only printed; the caller is not told
            // that the cache was not written.
            l_serializer.write(l_object,l_resultFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes each file whose name contains product_master but not today's yyyyMMdd string, which
     * keeps today's entries for every exchange.
     */
    public void clearOldProductMasterCache(){
        try
        {
            String currentDateString=new SimpleDateFormat("yyyyMMdd",Locale.ENGLISH).format(new Date());

            // If the directory is unavailable, the failure is caught below and nothing is deleted.
            File[] fileList = getCacheDirectory().listFiles();

            for(int iCount1=0;iCount1<fileList.length;iCount1++) {
                if ((fileList[iCount1].getName().contains("product_master")) &&
                        (!fileList[iCount1].getName().contains(currentDateString)))

                {
                    String debugInfo="product_master" +" clearAllProductMasterCache : "+fileList[iCount1].getName();

                    // The result of delete is ignored, so a file that cannot be deleted simply
                    // stays.
                    fileList[iCount1].delete();
                }
            }
        }catch (Throwable ex){
            ex.printStackTrace();
        }


    }


    /**
     * Uses the external cache when external storage is mounted writable, otherwise the internal
     * one. Returns null if the lookup throws.
     */
    public File getCacheDirectory() {
        try {
            Context l_context = ExtendedApplication.getAppContext();
            File resultFile = null;
            if (isExternalStorageWritable()) {
                resultFile =  l_context.getExternalCacheDir();
            } else {
                resultFile = l_context.getCacheDir();
            }

            return resultFile;
        }catch (Exception e) {

            return null;
        }
    }

    /**
     * True for both the mounted and the mounted read-only states.
     */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is available for read and write */
    public  boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Builds the same dated name as writeToTodayCache and deserialises that file as a_class. A
     * missing file or a parse error yields null.
     */
    public Object readFromTodayCache(String a_path,Class a_class) {
        Object result = null;
        try {
            Serializer serializer = new Persister();
            // Passing milliseconds works because DateFormat.format accepts a Number as a time
            // value.
            String filePathName = a_path + "_" + new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date().getTime())+".xml";

            String debugInfo="product_master" +" getFromTodayCache : "+filePathName;

            File sourceFile = new File(getCacheDirectory(), filePathName);

            result = serializer.read(a_class, sourceFile);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Deletes every product_master file, whatever its date, for all exchanges.
     */
    public void clearAllProductMasterCache(){
        try
        {
            File[] fileList = getCacheDirectory().listFiles();

            for(int iCount1=0;iCount1<fileList.length;iCount1++) {
                if (fileList[iCount1].getName().contains("product_master"))

                {
                    String debugInfo="product_master" +" clearAllProductMasterCache : "+fileList[iCount1].getName();

                    fileList[iCount1].delete();
                }
            }
        }catch (Throwable ex){
            ex.printStackTrace();
        }


    }

    public void writeProductMasterCache(product_master_response l_object,String a_exgCode){

        // The key is product_master_ plus the exchange code, so code HK is stored under
        // product_master_HK plus the date suffix.
        writeToTodayCache(l_object,String.format("%s_%s","product_master",a_exgCode));
    }

    /**
     * Clears out older days first, then reads today's file. Null means a cache miss or any
     * failure, including a stored object of the wrong type.
     */
    public product_master_response readProductMasterCache(String a_exgCode){
        try {
            clearOldProductMasterCache();

        product_master_response result=(product_master_response)readFromTodayCache(String.format("%s_%s","product_master",a_exgCode),product_master_response.class);

        return result;
        }catch (Throwable ex){
            ex.printStackTrace();
        }
        return null;
    }
}
