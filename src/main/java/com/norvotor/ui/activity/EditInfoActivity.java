/*
 * Shows the signed-in user's profile and sends each edited field back through HomePresenter. On
 * creation the activity binds its views, builds two popups and asks the presenter for user info,
 * which arrives as JSON in setData and fills the labels. Every edit ends in postdata: the gender
 * popup, the nickname, slogan and occupation screens returning through onActivityResult, the
 * birthday picker and region events from EventBus. After an update the presenter calls
 * setVideoData, which fetches the info again so the labels refresh. An avatar comes from the
 * camera or the gallery, is uploaded to OSS by upload, and its public URL is posted as head_img.
 */
package com.norvotor.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.norvotor.service.entity.MessageEvent;
import com.norvotor.service.entity.UserBean;
import com.norvotor.service.presenter.HomePresenter;
import com.norvotor.ui.util.LogUtils;
import com.norvotor.ui.util.SnackBarUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements MyView so that the presenter's two callbacks, setData for the fetched profile and
 * setVideoData for a finished update, are delivered to this activity.
 */
public class EditInfoActivity extends BaseMvpActivity implements MyView {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.into)
    ImageView into;
    @BindView(R.id.rl_help)
    RelativeLayout rlHelp;
    @BindView(R.id.img)
    CircleImageView img;
    @BindView(R.id.rl_edit)
    RelativeLayout rlEdit;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.name_into)
    ImageView nameInto;
    @BindView(R.id.rl_account)
    RelativeLayout rlAccount;
    @BindView(R.id.sex)
    TextView sex;
    @BindView(R.id.sex_into)
    ImageView sexInto;
    @BindView(R.id.rl_about)
    RelativeLayout rlAbout;
    @BindView(R.id.city)
    TextView city;
    @BindView(R.id.city_into)
    ImageView cityInto;
    @BindView(R.id.autograph)
    TextView autograph;
    @BindView(R.id.rl_autograph)
    RelativeLayout rlAutograph;
    @BindView(R.id.rl_zhiye)
    RelativeLayout rlZhiye;
    @BindView(R.id.zhiye)
    TextView zhiye;
    @BindView(R.id.zhiye_into)
    ImageView zhiyeInto;
    @BindView(R.id.age)
    TextView age;
    @BindView(R.id.age_into)
    ImageView ageInto;
    @BindView(R.id.rl_age)
    RelativeLayout rlAge;
    @BindView(R.id.xingzuo)
    TextView xingzuo;
    @BindView(R.id.xingzuo_into)
    ImageView xingzuoInto;
    @BindView(R.id.rl_xingzuo)
    RelativeLayout rlXingzuo;
    @BindView(R.id.birthday)
    TextView birthday;
    @BindView(R.id.birthday_into)
    ImageView birthdayInto;
    @BindView(R.id.rl_birthday)
    RelativeLayout rlBirthday;
    @BindView(R.id.rootview)
    ConstraintLayout rootview;
    /**
     * Gender chooser, shown when the rl_about row is tapped.
     */
    private PopupWindow popupWindow;
    /**
     * Photo-source chooser, built from the same layout as the gender popup, shown when the rl_edit
     * row is tapped.
     */
    private PopupWindow photopopupWindow;
    /**
     * The profile last parsed by setData; it stays null until the first response. getObjectFileKey
     * reads the username from it, so an upload needs a loaded profile.
     */
    private UserBean userinfo;
    private HomePresenter homePresenter;
    /**
     * One map reused by every postdata call; it is cleared first so each request carries only the
     * item and val keys.
     */
    private HashMap<String, String> map;
    /**
     * Created once in onCreate; the upload success callback uses it to build the public URL of the
     * stored object.
     */
    private OSS oss;
    /**
     * Request codes 256 to 260 are distinct so onActivityResult can route each result.
     * CAMERA_REQUEST_CODE and GALLERY_REQUEST_CODE are also used as permission request codes in
     * onRequestPermissionsResult.
     */
    public static final int SET_AUTOGRAPH = 256;
    public static final int SET_NICKNAME = 257;
    public static final int SET_OCCUPATION = 258;
    public static final int CAMERA_REQUEST_CODE = 259;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editinfo);
        ButterKnife.bind(this);
        title.setText("编辑资料");
        initSexpop();
        initphotopop();
        // The presenter must have the view attached before getUserInfo, because the response is
        // delivered to setData on this activity.
        homePresenter = new HomePresenter(this);
        homePresenter.attachView(this);
        homePresenter.onCreate();
        homePresenter.getUserInfo();
        map = new HashMap<>();
        oss = initializationOss();
        // Registration is paired with unregister in onDestroy; onMessageEvent receives region
        // updates only while registered.
        EventBus.getDefault().register(this);
    }

    /**
     * Set by takePhoto before the camera starts and read again in onActivityResult, so the camera
     * result is taken from this field and not from the returned intent.
     */
    private Uri imageUri;

    private void upload(String filepath) {
        // The key depends only on the username. For a username u1 it is "u1/Avatar.jpg", so every
        // new avatar replaces the same object.
        String objectKey = getObjectFileKey(filepath);
        if (!TextUtils.isEmpty(objectKey)) {
            PutObjectRequest put = new PutObjectRequest("aurora-headimg", objectKey, filepath);
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                }
            });
            initializationOss().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    // The URL points at the same bucket and key. Once postdata succeeds,
                    // setVideoData fetches the profile again and setData reloads the image with
                    // both Glide caches skipped, so new content under the unchanged URL is shown.
                    String url = oss.presignPublicObjectURL("aurora-headimg", request.getObjectKey());
                    postdata("head_img", url);
                    LogUtils.e(url);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // A failure clears the loading indicator that the camera path shows and
                    // reports the error with a toast; the exceptions are only logged.
                    hideLoading();
                    showToast("上传失败");
                    // 请求异常。
                    if (clientExcepion != null) {
                        // 本地异常如网络异常等。
                        clientExcepion.printStackTrace();
                    }
                    if (serviceException != null) {
                        // 服务异常。
                        Log.e("ErrorCode", serviceException.getErrorCode());
                        Log.e("RequestId", serviceException.getRequestId());
                        Log.e("HostId", serviceException.getHostId());
                        Log.e("RawMessage", serviceException.getRawMessage());
                    }
                }
            });
        }
    }

    /**
     * Ignores filepath and builds the key from the username. Calling it while userinfo or its data
     * is null would throw.
     */
    public String getObjectFileKey(String filepath) {
        return userinfo.getData().getUsername() + "/Avatar.jpg";
    }

    //初始化上传
    private OSS initializationOss() {
        // Each request's string to sign is signed on the device with OSSUtils.sign and the key
        // pair given here.
        OSSCustomSignerCredentialProvider provider = new OSSCustomSignerCredentialProvider() {
            @Override
            public String signContent(String content) {
                return OSSUtils.sign("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET", content);
            }
        };
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15000);
        conf.setSocketTimeout(15000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(5);
        // The endpoint comes from the oss_endpoint string resource.
        return new OSSClient(this, getString(R.string.oss_endpoint), provider);
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // The event message is posted as the region value; a null message posts nothing.
        String townid = event.getMsg();
        if (townid != null) {
            postdata("region", event.getMsg());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is detached from the presenter before its onStop, and EventBus delivery stops
        // after this.
        homePresenter.detachView();
        homePresenter.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void initSexpop() {
        View view = View.inflate(this, R.layout.pop_choose_sex, null);
        // A full-screen popup so the inflated layout covers the whole screen; the
        // outside-touchable setting lets a tap outside the popup's content dismiss it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView male = (TextView) view.findViewById(R.id.male);
        TextView womale = (TextView) view.findViewById(R.id.womale);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);

        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                sex.setText("男");
                // Gender codes sent to the server: "1" for male and "2" for female. setData maps
                // "1" to male, "0" to an undisclosed label and any other value to female.
                postdata("gender", "1");
            }
        });
        womale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                sex.setText("女");
                postdata("gender", "2");
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setOutsideTouchable(true);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each photo menu entry requests permissions under its own code and continues with it once
        // every permission it asked for is granted; a cancelled or denied request opens nothing.
        if (grantResults.length == 0) return;
        // Any denied entry stops the flow. For example, the gallery asks for two permissions, and
        // if CAMERA is refused, nothing opens.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                takePhoto();
                break;
            case GALLERY_REQUEST_CODE:
                choosePhoto();
                break;
            default:
                break;
        }
    }

    private void initphotopop() {
        // Reuses the gender layout; the first two entries are relabelled as camera and gallery,
        // and the cancel entry keeps its role.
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
                // The camera entry checks only storage permission before launching.
                if (ContextCompat.checkSelfPermission(EditInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(EditInfoActivity.this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_REQUEST_CODE);
                } else {
                    takePhoto();
                }
            }
        });
        womale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photopopupWindow.dismiss();
                // The gallery entry needs both storage and camera permission; if either is missing
                // it requests both under GALLERY_REQUEST_CODE.
                if (ContextCompat.checkSelfPermission(EditInfoActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(EditInfoActivity.this
                        , Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {//已授权
                    choosePhoto();
                } else {//未授权
                    ActivityCompat.requestPermissions(EditInfoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    }, GALLERY_REQUEST_CODE);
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
     * Updates one field per call. For example, postdata("gender", "2") sends {item=gender, val=2}.
     * Because the map is shared and cleared, a later call replaces the previous pair.
     */
    public void postdata(String item, String content) {
        map.clear();
        map.put("item", item);
        map.put("val", content);
        homePresenter.updateInfo(map);
    }

    private String mTempPhotoPath;//调用照相机返回图片文件

    //拍照
    private void takePhoto() {
        Intent intentToTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mTempPhotoPath = Environment.getExternalStorageDirectory() + File.separator + "photo.jpeg";
        imageUri = Uri.fromFile(new File(mTempPhotoPath));
        intentToTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intentToTakePhoto, CAMERA_REQUEST_CODE);
    }

    //从相册中取图片
    public static final int GALLERY_REQUEST_CODE = 260;

    private void choosePhoto() {
        Intent intentToPickPic = new Intent(Intent.ACTION_PICK, null);
        // Limits the picker to JPEG images in external media storage.
        intentToPickPic.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");

        startActivityForResult(intentToPickPic, GALLERY_REQUEST_CODE);
    }

    @Override
    public void setData(String msg) {
        // If the JSON parses to null or has no data object, the labels keep their current text.
        userinfo = new Gson().fromJson(msg, UserBean.class);
        if (userinfo != null && userinfo.getData() != null) {
            // An empty nickname shows a fallback label instead of blank text.
            name.setText("".equals(userinfo.getData().getNickname()) ? "未知" : userinfo.getData().getNickname());
            // String concatenation turns any value into text, including null.
            city.setText("" + userinfo.getData().getRegion());
            Glide.with(this).load(userinfo.getData().getHead_img())
                    .skipMemoryCache(true)
                    .error(R.drawable.logo)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(img);
            sex.setText("1".equals(userinfo.getData().getGender()) ? "男" : "0".equals(userinfo.getData().getGender()) ? "保密" : "女");
            autograph.setText("" + userinfo.getData().getSlogan());
            zhiye.setText("" + userinfo.getData().getOccupation());
            xingzuo.setText(userinfo.getData().getStar_sign() == null ? "未知" : userinfo.getData().getStar_sign());
            birthday.setText("" + userinfo.getData().getBirthday());
            // An age of "0" is shown as the same fallback label as an empty nickname.
            age.setText("0".equals(userinfo.getData().getAge())?"未知":userinfo.getData().getAge());
        }
    }

    @Override
    public void setVideoData(String msg) {
        // Used as the update-complete callback: it shows a snackbar and fetches the profile again,
        // so setData redraws every field with server values.
        SnackBarUtils.show(name,"更新用户信息完成");
        homePresenter.getUserInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case GALLERY_REQUEST_CODE:
                    try {
                        //拿相册图片的路径
                        imageUri = data.getData();
                        if (imageUri != null) {
                            upload(getRealFilePath(this, imageUri));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CAMERA_REQUEST_CODE:
                    try {
                        // The path comes from imageUri, set in takePhoto. The loading indicator
                        // starts after the asynchronous upload has begun and is cleared by the
                        // failure callback.
                        upload(getRealFilePath(this, imageUri));
                        showLoading("上传中");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // The editing screens return their text in the CONTENT extra. The label is updated
                // at once, and the refetch after the update replaces it with the server value.
                case SET_NICKNAME:
                    if (data != null) {
                        name.setText(data.getStringExtra("CONTENT"));
                        postdata("nickname", data.getStringExtra("CONTENT"));
                    }
                    break;
                case SET_AUTOGRAPH:
                    if (data != null) {
                        autograph.setText(data.getStringExtra("CONTENT"));
                        postdata("slogan", data.getStringExtra("CONTENT"));
                    }
                    break;
                case SET_OCCUPATION:
                    if (data != null) {
                        zhiye.setText(data.getStringExtra("CONTENT"));
                        postdata("occupation", data.getStringExtra("CONTENT"));
                    }
                    break;
            }
        }
    }

    /**
     * 从Uri获取文件绝对路径
     */
    public static String getRealFilePath(final Context context, final Uri uri) {
        // Returns null for a null URI, an unknown scheme, a failed query, an empty result or a
        // missing DATA column. A URI without a scheme is treated as a plain path.
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Only the DATA column is queried, and only the first row is read.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        return data;
    }

    @OnClick({R.id.rl_help, R.id.rl_about, R.id.back, R.id.rl_edit, R.id.rl_account,R.id.rl_birthday,
            R.id.rl_autograph, R.id.rl_age, R.id.rl_xingzuo, R.id.rl_zhiye})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_help:
                // This row opens ProvinceActivity; the region itself is posted from
                // onMessageEvent.
                start(ProvinceActivity.class);
                break;
            case R.id.rl_about:
                // This row opens the gender popup, centred over the root layout.
                popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
                break;
            case R.id.rl_autograph:
                // UpdateInfoActivity receives a TITLE and a TYPE extra; its text comes back under
                // SET_AUTOGRAPH in the CONTENT extra.
                Intent intent = new Intent(this, UpdateInfoActivity.class);
                intent.putExtra("TITLE", "个性签名");
                intent.putExtra("TYPE", "签名");
                startActivityForResult(intent, SET_AUTOGRAPH);
                break;
            case R.id.back:
                this.finish();
                break;
            case R.id.rl_edit:
                photopopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
                break;
            case R.id.rl_account:
                Intent intent1 = new Intent(this, UpdateInfoActivity.class);
                intent1.putExtra("TITLE", "编辑昵称");
                intent1.putExtra("TYPE", "昵称");
                startActivityForResult(intent1, SET_NICKNAME);
                break;
            case R.id.rl_zhiye:
                // OccupationActivity gets no extras; its result comes back under SET_OCCUPATION.
                Intent intent2 = new Intent(this, OccupationActivity.class);
                startActivityForResult(intent2, SET_OCCUPATION);
                break;
            case R.id.rl_birthday:
                // The chosen date is posted as yyyy-MM-dd, for example 2000-03-05. No label is set
                // here; the birthday text changes when setVideoData fetches the profile again.
                TimePickerBuilder timePickerBuilder = new TimePickerBuilder(EditInfoActivity.this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                        postdata("birthday", sdf.format(date));
                    }
                });
                timePickerBuilder.setCancelColor(Color.BLACK);
                timePickerBuilder.setSubmitColor(Color.BLACK);
                timePickerBuilder.build().show();
                break;

        }
    }
}
