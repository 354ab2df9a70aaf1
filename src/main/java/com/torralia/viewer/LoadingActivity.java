/*
 * Runs the splash screen that decides where the user goes after launch. onStart either asks for
 * runtime permissions through a confirm dialog on the first start, or goes straight to isneedAuth.
 * isneedAuth does a one-time cleanup of an auth folder and loads the user info. On its first call
 * per instance it also picks the cn or com server set, from a stored value or an IP lookup in
 * CheckIpIsCN. Every path ends in setSDKLogin, which posts mFinishRunnable to open MainActivity or
 * the login screen. A publicity-image path can also show a downloaded picture for a set time
 * before that same finish step.
 */
package com.torralia.viewer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.torralia.viewer.entity.Publicity;
import com.torralia.viewer.http.HttpApi;
import com.torralia.viewer.login.UserAccountLogin;
import com.torralia.viewer.login.UserInfo;
import com.torralia.viewer.utils.FileUtils;
import com.torralia.viewer.utils.LocaleHelper;
import com.torralia.viewer.utils.PrefUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

public class LoadingActivity extends Activity{
    /**
     * Makes the region choice and login hand-off happen once, even though onStart can run again.
     */
    private boolean isFirst=true;
    private ImageView mLoadingview;
    private Bitmap bitmap;
    private String imgurl;
    private JSONObject result;
    private Publicity publicity;
    public float windowWidth;
    public float windowHeight;
    private MyViewerHelper myViewerHelper;
    private static final String TAG = "LoadingActivity";
    private UserInfo mUserInfo;
    private boolean isFirstStart;
    /**
     * Permissions requested together on API 23+ after the user confirms the explanation dialog.
     */
    private String[] per = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private String is_cn_url;
    private AlertDialog.Builder builder;
    private Runnable perRunnable = new Runnable() {
        @Override
        public void run() {
            // Runtime permissions only exist when both the target SDK and the device are at least
            // 23, so older setups skip the dialog.
            if (getApplicationInfo().targetSdkVersion < 23 || Build.VERSION.SDK_INT < 23) {
                    isneedAuth();
            }else{
                // 用户权限 设置弹出框
                if (builder == null) {
                    builder = new AlertDialog.Builder(LoadingActivity.this);
                    builder.setMessage(R.string.get_permission_tip);
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            finish();
                        }
                    });
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // 此对话框可以自定义，调用AndPermission api实现下面方法
                            AndPermission.with(LoadingActivity.this)
                                    .permission(per)
                                    .onDenied(new Action() {
                                        @Override
                                        public void onAction(List<String> permissions) {
                                            // A denial shows the same explanation again, so the
                                            // user can only grant or cancel, and cancel finishes
                                            // the activity.
                                            builder.show();
                                        }
                                    })
                                    .onGranted(new Action() {
                                        @Override
                                        public void onAction(List<String> permissions) {
                                            // Clearing isFirstStart here means later launches skip
                                            // the permission dialog.
                                            SharedPreferences preferences = getSharedPreferences("FirstStart", LoadingActivity.this.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = preferences.edit();
                                            //存入数据
                                            editor.putBoolean("isFirstStart", false);
                                            //提交修改
                                            editor.commit();
                                            isneedAuth();
                                        }
                                    })
                                    .start();
                        }
                    });
                    builder.show();
                }
            }
        }
    };

    // Handler
    private Handler mHandler = new Handler();
    private static final String AUTH_PATH = "auth_path";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //设置窗口--取消标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置窗口--全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        mLoadingview = (ImageView) findViewById(R.id.loading);

        // If the helper already exists, the app is running, so this brings MainActivity forward
        // and closes the splash.
        if(MyViewerHelper.isCreate()){
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    // 删除授权文件
    private void deleteAuthFile() {
        if(FileUtils.hasSDCard()){
            // The folder sits at the root of external storage and is only removed when it exists
            // as a directory.
            String url=Environment.getExternalStorageDirectory().getAbsolutePath()+"/ViewerAuth_com.torralia.viewer";
            Log.i(TAG, "url:" + url);
            File file = new File(url);
            if (file != null && file.isDirectory()) {
                Log.i(TAG, "isDirectory");
                FileUtils.deletelistFilesForLoading(url);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences sharedPreferences = getSharedPreferences("FirstStart",
                this.MODE_PRIVATE);
        isFirstStart = sharedPreferences.getBoolean("isFirstStart", true);
        if (isFirstStart) {
            // The 500 ms delay lets the window show before the permission dialog appears.
            mHandler.postDelayed(perRunnable, 500);
        }else{
            isneedAuth();
        }
    }

    // 判断是否需要删除授权文件
    private void isneedAuth() {
        // AUTH_PATH starts false, so the auth folder is deleted on the first run. The flag is then
        // stored as true so the deletion never repeats.
        boolean needDeleteAuth = PrefUtils.getBoolean(this, AUTH_PATH);
        if (!needDeleteAuth) {
            deleteAuthFile();
            PrefUtils.putBoolean(this, AUTH_PATH, true);
        }

        mUserInfo = UserInfo.getUserInfo(getApplicationContext());
        if (isFirst) {
            isFirst = false;
            //获取ip所属地
            is_cn_url = PrefUtils.getString(this, "com_or_cn");
            // An empty stored value means no region was ever chosen, so the IP check runs and
            // later calls setSDKLogin itself. Any value other than "cn" is treated as com.
            if(is_cn_url.isEmpty()){
                new CheckIpIsCN().execute();
            }else{
                if(is_cn_url.equals("cn")){
                    LocaleHelper.getInstance().setCnUrl();
                }else {//"com"
                    LocaleHelper.getInstance().setComUrl();
                }//End of if else
                setSDKLogin();
            }//End of if (is_cn_url.isEmpty())
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this); //统计时长
    }

    private void setSDKLogin() {
        myViewerHelper= MyViewerHelper.getInstance(getApplicationContext());
        // The helper must exist before mFinishRunnable runs, because that runnable clears its
        // login listener.
        errorFinish();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this); //统计时长
    }

    /**
     * Left empty so the back key cannot leave the splash screen.
     */
    @Override
    public void onBackPressed() {
    	
    }
    
    private void getHttpBitmap() {
        publicity=new Publicity();
        // Network work runs off the main thread. Any failure in the request, the JSON parsing or
        // the download fills every field with "0" and moves on to the next screen.
        new Thread(){
            @Override
            public void run(){
                try {
                    result=requestByGet();
                    parseJson(result);
                    getBitmapFromUrl();

                } catch (Exception e) {
                    //出现异常后的处理
                    publicity.isShow="0";
                    publicity.alwaysShow="0";
                    publicity.releaseTime="0";
                    publicity.displayTime="0";
                    publicity.startTime="0";
                    publicity.endTime="0";
                    publicity.imageUrl="0";
                    errorFinish();
                }
            }
        }.start();
    }
    //错误处理---
    private void errorFinish(){
        // Posting to the main handler lets background threads trigger the hand-off. onDestroy can
        // still cancel it.
        mHandler.post(mFinishRunnable);
    }
    private  void getBitmapFromUrl() {
        try {
            imgurl=publicity.imageUrl;
            bitmap = parseBitmap(imgurl);
            writebitmap(bitmap,"yyp2p");//保存图片
            // startTime and endTime are compared with System.currentTimeMillis, so they must be
            // epoch milliseconds. For example, with start 1000, end 5000 and now 3000 the image is
            // shown, and displayTime "2000" delays the hand-off by two seconds.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    long currentTime=System.currentTimeMillis();//系统当前时间
                    if(currentTime>=Long.valueOf(publicity.startTime)&&currentTime<=Long.valueOf(publicity.endTime)){
                        // readbitmap first scales by width, then changesize stretches the result
                        // to the full window.
                        mLoadingview.setImageBitmap(changesize(readbitmap("yyp2p")));// 读取图片并且调整大小，适应屏幕
                        mHandler.postDelayed(mFinishRunnable, Long.valueOf(publicity.displayTime));//跳转页面
                    }else{
                        errorFinish();
                    }
                }
            });
        } catch (Exception e) {
            //图片显示异常跳转
            errorFinish();
            e.printStackTrace();
        }
    }
    private  Bitmap parseBitmap(String result) throws Exception {
        // Both timeouts use TIMEOUT (10 s). decodeStream gives null for data it cannot decode.
        URL url = new URL(result);
        // 使用 HttpURLConnection打开连接
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        //设置超时时间（毫秒），setConnectTimeout(0)为没有超时时间
        conn.setConnectTimeout(TIMEOUT);
        //设置读取的超时时间（毫秒），setReadTimeout(0)为没有超时时间
        conn.setReadTimeout(TIMEOUT);
        //连接-输入流
        conn.connect();
        InputStream in = conn.getInputStream();
        //将输入流转换成Bitmap对象
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        conn.disconnect();

        return bitmap;
    }

    // 保存图片
    public void writebitmap(Bitmap bitmap, String picname) throws Exception {
        // A null bitmap writes nothing, so an earlier saved file under the same name stays.
        if (bitmap != null) {
            ByteArrayOutputStream bos = null;
            FileOutputStream fos = null;
            try {
                bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                byte[] b = bos.toByteArray();
                // Mode 0 is MODE_PRIVATE, which overwrites the file in the app's private storage.
                fos = openFileOutput(picname, 0);
                fos.write(b, 0, b.length);
            } finally {
                //close操作
                try {
                    if (bos != null) {
                        bos.flush();
                        bos.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    //解析json数据
    private void parseJson(JSONObject jsonObject) throws Exception {
        // getString throws when a key is missing, which sends getHttpBitmap to its fallback
        // branch.
        publicity.isShow=jsonObject.getString("isShow");
        publicity.alwaysShow=jsonObject.getString("alwaysShow");
        publicity.releaseTime=jsonObject.getString("releaseTime");
        publicity.displayTime=jsonObject.getString("displayTime");
        publicity.startTime=jsonObject.getString("startTime");
        publicity.endTime=jsonObject.getString("endTime");
        publicity.imageUrl=jsonObject.getString("imageUrl");

        Log.i("viewer_publicity", publicity.alwaysShow);
    }
    public JSONObject requestByGet() throws Exception {
        //1.定义url对象
        URL url = new URL("http://ads.example/publicity/index.php");
        //2.获取HttpUrlConnection 对象
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        //3.连接超时
        conn.setConnectTimeout(10000);
        //4.读取超时--服务器端返回数据的时间
        conn.setReadTimeout(10000);
        //5.请求方式为GET
        conn.setRequestMethod("GET");
        //6.开始请求
        InputStream is=conn.getInputStream();
        // Lines are joined with newlines and the whole body must be one JSON object, or the
        // constructor throws.
        BufferedReader reader=new BufferedReader(new InputStreamReader(is));
        StringBuffer sb=new StringBuffer();
        String line=null;
        while((line=reader.readLine())!=null){
            sb.append(line+"\n");
        }
        //7.得到接口返回的结果
        return new JSONObject(String.valueOf(sb));
    }

    //读取图片并且调整大小，适应屏幕
    public Bitmap readbitmap(String picname) {
        Bitmap bitmap = null;
        try {

            FileInputStream fis = this.openFileInput(picname);
            BitmapFactory.Options op=new BitmapFactory.Options();
            bitmap=BitmapFactory.decodeStream(fis,null,op);

            // Options are filled by the decode, giving the stored image's pixel size.
            int w=op.outWidth;
            int h=op.outHeight;
            // The scale is uniform and based on width only. For example, a 540x960 image on a
            // 1080-pixel-wide window gives 2.0 and becomes 1080x1920.
            float ws=windowWidth/w;
            Matrix matrix = new Matrix();
            //设置缩放
            matrix.postScale(ws, ws);
            //创建新的图片
            bitmap = Bitmap.createBitmap( bitmap, 0, 0,w, h, matrix, true);
            fis.close();
        } catch (Exception e) {

        }
        // On any exception this returns whatever was last assigned: the unscaled decode or null.
        return bitmap;
    }
    //调整图片大小，适应屏幕
    public Bitmap changesize(Bitmap b){
        try {
        	int w = b.getWidth();
            int h = b.getHeight();
              // These calls also update the windowWidth and windowHeight fields that readbitmap
              // uses.
              windowHeight=getWinHeight();
              windowWidth=getWinWidth();
              // Width and height are scaled on their own. For example, 720x1280 shown on 1080x2160
              // gives 1.5 and 1.6875, so the image fills the screen exactly.
              float ww = windowWidth/w;
              float wh=windowHeight/h;
            Matrix matrix = new Matrix();
            //设置缩放
            matrix.postScale(ww, wh);
            //创建新的图片
            b = Bitmap.createBitmap( b, 0, 0,w, h, matrix, true);
        } catch (Exception e) {

        }
        // A null input throws inside the try and comes back as null.
        return b;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mHandler!=null){
            // Removes the pending permission prompt and any delayed hand-off, so neither runs
            // after the activity is gone.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Reads the default display's metrics in pixels.
     */
    public  float getWinWidth() {
        //获取窗口对象
        WindowManager win =getWindowManager();
         //获取默认的显示对象
         Display dis =win.getDefaultDisplay();
         //新建DisplayMetrics对象，用来存放获取的手机属性
         DisplayMetrics dm = new DisplayMetrics();
         //将手机显示属性存放到dm对象中
         dis.getMetrics(dm);
         //获取手机宽度像素
         float w = dm.widthPixels;
        return w;
    }
    public  float getWinHeight() {
        //获取窗口对象
        WindowManager win =getWindowManager();
         //获取默认的显示对象
         Display dis =win.getDefaultDisplay();
         //新建DisplayMetrics对象，用来存放获取的手机属性
         DisplayMetrics dm = new DisplayMetrics();
         //将手机显示属性存放到dm对象中
         dis.getMetrics(dm);
         //获取手机高度像素
         float h= dm.heightPixels;
        return h;
    }

    Runnable mFinishRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent=new Intent();
            // mUserInfo is loaded in isneedAuth, and myViewerHelper in setSDKLogin, before this is
            // posted.
            if(mUserInfo.isLogin) {
                intent.setClass(getApplicationContext(), MainActivity.class);
            }else {
                intent.setClass(getApplicationContext(), UserAccountLogin.class);
            }
            myViewerHelper.setLoginListener(null);

            startActivity(intent);
            finish();
        }
    };

    private static final int TIMEOUT = 10 * 1000;// 超时

    /**
     * @Description: 检测网络环境 中国大陆 来设置地址
     */
    public class CheckIpIsCN extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            // The endpoint answers with the country name for the caller's IP. An IOException
            // leaves the result null.
            String url = "https://update.example/17monipdb/test.php";
            String result = null;
            try {
                result = HttpApi.getInstance().sendHttpGet(url);
            } catch (IOException e) {
                e.printStackTrace();
                Log.i(TAG,"get ip HttpApi error:" + e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG,"get ip result:" + result);
            // No answer and an answer of 中国 both select the cn servers. Any other text selects
            // com. Login then continues either way.
            if(result == null || result.isEmpty()){//无网断默认为cn
                Log.i(TAG,"set CN");
                LocaleHelper.getInstance().setDefaultUrlForGetHttpFailer(LoadingActivity.this,true);
            }else {
                if (result != null && result.equals("中国")) {
                    Log.i(TAG,"set CN");
                    LocaleHelper.getInstance().setDefaultUrlForGetHttpFailer(LoadingActivity.this,true);
                } else {//com
                    Log.i(TAG,"set COM");
                    LocaleHelper.getInstance().setDefaultUrlForGetHttpFailer(LoadingActivity.this,false);
                }
            }//End of if(result == null)
            setSDKLogin();
        }//End of onPostExecute
    }//End of class CheckIpIsCN
}
