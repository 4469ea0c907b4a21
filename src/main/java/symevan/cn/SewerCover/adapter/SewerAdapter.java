/*
 * Shows one row per SewerCover with its name, street and a status label. Row views are reused
 * through a ViewHolder kept in the view's tag, so each view is looked up only once.
 */
package symevan.cn.SewerCover.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import symevan.cn.SewerCover.BaseListAdapter;
import symevan.cn.SewerCover.R;
import symevan.cn.SewerCover.bean.SewerCover;

import java.util.List;

/**
 * 井盖信息列表的适配器
 */
public class SewerAdapter extends BaseListAdapter {
	
	public SewerAdapter(Context mContext, List<? extends Object> datas) {
		super(mContext, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every element of datas must be a SewerCover, or this cast throws ClassCastException.
		SewerCover bean = (SewerCover) datas.get(position);
		ViewHolder mHolder;
		// A recycled row already carries its holder in the tag, so only a new row is inflated and
		// looked up.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_sewer, null);
			mHolder = new ViewHolder();
			mHolder.tvOne=(TextView)convertView.findViewById(R.id.tv_sewer);
			mHolder.tvTwo=(TextView)convertView.findViewById(R.id.tv_address);
			mHolder.tvThree=(TextView)convertView.findViewById(R.id.tv_state);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.tvOne.setText(bean.getName());
		mHolder.tvTwo.setText(bean.getStreet());
		// The handle state maps as "0" to 正常 and "1" to 待处理. Any other value shows 处理中. The state
		// must not be null.
		mHolder.tvThree.setText(bean.getHandleState().equals("0")?
				"正常":bean.getHandleState().equals("1")?"待处理":"处理中");
		return convertView;
	}
}
