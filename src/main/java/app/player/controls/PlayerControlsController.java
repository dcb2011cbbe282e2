/*
 * Runs the show and hide cycle of a player's control overlay and fits its control row to the
 * available width. Show requests go through applyState, and hide requests come from the timer or
 * the hide methods; each starts an animator set whose listeners move state through normal, hiding,
 * hidden and showing, and entering hidden sets the player view GONE. A show asked for while a hide
 * runs is kept in pendingHide and replayed once the hide ends. After attach, layout changes move
 * overflowing controls between the start and end containers, and the next and previous buttons
 * slide a side panel over them.
 */
package app.player.controls;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import cn.seltador.ease.R;

import j.h.a.a.m2.h_2;

import java.util.ArrayList;
import java.util.List;

public class PlayerControlsController {
    /**
     * Duration in milliseconds of every animator set and of both side animators built in the
     * constructor.
     */
    private static final long MINIMUM_HIDE_TIME = 250L;

    /**
     * Values of state: NORMAL means the controls are fully shown, HIDDEN_PENDING means a hide
     * animation is running, SHOWN means a show animation is running, and HIDDEN means the player
     * view has been set GONE.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_HIDDEN = 2;
    private static final int STATE_HIDDEN_PENDING = 3;
    private static final int STATE_SHOWN = 4;

    public final PlayerControlsView playerView;
    /**
     * Each task is kept as one instance so removeCallbacks can match exactly what was posted.
     * hideTask plays the slide-out, fadeOutTask the fade hide, and hideImmediatelyTask jumps
     * straight to hidden.
     */
    public final Runnable applyStateTask = this::applyState;
    public final Runnable fadeOutTask = this::playHideAnimation;
    public final Runnable hideTask = this::playSlideOut;
    public final Runnable hideImmediatelyTask = this::hideImmediately;

    /**
     * Held as a field so detach removes the same listener object that attach added.
     */
    public final View.OnLayoutChangeListener layoutChangeListener = this::onLayoutChange;

    /**
     * When false, show and hide skip all animations and jump between normal and hidden.
     */
    public boolean autoHide = true;

    /**
     * Set when applyState runs during a hide animation; the hide's end listener then posts
     * applyState again and clears this flag.
     */
    public boolean pendingHide;

    /**
     * One of the STATE_ constants; after initialization it is written only by transitionTo.
     */
    public int state = STATE_NORMAL;

    /**
     * 顶端的面板
     */
    public final ViewGroup topPanel;

    /**
     * 底部的面板
     */
    public final ViewGroup bottomPanel;

    /**
     * 中部
     */
    public final ViewGroup centerPanel;

    /**
     * 左侧
     */
    public final ViewGroup leftPanel;

    /**
     * 播放进度
     */
    public final View progressView;

    /**
     * 控制面板: 开始的位置
     */
    public final ViewGroup startContainer;
    /**
     * 控制面板: 结束的位置
     */
    public final ViewGroup endContainer;
    /**
     * 控制面板->子面板
     */
    public final ViewGroup sidePanel;

    /**
     * 控制面板移动到子面板的按钮
     */
    public final View nextButton;

    /**
     * hideAnimatorSet and showAnimatorSet move the center panel by slideHalfHeight, and the Fade
     * variants move it by the full push translation. Both hide sets share one fade-out animator,
     * and both show sets share one fade-in animator.
     */
    public final AnimatorSet hideAnimatorSet;
    public final AnimatorSet hideFadeAnimatorSet;
    public final AnimatorSet showAnimatorSet;
    public final AnimatorSet showFadeAnimatorSet;

    /**
     * Derived from shouldKeepVisible on each layout change. When true, the bottom panel stays
     * visible, the progress view has no bottom offset, and the views picked by isHiddenWhenShown
     * are made invisible.
     */
    public boolean controlsVisible;

    /**
     * sideShowAnimator runs the slide fraction from 0 to 1, covering the start container with the
     * side panel; sideHideAnimator runs it back from 1 to 0.
     */
    public final ValueAnimator sideHideAnimator;
    public final ValueAnimator sideShowAnimator;


