/*
 * Lists the tracks of one album or other collection as numbered rows, and marks the row that
 * matches the current playback track. Played state comes from each voice's flag or from a
 * separately set list of played ids. The current track is matched by collection id, id type and
 * voice equality. Setters for items, played ids and track each redraw the whole list. Row taps,
 * long presses and icon taps are forwarded to the listener together with the source tag.
 */
package app.ui.content;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.service.IdType;
import cn.seltador.ease.service.MusicPlaybackTrack;

import com.airbnb.lottie.LottieAnimationView;
import cn.seltador.ease.R;

import app.state.RestrictManager;
import app.util.MusicServiceUtils2;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class VoiceAdapter extends
        RecyclerView.Adapter<VoiceAdapter.VoiceViewHolder> implements FeedListener<List<VoiceContent>> {
    public final  int bottomMargin;

    public final ContentClickListener listener;

    public final long albumId;
    public List<VoiceContent> voices;
    public List<Long> playedIds;

    public MusicPlaybackTrack playbackTrack;
    public String sourceTag;

    /**
     * Decides which title field a row shows, whether rows keep their top margin, and which id type
     * a playback track must carry to match this list.
     */
    public IdType type = IdType.Album;

    @Override
    public void onAd(AdBean head) {

    }

    @Override
    public void onVipAd(VipAdBean vipAd) {

    }

    public VoiceAdapter(List<VoiceContent> voices,long albumId ,ContentClickListener listener) {
        // Defaults the id type to Album.
        this(voices,albumId,IdType.Album,listener);
    }

    public VoiceAdapter(List<VoiceContent> voices, long albumId,IdType type, ContentClickListener listener) {
        this.type=type;
        // A null list becomes an empty one. Later calls to setItems can still store null, which
        // getItemCount treats as zero.
        if (voices == null) {
            this.voices = new ArrayList<>();
        } else {
            this.voices = voices;
        }

        this.albumId = albumId;
        this.listener = listener;

        int radius = App.getInstance().getResources().getDimensionPixelSize(R.dimen.album_corner_radius);
        bottomMargin= App.getInstance().getResources().getDimensionPixelSize(R.dimen.cover_badge_margin)*2;

        // built here but never applied
        RequestOptions options = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(radius));


    }

    @Override
    public VoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.voice_item, parent, false);
        return new VoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final VoiceViewHolder holder, final int position) {
        holder.voice = voices.get(position);
        // Row numbers are 1-based, so position 0 shows "1".
        holder.index.setText(""+(position+1));
        boolean isPlayed=holder.voice.played;
        // The played-ids list is only consulted when the voice itself is not marked played.
        if(!isPlayed && this.playedIds!=null) {
            isPlayed= playedIds.contains(holder.voice.id);
        }
        holder.title.setText(this.type==IdType.Album ? holder.voice.getTitle() :holder.voice.playerTitle);
        holder.duration.setText(holder.voice.getDurationInAlbum());
        // Sets the duration's start icon: the VIP icon for VIP voices when voice is allowed and
        // icons are not hidden, and none otherwise.
        if(RestrictManager.getInstance().isVoiceAllowed()){
            holder.duration.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    holder.voice.isVip() && !RestrictManager.getInstance().isHideVipIcon() ? R.drawable.vip_voice_list : 0,
                    0, 0, 0);
        }else{
            holder.duration.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
        // Runs after the block above, so for non-VIP voices it replaces that start icon whenever
        // the free-badge flag is on.
        if(RestrictManager.getInstance().isFreeBadge() && !holder.voice.isVip()){
            holder.duration.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    RestrictManager.getInstance().isHideVipIcon()? 0 : R.drawable.ic_badge_vip,
                    0, 0, 0);
        }
        boolean completed=false;
        boolean isPlaying=false;
        // Matching needs a prepared player and a track with voice content. Otherwise no row is
        // treated as current.
        if(MusicServiceUtils2.isPrepared() && this.playbackTrack !=null && this.playbackTrack.voiceContent !=null){
            // The track must belong to this list's id and id type. The same voice playing from
            // another collection does not mark a row here.
            boolean isSameAlbum=this.playbackTrack.parentId==albumId && this.playbackTrack.idType==this.type;

            // completed marks the row as the loaded track. isPlaying is additionally true only
            // while the player is playing.
            completed = isSameAlbum && holder.voice.equals(this.playbackTrack.voiceContent);
            if(completed && MusicServiceUtils2.isPlaying()){
                isPlaying=true;
            }

        }
        // The played icon is shown only for played rows that are not the current track, and the
        // current row shows the animation instead.
        holder.playingIcon.setVisibility((isPlayed && !completed) ? View.VISIBLE : View.GONE);
        holder.title.setEnabled(!holder.voice.showLock());
        holder.playingAnimation.setVisibility(completed ? View.VISIBLE : View.GONE);
        if(isPlaying){
            holder.playingAnimation.resumeAnimation();
        }else{
            holder.playingAnimation.pauseAnimation();
        }

        // The current row hides its number and trial icon in favor of the animation. The
        // more-action flag hides the trial icon on every row.
        holder.index.setVisibility(completed?View.GONE: View.VISIBLE);
        holder.trialIcon.setVisibility(completed?View.GONE: View.VISIBLE);
        if(RestrictManager.getInstance().isMoreAction()){
            holder.trialIcon.setVisibility( View.GONE);
        }
        holder.actionIcon.setVisibility(View.GONE);
        holder.optionIcon.setVisibility(View.GONE);
        // Locked rows, when voice is not allowed, show the lock, hide the icons and are dimmed to
        // 0.7 alpha. All other rows reset to full alpha, because holders are reused.
        if(holder.voice.showLock() && !RestrictManager.getInstance().isVoiceAllowed()) {
            holder.lockIcon.setVisibility(View.VISIBLE);
            holder.optionIcon.setVisibility(View.GONE);
            holder.actionIcon.setVisibility(View.GONE);
            holder.trialIcon.setVisibility(View.GONE);
            holder.index.setAlpha(0.7f);
            holder.title.setAlpha(0.7f);
        }else{
            holder.lockIcon.setVisibility(View.GONE);
            holder.index.setAlpha(1f);
            holder.title.setAlpha(1f);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the position captured at this bind. Every setter redraws the whole
                    // list, which keeps it current.
                    listener.onVoiceAtPosition(position, holder.voice,false,sourceTag);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press is consumed only when a listener exists. Otherwise false lets the
                // default handling run.
                if (listener != null) {
                    listener.onVoiceViewClick(v,holder.voice);
                    return true;
                }
                return false;
            }
        });
        holder.optionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVoiceAtPosition(position, holder.voice,true,sourceTag);
                }
            }
        });
        holder.actionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    MusicServiceUtils2.togglePlayPause();
                }
            }
        });

        holder.trialIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVoiceDetailClick(holder.voice,sourceTag);
                }
            }
        });

        holder.addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVoiceClick(holder.voice,sourceTag);
                }
            }
        });
        // Only the last row gets the extra bottom margin. The top margin is kept for album lists
        // and set to zero for other id types.
        int bottom=(position== getItemCount()-1 ? bottomMargin : 0);
        RecyclerView.LayoutParams params=(RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        params.setMargins(0,this.type==IdType.Album ? params.topMargin:0,0,bottom);
        holder.itemView.setLayoutParams(params);
    }

    @Override
    public synchronized void setItems(List<VoiceContent> voices) {
        this.voices = voices;
        notifyDataSetChanged();
    }

    public synchronized void setPlayedIds(List<Long> ids){
        this.playedIds=ids;
        notifyDataSetChanged();
    }

    @Override
    public synchronized void onPlaybackTrack(MusicPlaybackTrack track){
        this.playbackTrack=track;
        notifyDataSetChanged();
    }

    @Override
    public void setSource(String sourceTag) {
        this.sourceTag=sourceTag;
    }

    @Override
    public int getItemCount() {
        return voices == null ? 0 : voices.size();
    }

    @Override
    public void onFlagChanged(Boolean flag){
        FeedListeners.dispatchToggle(this,flag);
    }

    public static class VoiceViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView index;
        public final TextView title;

        public final TextView duration;
        public final LottieAnimationView playingAnimation;
        public final ImageView optionIcon;
        public final ImageView lockIcon;
        public final ImageView actionIcon;
        public final ImageView playingIcon;

        public final ImageView trialIcon;
        public final ImageView addIcon;
        public VoiceContent voice;

        public VoiceViewHolder(View view) {
            super(view);
            itemView = view;
            index = view.findViewById(R.id.index);
            title = view.findViewById(R.id.title);
            duration = view.findViewById(R.id.duration);
            optionIcon=view.findViewById(R.id.option);
            actionIcon=view.findViewById(R.id.play_pause);
            trialIcon=view.findViewById(R.id.trial);
            lockIcon=view.findViewById(R.id.lock);
            playingIcon=view.findViewById(R.id.playing_icon);
            playingAnimation=view.findViewById(R.id.playing_animation);
            addIcon=view.findViewById(R.id.add_icon);

            // With the more-action flag on, the add icon is shown and the trial icon hidden from
            // the start. The bind then keeps the trial icon hidden.
            if(RestrictManager.getInstance().isMoreAction()){
                addIcon.setVisibility( View.VISIBLE);
                trialIcon.setVisibility( View.GONE);
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + index.getText() + "'";
        }
    }
}
