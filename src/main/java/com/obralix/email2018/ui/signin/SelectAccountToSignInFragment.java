/*
 * Shows the provider-picker screen and routes each button tap. The Google button starts a separate
 * sign-in activity for a result, and the back button leaves the screen. The remaining buttons ask
 * the hosting SignInHomeActivity to open its sign-in flow with a provider type and a Hotmail flag.
 * ButterKnife wires the click handler in onCreateView and must be unbound in onDestroyView. The
 * Google and back paths both store KEY_APP_IS_UNLOCKED as true in preferences first.
 */
package com.obralix.email2018.ui.signin;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.helper.PreferenceUtils;
import com.obralix.mail.email.emailclient.R;

public class SelectAccountToSignInFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_account_to_sign_in, container, false);
        // The Unbinder returned here wires all six buttons to onClick and is the one released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick({R.id.btn_back, R.id.btn_google, R.id.btn_outlook, R.id.btn_hotmail, R.id.btn_yandex, R.id.btn_other_mail})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_google:
                // Written before the activity switch, the same as on the back path below.
                PreferenceUtils.put(getActivity(), "KEY_APP_IS_UNLOCKED", true);
                Intent signInIntent = new Intent(getActivity(), SignInGoogleActivity.class);
                // The activity, not this fragment, starts the sign-in, so the result comes back to
                // the activity's onActivityResult under request code 4426.
                getActivity().startActivityForResult(signInIntent, 4426);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            case R.id.btn_outlook:
                signInWithType(2);
                break;

            case R.id.btn_hotmail:
                // Uses the same type 2 as Outlook; only the true flag marks it as Hotmail for the
                // sign-in screen.
                signInWithTypeAndFlag(2, true);
                break;
            case R.id.btn_yandex:
                signInWithType(3);
                break;

            case R.id.btn_other_mail:
                signInWithType(4);
                break;

            case R.id.btn_back:
                PreferenceUtils.put(getActivity(), "KEY_APP_IS_UNLOCKED", true);
                getActivity().onBackPressed();
                break;
        }
    }

    Unbinder unbinder;

    /**
     * Both helpers cast the host to SignInHomeActivity, so this fragment must be attached to that
     * activity or the cast throws ClassCastException.
     */
    private void signInWithType(int type) {
        ((SignInHomeActivity) getActivity()).openSignIn(type, false);
    }
    private void signInWithTypeAndFlag(int type, boolean hotMail) {
        ((SignInHomeActivity) getActivity()).openSignIn(type, hotMail);
    }
}