    /**
     * 管理的元素
     * <p>
     * 根据状态设置这些元素的显示或者隐藏
     */
    public final List<View> managedViews = new ArrayList<>();

    public PlayerControlsController(PlayerControlsView playerView) {
        this.playerView = playerView;

        // May be null; each listener and update below checks it before use.
        View fadingView = playerView.findViewById(R.id.netflix_exo_fading);
        topPanel = (ViewGroup) playerView.findViewById(R.id.netflix_exo_top_panel);
        bottomPanel = (ViewGroup) playerView.findViewById(R.id.netflix_exo_bottom_panel);
        centerPanel = (ViewGroup) playerView.findViewById(R.id.netflix_exo_center_panel);
        leftPanel = (ViewGroup) playerView.findViewById(R.id.set_screen_panel);
        progressView = playerView.findViewById(R.id.exo_progress);
        startContainer = (ViewGroup) playerView.findViewById(R.id.netflix_exo_start_container);
        endContainer = (ViewGroup) playerView.findViewById(R.id.netflix_exo_end_container);
        sidePanel = (ViewGroup) playerView.findViewById(R.id.netflix_exo_side_panel);
        nextButton = playerView.findViewById(R.id.next);

        View previousButton = playerView.findViewById(R.id.previous);

        // Click handling is wired only when both buttons exist; onControlClick tells them apart by
        // id.
        if (nextButton != null && previousButton != null) {
            nextButton.setOnClickListener(this::onControlClick);
            previousButton.setOnClickListener(this::onControlClick);
        }

        // Drives alpha from 1 to 0 on the fading view and the top and bottom panels, then leaves
        // them invisible when it ends.
        ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(1f, 0f);
        fadeOutAnimator.setInterpolator(new LinearInterpolator());
        fadeOutAnimator.addUpdateListener(anim -> onAlphaUpdate(fadingView, anim));
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (fadingView != null) {
                    fadingView.setVisibility(View.INVISIBLE);
                }
                if (topPanel != null) {
                    topPanel.setVisibility(View.INVISIBLE);
                }
                if (bottomPanel != null) {
                    bottomPanel.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Runs only while controlsVisible is false; the 250 passed matches
                // MINIMUM_HIDE_TIME.
                if (progressView instanceof h_2 && !controlsVisible) {
                    ((h_2) progressView).f(250L);
                }
            }
        });

        // Reverse of the fade-out: the views are made visible at the start so the rising alpha can
        // be seen.
        ValueAnimator fadeInAnimator = ValueAnimator.ofFloat(0f, 1f);
        fadeInAnimator.setInterpolator(new LinearInterpolator());
        fadeInAnimator.addUpdateListener(anim -> onFadeUpdate(fadingView, anim));
        fadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (fadingView != null) {
                    fadingView.setVisibility(View.VISIBLE);
                }
                if (topPanel != null) {
                    topPanel.setVisibility(View.VISIBLE);
                }
                if (bottomPanel != null) {
                    // The bottom panel becomes visible only when controlsVisible is true, the same
                    // rule updateChildVisibility applies.
                    bottomPanel.setVisibility(controlsVisible ? View.VISIBLE : View.INVISIBLE);
                }
                if (progressView instanceof h_2 && !controlsVisible) {
                    ((h_2) progressView).u(250L);
                }

            }
        });

        Resources resources = playerView.getResources();
        // Example: a push translation of 48 px and a progress height of 8 px give 40 px. The slide
        // variants then move the center panel 40 px, while the Fade variants use the full 48 px.
        final float slideHalfHeight = resources.getDimension(R.dimen.netflix_player_bottom_push_translation)
                - resources.getDimension(R.dimen.netflix_player_bottom_progress_height);

        float progressHeight = resources.getDimension(R.dimen.netflix_player_bottom_push_translation);

        hideAnimatorSet = new AnimatorSet();
        hideAnimatorSet.setDuration(MINIMUM_HIDE_TIME);
        hideAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Marking hiding at the start makes applyState defer a show request and makes
                // restartAutoHideTimer skip, until the end listener sets hidden.
                transitionTo(STATE_HIDDEN_PENDING);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Entering hidden sets the player view GONE inside transitionTo.
                transitionTo(STATE_HIDDEN);

                if (pendingHide) {
                    // Posted rather than called, so the deferred show starts after this end
                    // callback returns. State is already hidden by then, so applyState starts the
                    // fade-in.
                    playerView.post(applyStateTask);
                    pendingHide = false;
                }
            }
        });
        // Slide-out used by the hide timer: the fade plus a move of slideHalfHeight.
        hideAnimatorSet.play(fadeOutAnimator).with(translationYAnimator(0, slideHalfHeight, centerPanel));

        hideFadeAnimatorSet = new AnimatorSet();
        hideFadeAnimatorSet.setDuration(MINIMUM_HIDE_TIME);
        hideFadeAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                transitionTo(STATE_HIDDEN_PENDING);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                transitionTo(STATE_HIDDEN);

                if (pendingHide) {
                    playerView.post(applyStateTask);
                    pendingHide = false;
                }
            }
        });
        // Used by hideControlsAnimated through playHideAnimation; it moves the center panel the
        // full push translation.
        hideFadeAnimatorSet.play(fadeOutAnimator).with(translationYAnimator(0, progressHeight, centerPanel));
        showAnimatorSet = new AnimatorSet();
        showAnimatorSet.setDuration(MINIMUM_HIDE_TIME);
        showAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Showing while the animation runs; isShown reports false until the end listener
                // restores normal.
                transitionTo(STATE_SHOWN);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                transitionTo(STATE_NORMAL);
            }
        });
        showAnimatorSet.play(fadeInAnimator).with(translationYAnimator(slideHalfHeight, 0, centerPanel));
        showFadeAnimatorSet = new AnimatorSet();
        showFadeAnimatorSet.setDuration(MINIMUM_HIDE_TIME);
        showFadeAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                transitionTo(STATE_SHOWN);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                transitionTo(STATE_NORMAL);
            }
        });
        // The set that applyState starts from hidden; the center panel rises from the full push
        // translation back to zero.
        showFadeAnimatorSet.play(fadeInAnimator).with(translationYAnimator(progressHeight, 0, centerPanel));

        sideShowAnimator = ValueAnimator.ofFloat(0f, 1f);
        sideShowAnimator.setDuration(MINIMUM_HIDE_TIME);
        sideShowAnimator.addUpdateListener(this::onSideShowUpdate);
        sideShowAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the side panel has fully covered it, the start container is hidden.
                if (startContainer != null) {
                    startContainer.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Before the first update the side panel is made visible and parked one full width
                // to the right, matching fraction 0 in setSlideFraction.
                if (sidePanel != null) {
                    sidePanel.setVisibility(View.VISIBLE);
                    sidePanel.setTranslationX(sidePanel.getWidth());
                    sidePanel.scrollTo(sidePanel.getWidth(), 0);
                }

            }
        });

        sideHideAnimator = ValueAnimator.ofFloat(1f, 0f);
        sideHideAnimator.setDuration(MINIMUM_HIDE_TIME);
        sideHideAnimator.addUpdateListener(this::onSideHideUpdate);
        sideHideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (sidePanel != null) {
                    sidePanel.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // The start container is shown before the slide back, so its rising alpha is
                // visible.
                if (startContainer != null) {
                    startContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Sets one alpha, the animated value rising from 0 to 1, on the fading view and both panels,
     * skipping any that are null.
     */
    private void onFadeUpdate(View fadingView, ValueAnimator animator) {
        float fraction = (Float) animator.getAnimatedValue();
        if (fadingView != null) {
            fadingView.setAlpha(fraction);
        }

        if (topPanel != null) {
            topPanel.setAlpha(fraction);
        }

        if (bottomPanel != null) {
            bottomPanel.setAlpha(fraction);
        }
    }

    /**
     * Both side animators feed their value straight to setSlideFraction; only the direction of the
     * range differs.
     */
    private void onSideShowUpdate(ValueAnimator animator) {
        float fraction = (Float) animator.getAnimatedValue();
        setSlideFraction(fraction);
    }

    private void onSideHideUpdate(ValueAnimator animator) {
        float fraction = (Float) animator.getAnimatedValue();
        setSlideFraction(fraction);
    }

    /**
     * Animates translationY by property name; the duration comes from the set the animator joins.
     */
    public static ObjectAnimator translationYAnimator(float start, float end, View view) {
        return ObjectAnimator.ofFloat(view, "translationY", start, end);
    }

    /**
     * Example: going from hidden (2) to showing (4) sets the player view VISIBLE and notifies.
     * Going to hidden sets it GONE even when it is already hidden, but notifies only when the
     * value changed.
     */
    public final void transitionTo(int state) {
        int oldState = this.state;
        this.state = state;

        if (state == STATE_HIDDEN) {
            playerView.setVisibility(View.GONE);
        } else if (oldState == STATE_HIDDEN) {
            playerView.setVisibility(View.VISIBLE);
        }

        if (oldState != state) {
            playerView.notifyVisibilityChanged();
        }
    }

    /**
     * Width plus horizontal margins, used to fit controls into the row. Example: an 80 px view
     * with 8 px left and right margins counts as 96 px. Null counts as 0, and a view without
     * margin params counts its width only.
     */
    public static int measureWidth(View view) {
        if (view == null) {
            return 0;
        }

        int width = view.getWidth();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            width += marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
        }

        return width;
    }

    /**
     * Applies the fade-out value, falling from 1 to 0, to the fading view and both panels.
     */
    private void onAlphaUpdate(View fadingView, ValueAnimator anim) {
        float fraction = (Float) anim.getAnimatedValue();
        if (fadingView != null) {
            fadingView.setAlpha(fraction);
        }

        if (topPanel != null) {
            topPanel.setAlpha(fraction);
        }

        if (bottomPanel != null) {
            bottomPanel.setAlpha(fraction);
        }
    }


    /**
     * Pair with detach; without attach, onLayoutChange never runs and the overflow layout is never
     * updated.
     */
    public void attach() {
        playerView.addOnLayoutChangeListener(layoutChangeListener);
    }

    public void detach() {
        playerView.removeOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * Both follow-up updates are posted, so they change views after the current layout pass rather
     * than inside it.
     */
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        boolean shouldBeVisible = shouldKeepVisible();
        if (this.controlsVisible != shouldBeVisible) {
            this.controlsVisible = shouldBeVisible;
            v.post(this::updateChildVisibility);
        }

        // Only a change of width reruns the overflow layout, and only while the controls are not
        // kept visible.
        boolean widthChanged = right - left != oldRight - oldLeft;
        if (!shouldBeVisible) {
            if (widthChanged) {
                v.post(this::updateLayout);
            }
        }
    }

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }

    /**
     * When the player view is not visible, it is shown, refreshed and focused first; then
     * applyState decides whether to animate.
     */
    public void show() {
        if (!playerView.isVisible()) {
            playerView.setVisibility(View.VISIBLE);
            playerView.refreshViews();
            playerView.requestControlFocus();
        }
        this.applyState();
    }

    /**
     * false sets the view GONE and drops it from managedViews, so updateChildVisibility leaves it
     * alone. true adds one entry per call because the list keeps duplicates, and each later false
     * removes one entry.
     */
    public void setManagedVisibility(View view, boolean visible) {
        if (view == null) {
            return;
        }

        if (!visible) {
            view.setVisibility(View.GONE);
            this.managedViews.remove(view);
        } else {
            if (controlsVisible && isHiddenWhenShown(view)) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            this.managedViews.add(view);
        }
    }

    /**
     * 显示控制面板，根据当前状态决定是否播放显示动画
     */
    public final void applyState() {
        // Without auto-hide no animation runs: state jumps to normal, which also makes the player
        // view visible if it was hidden.
        if (!autoHide) {
            transitionTo(STATE_NORMAL);
            restartAutoHideTimer();
            return;
        }

        switch (state) {
            // A hide is running, so the request is remembered for the hide's end listener to
            // replay; the timer restart below returns early in this state.
            case STATE_HIDDEN_PENDING:
                pendingHide = true;
                break;
            // From hidden, the controls fade and slide back in, and the timer restart below hides
            // them again after the timeout.
            case STATE_HIDDEN:
                showFadeAnimatorSet.start();
                break;
            // Already animating in, so nothing more is done and the timer is left as it is.
            case STATE_SHOWN:
                return;
        }

        // In normal state this only pushes the hide timer back.
        restartAutoHideTimer();
    }

    /**
     * Applies controlsVisible to the bottom panel, the progress view's margin and every managed
     * view.
     */
    public final void updateChildVisibility() {
        if (bottomPanel != null) {
            bottomPanel.setVisibility(controlsVisible ? View.VISIBLE : View.INVISIBLE);
        }

        if (progressView != null) {
            // The cast requires the progress view's layout params to be MarginLayoutParams. The
            // bottom margin is 0 with controls visible, and otherwise the offset dimension in
            // pixels.
            ViewGroup.MarginLayoutParams progressLayout = (ViewGroup.MarginLayoutParams) progressView.getLayoutParams();
            Resources resources = playerView.getResources();
            int progressTranslationOffset = resources.getDimensionPixelSize(R.dimen.netflix_player_progress_offset_translation);
            progressLayout.bottomMargin = controlsVisible ? 0 : progressTranslationOffset;
            progressView.setLayoutParams(progressLayout);
            if (progressView instanceof h_2) {
                h_2 progressBar = (h_2) progressView;
                if (controlsVisible) {
                    progressBar.g(true);
                } else if (state != STATE_HIDDEN_PENDING && state != STATE_SHOWN) {
                    progressBar.t();
                }
            }
        }

        // A view is VISIBLE unless the controls are visible and its id is in the isHiddenWhenShown
        // list.
        for (View view : managedViews) {
            view.setVisibility(controlsVisible && isHiddenWhenShown(view) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Matches a fixed set of view ids, among them the center panel and the title, play-pause,
     * suffix and also-like views.
     */
    public final boolean isHiddenWhenShown(View view) {
        int id = view.getId();
        return id == R.id.netflix_exo_center_panel
                || id == R.id.netflix_exo_title
                || id == R.id.netflix_exo_play_pause
                || id == R.id.netflix_exo_suffix
                || id == R.id.netflix_exo_also_like
                || id == 2131362372
                || id == 2131362373;
    }

    /**
     * Redistributes the start container's children so the row fits the player's inner width; the
     * last child of each container stays in place and is never moved.
     */
    public final void updateLayout() {
        if (startContainer == null || endContainer == null) {
            return;
        }

        // Inner width: the player's width minus its left and right padding.
        int availableWidth = playerView.getWidth() - playerView.getPaddingLeft() - playerView.getPaddingRight();
        //先把结束位置的子view移回开始位置
        while (endContainer.getChildCount() > 1) {
            // Takes the child just before the end container's last child and inserts it at the
            // front of the start container; working from back to front keeps the original order.
            // Example: end [a, b, X] becomes end [X], and start gains [a, b] at its front.
            int index = endContainer.getChildCount() - 2;
            View view = endContainer.getChildAt(index);
            endContainer.removeViewAt(index);
            startContainer.addView(view, 0);
        }

        if (nextButton != null) {
            // The next button starts hidden and is shown again only if the row overflows.
            nextButton.setVisibility(View.GONE);
        }

        //计算左边是不是放得下
        int width = measureWidth(leftPanel);
        // The start container's last child is left out of the measured total and is never moved.
        int childCount = startContainer.getChildCount() - 1;
        for (int i = 0; i < childCount; i++) {
            View view = startContainer.getChildAt(i);
            width += measureWidth(view);
        }

        // Example: an available width of 400, a 100 px left panel and three 120 px children give
        // 460. The next button adds 40 to make 500, and removing the first child brings the total
        // to 380, which fits, so exactly one child moves.
        if (width > availableWidth) {
            if (nextButton != null) {
                nextButton.setVisibility(View.VISIBLE);
                width += measureWidth(nextButton);
            }

            // Children are taken from the front until the remaining total fits; if none is enough,
            // every measured child is taken.
            List<View> views = new ArrayList<>();
            for (int i = 0; i < childCount; i++) {
                View v = startContainer.getChildAt(i);
                int vWidth = measureWidth(v);
                width -= vWidth;
                views.add(v);
                if (width <= availableWidth) {
                    break;
                }
            }

            if (!views.isEmpty()) {
                startContainer.removeViews(0, views.size());
                for (int i = 0; i < views.size(); i++) {
                    // Each moved view goes just before the end container's last child, so the
                    // moved views keep their order.
                    endContainer.addView(views.get(i), endContainer.getChildCount() - 1);
                }
            }
        } else {
            // The row fits again, so an open side panel is slid back unless a hide is already
            // running.
            if (sidePanel != null
                    && sidePanel.getVisibility() == View.VISIBLE
                    && !sideHideAnimator.isStarted()) {
                sideShowAnimator.cancel();
                sideHideAnimator.start();
            }
        }
    }

    /**
     * Any click on these buttons pushes the hide timer back before sliding the side panel in or
     * out.
     */
    public final void onControlClick(View v) {
        restartAutoHideTimer();

        if (v.getId() == R.id.next) {
            sideShowAnimator.start();
        } else if (v.getId() == R.id.previous) {
            sideHideAnimator.start();
        }
    }

    /**
     * 只在延迟不为负时post
     */
    public final void postDelayedSafe(Runnable runnable, long delayMillis) {
        // A zero delay is still posted; restartAutoHideTimer calls this only with a positive
        // timeout.
        if (delayMillis >= 0) {
            playerView.postDelayed(runnable, delayMillis);
        }
    }

    /**
     * Cancels the three hide tasks, whichever one is pending.
     */
    public void removeCallbacks() {
        playerView.removeCallbacks(hideImmediatelyTask);
        playerView.removeCallbacks(fadeOutTask);
        playerView.removeCallbacks(hideTask);
    }

    public void restartAutoHideTimer() {
        // While a hide animation runs, the timer is left alone and the hide finishes regardless.
        if (state == STATE_HIDDEN_PENDING) {
            return;
        }
        removeCallbacks();
        int showTimeoutMs = playerView.getShowTimeoutMs();
        // A timeout of 0 or less turns auto-hide off after any earlier task has been cleared.
        if (showTimeoutMs <= 0) {
            return;
        } else if (!autoHide) {
            // Without auto-hide, the controls vanish at once when the timeout passes; otherwise
            // the slide-out animation plays.
            postDelayedSafe(hideImmediatelyTask, showTimeoutMs);
        } else {
            postDelayedSafe(hideTask, showTimeoutMs);
        }
    }

    public boolean isManaged(View view) {
        return view != null && managedViews.contains(view);
    }

    public void hideControlsAnimated() {
        // If the controls are already hiding or hidden, the call does nothing. Otherwise pending
        // timers are cancelled so they cannot start a second hide.
        if (state == STATE_HIDDEN_PENDING || state == STATE_HIDDEN) {
            return;
        }

        removeCallbacks();
        if (!autoHide) {
            hideImmediately();
        } else {
            playHideAnimation();
        }
    }

    public final void hideImmediately() {
        transitionTo(STATE_HIDDEN);
    }

    public final void playHideAnimation() {
        hideFadeAnimatorSet.start();
    }

    /**
     * Cancels the timers and goes straight to hidden with no animation, whatever autoHide is set
     * to.
     */
    public void forceHide() {
        if (state == STATE_HIDDEN_PENDING || state == STATE_HIDDEN) {
            return;
        }

        removeCallbacks();
        hideImmediately();
    }

    public final void playSlideOut() {
        hideAnimatorSet.start();
    }

    public boolean isShown() {
        // True only in normal state, so controls that are still animating in or out count as not
        // shown.
        return state == STATE_NORMAL && playerView.isVisible();
    }

    public final boolean shouldKeepVisible() {
        return false;
    }

    /**
     * Example: a side panel 300 px wide at fraction 0.25 sits 225 px to the right while the left
     * panel and start container fade to alpha 0.75. At fraction 1 it covers them at offset 0, with
     * both at alpha 0.
     */
    public final void setSlideFraction(float fraction) {
        if (sidePanel != null) {
            int width = (int) (sidePanel.getWidth() * (1 - fraction));
            sidePanel.setTranslationX(width);
        }

        if (leftPanel != null) {
            leftPanel.setAlpha(1 - fraction);
        }

        if (startContainer != null) {
            startContainer.setAlpha(1 - fraction);
        }
    }
}
