/*
 * Builds the home screen: each tile opens a search, scan, support or ad screen, and a banner is
 * drawn first from a cached IndexEvents and then refreshed from the server. It also runs a photo
 * search. A camera shot (4022) or gallery pick (4023) is compressed on a worker thread and sent as
 * JPEG bytes to CropPicActivity (4024). The cropped result is written to a temp file, uploaded by
 * UploadFileTask, and the returned image name opens ClothListActivity. Each picture flow shares
 * the tempPhoto file, which getTempUri must create before the picture intent starts and which the
 * upload deletes at the end.
 */
package cn.brimetor.find.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brimetor.find.R;
import cn.brimetor.find.activity.CategoryActivity;
import cn.brimetor.find.activity.ClothDetailActivity;
import cn.brimetor.find.activity.ClothListActivity;
import cn.brimetor.find.activity.CropPicActivity;
import cn.brimetor.find.activity.KeyWordFindActivity;
import cn.brimetor.find.activity.SetCustomActivity;
import cn.brimetor.find.activity.VoiceSearchActivity;
import cn.brimetor.find.activity.WebviewActivity;
import cn.brimetor.find.adapter.AnimateFirstDisplayListener;
import cn.brimetor.find.common.constant.Extras;
import cn.brimetor.find.common.constant.Urls;
import cn.brimetor.find.common.entity.IndexEvents;
import cn.brimetor.find.common.entity.UploadItem;
import cn.brimetor.find.common.jsonresult.ReturnResult;
import cn.brimetor.find.common.net.GsonRequest;
import cn.brimetor.find.common.net.RequestParameters;
import cn.brimetor.find.common.net.UploadHelper;
import cn.brimetor.find.common.utils.BitmapHelper;
import cn.brimetor.find.common.utils.ImageLoaderManager;
import cn.brimetor.find.common.utils.LogUtil;
import cn.brimetor.find.common.utils.OptionsUtils;
import cn.brimetor.find.common.utils.ReLoginHelper;
import cn.brimetor.find.common.utils.SharedPreferencesUtils;
import cn.brimetor.find.common.utils.ToastHelper;
import cn.brimetor.find.common.utils.Utils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.karics.library.zxing.android.CaptureActivity;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.tencent.stat.StatService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Uses mContext, baseActivity and mQueue from GeneralFragment; onClick picks the action by view id
 * for every tile that initViews registers.
 */
public class MainFragment extends GeneralFragment implements View.OnClickListener {
	private static final long serialVersionUID = -4883965818498197886L;


	/**
	 * Scan uses 0, while camera, gallery and crop use the literal codes 4022, 4023 and 4024;
	 * onActivityResult tells the flows apart only by these values, so they must stay distinct.
	 */
	private static final int REQUEST_CODE_SCAN = 0;
	private LinearLayout layMain1,layMain2,layMain3;
	/**
	 * 客服
	 */
	private View layKefu;

	/**
	 * 扫一扫
	 */
	private View layScan;
	
	/**
	 * 活动图片扩展区
	 */
	private ImageView imgExpand;

	/**
	 * 拍照
	 */
	private View imgTakephoto;

	/**
	 * 选择照片
	 */
	private View layChoosephoto;

	/**
	 * 分类
	 */
	private View laySort;

	/**
	 * 关键字搜索
	 */
	private View layKeyWord;

	/**
	 * 语音识别
	 */
	private View layVoice;

	/**
	 * 广告1
	 */
	private View layAd1;
	/**
	 * 图片广告2
	 */
	private View imgAd2;
	/**
	 * 图片广告3
	 */
	private View imgAd3;

	private TextView tvTitle;

	private View layoutView;

	private LogUtil mylogger = LogUtil.getLogger();
	/**
	 * getTempFile prefixes this name with the time in whole seconds, e.g. 12345678901 ms gives
	 * "12345678_tempPhoto.jpg", so two flows started within the same second reuse one name.
	 */
	private static final String TEMP_PHOTO_FILE = "tempPhoto.jpg";
	/**
	 * Sent as the "return-data" extra of both picture intents; the camera flow reads its picture
	 * back from tempPhoto, not from the result intent.
	 */
	private static final boolean return_data = false;
	private static final boolean scale = true;
	/**
	 * Both are replaced by getTempUri at the start of each picture flow; tempPhoto then holds the
	 * compressed shot, later the cropped image, and is what the upload task sends and deletes.
	 */
	private Uri mPhotoUri;
	private File tempPhoto;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// attachToRoot is false because the fragment system attaches the returned view itself.
		layoutView = inflater.inflate(R.layout.main_home, container, false);
		// 首页访问统计
		StatService.trackCustomKVEvent(mContext, "home", null);
		// Must run before initEvents, which draws into imgExpand and sets its listener.
		initViews();

