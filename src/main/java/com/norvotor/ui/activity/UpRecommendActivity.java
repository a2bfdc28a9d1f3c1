/*
 * Lets the user recommend a video by entering a title and a reason, picking start and end offsets
 * with hour-minute-second pickers, and optionally attaching an image from the camera or the
 * gallery. An image goes through the chooser popup, a permission check, onActivityResult and
 * getRealFilePath, then an asynchronous upload to Alibaba Cloud OSS. The resulting public URL is
 * kept in url and shown in img. Submitting checks the fields and passes them, with url, to
 * HomePresenter. The JSON reply arrives in setData, which closes the screen one second after a
 * code 0. The presenter must be attached in onCreate before any submit.
 */
package com.norvotor.ui.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.norvotor.R;
import com.norvotor.app.BaseMvpActivity;
import com.norvotor.base.MyView;
import com.norvotor.service.entity.VideoItemBean;
import com.norvotor.service.presenter.HomePresenter;
import com.norvotor.ui.util.LogUtils;
import com.norvotor.ui.util.SnackBarUtils;

import java.io.File;
import java.util.Date;

/**
 * Implements MyView so that HomePresenter can hand its JSON replies to setData and setVideoData.
 */
public class UpRecommendActivity extends BaseMvpActivity implements MyView {

