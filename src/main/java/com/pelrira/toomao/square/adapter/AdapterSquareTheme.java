/*
 * Shows theme images in a RecyclerView and opens ActivityThemeVp for a tapped theme. Binding loads
 * the image, stores the theme id in the image view's tag, and sets a click listener. The listener
 * reads the id back from the tag and starts the activity with a custom transition.
 */
package com.pelrira.toomao.square.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.Theme;
import com.pelrira.toomao.square.ActivityThemeVp;

import java.util.List;

public class AdapterSquareTheme extends RecyclerView.Adapter<AdapterSquareTheme.ViewHolder> {
    /**
     * Must be an Activity, since the click handler calls overridePendingTransition on it.
     */
    Activity context;
    private LayoutInflater inflater;
    private List<Theme> infos;
    private Theme info;

    public AdapterSquareTheme(Activity context,List<Theme> infos) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.infos = infos;
    }

    @Override
    public int getItemCount() {
        return infos.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView id_square_theme = null;

        public ViewHolder(View itemView) {
            super(itemView);
            id_square_theme = (ImageView) itemView.findViewById(R.id.id_square_theme);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so layout params resolve, and attachToRoot is false because
        // RecyclerView adds the view itself.
        View view = inflater.inflate(R.layout.item_square_theme, parent, false);
        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        info = infos.get(position);
        MyApplication.getApplicationInstance().displayImg(info.getImage(),holder.id_square_theme);
        // The id goes into the tag because the info field changes with each bind; the click cast
        // needs it to be a String.
        holder.id_square_theme.setTag(info.getId());
        holder.id_square_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActivityThemeVp.class);
                intent.putExtra("themeId", (String)v.getTag());
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
            }
        });

    }

    /**
     * A null list is ignored and the current items stay. Otherwise the old list is emptied, the
     * new one becomes the backing list, and all rows rebind.
     */
    public void refreshView(List<Theme> infos){
        if(infos != null) {
            this.infos.clear();
            this.infos = infos;
            notifyDataSetChanged();
        }
    }



    private OnItemClickLitener mOnItemClickLitener;

    public interface OnItemClickLitener
    {
        /**
         * Receives the clicked view and its adapter position.
         */
        void onItemClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
}
