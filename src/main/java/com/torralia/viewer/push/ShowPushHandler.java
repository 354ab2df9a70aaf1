/*
 * Fetches the media behind a push message in two background stages and turns a multi-image payload
 * into a GIF file. doThing gives each push bean a new request id and stores it in pushMap, then
 * hands the same object to AsyncUtil as both the work (call) and the completion callback
 * (onComplete). call runs requestImageUrl while the bean has no PushImageBean, and downloadImage
 * once it has one. onComplete resubmits the same id after a successful first stage, and otherwise
 * reports the bean to PushCallback and drops it from pushMap.
 */
package com.torralia.viewer.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.torralia.viewer.async.AsyncUtil;
import com.torralia.viewer.async.Callable;
import com.torralia.viewer.async.CallbackMessage;
import com.torralia.viewer.http.JsonSerializer;
import com.torralia.viewer.utils.ByteUtil;
import com.torralia.viewer.utils.FileUtils;
import com.torralia.viewer.utils.gifmaker.GifMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ShowPushHandler implements Callable<String>,CallbackMessage<String> {

	public static final int ADD_CID_SUCCESS = 2000;
	public static final int ADD_CID_FAIL = 2001;
	public static final int NOT_LOGIN = 2002;
	public static final int CID_EXIST = 2003;
	/**绑定的相机与登入的账号不是同一账号*/
	public static final int ADD_CID_HAS_BIND = 2004;
	public static final String TAG = "PUSH";
	public static final String REQUEST_IAMGE_URL_OK = "requestImageUrlOk";
	public static final String DOWNLOAD_IAMGE_OK = "downloadImageOk";
	public static final int NETWORK_SUCC = 200;
	/**
	 * The wait loop in createGif breaks only once the count exceeds this value, so 3 allows up to
	 * four one-second sleeps, roughly four seconds, before giving up.
	 */
	public static final int MAKE_GIF_WATING_COUNT = 3;//最大等待制作 GIF 超时次数
	private static final int PUSH_MULTI_IMAGE = 0;
	private static final int PUSH_GIF = 1;
	Context context;
	Handler handler;
	private Request picRequest;
	/**
	 * Holds each push bean from doThing until onComplete ends its chain; both stages look the bean
	 * up here by request id.
	 */
	private Map<Integer, PushDataBean> pushMap = new HashMap<Integer, PushDataBean>();
	/**
	 * Static, so every instance draws ids from one counter and ids never start over for a new
	 * handler.
	 */
	private static int request = 0;
	private int gitDelay = 1000;
	/**
	 * Bytes skipped at the start of the download before the first length prefix is read.
	 */
	private final int bufferHeadOffset = 4;
	/**
	 * Width of the length prefix in front of each image; ByteUtil.getInt turns these four bytes
	 * into the image size.
	 */
	private final int imageSizeBufferOffset = 4;
	List<Bitmap> imageList = new ArrayList<Bitmap>();
	/**
	 * Per request id, false while a GIF is being made and true once GifMaker reports success;
	 * createGif polls this flag.
	 */
	private Map<Integer,Boolean> makeGifStatus = new HashMap<Integer,Boolean>();
	private PushCallback callback = null;
	private ExecutorService mExecutorService = Executors.newCachedThreadPool();

	public ShowPushHandler(Context context, PushCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void doThing(PushDataBean pushBean) {
		Log.d(TAG, "doThing - - -> cid = "+pushBean.getServercid());
		// Pre-increment, so the first id is 1.
		int newRequest = ++request;
		pushMap.put(newRequest, pushBean);
		AsyncUtil.doAsync(newRequest, context, this, this);
	}

	// 请求推送一个 gif ：第一步：请求图片信息
	private String requestImageUrl(PushDataBean pushBean, int requestid) {
		// Stays null on a non-200 status, a JSON code other than 1000, or any exception;
		// onComplete then treats the push as finished.
		String result = null;
		try {
			String url = pushBean.getMedia_info().getUrl();
			Request request = new Request.Builder().get().url(url).build();
			OkHttpClient client = new OkHttpClient();
			Response response = client.newCall(request).execute();
			try {
				if(response.code() == NETWORK_SUCC) {
					String json = response.body().string();
					PushImageBean bean = JsonSerializer.deSerialize(json,PushImageBean.class);
					if(bean.getCode() == 1000) {
						pushBean.setPushImageBean(bean);
						result = REQUEST_IAMGE_URL_OK;
					}
				}
			} finally {
				// Closes the body in finally so the connection is released on every path,
				// including a failed parse.
				response.body().close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	//第二步：通过请求到的图片信息，去S3 下载对应多张缩略图，然后生成gif图
	private String downloadImage(PushDataBean pushBean, int requestid) {
		// Null unless the download returns 200 and createGif succeeds.
		String result = null;
		try {
			PushImageBean pushImageBean = pushBean.getPushImageBean();
			String url = pushImageBean.getData().getUrl();
			// Store type "0" needs the signed headers supplied by the image info response; any
			// other type is fetched from the bare URL.
			if(pushImageBean.getData().getStore_type().equals("0")) {
				picRequest = new Request.Builder().get()
				.addHeader("x-amz-content-sha256",pushImageBean.getData().getX_amz_content_sha256())
				.addHeader("X-Amz-Date",pushImageBean.getData().getX_Amz_Date())
				.addHeader("Authorization",pushImageBean.getData().getAuthorization())
				.url(url).build();
			}else{
				picRequest = new Request.Builder().url(url).build();
			}
			OkHttpClient picClient = new OkHttpClient();
			Response picResponse = picClient.newCall(picRequest).execute();
			try {
				if(picResponse.code() == NETWORK_SUCC) {
					//获取图片数据
					byte[] buffer = picResponse.body().bytes();
					//生成 GIF
					result = createGif(requestid,pushBean,buffer);
				}
			} finally {
				picResponse.body().close();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	//生成 GIF
	private String createGif(int requestid,PushDataBean pushBean, byte[] buffer) {
		// Only multi-image pushes are turned into a GIF; any other media type falls through to
		// return null.
		if(pushBean.getMedia_info().getType() == PUSH_MULTI_IMAGE) {//生成 GIF
			String gifPath = FileUtils.getGifPath(context, pushBean.getServercid(), pushBean.getCreatetime());
			if (gifPath == null) {
				return null;
			}
			imageList.clear();
			// A valid payload needs at least the 4-byte head plus one 4-byte length, so a buffer
			// under 8 bytes is rejected.
			if(buffer.length < bufferHeadOffset + imageSizeBufferOffset) {
				return null;
			}
			int offsetPosition = bufferHeadOffset;
			// Walks length-prefixed images. Example: in an 18-byte buffer whose prefix at offset 4
			// reads 10, offset moves to 8, bytes 8 to 17 are decoded, offset reaches 18 and the
			// loop ends.
			while(offsetPosition < buffer.length) {
				if(buffer.length - offsetPosition < imageSizeBufferOffset) {
					return null;
				}
				byte[] imageSizeBuffer = new byte[imageSizeBufferOffset];
				System.arraycopy(buffer, offsetPosition, imageSizeBuffer, 0, imageSizeBuffer.length);
				int imageDateLength = ByteUtil.getInt(imageSizeBuffer);
				// A zero or negative length ends parsing, and the images read so far are kept.
				if(imageDateLength <= 0) {
					break;
				}
				offsetPosition += imageSizeBufferOffset;
				// A length pointing past the end of the buffer rejects the whole payload, not just
				// the last image.
				if(imageDateLength > buffer.length - offsetPosition) {
					return null;
				}
				byte[] imageDateBuffer = new byte[imageDateLength];
				System.arraycopy(buffer,offsetPosition,imageDateBuffer,0,imageDateBuffer.length);
				offsetPosition += imageDateBuffer.length;
				Bitmap bitmap = BitmapFactory.decodeByteArray(imageDateBuffer,0,imageDateBuffer.length);
				imageList.add(bitmap);
			}
			// Set before GifMaker starts so the polling loop has a value to read and the
			// listener's containsKey check passes.
			makeGifStatus.put(requestid, false);
			GifMaker gifMaker = new GifMaker(gitDelay,mExecutorService);
			gifMaker.makeGifInThread(imageList,gifPath,new GifMaker.OnGifMakerListener() {
				@Override
				public void onMakeGifSucceed(String savePath) {
					// If the wait already timed out and removed the id, a late success leaves no
					// stale entry behind.
					if(makeGifStatus.containsKey(requestid)) {
						makeGifStatus.put(requestid,true);
					}
				}
			});
			int count = 0;
			// Blocks the background thread, checking the flag about once a second until it turns
			// true or the count limit is passed.
			while(!makeGifStatus.get(requestid)) {
				if(count > MAKE_GIF_WATING_COUNT) {
					break;
				}
				try {
					count++;
					SystemClock.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			boolean status = makeGifStatus.get(requestid);
			Log.d(TAG, "createGif() - - -> status = " + status);
			// Removed after reading so a timed-out request leaves nothing in the map.
			makeGifStatus.remove(requestid);
			if(status) {
				return DOWNLOAD_IAMGE_OK;
			}
		}
		return null;
	}

	@Override
	public String call(int requestid) {
		String result = null;
		try {
			// The bean's state selects the stage: no PushImageBean yet means stage one, and one
			// set by requestImageUrl means stage two.
			PushDataBean pushBean = pushMap.get(requestid);
			PushImageBean imageBean = pushBean.getPushImageBean();
			if(imageBean == null) {
				Log.d(TAG,"call() - - -> requestImageUrl");
				result = requestImageUrl(pushBean,requestid);
			}else {
				Log.d(TAG,"call() - - -> downloadImage");
				result =  downloadImage(pushBean,requestid);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void onComplete(int requestid, String pCallbackValue){
		Log.d(TAG,"onComplete() - - -> pCallbackValue = "+pCallbackValue);
		boolean continuesRequest = false;
		if(REQUEST_IAMGE_URL_OK.equals(pCallbackValue)) {
			try {
				PushDataBean pushBean = pushMap.get(requestid);
				PushImageBean imageBean = pushBean.getPushImageBean();
				// Resubmits the same id, so the bean stays in pushMap and the next call runs
				// downloadImage.
				if(imageBean != null) {
					AsyncUtil.doAsync(requestid, context, this, this);
					continuesRequest = true;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		// Reached after stage two, or after any failure in stage one; the callback gets the bean
		// whether or not a GIF was made.
		if(!continuesRequest) {
			if(callback != null) {
				callback.onDownloadGifFinish(pushMap.get(requestid));
			}
			pushMap.remove(requestid);
		}
	}

	/**
	 * Only drops references to the context and handler; running requests and the executor are left
	 * as they are.
	 */
	public void destory() {
		context = null;
		handler = null;
	}
}
