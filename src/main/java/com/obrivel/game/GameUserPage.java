/*
 * Shows the signed-in player's profile page, lets each text field be edited and lets the avatar be
 * replaced. onResume fills the rows from GameUserManager. A row tap stores the field in
 * mChooseState and opens one shared input dialog; its OK button posts the text to mHandler, which
 * updates the row and POSTs the change. onResponse and handlerUserInfo read the JSON reply, saving
 * the user on SUCCESS and reloading stored values otherwise. The avatar goes camera, crop, upload,
 * or gallery, upload, on a worker thread, with result() reporting back on the UI thread.
 */
package com.obrivel.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrivel.game.beans.GameUser;
import com.google.gson.Gson;
import com.obrivel.game.net.HttpHandler;
import com.obrivel.game.net.NetHttpHandler;
import com.obrivel.game.utils.GameConfigs;
import com.obrivel.game.utils.GameIOUtil;
import com.obrivel.game.utils.GameImageBitmapCache;
import com.obrivel.game.utils.GameImageLoader;
import com.obrivel.game.utils.GameUserManager;
import com.obrivel.game.utils.GameUtils;
import com.obrivel.game.utils.PhotoUtils;
import com.obrivel.game.utils.UploadReturnListener;
import com.obrivel.game.view.GameImageManager;
import com.obrivel.game.view.GameLayoutManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own click, upload-result and HTTP listener, so replies from the photo chooser,
 * uploads and profile requests all land in this activity.
 */
public class GameUserPage extends Activity implements View.OnClickListener,UploadReturnListener,HttpHandler.HttpHandlerListener{

	/* 拍照 */
	private static final int TAKE_PICTURE = 11;
	/* 相册 */
	private static final int CHOOSE_PICTURE = 33;
	/* 裁剪 */
	private static final int CROP_PICTURE = 22;
	/**
	 * imageUri is parsed from this and given to the camera, gallery and crop calls, while
	 * IMAGE_PATH is the file uploadHead reads, so both must name the same file and change
	 * together.
	 */
	private static final String IMAGE_LOCATION = "file:///sdcard/obrivel_game/head_temp.png";
	public static final String IMAGE_PATH = "/sdcard/obrivel_game/head_temp.png";

	private LinearLayout mLayoutRootView;
	private LinearLayout mLayoutNickname;
	private LinearLayout mLayoutPassword;
	private LinearLayout mLayoutEmail;
	private LinearLayout mLayoutSign;
	private LinearLayout mLayoutTel;
	private LinearLayout mLayoutDialog,mLayoutUpload;
	private TextView mTvNickname,mTvUsername,mTvPassword,mTvEmail,mTvSign,mTvTel;
	private ImageView mIvHead,mIvBack;
	private Bitmap mBitmap,mUserBitmap;
	private Uri imageUri;
	private ProgressDialog mUploadDialog;
	private GameImageBitmapCache ibc;
	private EditText mEtInput;
	private GameUser mUser;
	private Button mBtnCamera,mBtnGallery,mBtnCancel;
	//修改表单类型
	private static final int INPUT_TYPE_PWD					=0;//密码
	/**
	 * These codes, with INPUT_TYPE_PWD, are stored in mChooseState to say which field the input
	 * dialog edits; REFRESH_FORM is used only as the message what when posting to mHandler.
	 */
	private static final int INPUT_TYPE_EMAIL					=1;//邮箱
	private static final int INPUT_TYPE_SIGN					=2;//签名
	private static final int REFRESH_FORM							=3;//正在刷新表单
	private static final int INPUT_TYPE_NAME					=4;//昵称
	private static final int INPUT_TYPE_TEL						=5;//电话
	
	/**
	 * Set by onClick before the input dialog opens, then read by mHandler, updateUser and
	 * handlerUserInfo; tapping another row before a reply arrives changes which success toast is
	 * shown.
	 */
	private int mChooseState;
	private Dialog mInputDialog;
	private String mInput;
	/**
	 * Points at this activity after onCreate, so upload threads report back through result()
	 * unless setUploadReturnListener swaps it.
	 */
	public UploadReturnListener mUploadReturnListener;
	
