/*
 * Shows a full-screen, non-cancelable dialog that invites the user to buy vip, carrying the media,
 * source tag and position it was opened for. Each open and each buy click is logged with a key
 * built from the source and the media id. The buy path opens VipCenterActivity with that same key.
 * The static show method adds the dialog under a fixed tag and skips it when a dialog is already
 * found there.
 */
package cn.seltador.ease.ui.vip;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.http.worker.SendLogWorker;

import app.state.ActivationManager;

import java.util.Optional;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.socks.library.KLog;

public class VipRestrictDialogFragment extends DialogFragment {
	public VoiceContent media;
	/**
	 * Defaults to delay, which onCreate also uses when the argument is missing.
	 */
	public String from = "delay";
	public long position;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.ThemeOverlay_Ease_Fullscreen);
		if (getArguments() != null) {
			media = (VoiceContent) getArguments().getSerializable("media");
			from = getArguments().getString("from", "delay");
			position = getArguments().getLong("position");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_vip_restrict, container, false);
	}

	private void onBuyClick(View v) {
		// The media type falls back to unknown when no media was given.
		SendLogWorker.sendLog("vipRestrictDialog", "click buy button with: " + buildLogKey() + " position=" + position +
				" mediaType=" + Optional.ofNullable(media).map(voiceContent -> voiceContent.type).orElse("unknown"));
		// Passes the log key on to the vip center screen, then closes this dialog.
		VipCenterActivity.startFrom(getContext(), true, buildLogKey());
		dismiss();
	}

	private void onCloseClick(View v) {
		dismiss();
	}

	private void onCancelClick(View v) {
		dismiss();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.title);
		ImageView imageView = view.findViewById(R.id.image);
		ImageView button = view.findViewById(R.id.button);
		ImageView close = view.findViewById(R.id.button_close);
		// The buy button is shown only once the image has loaded; both callbacks return false, so
		// Glide still handles the result and sets the image itself.
		Glide.with(this).load(R.drawable.vip_restrict_v11).listener(new RequestListener<Drawable>() {
			@Override
			public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
				KLog.i("glide: load fail: " + e.getMessage());
				e.printStackTrace();
				Thread.dumpStack();
				return false;
			}

			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
				KLog.i("glide: load success");
				button.setVisibility(View.VISIBLE);
				return false;
			}
		}).into(imageView);
		button.setOnClickListener(this::onBuyClick);
		close.setVisibility(View.VISIBLE);
		close.setOnClickListener(this::onCloseClick);
		view.findViewById(R.id.button_cancel).setOnClickListener(this::onCancelClick);
		// Each time the view is created, the open is logged and reported to ActivationManager.
		SendLogWorker.sendLog("vipRestrictDialog", "open dialog with: " + buildLogKey() + " position=" + position +
				" mediaType=" + Optional.ofNullable(media).map(voiceContent -> voiceContent.type).orElse("unknown"));
		ActivationManager.getInstance().reportPopupTrigger();
	}

	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Neither outside taps nor back close the dialog. The key listener consumes back presses
		// and lets other keys through, so the user leaves through its buttons.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
			return keyCode == KeyEvent.KEYCODE_BACK;
		});
		return dialog;
	}

	public static void show(FragmentManager manager, String tag, VoiceContent media, long position) {
		// The lookup uses the fixed tag, not the tag argument, which is stored as from; if a
		// dialog fragment is already there, no new one is shown.
		Fragment pre = manager.findFragmentByTag("activity_main_vip_restrict_dialog");
		if (pre instanceof DialogFragment) {
			KLog.d("reuse pre dialog");
			return;
		}
		VipRestrictDialogFragment dialogFragment = new VipRestrictDialogFragment();
		Bundle args = new Bundle();
		args.putSerializable("media", media);
		args.putString("from", tag);
		args.putLong("position", position);
		dialogFragment.setArguments(args);
		dialogFragment.show(manager, "activity_main_vip_restrict_dialog");
	}

	/**
	 * Example: from delay and media id 42 give restrict_delay_42; no media gives restrict_delay; a
	 * null from drops its part.
	 */
	public final String buildLogKey() {
		StringBuilder sb = new StringBuilder();
		sb.append("restrict");
		if (from != null) {
			sb.append("_").append(from);
		}
		if (media != null) {
			sb.append("_").append(media.id);
		}
		return sb.toString();
	}
}
