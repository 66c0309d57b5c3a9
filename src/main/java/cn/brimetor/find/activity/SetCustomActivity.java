/*
 * Collects a fabric customization request from a form and posts it to the server, with an optional
 * reference image that is uploaded first. The image path goes: a click on imgReference opens the
 * camera (request 4022), which writes into tempPhoto. The photo is compressed on a worker thread,
 * and doCropPic hands it to CropPicActivity (request 4024). The cropped bytes are written back to
 * tempPhoto and uploaded by UploadFileTask, whose returned name lands in cimage. Submit validates
 * the fields and sends a CustomItem carrying cimage and the unit type chosen from the popup, so
 * submitting before an upload succeeds sends no image name.
 */
package cn.brimetor.find.activity;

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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.brimetor.find.R;
import cn.brimetor.find.adapter.AnimateFirstDisplayListener;
import cn.brimetor.find.common.constant.Constant;
import cn.brimetor.find.common.constant.Extras;
import cn.brimetor.find.common.constant.Urls;
import cn.brimetor.find.common.entity.CustomItem;
import cn.brimetor.find.common.entity.PopActionItem;
import cn.brimetor.find.common.entity.UploadItem;
import cn.brimetor.find.common.jsonresult.ReturnResult;
import cn.brimetor.find.common.net.GsonRequest;
import cn.brimetor.find.common.net.RequestParameters;
import cn.brimetor.find.common.net.UploadHelper;
import cn.brimetor.find.common.ui.ClearEditText;
import cn.brimetor.find.common.ui.MenuPopup;
import cn.brimetor.find.common.utils.BitmapHelper;
import cn.brimetor.find.common.utils.ImageLoaderManager;
import cn.brimetor.find.common.utils.LogUtil;
import cn.brimetor.find.common.utils.OptionsUtils;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：面料定制
 */
