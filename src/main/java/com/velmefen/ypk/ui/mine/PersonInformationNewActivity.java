/*
 * Shows the signed-in user's profile from cached "user" preferences, opens an edit screen for each
 * row, signs out, and runs the avatar change. An avatar comes from the camera (request 202) or the
 * album (201) and is cropped (200) to a bitmap written to the file field. A token request
 * (activityType 0) then returns an upload token and URL prefix, and the file is uploaded with the
 * Qiniu UploadManager. The returned key goes out in an activityType 1 request; on success, prefix
 * plus key becomes the cached logo. The "url" preference carries the timestamp file name from
 * capture or copy into cutPic.
 */
package com.velmefen.ypk.ui.mine;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.User;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.model.parser.UserParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.util.CopyUtil;
import com.velmefen.ypk.util.Variables;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//用户设置
public class PersonInformationNewActivity extends TemplateActivity implements
        OnClickListener {
    /**
     * Request in flight, rebuilt for each avatar step; its activityType picks the endpoint in
     * prepareURL and the branch in parseResponseData.
     */
    private MessageParameter mp = null;
    private Context context;
    /**
     * headPic is the storage key set in submitAvatar and PicUrl the prefix from the token
     * response; after activityType 1 succeeds, prefix P and key K give the logo URL P+K.
     */
    private String headPic, PicUrl;
    /**
     * Image-source picker, kept in a field so the camera and album cases can dismiss it.
     */
    private Dialog dialog;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageView ivMyHead;
    private Bitmap bitmap;
    /**
     * Set by cutPic; the crop result is written here, and the same file is what gets uploaded.
     */
    private File file;
    /**
     * Shown while the upload runs and dismissed first in the completion callback, whatever the
     * outcome.
     */
    private ProgressDialog pd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_new_information);
        context = this;
        // The loader is set up once here, while the views are filled in onResume, so values
        // changed in the edit screens show on return.
        initLoader();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initView();
    }

    private void initLoader() {
        // The default head image is used while loading, for an empty URL and on failure; corners
        // are rounded with radius 10, and RGB_565 stores 2 bytes per pixel instead of 4.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_nopic_head)
                .showImageForEmptyUri(R.drawable.ic_nopic_head)
                .showImageOnFail(R.drawable.ic_nopic_head)
                .displayer(new RoundedBitmapDisplayer(10))
                .cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Must run before any displayImage call, which is why onCreate calls it ahead of the first
        // onResume.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    //初始化控件
    private void initView() {
        backActivity(findViewById(R.id.rlBack));
        setText(R.id.tvTitle, R.string.person_center);

        // 读取缓存数据（因为需要刷新手机号码，所以重新生成读取，否则不需要）
        ivMyHead = (ImageView) findViewById(R.id.ivMyHead);
        // The logo URL comes from preferences; when it is empty, the options above show the
        // default head.
        imageLoader.displayImage(
                ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user",
                        "preLogo"), ivMyHead, options);

        // 隐藏中间四位数手机号码
        String tv = ZhudiSharedPreferenceUtil.getSharedPreferences(context,
                "user", "hideMobile");
        // The masked number is shown as stored; no masking happens in this class.
        setText(R.id.tvTel, tv);
        setText(R.id.tvUserName, ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user",
                "username"));//用户真实姓名
        setText(R.id.tvUserNickName, ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user",
                "nick"));

        setText(R.id.tv_sign, ZhudiSharedPreferenceUtil.getSharedPreferences(
                context, "user", "hx_sign"));
        // 按钮监听
        findViewById(R.id.btnBack).setOnClickListener(this);
        // Listeners are set again on every resume, which replaces the same listener each time.
        findViewById(R.id.rllyName).setOnClickListener(this);
        findViewById(R.id.rlHead).setOnClickListener(this);
        findViewById(R.id.rllyPhone).setOnClickListener(this);
        findViewById(R.id.rllyLoginPassword).setOnClickListener(this);
        findViewById(R.id.rllyPayPassword).setOnClickListener(this);
        findViewById(R.id.rllyForgetPayPassword).setOnClickListener(this);
        findViewById(R.id.rllyAddress).setOnClickListener(this);
        findViewById(R.id.rllyNickName).setOnClickListener(this);
        findViewById(R.id.rllyGetPassword).setOnClickListener(this);
        findViewById(R.id.rl_sign_container).setOnClickListener(this);
    }

    public void onClick(View v) {
        // 点击事件
        switch (v.getId()) {
            // Preferences are cleared before logout so that no cached user data outlives the
            // session.
            case R.id.btnBack: //退出当前账号
                // 清除登录缓存数据
                ZhudiSharedPreferenceUtil.clearSharedPreferences(context, "user");
                // 退出登录  调用退出登录后方法
                MainApplication.getInstance().logout(null);
                finish();
                break;
            // The dialog's two buttons use this same onClick, so the btnTakePicture and btnAlbum
            // cases below handle them.
            case R.id.rlHead: //修改头像
                dialog = new Dialog(context, R.style.myDialog);
                View view = LinearLayout.inflate(context,
                        R.layout.dialog_image_select, null);
                dialog.setContentView(view);
                dialog.show();
                view.findViewById(R.id.btnTakePicture).setOnClickListener(this);
                view.findViewById(R.id.btnAlbum).setOnClickListener(this);
                break;
            case R.id.rllyName: //修改用户名
                startIntentClass(ModifyUserNameActivity.class);
                break;
            case R.id.rllyNickName: //修改用户昵称
                startIntentClass(ModifyNickActivity.class);
                break;
            case R.id.rl_sign_container:// 修改签名
                Intent sign = new Intent(this, signActivity.class);
                startActivity(sign);
                break;
            case R.id.rllyAddress:
                Intent addressIntent = new Intent(PersonInformationNewActivity.this,
                        ManageAddressActivity.class);
                // setFlags replaces every flag on the intent with the raw value 2.
                addressIntent.setFlags(2);
                startActivity(addressIntent);
                break;
            case R.id.rllyPhone: //修改绑定的手机号码
                startIntentClass(PersonPhoneChangeRT3Activity.class);
                break;
            case R.id.rllyLoginPassword: //修改登录密码
                startIntentClass(ModifyLoginPasswordActivity.class);
                break;
            case R.id.rllyPayPassword: //设置支付密码
                startIntentClass(ModifyPayPasswordActivity.class);
                break;
            case R.id.rllyGetPassword://忘记密码
                startIntentClass(ForgetPayPasswordFirstActivity.class);
                break;
            case R.id.btnTakePicture:
                dialog.dismiss();
                File fos = null;
                // The current time in milliseconds names the photo: a value T gives
                // APP_PIC_SDPATH/T.jpg.
                long picUrl = Calendar.getInstance().getTimeInMillis();
                try {
                    fos = new File(new StringBuilder(
                            String.valueOf(Variables.APP_PIC_SDPATH)).append("/")
                            .append(picUrl).append(".jpg").toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The name is saved so cutPic can rebuild the same path when the camera returns;
                // only the name is kept, not the full path.
                ZhudiSharedPreferenceUtil.setSharedPreferences(
                        context, "url", "url", String.valueOf(picUrl));
                Uri u = Uri.fromFile(fos);
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                // The camera writes the full image to that file, and the result arrives with
                // request code 202.
                startActivityForResult(intent, 202);
                break;
            case R.id.btnAlbum:
                dialog.dismiss();
                Intent openAlbumIntent;
                // Below API 19 a GET_CONTENT chooser filtered to images is used, from 19 on a PICK
                // on the external images provider; both return with code 201.
                if (Build.VERSION.SDK_INT < 19) {
                    openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    openAlbumIntent.setType("image/*");
                } else {
                    openAlbumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                }
                startActivityForResult(openAlbumIntent, 201);
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 202: //拍照
                // The photo is already at the path named in the "url" preference, so it can be
                // cropped at once.
                cutPic();
                break;
            case 201: //相册
                readLocalImage(data);
                break;
            case 200: //裁剪结果
                // The bitmap comes back in the "data" extra because cutPic set return-data; it is
                // saved as PNG (quality is ignored for PNG) into the .jpg-named file.
                bitmap = data.getParcelableExtra("data");
                FileOutputStream foutput = null;
                try {
                    foutput = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, foutput);
                    mp = new MessageParameter();
                    mp.activityType = 0;
                    // The file is written before the token request, because the token response
                    // starts the upload of that same file.
                    processThread(mp, new UserParser(), false,
                            ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token"));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed whether or not writing threw.
                    if (foutput != null) {
                        try {
                            foutput.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            // Request code 1 is handled the same as the camera result.
            case 1:
                cutPic();
                break;
            default:
                break;
        }
    }

    /**
     * Resolves the picked URI to a file path via the DATA column, copies it under a timestamp
     * name, records that name and starts the crop. If the cursor is null the source path stays
     * empty, and the crop runs only when copyFile reports success.
     */
    private void readLocalImage(Intent data) {
        String oldPicUrl = "";
        if (data != null) {
            Uri uri = data.getData();
            String[] proj = {MediaStore.Images.Media.DATA};
            @SuppressWarnings("deprecation")
            Cursor cursor = managedQuery(uri, proj, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Only the first row is read; a single picked image gives one row.
                cursor.moveToFirst();
                oldPicUrl = cursor.getString(columnIndex);
            }
            //原文件和目标文件路径
            long newPicName = Calendar.getInstance().getTimeInMillis();
            // cutPic looks for APP_PIC_SDPATH/name.jpg, so the copy has to land at that path for
            // the crop to find it.
            boolean picCody = CopyUtil.copyFile(oldPicUrl, String.valueOf(newPicName), context);
            if (picCody) {
                ZhudiSharedPreferenceUtil.setSharedPreferences(context, "url", "url", String.valueOf(newPicName));
                cutPic();
            }
        }
    }

    //裁剪图片
    private void cutPic() {
        // Same path formula as the camera case, rebuilt from the "url" preference so both sources
        // end up at one place.
        String xx = new StringBuilder(
                String.valueOf(Variables.APP_PIC_SDPATH)).append("/")
                .append(ZhudiSharedPreferenceUtil.
                        getSharedPreferences(context, "url", "url"))
                .append(".jpg").toString();
        file = new File(xx);
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        // The crop result returns with code 200.
        startActivityForResult(intent, 200);
    }

    @Override
    protected void parseErrorData(MessageParameter mp) {
        super.parseErrorData(mp);
        // On errors messageInfo is read as an Integer code; only 1050 on the editAvatar request
        // adds the "no avatar uploaded" toast, and other codes get only the base handling.
        int code = (Integer) mp.messageInfo;
        if (mp.activityType == 1 && code == 1050) {
            ZhudiToastSingle.showToast(context, "没有头像上传", false);
        }
    }

    @Override
    protected void parseResponseData(MessageParameter mp) throws JSONException {
        // The token response's User carries the upload token and the URL prefix that is used later
        // to build the logo URL.
        if (mp.activityType == 0) {
            User user = (User) mp.messageInfo;
            final String uptoken = user.getUpToken();
            PicUrl = user.getPre();
            pd = ProgressDialog.show(this, null, getString(R.string.wait));
            UploadManager uploadManager = new UploadManager();
            // No key is passed, so the key is read back from the response and sent in the next
            // step.
            uploadManager.put(file, null, uptoken,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info,
                                             JSONObject response) {
                            pd.dismiss();
                            // Only a successful upload moves on to editAvatar; on failure a toast
                            // is shown and the cached logo stays unchanged.
                            if (info.isOK()) {
                                try {
                                    submitAvatar(uptoken, response.getString("key"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ZhudiToastSingle.showToast(
                                        context,
                                        R.string.person_information_head_fail,
                                        false);
                            }
                        }
                    }, null);
        } else if (mp.activityType == 1
                && (Boolean) mp.messageInfo) {
            // The new URL is cached as preLogo so later resumes load it, and it is shown now
            // without waiting for one.
            String url = new StringBuilder(String.valueOf(PicUrl)).append(headPic).toString();
            ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user",
                    "preLogo", url);
            imageLoader.displayImage(url, ivMyHead, options);
        }
    }

    @Override
    protected String prepareURL(MessageParameter mp) throws Exception {
        // activityType 0 maps to the token endpoint and 1 to the avatar update; any other value
        // gives null.
        if (mp.activityType == 0) {
            return "/user/getToken";
        } else if (mp.activityType == 1) {
            return "/user/editAvatar";
        } else{
            return null;
        }
    }

    /**
     * Stores the key in headPic for building the URL after success, and signs the request over the
     * avatar parameter name and value with ApiCore.sign.
     */
    private void submitAvatar(String upToken, String key) {
        headPic = key;
        mp = new MessageParameter();
        mp.activityType = 1;
        mp.stringParams = new HashMap<>();
        mp.stringParams.put("avatar", key);
        mp.stringParams.put("sign", ApiCore.sign("avatar", key));
        processThread(mp, new BooleanParser(), false,
                ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token"));
    }
}
