package cn.seltador.ease.ui.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.seltador.ease.R;

import o.p.q_2;
import o.p.z;

import p.a.a.f0.l.v_2;

public class PlayerFragment extends Fragment {

    public v_2 viewModel;

    @Override
    public void O(Bundle savedInstanceState) {
        C = true;
    }

    @Override
    public View Y(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewModel = new z(this).a(v_2.class);
        // Passing container with false takes its layout params without attaching; the caller adds
        // the returned view.
        View view = inflater.inflate(R.layout.player_fragment, container, false);
        TextView textView= view.findViewById(R.id.text_vip);

        // The callback captures textView, so each string delivered replaces the label text.
        viewModel.d_4.e(this, new q_2<String>() {
            @Override
            public void a(String s) {

                textView.setText(s);
            }
        });

        return view;
    }
}
