/*
 * Shows the mood and note recorded for one date and lets the user delete them. The date comes from
 * the start intent, and the editor view model loads the mood and publishes it to showMood. A
 * confirmed delete shows the progress card and calls deleteMood. handleResult turns the delete
 * result into closing the screen or showing an error toast.
 */
package cn.seltador.ease.ui.mood;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.mood.ui.MoodCalendarViewModel;
import app.mood.ui.MoodEditorViewModel;
import app.recycler.ToastUtils;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.storage.dao.Mood;

import cn.seltador.ease.R;

import androidx.lifecycle.ViewModelProvider;

import java.time.LocalDate;

public class NoteActivity extends BaseActivity {

    public LocalDate date;
    public MoodEditorViewModel viewModel;
    public View progressView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_note;
    }

    /**
     * A null result is ignored, so the cleared value set in onCreate has no effect; an error
     * carrying a string resource shows that string, and any other error shows its message.
     */
    private void handleResult(Result result) {
        if (result == null) {
            return;
        }

        progressView.setVisibility(View.GONE);

        if (result.isSuccess()) {
            finish();
        } else {
            Result.Error error = ((Result.Error) result);
            if (error.getError() instanceof Result.ResException) {
                ToastUtils.makeToast(this, ((Result.ResException) error.getError()).getErrStringRes(), Toast.LENGTH_LONG).show();
            } else {
                ToastUtils.makeToastWithText(this, error.getError().getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    public static void start(Context context, LocalDate date) {
        Intent intent = new Intent(context, NoteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // LocalDate is Serializable, so it travels as a serializable extra and is read back with
        // getSerializableExtra.
        intent.putExtra("date", date);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(MoodEditorViewModel.class);

        final Intent intent = getIntent();
        if (intent != null) {
            date = (LocalDate) intent.getSerializableExtra("date");
        }

        // Without a date there is nothing to load, so the screen closes at once.
        if (date == null) {
            finish();
            return;
        }

        viewModel.loadMood(date);

        final ImageView icon = findViewById(R.id.icon);
        final TextView label = findViewById(R.id.label);
        final TextView note = findViewById(R.id.text_content);

        progressView = findViewById(R.id.progress_card);

        // Clearing the delete result before observing keeps an earlier result held by the view
        // model from being delivered to the new observer.
        viewModel.getDeleteResult().setValue(null);
        viewModel.getDeleteResult().observe(this, result -> {
            handleResult(result);
        });

        viewModel.getMoodResult().observe(this, mood -> showMood(icon, label, note, mood));
    }

    private void showMood(
            @NonNull ImageView icon,
            @NonNull TextView label,
            @NonNull TextView note,
            @NonNull Mood mood
    ) {
        icon.setImageResource(MoodCalendarViewModel.moodToIconRes(mood.type));
        label.setText(MoodCalendarViewModel.moodToLabel(Integer.valueOf(mood.type)));
        note.setText(mood.content);
        // The toolbar title shows the mood's note time.
        toolbar.setTitle(mood.getNoteTime());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_note, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            // Deleting needs a confirmation; the cancel button has no listener and just closes the
            // dialog.
            new com.google.android.material.dialog.MaterialAlertDialogBuilder(NoteActivity.this, R.style.Ease_AlertDialog_Exit)
                    .setMessage("确定要删除心情笔记")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("删除", (dialog, which) -> onDeleteConfirmed(dialog, which))
                    .show();
        }
        return super.onOptionsItemSelected(item);
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        // The progress card stays visible until handleResult receives the delete result.
        progressView.setVisibility(View.VISIBLE);
        viewModel.deleteMood(date);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

}