public final class SetCustomActivity extends BaseTopActivity implements
        View.OnClickListener {
    private LogUtil mylogger = LogUtil.getLogger();
    private static final boolean scale = true;//是否缩放
    /**
     * Sent as the "return-data" extra to both the camera and gallery intents.
     */
    private static final boolean return_data = false;//是否从onactivityresult返回数据
    /**
     * Suffix only: getTempFile prefixes the current time in seconds, e.g. 12345 gives
     * "12345_tempPhoto.jpg".
     */
    private static final String TEMP_PHOTO_FILE = "tempPhoto.jpg";// 临时照片文件名
    /**
     * Set together with tempPhoto by getTempUri and handed to the camera as EXTRA_OUTPUT.
     */
    private Uri mPhotoUri;
    /**
     * The single working file for the whole image path: camera output, compressed copy, cropped
     * copy and upload source. It is deleted after each upload attempt.
     */
    private File tempPhoto;

    private Button btnSubmit;
    private ClearEditText etCompany;// 公司
    private ClearEditText etContact;//联系人
    private ClearEditText etTel;// 电话
    private ClearEditText etStandard;// 规格
    private ClearEditText etComponent;// 成分
    private ClearEditText etWidth;// 幅宽
    private ClearEditText etWeight; // 克重
    private ClearEditText etNums; // 数量
    /**
     * Shows the title of the unit picked in the popup.
     */
    private TextView tvUnits;
    private EditText etOrderdesc; // 订单说明
    private ImageView imgReference; // 图片参考
    private MenuPopup popupWin;
    /**
     * Image name returned by a successful upload; stays null until then and is copied into the
     * submitted CustomItem.
     */
    private String cimage; // 参考图片名称
    /**
     * mType of the chosen popup item, "0" for 米 or "1" for 公斤; submit is refused while it is
     * empty.
     */
    private String property; // 单位

    @Override
    public String getTopTitle() {
        return "面料定制需求";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_custom);
        // A photo being taken when the screen was last destroyed is still read from its file.
        if (savedInstanceState != null) {
            tempPhoto = (File) savedInstanceState.getSerializable("tempPhoto");
        }

        initViews();
        initPopup();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate so the 4022 branch of onActivityResult can still read
        // the camera's file if the activity was recreated meanwhile.
        outState.putSerializable("tempPhoto", tempPhoto);
    }

    /* 初始化控件 */

    private void initViews() {
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setVisibility(View.VISIBLE);
        btnSubmit.setText("提交");

        etCompany = (ClearEditText) findViewById(R.id.etCompany);
        etContact = (ClearEditText) findViewById(R.id.etContact);
        etTel = (ClearEditText) findViewById(R.id.etTel);
        etStandard = (ClearEditText) findViewById(R.id.etStandard);
        etComponent = (ClearEditText) findViewById(R.id.etComponent);
        etWidth = (ClearEditText) findViewById(R.id.etWidth);
        etWeight = (ClearEditText) findViewById(R.id.etWeight);
        etNums = (ClearEditText) findViewById(R.id.etNums);
        etOrderdesc = (EditText) findViewById(R.id.etOrderdesc);
        tvUnits = (TextView) findViewById(R.id.tvUnits);
        imgReference = (ImageView) findViewById(R.id.imgReference);

        // Both views route to onClick, which switches on the view id.
        btnSubmit.setOnClickListener(this);
        imgReference.setOnClickListener(this);
    }

    private void initPopup() {
        popupWin = new MenuPopup(self, -1, -1,
                getResources().getColor(android.R.color.black),
                R.layout.mypop_menu, null);

        // The second argument becomes the item's title shown in tvUnits, the third its mType
        // stored in property.
        popupWin.addAction(new PopActionItem(self, "米", "0"));
        popupWin.addAction(new PopActionItem(self, "公斤", "1"));

        popupWin.setItemOnClickListener(new MenuPopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(PopActionItem item, int position) {
                property = item.mType;
                tvUnits.setText(item.mTitle);
            }
        });
    }

    /**
     * Opens the unit popup anchored at the clicked view; a selection updates property and tvUnits
     * through the listener set in initPopup.
     */
    public void onChooseUnitsClick(View v) {
        popupWin.showAtBottom(v);
    }

    @Override
    public void onClick(View v) {
        // For submit, fields are checked in form order and the first empty one shows a toast,
        // takes focus and breaks out without sending. For example, a company filled in with an
        // empty contact only toasts "请输入联系人".
        switch (v.getId()) {
            case R.id.btnSubmit:
                String company = etCompany.getText().toString();
                if (TextUtils.isEmpty(company)) {
                    ToastHelper.ToastSht("请输入公司", self);
                    etCompany.requestFocus();
                    break;
                }
                String contact = etContact.getText().toString();
                if (TextUtils.isEmpty(contact)) {
                    ToastHelper.ToastSht("请输入联系人", self);
                    etContact.requestFocus();
                    break;
                }
                String tel = etTel.getText().toString();
                if (TextUtils.isEmpty(tel)) {
                    ToastHelper.ToastSht("请输入电话", self);
                    etTel.requestFocus();
                    break;
                }
                String standard = etStandard.getText().toString();
                if (TextUtils.isEmpty(standard)) {
                    ToastHelper.ToastSht("请输规格", self);
                    etStandard.requestFocus();
                    break;
                }
                String component = etComponent.getText().toString();
                if (TextUtils.isEmpty(component)) {
                    ToastHelper.ToastSht("请输入成分", self);
                    etComponent.requestFocus();
                    break;
                }
                String width = etWidth.getText().toString();
                if (TextUtils.isEmpty(width)) {
                    ToastHelper.ToastSht("请输入幅宽", self);
                    etWidth.requestFocus();
                    break;
                }
                String weight = etWeight.getText().toString();
                if (TextUtils.isEmpty(weight)) {
                    ToastHelper.ToastSht("请输入克重", self);
                    etWeight.requestFocus();
                    break;
                }
                String nums = etNums.getText().toString();
                if (TextUtils.isEmpty(nums)) {
                    ToastHelper.ToastSht("请输入数量", self);
                    etNums.requestFocus();
                    break;
                }
                // The order description is never checked, so it may be empty.
                String orderdesc = etOrderdesc.getText().toString();
                // The unit comes from the popup, not a text field, so there is nothing to focus
                // here.
                if (TextUtils.isEmpty(property)) {
                    ToastHelper.ToastSht("请选择单位", self);
                    break;
                }

                final CustomItem mCustomItem = new CustomItem(company, contact,
                        tel, standard, component, width, weight, nums,
                        orderdesc, property);
                // Still null if no reference image was uploaded.
                mCustomItem.cimage = cimage;

                saveCustomTask(mCustomItem);
                break;
            case R.id.imgReference:
                // 4022 must match the camera branch in onActivityResult.
                doTakePhoto(4022);
                break;
        }

    }

    protected void doTakePhoto(int requestCode) {
        mylogger.i("拍照requestCode：" + requestCode);
        try {
            // mPhotoUri and tempPhoto are replaced on every call, so only the latest capture's
            // file is used later. Without external storage there is no file for the photo, so the
            // camera is not opened.
            mPhotoUri = getTempUri();
            if (mPhotoUri == null) {
                ToastHelper.ToastSht("请检查SD卡.", self);
                return;
            }
            // The camera writes the full image to mPhotoUri, so the 4022 branch reads tempPhoto
            // instead of the returned Intent.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//"android.media.action.IMAGE_CAPTURE"
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            intent.putExtra("return-data", return_data);
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            mylogger.e("拍照出错：" + e.toString());
        }
    }

    protected void doPickPhotoFromGallery(int requestCode) {
        mylogger.i("相册选择requestCode：" + requestCode);
        try {
            // Like doTakePhoto, this replaces tempPhoto, so the later crop result is saved into a
            // new file rather than the picked one.
            mPhotoUri = getTempUri();
            if (mPhotoUri == null) {
                ToastHelper.ToastSht("请检查SD卡.", self);
                return;
            }
            // The picked image's URI comes back in the result Intent and is read by the 4023
            // branch.
            final Intent intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            intent.putExtra("return-data", return_data);
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(self, "图片处理失败", Toast.LENGTH_LONG).show();
        }
    }

    /** Null when external storage is not mounted. */
    private Uri getTempUri() {
        tempPhoto = getTempFile();
        return tempPhoto == null ? null : Uri.fromFile(tempPhoto);
    }

    /**
     * Returns null when the SD card is not mounted.
     */
    private File getTempFile() {
        if (Utils.isSDCardMounted()) {
            // Names use whole seconds, so two calls within the same second get the same file name.
            return new File(Environment.getExternalStorageDirectory(), System
                    .currentTimeMillis()
                    / 1000 + "_" + TEMP_PHOTO_FILE);
        } else {
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultcode, Intent data) {
        // Camera (4022) and gallery (4023) results are handled only with RESULT_OK. The crop
        // result (4024) is handled in the else branch, that is, only when resultcode is not
        // RESULT_OK.
        super.onActivityResult(requestCode, resultcode, data);
        if (resultcode == RESULT_OK) {
            // Final copy so the worker Runnable below can read the Intent.
            final Intent picData = data;
            // 如果是直接从相册获取
            if (requestCode == 4023) {
                if (picData == null) {
                    ToastHelper.ToastSht("图片处理失败", self);
                    return;
                } else {
                    showRequestDialog("图片处理中...");
                    // Decoding and compressing run off the main thread while the progress dialog
                    // shows; doCropPic dismisses it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ContentResolver resolver = self.getContentResolver();
                            try {
                                // 获得图片的uri
                                Uri originalUri = picData.getData();
                                Bitmap bm = null;
                                // 先得到bitmap图片
                                bm = MediaStore.Images.Media.getBitmap(resolver, originalUri);
                                mylogger.i("从相册得到照片，并裁切");
                                bm = BitmapHelper.comp(bm);
                                doCropPic(bm);
                            } catch (IOException e) {
                                e.printStackTrace();
                                cancelRequestDialog();
                            }
                        }
                    }).start();
                }

            } else if (requestCode == 4022) {
                showRequestDialog("图片处理中...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mylogger.i("拍照图片压缩中...");
                        // 拍照到本地后图片压缩
                        Bitmap bm = BitmapHelper.getimage(tempPhoto.getAbsolutePath());
                        BitmapHelper.saveBitmap(bm, tempPhoto);
                        mylogger.i("拍照图片压缩完毕");
                        // A null decode ends the flow here, closing the dialog without cropping.
                        if (bm != null) {
                            bm = BitmapHelper.comp(bm);
                            doCropPic(bm);
                        } else {
                            cancelRequestDialog();
                        }
                    }
                }).start();
            }
        } else if (requestCode == 4024) {
            mylogger.d("得到裁切后的图片");
            if (data != null) {
                // Same "bitmap" key that doCropPic used to pass the bytes in.
                byte[] bis = data.getByteArrayExtra("bitmap");
                mylogger.d("-------裁切后的图片大小  bis length=" + bis.length);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
                // Overwrites tempPhoto with the cropped image, which is the file UploadFileTask
                // sends.
                BitmapHelper.saveBitmap(bitmap, tempPhoto);

                new UploadFileTask().execute();
            }
        }
    }

    /**
     * Dismisses the dialog, encodes the bitmap as JPEG at quality 90 and passes the bytes as the
     * "bitmap" extra with CROPPIC_TYPE 1. The result returns under request 4024.
     */
    private void doCropPic(Bitmap bm) {
        cancelRequestDialog();
        mylogger.i("调用裁切功能");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        byte[] bitmapByte = baos.toByteArray();
        Intent intent = new Intent(self, CropPicActivity.class);
        intent.putExtra("bitmap", bitmapByte);
        intent.putExtra(Extras.CROPPIC_TYPE, 1);
        startActivityForResult(intent, 4024);
        // The bitmap is recycled once the bytes are copied.
        bm.recycle();
        mylogger.i("调用裁切功能-end");
    }

    /* 提交定制需求 */
    private void saveCustomTask(final CustomItem mCustomItem) {

        // Without a network the request is not built and no dialog is shown.
        if (!Utils.isNetworkAvailable(self)) {
            ToastHelper.ToastSht("请检查网络.", self);
            return;
        }

        showRequestDialog("数据保存中...");
        GsonRequest<ReturnResult> request = new GsonRequest<ReturnResult>(self,
                Request.Method.POST, Urls.add_customOrder_url,
                new Response.Listener<ReturnResult>() {

                    @Override
                    public void onResponse(ReturnResult result) {
                        cancelRequestDialog();
                        // Success confirms with a toast and closes the screen; any other result is
                        // shown through showPromptAndSkip. A network error only closes the dialog,
                        // so the form stays filled for another try.
                        if (result.isSucceed()) {
                            ToastHelper.ToastSht(
                                    "客服会尽快主动联系您，请注意接听电话.", self);
                            finish();
                        } else {
                            result.showPromptAndSkip(self);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelRequestDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                RequestParameters params = new RequestParameters();
                // Form fields are produced from the CustomItem by RequestParameters.
                return params.getParams(mCustomItem);
            }

            @Override
            public Type getDefineType() {
                return new TypeToken<ReturnResult>() {
                }.getType();
            }
        };
        // 30 second timeout with zero retries, so the POST is not sent twice on a slow response.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
    }

    /**
     * 类描述：异步任务上传参考图片
     */
    class UploadFileTask extends AsyncTask<String, Void, ReturnResult<UploadItem>> {
        private LogUtil mylogger = LogUtil.getLogger();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showRequestDialog("处理中...");
        }

        @Override
        protected ReturnResult<UploadItem> doInBackground(String... params) {
            String jsonString = "";
            Map<String, File> files = new HashMap<String, File>();
            files.put("", tempPhoto);
            String mCookie = (String) SharedPreferencesUtils.getParam(self,
                    "Cookie", "");

            // If the upload throws, jsonString keeps its initial value and the method still goes
            // on to parse it.
            try {
                jsonString = UploadHelper.doPostUploadFile(
                        Urls.customOrder_upload_url, null, files, mCookie);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // 登录失效时清除登录信息并跳转登录页
            try {
                JSONObject jsonobj = new JSONObject(jsonString);
                int errno = jsonobj.getInt("errno");

                // After clearing the stored login and opening LoginActivity, the reply is replaced
                // by a fixed object with errno -1. That way it still parses as a failed
                // ReturnResult and onPostExecute shows its prompt.
                if (-1 == errno) {
                    Constant.isLoginChange = true;
                    SharedPreferencesUtils.setObject(self, "login_response", null);
                    Intent intent = new Intent(self, LoginActivity.class);
                    self.startActivity(intent);
                    jsonString = "{\"errno\": -1,\"errmsg\": \"\"}";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mylogger.w("返回数据 == " + jsonString);

            return new Gson().fromJson(jsonString,
                    new TypeToken<ReturnResult<UploadItem>>() {
                    }.getType());
        }

        @Override
        protected void onPostExecute(ReturnResult<UploadItem> result) {
            // tempPhoto is deleted whatever the outcome, so a retry needs a new photo.
            cancelRequestDialog();
            // 删除缓存文件
            try {
                tempPhoto.delete();
            } catch (Exception e) {
            }

            // 上传失败时没有返回数据
            if (result == null) {
                ToastHelper.ToastSht("图片处理失败", self);
                return;
            }

            if (result.isSucceed()) {
                // The stored name is what submit later sends; the returned URL is loaded into
                // imgReference as a preview.
                cimage = result.data.imgname;
                ImageLoaderManager.LoadImg(self, result.data.imgurl,
                        imgReference, OptionsUtils.getImgOptions(-1, -1, -1),
                        new AnimateFirstDisplayListener(imgReference), null);

            } else {
                result.showPromptAndSkip(self);
            }
        }
    }
}
