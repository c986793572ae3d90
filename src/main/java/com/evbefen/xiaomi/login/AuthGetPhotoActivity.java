/*
 * Lets the user take or pick a photo, compresses it, uploads it to one of two endpoints chosen by
 * the caller's request code, and hands the local file path back to the caller. The activity hosts
 * one fragment and passes it the launching intent and the "requestCode" extra. The fragment then
 * chooses its note text, example image and upload URL from that code. Camera and gallery picks go
 * through FragmentBase helpers that report to imagePickObserver, which compresses and uploads. On
 * success the path is added to the original intent and set as the activity result.
 */
package com.evbefen.xiaomi.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evbefen.http.HttpClient;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.util.FileUtil;
import com.evbefen.xiaomi.util.ImageUtil;

import org.apache.http.Header;

/*
 * 图片上传
 */
public class AuthGetPhotoActivity extends ActivityBase {
    /**
     * Points to the live instance from onCreate until onDestroy, when it is set back to null.
     */
    public static AuthGetPhotoActivity authGetPhotoActivity;
    AuthGetPhotoFragment fg;
 
    /** 选择图片动作 - 拍照 */
    public final static int SELECT_PIC_BY_TACK_PHOTO = 1;
    /** 选择图片动作 - 选择照片 */
    public final static int SELECT_PIC_BY_PICK_PHOTO = 2;
    
