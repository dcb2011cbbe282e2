/*
 * Bottom sheet with three choices: take a photo, pick from the gallery, or cancel. onAttach takes
 * the host activity as the PickerActionListener, and onDetach clears it. The photo and gallery
 * buttons first dismiss the sheet and then pass the choice to the listener if it is still set.
 * Cancel only dismisses the sheet.
 */
package cn.seltador.ease.ui.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import cn.seltador.ease.R;

public class PickerSheetFragment extends BottomSheetDialogFragment {

    public PickerActionListener listener;

    @Override
    public void onAttach(Context context) {
        // Whatever getActivity() returns must implement PickerActionListener, or this cast throws
        // ClassCastException.
        listener = (PickerActionListener) getActivity();

        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the app's DialogStyle. setStyle has to run before the dialog is created, which
        // is why it is called in onCreate.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent view. The bottom-sheet dialog hosts the view that is returned.
        View view = getLayoutInflater().inflate(R.layout.fragment_picker_sheet, null);
        View takePhotoView = view.findViewById(R.id.take_photo);
        View pickFromGalleryView = view.findViewById(R.id.pick_from_gallery);
        View cancelView = view.findViewById(R.id.cancel);

        takePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed before the callback runs, so the host reacts while the
                // sheet is already closing.
                dismiss();
                // The listener can be null once onDetach() has cleared it, so it is checked before use.
                if (listener != null) {
                    listener.onTakePhoto();
                }
            }
        });

        pickFromGalleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onPickFromGallery();
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment holds no reference to the activity after it detaches.
        listener = null;
        super.onDetach();
    }

    /**
     * Callbacks the host activity must implement. ProfileActivity answers both by opening the
     * picture selector, with the camera or the gallery.
     */
    public interface PickerActionListener {
        /**
         * 拍照
         */
        void onTakePhoto();

        /**
         * 从相册选择
         */
        void onPickFromGallery();
    }
}
