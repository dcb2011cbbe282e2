/*
 * Shows a list of content items in a RecyclerView; when that list is empty it falls back to an
 * optional loading row and a block of extra items headed by their own header row. Four count
 * helpers add up to getItemCount, and getItemViewType, onBindViewHolder and onViewRecycled all
 * depend on the same position layout: either [items...] or [loading?][extra header?][extras...].
 * Each content row is drawn as a TypedHolder (view types 0 and 3) or a CompactHolder (view type
 * 4), chosen from RestrictManager flags and the kind of listener. setItems, setExtraItems,
 * setLoading and a changed playback track redraw every row through notifyDataSetChanged, while
 * setSource only stores the tag sent with later clicks.
 */
package app.ui.content;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.MyAppGlideModule;
import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.service.MusicPlaybackTrack;
import cn.seltador.ease.ui.history.HistoryFragment;
import cn.seltador.ease.ui.label.LabelFragment;
import cn.seltador.ease.ui.search.SearchFragment;

import app.state.RestrictManager;
import app.util.DensityUtils;

import java.time.format.DateTimeFormatter;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FeedListener<List<ContentBean>> {

    /**
     * Receives row clicks; the compact row checks it for null before calling it, and its runtime
     * type also helps choose the view type.
     */
    public final ContentClickListener listener;
    /**
     * Shared Glide options: centre-crop first, then round the corners by the item_corner
     * dimension.
     */
    public final RequestOptions imageOptions;
    public List<ContentBean> items;
    /**
     * Passed along with every click so the listener knows where the click came from; setSource
     * changes it without redrawing.
     */
    public String sourceTag;

    /**
     * Corner radius of the gradient placeholder, 2 px larger than the image corner.
     */
    public final int cornerRadius;
    /**
     * Bottom margin for the last row only; every other content row gets itemMargin, which is 8 dp.
     */
    public final int lastMargin;
    public final int itemMargin;
    /**
     * Only affects the layout while items is empty; see getLoadingCount.
     */
    public boolean loading;

    /**
     * Fallback rows shown only while the main list is empty.
     */
    public List<ContentBean> extraItems;
    /**
     * Last track passed to onPlaybackTrack; a change triggers a full redraw.
     */
    public MusicPlaybackTrack currentTrack;

    public ContentAdapter(List<ContentBean> items, ContentClickListener listener) {
        DateTimeFormatter.ofPattern("M月d日");
        this.items = items;
        this.listener = listener;
        int imageCorner = App.getInstance().getResources().getDimensionPixelSize(R.dimen.item_corner);
        lastMargin = App.getInstance()
                .getResources()
                .getDimensionPixelSize(R.dimen.content_last_margin);
        itemMargin = DensityUtils.dpToPx(App.getInstance(), 8);
        cornerRadius = imageCorner + 2;

        imageOptions = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(imageCorner));
    }

    public int getContentCount() {
        //内容有数据
        return items != null ? items.size() : 0;
    }

    /**
     * Shows one loading row only when loading is true and there are no main items; a non-empty
     * list hides it even while loading is still true.
     */
    public int getLoadingCount() {
        return getContentCount() > 0 ? 0 : (loading ? 1 : 0);
    }

    /**
     * The header row goes with the extras, so it exists only when the main list is empty and at
     * least one extra item is present.
     */
    public final int getExtraHeaderCount() {
        return (getContentCount() <= 0 && getExtraCount() > 0) ? 1 : 0;
    }

    public int getExtraCount() {
        // Extras are suppressed while main items exist. For example, 3 items and 5 extras give 0
        // extras, and 0 items and 5 extras give 5.
        return getContentCount() > 0 ? 0 : (extraItems != null ? extraItems.size() : 0);
    }

    @Override
    public void setItems(List<ContentBean> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public void setExtraItems(List<ContentBean> items) {
        this.extraItems = items;
        this.notifyDataSetChanged();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        this.notifyDataSetChanged();
    }

    //更改当前播放的任务
    @Override
    public void onPlaybackTrack(MusicPlaybackTrack track) {
        // Redraws only when the track actually changes. A null track also takes this branch when
        // nothing is stored, which stores null again and redraws.
        if (currentTrack == null || !currentTrack.equals(track)) {
            currentTrack = track;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void setSource(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    @Override
    public void onVipAd(VipAdBean ad) {

    }

    @Override
    public void onAd(AdBean ad) {

    }

    @Override
    public void onFlagChanged(Boolean flag) {
        // Handling of the flag is delegated to FeedListeners with this adapter as the target.
        FeedListeners.dispatchToggle(this, flag);
    }

    @Override
    public int getItemCount() {
        // Worked example: no items, loading true, 3 extras gives 1 + 1 + 0 + 3 = 5 rows; 4 items
        // gives 0 + 0 + 4 + 0 = 4 rows.
        return getLoadingCount() + getExtraHeaderCount() + getContentCount() + getExtraCount();
    }

    @Override
    public int getItemViewType(final int position) {
        // View type codes: 0 plain content, 1 loading, 2 extras header, 3 album-typed content, 4
        // compact content.
        int type = 0;
        int loadingCount = getLoadingCount();

        if (position < loadingCount) {
            //加载中
            type = 1;
        } else {
            //内容
            if (position == loadingCount && getExtraHeaderCount() > 0) {
                type = 2;
            } else {
                final ContentBean content;
                // When items is non-empty the loading and header counts are both zero, so position
                // indexes items directly. When it is empty this test fails for every position, so
                // the extras path is taken.
                if (position < getContentCount()) {
                    content = items.get(position);
                } else {
                    // With loading on, a header and 3 extras, position 2 maps to 2 - 0 - 1 - 1 =
                    // extras index 0.
                    int index = position - getContentCount() - getLoadingCount() - getExtraHeaderCount();
                    content = extraItems.get(index);
                }

                // The three list-specific compact checks come before the album check, so in those
                // lists an album is still drawn as type 4, not 3.
                if (RestrictManager.getInstance().isSearchList()
                        && listener instanceof SearchFragment) {
                    type = 4;
                } else if (RestrictManager.getInstance().isHistoryList()
                        && listener instanceof HistoryFragment) {
                    type = 4;
                } else if (RestrictManager.getInstance().isTallyOrRichPay()
                        && listener instanceof LabelFragment) {
                    type = 4;
                } else if (RestrictManager.getInstance().isAlbumLayer() && content.isAlbum()) {
                    type = 3;
                }
            }
        }

        return type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        // Loading and header rows need no binding, so an empty anonymous holder is enough.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_content_loading_item, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_extra_header_item, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_content_content_favor_list, parent, false);
            return new CompactHolder(view);
        } else {
            // Types 0 and 3 share TypedHolder and differ only in layout; type 3 is the album
            // layout.
            @LayoutRes int layoutResId = R.layout.item_content_content_list;
            if (viewType == 3) {
                layoutResId = R.layout.item_content_content_typed_list;
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            return new TypedHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // TypedHolder and CompactHolder rows resolve their item with the same index mapping as
        // getItemViewType; loading and header rows fall through unbound.
        if (holder instanceof TypedHolder) {
            final ContentBean content;
            if (position < getContentCount()) {
                content = items.get(position);
            } else {
                int index = position - getContentCount() - getLoadingCount() - getExtraHeaderCount();
                content = extraItems.get(index);
            }

            //内容
            TypedHolder _holder = (TypedHolder) holder;
            _holder.bindContent(content, sourceTag, listener, imageOptions);
            // Hides the bar for quick, course and text items and shows it for every other item.
            _holder.barView.setVisibility(_holder.content.isQuickEasy() || _holder.content.isCourseRes()
                    || _holder.content.isTxtRes() ? View.GONE : View.VISIBLE);
            String typeName = _holder.content.getTypeName();

            //显示类型名称
            if(!TextUtils.isEmpty(typeName)) {
                _holder.typeText.setText(typeName);
                _holder.typeText.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the label's space, so rows without a type name
                // keep the same layout.
                _holder.typeText.setVisibility(View.INVISIBLE);
            }

            //设置间距
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            // Only the row at getItemCount() - 1 gets the larger lastMargin, including when it is
            // an extra item.
            int bottomMargin = position == getItemCount() - 1 ? lastMargin : itemMargin;
            p.setMargins(p.leftMargin, p.topMargin, p.rightMargin, bottomMargin);
            holder.itemView.setLayoutParams(p);
        } else if (holder instanceof CompactHolder) {
            final ContentBean content;
            if (position < getContentCount()) {
                content = items.get(position);
            } else {
                int index = position - getContentCount() - getLoadingCount() - getExtraHeaderCount();
                content = extraItems.get(index);
            }

            //内容
            CompactHolder _holder = (CompactHolder) holder;
            _holder.content = content;

            //类型/时长
            String typeName = _holder.content.getTypeName();
            // When durations are allowed, a non-empty duration is shown after the type name, or
            // alone if there is no type name.
            if (RestrictManager.getInstance().isShowDurationAllowed()) {
                String dura = _holder.content.getDurationCh();
                if (!TextUtils.isEmpty(dura)) {
                    // For type name "A" and duration "B" the label becomes "A • B"; with an empty
                    // type name it is just "B".
                    typeName = TextUtils.isEmpty(typeName) ? _holder.content.getDurationCh() :
                            String.format("%s \u2022 %s", typeName, dura);
                }
            }

            _holder.typeText.setText(typeName);
            _holder.typeText.setVisibility(!TextUtils.isEmpty(typeName) ? View.VISIBLE : View.INVISIBLE);
            _holder.titleText.setText(_holder.content.getTitle());
            // The item's cover colours form a diagonal gradient that stands in for the cover until
            // Glide finishes loading.
            GradientDrawable placeholder = new GradientDrawable(
                    GradientDrawable.Orientation.TL_BR, _holder.content.getCoverColors());
            placeholder.setCornerRadius(cornerRadius);

            com.bumptech.glide.RequestBuilder<Drawable> coverRequest =
                    com.bumptech.glide.Glide.with(_holder.root)
                            .load(_holder.content.getCover())
                            .placeholder(placeholder);
            // imageOptions crops the cover and rounds its corners so it matches the placeholder's
            // shape.
            coverRequest
                    .transition(MyAppGlideModule.transition())
                    .apply(imageOptions)
                    .into(_holder.coverImage);

            // Reads _holder.content at click time, so after a rebind the click reports the item
            // now shown.
            _holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onContentClick(_holder.content, false, sourceTag);
                    }
                }
            });

            //vip标志
            _holder.vipBadge.setVisibility(_holder.content.isVip() && RestrictManager.getInstance().isVoiceAllowed() && !RestrictManager.getInstance().isHideVipIcon() ? View.VISIBLE : View.GONE);
            //音频内容
            if (RestrictManager.getInstance().isShowVoiceIcon()) {
                // Applied only when the voice-icon flag is on; otherwise this bind leaves the
                // badge as the layout or an earlier bind set it. VIP items never show the voice
                // badge.
                _holder.voiceBadge.setVisibility(_holder.content.isVoice() && !_holder.content.isVip() ? View.VISIBLE : View.GONE);
            }
            //专辑标志
            if (RestrictManager.getInstance().isNotAlbumLayer()) {
                // Same rule as the voice badge: the album badge changes only when the album-layer
                // flag is off.
                _holder.albumBadge.setVisibility(_holder.content.isAlbum() ? View.VISIBLE : View.GONE);
                _holder.albumBadge.setImageResource(RestrictManager.getInstance().isCourseIcon() && _holder.content.isAlbumCourse() ?
                        R.drawable.ic_album_course : R.drawable.ic_album_content);
            }
            //新标志
            if (RestrictManager.getInstance().isNewIconOrActive() && _holder.newBadge != null) {
                // A new item shows only the new badge and hides the VIP, voice and album badges
                // set above, so this step must stay after them.
                _holder.newBadge.setVisibility(_holder.content.isNew() ? View.VISIBLE : View.GONE);
                if (_holder.content.isNew()) {
                    _holder.vipBadge.setVisibility(View.GONE);
                    _holder.voiceBadge.setVisibility(View.GONE);
                    _holder.albumBadge.setVisibility(View.GONE);
                }
            }
            //预告标志
            if (RestrictManager.getInstance().isForecast()) {
                _holder.forecastBadge.setVisibility(_holder.content.isForecast() ? View.VISIBLE : View.GONE);
            }
            _holder.bind(_holder.content, placeholder, sourceTag, listener);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        final int viewType = holder.getItemViewType();
        // Only content holders have a cover load to cancel; clearing it through Glide stops a late
        // load from landing on a reused view.
        if (viewType == 0 || viewType == 3) {
            //清除封面图片加载
            ContentListAdapter2.BaseContentHolder _holder = (ContentListAdapter2.BaseContentHolder) holder;
            com.bumptech.glide.Glide.with(_holder.root).clear(_holder.coverView);
        } else if (viewType == 4) {
            //清除封面图片加载
            CompactHolder _holder = (CompactHolder) holder;
            com.bumptech.glide.Glide.with(_holder.root).clear(_holder.coverImage);
        }

        super.onViewRecycled(holder);
    }

    /**
     * Content row whose type label is the view with id date; it is made visible on creation, and
     * each bind then sets its final visibility.
     */
    public static class TypedHolder extends ContentListAdapter2.BaseContentHolder {

        public final TextView typeText;

        public TypedHolder(@NonNull View view) {
            super(view);
            typeText = view.findViewById(R.id.date);
            typeText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Compact row layout adding VIP, voice and album badges to the fields it inherits.
     */
    public static class CompactHolder extends ContentCardAdapter2.CardViewHolder {

        public final View vipBadge;
        public final View voiceBadge;
        public final ImageView albumBadge;

        public CompactHolder(@NonNull View view) {
            super(view);
            TextView typeLabel = view.findViewById(R.id.item_type_text);
            vipBadge = view.findViewById(R.id.vip_icon);
            voiceBadge = view.findViewById(R.id.voice_icon);
            albumBadge = view.findViewById(R.id.album_icon);
        }
    }
}