	public void setUploadReturnListener(UploadReturnListener lis){
		this.mUploadReturnListener = lis;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the shared GameLayoutManager.metric in place, which loadImage then hands to
		// GameImageManager before drawables are loaded.
		getWindowManager().getDefaultDisplay().getMetrics(GameLayoutManager.metric);
		loadImage(GameLayoutManager.metric);
		InitLayout();
		// InitLayout builds mLayoutRootView, so it must run before setContentView.
		setContentView(mLayoutRootView);
		ibc = GameImageBitmapCache.getInstance();
		imageUri = Uri.parse(IMAGE_LOCATION);
		this.setUploadReturnListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the rows are re-read from stored user info whenever the page
		// returns, including after the camera or gallery.
		initContent();
	}
	
	/**
	 * Pins the current orientation; the keyboard state is consulted only when the orientation is
	 * neither landscape nor portrait, and an exposed hard keyboard then picks landscape.
	 */
	private void lockScreen(){
		Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息    
	  int ori = mConfiguration.orientation; //获取屏幕方向    
	  if(ori == Configuration.ORIENTATION_LANDSCAPE) {    
	  //横屏    
	   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	  }   
	  else if(ori == Configuration.ORIENTATION_PORTRAIT) {    
	   //竖屏    
	  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	  } 
	  else if(mConfiguration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
	   //横屏    
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
	  }
	  else if(mConfiguration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
	   //竖屏    
	   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
	  }
	}
	
	private void initContent(){
		// mUser is dereferenced at once and later by updateUser and the upload threads, so
		// getUserinfo must return a user here.
		mUser = GameUserManager.getUserinfo(GameUserPage.this);
		String username = mUser.getUserName();
		String nickname = mUser.getNickName();
		String email = mUser.getEmail();
		String sign = mUser.getSign();
		String avatar = mUser.getAvatar();
		String tel = mUser.getTel();
		// An empty username leaves the row as the layout built it, while every other empty field
		// shows placeholder text.
		if(!TextUtils.isEmpty(username)){
			mTvUsername.setText(username);
		}
		if(!TextUtils.isEmpty(nickname)){
			mTvNickname.setText(nickname);
		}else{
			mTvNickname.setText("未设定");
		}
		if(!TextUtils.isEmpty(email)){
			mTvEmail.setText(email);
		}else{
			mTvEmail.setText("未设定");
		}
		if(!TextUtils.isEmpty(sign)){
			mTvSign.setText(sign);
		}else{
			mTvSign.setText("未设定");
		}
		if(!TextUtils.isEmpty(tel)){
			mTvTel.setText(tel);
		}else{
			mTvTel.setText("未设定");
		}
		// With no avatar the head view keeps the image the layout gave it.
		if(!TextUtils.isEmpty(avatar)){
			 handlerIcon(avatar,mIvHead);
		}
	}
	
	 /**
	  * The literal string "null" counts as no avatar. A cache hit is shown at once; a miss starts
	  * a GameImageLoader with the view and URL. mUserBitmap keeps only the last cache lookup.
	  */
	 private void handlerIcon(String url,ImageView icon){
			if(!url.equals("null")){
				mUserBitmap = ibc.getBitmap(url);
				if(mUserBitmap == null){
					GameImageLoader il = new GameImageLoader(icon,this);
					il.execute(url);
				}else{
					icon.setImageBitmap(mUserBitmap);
				}
			}
		}
	
