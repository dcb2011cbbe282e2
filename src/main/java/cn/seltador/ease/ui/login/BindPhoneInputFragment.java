/*
 * Reuses PhoneInputFragment's phone-entry screen for binding a phone: navigateWithParam opens it
 * from the login fragment with a "param1" argument, and onCreateView lets the parent build the
 * view before relabelling it. The overseas, WeChat and carrier login buttons and the agreement
 * text are hidden, and the bind titles are shown. The agreement checkbox is hidden but set
 * checked, so it reads as agreed while the user cannot see it.
 */
package cn.seltador.ease.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import cn.seltador.ease.R;
import cn.seltador.ease.widget.HostFixedRichText;

import app.core.navigation.NavigationHelper;

public class BindPhoneInputFragment extends PhoneInputFragment {

    public static void navigateWithParam(Fragment fragment, String param) {
        Bundle args = new Bundle();
        args.putString("param1", param);
        NavController controller = NavHostFragment.findNavController(fragment);
        // Navigation goes through NavigationHelper with loginFragment as the expected current
        // destination and this fragment's action id, carrying the bundle that holds "param1".
        NavigationHelper.navigate(controller, R.id.loginFragment, R.id.action_loginFragment_to_bindPhoneInputFragment, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view must be inflated first, because every lookup below depends on the
        // views it creates.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        TextView title = view.findViewById(cn.seltador.ease.R.id.title);
        TextView subtitle = view.findViewById(R.id.subtitle);
        View loginOverseaButton = view.findViewById(R.id.loginOverseaButton);
        View loginWechatButton = view.findViewById(R.id.loginWechatButton);
        View loginCtButton = view.findViewById(R.id.loginCtButton);
        TextView localLabel = view.findViewById(R.id.localLabel);
        CheckBox agreedCheckbox = view.findViewById(cn.seltador.ease.R.id.checked);
        HostFixedRichText agreements = view.findViewById(R.id.agreements);

        // Checked before it is hidden, so the hidden checkbox still reads as agreed.
        agreedCheckbox.setChecked(true);
        agreedCheckbox.setVisibility(View.GONE);
        agreements.setVisibility(View.INVISIBLE);
        title.setText(R.string.bind_phone_title);
        subtitle.setText(R.string.bind_phone_title2);
        loginCtButton.setVisibility(View.GONE);
        // The carrier button is disabled as well as hidden, so it cannot be triggered even if it
        // becomes visible again.
        loginCtButton.setEnabled(false);
        loginOverseaButton.setVisibility(View.INVISIBLE);
        loginWechatButton.setVisibility(View.INVISIBLE);
        title.setVisibility(View.VISIBLE);
        subtitle.setVisibility(View.VISIBLE);
        localLabel.setText("本机号码一键绑定");
        return view;
    }
}
