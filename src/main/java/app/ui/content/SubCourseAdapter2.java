/*
 * Lists SubCourse entries with a title, compact duration, VIP badge and Glide-loaded cover, and
 * reports a tap as a voice-at-position event with the row's index. setItems or setData replaces
 * the whole list and redraws every row. The playback, VIP, ad and flag callbacks are forwarded to
 * FeedListeners. CompactSubCourseAdapter reuses all the binding but inflates a compact layout and
 * drops the rounded corners from cover loads.
 */
package app.ui.content;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.MyAppGlideModule;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.SubCourse;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.service.MusicPlaybackTrack;

import cn.seltador.ease.R;

import app.util.MusicServiceUtils2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class SubCourseAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FeedListener<List<SubCourse>> {
    public List<SubCourse> courses;
    public String source;
    public final ContentClickListener listener;
    /**
     * Not final so CompactSubCourseAdapter can swap in its own options after this constructor
     * runs.
     */
    public BaseRequestOptions<?> requestOptions;

    public SubCourseAdapter2(List<SubCourse> courses, ContentClickListener listener) {
        if (courses == null)
            this.courses = new ArrayList<>();
        else
            this.courses = courses;
        this.listener = listener;

        final Resources r = App.getInstance().getResources();
        final int cornerRadius = r.getDimensionPixelSize(R.dimen.rounded_corner_radius);
        this.requestOptions = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(cornerRadius));
    }

    @Override
    public int getItemViewType(int position) {
        // Always one view type, so every row uses the same SubCourseHolder layout.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sub_course, parent, false);
        return new SubCourseHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Guards the cast because the adapter is typed on the generic ViewHolder; any other holder
        // type is left unbound.
        if (holder instanceof SubCourseHolder) {
            final SubCourseHolder viewHolder = (SubCourseHolder) holder;
            final SubCourse vo = viewHolder.subCourse = courses.get(position);

            viewHolder.titleView.setText(vo.subCourse.getTitle());
            // getDurationMs is divided by 1000 with integer math, so 90500 ms is formatted as 90
            // seconds and the fraction is dropped.
            final String duration = MusicServiceUtils2.formatDurationCompact(viewHolder.durationView.getContext(), viewHolder.subCourse.subCourse.getDurationMs() / 1000L);
            viewHolder.durationView.setText(duration);

            viewHolder.vipBadge.setVisibility(viewHolder.subCourse.subCourse.isVip() ? View.GONE : View.VISIBLE);
            final GradientDrawable defaultBg = new GradientDrawable(GradientDrawable.Orientation.TL_BR, viewHolder.subCourse.subCourse.getCoverColors());
            RequestBuilder<Drawable> item = Glide.with(viewHolder.coverView).load(viewHolder.subCourse.subCourse.getCover())
                    .placeholder(defaultBg)
                    .transition(MyAppGlideModule.transition());
            item.apply(requestOptions).into(viewHolder.coverView);

            // position is captured at bind time; because setItems redraws all rows, each new list
            // rebinds and refreshes it.
            viewHolder.rootView.setOnClickListener((view) -> onItemClick(position, viewHolder, view));
        }
    }

    @Override
    public synchronized void setItems(List<SubCourse> list) {
        // Takes the caller's list as is, without copying; a null list shows zero rows.
        this.courses = list;
        notifyDataSetChanged();
    }

    public void setData(List<SubCourse> list) {
        setItems(list);
    }

    @Override
    public void setSource(String key) {
        this.source = key;
    }
    @Override
    public int getItemCount() {
        return courses == null ? 0 : courses.size();
    }


    private void onItemClick(int index, SubCourseHolder viewHolder, View view) {
        if (listener != null) {
            // Sends the bound index and the inner subCourse entry with false and the current
            // source.
            listener.onVoiceAtPosition(index, viewHolder.subCourse.subCourse, false, source);
        }
    }

    @Override
    public void onPlaybackTrack(MusicPlaybackTrack track) {
        FeedListeners.dispatchTrack(this, track);
    }

    @Override
    public void onVipAd(VipAdBean bean) {
        FeedListeners.dispatchVip(this, bean);
    }

    @Override
    public void onAd(AdBean bean) {
        FeedListeners.dispatchAd(this, bean);
    }

    @Override
    public void onFlagChanged(Boolean flag) {
        FeedListeners.dispatchToggle(this, flag);
    }

    public static class SubCourseHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final ImageView coverView;
        public final TextView titleView;
        public final TextView durationView;
        public final View vipBadge;
        public SubCourse subCourse;

        public SubCourseHolder(final View view) {
            super(view);
            this.rootView = view;
            this.titleView = view.findViewById(R.id.title);
            this.durationView = view.findViewById(R.id.duration);
            this.coverView = view.findViewById(R.id.cover);
            this.vipBadge = view.findViewById(R.id.vip_badge);

        }
    }

    /**
     * Same data and binding as the parent; only the layout and the cover transform differ.
     */
    public static class CompactSubCourseAdapter extends SubCourseAdapter2 {

        public CompactSubCourseAdapter(List<SubCourse> courses, ContentClickListener listener) {
            super(courses, listener);
            // Replaces the parent's rounded options, so compact covers are center-cropped with
            // square corners.
            this.requestOptions = new RequestOptions()
                    .transform(new CenterCrop());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sub_course_compact, parent, false);
            return new SubCourseHolder(view);
        }
    }
}
