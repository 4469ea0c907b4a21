/*
 * Shows sewer covers as markers on an AMap map and centres the camera on them. On resume it
 * requests the cover list with the stored token; success parses {code, data, message}, refills
 * datas and redraws every marker. mHandler then moves the camera to the first cover, or to the
 * error sewer held by MainActivity, and opens that marker's info window. As a LocationSource,
 * activate starts a location client and the first fix recentres the map only if nothing else has.
 * The search box geocodes the typed name and moves geoMarker. markers must stay index-aligned with
 * datas, because the handler looks markers up by the index of the matching cover.
 */
package symevan.cn.SewerCover.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.TextOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.reflect.TypeToken;

import symevan.cn.SewerCover.BaseFragment;
import symevan.cn.SewerCover.Constants;
import symevan.cn.SewerCover.MainActivity;
import symevan.cn.SewerCover.R;
import symevan.cn.SewerCover.bean.ErrorSewer;
import symevan.cn.SewerCover.bean.SewerCover;
import symevan.cn.SewerCover.util.AMapUtil;
import symevan.cn.SewerCover.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图页面的实现
 * 
 */
public class MapFragment extends BaseFragment implements LocationSource,
		AMapLocationListener, RadioGroup.OnCheckedChangeListener,
		GeocodeSearch.OnGeocodeSearchListener, AMap.OnMarkerClickListener {
	// 获取地图对象
	private MapView mapView;
	/**
	 * Null until the first init call takes it from mapView; after that it is never replaced.
	 */
	private AMap aMap;// 获取地图
	/**
	 * Set in activate and cleared in deactivate; location fixes are ignored while it is null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	private RadioGroup mGPSModeGroup;
	private TextView mLocationErrText;
	private View rootView;
	/**
	 * Null until the first successful list response; later responses refill the same list.
	 */
	private List<SewerCover> datas;// 井盖的数据源
	private EditText et;
	private Button btn;
	/**
	 * Must be added again after each aMap.clear(), because clear removes this marker too.
	 */
	private Marker geoMarker;
	private GeocodeSearch geocoderSearch;
	private String addressName;
	private MainActivity activity;
	/**
	 * Rebuilt on every success call; entry i is the marker for datas.get(i).
	 */
	private List<Marker> markers;
	
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v==btn){
				String name=et.getText().toString();
				getLatlon(name);
			}
		}
	};
	
	/**
	 * 重写该方法，获取MainActivity对象
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be a MainActivity, or this cast throws ClassCastException.
		this.activity=(MainActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// 获取根视图，并将该视图显示出来
		rootView = inflater
				.inflate(R.layout.locationmodesource_activity, null);
		mapView = (MapView) rootView.findViewById(R.id.map);
		et=(EditText) rootView.findViewById(R.id.et_search);
		btn=(Button) rootView.findViewById(R.id.btn_search);
		btn.setOnClickListener(onClickListener);
		init();
		mapView.onCreate(savedInstanceState);
		// 地理编码搜索，名称与经纬度互查
		geocoderSearch = new GeocodeSearch(getActivity());
		geocoderSearch.setOnGeocodeSearchListener(this);
		return rootView;
	}
	
	public void setLocation(ErrorSewer sewer){
		// AddY is read as latitude and AddX as longitude, each parsed from a string; a non-numeric
		// value throws NumberFormatException.
		LatLonPoint latLonPoint =new LatLonPoint(Double.valueOf(sewer.getAddY()), Double.valueOf(sewer.getAddX()));
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
				AMapUtil.convertToLatLng(latLonPoint), 16));// 设置将地图的中心点设置到该井盖处
		// Setting this stops a later location fix from pulling the camera away from the cover.
		isLocationed = true;
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// After the first call aMap is already set, so here init only rebinds the radio group and
		// hides the error text.
		init();
		/**
		 * 请求井盖列表
		 */
		String url = Constants.GET_LIST + "?token=" + getToken();
		get(url, 1);
	}

	/**
	 * 设置地图标签点
	 * <p>
	 * 有数据时发送消息给handler，将地图定位到井盖处
	 */
	protected void setMaker() {
		// Removes every marker, including geoMarker and the previous cover markers.
		aMap.clear();// 清除标示
		// datas is used here before the null check below; this method is called only from success,
		// after datas has been assigned.
		for (int i = 0; i < datas.size(); i++) {
			addMarkersToMap(datas.get(i));
			System.out.println("---------SewerCover----------添加井盖"+datas.get(i).toString());
		}
		geoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
				.icon(BitmapDescriptorFactory.defaultMarker(240.0f)));// 清除后重新加上搜索结果的标示
		if (datas != null && datas.size() != 0) {
			// The message code is not read; the handler always runs the same centring logic.
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Sends the same list request as onResume, so success redraws the markers.
	 */
	public void updateDatas() {
		String url = Constants.GET_LIST + "?token=" + getToken();
		get(url, 1);

	}

	/**
	 * 将地图中心移到第一个井盖处
	 */
	private void forSewerLocat() {
		if (datas != null && datas.size() != 0) {
			// For example, a first cover with AddY "24.88" and AddX "118.57" centres the map at
			// latitude 24.88, longitude 118.57 at zoom 16.
			LatLonPoint latLonPoint =new LatLonPoint(Double.valueOf(datas.get(0).getAddY()), Double.valueOf(datas.get(0).getAddX()));
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					AMapUtil.convertToLatLng(latLonPoint), 16));// 设置将地图的中心点设置到第一个井盖处
			isLocationed = true;
		}
	}

	/**
	 * 重写请求成功的方法，对返回的结果处理
	 */
	@Override
	public void success(String str, int index) {
		super.success(str, index);
		// The marker list is reset before parsing, so it always matches the markers drawn for the
		// newest data.
		markers=new ArrayList<Marker>();
		if (index == 1) {
			System.out.println("---------SewerCover----------"+str);
			try {
				JSONObject object = new JSONObject(str);
				String code = object.getString("code");
				String sewerStr = object.getString("data");
				// Code "0" means the list is valid; any other code shows the server's message and
				// leaves the map as it is.
				if (code.equals("0")) {
					// The first response assigns the parsed list. Later ones clear and refill the
					// existing list so the same list object stays in use.
					if(datas==null){
						datas = mGson.fromJson(sewerStr,new TypeToken<List<SewerCover>> () {}.getType());
					}else{
						datas.clear();
						datas.addAll(mGson.fromJson(sewerStr,new TypeToken<List<SewerCover>> () {}.getType()));
					}
					setMaker();
				} else {
					String msg = object.getString("message");
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 把位置信息加到地图上，以标记的形式显示
	 */
	private void addMarkersToMap(SewerCover sewerCover) {
		double latitude = Double.valueOf(sewerCover.getAddY());
		double longitude = Double.valueOf(sewerCover.getAddX());
		TextOptions textOption = new TextOptions().position(
				new LatLng(latitude, longitude)).text("编号:" + sewerCover.getName())
				.fontColor(Color.BLACK)// 文字颜色设置为黑色
				.backgroundColor(Color.WHITE)// 背景颜色设置为白色
				.fontSize(
						activity.getResources().getDimensionPixelSize(
								R.dimen.size13sp))// 设置字体资源文件中的大小
				.align(4, 32)// 设置内容相对位置的规则
				.zIndex(1.0f).typeface(Typeface.DEFAULT_BOLD);// 设置字体类型
		
		
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(new LatLng(latitude, longitude));
		// Any state other than "0" gets the alarm icon and an error-detail snippet. "0" gets the
		// normal icon and the name of the last updater.
		if(!sewerCover.getHandleState().equals("0")){
			markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_location_sewer));
			markerOption.title("编号:" + sewerCover.getName()).snippet("错误信息:"+sewerCover.getErrorDetail());
		}else{
			markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_location_sewer2));
			markerOption.title("编号:" + sewerCover.getName()).snippet("更新人:"+sewerCover.getUpdateUser());
		}
		markerOption.draggable(true);// 设置标签可以拖动
		// Markers are appended in datas order, which keeps markers.get(i) paired with
		// datas.get(i).
		markers.add(aMap.addMarker(markerOption));
	}
	/**
	 * 根据名称获取经纬度
	 */
	public void getLatlon(String name){
		  // The second argument of GeocodeQuery is the city for the search, given here as "010".
		  // The result arrives in onGeocodeSearched.
		  GeocodeQuery query = new GeocodeQuery(name, "010");
		    geocoderSearch.getFromLocationNameAsyn(query);
	}
	/**
	 * 响应逆地理编码
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
	    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
	            GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火星坐标系还是GPS原生坐标系
	    // The answer is delivered to onRegeocodeSearched.
	    geocoderSearch.getFromLocationAsyn(query);
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// The map is set up, cleared and given its listeners only once; later calls skip this
		// block.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.clear();
			aMap.setOnMarkerClickListener(this);// 初始化图标点击监听
			geoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory.defaultMarker(240.0f)));
			setUpMap();
		}
        
		// The radio group and the error text are looked up again on every call, including each
		// resume.
		mGPSModeGroup = (RadioGroup) rootView.findViewById(R.id.gps_radio_group);
		mGPSModeGroup.setOnCheckedChangeListener(this);
		mLocationErrText = (TextView) rootView.findViewById(R.id.location_errInfo_text);
		mLocationErrText.setVisibility(View.GONE);
	}

	private void setUpMap(){
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		// 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each radio button selects one of the three location display types; other ids are
		// ignored.
		switch (checkedId) {
    	case R.id.gps_locate_button:
    		// 设置定位的类型为定位模式，有定位、跟随或地图根据面向方向旋转几种
    		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
    		break;
    	case R.id.gps_follow_button:
    		// 设置定位的类型为 跟随模式
    		aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_FOLLOW);
    		break;
    	case R.id.gps_rotate_button:
    		// 设置定位的类型为根据地图面向方向旋转
    		aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_ROTATE);
    		break;
		}
	}
	

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Pausing drops the listener and destroys the location client, so the next activate builds
		// a new client.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		if (null != mlocationClient) {
			mlocationClient.onDestroy();
		}
	}

	/**
	 * True once the camera has moved to a cover, to the error sewer or to a fix; only the first
	 * fix may recentre while it is false.
	 */
	boolean isLocationed = false;
	// 定位到井盖，若有出错井盖则定位到该井盖并显示其信息窗口
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Centres on the first cover first; an error sewer, if present, then overrides that
			// position.
			forSewerLocat();
			ErrorSewer error = activity.getErrorSewer();
			if(error!=null){
				LatLonPoint latLonPoint =new LatLonPoint(Double.valueOf(error.getAddY()), Double.valueOf(error.getAddX()));
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						AMapUtil.convertToLatLng(latLonPoint), 16));// 设置将地图的中心点设置到出错井盖处
				isLocationed = true;
				// If datas is non-null, success has already run and rebuilt markers alongside it,
				// so markers.get(i) matches cover i.
				for (int i = 0; datas != null && i < datas.size(); i++) {
					SewerCover sewerCover=datas.get(i);
					if(sewerCover.getId().equals(error.getId())){ 
						Marker marker =markers.get(i);
						marker.showInfoWindow();
						// Stops at the first cover whose id equals the error's id, so only one
						// info window opens.
						return;
					}
				}
			}
		};
	};

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation != null) {// 此处判断（判断监听和定位对象是否为空）
			// Error code 0 means the fix succeeded; any other code takes the fallback branch.
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {// 根据错误代码判断是否定位成功
				mLocationErrText.setVisibility(View.GONE);
				mListener.onLocationChanged(amapLocation);
				// Only the first successful fix moves the camera, at zoom 17, and only if no cover
				// has been centred yet.
				if (isLocationed == false) {
					LatLonPoint latlon = new LatLonPoint(
							amapLocation.getLatitude(),
							amapLocation.getLongitude());
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							AMapUtil.convertToLatLng(latlon), 17));// 设置将地图的中心点设置到定位的经纬度处
					isLocationed = true;
				}
				// Location runs once: the client is stopped after any result, whether or not it
				// succeeded.
				deactivate();// 移除定位
			} else {
				// On failure a fixed coordinate is written into the location before it goes to the
				// map layer, and the error code and text are shown.
				amapLocation.setLongitude(118.573809);
				amapLocation.setLatitude(24.885424);
				mListener.onLocationChanged(amapLocation);
				String errText = "定位失败," + amapLocation.getErrorCode() + ": "
						+ amapLocation.getErrorInfo();
				Log.e("AmapErr", errText);
				mLocationErrText.setVisibility(View.VISIBLE);
				mLocationErrText.setText(errText);
				deactivate();
			}
			// Runs the centring handler after every fix, so when covers are loaded the camera then
			// moves to the first cover or the error sewer.
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The listener is replaced on every call, but a client is created and started only when
		// none exists.
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(activity);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			// 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
			// 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
			// 在定位结束后，在合适的生命周期调用onDestroy()方法
			// 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
			mlocationClient.startLocation();
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// With the listener cleared, any callback that arrives later is ignored by
		// onLocationChanged.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	/**
	 * 名称转经纬度回调
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		System.out.println("-----System-gaode------" + "1回调成功");
		// Result code 1000 is treated as success; other codes are passed to ToastUtil.showerror.
		if (rCode == 1000) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				// Only the first geocoding match is used: the camera moves there at zoom 15 and
				// geoMarker is placed on it.
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						AMapUtil.convertToLatLng(address.getLatLonPoint()), 15));
				geoMarker.setPosition(AMapUtil.convertToLatLng(address
						.getLatLonPoint()));
				addressName = "经纬度值:" + address.getLatLonPoint() + "\n位置描述:"
						+ address.getFormatAddress();
				System.out.println("-----System-gaode------" + "2" + addressName);
				ToastUtil.show(activity, addressName);
			} else {
				ToastUtil.show(activity, R.string.no_result);
			}
		} else {
			ToastUtil.showerror(activity, rCode);
		}
	}

	/**
	 * 经纬度转名称回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

	}
	
	/**
	 * 图标点击时显示信息窗口
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		marker.showInfoWindow();
		// Returning false leaves the click unconsumed, so the map's default marker handling still
		// runs.
		return false;
	}
}