	/**
	 * An IOException while loading drawables is printed and swallowed, so layout building still
	 * goes ahead.
	 */
	private void loadImage(DisplayMetrics _metric){
		GameImageManager.getInstance().setmetric(_metric);
		try {
			GameImageManager.getInstance().LoadImageDrawablelmh(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the settings page, the edit dialog and the photo chooser from GameLayoutManager, and
	 * registers this activity on each tappable view so onClick can tell them apart by ID.
	 */
	private void InitLayout(){
		GameLayoutManager lm = new GameLayoutManager(this);
		//create setting page layout
		GameLayoutManager.Setting_Page set_page = lm.new Setting_Page();
		mLayoutRootView = (LinearLayout)set_page.create();
		mIvHead = set_page.head;
		mIvHead.setOnClickListener(this);
		mIvBack = set_page.back;
		mIvBack.setOnClickListener(this);
		mTvUsername = set_page.username;
		mTvNickname = set_page.input_nickname_hind;
		mTvPassword = set_page.input_password_hind;
		mTvEmail = set_page.input_email_hind;
		mTvSign = set_page.input_sign_hind;
		mTvTel = set_page.input_tel_hind;
		mLayoutPassword = set_page.layout_password;
		mLayoutEmail = set_page.layout_email;
		mLayoutSign = set_page.layout_sign;
		mLayoutNickname = set_page.layout_nickname;
		mLayoutTel = set_page.layout_tel;
		mLayoutNickname.setOnClickListener(this);
		mLayoutPassword.setOnClickListener(this);
		mLayoutEmail.setOnClickListener(this);
		mLayoutSign.setOnClickListener(this);
		mLayoutTel.setOnClickListener(this);
		
		//create edit dialog
		GameLayoutManager.Edit_Dialog edit_dialog = lm.new Edit_Dialog();
		mLayoutDialog = (LinearLayout)edit_dialog.create();
		mEtInput = edit_dialog.input;
		// createDialog uses mLayoutDialog, so it must come after edit_dialog.create().
		mInputDialog = createDialog();
		//create photo choose dialog
		GameLayoutManager.Choose_Dialog choose_dialog = lm.new Choose_Dialog();
		mLayoutUpload = (LinearLayout)choose_dialog.create();
		mBtnCamera = choose_dialog.camera;
		mBtnGallery = choose_dialog.gallery;
		mBtnCancel = choose_dialog.cancel;
		mBtnCamera.setOnClickListener(this);
		mBtnGallery.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		//点击空白处隐藏照片选择弹出框
		mLayoutRootView.setOnTouchListener(new View.OnTouchListener(){

			// Returning false leaves the touch unconsumed, so the rows underneath still get their
			// clicks after the chooser popup closes.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 GameConfigs.dissmissUploadDialog();
				return false;
			}
			
		});
		// Hands the chooser layout to GameConfigs, which showUploadDialog and dissmissUploadDialog
		// later use.
		GameConfigs.initUploadDialog(mLayoutUpload);

		mUploadDialog = new ProgressDialog(this);
		mUploadDialog.setMessage("上传中，请稍等");
	}
	
	/**
	 * One dialog is reused for every field. OK posts the text only when it is non-empty, so empty
	 * input sends no request; both buttons cancel the dialog, and the text box is cleared only
	 * later by mHandler.
	 */
	protected  Dialog createDialog() {  
		AlertDialog.Builder dia=new AlertDialog.Builder(this);  
        dia.setTitle("请输入修改内容");  
        dia.setView(mLayoutDialog);
        dia.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()  
        {  
           @Override
           public void onClick(DialogInterface dialog, int whichButton)  
           {  
              mInput = mEtInput.getText().toString();
              if(!TextUtils.isEmpty(mInput)){
            	  // Sent through mHandler's queue with REFRESH_FORM as what and the entered text
            	  // as obj.
            	  mHandler.obtainMessage(REFRESH_FORM,mInput).sendToTarget();
              }
              dialog.cancel();
           }  
        });  
        dia.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()  
        {  
           @Override
           public void onClick(DialogInterface dialog, int whichButton)  
           {  
              dialog.cancel();
           }  
        });  
        return dia.create();  
    }  
	
