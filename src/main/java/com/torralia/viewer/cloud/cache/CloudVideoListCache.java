/*
 * Holds the video-bean list for each cid in a HashMap and mirrors it as JSON to a private app file
 * named by the cid's hash code. setCache writes both copies. getCache answers from the map and
 * otherwise reads and parses the file. deleteCache drops both copies. One shared instance is made
 * on the first getInstance call and keeps that call's Context.
 */
package com.torralia.viewer.cloud.cache;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torralia.viewer.cloud.bean.CloudAvsVideoBean;
import com.torralia.viewer.http.JsonSerializer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudVideoListCache {

    private static CloudVideoListCache instance;
    Context context;
    private Map<String,List<CloudAvsVideoBean>> map ;

    /**
     * Context arguments passed after the first call are ignored, since the instance already
     * exists.
     */
    public static CloudVideoListCache getInstance(Context context) {
        if (instance == null) {
            instance = new CloudVideoListCache(context);
        }
        return instance;
    }

    private CloudVideoListCache(Context context) {
        this.context=context;
        map = new HashMap<>();

    }
    public void setCache(String cid, List<CloudAvsVideoBean> list){
        try {
            map.put(cid,list);
            // The file name is the decimal hashCode of cid, so it can start with a minus sign.
            // MODE_PRIVATE replaces any earlier file of that name.
            FileOutputStream fos = context.openFileOutput(String.valueOf(cid.hashCode()), context.MODE_PRIVATE);
            // Encoded with the platform default charset, the same charset getCache uses to decode.
            fos.write(JsonSerializer.serialize(list).getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public List<CloudAvsVideoBean> getCache(String cid){
        // On a map miss the file is read, and the parsed list is returned directly without being
        // put into the map, so each later miss reads the file again. A missing or unreadable file
        // ends in the catch, and the method then returns the map's null.
        if (map.get(cid)==null){
            FileInputStream inStream = null;
            try{
                inStream =context.openFileInput(String.valueOf(cid.hashCode()));
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while( (len=inStream.read(buffer)) != -1){
                    outStream.write(buffer, 0, len);
                }
                byte[] content_byte = outStream.toByteArray();

                String content = new String(content_byte);
                Type type = new TypeToken<ArrayList<CloudAvsVideoBean>>(){}.getType();
                return JsonSerializer.deSerialize(content,type);
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return map.get(cid);
    }

    public void deleteCache(String cid){
        try {
            map.remove(cid);
             // Errors here are swallowed, so a missing file or a failed delete is not reported.
             context.deleteFile(String.valueOf(cid.hashCode()));
        }catch (Exception e){

        }
    }

}