    /**
     * Extra key under which the uploaded file's local path is returned in the result intent.
     */
    public final static String KEY_PHOTO_PATH = "photo_path";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authGetPhotoActivity = this;
        if (savedInstanceState == null) {// 避免内存重启后重复Fragment
            if (fg == null) {
                fg = new AuthGetPhotoFragment();
            }
            loadFragment(fg);
            fg.lastIntent = getIntent();
            // Defaults to 400 when the extra is absent. A code other than 400 or 500 matches no
            // case in init, so requestURL stays null and the layout's default note and image
            // remain.
            fg.requestCode = getIntent()
                    .getIntExtra("requestCode", 400);
        }
        addNavTitle("上传照片");// 设置标题
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        authGetPhotoActivity = null;
    }
    public static class AuthGetPhotoFragment extends FragmentBase {
        ImageView get_photo_example;
        TextView take_photo, pick_photo, get_photo_note, cancel;
        String requestURL, picPath, tempfile;
        /**
         * Selects the variant in init: 400 uses uploadcertimg1 with the card image, 500 uses
         * uploadcertimg2 with the door image.
         */
        int requestCode;
        /**
         * The launching intent, reused as the result intent so the caller gets back its own extras
         * plus KEY_PHOTO_PATH.
         */
        Intent lastIntent;
        public Uri photoUri;
        Bundle bundle = null;

        /**
         * 页面点击事件
         */
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.take_photo:
                    takePhoto();
                    break;
                case R.id.pick_photo:
                    pickPhoto();
                    break;
                // Finishing here sets no result, so the caller receives whatever default result
                // the activity has.
                case R.id.cancel:
                    getActivity().finish();
                }
            }

        };

       @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setContentView(R.layout.fragment_get_photo);
            init(savedInstanceState);
            return rootView;
        }

        /**
         * 初始化页面
         */
        @Override
        protected void init(Bundle savedInstanceState) {
            super.init(savedInstanceState);
            // After recreation the activity does not set these fields, so the saved bundle is
            // their only source. The keys must match those written in onSaveInstanceState.
            if (savedInstanceState != null) {
               picPath=savedInstanceState.getString("picPath");
                tempfile = savedInstanceState.getString("tempfile");
                requestCode = savedInstanceState.getInt("requestCode");
                lastIntent = savedInstanceState.getParcelable("lastIntent");
                photoUri = savedInstanceState.getParcelable("photoUri");
            }
            get_photo_example = (ImageView) rootView
                    .findViewById(R.id.get_photo_example);
            take_photo = (TextView) rootView.findViewById(R.id.take_photo);
            pick_photo = (TextView) rootView.findViewById(R.id.pick_photo);
            get_photo_note = (TextView) rootView
                    .findViewById(R.id.get_photo_note);
            cancel = (TextView) rootView.findViewById(R.id.cancel);
            take_photo.setOnClickListener(listener);
            pick_photo.setOnClickListener(listener);
            cancel.setOnClickListener(listener);
            switch (requestCode) {
            case 400:
                get_photo_note.setText(getResources().getString(
                        R.string.xiaomi_note_card));
                requestURL = "https://upload.example/auth/uploadcertimg1";
                get_photo_example.setImageResource(R.drawable.head_card);// 设置提示图片
                break;
            case 500:
                get_photo_note.setText(getResources().getString(
                        R.string.xiaomi_note_door));
                requestURL = "https://upload.example/auth/uploadcertimg2";
                get_photo_example.setImageResource(R.drawable.head_door);// 设置提示图片

                break;
            }
        }

        /**
         * 拍照
         */
        final void takePhoto() {
            String status = Environment.getExternalStorageState();
            if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
                                                           // 创建图片保存文件
                tempfile = FileUtil.getTempFullFileName(null, "jpg");
                // The target path is kept in tempfile so onActivityResult can still find the
                // camera output when control returns to the fragment.
                startPickCamera(false, tempfile, 512, 512,
                        imagePickObserver);
            } else {
                toast("内存卡不存在");
            }
        }

        final void pickPhoto() {
            // A fresh temp name is made on every pick, so an earlier file is never reused as the
            // target.
            tempfile = FileUtil.getTempFullFileName(null, "jpg");
            startPickImage(false, tempfile, 512, 512,
                    imagePickObserver);
        }

        FragmentBase.ImagePickObserver imagePickObserver = new FragmentBase.ImagePickObserver() {
            @Override
            public void onImageOrCameraPickResult(String filename,
                    boolean isNewFile, boolean isCroped) {
                // Compression writes to a separate new temp file, leaving the picked or captured
                // source file in place.
                String portraitFileName = FileUtil
                        .getTempFullFileName(null, "jpg");

                // 压缩图片
                ImageUtil.compressImageFile(filename,
                        portraitFileName);

                // The compressed file is decoded only to check it. A null bitmap means nothing
                // usable was produced, and no upload is attempted.
                Bitmap bitmap = ImageUtil.getLoacalBitmap(portraitFileName);
                if (bitmap == null) {
                    showToast("图片无效");
                } else {
                    toUploadFile(portraitFileName);
                }
            }
        };

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {// 处理结果
            super.onActivityResult(requestCode, resultCode, data);
            // Covers results for request 231 where the base class left no edited file name. The
            // observer is called directly with tempfile, flagged as a new, uncropped file.
            if (requestCode == 231
                    && resultCode == Activity.RESULT_OK
                    && _pickImageOrCamera_editedFilename == null) {
                imagePickObserver.onImageOrCameraPickResult(
                        tempfile, true, false);
            }
        }

        /**
         * 保存参数
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // These are the same keys that init reads back. This lets tempfile survive if the
            // activity is recreated while the camera is open.
            bundle = new Bundle();
            bundle.putString("tempfile", tempfile);
            bundle.putString("picPath", picPath);
            bundle.putInt("requestCode", requestCode);
            bundle.putParcelable("lastIntent", lastIntent);
            bundle.putParcelable("photoUri", photoUri);
            outState.putAll(bundle);
        }

        // 上傳圖像
        final void toUploadFile(final String picPath) {
            // Only the failure path hides the loading indicator. On success the activity is
            // finished instead.
            showLoading();
            HttpClient.postImage(getActivity(), requestURL, picPath,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                byte[] responseBody) {
                            // Here picPath is the parameter, the compressed file's path, not the
                            // fragment field of the same name. lastIntent is updated even when the
                            // fragment is detached, but a result is set only while getActivity()
                            // is non-null.
                            lastIntent.putExtra(KEY_PHOTO_PATH, picPath);// 设置返回的照片地址
                            if (getActivity() != null) {
                                getActivity().setResult(Activity.RESULT_OK, lastIntent);
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                byte[] responseBody, Throwable error) {
                            hideLoading();
                            // The activity stays open after a failure, so the user can take or
                            // pick another photo and retry.
                            toast("上传失败请检查网络");
                        }
                    });
        }

    }
}
