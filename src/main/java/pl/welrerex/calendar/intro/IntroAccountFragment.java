/*
 * Intro slide with a button that opens AccountActivity for a result. When that activity returns
 * RESULT_OK, the fragment advances the intro through its host.
 */
package pl.welrerex.calendar.intro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.account.AccountActivity;
import pl.welrerex.calendar.base.BaseFragment;

public class IntroAccountFragment extends BaseFragment {

    private static final int REQUEST_CODE_LOGIN = 12;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro_login, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @OnClick(R.id.button_go_to_login)
    public void onGoToLoginClicked() {
        Intent intent = new Intent(getActivity(), AccountActivity.class);
        // Passes a boolean extra to AccountActivity under this key.
        intent.putExtra("extra.show.next.after.login", true);

        // Started from the fragment, so the result comes back to this fragment's onActivityResult
        // with request code 12.
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled login or a different request code does nothing. The cast requires the host
        // activity to be AppIntroActivity.
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
            ((AppIntroActivity) getActivity()).performClickOnNextButton();
        }
    }
}