		// The cached banner shows at once; getIndexEventsTask then refreshes it, and when the
		// device is offline or the request fails only this cached copy is shown.
		IndexEvents mIndexEvents = SharedPreferencesUtils.getObject(mContext,
				"IndexEvents", IndexEvents.class);
		if (mIndexEvents != null) {
			mylogger.i("SharedPreferences中获取mIndexEvents");
			initEvents(mIndexEvents);
		}
		getIndexEventsTask();
		return layoutView;
	}

	/**
	 * Finds every view once; the tiles share this fragment as listener, while imgExpand gets its
	 * own listener in initEvents because its target depends on the loaded event.
	 */
	private void initViews() {
		tvTitle = (TextView) layoutView.findViewById(R.id.tvTitle);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.title);

		layKefu = layoutView.findViewById(R.id.layKefu);
		layScan = layoutView.findViewById(R.id.layScan);
		imgTakephoto = layoutView.findViewById(R.id.imgTakephoto);
		layChoosephoto = layoutView.findViewById(R.id.layChoosephoto);
		laySort = layoutView.findViewById(R.id.laySort);
		layKeyWord = layoutView.findViewById(R.id.layKeyWord);
		layVoice = layoutView.findViewById(R.id.layVoice);
		layAd1 = layoutView.findViewById(R.id.layAd1);
		imgAd2 = layoutView.findViewById(R.id.imgAd2);
		imgAd3 = layoutView.findViewById(R.id.imgAd3);
		imgExpand = (ImageView)layoutView.findViewById(R.id.imgExpand);
		layMain1 = (LinearLayout)layoutView.findViewById(R.id.layMain1);
		layMain2 = (LinearLayout)layoutView.findViewById(R.id.layMain2);
		layMain3 = (LinearLayout)layoutView.findViewById(R.id.layMain3);

		layKefu.setOnClickListener(this);
		layScan.setOnClickListener(this);
		imgTakephoto.setOnClickListener(this);
		layChoosephoto.setOnClickListener(this);
		laySort.setOnClickListener(this);
		layKeyWord.setOnClickListener(this);
		layVoice.setOnClickListener(this);
		layAd1.setOnClickListener(this);
		imgAd2.setOnClickListener(this);
		imgAd3.setOnClickListener(this);

	}

	/**
	 * 根据虚拟键是否显示，设置高度
	 */
	private void setLayoutHeight(){
		// With virtual keys shown the three rows get 370/270/290 dip instead of 400/280/320, i.e.
		// 30, 10 and 30 dip less.
		boolean flag = Utils.isVirtualKeyShow(mContext);

		LinearLayout.LayoutParams params_1 = (LinearLayout.LayoutParams) layMain1.getLayoutParams();
		LinearLayout.LayoutParams params_2 = (LinearLayout.LayoutParams) layMain2.getLayoutParams();
		LinearLayout.LayoutParams params_3 = (LinearLayout.LayoutParams) layMain3.getLayoutParams();
		if(flag){
			params_1.height = (int) getResources().getDimension(R.dimen.dimen_370_dip);
			params_2.height = (int) getResources().getDimension(R.dimen.dimen_270_dip);
			params_3.height = (int) getResources().getDimension(R.dimen.dimen_290_dip);
		}else{
			params_1.height = (int) getResources().getDimension(R.dimen.dimen_400_dip);
			params_2.height = (int) getResources().getDimension(R.dimen.dimen_280_dip);
			params_3.height = (int) getResources().getDimension(R.dimen.dimen_320_dip);
		}

		// The params were changed in place, so setting them back is what makes each row lay out
		// again at its new height.
		layMain1.setLayoutParams(params_1);
		layMain2.setLayoutParams(params_2);
		layMain3.setLayoutParams(params_3);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layKefu:
				// The stored "username" defaults to "", so a user who never logged in falls into
				// the guest branch below.
				String custId = (String) SharedPreferencesUtils.getParam(mContext, "username", ""); // 用户名
				if(TextUtils.isEmpty(custId)){
					custId = "游客";	// 未登录时以“游客”身份进入客服
				}
				Intent intent = new MQIntentBuilder(mContext).setCustomizedId(custId).build();
				startActivity(intent);
				break;
			case R.id.layScan:
				Intent intentScan = new Intent(mContext, CaptureActivity.class);
				startActivityForResult(intentScan, REQUEST_CODE_SCAN);
				break;
			case R.id.imgTakephoto:
				// 4022 marks the camera flow; the flash notice is shown right after the camera is
				// launched.
				doTakePhoto(4022);
				ToastHelper.ToastLg("为了得到更准确的数据，拍照时请关闭闪光灯.", mContext);
				break;
			// This ad only records a click statistic and opens nothing.
			case R.id.layAd1:
				// 广告点击统计
				Properties prop = new Properties();
				prop.setProperty("ad1", "");
				StatService.trackCustomKVEvent(mContext, "stat_home_ad", prop);
				break;
			// This view logs the "ad2" key, and opens SetCustomActivity only when mustReLogin
			// returns false.
			case R.id.imgAd3:
				if (!ReLoginHelper.mustReLogin(mContext)) {
					// 广告点击统计
					Properties prop2 = new Properties();
					prop2.setProperty("ad2", "");
					StatService.trackCustomKVEvent(mContext, "stat_home_ad",
							prop2);
					Intent intent2 = new Intent(mContext,
							SetCustomActivity.class);
					startActivity(intent2);
				}
				break;
			// This view logs the "ad3" key and only shows a notice.
			case R.id.imgAd2:
				Properties prop3 = new Properties();
				prop3.setProperty("ad3", "");
				StatService.trackCustomKVEvent(mContext, "stat_home_ad", prop3);
				ToastHelper.ToastSht("韩国东大门、欧洲面料即将上架", mContext);
				break;
			case R.id.layChoosephoto:
				doPickPhotoFromGallery(4023);
				break;
			case R.id.laySort:
				Intent laySortintent = new Intent(mContext,
						CategoryActivity.class);
				startActivity(laySortintent);
				break;
			case R.id.layKeyWord:
				startActivity(new Intent(mContext, KeyWordFindActivity.class));
				break;
			case R.id.layVoice:
				Intent layVoiceintent = new Intent(mContext,
						VoiceSearchActivity.class);
				startActivity(layVoiceintent);
				break;
		}

	}

	/**
	 * 拍照获取图片
	 *
	 */
	protected void doTakePhoto(int requestCode) {
		mylogger.i("拍照requestCode：" + requestCode);
		try {
			// Each attempt makes a new temp file; when no external storage is mounted the URI is
			// null and the camera is not started.
			mPhotoUri = getTempUri();
			if (mPhotoUri == null) {
				ToastHelper.ToastSht("请检查SD卡.", mContext);
				return;
			}
			final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			intent.putExtra("return-data", return_data);
			// If no camera app handles the intent the error is only logged, with no message to the
			// user.
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			mylogger.e("拍照出错：" + e.toString());
		}

	}

	/**
	 * 从相册中选择
	 *
	 */
	protected void doPickPhotoFromGallery(int requestCode) {
		mylogger.i("相册选择requestCode：" + requestCode);
		try {
			// The picked image itself is read later from the result URI, but tempPhoto is still
			// needed because the crop result and the upload are written to and read from it.
			mPhotoUri = getTempUri();
			if (mPhotoUri == null) {
				ToastHelper.ToastSht("请检查SD卡.", mContext);
				return;
			}
			final Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			intent.putExtra("return-data", return_data);
			startActivityForResult(intent, requestCode);

		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext, "图片处理失败", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * 获取图片存储地址的临时文件
	 *
	 * @return null when external storage is not mounted
	 */
	private Uri getTempUri() {
		// Sets the tempPhoto field as a side effect, which later steps of the picture flows depend
		// on.
		tempPhoto = getTempFile();
		return tempPhoto == null ? null : Uri.fromFile(tempPhoto);
	}

	/**
	 * 获取外部存储根目录下的一个照片临时文件，未挂载SD卡时返回null
	 *
	 * @return
	 */
	private File getTempFile() {
		if (Utils.isSDCardMounted()) {
			return new File(Environment.getExternalStorageDirectory(),
					System.currentTimeMillis() / 1000 + "_" + TEMP_PHOTO_FILE);
		} else {
			return null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultcode, Intent data) {
		super.onActivityResult(requestCode, resultcode, data);
		mylogger.i("onActivityResult中requestCode：" + requestCode);
		// Camera, gallery and scan results are acted on only for RESULT_OK, while the crop result
		// (4024) is handled whatever its result code, needing only non-null data.
		if (resultcode == Activity.RESULT_OK) {
			if (requestCode == 4023) {
				if (data == null) {
					ToastHelper.ToastSht("图片处理失败", mContext);
					return;
				}
				baseActivity.showRequestDialog("图片处理中...");
				// Reading and compressing the bitmap is slow, so it runs on a plain thread. The
				// dialog is closed in doCropPic, or in picFailed when the image cannot be read.
				new Thread(new Runnable() {
					@Override
					public void run() {
						ContentResolver resolver = mContext
								.getContentResolver();
						try {
							// The full image behind the picked URI is decoded, compressed by
							// BitmapHelper.comp, then handed to the crop step; a read failure
							// closes the dialog through picFailed.
							Uri originalUri = data.getData(); // 获得图片的uri
							Bitmap bm = MediaStore.Images.Media.getBitmap(
									resolver, originalUri);
							mylogger.i("从相册得到照片，并裁切");
							bm = BitmapHelper.comp(bm);
							doCropPic(bm);
						} catch (IOException e) {
							e.printStackTrace();
							picFailed();
						}
					}
				}).start();

			} else if (requestCode == 4022) {
				baseActivity.showRequestDialog("图片处理中...");
				new Thread(new Runnable() {
					@Override
					public void run() {
						mylogger.i("拍照图片压缩中...");
						// The shot is read from tempPhoto, written back over the same file, then
						// compressed again before cropping.
						Bitmap photo = BitmapHelper
								.getimage(tempPhoto.getAbsolutePath()); // 得到照片
						BitmapHelper.saveBitmap(photo, tempPhoto);
						mylogger.i("拍照图片压缩完毕");
						// When the photo could not be decoded the dialog is closed with a notice.
						if (photo != null) {
							photo = BitmapHelper.comp(photo);
							doCropPic(photo);
						} else {
							picFailed();
						}
					}
				}).start();

			} else if (requestCode == REQUEST_CODE_SCAN) {
				// 扫二维码，获得spuid
				if (data == null) {
					return;
				}

				// The scanner result is read from the "skuid" extra and forwarded as "spuId"; an
				// empty or missing value opens nothing.
				String spuid = data.getStringExtra("skuid");
				if (!TextUtils.isEmpty(spuid)) {
					Intent intent = new Intent(mContext, ClothDetailActivity.class);
					intent.putExtra("spuId", spuid);
					mContext.startActivity(intent);
				}

			}
		} else if (requestCode == 4024) {
			mylogger.d("得到裁切后的图片");
			if (data != null) {
				// CropPicActivity returns the cropped JPEG bytes under "bitmap"; they are saved
				// into tempPhoto so that UploadFileTask sends the cropped image rather than the
				// uncropped one.
				byte[] bis = data.getByteArrayExtra("bitmap");
				mylogger.d("-------裁切后的图片大小  bis length=" + bis.length);
				Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
				BitmapHelper.saveBitmap(bitmap, tempPhoto);
				new UploadFileTask().execute();
			}
		}

	}

	/**
	 * Closes the dialog opened for a picture and says it failed; callable from the worker threads.
	 */
	private void picFailed() {
		// Posted to the UI thread because closing the dialog and showing a toast touch views, and
		// the callers are worker threads.
		baseActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				baseActivity.cancelRequestDialog();
				ToastHelper.ToastSht("图片处理失败", mContext);
			}
		});
	}

	/**
	 * 裁切图片
	 */
	private void doCropPic(Bitmap bm) {
		baseActivity.cancelRequestDialog();
		mylogger.i("调用裁切功能");
		// The bitmap is JPEG-encoded at quality 90 and passed whole in the intent under "bitmap",
		// with crop type 1; the cropped result comes back under request code 4024.
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		final byte[] bitmapByte = baos.toByteArray();
		Intent intent = new Intent(mContext, CropPicActivity.class);
		intent.putExtra("bitmap", bitmapByte);
		intent.putExtra(Extras.CROPPIC_TYPE, 1);
		startActivityForResult(intent, 4024);
		// The bytes were already copied into bitmapByte, so the intent does not depend on the
		// bitmap.
		bm.recycle();
		mylogger.i("调用裁切功能-end");

	}

	/**
	 * 文件上传
	 */
	class UploadFileTask extends AsyncTask<String, Void, ReturnResult<UploadItem>> {

		/**
		 * UploadFileTask shows a dialog, posts tempPhoto to the upload URL in the background,
		 * parses the JSON reply, and then deletes the file and opens the result list.
		 */
		private LogUtil mylogger = LogUtil.getLogger();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			baseActivity.showRequestDialog("处理中...");
		}

		@Override
		protected ReturnResult<UploadItem> doInBackground(String... params) {
			// If the upload throws, jsonString stays empty and Gson returns null for empty input,
			// which onPostExecute reports as a failed picture.
			String jsonString = "";
			Map files = new HashMap();
			files.put("", tempPhoto);

			try {
				jsonString = UploadHelper.doPostUploadFile(
						Urls.uploadImg_url, null, files, "");
			} catch (IOException e) {
				e.printStackTrace();
			}

			mylogger.w("返回数据 == " + jsonString);
			return new Gson().fromJson(jsonString,
					new TypeToken<ReturnResult<UploadItem>>() {
					}.getType());
		}

		@Override
		protected void onPostExecute(ReturnResult<UploadItem> result) {
			baseActivity.cancelRequestDialog();
			try {
				// The temp file is deleted before the result is checked, whether the upload
				// succeeded or not; the next picture flow creates a new one.
				tempPhoto.delete();
			} catch (Exception e) {
			}
			if (result == null) {
				ToastHelper.ToastSht("图片处理失败", mContext);
				return;
			}
			if (result.isSucceed()) {
				// 拍照识图统计
				StatService.trackCustomKVEvent(mContext, "photo", null);
				// The server's image name becomes the keyWord for ClothListActivity, with opType 2
				// for a photo search.
				startAct(2, result.data.imgname);
			} else {
				result.showPromptAndSkip(mContext);
			}

		}
	}

	/**
	 * 启动新的Activity
	 *
	 * @param type
	 *            操作类型
	 */
	private void startAct(int type, String keyWord) {
		// opType and keyWord are the only extras ClothListActivity gets from here.
		Intent intent = new Intent(mContext, ClothListActivity.class);
		intent.putExtra("opType", type);
		intent.putExtra("keyWord", keyWord);
		startActivity(intent);
	}

	private void uploadPic(final String userimg) {
		if (!Utils.isNetworkAvailable(mContext)) {
			ToastHelper.ToastSht("请检查网络.", mContext);
			return;
		}

		GsonRequest<ReturnResult> request = new GsonRequest<ReturnResult>(mContext,
				Request.Method.POST, Urls.uploadImg_url,
				new Response.Listener<ReturnResult>() {
					@Override
					public void onResponse(ReturnResult result) {
						// Only a failed result is acted on, by its own prompt; network errors are
						// ignored.
						if (!result.isSucceed()) {
							result.showPromptAndSkip(mContext);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				RequestParameters params = new RequestParameters();
				params.put("userimg", userimg);
				return params.getParams();
			}

			@Override
			public Type getDefineType() {
				return new TypeToken<ReturnResult>() {
				}.getType();
			}
		};
		// 设置Volley 30秒 超时后不重新请求
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(request);
	}

	private void getIndexEventsTask() {
		if (!Utils.isNetworkAvailable(mContext)) {
			ToastHelper.ToastSht("请检查网络.", mContext);
			return;
		}

		GsonRequest<ReturnResult<IndexEvents>> request = new GsonRequest<ReturnResult<IndexEvents>>(
				mContext, Request.Method.POST, Urls.indexEvents_url,
				new Response.Listener<ReturnResult<IndexEvents>>() {
					@Override
					public void onResponse(ReturnResult<IndexEvents> result) {
						// A successful reply replaces the cached IndexEvents and redraws the
						// banner; failed replies and network errors leave the cached banner in
						// place.
						if (result.isSucceed()) {
							IndexEvents item = result.data;
							SharedPreferencesUtils.setObject(mContext, "IndexEvents", item);
							initEvents(item);
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				RequestParameters params = new RequestParameters();
				params.put("r", "4d19e52a");
				return params.getParams();
			}

			@Override
			public Type getDefineType() {
				return new TypeToken<ReturnResult<IndexEvents>>() {
				}.getType();
			}
		};
		// 设置Volley 30秒 超时后不重新请求
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(request);
	}

	private void initEvents(final IndexEvents item){
		// May run twice per view, first with the cached item and then with the fresh one; each
		// call replaces the click listener, so the banner opens the URL of the last item shown.
		ImageLoaderManager.LoadImg(mContext, item.img, imgExpand, OptionsUtils
				.getImgOptions(-1, -1), new AnimateFirstDisplayListener(imgExpand), null);
		imgExpand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,WebviewActivity.class);
				intent.putExtra("mTitle","活动信息");
				intent.putExtra("mainUrl",item.url);
				startActivity(intent);
			}
		});
	}
}
