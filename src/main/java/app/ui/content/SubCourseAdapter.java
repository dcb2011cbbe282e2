/*
 * Lists the parts of a course under one header row: position 0 is the header, and position n shows
 * subCourses[n-1] numbered n as two digits. A part counts as finished when its own flag says so or
 * when its id is in finishedIds. A tap passes the index, the part's content, its lock flag and the
 * source tag to the listener. A paying VIP who taps a locked part gets a toast and the listener is
 * not called.
 */
package app.ui.content;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.recycler.ToastUtils;
import app.state.UserSession;

import cn.seltador.ease.domain.model.SubCourse;

import cn.seltador.ease.R;

import java.util.ArrayList;
import java.util.List;

public class SubCourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FeedListener<List<SubCourse>> {
    public List<SubCourse> subCourses;
    public final ContentClickListener listener;
    /**
     * Optional extra finished ids, checked only when a part's own flag is false; null means only
     * the flag counts.
     */
    public List<Long> finishedIds;
    public String sourceTag;

    public SubCourseAdapter(List<SubCourse> subCourses, ContentClickListener listener) {
        if (subCourses == null) {
            this.subCourses = new ArrayList<>();
        } else {
            this.subCourses = subCourses;
        }
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header; every other position uses the item layout.
        if (position == 0) {
            return 1;
        }
        return 0;
    }

    private void onItemClick(boolean locked, int index, SubCourseViewHolder viewHolder, View itemView) {
        if (listener == null) {
            return;
        }
        // Only paying VIP users are stopped at a locked part. Others reach the listener with
        // locked set to true, and the listener decides what happens.
        if (UserSession.getInstance().isPayVip() && locked) {
            ToastUtils.makeToastWithText(viewHolder.rootView.getContext(), "重质不重量，每日练习一个课程", Toast.LENGTH_SHORT).show();
            return;
        }
        listener.onVoiceAtPosition(index, viewHolder.subCourse.subCourse, locked, sourceTag);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.course_list_header, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.course_list_item, parent, false);
        return new SubCourseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        if (rawHolder instanceof SubCourseViewHolder) {
            SubCourseViewHolder viewHolder = (SubCourseViewHolder) rawHolder;
            // The header takes position 0, so the index is shifted down by one. For example,
            // position 3 shows subCourses[2] labelled "03".
            int index = position - 1;
            viewHolder.subCourse = subCourses.get(index);
            viewHolder.indexText.setText(formatIndex(index + 1));
            boolean finished = viewHolder.subCourse.finished;
            // List.contains compares the part's id against the stored Long values with equals.
            if (!finished && finishedIds != null) {
                finished = finishedIds.contains(viewHolder.subCourse.id);
            }
            viewHolder.finishedIcon.setVisibility(finished ? View.VISIBLE : View.GONE);
            // The divider checks only the part's own finished flag, not finishedIds, so a part
            // marked finished only through finishedIds still shows it.
            viewHolder.divider.setVisibility(viewHolder.subCourse.locked || viewHolder.subCourse.finished ? View.GONE : View.VISIBLE);
            boolean locked = viewHolder.subCourse.locked;
            viewHolder.lockIcon.setVisibility(locked ? View.VISIBLE : View.GONE);
            viewHolder.titleText.setText(viewHolder.subCourse.subCourse.getTitle());
            viewHolder.durationText.setText(viewHolder.subCourse.subCourse.getDurationInAlbum());
            // locked and index are captured at bind time, so a later change to the part does not
            // affect this click until the row is bound again.
            viewHolder.rootView.setOnClickListener(v -> onItemClick(locked, index, viewHolder, v));
        }
    }

    public String formatIndex(int index) {
        // Pads to at least two digits: 7 becomes "07" and 123 stays "123".
        return String.format("%02d", index);
    }

    @Override
    public synchronized void setItems(List<SubCourse> data) {
        // Keeps the caller's list reference as given and redraws every row.
        subCourses = data;
        notifyDataSetChanged();
    }

    public void setData(List<SubCourse> data) {
        setItems(data);
    }

    @Override
    public void setSource(String source) {
        this.sourceTag = source;
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing, not even the header; an empty list shows only the header.
        if (subCourses == null) {
            return 0;
        } else {
            return subCourses.size() + 1;
        }
    }

    /**
     * Holds the views of one part row and the part bound to it; onBindViewHolder fills the views
     * and sets the click handler.
     */
    public static class SubCourseViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView indexText;
        public final TextView titleText;
        public final TextView durationText;
        public final ImageView lockIcon;
        public final ImageView finishedIcon;
        public SubCourse subCourse;
        public final View divider;

        public SubCourseViewHolder(View view) {
            super(view);
            rootView = view;
            indexText = view.findViewById(R.id.e_const);
            titleText = view.findViewById(R.id.title);
            durationText = view.findViewById(R.id.duration);
            lockIcon = view.findViewById(R.id.lock);
            finishedIcon = view.findViewById(R.id.finishIcon);
            divider = view.findViewById(R.id.divider);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + indexText.getText() + "'";
        }
    }
}
