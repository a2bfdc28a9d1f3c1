/*
 * Runs a guided recording in four steps. For each step a demo video fetched by HomePresenter
 * plays, then the user records one clip through CameraView, and after the fourth clip the last
 * file is uploaded to OSS and its URL is reported back through the presenter. Click handlers, the
 * recording runnable and the lifecycle callbacks all share recordFlag, pausing and autoPausing.
 * currentPosition indexes both the prompt texts and the demo list. setVideoData must have filled
 * videoItemBean before showDisplayvideo(true) runs, and a clip must have been recorded before
 * start_upload reads savePath.
 */
package com.norvotor.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.example.cj.videoeditor.Constants;
import com.example.cj.videoeditor.camera.SensorControler;
import com.example.cj.videoeditor.media.VideoInfo;
import com.example.cj.videoeditor.mediacodec.MediaMuxerRunnable;
import com.example.cj.videoeditor.widget.CameraView;
import com.example.cj.videoeditor.widget.CircularProgressView;
import com.google.gson.Gson;
import com.norvotor.R;
import com.norvotor.app.BaseMvpActivity;
import com.norvotor.base.MyView;
import com.norvotor.service.entity.MeiyanBean;
import com.norvotor.service.entity.UserBean;
import com.norvotor.service.entity.VideoItemBean;
import com.norvotor.service.presenter.HomePresenter;
import com.norvotor.ui.adapter.MeiyanAdapter;
import com.norvotor.ui.util.LogUtils;
import com.norvotor.ui.util.SnackBarUtils;
import com.norvotor.ui.util.SpUtils;
import com.norvotor.ui.util.ToastUtils;

import fm.jiecao.jcvideoplayer_lib.JCUserActionStandard;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

/**
 * Implements MyView so the presenter can deliver the demo list through setVideoData and the upload
 * answer through setData. CameraFocusListener is registered with the sensor singleton in onCreate,
 * but onFocus does nothing.
 */
public class RecordActivity extends BaseMvpActivity implements MyView, SensorControler.CameraFocusListener {

    /**
     * Number of recording steps and the length of both prompt arrays; next_txt treats
     * currentPosition reaching this value as all steps done.
     */
    private static final int maxSize = 4;
    /**
     * Passed to mCapture as its total, in milliseconds, so the progress view spans 10 seconds.
     */
    private static final int maxTime = 10000;//最大10秒

