/*
 * Shows and edits the signed-in user's profile. onCreate builds the option lists in updateData,
 * gives each row a picker, dialog or child activity, and ends by filling the rows from the cached
 * Users object through setData. Choices come back through onActivityResult or wheel-dialog
 * callbacks. They are sent by updateUserInfo, whose server reply is copied into the shared Users
 * object before setData redraws the rows. A new head image takes its own path: getBitmap resolves
 * a file path, PhotoThread decodes and scales it into the shared photo and headPath fields, and
 * myHandler draws and uploads it on the main thread.
 */
package com.xh.judicature.login.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.dialog.CloudDialog;
import com.xh.judicature.dialog.FaceDialog;
import com.xh.judicature.dialog.LoadingDialog;
import com.xh.judicature.model.Users;
import com.xh.judicature.service.CustomerDBCloud;
import com.xh.judicature.service.ImageDownloadService;
import com.xh.judicature.service.SystemInfo;
import com.xh.judicature.setting.N_SettingActivity;
import com.xh.judicature.setting.SystemUtils;
import com.xh.judicature.url.MyRequestParams;
import com.xh.judicature.url.MyResponseHandler;
import com.xh.judicature.url.Urls;
import com.xh.judicature.view.ChooseListActivity;
import com.xh.judicature.view.PopuDialog;
import com.xh.judicature.view.SheetButtonsDialog;
import com.xh.judicature.view.SheetButtonsDialog.SheetDialogListener;
import com.xh.judicature.view.WheelPinkView;
import com.xh.judicature.view.WheelPinkView.WheelSelectedListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

import resource.BitmapScale;
import resource.ResourceReader;

public class N_MyCenterActivity extends BaseActivity
{
	/**
	 * View references bound by findViewById in onCreate; setData and onActivityResult write into
	 * them, so binding must finish before setData first runs.
	 */
	private TextView txtVip, txtVipMsg;
	private TextView txtBackup, txtResume;
	private TextView txtMe, txtNickname, txtHead;
	private TextView txtEmail, txtEmailError, txtMobile, txtPsd, txtGender, txtTesttime, txtTestAddress, txtTestNum, txtJob;
	private TextView txtTesttimeDesc, txtTestAddressDesc, txtTestNumDesc, txtJobDesc;
	private ImageView imgHead;
	private Button btnExit;
	
	
    /**
     * Request code for the camera capture. onActivityResult matches it in the same switch as the
     * R.id values used as request codes by the list pickers.
     */
    public static final int PHOTOGRAPH = 1;// 拍照
    public static final int PHOTORESULT = 3;// 结果
    /**
     * MIME filter given to the gallery pick intent so only images are offered.
     */
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Scaled head image. PhotoThread writes it on a worker thread and myHandler reads it on the
     * main thread to draw the framed avatar.
     */
    Bitmap photo = null;
    
    /**
     * Path of the image file most recently chosen; PhotoThread sets it and myHandler attaches that
     * file as the UPhoto upload.
     */
    String headPath = "";
	/**
	 * Built during field initialisation with the no-argument constructor, so it is bound to the
	 * looper of the thread that creates the activity; PhotoThread posts here so view and network
	 * work leave the worker thread.
	 */
	Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

