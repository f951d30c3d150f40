/*
 * Lets the user review one order: it loads the order detail, shows its products, takes a 1–5 shop
 * star rating, a diner count and text, and accepts up to three cropped photos from the camera or
 * the gallery. Every server call goes through a MessageParameter whose activityType picks the
 * request: 0 loads the order, 1 submits the review and 2 fetches an upload token. prepareURL
 * builds the path for each type, and parseResponseData handles each reply. On submit, the photos
 * upload one at a time, each after a fresh token request, with the upload keys gathered in
 * pictures. After the last upload, commit sends the review.
 */
package com.velmefen.ypk.ui.mine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.OrderCommentAdapter;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.CommentCommit;
import com.velmefen.ypk.model.OrderDetail;
import com.velmefen.ypk.model.User;
import com.velmefen.ypk.model.parser.CommentParser;
import com.velmefen.ypk.model.parser.OrderDetailParser;
import com.velmefen.ypk.model.parser.UserParser;
import com.velmefen.ypk.model.productMap;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.util.CopyUtil;
import com.velmefen.ypk.util.Variables;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;
import com.zhudi.develop.view.ZhudiScrollView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单评价
 */
public class OrderCommentActivity extends TemplateActivity implements
		View.OnClickListener {

	private Context context;
	private MessageParameter mp;
	/**
	 * Target of the current crop, set by cutPic and written by the crop result (code 200) before
	 * it is added to files.
	 */
	private File file;
	private Bitmap bitmap;
	/**
	 * Cropped photos in the order they were added; index n matches child n of imageLayout, which
	 * the delete handler relies on.
	 */
	private List<File> files = new ArrayList<File>();
	private int i = 0;// 查看获得图片的个数
	private ImageView[] imgs;
	private ImageView[] deletes;// 删除按钮
	private int j = 0;// 删除个数
	private LinearLayout imageLayout;
	/**
	 * Index into files of the photo now uploading; reset to 0 before each upload chain.
	 */
	private int position = 0;
	private String headPic;

	private OrderCommentAdapter adapter;

	private List<productMap> productList;

	/**
	 * 0 means the shop is not yet rated; the star handlers set 1 to 5.
	 */
	private int markTotal = 0;// 商户评价星数；
	/**
	 * Expected to end with a trailing separator, which commit strips before sending.
	 */
	String markProductItems = "";// 商品评价
	private ProgressDialog pd = null;// 等待对话框
	private String PicUrl;
	/**
	 * Upload keys, each followed by a comma, for example "k1,k2,".
	 */
	private String pictures = "";// 评论上传的图片
	/**
	 * Maximum number of photos, checked by the camera and gallery buttons and in commit.
	 */
	private final int DEFALUT_IMAGE_COUNT = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_comment);
		MainApplication.getInstance().addActivity(this);
		context = this;
		initView();
		initData();

	}

	/**
	 * Requests the order detail (type 0) with the stored user token; parseResponseData fills the
	 * product list and shop header from the reply.
	 */
	private void initData() {
		mp = new MessageParameter();
		mp.activityType = 0;
		processThread(mp, new OrderDetailParser(),
				ZhudiSharedPreferenceUtil.getSharedPreferences(context,
						"user", "token"));
	}

	/**
	 * 评论提交
	 */
	private void commit() {

		// Repeats the onClick checks because commit is also reached from the upload callback after
		// the last photo.
		if (markTotal == 0) {
			ZhudiToastSingle.showToast(context, "请对商户进行星级评价！", false);
		} else {
			String content = getEditText(R.id.etComment).toString();
			String peopleNum = getEditText(R.id.etPeople).toString();
			if (ZhudiStrUtil.isEmpty(peopleNum)) {
				ZhudiToastSingle.showToast(context, "请输入消费人数", false);
			} else {
				if (content.equals("")) {
					ZhudiToastSingle.showToast(context, "请输入评价内容", false);
				} else {
					mp = new MessageParameter();
					mp.activityType = 1;
					mp.stringParams = new HashMap<String, String>();

					mp.stringParams.put("shopId", getIntent().getStringExtra(
							"shopId"));
					mp.stringParams.put("orderId",
							getIntent().getStringExtra("id"));
					mp.stringParams.put("customers", peopleNum);
					mp.stringParams.put("content", content);

					// Keeps at most three keys and drops the trailing comma: "a,b,c,d," splits
					// into [a,b,c,d] (Java drops the trailing empty piece), rebuilds as "a,b,c,"
					// and ends as "a,b,c".
					if (!pictures.equals("")) {
						pictures.substring(0, pictures.length() - 1);
						String[] pici = pictures.split(",");
						pictures = "";
						for (int i = 0; i < pici.length; i++) {
							if (i < DEFALUT_IMAGE_COUNT) {
								pictures = pictures + pici[i] + ",";
							}
						}
						pictures = pictures
								.substring(0, pictures.length() - 1);
					}

					mp.stringParams.put("pictures", pictures);
					mp.stringParams.put("markTotal", markTotal + "");
					// Strips the last character, so "3,5," becomes "3,5"; an empty value is sent
					// as is.
					if (markProductItems.equals("")) {
						mp.stringParams.put("markProductItems", "");
					} else {
						markProductItems = markProductItems.substring(0,
								markProductItems.length() - 1);
						mp.stringParams.put("markProductItems",
								markProductItems);
					}
					// The sign is built after pictures and markProductItems are trimmed, so it
					// covers the same values that are sent, customers included.
					mp.stringParams.put(
							"sign",
							ApiCore.sign("shopId",
									getIntent().getStringExtra("shopId"),
									"orderId", getIntent()
											.getStringExtra("id"), "customers", peopleNum, "content",
									content, "pictures", pictures, "markTotal",
									markTotal, "markProductItems",
									markProductItems));
					// Sends the type 1 request to /shcommentorder/insert with these parameters and
					// the user token; the result arrives as a CommentCommit in parseResponseData.
					processCircleThread(mp, new CommentParser(),
							ZhudiSharedPreferenceUtil.getSharedPreferences(
									context, "user", "token"));
				}
			}
		}
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		visibility(R.id.ivBack);
		setText(R.id.tvTitle, R.string.comment);

		imageLayout = (LinearLayout) findViewById(R.id.imageLayout);

		findViewById(R.id.ivCamera).setOnClickListener(this);
		findViewById(R.id.ivPic).setOnClickListener(this);
		findViewById(R.id.ivStar1).setOnClickListener(this);
		findViewById(R.id.ivStar2).setOnClickListener(this);
		findViewById(R.id.ivStar3).setOnClickListener(this);
		findViewById(R.id.ivStar4).setOnClickListener(this);
		findViewById(R.id.ivStar5).setOnClickListener(this);
		findViewById(R.id.btnSure).setOnClickListener(this);

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		// Type 0 is the order detail: it builds the product list and fills the shop name and
		// price.
		if (mp.activityType == 0) {

			OrderDetail orderDetail = (OrderDetail) mp.messageInfo;

			productList = orderDetail.getProductListMap();

			if (productList != null) {
				ListView lv = (ListView) findViewById(R.id.lv);
				lv.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
				// 准备商品列表
				adapter = new OrderCommentAdapter(this, context, productList);
				lv.setAdapter(adapter);

				// 加载后才有效
				resetListViewHeight(lv);
				ZhudiScrollView sv = (ZhudiScrollView) findViewById(R.id.sv);
				// Returns the enclosing scroll view to the top after the list grows.
				sv.smoothScrollTo(0, 0);
			}

			setText(R.id.tvShopName, orderDetail.getCompanyName());
			setText(R.id.tvPrice, "￥" + orderDetail.getPrice());

		} else if (mp.activityType == 1) {

			// Type 1 is the submit result: on success the screen closes, otherwise it stays open
			// so the user can try again.
			CommentCommit cc = (CommentCommit) mp.messageInfo;
			if (cc.getData()) {
				ZhudiToastSingle.showToast(context, "评价提交成功", false);
				finish();
			} else {
				ZhudiToastSingle.showToast(context, "很遗憾，评价提交失败", false);
			}

		} else if (mp.activityType == 2) {

			// Type 2 is a token reply: it uploads files[position] with that token and a null key.
			// On success it appends the returned key, then either commits after the last file or
			// advances position and asks for another token. Two photos run: token, upload 0,
			// position 1, token, upload 1, commit.
			User user = (User) mp.messageInfo;
			final String uptoken = user.getUpToken();
			PicUrl = user.getPre();
			UploadManager uploadManager = new UploadManager();
			uploadManager.put(files.get(position), null, uptoken,
					new UpCompletionHandler() {
						@Override
						public void complete(String arg0, ResponseInfo arg1,
								JSONObject arg2) {
							if (arg1.isOK()) {
								try {

									pictures = pictures + arg2.getString("key")
											+ ",";

									if (position == files.size() - 1) {
										// Cleared before committing from the upload path, so
										// markProductItems goes out empty.
										markProductItems = "";
										commit();
									} else {
										position = position + 1;
										if (position < files.size()) {
											getUpToken();
										}
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								// A failed upload ends the chain; the keys gathered so far stay in
								// pictures until the next submit clears them.
								ZhudiToastSingle.showToast(context,
										R.string.person_information_head_fail,
										false);
							}
						}
					}, null);
		}
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// The error reply carries an integer code; 501 shows a message and exits the whole
		// application, 500 only shows a message, and other codes get only the base handling.
		int code = (Integer) mp.messageInfo;
		if (code == 501) {
			ZhudiToastSingle.showToast(context, R.string.error_501, false);
			MainApplication.getInstance().exit();
		} else if (code == 500) {
			ZhudiToastSingle.showToast(context, R.string.error_500, false);
		}

	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String u = null;

		// Only type 0 carries its parameters in the URL, signed over orderId and type; types 1 and
		// 2 return bare paths, and any other type returns null.
		if (mp.activityType == 0) {

			String orderId = getIntent().getStringExtra("id");

			// 签名：
			String sign = ApiCore.sign("orderId", orderId, "type",
					getIntent().getIntExtra("type", 0));
			u = "/order/orderDetail?orderId=" + orderId + "&type="
					+ getIntent().getIntExtra("type", 0) + "&sign=" + sign;
		} else if (mp.activityType == 1) {
			u = "/shcommentorder/insert";
		} else if (mp.activityType == 2) {
			u = "/user/getToken";
		}

		return u;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// After the same checks as commit, with photos it clears pictures and position and starts
		// the token and upload chain; without photos it commits directly.
		case R.id.btnSure:
			if (markTotal == 0) {
				ZhudiToastSingle.showToast(context, "请对商户进行星级评价！", false);
			} else {
				String content = getEditText(R.id.etComment).toString();
				String peopleNum = getEditText(R.id.etPeople).toString();
				if (ZhudiStrUtil.isEmpty(peopleNum)) {
					ZhudiToastSingle.showToast(context, "请输入消费人数", false);
				} else {
					if (content.equals("")) {
						ZhudiToastSingle.showToast(context, "请输入评价内容", false);
					} else {
						if (files.size() > 0) {
							pictures = "";
							position = 0;
							getUpToken();
						} else {
							commit();
						}
					}
				}
			}

			break;
		case R.id.ivPic:
			// Refuses once imageLayout already holds three previews.
			int counti = imageLayout.getChildCount();

			if (counti >= DEFALUT_IMAGE_COUNT) {
				ZhudiToastSingle.showToast(context, "图片不能超过3张", false);
			} else if (i > (DEFALUT_IMAGE_COUNT - 1)) {
				ZhudiToastSingle.showToast(context, "图片不能超过3张", false);
			} else {
				Intent openAlbumIntent;
				// Below API 19 it uses a generic content picker for images; from 19 on it picks
				// from the MediaStore image collection. Either way the result returns with code
				// 201.
				if (Build.VERSION.SDK_INT < 19) {
					openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
					openAlbumIntent.setType("image/*");

				} else {
					// 4.4以上的系统使用这个方法处理图片
					openAlbumIntent = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				}

				startActivityForResult(openAlbumIntent, 201);
			}

			break;
		// Each star sets markTotal to its number and paints stars 1 through n red and the rest
		// white, so the row always shows the current rating.
		case R.id.ivStar5:
			markTotal = 5;
			setImageResource(R.id.ivStar1, R.drawable.star_red);
			setImageResource(R.id.ivStar2, R.drawable.star_red);
			setImageResource(R.id.ivStar3, R.drawable.star_red);
			setImageResource(R.id.ivStar4, R.drawable.star_red);
			setImageResource(R.id.ivStar5, R.drawable.star_red);
			break;
		case R.id.ivStar4:
			markTotal = 4;
			setImageResource(R.id.ivStar1, R.drawable.star_red);
			setImageResource(R.id.ivStar2, R.drawable.star_red);
			setImageResource(R.id.ivStar3, R.drawable.star_red);
			setImageResource(R.id.ivStar4, R.drawable.star_red);
			setImageResource(R.id.ivStar5, R.drawable.star_white);
			break;
		case R.id.ivStar3:
			markTotal = 3;
			setImageResource(R.id.ivStar1, R.drawable.star_red);
			setImageResource(R.id.ivStar2, R.drawable.star_red);
			setImageResource(R.id.ivStar3, R.drawable.star_red);
			setImageResource(R.id.ivStar4, R.drawable.star_white);
			setImageResource(R.id.ivStar5, R.drawable.star_white);
			break;
		case R.id.ivStar2:
			markTotal = 2;
			setImageResource(R.id.ivStar1, R.drawable.star_red);
			setImageResource(R.id.ivStar2, R.drawable.star_red);
			setImageResource(R.id.ivStar3, R.drawable.star_white);
			setImageResource(R.id.ivStar4, R.drawable.star_white);
			setImageResource(R.id.ivStar5, R.drawable.star_white);
			break;
		case R.id.ivStar1:
			markTotal = 1;
			setImageResource(R.id.ivStar1, R.drawable.star_red);
			setImageResource(R.id.ivStar2, R.drawable.star_white);
			setImageResource(R.id.ivStar3, R.drawable.star_white);
			setImageResource(R.id.ivStar4, R.drawable.star_white);
			setImageResource(R.id.ivStar5, R.drawable.star_white);
			break;
		case R.id.ivCamera:
			int count = imageLayout.getChildCount();

			if (count >= DEFALUT_IMAGE_COUNT) {
				ZhudiToastSingle.showToast(context, "图片不能超过3张", false);
			} else if (i > (DEFALUT_IMAGE_COUNT - 1)) {
				ZhudiToastSingle.showToast(context, "图片不能超过3张", false);
			} else {
				File file = null;
				// The current time in milliseconds names the photo, and it is saved in shared
				// preferences under "url" so cutPic can rebuild the same path when the camera
				// returns with code 202.
				long picName = Calendar.getInstance().getTimeInMillis();
				try {
					file = new File(Variables.APP_PIC_SDPATH + "/" + picName
							+ ".jpg");
				} catch (Exception e) {
					e.printStackTrace();
				}

				ZhudiSharedPreferenceUtil.setSharedPreferences(context,
						"url", "url", String.valueOf(picName));
				Uri u = Uri.fromFile(file);

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, 202);

			}

			break;
		case R.id.delete:
			// Each delete button sits inside one preview row, so its parent is the row to remove;
			// the entry in files at the same child index is removed with it.
			View parentView = (View) v.getParent();

			int count2 = imageLayout.getChildCount();
			int k = 0;
			for (int i = 0; i < count2; i++) {
				View childView = imageLayout.getChildAt(i);
				if (childView == parentView) {
					k = i;
					files.remove(i);
					break;
				}
			}

			imageLayout.removeView(imageLayout.getChildAt(k));
			// Removing a preview brings the count below three, so both add buttons are shown
			// again.
			visibility(R.id.ivCamera);
			visibility(R.id.ivPic);

			break;
		}

	}

	/*
	 * 获取token
	 */
	private void getUpToken() {
		// Type 2 request for an upload token; its reply drives the next upload in
		// parseResponseData.
		mp = new MessageParameter();
		mp.activityType = 2;
		processThread(mp, new UserParser(), false,
				ZhudiSharedPreferenceUtil.getSharedPreferences(context,
						"user", "token"));
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result does nothing. The codes are 202 for camera, 201 for gallery
		// and 200 for crop.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 通过相机获得图片
			case 202:
				cutPic();
				break;
			// 通过图库获取图片
			case 201:
				readLocalImage(data);
				break;
			// 图片裁剪
			case 200:
				// The crop returns the bitmap in the "data" extra because cutPic asks for
				// return-data.
				bitmap = data.getParcelableExtra("data");
				FileOutputStream foS = null;
				// Writes the cropped bitmap to file, then adds a preview row whose delete button
				// uses this activity's onClick.
				try {
					foS = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, foS);
					View view = LayoutInflater.from(this).inflate(
							R.layout.image_delete, null);

					ImageView image = (ImageView) view.findViewById(R.id.image);

					ImageView delete = (ImageView) view
							.findViewById(R.id.delete);
					delete.setOnClickListener(this);

					image.setImageBitmap(bitmap);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 0, 20, 0);
					view.setLayoutParams(lp);
					imageLayout.addView(view);
					int count = imageLayout.getChildCount();
					// Added after the view, so files and imageLayout children keep the same order
					// and count.
					files.add(file);

					// At three photos the camera and gallery buttons are hidden; below that they
					// stay visible.
					if (count >= DEFALUT_IMAGE_COUNT) {
						gone(R.id.ivCamera);
						gone(R.id.ivPic);
					} else {
						visibility(R.id.ivCamera);
						visibility(R.id.ivPic);
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (foS != null) {
						try {
							foS.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case 1:
				cutPic();
				break;

			}
		}
	}

	// 图片截取
	private void cutPic() {
		// Rebuilds the path from the name saved in preferences by the camera or gallery step and
		// keeps it in file for the crop result.
		String path = Variables.APP_PIC_SDPATH
				+ "/"
				+ ZhudiSharedPreferenceUtil.getSharedPreferences(context,
						"url", "url")
				+ ".jpg";
		file = new File(path);
		Intent intent = new Intent();

		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(file), "image/*");

		// Asks for a square 1:1 crop scaled to 150×150, returned as a bitmap in the result Intent
		// under code 200.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);

		intent.putExtra("return-data", true);
		startActivityForResult(intent, 200);
	}

	// 读取本地的图片
	private void readLocalImage(Intent data) {
		String url = "";
		if (data != null) {
			// Resolves the picked URI to a file path through the MediaStore DATA column; if the
			// query returns no cursor, the path stays empty.
			Uri uri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, proj, null, null, null);
			if (cursor != null) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				url = cursor.getString(column_index);
			}
			long newPicName = Calendar.getInstance().getTimeInMillis();

			// Copies the picked image under a new millisecond name. Only when the copy reports
			// success is the name saved and the crop started; otherwise nothing happens.
			boolean canWriteLocal = CopyUtil.copyFile(url,
					String.valueOf(newPicName), context);
			if (canWriteLocal) {

				ZhudiSharedPreferenceUtil.setSharedPreferences(context,
						"url", "url", String.valueOf(newPicName));
				cutPic();
			}
		}
	}

	/**
	 * Flips the good flag of one product and redraws the list; productList and adapter must
	 * already be loaded by the type 0 reply.
	 */
	public void setZan(int position) {
		if (productList.get(position).getGood()) {
			productList.get(position).setGood(false);
		} else {
			productList.get(position).setGood(true);
		}

		adapter.notifyDataSetChanged();
	}
}
