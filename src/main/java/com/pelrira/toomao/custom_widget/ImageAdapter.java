/*
 * Binds a list of local entries to item views that each show an entry's image, loaded through the
 * application instance, and scales the selected item up while the others shrink back. Each bound
 * view is kept in an array indexed by list position. changeSize can then re-animate every view
 * that is on screen, and getView first clears a recycled view from its old slot. setCurPos records
 * the previous and the new selection, and getView uses the pair to decide whether an unselected
 * item shrinks over 300 ms or snaps at once. refreshData swaps in a new list and a fresh, empty
 * array.
 */
package com.pelrira.toomao.custom_widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.AllLocal;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
	private Context context;
	private List<AllLocal.ResultsEntity> infos;
	/**
	 * Selected position and the one before it; both start at 0 and change only through setCurPos.
	 */
	private int curPos;
	private int lastPos;
	/**
	 * One slot per list position, holding the view last bound there or null; its length tracks the
	 * list given to the constructor or refreshData.
	 */
	private View[] images;
	private DisplayMetrics displayMetrics;
	public ImageAdapter(Context context,List<AllLocal.ResultsEntity> infos) {
		this.context = context;
		this.infos = infos;
		images = new View[infos.size()];
		displayMetrics = MyApplication.getApplicationInstance().getDisPlay();
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new ViewHolder();
			// The root is null, so the row's own layout params are not applied from a parent here.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_local_hor, null);
			viewHolder.id_local_itemiv = (ImageView) convertView.findViewById(R.id.id_local_itemiv);
			viewHolder.id_local_itemivrl = (RelativeLayout) convertView.findViewById(R.id.id_local_itemivrl);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MyApplication.getApplicationInstance().displayImg(infos.get(position).getImage(), viewHolder.id_local_itemiv);
		// A recycled view is cleared from any older slot, so each view is stored under one
		// position only.
		for(int i=0;i<images.length;i++){
			if(images[i]==convertView){
				images[i] = null;
			}
		}
		// Record this view under its current position so changeSize can reach it later.
		images[position] = convertView;
		// 1.1 enlarges the selected item, and 0.9090909 is about 1/1.1; every animation starts
		// from 1f, so each rebind replays from full size.
		if(position==curPos){
			ObjectAnimator.ofFloat(images[position], "scaleY", new float[] { 1f,1.1f }).setDuration(300).start();
			ObjectAnimator.ofFloat(images[position], "scaleX", new float[] { 1f,1.1f }).setDuration(300).start();
		}else{
			// Selection moved forward: items behind it (the side just left) shrink over 300 ms,
			// and items ahead snap with duration 0. For example, with lastPos 2 and curPos 3,
			// position 2 animates and position 5 jumps straight to 0.909.
			if(lastPos<curPos){
				if(position<curPos){
					ObjectAnimator.ofFloat(images[position], "scaleY", new float[] { 1f,0.9090909f }).setDuration(300).start();
					ObjectAnimator.ofFloat(images[position], "scaleX", new float[] { 1f,0.9090909f }).setDuration(300).start();
				}else{
					ObjectAnimator.ofFloat(images[position], "scaleY", new float[] { 1f,0.9090909f }).setDuration(0).start();
					ObjectAnimator.ofFloat(images[position], "scaleX", new float[] { 1f,0.9090909f }).setDuration(0).start();
				}
			}else{
				// Selection moved backward or stayed put: the mirror case, so items after curPos
				// animate and items before it snap.
				if(position>curPos){
					ObjectAnimator.ofFloat(images[position], "scaleY", new float[] { 1f,0.9090909f }).setDuration(300).start();
					ObjectAnimator.ofFloat(images[position], "scaleX", new float[] { 1f,0.9090909f }).setDuration(300).start();
				}else{
					ObjectAnimator.ofFloat(images[position], "scaleY", new float[] { 1f,0.9090909f }).setDuration(0).start();
					ObjectAnimator.ofFloat(images[position], "scaleX", new float[] { 1f,0.9090909f }).setDuration(0).start();
				}
			}
		}
		return convertView;
	}
	/**
	 * Only stores the values; the next getView pass or a changeSize call applies them.
	 */
	public void setCurPos(int curPos){
		this.lastPos = this.curPos;
		this.curPos = curPos;
	}
	/**
	 * Any slot still null here, because its position was never bound, is skipped.
	 */
	public void changeSize(int curPos){
		// The curPos argument, not the field, picks which bound view grows to 1.1; every other
		// bound view shrinks to 0.909 over 300 ms.
		for(int i=0;i<images.length;i++){
			if(images[i]==null){
				continue;
			}
			if(i==curPos){
				ObjectAnimator.ofFloat(images[i], "scaleY", new float[] { 1f,1.1f }).setDuration(300).start();
				ObjectAnimator.ofFloat(images[i], "scaleX", new float[] { 1f,1.1f }).setDuration(300).start();
			}else{
				ObjectAnimator.ofFloat(images[i], "scaleY", new float[] { 1f,0.9090909f }).setDuration(300).start();
				ObjectAnimator.ofFloat(images[i], "scaleX", new float[] { 1f,0.9090909f }).setDuration(300).start();
			}
		}
	}
	/**
	 * Cached child lookups, stored as the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder{
		private RelativeLayout id_local_itemivrl;
		private ImageView id_local_itemiv;
	}

	public void refreshData(List<AllLocal.ResultsEntity> infos) {
		this.infos = infos;
		notifyDataSetChanged();
		// Sized to the new list, so old views are dropped and every slot stays null until getView
		// binds it again.
		images  = new View[infos.size()];
	}
}
