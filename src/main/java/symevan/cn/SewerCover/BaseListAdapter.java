/*
 * Base for list adapters: it keeps the data list and a LayoutInflater built from the given
 * context, and answers count, item and id, while subclasses supply getView.
 */
package symevan.cn.SewerCover;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 列表适配器的基类
 */
public abstract class BaseListAdapter extends BaseAdapter {
	protected List<? extends Object> datas;
	protected LayoutInflater inflater;

	public BaseListAdapter(Context mContext, List<? extends Object> datas) {
		this.datas = datas;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position.
		return position;
	}

	public static class ViewHolder {
		public TextView tvOne, tvTwo, tvThree;
	}
}
