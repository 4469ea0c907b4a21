/*
 * List of sewer covers filtered by an intent extra into all, pending or in-progress, reloaded on
 * every onResume. Tapping an item whose handle state is not "0" dims the window and opens a popup
 * with finish, handle and cancel buttons. Finish and handle send an update for the tapped cover
 * under request code 3, and success answers code 3 by running the list query again. success on
 * code 1 fills the list. The first response creates the adapter, and later ones refill the same
 * list in place.
 */
package symevan.cn.SewerCover.activies;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import symevan.cn.SewerCover.BaseActivity;
import symevan.cn.SewerCover.ConstantDisMet;
import symevan.cn.SewerCover.Constants;
import symevan.cn.SewerCover.R;
import symevan.cn.SewerCover.adapter.SewerAdapter;
import symevan.cn.SewerCover.bean.SewerCover;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的井盖
 * 
 */
public class MySewerActivity extends BaseActivity {

	private TextView tvTitle;
	private TextView tv;
	private View btnBack;
	private View btnFinish;// 完成
	private View btnCannel;// 取消
	private View btnHandle;// 处理
	private List<SewerCover> datas;
	private ListView lv;
	private SewerAdapter mAdapter;
	private View rootView;
	private PopupWindow mPopupWindow;
	private int width;
	private int height;
	/**
	 * Static, so every instance of this screen shares it. It is set on each qualifying tap and not
	 * cleared here, so finish and handle act on the last cover tapped.
	 */
	private static SewerCover curSew;
	private int values;
	private String text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConstantDisMet.init(this);
		width = ConstantDisMet.screenWidth;
		height = ConstantDisMet.screenHeight;
		setContentView(R.layout.activity_me_sewer);
		rootView = findViewById(R.id.root_view);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tv = (TextView) findViewById(R.id.tv);
		tvTitle.setText("我的井盖");
		btnBack = findViewById(R.id.btn_back);
		btnBack.setOnClickListener(onClickListener);
		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(onItemClickListener);
		// tv is shown in place of the list whenever the list has no items.
		lv.setEmptyView(tv);

		initPop();
	}

	private void initPop() {
		if (mPopupWindow == null) {
			View contentView = LayoutInflater.from(this).inflate(R.layout.diag_sewer, null);
			// The popup is seven eighths of the screen width, using integer division: for a width
			// of 1080, 1080 / 8 = 135, and 135 * 7 = 945 pixels.
			mPopupWindow = new PopupWindow(contentView, (width / 8 * 7), WindowManager.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
			mPopupWindow.setFocusable(true);
			// The dismiss listener undoes the dimming applied when the popup opens, however it is
			// closed.
			mPopupWindow.setOnDismissListener(onDismissListener);

			btnFinish = contentView.findViewById(R.id.btn_finish);
			btnCannel = contentView.findViewById(R.id.btn_cannel);
			btnHandle = contentView.findViewById(R.id.btn_handle);
			btnFinish.setOnClickListener(onClickListener);
			btnCannel.setOnClickListener(onClickListener);
			btnHandle.setOnClickListener(onClickListener);
		}
	}

	private PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			backgroundAlpha(1.0f);
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// position indexes datas, the same list the adapter displays.
			SewerCover bean = datas.get(position);
			// Finish sends handleState=0, so covers already in state "0" get no popup.
			if (!bean.getHandleState().equals("0")) {
				System.out.println("-------OnItemClickListener-------点击");
				mPopupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
				// The whole window is dimmed to half opacity while the popup is open.
				backgroundAlpha(0.5f);
				curSew = datas.get(position);
			}

		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btnBack) {
				finish();
			} else if (v == btnCannel) {
				mPopupWindow.dismiss();
			} else if (v == btnFinish) {
				mPopupWindow.dismiss();
				System.out.println("----SewerCover----完成 ");
				if (curSew!=null) {
					// handleState=0 marks the cover finished. Request code 3 makes success reload
					// the list afterwards.
					String finishUrl = Constants.UPDATE_HANDLE_COMPLETE+"?id="+curSew.getId()+"&handleState=0&token="+getToken();
					get(finishUrl, 3);
				}
			} else if (v == btnHandle) {
				mPopupWindow.dismiss();
				System.out.println("----SewerCover----处理 ");
				if (curSew!=null) {
					// handleState=3 is sent for the handle action, also under code 3, so the list
					// refreshes too.
					String url = Constants.UPDATE_HANDLE_PROGRESS+"?id="+curSew.getId()+"&handleState=3&token="+getToken();
					get(url, 3);
				}
			}
		}
	};

	protected void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// alpha sets the opacity of the whole activity window: 1.0 is opaque and 0.5 is
		// half-transparent.
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This also runs on first display, right after onCreate, and again after returning from
		// any other screen.
		getNetCon();
	}

	private void getNetCon() {
		// A missing extra defaults to EXC_VALUE, which lists the pending covers.
		values = getIntent().getIntExtra(Constants.SEWER_VALUE, Constants.EXC_VALUE);
		String url=null;
		if (values == Constants.NOR_VALUE) {// 全部井盖
			url = Constants.GET_LIST + "?token=" + getToken();
			text = "全部井盖";
		} else if (values == Constants.EXC_VALUE) {// 待处理井盖
			url = Constants.GET_LIST + "?token=" + getToken() + "&handleState=1";
			text = "待处理井盖";
		} else if (values == Constants.HANDLER_VALUE) {// 处理中井盖
			url = Constants.GET_LIST + "?token=" + getToken() + "&handleState=2";
			text = "处理中井盖";
		} 
		// This replaces the fixed title set in onCreate with the name of the selected filter.
		tvTitle.setText(text);
		tv.setText(text+"暂无数据");
		get(url, 1);
	}

	@Override
	public void success(String msg, int i) {
		// The base handling runs before the request code is examined.
		super.success(msg,i);
		System.out.println("---------SewerCover----------"+msg);
		if (i==1) {
			try {
				JSONObject obj = new JSONObject(msg);
				String str = obj.getString("data");
				String code = obj.getString("code");
				if (code.equals("0")) {
					// The first response creates the list and the adapter. Later ones clear and
					// refill that same list and call notifyDataSetChanged, so no new adapter is
					// made.
					if (datas==null) {
						datas = mGson.fromJson(str, new TypeToken<List<SewerCover>>() {
						}.getType());
						mAdapter = new SewerAdapter(this, datas);
						lv.setAdapter(mAdapter);
					}else{
						datas.clear();
						datas.addAll(mGson.fromJson(str, new TypeToken<List<SewerCover>>() {
						}.getType()));
						mAdapter.notifyDataSetChanged();
					}
					
				}else{
					// On a non-zero code the current list stays as it is and only the server's
					// message is shown.
					String message = obj.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if (i==3) {//请求网络成功刷新适配器
			getNetCon();
		}
		
	}

}
