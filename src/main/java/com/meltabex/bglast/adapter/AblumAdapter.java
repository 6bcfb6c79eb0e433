/*
 * Binds a list of albums to rows showing a cover thumbnail, a name and a photo count, plus delete
 * controls for user albums. When the albums belong to the signed-in user, meaning the id passed in
 * equals Contants.userID, the first photo of each album is skipped for both the cover and the
 * count. Rows 0 and 1 never show delete controls. Other rows show the select icon while
 * isShowDeleteSelect is set, and show a delete icon with a translucent overlay while they are
 * marked through setIsShowDelete.
 */
package com.meltabex.bglast.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.bean.Ablum;
import com.meltabex.bglast.bean.Photo;

import java.util.ArrayList;
import java.util.List;

public class AblumAdapter extends BaseAdapter {
	private Context context;
	private List<Ablum> list;
	private boolean isShowDeleteSelect;
	/**
	 * Last value passed to setIsShowDelete. -10 means no row is marked and the delete icon is
	 * hidden on every row.
	 */
	private int noteSelect;
	/**
	 * Row positions currently marked. A position appears at most once because setIsShowDelete
	 * removes it before it would add it.
	 */
	private List<Integer> selected = new ArrayList<Integer>();
	/**
	 * True when the albums are the signed-in user's own, which moves the cover to the second photo
	 * and lowers the count by one.
	 */
	private boolean flag = false;

	public AblumAdapter(Context context, List<Ablum> list, String id) {
		this.context = context;
		this.list = list;
		if (id.equals(Contants.userID)) {
			flag = true;
		}
	}
	/**
	 * Swaps in a new list and redraws. Positions in selected are kept and apply to whatever rows
	 * now sit at those positions.
	 */
	public void updateData(List<Ablum> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}
	public void notifyData() {
		this.notifyDataSetChanged();
	}
	public void setIsShowDelete(int i) {
		noteSelect = i;
		// Each call with a row toggles that row's mark; -10 clears all marks.
		if (i == -10) {
			selected.clear();
		} else if (!selected.remove(Integer.valueOf(i))) {
			selected.add(i);
		}
		notifyDataSetChanged();
	}
	public void setIsShowDeleteSelect(boolean isShowDeleteSelect) {
		this.isShowDeleteSelect = isShowDeleteSelect;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.ablum_list_adapter, null);
			holder = new HolderView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		// The index picks the label: "1" is the default album, "2" is the icon album, and any
		// other value uses the album's own name. The cover logic is the same in all three
		// branches.
		String id = list.get(position).getIndex();
		if ("1".equals(id)) {
			String url = "";
			if (flag) {
				if (list.get(position).getList().size() > 1) {
					url = ((Photo) list.get(position).getList().get(1)).getUrl();
				}
			} else {
				if (list.get(position).getList().size() > 0) {
					url = ((Photo) list.get(position).getList().get(0)).getUrl();
				}
			}
			// Asks for the 80-size variant of the image, so "x_p640.jpg" becomes "x_p80.jpg". An
			// empty url falls back to the bundled cover drawable in the load call.
			url = url.replaceAll("_p\\d+", "_p80");
			RequestOptions options = new RequestOptions()
					.placeholder(R.drawable.albumcorver)
					.error(R.drawable.albumcorver)
					.dontAnimate();
			Glide.with(context).load(TextUtils.isEmpty(url)?R.drawable.albumcorver:url).apply(options).into(holder.albumCover);
			holder.tv_name.setText(R.string.defaultalbum);
		} else if ("2".equals(id)) {
			String url = "";
			if (flag) {
				if (list.get(position).getList().size() > 1) {
					url = ((Photo) list.get(position).getList().get(1)).getUrl();
				}
			} else {
				if (list.get(position).getList().size() > 0) {
					url = ((Photo) list.get(position).getList().get(0)).getUrl();
				}
			}
			url = url.replaceAll("_p\\d+", "_p80");
			RequestOptions options = new RequestOptions()
					.placeholder(R.drawable.albumcorver)
					.error(R.drawable.albumcorver)
					.dontAnimate();
			Glide.with(context).load(TextUtils.isEmpty(url)?R.drawable.albumcorver:url).apply(options).into(holder.albumCover);
			holder.tv_name.setText(R.string.icon);
		} else {
			String url = "";
			if (flag) {
				if (list.get(position).getList().size() > 1) {
					url = ((Photo) list.get(position).getList().get(1)).getUrl();
				}
			} else {
				if (list.get(position).getList().size() > 0) {
					url = ((Photo) list.get(position).getList().get(0)).getUrl();
				}
			}
			url = url.replaceAll("_p\\d+", "_p80");
			RequestOptions options = new RequestOptions()
					.placeholder(R.drawable.albumcorver)
					.error(R.drawable.albumcorver)
					.dontAnimate();
			Glide.with(context).load(TextUtils.isEmpty(url)?R.drawable.albumcorver:url).apply(options).into(holder.albumCover);
			holder.tv_name.setText(list.get(position).getName());
		}

		// For own albums one photo is left out of the count, so 3 photos show " (2)", and an empty
		// album stays at 0 rather than -1.
		int listsize = list.get(position).getList().size();
		if (flag) {
			listsize -= 1;
			if (listsize < 0) {
				listsize = 0;
			}
		}
		// Rows 0 and 1 always hide every delete control, which also resets views recycled from
		// other rows.
		if (position != 0 && position != 1) {
			if (isShowDeleteSelect) {
				holder.deleteAblumSelect.setVisibility(View.VISIBLE);
			} else {
				holder.deleteAblumSelect.setVisibility(View.GONE);
			}
			// -10 hides the delete icon. Otherwise each row shows it while it is marked, whichever
			// view it is bound to.
			if (noteSelect != -10) {
				holder.deleteAblum.setVisibility(selected.contains(position) ? View.VISIBLE : View.INVISIBLE);
				// Reads the icon's visibility just set, so it must run after it.
				holder.albumCorverTransparent.setVisibility(holder.deleteAblum.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
			} else {
				holder.deleteAblum.setVisibility(View.GONE);
				holder.albumCorverTransparent.setVisibility(holder.deleteAblum.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
			}
		} else {
			holder.deleteAblumSelect.setVisibility(View.GONE);
			holder.deleteAblum.setVisibility(View.GONE);
			holder.albumCorverTransparent.setVisibility(View.GONE);
		}
		holder.tv_num.setText(" (" + listsize + ")");
		return convertView;
	}
	/**
	 * Caches the row's views once per inflated view so that recycled rows skip findViewById.
	 */
	class HolderView {
		public TextView tv_name;
		public TextView tv_num;
		public ImageView albumCover;
		public ImageView deleteAblum;
		public ImageView deleteAblumSelect;
		public ImageView albumCorverTransparent;

		public HolderView(View convertView) {
			tv_name = (TextView) convertView.findViewById(R.id.tv_ablum_name);
			tv_num = (TextView) convertView.findViewById(R.id.tv_ablum_num);
			albumCover = (ImageView) convertView.findViewById(R.id.albumCover);
			deleteAblum = (ImageView) convertView.findViewById(R.id.deleteablum);
			deleteAblumSelect = (ImageView) convertView.findViewById(R.id.deleteablumSelect);
			albumCorverTransparent = (ImageView) convertView.findViewById(R.id.ablumcovertransparent);

		}
	}
}