    @BindView(R.id.camera_view)
    CameraView mCameraView;
    @BindView(R.id.backhide)
    ImageView backhide;
    @BindView(R.id.start_record)
    ImageView start_record;
    @BindView(R.id.start_upload)
    ImageView start_upload;
    @BindView(R.id.next_txt)
    TextView next_txt;
    @BindView(R.id.meiyan)
    ImageView meiyan;
    @BindView(R.id.bg_top)
    ImageView bg_top;
    @BindView(R.id.videoplayer)
    JCVideoPlayerStandard jcVideoPlayerStandard;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.rootview)
    ConstraintLayout rootview;
    @BindView(R.id.next)
    TextView next;
    @BindView(R.id.rl_video)
    RelativeLayout rl_video;
    @BindView(R.id.tv_video_top_txt)
    TextView tv_video_top_txt;
    @BindView(R.id.tv_video_txt)
    TextView tv_video_txt;
    @BindView(R.id.mCapture)
    CircularProgressView mCapture;
    /**
     * Taken from the launching intent's VIDEO_ID extra and sent with the uploaded file's URL.
     */
    private String video_id;
    /**
     * Parsed demo list; entry 0 is played on arrival and entries 1 to 3 are read as
     * currentPosition advances, so fewer than four entries fails on get.
     */
    private VideoItemBean videoItemBean;
    /**
     * A single thread runs queued recordRunnable tasks one at a time, in the order the taps queued
     * them.
     */
    ExecutorService executorService;
    private String[] video_top_txt = new String[maxSize];
    private String[] video_txt = new String[maxSize];
    /**
     * Set true by recordRunnable when a clip starts and cleared only by next_txt between steps;
     * while true, record taps pause or resume instead of starting a clip.
     */
    private boolean recordFlag;
    /**
     * User pause state, toggled by the record buttons.
     */
    private boolean pausing = false;
    /**
     * Set only when onPause paused an active recording, so onResume resumes that recording and
     * leaves a pause the user chose alone.
     */
    private boolean autoPausing;
    private PopupWindow meiyanPopupWindow;
    /**
     * Beauty filter on/off state for the meiyan button; starts on, matching level 1 chosen by
     * default in the popup.
     */
    private boolean meiyanon = true;
    private SensorControler mSensorControler;
    /**
     * Incremented by the next button when a demo is closed, so during step n it holds n and prompt
     * texts are read at currentPosition - 1.
     */
    private int currentPosition = 0;//表情操视频播放到第几个
    private HomePresenter homePresenter;
    private OSS oss;
    /**
     * Also used as the last part of the OSS object key in getObjectFileKey; createRecordDir
     * replaces it with a fresh timestamped name.
     */
    private String recordName = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
            + ".mp4";

    /**
     * The camera view restarts its preview first, then recording resumes only when onPause had
     * paused it. For example, if the user pressed pause before leaving, autoPausing is false and
     * the clip stays paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mCameraView.onResume();
        if (recordFlag && autoPausing) {
            mCameraView.resume(true);
            autoPausing = false;
        }
    }

    /**
     * An active recording is paused before the camera view releases its camera. If the user had
     * already paused it, nothing is flagged, so onResume won't resume it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (recordFlag && !pausing) {
            mCameraView.pause(true);
            autoPausing = true;
        }
        mCameraView.onPause();
    }

    @Override
    public void onBackPressed() {
        // While a segment is recorded, and after the last one, the back key does nothing.
        // recordFlag is cleared only between segments.
        if (!recordFlag)
            super.onBackPressed();
    }

    /**
     * Views are bound before any text is set, the presenter is attached before the demo request,
     * and the answer arrives later in setVideoData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_record);
        ButterKnife.bind(this);

        // Prompt texts for each step. video_top_txt[0] is shown before the first demo, and
        // video_txt is shown while recording at index currentPosition - 1.
        video_top_txt[0] = "只需要录制一次即可使用到所有融合视频 为了达到最佳效果，请全程正对光源和屏幕，每个动作要慢且面部表情丰富 \n 第一步：眨眼、转眼珠(转幅不要过大，黑眼仁保持在眼眶中)、挤眉、挑眉、微笑、难过、狰狞、 说话";
        video_top_txt[1] = "此步骤侧脸时角度需要小，大约 15 度，动作要慢，面部表情丰富.头左侧 15 度，眨眼、转眼珠(转幅不要过大，黑眼仁保持在眼眶中)、挤眉、挑眉、微笑、 难过、狰狞、说话\n头微左上，重复一遍上述动作再头微左下，重复一遍上述动作";
        video_top_txt[2] = "头右侧 15 度，做一遍眨眼、转眼珠(转幅不要过大，黑眼仁保持在眼眶中)、挤眉、挑眉、微笑、难过、狰狞、说话\n头微右上，重复一遍上述动作\n再头微右下，重复一遍上述动作\n此步骤侧脸时角度需要小，大约 15 度，动作要慢，面部表情丰富";
        video_top_txt[3] = "头微上抬一点、头再微下低一点 眨眼、转眼珠(转幅不要过大，黑眼仁保持在眼眶中)、挤眉、挑眉、微笑、难过、狰狞、 说话\n此步骤抬头低头时角度需要小，动作要慢，面部表情丰富";

        video_txt[0] = "1/4 为了达到最佳效果，请全程正对光源，每个动作要慢且面部表情丰富.眨眼、转眼珠(转幅不要过大，黑眼仁保持在眼眶中)、挤眉、挑眉、微笑、难过狰狞、说话";
        video_txt[1] = "2/4 头左侧 15 度，做一遍眨眼、转眼珠(转幅不要过大，黑眼仁保持在眼眶中)、挤眉、挑眉、 微笑、难过、狰狞、说话\n头微左上，重复一遍上述动作\n再头微左下，重复一遍上述动作\n此步骤侧脸时角度需要小，大约 15 度，动作要慢，面部表情丰富";
        video_txt[2] = "3/4 头右侧 15 度，做一遍眨眼、转眼珠(转幅不要过大，黑眼仁保持在眼眶中)、挤眉、挑眉、 微笑、难过、狰狞、说话\n头微右上，重复一遍上述动作\n再头微右下，重复一遍上述动作\n此步骤侧脸时角度需要小，大约 15 度，动作要慢，面部表情丰富";
        video_txt[3] = "4/4 微微抬头、再微微低头 眨眼、转眼珠(转幅不要过大，黑眼仁保持在眼眶中)、挤眉、挑眉、微笑、难过、狰狞、 说话\n此步骤抬头低头时角度需要小，动作要慢，面部表情丰富";



        // currentPosition is still 0 here, so the first step's prompt is shown.
        tv_video_top_txt.setText(video_top_txt[currentPosition]);
        executorService = Executors.newSingleThreadExecutor();
        mSensorControler = SensorControler.getInstance();
        mSensorControler.setCameraFocusListener(this);

        // Runtime permissions apply only from API 23. If any of camera, audio or storage is
        // missing, all three are requested under code 123. The request runs asynchronously and
        // setup continues without waiting for the answer.
        if (Build.VERSION.SDK_INT >= 23) {   //获取照相权限
            if (!hasPermission()) {
                String mPermissionList[] = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
                ActivityCompat.requestPermissions(this, mPermissionList, 123);//自定义的code
            }
        }
        // This client is kept for building URLs after an upload; upload itself builds its own
        // client for the put.
        oss = initializationOss();
        initMeiyanPop();
        video_id = getIntent().getStringExtra("VIDEO_ID");
        homePresenter = new HomePresenter(this);
        homePresenter.attachView(this);
        homePresenter.onCreate();
        // Sets the progress view's full range to maxTime before any clip runs.
        mCapture.setTotal(maxTime);
        // Asks the presenter for the demo videos; the result comes back through setVideoData.
        homePresenter.getDisplay_video("1");//获取演示视频文件
    }

    /**
     * True only when all three permissions are granted; one missing permission makes it false.
     */
    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Builds the full-screen beauty level picker once. It lists five levels with the first
     * checked, which matches index 0 and level 1.
     */
    private void initMeiyanPop() {
        View view = View.inflate(this, R.layout.pop_choose_meiyan, null);
        meiyanPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.recycler);
        ImageView cancel = (ImageView) view.findViewById(R.id.cancel);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler.setLayoutManager(linearLayoutManager);
        ArrayList<MeiyanBean> meilist = new ArrayList<>();
        meilist.add(new MeiyanBean("1", true));
        meilist.add(new MeiyanBean("2", false));
        meilist.add(new MeiyanBean("3", false));
        meilist.add(new MeiyanBean("4", false));
        meilist.add(new MeiyanBean("5", false));
        MeiyanAdapter meiyanAdapter = new MeiyanAdapter(R.layout.item_meiyan, meilist);
        recycler.setAdapter(meiyanAdapter);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meiyanPopupWindow.dismiss();
            }
        });


        // Maps list positions 0 to 4 onto beauty levels 1 to 5. It stores the position in index so
        // the meiyan toggle can restore level index + 1.
        recycler.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                index = position;
                switch (position) {
                    case 0:
                        mCameraView.changeBeautyLevel(1);
                        break;
                    case 1:
                        mCameraView.changeBeautyLevel(2);
                        break;
                    case 2:
                        mCameraView.changeBeautyLevel(3);
                        break;
                    case 3:
                        mCameraView.changeBeautyLevel(4);
                        break;
                    case 4:
                        mCameraView.changeBeautyLevel(5);
                        break;
                }
                // Every item is cleared before the tapped one is checked, so exactly one level
                // shows as selected.
                List<MeiyanBean> data = adapter.getData();
                for (MeiyanBean meiyanBean : data) {
                    meiyanBean.setIschecked(false);
                }
                data.get(position).setIschecked(true);
                adapter.notifyDataSetChanged();
            }
        });
        // Lets a touch outside the popup dismiss it, in addition to the cancel icon.
        meiyanPopupWindow.setOutsideTouchable(true);
    }

    /**
     * 创建视频存放Record目录
     */
    private boolean createRecordDir() {
        // 创建文件夹
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Without mounted external storage no file is prepared and false is returned.
            Toast.makeText(this, "请查看您的SD卡是否存在！", Toast.LENGTH_SHORT).show();
            return false;
        }

        // The folder is DCIM/Record under public external storage. If mkdirs fails, that is not
        // checked here.
        File fileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Record");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // The name has second resolution, so two calls within the same second produce the same
        // file name.
        recordName = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
                + ".mp4";
        mVecordFile = new File(fileDir, recordName);
        return true;
    }


    /**
     * Handles the presenter's answer to uploadTableSentiment. On code 0 it shows success, then
     * after a 1000 ms delayed message opens PlayVideoActivity and finishes this screen. Any other
     * code shows the server message and stays here.
     */
    @Override
    public void setData(String data) {
        UserBean userBean = new Gson().fromJson(data, UserBean.class);
        if (userBean.getCode() == 0) {
            SnackBarUtils.show(back, "上传成功");
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    start(PlayVideoActivity.class);
                    RecordActivity.this.finish();
                }
            };
            handler.sendEmptyMessageDelayed(0, 1000);
        } else {
            SnackBarUtils.show(back, userBean.getMsg());
        }
    }

    /**
     * Sets up and autoplays the first demo and loads its cover into the thumbnail, both from entry
     * 0.
     */
    @Override
    public void setVideoData(String data) {
        videoItemBean = new Gson().fromJson(data, VideoItemBean.class);
        jcVideoPlayerStandard.setUp(videoItemBean.getData().get(0).getVideo_file(), 2, "");
        //加载第一个视频默认图片
        Glide.with(this)
                .load(videoItemBean.getData().get(0).getCover())
                .into(jcVideoPlayerStandard.thumbImageView);

        jcVideoPlayerStandard.startVideo();
    }




    private boolean isPreviewing;//记录预览状态
    private boolean isRecording;//记录录像状态


    /**
     * Grabs a frame chosen by MediaMetadataRetriever and sets it as the player's background. Any
     * failure is rethrown as a Throwable carrying the original message, and the retriever is
     * released in finally on both paths.
     */
    public Bitmap retriveVideoFrameFromVideo(String videoPath) throws Throwable {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();

            // Below API 14 the overload with a header map is not used.
            if (Build.VERSION.SDK_INT >= 14)
                retriever.setDataSource(videoPath, new HashMap<String, String>());
            else
                retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime();
            jcVideoPlayerStandard.setBackground(new BitmapDrawable(bitmap));
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)"
                    + ex.getMessage());
        } finally {
            if (retriever != null) {
                retriever.release();
            }
        }
        return bitmap;
    }


    /**
     * Shows a loading dialog and puts the file at path under the key from getObjectFileKey. On
     * success it builds the object's public URL and passes it with video_id to the presenter,
     * whose answer arrives in setData. On failure it hides the loading dialog and shows a toast.
     */
    private void upload(String path) {
        showLoading("上传中");
        final String fileKey = getObjectFileKey(path);
        if (!TextUtils.isEmpty(fileKey)) {
            PutObjectRequest put = new PutObjectRequest("aurora-work-src", fileKey, path);
            // 异步上传时可以设置进度回调
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    // Progress is only logged; the progress view is not updated from here.
                    Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                }
            });

            initializationOss().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    // The URL comes from the field client built in onCreate, not from the client
                    // that did the put.
                    String url = oss.presignPublicObjectURL("aurora-work-src", request.getObjectKey());

                    homePresenter.uploadTableSentiment(url, video_id);
                    LogUtils.e(url);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    hideLoading();
                    showToast("上传失败");
                    // 请求异常
                    if (clientExcepion != null) {
                        // 本地异常如网络异常等
                        clientExcepion.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Builds the key as username/ScrVideo/recordName from the stored user info. For example, user
     * alice gives alice/ScrVideo/VID_<timestamp>.mp4. The file name comes from recordName, not
     * from the given path.
     */
    public String getObjectFileKey(String putFilePath) {
        return SpUtils.getUserinfo(this).getData().getUsername() + "/ScrVideo/" + recordName;
    }

    /**
     * Returns a new client for the endpoint in resources. Each request's content is signed locally
     * by the custom signer using the AK and SK pair.
     */
    private OSS initializationOss() {
        String AK = "YOUR_ACCESS_KEY_ID";
        String SK = "YOUR_ACCESS_KEY_SECRET";
        String endpoint = getString(R.string.oss_endpoint);

        OSSCustomSignerCredentialProvider ossCustomSignerCredentialProvider = new OSSCustomSignerCredentialProvider() {
            @Override
            public String signContent(String content) {
                return OSSUtils.sign(AK, SK, content);
            }
        };
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); //连接超时时间
        conf.setSocketTimeout(15 * 1000);  // socket超时
        conf.setMaxConcurrentRequest(5);  //最大并发请求数
        conf.setMaxErrorRetry(5); // 失败后最大重试次数

        return new OSSClient(this, endpoint, ossCustomSignerCredentialProvider);
    }



    private ArrayList<VideoInfo> mInfoList = new ArrayList<>();
    private String outputPath;

    /**
     * Reads rotation, width, height and duration for each file. When a value is missing it falls
     * back to 0, 750 and 1280, and 0. A value that is not numeric throws NumberFormatException
     * from parseInt. The files are then joined in list order on the muxer's own thread.
     */
    public void setDataSource(ArrayList<String> files) {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        mInfoList.clear();
        for (int i = 0; i < files.size(); i++) {
            VideoInfo info = new VideoInfo();
            String file = files.get(i);
            retr.setDataSource(file);
            String degree = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            info.path = file;
            info.rotation = degree != null ? Integer.parseInt(degree) : 0;
            info.width = width != null ? Integer.parseInt(width) : 750;
            info.height = height != null ? Integer.parseInt(height) : 1280;
            info.duration = duration != null ? Integer.parseInt(duration) : 0;
            mInfoList.add(info);
        }
        // The retriever is released once, after all files were read through it.
        try {
            retr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        long systime = System.currentTimeMillis();
        // The output name is the current time in milliseconds.
        outputPath = Constants.getPath("video/output/", systime + ".mp4");
        showLoading("视频拼接中");
        MediaMuxerRunnable muxerRunnable = new MediaMuxerRunnable();
        muxerRunnable.setVideoInfo(mInfoList, outputPath);
        muxerRunnable.addMuxerListener(new MediaMuxerRunnable.MuxerListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                // onFinish may run on the muxer thread, so the loading dialog and toast are posted
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        Toast.makeText(RecordActivity.this, " 拼接完成 文件地址 " + outputPath, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        muxerRunnable.start();
    }



    /**
     * One handler for all buttons, dispatched by view id.
     */
    @OnClick({R.id.mCapture, R.id.next_txt, R.id.start_record, R.id.start_upload, R.id
            .switch_camera, R.id.meiyan, R.id.back, R.id.next,R.id.backhide})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_record:
                // The first tap starts a new segment on the single-thread executor. Later taps
                // toggle pause and resume on it until next_txt stops it.
                if (!recordFlag) {//开始录制
                    executorService.execute(recordRunnable);
                    start_record.setImageResource(R.drawable.record_pause);
                } else {//判断暂停录制
                    if (!pausing) {
                        mCameraView.pause(false);
                        pausing = true;
                        start_record.setImageResource(R.drawable.record_start);
                    } else {
                        mCameraView.resume(false);
                        pausing = false;
                        start_record.setImageResource(R.drawable.record_pause);
                    }
                }
                break;
            // Same start, pause and resume toggle as start_record, but without changing the record
            // icon.
            case R.id.mCapture:
                if (!recordFlag) {//开始录制
                    executorService.execute(recordRunnable);
                } else {//判断暂停录制
                    if (!pausing) {
                        mCameraView.pause(false);
                        pausing = true;
                    } else {
                        mCameraView.resume(false);
                        pausing = false;

                    }
                }
                break;
            // Uploads savePath, the clip recorded most recently.
            case R.id.start_upload:
                upload(savePath);
                break;
            // Once currentPosition equals maxSize, the final clip is stopped and the upload button
            // appears. recordFlag stays true, so the back key and record taps keep treating
            // recording as active.
            case R.id.next_txt:
                if (currentPosition == maxSize) {
                    SnackBarUtils.show(start_record, "表情操已完成录制.");
                    mCameraView.stopRecord();
                    start_upload.setVisibility(View.VISIBLE);
                    return;
                }
                mCameraView.stopRecord();
                recordFlag = false;   // the next tap on record starts the next segment
                showLoading("2秒后跳转下一个演示视频播放界面.");
                // After two seconds the next demo is shown, picked by currentPosition.
                start_record.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showDisplayvideo(true);
                        hideLoading();
                    }
                }, 2000);
                break;
            // The front camera gets level 3 and the back camera 0. Neither index nor meiyanon is
            // changed, so the popup and toggle state can differ from the applied level.
            case R.id.switch_camera:
                mCameraView.switchCamera();
                if (mCameraView.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mCameraView.changeBeautyLevel(3);
                } else {
                    mCameraView.changeBeautyLevel(0);
                }

                break;
            // Turning the filter back on restores the level last picked in the popup, for example
            // position 2 gives level 3. Turning it off sets 0. The popup opens in both cases.
            case R.id.meiyan:
                meiyanon = !meiyanon;
                if (meiyanon) {
                    meiyan.setImageResource(R.drawable.meiyan);
                    mCameraView.changeBeautyLevel(index + 1);
                } else {
                    meiyan.setImageResource(R.drawable.meiyan_off);
                    mCameraView.changeBeautyLevel(0);
                }
                meiyanPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
                break;
            case R.id.back:

                finish();
                break;
            // Advancing before hiding matters: showDisplayvideo(false) reads
            // video_txt[currentPosition - 1]. For example, going from 0 to 1 shows the 1/4 prompt.
            case R.id.next://关闭演示视频界面
                currentPosition++;
                showDisplayvideo(false);
                break;
            // Hides only the player parts; the top prompt and the next button keep their
            // visibility.
            case R.id.backhide://隐藏演示视频界面
                jcVideoPlayerStandard.setVisibility(View.GONE);
                bg_top.setVisibility(View.GONE);
                rl_video.setVisibility(View.GONE);
                backhide.setVisibility(View.GONE);
                JCVideoPlayer.releaseAllVideos();
                break;
            default:
                break;
        }
    }

    /**
     * Last popup position picked, from 0 to 4; it defaults to 0 and is read by the meiyan toggle
     * as level index + 1.
     */
    private int index;

    /**
     * Hiding the demo releases all players and shows the current step's prompt. If releasing
     * throws, a toast is shown and the screen finishes. Showing it reveals the player and loads
     * demo entry currentPosition, unless the last step has been reached.
     */
    public void showDisplayvideo(boolean isshow) {
        if (!isshow) {//隐藏
            jcVideoPlayerStandard.setVisibility(View.GONE);
            bg_top.setVisibility(View.GONE);
            rl_video.setVisibility(View.GONE);
            backhide.setVisibility(View.GONE);
            tv_video_top_txt.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
            try {
                JCVideoPlayer.releaseAllVideos();
            } catch (Exception e) {
                ToastUtils.show(this, "录制出现错误，请重新录制");
                finish();
            }
            tv_video_txt.setVisibility(View.VISIBLE);
            // Keeps the index currentPosition - 1 at 3 or below for the four prompts.
            if (currentPosition <= maxSize) {
                tv_video_txt.setText(video_txt[currentPosition - 1]);
            }
        } else {
            jcVideoPlayerStandard.setVisibility(View.VISIBLE);
            bg_top.setVisibility(View.VISIBLE);
            rl_video.setVisibility(View.VISIBLE);
            backhide.setVisibility(View.VISIBLE);
            tv_video_top_txt.setVisibility(View.GONE);
            next.setVisibility(View.VISIBLE);
            tv_video_txt.setVisibility(View.GONE);
            // At currentPosition 4 there is no further demo, so the player is shown without
            // loading a new video.
            if (currentPosition!=maxSize){
                tv_video_txt.setText(video_txt[currentPosition - 1]);
                jcVideoPlayerStandard.setUp(videoItemBean.getData().get(currentPosition).getVideo_file(), 2, "");
                Glide.with(this)
                        .load(videoItemBean.getData().get(currentPosition).getCover())
                        .into(jcVideoPlayerStandard.thumbImageView);
                jcVideoPlayerStandard.startVideo();
            }

        }
    }

    /**
     * Ignores every player event it receives.
     */
    class MyUserActionStandard implements JCUserActionStandard {

        @Override
        public void onEvent(int type, String url, int screen, Object... objects) {
        }
    }


    private MediaRecorder mediaRecorder;

    /**
     * 录制线程
     */
    Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {
            recordFlag = true;
            pausing = false;
            autoPausing = false;
            timeCount = 0;
            long time = System.currentTimeMillis();
            savePath = Constants.getPath("video/output/", time + ".mp4");
            videolist.add(savePath);
            try {
                mCameraView.setSavePath(savePath);
                mCameraView.startRecord();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private GPUImage gpuImage;
    private GPUImageFilterGroup currentgroup;
    private GPUImageFilterGroup noMagicFilterGroup;
    private GPUImageFilterGroup magicFilterGroup, magicFilterGroup2, magicFilterGroup3,
            magicFilterGroup4, magicFilterGroup5;

    private int currentCameraId;
    private boolean isInMagic;
    private List<Camera.Size> videoSizeList;
    /**
     * Time step of 50 for the recording timer.
     */
    private long timeStep = 50;
    /**
     * Elapsed-time counter, reset to 0 at the start of each clip.
     */
    long timeCount = 0;
    private File mVecordFile;
    private String savePath;
    /**
     * Gets one path for each clip started, in recording order, and is never cleared in this class.
     */
    private ArrayList<String> videolist = new ArrayList<>();

    /**
     * Resets the progress view, uploads path and shows the saved location. The work is posted to
     * the UI thread, so it can be called from a worker thread.
     */
    private void recordComplete(final String path) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCapture.setProcess(0);
                upload(path);
                Toast.makeText(RecordActivity.this, "文件保存路径：" + path, Toast.LENGTH_SHORT).show();
            }
        });
    }


    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;

    /**
     * Focus events from the sensor controller are received but not acted on.
     */
    @Override
    public void onFocus() {

    }
}