	public Handler mHandler = new Handler(){		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String content = (String)msg.obj;
			switch (mChooseState) {
				case INPUT_TYPE_PWD:
					mEtInput.setText("");
					mTvPassword.setText(content);
					break;
				case INPUT_TYPE_EMAIL:
					mEtInput.setText("");
					mTvEmail.setText(content);
					break;
			    case INPUT_TYPE_SIGN:
			    	mEtInput.setText("");
					mTvSign.setText(content);
					break;
				case INPUT_TYPE_NAME:
					mEtInput.setText("");
					mTvNickname.setText(content);
					break;
				case INPUT_TYPE_TEL:
					mEtInput.setText("");
					mTvTel.setText(content);
				default:
					break;
			}
			mUploadDialog.show();
			updateUser(content);
		}
	};
	
	/**
	 * Always sends user.uid plus the one field chosen by mChooseState. Other fields are read back
	 * from their rows and trimmed, while the password is the raw content. Example: entering "  bob
	 * " as nickname shows it untrimmed in the row but posts "bob".
	 */
	private void updateUser(String content){
		String uid = mUser.getUid();
		List<NameValuePair> params = new ArrayList<NameValuePair>(); 
					
		String password = content;
		String nickname = mTvNickname.getText().toString().trim();
		String email = mTvEmail.getText().toString().trim();
		String sign = mTvSign.getText().toString().trim();
		String tel = mTvTel.getText().toString().trim();
		params.add(new BasicNameValuePair("user.uid", uid));
		switch(mChooseState){
		   case INPUT_TYPE_PWD:
			   params.add(new BasicNameValuePair("user.password", password));
			   break;
		   case INPUT_TYPE_EMAIL:
			   params.add(new BasicNameValuePair("user.email", email));
			   break;
		   case INPUT_TYPE_SIGN:
			   params.add(new BasicNameValuePair("user.autograph", sign));
				break;
		   case INPUT_TYPE_NAME:
			   params.add(new BasicNameValuePair("user.nickname", nickname));
			   break;
		   case INPUT_TYPE_TEL:
			   params.add(new BasicNameValuePair("user.tel", tel));
			   break;
		   default:
		}
		NetHttpHandler handler = new NetHttpHandler(this);
		handler.setHttpHandlerListener(this);
		// The reply comes back to onResponse on this activity.
		handler.execute(GameConfigs.UPDATE_USER_ADDRESS, HttpHandler.HttpRequestType.POST, params, true, 0);
	}
	
	@Override
	public void onClick(View v) {
		// Each row tap first closes the photo chooser popup before opening the input dialog.
		if(v.getId() == mIvHead.getId()){
			GameConfigs.showUploadDialog(this, mLayoutRootView);
		}else if(v.getId() == mIvBack.getId()){
			finish();
		}else if(v.getId() == mLayoutNickname.getId()){
			GameConfigs.dissmissUploadDialog();
			mChooseState = INPUT_TYPE_NAME;
			mInputDialog.show();
		}else if(v.getId() == mLayoutPassword.getId()){
			GameConfigs.dissmissUploadDialog();
			mChooseState = INPUT_TYPE_PWD;
			mInputDialog.show();
		}else if(v.getId() == mLayoutEmail.getId()){
			GameConfigs.dissmissUploadDialog();
			mChooseState = INPUT_TYPE_EMAIL;
			mInputDialog.show();
		}else if(v.getId() == mLayoutSign.getId()){
			GameConfigs.dissmissUploadDialog();
			mChooseState = INPUT_TYPE_SIGN;
			mInputDialog.show();
		}else if(v.getId() == mLayoutTel.getId()){
			GameConfigs.dissmissUploadDialog();
			mChooseState = INPUT_TYPE_TEL;
			mInputDialog.show();
		}else if(v.getId() == mBtnCamera.getId()){
			// Both camera and gallery need an SD card; without one only a toast appears and the
			// chooser stays open.
			if (!GameUtils.hasSDCard()) {
			  GameUtils.toast(GameUserPage.this, "没有SD卡");
			} else {
			  PhotoUtils.takeImage(GameUserPage.this, imageUri, TAKE_PICTURE);
			  GameConfigs.dissmissUploadDialog();
			}
		}else if(v.getId() == mBtnGallery.getId()){
			if (!GameUtils.hasSDCard()) {
				   GameUtils.toast(GameUserPage.this, "没有SD卡");
			} else {
			  // The gallery pick asks for a 130 by 130 image at imageUri.
			  PhotoUtils.chooseImage(GameUserPage.this, imageUri, 130,130,CHOOSE_PICTURE);
			  GameConfigs.dissmissUploadDialog();
		  }
		}else if(v.getId() == mBtnCancel.getId()){
			GameConfigs.dissmissUploadDialog();
		}
	}
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		// Non-OK results are ignored. A camera shot is sent to the 130 by 130 crop step first; a
		// finished crop or a gallery pick uploads IMAGE_PATH on a new thread, and result() is
		// called when that upload ends.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			  case TAKE_PICTURE:
				  PhotoUtils.cropImageUri(this, imageUri, 130, 130,CROP_PICTURE);
				  break;
			  case CROP_PICTURE:
				  if(imageUri != null){
					  mUploadDialog.show();
					  new Thread(new Runnable(){

						@Override
						public void run() {
							GameUtils.uploadHead(mUser.getUid(),IMAGE_PATH,mUploadReturnListener);
						}
						  
					  }).start();
				
				  }
				  break;
			  case CHOOSE_PICTURE:
				  if(imageUri != null){
					  mUploadDialog.show();
					  new Thread(new Runnable(){

						@Override
						public void run() {
						   GameUtils.uploadHead(mUser.getUid(),IMAGE_PATH,mUploadReturnListener);
						}
						  
					  }).start();
				  }
			      break;
			   default:
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void result(final int code,final String url) {
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				switch(code){
					// On success the avatar URL is stored, the head shows the image decoded from
					// imageUri, the temporary file is copied under HEAD_PATH named by the md5 of
					// the URL's file name, and the shared user-state flag is set.
					case GameConfigs.HEAD_UPLOAD_SUCCESS:
						GameUserManager.saveAvatar(GameUserPage.this,url);
						mBitmap = PhotoUtils.decodeUriAsBitmap(GameUserPage.this, imageUri);
						mIvHead.setImageBitmap(mBitmap);
						GameUtils.storeFile(new File(IMAGE_PATH), GameConfigs.HEAD_PATH + GameUtils.md5(GameIOUtil.getFilename(url)));
						GameConfigs.user_state_change = GameConfigs.USER_STATE_CHANGE;
						mUploadDialog.dismiss();
						break;
					case GameConfigs.HEAD_UPLOAD_FAIL:
						GameUtils.toast(GameUserPage.this, "头像上传失败，请重试");
						mUploadDialog.dismiss();
						break;
					// Both failure codes show the same toast; any other code leaves the progress
					// dialog open.
					case GameConfigs.HEAD_UPLOAD_INVALID_PARAM:
						GameUtils.toast(GameUserPage.this, "头像上传失败，请重试");
						mUploadDialog.dismiss();
						break;
					default:
						break;
				}
			}
		});
	}

	@Override
	public void onResponse(int responseCode, String responseStatusLine,byte[] data, int mime) {
		 switch(responseCode){
		   case 200 :
			   if(data == null || data.length == 0 ){
				   runOnUiThread(new Runnable(){
					   @Override
					   public void run() {
						  mUploadDialog.dismiss();
						  initContent();
					   }
				   });
				   return;
			   }else{
				  Gson gson = new Gson();
				  GameUser user = gson.fromJson(new String(data),GameUser.class);
				  handlerUserInfo(user);
			   }
			   break;
		   case 503:
			   runOnUiThread(new Runnable(){
				   @Override
				   public void run() {
					  GameUtils.toast(GameUserPage.this, "没有网络,请检查后重试");
					  GameUtils.startNetSetting(GameUserPage.this);
					  mUploadDialog.dismiss();
					  initContent();
				   }
			   });
			   break;
		  default:
			  runOnUiThread(new Runnable(){
				   @Override
				   public void run() {
					  GameUtils.toast(GameUserPage.this, "请求异常,请重试");
					  mUploadDialog.dismiss();
					  initContent();
				   }
			   });
			   break;
		   }
		
	}
	
	/**
	 * Any result other than SUCCESS reloads the rows from stored info, undoing the early display;
	 * INVALID_PARAM, FAILED and NOTEXIST also toast, while any other result reverts silently.
	 * SUCCESS saves the returned user and toasts for the field in mChooseState.
	 */
	private void handlerUserInfo(final GameUser user){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				String result = user.getResult();
				mUploadDialog.dismiss();
				if(!result.equals("SUCCESS")){
					initContent();
				}
				if(result.equals("INVALID_PARAM")){
					GameUtils.toast(GameUserPage.this, "参数错误或空");
				}else if(result.equals("FAILED")){
					GameUtils.toast(GameUserPage.this, "未知错误程序异常");
				}else if(result.equals("NOTEXIST")){
					GameUtils.toast(GameUserPage.this, "用户不存在");
				}else if(result.equals("SUCCESS")){
					GameUserManager.saveUserInfo(GameUserPage.this, user);
					switch(mChooseState){
					   case INPUT_TYPE_PWD:
						   GameUtils.toast(GameUserPage.this, "密码修改成功");
						   break;
					   case INPUT_TYPE_EMAIL:
						   GameUtils.toast(GameUserPage.this, "邮箱地址修改成功");
						   break;
					   case INPUT_TYPE_SIGN:
						   GameUtils.toast(GameUserPage.this, "签名修改成功");
							break;
					   case INPUT_TYPE_NAME:
						   GameUtils.toast(GameUserPage.this, "昵称修改成功");
						   break;
					   case INPUT_TYPE_TEL:
						   GameUtils.toast(GameUserPage.this, "电话号码修改成功");
						   break;
					   default:
					}
					// Sets the same shared flag as a successful avatar upload.
					GameConfigs.user_state_change = GameConfigs.USER_STATE_CHANGE;
				}
			}
		});
	}

}