            // The oval drawable's width and height set the size passed to
            // ResourceReader.createFramedPhoto, so the avatar is drawn at the frame's pixel
            // dimensions.
            Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.head_oval_30);
            imgHead.setImageBitmap(ResourceReader.createFramedPhoto(frame.getWidth(), frame.getHeight(), photo, frame));
            
            MyRequestParams rp = Urls.createRPMap();
    		rp.put("userid", SifaApplication.getUserid());
    		
    		try
    		{
    			// Attaching a File can throw FileNotFoundException; then the new preview stays on
    			// screen but nothing is uploaded.
    			rp.put("UPhoto", new File(headPath));
    		}
    		catch (FileNotFoundException e)
    		{
    			e.printStackTrace();
    			return;
    		}
    		
    		// The loading dialog opens only after the file is attached, so the early return above
    		// leaves no dialog open.
    		LoadingDialog.ShowLoading(N_MyCenterActivity.this, "保存中...");
    		Urls.httpClient.post(getActivity(), "http://api.example:2318/sfA3.0/Interface/updateUserInfo.aspx", Urls.encodeRP(rp), new MyResponseHandler()
    		{
    			@Override
    			public void success(JSONObject data)
    			{
    				LoadingDialog.DissLoading(N_MyCenterActivity.this);
    				
    				// Only UPhoto is taken from the reply and saved; unlike updateUserInfo, the
    				// other cached fields stay as they were and setData is not called.
    				Users newLoginer = Urls.gson.fromJson(data.optString("data"), Users.class);
    				SifaApplication.getUsers().setUPhoto(newLoginer.getUPhoto());
    				SifaApplication.getUsers().save(N_MyCenterActivity.this);
    			}
    			
    			@Override
    			public void fail(String error)
    			{
    				LoadingDialog.DissLoading(N_MyCenterActivity.this);
    				Toast.makeText(N_MyCenterActivity.this, "保存失败\n" + error, Toast.LENGTH_SHORT).show();
    			}
    		});
		}
	};
	
    /**
     * Request code for the gallery pick; the chosen image's Uri comes back in the result Intent's
     * data.
     */
    public static final int PHOTOZOOM = 2;// 获得图片
    /**
     * Source of the last picked or captured image, set in onActivityResult just before getBitmap.
     */
    private Uri uri = null;
    /**
     * Users object fetched once in onCreate; click handlers, onActivityResult and setData read and
     * update it, while the network callbacks write through SifaApplication.getUsers().
     */
    private Users user;
	/**
	 * Labels for the test-time wheel: index 0 is the "not yet passed" entry, then years in
	 * descending order.
	 */
	private String[] testTimeList;
	private String[] testNumList;
	/**
	 * These lists go to ChooseListActivity, and the index it returns is looked up in the same
	 * list, so their order must not change while a pick is open.
	 */
	private ArrayList<String> genderList = new ArrayList<String>();
	private ArrayList<String> cityList = new ArrayList<String>();
	private ArrayList<String> jobList = new ArrayList<String>();
	private LayoutInflater inflater;
	
	/**
	 * Fills the picker lists from fixed values and SystemInfo; it appends rather than clearing, so
	 * it runs once, in onCreate, before the wheel dialogs read testTimeList and testNumList.
	 */
	private void updateData()
	{
		genderList.add("男");
		genderList.add("女");
		
		// Test locations are the keys of the country map, in that map's key order;
		// onActivityResult turns the chosen key back into its id with the same map.
		cityList.addAll(SystemInfo.getInstance().getCountryMap().keySet());
		jobList.addAll(SystemInfo.JOB_Nick.keySet());
		
		// Five slots; the COUNT_Nick values are copied in iteration order, and a slot past the
		// number of values stays null.
		testNumList = new String[5];
		ArrayList<String> countTempList = new ArrayList<String>(SystemInfo.COUNT_Nick.values());
		for(int i = 0; i < countTempList.size(); i++)
		{
			testNumList[i] = countTempList.get(i);
		}
		
		Calendar calendarNow = Calendar.getInstance();								//现在
		Calendar calendarTarget = Calendar.getInstance();
		// Calendar months are zero-based, so month 10 with date 28 is 28 November of the current
		// year.
		calendarTarget.set(Calendar.MONTH, 10);
		calendarTarget.set(Calendar.DATE, 28);
		
		int year = calendarNow.get(Calendar.YEAR);
		// One year per exam year from 1985, plus one slot for the label. For example, in 2020
		// count = 35, then 36 after the increment.
		int count = year - 1985;
		if(count < 0) count = 0;
		count++;
		
		// On or before 28 November this year's sitting is treated as not yet held. In 2020, a June
		// date gives 2019 down to 1985; a December date gives 2020 down to 1986, 35 years either
		// way.
		if(calendarNow.get(Calendar.DAY_OF_YEAR) <= calendarTarget.get(Calendar.DAY_OF_YEAR))	/*今年的考试日期还没过*/
		{
			year--;
		}

		testTimeList = new String[count];
		testTimeList[0] = "还未过考";
		for(int i = 1; i < count; i++)
		{
			testTimeList[i] = year + "";
			year --;
		}
	}
	
	/**
	 * Order matters here: updateData must fill the lists before the wheels are given them, and
	 * every view must be bound before the final setData call.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine);

	    // A missing network only shows a warning; the screen still loads from the cached user.
	    if(!SifaApplication.isNetworkAvailable(this))
	    {
	    	Toast.makeText(this, "网络状态异常，请检查您的网络。", Toast.LENGTH_LONG).show();
	    }
	    
	    inflater = LayoutInflater.from(this);
	    user = SifaApplication.getUsers();
	    updateData();
	    
	    ((TextView)findViewById(R.id.top_txt)).setText("个人资料");
		Button btnRight = (Button)findViewById(R.id.top_right_btn);
		btnRight.setText("设置");
		btnRight.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(N_MyCenterActivity.this, N_SettingActivity.class));
			}
		});
		findViewById(R.id.top_left_btn).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}});
	    
	    txtVip = (TextView)findViewById(R.id.txt_vip);
	    txtVipMsg = (TextView)findViewById(R.id.txt_vip_msg);
	    
	    txtBackup = (TextView)findViewById(R.id.txt_backup);
	    txtResume = (TextView)findViewById(R.id.txt_resume);
	    
	    txtMe = (TextView)findViewById(R.id.txt_me);
	    txtNickname = (TextView)findViewById(R.id.txt_nickname);
	    txtHead = (TextView)findViewById(R.id.txt_head);
	    txtEmail = (TextView)findViewById(R.id.txt_email);
	    txtEmailError = (TextView)findViewById(R.id.txt_email_unreg);
	    txtMobile = (TextView)findViewById(R.id.txt_mobile);
	    txtPsd = (TextView)findViewById(R.id.txt_psd);
	    txtGender = (TextView)findViewById(R.id.txt_gender);
		txtTesttime = (TextView)findViewById(R.id.txt_testtime);
		txtTestAddress = (TextView)findViewById(R.id.txt_testaddress);
		txtTestNum = (TextView)findViewById(R.id.txt_testnum);
		txtJob = (TextView)findViewById(R.id.txt_job);

		txtTesttimeDesc = (TextView)findViewById(R.id.txt_testtime_desc);
		txtTestAddressDesc = (TextView)findViewById(R.id.txt_testaddress_desc);
		txtTestNumDesc = (TextView)findViewById(R.id.txt_testnum_desc);
		txtJobDesc = (TextView)findViewById(R.id.txt_job_desc);
		
	    imgHead = (ImageView)findViewById(R.id.img_head);
	    // Loads the saved head image into imgHead, passing head_oval_30 as the resource to use
	    // with it.
	    ImageDownloadService.getInstance().downLoadHead(imgHead, SifaApplication.getUsers().getUPhoto(), R.drawable.head_oval_30);

	    btnExit = (Button)findViewById(R.id.btn_exit);

	    txtVip.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(N_MyCenterActivity.this, BuyVipActivity.class));
			}
	    });
	    // Backup: checks the network, asks getCloudInfo with downOrUp "1", then opens a
	    // CloudDialog in mode 1 on status "success", or a FaceDialog built from the server's title
	    // and message.
	    txtBackup.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				if(!SifaApplication.isNetworkAvailable(N_MyCenterActivity.this))
				{
					Toast.makeText(N_MyCenterActivity.this, "未连接网络", Toast.LENGTH_LONG).show();
					return;
				}
				
				LoadingDialog.ShowLoading(N_MyCenterActivity.this, "请稍候...");
				
				MyRequestParams rp = Urls.createRPMap();
	    		// This request sends "userId" with getID(), while the update requests send
	    		// "userid" with getUserid(); the key spelling differs by request.
	    		rp.put("userId", SifaApplication.getUsers().getID());
	    		rp.put("downOrUp", "1");
	    		
				Urls.httpClient.post(N_MyCenterActivity.this.getActivity(), "http://api.example:2318/sfA3.0/Interface/getCloudInfo.aspx", Urls.encodeRP(rp), new MyResponseHandler()
				{
					
					@Override
					public void success(JSONObject response)
					{
						LoadingDialog.DissLoading(N_MyCenterActivity.this);
						if(TextUtils.equals(response.optString("status"), "success"))
						{
							// The prompt includes the size of the local backup, taken from
							// CustomerDBCloud, ahead of the server's message.
							new CloudDialog(
									N_MyCenterActivity.this, 
									"备份大小" + CustomerDBCloud.getBackupFileSize(N_MyCenterActivity.this) + ", 现在立刻备份吗？", 
									response.optString("message"), 
									1)
							.show();
						}
						else
						{
							new FaceDialog(
									N_MyCenterActivity.this, 
									R.drawable.face_crying, 
									response.optString("title"), 
									response.optString("message"), 
									"备份失败")
							.show();
						}
						
					}
					
					@Override
					public void fail(String errorResponse)
					{
						LoadingDialog.DissLoading(N_MyCenterActivity.this);
						Toast.makeText(N_MyCenterActivity.this, "请求失败:" + errorResponse, Toast.LENGTH_LONG).show();
					}
				});
			}
	    });
	    // Restore mirrors backup with downOrUp "0", but the CloudDialog is given mode 0 and the
	    // server's own title.
	    txtResume.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				if(!SifaApplication.isNetworkAvailable(N_MyCenterActivity.this))
				{
					Toast.makeText(N_MyCenterActivity.this, "未连接网络", Toast.LENGTH_LONG).show();
					return;
				}
				
				LoadingDialog.ShowLoading(N_MyCenterActivity.this, "请稍候...");
				
				MyRequestParams rp = Urls.createRPMap();
	    		rp.put("userId", SifaApplication.getUsers().getID());
	    		rp.put("downOrUp", "0");
	    		
				Urls.httpClient.post(N_MyCenterActivity.this.getActivity(), "http://api.example:2318/sfA3.0/Interface/getCloudInfo.aspx", Urls.encodeRP(rp), new MyResponseHandler()
				{
					
					@Override
					public void success(JSONObject response)
					{
						LoadingDialog.DissLoading(N_MyCenterActivity.this);
						if(TextUtils.equals(response.optString("status"), "success"))
						{
							new CloudDialog(
									N_MyCenterActivity.this, 
									response.optString("title"), 
									response.optString("message"), 
									0)
							.show();
						}
						else
						{
							new FaceDialog(
									N_MyCenterActivity.this, 
									R.drawable.face_crying, 
									response.optString("title"), 
									response.optString("message"), 
									"恢复失败")
							.show();
						}
						
					}
					
					@Override
					public void fail(String error)
					{
						LoadingDialog.DissLoading(N_MyCenterActivity.this);
						Toast.makeText(N_MyCenterActivity.this, "请求失败:" + error, Toast.LENGTH_LONG).show();
					}
				});
			}
	    });
	    
	    txtNickname.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// The row's view id is the request code, so the R.id.txt_nickname case in
				// onActivityResult redraws the nickname from the Users object when the editor
				// returns.
				startActivityForResult(new Intent(N_MyCenterActivity.this, EditNicknameActivity.class), R.id.txt_nickname);
			}
	    });
	    
	    txtHead.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				SheetButtonsDialog headSheetButtonsDialog = new SheetButtonsDialog(N_MyCenterActivity.this, new SheetDialogListener()
				{
					
					@Override
					public void onClick(SheetButtonsDialog dlg, int which, View targetView)
					{
						// which is the index into the labels array passed below: 0 is the camera,
						// 1 the gallery.
						if(which == 0)
						{// 拍照
			                boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 检测sd是否可用
			                if (!sdCardExist)
			                {
			                    Toast.makeText(N_MyCenterActivity.this, "没有sdcard!", Toast.LENGTH_LONG).show();
			                }
			                Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			                // The camera writes the image to temp.jpg in the external storage
			                // root; the PHOTOGRAPH case rebuilds that same path through getSDPath,
			                // so the two file names must match.
			                intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
			                startActivityForResult(intent1, PHOTOGRAPH);	
						}
						else if(which == 1)
						{// 本地相册
			                Intent intent2 = new Intent(Intent.ACTION_PICK, null);
			                intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
			                startActivityForResult(intent2, PHOTOZOOM);
						}
					}
				}, 
				v, 
				new String[]{"拍照", "本地相册"});
				
				headSheetButtonsDialog.show();
			}
	    });
	    
	    txtEmail.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// This test matches the one that hides txtEmailError in setData, so the visible
				// hint always points to the verify screen.
				if(TextUtils.isEmpty(user.getAccount()) || user.getIsEmailVerify() == 1)
				{// 邮箱为空或点击了已验证需要更换，否则为填写邮箱
					startActivityForResult(new Intent(N_MyCenterActivity.this, EditEmailNewActivity.class), txtEmail.getId());
				}
				else
				{// 邮箱为未验证，需要验证
					startActivityForResult(new Intent(N_MyCenterActivity.this, EditEmailBindActivity.class), txtEmail.getId());
				}
			}
	    });
	    
	    txtMobile.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// The mobile number can be changed only once a login password exists; after that
				// an empty number opens the add screen and a set one opens unbinding.
				if(TextUtils.isEmpty(user.getUPass()))
				{
					Toast.makeText(N_MyCenterActivity.this, "请先设置登陆密码!", Toast.LENGTH_SHORT).show();
				}
				else
				{
					if(TextUtils.isEmpty(user.getMobile()))
					{// 未设置过手机号，直接跳转至手机
						startActivityForResult(new Intent(N_MyCenterActivity.this, EditMobileNewActivity.class), txtMobile.getId());
					}
					else
					{// 已设置过手机号，跳转至解绑界面
						startActivityForResult(new Intent(N_MyCenterActivity.this, EditMobileUnbindActivity.class), txtMobile.getId());
					}
				}
			}
	    });
	    
	    txtPsd.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// An empty password opens the create screen, otherwise the change screen; the exit
				// dialog reuses this through performClick.
				if(TextUtils.isEmpty(user.getUPass()))
				{
					startActivity(new Intent(N_MyCenterActivity.this, EditPSDNewActivity.class));
				}
				else
				{
					startActivity(new Intent(N_MyCenterActivity.this, EditPSDActivity.class));
				}
			}
	    });
	    
	    txtGender.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// ChooseListActivity returns the picked position as the "index" extra, which
				// onActivityResult maps back through genderList.
				Intent intent = new Intent(N_MyCenterActivity.this, ChooseListActivity.class);
				intent.putExtra("data", genderList);
				intent.putExtra("title", "性别");
				startActivityForResult(intent, txtGender.getId());
			}
	    });
	    
		// Each wheel dialog is built once here and reused on every tap, so the labels it shows are
		// fixed when onCreate runs.
		final WheelPinkView timeView = (WheelPinkView)inflater.inflate(R.layout.wheel_popu, null);
		timeView.initView();
		
		final PopuDialog testTimeDialog = new PopuDialog(this);
		testTimeDialog.setCancelable(false);
		testTimeDialog.addView(timeView);
		testTimeDialog.setFullWindows();

		timeView.update("过考时间", testTimeList);
		timeView.setCloseListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				testTimeDialog.dismiss();
			}
		});
		timeView.setSubmitBtnClickListener(new WheelSelectedListener()
		{
			
			@Override
			public void onClick(int selected, String value)
			{
				testTimeDialog.dismiss();
				
				// Index 0 is the "not yet passed" label: TestTime is sent as "-1" and TestAddress
				// is cleared in the same request.
				if(selected == 0)
				{
					updateUserInfo("TestTime", "-1", "TestAddress", "");
				}
				else
				{
					// The chosen year becomes a date on 28 November, the same day updateData uses;
					// for example "2019" sends "2019-11-28 00:00:00".
					updateUserInfo("TestTime", String.format("%s-11-28 00:00:00", value));
				}
			}
		});
		
	    txtTesttime.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				testTimeDialog.show();
			}
	    });
	    
	    txtTestAddress.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// A location can be picked only after a test time is set.
				if(TextUtils.isEmpty(user.getTestTime()))
				{
					Toast.makeText(N_MyCenterActivity.this, "请先设置过考时间!", Toast.LENGTH_LONG).show();
				}
				else
				{
					Intent intent = new Intent(N_MyCenterActivity.this, ChooseListActivity.class);
					intent.putExtra("data", cityList);
					intent.putExtra("title", "地点");
					startActivityForResult(intent, txtTestAddress.getId());
				}
			}
	    });
	    
		final WheelPinkView numView = (WheelPinkView)inflater.inflate(R.layout.wheel_popu, null);
		numView.initView();
		final PopuDialog testNumDialog = new PopuDialog(this);
		testNumDialog.setCancelable(false);
		testNumDialog.addView(numView);
		testNumDialog.setFullWindows();

		numView.update("参加次数", testNumList);
		numView.setCloseListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				testNumDialog.dismiss();
			}
		});
		numView.setSubmitBtnClickListener(new WheelSelectedListener()
		{
			
			@Override
			public void onClick(int selected, String value)
			{
				testNumDialog.dismiss();
				// The wheel index is zero-based and the stored count one-based: the first entry
				// sends "1".
				updateUserInfo("TestNum", String.valueOf(selected + 1));
			}
		});
	    
	    txtTestNum.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				testNumDialog.show();
			}
	    });
	    
	    txtJob.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(N_MyCenterActivity.this, ChooseListActivity.class);
				intent.putExtra("data", jobList);
				intent.putExtra("title", "职业");
				startActivityForResult(intent, txtJob.getId());
			}
	    });
		
		btnExit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// Logging out needs a password; without one the user is offered a jump to the
				// password row.
				if(TextUtils.isEmpty(user.getUPass()))
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(N_MyCenterActivity.this);
					dialog.setTitle("还没设置登陆密码");
					dialog.setMessage("请设置密码后再登出");
					dialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					dialog.setPositiveButton("去设置密码", new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							txtPsd.performClick();
						}
					});
					dialog.create().show();
				}
				else
				{
					// With a password set, the relog tag is set and a RELOG broadcast carrying
					// logoff=true is sent before this screen finishes.
					SifaApplication.setRelogTag(N_MyCenterActivity.this.getActivity());
		    		sendBroadcast(new Intent("com.xh.judicature.RELOG").putExtra("logoff", true));
		    		
		    		N_MyCenterActivity.this.finish();
				}
			}});
		
		setData();
	}

	/**
	 * kv holds key and value pairs in order, and the loop consumes two per pass; ("TestTime",
	 * "-1", "TestAddress", "") sends two parameters, so callers pass an even number of strings.
	 */
	private void updateUserInfo(String...kv)
	{
		LoadingDialog.ShowLoading(N_MyCenterActivity.this, "保存中...");
		
		MyRequestParams rp = Urls.createRPMap();
		rp.put("userid", SifaApplication.getUserid());
		for(int i = 0; i < kv.length;)
		{
			// Java evaluates arguments left to right, so the first kv[i++] is the key and the
			// second its value.
			rp.put(kv[i++], kv[i++]);
		}
		
		Urls.httpClient.post(getActivity(), "http://api.example:2318/sfA3.0/Interface/updateUserInfo.aspx", Urls.encodeRP(rp), new MyResponseHandler()
		{
			@Override
			public void success(JSONObject data)
			{
				LoadingDialog.DissLoading(N_MyCenterActivity.this);
				
				// The server's record is copied into the shared Users object and every row
				// redrawn, so the screen ends up showing the server's values over the local
				// setters' values.
				Users newLoginer = Urls.gson.fromJson(data.optString("data"), Users.class);
				SifaApplication.getUsers().copy(newLoginer, N_MyCenterActivity.this);
				setData();
			}
			
			@Override
			public void fail(String error)
			{
				LoadingDialog.DissLoading(N_MyCenterActivity.this);
				Toast.makeText(N_MyCenterActivity.this, "保存失败\n" + error, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Pushes every displayed field from user into its view, using the Users label getters; it runs
	 * at the end of onCreate and after each successful update.
	 */
	private void setData()
	{
		txtMe.setText(user.getMeNo());
		txtNickname.setText(user.getUser_Name());
		txtEmail.setText(user.getAccount());
	    // The unverified hint shows only when an account exists and IsEmailVerify is not 1.
	    txtEmailError.setVisibility(TextUtils.isEmpty(user.getAccount()) || user.getIsEmailVerify() == 1 ? View.GONE : View.VISIBLE);
	    txtMobile.setText(user.getMobileLabel());
	    txtGender.setText(user.getSexLabel());
	    txtTesttime.setText(user.getTestTimeLabel());
	    // TestAddress is stored as an id and turned back into a name through SystemInfo.
	    txtTestAddress.setText(SystemInfo.getInstance().getCountryName(user.getTestAddress()));
	    txtTestNum.setText(user.getTestNumLabel());
	    txtJob.setText(user.getJob());
	    
	    txtTesttimeDesc.setText(user.getTongqi());
	    txtTestAddressDesc.setText(user.getTongxiang());
	    txtTestNumDesc.setText(user.getGuokao());
	    txtJobDesc.setText(user.getTongren());
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled; a cancelled pick or capture changes nothing.
        switch (resultCode)
        {
            case RESULT_OK:
            {
                switch (requestCode)
                {
                    case PHOTOGRAPH:// 当选择拍照时调用
    	                // The capture was told to write to a file via EXTRA_OUTPUT, so the image
    	                // is reopened by that path rather than read from data.
    	                File picture = new File(getSDPath() + "/temp.jpg");
    	                uri = Uri.fromFile(picture);
    		            getBitmap(uri, requestCode);
                        break;
                    case PHOTOZOOM:// 当选择图库时调用
                    	uri = data.getData();
    		            getBitmap(uri, requestCode);
                        break;
                    case R.id.txt_job:
                    	// A missing "index" extra falls back to 0; the job is set locally and then
                    	// sent to the server.
                    	String job = jobList.get(data.getIntExtra("index", 0));
                    	user.setJob(job);
                    	updateUserInfo("Job", job);
    	                break;
                    case R.id.txt_nickname:
                    	txtNickname.setText(user.getUser_Name());
    	                break;
                    case R.id.txt_email:
                    	txtEmail.setText(user.getAccount());
                	    txtEmailError.setVisibility(TextUtils.isEmpty(user.getAccount()) || user.getIsEmailVerify() == 1 ? View.GONE : View.VISIBLE);
    	                break;
                    case R.id.txt_mobile:
                    	txtMobile.setText(user.getMobileLabel());
    	                break;
                    case R.id.txt_gender:
                    	// Positions map to one-based sex codes: index 0 becomes 1, index 1 becomes
                    	// 2.
                    	user.setSex(data.getIntExtra("index", 0) + 1);
                    	txtGender.setText(user.getSexLabel());
                    	updateUserInfo("sex", user.getSex() + "");
    	                break;
                    case R.id.txt_testaddress:
                    	String cityName = cityList.get(data.getIntExtra("index", 0));
                    	// The map's Integer value is unboxed to int; the name comes from cityList,
                    	// which was built from this map's keys.
                    	int addressId = SystemInfo.getInstance().getCountryMap().get(cityName);
                    	user.setTestAddress(addressId);
                    	updateUserInfo("TestAddress", String.valueOf(addressId));
    	                break;
                    default:
    	                break;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 获得sd卡路径
     */
    public String getSDPath()
    {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist)
        {
            sdDir = Environment.getExternalStorageDirectory();// 获取根目录
        }
        return sdDir.toString();
    }

    /**
     * Tries the MediaStore DATA column first (for gallery content Uris) and falls back to
     * uri.getPath() (for the camera's file Uri); decoding then runs on a PhotoThread.
     */
    private void getBitmap(Uri uri, int id)
    {
    	String path = getRealPathFromURI(uri);
    	if(path == null)
    	{
    		path = uri.getPath();
    	}
    	
    	if(path != null)
    	{
    		try
    		{
                new PhotoThread(path).start();
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    	}
    }
    
	/**
	 * Starts a userinfo refresh and leaves at once without waiting; the reply is copied using the
	 * application context, and a failure is ignored.
	 */
	@Override
	public void onBackPressed()
	{
    	MyRequestParams rp = Urls.createRPMap();
		rp.put("userid", SifaApplication.getUserid());
		
		Urls.httpClient.post(getActivity(), "http://api.example:2318/sfA3.0/Interface/userinfo.aspx", Urls.encodeRP(rp), new MyResponseHandler()
		{
			
			@Override
			public void success(JSONObject data)
			{
				Users newLoginer = Urls.gson.fromJson(data.optString("data"), Users.class);
				SifaApplication.getUsers().copy(newLoginer, SifaApplication.application);
			}
			
			@Override
			public void fail(String error)
			{
			}
		});
		
		super.onBackPressed();
	}
	
    /**
     * Queries the DATA column of contentUri and reads it from the first row; returns null when the
     * query gives no cursor.
     */
    public String getRealPathFromURI(Uri contentUri)
    {
        String result = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        }
        return result;
    }
    
    /**
     * Offline and not paid: the VIP label is set only when SifaApplication.isVip(); otherwise it
     * shows the "message" value SystemUtils.getFromSP holds under the user's ID.
     */
    @Override
    protected void onResume()
    {
    	super.onResume();
    	if(!SifaApplication.isNetworkAvailable(this) && user.getPay() != 1)
    	{
    		if(SifaApplication.isVip())
    		{
    			txtVipMsg.setText("VIP会员");
    		}
    	}
    	else
    	{
    		txtVipMsg.setText(SystemUtils.getFromSP(getActivity(), user.getID(), "message"));
    	}
    }
    
    /**
     * Worker thread that decodes the chosen image off the main thread, sets headPath and photo,
     * and then signals myHandler.
     */
    class PhotoThread extends Thread
    {
        String path;
        public PhotoThread(String path)
        {
            this.path = path;
        }

        @Override
        public void run()
        {
            // Drops the reference to the previous bitmap before the next decode replaces it.
            if (photo != null && !photo.isRecycled())
            {
                photo.isRecycled();
                photo = null;

            }
            headPath = path;
            
            // Decodes the whole file, then scales it through BitmapScale.prorate with 400 and 400
            // before it is shared.
            photo = BitmapScale.prorate(BitmapFactory.decodeFile(path), 400, 400);
            // The handler doesn't read the message code; any message draws and uploads the current
            // photo.
            myHandler.sendEmptyMessage(1);

            super.run();
        }

    };
}