    public static final int SET_AUTOGRAPH = 0x100;
    public static final int SET_NICKNAME = 0x101;
    public static final int SET_OCCUPATION = 0X102;
    /**
     * Used both as the camera intent's request code and as the request code of both permission
     * requests; onActivityResult tells a camera result from a gallery result by this value versus
     * GALLERY_REQUEST_CODE.
     */
    public static final int CAMERA_REQUEST_CODE = 0X103;
    public static final int GALLERY_REQUEST_CODE = 0X104;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.content)
    EditText content;
    @BindView(R.id.relativeLayout2)
    RelativeLayout relativeLayout2;
    @BindView(R.id.img)
    ImageView img;
    @BindView(R.id.type)
    TextView type;
    @BindView(R.id.type2)
    TextView type2;
    @BindView(R.id.type3)
    TextView type3;
    @BindView(R.id.type4)
    TextView type4;
    @BindView(R.id.type5)
    TextView type5;
    @BindView(R.id.rootview)
    NestedScrollView rootview;
    @BindView(R.id.textView3)
    TextView textView3;
    @BindView(R.id.textView4)
    TextView textView4;
    @BindView(R.id.content2)
    EditText content2;
    @BindView(R.id.login)
    ImageView login;
    @BindView(R.id.save)
    TextView save;
    private HomePresenter homePresenter;
    private PopupWindow popupWindow;
    /**
     * Camera/album chooser, built once in initphotopop and shown again each time text or img is
     * clicked.
     */
    private PopupWindow photopopupWindow;

    //拍照
    private Uri imageUri;
    /**
     * Fixed file on external storage that the camera is asked to write to, so each new photo
     * replaces the previous one.
     */
    private String mTempPhotoPath;
    /**
     * Client built in onCreate; onSuccess in upload reads it to build the image URL, so it must
     * exist before any upload finishes.
     */
    private OSS oss;
    /**
     * Public URL of the last uploaded image; it stays empty if nothing was uploaded and is sent
     * unchanged on submit.
     */
    private String url = "";
    /**
     * startTime and endTime hold the display text of the offsets picked from textView4 and textView3.
     * The submit checks use them as "has been picked" flags. startSeconds and endSeconds hold the
     * same values in seconds.
     */
    String startTime = "";
    int startSeconds = 0;
    String endTime = "";
    int endSeconds = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_recommend);
        ButterKnife.bind(this);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must run before any upload completes, because the success callback reads oss.
        oss = initializationOss();
        // The chooser must exist before the first click on text or img, which only calls
        // showAtLocation on it.
        initphotopop();
        homePresenter = new HomePresenter(this);
        // Registers this activity as the view whose setData receives the presenter's replies,
        // including the reply to upRecommendVideo.
        homePresenter.attachView(this);
        homePresenter.onCreate();


    }

    /**
     * Uploads the picked image asynchronously and shows it in img on success. fileName is the
     * local path from getRealFilePath, or null when the URI could not be mapped to a file. The
     * loading indicator opened here is closed in both the success and the failure callback.
     */
    private void upload(final String fileName) {
        showLoading("上传中.");
        // The key never depends on fileName: it is temp/ followed by the current millisecond count
        // and recommend.jpg, so every upload writes a new object under temp/.
        String objectKey = getObjectFileKey(fileName);
        if (TextUtils.isEmpty(objectKey))
            return;
        // A picked image whose URI has no file path is read through the URI instead.
        PutObjectRequest put = fileName != null ? new PutObjectRequest("aurora-work-src", objectKey, fileName)
                : new PutObjectRequest("aurora-work-src", objectKey, imageUri);
// 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });
        // The completion callbacks run off the UI thread, which is why onSuccess moves the image
        // load and hideLoading onto it with runOnUiThread.
        initializationOss().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Builds an unsigned public URL from the bucket and the key, so the image is only
                // viewable if the bucket allows public reads.
                url = oss.presignPublicObjectURL("aurora-work-src", request.getObjectKey());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Memory and disk caches are skipped so the view always fetches the newly
                        // uploaded object; if loading fails, R.drawable.logo is shown instead.
                        Glide.with(UpRecommendActivity.this)
                                .load(url)
                                .skipMemoryCache(true)
                                .error(R.drawable.logo)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(img);
                        hideLoading();
                    }
                });
            }


            // Failures close the loading indicator and tell the user; the details are logged.
            // Either exception may be null, hence the separate checks.
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                hideLoading();
                showToast("上传失败");
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });

    }

    /**
     * Ignores path; e.g. any call returns temp/, then the millisecond clock, then recommend.jpg.
     */
    public String getObjectFileKey(String path) {
        return "temp/" + System.currentTimeMillis() + "recommend.jpg";
    }

    /**
     * Builds an OSS client for the endpoint in the oss_endpoint string resource. Requests are not
     * signed with a stored token: the SDK passes each request's string-to-sign to signContent,
     * which signs it locally with OSSUtils.sign.
     */
    private OSS initializationOss() {
        OSSCustomSignerCredentialProvider ossCustomSignerCredentialProvider = new OSSCustomSignerCredentialProvider() {
            //签名在这里
            @Override
            public String signContent(String content) {
                return OSSUtils.sign("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET", content);
            }
        };


        ClientConfiguration conf = new ClientConfiguration();
// 设置连接超时
        conf.setConnectionTimeout(15 * 1000);
// 设置socket超时
        conf.setSocketTimeout(15 * 1000);
// 设置最大并发请求数
        conf.setMaxConcurrentRequest(5);
// 设置失败重试次数
        conf.setMaxErrorRetry(5);
        return new OSSClient(this, getString(R.string.oss_endpoint), ossCustomSignerCredentialProvider);
    }

    /**
     * Reuses the pop_choose_sex layout as a two-choice sheet, relabelling its first option as
     * camera and its second as album. Each option first dismisses the popup. It then starts its
     * action if the permissions are already held, or requests them otherwise; a permission request
     * does not start the camera or the picker by itself.
     */
    private void initphotopop() {
        View view = View.inflate(this, R.layout.pop_choose_sex, null);
        photopopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView male = (TextView) view.findViewById(R.id.male);
        TextView womale = (TextView) view.findViewById(R.id.womale);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        male.setText("相机");
        womale.setText("相册");
        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photopopupWindow.dismiss();
                // The camera option checks only for storage permission, since the photo is written
                // to a file on external storage.
                if (ContextCompat.checkSelfPermission(UpRecommendActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    //不具有获取权限，需要进行权限申请
                    ActivityCompat.requestPermissions(UpRecommendActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_REQUEST_CODE);
                } else {
                    //具有存储权限，直接调用相机
                    takePhoto();
                }

            }
        });
        womale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photopopupWindow.dismiss();
                // The album option needs both storage and camera permission, and if either is
                // missing it requests both in a single call.
                if (ContextCompat.checkSelfPermission(UpRecommendActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(UpRecommendActivity.this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    //具有访问手机照片权限，直接去打开相册
                    choosePhoto();
                } else {
                    //不具有访问手机照片权限，则需要申请
                    ActivityCompat.requestPermissions(UpRecommendActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);

                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photopopupWindow.dismiss();

            }
        });
        photopopupWindow.setOutsideTouchable(true);
    }

    /**
     * Asks the camera app to write the full-size image to mTempPhotoPath and keeps its URI in
     * imageUri. onActivityResult later turns that URI back into a path for upload.
     */
    private void takePhoto() {
        Intent intentToTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mTempPhotoPath = Environment.getExternalStorageDirectory() + File.separator
                + "photo.jpeg";
        // Uri.fromFile gives a file-scheme URI, for which getRealFilePath returns the path
        // unchanged.
        imageUri = Uri.fromFile(new File(mTempPhotoPath));
        intentToTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intentToTakePhoto, CAMERA_REQUEST_CODE);
    }

    /**
     * Opens the picker over external images filtered to image/jpeg; the chosen content URI comes
     * back in onActivityResult under GALLERY_REQUEST_CODE.
     */
    private void choosePhoto() {
        Intent intentToPickPic = new Intent(Intent.ACTION_PICK, null);
        intentToPickPic.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
        startActivityForResult(intentToPickPic, GALLERY_REQUEST_CODE);
    }

    /**
     * Parses the reply as VideoItemBean. Code 0 shows success and closes the screen after 1000 ms,
     * leaving the snackbar time to be seen. Any other code shows the server's message and leaves
     * the form filled in, so the user can retry.
     */
    @Override
    public void setData(String msg) {
        VideoItemBean videoItemBean = new Gson().fromJson(msg, VideoItemBean.class);
        if (videoItemBean.getCode() == 0) {
            SnackBarUtils.show(content, "上传推荐视频成功");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
        } else {
            SnackBarUtils.show(content, videoItemBean.getMsg());

        }


    }

    /**
     * Left empty, so any reply routed here has no effect on this screen.
     */
    @Override
    public void setVideoData(String msg) {

    }




    /**
     * Routes bound clicks: text and img open the chooser, login checks the form and submits it,
     * and textView4 and textView3 open the pickers for the start and end offsets.
     */
    @OnClick({R.id.text, R.id.img,R.id.login,R.id.back, R.id.textView4, R.id.textView3})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text:
            case R.id.img:
                photopopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.login:
                // Checks run in order (title, reason, start, end), and the first missing item is
                // the only one reported.
                String name = content.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    SnackBarUtils.show(content, "请先输入你心仪的剧名");
                    return;
                }
                String reason = content2.getText().toString();
                if (TextUtils.isEmpty(reason)) {
                    SnackBarUtils.show(content, "请先输入你推荐的理由");
                    return;
                }
                // startTime and endTime are set only by a confirmed pick under three hours, so an
                // empty value means no valid pick was made.
                if (TextUtils.isEmpty(startTime)) {
                    SnackBarUtils.show(content, "请确定起始时间");
                    return;
                }
                if (TextUtils.isEmpty(endTime)) {
                    SnackBarUtils.show(content, "请确定最终时间");
                    return;
                }
                // Offsets are sent as decimal strings of seconds, e.g. 1:02:03 becomes 3723; url
                // may still be empty if no image was uploaded.
                homePresenter.upRecommendVideo(name, reason, startSeconds + "", endSeconds + "", url);
                break;
            case R.id.textView4:
                TimePickerBuilder startPicker=new TimePickerBuilder(UpRecommendActivity.this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        LogUtils.e(date.getHours()+"");
                        LogUtils.e(date.getMinutes()+"");
                        LogUtils.e(date.getSeconds()+"");
                        // The picker shows only hour, minute and second wheels, so the Date's hour
                        // is the offset's hour. Refusing 3 or more keeps every offset at or below
                        // 2:59:59, which is 10799 seconds.
                        if(date.getHours()>=3){
                            SnackBarUtils.show(textView3,"视频总时长要在3个小时之内");
                        }else{
                            startTime = date.getHours() + "时" + date.getMinutes() + "分" + date.getSeconds() + "秒";
                            // E.g. 0:15:30 gives 0 + 15*60 + 30 = 930 seconds.
                            startSeconds = date.getHours()*60*60 + date.getMinutes()*60 + date.getSeconds();
                            textView4.setText(startTime+"▼");
                        }
                    }
                });
                // The six flags stand for year, month, day, hour, minute and second, so only the
                // hour, minute and second wheels are shown.
                startPicker.setType(new boolean[]{false, false, false, true, true, true});
                startPicker.setCancelColor(Color.BLACK);
                startPicker.setSubmitColor(Color.BLACK);
                startPicker.build().show();
                break;
            case R.id.textView3:
                TimePickerBuilder endPicker=new TimePickerBuilder(UpRecommendActivity.this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        LogUtils.e(date.getHours()+"");
                        LogUtils.e(date.getMinutes()+"");
                        LogUtils.e(date.getSeconds()+"");
                        // Same three-hour limit as the start picker; a refused pick leaves the
                        // earlier endTime and endSeconds as they were.
                        if(date.getHours()>=3){
                            SnackBarUtils.show(textView3,"视频总时长要在3个小时之内");
                        }else{
                            endTime = date.getHours() + "时" + date.getMinutes() + "分" + date.getSeconds() + "秒";
                            // E.g. 2:00:05 gives 7200 + 0 + 5 = 7205 seconds.
                            endSeconds = date.getHours()*60*60 + date.getMinutes()*60 + date.getSeconds();
                            textView3.setText(endTime+"▼");
                        }
                    }
                });
                endPicker.setType(new boolean[]{false, false, false, true, true, true});
                endPicker.setCancelColor(Color.BLACK);
                endPicker.setSubmitColor(Color.BLACK);
                endPicker.build().show();
                break;
        }
    }


    /**
     * Maps a URI to a file path. Scheme-less and file URIs return their own path, and content URIs
     * are looked up in the MediaStore DATA column. A null URI, any other scheme, an empty cursor
     * or a missing column yields null, which upload then handles by reading imageUri directly.
     */
    public static String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // Closed whether or not a row was found.
                cursor.close();
            }
        }
        return data;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so cancelling the camera or the picker starts no
        // upload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_REQUEST_CODE:
                    try {
                        // imageUri is the file URI set in takePhoto.
                        upload(getRealFilePath(this, imageUri));
                        showLoading("上传中");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case GALLERY_REQUEST_CODE:
                    try {

                        // The picked content URI replaces imageUri, so upload's URI fallback reads
                        // this image when no file path is found.
                        imageUri = data.getData();

                        // A result without a URI uploads nothing.
                        if (imageUri != null) {
                            upload(getRealFilePath(this, imageUri));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }


        }
    }
}
