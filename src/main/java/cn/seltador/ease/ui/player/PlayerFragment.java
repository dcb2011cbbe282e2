/*
 * Shows a player title in a text view, taking it from a VoicePlayViewModel fetched in onCreateView
 * and rewriting the text whenever its playerTitle value changes.
 */
package cn.seltador.ease.ui.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.seltador.ease.R;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.share2.VoicePlayViewModel;

public class PlayerFragment extends Fragment {

    public VoicePlayViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object alive across configuration changes, so its view model field
        // carries over.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(VoicePlayViewModel.class);
        View view = inflater.inflate(R.layout.player_fragment, container, false);
        TextView textView= view.findViewById(R.id.text_vip);

        // Bound to the view lifecycle, so the observer is dropped when this view is destroyed and
        // a recreated view registers a fresh one.
        viewModel.playerTitle.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {

                textView.setText(s);
            }
        });

        return view;
    }
}
