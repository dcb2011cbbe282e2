/*
 * Shows a popup dialog whose image and lifetime are driven by a report from ReportLoadViewModel. A
 * null report closes the dialog at once. Otherwise Glide loads the report's popUpImg, and the
 * action button is made visible only when that load succeeds. The dialog cannot be cancelled by
 * touching outside or pressing back, so it ends only through the action button, the close view or
 * a null report. Entry and action clicks are each reported through SendLogWorker.
 */
package cn.seltador.ease.ui.report;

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

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Report;
import cn.seltador.ease.http.worker.SendLogWorker;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import report.viewmodel.ReportLoadViewModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.socks.library.KLog;

public class ReportDialogFragment extends DialogFragment {


  /**
   * Checks the fixed tag first, so calling this again while a dialog is still registered adds no
   * second copy. A missing fragment fails the instanceof test and a new dialog is shown.
   */
  public static void show(FragmentManager fm) {
    Fragment pre = fm.findFragmentByTag("activity_main_report_dialog");
    if (pre instanceof DialogFragment) {
      KLog.debug("reuse pre dialog");
      return;
    }
    new ReportDialogFragment().show(fm, "activity_main_report_dialog");
  }

  /**
   * Assigned in onViewCreated with this fragment as the owner, so each dialog instance gets its
   * own view model.
   */
  public ReportLoadViewModel viewModel;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs in onCreate so the style is set before onCreateDialog builds the dialog, which is when
    // DialogFragment applies it.
    setStyle(STYLE_NORMAL, R.style.Ease_Dialog_Popup);
  }


  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
          @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_image_dialog, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    viewModel = new ViewModelProvider(this).get(ReportLoadViewModel.class);
    view.findViewById(R.id.progress_bar);
    ImageView image = view.findViewById(cn.seltador.ease.R.id.image);

    ImageView actionButton = view.findViewById(R.id.button);

    // Using the view lifecycle owner removes the observer when the view is destroyed, so a late
    // report cannot touch views that are gone.
    viewModel.getReport().observe(getViewLifecycleOwner(), new Observer<Report>() {
      @Override
      public void onChanged(Report report) {
        // A null report leaves nothing to show. This path logs, leaves through dismiss() and never starts
        // an image load.
        if (report == null) {
          KLog.debug("dismiss when no data");
          ReportDialogFragment.this.dismiss();
          return;
        }
        // Glide.with(fragment) ties the request to this fragment's lifecycle, so the load stops
        // when the dialog goes away.
        Glide.with(ReportDialogFragment.this).load(report.popUpImg)
                .addListener(new RequestListener<Drawable>() {
                  @Override
                  public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                          DataSource dataSource, boolean isFirstResource) {
                    KLog.i("glide: load success");
                    // Returning false lets Glide go on and set the drawable on the image view.
                    actionButton.setVisibility(View.VISIBLE);
                    return false;
                  }

                  @Override
                  public boolean onLoadFailed(@Nullable GlideException e, Object model,
                          Target<Drawable> target, boolean isFirstResource) {
                    KLog.i("glide: load fail: " + e.getMessage());
                    e.printStackTrace();
                    Thread.dumpStack();
                    // Returning false lets Glide continue its normal failure handling on the
                    // target; the action button stays as the layout left it.
                    return false;
                  }
                }).into(image);
      }
    });
    // Sent each time the view is created, so a recreated view logs a second enter.
    SendLogWorker.sendLog("reportDialogStatus", "action=enter");
    actionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SendLogWorker.sendLog("reportDialogStatus", "action=click");
        // The dialog is dismissed after the activity start is requested, so the popup does not
        // remain behind the report screen.
        ReportActivity.start(getContext(), false);
        dismiss();
      }
    });

    view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    // swallow the back key so the dialog can only be closed by its buttons
    dialog.setOnKeyListener((dialogInterface, i, keyEvent) -> {
      if (KeyEvent.KEYCODE_BACK == i) {
        return true;
      }
      // Keys other than back return false and keep their default handling.
      return false;
    });
    return dialog;
  }
}
