/*
 * Feeds a RecyclerView with content cards followed by at most one VIP ad row. Feed callbacks
 * replace the list, the ad or the playback track and redraw the whole list, while getItemCount and
 * getItemViewType work out positions from the content count and the optional ad. Content rows get
 * badges, a rounded cover loaded by Glide, a card color taken from a cache or from the cover's
 * palette, and, for albums, a progress bar that a background thread fills in. Each async result
 * first checks that the holder still shows the same content, and Glide requests are cleared when
 * rows are recycled.
 */
package app.ui.content;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.MyAppGlideModule;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.service.MusicPlaybackTrack;

import cn.seltador.ease.R;

import androidx.palette.graphics.Palette;

import app.state.IntCache;
import app.state.PlayedManager;
import app.state.RestrictManager;
import app.ui.content.ContentListAdapter.ContentViewHolder;
import app.ui.content.ContentListAdapter.CoverColorListener;
import app.util.ThreadPoolManager;
import app.util.ValueUtils;

import java.util.Optional;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class ContentAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FeedListener<List<ContentBean>> {
    /**
     * Extra bottom margin for the last row only, set to twice the cover badge margin dimension.
     */
    public final  int bottomMargin;

    /**
     * Built once and shared by every content bind: center crop first, then rounded corners with
     * the album corner radius.
     */
    public final RequestOptions imageOptions;


    public List<ContentBean> contents;
    public VipAdBean vipAd;
    public String sourceTag;
    public MusicPlaybackTrack playbackTrack;


    public final ContentClickListener listener;

    /**
     * A null list is swapped for an empty one, so getContentCount starts at zero.
     */
    public ContentAdapter3(List<ContentBean> contents, ContentClickListener listener) {
        if(contents==null){
            this.contents=new ArrayList<>();
        }else{
            this.contents=contents;
        }
        this.listener=listener;
        int radius = App.getInstance().getResources().getDimensionPixelSize(R.dimen.album_corner_radius);
        bottomMargin= App.getInstance().getResources().getDimensionPixelSize(R.dimen.cover_badge_margin)*2;
        imageOptions = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(radius));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType ) {
        if(viewType==1){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.content_item4, parent, false);
            return new ContentViewHolder(view);
        }
        if(viewType==2){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.vip_ad_item, parent, false);
            VipViewHolder holder= new VipViewHolder(view);
            return holder;
        }
        if(viewType==3){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.content_item, parent, false);
            return new ContentViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_item3, parent, false);
        return new ContentViewHolder(view);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
           // Types 0, 1 and 3 are the same content binding with different layouts. The cast in
           // each branch relies on onCreateViewHolder having made the matching holder class for
           // that type.
           int type=getItemViewType(position);
           switch(type){
               case 0:
               case 1:
               case 3:{
                   final ContentViewHolder holder=(ContentViewHolder) holder1;
                   holder.content = contents.get(position);
                   holder.titleView.setText(holder.content.getTitle());
                   holder.subtitleView.setText(holder.content.getSubTitle());
                   holder.subtitleView.setVisibility(TextUtils.isEmpty(holder.content.getSubTitle()) ? View.GONE : View.VISIBLE);
                   // The VIP badge needs all three conditions: the content is VIP, voice is
                   // allowed, and VIP icons are not hidden.
                   holder.vipBadge.setVisibility(holder.content.isVip() && RestrictManager.getInstance().isVoiceAllowed() && !RestrictManager.getInstance().isHideVipIcon() ? View.VISIBLE : View.GONE);
                   // The voice, album and forecast badges are only set while their flag is on.
                   // When the flag is off, the badge keeps whatever state it was inflated with or
                   // last bound with.
                   if(RestrictManager.getInstance().isFreeBadge()){
                       holder.voiceBadge.setVisibility(holder.content.isVoice() && !holder.content.isVip()? View.VISIBLE : View.GONE);
                   }
                   if(RestrictManager.getInstance().isNotAlbumLayer()) {
                       holder.albumBadge.setVisibility(holder.content.isAlbum() ? View.VISIBLE : View.GONE);
                       holder.albumBadge.setImageResource(RestrictManager.getInstance().isCourseIcon() && holder.content.isAlbumCourse() ? R.drawable.album_course_badge : R.drawable.ic_new_album);
                   }

                   if(RestrictManager.getInstance().isForecast()){
                       holder. forecastBadge.setVisibility(holder.content.isForecast() ? View.VISIBLE: View.GONE);
                   }
                   // New and hot badges use INVISIBLE rather than GONE, so their space stays
                   // reserved when they are hidden.
                   holder.newBadge.setVisibility(holder.content.isNew() ? View.VISIBLE: View.INVISIBLE);
                   holder.hotBadge.setVisibility(holder.content.isHot() ? View.VISIBLE: View.INVISIBLE);

                   String duration=contents.get(position).getDuration();
                   if (!TextUtils.isEmpty(duration)) {
                       holder.durationView.setText(duration);
                       holder.durationView.setVisibility(View.VISIBLE);
                   } else {
                       holder.durationView.setVisibility(View.INVISIBLE);
                   }

                   // Must run after the duration block. A locked row hides the duration even when
                   // one was just set visible.
                   if(holder.content.showLock() && !RestrictManager.getInstance().isVoiceAllowed()){
                       holder.lockIcon.setVisibility(View.VISIBLE);
                       holder.durationView.setVisibility(View.INVISIBLE);
                   }else{
                       holder.lockIcon.setVisibility(View.GONE);
                   }

                   // Reset first because holders are reused. Without it, a non-album row could
                   // keep the bar of the album that used this holder before.
                   holder.progressBar.setVisibility(View.GONE);

                   if(holder.content.isAlbum()){
                       // Shows the stored progress right away. Only a value above zero makes the
                       // bar visible, and the background task below may raise it later.
                       int p=holder.content.albumContent.getProgress();
                       if(p>0){
                           holder.progressBar.setVisibility(View.VISIBLE);
                           holder.progressBar.setProgress(p);
                       }
                       // loads the played count off the main thread, then updates the bar if the holder still shows this content
                       class AlbumProgressLoader extends ContentBindTask{
                           @Override
                           public void run() {
                               // A null played count means no update is posted, so the bar keeps
                               // the value shown above.
                               Long playedCount=PlayedManager.getInstance().getPlayedCount(this.content.albumContent.id);
                               if(playedCount!=null){
                                   int progress=this.content.albumContent.getMaxProgress(playedCount.intValue());
                                   if(progress>0){
                                       class ProgressUpdater implements Runnable{

                                           private final int progress;
                                           public ProgressUpdater(int p){
                                               this.progress=p;
                                           }
                                           @Override
                                           public void run() {
                                               // Identity check: while the task ran, the holder may
                                               // have been rebound to another item. In that case
                                               // the result belongs to stale content and is
                                               // dropped.
                                               if(AlbumProgressLoader.this.content== holder.content){
                                                   holder.progressBar.setVisibility(View.VISIBLE);
                                                   holder.progressBar.setProgress(progress);
                                               }
                                           }
                                       }
                                       AndroidSchedulers.mainThread().scheduleDirect(new ProgressUpdater(progress));
                                   }
                               }
                           }
                       }
                       ContentBindTask task = new AlbumProgressLoader();
                       // The content is captured before the task is queued, so the comparison
                       // above uses the item this bind started with, not whatever the holder shows
                       // later.
                       task.setContent(holder.content);
                       ThreadPoolManager.getInstance().execute( task);
                   }

                   // Gradient from the content's cover colors. It is used as the Glide placeholder
                   // and is also passed on to bindContentDetails.
                   GradientDrawable drawable= new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                           holder.content.getCoverColors());
                   holder.barView.setBackgroundColor(holder.content.getBarColor());
                   // Applies a cover color already cached under the cover key right away.
                   // coverCard and cardBorder may be null depending on the layout, hence the
                   // Optional guards.
                   Optional.ofNullable(IntCache.getInstance().get(holder.content.getCover())).ifPresent(c->{
                       Optional.ofNullable(holder.coverCard).ifPresent(view->view.setCardBackgroundColor(c));
                       Optional.ofNullable(holder.cardBorder).ifPresent(view->view.setCardBackgroundColor(c));
                   });
                   CoverColorListener colorListener = new CoverColorListener() {
                       @Override
                       public void onPaletteReady(Palette palette) {
                           // The tag is the content this bind started with. If the holder now
                           // shows other content, the palette result is ignored.
                           if(this.tag!= holder.content){
                               return;
                           }
                           // The palette, the bar color and the cover key are all handed to
                           // resolveAndSave, and the color it returns paints the card and its
                           // border.
                           int color= ValueUtils.resolveAndSave(palette,holder.content.getBarColor(),holder.content.getCover());
                           Optional.ofNullable(holder.coverCard).ifPresent(view->view.setCardBackgroundColor(color));
                           Optional.ofNullable(holder.cardBorder).ifPresent(view->view.setCardBackgroundColor(color));
                       }
                   };
                   colorListener.setTag(holder.content);
                   com.bumptech.glide.RequestBuilder coverRequest = (com.bumptech.glide.RequestBuilder) Glide.with(holder.root).load(holder.content.getCover()).placeholder(drawable);
                   coverRequest.apply(imageOptions).transition(MyAppGlideModule.transition()).listener(colorListener).into(
                           holder.coverView);
                   holder.root.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           if (listener != null) {
                               // Reads holder.content at click time, so the click reports whatever
                               // the holder is bound to then.
                               listener.onContentClick(holder.content, false,sourceTag);
                           }
                       }
                   });

                   // Set visible first so a reused holder is reset. Quick, course and text
                   // resources then hide it, and also hide the hot and new badges set earlier.
                   holder.quickIcon.setVisibility(View.VISIBLE);
                   if(holder.content.isQuickEasy() || holder.content.isCourseRes() || holder.content.isTxtRes() ){
                       holder.quickIcon.setVisibility(View.GONE);
                       holder.hotBadge.setVisibility(View.GONE);
                       holder.newBadge.setVisibility(View.GONE);
                   }
                   // Called last, so that it can override any view state set above.
                   holder.bindContentDetails(holder.content,drawable,sourceTag,listener);
               }
                   break;
               case 2:{
                   final VipViewHolder holder=(VipViewHolder)holder1;
                   holder.vipAd = vipAd;
                   // vipAd is non-null here because getItemViewType only returns 2 when
                   // getVipAdCount is 1.
                   Glide.with(holder.image).load(holder.vipAd.img).transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition()).into(holder.image);
                   holder.title.setText("开通Lumen会员");
                   // The default title is replaced only by a non-empty local text.
                   if(!TextUtils.isEmpty(holder.vipAd.localText)){
                       holder.title.setText(holder.vipAd.localText);
                   }

                   holder.itemView.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           if(listener!=null){
                               listener.onVipAdShow(holder.vipAd,false,null);
                           }
                       }
                   });
               }
           }

        // Only the last adapter position gets the extra bottom margin, and the top margin is kept.
        // For example, with 5 contents and an ad, the count is 6 and position 5 (the ad row) gets
        // bottomMargin while the others get 0.
        int bottom=(position== getItemCount()-1 ? bottomMargin : 0);
        RecyclerView.LayoutParams params=(RecyclerView.LayoutParams) holder1.itemView.getLayoutParams();
        params.setMargins(0,params.topMargin,0,bottom);
        holder1.itemView.setLayoutParams(params);
    }


    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder1) {
        int type= holder1.getItemViewType();
        switch(type){
            case 0:
            case 1:{
                ContentViewHolder holder=(ContentViewHolder) holder1;
                Glide.with(holder.root).clear(holder.coverView);
            }break;
            case 2:{
                VipViewHolder holder=(VipViewHolder) holder1;
                Glide.with(holder.itemView).clear(holder.image);
            }break;
            case 3:{
                ContentViewHolder holder=(ContentViewHolder) holder1;
                Glide.with(holder.root).clear(holder.coverView);
            }break;
        }
        super.onViewRecycled(holder1);
    }

    public final int getContentCount(){
        // Null-safe, because setItems can store a null list.
        return (this.contents!=null? this.contents.size() : 0);
    }
    public final int getVipAdCount(){
       // At most one ad row: 1 when an ad is set, otherwise 0.
       return (this.vipAd==null? 0 : 1);
    }

    @Override
    public void setItems(List<ContentBean> contents) {
        // Replaces the list reference without copying it and redraws every row.
        this.contents = contents;
        notifyDataSetChanged();
    }

    @Override
    public void onPlaybackTrack(MusicPlaybackTrack track){
        // Redraws only when the track differs by equals, so repeated reports of the same track
        // cost nothing.
        if(this.playbackTrack==null || !this.playbackTrack.equals(track)) {
            this.playbackTrack = track;
            notifyDataSetChanged();
        }
    }


    @Override
    public void setSource(String sourceTag) {
        this.sourceTag=sourceTag;
    }


    @Override
    public void onVipAd(VipAdBean head) {
        // A null ad removes the ad row on the redraw.
        this.vipAd=head;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With no content the list is empty even when an ad is set. Otherwise the count is prefix
        // (always 0) plus ad plus content, so 4 contents and an ad give 5.
        int content= getContentCount();
        if(content==0){
            return 0;
        }
        return getPrefixCount() +getVipAdCount()+content;
    }


    public final int getPrefixCount(){
        return 0;
    }

    // the VIP ad, if any, comes right after the last content item
    @Override
    public int getItemViewType(int position) {
        // For example, with 3 contents and an ad, positions 0 to 2 are content and position 3
        // returns 2. When the album-layer flag is on, album items return 3 and other content
        // returns 0.
        int adCount = getVipAdCount();
        int contentCount=getContentCount();
        if(adCount>0 && position==contentCount){
            return 2;
        }
        if(RestrictManager.getInstance().isAlbumLayer()){
            if(getContentCount()>position && contents.get(position).isAlbum()){
                return 3;
            }
        }
        return 0;
    }

    public static class VipViewHolder extends RecyclerView.ViewHolder{
        public final View itemView;
        public final TextView title;
        public final ImageView image;
        public VipAdBean vipAd;

        public VipViewHolder(View itemView) {
            super(itemView);
            this.itemView=itemView;
            title = itemView.findViewById(R.id.text);
            image = itemView.findViewById(R.id.image);
        }
    }

    /**
     * A Runnable that carries the content it was created for, so the work can later compare that
     * content with what its holder shows.
     */
    public static abstract class ContentBindTask implements Runnable{
        public ContentBean content;

        public void setContent(ContentBean content) {
            this.content = content;
        }
    }

    @Override
    public void onFlagChanged(Boolean flag){
        FeedListeners.dispatchToggle(this,flag);
    }

    @Override
    public void onAd(AdBean head) {

    }
}
